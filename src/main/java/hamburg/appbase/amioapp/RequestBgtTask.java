/*
 * Loads the text for a profile's "BGT" file id and stores the result on the profile as its file
 * name.
 */
package hamburg.appbase.amioapp;

import hamburg.appbase.amioapp.model.Profile;

class RequestBgtTask implements Runnable {
    final AmioClient client;
    final Profile profile;

    RequestBgtTask(AmioClient client, Profile profile) {
        this.client = client;
        this.profile = profile;
    }

    public void run() {
        String bgtId;
        // The own profile uses its latest id, so a fresh upload is picked up; other profiles use
        // their stored bgtId.
        if (client.isOwnProfile(profile)) {
            bgtId = profile.getLatestBgtId();
        } else {
            bgtId = profile.bgtId;
        }
        AmioClient.logDebug("Requesting BGT " + bgtId + " - own profile: " + client.isOwnProfile(profile));
        String text = client.loadFile(2, bgtId);
        // The loaded value is stored as is, including null.
        profile.setBgtFilename(text);
    }
}
