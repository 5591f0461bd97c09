/*
 * Lists the conversations held in DataCache's conversation cache. onCreateView inflates the layout
 * and calls setupList, which switches between the progress bar and the list and installs a fresh
 * adapter. A later MESSAGES_CHANGED ticket repeats that, while PROFILE_IMAGE_UPDATED only redraws
 * the existing rows. The highlight and selection flags live in the fragment and are copied to each
 * new adapter. Clicks go through BaseConversationItemClickListener to the listener set with
 * setListener.
 */
package hamburg.appbase.amioapp;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import hamburg.appbase.amioapp.model.MessageGroup;

import java.util.List;

/**
 * Shows the cached conversations and reacts to DataCache tickets. The whole list is rebuilt when
 * messages change, and a single row is refreshed when a profile image changes.
 */
public class BaseConversationListFragment extends BaseFragment {

    /**
     * Set through setListener and read directly by BaseConversationItemClickListener, so it is not
     * private.
     */
    protected OnConversationSelectedListener listener;
    /**
     * Both flags default to true, so a new adapter gets highlight and selection switched on unless
     * a setter was called first.
     */
    private boolean highlightEnabled = true;
    private boolean selectionMode = true;

    public void setListener(OnConversationSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * A null cache means nothing is loaded yet, so the progress bar shows instead of the list and
     * no adapter is set. The click listener is attached in both cases.
     */
    protected void setupList(View v) {
        List<MessageGroup> conversations = DataCache.getInstance().getConversationCache();

        ListView listview = (ListView) v.findViewById(R.id.conversationListView);
        listview.setVisibility((conversations != null) ? View.VISIBLE : View.GONE);
        View progressBar = v.findViewById(R.id.progressBar);
        progressBar.setVisibility((conversations != null) ? View.GONE : View.VISIBLE);

        if (conversations != null) {
            ConversationListAdapter adapter = new ConversationListAdapter(getActivity(), conversations);
            // The flags are reapplied to every new adapter, so values set earlier through the
            // setters survive a rebuild.
            adapter.setHighlightEnabled(highlightEnabled);
            adapter.setSelectionMode(selectionMode);
            listview.setAdapter(adapter);
        }
        // A new listener is attached on every rebuild, and it replaces the previous one rather
        // than adding to it.
        listview.setOnItemClickListener(new BaseConversationItemClickListener(this));
    }

    /**
     * The body is empty, so the click messages go nowhere.
     */
    static void logEvent(String message) {
    }

    @Override
    public void onTicket(Ticket ticket) {
        // Ticket types not listed here are ignored.
        switch (ticket.type){
            case MESSAGES_CHANGED:
                // Needs a live view, because setupList looks up child views on it.
                setupList(getView());
                break;
            case PROFILE_IMAGE_UPDATED:
                // The payload must be the profile id as a String, or the cast fails.
                refreshRow((String) ticket.payload);
                break;
        }

    }

    /**
     * Notifies the adapter only if a listed conversation belongs to the given profile id, so the
     * rows re-read their data.
     */
    private void refreshRow(String id) {
        List<MessageGroup> conversations = DataCache.getInstance().getConversationCache();
        if (conversations != null) {
            for (MessageGroup group : conversations) {
                // Compares the owner's profileId with the id. Each matching conversation triggers
                // its own notify, so a profile with several conversations redraws the list several
                // times.
                if (group.getOwner().profileId.contentEquals(id)) {
                    ConversationListAdapter adapter = getConversationAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * The value is kept for the next setupList and also pushed to the current adapter when the
     * view exists.
     */
    public void setHighlightEnabled(boolean enabled){
        highlightEnabled = enabled;
        // Before onCreateView, or after the view is gone, only the field changes.
        if (getConversationAdapter() != null)
            getConversationAdapter().setHighlightEnabled(enabled);
    }

    /**
     * Works the same way as setHighlightEnabled.
     */
    public void setSelectionMode(boolean selectionMode){
        this.selectionMode = selectionMode;
        if (getConversationAdapter() != null)
            getConversationAdapter().setSelectionMode(selectionMode);
    }

    /**
     * Returns null while the fragment has no view or no adapter has been set.
     */
    ConversationListAdapter getConversationAdapter(){
        ConversationListAdapter adapter = null;
        if (getView() != null){
            ListView listview = (ListView) getView().findViewById(R.id.conversationListView);
            // The cast holds because setupList always sets a ConversationListAdapter. Before that,
            // getAdapter returns null.
            adapter = (ConversationListAdapter) listview.getAdapter();
        }

        return adapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(getClass().getSimpleName(), "onCreateView");

        View view = inflater.inflate(R.layout.conversation_list_layout, container, false);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) view.findViewById(R.id.activity_main_swipe_refresh_layout);
        // Pull-to-refresh is switched off for this list.
        swipe.setEnabled(false);
        // The freshly inflated view is passed in, because getView is still null during
        // onCreateView.
        setupList(view);

        Log.d(getClass().getSimpleName(), "onCreateView -> done");
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
