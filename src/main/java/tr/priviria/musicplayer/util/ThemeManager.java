/*
 * Picks an activity theme from a single int kept under the key "theme" in the PRIVIRIA_DATA
 * preferences. saveTheme stores it by matching a chosen color value to one of five palette colors,
 * and getThemeId reads it back. applyTheme and getThemeStyle both map the stored id to a style,
 * either by setting it on an activity or by returning it, and restartWithTheme finishes an
 * activity and starts a new instance of the same class. The preference and editor handles are
 * static and are replaced on each call.
 */
package tr.priviria.musicplayer.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import tr.priviria.musicplayer.R;

/**
 * Handles themeing for activities
 */
public class ThemeManager {

    private static SharedPreferences prefs;
    private static SharedPreferences.Editor prefsEditor;
    /**
     * Set by restartWithTheme and kept in a static field, which outlives the finished activity.
     */
    private static int pendingThemeId;

    /**
     * Retrieve theme IDfrom SharedPreferences.
     * @param context
     * @return Theme ID
     */
    public static int getThemeId(Context context) {
        prefs = context.getSharedPreferences("PRIVIRIA_DATA", Context.MODE_PRIVATE);
        // The stored value is a color resource id, not a color; with nothing saved it falls back
        // to R.color.colorPrimary, which maps to AppTheme.
        return prefs.getInt("theme", R.color.colorPrimary);
    }

    /**
     * Apply the theme to the activity.
     * @param activity
     */
    public static void applyTheme(Activity activity) {

        int themeId = ThemeManager.getThemeId(activity.getApplicationContext());

        // An id that matches none of the five leaves the activity's theme as it was; setTheme only
        // has effect when it runs before the activity's views are created.
        if(themeId == R.color.colorPrimary) {
            activity.setTheme(R.style.AppTheme);
        } else if(themeId == R.color.colorPrimaryDeepOrange) {
            activity.setTheme(R.style.AppTheme_DeepOrange);
        } else if(themeId == R.color.colorPrimaryLime) {
            activity.setTheme(R.style.AppTheme_Lime);
        } else if(themeId == R.color.colorPrimaryBlueGrey) {
            activity.setTheme(R.style.AppTheme_BlueGrey);
        } else if(themeId == R.color.toolbarColorDeepGrey) {
            activity.setTheme(R.style.AppTheme_DeepGrey);
        }

    }

    /**
     * Restart the activity and apply new theme
     * @param activity
     * @param newTheme New theme ID
     */
    public static void restartWithTheme(Activity activity, int newTheme) {
        // The current instance is finished before a new instance of the same class is started.
        ThemeManager.pendingThemeId = newTheme;
        // finish
        activity.finish();
        // Restart
        activity.startActivity(new Intent(activity, activity.getClass()));

    }

    /**
     * Save theme ID to SharedPreferences
     * @param context
     * @param color The theme's colour value
     */
    public static void saveTheme(Context context, int color) {
        prefs = context.getSharedPreferences("PRIVIRIA_DATA", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // Compares the resolved color value with each palette color and stores the matching
        // resource id rather than the color; a color matching none writes nothing. commit() writes
        // synchronously, so a restart right after reads the new id.
        if(color == context.getResources().getColor(R.color.colorPrimary)) {
            prefsEditor.putInt("theme", R.color.colorPrimary);
            prefsEditor.commit();
        } else if(color == context.getResources().getColor(R.color.colorPrimaryDeepOrange)) {
            prefsEditor.putInt("theme", R.color.colorPrimaryDeepOrange);
            prefsEditor.commit();
        } else if(color == context.getResources().getColor(R.color.colorPrimaryLime)) {
            prefsEditor.putInt("theme", R.color.colorPrimaryLime);
            prefsEditor.commit();
        } else if(color == context.getResources().getColor(R.color.colorPrimaryBlueGrey)) {
            prefsEditor.putInt("theme", R.color.colorPrimaryBlueGrey);
            prefsEditor.commit();
        } else if(color == context.getResources().getColor(R.color.toolbarColorDeepGrey)) {
            prefsEditor.putInt("theme", R.color.toolbarColorDeepGrey);
            prefsEditor.commit();
        }

    }

    /**
     * Get the theme style using the theme ID.
     * @param context
     * @return Theme style ID
     */
    public static int getThemeStyle(Context context) {
        int themeStyle = R.style.AppTheme;

        int themeId = ThemeManager.getThemeId(context.getApplicationContext());

        // Follows the same mapping as applyTheme but returns the style id; colorPrimary and any
        // unknown id keep the AppTheme default.
        switch (themeId) {
            case R.color.colorPrimaryBlueGrey:
                themeStyle = R.style.AppTheme_BlueGrey;
                break;
            case R.color.colorPrimaryDeepOrange:
                themeStyle = R.style.AppTheme_DeepOrange;
                break;
            case R.color.colorPrimaryLime:
                themeStyle = R.style.AppTheme_Lime;
                break;
            case R.color.toolbarColorDeepGrey:
                themeStyle = R.style.AppTheme_DeepGrey;
                break;
        }

        return themeStyle;

    }
}
