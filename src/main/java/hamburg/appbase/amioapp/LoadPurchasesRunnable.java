/*
 * Executor task that runs BillingManager.updatePurchasesSync2 off the calling thread.
 */
package hamburg.appbase.amioapp;

class LoadPurchasesRunnable implements Runnable {
	final BillingManager billing;
	LoadPurchasesRunnable(BillingManager billing) {
		this.billing = billing;
	}
	public void run() {
		billing.updatePurchasesSync2();
	}
}
