/*
 * Waits for the purchase result started by SendMessageClickListener. On success it sends the
 * recorded message to the dialog's profile; on failure it shows a toast. Both outcomes unregister
 * the listener so it acts only once. Any other ticket type is ignored and the listener stays
 * registered.
 */
package hamburg.appbase.amioapp;

import android.app.Activity;

class SendMessageIabListener extends ChangeListener {

    final SendMessageClickListener owner;

    SendMessageIabListener(SendMessageClickListener sendMessageClickListener, Activity activity) {
        super(activity);
        this.owner = sendMessageClickListener;
    }

    @Override
    public void onTicket(Ticket ticket) {
        switch (ticket.type) {
            case IAB_SUCCESS: {
                DataCache.getInstance().removeChangeListener(this);
                DataCache.getFetcher().sendMessageTo(owner.outer.profile, owner.outer.audioHandler);
                break;
            }
            case IAB_FAILED: {
                // purchase failed, sending is aborted
                DataCache.getInstance().removeChangeListener(this);
                MainActivity.getInstance().showToast("Nachricht senden abgebrochen");
                break;
            }
        }
    }}
