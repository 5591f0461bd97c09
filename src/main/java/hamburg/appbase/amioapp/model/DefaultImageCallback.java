/*
 * Picasso callback for a silhouette load. Success and failure both set an empty image filename, so
 * the profile announces its image once.
 */
package hamburg.appbase.amioapp.model;

class DefaultImageCallback implements com.squareup.picasso.Callback {
    final Profile profile;

    DefaultImageCallback(Profile profile) {

        this.profile = profile;
    }

    @Override
    public void onSuccess() {
        profile.setImageFilename("");

    }

    @Override
    public void onError() {
        profile.setImageFilename("");

    }
}
