/*
 * Base for activities that react to cache changes. onCreate registers a handler built from this
 * activity with the shared DataCache, and onDestroy removes it, so events arrive only between the
 * two calls.
 */
package hamburg.appbase.amioapp;

import android.os.Bundle;

public abstract class BaseActivity extends android.support.v7.app.AppCompatActivity {
	private ChangeListener eventListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		eventListener = new ActivityEventHandler(this, this);
		DataCache.getInstance().addChangeListener(eventListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DataCache.getInstance().removeChangeListener(eventListener);
	}

	public abstract void handleEvent(Ticket answer);
}
