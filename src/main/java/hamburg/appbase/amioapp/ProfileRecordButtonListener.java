/*
 * Record-button handler that opens AudioDialogFragment for the own profile with the flag true, the
 * counterpart of the play button's false.
 */
package hamburg.appbase.amioapp;

import android.Manifest;
import android.app.FragmentManager;
import android.view.View;

class ProfileRecordButtonListener implements View.OnClickListener {

	final ProfileFragment profileFragment;
	final FragmentManager fragmentManager;

	ProfileRecordButtonListener(ProfileFragment profileFragment, FragmentManager fragmentManager) {
		this.profileFragment = profileFragment;
		this.fragmentManager = fragmentManager;
	}

	@Override
	public void onClick(View v) {
		// Stops here when checkPermission reports RECORD_AUDIO as not granted; the call receives
		// the explanation string and request code 35. The profile check below then skips the
		// dialog when no profile is loaded.
		if (!AmioApplication.checkPermission(MainActivity.getInstance(), Manifest.permission.RECORD_AUDIO, MainActivity.getInstance().getString(R.string.rec_audio_explanation), 35))
			return;
		if (DataCache.getInstance().getOwnProfile() != null) {
			AudioDialogFragment fragment = new AudioDialogFragment();
			fragment.setProfile(DataCache.getInstance().getOwnProfile(), true);
			fragment.show(fragmentManager, "diag");
		}
	}
}
