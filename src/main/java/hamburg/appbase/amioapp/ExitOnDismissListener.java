/*
 * Ends the app when the dialog is dismissed. It kills the current process, with System.exit as a
 * second way to stop.
 */
package hamburg.appbase.amioapp;

import android.content.DialogInterface;

class ExitOnDismissListener implements DialogInterface.OnDismissListener {
	final MainActivity activity;

	ExitOnDismissListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(1);
	}
}
