/*
 * Registration tile: a tap anywhere on its view opens the register/login dialog at its REGISTER1
 * step.
 */
package hamburg.appbase.amioapp;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import hamburg.appbase.amioapp.registerlogindialog.RegisterLoginDialogFragment;
import hamburg.appbase.amioapp.registerlogindialog.RegisterMode;

public class RegisterFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.home_register_layout, container, false);
		// The fragment is passed twice, once as the outer fragment and once as the register
		// fragment; the listener calls only the latter.
		view.setOnClickListener(new RegisterFragmentClickListener(this, this));
		return view;
	}

	/**
	 * Sets both the current and the initial state to REGISTER1. The dialog goes to MainActivity's
	 * fragment manager under the same rldFragment tag that LoginFragment uses.
	 */
	public void showRegisterDialog() {
		RegisterLoginDialogFragment rldFragment = new RegisterLoginDialogFragment();
		rldFragment.setState(RegisterMode.REGISTER1);
		rldFragment.setInitialState(RegisterMode.REGISTER1);
		rldFragment.show(MainActivity.getInstance().getFragmentManager(), "rldFragment");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

}
