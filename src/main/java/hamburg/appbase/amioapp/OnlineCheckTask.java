/*
 * Checks that the server is reachable by syncing its time and reports the result in an
 * ONLINE_CHECK_DONE ticket.
 */
package hamburg.appbase.amioapp;

class OnlineCheckTask implements Runnable {
    final AmioClient client;

    OnlineCheckTask(AmioClient client) {
        this.client = client;
    }

    public void run() {
        // The result of the time sync is the online status.
        boolean success = client.syncServerTime2();
        DataCache.getInstance().notifyListeners(new Ticket(TicketType.ONLINE_CHECK_DONE, success ? TicketResult.OK : TicketResult.NOT_OK));
        // onlineCheckRunning is reset only after listeners were notified.
        client.onlineCheckRunning = false;
    }
}
