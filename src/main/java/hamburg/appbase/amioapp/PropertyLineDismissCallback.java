/*
 * On every dismissal, whether by confirm, cancel or back, calls the view's selectionListener if
 * one is set.
 */
package hamburg.appbase.amioapp;

import android.content.DialogInterface;

class PropertyLineDismissCallback implements DialogInterface.OnDismissListener {
	final PropertyLineView view;
	PropertyLineDismissCallback(PropertyLineView view) {
		this.view = view;
	}
	
	@Override
	public void onDismiss(DialogInterface arg0) {
		if (view.selectionListener != null) {							
			view.selectionListener.onComplete();
		}

	}
}
