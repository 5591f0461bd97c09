/*
 * Swipe handler for activity_main_swipe_refresh_layout that asks the fetcher to reload suggestions
 * and invalidates the menu, so onCreateOptionsMenu can show the refreshing title.
 */
package hamburg.appbase.amioapp;

class SuggestionRefreshListener implements android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener {
	final SuggestionResultsFragment fragment;

	SuggestionRefreshListener(SuggestionResultsFragment suggestionResultsFragment) {
		fragment = suggestionResultsFragment;
	}

	@Override public void onRefresh() {
		DataCache.getFetcher().loadSuggestions();
		MainActivity.getInstance().invalidateOptionsMenu();
	}

}
