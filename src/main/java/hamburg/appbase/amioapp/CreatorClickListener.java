/*
 * Click listener that starts a view intent for a fixed web address from the information fragment,
 * leaving it to the system to pick the app that handles it.
 */
package hamburg.appbase.amioapp;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class CreatorClickListener implements View.OnClickListener {
	final InformationFragment fragment;

	CreatorClickListener(InformationFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// Opens the creator's web page in the browser.
		fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com")));
	}
}
