/*
 * Holds the groups for ArtistAdapter's page, each a MediaItem paired with a song list;
 * ArtistAdapter shows items of type 1 as artist headers. The list starts empty while an AsyncTask
 * loads MusicDao.getArtistsWithAlbums in the background. onPostExecute then replaces the whole
 * list on the main thread and only afterwards calls the listener, so a list fetched earlier stays
 * the old empty one. removeGroup and removeChild each record the latest removal and clear the
 * record of the other kind.
 */
package tr.priviria.musicplayer.playlist;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.util.Pair;

import java.util.LinkedList;
import java.util.List;

import tr.priviria.musicplayer.data.MusicDao;

public class ArtistStore extends BaseExpandableAdapter {
    private List<Pair<MediaItem, List<Song>>> groups;
    private int removedGroupIndex = -1;
    private Pair<MediaItem, List<Song>> removedGroup;
    private long removedSongId = -1;
    private int removedSongIndex = -1;
    private Song removedSong;
    private OnDataChangedListener listener;

    public ArtistStore(Context context) {
        MusicDao musicDao = new MusicDao(context);

        groups = new LinkedList<>();
        new ArtistLoader().execute(musicDao);
    }

    public int getGroupCount() {
        return groups.size();
    }

    public int getChildCount(int groupPosition) {
        return groups.get(groupPosition).second.size();
    }

    /**
     * Checks the group and child positions and throws IndexOutOfBoundsException naming the
     * offending one. getChildCount does not check and relies on the List.
     */
    public Song getChild(int index, int childPosition) {
        if (index < 0 || index >= getGroupCount()) {
            throw new IndexOutOfBoundsException("groupPosition = " + index);
        }

        List<Song> children = groups.get(index).second;

        if (childPosition < 0 || childPosition >= children.size()) {
            throw new IndexOutOfBoundsException("childPosition = " + childPosition);
        }

        return children.get(childPosition);
    }

    /**
     * Only a listener set before the load finishes is told about it.
     */
    public void setListener(OnDataChangedListener listener) {
        this.listener = listener;
    }

    /**
     * The live list, replaced when the load ends, so callers should not hold on to it.
     */
    public List<Pair<MediaItem, List<Song>>> getGroups() {
        return groups;
    }

    public MediaItem getGroup(int index) {
        if (index < 0 || index >= getGroupCount()) {
            throw new IndexOutOfBoundsException("groupPosition = " + index);
        }
        return groups.get(index).first;
    }

    /**
     * Removes the song and records it, its index and the group item's id, then clears the group
     * removal record.
     */
    public void removeChild(int groupPosition, int childPosition) {
        removedSong = groups.get(groupPosition).second.remove(childPosition);
        removedSongId = groups.get(groupPosition).first.getId();
        removedSongIndex = childPosition;
        removedGroup = null;
        removedGroupIndex = -1;
    }

    public List<Song> getChildren(int groupPosition) {
        if (groupPosition < 0 || groupPosition >= getGroupCount()) {
            throw new IndexOutOfBoundsException("groupPosition = " + groupPosition);
        }

        return groups.get(groupPosition).second;
    }

    /**
     * Removes the group and records it with its index, resetting the song removal record.
     */
    public void removeGroup(int index) {
        removedGroup = groups.remove(index);
        removedGroupIndex = index;
        removedSong = null;
        removedSongId = -1;
        removedSongIndex = -1;
    }

    private class ArtistLoader extends AsyncTask<MusicDao, Integer, List<Pair<MediaItem, List<Song>>>> {

        @Override
        protected List<Pair<MediaItem, List<Song>>> doInBackground(MusicDao... params) {
            // Runs off the main thread; the store sees the result only in onPostExecute.
            return params[0].getArtistsWithAlbums();
        }

        protected void onPostExecute(List<Pair<MediaItem, List<Song>>> groups) {
            // A new list reference, not a refill of the old one.
            ArtistStore.this.groups = groups;
            if(listener != null) {
                listener.onDataChanged();
            }
        }
    }
}
