/*
 * Back handler for the privacy web view. It makes dialogStart visible again and removes every
 * child of webReplace, which returns the dialog to its start screen.
 */
package hamburg.appbase.amioapp;

import android.view.View;
import android.widget.FrameLayout;

class PrivacyWebCallback extends WebBackCallback {
	final PrivacyLinkListener parent;
	
	PrivacyWebCallback(PrivacyLinkListener parent) {
		this.parent = parent;
	}
	
	@Override
	public void onBack() {
		parent.view.findViewById(R.id.dialogStart).setVisibility(View.VISIBLE);
		((FrameLayout)parent.view.findViewById(R.id.webReplace)).removeAllViews();
		
		
	}
}
