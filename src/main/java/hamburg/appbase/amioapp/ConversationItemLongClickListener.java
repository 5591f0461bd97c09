/*
 * Enters edit mode on a long press in the conversation list and marks the pressed conversation.
 * The position indexes the conversation cache directly, so list order must match cache order.
 */
package hamburg.appbase.amioapp;

import android.view.View;
import android.widget.AdapterView;

import hamburg.appbase.amioapp.model.MessageGroup;

class ConversationItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final ConversationListFragment fragment;

    ConversationItemLongClickListener(ConversationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        ConversationListFragment.logDebug("long click on " + position);
        // In edit mode a long press does nothing, but it still returns true so the event is
        // consumed.
        if (!fragment.editMode) {
            fragment.setEditMode(true, true);

            final MessageGroup item = (MessageGroup) DataCache.getInstance().getConversationCache().get(position);
            fragment.selectConversation(item);
            // Rebuilds the options menu so it reflects the new edit mode.
            fragment.getActivity().invalidateOptionsMenu();
        }
        return true;
    }
}
