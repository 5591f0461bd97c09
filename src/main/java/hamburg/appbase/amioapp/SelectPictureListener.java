/*
 * Lets the user pick an image from the shared gallery for the profile detail screen. Once the
 * READ_EXTERNAL_STORAGE check passes, it shows the progress bar in the given view and starts an
 * ACTION_PICK activity from the fragment. The result then comes back to that fragment with request
 * code 123.
 */
package hamburg.appbase.amioapp;

import android.Manifest;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

class SelectPictureListener implements View.OnClickListener
{
    final ProfileDetailFragment fragment;
    final View view;

    SelectPictureListener(ProfileDetailFragment fragment, View view)
    {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onClick(View v)
    {
        // 32 is the permission request code; when this returns false, nothing is shown or started.
        if (AmioApplication.checkPermission(MainActivity.getInstance(), Manifest.permission.READ_EXTERNAL_STORAGE, MainActivity.getInstance().getString(R.string.storage_explanation), 32))
        {
            view.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            Intent intent = new Intent(
                    Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            );
            fragment.startActivityForResult(intent, 123);
        }
    }
}
