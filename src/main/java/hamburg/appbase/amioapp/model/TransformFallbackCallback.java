package hamburg.appbase.amioapp.model;

/**
 * Stores the fallback path, or "". No further load is attempted.
 */
class TransformFallbackCallback implements com.c.b.m {
    final TransformImageCallback parentCallback;
    final String imagePath;

    TransformFallbackCallback(TransformImageCallback parent, String path) {
        parentCallback=parent;
        imagePath = path;
    }

    @Override
    public void a() {
        parentCallback.profile.setImageFilename(imagePath);

    }

    @Override
    public void b() {
        parentCallback.profile.setImageFilename("");

    }

}
