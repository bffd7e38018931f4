// Stands in for the device around the app under Robolectric: its music folder and media store
// filled from a folder of songs, its MediaPlayer knowing those files, and the system's binding of
// services.BackgroundService and delivery of the intents the app starts that service with.
package tr.priviria.host;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import tr.priviria.musicplayer.services.BackgroundService;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the start and the tests: call setUp before the activity is built, and list
 * ShadowMediaScannerConnection and ShadowDeviceEqualizer in @Config(shadows = ...).
 */
public final class Host {
    private static BackgroundService service;
    private static int startId;

    private Host() {
    }

    /**
     * Registers the media store stand-in, copies each file of the songs folder into the device's
     * music folder and scans it there (files that are no audio are left out of the media store),
     * tells the MediaPlayer shadow each song's length, and creates BackgroundService so that the
     * app's bindService connects to it.
     */
    public static void setUp(File songs) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        loadSongs(app.getContentResolver(), songs);

        service = Robolectric.buildService(BackgroundService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BackgroundService.class),
                service.onBind(new Intent(app, BackgroundService.class)));
    }

    public static BackgroundService getService() {
        return service;
    }

    /**
     * Hands every intent the app has started a service with so far (PlaybackController's start,
     * the notification's buttons, ServiceReceiver) to BackgroundService, as the system would.
     */
    public static void deliverStartedServices() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        while ((intent = app.getNextStartedService()) != null) {
            service.onStartCommand(intent, 0, ++startId);
        }
    }

    /**
     * Waits for the AsyncTasks started so far (the lists load their songs in them), then runs what
     * is due on the main looper.
     */
    public static void idle() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        done.await();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void loadSongs(ContentResolver resolver, File songs) throws IOException {
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        music.mkdirs();
        File[] files = songs.listFiles();
        if (files == null) {
            throw new FileNotFoundException("No folder of songs at " + songs.getAbsolutePath());
        }
        Arrays.sort(files);
        for (File file : files) {
            if (!file.isFile()) {
                continue;
            }
            File copy = new File(music, file.getName());
            Files.copy(file.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            Uri uri = MediaStore.scanFile(resolver, copy);
            if (uri == null) {
                continue;
            }
            Cursor cursor = resolver.query(uri, new String[]{MediaStore.Audio.Media.DURATION}, null, null, null);
            cursor.moveToFirst();
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(copy.getAbsolutePath()),
                    new ShadowMediaPlayer.MediaInfo(cursor.getInt(0), 0));
            cursor.close();
        }
    }
}
