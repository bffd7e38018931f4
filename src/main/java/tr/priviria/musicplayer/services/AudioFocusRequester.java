/*
 * Asks the system audio manager for lasting music focus and turns its focus-change codes into
 * AudioFocusCallback calls. A gain becomes onFocusGained, a full or transient loss becomes
 * onDuck(false), and a loss that allows ducking becomes onDuck(true).
 */
package tr.priviria.musicplayer.services;

import android.content.Context;
import android.media.AudioManager;

public class AudioFocusRequester implements AudioManager.OnAudioFocusChangeListener {
    AudioManager audioManager;
    AudioFocusCallback callback;

    public AudioFocusRequester(Context context, AudioFocusCallback callback) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.callback = callback;
    }

    /**
     * True only when the request is granted at once. This object is passed as the listener, so
     * later changes arrive in onAudioFocusChange.
     */
    public boolean requestFocus() {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
                audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // With no callback every change is ignored, and codes not listed, such as transient gains,
        // fall through the switch.
        if (callback != null) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    callback.onFocusGained();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    callback.onDuck(false);
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    callback.onDuck(true);
                    break;

            }
        }

    }
}
