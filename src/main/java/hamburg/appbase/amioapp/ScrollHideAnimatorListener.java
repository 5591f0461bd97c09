/*
 * Clears the content padding as the header starts sliding out, so the list moves up into the freed
 * space. When the slide ends it clears the owner's animating flag, so ListScrollListener can start
 * the next animation.
 */
package hamburg.appbase.amioapp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class ScrollHideAnimatorListener extends AnimatorListenerAdapter {

    final ListScrollListener owner;
    ScrollHideAnimatorListener(ListScrollListener owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        owner.animating = false;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        owner.contentView.setPadding(0, 0, 0, 0);
    }
}
