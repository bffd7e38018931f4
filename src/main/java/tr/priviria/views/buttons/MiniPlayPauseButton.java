package tr.priviria.views.buttons;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Property;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.animation.DecelerateInterpolator;

import tr.priviria.views.R;

public class MiniPlayPauseButton extends View {
    /**
     * Canvas measures angle 0 at three o'clock, so this offset moves startAngle 0 to twelve
     * o'clock. For example, startAngle 0 with rotation 0 draws from -90.
     */
    private final int angleOffset = -90;
    /**
     * This is a placeholder property. getTemp always returns 0 and setTemp only invalidates, so
     * animating it just forces a redraw on every frame while the drawable animates.
     */
    private static final Property<MiniPlayPauseButton, Integer> TEMP_PROPERTY = new Property<MiniPlayPauseButton, Integer>(Integer.class, "property") {
        @Override
        public Integer get(MiniPlayPauseButton object) {
            return object.getTemp();
        }

        @Override
        public void set(MiniPlayPauseButton object, Integer value) {
            object.setTemp(value);
        }
    };

    // TAG used for logging  ///////////////////////////////////////////////////////////////////////
    private static final String TAG = MiniPlayPauseButton.class.getSimpleName();

    // Progress value that is ignored by setProgress  //////////////////////////////////////////////
    private static int UNSET = -1;


    private OnPlayPauseChangeListener changeListener;

    // The maximum value arc can represent  ////////////////////////////////////////////////////////
    private int max = 100;
    // The progress value for the arc  /////////////////////////////////////////////////////////////
    private int progress = 0;
    // The progressWidth is the width of the progress arc on a MiniPlayPauseButton  ///////////////
    private int progressWidth = 2;
    // The arcWidth is the width of the unprogressed arc on a MiniPlayPauseButton  ////////////////
    private int arcWidth = 2;
    // The start and sweep angles for the arc on a MiniPlayPauseButton  ////////////////////////////
    private int startAngle = 0;
    private int sweepAngle = 360;
    // The rotation of the arc on a MiniPlayPauseButton  ////////////////////////////////////////////
    private int arcRotation = 0;
    // Whether or not the arc edges will be rounded  ///////////////////////////////////////////////
    private boolean roundedEdges = false;
    // Whether or not the arc will be clockwise or counterclockwise  ///////////////////////////////
    private boolean clockwise = true;
    // Whether or not the MiniPlayPauseButton is interactive or not  ////////////////////////////////
    private boolean enabled = true;
    // The bounds of the arc  //////////////////////////////////////////////////////////////////////
    private RectF arcBounds = new RectF();
    // Sweep angle of the progress arc  ////////////////////////////////////////////////////////////
    private float progressSweep = 0;
    // Paint objects for arc, and progress arc  ////////////////////////////////////////////////////
    private Paint arcPaint, progressPaint;

    /**
     * Set by the first DOWN or MOVE of a gesture. It stops later MOVE events from toggling again,
     * and ACTION_UP or ACTION_CANCEL clears it.
     */
    private boolean touchActive = false;

    private PlayPauseDrawable playPauseDrawable;

    public MiniPlayPauseButton(Context context) {
        super(context);
        initAttrs(context, null, 0);
    }

    public MiniPlayPauseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs, 0);
    }

    public MiniPlayPauseButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(context, attrs, defStyle);
    }

    /**
     * UNSET (-1) is ignored outright. Any other value is clamped to 0..max before progressSweep is
     * derived from it.
     */
    private void setProgressInternal(int progress, boolean fromUser) {
        if (progress == UNSET)
            return;

        if (progress > max) {
            progress = max;
        }

        if (progress < 0) {
            progress = 0;
        }

        this.progress = progress;
        // The float cast comes before the division so it isn't integer division. For example,
        // progress 25, max 100 and sweep 360 give 90 degrees.
        progressSweep = (float) progress / max * sweepAngle;

        invalidate();
    }

    private void initAttrs(Context context, AttributeSet attrs, int defStyle) {
        Log.d(TAG, "Initialising SeekArc");
        // Defaults, may need to link this into theme settings
        int arcColor = getResources().getColor(R.color.default_arc_color);
        int progressColor = getResources().getColor(R.color.color_primary);

        // Convert progress width to pixels for current density
        float density = context.getResources().getDisplayMetrics().density;
        // Only this default is scaled by density. An XML progressWidth read below replaces it with
        // getDimension's pixel value, and the arcWidth default stays 2 raw pixels.
        progressWidth = (int) (progressWidth * density);

        // Array of attributes to obtain
        int[] attrsArray = R.styleable.PlayPauseSeekButton;

        if (attrs != null) {
            // Obtain base attributes
            TypedArray styledAttributes = context.obtainStyledAttributes(attrs, attrsArray, defStyle, 0);

            // Retrieve the values from the
            // TypedArray and use a default value
            // if no value exist
            max = styledAttributes.getInteger(R.styleable.PlayPauseSeekButton_max, max);
            progress = styledAttributes.getInteger(R.styleable.PlayPauseSeekButton_progress, progress);
            progressWidth = (int) styledAttributes
                    .getDimension(R.styleable.PlayPauseSeekButton_progressWidth, progressWidth);
            arcWidth = (int) styledAttributes.getDimension(R.styleable.PlayPauseSeekButton_arcWidth,
                    arcWidth);
            startAngle = styledAttributes.getInt(R.styleable.PlayPauseSeekButton_startAngle,
                    startAngle);
            sweepAngle = styledAttributes.getInt(R.styleable.PlayPauseSeekButton_sweepAngle,
                    sweepAngle);
            arcRotation = styledAttributes.getInt(R.styleable.PlayPauseSeekButton_rotation, arcRotation);
            roundedEdges = styledAttributes.getBoolean(R.styleable.PlayPauseSeekButton_roundEdges,
                    roundedEdges);
            clockwise = styledAttributes.getBoolean(R.styleable.PlayPauseSeekButton_clockwise,
                    clockwise);
            enabled = styledAttributes.getBoolean(R.styleable.PlayPauseSeekButton_button_enabled,
                    enabled);

            arcColor = styledAttributes.getColor(R.styleable.PlayPauseSeekButton_arcColor,
                    arcColor);
            // When attributes are given, the progress color falls back to the theme's colorAccent,
            // not color_primary.
            progressColor = styledAttributes.getColor(
                    R.styleable.PlayPauseSeekButton_progressColor,
                    resolveAttrColor(context, R.attr.colorAccent));

            styledAttributes.recycle();
        }

        // XML values are clamped here the same way setProgressInternal clamps them.
        progress = (progress > max) ? max : progress;
        progress = (progress < 0) ? 0 : progress;

        sweepAngle = (sweepAngle > 360) ? 360 : sweepAngle;
        sweepAngle = (sweepAngle < 0) ? 0 : sweepAngle;

        // This is computed after sweepAngle is clamped to 0..360, so the progress arc can never
        // exceed the full arc.
        progressSweep = (float) progress / max * sweepAngle;

        // A start angle above 360 is reset to 0, not wrapped. For example, 370 becomes 0, not 10.
        startAngle = (startAngle > 360) ? 0 : startAngle;
        startAngle = (startAngle < 0) ? 0 : startAngle;

        arcPaint = new Paint();
        arcPaint.setColor(arcColor);
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(arcWidth);

        progressPaint = new Paint();
        progressPaint.setColor(progressColor);
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(progressWidth);

        if (roundedEdges) {
            arcPaint.setStrokeCap(Paint.Cap.ROUND);
            progressPaint.setStrokeCap(Paint.Cap.ROUND);
        }

        playPauseDrawable = new PlayPauseDrawable(context, true);
        // Routes the drawable's invalidation requests to this view.
        playPauseDrawable.setCallback(this);
    }

    /**
     * The toggle runs on press, not on release, and notifies the listener once its animation ends.
     */
    private void startPress(MotionEvent event) {
        if (touchActive) {
            return;
        }
        touchActive = true;
        animateTransition(true);
        setPressed(true);
    }

    private int getTemp() {
        return 0;
    }

    private void setTemp(int value) {
        invalidate();
    }

    /**
     * Returns 0 when the theme does not define the attribute. The value is a color, not a resource
     * id.
     */
    public int resolveAttrColor(Context context, int attr) {
        TypedArray typedArray = context.obtainStyledAttributes(new int[]{attr});
        int color = typedArray.getColor(0, 0);
        typedArray.recycle();
        return color;
    }

    // PRIVATE VARIABLES
    private int width;
    private int height;
    private int radius;
    private float innerRadius;
    private int centerX;
    private int centerY;
    private AnimatorSet animatorSet;

    // END PRIVATE VARIABLES

    public void computeIndicatorSize() {
        // For example, radius 40 gives 30.0.
        innerRadius = radius * 3 / 4f;
    }

    public void animateTransition(final boolean notifyListener) {
        if (animatorSet != null) {
            // Cancelling first stops two sets from driving the drawable at once. A cancelled
            // AnimatorSet still calls onAnimationEnd, so an interrupted toggle still notifies.
            animatorSet.cancel();
        }
        animatorSet = new AnimatorSet();
        // Read before the toggle animator is created, so the reported state is the one the
        // transition started from.
        boolean wasPlaying = playPauseDrawable.isPlaying();
        Animator pauseAnimator = playPauseDrawable.createToggleAnimator();
        // Given a single value, ObjectAnimator takes its start from getTemp (0), so this animates
        // 0 to 0 purely to trigger setTemp each frame.
        ObjectAnimator temAnimator = ObjectAnimator.ofInt(this, TEMP_PROPERTY, 0);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.setDuration(200);
        animatorSet.playTogether(pauseAnimator, temAnimator);
        animatorSet.start();
        final boolean finalWasPlaying = wasPlaying;
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Reports 0 when the transition started from not playing and 1 when it started
                // from playing.
                int newState = !finalWasPlaying ? 0 : 1;
                if (changeListener != null && notifyListener) {
                    changeListener.onPlayStateChanged(newState);
                }
            }
        });
    }


    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    /**
     * @return The color of the unprogressed arc.
     */
    public int getArcColor() {
        return arcPaint.getColor();
    }

    /**
     * @return The amount the arc on a MiniPlayPauseButton is rotated
     */
    public int getArcRotation() {
        return arcRotation;
    }

    /**
     * @return The width of the unprogressed arc for the progress circle
     */
    public int getArcWidth() {
        return arcWidth;
    }

    /**
     * @return The maximum value that this MiniPlayPauseButton is set to.
     */
    public int getMax() {
        return max;
    }

    /**
     * @return The current progress value of the MiniPlayPauseButton
     */
    public int getProgress() {
        return progress;
    }

    /**
     * @return The color of the progress arc
     */
    public int getProgressColor() {
        return progressPaint.getColor();
    }

    /**
     * @return The width of the progress arc for the progress circle
     */
    public int getProgressWidth() {
        return progressWidth;
    }

    /**
     * @return The angle (in degrees) that the arc begins at
     */
    public int getStartAngle() {
        return startAngle;
    }

    /**
     * @return The angle (in degrees) that the arc covers
     */
    public int getSweepAngle() {
        return sweepAngle;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Counter-clockwise mode mirrors the whole drawing horizontally around the arc center,
        // including the play/pause icon.
        if (!clockwise) {
            canvas.scale(-1, 1, arcBounds.centerX(), arcBounds.centerY());
        }

        // Draw the arcs
        final int arcStart = startAngle + angleOffset + arcRotation;
        final int arcSweep = sweepAngle;
        canvas.drawArc(arcBounds, arcStart, arcSweep, false, arcPaint);
        // The progress arc shares the background arc's start, so it grows from the same point.
        canvas.drawArc(arcBounds, arcStart, progressSweep, false, progressPaint);

        // Draw the play/pause icon
        playPauseDrawable.draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        final int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        final int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        final int min = Math.min(width, height);
        float top = 0;
        float left = 0;
        int arcDiameter = 0;

        centerX = (int) (width * .5f);
        centerY = (int) (height * .5f);

        // Only left padding is subtracted. For example, min 100 and paddingLeft 8 give diameter 92
        // and radius 46.
        arcDiameter = min - getPaddingLeft();
        radius = arcDiameter / 2;
        // This centers the square. For example, width 120, height 100 and diameter 92 give top 4
        // and left 14.
        top = height / 2 - (arcDiameter / 2);
        left = width / 2 - (arcDiameter / 2);
        arcBounds.set(left, top, left + arcDiameter, top + arcDiameter);

        int arcStart = (int) progressSweep + startAngle + arcRotation + 90;

        computeIndicatorSize();
        // The geometry above is derived from the specs before the measured size is recorded here.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The icon is laid out over the whole view, not just the arc bounds.
        playPauseDrawable.setBounds(0, 0, w, h);
        width = w;
        height = h;

        // From API 21 the view is clipped to an oval matching its size. Older versions draw
        // unclipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.setOutlineProvider(new ViewOutlineProvider() {
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setOval(0, 0, view.getWidth(), view.getHeight());
                }
            });
            this.setClipToOutline(true);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = false;
        // Uses the field set by setEnabled, which does not call super. When disabled, every event
        // returns false.
        if (enabled) {
            // While enabled, the parent may not intercept until UP or CANCEL, so scrolling
            // containers cannot steal the gesture.
            getParent().requestDisallowInterceptTouchEvent(true);
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    startPress(event);
                    ret = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    startPress(event);
                    ret = true;
                    break;
                case MotionEvent.ACTION_UP:
                    setPressed(false);
                    ret = true;
                    touchActive = false;
                    getParent().requestDisallowInterceptTouchEvent(false);
                    break;

                case MotionEvent.ACTION_CANCEL:
                    setPressed(false);
                    ret = true;
                    touchActive = false;
                    getParent().requestDisallowInterceptTouchEvent(false);
                    break;
                default:
                    ret = true;
                    break;
            }
        }
        return ret;
    }

    /**
     * Sets the color of the unprogressed arc.
     *
     * @param color The color of the unprogressed arc
     */
    public void setArcColor(int color) {
        arcPaint.setColor(color);
        invalidate();
    }

    /**
     * Sets the amount to rotate the arc
     *
     * @param rotation The rotation of the arc
     */
    public void setArcRotation(int rotation) {
        // Takes effect on the next draw, because nothing here invalidates.
        arcRotation = rotation;
    }

    /**
     * Sets the unprogressed arc's width for the progress circle
     *
     * @param arcWidth The width of the arc, in pixels
     */
    public void setArcWidth(int arcWidth) {
        this.arcWidth = arcWidth;
        arcPaint.setStrokeWidth(arcWidth);
    }

    /**
     * Sets whether or not the progress circle will increase its progress
     * clockwise or counter-clockwise. If this is set to false, the drawing
     * is mirrored horizontally.
     *
     * @param clockwise True if clockwise, false for counter-clockwise.
     */
    public void setClockwise(boolean clockwise) {
        this.clockwise = clockwise;
    }

    /**
     * Enables touch events on a MiniPlayPauseButton if set to true
     *
     * @param enabled Whether or not to enable touch events on a MiniPlayPauseButton
     */
    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setMax(int max) {
        // progressSweep is not recomputed until the next setProgress, and the current progress is
        // not re-clamped.
        this.max = max;
    }

    /**
     * Sets the listener which is notified when a touch-triggered play/pause
     * transition has finished.
     *
     * @param changeListener The OnPlayPauseChangeListener to listen to the play state
     */
    public void setOnMiniPlayPauseButtonChangeListener(OnPlayPauseChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * Does nothing if the drawable already shows newState. Unlike a touch toggle, it never
     * notifies the listener.
     */
    public void setPlayState(boolean newState) {
        if (newState == playPauseDrawable.isPlaying()) {
            return;
        }
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        animatorSet = new AnimatorSet();
        Animator animator = playPauseDrawable.createStateAnimator(newState);
        ObjectAnimator temAnimator = ObjectAnimator.ofInt(this, TEMP_PROPERTY, 0);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.setDuration(200);
        animatorSet.playTogether(animator, temAnimator);
        animatorSet.start();
    }

    /**
     * Sets the progress of the MiniPlayPauseButton
     *
     * @param progress The progress between 0 and max
     */
    public void setProgress(int progress) {
        setProgressInternal(progress, false);
    }

    /**
     * Sets the color of the progress arc.
     *
     * @param color The color of the progress arc
     */
    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    /**
     * Sets the progress arc's width for the progress circle
     *
     * @param progressWidth The width of the progress arc, in pixels
     */
    public void setProgressWidth(int progressWidth) {
        this.progressWidth = progressWidth;
        progressPaint.setStrokeWidth(progressWidth);
    }

    /**
     * Sets whether or not the progress arc and unprogressed arc will be rounded
     *
     * @param roundedEdges Whether or not the progress arc and unprogressed arc
     *                     will have rounded ends.
     */
    public void setRoundedEdges(boolean roundedEdges) {
        this.roundedEdges = roundedEdges;
        if (this.roundedEdges) {
            arcPaint.setStrokeCap(Paint.Cap.ROUND);
            progressPaint.setStrokeCap(Paint.Cap.ROUND);
        } else {
            // SQUARE caps extend each end by half the stroke width, so turning rounding off
            // differs from the Paint default used when rounding was never on.
            arcPaint.setStrokeCap(Paint.Cap.SQUARE);
            progressPaint.setStrokeCap(Paint.Cap.SQUARE);
        }
    }

    /**
     * Sets the angle (in degrees) that the arc begins
     *
     * @param angle The angle to start the arc at
     */
    public void setStartAngle(int angle) {
        this.startAngle = angle;
    }

    /**
     * Sets the total angle (in degrees) that the arc covers
     *
     * @param angle The angle for the progress arc to reach
     */
    public void setSweepAngle(int angle) {
        // The angle is neither clamped to 0..360 nor used to recompute progressSweep until the
        // next setProgress.
        this.sweepAngle = angle;
    }

    /**
     * Called only after a touch-triggered transition ends, never from setPlayState.
     */
    public interface OnPlayPauseChangeListener {
        void onPlayStateChanged(int newState);
    }
}
