package hamburg.appbase.amioapp.b;

/**
 * Callbacks interface that all activities using this fragment must implement.
 */
public interface NavigationDrawerCallbacks {
	/**
	 * index is the list position, or -1 for the home image.
	 */
	void onNavigationDrawerItemSelected(int index, boolean fromDrawer);
}
