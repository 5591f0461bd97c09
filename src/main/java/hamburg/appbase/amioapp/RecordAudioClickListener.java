/*
 * On a tap, asks AmioApplication.checkPermission for RECORD_AUDIO. If the check passes and a
 * conversation is selected, an AudioDialogFragment for its owner opens under the tag "diag";
 * otherwise nothing opens.
 */
package hamburg.appbase.amioapp;

import android.Manifest;
import android.view.View;

import hamburg.appbase.amioapp.model.MessageGroup;

class RecordAudioClickListener implements View.OnClickListener{
    final MessageListFragment fragment;

    RecordAudioClickListener(MessageListFragment instance) {
        fragment = instance;
    }
    @Override
    public void onClick(View v) {
        if (AmioApplication.checkPermission(MainActivity.getInstance(), Manifest.permission.RECORD_AUDIO,
                MainActivity.getInstance().getString(R.string.rec_audio_explanation),
                35)) {

            MessageGroup currentConversation = DataCache.getInstance().getSelectedConversation();
            if (currentConversation != null) {
                AudioDialogFragment newFragment = new AudioDialogFragment();
                newFragment.setProfile(currentConversation.getOwner(),true);
                newFragment.show(fragment.getFragmentManager(), "diag");
            }
        }
    }
}
