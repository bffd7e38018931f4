// Stands in for a device's launch of the app: runs it under Robolectric with the songs of a folder
// in the media store and writes a screenshot of the main screen to target/screenshot.png.
// Start: mvn -B -q test -Dtest=StartApp [-Dsongs=/some/folder]
package tr.priviria.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import tr.priviria.musicplayer.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowMediaScannerConnection.class, ShadowDeviceEqualizer.class}, qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    // jaudiotagger logs every tag frame it reads; the start shows its warnings only.
    private static final Logger TAG_LOG = Logger.getLogger("org.jaudiotagger");

    @Test
    public void start() throws Exception {
        TAG_LOG.setLevel(Level.WARNING);
        Host.setUp(new File(System.getProperty("songs", "samples")));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.idle();
        Host.deliverStartedServices();
        Host.idle();

        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File screenshot = new File("target/screenshot.png");
        screenshot.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(screenshot);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: " + screenshot.getAbsolutePath());
    }
}
