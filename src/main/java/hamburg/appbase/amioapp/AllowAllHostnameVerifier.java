package hamburg.appbase.amioapp;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

final class AllowAllHostnameVerifier implements HostnameVerifier {

	@Override
	public boolean verify(String host, SSLSession session) {
		// Accepts every host name and session without examining them.
		return true;
	}
}
