/*
 * Builds the logged-in home screen. It inflates home_layout and fills each placeholder that layout
 * has with its own child fragment: profile, messages, suggestions, contact and search. The
 * children live in the child FragmentManager, so they follow this fragment's lifecycle. The
 * fragment also joins the options menu and titles the menu's first item according to screen size.
 */
package hamburg.appbase.amioapp;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class HomeFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.home_layout, container, false);
		addChildFragments(view);
		return view;
	}

	private void addChildFragments(View view) {
		FragmentManager childManager = getChildFragmentManager();

		// A slot is filled only if this layout variant has the container and nothing is attached
		// there yet. After recreation the child manager restores its fragments, and without the
		// second check each one would be added a second time.
		if (view.findViewById(R.id.profilFragment) != null
				&& childManager.findFragmentById(R.id.profilFragment) == null) {
			ProfileFragment profileFragment = new ProfileFragment();
			// Each child gets its own transaction. Commit is asynchronous, so the fragment is not
			// attached until the manager runs its pending transactions.
			childManager.beginTransaction().replace(R.id.profilFragment, profileFragment).commit();
		}
		if (view.findViewById(R.id.messageFragment) != null
				&& childManager.findFragmentById(R.id.messageFragment) == null) {
			Fragment messageFragment = new MessagesFragment();
			childManager.beginTransaction().replace(R.id.messageFragment, messageFragment)
					.commit();
		}
		if (view.findViewById(R.id.suggestionFragment) != null
				&& childManager.findFragmentById(R.id.suggestionFragment) == null) {
			Fragment suggestionFragment = new SuggestionsFragment();
			childManager.beginTransaction().replace(R.id.suggestionFragment, suggestionFragment)
					.commit();
		}
		if (view.findViewById(R.id.contactFragment) != null
				&& childManager.findFragmentById(R.id.contactFragment) == null) {
			Fragment contactFragment = new ContactFragment();
			childManager.beginTransaction().replace(R.id.contactFragment, contactFragment).commit();
		}
		if (view.findViewById(R.id.searchFragment) != null
				&& childManager.findFragmentById(R.id.searchFragment) == null) {
			Fragment searchFragment = new SearchFragment();
			childManager.beginTransaction().replace(R.id.searchFragment, searchFragment).commit();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Assumes the menu's first item has a TextView as its action view; otherwise getItem or
		// the cast fails. Tablets get the long title and other devices the short one.
		TextView title = (TextView) menu.getItem(0).getActionView();
		int resId = MainActivity.getInstance().isTablet() ? R.string.homeActionBarTitle
				: R.string.homeActionBarTitleShort;
		title.setText(getString(resId));
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
