/*
 * Holds two final strings, a key and its value, set once in the constructor.
 */
package tr.priviria.musicplayer.model;

public class KeyValue {

    public final String key;
    public final String value;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
