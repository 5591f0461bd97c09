/*
 * Renders each NavigationItem of a drawer list into a recycled drawer_list_item row. The title
 * colour depends on the item's selection state, and a counter badge appears only when the count is
 * positive. The selected colour is read each time a row is bound, so setSelectedColor changes only
 * rows bound after the call.
 */
package hamburg.appbase.amioapp.b;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import hamburg.appbase.amioapp.R;

import java.util.List;

///
/// A simple ListAdapter for the DrawerFragment
///
public class DrawerListAdapter extends ArrayAdapter {

    /**
     * 0 as an ARGB colour int is fully transparent; NavigationDrawerFragment passes its own value
     * in through setSelectedColor.
     */
    private int selectedColor = 0;
    private int unselectedColor = Color.BLACK;

	public DrawerListAdapter(Context context, List objects) {
		super(context, 0, objects);
	}

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The raw ArrayAdapter returns Object, so each element must be a NavigationItem or this
        // cast throws ClassCastException.
        NavigationItem item = (NavigationItem)getItem(position);

        // A row is inflated only when the list offers no recycled view. A reused row carries no
        // stale data because every field below is reset for each position.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.drawer_list_item, parent, false);
        }

        TextView title = (TextView)convertView.findViewById(R.id.title);
        TextView counter = (TextView)convertView.findViewById(R.id.counter);
        ImageView icon = (ImageView)convertView.findViewById(R.id.icon);

        title.setText(item.getTitle());
        title.setTextColor(item.isSelected() ? selectedColor : unselectedColor);
        icon.setImageResource(item.getIconRes());

        // A zero or negative count hides the badge; a count of 3 shows "3" on either the selected
        // or the normal rounded background.
        if (item.getCounter() < 1)
            counter.setVisibility(View.GONE);
        else {
            counter.setVisibility(View.VISIBLE);
            counter.setBackgroundResource(item.isSelected() ? R.drawable.rounded_corner_selection : R.drawable.rounded_corner);
            // Joining with the empty string turns the int into text, because setText with a bare
            // int would treat it as a string resource id.
            counter.setText(""+item.getCounter());
        }

        return convertView;
    }
}
