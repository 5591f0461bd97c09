/*
 * Same flow as AgbLinkListener, but for the bundled datenschutz.html asset: it hides dialogStart
 * and adds a BackWebView to webReplace. PrivacyWebCallback undoes both on back.
 */
package hamburg.appbase.amioapp;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

class PrivacyLinkListener implements View.OnClickListener {
	final AgbPrivacyView view;
	final Context context;
	PrivacyLinkListener(AgbPrivacyView view, Context context) {
		this.view = view;
		this.context = context;
	}
	
	@Override
	public void onClick(View v) {
		BackWebView webView = new BackWebView(context);
		webView.showUrl("file:///android_asset/html/datenschutz.html", new PrivacyWebCallback(this));
		
		view.findViewById(R.id.dialogStart).setVisibility(View.INVISIBLE);
		((FrameLayout)view.findViewById(R.id.webReplace)).addView(webView);
	}
}
