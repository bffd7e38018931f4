/*
 * Holds one name in a final field that the constructor sets.
 */
package tr.priviria.musicplayer.model;

public class Label {

    public final String name;

    public Label(String name) {
        this.name = name;
    }
}
