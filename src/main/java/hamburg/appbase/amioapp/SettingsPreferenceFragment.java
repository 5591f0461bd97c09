/*
 * Preference screen built from an XML resource id that the caller supplies through
 * setPreferencesResId.
 */
package hamburg.appbase.amioapp;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SettingsPreferenceFragment extends PreferenceFragment {

    private int preferencesResId = -1;

    public void setPreferencesResId(int id) {
        this.preferencesResId = id;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The resource is loaded only here, so the id must be set before onCreate; left at -1 the
        // screen stays empty.
        if (preferencesResId != -1) {
            addPreferencesFromResource(preferencesResId);
        }

        setHasOptionsMenu(true);
    }

    /**
     * Writes the settings title into the first menu item's action view, which must be a TextView.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        ((TextView) (menu.getItem( 0 ).getActionView() )).setText(
                getString(R.string.settingsActionBarTitle));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);

    }
}
