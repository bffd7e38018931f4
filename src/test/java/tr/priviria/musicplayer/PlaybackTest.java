/*
 * Robolectric tests of playback through the music service, driven by player buttons, notification
 * buttons, broadcasts and the clock. play(n) queues the first n library songs by posting NamedSong
 * events, and pauses the Choreographer so that time passes only through drawFrames and idleFor.
 * The helpers then inspect the service's MediaPlayer through Robolectric's ShadowMediaPlayer.
 * playing() maps the player's data source back to an index in FILES, which the tests compare with
 * the song expected from the queue, repeat and shuffle rules. Repeat and shuffle settings are read
 * back from the "PRIVIRIA_DATA" preferences. The notification is checked by inflating its
 * RemoteViews and clicking its buttons.
 */
package tr.priviria.musicplayer;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Environment;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tr.priviria.host.Host;
import tr.priviria.musicplayer.fragments.SongLibraryFragment;
import tr.priviria.musicplayer.model.NamedSong;
import tr.priviria.musicplayer.playlist.Song;
import tr.priviria.musicplayer.playlist.SongAdapter;
import tr.priviria.musicplayer.services.PlaybackController;
import tr.priviria.views.buttons.PlayPauseDrawable;
import tr.priviria.views.buttons.PlayPauseSeekButton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Playback as the user drives it: songs are queued as the library does (its NamedSong events),
 * then the player's buttons, the notification's buttons and the media keys act on the service.
 */
public class PlaybackTest extends AppTest {
    // The first three sample songs, 1.6 s, 2.1 s and 1 s long.
    private static final String[] FILES = {"01-morning-tone.mp3", "02-noon-tone.mp3", "03-square-dance.mp3"};

    /**
     * Launches the app and queues the library's first songs (after its ad row) as the library page
     * does, playing the first. Frames are then drawn only as the clock is advanced, so the queue row's endless
     * equalizer animation cannot run the clock (and the songs) on while the test idles.
     */
    private void play(int songs) throws Exception {
        // play launches the app itself, so each test calls it at most once and calls it first.
        launch();
        ShadowChoreographer.setPaused(true);
        // Reads the library fragment's "songRepository" field by name, so songs are taken in the
        // library's own order.
        final SongAdapter library = (SongAdapter) getField(SongLibraryFragment.class, "songRepository");
        for (int i = 1; i <= songs; i++) {
            // Only i == 1 posts "ADD_SONG_AND_PLAY", so the first song plays and the rest are only
            // appended; items start at 1, after the ad row.
            EventBus.getDefault().post(new NamedSong(i == 1 ? "ADD_SONG_AND_PLAY" : "ADD_SONG", (Song) library.getItem(i)));
        }
        // Lets 400 ms pass so the service can load and start the first song.
        drawFrames(400);
    }

    private static ShadowMediaPlayer player() {
        // Wraps the service's current MediaPlayer; tests that expect the player to be released
        // check getMediaPlayer() for null instead.
        return shadowOf(Host.getService().getMediaPlayer());
    }

    /** The player's data source for FILES[i] in the device's music folder. */
    private static DataSource source(int i) {
        final File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        // Built the same way the player's data source is built, so equals() matches them.
        return DataSource.toDataSource(new File(music, FILES[i]).getAbsolutePath());
    }

    /** The index in FILES of the song the player has loaded. */
    private static int playing() {
        for (int i = 0; i < FILES.length; i++) {
            if (source(i).equals(player().getDataSource())) {
                return i;
            }
        }
        // -1 when the loaded source is none of FILES, which the shuffle test treats as a wrong
        // pick.
        return -1;
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** True while the button shows the play triangle (playback paused). */
    private static boolean showsPlay(View button) throws Exception {
        // Reads the button's private drawable, because its state is not exposed through a public
        // getter.
        return ((PlayPauseDrawable) getField(button, "playPauseDrawable")).isPlaying();
    }

    private static void touch(View view, int action, float x, float y) {
        // The event is recycled right after dispatch, so the view must not keep it.
        final MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void tap(View view, float x, float y) {
        // Down and up at the same point, with no move, reach the view as a tap and not as a drag.
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    private SharedPreferences prefs() {
        // The preferences where the app stores REPEAT_MODE and IS_SHUFFLE.
        return activity.getSharedPreferences("PRIVIRIA_DATA", Context.MODE_PRIVATE);
    }

    @Test
    public void playingASongShowsTheMiniPlayerThatExpandsToTheLargePlayer() throws Exception {
        play(1);
        assertEquals(0, playing());
        assertEquals(State.STARTED, player().getState());
        assertEquals(PanelState.COLLAPSED, activity.slidingPanel.getPanelState());
        assertEquals("Morning Tone", text(R.id.text_song_title));
        assertEquals("Sine Quartet", text(R.id.text_artist));
        // The equalizer button stays GONE while the panel is only collapsed.
        assertEquals(View.GONE, view(R.id.equalizer_button).getVisibility());

        activity.slidingPanel.setPanelState(PanelState.EXPANDED);
        // 500 ms of frames let the expand animation finish, so the alphas below are the final
        // values.
        drawFrames(500);
        assertEquals(PanelState.EXPANDED, activity.slidingPanel.getPanelState());
        assertEquals(1f, view(R.id.music_player_large).getAlpha(), 0f);
        assertEquals(0f, view(R.id.music_player_mini).getAlpha(), 0f);
        assertEquals(View.VISIBLE, view(R.id.equalizer_button).getVisibility());
        assertEquals("Morning Tone", text(R.id.text_large_title));
    }

    @Test
    public void playPauseButtonsTogglePlaybackAndShowTheState() throws Exception {
        play(1);
        final View large = view(R.id.seekArc);
        final View mini = view(R.id.button_mini_play_pause);
        assertFalse(showsPlay(large));

        // A tap at the arc's centre toggles playback; a drag on its ring seeks instead.
        tap(large, large.getWidth() / 2f, large.getHeight() / 2f);
        drawFrames(300);
        assertEquals(State.PAUSED, player().getState());
        // Pausing from the large button also changes the mini button, so both follow the player's
        // state.
        assertTrue(showsPlay(large));
        assertTrue(showsPlay(mini));

        tap(mini, mini.getWidth() / 2f, mini.getHeight() / 2f);
        drawFrames(300);
        assertEquals(State.STARTED, player().getState());
        assertFalse(showsPlay(large));
        assertFalse(showsPlay(mini));
    }

    @Test
    public void nextAndPreviousButtonsWrapAroundTheQueue() throws Exception {
        play(3);
        // Previous from the first of three songs wraps to index 2, the last.
        view(R.id.button_previous).performClick();
        drawFrames(50);
        assertEquals(2, playing());
        assertEquals("Square Dance", text(R.id.text_large_title));
        // No frames are drawn after this click, so the player switches songs within the click;
        // next from index 2 wraps to 0.
        view(R.id.button_next).performClick();
        assertEquals(0, playing());
        view(R.id.button_next).performClick();
        assertEquals(1, playing());
        view(R.id.button_previous).performClick();
        assertEquals(0, playing());
    }

    @Test
    public void theProgressStopsWhileTheScreenIsAwayAndGoesOnWhenItIsBack() throws Exception {
        play(2);
        view(R.id.button_next).performClick();
        drawFrames(50);
        // Pausing the activity stops the screen's progress updates, but not playback.
        controller.pause();
        idleFor(1100);
        // 1100 ms passed, yet the text still shows its value from before the pause.
        assertEquals("00:00", text(R.id.text_played_time));
        controller.resume();
        idleFor(200);
        // After 200 ms more, the text shows the player's position of about 1.3 s as whole seconds,
        // so the song kept playing while the screen was away.
        assertEquals("00:01", text(R.id.text_played_time));
    }

    @Test
    public void aSongThatCannotBeReadStopsThePlayerAndHidesThePanel() throws Exception {
        play(2);
        // Loading the second file now throws, and the next click is what loads it.
        ShadowMediaPlayer.addException(source(1), new IOException("unreadable"));
        view(R.id.button_next).performClick();
        drawFrames(400);
        // The failure releases the player and hides the panel.
        assertNull(Host.getService().getMediaPlayer());
        assertEquals(PanelState.HIDDEN, activity.slidingPanel.getPanelState());
    }

    @Test
    public void withAnEmptyQueueOrNoSongSelectedTheControlsPlayNothing() throws Exception {
        play(1);
        // Empties the queue through the queue page's clear button.
        queuePage().getView().findViewById(R.id.menu_item_clear).performClick();
        drawFrames(50);
        // With nothing queued, next and previous do not create a player.
        press(KeyEvent.KEYCODE_MEDIA_NEXT);
        press(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertNull(Host.getService().getMediaPlayer());

        // No song selected, then an index past the end of the queue.
        PlaybackController.getInstance().resume();
        assertNull(Host.getService().getMediaPlayer());
        // Past the end of the queue, which is empty here, the current song is null rather than an
        // exception.
        PlaybackController.currentIndex = 3;
        assertNull(PlaybackController.getCurrentSong());
    }

    @Test
    public void theArcShowsTheProgressAndDraggingItSeeks() throws Exception {
        play(2);
        view(R.id.button_next).performClick();
        // 1100 ms into the 2.1 s second song.
        drawFrames(1100);
        final PlayPauseSeekButton arc = (PlayPauseSeekButton) view(R.id.seekArc);
        // Progress is counted in whole seconds: 1 s of the 2 s song.
        assertEquals(50, arc.getProgress());
        assertEquals("00:01", text(R.id.text_played_time));

        // A drag on the ring from nine to three o'clock ends a quarter of the way round: 0.5 s,
        // which whole seconds make 0.
        final float r = arc.getWidth() / 2f;
        touch(arc, MotionEvent.ACTION_DOWN, 1, r);
        touch(arc, MotionEvent.ACTION_MOVE, 2 * r - 1, r);
        touch(arc, MotionEvent.ACTION_UP, 2 * r - 1, r);
        // Half of the ring's length beyond the start is 25 of 100.
        assertEquals(25, arc.getProgress());
        drawFrames(16);
        // One 16 ms frame applies the seek, so the position is checked to within 20 ms of 0.
        assertEquals(0, Host.getService().getMediaPlayer().getCurrentPosition(), 20);
        // Seeking does not pause playback.
        assertEquals(State.STARTED, player().getState());
    }

    @Test
    public void completionPlaysThroughTheQueueAndStopsAtItsEnd() throws Exception {
        // Repeat mode 0, the default: the first song ends and the second plays, which ends the queue.
        play(2);
        // 1700 ms passes the first song's 1.6 s, so completion moves on to index 1.
        idleFor(1700);
        assertEquals(1, playing());
        assertEquals(State.STARTED, player().getState());
        // 2500 ms passes the second song's 2.1 s; with no later song the player stays on index 1,
        // completed.
        idleFor(2500);
        assertEquals(1, playing());
        assertEquals(State.PLAYBACK_COMPLETED, player().getState());
    }

    @Test
    public void repeatButtonStoresTheModeThatCompletionFollows() throws Exception {
        play(2);
        // Starts the last queued song, index 1, so its completion tests the wrap.
        view(R.id.button_next).performClick();
        // Mode 1: the last song of the queue ends and the first plays again.
        view(R.id.repeat_button).performClick();
        // The default of 0 passed to getInt means only a stored 1 passes.
        assertEquals(1, prefs().getInt("REPEAT_MODE", 0));
        // 2500 ms passes the 2.1 s song; mode 1 wraps back to index 0.
        idleFor(2500);
        assertEquals(0, playing());
        assertEquals(State.STARTED, player().getState());

        // Mode 2: the first song ends and plays again, though another song follows it.
        view(R.id.repeat_button).performClick();
        assertEquals(2, prefs().getInt("REPEAT_MODE", 0));
        // 1700 ms passes the first song's 1.6 s; mode 2 replays it instead of going on to index 1.
        idleFor(1700);
        assertEquals(0, playing());
        assertEquals(State.STARTED, player().getState());

        view(R.id.repeat_button).performClick();
        // The default is 1 here, so the assertion passes only if 0 was stored, not if the key was
        // removed.
        assertEquals(0, prefs().getInt("REPEAT_MODE", 1));
    }

    @Test
    public void shuffleButtonStoresTheStateAndNextPicksFromTheQueue() throws Exception {
        play(3);
        view(R.id.shuffle_button).performClick();
        assertTrue(prefs().getBoolean("IS_SHUFFLE", false));
        final List<Integer> picks = new ArrayList<>();
        final List<Integer> inOrder = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            view(R.id.button_next).performClick();
            picks.add(playing());
            // inOrder is what next gives without shuffle starting from index 0: 1, 2, 0, 1, and so
            // on.
            inOrder.add((i + 1) % 3);
        }
        // Every pick is a queued song, and 20 random picks are not the queue's order.
        assertFalse(picks.contains(-1));
        // The test expects 20 random picks to differ from that order.
        assertNotEquals(inOrder, picks);

        view(R.id.shuffle_button).performClick();
        // The default is true, so only a stored false passes.
        assertFalse(prefs().getBoolean("IS_SHUFFLE", true));
    }

    private static View notificationView() {
        final NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the notification posted under id 1, or null once it is cancelled.
        final Notification notification = shadowOf(manager).getNotification(1);
        // The RemoteViews is applied into a FrameLayout so the test gets real views it can read
        // and click.
        return notification == null ? null : notification.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
    }

    private static String notificationText(int id) {
        return ((TextView) notificationView().findViewById(id)).getText().toString();
    }

    private void clickInNotification(int id) throws Exception {
        // Clicking an inflated button runs its click action; the 50 ms of frames let the service
        // act on it.
        notificationView().findViewById(id).performClick();
        drawFrames(50);
    }

    @Test
    public void notificationShowsTheSongAndItsButtonsControlThePlayer() throws Exception {
        play(3);
        // Only the foreground bit is compared, so other flags may be set.
        assertEquals(Notification.FLAG_FOREGROUND_SERVICE, shadowOf(Host.getService()).getLastForegroundNotification().flags & Notification.FLAG_FOREGROUND_SERVICE);
        assertEquals("Morning Tone", notificationText(R.id.notificationSongTitle));
        assertEquals("Sine Quartet", notificationText(R.id.notificationSongArtist));

        clickInNotification(R.id.notificationPlayPause);
        assertEquals(State.PAUSED, player().getState());
        clickInNotification(R.id.notificationPlayPause);
        assertEquals(State.STARTED, player().getState());
        clickInNotification(R.id.notificationNext);
        assertEquals(1, playing());
        // The notification is posted again with the new song.
        assertEquals("Noon Tone", notificationText(R.id.notificationSongTitle));
        clickInNotification(R.id.notificationPrevious);
        assertEquals(0, playing());
        // Exit releases the player and removes the notification.
        clickInNotification(R.id.notificationExit);
        assertNull(Host.getService().getMediaPlayer());
        assertNull(notificationView());
        drawFrames(400);
        // The panel is hidden only after the 400 ms of frames.
        assertEquals(PanelState.HIDDEN, activity.slidingPanel.getPanelState());
    }

    private void broadcast(Intent intent) throws Exception {
        // Goes through the activity so that the app's registered receivers get the intent; frames
        // then let the service respond.
        activity.sendBroadcast(intent);
        drawFrames(50);
    }

    private void press(int keyCode) throws Exception {
        // Only a key-down event is sent, so a single press is one down event.
        broadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
    }

    @Test
    public void mediaKeysUnpluggedHeadphonesCallsAndAudioFocusReachThePlayer() throws Exception {
        play(2);
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertEquals(State.PAUSED, player().getState());
        // The headset hook toggles playback, just as play/pause does.
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        assertEquals(State.STARTED, player().getState());
        // Headphones being unplugged pause playback.
        broadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        assertEquals(State.PAUSED, player().getState());
        press(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertEquals(State.STARTED, player().getState());

        // The shadow TelephonyManager tells its listeners about the ringing call, which pauses
        // playback.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        drawFrames(50);
        assertEquals(State.PAUSED, player().getState());
        // Next still works while paused and moves on to index 1.
        press(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals(1, playing());

        // The focus is gained, another app ducks, then takes it: full volume, lower volume, paused.
        final AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1f, player().getLeftVolume(), 0f);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        // Ducking lowers the volume without pausing.
        assertTrue(player().getLeftVolume() < 1f);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        drawFrames(50);
        assertEquals(State.PAUSED, player().getState());
        // A focus loss also updates the mini button to show play.
        assertTrue(showsPlay(view(R.id.button_mini_play_pause)));

        // Stop releases the player instead of only pausing it.
        press(KeyEvent.KEYCODE_MEDIA_STOP);
        assertNull(Host.getService().getMediaPlayer());
    }
}
