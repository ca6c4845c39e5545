package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drawing helpers on GameCanvas.graphics: image regions, transformed images, translucent fills and
 * images with their alpha scaled.
 */
public final class ImageUtil {

    // Draws the w x h region at (sx, sy) of the image at (x, y) with the given anchor.
    public static void drawRegion(Image image, int x, int y, int sx, int sy, int w, int h, int anchor) {
        GameCanvas.graphics.drawRegion(image, sx, sy, w, h, 0, x, y, anchor);
    }

    // Draws a region with its top-left corner at (x, y), turned by a Sprite transform.
    public static void drawFlipped(Image image, int x, int y, int sx, int sy, int w, int h, int transform) {
        // Anchor 20 is Graphics.TOP | LEFT.
        GameCanvas.graphics.drawRegion(image, sx, sy, w, h, transform, x, y, 20);
    }

    // Draws the whole image at (x, y) with the given anchor, turned by a Sprite transform.
    public static void drawTransformed(Image image, int x, int y, int anchor, int transform) {
        GameCanvas.graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
    }

    /**
     * Draws one piece of a composite frame: the piece image sits at (pieceX, pieceY) inside the
     * w x h frame whose top-left is (x, y). Mode 2 mirrors the whole frame, so the piece moves to
     * the other side and its own transform is mirrored too.
     */
    public static void drawImageClipped(Image image, int pieceX, int pieceY, int x, int y, int w, int h, int transform, int mode) {
        if (image == null) {
            return;
        }
        if (mode == 2) {
            // Transforms 4..7 rotate by 90 degrees, so the piece's height becomes its width on
            // screen.
            int pieceW = transform < 4 ? image.getWidth() : image.getHeight();
            // Example: frame w 40, pieceX 5, piece 10 wide gives pieceX 25.
            pieceX = w - pieceX - pieceW;
            // XOR with 2 or 1 swaps each Sprite transform for its horizontally mirrored partner,
            // e.g. 0 and 2, or 5 and 4.
            transform ^= transform < 4 ? 2 : 1;
        }
        GameCanvas.drawTransformed(image, x + pieceX, y + pieceY, transform);
    }

    // Fills a rectangle with rgb at alpha percent (0 = clear, 100 = opaque).
    public static void fade(int x, int y, int w, int h, int rgb, int alpha) {
        if (w <= 0 || h <= 0) {
            return;
        }
        int[] row = new int[w];
        // Alpha must be 0..100 to fit the top byte. Example: 50 gives 127 (0x7f).
        int argb = (alpha * 255 / 100) << 24 | (rgb & 0xffffff);
        for (int i = 0; i < w; i++) {
            row[i] = argb;
        }
        for (int j = 0; j < h; j++) {
            // One row array is drawn on every line, so only w ints are allocated.
            drawRGB(GameCanvas.graphics, row, w, x, y + j, w, 1);
        }
    }

    // drawRGB of the w x h pixels (rows scan apart) at (x, y), cut to the clip first:
    // MicroEmulator's drawRGB throws for pixels off its screen where a phone clips them.
    public static void drawRGB(Graphics g, int[] pixels, int scan, int x, int y, int w, int h) {
        int left = Math.max(x, g.getClipX());
        int top = Math.max(y, g.getClipY());
        int right = Math.min(x + w, g.getClipX() + g.getClipWidth());
        int bottom = Math.min(y + h, g.getClipY() + g.getClipHeight());
        if (right > left && bottom > top) {
            // The offset skips the clipped-off part. Example: x -5 with clip x 0 starts 5 pixels
            // into each row.
            g.drawRGB(pixels, (top - y) * scan + left - x, scan, left, top, right - left, bottom - top, true);
        }
    }

    // A w x h image holding an ellipse of the colour on a clear background.
    public static Image createImage(int w, int h, int rgb) {
        int[] pixels = new int[w * h];
        int rx = w / 2;
        int ry = h / 2;
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                int dx = i - rx;
                int dy = j - ry;
                // A point is inside when (dx/rx)^2 + (dy/ry)^2 <= 1, without division. A w or h
                // below 2 gives a fully clear image.
                if (rx > 0 && ry > 0 && dx * dx * ry * ry + dy * dy * rx * rx <= rx * rx * ry * ry) {
                    pixels[j * w + i] = 0xff000000 | rgb;
                }
            }
        }
        return Image.createRGBImage(pixels, w, h, true);
    }

    // A copy of the image with every pixel's alpha scaled to the percent.
    public static Image applyAlpha(Image image, int percent) {
        int w = image.getWidth();
        int h = image.getHeight();
        int[] pixels = new int[w * h];
        image.getRGB(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            // The unsigned shift keeps alpha 0..255. Example: 255 at 40 percent gives 102.
            int alpha = (pixels[i] >>> 24) * percent / 100;
            pixels[i] = alpha << 24 | (pixels[i] & 0xffffff);
        }
        return Image.createRGBImage(pixels, w, h, true);
    }
}
