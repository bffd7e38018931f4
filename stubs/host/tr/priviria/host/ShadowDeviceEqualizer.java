// Stands in for the device's equalizer engine (the native audio effect behind
// android.media.audiofx.Equalizer): a Robolectric shadow, listed in @Config(shadows = ...), with
// five bands as devices commonly have. The framework's Equalizer code runs on it unchanged.
package tr.priviria.host;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Optional;

/**
 * Robolectric's engine keeps the parameters the app sets and knows the band count; this one adds
 * the level range, the band centres, levels of 0 until set, and the properties (preset, band count
 * and every band's level) read from and written to those same band levels.
 */
@Implements(Equalizer.class)
public class ShadowDeviceEqualizer extends ShadowEqualizer {
    // Equalizer's own (hidden) number for the properties parameter.
    private static final int PARAM_PROPERTIES = 9;
    private static final short BANDS = 5;
    private static final int[] CENTER_FREQUENCIES = {60000, 230000, 910000, 3600000, 14000000};

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        ByteBuffer key = parameter.duplicate().order(ByteOrder.nativeOrder());
        ByteBuffer value = ByteBuffer.allocate(4 + 2 * BANDS).order(ByteOrder.nativeOrder());
        switch (key.getInt(0)) {
            case Equalizer.PARAM_LEVEL_RANGE:
                // The level range here is fixed at -1500 to 1500 millibels. A device reports its
                // own range.
                value.putShort((short) -1500).putShort((short) 1500);
                break;
            case Equalizer.PARAM_BAND_LEVEL:
            case Equalizer.PARAM_CURRENT_PRESET:
                value.putShort((short) 0);
                break;
            case Equalizer.PARAM_CENTER_FREQ:
                value.putInt(CENTER_FREQUENCIES[key.getInt(4)]);
                break;
            case PARAM_PROPERTIES:
                value.putShort(level(AudioEffect.intToByteArray(Equalizer.PARAM_CURRENT_PRESET))).putShort(BANDS);
                for (int band = 0; band < BANDS; band++) {
                    value.putShort(level(bandKey(band)));
                }
                break;
            default:
                return super.getDefaultParameter(parameter);
        }
        value.flip();
        return Optional.of(value);
    }

    @Implementation
    @Override
    protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
        if (AudioEffect.byteArrayToInt(param) != PARAM_PROPERTIES) {
            return super.native_setParameter(psize, param, vsize, value);
        }
        super.native_setParameter(4, AudioEffect.intToByteArray(Equalizer.PARAM_CURRENT_PRESET), 2, Arrays.copyOfRange(value, 0, 2));
        for (int band = 0; band < BANDS; band++) {
            super.native_setParameter(8, bandKey(band), 2, Arrays.copyOfRange(value, 4 + 2 * band, 6 + 2 * band));
        }
        return 0;
    }

    private short level(byte[] key) {
        byte[] value = new byte[2];
        native_getParameter(key.length, key, value.length, value);
        return AudioEffect.byteArrayToShort(value);
    }

    private static byte[] bandKey(int band) {
        return ByteBuffer.allocate(8).order(ByteOrder.nativeOrder())
                .putInt(Equalizer.PARAM_BAND_LEVEL).putInt(band).array();
    }
}
