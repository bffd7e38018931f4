/*
 * Shows the current song's audio details and tags and lets the user rewrite the tags through
 * jaudiotagger. onCreateView looks the song up by id and fills the fields through loadTags. It
 * keeps the Save button disabled until the switch turns editing on. Save runs saveTags, which
 * writes the file and then rescans it through a MediaScannerConnection; the scan callback posts a
 * change event and closes the dialog. Closing calls the DismissListener, so setListener has to be
 * called before the dialog can be dismissed.
 */
package tr.priviria.musicplayer.dialogs;

import android.content.DialogInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.SwitchCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dialogbackground.library.fragment.support.DialogBackgroundHelper;

import java.io.File;
import java.io.IOException;

import mehdi.sakout.fancybuttons.FancyButton;

import org.greenrobot.eventbus.EventBus;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagException;
import org.jaudiotagger.tag.TagOptionSingleton;

import tr.priviria.musicplayer.R;
import tr.priviria.musicplayer.data.MusicDao;
import tr.priviria.musicplayer.model.NamedSong;
import tr.priviria.musicplayer.playlist.Song;
import tr.priviria.musicplayer.services.PlaybackController;
import tr.priviria.musicplayer.util.MediaUtils;

public class Id3TagDialog extends DialogFragment {
    /**
     * Held in a field so the scanner callbacks, created before the connection object exists, can
     * reach it to scan and to disconnect.
     */
    private MediaScannerConnection scanner;
    private EditText titleField, artistField, albumField, genreField, trackField, yearField;
    private TextView pathView, infoView;
    private FancyButton cancelButton, saveButton;
    private SwitchCompat enableSwitch;

    private DialogBackgroundHelper windowHelper;
    private MusicDao database;
    private Song song;
    /**
     * Set through setListener and called on every dismissal, so it must be set before the dialog
     * closes.
     */
    private DismissListener listener;

    public void setListener(DismissListener listener) {
        this.listener = listener;
    }

    /**
     * Notified from onDismiss, after the background helper is told and before the fragment's own
     * dismissal handling, whether the dialog closed by Cancel or by a completed save.
     */
    public interface DismissListener {
        void onDismissed();
    }

    /**
     * Fills the info text and the editable fields from the file at song.getPath(). On any
     * read failure, including a missing tag, the error is printed and the remaining fields stay as
     * they are.
     */
    private void loadTags() {
        try {
            // A null song makes song.getPath() throw a NullPointerException, which the last catch
            // absorbs, leaving every view as it was inflated.
            AudioFile file = AudioFileIO.read(new File(song.getPath()));
            Tag tag = file.getTag();

            pathView.setText(song.getPath());
            // The path and info are set before the tag is read, so a file without a tag still
            // shows them. The info reads, for example, "215sec,   320kbps", then on a new line
            // "44100Hz,   " followed by the formatted size.
            infoView.setText(String.valueOf(file.getAudioHeader().getTrackLength()) + "sec,   "
                    + file.getAudioHeader().getBitRate() + "kbps\n"
                    + file.getAudioHeader().getSampleRate() + "Hz,   "
                    + MediaUtils.formatFileSize(song.getPath()));
            // getFirst gives only the first value of each field, so a single artist or genre is
            // shown even when the tag holds several.
            titleField.setText(tag.getFirst(FieldKey.TITLE));
            artistField.setText(tag.getFirst(FieldKey.ARTIST));
            albumField.setText(tag.getFirst(FieldKey.ALBUM));
            genreField.setText(tag.getFirst(FieldKey.GENRE));
            trackField.setText(tag.getFirst(FieldKey.TRACK));
            yearField.setText(tag.getFirst(FieldKey.YEAR));
        } catch (CannotReadException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TagException e) {
            e.printStackTrace();
        } catch (ReadOnlyFileException e) {
            e.printStackTrace();
        } catch (InvalidAudioFrameException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * The Save button follows the fields, so tags can only be saved while editing is switched on.
     */
    private void setFieldsEnabled(boolean selected) {
        titleField.setEnabled(selected);
        artistField.setEnabled(selected);
        albumField.setEnabled(selected);
        genreField.setEnabled(selected);
        trackField.setEnabled(selected);
        yearField.setEnabled(selected);
        saveButton.setEnabled(selected);
    }

    /**
     * Writes the field values to the file, creating its tag if it has none, then asks the media
     * scanner to rescan it. A failed write is shown and leaves the dialog open without a scan;
     * otherwise the dialog closes once the scan completes, if it is still open.
     */
    private void saveTags() {
        File file = new File(song.getPath());

        try {
            // Set before the file is read, so the library's Android option is in force for both
            // the read and the commit.
            TagOptionSingleton.getInstance().setAndroid(true);

            AudioFile f = AudioFileIO.read(file);
            Tag tag = f.getTagOrCreateAndSetDefault();
            // Each field is set from its text as typed. Nothing reaches the file until commit, so
            // an exception from any setField leaves the file as it was.
            tag.setField(FieldKey.TITLE, titleField.getText().toString());
            tag.setField(FieldKey.ARTIST, artistField.getText().toString());
            tag.setField(FieldKey.ALBUM, albumField.getText().toString());
            tag.setField(FieldKey.GENRE, genreField.getText().toString());
            tag.setField(FieldKey.TRACK, trackField.getText().toString());
            tag.setField(FieldKey.YEAR, yearField.getText().toString());
            f.commit();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "Tags could not be saved.", Toast.LENGTH_SHORT).show();
            return;
        }

        scanner = new MediaScannerConnection(getContext(), new MediaScannerConnection.MediaScannerConnectionClient() {
            @Override
            public void onMediaScannerConnected() {
                scanner.scanFile(song.getPath(), "audio/*");
            }

            @Override
            public void onScanCompleted(String path, Uri uri) {
                // Disconnects before notifying, then posts a "SONG_TAG_CHANGED" event so other
                // screens can reload, and closes the dialog unless it was closed already.
                scanner.disconnect();
                EventBus.getDefault().post(new NamedSong("SONG_TAG_CHANGED", null));
                if (getDialog() != null) {
                    getDialog().dismiss();
                }
            }
        });

        // Connecting starts the sequence: onMediaScannerConnected requests the scan, and
        // onScanCompleted disconnects, notifies and closes.
        scanner.connect();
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

        View layout = inflater.inflate(R.layout.dialog_id3_tag, container);

        cancelButton = (FancyButton) layout.findViewById(R.id.button_cancel);
        saveButton = (FancyButton) layout.findViewById(R.id.button_save);

        enableSwitch = (SwitchCompat) layout.findViewById(R.id.switch1);

        titleField = (EditText) layout.findViewById(R.id.editText_title);
        artistField = (EditText) layout.findViewById(R.id.editText_artist);
        albumField = (EditText) layout.findViewById(R.id.editText_album);
        genreField = (EditText) layout.findViewById(R.id.editText_genre);
        trackField = (EditText) layout.findViewById(R.id.editText_track);
        yearField = (EditText) layout.findViewById(R.id.editText_year);

        pathView = (TextView) layout.findViewById(R.id.textView_path);
        infoView = (TextView) layout.findViewById(R.id.textView_others);

        // Save stays disabled until the switch listener enables it together with the fields.
        saveButton.setEnabled(false);

        // Looks the current song up again in the media store by its song id.
        song = database.getSongById(PlaybackController.currentSong.getSongId());
        // PlaybackController.currentSong must be set before this view is created, since its id is
        // read here without a check.
        loadTags();

        enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setFieldsEnabled(isChecked);
            }
        });

        // Click listeners of the buttons
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click only starts saving; the dialog closes from the scan callback.
                saveTags();
            }
        });

        return layout;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        windowHelper.onDismiss();
        // Runs on every dismissal, including Cancel, so the caller hears about the close whether
        // or not tags changed.
        listener.onDismissed();
        super.onDismiss(dialog);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() != null) {
            windowHelper.onStart();
            // Set the width of the dialog proportional to 80% of the screen width
            DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
            // Integer sizing truncates: 70 percent of a 2400 pixel height gives 1680, and 80
            // percent of a 1080 pixel width gives 864.
            float height = 70 * dm.heightPixels / 100;
            float width = 80 * dm.widthPixels / 100;

            getDialog().getWindow().setLayout(Math.round(width), Math.round(height));
            getDialog().getWindow().setDimAmount(0.3f);
        }
    }
}
