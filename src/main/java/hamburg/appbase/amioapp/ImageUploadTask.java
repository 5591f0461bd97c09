/*
 * Uploads a local image file as "NeuesBild" for the logged-in member, reloads the own profile and
 * reports the result with upload and profile tickets.
 */
package hamburg.appbase.amioapp;

class ImageUploadTask implements Runnable {
    final AmioClient client;
    final String imagePath;

    ImageUploadTask(AmioClient client, String imagePath) {
        this.client = client;
        this.imagePath = imagePath;
    }

    public void run() {
        AmioClient.logDebug("Uploading image - size: " + AppUtils.fileSizeKb(imagePath) + " KByte");
        // The server receives only the last path segment as the file name.
        String filename = imagePath.split("/")[imagePath.split("/").length - 1];
        String response = client.request("NeuesBild", new String[]{client.memberId, filename}, imagePath, true);
        AmioClient.logDebug("New image response: " + response);

        // Reloaded whatever the response.
        client.loadOwnProfile();
        // A null response sends no ticket at all, so listeners get no outcome for that upload.
        if (response != null) {
            DataCache.getInstance().notifyListeners(new Ticket(TicketType.UPLOAD_FILE, imagePath, response.equals("OK") ? TicketResult.OK : TicketResult.NOT_OK));
            DataCache.getInstance().notifyListeners(new Ticket(TicketType.PROFILE_UPDATED, client.memberId));
        }
    }
}
