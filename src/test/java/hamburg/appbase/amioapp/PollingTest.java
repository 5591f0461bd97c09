/*
 * Checks two kinds of polling against a stub server: the background poll that a repeating alarm
 * starts, and the in-app poll thread. The constructor creates the members me and bob and narrows
 * me's partner age range, and each test then logs in as me. Alarm tests fire the saved alarm
 * intent by hand through poll, which builds the polling service and waits for it to stop itself
 * with the expected notification text. The thread test finds the running PollingThread and
 * interrupts its sleep to force a round. notification, text, list and rows return null or -1 while
 * nothing is shown yet, so waiting conditions can be checked early.
 */
package hamburg.appbase.amioapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import hamburg.appbase.amioapp.model.Message;

import java.util.List;
import java.util.Objects;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.AmioServer;
import stubs.BillingHost;
import stubs.StoreBillingService;

/** The polling alarm's service and its notifications, the in-app polling thread. */
@RunWith(RobolectricTestRunner.class)
public class PollingTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final AmioServer server;
	private final String me, bob;

	public PollingTest() throws Exception {
		server = AppHost.server();
		me = member("me", "3");
		bob = member("bob", "2");
		// no wanted partner age, so the server suggests only what a test adds
		server.member(me).partnerMin = "01.01.1900";
		server.member(me).partnerMax = "01.01.2000";
	}

	private String member(String name, String rubrik) {
		// Adding System.nanoTime to the mail gives each call its own address on the shared server.
		// The returned string is the member id that server.member, addSuggestion and addMessage
		// take.
		return server.addMember(name + System.nanoTime() + "@test.example", "pw", null, name, rubrik, "01.01.1990", "20095", "1", "Hamburg");
	}

	private MainActivity launch() throws Exception {
		// Logs in with me's stored mail and the password "pw" that member set, and get hands back
		// the launched activity.
		return AppHost.launchAs(server.member(me).email, "pw").get();
	}

	private List<ScheduledAlarm> alarms() {
		// While logged in, the tests expect exactly one alarm here; after logout they expect none.
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	/**
	 * Fires the scheduled alarm's service as the system does, and waits until it has handled the
	 * intent, its billing check (if any) is done and the notification shows the expected text.
	 */
	private Notification poll(String expected) {
		// Only the first alarm is used, and its saved intent is handed to the service just as the
		// alarm would deliver it.
		Intent intent = shadowOf(alarms().get(0).operation).getSavedIntent();
		// buildService with create and startCommand(0, 1) runs onCreate and then onStartCommand
		// with no flags and start id 1.
		PollingService service = Robolectric.buildService(PollingService.class, intent).create().startCommand(0, 1).get();
		// The wait needs all three conditions: the service has stopped itself, the first
		// notification's text equals expected (null means no notification at all), and no
		// PollingServiceConnection is still bound, which covers the billing check. Returning
		// earlier would let the next step race the service.
		AppHost.idleUntil(() -> shadowOf(service).isStoppedBySelf() && Objects.equals(expected, text(notification()))
				&& shadowOf((Application) app).getBoundServiceConnections().stream().noneMatch(c -> c instanceof PollingServiceConnection));
		return notification();
	}

	private Notification notification() {
		List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		// Returns null when nothing is posted, so text() and Objects.equals in poll can match an
		// expected null.
		return all.isEmpty() ? null : all.get(0);
	}

	private static String text(Notification n) {
		return n == null ? null : shadowOf(n).getContentText().toString();
	}

	@Test
	public void alarmPollsNotifiesAndEndsOnLogout() throws Exception {
		// One suggestion and two messages are waiting, so the first poll has both to report.
		server.addSuggestion(me, bob);
		server.addMessage(bob, me, new byte[] {1});
		server.addMessage(bob, me, new byte[] {2});
		MainActivity activity = launch();
		assertEquals(1, alarms().size());
		assertEquals(AlarmManager.RTC_WAKEUP, alarms().get(0).type);
		assertEquals(900000, alarms().get(0).interval);
		assertEquals(PollingService.class.getName(), shadowOf(alarms().get(0).operation).getSavedIntent().getComponent().getClassName());

		// With message notifications, vibration and sound switched off, the first poll reports the
		// suggestion with no vibrate pattern and no sound, while the LED colour is still set.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_notification_messages", false)
				.putBoolean("pref_volume_vibration", false).putBoolean("prefs_volume_sound", false).commit();
		Notification n = poll("Sie haben einen neuen Kontaktvorschlag");
		assertNull(n.vibrate);
		assertNull(n.sound);
		assertTrue(n.ledARGB != 0);

		// Clearing the preferences brings back their defaults, so the next poll reports the two
		// messages and both vibrates and sounds.
		PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
		n = poll("Sie haben 2 neue Nachrichten");
		assertNotNull(n.vibrate);
		assertNotNull(n.sound);
		AppHost.idleFor(1100); // message dates have whole seconds
		// This third message is the only one newer than the previous poll, so the notification
		// says one new message rather than three.
		server.addMessage(bob, me, new byte[] {3});
		poll("Sie haben eine neue Nachricht");

		// Drawer item 8 opens a confirm dialog. Its positive button ends the session, after which
		// the alarm list must become empty.
		activity.setNavigationSelection(8);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idleUntil(() -> alarms().isEmpty());
	}

	@Test
	public void premiumExpiryAndStoreSubscriptionCheck() throws Exception {
		launch();
		// A premium date in the past in the prefs file makes the next poll report expired premium.
		app.getSharedPreferences("AmioPrefsFile", 0).edit().putString("premium_date", "01.01.2020 10:00:00").commit();
		poll("Ihre Premium-Mitgliedschaft ist abgelaufen");

		// A subscription on the server that the store holds stays.
		server.bookPremium(me, "4");
		// The stub store is asked for a buy intent for the subscription product and, once paid,
		// answers it, so it holds the subscription that the server has booked.
		StoreBillingService store = BillingHost.getStore();
		store.getBuyIntent(3, app.getPackageName(), "01_premium_abo", "subs", "DEVELOPER_PAYLOAD_PLACEHOLDER");
		StoreBillingService.setPaid(true);
		store.answerPendingPurchase();
		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		poll(null);
		assertTrue(server.member(me).subscription);

		// A store that no longer holds it: the subscription ends on the server.
		BillingHost.register();
		poll("Ihre Premium-Mitgliedschaft ist abgelaufen");
		// The server update can land after the notification, so the test waits for it; the booking
		// id then reads "0".
		AppHost.idleUntil(() -> !server.member(me).subscription);
		assertEquals("0", server.member(me).bookingId);
	}

	@Test
	public void inAppPollingReloadsAndPausesWhileAMessagePlays() throws Exception {
		server.addMessage(bob, me, new byte[] {1});
		MainActivity activity = launch();
		// The thread is found among all live threads by its activity field. Matching the activity
		// skips poll threads that belong to other activities.
		PollingThread poller = null;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof PollingThread && ((PollingThread) thread).activity == activity) {
				poller = (PollingThread) thread;
			}
		}
		// Drawer item 1 shows the conversation list, which holds one row for bob.
		activity.setNavigationSelection(1);
		AppHost.idleUntil(() -> rows(activity, R.id.conversationListView) == 1);
		ListView conversations = list(activity, R.id.conversationListView);
		conversations.performItemClick(conversations.getChildAt(0), 0, 0);
		AppHost.idleUntil(() -> rows(activity, R.id.messageDetailListView) == 1);
		// The first tap makes the message audio load; the test then waits for that audio and for
		// the suggestions cache before the second tap plays it.
		play(activity);
		Message message = (Message) list(activity, R.id.messageDetailListView).getAdapter().getItem(0);
		AppHost.idleUntil(() -> message.getAudio() != null && DataCache.getInstance().getSuggestions() != null);
		// ShadowMediaPlayer needs media info for the exact file path before it can play; here that
		// is a 5000 ms duration with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AmioClient.messageDir + message.id), new ShadowMediaPlayer.MediaInfo(5000, 0));
		play(activity);
		assertTrue(DataCache.getInstance().isAudioPlaying());

		// The thread sleeps two real minutes; its own catch of an interrupted sleep goes on to the round.
		server.addMessage(bob, me, new byte[] {2});
		server.addSuggestion(me, member("cora", "2"));
		// The count before the round lets the last wait check that cora's suggestion was added.
		int suggestions = DataCache.getInstance().getSuggestions().size();
		// The interrupt comes while audio is playing. After 1.5 s and an idle fetcher, the detail
		// list must still show one row: the round does not reload it during playback.
		poller.interrupt();
		AppHost.idleFor(1500);
		AppHost.idleUntil(() -> DataCache.getFetcher().executor.getActiveCount() == 0);
		assertEquals(1, rows(activity, R.id.messageDetailListView));

		// Tapping play again stops playback, so the second interrupt reloads both the list (two
		// rows) and the suggestions (one more).
		play(activity);
		assertFalse(DataCache.getInstance().isAudioPlaying());
		poller.interrupt();
		AppHost.idleUntil(() -> rows(activity, R.id.messageDetailListView) == 2 && DataCache.getInstance().getSuggestions() != null
				&& DataCache.getInstance().getSuggestions().size() == suggestions + 1);
	}

	private static void play(MainActivity activity) {
		// Presses the play button of the first message row.
		list(activity, R.id.messageDetailListView).getChildAt(0).findViewById(R.id.playButton).performClick();
	}

	private static ListView list(MainActivity activity, int id) {
		// Reads the fragment now in content_frame, which has no view until it is created, hence
		// the null check.
		View top = activity.getFragmentManager().findFragmentById(R.id.content_frame).getView();
		return top == null ? null : (ListView) top.findViewById(id);
	}

	private static int rows(MainActivity activity, int id) {
		ListView list = list(activity, id);
		// Returns -1 rather than throwing while the list or its adapter is missing, so waits can
		// test for a count.
		return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}
}
