package hamburg.appbase.amioapp;

import android.content.DialogInterface;

/**
 * Set as the positive button's listener in onCreateDialog; that click is replaced in
 * BoxNrDialogFragment.onStart.
 */
class BoxNrCancelListener implements DialogInterface.OnClickListener {

    final BoxNrDialogFragment owner;

    BoxNrCancelListener(BoxNrDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {}
}
