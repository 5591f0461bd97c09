/*
 * Runnable that carries one ticket to its listener's onTicket on whichever thread runs it.
 */
package hamburg.appbase.amioapp;

class TicketDispatcher implements Runnable {
    final ChangeListener owner;
    final Ticket ticket;

    TicketDispatcher(ChangeListener changeListener, Ticket ticket) {
        this.owner = changeListener;
        this.ticket = ticket;
    }

    @Override
    public void run() {
        owner.onTicket(ticket);
    }
}
