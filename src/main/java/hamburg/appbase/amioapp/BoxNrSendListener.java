/*
 * Positive-button click handler, installed in the box-number dialog's onStart, that forwards each
 * click to submitBoxNr.
 */
package hamburg.appbase.amioapp;

import android.view.View;

class BoxNrSendListener implements View.OnClickListener {
    final BoxNrDialogFragment owner;

    BoxNrSendListener(BoxNrDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.submitBoxNr();
    }
}
