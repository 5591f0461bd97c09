/*
 * Callback for the transformed remote picture at size 1 in loadPicture. Success records the URL.
 * Failure fetches a refreshed URL and reloads it through ImageTransformation again, so the retry
 * is transformed like the first attempt, and TransformFallbackCallback handles the outcome.
 */
package hamburg.appbase.amioapp.model;

import android.widget.ImageView;

import hamburg.appbase.amioapp.ImageTransformation;
import hamburg.appbase.amioapp.AmioClient;
import hamburg.appbase.amioapp.DataCache;

class TransformImageCallback implements com.squareup.picasso.Callback {
    final Profile profile;
    final String imagePath;
    final Profile desiredProfile;
    final ImageView picasoImage;

    TransformImageCallback(Profile profile, String imagePath, Profile desiredProfile, ImageView picasoImage) {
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
        final String proUrl=DataCache.getFetcher().refreshImageUrl(desiredProfile);

        // The retry keeps the transformation but has no placeholder, resize or centerCrop.
        AmioClient.getImageLoader(picasoImage.getContext()).
                load(proUrl).transform(new ImageTransformation()).into(picasoImage, new TransformFallbackCallback(this,proUrl));
        profile.debugLog("LoadPIC Error Handling");
    }
}
