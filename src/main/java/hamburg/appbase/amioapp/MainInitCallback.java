/*
 * Init callback that builds the activity's main UI when init finishes, unless the activity has
 * already been destroyed.
 */
package hamburg.appbase.amioapp;

class MainInitCallback implements InitCallback {
	final MainActivity activity;

	MainInitCallback(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onInitDone() {
		MainActivity.logDebug("onInitCallback");
		if (!activity.destroyed)
			activity.setupMainUi();
	}
}
