/*
 * An empty abstract base with no members, extended by AlbumStore and ArtistStore.
 */
package tr.priviria.musicplayer.playlist;

public abstract class BaseExpandableAdapter {

}
