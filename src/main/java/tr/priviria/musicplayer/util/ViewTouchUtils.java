package tr.priviria.musicplayer.util;

import android.support.v4.view.ViewCompat;
import android.view.View;

public class ViewTouchUtils {

    /**
     * Check if view is touched.
     * @param view - View to check
     * @param x - X coordinate
     * @param y - Y coordinate
     * @return true if view is touched, otherwise false
     */
    public static boolean isTouchInside(View view, int x, int y) {
        // Translation is rounded to the nearest pixel by adding 0.5 before truncating; this rounds
        // negative values toward zero instead.
        int offsetViewBoundsX = (int) (ViewCompat.getTranslationX(view) + 0.5f);
        int offsetViewBoundsY = (int) (ViewCompat.getTranslationY(view) + 0.5f);
        // Bounds are in the parent's coordinates shifted by translation, so x and y must use that
        // same space.
        final int left = view.getLeft() + offsetViewBoundsX;
        final int right = offsetViewBoundsX + view.getRight();
        final int top = view.getTop() + offsetViewBoundsY;
        final int bottom = offsetViewBoundsY + view.getBottom();

        // Both edges are inclusive, so a point on the right or bottom border counts as inside.
        return x >= left && x <= right && y >= top && y <= bottom;
    }
}
