package game;

import javax.microedition.lcdui.Graphics;
import unnamed.Config;
import unnamed.GameCanvas;
import unnamed.ImageUtil;
import unnamed.RegionListener;
import unnamed.Resolver;

/**
 * Menu screens: shop and upgrade dialogs, status panel and framed windows.
 */
public final class InventoryScreen implements Resolver, RegionListener
{
    private MenuScreen host = null;

    public Config sprites;
    private Config imageBank;
    private Config imgUpgrade;
    private int[] itemIds;
    private int[] capA;
    public int[]  itemLevelA;
    public boolean[] ownedA;
    private int[] capB;
    public int[]  itemLevelB;
    public boolean[] ownedB;
    public static final int[] BONUS_SLOTS;
    public int[]  currencies;
    public int[]  costA;
    private int[] mapCoords;
    private int   shopTab;
    private int   confirmChoice;
    private boolean confirmOpen;
    public  boolean paused;
    private int   selectedIcon;
    public  int   cursor;
    private int   dialogX;
    private int   dialogY;
    private boolean inputLocked;
    private int   keyState;

    /**
     * Draw the energy bar
     */
    private void drawProgressBar(final int index, final int y, final int amount) {
        final int n;
        if ((n = amount / 3) > 0) {
            imgUpgrade.select(y + n - 1);
            GameCanvas.graphics.drawImage(imgUpgrade.image, mapCoords[index - 4 << 1], mapCoords[(index - 4 << 1) + 1], 20);
        }
    }

    /**
     * Draw the purchase panel and handle its confirmation dialog
     */
    private void drawPurchasePanel(final Graphics graphics) {
        // The panel box is fixed at 30,100 and 180x160 on the 240x320 screen. dialogX and dialogY
        // place only the confirmation popup.
        drawFrame(30, 100, 180, 160);
        drawFrameDecor(30, 100, 180, 160, -1, 0);
        drawItemGrid(graphics, shopTab, 1);
        if (!confirmOpen && !paused) {
            // Keys are read only while no dialog is open and the screen is not paused. This stops
            // one press from both moving the list and acting in the popup.
            switch (GameCanvas.prevKey) {
                case -7:
                    MenuScreen.requestScreen(MenuScreen.returnScreen);
                    break;
                case -6:
                case -5:
                case 53:
                    // The dialog opens only for an item not yet owned on the current tab. An empty
                    // list never opens it, so itemIds[cursor] is not read when there are no items.
                    if (itemIds.length > 0 && (shopTab == 1 && !ownedA[itemIds[cursor]] || shopTab == 2 && !ownedB[itemIds[cursor]])) {
                        // keyState -1 makes the popup ignore the press that opened it. While
                        // prevKey still holds that key, the first pass through the popup only
                        // resets keyState to 0, so a new press is needed to confirm.
                        keyState = -1;
                        confirmOpen = true;
                        // The popup starts on row 1, the buy row. Row 0 cancels.
                        confirmChoice = 1;
                    }
                    break;
                default:
                    break;
            }
        }
        if (confirmOpen) {
            drawPopup(dialogX, dialogY, 50, 40);
            sprites.select(19);
            // 128 is 0x80, which packs label frame 0 for row 0 and frame 8 for row 1. Mask 3
            // leaves both rows enabled, and 2 is the row count.
            drawChoiceMenu(dialogX, dialogY, confirmChoice, 3, 128, 2);
            switch (GameCanvas.prevKey) {
                case -6:
                case -5:
                case 53:
                    // This acts only once keyState has been cleared by an earlier pass, so the
                    // opening press is never taken as a confirmation.
                    if (keyState == 0) {
                        if (confirmChoice == 0) {
                            confirmOpen = false;
                            return;
                        }
                        if (confirmChoice == 1) {
                            if (shopTab == 2) {
                                // price per slot
                                int[] prices = {3, 5, 6, 9, 12, 15};
                                // While the game is at step 7, only the first item on this tab can
                                // be bought. Buying it marks the step done, and other items show a
                                // step-specific message instead.
                                if (GameState.step == 7) {
                                    if (!ownedB[itemIds[cursor]]) {
                                        if (cursor == 0) {
                                            if (currencies[0] >= prices[cursor]) {
                                                showMessage(GameState.texts[3] + prices[cursor] + GameState.texts[5], 20, false);
                                                // Tab 2 purchases are paid from currencies[0].
                                                // Ownership and level 1 are set only after the
                                                // balance check passes, so a failed purchase changes
                                                // nothing.
                                                currencies[0] -= prices[cursor];
                                                confirmOpen = false;
                                                GameState.stepDone = 1;
                                                ownedB[itemIds[cursor]] = true;
                                                itemLevelB[itemIds[cursor]] = 1;
                                                return;
                                            }
                                            showMessage(GameState.texts[1] + prices[cursor] + GameState.texts[5], 20, false);
                                            confirmOpen = false;
                                            return;
                                        }
                                        // The message depends on whether the first item is already
                                        // owned.
                                        if (!ownedB[itemIds[0]]) {
                                            showMessage(GameState.texts[55], 20, false);
                                        } else {
                                            showMessage(GameState.texts[56], 20, false);
                                        }
                                        confirmOpen = false;
                                        return;
                                    }
                                    showMessage(GameState.texts[0], 20, false);
                                    confirmOpen = false;
                                    return;
                                }
                                if (!ownedB[itemIds[cursor]]) {
                                    if (currencies[0] >= prices[cursor]) {
                                        // Buying any item while at step 7 also completes the step.
                                        // This line is reached only for cursor 0, because the step
                                        // 7 branch above returns for every other case.
                                        if (GameState.step == 7) {
                                            GameState.stepDone = 1;
                                        }
                                        showMessage(GameState.texts[3] + prices[cursor] + GameState.texts[5], 20, false);
                                        currencies[0] -= prices[cursor];
                                        confirmOpen = false;
                                        ownedB[itemIds[cursor]] = true;
                                        itemLevelB[itemIds[cursor]] = 1;
                                        return;
                                    }
                                    showMessage(GameState.texts[1] + prices[cursor] + GameState.texts[5], 20, false);
                                    confirmOpen = false;
                                    return;
                                }
                                showMessage(GameState.texts[0], 20, false);
                                confirmOpen = false;
                                return;
                            }
                            // Tab 1 purchases use the same price table but are paid from
                            // currencies[2].
                            if (shopTab == 1) {
                                int[] prices = {3, 5, 6, 9, 12, 15};
                                if (!ownedA[itemIds[cursor]]) {
                                    // Step 8 plays the same role for tab 1 that step 7 plays for
                                    // tab 2.
                                    if (GameState.step == 8) {
                                        if (cursor == 0) {
                                            if (currencies[2] >= prices[cursor]) {
                                                GameState.stepDone = 1;
                                                showMessage(GameState.texts[3] + prices[cursor] + GameState.texts[4], 20, false);
                                                currencies[2] -= prices[cursor];
                                                confirmOpen = false;
                                                ownedA[itemIds[cursor]] = true;
                                                itemLevelA[itemIds[cursor]] = 1;
                                                return;
                                            }
                                            showMessage(GameState.texts[2] + prices[cursor] + GameState.texts[4], 20, false);
                                            confirmOpen = false;
                                            return;
                                        }
                                        // This checks ownedA at index 0 directly, while the tab 2
                                        // branch looks up the item id through itemIds[0].
                                        if (!ownedA[0]) {
                                            showMessage(GameState.texts[57], 20, false);
                                        } else {
                                            showMessage(GameState.texts[58], 20, false);
                                        }
                                        confirmOpen = false;
                                        return;
                                    }
                                    if (currencies[2] >= prices[cursor]) {
                                        showMessage(GameState.texts[3] + prices[cursor] + GameState.texts[4], 20, false);
                                        currencies[2] -= prices[cursor];
                                        confirmOpen = false;
                                        ownedA[itemIds[cursor]] = true;
                                        itemLevelA[itemIds[cursor]] = 1;
                                        return;
                                    }
                                    showMessage(GameState.texts[2] + prices[cursor] + GameState.texts[4], 20, false);
                                    confirmOpen = false;
                                    return;
                                }
                                showMessage(GameState.texts[0], 20, false);
                                confirmOpen = false;
                            }
                        }
                        // Every confirm path returns here, so the popup is drawn for this frame
                        // but not processed again.
                        return;
                    }
                    // This is the first pass after opening. It clears the guard so the next
                    // confirm press is acted on.
                    keyState = 0;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Draw the upgrade panel and handle its confirmation dialog
     */
    private void drawUpgradePanel(final Graphics graphics) {
        drawFrame(30, 100, 180, 160);
        drawFrameDecor(30, 100, 180, 160, -1, 0);
        // The upgrade grid is drawn in mode 2, and the purchase grid in mode 1.
        drawItemGrid(graphics, shopTab, 2);
        if (!confirmOpen && !paused) {
            switch (GameCanvas.prevKey) {
                case -7:
                    MenuScreen.requestScreen(MenuScreen.returnScreen);
                    break;
                case -6:
                case -5:
                case 53:
                    // Unlike buying, an upgrade can be requested for any listed item. The level
                    // cap is checked only after confirming.
                    if (itemIds.length > 0) {
                        keyState = -1;
                        confirmOpen = true;
                        confirmChoice = 1;
                    }
                    break;
                default:
                    break;
            }
        }
        if (confirmOpen) {
            drawPopup(dialogX, dialogY, 50, 40);
            sprites.select(19);
            // 144 is 0x90, which packs label frames 0 and 9 for the two rows.
            drawChoiceMenu(dialogX, dialogY, confirmChoice, 3, 144, 2);
            switch (GameCanvas.prevKey) {
                case -6:
                case -5:
                case 53:
                    if (keyState == 0) {
                        if (confirmChoice == 0) {
                            confirmOpen = false;
                            return;
                        }
                        if (confirmChoice == 1) {
                            if (shopTab == 2) {
                                // At step 12, only the first item on tab 2 can be upgraded, and
                                // doing so marks the step done.
                                if (GameState.step == 12) {
                                    if (cursor == 0) {
                                        if (currencies[1] >= itemLevelB[itemIds[cursor]]) {
                                            if (itemLevelB[itemIds[cursor]] < capB[itemIds[cursor]]) {
                                                currencies[1]--;
                                                showMessage(GameState.texts[7] + 1 + GameState.texts[8], 20, false);
                                                confirmOpen = false;
                                                GameState.stepDone = 1;
                                                ownedB[0] = true;
                                                itemLevelB[0]++;
                                                return;
                                            }
                                            showMessage(GameState.texts[6], 20, false);
                                            confirmOpen = false;
                                            return;
                                        }
                                        showMessage(GameState.texts[10] + itemLevelB[itemIds[cursor]] + GameState.texts[8], 20, false);
                                        confirmOpen = false;
                                        return;
                                    }
                                    showMessage(GameState.texts[11], 20, false);
                                    confirmOpen = false;
                                    return;
                                }
                                // An upgrade costs the item's current level and raises it by one,
                                // up to capB. For example, level 3 costs 3 units of currencies[1]
                                // and results in level 4.
                                if (cursor >= 0 && itemLevelB[itemIds[cursor]] < capB[itemIds[cursor]]) {
                                    if (currencies[1] >= itemLevelB[itemIds[cursor]]) {
                                        // The message shows the price paid, because the level is
                                        // raised only after the message is built.
                                        currencies[1] -= itemLevelB[itemIds[cursor]];
                                        showMessage(GameState.texts[7] + itemLevelB[itemIds[cursor]] + GameState.texts[8], 20, false);
                                        confirmOpen = false;
                                        itemLevelB[itemIds[cursor]]++;
                                        return;
                                    }
                                    showMessage(GameState.texts[10] + itemLevelB[itemIds[cursor]] + GameState.texts[8], 20, false);
                                    confirmOpen = false;
                                    return;
                                }
                                showMessage(GameState.texts[6], 20, false);
                                confirmOpen = false;
                                return;
                            }
                            if (shopTab == 1) {
                                // Step 13 plays the same role for tab 1, which pays from
                                // currencies[3] and is capped by capA.
                                if (GameState.step == 13) {
                                    if (cursor == 0) {
                                        if (currencies[3] >= itemLevelA[itemIds[cursor]]) {
                                            if (itemLevelA[itemIds[cursor]] < capA[itemIds[cursor]]) {
                                                currencies[3] -= itemLevelA[itemIds[cursor]];
                                                showMessage(GameState.texts[7] + itemLevelA[itemIds[cursor]] + GameState.texts[9], 20, false);
                                                confirmOpen = false;
                                                GameState.stepDone = 1;
                                                itemLevelA[0]++;
                                                return;
                                            }
                                            showMessage(GameState.texts[6], 20, false);
                                            confirmOpen = false;
                                            return;
                                        }
                                        showMessage(GameState.texts[13] + itemLevelA[itemIds[cursor]] + GameState.texts[9], 20, false);
                                        confirmOpen = false;
                                        return;
                                    }
                                    showMessage(GameState.texts[12], 20, false);
                                    confirmOpen = false;
                                    return;
                                }
                                // For tab 1, an item at level 5 costs 5 and becomes level 6,
                                // provided capA for that item is above 5.
                                if (cursor >= 0 && itemLevelA[itemIds[cursor]] < capA[itemIds[cursor]]) {
                                    if (currencies[3] >= itemLevelA[itemIds[cursor]]) {
                                        currencies[3] -= itemLevelA[itemIds[cursor]];
                                        showMessage(GameState.texts[7] + itemLevelA[itemIds[cursor]] + GameState.texts[9], 20, false);
                                        confirmOpen = false;
                                        itemLevelA[itemIds[cursor]]++;
                                        return;
                                    }
                                    showMessage(GameState.texts[13] + itemLevelA[itemIds[cursor]] + GameState.texts[9], 20, false);
                                    confirmOpen = false;
                                    return;
                                }
                                showMessage(GameState.texts[6], 20, false);
                                confirmOpen = false;
                            }
                        }
                        return;
                    }
                    keyState = 0;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * idx is ignored, so every index resolves to the same image bank.
     */
    public final Config getByIndex(int idx) { return imageBank; }

    /**
     * Draw a vertical list of choices with a cursor; handles cursor keys while the dialog is open
     */
    private void drawChoiceMenu(int x, int y, final int choice, final int enabledMask, final int labels, final int count) {
        // Cursor keys are handled only while the popup is open and input is not locked. The
        // panel's own key switch is skipped in that state.
        if (confirmOpen && !inputLocked) {
            switch (GameCanvas.prevKey) {
                case -7:
                    // Backing out resets keyState to -1, so the next confirm press is treated as a
                    // new opening press.
                    keyState = -1;
                    confirmOpen = false;
                    break;
                case -2:
                case 56:
                    // The choice wraps around within count rows.
                    confirmChoice = GameCanvas.nextIndex(confirmChoice, count, true);
                    break;
                case -1:
                case 50:
                    confirmChoice = GameCanvas.prevIndex(confirmChoice, count, true);
                    break;
                default:
                    break;
            }
        }
        x++;
        // Rows are 18 pixels apart starting 5 below y. The cursor sprite and its mirror, 40 pixels
        // apart, frame the chosen row.
        y += 5;
        sprites.select(75);
        GameCanvas.graphics.drawImage(sprites.image, x, y + choice * 18, 20);
        GameCanvas.drawMirrored(sprites.image, x + 40, y + choice * 18, 20);
        x += 12;
        sprites.select(19);
        for (int i = 0; i < count; i++) {
            // each label frame is packed as 4 bits in labels
            GameCanvas.drawImageRegion(sprites.image, x, y + i * 18, 0, 12 * (labels >> (i << 2) & 0xf), 24, 12);
            // A row whose bit in enabledMask is clear is drawn darkened, but it can still be
            // chosen.
            if ((enabledMask >> i & 1) == 0) {
                ImageUtil.darkenRect(x, y + i * 18, 24, 12, 0, 24);
            }
        }
    }

    /**
     * Draw an info panel with date, time, signal, icon and bar
     */
    private void drawInfoPanel(final int x, final int y, final int icon, final int seconds, final int barValue, final int mode,
                               final int signal, final boolean enabled, final int dateA, final int dateB, final int dateC) {
        if (!enabled) {
            // A disabled panel draws its header sprite with reduced alpha instead of hiding it.
            sprites.selectWithAlpha(49, (byte) 4);
        } else {
            sprites.select(49);
        }
        GameCanvas.graphics.drawImage(sprites.image, 120, y, 17);
        int rowY = y + 16;
        int rowX = 45;
        sprites.select(50);
        GameCanvas.graphics.drawImage(sprites.image, rowX, rowY, 20);
        rowX += 15;
        rowY += 2;
        // dateA holds two two-digit parts. For example, 1234 is drawn as 12 and then 34.
        drawTwoDigits(rowX, rowY, dateA / 100, 0);
        drawTwoDigits(rowX + 15, rowY, dateA % 100, 3);
        drawTwoDigits(rowX + 35, rowY, dateB, 3);
        drawTwoDigits(rowX + 55, rowY, dateC, 0);
        rowX += 75;
        // The seconds are split into hours, minutes and seconds. For example, 3725 is drawn as 01,
        // 02 and 05. Hours above 99 do not fit in two digits.
        int hours = seconds / 3600;
        int minutes = seconds / 60 % 60;
        int secs = seconds % 60;
        sprites.select(48);
        drawTwoDigits(rowX, rowY, hours, 1);
        rowX += 21;
        drawTwoDigits(rowX, rowY, minutes, 1);
        rowX += 21;
        drawTwoDigits(rowX, rowY, secs, 0);

        // signal strength: black bars cover the missing levels
        int signalY = y + 28;
        int signalX = 44;
        sprites.select(38);
        GameCanvas.graphics.drawImage(sprites.image, signalX, signalY, 20);
        GameCanvas.graphics.setColor(0);
        // Signal runs from 0 to 3. Each level below 3 blacks out one more bar, tallest first, so 3
        // shows all bars and 0 or less shows none.
        if (signal < 3) {
            GameCanvas.graphics.fillRect(signalX + 7, signalY + 1, 2, 7);
        }
        if (signal < 2) {
            GameCanvas.graphics.fillRect(signalX + 4, signalY + 3, 2, 5);
        }
        if (signal <= 0) {
            GameCanvas.graphics.fillRect(signalX + 1, signalY + 5, 2, 3);
        }

        int iconY = y + 3;
        int iconX = 47;
        sprites.select(51);
        GameCanvas.graphics.drawImage(sprites.image, iconX, iconY, 20);
        sprites.select(46);
        // The icon number selects a 7-pixel-wide cell in sprite 46.
        GameCanvas.drawImageRegion(sprites.image, iconX + 12, iconY + 1, icon * 7, 0, 7, 7);

        int barY = y + 29;
        int barX = 58;
        GameCanvas.graphics.setColor(16777215);
        GameCanvas.graphics.fillRect(barX, barY + 1, 110, 7);
        GameCanvas.graphics.setColor(16711680);
        // The white track is 110 wide, and the red fill scales barValue over 108 pixels. For
        // example, 55 gives 54 pixels. barValue is expected to be between 0 and 110.
        GameCanvas.graphics.fillRect(barX + 1, barY + 2, barValue * 108 / 110, 5);
        // barValue is drawn with two digits, so values of 100 or more pick a tens glyph beyond 9.
        drawTwoDigits(barX + 110 + 5, barY + 1, barValue, 2);
    }

    /**
     * Draw a two-digit value followed by a unit glyph
     */
    private void drawTwoDigits(int x, final int y, final int value, final int suffix) {
        sprites.select(48);
        // The value must be between 0 and 99, because the tens digit indexes 7-pixel glyphs
        // directly.
        GameCanvas.drawImageRegion(sprites.image, x, y, value / 10 * 7, 0, 7, 7);
        x += 7;
        GameCanvas.drawImageRegion(sprites.image, x, y, value % 10 * 7, 0, 7, 7);
        x += 7;
        // glyphs 10..13 are the unit suffixes
        GameCanvas.drawImageRegion(sprites.image, x, y, (suffix == 1 ? 10 : suffix == 2 ? 11 : suffix == 3 ? 12 : 13) * 7, 0, 7, 7);
    }

    /**
     * Draw a number padded to at least minDigits digits
     */
    private void drawPaddedNumber(int x, final int y, int value, final boolean alignRight, final int minDigits) {
        sprites.select(45);
        // minDigits pads with leading zeros. For example, value 7 with minDigits 3 is drawn as
        // 007.
        int length = String.valueOf(value).length();
        if (minDigits > length) {
            length = minDigits;
        }
        if (!alignRight) {
            // When left-aligned, x is first moved to the last digit. Digits are then drawn from
            // right to left, so x is the left edge of the number.
            x += (length - 1) * 7;
        }
        for (int i = 0; i < length; i++) {
            // Digit glyphs in sprite 45 start 14 pixels in. Anchor 24 is right-top and 20 is
            // left-top.
            ImageUtil.drawRegion(sprites.image, x, y, 14 + value % 10 * 7, 0, 7, 7, alignRight ? 24 : 20);
            value /= 10;
            x -= 7;
        }
    }

    /**
     * Draw a number, digits drawn right to left
     */
    private void drawNumber(int x, final int y, int value, final boolean alignRight) {
        sprites.select(46);
        int length = String.valueOf(value).length();
        // Same layout as drawPaddedNumber, but with no padding and glyphs in sprite 46 starting at
        // 0.
        if (!alignRight) {
            x += (length - 1) * 7;
        }
        for (int i = 0; i < length; i++) {
            ImageUtil.drawRegion(sprites.image, x, y, value % 10 * 7, 0, 7, 7, alignRight ? 24 : 20);
            value /= 10;
            x -= 7;
        }
    }

    /**
     * Draw "left/right" centred on x
     */
    private void drawFraction(final int x, final int y, final int left, final int right) {
        // The left number ends 4 pixels before x and the right number starts 4 pixels after it.
        // The slash glyph at offset 70 is centred on x by anchor 17.
        drawNumber(x - 4, y, left, true);
        sprites.select(46);
        ImageUtil.drawRegion(sprites.image, x, y, 70, 0, 7, 7, 17);
        drawNumber(x + 4, y, right, false);
    }

    /**
     * Draw the header bar with a title row, or the icon row when labelRow is negative
     */
    private void drawHeader(final Graphics graphics, final int x, final int y, final int labelRow) {
        sprites.select(70);
        // One image is anchored right-top at 120 and a mirrored copy is anchored left-top at 120,
        // which makes the bar symmetric about the screen centre.
        graphics.drawImage(sprites.image, 120, y, 24);
        GameCanvas.drawMirrored(sprites.image, 120, y, 20);
        if (labelRow >= 0) {
            ImageUtil.drawRegion(sprites.select(20), 120, y + 13, 0, labelRow * 13, 69, 13, 17);
            return;
        }
        for (int i = 0; i < 6; i++) {
            // Alpha -1 (255 as a byte) draws the selected icon opaque, and the other five are
            // drawn at alpha 100. The six icons are spaced 22 pixels apart from x 56.
            sprites.selectWithAlpha(i + 26, selectedIcon == i ? (byte) -1 : (byte) 100);
            graphics.drawImage(sprites.image, 56 + i * 22, y + 13, 20);
        }
    }

    /**
     * Draw a filled window with mirrored corners and tiled borders
     */
    private void drawFrame(final int x, final int y, final int width, final int height) {
        GameCanvas.graphics.setColor(9542);
        GameCanvas.graphics.fillRect(x, y, width, height);
        sprites.select(36);
        // Each corner is drawn with its clip set to one quadrant of the window, including the
        // 6-pixel side and 15-pixel top and bottom margins. This keeps a corner sprite from
        // overlapping the opposite corner.
        GameCanvas.graphics.setClip(x - 6, y - 15, width / 2 + 6, height / 2 + 15);
        GameCanvas.graphics.drawImage(sprites.image, x - 6, y - 15, 20);
        GameCanvas.graphics.setClip(x + width / 2, y - 15, width / 2 + 6, height / 2 + 15);
        GameCanvas.drawMirrored(sprites.image, x + width + 6, y - 15, 24);
        sprites.select(35);
        GameCanvas.graphics.setClip(x - 6, y + height / 2, width / 2 + 6, height / 2 + 15);
        // Anchor 36 is left-bottom and 40 is right-bottom, so the lower corners hang from the
        // window's bottom edge.
        GameCanvas.graphics.drawImage(sprites.image, x - 6, y + height + 15, 36);
        GameCanvas.graphics.setClip(x + width / 2, y + height / 2, width / 2 + 6, height / 2 + 15);
        GameCanvas.drawMirrored(sprites.image, x + width + 6, y + height + 15, 40);
        // Side tiles fill the space between the top corner, 50 high, and the bottom corner, 63
        // high. For the 30,100,180,160 panel, that is y 135 up to 212 in 46-pixel steps. A short
        // window draws no side tiles.
        if (y - 15 + 50 < y + height + 15 - 63) {
            GameCanvas.graphics.setClip(x - 6, y - 15 + 50, width + 12, y + height + 15 - 63 - (y - 15 + 50));
            for (int tileY = y - 15 + 50; tileY < y + height + 15 - 63; tileY += 46) {
                GameCanvas.graphics.drawImage(sprites.select(34), x - 6, tileY, 20);
                GameCanvas.drawMirrored(sprites.select(34), x + width + 6, tileY, 24);
            }
        }
        // Top and bottom edge tiles fill between the 55-pixel corners. For the standard panel,
        // that is x 79 up to 161 in 28-pixel steps.
        if (x - 6 + 55 < x + width + 6 - 55) {
            GameCanvas.graphics.setClip(x - 6 + 55, y - 15, x + width + 6 - 55 - (x - 6 + 55), height + 30);
            for (int tileX = x - 6 + 55; tileX < x + width + 6 - 55; tileX += 28) {
                GameCanvas.graphics.drawImage(sprites.select(37), tileX, y - 12, 20);
                GameCanvas.drawFlipped(sprites.select(37), tileX, y + height + 13, 36);
            }
        }
        // The clip is restored to the full 240x320 screen. Later drawing would otherwise be cut to
        // the last tile strip.
        GameCanvas.graphics.setClip(0, 0, 240, 320);
    }
}
