/*
 * Slides the profile header and floating button away when a non-anonymous conversation is scrolled
 * down, and brings them back at the top. The header moves by fragment.profileInfoHeight. The
 * animator listeners adjust the content padding when an animation starts and clear animating when
 * it ends, so no second animation starts while one runs.
 */
package hamburg.appbase.amioapp;

import android.view.View;
import android.widget.AbsListView;

import com.melnykov.fab.FloatingActionButton;

class ListScrollListener implements AbsListView.OnScrollListener {
    final MessageListFragment fragment;
    final FloatingActionButton fab;
    final View swipeView, contentView;
    /**
     * True while the header and button are slid away.
     */
    private boolean hidden;

    /**
     * Package-visible so the animator listeners can clear it when their animation ends.
     */
    boolean animating;
    ListScrollListener(MessageListFragment owner, FloatingActionButton fab, View swipeView, View contentView) {
        fragment = owner;
        this.fab = fab;
        this.swipeView = swipeView;
        this.contentView = contentView;
        hidden = false;
        animating = false;
    }
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // With no conversation or owner there is no header to move.
        if (DataCache.getInstance().getSelectedConversation() == null) return;
        if (DataCache.getInstance().getSelectedConversation().getOwner() == null) return;
        // Anonymous owners have the header and button hidden by bindContact, so nothing is
        // animated for them.
        if (!DataCache.getInstance().getSelectedConversation().getOwner().anonymous) {
            // Hide the profile header and the button when scrolling down, show them again at the top
            if (firstVisibleItem > 2 && !animating) {
                // Hiding starts past first visible item 2 and showing only at item 0, so items 1
                // and 2 keep the current state. Example: scrolling down to item 3 hides, and
                // scrolling back up to item 0 shows.
                if (!hidden) {
                    animating = true;

                    fab.hide();
                    // A negative translation equal to the measured header height moves the header
                    // fully above the top.
                    swipeView.animate().translationY(-(fragment.profileInfoHeight)).setListener(new ScrollHideAnimatorListener(this));

                    hidden = true;
                }
            } else if (firstVisibleItem < 1) {
                if (hidden && !animating) {
                    animating = true;

                    fab.show();
                    swipeView.animate().translationY(0).setListener(new ScrollShowAnimatorListener(this));

                    hidden = false;
                }
            }
        }
    }
}
