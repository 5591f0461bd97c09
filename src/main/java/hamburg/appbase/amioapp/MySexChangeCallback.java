package hamburg.appbase.amioapp;

/**
 * Runs when the own-sex selection completes. It sets the fetcher's male flag from whether the
 * label contains "Mann", then reloads the rubrik options.
 */
class MySexChangeCallback extends ActionCallback {
    final SearchFormFragment owner;
    final PropertyLineView mySexPropertyLine;
    final PropertyLineView rubrikPropertyLine;

    MySexChangeCallback(SearchFormFragment owner, PropertyLineView mySexPropertyLine, PropertyLineView rubrikPropertyLine) {
        super();

        this.owner = owner;
        this.mySexPropertyLine = mySexPropertyLine;
        this.rubrikPropertyLine = rubrikPropertyLine;
    }

    @Override
    public void onComplete() {
        // change filter conditions in rubrik property line
        DataCache.getFetcher().filterRubrikIds(
                mySexPropertyLine.getText().contains("Mann")
        );
        // Must come after filterRubrikIds, the same order as in onCreateView.
        rubrikPropertyLine
                .setEntriesFromMap(DataCache.getFetcher().getStoredMapCopy("SearchRubrikIds"));
    }
}
