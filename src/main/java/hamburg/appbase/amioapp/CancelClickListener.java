/*
 * Dialog button handler whose only action is to cancel the dialog it belongs to, whichever button
 * was pressed.
 */
package hamburg.appbase.amioapp;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

	final MainActivity activity;

	CancelClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
