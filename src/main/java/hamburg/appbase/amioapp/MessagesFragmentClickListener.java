/*
 * A tap anywhere on the messages tile switches the fragment's hosting MainActivity to navigation
 * index 1.
 */
package hamburg.appbase.amioapp;

import android.view.View;

class MessagesFragmentClickListener implements View.OnClickListener {

	final MessagesFragment messagesFragment;

	MessagesFragmentClickListener(MessagesFragment messagesFragment) {
		this.messagesFragment = messagesFragment;
	}

	@Override
	public void onClick(View v) {
		MainActivity ma = (MainActivity) messagesFragment.getActivity();
		ma.setNavigationSelection(1);
	}
}
