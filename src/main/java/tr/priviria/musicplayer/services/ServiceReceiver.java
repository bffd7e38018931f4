/*
 * Broadcast receiver for headphone unplugging and media button presses that turns each into an
 * explicit start of BackgroundService with a play, pause, toggle, stop, next or previous action.
 * On its first broadcast it also registers a call-state listener that pauses playback when a call
 * rings or is answered.
 */
package tr.priviria.musicplayer.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;

public class ServiceReceiver extends BroadcastReceiver {

    /**
     * Static because a new receiver object is made for each broadcast; the field keeps the one
     * listener across them.
     */
    private static CallStateListener phoneStateListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The call-state listener is registered once, on the first broadcast, so each call pauses
        // once.
        if (phoneStateListener == null) {
            phoneStateListener = new CallStateListener(context.getApplicationContext());
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

        //Handle headset removal
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {

            // Unplugging headphones pauses rather than stops, so the player is kept and can
            // resume.
            Intent i = new Intent("tr.priviria.musicplayer.action.PAUSE");
            i.setPackage("tr.priviria.musicplayer");
            context.startService(i);

        } else {
            //Handle headset buttons
            if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
                // Reads the key event from the extras of the media button broadcast.
                KeyEvent event = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
                // Only key-down is handled, so one press triggers one action instead of two.
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return;
                }

                switch (event.getKeyCode()) {
                    // The headset hook button and play-pause both toggle; keys not listed are
                    // ignored.
                    case KeyEvent.KEYCODE_HEADSETHOOK:
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        // Each intent names the app's package, like the noisy-audio one, so it can
                        // start the service on API 21 and above.
                        context.startService(new Intent("tr.priviria.musicplayer.action.TOGGLE_PLAYBACK").setPackage(context.getPackageName()));
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                        context.startService(new Intent("tr.priviria.musicplayer.action.PLAY").setPackage(context.getPackageName()));
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        context.startService(new Intent("tr.priviria.musicplayer.action.PAUSE").setPackage(context.getPackageName()));
                        break;
                    case KeyEvent.KEYCODE_MEDIA_STOP:
                        context.startService(new Intent("tr.priviria.priviria.action.STOP").setPackage(context.getPackageName()));
                        break;
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        context.startService(new Intent("tr.priviria.priviria.action.NEXT").setPackage(context.getPackageName()));
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        context.startService(new Intent("tr.priviria.priviria.action.PREVIOUS").setPackage(context.getPackageName()));
                        break;
                    default:
                        break;
                }

            }
        }
    }

    /**
     * An inner class, so each instance also holds the receiver that created it.
     */
    public class CallStateListener extends PhoneStateListener {
        private Context context;
        private Intent pauseIntent;

        public CallStateListener(Context context) {
            super();
            this.context = context;
            // Built once and reused for every call event.
            pauseIntent = new Intent("tr.priviria.musicplayer.action.PAUSE");
            pauseIntent.setPackage(this.context.getPackageName());
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    // Idle, when a call ends, only logs; playback is not resumed.
                    Log.d("DEBUG", "IDLE");
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Log.d("DEBUG", "OFFHOOK");
                    // Both ringing and answering pause, and the second pause does nothing, since
                    // pausePlayback acts only while Playing.
                    context.startService(pauseIntent);
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    Log.d("DEBUG", "RINGING");
                    context.startService(pauseIntent);
                    break;
                default:
            }
        }
    }

}
