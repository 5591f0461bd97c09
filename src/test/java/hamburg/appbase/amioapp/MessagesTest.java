/*
 * Exercises the conversation screens against AmioServer: listing and refresh, opening and playing
 * a message, a broken download, sending a voice message with and without premium, and deleting.
 * launch seeds me and a partner with messages, books premium if the field is set, and logs in as
 * me. list, top, conversations and open reach the fragment in the content frame. recordAndSend
 * stands in for the microphone by writing bytes into the dialog's recording file before pressing
 * send.
 */
package hamburg.appbase.amioapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubs.AmioServer;
import stubs.BillingHost;
import stubs.StoreBillingService;

/** Conversations, a conversation, play and heard, send a voice message, delete. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
	/**
	 * Fixed for each test instance and appended to every address and nickname, so as() can log in
	 * again by short name.
	 */
	private final long n = System.nanoTime();
	private AmioServer server;
	private String me, anna;
	/**
	 * Must be set before launch, which reads it.
	 */
	private boolean premium;

	/** Me and Anna, with the messages given as true (Anna to me) or false (me to Anna). */
	private MainActivity launch(boolean... fromAnna) throws Exception {
		server = AppHost.server();
		me = member("me");
		anna = member("anna");
		for (boolean in : fromAnna) {
			// Incoming messages carry byte 1 and outgoing ones byte 2, so a downloaded file shows
			// which side it came from.
			server.addMessage(in ? anna : me, in ? me : anna, new byte[] {in ? (byte) 1 : (byte) 2});
		}
		if (premium) {
			server.bookPremium(me, "3");
		}
		return as("me");
	}

	private static void grantMicrophone() {
		shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
	}

	private String member(String name) {
		// me gets "2" in that argument and every other member gets "3".
		return server.addMember(name + n + "@x.de", "pw", null, name + n, name.equals("me") ? "2" : "3", "01.01.1990", "20095", "1", "Hamburg");
	}

	private MainActivity as(String name) throws Exception {
		return AppHost.launchAs(name + n + "@x.de", "pw").get();
	}

	private static View top(MainActivity activity) {
		return activity.getFragmentManager().findFragmentById(R.id.content_frame).getView();
	}

	private static ListView list(MainActivity activity, int id) {
		View top = top(activity);
		return top == null ? null : (ListView) top.findViewById(id);
	}

	/** Drawer item 1, the conversations, once loaded. */
	private static ListView conversations(MainActivity activity) {
		activity.setNavigationSelection(1);
		AppHost.idleUntil(() -> list(activity, R.id.conversationListView) != null
				&& list(activity, R.id.conversationListView).getVisibility() == View.VISIBLE);
		return list(activity, R.id.conversationListView);
	}

	/** Taps the first conversation row and returns its message list. */
	private static ListView open(MainActivity activity) {
		ListView rows = conversations(activity);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		AppHost.idleUntil(() -> list(activity, R.id.messageDetailListView) != null);
		return list(activity, R.id.messageDetailListView);
	}

	private static String counter(MainActivity activity) {
		ListView drawer = activity.findViewById(R.id.listview_drawer);
		// Builds a fresh view for drawer item 1 from the adapter, so the counter reflects the
		// current data. It returns "" when the counter is hidden.
		TextView counter = drawer.getAdapter().getView(1, null, drawer).findViewById(R.id.counter);
		return counter.getVisibility() == View.VISIBLE ? counter.getText().toString() : "";
	}

	/** In the open recording dialog: bytes for the microphone into its file, then send. */
	private static void recordAndSend(MainActivity activity) throws Exception {
		AppHost.idleUntil(() -> activity.getFragmentManager().findFragmentByTag("diag") != null);
		AudioDialogFragment dialog = (AudioDialogFragment) activity.getFragmentManager().findFragmentByTag("diag");
		// Writes a short AMR header into the recording path so that a non-empty file is sent.
		try (FileOutputStream out = new FileOutputStream(dialog.audioHandler.getRecordingPath())) {
			out.write("#!AMR\n".getBytes());
		}
		dialog.getDialog().findViewById(R.id.audioDialogRightButton).performClick();
	}

	@Test
	public void conversationListShowsPartnersAndRefreshes() throws Exception {
		MainActivity activity = launch(true, false);
		ListView rows = conversations(activity);
		assertEquals(1, rows.getAdapter().getCount());
		String screen = AppHost.screen(activity);
		// The single row shows the partner's nickname and the "neu" mark for the unheard incoming
		// message.
		assertTrue(screen, screen.contains("anna" + n) && screen.contains("neu"));

		server.addMessage(member("bea"), me, new byte[] {3});
		SwipeRefreshLayout swipe = top(activity).findViewById(R.id.activity_main_swipe_refresh_layout);
		// The refresh listener is read from the private mListener field and called directly, in
		// place of a swipe gesture.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
		AppHost.idleUntil(() -> AppHost.screen(activity).contains("bea" + n));
	}

	@Test
	public void openConversationPlayAndHear() throws Exception {
		MainActivity activity = launch(false, true);
		// The counter shows 1 for the one unheard incoming message and must be empty once that
		// message is heard.
		assertEquals("1", counter(activity));
		ListView messages = open(activity);
		assertEquals(2, messages.getAdapter().getCount());
		assertTrue(top(activity).isClickable() && top(activity).getBackground() != null);
		assertEquals("anna" + n, ((TextView) top(activity).findViewById(R.id.name)).getText().toString());
		AmioServer.Message in = server.messages().get(server.messages().size() - 1);
		// Picks the incoming message's row: if item 0 is the own message, the incoming one is in
		// row 1.
		int row = ((hamburg.appbase.amioapp.model.Message) messages.getAdapter().getItem(0)).own ? 1 : 0;

		// The first click downloads the message and marks it heard. The server gets heardAt, the
		// counter empties and the row's unread mark is hidden.
		messages.getChildAt(row).findViewById(R.id.playButton).performClick();
		AppHost.idleUntil(() -> in.heardAt != null && "".equals(counter(activity))
				&& list(activity, R.id.messageDetailListView).getChildAt(row).findViewById(R.id.unread).getVisibility() != View.VISIBLE);
		// The downloaded file is named messageDir plus inId and holds the server bytes {1}.
		String file = AmioClient.messageDir + in.inId;
		assertArrayEquals(new byte[] {1}, Files.readAllBytes(Paths.get(file)));
		// Registers a 5000 ms duration for the file so the shadow media player can prepare it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(5000, 0));
		ImageView play = list(activity, R.id.messageDetailListView).getChildAt(row).findViewById(R.id.playButton);
		play.performClick();
		// The second click plays the message: the button shows the stop icon and the message
		// reports isPlaying.
		assertEquals(R.drawable.ic_action_av_stop_grey, shadowOf(play.getDrawable()).getCreatedFromResId());
		assertTrue(((hamburg.appbase.amioapp.model.Message) list(activity, R.id.messageDetailListView).getAdapter().getItem(row)).isPlaying());
	}

	@Test
	public void aBrokenDownloadLeavesNoFileForTheCache() throws Exception {
		ListView messages = open(launch(true));
		AmioServer.Message in = server.messages().get(server.messages().size() - 1);
		hamburg.appbase.amioapp.model.Message message = (hamburg.appbase.amioapp.model.Message) messages.getAdapter().getItem(0);
		// Makes the server cut off the "Nachricht" download. The field is cleared once the break
		// has happened, which is checked below.
		server.breakOff = "Nachricht";
		messages.getChildAt(0).findViewById(R.id.playButton).performClick();
		// Once the failed attempt has ended, no partial file is left under the name the cache
		// looks for.
		AppHost.idleUntil(() -> message.getAudio() != null);
		assertNull(server.breakOff);
		assertFalse(Files.exists(Paths.get(AmioClient.messageDir + in.inId)));
	}

	@Test
	public void premiumMemberSendsFromProfile() throws Exception {
		premium = true;
		MainActivity activity = launch(true);
		// Tapping the partner's image opens the profile, which offers the record button to a
		// premium member.
		conversations(activity).getChildAt(0).findViewById(R.id.imageView).performClick();
		AppHost.idleUntil(() -> top(activity).findViewById(R.id.recordButton) != null);
		grantMicrophone();
		top(activity).findViewById(R.id.recordButton).performClick();
		recordAndSend(activity);
		// After the success toast, the last server message runs from me to the partner, and both
		// sides now see 2 messages.
		AppHost.idleUntil(() -> "Nachricht erfolgreich gesendet".equals(ShadowToast.getTextOfLatestToast()));
		AmioServer.Message sent = server.messages().get(server.messages().size() - 1);
		assertEquals(me + ">" + anna, sent.fromId + ">" + sent.toId);
		assertEquals(2, open(activity).getAdapter().getCount());
		assertEquals(2, open(as("anna")).getAdapter().getCount());
	}

	@Test
	public void sendingWithoutPremiumNeedsAPaidPurchase() throws Exception {
		MainActivity activity = launch(true);
		open(activity);
		int before = server.messages().size();
		top(activity).findViewById(R.id.fab).performClick();
		// Without the microphone permission the button only requests it, and no "diag" dialog
		// appears.
		assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		AppHost.idleFor(200);
		assertNull(activity.getFragmentManager().findFragmentByTag("diag"));
		grantMicrophone();
		top(activity).findViewById(R.id.fab).performClick();
		recordAndSend(activity);
		// Answers the purchase once the app has started it. Unpaid, it ends in the cancel toast,
		// and after a further 500 ms the server still has no new message.
		AppHost.idleUntil(() -> BillingHost.answerPendingPurchase(activity));
		AppHost.idleUntil(() -> "Nachricht senden abgebrochen".equals(ShadowToast.getTextOfLatestToast()));
		AppHost.idleFor(500);
		assertEquals(before, server.messages().size());

		// With the purchase paid, the same flow sends exactly one message.
		StoreBillingService.setPaid(true);
		top(activity).findViewById(R.id.fab).performClick();
		recordAndSend(activity);
		AppHost.idleUntil(() -> BillingHost.answerPendingPurchase(activity));
		AppHost.idleUntil(() -> "Nachricht erfolgreich gesendet".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before + 1, server.messages().size());
	}

	@Test
	public void deleteSelectedMessages() throws Exception {
		MainActivity activity = launch(true, false, true);
		ListView messages = open(activity);
		// The long-click selects row 0. Tapping row 2 twice selects it and then clears it, and row
		// 1 is added, so the first two messages are deleted and one remains.
		messages.getOnItemLongClickListener().onItemLongClick(messages, messages.getChildAt(0), 0, 0);
		messages.performItemClick(messages.getChildAt(2), 2, 2);
		messages.performItemClick(messages.getChildAt(2), 2, 2);
		messages.performItemClick(messages.getChildAt(1), 1, 1);
		shadowOf(activity).clickMenuItem(R.id.message_edit_action_delete);
		AppHost.idleUntil(() -> list(activity, R.id.messageDetailListView).getAdapter().getCount() == 1);
		int deleted = 0;
		for (AmioServer.Message m : server.messages()) {
			// Incoming messages count when flagged deletedByRecipient, own ones when flagged
			// deletedBySender; both selected messages must be flagged.
			deleted += (m.toId.equals(me) && m.deletedByRecipient) || (m.fromId.equals(me) && m.deletedBySender) ? 1 : 0;
		}
		assertEquals(2, deleted);
	}

	@Test
	public void deleteConversation() throws Exception {
		MainActivity activity = launch(true, false);
		ListView rows = conversations(activity);
		// The long-click selects the only conversation, and the menu item deletes it.
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
		shadowOf(activity).clickMenuItem(R.id.conversation_edit_action_delete);
		AppHost.idleUntil(() -> list(activity, R.id.conversationListView).getAdapter().getCount() == 0);
		for (AmioServer.Message m : server.messages()) {
			// Every message from the partner must be flagged deletedByRecipient, and every message
			// from me deletedBySender.
			assertFalse(m.fromId.equals(anna) ? !m.deletedByRecipient : m.fromId.equals(me) && !m.deletedBySender);
		}
		assertFalse(AppHost.screen(activity).contains("anna" + n));
	}
}
