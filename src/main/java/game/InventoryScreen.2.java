package game;

import javax.microedition.lcdui.Image;
import unnamed.ActivationRequest;
import unnamed.BillingRequest;
import unnamed.Config;
import unnamed.GameCanvas;
import unnamed.RegionListener;
import unnamed.Resolver;
import unnamed.ScriptInterpreter;
import unnamed.SimpleGroups;
import unnamed.StoryView;
import unnamed.StreamLoader;
import unnamed.TextPanel;

/**
 * Acts as the menu host's resolver and region listener, and sets up and releases per-screen
 * resources as MenuScreen.screenId changes.
 */
public final class InventoryScreen implements Resolver, RegionListener {
    private MenuScreen host = null;
    private TextPanel detailPanel;
    private SimpleGroups animator;
    private int blinkTick;

    private Config rawImage;
    public Config imageBank;
    private Config coverImages;
    public Config bgSprites;
    private Config barImage;
    private Config djImages;

    private int[] itemIds;
    public boolean[] slotFlags;
    public int[] slotValues;
    public boolean[] ownedFlags;

    public static final int[] GRID_X;
    public static final int[] BONUS_SLOTS;

    public String[] itemNames;
    public int[] menuCosts;
    public int[] itemLevels2;

    private int elapsed = 0;
    private int flashLevel = 20;
    private int roundCount = 0;
    private boolean hintActive = false;
    private boolean dirty = false;
    private boolean fadeOut = false;
    private boolean dropsActive = false;
    private int comboCount = 0;
    private int bestCombo = 0;
    private StoryView canvasView;
    private int[] iconPositions;
    private int[] pressedIconPositions;
    private int[] labelPositions;
    private int shiftX;
    private int shiftY;
    private int shiftTick;
    private int shiftDirection;
    private int[] buttonX;
    private int[] buttonY;
    private int[] buttonEnabled;
    private int pressedButton;
    public boolean[] stageCleared;
    private boolean mapActive;
    private int difficulty;
    public int gold;
    private int tickCount;
    private boolean toggleOn;
    private int[] percentSteps;
    private int stepCount;
    private int level;
    private int pageIndex;
    private int cursorIndex;
    private int menuIndex;
    private int visibleRows;
    private int cursor;
    private int scrollTop;
    private int speedLevel;
    private final byte[] weekdayOrder;
    private int dayIndex;
    private int dayCount;
    private int eventIndex;
    private boolean hintShown;
    private int fadeStage;
    private int fadeDirection;
    private int fadeTick;
    private int popupTick;
    private TextPanel popupPanel;
    private int popupDelay;
    public boolean paused;
    private int pauseTick;
    public boolean actionPressed;
    private int lastKey;
    private int helpTimer;
    public int cursor3;
    private boolean confirmShown;
    private int bonusCount;
    private int bonusTotal;
    private int bonusTick;
    public int highScore;
    public int lastScore;
    String statusText;
    private boolean textReady;
    private int buyQuantity;
    private int buyTick;
    private String[] messageLines;
    private int messageIndex;
    private int[] priceSteps;
    private int priceIndex;
    private boolean purchasePending;
    private int dialogType;
    private int dialogStep;
    private int dialogDuration;
    public int[] breakpoints;

    /**
     * Loads lazily: a non-null field is never rebuilt. If construction throws, the trace is
     * printed and the field stays null, so a later call tries again.
     */
    private void loadRawImages() {
        if (rawImage == null) {
            try {
                this.rawImage = new Config("raw", 1, 1);
            } catch (Exception err) {
                err.printStackTrace();
            }
        }
    }

    private void loadDjImages() {
        if (this.djImages == null) {
            try {
                this.djImages = new Config("dj", 37, 37);
            } catch (Exception err) {
                err.printStackTrace();
            }
        }
    }

    public InventoryScreen(MenuScreen hostIn) {
        // The three position tables have 40 entries each and are read alongside one another, so
        // their lengths must stay equal.
        this.iconPositions = new int[]{
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                145, 166, 194, 152, 175, 142, 190, 108,
                0, 0, 0, 0, 0, 0, 0, 0,
                89, 57, 0, 0, 187, 16, 119, 14
        };
        this.pressedIconPositions = new int[]{
                155, 291, 185, 265, 217, 222, 0, 0, 100, 283,
                50, 284, 12, 290, 2, 246, 138, 163, 176, 151,
                175, 141, 189, 108, 20, 176, 12, 127, 61, 93,
                0, 63, 89, 55, 135, 58, 175, 16, 117, 12
        };
        this.labelPositions = new int[]{
                157, 252, 189, 226, 211, 181, 96, 138, 97, 245,
                59, 246, 16, 250, 9, 199, 139, 127, 177, 118,
                168, 102, 192, 72, 29, 144, 23, 103, 69, 56,
                17, 26, 84, 20, 136, 44, 190, -2, 117, -5
        };
        this.shiftX = 0;
        this.shiftY = 0;
        this.shiftTick = 0;
        this.shiftDirection = -2;
        // buttonX, buttonY and buttonEnabled each hold 5 entries and are indexed together, so
        // their lengths must stay equal.
        this.buttonX = new int[]{128, 106, 30, 105, 175};
        this.buttonY = new int[]{251, 197, 207, 229, 230};
        this.buttonEnabled = new int[]{1, 0, 1, 1, 1};
        // A value of -1 lies outside 0..4, so it matches none of the five buttons.
        this.pressedButton = -1;
        // This has 20 entries, as do breakpoints below. The breakpoints rise strictly from 3 to
        // 79.
        this.stageCleared = new boolean[20];
        this.mapActive = false;
        this.difficulty = 1;
        this.gold = 0;
        this.tickCount = 0;
        this.toggleOn = false;
        // stepCount holds the length of percentSteps, which is 4. Change both together.
        this.percentSteps = new int[]{0, 50, 75, 100};
        this.stepCount = 4;
        this.level = 1;
        this.pageIndex = 0;
        this.menuIndex = 0;
        this.visibleRows = 5;
        this.cursor = 0;
        this.scrollTop = 0;
        this.speedLevel = 2;
        // Seven entries, one for each value from 1 to 7, starting at 5.
        this.weekdayOrder = new byte[]{5, 6, 7, 1, 2, 3, 4};
        this.dayIndex = 0;
        this.dayCount = 1;
        this.eventIndex = 0;
        this.hintShown = false;
        this.fadeStage = -5;
        this.fadeDirection = 1;
        this.fadeTick = 0;
        this.popupTick = 0;
        this.popupPanel = null;
        this.popupDelay = 10;
        this.paused = false;
        this.pauseTick = 0;
        this.actionPressed = true;
        this.lastKey = -1;
        this.confirmShown = false;
        this.bonusCount = 0;
        this.bonusTotal = 0;
        this.bonusTick = 0;
        this.highScore = 0;
        this.lastScore = 0;
        this.statusText = "";
        this.textReady = false;
        this.buyQuantity = 1;
        this.buyTick = 0;
        this.messageLines = null;
        this.messageIndex = 0;
        this.priceSteps = new int[]{10, 20, 30, 20};
        this.priceIndex = 0;
        this.purchasePending = false;
        // -1 for dialogType and dialogStep marks that no dialog is running.
        this.dialogType = -1;
        this.dialogStep = -1;
        this.dialogDuration = 0;
        this.breakpoints = new int[]{
                3, 4, 7, 11, 12, 15, 19, 24, 29, 33, 38, 42, 48, 52, 56, 61, 66, 70, 74, 79
        };

        this.host = hostIn;
        GameCanvas gc = host.owner;
        // rawImage has to exist before the StreamLoader is built with it below. If loading failed,
        // the loader receives null.
        this.loadRawImages();
        // The tables are set up before the key handler's first load runs.
        ScriptInterpreter.initTables();

        host.keyHandler = new StreamLoader(host, this.rawImage);
        host.keyHandler.load(1);
    }

    private void loadUiImages() {
        if (this.imageBank == null) {
            try {
                this.imageBank = new Config("ui", 77, 77);
            } catch (Exception err) {
                err.printStackTrace();
            }
        }
    }

    public final void initStory() {
        this.loadStoryImages();
    }

    private void loadStoryImages() {
        if (this.bgSprites == null) {
            try {
                this.bgSprites = new Config("story", 38, 38);
            } catch (Exception err) {
                err.printStackTrace();
            }
        }
    }

    /**
     * Runs when the menu switches to MenuScreen.screenId and prepares only that screen's state.
     * Most cases return right away. The cases that break leave the switch with nothing further to
     * do.
     */
    public final void setMode() {
        System.out.println("mode: " + MenuScreen.screenId);
        switch (MenuScreen.screenId) {
            case 0:
                // The cover animator and images are created only once. Later visits to screen 0
                // only reset the fade and hint state.
                if (animator == null) {
                    animator = new SimpleGroups(this, "coverdata", 24);
                }
                if (coverImages == null) {
                    try {
                        this.coverImages = new Config("cover", 18, 18);
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                }
                this.loadRawImages();
                ActivationRequest.reset();
                // A fade stage of -5 restarts the cover fade from its start value.
                fadeStage = -5;
                hintShown = false;
                blinkTick = 0;
                return;
            case 2:
                host.exitRequested = false;
                host.frameImage = null;
                // The background image loads only once. A failed load is ignored and leaves
                // bgImage null.
                if (host.bgImage == null) {
                    try {
                        host.bgImage = Image.createImage("/logo/hotG.png");
                    } catch (Exception ignored) {
                    }
                }
                this.loadUiImages();
                cursor = 0;
                // -1 leaves no entry selected until the cursor moves.
                cursorIndex = -1;
                menuIndex = 0;
                return;
            case 3:
            case 9:
                // Screens 3 and 9 share this panel and differ only in the text id: 2 for screen 9,
                // 168 for screen 3.
                if (detailPanel == null) {
                    detailPanel = new TextPanel();
                }
                try {
                    detailPanel.setText(rawImage
                            .getText(MenuScreen.screenId == 9 ? 2 : 168));
                } catch (Exception err) {
                    // On failure the panel keeps whatever text it had before, and it is still
                    // wrapped and colored below.
                    System.out.println("error on load help txt");
                }
                detailPanel.setColorA(0x5cdee8);
                detailPanel.wrapText(210, 240, '|');
                detailPanel.initScrollbar(10);
                return;
            case 4:
                this.loadRawImages();
                this.loadUiImages();
                this.showChoice(MessageTable.dialogMessages[41], true, 0);
                break;
            case 7:
                this.helpTimer = 0;
                this.cursor3 = 0;
                // Arriving from screen 8, 10 or 3 starts helpTimer at 5 instead of 0.
                if (MenuScreen.previousScreen == 8 || MenuScreen.previousScreen == 10
                        || MenuScreen.previousScreen == 3) {
                    this.helpTimer = 5;
                }
                return;
            case 8:
                // A nonzero pending mode sends the menu back to mode 0 instead of staying on
                // screen 8.
                if (GameCanvas.pendingMode != 0) {
                    changeMode(0);
                    return;
                }
                break;
            case 10:
                return;
            case 11:
                this.buyQuantity = 1;
                this.loadDjImages();
                // Panel 0 is shown while no high score exists yet, and panel 1 after that.
                this.setPanel(this.highScore == 0 ? 0 : 1);
                return;
            case 12:
            case 13:
                this.helpTimer = 0;
                this.cursor3 = 0;
                this.loadDjImages();
                // With difficulty 1, screen 12 uses panel 6 and screen 13 uses panel 7. Any other
                // difficulty uses 3 and 4.
                this.setPanel(
                        this.difficulty == 1 ? MenuScreen.screenId == 12 ? 6 : 7 : MenuScreen.screenId == 12 ? 3 : 4);
                // An empty item list shows message 24 followed by 25 for screen 12 or 26 for
                // screen 13, and nothing else is set up.
                if (this.itemIds.length <= 0) {
                    String string = MessageTable.dialogMessages[24]
                            + (MenuScreen.screenId == 12
                            ? MessageTable.dialogMessages[25]
                            : MessageTable.dialogMessages[26]);
                    boolean flag = false;
                    this.showTimedMessage(string, -1, flag);
                    return;
                }
                break;
            case 14:
                this.elapsed = 0;
                if (this.barImage == null) {
                    try {
                        this.barImage = new Config("map", 55, 55);
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                }
                // elapsed is zeroed above so that the map screen's timing starts fresh on every
                // entry.
                this.mapActive = true;
                return;
            case 15:
                this.loadStoryImages();
                this.loadScript(161, 0);
                return;
            case 16:
                this.loadStoryImages();
                this.loadScript(9, 1);
                return;
            case 17:
                this.loadStoryImages();
                this.loadScript(9, 1);
                return;
            case 18:
                this.loadStoryImages();
                // This resets all round state before screen 18 starts, and MessageTable counting
                // begins again at 1.
                this.flashLevel = 100;
                this.roundCount = 0;
                this.hintActive = false;
                this.dirty = false;
                this.fadeOut = false;
                this.dropsActive = false;
                this.comboCount = 0;
                this.bestCombo = 0;
                MessageTable.startIndex = 1;
                return;
            case 21:
                this.buyQuantity = 1;
                this.loadDjImages();
                return;
            case 120:
                // Message text is split into lines 230 wide, with 6 as the line argument. Screen
                // 122 uses the same split.
                host.lines = MenuScreen.splitText(((BillingRequest) null).getMessage(), 230, 6);
                return;
            case 121:
                ((BillingRequest) null).reset();
                ((BillingRequest) null).setParam("sender", "202");
                ((BillingRequest) null).setParam("cpId", "YOUR_CP_ID");
                ((BillingRequest) null).setParam("cpServiceId", "YOUR_CP_SERVICE_ID");
                ((BillingRequest) null).setParam("channelId", "1000");
                ((BillingRequest) null).send();
                host.sendState = 0;
                return;
            case 122:
                host.lines = MenuScreen.splitText(host.resultMessage, 230, 6);
                return;
            case 123:
                // The frame image loads only once. Either way the method returns, and a failed
                // load leaves frameImage null.
                if (host.frameImage == null) {
                    try {
                        host.frameImage = Image.createImage("/logo/last.png");
                        return;
                    } catch (Exception ignored) {
                        return;
                    }
                }
                break;
            case 124:
                return;
            case 125:
                // The canvas is deactivated before the host shuts down.
                GameCanvas.setActive(false);
                host.shutdown();
                return;
            default:
                break;
        }
    }

    /**
     * Releases resources according to the screen being left, MenuScreen.previousScreen, so it must
     * match what setMode loaded for that screen. Screens not listed release nothing.
     */
    public final void releaseImages() {
        switch (MenuScreen.previousScreen) {
            case 0:
                // These fields are dereferenced without null checks, so they must have been loaded
                // when that screen was entered. The fields keep their references after release, so
                // the lazy loaders above will not build new objects for them.
                this.coverImages.release();
                this.animator.release();
                return;
            case 2:
                this.imageBank.release();
                this.animator.release();
                this.rawImage.release();
                this.coverImages.release();
                return;
            case 14:
                this.imageBank.release();
                this.barImage.release();
                return;
            case 18:
                // Screen 18 may be left before a view or the story images exist, hence the null
                // checks. Clearing canvasView drops the released view.
                if (canvasView != null) {
                    this.canvasView.release();
                }

                this.canvasView = null;
                if (this.bgSprites != null) {
                    this.bgSprites.release();
                }
                return;
        }
    }
}
