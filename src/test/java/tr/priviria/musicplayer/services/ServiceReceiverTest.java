package tr.priviria.musicplayer.services;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowTelephonyManager;

import tr.priviria.musicplayer.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServiceReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);

    /** The action of the one service intent the receiver started for the broadcast, or null. */
    private String actionFor(Intent broadcast) {
        // A new receiver is made for each broadcast. The call-state listener it registers is
        // static, so it outlives the receiver.
        new ServiceReceiver().onReceive(app, broadcast);
        return nextAction();
    }

    private String nextAction() {
        final Intent started = shadowApp.getNextStartedService();
        if (started == null) {
            return null;
        }
        // Every started intent carries the app's package.
        assertEquals("tr.priviria.musicplayer", started.getPackage());
        // A single broadcast or call-state change starts at most one service intent.
        assertNull(shadowApp.getNextStartedService());
        return started.getAction();
    }

    private String actionFor(int keyAction, int keyCode) {
        return actionFor(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(keyAction, keyCode)));
    }

    @Test
    public void eachKeyAndEventMapsToTheServiceActionForIt() {
        // Unplugged headphones pause; the receiver then also listens to the call state: a ringing
        // or answered call pauses, the end of a call does not resume.
        assertEquals("tr.priviria.musicplayer.action.PAUSE", actionFor(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY)));
        final ShadowTelephonyManager telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        // No broadcast is sent here: the PAUSE comes from the listener that the noisy broadcast
        // registered.
        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals("tr.priviria.musicplayer.action.PAUSE", nextAction());
        telephony.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertEquals("tr.priviria.musicplayer.action.PAUSE", nextAction());
        telephony.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertNull(nextAction());

        assertEquals("tr.priviria.musicplayer.action.TOGGLE_PLAYBACK", actionFor(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
        assertEquals("tr.priviria.musicplayer.action.TOGGLE_PLAYBACK", actionFor(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        assertEquals("tr.priviria.musicplayer.action.PLAY", actionFor(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY));
        assertEquals("tr.priviria.musicplayer.action.PAUSE", actionFor(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE));
        assertEquals("tr.priviria.priviria.action.STOP", actionFor(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_STOP));
        assertEquals("tr.priviria.priviria.action.NEXT", actionFor(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
        assertEquals("tr.priviria.priviria.action.PREVIOUS", actionFor(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS));
        // A press acts on key down only, and other keys do nothing.
        assertNull(actionFor(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT));
        assertNull(actionFor(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));

        // However many broadcasts came, a call pauses once.
        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals("tr.priviria.musicplayer.action.PAUSE", nextAction());
    }

    /** The receiver's call-state listener is kept for the process; the next test starts a new one. */
    @After
    public void forgetTheCallStateListener() throws Exception {
        AppTest.setStatic(ServiceReceiver.class, "phoneStateListener", null);
    }
}
