/*
 * Executor task that consumes one purchase through BillingManager.consumePurchase, which keeps the
 * blocking service call off the calling thread.
 */
package hamburg.appbase.amioapp;

import org.json.JSONObject;

class PurchaseRunnable implements Runnable {
	final BillingManager billing;
	final JSONObject purchase;
	PurchaseRunnable(BillingManager billing, JSONObject purchase) {
		this.billing = billing;
		this.purchase = purchase;
	}
	
	public void run() {
		billing.consumePurchase(purchase);
	}
}
