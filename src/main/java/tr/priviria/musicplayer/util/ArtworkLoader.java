/*
 * Loads album art from content Uris through MediaStore, scaled to 30×30 thumbnails or 200×200
 * large images, and uses the no_image drawable when the file is missing. LoadWorker drains a list
 * of LoadRequest entries, loading each thumbnail, keeping it in the bitmaps map keyed by Uri, and
 * posting the callback through handler to the thread that created the loader.
 */
package tr.priviria.musicplayer.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import tr.priviria.musicplayer.R;

public class ArtworkLoader {
    ImageHelper helper;
    BitmapCache cache;
    Context context;
    private Thread thread;
    private final HashMap<Uri, Bitmap> bitmaps = new HashMap<>();
    private final ArrayList<LoadRequest> queue = new ArrayList<>();
    /**
     * A Handler built with no Looper argument binds to the creating thread's Looper, so the loader
     * must be built on a thread that has one, and callbacks run there.
     */
    private final Handler handler = new Handler();

    private LoadWorker worker;

    public ArtworkLoader(Context con) {
        worker = new LoadWorker();
        cache = new BitmapCache();
        helper = new ImageHelper(con);
        this.context = con;

        thread = new Thread(worker);
    }

    public Bitmap loadThumbnail(Uri path) {
        Bitmap bmp = null;
        try {
            bmp = MediaStore.Images.Media.getBitmap(context.getContentResolver(), path);
            bmp = Bitmap.createScaledBitmap(bmp, 30, 30, true);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // The placeholder is returned at full size without scaling; any other IOException
            // falls through and returns null.
            bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.no_image);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmp;
    }

    /**
     * Same steps as loadThumbnail, but scaled to 200×200.
     */
    public Bitmap loadLargeImage(Uri path) {
        Bitmap bmp = null;
        try {
            bmp = MediaStore.Images.Media.getBitmap(context.getContentResolver(), path);
            bmp = Bitmap.createScaledBitmap(bmp, 200, 200, true);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.no_image);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmp;
    }

    private class LoadWorker implements Runnable {
        @Override
        public void run() {
            // Locks the LoadWorker instance, not the loader, while taking requests in order from
            // the front of the list.
            synchronized (this) {
                while(queue.size() > 0) {
                    final LoadRequest request = queue.remove(0);

                    if(bitmaps.containsKey(request.uri.toString()) && bitmaps.get(request.uri.toString()) != null) {
                        handler.post(new Runnable() {
                            public void run() {
                                if(request.callback != null) {
                                    Bitmap bitmap = bitmaps.get(request.uri.toString());
                                    if(bitmap != null) {
                                        request.callback.onBitmapLoaded(bitmap, request.view);
                                    }
                                }
                            }
                        });
                    } else {
                        // The load runs on the worker's thread; a null result posts no callback,
                        // so the caller gets nothing for that request.
                        Bitmap bmp = loadThumbnail(request.uri);

                        if(bmp != null) {
                            bitmaps.put(request.uri, bmp);
                            final Bitmap bitmap = bmp;

                            // The callback runs on handler's thread and receives the request's
                            // view, so the caller can match the bitmap to the view it asked for.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(request.callback != null) {
                                        request.callback.onBitmapLoaded(bitmap, request.view);
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    /**
     * Receives the loaded bitmap together with the view given in the request, which serves as its
     * identifier.
     */
    public interface LoadCallback {
        public void onBitmapLoaded(Bitmap bitmap, View identifier);
    }

    private final class LoadRequest {
        public Uri uri;
        public View view;
        public LoadCallback callback;
    }
}
