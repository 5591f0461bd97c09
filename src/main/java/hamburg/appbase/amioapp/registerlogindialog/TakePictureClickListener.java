/*
 * Forwards a click on the take-picture button to RegisterPhotoLayout.takePicture after a storage
 * permission check through AmioApplication, using request code 32 and an explanation string. When
 * the check returns false, this click does nothing, and the progress bar is not shown either.
 */
package hamburg.appbase.amioapp.registerlogindialog;

import android.Manifest;
import android.view.View;

import hamburg.appbase.amioapp.AmioApplication;
import hamburg.appbase.amioapp.MainActivity;
import hamburg.appbase.amioapp.R;

class TakePictureClickListener implements View.OnClickListener {
    final RegisterPhotoLayout layout;

    TakePictureClickListener(RegisterPhotoLayout layout) {
        this.layout = layout;
    }

    public void onClick(View v) {
        // takePicture runs only when requestPermissionIfNeeded returns true for reading external
        // storage.
        if(AmioApplication.requestPermissionIfNeeded(MainActivity.getInstance(), Manifest.permission.READ_EXTERNAL_STORAGE, MainActivity.instance.getString(R.string.storage_explanation), 32))
            layout.takePicture();
    }
}
