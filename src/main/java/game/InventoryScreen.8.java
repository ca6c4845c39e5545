package game;

import javax.microedition.lcdui.Graphics;

import unnamed.Config;
import unnamed.EnemyAi;
import unnamed.GameCanvas;
import unnamed.Painter;
import unnamed.RegionListener;
import unnamed.Resolver;
import unnamed.ScreenSize;

public final class InventoryScreen
        implements Resolver, RegionListener {
    private MenuScreen host = null;
    public Config imageBank;
    /** Item icons */
    private Config djImages;
    /** Item type per cell */
    private int[] itemTypes;
    /** Item id per cell */
    private int[] itemIds;
    public int shopCursor = 0;
    private String[] descriptions;
    private String[] captions;
    private int[] levelFilter;
    public int[] itemCounts;
    public boolean[] affordableA;
    public int[] itemLevels;
    public boolean[] affordableB;
    public boolean[] enabled;
    public static int[] BASE_TABLE;
    public static int[] STEP_TABLE;
    public int[] cellX;
    public int[] cellY;
    public int[] menuCosts;
    public int scrollOffset = 0;
    public boolean[] hitFlags;
    private int difficulty;
    public int activeIndex;
    private boolean confirming;
    private int[] levelScores;
    private int level;
    /** Cell whose item is being assigned to a quick slot */
    public int selectedCell;
    public static int globalCounter;
    private int cursor;
    private String[] buttonLabels;
    private static boolean blinking;
    private int blinkTick;
    /** True while the quick-slot assignment overlay is open. */
    private boolean cheatOn;
    private int lastChoice;
    public static int cursorPos;
    /** Item type held in each quick slot, -1 when empty */
    public static int[] highScores;
    /** Item id held in each quick slot, -1 when empty */
    public static int[] bestScores;
    private static SleepLoop currentPlayer;
    public static int[] pointTable;
    private static String[] soundNames;
    private int loaded;
    public static boolean debugMode;
    /** Set when the HUD corner ornaments have to be redrawn. */
    public static boolean cornersDirty;
    private static int initialCount;
    /** Remaining ticks of the three timed bonuses */
    public static int[] queuedCounts;

    private void paintMenuButtons(final Graphics g) {
        final Graphics gr = GameCanvas.graphics;

        drawEntryIcon(6, 237);
        drawFrame(6, 248, 228, 60);
        for (int ndx = 0; ndx < 2; ++ndx) {
            if (ndx == cursor) {
                imageBank.select(75);
                gr.drawImage(imageBank.image, 120 - GameCanvas.font.stringWidth(buttonLabels[ndx]) / 2 - 10,
                        256 + ndx * 26 + 9, 10);
                GameCanvas.drawMirrored(imageBank.image, 120 + GameCanvas.font.stringWidth(buttonLabels[ndx]) / 2 + 10,
                        256 + ndx * 26 + 9, 6);
            }
            g.setColor((cursor == ndx) ? 0xff8808 : 0xffffff);
            g.drawString(buttonLabels[ndx], 120, 256 + ndx * 26, 17);
        }
        // Keys are read after drawing, so a cursor move shows on the next paint.
        switch (GameCanvas.prevKey) {
            case -2:  // key5/down: next button
            case 56:
                cursor = GameCanvas.wrapIncrement(cursor, 2, true);
                return;

            case -1:  // key2/up: prev button
            case 50:
                cursor = GameCanvas.wrapDecrement(cursor, 2, true);
                return;

            case -5:  // fire
            case -6:
            case 53:
                // The first button acts on MessageTable.lastResult: results 0..3 pick difficulty 2
                // or 1 and open screen 12 or 13; result 5 refills HP and MP to their maximums.
                if (cursor == 0) {
                    switch (MessageTable.lastResult) {
                        case 0:
                            shopCursor = 0;
                            difficulty = 2;
                            MenuScreen.requestScreen(12);
                            host.clearBusy();
                            break;
                        case 1:
                            shopCursor = 0;
                            difficulty = 1;
                            MenuScreen.requestScreen(12);
                            host.clearBusy();
                            break;
                        case 2:
                            shopCursor = 0;
                            difficulty = 2;
                            MenuScreen.requestScreen(13);
                            host.clearBusy();
                            break;
                        case 3:
                            shopCursor = 0;
                            difficulty = 1;
                            MenuScreen.requestScreen(13);
                            host.clearBusy();
                            break;
                        case 4:
                            host.clearBusy();
                            MenuScreen.requestScreen(21);
                            break;
                        case 5:
                            closeDialog();
                            showTimedMessage(MessageTable.dialogMessages[39], 15, false);
                            EnemyData.mpCur = EnemyData.mpMax;
                            EnemyData.hpCur = EnemyData.hpMax;
                            break;
                        default:
                            break;
                    }
                    return;
                } else {
                    // The second button maps results 0..4 to levels 18..22; result 5 resets the
                    // load state and opens screen 10.
                    switch (MessageTable.lastResult) {
                        case 0:
                            host.clearBusy();
                            host.showLevel(18, true);
                            return;
                        case 1:
                            host.clearBusy();
                            host.showLevel(19, true);
                            return;
                        case 2:
                            host.clearBusy();
                            host.showLevel(20, true);
                            return;
                        case 3:
                            host.clearBusy();
                            host.showLevel(21, true);
                            return;
                        case 4:
                            host.clearBusy();
                            host.showLevel(22, true);
                            return;
                        case 5:
                            closeDialog();
                            host.clearBusy();
                            loaded = 1;
                            activeIndex = 0;
                            lastChoice = -1;
                            MenuScreen.requestScreen(10);
                            return;
                        default:
                            break;
                    }
                }
                break;

            case -7:  // cancel key
                host.clearBusy();
                return;

            default:
                break;
        }

    }

    public final Config getAt(final int x, final int y) {
        return null;
    }

    public final void paintHud(final Graphics graphics, final boolean active) {
        // The corner ornaments are drawn once per request and the flag is cleared; the rest of the
        // HUD repaints every call.
        if (cornersDirty) {
            imageBank.select(18);
            int width = imageBank.image.getWidth();
            imageBank.image.getHeight();
            Painter.drawTransformed(imageBank.image, 0, 0, 20, 0);
            Painter.drawTransformed(imageBank.image, 0 + ScreenSize.width, 0, 24, 2);
            Painter.drawTransformed(imageBank.image, 0, 0 + ScreenSize.height, 36, 1);
            Painter.drawTransformed(imageBank.image, 0 + ScreenSize.width, 0 + ScreenSize.height, 40, 3);
            imageBank.select(17);
            Painter.drawTransformed(imageBank.image, width + 0, 0, 20, 3);
            Painter.drawTransformed(imageBank.image, 0 + ScreenSize.width - width, 0, 24, 1);
            Painter.drawTransformed(imageBank.image, width + 0, 0 + ScreenSize.height, 36, 2);
            Painter.drawTransformed(imageBank.image, 0 + ScreenSize.width - width, 0 + ScreenSize.height, 40, 0);
            cornersDirty = false;
        }
        Painter.fillPanel(0, 0, 240, 20, 0, 40);
        imageBank.select(21);
        Painter.drawRegion(imageBank.image, 120, 3, 0, 13 * Chapter.index(), 90, 13, 17);
        GameCanvas.drawTransformed(imageBank.select(16), 0, 320 - (imageBank.select(16).getHeight() >> 1) - 5, 2);
        GameCanvas.drawTransformed(imageBank.select(16), 240 - imageBank.select(16).getWidth(),
                320 - (imageBank.select(16).getHeight() >> 1) - 5, 0);
        GameCanvas.drawTransformed(imageBank.select(72), 240 - imageBank.select(72).getWidth(), 0, 2);
        GameCanvas.drawTransformed(imageBank.select(72), 0, 0, 0);
        int height = imageBank.select(72).getHeight();
        imageBank.select(24);
        graphics.drawImage(imageBank.image, 0, height, 20);
        imageBank.image.getHeight();
        // One random frame from 0, 10, ... 90 is shared by all three bonus icons in this paint.
        int frame = GameCanvas.randomInt() % 10 * 10;
        int top = height + imageBank.image.getHeight() + 10;

        // Timed bonus icons with their remaining time
        for (int row = 0; row < 3; row++) {
            int posY = top + row * 20;
            if (queuedCounts[row] > 0) {
                // Ticks are shown divided by 10, so 95 remaining ticks show as 9.
                int remaining = queuedCounts[row] / 10;
                BattleScene.prepare();
                if (djImages == null) {
                    loadDjImages();
                }
                djImages.selectVariant(row + 20, (byte) -1, frame);
                int width = djImages.image.getWidth();
                GameCanvas.drawTransformed(djImages.image, 0, posY, 0);
                imageBank.select(45);
                drawNumber(width + 0 + 2, posY + 5, remaining, false, 1);
                // A bonus loses one tick only on frames where MenuScreen.frameCounter equals 6,
                // not every paint.
                if (MenuScreen.frameCounter == 6) {
                    queuedCounts[row]--;
                }
            }
        }
        graphics.setColor(0);
        // Covers the empty part of the HP bar, 52 pixels wide in all; with hpMax 200 and hpCur 50
        // it starts at 43 + 13 = 56 and is 39 wide. hpMax and mpMax must not be 0 or these
        // divisions throw.
        graphics.fillRect(43 + EnemyData.hpCur * 52 / EnemyData.hpMax, height + 21,
                (EnemyData.hpMax - EnemyData.hpCur) * 52 / EnemyData.hpMax, 4);
        graphics.setColor(0);
        // Same for MP with a 45-pixel bar starting at x 39.
        graphics.fillRect(39 + EnemyData.mpCur * 45 / EnemyData.mpMax, height + 31,
                (EnemyData.mpMax - EnemyData.mpCur) * 45 / EnemyData.mpMax, 4);
        drawGauge(93, height + 13, EnemyData.hpCur, EnemyData.hpMax);
        drawGauge(103, height + 25, EnemyData.mpCur, EnemyData.mpMax);
        graphics.setColor(0);
        graphics.fillRect(0, 315, 240, 4);
        graphics.setColor(65280);
        graphics.drawRect(0, 315, 240, 4);
        imageBank.select(42);
        graphics.drawImage(imageBank.image, 0, 320, 36);
        // The quick-slot row is hidden in stages 3 and 11 and while BattleScene.locked is set.
        if (GameConfig.stage != 3 && GameConfig.stage != 11 && !BattleScene.locked) {
            paintSlotRow(45, 320 - imageBank.select(71).getHeight() - 5, cursorPos, true);
        }
    }

    private void paintSlotRow(int x, int y, int mode, boolean isCursor) {
        // With isCursor false the ternary always picks frame 0, so this draws the cursor cell
        // before the row; paintHud always passes true.
        if (!isCursor) {
            GameCanvas.drawImageClipped(imageBank.select(71), mode * 30 + 45, y,
                    (36 * (isCursor ? (blinkTick++) % 4 : 0)), 0,
                    36, 28);
        }

        for (int i = 0; i < 5; i++) {
            imageBank.select(71);
            GameCanvas.drawImageClipped(imageBank.image,
                    i * 30 + 45, y,
                    0, 0,
                    36, 28);

            GameCanvas.drawImageClipped(imageBank.select(9),
                    45 + i * 30 + 28,
                    y + 21, (i * 5), 0, 5, 5);

            int s1 = highScores[i];
            int s2 = bestScores[i];

            int co = getSpriteId(s1, s2);
            int no = getStock(s1, s2);

            int posX = i * 30 + 45 + 4;
            int posY = y + 3;


            // Sprite ids outside 0..76 draw no icon. On the first cell with a valid id and no icon
            // bank the bank is loaded and the rest of that cell, including its count, is skipped
            // for this frame.
            if (co < 77 && co >= 0) {
                if (djImages == null) {
                    loadDjImages();
                    continue;
                }
                GameCanvas.graphics.drawImage(djImages.select(co),
                        posX + 11, posY + 11, 3);
            }
            // A count of 1 is not drawn; only stacks of two or more show a number.
            if (no > 1)
                drawNumber(posX + 22, posY + 21 - 7, no, true, 1);

        }

        if (isCursor) {
            if (blinkTick > 10) {
                blinkTick = 0;
                blinking = false;
            }
            // While blinking, the cursor frame cycles 0..3 from blinkTick; once blinkTick passes
            // 10 blinking stops and frame 10 of strip 71 is drawn instead.
            int frame = blinking ? (isCursor ? (blinkTick++) % 4 : 0) : 10;
            GameCanvas.drawImageClipped(imageBank.select(71),
                    mode * 30 + 45, y,
                    36 * frame, 0,
                    36, 28);
        }
    }

    private void handleSlotSwap(final Graphics 
                                              graphics) {
        if (cheatOn) {
            blinking = true;
            drawPanel(37, 155, 165, 38);
            paintSlotRow(45, 160, cursorPos, true);

            switch (GameCanvas.prevKey) {
                case -7:
                    cheatOn = false;
                    cursorPos = 10;
                    confirming = false;
                    lastChoice = -1;
                    break;

                case -6:
                case -5:
                case 53:
                    // The first fire press only arms lastChoice to 20; the assignment happens on
                    // the next fire press, so one press never commits by accident.
                    if (lastChoice == 20) {
                        final int slotIndex = cursorPos;
                        final int type = itemTypes[selectedCell];
                        final int id = itemIds[selectedCell];

                        // Slot indexes at or beyond the slot count assign nothing but still close
                        // the overlay; leaving with the cancel key sets cursorPos to 10, which
                        // lands here.
                        if (slotIndex < highScores.length) {
                            // an item occupies at most one quick slot
                            for (int ndx = 0; ndx < highScores.length; ++ndx) {
                                if (highScores[ndx] == type && bestScores[ndx] == id) {
                                    highScores[ndx] = -1;
                                    bestScores[ndx] = -1;
                                }
                            }

                            highScores[slotIndex] = type;
                            bestScores[slotIndex] = id;
                        }
                        confirming = false;
                        cheatOn = false;
                    }

                    lastChoice = 20;
                    return;

                case -4:
                case 54:
                    cursorPos = GameCanvas.wrapIncrement(cursorPos, 5, true);
                    return;

                case -3:
                case 52:
                    cursorPos = GameCanvas.wrapDecrement(cursorPos, 5, true);
                    return;

                default:
                    break;
            }
        }

    }

    /**
     * Subtracts cost from value, clamped at zero.
     *
     * @param value original value
     * @param cost  amount to subtract
     * @return value - cost, or 0 if result would be negative
     */
    public static int subtractClamped(final int value,
                                      final int cost) {
        // Clamps at zero, so a cost above the value gives 0 rather than a negative amount.
        final int result = value - cost;
        return result < 0 ? 0 : result;
    }

    /**
     * Adds increment to value, clamped at {@code maxValue}.
     *
     * @param value    original value
     * @param increment amount to add
     * @param maxValue upper bound
     * @return value + increment, or maxValue if result exceeds it
     */
    public static int addClamped(final int value,
                                 final int increment,
                                 final int maxValue) {
        final int result = value + increment;
        return result > maxValue ? maxValue : result;
    }

    /**
     * checkUnlock(id):
     *   id == 7..15   → whether the action is usable with the current mp
     *   id == 20..22  → start a timed bonus
     *   id == 25..27  → HP restore fraction
     *   id == 28..30  → MP restore fraction
     */
    public static boolean checkUnlock(final int 
                                         scriptId) {
        switch (scriptId) {
            case 20:
                queuedCounts[0] = initialCount;
                break;

            case 21:
                queuedCounts[1] = initialCount;
                break;

            case 22:
                queuedCounts[2] = initialCount;
                break;

            case 25:
                EnemyData.hpCur = addClamped(EnemyData.hpCur,
                        (EnemyData.hpMax * 20) / 100, EnemyData.hpMax);
                break;

            case 26:
                EnemyData.hpCur = addClamped(EnemyData.hpCur,
                        (EnemyData.hpMax * 40) / 100, EnemyData.hpMax);
                break;

            case 27:
                EnemyData.hpCur = addClamped(EnemyData.hpCur,
                        (EnemyData.hpMax * 80) / 100, EnemyData.hpMax);
                break;

            case 28:
                EnemyData.mpCur = addClamped(EnemyData.mpCur,
                        (EnemyData.mpMax * 50) / 100, EnemyData.mpMax);
                break;

            case 29:
                EnemyData.mpCur = addClamped(EnemyData.mpCur,
                        (EnemyData.mpMax * 75) / 100, EnemyData.mpMax);
                break;

            case 30:
                EnemyData.mpCur = addClamped(EnemyData.mpCur,
                        (EnemyData.mpMax * 100) / 100, EnemyData.mpMax);
                break;

            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                if (scriptId == 8) {
                    if (EnemyData.mpCur > 20) {
                        return true;
                    }
                } else if (scriptId == 9) {
                    // Ability 9 also needs attackStage -1 or 0 and a non-terminal message state.
                    if (EnemyData.mpCur > 8 &&
                            (EnemyAi.attackStage == -1 || EnemyAi.attackStage == 0)) {
                        return !MessageTable.isTerminalState();
                    }
                } else if (scriptId == 10) {
                    if (EnemyData.mpCur > 10) {
                        return true;
                    }
                } else if (scriptId == 11) {
                    if (EnemyData.mpCur > 10) {
                        return true;
                    }
                } else if (scriptId == 12) {
                    if (EnemyData.mpCur > 15) {
                        return true;
                    }
                } else if (scriptId == 13) {
                    if (EnemyData.mpCur > 20) {
                        return true;
                    }
                } else if (scriptId == 14) {
                    if (EnemyData.mpCur > 25) {
                        return true;
                    }
                } else if (scriptId == 15) {
                    if (EnemyData.mpCur > 30) {
                        return true;
                    }
                }
                break;

            default:
                break;
        }

        return false;
    }

    public static void startWorker() {
        currentPlayer = new SleepLoop();
        new Thread(currentPlayer).start();
    }

    public static void playSound(int index) {
        // Sound plays only while EnemyAi.paused is true; otherwise every request returns at once.
        if (!EnemyAi.paused) {
            return;
        }
        switch (index) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 19:
            case 20:
                GameCanvas.playMusic(MenuScreen.loadResource(soundNames[index]));
                break;
            case 7:
            case 8:
                boolean msgShown = false;
                // Tracks 7 and 8 are cued rather than played, always with a false flag.
                GameCanvas.cueMusic(MenuScreen.loadResource(soundNames[index]), msgShown);
                break;
            default:
                break;
        }
    }

    private void playSavedTrack(final int state, final int busy) {
        // busy 0 stops music and zeroes volume; a positive busy with state 0 restarts track 0,
        // otherwise only the volume is reapplied.
        if (state == 0 && busy > 0) {
            GameCanvas.volume = levelScores[level];
            playSound(0);
        } else if (busy == 0) {
            GameCanvas.stopMusic();
            GameCanvas.volume = 0;
        } else {
            GameCanvas.volume = levelScores[level];
            GameCanvas.updateMusicVolume();
        }
    }

    private static void playStateMusic() {
        if (!EnemyAi.paused) {
            return;
        }
        if (MenuScreen.previousScreen == 2 || MenuScreen.previousScreen == 0) {
            playSound(0);
            return;
        } else if (GameConfig.stage == 3) {
            playSound(3);
            return;
        } else if (GameConfig.stage == 11) {
            playSound(4);
            return;
        } else if (GameConfig.stage == 10 ||
                GameConfig.stage == 2 ||
                GameConfig.stage == 23 ||
                GameConfig.stage == 28 ||
                GameConfig.stage == 47 ||
                GameConfig.stage == 83) {
            playSound(6);
            return;
        }
        // The track is chosen at random from the first three pointTable entries.
        int i = GameCanvas.randomInt() % 3;
        i = pointTable[i];
        playSound(i);
    }

    /** Restores the saved game state stored at slot offset {@code p}. */
    private void loadState(final int p) {
        // Every field is read from its own base offset plus the slot offset p, and array element
        // ndx sits at base + ndx * 3 + p, so array lengths must match what was written or
        // neighbouring fields shift.
        level = GameCanvas.readPacked(1761, p);
        EnemyAi.attackStage = -1;
        EnemyAi.speedLevel = GameCanvas.readPacked(369, p);
        globalCounter = GameCanvas.readPacked(420, p);
        GameConfig.stage = GameCanvas.readPacked(1905, p);
        MessageTable.startIndex = GameCanvas.readPacked(1953, p);
        MessageTable.maxStage = GameCanvas.readPacked(2001, p);
        MessageTable.stageLimit = GameCanvas.readPacked(2049, p);
        EnemyData.level = GameCanvas.readPacked(2097, p);
        EnemyData.hpCur = GameCanvas.readPacked(2148, p);
        EnemyData.mpCur = GameCanvas.readPacked(2340, p);
        EnemyData.expTotal = GameCanvas.readPacked(2532, p);
        EnemyData.attack = GameCanvas.readPacked(2724, p);
        EnemyData.defense = GameCanvas.readPacked(2916, p);
        EnemyData.exp = GameCanvas.readPacked(3108, p);
        EnemyData.gold = GameCanvas.readPacked(3300, p);
        EnemyData.speed = GameCanvas.readPacked(3492, p);

        // The key-release pass runs only while loaded is 0; paintMenuButtons sets loaded to 1 on
        // the load path, so later loads skip it.
        for (int ndx = 0; loaded == 0 && ndx < 5; ++ndx) {
            host.scene.keyReleased(ndx);
        }

        for (int ndx = 0; ndx < affordableB.length; ++ndx) {
            affordableB[ndx] = GameCanvas.readPacked(3969, ndx * 3 + p) != 0;
        }

        for (int ndx = 0; ndx < itemLevels.length; ++ndx) {
            itemLevels[ndx] = GameCanvas.readPacked(4401, ndx * 3 + p);
        }

        for (int ndx = 0; ndx < enabled.length; ++ndx) {
            enabled[ndx] = GameCanvas.readPacked(4833, ndx * 3 + p) != 0;
        }

        for (int ndx = 0; ndx < affordableA.length; ++ndx) {
            affordableA[ndx] = GameCanvas.readPacked(5265, ndx * 3 + p) != 0;
        }

        for (int ndx = 0; ndx < itemCounts.length; ++ndx) {
            itemCounts[ndx] = GameCanvas.readPacked(5553, ndx * 3 + p);
        }

        for (int ndx = 0; ndx < cellX.length; ++ndx) {
            cellX[ndx] = GameCanvas.readPacked(5844, ndx * 3 + p);
        }

        for (int ndx = 0; ndx < cellY.length; ++ndx) {
            cellY[ndx] = GameCanvas.readPacked(6996, ndx * 3 + p);
        }

        for (int ndx = 0; ndx < menuCosts.length; ++ndx) {
            menuCosts[ndx] = GameCanvas.readPacked(8724, ndx * 3 + p);
        }

        for (int ndx = 0; ndx < bestScores.length; ++ndx) {
            bestScores[ndx] = GameCanvas.readPacked(11028, ndx * 3 + p);
        }

        // The slot types come from offset 10068 and the ids from 11028; the two arrays are read in
        // the opposite order to their offsets, which is harmless because each read is independent.
        for (int ndx = 0; ndx < highScores.length; ++ndx) {
            highScores[ndx] = GameCanvas.readPacked(10068, ndx * 3 + p);
        }

        for (int ndx = 0; ndx < EnemyAi.savedPlayerPos.length; ++ndx) {
            EnemyAi.savedPlayerPos[ndx] = GameCanvas.readPacked(11988, ndx * 3 + p);
        }

        for (int ndx = 0; ndx < EnemyAi.savedEnemyPos.length; ++ndx) {
            EnemyAi.savedEnemyPos[ndx] = GameCanvas.readPacked(12756, ndx * 3 + p);
        }

        for (int ndx = 0; ndx < hitFlags.length; ++ndx) {
            // Only a stored value of exactly 1 restores a hit flag; the other flag arrays treat
            // any nonzero value as true.
            hitFlags[ndx] = GameCanvas.readPacked(13524, ndx * 3 + p) == 1;
        }

        // playSound ignores index 16, so this call changes nothing.
        playSound(16);
    }

    /**
     * Uses the item held in quick slot {@code co}; type 1 items trigger
     * their effect only when {@code play} is set.
     */
    public static void tryPlaceItem(final int co, final boolean play) {
        // An empty slot (-1) does nothing; only type 1 with play set starts the effect, and stages
        // 3 and 11 stop after the sound.
        if (highScores[co] != -1) {
            blinking = true;
            if (highScores[co] == 1 && play) {
                playSound(15);
                if (GameConfig.stage == 3 || GameConfig.stage == 11) {
                    return;
                }
                EnemyAi.attackStage = 0;

                if (EnemyAi.moveIndex == 2) {
                    EnemyAi.turnedAround = true;
                }

                if (EnemyAi.moveIndex == 8) {
                    EnemyAi.counter = BattleScene.difficulty;
                }

                debugMode = true;
            }
        }
    }

    public final void paintInfoScreen() {
        final Graphics gr = GameCanvas.graphics;
        gr.setColor(0);
        gr.fillRect(0, 0, 240, 320);
        gr.setColor(-1);
        String str = "~ theo d\u00f5i ~  ";
        imageBank.select(32);
        gr.drawImage(imageBank.image, 0, 320, 36);
        gr.drawString(str,
                (240 - GameCanvas.font.stringWidth(str)) >> 1,
                160, 20);
    }
}
