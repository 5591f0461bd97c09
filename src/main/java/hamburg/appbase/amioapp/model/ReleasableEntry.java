package hamburg.appbase.amioapp.model;

import hamburg.appbase.amioapp.AppUtils;

public class ReleasableEntry {
    public String id;
    public String title;
    public String text;
    public String dateText;
    public String fullText;
    public long timestamp=0;
    public String approval;

    /**
     * Needs at least five fields after "##" removal, or the indexing throws. Extra fields are
     * ignored, and fullText is never set here.
     */
    public static ReleasableEntry parse(String rawNoteData) {
        ReleasableEntry result = new ReleasableEntry();
        rawNoteData = rawNoteData.replace("##","");
        String[] noteData = rawNoteData.split("#");
        result.id = noteData[0].trim();
        result.dateText = noteData[1].trim();
        result.approval = noteData[2].trim();
        result.text = noteData[3].trim();
        result.title  = noteData[4].trim();
        // This timestamp decides which note getLatestNote in Profile picks.
        result.timestamp = AppUtils.parseDate(result.dateText).getTime();
        return result;
    }

    /**
     * Only the exact string "1" counts as approved.
     */
    public boolean isApproved() {
        return approval.equals("1");
    }


}
