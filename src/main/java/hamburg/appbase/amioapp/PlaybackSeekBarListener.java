/*
 * Ties the audio dialog's seek bar to playback. Touching the bar stops any active playback.
 * onProgressChanged records whether the latest change came from the user. When the touch ends
 * after a user drag, playback restarts at the chosen millisecond, seek-bar polling is restarted,
 * the play button shows the stop icon, and the info text is chosen by profile and recording state.
 */
package hamburg.appbase.amioapp;

import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

class PlaybackSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final AudioDialogFragment outer;

    private boolean dragging = false;

    PlaybackSeekBarListener(AudioDialogFragment audioDialogFragment) {
        this.outer = audioDialogFragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Each change overwrites the flag, so a programmatic update after the drag leaves it
        // false, and the release then does not restart playback.
        dragging = fromUser;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stop playback while user is fiddling with the seek-bar
        if(outer.audioHandler != null) {
            if (outer.audioHandler.isActive()) {
                outer.audioHandler.stopPlayback();
            }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
            if (dragging) {
                if (outer.audioHandler != null) {
                    // Progress is in milliseconds, because SeekbarUpdateThread sets the bar's
                    // maximum to the playback duration.
                    outer.audioHandler.playAt(seekBar.getProgress(), null);
                    // Polling is restarted because the thread ends its loop once stopPlayback has
                    // made the handler inactive.
                    outer.startSeekBarUpdates(seekBar);
                    if(outer.getView() != null) {
                        ImageButton button = (ImageButton) outer.getView().findViewById(R.id.playButton);
                        button.setImageResource(R.drawable.ic_action_av_stop);
                        // The bgt text is shown when the profile is the user's own or nothing has
                        // been recorded; otherwise the message text is shown.
                        if (DataCache.getFetcher().isOwnProfile(outer.profile) || DataCache.getFetcher().isOwnProfile(outer.profile) || (outer.audioHandler.getRecordingPath() == null)) {
                            TextView infoText = (TextView) outer.getView().findViewById(R.id.infoText);
                            infoText.setText(outer.getString(R.string.audio_dialog_bgt_play));
                        } else {
                            TextView infoText = (TextView) outer.getView().findViewById(R.id.infoText);
                            infoText.setText(outer.getString(R.string.audio_dialog_msg_play));

                        }
                    }
                }
            }
    }
}
