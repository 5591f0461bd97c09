/*
 * Callback for the transformed silhouette load at size 1. Both outcomes set an empty filename,
 * which the profile stores and announces only if none is set yet.
 */
package hamburg.appbase.amioapp.model;

class DefaultTransformImageCallback implements com.squareup.picasso.Callback {
    final Profile profile;

    DefaultTransformImageCallback(Profile profile) {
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
