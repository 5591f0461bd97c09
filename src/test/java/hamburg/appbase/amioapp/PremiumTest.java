/*
 * Drives buying and stopping premium from the premium screen against the stub server and billing
 * stub. premiumScreen creates a fresh member, logs in and waits for drawer item 5. buy picks a
 * plan in the plan dialog, confirms, presses the buy button and waits until the billing stub has
 * answered. Whether the store pays is set by StoreBillingService.setPaid before buy. Results are
 * read from the latest toast, the server's member record and the screen text.
 */
package hamburg.appbase.amioapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import java.text.SimpleDateFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.AmioServer;
import stubs.BillingHost;
import stubs.StoreBillingService;

/** Buy premium and stop premium from the drawer's premium screen. */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest {
	/**
	 * Holds the server record of this test's member, so asserts can see the fields the app changed
	 * there.
	 */
	private AmioServer.Member member;

	/** A new member, logged in, on the premium screen (drawer item 5). */
	private MainActivity premiumScreen() throws Exception {
		String mail = "premium" + System.nanoTime() + "@test.example";
		member = AppHost.server().member(AppHost.server().addMember(mail, "pw", null, "Pia", "3", "01.01.1990", "20095", "1", "Hamburg"));
		MainActivity activity = AppHost.launchAs(mail, "pw").get();
		activity.setNavigationSelection(5);
		// The premium button appears only once the premium screen's view is built.
		AppHost.idleUntil(() -> activity.findViewById(R.id.premiumButton) != null);
		return activity;
	}

	/** Picks the plan whose label holds the text in the plan dialog, buys it, and lets the store answer. */
	private static void buy(MainActivity activity, String plan) {
		activity.findViewById(R.id.propertyLinePremium).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ListView plans = dialog.getListView();
		for (int i = 0; i < plans.getCount(); i++) {
			if (plans.getItemAtPosition(i).toString().contains(plan)) {
				// Every row whose label contains the text is clicked, so if several labels match,
				// the last one clicked stays chosen.
				plans.performItemClick(null, i, i);
			}
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		activity.findViewById(R.id.premiumButton).performClick();
		// answerPendingPurchase is called repeatedly until it reports true, which is once the
		// purchase request has reached the stub.
		AppHost.idleUntil(() -> BillingHost.answerPendingPurchase(activity));
	}

	private static void toast(String text) {
		// Waits until the newest toast has exactly this text, so an earlier toast cannot satisfy
		// it.
		AppHost.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void buyPremiumCancelledThenPaid() throws Exception {
		MainActivity activity = premiumScreen();
		String screen = AppHost.screen(activity);
		assertTrue(screen, screen.contains("Alle Partnervorschläge sehen") && screen.contains("3 Tage Premium")
				&& screen.contains("Premium kaufen") && !screen.contains("Du bist Premium-Mitglied"));

		// Before setPaid(true), the purchase ends with "Premium-Antrag abgebrochen" and no premium
		// end date on the server.
		buy(activity, "30 Tage");
		toast("Premium-Antrag abgebrochen");
		assertNull(member.premiumEnd);
		assertTrue(AppHost.screen(activity).contains("Premium kaufen"));

		StoreBillingService.setPaid(true);
		buy(activity, "30 Tage");
		toast("Sie sind jetzt Premium-Mitglied");
		assertEquals("3", member.modelId);
		// The end date is formatted as the screen shows it, and the test waits for the screen to
		// show it.
		String until = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(member.premiumEnd);
		AppHost.idleUntil(() -> AppHost.screen(activity).contains(until));
		screen = AppHost.screen(activity);
		// A one-off plan shows its end date with "ohne Abonnement" and offers no cancel button.
		assertTrue(screen, screen.contains("Premium gilt bis:") && screen.contains("ohne Abonnement")
				&& !screen.contains("Premium kaufen") && !screen.contains("Abonnement kündigen"));
	}

	@Test
	public void stopPremiumSubscription() throws Exception {
		MainActivity activity = premiumScreen();
		StoreBillingService.setPaid(true);
		buy(activity, "Abonnement");
		AppHost.idleUntil(() -> AppHost.screen(activity).contains("Du hast Premium im Abonnement."));
		assertTrue(member.subscription);

		// Stopping clears the subscription on the server, resets the booking id to "0" and brings
		// back the buy button.
		activity.findViewById(R.id.stopPremiumButton).performClick();
		AppHost.idleUntil(() -> AppHost.screen(activity).contains("Premium kaufen"));
		assertFalse(member.subscription);
		assertEquals("0", member.bookingId);
		assertFalse(AppHost.screen(activity).contains("Du bist Premium-Mitglied"));
	}
}
