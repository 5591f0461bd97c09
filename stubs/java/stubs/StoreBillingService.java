/*
 * Keeps the catalogue and the owned purchases in memory. getBuyIntent records one pending
 * purchase, and answerPendingPurchase settles it as paid or cancelled from the static paid flag,
 * which is shared by all instances until reset.
 */
package stubs;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in of the store's billing service, the binder the app reaches through the
 * "com.android.vending.billing.InAppBillingService.BIND" intent. It sells the five products the app
 * names and starts with none owned. A purchase started through its buy intent ends as the store's
 * cancelled answer, unless a test itself has called setPaid(true): only then is it paid, owned
 * until consumed, and answered with the purchase data. BillingHost (test scope) registers it with
 * the host and delivers the answer to the activity.
 */
public class StoreBillingService extends IInAppBillingService.Stub {

	/** Store response codes. */
	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;
	public static final int RESULT_ITEM_UNAVAILABLE = 4;
	public static final int RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int RESULT_ITEM_NOT_OWNED = 8;

	/** Product id, type, title, price, price in micros. */
	static final String[][] PRODUCTS = {
		{"01_neue_nachricht_senden", "inapp", "Nachricht senden", "0,99 €", "990000"},
		{"01_premium_3tage", "inapp", "Premium 3 Tage", "2,99 €", "2990000"},
		{"01_premium_10tage", "inapp", "Premium 10 Tage", "5,99 €", "5990000"},
		{"01_premium_30tage", "inapp", "Premium 30 Tage", "9,99 €", "9990000"},
		{"01_premium_abo", "subs", "Premium Abonnement", "7,99 €", "7990000"},
	};

	private static boolean paid = false;

	private final Context context;
	/** Owned purchases by product id: the purchase data JSON. */
	private final Map<String, JSONObject> owned = new LinkedHashMap<String, JSONObject>();
	/** The purchase whose buy intent was handed out and not yet answered: product id, type, payload. */
	private String[] pending;
	private int orders = 0;

	public StoreBillingService(Context context) {
		this.context = context;
	}

	/** Only a test's own call makes purchases answer paid. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public static void reset() {
		paid = false;
	}

	private static String[] product(String sku) {
		for (String[] p : PRODUCTS) {
			if (p[0].equals(sku)) {
				return p;
			}
		}
		return null;
	}

	@Override
	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
		for (String sku : skus) {
			String[] p = product(sku);
			if (p == null || !p[1].equals(type)) {
				continue;
			}
			try {
				details.add(new JSONObject().put("productId", p[0]).put("type", p[1])
						.put("title", p[2]).put("description", p[2]).put("price", p[3])
						.put("price_amount_micros", Long.parseLong(p[4])).put("price_currency_code", "EUR").toString());
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", RESULT_OK);
		bundle.putStringArrayList("DETAILS_LIST", details);
		return bundle;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> skus = new ArrayList<String>();
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (Map.Entry<String, JSONObject> e : owned.entrySet()) {
			if (product(e.getKey())[1].equals(type)) {
				skus.add(e.getKey());
				data.add(e.getValue().toString());
				signatures.add(sign(e.getValue().toString()));
			}
		}
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", RESULT_OK);
		bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return bundle;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle bundle = new Bundle();
		String[] p = product(sku);
		if (p == null || !p[1].equals(type)) {
			bundle.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
		} else if (owned.containsKey(sku)) {
			bundle.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
		} else {
			pending = new String[] {sku, type, developerPayload, packageName};
			Intent sheet = new Intent("stubs.StoreBillingService.BUY").putExtra("productId", sku)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			bundle.putInt("RESPONSE_CODE", RESULT_OK);
			bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, sheet,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		return bundle;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		for (Map.Entry<String, JSONObject> e : owned.entrySet()) {
			if (product(e.getKey())[1].equals("inapp") && purchaseToken.equals(e.getValue().optString("purchaseToken"))) {
				owned.remove(e.getKey());
				return RESULT_OK;
			}
		}
		return RESULT_ITEM_NOT_OWNED;
	}

	/**
	 * The store's answer to the open buy intent, as its purchase sheet returns it, or null when
	 * none is open. RESPONSE_CODE 0 (result code RESULT_OK) carries the purchase data when paid;
	 * otherwise RESPONSE_CODE 1, the user cancelled (result code RESULT_CANCELED).
	 */
	public synchronized Intent answerPendingPurchase() {
		if (pending == null) {
			return null;
		}
		Intent data = new Intent();
		if (paid) {
			JSONObject purchase;
			try {
				orders++;
				purchase = new JSONObject().put("orderId", "STUB." + orders).put("packageName", pending[3])
						.put("productId", pending[0]).put("purchaseTime", System.currentTimeMillis())
						.put("purchaseState", 0).put("developerPayload", pending[2])
						.put("purchaseToken", "token." + pending[0] + "." + orders)
						.put("autoRenewing", pending[1].equals("subs"));
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			owned.put(pending[0], purchase);
			data.putExtra("RESPONSE_CODE", RESULT_OK);
			data.putExtra("INAPP_PURCHASE_DATA", purchase.toString());
			data.putExtra("INAPP_DATA_SIGNATURE", sign(purchase.toString()));
		} else {
			data.putExtra("RESPONSE_CODE", RESULT_USER_CANCELED);
		}
		pending = null;
		return data;
	}

	/** The app does not verify signatures; this only fills the field the store fills. */
	private static String sign(String data) {
		// A hex hash code, not the Base64 RSA signature the store returns, so any check against
		// the store's public key would fail.
		return Integer.toHexString(data.hashCode());
	}
}
