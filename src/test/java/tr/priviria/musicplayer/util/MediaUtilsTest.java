/*
 * Plain JUnit checks of MediaUtils conversions between seek percent, playback position in
 * milliseconds, and mm:ss text, all done in whole seconds.
 */
package tr.priviria.musicplayer.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class MediaUtilsTest {

    @Test
    public void seekPercentAndPlayedPositionConvertInWholeSeconds() {
        assertEquals(0, MediaUtils.percentToPosition(0, 185400));
        // 185400 ms is 185 whole seconds. Half of that is 92.5, which comes out as 92 s, or 92000
        // ms; 100 gives 185000, dropping the 400 ms.
        assertEquals(92000, MediaUtils.percentToPosition(50, 185400));
        assertEquals(185000, MediaUtils.percentToPosition(100, 185400));

        assertEquals(0, MediaUtils.positionToPercent(999, 185400));
        // 999 ms is under a second, so it gives 0. 92 s of 185 s is 49.7 percent, which is
        // reported as 49.
        assertEquals(49, MediaUtils.positionToPercent(92000, 185400));
        assertEquals(100, MediaUtils.positionToPercent(185400, 185400));
    }

    @Test
    public void durationShowsMinutesAndSeconds() {
        assertEquals("00:00", MediaUtils.formatDuration(0));
        assertEquals("00:59", MediaUtils.formatDuration(59999));
        assertEquals("01:00", MediaUtils.formatDuration(60000));
        // 185400 ms is 185 s, or 3 min 5 s. 3599999 ms drops its part second and gives 59:59.
        assertEquals("03:05", MediaUtils.formatDuration(185400));
        assertEquals("59:59", MediaUtils.formatDuration(3599999));
    }
}
