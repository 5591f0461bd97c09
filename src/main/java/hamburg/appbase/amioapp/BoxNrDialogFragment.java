package hamburg.appbase.amioapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import hamburg.appbase.amioapp.model.Profile;

/**
 * Dialog that fetches a profile by box number. The answer arrives as a SEARCH_BY_BOX_NR_FINSIHED
 * ticket carrying the requested box number.
 */
public class BoxNrDialogFragment extends ListeningDialogFragment {

    /**
     * Saved-state key for the typed box number, read in onCreateDialog.
     */
    private static String boxNrKey = "box_nr";

    /**
     * Clears the error, shows the progress bar and hides the positive button, so no second request
     * can start before the result.
     */
    final
    void submitBoxNr() {
        AlertDialog dlg = ((AlertDialog) getDialog());
        ((TextView)dlg.findViewById(R.id.errorTextView)).setText("");
        // switch progress bar on
        dlg.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        dlg.getButton(Dialog.BUTTON_POSITIVE).setVisibility(View.GONE);
        Log.d( getClass().getName(),
                ((EditText) dlg.findViewById(R.id.boxNrEditText) ).getText().toString() );

        // get profile with box nr
        DataCache.getFetcher().findProfileByBoxNr(
                ((EditText) dlg.findViewById(R.id.boxNrEditText)).getText().toString()
        );
    }

    /**
     * The payload is compared with the current text; a result for an earlier entry is ignored, and
     * the progress bar gives way to the positive button for a new search.
     */
    private void handleBoxNrResult(String resultBoxNr) {
        AlertDialog dlg = (AlertDialog) getDialog();

        // check if result matches current request
        String boxNr = ((EditText)dlg.findViewById(R.id.boxNrEditText)).getText().toString();
        if (!resultBoxNr.contentEquals(boxNr)) {
            dlg.findViewById(R.id.progressBar).setVisibility(View.GONE);
            dlg.getButton(Dialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
            return;
        }

        // switch progress bar off
        dlg.findViewById(R.id.progressBar).setVisibility(View.GONE);
        Log.d(getClass().getName(), boxNr );
        Profile profile =DataCache.getInstance()
                .getProfileByKey(boxNr);
        // Not found: shows the error and brings the positive button back for a retry. Found:
        // closes the dialog and opens the profile.
        if (profile == null){
            // show error
            ((TextView)dlg.findViewById(R.id.errorTextView)).setText(R.string.send_dialog_error);
            dlg.getButton(Dialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
        } else {
            // show result
            getDialog().cancel();
            // start profile display
            ProfileDetailFragment fragment = new ProfileDetailFragment();
            fragment.setProfile(profile);
            fragment.setWithEdit(false);

            MainActivity.getInstance().showFragment(fragment);
        }
    }
    @Override
    public
    void handleEvent(Ticket ticket){
        switch (ticket.type){
            case SEARCH_BY_BOX_NR_FINSIHED:
                handleBoxNrResult((String) ticket.payload);
                break;
            default:
        }
    }

    @Override
    public
    Dialog onCreateDialog(Bundle savedInstanceState){
        Log.d(getClass().getName(), "onCreateDialog");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.send_dialog_layout, null);

        // Add action buttons

        builder.setTitle(R.string.send_dialog_title);
        // Both builder listeners do nothing; the positive button gets its real handler in onStart.
        builder.setView( view )
                .setNegativeButton(R.string.send_dialog_cancel, new BoxNrDismissListener( this ))
                .setPositiveButton(R.string.send_dialog_search, new BoxNrNoOpListener( this ));

        AlertDialog dlg = builder.create();

        // Restores the typed number after recreation; "" when the key is missing.
        if (savedInstanceState != null)
            ((EditText) view.findViewById(R.id.boxNrEditText)).setText(savedInstanceState.getString(boxNrKey, ""));
        return dlg;
    }

    @Override
    public
    void onStart() {
        Log.d( getClass().getName(), "onStart" ) ;

        super.onStart();
        // The buttons exist only once super.onStart() has shown the dialog. A View listener set on
        // the button keeps the dialog open after a tap, which lets it show progress and errors.
        AlertDialog dlg = (AlertDialog) getDialog();
        if (dlg != null) {
            Button positiveButton = dlg.getButton(Dialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new BoxNrSendListener( this ));
        }
    }
}
