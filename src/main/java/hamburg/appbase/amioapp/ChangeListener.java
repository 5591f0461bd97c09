/*
 * Receives DataCache tickets. postTicket wraps a ticket in a TicketDispatcher and runs it on the
 * activity's UI thread, which then calls onTicket. Each instance gets its own random id, and
 * equality compares these ids.
 */
package hamburg.appbase.amioapp;

import android.app.Activity;

import java.util.UUID;

public abstract class ChangeListener {
    private final Activity activity;
    public final UUID id = UUID.randomUUID();

    public ChangeListener(Activity activity) {
        this.activity = activity;
    }

    public abstract void onTicket(Ticket ticket);

    public void postTicket(Ticket ticket) {
        activity.runOnUiThread(new TicketDispatcher(this, ticket));
    }

    @Override
    public boolean equals(Object compare) {
        if (compare instanceof ChangeListener) {
            ChangeListener c = (ChangeListener) compare;
            return id.equals(c.id);
        }
        return false;
    }
}
