/*
 * Bridges ChangeListener callbacks to a TicketListener and skips null tickets.
 */
package hamburg.appbase.amioapp;

import android.app.Activity;

class TicketListenerAdapter extends ChangeListener {
	final TicketListener listener;

	TicketListenerAdapter(TicketListener ticketListener, Activity activity) {
		super(activity);
		listener = ticketListener;
	}

	@Override
	public void onTicket(Ticket ticket) {
		if(ticket != null) {
			listener.onTicket(ticket);
		}
	}
}
