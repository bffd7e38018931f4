/*
 * A TextView that, when inflated with attributes, loads the typeface named by fontName from the
 * app's assets/fonts folder and applies it. The code-only constructor keeps the default typeface.
 */
package tr.priviria.views.textviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import tr.priviria.views.R;

public class FontTextView extends TextView {

    public FontTextView(Context context) {
        super(context);
        applyCustomFont(null);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(attrs);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(attrs);
    }

    private void applyCustomFont(AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray attributeFont = getContext().obtainStyledAttributes(attrs, R.styleable.FontTextView);
            final String customFont = attributeFont.getString(R.styleable.FontTextView_fontName);
            if (customFont != null) {
                // fontName must be the full file name with its extension, so "a.ttf" becomes
                // "fonts/a.ttf". A new Typeface is loaded for every view created.
                final Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + customFont);
                setTypeface(tf);
            }
            attributeFont.recycle();
        }
    }

}
