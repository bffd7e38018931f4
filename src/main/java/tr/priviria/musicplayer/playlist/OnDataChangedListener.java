/*
 * Callback that the stores and SongAdapter call on the main thread after their background load has
 * replaced their list.
 */
package tr.priviria.musicplayer.playlist;

public interface OnDataChangedListener {

    void onDataChanged();
}
