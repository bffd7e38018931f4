package tr.priviria.musicplayer.services;

import android.content.ComponentName;
import android.media.AudioManager;

/**
 * Makes the given receiver the one the system sends media button presses to.
 */
public class MediaButtonHelper {

    public static void registerMediaButtonReceiver(AudioManager audioManager, ComponentName receiver) {
        // This passes straight through; the receiver is named by its component, not by an
        // instance.
        audioManager.registerMediaButtonEventReceiver(receiver);
    }
}
