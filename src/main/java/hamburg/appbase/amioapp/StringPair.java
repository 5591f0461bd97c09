/*
 * Immutable pair of key and value strings, kept together with the AmioClient passed in.
 */
package hamburg.appbase.amioapp;

class StringPair {
    final AmioClient owner;
    final private String first;
    final private String second;
    public StringPair(AmioClient amioClient, String key, String value){
        owner = amioClient;
        first = key;
        second = value;
    }
    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }
}
