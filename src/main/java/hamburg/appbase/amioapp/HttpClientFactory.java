package hamburg.appbase.amioapp;

public class HttpClientFactory {
	
	public static com.c.a.al createHttpClient() {
		try {
			com.c.a.al client = new com.c.a.al();
			// Any exception during setup is rethrown wrapped in a RuntimeException, so callers
			// need no try block.
			client.a(AmioClient.createSslSocketFactory());
			client.a(javax.net.ssl.HttpsURLConnection.getDefaultHostnameVerifier());
			return client;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		
	}
	
}
