package hamburg.appbase.amioapp;

import android.view.View;

class RegisterFragmentClickListener implements View.OnClickListener {

	final RegisterFragment registerFragment;
	final RegisterFragment outerFragment;

	RegisterFragmentClickListener(RegisterFragment registerFragment, RegisterFragment outerFragment) {
		this.outerFragment = registerFragment;
		this.registerFragment = outerFragment;
	}

	@Override
	public void onClick(View v) {
		// RegisterFragment passes itself for both arguments, so this opens its register dialog.
		registerFragment.showRegisterDialog();
	}

}
