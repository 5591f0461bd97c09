/*
 * Negative-button handler of the Agb dialog. Declining records nothing and ends the activity
 * through MainActivity.finishActivity.
 */
package hamburg.appbase.amioapp;

import android.content.DialogInterface;

class AgbDenyListener implements DialogInterface.OnClickListener {
	final AgbDialogFragment fragment;
	
	AgbDenyListener(AgbDialogFragment fragment) {
		this.fragment = fragment;
	}
	
	public void onClick(DialogInterface dialog, int id) {
	       MainActivity.getInstance().finishActivity();	           
	}
}
