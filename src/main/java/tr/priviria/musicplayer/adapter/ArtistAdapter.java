package tr.priviria.musicplayer.adapter;

import android.support.v4.util.Pair;

import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;

import java.util.List;

import tr.priviria.musicplayer.playlist.ArtistStore;
import tr.priviria.musicplayer.playlist.MediaItem;
import tr.priviria.musicplayer.playlist.Song;

/**
 * RecyclerView adapter of the artist page: a header row per artist (group type 1, no songs)
 * followed by one group row per album of that artist, which expands to its songs. The rows behave
 * as on the album page.
 */
public class ArtistAdapter extends AlbumAdapter {

    public interface ArtistItemListener extends AlbumItemListener {
    }

    private ArtistStore artistStore;

    public ArtistAdapter(RecyclerViewExpandableItemManager expandableItemManager, ArtistStore artistStore) {
        super(expandableItemManager, null);
        this.artistStore = artistStore;
    }

    @Override
    protected List<Pair<MediaItem, List<Song>>> getGroups() {
        return artistStore.getGroups();
    }
}
