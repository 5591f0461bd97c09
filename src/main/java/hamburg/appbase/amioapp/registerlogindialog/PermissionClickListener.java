/*
 * Handles a click on the register form's locate view by running two permission checks in turn.
 * Each check that returns true runs its own step: the phone-state check fills the phone field, and
 * the fine-location check resets the location lookup and shows the cached address.
 */
package hamburg.appbase.amioapp.registerlogindialog;

import android.Manifest;
import android.view.View;

import hamburg.appbase.amioapp.AmioApplication;
import hamburg.appbase.amioapp.AppUtils;
import hamburg.appbase.amioapp.MainActivity;
import hamburg.appbase.amioapp.R;

class PermissionClickListener implements View.OnClickListener {
    final RegisterFormLayout form;

    PermissionClickListener(RegisterFormLayout form){
        this.form = form;
    }

    public void onClick(View v) {
        // Both checks run on every click and do not depend on each other, so a false result for
        // the phone permission does not stop the location step.
        if(AmioApplication.requestPermissionIfNeeded(MainActivity.instance, Manifest.permission.READ_PHONE_STATE, MainActivity.instance.getString(R.string.phone_explanation), 34))
            this.form.fillPhoneNumber();
        if(AmioApplication.requestPermissionIfNeeded(MainActivity.instance, Manifest.permission.ACCESS_FINE_LOCATION, MainActivity.instance.getString(R.string.location_explanation), 36)) {
            AppUtils.resetLocationAndLookup();
            this.form.showLocation();
        }
    }
}
