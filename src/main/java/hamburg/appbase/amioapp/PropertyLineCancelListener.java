/*
 * Cancel-button handler with an empty body. The dialog closes and pendingIndex is not applied.
 */
package hamburg.appbase.amioapp;

import android.content.DialogInterface;

class PropertyLineCancelListener implements DialogInterface.OnClickListener {
	final PropertyLineView view;
	PropertyLineCancelListener (PropertyLineView view) {
		this.view = view;
	}
	public void onClick(DialogInterface dialog, int id) {
	}
}
