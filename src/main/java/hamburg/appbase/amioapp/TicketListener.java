/*
 * Base class for objects that receive tickets. registerListener wraps the subclass in a
 * TicketListenerAdapter tied to an Activity and adds it to DataCache, after removing any earlier
 * adapter so that no second one stays registered.
 */
package hamburg.appbase.amioapp;

import android.app.Activity;

public abstract class TicketListener {
	private ChangeListener ticketAdapter;

	public abstract void onTicket(Ticket ticket);

	public void unregisterListener() {
		DataCache.getInstance().removeChangeListener(ticketAdapter);
	}

	public void registerListener(Activity activity) {
		if(ticketAdapter != null) {
			DataCache.getInstance().removeChangeListener(ticketAdapter);
		}

		ticketAdapter = new TicketListenerAdapter(this, activity);
		DataCache.getInstance().addChangeListener(ticketAdapter);
	}
}
