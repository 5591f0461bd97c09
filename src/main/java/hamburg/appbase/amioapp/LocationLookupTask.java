/*
 * Background step of AppUtils.resetLocationAndLookup that copies the geocoded country code,
 * locality, postal code and first address line into DataCache. It sends LOCATION_CHANGED even when
 * the lookup failed and the fields stay cleared.
 */
package hamburg.appbase.amioapp;

import android.location.Address;

final class LocationLookupTask implements Runnable {
	@Override public void run() {
		Address address = AppUtils.lookupCurrentAddress();
		if(address != null) {
			DataCache.getInstance().setCountryCode(address.getCountryCode());
			DataCache.getInstance().setCity(address.getLocality());
			DataCache.getInstance().setPostalCode(address.getPostalCode());
			DataCache.getInstance().setStreet(address.getAddressLine(0));
		}
		DataCache.getInstance().notifyListeners(new Ticket(TicketType.LOCATION_CHANGED));
	}
}
