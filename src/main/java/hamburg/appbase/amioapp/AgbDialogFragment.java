/*
 * Builds the Agb consent dialog. Its body is an AgbPrivacyView, and its two buttons hand control
 * to AgbDenyListener and AgbAcceptListener, each of which holds this fragment.
 */
package hamburg.appbase.amioapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

public class AgbDialogFragment extends DialogFragment {
	
	public AgbDialogFragment() {
		
	}
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(new AgbPrivacyView(getActivity()))
               .setNegativeButton(R.string.deny, new AgbDenyListener(this))
               .setPositiveButton(getString(R.string.accept), new AgbAcceptListener(this)); 
        
        // Without this, back or an outside tap could close the dialog with neither button chosen.
        setCancelable(false);
        
        // Create the AlertDialog object and return it
        return builder.create();
    }
}
