/*
 * Routes clicks on the dialog's negative button, whose listener onStart replaces, to the
 * fragment's step-back logic.
 */
package hamburg.appbase.amioapp.registerlogindialog;

import android.view.View;

class BackClickListener implements android.view.View.OnClickListener
{
	final RegisterLoginDialogFragment fragment;

  BackClickListener(RegisterLoginDialogFragment frag) {
        fragment = frag;
  }
  
   public void onClick(View view) {
        fragment.goBack();

   }
  
}
