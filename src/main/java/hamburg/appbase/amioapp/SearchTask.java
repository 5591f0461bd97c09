/*
 * Runs a profile search and stores the matching profiles as DataCache contacts, then sends
 * SEARCH_DONE.
 */
package hamburg.appbase.amioapp;

import hamburg.appbase.amioapp.model.Profile;

import java.util.ArrayList;

//search
class SearchTask implements Runnable {
    final AmioClient client;
    final String rubrikId;
    final String ageFrom;
    final String ageTill;
    final String countryId;
    final String zipCode;
    final String radius;

    SearchTask(AmioClient client, String rubrikId, String ageFrom, String ageTill, String countryId, String zipCode, String radius) {
        this.client = client;
        this.rubrikId = rubrikId;
        this.ageFrom = ageFrom;
        this.ageTill = ageTill;
        this.countryId = countryId;
        this.zipCode = zipCode;
        this.radius = radius;
    }

    public void run() {

        // The logged-in member's id comes first, followed by the criteria in server order.
        String response = client.request("Suche", new String[]{client.memberId, rubrikId, ageFrom, ageTill, countryId, zipCode, radius}, null, false);
        ArrayList<Profile> list = new ArrayList<>();
        // Records are separated by "##" and fields by "#". Trailing empty pieces from a final "##"
        // are dropped by split.
        for (String record : response.split("##")) {

            // Only records with exactly seven fields are parsed: "1#a#b#c#d#e#f" is kept, a
            // six-field record is skipped.
            if (record.split("#").length == 7) {

                Profile shortProfile = Profile.parseShort(record, null);
                if (shortProfile != null) {
                    // A cached profile is reused, which saves a request.
                    if (DataCache.getInstance().getProfile(shortProfile.profileId) != null) {
                        list.add(DataCache.getInstance().getProfile(shortProfile.profileId));
                    } else {
                        // The short profile is passed along as the base for the full load; a
                        // failed load is left out.
                        Profile profile = client.loadProfile(shortProfile.profileId, shortProfile);
                        if (profile != null) list.add(profile);
                    }
                }
            }

        }
        // Replaces the contact list with the results in server order.
        DataCache.getInstance().setContacts(list);

        //notify search listeners and finish
        DataCache.getInstance().notifyListeners(new Ticket(TicketType.SEARCH_DONE));
    }
}
