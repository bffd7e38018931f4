package tr.priviria.musicplayer;

import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tr.priviria.host.Host;
import tr.priviria.musicplayer.playlist.Song;
import tr.priviria.musicplayer.services.PlaybackController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The library's Songs, Albums and Artists pages as the user drives them: rows are touched and
 * swiped with motion events and searched by typing in the toolbar's search field. The screen is
 * tall enough to show every row.
 */
@Config(qualifiers = "h1000dp")
public class LibraryTest extends AppTest {

    /**
     * Launches the app and turns the pager to the library page (the Songs list). Frames are then
     * drawn only as the clock is advanced, so the queue row's endless equalizer animation cannot
     * run the clock (and the songs) on while the test idles.
     */
    private void openLibrary() throws Exception {
        launch();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        idle();
        ShadowChoreographer.setPaused(true);
    }

    /**
     * Draws 500 ms of frames because the choreographer is paused, so the page change only settles
     * as frames are drawn.
     */
    private void showPage(int menuItemId) throws Exception {
        activity.findViewById(menuItemId).performClick();
        drawFrames(500);
    }

    /**
     * Looked up inside the fragment container rather than the whole activity, which also holds the
     * queue page's list.
     */
    private RecyclerView list() {
        return (RecyclerView) activity.findViewById(R.id.fragment_container).findViewById(R.id.recycler_view);
    }

    /** The shown row at each adapter position: its first title text, or "ad" for the ad row. */
    private List<String> rows() {
        final RecyclerView list = list();
        final List<String> rows = new ArrayList<>();
        // A position without a laid-out view adds null. The tall screen keeps every row of these
        // sample lists laid out.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add(text(list.getLayoutManager().findViewByPosition(i)));
        }
        return rows;
    }

    /**
     * The ids are tried in order, and the first one the row holds names it. A row with none of the
     * three is taken to be the ad row.
     */
    private static String text(View row) {
        if (row == null) {
            return null;
        }
        for (int id : new int[]{R.id.text_album_title, R.id.text_song_title, R.id.text_artist}) {
            final TextView text = (TextView) row.findViewById(id);
            if (text != null) {
                return text.getText().toString();
            }
        }
        return "ad";
    }

    /**
     * Only attached rows are searched, and the first match wins. On the Artists page "Dusk"
     * appears under both artists, so this returns the one under Sine Quartet.
     */
    private View row(String title) {
        final RecyclerView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.equals(text(list.getChildAt(i)))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title + " in " + rows());
    }

    /**
     * A drag with no moves is a tap: the finger goes down and up at the same point.
     */
    private void tap(String title) throws Exception {
        drag(title, 0);
    }

    /**
     * Ten moves of 8% of the width each carry the finger from 90% to 10% of the list's width.
     */
    private void swipeLeft(String title) throws Exception {
        drag(title, 10);
    }

    /** Touches the row as a finger does: down, the given moves to the left as time goes on, up. */
    private void drag(String title, int moves) throws Exception {
        final RecyclerView list = list();
        final View row = row(title);
        // The touch is at the row's vertical centre, so it lands on that row and not on a
        // neighbour.
        final float y = row.getTop() + row.getHeight() / 2f;
        final float step = list.getWidth() * 0.08f;
        final float x = list.getWidth() * 0.9f;
        // The times follow the current uptime, 10 ms per move. With ten moves the finger lifts at
        // t + 110.
        final long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= moves; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x - i * step, y, 0));
        }
        // The finger lifts where the last move left it. For a tap that is the down point.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * moves + 10, MotionEvent.ACTION_UP, x - moves * step, y, 0));
        // Lets the rows finish moving (an expanded group's) and a swiped row slide, which ends in
        // the pin.
        drawFrames(moves == 0 ? 500 : 1000);
    }

    /**
     * The text is set on the search view's own field rather than typed. The 500 ms of frames let
     * the list show the filtered rows.
     */
    private void search(String text) throws Exception {
        final MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        MenuItemCompat.expandActionView(item);
        ((TextView) MenuItemCompat.getActionView(item).findViewById(R.id.search_src_text)).setText(text);
        drawFrames(500);
    }

    /**
     * Titles in queue order, read from the controller's static queue adapter. Duplicates stay in
     * the list.
     */
    private static List<String> queue() {
        final List<String> titles = new ArrayList<>();
        for (Song song : PlaybackController.queueAdapter.getQueue()) {
            titles.add(song.getTitle());
        }
        return titles;
    }

    /**
     * Checks that the player has started and has loaded the given file from the public Music
     * directory.
     */
    private static void assertPlaying(String file) {
        final ShadowMediaPlayer player = shadowOf(Host.getService().getMediaPlayer());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        final File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        assertEquals(DataSource.toDataSource(new File(music, file).getAbsolutePath()), player.getDataSource());
    }

    /**
     * Returns null when no snackbar text view is shown.
     */
    private String snackbar() {
        final TextView text = (TextView) activity.findViewById(R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void songsPageListsEverySongAfterItsAdRowAndSearchKeepsMatchingTitles() throws Exception {
        openLibrary();
        assertEquals("library|songs", toolbarTitle());
        // The ad row always comes first, ahead of the six songs.
        assertEquals(Arrays.asList("ad", "Morning Tone", "Noon Tone", "Square Dance", "Saw Blade", "Evening Hum", "Night Pulse"), rows());

        // Matching ignores case, and the ad row stays through the filter.
        search("tONE");
        assertEquals(Arrays.asList("ad", "Morning Tone", "Noon Tone"), rows());
        search("");
        // 7 is the ad row plus all six songs.
        assertEquals(7, rows().size());
    }

    @Test
    public void albumsPageListsAlbumsExpandsToTheirSongsAndSearchesAlbumNames() throws Exception {
        openLibrary();
        showPage(R.id.menu_item_album_list);
        assertEquals("library|albums", toolbarTitle());
        assertEquals(Arrays.asList("Dusk", "First Light", "Waveforms"), rows());

        // The album's songs open directly below its row.
        tap("Dusk");
        assertEquals(Arrays.asList("Dusk", "Evening Hum", "Night Pulse", "First Light", "Waveforms"), rows());

        search("WAVE");
        assertEquals(Arrays.asList("Waveforms"), rows());
        // The filter works on the page's own full copy, so every album comes back.
        search("");
        assertEquals(Arrays.asList("Dusk", "First Light", "Waveforms"), rows());
        // Leaving the page clears its search, so a filter is not left behind for its return.
        search("light");
        showPage(R.id.menu_item_song_list);
        showPage(R.id.menu_item_album_list);
        assertEquals(Arrays.asList("Dusk", "First Light", "Waveforms"), rows());
    }

    @Test
    public void artistsPageListsEachArtistWithAlbumsAndSongsAndSearchesArtistNames() throws Exception {
        openLibrary();
        showPage(R.id.menu_item_artist_list);
        assertEquals("library|artists", toolbarTitle());
        // Each artist is followed by their albums. Dusk is listed under both artists.
        assertEquals(Arrays.asList("Sine Quartet", "Dusk", "First Light", "The Oscillators", "Dusk", "Waveforms"), rows());

        // An artist's album lists only that artist's songs of it.
        tap("Dusk");
        assertEquals(Arrays.asList("Sine Quartet", "Dusk", "Evening Hum", "First Light", "The Oscillators", "Dusk", "Waveforms"), rows());

        // The artist search keeps a matching artist together with all their albums.
        search("oscil");
        assertEquals(Arrays.asList("The Oscillators", "Dusk", "Waveforms"), rows());

        showPage(R.id.menu_item_song_list);
        assertEquals("library|songs", toolbarTitle());
        // The search is cleared when the page changes, so all seven rows are back.
        assertEquals(7, rows().size());
    }

    @Test
    public void tappingASongPlaysItSwipingAndPinningQueueSongs() throws Exception {
        openLibrary();
        // A tap replaces the queue with the tapped song and plays it.
        tap("Noon Tone");
        assertEquals(Arrays.asList("Noon Tone"), queue());
        assertPlaying("02-noon-tone.mp3");

        // A swipe appends the song to the queue and leaves the playing song alone.
        swipeLeft("Saw Blade");
        swipeLeft("Evening Hum");
        assertEquals(Arrays.asList("Noon Tone", "Saw Blade", "Evening Hum"), queue());
        assertEquals("2 song added", snackbar());

        showPage(R.id.menu_item_album_list);
        // A swiped album appends all of its songs. First Light adds Morning Tone and Noon Tone,
        // Waveforms adds Square Dance and Saw Blade. Duplicates are kept.
        swipeLeft("First Light");
        swipeLeft("Waveforms");
        assertEquals(Arrays.asList("Noon Tone", "Saw Blade", "Evening Hum", "Morning Tone", "Noon Tone", "Square Dance", "Saw Blade"), queue());
        // The snackbar counts songs, not rows, and does not carry on from the Songs page's two: it
        // shows 4, not 6.
        assertEquals("4 song added", snackbar());
    }

    @Test
    public void afterASearchATapOrPinTakesTheShownRow() throws Exception {
        openLibrary();
        showPage(R.id.menu_item_album_list);
        search("wave");
        // Filtered positions differ from the full list's, yet the tap must reach the song that is
        // shown.
        tap("Waveforms");
        tap("Saw Blade");
        assertEquals(Arrays.asList("Saw Blade"), queue());
        assertPlaying("04-saw-blade.mp3");

        showPage(R.id.menu_item_artist_list);
        search("oscil");
        // Waveforms appends Square Dance and Saw Blade. Only The Oscillators' Dusk is left to
        // expand.
        swipeLeft("Waveforms");
        tap("Dusk");
        swipeLeft("Night Pulse");
        assertEquals(Arrays.asList("Saw Blade", "Square Dance", "Saw Blade", "Night Pulse"), queue());
    }

    @Test
    public void adRowAndArtistRowsDoNotPinAndTheSnackbarCountRestartsOnceHidden() throws Exception {
        openLibrary();
        // The ad row holds no song, so nothing is queued and no snackbar appears.
        swipeLeft("ad");
        assertEquals(Arrays.asList(), queue());
        assertEquals(null, snackbar());

        swipeLeft("Morning Tone");
        assertEquals("1 song added", snackbar());
        // 4000 ms lets the snackbar hide, so the next swipe counts from 1 rather than 2.
        drawFrames(4000);
        swipeLeft("Noon Tone");
        assertEquals("1 song added", snackbar());

        // An artist's header row has no songs to pin: it does not swipe.
        showPage(R.id.menu_item_artist_list);
        swipeLeft("Sine Quartet");
        assertEquals(Arrays.asList("Morning Tone", "Noon Tone"), queue());
        assertEquals("1 song added", snackbar());
    }
}
