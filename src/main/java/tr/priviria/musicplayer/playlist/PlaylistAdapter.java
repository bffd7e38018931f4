/*
 * An abstract list of tracks with reordering, adding, and a one-song buffer: detach takes a song
 * out and flushPending puts it back and returns its index, or -1.
 */
package tr.priviria.musicplayer.playlist;

public abstract class PlaylistAdapter {

    public abstract int getCount();

    public abstract TrackItem getItem(int position);

    public abstract void moveItem(int fromPosition, int toPosition);

    public abstract void addItem(Song item);

    public abstract int flushPending();

    public abstract void detach(int index);
}
