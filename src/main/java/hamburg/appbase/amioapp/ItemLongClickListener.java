/*
 * A long press puts the message list into edit mode, reporting it to the container, selects the
 * pressed message and rebuilds the menu.
 */
package hamburg.appbase.amioapp;

import android.view.View;
import android.widget.AdapterView;

class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final MessageListFragment fragment;

    ItemLongClickListener(MessageListFragment instance) {
        fragment = instance;
    }

    /**
     * Returning true consumes the press, so no regular click follows it.
     */
    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {

        fragment.setEditMode(true, true);
        fragment.selectMessageAt(DataCache.getInstance().getSelectedConversation(), position);
        fragment.getActivity().invalidateOptionsMenu();
        return true;
    }
}
