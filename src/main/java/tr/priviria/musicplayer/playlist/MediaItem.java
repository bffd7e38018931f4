package tr.priviria.musicplayer.playlist;

import android.net.Uri;

/**
 * Row that heads a group; only the checked flag and the sequence counter change after
 * construction.
 */
public class MediaItem extends TrackItem {

    private final long id;
    private final int type;
    private final String title;
    private final String album;
    private final Long duration;
    private final int trackNumber;
    private final Uri uri;

    private boolean checked;
    private long sequence;

    /**
     * groupIndex is accepted but never stored.
     */
    public MediaItem(long id, int type, int groupIndex, Long duration, String title, String album, int trackNumber, Uri uri) {
        this.id = id;
        this.type = type;
        this.duration = duration;
        this.title = title;
        this.album = album;
        this.trackNumber = trackNumber;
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

    public boolean isAudio() {
        // Only type 1 counts as audio; any other value returns false.
        return type == 1;
    }

    public long nextSequence() {
        // Returns the current value and then increments it, so the first call yields 0.
        return sequence++;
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

    public String getAlbum() {
        return album;
    }

    public String getTitle() {
        return title;
    }
}
