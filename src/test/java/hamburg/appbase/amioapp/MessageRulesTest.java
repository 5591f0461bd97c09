/*
 * Tests the rules behind the conversation list, the message detail, polling and delete, against
 * the AmioServer stub. The constructor creates the member me for each test; helpers add other
 * members, launch the app logged in as me, and read list rows. poll runs PollingService the way
 * its scheduled alarm would. It waits until the service stops, the expected notification text
 * appears and the service binding is released. It then cancels all notifications, so each call
 * sees only its own.
 */
package hamburg.appbase.amioapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import hamburg.appbase.amioapp.model.Message;

import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.AmioServer;

/** Rules the conversation and polling jobs rest on: order, "new" marks, notified dates, failed answers. */
@RunWith(RobolectricTestRunner.class)
public class MessageRulesTest {
	/**
	 * One day in milliseconds: 24 × 60 × 60 × 1000.
	 */
	private static final long DAY = 86400000L;
	private final AmioServer server;
	private final String me;

	public MessageRulesTest() throws Exception {
		server = AppHost.server();
		me = member("me");
		// no wanted partner age: the server suggests only what a test adds
		server.member(me).partnerMin = "01.01.1900";
		server.member(me).partnerMax = "01.01.2000";
	}

	/**
	 * Only me gets "3" in that position; every other member gets "2".
	 */
	private String member(String name) {
		return server.addMember(name + System.nanoTime() + "@rules.example", "pw", null, name, name.equals("me") ? "3" : "2",
				"01.01.1990", "20095", "1", "Hamburg");
	}

	private MainActivity launch() throws Exception {
		return AppHost.launchAs(server.member(me).email, "pw").get();
	}

	/**
	 * Parses a day-first local time string in the same pattern that the rows show.
	 */
	private static Date at(String date) throws Exception {
		return new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").parse(date);
	}

	private static ListView list(MainActivity a, int id) {
		View top = a.getFragmentManager().findFragmentById(R.id.content_frame).getView();
		return top == null ? null : (ListView) top.findViewById(id);
	}

	/**
	 * Waits for exactly the given number of laid-out rows, not only for the list to exist, so a
	 * test never reads a half-filled list.
	 */
	private static ListView conversations(MainActivity a, int rows) {
		a.setNavigationSelection(1);
		AppHost.idleUntil(() -> list(a, R.id.conversationListView) != null && list(a, R.id.conversationListView).getChildCount() == rows);
		return list(a, R.id.conversationListView);
	}

	private static String row(ListView rows, int i, int id) {
		return ((TextView) rows.getChildAt(i).findViewById(id)).getText().toString();
	}

	/**
	 * A row counts as new when its unread view is visible.
	 */
	private static boolean isNew(ListView rows, int i) {
		return rows.getChildAt(i).findViewById(R.id.unread).getVisibility() == View.VISIBLE;
	}

	@Test
	public void conversationsAndTheirMessagesAreNewestFirstByDateNotByText() throws Exception {
		String bea = member("Bea"), anna = member("Anna");
		// the server lists Anna's message first; by text "05.01." would also come before "01.02."
		server.addMessage(bea, me, new byte[] {1}).created.setTime(at("01.02.2024 09:00:00").getTime());
		server.addMessage(anna, me, new byte[] {2}).created.setTime(at("05.01.2024 10:00:00").getTime());
		// My reply falls between the two incoming messages, so in the detail view the newer
		// incoming message comes first and my reply second.
		server.addMessage(me, bea, new byte[] {3}).created.setTime(at("20.01.2024 12:00:00").getTime());
		MainActivity a = launch();
		ListView rows = conversations(a, 2);
		// Bea's conversation comes first because it holds the newest message. The row splits that
		// message's timestamp into date and time views.
		assertEquals("Bea|Anna", row(rows, 0, R.id.nameTextView) + "|" + row(rows, 1, R.id.nameTextView));
		assertEquals("01.02.2024 09:00:00", row(rows, 0, R.id.dateTextView) + " " + row(rows, 0, R.id.timeTextView));

		rows.performItemClick(rows.getChildAt(0), 0, 0);
		AppHost.idleUntil(() -> list(a, R.id.messageDetailListView) != null);
		ListView messages = list(a, R.id.messageDetailListView);
		Message first = (Message) messages.getAdapter().getItem(0), second = (Message) messages.getAdapter().getItem(1);
		// own marks the reply, so item 0 is the received message and item 1 the own one.
		assertEquals("false 01.02.2024 09:00:00|true 20.01.2024 12:00:00", first.own + " " + first.date + "|" + second.own + " " + second.date);
	}

	@Test
	public void onlyIncomingUnheardMessagesAreMarkedNew() throws Exception {
		String anna = member("Anna"), bea = member("Bea"), cora = member("Cora");
		server.addMessage(me, anna, new byte[] {1}); // sent by me, not heard by Anna yet
		server.addMessage(bea, me, new byte[] {2}).heardAt = new Date(); // heard on another device
		server.addMessage(cora, me, new byte[] {3});
		MainActivity a = launch();
		ListView rows = conversations(a, 3);
		String marks = "";
		for (int i = 0; i < 3; i++) {
			marks += row(rows, i, R.id.nameTextView) + (isNew(rows, i) ? " neu|" : "|");
		}
		// Only Cora's row carries the new mark. Row order is not part of this rule, hence the
		// contains checks.
		assertTrue(marks, marks.contains("Anna|") && marks.contains("Bea|") && marks.contains("Cora neu|"));
	}

	/** Fires the polling alarm's service and waits until it is done and shows the expected text (null: none). */
	static void poll(String expected) {
		Context app = RuntimeEnvironment.getApplication();
		// Takes the first scheduled alarm's PendingIntent and its saved intent, so the service
		// starts with exactly what the app scheduled. This requires a launch to have scheduled the
		// alarm.
		Intent intent = shadowOf(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().get(0).operation).getSavedIntent();
		// startCommand(0, 1) runs onStartCommand with no flags and startId 1.
		PollingService service = Robolectric.buildService(PollingService.class, intent).create().startCommand(0, 1).get();
		try {
			AppHost.idleUntil(() -> shadowOf(service).isStoppedBySelf() && Objects.equals(expected, notice())
					&& shadowOf((Application) app).getBoundServiceConnections().stream().noneMatch(c -> c instanceof PollingServiceConnection));
		} catch (AssertionError e) {
			assertEquals(expected, notice());
			throw e;
		}
		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}

	/**
	 * Returns null when no notification is posted, otherwise the content text of the first one.
	 */
	private static String notice() {
		List<Notification> all = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		return all.isEmpty() ? null : shadowOf(all.get(0)).getContentText().toString();
	}

	/**
	 * commit writes synchronously, so the next poll already reads the new switches.
	 */
	private static void notify(boolean messages, boolean suggestions) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("pref_notification_messages", messages).putBoolean("pref_notification_suggestions", suggestions).commit();
	}

	@Test
	public void pollingNotifiesOnlyWhatIsNewerThanTheLastNoticeAndNotYetHeardOrSeen() throws Exception {
		long now = new Date().getTime();
		// Two incoming messages, two days and one day old, both unheard. The two suggestions below
		// use the same ages.
		server.addMessage(member("Bob"), me, new byte[] {1}).created.setTime(now - 2 * DAY);
		server.addMessage(member("Carl"), me, new byte[] {2}).created.setTime(now - DAY);
		server.addSuggestion(me, member("Dirk")).created.setTime(now - 2 * DAY);
		server.addSuggestion(me, member("Emil")).created.setTime(now - DAY);
		launch();

		notify(true, false);
		// The first poll reports both messages. The second finds nothing newer than the notified
		// date.
		poll("Sie haben 2 neue Nachrichten");
		poll(null); // the newest of them is the last notified date
		server.addMessage(member("Finn"), me, new byte[] {3}).heardAt = new Date();
		poll(null);
		server.addMessage(member("Gero"), me, new byte[] {4});
		// Only the unheard message is counted, so the text switches to the singular.
		poll("Sie haben eine neue Nachricht");

		notify(false, true);
		// Suggestions keep their own notified date, so the first suggestion poll still reports
		// both older ones.
		poll("Sie haben 2 neue Kontaktvorschläge");
		poll(null);
		server.addSuggestion(me, member("Hugo")).seenAt = new Date();
		poll(null);
		server.addSuggestion(me, member("Ivan"));
		poll("Sie haben einen neuen Kontaktvorschlag");
	}

	@Test
	public void deletingWhileTheServerIsUnreachableKeepsMessagesAndCountAndShowsTheConnectionError() throws Exception {
		String anna = member("Anna");
		server.addMessage(anna, me, new byte[] {1});
		server.addMessage(anna, me, new byte[] {2});
		MainActivity a = launch();
		conversations(a, 1).performItemClick(list(a, R.id.conversationListView).getChildAt(0), 0, 0);
		AppHost.idleUntil(() -> list(a, R.id.messageDetailListView) != null && list(a, R.id.messageDetailListView).getChildCount() == 2);
		assertEquals("2", HomeTest.counter(a, 1));
		ListView messages = list(a, R.id.messageDetailListView);

		// Binds and closes a socket to get a local port with nothing listening. Pointing the
		// default proxy there makes every connection fail.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		ProxySelector before = ProxySelector.getDefault();
		ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", closed.getLocalPort())));
		try {
			// A long-click on row 0 enters selection mode with that row selected; the menu item
			// then deletes the selection.
			messages.getOnItemLongClickListener().onItemLongClick(messages, messages.getChildAt(0), 0, 0);
			shadowOf(a).clickMenuItem(R.id.message_edit_action_delete);
			AppHost.idleUntil(() -> AppHost.screen(a).contains(a.getString(R.string.connection_error)));
			// Waits until the fetcher's executor is idle, so no request is still running when the
			// proxy is restored.
			AppHost.idleUntil(() -> DataCache.getFetcher().executor.getActiveCount() == 0);
		} finally {
			ProxySelector.setDefault(before);
			// Dismisses only the dialog whose message is the connection error.
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				TextView text = d.findViewById(android.R.id.message);
				if (text != null && text.getText().toString().equals(a.getString(R.string.connection_error))) {
					d.setOnDismissListener(null); // its dismissal ends the process
					d.dismiss();
				}
			}
		}
		// After the failed delete, both messages are still in the list and the cache, the drawer
		// counter still reads 2, and no server message to me is marked deleted.
		assertEquals(2, list(a, R.id.messageDetailListView).getAdapter().getCount());
		assertEquals(2, DataCache.getInstance().getSelectedConversation().getMessages().size());
		assertEquals("2", HomeTest.counter(a, 1));
		for (AmioServer.Message m : server.messages()) {
			assertFalse(m.toId.equals(me) && m.deletedByRecipient);
		}
	}
}
