/*
 * Builds an OkHttp client that uses the app's SSL socket factory and the platform default hostname
 * verifier. Any setup failure is rethrown unchecked as a RuntimeException.
 */
package hamburg.appbase.amioapp;

public class HttpClientFactory {
	
	public static com.squareup.okhttp.OkHttpClient createHttpClient() {
		try {
			com.squareup.okhttp.OkHttpClient client = new com.squareup.okhttp.OkHttpClient();
			client.setSslSocketFactory(AmioClient.createSslSocketFactory());
			client.setHostnameVerifier(javax.net.ssl.HttpsURLConnection.getDefaultHostnameVerifier());
			return client;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		
	}
	
}
