/*
 * Container for the dialog body that shows one child view per RegisterMode: a registration form
 * for the three register steps, a login form, or the login/register choice buttons. setState first
 * drops the previous child and its form references. Afterwards each getter returns the form only
 * while its mode is shown and null otherwise.
 */
package hamburg.appbase.amioapp.registerlogindialog;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import hamburg.appbase.amioapp.R;

public class RegisterLoginDialogContentView extends LinearLayout {
	/**
	 * Passed to the choice buttons so their clicks reach the dialog fragment; it must be set
	 * before setState(BOTH) for those buttons to work.
	 */
	private RegisterLoginDialogFragment listener = null;
	private RegisterFormLayout registerForm = null;
	private RegisterLoginLayout loginForm = null;


	public RegisterLoginDialogContentView(Context context) {
		super(context);
		inflateViews(context);

	}
	public RegisterLoginDialogContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateViews(context);
	}

	public RegisterLoginDialogContentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflateViews(context);
	}
	private void inflateViews(Context context) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.register_login_dialog_content_layout, this);
	}
	
	private void clearViews () {
		removeAllViews();
		registerForm = null;
		loginForm = null;
		
	}
	public RegisterFormLayout getRegisterForm () {
		return registerForm;
	}
	
	public void setListener (RegisterLoginDialogFragment frag) {
		listener = frag;
	}
	public void setState (RegisterMode mode) {
		clearViews();

        Log.d("setState", "setState " + mode.toString());

    	LinearLayout view = null;

		switch (mode) {
			case REGISTER1:
			case REGISTER2:
            case REGISTER3:
				RegisterFormLayout layout = new RegisterFormLayout(getContext());
				view = layout;
				// Stores whatever setMode returns, so getRegisterForm yields that object for
				// REGISTER1 to REGISTER3.
				registerForm = layout.setMode(mode, getContext());
			break;
			case LOGIN:
				view = loginForm = new RegisterLoginLayout (getContext());
			break;
			
			// Any mode not listed falls through to the choice buttons, which get the fragment as
			// their StateChangeListener.
			default:
            case BOTH:
				view = new LoginRegisterButtonsView(getContext());
			    ((LoginRegisterButtonsView)view).setListener(listener);
			break;
		}
		addView(view, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
	public RegisterLoginLayout getLoginForm () {
		return loginForm;
	}
	
	protected void onFinishInflate () {
		super.onFinishInflate();
	}

}
