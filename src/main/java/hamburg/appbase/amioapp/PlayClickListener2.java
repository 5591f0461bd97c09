package hamburg.appbase.amioapp;

import android.view.View;

/**
 * Toggles playback on the fragment with the view captured at construction, not the clicked view.
 */
class PlayClickListener2 implements View.OnClickListener {

    final View view;
    final AudioDialogFragment outer;

    PlayClickListener2(AudioDialogFragment audioDialogFragment, View view) {
        this.outer = audioDialogFragment;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        outer.togglePlayback(view);
    }
}
