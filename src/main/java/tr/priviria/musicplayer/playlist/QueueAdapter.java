/*
 * Keeps the play queue as a list of Song rows, loaded at construction from MusicDao.getTempSongs
 * on the calling thread. As the list shifts, it keeps the static PlaybackController.currentIndex
 * pointing at the same song. Moves, detaching and restoring each adjust that index, and detaching
 * the playing song stops playback and sets the index to -1. One detached song at a time waits in
 * pendingSong until flushPending puts it back. save passes the list to replaceTempSongs.
 */
package tr.priviria.musicplayer.playlist;

import android.content.Context;

import java.util.List;

import tr.priviria.musicplayer.data.MusicDao;
import tr.priviria.musicplayer.services.PlaybackController;

public class QueueAdapter extends PlaylistAdapter {

    private List<Song> queue;
    private Song pendingSong;
    private int pendingIndex = -1;
    private MusicDao repository;

    public QueueAdapter(Context context) {
        this.repository = new MusicDao(context);
        this.queue = repository.getTempSongs();
    }

    @Override
    public int getCount() {
        return queue.size();
    }

    @Override
    public TrackItem getItem(int index) {

        if (index < 0 || index >= getCount()) {
            throw new IndexOutOfBoundsException("index = " + index);
        }

        return queue.get(index);
    }

    @Override
    public void moveItem(int fromPosition, int toPosition) {

        if (fromPosition != toPosition) {
            Song item = queue.remove(fromPosition);
            queue.add(toPosition, item);
            // The detached song's old slot no longer lines up after a move.
            pendingIndex = -1;

            // keep the index of the playing song in step with the move
            if (fromPosition < PlaybackController.currentIndex && toPosition >= PlaybackController.currentIndex) {
                // Example: song 2 is playing and the song at 0 moves to 3, so the playing song
                // slides up to 1.
                PlaybackController.currentIndex -= 1;
            } else if (fromPosition > PlaybackController.currentIndex && toPosition <= PlaybackController.currentIndex) {
                // Example: song 2 is playing and the song at 3 moves to 0, so the playing song
                // slides down to 3.
                PlaybackController.currentIndex += 1;
            } else if (fromPosition == PlaybackController.currentIndex) {
                // The playing song itself moved. With nothing playing (-1), no branch matches for
                // valid positions.
                PlaybackController.currentIndex = toPosition;
            }
        }

    }

    public void appendAll(List<Song> songs) {
        for (int i = 0; i < songs.size(); i++) {
            // The new id is the queue length before the add: a queue of 3 gives ids 3, 4 and so
            // on.
            Song song = new Song(queue.size(), songs.get(i));
            queue.add(song);
        }

        pendingIndex = -1;
    }

    @Override
    public void addItem(Song item) {
        // Same id rule as appendAll: the current length becomes the new song's id.
        Song song = new Song(queue.size(), item);
        queue.add(song);

        pendingIndex = -1;
    }


    @Override
    public int flushPending() {
        int index = -1;
        if(pendingSong != null) {
            // Example: queue [a,b,c], detach(1) leaves [a,c] with b pending at 1, and the flush
            // puts b back at 1. An index of -1, or one past the end, appends.
            int insertIndex = pendingIndex >= 0 && pendingIndex < queue.size() ? pendingIndex : queue.size();
            queue.add(insertIndex, pendingSong);

            // A song put back at or before the playing one pushes it down by one; after a move (-1)
            // the song goes back last.
            if(insertIndex <= PlaybackController.currentIndex) {
                // Example: c was playing at 2, detach(1) moved it to 1, and putting b back at 1
                // returns it to 2. If the detached song was the playing one, the index is -1 and
                // stays there.
                PlaybackController.currentIndex++;
            }

            pendingSong = null;
            pendingIndex = -1;

            index = insertIndex;
        }
        // Returns -1 when nothing was pending.
        return index;
    }

    @Override
    public void detach(int index) {
        // Holds one song only: a second detach before flushPending replaces pendingSong, and that
        // earlier song is not restored.
        pendingSong = queue.remove(index);
        pendingIndex = index;

        // A removal before the playing slot shifts that slot up by one.
        if (index < PlaybackController.currentIndex) {
            PlaybackController.currentIndex--;
        } else if (index == PlaybackController.currentIndex) {
            PlaybackController.stop();

            PlaybackController.currentIndex = -1;
        }
    }

    public void replaceAll(List<Song> songs) {
        clear();
        // The songs keep their own ids; unlike appendAll, nothing renumbers them.
        queue.addAll(songs);
    }

    public void clear() {
        // Also stops playback and clears currentIndex; pendingSong is left as it is.
        queue.clear();

        pendingIndex = -1;
        PlaybackController.currentIndex = -1;
        PlaybackController.stop();
    }

    public void save() {
        // This is the same list the constructor reads back with getTempSongs.
        repository.replaceTempSongs(queue);
        PlaybackController.saveLastSong();
    }

    /**
     * Returns the live list, so changes made through it bypass the currentIndex bookkeeping.
     */
    public List<Song> getQueue() {
        return queue;
    }

    /**
     * Requires a valid currentIndex. The song is looked up by its getSongId value, put back in
     * the same slot, and then the player reloads the playlist.
     */
    public void updateCurrent() {
        Song current = queue.get(PlaybackController.currentIndex);
        // Keeps the queue row's own id while taking the rest from the library song with the same
        // songId.
        PlaybackController.currentSong = new Song(current.getId(), repository.getSongById(current.getSongId()));
        queue.set(PlaybackController.currentIndex, PlaybackController.currentSong);

        PlaybackController.reloadPlaylist();
    }
}
