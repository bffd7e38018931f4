package tr.priviria.musicplayer.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds the saved play queue in TABLE_PLAYLIST_TEMP. MusicDao.songFromCursor reads the columns by
 * index, so they stay in this order: 0 row id, 1 SONG_ID, 2 SONG_TITLE, 3 SONG_ARTIST,
 * 4 SONG_DURATION, 5 SONG_PATH, 6 ALBUM_NAME, 7 ALBUM_ID.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "musicplayer.db";
    /**
     * Raising this number runs onUpgrade, which drops the saved queue.
     */
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The columns are read by index, so a new column goes after ALBUM_ID.
        db.execSQL("CREATE TABLE TABLE_PLAYLIST_TEMP ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "SONG_ID INTEGER, "
                + "SONG_TITLE TEXT, "
                + "SONG_ARTIST TEXT, "
                + "SONG_DURATION INTEGER, "
                + "SONG_PATH TEXT, "
                + "ALBUM_NAME TEXT, "
                + "ALBUM_ID INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade does not migrate the data; the queue starts empty again.
        db.execSQL("DROP TABLE IF EXISTS TABLE_PLAYLIST_TEMP");
        onCreate(db);
    }
}
