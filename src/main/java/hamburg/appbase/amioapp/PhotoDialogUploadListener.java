/*
 * Set on PhotoDialog's positive button in onStart; each tap calls upload and leaves the dialog
 * open.
 */
package hamburg.appbase.amioapp;

import android.view.View;

class PhotoDialogUploadListener implements View.OnClickListener {

	final PhotoDialog photoDialog;

	PhotoDialogUploadListener(PhotoDialog photoDialog) {
		this.photoDialog = photoDialog;
	}

	@Override
	public void onClick(View view) {
		photoDialog.upload();
	}
}
