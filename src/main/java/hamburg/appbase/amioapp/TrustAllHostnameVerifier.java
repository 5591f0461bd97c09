package hamburg.appbase.amioapp;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

//verifies host names with the default verifier that was set when this instance was created
class TrustAllHostnameVerifier implements HostnameVerifier{
    final AmioClient client;
    private final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    TrustAllHostnameVerifier(AmioClient client) {
        this.client = client;
    }

    /**
     * Returns exactly the default verifier's answer and accepts no host beyond it.
     */
    public boolean verify(String hostname, SSLSession session) {return defaultVerifier.verify(hostname, session);}
}
