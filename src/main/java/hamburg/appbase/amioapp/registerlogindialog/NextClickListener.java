/*
 * Replaces the positive button's listener in onStart, advancing or submitting the current step
 * while keeping the dialog open.
 */
package hamburg.appbase.amioapp.registerlogindialog;

import android.view.View;

class NextClickListener implements android.view.View.OnClickListener
{
	final RegisterLoginDialogFragment fragment;

  NextClickListener(RegisterLoginDialogFragment frag) {

     fragment = frag;
  }
  
   public void onClick(View view) {
                fragment.submitCurrentStep();

   }
  
}
