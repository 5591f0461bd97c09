/*
 * Confirm handler for the edit dialog. At click time it reads the EditText's current text and
 * passes it unchecked to the view's setValue.
 */
package hamburg.appbase.amioapp;

import android.content.DialogInterface;
import android.widget.EditText;

class PropertyLineTextListener implements DialogInterface.OnClickListener {
	final PropertyLineView view;
	final EditText input;
	PropertyLineTextListener(PropertyLineView view, EditText input) {
		this.view = view;
		this.input = input;
	}
	public void onClick(DialogInterface dialog, int which) {
	    view.setValue(input.getText().toString());
	}
}
