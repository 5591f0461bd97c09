/*
 * Starts the camera to take a profile photo into a new file. It shows the progress bar, creates
 * the target file and records its absolute path in DataCache. It then passes a file Uri as
 * EXTRA_OUTPUT so the camera writes the full image there, and the fragment gets the result under
 * request code 456.
 */
package hamburg.appbase.amioapp;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;

class TakePictureListener implements View.OnClickListener
{
    final ProfileDetailFragment fragment;
    final View rootView;

    TakePictureListener(ProfileDetailFragment fragment, View rootView)
    {
        this.fragment = fragment;
        this.rootView = rootView;
    }

    @Override
    public void onClick(View v) {
        // Unlike the gallery and audio listeners, no permission check runs before the camera is
        // started.
        rootView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Remember the target file so the result handler can read the photo
        File imageFile = AppUtils.createImageFile();
        DataCache.getInstance().setPhotoPath(imageFile.getAbsolutePath());

        Uri uri = Uri.fromFile(imageFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        fragment.startActivityForResult(intent, 456);
    }
}
