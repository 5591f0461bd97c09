/*
 * Toggles an ExpandableContainer on click: content that is GONE gets expanded, and any other
 * visibility, INVISIBLE included, gets collapsed.
 */
package hamburg.appbase.amioapp;

import android.view.View;

class ContainerToggleListener implements View.OnClickListener {
    final ExpandableContainer container;

    ContainerToggleListener(ExpandableContainer container) {
        this.container = container;
    }

    @Override
    public void onClick(View v) {
        if (container.content.getVisibility() == View.GONE) {
            container.expand();
        } else {
            container.collapse();
        }
    }
}
