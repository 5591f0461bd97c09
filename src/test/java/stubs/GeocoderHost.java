package stubs;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * The device's geocoder under Robolectric (named in robolectric.properties): every Geocoder, also
 * the one the app makes for each lookup, answers with the addresses a test set here. Robolectric's
 * own shadow keeps its answer per instance, which a test cannot reach.
 */
@Implements(Geocoder.class)
public class GeocoderHost {

	private static List<Address> addresses = new ArrayList<>();

	/** The address found at any location from now on. */
	public static void setAddress(Address address) {
		addresses = new ArrayList<>(List.of(address));
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		return new ArrayList<>(addresses.subList(0, Math.min(maxResults, addresses.size())));
	}

	@Resetter
	public static void reset() {
		addresses = new ArrayList<>();
	}
}
