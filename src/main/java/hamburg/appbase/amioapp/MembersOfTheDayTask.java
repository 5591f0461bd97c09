/*
 * Requests the members of the day and loads a profile from the first field of each record. It then
 * stores the list in DataCache and posts MEMBERS_OF_THE_DAY_CHANGED.
 */
package hamburg.appbase.amioapp;

import hamburg.appbase.amioapp.model.Profile;

import java.util.ArrayList;

class MembersOfTheDayTask implements Runnable{
        private AmioClient owner;

        MembersOfTheDayTask(AmioClient amioClient) {
            this.owner = amioClient;
        }

        @Override
        public void run() {
            final ArrayList<Profile> found = new ArrayList<Profile>();
            final String response = owner.request("MitgliedDesTages", new String[] {}, null, false);
            for (String record: response.split("##")){
                // Only records with exactly four '#'-separated fields count, and profiles that
                // come back null are skipped.
                if (record.split("#").length == 4){
                    final Profile user = owner.loadProfile(record.split("#")[0], null);
                    if (user != null){
                        found.add(user);
                    }
                }
            }
            DataCache.getInstance().setMembersOfTheDay(found);
            DataCache.getInstance().notifyListeners(new Ticket(TicketType.MEMBERS_OF_THE_DAY_CHANGED));
        }
    }
