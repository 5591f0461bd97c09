/*
 * Opens a chooser for a support mail. It builds a mailto intent to a fixed address with a fixed
 * subject, puts the text typed in the fragment's mail field into the body, and lets the user pick
 * the mail app.
 */
package hamburg.appbase.amioapp;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

class SupportMailListener implements View.OnClickListener {
	final InformationFragment fragment;

	SupportMailListener(InformationFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		EditText mailText = (EditText)fragment.getView().findViewById(R.id.mailText);
		Intent sendMail = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "team@support.example", null));
		sendMail.putExtra(Intent.EXTRA_SUBJECT, "Support-Anfrage aus der Android AMIO App");
		sendMail.putExtra(Intent.EXTRA_TEXT, mailText.getText());
		fragment.startActivity(Intent.createChooser(sendMail, "E-Mail an AMIO"));
	}
}
