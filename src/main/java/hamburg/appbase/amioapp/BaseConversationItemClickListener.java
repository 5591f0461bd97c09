/*
 * Forwards a click on a conversation row to the fragment's listener, together with the matching
 * MessageGroup and the row position.
 */
package hamburg.appbase.amioapp;

import android.view.View;
import android.widget.AdapterView;

import hamburg.appbase.amioapp.model.MessageGroup;

import java.util.List;

/**
 * Turns the clicked row position into an index into the conversation cache, so the adapter must
 * list the cache in the same order.
 */
class BaseConversationItemClickListener implements AdapterView.OnItemClickListener {
    final BaseConversationListFragment owner;

    BaseConversationItemClickListener(BaseConversationListFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BaseConversationListFragment.logEvent("click on " + position);
        // Without a listener the click is only logged.
        if (owner.listener != null){
            // The cache is read at click time, so the position only matches while the adapter
            // still shows this same list.
            List<MessageGroup> conversations = DataCache.getInstance().getConversationCache();
            MessageGroup group = conversations.get(position);
            owner.listener.onConversationSelected(group, position);
        }
    }
}
