/*
 * Wraps a synchronized map from string keys to soft references to bitmaps, which the collector may
 * clear when memory runs low.
 */
package tr.priviria.musicplayer.util;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class BitmapCache {
    private Map<String, SoftReference<Bitmap>> cache;

    public BitmapCache() {
        cache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
    }

}
