/*
 * Dialog button handler that logs the user out through the shared DataCache when any button it is
 * attached to is pressed.
 */
package hamburg.appbase.amioapp;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {

	final MainActivity activity;

	ConfirmClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		DataCache.getInstance().logout();
	}
}
