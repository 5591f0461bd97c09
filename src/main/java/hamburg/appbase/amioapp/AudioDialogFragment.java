/*
 * Dialog that plays a profile's recorded audio or records a new one, driving an AudioHandler from
 * the play and record buttons and a seek bar. onCreateView restores state and wires the listeners,
 * then starts recording, starts playback, or shows a spinner until handleEvent receives
 * PROFILE_BGT_UPDATED for the shown profile. togglePlayback and toggleRecording switch the
 * handler's state and update the button icon, info text and dialog buttons, whose texts depend on
 * whether the profile is the user's own. audioFilename, profile, initAsRecorder and the playing
 * flag survive recreation through the saved-state bundle, and onDestroy releases the handler.
 */
package hamburg.appbase.amioapp;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import hamburg.appbase.amioapp.model.Profile;

public class AudioDialogFragment extends ListeningDialogFragment {

	/**
	 * These Bundle keys are written in onSaveInstanceState and read back in onCreateView, so both
	 * sides must use the same strings.
	 */
	private final String audioFilenameKey = "audioFilename";
	private final String profileKey = "profile";
	private final String playingKey = "playing";
	private final String recorderKey = "recorder";
	Profile profile;
	AudioHandler audioHandler;
	SeekBar seekBar;

	boolean seekBarUpdating = false;

	private String audioFilename;
	/**
	 * When true, the dialog opens straight into recording and ignores PROFILE_BGT_UPDATED events.
	 */
	private boolean initAsRecorder = false;

	static void log(String string) {
	}

	/**
	 * Releases any previous handler before creating one for the current audioFilename, so the
	 * replaced handler is not left holding resources.
	 */
	private void initAudioHandler() {
		if(audioHandler != null) {
			audioHandler.release();
		}
		log("initAH with audioFilename " + audioFilename);
		audioHandler = new AudioHandler(audioFilename);
	}

	/**
	 * Stops whatever is active or, when idle, starts playback and a seek bar update thread. If a
	 * recording is in progress, its path first becomes the playback path, so the just-recorded
	 * audio is what plays next.
	 */
	void togglePlayback(View inputView) {
		if(audioHandler != null) {
			if(audioHandler.isRecording()) {
				audioHandler.setPlaybackPath(audioHandler.getRecordingPath());
			}
			if(audioHandler.isActive()) {
				audioHandler.stopAll();
			} else {
				// The returned name replaces audioFilename, so onSaveInstanceState stores the file
				// that is actually playing.
				audioFilename = audioHandler.startPlayback(null);
				startSeekBarUpdates(seekBar);
				if(inputView != null) {
					ImageButton play = (ImageButton) inputView.findViewById(R.id.playButton);
					play.setImageResource(R.drawable.ic_action_av_stop);
					TextView infoText = (TextView) inputView.findViewById(R.id.infoText);
					// audio_dialog_msg_play shows only for someone else's profile with a recording
					// path set; every other case shows audio_dialog_bgt_play.
					if(!DataCache.getFetcher().isOwnProfile(profile) && (DataCache.getFetcher().isOwnProfile(profile) || audioHandler.getRecordingPath() != null)) {
						infoText.setText(getString(R.string.audio_dialog_msg_play));
					} else {
						infoText.setText(getString(R.string.audio_dialog_bgt_play));
					}
				}
			}
			// The seek bar is enabled after both stopping and starting playback, while recording
			// always leaves it disabled.
			seekBar.setEnabled(true);
		}
	}

	/**
	 * Each call starts a separate SeekbarUpdateThread.
	 */
	void startSeekBarUpdates(SeekBar seekBar) {
		new SeekbarUpdateThread(this, seekBar).start();
	}

	final void cleanup() {
		seekBarUpdating = false;
		if(audioHandler != null) {
			audioHandler.release();
			log("cleanup -> audio handler closed - exit");
		}
	}

	/**
	 * Handles three cases: while playing, it stops and switches to recording; while recording, it
	 * stops; when idle, it starts recording. In both starting cases the record button shows the
	 * stop icon, the right button reads save for the own profile or send otherwise, and the cancel
	 * button appears.
	 */
	void toggleRecording(View inputView) {
		if(audioHandler != null) {
			if(audioHandler.isRecording()) {
				// Points playback at the current recording before the branch below stops it, so
				// pressing play afterwards replays it.
				audioHandler.setPlaybackPath(audioHandler.getRecordingPath());
				seekBar.setEnabled(true);
			}
			if(audioHandler.isPlaying()) {
				audioHandler.stopAll();
				audioFilename = audioHandler.startRecording();
				startSeekBarUpdates(seekBar);
				if(inputView != null) {
					ImageButton recordButton = (ImageButton) inputView.findViewById(R.id.recButton);
					recordButton.setImageResource(R.drawable.ic_action_av_stop);
					TextView infoText = (TextView) inputView.findViewById(R.id.infoText);
					if(DataCache.getFetcher().isOwnProfile(profile)) {
						infoText.setText(getString(R.string.audio_dialog_bgt_rec));
						((Button) inputView.findViewById(R.id.audioDialogRightButton)).setText(R.string.audio_dialog_save_button);
					} else {
						infoText.setText(getString(R.string.audio_dialog_msg_rec));
						((Button) inputView.findViewById(R.id.audioDialogRightButton)).setText(R.string.audio_dialog_send_button);
					}
					Button button = (Button) inputView.findViewById(R.id.audioDialogLeftButton);
					button.setText(R.string.audio_dialog_cancel_button);
					button.setVisibility(View.VISIBLE);
				}
			} else if(audioHandler.isRecording()) {
				audioHandler.stopAll();
			} else {
				audioFilename = audioHandler.startRecording();
				startSeekBarUpdates(seekBar);
				if(inputView != null) {
					ImageButton recordButton = (ImageButton) inputView.findViewById(R.id.recButton);
					recordButton.setImageResource(R.drawable.ic_action_av_stop);
					TextView infoText = (TextView) inputView.findViewById(R.id.infoText);
					if(DataCache.getFetcher().isOwnProfile(profile)) {
						infoText.setText(getString(R.string.audio_dialog_bgt_rec));
						((Button) inputView.findViewById(R.id.audioDialogRightButton)).setText(R.string.audio_dialog_save_button);
					} else {
						infoText.setText(getString(R.string.audio_dialog_msg_rec));
						((Button) inputView.findViewById(R.id.audioDialogRightButton)).setText(R.string.audio_dialog_send_button);
					}
					Button button = (Button) inputView.findViewById(R.id.audioDialogLeftButton);
					button.setText(R.string.audio_dialog_cancel_button);
					button.setVisibility(View.VISIBLE);
				}
			}
			// Every branch ends with the seek bar disabled, including right after stopping a
			// recording, until togglePlayback enables it.
			seekBar.setEnabled(false);
		}
	}

	public AudioDialogFragment() {
	}

	/**
	 * profile has to be set before onCreateView runs without saved state, because in playback mode
	 * that code reads profile.getBgtFilename().
	 */
	public void setProfile(Profile aProfile, boolean anInitAsRecorder) {
		profile = aProfile;
		initAsRecorder = anInitAsRecorder;
	}

	@Override
	public void handleEvent(Ticket ticket) {
		switch (ticket.type) {
			case PROFILE_BGT_UPDATED:
				// Reacts only to an update for the shown profile and only in playback mode. This
				// completes the waiting path in which onCreateView showed the spinner because no
				// audio file was known yet.
				if(ticket.payload.equals(profile.profileId) && !initAsRecorder) {
					audioFilename = profile.getBgtFilename();
					initAudioHandler();
					togglePlayback(getView());
					View progress = getView().findViewById(R.id.progressBar);
					if(progress != null) {
						progress.setVisibility(View.GONE);
					}
				}
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		log("onCreateView -> start");
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

		View rootView = inflater.inflate(R.layout.audio_dialog_layout, container, false);

		boolean wasPlaying = false;
		// On recreation, the profile is reloaded from DataCache by its id, and the stored file
		// name, recorder mode and playing flag override the current values.
		if(savedInstanceState != null) {
			String profileId = savedInstanceState.getString(profileKey);
			if(profileId != null) {
				log("onCreateView -> loading stored profile");
				profile = DataCache.getInstance().getProfile(profileId);
			}
			String filename = savedInstanceState.getString(audioFilenameKey);
			if(filename != null) {
				log("onCreateView -> loading stored audioFilename");
				audioFilename = filename;
			}
			initAsRecorder = savedInstanceState.getBoolean(recorderKey, initAsRecorder);
			wasPlaying = savedInstanceState.getBoolean(playingKey, wasPlaying);

		}
		seekBar = (SeekBar) rootView.findViewById(R.id.seekBar);
		Button sendButton = (Button) rootView.findViewById(R.id.audioDialogRightButton);
		Button cancelButton = (Button) rootView.findViewById(R.id.audioDialogLeftButton);
		View progress = rootView.findViewById(R.id.progressBar);

		ImageButton playButton = (ImageButton) rootView.findViewById(R.id.playButton);
		playButton.setOnClickListener(new DialogPlayClickListener(this, rootView));

		ImageButton recordButton = (ImageButton) rootView.findViewById(R.id.recButton);
		recordButton.setOnClickListener(new RecordClickListener(this, rootView));

		Dialog sendMessageDialog = getDialog();

		sendButton.setOnClickListener(new SendMessageClickListener(this, sendMessageDialog));

		cancelButton.setOnClickListener(new DismissDialogClickListener(this, sendMessageDialog));

		seekBar.setOnSeekBarChangeListener(new PlaybackSeekBarListener(this));

		// For the own profile, the review notice shows while there is no latest recording or that
		// recording is not approved.
		if(DataCache.getFetcher().isOwnProfile(profile)) {
			TextView infoText = (TextView) rootView.findViewById(R.id.reviewInfo);
			if(infoText != null) {
				if(profile.getLatestBgt() == null || !profile.getLatestBgt().isApproved()) {
					infoText.setVisibility(View.VISIBLE);
					log("Profile bgt is not approved");
				} else {
					log("Profile btg is approved");
					infoText.setVisibility(View.GONE);
				}
			}
		}

		// With no file yet, record mode starts recording at once, and playback mode plays the
		// profile's file if it is known or shows the spinner and waits for PROFILE_BGT_UPDATED.
		// With a restored file name, the handler is rebuilt and playback resumes only if it was
		// playing when the state was saved.
		if(audioFilename == null) {
			if(initAsRecorder) {
				if(DataCache.getFetcher().isOwnProfile(profile)) {
					((TextView) rootView.findViewById(R.id.infoText)).setText(getString(R.string.audio_dialog_bgt_rec));
					((Button) rootView.findViewById(R.id.audioDialogRightButton)).setText(R.string.audio_dialog_save_button);
				} else {
					((TextView) rootView.findViewById(R.id.infoText)).setText(getString(R.string.audio_dialog_msg_rec));
					((Button) rootView.findViewById(R.id.audioDialogRightButton)).setText(R.string.audio_dialog_send_button);
				}
				initAudioHandler();
				toggleRecording(rootView);

				cancelButton.setText(R.string.audio_dialog_cancel_button);
				cancelButton.setVisibility(View.VISIBLE);

				((ImageButton) rootView.findViewById(R.id.recButton)).setImageResource(R.drawable.ic_action_av_stop);
				progress.setVisibility(View.GONE);

			} else {
				String bgtAudioFilename = profile.getBgtFilename();
				if(bgtAudioFilename == null) {
					progress.setVisibility(View.VISIBLE);
				} else {
					audioFilename = bgtAudioFilename;
					initAudioHandler();
					togglePlayback(rootView);
					progress.setVisibility(View.GONE);
				}
			}
		} else {
			initAudioHandler();
			progress.setVisibility(View.GONE);
			if(wasPlaying) {
				// restart playback if it was playing before
				togglePlayback(rootView);
			}
		}
		log("onCreateView -> done");
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		cleanup();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		if(audioFilename != null) {
			log("onSaveInstanceState -> store audioFilename");
			savedInstanceState.putString(audioFilenameKey, audioFilename);
		}
		if(profile != null) {
			log("onSaveInstanceState -> store profile");
			savedInstanceState.putString(profileKey, profile.profileId);
		}
		if(audioHandler != null) {
			log("onSaveInstanceState -> store playing");
			// Stores whether the handler is playing, not whether it is recording, so an
			// interrupted recording is not resumed after recreation.
			savedInstanceState.putBoolean(playingKey, audioHandler.isPlaying());
		}
		log("onSaveInstanceState -> store initAsRecorder");
		savedInstanceState.putBoolean(recorderKey, initAsRecorder);
		super.onSaveInstanceState(savedInstanceState);
	}
}
