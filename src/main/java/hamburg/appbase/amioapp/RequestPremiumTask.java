/*
 * Sends a premium request for the given member id together with the logged-in member's id and
 * code. On "OK" it reloads the own profile, notifies listeners, shows a toast and saves the
 * premium info in shared preferences. A PREMIUM_CHANGED ticket reports the result either way.
 */
package hamburg.appbase.amioapp;

import android.content.SharedPreferences;

//request a new premium model
class RequestPremiumTask implements Runnable {
    final AmioClient client;
    /**
     * Passed to the server next to client.memberId; the two are separate values.
     */
    final String memberId;

    RequestPremiumTask(AmioClient client, String memberId) {
        this.client = client;
        this.memberId = memberId;
    }

    public void run() {
        // The logged-in member's id comes first, then the given id, then the member code from the
        // last login.
        String response = client.request("PremiumPaymentSetzen", new String[]{client.memberId, memberId, client.memberCode}, null, false);
        AmioClient.logDebug("requestNewPremium -> id " + memberId + " result " + response);

        if (response.equals("OK")) {
            // Reloaded before the ticket, so listeners get the new premium state.
            client.loadOwnProfile();
            DataCache.getInstance().notifyListeners(new Ticket(TicketType.PROFILE_UPDATED, DataCache.getInstance().getOwnProfile().profileId));
            MainActivity.getInstance().showToast("Sie sind jetzt Premium-Mitglied");
            // Mode 0 is private to the app; the same file name must be used wherever
            // "premium_date" is read.
            SharedPreferences settings = MainActivity.getInstance().getSharedPreferences("AmioPrefsFile", 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("premium_date", client.getPremiumInfo(client.memberId));
            // commit writes synchronously and blocks until the file is written.
            editor.commit();
        } else {
            MainActivity.getInstance().showToast("Premium-Antrag fehlgeschlagen");
        }

        // Sent on both outcomes after the toast.
        DataCache.getInstance().notifyListeners(new Ticket(TicketType.PREMIUM_CHANGED, response.equals("OK") ? TicketResult.OK : TicketResult.NOT_OK));

    }
}
