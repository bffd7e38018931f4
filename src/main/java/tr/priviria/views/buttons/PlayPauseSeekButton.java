package tr.priviria.views.buttons;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * MiniPlayPauseButton whose arc can be dragged: a touch that starts on the outer quarter of the
 * radius seeks, a tap inside it toggles the play state. Touch angles follow a clockwise arc.
 */
public class PlayPauseSeekButton extends MiniPlayPauseButton {

    private OnPlayPauseSeekButtonChangeListener listener;
    // True while a gesture that started on the arc drags the progress
    private boolean seeking = false;

    public PlayPauseSeekButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Forwards the parent's tap transitions to this class's listener, which may be set later
        // or stay null.
        setOnMiniPlayPauseButtonChangeListener(new OnPlayPauseChangeListener() {
            @Override
            public void onPlayStateChanged(int newState) {
                if (listener != null) {
                    listener.onPlayPauseStateChanged(newState);
                }
            }
        });
    }

    public void setOnPlayPauseSeekButtonChangeListener(OnPlayPauseSeekButtonChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The touch is not consumed while disabled, so the parent can handle it.
        if (!isEnabled()) {
            return false;
        }
        final float dx = event.getX() - getWidth() / 2f;
        final float dy = event.getY() - getHeight() / 2f;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps the sliding panel from taking the gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                // The radius as MiniPlayPauseButton measures it
                final float radius = (Math.min(getWidth(), getHeight()) - getPaddingLeft()) / 2f;
                // Only a touch beyond three quarters of the radius seeks. With radius 40, that
                // means more than 30px from the centre.
                seeking = Math.hypot(dx, dy) > radius * 3 / 4f;
                if (seeking) {
                    if (listener != null) {
                        listener.onSeekStarted(this);
                    }
                    seekTo(dx, dy);
                } else {
                    setPressed(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (seeking) {
                    seekTo(dx, dy);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Released on cancel too, so the panel can intercept the next gesture.
                getParent().requestDisallowInterceptTouchEvent(false);
                setPressed(false);
                if (seeking) {
                    seeking = false;
                    if (listener != null) {
                        listener.onSeekStopped(this);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    animateTransition(true);
                }
                break;
        }
        return true;
    }

    /**
     * Sets the progress at the angle of the touch, measured clockwise from where the arc starts.
     * For example, with startAngle 0 a touch at three o'clock gives a quarter of max.
     */
    private void seekTo(float dx, float dy) {
        // atan2(dx, -dy) gives 0 at twelve o'clock and 90 at three o'clock, because screen y grows
        // downwards. The arc's start and rotation are then taken off.
        float angle = (float) Math.toDegrees(Math.atan2(dx, -dy)) - getStartAngle() - getArcRotation();
        // Java's % keeps the sign, so the angle is wrapped into 0..360: -30 becomes 330.
        angle = (angle % 360 + 360) % 360;
        // Progress is the angle's share of the sweep. With a sweep of 360, max 100 and an angle of
        // 90, the progress is 25.
        setProgress(Math.round(angle / getSweepAngle() * getMax()));
        if (listener != null) {
            // fromUser is always true, since only touches reach seekTo.
            listener.onSeekProgressChanged(this, getProgress(), true);
        }
    }

    public interface OnPlayPauseSeekButtonChangeListener {
        void onSeekProgressChanged(PlayPauseSeekButton seekButton, int progress, boolean fromUser);

        void onSeekStarted(PlayPauseSeekButton seekButton);

        void onSeekStopped(PlayPauseSeekButton seekButton);

        /**
         * Called when a tap's play/pause transition has finished: 0 when it went to pause, 1 when
         * it went to resume.
         */
        void onPlayPauseStateChanged(int newState);
    }
}
