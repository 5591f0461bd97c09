/*
 * Dialog button handler that asks the system for one permission under a fixed request code.
 */
package hamburg.appbase.amioapp;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

final class PermissionRequestListener implements DialogInterface.OnClickListener {

    final Activity activity;
    final String permission;
    final int requestCode;

    PermissionRequestListener(Activity activity, String permission, int requestCode) {
        this.activity = activity;
        this.permission = permission;
        this.requestCode = requestCode;
    }

    public void onClick(DialogInterface dialog, int id) {
        // The result arrives in the activity's permission callback under the same requestCode. The
        // button id is ignored, so any button with this listener triggers the request.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }
}
