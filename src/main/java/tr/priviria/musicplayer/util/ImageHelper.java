/*
 * Holds no fields; its constructor takes a Context and ignores it.
 */
package tr.priviria.musicplayer.util;

import android.content.Context;

public class ImageHelper {

    public ImageHelper(Context con) {

    }
}
