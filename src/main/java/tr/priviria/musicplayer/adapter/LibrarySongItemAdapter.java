/*
 * Feeds a swipeable RecyclerView from a SongAdapter, with an ad row at position 0 and song rows
 * after it. onCreateViewHolder picks the row kind from getItemViewType, and bindSongItem fills
 * song rows with cover art, title, artist and a background that follows the swipe state. A swipe
 * goes through onGetSwipeReactionType and then onSwipeItem, which returns one of three swipe
 * result actions. Each action holds the adapter only until its onCleanUp and changes the data
 * source before it notifies the view. updateItems brings the song list in line with a new list in
 * three ordered passes: removals, inserts and moves, each one notifying the view.
 */
package tr.priviria.musicplayer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Transformation;
import com.squareup.picasso.Picasso;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants;

import java.util.List;

import tr.priviria.musicplayer.R;
import tr.priviria.musicplayer.playlist.PlaylistAdapter;
import tr.priviria.musicplayer.playlist.SongAdapter;
import tr.priviria.musicplayer.playlist.Song;
import tr.priviria.musicplayer.playlist.TrackItem;
import tr.priviria.musicplayer.views.PagerSwipeItemFrameLayout;

public class LibrarySongItemAdapter extends RecyclerView.Adapter
        implements SwipeableItemAdapter {

    /**
     * Callbacks to the screen that owns the list. The listener may be null, and every call site
     * checks for that before calling.
     */
    public static interface OnItemActionListener {
        void onItemClicked(View view, boolean pinned);
        void onItemSwipeRemoved(int position);
        void onItemSwipeActivated(int position);
    }

    /**
     * Used for a right swipe on a checked item, and for any other result that has a valid
     * position. The row goes back to its default position, and a checked item is unchecked.
     */
    private static class DefaultSwipeAction extends com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionDefault {
        private LibrarySongItemAdapter adapter;
        private final int position;

        DefaultSwipeAction(LibrarySongItemAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        protected void onPerformAction() {
            // The adapter reference is cleared in onCleanUp(), so this must run before that.
            super.onPerformAction();

            // The item is read at the index captured when the swipe began. notifyItemChanged
            // rebinds the row, so bindSongItem sets its slide amount again from the new unchecked
            // state.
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
     * Used for every left swipe: the row moves off in the swiped direction. It leaves the checked
     * state as it is, rebinds an unchecked row and records that in flagged for
     * onSlideAnimationEnd.
     */
    private static class PinSwipeAction extends com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionMoveToSwipedDirection {
        private LibrarySongItemAdapter adapter;
        private final int position;
        /**
         * Carries the outcome of onPerformAction over to onSlideAnimationEnd.
         */
        private boolean flagged;

        PinSwipeAction(LibrarySongItemAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        protected void onPerformAction() {
            super.onPerformAction();

            TrackItem item = adapter.dataSource.getItem(position);
            if(!item.isChecked()){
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
            // flagged is only true when the item was unchecked at onPerformAction(), so checked items never fire
            // onItemSwipeActivated.
            if (flagged && adapter.listener != null) {
                adapter.listener.onItemSwipeActivated(position);
            }
        }
    }

    /**
     * Used for a right swipe on an unchecked item. The library animates the row away, and
     * onPerformAction detaches the item from the data source before reporting the removal, so the
     * count and the view stay in step.
     */
    private static class RemoveSwipeAction extends com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionRemoveItem {
        private LibrarySongItemAdapter adapter;
        private final int position;

        RemoveSwipeAction(LibrarySongItemAdapter adapter, int position) {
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

            // position is the index captured when the swipe began. The item there has already been
            // removed by onPerformAction().
            if (adapter.listener != null) {
                adapter.listener.onItemSwipeRemoved(position);
            }
        }
    }

    /**
     * One holder type for both row kinds, so the ad row and the song rows share one adapter
     * signature. The ad row uses this class directly.
     */
    public static class SwipeBaseViewHolder extends com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder {
        public SwipeBaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holder for song rows. swipeContainer and containerView come from the same container id, one
     * typed for swiping and one as a plain View.
     */
    public static class LibrarySongViewHolder extends SwipeBaseViewHolder {
        public PagerSwipeItemFrameLayout swipeContainer;
        public View containerView;
        public ImageView albumArt;
        public TextView titleText;
        public TextView artistText;

        public LibrarySongViewHolder(View itemView) {
            super(itemView);
            swipeContainer = (PagerSwipeItemFrameLayout) itemView.findViewById(R.id.container);
            containerView = itemView.findViewById(R.id.container);
            albumArt = (ImageView)itemView.findViewById(R.id.imageView_album_art);
            titleText = (TextView)itemView.findViewById(R.id.text_song_title);
            artistText = (TextView)itemView.findViewById(R.id.text_artist);
        }

        @Override
        public View getSwipeableContainerView() {
            return swipeContainer;
        }
    }

    /**
     * Receives clicks and swipe results. It stays null until setOnItemActionListener is called.
     */
    private LibrarySongItemAdapter.OnItemActionListener listener;
    /**
     * The constructor casts the given PlaylistAdapter to this type, so it must be a SongAdapter or
     * construction throws ClassCastException.
     */
    private SongAdapter dataSource;
    /**
     * Both click listeners are created once in the constructor and shared by every bound row.
     */
    private View.OnClickListener itemClickListener;
    private View.OnClickListener itemActionClickListener;

    /**
     * Crops album art to an oval. It is built once and reused by each Picasso load.
     */
    Transformation circleTransformation;
    /**
     * Taken from the parent in onCreateViewHolder and passed to Picasso by bindSongItem, so it is
     * set before any row is bound.
     */
    private Context context;


    public LibrarySongItemAdapter(PlaylistAdapter adapter) {
        dataSource = (SongAdapter) adapter;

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

        // Stable ids let RecyclerView match rows across changes by getItemId. That method gives 0
        // for the ad row and the track id for each song.
        setHasStableIds(true);
    }

    /**
     * Clicks on the whole row report pinned as true.
     */
    private void onItemClick(View view) {
        if (listener != null) {
            listener.onItemClicked(view, true);
        }
    }

    /**
     * Clicks on the swipe container report pinned as false. The helper walks up from the clicked
     * view to the row's item view, so the listener always gets the row root.
     */
    private void onItemActionClick(View v) {
        if (listener != null) {
            listener.onItemClicked(com.h6ah4i.android.widget.advrecyclerview.utils.RecyclerViewAdapterUtils.getParentViewHolderItemView(v), false);
        }
    }

    /**
     * The ad row at position 0 returns 0, so it gets no swipe reaction. Song rows can be swiped
     * left, a right swipe is refused with a rubber-band pull, and a swipe cannot be started by
     * moving right.
     */
    public int getSwipeReactionType(SwipeBaseViewHolder holder, int position, int x, int y) {
        if(position == 0) return 0;
        return SwipeableItemConstants.REACTION_CAN_SWIPE_LEFT
                | SwipeableItemConstants.REACTION_CAN_NOT_SWIPE_RIGHT_WITH_RUBBER_BAND_EFFECT
                | SwipeableItemConstants.REACTION_MASK_START_SWIPE_RIGHT;
    }

    @Override
    public SwipeBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();

        SwipeBaseViewHolder viewHolder;

        // view type 99 is the ad row at the top of the list
        if(viewType == 99) {
            final DisplayMetrics displayMetrics = this.context.getResources().getDisplayMetrics();
            // Converts the parent width from pixels to dp for AdSize. For example, 1080 px at
            // density 3.0 gives 360 dp, and the ad is then 32 dp narrower: 328 by 80 dp.
            int adWidth = Math.round(parent.getWidth() / displayMetrics.density);
            final LinearLayout adContainer = new LinearLayout(context);
            final AdView adView = new AdView(context);
            adView.setAdSize(new AdSize(adWidth - 32, 80));
            adView.setAdUnitId("YOUR_AD_UNIT_ID");

            AdRequest makeRequest = new AdRequest.Builder()
                    .addTestDevice("YOUR_TEST_DEVICE_ID")
                    .build();

            adView.loadAd(makeRequest);
            // When the ad loads, the container is shown. When it fails, only the AdView is hidden
            // and the container stays in the row.
            adView.setAdListener(new AdListener(){
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    adView.setVisibility(View.GONE);
                }
            });

            adContainer.addView(adView);
            viewHolder = new SwipeBaseViewHolder(adContainer);


        } else {
            // Every other view type uses the song row layout. attachToRoot is false because
            // RecyclerView adds the row itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list, parent, false);
            viewHolder = new LibrarySongViewHolder(v);

        }

        return viewHolder;
    }

    /**
     * Removes from the list returned by getSongs and notifies the same index, so adapter positions
     * must match that list's indexes.
     */
    public Song removeItem(int position) {
        //noinspection UnnecessaryLocalVariable
        final Song removed = dataSource.getSongs().remove(position);
        notifyItemRemoved(position);
        return removed;
    }

    /**
     * Removing first shifts the later items down by one, then add inserts at toPosition in the
     * shortened list. For example, moving index 0 to 2 in [A,B,C] gives [B,C] and then [B,C,A].
     */
    public void moveItem(int fromPosition, int toPosition) {
        final Song item = dataSource.getSongs().remove(fromPosition);

        dataSource.getSongs().add(toPosition, item);
        notifyItemMoved(fromPosition, toPosition);
    }

    public void insertItem(int position, Song item) {
        dataSource.getSongs().add(position, item);
        notifyItemInserted(position);
    }

    @Override
    public void onSetSwipeBackground(RecyclerView.ViewHolder holder, int position, int state) {
        bindSwipeState((SwipeBaseViewHolder) holder, position, state);
    }

    /**
     * The order matters. Removals come first, so insert indexes refer to a list that holds only
     * kept songs. Inserts come next, so every wanted song exists. Moves come last and fix the
     * order. Example: current [A,B,C] and new [C,A] remove B to give [A,C], insert nothing, then
     * move A from 0 to 1 to give [C,A].
     */
    public void updateItems(List<Song> items) {
        removeMissingItems(items);
        insertMissingItems(items);
        moveItems(items);
    }

    private void removeMissingItems(List<Song> items) {
        // Walks from the end so that removing index i does not shift the indexes still to be
        // visited. contains relies on Song.equals.
        for (int i = dataSource.getSongs().size() - 1; i >= 0; i--) {

            final Song item = dataSource.getSongs().get(i);

            if (!items.contains(item)) {
                removeItem(i);

            }
        }
    }

    private void insertMissingItems(List<Song> items) {
        // Each missing song is inserted at its index in the new list. Every song before it in that
        // list is already present, so the index is in range when the new list has no duplicates.
        for (int toPosition = 0, len = items.size(); toPosition < len; toPosition++) {
            final Song item = items.get(toPosition);
            if (!dataSource.getSongs().contains(item)) {
                insertItem(toPosition, item);
            }
        }
    }

    private void moveItems(List<Song> items) {
        // Works from the last target index down. indexOf returns the first match, and songs
        // already in place are skipped.
        for (int toPosition = items.size() - 1; toPosition >= 0; toPosition--) {
            final Song item = items.get(toPosition);
            final int fromPosition = dataSource.getSongs().indexOf(item);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    public void setOnItemActionListener(LibrarySongItemAdapter.OnItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Position 0 is the ad row, which has no song fields, so it is left as it was created.
     */
    public void bindSongItem(SwipeBaseViewHolder holder, int position) {
        if(position != 0) {
            LibrarySongViewHolder listItemHolder = (LibrarySongViewHolder) holder;

            final TrackItem item = dataSource.getItem(position);

            listItemHolder.itemView.setOnClickListener(itemClickListener);
            listItemHolder.swipeContainer.setOnClickListener(itemActionClickListener);

            // Loads art from the song's uri, sized to the view, with a placeholder until the image
            // arrives, and crops it to an oval.
            Picasso.with(context)
                    .load(((Song) item).getUri())
                    .fit()
                    .placeholder(R.drawable.no_image)
                    .transform(circleTransformation)
                    .into(listItemHolder.albumArt);

            listItemHolder.titleText.setText(((Song)item).getTitle());
            listItemHolder.artistText.setText(((Song)item).getArtist());

            // The background changes only when the library marks the swipe state as updated. An
            // active swipe wins over plain swiping, and any other state gets the normal
            // background.
            final int swipeState = listItemHolder.getSwipeStateFlags();

            if ((swipeState & SwipeableItemConstants.STATE_FLAG_IS_UPDATED) != 0) {
                int bgResId;

                if ((swipeState & SwipeableItemConstants.STATE_FLAG_IS_ACTIVE) != 0) {
                    bgResId = R.drawable.bg_item_swiping_active_state;
                } else if ((swipeState & SwipeableItemConstants.STATE_FLAG_SWIPING) != 0) {
                    bgResId = R.drawable.bg_item_swiping_state;
                } else {
                    bgResId = R.drawable.bg_item_normal_state;
                }

                listItemHolder.swipeContainer.setBackgroundResource(bgResId);
            }

            listItemHolder.setSwipeItemHorizontalSlideAmount(item.isChecked() ? SwipeableItemConstants.OUTSIDE_OF_THE_WINDOW_LEFT : 0.0f);
            // The last slide call decides the resting offset: -0.1 for a checked item and 0
            // otherwise, which matches the max left swipe amount of -0.1.
            listItemHolder.setMaxLeftSwipeAmount(-0.1f);
            listItemHolder.setSwipeItemHorizontalSlideAmount(item.isChecked() ? -0.1f : 0.0f);
        }
    }

    /**
     * Every state falls to the default branch, which clears the item view's background.
     */
    public void bindSwipeState(SwipeBaseViewHolder holder, int position, int state) {
        switch (state){
            default:
                holder.itemView.setBackgroundResource(0);
                return;
        }
    }

    @Override
    public int onGetSwipeReactionType(RecyclerView.ViewHolder holder, int position, int x, int y) {
        return getSwipeReactionType((SwipeBaseViewHolder) holder, position, x, y);
    }

    @Override
    public com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction onSwipeItem(RecyclerView.ViewHolder holder, int position, int result) {
        return createSwipeAction((SwipeBaseViewHolder) holder, position, result);
    }

    /**
     * Maps the library's swipe result to an action for the row at position. It returns null when a
     * non-swipe result comes with NO_POSITION.
     */
    public com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction createSwipeAction(SwipeBaseViewHolder holder, int position, int result) {
        Log.d("LibrarySongItemAdapter", "onSwipeItem(position = " + position + ", result = " + result + ")");

        com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction swipeAction = null;

        switch (result) {
            // A left swipe always gets PinSwipeAction, whatever the checked state.
            case SwipeableItemConstants.RESULT_SWIPED_LEFT:
                swipeAction = new PinSwipeAction(this, position);
                break;
            case SwipeableItemConstants.RESULT_SWIPED_RIGHT:
                // A right swipe on a checked item only un-checks it. On an unchecked item it
                // removes the item.
                if(dataSource.getItem(position).isChecked()){
                    swipeAction = new DefaultSwipeAction(this, position);
                } else{
                    swipeAction = new RemoveSwipeAction(this, position);
                }
                break;
            // Any other result, such as a cancel, keeps the row in place and unchecks a checked
            // item.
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
        // The ad row gets id 0, so for stable ids to stay unique no song should have id 0.
        if(position == 0 ){
            return 0;
        }else{
            return dataSource.getItem(position).getId();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // 99 selects the ad branch in onCreateViewHolder. Every other type gets a song row.
        if(position == 0) {
            return 99;
        }else{
            return dataSource.getItem(position).getType();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSongItem((SwipeBaseViewHolder) holder, position);
    }
}
