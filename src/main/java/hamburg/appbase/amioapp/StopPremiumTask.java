/*
 * Ends the member's current premium model: first asks which model is active, then asks the server
 * to end it, and on "OK" reloads the own profile.
 */
package hamburg.appbase.amioapp;

class StopPremiumTask implements Runnable {
    final AmioClient client;

    StopPremiumTask(AmioClient client) {
        this.client = client;
    }

    public void run() {

        String response = client.request("MitgliedsPremiumModell", new String[]{client.memberId}, null, false);
        // A reply "12#3##" becomes "12#3", which gives id "12" and model "3".
        response = response.replace("##", "");
        // Needs at least two fields; a reply with fewer fails on the array access.
        String[] idAndModel = response.split("#");
        String responseId = idAndModel[0]; //id of the premium model to stop
        String model = idAndModel[1]; //the model to stop
        // Ends that exact entry, with the member code from the last login.
        response = client.request("MitgliedsPremiumModellBeenden", new String[]{responseId, client.memberId, model, client.memberCode}, null, false);
        AmioClient.logDebug("stopCurrentPremium -> result " + response);

        if (response.equals("OK")) {
            client.loadOwnProfile();
            DataCache.getInstance().notifyListeners(new Ticket(TicketType.PROFILE_UPDATED, DataCache.getInstance().getOwnProfile().profileId));
        }

        // Sent for both results, after any PROFILE_UPDATED ticket.
        DataCache.getInstance().notifyListeners(new Ticket(TicketType.PREMIUM_CHANGED, response.equals("OK") ? TicketResult.OK : TicketResult.NOT_OK));

    }
}
