/*
 * Click listener for AudioDialogFragment. One instance serves any number of clicks, and each click
 * calls togglePlayback.
 */
package hamburg.appbase.amioapp;

import android.view.View;

/**
 * Toggles playback on the fragment with the view captured at construction, not the clicked view.
 */
class DialogPlayClickListener implements View.OnClickListener {

    final View view;
    final AudioDialogFragment outer;

    DialogPlayClickListener(AudioDialogFragment audioDialogFragment, View view) {
        this.outer = audioDialogFragment;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        outer.togglePlayback(view);
    }
}
