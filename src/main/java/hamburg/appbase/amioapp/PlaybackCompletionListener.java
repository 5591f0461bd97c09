/*
 * When playback ends, clears the shared audio-playing flag and refreshes the adapter so rows
 * redraw their icon from each message's isPlaying state.
 */
package hamburg.appbase.amioapp;

import android.media.MediaPlayer;

class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
	final PlayClickListener playClick;

	PlaybackCompletionListener(PlayClickListener playClick) {
		this.playClick = playClick;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		DataCache.getInstance().setAudioPlaying(false);
		playClick.adapter.notifyDataSetChanged();
	}
}
