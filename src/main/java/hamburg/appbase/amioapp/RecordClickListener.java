/*
 * Sends clicks to the fragment's toggleRecording, passing the view given at construction rather
 * than the clicked view v.
 */
package hamburg.appbase.amioapp;

import android.view.View;

class RecordClickListener implements View.OnClickListener {

    final View view;
    final AudioDialogFragment outer;

    RecordClickListener(AudioDialogFragment audioDialogFragment, View view) {
        this.outer = audioDialogFragment;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        outer.toggleRecording(view);
    }
}
