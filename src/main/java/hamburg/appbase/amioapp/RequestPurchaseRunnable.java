/*
 * Decides on the executor whether a requested sku needs a new buy flow. An inapp sku already in
 * the purchases map is consumed instead of bought again. An owned subs sku just reports
 * IAB_SUCCESS. Any other type does nothing.
 */
package hamburg.appbase.amioapp;

import org.json.JSONObject;

class RequestPurchaseRunnable implements Runnable {
	final BillingManager billing;
	final String type;
	final String sku;
	RequestPurchaseRunnable(BillingManager billing, String type, String sku) {
		this.billing = billing;
		this.type = type;
		this.sku = sku;
	}
	
	@Override
	public void run() {
		if (type.equals("inapp")) {
			// compare with existing purchases
			if (billing.purchases == null || billing.purchases.get(sku) == null) {
				billing.sendBuyIntent2(sku, type);
			} else {
				billing.consumePurchase((JSONObject)billing.purchases.get(sku));
			}
		} else if (type.equals("subs")) {
			// compare with existing purchases
			if (billing.subscriptions == null || billing.subscriptions.get(sku) == null) {
				billing.sendBuyIntent2(sku, type);
			} else {
				DataCache.getInstance().notifyListeners(
						new Ticket(TicketType.IAB_SUCCESS));
			}
		}
	}
}
