package tr.priviria.musicplayer.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Crops the large player's album art to a circle as wide as the image's shorter side, centred.
 */
public class AlbumArtTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        // For example, a 300×200 source gives a 200×200 output.
        final int size = Math.min(source.getWidth(), source.getHeight());
        final Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // Moves the source's centre onto the output's centre.
        canvas.translate((size - source.getWidth()) / 2f, (size - source.getHeight()) / 2f);
        // With 300×200, the canvas shifts by (-50, 0), so the circle centred at (150, 100) with
        // radius 100 fills the output. Clamped edges are never reached inside it.
        canvas.drawCircle(source.getWidth() / 2f, source.getHeight() / 2f, size / 2f, paint);
        // Picasso requires the source to be recycled when a new bitmap is returned.
        source.recycle();
        return output;
    }

    @Override
    public String key() {
        // Picasso caches results by this key. It is fixed because the transform has no settings.
        return "AlbumArtTransform";
    }
}
