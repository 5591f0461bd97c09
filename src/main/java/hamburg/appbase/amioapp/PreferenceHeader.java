/*
 * Immutable pair of a title string and a resource id, both fixed at construction and exposed only
 * through getters.
 */
package hamburg.appbase.amioapp;

/**
 * One settings category: its title and the preference xml shown for it.
 */
public class PreferenceHeader {
	private final String title;
	private final int preferencesResId;

	public PreferenceHeader(String title, int preferencesResId) {
		this.title = title;
		this.preferencesResId = preferencesResId;
	}

	public String getTitle() {
		return title;
	}

	public int getPreferencesResId() {
		return preferencesResId;
	}
}
