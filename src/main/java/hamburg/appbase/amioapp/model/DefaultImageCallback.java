package hamburg.appbase.amioapp.model;

/**
 * Both methods store "", which marks a silhouette-only profile as having a filename.
 */
class DefaultImageCallback implements com.c.b.m {
    final Profile profile;

    DefaultImageCallback(Profile profile) {

        this.profile = profile;
    }

    @Override
    public void a() {
        profile.setImageFilename("");

    }

    @Override
    public void b() {
        profile.setImageFilename("");

    }
}
