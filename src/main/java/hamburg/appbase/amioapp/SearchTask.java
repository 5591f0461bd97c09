package hamburg.appbase.amioapp;

import hamburg.appbase.amioapp.model.Profile;

import java.util.ArrayList;

//search
class SearchTask implements Runnable {
    final AmioClient client;
    final String nameFilter;
    final String surnameFilter;
    final String cityFilter;
    final String ageFilter;
    final String genderFilter;
    final String interestFilter;

    SearchTask(AmioClient client, String nameFilter, String surnameFilter, String cityFilter, String ageFilter, String genderFilter, String interestFilter) {
        this.client = client;
        this.nameFilter = nameFilter;
        this.surnameFilter = surnameFilter;
        this.cityFilter = cityFilter;
        this.ageFilter = ageFilter;
        this.genderFilter = genderFilter;
        this.interestFilter = interestFilter;
    }

    public void run() {

        String response = client.request("Suche", new String[]{client.memberId, nameFilter, surnameFilter, cityFilter, ageFilter, genderFilter, interestFilter}, null, false);
        ArrayList<Profile> list = new ArrayList<>();
        // Records are separated by "##" and fields by "#". response must be non-null.
        String[] responses = response.split("##");
        for (String r : responses) {

            // Only records with exactly 7 fields are parsed, for example "a#b#c#d#e#f#g"; others
            // are skipped.
            if (r.split("#").length == 7) {

                Profile p = Profile.parseShort(r, null);
                if (p != null) {
                    // A cached profile is preferred. Otherwise a full load starts from the short
                    // profile.
                    if (DataCache.getInstance().getProfile(p.profileId) != null) {
                        list.add(DataCache.getInstance().getProfile(p.profileId));
                    } else {
                        Profile p2 = client.loadProfile(p.profileId, p);
                        if (p2 != null) list.add(p2);
                    }
                }
            }

        }
        // Contacts are replaced by the result list, which is empty when nothing matched.
        DataCache.getInstance().setContacts(list);

        //notify search listeners and finish
        DataCache.getInstance().notifyListeners(new Ticket(TicketType.SEARCH_DONE));
    }
}
