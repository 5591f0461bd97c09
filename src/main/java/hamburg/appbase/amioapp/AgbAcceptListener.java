package hamburg.appbase.amioapp;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class AgbAcceptListener implements DialogInterface.OnClickListener {
	final AgbDialogFragment dialog;
	
	AgbAcceptListener(AgbDialogFragment dialog) {
		this.dialog = dialog;
	}
	
	public void onClick(DialogInterface dialog, int id) {
	       // store "agb accepted"
		SharedPreferences prefs = MainActivity.getInstance().getSharedPreferences("AmioPrefsFile", MainActivity.MODE_PRIVATE);
		final SharedPreferences.Editor edit = prefs.edit();
		
		edit.putBoolean("agbaccepted", true).apply();
		
		MainActivity.getInstance().agbAccepted = true;
		
		this.dialog.getDialog().cancel();
	}
}
