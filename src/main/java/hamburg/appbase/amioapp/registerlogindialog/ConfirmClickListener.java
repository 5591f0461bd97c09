/*
 * Builder-level positive-button handler that submits the current step. onStart swaps the button's
 * listener for NextClickListener, which does the same but keeps the dialog open between steps.
 */
package hamburg.appbase.amioapp.registerlogindialog;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener
{
	final RegisterLoginDialogFragment fragment;

  ConfirmClickListener(RegisterLoginDialogFragment frag) {
        fragment = frag;
  }

  public void onClick(DialogInterface dialogInterface, int which) {
                fragment.submitCurrentStep();
  }
}
