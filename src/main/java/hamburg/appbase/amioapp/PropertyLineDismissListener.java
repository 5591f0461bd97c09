/*
 * Behaves like PropertyLineDismissCallback: on any dismissal it calls selectionListener.onComplete
 * when that listener is set.
 */
package hamburg.appbase.amioapp;

import android.content.DialogInterface;

class PropertyLineDismissListener implements DialogInterface.OnDismissListener {
	final PropertyLineView view;
	PropertyLineDismissListener(PropertyLineView view) {
		this.view = view;
	}
	
	@Override
	public void onDismiss(DialogInterface arg0) {
		if (view.selectionListener != null) {							
			view.selectionListener.onComplete();
		}					

	}

}
