/*
 * Hosts the conversation list and, where the inflated layout has a container for it, an embedded
 * message list as child fragments. It is the selection listener for the conversation list. Through
 * editSource it tracks which of the two lists is in edit mode, and through refreshing whether a
 * reload is running, and builds the action bar menu from those two fields. Each child calls back
 * through setEditMode and setRefreshing, and each path ends in a menu invalidation so
 * onCreateOptionsMenu runs again. On tablets a selection refreshes the embedded message list;
 * otherwise a new MessageListFragment is shown through MainActivity.
 */
package hamburg.appbase.amioapp;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hamburg.appbase.amioapp.model.MessageGroup;

public class ConversationContainerFragment extends Fragment implements OnConversationSelectedListener {

    /**
     * Tells which child list owns edit mode; with NONE no edit menu is inflated. Saved and
     * restored under "source" so it survives recreation.
     */
    private EditSource editSource = EditSource.NONE;
    /**
     * True between a swipe refresh starting and MESSAGES_CHANGED arriving; while true the menu
     * shows only the refresh text.
     */
    private boolean refreshing = false;

    private static final void log(String msg) {
    }

    /**
     * After recreation the child FragmentManager may already hold restored children, which are
     * found by id. Listener and parent references are plain fields and are not restored, so they
     * are set again on found instances. A new child is created only when none exists and the
     * layout contains its container; a layout without the container gets no fragment of that kind.
     */
    private void setupChildFragments(View view) {

        FragmentManager mgr = getChildFragmentManager();
        ConversationListFragment conversationFragment = (ConversationListFragment) mgr.findFragmentById(R.id.conversationFragment);

        log("found conversationFragment: " + ((conversationFragment != null) ? "true" : "false"));

        if (conversationFragment == null && view.findViewById(R.id.conversationFragment) != null) {
            conversationFragment = new ConversationListFragment();
            conversationFragment.setSelectionListener(this);
            conversationFragment.setListener(this);

            // commit() only schedules the transaction, so the new child cannot be found by id
            // until the manager executes it.
            mgr.beginTransaction().replace(R.id.conversationFragment, conversationFragment).commit();
        } else if (view.findViewById(R.id.conversationFragment) != null) {
            conversationFragment.setSelectionListener(this);
            conversationFragment.setListener(this);
        }

        MessageListFragment messageFragment = (MessageListFragment) mgr.findFragmentById(R.id.messageFragment);

        log("found messageFragment: " + ((messageFragment != null) ? "true" : "false"));

        if (messageFragment == null && view.findViewById(R.id.messageFragment) != null) {
            messageFragment = new MessageListFragment();
            messageFragment.setParent(this);
            // Marks the list as embedded, which stops its onActivityCreated from popping the back
            // stack on tablets.
            messageFragment.setInLayout(true);
            // Makes the message list request its own options menu in onCreate; it is set before
            // the transaction runs, so onCreate sees it.
            messageFragment.setShowOwnTitle(true);
            mgr.beginTransaction().replace(R.id.messageFragment, messageFragment).commit();
        } else if (view.findViewById(R.id.messageFragment) != null) {
            messageFragment.setParent(this);
            messageFragment.setInLayout(true);
            messageFragment.setShowOwnTitle(true);
        }
    }

    /** Called when user has selected a conversation from the list
     */
    @Override
    public void onConversationSelected(MessageGroup messageGroup, int position) {
        log("onCLick");

        // Cleanup is needed only when moving to a conversation with a different owner profileId;
        // with no previous selection (current null) or the same owner, selection and edit state
        // are kept. Example: previous owner "a", new owner "b", so the old selection is cleared.
        boolean needCleanUp = false;
        MessageGroup current = DataCache.getInstance().getSelectedConversation();
        if (current != null && !current.getOwner().profileId.contentEquals(messageGroup.getOwner().profileId)) {
            needCleanUp = true;
        }

        if (needCleanUp) {
            log(current.getOwner().displayName + " cleanUp ");
            current.setAllSelected(false);

            // Leaving message-list edit mode needs a menu rebuild so the message edit menu
            // disappears.
            if (editSource == EditSource.MESSAGE_LIST) {
                editSource = EditSource.NONE;
                getActivity().invalidateOptionsMenu();
            }
        }

        // Stored before any refresh because the message list reads the selected conversation from
        // DataCache.
        DataCache.getInstance().setSelectedConversation(messageGroup);
        // On tablets both lists are on screen, so the embedded message list is rebuilt in place
        // and the conversation rows are redrawn for the new selection. Otherwise a fresh message
        // list is pushed as its own screen.
        if (MainActivity.getInstance().isTablet()) {
            MessageListFragment messageFragment = (MessageListFragment) getChildFragmentManager().findFragmentById(R.id.messageFragment);
            if (messageFragment != null) {
                messageFragment.refresh();
            }

            ConversationListFragment convFragment = (ConversationListFragment) getChildFragmentManager().findFragmentById(R.id.conversationFragment);
            if (convFragment != null) {
                if (needCleanUp) {
                    convFragment.setEditMode(false, false);
                }
                 ConversationListAdapter adapter = convFragment.getConversationAdapter();
                 if (adapter != null) {
                     adapter.notifyDataSetChanged();
                 }
            }
        } else {
            MessageListFragment messageFragment = new MessageListFragment();
            messageFragment.setShowOwnTitle(true);
            ((MainActivity) getActivity()).showFragment(messageFragment);
        }
    }

    /**
     * Only one list may edit at a time, so enabling one makes the other leave through exitEditMode
     * before the source is recorded. Disabling resets to NONE whatever the source.
     * MessageListFragment.exitEditMode passes toggle false, so it does not call back into this
     * method.
     */
    public void setEditMode(EditSource source, boolean enable) {
        log("onEditModeChange " + (enable ? "true" : "false") + " " + editSource.toString());

        if (enable) {
            if (source == EditSource.MESSAGE_LIST) {
                ConversationListFragment conversationFragment = (ConversationListFragment) getChildFragmentManager()
                        .findFragmentById(R.id.conversationFragment);
                // The message list entered edit mode, so the conversation list leaves its own.
                conversationFragment.exitEditMode();
            }
            else {
                // Any other source is the conversation list; a message list child to close exists
                // only on tablets.
                if (MainActivity.getInstance().isTablet()){
                    MessageListFragment messageFragment = (MessageListFragment) getChildFragmentManager().findFragmentById(R.id.messageFragment);
                    messageFragment.exitEditMode();
                }
            }

            editSource = source;
        }
        else  {
            editSource = EditSource.NONE;
        }

        getActivity().invalidateOptionsMenu();
    }

    /**
     * Called with true when a swipe refresh starts and with false when MESSAGES_CHANGED arrives.
     * The invalidation switches the menu between the refresh text and the normal title.
     */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        MainActivity.getInstance().invalidateOptionsMenu();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the value written in onSaveInstanceState.
            editSource = (EditSource) savedInstanceState.getSerializable("source");
        }

        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        log("onCreateOptionsMenu");

        // Item 0 is expected to carry a TextView action view that serves as the title text: the
        // conversations title normally, or the refresh text while refreshing.
        if (!refreshing) {
            if (editSource == EditSource.MESSAGE_LIST) {
                inflater.inflate(R.menu.message_menu, menu);
            } else if (editSource == EditSource.CONVERSATION_LIST) {
                inflater.inflate(R.menu.conversation_menu, menu);
            }

            ((TextView) menu.getItem(0).getActionView()).setText(getString(R.string.conversationsActionBarTitle));
        }
        else {
            ((TextView) menu.getItem(0).getActionView()).setText(getString(R.string.actionbar_text_refresh_message));
        }



        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.message_main_layout, container, false);




        // attach the child fragments to the containers defined in the layout
        setupChildFragments(view);

        return view;
    }

    /**
     * Conversation edit actions are handled on every device. Message edit actions are handled here
     * only on tablets, where the message list is embedded; on phones MessageListFragment handles
     * the same ids itself.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        log("onOptionsItemSelected " + id);

        switch (id) {
            case R.id.conversation_edit_action_delete: {
                // The menu is rebuilt first, then the action is forwarded to the conversation list
                // if it exists.
                getActivity().invalidateOptionsMenu();
                ConversationListFragment conversationFragment = (ConversationListFragment)
                        getChildFragmentManager().findFragmentById(R.id.conversationFragment);
                if (conversationFragment != null) {
                    conversationFragment.onRemoveAction();
                }

                return true;
            }
            case R.id.conversation_edit_action_delete_ready: {
                getActivity().invalidateOptionsMenu();
                ConversationListFragment conversationFragment = (ConversationListFragment)
                        getChildFragmentManager().findFragmentById(R.id.conversationFragment);

                if (conversationFragment != null) {
                    conversationFragment.onDoneAction();
                }

                return true;
            }
            default: {
                if (MainActivity.getInstance().isTablet()) {

                    switch (id) {
                        case R.id.message_edit_action_delete: {
                            getActivity().invalidateOptionsMenu();

                            MessageListFragment messageFragment = (MessageListFragment) getChildFragmentManager().findFragmentById(R.id.messageFragment);
                            if (messageFragment != null) {
                                messageFragment.onDeleteConfirmed();
                            }

                            return true;
                        }
                        case R.id.message_edit_action_delete_ready: {
                            getActivity().invalidateOptionsMenu();
                            MessageListFragment messageFragment = (MessageListFragment) getChildFragmentManager().findFragmentById(R.id.messageFragment);
                            if (messageFragment != null) {
                                messageFragment.onDeleteReady();
                            }

                            return true;
                        }
                    }
                }


                // Unhandled ids get the default Fragment result of false, so other menu handlers
                // can still process them.
                return super.onOptionsItemSelected(item);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Lets onCreate restore which child was editing after recreation.
        outState.putSerializable("source", editSource);
        super.onSaveInstanceState(outState);
    }
}
