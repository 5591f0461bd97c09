package hamburg.appbase.amioapp;

import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * Keeps favourite key/value pairs in memory and persists them in SharedPreferences under
 * "fav_list", as "key#value" entries each followed by "##". load replaces the list from that
 * string and save writes the whole list back. add, remove and contains change only memory until
 * save runs.
 */
public class FavoritesStore {

	private ArrayList<FavoriteEntry> favorites = new ArrayList<FavoriteEntry>();

	static void log(String info) {
		// Debug-Ausgabe deaktiviert
	}



	public ArrayList<String> getFavoritesOf(String key) {
		ArrayList<String> results = new ArrayList<String>();
		for (FavoriteEntry fav : favorites) {
			if (fav.getKey().contentEquals(key)) {
				results.add(fav.getValue());
			}
		}
		return results;
	}

	public void load(SharedPreferences prefs) {
		final String loadedFavs = prefs.getString("fav_list", null);
		// Text without "##" leaves the current list untouched. For example, "a#b##c#d##" splits
		// into "a#b" and "c#d", giving two entries.
		if (loadedFavs != null && !loadedFavs.isEmpty() && loadedFavs.contains("##")) {
			favorites = new ArrayList<FavoriteEntry>();
			for (String favPair : loadedFavs.split("##")) {
				if (!favPair.isEmpty() && favPair.contains("#")) {
					favorites.add(FavoriteEntry.fromString(favPair));
				}
			}
		}
	}

	public void add(String key, String fav) {
		favorites.add(new FavoriteEntry(key, fav));
	}

	public void save(SharedPreferences prefs) {
		final SharedPreferences.Editor editor = prefs.edit();
		final StringBuilder favString = new StringBuilder();
		for (FavoriteEntry fav : favorites) {
			favString.append(fav.toString()).append("##");
		}
		editor.putString("fav_list", favString.toString());
		editor.apply();
	}

	public void remove(String key, String fav) {
		// Removes only the first entry equal by key and value.
		favorites.remove(new FavoriteEntry(key, fav));
	}

	public boolean contains(String key, String fav) {
		boolean found = false;
		for (FavoriteEntry f : favorites) {
			if (f.getKey().contentEquals(key) && f.getValue().contentEquals(fav)) {
				found = true;
			}
		}
		return found;
	}

}
