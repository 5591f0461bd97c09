/*
 * Hosts the navigation drawer list: it holds the NavigationItem list, binds it through a
 * DrawerListAdapter, and tracks the selected position and the counters. It also wires an action
 * bar drawer toggle onto a DrawerLayout that the host supplies. setUpDrawer, run from
 * onCreateView, does nothing unless setDrawerLayout was called first. Clicks on list rows and on
 * the home image both go to onDrawerItemSelected, which closes the drawer and notifies the host
 * activity through NavigationDrawerCallbacks. The selected position and the menu-button state
 * survive recreation through the saved-instance Bundle.
 */
package hamburg.appbase.amioapp.b;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import hamburg.appbase.amioapp.R;

import java.util.ArrayList;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends Fragment {

	private NavigationDrawerCallbacks callbacks;

	/**
	 * Package-private so DrawerToggle can reorder and relayout its children while sliding; null
	 * means no drawer is present.
	 */
	DrawerLayout drawerLayout;

	private ListView drawerListView;
	private View fragmentView;

	/**
	 * Package-private so SyncStateRunnable can call syncState; it stays null until setUpDrawer
	 * finds a layout.
	 */
	android.support.v7.app.ActionBarDrawerToggle drawerToggle;

	/**
	 * -1 means no item is selected; onCreate restores it from the Bundle.
	 */
	private int selectedPosition = -1;

	private DrawerListAdapter adapter;
	private boolean menuButtonEnabled = true;
	private ArrayList items = new ArrayList<>();
	/**
	 * Kept so that an adapter created later in setItems still receives a colour set earlier.
	 */
	private int selectedColor = -1;
	private static void log (String text) {
	}
	private static void logError (String text) {
			Log.e("AMIO_NAV", text);
	}
	private android.support.v7.app.ActionBar getActionBarCompat () {
		// The hosting activity must be an AppCompatActivity, or this cast throws
		// ClassCastException.
		return ((android.support.v7.app.AppCompatActivity)getActivity()).getSupportActionBar();
	}
	public int getSelectedPosition () {
		return selectedPosition;
	}
	public void setSelectedColor (int color) {
		selectedColor = color;
		if (adapter != null)
			adapter.setSelectedColor(color);
	}
	/**
	 * Positions past the end are logged and ignored; with 4 items, position 4 returns early.
	 * Otherwise the counter changes in place and the adapter redraws.
	 */
	public void setCounter(int counter, int position) {
			if (position >= items.size()) {
				logError("setCounter -> size " + items.size() + " with position " + position);
				return;
			}
			log("setCounter -> counter " + counter + ", position " + position);

			NavigationItem item = (NavigationItem) items.get(position);
			if (item == null)
				return;
			item.setCounter(counter);
			if (adapter != null)
				adapter.notifyDataSetChanged();
	}
	public void setDrawerLayout (DrawerLayout drawerLayout) {
		this.drawerLayout = drawerLayout;
	}
    /**
     * Always replaces the list reference, but the adapter is rebuilt only once the ListView
     * exists; before that, onCreateView calls this again with the stored list.
     */
    public void setItems(ArrayList aitems) {
		items = aitems;
		if (drawerListView != null) {
            Log.d(getClass().getSimpleName(),selectedPosition+":"+aitems.size());
            // Re-marks the restored selection on the new items; selectedPosition 2 with 5 items
            // flags item 2, and out-of-range positions are skipped.
            if (selectedPosition > -1 && selectedPosition < aitems.size())
            ((NavigationItem)aitems.get(selectedPosition)).setSelected(true);
            adapter = new DrawerListAdapter(getActivity(), aitems);
			adapter.setSelectedColor(selectedColor);
			drawerListView.setAdapter(adapter);
		}
	}
	public void setDrawerIndicatorEnabled (boolean enabled) {
		if (drawerToggle != null) {
			drawerToggle.setDrawerIndicatorEnabled(enabled);
		}
	}
	/**
	 * Clears every item's flag first so at most one stays selected. A negative position leaves all
	 * flags cleared and is stored as the selection.
	 */
	public void selectItem (int position) {
		for(NavigationItem item : (ArrayList<NavigationItem>) items)
			item.setSelected(false);
		if (position >= 0)
			((NavigationItem)items.get(position)).setSelected(true);
		if (drawerListView != null)
			drawerListView.setItemChecked(position, true);
		selectedPosition = position;
	}
	/**
	 * Locked means closed and not swipeable; setMenuButtonEnabled drives this as the inverse of
	 * the indicator flag.
	 */
	public void setDrawerLocked (boolean locked) {
		if (drawerLayout != null)
			drawerLayout.setDrawerLockMode(locked ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
	}
	public boolean isDrawerAbsent () {
		return drawerLayout == null;
	}
	/**
	 * Requires an AppCompatActivity host for the action bar. syncState is posted to the layout's
	 * queue, so it runs later on the UI thread rather than inside this call.
	 */
	public void setUpDrawer () {
		if (drawerLayout != null) {
			drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
			android.support.v7.app.ActionBar ab = getActionBarCompat();
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setHomeButtonEnabled(true);
			drawerToggle = new DrawerToggle(this, getActivity(), drawerLayout, R.string.drawer_open, R.string.drawer_close);
			drawerLayout.post(new SyncStateRunnable(this));
			drawerLayout.setDrawerListener(drawerToggle);

            // Reapplies the saved or default menu-button state now that a toggle exists, because
            // earlier calls found drawerToggle null and did nothing.
            setMenuButtonEnabled(menuButtonEnabled);
		}
	}
    public void onDrawerItemSelected(int position)
    {
        if (this.drawerLayout != null)
            this.drawerLayout.closeDrawers();

        // fromDrawer is passed as false for both list rows and the home image.
        if(callbacks != null)
            callbacks.onNavigationDrawerItemSelected(position, false);
    }
    public void setMenuButtonEnabled(boolean on)
    {
        menuButtonEnabled = on;
        setDrawerIndicatorEnabled(on);
        setDrawerLocked(!on);
    }

	public DrawerListAdapter getAdapter () {
		return adapter;
	}
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Lets onOptionsItemSelected receive action bar clicks such as the home button.
		setHasOptionsMenu(true);
	}

    public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// A host that does not implement the callback interface fails here with a clearer
			// message.
			this.callbacks = (NavigationDrawerCallbacks)activity;
			return;
		} catch (ClassCastException ex) {
			throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
		}
	}
	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
		// Forwards configuration changes to the toggle only when one exists.
		if (drawerToggle != null)
			drawerToggle.onConfigurationChanged(configuration);
	}
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reset first so that a fresh instance starts with no selection; the Bundle keys match
		// onSaveInstanceState.
		selectedPosition = -1;
		if (savedInstanceState != null) {
			selectedPosition = savedInstanceState.getInt("selected_navigation_drawer_position", -1);
            menuButtonEnabled = savedInstanceState.getBoolean("menuButtonEnable", true);
		}
	}

	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
		fragmentView = layoutInflater.inflate(R.layout.navigation_fragment, viewGroup, false);
		drawerListView = (ListView)fragmentView.findViewById(R.id.listview_drawer);
		drawerListView.setOnItemClickListener(new ItemClickListener(this));

		// Binds items that were set before the view existed.
		if (items != null)
			setItems(items);

		fragmentView.findViewById(R.id.home_image).setOnClickListener(new HomeClickListener(this, this));
		setUpDrawer();
		return fragmentView;
	}
	public void onDetach() {
		super.onDetach();
		// Cleared so that no selection is reported to an activity that is gone.
		callbacks = null;
	}
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns false when there is no toggle, leaving the item to other handlers.
		return drawerToggle != null && drawerToggle.onOptionsItemSelected(item);
	}
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putInt("selected_navigation_drawer_position", selectedPosition);
        savedInstanceState.putBoolean("menuButtonEnable",menuButtonEnabled);
	}

}
