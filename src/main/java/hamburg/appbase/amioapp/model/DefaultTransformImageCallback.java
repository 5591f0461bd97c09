package hamburg.appbase.amioapp.model;

/**
 * Like DefaultImageCallback: either method stores "".
 */
class DefaultTransformImageCallback implements com.c.b.m {
    final Profile profile;

    DefaultTransformImageCallback(Profile profile) {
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
