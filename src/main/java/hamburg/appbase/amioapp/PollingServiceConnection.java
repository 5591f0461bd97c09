/*
 * Checks through the Play billing service whether the user still holds the premium subscription.
 * Once connected, it stores the binder interface on the owning PollingService and asks for owned
 * items of type subs with API version 3. If the query succeeds and the list lacks 01_premium_abo,
 * it passes the callback to handlePremiumExpired; it then unbinds. When getPurchases throws, it
 * logs and returns before reaching unbindBilling.
 */
package hamburg.appbase.amioapp;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

class PollingServiceConnection implements ServiceConnection {

    final PollingService service;
    final AmioClient callback;

    PollingServiceConnection(PollingService service, AmioClient callback) {
        this.service = service;
        this.callback = callback;
    }

    /**
     * Checks the owned subscriptions and handles an expired premium subscription.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder serv) {
        // Stored on the service so its other methods can reach it; onServiceDisconnected sets it
        // back to null.
        service.billingService = IInAppBillingService.Stub.asInterface(serv);

        Bundle ownedItems;
        try {
            ownedItems = service.billingService.getPurchases(3, service.getPackageName(),
                    "subs", null);
        } catch (Exception e) {
            service.logError("checkPlaystorePremiumSubscription() -> getPurchases error " + e.getMessage());
            return;
        }
        int response = ownedItems.getInt("RESPONSE_CODE");
        // Any nonzero response code skips the expiry check, so a failed query never marks premium
        // as expired.
        if (response == 0) {
            ArrayList<String> ownedSkus =
                    ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
            boolean found = false;
            for (int i = 0; i < ownedSkus.size(); ++i) {
                String sku = ownedSkus.get(i);
                service.logDebug("Found subscription " + sku);
                // Only this exact SKU counts, and the loop stops at the first match.
                if (sku.equals("01_premium_abo")) {
                    found = true;
                    break;
                }
            }
            if (!found)
                service.handlePremiumExpired(callback);
        }

        service.unbindBilling();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service.billingService = null;
    }

}
