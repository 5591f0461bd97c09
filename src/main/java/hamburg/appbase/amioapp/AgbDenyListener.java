package hamburg.appbase.amioapp;

import android.content.DialogInterface;

class AgbDenyListener implements DialogInterface.OnClickListener {
	final AgbDialogFragment dialog;
	
	AgbDenyListener(AgbDialogFragment dialog) {
		this.dialog = dialog;
	}
	
	public void onClick(DialogInterface dialog, int id) {
	       MainActivity.getInstance().finishActivity();	           
	}
}
