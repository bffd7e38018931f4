/*
 * Exercises the play queue in the queue page's RecyclerView: tapping rows to play, dragging rows
 * by their handle, swiping rows away with undo, clearing, and surviving a restart. It also tests
 * QueueAdapter's bookkeeping of the playing index directly, and the DAO's saved-queue table. touch
 * and slide build finger gestures against the list while Robolectric's clock and a paused
 * Choreographer make frames come only as time moves. Playback is checked through the service's
 * shadow MediaPlayer and the static PlaybackController state, which the adapter updates as rows
 * move or go.
 */
package tr.priviria.musicplayer;

import android.os.Environment;
import android.os.SystemClock;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tr.priviria.host.Host;
import tr.priviria.musicplayer.data.MusicDao;
import tr.priviria.musicplayer.playlist.QueueAdapter;
import tr.priviria.musicplayer.playlist.Song;
import tr.priviria.musicplayer.services.PlaybackController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QueueTest extends AppTest {

    /**
     * Looked up afresh on each call, so it follows the page shown after launch or restart.
     */
    private RecyclerView list() {
        return (RecyclerView) queuePage().getView().findViewById(R.id.recycler_view);
    }

    /** Sends a finger down at (x, y), then moves it in steps to (toX, toY) a frame apart and lifts it. */
    private void touch(int x, int y, int toX, int toY, long holdMillis) throws Exception {
        // After the last move, one more frame passes before the finger lifts, so that move is
        // handled first.
        final long down = slide(x, y, toX, toY, holdMillis);
        idleFor(16);
        // The lift carries the same down time as the rest of the gesture, which ties it to that
        // gesture.
        list().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX, toY, 0));
        // Frames run again and a second of clock time passes, so the drop or swipe-out animations
        // and any snackbar finish before the asserts.
        ShadowChoreographer.setPaused(false);
        idleFor(1000);
    }

    /** The finger down and its moves of touch(), without the lift; returns the time it went down. */
    private long slide(int x, int y, int toX, int toY, long holdMillis) throws Exception {
        // Every event of the gesture carries this down time, taken from Robolectric's clock.
        final long down = SystemClock.uptimeMillis();
        // the drag keeps asking for frames until the finger lifts: let frames come only as the clock moves
        ShadowChoreographer.setPaused(true);
        list().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The time held before the first move: the drag test holds for 600 ms to make a long
        // press, and swipes use 0.
        idleFor(holdMillis);
        // Ten moves, 16 ms apart, placed along the path with integer maths. From x 20 to 300, step
        // 1 lands at 20 + 280 * 1 / 10 = 48, and step 10 lands exactly on 300.
        for (int step = 1; step <= 10; step++) {
            idleFor(16);
            list().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x + (toX - x) * step / 10, y + (toY - y) * step / 10, 0));
        }
        // Returned so touch can send the matching lift. The swipe-offset test never lifts, which
        // leaves the row mid-swipe.
        return down;
    }

    /**
     * Builds the absolute path in the public Music directory, which is the form of the player's
     * data source.
     */
    private static String file(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), name).getAbsolutePath();
    }

    /**
     * Gives one visibility per attached row, in layout order. With all three rows on screen, this
     * is one entry per queue row.
     */
    private List<Integer> equalizers() {
        final List<Integer> shown = new ArrayList<>();
        for (int i = 0; i < list().getChildCount(); i++) {
            shown.add(list().getChildAt(i).findViewById(R.id.equalizer_view).getVisibility());
        }
        return shown;
    }

    /** Launches the app, queues songs 4, 2 and 5 and taps the given queue row, which plays it. */
    private void playQueuedRow(int row) throws Exception {
        launch();
        queueSongs(4, 2, 5);
        // Row positions follow the queue 4, 2, 5, so row 1 is the song with id 2.
        list().getChildAt(row).performClick();
        idle();
    }

    @Test
    public void tappingAQueuedSongPlaysItAndItsRowShowsTheBars() throws Exception {
        playQueuedRow(1);

        // The player was given the file for song 2 and has started it.
        assertEquals(DataSource.toDataSource(file("02-noon-tone.mp3")), shadowOf(Host.getService().getMediaPlayer()).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(Host.getService().getMediaPlayer()).getState());
        // Only the playing row shows its equalizer view.
        assertEquals(Arrays.asList(View.GONE, View.VISIBLE, View.GONE), equalizers());
    }

    @Test
    public void draggingARowByItsHandleReordersTheQueueAndThePlayingIndexFollows() throws Exception {
        playQueuedRow(1);
        PlaybackController.pause();
        idle();

        // a long press on the first row's handle, then down past the last row
        touch(100, 32, 100, 180, 600);

        // Saw Blade (song 4) moved from first to last. The playing Noon Tone moved from index 1 to
        // 0, and its bars moved with it.
        assertEquals(Arrays.asList("Noon Tone", "Evening Hum", "Saw Blade"), queueRows());
        assertEquals(0, PlaybackController.currentIndex);
        assertEquals(Arrays.asList(View.VISIBLE, View.GONE, View.GONE), equalizers());
    }

    @Test
    public void swipingARowAwayRemovesItAndUndoPutsItBackAtItsPlace() throws Exception {
        launch();
        queueSongs(4, 2, 5);
        // A left-to-right swipe at y 96, which is the second row (child 1), so Noon Tone is
        // removed.
        touch(20, 96, 300, 96, 0);

        assertEquals(Arrays.asList("Saw Blade", "Evening Hum"), queueRows());
        final View bar = ((Snackbar) getField(queuePage(), "snackbar")).getView();
        assertEquals("Item removed", ((TextView) bar.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        final TextView undo = (TextView) bar.findViewById(android.support.design.R.id.snackbar_action);
        assertEquals("UNDO", undo.getText().toString());
        undo.performClick();
        idle();
        // Undo puts Noon Tone back at its old position, 1.
        assertEquals(Arrays.asList("Saw Blade", "Noon Tone", "Evening Hum"), queueRows());
    }

    @Test
    public void aSwipeSlidesTheWholeRowWithItsHandle() throws Exception {
        launch();
        queueSongs(4, 2, 5);
        // The slide stops at x 120 with no lift, so the row is caught part of the way through the
        // swipe.
        slide(20, 96, 120, 96, 0);
        final View row = list().getChildAt(1);
        // The offset is set on the row's container, while the handle has no offset of its own.
        assertTrue(row.findViewById(R.id.container).getTranslationX() > 0);
        assertEquals(0f, row.findViewById(R.id.drag_handle).getTranslationX(), 0f);
    }

    @Test
    public void clearEmptiesTheQueueAndShowsTheEmptyView() throws Exception {
        launch();
        queueSongs(4, 2);
        // A row is played first, so the clear has playback to stop.
        list().getChildAt(0).performClick();
        idle();
        final View empty = queuePage().getView().findViewById(R.id.empty_view);
        assertEquals(View.GONE, empty.getVisibility());

        queuePage().getView().findViewById(R.id.menu_item_clear).performClick();
        idle();
        assertEquals(0, list().getAdapter().getItemCount());
        assertEquals(0, list().getChildCount());
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(2, PlaybackController.getPlaybackState());
    }

    @Test
    public void theQueueSurvivesARestart() throws Exception {
        // Row 2 (song 5, Evening Hum) is playing when the app ends.
        playQueuedRow(2);
        // the app ends, and its service and player with it
        restart();
        assertEquals(Arrays.asList("Saw Blade", "Noon Tone", "Evening Hum"), queueRows());
        // The restored queue keeps its order, and the bars are still on the row that was playing.
        assertEquals(Arrays.asList(View.GONE, View.GONE, View.VISIBLE), equalizers());
        final List<Song> library = new MusicDao(activity).getAllSongs();
        final int[] ids = {4, 2, 5};
        for (int i = 0; i < ids.length; i++) {
            // Each restored song keeps its library id and duration, read from the static adapter.
            final Song song = (Song) PlaybackController.queueAdapter.getItem(i);
            assertEquals(ids[i], song.getSongId());
            assertEquals(library.get(ids[i]).getDuration(), song.getDuration());
        }
        // After the restart, tapping row 1 plays from the restored path.
        list().getChildAt(1).performClick();
        idle();
        assertEquals(DataSource.toDataSource(file("02-noon-tone.mp3")), shadowOf(Host.getService().getMediaPlayer()).getDataSource());
    }

    @Test
    public void theQueueKeepsThePlayingIndexOnMoveRemoveAndUndo() throws Exception {
        launch();
        queueSongs(1, 2, 3, 4, 5, 6);
        final QueueAdapter queue = PlaybackController.queueAdapter;
        // The index is set directly, with no playback, so only the adapter's bookkeeping is
        // tested.
        PlaybackController.currentIndex = 2;

        queue.moveItem(0, 3);   // from before the playing song to after it
        assertEquals(1, PlaybackController.currentIndex);
        queue.moveItem(4, 0);   // from after it to before it
        assertEquals(2, PlaybackController.currentIndex);
        queue.moveItem(2, 4);   // the playing song itself
        assertEquals(4, PlaybackController.currentIndex);
        queue.moveItem(0, 1);   // both before it
        assertEquals(4, PlaybackController.currentIndex);

        queue.detach(3);        // the row just before the playing one, then undo
        assertEquals(3, PlaybackController.currentIndex);
        // flushPending puts the removed row back and returns its position, 3. That shifts the
        // playing index from 3 back up to 4.
        assertEquals(3, queue.flushPending());
        assertEquals(4, PlaybackController.currentIndex);
        queue.detach(5);        // a row after it
        assertEquals(5, queue.flushPending());
        assertEquals(4, PlaybackController.currentIndex);
        queue.detach(0);        // a row removed, then a move before the undo: it comes back last
        queue.moveItem(0, 1);
        // The rows moved after the removal, so the row goes back at 5, the end of the six rows.
        // The index stays at 3 because the row lands after it.
        assertEquals(5, queue.flushPending());
        assertEquals(3, PlaybackController.currentIndex);
        // With nothing pending, flushPending returns -1.
        assertEquals(-1, queue.flushPending());

        final Song playing = (Song) queue.getItem(3);
        queue.detach(3);        // the playing row: playback stops, and undo does not bring the index back
        assertEquals(-1, PlaybackController.currentIndex);
        assertEquals(3, queue.flushPending());
        assertEquals(playing, queue.getItem(3));
        assertEquals(-1, PlaybackController.currentIndex);
    }

    @Test
    public void theSavedQueueReadsBackWithEverySongValue() throws Exception {
        // The DAO runs on the bare application, without launching the activity.
        final MusicDao dao = new MusicDao(RuntimeEnvironment.getApplication());
        final List<Song> library = dao.getAllSongs();
        final List<Song> saved = Arrays.asList(library.get(6), library.get(1), library.get(3));
        // Six songs are written first, so the second call must replace them rather than append;
        // the size of 3 read back proves it.
        dao.replaceTempSongs(library.subList(1, 7));
        dao.replaceTempSongs(saved);

        final List<Song> read = dao.getTempSongs();
        assertEquals(3, read.size());
        for (int i = 0; i < 3; i++) {
            final Song want = saved.get(i);
            final Song got = read.get(i);
            // A saved song's getId is its position in the saved queue (0, 1, 2), not its library
            // id.
            assertEquals(i, got.getId());
            assertEquals(want.getSongId(), got.getSongId());
            assertEquals(want.getTitle(), got.getTitle());
            assertEquals(want.getArtist(), got.getArtist());
            assertEquals(want.getDuration(), got.getDuration());
            assertEquals(want.getPath(), got.getPath());
            assertEquals(want.getAlbum(), got.getAlbum());
            assertEquals(want.getAlbumId(), got.getAlbumId());
            assertEquals(want.getUri(), got.getUri());
        }
    }
}
