/*
 * Fetches partner suggestions for the client's memberId, parses the seven-field records and
 * attaches each suggestion's full profile. It then publishes the list in DataCache, reloads the
 * new-suggestion count and posts SUGGESTIONS_CHANGED.
 */
package hamburg.appbase.amioapp;

import hamburg.appbase.amioapp.model.PartnerSuggestion;
import hamburg.appbase.amioapp.model.Profile;

import java.util.ArrayList;

class PartnerSuggestionsTask implements Runnable{
        private AmioClient owner;

        PartnerSuggestionsTask(AmioClient amioClient) {
            this.owner = amioClient;
        }

        @Override
        public void run() {
            final ArrayList<PartnerSuggestion> found = new ArrayList<PartnerSuggestion>();
            final String response = owner.request("Partnervorschlaege", new String[]{owner.memberId}, null, false);
            for (String partnerSugg: response.split("##")){
                // Records with any other field count are skipped, and so are records for which
                // parse returns null.
                if (partnerSugg.split("#").length == 7){
                    final PartnerSuggestion entry = PartnerSuggestion.parse(partnerSugg);
                    if (entry != null) {
                        // we need access to the whole profile, so take it from the cache or load it
                        Profile prof = DataCache.getInstance().getProfile(entry.memberId);
                        // A cached profile avoids calling loadProfile. A suggestion whose profile
                        // still comes back null is dropped.
                        if (prof == null) {
                            prof = owner.loadProfile(entry.memberId, null);
                        }

                        // if everything is valid, add to result set
                        if (prof != null) {
                            entry.setProfile(prof);
                            found.add(entry);
                        }
                    }
                }
            }
            DataCache.getInstance().setSuggestions(found);
            // The count is reloaded before the ticket is sent.
            owner.loadNewSuggestionCount();
            DataCache.getInstance().notifyListeners(new Ticket(TicketType.SUGGESTIONS_CHANGED));
        }
    }
