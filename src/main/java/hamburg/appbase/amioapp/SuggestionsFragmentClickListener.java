/*
 * A tap on the suggestions tile switches the fragment's hosting MainActivity to navigation index
 * 4, whatever the login state.
 */
package hamburg.appbase.amioapp;

import android.view.View;

class SuggestionsFragmentClickListener implements View.OnClickListener {

	final SuggestionsFragment suggestionsFragment;

	SuggestionsFragmentClickListener(SuggestionsFragment suggestionsFragment) {
		this.suggestionsFragment = suggestionsFragment;
	}

	@Override
	public void onClick(View v) {
		MainActivity ma = (MainActivity) suggestionsFragment.getActivity();
		ma.setNavigationSelection(4);
	}
}
