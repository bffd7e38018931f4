/*
 * A horizontal, vertically centred row showing two 24sp texts side by side, each in its own
 * colour. The constructor reads the titles and colours from XML attributes, inflates
 * colored_text_view into itself and keeps both TextViews by child position, which setText later
 * fills by splitting one string on "|".
 */
package tr.priviria.views.textviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.StringTokenizer;

import tr.priviria.views.R;

public class ColoredTextView extends LinearLayout {

    private TextView firstTextView, secondTextView;

    public ColoredTextView(Context context) {
        this(context, null, 0);
    }

    public ColoredTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColoredTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ColoredTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);

        final TypedArray typedArray = context.obtainStyledAttributes(
                attrs,
                R.styleable.ColoredTextView,
                defStyleAttr, defStyleRes);

        final String titleFirst = typedArray.getString(R.styleable.ColoredTextView_titleTextFirst),
                titleSecond = typedArray.getString(R.styleable.ColoredTextView_titleTextSecond);

        // Without valueFirstColor the first text uses the library's progress_gray colour. The
        // second text falls back to the current theme's colorAccent.
        final int firstColor = typedArray.getColor(
                R.styleable.ColoredTextView_valueFirstColor,
                getResources().getColor(R.color.progress_gray));

        final int secondColor = typedArray.getColor(
                R.styleable.ColoredTextView_valueSecondColor,
                resolveThemeColor(context, R.attr.colorAccent)
        );

        typedArray.recycle();

        this.setOrientation(HORIZONTAL);
        this.setGravity(Gravity.CENTER_VERTICAL);

        final LayoutInflater inflater = (LayoutInflater)context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE
        );

        // With attachToRoot true, the inflated layout is added to this view. That is why it is
        // then fetched as child 0 and cast to LinearLayout.
        inflater.inflate(R.layout.colored_text_view, this, true);

        final LinearLayout context_layout = (LinearLayout) this.getChildAt(0);

        firstTextView = (TextView) context_layout.getChildAt(0);
        firstTextView.setText(titleFirst);
        firstTextView.setTextColor(firstColor);
        // The float overload takes scaled pixels, so this fixed 24sp replaces any text size set in
        // the inflated layout.
        firstTextView.setTextSize(24f);

        secondTextView = (TextView) context_layout.getChildAt(1);
        secondTextView.setText(titleSecond);
        secondTextView.setTextColor(secondColor);
        secondTextView.setTextSize(24f);
    }

    /**
     * Looks the attribute up in the context's theme. If the theme does not define it, the default
     * 0 comes back, which is a fully transparent colour.
     */
    public int resolveThemeColor(Context context, int colorAttr) {
        TypedArray typedArray = context.obtainStyledAttributes(new int[]{colorAttr});
        int color = typedArray.getColor(0, 0);
        typedArray.recycle();
        return color;
    }

    public void setText(String titles) {
        // Text without "|" goes to the first view and clears the second. "a|" leaves only one
        // token, which the first view shows. "a|b|c" shows "a" and "b" and drops "c".
        if (titles.contains("|")) {
            // Empty tokens are skipped, so "|b" puts "b" in the first view and clears the second,
            // and "a||b" shows "a" and "b". A string made only of "|" yields no token, so
            // nextToken throws NoSuchElementException.
            final StringTokenizer stringTokenizer = new StringTokenizer(titles, "|");

            final String titleFirst = stringTokenizer.nextToken(),
                    titleSecond = stringTokenizer.hasMoreTokens() ? stringTokenizer.nextToken() : "";

            firstTextView.setText(titleFirst);
            secondTextView.setText(titleSecond);
        } else {
            firstTextView.setText(titles);
            secondTextView.setText("");
        }
    }
}
