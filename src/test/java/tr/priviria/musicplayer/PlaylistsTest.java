/*
 * Drives the playlist save and open dialogs from the queue page of a launched activity. It checks
 * what the UI shows and what ends up in the MediaStore playlist tables. click taps a view and
 * returns the named dialog's view, snackbar reads the page's current message, and storedPlaylists
 * turns the stored playlists into strings that are easy to compare. The tests mix UI actions with
 * direct MusicDao calls to set up or read playlists. Each action that posts work is followed by
 * idle() so the assertions see its effects.
 */
package tr.priviria.musicplayer;

import android.database.Cursor;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tr.priviria.musicplayer.data.MusicDao;
import tr.priviria.musicplayer.playlist.Song;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PlaylistsTest extends AppTest {

    /**
     * Taps the view on the queue page, lets posted work run, then finds the dialog fragment by its
     * tag. It returns null when no dialog was shown, and the empty-queue save check relies on
     * that.
     */
    private View click(int fabItem, String dialogTag) throws Exception {
        queuePage().getView().findViewById(fabItem).performClick();
        idle();
        final DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(dialogTag);
        return dialog == null ? null : dialog.getView();
    }

    private String snackbar() throws Exception {
        // The Snackbar is taken from the page's private "snackbar" field through getField. Its
        // text comes from the support library's snackbar_text view.
        final View bar = ((Snackbar) getField(queuePage(), "snackbar")).getView();
        return ((TextView) bar.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }

    /** The media store's playlists as "name: audio ids in play order". */
    private List<String> storedPlaylists() {
        final List<String> playlists = new ArrayList<>();
        // Reads every playlist's id and name with no selection and no sort order, so the list
        // comes back in the provider's order.
        final Cursor names = activity.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME}, null, null, null);
        while (names.moveToNext()) {
            // Each playlist's members come from its own members URI, sorted by PLAY_ORDER, so the
            // ids read in saved order. For example, songs 5 then 2 saved as "Mix" give "Mix: 5 2".
            final Cursor members = activity.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external", names.getLong(0)),
                    new String[]{MediaStore.Audio.Playlists.Members.AUDIO_ID}, null, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER);
            String playlist = names.getString(1) + ":";
            while (members.moveToNext()) {
                playlist += " " + members.getLong(0);
            }
            // Each members cursor is closed inside the loop, before the next name is read.
            members.close();
            playlists.add(playlist);
        }
        names.close();
        return playlists;
    }

    @Test
    public void saveRefusesAnEmptyQueueWantsANameAndStoresTheQueueAsAPlaylist() throws Exception {
        launch();
        // With an empty queue, save opens no dialog and explains why in the snackbar.
        assertNull(click(R.id.menu_item_playlist_save, "fragment_save"));
        assertEquals("No song!", snackbar());

        queueSongs(4, 2, 5);
        final View dialog = click(R.id.menu_item_playlist_save, "fragment_save");
        final EditText name = (EditText) dialog.findViewById(R.id.editText);
        final View save = dialog.findViewById(R.id.button_save);
        // Save is enabled only while the name field holds text, and clearing the field disables it
        // again.
        assertFalse(save.isEnabled());
        name.setText("Mix");
        assertTrue(save.isEnabled());
        name.setText("");
        assertFalse(save.isEnabled());

        name.setText("Evening mix");
        save.performClick();
        idle();
        assertEquals("Playlist saved.", snackbar());
        // The queued ids 4, 2 and 5 are stored in queue order.
        assertEquals(Arrays.asList("Evening mix: 4 2 5"), storedPlaylists());
    }

    @Test
    public void openListsThePlaylistsOpensOneInPlaceOfTheQueueAndDeleteRemovesOne() throws Exception {
        launch();
        final MusicDao dao = new MusicDao(activity);
        final List<Song> library = dao.getAllSongs();
        // These playlists are saved straight through the DAO. The stored "6 5" checked at the end
        // shows that a library index and its audio id match in this library.
        dao.savePlaylist(Arrays.asList(library.get(1), library.get(3)), "Morning");
        dao.savePlaylist(Arrays.asList(library.get(6), library.get(5)), "Night");
        // A one-song queue is set so that opening a playlist can be seen replacing it.
        queueSongs(4);

        View dialog = click(R.id.menu_item_playlist_open, "fragment_open");
        ListView list = (ListView) dialog.findViewById(R.id.playlists);
        assertEquals(Arrays.asList("Morning", "Night"), texts(list, R.id.playlist_title));
        assertFalse(dialog.findViewById(R.id.button_open).isEnabled());
        // Choosing position 1 selects "Night", which enables Open.
        list.performItemClick(list.getChildAt(1), 1, 1);
        dialog.findViewById(R.id.button_open).performClick();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("fragment_open"));
        // The dialog has closed, and the queue now holds Night's songs (library 6, then 5) in
        // place of song 4.
        assertEquals(Arrays.asList("Night Pulse", "Evening Hum"), queueRows());

        dialog = click(R.id.menu_item_playlist_open, "fragment_open");
        list = (ListView) dialog.findViewById(R.id.playlists);
        list.performItemClick(list.getChildAt(0), 0, 0);
        dialog.findViewById(R.id.button_delete).performClick();
        idle();
        // After Morning is deleted, the same ListView refreshes in place. Delete turns off again
        // because nothing is selected.
        assertEquals(Arrays.asList("Night"), texts(list, R.id.playlist_title));
        assertFalse(dialog.findViewById(R.id.button_delete).isEnabled());
        assertEquals(Arrays.asList("Night: 6 5"), storedPlaylists());
    }

    @Test
    public void savingUnderANameInUseReplacesItsSongsAndTheyReadBackPlayable() throws Exception {
        launch();
        final MusicDao dao = new MusicDao(activity);
        final List<Song> library = dao.getAllSongs();
        final long id = dao.savePlaylist(Arrays.asList(library.get(1), library.get(2), library.get(3)), "Mix");
        // Saving again under a name already in use returns the same id and replaces its members
        // instead of appending to them.
        assertEquals(id, dao.savePlaylist(Arrays.asList(library.get(5), library.get(2)), "Mix"));
        assertEquals(Arrays.asList("Mix: 5 2"), storedPlaylists());

        // The playlist is read back through the id passed as a string. Every field that matters
        // for playing must match the library song.
        final List<Song> read = dao.getPlaylistSongs(String.valueOf(id));
        assertEquals(2, read.size());
        for (int i = 0; i < 2; i++) {
            // The new order: i = 0 expects library song 5, and i = 1 expects song 2.
            final Song want = library.get(i == 0 ? 5 : 2);
            assertEquals(want.getSongId(), read.get(i).getSongId());
            assertEquals(want.getTitle(), read.get(i).getTitle());
            assertEquals(want.getPath(), read.get(i).getPath());
            assertEquals(want.getDuration(), read.get(i).getDuration());
        }
    }
}
