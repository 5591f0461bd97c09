package hamburg.appbase.amioapp;

import android.location.Address;

final class LocationLookupTask implements Runnable {
	@Override public void run() {
		Address findCurrentLocation = AppUtils.lookupCurrentAddress();
		if(findCurrentLocation != null) {
			DataCache.getInstance().setAvatarUrl(findCurrentLocation.getCountryCode());
			DataCache.getInstance().setUserId(findCurrentLocation.getLocality());
			DataCache.getInstance().setSearchQuery(findCurrentLocation.getPostalCode());
			DataCache.getInstance().setAccessToken(findCurrentLocation.getAddressLine(0));
		}
		// LOCATION_CHANGED fires even when the lookup failed. The fields then keep their previous
		// values, which are null after resetLocationAndLookup.
		DataCache.getInstance().notifyListeners(new Ticket(TicketType.LOCATION_CHANGED));
	}
}
