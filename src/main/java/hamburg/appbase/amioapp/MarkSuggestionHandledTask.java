/*
 * Tells the server via "PVAbgehoert" that one suggestion has been handled. Only an "OK" reply
 * updates the local suggestion and the new-suggestion count, then notifies listeners.
 */
package hamburg.appbase.amioapp;

class MarkSuggestionHandledTask implements Runnable {
    final AmioClient client;
    final String suggestionId;

    MarkSuggestionHandledTask(AmioClient client, String suggestionId) {
        this.client = client;
        this.suggestionId = suggestionId;
    }

    public void run() {
        String response = client.request("PVAbgehoert", new String[]{suggestionId}, null, false);
        AmioClient.logDebug("setSuggestionHandled -> id " + suggestionId + " result " + response);

        // Other replies leave local state untouched and send no ticket.
        if (response.equals("OK")) {
            DataCache.getInstance().touchSuggestion(suggestionId);
            // Count refreshed before SUGGESTIONS_CHANGED, so listeners read the new count.
            client.loadNewSuggestionCount();
            DataCache.getInstance().notifyListeners(new Ticket(TicketType.SUGGESTIONS_CHANGED));
        }
    }
}
