package tr.priviria.musicplayer;

import android.support.v4.view.ViewPager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class MainScreenTest extends AppTest {

    @Test
    public void startsOnThePlaylistPageAndSwipingToTheLibraryChangesTheTitle() throws Exception {
        launch();
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(0, pager.getCurrentItem());
        assertEquals("playlist|", toolbarTitle());

        pager.setCurrentItem(1);
        idle();
        assertEquals("library|songs", toolbarTitle());
    }
}
