/*
 * Handles the locate button: once fine-location access is granted, it animates the button and
 * restarts the location lookup.
 */
package hamburg.appbase.amioapp;

import android.Manifest;
import android.view.View;
import android.view.animation.Animation;

class LocateClickListener implements View.OnClickListener {
    final SearchFormFragment fragment;
    final View locateButton;
    final Animation animation;

    LocateClickListener(SearchFormFragment fragment, View locateButton, Animation animation) {
        this.fragment = fragment;
        this.locateButton = locateButton;
        this.animation = animation;
    }

    @Override
    public void onClick(View v) {
        // Proceeds only when the check returns true; on false nothing else happens on this click.
        if (AmioApplication.checkOrRequestPermission(MainActivity.instance,
                Manifest.permission.ACCESS_FINE_LOCATION,
                MainActivity.instance.getString(R.string.location_explanation), 36 )){

            locateButton.startAnimation(animation);
            AppUtils.resetLocationAndLookup();
        }
    }
}
