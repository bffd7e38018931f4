/*
 * Tints the button's background with the colorPrimary of the context's theme, read once at
 * creation with grey as the fallback, and sets white text.
 */
package tr.priviria.views.buttons;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.Button;

import tr.priviria.views.R;

/**
 * Button tinted with the theme's colorPrimary, with white text.
 */
public class ColoredButton extends Button {

    public ColoredButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only colorPrimary is requested, so it sits at index 0 of the result.
        final TypedArray typedArray = context.obtainStyledAttributes(new int[]{R.attr.colorPrimary});
        ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(typedArray.getColor(0, Color.GRAY)));
        // The TypedArray is recycled once the colour has been read.
        typedArray.recycle();
        setTextColor(Color.WHITE);
    }
}
