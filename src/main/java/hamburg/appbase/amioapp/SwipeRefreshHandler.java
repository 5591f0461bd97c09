/*
 * On swipe-to-refresh it leaves edit mode and notifies the container, starts a message reload
 * through the fetcher and shows the container's refresh indicator.
 */
package hamburg.appbase.amioapp;

import android.support.v4.widget.SwipeRefreshLayout;

class SwipeRefreshHandler implements SwipeRefreshLayout.OnRefreshListener {

    final ConversationListFragment fragment;

    SwipeRefreshHandler(ConversationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        fragment.setEditMode(false, true);
        DataCache.getFetcher().reloadMessages();
        fragment.selectionListener.setRefreshing(true);
    }
}
