package tr.priviria.musicplayer;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Test;

import tr.priviria.views.textviews.ColoredTextView;

import static org.junit.Assert.assertEquals;

public class MainScreenTest extends AppTest {

    private static String title(ColoredTextView view) {
        final android.widget.LinearLayout row = (android.widget.LinearLayout) view.getChildAt(0);
        return ((TextView) row.getChildAt(0)).getText() + "|" + ((TextView) row.getChildAt(1)).getText();
    }

    @Test
    public void startsOnThePlaylistPageAndSwipingToTheLibraryChangesTheTitle() throws Exception {
        launch();
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(0, pager.getCurrentItem());
        assertEquals("playlist|", title(activity.getToolbarTitle()));

        pager.setCurrentItem(1);
        idle();
        assertEquals("library|songs", title(activity.getToolbarTitle()));
    }
}
