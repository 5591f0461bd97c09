/*
 * Runnable that, when run, shows the given text as a long toast using the application context.
 */
package hamburg.appbase.amioapp;

import android.widget.Toast;

class ToastRunnable implements Runnable {
	final MainActivity activity;
	final String message;

	ToastRunnable(MainActivity activity, String message) {
		this.activity = activity;
		this.message = message;
	}

	@Override
	public void run() {
		Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
	}
}
