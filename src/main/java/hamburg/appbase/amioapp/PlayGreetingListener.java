/*
 * Click listener that opens an AudioDialogFragment for the fragment's profile. It reads
 * fragment.profile at click time, so a profile replaced by a ticket is the one used.
 */
package hamburg.appbase.amioapp;

import android.app.FragmentManager;
import android.view.View;

class PlayGreetingListener implements View.OnClickListener
{
    final ProfileDetailFragment fragment;
    final FragmentManager fragmentManager;

    PlayGreetingListener(ProfileDetailFragment fragment, FragmentManager fragmentManager)
    {
        this.fragment = fragment;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void onClick(View view)
    {
        AudioDialogFragment dialog = new AudioDialogFragment();
        // Player button: setProfile gets false here and true in RecordAudioListener. Both dialogs
        // use the tag "diag".
        dialog.setProfile(fragment.profile, false);
        dialog.show(fragmentManager, "diag");
    }
}
