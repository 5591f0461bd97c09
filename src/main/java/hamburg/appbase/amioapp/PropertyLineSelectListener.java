/*
 * Single-choice item handler that records the tapped position without applying it.
 * PropertyLineConfirmListener applies it on confirm.
 */
package hamburg.appbase.amioapp;

import android.content.DialogInterface;

class PropertyLineSelectListener implements DialogInterface.OnClickListener {
	final PropertyLineView view;
	PropertyLineSelectListener(PropertyLineView view) {
		this.view = view;
	}
	public void onClick(DialogInterface dialog, int pos) {
	    // Store position for later
	    view.pendingIndex = pos;
	}
}
