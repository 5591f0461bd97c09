/*
 * Pairs a header with collapsible content. onFinishInflate wires a header tap to
 * ContainerToggleListener and registers a global layout listener that records the content height.
 * collapse slides the content up by that height and leaves the hiding to CollapseAnimatorListener.
 * expand shows the content and slides it back down.
 */
package hamburg.appbase.amioapp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.view.View;

/**
 * Vertical container of a header and a content child. Tapping the header slides the content in
 * or out; the content starts hidden once its height is known.
 */
public class ExpandableContainer extends LinearLayout {
    View content;
    /**
     * -1 until ContainerLayoutListener has measured the content.
     */
    int contentHeight = -1;

    public ExpandableContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The container needs at least two inflated children: index 0 is the header and index 1 is
        // the content.
        content = getChildAt(1);
        getChildAt(0).setOnClickListener(new ContainerToggleListener(this));
        getViewTreeObserver().addOnGlobalLayoutListener(new ContainerLayoutListener(this));
    }

    void expand() {
        content.setVisibility(View.VISIBLE);
        // The listener is cleared, or the one left by collapse would hide the content again.
        content.animate().translationY(0).setListener(null);
    }

    void collapse() {
        content.animate().translationY(-contentHeight).setListener(new CollapseAnimatorListener(this));
    }
}
