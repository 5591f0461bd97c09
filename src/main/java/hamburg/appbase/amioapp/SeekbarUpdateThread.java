/*
 * Background thread that polls the fragment's AudioHandler every 50 ms and moves the seek bar,
 * using the playback position or the elapsed recording time. The fragment's seekBarUpdating flag
 * keeps a second thread from starting and lets the fragment end the loop by clearing it. When the
 * loop ends, the buttons are reset on the UI thread and the bar is filled.
 */
package hamburg.appbase.amioapp;

import android.util.Log;
import android.widget.SeekBar;

class SeekbarUpdateThread extends Thread {

    final SeekBar bar;
    final AudioDialogFragment outer;

    SeekbarUpdateThread(AudioDialogFragment audioDialogFragment, SeekBar seekBar) {
        this.outer = audioDialogFragment;
        this.bar = seekBar;
    }

    public void run() {
        // The thread does nothing if updating is already on or no handler exists.
        if (!outer.seekBarUpdating && outer.audioHandler != null) {
            AudioDialogFragment.log("startSeekbarThread -> starting");
            outer.seekBarUpdating = true;
            if (outer.audioHandler.isPlaying()) {
                // The maximum is the clip duration for playback and 60000 for recording, so an
                // elapsed 30000 ms puts the bar at half.
                outer.seekBar.setMax(outer.audioHandler.getDuration());
            } else if (outer.audioHandler.isRecording()) {
                outer.seekBar.setMax(outer.audioHandler.getMaxDuration());
            }

            // Update loop, runs until the flag is cleared or the handler is no longer active
            while (outer.seekBarUpdating && outer.audioHandler.isActive()) {
                if (outer.audioHandler.isPlaying()) {
                    bar.setProgress(outer.audioHandler.getCurrentPosition());
                } else if (outer.audioHandler.isRecording()) {
                    bar.setProgress(outer.audioHandler.getElapsedTime());
                }
                try {
                    Thread.sleep(50);
                } catch (Exception e) {
                    Log.e("AMIO_AD", e.getMessage());
                }
            }

            // Done with play-back or recording, reset the buttons
            outer.seekBarUpdating = false;
            if (outer.getActivity() != null) {
                // View changes must run on the UI thread, so the reset is posted rather than run
                // here.
                outer.getActivity().runOnUiThread(new ResetPlayButtonRunnable(this));
            }

            bar.setProgress(bar.getMax());

            AudioDialogFragment.log("startSeekbarThread -> exit");
        }
    }
}
