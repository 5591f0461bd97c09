/*
 * Forwards each click to registerFragment.showRegisterDialog. RegisterFragment passes itself as
 * both constructor arguments, so the two fields hold one instance.
 */
package hamburg.appbase.amioapp;

import android.view.View;

class RegisterFragmentClickListener implements View.OnClickListener {

	final RegisterFragment registerFragment;
	final RegisterFragment outerFragment;

	RegisterFragmentClickListener(RegisterFragment outerFragment, RegisterFragment registerFragment) {
		this.outerFragment = outerFragment;
		this.registerFragment = registerFragment;
	}

	@Override
	public void onClick(View v) {
		registerFragment.showRegisterDialog();
	}

}
