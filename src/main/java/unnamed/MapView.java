/*
 * Holds the map camera and the image bins, and acts as both Resolver and Surface for its
 * TileLayer2, which calls back here to fetch sheets, convert world coordinates and cull. The
 * camera state (scroll, origin, view size) is static, so overlaps and computeScreenY work without
 * an instance and TileLayer2 reads scrollX and scrollY directly. load must run before scrolling,
 * centering or map queries, because they read layer.mapData. update pulls the camera toward a
 * focus point on each frame-skip tick and also applies the screen flash and the sway, while
 * release tears everything down.
 */
package unnamed;

import game.GameConfig;

public final class MapView implements Resolver, Surface {

    /**
     * Set by each loadBin call, so after the constructor it is the last bin loaded; getAt returns
     * it for kinds 0, 4 and 5.
     */
    private Config currentBin;

    private Config[] bins;

    public TileLayer2 layer;

    private static int originX;

    private static int originY;

    public static int viewWidth;

    public static int viewHeight;

    /**
     * World x at the left edge of the view; toScreenX subtracts it and the scroll methods clamp
     * it.
     */
    public static int scrollX = 0;

    public static int scrollY = 0;

    private static int idleTicks = 0;

    private static int lastFrame = 0;

    private static int focusX = 120;

    private static int focusY = 160;

    /**
     * The camera moves only when frameCounter % frameSkip is 0; at 1 it moves on every update.
     */
    private int frameSkip = 1;

    private int frameCounter = 0;

    public static boolean flashScreen = false;

    private int swayIndex = 0;

    public static boolean swaying = false;

    private static int[] swayX;

    private static int[] swayY;

    static {
        // swayX ends up as {0, 3, -3, 2, -2, -3, 3, -2, 2, 0}, one entry per sway step.
        int[] values = new int[10];
        values[1] = 3;
        values[2] = -3;
        values[3] = 2;
        values[4] = -2;
        values[5] = -3;
        values[6] = 3;
        values[7] = -2;
        values[8] = 2;
        swayX = values;
        swayY = new int[]{3, -3, 2, -2, -3, 3, -2, 2, -3, 3};
    }

    /**
     * count must not exceed the length of the GameConfig map tables indexed below, and the view is
     * fixed at 240 by 320 with origin 0, 0.
     */
    public MapView(int count) {

        scrollX = 0;
        scrollY = 0;
        try {
            this.bins = new Config[count];
            this.layer = new TileLayer2(this, this);

            for (int i = 0; i < count; i++) {
                this.bins[i] = this.loadBin(GameConfig.mapNames[i], GameConfig.mapPreloadCounts[i], GameConfig.mapImageCacheSizes[i]);
            }
            int screenWidth = 320;
            int screenHeight = 240;
            int tmpA = 0;
            int tmpB = 0;
            originX = 0;
            originY = 0;
            viewWidth = 240;
            viewHeight = 320;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * When load throws, the Config made just before is still returned; when the constructor
     * throws, the previous currentBin is returned. Errors are printed, not rethrown.
     */
    public final Config loadBin(String name, int preloadCount, int imageCacheSize) {
        try {
            this.currentBin = new Config(name, preloadCount, imageCacheSize);
            this.currentBin.load();
        } catch (Exception ex) {
            (new StringBuffer("initBin ")).append(name).append(" error").toString();
            ex.printStackTrace();
        }

        return this.currentBin;
    }

    /**
     * Unloads the layer first, then currentBin, then every bin, nulling each reference; System.gc
     * is only a collection hint.
     */
    public final void release() {
        if (this.layer != null) {
            this.layer.unload();
            this.layer = null;
        }

        if (this.currentBin != null) {
            this.currentBin.release();
            this.currentBin = null;
        }

        if (this.bins != null) {
            for (int i = 0; i < this.bins.length; i++) {
                if (this.bins[i] != null) {
                    this.bins[i].release();
                }
                this.bins[i] = null;
            }

            this.bins = null;
        }

        System.gc();
    }

    public final void load() {
        if (this.layer == null) {
            this.layer = new TileLayer2(this, this);
        }

        this.layer.loadMap();
    }

    public final void drawMapTiles() {
        if (this.layer != null) {
            this.layer.drawLayers(0, 0);
        }

    }

    private void scrollHorizontal(int dx) {
        int oldScrollX = scrollX;
        scrollX += dx;
        // Writes the clamp back into GameConfig, so scrollRightLimit stays capped at the map width
        // for every later call.
        GameConfig.scrollRightLimit = (GameConfig.scrollRightLimit > this.layer.mapData.getWidth() ?
                this.layer.mapData.getWidth() : GameConfig.scrollRightLimit);

        if (scrollX < GameConfig.scrollLeftLimit - originX) {
            scrollX = GameConfig.scrollLeftLimit - originX;
        }

        // The right clamp runs second, so it wins when the allowed range is empty.
        if (scrollX >= GameConfig.scrollRightLimit - viewWidth - originX) {
            scrollX = GameConfig.scrollRightLimit - viewWidth - originX;
        }

        // When the scroll window is narrower than the view, it is centered. With limits 0 and 200,
        // scrollX is clamped to 200 - 240 = -40 and then raised by (240 - 200) / 2 = 20 to -20,
        // placing the map at screen x 20 to 220. The literal 240 equals the viewWidth set in the
        // constructor.
        if (GameConfig.scrollRightLimit - GameConfig.scrollLeftLimit < viewWidth) {
            scrollX += (240 - (GameConfig.scrollRightLimit - GameConfig.scrollLeftLimit)) / 2;
        }
    }

    public final void moveHorizontal(int dx) {
        this.scrollHorizontal(dx);
    }

    /**
     * Exceptions from scrollVertical, such as a NullPointerException when layer is null, are
     * printed and swallowed.
     */
    public final void moveVertical(int dy) {
        try {
            this.scrollVertical(dy);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private void scrollVertical(int dy) {
        int oldScrollY = scrollY;
        scrollY += dy;
        // The top may scroll up to 100 pixels above originY; the bottom clamp runs second and wins
        // when both apply. For pixelHeight 960 and viewHeight 320 the range is -100 to 640.
        if (scrollY < -originY - 100) {
            scrollY = -originY - 100;
        }

        if (scrollY >= this.layer.pixelHeight - viewHeight - originY) {
            scrollY = this.layer.pixelHeight - viewHeight - originY;
        }
    }

    public final void centerOn(int x, int y) {
        // The delta is taken from the current view center. With scrollX 0 and viewWidth 240 the
        // center is 120, so x 300 asks for a scroll of 180 before clamping.
        this.scrollHorizontal(x - (scrollX + originX + (viewWidth >> 1)));
        this.scrollVertical(y - (scrollY + originY + (viewHeight >> 1)));
    }

    public final boolean isInside(int x, int y, int w, int h) {
        return overlaps(x, y, w, h);
    }

    public final int toScreenX(int x) {
        return x - scrollX;
    }

    public final int toScreenY(int y) {
        return computeScreenY(y);
    }

    public final int getWidth() {
        return viewWidth;
    }

    public final int getHeight() {
        return viewHeight;
    }

    public final void drawStatic(int x, int y, int value) {
        this.layer.drawAnimTile(x, y, value);
    }

    public final void drawAnimated(int x, int y, int value) {
        this.layer.drawObject(x, y, value);
    }

    public final int getMapWidth() {
        return this.layer.mapData.getWidth();
    }

    public final int getMapHeight() {
        return this.layer.mapData.getHeight();
    }

    public final void resetAnimType(int mode) {
        this.layer.resetAnimType(mode);
    }

    public final int getX() {
        return originX;
    }

    public final int getY() {
        return originY;
    }

    public final void setTileValue(int filter, int newValue) {
        TileLayer2 target = this.layer;

        for (int row = 0; row < target.rows; ++row) {
            for (int col = 0; col < target.cols; ++col) {
                // Matching goes through getTileValue, where hidden cells read as -1, so hidden
                // cells are rewritten only when filter is -1.
                if (target.getTileValue(row, col) == filter) {
                    int cell = row * target.mapData.tileColumnCount + col;
                    target.mapData.tileValues[cell] = newValue;
                }
            }
        }

    }

    /**
     * The world rectangle is shifted by the scroll and tested against the view rectangle with
     * strict comparisons, so a rectangle that only touches an edge counts as outside.
     */
    public static boolean overlaps(int x, int y, int w, int h) {
        return x - scrollX + w > originX && x - scrollX < originX + viewWidth && y - scrollY < originY + viewHeight && y - scrollY + h > originY;
    }

    private static int computeScreenY(int y) {
        return y - scrollY;
    }

    /**
     * Kind 2 picks bins[index], which is how TileLayer2.drawAnimTile fetches sprite sheets; any
     * other kind returns null.
     */
    public final Config getAt(int kind, int index) {
        switch (kind) {
            case 0:
            case 4:
            case 5:
                return this.currentBin;
            case 2:
                return this.bins[index];
            default:
                return null;
        }
    }

    public final Config getByIndex(int index) {
        return null;
    }

    /**
     * Returns before counting frames when no layer is loaded, so the frame-skip phase pauses too.
     */
    public final void update(int targetX, int targetY, boolean flagX, boolean flagY) {
        if (this.layer == null) {
            return;
        }

        if (this.frameCounter % this.frameSkip == 0) {
            int moveY = 1;
            int moveX = 1;

            // The target is converted to screen space so that its distance from the focus point
            // can be measured. With cameraMaxStep 8, a target at screen x 150 is 30 past focusX
            // and scrolls by 8, while one at 125 scrolls by exactly 5.
            int screenX = this.toScreenX(targetX);
            int screenY = this.toScreenY(targetY);
            int oldScrollX = scrollX;
            int oldScrollY = scrollY;

            // Steps toward the focus point at (120, 160) by at most GameConfig.cameraMaxStep per axis
            // per update.
            if (screenX > focusX) {
                if (screenX - focusX > GameConfig.cameraMaxStep) {
                    if (moveX != 0) {
                        this.scrollHorizontal(GameConfig.cameraMaxStep);
                    }
                } else if (moveX != 0) {
                    this.scrollHorizontal(screenX - focusX);
                }
            }

            if (screenX < focusX) {
                if (screenX - focusX < -GameConfig.cameraMaxStep) {
                    if (moveX != 0) {
                        this.scrollHorizontal(-GameConfig.cameraMaxStep);
                    }
                } else if (moveX != 0) {
                    this.scrollHorizontal(screenX - focusX);
                }
            }

            if (screenY > focusY) {
                if (screenY - focusY > GameConfig.cameraMaxStep) {
                    if (moveY != 0) {
                        this.moveVertical(GameConfig.cameraMaxStep);
                    }
                } else if (moveY != 0) {
                    this.moveVertical(screenY - focusY);
                }
            }

            if (screenY < focusY) {
                if (screenY - focusY < -GameConfig.cameraMaxStep) {
                    if (moveY != 0) {
                        this.moveVertical(-GameConfig.cameraMaxStep);
                    }
                } else if (moveY != 0) {
                    this.moveVertical(screenY - focusY);
                }
            }
            // The flash is one-shot: the screen is filled once and the flag cleared.
            if (flashScreen) {
                GameCanvas.fillScreen(-1);
                flashScreen = false;
            }

            // Applies one sway offset per update for swayIndex 0 to 20, which is 21 steps. Over
            // those steps swayX sums to 0 and swayY to +3 before clamping, which can change both.
            if (swaying) {
                this.scrollHorizontal(MapView.swayX[this.swayIndex % MapView.swayX.length]);
                this.moveVertical(MapView.swayY[this.swayIndex % MapView.swayX.length]);
                ++this.swayIndex;
                if (this.swayIndex > 20) {
                    swaying = false;
                    this.swayIndex = 0;
                }
            }
        }

        // Wraps the counter at frameSkip so the modulo test above stays in range.
        ++this.frameCounter;
        if (this.frameCounter >= this.frameSkip) {
            this.frameCounter = 0;
        }

    }
}
