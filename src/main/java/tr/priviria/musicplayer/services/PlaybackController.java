/*
 * Static front end that binds to and starts BackgroundService, holds the queue taken from the
 * QueueAdapter and the current index, and turns next, previous, repeat and shuffle settings into
 * service.play calls. initialize must run first; it calls start, which restores the last index
 * from preferences and binds. service stays null until onServiceConnected, so every call that uses
 * it needs the connection to be made. The listener given to the service posts NameCount events on
 * EventBus and chains the next song when one completes.
 */
package tr.priviria.musicplayer.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.audiofx.Equalizer;
import android.os.IBinder;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.Random;

import tr.priviria.musicplayer.model.NameCount;
import tr.priviria.musicplayer.playlist.QueueAdapter;
import tr.priviria.musicplayer.playlist.Song;

public class PlaybackController {

    private static Context appContext;
    /**
     * -1 means no song is selected; start then replaces it with the saved lastSong.
     */
    public static int currentIndex = -1;


    private static BackgroundService service;
    private static boolean serviceBound = false;
    public static synchronized PlaybackController getInstance(){
        return instance;
    }
    /**
     * Only resume is an instance method, and it is reached through this instance.
     */
    private static final PlaybackController instance = new PlaybackController();
    public static QueueAdapter queueAdapter;
    private static List<Song> playlist;
    public static Song currentSong;
    private static Intent serviceIntent;
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor prefsEditor;

    /**
     * Index -1 posts an update; playlist.get(-1) then throws, which is caught here like an index
     * past the end, so nothing plays.
     */
    public static void playSongAt(int songIndex){
        try {
            currentIndex = songIndex;
            if (currentIndex == -1){
                EventBus.getDefault().post(new NameCount("UPDATE_SONG", -1));
            }
            service.play(playlist.get(currentIndex));
        } catch(IllegalArgumentException | IndexOutOfBoundsException e){
            e.printStackTrace();
        }
    }

    // first step
    public static void initialize(Context context, QueueAdapter queue) {

        appContext = context;
        queueAdapter = queue;
        playlist = queueAdapter.getQueue();
        start();
    }

    // second step
    public static void start(){

        prefs =  appContext.getSharedPreferences("PRIVIRIA_DATA", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // get last playing song'id
        if (currentIndex < 0)
            currentIndex = prefs.getInt("lastSong", currentIndex);

        // A saved index past the end of a shorter queue is dropped: 7 with 5 songs becomes -1.
        if (currentIndex >= playlist.size())
            currentIndex = -1;

        if (currentIndex >= 0 && playlist.size()>0) // check if there is any song
            currentSong = playlist.get(currentIndex);


        serviceIntent = new Intent(appContext, BackgroundService.class);

        // Started as well as bound, so the service keeps running after unbind until its own
        // onUnbind stops it while nothing is playing.
        if (!serviceBound) {
            appContext.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            appContext.startService(serviceIntent);
        }

        if (currentIndex >= 0)
            EventBus.getDefault().post(new NameCount("UPDATE_SONG", currentIndex));
    }

    public static void seekTo(int milliseconds){
        if (service.getMediaPlayer() != null) {
            service.getMediaPlayer().seekTo(milliseconds);
        }
    }

    public static void clearQueue(){

    }

    public static void saveLastSong(){
        // commit writes synchronously and needs the editor made in start.
        prefsEditor.putInt("lastSong", currentIndex);
        prefsEditor.commit();
    }

    /**
     * Shuffle can pick the same index again. An empty playlist plays nothing.
     */
    public static void playNext() {
        if (playlist.isEmpty())
            return;
        if (prefs.getBoolean("IS_SHUFFLE", false)) {
            currentIndex = new Random().nextInt(playlist.size());
        } else {
            // Wraps around: with 3 songs, index 2 goes to 0.
            currentIndex++;
            if (currentIndex >= playlist.size())
                currentIndex = 0;
        }
        service.play(playlist.get(currentIndex));

    }

    public static void playPrevious() {
        if (playlist.isEmpty())
            return;
        if (prefs.getBoolean("IS_SHUFFLE", false)) {
            currentIndex = new Random().nextInt(playlist.size());
        } else {
            currentIndex--;
            // With 3 songs, index 0 goes back to 2.
            if (currentIndex < 0)
                currentIndex = playlist.size() - 1;
        }
        service.play(playlist.get(currentIndex));
    }

    public static void stop(){
        try {
            // stopPlayer does nothing without a player, but the stopped event is posted here
            // anyway, and again by onStopped when a player was released.
            service.stopPlayer();
            EventBus.getDefault().post(new NameCount("MUSIC_SERVICE_STOPPED", -1));
        } catch(IllegalArgumentException e){
            e.printStackTrace();
        }
    }

    public static void pause() {

        if (service.getMediaPlayer() != null) {
            service.pauseIfPlaying();
        }
    }

    public void resume(){

        if (service.getMediaPlayer() != null) {
            service.resumePlayer();
        } else {
            // Code 2 means the service is neither playing nor paused, so the song at the current
            // index is played from the start.
            if (service.getPlaybackStateCode() == 2){
                playSongAt(currentIndex);
            }
        }

    }

    public static void reloadPlaylist(){
        playlist = queueAdapter.getQueue();
        // The notification is refreshed after the queue is reloaded, which needs the service
        // bound.
        service.refreshNotification();
    }

    public static Song getCurrentSong(){
        // An index past the end, left by a shorter queue, gives no song.
        if( playlist!=null && playlist.size()>currentIndex && currentIndex >=0)
            return playlist.get(currentIndex);
        else
            return null;
    }

    private static ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((BackgroundService.LocalBinder) binder).getService();
            service.setListener(new BackgroundService.PlaybackListener() {

                @Override
                public void onSongCompleted() {
                    // Mode 0 stops after the last song, 1 wraps through playNext, and 2 repeats
                    // the same index. With 5 songs in mode 0, index 3 plays 4, while index 4 posts
                    // UPDATE_SONG with -1 and stops.
                    switch (prefs.getInt("REPEAT_MODE", 0))
                    {
                        case 0:{
                            if (currentIndex < playlist.size() - 1) {
                                playNext();
                            } else {
                                // end of the playlist
                                EventBus.getDefault().post(new NameCount("UPDATE_SONG", -1));
                            }
                        }break;

                        case 1:{
                            playNext();
                        }break;

                        case 2:{
                            // repeat the current song
                            playSongAt(currentIndex);
                        }break;
                    }


                }

                @Override
                public void onSongPrepared() {
                    // Tells subscribers that a newly prepared song is now playing.
                    EventBus.getDefault().post(new NameCount("UPDATE_SONG", -1));
                }

                @Override
                public void onPaused() {
                    EventBus.getDefault().post(new NameCount("SONG_PAUSED", -1));
                }

                @Override
                public void onResumed() {
                    EventBus.getDefault().post(new NameCount("SONG_RESUMED", -1));
                }

                @Override
                public void onStopped() {
                    // The connection stays bound, so serviceBound stays as it is and unbind() can
                    // still release it.
                    EventBus.getDefault().post(new NameCount("MUSIC_SERVICE_STOPPED", -1));
                    saveLastSong();
                }

                @Override
                public void onNext() {
                    playNext();
                }

                @Override
                public void onPrevious() {
                    playPrevious();
                }
            });

            // Marked bound only after the listener is set.
            serviceBound = true;

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called when the service's process is lost, not on unbind.
            serviceBound = false;

        }
    };

    public static void unbind() {

        if (serviceBound) {
            appContext.unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    public static int getPosition() {
        if (service != null && service.getMediaPlayer() != null) {
            return service.getMediaPlayer().getCurrentPosition();
        } else {
            return 0;
        }
    }

    public static int getPlaybackState(){
        if( service!=null && service.getMediaPlayer()!=null ){
            // Unlike getPlaybackStateCode, this reads the player: a paused or still-preparing
            // player gives 1, and no player gives 2.
            return service.getMediaPlayer().isPlaying()?0:1;
        } else {
            return 2;
        }
    }

    // to set equalizer
    public static Equalizer getEqualizer(){
        // Needs the bound service; the equalizer is rebuilt if it was released.
        return service.getEqualizer();
    }


}
