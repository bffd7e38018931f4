/*
 * Binds the group list of an album store to an expandable, swipeable RecyclerView. Each pair's
 * MediaItem becomes a group row and its songs become the child rows. Every read goes through
 * getGroups, so a subclass can serve another store's list, and setGroups rewrites that list in
 * place. A tap on any row's container goes through one shared click listener to onItemClick, which
 * uses the expandable manager to turn the flat adapter position into a group and child before
 * calling the AlbumItemListener. A left swipe returns a pin action that rebinds the row and then
 * tells the listener; groups of type 1 never expand or swipe.
 */
package tr.priviria.musicplayer.adapter;

import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableItemViewHolder;
import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableSwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionDefault;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionMoveToSwipedDirection;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.utils.RecyclerViewAdapterUtils;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.List;

import tr.priviria.musicplayer.R;
import tr.priviria.musicplayer.playlist.AlbumStore;
import tr.priviria.musicplayer.playlist.MediaItem;
import tr.priviria.musicplayer.playlist.Song;
import tr.priviria.musicplayer.views.PagerSwipeItemFrameLayout;

/**
 * RecyclerView adapter of the album page: one group row per album that expands to the album's
 * songs. Swiping a row to the left pins the album or the song; tapping a song plays it. Group rows
 * of type 1 are artist headers (ArtistAdapter's page): they show the artist and neither expand nor
 * swipe.
 */
public class AlbumAdapter extends AbstractExpandableItemAdapter<AlbumAdapter.AlbumViewHolder, AlbumAdapter.SongViewHolder>
        implements ExpandableSwipeableItemAdapter<AlbumAdapter.AlbumViewHolder, AlbumAdapter.SongViewHolder> {

    /**
     * Callbacks the adapter raises. A tap on a group row calls onGroupClick. A tap on a song row
     * calls onChildClick and then onPlayClick with the row view and false. The pin callbacks come
     * from the swipe actions after the slide has ended. Each call is skipped while no listener is
     * set.
     */
    public interface AlbumItemListener {
        void onGroupClick(int groupPosition);
        void onChildClick(int groupPosition, int childPosition);
        void onPlayClick(View v, boolean isSwitch);
        void onGroupPinned(int groupPosition);
        void onChildPinned(int groupPosition, int childPosition);
    }

    /**
     * Redraws the swiped album row at rest and reports the pin once the slide has ended.
     */
    private static class GroupPinSwipeAction extends SwipeResultActionMoveToSwipedDirection {
        /**
         * Not final, because onCleanUp nulls it so that a finished action does not keep the
         * adapter alive.
         */
        private AlbumAdapter adapter;
        /**
         * The position at the time of the swipe; the listener receives this value even if the list
         * changed during the slide.
         */
        private final int groupPosition;

        GroupPinSwipeAction(AlbumAdapter adapter, int groupPosition) {
            this.adapter = adapter;
            this.groupPosition = groupPosition;
        }

        @Override
        protected void onPerformAction() {
            super.onPerformAction();
            // Rebinding the row runs onBindGroupViewHolder, which resets the slide amount to zero
            // and redraws the swipe background.
            adapter.expandableItemManager.notifyGroupItemChanged(groupPosition);
        }

        @Override
        protected void onSlideAnimationEnd() {
            super.onSlideAnimationEnd();
            // The listener is read when the slide ends, not when the swipe began, so a listener
            // cleared in between receives nothing.
            if (adapter.listener != null) {
                adapter.listener.onGroupPinned(groupPosition);
            }
        }

        @Override
        protected void onCleanUp() {
            super.onCleanUp();
            // The other callbacks dereference adapter, so none of them may run after this one.
            adapter = null;
        }
    }

    /**
     * Redraws the swiped song row at rest and reports the pin once the slide has ended.
     */
    private static class ChildPinSwipeAction extends SwipeResultActionMoveToSwipedDirection {
        private AlbumAdapter adapter;
        private final int groupPosition;
        private final int childPosition;

        ChildPinSwipeAction(AlbumAdapter adapter, int groupPosition, int childPosition) {
            this.adapter = adapter;
            this.groupPosition = groupPosition;
            this.childPosition = childPosition;
        }

        @Override
        protected void onPerformAction() {
            super.onPerformAction();
            // Rebinding the song row runs onBindChildViewHolder, which puts the row back at a
            // slide of zero.
            adapter.expandableItemManager.notifyChildItemChanged(groupPosition, childPosition);
        }

        @Override
        protected void onSlideAnimationEnd() {
            super.onSlideAnimationEnd();
            if (adapter.listener != null) {
                adapter.listener.onChildPinned(groupPosition, childPosition);
            }
        }

        @Override
        protected void onCleanUp() {
            super.onCleanUp();
            adapter = null;
        }
    }

    /**
     * Holds an album row, or an artist header row, whose layout has no album art and no album
     * title. A group row is an ExpandableItemViewHolder: the expandable manager only expands or collapses
     * on a tap on such a holder.
     */
    public static class AlbumViewHolder extends AbstractDraggableSwipeableItemViewHolder
            implements ExpandableItemViewHolder {
        /**
         * Written by the expandable manager through setExpandStateFlags; the adapter itself never
         * reads it.
         */
        private int expandStateFlags;
        public PagerSwipeItemFrameLayout swipeContainer;
        public ImageView albumArt;
        public TextView albumText;
        public TextView artistText;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            // The same view is the swipe container and the click target that the bind methods wire
            // up.
            swipeContainer = (PagerSwipeItemFrameLayout) itemView.findViewById(R.id.container);
            // For header rows, bind returns before touching albumArt or albumText.
            albumArt = (ImageView) itemView.findViewById(R.id.imageView_album_art);
            albumText = (TextView) itemView.findViewById(R.id.text_album_title);
            artistText = (TextView) itemView.findViewById(R.id.text_artist);
        }

        @Override
        public View getSwipeableContainerView() {
            return swipeContainer;
        }

        @Override
        public void setExpandStateFlags(int flags) {
            expandStateFlags = flags;
        }

        @Override
        public int getExpandStateFlags() {
            return expandStateFlags;
        }
    }

    /**
     * Holds a song row: title and duration text inside a container that both swipes and takes the
     * tap.
     */
    public static class SongViewHolder extends AbstractDraggableSwipeableItemViewHolder {
        public PagerSwipeItemFrameLayout swipeContainer;
        public TextView titleText;
        public TextView durationText;

        public SongViewHolder(View itemView) {
            super(itemView);
            swipeContainer = (PagerSwipeItemFrameLayout) itemView.findViewById(R.id.container);
            titleText = (TextView) itemView.findViewById(R.id.text_song_title);
            durationText = (TextView) itemView.findViewById(R.id.text_duration);
        }

        @Override
        public View getSwipeableContainerView() {
            return swipeContainer;
        }
    }

    /**
     * Maps flat positions to group and child positions and receives the item-changed notifications
     * from the pin actions.
     */
    private RecyclerViewExpandableItemManager expandableItemManager;
    /**
     * ArtistAdapter passes null here and overrides getGroups, so only getGroups may use this
     * field.
     */
    private AlbumStore albumStore;
    /**
     * May be null; every use checks for it first.
     */
    private AlbumItemListener listener;
    /**
     * One instance shared by every bound row, created once in the constructor instead of on each
     * bind.
     */
    private View.OnClickListener itemClickListener;

    /**
     * One oval crop reused for every album art load.
     */
    Transformation circleTransformation;

    public AlbumAdapter(RecyclerViewExpandableItemManager expandableItemManager, AlbumStore albumStore) {
        this.expandableItemManager = expandableItemManager;
        this.albumStore = albumStore;

        // Every tap is forwarded to onItemClick, which works out the row from the view.
        itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(v);
            }
        };

        circleTransformation = new RoundedTransformationBuilder()
                .oval(true)
                .build();

        // The expandable wrapper needs stable ids.
        setHasStableIds(true);
    }

    public void setItemListener(AlbumItemListener listener) {
        this.listener = listener;
    }

    /**
     * Puts the search filter's groups into the store's list, so the positions the fragment looks
     * up in the store are the shown ones; the fragment filters from its own full copy.
     */
    public void setGroups(List<Pair<MediaItem, List<Song>>> groups) {
        // Clears and refills the store's own list rather than replacing it, so groups must be a
        // different list: passing the store's list itself would empty it before addAll runs.
        getGroups().clear();
        getGroups().addAll(groups);
        notifyDataSetChanged();
    }

    /**
     * The store's list is read on every call, because its background load replaces it.
     */
    protected List<Pair<MediaItem, List<Song>>> getGroups() {
        return albumStore.getGroups();
    }

    /**
     * Turns the tapped row's flat position into its group and child; a song row also asks for
     * playback with the row view.
     */
    private void onItemClick(View v) {
        if (listener == null) {
            return;
        }
        // v is the swipe container; the parent item view leads to the holder and its position.
        final View itemView = RecyclerViewAdapterUtils.getParentViewHolderItemView(v);
        final int flatPosition = RecyclerViewAdapterUtils.getViewHolder(itemView).getAdapterPosition();
        // NO_POSITION means the row is no longer in the adapter, for example during a removal, so
        // the tap is dropped.
        if (flatPosition == RecyclerView.NO_POSITION) {
            return;
        }

        // Example: with group 0 expanded to three songs, flat 0 is group 0, flat 2 is group 0
        // child 1, and flat 4 is group 1.
        final long expandablePosition = expandableItemManager.getExpandablePosition(flatPosition);
        final int groupPosition = RecyclerViewExpandableItemManager.getPackedPositionGroup(expandablePosition);
        final int childPosition = RecyclerViewExpandableItemManager.getPackedPositionChild(expandablePosition);

        // Group rows carry no child position, so their packed child is NO_POSITION.
        if (childPosition == RecyclerView.NO_POSITION) {
            listener.onGroupClick(groupPosition);
        } else {
            listener.onChildClick(groupPosition, childPosition);
            listener.onPlayClick(itemView, false);
        }
    }

    @Override
    public int getGroupCount() {
        return getGroups().size();
    }

    @Override
    public int getChildCount(int groupPosition) {
        // A group with an empty song list has no children, so it expands to nothing.
        return getGroups().get(groupPosition).second.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // With stable ids on, each group's MediaItem id must be distinct from every other group's,
        // headers included, or the RecyclerView mixes up rows.
        return getGroups().get(groupPosition).first.getId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are positions within the group, so after a removal the following songs take
        // over the ids of the songs before them.
        return childPosition;
    }

    @Override
    public int getGroupItemViewType(int groupPosition) {
        // 0 album, 1 artist header
        return getGroups().get(groupPosition).first.getType();
    }

    @Override
    public int getChildItemViewType(int groupPosition, int childPosition) {
        // All song rows share one layout.
        return 0;
    }

    @Override
    public AlbumViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        // Any type other than 1 gets the album layout.
        final int layoutId = (viewType == 1) ? R.layout.item_artist_header : R.layout.item_album_group;
        View v = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new AlbumViewHolder(v);
    }

    @Override
    public SongViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_child, parent, false);
        return new SongViewHolder(v);
    }

    @Override
    public void onBindGroupViewHolder(AlbumViewHolder holder, int groupPosition, int viewType) {
        final MediaItem album = getGroups().get(groupPosition).first;

        // Set on every bind because holders are recycled between rows.
        holder.swipeContainer.setOnClickListener(itemClickListener);
        holder.artistText.setText(album.getArtist());

        // Header rows stop here: no art, no title and no swipe setup.
        if (album.getType() == 1) {
            return;
        }

        // fit() sizes the image to the ImageView. The placeholder shows until the load finishes,
        // and the oval transformation crops the result to a circle.
        Picasso.with(holder.itemView.getContext())
                .load(album.getUri())
                .fit()
                .placeholder(R.drawable.no_image)
                .transform(circleTransformation)
                .into(holder.albumArt);

        holder.albumText.setText(album.getTitle());

        // The flags come from the holder, so a recycled holder shows the swipe state of the row it
        // now displays.
        bindSwipeBackground(holder.swipeContainer, holder.getSwipeStateFlags());

        // Caps a left swipe at a tenth of the row width; the negative sign marks the leftward
        // direction.
        holder.setMaxLeftSwipeAmount(-0.1f);
        // Resetting the slide on each bind is what brings a pinned row back to rest once the pin
        // action has rebound it.
        holder.setSwipeItemHorizontalSlideAmount(0.0f);
    }

    @Override
    public void onBindChildViewHolder(SongViewHolder holder, int groupPosition, int childPosition, int viewType) {
        // Looks up both group and child in the current groups list, so the positions must match
        // that list.
        final Song song = getGroups().get(groupPosition).second.get(childPosition);

        holder.swipeContainer.setOnClickListener(itemClickListener);

        holder.titleText.setText(song.getTitle());
        holder.durationText.setText(song.getFormattedDuration());

        // Same background rule as for group rows.
        bindSwipeBackground(holder.swipeContainer, holder.getSwipeStateFlags());

        holder.setMaxLeftSwipeAmount(-0.1f);
        holder.setSwipeItemHorizontalSlideAmount(0.0f);
    }

    /**
     * Only acts when the library marks the swipe state as updated; otherwise the current
     * background stays. ACTIVE wins over SWIPING. For example, UPDATED plus SWIPING without ACTIVE
     * gives bg_item_swiping_state.
     */
    private void bindSwipeBackground(View swipeContainer, int swipeState) {
        if ((swipeState & SwipeableItemConstants.STATE_FLAG_IS_UPDATED) != 0) {
            int bgResId;

            if ((swipeState & SwipeableItemConstants.STATE_FLAG_IS_ACTIVE) != 0) {
                bgResId = R.drawable.bg_item_swiping_active_state;
            } else if ((swipeState & SwipeableItemConstants.STATE_FLAG_SWIPING) != 0) {
                bgResId = R.drawable.bg_item_swiping_state;
            } else {
                bgResId = R.drawable.bg_item_normal_state;
            }

            swipeContainer.setBackgroundResource(bgResId);
        }
    }

    /**
     * x and y are ignored, so a tap anywhere on an album row toggles it.
     */
    @Override
    public boolean onCheckCanExpandOrCollapseGroup(AlbumViewHolder holder, int groupPosition, int x, int y, boolean expand) {
        // A header row has no songs to show.
        return getGroupItemViewType(groupPosition) != 1;
    }

    /**
     * Rows swipe to the left only; a swipe to the right is left to the pager. A header row, which
     * has no songs to pin, does not swipe.
     */
    @Override
    public int onGetGroupItemSwipeReactionType(AlbumViewHolder holder, int groupPosition, int x, int y) {
        // Checked first, so header rows never receive the left-swipe flags.
        if (getGroupItemViewType(groupPosition) == 1) {
            return SwipeableItemConstants.REACTION_CAN_NOT_SWIPE_ANY;
        }
        return SwipeableItemConstants.REACTION_CAN_SWIPE_LEFT
                | SwipeableItemConstants.REACTION_CAN_NOT_SWIPE_RIGHT_WITH_RUBBER_BAND_EFFECT
                | SwipeableItemConstants.REACTION_MASK_START_SWIPE_RIGHT;
    }

    /**
     * Song rows always take the same swipe reactions as album rows; nothing here refuses a song.
     */
    @Override
    public int onGetChildItemSwipeReactionType(SongViewHolder holder, int groupPosition, int childPosition, int x, int y) {
        return SwipeableItemConstants.REACTION_CAN_SWIPE_LEFT
                | SwipeableItemConstants.REACTION_CAN_NOT_SWIPE_RIGHT_WITH_RUBBER_BAND_EFFECT
                | SwipeableItemConstants.REACTION_MASK_START_SWIPE_RIGHT;
    }

    @Override
    public void onSetGroupItemSwipeBackground(AlbumViewHolder holder, int groupPosition, int type) {
        // Clears the item view's background for every swipe type, leaving only the container's
        // state background visible.
        holder.itemView.setBackgroundResource(0);
    }

    @Override
    public void onSetChildItemSwipeBackground(SongViewHolder holder, int groupPosition, int childPosition, int type) {
        // Same as for group rows; type is ignored.
        holder.itemView.setBackgroundResource(0);
    }

    @Override
    public SwipeResultAction onSwipeGroupItem(AlbumViewHolder holder, int groupPosition, int result) {
        // Only a completed left swipe pins. Any other result gets the default action, which
        // returns the row to place without a callback.
        if (result == SwipeableItemConstants.RESULT_SWIPED_LEFT) {
            return new GroupPinSwipeAction(this, groupPosition);
        }
        return new SwipeResultActionDefault();
    }

    @Override
    public SwipeResultAction onSwipeChildItem(SongViewHolder holder, int groupPosition, int childPosition, int result) {
        // As for groups: only a left swipe pins a song.
        if (result == SwipeableItemConstants.RESULT_SWIPED_LEFT) {
            return new ChildPinSwipeAction(this, groupPosition, childPosition);
        }
        return new SwipeResultActionDefault();
    }
}
