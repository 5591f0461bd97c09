/*
 * Closes the audio dialog: the fragment's cleanup runs first, then the dialog is dismissed, so
 * cleanup happens while the dialog is still showing.
 */
package hamburg.appbase.amioapp;

import android.app.Dialog;
import android.view.View;

class DismissDialogClickListener implements View.OnClickListener {

    final Dialog dialog;
    final AudioDialogFragment outer;

    DismissDialogClickListener(AudioDialogFragment audioDialogFragment, Dialog dialog) {
        this.outer = audioDialogFragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        outer.cleanup();
        dialog.dismiss();
    }
}
