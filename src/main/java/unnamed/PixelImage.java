/*
 * Keeps a width, a height and a row-major int pixel array, either copied out of an LCDUI Image
 * with getRGB or allocated blank. draw passes them to ImageUtil.drawRGB after shifting the
 * position for anchor bits. copyFrom shares the other image's array, so later writes through
 * either object show in both.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// An image held as an array of ARGB pixels.
public class PixelImage {
    private int[] pixels = null;
    private int width = -1;
    private int height = -1;
    private int frame = 0;

    public int getFrame() {
        return frame;
    }

    public int[] getPixels() {
        return pixels;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    // Draw the pixels at (x, y), shifted according to the anchor bits.
    public boolean draw(Graphics graphics, int x, int y, int anchor, boolean bFlip) {
        // The anchor bits match Graphics.HCENTER (1), VCENTER (2), RIGHT (8) and BOTTOM (32); LEFT
        // and TOP need no shift. A 10-by-6 image drawn at (50, 80) with HCENTER | BOTTOM gets its
        // top-left corner at (45, 74).
        if ((anchor & 1) != 0) {
            x -= width / 2;
        }

        if ((anchor & 2) != 0) {
            y -= height / 2;
        }

        if ((anchor & 32) != 0) {
            y -= height;
        }

        if ((anchor & 8) != 0) {
            x -= width;
        }

        ImageUtil.drawRGB(graphics, pixels, width, x, y, width, height);
        return true;
    }
    public PixelImage () {
    }

    public PixelImage(Image image) {
        height = image.getHeight();
        width = image.getWidth();
        pixels = new int[height * width];
        image.getRGB(pixels, 0, width, 0, 0, width, height);
    }

    public PixelImage(int w, int h) {
        width = w;
        height = h;
        pixels = new int[w * h];
    }

    public void copyFrom(PixelImage other) {
        pixels = other.getPixels();
        width = other.getWidth();
        height = other.getHeight();
        frame = other.getFrame();
    }

    // Zeroes the first w pixels, then copies that run into rows y + 1 .. h - 1.
    public void clearRect(int x, int y, int w, int h, int color) {
        int lastCol = w - 1;
        int lastRow = h - 1;
        int rowWidth = width;
        int start = 0;

        for (int col = 0; col <= lastCol; ++col) {
            pixels[start + col] = 0;
        }
        y++;
        for (; y <= lastRow; ++y) {
            System.arraycopy(pixels, start, pixels, width * y, w);
        }

    }
}
