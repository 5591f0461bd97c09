/*
 * Holds one zodiac sign parsed from a '#'-separated line, with its fields trimmed and final.
 * toString gives the title for display.
 */
package hamburg.appbase.amioapp.model;

public class ZodiacSign {

    public final String id;
    public final String title;
    public final String startDate;
    public final String endDate;

    /**
     * Expects four '#'-separated fields: id, title, startDate, endDate; fewer throws.
     */
    public ZodiacSign(String line) {
        // Fields after the fourth are ignored.
        String e[] = line.split("#");
        id = e[0].trim();
        title = e[1].trim();
        startDate = e[2].trim();
        endDate = e[3].trim();
    }

    @Override
    public String toString() {
        return title;
    }
}
