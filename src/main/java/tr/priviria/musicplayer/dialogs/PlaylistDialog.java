/*
 * Lists the playlists stored by MusicDao and lets the user open or delete one. selectedIndex links
 * the list to the buttons: an item click records its position and enables both buttons. Open posts
 * a "REPLACE_PLAYLIST" KeyValue carrying that playlist's id on the EventBus and closes the dialog.
 * Delete removes the playlist from the database and the list and disables the buttons again.
 */
package tr.priviria.musicplayer.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dialogbackground.library.fragment.support.DialogBackgroundHelper;

import java.util.ArrayList;

import mehdi.sakout.fancybuttons.FancyButton;

import org.greenrobot.eventbus.EventBus;

import tr.priviria.musicplayer.R;
import tr.priviria.musicplayer.adapter.OpenPlaylistAdapter;
import tr.priviria.musicplayer.data.MusicDao;
import tr.priviria.musicplayer.model.KeyValue;

public class PlaylistDialog extends DialogFragment {
    private DialogBackgroundHelper windowHelper;
    private ListView playlistList;
    private FancyButton openButton, deleteButton;
    private MusicDao database;
    /**
     * List position of the chosen playlist. -1 means none has been picked yet, and both button
     * handlers do nothing in that case.
     */
    private int selectedIndex = -1;

    private void setButtonsEnabled(boolean state) {
        openButton.setEnabled(state);
        deleteButton.setEnabled(state);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        windowHelper.onActivityCreated();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        windowHelper = new DialogBackgroundHelper(this);
        windowHelper.setBackgroundColor(R.color.dialogWindowBackground);
        windowHelper.prepare();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle inState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        database = new MusicDao(getContext());

        View layout = inflater.inflate(R.layout.dialog_open_playlist, container);
        openButton = (FancyButton) layout.findViewById(R.id.button_open);
        deleteButton = (FancyButton) layout.findViewById(R.id.button_delete);
        playlistList = (ListView) layout.findViewById(R.id.playlists);
        // Nothing is selected at first, so Open and Delete stay off until an item is clicked.
        setButtonsEnabled(false);

        ArrayList<MusicDao.Playlist> playlists = database.getPlaylists();
        final OpenPlaylistAdapter adapter = new OpenPlaylistAdapter(getContext(), playlists);
        playlistList.setAdapter(adapter);
        playlistList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
                playlistList.setItemChecked(position, true);
                setButtonsEnabled(true);
                selectedIndex = position;
            }
        });

        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedIndex != -1) {
                    // Only the playlist id travels with the event.
                    EventBus.getDefault().post(new KeyValue("REPLACE_PLAYLIST", ((MusicDao.Playlist) playlistList.getItemAtPosition(selectedIndex)).playlistId));
                    getDialog().dismiss();
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedIndex != -1) {
                    // ListView keeps check state by position, so the mark is cleared before
                    // removal; otherwise the playlist that moves into this position would show as
                    // checked.
                    playlistList.setItemChecked(selectedIndex, false);
                    // The database row goes first, taking the id from the adapter's item, and then
                    // the same item leaves the adapter. With three playlists and index 1 selected,
                    // the second one is deleted and the third moves up to index 1.
                    database.deletePlaylist(adapter.getItem(selectedIndex).playlistId);
                    adapter.remove((MusicDao.Playlist) playlistList.getItemAtPosition(selectedIndex));
                    adapter.notifyDataSetChanged();
                    // selectedIndex still holds the old position, so the buttons stay disabled
                    // until a new click sets it again.
                    setButtonsEnabled(false);
                }
            }
        });

        return layout;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        windowHelper.onDismiss();
        super.onDismiss(dialog);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() != null) {
            windowHelper.onStart();
            DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
            // Integer percentages of the screen, truncated: 70 percent of the height by 80 percent
            // of the width.
            float height = 70 * dm.heightPixels / 100;
            float width = 80 * dm.widthPixels / 100;

            getDialog().getWindow().setLayout(Math.round(width), Math.round(height));
            getDialog().getWindow().setDimAmount(0.3f);
        }
    }
}
