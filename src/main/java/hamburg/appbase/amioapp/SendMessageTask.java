/*
 * Sends a recorded voice message. It waits for the recording to finish, uploads it to the
 * recipient as "NeueNachricht", and on success reloads all messages. A toast and a
 * MESSAGES_CHANGED ticket carry the result.
 */
package hamburg.appbase.amioapp;

import hamburg.appbase.amioapp.model.Profile;

class SendMessageTask implements Runnable {
    final AmioClient client;
    final AudioHandler audioHandler;
    final Profile recipient;

    SendMessageTask(AmioClient client, AudioHandler audioHandler, Profile recipient) {
        this.client = client;
        this.audioHandler = audioHandler;
        this.recipient = recipient;
    }

    public void run() {
        // The last path segment is the name sent to the server.
        String filename = audioHandler.getRecordingPath().split("/")[audioHandler.getRecordingPath().split("/").length - 1];
        // Checks every 500 ms so the upload starts only after the recording is finished.
        while (!audioHandler.isRecorded()) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Sender id, recipient id, file name and "amr" format, with the recording path as the
        // uploaded file.
        String response = client.request("NeueNachricht", new String[]{client.memberId, recipient.profileId, filename, "amr"}, audioHandler.getRecordingPath(), true);
        AmioClient.logDebug("New message response: " + response);

        if (response.equals("OK")) {
            // The message list is reloaded before the ticket, so listeners see the sent message.
            client.requestAllMessages();
            MainActivity.getInstance().showToast("Nachricht erfolgreich gesendet");
        } else MainActivity.getInstance().showToast("Nachricht senden fehlgeschlagen");

        DataCache.getInstance().notifyListeners(new Ticket(TicketType.MESSAGES_CHANGED, response.equals("OK") ? TicketResult.OK : TicketResult.NOT_OK));

    }
}
