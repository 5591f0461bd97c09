/*
 * Holds one country parsed from a '#'-separated line, with every field trimmed and final. toString
 * returns the title, so lists and pickers show the name.
 */
package hamburg.appbase.amioapp.model;

public class Country {

    public final String id;
    public final String title;
    public final String isoCode;
    public final String dialCode;
    public final String plateCode;

    /**
     * Expects five '#'-separated fields: id, title, isoCode, dialCode, plateCode; "##" stays.
     */
    public Country(String line) {
        // Fewer than five fields throws ArrayIndexOutOfBoundsException; fields after the fifth are
        // ignored.
        String e[] = line.split("#");
        id = e[0].trim();
        title = e[1].trim();
        isoCode = e[2].trim();
        dialCode = e[3].trim();
        plateCode = e[4].trim();
    }

    @Override
    public String toString() {
        return title;
    }
}
