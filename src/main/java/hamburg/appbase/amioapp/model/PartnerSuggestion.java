/*
 * Holds one partner suggestion parsed from a '#'-delimited line, with an optional Profile attached
 * afterwards. parse builds instances, and isUnseen and compareTo both depend on AppUtils reading
 * the string date fields. Sorting a list of these puts the newest date first.
 */
package hamburg.appbase.amioapp.model;

import android.util.Log;

import hamburg.appbase.amioapp.AppUtils;

/**
 * One partner suggestion (a Partnervorschlaege record) parsed from seven '#'-separated fields.
 * equals and hashCode use id only, so id must be non-null.
 */
public class PartnerSuggestion implements Comparable {
    /**
     * This is the key for equals and hashCode. parse trims it but never checks it for emptiness.
     */
    public String id;
    public String date;
    public String author;
    public String title;
    public String memberId;
    public String validUntil;
    public String seenDate;

    /**
     * Set only through setProfile; parse leaves it null.
     */
    private Profile owner;

    /**
     * Field order: id, date, memberId, seenDate, author, title, validUntil. Any other field count
     * returns null.
     */
    public static PartnerSuggestion parse(String rawSuggestion) {
        // Every "##" pair is removed before splitting, so the text on both sides joins into one
        // field. Example: "a##b#c" becomes "ab#c", which gives two attributes.
        String cleanedSuggestion = rawSuggestion.replace("##","");
        String[] attributes = cleanedSuggestion.split("#");
        PartnerSuggestion result = new PartnerSuggestion();
        // Example: six fields give length 6, so parse logs the raw line and returns null, which
        // callers must handle.
        if (attributes.length != 7) {
            logError("Wrong response format "+rawSuggestion);
            return null;
        }
        result.id = attributes[0].trim();
        result.date = attributes[1].trim();
        result.memberId = attributes[2].trim();
        result.seenDate = attributes[3].trim();
        result.author = attributes[4].trim();
        result.title = attributes[5].trim();
        result.validUntil = attributes[6].trim();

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
     * Unseen while seenDate is "-": AppUtils.isDateInFuture is true for what it cannot parse.
     */
    public boolean isUnseen(){
        return AppUtils.isDateInFuture(seenDate);
    }

    /**
     * Sorts newest first. If this date is two days after the other's, the difference is positive
     * and -1 is returned. If either date fails to parse, the pair compares as equal.
     */
    @Override
    public int compareTo(Object another) {
        long compareTime = 0;
        try {

            // The argument is cast here, so a non-PartnerSuggestion throws ClassCastException. The
            // catch below turns that into 0, as it does for a parse failure.
            compareTime = AppUtils.parseDate(date).getTime()-AppUtils.parseDate(((PartnerSuggestion)another).date).getTime();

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

        PartnerSuggestion suggestion = (PartnerSuggestion) o;

        return id.equals(suggestion.id);

    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

}
