/*
 * Keeps a shuffle flag that each click flips, shows the on or off label and half opacity when off,
 * then tells any listener the new state before the normal click handling runs.
 */
package tr.priviria.views.buttons;

import android.content.Context;
import android.util.AttributeSet;

import tr.priviria.views.R;

/**
 * Toggles shuffle on each click and shows it as its text; off is dimmed.
 */
public class ShuffleButton extends ColoredButton {

    private ShuffleChangeListener listener;
    private boolean shuffle;

    public ShuffleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starts off, so a new button shows the off label and the dimmed look.
        setShuffle(false);
    }

    @Override
    public boolean performClick() {
        // The flag changes first, so the listener and super.performClick both see the new value.
        setShuffle(!shuffle);
        if (listener != null) {
            listener.onShuffleChanged(shuffle);
        }
        return super.performClick();
    }

    public boolean getShuffle() {
        return shuffle;
    }

    /**
     * Shows the state without notifying the listener.
     */
    public void setShuffle(boolean shuffle) {
        this.shuffle = shuffle;
        setText(shuffle ? R.string.shuffle_on : R.string.shuffle_off);
        setAlpha(shuffle ? 1f : 0.5f);
    }

    public void setShuffleChangeListener(ShuffleChangeListener listener) {
        this.listener = listener;
    }

    public interface ShuffleChangeListener {
        void onShuffleChanged(boolean shuffleState);
    }
}
