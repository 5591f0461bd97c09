/*
 * Shows one page of the registration form, chosen by setMode, and moves data between its views and
 * a map of field names to strings. Text fields are found by resource name through FormFieldMap.
 * The category and state spinners are filled from the cached "RubrikIds" and "StaatIds" maps: the
 * map keys are what gets stored, and the map values are what the user sees. setValues may run
 * before setMode, because the map is kept and inflating then preselects both spinners from it.
 */
package hamburg.appbase.amioapp.registerlogindialog;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import hamburg.appbase.amioapp.DataCache;
import hamburg.appbase.amioapp.MainActivity;
import hamburg.appbase.amioapp.R;
import hamburg.appbase.amioapp.model.Country;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class RegisterFormLayout extends LinearLayout {

    /**
     * Last map passed to setValues. It is null until then, and inflateLayout reads it to choose
     * the initial spinner entries.
     */
    private Map values;

    /**
     * Map keys for the category and state spinner selections, used both in the map given to
     * setValues and in the map collectValues returns.
     */
    private String categoryKey = "rubrikID";
    private String stateKey = "staatID";
    /**
     * Field names checked by collectValues, setValues and validate; only the map's values are
     * read.
     */
    private HashMap<String, String> fieldKeys = new FormFieldMap(this);

    public RegisterFormLayout(Context context) {
        super(context);
    }

    /**
     * Returns the map key whose display text equals the selected item, e.g. with {"3" -> "Sport"}
     * and "Sport" selected the result is "3". When countryValues is true the values are
     * Country and their title is compared. The loop never breaks, so with duplicate titles
     * the last match wins. With no match the result is null.
     */
    private String findKeyByValue(Spinner spinner, Map myMap, boolean countryValues){
        String value = null;
        String selectedValue = (String) spinner.getSelectedItem();
        Set set = myMap.entrySet();
        Iterator iterator = set.iterator();
        while(iterator.hasNext()){
            Map.Entry entry = (Map.Entry) iterator.next();
            value = (countryValues ? ((Country) entry.getValue()).title : (String) entry.getValue()).contentEquals(selectedValue)
                    ? (String) entry.getKey() : value;
        }
        return value;
    }

    /**
     * Fills the spinner with display texts in the map's iteration order. The entry whose key is
     * selectedKey is preselected. A null or unmatched selectedKey keeps the first entry.
     */
    private void populateSpinner(Spinner spinner, Map myMap, boolean countryValues, String selectedKey){
        ArrayList<String> list = new ArrayList<String>();
        ArrayList<Object> keys = new ArrayList<Object>();
        Set set = myMap.entrySet();
        Iterator iterator = set.iterator();
        while(iterator.hasNext()){
            Map.Entry entry = (Map.Entry) iterator.next();
            keys.add(entry.getKey());
            if(countryValues) list.add(((Country) entry.getValue()).title);
            else list.add((String) entry.getValue());
        }
        // The display list and keys are filled in one pass, so a key's index in keys is its
        // spinner position; e.g. keys ["1","2"] with selectedKey "2" selects position 1.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getContext(), android.R.layout.simple_spinner_item,  list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        if(selectedKey != null){
            int pos = keys.indexOf(selectedKey);
            if(pos != -1){
                spinner.setSelection(pos);
            }
        }
    }

    /**
     * The list is built in the same iteration order as populateSpinner, so positions line up with
     * the adapter as long as the map is unchanged. When countryValues is true the key must exist,
     * or reading title throws.
     */
    private void selectSpinnerItem(Spinner spinner, Map myMap, boolean countryValues, String key){
        String item = countryValues ? ((Country) myMap.get(key)).title : (String) myMap.get(key);
        ArrayList<String> list = new ArrayList<String>();
        Set set = myMap.entrySet();
        Iterator iterator = set.iterator();
        while(iterator.hasNext()){
            Map.Entry entry = (Map.Entry) iterator.next();
            if(countryValues) list.add(((Country) entry.getValue()).title);
            else list.add((String) entry.getValue());
        }
        // indexOf finds the first equal text, so with duplicate titles the first such entry is
        // selected even when key belongs to a later one.
        int pos = list.indexOf(item);
        if(pos != -1){
            spinner.setSelection(pos);
        }
    }

    // Debug output is disabled.
    private static void logDebug(String s){
    }

    /**
     * Inflates the page for mode into this layout, then wires whichever optional views it
     * contains. BOTH and LOGIN inflate nothing, so every lookup below finds no view unless
     * children are already present.
     */
    private void inflateLayout(RegisterMode mode, Context context){
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        switch(mode){
            case REGISTER1: inflater.inflate(R.layout.register_login_register_layout1, this);
                break;
            case REGISTER2: inflater.inflate(R.layout.register_login_register_layout2, this);
                break;
            case REGISTER3: inflater.inflate(R.layout.register_login_register_layout3, this);
                break;
        }
        Spinner categorySpinner = (Spinner) findViewById(R.id.categorySpinner);
        Spinner stateSpinner = (Spinner) findViewById(R.id.stateSpinner);
        // Spinners are preselected from the stored values, or stay on their first entry when no
        // values were given.
        if(categorySpinner != null) populateSpinner(categorySpinner,DataCache.getFetcher().getStoredMap("RubrikIds"),
                false, (this.values != null ? (String) this.values.get(categoryKey) : null));
        if(stateSpinner != null) populateSpinner(stateSpinner,DataCache.getFetcher().getStoredMap("StaatIds"),
                true, (this.values != null ? (String) this.values.get(stateKey) : null));
        // A click on the birthday field opens a date picker through BirthdayClickListener.
        EditText birthdayEditText = (EditText) findViewById(R.id.birthdayEditText);
        if(birthdayEditText != null) birthdayEditText.setOnClickListener(new BirthdayClickListener(this, birthdayEditText));
        // The view with ID autoCompleteTextView acts as the locate control; clicking it runs the
        // permission checks, which may fill the phone and address fields.
        View locateButton = findViewById(R.id.autoCompleteTextView);
        if(locateButton != null)locateButton.setOnClickListener(new PermissionClickListener(this));
    }

    /**
     * Copies the device's line-1 number into the phone field and is called by
     * PermissionClickListener. It stops without any change when the number is null or the page has
     * no phone field.
     */
    final void fillPhoneNumber() {
        TelephonyManager tMgr =(TelephonyManager)MainActivity.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        String number = tMgr.getLine1Number();
        if(number == null) return;
        EditText phoneEditText = (EditText) findViewById(R.id.phoneNumberEditText);
        if(phoneEditText == null) return;
        phoneEditText.setText(number);
    }

    /**
     * Returns this so mode can be chained after construction. Each call inflates another page into
     * the same layout.
     */
    public RegisterFormLayout setMode(RegisterMode mode, Context context){
        inflateLayout(mode, context);
        return this;
    }

    /**
     * Builds a new map from the current page. Each text field that is found and holds non-empty
     * text is stored under its field name, e.g. cityEditText holding "Hamburg" gives "city" ->
     * "Hamburg", and empty fields are left out. Each spinner on the page adds its selected key,
     * which is null when no display text matches.
     */
    public Map collectValues(){
        Map hm = new HashMap();
        Collection<String> set = fieldKeys.values();
        Iterator<String> iterator = set.iterator();
        while(iterator.hasNext()){
            String name = iterator.next();
            // getIdentifier turns "city" into the ID of cityEditText; a name with no matching view
            // on this page is skipped by the null check.
            EditText editText = (EditText) this.findViewById(this.getResources().getIdentifier(name + "EditText", "id", this.getContext().getPackageName()));
            if(editText != null){
                String value = editText.getText().toString();
                if(!value.isEmpty()) hm.put(name, value);
            }
        }
        Spinner categorySpinner = (Spinner) findViewById(R.id.categorySpinner);
        Spinner stateSpinner = (Spinner) findViewById(R.id.stateSpinner);
        if(categorySpinner != null) hm.put(categoryKey, findKeyByValue(categorySpinner,DataCache.getFetcher().getStoredMap("RubrikIds"), false));
        if(stateSpinner != null) hm.put(stateKey, findKeyByValue(stateSpinner,DataCache.getFetcher().getStoredMap("StaatIds"), true));
        return hm;
    }

    /**
     * Needs errorTextView on the current page, since the lookup result is used without a check.
     */
    public void showError(String error){
        TextView errorTextView = (TextView) findViewById(R.id.errorTextView);
        errorTextView.setText(error);
    }

    /**
     * Keeps values for a later inflation, then writes each entry into its text field on the
     * current page; values must not be null. A field whose name is absent from the map is set from
     * a null entry.
     */
    public void setValues(Map values){
        this.values = values;
        Collection<String> set = fieldKeys.values();
        Iterator<String> iterator = set.iterator();
        while(iterator.hasNext()){
            String name = iterator.next();
            EditText editText = (EditText) this.findViewById(this.getResources().getIdentifier(name + "EditText", "id", this.getContext().getPackageName()));
            if(editText != null)editText.setText((CharSequence) values.get(name));
        }
        Spinner categorySpinner = (Spinner) findViewById(R.id.categorySpinner);
        Spinner stateSpinner = (Spinner) findViewById(R.id.stateSpinner);
        // A spinner entry is chosen only when its key is present; selectSpinnerItem maps the key
        // to its display text and then to a position.
        if(categorySpinner != null && values.get(categoryKey) != null) selectSpinnerItem(categorySpinner,DataCache.getFetcher().getStoredMap("RubrikIds"), false, (String) values.get(categoryKey));
        if(stateSpinner != null && values.get(stateKey) != null) selectSpinnerItem(stateSpinner,DataCache.getFetcher().getStoredMap("StaatIds"), true,(String) values.get(stateKey));
        if(values.get("zipcode") == null || !((String) values.get("zipcode")).isEmpty());
        if(values.get("phoneNumber") == null || !((String) values.get("phoneNumber")).isEmpty());
    }

    /**
     * Checks every text field on the current page and marks each empty one, so all empty fields
     * are flagged at once rather than only the first. It returns false if any field is empty, and
     * spinners are not checked.
     */
    public boolean validate(){
        boolean result = true;
        Collection<String> set = fieldKeys.values();
        Iterator<String> iterator = set.iterator();
        while(iterator.hasNext()){
            EditText editText = (EditText) this.findViewById(this.getResources().getIdentifier(iterator.next() + "EditText", "id", this.getContext().getPackageName()));
            if (editText == null) continue;
            if(editText.getText().toString().isEmpty()){
                editText.setError("Darf nicht leer sein.");
                result =  false;
            }
        }
        return result;
    }

    /**
     * Fills the address fields and the country spinner from the location cached in DataCache.
     * Nothing changes unless all four cached values are non-null and the page has both a zipcode
     * field and a state spinner; the city and street fields are then expected to exist as well.
     */
    public void showLocation(){
        Spinner stateSpinner = (Spinner) findViewById(R.id.stateSpinner);
        EditText zipcodeEditText = (EditText) findViewById(R.id.zipcodeEditText);
        EditText cityEditText = (EditText) findViewById(R.id.cityEditText);
        EditText streetEditText = (EditText) findViewById(R.id.streetEditText);
        String countryCode = DataCache.getInstance().getCountryCode();
        String zipcodeValue = DataCache.getInstance().getPostalCode();
        String placeValue = DataCache.getInstance().getCity();
        String streetValue = DataCache.getInstance().getStreet();
        logDebug("displayLocation() -> stateSpinner null? " + (stateSpinner == null)
                + " zipcodeEditTest null? " + (zipcodeEditText == null)
                + " countryCode null? " + (countryCode == null)
                + " zipCode null? " + (zipcodeValue == null)
        );
        if(countryCode != null && zipcodeValue != null && placeValue != null && streetValue != null){
            if(zipcodeEditText != null && stateSpinner != null){
                logDebug("displayLocation() -> set zipcode " + zipcodeValue);
                zipcodeEditText.setText(zipcodeValue);
                cityEditText.setText(placeValue);
                streetEditText.setText(streetValue);
                // Scans every stored country for the title that matches the country code, e.g.
                // code "AT" selects the entry titled "Österreich". Only DE, AT and CH have a
                // title; any other code leaves the spinner as it is.
                Set<String> keys = DataCache.getFetcher().getStoredMap("StaatIds").keySet();
                Iterator<String> iterator = keys.iterator();
                while(iterator.hasNext()){
                    String key = iterator.next();
                    switch (countryCode){
                        case "DE":
                            if(((Country) DataCache.getFetcher().getStoredMap("StaatIds").get(key)).title.equals("Deutschland"))
                                selectSpinnerItem(stateSpinner,DataCache.getFetcher().getStoredMap("StaatIds"), true, key);
                            break;
                        case "AT":
                            if(((Country) DataCache.getFetcher().getStoredMap("StaatIds").get(key)).title.equals("Österreich"))
                                selectSpinnerItem(stateSpinner,DataCache.getFetcher().getStoredMap("StaatIds"), true,key);
                            break;
                        case "CH":
                            if(((Country) DataCache.getFetcher().getStoredMap("StaatIds").get(key)).title.equals("Schweiz"))
                                selectSpinnerItem(stateSpinner,DataCache.getFetcher().getStoredMap("StaatIds"), true, key);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Needs a progressBar view on the current page. The bar is shown while loading and removed
     * from layout otherwise.
     */
    public void setLoading(boolean loading){
        this.findViewById(R.id.progressBar).setVisibility(loading ? LinearLayout.VISIBLE : LinearLayout.GONE);
    }

}
