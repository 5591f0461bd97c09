/*
 * Click handler that places a phone call to a fixed number. It builds an ACTION_CALL intent and
 * starts it from the fragment's activity only when AmioApplication.requestPermission returns true
 * for CALL_PHONE.
 */
package hamburg.appbase.amioapp;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class CallClickListener implements View.OnClickListener {
	final InformationFragment fragment;

	CallClickListener(InformationFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		Uri uri = Uri.parse("tel:+49400000000");
		Intent call = new Intent(Intent.ACTION_CALL, uri);
		if (AmioApplication.requestPermission(MainActivity.getInstance(), "android.permission.CALL_PHONE",
			MainActivity.getInstance().getString(R.string.phone_call_explanation),
			34)) {
			fragment.getActivity().startActivity(call);
		}
	}
}
