/*
 * Logs in with a box number and PIN. The server first returns a member id, and a second request
 * fetches that member's last-login code. The login counts only when the code starts with the
 * current local date and hour. On success, credentials are stored and all data refreshed. A
 * LOGIN_FINISH ticket reports the outcome either way.
 */
package hamburg.appbase.amioapp;

import java.text.SimpleDateFormat;
import java.util.Date;

class BoxPinLoginTask implements Runnable {
    final AmioClient client;
    final String box;
    final String pin;

    BoxPinLoginTask(AmioClient client, String box, String pin) {
        this.client = client;
        this.box = box;
        this.pin = pin;
    }

    public void run() {
        DataCache.getInstance().setLoading(true);
        // A null member id marks a rejected box/PIN and skips the last-login request.
        client.memberId = client.request("BoxPin", new String[]{box, pin}, null, false);
        if (client.memberId != null) client.memberCode = client.request("LastLogin", new String[]{client.memberId}, null, false);
        boolean lastloginOk;
        // Cleared before the check, so a failed attempt leaves the app logged out.
        DataCache.getInstance().setLoggedIn(false);
        String nowStr = new SimpleDateFormat("dd.MM.yyyy-HH").format(new Date());
        // The prefix has the form day.month.year-hour, so a code stamped at 13:59 and checked at
        // 14:00 does not match.
        lastloginOk = (client.memberId != null) && (client.memberCode != null) && (client.memberCode.startsWith(nowStr));
        if (lastloginOk) {
            // The true flag marks box/PIN credentials; the e-mail login passes false.
            DataCache.getInstance().setCredentials(new LoginCredentials(pin, box, true));
            DataCache.getInstance().setLoggedIn(true);

            client.refreshAllData();
        }

        // Loading ends before the ticket, so listeners already see it off.
        DataCache.getInstance().setLoading(false);
        DataCache.getInstance().notifyListeners(new Ticket(TicketType.LOGIN_FINISH, lastloginOk ? TicketResult.OK : TicketResult.NOT_OK));

        AmioClient.logDebug("Authentication (box/pin) resulted " + DataCache.getInstance().isLoggedIn() + " mitgliedsID " + client.memberId + " lastLogin " + client.memberCode);
    }
}
