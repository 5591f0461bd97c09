/*
 * Last step for the transformed size-1 picture. It records the refreshed URL on success and an
 * empty filename on failure, both on the parent's profile, and nothing retries after it.
 */
package hamburg.appbase.amioapp.model;

class TransformFallbackCallback implements com.squareup.picasso.Callback {
    final TransformImageCallback parentCallback;
    final String imagePath;

    TransformFallbackCallback(TransformImageCallback parent, String path) {
        parentCallback=parent;
        imagePath = path;
    }

    @Override
    public void onSuccess() {
        parentCallback.profile.setImageFilename(imagePath);

    }

    @Override
    public void onError() {
        parentCallback.profile.setImageFilename("");

    }

}
