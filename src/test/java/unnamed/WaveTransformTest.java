/*
 * Checks that WaveTransform shifts each column of an image down along a wave, with the height
 * growing by twice the amplitude.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WaveTransformTest {

    /** Row at which column x of the warped image holds the source's top row. */
    private static int shift(PixelImage out, int x) {
        for (int y = 0; y < out.getHeight(); y++)
            if (out.getPixels()[y * out.getWidth() + x] != 0)
                return y;
        return -1;
    }

    @Test
    public void shiftsEachColumnByTheAmplitudeAlongPeriodWaves() {
        PixelImage src = new PixelImage(24, 1);
        java.util.Arrays.fill(src.getPixels(), 0xff00ff00);
        WaveTransform wave = new WaveTransform();
        wave.setAmplitude(3);
        wave.setPeriod(2);
        // With amplitude 3 the 24x1 source becomes 24x7, and period 2 gives two waves across the
        // width, so columns x and x+12 share a shift.
        PixelImage out = wave.warp(src);
        assertEquals(24, out.getWidth());
        assertEquals(1 + 6, out.getHeight());
        boolean moved = false;
        for (int x = 0; x < 12; x++) {
            int s = shift(out, x);
            assertTrue(s >= 0 && s <= 6);
            assertEquals("two waves across the width", s, shift(out, x + 12));
            moved |= s != shift(out, 0);
        }
        assertTrue(moved);
        assertEquals("column 0 starts at the middle", 3, shift(out, 0));
        // With amplitude 0 there is no room to shift, so column 5 must start at row 0.
        wave.setAmplitude(0);
        assertEquals(0, shift(wave.warp(src), 5));
    }
}
