/*
 * Puts the dialog's play and record buttons back to their idle icons. SeekbarUpdateThread posts it
 * to the UI thread when updates end, and it does nothing once the fragment has no view.
 */
package hamburg.appbase.amioapp;

import android.widget.ImageButton;

class ResetPlayButtonRunnable implements Runnable {
    final SeekbarUpdateThread owner;

    ResetPlayButtonRunnable(SeekbarUpdateThread seekbarUpdateThread) {
        this.owner = seekbarUpdateThread;
    }

    @Override
    public void run() {
        if(owner.outer.getView() != null) {
            ImageButton button = (ImageButton) owner.outer.getView().findViewById(R.id.playButton);
            button.setImageResource(R.drawable.ic_action_av_volume_up);
            button = (ImageButton) owner.outer.getView().findViewById(R.id.recButton);
            button.setImageResource(R.drawable.ic_action_av_mic);
        }
    }
}
