/*
 * Play-button handler. When DataCache has the own profile, it opens a new AudioDialogFragment for
 * that profile with the flag false, shown in the given FragmentManager under the tag diag. Without
 * a profile the click does nothing.
 */
package hamburg.appbase.amioapp;

import android.app.FragmentManager;
import android.view.View;

class ProfilePlayButtonListener implements View.OnClickListener {

	final ProfileFragment profileFragment;
	final FragmentManager fragmentManager;

	ProfilePlayButtonListener(ProfileFragment profileFragment, FragmentManager fragmentManager) {
		this.profileFragment = profileFragment;
		this.fragmentManager = fragmentManager;
	}

	@Override
	public void onClick(View v) {
		if (DataCache.getInstance().getOwnProfile() != null) {
			AudioDialogFragment fragment = new AudioDialogFragment();
			fragment.setProfile(DataCache.getInstance().getOwnProfile(), false);
			fragment.show(fragmentManager, "diag");
		}
	}
}
