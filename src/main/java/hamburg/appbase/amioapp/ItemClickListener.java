/*
 * In message edit mode a tap flips the selection of the tapped message in DataCache's selected
 * conversation; outside edit mode taps do nothing.
 */
package hamburg.appbase.amioapp;

import android.view.View;
import android.widget.AdapterView;

class ItemClickListener implements AdapterView.OnItemClickListener {
    final MessageListFragment fragment;

    ItemClickListener(MessageListFragment instance) {
        this.fragment = instance;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (fragment.editMode) {
            fragment.toggleMessageAt(DataCache.getInstance().getSelectedConversation(), position);
        }
    }
}
