/*
 * Finishes the collapse animation of an ExpandableContainer by hiding its content once the
 * animator ends, so the content no longer takes layout space.
 */
package hamburg.appbase.amioapp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class CollapseAnimatorListener extends AnimatorListenerAdapter {
    final ExpandableContainer container;

    CollapseAnimatorListener(ExpandableContainer container) {

        this.container = container;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // GONE rather than INVISIBLE matters: ContainerToggleListener tests for GONE to decide
        // whether the next click expands.
        container.content.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
    }
}
