package hamburg.appbase.amioapp;

class SuggestionRefreshListenerAlt implements android.support.v4.widget.cb {
	final SuggestionResultsFragment fragment;

	SuggestionRefreshListenerAlt(SuggestionResultsFragment suggestionResultsFragment) {
		fragment = suggestionResultsFragment;
	}

	/**
	 * Same refresh and menu rebuild as SuggestionRefreshListener.
	 */
	@Override public void a() {
		BackgroundFetcher f = DataCache.getFetcher();
		f.refreshSuggestions();
		MainActivity.getInstance().invalidateOptionsMenu();
	}

}
