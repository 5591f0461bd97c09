/*
 * Tile click handler that switches navigation to index 0 through the MainActivity singleton rather
 * than through the stored fragment.
 */
package hamburg.appbase.amioapp;

import android.view.View;

class ProfileFragmentClickListener implements View.OnClickListener {

	final ProfileFragment profileFragment;

	ProfileFragmentClickListener(ProfileFragment profileFragment) {
		this.profileFragment = profileFragment;
	}

	@Override
	public void onClick(View v) {
		MainActivity.getInstance().setNavigationSelection(0);
	}
}
