/*
 * Checks the settings and information screens of MainActivity against AppHost's server: account
 * fields shown and edited, preference switches stored, and the support mail, hotline call and
 * linked pages started as intents. loggedIn adds a server member, fills in the fields the account
 * screen shows and launches already logged in. The Member it keeps is the server's own record, so
 * tests read the app's edits straight from it. settings opens a category by its list position and
 * returns the PreferenceFragment placed in the category frame, which tap and type then drive
 * through its list and dialogs.
 */
package hamburg.appbase.amioapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.AmioServer;

/** Settings (drawer 6) and information (drawer 7, logged out 3, contact tile). */
@RunWith(RobolectricTestRunner.class)
public class SettingsInformationTest {
	private static final String CALL = "android.permission.CALL_PHONE";

	/**
	 * Set by loggedIn; tests compare the app's uploads against this server record.
	 */
	private AmioServer.Member member;

	private MainActivity loggedIn() throws Exception {
		String mail = "j18-" + System.nanoTime() + "@x.example";
		member = AppHost.server().member(AppHost.server().addMember(mail, "pw1", "1111", "Nicky", "2", "01.01.1980", "20095", "1", "Hamburg"));
		// These are changed on the server record before launch, so the app loads them with the
		// profile.
		member.firstName = "Hans";
		member.lastName = "Meier";
		member.street = "Elbweg 1";
		AppHost.server().addPhoto(member.id, new byte[] {1});
		return AppHost.launchAs(mail, "pw1").get();
	}

	private static PreferenceFragment settings(MainActivity a, int category) {
		AppHost.idleUntil(() -> a.findViewById(R.id.settingCategoryListView) != null);
		ListView categories = a.findViewById(R.id.settingCategoryListView);
		// The row view is built from the adapter, so the click does not depend on a laid-out
		// child.
		categories.performItemClick(categories.getAdapter().getView(category, null, categories), category, category);
		AppHost.idleUntil(() -> a.getFragmentManager().findFragmentById(R.id.settingCategoryContentFrame) != null);
		// The cast assumes a PreferenceFragment and fails for any other fragment in that frame.
		return (PreferenceFragment) a.getFragmentManager().findFragmentById(R.id.settingCategoryContentFrame);
	}

	/** Taps the preference's row in the screen's list. */
	private static void tap(PreferenceFragment screen, String key) {
		ListView list = screen.getView().findViewById(android.R.id.list);
		// Every matching row is clicked; findPreference returns the same object that the adapter
		// lists, so an identity comparison finds it.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (screen.findPreference(key) == list.getAdapter().getItem(i)) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			}
		}
		AppHost.idleFor(50);
	}

	private static void type(PreferenceFragment screen, String key, String text) {
		tap(screen, key);
		// The tap above opens the preference's own dialog; the text is set on its EditText before
		// Ok commits it.
		EditTextPreference pref = (EditTextPreference) screen.findPreference(key);
		pref.getEditText().setText(text);
		((AlertDialog) pref.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idleFor(50);
	}

	/** The last activity started with that action since the last call, or null. */
	private static Intent started(MainActivity a, String action) {
		Intent last = null;
		// getNextStartedActivity removes each intent it returns, so this drains the queue, and a
		// later call sees only activities started after this one.
		for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
			// A non-matching intent leaves the earlier match in place.
			last = action.equals(i.getAction()) ? i : last;
		}
		return last;
	}

	private static void openContactTile(MainActivity a) {
		// The contact tile fills in asynchronously, so this waits for its first child before
		// clicking it, and then for the backoffice button of the opened screen.
		AppHost.idleUntil(() -> a.findViewById(R.id.contactFragment) != null && ((ViewGroup) a.findViewById(R.id.contactFragment)).getChildCount() > 0);
		((ViewGroup) a.findViewById(R.id.contactFragment)).getChildAt(0).performClick();
		AppHost.idleUntil(() -> a.findViewById(R.id.buttonBackoffice) != null);
	}

	@Test
	public void settingsListCategoriesAndShowOwnAccount() throws Exception {
		MainActivity a = loggedIn();
		a.setNavigationSelection(6);
		PreferenceFragment account = settings(a, 0);
		// The category names appear in this order, which is the position order that settings uses:
		// 0 account, 1 notifications, 2 signals, 3 premium.
		assertTrue(AppHost.screen(a).contains("Konto\nBenachrichtigungen\nSignale\nPremium\n"));
		// Each pair is a preference key and the value that loggedIn put on the server record;
		// anrede is expected as Herr.
		String[][] shown = {{"anrede", "Herr"}, {"vorname", "Hans"}, {"nachname", "Meier"}, {"nickname", "Nicky"},
				{"anschrift1", "Elbweg 1"}, {"anschrift2", "20095"}, {"anschrift3", "Hamburg"}};
		for (String[] s : shown) {
			assertEquals(s[0], s[1], ((EditTextPreference) account.findPreference(s[0])).getText());
		}
		assertNotNull(settings(a, 1).findPreference("pref_notification_messages"));
		assertNotNull(settings(a, 2).findPreference("prefs_volume_sound"));
		assertNotNull(settings(a, 3).findPreference("pref_premium_expire"));
	}

	@Test
	public void nicknameIsSavedButNamesAndAddressNeedSupport() throws Exception {
		MainActivity a = loggedIn();
		a.setNavigationSelection(6);
		PreferenceFragment account = settings(a, 0);
		type(account, "vorname", "Otto");
		// Changing the first name is refused with a support-only dialog, which is closed with its
		// negative button.
		assertTrue(AppHost.screen(a).contains("Diese Angabe kann nur der Support ändern."));
		AlertDialog support = (AlertDialog) ShadowDialog.getLatestDialog();
		support.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.idleFor(50);
		assertFalse(support.isShowing());
		// The own profile object from before the upload; the wait below needs a new object, not
		// just changed fields.
		Object before = DataCache.getInstance().getOwnProfile();
		type(account, "nickname", "Neuer Nick");
		// First, the upload must reach the server record.
		AppHost.idleUntil(() -> "Neuer Nick".equals(member.nickname));
		// the upload reloads the own profile from the server
		AppHost.idleUntil(() -> DataCache.getInstance().getOwnProfile() != before);
		AppHost.idleFor(200);
		assertEquals("Neuer Nick", DataCache.getInstance().getOwnProfile().displayName);
		// The refused first name never reached the server.
		assertEquals("Hans", member.firstName);
	}

	@Test
	public void notificationAndSoundSwitchesKeepTheirValues() throws Exception {
		MainActivity a = loggedIn();
		a.setNavigationSelection(6);
		tap(settings(a, 1), "pref_notification_messages");
		tap(settings(a, 2), "prefs_volume_sound");
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(a);
		// The defaults are the opposite of the expected values, so a missing key fails: the taps
		// turned the messages and sound switches off, and the untapped suggestions switch must
		// still be stored as true.
		assertFalse(prefs.getBoolean("pref_notification_messages", true));
		assertTrue(prefs.getBoolean("pref_notification_suggestions", false));
		assertFalse(prefs.getBoolean("prefs_volume_sound", true));
	}

	@Test
	public void supportMailCarriesTheTypedText() throws Exception {
		// The contact tile shows on the logged-out home screen, so no member is needed.
		MainActivity a = AppHost.launch().get();
		openContactTile(a);
		((EditText) a.findViewById(R.id.mailText)).setText("Hilfe bitte");
		a.findViewById(R.id.buttonBackoffice).performClick();
		// The mail intent travels inside a chooser, so it is taken from the chooser's
		// EXTRA_INTENT.
		Intent mail = started(a, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertEquals("team@support.example", mail.getData().getSchemeSpecificPart());
		assertEquals("Hilfe bitte", mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
	}

	@Test
	public void hotlineAsksForTheCallPermissionThenCalls() throws Exception {
		MainActivity a = loggedIn();
		a.setNavigationSelection(7);
		AppHost.idleUntil(() -> a.findViewById(R.id.buttonCallcenter) != null);
		a.findViewById(R.id.buttonCallcenter).performClick();
		// Without the permission, the first click starts no call and requests the permission
		// instead.
		assertNull(started(a, Intent.ACTION_CALL));
		assertEquals(CALL, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(a.getApplication()).grantPermissions(CALL);
		// After the grant, the same button places the call directly.
		a.findViewById(R.id.buttonCallcenter).performClick();
		Intent call = started(a, Intent.ACTION_CALL);
		assertEquals("tel:+49400000000", call.getData().toString());
	}

	@Test
	public void pagesFoldOpenAndShutAndCreatorOpensItsLink() throws Exception {
		MainActivity a = loggedIn();
		openContactTile(a);
		String[][] pages = {{"agb", "" + R.id.agbWebView}, {"datenschutz", "" + R.id.dsWebView}, {"impressum", "" + R.id.impressumWebView}};
		for (String[] page : pages) {
			WebView web = a.findViewById(Integer.parseInt(page[1]));
			// Each WebView has its asset page loaded from the start, while it is still hidden.
			assertEquals("file:///android_asset/html/" + page[0] + ".html", shadowOf(web).getLastLoadedUrl());
			// The header is the first child of the WebView's parent; tapping it toggles the page.
			View header = ((ViewGroup) web.getParent()).getChildAt(0);
			assertEquals(View.GONE, web.getVisibility());
			header.performClick();
			assertEquals(View.VISIBLE, web.getVisibility());
			header.performClick();
			// The page hides only after delayed main-looper work, so the looper is run one second
			// ahead before the check.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertEquals(View.GONE, web.getVisibility());
		}
		a.findViewById(R.id.creator).performClick();
		Intent link = started(a, Intent.ACTION_VIEW);
		assertEquals("https://example.com", link.getData().toString());
	}
}
