package hamburg.appbase.amioapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import hamburg.appbase.amioapp.b.NavigationDrawerCallbacks;
import hamburg.appbase.amioapp.b.NavigationDrawerFragment;
import hamburg.appbase.amioapp.b.NavigationItem;
import hamburg.appbase.amioapp.registerlogindialog.RegisterLoginDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

public class MainActivity extends BaseActivity implements NavigationDrawerCallbacks {
	public static MainActivity instance = null;

	private static InitHandler startup = new InitHandler();

	private NavigationDrawerFragment navigationFragment;
	private ArrayList loggedInItems;
	private ArrayList loggedOutItems;
	private int fragmentCount; // fragments on the content stack; -1 until the first navigation item is shown
	private Dialog errorDialog;
	private boolean tablet = false;
	boolean destroyed = false;

	public boolean agbAccepted = false;

	private HashMap fragmentCache = new HashMap();
	private Stack fragmentStack = new Stack();

	public MainActivity() {
		loggedInItems = new ArrayList();
		loggedOutItems = new ArrayList();
		fragmentCount = -1;
	}

	/**
	 * The three arrays must be index-aligned; the titles array sets the item count, and an icon
	 * missing at an index becomes -1. Both TypedArrays are recycled before returning.
	 */
	private ArrayList buildNavigationItems(int ridTitles, int ridIconsSelected, int ridIcons) {
		ArrayList<NavigationItem> result = new ArrayList<NavigationItem>();
		String[] titles = getResources().getStringArray(ridTitles);
		TypedArray iconsSelected = getResources().obtainTypedArray(ridIconsSelected);
		TypedArray icons = getResources().obtainTypedArray(ridIcons);
		for (int i = 0; i < titles.length; i++) {
			result.add(new NavigationItem(titles[i], icons.getResourceId(i, -1), iconsSelected.getResourceId(i, -1), 0, false));
		}
		iconsSelected.recycle();
		icons.recycle();
		return result;
	}

	// Debug logging is disabled in this build.
	static void logDebug(final String msg) {
	}

	static void logError(String msg) {
		Log.e("AMIO_MA", msg);
	}
	private TextView createTitleView(String title) {
		TextView view = new TextView(MainActivity.getInstance());
		view.setText(title);
		view.setTextColor(MainActivity.getInstance().getResources().getColor(R.color.white));
		view.setPadding(20, 0, 40, 0);
		view.setTextSize(tablet ? 28 : 20);
		return view;
	}

	public static MainActivity getInstance() {
		return instance;
	}

	private void createDirectories() {
		logDebug("Creating directories");
		String filesPath = getFilesDir().getAbsolutePath();
		AmioClient.filePath = filesPath + "/images/";
		AmioClient.bgtDir = filesPath + "/bgt/";
		AmioClient.tempDir = filesPath + "/records/";
		AmioClient.messageDir = filesPath + "/msg/";
		new java.io.File(AmioClient.messageDir).mkdirs();
		new java.io.File(AmioClient.tempDir).mkdirs();
		new java.io.File(AmioClient.bgtDir).mkdirs();
		new java.io.File(AmioClient.filePath).mkdirs();
	}

	private void startPolling() {
		destroyed = false;
		DataCache.getInstance().setAudioPlaying(false);
		logDebug("initPollingThread -> start");
		PollingThread poller = new PollingThread(this);
		poller.start();
	}

	private void showPhotoDialogIfNeeded() {
		// Shown only when logged in and the loaded own profile has no photo; the tag lookup keeps
		// a second copy from being shown, for example after recreation.
		if (DataCache.getInstance().isLoggedIn() && 
			(DataCache.getInstance().getOwnProfile() != null && !DataCache.getInstance().getOwnProfile().hasImages()) &&
			getFragmentManager().findFragmentByTag("fotoDialog") == null) {
			PhotoDialog dialog = new PhotoDialog();
			dialog.show(getFragmentManager(), "fotoDialog");
		}
	}

	private ArrayList getLoggedInItems() {
		return buildNavigationItems(R.array.navigationTitlesLoggedIn, R.array.selectedNavigationIconsLoggedIn, R.array.navigationIconsLoggedIn);
	}

	private ArrayList getLoggedOutItems() {
		return buildNavigationItems(R.array.navigationTitlesNotLoggedIn, R.array.selectedNavigationIconsNotLoggedIn, R.array.navigationIconsNotLoggedIn);
	}

	final void setupMainUi() {
		List<PreferenceHeader> preferences = new ArrayList<PreferenceHeader>();
		preferences.add(new PreferenceHeader(getResources().getString(R.string.prefs_category_accountManagement), R.xml.preference_account_managment));
		preferences.add(new PreferenceHeader(getResources().getString(R.string.prefs_category_notification), R.xml.preference_notification));
		preferences.add(new PreferenceHeader(getResources().getString(R.string.prefs_category_volume), R.xml.preference_volume));
		preferences.add(new PreferenceHeader(getResources().getString(R.string.prefs_category_premium), R.xml.preference_premium));
		DataCache.getInstance().setSettingsCategories(preferences);
		setContentView(R.layout.drawer_main);
		navigationFragment = (NavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.navigation_fragment_placeholder);
		if (navigationFragment == null) {
			navigationFragment = new NavigationDrawerFragment();
			getFragmentManager().beginTransaction().replace(R.id.navigation_fragment_placeholder, navigationFragment).commit();
		}
		navigationFragment.setDrawerLayout((android.support.v4.widget.DrawerLayout) findViewById(R.id.drawer_layout));
		navigationFragment.setSelectedColor(getResources().getColor(R.color.colorPrimary));
		navigationFragment.setItems(DataCache.getInstance().isLoggedIn() ? loggedInItems : loggedOutItems);
		logDebug("showApp -> lastFragmentsSize " + fragmentCount);
		// fragmentCount stays -1 only when no navigation has happened and none was restored from
		// saved state, so a recreated activity keeps the content fragments the framework restored
		// instead of reselecting.
		if (fragmentCount == -1) {
			onNavigationDrawerItemSelected(navigationFragment.getSelectedPosition(), false);
		}
		// Must run after setContentView: the drawer_main layout decides tablet mode by whether the
		// drawer is present, overriding the value taken from the splash layout.
		tablet = navigationFragment.isDrawerAbsent();
		updateMessageCounter();
		updateSuggestionCounter();
		startPolling();
		showPhotoDialogIfNeeded();
	}

	private void updateMessageCounter() {
		int msgCount = DataCache.getInstance().getUnreadCount();
		logDebug("Loading new messages to the navigation menu " + msgCount);
		setMessageCounter(msgCount);
	}

	private void updateSuggestionCounter() {
		int sgCount = DataCache.getInstance().getSuggestionCount();
		logDebug("Loading new suggestion to the navigation menu " + sgCount);
		setSuggestionCounter(sgCount);
	}

	private void showSplash() {
		setContentView(R.layout.splash_main);
		tablet = findViewById(R.id.splashTablet) != null;
		findViewById(R.id.heart).startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.loader));
	}

	private void showLogoutDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.getInstance());
		builder.setMessage(R.string.logout_dialog_text)
				.setTitle(R.string.logout_dialog_title);
		builder.setPositiveButton(R.string.logout_dialog_positive_button, new ConfirmClickListener(this));
		builder.setNegativeButton(R.string.logout_dialog_negative_button, new NoOpClickListener(this));
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	public void onNavigationDrawerItemSelected(int position, boolean newItem) {
		Fragment newFragment = null;

		if (DataCache.getInstance().isLoggedIn()) {
			newFragment = getFragmentLoggedIn(position);
		} else {
			newFragment = getFragmentNotLoggedIn(position);
		}
		FragmentManager fragmentManager = getFragmentManager();
		// Runs even when the position opens a dialog and yields no fragment, so the back stack is
		// cleared in that case too.
		popBackStackIfAny();
		if (newFragment != null) {
			// The stack and count are reset to mirror a single top-level fragment, which replace()
			// puts in the content frame.
			fragmentStack = new Stack();
			fragmentStack.push(newFragment);
			fragmentCount = 1;
			try {
				fragmentManager.beginTransaction()
						.replace(R.id.content_frame, newFragment)
						.commit();
			} catch (IllegalStateException e) {
				logError("onNavigationItemClicked() -> illegal state " + e.getMessage());
				Process.killProcess(Process.myPid());
				System.exit(1);
			}
		}
	}

	public void showFragment(Fragment f) {
		navigationFragment.setMenuButtonEnabled(false);
		FragmentManager fragmentManager = getFragmentManager();
		// Only MessageListFragment gets a findable tag; every other fragment is added with an
		// empty tag.
		String name = (f instanceof MessageListFragment) ? "messagelistfragment" : "";
		fragmentManager.beginTransaction().add(R.id.content_frame, f, name).addToBackStack(f.getTag()).commit();
		fragmentStack.push(f);
		// Counts the top-level fragment plus every fragment added on top of it.
		fragmentCount++;
	}

	@Override
	public void handleEvent(Ticket ticket) {
		switch (ticket.type) {
			case AUTHENTICATION:
				onLoginStateChanged();
				break;
			case MESSAGES_CHANGED:
				updateMessageCounter();
				break;
			case SUGGESTIONS_CHANGED:
				updateSuggestionCounter();
				break;
			case ONLINE_CHECK_DONE:
				if (ticket.result == TicketResult.NOT_OK) {
					showConnectionError();
				}
				break;
			default:
				break;
		}
	}

	public void showToast(String msg) {
		this.runOnUiThread(new ToastRunnable(this, msg));
	}

	public void setNavigationSelection(int newPos) {
		navigationFragment.onDrawerItemSelected(newPos);
	}

	public Fragment getFragmentNotLoggedIn(int position) {
		logDebug("getFragmentNotLoggedIn -> map size " + fragmentCache.size());
		// The cache is keyed by the boxed position; a miss builds a new fragment for that
		// position.
		Fragment newFragment = (Fragment) fragmentCache.get(position);
		boolean ok = true;
		if (newFragment == null) {
			logDebug("fragment not found " + position);
			switch (position) {
				// -1 is the home entry, selected on login change and on back from a top-level
				// screen.
				case -1:
					newFragment = new NotLoggedInHomeFragment();
					break;
				case 0:
					// Positions 0 and 2 open dialogs instead of fragments: ok=false leaves the
					// drawer selection as it was and null is returned, so the content frame is not
					// replaced.
					new RegisterLoginDialogFragment().show(getFragmentManager(), "rldFragment");
					ok = false;
					break;
				case 1:
					newFragment = new SearchFormFragment();
					break;
				case 2:
					new BoxNrDialogFragment().show(getFragmentManager(), "sFragment");
					ok = false;
					break;
				case 3:
					newFragment = new InformationFragment();
					break;
				default:
					newFragment = new NotLoggedInHomeFragment();
					break;
			}
		}
		if (ok) {
			navigationFragment.selectItem(position);
		}
		return newFragment;
	}

	public void setMessageCounter(int newCount) {
		// Without the drawer (splash) the update is logged and dropped; before the drawer's view
		// exists the count is kept on the item and shows once its adapter is built.
		if (navigationFragment == null) {
			logError("setMessageMenuCounter -> navigationFragment is null: " + (navigationFragment == null));
		} else {
			// Index 1 is the conversations entry in the logged-in menu.
			navigationFragment.setCounter(newCount, 1);
		}
	}

	public void setSuggestionCounter(int newCount) {
		if (navigationFragment == null) {
			logError("setSuggestionMenuCounter -> navigationFragment is null: " + (navigationFragment == null));
		} else {
			// Index 4 is the suggestions entry in the logged-in menu.
			navigationFragment.setCounter(newCount, 4);
		}
	}
	
	public Fragment getFragmentLoggedIn(int position) {
		Fragment newFragment = (Fragment) fragmentCache.get(position);
		boolean ok = true;
		if (newFragment == null) {
			logDebug("getFragmentLoggedIn -> Fragment not found " + position);
			switch (position) {
				case -1:
					newFragment = new HomeFragment();
					break;
				case 0:
					ProfileDetailFragment fragment = new ProfileDetailFragment();
					fragment.setProfile(DataCache.getInstance().getOwnProfile());
					newFragment = fragment;
					break;
				case 1:
					newFragment = new ConversationContainerFragment();
					break;
				case 2:
					newFragment = new SearchFormFragment();
					break;
				case 3:
					newFragment = new FavoritesFragment();
					break;
				case 4:
					newFragment = new SuggestionResultsFragment();
					break;
				case 5:
					newFragment = new PremiumFragment();
					break;
				case 6:
					newFragment = new SettingsCategoryFragment();
					break;
				case 7:
					newFragment = new InformationFragment();
					break;
				// Logout shows a confirmation dialog and returns no fragment.
				case 8:
					ok = false;
					showLogoutDialog();
					break;
				default:
					newFragment = new HomeFragment();
					break;
			}
		}
		if (ok) {
			navigationFragment.selectItem(position);
		}
		return newFragment;
	}

	public void finishActivity() {
		finish();
	}

	public boolean isTablet() {
		return tablet;
	}

	public void showConnectionError() {
		errorDialog = new AlertDialog.Builder(this)
			.setMessage(R.string.connection_error)
			.setTitle(R.string.connection_error_title)
			.setCancelable(true)
			.setPositiveButton(R.string.quit, new CancelClickListener(this))
			.setOnDismissListener(new ExitOnDismissListener(this))
			.create();
		errorDialog.show();
	}
	public void popBackStackIfAny() {
		FragmentManager fragmentManager = getFragmentManager();
		if (fragmentManager.getBackStackEntryCount() > 0) {
			// Pops every entry, the first one included, synchronously, so the back stack is empty
			// before the caller commits its replace.
			fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}

	public void clearFragmentCache() {
		fragmentCache.clear();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// Only this request code is routed to the request queue; all other results are
			// ignored.
			case 23454:
				DataCache.getBillingManager().handleActivityResult(resultCode, data);
				break;
		}
	}

	@Override
	public void onBackPressed() {
		if (navigationFragment != null) {
			// With nothing on the back stack, back first returns to home (-1); only from home does
			// it leave the activity.
			if (getFragmentManager().getBackStackEntryCount() == 0) {
				if (navigationFragment.getSelectedPosition() != -1) {
					navigationFragment.onDrawerItemSelected(-1);
				} else {
					super.onBackPressed();
				}
			} else {
				// popBackStack is asynchronous, so the count read below still includes the entry
				// being popped: a count of 1 means the last added fragment is going, and the menu
				// button is enabled again.
				getFragmentManager().popBackStack();
				// The size check keeps fragmentCount and the stack from going below the top-level
				// fragment.
				if (fragmentStack.size() > 0) {
					fragmentCount--;
					fragmentStack.pop();
				}
				Log.d("backstack count", "" + getFragmentManager().getBackStackEntryCount());
				if (getFragmentManager().getBackStackEntryCount() == 1) {
					navigationFragment.setMenuButtonEnabled(true);
				}
			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("AMIO", "Running in DEBUG mode: false");
		logDebug("onCreate -> start");
		// Paths are set before super.onCreate, which recreates saved fragments that may already
		// use them.
		createDirectories();
		super.onCreate(savedInstanceState);

		SharedPreferences settings = getSharedPreferences("AmioPrefsFile", Context.MODE_PRIVATE);
		agbAccepted = settings.getBoolean("agbaccepted", false);

		loggedInItems = getLoggedInItems();
		loggedOutItems = getLoggedOutItems();
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		// Must be set before setupMainUi, because helpers such as createTitleView and
		// showLogoutDialog go through getInstance().
		MainActivity.instance = this;
		DataCache.getInstance().loadPreferences();
		if (savedInstanceState != null) {
			fragmentCount = savedInstanceState.getInt("fragment_stack", -1);
			Log.d(this.getClass().getName(), "lastFragments size: " + fragmentCount);
		}
		// startup is static and outlives a recreated activity; stored credentials are applied only
		// on a fresh start, and with none it reloads.
		startup.resume();
		if (savedInstanceState == null) {
			if (DataCache.getInstance().getCredentials().isIncomplete()) {
				startup.reload();
			} else {
				startup.setCredentials(DataCache.getInstance().getCredentials());
			}
		}
		// An already initialized startup goes straight to the main UI; otherwise the splash shows
		// until the callback arrives.
		if (startup.isInitialized()) {
			setupMainUi();
		} else {
			showSplash();
			startup.setInitCallback(new MainInitCallback(this));
		}
		DataCache.getBillingManager().initialize();
		logDebug("onCreate -> done");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		// Tablets get the long action bar title, phones the short one.
		int resId = tablet ? R.string.homeActionBarTitle : R.string.homeActionBarTitleShort;
		TextView text = createTitleView(getString(resId));
		MenuItem item = menu.getItem(0);
		item.setActionView(text);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		logDebug("onDestroy");

		destroyed = true;
		// Dismissed here so the dialog's window does not outlive the activity.
		if (errorDialog != null) {
			errorDialog.dismiss();
		}
		startup.unregisterListener();
		DataCache.getInstance().cancelRequests();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (!navigationFragment.onOptionsItemSelected(item)) {
			switch (item.getItemId()) {
				case android.R.id.home:
					onBackPressed();
					return true;
			}

			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 36: {
				// An empty result array means the request was interrupted; only a grant of the
				// first permission is acted on.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					AppUtils.resetLocationAndLookup();
					logDebug("onRequestPermissionsResult granted");
				}
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		DataCache.getFetcher().scheduleOnlineCheck();
		// Shown on every resume until the accepted flag is set, unless it is still open.
		if (!agbAccepted && getFragmentManager().findFragmentByTag("regsiteragbprivacydialog") == null) {
			new AgbDialogFragment().show(getFragmentManager(), "regsiteragbprivacydialog");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle out) {
		// Restored in onCreate; -1 there means the first navigation item is shown again.
		out.putInt("fragment_stack", fragmentCount);
		super.onSaveInstanceState(out);
	}

	@Override
	protected void onStop() {
		super.onStop();
		DataCache.getInstance().saveAll();
	}

	public void onLoginStateChanged() {
		boolean loggedIn = DataCache.getInstance().isLoggedIn();

		logDebug("Login state changed to " + loggedIn);
		DataCache.getInstance().savePreferences();
		if (navigationFragment != null) {
			// Cached fragments belong to the previous login state and menu, so they are dropped
			// before switching to the matching items and home.
			clearFragmentCache();
			navigationFragment.setItems(loggedIn ? loggedInItems : loggedOutItems);
			onNavigationDrawerItemSelected(-1, false);
		}
	}
}
