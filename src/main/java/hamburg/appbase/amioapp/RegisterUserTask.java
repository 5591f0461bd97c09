/*
 * Registers a new member. It checks that the e-mail and phone are still free, inserts the member,
 * then logs in with the same e-mail and password, using the same date-and-hour last-login check as
 * the login tasks. Progress is published through DataCache's availability state, and each path
 * ends with one REGISTRATION ticket.
 */
package hamburg.appbase.amioapp;

import java.text.SimpleDateFormat;
import java.util.Date;

class RegisterUserTask implements Runnable {
    final AmioClient client;
    final String email;
    final String phone;
    final String nickname;
    final String lastName;
    final String password;
    final String rubrikId;
    final String birthday;
    final String countryId;
    final String zipCode;
    final String street;
    final String firstName;
    final String city;
    final String displayText;

    /**
     * Arguments come in this order, which differs from the field order and from the server order
     * below; callers must keep to it.
     */
    RegisterUserTask(AmioClient client, String email, String phone, String firstName, String lastName, String nickname, String rubrikId, String birthday, String countryId, String zipCode, String street, String city, String password, String displayText) {
        this.client = client;
        this.email = email;
        this.phone = phone;
        this.nickname = nickname;
        this.lastName = lastName;
        this.password = password;
        this.rubrikId = rubrikId;
        this.birthday = birthday;
        this.countryId = countryId;
        this.zipCode = zipCode;
        this.street = street;
        this.firstName = firstName;
        this.city = city;
        this.displayText = displayText;
    }

    //tries to register a new user
    public void run() {
        // Reset first so listeners do not see the state of an earlier attempt.
        DataCache.getInstance().setState(AvailabilityStatus.RESET);

        //check if email is available
        if (!client.isMailAvailable(email)) {
            // Each failed check sets its own state so the UI can tell which value clashed, and
            // returns before anything is created.
            DataCache.getInstance().setState(AvailabilityStatus.MAIL_NOT_AVAILABLE);
            DataCache.getInstance().notifyListeners(new Ticket(TicketType.REGISTRATION, TicketResult.NOT_OK));
            return;
        }

        //check if phone is available
        if (!client.isPhoneAvailable(phone)) {
            // Reached only when the e-mail was free; the e-mail check runs first.
            DataCache.getInstance().setState(AvailabilityStatus.PHONE_NOT_AVAILABLE);
            DataCache.getInstance().notifyListeners(new Ticket(TicketType.REGISTRATION, TicketResult.NOT_OK));
            return;
        }

        // Values follow the server's positional order, and "1248" is sent as written. The returned
        // id is only logged, then overwritten by the login below.
        client.memberId = client.request("MitgliedEinfuegen",
                new String[]{
                        firstName,
                        lastName,
                        nickname,
                        "1248",
                        rubrikId,
                        birthday,
                        countryId,
                        zipCode,
                        street,
                        city,
                        email, //mail
                        password, //passwort
                        phone, //mobil
                        displayText
                }, null, false);
        AmioClient.logDebug("RegisterUser resulted in mitgliedsID " + client.memberId);

        // Loading is shown only for the login phase.
        DataCache.getInstance().setLoading(true);

        // Logging in with the new credentials also tests the insert: if it failed, this login
        // fails.
        client.memberId = client.request("EMailPasswort", new String[]{email, password}, null, false);
        if (client.memberId != null) client.memberCode = client.request("LastLogin", new String[]{client.memberId}, null, false);
        if ( (client.memberId != null) && (client.memberCode != null) ) {
            String nowStr = new SimpleDateFormat("dd.MM.yyyy-HH").format(new Date());
            // Same date-hour prefix test as the login tasks, so a code from the previous hour
            // fails.
            if (client.memberCode.startsWith(nowStr)) {
                // The false flag marks e-mail credentials, as in EmailLoginTask.
                DataCache.getInstance().setCredentials(new LoginCredentials(password, email, false));
                DataCache.getInstance().setLoggedIn(true);
                client.refreshAllData();
                DataCache.getInstance().setState(AvailabilityStatus.OK);
                DataCache.getInstance().notifyListeners(new Ticket(TicketType.REGISTRATION, TicketResult.OK));
                return;
            }
        }

        // Reached when the login or the last-login check failed; ERROR sets this apart from the
        // two clash states.
        DataCache.getInstance().setLoading(false);
        DataCache.getInstance().setState(AvailabilityStatus.ERROR);
        DataCache.getInstance().notifyListeners(new Ticket(TicketType.REGISTRATION, TicketResult.NOT_OK));
    }
}
