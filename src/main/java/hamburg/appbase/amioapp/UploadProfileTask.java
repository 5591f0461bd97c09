package hamburg.appbase.amioapp;

import hamburg.appbase.amioapp.model.Profile;

class UploadProfileTask implements Runnable {
    final AmioClient client;
    final Profile profile;

    UploadProfileTask(AmioClient client, Profile profile) {
        this.client = client;
        this.profile = profile;
    }

    public void run() {
        // Values are in the server's parameter order; title goes into the salutation field.
        String response = client.request("MitgliedPersoenlicheDatenAendern",
                new String[]{
                        profile.profileId,
                        profile.lastName, //Nachname
                        profile.title, //Titel ist hier Anrede
                        profile.displayName, //Vorname
                        profile.customerId, //Landeskennzeichen
                        profile.city, //Ort
                        profile.birthDate, //Geburtsdatum
                        profile.phone, //mobil
                        profile.email, //mail
                        profile.country, //Land
                        profile.region, //Bundesland
                        profile.postalCode, //PLZ
                        profile.website, //webpage
                        profile.hobby, //Hobby
                        profile.skill //Beruf
                }, null, false);

        //status
        String response2 = client.request("NeuerText", new String[]{profile.profileId, profile.status}, null, false);

        // OK only when both requests answered exactly "OK"; null counts as failure.
        TicketResult ticketResult = ((response == null) || (response2 == null) || (!response.equals("OK")) || !(response2.equals("OK"))) ? TicketResult.NOT_OK : TicketResult.OK;
        AmioClient.logDebug("uploadProfileInfos -> result " + response);

        // Reloaded for both outcomes, so the cache matches the server.
        client.loadOwnProfile();

        DataCache.getInstance().notifyListeners(new Ticket(TicketType.PROFILE_UPDATED, ticketResult));
    }
}
