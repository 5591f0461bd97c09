package hamburg.appbase.amioapp.model;

import android.widget.ImageView;

import hamburg.appbase.amioapp.AmioClient;
import hamburg.appbase.amioapp.DataCache;

/**
 * a() records the loaded path on the profile. b() loads the profile's fallback URL into the same
 * view through ProfileImageFallbackCallback.
 */
class ProfileImageCallback implements com.c.b.m {
    final Profile profile;
    final String imagePath;
    final Profile desiredProfile;
    final ImageView picasoImage;

    ProfileImageCallback(Profile profile, String imagePath, Profile desiredProfile, ImageView picasoImage) {
        this.profile = profile;
        this.imagePath = imagePath;
        this.desiredProfile = desiredProfile;
        this.picasoImage = picasoImage;
    }

    @Override
    public void a() {
        profile.debugLog("LoadPic uses Url: "+imagePath);
        profile.setImageFilename(imagePath);
    }


    @Override
    public void b() {
        // The fallback URL is taken from desiredProfile, while the outcome is stored on profile.
        final String proUrl= DataCache.getFetcher().getFallbackImageUrl(desiredProfile);

        AmioClient.getImageLoader(picasoImage.getContext()).
                a(proUrl).a(picasoImage, new ProfileImageFallbackCallback(this, proUrl));
        profile.debugLog("LoadPIC Error Handling");
    }
 }
