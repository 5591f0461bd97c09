package hamburg.appbase.amioapp;

import java.util.List;

class LoadMessagesTask implements Runnable {

    final AmioClient client;
    final List messages;

    LoadMessagesTask(AmioClient client, List messages) {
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
