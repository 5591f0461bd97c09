/*
 * Login button handler for the choice screen: asks the view's StateChangeListener to switch to the
 * LOGIN form, and does nothing if no listener is set.
 */
package hamburg.appbase.amioapp.registerlogindialog;

import android.util.Log;
import android.view.View;

class LoginClickListener implements View.OnClickListener
{
	final LoginRegisterButtonsView owner;

  final LoginRegisterButtonsView view;

  LoginClickListener(LoginRegisterButtonsView owner, LoginRegisterButtonsView target) {
        this.owner = owner;
        this.view = target;
    }

  
   public void onClick(View clicked) {
    Log.d("onFinishInflate", "clock 1" + ((view.listener != null) ? "true" : "false"));
            // listener is read at click time, so setListener can run after the buttons are wired.
            if(view.listener != null)
            view.listener.onStateRequested(RegisterMode.LOGIN);
   }
}
