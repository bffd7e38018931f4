/*
 * Robolectric tests of the two dialogs reached from the expanded player: the equalizer and the tag
 * editor. Each test launches the app through the AppTest base and queues songs by posting the same
 * NamedSong events the library posts. playAndExpand then plays a song and opens the sliding panel,
 * because the dialog buttons are only shown while the panel is expanded. openDialog clicks a
 * button and finds the resulting DialogFragment by its tag. The equalizer tests read the sliders
 * and the switch, including after restart() builds a new activity and service. The tag tests read
 * the edited mp3 back with jaudiotagger.
 */
package tr.priviria.musicplayer;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.greenrobot.eventbus.EventBus;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioEffect;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import tr.priviria.musicplayer.data.MusicDao;
import tr.priviria.musicplayer.model.NamedSong;
import tr.priviria.musicplayer.services.PlaybackController;
import tr.priviria.views.scrollbar.BandSliderView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DialogsTest extends AppTest {

    /** Plays the first sample song as a tap in the library does, then expands the player panel. */
    private void playAndExpand() throws Exception {
        // Index 1 is the song stored in 01-morning-tone.mp3, the file the tag tests check;
        // "ADD_SONG_AND_PLAY" queues it and starts playback.
        EventBus.getDefault().post(new NamedSong("ADD_SONG_AND_PLAY", new MusicDao(activity).getAllSongs().get(1)));
        // Runs the posted event and the service work it starts, so the panel exists before frames
        // are drawn and it is expanded.
        idle();
        drawFrames(1000);
        activity.slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        drawFrames(1000);
    }

    /**
     * Returns the root view of the fragment found under tag; a missing fragment ends in a
     * NullPointerException, which fails the test.
     */
    private View openDialog(int buttonId, String tag) throws Exception {
        final View button = activity.findViewById(buttonId);
        // The button must be visible before the click; the equalizer button stays GONE while the
        // panel is collapsed.
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        idle();
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    @Test
    public void equalizerShowsASliderPerBandAndItsLevelsAndSwitchAreRestoredOnTheNextStart() throws Exception {
        launch();
        playAndExpand();
        View dialog = openDialog(R.id.equalizer_button, "fragment_equalizer");
        ViewGroup bands = (ViewGroup) dialog.findViewById(R.id.equalizer_container);
        // One BandSliderView is added for each band the equalizer reports; the shadow equalizer
        // reports five.
        assertEquals(5, bands.getChildCount());
        SwitchCompat enable = (SwitchCompat) dialog.findViewById(R.id.switch1);
        // On a first launch nothing is stored, so the equalizer starts switched off.
        assertFalse(enable.isChecked());

        // Raise the 910 Hz band to +6 dB and switch the equalizer on, then close the dialog.
        ((BandSliderView) bands.getChildAt(2)).getSeekbar().setProgress(2100);
        // The switch is clicked after the slider is moved, so both the band level and the enabled
        // state must be kept.
        enable.performClick();
        // Cancel only closes the dialog; the values have to be stored already for restart() to
        // find them.
        dialog.findViewById(R.id.button_cancel).performClick();
        idle();

        // The next start: a new activity and a new service, which sets up its own equalizer.
        restart();
        playAndExpand();
        dialog = openDialog(R.id.equalizer_button, "fragment_equalizer");
        bands = (ViewGroup) dialog.findViewById(R.id.equalizer_container);
        assertEquals(5, bands.getChildCount());
        for (int band = 0; band < 5; band++) {
            SeekBar seekBar = ((BandSliderView) bands.getChildAt(band)).getSeekbar();
            // Each slider spans 3000 steps, and an untouched band sits at the middle step, 1500.
            assertEquals(3000, seekBar.getMax());
            // Band 2 comes back at 2100, which shows its stored level was put on the new service's
            // equalizer and not only on the sliders.
            assertEquals(band == 2 ? 2100 : 1500, seekBar.getProgress());
        }
        assertTrue(((SwitchCompat) dialog.findViewById(R.id.switch1)).isChecked());
    }

    @Test
    public void onADeviceWithAnUnevenLevelRangeTheSlidersStartAtTheBandLevels() throws Exception {
        launch();
        playAndExpand();
        // The device's range runs from -12 dB to +15 dB.
        final Method setParameter = ShadowAudioEffect.class.getDeclaredMethod("native_setParameter", int.class, byte[].class, int.class, byte[].class);
        setParameter.setAccessible(true);
        // Both arguments are 4 bytes long: the int parameter id, and a value made of two shorts
        // (minimum, then maximum) in native byte order, the order AudioEffect uses to read them.
        setParameter.invoke(Shadow.extract(PlaybackController.getEqualizer()), 4, AudioEffect.intToByteArray(Equalizer.PARAM_LEVEL_RANGE), 4,
                ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putShort((short) -1200).putShort((short) 1500).array());

        final ViewGroup bands = (ViewGroup) openDialog(R.id.equalizer_button, "fragment_equalizer").findViewById(R.id.equalizer_container);
        for (short band = 0; band < 5; band++) {
            // A slider's progress counts from the range minimum, so a band level of 0 with a
            // minimum of -1200 gives 0 - (-1200) = 1200.
            assertEquals(1200, ((BandSliderView) bands.getChildAt(band)).getSeekbar().getProgress());
            // Opening the dialog places the sliders but leaves every band level at 0.
            assertEquals(0, PlaybackController.getEqualizer().getBandLevel(band));
        }
    }

    @Test
    public void tagEditorShowsTheFileAndSavesEditedTagsIntoIt() throws Exception {
        launch();
        // Another song first, so the edited one plays in queue row 1.
        EventBus.getDefault().post(new NamedSong("ADD_SONG", new MusicDao(activity).getAllSongs().get(2)));
        playAndExpand();
        final View dialog = openDialog(R.id.id3_tag_button, "fragment_id3");
        final File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC),
                "01-morning-tone.mp3");
        final EditText title = (EditText) dialog.findViewById(R.id.editText_title);

        // The fields are filled from the tag already in the file.
        assertEquals("Morning Tone", title.getText().toString());
        assertEquals("Sine Quartet", text(dialog, R.id.editText_artist));
        assertEquals("First Light", text(dialog, R.id.editText_album));
        assertEquals("Ambient", text(dialog, R.id.editText_genre));
        assertEquals("1", text(dialog, R.id.editText_track));
        assertEquals("2015", text(dialog, R.id.editText_year));
        assertEquals(file.getAbsolutePath(), text(dialog, R.id.textView_path));
        // Duration and bitrate come first, then the sample rate and the size, which is the file
        // length divided by 1024 with integer division.
        assertEquals("1sec,   16kbps\n16000Hz,   " + file.length() / 1024 + "kB", text(dialog, R.id.textView_others));
        // Editing starts locked: the fields and the save button stay disabled until the switch is
        // clicked.
        assertFalse(title.isEnabled());
        assertFalse(dialog.findViewById(R.id.button_save).isEnabled());

        dialog.findViewById(R.id.switch1).performClick();
        assertTrue(title.isEnabled());
        assertTrue(dialog.findViewById(R.id.button_save).isEnabled());
        title.setText("Morning Light");
        dialog.findViewById(R.id.button_save).performClick();
        // Runs the save and the updates it posts before the file and the players are checked.
        idle();

        assertEquals("Morning Light", AudioFileIO.read(file).getTag().getFirst(FieldKey.TITLE));
        assertEquals("Sine Quartet", AudioFileIO.read(file).getTag().getFirst(FieldKey.ARTIST));
        // Saving closes the dialog, so its fragment is gone from the manager.
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("fragment_id3"));
        // Both the large and the mini player show the new title, so the playing song was updated
        // as well as the file.
        assertEquals("Morning Light", text(activity.findViewById(R.id.music_player_large), R.id.text_large_title));
        assertEquals("Morning Light", text(activity.findViewById(R.id.music_player_mini), R.id.text_song_title));
        // The edited song keeps its queue row's id, which the queue list uses as a stable id.
        assertEquals(1, PlaybackController.queueAdapter.getItem(1).getId());
    }

    @Test
    public void tagsSavedIntoAFileWithoutATagMakeOneEvenIfTheDialogIsClosedAtOnce() throws Exception {
        launch();
        final File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC),
                "01-morning-tone.mp3");
        // Removes the whole tag from the file, so the dialog opens with empty fields and saving
        // has to create a new tag.
        AudioFileIO.delete(AudioFileIO.read(file));
        playAndExpand();
        final View dialog = openDialog(R.id.id3_tag_button, "fragment_id3");
        assertEquals("", text(dialog, R.id.editText_title));

        dialog.findViewById(R.id.switch1).performClick();
        ((EditText) dialog.findViewById(R.id.editText_title)).setText("Morning Light");
        ((EditText) dialog.findViewById(R.id.editText_track)).setText("1");
        // The save is clicked and the dialog dismissed without idling in between;
        // executePendingTransactions removes the fragment right away.
        dialog.findViewById(R.id.button_save).performClick();
        // Closed, and gone, before the media scanner reports back.
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_id3")).dismiss();
        activity.getSupportFragmentManager().executePendingTransactions();
        idle();

        // The tag is written to the file even though the dialog no longer exists.
        assertEquals("Morning Light", AudioFileIO.read(file).getTag().getFirst(FieldKey.TITLE));
        // The queued song object is also updated after the dialog is gone.
        assertEquals("Morning Light", PlaybackController.getCurrentSong().getTitle());
    }

    /**
     * Casts to TextView, so the id must name a TextView or EditText inside parent.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
