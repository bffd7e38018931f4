/*
 * Bound and started service that owns the one MediaPlayer, its equalizer, the foreground
 * notification and the lock-screen remote control client. play() resets or creates the player,
 * sets the song, asks for focus, fills the remote client and calls prepareAsync; onPrepared then
 * starts playback and builds or refreshes the notification. Commands arrive either as direct calls
 * from the bound controller or as intent actions in onStartCommand, sent by notification buttons
 * and the media button receiver. Playback events go back through the single PlaybackListener,
 * which must be set before a song completes, pauses or stops. playbackState tracks the player's
 * phase, and focusState tracks audio focus so that resuming asks for focus only after it was lost.
 */
package tr.priviria.musicplayer.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.media.audiofx.Equalizer;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;

import java.io.IOException;

import tr.priviria.musicplayer.R;
import tr.priviria.musicplayer.activities.MainActivity;
import tr.priviria.musicplayer.playlist.Song;
import tr.priviria.musicplayer.util.ArtworkLoader;

public class BackgroundService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, AudioFocusCallback {

    /**
     * Handed to every bound client; getService returns this very instance, so callers share its
     * state directly.
     */
    private final IBinder binder = new LocalBinder();
    /**
     * Null until the first play and again after releasePlayer; several methods below need it
     * non-null.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Created together with the player in prepareMediaPlayer and released with it in
     * releasePlayer.
     */
    private Equalizer equalizer;

    private Notification notification;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Created on the first play and kept for the life of the service; once it exists,
     * releasePlayer also takes the notification down.
     */
    private RemoteControlClientCompat remoteControlClient;
    private ComponentName mediaButtonReceiver;
    private AudioManager audioManager;
    private PlaybackListener listener;
    /**
     * Set once startForeground has run; while it is false, refreshNotification builds the
     * notification from scratch.
     */
    private boolean foregroundShown = false;
    ArtworkLoader artLoader;

    /**
     * A focus loss or a duck moves focusState away from Focused, so requestAudioFocus asks again
     * on the next resume; a gain moves it back.
     */
    enum FocusState {NoFocusNoDuck, NoFocusCanDuck, Focused}

    /**
     * onCreate sets this to Focused on both of its branches, so this initial value is replaced
     * before any play.
     */
    FocusState focusState = FocusState.NoFocusNoDuck;
    /**
     * Stays null below API 8, and then requestAudioFocus never asks for focus.
     */
    AudioFocusRequester audioFocusHelper = null;

    private enum PlaybackState {Retrieving, Stopped, Preparing, Playing, Paused}

    /**
     * Retrieving is only the initial value; no method sets it again, and onUnbind treats it like
     * Stopped.
     */
    private PlaybackState playbackState = PlaybackState.Retrieving;

    private boolean resumeOnPrepare = false;

    public class LocalBinder extends Binder {
        public BackgroundService getService() {
            return BackgroundService.this;
        }
    }

    /**
     * Only one listener is held at a time; setListener replaces it.
     */
    public static interface PlaybackListener {
        public void onSongCompleted();

        public void onSongPrepared();

        public void onPaused();

        public void onResumed();

        public void onStopped();

        public void onNext();

        public void onPrevious();
    }

    /**
     * Syncs the notification's play/pause icon, the button's action and the remote client state
     * (playing or paused) with mediaPlayer.isPlaying(). Needs notification and remoteControlClient
     * to be set already, so it must run only after a song has been played and the notification built.
     */
    @SuppressLint("NewApi")
    private void updatePlayPauseButton() {
        RemoteViews contentView = notification.contentView;
        Intent playPauseIntent = new Intent(getApplicationContext(), BackgroundService.class);

        if (mediaPlayer.isPlaying()) {
            playPauseIntent.setAction("tr.priviria.musicplayer.action.PAUSE");
            remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
            contentView.setImageViewResource(R.id.notificationPlayPause, R.drawable.notification_pause);
        } else {
            playPauseIntent.setAction("tr.priviria.musicplayer.action.PLAY");
            remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
            contentView.setImageViewResource(R.id.notificationPlayPause, R.drawable.notification_play);
        }
        PendingIntent pendingPlayPause = PendingIntent.getService(getApplicationContext(), 0, playPauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.notificationPlayPause, pendingPlayPause);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(1, notification);
    }

    /**
     * On first use, creates the player with the equalizer, a partial wake lock so the CPU keeps
     * running with the screen off, and this service as prepared, completion and error listener.
     * Later calls only reset the player to idle, so setDataSource can be called again.
     */
    void prepareMediaPlayer() {

        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            setupEqualizer();
            mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
        } else {
            mediaPlayer.reset();
        }
    }

    /**
     * Loads and prepares a song asynchronously; playback actually starts in onPrepared. A file
     * that cannot be read stops playback, which releases the player and tells the listener.
     */
    public synchronized void play(Song songToPlay) {
        try {
            prepareMediaPlayer();
            // The stream type has to be set before preparing; the player is idle at this point
            // after prepareMediaPlayer.
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // An unreadable path throws IOException, which lands in the catch that calls
            // stopPlayback.
            mediaPlayer.setDataSource(songToPlay.getPath());
            // Focus is asked for on every play, but the result is not checked and focusState is
            // not changed here.
            audioFocusHelper.requestFocus();

            playbackState = PlaybackState.Preparing;

            //update current song
            // The static currentSong must be set before the artwork lookup below, which reads it
            // back.
            PlaybackController.currentSong = songToPlay;

            // Registers ServiceReceiver as the media button target; the remote client below sends
            // its button events to the same receiver.
            MediaButtonHelper.registerMediaButtonReceiver(audioManager, mediaButtonReceiver);
            if (remoteControlClient == null) {
                Intent headsetButtons = new Intent(Intent.ACTION_MEDIA_BUTTON);
                headsetButtons.setComponent(mediaButtonReceiver);
                // The PendingIntent broadcasts ACTION_MEDIA_BUTTON straight to ServiceReceiver, so
                // lock-screen buttons take the same path as headset keys.
                remoteControlClient = new RemoteControlClientCompat(PendingIntent.getBroadcast(this, 0, headsetButtons, 0));
                RemoteControlHelper.registerRemoteControlClient(audioManager, remoteControlClient);
            }
            remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
            // previous, play, pause, stop and next
            remoteControlClient.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS
                    | RemoteControlClient.FLAG_KEY_MEDIA_PLAY | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE
                    | RemoteControlClient.FLAG_KEY_MEDIA_STOP | RemoteControlClient.FLAG_KEY_MEDIA_NEXT);
            // editMetadata(true) clears the previous song's metadata before the new values are
            // applied. The artwork is looked up by the URI of the currentSong set above.
            remoteControlClient
                    .editMetadata(true)
                    .putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, songToPlay.getArtist())
                    .putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, songToPlay.getArtist())
                    .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, songToPlay.getTitle())
                    .putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, artLoader.loadLargeImage(PlaybackController.currentSong.getUri()))
                    .apply();

            // Returns at once while playbackState is Preparing; onPrepared starts the player
            // later.
            mediaPlayer.prepareAsync();

        } catch (IllegalStateException e) {
            // An illegal player state is only logged, and playback is not stopped.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            stopPlayback();
        }
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDuck(boolean ducking) {
        // Ducking keeps playing at a tenth of full volume until onFocusGained restores 1.0. A full
        // or transient loss pauses, which only takes effect while Playing.
        if (ducking) {
            focusState = FocusState.NoFocusCanDuck;
            if (mediaPlayer != null) mediaPlayer.setVolume(0.1f, 0.1f);
        } else {
            focusState = FocusState.NoFocusNoDuck;
            pausePlayback();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Needs the listener from setListener; the controller then picks what plays next from its
        // repeat mode.
        listener.onSongCompleted();
    }

    @Override
    public void onCreate() {
        Log.i("BackgroundService", "debug: Creating service");
        //Setup the media button receiver
        mediaButtonReceiver = new ComponentName(this, ServiceReceiver.class);
        //Get audio manager
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        artLoader = new ArtworkLoader(getApplicationContext());
        notificationBuilder = new NotificationCompat.Builder(getApplicationContext());

        // Starts out focused, so a resume before any loss does not ask for focus; play() asks on
        // its own.
        focusState = FocusState.Focused;

        //Create the audio focus helper on API 8 and above
        int apiVersion = Build.VERSION.SDK_INT;
        // FROYO is API 8, the first level with audio focus requests.
        if (apiVersion >= Build.VERSION_CODES.FROYO) {
            audioFocusHelper = new AudioFocusRequester(getApplicationContext(), this);
        } else {
            focusState = FocusState.Focused;
        }

        IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        filter.setPriority(1000);


    }

    @Override
    public void onDestroy() {
        // releasePlayer also clears the controller's current song and calls onStopped, so the
        // listener must still be set.
        playbackState = PlaybackState.Stopped;
        releasePlayer();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false makes MediaPlayer call onCompletion next, so a playback error moves on
        // as if the song had ended.
        return false;
    }

    @Override
    public void onFocusGained() {
        focusState = FocusState.Focused;
        // Restores full volume after ducking; it does not resume a paused player.
        if (mediaPlayer != null) mediaPlayer.setVolume(1.0f, 1.0f);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {

        playbackState = PlaybackState.Playing;
        //Start player
        mediaPlayer.start();
        // The listener runs before the notification is refreshed; by then isPlaying is true, so
        // the notification shows the pause button.
        listener.onSongPrepared();
        // On the first song foregroundShown is still false, so this builds and shows the
        // foreground notification; later songs only update it.
        refreshNotification();

    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Actions come from notification buttons and ServiceReceiver; an action that matches none
        // of the strings does nothing.
        if (intent.getAction() != null) {
            //BUTTON ACTION
            if (intent.getAction().equals("tr.priviria.musicplayer.action.TOGGLE_PLAYBACK")) {
                togglePlayback();
            } else if (intent.getAction().equals("tr.priviria.musicplayer.action.PAUSE")) {
                pausePlayback();
            } else if (intent.getAction().equals("tr.priviria.musicplayer.action.PLAY")) {
                resumePlayback();
            } else if (intent.getAction().equals("tr.priviria.priviria.action.NEXT")) {
                // Next, previous, exit and stop use the priviria.priviria prefix, unlike play,
                // pause and toggle, so senders must match each string exactly.
                skipNext();
            } else if (intent.getAction().equals("tr.priviria.priviria.action.PREVIOUS")) {
                skipPrevious();
            } else if (intent.getAction().equals("tr.priviria.priviria.action.EXIT") || intent.getAction().equals("tr.priviria.priviria.action.STOP")) {
                stopPlayback();
            }
        }
        //The system does not restart this service if it gets killed.
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Stop the service when the last client unbinds while nothing is playing.
        if (playbackState == PlaybackState.Stopped || playbackState == PlaybackState.Retrieving) {
            stopPlayback();
            stopSelf();
        }
        // Returning true makes the system call onRebind rather than onBind when a client binds
        // again.
        return true;
    }

    /**
     * Returns 0 after a resume attempt and 1 after a pause attempt. Every state except Paused
     * counts as pause, so from Stopped nothing happens and 1 is still returned.
     */
    int togglePlayback() {
        int state;
        if (playbackState == PlaybackState.Paused) {
            resumePlayback();
            state = 0;
        } else {
            pausePlayback();
            state = 1;
        }
        return state;
    }

    void resumePlayback() {
        // Retrieving only records the wish to play. Stopped only regains focus, with nothing to
        // start, and Preparing and Playing are left alone.
        if (playbackState == PlaybackState.Retrieving) {
            resumeOnPrepare = true;
        } else {
            requestAudioFocus();
            if (playbackState == PlaybackState.Stopped) {

            } else {
                if (playbackState == PlaybackState.Paused) {
                    playbackState = PlaybackState.Playing;
                    // The isPlaying check avoids a second start if the player is already running.
                    if (!mediaPlayer.isPlaying()) mediaPlayer.start();
                    updatePlayPauseButton();
                    listener.onResumed();

                }
            }
        }
    }

    void pausePlayback() {
        // Only Playing is paused. Preparing, Paused and Stopped are ignored, so a song that is
        // still preparing will still start in onPrepared.
        if (playbackState == PlaybackState.Retrieving) {
            resumeOnPrepare = false;
        } else if (playbackState == PlaybackState.Playing) {
            playbackState = PlaybackState.Paused;
            mediaPlayer.pause();
            listener.onPaused();
            updatePlayPauseButton();
        }
    }

    void stopPlayback() {
        // Sets Stopped even when no player exists, so onUnbind and getPlaybackStateCode see the
        // stop.
        playbackState = PlaybackState.Stopped;
        releasePlayer();
    }

    void skipNext() {
        listener.onNext();
    }

    void skipPrevious() {
        listener.onPrevious();
    }

    void releasePlayer() {
        if (mediaPlayer != null) {
            // reset then release frees the player; the equalizer goes with it, and
            // prepareMediaPlayer makes a new one for the next player.
            mediaPlayer.reset();
            mediaPlayer.release();
            equalizer.release();
            mediaPlayer = null;
            // Clearing the shared current song and calling onStopped happen only when a player
            // existed; the listener then saves the last index.
            PlaybackController.currentSong = null;
            listener.onStopped();
        }
        // hideNotification needs the remote client, so the notification is taken down only once a
        // song has been played.
        if (remoteControlClient != null) {
            hideNotification();
        }
    }

    @SuppressLint("NewApi")
    public void startForegroundNotification() {
        // Nothing is built without a player; a current song is also needed, since its artist,
        // title and artwork fill the view.
        if (mediaPlayer != null) {
            final RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_music_player);
            notificationBuilder.setSmallIcon(R.drawable.btn_play);
            notificationBuilder.setContent(contentView);

            // -- Play/Pause Button
            Intent playPauseIntent = new Intent(getApplicationContext(), BackgroundService.class);
            playPauseIntent.setAction("tr.priviria.musicplayer.action.PAUSE");
            // All these PendingIntents share request code 0 but differ by action, so
            // FLAG_UPDATE_CURRENT keeps them apart instead of merging them.
            PendingIntent pendingPlayPause = PendingIntent.getService(getApplicationContext(), 0, playPauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // -- Previous Button
            Intent previousIntent = new Intent(getApplicationContext(), BackgroundService.class);
            previousIntent.setAction("tr.priviria.priviria.action.PREVIOUS");
            PendingIntent pendingPrevious = PendingIntent.getService(getApplicationContext(), 0, previousIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // -- Next Button
            Intent nextIntent = new Intent(getApplicationContext(), BackgroundService.class);
            nextIntent.setAction("tr.priviria.priviria.action.NEXT");
            PendingIntent pendingNext = PendingIntent.getService(getApplicationContext(), 0, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // -- Exit Button
            Intent exitIntent = new Intent(getApplicationContext(), BackgroundService.class);
            exitIntent.setAction("tr.priviria.priviria.action.EXIT");
            PendingIntent pendingExit = PendingIntent.getService(getApplicationContext(), 0, exitIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // -- Open activity
            Intent resumeIntent = new Intent(getApplicationContext(), MainActivity.class);
            resumeIntent.setAction(Intent.ACTION_MAIN);
            resumeIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            resumeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // -- Create pending intent with back stack
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addParentStack(MainActivity.class);
            stackBuilder.addNextIntent(resumeIntent);
            PendingIntent pendingResume = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setContentIntent(pendingResume);

            // -- Contents
            contentView.setTextViewText(R.id.notificationSongArtist, PlaybackController.getCurrentSong().getArtist());
            contentView.setTextViewText(R.id.notificationSongTitle, PlaybackController.getCurrentSong().getTitle());
            contentView.setImageViewBitmap(R.id.notificationAlbumArt, artLoader.loadLargeImage(PlaybackController.currentSong.getUri()));

            // -- Set buttons
            contentView.setImageViewResource(R.id.notificationPrevious, R.drawable.notification_previous);
            contentView.setImageViewResource(R.id.notificationNext, R.drawable.notification_next);

            // The play/pause PendingIntent was already made with PAUSE, so changing playPauseIntent's
            // action here does not change what the button sends.
            if (mediaPlayer.isPlaying()) {
                contentView.setImageViewResource(R.id.notificationPlayPause, R.drawable.notification_pause);
                playPauseIntent.setAction("tr.priviria.musicplayer.action.PAUSE");
            } else {
                contentView.setImageViewResource(R.id.notificationPlayPause, R.drawable.notification_play);
                playPauseIntent.setAction("tr.priviria.musicplayer.action.PLAY");
            }
            contentView.setOnClickPendingIntent(R.id.notificationPrevious, pendingPrevious);
            contentView.setOnClickPendingIntent(R.id.notificationNext, pendingNext);
            contentView.setOnClickPendingIntent(R.id.notificationPlayPause, pendingPlayPause);
            contentView.setOnClickPendingIntent(R.id.notificationExit, pendingExit);

            notification = notificationBuilder.build();
            // Uses the same id 1 as the later notify calls, so each update replaces this
            // notification instead of adding another.
            startForeground(1, notification);
            foregroundShown = true;
        }
    }

    @SuppressLint("NewApi")
    public void refreshNotification() {
        // When the notification is up, its existing view is updated in place. Otherwise it is
        // built and shown, which needs a player.
        if (notificationBuilder != null && notification != null && foregroundShown) {

            final RemoteViews contentView = notification.contentView;

            contentView.setTextViewText(R.id.notificationSongArtist, PlaybackController.currentSong.getArtist());
            contentView.setTextViewText(R.id.notificationSongTitle, PlaybackController.currentSong.getTitle());
            contentView.setImageViewBitmap(R.id.notificationAlbumArt, artLoader.loadLargeImage(PlaybackController.currentSong.getUri()));

            Intent playPauseIntent = new Intent(getApplicationContext(), BackgroundService.class);

            if (mediaPlayer.isPlaying()) {
                playPauseIntent.setAction("tr.priviria.musicplayer.action.PAUSE");
                remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
                contentView.setImageViewResource(R.id.notificationPlayPause, R.drawable.notification_pause);
            } else {
                playPauseIntent.setAction("tr.priviria.musicplayer.action.PLAY");
                remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
                contentView.setImageViewResource(R.id.notificationPlayPause, R.drawable.notification_play);
            }
            // Unlike the first build, this PendingIntent is made after the action is chosen, so
            // the button sends PAUSE while playing and PLAY while paused.
            PendingIntent pendingPlayPause = PendingIntent.getService(getApplicationContext(), 0, playPauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            contentView.setOnClickPendingIntent(R.id.notificationPlayPause, pendingPlayPause);
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(1, notification);
        } else {
            startForegroundNotification();
        }
    }

    /**
     * Requires remoteControlClient to be non-null. cancelAll also removes any other notification this app
     * posted.
     */
    public void hideNotification() {
        remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
        NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes the foreground notification; foregroundShown set to false makes the next refresh
        // rebuild it.
        stopForeground(true);
        mNM.cancelAll();
        foregroundShown = false;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public synchronized void pauseIfPlaying() {
        // Needs a player, which the controller checks first. Unlike pausePlayback, it reads the
        // player itself rather than playbackState.
        if (mediaPlayer.isPlaying()) {
            playbackState = PlaybackState.Paused;
            mediaPlayer.pause();
            listener.onPaused();
            updatePlayPauseButton();
        }
    }

    public synchronized void stopPlayer() {
        if (mediaPlayer != null) {
            playbackState = PlaybackState.Stopped;
            // stop, then releasePlayer, which also hides the notification and reports onStopped.
            mediaPlayer.stop();
            releasePlayer();
        }
    }

    /**
     * Starts without checking state, so the player must already be prepared. Asks for the audio
     * focus again if it was lost, as resumePlayback does.
     */
    public synchronized void resumePlayer() {

        requestAudioFocus();
        mediaPlayer.start();

        playbackState = PlaybackState.Playing;
        listener.onResumed();
        updatePlayPauseButton();
    }

    void requestAudioFocus() {
        // Skips the request while already focused. If the request is refused, focusState stays
        // unchanged and the next resume asks again.
        if (focusState != FocusState.Focused && audioFocusHelper != null && audioFocusHelper.requestFocus()) {
            focusState = FocusState.Focused;
        }
    }

    public int getPlaybackStateCode() {
        // 0 for playing, 1 for paused and 2 for Retrieving, Stopped or Preparing;
        // PlaybackController.resume replays the song on 2.
        return playbackState == PlaybackState.Playing ? 0 :
                (playbackState == PlaybackState.Paused ? 1 : 2);
    }

    Equalizer getEqualizer() {
        // Rebuilds the equalizer when it was never made or has been released, for example by
        // releasePlayer.
        if (equalizer == null) {
            setupEqualizer();
        } else {
            try {
                // Throws once the equalizer has been released
                short minLevel = equalizer.getBandLevelRange()[0];
            }catch (IllegalStateException ex){
                setupEqualizer();
            }

        }
        return equalizer;
    }

    void setupEqualizer() {
        // Priority 0 on audio session 0, not on this player's own session.
        equalizer = new Equalizer(0, 0);
        SharedPreferences prefs = getApplication().getSharedPreferences("PRIVIRIA_DATA", Context.MODE_PRIVATE);
        // With no saved string, the default is the new equalizer's own properties, so parsing them
        // gives back its current state.
        Equalizer.Settings prevSettings = new Equalizer.Settings(prefs.getString("EQUALIZER", equalizer.getProperties().toString()));
        // Enabled only if the saved flag says so; it is off by default.
        equalizer.setEnabled(prefs.getBoolean("EQUALIZER_ENABLE", false));
        if (!prevSettings.toString().isEmpty()) {
            // Preset 0 is forced before the settings are applied, and each band is then set from
            // the saved levels, so the saved settings must hold at least as many bands as the
            // device reports.
            prevSettings.curPreset = 0;
            equalizer.setProperties(prevSettings);
            for (int i = 0; i < equalizer.getNumberOfBands(); i++) {
                equalizer.setBandLevel((short) i, prevSettings.bandLevels[i]);
            }
        }
    }
}
