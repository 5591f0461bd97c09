/*
 * Shows the messages of DataCache's selected conversation with the owner's profile header, a
 * record button and swipe-to-refresh. It runs either embedded in ConversationContainerFragment or
 * as a screen of its own. Small listener classes call back into its package-visible fields and
 * methods. Tickets rebuild the list or the header when messages, audio or profiles change. Edit
 * mode controls message selection; the container is told of edit and refresh changes when present,
 * and on phones this fragment builds its own menu. Edit mode, the title flag and the measured
 * header height survive recreation through the saved bundle.
 */
package hamburg.appbase.amioapp;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnykov.fab.FloatingActionButton;

import hamburg.appbase.amioapp.model.Message;
import hamburg.appbase.amioapp.model.MessageGroup;
import hamburg.appbase.amioapp.model.Profile;

import java.util.ArrayList;
import java.util.List;

public class MessageListFragment extends BaseFragment {

    /**
     * Set by the container or restored from saved state; only when it is true does onCreate
     * request an options menu.
     */
    private boolean showOwnTitle = false;
    /**
     * Package-visible so ItemClickListener can tell edit-mode taps from ordinary ones.
     */
    boolean editMode = false;
    /**
     * True when embedded in the container layout; it keeps onActivityCreated from popping the back
     * stack on tablets.
     */
    private boolean inLayout = false;
    /**
     * Set by SwipeRefreshListener when there is no parent. While it is true the phone menu shows
     * the refresh text; MESSAGES_CHANGED clears it.
     */
    boolean refreshPending = false;
    /**
     * Receives edit and refresh notifications; null when the fragment is shown standalone.
     */
    ConversationContainerFragment parent = null;
    /**
     * Header height in pixels, or -1 until HeaderLayoutListener measures it. It is used as the top
     * padding of the message container and as the slide distance while scrolling.
     */
    int profileInfoHeight = -1;
    private static final void log(String msg) {
    }

    /**
     * Fills the header with the owner's name, age in years derived from birthDate, origin and
     * picture. The picture opens the profile only when an image filename exists, and in that case
     * the progress bar is also hidden.
     */
    private void bindContact(Profile contact, View view) {
        TextView name = (TextView) view.findViewById(R.id.name);
        name.setText(contact.displayName);
        TextView age = (TextView) view.findViewById(R.id.age);
        age.setText(String.valueOf(AppUtils.yearsSince(AppUtils.parseDate(contact.birthDate))));

        TextView city = (TextView) view.findViewById(R.id.city);
        city.setText(contact.origin);

        ImageView picture = (ImageView) view.findViewById(R.id.profileImageView);
        contact.loadPicture(picture, 1);

        if (contact != null && contact.hasImageFilename()){
            picture.setOnClickListener(new ProfileClickListener(this, contact));
            view.findViewById(R.id.progressBar).setVisibility(View.GONE);
        }

        // Anonymous owners get no header or record button, so the content padding is removed;
        // other owners get padding equal to the header height.
        if (contact.anonymous) {
            view.findViewById(R.id.fab).setVisibility(View.GONE);
            view.findViewById(R.id.activity_main_swipe_refresh_layout).setVisibility(View.GONE);
            view.findViewById(R.id.messageListContainer).setPadding(0,0,0,0);
        }
        else {
            view.findViewById(R.id.fab).setVisibility(View.VISIBLE);
            view.findViewById(R.id.activity_main_swipe_refresh_layout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.messageListContainer).setPadding(0,profileInfoHeight,0,0);
        }
    }

    /**
     * Finds the message with the given id in the selected conversation. If its audio is present,
     * the method attaches the completion listener, marks the message as handled through the
     * fetcher when it was received rather than sent, and redraws. The loop does not stop at a
     * match, so each message with that id is processed.
     */
    private void onMessageAudioUpdated(String id) {
        MessageGroup current = DataCache.getInstance().getSelectedConversation();
        if (current != null) {
            for (Message msg : current.getMessages()) {
                if (msg.id.contentEquals(id) && msg.getAudio() != null) {
                    msg.getAudio().setCompletionListener(new MediaCompletionListener(this));
                    if (!msg.own) {
                        DataCache.getFetcher().setMessageHandled(msg.id);
                    }

                    if (getMessageAdapter() != null) {
                        getMessageAdapter().notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Rebinds the header only when the updated profile belongs to the current conversation's
     * owner; other profile updates are ignored.
     */
    private void refreshProfile(String id) {
        MessageGroup current = DataCache.getInstance().getSelectedConversation();
        if (current != null && current.getOwner().profileId.contentEquals(id)) {
            bindContact(current.getOwner(), getView());
        }
    }

    /**
     * Collects the selected messages, marks them expanded and redraws before handing them to the
     * fetcher's async delete. With no selection, an empty list is passed.
     */
    private void deleteSelectedMessages() {
        MessageGroup current = DataCache.getInstance().getSelectedConversation();
        List<Message> selection = new ArrayList<>();
        if (current != null) {
            for (Message msg : current.getMessages()) {
                if (msg.isSelected()) {
                    msg.setExpanded(true);
                    selection.add(msg);
                }
            }

            if (getMessageAdapter() != null) {
                getMessageAdapter().notifyDataSetChanged();
            }

            DataCache.getFetcher().deleteMessagesAsync(selection);
        }
    }

    /**
     * Does nothing until the view exists; the container calls it when the selected conversation
     * changes.
     */
    public void refresh() {
        if (getView() != null) {
            setupList(getView());
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * With no selected conversation the list and header are hidden. Otherwise a new
     * MessageDetailAdapter is installed, so getMessageAdapter always returns the adapter of the
     * current conversation. The header is then bound, any refresh spinner is stopped and the swipe
     * listener is installed.
     */
    public void setupList(View view) {
        log("displayActiveConversation -> refreshing messages");

        MessageGroup current = DataCache.getInstance().getSelectedConversation();
        ListView lv = (ListView) view.findViewById(R.id.messageDetailListView);
        lv.setVisibility(current != null ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.activity_main_swipe_refresh_layout).setVisibility(current != null ? View.VISIBLE : View.GONE);
        view.findViewById((current != null) ? View.VISIBLE : View.GONE);

        if (current != null) {
            lv.setAdapter(new MessageDetailAdapter(getActivity(), current));

            bindContact(current.getOwner(), view);

            ((SwipeRefreshLayout) view.findViewById(R.id.activity_main_swipe_refresh_layout)).setRefreshing(false);
            ((SwipeRefreshLayout) view.findViewById(R.id.activity_main_swipe_refresh_layout)).setOnRefreshListener(new SwipeRefreshListener(this));
        }
    }

    /**
     * Only sets the selection, never clears it, unlike toggleMessageAt; pos is the row position
     * from the long-click listener.
     */
    public void selectMessageAt(MessageGroup current, int pos) {
        current.getMessages().get(pos).setSelected(true);
        if (getMessageAdapter() != null) {
            getMessageAdapter().notifyDataSetChanged();
        }
    }

    public void setParent(ConversationContainerFragment parent) {
        this.parent = parent;
    }

    /**
     * MESSAGES_CHANGED answers a reload: the list is rebuilt, the spinner stopped, and the refresh
     * state cleared in the parent on tablets or locally on phones. Audio and profile tickets carry
     * an id string as payload.
     */
    @Override
    public void onTicket(Ticket data) {
        switch (data.type) {
            case MESSAGES_CHANGED:
                setupList(getView());
                ((SwipeRefreshLayout) getView().findViewById(R.id.activity_main_swipe_refresh_layout)).setRefreshing(false);
                if (MainActivity.getInstance().isTablet()) {
                    parent.setRefreshing(false);
                }
                else {
                    refreshPending = false;
                    getActivity().invalidateOptionsMenu();
                }
                break;
            case MESSAGE_AUDIO_UPDATED:
                onMessageAudioUpdated((String) data.payload);
                break;
            case PROFILE_IMAGE_UPDATED:
                refreshProfile((String) data.payload);
                break;
            case PROFILE_UPDATED:
                refreshProfile((String) data.payload);
                break;
            default:
                break;
        }

    }

    void setShowOwnTitle(boolean show) {
        showOwnTitle = show;
    }

    /**
     * Leaving edit mode clears every selection. With toggle true, tablets report the change to the
     * container, which owns the menu and closes conversation editing. In every other case only the
     * menu is rebuilt. The container's exitEditMode path passes false so it is not called back.
     */
    public void setEditMode(boolean edit, boolean toggle) {
        log("setEditMode:" + (edit ? "true" : "false") + ((toggle) ? "true" : "false"));
        editMode = edit;
        if (!editMode) {
            unselectAll();
        }

        if (parent != null && toggle && MainActivity.getInstance().isTablet()) {
            parent.setEditMode(EditSource.MESSAGE_LIST, edit);
        }
        else {
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Clears the selection flag on every message of the current conversation and redraws.
     */
    public void unselectAll() {
        MessageGroup current = DataCache.getInstance().getSelectedConversation();
        log("unselectAll conversation ungleich null" + (current != null ? "true" : "false"));
        if (current != null) {
            current.setAllSelected(false);
            MessageDetailAdapter adapter = getMessageAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Flips one message's selection, so a selected message becomes unselected and the reverse.
     */
    public void toggleMessageAt(MessageGroup current, int pos) {
        Message msg = current.getMessages().get(pos);
        msg.setSelected(!msg.isSelected());

        if (getMessageAdapter() != null) {
            getMessageAdapter().notifyDataSetChanged();
        }
    }

    public void setInLayout(boolean layout) {
        inLayout = layout;
    }

    /**
     * Reads the adapter from the ListView on each call, so it is null before onCreateView and
     * after the view is destroyed; callers check for null.
     */
    public MessageDetailAdapter getMessageAdapter() {
        View view = getView();
        if (view != null) {
            return (MessageDetailAdapter) ((ListView) view.findViewById(R.id.messageDetailListView)).getAdapter();
        }
        else {
            return null;
        }
    }

    /**
     * Called from the container's delete action: deletes first, then leaves edit mode and reports
     * back.
     */
    public void onDeleteConfirmed() {
        deleteSelectedMessages();
        setEditMode(false, true);
    }

    public void onDeleteReady() {
        setEditMode(false, true);
    }

    /**
     * Passes toggle false because the container requested the exit and must not be notified again.
     */
    public void exitEditMode() {
        unselectAll();
        setEditMode(false, false);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // On tablets, a fragment that is not embedded in the container layout is popped from the back stack.
        if (MainActivity.getInstance().isTablet() && !inLayout) {
            log("not in layout " + MainActivity.getInstance().getFragmentManager().getBackStackEntryCount());
            // With an empty back stack nothing is popped. If the top entry is named
            // "messagelistfragment" one entry is popped; otherwise two are.
            if (MainActivity.getInstance().getFragmentManager().getBackStackEntryCount() - 1 >= 0) {
                if (MainActivity.getInstance().getFragmentManager().getBackStackEntryAt(MainActivity.getInstance().getFragmentManager().getBackStackEntryCount() - 1)
                        .getName()
                        .contentEquals("messagelistfragment")) {

                    log("pop 1 time");
                    MainActivity.getInstance().getFragmentManager().popBackStack();
                } else {
                    log("pop 2 time");
                    MainActivity.getInstance().getFragmentManager().popBackStack();
                    MainActivity.getInstance().getFragmentManager().popBackStack();
                }
            }
        }

    }

    /**
     * A recreated instance has lost the value set through setShowOwnTitle, so the saved bundle is
     * its only source.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        log("onCreate");

        if (savedInstanceState != null) {
            showOwnTitle = savedInstanceState.getBoolean("show_own_title", false);
        }

        log("shwoOwnTitle: " + (showOwnTitle ? "true" : "false"));

        if (showOwnTitle) {
            setHasOptionsMenu(true);
        }
    }

    /**
     * Builds the menu only on phones; on tablets the container owns it. Item 0's TextView shows
     * the refresh text while a refresh is pending, and the list title otherwise.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (!MainActivity.getInstance().isTablet()) {
            if (editMode) {
                inflater.inflate(R.menu.message_menu, menu);
            }

            if (refreshPending) {
                ((TextView) menu.getItem(0).getActionView()).setText(getString(R.string.actionbar_text_refresh_message));
            }
            else {
                ((TextView) menu.getItem(0).getActionView()).setText(getString(R.string.actionbar_message_list_title));
            }
        }
    }

    /**
     * Restores edit mode, the title flag and the header height before building the view. It then
     * wires the record button, header measurement and the click, long-click and scroll listeners,
     * and finally shows the current conversation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // toggle false keeps recreation from notifying the container.
            setEditMode(savedInstanceState.getBoolean("edit_mode", false), false);
            showOwnTitle = savedInstanceState.getBoolean("show_own_title", false);
            profileInfoHeight = savedInstanceState.getInt("profile_info_height", -1);
        }
        else {
            setEditMode(false, false);
        }

        View view = inflater.inflate(R.layout.message_list_layout, container, false);
        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);
        fab.setOnClickListener(new RecordAudioClickListener(this));
        final View swipeRefresh = view.findViewById(R.id.activity_main_swipe_refresh_layout);
        final View contentContainer = view.findViewById(R.id.messageListContainer);
        swipeRefresh.addOnLayoutChangeListener(new HeaderLayoutListener(this, swipeRefresh, contentContainer));
        
        ListView lv = (ListView) view.findViewById(R.id.messageDetailListView);
        lv.setOnItemLongClickListener(new ItemLongClickListener(this));
        lv.setOnItemClickListener(new ItemClickListener(this));
        lv.setOnScrollListener(new ListScrollListener(this,fab, swipeRefresh, contentContainer));

        setupList(view);

        log("onCreateView -> done");

        return view;
    }

    /**
     * Delete removes the selected messages and leaves edit mode; the ready action only leaves it.
     * Both report to the container through toggle true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.message_edit_action_delete:
                getActivity().invalidateOptionsMenu();
                deleteSelectedMessages();
                setEditMode(false, true);
                break;
            case R.id.message_edit_action_delete_ready:
                getActivity().invalidateOptionsMenu();
                setEditMode(false, true);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * The keys must match those read in onCreate and onCreateView.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("edit_mode", editMode);
        outState.putInt("profile_info_height", profileInfoHeight);
        outState.putBoolean("show_own_title", showOwnTitle);
    }
}
