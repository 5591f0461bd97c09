/*
 * Forwards a click on BackWebView's back button to the callback that showUrl stored there, and
 * does nothing while no callback is set.
 */
package hamburg.appbase.amioapp;

import android.view.View;

class BackButtonClickListener implements android.view.View.OnClickListener {

    final BackWebView owner;

    BackButtonClickListener(BackWebView backWebView) {
        this.owner = backWebView;
    }

    @Override
    public void onClick(View v) {
        if(owner.backListener != null) owner.backListener.onBack();
    }
}
