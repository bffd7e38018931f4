// Stands in for the device's media scanner connection (android.media.MediaScannerConnection):
// a Robolectric shadow, listed in @Config(shadows = ...), that scans on the main looper instead
// of the framework's background thread.
package tr.priviria.host;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

/**
 * Connecting succeeds at once; a scan asks the media store stand-in to re-read the file's tags,
 * as the device's scanner does, and reports back on the next turn of the main looper.
 */
@Implements(MediaScannerConnection.class)
public class ShadowMediaScannerConnection {
    private Context context;
    private MediaScannerConnection.MediaScannerConnectionClient client;

    @Implementation
    protected void __constructor__(Context context, MediaScannerConnection.MediaScannerConnectionClient client) {
        this.context = context;
        this.client = client;
    }

    @Implementation
    protected void connect() {
        client.onMediaScannerConnected();
    }

    @Implementation
    protected void scanFile(final String path, String mimeType) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Uri uri = MediaStore.scanFile(context.getContentResolver(), new File(path));
                client.onScanCompleted(path, uri);
            }
        });
    }
}
