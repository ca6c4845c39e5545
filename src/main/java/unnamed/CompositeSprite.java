/*
 * Reads a sprite built from several pieces out of a byte record, then draws each piece from a
 * sheet that the Resolver returns. load must run before drawAll or draw, because both index the
 * per-piece arrays it sizes by pieceCount, and reset drops those arrays again. Each piece packs a
 * frame number in its low 12 bits and a 3-bit transform in bits 12 to 14, which both draw methods
 * unpack the same way.
 */
package unnamed;

public final class CompositeSprite {

    /**
     * After load, pieceFlags, pieceX, pieceY and pieceSheetIds all have exactly this length.
     */
    private int pieceCount;

    private int[] pieceFlags;

    private int[] pieceX;

    private int[] pieceY;

    private int[] pieceSheetIds;

    /**
     * Overwritten for every piece drawn, so after a draw it holds the sheet of piece 0.
     */
    private Config currentSheet = null;

    private Resolver provider;

    protected int width;

    protected int height;

    protected int offsetX;

    protected int offsetY;

    protected int frameNumber = 0;

    /**
     * frameNumber is only stored here.
     */
    protected CompositeSprite(Resolver provider, int frameNumber) {
        this.frameNumber = frameNumber;
        this.provider = provider;
    }

    protected final void reset() {
        this.pieceCount = 0;
        this.width = 0;
        this.height = 0;
        this.pieceFlags = null;
        this.pieceX = null;
        this.pieceY = null;
        this.currentSheet = null;
        this.pieceSheetIds = null;
        this.currentSheet = null;
    }

    /**
     * Walks from the last piece down to piece 0, so piece 0 is drawn last; mode is handed to
     * drawImageClipped unchanged.
     */
    protected final void drawAll(int x, int y, int mode) {
        int count = 0;

        for (int frameIdx = this.pieceCount - 1; frameIdx >= 0; --frameIdx) {
            // For flags 0x3005 the frame is 0x3005 & 4095 = 5 and the transform is 0x3005 >> 12 &
            // 7 = 3.
            int frameNum = this.pieceFlags[frameIdx] & 4095;
            this.currentSheet = this.provider.getByIndex(this.pieceSheetIds[frameIdx]);
            this.currentSheet.select(frameNum);

            ImageUtil.drawImageClipped(this.currentSheet.image, this.pieceX[frameIdx], this.pieceY[frameIdx], x, y, this.width, this.height, this.pieceFlags[frameIdx] >> 12 & 7, mode);
        }
    }

    /**
     * alignX holds anchor bits: 32 moves the sprite up by height, 8 left by width, 1 left by half
     * the width and 2 up by half the height. With width 40 and bit 1 set, x drops by 20; alignY is
     * passed on as the draw mode.
     */
    protected final void draw(int x, int y, int alignX, int alignY) {
        if ((alignX & 32) == 32) {
            y -= this.height;
        }

        if ((alignX & 8) == 8) {
            x -= this.width;
        }

        if ((alignX & 1) == 1) {
            x -= this.width >> 1;
        }

        if ((alignX & 2) == 2) {
            y -= this.height >> 1;
        }

        int count = 0;

        for (int frameIdx = this.pieceCount - 1; frameIdx >= 0; --frameIdx) {
            int frameNum = this.pieceFlags[frameIdx] & 4095;
            this.currentSheet = this.provider.getByIndex(this.pieceSheetIds[frameIdx]);
            // Prepares the frame with getImage, where drawAll uses select.
            this.currentSheet.getImage(frameNum, (byte) -1);
            ImageUtil.drawImageClipped(this.currentSheet.image, this.pieceX[frameIdx], this.pieceY[frameIdx], x, y, this.width, this.height, this.pieceFlags[frameIdx] >> 12 & 7, alignY);
        }

    }

    /**
     * The layout is 1 count byte, then big-endian 16-bit width, height, offsetX and offsetY (9
     * header bytes), then 7 bytes per piece: 2 flag bytes, 1 sheet byte, 2 x bytes, 2 y bytes. A
     * count of 2 consumes 9 + 14 = 23 bytes.
     */
    protected final void load(byte[] data, int offset) {
        try {
            int idx = offset;
            this.pieceCount = data[idx] & 255;        // pieceCount

            // readShortValue sign-extends just as readSignedShort does, so a stored 0xFFFF reads
            // as -1.
            this.width = readShortValue(data, ++idx); // width
            idx += 2;

            this.height = readShortValue(data, idx); // height
            idx += 2;

            this.offsetX = readSignedShort(data, idx); // offsetX
            idx += 2;

            this.offsetY = readSignedShort(data, idx); // offsetY
            idx += 2;

            this.pieceFlags = new int[this.pieceCount];
            this.pieceX = new int[this.pieceCount];
            this.pieceY = new int[this.pieceCount];
            this.pieceSheetIds = new int[this.pieceCount];

            for (int i = 0; i < this.pieceCount; i++) {

                // flagBits
                int flagBits = readShortValue(data, idx);
                idx += 2;
                this.pieceFlags[i] = flagBits;

                // atlasId
                int atlasId = (data[idx++] & 0xFF);
                this.pieceSheetIds[i] = atlasId;

                // offsetX (short signed)
                int localOX = readSignedShort(data, idx);
                idx += 2;
                this.pieceX[i] = localOX;

                // offsetY (short signed)
                int localOY = readSignedShort(data, idx);
                idx += 2;
                this.pieceY[i] = localOY;
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    private static short readSignedShort(byte[] bytes, int offset) {
        // The byte shift keeps the sign of the high byte and the mask keeps the low byte unsigned:
        // bytes 0xFF, 0x38 give -256 | 56 = -200.
        int high = bytes[offset] << 8;

        int low = bytes[offset + 1] & 0xFF;
        int value = high | low;

        return (short) value;
    }

    private static int readShortValue(byte[] bytes, int offset) {
        return readSignedShort(bytes, offset);
    }
}
