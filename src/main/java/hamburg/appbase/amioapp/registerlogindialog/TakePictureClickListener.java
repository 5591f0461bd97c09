package hamburg.appbase.amioapp.registerlogindialog;

import android.view.View;

/**
 * Starts straight away, asking for no permission first.
 */
class TakePictureClickListener implements View.OnClickListener {
    final RegisterPhotoLayout layout;

    TakePictureClickListener(RegisterPhotoLayout layout) {
        this.layout = layout;
    }

    public void onClick(View v) {
        layout.takePicture();
    }
}
