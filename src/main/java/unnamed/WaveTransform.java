/*
 * Builds a copy of a pixel image whose columns are pushed down by sine-shaped offsets; set
 * amplitude, period and tick first. warp allocates a destination 2 × amplitude rows taller, while
 * warpInto writes into the given image, which must be large enough for the shifted rows and is
 * indexed with the source width.
 */
package unnamed;

public final class WaveTransform {
    private int amplitude = 0;
    private int period = 1;

    public final PixelImage warp(PixelImage src) {
        return doWarp(src, null);
    }

    private int tick = 0;

    public final void setTick(int val) {
        tick = val;
    }

    public final void setAmplitude(int val) {
        amplitude = val;
    }

    public final void setPeriod(int val) {
        period = val;
    }

    public final PixelImage warpInto(PixelImage src, PixelImage dst) {
        return doWarp(src, dst);
    }

    // Shifts each pixel column vertically along a sine wave.
    private PixelImage doWarp(PixelImage src, PixelImage dst) {
        int[] srcPixels = src.getPixels();
        if (dst == null) {
            dst = new PixelImage(src.getWidth(), src.getHeight() + (amplitude << 1));
        }

        int[] dstPixels = dst.getPixels();
        dst.getWidth();
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        int[] columnOffsets = new int[srcWidth];
        if (amplitude != 0) {
            int size = amplitude << 1;
            int start = tick % size;

            int sinIdx = start * 360 / size;
            // period must be from 1 to the width, or this divides by zero. A 120-pixel width with
            // period 2 steps 6 degrees per column, giving two waves across.
            int stepDeg = 360 / (srcWidth / period);
            int baseOffset = size / 2;

            for (int i = 0; i < srcWidth; i++) {
                columnOffsets[i] = baseOffset + (TrigTables.sinTable[(sinIdx + 180) % 360] * amplitude >> 10);
                sinIdx += stepDeg;
            }
        }

        for (int row = 0; row < srcHeight; row++) {
            for (int i = 0; i < srcWidth; i++) {
                dstPixels[srcWidth * (row + columnOffsets[i]) + i] = srcPixels[row * srcWidth + i];
            }
        }
        return dst;
    }
}
