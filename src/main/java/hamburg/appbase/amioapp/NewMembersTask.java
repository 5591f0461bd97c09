/*
 * Requests the new members of the day and loads the profile named by each record's first field. It
 * then stores the list in DataCache and posts NEW_MEMBERS_CHANGED.
 */
package hamburg.appbase.amioapp;

import hamburg.appbase.amioapp.model.Profile;

import java.util.ArrayList;

class NewMembersTask implements Runnable{
        private AmioClient owner;

        NewMembersTask(AmioClient amioClient) {
            this.owner = amioClient;
        }

        @Override
        public void run() {
            final ArrayList<Profile> found = new ArrayList<Profile>();
            final String response = owner.request("NeuesMitgliedDesTages", new String[] {}, null, false);
            for (String record: response.split("##")){
                // Records with any field count other than four are skipped, as are profiles that
                // fail to load.
                if (record.split("#").length == 4){
                    final Profile user = owner.loadProfile(record.split("#")[0], null);
                    if (user != null){
                        found.add(user);
                    }
                }
            }
            DataCache.getInstance().setNewMembers(found);
            DataCache.getInstance().notifyListeners(new Ticket(TicketType.NEW_MEMBERS_CHANGED));
        }
    }
