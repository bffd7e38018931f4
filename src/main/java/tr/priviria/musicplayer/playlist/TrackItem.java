/*
 * An abstract track row with an id, a view type and a checked flag; Song and MediaItem both extend
 * it.
 */
package tr.priviria.musicplayer.playlist;

public abstract class TrackItem {

    public abstract long getId();

    public abstract void setChecked(boolean checked);

    public abstract int getType();

    public abstract boolean isChecked();
}
