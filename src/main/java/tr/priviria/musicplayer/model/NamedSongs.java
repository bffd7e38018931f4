/*
 * Pairs a name with a list of songs. The final field fixes only the reference: the constructor
 * stores the given list without copying, so its contents can still change.
 */
package tr.priviria.musicplayer.model;

import java.util.List;

import tr.priviria.musicplayer.playlist.Song;

public class NamedSongs {

    public final String name;
    public final List<Song> songs;

    public NamedSongs(String name, List<Song> songs) {
        this.name = name;
        this.songs = songs;
    }
}
