/*
 * Holds one member profile, which the three parse methods fill from '#'-separated server strings,
 * either into a passed instance or into a new one. loadPicture picks an edge size and either a
 * remote URL or a gender silhouette, then hands the Picasso load to one of the callback classes,
 * which report back through setImageFilename. setImageFilename keeps only its first value and then
 * notifies DataCache listeners, while setBgtFilename stores and notifies on every call;
 * getBgtFilename asks the fetcher for the bgt once per instance. The getLatest methods pick the
 * newest entry by timestamp, and equality rests on profileId alone.
 */
package hamburg.appbase.amioapp.model;

import android.util.Log;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import hamburg.appbase.amioapp.AmioClient;
import hamburg.appbase.amioapp.DataCache;
import hamburg.appbase.amioapp.R;
import hamburg.appbase.amioapp.Ticket;
import hamburg.appbase.amioapp.TicketType;
import hamburg.appbase.amioapp.AppUtils;
import hamburg.appbase.amioapp.ImageTransformation;

import java.util.ArrayList;
import java.util.List;

public class Profile {

    public String profileId;

    public String streetAddress;
    public String salutation;
    public String lastName;
    public String memberSince;
    public String firstName;
    public String displayName;
    public String birthDate;
    public String partnerMinAgeDate;
    public String partnerMaxAgeDate;

    public String rubrikId;
    public String bodyTypeId;
    public String smokerId;
    public String maritalStatusId;
    public String childrenId;
    public String hobby;
    public String educationId;
    public String zodiacSignId;
    public String lastLogin;

    public String origin;
    public String bgtId;
    public String status;
    public String secondaryId;
    public String secondaryStatus;

    /**
     * Used by getLatestImageId whenever images holds no entry.
     */
    public String defaultImageId;
    public String street;
    public String zipCode;
    public String city;

    // Empty until loadProfileExtras fills it: a list copy of the own profile has no images.
    public List<ProfileEntry> images = new ArrayList<ProfileEntry>();
    /**
     * Null until assigned; getLatestNote iterates it without a null check, so it must be set
     * first.
     */
    public List<ReleasableEntry> notes;
    /**
     * Null until assigned; hasContent accepts null, but getLatestBgt and getLatestBgtId need it
     * set.
     */
    public List<ProfileRecord> bgts;

    public boolean verified=false;
    public boolean hidden=false;

    public boolean anonymous = false;

    /**
     * Null means no load has reported yet; setImageFilename writes only while it is null, so the
     * first callback result is kept, an empty string included.
     */
    private String imageFilename;
    private String bgtFilename;

    private boolean parsed = false;

    /**
     * Builds a placeholder profile for an unknown participant. Setting bgtId to "0" makes
     * hasContent false while bgts is null, and imageFilename and bgtFilename stay null.
     */
    public static Profile createAnonymous() {
        debugLog("creating anonymousProfile");
        Profile result = new Profile();
        result.profileId = "0";
        result.defaultImageId = "0";
        result.bgtId = "0";
        result.anonymous = true;
        result.displayName = "Unbekannter Teilnehmer";
        result.birthDate = "01.01.1980";
        result.origin = "Unbekannt";
        return result;
    }

    /**
     * Parses the 22-field full form in order from member-since to last login and sets neither
     * profileId, bgtId, defaultImageId nor status. On a wrong count it logs and returns null, and
     * a passed-in result stays unchanged.
     */
    public static Profile parseFull(String rawProfileData, Profile result) {
        if (result == null)
            result = new Profile();
        // "##" is removed before splitting on "#", so "a##b#c" becomes "ab#c" and yields two
        // fields, not three; String.split also drops trailing empty fields.
        String cleanedProfileData = rawProfileData.replace("##","");
        String[] profileData = cleanedProfileData.split("#");
        // The exact count bounds every index used below.
        if (profileData.length != 22) {
            logError("Profile parsing - wrong number of elements "+rawProfileData);
            return null;
        }
        try {
            result.memberSince = profileData[0].trim();
            result.salutation = profileData[1].trim();
            result.firstName = profileData[2].trim();
            result.lastName = profileData[3].trim();
            result.displayName = profileData[4].trim();
            result.streetAddress = profileData[5].trim();
            result.street = profileData[6].trim();
            result.zipCode = profileData[7].trim();
            result.origin = profileData[8].trim();
            result.city = profileData[9].trim();
            result.birthDate = profileData[10].trim();
            result.partnerMinAgeDate = profileData[11].trim();
            result.partnerMaxAgeDate = profileData[12].trim();
            result.rubrikId = profileData[13].trim();
            result.bodyTypeId = profileData[14].trim();
            result.smokerId = profileData[15].trim();
            result.maritalStatusId = profileData[16].trim();
            result.childrenId = profileData[17].trim();
            result.hobby = profileData[18].trim();
            result.educationId = profileData[19].trim();
            result.zodiacSignId = profileData[20].trim();
            result.lastLogin = profileData[21].trim();
        } catch (Exception e) {
            logError("Profile parsing error "+e.getMessage());
            logError("Profile parsing error with profile "+rawProfileData);
        }
        return result;
    }

    /**
     * Parses the 21-field form, which carries origin, bgt id, default image id and status but no
     * address fields, and takes profileId from the id argument. A wrong count returns null, as in
     * parseFull; no try block surrounds the assignments here.
     */
    public static Profile parseWithId(String id,String rawProfileData, Profile result) {
        if (result == null)
            result = new Profile();
        String cleanedProfileData = rawProfileData.replace("##","");
        String[] profileData = cleanedProfileData.split("#");
        if (profileData.length != 21) {
            logError("Profile parsing - wrong number of elements "+rawProfileData);
            return null;
        }
        // The field order differs from parseFull: the birth date follows the display name
        // directly.
        result.memberSince = profileData[0].trim();
        result.salutation = profileData[1].trim();
        result.firstName = profileData[2].trim();
        result.lastName = profileData[3].trim();
        result.displayName = profileData[4].trim();
        result.birthDate = profileData[5].trim();
        result.partnerMinAgeDate = profileData[6].trim();
        result.partnerMaxAgeDate = profileData[7].trim();
        result.rubrikId = profileData[8].trim();
        result.bodyTypeId = profileData[9].trim();
        result.smokerId = profileData[10].trim();
        result.maritalStatusId = profileData[11].trim();
        result.childrenId = profileData[12].trim();
        result.hobby = profileData[13].trim();
        result.educationId = profileData[14].trim();
        result.zodiacSignId = profileData[15].trim();
        result.lastLogin = profileData[16].trim();
        result.origin = profileData[17].trim();
        result.bgtId = profileData[18].trim();
        result.defaultImageId = profileData[19].trim();
        result.status = profileData[20].trim();
        result.profileId = id;
        return result;
    }

    /**
     * 7-field short form: id, display name, zip code, origin, bgt id, image id and status.
     */
    public static Profile parseShort(String shortProfileData, Profile result) {
        if (result == null)
            result = new Profile();
        String cleanedProfileData = shortProfileData.replace("##","");
        String[] profileData = cleanedProfileData.split("#");
        // A wrong count returns null and leaves a passed result untouched. On success, fields not
        // in the short form keep any earlier values of a reused result.
        if (profileData.length != 7) {
            logError("Profile parsing - wrong number of elements "+shortProfileData);
            return null;
        }
        result.profileId = profileData[0].trim();
        result.displayName = profileData[1].trim();
        result.zipCode = profileData[2].trim();
        result.origin = profileData[3].trim();
        result.bgtId = profileData[4].trim();
        result.defaultImageId = profileData[5].trim();
        result.status = profileData[6].trim();
        return result;
    }

    private static void logError(String message) {
        Log.e("AMIO_PR", message);
    }
    static void debugLog(String message) {
        // Debug output is switched off.
    }

    /**
     * Loads this profile's picture into the view. size selects the square edge: 0 gives 412, 1
     * gives 60, 2 gives 328 and anything else 600. Size 1 also applies ImageTransformation and
     * uses the Transform callbacks; the placeholder is the male or female silhouette chosen by
     * isMale.
     */
    public void loadPicture(final ImageView picasoImage, int size) {
        int mipmapMaleResId = R.mipmap.schattenbild_mann;
        int mipmapFemaleResId = R.mipmap.schattenbild_frau;
        debugLog("LoadPIC Picasso");
        // The path must be non-empty, since charAt(length - 1) throws on an empty string.
        String imagePath = DataCache.getFetcher().getImageUrl(this);
        char lastCharOfURL = imagePath.charAt(imagePath.length()-1);
        // A one-character string, so contains("0") below is true exactly when the path ends in
        // '0'; for example ".../10" takes the silhouette branch and ".../17" loads remotely.
        String control = lastCharOfURL + "";

        debugLog("LOadPic Size: "+size);
        debugLog("LoadPic ImageViewSize: Height= "+ picasoImage.getHeight()+ " width "+picasoImage.getWidth());

        int dimension=600;

        switch (size) {
            case 0: dimension = 412; break;
            case 1: dimension = 60; break;
            case 2: dimension = 328; break;
            default : break;
        }
        // Image paths ending in "0" get the default silhouette instead of a loaded picture
        if (size!=1) {
            if (!control.contains("0")) {
                debugLog("LoadPIC User" + lastCharOfURL);
                // Both profile arguments are this instance, so the first result and any fallback
                // result report to this profile.
                com.squareup.picasso.Callback target = new ProfileImageCallback(this, imagePath, this, picasoImage);
                AmioClient.getImageLoader(picasoImage.getContext()).
                        load(imagePath).
                                placeholder(isMale() ? mipmapMaleResId : mipmapFemaleResId).resize(dimension, dimension).
                                        centerCrop().
                        into(picasoImage,target);
            }
            else {

                // The silhouette comes from resources through the default Picasso instance instead
                // of AmioClient's loader, and without centerCrop.
                Picasso.with(picasoImage.getContext()).
                        load(isMale() ? mipmapMaleResId : mipmapFemaleResId).
                        placeholder(isMale() ? mipmapMaleResId : mipmapFemaleResId).resize(dimension, dimension).
                        into(picasoImage, new DefaultImageCallback(this));

            }

        }
        else {
            if (!control.contains("0")) {
                // Same remote load as above plus ImageTransformation; on failure,
                // TransformImageCallback retries with the transformation applied again.
                com.squareup.picasso.Callback target = new TransformImageCallback(this, imagePath, this, picasoImage);
                AmioClient.getImageLoader(picasoImage.getContext()).
                        load(imagePath).
                                placeholder(isMale() ? mipmapMaleResId : mipmapFemaleResId).resize(dimension, dimension).
                                        centerCrop().
                        transform(new ImageTransformation()).
                        into(picasoImage, target);
            } else {
                // Silhouette for size 1: still transformed, no centerCrop, and reported through
                // DefaultTransformImageCallback.
                Picasso.with(picasoImage.getContext()).
                        load(isMale() ? mipmapMaleResId : mipmapFemaleResId).
                        placeholder(isMale() ? mipmapMaleResId : mipmapFemaleResId).
                        transform(new ImageTransformation()).resize(dimension, dimension).
                        into(picasoImage, new DefaultTransformImageCallback(this));

            }
        }
        debugLog("LoadPIC end");
    }

    /**
     * Listeners are notified on every call, even when the filename is unchanged.
     */
    public void setBgtFilename(String bgtFilename) {
        this.bgtFilename = bgtFilename;
        DataCache.getInstance().notifyListeners(new Ticket(TicketType.PROFILE_BGT_UPDATED,this.profileId));
    }

    /**
     * Stores and announces only the first value. Once imageFilename is non-null, later calls,
     * including those from fallback callbacks, change nothing and notify no one.
     */
    public void setImageFilename(String imageFilename) {
        debugLog("setImageFilename for "+profileId+":"+imageFilename);
        if (this.imageFilename==null) {
            this.imageFilename = imageFilename;
            // The ticket carries only the profile id, so listeners read the filename back from the
            // profile.
            DataCache.getInstance().notifyListeners(new Ticket(TicketType.PROFILE_IMAGE_UPDATED,this.profileId));
        }
    }

    public boolean isMale() {
        // Only an exact "Herr" after trimming counts as male; null or any other salutation selects
        // the female silhouette in loadPicture.
        return salutation != null && salutation.trim().equals("Herr");
    }

    public int getAge() {
        // Leaves date parsing and the year count to AppUtils; birthDate must suit
        // AppUtils.parseDate, as the "01.01.1980" set by createAnonymous does.
        return AppUtils.yearsSince(AppUtils.parseDate(birthDate));
    }

    public boolean hasImages() {
        // images starts as an empty list, so this stays false until entries are added or the list
        // is replaced.
        return (images!=null && images.size() > 0);
    }

    public boolean hasContent() {
        // Short-circuits on a non-empty bgts; otherwise bgtId must be non-null because equals is
        // called on it. With bgts null and bgtId "0", the result is false.
        return (bgts!=null && bgts.size() > 0) || !bgtId.equals("0");
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;

        Profile profile = (Profile) other;

        // Equality uses profileId only, so separately parsed instances with the same id are equal,
        // and two instances with null ids are equal too; hashCode matches this.
        return profileId != null ? profileId.equals(profile.profileId) : profile.profileId == null;

    }

    @Override
    public int hashCode() {
        return profileId != null ? profileId.hashCode() : 0;
    }

    /**
     * Never reset, so for each instance only one request reaches the fetcher.
     */
    private boolean bgtRequested = false;

    /**
     * Only the first call on an instance issues requestBgt. Every call returns bgtFilename as it
     * stands, which is null until setBgtFilename runs.
     */
    public String getBgtFilename() {
        if (!bgtRequested) {
            // The flag is set before the request, so a call that arrives while requestBgt runs
            // does not request again.
            bgtRequested = true;
            debugLog("Requesting BGT");
            DataCache.getFetcher().requestBgt(this);
        }
        return bgtFilename;
    }

    /**
     * Prefers the id of the newest bgts record and falls back to the parsed bgtId when the list is
     * empty. bgts itself must be non-null, because getLatestBgt iterates it.
     */
    public String getLatestBgtId() {
        String idBgt;
        ProfileRecord myBgt = getLatestBgt();
        if (myBgt!=null) {
            idBgt = myBgt.id;
            debugLog("getLatestBGTid " + idBgt + " of " + bgts.size() + " bgts, Freigabe: " + myBgt.approval);
        }
        else {
            idBgt = bgtId;
        }
        return idBgt;
    }
    /**
     * Newest image's id, otherwise defaultImageId. Since images starts empty, a profile without
     * loaded images returns defaultImageId, which is "0" for an anonymous profile.
     */
    public String getLatestImageId() {
        String imageId;
        ProfileEntry myImage = getLatestImage();
        if (myImage!=null) {
            imageId=myImage.id;
            debugLog("getLatestImageId " + imageId + " of " + images.size() + " images, Freigabe: " + myImage.approval);
        }
        else {
            imageId = defaultImageId;
        }
        return imageId;
    }

    public Boolean hasImageFilename(){
        return imageFilename != null;
    }

    /**
     * The strict greater-than keeps the first of several entries with equal timestamps, and an
     * empty list returns null. For example, timestamps 5, 9, 9 select the second entry.
     */
    public ProfileEntry getLatestImage(){
        ProfileEntry latestImage = null;
        for (ProfileEntry image : images) {
            if (latestImage==null ||
                    image.timestamp > latestImage.timestamp) {
                latestImage = image;
            }
        }
        return latestImage;
    }

    public ReleasableEntry getLatestNote(){
        ReleasableEntry latestNote = null;
        // Same selection over notes, which must be non-null.
        for (ReleasableEntry note : notes) {
            if (latestNote==null ||
                    note.timestamp > latestNote.timestamp) {
                latestNote = note;
            }
        }
        return latestNote;
    }

    public ProfileRecord getLatestBgt(){
        ProfileRecord latestRecord = null;
        // Same selection over bgts, which must be non-null.
        for (ProfileRecord record : bgts) {
            if (latestRecord==null ||
                    record.timestamp > latestRecord.timestamp) {
                latestRecord = record;
            }
        }
        return latestRecord;
    }

}
