/*
 * Forwards each non-null Ticket that the ChangeListener base delivers to the owning BaseActivity,
 * but only while the activity's window still has a root view.
 */
package hamburg.appbase.amioapp;

import android.app.Activity;

class ActivityEventHandler extends ChangeListener {

    final BaseActivity activity;

    ActivityEventHandler(BaseActivity baseActivity, Activity activity) {
        super(activity);
        this.activity = baseActivity;
    }

    @Override
    public void onTicket(Ticket ticket) {
        if (ticket == null) return;
        if (activity.getWindow().getDecorView().getRootView() == null) return;
        activity.handleEvent(ticket);
    }
}
