package hamburg.appbase.amioapp.model;

import android.util.Log;

import hamburg.appbase.amioapp.AppUtils;

/**
 * One partner suggestion (a Partnervorschlaege record) parsed from seven '#'-separated fields.
 * equals and hashCode use id only, so id must be non-null.
 */
public class BgtEntry implements Comparable {
    public String id;
    public String date;
    public String author;
    public String title;
    public String text;
    public String url;
    public String approvalFlag;

    private Profile owner;

    /**
     * Field order: id, date, text, approval flag, author, title, url. Any other field count
     * returns null.
     */
    public static BgtEntry parse(String rawBgtEntry) {
        String cleanedBgtEntry = rawBgtEntry.replace("##","");
        String[] attributes = cleanedBgtEntry.split("#");
        BgtEntry result = new BgtEntry();
        if (attributes.length != 7) {
            logError("Wrong response format "+rawBgtEntry);
            return null;
        }
        result.id = attributes[0].trim();
        result.date = attributes[1].trim();
        result.text = attributes[2].trim();
        result.approvalFlag = attributes[3].trim();
        result.author = attributes[4].trim();
        result.title = attributes[5].trim();
        result.url = attributes[6].trim();

       return result;
    }

    private static void logError(String message) {
        Log.e("AMIO_PS",message);
    }

    public Profile getProfile() {
        return owner;
    }

    public void setProfile(Profile newProfile) {
        owner = newProfile;
    }

    /**
     * Visibility depends on approvalFlag being read as a date by AppUtils.isDateInFuture.
     */
    public boolean isVisible(){
        return AppUtils.isDateInFuture(approvalFlag);
    }

    /**
     * Sorts newest first. If this date is two days after the other's, the difference is positive
     * and -1 is returned. If either date fails to parse, the pair compares as equal.
     */
    @Override
    public int compareTo(Object another) {
        long compareTime = 0;
        try {

            compareTime = AppUtils.parseDate(date).getTime()-AppUtils.parseDate(((BgtEntry)another).date).getTime();

        } catch (Exception e) {
            logError("Compare issue "+e.getMessage());
        }
        // The long difference is mapped to -1, 0 or 1, so large millisecond gaps cannot overflow
        // an int.
        return compareTime<0 ? 1 : compareTime>0 ? -1 : 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BgtEntry bgtEntry = (BgtEntry) o;

        return id.equals(bgtEntry.id);

    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

}
