/*
 * Drives a multi-step login and registration dialog as a state machine over RegisterMode.
 * currentState picks the content view and the button labels through setState. The positive button
 * calls submitCurrentStep to validate and advance, and the negative button calls goBack to step
 * back or cancel. Each register step's values are merged into the DataCache singleton, which keeps
 * them across steps and recreation, and the last step sends them through the fetcher. Results
 * arrive as Tickets in handleEvent, which closes the dialog on success or shows an error on the
 * current form.
 */
package hamburg.appbase.amioapp.registerlogindialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import hamburg.appbase.amioapp.AvailabilityStatus;
import hamburg.appbase.amioapp.DataCache;
import hamburg.appbase.amioapp.ListeningDialogFragment;
import hamburg.appbase.amioapp.LoginCredentials;
import hamburg.appbase.amioapp.R;
import hamburg.appbase.amioapp.Ticket;
import hamburg.appbase.amioapp.TicketResult;

import java.util.Map;

public class RegisterLoginDialogFragment extends ListeningDialogFragment implements StateChangeListener {
	/**
	 * Null until onCreateDialog, so setState before then only records the mode.
	 */
	private RegisterLoginDialogContentView contentView = null;
	private AlertDialog dialog = null;
	/**
	 * The step currently shown; its ordinal is saved across recreation.
	 */
	private RegisterMode currentState = RegisterMode.BOTH;
    /**
     * BOTH means the user started at the choice screen, so back from the first form returns there;
     * any other value makes back close the dialog instead.
     */
    private RegisterMode initialState = RegisterMode.BOTH;

	private static void log (String txt) {
	}
	/**
	 * Success is read from the DataCache login state, not from the ticket. On failure the
	 * availability state picks the message: MAIL_NOT_AVAILABLE shows the e-mail-in-use text, and
	 * anything unmatched shows the generic failure text.
	 */
	private void handleRegisterResult () {
        if (DataCache.getInstance().isLoggedIn())
            getDialog().cancel();
        else {
            // Loading is turned off before the error is shown so the form can be used again.
            contentView.getRegisterForm().setLoading(false);
            String error = "Registrierung fehlgeschlagen";
            if (DataCache.getInstance().getState() == AvailabilityStatus.MAIL_NOT_AVAILABLE)
                error = "Die E-Mail Adresse wird bereits verwendet";
            else if (DataCache.getInstance().getState() == AvailabilityStatus.PHONE_NOT_AVAILABLE)
                error = "Die Telefonnummer wird bereits verwendet";
            contentView.getRegisterForm().showError(error);
        }
	}
    private void handleLoginResult (TicketResult result) {
        // Only TicketResult.OK closes the dialog; every other result re-enables the login form and
        // shows a fixed error.
        if (result == TicketResult.OK)
            getDialog().cancel();
        else {
            contentView.getLoginForm().setlogginIn(false);
            contentView.getLoginForm().showError("Anmeldung fehlgeschlagen");
        }
    }
    /**
     * Each register step saves its fields only after validate passes, so invalid input never
     * reaches the cache; a valid REGISTER1 form merges and moves to REGISTER2. BOTH has no case
     * here, and its positive button is hidden.
     */
    final void submitCurrentStep () {

        switch (currentState) {
            case REGISTER1:
                if (contentView.getRegisterForm().validate()) {
                    DataCache.getInstance().mergeRegisterFormValues(contentView.getRegisterForm().collectValues());
                    setState(RegisterMode.REGISTER2);
                }
                break;
            case REGISTER2:
                if (contentView.getRegisterForm().validate()) {
                    DataCache.getInstance().mergeRegisterFormValues(contentView.getRegisterForm().collectValues());
                    setState(RegisterMode.REGISTER3);
                }
                break;
            case REGISTER3:
                if (contentView.getRegisterForm().validate()) {
                    DataCache.getInstance().mergeRegisterFormValues(contentView.getRegisterForm().collectValues());
                    submitRegistration();
                }
                break;
            case LOGIN:
                if (contentView.getLoginForm().validate())
                    submitLogin();
                break;
        }
    }
    /**
     * Sets loading and clears any old error before the request; the result comes back later as a
     * REGISTRATION ticket. Values are read by key from the merged map, so a key that no step
     * supplied is passed as null.
     */
    private void submitRegistration() {

        contentView.getRegisterForm().setLoading(true);
        contentView.getRegisterForm().showError("");

        Map<String, String> parts = DataCache.getInstance().getRegisterFormValues();

        DataCache.getFetcher().registerUser(parts.get("firstName"),
                parts.get("lastName"),
                parts.get("nickname"),
                parts.get("rubrikID"),
                parts.get("birthday"),
                parts.get("staatID"),
                parts.get("zipcode"),
                parts.get("street"),
                parts.get("city"),
                parts.get("email"),
                parts.get("pw"),
                parts.get("phoneNumber"),
                parts.get("anzeigetext")
        );
    }

	/**
	 * Chooses box-and-PIN login or credential login from the form's values; the reply comes back
	 * as a LOGIN_FINISH ticket.
	 */
	private void submitLogin() {
        contentView.getLoginForm().setlogginIn(true);
        contentView.getLoginForm().showError("");

        LoginCredentials cr = contentView.getLoginForm().getValues();

        if (cr.isBoxAndPin())
        DataCache.getFetcher().loginWithBoxPin(cr.getMail(), cr.getPassword());
        else
        DataCache.getFetcher().loginWithCredentials(cr.getMail(), cr.getPassword());
	}
	/**
	 * Saves the current register step before moving back so its entries reappear later; back on
	 * REGISTER3 merges its values and shows REGISTER2. Going from REGISTER1 to the choice screen
	 * skips the merge.
	 */
	final void goBack () {
        switch (currentState) {
            case REGISTER3:
                DataCache.getInstance().mergeRegisterFormValues(contentView.getRegisterForm().collectValues());
                setState(RegisterMode.REGISTER2);
                break;
            case REGISTER2:
                DataCache.getInstance().mergeRegisterFormValues(contentView.getRegisterForm().collectValues());
                setState(RegisterMode.REGISTER1);
                break;
            case REGISTER1:
                if (initialState == RegisterMode.BOTH)
                    onStateRequested(RegisterMode.BOTH);
                else {
                    DataCache.getInstance().mergeRegisterFormValues(contentView.getRegisterForm().collectValues());
                    getDialog().cancel();
                }
                break;
            case BOTH:
                getDialog().cancel();
                break;
            case LOGIN:
                if (initialState == RegisterMode.BOTH)
                    onStateRequested(RegisterMode.BOTH);
                else
                    getDialog().cancel();
                break;
        }
	 }

    @Override
    public void handleEvent(Ticket event) {
        log(event.toString());
        // LOCATION_CHANGED matters only while a register form is shown, and the null checks skip
        // it otherwise. Ticket types not listed are ignored.
        switch (event.type) {
            case LOGIN_FINISH:
                handleLoginResult(event.result);
                break;
            case REGISTRATION:
                handleRegisterResult();
                break;
            case LOCATION_CHANGED:
                if (contentView != null && contentView.getRegisterForm() != null) {
                    contentView.getRegisterForm().showLocation();
                }
                break;
        }
    }

    @Override
	public void onStateRequested(RegisterMode nextState) {

		setState(nextState);

	}
	/**
	 * Records the mode even without a view, and onStart replays currentState once the dialog
	 * exists.
	 */
	public void setState (RegisterMode mode) {
		currentState = mode;

		if (contentView != null) {
			// Replaces the content first, because the form getters below return the form created
			// for this mode.
			contentView.setState(mode);

            // Fills any register step with all merged values, so going back or recreating restores
            // earlier input.
            if (mode == RegisterMode.REGISTER1 || mode == RegisterMode.REGISTER2 || mode == RegisterMode.REGISTER3) {
                Map<String, String> vals = DataCache.getInstance().getRegisterFormValues();
                if (vals != null) {
                    contentView.getRegisterForm().setValues(vals);
                }
            }
            switch (mode) {
                case REGISTER1:
                    // getButton returns the buttons only once the dialog is shown, which is why
                    // onStart, not onCreateDialog, triggers the first setState.
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setText("Weiter");
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                    // The label follows goBack: "back" leads to the choice screen when the dialog
                    // started from BOTH, and "cancel" closes it otherwise.
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setText(initialState == RegisterMode.BOTH ? "Zurück" : "Abbrechen");
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
                    break;

                case REGISTER2:
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setText("Weiter");
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setText("Zurück");
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
                    break;
                case REGISTER3:
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setText("Registrieren");
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setText("Zurück");
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
                    break;
                case BOTH:
                    // The choice screen has its own buttons, so the positive button is hidden and
                    // only cancel remains.
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setText("Abbrechen");
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
                    break;
                case LOGIN:

                    // Restores the login fields that onSaveInstanceState stored in the cache.
                    LoginCredentials values = DataCache.getInstance().getLoginFormValues();
                    if (values != null)
                        contentView.getLoginForm().setValues(values);

                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setText("Anmelden");
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setText(initialState == RegisterMode.BOTH ? "Zurück" : "Abbrechen");
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
                    break;
                default:
                    break;

            }
		}
	}
	/**
	 * Call this before the dialog is shown; a restored Bundle overrides it in onCreateDialog.
	 */
	public void setInitialState(RegisterMode mode) {
        initialState =  mode;
    }

    @Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();

		View content = inflater.inflate(R.layout.register_login_dialog_layout, null);
		
		contentView = (RegisterLoginDialogContentView)content.findViewById(R.id.contentView);
		contentView.setListener(this);
	

		// onStart replaces these builder listeners with NextClickListener and BackClickListener.
		builder.setView(content)
			   .setNegativeButton(R.string.register_dialog_cancel_button_text,  new CancelClickListener(this))
		       .setPositiveButton("OK",  new ConfirmClickListener(this));

		dialog = builder.create();

        if (savedInstanceState != null) {
            // Restores both modes by ordinal; when the Bundle has no value, each falls back to
            // BOTH.
            currentState = RegisterMode.values()[savedInstanceState.getInt("state", RegisterMode.BOTH.ordinal())];
            initialState = RegisterMode.values()[savedInstanceState.getInt("init_state", RegisterMode.BOTH.ordinal())];
        }

		return dialog;
	}
	public void onSaveInstanceState (Bundle state) {
        state.putInt("state", currentState.ordinal());
        state.putInt("init_state", initialState.ordinal());
            // Form contents go into the DataCache rather than the Bundle, and setState reads them
            // back after recreation.
            if (currentState == RegisterMode.REGISTER1 || currentState == RegisterMode.REGISTER2 || currentState == RegisterMode.REGISTER3) {
                DataCache.getInstance().mergeRegisterFormValues(contentView.getRegisterForm().collectValues());
            }
            if (currentState == RegisterMode.LOGIN)
                DataCache.getInstance().setLoginFormValues(contentView.getLoginForm().getValues());
		super.onSaveInstanceState(state);
	}
	public void onStart () {
		super.onStart();
        if (dialog != null) {
            // Setting the button listeners directly keeps the dialog open after a click, unlike
            // the builder listeners, so steps can advance in place.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new NextClickListener(this));
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new BackClickListener(this));
            // Clearing these flags lets the dialog's text fields take focus and use the soft
            // keyboard, which the next line asks to show.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager
                    .LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        // Applies currentState now that the buttons exist; after recreation with REGISTER2
        // restored, this rebuilds that form and its labels.
        onStateRequested(currentState);
	}

}
