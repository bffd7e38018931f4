// Stands in for the device's media store (the ContentProvider behind authority `media`, and the
// media scanner's "scan_file" call that fills it) while the app runs under Robolectric.
package tr.priviria.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.AudioHeader;
import org.jaudiotagger.audio.mp3.MP3AudioHeader;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Audio rows live in one SQLite table; albums and artists are views grouped over those rows, so
 * nothing is stored twice. The app's selection, arguments and sort order go to SQLite as given.
 */
public class MediaStoreProvider extends ContentProvider {
    /**
     * Codes the UriMatcher returns; query, insert and delete switch on them, and a Uri matching
     * none gives NO_MATCH, which falls to each switch's IllegalArgumentException.
     */
    private static final int AUDIO = 1;
    private static final int AUDIO_ID = 2;
    private static final int ALBUMS = 3;
    private static final int ARTISTS = 4;
    private static final int ARTIST_ALBUMS = 5;
    private static final int PLAYLISTS = 6;
    private static final int MEMBERS = 7;

    private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // # matches only a numeric segment, so "external/audio/artists/7/albums" is ARTIST_ALBUMS
        // while a non-numeric id matches nothing. In the artist-albums and playlist-members Uris
        // that number is path segment 3, after external, audio and artists or playlists.
        matcher.addURI(MediaStore.AUTHORITY, "external/audio/media", AUDIO);
        matcher.addURI(MediaStore.AUTHORITY, "external/audio/media/#", AUDIO_ID);
        matcher.addURI(MediaStore.AUTHORITY, "external/audio/albums", ALBUMS);
        matcher.addURI(MediaStore.AUTHORITY, "external/audio/artists", ARTISTS);
        matcher.addURI(MediaStore.AUTHORITY, "external/audio/artists/#/albums", ARTIST_ALBUMS);
        matcher.addURI(MediaStore.AUTHORITY, "external/audio/playlists", PLAYLISTS);
        matcher.addURI(MediaStore.AUTHORITY, "external/audio/playlists/#/members", MEMBERS);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // create(null) opens an in-memory database, so each run starts with no songs or playlists
        // until scans and inserts fill it; every other method needs onCreate to have run first.
        db = SQLiteDatabase.create(null);
        // _data is UNIQUE, so a file path has at most one audio row, which scan finds and updates
        // on a rescan. album_id and artist_id come from groupId, not from SQLite.
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, artist TEXT,"
                + " album TEXT, album_id INTEGER, artist_id INTEGER, _data TEXT UNIQUE, duration INTEGER,"
                + " track INTEGER, year INTEGER, is_music INTEGER)");
        // MIN(artist) picks one name for an album several artists share, the least in SQLite's
        // text order; numsongs counts all its rows.
        db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album, MIN(artist) AS artist,"
                + " COUNT(*) AS numsongs FROM audio GROUP BY album_id");
        // Counting distinct album ids means two songs of one artist on one album add one album,
        // not two.
        db.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, artist,"
                + " COUNT(DISTINCT album_id) AS number_of_albums FROM audio GROUP BY artist_id");
        // One row per album an artist appears on; numsongs counts that artist's songs on it.
        db.execSQL("CREATE VIEW artist_albums AS SELECT album_id AS _id, album, artist, artist_id,"
                + " COUNT(*) AS numsongs FROM audio GROUP BY artist_id, album_id");
        db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
        db.execSQL("CREATE TABLE playlist_members (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " playlist_id INTEGER, audio_id INTEGER, play_order INTEGER)");
        // Each member row carries its song's columns under the audio names; _id is the member's
        // id, the song's is audio_id, and a member whose song row is gone drops out of the inner
        // join.
        db.execSQL("CREATE VIEW playlist_audio AS SELECT m._id AS _id, m.playlist_id AS playlist_id,"
                + " m.audio_id AS audio_id, m.play_order AS play_order, a.title AS title,"
                + " a.artist AS artist, a.album AS album, a.album_id AS album_id,"
                + " a.artist_id AS artist_id, a._data AS _data, a.duration AS duration,"
                + " a.track AS track, a.year AS year, a.is_music AS is_music"
                + " FROM playlist_members m JOIN audio a ON a._id = m.audio_id");
        // Deleting playlists also deletes their members, so no member row keeps a playlist_id that
        // no longer exists.
        db.execSQL("CREATE TRIGGER playlist_cleanup AFTER DELETE ON playlists BEGIN"
                + " DELETE FROM playlist_members WHERE playlist_id = old._id; END");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Uris ending in an id pass it through where and args as the first condition and argument:
        // ".../media/12" with "is_music=?" and {"1"} runs "_id=? AND (is_music=?)" with {"12",
        // "1"}.
        switch (matcher.match(uri)) {
            case AUDIO:
                return db.query("audio", projection, selection, selectionArgs, null, null, sortOrder);
            case AUDIO_ID:
                return db.query("audio", projection, where("_id", selection),
                        args(uri.getLastPathSegment(), selectionArgs), null, null, sortOrder);
            // Albums, artists, artist albums and members fall back to a name or play_order sort
            // when the app gives none; audio and playlists then come back in SQLite's unspecified
            // order.
            case ALBUMS:
                return db.query("albums", projection, selection, selectionArgs, null, null,
                        sortOrder != null ? sortOrder : "album");
            case ARTISTS:
                return db.query("artists", projection, selection, selectionArgs, null, null,
                        sortOrder != null ? sortOrder : "artist");
            case ARTIST_ALBUMS:
                return db.query("artist_albums", projection, where("artist_id", selection),
                        args(uri.getPathSegments().get(3), selectionArgs), null, null,
                        sortOrder != null ? sortOrder : "album");
            case PLAYLISTS:
                return db.query("playlists", projection, selection, selectionArgs, null, null, sortOrder);
            case MEMBERS:
                return db.query("playlist_audio", projection, where("playlist_id", selection),
                        args(uri.getPathSegments().get(3), selectionArgs), null, null,
                        sortOrder != null ? sortOrder : "play_order");
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        switch (matcher.match(uri)) {
            case PLAYLISTS:
                return ContentUris.withAppendedId(uri, db.insert("playlists", null, values));
            case MEMBERS:
                // Copying leaves the caller's values unchanged; playlist_id always comes from the
                // Uri, overwriting one the app put.
                ContentValues member = new ContentValues(values);
                member.put("playlist_id", Long.parseLong(uri.getPathSegments().get(3)));
                return ContentUris.withAppendedId(uri, db.insert("playlist_members", null, member));
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A null selection on PLAYLISTS deletes every playlist, and the trigger then clears all
        // members; on MEMBERS the selection only narrows the Uri's playlist.
        switch (matcher.match(uri)) {
            case PLAYLISTS:
                return db.delete("playlists", selection, selectionArgs);
            case MEMBERS:
                return db.delete("playlist_members", where("playlist_id", selection),
                        args(uri.getPathSegments().get(3), selectionArgs));
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The app updates no media rows");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Album art (.../audio/albumart/<id>) has no file here, which the app handles as a missing
     * file.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        throw new FileNotFoundException("No file for " + uri);
    }

    /**
     * The scanner's call (MediaStore.scanFile): reads the file's tags into its audio row, adding
     * the row the first time. The result holds the row's Uri, or none when the file is no audio.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!MediaStore.SCAN_FILE_CALL.equals(method)) {
            return super.call(method, arg, extras);
        }
        Bundle result = new Bundle();
        result.putParcelable(Intent.EXTRA_STREAM, scan(new File(arg)));
        return result;
    }

    private Uri scan(File file) {
        AudioFile audioFile;
        try {
            // Any failure to read header or tags, such as an unknown format, counts as no audio
            // and adds no row.
            audioFile = AudioFileIO.read(file);
        } catch (Exception e) {
            return null;
        }
        Tag tag = audioFile.getTag();
        AudioHeader header = audioFile.getAudioHeader();
        String name = file.getName();
        ContentValues values = new ContentValues();
        // An empty or missing title falls back to the file name without its last extension: "01
        // Intro.mp3" gives "01 Intro"; a name with no dot stays whole.
        values.put("title", text(tag, FieldKey.TITLE, name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name));
        values.put("artist", text(tag, FieldKey.ARTIST, MediaStore.UNKNOWN_STRING));
        values.put("album", text(tag, FieldKey.ALBUM, MediaStore.UNKNOWN_STRING));
        // Ids are looked up after the fallbacks, so all songs of unknown album share one album_id;
        // albums group by name only, so same-named albums of different artists share one too.
        values.put("album_id", groupId("album", values.getAsString("album")));
        values.put("artist_id", groupId("artist", values.getAsString("artist")));
        values.put("_data", file.getAbsolutePath());
        // MP3 lengths are fractional seconds rounded to milliseconds (3.4567 s gives 3457); other
        // formats give whole seconds times 1000.
        values.put("duration", header instanceof MP3AudioHeader
                ? (int) Math.round(((MP3AudioHeader) header).getPreciseTrackLength() * 1000)
                : header.getTrackLength() * 1000);
        // A missing tag gives "" and so 0.
        values.put("track", number(text(tag, FieldKey.TRACK, "")));
        values.put("year", number(text(tag, FieldKey.YEAR, "")));
        values.put("is_music", 1);

        // IFNULL turns a missing row into -1, as longForQuery needs one value; a rescanned file
        // keeps its _id.
        long id = DatabaseUtils.longForQuery(db, "SELECT IFNULL((SELECT _id FROM audio WHERE _data=?), -1)",
                new String[]{file.getAbsolutePath()});
        if (id == -1) {
            id = db.insert("audio", null, values);
        } else {
            db.update("audio", values, "_id=?", new String[]{String.valueOf(id)});
        }
        // AUDIO_ID matches this Uri, so the app can query the row back by it.
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
    }

    /**
     * The id the audio rows already use for this album or artist name, or the next free one.
     */
    private long groupId(String column, String name) {
        // On an empty table MAX is null, so a new name gets 0 + 1 = 1; with ids 1 and 2 in use it
        // gets 3. Only the name goes as an argument, the column is joined into the SQL.
        return DatabaseUtils.longForQuery(db, "SELECT IFNULL((SELECT " + column + "_id FROM audio WHERE "
                + column + "=? LIMIT 1), (SELECT IFNULL(MAX(" + column + "_id), 0) + 1 FROM audio))",
                new String[]{name});
    }

    private static String text(Tag tag, FieldKey key, String missing) {
        // No tag block reads as empty, so each field takes its fallback.
        String value = tag != null ? tag.getFirst(key) : "";
        return value.isEmpty() ? missing : value;
    }

    /**
     * Leading digits of a tag value such as "3/12" or "2015-05-01"; 0 when there are none.
     */
    private static int number(String value) {
        int end = 0;
        // At most 9 digits are read, so 999999999 is the largest result and fits an int; "3/12"
        // stops at the slash with end 1.
        while (end < value.length() && end < 9 && Character.isDigit(value.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Integer.parseInt(value.substring(0, end));
    }

    private static String where(String column, String selection) {
        // Parentheses keep an OR in the app's selection from widening the id condition: "a=? OR
        // b=?" becomes "column=? AND (a=? OR b=?)".
        return selection == null ? column + "=?" : column + "=? AND (" + selection + ")";
    }

    private static String[] args(String id, String[] selectionArgs) {
        // The id goes first to match where's leading ?; null arguments count as none, giving just
        // {id}.
        int count = selectionArgs == null ? 0 : selectionArgs.length;
        String[] all = new String[count + 1];
        all[0] = id;
        for (int i = 0; i < count; i++) {
            all[i + 1] = selectionArgs[i];
        }
        return all;
    }
}
