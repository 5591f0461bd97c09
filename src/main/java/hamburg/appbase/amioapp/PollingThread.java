/*
 * Background loop that, every two minutes, reloads messages and suggestions while the activity is
 * alive, the user is logged in and no audio is playing. It checks destroyed after each sleep, so
 * it stops within one interval of the activity being destroyed.
 */
package hamburg.appbase.amioapp;

class PollingThread extends Thread {
	final MainActivity activity;

	PollingThread(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		while (!activity.destroyed) {
			try {
				sleep(2 * 60 * 1000); /* 2 Minuten */
			} catch (InterruptedException e) {
				// An interrupt only ends the sleep early and is logged, and the loop goes on to
				// its poll check.
				MainActivity.logError("Polling thread sleep error " + e.getMessage());
			}
			if (!activity.destroyed) {
				// Polls only while logged in and no message audio is playing.
				if(!DataCache.getInstance().isAudioPlaying() && DataCache.getInstance().isLoggedIn()) {
					MainActivity.logDebug("Polling for new messages/suggestions");
					DataCache.getFetcher().reloadMessages();
					DataCache.getFetcher().loadSuggestions();
				}
			}
			if(DataCache.getInstance().isAudioPlaying()) {
				MainActivity.logDebug("Polling disabled, skip this round");
			}
		}
		MainActivity.logDebug("initPollingThread -> thread done");
	}
}
