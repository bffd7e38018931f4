package tr.priviria.musicplayer;

import android.support.v4.view.ViewPager;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class MainScreenTest extends AppTest {

    @Test
    public void startsOnThePlaylistPageAndSwipingToTheLibraryChangesTheTitle() throws Exception {
        launch();
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(0, pager.getCurrentItem());
        assertEquals("playlist|", toolbarTitle());

        // Page 1 is the library, which opens on its Songs list.
        pager.setCurrentItem(1);
        idle();
        assertEquals("library|songs", toolbarTitle());
    }

    @Test
    public void aRotationKeepsThePagesWithTheirTitlesAndTheQueue() throws Exception {
        launch();
        queueSongs(1, 2);
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        idle();

        // recreate() builds a new activity instance, so the field must be fetched again before its
        // views are used.
        controller.recreate();
        activity = controller.get();
        idle();
        assertEquals("library|songs", toolbarTitle());
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(0);
        idle();
        assertEquals("playlist|", toolbarTitle());
        // The queue's rows survive the rotation in order.
        assertEquals(Arrays.asList("Morning Tone", "Noon Tone"), queueRows());
    }

    @Test
    public void draggingThePagerWhileAListHasNoSearchFieldYetIsHandled() throws Exception {
        // An exception in any event handler fails the test instead of being only logged.
        EventBus.builder().throwSubscriberException(true).installDefaultEventBus();
        launch();
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // Both grouped lists are checked, since each of them may meet a missing search field.
        for (int list : new int[]{R.id.menu_item_album_list, R.id.menu_item_artist_list}) {
            pager.setCurrentItem(1);
            idle();
            // The list is picked and the pager turned back to the queue at once, so the list comes
            // up without the library page's search item.
            activity.findViewById(list).performClick();
            pager.setCurrentItem(0);
            idle();
            // A fake drag with no movement still moves the pager through its drag states. The test
            // passes if no handler throws.
            pager.beginFakeDrag();
            pager.endFakeDrag();
        }
    }
}
