/*
 * Builds a search form whose property lines are filled from the fetcher's stored maps, restored
 * from saved values and prefilled with the located zip and country. The search button starts
 * either a field search or a box-number search on DataCache.getFetcher() and then shows a
 * SearchResultFragment. storeSearchValues runs from both onSaveInstanceState and onDestroyView,
 * and onCreateView reads the same keys back, so the key names and the way each line is written and
 * read must stay in step. A LOCATION_CHANGED ticket ends the locate animation that onCreateView
 * starts.
 */
package hamburg.appbase.amioapp;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

/**
 * Search form with two modes, field search or box search, chosen by boxSearchActive. The last
 * values are written to the "AmioPrefsFile" preferences and read back in onCreateView.
 */
public class SearchFormFragment extends BaseFragment {

    /**
     * Chooses which field group is shown and which fetcher call performSearch makes. It is a plain
     * field, so it survives view recreation in the same instance but is not written to
     * preferences.
     */
    boolean boxSearchActive = false;

    /**
     * The body is empty, so every debug message passed here is discarded, although callers still
     * build the concatenated strings.
     */
    private static void logDebug(String s) {
    }

    /**
     * Store last search values in shared preferences
     */
    private void storeSearchValues(){
        logDebug("storeSearchValues()");

        Context context = MainActivity.getInstance();
        SharedPreferences prefs = context.getSharedPreferences("AmioPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // getView() is null once the view is gone; then no key is written and commit() stores an
        // unchanged file.
        if (getView() != null){
            // The sex line is stored by its displayed text and restored with
            // selectByDisplayedValue. Rubrik and country are stored by selected key and restored
            // with selectByKey. The free-text lines are stored with getText and restored with
            // setValue.
            editor.putString("mysex", ((PropertyLineView) getView().findViewById(R.id.propertyLineMySex)
               ).getValue() );
            editor.putString("rubrik", ((PropertyLineView) getView().findViewById(R.id.propertyLineSex)
               ).getSelectedKey().toString() );
            editor.putString("country", ((PropertyLineView) getView().findViewById(R.id.propertyLineCountry)
               ).getSelectedKey().toString() );
            editor.putString("age", ((PropertyLineView) getView().findViewById(R.id.propertyLineAge)).getText());
            editor.putString("range", ((PropertyLineView) getView().findViewById(R.id.propertyLineRange)).getText());
            editor.putString("zipcode", ((PropertyLineView) getView().findViewById(R.id.propertyLineZip)).getText());
            editor.putString("box", ((PropertyLineView) getView().findViewById(R.id.propertyLineMobilebox)).getText());
        }
        // commit() writes synchronously before returning, unlike apply().
        editor.commit();
    }

    /**
     * Populates the found location into the search fields
     */
    private void populateLocation(View view){
        logDebug("Displaying zipcode found: " + DataCache.getInstance().getPostalCode());
        ((PropertyLineView)view.findViewById(R.id.propertyLineZip)).setValue(DataCache.getInstance().getPostalCode() );

        // The zip is always overwritten, but the country changes only for DE, AT or CH; any other
        // code keeps the current country selection.
        String countryCode = DataCache.getInstance().getCountryCode();
        // A switch on a null String throws NullPointerException, hence this check.
        if (countryCode != null) {
            logDebug("Displaying country code found: " + countryCode);
            switch (countryCode){
                case "DE":
                    ((PropertyLineView) (view.findViewById(R.id.propertyLineCountry)
                    )).selectByDisplayedValue("Deutschland");
                    break;
                case "AT":
                    ((PropertyLineView) (view.findViewById(R.id.propertyLineCountry)
                    )).selectByDisplayedValue("\u00d6sterreich");
                    break;
                case "CH":
                    ((PropertyLineView) (view.findViewById(R.id.propertyLineCountry)
                    )).selectByDisplayedValue("Schweiz");
                    break;
            }
        }

        // Stops the loader animation started in onCreateView or by LocateClickListener.
        view.findViewById(R.id.locateButton).clearAnimation();

    }

    /**
     * Exactly one of the two field groups is visible afterwards, and the info text is swapped with
     * it.
     */
    final void setBoxMode(View view, boolean isBoxMode) {
        // Set before the views change, so performSearch later reads the same mode the screen
        // shows.
        boxSearchActive = isBoxMode;
        view.findViewById(R.id.searchFields).setVisibility(boxSearchActive ? View.GONE:View.VISIBLE);
        view.findViewById(R.id.searchFieldsBox).setVisibility(boxSearchActive ? View.VISIBLE:View.GONE);
        ((TextView) view.findViewById(R.id.searchBoxText)).setText(
                boxSearchActive ? R.string.search_text_info:R.string.search_text_info_box);
    }

    /**
     * Collects all selected search parameters and
     * executes search
     */

    final void performSearch(View view) {
        // The result fragment shows a progress bar while the model's contacts are still null, so
        // it can be shown right after the search starts.
        SearchResultFragment searchResultFragment = new SearchResultFragment();

        // Only the visible group is read. Values in the hidden group stay in their lines and are
        // still stored by storeSearchValues.
        if (!boxSearchActive) {

            PropertyLineView rubrikPropertyLine =
                    (PropertyLineView) view.findViewById(R.id.propertyLineSex);

            PropertyLineView countryPropertyLine =
                    (PropertyLineView) view.findViewById(R.id.propertyLineCountry);

            PropertyLineView agePropertyLine =
                    (PropertyLineView) view.findViewById(R.id.propertyLineAge);

            PropertyLineView rangePropertyLine =
                    (PropertyLineView) view.findViewById(R.id.propertyLineRange);

            PropertyLineView zipPropertyLine =
                    (PropertyLineView) view.findViewById(R.id.propertyLineZip);

            // extract values from fields and perform search

            String rubrik = rubrikPropertyLine.getSelectedKey().toString();
            // Example: "18 – 30 Jahre" becomes "18 – 30", then ["18", "30"]. The separator is an
            // en dash with spaces; a value without it gives one element and ages[1] throws.
            String ageText = agePropertyLine.getValue().replace(" Jahre", "");
            String[] ages = ageText.split(" \u2013 ");
            String zip = zipPropertyLine.getValue();
            // Example: "bis 50 Km" becomes "50". A "+" is removed as well.
            String radiusString = rangePropertyLine.getValue().replace("bis ", "");
            radiusString = radiusString.replace(" Km", "");
            radiusString = radiusString.replace("+", "");
            String countryId = countryPropertyLine.getSelectedKey().toString();

            // Argument order: rubrik key, minimum age, maximum age, country key, zip, radius.
            DataCache.getFetcher().startSearch(rubrik, ages[0],ages[1], countryId, zip,radiusString);

        } else {
            PropertyLineView boxPropertyLine =
                    (PropertyLineView) view.findViewById(R.id.propertyLineMobilebox);
            // Box search reads getText, matching how storeSearchValues saves this line, while the
            // field search reads getValue.
            DataCache.getFetcher()
                   .searchByBoxNr(boxPropertyLine.getText());
        }

        // getActivity() is null while the fragment is detached.
        MainActivity activity = ((MainActivity) getActivity());
        activity.showFragment(searchResultFragment);
    }

    @Override
  public void onTicket(Ticket ticket) {
        // Only LOCATION_CHANGED is handled; other ticket types are ignored.
        switch (ticket.type) {
            case LOCATION_CHANGED:
                // Uses whatever view is current when the ticket arrives.
                populateLocation(getView());
                break;
            default:

        }
    }
    @Override
    public void onCreate(Bundle savedIstanceState) {
        super.onCreate(savedIstanceState);
        // Without this, onCreateOptionsMenu is not called.
        setHasOptionsMenu(true);
    }

    /**
     * This inflates no menu of its own. It relabels the first item already in the menu, whose
     * action view must be a TextView.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        ((TextView) (menu.getItem( 0 ).getActionView() )).setText(
                getString(R.string.searchActionBarTitle));
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View result = inflater.inflate(R.layout.search_layout, container, false);

        // my sex

        PropertyLineView rubrikPropertyLine = (PropertyLineView) result.findViewById(R.id.propertyLineSex);
        rubrikPropertyLine.setEditable(true);
        PropertyLineView mySexPropertyLine = (PropertyLineView) result.findViewById(R.id.propertyLineMySex);
        // Logged out, the user picks their own sex and its label sets the fetcher's male flag
        // before the rubrik options load. Logged in, that field is hidden and the rubrik is
        // preselected from the own profile.
        if (!DataCache.getInstance().isLoggedIn()){
            mySexPropertyLine.setVisibility(View.VISIBLE);
            mySexPropertyLine.setEditable(true);
            mySexPropertyLine.setSelectionListener(new MySexChangeCallback(
                    this, mySexPropertyLine, rubrikPropertyLine));
            // Flag first, then options, in the same order as MySexChangeCallback.
            DataCache.getFetcher().filterRubrikIds(
                    mySexPropertyLine.getText().contains("Mann")
            );
            rubrikPropertyLine.setEntriesFromMap(DataCache.getFetcher().getStoredMapCopy("SearchRubrikIds"));
        } else {
            mySexPropertyLine.setVisibility(View.GONE);

            rubrikPropertyLine
                  .setEntriesFromMap(
                         DataCache.getFetcher().getStoredMapCopy("SearchRubrikIds"));

            // Without an own profile nothing is preselected.
            if (DataCache.getInstance().getOwnProfile() != null) {
                // getMatchingRubrikId turns the profile's own rubrikId into the key to search for.
                // AccountRulesTest expects a member with rubrik "3" to see "Einen Mann" here.
                rubrikPropertyLine
                     .selectByKey(DataCache.getFetcher().getMatchingRubrikId(DataCache.getInstance().getOwnProfile().rubrikId));
            }
        }

        // country

        PropertyLineView countryPropertyLine = (PropertyLineView) result.findViewById(R.id.propertyLineCountry);
        // Entries come from the stored "StaatIds" map, and populateLocation later picks among them
        // by displayed name.
        countryPropertyLine.setEntriesFromMap(
                DataCache.getFetcher().getStoredMapCopy("StaatIds"));
        countryPropertyLine.setEditable(true);
        PropertyLineView agePropertyLine = (PropertyLineView) result.findViewById(R.id.propertyLineAge);
        agePropertyLine.setEditable(true);
        PropertyLineView rangePropertyLine = (PropertyLineView) result.findViewById(R.id.propertyLineRange);
        rangePropertyLine.setEditable(true);
        PropertyLineView zipPropertyLine = (PropertyLineView) result.findViewById(R.id.propertyLineZip);
        zipPropertyLine.setEditable(true);
        PropertyLineView boxPropertyLine =
                (PropertyLineView) result.findViewById(R.id.propertyLineMobilebox);
        // Every line is made editable before the stored values below are applied.
        boxPropertyLine.setEditable(true);

        // get settings
        Context context = MainActivity.getInstance();
        // Same file and keys as storeSearchValues. This runs after setEntriesFromMap and after the
        // profile-based preselection, so a stored rubrik overrides that preselection.
        SharedPreferences settings = context.getSharedPreferences(
                "AmioPrefsFile", Context.MODE_PRIVATE);
        String mysex = settings.getString("mysex", null);
        if (mysex != null){
            mySexPropertyLine.selectByDisplayedValue(mysex);
            // Logged out, reloads the rubrik options for the restored sex before the rubrik below.
            if (mySexPropertyLine.selectionListener != null) mySexPropertyLine.selectionListener.onComplete();
        }
        // This is restored after the sex line, so the key is selected among the options that the
        // restored sex left in place.
        String rubrik = settings.getString("rubrik", null);
        if (rubrik != null){
            rubrikPropertyLine.selectByKey(rubrik);
        }
        String country = settings.getString("country", null);
        if (country != null){
            countryPropertyLine.selectByKey(country);
        }
        // Each free-text value is applied only when a key exists, so on a first start the lines
        // keep what the layout gave them.
        String age = settings.getString("age", null);
        if (age != null){
            agePropertyLine.setValue(age);
        }
        String range = settings.getString("range", null);
        if (range != null){
            rangePropertyLine.setValue(range);
        }
        String zip = settings.getString("zipcode", null);
        if (zip != null){
            zipPropertyLine.setValue(zip);
        }
        String box = settings.getString("box", null);
        if (box != null){
            boxPropertyLine.setValue(box);
        }

        Button searchButton = (Button) result.findViewById(R.id.searchButton);
        searchButton.setOnClickListener(new SearchButtonListener( this ));

        View searchBoxText = result.findViewById(R.id.searchBoxText);
        searchBoxText.setOnClickListener(new SearchBoxToggleListener( this ));
        // Reapplies the mode held in boxSearchActive to the new view.
        setBoxMode( result, boxSearchActive );

        View locateButton = result.findViewById(R.id.locateButton);
        // One Animation instance is shared by the start below and by LocateClickListener.
        Animation animation = AnimationUtils.loadAnimation(MainActivity.getInstance(), R.anim.amioloader);
        locateButton.setOnClickListener(new LocateClickListener(this, locateButton, animation));
        // Runs until populateLocation clears it when LOCATION_CHANGED arrives.
        locateButton.startAnimation(animation);

        // With the permission already granted, the lookup starts at once; otherwise it is only
        // requested, with request code 36, the same value LocateClickListener uses.
        if (AmioApplication.checkOrRequestPermission(MainActivity.instance,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    MainActivity.instance.getString(R.string.location_explanation), 36)){
            // This is reached only when the permission check returns true.
            AppUtils.resetLocationAndLookup();
        }

        return result;
    }

    //
    // storing search values in shared preferences
    //
    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // The view still exists here; in onDestroy it is already gone.
        storeSearchValues();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        logDebug("onSaveInstanceState()");

        // Search values go to shared preferences, not to outState, and are stored before super
        // runs.
        storeSearchValues();

        super.onSaveInstanceState(outState);
    }
}
