/*
 * Builds one equalizer band in code as a vertical layout, with a centred frequency label above a
 * horizontal row holding the minimum label, the SeekBar and the maximum label. Callers fill the
 * three texts through the setters and configure the SeekBar through getSeekbar, and the view keeps
 * no band values of its own.
 */
package tr.priviria.views.scrollbar;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * One equalizer band: its frequency above a row of the minimum dB label, the SeekBar and the
 * maximum dB label.
 */
public class BandSliderView extends LinearLayout {

    private TextView frequencyText, minDbText, maxDbText;
    private SeekBar seekbar;

    public BandSliderView(Context context) {
        super(context);
        setOrientation(VERTICAL);

        frequencyText = new TextView(context);
        frequencyText.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(frequencyText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        final LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        minDbText = new TextView(context);
        seekbar = new SeekBar(context);
        maxDbText = new TextView(context);
        row.addView(minDbText);
        // A width of 0 with weight 1 gives the SeekBar all the row width the two labels leave.
        row.addView(seekbar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        row.addView(maxDbText);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setFrequency(String frequency) {
        frequencyText.setText(frequency);
    }

    public void setMinDb(String minDb) {
        minDbText.setText(minDb);
    }

    public void setMaxDb(String maxDb) {
        maxDbText.setText(maxDb);
    }

    /**
     * The caller sets the SeekBar's range, progress and listener.
     */
    public SeekBar getSeekbar() {
        return seekbar;
    }
}
