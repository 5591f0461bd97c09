/*
 * Positive-button handler passed to the builder. It does nothing, and PhotoDialog.onStart later
 * sets PhotoDialogUploadListener directly on that button.
 */
package hamburg.appbase.amioapp;

import android.content.DialogInterface;

class PhotoDialogConfirmListener implements DialogInterface.OnClickListener {

	final PhotoDialog photoDialog;

	PhotoDialogConfirmListener(PhotoDialog photoDialog) {
		this.photoDialog = photoDialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {

	}
}
