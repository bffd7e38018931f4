/*
 * Holds one track, both as a library entry and as a queue entry. id is the row's own id, which
 * QueueAdapter sets to the queue length when appending. songId names the library song and is what
 * QueueAdapter.updateCurrent looks up again. The copy constructor is how the queue gives a library
 * song a new id, and most fields have setters for filling in after construction.
 */
package tr.priviria.musicplayer.playlist;

import android.net.Uri;

public class Song extends TrackItem {

    private long id;
    private long songId;

    private int type;
    private String title;
    private String artist;
    private String album;
    private Long albumId;
    private String formattedDuration;
    private String path;
    private Uri uri;

    /**
     * discNumber and rank are set only through their setters. No constructor takes them and the
     * copy constructor does not carry them, so a copy starts them at 0.
     */
    private int discNumber;
    private int duration;
    private int rank;

    /**
     * Starts false in every new Song, copies included.
     */
    private boolean checked;

    public Song(long id) {
        // Type is 0; every field except id, type and title keeps its default of null or 0.
        this(id, 0, 0, "");
    }

    /**
     * swipeReaction is accepted here but not stored.
     */
    public Song(long id, int type, int swipeReaction, String title) {
        this.id = id;
        this.type = type;
        this.title = title;
    }

    /**
     * Sets every field except discNumber, rank and checked; swipeReaction is dropped here too.
     */
    public Song(long id, long songId, int type, int swipeReaction, String title,
                String artist, String album, Long albumId, String formattedDuration, String path, Uri uri,
                int duration) {
        this.id = id;
        this.songId = songId;
        this.type = type;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.albumId = albumId;
        this.formattedDuration = formattedDuration;
        this.path = path;
        this.uri = uri;
        this.duration = duration;
    }

    public Song(long id, Song song) {
        // Copies field by field under a new id; the copy shares the original's String and Uri
        // objects.
        this.id = id;
        this.songId = song.getSongId();
        this.type = song.getType();
        this.title = song.getTitle();
        this.artist = song.getArtist();
        this.album = song.getAlbum();
        this.albumId = song.getAlbumId();
        this.formattedDuration = song.getFormattedDuration();
        this.path = song.getPath();
        this.uri = song.getUri();
        this.duration = song.getDuration();
    }

    @Override
    public long getId() {
        return id;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setSongId(long songId) {
        this.songId = songId;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setAlbumId(Long albumId) {
        this.albumId = albumId;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public int getType() {
        return type;
    }

    public void setDiscNumber(int discNumber) {
        this.discNumber = discNumber;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    public String getArtist() {
        return artist;
    }

    public void setAlbum(String album) {

        this.album = album;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Stored as given; setDuration does not update it, so the two can differ after a setter call.
     */
    public String getFormattedDuration() {
        return formattedDuration;
    }

    public String getPath() {
        return path;
    }

    public String getAlbum() {
        return album;
    }

    public Long getAlbumId() {
        return albumId;
    }

    public Uri getUri() {
        return uri;
    }

    public int getDuration() {
        return duration;
    }

    public long getSongId() {
        return songId;
    }
}
