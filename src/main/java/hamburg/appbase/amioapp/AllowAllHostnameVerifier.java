package hamburg.appbase.amioapp;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class AllowAllHostnameVerifier implements HostnameVerifier {

	@Override
	public boolean verify(String host, SSLSession session) {
		// The default verifier decides, so a certificate for another host is refused.
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
	}
}
