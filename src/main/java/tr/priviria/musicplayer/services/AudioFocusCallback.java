/*
 * Receives audio focus changes, either ducking or losing focus, or focus coming back.
 */
package tr.priviria.musicplayer.services;

public interface AudioFocusCallback {
    void onDuck(boolean ducking);

    void onFocusGained();
}
