package tr.priviria.musicplayer.services;

import android.app.PendingIntent;
import android.media.RemoteControlClient;

/**
 * The lock-screen / headset remote control client of the service: the platform
 * RemoteControlClient for the media button PendingIntent, whose setPlaybackState,
 * setTransportControlFlags and editMetadata the service calls.
 */
public class RemoteControlClientCompat extends RemoteControlClient {

    public RemoteControlClientCompat(PendingIntent mediaButtonIntent) {
        // The system sends this client's media button events through the given intent.
        super(mediaButtonIntent);
    }
}
