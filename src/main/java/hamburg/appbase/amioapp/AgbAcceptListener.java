/*
 * Positive-button handler of the Agb dialog. It records acceptance in two places, the private
 * AmioPrefsFile preferences and MainActivity's agbAccepted flag, and then cancels the dialog.
 */
package hamburg.appbase.amioapp;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class AgbAcceptListener implements DialogInterface.OnClickListener {
	final AgbDialogFragment fragment;
	
	AgbAcceptListener(AgbDialogFragment fragment) {
		this.fragment = fragment;
	}
	
	public void onClick(DialogInterface dialog, int id) {
	       // store "agb accepted"
		SharedPreferences prefs = MainActivity.getInstance().getSharedPreferences("AmioPrefsFile", MainActivity.MODE_PRIVATE);
		
		prefs.edit().putBoolean("agbaccepted", true).apply();
		
		MainActivity.getInstance().agbAccepted = true;
		
		fragment.getDialog().cancel();
	}
}
