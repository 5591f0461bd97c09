/*
 * Starts a message reload on swipe and leaves edit mode. The refresh is then marked pending in the
 * container when there is one, or locally with a menu rebuild otherwise. MessageListFragment's
 * MESSAGES_CHANGED handling reverses this.
 */
package hamburg.appbase.amioapp;

import android.support.v4.widget.SwipeRefreshLayout;

class SwipeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    final MessageListFragment fragment;
    SwipeRefreshListener(MessageListFragment instance) { fragment = instance; }

    @Override
    public void onRefresh() {
        DataCache.getFetcher().reloadMessages();
        fragment.setEditMode(false, true);

        if (fragment.parent != null) {
            fragment.parent.setRefreshing(true);
        }
        else {
            fragment.refreshPending = true;
            MainActivity.getInstance().invalidateOptionsMenu();
        }

    }


};
