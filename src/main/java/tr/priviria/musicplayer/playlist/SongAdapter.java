/*
 * Holds the whole song library: the list starts empty until an AsyncTask replaces it with
 * MusicDao.getAllSongs and calls the listener on the main thread. It offers the same move and
 * detach/flushPending cycle as QueueAdapter but touches no playback state.
 */
package tr.priviria.musicplayer.playlist;

import android.content.Context;
import android.os.AsyncTask;

import java.util.LinkedList;
import java.util.List;

import tr.priviria.musicplayer.data.MusicDao;

public class SongAdapter extends PlaylistAdapter {

    private List<Song> songs;
    private Song pendingSong;
    private int pendingIndex = -1;
    private MusicDao repository;
    /**
     * Only a listener set before the load finishes hears about it.
     */
    private OnDataChangedListener listener;

    public SongAdapter(Context context) {
        this.repository = new MusicDao(context);

        songs = new LinkedList<>();
        new SongLoader().execute(repository);

    }

    @Override
    public int getCount() {
        return songs.size();
    }

    @Override
    public TrackItem getItem(int index) {

        if (index < 0 || index >= getCount()) {
            throw new IndexOutOfBoundsException("index = " + index);
        }

        return songs.get(index);
    }

    @Override
    public void moveItem(int fromPosition, int toPosition) {

        if (fromPosition != toPosition) {
            Song item = songs.remove(fromPosition);
            songs.add(toPosition, item);
            // After a move the pending slot no longer matches, so flushPending appends the song
            // instead.
            pendingIndex = -1;
        }

    }

    public void setListener(OnDataChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void addItem(Song item) {
    }


    @Override
    public int flushPending() {
        int flushed = -1;
        if (pendingSong != null) {

            // Example: [a,b,c] with detach(1) gives [a,c] and pending b, and the flush puts b back
            // at 1. An index of -1 or one past the end appends.
            int insertIndex = pendingIndex >= 0 && pendingIndex < songs.size() ? pendingIndex : songs.size();
            songs.add(insertIndex, pendingSong);

            pendingSong = null;
            pendingIndex = -1;

            flushed = insertIndex;
        }
        // -1 when nothing was pending.
        return flushed;
    }

    @Override
    public void detach(int index) {
        // Keeps one song: a second detach before a flush replaces the first.
        pendingSong = songs.remove(index);
        pendingIndex = index;
    }

    /**
     * The live list; a reference taken before the load finishes is the replaced empty list.
     */
    public List<Song> getSongs() {

        return songs;
    }

    private class SongLoader extends AsyncTask<MusicDao, Integer, List<Song>> {

        @Override
        protected List<Song> doInBackground(MusicDao... params) {
            return params[0].getAllSongs();
        }

        protected void onPostExecute(List<Song> songs) {
            // Swaps the reference on the main thread, then notifies the listener.
            SongAdapter.this.songs = songs;
            if(listener != null) {
                listener.onDataChanged();
            }
        }
    }
}
