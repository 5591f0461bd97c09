/*
 * Logs in with e-mail and password. It follows the same steps as the box/PIN login: member id,
 * then last-login code, then a check of that code against the current date and hour. On success it
 * stores credentials, sets the logged-in flag and refreshes all data. It ends with a LOGIN_FINISH
 * ticket.
 */
package hamburg.appbase.amioapp;

import java.text.SimpleDateFormat;
import java.util.Date;

class EmailLoginTask implements Runnable {
    final AmioClient client;
    final String email;
    final String password;

    EmailLoginTask(AmioClient client, String email, String password) {
        this.client = client;
        this.email = email;
        this.password = password;
    }

    public void run() {
        DataCache.getInstance().setLoading(true);
        // A null member id means the e-mail/password pair was rejected.
        client.memberId = client.request("EMailPasswort", new String[]{email, password}, null, false);
        if (client.memberId != null) client.memberCode = client.request("LastLogin", new String[]{client.memberId}, null, false);
        boolean lastloginOk;
        String nowStr = new SimpleDateFormat("dd.MM.yyyy-HH").format(new Date());
        // Passes only when the code starts with the current date-hour text, so a code from the
        // previous hour fails.
        lastloginOk = (client.memberId != null) && (client.memberCode != null) && (client.memberCode.startsWith(nowStr));
        // Unlike the box/PIN login, the logged-in flag is not cleared first, so a failed attempt
        // leaves it as it was.
        if (lastloginOk) {
            DataCache.getInstance().setCredentials(new LoginCredentials(password, email, false));
            DataCache.getInstance().setLoggedIn(true);
            client.refreshAllData();
        }

        DataCache.getInstance().setLoading(false);
        // Logged before the ticket, unlike the box/PIN task.
        AmioClient.logDebug("Authentication (e-mail/password) resulted " + DataCache.getInstance().isLoggedIn() + " mitgliedsID " + client.memberId + " lastLogin " + client.memberCode);
        DataCache.getInstance().notifyListeners(new Ticket(TicketType.LOGIN_FINISH, lastloginOk ? TicketResult.OK : TicketResult.NOT_OK));
    }
}
