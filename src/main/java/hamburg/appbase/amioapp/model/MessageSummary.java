/*
 * Holds one summary line as four '#'-separated fields after removing "##": id, title, date, body.
 * toString returns the title, and a line with fewer than four fields makes the constructor throw
 * ArrayIndexOutOfBoundsException.
 */
package hamburg.appbase.amioapp.model;

public class MessageSummary {

    public final String id;
    public final String title;
    public final String date;
    public final String body;

    public MessageSummary(String line) {
        line = line.replace("##", "");
        String e[] = line.split("#");
        id = e[0].trim();
        title = e[1].trim();
        date = e[2].trim();
        body = e[3].trim();
    }

    @Override
    public String toString() {
        return title;
    }
}
