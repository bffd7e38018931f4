package tr.priviria.views.scrollbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import tr.priviria.views.R;

/**
 * Thin vertical strip beside a RecyclerView. It draws a thumb in the theme's colorAccent where the
 * list is scrolled to, and dragging along the strip scrolls the list to the same place. Nothing is
 * drawn or handled while the whole list fits.
 */
public class RecyclerFastScroller extends View {

    private final Paint thumbPaint = new Paint();
    private final float density;
    private RecyclerView recyclerView;

    public RecyclerFastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray typedArray = context.obtainStyledAttributes(new int[]{R.attr.colorAccent});
        // The thumb is transparent (0) when the theme has no colorAccent.
        thumbPaint.setColor(typedArray.getColor(0, 0));
        typedArray.recycle();
        density = getResources().getDisplayMetrics().density;
    }

    public void attachRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Also called with 0, 0 after a layout changes the visible items.
                invalidate();
            }
        });
        // Draws the thumb at once for a list that is already laid out.
        invalidate();
    }

    /**
     * Returns 0 while nothing can scroll. The thumb is as much of the strip as the list shows, but
     * at least 32dp.
     */
    private float thumbHeight() {
        if (recyclerView == null
                || recyclerView.computeVerticalScrollRange() <= recyclerView.computeVerticalScrollExtent()) {
            return 0;
        }
        // Example: a 500px strip with extent 1000 and range 4000 gives 125px. With range 40000,
        // the 12.5px result is raised to 32dp.
        return Math.max(32 * density,
                getHeight() * recyclerView.computeVerticalScrollExtent() / (float) recyclerView.computeVerticalScrollRange());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 8dp wide unless the layout gives an exact width
        setMeasuredDimension(resolveSize((int) (8 * density), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final float thumbHeight = thumbHeight();
        if (thumbHeight == 0) {
            return;
        }
        final int scrollable = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
        // The top moves over the strip minus the thumb, so at the end of the list the thumb sits
        // flush with the bottom. scrollable is positive here because thumbHeight is nonzero. For a
        // 500px strip, a 125px thumb and offset 1500 of 3000, the top is 187.5.
        final float top = (getHeight() - thumbHeight) * recyclerView.computeVerticalScrollOffset() / scrollable;
        canvas.drawRect(0, top, getWidth(), top + thumbHeight, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final float thumbHeight = thumbHeight();
        if (thumbHeight == 0) {
            // The touch is not consumed while the list fits, so it goes to the parent.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                getParent().requestDisallowInterceptTouchEvent(true);
                // The thumb's centre follows the finger.
                float fraction = (event.getY() - thumbHeight / 2) / (getHeight() - thumbHeight);
                // Clamped so a finger above or below the strip pins the list at its start or end.
                fraction = Math.max(0, Math.min(1, fraction));
                final int scrollable = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
                // scrollBy takes a distance, so the current offset is taken off the target offset.
                recyclerView.scrollBy(0, Math.round(fraction * scrollable) - recyclerView.computeVerticalScrollOffset());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return true;
    }
}
