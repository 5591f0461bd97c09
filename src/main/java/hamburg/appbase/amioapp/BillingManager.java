/*
 * Wraps the in-app billing service and reports results to the UI as IAB_SUCCESS or IAB_FAILED
 * tickets through DataCache.notifyListeners. Binding, purchase loading and purchase requests are
 * queued on DataCache's fetcher executor. Once the connection is up, BillingServiceConnection
 * stores billingService and fills the purchases and subscriptions maps through
 * updatePurchasesSync2. requestPurchase either starts a buy flow or reuses an owned item.
 * handleActivityResult takes the buy flow's outcome, reloads purchases and consumes consumable
 * skus. An AUTHENTICATION ticket triggers a rebind.
 */
package hamburg.appbase.amioapp;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles in-app purchases and subscriptions via the billing service.
 */
public class BillingManager extends TicketListener {
		
	/**
	 * Null until BillingServiceConnection connects and again after it disconnects. Every billing
	 * call dereferences it inside a try.
	 */
	IInAppBillingService  billingService = null;
	/**
	 * Only read here: together with billingService, it gates unbinding.
	 */
	ServiceConnection serviceConnection = null;
	
	/**
	 * Maps each sku to the parsed purchase JSONObject of an owned inapp item.
	 * RequestPurchaseRunnable reads it to choose between buying and consuming.
	 */
	HashMap purchases = new HashMap<String, String>();
	/**
	 * Same mapping for subs items. A present entry makes RequestPurchaseRunnable report success
	 * without starting a buy flow.
	 */
	HashMap subscriptions = new HashMap<String, String>();

	/**
	 * Returns the parsed purchase only when its developerPayload equals the payload string that
	 * sendBuyIntent2 sends. Malformed JSON, a missing developerPayload key or a different payload
	 * all give null, which callers treat as a failure or skip.
	 */
	public static JSONObject parseVerifiedPurchase(String purchaseData, String signature) {
		
		JSONObject purchase = null;
		try {
			purchase = new JSONObject(purchaseData);				
			
			if (!purchase.getString("developerPayload").equals("DEVELOPER_PAYLOAD_PLACEHOLDER")) {
				logError("purchaseResult() -> ABUSE DETECTED!");
				purchase = null;
			}
			
		} catch (Exception ex) {
			logError("getVerifiedJSONObject() -> Failed parsing json data " + purchaseData + " " + ex.getMessage());
			purchase = null;
		}
		
		return purchase;
	}
	
	static void logError(String msg) {
		Log.e("AMIO_PH", msg);
	}
	static void logInfo(String msg) {
	}
	
	/**
	 * Returns before the service is connected, so billingService stays null until
	 * onServiceConnected runs.
	 */
	private void bindBillingService() {
		DataCache.getFetcher().executor.execute(
			new BindServiceRunnable(this)
		);
	}
	
	/**
	 * Unbinds only when both fields are set. An IllegalArgumentException from an unbound
	 * connection is logged and swallowed so a rebind can follow.
	 */
	private void unbindService2() {
		
		logInfo("cleanup()");
		if (billingService != null && serviceConnection != null) {
			
			try {
				MainActivity.getInstance().unbindService(serviceConnection);
			} catch (IllegalArgumentException e) {
				logError("cleanup() -> error during unbindServer " + e.getMessage());
			}
		}
	}
	
	/**
	 * Keeps the blocking purchase queries off the calling thread.
	 */
	private void loadPurchasesAsync() {
		DataCache.getFetcher().executor.execute(
			new LoadPurchasesRunnable(this)
		);
	}
	
	/**
	 * Queries inapp items, then subs items. Each map is cleared and refilled only on RESPONSE_CODE
	 * 0, so a non-zero code keeps the old entries. Entry i of the item, data and signature lists
	 * describes one purchase. An exception in the first query returns before subs are asked.
	 */
	final void updatePurchasesSync2() {
		logInfo("updatePurchasesSync()");
		
		Bundle bundle = null;
		try {
			bundle = billingService.getPurchases(3,
				MainActivity.getInstance().getPackageName(),
				"inapp", null);
		} catch (Exception ex) {
			logError("loadPurchases() -> getPurchases error " + ex.getMessage());
			return;
		}
		if (bundle.getInt("RESPONSE_CODE") == 0) {
			purchases.clear();
			
			ArrayList<String> skuList = bundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
			ArrayList<String> dataList = bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signList = bundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			for (int i = 0; i < dataList.size(); ++i) {
				String purchaseData = dataList.get(i);
				String sign = signList.get(i);
				String sku = skuList.get(i);
				logInfo("Found purchase " + purchaseData);
				JSONObject parsedPurchase = parseVerifiedPurchase(purchaseData, sign);
				// Purchases that fail verification are left out, so they count as not owned.
				if (parsedPurchase != null) {
					purchases.put(sku, parsedPurchase);
				}
			}
		}
		
		try {
			bundle = billingService.getPurchases(3,
				MainActivity.getInstance().getPackageName(),
				"subs", null);
		} catch (Exception ex) {
			logError("loadPurchases() -> getPurchases error " + ex.getMessage());
			return;
		}
		if (bundle.getInt("RESPONSE_CODE") == 0) {
			subscriptions.clear();
			
			ArrayList<String> skuList = bundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
			ArrayList<String> dataList = bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signList = bundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			for (int i = 0; i < dataList.size(); ++i) {
				String purchaseData = dataList.get(i);
				String sign = signList.get(i);
				String sku = skuList.get(i);
				logInfo("Found subscription " + purchaseData);
				JSONObject parsedPurchase = parseVerifiedPurchase(purchaseData, sign);
				if (parsedPurchase != null) {
					subscriptions.put(sku, parsedPurchase);
				}
			}
		}
		
	}
	
	/**
	 * Requests a buy intent carrying the payload that parseVerifiedPurchase checks later, then
	 * launches it with request code 23454. The outcome arrives as MainActivity's activity result,
	 * not here. Failures are only logged, and no ticket is sent for them.
	 */
	final void sendBuyIntent2(String sku, String type) {
    	try {
    		logInfo("sendBuyIntent() with sku " + sku);
			Bundle buyIntentBundle = billingService.getBuyIntent(3,
					MainActivity.getInstance().getPackageName(),
					sku, type, "DEVELOPER_PAYLOAD_PLACEHOLDER");
			PendingIntent intent = buyIntentBundle.getParcelable("BUY_INTENT");
			
			MainActivity.getInstance().startIntentSenderForResult(intent.getIntentSender(), 23454,
		            new Intent(), Integer.valueOf(0), Integer.valueOf(0),
		            Integer.valueOf(0));
		} catch (Exception ex) {
			logError("sendBuyIntent() -> error with intent: " + ex.getMessage());
		}
    }
	
	/**
	 * Consumes by purchaseToken and sends IAB_SUCCESS only for response 0. Any other code, or any
	 * exception such as a missing token, sends IAB_FAILED.
	 */
	void consumePurchase(JSONObject purchase) {
		
		try {
			logInfo("consumeSKU()");
			
			String purchaseToken = purchase.getString("purchaseToken");
			
			int responseCode = billingService.consumePurchase(3, MainActivity.getInstance().getPackageName(), purchaseToken);
			if (responseCode == 0) {
				logInfo("consumeSKU() -> success");
				DataCache.getInstance().notifyListeners(
						new Ticket(TicketType.IAB_SUCCESS));
			} else {
				logInfo("consumeSKU() -> failed " + responseCode);
				DataCache.getInstance().notifyListeners(
						new Ticket(TicketType.IAB_FAILED));
			}
			
			
		} catch (Exception ex) {
			logError("consumeSKU() -> error during consumption of sku " + ex.getMessage());
			DataCache.getInstance().notifyListeners(
					new Ticket(TicketType.IAB_FAILED));
		}	
	}
	
	/**
	 * Reloads purchases in the background whatever the result. A RESULT_OK purchase that passes
	 * verification is consumed on the executor for the four listed skus, or answered straight away
	 * with IAB_SUCCESS for 01_premium_abo. Any other verified sku sends no ticket.
	 */
	public void handleActivityResult(int resultCode, Intent data) {
		loadPurchasesAsync();

		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");

		if (resultCode == Activity.RESULT_OK) {
			try {
				JSONObject purchase = parseVerifiedPurchase(purchaseData, signature);
				if (purchase == null) {
					DataCache.getInstance().notifyListeners(
							new Ticket(TicketType.IAB_FAILED));
				} else {
					String sku = purchase.getString("productId");
					logInfo("purchaseResult() -> sku " + sku);
					
					if (sku.equals("01_neue_nachricht_senden") || sku.equals("01_premium_3tage")
							|| sku.equals("01_premium_10tage") || sku.equals("01_premium_30tage")) {
						// comsume this kind of purchase
						DataCache.getFetcher().executor.execute(new PurchaseRunnable(this, purchase));
					} else if (sku.equals("01_premium_abo")) {
						// just sent the success ticket here
						DataCache.getInstance().notifyListeners(
								new Ticket(TicketType.IAB_SUCCESS));
					}
				}
				
			} catch (JSONException ex) {
				logError("purchaseResult() -> Failed parsing json data " + ex.getMessage());
				DataCache.getInstance().notifyListeners(
						new Ticket(TicketType.IAB_FAILED));
			}
		} else {
			DataCache.getInstance().notifyListeners(
					new Ticket(TicketType.IAB_FAILED));
		}
	}
	
	
	@Override
	public void onTicket(Ticket ticket) {
		
		// A new login rebinds, and the new connection reloads the purchase maps.
		switch (ticket.type) {
		case AUTHENTICATION:
			unbindService2();
			bindBillingService();
			break;
		default:
			break;
		}
	}
	
	public void initialize() {
		super.registerListener(MainActivity.getInstance());
		bindBillingService();
	}
	
	/**
	 * Returns at once. type is expected to be inapp or subs, and any other value does nothing.
	 */
	public void requestPurchase(String sku, String type) {
		logInfo("requestIAB() -> sku " + sku);
		
		DataCache.getFetcher().executor.execute(new RequestPurchaseRunnable(this, type, sku));
	}
	
	public void disconnect() {
		unbindService2();
	}

}
