/*
 * Shows the artist library as an expandable list in which each group pairs an artist item with its
 * songs, read from a store kept in a static field and shared across instances. The view-creation
 * step copies the store's groups and listens for changes. Setup then wraps the adapter in
 * expandable and swipe managers on one RecyclerView, and teardown releases them and the listener.
 * Typing in the search view narrows the copied groups by artist and hands them to the adapter.
 * Play and pin actions go out on the EventBus, and a snackbar tallies how many songs were added.
 */
package tr.priviria.musicplayer.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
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
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import tr.priviria.musicplayer.R;
import tr.priviria.musicplayer.adapter.ArtistAdapter;
import tr.priviria.musicplayer.model.Label;
import tr.priviria.musicplayer.model.NamedSong;
import tr.priviria.musicplayer.model.NamedSongs;
import tr.priviria.musicplayer.playlist.ArtistStore;
import tr.priviria.musicplayer.playlist.MediaItem;
import tr.priviria.musicplayer.playlist.OnDataChangedListener;
import tr.priviria.musicplayer.playlist.Song;
import tr.priviria.views.scrollbar.RecyclerFastScroller;

public class ArtistListFragment extends TitledFragment implements SearchView.OnQueryTextListener, RecyclerViewExpandableItemManager.OnGroupCollapseListener, RecyclerViewExpandableItemManager.OnGroupExpandListener {


    /**
     * Static and built once by getInstance; because it outlives each view, onDestroyView removes
     * its listener.
     */
    private static ArtistStore artistStore;

    @Override
    public String getTitle() {
        // The parent library fragment copies this into its own title and the toolbar when the
        // artist list is switched in.
        return "library|artists";
    }

    private RecyclerFastScroller fastScroller;
    /**
     * Same object as artistAdapter, typed generically; the data listener notifies it and the
     * search handler casts it back.
     */
    private RecyclerView.Adapter adapter;
    private ArtistAdapter artistAdapter;
    /**
     * The chain handed to the RecyclerView: artistAdapter inside the expandable wrapper, inside
     * the swipe wrapper.
     */
    private RecyclerView.Adapter wrappedAdapter;
    private com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager touchManager;
    private com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager swipeManager;
    private RecyclerViewExpandableItemManager expandableManager;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private ViewGroup rootView;
    private MenuItem searchMenuItem;
    private SearchView searchView;
    /**
     * Unfiltered copy of the store's groups; every search filters this list, so a shorter query
     * widens the result again.
     */
    private List<Pair<MediaItem, List<Song>>> artistGroups;
    /**
     * Count shown in the snackbar; it accumulates only while the current snackbar is visible.
     */
    private int pendingSongCount=0;
    private Snackbar snackbar;

    /**
     * Set by every getInstance call; the data listener checks this instance's visibility.
     */
    private static ArtistListFragment instance;


    /**
     * Case-insensitive substring match, here against each group item's getArtist() value; an empty
     * query keeps every group in order.
     */
    private List<Pair<MediaItem, List<Song>>> filterGroups(List<Pair<MediaItem, List<Song>>> groups, String query){
        query = query.toLowerCase();

        final List<Pair<MediaItem, List<Song>>> filteredGroupList = new ArrayList<>();
        for (Pair<MediaItem, List<Song>> group : groups) {
            // Example: the query "ad" keeps a group whose artist is "Adele" and another whose
            // artist is "Radiohead", in the order they appear in the input.
            final String text = group.first.getArtist().toLowerCase();
            if (text.contains(query)) {
                filteredGroupList.add(group);
            }
        }
        return filteredGroupList;

    }

    /**
     * A new fragment is made on each call, while the store is created only once, from the first
     * caller's context.
     */
    public static ArtistListFragment getInstance(Context context){

        instance = new ArtistListFragment();
        if(artistStore == null){
            artistStore = new ArtistStore(context);
        }
        return instance;
    }

    /**
     * Scrolls an expanded group into view, using the list item height as the child row height and
     * 16dp margins in pixels; at density 3.0 that is 48px at top and bottom.
     */
    private void applyItemMargins(int groupPosition) {
        final int heightTheme = getActivity().getResources().getDimensionPixelSize(R.dimen.list_item_height);
        final float marginsInDP = 16;
        final float scale = getActivity().getResources().getDisplayMetrics().density;
        final int marginsInPX = (int) (marginsInDP * scale);

        expandableManager.scrollToGroup(groupPosition,heightTheme,marginsInPX,marginsInPX);
    }

    /**
     * Finds the group and child behind a clicked row and posts ADD_SONG_AND_PLAY with that song;
     * the isSwitch argument is not used.
     */
    private void addSongAndPlay(View v, boolean isSwitch)
    {
        final int expandablePosition = recyclerView.getChildAdapterPosition(v);

        // Rows with no adapter position, such as ones being removed, post nothing.
        if (expandablePosition == RecyclerView.NO_POSITION){
            return;
        }

        // The packed value depends on which groups are expanded, so it is read at click time.
        final long expandablePackedPosition = expandableManager.getExpandablePosition(expandablePosition);

        final int groupPosition = RecyclerViewExpandableItemManager.getPackedPositionGroup(expandablePackedPosition);
        final int childPosition = RecyclerViewExpandableItemManager.getPackedPositionChild(expandablePackedPosition);


        // Group header rows unpack with child NO_POSITION and are skipped.
        if(childPosition!=RecyclerView.NO_POSITION){
            EventBus.getDefault().post(new NamedSong("ADD_SONG_AND_PLAY",artistStore.getChild(groupPosition, childPosition)));
        }

    }


    /**
     * @return true on Android Lollipop (API 21) or above.
     */
    private boolean isLollipopOrAbove()
    {
        return (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP);
    }


    /**
     * Nothing happens on collapse.
     */
    @Override
    public void onGroupCollapse(int groupPosition, boolean toExpand) {

    }
    /**
     * Scrolls the group into view when the flag is set.
     * @param groupPosition groupPosition that triggered event
     */
    @Override
    public void onGroupExpand(int groupPosition, boolean toExpand) {
        if (toExpand) {
            applyItemMargins(groupPosition);
        }

    }

    /**
     * onCreate...
     * @param savedInstanceSate Saved out-state
     */
    @Override
    public void onCreate(Bundle savedInstanceSate) {
        super.onCreate(savedInstanceSate);
        // Turns on option-menu callbacks so onCreateOptionsMenu can find the search item.
        setHasOptionsMenu(true);
    }

    /**
     * Initialize view with the search view...
     * @param menu Menu items handle
     * @param inflater Menu items inflater
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        searchMenuItem = menu.findItem(R.id.action_search);

        // The parent inflates the menu, so the item may be missing and searchView stays null.
        if(searchMenuItem!=null) {
            /*Initilazing Search View*/
            searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
            // Text changes are routed to onQueryTextChange.
            searchView.setOnQueryTextListener(this);
            ImageView close = (ImageView) searchView.findViewById(R.id.search_close_btn);
            // The close button empties the query without submitting, then collapses the search
            // view and its menu item.
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchView.setQuery("",false);
                    searchView.onActionViewCollapsed();
                    searchMenuItem.collapseActionView();

                }
            });
        }
        super.onCreateOptionsMenu(menu,inflater);
    }

    /**
     * Inflating view for fragment
     * @param inflater .
     * @param container .
     * @param savedInstanceState .
     * @return View with attached view of RecyclerView
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The copy is taken here so searching works even before the store reports any change.
        artistGroups = new LinkedList<>(artistStore.getGroups());
        artistStore.setListener(new OnDataChangedListener() {
            @Override
            public void onDataChanged( ) {

                artistGroups = new LinkedList<>(artistStore.getGroups());
                // The adapter is only notified while the instance is visible.
                if(instance.isVisible()){
                    adapter.notifyDataSetChanged();
                }

            }
        });

        // Returned unattached; the fragment framework adds it to the container.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_library_song,container,false);
        return rootView;
    }


    @Override
    public void onDestroyView() {
        // Managers, RecyclerView wiring and the adapter wrapper chain are released and nulled
        // here, and onViewCreated rebuilds them.
        if(swipeManager != null){
            swipeManager.release();
            swipeManager = null;
        }
        if (touchManager != null) {
            touchManager.release();
            touchManager = null;
        }
        if (expandableManager != null) {
            expandableManager.release();
            expandableManager = null;
        }
        if (recyclerView != null) {
            recyclerView.setItemAnimator(null);
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
        if (wrappedAdapter != null) {
            com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils.releaseAll(wrappedAdapter);
            wrappedAdapter = null;
        }
        adapter = null;
        layoutManager = null;
        // The static store no longer calls back into this fragment once its view is gone.
        artistStore.setListener(null);


        super.onDestroyView();
    }

    /**
     * When search view requires set submit...
     * @param query String query in search field
     * @return False
     */
    @Override
    public boolean onQueryTextSubmit(String query) {

        // With false, submitting is left to the SearchView; results already update as the text
        // changes.
        return false;
    }

    /**
     * Update view by query text
     * @param newText Query text
     * @return True
     */
    @Override
    public boolean onQueryTextChange(String newText) {

        // Groups are collapsed before the list is replaced so that expanded state does not point
        // at the wrong artists.
        if (!expandableManager.isAllGroupsCollapsed()) {
            expandableManager.collapseAll();
        }
        // Filters the full artistGroups copy each time.
        final List<Pair<MediaItem, List<Song>>> filteredGroups = filterGroups(artistGroups, newText);
        ((ArtistAdapter)adapter).setGroups(filteredGroups);
        // Jumps to the first result.
        recyclerView.scrollToPosition(0);
        return true;
    }

    /**
     * The framework needs this public no-argument constructor to recreate the fragment.
     */
    public ArtistListFragment() {
        super();

    }

    @Override
    public FloatingActionMenu getFabMenu() {
        // This list has no floating action menu of its own.
        return null;
    }

    /**
     * Registers for event bus messages.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so events are received only while started.
        EventBus.getDefault().register(this);
    }


    @Subscribe
    public void onMessageEvent(Label l) {

        // On PAGE_DRAGGING, a non-empty search is reset and collapsed and any snackbar is
        // dismissed.
        if(l.name.equals("PAGE_DRAGGING")){
            if(searchView != null && searchView.getQuery().length()!=0) {
                searchView.setQuery("", false);
                searchView.onActionViewCollapsed();
                searchMenuItem.collapseActionView();
            }
            if (snackbar != null) {
                snackbar.dismiss();
            }
        }
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        // Any leftover query is cleared when the fragment stops.
        if(searchView!=null)
            searchView.setQuery("",false);
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        fastScroller = (RecyclerFastScroller) getView().findViewById(R.id.fast_scroller);
        recyclerView = (RecyclerView) getView().findViewById(R.id.recycler_view);
        // The default LinearLayoutManager is a vertical, non-reversed list.
        layoutManager = new LinearLayoutManager(getContext());


        // Expanded groups are restored when state was saved under this key; otherwise all start
        // collapsed.
        final Parcelable eimSavedState = (savedInstanceState != null) ? savedInstanceState.getParcelable("RecyclerViewExpandableItemManager") : null;
        expandableManager = new RecyclerViewExpandableItemManager(eimSavedState);
        expandableManager.setOnGroupExpandListener(this);
        expandableManager.setOnGroupCollapseListener(this);

        touchManager = new com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager();
        // Vertical scroll touches are intercepted while animations run.
        touchManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
        touchManager.setEnabled(true);


        swipeManager = new com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager();

        // The adapter shares the same static store that the pin and play handlers read.
        artistAdapter = new ArtistAdapter(expandableManager, artistStore);
        artistAdapter.setItemListener(new ArtistAdapter.ArtistItemListener() {

            @Override
            public void onGroupClick(int groupPosition) {

            }

            @Override
            public void onChildClick(int groupPosition, int childPosition) {

            }

            @Override
            public void onPlayClick(View v, boolean isSwitch){
                addSongAndPlay(v, isSwitch);
            }


            @Override
            public void onGroupPinned(int groupPosition) {
                System.out.print("pinned!!!");

                List<Song> list = artistStore.getChildren(groupPosition);

                if(snackbar==null){
                    pendingSongCount = list.size();
                    snackbar = Snackbar.make(rootView, pendingSongCount+" song added",Snackbar.LENGTH_LONG);
                }
                else if(snackbar.isShown()){
                    pendingSongCount += list.size();
                    snackbar.setText(pendingSongCount+" song added");
                }
                else {
                    pendingSongCount = list.size();
                    snackbar = Snackbar.make(rootView, pendingSongCount+" song added",Snackbar.LENGTH_LONG);
                }
                snackbar.show();
                // All of the artist's songs are posted together as one ADD_SONG_LIST.
                EventBus.getDefault().post(new NamedSongs("ADD_SONG_LIST",list));
            }

            @Override
            public void onChildPinned(int groupPosition, int childPosition) {
                System.out.print("pinned!!!");

                if(snackbar!=null) {
                    if (snackbar.isShown()){
                        pendingSongCount++;
                        snackbar.setText(pendingSongCount+" song added");
                    }
                    else {
                        pendingSongCount = 1;
                        snackbar = Snackbar.make(rootView, pendingSongCount+" song added",Snackbar.LENGTH_LONG);
                    }
                }
                else{
                    pendingSongCount = 1;
                    snackbar = Snackbar.make(rootView, pendingSongCount+" song added",Snackbar.LENGTH_LONG);
                }
                snackbar.show();
                // A single pinned song is posted as ADD_SONG.
                EventBus.getDefault().post(new NamedSong("ADD_SONG", artistStore.getChild(groupPosition, childPosition)));
            }

        });

        adapter = artistAdapter;
        // The expandable wrapper goes inside and the swipe wrapper outside.
        wrappedAdapter = expandableManager.createWrappedAdapter(artistAdapter);
        wrappedAdapter = swipeManager.createWrappedAdapter(wrappedAdapter);

        final com.h6ah4i.android.widget.advrecyclerview.animator.GeneralItemAnimator animator = new com.h6ah4i.android.widget.advrecyclerview.animator.SwipeDismissItemAnimator();
        animator.setSupportsChangeAnimations(false);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(wrappedAdapter);  // requires *wrapped* adapter
        recyclerView.setItemAnimator(animator);
        recyclerView.setHasFixedSize(false);

        if (isLollipopOrAbove()) {
        }
        recyclerView.addItemDecoration(new com.h6ah4i.android.widget.advrecyclerview.decoration.SimpleListDividerDecorator(ContextCompat.getDrawable(getContext(), R.drawable.list_divider_h), true));

        // Attached after the adapter is set, in the order touch guard, swipe, then expandable.
        touchManager.attachRecyclerView(recyclerView);
        swipeManager.attachRecyclerView(recyclerView);
        expandableManager.attachRecyclerView(recyclerView);

        // The fast scroller follows this RecyclerView.
        fastScroller.attachRecyclerView(recyclerView);


    }
}
