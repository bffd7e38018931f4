/*
 * Shows the saved playlists as rows of a list dialog, one row per playlist, with its name as the
 * only text.
 */
package tr.priviria.musicplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import tr.priviria.musicplayer.R;
import tr.priviria.musicplayer.data.MusicDao;

public class OpenPlaylistAdapter extends ArrayAdapter<MusicDao.Playlist> {
    private ArrayList<MusicDao.Playlist> playlists;

    public OpenPlaylistAdapter(Context context, ArrayList<MusicDao.Playlist> playlists) {
        // The resource id is -1 because getView builds each row itself from its own layout.
        super(context, -1, playlists);
        this.playlists = playlists;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.dialog_open_playlist_item, parent, false);
        TextView textView = (TextView) rowView.findViewById(R.id.playlist_title);
        // Reads from the same list that was handed to ArrayAdapter, so the position indexes match.
        textView.setText(playlists.get(position).playlistName);
        return rowView;
    }
}
