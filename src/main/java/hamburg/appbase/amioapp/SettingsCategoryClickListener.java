/*
 * Forwards a tap on a settings category row to selectCategory, so the highlight moves and that
 * category's preference fragment replaces the content frame.
 */
package hamburg.appbase.amioapp;

import android.view.View;
import android.widget.AdapterView;

class SettingsCategoryClickListener implements AdapterView.OnItemClickListener {
    final SettingsCategoryFragment outerFragment;
    final SettingsCategoryFragment fragment;

    SettingsCategoryClickListener(SettingsCategoryFragment outerFragment, SettingsCategoryFragment fragment) {
        this.outerFragment = outerFragment;
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        fragment.selectCategory( position );
    }
}
