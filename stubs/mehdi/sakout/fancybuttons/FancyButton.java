/*
 * Small stand-in for FancyButton of the fancybuttons library (mehdi.sakout.fancybuttons), which no
 * registry serves; written from its callers in the dialogs. It is a Button that shows the text of
 * its layout (android:text) and is drawn faded while disabled.
 */
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class FancyButton extends Button {

    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.4f);
    }
}
