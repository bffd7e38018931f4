/*
 * Shows the playback queue as a list reordered by long-press drag and trimmed by swipe, and
 * applies event-bus messages to it. onCreateView makes a QueueAdapter as the backing store and
 * binds PlaybackController to it; onViewCreated builds a PlayListItemAdapter over the same store,
 * wraps it for dragging and swiping, and wires the floating menu's clear, save and open actions.
 * Messages received between onStart and onStop append songs, load or save a named playlist through
 * MusicDao, or dismiss the snackbar, and count changes are followed by updateEmptyView. onPause
 * saves the queue; onDestroyView releases the list machinery.
 */
package tr.priviria.musicplayer.fragments;

import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import tr.priviria.musicplayer.R;
import tr.priviria.musicplayer.adapter.PlayListItemAdapter;
import tr.priviria.musicplayer.data.MusicDao;
import tr.priviria.musicplayer.dialogs.PlaylistDialog;
import tr.priviria.musicplayer.dialogs.SavePlaylistDialog;
import tr.priviria.musicplayer.model.KeyValue;
import tr.priviria.musicplayer.model.Label;
import tr.priviria.musicplayer.model.NameCount;
import tr.priviria.musicplayer.model.NamedSong;
import tr.priviria.musicplayer.model.NamedSongs;
import tr.priviria.musicplayer.playlist.PlaylistAdapter;
import tr.priviria.musicplayer.playlist.QueueAdapter;
import tr.priviria.musicplayer.services.PlaybackController;
import tr.priviria.views.scrollbar.RecyclerFastScroller;

public class PlaylistFragment extends TitledFragment {
    /**
     * Reads a named playlist's songs for REPLACE_PLAYLIST and writes the current queue under a
     * name for SAVE_PLAYLIST; a new one is created in each onCreateView.
     */
    MusicDao playlistManager;
    private FloatingActionMenu fabMenu;
    private RecyclerFastScroller fastScroller;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * The unwrapped PlayListItemAdapter; event handlers cast it back to that type, and its item
     * count drives the empty-state image.
     */
    private RecyclerView.Adapter songAdapter;
    /**
     * The outermost adapter handed to the RecyclerView: a swipe wrapper around a drag wrapper
     * around songAdapter, released through WrapperAdapterUtils.releaseAll in onDestroyView.
     */
    private RecyclerView.Adapter wrappedAdapter;
    private RecyclerViewDragDropManager dragDropManager;
    private com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager swipeManager;
    private com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager touchManager;
    /**
     * Typed as PlaylistAdapter but only ever assigned a QueueAdapter in onCreateView, which the
     * casts in this class rely on; PlaybackController and the list adapter share this one
     * instance, so a list position is also a queue index.
     */
    private PlaylistAdapter playlistStore;
    private ViewGroup rootView;
    private ImageView emptyView;
    /**
     * The last snackbar shown, kept so a PAGE_DRAGGING message can dismiss it.
     */
    private Snackbar snackbar;

    private void playClickedItem(final View view, final boolean pinned) {
        // getChildAdapterPosition returns NO_POSITION for a view the adapter no longer binds, for
        // example one being animated out, so such clicks are ignored; otherwise the position goes
        // straight to the controller as a queue index.
        final int childAdapterPosition = this.recyclerView.getChildAdapterPosition(view);
        if (childAdapterPosition != RecyclerView.NO_POSITION) {
            PlaybackController.playSongAt(childAdapterPosition);
        }
    }

    private boolean supportsLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    private void updateEmptyView() {
        // Nothing else toggles the empty image, so every path that changes the item count calls
        // this afterwards; zero items shows it, one or more hides it.
        if (this.songAdapter.getItemCount() == 0) {
            this.emptyView.setVisibility(View.VISIBLE);
        } else {
            this.emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public String getTitle() {
        return "playlist";
    }

    public void insertItem(final int position) {
        // Used by the snackbar's UNDO action: after the store puts an item back at position, this
        // announces the single insertion and scrolls so the restored row is on screen.
        this.songAdapter.notifyItemInserted(position);
        this.recyclerView.scrollToPosition(position);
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
        menuInflater.inflate(R.menu.menu_playlist, menu);
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        this.playlistStore = new QueueAdapter(this.getContext());
        // The controller's queue is cleared and then bound to the freshly created store; onResume
        // repeats the same pair.
        PlaybackController.clearQueue();
        PlaybackController.initialize(this.getContext(), (QueueAdapter) this.playlistStore);
        this.playlistManager = new MusicDao(this.getContext());
        this.rootView = (ViewGroup) layoutInflater.inflate(R.layout.fragment_playlist, viewGroup, false);
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        // Tear-down order: the gesture managers are released first, then the RecyclerView drops
        // its animator and adapter before the wrapper chain is released, and every reference is
        // nulled so the views and adapters can be collected while the fragment itself lives on.
        if (this.dragDropManager != null) {
            this.dragDropManager.release();
            this.dragDropManager = null;
        }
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
        this.songAdapter = null;
        this.layoutManager = null;
        super.onDestroyView();
    }

    @Subscribe
    public void onMessageEvent(final NameCount nameCount) {
        // Any NameCount message redraws every row. This fragment also receives its own
        // UPDATE_SONG_LIST posts, since it is registered whenever its handlers post them, so each
        // added song ends up here too.
        this.songAdapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onMessageEvent(final KeyValue keyValue) {
        // The key picks the action and value names the playlist. REPLACE_PLAYLIST swaps the list's
        // items for that playlist's stored songs; SAVE_PLAYLIST writes the current queue under
        // that name and confirms with a snackbar; any other key only refreshes the empty image.
        if (keyValue.key.equals("REPLACE_PLAYLIST")) {
            ((PlayListItemAdapter) this.songAdapter).replaceItems(this.playlistManager.getPlaylistSongs(keyValue.value));
        } else if (keyValue.key.equals("SAVE_PLAYLIST")) {
            this.playlistManager.savePlaylist(((QueueAdapter) this.playlistStore).getQueue(), keyValue.value);
            (this.snackbar = Snackbar.make(this.rootView, "Playlist saved.", Snackbar.LENGTH_SHORT)).show();
        }
        this.updateEmptyView();
    }

    @Subscribe
    public void onMessageEvent(final NamedSong namedSong) {
        // SONG_TAG_CHANGED only resets the adapter's per-item states. Every other name appends the
        // song and posts UPDATE_SONG_LIST with -1; ADD_SONG_AND_PLAY then plays the store's last
        // index, count - 1, so with five songs after the append it plays index 4.
        if (namedSong.name.equals("SONG_TAG_CHANGED")) {
            ((PlayListItemAdapter) this.songAdapter).clearStates();
        } else {
            ((PlayListItemAdapter) this.songAdapter).addItem(namedSong.song);
            this.updateEmptyView();
            EventBus.getDefault().post(new NameCount("UPDATE_SONG_LIST", -1));
            if (namedSong.name.equals("ADD_SONG_AND_PLAY")) {
                PlaybackController.playSongAt(this.playlistStore.getCount() - 1);
            }
        }
    }

    @Subscribe
    public void onMessageEvent(final NamedSongs namedSongs) {
        ((PlayListItemAdapter) this.songAdapter).addItems(namedSongs.songs);
        this.updateEmptyView();
        EventBus.getDefault().post(new NameCount("UPDATE_SONG_LIST", -1));
    }

    @Subscribe
    public void onMessageEvent(final Label label) {
        // Label names other than PAGE_DRAGGING are ignored here.
        if (label.name.equals("PAGE_DRAGGING")) {
            if (this.snackbar != null) {
                this.snackbar.dismiss();
            }
        }
    }

    @Override
    public void onPause() {
        // The queue is saved on every pause. dragDropManager is non-null only while the view
        // exists.
        this.dragDropManager.cancelDrag();
        ((QueueAdapter) this.playlistStore).save();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume clears the controller's queue and binds it again to this fragment's store,
        // the same steps as in onCreateView.
        PlaybackController.clearQueue();
        PlaybackController.initialize(this.getContext(), (QueueAdapter) this.playlistStore);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subscribing only between onStart and onStop means handlers run only while the view
        // exists, so songAdapter and rootView are set when they use them.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onViewCreated(final View view, final Bundle bundle) {
        super.onViewCreated(view, bundle);

        (this.fabMenu = (FloatingActionMenu) this.getView().findViewById(R.id.fab_menu)).setClosedOnTouchOutside(true);
        ((FloatingActionButton) this.fabMenu.findViewById(R.id.menu_item_clear)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                ((PlayListItemAdapter) PlaylistFragment.this.songAdapter).clearItems();
                PlaylistFragment.this.fabMenu.close(true);
                PlaylistFragment.this.updateEmptyView();
            }
        });
        ((FloatingActionButton) this.fabMenu.findViewById(R.id.menu_item_playlist_save)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                PlaylistFragment.this.fabMenu.close(true);
                // With zero items nothing is saved and a snackbar says so; otherwise the save
                // dialog opens under the tag fragment_save.
                if (PlaylistFragment.this.songAdapter.getItemCount() <= 0) {
                    (PlaylistFragment.this.snackbar = Snackbar.make(PlaylistFragment.this.rootView, "No song!", Snackbar.LENGTH_SHORT)).show();
                } else {
                    final FragmentManager supportFragmentManager = PlaylistFragment.this.getActivity().getSupportFragmentManager();
                    final SavePlaylistDialog savePlaylistDialog = new SavePlaylistDialog();
                    savePlaylistDialog.show(supportFragmentManager, "fragment_save");
                }
            }
        });
        ((FloatingActionButton) this.fabMenu.findViewById(R.id.menu_item_playlist_open)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                PlaylistFragment.this.fabMenu.close(true);
                // The open-playlist dialog is shown under the tag fragment_open.
                final FragmentManager supportFragmentManager = PlaylistFragment.this.getActivity().getSupportFragmentManager();
                final PlaylistDialog playlistDialog = new PlaylistDialog();
                playlistDialog.show(supportFragmentManager, "fragment_open");
            }
        });

        this.fastScroller = (RecyclerFastScroller) this.getView().findViewById(R.id.fast_scroller);
        this.recyclerView = (RecyclerView) this.getView().findViewById(R.id.recycler_view);
        this.layoutManager = new LinearLayoutManager(this.getContext());
        // The touch guard swallows vertical scroll gestures while item animations are running.
        this.touchManager = new com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager();
        this.touchManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
        this.touchManager.setEnabled(true);
        (this.dragDropManager = new RecyclerViewDragDropManager()).setDraggingItemShadowDrawable((NinePatchDrawable) ContextCompat.getDrawable(this.getContext(), R.drawable.material_shadow_z3));
        this.dragDropManager.setInitiateOnLongPress(true);
        this.dragDropManager.setInitiateOnMove(false);
        (this.swipeManager = new com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager()).setOnItemSwipeEventListener(new com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager.OnItemSwipeEventListener() {
            @Override
            public void onItemSwipeStarted(final int position) {
                // The same cancelDrag() call is made on pause.
                PlaylistFragment.this.dragDropManager.cancelDrag();
            }

            @Override
            public void onItemSwipeFinished(final int position, final int result, final int afterSwipeReaction) {
            }
        });
        // The list adapter reads the same store that PlaybackController was bound to, so taps can
        // hand list positions straight to playSongAt.
        final PlayListItemAdapter playListItemAdapter = new PlayListItemAdapter(this.playlistStore);
        playListItemAdapter.setOnItemActionListener(new PlayListItemAdapter.OnItemActionListener() {
            @Override
            public void onItemClicked(final View view, final boolean pinned) {
                PlaylistFragment.this.playClickedItem(view, pinned);
            }

            @Override
            public void onItemSwipeActivated(final int position) {
            }

            @Override
            public void onItemSwipeRemoved(final int position) {
                // A swiped-away row gets a long snackbar with UNDO. flushPending's result is
                // treated as the restored position; a negative value skips the insertion and only
                // the empty image is refreshed.
                PlaylistFragment.this.updateEmptyView();
                (PlaylistFragment.this.snackbar = Snackbar.make(PlaylistFragment.this.rootView, "Item removed", Snackbar.LENGTH_LONG)).setAction("UNDO", new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        final int restoredPosition = PlaylistFragment.this.playlistStore.flushPending();
                        if (restoredPosition >= 0) {
                            PlaylistFragment.this.insertItem(restoredPosition);
                        }
                        PlaylistFragment.this.updateEmptyView();
                    }
                });
                PlaylistFragment.this.snackbar.setActionTextColor(ContextCompat.getColor(PlaylistFragment.this.getContext(), R.color.snackbar_action_color_done));
                PlaylistFragment.this.snackbar.show();
            }
        });
        this.songAdapter = playListItemAdapter;
        // the list adapter is wrapped first for dragging, then for swiping
        this.wrappedAdapter = this.dragDropManager.createWrappedAdapter(playListItemAdapter);
        this.wrappedAdapter = this.swipeManager.createWrappedAdapter(this.wrappedAdapter);
        // SwipeDismissItemAnimator animates swiped rows out; with change animations off, item
        // change notifications rebind rows in place instead of cross-fading.
        final com.h6ah4i.android.widget.advrecyclerview.animator.GeneralItemAnimator itemAnimator = new com.h6ah4i.android.widget.advrecyclerview.animator.SwipeDismissItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.setAdapter(this.wrappedAdapter);
        this.recyclerView.setItemAnimator(itemAnimator);
        if (this.supportsLollipop()) {}
        this.recyclerView.addItemDecoration(new com.h6ah4i.android.widget.advrecyclerview.decoration.SimpleListDividerDecorator(ContextCompat.getDrawable(this.getContext(), R.drawable.list_divider_h), true));
        // The managers are attached only after the adapter, animator and divider are set, touch
        // guard first.
        this.touchManager.attachRecyclerView(this.recyclerView);
        this.swipeManager.attachRecyclerView(this.recyclerView);
        this.dragDropManager.attachRecyclerView(this.recyclerView);
        this.fastScroller.attachRecyclerView(this.recyclerView);
        // Looked up last and then refreshed, since updateEmptyView needs both this view and
        // songAdapter to be set.
        this.emptyView = (ImageView) this.getView().findViewById(R.id.empty_view);
        this.updateEmptyView();
    }
}
