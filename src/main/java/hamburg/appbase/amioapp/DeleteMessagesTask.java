/*
 * Runnable that does the same three steps as the conversation delete task, but for a raw list of
 * messages given at construction instead of one group.
 */
package hamburg.appbase.amioapp;

import java.util.List;

class DeleteMessagesTask implements Runnable {

    final AmioClient client;
    final List messages;

    DeleteMessagesTask(AmioClient client, List messages) {
        this.client = client;
        this.messages = messages;
    }

    public void run() {
        // Messages are deleted before notifying, so listeners see the new list.
        client.deleteMessages(messages);
        client.loadNewMessageCount();
        DataCache.getInstance().notifyListeners(new Ticket(TicketType.MESSAGES_CHANGED));
    }
}
