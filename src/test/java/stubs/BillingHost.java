/*
 * Registers StoreBillingService as the service that answers the app's billing bind intent, and
 * relays the store's purchase answers back to an activity. Tests call register before launching,
 * so the app's bind reaches the new store. After the app starts a purchase, answerPendingPurchase
 * feeds the store's answer to onActivityResult.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The host's part of the store under Robolectric: it makes the billing bind intent reach
 * StoreBillingService and hands the store's answer to a started purchase back to the activity,
 * which nothing else does under Robolectric.
 */
public class BillingHost {

	/**
	 * Shared by register, getStore and answerPendingPurchase; null until register runs.
	 */
	private static StoreBillingService store;

	/** Registers a new store, owning nothing and answering unpaid, as the service of the bind intent. */
	public static StoreBillingService register() {
		// Clears StoreBillingService's static state before the new store is made.
		StoreBillingService.reset();
		store = new StoreBillingService(RuntimeEnvironment.getApplication());
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// The intent carries the package as well as the action, and the shadow maps exactly this
		// intent to the store.
		bind.setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), store);
		return store;
	}

	public static StoreBillingService getStore() {
		return store;
	}

	/**
	 * Delivers the store's answer to the purchase the activity started with
	 * startIntentSenderForResult to its onActivityResult, with that request code. Returns false when
	 * no purchase is open.
	 */
	public static boolean answerPendingPurchase(Activity activity) {
		ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
		// Also false when register has not run, or when the store has no answer waiting.
		if (request == null || store == null) {
			return false;
		}
		Intent data = store.answerPendingPurchase();
		if (data == null) {
			return false;
		}
		// Only RESULT_OK in RESPONSE_CODE maps to Activity.RESULT_OK; a missing code counts as
		// user-canceled and so becomes RESULT_CANCELED.
		int resultCode = data.getIntExtra("RESPONSE_CODE", StoreBillingService.RESULT_USER_CANCELED) == StoreBillingService.RESULT_OK
				? Activity.RESULT_OK : Activity.RESULT_CANCELED;
		shadowOf(activity).callOnActivityResult(request.requestCode, resultCode, data);
		return true;
	}
}
