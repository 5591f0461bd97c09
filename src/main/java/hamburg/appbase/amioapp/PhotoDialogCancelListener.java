/*
 * Negative-button handler that calls cancel on the dialog, so the cancel path runs rather than a
 * plain dismiss.
 */
package hamburg.appbase.amioapp;

import android.content.DialogInterface;

class PhotoDialogCancelListener implements DialogInterface.OnClickListener {

	final PhotoDialog photoDialog;

	PhotoDialogCancelListener(PhotoDialog photoDialog) {
		this.photoDialog = photoDialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		photoDialog.getDialog().cancel();
	}
}
