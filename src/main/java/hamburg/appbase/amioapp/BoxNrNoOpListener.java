/*
 * Empty dialog click listener. It keeps a reference to its BoxNrDialogFragment but never reads it.
 */
package hamburg.appbase.amioapp;

import android.content.DialogInterface;

/**
 * Set as the positive button's listener in onCreateDialog; that click is replaced in
 * BoxNrDialogFragment.onStart.
 */
class BoxNrNoOpListener implements DialogInterface.OnClickListener {

    final BoxNrDialogFragment owner;

    BoxNrNoOpListener(BoxNrDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {}
}
