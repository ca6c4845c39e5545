/*
 * Draws two menu screens chosen by MenuScreen.screenId and drives background loading from the
 * second. Screen 1 is a transition of shrinking black cells that ends by requesting screen 0.
 * Screen 5 is prepared by startLoad, which loads the sprite and resets the counters; render then
 * plays a logo animation in phase 0 and a progress bar in phase 1. In the bar phase,
 * updateProgress starts loader threads and finally requests screen 4. The static fields progress,
 * loadIndex, threadDone and loadState are shared with the synchronized static methods
 * loadByThread, stopLoaderThread and finishLoad.
 */
package game;

import javax.microedition.lcdui.Graphics;

import unnamed.Config;
import unnamed.GameCanvas;
import unnamed.StateTask;

public final class LoadingScreen {

    private static MenuScreen owner;
    private static Config loadSprite = null;

    private int frame = 0;
    private int phase = 0;

    public static int loadState = 0;

    // Packed positions: x in the low 16 bits, y in the high 16 bits.
    private int[] posTableA = new int[]{5898289, 2293861, 1835040, 4259920};
    private int[] posTableB = new int[]{5374004, 2424927, 2293796, 4259913};

    /**
     * One word per three animation frames. Bits 0-3 say which of the four pieces to draw, bits 4-7
     * give each piece's image argument, bits 8-11 pick posTableB over posTableA, and bits 12-19
     * hold a 2-bit paletteBits selector per piece.
     */
    private int[] flagTable = new int[]{
            360449, 360451, 372755, 340019,
            340023, 340031, 602367, 1048575
    };

    private int[] bottomPos = new int[]{3801145, 3932220, 5111869, 2752585, 2490440};

    // Four 4-bit palette values, picked by 2-bit indices from flagTable.
    private int paletteBits = 12816;

    private static int loadIndex = 0;
    private static boolean threadDone = true;
    private static StateTask loaderTask;
    private static int progress = 0;

    public LoadingScreen(MenuScreen screen) {
        owner = screen;
    }

    public final void startLoad() {
        switch (MenuScreen.screenId) {
            case 5:
                frame = 0;
                phase = 0;
                try {
                    loadSprite = new Config("load", 8, 5);
                    loadSprite.load();
                } catch (Exception ignored) {
                }
                // Negative frame makes render show two blank frames before anything else;
                // phase 0 then plays the logo animation, and phase 1 the bar.
                frame = -2;
                progress = -1;
                break;
        }
    }

    public final void render() {
        int total;
        switch (MenuScreen.screenId) {

            case 1:
                GameCanvas.fillScreen(0xFFFFFF);
                GameCanvas.graphics.setColor(0);

                total = 1;
                for (int x = 0; x < 9; x++) {
                    for (int y = 0; y < 11; y++) {
                        // The grid is 9 by 11 cells of 30 by 32 pixels. Each cell's rect size is
                        // its diagonal minus phase, capped at the cell size and centred by half
                        // the leftover space. For cell (0,0) at phase 10 this gives idx 23, idp 25
                        // and offsets 3 and 3.
                        int idx = (x + y) + 30 - phase + 3;
                        int idp = (x + y) + 32 - phase + 3;

                        if (idx >= 0 && idp >= 0) {
                            if (idx > 30) idx = 30;
                            if (idp > 32) idp = 32;

                            int w = (30 - idx) >> 1;
                            int h = (32 - idp) >> 1;

                            GameCanvas.graphics.fillRect(
                                    (x * 30) + w,
                                    (y << 5) + h,
                                    idx, idp
                            );

                            // Any drawn cell means the transition is not over. Once phase reaches
                            // 52, even cell (8,10) goes negative, nothing is drawn and screen 0 is
                            // requested.
                            total = 0;
                        }
                    }
                }

                phase++;

                if (total != 0) {
                    System.out.println("to start");
                    MenuScreen.requestScreen(0);
                }
                break;

            case 5:
                Graphics g = GameCanvas.graphics;
                if (frame < 0) {
                    GameCanvas.fillScreen(0);
                    frame++;
                    return;
                }

                if (phase == 0) {
                    GameCanvas.fillScreen(0);

                    if (frame < 22) {
                        for (int i = 0; i < 4; i++) {
                            // frame is below 22 here, so frame / 3 is at most 7, the last
                            // flagTable index.
                            if ((flagTable[frame / 3] >> i & 1) != 0) {
                                // The first argument is bit i + 4. The second is a paletteBits
                                // nibble chosen by the 2-bit selector at bits 12 + 2i; since
                                // paletteBits is 0x3210, selector k yields k.
                                loadSprite.getImage(
                                        flagTable[frame / 3] >> i + 4 & 1,
                                        (byte) (paletteBits >> (flagTable[frame / 3] >> 12 + (i << 1) & 3) * 4
                                                & 15)
                                );

                                int pos = (flagTable[frame / 3] >> i + 8 & 1) == 0
                                        ? posTableA[i]
                                        : posTableB[i];

                                // The packed position is offset by 58 and 82, and anchor 3 is
                                // HCENTER | VCENTER. posTableA[0] unpacks to x 49, y 90, so the
                                // piece is centred on 107, 172.
                                g.drawImage(
                                        loadSprite.image,
                                        58 + (pos & 65535),
                                        82 + (pos >> 16) & 65535,
                                        3
                                );
                            }
                        }
                    } else {
                        loadSprite.select(2);
                        g.drawImage(loadSprite.image, 58 + (bottomPos[0] & 65535), 82 + ((bottomPos[0] >> 16) & 65535), 3);
                        // Frame 22 alone ends in a full white fill over the image just drawn.
                        // Frames 23 to 36 alternate sprites 5 and 6 every three frames, drawn at
                        // bottomPos[f - 2], together with sprites 3 and 4.
                        if (frame <= 22) GameCanvas.fillScreen(0xFFFFFF);
                        if (frame > 22) {
                            int f = (frame / 3 % 2 == 0) ? 5 : 6;
                            loadSprite.select(f);
                            g.drawImage(loadSprite.image, 58 + (bottomPos[f - 2] & 65535), 82 + (bottomPos[f - 2] >> 16 & 65535), 3);
                            loadSprite.select(3);
                            g.drawImage(loadSprite.image, 58 + (bottomPos[1] & 65535), 82 + (bottomPos[1] >> 16 & 65535), 3);
                            loadSprite.select(4);
                            g.drawImage(loadSprite.image, 58 + (bottomPos[2] & 65535), 82 + (bottomPos[2] >> 16 & 65535), 3);
                        }
                    }

                    frame++;

                    if (frame > 36) {
                        frame = 0;
                        phase = 1;
                    }
                } else {
                    GameCanvas.graphics.setColor(0x92329);
                    GameCanvas.graphics.fillRect(70, 216, 100, 4);
                    GameCanvas.graphics.setColor(0x44B74);
                    GameCanvas.graphics.drawRect(69, 215, 102, 6);
                    GameCanvas.graphics.setColor(0x2EC9C2);

                    // progress is clamped to 1..100 and drawW equals it, so the 100-pixel bar
                    // grows one pixel per progress point.
                    int barWidth = progress > 0 ? progress : 1;
                    if (barWidth > 100) barWidth = 100;
                    int drawW = (barWidth * 100) / 100;

                    GameCanvas.graphics.fillRect(70, 216, drawW, 5);
                    GameCanvas.graphics.setColor(0x13808D);
                    GameCanvas.graphics.fillRect(70, 219, drawW, 2);
                    updateProgress();
                }
        }
    }

    public static void releaseSprite() {
        switch (MenuScreen.previousScreen) {
            case 5:
                // Runs only when the screen just left was 5, dropping the sprite that startLoad
                // loaded.
                loadSprite.release();
                loadSprite = null;
                System.gc();
        }
    }

    public static void drawPauseScreen() {
        GameCanvas.graphics.setColor(0);
        GameCanvas.graphics.fillRect(0, 0, 240, 320);

        GameCanvas.graphics.setColor(0xFFFFFF);
        GameCanvas.graphics.drawString(MessageTable.dialogMessages[54], 120, 151, Graphics.TOP | Graphics.HCENTER);

        MenuScreen.drawLeftSoftKey(MessageTable.dialogMessages[53], 0xFFFFFF);
    }

    private static synchronized void startLoaderThread(int index) {
        // loadIndex and threadDone are set before the thread starts, so updateProgress waits on
        // threadDone until stopLoaderThread sets it back.
        loadIndex = index;
        threadDone = false;
        loaderTask = new StateTask();
        (new Thread(loaderTask)).start();
    }

    public static synchronized void stopLoaderThread() {
        threadDone = true;
        // Reports the finished index to MenuScreen, then clears it to -1.
        MenuScreen.keyRepeated(loadIndex);
        loadIndex = -1;
        loaderTask = null;
    }

    public static final synchronized void loadByThread() {
        // finishLoad sets -1, so loading goes through owner. After updateProgress sets -100, the
        // index goes to keyPressed instead. Exceptions are printed and swallowed.
        if (loadState >= -1) {
            try {
                owner.onStateChanged(loadIndex);
            } catch (Exception e) {
                StringBuffer message = new StringBuffer("loading err in loadByThread!!!");
                String detail = e.getMessage();
                message.append(detail).toString();
                e.printStackTrace();
            }
        } else {
            MenuScreen.keyPressed(loadIndex);
        }

    }

    private static void updateProgress() {
        try {
            // progress starts at -1, and -1 % 2 is -1; with threadDone true, the first call only
            // adds 5. After that a thread starts at 4, 14, ..., 114 and 124. Odd values wait until
            // the thread finishes, then step to the next even value.
            if (progress % 2 == 0) {
                startLoaderThread(progress);
            } else if (!threadDone) {
                return;
            }
        } catch (Exception e) {
            String message = e.getMessage();
        }
        // At 120 the bar is already clamped full; the menu moves to screen 4 and loadState drops
        // below -1, so later loadByThread calls take the keyPressed path instead of loading.
        if (progress >= 120) {
            MenuScreen.requestScreen(4);
            loadState = -100;
        }
        progress += 5;
    }

    public static void finishLoad() {
        try {
            MenuScreen.requestScreen(5);
            loadState = -1;
        } catch (Exception e) {
            StringBuffer message = new StringBuffer("Loading Err @ ");
            int state = loadState;
            message.append(state).toString();
        }
    }
}
