/*
 * Runnable that deletes all messages of one conversation through the client, reloads the
 * new-message count and then sends MESSAGES_CHANGED. All three calls run in order on whichever
 * thread runs it.
 */
package hamburg.appbase.amioapp;

import hamburg.appbase.amioapp.model.MessageGroup;

class DeleteConversationTask implements Runnable {

    final AmioClient client;
    final MessageGroup group;

    DeleteConversationTask(AmioClient client, MessageGroup group) {
        this.client = client;
        this.group = group;
    }

    public void run() {
        // Messages of this group are deleted before notifying.
        client.deleteMessages(group.getMessages());
        client.loadNewMessageCount();
        DataCache.getInstance().notifyListeners(new Ticket(TicketType.MESSAGES_CHANGED));
    }
}
