/*
 * Subscribes a DialogResultHandler to DataCache for the fragment's lifetime. The same instance is
 * added in onCreate and removed in onDestroy, so each fragment removes exactly the listener it
 * added.
 */
package hamburg.appbase.amioapp;

import android.app.DialogFragment;
import android.os.Bundle;

public abstract class ListeningDialogFragment extends DialogFragment {
	private ChangeListener listener;
	
	// override to handle event
	public abstract void handleEvent(Ticket ticket);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listener = new DialogResultHandler(this, MainActivity.getInstance());
		DataCache.getInstance().addChangeListener(listener);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		DataCache.getInstance().removeChangeListener(listener);
	}
	
}
