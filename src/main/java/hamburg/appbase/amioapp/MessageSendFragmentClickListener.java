/*
 * Forwards each click to MessageSendFragment.handleClick; the listener holds its fragment only to
 * make that call.
 */
package hamburg.appbase.amioapp;

import android.view.View;

class MessageSendFragmentClickListener implements View.OnClickListener {

	final MessageSendFragment messageSendFragment;

	MessageSendFragmentClickListener(MessageSendFragment messageSendFragment) {
		this.messageSendFragment = messageSendFragment;
	}

	@Override
	public void onClick(View v) {
		messageSendFragment.handleClick();
	}

}
