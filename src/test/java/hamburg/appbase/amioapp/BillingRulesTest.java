/*
 * Checks how MainActivity treats in-app purchase answers and the subscription poll, against the
 * shared server and a scripted billing store. Each test instance registers its own member.
 * premiumScreen opens the premium page and picks a plan; paid lets the store sell a product and
 * returns the purchase JSON; answer feeds that JSON back to the activity as a purchase result.
 * refused and settle wait for the app's background checks to end before the member's fields on the
 * server are asserted.
 */
package hamburg.appbase.amioapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.AmioServer;
import stubs.BillingHost;
import stubs.StoreBillingService;

/** The purchase check behind premium and the polling subscription check. */
@RunWith(RobolectricTestRunner.class)
public class BillingRulesTest {
	/**
	 * Answers carrying this payload are the ones the app can accept, as heldSubscription(PAYLOAD)
	 * shows; every other payload must leave the member without premium.
	 */
	private static final String PAYLOAD = "DEVELOPER_PAYLOAD_PLACEHOLDER";
	private final AmioServer server;
	/**
	 * nanoTime makes the mail unique, since all tests register their members on the same server.
	 */
	private final String mail = "bill" + System.nanoTime() + "@rules.example";
	private final AmioServer.Member member;

	public BillingRulesTest() throws Exception {
		server = AppHost.server();
		member = server.member(server.addMember(mail, "pw", null, "Bill", "3", "01.01.1990", "20095", "1", "Hamburg"));
	}

	private static void premiumScreen(MainActivity a, String plan) {
		// Drawer position 5 shows the page with the premium button and the plan line.
		a.setNavigationSelection(5);
		AppHost.idleUntil(() -> a.findViewById(R.id.premiumButton) != null);
		a.findViewById(R.id.propertyLinePremium).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView plans = dialog.getListView();
		for (int i = 0; i < plans.getCount(); i++) {
			// Every list item whose label contains the plan text is clicked; if none matches,
			// nothing is selected and the dialog keeps its default.
			if (plans.getItemAtPosition(i).toString().contains(plan)) {
				plans.performItemClick(null, i, i);
			}
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// idleFor(0) still runs one 50 ms looper pass, so the dialog's positive action takes
		// effect.
		AppHost.idleFor(0);
	}

	/** Presses buy; once the app has asked the store, the store sells the product with the payload given. */
	private static JSONObject paid(MainActivity a, String payload) throws Exception {
		// The previous request is kept by identity, so the wait below ends only when the app has
		// sent a new one.
		Object before = shadowOf(a).getLastIntentSenderRequest();
		a.findViewById(R.id.premiumButton).performClick();
		AppHost.idleUntil(() -> shadowOf(a).getLastIntentSenderRequest() != before);
		// The test places its own buy request with the chosen payload, so the purchase is always
		// the product "01_premium_3tage" of type inapp, whatever the app asked for.
		BillingHost.getStore().getBuyIntent(3, a.getPackageName(), "01_premium_3tage", "inapp", payload);
		// Paid is on only while the pending purchase is answered, so later buy requests are not
		// paid by accident.
		StoreBillingService.setPaid(true);
		Intent answer = BillingHost.getStore().answerPendingPurchase();
		StoreBillingService.setPaid(false);
		// Clears old toasts, so refused() and the null check later see only toasts caused by the
		// next answer.
		ShadowToast.reset();
		return new JSONObject(answer.getStringExtra("INAPP_PURCHASE_DATA"));
	}

	private static void answer(MainActivity a, JSONObject purchase) {
		// The result carries the same extras as the store's answer, with a fixed signature string,
		// under the request code that the app's activity result handling expects.
		shadowOf(a).callOnActivityResult(23454, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", purchase.toString()).putExtra("INAPP_DATA_SIGNATURE", "sig"));
	}

	private void refused() {
		// The refusal arrives asynchronously as a toast; the member must still have no premium end
		// on the server.
		AppHost.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Premium-Antrag abgebrochen", ShadowToast.getTextOfLatestToast());
		assertNull(member.premiumEnd);
	}

	private static void settle() {
		// The first idle lets the app's tasks reach the executor, the wait lets them finish, and
		// the last idle lets their results be posted to the looper.
		AppHost.idleFor(300);
		AppHost.idleUntil(() -> DataCache.getFetcher().executor.getActiveCount() == 0);
		AppHost.idleFor(100);
	}

	@Test
	public void purchaseAnswersThatDoNotMatchOrAreNotConsumedAreNotPaid() throws Exception {
		MainActivity a = AppHost.launchAs(mail, "pw").get();
		premiumScreen(a, "3 Tage");
		String pkg = a.getPackageName();

		// another payload than the app's
		JSONObject foreign = paid(a, "OTHER_PAYLOAD");
		answer(a, foreign);
		refused();
		BillingHost.getStore().consumePurchase(3, pkg, foreign.getString("purchaseToken"));

		// the app's purchase, but the store refuses to consume it (already used)
		JSONObject used = paid(a, PAYLOAD);
		// The purchase is consumed in the store before the app answers, so the app's own attempt
		// to consume it is refused.
		BillingHost.getStore().consumePurchase(3, pkg, used.getString("purchaseToken"));
		answer(a, used);
		refused();

		// the app's payload, but a product the app does not sell
		JSONObject other = paid(a, PAYLOAD).put("productId", "01_premium_365tage");
		answer(a, other);
		settle();
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(member.premiumEnd);
		assertTrue(AppHost.screen(a).contains("Premium kaufen"));
	}

	/** The store holds the subscription, bought with the payload given, when the member presses buy. */
	private MainActivity heldSubscription(String payload) throws Exception {
		MainActivity a = AppHost.launchAs(mail, "pw").get();
		// The store already owns the subscription before the premium page is opened, so the app
		// finds it when it reloads the store's purchases.
		BillingHost.getStore().getBuyIntent(3, a.getPackageName(), "01_premium_abo", "subs", payload);
		StoreBillingService.setPaid(true);
		BillingHost.getStore().answerPendingPurchase();
		StoreBillingService.setPaid(false);
		premiumScreen(a, "Abonnement");
		// an earlier purchase sheet was left: with the store's answer the app reloads what the store holds
		shadowOf(a).callOnActivityResult(23454, Activity.RESULT_CANCELED, new Intent());
		settle();
		// Pressing buy with a held subscription is what is checked: the app should count it
		// without asking the store for a new purchase.
		a.findViewById(R.id.premiumButton).performClick();
		return a;
	}

	@Test
	public void aHeldSubscriptionCountsWithoutNewPurchaseOnlyWithTheAppsPayload() throws Exception {
		MainActivity a = heldSubscription("OTHER_PAYLOAD");
		settle();
		assertNull(member.premiumEnd);

		a = heldSubscription(PAYLOAD);
		AppHost.idleUntil(() -> "Sie sind jetzt Premium-Mitglied".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(member.subscription);
		// No purchase sheet was requested, so premium came from the held subscription alone.
		assertNull(shadowOf(a).getLastIntentSenderRequest());
		settle();
	}

	/** The store answers the subscription check with this code and these owned products. */
	private static void storeAnswers(int code, String... skus) {
		// Only getPurchases gives a real answer, with the given code and product list; the other
		// calls return null or a fixed code.
		IInAppBillingService.Stub store = new IInAppBillingService.Stub() {
			public Bundle getPurchases(int api, String pkg, String type, String token) {
				Bundle b = new Bundle();
				b.putInt("RESPONSE_CODE", code);
				b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(Arrays.asList(skus)));
				return b;
			}

			public Bundle getSkuDetails(int api, String pkg, String type, Bundle skus) {
				return null;
			}

			public Bundle getBuyIntent(int api, String pkg, String sku, String type, String payload) {
				return null;
			}

			public int consumePurchase(int api, String pkg, String token) {
				return 6;
			}
		};
		// Points the billing bind intent at this stub for the rest of the test, replacing the
		// store that the launch registered.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), store);
	}

	@Test
	public void pollingEndsTheSubscriptionOnlyWhenTheStoreAnswersWithoutIt() throws Exception {
		member.partnerMin = "01.01.1900";
		member.partnerMax = "01.01.2000";
		// Message and suggestion notifications are turned off, so the notifications that the poll
		// checks can only come from the premium check.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("pref_notification_messages", false).putBoolean("pref_notification_suggestions", false).commit();
		AppHost.launchAs(mail, "pw");
		server.bookPremium(member.id, "4");

		storeAnswers(6); // a store error, with no products listed
		// A store error must leave the subscription in place, since it does not show that the
		// product is gone.
		MessageRulesTest.poll(null);
		assertTrue(member.subscription);

		storeAnswers(0, "01_premium_30tage"); // owns another product only
		// An answer that succeeds but lists no subscription product ends the subscription and
		// shows the expiry notification.
		MessageRulesTest.poll("Ihre Premium-Mitgliedschaft ist abgelaufen");
		AppHost.idleUntil(() -> !member.subscription);
		// The end date is now or in the past, never in the future.
		assertFalse(member.premiumEnd.after(new java.util.Date()));
	}
}
