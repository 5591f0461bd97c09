/*
 * Drives the app under Robolectric for the tests. One AmioServer is started on first use and kept
 * for the whole JVM. launch wipes the app's static state, registers billing and builds
 * MainActivity from the launcher intent; launchAs first stores credentials so that start-up logs
 * in. Every wait goes through idleUntil, which moves the main looper on in 50 ms steps while real
 * time passes, so the app's background threads can answer. screen gathers the visible texts that
 * the tests assert on.
 */
package hamburg.appbase.amioapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.AmioServer;
import stubs.BillingHost;

/**
 * The host's part under Robolectric, for the start and the tests: the server stand-in, the billing
 * stand-in, the launch through the launcher intent, and the main looper run while the app's
 * background threads answer.
 */
public class AppHost {
	/**
	 * Shared by every test in the JVM: created on the first call to server() and never stopped
	 * here.
	 */
	private static AmioServer server;

	/**
	 * Synchronized, so two first calls at the same moment still start only one server.
	 */
	public static synchronized AmioServer server() throws Exception {
		if (server == null) {
			server = AmioServer.start();
		}
		return server;
	}

	/** Launches MainActivity as the launcher does, on a fresh app state, and lets it start up. */
	public static ActivityController<MainActivity> launch() throws Exception {
		server();
		// Must run before the activity is built, or the previous test's DataCache, start-up
		// handler and MainActivity.instance would carry over into this launch.
		reset();
		BillingHost.register();
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		// setup() can return before the drawer layout exists, so the looper is run until it is
		// found.
		idleUntil(() -> controller.get().findViewById(R.id.drawer_layout) != null);
		return controller;
	}

	/**
	 * Launches MainActivity as a member who logged in before and accepted the terms: the stored
	 * credentials log it in at start, and the main looper runs until the own profile is loaded.
	 */
	public static ActivityController<MainActivity> launchAs(String mail, String password) throws Exception {
		// Written with commit rather than apply, so the values are on disk before launch() builds
		// the activity that reads them; the file name and keys must match the ones the app reads.
		RuntimeEnvironment.getApplication().getSharedPreferences("AmioPrefsFile", 0).edit()
				.putString("mail", mail).putString("password", password).putBoolean("agbaccepted", true).commit();
		ActivityController<MainActivity> controller = launch();
		// The login runs in the background after start-up, so waiting for the drawer alone is not
		// enough here.
		idleUntil(() -> DataCache.getInstance().isLoggedIn() && DataCache.getInstance().getOwnProfile() != null);
		return controller;
	}

	/** The app keeps its state in statics, which outlive one test in the same sandbox. */
	static void reset() throws Exception {
		// A null instance lets DataCache build a fresh one on next use; a new InitHandler gives
		// start-up a fresh handler.
		setStatic(DataCache.class, "instance", null);
		setStatic(MainActivity.class, "startup", new InitHandler());
		setStatic(AmioClient.class, "imageLoader", null);
		MainActivity.instance = null;
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/**
	 * Runs the main looper until the condition holds, moving its clock on as time passes, which
	 * animations and the image loader wait for; fails after ten seconds.
	 */
	public static void idleUntil(BooleanSupplier condition) {
		// The deadline is in wall-clock time, because the looper's own clock is moved on
		// separately and would run far ahead.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Moves the looper clock 50 ms ahead and runs whatever fell due, before the condition
			// is checked, so even a condition that already holds gets one looper pass.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting on the app");
			}
			// A short real sleep gives the app's background threads time to post their results to
			// the looper.
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Runs the main looper for a while, for background work whose end shows nothing. */
	public static void idleFor(long millis) {
		long end = System.currentTimeMillis() + millis;
		// With millis 300 the loop runs about four or five times (50 ms looper step plus 20 ms
		// sleep each), so the looper clock moves on by roughly 200 to 250 ms; with 0 it still
		// makes one 50 ms pass.
		idleUntil(() -> System.currentTimeMillis() >= end);
	}

	/** The texts that the screen shows, the activity's views first, then each open dialog. */
	public static String screen(Activity activity) {
		StringBuilder out = new StringBuilder();
		texts(activity.getWindow().getDecorView(), out);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				out.append("--- dialog\n");
				texts(dialog.getWindow().getDecorView(), out);
			}
		}
		return out.toString();
	}

	private static void texts(View view, StringBuilder out) {
		// A hidden view skips its whole subtree, so texts inside a gone container never show up.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts add nothing, so blank fields leave no empty lines in the result.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
