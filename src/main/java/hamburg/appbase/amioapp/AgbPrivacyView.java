/*
 * LinearLayout that inflates agb_privacy_dialog into itself. Its two buttons get listeners that
 * open the Agb text or the privacy text in a web view inside this same view.
 */
package hamburg.appbase.amioapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

public class AgbPrivacyView extends LinearLayout {
	public AgbPrivacyView(Context context) {
	    super(context);
	    inflateDialog(context);
	  }
	  
	private void inflateDialog(Context context) {

		LayoutInflater li = (LayoutInflater) context
		        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = li.inflate(R.layout.agb_privacy_dialog, this);

		v.findViewById(R.id.agbbutton).setOnClickListener(new AgbLinkListener(this, context));
		
		v.findViewById(R.id.privacybutton).setOnClickListener(new PrivacyLinkListener(this, context));
	}

}
