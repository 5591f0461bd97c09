/*
 * Click handler with an empty body, so its button's click only closes the dialog.
 */
package hamburg.appbase.amioapp;

import android.content.DialogInterface;

class PropertyLineNoOpListener implements DialogInterface.OnClickListener {
	final PropertyLineView view;
	PropertyLineNoOpListener(PropertyLineView view) {
		this.view = view;
	}
	public void onClick(DialogInterface dialog, int id) {

	}
	
}
