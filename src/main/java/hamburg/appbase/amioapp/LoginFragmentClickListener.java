/*
 * Forwards every click on the login tile to LoginFragment.showLoginDialog, which opens the dialog
 * in LOGIN mode.
 */
package hamburg.appbase.amioapp;

import android.view.View;

class LoginFragmentClickListener implements View.OnClickListener {

	final LoginFragment loginFragment;

	LoginFragmentClickListener(LoginFragment loginFragment) {
		this.loginFragment = loginFragment;
	}

	@Override
	public void onClick(View v) {
		loginFragment.showLoginDialog();
	}
}
