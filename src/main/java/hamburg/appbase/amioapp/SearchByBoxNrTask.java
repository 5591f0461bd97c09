/*
 * Finds a profile by box number. The box is resolved to a profile id, the profile is loaded and
 * cached under the box number, and two tickets announce the result.
 */
package hamburg.appbase.amioapp;

import hamburg.appbase.amioapp.model.Profile;

class SearchByBoxNrTask implements Runnable {
    final AmioClient client;
    final String boxNr;

    SearchByBoxNrTask(AmioClient client, String boxNr) {
        this.client = client;
        this.boxNr = boxNr;
    }

    public void run() {
        // The server answers with the profile id for that box.
        String profileId = client.request("Box", new String[]{boxNr}, null, false);
        AmioClient.logDebug("Searching for box number " + boxNr + " - result: " + profileId);
        Profile p = client.loadProfile(profileId, null);
        // Cached under the typed box number, so lookups by box find it.
        if (p != null) DataCache.getInstance().cacheProfileByKey(boxNr, p);
        // Both tickets go out even when nothing was found, so waiting screens always finish.
        DataCache.getInstance().notifyListeners(new Ticket(TicketType.PROFILE_UPDATED, profileId));
        DataCache.getInstance().notifyListeners(new Ticket(TicketType.SEARCH_BY_BOX_NR_FINSIHED, boxNr));
    }
}
