/*
 * Shows a tappable login tile; a tap anywhere on its view opens the register/login dialog in LOGIN
 * mode.
 */
package hamburg.appbase.amioapp;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import hamburg.appbase.amioapp.registerlogindialog.RegisterLoginDialogFragment;
import hamburg.appbase.amioapp.registerlogindialog.RegisterMode;

public class LoginFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.home_login_layout, container, false);
		view.setOnClickListener(new LoginFragmentClickListener(this));
		return view;
	}

	/**
	 * Sets both the current and the initial state to LOGIN. The dialog is shown through
	 * MainActivity's fragment manager rather than this fragment's child manager, under the same
	 * rldFragment tag that RegisterFragment uses.
	 */
	public void showLoginDialog() {
		RegisterLoginDialogFragment rldFragment = new RegisterLoginDialogFragment();
		rldFragment.setState(RegisterMode.LOGIN);
		rldFragment.setInitialState(RegisterMode.LOGIN);
		rldFragment.show(MainActivity.getInstance().getFragmentManager(), "rldFragment");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
