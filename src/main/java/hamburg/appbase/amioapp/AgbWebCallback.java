/*
 * Back handler for the Agb web view. It shows dialogStart again and empties webReplace, which
 * drops the BackWebView that AgbLinkListener added.
 */
package hamburg.appbase.amioapp;

import android.view.View;
import android.widget.FrameLayout;

class AgbWebCallback extends WebBackCallback {
	final AgbLinkListener parentListener;
	
	AgbWebCallback(AgbLinkListener parentListener) {
		this.parentListener = parentListener;
	}
	
	@Override
	public void onBack() {
		parentListener.view.findViewById(R.id.dialogStart).setVisibility(View.VISIBLE);
		((FrameLayout)parentListener.view.findViewById(R.id.webReplace)).removeAllViews();
		
		
	}
}
