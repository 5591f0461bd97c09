/*
 * Opens a date picker when the birthday field is clicked, starting on the date held in calendar,
 * which is the construction time unless changed elsewhere. The chosen date goes to a
 * BirthdayDateSetListener that is given this listener.
 */
package hamburg.appbase.amioapp.registerlogindialog;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.EditText;

import java.util.Calendar;

class BirthdayClickListener implements View.OnClickListener {
    final RegisterFormLayout form;
    final EditText birthdayField;
    Calendar calendar;

    BirthdayClickListener(RegisterFormLayout form, EditText birthdayField){
        this.form = form;
        this.birthdayField = birthdayField;
        calendar = Calendar.getInstance();
    }

    public void onClick(View v) {
        // Calendar.MONTH is zero-based, which is the month form DatePickerDialog expects, so the
        // value is passed through unchanged.
        DatePickerDialog dialog = new DatePickerDialog(this.form.getContext(), new BirthdayDateSetListener(this), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }


}
