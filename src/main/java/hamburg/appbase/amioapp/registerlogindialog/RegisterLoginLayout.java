/*
 * Login form whose two text fields are used in two ways: in MAIL mode for a mail address and
 * password, in BOX mode for a phone-type entry and a numeric PIN. Clicking showBoxTextView toggles
 * the mode through ShowBoxClickListener, and every mode change clears both fields. getValues packs
 * the fields and the mode into LoginCredentials, and setValues restores the mode and the mail
 * text.
 */
package hamburg.appbase.amioapp.registerlogindialog;

import android.content.Context;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import hamburg.appbase.amioapp.LoginCredentials;
import hamburg.appbase.amioapp.R;

public class RegisterLoginLayout extends LinearLayout {

    /**
     * Current input mode; getValues turns BOX into the box-and-PIN flag.
     */
    private LoginInputMode mode = LoginInputMode.MAIL;

    public RegisterLoginLayout(Context context) {
        super(context);
        initView(context);
    }

    /**
     * The layout must be inflated before setMode, which looks up and rewrites these views; the
     * progress bar starts hidden.
     */
    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.register_login_login_layout, this);
        this.findViewById(R.id.showBoxTextView).setOnClickListener(new ShowBoxClickListener(this, this));
        setMode(LoginInputMode.MAIL);
        setlogginIn(false);
    }

    /**
     * Field text is taken as typed; checking for empty fields is done separately by validate.
     */
    public LoginCredentials getValues(){
        LoginCredentials lc = new LoginCredentials();
        lc.setBoxAndPin(this.mode == LoginInputMode.BOX);
        lc.setMail(((EditText) this.findViewById(R.id.mailEditText)).getText().toString());
        lc.setPassword(((EditText) this.findViewById(R.id.pwEditText)).getText().toString());
        return lc;
    }

    /**
     * setMode runs first because it clears both fields, so setting the mail text afterwards keeps
     * it. The password is not restored and stays empty.
     */
    public void setValues(LoginCredentials lc){
        this.setMode(lc.isBoxAndPin() ? LoginInputMode.BOX : LoginInputMode.MAIL);
        ((EditText) this.findViewById(R.id.mailEditText)).setText(lc.getMail());
    }

    public void setMode(LoginInputMode mode){
        this.mode = mode;
        TextView mailEditText = (EditText) this.findViewById(R.id.mailEditText);
        TextView pwEditText = (EditText) this.findViewById(R.id.pwEditText);
        TextView showBoxTextView = (TextView) this.findViewById(R.id.showBoxTextView);
        // In both branches the password transformation is applied after setInputType, so the
        // second field stays masked even though neither input type has a password variation.
        if(this.mode == LoginInputMode.MAIL){
            mailEditText.setHint(this.getContext().getResources().getString(R.string.login_dialog_mail_text));
            mailEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            showBoxTextView.setText(this.getContext().getResources().getString(R.string.login_dialog_show_box_text));
            pwEditText.setInputType(InputType.TYPE_CLASS_TEXT);
            pwEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            pwEditText.setHint(this.getContext().getResources().getString(R.string.login_dialog_pw_text));
        } else {
            mailEditText.setHint(this.getContext().getResources().getString(R.string.login_dialog_box_text));
            mailEditText.setInputType(InputType.TYPE_CLASS_PHONE);
            showBoxTextView.setText(this.getContext().getResources().getString(R.string.login_dialog_show_mail_text));
            pwEditText.setHint(this.getContext().getResources().getString(R.string.login_dialog_pin_text));
            pwEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
            pwEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Clearing both fields means a mode switch discards anything typed, e.g. a mail address
        // entered before toggling to BOX.
        mailEditText.setText("");
        pwEditText.setText("");
    }

    public void showError(String error){
        TextView errorTextView = (TextView) findViewById(R.id.errorTextView);
        errorTextView.setText(error);
    }

    /**
     * Flags every empty field rather than stopping at the first, and returns false if either field
     * is empty.
     */
    public boolean validate(){
        Log.d("validateValues", "validateValues");
        boolean result = true;
        for (int id : new int[]{R.id.mailEditText, R.id.pwEditText}) {
            EditText editText = (EditText) this.findViewById(id);
            if (editText.getText().toString().isEmpty()) {
                editText.setError("Darf nicht leer sein.");
                result = false;
            }
        }
        return result;
    }

    public void toggleMode(){
        this.setMode(this.mode == LoginInputMode.MAIL ? LoginInputMode.BOX : LoginInputMode.MAIL);
    }

    /**
     * Shows the progress bar for true and removes it from layout for false; the inflated
     * progressBar must exist.
     */
    public void setlogginIn(boolean loggingIn){
        View progressBar = this.findViewById(R.id.progressBar);
        progressBar.setVisibility(loggingIn ? LinearLayout.VISIBLE : LinearLayout.GONE);
    }
}
