package tr.priviria.musicplayer.fragments;

import android.support.v4.app.Fragment;

import com.github.clans.fab.FloatingActionMenu;

/**
 * This is a Fragment with title to use in MainActivity.
 * getTitle() method is for MainActivity title.
 */
public abstract class TitledFragment extends Fragment {
    /**
     * Shown as the toolbar title when this page is selected.
     */
    public abstract String getTitle();
    /**
     * May return null; callers check before showing or hiding it.
     */
    public abstract FloatingActionMenu getFabMenu();
}
