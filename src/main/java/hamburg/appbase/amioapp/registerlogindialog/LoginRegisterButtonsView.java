/*
 * Builds the two-button choice screen by inflating a layout into itself. Its login and register
 * buttons get listeners that request LOGIN or REGISTER1 from whatever StateChangeListener is set.
 */
package hamburg.appbase.amioapp.registerlogindialog;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import hamburg.appbase.amioapp.R;

public class LoginRegisterButtonsView extends LinearLayout {
	/**
	 * Package-private so the button listeners read it at click time; while it is null, both
	 * buttons do nothing.
	 */
	StateChangeListener listener = null;
	public LoginRegisterButtonsView(Context context) {
		super(context);
		initializeViews(context);
	}
	private void initializeViews(Context context) {
		Log.d("initializeViews", "start");
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaches the inflated children to this LinearLayout; the two button ids must exist in
		// that layout, or findViewById returns null and the listener setup throws.
		inflater.inflate(R.layout.register_login_both_layout, this);
		
		Button logButton = (Button)findViewById(R.id.loginButton);
		Button regButton = (Button)findViewById(R.id.registerButton);
		
		logButton.setOnClickListener(new LoginClickListener(this, this));
		regButton.setOnClickListener(new RegisterClickListener(this, this));

		Log.d("initializeViews", "end");
	}
	public void setListener (StateChangeListener listener) {
		this.listener = listener;
	}

}
