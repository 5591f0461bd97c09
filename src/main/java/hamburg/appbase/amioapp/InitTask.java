/*
 * Runs startup. It syncs with the server time, and only when that succeeds checks the default
 * images, loads ids and sets the busy flag. The INIT ticket reports the sync result.
 */
package hamburg.appbase.amioapp;

class InitTask implements Runnable {
    final AmioClient client;

    InitTask(AmioClient client) {
        this.client = client;
    }

    public void run() {
        AmioClient.logDebug("Init on device with " + AmioClient.countCpus() + " cpu cores");

        AmioClient.logDebug("synchronizing server time..");
        // All later steps depend on reaching the server here.
        boolean success = client.syncServerTime2();

        if (success) {
            client.checkDefaultImages();

            AmioClient.logDebug("loading ids..");
            client.loadIds();

            AmioClient.logDebug("loading premium models..");
            // Sets the busy flag in DataCache; nothing in this task clears it.
            DataCache.getInstance().setBusy(true);

            AmioClient.logDebug("init done.");
        }

        // Sent on both outcomes, so listeners always get an answer.
        DataCache.getInstance().notifyListeners(new Ticket(TicketType.INIT, success ? TicketResult.OK : TicketResult.NOT_OK));
    }
}
