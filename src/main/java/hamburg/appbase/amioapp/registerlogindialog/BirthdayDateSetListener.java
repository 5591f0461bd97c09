/*
 * Receives the date chosen in the birthday picker and writes it into the owning
 * BirthdayClickListener's calendar. It then shows that date through AppUtils.formatDate.
 */
package hamburg.appbase.amioapp.registerlogindialog;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import hamburg.appbase.amioapp.AppUtils;

/**
 * Stores the picked date and shows it in the birthday field as dd.MM.yyyy.
 */
class BirthdayDateSetListener implements DatePickerDialog.OnDateSetListener {
    final BirthdayClickListener owner;

    BirthdayDateSetListener(BirthdayClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // month is zero-based, as DatePicker delivers it and as Calendar.set expects, so no
        // adjustment is needed.
        owner.calendar.set(year, month, dayOfMonth);
        owner.birthdayField.setText(AppUtils.formatDate(owner.calendar.getTime()));
    }
}
