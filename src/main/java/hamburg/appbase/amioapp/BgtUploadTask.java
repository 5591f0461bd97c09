/*
 * Uploads a finished audio recording to the server as the member's "NeuerBGT" file, reloads the
 * own profile, sends upload and profile tickets through DataCache and shows a toast with the
 * outcome.
 */
package hamburg.appbase.amioapp;

class BgtUploadTask implements Runnable {
    final AmioClient client;
    final AudioHandler bgtFile;

    BgtUploadTask(AmioClient client, AudioHandler bgtFile) {
        this.client = client;
        this.bgtFile = bgtFile;
    }

    public void run() {
        // The upload name is the last path segment, so "/data/rec/x.amr" gives "x.amr"; the
        // recording path must already be set here.
        String filename = bgtFile.getRecordingPath().split("/")[bgtFile.getRecordingPath().split("/").length - 1];
        // Polls every 500 ms until the handler reports the recording finished, so only a complete
        // file is sent.
        while (!bgtFile.isRecorded()) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        String response = client.request("NeuerBGT", new String[]{client.memberId, filename, "amr"}, bgtFile.getRecordingPath(), true);
        AmioClient.logDebug("New bgt response: " + response);

        // The profile is reloaded before the tickets go out, so PROFILE_UPDATED listeners read
        // fresh data.
        client.loadOwnProfile();
        DataCache.getInstance().notifyListeners(new Ticket(TicketType.UPLOAD_FILE, bgtFile.getRecordingPath(), response.equals("OK") ? TicketResult.OK : TicketResult.NOT_OK));
        DataCache.getInstance().notifyListeners(new Ticket(TicketType.PROFILE_UPDATED, client.memberId));

        if (response.equals("OK")) MainActivity.getInstance().showToast("Begrüßungstext erfolgreich hochgeladen");
        else MainActivity.getInstance().showToast("Hochladen fehlgeschlagen");
    }
}
