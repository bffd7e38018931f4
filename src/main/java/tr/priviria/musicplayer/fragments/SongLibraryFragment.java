/*
 * Shows the song library as a searchable, swipeable list and sends chosen songs to the playlist
 * over the event bus. A static SongAdapter repository, created once by getInstance, outlives each
 * fragment; onCreateView copies its songs into allSongs and installs a listener that recopies and
 * redraws on data changes, which onDestroyView removes. Search text filters allSongs by title into
 * the LibrarySongItemAdapter. A tap posts ADD_SONG_AND_PLAY and a swipe posts ADD_SONG for the
 * song at that position, and a snackbar counts swipe additions made while it is showing.
 */
package tr.priviria.musicplayer.fragments;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.github.clans.fab.FloatingActionMenu;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import tr.priviria.musicplayer.R;
import tr.priviria.musicplayer.adapter.LibrarySongItemAdapter;
import tr.priviria.musicplayer.model.Label;
import tr.priviria.musicplayer.model.NamedSong;
import tr.priviria.musicplayer.playlist.OnDataChangedListener;
import tr.priviria.musicplayer.playlist.Song;
import tr.priviria.musicplayer.playlist.SongAdapter;
import tr.priviria.views.scrollbar.RecyclerFastScroller;

public class SongLibraryFragment extends TitledFragment implements SearchView.OnQueryTextListener {
    /**
     * Static, so it is built once with the context given to the first getInstance call and kept
     * for every later fragment.
     */
    private static SongAdapter songRepository;
    /**
     * The fragment most recently made by getInstance; the repository listener reads its
     * visibility.
     */
    private static SongLibraryFragment instance;
    private FloatingActionMenu fabMenu;
    private RecyclerFastScroller fastScroller;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.Adapter baseAdapter;
    private RecyclerView.Adapter wrappedAdapter;
    private com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager swipeManager;
    private com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager touchManager;
    private Snackbar snackbar;
    /**
     * Unfiltered snapshot of the repository's songs that every search filters from; replaced, not
     * edited, when the repository reports a change.
     */
    private LinkedList<Song> allSongs;
    private LibrarySongItemAdapter songAdapter;
    private ViewGroup rootView;
    private MenuItem searchMenuItem;
    private SearchView searchView;
    /**
     * How many swipe additions the current snackbar counts; reset to 1 whenever a new snackbar is
     * made.
     */
    private int addedSongCount;

    public SongLibraryFragment() {
        this.addedSongCount = 0;
    }

    private List<Song> filterSongs(final List<Song> list, final String query) {
        // Matching is a case-insensitive substring search on the title, returning a new list and
        // leaving the input alone. The query "LOVE" keeps "Lovely Day", and an empty query keeps
        // every song, since every string contains the empty string.
        final String lowerCase = query.toLowerCase();
        final List<Song> result = new ArrayList<Song>();
        for (Song song : list) {
            // entries of type 99 are kept whatever the query
            if (song.getTitle().toLowerCase().contains(lowerCase) || song.getType() == 99) {
                result.add(song);
            }
        }
        return result;
    }

    public static SongLibraryFragment getInstance(final Context context) {
        // Every call makes a new fragment; the repository is only built when none exists yet.
        SongLibraryFragment.instance = new SongLibraryFragment();
        if (SongLibraryFragment.songRepository == null) {
            SongLibraryFragment.songRepository = new SongAdapter(context);
        }
        return SongLibraryFragment.instance;
    }

    private void addSongAndPlay(final View view, final boolean pinned) {
        // Views not bound to a position are ignored. The song is read from the repository at the
        // same position, and PlaylistFragment appends and plays it on receiving ADD_SONG_AND_PLAY.
        final int childAdapterPosition = this.recyclerView.getChildAdapterPosition(view);
        if (childAdapterPosition != RecyclerView.NO_POSITION) {
            EventBus.getDefault().post(new NamedSong("ADD_SONG_AND_PLAY", (Song) SongLibraryFragment.songRepository.getItem(childAdapterPosition)));
        }
    }

    private boolean supportsLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    @Override
    public String getTitle() {
        return "library|songs";
    }

    @Override
    public FloatingActionMenu getFabMenu() {
        return this.fabMenu;
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater menuInflater) {
        // The search item may be missing from the menu, in which case searchView stays null, which
        // the PAGE_DRAGGING and onStop paths check for.
        if ((this.searchMenuItem = menu.findItem(R.id.action_search)) != null) {
            this.searchView = (SearchView) MenuItemCompat.getActionView(this.searchMenuItem);
            this.searchView.setOnQueryTextListener(this);
            ((ImageView) this.searchView.findViewById(R.id.search_close_btn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Clears the text without submitting, which through onQueryTextChange refills
                    // the list with every song, then collapses the search.
                    SongLibraryFragment.this.searchView.setQuery("", false);
                    SongLibraryFragment.this.searchView.onActionViewCollapsed();
                    SongLibraryFragment.this.searchMenuItem.collapseActionView();
                }
            });
        }
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        // The snapshot is taken before the listener is installed; the listener replaces it on
        // every repository change but redraws the list only while instance is visible.
        this.allSongs = new LinkedList<Song>(SongLibraryFragment.songRepository.getSongs());
        SongLibraryFragment.songRepository.setListener(new OnDataChangedListener() {
            @Override
            public void onDataChanged() {
                SongLibraryFragment.this.allSongs = new LinkedList<Song>(SongLibraryFragment.songRepository.getSongs());
                if (SongLibraryFragment.instance.isVisible()) {
                    SongLibraryFragment.this.baseAdapter.notifyDataSetChanged();
                }
            }
        });
        this.rootView = (ViewGroup) layoutInflater.inflate(R.layout.fragment_library_song, viewGroup, false);
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        if (this.swipeManager != null) {
            this.swipeManager.release();
            this.swipeManager = null;
        }
        if (this.touchManager != null) {
            this.touchManager.release();
            this.touchManager = null;
        }
        if (this.recyclerView != null) {
            this.recyclerView.setItemAnimator(null);
            this.recyclerView.setAdapter(null);
            this.recyclerView = null;
        }
        if (this.wrappedAdapter != null) {
            com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils.releaseAll(this.wrappedAdapter);
            this.wrappedAdapter = null;
        }
        this.baseAdapter = null;
        this.layoutManager = null;
        // The static repository no longer calls back into this fragment once its view is gone.
        SongLibraryFragment.songRepository.setListener(null);
        super.onDestroyView();
    }

    @Subscribe
    public void onMessageEvent(final Label label) {
        if (label.name.equals("PAGE_DRAGGING")) {
            // Leaving for another page clears a non-empty search, collapses the search view and
            // dismisses any snackbar.
            if (this.searchView != null && this.searchView.getQuery().length() != 0) {
                this.searchView.setQuery("", false);
                this.searchView.onActionViewCollapsed();
                this.searchMenuItem.collapseActionView();
            }
            if (this.snackbar != null) {
                this.snackbar.dismiss();
            }
        }
    }

    @Override
    public boolean onQueryTextChange(final String query) {
        ((LibrarySongItemAdapter) this.baseAdapter).updateItems(this.filterSongs(this.allSongs, query));
        this.recyclerView.scrollToPosition(0);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(final String query) {
        // Returning false leaves submit handling to the SearchView's default action.
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events arrive only between onStart and onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        if (this.searchView != null) {
            // Clearing the query on stop lets onQueryTextChange restore the full list for the next
            // start.
            this.searchView.setQuery("", false);
        }
        super.onStop();
    }

    @Override
    public void onViewCreated(final View view, final Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.fastScroller = (RecyclerFastScroller) this.getView().findViewById(R.id.fast_scroller);
        this.recyclerView = (RecyclerView) this.getView().findViewById(R.id.recycler_view);
        // The list is vertical and not reversed.
        this.layoutManager = new LinearLayoutManager(this.getContext(), LinearLayoutManager.VERTICAL, false);
        this.touchManager = new com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager();
        this.touchManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
        this.touchManager.setEnabled(true);
        // Only swiping is set up here; unlike the playlist, there is no drag manager.
        this.swipeManager = new com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager();
        // The list adapter is built over the shared static repository.
        this.songAdapter = new LibrarySongItemAdapter(SongLibraryFragment.songRepository);
        this.songAdapter.setOnItemActionListener(new LibrarySongItemAdapter.OnItemActionListener() {
            @Override
            public void onItemClicked(final View view, final boolean pinned) {
                SongLibraryFragment.this.addSongAndPlay(view, pinned);
            }

            @Override
            public void onItemSwipeActivated(final int position) {
                System.out.print("pinned!!!");
                if (SongLibraryFragment.this.snackbar != null) {
                    // While isShown() reports true, the count grows and the same snackbar's text
                    // changes. Three quick swipes show "3 song added". Otherwise a new snackbar
                    // starts again at 1.
                    if (SongLibraryFragment.this.snackbar.isShown()) {
                        ++SongLibraryFragment.this.addedSongCount;
                        SongLibraryFragment.this.snackbar.setText(SongLibraryFragment.this.addedSongCount + " song added");
                    } else {
                        SongLibraryFragment.this.addedSongCount = 1;
                        SongLibraryFragment.this.snackbar = Snackbar.make(SongLibraryFragment.this.rootView, SongLibraryFragment.this.addedSongCount + " song added", Snackbar.LENGTH_LONG);
                    }
                } else {
                    SongLibraryFragment.this.addedSongCount = 1;
                    SongLibraryFragment.this.snackbar = Snackbar.make(SongLibraryFragment.this.rootView, SongLibraryFragment.this.addedSongCount + " song added", Snackbar.LENGTH_LONG);
                }
                // The snackbar is shown on every swipe, whether it is new or already visible.
                SongLibraryFragment.this.snackbar.show();
                // PlaylistFragment appends the song for ADD_SONG without starting playback; the
                // song is read from the repository at the swiped position.
                EventBus.getDefault().post(new NamedSong("ADD_SONG", (Song) SongLibraryFragment.songRepository.getItem(position)));
            }

            @Override
            public void onItemSwipeRemoved(final int position) {
            }
        });
        this.baseAdapter = this.songAdapter;
        // Only the swipe wrapper is applied; the RecyclerView holds the wrapped adapter while
        // baseAdapter keeps the plain one for filtering and redraws.
        this.wrappedAdapter = this.swipeManager.createWrappedAdapter(this.songAdapter);
        com.h6ah4i.android.widget.advrecyclerview.animator.GeneralItemAnimator itemAnimator = new com.h6ah4i.android.widget.advrecyclerview.animator.SwipeDismissItemAnimator();
        // Change animations are off so refreshed rows rebind in place.
        itemAnimator.setSupportsChangeAnimations(false);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.setAdapter(this.wrappedAdapter);
        this.recyclerView.setItemAnimator(itemAnimator);
        if (this.supportsLollipop()) {}
        this.recyclerView.addItemDecoration(new com.h6ah4i.android.widget.advrecyclerview.decoration.SimpleListDividerDecorator(ContextCompat.getDrawable(this.getContext(), R.drawable.list_divider_h), true));
        // The touch guard is attached before the swipe manager, and the fast scroller follows the
        // finished list.
        this.touchManager.attachRecyclerView(this.recyclerView);
        this.swipeManager.attachRecyclerView(this.recyclerView);
        this.fastScroller.attachRecyclerView(this.recyclerView);
    }
}
