package hamburg.appbase.amioapp;

import hamburg.appbase.amioapp.model.MessageGroup;

class LoadMessageTask implements Runnable {

    final AmioClient client;
    final MessageGroup message;

    LoadMessageTask(AmioClient client, MessageGroup message) {
        this.client = client;
        this.message = message;
    }

    public void run() {
        // Messages of this group are deleted before notifying.
        client.deleteMessages(message.getMessages());
        client.loadNewMessageCount();
        DataCache.getInstance().notifyListeners(new Ticket(TicketType.MESSAGES_CHANGED));
    }
}
