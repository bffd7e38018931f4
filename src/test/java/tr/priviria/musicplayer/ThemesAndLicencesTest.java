/*
 * Checks theme colours and the licences dialog. Choosing a colour in the toolbar menu finishes the
 * activity and starts it again, and the choice is saved so later launches use it. A loop over five
 * colour resources checks that saveTheme, applyTheme and getThemeStyle each turn a saved colour
 * into that colorPrimary. The licences test reads the raw notices resource and checks that every
 * library name appears in the HTML loaded into the dialog's WebView.
 */
package tr.priviria.musicplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.util.Xml;
import android.view.ContextThemeWrapper;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.xmlpull.v1.XmlPullParser;

import tr.priviria.musicplayer.activities.MainActivity;
import tr.priviria.musicplayer.util.ThemeManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ThemesAndLicencesTest extends AppTest {

    /**
     * Runs the menu item's action by id on the toolbar menu without opening it, then idles so the
     * work it posts runs.
     */
    private static void chooseMenuItem(MainActivity activity, int id) throws Exception {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    private static int toolbarColor(MainActivity activity) {
        // Assumes the toolbar background is a ColorDrawable; the cast throws otherwise.
        return ((ColorDrawable) activity.findViewById(R.id.toolbar).getBackground()).getColor();
    }

    @Test
    public void choosingAThemeColourRestartsTheActivityInThatThemeAndKeepsIt() throws Exception {
        launch();
        // Before any choice, the toolbar uses the default colorPrimary.
        assertEquals(ContextCompat.getColor(activity, R.color.colorPrimary), toolbarColor(activity));

        chooseMenuItem(activity, R.id.theme_lime);
        assertTrue(activity.isFinishing());
        final Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        final int lime = ContextCompat.getColor(activity, R.color.colorPrimaryLime);
        // The restart intent is fed to a freshly built and set-up activity, whose toolbar must be
        // lime.
        assertEquals(lime, toolbarColor(Robolectric.buildActivity(MainActivity.class, restart).setup().get()));

        // A later start from the launcher keeps the theme.
        assertEquals(lime, toolbarColor(Robolectric.buildActivity(MainActivity.class).setup().get()));
    }

    @Test
    public void eachThemeColourIsSavedAndAppliedAsItsOwnTheme() throws Exception {
        // No activity is launched here. saveTheme receives a resolved colour int, not a resource
        // id.
        final Context app = RuntimeEnvironment.getApplication();
        final int[] colours = {R.color.colorPrimary, R.color.colorPrimaryDeepOrange, R.color.colorPrimaryLime,
                R.color.colorPrimaryBlueGrey, R.color.toolbarColorDeepGrey};
        for (int colour : colours) {
            ThemeManager.saveTheme(app, ContextCompat.getColor(app, colour));
            final Activity themed = Robolectric.buildActivity(Activity.class).get();
            ThemeManager.applyTheme(themed);
            assertEquals(ContextCompat.getColor(app, colour), primaryColor(themed));
            // The licences dialog's theme.
            assertEquals(ContextCompat.getColor(app, colour),
                    primaryColor(new ContextThemeWrapper(app, ThemeManager.getThemeStyle(app))));
        }
    }

    private static int primaryColor(Context context) {
        final TypedValue value = new TypedValue();
        // resolveRefs is true, so a reference to a colour resolves to the final colour in
        // value.data.
        context.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }

    @Test
    public void licencesItemShowsTheNoticesOfEveryLibrary() throws Exception {
        launch();
        chooseMenuItem(activity, R.id.licenses);

        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        final WebView notices = (WebView) shadowOf(dialog).getView();
        // Takes the HTML most recently loaded into the dialog's WebView.
        final String html = shadowOf(notices).getLastLoadDataWithBaseURL().data;
        final XmlPullParser parser = Xml.newPullParser();
        parser.setInput(activity.getResources().openRawResource(R.raw.notices), null);
        int names = 0;
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("name")) {
                assertTrue(html.contains(parser.nextText()));
                names++;
            }
        }
        // The count makes sure the file held at least one name, so the loop actually checked
        // something.
        assertTrue(names > 0);
    }
}
