/*
 * Binds the in-app billing service of the com.android.vending package through the main activity,
 * and stores the new connection on the BillingManager.
 */
package hamburg.appbase.amioapp;

import android.content.Context;
import android.content.Intent;

class BindServiceRunnable implements Runnable {
	final BillingManager billing;
	BindServiceRunnable(BillingManager billing) {
		this.billing = billing;
	}
	public void run() {
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Setting the package makes the intent explicit, which bindService requires on current
		// Android releases.
		serviceIntent.setPackage("com.android.vending");
		billing.serviceConnection = new BillingServiceConnection(this);
		MainActivity.getInstance().bindService(serviceIntent, billing.serviceConnection, Context.BIND_AUTO_CREATE);
	}
}
