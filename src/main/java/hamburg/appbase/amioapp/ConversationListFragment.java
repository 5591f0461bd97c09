/*
 * Shows the conversation list and runs an edit mode in which a conversation can be marked and then
 * deleted. Marks live on the MessageGroup objects in DataCache's conversation cache. The click and
 * long-click listeners wired in setupList index that cache by position and call
 * toggleConversation, selectConversation and setEditMode. When edit mode ends, setEditMode clears
 * all marks and, if asked, forwards the change to the container set through setSelectionListener.
 * The edit flag is kept in the saved instance state and read back in onCreateView before the
 * parent builds the view.
 */
package hamburg.appbase.amioapp;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import hamburg.appbase.amioapp.model.MessageGroup;

import java.util.List;

/**
 * Anzeige der Konversationenliste
 * 
 * @see {@link ConversationListAdapter}
 * 
 */
public class ConversationListFragment extends BaseConversationListFragment {

	/**
	 * Bundle key under which onSaveInstanceState stores editMode and onCreateView reads it back.
	 */
	private final String editModeKey = "edit_mode";

	/**
	 * Package-visible so the item click listeners can branch on it at click time.
	 */
	boolean editMode = false;

	/**
	 * Null until setSelectionListener runs; while it is null, setEditMode skips the container.
	 */
	ConversationContainerFragment selectionListener = null;

	/**
	 * Entfernt die zuletzt markierte Konversation aus der Liste.
	 * 
	 */
	private void removeSelectedConversation() {
		MessageGroup selected = null;
		List<MessageGroup> conversations = DataCache.getInstance().getConversationCache();
		// If several groups are marked, the last one in cache order is chosen.
		for (MessageGroup mg : conversations) {
			if (mg.isSelected()) {
				selected = mg;
			}
		}

		if (selected != null) {
			DataCache.getFetcher().deleteConversationAsync(selected);
			getConversationAdapter().notifyDataSetChanged();
		}
	}

	/**
	 * Central no-op hook for debug text; callers still build their message strings.
	 */
	static void logDebug(String debugHint) {
		// Debug-Hook, absichtlich leer
	}

	/**
	 * Verlasse EditMode
	 * 
	 */
	public void exitEditMode() {
		// Passes notifyContainer false, so the container is not told about this change.
		logDebug("unEdit");
		unselectAll();
		setEditMode(false, false);
	}

	@Override
	protected void setupList(View rootView) {
        super.setupList(rootView);

        // Setup swipe to refresh
		final SwipeRefreshLayout swipeLayout =
				(SwipeRefreshLayout) rootView.findViewById(R.id.activity_main_swipe_refresh_layout);
		swipeLayout.setOnRefreshListener(new SwipeRefreshHandler(this));

		// Setup item click and longclick listener
		final ListView cList = (ListView) rootView.findViewById(R.id.conversationListView);
		// A list that is already visible stops any running refresh indicator.
		if (cList.getVisibility() == View.VISIBLE) {
			((SwipeRefreshLayout) rootView.findViewById(R.id.activity_main_swipe_refresh_layout))
					.setRefreshing(
					false);
		}
		// Both listeners read editMode and the conversation cache from this fragment when the
		// click happens.
		cList.setOnItemClickListener(new ConversationItemClickListener(this));
		cList.setOnItemLongClickListener(new ConversationItemLongClickListener(this));
	}

	/**
	 * Lasse einen Contact ausgewaehlt werden.
	 */
	public void selectConversation(MessageGroup conversation) {
		conversation.setSelected(true);
		getConversationAdapter().notifyDataSetChanged();

	}

	/**
	 * Setzt den callback Handler
	 * 
	 * @param selectionListener
	 */
	public void setSelectionListener(ConversationContainerFragment selectionListener) {
		this.selectionListener = selectionListener;
	}

	@Override
	public void onTicket(Ticket ticket) {
		super.onTicket(ticket);
		// MessagesChangedTask posts this ticket after the messages have been requested, and it
		// ends the refresh indicator both in this layout and in the container.
		if (ticket.type == TicketType.MESSAGES_CHANGED) {
				((SwipeRefreshLayout) getView().findViewById(R.id.activity_main_swipe_refresh_layout))
						.setRefreshing(false);
				selectionListener.setRefreshing(false);
		}
	}

	/**
	 * Toggle EditModus
	 */
	public void setEditMode(boolean mode, boolean notifyContainer) {
		// The change is forwarded to the container only when notifyContainer is true. onCreateView
		// and exitEditMode pass false.
		logDebug("setEditMode:" + (mode ? "true" : "false") + (notifyContainer ? "true" : "false") + " isCb: " +
				(selectionListener != null ? "true" : "false"));
		// Leaving edit mode clears every mark, so no stale selection stays visible.
		editMode = mode;
		if (!editMode) {
			unselectAll();
		}
		if (selectionListener != null && notifyContainer) {
			selectionListener.setEditMode(EditSource.CONVERSATION_LIST, mode);
		}
	}

	/**
	 * Hebe alle Selektionen auf
	 * 
	 */
	public void unselectAll() {
		List<MessageGroup> conversations = DataCache.getInstance().getConversationCache();
		logDebug("unselectAll conversations ungleich null" + (conversations != null ? "true" : "false"));
		// A null cache leaves nothing to clear.
		if (conversations != null) {
			for (MessageGroup c : conversations) {
				c.setSelected(false);
			}
			ConversationListAdapter conversationAdapter = getConversationAdapter();
			// The adapter is null while the fragment has no view, because getConversationAdapter
			// returns null in that case.
			if (conversationAdapter != null) {
				conversationAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Markiere die Conversation als selektiert
	 */
	public void toggleConversation(MessageGroup conversation) {
		// Marking a new conversation first clears all others, and clicking the marked one unmarks
		// it. For example, with A marked, a click on B clears A and marks B, and a second click on
		// B clears B.
		if (!conversation.isSelected()) {
			unselectAll();
		}
		conversation.setSelected(!conversation.isSelected());
		getConversationAdapter().notifyDataSetChanged();
	}

	/**
	 * Auslesen des Contact Adapters
	 */
	@Override
	ConversationListAdapter getConversationAdapter() {
		final View v = getView();
		//return null if main view not set
		if (v == null)
			return null;

		return (ConversationListAdapter) ((ListView) getView().findViewById(R.id.conversationListView)).getAdapter();
	}

	/**
	 * Loesche die markierte Conversation
	 * 
	 */
	public void onRemoveAction() {
		logDebug("removeActionClicked");
		removeSelectedConversation();
		// Unlike exitEditMode, this path tells the container that edit mode has ended.
		setEditMode(false, true);
	}

	/**
	 * Verlasse den Edit Modus, unselektiere die Contacts
	 * 
	 */
	public void onDoneAction() {
		logDebug("doneActionClicked");
		setEditMode(false, true);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		logDebug("onAttach " + toString());

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		logDebug("onCreateView " + toString());
		// This runs before super.onCreateView, while getView is still null, so unselectAll clears
		// the flags without touching any adapter.
		if (savedInstanceState != null) {
			setEditMode(savedInstanceState.getBoolean(editModeKey, false), false);
		} else {
			setEditMode(false, false);
		}
		View v = super.onCreateView(inflater, container, savedInstanceState);
		((SwipeRefreshLayout) v.findViewById(R.id.activity_main_swipe_refresh_layout)).setEnabled(true);
		logDebug("onCreateView -> done " + toString());
		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logDebug("onCreate " + toString());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the read in onCreateView, so edit mode survives recreation of the fragment.
		outState.putBoolean(editModeKey, editMode);
	}

	@Override
	public void onStart() {
		super.onStart();
		logDebug("onStart " + toString());
	}
}
