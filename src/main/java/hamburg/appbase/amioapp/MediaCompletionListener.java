/*
 * When a message's audio finishes playing, the message list adapter is notified so the rows
 * redraw; nothing happens once the fragment's view is gone.
 */
package hamburg.appbase.amioapp;

import android.media.MediaPlayer;

class MediaCompletionListener implements MediaPlayer.OnCompletionListener {
    final MessageListFragment owner;
    MediaCompletionListener(MessageListFragment instance) {
        owner = instance;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (owner.getMessageAdapter() != null) {
            owner.getMessageAdapter().notifyDataSetChanged();
        }
    }
}
