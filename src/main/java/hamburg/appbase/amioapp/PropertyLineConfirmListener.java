/*
 * Confirm-button handler that applies the pendingIndex last stored by PropertyLineSelectListener.
 * If no option was tapped, the earlier value is used.
 */
package hamburg.appbase.amioapp;

import android.content.DialogInterface;

class PropertyLineConfirmListener implements DialogInterface.OnClickListener {
	final PropertyLineView view;
	PropertyLineConfirmListener (PropertyLineView view) {
		this.view = view;
	}
	public void onClick(DialogInterface dialog, int id) {
	    // Select the given option
	    view.selectIndex(view.pendingIndex);
	}
}
