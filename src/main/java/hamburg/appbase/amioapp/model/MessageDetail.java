package hamburg.appbase.amioapp.model;

public class MessageDetail {

    public final String id;
    public final String title;
    public final String date;
    public final String sender;
    public final String body;

    /**
     * Expects five '#'-separated fields: id, title, date, sender, body; "##" is not removed here.
     */
    public MessageDetail(String line) {
        String e[] = line.split("#");
        id = e[0].trim();
        title = e[1].trim();
        date = e[2].trim();
        sender = e[3].trim();
        body = e[4].trim();
    }

    @Override
    public String toString() {
        return title;
    }
}
