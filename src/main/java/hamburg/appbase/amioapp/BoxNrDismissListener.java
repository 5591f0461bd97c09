/*
 * Negative-button handler for the box-number dialog; the click adds nothing beyond the dialog's
 * own default dismissal.
 */
package hamburg.appbase.amioapp;

import android.content.DialogInterface;

class BoxNrDismissListener implements DialogInterface.OnClickListener {

    final BoxNrDialogFragment owner;

    BoxNrDismissListener(BoxNrDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
