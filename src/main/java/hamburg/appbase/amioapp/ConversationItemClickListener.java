package hamburg.appbase.amioapp;

import android.view.View;
import android.widget.AdapterView;

import hamburg.appbase.amioapp.model.MessageGroup;

class ConversationItemClickListener implements AdapterView.OnItemClickListener {

    final ConversationListFragment fragment;

    ConversationItemClickListener(ConversationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        ConversationListFragment.logDebug("click on " + position + " editMode: " + (fragment.editMode ? "True" : "false"));

        // The position indexes the conversation cache directly, so list order and cache order must
        // match. In edit mode a click toggles marking; otherwise it opens the conversation if a
        // listener exists.
        if (fragment.editMode) {
            final MessageGroup item = (MessageGroup) DataCache.getInstance().getConversationCache().get(position);
            fragment.toggleConversation(item);
        } else if (fragment.listener != null) {
            fragment.listener.onConversationSelected(
                    (MessageGroup) DataCache.getInstance().getConversationCache().get(position), position);
        }
    }
}
