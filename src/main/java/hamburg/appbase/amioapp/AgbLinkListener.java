/*
 * Swaps the dialog's start content for a BackWebView that shows the bundled agb.html asset.
 * AgbWebCallback reverses the swap when the web view reports back.
 */
package hamburg.appbase.amioapp;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

class AgbLinkListener implements View.OnClickListener {
	final AgbPrivacyView view;
	final Context context;
	AgbLinkListener(AgbPrivacyView view, Context context) {
		this.view = view;
		this.context = context;
	}
	
	@Override
	public void onClick(View v) {
		BackWebView webView = new BackWebView(context);
		webView.showUrl("file:///android_asset/html/agb.html", new AgbWebCallback(this));
		
		// INVISIBLE keeps the start area's space, and AgbWebCallback makes it VISIBLE again.
		view.findViewById(R.id.dialogStart).setVisibility(View.INVISIBLE);
		((FrameLayout)view.findViewById(R.id.webReplace)).addView(webView);
	}
}
