package hamburg.appbase.amioapp.model;

import hamburg.appbase.amioapp.AppUtils;

public class ProfileEntry {

    public String id;
    public String date;
    public String approval;
    public String ownerId;
    public String receiver;
    public String subject;
    public String body;
    public long timestamp = 0;

    public ProfileEntry() {
    }

    /**
     * Parses a '#'-separated line: id, date, approval, ownerId, receiver, subject, body; "##" is
     * removed first.
     */
    public static ProfileEntry parse(String line) {
        ProfileEntry entry = new ProfileEntry();

        line = line.replace("##", "");
        // Fewer than seven fields throws ArrayIndexOutOfBoundsException; extra fields are ignored.
        String e[] = line.split("#");

        entry.id = e[0].trim();
        entry.date = e[1].trim();
        entry.approval = e[2].trim();
        entry.ownerId = e[3].trim();
        entry.receiver = e[4].trim();
        entry.subject = e[5].trim();
        entry.body = e[6].trim();

        // convert date
        entry.timestamp = AppUtils.parseDate(entry.date).getTime();

        return entry;
    }

    /**
     * Only the exact approval "1" counts as approved.
     */
    public boolean isApproved() {
        return approval.equals("1");
    }
}
