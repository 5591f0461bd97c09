/*
 * Saves the own profile to the server in two requests, personal data and then status text. It
 * reloads the profile and sends one PROFILE_UPDATED ticket holding the combined result.
 */
package hamburg.appbase.amioapp;

import hamburg.appbase.amioapp.model.Profile;

class UploadProfileTask implements Runnable {
    final AmioClient client;
    final Profile profile;

    UploadProfileTask(AmioClient client, Profile profile) {
        this.client = client;
        this.profile = profile;
    }

    /**
     * Both requests are always sent, even when the first one fails.
     */
    public void run() {
        // Values are in the server's parameter order.
        String response = client.request("MitgliedPersoenlicheDatenAendern",
                new String[]{
                        profile.profileId,
                        profile.firstName,
                        profile.lastName,
                        profile.displayName,
                        profile.streetAddress,
                        profile.city,
                        profile.birthDate,
                        profile.partnerMinAgeDate,
                        profile.partnerMaxAgeDate,
                        profile.bodyTypeId,
                        profile.smokerId,
                        profile.maritalStatusId,
                        profile.childrenId,
                        profile.hobby,
                        profile.educationId
                }, null, false);

        //status
        String statusResponse = client.request("NeuerText", new String[]{profile.profileId, profile.status}, null, false);

        // OK only when both replies are "OK"; a first "OK" with a second null gives NOT_OK.
        TicketResult ticketResult = ((response == null) || (statusResponse == null) || (!response.equals("OK")) || !(statusResponse.equals("OK"))) ? TicketResult.NOT_OK : TicketResult.OK;
        // Logs only the personal-data reply.
        AmioClient.logDebug("uploadProfileInfos -> result " + response);

        // Reloaded whatever the result, so the cache matches what the server stored.
        client.loadOwnProfile();

        // This ticket carries the result, not a profile id as the other PROFILE_UPDATED tickets
        // do.
        DataCache.getInstance().notifyListeners(new Ticket(TicketType.PROFILE_UPDATED, ticketResult));
    }
}
