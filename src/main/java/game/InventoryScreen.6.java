package game;

import javax.microedition.lcdui.Graphics;

import unnamed.Config;
import unnamed.GameCanvas;
import unnamed.ImageUtil;
import unnamed.RegionListener;
import unnamed.Resolver;
import unnamed.SimpleGroups;
import unnamed.TextPanel;

public final class InventoryScreen implements Resolver, RegionListener {
   private MenuScreen host = null;
   private TextPanel detailPanel;
   private SimpleGroups animator;
   private Config backgroundBank;
   public Config imageBank;
   private int[] itemTypes;
   private int[] itemIds;
   public int cursor2 = 0;
   private String[] itemNames;
   private String[] descriptions;
   private int[] itemPrices;
   public boolean[] affordableA;
   private String[] headers;
   private int[] itemLevels;
   private int[] capacitiesB;
   public int[] itemLevels2;
   public boolean[] affordableB;
   public static final int[] GRID_X;
   public static final int[] BONUS_SLOTS;
   private String[] descriptionsD;
   public int[] cellX;
   public int[] cellY;
   private boolean[] ownedFlags;
   public String[] labels;
   public int[] menuCosts;
   public int scrollOffset = 0;
   private int blinkTimer;
   private boolean confirming;
   private int bonus;
   private boolean hintShown;
   private int fadeStage;
   private int dialogStep;
   private TextPanel activeMenu;
   private int dialogDuration;
   public boolean paused;
   private int dialogType;
   public boolean actionPressed;
   private int dialogTarget;
   private static int baseDelay;
   private int helpTimer;
   public int cursor3;
   private boolean gridActive;
   public static int globalCounter;
   private int musicLevel;
   private int effectsLevel;
   private int animIndex;
   private int[] animFrames;
   private static boolean blinking;
   private boolean cheatOn;
   private int lastChoice;
   public static int cursorPos;
   private static int argValue;
   public static int[] queuedCounts;

   private void drawCellIcon(int x, int y, int offsetX, int offsetY, int kind, int edge) {
      if (kind == 0) {
         ImageUtil.drawRegion(this.imageBank.getImage(12), x, y + offsetY + 15 - 8, 0, 0, 28, 15, 36);
      }

      if (kind == 1) {
         GameCanvas.graphics.drawImage(this.imageBank.getImage(39), x, y + offsetY + 15 - 8, 36);
      }

      if (kind == 2) {
         GameCanvas.graphics.drawImage(this.imageBank.getImage(39), x, y + offsetY + 15 - 8, 36);
         // bonus runs 0..3 and goes up each time kind 2 or 3 is drawn, so the overlay shows on two
         // calls out of four and the kind 3 image bobs 2 pixels, giving a blink.
         if (this.bonus < 2) {
            GameCanvas.graphics.drawImage(this.imageBank.getImage(40), x + 1, y + offsetY + 15 - 8 - 9, 36);
         }

         ++this.bonus;
         this.bonus %= 4;
      }

      if (kind == 3) {
         GameCanvas.graphics.drawImage(this.imageBank.getImage(54), x, y + offsetY + 15 - 8 - (this.bonus < 2 ? 0 : 2), 36);
         ++this.bonus;
         this.bonus %= 4;
      }

      if (kind == 4) {
         GameCanvas.graphics.drawImage(this.imageBank.getImage(53), x, y + offsetY + 15 - 8, 36);
      }

      // Edge 0 draws the right half of image 12 at offsetX; the left half is drawn for kind 0.
      if (edge == 0) {
         ImageUtil.drawRegion(this.imageBank.getImage(12), x + offsetX, y + offsetY + 15 - 8, 28, 0, 28, 15, 40);
      }

   }

   // Filled box with a tiled border: corner pieces first, then the edges in steps of 10 pixels.
   private void drawFrame2(int x, int y, int width, int height) {
      GameCanvas.graphics.setColor(464183);
      GameCanvas.graphics.fillRect(x - 2, y - 2, width + 4, height + 4);
      this.imageBank.getImage(68);
      GameCanvas.graphics.drawImage(this.imageBank.image, x - 4, y - 4, 20);
      GameCanvas.drawMirrored(this.imageBank.image, x + width - 6, y - 4, 20);
      GameCanvas.drawFlipped(this.imageBank.image, x - 4, y + height + 4, 36);
      GameCanvas.drawTransformed(this.imageBank.image, x + width - 6, y + height - 6, 3);
      this.imageBank.getImage(66);

      int px;
      for(px = x; px < x + width; px += 10) {
         GameCanvas.graphics.drawImage(this.imageBank.image, px, y - 4, 20);
         GameCanvas.drawFlipped(this.imageBank.image, px, y + height + 2, 20);
      }

      for(px = y; px < y + height; px += 10) {
         GameCanvas.drawTransformed(this.imageBank.image, x - 4, px, 6);
         GameCanvas.drawTransformed(this.imageBank.image, x + width + 2, px, 5);
      }

   }

   private void drawScene(int frame) {
      this.drawBackground();
      // The looping background animation only runs once the fade has reached stage 10 and while no
      // hint is shown, and it cycles through animFrames[0..3].
      if (this.fadeStage >= 10 && !this.hintShown) {
         ++this.animIndex;
         if (this.animIndex > 3) {
            this.animIndex = 0;
         }

         this.imageBank.loadImage(7, (byte)-1, this.animFrames[this.animIndex]);
         GameCanvas.graphics.drawImage(this.imageBank.image, 0, 0, 20);
      }

      // Frames 0..23 go to the animator. Frames -1..-9 instead cover the screen with white, from
      // 10% to 90% alpha by the size of the frame. Frame 0 and anything else draw neither.
      if (frame < 24 && frame >= 0) {
         this.animator.setFrame(frame + 0);
         this.animator.draw(0, 0, 20, 0);
      }

      // negative frames fade in from white
      if (frame < 0 && frame > -10) {
         ImageUtil.fillAlpha(0, 0, 240, 320, 16777215, Math.abs(frame) * 10);
      }

   }

   public final void onRegion(int x, int y, int value, int base, int max, int height) {
      // The bar runs from y + 6 and is 12 pixels shorter than the region. The knob is placed at
      // (value + value*base/(max-base)) * barLen / max, so max must differ from base and must not
      // be zero.
      int barLen = height - 12;
      GameCanvas.graphics.setColor(1611181);
      GameCanvas.graphics.drawLine(x, y + 6, x, y + 6 + barLen);
      this.imageBank.getImage(57);
      GameCanvas.graphics.drawImage(this.imageBank.image, x, y + 6 + (value + value * base / (max - base)) * barLen / max, 3);
   }

   private void openDialog(String text) {
      this.dialogStep = 1;
      this.paused = true;
      this.activeMenu.setText(text);
      this.activeMenu.setColors(13227513, 52224);
      this.activeMenu.setWidthAndWrap(160, 30);
      // The text is wrapped once to learn how many lines it takes, then wrapped again with the
      // real height of 20 pixels per line.
      int height = this.activeMenu.lineCount * 20;
      this.activeMenu.setText(text);
      this.activeMenu.setWidthAndWrap(160, height);
      System.currentTimeMillis();
   }

   public final void showMessage(String text, int duration) {
      this.showTimedMessage(text, duration, false);
   }

   public final void showTimedMessage(String text, int duration, boolean flag) {
      if (this.activeMenu == null) {
         this.activeMenu = new TextPanel();
      }

      // The duration is set before openDialog, which leaves it untouched, so a timed message
      // counts frames from 1 up to this value.
      this.dialogDuration = duration;
      this.openDialog(text);
      this.dialogType = 0;
      this.dialogTarget = -1;
   }

   public final void showChoice(String text, boolean flag, int target) {
      if (this.activeMenu == null) {
         this.activeMenu = new TextPanel();
      }

      this.dialogType = 1;
      this.actionPressed = true;
      this.openDialog(text);
      // A choice has no timeout; -1 keeps updateDialog from closing it on its own.
      this.dialogDuration = -1;
      this.dialogTarget = target;
   }

   public final void closeDialog() {
      if (this.dialogType == 0) {
         // Closing a plain message also sets MessageTable.initialLives to 5.
         MessageTable.initialLives = 5;
      }

      this.dialogStep = 0;
      // After closing, the duration is left at 10, not at -5, so the close-on-key-(-6) rule only
      // applies once a message sets -5 again.
      this.dialogDuration = 10;
      this.paused = false;
      this.dialogType = 0;
      this.actionPressed = false;
      this.dialogTarget = -1;
   }

   // Draws the open message box and closes it on a key press or once its duration has run out.
   private void updateDialog() {
      if (this.paused) {
         // Any key except the idle value closes a message box only after its first frames: a plain
         // message (type 0) needs more than five, so the key that opened it cannot also close it.
         // Type 1, the two-answer choice, is never closed here; it waits for its own handling.
         if (this.dialogDuration != -5 && GameCanvas.prevKey != 268435455 && this.dialogStep > 1 && (this.dialogType == 0 || this.dialogType == 2) && MenuScreen.screenId != 22 && this.dialogTarget != baseDelay && (this.dialogType != 0 || this.dialogType == 0 && this.dialogStep > 5)) {
            this.closeDialog();
            // Both key fields are reset to the idle value so the key that closed the box is not
            // handled again by the screen underneath in the same frame.
            GameCanvas.prevKey = 268435455;
            GameCanvas.currentKey = 268435455;
            if (this.host.busy && !this.host.keyHandler.activated) {
               this.host.holdKeyHandler();
            }

         } else if (this.dialogDuration == -5 && GameCanvas.prevKey == -6 && this.dialogTarget == -1 && this.dialogType == 0 && this.dialogStep > 5) {
            this.closeDialog();
            GameCanvas.prevKey = 268435455;
            GameCanvas.currentKey = 268435455;
            if (this.host.busy && !this.host.keyHandler.activated) {
               this.host.holdKeyHandler();
            }

         } else if (this.dialogStep > 0 || this.dialogTarget == baseDelay) {
            // Each wrapped line is 20 pixels high; the text block is centred on y = 160 and raised
            // by 14 when buttons are shown below it.
            int textHeight = this.activeMenu.lineCount * 20;
            int textY = 160 - textHeight / 2 - (this.dialogType > 0 ? 14 : 0);
            int boxHeight;
            // Boxes with buttons get 28 extra pixels, and no box is shorter than 30. For example,
            // two lines give 40 pixels of text and a 68 pixel box for a choice.
            if ((boxHeight = textHeight + (this.dialogType > 0 ? 28 : 0)) < 30) {
               boxHeight = 30;
            }

            // A plain message on screen 6 is drawn 80 pixels higher than usual.
            int offsetY = this.dialogType == 0 && MenuScreen.screenId == 6 ? -80 : 0;
            this.drawFrame2(40, 160 - boxHeight / 2 + offsetY, 160, boxHeight);
            this.activeMenu.drawLines(120, textY + offsetY, null, 16777215, 17);
            if (this.dialogType > 0 && this.dialogType <= 2) {
               // The buttons sit 5 pixels above the bottom edge of the box and are 18 pixels high.
               int buttonY = 160 + boxHeight / 2 - 5 - 18;
               if (this.dialogType == 1) {
                  ImageUtil.drawRegion(this.imageBank.getImage(67), 80, buttonY, this.actionPressed ? 0 : 52, 0, 52, 18, 17);
                  ImageUtil.drawRegion(this.imageBank.getImage(67), 160, buttonY, !this.actionPressed ? 0 : 52, 0, 52, 18, 17);
                  ImageUtil.drawRegion(this.imageBank.getImage(69), 80, buttonY + 3, this.actionPressed ? 0 : 13, 0, 13, 13, 17);
                  ImageUtil.drawRegion(this.imageBank.getImage(69), 160, buttonY + 3, !this.actionPressed ? 26 : 39, 0, 13, 13, 17);
                  // left / right toggles between the two answers
                  switch(GameCanvas.prevKey) {
                  case -4:
                  case -3:
                  case 52:
                  case 54:
                     this.actionPressed = !this.actionPressed;
                     break;
                  default:
                     break;
                  }
               }

               if (this.dialogType == 2) {
                  ImageUtil.drawRegion(this.imageBank.getImage(67), 120, buttonY, 0, 0, 52, 18, 17);
                  ImageUtil.drawRegion(this.imageBank.getImage(69), 120, buttonY + 3, 0, 0, 13, 13, 17);
               }
            }

            // dialogStep counts frames since openDialog set it to 1, and the key checks above read
            // it.
            ++this.dialogStep;
            // Durations -1 (a choice) and -5 (wait for key -6) never time out; any other value
            // closes the box once dialogStep reaches it.
            if (this.dialogDuration != -1 && this.dialogDuration != -5) {
               if (this.dialogStep >= this.dialogDuration) {
                  if (this.host.busy && !this.host.keyHandler.activated) {
                     this.host.holdKeyHandler();
                  }

                  this.closeDialog();
               }

            }
         }
      }
   }

   private void drawBackground() {
      this.backgroundBank.getImage(0);
      GameCanvas.graphics.drawImage(this.backgroundBank.image, 0, 0, 20);
   }

   private void leaveScreen() {
      MenuScreen menu = this.host;
      MenuScreen.requestScreen(2);
      playSound(0);
   }

   // Prepares the tab that has just been switched to.
   private void handleMenuChoice(int choice) {
      this.cursor3 = 0;
      // -1000 works as "not set yet" for both levels when a new tab is opened.
      this.musicLevel = -1000;
      this.effectsLevel = -1000;
      switch(choice) {
      case 1:
      case 2:
      case 3:
         this.loadDjImages();
         break;
      default:
         break;
      }

      // Tabs 1..3 load the same images a second time and pick a mode value: 5, 2 and 8 for tabs 1,
      // 2 and 3.
      if (choice > 0 && choice <= 3) {
         this.loadDjImages();
         this.setModeValue(choice == 1 ? 5 : (choice == 2 ? 2 : (choice == 3 ? 8 : 3)));
      }

      if (choice == 4) {
         if (this.detailPanel == null) {
            this.detailPanel = new TextPanel();
         }

         int hintIndex;
         // A start index of 7..34 maps to hint 2..29; 2 maps to 0; 3 and 4 map to 1; anything
         // else, or maxStage 3, shows general message 29.
         if ((hintIndex = MessageTable.startIndex >= 7 && MessageTable.startIndex <= 34 ? MessageTable.startIndex - 5 : (MessageTable.startIndex == 2 ? 0 : (MessageTable.startIndex != 3 && MessageTable.startIndex != 4 ? -1 : 1))) != -1 && MessageTable.maxStage != 3) {
            this.detailPanel.setText(MessageTable.hints[hintIndex]);
         } else {
            this.detailPanel.setText(MessageTable.dialogMessages[29]);
         }

         // '|' in the text marks a forced line break; 160 by 145 is the visible area of the panel.
         this.detailPanel.wrapText(160, 145, '|');
         this.detailPanel.initScrollbar(10);
         this.detailPanel.setColorA(16289805);
      }

   }

   private void updateAndPaint(Graphics graphics) {
      // Tabs only switch while no grid cursor, slot swap or message box has the keys. The tab
      // index wraps over the six tabs 0..5.
      if (!this.cheatOn && !this.gridActive && !this.paused) {
         switch(GameCanvas.prevKey) {
         case -7: {
            MenuScreen menu = this.host;
            MenuScreen.requestScreen(6);
            resetState();
            this.cursor3 = 0;
            blinking = false;
            break;
         }
         case -4:
         case 54:
            this.cursor2 = 0;
            this.helpTimer = GameCanvas.wrapIncrement(this.helpTimer, 6, true);
            this.handleMenuChoice(this.helpTimer);
            break;
         case -3:
         case 52:
            this.cursor2 = 0;
            this.helpTimer = GameCanvas.wrapDecrement(this.helpTimer, 6, true);
            this.handleMenuChoice(this.helpTimer);
            break;
         default:
            break;
         }
      }

      this.drawSlotIcons(graphics, 120, 50, -1);
      this.drawFrame(30, 100, 180, 160);
      this.drawCellIcon(30, 100, 180, 160, -1, 0);
      switch(this.helpTimer) {
      case 0: {
         int bannerY = 165;
         int bannerX = 120;
         Graphics canvasGfx = graphics;
         InventoryScreen self = this;
         this.imageBank.getImage(62);
         canvasGfx.drawImage(self.imageBank.image, 120, 165, 17);
         self.drawNumber(83, 186, EnemyData.attack, false, 1);
         self.drawNumber(83, 205, EnemyData.defense, false, 1);
         self.drawNumber(175, 186, EnemyData.exp, true, 1);
         self.drawNumber(175, 205, EnemyData.gold, true, 1);
         self.drawNumber(175, 223, EnemyData.speed, true, 1);
         int panelY = 114;
         int panelX = 44;
         Graphics panelGfx = graphics;
         InventoryScreen self2 = this;
         this.imageBank.getImage(61);
         panelGfx.drawImage(self2.imageBank.image, 44, 114, 20);
         this.imageBank.getImage(61).getHeight();
         int heroLevel = EnemyData.level;
         int mpCur = EnemyData.mpCur;
         int hpCur = EnemyData.hpCur;
         int mpShown = mpCur;
         int hpTextY = 118;
         int mpTextY = 110;
         Graphics barGfx = graphics;
         InventoryScreen self3 = this;
         this.imageBank.getImage(60);
         GameCanvas.drawClip(self3.imageBank.image, 111, 125, 0, 0, 29, 7);
         GameCanvas.drawClip(self3.imageBank.image, 111, 143, 0, 7, 29, 7);
         self3.imageBank.getImage(25);
         GameCanvas.drawClip(self3.imageBank.image, 136, 125, 0, 0, 62, 8);
         GameCanvas.drawClip(self3.imageBank.image, 136, 143, 0, 8, 62, 8);
         // black out the empty part of each bar
         barGfx.setColor(0);
         // The bars are 52 (hit points) and 45 (magic points) pixels wide. The black part starts
         // where the current value ends; for example 30 of 60 hit points blacks out 26 pixels from
         // x = 165. A maximum of zero would divide by zero.
         barGfx.fillRect(139 + hpCur * 52 / EnemyData.hpMax, 127, (EnemyData.hpMax - hpCur) * 52 / EnemyData.hpMax, 4);
         barGfx.setColor(0);
         barGfx.fillRect(139 + mpShown * 45 / EnemyData.mpMax, 145, (EnemyData.mpMax - mpShown) * 45 / EnemyData.mpMax, 4);
         self3.drawLabeledNumber(162, 118, hpCur, EnemyData.hpMax);
         self3.drawLabeledNumber(162, 136, mpShown, EnemyData.mpMax);
         return;
      }
      case 1:
         this.drawShopPanel(graphics, this.helpTimer, 0);
         return;
      case 2:
         this.drawShopPanel(graphics, this.helpTimer, 0);
         if (!this.cheatOn) {
            switch(GameCanvas.prevKey) {
            case -7:
               this.confirming = false;
               this.lastChoice = 1;
               break;
            case -6:
            case -5:
            case 53:
               // Slot 0 cannot be chosen and shows message 45; other slots go on only if
               // affordableB allows it, otherwise message 30 is shown.
               if (this.cursor3 == 0) {
                  String message = MessageTable.dialogMessages[45];
                  int duration = 15;
                  String text = message;
                  InventoryScreen self = this;
                  this.showTimedMessage(text, duration, false);
                  this.confirming = false;
               } else if (this.affordableB[this.cursor3]) {
                  cursorPos = 0;
                  this.cheatOn = true;
                  blinking = true;
               } else {
                  String message = MessageTable.dialogMessages[30];
                  int duration = 15;
                  String text = message;
                  InventoryScreen self = this;
                  this.showTimedMessage(text, duration, false);
                  this.confirming = false;
               }

               // lastChoice ends at 0 whatever happened here.
               this.lastChoice = 1;
               this.lastChoice = 0;
               break;
            default:
               break;
            }
         }

         this.handleSlotSwap(graphics);
         return;
      case 3: {
         Graphics graphics1 = graphics;
         InventoryScreen self = this;
         if (!self.gridActive) {
            self.cursor3 = -1;
         }

         int slot = 0;

         // 7 x 5 item grid
         for(int row = 0; row < 5; ++row) {
            for(int col = 0; col < 7; ++col) {
               int index;
               // Cells beyond the item count are drawn empty. The grid always has 35 cells, so the
               // cursor can rest on an empty one.
               if ((index = row * 7 + col) >= 0 && index < self.itemTypes.length) {
                  self.drawItemSlot(34 + col * 25, 123 + row * 25, rowOffset(self.itemTypes[index], self.itemIds[index]), self.cursor3 == index, self.getStock(self.itemTypes[index], self.itemIds[index]));
               } else {
                  self.drawItemSlot(34 + col * 25, 123 + row * 25, -1, self.cursor3 == index, 0);
               }
            }
         }

         if (self.cursor3 >= 0 && self.cursor3 < self.itemIds.length) {
            String label;
            String labelCopy = label = self.getLabel(self.itemTypes[self.cursor3], self.itemIds[self.cursor3]);
            // This centres the label on the 240 pixel screen: (240 - width) / 2, because the shift
            // binds more loosely than the subtraction.
            int labelX = 240 - GameCanvas.font.stringWidth(label) >> 1;
            int labelY = 250;
            int boxX = labelX;
            String shown = labelCopy;
            ImageUtil.fillAlpha(boxX, 250, GameCanvas.font.stringWidth(shown) + 4, 20, 0, 50);
            GameCanvas.graphics.setColor(12600064);
            GameCanvas.graphics.drawRect(boxX, 250, GameCanvas.font.stringWidth(shown) + 4, 20);
            GameCanvas.graphics.setColor(-1);
            GameCanvas.graphics.drawString(shown, boxX + 2, 251, 20);
         }

         self.imageBank.getImage(64);
         graphics1.drawImage(self.imageBank.image, 34, 106, 20);
         self.drawLabeledNumber(68, 108, self.itemTypes.length, 35);
         self.imageBank.getImage(63);
         graphics1.drawImage(self.imageBank.image, 198, 108, 24);
         self.drawNumber(190, 108, globalCounter, true, 1);
         self.imageBank.getImage(65);
         // The icon is moved 7 pixels left for each digit of the counter so it stays next to the
         // number.
         graphics1.drawImage(self.imageBank.image, 190 - new StringBuffer(String.valueOf(globalCounter)).toString().length() * 7, 104, 24);
         if (!self.gridActive && !self.confirming) {
            switch(GameCanvas.prevKey) {
            case -6:
            case -5:
            case -2:
            case 53:
            case 56:
               self.cursor3 = 0;
               self.gridActive = true;
               break;
            default:
               break;
            }
         } else {
            ImageUtil.fillAlpha(29, 50, 182, 38, 0, 70);
            int kind = 0;
            if (self.gridActive && !self.confirming && !self.cheatOn && !self.paused) {
               // move the cursor over the grid or open the popup for the selected item
               switch(GameCanvas.prevKey) {
               case -7:
                  self.cursor3 = 0;
                  self.gridActive = false;
                  break;
               case -6:
               case -5:
               case 53:
                  if (self.cursor3 < self.itemTypes.length) {
                     self.confirming = true;
                     // Types 1 and 3, and type 2 with id 4..6, can be used, so their popup opens
                     // on option 3. Every other item opens on option 1, the description.
                     if (self.itemTypes[self.cursor3] != 3 && self.itemTypes[self.cursor3] != 1
                           && (self.itemTypes[self.cursor3] != 2 || self.itemIds[self.cursor3] < 4 || self.itemIds[self.cursor3] > 6)) {
                        self.blinkTimer = 1;
                        break;
                     }
                     self.blinkTimer = 3;
                  }
                  break;
               case -4:
               case 54:
                  self.cursor3 = GameCanvas.wrapIncrement(self.cursor3, 35, true);
                  break;
               case -3:
               case 52:
                  self.cursor3 = GameCanvas.wrapDecrement(self.cursor3, 35, true);
                  break;
               case -2:
               case 56:
                  self.cursor3 += 7;
                  self.cursor3 %= 35;
                  break;
               case -1:
               case 50:
                  // Pressing up on the top row leaves the grid. The cursor still moves by the wrap
                  // that follows, but it is reset to 0 when the grid is entered again.
                  if (self.cursor3 >= 0 && self.cursor3 <= 6) {
                     self.cursor3 = 0;
                     self.gridActive = false;
                  }
                  // Adding 35 before the modulo keeps the result in 0..34, since Java's % can
                  // return a negative value.
                  self.cursor3 -= 7;
                  self.cursor3 += 35;
                  self.cursor3 %= 35;
                  break;
               default:
                  break;
               }
            } else {
               if (self.cursor3 >= 0 && self.cursor3 < self.itemTypes.length) {
                  kind = self.itemTypes[self.cursor3];
               }

               boolean usable = kind == 3 || kind == 1 || kind == 2 && self.itemIds[self.cursor3] >= 4 && self.itemIds[self.cursor3] <= 6;
               if (self.confirming) {
                  int extra = 0;
                  switch(self.itemTypes[self.cursor3]) {
                  case 0:
                  case 2: {
                     boolean[] flags = self.ownedFlags;
                     int[] ids = self.itemIds;
                     int slotIdx = self.cursor3;
                     break;
                  }
                  default:
                     break;
                  }

                  // the popup opens under the selected cell, kept inside the grid on the last column
                  int col = self.cursor3 % 7 == 6 ? 5 : self.cursor3 % 7;
                  // Usable items get an 80 pixel popup with four options; the others get 40 pixels
                  // and two options.
                  self.drawFrame2(34 + col * 25, 123 + self.cursor3 / 7 * 25 + 25, 50, usable ? 80 : 40);
                  self.drawOptionRow(34 + col * 25, 123 + self.cursor3 / 7 * 25 + 25, self.blinkTimer, usable ? 15 : 3, usable ? 29984 : 32, usable ? 4 : 2);
               }

               if (self.confirming && !self.cheatOn) {
                  switch(GameCanvas.prevKey) {
                  case -7:
                     self.confirming = false;
                     self.blinkTimer = 0;
                     break;
                  case -6:
                  case -5:
                  case 53:
                     switch(self.blinkTimer) {
                     case 0:
                        self.confirming = false;
                        break;
                     case 1: {
                        String label = self.getDescription(self.itemTypes[self.cursor3], self.itemIds[self.cursor3]);
                        int index = -1;
                        String text = label;
                        InventoryScreen self2 = self;
                        // Index -1 shows the description as a message with no timeout, so it stays
                        // until a key closes it.
                        self.showTimedMessage(text, index, false);
                        self.confirming = false;
                        break;
                     }
                     case 2:
                        switch(self.itemTypes[self.cursor3]) {
                        case 2:
                           switch(self.itemIds[self.cursor3]) {
                           case 4:
                              queuedCounts[0] = argValue;
                              break;
                           case 5:
                              queuedCounts[1] = argValue;
                              break;
                           case 6:
                              queuedCounts[2] = argValue;
                              break;
                           default:
                              break;
                           }

                           // cellY counts what is left of each type 2 id. When it reaches zero the
                           // popup closes and the mode is set to 8.
                           --self.cellY[self.itemIds[self.cursor3]];
                           if (self.cellY[self.itemIds[self.cursor3]] <= 0) {
                              self.blinkTimer = 0;
                              self.confirming = false;
                              self.setModeValue(8);
                           }
                           break;
                        case 3: {
                           int extra = 0;
                           if (self.itemIds != null && self.cursor3 >= 0 && self.cursor3 < self.itemIds.length) {
                              int dp;
                              // ids 0-2 restore a share of the hit points, 3-5 of the magic points
                              switch(self.itemIds[self.cursor3]) {
                              case 0:
                                 // For example, with 150 maximum hit points id 0 restores 30, id 1
                                 // restores 60 and id 2 restores 120, never going past the
                                 // maximum. Magic gets 50%, 75% or the full amount.
                                 dp = EnemyData.hpMax * 20 / 100;
                                 EnemyData.hpCur = addClamped(EnemyData.hpCur, dp, EnemyData.hpMax);
                                 break;
                              case 1:
                                 dp = EnemyData.hpMax * 40 / 100;
                                 EnemyData.hpCur = addClamped(EnemyData.hpCur, dp, EnemyData.hpMax);
                                 break;
                              case 2:
                                 dp = EnemyData.hpMax * 80 / 100;
                                 EnemyData.hpCur = addClamped(EnemyData.hpCur, dp, EnemyData.hpMax);
                                 break;
                              case 3:
                                 dp = EnemyData.mpMax * 50 / 100;
                                 EnemyData.mpCur = addClamped(EnemyData.mpCur, dp, EnemyData.mpMax);
                                 break;
                              case 4:
                                 dp = EnemyData.mpMax * 75 / 100;
                                 EnemyData.mpCur = addClamped(EnemyData.mpCur, dp, EnemyData.mpMax);
                                 break;
                              case 5:
                                 dp = EnemyData.mpMax;
                                 EnemyData.mpCur = addClamped(EnemyData.mpCur, dp, EnemyData.mpMax);
                                 break;
                              default:
                                 break;
                              }
                           }

                           // cellX counts what is left of each type 3 id, and works the same way
                           // as cellY above.
                           --self.cellX[self.itemIds[self.cursor3]];
                           if (self.cellX[self.itemIds[self.cursor3]] <= 0) {
                              self.blinkTimer = 0;
                              self.confirming = false;
                              self.setModeValue(8);
                           }
                           break;
                        }
                        default:
                           break;
                        }

                        self.confirming = false;
                        break;
                     case 3:
                        blinking = true;
                        self.cheatOn = true;
                        cursorPos = 0;
                        self.lastChoice = -1;
                        self.confirming = false;
                        break;
                     default:
                        break;
                     }
                     break;
                  default:
                     break;
                  }
               }
            }
         }

         this.handleSlotSwap(graphics);
         return;
      }
      case 4:
         this.detailPanel.draw(40, 100, this, 20);
         return;
      case 5:
         this.handleInput();
         this.drawCellIcon(30, 100, 180, 160, 0, -1);
         break;
      default:
         break;
      }

   }
}
