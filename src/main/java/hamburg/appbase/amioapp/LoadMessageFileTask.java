/*
 * Downloads the audio file of one message, attaches it to that message as an AudioHandler and
 * sends a MESSAGE_AUDIO_UPDATED ticket with the message id.
 */
package hamburg.appbase.amioapp;

import hamburg.appbase.amioapp.model.Message;

class LoadMessageFileTask implements Runnable {
    final AmioClient client;
    final Message message;

    LoadMessageFileTask(AmioClient client, Message message) {
        this.client = client;
        this.message = message;
    }

    public void run() {
        AmioClient.logDebug("Loading message file " + message.id);
        // Returns the local path that the AudioHandler then plays from.
        String path = client.loadFile(1, message.id);
        message.attachAudio(new AudioHandler(path));
        DataCache.getInstance().notifyListeners(new Ticket(TicketType.MESSAGE_AUDIO_UPDATED, message.id));
    }
}
