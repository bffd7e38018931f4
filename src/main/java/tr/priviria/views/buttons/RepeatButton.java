package tr.priviria.views.buttons;

import android.content.Context;
import android.util.AttributeSet;

import tr.priviria.views.R;

/**
 * Cycles the repeat mode 0 (stop at the end), 1 (repeat the queue), 2 (repeat the song) on each
 * click and shows it as its text; mode 0 is dimmed.
 */
public class RepeatButton extends ColoredButton {
    private static final int[] MODE_LABELS = {R.string.repeat_off, R.string.repeat_all, R.string.repeat_one};

    private RepeatModeChangeListener listener;
    private int repeatMode;

    public RepeatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRepeatMode(0);
    }

    @Override
    public boolean performClick() {
        // Steps 0 to 1 to 2 and back to 0. The listener sees the new mode before
        // super.performClick runs the click listener.
        setRepeatMode((repeatMode + 1) % MODE_LABELS.length);
        if (listener != null) {
            listener.onRepeatModeChanged(repeatMode);
        }
        return super.performClick();
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    /**
     * Shows the mode without notifying the listener.
     */
    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
        // The mode indexes MODE_LABELS, so only 0 to 2 are accepted. Any other value throws.
        setText(MODE_LABELS[repeatMode]);
        setAlpha(repeatMode == 0 ? 0.5f : 1f);
    }

    public void setRepeatModeChangeListener(RepeatModeChangeListener listener) {
        this.listener = listener;
    }

    public interface RepeatModeChangeListener {
        void onRepeatModeChanged(int newMode);
    }
}
