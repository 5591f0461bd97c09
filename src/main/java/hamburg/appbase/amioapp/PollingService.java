package hamburg.appbase.amioapp;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.preference.PreferenceManager;
import android.util.Log;

import hamburg.appbase.amioapp.model.PartnerSuggestion;
import hamburg.appbase.amioapp.model.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class PollingService extends IntentService {

	private ServiceConnection billingConnection;
	com.android.vending.billing.IInAppBillingService billingService;

	public PollingService() {
		super("PollingService");
	}

	/**
	 * Unbinds only when both halves are set, then clears them so a later call does nothing.
	 */
	final void unbindBilling() {
		if (billingService != null && billingConnection != null) {
			unbindService(billingConnection);
			billingService = null;
			billingConnection = null;
		}
	}

	final void handlePremiumExpired(AmioClient amio) {
		logDebug("PlayStore premium subscription outdated - cancelling server premium subscription");
		amio.serviceEndPremium(getSharedPreferences("AmioPrefsFile", MODE_PRIVATE));
		putPref("premium_date", null);
		showNotification("Ihre Premium-Mitgliedschaft ist abgelaufen");
	}
	private void putPref(String key, String value) {
		SharedPreferences settings = getSharedPreferences("AmioPrefsFile", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Both times are milliseconds since the epoch. Clearing the key on expiry means the
	 * notification appears once, not on every poll.
	 */
	private void checkPremiumExpiry() {
		final String key = "premium_date";
		String expiration = getPref(key);
		if (expiration != null) {
			logDebug("Premium member until " + expiration);
			long expireSeconds = AppUtils.parseDate(expiration).getTime();
			long nowSeconds = new Date().getTime();
			if (expireSeconds < nowSeconds) {
				putPref(key, null);
				showNotification("Ihre Premium-Mitgliedschaft ist abgelaufen");
			}
		}
	}

	private void bindPlaystoreBilling(AmioClient amio) {
		logDebug("checkPlaystorePremiumSubscription()");
		billingConnection = new PollingServiceConnection(this, amio);
		// The billing bind intent names its package explicitly, as bindService needs an explicit
		// intent.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);
	}

	// Debug logging is disabled in this build.
	static void logDebug(final String msg) {
	}

	private void notifyNewMessages(AmioClient amio) {
		List<Message> allMessages = amio.serviceGetMessages(getSharedPreferences("AmioPrefsFile", MODE_PRIVATE));
		List<Message> newMessages = new ArrayList<Message>();
		// null means the request failed or the user is not logged in; nothing is notified.
		if (allMessages == null) {
			logError("Connection failed or not logged in");
		} else {
			StringBuilder content = new StringBuilder();
			content.append("Sie haben ");
			if (!allMessages.isEmpty()) {
				final String key = "message_last_erstellungsdatum";
				String lastMsgDate = getPref(key);
				if (lastMsgDate != null) {
					for (Message msg : allMessages) {
						// Only messages with a valid date strictly after the stored date count as
						// new.
						if (msg.isUnheard() && AppUtils.parseDate(msg.date).getTime() > AppUtils.parseDate(lastMsgDate).getTime()) {
							newMessages.add(msg);
						}
					}
				} else {
					// With no stored date, as on the first poll, every message counts as new.
					newMessages = allMessages;
				}
				if (!newMessages.isEmpty()) {
					// After sorting, the date of the first element is stored as the threshold for
					// the next poll.
					Collections.sort(newMessages);
					putPref(key, newMessages.get(0).date);
					// For example 3 new messages give "Sie haben 3 neue Nachrichten", a single one
					// the singular text.
					if (newMessages.size() > 1) {
						content.append(newMessages.size()).append(" neue Nachrichten");
					} else {
						content.append("eine neue Nachricht");
					}
				}
			}
			if (!newMessages.isEmpty()) {
				showNotification(content.toString());
			}
		}
	}
	private void notifyNewSuggestions(AmioClient amio) {
		List<PartnerSuggestion> allSuggestions = amio.serviceGetSuggestions(getSharedPreferences("AmioPrefsFile", MODE_PRIVATE));
		List<PartnerSuggestion> newSuggestions = new ArrayList<PartnerSuggestion>();
		if (allSuggestions == null) {
			logError("Connection failed or not logged in");
		} else {
			StringBuilder content = new StringBuilder();
			content.append("Sie haben ");
			if (!allSuggestions.isEmpty()) {
				final String key = "suggestion_last_erstellungsdatum";
				String lastSgDate = getPref(key);
				if (lastSgDate != null) {
					for (PartnerSuggestion bg : allSuggestions) {
						// Only visible suggestions dated strictly after the stored date count as
						// new; with no stored date all of them do.
						if (bg.isUnseen() && AppUtils.parseDate(bg.date).getTime() > AppUtils.parseDate(lastSgDate).getTime()) {
							newSuggestions.add(bg);
						}
					}
				} else {
					newSuggestions = allSuggestions;
				}
				if (!newSuggestions.isEmpty()) {
					Collections.sort(newSuggestions);
					putPref(key, newSuggestions.get(0).date);
					if (newSuggestions.size() > 1) {
						content.append(newSuggestions.size()).append(" neue Kontaktvorschläge");
					} else {
						content.append("einen neuen Kontaktvorschlag");
					}
				}
			}
			if (!newSuggestions.isEmpty()) {
				showNotification(content.toString());
			}
		}
	}
	static void logError(String msg) {
		Log.e("AMIO_PS", msg);
	}
	private String getPref(String key) {
		SharedPreferences settings = getSharedPreferences("AmioPrefsFile", MODE_PRIVATE);
		return settings.getString(key, null);
	}

	private void showNotification(String content) {
		android.support.v4.app.NotificationCompat.Builder n = new android.support.v4.app.NotificationCompat.Builder(this)
			.setSmallIcon(R.drawable.heart_notification_icon)
			.setContentTitle("AMIO News")
			.setAutoCancel(true)
			.setContentText(content);
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		if (settings.getBoolean("pref_volume_vibration", true)) {
			n.setVibrate(new long[]{0, 100, 100, 100, 100, 100});
		}
		if (settings.getBoolean("pref_volume_led", true)) {
			n.setLights(Color.RED, 3000, 3000);
		}
		if (settings.getBoolean("prefs_volume_sound", true)) {
			n.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		}
		Intent resultIntent = new Intent(this, MainActivity.class);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		// The parent stack lets back from the opened MainActivity follow its declared parents.
		stackBuilder.addParentStack(MainActivity.class);
		stackBuilder.addNextIntent(resultIntent);
		PendingIntent resultPendingIntent =
				stackBuilder.getPendingIntent(
						0,
						PendingIntent.FLAG_UPDATE_CURRENT
				);
		n.setContentIntent(resultPendingIntent);
		NotificationManager notificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// A fixed id means each new notification replaces the previous one instead of stacking.
		final int id = 42;
		notificationManager.notify(id, n.build());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unbindBilling();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		final AmioClient amio = new AmioClient();
		logDebug("Searching for new messages and suggestions " + new Date());
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		// Each check runs unless its preference is switched off; all default to on.
		if (settings.getBoolean("pref_notification_suggestions", true)) {
			notifyNewSuggestions(amio);
		}
		if (settings.getBoolean("pref_notification_messages", true)) {
			notifyNewMessages(amio);
		}
		if (settings.getBoolean("pref_premium_expire", true)) {
			checkPremiumExpiry();
		}
		{
			// Billing is bound only when both premium checks pass; onDestroy unbinds it.
			final boolean premiumUser = amio.isPremiumByAndroid(getSharedPreferences("AmioPrefsFile", MODE_PRIVATE)) && amio.isPremiumUser(getSharedPreferences("AmioPrefsFile", MODE_PRIVATE));
			if (premiumUser) {
				bindPlaystoreBilling(amio);
			}
		}
	}
}
