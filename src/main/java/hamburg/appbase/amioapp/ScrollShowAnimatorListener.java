/*
 * Restores top padding equal to the header height as the header starts sliding back, so the header
 * does not cover the first rows. When the slide ends it clears animating so ListScrollListener can
 * animate again.
 */
package hamburg.appbase.amioapp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class ScrollShowAnimatorListener extends AnimatorListenerAdapter {
    final ListScrollListener owner;

    ScrollShowAnimatorListener(ListScrollListener instance) {
        super();
        owner = instance;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        owner.animating = false;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        owner.contentView.setPadding(0, owner.fragment.profileInfoHeight, 0, 0);
    }
}
