/*
 * Close-button handler for the support notice in SettingsCategoryFragment; it cancels the dialog
 * and does nothing else.
 */
package hamburg.appbase.amioapp;

import android.content.DialogInterface;

class SettingsSupportDismissListener implements DialogInterface.OnClickListener {
    final SettingsCategoryFragment fragment;

    SettingsSupportDismissListener(SettingsCategoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
