/*
 * Toggles playback of one message's audio. A playing handler is stopped; otherwise playback starts
 * with a completion listener. Each branch updates the shared audio-playing flag and the button
 * icon to match, and nothing happens when the message has no audio handler.
 */
package hamburg.appbase.amioapp;

import android.view.View;

import hamburg.appbase.amioapp.model.Message;

class PlayClickListener implements View.OnClickListener {
	final MessageDetailAdapter adapter;
	final Message item;
	final MessageViewHolder holder;

	PlayClickListener(MessageDetailAdapter adapter, Message item, MessageViewHolder holder) {
		this.adapter = adapter;
		this.item = item;
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {
		final AudioHandler handler = item.getAudio();
		if (handler != null) {
			if (handler.isPlaying()) {
				// PollingThread reads this flag and skips its rounds while audio plays.
				DataCache.getInstance().setAudioPlaying(false);
				handler.stopPlayback();
				holder.playButton.setImageResource(R.drawable.ic_action_av_volume_up_grey);
			}
			else {
				DataCache.getInstance().setAudioPlaying(true);
				handler.startPlayback(new PlaybackCompletionListener(this));
				holder.playButton.setImageResource(R.drawable.ic_action_av_stop_grey);
			}
		}
	}
}
