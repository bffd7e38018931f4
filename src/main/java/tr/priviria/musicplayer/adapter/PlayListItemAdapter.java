/*
 * Feeds the play queue to a RecyclerView whose rows can be dragged by a handle and swiped.
 * bindSongItem fills each row with cover art, title and artist. It also shows an equalizer on the
 * row at PlaybackController's current index and sets a background from the drag and swipe state.
 * Swipes go through onGetSwipeReactionType and onSwipeItem to one of three result actions, each of
 * which changes the data source and then notifies the view. Drags start only on the handle and end
 * in onMoveItem. The queue-level helpers cast the data source to QueueAdapter and notify the view
 * after each change.
 */
package tr.priviria.musicplayer.adapter;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Transformation;
import com.squareup.picasso.Picasso;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import java.util.List;

import tr.priviria.musicplayer.R;
import tr.priviria.musicplayer.playlist.PlaylistAdapter;
import tr.priviria.musicplayer.playlist.QueueAdapter;
import tr.priviria.musicplayer.playlist.Song;
import tr.priviria.musicplayer.playlist.TrackItem;
import tr.priviria.musicplayer.services.PlaybackController;
import tr.priviria.musicplayer.util.DrawableUtils;
import tr.priviria.musicplayer.util.ViewTouchUtils;
import tr.priviria.musicplayer.views.PagerSwipeItemFrameLayout;

public class PlayListItemAdapter extends RecyclerView.Adapter
        implements com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter, SwipeableItemAdapter<PlayListItemAdapter.PlayListViewHolder> {

    public static interface OnItemActionListener {
        void onItemClicked(View view, boolean pinned);
        void onItemSwipeRemoved(int position);
        void onItemSwipeActivated(int position);
    }

    /**
     * Used for a right swipe on a checked item, and for any other result that has a valid
     * position. It unchecks a checked item and rebinds it, which puts its slide amount back to 0.
     */
    private static class DefaultSwipeAction extends com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionDefault {
        private PlayListItemAdapter adapter;
        private final int position;

        DefaultSwipeAction(PlayListItemAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        protected void onPerformAction() {
            super.onPerformAction();

            TrackItem item = adapter.dataSource.getItem(position);
            if (item.isChecked()) {
                item.setChecked(false);
                adapter.notifyItemChanged(position);
            }
        }

        @Override
        protected void onCleanUp() {
            super.onCleanUp();
            adapter = null;
        }
    }

    /**
     * Used for a right swipe on an unchecked item. The library moves the row out in the swiped
     * direction, and onPerformAction detaches the item and reports the removal itself.
     */
    private static class RemoveSwipeAction extends com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionMoveToSwipedDirection {
        private PlayListItemAdapter adapter;
        private final int position;

        RemoveSwipeAction(PlayListItemAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        protected void onPerformAction() {
            super.onPerformAction();

            adapter.dataSource.detach(position);
            adapter.notifyItemRemoved(position);
        }

        @Override
        protected void onCleanUp() {
            super.onCleanUp();
            adapter = null;
        }

        @Override
        protected void onSlideAnimationEnd() {
            super.onSlideAnimationEnd();

            // position is the index the item had before it was detached, so the listener learns
            // where the item was.
            if (adapter.listener != null) {
                adapter.listener.onItemSwipeRemoved(position);
            }
        }
    }

    /**
     * Used for a left swipe. It checks an unchecked item, so bindSongItem keeps that row slid out
     * of the window, and it flags the item for the listener.
     */
    private static class PinSwipeAction extends com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionMoveToSwipedDirection {
        private PlayListItemAdapter adapter;
        private final int position;
        private boolean flagged;

        PinSwipeAction(PlayListItemAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        protected void onPerformAction() {
            super.onPerformAction();

            TrackItem item = adapter.dataSource.getItem(position);
            if(!item.isChecked()){
                // The item is checked before notifyItemChanged, so the rebind reads the new state.
                item.setChecked(true);
                adapter.notifyItemChanged(position);

                flagged = true;
            }
        }

        @Override
        protected void onCleanUp() {
            super.onCleanUp();
            adapter = null;
        }

        @Override
        protected void onSlideAnimationEnd() {
            super.onSlideAnimationEnd();
            // flagged is set only when onPerformAction() checked a previously unchecked item.
            if (flagged && adapter.listener != null) {
                adapter.listener.onItemSwipeActivated(position);
            }
        }
    }

    /**
     * Inner holder for queue rows. The swipe container holds the drag handle, the art, the texts
     * and the equalizer.
     */
    public class PlayListViewHolder extends com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder {
        public PagerSwipeItemFrameLayout swipeContainer;
        public View dragHandle;
        public ImageView albumArt;
        public TextView titleText;
        public TextView artistText;
        public EqualizerView equalizerView;


        public PlayListViewHolder(View itemView) {
            super(itemView);
            swipeContainer = (PagerSwipeItemFrameLayout) itemView.findViewById(R.id.container);
            dragHandle = itemView.findViewById(R.id.drag_handle);
            albumArt = (ImageView)itemView.findViewById(R.id.imageView_album_art);
            titleText = (TextView)itemView.findViewById(R.id.text_song_title);
            artistText = (TextView)itemView.findViewById(R.id.text_artist);
            equalizerView = (EqualizerView)itemView.findViewById(R.id.equalizer_view);
        }

        @Override
        public View getSwipeableContainerView() {
            // The swipe library slides the whole container, which holds the drag handle.
            return swipeContainer;
        }
    }

    /**
     * Receives clicks and swipe results. It may be null, and each call site checks for that.
     */
    private PlayListItemAdapter.OnItemActionListener listener;
    /**
     * Any PlaylistAdapter is accepted, but clearItems, clearStates, addItems and replaceItems cast
     * it to QueueAdapter and throw ClassCastException for any other type.
     */
    private PlaylistAdapter dataSource;
    private View.OnClickListener itemClickListener;
    private View.OnClickListener itemActionClickListener;

    /**
     * Oval crop for album art. It is built once in the constructor and shared by every Picasso
     * load.
     */
    Transformation circleTransformation;
    /**
     * Set in onCreateViewHolder from the parent, which runs before any bind that passes it to
     * Picasso.
     */
    private Context context;

    public PlayListItemAdapter(PlaylistAdapter adapter) {
        dataSource = adapter;

        itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(v);
            }
        };

        itemActionClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemActionClick(v);
            }
        };


        circleTransformation = new com.makeramen.roundedimageview.RoundedTransformationBuilder()
                .oval(true)
                .build();


        // getItemId returns the track id at each position, and stable ids need that id to be
        // unique and fixed for each item.
        setHasStableIds(true);
    }

    private void onItemClick(View view) {
        if (listener != null) {
            listener.onItemClicked(view, true);
        }
    }

    /**
     * Maps the clicked swipe container back to the row's item view and reports it with pinned as
     * false. Clicks on the whole row report pinned as true.
     */
    private void onItemActionClick(View v) {
        if (listener != null) {
            listener.onItemClicked(com.h6ah4i.android.widget.advrecyclerview.utils.RecyclerViewAdapterUtils.getParentViewHolderItemView(v), false);
        }
    }

    /**
     * Delegates to getDropTarget, which gives no range for any item.
     */
    @Override
    public com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange onGetItemDraggableRange(RecyclerView.ViewHolder holder, int position) {
        return getDropTarget((PlayListViewHolder) holder, position);
    }

    /**
     * Every row gets the same reaction: right swipes are allowed, left swipes are pulled back with
     * a rubber band, and a swipe cannot be started by moving left.
     */
    @Override
    public int onGetSwipeReactionType(PlayListViewHolder holder, int position, int x, int y) {
        return SwipeableItemConstants.REACTION_CAN_SWIPE_RIGHT
                | SwipeableItemConstants.REACTION_CAN_NOT_SWIPE_LEFT_WITH_RUBBER_BAND_EFFECT
                | SwipeableItemConstants.REACTION_MASK_START_SWIPE_LEFT;
    }

    /**
     * Every view type gets the same item_list layout. The context is kept for Picasso in
     * bindSongItem.
     */
    @Override
    public PlayListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();

        PlayListViewHolder viewHolder;
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list, parent, false);
        viewHolder = new PlayListViewHolder(v);

        return viewHolder;
    }

    @Override
    public com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction onSwipeItem(PlayListViewHolder holder, int position, int result) {
        Log.d("PlayListItemAdapter", "onSwipeItem(position = " + position + ", result = " + result + ")");

        com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction swipeAction = null;

        switch (result) {
            case SwipeableItemConstants.RESULT_SWIPED_LEFT:
                swipeAction = new PinSwipeAction(this, position);
                break;
            case SwipeableItemConstants.RESULT_SWIPED_RIGHT:
                // A right swipe on a checked item only unchecks it. On an unchecked item it
                // removes the item.
                if(dataSource.getItem(position).isChecked()){
                    swipeAction = new DefaultSwipeAction(this, position);
                } else{
                    swipeAction = new RemoveSwipeAction(this, position);
                }
                break;
            // Other results, such as a cancel, run the default action while the position is valid.
            // With NO_POSITION, null is returned.
            default:
                if (position != RecyclerView.NO_POSITION) {
                    swipeAction = new DefaultSwipeAction(this, position);
                }
                break;
        }

        return swipeAction;
    }

    @Override
    public int getItemCount() {
        return dataSource.getCount();
    }

    @Override
    public long getItemId(int position) {
        return dataSource.getItem(position).getId();
    }

    /**
     * Empties the queue and redraws all rows. The data source must be a QueueAdapter.
     */
    public void clearItems(){
        ((QueueAdapter)dataSource).clear();
        notifyDataSetChanged();
    }

    /**
     * Asks the queue to refresh its current item, then rebinds every row so the equalizer follows
     * the new index.
     */
    public void clearStates(){
        ((QueueAdapter)dataSource).updateCurrent();
        notifyDataSetChanged();
    }

    /**
     * The new song is appended, so it sits at count - 1. For example, with 4 songs before, the
     * count becomes 5 and position 4 is reported as inserted.
     */
    public void addItem(Song song){
        dataSource.addItem(song);
        notifyItemInserted(dataSource.getCount()-1);
    }

    /**
     * Example: with 3 songs before and 2 appended, the count is 5, so the inserted range starts at
     * 5 - 2 = 3 with a size of 2.
     */
    public void addItems(List<Song> songs){
        ((QueueAdapter)dataSource).appendAll(songs);
        // Every appended song is reported as inserted, after the songs that were there before.
        notifyItemRangeInserted(dataSource.getCount()-songs.size(), songs.size());
    }

    /**
     * The whole contents change, so every row is redrawn instead of reporting single moves.
     */
    public void replaceItems(List<Song> songs){
        ((QueueAdapter)dataSource).replaceAll(songs);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return dataSource.getItem(position).getType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSongItem((PlayListViewHolder) holder, position);
    }

    public void setOnItemActionListener(PlayListItemAdapter.OnItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Binds the row at position. Each item is cast to Song for its uri, title and artist, so every
     * item in the source must be a Song.
     */
    public void bindSongItem(PlayListViewHolder holder, int position) {
        final TrackItem item = dataSource.getItem(position);

        holder.itemView.setOnClickListener(itemClickListener);
        holder.swipeContainer.setOnClickListener(itemActionClickListener);

        Picasso.with(context)
                .load(((Song) item).getUri())
                .fit()
                .placeholder(R.drawable.no_image)
                .transform(circleTransformation)
                .into(holder.albumArt);

        holder.titleText.setText(((Song) item).getTitle());
        holder.artistText.setText(((Song) item).getArtist());

        // Only the row at the controller's current index shows the equalizer. It animates when the
        // playback state is 0 and stops otherwise. Every other row hides it with GONE, so a
        // recycled holder does not keep showing it.
        if(PlaybackController.currentIndex == position){
            holder.equalizerView.setVisibility(View.VISIBLE);
            if(PlaybackController.getPlaybackState() == 0){
                holder.equalizerView.animateBars();
            } else{
                holder.equalizerView.stopBars();
            }
        } else {
            holder.equalizerView.setVisibility(View.GONE);
        }

        final int dragState = holder.getDragStateFlags();
        final int swipeState = holder.getSwipeStateFlags();

        // The background changes only when a drag or swipe flag is marked as updated. Drag states
        // are checked before swipe states, so a row flagged for both gets the drag background.
        if (((dragState & DraggableItemConstants.STATE_FLAG_IS_UPDATED) != 0) ||
                ((swipeState & SwipeableItemConstants.STATE_FLAG_IS_UPDATED) != 0)) {

            int bgResId;

            if ((dragState & DraggableItemConstants.STATE_FLAG_IS_ACTIVE) != 0) {
                bgResId = R.drawable.bg_item_dragging_active_state;

                // reset the foreground's drawable state of the dragged item
                DrawableUtils.clearState(holder.swipeContainer.getForeground());

            } else if ((dragState & DraggableItemConstants.STATE_FLAG_DRAGGING) != 0) {
                bgResId = R.drawable.bg_item_dragging_state;
            } else if ((swipeState & SwipeableItemConstants.STATE_FLAG_IS_ACTIVE) != 0) {
                bgResId = R.drawable.bg_item_swiping_active_state;
            } else if ((swipeState & SwipeableItemConstants.STATE_FLAG_SWIPING) != 0) {
                bgResId = R.drawable.bg_item_swiping_state;
            } else {
                bgResId = R.drawable.bg_item_normal_state;
            }

            holder.swipeContainer.setBackgroundResource(bgResId);
        }

        // A checked item is held slid fully out of the window to the left. An unchecked item rests
        // at 0.
        holder.setSwipeItemHorizontalSlideAmount(item.isChecked() ? SwipeableItemConstants.OUTSIDE_OF_THE_WINDOW_LEFT : 0.0f);
    }

    /**
     * Every state falls to the default branch, which clears the item view's background.
     */
    @Override
    public void onSetSwipeBackground(PlayListViewHolder holder, int position, int state) {
        switch (state){
            default:
                holder.itemView.setBackgroundResource(0);
                return;
        }
    }

    @Override
    public boolean onCheckCanStartDrag(RecyclerView.ViewHolder holder, int position, int x, int y) {
        return isDragHandleHit((PlayListViewHolder) holder, position, x, y);
    }

    /**
     * Example of the offsets: a container left of 16 and a translation of 10.4 give 16 + (int)
     * 10.9 = 26, so a touch at x 40 is tested at 14 inside the container.
     */
    public boolean isDragHandleHit(PlayListViewHolder holder, int position, int x, int y) {
        View v = holder.swipeContainer;
        View dragHandle = holder.dragHandle;

        // The offsets add the handle's container position and its translation, rounded by the
        // +0.5f. This maps the touch point from the item's coordinates into the container's
        // coordinates, where the drag handle is tested.
        int offsetX = v.getLeft() + (int) (ViewCompat.getTranslationX(v) + 0.5f);
        int offsetY = v.getTop() + (int) (ViewCompat.getTranslationY(v) + 0.5f);

        return ViewTouchUtils.isTouchInside(dragHandle, x - offsetX, y - offsetY);
    }

    /**
     * Called as the dragged row crosses other rows. The data source moves the item first, then the
     * view animates the same move.
     */
    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        Log.d("PlayListItemAdapter", "onMoveItem(fromPosition = " + fromPosition + ", toPosition = " + toPosition + ")");

        // A drop on the same position needs no change and no notification.
        if (fromPosition == toPosition) {
            return;
        }

        dataSource.moveItem(fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Returning null gives no draggable range for any item.
     */
    public com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange getDropTarget(PlayListViewHolder holder, int position) {
        return null;
    }
}
