/*
 * Checks that the search screen fills its zip and country lines from the device location, using a
 * shadowed location manager and the geocoder stub. placeDevice sets both the last-known fix and
 * the address the stub returns, and zip and country read the two property lines back. The
 * permission must be granted before navigating, or handed over later through the permission
 * callback. Results arrive asynchronously, so every check polls with AppHost.idleUntil.
 */
package hamburg.appbase.amioapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.GeocoderHost;

/** Locate me on the search screen: the device's location fills zip and country. */
@RunWith(RobolectricTestRunner.class)
public class LocateTest {

	/**
	 * Seeds both halves of a lookup: a last-known fix for the network provider and the address the
	 * geocoder stub answers with. Only the postal code and country code are set. Calling it again
	 * replaces both, which lets a test move the device between lookups.
	 */
	static void placeDevice(MainActivity a, String zip, String countryCode) {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(48.2);
		fix.setLongitude(16.4);
		// Stamps the fix with the current time rather than leaving its time at zero.
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		Address address = new Address(Locale.GERMANY);
		address.setPostalCode(zip);
		address.setCountryCode(countryCode);
		GeocoderHost.setAddress(address);
	}

	static String zip(MainActivity a) {
		return ((PropertyLineView) a.findViewById(R.id.propertyLineZip)).getValue();
	}

	static String country(MainActivity a) {
		return ((PropertyLineView) a.findViewById(R.id.propertyLineCountry)).getValue();
	}

	@Test
	public void locateFillsZipAndCountry() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		MainActivity a = SearchTest.launchLoggedOut();
		placeDevice(a, "1010", "AT");
		// Selection 1 opens the search screen, which starts the lookup by itself, with no click
		// needed.
		a.setNavigationSelection(1);
		// The zip is written asynchronously, so the test waits for it before reading the country,
		// which shows country code AT as "Österreich".
		AppHost.idleUntil(() -> "1010".equals(zip(a)));
		assertEquals("Österreich", country(a));
		// the button looks up again
		placeDevice(a, "8001", "CH");
		// The locate button runs the lookup again and picks up the newly seeded place.
		a.findViewById(R.id.locateButton).performClick();
		AppHost.idleUntil(() -> "8001".equals(zip(a)));
		assertEquals("Schweiz", country(a));
	}

	@Test
	public void locateAsksForThePermissionFirst() throws Exception {
		MainActivity a = SearchTest.launchLoggedOut();
		placeDevice(a, "1010", "AT");
		a.setNavigationSelection(1);
		// Without the permission nothing is filled even after idling 300 ms, and the activity has
		// instead requested it with request code 36.
		AppHost.idleFor(300);
		assertNull(zip(a));
		assertEquals(36, shadowOf(a).getLastRequestedPermission().requestCode);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// The test delivers the permission result itself, with the same request code, and expects
		// the lookup to continue from that callback.
		a.onRequestPermissionsResult(36, new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
				new int[] { PackageManager.PERMISSION_GRANTED });
		AppHost.idleUntil(() -> "1010".equals(zip(a)));
		assertEquals("Österreich", country(a));
	}
}
