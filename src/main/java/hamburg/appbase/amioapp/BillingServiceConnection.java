/*
 * Connection callback for the billing bind started by BindServiceRunnable. On connect it stores
 * the service interface in the owning BillingManager, queries details for the five known skus and
 * passes each product id and price to logInfo. It then loads owned purchases synchronously. On
 * disconnect it sets billingService to null, so later billing calls throw inside the callers'
 * catch blocks.
 */
package hamburg.appbase.amioapp;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONObject;

class BillingServiceConnection implements ServiceConnection {
	final BindServiceRunnable owner;
	BillingServiceConnection(BindServiceRunnable owner) {
		this.owner = owner;
	}
	
	public void onServiceConnected(ComponentName name, IBinder service) {
		
		owner.billing.billingService = IInAppBillingService.Stub.asInterface(service);
		
		ArrayList<String> skuList = new ArrayList<String>();
		
		skuList.add("01_neue_nachricht_senden");
		skuList.add("01_premium_3tage");
		skuList.add("01_premium_10tage");
		skuList.add("01_premium_30tage");
		skuList.add("01_premium_abo");
		
		Bundle querySkus = new Bundle();
	    querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
		
		// Detail lookup failures are only logged and never stop the purchase load below.
		try {
			// This code gets all available items with detail data
			Bundle skuDetails = owner.billing.billingService.getSkuDetails(3,
					MainActivity.getInstance().getPackageName(), 
					"inapp", querySkus);
			
			int response = skuDetails.getInt("RESPONSE_CODE");
			
			BillingManager.logInfo("initInAppBillingServiceAsync() -> response code " + response);
			if (response == 0) {
				ArrayList<String> detailsList = skuDetails
						.getStringArrayList("DETAILS_LIST");
				for (String thisResponse : detailsList) {
					JSONObject jRealDetails = new JSONObject(thisResponse);
					BillingManager.logInfo(String.format("initInAppBillingServiceAsync() ->  Found billing item %s with price %s",
							jRealDetails.getString("productId"),
							jRealDetails.getString("price")));
				}
			}

			BillingManager.logInfo("initInAppBillingServiceAsync() -> connected");
		} catch (Exception ex) {
			BillingManager.logError("initInAppBillingServiceAsync() -> error during connection " + ex.getMessage());
		}
		
		// Runs even if the detail query failed, because the purchase maps only need
		// billingService.
		owner.billing.updatePurchasesSync2();
	}
	
	public void onServiceDisconnected(ComponentName name) {
		owner.billing.billingService = null;
	}
}
