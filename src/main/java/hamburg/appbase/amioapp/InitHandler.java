/*
 * Drives app startup. setCredentials stores the login data and starts the fetcher's init. When an
 * OK INIT ticket arrives, the handler logs in if credentials exist and otherwise finishes at once;
 * a failed INIT shows the main activity's connection error. With credentials, finishing waits for
 * a LOGIN_FINISH ticket, after which the registered InitCallback runs.
 */
package hamburg.appbase.amioapp;

public class InitHandler extends TicketListener {
	private static void log(String str) {
	}

	private boolean initialized = false;
	private InitCallback initCallback;
	private boolean authDone = false;
	private LoginCredentials credentials = null;

	private void handleInitChange() {
		log("init handleInitChange");
		if (credentials != null) {
			loginWithCredentials();
		} else
			finishInit();
	}

	private void loginWithCredentials() {
		if (credentials.isBoxAndPin())
			DataCache.getFetcher().loginWithBoxPin(credentials.getMail(),
				credentials.getPassword());
		else
			DataCache.getFetcher().loginWithCredentials(credentials.getMail(),
				credentials.getPassword());
	}

	private void handleAuthChange() {
		log("init handleAuthChange");
		// Only the first LOGIN_FINISH after credentials were set completes init, whatever its
		// result. Later ones return here because authDone stays true.
		if (authDone || credentials == null)
			return;
		authDone = true;
		finishInit();
	}

	private void finishInit() {
		initialized = true;
		log(" init initDone");
		if (initCallback != null)
			initCallback.onInitDone();
	}

	public void setInitCallback(InitCallback initCallback) {
		this.initCallback = initCallback;
	}

	public void setCredentials(LoginCredentials credentials) {
		this.credentials = credentials;
		DataCache.getFetcher().startInit();
	}

	@Override
	public void onTicket(Ticket answer) {
		switch (answer.type) {
			case INIT:
				log("init INIT");
				if (answer.result == TicketResult.OK)
					handleInitChange();
				else
					MainActivity.getInstance().showConnectionError();
				break;

			case LOGIN_FINISH:
				log("init LOGIN_FINISH");
				handleAuthChange();
				break;

			default:
				break;
		}
	}

	public void resume() {
		super.registerListener(MainActivity.getInstance());
		// On resume, a login is retried with the stored credentials if the cache is busy but not
		// loading.
		if (DataCache.getInstance().isBusy() && !DataCache.getInstance().isLoading() && credentials != null)
			loginWithCredentials();
	}

	public boolean isInitialized() {
		return initialized;
	}

	public void reload() {
		DataCache.getFetcher().startInit();
	}
}
