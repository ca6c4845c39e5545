/*
 * Loads and draws one stage map: an AnimatedTileLayer holds the base tiles, an overlay id grid, a
 * value grid and the sprite entries, and a separate TileLayer is created for each entry whose
 * packed id has bit 15 set. loadMap must run before any other method, because every read goes
 * through mapData, and unload clears it. The Resolver supplies sheet Configs and the Surface
 * converts world to screen and culls. Per-entry animation state lives in parallel mapData arrays:
 * the set and init methods arm it, and drawAnimTile advances it every time it draws an entry.
 */
package unnamed;

import game.GameConfig;

public final class TileLayer2 {

    /**
     * One TileLayer per animated tile, parallel to objectSpriteIndices, offsetX, offsetY and
     * objectLayerIds; all are sized by objectCount in loadMap.
     */
    private TileLayer[] objects;

    /**
     * Replaced with a new instance on every loadMap.
     */
    public AnimatedTileLayer mapData;

    private Resolver context;

    private Surface view;

    /**
     * Also used as the clip size in drawAnimTile and passed to the child layers' drawLayer.
     */
    private int pixelWidth;

    public int pixelHeight;

    private int objectCount;

    private int[] offsetX;

    private int[] offsetY;

    private int[] objectLayerIds;

    private int tileWidth;

    private int tileHeight;

    /**
     * Rounded up from the pixel size in 24-pixel tiles, so 500 pixels give 20 full tiles plus a
     * partial one, 21 in all.
     */
    public int rows;

    public int cols;

    private int[] objectSpriteIndices;

    /**
     * The sheet fetched for the entry currently being drawn; it is replaced on every drawAnimTile
     * call.
     */
    private Config currentImage;

    public TileLayer2(Resolver context, Surface view) {
        this.tileWidth = 24;
        this.tileHeight = 24;

        this.context = context;
        this.view = view;
    }

    /**
     * Applies to every entry whose animParam equals id, possibly none or several. The arrays are
     * stored by reference, so all those entries share them and animation code that writes into
     * them affects each one.
     */
    public final void setFrameOffsets(int id, int[] offsetsX, int[] offsetsY, int index) {
        for (int i = 0; i < this.mapData.animParam.length; i++) {
            if (this.mapData.animParam[i] == id) {
                this.mapData.animated[i] = true;
                this.mapData.frameDx[i] = offsetsX;
                this.mapData.frameDy[i] = offsetsY;
                this.mapData.frameIndex[i] = index;
            }
        }
    }

    /**
     * First counts the entries with animType 1, then fills one {animParam, x, y} row for each, so
     * no entries give an empty array. drawAnimTile draws nothing for type 1.
     */
    public final int[][] getSpawnPoints() {
        int count = 0;
        for (int i = 0; i < this.mapData.spriteCount; i++) {
            if (this.mapData.animType[i] == 1) {
                count++;
            }

        }

        int[][] table = new int[count][3];
        int index = 0;

        for (int i = 0; i < this.mapData.spriteCount; i++) {
            if (this.mapData.animType[i] == 1) {
                table[index][0] = this.mapData.animParam[i];
                table[index][1] = this.mapData.spriteX[i];
                table[index][2] = this.mapData.spriteY[i];
                index++;
            }
        }

        return table;
    }

    /**
     * Only the upper bound of index is checked, and the last parameter is ignored. ticksPerFrame
     * is fixed at 2, so type 3 entries advance one frame every second draw.
     */
    public final void setFrameSequence(int id, int[] frames, int index, int unused) {
        if (frames == null) {
            throw new NullPointerException();
        }

        if (index >= frames.length) {
            throw new IndexOutOfBoundsException();
        }

        for (int i = 0; i < this.mapData.animParam.length; i++) {
            if (this.mapData.animParam[i] == id) {
                this.mapData.ticksPerFrame[i] = 2;
                this.mapData.frameIndex[i] = index;
                this.mapData.frames[i] = frames;
                this.mapData.animated[i] = true;
            }
        }
    }

    /**
     * Index 0 of each array is the sway limit and index 1 the current offset, which starts at 0.
     * With frameDx {100, 0} a type 7 entry drifts sideways until its offset passes 100. The two
     * int parameters are ignored.
     */
    public final void initSwayAnim(int id, int unusedA, int unusedB) {
        for (int i = 0; i < this.mapData.animParam.length; i++) {
            if (this.mapData.animParam[i] == id) {
                this.mapData.frameDx[i] = new int[2];
                this.mapData.frameDy[i] = new int[2];
                this.mapData.frameDx[i][0] = 100;
                this.mapData.frameDy[i][0] = 20;
                this.mapData.animated[i] = true;
            }
        }
    }

    public final void loadMap() {
        this.mapData = new AnimatedTileLayer(this.context, this.view);

        try {
            // The three resource ids are per-stage bases plus GameConfig.stage. A failure in any
            // load is printed, and the method goes on with what mapData holds.
            this.mapData.loadLayer(GameConfig.mainLayerBase + GameConfig.stage);
            this.mapData.loadOverlay(0 + GameConfig.stage);
            this.mapData.loadTileValues(GameConfig.valueGridBase + GameConfig.stage);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Bit 15 of packedInfo marks an entry that is drawn by its own TileLayer. This first pass
        // sizes the arrays so that slot numbers run densely from 0 to objectCount-1.
        int count = 0;

        for (int i = 0; i < this.mapData.spriteCount; i++) {
            if ((this.mapData.spriteIds[i] >> 15 & 1) > 0) {
                count++;
            }
        }

        this.objectCount = count;
        this.pixelWidth = this.mapData.widthPx;
        this.pixelHeight = this.mapData.heightPx;
        int unitSize = this.mapData.dataSize;
        this.objectLayerIds = new int[this.objectCount];
        this.offsetX = new int[this.objectCount];
        this.offsetY = new int[this.objectCount];
        this.objectSpriteIndices = new int[this.objectCount];

        // -1 marks an unused slot, so drawObject never matches a slot by accident. The second
        // pass fills every slot anyway, because it tests the same bit the first pass counted.
        for (int i = 0; i < this.objectCount; i++) {
            this.objectSpriteIndices[i] = -1;
        }

        int slot = 0;

        // Slots follow the order of the entries, so slot i refers to the i-th flagged entry and
        // objectSpriteIndices maps it back to its entry number.
        for (int i = 0; i < this.mapData.spriteCount; i++) {
            if ((this.mapData.spriteIds[i] >> 15 & 1) > 0) {
                this.objectSpriteIndices[slot] = i;
                // The low 12 bits (0..4095) give the layer number. It is offset by
                // GameConfig.childLayerBase when loaded below.
                this.objectLayerIds[slot] = this.mapData.spriteIds[i] & 4095;
                this.offsetX[slot] = this.mapData.spriteX[i];
                this.offsetY[slot] = this.mapData.spriteY[i];
                slot++;
            }
        }

        this.objects = new TileLayer[this.objectCount];

        // A child whose load throws stays allocated but unloaded, and the next child is still
        // tried.
        for (int i = 0; i < this.objectCount; i++) {
            this.objects[i] = new TileLayer(this.context, this.view);

            try {
                this.objects[i].loadLayer(GameConfig.childLayerBase + this.objectLayerIds[i]);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Integer division plus one extra column or row for any remainder gives a ceiling.
        this.cols = this.pixelWidth / this.tileWidth;
        this.rows = this.pixelHeight / this.tileHeight;
        if (this.pixelWidth % this.tileWidth != 0) {
            this.cols++;
        }

        if (this.pixelHeight % this.tileHeight != 0) {
            this.rows++;
        }
    }

    /**
     * Releases the child layers and mapData before dropping references. After this any draw or
     * lookup call throws a NullPointerException until loadMap runs on a new instance, because
     * context and view are also cleared. objectSpriteIndices is kept.
     */
    public final void unload() {
        this.offsetX = null;
        this.offsetY = null;
        this.objectLayerIds = null;
        if (this.objects != null) {
            for (int i = 0; i < this.objects.length; i++) {
                if (this.objects[i] != null) {
                    this.objects[i].reset();
                    this.objects[i] = null;
                }
            }

            this.objects = null;
        }

        if (this.mapData != null) {
            this.mapData.clearData();
            this.mapData = null;
        }

        this.context = null;
        this.view = null;
    }

    /**
     * Both parameters are ignored. The grid overlay is drawn only when GameConfig.showTileGrid is set,
     * and only for cells whose overlay id is not -1. The loop bounds use integer division, so a
     * partly visible last row or column is skipped.
     */
    public final void drawLayers(int unusedA, int unusedB) {
        // The base tiles are drawn first, so the debug grid lands on top of them.
        this.mapData.drawTiles(0, 0);
        if (GameConfig.showTileGrid) {
            // With scrollY 50 and viewHeight 320, rows 50 / 24 = 2 up to 370 / 24 = 15 are
            // visited, so rows 2 to 14.
            for (int row = MapView.scrollY / this.tileHeight; row < (MapView.scrollY + MapView.viewHeight) / this.tileHeight; row++) {
                for (int col = MapView.scrollX / this.tileWidth; col < (MapView.scrollX + MapView.viewWidth) / this.tileWidth; col++) {
                    if (this.getTileId(row, col) != -1) {
                        GameCanvas.graphics.setColor(16715760);
                        GameCanvas.graphics
                                .drawRect(this.view.toScreenX(0 + col * this.tileWidth), this.view
                                        .toScreenY(0 + row * this.tileHeight), this.tileWidth, this.tileHeight);
                        GameCanvas.graphics.setColor(16711680);
                        GameCanvas.graphics
                                .drawString(
                                        new StringBuffer("a:").append(this.getTileId(row, col)).toString(), this.view
                                                .toScreenX(0 + col * this.tileWidth)
                                                + (this.tileWidth >> 1),
                                        this.view.toScreenY(0 + row * this.tileHeight), 20);
                        GameCanvas.graphics
                                .drawString(
                                        (new StringBuffer("e:")).append(this.getTileValue(row, col)).toString(), this.view
                                                .toScreenX(0 + col * this.tileWidth)
                                                + (this.tileWidth >> 1),
                                        this.view.toScreenY(0 + row * this.tileHeight) + (this.tileHeight >> 1), 20);
                    }
                }
            }
        }
    }

    /**
     * Searches linearly for the slot whose entry number equals tileIndex and stops at the first
     * match whether or not it was drawn. The slot offset is added to x and y, culling uses the
     * child layer's own pixel size, and an entry without bit 15 matches no slot, so nothing is
     * drawn.
     */
    public final void drawObject(int x, int y, int tileIndex) {
        for (int i = 0; i < this.objectSpriteIndices.length; i++) {
            if (this.objectSpriteIndices[i] == tileIndex) {
                if (this.view
                        .isInside(x + this.offsetX[i], y + this.offsetY[i], this.objects[i].widthPx, this.objects[i].heightPx)) {
                    this.objects[i]
                            .drawLayer(x + this.offsetX[i], y + this.offsetY[i], x, y, this.pixelWidth, this.pixelHeight);
                }
                break;
            }
        }
    }

    public final void drawAnimTile(int x, int y, int index) {
        if (this.mapData != null && this.mapData.spriteIds != null) {
            // The clip is a map-sized rectangle at the screen position of x and y, and it is reset
            // to 240 by 320 at the end.
            GameCanvas.graphics.setClip(this.view.toScreenX(x), this.view.toScreenY(y), this.pixelWidth, this.pixelHeight);
            // The low 10 bits of the packed id select the base tile, and bits 12 to 14 give the
            // transform passed to drawTransformed in every case.
            int tile = this.mapData.spriteIds[index] & 1023;
            this.currentImage = this.context.getAt(2, this.mapData.spriteSheets[index]);
            // Culling uses the base tile's size, even in cases that draw another frame or add an
            // offset.
            if (this.view
                    .isInside(x + this.mapData.spriteX[index], y + this.mapData.spriteY[index], this.currentImage
                            .getWidth(tile), this.currentImage.getHeight(tile))) {
                // The currentAnimTypes value selects the animation style. 1 and unknown values draw
                // nothing at all.
                switch (this.mapData.currentAnimTypes[index]) {
                    case -1:
                    case 0:
                        this.currentImage.select(tile);
                        GameCanvas
                                .drawTransformed(this.currentImage.image, this.view.toScreenX(x + this.mapData.spriteX[index]), this.view
                                        .toScreenY(y + this.mapData.spriteY[index]), this.mapData.spriteIds[index] >> 12 & 7);
                        break;
                    case 1:
                    default:
                        break;
                    // Type 2 keeps the tile and passes frames[frameIndex] as the third argument of
                    // getImageWithAlpha, or 100 when frames is null. The index advances on every
                    // draw and wraps, so frames {100, 50, 0} at index 2 return to 0.
                    case 2:
                        if (this.mapData.frames[index] != null) {
                            if (this.mapData.animated[index]) {
                                if (this.mapData.frameIndex[index] < this.mapData.frames[index].length - 1) {
                                    this.mapData.frameIndex[index]++;
                                } else {
                                    this.mapData.frameIndex[index] = 0;
                                }
                            }
                        } else {
                            (new StringBuffer("L\u1ed7i: c\u00e1c lo\u1ea1i \u1ea3nh ho\u1ea1t h\u00ecnh b\u1ea3n \u0111\u1ed3 alpha \u1ea9n hi\u1ec7n, ch\u1ec9 s\u1ed1 lo\u1ea1i h\u00ecnh")).append(index)
                                    .append(", Gi\u00e1 tr\u1ecb ").append(this.mapData.animParam[index])
                                    .append(" 1 lo\u1ea1t c\u00e1c \u1ea3nh ho\u1ea1t h\u00ecnh ch\u01b0a \u0111\u01b0\u1ee3c kh\u1edfi \u0111\u1ed9ng ").toString();
                        }

                        // When frames is null, frameIndex is never read, because the conditional
                        // picks 100 first.
                        this.currentImage
                                .getImageWithAlpha(tile, (byte) -1, this.mapData
                                        .frames[index] == null ? 100 : this.mapData.frames[index][this.mapData.frameIndex[index]]);
                        GameCanvas
                                .drawTransformed(this.currentImage.image, this.view.toScreenX(x + this.mapData.spriteX[index]), this.view
                                        .toScreenY(y + this.mapData.spriteY[index]), this.mapData.spriteIds[index] >> 12 & 7);
                        break;
                    // Type 3 swaps the image itself: frames holds frame numbers passed to select,
                    // advanced once every ticksPerFrame draws. With ticksPerFrame 2 the first draw
                    // only raises frameTick to 1, and the second resets it to 0 and moves to the
                    // next frame.
                    case 3:
                        if (this.mapData.frames[index] != null) {
                            if (this.mapData.animated[index]) {
                                this.mapData.frameTick[index]++;
                                if (this.mapData.frameTick[index] % this.mapData.ticksPerFrame[index] == 0) {
                                    this.mapData.frameTick[index] = 0;
                                    if (this.mapData.frameIndex[index] < this.mapData.frames[index].length - 1) {
                                        this.mapData.frameIndex[index]++;
                                    } else {
                                        this.mapData.frameIndex[index] = 0;
                                    }
                                }
                            }

                            this.currentImage.select(this.mapData.frames[index][this.mapData.frameIndex[index]]);
                            GameCanvas
                                    .drawTransformed(this.currentImage.image, this.view.toScreenX(x + this.mapData.spriteX[index]), this.view
                                            .toScreenY(y + this.mapData.spriteY[index]), this.mapData.spriteIds[index] >> 12 & 7);
                        } else {
                            (new StringBuffer("M\u1eb9o: c\u00e1c lo\u1ea1i \u1ea3nh ho\u1ea1t h\u00ecnh b\u1ea3n \u0111\u1ed3 thay th\u1ebf \u1ea3nh ho\u1ea1t h\u00ecnh, ch\u1ec9 s\u1ed1 lo\u1ea1i h\u00ecnh ")).append(index)
                                    .append(" Gi\u00e1 tr\u1ecb ").append(this.mapData.animParam[index])
                                    .append(" 1 lo\u1ea1t c\u00e1c \u1ea3nh ho\u1ea1t h\u00ecnh ch\u01b0a \u0111\u01b0\u1ee3c kh\u1edfi \u0111\u1ed9ng, hi\u1ec7n nay cho th\u1ea5y ")
                                    .append(this.mapData.frameIndex[index])
                                    .append(" Khung h\u00ecnh ").toString();
                        }
                        break;
                    // Type 4 counts frameIndex from 0 to 1000 and back to 0, then uses it modulo
                    // each offset array's length. With frameDx {0, 2, 4} and frameIndex 7, 7 % 3 =
                    // 1 adds 2 to x.
                    case 4:
                        if (this.mapData.animated[index] && this.mapData.animated[index]) {
                            if (this.mapData.frameIndex[index] < 1000) {
                                this.mapData.frameIndex[index]++;
                            } else {
                                this.mapData.frameIndex[index] = 0;
                            }
                        }

                        this.currentImage.select(tile);
                        GameCanvas
                                .drawTransformed(this.currentImage.image, this.view.toScreenX(
                                        x + this.mapData.spriteX[index] + (this.mapData
                                                .frameDx[index] == null ? 0 : this.mapData.frameDx[index][this.mapData.frameIndex[index] % this.mapData.frameDx[index].length])), this.view
                                        .toScreenY(y + this.mapData.spriteY[index] + (this.mapData
                                                .frameDy[index] == null ? 0 : this.mapData.frameDy[index][this.mapData.frameIndex[index] % this.mapData.frameDy[index].length])), this.mapData.spriteIds[index] >> 12 & 7);
                        break;
                    // Type 5 passes frameTimers cast to a byte as the second argument when the
                    // entry is animated, or -1 when it is not.
                    case 5:
                        this.currentImage
                                .getImageWithAlpha(tile, !this.mapData.animated[index] ? (byte) -1 : (byte) this.mapData.frameTimers[index], 100);
                        GameCanvas
                                .drawTransformed(this.currentImage.image, this.view.toScreenX(x + this.mapData.spriteX[index]), this.view
                                        .toScreenY(y + this.mapData.spriteY[index]), this.mapData.spriteIds[index] >> 12 & 7);
                        break;
                    // Type 7 draws only when animated, and it needs frameDx and frameDy of length
                    // at least 2, as initSwayAnim creates them.
                    case 7:
                        if (this.mapData.animated[index]) {
                            if (this.mapData.animated[index]) {
                                if (this.mapData.frameIndex[index] < 1000) {
                                    this.mapData.frameIndex[index]++;
                                } else {
                                    this.mapData.frameIndex[index] = 0;
                                }
                            }

                            // swayState: 0 drifts right, 1 left, 2 down, 3 up; at the limit a random new state is picked
                            if (this.mapData.swayDirection[index] == 0) {
                                // With swayStep 2 and limit 100, the offset reaches 102 on the
                                // 51st draw, which is past the limit and picks a new state.
                                this.mapData.frameDx[index][1] += GameConfig.swayStep;
                                if (this.mapData.frameDx[index][1] > this.mapData.frameDx[index][0]) {
                                    int roll = GameCanvas.randomInt() % 10;
                                    // From state 0, a roll below 5 turns to 1, and any other roll
                                    // gives roll % 2 + 2, so 2 or 3. The new state takes effect on
                                    // the next draw.
                                    this.mapData.swayDirection[index] = roll < 5 ? 1 : roll % 2 + 2;
                                }
                            } else if (this.mapData.swayDirection[index] == 1) {
                                this.mapData.frameDx[index][1] -= GameConfig.swayStep;
                                if (this.mapData.frameDx[index][1] < -this.mapData.frameDx[index][0]) {
                                    int roll = GameCanvas.randomInt() % 10;
                                    this.mapData.swayDirection[index] = roll < 5 ? 0 : roll % 2 + 2;
                                }
                            } else if (this.mapData.swayDirection[index] == 2) {
                                this.mapData.frameDy[index][1] += GameConfig.swayStep;
                                if (this.mapData.frameDy[index][1] > this.mapData.frameDy[index][0]) {
                                    int roll = GameCanvas.randomInt() % 10;
                                    // From state 2, a positive roll picks 0, a negative roll picks
                                    // 1 and a roll of 0 picks 3; state 3 below is the same but
                                    // picks 2 on 0.
                                    this.mapData.swayDirection[index] = roll > 0 ? 0 : (roll < 0 ? 1 : 3);
                                }
                            } else if (this.mapData.swayDirection[index] == 3) {
                                this.mapData.frameDy[index][1] -= GameConfig.swayStep;
                                if (this.mapData.frameDy[index][1] < -this.mapData.frameDy[index][0]) {
                                    int roll = GameCanvas.randomInt() % 10;
                                    this.mapData.swayDirection[index] = roll > 0 ? 0 : (roll < 0 ? 1 : 2);
                                }
                            }

                            // Rewrites the packed id through packTileIndex with 0 while drifting
                            // right and 2 while drifting left; the vertical states leave it as it
                            // is.
                            if (this.mapData.swayDirection[index] == 0) {
                                this.mapData.spriteIds[index] = AnimatedTileLayer.packTileIndex(this.mapData.spriteIds[index], 0);
                            } else if (this.mapData.swayDirection[index] == 1) {
                                this.mapData.spriteIds[index] = AnimatedTileLayer
                                        .packTileIndex(this.mapData.spriteIds[index], 2);
                            }

                            this.currentImage.getImageWithAlpha(tile, (byte) -1, 100);
                            // The clip is widened to the whole screen first, so the shifted sprite
                            // is not cut off by the map-sized clip set above.
                            GameCanvas.graphics.setClip(0, 0, 240, 320);
                            GameCanvas
                                    .drawTransformed(this.currentImage.image, this.view
                                            .toScreenX(x + this.mapData.spriteX[index] + this.mapData.frameDx[index][1]), this.view
                                            .toScreenY(y + this.mapData.spriteY[index] + this.mapData.frameDy[index][1]), this.mapData.spriteIds[index] >> 12 & 7);
                        }
                        break;
                }
            }

            GameCanvas.graphics.setClip(0, 0, 240, 320);
        }
    }

    /**
     * Entries drawn by their own layer (bit 15 set) keep their currentAnimTypes. Every other entry is
     * reset to its animType.
     */
    public final void resetAnimType(int index) {
        if ((this.mapData.spriteIds[index] >> 15 & 1) != 1) {
            this.mapData.currentAnimTypes[index] = this.mapData.animType[index];
        }
    }

    public final int getTileId(int row, int col) {
        // Only the flat row-major index is range-checked, so in a 10-wide grid, row 1 column 12
        // reads cell 22, which is row 2 column 2.
        int cell = row * this.mapData.overlayColumnCount + col;
        return cell >= 0 && cell < this.mapData.overlayCount ? this.mapData.overlayTiles[cell] : -1;
    }

    public final int getTileValue(int row, int col) {
        int cell = row * this.mapData.tileColumnCount + col;
        // Returns -1 both for out-of-range cells and for cells whose tileVisible flag is false.
        return cell >= 0 && cell < this.mapData.tileCount ? (this.mapData.tileVisible[cell] ? this.mapData.tileValues[cell] : -1) : -1;
    }

    /**
     * The inner break leaves only the column loop, so the last matching row is the one reported.
     * When nothing matches, the result is {0, 0}. With filterFlag 1, only the right half of the
     * grid is searched.
     */
    public final int[] findTileCell(int tileValue, int filterFlag) {
        int[] cell = new int[2];

        for (int row = 0; row < this.rows; row++) {
            // With filterFlag 1 and 21 columns, the search starts at column 21 >> 1 = 10.
            for (int col = filterFlag == 1 ? this.cols >> 1 : 0; col < this.cols; col++) {
                if (this.getTileValue(row, col) == tileValue) {
                    cell[0] = row;
                    cell[1] = col;
                    break;
                }
            }
        }

        return cell;
    }
}
