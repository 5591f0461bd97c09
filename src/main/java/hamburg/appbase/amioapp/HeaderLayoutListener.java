/*
 * Measures the profile header once after layout and pushes the message content down by that
 * height, so the list starts below the header.
 */
package hamburg.appbase.amioapp;

import android.view.View;

class HeaderLayoutListener implements View.OnLayoutChangeListener {
    final MessageListFragment fragment;
    final View swipeView, contentView;

    HeaderLayoutListener(MessageListFragment instance, View swipeView, View contentView) {
        fragment = instance;
        this.swipeView = swipeView;
        this.contentView = contentView;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // -1 means not measured yet. Once the height is set, or restored from saved state, later
        // layout passes change nothing.
        if (fragment.profileInfoHeight < 0) {
            fragment.profileInfoHeight = swipeView.getHeight();
            contentView.setPadding(0, fragment.profileInfoHeight, 0, 0);
        }
    }
}
