/*
 * Lists the settings categories from DataCache, shows each category's preference screen and reacts
 * to preference edits. The inflated layout decides the mode: with a settingCategoryList container
 * every category gets its own item view holding an embedded preference fragment, otherwise a
 * ListView and adapter select one category whose fragment fills a shared content frame. While
 * resumed it listens to the default shared preferences; edits to the listed personal fields show a
 * support notice, and any other edit sends the own profile to the server.
 */
package hamburg.appbase.amioapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingsCategoryFragment
        extends Fragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    private List categories = new ArrayList();
    /**
     * Set only in list mode, and selectCategory depends on it, so selection can only happen after
     * the adapter exists.
     */
    private SettingsCategoryAdapter categoryAdapter = null;
    private static void logDebug(String s){
    }

    void selectCategory(int position){
        categoryAdapter.setSelectedIndex(position);
        // Row n maps to header n because the adapter was built on this same categories list.
        PreferenceHeader parentHeader = (PreferenceHeader) categories.get(position);
        SettingsPreferenceFragment settingsFragment = new SettingsPreferenceFragment();
        settingsFragment.setPreferencesResId(parentHeader.getPreferencesResId());
        // replace removes the fragment of the previous selection from the shared frame.
        getActivity().getFragmentManager().beginTransaction().replace(R.id.settingCategoryContentFrame, settingsFragment).commit();
        Log.i("setSelectedIndex", ""+ position);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        categories = DataCache.getInstance().getSettingsCategories();

        final View result = inflater.inflate(R.layout.setting_category_layout, container, false);
        ViewGroup categoryLayout = (ViewGroup) result.findViewById(R.id.settingCategoryList);
        logDebug( categories.size() + " "+toString() );
        if (categoryLayout != null) {
            logDebug(categories.size() + "");
            for (PreferenceHeader parentHeader : (List<PreferenceHeader>) categories) {
                ViewGroup categoryTabItem = (ViewGroup) inflater.inflate(R.layout.settings_category_item_layout, null);
                ((TextView) categoryTabItem.findViewById(R.id.settingCategoryTitleTextView)).setText(parentHeader.getTitle());
                FrameLayout contentFrame = (FrameLayout) categoryTabItem.findViewById(R.id.settingCategoryContentFrame);
                // Every item is inflated from the same layout and so carries the same frame id; a
                // generated id sends each replace transaction to its own frame instead of the
                // first match.
                contentFrame.setId(View.generateViewId());
                SettingsPreferenceFragment settingsFragment = new SettingsPreferenceFragment();
                settingsFragment.setPreferencesResId(parentHeader.getPreferencesResId());
                getActivity().getFragmentManager().beginTransaction().replace(contentFrame.getId(), settingsFragment).commit();

                categoryLayout.addView(categoryTabItem);
            }
        } else {
            ListView categoryListView = (ListView) result.findViewById(R.id.settingCategoryListView);
            categoryAdapter = new SettingsCategoryAdapter(this,
                    categoryListView.getContext(), categories);
            categoryListView.setAdapter(categoryAdapter);
            categoryListView.setOnItemClickListener(new SettingsCategoryClickListener(this, this));

            // Preselects the first category so the content frame is filled when the screen opens.
            selectCategory(0);
        }
        return result;
    }

    @Override
    public void onPause(){
        // Pairs with the registration in onResume, so edits are only handled while this screen is
        // in front.
        PreferenceManager.getDefaultSharedPreferences(MainActivity.getInstance()).unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();
        PreferenceManager.getDefaultSharedPreferences(MainActivity.getInstance()).registerOnSharedPreferenceChangeListener(this);
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {

        logDebug("Changed preferences " + key);

        // Changes to these keys get the support notice instead of a server update.
        List itemsRequiringSupport = Arrays.asList( new String[]{
                "anrede", "vorname", "nachname",
                "anschrift1", "anschrift2", "anschrift3",
                "telefon"
        } );

        if (itemsRequiringSupport.contains(key)) {
            Dialog dialog = new AlertDialog.Builder(getActivity()).setMessage(
                    R.string.settings_support_content
                    ).setTitle(R.string.settings_support_title)
                    .setCancelable(true)
                    .setNegativeButton( R.string.audio_dialog_close_button,
                            new SettingsSupportDismissListener(this)).create();

            dialog.show();
        } else {
            // Every other changed key triggers a send of the whole own profile built from the
            // preferences.
            ProfilePreferences.sendOwnProfileFromPreferencesToServer();
        }
    }
}
