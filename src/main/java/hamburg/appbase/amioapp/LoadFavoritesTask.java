/*
 * Loads the profile for each favorite id one after another into the DataCache profile cache, then
 * sends one FAVORITES_LOADED ticket.
 */
package hamburg.appbase.amioapp;

import hamburg.appbase.amioapp.model.Profile;

import java.util.List;

class LoadFavoritesTask implements Runnable {

    final AmioClient client;
    final List favoriteIds;

    LoadFavoritesTask(AmioClient client, List favoriteIds) {
        this.client = client;
        this.favoriteIds = favoriteIds;
    }

    public void run() {

        // One request per id, in list order; the ticket waits for all of them.
        for (Object idO : favoriteIds) {
            // Elements must be Strings; any other type fails the cast.
            String id = (String) idO;
            // Profiles that fail to load are skipped.
            Profile p = client.loadProfile(id, null);
            if (p != null) DataCache.getInstance().cacheProfile(p);
        }

        //notify favorites list listeners and finish
        DataCache.getInstance().notifyListeners(new Ticket(TicketType.FAVORITES_LOADED));

    }
}
