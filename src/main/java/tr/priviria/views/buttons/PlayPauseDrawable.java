package tr.priviria.views.buttons;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Property;

import tr.priviria.views.R;

/**
 * Play/pause icon drawn in the middle third of its bounds. While isPlaying() is true it shows the
 * play triangle (the buttons are set to true while playback is paused), otherwise the two pause
 * bars; the animators morph one shape into the other.
 */
public class PlayPauseDrawable extends Drawable {
    /**
     * Lets ObjectAnimator drive morph. Every set redraws, so each animation frame repaints the
     * icon.
     */
    private static final Property<PlayPauseDrawable, Float> MORPH = new Property<PlayPauseDrawable, Float>(Float.class, "morph") {
        @Override
        public Float get(PlayPauseDrawable object) {
            return object.morph;
        }

        @Override
        public void set(PlayPauseDrawable object, Float value) {
            object.morph = value;
            object.invalidateSelf();
        }
    };

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private boolean playing;
    // 0 draws the pause bars, 1 the play triangle, values between the steps between them.
    private float morph;

    public PlayPauseDrawable(Context context, boolean playing) {
        this.playing = playing;
        // The drawing starts at rest in the given state, with no animation.
        morph = playing ? 1 : 0;
        paint.setColor(context.getResources().getColor(R.color.color_primary));
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * The state flips at once; the returned animator only moves the drawing to it.
     */
    public Animator createToggleAnimator() {
        return createStateAnimator(!playing);
    }

    /**
     * The state is set at once. The drawing reaches it only when the returned animator runs. With
     * a single target value the animator starts from the current morph, so a toggle during an
     * animation turns back from the shape as it is.
     */
    public Animator createStateAnimator(boolean playing) {
        this.playing = playing;
        return ObjectAnimator.ofFloat(this, MORPH, playing ? 1 : 0);
    }

    @Override
    public void draw(Canvas canvas) {
        final Rect bounds = getBounds();
        // The icon is a centred square a third of the smaller side. For bounds 0,0 to 90,60 the
        // size is 20, the square spans 35..55 by 20..40, and a bar is about 6.7 wide.
        final float size = Math.min(bounds.width(), bounds.height()) / 3f;
        final float midX = bounds.exactCenterX(), midY = bounds.exactCenterY();
        final float left = midX - size / 2, top = midY - size / 2;
        final float right = left + size, bottom = top + size, bar = size / 3;

        // Each half is a quad (corners clockwise from top left) that moves from a pause bar to one
        // half of the triangle; the right half's two right corners meet at the tip.
        drawQuad(canvas,
                new float[]{left, top, left + bar, top, left + bar, bottom, left, bottom},
                new float[]{left, top, midX, top + size / 4, midX, bottom - size / 4, left, bottom});
        drawQuad(canvas,
                new float[]{right - bar, top, right, top, right, bottom, right - bar, bottom},
                new float[]{midX, top + size / 4, right, midY, right, midY, midX, bottom - size / 4});
    }

    /**
     * pause and play must hold the same number of points in the same corner order. Each point is
     * blended by morph.
     */
    private void drawQuad(Canvas canvas, float[] pause, float[] play) {
        path.rewind();
        for (int i = 0; i < pause.length; i += 2) {
            // Straight-line blend of each corner: at morph 0.5 a corner lies halfway between its
            // pause and play positions.
            final float x = pause[i] + (play[i] - pause[i]) * morph;
            final float y = pause[i + 1] + (play[i + 1] - pause[i + 1]) * morph;
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent because the area around the shape and its anti-aliased edges are not opaque.
        return PixelFormat.TRANSLUCENT;
    }
}
