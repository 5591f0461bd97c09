/*
 * Ends the retry chain. Success records the refreshed URL and failure an empty filename, so
 * setImageFilename gets a first value either way and no further retry follows.
 */
package hamburg.appbase.amioapp.model;

class ProfileImageFallbackCallback implements com.squareup.picasso.Callback {

    final ProfileImageCallback parentCallback;
    final String imagePath;

    ProfileImageFallbackCallback(ProfileImageCallback parent, String path) {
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
