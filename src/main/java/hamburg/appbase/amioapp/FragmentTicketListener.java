/*
 * Forwards change tickets to a BaseFragment, dropping null tickets and those that arrive while it
 * has no view, so the fragment's handlers can use views.
 */
package hamburg.appbase.amioapp;

import android.app.Activity;

class FragmentTicketListener extends ChangeListener {
	final BaseFragment fragment;

	FragmentTicketListener(BaseFragment fragment, Activity activity) {
		super(activity);
		this.fragment = fragment;

	}

	@Override
	public void onTicket(Ticket aTicket) {
		if(aTicket == null || fragment.getView() == null) {
			return;
		}

		fragment.onTicket(aTicket);
	}
}
