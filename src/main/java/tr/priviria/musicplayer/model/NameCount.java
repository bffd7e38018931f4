/*
 * Holds a name with an int count; both fields are final and set only by the constructor.
 */
package tr.priviria.musicplayer.model;

public class NameCount {

    public final String name;
    public final int count;

    public NameCount(String name, int count) {
        this.name = name;
        this.count = count;
    }
}
