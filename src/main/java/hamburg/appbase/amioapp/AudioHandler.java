/*
 * Plays one audio file and records the microphone to an AMR-NB file in the app's temp directory,
 * using a MediaPlayer and a MediaRecorder. startPlayback and startRecording each rebuild their
 * native object through preparePlayer or prepareRecorder before starting it, and stopPlayback and
 * stopRecording need such a start first because they dereference that object. The playing and
 * recording flags are kept next to the native state, so the seek-bar thread and dialog listeners
 * can poll isPlaying, isRecording and isActive. Recording start and stop times feed
 * getElapsedTime, and release frees both native objects.
 */
package hamburg.appbase.amioapp;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;
import java.util.Random;

public class AudioHandler {

    private static final int minBufferSize = AudioRecord.getMinBufferSize(8000,
            AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
    private MediaPlayer player;
    private MediaRecorder mediaRecorder;
    private AudioRecord audioRecord;
    /**
     * Generated once per handler by generateFilePaths and then reused, so every later recording on
     * this handler writes to the same file; it is also the path returned by getRecordingPath.
     */
    private String amrPath;
    private String pcmPath;
    private String playbackPath;
    /**
     * Set by startPlayback and cleared by stopPlayback; isPlaying also asks the player, so
     * playback that ends by itself reads as stopped even while this flag is still true.
     */
    private boolean playing = false;
    private long recordStartTime;
    private long recordStopTime;
    private boolean recording = false;
    private boolean recorded = false;
    /**
     * Default listener put on every player preparePlayer builds; a listener passed to
     * startPlayback replaces it on that player only.
     */
    private MediaPlayer.OnCompletionListener completionListener;

    /**
     * With a null path, playbackPath stays null until setPlaybackPath, and preparePlayer then
     * builds no player.
     */
    public AudioHandler(String playbackPath) {
        if (playbackPath != null) {
            log("New AudioHandler with playback filepath " + playbackPath);
            this.playbackPath = playbackPath;
        }
    }

    private static void log(String message) {
    }

    private void generateFilePaths() {
        // Put file path together
        long currentTimeMillis = System.currentTimeMillis();
        Random rand = new Random();
        // nextInt(900000) yields 0 to 899999, so n is always six digits from 100000 to 999999. For
        // example, time 1234 and n 100042 give the base tempDir + "1234100042", shared by the .amr
        // and .pcm names.
        int n = 100000 + rand.nextInt(900000);
        String basePath = AmioClient.tempDir  + currentTimeMillis + "" + n;
        amrPath = basePath + ".amr";
        pcmPath = basePath + ".pcm";
    }

    private void prepareRecorder() {
        // Only generates paths the first time, which keeps the returned path stable across
        // repeated recordings.
        if (amrPath == null) generateFilePaths();

        // Prepare MediaRecorder according to Android API
        if (mediaRecorder != null) mediaRecorder.release();
        mediaRecorder = new MediaRecorder();
        // The Android API wants this order: audio source, output format, output file, encoder,
        // then prepare.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mediaRecorder.setOutputFile(amrPath);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        // Prepare recorder
        try {
            mediaRecorder.prepare();
        } catch (Exception e){
            log("AMRRecorder preparation failed: " + e.getMessage());
        }
    }

    private void preparePlayer() {
        if(playbackPath == null) {
            // With no path, no player is built and the current player, which may be null, stays in
            // place.
            Log.e("", "EMPTY FILEPATH - NOT PLAYING");
        } else {
            if (player != null) player.release();
            player = new MediaPlayer();
            // The stored default listener is attached first; startPlayback may swap it afterwards.
            player.setOnCompletionListener(completionListener);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                player.setDataSource(playbackPath);
                // prepare is synchronous, so the player is ready for start as soon as this returns
                // without an exception.
                player.prepare();
            } catch (IOException e) {
                Log.e("", "player prepare() failed");
                Log.e("", e.getMessage());
            }
        }
    }

    public String stopPlayback() {
        // Stop existing playback
        log("stopPlayback");
        playing = false;
        player.stop();
        return playbackPath;
    }

    public String startPlayback(MediaPlayer.OnCompletionListener completionListener) {
        // While playback is running, nothing is rebuilt and only the listener below may change.
        if(!isPlaying()) {
            // Start new play-back
            log("startPlayback");
            playing = true;
            preparePlayer();
            player.start();
        }

        // Attach an on complete listener if there was one
        if (completionListener != null) {
            player.setOnCompletionListener(completionListener);
        }

        return playbackPath;
    }

    public void playAt(int mseconds, MediaPlayer.OnCompletionListener completionListener) {
        // Accepts 0 to the current duration inclusive. With a 5000 ms clip, 5000 plays and 5001
        // stops playback instead. The check reads the existing player before startPlayback
        // rebuilds it.
        if (mseconds > player.getDuration() || mseconds < 0) {
            Log.e("Play", "playAt wrong mseconds " + mseconds);
            stopPlayback();

        } else {
            startPlayback(completionListener);
            // The seek runs after start because a stopped handler gets a fresh player in
            // startPlayback, and the seek must land on that one.
            player.seekTo(mseconds);
        }
    }

    /**
     * Kept for every later playback that is started without a listener of its own.
     */
    public void setCompletionListener(MediaPlayer.OnCompletionListener completionListener) {
        this.completionListener = completionListener;
        if (player != null) player.setOnCompletionListener(completionListener);
    }

    public void setPlaybackPath(String playbackPath) {
        this.playbackPath = playbackPath;
    }

    public String startRecording() {
        // Start a new recording unless one is already running
        if(!isRecording()) {
            log("startRecording");
            recording = true;
            // Cleared here and set again only by stopRecording, so isRecorded is true only after a
            // finished recording.
            recorded = false;
            recordStartTime = System.currentTimeMillis();
            prepareRecorder();
            mediaRecorder.start();
        }
        return amrPath;
    }

    public String stopRecording() {
        log("stopRecording");
        recording = false;
        // The stop time gives getElapsedTime a fixed length once recording ends.
        recordStopTime = System.currentTimeMillis();
        mediaRecorder.stop();
        recorded = true;
        return amrPath;
    }

    public int getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return player != null ? player.getDuration() : 0;
    }

    public int getMaxDuration() {
        // Recording limit in milliseconds; SeekbarUpdateThread uses it as the seek-bar maximum
        // while recording.
        return 60000;
    }

    public int getElapsedTime() {
        // Live time while recording, the fixed length afterwards. Start 1000 and stop 4500 give
        // 3500. Before any recording both times are 0, so the result is 0.
        return (int) (recording ?
                System.currentTimeMillis() - recordStartTime :
                recordStopTime - recordStartTime);
    }

    public String getRecordingPath() {
        return amrPath;
    }

    public void release() {
        if (mediaRecorder != null) {
            mediaRecorder.release();
        }
        if (player != null) {
            player.release();
        }

        // With the player nulled, getCurrentPosition and getDuration return 0 and isPlaying
        // returns false.
        player = null;
        audioRecord = null;
    }

    public boolean isRecording() {
        return recording;
    }

    public boolean isPlaying() {
        return player != null && playing && player.isPlaying();
    }

    public boolean isActive() {
        return isRecording() || isPlaying();
    }

    public void stopAll() {
        log("stopAll");
        // Each stop runs only when its side is active, so calling stopAll while idle touches no
        // native object.
        if (isPlaying()) {
            log("stop playback");
            stopPlayback();
        }

        if (isRecording()) {
            log("stop recording");
            stopRecording();
        }
    }

    public boolean isRecorded() {
        return recorded;
    }
}
