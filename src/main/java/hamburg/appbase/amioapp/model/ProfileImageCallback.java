/*
 * Picasso callback for a remote profile picture at sizes other than 1. Success passes the
 * requested URL to setImageFilename. Failure asks the fetcher for a refreshed URL and loads it
 * once into the same view with ProfileImageFallbackCallback, which sets a filename either way.
 */
package hamburg.appbase.amioapp.model;

import android.widget.ImageView;

import hamburg.appbase.amioapp.AmioClient;
import hamburg.appbase.amioapp.DataCache;

/**
 * onSuccess() records the loaded path on the profile. onError() loads the profile's fallback URL
 * into the same view through ProfileImageFallbackCallback.
 */
class ProfileImageCallback implements com.squareup.picasso.Callback {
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
    public void onSuccess() {
        profile.debugLog("LoadPic uses Url: "+imagePath);
        profile.setImageFilename(imagePath);
    }


    @Override
    public void onError() {
        // desiredProfile selects the URL and profile receives the result; loadPicture passes the
        // same instance for both.
        final String proUrl= DataCache.getFetcher().refreshImageUrl(desiredProfile);

        // Unlike the first load, this retry has no placeholder, resize or centerCrop.
        AmioClient.getImageLoader(picasoImage.getContext()).
                load(proUrl).into(picasoImage, new ProfileImageFallbackCallback(this, proUrl));
        profile.debugLog("LoadPIC Error Handling");
    }
 }
