/*
 * Tells the server that one message has been listened to. On "OK" it updates the local message,
 * the unread count and its listeners.
 */
package hamburg.appbase.amioapp;

class MarkMessageHandledTask implements Runnable {

    final AmioClient client;
    final String messageId;

    MarkMessageHandledTask(AmioClient client, String messageId) {
        this.client = client;
        this.messageId = messageId;
    }

    public void run() {
        String response = client.request("NachrichtAbgehoert", new String[]{messageId}, null, false);
        AmioClient.logDebug("setMessageHandled -> id " + messageId + " result " + response);

        // Any other reply changes nothing locally and sends no ticket.
        if (response.equals("OK")) {
            // The local mark and count refresh come before the ticket, so listeners see both.
            DataCache.getInstance().touchMessage(messageId);
            client.loadNewMessageCount();
            DataCache.getInstance().notifyListeners(new Ticket(TicketType.MESSAGES_CHANGED));
        }
    }
}
