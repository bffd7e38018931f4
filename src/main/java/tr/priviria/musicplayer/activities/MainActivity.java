/*
 * Sets up the main screen by applying the saved theme, installing the toolbar with a separate
 * title view, and adding the song lists and player fragments on a fresh start, or looking up the
 * restored player on recreation. The sliding panel's listener passes the slide offset to the
 * player fragment, 0 when collapsed and 1 when expanded, and shows the equalizer on expansion.
 * Theme menu items store a colour and call ThemeManager to restart with it; the licenses item
 * shows a fragment.
 */
package tr.priviria.musicplayer.activities;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import tr.priviria.musicplayer.R;
import tr.priviria.musicplayer.fragments.LicensesFragment;
import tr.priviria.musicplayer.fragments.MusicPlayerFragment;
import tr.priviria.musicplayer.fragments.SongListsFragment;
import tr.priviria.musicplayer.util.ThemeManager;
import tr.priviria.views.textviews.ColoredTextView;

/**
 * The app's start: a toolbar over the song lists pager, and the player in a sliding panel below.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Public because the test base calls computeScroll on it directly to move the panel.
     */
    public SlidingUpPanelLayout slidingPanel;
    private ColoredTextView toolbarTitle;
    /**
     * The panel listener needs this field, so both branches of onCreate assign it before the
     * listener is installed.
     */
    private MusicPlayerFragment musicPlayerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before any view is made.
        ThemeManager.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // The toolbar's built-in title is hidden; toolbarTitle shows the title instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbarTitle = (ColoredTextView) findViewById(R.id.toolbar_title);

        // Fragments are added only on a fresh start, because after recreation the fragment manager
        // has already restored them and adding again would put a second copy in each container.
        if (savedInstanceState == null) {
            musicPlayerFragment = new MusicPlayerFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.song_lists, new SongListsFragment())
                    .add(R.id.music_player, musicPlayerFragment)
                    .commit();
        } else {
            // The old instance's field is gone, so the restored player is found by its container
            // id.
            musicPlayerFragment = (MusicPlayerFragment) getSupportFragmentManager().findFragmentById(R.id.music_player);
        }

        slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_panel);
        slidingPanel.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // The offset runs from 0 when collapsed to 1 when expanded.
                musicPlayerFragment.setSlideOffset(slideOffset);
            }

            @Override
            public void onPanelCollapsed(View panel) {
                musicPlayerFragment.setSlideOffset(0);
            }

            @Override
            public void onPanelExpanded(View panel) {
                musicPlayerFragment.setSlideOffset(1);
                // The equalizer is turned on only here, and nothing in this listener turns it off
                // on collapse.
                musicPlayerFragment.setEqualizerVisible(true);
            }

            @Override
            public void onPanelAnchored(View panel) {
            }

            @Override
            public void onPanelHidden(View panel) {
            }
        });
    }

    public ColoredTextView getToolbarTitle() {
        return toolbarTitle;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true lets the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.theme_green:
                changeTheme(R.color.colorPrimary);
                return true;
            case R.id.theme_deep_orange:
                changeTheme(R.color.colorPrimaryDeepOrange);
                return true;
            case R.id.theme_lime:
                changeTheme(R.color.colorPrimaryLime);
                return true;
            case R.id.theme_blue_grey:
                changeTheme(R.color.colorPrimaryBlueGrey);
                return true;
            case R.id.theme_deep_grey:
                changeTheme(R.color.toolbarColorDeepGrey);
                return true;
            case R.id.licenses:
                // This uses the platform fragment manager rather than the support one, and adds
                // the fragment by the tag licenses with no container.
                getFragmentManager().beginTransaction().add(new LicensesFragment(), "licenses").commit();
                return true;
        }
        // Any item not handled above goes to the superclass.
        return super.onOptionsItemSelected(item);
    }

    private void changeTheme(int colorId) {
        // ThemeManager takes the colour value and stores the matching colour resource.
        final int color = ContextCompat.getColor(this, colorId);
        // The colour is saved before the restart call.
        ThemeManager.saveTheme(this, color);
        ThemeManager.restartWithTheme(this, color);
    }
}
