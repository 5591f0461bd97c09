/*
 * Home-screen messages tile. It inflates home_message_layout and embeds a conversation list when
 * the layout has a frame for one. Non-tablet layouts also show an unread-message badge, kept
 * current by MESSAGES_CHANGED events. Choosing a conversation and tapping the tile both send
 * MainActivity to navigation index 1, and a chosen conversation is stored in DataCache as the
 * selection.
 */
package hamburg.appbase.amioapp;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hamburg.appbase.amioapp.model.MessageGroup;

public class MessagesFragment extends BaseFragment implements OnConversationSelectedListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.home_message_layout, container, false);
		addConversationFragment(view);
		// The tablet layout is recognised by the presence of home_message_tablet_version; only
		// other layouts get the initial badge update.
		boolean tablet = view.findViewById(R.id.home_message_tablet_version) != null;
		if (!tablet)
			updateUnreadCount(view);
		view.setOnClickListener(new MessagesFragmentClickListener(this));
		return view;
	}

	private static void log(String out) {
	}

	private void addConversationFragment(View rootView) {
		View frame = rootView.findViewById(R.id.conversationFragment);
		boolean exists = frame != null;
		if (exists) {
			log("found conversation");
			// The embedded list reports selections back to this fragment, with highlighting and
			// selection mode both switched off.
			BaseConversationListFragment fragment = new BaseConversationListFragment();
			fragment.setListener(this);
			fragment.setHighlightEnabled(false);
			fragment.setSelectionMode(false);
			FragmentManager manager = getChildFragmentManager();
			manager.beginTransaction().replace(R.id.conversationFragment, fragment).commit();
		}

	}

	private void updateUnreadCount(View root) {
		TextView count = (TextView) root.findViewById(R.id.newMessages);
		if (count == null)
			return;
		// The badge shows only when logged in with a positive count, e.g. 4 unread gives the text
		// 4. Zero or logged out makes it INVISIBLE, which keeps its layout space.
		if (DataCache.getInstance().isLoggedIn()) {
			int unreadCount = DataCache.getInstance().getUnreadCount();
			if (unreadCount > 0) {
				count.setText(String.valueOf(unreadCount));
				count.setVisibility(View.VISIBLE);
			} else
				count.setVisibility(View.INVISIBLE);
		} else
			count.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onTicket(Ticket ticket) {
		switch (ticket.type) {
			case MESSAGES_CHANGED : {
				updateUnreadCount(getView());
				break;
			}
		}
	}

	@Override
	public void onConversationSelected(MessageGroup group, int position) {
		DataCache.getInstance().setSelectedConversation(group);
		MainActivity ma = (MainActivity) getActivity();
		ma.setNavigationSelection(1);
	}
}
