/*
 * Copies the own profile held by DataCache into the default shared preferences under fixed keys,
 * clears those keys, and uploads the profile after reading the nickname key back. Every method
 * gets the preferences through MainActivity.getInstance(). Storing and sending do nothing when
 * DataCache has no own profile.
 */
package hamburg.appbase.amioapp;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import hamburg.appbase.amioapp.model.Profile;

public class ProfilePreferences {
	
	private static void logDebug(String msg) {
	}
	// copies the profile to the preferences
	public static void storeOwnProfileToPreferences() {
		logDebug("storeOwnProfileToPreferences");
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.getInstance());
		final SharedPreferences.Editor edit = prefs.edit();
		final Profile ownProfile = DataCache.getInstance().getOwnProfile();
		if (ownProfile != null) {
			logDebug("Select anrede in prefs: "+ownProfile.salutation);
			edit.putString("anrede", ownProfile.salutation);
			edit.putString("vorname", ownProfile.firstName);
			edit.putString("nachname", ownProfile.lastName);
			edit.putString("nickname", ownProfile.displayName);
			edit.putString("anschrift1", ownProfile.streetAddress);
			edit.putString("anschrift2", ownProfile.zipCode);
			edit.putString("anschrift3", ownProfile.origin);
			edit.putString("telefon", ownProfile.secondaryStatus);
			
			// commit writes synchronously, so the values are stored when this returns.
			edit.commit();
		}
	}
	
	public static void clearOwnProfilePreferences() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.getInstance());
		final SharedPreferences.Editor edit = prefs.edit();
			// putString with null removes the key, so later reads fall back to their defaults.
			edit.putString("anrede", null);
			edit.putString("vorname", null);
			edit.putString("nachname", null);
			edit.putString("nickname", null);
			edit.putString("anschrift1", null);
			edit.putString("anschrift2", null);
			edit.putString("anschrift3", null);
			edit.putString("telefon", null);
			edit.commit();
	}
	
	public static void sendOwnProfileFromPreferencesToServer() {
		logDebug("sendOwnProfileFromPreferencesToServer");
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.getInstance());
		final Profile ownProfile = DataCache.getInstance().getOwnProfile();
		if (ownProfile != null) {
			// Only the nickname is read back, and a missing key keeps the current displayName.
			// Every other field goes to uploadProfile as it is in memory.
			ownProfile.displayName = prefs.getString("nickname", ownProfile.displayName);
			
			logDebug("Selected anrede: "+ownProfile.salutation);
			
			DataCache.getFetcher().uploadProfile(ownProfile);
		}		
	}
}
