/*
 * Opens the profile of the tapped suggestion. position indexes DataCache's current suggestion list
 * directly, which matches the adapter only while that list is the one updateViews built the
 * adapter from, in the same order.
 */
package hamburg.appbase.amioapp;

import android.view.View;
import android.widget.AdapterView;

import hamburg.appbase.amioapp.model.PartnerSuggestion;

import java.util.List;

class SuggestionItemClickListener implements AdapterView.OnItemClickListener {
	final SuggestionResultsFragment fragment;

	SuggestionItemClickListener(SuggestionResultsFragment suggestionResultsFragment) {
		fragment = suggestionResultsFragment;
	}

	@Override public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		List<PartnerSuggestion> entries = DataCache.getInstance().getSuggestions();
		fragment.showProfileDialog(entries.get(position).getProfile());
	}
}
