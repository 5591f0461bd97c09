/*
 * Opens the audio recording dialog for the profile of a ProfileDetailFragment when its button is
 * clicked. AmioApplication.checkPermission must first confirm RECORD_AUDIO, using the explanation
 * string and the fragment's recordPermissionCode as the request code. A new AudioDialogFragment is
 * created on each allowed click and shown under the tag diag.
 */
package hamburg.appbase.amioapp;

import android.Manifest;
import android.app.FragmentManager;
import android.view.View;

class RecordAudioListener implements View.OnClickListener
{
    final ProfileDetailFragment fragment;
    final FragmentManager fragmentManager;

    RecordAudioListener(ProfileDetailFragment fragment, FragmentManager fragmentManager)
    {
        this.fragment = fragment;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void onClick(View view)
    {
        // The dialog opens only when checkPermission returns true. Otherwise this click does
        // nothing more.
        if (AmioApplication.checkPermission(MainActivity.getInstance(), Manifest.permission.RECORD_AUDIO, MainActivity.getInstance().getString(R.string.rec_audio_explanation), fragment.recordPermissionCode)) {
            AudioDialogFragment dialog = new AudioDialogFragment();
            dialog.setProfile(fragment.profile, true);
            dialog.show(fragmentManager, "diag");
        }
    }
}
