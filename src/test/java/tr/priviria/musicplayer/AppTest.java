package tr.priviria.musicplayer;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import tr.priviria.host.Host;
import tr.priviria.host.ShadowDeviceEqualizer;
import tr.priviria.host.ShadowMediaScannerConnection;
import tr.priviria.musicplayer.activities.MainActivity;
import tr.priviria.musicplayer.data.MusicDao;
import tr.priviria.musicplayer.fragments.AlbumListFragment;
import tr.priviria.musicplayer.fragments.ArtistListFragment;
import tr.priviria.musicplayer.fragments.MusicPlayerFragment;
import tr.priviria.musicplayer.fragments.PlaylistFragment;
import tr.priviria.musicplayer.fragments.SongLibraryFragment;
import tr.priviria.musicplayer.model.NamedSong;
import tr.priviria.musicplayer.playlist.Song;
import tr.priviria.musicplayer.services.PlaybackController;
import tr.priviria.musicplayer.services.ServiceReceiver;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric on the sample songs: the host fills the media store stand-in and
 * binds BackgroundService before each test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMediaScannerConnection.class, ShadowDeviceEqualizer.class})
public abstract class AppTest {
    // Held so the level set on it stays: jaudiotagger logs every tag frame it reads.
    private static final Logger TAG_LOG = Logger.getLogger("org.jaudiotagger");

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void setUpHost() throws Exception {
        TAG_LOG.setLevel(Level.WARNING);
        // A new host for each test. restart calls this again after resetApp.
        Host.setUp(new File("samples"));
    }

    /** Starts MainActivity as a launch would and lets the lists load and the service connect. */
    protected MainActivity launch() throws Exception {
        // setup() takes the activity through create, start, resume and visible, as a launch does.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /**
     * Ends the app as a process end does (activity, service and player, static state), then starts
     * it again on a new host.
     */
    protected MainActivity restart() throws Exception {
        // Follows a process end: the activity lifecycle first, then the service's onDestroy, then
        // the static fields are cleared.
        controller.pause().stop().destroy();
        Host.getService().onDestroy();
        resetApp();
        setUpHost();
        return launch();
    }

    /** The toolbar's title as its two parts joined by "|". */
    protected String toolbarTitle() {
        final LinearLayout row = (LinearLayout) activity.getToolbarTitle().getChildAt(0);
        // Relies on the title view's first child being a row that holds the two text views.
        return ((TextView) row.getChildAt(0)).getText() + "|" + ((TextView) row.getChildAt(1)).getText();
    }

    /** Lets background loads, posted work and the service intents the app started run. */
    protected static void idle() throws Exception {
        // Idled again after delivery because the started service intents may post further work.
        Host.idle();
        Host.deliverStartedServices();
        Host.idle();
    }

    /** Runs the main looper's delayed work up to the given time from now. */
    protected static void idleFor(long millis) throws Exception {
        // Advances the main looper's clock, running the posts that fall due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
        idle();
    }

    /**
     * Advances the clock frame by frame. Robolectric draws no frames, so each frame runs the
     * sliding panel's computeScroll as the window's draw pass would, which moves the panel.
     */
    protected void drawFrames(long millis) throws Exception {
        // 16ms steps, about one frame at 60fps. A length that is not a multiple of 16 rounds up:
        // 1000 runs 63 frames, 1008ms.
        for (long t = 0; t < millis; t += 16) {
            idleFor(16);
            activity.slidingPanel.computeScroll();
        }
    }

    /** The queue page (pager page 0) of the launched activity. */
    protected PlaylistFragment queuePage() {
        // Searches the child fragments of the song_lists host. The test fails here rather than
        // getting null.
        for (Fragment fragment : activity.getSupportFragmentManager().findFragmentById(R.id.song_lists).getChildFragmentManager().getFragments()) {
            if (fragment instanceof PlaylistFragment) {
                return (PlaylistFragment) fragment;
            }
        }
        throw new AssertionError("no queue page");
    }

    /** Queues the songs with these media-store ids as the library does, by its ADD_SONG event. */
    protected void queueSongs(int... mediaIds) throws Exception {
        // Songs are queued in the order given, and each id is used as an index into this list.
        final List<Song> library = new MusicDao(activity).getAllSongs();
        for (int id : mediaIds) {
            // row 0 of the library is its ad row, and the sample songs' ids follow their rows
            EventBus.getDefault().post(new NamedSong("ADD_SONG", library.get(id)));
        }
        // Lets the work the events started run before the caller inspects the queue.
        idle();
    }

    /** The titles of the rows the queue page shows, top to bottom. */
    protected List<String> queueRows() {
        return texts((RecyclerView) queuePage().getView().findViewById(R.id.recycler_view), R.id.text_song_title);
    }

    /** The text of the view with this id in each row the list shows, top to bottom. */
    protected static List<String> texts(ViewGroup list, int textId) {
        final List<String> texts = new ArrayList<>();
        // Covers only the rows the list has laid out as children. Rows off screen are absent.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /**
     * The app keeps its state in static fields, which outlive a test inside one Robolectric
     * sandbox: put them back as a new process has them.
     */
    @After
    public void resetApp() throws Exception {
        // With the default instance null, the next EventBus.getDefault() builds a new bus, so no
        // subscriber of this test stays registered.
        setStatic(EventBus.class, "defaultInstance", null);
        setStatic(PlaybackController.class, "serviceBound", false);
        setStatic(PlaybackController.class, "service", null);
        setStatic(PlaybackController.class, "playlist", null);
        setStatic(PlaybackController.class, "appContext", null);
        // The accessible fields are assigned directly. The rest are set by name through
        // reflection, so renaming one fails every test with NoSuchFieldException.
        PlaybackController.currentIndex = -1;
        PlaybackController.currentSong = null;
        PlaybackController.queueAdapter = null;
        MusicPlayerFragment.isVisible = false;
        setStatic(SongLibraryFragment.class, "songRepository", null);
        setStatic(SongLibraryFragment.class, "instance", null);
        setStatic(AlbumListFragment.class, "albumStore", null);
        setStatic(AlbumListFragment.class, "instance", null);
        setStatic(ArtistListFragment.class, "artistStore", null);
        setStatic(ArtistListFragment.class, "instance", null);
        setStatic(ServiceReceiver.class, "phoneStateListener", null);
    }

    // Static fields only: the owner passed to set is null.
    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    // Takes an object or a Class; a Class reads a static field. The class and then its
    // superclasses are searched, so inherited private fields are found. The last
    // NoSuchFieldException is rethrown once Object has been searched.
    protected static Object getField(Object owner, String name) throws Exception {
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        while (true) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner instanceof Class ? null : owner);
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
                if (type == null) {
                    throw e;
                }
            }
        }
    }
}
