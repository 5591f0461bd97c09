/*
 * Voice-message model built from a '#'-separated server line: parse reads received messages and
 * parseOwn reads sent ones. Audio is fetched lazily: the first getAudio asks the fetcher to load
 * it, and the fetcher later hands it over through attachAudio. compareTo orders messages newest
 * first by date, and equality and hashing use the id alone.
 */
package hamburg.appbase.amioapp.model;

import android.util.Log;

import hamburg.appbase.amioapp.AppUtils;
import hamburg.appbase.amioapp.AudioHandler;
import hamburg.appbase.amioapp.DataCache;

public class Message implements Comparable {

    public String id;
    public String date;
    public String senderId;
    public String heardDate;
    public String ownerId;
    public String subject;
    public String validUntil;
    // Only own messages have a recipient
    public String recipient;
    /**
     * Set only by parseOwn; MessageGroup.hasPendingMessage skips messages with this flag.
     */
    public boolean own = false;
    /**
     * Set on the first getAudio call, so a message whose audio never arrives counts as orphaned.
     */
    public boolean loaded = false;
    private boolean selected = false;
    private boolean expanded = false;
    private AudioHandler audio;

    public static Message parse(String line) {
        // Build a message from the line
        Message message = new Message();
        // Every "##" is removed before the split, so "1#d#s#h#o#sub#v##" becomes "1#d#s#h#o#sub#v"
        // and yields seven fields.
        line = line.replace("##", "");
        String e[] = line.split("#");
        // Anything other than seven fields returns null, so callers must check. Trailing empty
        // fields are dropped by split, so an empty last field also gives null.
        if (e.length != 7) {
            logError("byMessages -> Message parsing error - wrong number of elements: " + line);
            message = null;
        } else {
            message.id = e[0].trim();
            message.date = e[1].trim();
            message.senderId = e[2].trim();
            message.heardDate = e[3].trim();
            message.ownerId = e[4].trim();
            message.subject = e[5].trim();
            message.validUntil = e[6].trim();
        }

        return message;
    }

    /**
     * Own lines put the recipient in field 1 and the date in field 2, so senderId stays null.
     */
    public static Message parseOwn(String line) {
        Message message = new Message();
        message.own = true;
        line = line.replace("##", "");
        String e[] = line.split("#");
        if (e.length != 7) {
            logError("byOwnMessages -> Message parsing error - wrong number of elements: " + line);
            message = null;
        } else {
            message.id = e[0].trim();
            // Own messages carry the recipient in field 1
            message.recipient = e[1].trim();
            message.date = e[2].trim();
            message.heardDate = e[3].trim();
            message.ownerId = e[4].trim();
            message.subject = e[5].trim();
            message.validUntil = e[6].trim();
        }

        return message;
    }

    private static void logError(String msg) {
        Log.e("AMIO_MSG", msg);
    }

    /**
     * Listeners learn of the new audio from the MESSAGE_AUDIO_UPDATED ticket that follows.
     */
    public void attachAudio(AudioHandler audioHandler) {
        audio = audioHandler;
    }

    public void setSelected(boolean b) {
        selected = b;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setExpanded(boolean b) {
        expanded = b;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isOrphan() {
        // True only once a load was requested and no audio has been attached.
        return loaded && audio == null;
    }

    @Override
    public int compareTo(Object another) {
        long diff = 0;
        try {
            // If either date fails to parse, diff stays 0 and the two messages compare as equal.
            diff = AppUtils.parseDate(date).getTime() -
                    AppUtils.parseDate(((Message)another).date).getTime();
        } catch(Exception e) {
            logError("Compare issue " + e.getMessage());
        }
        // A negative diff means this message is older, so it sorts after: 10:00 against 11:00
        // gives 1. Newer messages come first.
        return diff < 0 ? 1 : (diff > 0 ? -1 : 0);
    }

    public AudioHandler getAudio() {
        if(!loaded) {
            // Load the audio for this message
            loaded = true;
            DataCache.getFetcher().loadMessageAudio(this);
        }
        return audio;
    }

    public boolean isPlaying() {
        return audio != null && audio.isPlaying();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Message message = (Message) o;

        // Only the id counts, matching hashCode, so two parses of the same message are equal.
        if (!id.equals(message.id)) return false;

        return true;
    }

    public boolean isUnheard() {
        // A message counts as unheard while its heardDate lies in the future according to
        // AppUtils.isDateInFuture.
        return AppUtils.isDateInFuture(heardDate);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
