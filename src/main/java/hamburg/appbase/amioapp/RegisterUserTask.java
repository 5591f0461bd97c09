package hamburg.appbase.amioapp;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Checks mail and then phone availability, inserts the member, and then logs in with email and
 * password.
 */
class RegisterUserTask implements Runnable {
    final AmioClient client;
    final String email;
    final String phone;
    final String lastName;
    final String firstName;
    final String password;
    final String street;
    final String zipCode;
    final String city;
    final String birthDate;
    final String profession;
    final String salutation;
    final String hobby;
    final String website;

    RegisterUserTask(AmioClient client, String email, String phone, String salutation, String firstName, String lastName, String street, String zipCode, String city, String birthDate, String profession, String hobby, String password, String website) {
        this.client = client;
        this.email = email;
        this.phone = phone;
        this.lastName = lastName;
        this.firstName = firstName;
        this.password = password;
        this.street = street;
        this.zipCode = zipCode;
        this.city = city;
        this.birthDate = birthDate;
        this.profession = profession;
        this.salutation = salutation;
        this.hobby = hobby;
        this.website = website;
    }

    //tries to register a new user
    public void run() {
        // Reset first, so listeners never see the state left by an earlier attempt.
        DataCache.getInstance().setState(AvailabilityStatus.RESET);

        //check if email is available
        if (!client.isMailAvailable(email)) {
            // The mail check runs before the phone check, and the first failure ends the task.
            DataCache.getInstance().setState(AvailabilityStatus.MAIL_NOT_AVAILABLE);
            DataCache.getInstance().notifyListeners(new Ticket(TicketType.REGISTRATION, TicketResult.NOT_OK));
            return;
        }

        //check if phone is available
        if (!client.isPhoneAvailable(phone)) {
            DataCache.getInstance().setState(AvailabilityStatus.PHONE_NOT_AVAILABLE);
            DataCache.getInstance().notifyListeners(new Ticket(TicketType.REGISTRATION, TicketResult.NOT_OK));
            return;
        }

        // Values are in the server's parameter order, which differs from the constructor's order.
        client.memberId = client.request("MitgliedEinfuegen",
                new String[]{
                        salutation, //Anrede
                        firstName, //Vorname
                        lastName, //Nachname
                        "1248",
                        street, //Strasse
                        zipCode, //PLZ
                        city, //Ort
                        birthDate, //Geburtsdatum
                        profession, //Beruf
                        hobby, //Hobby
                        email, //mail
                        password, //passwort
                        phone, //mobil
                        website //webpage
                }, null, false);
        // This id is only logged; the login below overwrites memberId.
        AmioClient.logDebug("RegisterUser resulted in mitgliedsID " + client.memberId);

        // Loading is set only after the insert.
        DataCache.getInstance().setLoading(true);

        client.memberId = client.request("EMailPasswort", new String[]{email, password}, null, false);
        if (client.memberId != null) client.memberCode = client.request("LastLogin", new String[]{client.memberId}, null, false);
        if ( (client.memberId != null) && (client.memberCode != null) ) {
            String nowStr = new SimpleDateFormat("dd.MM.yyyy-HH").format(new Date());
            // Same current-hour test as the login tasks.
            if (client.memberCode.startsWith(nowStr)) {
                DataCache.getInstance().setCredentials(new LoginCredentials(password, email, false));
                DataCache.getInstance().setLoggedIn(true);
                client.refreshAllData();
                DataCache.getInstance().setState(AvailabilityStatus.OK);
                DataCache.getInstance().notifyListeners(new Ticket(TicketType.REGISTRATION, TicketResult.OK));
                return;
            }
        }

        // Any failure in the login or the hour test ends in state ERROR.
        DataCache.getInstance().setLoading(false);
        DataCache.getInstance().setState(AvailabilityStatus.ERROR);
        DataCache.getInstance().notifyListeners(new Ticket(TicketType.REGISTRATION, TicketResult.NOT_OK));
    }
}
