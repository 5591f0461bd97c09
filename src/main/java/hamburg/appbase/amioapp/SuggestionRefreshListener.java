package hamburg.appbase.amioapp;

class SuggestionRefreshListener implements android.support.v4.widget.cb {
	final SuggestionResultsFragment fragment;

	SuggestionRefreshListener(SuggestionResultsFragment suggestionResultsFragment) {
		fragment = suggestionResultsFragment;
	}

	/**
	 * Starts a refresh and rebuilds the menu; the spinner stops when SUGGESTIONS_CHANGED arrives.
	 */
	@Override public void a() {
		BackgroundFetcher f = DataCache.getFetcher();
		f.refreshSuggestions();
		MainActivity.getInstance().invalidateOptionsMenu();
	}

}
