package tr.priviria.musicplayer.playlist;

import android.net.Uri;

/**
 * Mutable track record used both for library rows and for queue entries, which get fresh ids.
 */
public class Song extends TrackItem {

    private long id;
    private long dateAdded;

    private int type;
    private String title;
    private String artist;
    private String genre;
    private Long duration;
    private String album;
    private String albumArtist;
    private Uri uri;

    private int discNumber;
    private int trackNumber;
    private int rank;

    private boolean checked;

    /**
     * Convenience constructor for a bare song: type 0 and an empty title.
     */
    public Song(long id) {
        this(id, 0, 0, "");
    }

    /**
     * discNumber is accepted here but not stored; the field stays 0 unless setDiscNumber is
     * called.
     */
    public Song(long id, int type, int discNumber, String title) {
        this.id = id;
        this.type = type;
        this.title = title;
    }

    public Song(long id, long dateAdded, int type, int discNumber, String title,
                String artist, String genre, Long duration, String album, String albumArtist, Uri uri,
                int trackNumber) {
        this.id = id;
        this.dateAdded = dateAdded;
        this.type = type;
        this.title = title;
        this.artist = artist;
        this.genre = genre;
        this.duration = duration;
        this.album = album;
        this.albumArtist = albumArtist;
        this.uri = uri;
        this.trackNumber = trackNumber;
    }

    /**
     * Copies the other song's metadata under a new id. The checked flag, rank and disc number are
     * not copied, so they start at their defaults.
     */
    public Song(long id, Song song) {
        this.id = id;
        this.dateAdded = song.getDateAdded();
        this.type = song.getType();
        this.title = song.getTitle();
        this.artist = song.getArtist();
        this.genre = song.getGenre();
        this.duration = song.getDuration();
        this.album = song.getAlbum();
        this.albumArtist = song.getAlbumArtist();
        this.uri = song.getUri();
        this.trackNumber = song.getTrackNumber();
    }

    @Override
    public long getId() {
        return id;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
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

    public void setTrackNumber(int trackNumber) {
        this.trackNumber = trackNumber;
    }

    public void setAlbumArtist(String albumArtist) {
        this.albumArtist = albumArtist;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    public String getArtist() {
        return artist;
    }

    public void setGenre(String genre) {

        this.genre = genre;
    }

    public String getTitle() {
        return title;
    }

    public String getAlbum() {
        return album;
    }

    public String getAlbumArtist() {
        return albumArtist;
    }

    public String getGenre() {
        return genre;
    }

    public Long getDuration() {
        return duration;
    }

    public Uri getUri() {
        return uri;
    }

    public int getTrackNumber() {
        return trackNumber;
    }

    public long getDateAdded() {
        return dateAdded;
    }
}
