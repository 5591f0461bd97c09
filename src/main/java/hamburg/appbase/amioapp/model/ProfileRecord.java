package hamburg.appbase.amioapp.model;

import hamburg.appbase.amioapp.AppUtils;

public class ProfileRecord {

    public String id;
    public String date;
    public String approval;
    public String ownerId;
    public String receiver;
    public String subject;
    public String body;
    public long timestamp = 0;

    public ProfileRecord() {}

    /**
     * Parses a '#'-separated line: id, date, approval, ownerId, receiver, subject, body; "##" is
     * removed first.
     */
    public static ProfileRecord parse(String line) {
        ProfileRecord record = new ProfileRecord();

        line = line.replace("##", "");
        // Fewer than seven fields throws ArrayIndexOutOfBoundsException; extra fields are ignored.
        String e[] = line.split("#");

        record.id = e[0].trim();
        record.date = e[1].trim();
        record.approval = e[2].trim();
        record.ownerId = e[3].trim();
        record.receiver = e[4].trim();
        record.subject = e[5].trim();
        record.body = e[6].trim();

        // convert date
        record.timestamp = AppUtils.parseDate(record.date).getTime();

        return record;
    }

    /**
     * Only the exact approval "1" counts as approved.
     */
    public boolean isApproved() {
        return approval.equals("1");
    }
}
