/*
 * Pairs a name with one Song. Both references are final, but the Song can still change through its
 * setters.
 */
package tr.priviria.musicplayer.model;

import tr.priviria.musicplayer.playlist.Song;

public class NamedSong {

    public final String name;
    public final Song song;

    public NamedSong(String name, Song song) {
        this.name = name;
        this.song = song;
    }
}
