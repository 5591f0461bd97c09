/*
 * Certificate checker that hands every client check, server check and accepted-issuer query to the
 * platform's default X.509 trust manager. That manager is obtained once when the instance is
 * created.
 */
package hamburg.appbase.amioapp;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class TrustAllX509TrustManager implements X509TrustManager {
    //checks certificates against the platform's default trust store
    private final X509TrustManager delegate = defaultTrustManager();

    /**
     * Builds a factory for the platform's default algorithm and returns its first X.509 manager.
     */
    private static X509TrustManager defaultTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default certificate store.
            factory.init((KeyStore) null);
            // Factories can return several manager types; only the X.509 one can serve as
            // delegate.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) return (X509TrustManager) manager;
            }
        } catch (GeneralSecurityException e) {
            // Setup errors become an unchecked exception, so a failed lookup fails construction.
            throw new IllegalStateException(e);
        }
        // Reached only when no X.509 manager exists.
        throw new IllegalStateException("No default X509TrustManager available");
    }

    public X509Certificate[] getAcceptedIssuers(){return delegate.getAcceptedIssuers();}
    public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {delegate.checkClientTrusted(certs, authType);}
    /**
     * A rejected chain throws CertificateException to the caller, which aborts the TLS handshake.
     */
    public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {delegate.checkServerTrusted(certs, authType);}
}
