/*
 * Register button handler for the choice screen that requests the first registration step,
 * REGISTER1, from the view's listener; nothing happens if no listener is set.
 */
package hamburg.appbase.amioapp.registerlogindialog;

import android.util.Log;
import android.view.View;

class RegisterClickListener implements View.OnClickListener
{
	final LoginRegisterButtonsView owner;

  final LoginRegisterButtonsView view;

  RegisterClickListener(LoginRegisterButtonsView owner, LoginRegisterButtonsView target) {
        this.owner = owner;
        this.view = target;
  }

   public void onClick(View clicked) {
    Log.d("onFinishInflate", "clock 2");
          if (view.listener != null)
          view.listener.onStateRequested(RegisterMode.REGISTER1);
  }
}
