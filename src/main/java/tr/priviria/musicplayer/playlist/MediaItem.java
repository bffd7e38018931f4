/*
 * Describes one group row of the album and artist lists: final id, type, title, artist, album id,
 * count and image Uri, plus a mutable checked flag and a counter. Type 1 marks an artist header,
 * which AlbumAdapter neither expands nor swipes. The id becomes the adapter's stable group id.
 */
package tr.priviria.musicplayer.playlist;

import android.net.Uri;

public class MediaItem extends TrackItem {

    private final long id;
    private final int type;
    private final String title;
    private final String artist;
    /**
     * Boxed, so it can be null.
     */
    private final Long albumId;
    private final int count;
    private final Uri uri;

    private boolean checked;
    /**
     * Starts at 0 and is only ever advanced by nextSequence.
     */
    private long sequence;

    /**
     * swipeReaction is accepted but never stored.
     */
    public MediaItem(long id, int type, int swipeReaction, Long albumId, String title, String artist, int count, Uri uri) {
        this.id = id;
        this.type = type;
        this.albumId = albumId;
        this.title = title;
        this.artist = artist;
        this.count = count;
        this.uri = uri;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    public boolean isArtistHeader() {
        // Only type 1, the artist header, returns true.
        return type == 1;
    }

    /**
     * Returns the current value and then increments it, so calls give 0, 1, 2 and so on. Nothing
     * resets it.
     */
    public long nextSequence() {
        return sequence++;
    }

    public Long getAlbumId() {
        return albumId;
    }

    public Uri getUri() {
        return uri;
    }

    /**
     * Stored as passed in; nothing here derives it from a song list.
     */
    public int getCount() {
        return count;
    }

    public String getArtist() {
        return artist;
    }

    public String getTitle() {
        return title;
    }
}
