package tr.priviria.musicplayer.services;

import android.media.AudioManager;

/**
 * Registers the service's remote control client with the audio manager.
 */
public class RemoteControlHelper {

    public static void registerRemoteControlClient(AudioManager audioManager, RemoteControlClientCompat client) {
        // Register the same instance whose playback state and metadata the service later updates.
        audioManager.registerRemoteControlClient(client);
    }
}
