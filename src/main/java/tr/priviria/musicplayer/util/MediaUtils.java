/*
 * Converts between millisecond positions and whole percentages, formats durations and file sizes,
 * and builds album-art content Uris.
 */
package tr.priviria.musicplayer.util;

import android.content.ContentUris;
import android.net.Uri;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class MediaUtils {

    public static int percentToPosition(int progress, int duration) {
        // Works in whole seconds: progress 50 on a 215500 ms track gives 215 * 0.5 = 107.5, cut to
        // 107, returned as 107000 ms.
        return (int) ((duration / 1000) * (progress / 100.0)) * 1000;
    }

    public static int positionToPercent(long currentPosition, long duration) {
        // Also uses whole seconds: 65400 of 215500 ms gives 65 / 215 * 100 = 30.2, cut to 30.
        return Double.valueOf((double) ((int) (currentPosition / 1000)) / ((int) (duration / 1000)) * 100.0).intValue();
    }

    public static Uri albumArtUri(Long albumID) {
        Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
        return ContentUris.withAppendedId(sArtworkUri, albumID);
    }

    public static String formatDuration(int duration) {
        long millis = Long.valueOf(duration);
        // Hours are dropped: 3725000 ms gives 62 - 60 = 02 minutes and 3725 - 3720 = 05 seconds,
        // so the result is "02:05".
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
        );
    }

    public static String formatFileSize(String path) {
        return String.valueOf((new File(path)).length() / 1024L) + "kB";
    }
}
