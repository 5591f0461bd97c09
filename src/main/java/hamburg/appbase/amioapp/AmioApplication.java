/*
 * Static helpers that report whether a runtime permission is already held and, if it is not, start
 * the request so the caller can continue in the activity's result callback. Every call goes
 * through checkPermission. The other three names pass their arguments on unchanged, so the request
 * code given here is the one the callback receives.
 */
package hamburg.appbase.amioapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permissions. The four names do the same: true when the permission is already granted;
 * otherwise it is requested, after the explanation when the system wants one shown first, and
 * false is returned. The answer arrives in MainActivity.onRequestPermissionsResult.
 */
public class AmioApplication {

	public static boolean checkPermission(Activity activity, String permission, String explanation, int requestCode) {
		if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED)
			return true;
		// The rationale path waits for the OK button, whose listener gets the same activity,
		// permission and request code. The other path asks at once.
		if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
			new AlertDialog.Builder(activity)
					.setMessage(explanation)
					.setPositiveButton(android.R.string.ok, new PermissionRequestListener(activity, permission, requestCode))
					.show();
		} else {
			ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
		}
		// False is also returned while a request is still pending, so callers must not read it as
		// a denial.
		return false;
	}

	public static boolean requestPermission(Activity activity, String permission, String explanation, int requestCode) {
		return checkPermission(activity, permission, explanation, requestCode);
	}

	public static boolean requestPermissionIfNeeded(Activity activity, String permission, String explanation, int requestCode) {
		return checkPermission(activity, permission, explanation, requestCode);
	}

	public static boolean checkOrRequestPermission(Activity activity, String permission, String explanation, int requestCode) {
		return checkPermission(activity, permission, explanation, requestCode);
	}
}
