/*
 * Hosts the library screen, where three floating-action-menu buttons swap a child container
 * between the song, album and artist lists. It also inflates the search menu that those child
 * lists look for. The three children are created once in onCreate. Each switch records the new
 * child's title, which the button handler then puts on the main activity's toolbar, and the song
 * list is placed first whenever the view is created.
 */
package tr.priviria.musicplayer.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import tr.priviria.musicplayer.R;
import tr.priviria.musicplayer.activities.MainActivity;

public class LibraryBaseFragment extends TitledFragment {
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private SongLibraryFragment songListFragment;
    private AlbumListFragment albumListFragment;
    private ArtistListFragment artistListFragment;
    private FloatingActionMenu fabMenu;
    /**
     * Title of the child most recently switched in; null until the first switch.
     */
    private String title;

    @Override
    public String getTitle() {
        return title;
    }

    public LibraryBaseFragment() {
    }

    /**
     * Replaces the fragment_container content when the manager already holds fragments, and adds
     * otherwise. The commit is asynchronous, but title is updated at once, so callers can read it
     * right away.
     */
    private void switchFragment(TitledFragment fragment){
        title = fragment.getTitle();
        fragmentManager = getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        if (fragmentManager.getFragments().size() > 0) {
            fragmentTransaction.replace(R.id.fragment_container, fragment);
        } else {
            fragmentTransaction.add(R.id.fragment_container, fragment);
        }

        fragmentTransaction.commit();

    }

    @Override
    public FloatingActionMenu getFabMenu() {
        return fabMenu;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu runs and inflates the search menu.
        setHasOptionsMenu(true);

        songListFragment = SongLibraryFragment.getInstance(getContext());

        // getInstance builds a fresh fragment and replaces the static instance used by the data
        // listeners.
        albumListFragment = AlbumListFragment.getInstance(getContext());
        artistListFragment = ArtistListFragment.getInstance(getContext());


    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // This inflated menu is the one the child lists search for R.id.action_search.
        inflater.inflate(R.menu.menu_search, menu);

    }

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_library_base,container,false);
    }



    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        fabMenu = (FloatingActionMenu)getView().findViewById(R.id.fab_menu);
        // The menu closes on outside touches and slides in from and out to the bottom.
        fabMenu.setClosedOnTouchOutside(true);
        fabMenu.setMenuButtonShowAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.show_from_bottom));
        fabMenu.setMenuButtonHideAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.hide_to_bottom));

        FloatingActionButton b = (FloatingActionButton)fabMenu.findViewById(R.id.menu_item_song_list);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // switchFragment updates title first, so the toolbar shows the new child's title.
                switchFragment(songListFragment);
                ((MainActivity)getActivity()).getToolbarTitle().setText(title);
                fabMenu.close(true);
            }
        });
        b = (FloatingActionButton)fabMenu.findViewById(R.id.menu_item_album_list);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchFragment(albumListFragment);
                ((MainActivity)getActivity()).getToolbarTitle().setText(title);
                fabMenu.close(true);


            }
        });

        b = (FloatingActionButton)fabMenu.findViewById(R.id.menu_item_artist_list);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchFragment(artistListFragment);
                ((MainActivity)getActivity()).getToolbarTitle().setText(title);
                fabMenu.close(true);


            }
        });

        // The song list is shown first each time the view is created.
        switchFragment(songListFragment);
    }
}
