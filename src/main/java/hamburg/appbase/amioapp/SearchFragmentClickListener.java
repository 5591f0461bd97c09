/*
 * The navigation index depends on login: 2 when DataCache reports a login and 1 otherwise, applied
 * to the fragment's hosting MainActivity.
 */
package hamburg.appbase.amioapp;

import android.view.View;

class SearchFragmentClickListener implements View.OnClickListener {

	final SearchFragment searchFragment;

	SearchFragmentClickListener(SearchFragment searchFragment) {
		this.searchFragment = searchFragment;
	}

	@Override
	public void onClick(View v) {
		MainActivity ma = (MainActivity) searchFragment.getActivity();
		int item = DataCache.getInstance().isLoggedIn() ? 2 : 1;
		ma.setNavigationSelection(item);
	}

}
