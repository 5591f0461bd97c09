/*
 * Holds one favourite key/value pair and turns it into the "key#value" text that FavoritesStore
 * joins for storage. Equality covers both fields, so list removal matches by content.
 */
package hamburg.appbase.amioapp;

class FavoriteEntry {
	private String key = "";
	private String value = "";

	public FavoriteEntry(String key, String value) {
		super();
		this.key = key;
		this.value = value;
	}

	public static FavoriteEntry fromString(String input) {
		FavoritesStore.log("Fav -> fromString() -> " + input);
		// Key is the text before the first '#' and value the text after it; for example, "a#b"
		// gives key a and value b.
		return new FavoriteEntry(input.split("#")[0], input.split("#")[1]);

	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		FavoriteEntry that = (FavoriteEntry) o;

		if (value != null ? !value.equals(that.value) : that.value != null)
			return false;
		return !(key != null ? !key.equals(that.key) : that.key != null);

	}

	@Override
	public int hashCode() {
		int result = key != null ? key.hashCode() : 0;
		result = 31 * result + (value != null ? value.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		// '#' is removed from both parts so the stored text splits back into two fields; for
		// example, key "x#y" is stored as "xy".
		return key.replace("#", "") + "#" + value.replace("#", "");
	}

}
