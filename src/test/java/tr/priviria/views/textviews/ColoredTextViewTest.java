/*
 * Checks under Robolectric how ColoredTextView splits a title at its bar into the two TextViews of
 * its first child row.
 */
package tr.priviria.views.textviews;

import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ColoredTextViewTest {

    /**
     * Joins the texts of the row's first and second TextView with a bar, so one assertEquals
     * checks both parts; "playlist|" means an empty second part.
     */
    private static String shown(ColoredTextView view) {
        final LinearLayout row = (LinearLayout) view.getChildAt(0);
        return ((TextView) row.getChildAt(0)).getText() + "|" + ((TextView) row.getChildAt(1)).getText();
    }

    @Test
    public void titleIsSplitOnTheBarAndATitleWithoutOneClearsTheSecondPart() {
        final ColoredTextView view = new ColoredTextView(RuntimeEnvironment.getApplication());
        view.setText("library|songs");
        assertEquals("library|songs", shown(view));
        view.setText("playlist");
        assertEquals("playlist|", shown(view));
        // A bar with nothing after it leaves the one part.
        view.setText("library|");
        assertEquals("library|", shown(view));
    }
}
