/*
 * Builds the home screen for users who are not logged in. It inflates not_loggedin_home_layout and
 * fills whichever placeholders that layout has with register, message-send, contact, login and
 * search tiles plus two member lists. All children go into the child FragmentManager, one
 * transaction each.
 */
package hamburg.appbase.amioapp;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class NotLoggedInHomeFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.not_loggedin_home_layout, container, false);
		initSubFragments(view);
		return view;
	}

	private static void log(String out) {
	}

	private void initSubFragments(View view) {
		log("initSubFragments");
		FragmentManager childManager = getChildFragmentManager();
		// A slot is filled only when the container exists in this layout and the child manager
		// holds no fragment there yet. The second check stops a restored child from being replaced
		// or duplicated when the view is created again.
		if (view.findViewById(R.id.registerFragment) != null && childManager.findFragmentById(R.id.registerFragment) == null) {
			RegisterFragment fragment = new RegisterFragment();
			childManager.beginTransaction().replace(R.id.registerFragment, fragment).commit();
		}
		if (view.findViewById(R.id.messageSendFragment) != null && childManager.findFragmentById(R.id.messageSendFragment) == null) {
			MessageSendFragment fragment = new MessageSendFragment();
			childManager.beginTransaction().replace(R.id.messageSendFragment, fragment).commit();
		}
		if (view.findViewById(R.id.contactFragment) != null && childManager.findFragmentById(R.id.contactFragment) == null) {
			ContactFragment fragment = new ContactFragment();
			childManager.beginTransaction().replace(R.id.contactFragment, fragment).commit();
		}
		if (view.findViewById(R.id.loginFragment) != null && childManager.findFragmentById(R.id.loginFragment) == null) {
			LoginFragment fragment = new LoginFragment();
			childManager.beginTransaction().replace(R.id.loginFragment, fragment).commit();
		}
		if (view.findViewById(R.id.searchFragment) != null && childManager.findFragmentById(R.id.searchFragment) == null) {
			Fragment fragment = new SearchFragment();
			childManager.beginTransaction().replace(R.id.searchFragment, fragment).commit();
		}
		if (view.findViewById(R.id.membersOfTheDayFragment) != null && childManager.findFragmentById(R.id.membersOfTheDayFragment) == null) {
			// Both member lists use UserListFragment and differ only in the list type set before
			// the transaction is committed: MEMBERS_OF_THE_DAY here and NEW_MEMBERS below.
			UserListFragment fragment = new UserListFragment();
			fragment.setListType(UserListType.MEMBERS_OF_THE_DAY);
			childManager.beginTransaction().replace(R.id.membersOfTheDayFragment, fragment).commit();
		}
		if (view.findViewById(R.id.newMemberFragment) != null && childManager.findFragmentById(R.id.newMemberFragment) == null) {
			UserListFragment fragment = new UserListFragment();
			fragment.setListType(UserListType.NEW_MEMBERS);
			childManager.beginTransaction().replace(R.id.newMemberFragment, fragment).commit();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

}
