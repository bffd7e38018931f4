package tr.priviria.musicplayer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The swipeable container of a list row inside the pager (id container of item_list). The swipe
 * manager moves it; the adapters set its background per swipe/drag state and clear the state of
 * its foreground.
 */
public class PagerSwipeItemFrameLayout extends FrameLayout {

    /**
     * Only the inflation constructor exists, so this view can be created from a layout but not
     * from code.
     */
    public PagerSwipeItemFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
