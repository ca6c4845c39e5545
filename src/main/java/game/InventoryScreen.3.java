package game;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Graphics;

import unnamed.Config;
import unnamed.EnemyAi;
import unnamed.GameCanvas;
import unnamed.ImageUtil;
import unnamed.MapView;
import unnamed.RegionListener;
import unnamed.Resolver;
import unnamed.TextPanel;

public final class InventoryScreen implements Resolver, RegionListener {
    private MenuScreen host = null;
    private TextPanel detailPanel;
    private int blinkTick;
    public Config imageBank;
    private Config coverImages;
    public Config bgSprites;
    private int[] itemTypes;
    private int[] itemIds;
    public int cursor2 = 0;
    private String[] itemNames;
    private String[] descriptions;
    private int[] capacities;
    public int[] itemCounts;
    public boolean[] affordableA;
    private String[] headers;
    private int[] itemLevels;
    private int[] capacitiesB;
    public int[] itemLevels2;
    public boolean[] affordableB;
    public boolean[] enabled;
    public static final int[] GRID_X;
    public static final int[] BONUS_SLOTS;
    public static final int[] goldPriceMul;
    public static final int[] goldPriceAdd;
    public String[] itemNames2;
    private String[] descriptionsD;
    public int[] cellX;
    public String[] labelsC;
    public int[] cellY;
    public String[] labels;
    public int[] menuCosts;
    public int scrollOffset = 0;
    private int bounceY = 20;
    private int frameCounter = 0;
    public boolean[] hitFlags;
    public int activeIndex;
    private int blinkTimer;
    private boolean confirming;
    private int[] levelScores;
    private int maxLevel;
    private int level;
    private int cursorIndex;
    private int menuIndex;
    private int delayFrames;
    private int cursor;
    private int animPhase;
    private final byte[] keyCodes;
    private int hintIndex;
    private int hintStep;
    private int hintTimer;
    private boolean hintShown;
    private int fadeStage;
    private int fadeLimit;
    private int fadeTicks;
    public boolean paused;
    private int dialogType;
    public boolean actionPressed;
    public static int globalCounter;
    private int lastChoice;
    public static int[] highScores;
    public static int[] bestScores;
    private static long[] slotTimes;
    private int extraCounter;
    private int loaded;
    private Calendar calendar;
    public static boolean musicEnabled;

    public final void render(Graphics graphics) {
        // The label lets inner key handlers leave the whole screen switch at once; the busy-state
        // handling and updateDialog after the switch still run.
        screen: switch (MenuScreen.screenId) {
            case 0:
                // Intro screen: drawScene is given the current fade stage, so the picture steps
                // forward once per stage.
                drawScene(fadeStage);
                fadeTicks++;
                // A stage lasts fadeLimit + 1 frames, because fadeTicks must exceed fadeLimit
                // before the stage advances.
                if (fadeTicks > fadeLimit) {
                    fadeStage++;
                    fadeTicks = 0;
                }
                // Until a key is seen, stages 12 to 15 loop, so the intro waits on its prompt
                // instead of running on to 24.
                if (fadeStage > 15 && !hintShown) {
                    fadeStage = 12;
                }
                if (fadeStage >= 12 && !hintShown) {
                    // The prompt is drawn for 4 frames out of every 8, e.g. ticks 0 to 3 shown and
                    // 4 to 7 hidden.
                    if (blinkTick % 8 < 4) {
                        coverImages.selectImage(11);
                        GameCanvas.graphics.drawImage(coverImages.image, 120, 293, 17);
                    }
                    blinkTick++;
                }
                // 268435455 is the value this screen writes to prevKey to mean no key, so any
                // other value counts as a press.
                if (GameCanvas.prevKey != 268435455) {
                    hintShown = true;
                }
                // After a key the loop is released and stages run on; at 24 the main menu is
                // requested.
                if (fadeStage >= 24) {
                    host.requestScreen(2);
                    playSound(0);
                }
                imageBank.selectImage(13);
                // Anchor 20 is TOP|LEFT, so each icon sits one pixel in from the bottom corners of
                // the 240 by 320 screen.
                GameCanvas.graphics.drawImage(imageBank.image, 1, 320 - imageBank.image.getHeight() - 1, 20);
                imageBank.selectImage(14);
                GameCanvas.graphics.drawImage(imageBank.image, 240 - imageBank.image.getWidth() - 1, 320 - imageBank.image.getHeight() - 1, 20);
                break;

            case 2: {
                // With the type-1 dialog open, keys are consumed here and the menu below is not
                // drawn that frame.
                if (paused && dialogType == 1) {
                    switch (GameCanvas.prevKey) {
                        case -7:
                            closeDialog();
                            break screen;

                        case -6:
                        case -5:
                        case 53:
                            // Only when actionPressed is set does the confirm key stop the canvas;
                            // the dialog closes either way.
                            if (actionPressed) 
                                GameCanvas.requestStop();
                            closeDialog();
                            break screen;

                        // Up and down (including '2' and '8') do nothing while the dialog is up;
                        // they end the frame so the menu cursor does not move underneath it.
                        case -2:
                        case -1:
                        case 50:
                        case 56:
                            break screen;

                        default:
                            break;
                    }
                }
                drawScene(23);
                imageBank.selectImage(13);
                graphics.drawImage(imageBank.image, 1, 320 - imageBank.image.getHeight() - 1, 20);
                imageBank.selectImage(14);
                graphics.drawImage(imageBank.image, 240 - imageBank.image.getWidth() - 1, 320 - imageBank.image.getHeight() - 1, 20);
                int choice = -1;
                // For the first frames of the menu any key is replaced by the no-key value, so
                // input cannot act while rows are still sliding in.
                if (cursor <= 10) {
                    GameCanvas.prevKey = 268435455;
                }
                switch (GameCanvas.prevKey) {
                    case -6:
                    case -5:
                    case 53:
                        choice = cursorIndex;
                        if (cursorIndex != 3) {
                            playSound(10);
                        }
                        break;

                    case -2:
                    case 56:
                        playSound(9);
                        // The menu has 7 entries and the cursor wraps at both ends.
                        cursorIndex = GameCanvas.wrapIncrement(cursorIndex, 7, true);
                        // menuIndex is the first visible row and delayFrames the number of visible
                        // rows; these checks keep the cursor inside that window. Example: 4 rows,
                        // menuIndex 1, cursor moves to 5, so menuIndex becomes 2.
                        if (cursorIndex >= menuIndex + delayFrames) {
                            menuIndex = (cursorIndex - delayFrames) + 1;
                        }
                        if (cursorIndex < menuIndex) {
                            menuIndex = cursorIndex;
                        }
                        break;

                    case -1:
                    case 50:
                        playSound(9);
                        cursorIndex = GameCanvas.wrapDecrement(cursorIndex, 7, true);
                        if (cursorIndex >= menuIndex + delayFrames) {
                            menuIndex = (cursorIndex - delayFrames) + 1;
                        }
                        if (cursorIndex < menuIndex) {
                            menuIndex = cursorIndex;
                        }
                        break;

                    // Key 57 is the character code of '9'; it overwrites slots 1 and 2 with fixed
                    // values and saves after each slot is filled.
                    case 57:
                        // Fills save slots 1 and 2 with preset progress data.
                        int slot = 1;
                        // Each writePacked here takes a value, a base offset and an index; the
                        // index is the save slot, so this block seeds slot 1 and the repeat below
                        // seeds slot 2.
                        GameCanvas.writePacked(1, 1761, slot);
                        GameCanvas.writePacked(-1, 1810, slot);
                        GameCanvas.writePacked(1000, 420, slot);
                        GameCanvas.writePacked(2, 369, slot);
                        GameCanvas.writePacked(-1, 321, slot);
                        GameCanvas.writePacked(23, 1905, slot);
                        GameCanvas.writePacked(19, 1953, slot);
                        GameCanvas.writePacked(2, 2001, slot);
                        GameCanvas.writePacked(20, 2049, slot);
                        GameCanvas.writePacked(20, 2097, slot);
                        GameCanvas.writePacked(410, 2340, slot);
                        GameCanvas.writePacked(0, 2532, slot);
                        GameCanvas.writePacked(158, 2724, slot);
                        GameCanvas.writePacked(149, 2916, slot);
                        GameCanvas.writePacked(83, 3108, slot);
                        GameCanvas.writePacked(19, 3300, slot);
                        GameCanvas.writePacked(14, 3492, slot);
                        GameCanvas.writePacked(14, 273, slot);
                        GameCanvas.writePacked(83, 996, slot);
                        GameCanvas.writePacked(271, 1572, slot);
                        GameCanvas.writePacked(48, 804, slot);
                        GameCanvas.writePacked(300, 1380, slot);
                        GameCanvas.writePacked(0, 612, slot);
                        GameCanvas.writePacked(40, 1188, slot);
                        // The loop condition also tests loaded, so no slot is cleared unless
                        // loaded is 0; with any other value the loop body never runs.
                        for (int i = 0; loaded == 0 && i < 5; i++) {
                            host.scene.clearSlot(i);
                        }

                        // Per-item arrays are stored interleaved across three slots at index i * 3
                        // + slot, e.g. item 4 in slot 2 lands at index 14. The stride of 3 must
                        // match the three slots listed on the save screen.
                        for (int i = 0; i < affordableB.length; i++) {
                            GameCanvas.writePacked(1, 3969, i * 3 + slot);
                        }

                        for (int i = 0; i < itemLevels2.length; i++) {
                            GameCanvas.writePacked(1, 4401, i * 3 + slot);
                        }

                        for (int i = 0; i < enabled.length; i++) {
                            GameCanvas.writePacked(1, 4833, i * 3 + slot);
                        }

                        for (int i = 0; i < itemCounts.length; i++) {
                            GameCanvas.writePacked(1, 5553, i * 3 + slot);
                        }

                        for (int i = 0; i < affordableA.length; i++) {
                            GameCanvas.writePacked(1, 5265, i * 3 + slot);
                        }

                        for (int i = 0; i < cellX.length; i++) {
                            GameCanvas.writePacked(99, 5844, i * 3 + slot);
                        }

                        for (int i = 0; i < cellY.length; i++) {
                            GameCanvas.writePacked(99, 6996, i * 3 + slot);
                        }

                        for (int i = 0; i < menuCosts.length; i++) {
                            GameCanvas.writePacked(99, 8724, i * 3 + slot);
                        }

                        // Index 0 gets 3, 1 gets 4, 2 gets 6, 3 gets 7 and every later index gets
                        // 8.
                        for (int i = 0; i < bestScores.length; i++) {
                            GameCanvas.writePacked(i != 0 ? (i != 1 ? (i != 2 ? (i != 3 ? 8 : 7) : 6) : 4) : 3, 11028, i * 3 + slot);
                        }

                        for (int i = 0; i < highScores.length; i++) {
                            GameCanvas.writePacked(1, 10068, i * 3 + slot);
                        }

                        for (int i = 0; i < EnemyAi.savedPlayerPos.length; i++) {
                            GameCanvas.writePacked(-1, 11988, i * 3 + slot);
                        }

                        for (int i = 0; i < EnemyAi.savedEnemyPos.length; i++) {
                            GameCanvas.writePacked(-1, 12756, i * 3 + slot);
                        }

                        for (int i = 0; i < hitFlags.length; i++) {
                            GameCanvas.writePacked(1, 13524, i * 3 + slot);
                        }

                        // These four are indexed by activeIndex, not slot, so they go to whichever
                        // slot the cursor is on rather than to slot 1 or 2.
                        GameCanvas.writePacked(2010, 3682, activeIndex);
                        GameCanvas.writePacked(8, 3778, activeIndex);
                        GameCanvas.writePacked(8, 3874, activeIndex);
                        GameCanvas.writePacked(8, 84, activeIndex);
                        // Persists everything written so far; slot 2 is written after this call
                        // and only saved by the second saveRecord.
                        GameCanvas.saveRecord();
                        playSound(16);
                        slot = 2;
                        GameCanvas.writePacked(1, 1761, slot);
                        GameCanvas.writePacked(-1, 1810, slot);
                        GameCanvas.writePacked(1000, 420, slot);
                        GameCanvas.writePacked(2, 369, slot);
                        GameCanvas.writePacked(-1, 321, slot);
                        GameCanvas.writePacked(83, 1905, slot);
                        GameCanvas.writePacked(34, 1953, slot);
                        GameCanvas.writePacked(2, 2001, slot);
                        GameCanvas.writePacked(20, 2049, slot);
                        GameCanvas.writePacked(20, 2097, slot);
                        GameCanvas.writePacked(410, 2340, slot);
                        GameCanvas.writePacked(0, 2532, slot);
                        GameCanvas.writePacked(158, 2724, slot);
                        GameCanvas.writePacked(149, 2916, slot);
                        GameCanvas.writePacked(83, 3108, slot);
                        GameCanvas.writePacked(19, 3300, slot);
                        GameCanvas.writePacked(14, 3492, slot);
                        GameCanvas.writePacked(29, 273, slot);
                        GameCanvas.writePacked(8, 996, slot);
                        GameCanvas.writePacked(226, 1572, slot);
                        GameCanvas.writePacked(48, 804, slot);
                        GameCanvas.writePacked(276, 1380, slot);
                        GameCanvas.writePacked(0, 612, slot);
                        GameCanvas.writePacked(16, 1188, slot);
                        for (int i = 0; loaded == 0 && i < 5; i++) {
                            host.scene.clearSlot(i);
                        }

                        for (int i = 0; i < affordableB.length; i++) {
                            GameCanvas.writePacked(1, 3969, i * 3 + slot);
                        }

                        for (int i = 0; i < itemLevels2.length; i++) {
                            GameCanvas.writePacked(1, 4401, i * 3 + slot);
                        }

                        for (int i = 0; i < enabled.length; i++) {
                            GameCanvas.writePacked(1, 4833, i * 3 + slot);
                        }

                        for (int i = 0; i < itemCounts.length; i++) {
                            GameCanvas.writePacked(1, 5553, i * 3 + slot);
                        }

                        for (int i = 0; i < affordableA.length; i++) {
                            GameCanvas.writePacked(1, 5265, i * 3 + slot);
                        }

                        for (int i = 0; i < cellX.length; i++) {
                            GameCanvas.writePacked(99, 5844, i * 3 + slot);
                        }

                        for (int i = 0; i < cellY.length; i++) {
                            GameCanvas.writePacked(99, 6996, i * 3 + slot);
                        }

                        for (int i = 0; i < menuCosts.length; i++) {
                            GameCanvas.writePacked(99, 8724, i * 3 + slot);
                        }

                        for (int i = 0; i < bestScores.length; i++) {
                            GameCanvas.writePacked(i != 0 ? (i != 1 ? (i != 2 ? (i != 3 ? 8 : 7) : 6) : 4) : 3, 11028, i * 3 + slot);
                        }

                        for (int i = 0; i < highScores.length; i++) {
                            GameCanvas.writePacked(1, 10068, i * 3 + slot);
                        }

                        for (int i = 0; i < EnemyAi.savedPlayerPos.length; i++) {
                            GameCanvas.writePacked(-1, 11988, i * 3 + slot);
                        }

                        for (int i = 0; i < EnemyAi.savedEnemyPos.length; i++) {
                            GameCanvas.writePacked(-1, 12756, i * 3 + slot);
                        }

                        for (int i = 0; i < hitFlags.length; i++) {
                            GameCanvas.writePacked(1, 13524, i * 3 + slot);
                        }

                        GameCanvas.writePacked(2010, 3682, activeIndex);
                        GameCanvas.writePacked(8, 3778, activeIndex);
                        GameCanvas.writePacked(8, 3874, activeIndex);
                        GameCanvas.writePacked(8, 84, activeIndex);
                        GameCanvas.saveRecord();
                        playSound(16);
                        break;

                    default:
                        break;
                }
                int y = 110;
                imageBank.selectImage(43);
                graphics.drawImage(imageBank.image, 120, 105, 33);
                imageBank.selectImage(43);
                // The lower frame edge is placed below the last visible row, 35 pixels per row
                // plus 5.
                GameCanvas.drawFlippedVertical(imageBank.image, 120, y + 35 * delayFrames + 5, 17);
                for (int i = menuIndex; i < 7 && i < menuIndex + delayFrames; i++) {
                    // Rows slide in from the right as cursor counts up, 60 pixels per frame, and
                    // stop at 120. Row 0 reaches 120 at cursor 4, row k at cursor k + 4.
                    int x = 360 + (i - menuIndex - cursor) * 60;
                    if (x < 120) {
                        x = 120;
                    }
                    byte entry = keyCodes[i];
                    boolean selected = cursorIndex == i;
                    coverImages.selectImage(15);
                    GameCanvas.graphics.drawImage(coverImages.image, x, y - 7, 17);
                    imageBank.selectImage(44);
                    // Each label is a 76 by 21 cell of one strip: the source x picks the selected
                    // or normal look and entry * 21 picks the row. Until cursor passes entry + 2
                    // the label trails left by 10 pixels per frame, e.g. entry 1 at cursor 1 is 20
                    // pixels left.
                    ImageUtil.drawRegion(
                            imageBank.image,
                            cursor > entry + 2 ? x : x + (cursor - (entry + 2)) * 10,
                            y,
                            selected ? 0 : 76,
                            entry * 21,
                            76,
                            21,
                            17);
                    if (entry == 7) {
                        host.drawAnimation(x + 40, y - 6);
                    }
                    if (selected) {
                        int arrowX = x - 40;
                        int pointerX = arrowX - ((4 - Math.abs(0 / animPhase - 4)) * 20);
                        imageBank.selectImage(10);
                        ImageUtil.drawRegion(imageBank.image, pointerX - hintTimer, y + 12, 10, 4);
                        hintIndex++;
                        // The pointer bobs: hintTimer moves by hintStep and the step flips sign
                        // once it leaves 0 to 10.
                        hintTimer += hintStep;
                        if (hintTimer > 10 || hintTimer < 0) {
                            hintStep = -hintStep;
                        }
                    }
                    y += 35;
                }

                // cursor keeps counting each frame; reaching 10 puts the highlight back on the
                // first entry once, at the end of the slide-in.
                cursor++;
                if (cursor == 10) {
                    cursorIndex = 0;
                }
                // choice is only set by the confirm key this frame, so each entry acts once per
                // press.
                switch (choice) {
                    case 0:
                        playSound(2);
                        MessageTable.startIndex = 0;
                        GameConfig.stage = -1;
                        host.requestScreen(17);
                        frameCounter = 0;
                        confirming = false;
                        globalCounter = 0;
                        EnemyData.level = 20;
                        EnemyData.computeStats(20, 1);
                        // Only the first highScores.length entries of bestScores and slotTimes are
                        // reset; those arrays must be at least that long.
                        for (int i = 0; i < highScores.length; i++) {
                            highScores[i] = -1;
                            bestScores[i] = -1;
                            slotTimes[i] = 0L;
                        }

                        // These arrays are left null here; any code that reads them, including the
                        // length loops in the save writers, needs them assigned again first.
                        itemCounts = null;
                        affordableA = null;
                        cellX = null;
                        cellY = null;
                        menuCosts = null;
                        affordableB = null;
                        itemLevels2 = null;
                        enabled = null;
                        itemNames = null;
                        headers = null;
                        itemNames2 = null;
                        labels = null;
                        labelsC = null;
                        for (int i = 0; i < 5; i++) {
                            resetSlot(i);
                        }

                        for (int i = 0; i < hitFlags.length; i++) {
                            hitFlags[i] = false;
                        }

                        break;

                    case 1:
                        // Opening the save screen with loaded 0 selects the first slot and clears
                        // the pending choice.
                        blinkTimer = 0;
                        loaded = 0;
                        activeIndex = 0;
                        lastChoice = -1;
                        host.requestScreen(10);
                        break;

                    case 2:
                        host.requestScreen(125);
                        break;

                    case 3:
                        host.requestScreen(8);
                        GameCanvas.stopMusic();
                        break;

                    case 4:
                        host.requestScreen(3);
                        break;

                    case 5:
                        host.requestScreen(9);
                        break;

                    case 6:
                        host.requestScreen(124);
                        break;

                    default:
                        break;
                }
                break;
            }

            case 3:
            case 9:
                GameCanvas.fillScreen(0);
                switch (GameCanvas.prevKey) {
                    case -7:
                        host.requestScreen(MenuScreen.previousScreen);
                        break;

                    default:
                        break;
                }
                if (MenuScreen.previousScreen == 2) {
                    drawBackground();
                }
                // Screens 3 and 9 share this layout; only the icon set differs, 1 for screen 3 and
                // 2 for screen 9.
                drawSlotIcons(GameCanvas.graphics, 120, 0, MenuScreen.screenId != 3 ? 2 : 1);
                drawFrame(6, 50, 228, 255);
                drawCellIcon(6, 50, 228, 255, -1, 0);
                detailPanel.drawLines(10, 50, this, 0x1895AD, 20);
                break;

            case 4:
                // Screen 4 only applies the current sound setting and returns to screen 0; level 1
                // takes its volume from levelScores, level 0 mutes.
                if (EnemyAi.paused) {
                    EnemyAi.paused = true;
                    level = 1;
                    GameCanvas.volume = levelScores[level];
                    playSound(0);
                } else {
                    EnemyAi.paused = false;
                    level = 0;
                    GameCanvas.volume = 0;
                }
                closeDialog();
                host.requestScreen(0);
                break;

            case 7:
                GameCanvas.fillScreen(0);
                updateAndPaint(graphics);
                break;

            case 8:
                GameCanvas.fillScreen(0);
                if (MenuScreen.previousScreen == 2) {
                    drawBackground();
                }
                drawSlotIcons(GameCanvas.graphics, 120, 50, 0);
                drawFrame(6, 130, 228, 60);
                drawCellIcon(6, 130, 228, 60, 0, 0);
                graphics.drawImage(imageBank.selectImage(55), 51, 160, 3);
                graphics.drawImage(imageBank.selectImage(59), 158, 160, 3);
                graphics.drawImage(imageBank.selectImage(56), 208, 160, 6);
                graphics.drawImage(imageBank.selectImage(58), 108, 160, 10);
                // volume slider knob
                graphics.drawImage(imageBank.selectImage(57), 125 + (level * 90 / maxLevel), 160, 3);
               
                switch (GameCanvas.prevKey) {
                    case -7:
                    case -6:
                        // Leaving the settings screen applies the chosen volume; any level other
                        // than 0 sets EnemyAi.paused, level 0 clears it.
                        GameCanvas.volume = levelScores[level];
                        if (level != 0) {
                            EnemyAi.paused = true;
                        } else {
                            EnemyAi.paused = false;
                        }
                        if (MenuScreen.previousScreen == 2) {
                            playStateMusic();
                        }
                        host.requestScreen(MenuScreen.previousScreen);
                        break;

                    case -4:
                    case 54: {
                        int oldVolume = GameCanvas.volume;
                        // Changing level updates the volume at once and passes old and new volume,
                        // so the track can react while the screen is open.
                        level = GameCanvas.wrapIncrement(level, maxLevel, true);
                        GameCanvas.volume = levelScores[level];
                        playSavedTrack(oldVolume, GameCanvas.volume);
                        break;
                    }

                    case -3:
                    case 52: {
                        int oldVolume = GameCanvas.volume;
                        level = GameCanvas.wrapDecrement(level, maxLevel, true);
                        GameCanvas.volume = levelScores[level];
                        playSavedTrack(oldVolume, GameCanvas.volume);
                        break;
                    }

                    default:
                        break;
                }
                break;

            case 10:
                GameCanvas.fillScreen(0);
                // An open dialog on the save screen takes the keys first; with actionPressed set,
                // confirm wipes the active slot to its empty values before closing.
                if (paused) {
                    switch (GameCanvas.prevKey) {
                        case -6:
                        case -5:
                        case 53:
                            if (actionPressed) {
                                int slot = activeIndex;
                                GameCanvas.writePacked(0, 1761, slot);
                                GameCanvas.writePacked(-1, 1810, slot);
                                GameCanvas.writePacked(0, 420, slot);
                                // Offset 273 is written here and again below with the same 0.
                                GameCanvas.writePacked(0, 273, slot);
                                GameCanvas.writePacked(0, 369, slot);
                                GameCanvas.writePacked(0, 321, slot);
                                GameCanvas.writePacked(0, 1905, slot);
                                GameCanvas.writePacked(0, 1953, slot);
                                GameCanvas.writePacked(0, 2001, slot);
                                GameCanvas.writePacked(0, 2049, slot);
                                GameCanvas.writePacked(0, 2097, slot);
                                GameCanvas.writePacked(0, 2340, slot);
                                GameCanvas.writePacked(0, 2532, slot);
                                GameCanvas.writePacked(0, 2724, slot);
                                GameCanvas.writePacked(0, 2916, slot);
                                GameCanvas.writePacked(0, 3108, slot);
                                GameCanvas.writePacked(0, 3300, slot);
                                GameCanvas.writePacked(0, 3492, slot);
                                GameCanvas.writePacked(0, 273, slot);
                                // -1 marks no weapon or armour, matching how the save writer
                                // stores a null item.
                                GameCanvas.writePacked(-1, 996, slot);
                                GameCanvas.writePacked(-1, 1572, slot);
                                GameCanvas.writePacked(-1, 804, slot);
                                GameCanvas.writePacked(-1, 1380, slot);
                                GameCanvas.writePacked(-1, 612, slot);
                                GameCanvas.writePacked(-1, 1188, slot);
                                for (int i = 0; loaded == 0 && i < 5; i++) {
                                    host.scene.clearSlot(i);
                                }

                                for (int i = 0; i < affordableB.length; i++) {
                                    GameCanvas.writePacked(0, 3969, i * 3 + slot);
                                }

                                for (int i = 0; i < itemLevels2.length; i++) {
                                    GameCanvas.writePacked(0, 4401, i * 3 + slot);
                                }

                                for (int i = 0; i < enabled.length; i++) {
                                    GameCanvas.writePacked(0, 4833, i * 3 + slot);
                                }

                                for (int i = 0; i < itemCounts.length; i++) {
                                    GameCanvas.writePacked(0, 5553, i * 3 + slot);
                                }

                                for (int i = 0; i < affordableA.length; i++) {
                                    GameCanvas.writePacked(0, 5265, i * 3 + slot);
                                }

                                for (int i = 0; i < cellX.length; i++) {
                                    GameCanvas.writePacked(0, 5844, i * 3 + slot);
                                }

                                for (int i = 0; i < cellY.length; i++) {
                                    GameCanvas.writePacked(0, 6996, i * 3 + slot);
                                }

                                for (int i = 0; i < menuCosts.length; i++) {
                                    GameCanvas.writePacked(0, 8724, i * 3 + slot);
                                }

                                for (int i = 0; i < bestScores.length; i++) {
                                    GameCanvas.writePacked(-1, 11028, i * 3 + slot);
                                }

                                for (int i = 0; i < highScores.length; i++) {
                                    GameCanvas.writePacked(-1, 10068, i * 3 + slot);
                                }

                                for (int i = 0; i < EnemyAi.savedPlayerPos.length; i++) {
                                    GameCanvas.writePacked(-1, 11988, i * 3 + slot);
                                }

                                for (int i = 0; i < EnemyAi.savedEnemyPos.length; i++) {
                                    GameCanvas.writePacked(-1, 12756, i * 3 + slot);
                                }

                                for (int i = 0; i < hitFlags.length; i++) {
                                    GameCanvas.writePacked(-1, 13524, i * 3 + slot);
                                }

                                GameCanvas.writePacked(0, 3682, activeIndex);
                                GameCanvas.writePacked(0, 3778, activeIndex);
                                GameCanvas.writePacked(0, 3874, activeIndex);
                                GameCanvas.writePacked(0, 84, activeIndex);
                                GameCanvas.saveRecord();
                                playSound(16);
                            }

                            closeDialog();
                            break screen;

                        default:
                            break;
                    }
                }
                if (MenuScreen.previousScreen == 2) {
                    drawBackground();
                }
                // All three slots are drawn normally first, then the band and the highlighted copy
                // of the active slot are painted over them.
                drawSlotIcons(graphics, 120, 50, 4);
                drawFrame(30, 100, 180, 160);
                for (int i = 0; i < 3; i++) {
                    drawInfoBlock(
                            120,
                            110 + i * 48,
                            i + 1,
                            GameCanvas.readPacked(84, i),
                            GameCanvas.readPacked(273, i) * 100 / 30,
                            GameCanvas.readPacked(2097, i),
                            GameCanvas.readPacked(369, i),
                            false,
                            GameCanvas.readPacked(3682, i),
                            GameCanvas.readPacked(3778, i),
                            GameCanvas.readPacked(3874, i));
                }

                ImageUtil.drawBand(30, 100, 180, 160, 0, 50);
                drawCellIcon(30, 100, 180, 160, 0, 0);
                drawInfoBlock(120,
                        110 + activeIndex * 48,
                        activeIndex + 1,
                        GameCanvas.readPacked(84, activeIndex),
                        GameCanvas.readPacked(273, activeIndex) * 100 / 30,
                        GameCanvas.readPacked(2097, activeIndex),
                        GameCanvas.readPacked(369, activeIndex),
                        true,
                        GameCanvas.readPacked(3682, activeIndex),
                        GameCanvas.readPacked(3778, activeIndex),
                        GameCanvas.readPacked(3874, activeIndex));
                if (!confirming) {
                    switch (GameCanvas.prevKey) {
                        case -7:
                            host.requestScreen(MenuScreen.previousScreen);
                            break;

                        case -6:
                        case -5:
                        case 53:
                            // loaded picks the mode: 0 asks before loading a filled slot, 1 saves
                            // and 2 loads without asking. A slot counts as filled when offset 321
                            // is above 0.
                            if (loaded == 0) {
                                if (GameCanvas.readPacked(321, activeIndex) > 0) {
                                    confirming = true;
                                    lastChoice = -1;
                                    break screen;
                                }
                                showMessage(MessageTable.dialogMessages[27], 15);
                                break screen;
                            }
                            if (loaded == 1) {
                                // Saving is refused unless the stage is 3 or 11.
                                if (GameConfig.stage == 3 || GameConfig.stage == 11) {
                                    int slot = activeIndex;
                                    GameCanvas.writePacked(level, 1761, slot);
                                    GameCanvas.writePacked(EnemyAi.attackStage, 1810, slot);
                                    GameCanvas.writePacked(globalCounter, 420, slot);
                                    GameCanvas.writePacked(EnemyAi.speedLevel, 369, slot);
                                    GameCanvas.writePacked(extraCounter, 321, slot);
                                    GameCanvas.writePacked(GameConfig.stage, 1905, slot);
                                    GameCanvas.writePacked(MessageTable.startIndex, 1953, slot);
                                    GameCanvas.writePacked(MessageTable.maxStage, 2001, slot);
                                    GameCanvas.writePacked(MessageTable.stageLimit, 2049, slot);
                                    GameCanvas.writePacked(EnemyData.level, 2097, slot);
                                    GameCanvas.writePacked(EnemyData.hpCur, 2148, slot);
                                    GameCanvas.writePacked(EnemyData.mpCur, 2340, slot);
                                    GameCanvas.writePacked(EnemyData.expTotal, 2532, slot);
                                    GameCanvas.writePacked(EnemyData.attack, 2724, slot);
                                    GameCanvas.writePacked(EnemyData.defense, 2916, slot);
                                    GameCanvas.writePacked(EnemyData.exp, 3108, slot);
                                    GameCanvas.writePacked(EnemyData.gold, 3300, slot);
                                    GameCanvas.writePacked(EnemyData.speed, 3492, slot);
                                    // Stored value follows startIndex: below 9 it is halved, from
                                    // 9 up it is startIndex - 5, e.g. 6 gives 3 and 10 gives 5.
                                    GameCanvas.writePacked(MessageTable.startIndex >= 9 ? MessageTable.startIndex - 5 : MessageTable.startIndex >> 1, 273, slot);
                                    GameCanvas.writePacked(host.session.weapon == null ? -1 : host.session.weapon.getId(), 996, slot);
                                    GameCanvas.writePacked(host.session.weapon == null ? -1 : host.session.weapon.getLevel(), 1572, slot);
                                    GameCanvas.writePacked(host.session.armor == null ? -1 : host.session.armor.getId(), 804, slot);
                                    GameCanvas.writePacked(host.session.armor == null ? -1 : host.session.armor.getLevel(), 1380, slot);
                                    GameCanvas.writePacked(MapView.scrollX, 612, slot);
                                    GameCanvas.writePacked(MapView.scrollY, 1188, slot);
                                    for (int i = 0; i < affordableB.length; i++) {
                                        GameCanvas.writePacked(affordableB[i] ? 1 : 0, 3969, i * 3 + slot);
                                    }

                                    for (int i = 0; i < itemLevels2.length; i++) {
                                        GameCanvas.writePacked(itemLevels2[i], 4401, i * 3 + slot);
                                    }

                                    for (int i = 0; i < enabled.length; i++) {
                                        GameCanvas.writePacked(enabled[i] ? 1 : 0, 4833, i * 3 + slot);
                                    }

                                    for (int i = 0; i < itemCounts.length; i++) {
                                        GameCanvas.writePacked(itemCounts[i], 5553, i * 3 + slot);
                                    }

                                    for (int i = 0; i < affordableA.length; i++) {
                                        GameCanvas.writePacked(affordableA[i] ? 1 : 0, 5265, i * 3 + slot);
                                    }

                                    for (int i = 0; i < cellX.length; i++) {
                                        GameCanvas.writePacked(cellX[i], 5844, i * 3 + slot);
                                    }

                                    for (int i = 0; i < cellY.length; i++) {
                                        GameCanvas.writePacked(cellY[i], 6996, i * 3 + slot);
                                    }

                                    for (int i = 0; i < menuCosts.length; i++) {
                                        GameCanvas.writePacked(menuCosts[i], 8724, i * 3 + slot);
                                    }

                                    for (int i = 0; i < bestScores.length; i++) {
                                        GameCanvas.writePacked(bestScores[i], 11028, i * 3 + slot);
                                    }

                                    for (int i = 0; i < highScores.length; i++) {
                                        GameCanvas.writePacked(highScores[i], 10068, i * 3 + slot);
                                    }

                                    for (int i = 0; i < EnemyAi.savedPlayerPos.length; i++) {
                                        GameCanvas.writePacked(EnemyAi.savedPlayerPos[i], 11988, i * 3 + slot);
                                    }

                                    for (int i = 0; i < EnemyAi.savedEnemyPos.length; i++) {
                                        GameCanvas.writePacked(EnemyAi.savedEnemyPos[i], 12756, i * 3 + slot);
                                    }

                                    for (int i = 0; i < hitFlags.length; i++) {
                                        // hitFlags are stored as 1 or -1, not 1 or 0.
                                        GameCanvas.writePacked(hitFlags[i] ? 1 : -1, 13524, i * 3 + slot);
                                    }

                                    GameCanvas.writePacked(0, 33, activeIndex);
                                    if (calendar == null) {
                                        calendar = Calendar.getInstance();
                                    }
                                    // Calendar fields: 1 is YEAR, 2 is MONTH counted from 0 (hence
                                    // + 1), 5 is DAY_OF_MONTH, 11, 12 and 13 are hour of day,
                                    // minute and second.
                                    calendar.setTime(new Date());
                                    int year = calendar.get(1);
                                    int month = calendar.get(2) + 1;
                                    int day = calendar.get(5);
                                    // Time of day in seconds, e.g. 14:05:30 gives 50730.
                                    int seconds = (calendar.get(11) * 3600) + (calendar.get(12) * 60) + calendar.get(13);
                                    GameCanvas.writePacked(year, 3682, activeIndex);
                                    GameCanvas.writePacked(month, 3778, activeIndex);
                                    GameCanvas.writePacked(day, 3874, activeIndex);
                                    GameCanvas.writePacked(seconds, 84, activeIndex);
                                    GameCanvas.saveRecord();
                                    playSound(16);
                                    confirming = false;
                                    showMessage(MessageTable.dialogMessages[52], 10);
                                } else {
                                    showMessage(MessageTable.dialogMessages[51], 10);
                                }
                            } else if (loaded == 2) {
                                if (GameCanvas.readPacked(321, activeIndex) > 0) {
                                    confirming = false;
                                    loadState(activeIndex);
                                    musicEnabled = true;
                                    host.requestScreen(6);
                                    host.session.selectedIndex = -1;
                                    host.session.setAction(5);
                                    host.changeScreen();
                                } else {
                                    showMessage(MessageTable.dialogMessages[27], 20);
                                    confirming = false;
                                }
                            }
                            // lastChoice 1 records that the confirm key was handled on the slot
                            // list this frame.
                            lastChoice = 1;
                            break screen;

                        case -2:
                        case 56:
                            // Three slots, wrapping at both ends.
                            activeIndex = GameCanvas.wrapIncrement(activeIndex, 3, true);
                            break;

                        case -1:
                        case 50:
                            activeIndex = GameCanvas.wrapDecrement(activeIndex, 3, true);
                            break;

                        default:
                            break;
                    }
                }
                // The confirm row is drawn over the active slot; option 0 loads and option 1 opens
                // a yes/no choice instead.
                if (confirming) {
                    drawFrame2(120, 110 + activeIndex * 48, 50, 40);
                    imageBank.selectImage(19);
                    drawOptionRow(120, 110 + activeIndex * 48, blinkTimer, 3, 67, 2);
                    switch (GameCanvas.prevKey) {
                        case -6:
                        case -5:
                        case 53:
                            if (blinkTimer == 0) {
                                loadState(activeIndex);
                                musicEnabled = true;
                                host.requestScreen(6);
                                host.session.selectedIndex = -1;
                                host.session.setAction(5);
                                host.changeScreen();
                                confirming = false;
                            } else if (blinkTimer == 1) {
                                showChoice(MessageTable.dialogMessages[59], true, 100);
                                confirming = false;
                            }
                            lastChoice = 0;
                            break;

                        default:
                            break;
                    }
                }
                break;

            case 11:
                GameCanvas.fillScreen(0);
                drawStage(graphics);
                break;

            case 12:
                GameCanvas.fillScreen(0);
                paintPurchasePanel(graphics);
                break;

            case 13:
                GameCanvas.fillScreen(0);
                paintUpgradePanel(graphics);
                break;

            case 14:
                GameCanvas.fillScreen(0);
                drawMap(graphics);
                break;

            case 15:
                GameCanvas.fillScreen(0);
                drawTitleScreen();
                break;

            case 16:
                GameCanvas.fillScreen(0);
                drawOutro(false);
                break;

            case 17:
                GameCanvas.fillScreen(0);
                bgSprites.selectImage(0);
                GameCanvas.graphics.drawImage(bgSprites.image, 120, (160 - bgSprites.image.getHeight()) / 2, 17);
                drawOutro(true);
                break;

            case 18:
                GameCanvas.fillScreen(0);
                drawMainPage(graphics);
                break;

            case 20:
                MessageTable.startIndex = 6;
                GameCanvas.fillScreen(0);
                bgSprites.selectImage(9);
                graphics.drawImage(bgSprites.image, 0, 0, 20);
                break;

            case 21:
                GameCanvas.fillScreen(0);
                host.session.paint(graphics);
                drawBuyPage(graphics);
                break;

            case 120:
                host.paintPrompt(graphics);
                break;

            case 121:
                host.paintActivating(graphics);
                break;

            case 122:
                host.paintList(graphics);
                break;

            case 123:
                host.paintExitGame(graphics);
                break;

            case 124:
                host.paintExitConfirm(graphics);
                break;

            case 125:
                host.isReady();
                break;

            default:
                break;
        }

        // Busy states draw on top of whichever screen was painted above, after it.
        if (host.busy) {
            host.updateKeyHandler();
            switch (host.menuState) {
                case 1:
                    if (bgSprites == null) {
                        loadStoryImages();
                    }
                    drawOutro(false);
                    break;

                case 2:
                    ImageUtil.drawBand(0, 0, 240, 320, 0, bounceY);
                    // The band grows 20 pixels per frame: 20, 40, 60, 80, and at 100 the handler
                    // is held and the size returns to 20.
                    bounceY += 20;
                    if (bounceY >= 100) {
                        host.holdKeyHandler();
                        bounceY = 20;
                    }
                    break;

                case 3:
                    // Counts frames until stepCount reaches targetLevel, then holds the handler;
                    // the count still goes up on that frame.
                    if (host.stepCount >= host.targetLevel) {
                        host.holdKeyHandler();
                    }
                    host.stepCount++;
                    break;

                case 4:
                    loadStoryImages();
                    loadUiImages();
                    paintMenuButtons(graphics);
                    // Anchors 36 and 40 are BOTTOM|LEFT and BOTTOM|RIGHT, putting the two 28 by 15
                    // soft-key labels in the bottom corners.
                    ImageUtil.drawRegion(imageBank.selectImage(12), 2, 320, 0, 0, 28, 15, 36);
                    ImageUtil.drawRegion(imageBank.selectImage(12), 238, 320, 28, 0, 28, 15, 40);
                    break;

                case 5:
                    if (bgSprites == null) {
                        loadStoryImages();
                    }
                    drawTitleScreen();
                    break;

                default:
                    break;
            }
        }
        // Runs every frame after all drawing, so any dialog is painted over the screen.
        updateDialog();
    }

}
