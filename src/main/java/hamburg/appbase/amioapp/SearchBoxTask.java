/*
 * Looks up a profile by box number: the "Box" request returns a profile id, which is loaded and
 * published as the only contact, followed by SEARCH_DONE.
 */
package hamburg.appbase.amioapp;

import hamburg.appbase.amioapp.model.Profile;

import java.util.ArrayList;

class SearchBoxTask implements Runnable{
        private AmioClient owner;
        private String boxNumber;

        SearchBoxTask(AmioClient amioClient, String boxNumber) {
            this.owner = amioClient;
            this.boxNumber = boxNumber;
        }

        @Override
        public void run() {
            final ArrayList<Profile> found = new ArrayList<Profile>();
            final String profileId = owner.request("Box", new String[] {boxNumber}, null, false);
            AmioClient.logDebug("Searching for box number "+boxNumber+" - result: "+profileId);
            final Profile hit = owner.loadProfile(profileId, null);
            // Without a hit the contacts are still replaced by an empty list, so SEARCH_DONE
            // listeners see an empty result rather than the previous one.
            if (hit != null) {
                found.add(hit);
            }
            DataCache.getInstance().setContacts(found);
            DataCache.getInstance().notifyListeners(new Ticket(TicketType.SEARCH_DONE));
        }
    }
