package hamburg.appbase.amioapp.model;

public class MessageHeader {

    public final String id;
    public final String title;
    public final String date;
    public final String sender;

    /**
     * Expects four '#'-separated fields: id, title, date, sender; fewer throws.
     */
    public MessageHeader(String line) {
        String e[] = line.split("#");
        id = e[0].trim();
        title = e[1].trim();
        date = e[2].trim();
        sender = e[3].trim();
    }

    @Override
    public String toString() {
        return title;
    }
}
