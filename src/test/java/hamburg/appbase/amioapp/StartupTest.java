/*
 * Covers what MainActivity does from launch until a home screen shows, and how it is left again:
 * splash while the start-up data loads, the terms dialog and its stored acceptance, automatic
 * log-in, the connection-error exit, back navigation and log-out. Most tests first set agbaccepted
 * in the app's preferences file so the terms dialog stays away; the terms tests leave it unset.
 * start builds the activity from the launcher intent after resetting app state and registering
 * billing, and it returns before the start-up requests finish, so callers wait for the drawer
 * themselves. The drawer count tells the states apart: 4 items logged out, 9 logged in.
 */
package hamburg.appbase.amioapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import stubs.AmioServer;
import stubs.BillingHost;

/** Start-up, terms dialog, automatic log-in, connection error, back and log-out, from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
	/**
	 * Lookup tables that the start-up stores in DataCache's fetcher; each must be non-empty once
	 * the drawer is up.
	 */
	private static final String[] TABLES = { "StaatIds", "TierkreiszeichenIds", "PremiumModelle", "RubrikIds",
			"MediumIds", "KoerperbauIds", "RaucherIds", "FamilienstandIds", "AnzahlKinderIds",
			"AnzahlKinderImHaushaltIds", "BildungsIds" };

	/** MainActivity through its launcher intent on a fresh app state, without waiting for the start-up. */
	private static ActivityController<MainActivity> start() throws Exception {
		// The server is fetched first, so it exists before the app state is reset and the activity
		// is built.
		AppHost.server();
		AppHost.reset();
		// A fresh billing store is registered for the new activity's billing bind.
		BillingHost.register();
		return Robolectric.buildActivity(MainActivity.class, RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName())).setup();
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("AmioPrefsFile", 0);
	}

	private static int drawerItems(MainActivity a) {
		return ((ListView) a.findViewById(R.id.listview_drawer)).getAdapter().getCount();
	}

	private static View withText(View v, String text) {
		// Only a shown TextView with exactly this text matches; the search goes depth-first and
		// returns the first hit, or null when there is none.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = withText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static String member(String password) throws Exception {
		// The nanoTime suffix keeps the mail unique on the server that the tests share.
		String mail = "j9." + System.nanoTime() + "@example.org";
		AppHost.server().addMember(mail, password, "1234", "J9", "1", "01.01.1980", "20095", "1", "Hamburg");
		return mail;
	}

	@Test
	public void splashUntilStartupAnswersThenLoggedOutHome() throws Exception {
		ActivityController<MainActivity> c;
		synchronized (AppHost.server()) { // the stand-in answers nothing while this is held
			prefs().edit().putBoolean("agbaccepted", true).commit();
			c = start();
			// While the lock is held, the start-up gets no answer, so after 300 ms the splash
			// heart is still shown and the drawer is not.
			AppHost.idleFor(300);
			assertNotNull(c.get().findViewById(R.id.heart));
			assertNull(c.get().findViewById(R.id.drawer_layout));
		}
		// Releasing the lock lets the start-up finish, and the drawer layout then replaces the
		// splash.
		AppHost.idleUntil(() -> c.get().findViewById(R.id.drawer_layout) != null);
		assertNull(c.get().findViewById(R.id.heart));
		for (String table : TABLES) {
			assertFalse(table, DataCache.getFetcher().getStoredMap(table).isEmpty());
		}
		assertEquals(4, drawerItems(c.get()));
		assertTrue(AppHost.screen(c.get()).contains("Mitglieder des Tages"));
	}

	private static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void click(View v) {
		assertNotNull(v);
		v.performClick();
		AppHost.idleFor(100);
	}

	private static void drawer(MainActivity a, int position) {
		shadowOf((ListView) a.findViewById(R.id.listview_drawer)).performItemClick(position);
		AppHost.idleFor(100);
	}

	private static Object content(MainActivity a) {
		return a.getFragmentManager().findFragmentById(R.id.content_frame);
	}

	@Test
	public void termsShowOnFirstStartLinksComeBackAcceptIsStored() throws Exception {
		ActivityController<MainActivity> c = AppHost.launch();
		View terms = dialog().getWindow().getDecorView();
		String[][] links = { { "Allgemeine Geschäftsbedingungen", "html/agb.html" },
				{ "Datenschutzerklärung", "html/datenschutz.html" } };
		for (String[] link : links) {
			// Each link replaces the dialog's start view with a WebView on the asset page; back
			// removes the WebView again and shows the start view.
			click(withText(terms, link[0]));
			WebView web = (WebView) terms.findViewById(R.id.webView);
			assertEquals("file:///android_asset/" + link[1], shadowOf(web).getLastLoadedUrl());
			assertFalse(terms.findViewById(R.id.dialogStart).isShown());
			click(terms.findViewById(R.id.backButton));
			assertTrue(terms.findViewById(R.id.dialogStart).isShown());
			assertNull(terms.findViewById(R.id.webView));
		}
		click(dialog().getButton(Dialog.BUTTON_POSITIVE));
		assertFalse(dialog().isShowing());
		assertTrue(prefs().getBoolean("agbaccepted", false));
		// Destroying the first activity and launching a second one shows that the acceptance
		// survives in the preferences: no terms dialog fragment is added.
		c.pause().stop().destroy();
		MainActivity next = AppHost.launch().get();
		assertNull(next.getFragmentManager().findFragmentByTag("regsiteragbprivacydialog"));
	}

	@Test
	public void denyingTermsClosesTheApp() throws Exception {
		MainActivity a = AppHost.launch().get();
		click(dialog().getButton(Dialog.BUTTON_NEGATIVE));
		// Declining finishes the activity and stores no acceptance.
		assertTrue(a.isFinishing());
		assertFalse(prefs().getBoolean("agbaccepted", false));
	}

	@Test
	public void afterOneLoginTheNextStartLogsInByItself() throws Exception {
		String mail = member("geheim9");
		prefs().edit().putBoolean("agbaccepted", true).commit();
		ActivityController<MainActivity> c = AppHost.launch();
		drawer(c.get(), 0);
		// The login button of the first dialog opens the form with mail and password fields, and
		// its Ok logs in.
		click(dialog().findViewById(R.id.loginButton));
		((EditText) dialog().findViewById(R.id.mailEditText)).setText(mail);
		((EditText) dialog().findViewById(R.id.pwEditText)).setText("geheim9");
		click(dialog().getButton(Dialog.BUTTON_POSITIVE));
		AppHost.idleUntil(() -> DataCache.getInstance().isLoggedIn());
		c.pause().stop().destroy();
		AmioServer.Member m = AppHost.server().memberByEmail(mail);
		// Clearing the server's lastLogin lets the check below show that the second start logged
		// in with the server on its own.
		m.lastLogin = null;
		// start() does not wait for the start-up, so the drawer is awaited below.
		MainActivity a = start().get();
		AppHost.idleUntil(() -> a.findViewById(R.id.drawer_layout) != null);
		assertNotNull(m.lastLogin);
		assertTrue(DataCache.getInstance().isLoggedIn());
		assertEquals(9, drawerItems(a));
		assertTrue(content(a) instanceof HomeFragment);
	}

	@Test
	public void serverDownShowsConnectionErrorAndItsButtonEndsTheApp() throws Exception {
		prefs().edit().putBoolean("agbaccepted", true).commit();
		// A port that was just opened and closed has no listener, so routing every connection
		// through it as a proxy makes each request fail.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		ProxySelector before = ProxySelector.getDefault();
		ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", closed.getLocalPort())));
		// Turns System.exit into a SecurityException that carries the status; checkPermission lets
		// everything else through.
		SecurityManager exitCatcher = new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		};
		try {
			MainActivity a = start().get();
			AppHost.idleUntil(() -> dialog() != null && dialog().isShowing());
			assertTrue(AppHost.screen(a).contains(a.getString(R.string.connection_error)));
			assertNull(a.findViewById(R.id.drawer_layout));
			// Installed only around the click, so the exit is caught there; finally removes it
			// again and restores the proxy.
			System.setSecurityManager(exitCatcher);
			dialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
			try {
				AppHost.idleFor(200);
				fail("the app did not exit");
			} catch (SecurityException e) {
				// The error button ends the app with status 1, and the process is also reported as
				// killed below.
				assertEquals("exit 1", e.getMessage());
			}
		} finally {
			System.setSecurityManager(null);
			ProxySelector.setDefault(before);
		}
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void backGoesHomeFromTopLevelAndLeavesFromHome() throws Exception {
		prefs().edit().putBoolean("agbaccepted", true).commit();
		MainActivity a = AppHost.launch().get();
		// Drawer position 3 is the information screen when logged out.
		drawer(a, 3);
		assertTrue(content(a) instanceof InformationFragment);
		// Back from a top-level screen returns home without finishing; a second back from home
		// finishes the activity.
		a.onBackPressed();
		AppHost.idleFor(100);
		assertTrue(content(a) instanceof NotLoggedInHomeFragment);
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void logoutAsksNoKeepsAllYesLogsOutAndForgetsCredentials() throws Exception {
		String mail = member("geheim9");
		MainActivity a = AppHost.launchAs(mail, "geheim9").get();
		// Position 8 is the log-out item of the 9-item logged-in drawer, and it asks before
		// acting.
		drawer(a, 8);
		click(dialog().getButton(Dialog.BUTTON_NEGATIVE));
		assertTrue(DataCache.getInstance().isLoggedIn());
		assertEquals(9, drawerItems(a));
		assertEquals(mail, prefs().getString("mail", ""));
		assertTrue(content(a) instanceof HomeFragment);
		drawer(a, 8);
		click(dialog().getButton(Dialog.BUTTON_POSITIVE));
		assertFalse(DataCache.getInstance().isLoggedIn());
		assertEquals(4, drawerItems(a));
		assertTrue(content(a) instanceof NotLoggedInHomeFragment);
		// With defaults of "x", these pass only if the keys were overwritten with empty strings,
		// not removed.
		assertEquals("", prefs().getString("mail", "x"));
		assertEquals("", prefs().getString("password", "x"));
	}
}
