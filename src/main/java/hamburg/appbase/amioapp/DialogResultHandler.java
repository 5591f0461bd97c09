/*
 * Relays tickets received through the ChangeListener base to a dialog fragment's handleEvent.
 */
package hamburg.appbase.amioapp;

import android.app.Activity;

class DialogResultHandler extends ChangeListener{
    final ListeningDialogFragment dialogFragment;

    DialogResultHandler(ListeningDialogFragment dialogFragment, Activity activity) {
        super(activity);
        this.dialogFragment = dialogFragment;
    }

    @Override
    public void onTicket(Ticket ticket) {
        // Tickets that arrive while no dialog exists are dropped because handlers read their views
        // through getDialog().
        if ((ticket == null) || (dialogFragment.getDialog() == null)) return;
        dialogFragment.handleEvent(ticket);
    }
}
