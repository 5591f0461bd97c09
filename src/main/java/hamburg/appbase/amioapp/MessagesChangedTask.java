/*
 * Reloads all messages and the new-message count through AmioClient, then posts MESSAGES_CHANGED,
 * which ConversationListFragment uses to stop its refresh indicators.
 */
package hamburg.appbase.amioapp;

class MessagesChangedTask implements Runnable{

        AmioClient owner;

        MessagesChangedTask(AmioClient amioClient) {
            this.owner = amioClient;
        }

        @Override
        public void run() {
            // Listeners are notified only after requestAllMessages returns.
            owner.requestAllMessages();
            owner.loadNewMessageCount();
            DataCache.getInstance().notifyListeners(new Ticket(TicketType.MESSAGES_CHANGED));
        }
    }
