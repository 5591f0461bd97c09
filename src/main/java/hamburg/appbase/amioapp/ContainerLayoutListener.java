package hamburg.appbase.amioapp;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Ermittelt nach dem ersten Layout die Hoehe des Inhalts und blendet ihn aus.
 */

class ContainerLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ExpandableContainer container;

    ContainerLayoutListener(ExpandableContainer container) {
        this.container = container;
    }

    @Override
    public void onGlobalLayout() {
        // contentHeight below zero means "not yet measured". Only the first layout pass stores the
        // height and hides the content, shifted up by that height.
        if (container.contentHeight < 0) {
            // Initialisiere die Hoehe und schiebe das Objekt aus dem Sichtfeld
            container.contentHeight = container.content.getHeight();
            container.content.setTranslationY(-container.contentHeight);
            container.content.setVisibility(View.GONE);
        }
    }
}
