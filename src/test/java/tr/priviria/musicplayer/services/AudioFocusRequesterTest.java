/*
 * Tests AudioFocusRequester against Robolectric's ShadowAudioManager. requestFocus reports whether
 * the shadow granted the request, and the request asks for music-stream AUDIOFOCUS_GAIN with the
 * requester itself as listener. Focus changes are translated into AudioFocusCallback calls, which
 * are recorded as strings and compared in order.
 */
package tr.priviria.musicplayer.services;

import android.content.Context;
import android.media.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioFocusRequesterTest {

    @Test
    public void asksForMusicFocusAndMapsFocusChangesOntoTheCallback() {
        final Context context = RuntimeEnvironment.getApplication();
        final List<String> calls = new ArrayList<>();
        // The callback logs each call with its argument, so the order and the ducking flag can be
        // checked together.
        final AudioFocusRequester requester = new AudioFocusRequester(context, new AudioFocusCallback() {
            @Override
            public void onDuck(boolean ducking) {
                calls.add("duck " + ducking);
            }

            @Override
            public void onFocusGained() {
                calls.add("gained");
            }
        });
        final ShadowAudioManager audio = shadowOf((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));

        audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        assertTrue(requester.requestFocus());
        assertEquals(AudioManager.STREAM_MUSIC, audio.getLastAudioFocusRequest().streamType);
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, audio.getLastAudioFocusRequest().durationHint);
        assertEquals(requester, audio.getLastAudioFocusRequest().listener);
        audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        // A failed response makes requestFocus return false.
        assertFalse(requester.requestFocus());

        requester.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        requester.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        requester.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        requester.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        requester.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        // Five changes give four calls: GAIN gives "gained", LOSS and LOSS_TRANSIENT give "duck
        // false", CAN_DUCK gives "duck true", and GAIN_TRANSIENT gives nothing.
        assertEquals(Arrays.asList("gained", "duck false", "duck false", "duck true"), calls);
    }
}
