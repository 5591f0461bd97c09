/*
 * Click handler that moves the hosting MainActivity's navigation to index 7 when DataCache reports
 * a login, and to index 3 otherwise.
 */
package hamburg.appbase.amioapp;

import android.view.View;

class ContactClickListener implements View.OnClickListener {

	final ContactFragment parentFragment;
	final ContactFragment contactFragment;

	ContactClickListener(ContactFragment parentFragment, ContactFragment contactFragment) {
		this.parentFragment = parentFragment;
		this.contactFragment = contactFragment;
	}

	@Override
	public void onClick(View v) {
		int item = DataCache.getInstance().isLoggedIn() ? 7 : 3;
		((MainActivity) contactFragment.getActivity()).setNavigationSelection(item);
	}

}
