/*
 * Resets a drawable to the empty state set through one shared zero-length array, and ignores null.
 */
package tr.priviria.musicplayer.util;

import android.graphics.drawable.Drawable;

public class DrawableUtils {
    private static final int[] EMPTY_STATE = new int[0];

    public static void clearState(Drawable drawable) {
        if(drawable != null) {
            drawable.setState(EMPTY_STATE);
        }
    }
}
