package hamburg.appbase.amioapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Raw adapter of PreferenceHeader items. Resource 0 is passed because getView inflates its own
 * layout.
 */
class SettingsCategoryAdapter extends ArrayAdapter {

    final SettingsCategoryFragment fragment;

    /**
     * -1 matches no position, so no row is highlighted.
     */
    private int selectedIndex = -1;

    public void setSelectedIndex(int i) {
        selectedIndex = i;
        // Rebinds all rows so the highlight moves.
        notifyDataSetInvalidated();
    }
    public SettingsCategoryAdapter(SettingsCategoryFragment fragment, Context context, List listResult) {
        super(context, 0, listResult);
        this.fragment = fragment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        PreferenceHeader header = (PreferenceHeader) getItem(position);

        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.setting_category_simple_item, parent, false);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.settingCategoryItemTitle);

        // Populate the data into the template view using the data object
        textView.setText(header.getTitle());
        // Both branches set a color because recycled views keep the previous one.
        if (position == this.selectedIndex) {
            textView.setTextColor(getContext().getResources().getColor(R.color.colorSecondary));
        } else {
            textView.setTextColor(getContext().getResources().getColor(android.R.color.black));
        }

        return convertView;
    }
}
