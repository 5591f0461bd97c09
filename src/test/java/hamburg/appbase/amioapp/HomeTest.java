/*
 * Covers the home screens, logged out and logged in, under Robolectric. Each test fills the shared
 * server with unique members, messages, suggestions and photos, launches the app, then taps tiles
 * and rows and compares the shown texts or the fragment in the content frame with what the server
 * holds. Helpers flatten a view's texts into "a|b|" strings, read drawer badges through the
 * drawer's adapter, and pull the swipe-refresh layout by hand with touch events followed by a
 * reflective animation-end call. Fixed idles follow taps, because those steps leave nothing on
 * screen to wait for.
 */
package hamburg.appbase.amioapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Base64;

import stubs.AmioServer;

/** Home screens (logged out and in), members of the day, new members and the drawer counters. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * Image bytes that the tests upload as member photos; the tests only check that some drawable
	 * appears.
	 */
	static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

	/** A member who seeks rubrik 3 but no age, so the server suggests nobody by itself. */
	static String member(String mail, String name) throws Exception {
		AmioServer s = AppHost.server();
		String id = s.addMember(mail, "pw", "1234", name, "2", "01.01.1990", "20095", "1", "Hamburg");
		s.member(id).partnerMin = "01.01.1900";
		s.member(id).partnerMax = "01.01.2000";
		return id;
	}

	/** The age the rows show: whole 365-day years since the birthday. */
	static int age(String birthday) throws Exception {
		// Integer division truncates and leap days are ignored; 12,000 days after the birthday
		// gives 12000 / 365 = 32 (32.88 cut down), so near a birthday this can differ by one from
		// the calendar age.
		return (int) ((System.currentTimeMillis() - new SimpleDateFormat("dd.MM.yyyy").parse(birthday).getTime()) / (365L * 86400000));
	}

	static String content(MainActivity a) {
		// Throws a NullPointerException when nothing is in the content frame.
		Fragment f = a.getFragmentManager().findFragmentById(R.id.content_frame);
		return f.getClass().getSimpleName();
	}

	static void tap(View v) {
		v.performClick();
		AppHost.idleFor(300);
	}

	static View tile(MainActivity a, int container) {
		// Each tile container holds its tile as its first child.
		return ((ViewGroup) a.findViewById(container)).getChildAt(0);
	}

	static void tapRow(ListView list, int position) {
		// The on-screen child is passed as the clicked view, with its position and an id of 0.
		list.performItemClick(list.getChildAt(position), position, 0);
		AppHost.idleFor(500);
	}

	static String texts(View v) {
		StringBuilder out = new StringBuilder();
		// Unlike AppHost.screen, visibility is checked only on the TextView itself, children of
		// hidden groups are still visited, and empty texts add an empty field; the exact equality
		// checks below depend on this format.
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			out.append(((TextView) v).getText()).append('|');
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			out.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return out.toString();
	}

	/** The badge of a drawer row: its text, or "" while hidden. */
	static String counter(MainActivity a, int position) {
		ListView drawer = (ListView) a.findViewById(R.id.listview_drawer);
		// The badge comes from a fresh row view built by the adapter, so it shows the adapter's
		// current count whether or not the drawer is open.
		TextView badge = (TextView) drawer.getAdapter().getView(position, null, drawer).findViewById(R.id.counter);
		return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
	}

	/**
	 * Pulls the refresh layout down by a finger. Robolectric draws no frames, so the end of the
	 * spinner's animation, after which the layout calls its listener, is signalled as a frame would.
	 */
	static void pull(ViewGroup layout) throws Exception {
		long t = SystemClock.uptimeMillis();
		// The finger goes down at y 10, moves to 60 and then 400, and lifts at 400, all at x 50
		// and 10 ms apart: a 390-pixel pull.
		int[] ys = { 10, 60, 400, 400 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 4; i++) {
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, actions[i], 50, ys[i], 0));
		}
		// onAnimationEnd is not public, so it is reached by reflection and called on each child
		// with the simple class name CircleImageView.
		Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
		animationEnd.setAccessible(true);
		for (int i = 0; i < layout.getChildCount(); i++) {
			if (layout.getChildAt(i).getClass().getSimpleName().equals("CircleImageView")) {
				animationEnd.invoke(layout.getChildAt(i));
			}
		}
	}

	static void closeDialogs() {
		// Dismisses every dialog shown so far, including ones that are already closed.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			d.dismiss();
		}
		AppHost.idleFor(200);
	}

	@Test
	public void loggedOutTilesOpenTheirDialogsAndScreens() throws Exception {
		// Marks the terms as accepted, as launchAs does, but without credentials, so the app
		// starts logged out.
		RuntimeEnvironment.getApplication().getSharedPreferences("AmioPrefsFile", 0).edit().putBoolean("agbaccepted", true).commit();
		MainActivity a = AppHost.launch().get();
		tap(tile(a, R.id.registerFragment));
		assertTrue(AppHost.screen(a).contains("Schritt 1 von 3"));
		closeDialogs();
		tap(tile(a, R.id.loginFragment));
		assertTrue(AppHost.screen(a).contains("Mit Boxnummer und PIN anmelden"));
		closeDialogs();
		tap(tile(a, R.id.messageSendFragment));
		assertTrue(AppHost.screen(a).contains("Nachricht an Boxnummer"));
		closeDialogs();
		tap(tile(a, R.id.contactFragment));
		assertEquals("InformationFragment", content(a));
		// Back returns to the home screen, so the next tile is on screen again.
		a.onBackPressed();
		AppHost.idleFor(300);
		tap(tile(a, R.id.searchFragment));
		assertEquals("SearchFormFragment", content(a));
	}

	@Test
	public void loggedOutListsShowTheServersMembersAndOpenTheirProfiles() throws Exception {
		AmioServer s = AppHost.server();
		String id = member("n" + System.nanoTime() + "@x.de", "Nora");
		s.addPhoto(id, PNG);
		MainActivity a = AppHost.launch().get();
		ListView newest = (ListView) a.findViewById(R.id.newMemberFragment).findViewById(R.id.listView);
		// Waits until the first new-member row exists and its progress bar is gone, that is, until
		// its photo has loaded.
		AppHost.idleUntil(() -> newest.getChildCount() > 0 && newest.getChildAt(0).findViewById(R.id.progressBar).getVisibility() == View.GONE);
		View row = newest.getChildAt(0);
		// The row shows exactly name, age and town, each as a non-empty text.
		assertEquals("Nora|" + age("01.01.1990") + "|Hamburg|", texts(row));
		assertNotNull(((ImageView) row.findViewById(R.id.imageView)).getDrawable());
		ListView ofTheDay = (ListView) a.findViewById(R.id.membersOfTheDayFragment).findViewById(R.id.listView);
		assertTrue(ofTheDay.getChildCount() > 0);
		for (int i = 0; i < ofTheDay.getChildCount(); i++) {
			// Members of the day are chosen by the server, so each row is checked against the
			// server member that the adapter item names.
			AmioServer.Member m = s.member(((PersonListAdapter) ofTheDay.getAdapter()).getItem(i).profileId);
			assertTrue(texts(ofTheDay.getChildAt(i)).startsWith(m.nickname + "|"));
			assertTrue(texts(ofTheDay.getChildAt(i)).endsWith("|" + m.town + "|"));
		}
		tapRow(newest, 0);
		assertEquals("ProfileDetailFragment", content(a));
		assertTrue(AppHost.screen(a).contains("Profil von Nora"));
		// the profile covers the home screen beneath it and takes its taps
		View profile = a.getFragmentManager().findFragmentById(R.id.content_frame).getView();
		// A clickable profile view with a background keeps taps and drawing from reaching the home
		// screen beneath it.
		assertTrue(profile.isClickable() && profile.getBackground() != null);
	}

	@Test
	public void loggedInTilesShowOwnProfileMessagesAndSuggestions() throws Exception {
		AmioServer s = AppHost.server();
		String mail = "h" + System.nanoTime() + "@x.de";
		String id = member(mail, "Hugo");
		s.addPhoto(id, PNG);
		String greeting = s.addGreeting(id, new byte[] { 4, 5, 6 });
		String olga = s.addMember("o" + mail, "pw", "1234", "Olga", "3", "01.01.1992", "28195", "1", "Bremen");
		s.addMessage(olga, id, new byte[] { 1, 2, 3 });
		s.addSuggestion(id, olga);
		MainActivity a = AppHost.launchAs(mail, "pw").get();
		View profile = tile(a, R.id.profilFragment);
		AppHost.idleUntil(() -> profile.findViewById(R.id.progressBar).getVisibility() == View.GONE);
		assertNotNull(((ImageView) profile.findViewById(R.id.profileImageView)).getDrawable());
		String login = new SimpleDateFormat("dd.MM.yyyy HH:mm").format(s.member(id).lastLogin);
		assertEquals("Letzter Login:" + login, ((TextView) profile.findViewById(R.id.lastLoginTextView)).getText().toString());
		// Gives the greeting file a 5000 ms duration, so the media player shadow can prepare and
		// play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AmioClient.bgtDir + greeting), new ShadowMediaPlayer.MediaInfo(5000, 0));
		tap(profile.findViewById(R.id.playButton));
		assertTrue(AppHost.screen(a).contains("Begrüßungstext anhören"));
		closeDialogs();
		// With the permission granted, the tap opens the recording dialog directly.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
		tap(profile.findViewById(R.id.recordButton));
		assertTrue(AppHost.screen(a).contains("Begrüßungstext aufnehmen"));
		closeDialogs();

		View messages = tile(a, R.id.messageFragment);
		assertTrue(texts(messages).startsWith("Nachrichten|1|Olga|"));
		tapRow((ListView) messages.findViewById(R.id.conversationListView), 0);
		assertEquals("ConversationContainerFragment", content(a));
		assertEquals(olga, DataCache.getInstance().getSelectedConversation().getOwner().profileId);
		a.onBackPressed();
		AppHost.idleFor(300);

		View suggestions = tile(a, R.id.suggestionFragment);
		assertEquals("Partnervorschläge|1|Olga|" + age("01.01.1992") + "|Bremen|", texts(suggestions));
		tapRow((ListView) suggestions.findViewById(R.id.listView), 0);
		assertTrue(AppHost.screen(a).contains("Profil von Olga"));
		a.onBackPressed();
		AppHost.idleFor(300);
		// Each pair holds a tile container's id as a string and the fragment class that its tap
		// must put into the content frame.
		String[][] tiles = { { "" + R.id.suggestionFragment, "SuggestionResultsFragment" },
				{ "" + R.id.profilFragment, "ProfileDetailFragment" }, { "" + R.id.contactFragment, "InformationFragment" },
				{ "" + R.id.searchFragment, "SearchFormFragment" }, { "" + R.id.messageFragment, "ConversationContainerFragment" } };
		for (String[] t : tiles) {
			tap(tile(a, Integer.parseInt(t[0])));
			assertEquals(t[1], content(a));
			a.onBackPressed();
			AppHost.idleFor(300);
		}
	}

	@Test
	public void drawerCountersFollowTheServersCounts() throws Exception {
		AmioServer s = AppHost.server();
		String mail = "c" + System.nanoTime() + "@x.de";
		String id = member(mail, "Carl");
		String olga = s.addMember("o" + mail, "pw", "1234", "Olga", "3", "01.01.1992", "28195", "1", "Bremen");
		String pia = s.addMember("p" + mail, "pw", "1234", "Pia", "3", "01.01.1993", "28195", "1", "Bremen");
		s.addMessage(olga, id, new byte[] { 1 });
		s.addSuggestion(id, olga);
		MainActivity a = AppHost.launchAs(mail, "pw").get();
		// Waits for the suggestions to load, then idles so the drawer's badges can catch up.
		AppHost.idleUntil(() -> DataCache.getInstance().getSuggestions() != null);
		AppHost.idleFor(300);
		// Drawer position 1 counts messages and position 4 counts suggestions.
		assertEquals("1", counter(a, 1));
		assertEquals("1", counter(a, 4));

		// The server now holds a second message; the app learns of it only after the list is
		// pulled to refresh.
		s.addMessage(pia, id, new byte[] { 2 });
		a.setNavigationSelection(1);
		AppHost.idleFor(500);
		pull((ViewGroup) a.findViewById(R.id.activity_main_swipe_refresh_layout));
		AppHost.idleUntil(() -> counter(a, 1).equals("2"));

		// The same check for suggestions, on the suggestion page at drawer position 4.
		s.addSuggestion(id, pia);
		a.setNavigationSelection(4);
		AppHost.idleFor(500);
		pull((ViewGroup) a.findViewById(R.id.activity_main_swipe_refresh_layout));
		AppHost.idleUntil(() -> counter(a, 4).equals("2"));
	}
}
