/*
 * Home-screen profile tile that shows the own profile's picture and last-login text from
 * DataCache, with play and record buttons that open the audio dialog. It refreshes on
 * PROFILE_IMAGE_UPDATED and PROFILE_UPDATED events. A tap on the tile sends MainActivity to
 * navigation index 0.
 */
package hamburg.appbase.amioapp;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import hamburg.appbase.amioapp.model.Profile;

public class ProfileFragment extends BaseFragment {

	/**
	 * Static, so every instance shares it; it is passed as the size argument to
	 * Profile.loadPicture.
	 */
	private static int avatarSize = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		log("OnCreateView -> start");
		View view = inflater.inflate(R.layout.home_profile_layout, container, false);
		view.setOnClickListener(new ProfileFragmentClickListener(this));

		FragmentManager fragmentManager = getFragmentManager();
		// Both button listeners get this fragment's own FragmentManager, so the audio dialog is
		// shown there and not in a child manager.
		view.findViewById(R.id.playButton).setOnClickListener(new ProfilePlayButtonListener(this, fragmentManager));
		view.findViewById(R.id.recordButton).setOnClickListener(new ProfileRecordButtonListener(this, fragmentManager));
		updateProfileImage(view);
		updateLastLogin(view);
		log("OnCreateView -> done");
		return view;
	}

	private static void log(String out) {
	}

	private void updateProfileImage(View root) {
		Profile p = DataCache.getInstance().getOwnProfile();
		if (p != null)
			p.loadPicture((ImageView) root.findViewById(R.id.profileImageView), avatarSize);
		// The progress bar stays visible while there is no profile, or while the profile has no
		// image filename yet.
		if (p != null && p.hasImageFilename()) {
			root.findViewById(R.id.progressBar).setVisibility(View.GONE);
		} else
			root.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
	}

	/**
	 * PROFILE_IMAGE_UPDATED refreshes only the picture, while PROFILE_UPDATED refreshes the
	 * last-login text as well.
	 */
	@Override
	public void onTicket(Ticket ticket) {
		switch (ticket.type) {
			case PROFILE_IMAGE_UPDATED :
				updateProfileImage(getView());
				break;
			case PROFILE_UPDATED :
				updateLastLogin(getView());
				updateProfileImage(getView());
				break;
		}
	}

	private void updateLastLogin(View root) {
		Profile p = DataCache.getInstance().getOwnProfile();
		if (p == null)
			return;
		TextView lastLogin = (TextView) root.findViewById(R.id.lastLoginTextView);
		// The label string and lastLogin are joined directly, with no separator added here.
		lastLogin.setText(getString(R.string.home_profile_fragment_last_login) + p.lastLogin);
	}

}
