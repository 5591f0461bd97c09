/*
 * Same behaviour as SuggestionRefreshListener, attached to
 * activity_main_swipe_refresh_layout_list; a later SUGGESTIONS_CHANGED ticket stops the spinners
 * of both layouts.
 */
package hamburg.appbase.amioapp;

class SuggestionRefreshListenerAlt implements android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener {
	final SuggestionResultsFragment fragment;

	SuggestionRefreshListenerAlt(SuggestionResultsFragment suggestionResultsFragment) {
		fragment = suggestionResultsFragment;
	}

	@Override public void onRefresh() {
		DataCache.getFetcher().loadSuggestions();
		MainActivity.getInstance().invalidateOptionsMenu();
	}

}
