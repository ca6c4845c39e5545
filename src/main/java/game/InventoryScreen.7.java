package game;

import javax.microedition.lcdui.Graphics;
import unnamed.Config;
import unnamed.GameCanvas;
import unnamed.ImageUtil;
import unnamed.RegionListener;
import unnamed.Resolver;

public final class InventoryScreen implements Resolver, RegionListener
{
    private MenuScreen host = null;

    public Config imageBank;

    private Config itemBank;


    private int[] itemTypes;


    private int[] itemIds;


    public int cursor2 = 0;


    private String[] itemNames;


    private String[] descriptions;


    private int[] capacities;


    public int[] itemCounts;


    public boolean[] affordableA;


    private String[] headers;


    private String[] descriptionsB;


    private int[] capacitiesB;


    public int[] itemLevels2;


    public boolean[] affordableB;


    public static final int[] speedTable;


    public static final int[] GRID_X;


    public static final int[] BONUS_SLOTS;


    public static final int[] goldPriceMul;


    public static final int[] goldPriceAdd;


    public String[] itemNames2;

    private String[] descriptionsD;


    private int[] iconIds;

    private int[] itemCosts;


    public int[] cellX;


    public String[] labelsC;


    private String[] descriptionsC;


    public int[] cellY;


    public String[] labels;


    private String[] descriptionsA;


    public int[] menuCosts;

    public int scrollOffset = 0;

    private int entryType;



    private boolean entryHighlighted = false;

    public int activeIndex;

    private boolean confirming;

    public boolean paused;

    private int dialogType;

    public boolean actionPressed;

    private int dialogTarget;
    public int cursor3;

    public static int globalCounter;


    private int animFrame2;

    private int musicLevel;

    private int effectsLevel;

    public int coinCount;

    private boolean buyMode;

    private int buyQuantity;

    private static int bgScroll;

    private int dropChance;

    private String[] buttonLabels;


    private int hintX;

    private int hintY;

    private boolean cheatOn;

    private int lastChoice;

    private int loaded;

    /**
     * Dialog 11 confirms stopping and dialog 12 confirms leaving the screen. The action runs only
     * when actionPressed holds the positive answer; the dialog is closed either way.
     */
    private void handleInput() {
        if (paused && dialogType == 1 && dialogTarget == 11) {
            switch (GameCanvas.prevKey) {
                default:
                    break;
                case -7:
                    closeDialog();
                    return;
                case -6:
                case -5:
                case 53:
                    if (actionPressed)
                        GameCanvas.requestStop();
                    closeDialog();
                    return;
            }
        }

        if (paused && dialogType == 1 && dialogTarget == 12) {
            switch (GameCanvas.prevKey) {
                default:
                    break;
                case -7:
                    closeDialog();
                    return;
                case -6:
                case -5:
                case 53:
                    if (actionPressed)
                        leaveScreen();
                    closeDialog();
                    return;
            }
        }
        int i = 0;

        // Draws the five menu buttons every frame, even while a dialog is open. The focused button
        // uses source offset 0 and the others are shifted by 18 (frame) or 49 (label).
        while (i<5){
            imageBank.load(23);
            ImageUtil.drawRegion(imageBank.image,120, 122 + i * 25, 0, cursor3 != i ? 18 : 0
                    , 112, 18, 17);
            imageBank.load(22);
            ImageUtil.drawRegion(imageBank.image,120, 122 + i * 25 + 2
                    , cursor3 != i ? 49 : 0, i * 13, 49, 13, 17
            );
            i++;
        }

        // While a dialog is up, the buttons are drawn but navigation and selection are ignored.
        if (paused) return;
        int cmd = -1;


        switch (GameCanvas.prevKey) {
            case -2:
            case 56:
                playSound(9);
                cursor3 = GameCanvas.wrapIncrement(cursor3, 5, true);
                break;
            case -1:
            case 50:
                playSound(9);
                cursor3 = GameCanvas.wrapDecrement(cursor3, 5, true);
                break;
            case -5:
            case -6:
            case 53:
                cmd = cursor3;
                break;
        }

        // Choices 0 and 1 open the same screen (10) but set loaded to 1 or 2 so that screen knows
        // which list to build. They also reset the selection.
        switch (cmd) {
            case 0:
                loaded = 1;
                activeIndex = 0;
                lastChoice = -1;
                host.requestScreen(10);
                break;
            case 1:
                loaded = 2;
                activeIndex = 0;
                lastChoice = -1;
                host.requestScreen(10);
                break;
            case 2:
                host.requestScreen(8);
                break;
            case 3:
                host.requestScreen(3);
                break;
            case 4:
                showChoice(MessageTable.dialogMessages[32], true, 12);
                break;
        }
    }

    /**
     * Only kinds 0, 2 and 3 have stock arrays; every other kind reads as 0.
     */
    private int getStock(int kind, int index) {
        switch (kind) {
            case 2:
                return cellY[index];
            case 3:
                return cellX[index];
            case 0:
                return menuCosts[index];
        }
        return 0;
    }


    /**
     * Only kinds 2 and 3 are decremented; other kinds are left untouched. There is no lower bound,
     * so a count can go below zero.
     */
    public final void decrementStock(int kind, int index) {
        switch (kind) {
            case 2:
                cellY[index] --;
                return;
            case 3:
                cellX[index] --;
        }
    }


    public final int readStock(int kind, int index) {
        return getStock(kind, index);
    }


    public final int getRowOffset(int kind, int index) {
        return rowOffset(kind, index);
    }


    /**
     * Maps a (kind, index) pair into one shared icon numbering; each kind starts at a fixed base
     * (0, 7, 16, 25, 31). For example, kind 3 with index 2 gives 27. An unknown kind gives -1,
     * which drawItemSlot skips because it only draws 0..76.
     */
    private static int rowOffset(int kind, int index) {
        switch (kind) {
            case 0:
                return index+0;
            case 1:
                return index+7;
            case 2:
                return index+16;
            case 3:
                return index+25;
            case 4:
                return index+31;
        }
        return -1;
    }


    private String getLabel(int kind, int index) {
        switch (kind) {
            case 0:
                return labels[index];
            case 1:
                return headers[index];
            case 2:
                return labelsC[index];
            case 3:
                return itemNames2[index];
            case 4:
                return itemNames[index];
        }
        return "";
    }


    private String getDescription(int kind, int index) {
        switch (kind) {
            case 0:
                return descriptionsA[index];
            case 1:
                return descriptionsB[index];
            case 2:
                return descriptionsC[index];
            case 3:
                return descriptionsD[index];
            case 4:
                return descriptions[index];
        }
        return "";
    }

    private void drawShopPanel(Graphics g, int subpage, int menuKind) {
        String msg2;
        g.setColor(15320869);
        g.drawLine(30, 220, 210, 220);
        g.drawLine(205, 100, 205, 215);
        imageBank.load(15);
        // The marker slides over 115 pixels in proportion to cursor3. A single item is handled
        // apart because the divisor itemTypes.length - 1 would be zero.
        GameCanvas.graphics.drawImage(imageBank.image, 205, 100 + (itemTypes.length == 1 ? 0 : cursor3 * 115 / (itemTypes.length - 1)), 3);
        int j = 100;
        // With no items there is nothing to select, and the lookups below would index an empty
        // array.
        if (itemIds.length <= 0) return;

        int m0;
        boolean b0 = subpage == 1 ? affordableA[itemIds[cursor3]] : affordableB[itemIds[cursor3]];
        m0 = b0 ? 0 : 1;

        msg2 = subpage == 1 ? new StringBuffer(String.valueOf(itemCounts[itemIds[cursor3]])).append("/").append(capacities[itemIds[cursor3]]).toString() : new StringBuffer(String.valueOf(itemLevels2[itemIds[cursor3]])).append("/").append(capacitiesB[itemIds[cursor3]]).toString();

        // Gold price grows linearly with how many are owned: count * mul + add. For example, count
        // 2, mul 50 and add 100 gives 200. The out-of-range branch returns cursor3 itself instead
        // of a price.
        int price = subpage == 1 ? (cursor3 < 0 || cursor3 >= itemIds.length ? cursor3 : itemCounts[itemIds[cursor3]] * goldPriceMul[itemIds[cursor3]] + goldPriceAdd[itemIds[cursor3]]) : 100;
        // Upgrade cost is (level * speed + base) * multiplier. For example, level 1, speed 20,
        // base 30 and multiplier 2 gives (20 + 30) * 2 = 100.
        int cost = subpage == 2 ? (cursor3 < 0 || cursor3 >= itemIds.length ? cursor3 : (itemLevels2[itemIds[cursor3]] * speedTable[itemIds[cursor3]] + GRID_X[itemIds[cursor3]]) * BONUS_SLOTS[itemIds[cursor3]]) : 100;
        int value = subpage == 1 ? price : (subpage == 2 ? cost : 100);

        // g0 selects the icon for the panel: -1 draws nothing. Menus 0 and 1 flag an unaffordable
        // item, and menu 2 flags an item still below its capacity.
        int g0 = -1;
        switch (menuKind) {
            default:
                break;
            case 0:
                if (m0 != 0) g0 = 1;
                else g0 = -1;
                break;
            case 1:
                if (m0 != 0) g0 = 2;
                else g0 = -1;
                break;
            case 2:
                if (!(subpage == 1 ? itemCounts[itemIds[cursor3]] < capacities[itemIds[cursor3]] : itemLevels2[itemIds[cursor3]] < capacitiesB[itemIds[cursor3]]))
                    g0 = -1;else g0 = 3;
                break;
        }
        String msg;
        if (m0 != 0) msg = MessageTable.dialogMessages[33];
        else
            msg = new StringBuffer(String.valueOf(MessageTable.dialogMessages[34])).append(msg2).append((itemIds[cursor3] > 0 && itemIds[cursor3] <= 3 && subpage == 2) ? ", " : new StringBuffer(", ").append(MessageTable.dialogMessages[35]).append(value).append(MessageTable.dialogMessages[36]).toString()).toString();

        // When the "cannot afford" message is shown, the item description is left off below.
        boolean b2 = msg.equals(MessageTable.dialogMessages[33]);
        drawCellIcon(30, 100, 180, 160, g0, 0);

        // Shows at most five rows, starting at the scroll top cursor2.
        for (int index = cursor2; index < itemTypes.length && index < cursor2 + 5; index++) {
            drawItemSlot(40, j + 5, rowOffset(itemTypes[index], itemIds[index]), cursor3 == index, 0);
            g.setColor(9371635);
            String s = getLabel(itemTypes[index], itemIds[index]);
            boolean b = cursor3 == index;
            int x = 70;
            int y = j + 2;
            int w = 100;
            int h = 22;
            String t = s;

            // -1000 is the "restart" marker set on cursor moves; scrolling restarts 50 pixels in.
            if (effectsLevel == -1000) {
                effectsLevel = 50;
            }
            int s_wid = GameCanvas.font.stringWidth(t);
            if (!b) {
                GameCanvas.graphics.setClip(x, y, w, h);
                GameCanvas.graphics.drawString(t, x, y, 20);
            } else  {
                // Only the selected label scrolls, and only when it is wider than the 100-pixel
                // box.
                if (s_wid <= w) {
                    GameCanvas.graphics.drawString(t, x, y, 20);
                } else {
                    // the selected label scrolls leftwards inside its clip
                    int time = 120;
                    // The text is drawn at x = 170 - effectsLevel and moves 2 pixels per frame. It
                    // wraps back to the start once its right end passes the left edge of the box.
                    int distance = time + 50;
                    GameCanvas.graphics.setClip(x, y, w, h);
                    GameCanvas.graphics.drawString(s, distance - effectsLevel,
                            y, 20);
                    effectsLevel = effectsLevel + 2;
                    if (distance - effectsLevel < x - s_wid) {
                        effectsLevel = 0;
                    }
                }
                // Restores the full 240x320 clip so later drawing is not cut to the label box.
                GameCanvas.graphics.setClip(0, 0, 240, 320);
            }
            if (cursor3 == index) {
                hintX = x;
                hintY = y;
            }

            j += 22;
        }
        String s4 = new StringBuffer(String.valueOf(msg)).append((b2) ? "" : getDescription(itemTypes[cursor3], itemIds[cursor3])).toString();
        g.setColor(9371635);
        drawScrollingText(s4, 40, 231, 160, 18, true, 17);
        if (!confirming && !cheatOn) {
            switch (GameCanvas.prevKey) {
                case -2:
                case 56:
                    // Keeps the five-row window around the cursor. For example, with cursor2 = 0,
                    // moving to 5 makes cursor2 = 1; wrapping to 0 makes cursor2 = 0 again.
                    cursor3 = GameCanvas.wrapIncrement(cursor3, itemTypes.length, true);
                    if (cursor3 >= cursor2 + 5) {
                        cursor2 = cursor3 - 5 + 1;
                    }
                    if (cursor3 < cursor2) {
                        cursor2 = cursor3;
                    }
                    // Restarts both scrolling texts so the new item's text begins from its start
                    // position.
                    musicLevel = -1000;
                    effectsLevel = -1000;
                    break;
                case -1:
                case 50:
                    cursor3 = GameCanvas.wrapDecrement(cursor3, itemTypes.length, true);
                    if (cursor3 >= cursor2 + 5) {
                        cursor2 = cursor3 - 5 + 1;
                    }
                    if (cursor3 < cursor2) {
                        cursor2 = cursor3;
                    }
                    musicLevel = -1000;
                    effectsLevel = -1000;
            }
        }
        // With five or fewer items every row fits, so there is nothing more to handle.
        if (5 >= itemTypes.length) return;

    }

    private void drawItemSlot(int x, int y, int item, boolean selected, int count) {
        GameCanvas.drawImageClipped(imageBank.load(73), x, y, 0, 0, 22, 22);
        if (selected) {
            imageBank.load(74);
            // animFrame2 cycles 0..5 and each frame shows twice. The source x steps through 0, 22
            // and 44.
            GameCanvas.drawImageClipped(imageBank.image, x, y, animFrame2 / 2 * 22, 0, 22, 22);
            animFrame2++;
            animFrame2 %= 6;
        }
        // Only icon numbers 0..76 exist in itemBank; anything else, including -1 from rowOffset,
        // is skipped.
        if (item < 77 && item >= 0) {
            GameCanvas.graphics.drawImage(itemBank.load(item), x + 11, y + 11, 3);
        }
        // A count of 0 or 1 draws no number.
        if (count > 1) {
            drawNumber(x + 22, y + 21 - 7, count, true, 1);
        }
    }

    /**
     * Only the text argument is used; position and clip are fixed to the description strip at
     * 40..200, y 231.
     */
    private void drawScrollingText(String text, int x, int y, int width, int height, boolean draw, int anchor) {
        // -1000 means restart: the first scroll frame starts 80 pixels in.
        if (musicLevel == -1000) {
            musicLevel = 80;
        }
        int w1 = GameCanvas.font.stringWidth(text);
        if (w1 <= 160) {
            GameCanvas.graphics.setClip(40, 231, 160, 18);
            GameCanvas.graphics.drawString(text, 120, 231, 17);
        } else {
            GameCanvas.graphics.setClip(40, 231, 160, 18);
            // Text narrower than 160 pixels stays centred. Wider text moves 5 pixels per frame
            // from x = 200 - musicLevel. For example, a 300-pixel text wraps once 200 - musicLevel
            // < -260, that is when musicLevel exceeds 460.
            GameCanvas.graphics.drawString(text, 200 - musicLevel, 231, 20);
            musicLevel += 5;
            if (200 - musicLevel < 40 - w1) {
                musicLevel = 0;
            }
        }
        GameCanvas.graphics.setClip(0, 0, 240, 320);

    }

    private void drawMainPage(Graphics g) {
        drawSlotIcons(g, 120, 50,11);
        drawFrame(30, 100, 180, 160);
        drawCellIcon(30, 100, 180, 160, 0, 0);
        g.setColor(15320869);
        g.drawLine(30, 220, 210, 220);
        int index = cursor2;
        int j = 100;
        // A four-item list is pushed down 10 pixels instead of 2.
        int k = itemTypes.length == 4 ? 10 : 2;
        for (; index < itemTypes.length && index < cursor2 + 5; index++) {
            // Main-page icons come from kind 3's range: 25 plus the per-item icon id.
            drawItemSlot(40, j + k, 25 + iconIds[itemIds[index]], cursor3 == index, 0);
            g.setColor(9371635);
            g.drawString(itemNames2[itemIds[index]], 70, j + k + 2, 20);
            j += 22;

        }

        int y = 100;

        int z = 190;
        if (!buyMode) {
            switch (GameCanvas.prevKey) {
                case 56:
                case -2:
                    musicLevel = -1000;
                    cursor3 = GameCanvas.wrapIncrement(cursor3, itemTypes.length, true);
                    if (cursor3 >= cursor2 + 5) {
                        cursor2 = cursor3 - 5 + 1;
                    }
                    if (cursor3 < cursor2) {
                        cursor2 = cursor3;
                    }
                    break;
                case 50:
                case -1:
                    musicLevel = -1000;
                    cursor3 = GameCanvas.wrapDecrement(cursor3, itemTypes.length, true);
                    if (cursor3 >= cursor2 + 5) {
                        cursor2 = cursor3 - 5 + 1;
                    }
                    if (cursor3 < cursor2) {
                        cursor2 = cursor3;
                    }
                    break;

            }
            // The scrollbar appears only when the list is longer than the five visible rows. This
            // also keeps the divisor itemTypes.length - 1 above zero.
            if(5 < itemTypes.length){
            GameCanvas.graphics.setColor(1611181);
            GameCanvas.graphics.drawLine(z, y+6, z,  204);
            imageBank.load(57);
            GameCanvas.graphics.drawImage(imageBank.image, z, y+6 + (cursor3 * 98 / (itemTypes.length - 1)), 3);
            }
        }
        String s = getDescription(itemTypes[cursor3], itemIds[cursor3]);
        boolean flag = true;
        drawScrollingText(s, 40, 231, 160, 18, flag, 17);
        imageBank.load(63);
        g.drawImage(imageBank.image, 134, 255, 24);
        drawNumber(126, 255, globalCounter, true, 1);
        imageBank.load(65);
        // Places the coin icon left of the number, 7 pixels per digit. For example, 1234 puts it
        // at 126 - 28 = 98.
        g.drawImage(imageBank.image, 126 - (new StringBuffer(String.valueOf(globalCounter)).toString().length() * 7), 251, 24);
        // scrollOffset is the buy state here: 0 is normal buying, 1 means the top-up question is
        // showing, and 2 means a request is pending, during which input is ignored.
        switch (scrollOffset) {
            default:
                if (!buyMode) {
                    switch (GameCanvas.prevKey) {
                        default:
                            break;
                        case -7:
                            host.requestScreen(6);
                            break;
                        case -5:
                        case -6:
                        case 53:
                            // Entering buy mode always starts at quantity 1.
                            buyQuantity = 1;
                            buyMode = true;
                            return;
                    }
                    return;
                }
                int c = cursor3;
                drawFrame2(70, 110, 100, 100);
                drawItemSlot(109, 115, rowOffset(itemTypes[c], itemIds[c]), false, 0);
                g.setColor(15320869);
                g.drawString(getLabel(itemTypes[c], itemIds[c]), 120, 155, 33);
                g.drawLine(70, 160, 170, 160);
                g.drawString(MessageTable.dialogMessages[37], 120, 165, 17);
                drawBackdrop(120, 200, 50);
                drawNumber(113, 197, buyQuantity, false, 2);
                if (paused && dialogType == 1 && dialogTarget == 10)
                    switch (GameCanvas.prevKey) {
                        default:
                            break;
                        case -7:
                            closeDialog();
                            break;
                        case -5:
                        case -6:
                        case 53:
                            if (actionPressed) {
                                closeDialog();
                                buyMode = false;
                                int price = itemCosts[itemIds[c]];
                                int cost = buyQuantity * price;
                                String s1 = new StringBuffer("Số dư hiện tại: ").append(globalCounter).append(" Giá cả: ").append(price).append("Đã mua: ").append(buyQuantity).append(" Số vàng cần thiết: ").append(cost).toString();
                                if (buyQuantity == 0) {
                                    showTimedMessage(MessageTable.dialogMessages[49], 20, false);
                                    break;
                                }
                                // The balance must be strictly greater than the cost; an exact
                                // balance is refused.
                                if (globalCounter > cost) {
                                    cellX[itemIds[c]] += buyQuantity;
                                    globalCounter -= cost;
                                    showTimedMessage((new StringBuffer(String.valueOf(MessageTable.dialogMessages[50]))).append(globalCounter).toString(), 20, false);
                                    new StringBuffer("Hiện tại đã mua ").append(getLabel(itemTypes[c], itemIds[c])).append(" ").append(buyQuantity).append(" Cái ").toString();
                                } else {
                                    showChoice("Số tiền hiện tại của bạn không đủ. Nhắn 1 tin 5000đ để nạp 5000 gold và tiếp tục mua hàng, bạn có muốn nhắn tin không?", true, 1000);
                                    // Moves to state 1 so the next key press answers the top-up
                                    // question.
                                    scrollOffset = 1;
                                }
                            } else {
                                closeDialog();
                            }
                            break;
                    }
                else {
                    // For the first 5 frames only the press event is seen; after that, the held
                    // key keeps changing the quantity each frame.
                    switch (GameCanvas.frameCount < 5 ? GameCanvas.prevKey : GameCanvas.currentKey) {
                        case -7:
                            closeDialog();
                            break;
                        case -4:
                        case 54:
                            if (paused) {
                                return;
                            }
                            // Quantity stays within 1..99.
                            if (buyQuantity < 99) {
                                buyQuantity += 1;
                            }
                            break;
                        case -3:
                        case 52:
                            if (paused) {
                                return;
                            }
                            if (buyQuantity > 1) {
                                buyQuantity -= 1;
                            }
                            break;
                    }
                    switch (GameCanvas.prevKey) {
                        default:
                            break;
                        case -7:
                            buyMode = false;
                            break;

                        case -5:
                        case -6:
                        case 53:
                            showChoice(MessageTable.dialogMessages[38], true, 10);
                            return;
                    }
                }
                return;
            case 1:
                switch (GameCanvas.prevKey) {
                    default:
                        break;

                    case -7:
                        closeDialog();
                        scrollOffset = 0;
                        break;

                    case -5:
                    case 53:
                        if (!actionPressed) {
                            scrollOffset = 0;
                            return;
                        }
                        // falls through; the left soft key goes on without checking the answer
                    case -6:
                        // State 2 blocks further input until the request finishes. coinCount is
                        // cleared before the request starts.
                        scrollOffset = 2;
                        showTimedMessage("Xin đợi 1 chút...", 1000, false);
                        coinCount = 0;
                        new Camera(this, (new StringBuffer("http://shop.example/checkInapp.php?action=N&user_id=")).append(Account.getUserId()).toString()).start(Gfx.convert(GameStrings.formats[2]), GameStrings.codes[2]);
                        return;
                }
                return;
            case 2:
                return;
        }
    }

    /**
     * Key purchase at a fixed 300 per unit. The result is added to cellY[8].
     */
    private void drawBuyPage(Graphics g) {
        drawFrame2(70, 110, 100, 127);
        itemBank.load(24);
        g.drawImage(itemBank.image, 109, 115, 20);
        imageBank.load(74);
        GameCanvas.drawImageClipped(imageBank.image, 109, 115, animFrame2 / 2 * 22, 0, 22, 22);
        animFrame2++;
        animFrame2 %= 6;
        g.setColor(15320869);
        g.drawString("Chìa khóa vàng ", 120, 155, 33);
        g.drawLine(70, 160, 170, 160);
        g.drawString(MessageTable.dialogMessages[37], 120, 165, 17);
        drawBackdrop(120, 200, 50);
        drawNumber(113, 197, buyQuantity, false, 2);
        imageBank.load(63);
        g.drawImage(imageBank.image, 134, 222, 24);
        drawNumber(126, 222, globalCounter, true, 1);
        imageBank.load(65);
        g.drawImage(imageBank.image, 126 - (new StringBuffer(String.valueOf(globalCounter)).toString().length() * 7), 218, 24);
        if (paused && dialogType == 1 && dialogTarget == 10)
            switch (GameCanvas.prevKey) {
                case -6:
                case -5:
                case 53:
                    if (actionPressed) {
                        closeDialog();
                        buyMode = false;
                        int price = 300;
                        int cost = buyQuantity * price;
                        String s1 = new StringBuffer("Số dư hiện tại: ").append(globalCounter).append(" Giá cả: ").append(price).append("Đã mua: ").append(buyQuantity).append(" Số vàng cần thiết: ").append(cost).toString();
                        if (buyQuantity == 0) {
                            showTimedMessage(MessageTable.dialogMessages[49], 20, false);
                            break;
                        }
                        // As above, an exact balance is not enough to buy.
                        if (globalCounter > cost) {
                            cellY[8] += buyQuantity;
                            globalCounter -= cost;
                            showTimedMessage((new StringBuffer(String.valueOf(MessageTable.dialogMessages[50]))).append(globalCounter).toString(), 20, false);
                            // Buying keys at this stage (start index 14, max stage 2) lowers
                            // maxStage to 1.
                            if (MessageTable.startIndex == 14 && MessageTable.maxStage == 2) {
                                MessageTable.maxStage = 1;
                            }
                        } else {
                            showTimedMessage(MessageTable.dialogMessages[48], 20, false);
                            break;
                        }
                    } else {
                        closeDialog();
                    }
                    break;

                default:
                    return;
            }
        else {
            // Same hold-to-repeat rule as the main page: quantity 1..99, changing per frame after
            // the first 5.
            switch (GameCanvas.frameCount < 5 ? GameCanvas.prevKey : GameCanvas.currentKey) {
                case -4:
                case 54:
                    if (paused) {
                        return;
                    }
                    if (buyQuantity < 99) {
                        buyQuantity += 1;
                    }
                    break;
                case -3:
                case 52:
                    if (paused) {
                        return;
                    }
                    if (buyQuantity > 1) {
                        buyQuantity -= 1;
                    }
                    break;
            }
            switch (GameCanvas.prevKey) {
                default:
                    break;

                // Backing out also closes any dialog and returns to screen 6.
                case -7:
                    buyMode = false;
                    closeDialog();
                    host.requestScreen(6);
                    break;
                case -5:
                case -6:
                case 53:
                    showChoice(MessageTable.dialogMessages[38], true, 10);
                    return;
            }
            return;
        }
    }

    private void drawBackdrop(int x, int y, int span) {
        imageBank.load(8);
        int half = imageBank.image.getWidth() / 2;
        int height = imageBank.image.getHeight();
        // The two halves of image 8 drift apart by 0..2 pixels. The offset changes every second
        // frame because bgScroll is halved, giving a small pulsing gap. The x and y arguments are
        // not used; the positions are fixed around 120, 200.
        int lx = 95 - (bgScroll / 2) % 3;
        int ty = 200 - (height / 2);
        GameCanvas.drawImageClipped(imageBank.image, lx, ty,
                0, 0, half, height);
        int rx = 145 - half + (bgScroll / 2) % 3;
        GameCanvas.drawImageClipped(imageBank.image, rx, ty,
                half, 0, half, height);
        bgScroll++;
    }

    /**
     * The count argument is unused, and the initial choice is always 0. With an empty label array,
     * the clamp below makes it -1.
     */
    public final void setMenuItems(String[] labels, int count) {
        buttonLabels = labels;
        dropChance = 0;
        if (dropChance < 0) {
            dropChance = 0;
        }
        if (dropChance >= labels.length) {
            dropChance = labels.length - 1;
        }
        // Resets the entry state so a new menu starts unhighlighted.
        entryType = 0;
        entryHighlighted = false;
    }
}
