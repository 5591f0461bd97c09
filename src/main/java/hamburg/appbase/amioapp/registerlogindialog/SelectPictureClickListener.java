/*
 * Forwards a click on the select-picture button to RegisterPhotoLayout.selectPicture, which shows
 * progress and calls the photo callback.
 */
package hamburg.appbase.amioapp.registerlogindialog;

import android.view.View;

class SelectPictureClickListener implements View.OnClickListener {
    final RegisterPhotoLayout layout;

    SelectPictureClickListener(RegisterPhotoLayout layout) {
        this.layout = layout;
    }

    public void onClick(View v) {
        layout.selectPicture();
    }
}
