/*
 * Builder-level handler for the negative button that calls the fragment's goBack; onStart later
 * replaces the button's click listener with BackClickListener.
 */
package hamburg.appbase.amioapp.registerlogindialog;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener
{
	final RegisterLoginDialogFragment fragment;
	
  CancelClickListener(RegisterLoginDialogFragment frag) {
     fragment = frag;
  }

  
   public void onClick(DialogInterface dialogInterface, int which) {

      fragment.goBack();

   }
}
