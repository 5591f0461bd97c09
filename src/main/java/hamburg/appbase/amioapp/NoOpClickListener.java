/*
 * Dialog button handler that does nothing, so pressing the button only lets the dialog close on
 * its own.
 */
package hamburg.appbase.amioapp;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	NoOpClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
