/*
 * Reads the device's audio library through the MediaStore content provider and turns its rows into
 * Song and MediaItem objects for songs, albums, artists and playlists. Playlists live in
 * MediaStore itself: savePlaylist resolves the name with getPlaylistIdByName, creates the playlist
 * or empties its members, then addSongsToPlaylist bulk-inserts the new members. A separate local
 * SQLite table, reached through DatabaseHelper, holds a temporary song list; replaceTempSongs
 * clears and refills it, and getTempSongs reads it back through songFromCursor. The album and
 * artist listings nest queries, running one getAlbumSongs query for every album row.
 */
package tr.priviria.musicplayer.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.util.Pair;
import android.util.Log;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import tr.priviria.musicplayer.playlist.MediaItem;
import tr.priviria.musicplayer.playlist.Song;
import tr.priviria.musicplayer.util.MediaUtils;

public class MusicDao {
    /**
     * Reassigned by every local-table method from the helper, and the helper is closed before each
     * of those methods returns, so this handle is only usable inside the call that opened it.
     */
    private SQLiteDatabase database;
    private Context context;
    private DatabaseHelper databaseHelper;

    public MusicDao(Context context) {
        this.context = context;
        databaseHelper = new DatabaseHelper(context);
    }

    //private methods
    private Song songFromCursor(Cursor cursor) {

        // Reads by column position, not by name, so columns 1 to 7 of the temp table must hold, in
        // order, song id, title, artist, duration, path, album name and album id; column 0 is
        // never read. The Song's position is the cursor row index, and its art Uri is derived from
        // the album id.
        Song song = new Song(cursor.getPosition());
        song.setSongId(cursor.getLong(1));
        song.setTitle(cursor.getString(2));
        song.setArtist(cursor.getString((3)));
        song.setDuration(cursor.getInt(4));
        song.setPath(cursor.getString(5));
        song.setAlbum(cursor.getString(6));
        song.setAlbumId(cursor.getLong(7));
        song.setUri(MediaUtils.albumArtUri(song.getAlbumId()));
        return song;
    }

    private void clearTempTable() {
        // A null where clause deletes every row; the helper is closed straight away, as in the
        // other temp-table methods.
        database = databaseHelper.getWritableDatabase();
        database.delete("TABLE_PLAYLIST_TEMP", null, null);
        databaseHelper.close();
    }

    /**
     * Returns 0 when playlist is -1 (the not-found value of getPlaylistIdByName) or when the list
     * is empty. Otherwise it returns songs.size(), the requested count, not the result of
     * bulkInsert.
     */
    public int addSongsToPlaylist(List<Song> songs, long playlist) {
        int index;
        if (playlist != -1) {
            Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlist);
            if (songs.size() != 0) {
                index = songs.size();
                if (index > 0) {
                    ContentValues[] valuesArray = new ContentValues[index];
                    for (int i = 0; i != index; i++) {
                        ContentValues values = new ContentValues(2);
                        // Play order is the list index, so songs [a, b, c] become members with
                        // PLAY_ORDER 0, 1 and 2. Every row is built first and then sent in a
                        // single bulkInsert.
                        values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, Integer.valueOf(i));
                        values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, songs.get(i).getSongId());
                        valuesArray[i] = values;
                    }
                    context.getContentResolver().bulkInsert(uri, valuesArray);
                    return index;
                }
            } else {
                index = 0;
            }
        } else {
            index = 0;
        }

        return index;
    }
    //########################################Public methods #################################################
    public long savePlaylist(List<Song> songs, String playlistName) {

        //save playlist to playlist table
        ContentValues playlistContentValues;
        // The name lookup chooses between creating and replacing. A new name inserts a playlist
        // row, while an existing name keeps its id and has its members deleted first, so saving
        // under an existing name replaces that playlist's contents instead of appending to them.
        long playlistResultId = getPlaylistIdByName(playlistName);
        if (playlistResultId == -1) {
            playlistContentValues = new ContentValues(1);
            playlistContentValues.put(MediaStore.Audio.Playlists.NAME, playlistName);
            Uri playlistPathUri = context.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, playlistContentValues);
            // The new playlist's id is the last segment of the Uri the insert returns, so a Uri
            // ending in "/42" gives id 42.
            playlistResultId = Long.parseLong(playlistPathUri.getLastPathSegment());
        } else {
            Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistResultId);
            //clear playlist members when the playlist already exists
            context.getContentResolver().delete(uri, null, null);
        }
        // save songs in playlist
        addSongsToPlaylist(songs, playlistResultId);
        // Returns the same id the members were written under, whether the playlist was new or
        // already existed.
        return playlistResultId;
    }

    /**
     * Writes one row and opens and closes the database for that row alone. SQLiteDatabase.insert
     * returns the new row id, or -1 if the insert fails.
     */
    public long insertTempSong(Song song) {
        ContentValues values = new ContentValues();
        values.put("SONG_TITLE", song.getTitle());
        values.put("SONG_ID", song.getSongId());
        values.put("SONG_ARTIST", song.getArtist());
        values.put("SONG_DURATION", song.getDuration());
        values.put("SONG_PATH", song.getPath());
        values.put("ALBUM_NAME", song.getAlbum());
        values.put("ALBUM_ID", song.getAlbumId());

        database = databaseHelper.getWritableDatabase();
        long insertId = database.insert("TABLE_PLAYLIST_TEMP", null, values);
        databaseHelper.close();
        return insertId;
    }

    /**
     * playlistId arrives as a string and is parsed with Long.parseLong, so a non-numeric id throws
     * NumberFormatException before any query runs. The members Uri exposes the audio columns of
     * each member, which is why ARTIST, TITLE and DATA can be read here next to AUDIO_ID.
     */
    public ArrayList<Song> getPlaylistSongs(String playlistId) {
        ArrayList<Song> retList = new ArrayList<>();

        Log.d("QueryProcessDAO", "Selecting random song from playlist");

        final Uri playListUri = MediaStore.Audio.Playlists.Members.getContentUri("external", Long.parseLong(playlistId));

        final String[] SELECT = {MediaStore.Audio.Playlists.Members.AUDIO_ID, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DURATION};

        if (playListUri == null) {
            Log.e("QueryProcessDAO", "Encountered null Playlist Uri");
        }

        //Get the cursor to traverse through the selected songs
        Cursor cursor = context.getContentResolver().query(playListUri, SELECT, null, null, null);


        while (cursor.moveToNext()) {
            String artistName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
            String albumName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
            String songName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
            int songId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.AUDIO_ID));
            String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
            Long album_id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
            int duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));

            Uri album_art = MediaUtils.albumArtUri(album_id);

            // The cursor row index becomes the Song position. No sort order is passed to the
            // query, so the list follows the provider's default member order. Duration is stored
            // twice, once formatted by MediaUtils and once as the raw value.
            retList.add(new Song(cursor.getPosition(), songId, 0, SwipeableItemConstants.REACTION_CAN_SWIPE_BOTH_V, songName, artistName, albumName, album_id, MediaUtils.formatDuration(duration), path, album_art, duration));
        }
        cursor.close();

        return retList;
    }

    /**
     * The list always starts with a placeholder entry, so real songs begin at list index 1 while
     * their position argument is the cursor index starting at 0. For example, the first track sits
     * at index 1 with position 0.
     */
    public LinkedList<Song> getAllSongs() {
        LinkedList<Song> retList = new LinkedList<Song>();

        //Placeholder entry at the head of the list
        retList.add(new Song(0L, 99, 0, "ad"));

        final Uri URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        // Only rows flagged IS_MUSIC are returned, so audio entries that MediaStore does not mark
        // as music are left out.
        final String WHERE_CONDITION = MediaStore.Audio.Media.IS_MUSIC + "=1";

        final String[] SELECT = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DURATION};

        //Get the cursor to traverse through the selected songs
        Cursor cursor = context.getContentResolver().query(URI, SELECT, WHERE_CONDITION, null, null);

        while (cursor.moveToNext()) {
            Long songId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
            String artistName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
            String albumName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
            String songName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
            String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
            Long album_id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
            int duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));

            Uri album_art = MediaUtils.albumArtUri(album_id);

            retList.add(new Song(cursor.getPosition(), songId, 0, SwipeableItemConstants.REACTION_CAN_SWIPE_BOTH_V, songName, artistName, albumName, album_id,  MediaUtils.formatDuration(duration) , path, album_art , duration));
        }
        cursor.close();

        return retList;
    }

    /**
     * Builds a parameterised selection. With isAbsoluteAlbum true, album id 7 gives "album_id=?"
     * with ["7"]. With it false, the clause becomes "album_id=? and artist=?" with ["7", artist],
     * keeping only the album's tracks by the album's own artist.
     */
    public LinkedList<Song> getAlbumSongs(MediaItem album, boolean isAbsoluteAlbum) {
        LinkedList<Song> retList = new LinkedList<Song>();
        final Uri URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        final String[] SELECT = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DURATION};


        String selection =  MediaStore.Audio.Media.ALBUM_ID + "=?";
        String[] selectionArgs = new String[]{
                String.valueOf(album.getAlbumId())
        };
        // if not an absolute album, also restrict the songs to the album's artist
        if (!isAbsoluteAlbum) {
            selection += " and " + MediaStore.Audio.Media.ARTIST + "=?";
            selectionArgs = new String[]{
                    String.valueOf(album.getAlbumId()),
                    String.valueOf(album.getArtist())};
        }

        final String WHERE_CONDITION = selection;
        //Get the cursor to traverse through the selected songs
        Cursor cursor = context.getContentResolver().query(URI, SELECT, WHERE_CONDITION, selectionArgs, null);

        while (cursor.moveToNext()) {
            Long songId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
            String artistName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
            String albumName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
            String songName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
            String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
            Long album_id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
            int duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));

            Uri album_art = MediaUtils.albumArtUri(album_id);

            // Each song takes album.getId() as its position instead of the cursor index, so every
            // song of one album carries the same position value as its album item.
            retList.add(new Song(album.getId(), songId, 0, SwipeableItemConstants.REACTION_CAN_SWIPE_BOTH_V, songName, artistName, albumName, album_id, MediaUtils.formatDuration(duration), path, album_art, duration));
        }
        cursor.close();

        return retList;
    }


    /**
     * artistCounter is the position given to the first album and is increased once per album. A
     * start of 5 with three albums gives positions 5, 6 and 7. The parameter is a local copy, so
     * the caller's value does not change.
     */
    public List<Pair<MediaItem, List<Song>>> getArtistAlbums(int artistCounter, Long artistId) {
        List<Pair<MediaItem, List<Song>>> allArtistsAlbums = new LinkedList<>();

        final Uri URI = MediaStore.Audio.Artists.Albums.getContentUri("external", artistId);
        final String[] SELECT = {"_id", MediaStore.Audio.Artists.Albums.ALBUM, MediaStore.Audio.Artists.Albums.ARTIST, MediaStore.Audio.Artists.Albums.NUMBER_OF_SONGS};
        // The Uri is already scoped to artistId, and this selection filters on the same id as
        // well.
        final String selection = "artist_id=?";
        final String[] selectionArgs = new String[]{
                String.valueOf(artistId)
        };

        Cursor albumCursor = context.getContentResolver().query(URI, SELECT, selection, selectionArgs, null);

        while (albumCursor.moveToNext()) {
            Long album_id = albumCursor.getLong(albumCursor.getColumnIndexOrThrow("_id"));
            String albumName = albumCursor.getString(albumCursor.getColumnIndexOrThrow(MediaStore.Audio.Artists.Albums.ALBUM));
            String artist = albumCursor.getString(albumCursor.getColumnIndexOrThrow(MediaStore.Audio.Artists.Albums.ARTIST));
            int numOfSongs = albumCursor.getInt(albumCursor.getColumnIndexOrThrow(MediaStore.Audio.Artists.Albums.NUMBER_OF_SONGS));

            Uri album_art = MediaUtils.albumArtUri(album_id);

            MediaItem albumDTO = new MediaItem(artistCounter, 0, SwipeableItemConstants.REACTION_CAN_SWIPE_BOTH_V, album_id, albumName, artist,  numOfSongs, album_art);
            // Passing false limits each album's songs to tracks whose artist matches the album's
            // artist.
            LinkedList<Song> albumSongs = getAlbumSongs(albumDTO, false);

            allArtistsAlbums.add(new Pair<MediaItem, List<Song>>(albumDTO, albumSongs));
            artistCounter++;
        }
        albumCursor.close();
        return allArtistsAlbums;
    }
    /**
     * Returns null when no row has this id. Each matching row overwrites retVal, so a single match
     * yields a Song whose position is 0, the cursor index of that row.
     */
    public Song getSongById(long songId) {

        Song retVal = null;
        final Uri URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        final String[] SELECT = {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.TRACK, MediaStore.Audio.Media.YEAR,
                MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DURATION};

        final String selection = MediaStore.Audio.Media._ID + "=?";
        final String[] selectionArgs = new String[]{
                String.valueOf(songId)
        };


        Cursor originCursor = context.getContentResolver().query(URI, SELECT, selection, selectionArgs, null);
        while (originCursor.moveToNext()) {

            String songName = originCursor.getString(originCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
            String artist = originCursor.getString(originCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
            String album = originCursor.getString(originCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
            int track = originCursor.getInt(originCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TRACK));
            int year = originCursor.getInt(originCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.YEAR));
            String data = originCursor.getString(originCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));

            int duration = originCursor.getInt(originCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));

            Long album_id = originCursor.getLong(originCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
            Uri albumArt = MediaUtils.albumArtUri(album_id);

            retVal = new Song(originCursor.getPosition());
            retVal.setSongId(songId);
            retVal.setTitle(songName);
            retVal.setArtist(artist);
            retVal.setAlbum(album);
            retVal.setUri(albumArt);
            retVal.setPath(data);
            retVal.setDuration(duration);
        }
        originCursor.close();

        return retVal;

    }

    /**
     * Clears the table first and then inserts the songs one by one in list order, and each insert
     * opens and closes the database. It returns true whatever row ids insertTempSong returns.
     */
    public boolean replaceTempSongs(List<Song> songList) {
        clearTempTable();
        for (Song song : songList) {
            insertTempSong(song);
        }
        return true;
    }

    /**
     * Matches the name exactly and takes the first row if several playlists share it. It returns
     * -1 when there is no match or the query yields a null cursor; savePlaylist and
     * addSongsToPlaylist both test for this value.
     */
    public long getPlaylistIdByName(String name) {
        Cursor mCursor = context.getContentResolver().query(
                MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists._ID},
                MediaStore.Audio.Playlists.NAME + "=?",
                new String[]{name},
                null
        );
        long result = -1;
        if (mCursor != null) {
            if (mCursor.moveToNext()) result = mCursor.getLong(0);
            mCursor.close();
        }
        return result;
    }


    /**
     * Simple holder filled by getPlaylists. The id is kept as a string, which matches the String
     * parameters of getPlaylistSongs and deletePlaylist. As a non-static inner class, each
     * instance belongs to a MusicDao.
     */
    public final class Playlist {
        public String playlistId;
        public String playlistName;
    }





    /**
     * Runs one query for every album and then one song query per album. It passes true so that all
     * of an album's tracks are included whatever their artist, and the album cursor index becomes
     * the item position.
     */
    public List<Pair<MediaItem, List<Song>>> getAlbumsWithSongs() {
        List<Pair<MediaItem, List<Song>>> allAlbumsByArtist = new LinkedList<>();

        final Uri URI = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
        final String[] SELECT = {MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.ARTIST, MediaStore.Audio.Albums.NUMBER_OF_SONGS};

        Cursor albumCursor = context.getContentResolver().query(URI, SELECT, null, null, null);
        while (albumCursor.moveToNext()) {

            Long album_id = albumCursor.getLong(albumCursor.getColumnIndexOrThrow(MediaStore.Audio.Albums._ID));
            String albumName = albumCursor.getString(albumCursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM));
            String artistName = albumCursor.getString(albumCursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ARTIST));
            int numOfSongs = albumCursor.getInt(albumCursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.NUMBER_OF_SONGS));

            Uri album_art = MediaUtils.albumArtUri(album_id);

            MediaItem albumDTO = new MediaItem(albumCursor.getPosition(), 0, SwipeableItemConstants.REACTION_CAN_SWIPE_BOTH_V, album_id, albumName, artistName, numOfSongs, album_art);
            LinkedList<Song> albumSongs = getAlbumSongs(albumDTO, true);

            allAlbumsByArtist.add(new Pair<MediaItem, List<Song>>(albumDTO, albumSongs));
        }
        albumCursor.close();
        return allAlbumsByArtist;
    }


    /**
     * Builds one flat list in which each artist's header pair, holding an empty song list, is
     * followed by that artist's album pairs. Because each new item takes the current list size as
     * its position, positions equal list indexes. A first artist with two albums gives header 0
     * and albums 1 and 2, and the next artist's header is 3.
     */
    public List<Pair<MediaItem, List<Song>>> getArtistsWithAlbums() {
        List<Pair<MediaItem, List<Song>>> allArtistsWithAlbums = new LinkedList<>();

        final Uri artistsUri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
        final String[] SELECT = {MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST, MediaStore.Audio.Artists.NUMBER_OF_ALBUMS};

        Cursor artistCursor = context.getContentResolver().query(artistsUri, SELECT, null, null, null);
        while (artistCursor.moveToNext()) {

            Long artistId = artistCursor.getLong(artistCursor.getColumnIndexOrThrow(MediaStore.Audio.Artists._ID));
            String artistName = artistCursor.getString(artistCursor.getColumnIndexOrThrow(MediaStore.Audio.Artists.ARTIST));
            int numOfAlbums = artistCursor.getInt(artistCursor.getColumnIndexOrThrow(MediaStore.Audio.Artists.NUMBER_OF_ALBUMS));

            // artist header entry, followed by the artist's albums
            MediaItem artistDTO = new MediaItem(allArtistsWithAlbums.size(), 1, SwipeableItemConstants.REACTION_CAN_SWIPE_BOTH_V, null, "", artistName, numOfAlbums, null);
            allArtistsWithAlbums.add(new Pair<MediaItem, List<Song>>(artistDTO, new LinkedList<Song>()));

            // The size is read after the header is added, so this artist's albums are numbered
            // from the index right after its header.
            allArtistsWithAlbums.addAll(getArtistAlbums(allArtistsWithAlbums.size(), artistId));
        }
        artistCursor.close();

        return allArtistsWithAlbums;
    }

    /**
     * Deletes the playlist row whose _ID equals playlistId. It returns true whatever number of
     * rows delete reports.
     */
    public boolean deletePlaylist(String playlistId) {
        ContentResolver resolver = this.context.getContentResolver();
        //playlist op
        String where = MediaStore.Audio.Playlists._ID + "=?";
        String[] whereVal = {playlistId};
        resolver.delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, where, whereVal);

        return true;
    }
    //##############################End Public methods ###############################################
    //database operations
    public ArrayList<Song> getTempSongs() {
        ArrayList<Song> retVList = new ArrayList<>();
        // Reads every temp-table row. No ORDER BY is given, so rows come back in SQLite's default
        // order, and each row is mapped by songFromCursor. On an empty table moveToFirst leaves
        // the cursor after the last row, so the loop is skipped and an empty list is returned. The
        // helper is closed only after the cursor.
        database = databaseHelper.getReadableDatabase();
        Cursor mCursor = database.query("TABLE_PLAYLIST_TEMP", null, null, null, null, null, null, null);
        mCursor.moveToFirst();
        while (!mCursor.isAfterLast()) {
            Song song = songFromCursor(mCursor);
            retVList.add(song);
            mCursor.moveToNext();
        }
        mCursor.close();
        databaseHelper.close();
        return retVList;
    }

    public ArrayList<Playlist> getPlaylists() {
        // retList stays null when the query returns a null cursor, so callers get null rather than
        // an empty list in that case. They get an empty list when the query succeeds but finds no
        // playlists.
        ArrayList<Playlist> retList = null;
        ArrayList<Playlist> playlists = new ArrayList<>();

        final Uri URI = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;

        //specify your columns to return
        final String[] PROJECTION = {MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME};

        //Get the cursor to traverse through the playlists
        Cursor cursor = context.getContentResolver().query(URI, PROJECTION, null, null, null);


        if (cursor == null) {
            Log.e("QueryProcessDAO", "Found no playlists.");
        } else {
            while (cursor.moveToNext()) {
                Playlist playlist = new Playlist();
                //Playlist DTO
                playlist.playlistId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists._ID));
                playlist.playlistName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.NAME));
                playlists.add(playlist);
            }
            cursor.close();
            retList = playlists;
        }

        return retList;
    }
}
