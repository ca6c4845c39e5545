package game;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import unnamed.ActivationRequest;
import unnamed.Config;
import unnamed.EnemyAi;
import unnamed.FrameSet;
import unnamed.GameCanvas;
import unnamed.ImageUtil;
import unnamed.MapView;
import unnamed.RegionListener;
import unnamed.Resolver;
import unnamed.ScreenSize;
import unnamed.SimpleGroups;
import unnamed.StreamLoader;
import unnamed.TextPanel;
import unnamed.WaterWave;

/**
 * The instance is passed as `this` to the SimpleGroups cover animator and to the TextPanel drawing
 * calls, in addition to being the per-screen controller that MenuScreen drives through
 * enterScreen, render and releaseImages.
 */
public final class InventoryScreen
        implements unnamed.Resolver, RegionListener {

    /**
     * Maps main-menu row i (0..6) to its label row in strip 44, where each label is 21 pixels
     * high: row 0 shows label 5 and row 3 shows label 1. The selection switch in render acts on
     * the row index, not the label, and label 7 (row 2) also gets host.drawAnimation beside it.
     */
    private final byte[] mainMenuLabelRows = {5, 6, 7, 1, 2, 3, 4};
    private int hintIndex = 0;
    /**
     * Pointer bob for the selected main-menu row. The step flips only after the offset has left
     * 0..10, so the offset really swings from -1 to 11: 0, 1, ..., 11, then 10 down to -1, and
     * back up.
     */
    private int pointerBobStep = 1;
    private int pointerBobOffset = 0;
    /**
     * Set by the first key press seen on the cover screen. Until then fadeStage loops between 12
     * and 15 with the prompt blinking; afterwards it climbs on to 24, where the main menu is
     * requested.
     */
    private boolean coverKeyPressed = false;



    // Marks bit i in the flag mask.
    private void setFlag(int i) {
        // Java uses only the low five bits of the shift count, so only i in 0..31 names a distinct
        // bit; drawMap tests bits 0..19, one per map node.
        blinkingNodeMask |= 1 << i;
    }
    /**
     * Owning MenuScreen. It supplies screen changes, the script runner and its overlay state, the
     * game session and shared images such as bgImage and exitBackground.
     */
    private MenuScreen host = null;
    /**
     * Scrolling text for the help screens 3 and 9 and for the hint tab (menuTab 4); created on
     * first use and refilled each time one of them opens.
     */
    private TextPanel detailPanel;
    /**
     * Cover animation of 24 frames built from "coverdata" on the first entry to screen 0;
     * drawScene selects its frame from the fade stage, and leaving screens 0 or 2 releases it.
     */
    private unnamed.SimpleGroups animator;
    /**
     * Frame counter of the cover prompt: image 11 is drawn while blinkTick % 8 < 4, so it shows
     * for four frames and hides for four.
     */
    private int blinkTick;
    /**
     * The "raw" resource. Entry 0 is the menu background, and openStreamAt also serves text from
     * it: entries 4..8 hold the five item tables, 2 and 168 the two help texts, and loadScript and
     * the script runner read their scripts from it too.
     */
    private unnamed.Config rawImage;
    public unnamed.Config uiImages;
    /**
     * Cover sheet, loaded on entering screen 0. The main menu also draws its frame 15 behind each
     * row, so leaving either screen 0 or screen 2 releases it.
     */
    private unnamed.Config coverImages;
    /**
     * Story sheet with backgrounds, portraits (from frame 13 on) and the stage overlays. Several
     * screens and script overlays load it lazily, and leaving screen 18 releases it.
     */
    public unnamed.Config storyImages;
    /**
     * Map sheet for screen 14: bar frames 0..13, background 14, links 15..33, bubbles 34 and 35
     * and node images from 36 on.
     */
    private unnamed.Config mapImages;
    /** Item icons */
    private unnamed.Config itemIcons;
    /** Item type per cell */
    private int[] itemTypes;
    /** Item id per cell */
    private int[] itemIds;
    /**
     * First visible row of the five-row lists in the shop panels and the potion shop. The key
     * handlers keep listCursor within listScrollTop..listScrollTop + 4.
     */
    public int listScrollTop = 0;
    /**
     * Names, descriptions, column-1 values and maximum levels of the entries in text table 4.
     * These entries form shop tab 1, pause tab 1 and item type 4.
     */
    private String[] skillNames;
    private String[] skillDescriptions;
    private int[] itemPrices;
    private int[] skillMaxLevels;
    /**
     * Current level of each table-4 entry: 0 after the table loads, 1 once bought on shop tab 1,
     * then raised by the upgrade panel up to skillMaxLevels. Saved at offset 5553.
     */
    public int[] skillUpgradeLevels;
    /**
     * Whether each table-4 entry has been bought on shop tab 1; list 7 shows only these. Saved at
     * offset 5265.
     */
    public boolean[] skillUnlocked;
    /**
     * Names, descriptions, column-1 values and maximum levels of the entries in text table 1.
     * These entries form shop tab 2, pause tab 2 and item type 1.
     */
    private String[] partnerSkillNames;
    private String[] partnerSkillDescriptions;
    private int[] itemLevels;
    private int[] partnerSkillMaxLevels;
    /**
     * Level of each table-1 entry, set to 1 on purchase and raised by the upgrade panel. Saved at
     * offset 4401.
     */
    public int[] partnerSkillLevels;
    /**
     * Whether each table-1 entry has been bought. It decides whether pause tab 2 may put an entry
     * in a quick slot, and list 4 shows only these. Saved at offset 3969.
     */
    public boolean[] partnerSkillUnlocked;
    /**
     * True where column 4 of table 1 is 1; list 3 shows only these entries. Saved at offset 4833.
     */
    public boolean[] enabled;
    /**
     * Tab-2 cost in drawShopPanel is (level * speedTable[id] + GRID_X[id]) * BONUS_SLOTS[id]: id 0
     * at level 2 costs (20 + 35) * 2 = 110, and ids 1..3 give 0. All three tables have nine
     * entries and are indexed by table-1 id.
     */
    public static final int[] speedTable = {10, 0, 0, 0, 10, 10, 5, 15, 20};
    public static final int[] GRID_X = {35, 0, 0, 0, 40, 45, 50, 55, 60};
    public static final int[] BONUS_SLOTS = {2, 0, 0, 0, 2, 2, 2, 2, 2};
    /**
     * Tab-1 price in drawShopPanel is level * goldPriceMul[id] + goldPriceAdd[id]: id 2 at level 3
     * costs 3 * 15 + 150 = 195. Six entries, indexed by table-4 id.
     */
    public static final int[] goldPriceMul = {10, 10, 15, 15, 20, 20};
    public static final int[] goldPriceAdd = {130, //0x82
            140, //0x8c
            150, //0x96
            160, //0xa0
            170, //0xaa
            180 //0xb4
    };
    /**
     * Potion data from text table 3. potionIconIds is added to 25 for the shop icons, potionPrices
     * is twice column 3, and potionCounts, saved at 5844, is how many of each the player holds.
     */
    public String[] potionNames;
    private String[] potionDescriptions;
    private int[] potionIconIds;
    private int[] potionPrices;
    public int[] potionCounts;
    /**
     * Tool data from text table 2. toolCounts, saved at 6996, holds the stock of each tool.
     * Entries 0..3 also pay for the skill shops, and entry 8 receives keys bought in the key shop.
     */
    public String[] toolNames;
    private String[] toolDescriptions;
    private int[] toolPrices;
    public int[] toolCounts;
    /**
     * True where column 3 of table 2 is 1. Elsewhere only its length is read, as the bound of the
     * tool pass in list 8.
     */
    private boolean[] ownedFlags;
    /**
     * Quest item data from text table 0. questItemCounts, saved at 8724, is the stock of each
     * item, and skillLevels holds column 1 of this table.
     */
    public String[] questItemNames;
    private String[] questItemDescriptions;
    private int[] skillLevels;
    public int[] questItemCounts;
    public int buyState = 0;
    // Bit mask of map nodes that blink.
    private int blinkingNodeMask = 0;
    /**
     * Alpha of script overlay 2, a black fade drawn at 20, 40, 60 and 80 on four frames; on
     * reaching 100 the script resumes and the value returns to 20.
     */
    private int bandWipeAlpha = 20;
    private TextPanel storyText;
    private TextPanel scriptLines;
    private int frameCounter = 0;
    /**
     * Line index of the next (type, frame, text) triple in scriptLines, so it grows by 3 per
     * dialogue entry and 12 means four entries have been shown. drawStage and drawOverlays time
     * stage effects on the values 12, 15, 21 and 24.
     */
    private int scriptPos = 0;
    /**
     * Portrait of the current dialogue entry. The type picks sheet frame 13 + type and a size pair
     * in portraitSizes, the frame picks the column inside it, and portraitOnRight mirrors it onto
     * the right edge.
     */
    private int portraitType;
    private int portraitFrame;
    private boolean portraitOnRight = false;
    /**
     * Scroll speed of the intro text: 5 while key 5 or fire is held, 1 otherwise.
     */
    private int textScrollStep = 1;
    /**
     * Fade alpha shared by the intro and dialogue screens; 120 means no fade is running, and only
     * then does the dialogue take keys.
     */
    public int fadeAlpha = 120;
    /**
     * 28 values, so 14 (width, height) pairs for portrait types 0..13.
     */
    private int[] portraitSizes = new int[]{
            52, 58, 56, 55, 85, 75, 43, 59, 46, 63,
            37, 44, 41, 60, 80, 100, 83, 90, 41, 48, 40,
            62, 63, 69, 76, 91, 121, 106
    };
    /**
     * Dialogue arrow frame, cycling 0..3: frame 3 shows the other half of image 6 and removes the
     * 4-pixel lift of image 5.
     */
    private int animFrame = 0;
    /**
     * Set when the dialogue script runs out or key 0 is pressed. While it stays set, every frame
     * resumes the running script or starts script 0; only loadScript mode 1 clears it.
     */
    private boolean finished = false;
    /**
     * Caption drawn at the top right of each dialogue screen with a one-pixel white outline.
     */
    private String skipLabel = "0 b\u1ecf qua ";
    /**
     * Story stage of screen 18. setStage writes it and copies it to BattleScene.storyStage;
     * drawStage handles 0..5, and stage 4 moves itself on to 5.
     */
    private int stage = 0;
    /**
     * X of image 10 during the stage-1 slide and, offset by 240, of image 11 in stages 1 and 2.
     * slideDone marks that the first slide has stopped at -120.
     */
    private int slideX = 120;
    private boolean slideDone = false;
    /**
     * Entering screen 18 sets this to 100, so the stage-3 flash draws 100, 80, 60, 40 and 20 and
     * resumes the script as it reaches 0.
     */
    private int flashAlpha = 20;
    /**
     * Height of the blue tint rising from the bottom of the screen; 0 means none, and setStage(4)
     * starts it at 10.
     */
    private int tintHeight = 0;
    /**
     * Overlay switches for the stage 3..5 scenes. drawOverlays turns them on as scriptPos reaches
     * 12, 15, 21 and 24 (hintActive goes off again at 15), and entering screen 18 clears all of
     * them.
     */
    private boolean hintActive = false;
    private boolean dirty = false;
    private boolean fadeOut = false;
    private boolean dropsActive = false;
    /**
     * Frame counter of the hint overlay, 0..3; each of its two images lasts two frames.
     */
    private int hintAnimTick = 0;
    /**
     * Frame counter of the image-28 overlay shown while dirty is set: the image blinks on even
     * counts for the first ten frames, then stays on with the count held at 10.
     */
    private int bestCombo = 0;
    /**
     * The same counter for the overlay pair 32 and 37 shown while fadeOut is set.
     */
    private int hitCount = 0;
    /**
     * Stage-5 water effect, built once from story image 9; releaseImages releases it and drops the
     * reference when screen 18 is left.
     */
    private boolean waterWaveBuilt = false;
    private WaterWave waterWave;
    /**
     * Drop animation tick for the three lanes, 0..7.
     */
    private int laneAnimTick = 0;
    /**
     * Twenty drop slots, where -100 in dropX marks a free slot. setStage(4) allocates them and
     * frees them all.
     */
    private int[] dropX;
    private int[] dropY;
    /**
     * Three (x, y) lane origins for the drop overlay, read as lanes[2i] and lanes[2i + 1].
     */
    private int[] lanes = {109, 231, 130, 207, 183, 207};
    /**
     * Map node the cursor is on, 0..19. Node 3 has no image and is never drawn.
     */
    private int selectedNode = 0;
    /**
     * Nineteen map links, link j joining linkFrom[j] and linkTo[j]. Node numbers here are map node
     * + 4, so 4 stands for node 0. Link j uses map image 15 + j and pair j of linkPositions.
     */
    private int[] linkFrom = {4, 5, 6, 7, 12, 13, 14, 7, 8, 9, 10, 7, 16, 17, 18, 18, 20, 21, 22};
    private int[] linkTo = {5, 6, 7, 12, 13, 14, 15, 8, 9, 10, 11, 16, 17, 18, 19, 20, 21, 22, 23};
    /**
     * 38 values: one (x, y) pair for each of the 19 links.
     */
    private int[] linkPositions = {179, 284, 205, 234, 166, 231, 133, 177, 158, 167, 184, 149, 185, 132, 102, 258, 88, 297, 36,
            302, 13, 266, 48, 202, 39, 169, 54, 129, 46, 92, 80, 76, 114, 70, 161, 54, 143, 19};
    /**
     * Bar positions indexed by (bar index - 4) * 2. Only bar indices 12..15, 20, 22 and 23 are
     * drawn, and those land on the non-zero pairs: index 12 reads entries 16 and 17, giving (145,
     * 166).
     */
    private int[] nodeBarPositions = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            145, 166, 194, 152, 175, 142, 190, 108, 0, 0, 0, 0, 0, 0, 0, 0,
            89, 57, 0, 0, 187, 16, 119, 14};
    /**
     * Top-left of each of the 20 node images, two values per node. Node 3's pair is (0, 0), since
     * it is never drawn.
     */
    private int[] nodePositions = {155, 291, 185, 265, 217, 222, 0, 0, 100, 283, 50, 284, 12, 290, 2, 246, 138, 163, 176, 151, 175,
            141, 189, 108, 20, 176, 12, 127, 61, 93, 0, 63, 89, 55, 135, 58, 175, 16, 117, 12};
    /**
     * Position of the cursor arrow above each of the 20 nodes, two values per node.
     */
    private int[] nodeCursorPositions = {157, 252,  //0
            189, 226,  //1
            211, 181,  //2
            96, 138,  //3
            97, 245,  //4
            59, 246,  //5
            16, 250,  //6
            9, 199,  //7
            139, 127,  //8
            177, 118,  //9
            168, 102,  //10
            192, 72,  //11
            29, 144,  //12
            23, 103,  //13
            69, 56,   //14
            17, 26,   //15
            84, 20,   //16
            136, 44,   //17
            190, -2,   //18
            117, -5    //19
    };
    /**
     * Bar animation phase 0..8. drawProgressBar shows nothing at 0..2, its first frame at 3..5 and
     * its second at 6..8.
     */
    private int phase = 0;
    /**
     * Set to 1 when the cursor moves. It then counts up and returns to 0 five frames later; during
     * those frames every node and link is drawn plain and nothing blinks.
     */
    private int moveDelay = 0;
    /**
     * Counts frames without movement; the selected node and blinking nodes show on even counts.
     */
    private int blinkCounter = 0;
    /**
     * Cursor bob, -2..2. The arrow is raised by |bobOffset|, giving the lift sequence 2, 1, 0, 1,
     * 2.
     */
    private int bobOffset = -2;
    // bubbleX, bubbleY and bubbleFrame each hold 5 entries and are indexed together, so
    // their lengths must stay equal.
    private int[] bubbleX = {128, 106, 30, 105, 175};
    private int[] bubbleY = {251, 197, 207, 229, 230};
    private int[] bubbleFrame = {1, 0, 1, 1, 1};
    /**
     * Shared horizontal step of all five bubbles, flipped when bubble 4 passes x -20 or bubble 2
     * passes x 260.
     */
    private int bubbleSpeed = -1;
    // This has 20 entries, as do nodeStages below. The nodeStages rise strictly from 3 to
    // 79.
    public boolean[] nodeUnlocked = new boolean[20];
    /**
     * Set on entering the map so that the next drawMap call moves the cursor to the node that
     * matches the quest step.
     */
    private boolean nodeSyncPending = false;
    /**
     * Shop tab chosen from the dialogue menu. Tab 1 sells and upgrades the table-4 entries, paid
     * from toolCounts[2] and [3]; tab 2 does the same for table-1 entries, paid from toolCounts[0]
     * and [1].
     */
    private int shopTab = 1;
    /**
     * Save slot under the cursor, 0..2.
     */
    public int selectedSaveSlot = 0;
    /**
     * Row highlighted in the small choice popups; what each row means depends on the popup.
     */
    private int popupChoice = 0;
    /**
     * True while a small choice popup is open. The screens' own key handlers skip their keys while
     * it is set.
     */
    private boolean confirmOpen = false;
    // volumeStepCount holds the length of volumeSteps, which is 4. Change both together.
    private int[] volumeSteps = {0, 50, 75, 100};
    private int volumeStepCount = 4;
    /**
     * Index into volumeSteps, 0..3. It is also written to and read back from save offset 1761.
     */
    private int level = 1;
    /**
     * Animation counter 0..3 for the badges of drawCellIcon kinds 2 and 3.
     */
    private int bonus = 0;
    /**
     * Selected main-menu row. It is -1 on entry, so nothing is highlighted until cursor reaches
     * 10.
     */
    private int cursorIndex;
    private int mainMenuTopRow = 0;
    private int mainMenuVisibleRows = 5;
    /**
     * Frame counter of the main menu, starting at 0 on entry. It drives the slide-in of the rows,
     * and keys are ignored until it passes 10.
     */
    private int cursor = 0;
    private int rewardTimer = 0;
    private int animPhase = 2;
    /**
     * Cover fade. fadeStage starts at -5 and rises every fadeLimit + 1 frames, counted by
     * fadeTicks, so with fadeLimit 1 it goes up every second frame. Negative stages fade in from
     * white, and 0..23 pick the animator frame.
     */
    private int fadeStage = -5;
    private int fadeLimit = 1;
    private int fadeTicks = 0;
    /**
     * Frames the current box has been shown, starting at 1 when it opens; 0 when no box is open.
     */
    private int dialogStep = 0;
    private TextPanel messagePanel = null;
    /**
     * Frames before a message closes by itself. -1 keeps it until a key or an answer, and -5 keeps
     * it until the left soft key.
     */
    private int dialogDuration = 10;
    public boolean dialogOpen = false;
    private int dialogType = 0;
    /**
     * Answer highlighted in a yes/no box. showChoice starts it at true and closeDialog clears it,
     * so every handler reads it before closing the box.
     */
    public boolean yesSelected = true;
    /**
     * Code of the question in a yes/no box: for example 100 deletes a save slot, 10 confirms a
     * purchase and 12 leaves from the system tab. -1 when no question is open.
     */
    private int dialogTarget = -1;
    /**
     * A box with this target is never closed by a key in updateDialog and is drawn even while
     * dialogStep is 0.
     */
    private static int stickyDialogTarget = 110;
    /**
     * Pause-menu tab 0..5: status, table-4 list, table-1 list, item grid, hints and system.
     */
    private int menuTab;
    /**
     * Row or cell under the cursor in the current list, grid or menu.
     */
    public int listCursor;
    /**
     * True while the cursor is inside the 7 x 5 item grid of tab 3.
     */
    private boolean gridActive = false;
    /**
     * Shared gold balance: 1000 at start, 0 on a new game, saved at offset 420. Potions and keys
     * are paid from it.
     */
    public static int goldBalance = 1000;
    /**
     * Scroll offsets of the description line and of the selected list label. -1000 makes the next
     * draw restart the scroll from its start position.
     */
    private int descriptionScrollX = 0;
    private int labelScrollX = 0;
    /**
     * Shared animation counter: the cover overlay cycles it through 0..3, while the item-slot
     * highlight and the key shop cycle it through 0..5.
     */
    private int animFrame2 = 0;
    /**
     * On entering screen 11, potion list 0 is shown while this is zero and list 1 otherwise; it is
     * cleared when a top-up request starts.
     */
    public int coinCount = 0;
    public int posY = 0;
    String message = "";
    /**
     * True while the quantity box of the potion shop is open; the left and right keys keep
     * buyQuantity within 1..99.
     */
    private boolean buyMode = false;
    private int buyQuantity = 1;
    /**
     * Frame counter for drawBackdrop, shared by all instances.
     */
    private static int backdropTick;
    /**
     * Selected button, 0 or 1, in paintMenuButtons; setMenuItems resets it to 0.
     */
    private int dropChance = 0;
    private String[] buttonLabels = null;
    private int lineOffset = 0;
    /**
     * Alpha values cycled through by the cover overlay image 7.
     */
    private int[] animFrames = {10, 20, 30, 20};
    /**
     * Position of the selected label in drawShopPanel, where the purchase and upgrade popups open.
     */
    private int dialogX;
    private int dialogY;
    /**
     * Makes the quick-slot cursor animate. paintSlotRow clears it once its frame counter passes
     * 10.
     */
    private static boolean blinking = false;
    private int slotCursorFrame = 0;
    /** True while the quick-slot assignment overlay is open. */
    private boolean slotAssignOpen = false;
    /**
     * Guards the key that opened a popup. Any value other than 0 makes the next confirm in a shop
     * popup only set it to 0, so a second press is needed; handleSlotSwap waits for 20 in the same
     * way.
     */
    private int lastChoice = -1;
    /**
     * Selected quick slot 0..4 while assigning. 10 means none, which puts the HUD cursor at x 345,
     * beyond the 240-pixel screen.
     */
    public static int quickSlotCursor = 10;
    /** Item type held in each quick slot, -1 when empty */
    public static int[] quickSlotTypes = {-1, -1, -1, -1, -1};
    /** Item id held in each quick slot, -1 when empty */
    public static int[] quickSlotIds = {-1, -1, -1, -1, -1};
    /**
     * Per-slot timestamps, zeroed whenever their slot is emptied.
     */
    private static long[] slotTimes = new long[5];
    /**
     * Background worker started by startWorker; each call replaces the reference.
     */
    private static SleepLoop sleepLoop = null;
    /**
     * Tracks for the random pick in playStateMusic; all three are music numbers in playSound.
     */
    public static int[] randomTracks = {5, 19, 20};
    /**
     * Names handed to MenuScreen.loadMusic, indexed by sound number 0..20. playSound starts only
     * numbers 0..8, 19 and 20.
     */
    private static String[] soundNames = {"1.1", "1.2", "1.3", "1.4", "1.5", "1.6", "1.7", "1.8", "1.9", "2.1", "2.2", "2.3", "2.4",
            "2.5", "2.6", "2.7", "2.8", "2.9", "2.10", "1.62", "1.63"};
    // Saved at offset 321, where a value above 0 marks a used slot, so it must start at -1.
    private int extraCounter = -1;
    /**
     * Mode of save screen 10: 0 when opened from the main menu, where a used slot opens a
     * load/delete popup; 1 saves; 2 loads. In mode 0, slot writes and loads also clear the scene's
     * quick slots.
     */
    private int saveScreenMode = 0;
    private Calendar calendar;
    public static boolean musicEnabled = false;
    /**
     * GameConfig.stage entered from each map node: node 4 enters stage 12 and node 19 stage 79.
     */
    public int[] nodeStages = {3, 4, 7, 11, 12, 15, 19, 24, 29, 33, 38, 42, 48, 52, 56, 61, 66, 70, 74, 79};
    /**
     * Raised by tryPlaceItem when a table-1 item in a quick slot is used.
     */
    public static boolean partnerSkillRequested = false;
    /** Set when the HUD corner ornaments have to be redrawn. */
    public static boolean cornersDirty = false;
    /**
     * Ticks a timed bonus lasts. paintHud shows ticks / 10, so a fresh bonus shows 50.
     */
    private static int bonusDuration = 500;
    /** Remaining ticks of the three timed bonuses */
    public static int[] bonusTicksLeft = new int[3];

    static {
        int[] speedTable = {5, 60, 0, 5, 10, 10, 15, 15, 20};
        int[] gridX = {0, 20, 8, 10, 10, 15, 20, 25, 30};
        int[] bonusSlots = {1, 1, 1, 0, 2, 3, 3, 3, 3};
        int[] stageRewards = {3, 3, 3, 5, 8, 10};
        int[] stageChances = {25, 20, 0, 20, 20, 15};
        int[] specialSlots = {12, 13, 14};
    }

    // Selects item list listIndex: loads the text tables it reads, then builds the list.
    public final void showItemList(int listIndex) {
        loadTables();
        buildItemList(listIndex);
    }

    // Loads the five text tables; a table already loaded is kept.
    public final void loadTables() {
        for (int tableId = 0; tableId < 5; tableId++) {
            loadTable(tableId);
        }
    }

    // Empties quick slot slot and its timer.
    public final void clearSlot(int slot) {
        quickSlotTypes[slot] = -1;
        quickSlotIds[slot] = -1;
        slotTimes[slot] = 0L;
    }

    // Fills itemTypes/itemIds; type codes: 0 questItemNames, 1 partnerSkillNames, 2 toolNames, 3 potionNames, 4 skillNames.
    public final void buildItemList(int listIndex) {
        int k;
        switch (listIndex) {
            case 0:
                // List 0: four potions with ids 0, 1, 3 and 4; id 2 is left out.
                itemTypes = new int[4];
                itemIds = new int[4];
                for (int idx = 0; idx < 4; idx++) {
                    itemTypes[idx] = 3;
                    itemIds[idx] = idx < 2 ? idx : idx + 1;
                }
                return;
            case 1:
                // List 1: potions 0..5 in order.
                itemTypes = new int[6];
                itemIds = new int[6];
                for (int idx = 0; idx < 6; idx++) {
                    itemTypes[idx] = 3;
                    itemIds[idx] = idx;
                }
                return;
            case 2:
                // List 2: every table-1 entry, so the row and the id are the same.
                k = partnerSkillNames.length;
                itemTypes = new int[k];
                itemIds = new int[k];
                for (int idx = 0; idx < k; idx++) {
                    itemTypes[idx] = 1;
                    itemIds[idx] = idx;
                }
                return;
            case 3:
                // Lists 3, 4 and 7 first count the matching entries to size the arrays, then fill
                // them in a second pass in id order.
                k = 0;
                for (int idx = 0; idx < enabled.length; k += enabled[idx++] ? 1 : 0) {
                }
                itemTypes = new int[k];
                itemIds = new int[k];
                k = 0;
                for (int idx = 0; idx < enabled.length; idx++) {
                    if (enabled[idx]) {
                        itemTypes[k] = 1;
                        itemIds[k] = idx;
                        k++;
                    }
                }
                return;
            case 4:
                k = 0;
                for (int idx = 0; idx < partnerSkillUnlocked.length; k += partnerSkillUnlocked[idx++] ? 1 : 0) {
                }
                itemTypes = new int[k];
                itemIds = new int[k];
                k = 0;
                for (int idx = 0; idx < partnerSkillUnlocked.length; idx++) {
                    if (partnerSkillUnlocked[idx]) {
                        itemTypes[k] = 1;
                        itemIds[k] = idx;
                        k++;
                    }
                }
                return;
            case 5:
            case 6:
                // Lists 5 and 6: every table-4 entry in order.
                k = skillNames.length;
                itemTypes = new int[k];
                itemIds = new int[k];
                for (int idx = 0; idx < itemTypes.length; idx++) {
                    itemTypes[idx] = 4;
                    itemIds[idx] = idx;
                }
                return;
            case 7:
                k = 0;
                for (int idx = 0; idx < skillUnlocked.length; k += skillUnlocked[idx++] ? 1 : 0) {
                }
                itemTypes = new int[k];
                itemIds = new int[k];
                k = 0;
                for (int idx = 0; idx < skillUnlocked.length; idx++) {
                    if (skillUnlocked[idx]) {
                        itemTypes[k] = 4;
                        itemIds[k] = idx;
                        k++;
                    }
                }
                return;
            case 8:
                k = 0;
                // Rows 6 and 7 of the table-2 grid are never listed, even when toolCounts is positive.
                // The loop bound uses toolNames.length, but the fill loop below uses
                // ownedFlags.length; both come from the same table, so the counts agree.
                for (int idx = 0; idx < toolNames.length; k = idx != 7 && idx != 6 ? k + (toolCounts[idx] > 0 ? 1 : 0) : k, idx++) {
                }
                for (int idx = 0; idx < potionCounts.length; k += potionCounts[idx] > 0 ? 1 : 0, idx++) {
                }
                for (int idx = 0; idx < questItemNames.length; k += questItemCounts[idx] > 0 ? 1 : 0, idx++) {
                }
                // Filled in the order potions, tools, quest items, which is the cell order of the
                // tab-3 grid.
                itemTypes = new int[k];
                itemIds = new int[k];
                k = 0;
                for (int idx = 0; idx < potionNames.length; idx++) {
                    if (potionCounts[idx] > 0) {
                        itemTypes[k] = 3;
                        itemIds[k] = idx;
                        k++;
                    }
                }
                for (int idx = 0; idx < ownedFlags.length; idx++) {
                    if (toolCounts[idx] > 0 && idx != 7 && idx != 6) {
                        itemTypes[k] = 2;
                        itemIds[k] = idx;
                        k++;
                    }
                }
                for (int idx = 0; idx < questItemNames.length; idx++) {
                    if (questItemCounts[idx] > 0) {
                        itemTypes[k] = 0;
                        itemIds[k] = idx;
                        k++;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Parses text table tableId (0..4) from raw entry 4 + tableId, one entry per line split on
     * '|'. Each table's arrays are built only while its names array is null, so a second call
     * leaves stock, levels and ownership alone; the new-game path nulls the arrays first to force
     * a reload.
     */
    public final void loadTable(int tableId) {
        TextPanel panel = new TextPanel();
        loadRawImages();
        try {
            // The entry is read and its stream closed even when the table is already loaded.
            panel.load(rawImage.openStreamAt(4 + tableId));
            rawImage.closeStream();
            switch (tableId) {
                case 0:
                    if (questItemNames != null) {
                        break;
                    }
                    // Table 0 leaves questItemCounts all zero. buildItemList case 8 lists a label only
                    // once some other code makes its cost positive.
                    questItemDescriptions = new String[panel.lineCount];
                    questItemNames = new String[panel.lineCount];
                    skillLevels = new int[panel.lineCount];
                    questItemCounts = new int[panel.lineCount];
                    for (int idx = 0; idx < panel.lineCount; idx++) {
                        // Columns: 0 name, 1 number, 2 description. Any exception, such as a short
                        // line or a non-numeric field, is caught below; the arrays already exist
                        // by then, so the table is not parsed again and the remaining lines keep
                        // default values.
                        String[] parts = TextPanel.split(panel.getLine(idx), "|");
                        questItemNames[idx] = parts[0];
                        questItemDescriptions[idx] = parts[2];
                        skillLevels[idx] = Integer.parseInt(parts[1]);
                    }
                    break;

                case 1:
                    if (partnerSkillNames != null) {
                        break;
                    }
                    partnerSkillDescriptions = new String[panel.lineCount];
                    partnerSkillNames = new String[panel.lineCount];
                    itemLevels = new int[panel.lineCount];
                    partnerSkillMaxLevels = new int[panel.lineCount];
                    // partnerSkillLevels and partnerSkillUnlocked start zeroed and false here and are not filled
                    // by this parser.
                    partnerSkillLevels = new int[panel.lineCount];
                    partnerSkillUnlocked = new boolean[panel.lineCount];
                    enabled = new boolean[panel.lineCount];
                    for (int idx = 0; idx < panel.lineCount; idx++) {
                        String[] parts = TextPanel.split(panel.getLine(idx), "|");
                        partnerSkillNames[idx] = parts[0];
                        partnerSkillDescriptions[idx] = parts[2];
                        // Table 1 adds column 3, the maximum level, and column 4, where 1 means
                        // enabled.
                        itemLevels[idx] = Integer.parseInt(parts[1]);
                        partnerSkillMaxLevels[idx] = Integer.parseInt(parts[3]);
                        enabled[idx] = Integer.parseInt(parts[4]) == 1;
                    }
                    break;

                case 2:
                    if (toolNames != null) {
                        break;
                    }
                    toolDescriptions = new String[panel.lineCount];
                    toolNames = new String[panel.lineCount];
                    toolPrices = new int[panel.lineCount];
                    ownedFlags = new boolean[panel.lineCount];
                    // toolCounts, like potionCounts in table 3, starts all zero; entries appear in menu 8 only
                    // after they become positive.
                    toolCounts = new int[panel.lineCount];
                    for (int idx = 0; idx < panel.lineCount; idx++) {
                        String[] parts = TextPanel.split(panel.getLine(idx), "|");
                        toolNames[idx] = parts[0];
                        toolDescriptions[idx] = parts[2];
                        // Table 2: column 1 is read as the price, and column 3 equal to 1 sets the
                        // owned flag.
                        toolPrices[idx] = Integer.parseInt(parts[1]);
                        ownedFlags[idx] = Integer.parseInt(parts[3]) == 1;
                    }
                    break;

                case 3:
                    if (potionNames != null) {
                        break;
                    }
                    potionDescriptions = new String[panel.lineCount];
                    potionNames = new String[panel.lineCount];
                    potionIconIds = new int[panel.lineCount];
                    potionPrices = new int[panel.lineCount];
                    potionCounts = new int[panel.lineCount];
                    for (int idx = 0; idx < panel.lineCount; idx++) {
                        String[] parts = TextPanel.split(panel.getLine(idx), "|");
                        potionNames[idx] = parts[0];
                        potionDescriptions[idx] = parts[2];
                        potionIconIds[idx] = Integer.parseInt(parts[1]);
                        // Column 3 is doubled, so a value of 25 gives a price of 50. Gfx.replace
                        // then receives the description, the column-3 text and the doubled value
                        // as text.
                        potionPrices[idx] = 2 * Integer.parseInt(parts[3]);
                        potionDescriptions[idx] = Gfx.replace(potionDescriptions[idx], parts[3], String.valueOf(potionPrices[idx]));
                    }
                    break;

                case 4:
                    if (skillNames != null) {
                        break;
                    }
                    skillDescriptions = new String[panel.lineCount];
                    skillNames = new String[panel.lineCount];
                    itemPrices = new int[panel.lineCount];
                    skillMaxLevels = new int[panel.lineCount];
                    skillUpgradeLevels = new int[panel.lineCount];
                    skillUnlocked = new boolean[panel.lineCount];
                    for (int idx = 0; idx < panel.lineCount; idx++) {
                        String[] parts = TextPanel.split(panel.getLine(idx), "|");
                        skillNames[idx] = parts[0];
                        skillDescriptions[idx] = parts[2];
                        // Table 4: column 1 goes to itemPrices and column 3 is the maximum level.
                        itemPrices[idx] = Integer.parseInt(parts[1]);
                        skillMaxLevels[idx] = Integer.parseInt(parts[3]);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception _ex) {
        } finally {
            // The panel is only a parse buffer and is cleared whether parsing succeeded or not.
            panel.clear();
        }
    }

    /**
     * Creates the raw resource once. A failure is printed and leaves the field null, so the next
     * call tries again.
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

    /**
     * Creates the item icon sheet once, the same way loadRawImages does for the raw resource.
     */
    private void loadDjImages() {
        if (this.itemIcons == null) {
            try {
                this.itemIcons = new Config("dj", 37, 37);
            } catch (Exception err) {
                err.printStackTrace();
            }
        }
    }

    /**
     * Builds the menu controller for hostIn. The raw resource must exist first, because both the
     * script runner (which loads entry 1) and the text tables read from it.
     */
    public InventoryScreen(MenuScreen hostIn) {
        // Captures the current time once; the save screen reuses this instance.
        calendar = Calendar.getInstance();

        this.host = hostIn;
        GameCanvas gc = host.owner;
        this.loadRawImages();
        FrameSet.initTables();

        host.scriptRunner = new StreamLoader(host, this.rawImage);
        host.scriptRunner.load(1);
        // The save screen reads the table lengths even before a game is started or loaded.
        loadTables();
    }

    /**
     * Creates the UI sheet once, the same way loadRawImages does.
     */
    private void loadUiImages() {
        if (this.uiImages == null) {
            try {
                this.uiImages = new Config("ui", 77, 77);
            } catch (Exception err) {
                err.printStackTrace();
            }
        }
    }

    public final void initStory() {
        this.loadStoryImages();
    }

    /**
     * Creates the story sheet once, the same way loadRawImages does.
     */
    private void loadStoryImages() {
        if (this.storyImages == null) {
            try {
                this.storyImages = new Config("story", 38, 38);
            } catch (Exception err) {
                err.printStackTrace();
            }
        }
    }

    /**
     * Prepares state and resources for MenuScreen.screenId. Most cases return at once. Images are
     * created only while their field is null, whereas cursors, timers and list contents are reset
     * on every entry.
     */
    public final void enterScreen() {
        System.out.println("mode: " + MenuScreen.screenId);
        switch (MenuScreen.screenId) {
            case 0:
                if (animator == null) {
                    // 24 frames, matching the 0..23 range that drawScene passes to the animator.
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
                // Restarts the cover fade at -5, which drawScene shows as a fade in from white
                // before the animation starts.
                fadeStage = -5;
                coverKeyPressed = false;
                blinkTick = 0;
                return;
            case 2:
                host.exitRequested = false;
                host.exitBackground = null;
                // The host background is loaded only once; a failed load is ignored.
                if (host.bgImage == null) {
                    try {
                        host.bgImage = Image.createImage("/logo/hotG.png");
                    } catch (Exception ignored) {
                    }
                }
                this.loadUiImages();
                // cursor 0 restarts the slide-in, and cursorIndex -1 keeps the rows unhighlighted
                // until render selects row 0 at cursor 10.
                cursor = 0;
                cursorIndex = -1;
                mainMenuTopRow = 0;
                return;
            case 3:
            case 9:
                if (detailPanel == null) {
                    detailPanel = new TextPanel();
                }
                try {
                    // Screen 9 reads raw entry 2 and screen 3 entry 168. A failed load only prints
                    // a message and leaves the panel with whatever it held.
                    detailPanel.load(rawImage
                            .openStreamAt(MenuScreen.screenId == 9 ? 2 : 168));
                } catch (Exception err) {
                    System.out.println("error on load help txt");
                }
                detailPanel.setColorA(0x5cdee8);
                detailPanel.wrapText(210, 240, '|');
                detailPanel.initScrollbar(10);
                return;
            case 4:
                this.loadRawImages();
                this.loadUiImages();
                // Screen 4 opens the sound question as a yes/no box with target 0; render applies
                // the answer.
                this.showChoice(MessageTable.dialogMessages[41], true, 0);
                break;
            case 7:
                this.menuTab = 0;
                this.listCursor = 0;
                // Arriving from screen 8, 10 or 3 starts menuTab at 5 instead of 0.
                if (MenuScreen.previousScreen == 8 || MenuScreen.previousScreen == 10
                        || MenuScreen.previousScreen == 3) {
                    this.menuTab = 5;
                }
                return;
            case 8:
                // The settings screen restarts track 0 when the volume is not zero; otherwise
                // entering it does nothing more.
                if (GameCanvas.volume != 0) {
                    playSound(0);
                    return;
                }
                break;
            case 10:
                return;
            case 11:
                this.buyQuantity = 1;
                this.listCursor = 0;
                this.loadDjImages();
                // Panel 0 is shown while coinCount is 0, and panel 1 after that.
                this.showItemList(this.coinCount == 0 ? 0 : 1);
                return;
            case 12:
            case 13:
                this.menuTab = 0;
                this.listCursor = 0;
                this.loadDjImages();
                // With shopTab 1, screen 12 uses panel 6 and screen 13 uses panel 7. Any other
                // shopTab uses 3 and 4.
                this.showItemList(
                        this.shopTab == 1 ? MenuScreen.screenId == 12 ? 6 : 7 : MenuScreen.screenId == 12 ? 3 : 4);
                // With nothing to show, a message replaces the list and stays until a key
                // (duration -1); drawShopPanel returns early on an empty list.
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
                this.blinkingNodeMask = 0;
                if (this.mapImages == null) {
                    try {
                        this.mapImages = new Config("map", 55, 55);
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                }
                // blinkingNodeMask is zeroed above so that no node blinks when the map opens on
                // entry.
                this.nodeSyncPending = true;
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
                this.flashAlpha = 100;
                this.tintHeight = 0;
                this.hintActive = false;
                this.dirty = false;
                this.fadeOut = false;
                this.dropsActive = false;
                this.hintAnimTick = 0;
                this.bestCombo = 0;
                MessageTable.questStep = 1;
                return;
            case 21:
                this.buyQuantity = 1;
                this.loadDjImages();
                return;
            case 120:
                host.lineLengths = MenuScreen.splitText(host.request.getResponseText(), 230, 6);
                return;
            case 121:
                // The parameters are cleared and rebuilt before every request start, and
                // host.blinkTick is reset to 0.
                host.request.clearParams();
                host.request.addParam("sender", "202");
                host.request.addParam("cpId", "YOUR_CP_ID");
                host.request.addParam("cpServiceId", "YOUR_CP_SERVICE_ID");
                host.request.addParam("channelId", "1000");
                host.request.startRequest();
                host.blinkTick = 0;
                return;
            case 122:
                host.lineLengths = MenuScreen.splitText(host.helpText, 230, 6);
                return;
            case 123:
                // The frame image loads only once. Either way the method returns, and a failed
                // load leaves exitBackground null.
                if (host.exitBackground == null) {
                    try {
                        host.exitBackground = Image.createImage("/logo/last.png");
                        return;
                    } catch (Exception ignored) {
                        return;
                    }
                }
                break;
            case 124:
                return;
            case 125:
                // Screen 125 sets the canvas foreground flag to false before the host opens its
                // link; render then polls host.isReady each frame.
                GameCanvas.setForeground(false);
                host.openLink();
                return;
            default:
                break;
        }
    }

    /**
     * Releases resources according to the screen being left, MenuScreen.previousScreen, so it must
     * match what enterScreen loaded for that screen. Screens not listed release nothing.
     */
    public final void releaseImages() {
        switch (MenuScreen.previousScreen) {
            case 0:
                // Screen 0 owned the cover images and the animator.
                this.coverImages.release();
                this.animator.release();
                return;
            case 2:
                // The main menu also drew from the raw and cover sheets and the animator, so all
                // four are released.
                this.uiImages.release();
                this.animator.release();
                this.rawImage.release();
                this.coverImages.release();
                return;
            case 14:
                this.uiImages.release();
                this.mapImages.release();
                return;
            case 18:
                // Screen 18 may be left before a view or the story images exist, hence the null
                // checks. Clearing waterWave drops the released view.
                if (waterWave != null) {
                    this.waterWave.release();
                }

                this.waterWave = null;
                if (this.storyImages != null) {
                    this.storyImages.release();
                }
                return;
        }
    }

    /**
     * Draws one frame of the current screen and handles GameCanvas.prevKey for it. Any script
     * overlay runs next, and updateDialog runs last, so the message box is drawn on top of
     * everything else.
     */
    public final void render(Graphics graphics) {
        // The label lets inner key handlers leave the whole screen switch at once; the scriptRunning
        // handling and updateDialog after the switch still run.
        screen: switch (MenuScreen.screenId) {
            case 0:
                // Cover: fadeStage advances every second frame. Without a key it wraps from 16
                // back to 12, keeping the blinking prompt up; a key press lets it run on to 24,
                // where the main menu is requested.
                drawScene(fadeStage);
                fadeTicks++;
                if (fadeTicks > fadeLimit) {
                    fadeStage++;
                    fadeTicks = 0;
                }
                if (fadeStage > 15 && !coverKeyPressed) {
                    fadeStage = 12;
                }
                if (fadeStage >= 12 && !coverKeyPressed) {
                    if (blinkTick % 8 < 4) {
                        coverImages.select(11);
                        GameCanvas.graphics.drawImage(coverImages.image, 120, 293, 17);
                    }
                    blinkTick++;
                }
                if (GameCanvas.prevKey != 268435455) {
                    coverKeyPressed = true;
                }
                if (fadeStage >= 24) {
                    host.requestScreen(2);
                    playSound(0);
                }
                // Soft-key captions 13 and 14 in the bottom-left and bottom-right corners, one
                // pixel from the edges.
                uiImages.select(13);
                GameCanvas.graphics.drawImage(uiImages.image, 1, 320 - uiImages.image.getHeight() - 1, 20);
                uiImages.select(14);
                GameCanvas.graphics.drawImage(uiImages.image, 240 - uiImages.image.getWidth() - 1, 320 - uiImages.image.getHeight() - 1, 20);
                break;

            case 2: {
                // A yes/no box on the main menu takes the keys first. Each key it handles leaves
                // the screen switch, so the menu is not drawn on that frame and updateDialog draws
                // only the box.
                if (dialogOpen && dialogType == 1) {
                    switch (GameCanvas.prevKey) {
                        case -7:
                            closeDialog();
                            break screen;

                        case -6:
                        case -5:
                        case 53:
                            // Only when yesSelected is set does the confirm key stop the canvas;
                            // the dialog closes either way.
                            if (yesSelected) 
                                GameCanvas.requestStop();
                            closeDialog();
                            break screen;

                        case -2:
                        case -1:
                        case 50:
                        case 56:
                            break screen;

                        default:
                            break;
                    }
                }
                // Cover frame 23, the last animator frame, serves as the menu backdrop.
                drawScene(23);
                uiImages.select(13);
                graphics.drawImage(uiImages.image, 1, 320 - uiImages.image.getHeight() - 1, 20);
                uiImages.select(14);
                graphics.drawImage(uiImages.image, 240 - uiImages.image.getWidth() - 1, 320 - uiImages.image.getHeight() - 1, 20);
                int choice = -1;
                // Keys are dropped while the rows slide in, during the first 11 frames.
                if (cursor <= 10) {
                    GameCanvas.prevKey = 268435455;
                }
                switch (GameCanvas.prevKey) {
                    case -6:
                    case -5:
                    case 53:
                        // The chosen row is acted on only after the rows are drawn, by the switch
                        // at the end of this case.
                        choice = cursorIndex;
                        if (cursorIndex != 3) {
                            playSound(10);
                        }
                        break;

                    case -2:
                    case 56:
                        playSound(9);
                        cursorIndex = GameCanvas.wrapIncrement(cursorIndex, 7, true);
                        // mainMenuTopRow is the first visible row and mainMenuVisibleRows the number of visible
                        // rows; these checks keep the cursor inside that window. Example: 4 rows,
                        // mainMenuTopRow 1, cursor moves to 5, so mainMenuTopRow becomes 2.
                        if (cursorIndex >= mainMenuTopRow + mainMenuVisibleRows) {
                            mainMenuTopRow = (cursorIndex - mainMenuVisibleRows) + 1;
                        }
                        if (cursorIndex < mainMenuTopRow) {
                            mainMenuTopRow = cursorIndex;
                        }
                        break;

                    case -1:
                    case 50:
                        playSound(9);
                        cursorIndex = GameCanvas.wrapDecrement(cursorIndex, 7, true);
                        if (cursorIndex >= mainMenuTopRow + mainMenuVisibleRows) {
                            mainMenuTopRow = (cursorIndex - mainMenuVisibleRows) + 1;
                        }
                        if (cursorIndex < mainMenuTopRow) {
                            mainMenuTopRow = cursorIndex;
                        }
                        break;

                    case 57:
                        // Fills save slots 1 and 2 with preset progress data.
                        int slot = 1;
                        // writePacked(value, field offset, index). Scalars use the slot as index,
                        // while the array fields below store element i of slot s at i * 3 + s, so
                        // the three slots interleave: element 2 of slot 1 goes to index 7.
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
                        GameCanvas.writePacked(410, 2148, slot);
                        GameCanvas.writePacked(305, 2340, slot);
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
                        // The scene's quick slots are cleared only when the save screen is in mode
                        // 0.
                        for (int i = 0; saveScreenMode == 0 && i < 5; i++) {
                            host.scene.clearSlot(i);
                        }

                        for (int i = 0; i < partnerSkillUnlocked.length; i++) {
                            GameCanvas.writePacked(1, 3969, i * 3 + slot);
                        }

                        for (int i = 0; i < partnerSkillLevels.length; i++) {
                            GameCanvas.writePacked(1, 4401, i * 3 + slot);
                        }

                        for (int i = 0; i < enabled.length; i++) {
                            GameCanvas.writePacked(1, 4833, i * 3 + slot);
                        }

                        for (int i = 0; i < skillUpgradeLevels.length; i++) {
                            GameCanvas.writePacked(1, 5553, i * 3 + slot);
                        }

                        for (int i = 0; i < skillUnlocked.length; i++) {
                            GameCanvas.writePacked(1, 5265, i * 3 + slot);
                        }

                        for (int i = 0; i < potionCounts.length; i++) {
                            GameCanvas.writePacked(99, 5844, i * 3 + slot);
                        }

                        for (int i = 0; i < toolCounts.length; i++) {
                            GameCanvas.writePacked(99, 6996, i * 3 + slot);
                        }

                        for (int i = 0; i < questItemCounts.length; i++) {
                            GameCanvas.writePacked(99, 8724, i * 3 + slot);
                        }

                        for (int i = 0; i < quickSlotIds.length; i++) {
                            // Quick slots 0..4 get ids 3, 4, 6, 7 and 8, each with type 1 from the
                            // next loop.
                            GameCanvas.writePacked(i != 0 ? (i != 1 ? (i != 2 ? (i != 3 ? 8 : 7) : 6) : 4) : 3, 11028, i * 3 + slot);
                        }

                        for (int i = 0; i < quickSlotTypes.length; i++) {
                            GameCanvas.writePacked(1, 10068, i * 3 + slot);
                        }

                        for (int i = 0; i < EnemyAi.playerSnapshot.length; i++) {
                            GameCanvas.writePacked(-1, 11988, i * 3 + slot);
                        }

                        for (int i = 0; i < EnemyAi.partnerSnapshot.length; i++) {
                            GameCanvas.writePacked(-1, 12756, i * 3 + slot);
                        }

                        for (int i = 0; i < nodeUnlocked.length; i++) {
                            GameCanvas.writePacked(1, 13524, i * 3 + slot);
                        }

                        // These four are indexed by selectedSaveSlot, not slot, so they go to whichever
                        // slot the cursor is on rather than to slot 1 or 2.
                        GameCanvas.writePacked(2010, 3682, selectedSaveSlot);
                        GameCanvas.writePacked(8, 3778, selectedSaveSlot);
                        GameCanvas.writePacked(8, 3874, selectedSaveSlot);
                        GameCanvas.writePacked(8, 84, selectedSaveSlot);
                        GameCanvas.saveRecord();
                        playSound(16);
                        // Slot 2 gets the same preset except for the story and stage values.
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
                        GameCanvas.writePacked(410, 2148, slot);
                        GameCanvas.writePacked(305, 2340, slot);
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
                        for (int i = 0; saveScreenMode == 0 && i < 5; i++) {
                            host.scene.clearSlot(i);
                        }

                        for (int i = 0; i < partnerSkillUnlocked.length; i++) {
                            GameCanvas.writePacked(1, 3969, i * 3 + slot);
                        }

                        for (int i = 0; i < partnerSkillLevels.length; i++) {
                            GameCanvas.writePacked(1, 4401, i * 3 + slot);
                        }

                        for (int i = 0; i < enabled.length; i++) {
                            GameCanvas.writePacked(1, 4833, i * 3 + slot);
                        }

                        for (int i = 0; i < skillUpgradeLevels.length; i++) {
                            GameCanvas.writePacked(1, 5553, i * 3 + slot);
                        }

                        for (int i = 0; i < skillUnlocked.length; i++) {
                            GameCanvas.writePacked(1, 5265, i * 3 + slot);
                        }

                        for (int i = 0; i < potionCounts.length; i++) {
                            GameCanvas.writePacked(99, 5844, i * 3 + slot);
                        }

                        for (int i = 0; i < toolCounts.length; i++) {
                            GameCanvas.writePacked(99, 6996, i * 3 + slot);
                        }

                        for (int i = 0; i < questItemCounts.length; i++) {
                            GameCanvas.writePacked(99, 8724, i * 3 + slot);
                        }

                        for (int i = 0; i < quickSlotIds.length; i++) {
                            GameCanvas.writePacked(i != 0 ? (i != 1 ? (i != 2 ? (i != 3 ? 8 : 7) : 6) : 4) : 3, 11028, i * 3 + slot);
                        }

                        for (int i = 0; i < quickSlotTypes.length; i++) {
                            GameCanvas.writePacked(1, 10068, i * 3 + slot);
                        }

                        for (int i = 0; i < EnemyAi.playerSnapshot.length; i++) {
                            GameCanvas.writePacked(-1, 11988, i * 3 + slot);
                        }

                        for (int i = 0; i < EnemyAi.partnerSnapshot.length; i++) {
                            GameCanvas.writePacked(-1, 12756, i * 3 + slot);
                        }

                        for (int i = 0; i < nodeUnlocked.length; i++) {
                            GameCanvas.writePacked(1, 13524, i * 3 + slot);
                        }

                        GameCanvas.writePacked(2010, 3682, selectedSaveSlot);
                        GameCanvas.writePacked(8, 3778, selectedSaveSlot);
                        GameCanvas.writePacked(8, 3874, selectedSaveSlot);
                        GameCanvas.writePacked(8, 84, selectedSaveSlot);
                        GameCanvas.saveRecord();
                        playSound(16);
                        break;

                    default:
                        break;
                }
                int y = 110;
                uiImages.select(43);
                // Ornament 43 is drawn bottom-centred just above the first row and flipped below
                // the last one, at 110 + 35 * 5 + 5 = 290 with five visible rows.
                graphics.drawImage(uiImages.image, 120, 105, 33);
                uiImages.select(43);
                GameCanvas.drawFlippedVertical(uiImages.image, 120, y + 35 * mainMenuVisibleRows + 5, 17);
                for (int i = mainMenuTopRow; i < 7 && i < mainMenuTopRow + mainMenuVisibleRows; i++) {
                    // Rows slide in from the right, 60 pixels per frame and each one frame behind
                    // the last, stopping at x 120: row 0 starts at 360 and arrives when cursor is
                    // 4, row 4 when cursor is 8.
                    int x = 360 + (i - mainMenuTopRow - cursor) * 60;
                    if (x < 120) {
                        x = 120;
                    }
                    byte entry = mainMenuLabelRows[i];
                    boolean selected = cursorIndex == i;
                    coverImages.select(15);
                    GameCanvas.graphics.drawImage(coverImages.image, x, y - 7, 17);
                    uiImages.select(44);
                    // The label source is column 0 when selected and column 76 otherwise. Its x
                    // lags by (cursor - (entry + 2)) * 10 until cursor passes entry + 2: label 5
                    // at cursor 3 is drawn 40 pixels left of its row.
                    ImageUtil.drawRegion(
                            uiImages.image,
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
                        uiImages.select(10);
                        ImageUtil.drawTransformed(uiImages.image, pointerX - pointerBobOffset, y + 12, 10, 4);
                        hintIndex++;
                        // The pointer bobs: pointerBobOffset moves by pointerBobStep and the step flips sign
                        // once it leaves 0 to 10.
                        pointerBobOffset += pointerBobStep;
                        if (pointerBobOffset > 10 || pointerBobOffset < 0) {
                            pointerBobStep = -pointerBobStep;
                        }
                    }
                    y += 35;
                }

                // cursor keeps counting after the slide-in; at exactly 10 the first row becomes
                // selected.
                cursor++;
                if (cursor == 10) {
                    cursorIndex = 0;
                }
                switch (choice) {
                    // New game: quest step 0, stage -1, no gold, EnemyData level 20 with its stats
                    // computed, then screen 17, which shows story image 0 with a dialogue.
                    case 0:
                        playSound(2);
                        MessageTable.questStep = 0;
                        GameConfig.stage = -1;
                        host.requestScreen(17);
                        frameCounter = 0;
                        confirmOpen = false;
                        goldBalance = 0;
                        EnemyData.level = 20;
                        EnemyData.computeStats(20, 1);
                        // Only the first quickSlotTypes.length entries of quickSlotIds and slotTimes are
                        // reset; those arrays must be at least that long.
                        for (int i = 0; i < quickSlotTypes.length; i++) {
                            quickSlotTypes[i] = -1;
                            quickSlotIds[i] = -1;
                            slotTimes[i] = 0L;
                        }

                        // These arrays are dropped and the tables loaded again below, so a new game
                        // starts from the table values.
                        skillUpgradeLevels = null;
                        skillUnlocked = null;
                        potionCounts = null;
                        toolCounts = null;
                        questItemCounts = null;
                        partnerSkillUnlocked = null;
                        partnerSkillLevels = null;
                        enabled = null;
                        skillNames = null;
                        partnerSkillNames = null;
                        potionNames = null;
                        questItemNames = null;
                        toolNames = null;
                        // Reloading the tables makes stock, levels and ownership start from zero.
                        loadTables();
                        for (int i = 0; i < 5; i++) {
                            clearSlot(i);
                        }

                        // Every map node is locked again.
                        for (int i = 0; i < nodeUnlocked.length; i++) {
                            nodeUnlocked[i] = false;
                        }

                        break;

                    case 1:
                        // Row 1 opens the save screen in mode 0 with slot 0 selected and the popup
                        // guard armed.
                        popupChoice = 0;
                        saveScreenMode = 0;
                        selectedSaveSlot = 0;
                        lastChoice = -1;
                        host.requestScreen(10);
                        break;

                    case 2:
                        host.requestScreen(125);
                        break;

                    case 3:
                        // Row 3 opens settings and stops the music; entering screen 8 restarts
                        // track 0 when the volume is not zero.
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
                        // The right soft key returns to the screen the help was opened from.
                        host.requestScreen(MenuScreen.previousScreen);
                        break;

                    default:
                        break;
                }
                if (MenuScreen.previousScreen == 2) {
                    drawBackground();
                }
                // Header label row 2 for screen 9 and row 1 for screen 3.
                drawHeader(GameCanvas.graphics, 120, 0, MenuScreen.screenId != 3 ? 2 : 1);
                drawFrame(6, 50, 228, 255);
                drawCellIcon(6, 50, 228, 255, -1, 0);
                detailPanel.drawLines(10, 50, this, 0x1895AD, 20);
                break;

            case 4:
                // Screen 4 waits for the answer to the sound question (the confirm keys take the
                // highlighted answer, right soft says no), applies it and returns to screen 0; level
                // 1 takes its volume from volumeSteps, level 0 mutes.
                switch (GameCanvas.prevKey) {
                    case -6:
                    case -5:
                    case 53:
                        EnemyAi.soundEnabled = yesSelected;
                        break;
                    case -7:
                        EnemyAi.soundEnabled = false;
                        break;
                    default:
                        break screen;
                }
                // The answer decides both the sound flag and the volume before the cover screen is
                // requested.
                if (EnemyAi.soundEnabled) {
                    EnemyAi.soundEnabled = true;
                    level = 1;
                    GameCanvas.volume = volumeSteps[level];
                    playSound(0);
                } else {
                    EnemyAi.soundEnabled = false;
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
                drawHeader(GameCanvas.graphics, 120, 50, 0);
                drawFrame(6, 130, 228, 60);
                drawCellIcon(6, 130, 228, 60, 0, 0);
                // Slider ends and track: images 55 and 59 centred, 56 starting at x 208 (anchor 6,
                // VCENTER|LEFT) and 58 ending at x 108 (anchor 10, VCENTER|RIGHT).
                graphics.drawImage(uiImages.select(55), 51, 160, 3);
                graphics.drawImage(uiImages.select(59), 158, 160, 3);
                graphics.drawImage(uiImages.select(56), 208, 160, 6);
                graphics.drawImage(uiImages.select(58), 108, 160, 10);
                // volume slider knob
                graphics.drawImage(uiImages.select(57), 125 + (level * 90 / volumeStepCount), 160, 3);
               
                // The knob drawn above sits at x 125 + level * 90 / volumeStepCount: level 0 at
                // 125, level 2 at 170, level 3 at 192. Both soft keys leave the screen.
                switch (GameCanvas.prevKey) {
                    case -7:
                    case -6:
                        // Leaving the settings screen applies the chosen volume; any level other
                        // than 0 sets EnemyAi.soundEnabled, level 0 clears it.
                        GameCanvas.volume = volumeSteps[level];
                        if (level != 0) {
                            EnemyAi.soundEnabled = true;
                        } else {
                            EnemyAi.soundEnabled = false;
                        }
                        if (MenuScreen.previousScreen == 2) {
                            playStateMusic();
                        }
                        host.requestScreen(MenuScreen.previousScreen);
                        break;

                    case -4:
                    case 54: {
                        int oldVolume = GameCanvas.volume;
                        // Right raises the step through wrapIncrement over the four steps and left
                        // lowers it; applyVolumeChange compares the old and the new volume to
                        // decide what to do with the music.
                        level = GameCanvas.wrapIncrement(level, volumeStepCount, true);
                        GameCanvas.volume = volumeSteps[level];
                        applyVolumeChange(oldVolume, GameCanvas.volume);
                        break;
                    }

                    case -3:
                    case 52: {
                        int oldVolume = GameCanvas.volume;
                        level = GameCanvas.wrapDecrement(level, volumeStepCount, true);
                        GameCanvas.volume = volumeSteps[level];
                        applyVolumeChange(oldVolume, GameCanvas.volume);
                        break;
                    }

                    default:
                        break;
                }
                break;

            case 10:
                GameCanvas.fillScreen(0);
                // An open dialog on the save screen takes the keys first; confirming "yes" to the
                // delete question (choice 100) wipes the active slot to its empty values before
                // closing, and the right soft key closes a dialog without acting.
                if (dialogOpen) {
                    switch (GameCanvas.prevKey) {
                        case -7:
                            closeDialog();
                            break screen;

                        // Up and down end the frame so the slot under the question stays the same.
                        case -2:
                        case -1:
                        case 50:
                        case 56:
                            break screen;

                        case -6:
                        case -5:
                        case 53:
                            if (dialogType == 1 && dialogTarget == 100 && yesSelected) {
                                int slot = selectedSaveSlot;
                                GameCanvas.writePacked(0, 1761, slot);
                                GameCanvas.writePacked(-1, 1810, slot);
                                GameCanvas.writePacked(0, 420, slot);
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
                                // -1 marks no saved position, matching how the save writer
                                // stores a missing actor.
                                GameCanvas.writePacked(-1, 996, slot);
                                GameCanvas.writePacked(-1, 1572, slot);
                                GameCanvas.writePacked(-1, 804, slot);
                                GameCanvas.writePacked(-1, 1380, slot);
                                GameCanvas.writePacked(-1, 612, slot);
                                GameCanvas.writePacked(-1, 1188, slot);
                                for (int i = 0; saveScreenMode == 0 && i < 5; i++) {
                                    host.scene.clearSlot(i);
                                }

                                for (int i = 0; i < partnerSkillUnlocked.length; i++) {
                                    GameCanvas.writePacked(0, 3969, i * 3 + slot);
                                }

                                for (int i = 0; i < partnerSkillLevels.length; i++) {
                                    GameCanvas.writePacked(0, 4401, i * 3 + slot);
                                }

                                for (int i = 0; i < enabled.length; i++) {
                                    GameCanvas.writePacked(0, 4833, i * 3 + slot);
                                }

                                for (int i = 0; i < skillUpgradeLevels.length; i++) {
                                    GameCanvas.writePacked(0, 5553, i * 3 + slot);
                                }

                                for (int i = 0; i < skillUnlocked.length; i++) {
                                    GameCanvas.writePacked(0, 5265, i * 3 + slot);
                                }

                                for (int i = 0; i < potionCounts.length; i++) {
                                    GameCanvas.writePacked(0, 5844, i * 3 + slot);
                                }

                                for (int i = 0; i < toolCounts.length; i++) {
                                    GameCanvas.writePacked(0, 6996, i * 3 + slot);
                                }

                                for (int i = 0; i < questItemCounts.length; i++) {
                                    GameCanvas.writePacked(0, 8724, i * 3 + slot);
                                }

                                for (int i = 0; i < quickSlotIds.length; i++) {
                                    GameCanvas.writePacked(-1, 11028, i * 3 + slot);
                                }

                                for (int i = 0; i < quickSlotTypes.length; i++) {
                                    GameCanvas.writePacked(-1, 10068, i * 3 + slot);
                                }

                                for (int i = 0; i < EnemyAi.playerSnapshot.length; i++) {
                                    GameCanvas.writePacked(-1, 11988, i * 3 + slot);
                                }

                                for (int i = 0; i < EnemyAi.partnerSnapshot.length; i++) {
                                    GameCanvas.writePacked(-1, 12756, i * 3 + slot);
                                }

                                for (int i = 0; i < nodeUnlocked.length; i++) {
                                    GameCanvas.writePacked(-1, 13524, i * 3 + slot);
                                }

                                GameCanvas.writePacked(0, 3682, selectedSaveSlot);
                                GameCanvas.writePacked(0, 3778, selectedSaveSlot);
                                GameCanvas.writePacked(0, 3874, selectedSaveSlot);
                                GameCanvas.writePacked(0, 84, selectedSaveSlot);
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
                drawHeader(graphics, 120, 50, 4);
                drawFrame(30, 100, 180, 160);
                // Each slot row shows the saved time (offset 84), date (3682, 3778, 3874), the
                // value at 273 scaled by 100 / 30 as the bar (15 gives 50) and the value at 369 as
                // the signal bars.
                for (int i = 0; i < 3; i++) {
                    drawInfoPanel(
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

                // The whole list is darkened, then the selected slot is drawn again at full
                // brightness on top.
                ImageUtil.fade(30, 100, 180, 160, 0, 50);
                drawCellIcon(30, 100, 180, 160, 0, 0);
                drawInfoPanel(120,
                        110 + selectedSaveSlot * 48,
                        selectedSaveSlot + 1,
                        GameCanvas.readPacked(84, selectedSaveSlot),
                        GameCanvas.readPacked(273, selectedSaveSlot) * 100 / 30,
                        GameCanvas.readPacked(2097, selectedSaveSlot),
                        GameCanvas.readPacked(369, selectedSaveSlot),
                        true,
                        GameCanvas.readPacked(3682, selectedSaveSlot),
                        GameCanvas.readPacked(3778, selectedSaveSlot),
                        GameCanvas.readPacked(3874, selectedSaveSlot));
                // Keys for the slot list are ignored while the popup is open.
                if (!confirmOpen) {
                    switch (GameCanvas.prevKey) {
                        case -7:
                            host.requestScreen(MenuScreen.previousScreen);
                            break;

                        case -6:
                        case -5:
                        case 53:
                            if (saveScreenMode == 0) {
                                // Mode 0 with a used slot opens the popup on the next frame; break
                                // screen keeps this press away from the popup handler below.
                                if (GameCanvas.readPacked(321, selectedSaveSlot) > 0) {
                                    confirmOpen = true;
                                    lastChoice = -1;
                                    break screen;
                                }
                                // An empty slot in mode 0 shows message 27 for 15 frames.
                                showMessage(MessageTable.dialogMessages[27], 15);
                                break screen;
                            }
                            if (saveScreenMode == 1) {
                                // Saving is allowed only in stage 3 or 11; other stages show
                                // message 51.
                                if (GameConfig.stage == 3 || GameConfig.stage == 11) {
                                    int slot = selectedSaveSlot;
                                    // loadState reads back the level, gold, stage, quest and stat
                                    // fields and all the arrays; the values at 273 and 321 are
                                    // read on this screen for the bar and the used-slot test.
                                    GameCanvas.writePacked(level, 1761, slot);
                                    GameCanvas.writePacked(EnemyAi.aiStage, 1810, slot);
                                    GameCanvas.writePacked(goldBalance, 420, slot);
                                    GameCanvas.writePacked(EnemyAi.speedLevel, 369, slot);
                                    GameCanvas.writePacked(extraCounter, 321, slot);
                                    GameCanvas.writePacked(GameConfig.stage, 1905, slot);
                                    GameCanvas.writePacked(MessageTable.questStep, 1953, slot);
                                    GameCanvas.writePacked(MessageTable.questStatus, 2001, slot);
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
                                    // Stored value follows questStep: below 9 it is halved, from
                                    // 9 up it is questStep - 5, e.g. 6 gives 3 and 10 gives 5.
                                    GameCanvas.writePacked(MessageTable.questStep >= 9 ? MessageTable.questStep - 5 : MessageTable.questStep >> 1, 273, slot);
                                    GameCanvas.writePacked(host.session.player == null ? -1 : host.session.player.getPosX(), 996, slot);
                                    GameCanvas.writePacked(host.session.player == null ? -1 : host.session.player.getPosY(), 1572, slot);
                                    GameCanvas.writePacked(host.session.partner == null ? -1 : host.session.partner.getPosX(), 804, slot);
                                    GameCanvas.writePacked(host.session.partner == null ? -1 : host.session.partner.getPosY(), 1380, slot);
                                    GameCanvas.writePacked(MapView.scrollX, 612, slot);
                                    GameCanvas.writePacked(MapView.scrollY, 1188, slot);
                                    for (int i = 0; i < partnerSkillUnlocked.length; i++) {
                                        GameCanvas.writePacked(partnerSkillUnlocked[i] ? 1 : 0, 3969, i * 3 + slot);
                                    }

                                    for (int i = 0; i < partnerSkillLevels.length; i++) {
                                        GameCanvas.writePacked(partnerSkillLevels[i], 4401, i * 3 + slot);
                                    }

                                    for (int i = 0; i < enabled.length; i++) {
                                        GameCanvas.writePacked(enabled[i] ? 1 : 0, 4833, i * 3 + slot);
                                    }

                                    for (int i = 0; i < skillUpgradeLevels.length; i++) {
                                        GameCanvas.writePacked(skillUpgradeLevels[i], 5553, i * 3 + slot);
                                    }

                                    for (int i = 0; i < skillUnlocked.length; i++) {
                                        GameCanvas.writePacked(skillUnlocked[i] ? 1 : 0, 5265, i * 3 + slot);
                                    }

                                    for (int i = 0; i < potionCounts.length; i++) {
                                        GameCanvas.writePacked(potionCounts[i], 5844, i * 3 + slot);
                                    }

                                    for (int i = 0; i < toolCounts.length; i++) {
                                        GameCanvas.writePacked(toolCounts[i], 6996, i * 3 + slot);
                                    }

                                    for (int i = 0; i < questItemCounts.length; i++) {
                                        GameCanvas.writePacked(questItemCounts[i], 8724, i * 3 + slot);
                                    }

                                    for (int i = 0; i < quickSlotIds.length; i++) {
                                        GameCanvas.writePacked(quickSlotIds[i], 11028, i * 3 + slot);
                                    }

                                    for (int i = 0; i < quickSlotTypes.length; i++) {
                                        GameCanvas.writePacked(quickSlotTypes[i], 10068, i * 3 + slot);
                                    }

                                    for (int i = 0; i < EnemyAi.playerSnapshot.length; i++) {
                                        GameCanvas.writePacked(EnemyAi.playerSnapshot[i], 11988, i * 3 + slot);
                                    }

                                    for (int i = 0; i < EnemyAi.partnerSnapshot.length; i++) {
                                        GameCanvas.writePacked(EnemyAi.partnerSnapshot[i], 12756, i * 3 + slot);
                                    }

                                    for (int i = 0; i < nodeUnlocked.length; i++) {
                                        // nodeUnlocked are stored as 1 or -1, not 1 or 0.
                                        GameCanvas.writePacked(nodeUnlocked[i] ? 1 : -1, 13524, i * 3 + slot);
                                    }

                                    GameCanvas.writePacked(0, 33, selectedSaveSlot);
                                    if (calendar == null) {
                                        calendar = Calendar.getInstance();
                                    }
                                    calendar.setTime(new Date());
                                    // Calendar fields 1, 2, 5, 11, 12 and 13 are YEAR, MONTH
                                    // (0-based, hence the + 1), DAY_OF_MONTH, HOUR_OF_DAY, MINUTE
                                    // and SECOND.
                                    int year = calendar.get(1);
                                    int month = calendar.get(2) + 1;
                                    int day = calendar.get(5);
                                    // Time of day in seconds: 14:05:09 gives 50709, which
                                    // drawInfoPanel splits back into hours, minutes and seconds.
                                    int seconds = (calendar.get(11) * 3600) + (calendar.get(12) * 60) + calendar.get(13);
                                    GameCanvas.writePacked(year, 3682, selectedSaveSlot);
                                    GameCanvas.writePacked(month, 3778, selectedSaveSlot);
                                    GameCanvas.writePacked(day, 3874, selectedSaveSlot);
                                    GameCanvas.writePacked(seconds, 84, selectedSaveSlot);
                                    GameCanvas.saveRecord();
                                    playSound(16);
                                    confirmOpen = false;
                                    showMessage(MessageTable.dialogMessages[52], 10);
                                } else {
                                    showMessage(MessageTable.dialogMessages[51], 10);
                                }
                            } else if (saveScreenMode == 2) {
                                // Mode 2 loads a used slot at once, without the popup, and
                                // continues on game screen 6.
                                if (GameCanvas.readPacked(321, selectedSaveSlot) > 0) {
                                    confirmOpen = false;
                                    loadState(selectedSaveSlot);
                                    // The session is given action 5 with no selection before the
                                    // screen change, as on the popup load path below.
                                    musicEnabled = true;
                                    host.requestScreen(6);
                                    host.session.selectedIndex = -1;
                                    host.session.setAction(5);
                                    host.changeScreen();
                                } else {
                                    showMessage(MessageTable.dialogMessages[27], 20);
                                    confirmOpen = false;
                                }
                            }
                            lastChoice = 1;
                            break screen;

                        case -2:
                        case 56:
                            // Down and up move among the three slots through wrapIncrement and
                            // wrapDecrement.
                            selectedSaveSlot = GameCanvas.wrapIncrement(selectedSaveSlot, 3, true);
                            break;

                        case -1:
                        case 50:
                            selectedSaveSlot = GameCanvas.wrapDecrement(selectedSaveSlot, 3, true);
                            break;

                        default:
                            break;
                    }
                }
                if (confirmOpen) {
                    // Popup over the selected slot. labelFrames 67 is 0x43, so row 0 shows label
                    // frame 3 and row 1 frame 4, both enabled by mask 3.
                    drawFrame2(120, 110 + selectedSaveSlot * 48, 50, 40);
                    uiImages.select(19);
                    drawChoiceMenu(120, 110 + selectedSaveSlot * 48, popupChoice, 3, 67, 2);
                    switch (GameCanvas.prevKey) {
                        case -6:
                        case -5:
                        case 53:
                            // Row 0 loads the slot; row 1 asks the delete question (target 100),
                            // which the dialog block at the top of this case handles.
                            if (popupChoice == 0) {
                                loadState(selectedSaveSlot);
                                musicEnabled = true;
                                host.requestScreen(6);
                                host.session.selectedIndex = -1;
                                host.session.setAction(5);
                                host.changeScreen();
                                confirmOpen = false;
                            } else if (popupChoice == 1) {
                                showChoice(MessageTable.dialogMessages[59], true, 100);
                                confirmOpen = false;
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
                drawMainPage(graphics);
                break;

            case 12:
                GameCanvas.fillScreen(0);
                drawPurchasePanel(graphics);
                break;

            case 13:
                GameCanvas.fillScreen(0);
                drawUpgradePanel(graphics);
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
                drawDialogue(false);
                break;

            case 17:
                GameCanvas.fillScreen(0);
                storyImages.select(0);
                // Story image 0 is centred in the top 160 pixels, above the dialogue.
                GameCanvas.graphics.drawImage(storyImages.image, 120, (160 - storyImages.image.getHeight()) / 2, 17);
                drawDialogue(true);
                break;

            case 18:
                GameCanvas.fillScreen(0);
                drawStage(graphics);
                break;

            case 20:
                // Screen 20 holds the quest step at 6 while it shows story image 9.
                MessageTable.questStep = 6;
                GameCanvas.fillScreen(0);
                storyImages.select(9);
                graphics.drawImage(storyImages.image, 0, 0, 20);
                break;

            case 21:
                GameCanvas.fillScreen(0);
                host.session.paint(graphics);
                drawKeyShop(graphics);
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

        // A running script adds an overlay chosen by host.scriptOverlay: 1 dialogue, 2 black fade,
        // 3 frame wait, 4 two-button menu, 5 intro text.
        if (host.scriptRunning) {
            host.updateScript();
            switch (host.scriptOverlay) {
                case 1:
                    if (storyImages == null) {
                        loadStoryImages();
                    }
                    drawDialogue(false);
                    break;

                case 2:
                    ImageUtil.fade(0, 0, 240, 320, 0, bandWipeAlpha);
                    bandWipeAlpha += 20;
                    if (bandWipeAlpha >= 100) {
                        host.resumeScript();
                        bandWipeAlpha = 20;
                    }
                    break;

                case 3:
                    // Counts frames until waitedFrames reaches waitFrames, then holds the handler;
                    // the count still goes up on that frame.
                    if (host.waitedFrames >= host.waitFrames) {
                        host.resumeScript();
                    }
                    host.waitedFrames++;
                    break;

                case 4:
                    loadStoryImages();
                    loadUiImages();
                    paintMenuButtons(graphics);
                    // Anchors 36 and 40 are BOTTOM|LEFT and BOTTOM|RIGHT, putting the two 28 by 15
                    // soft-key captions in the bottom corners.
                    ImageUtil.drawRegion(uiImages.select(12), 2, 320, 0, 0, 28, 15, 36);
                    ImageUtil.drawRegion(uiImages.select(12), 238, 320, 28, 0, 28, 15, 40);
                    break;

                case 5:
                    if (storyImages == null) {
                        loadStoryImages();
                    }
                    drawTitleScreen();
                    break;

                default:
                    break;
            }
        }
        updateDialog();
    }

	/**
	 * Mode 0 loads the intro text (first line is the background frame),
	 * mode 1 loads a dialogue script made of (type, value, text) triples.
	 */
	public final void loadScript(int index, int mode)
	{
		if (scriptLines == null)
		{
			scriptLines = new TextPanel();
		}
		if (storyText == null)
		{
			storyText = new TextPanel();
		}
		try
		{
			if (mode == 0)
			{
				scriptLines.load(rawImage.openStreamAt(index));
				frameCounter = Integer.parseInt(scriptLines.getLine(0));
				scriptLines.getLine(0);
				storyText.setText(scriptLines.getLine(1));
				scriptLines.clear();
				// After mode 0, scriptLines is null. A later mode 1 call recreates it in the null check
				// at the top. Mode 0 also always returns at the mode != 1 test.
				scriptLines = null;
				setupTextBox(0);
			}
			if (mode != 1)
			{
				return;
			}
			// Mode 1 clears the finished flag, restarts at the first triple and shows it at once.
			finished = false;
			scriptLines.load(rawImage.openStreamAt(index));
			scriptPos = 0;
			advanceScript();
			return;
		} catch (Exception ex)
		{
			ex.printStackTrace();
			return;
		}
	}

	/**
	 * Variant 0 lays out the intro text in a box at (10, 160), 220 wide and 120 tall; any other
	 * variant sets the dialogue layout, 200 wide with two-line pages.
	 */
	private void setupTextBox(int variant)
	{
		if (variant == 0)
		{
			storyText.setColors(0xffffff, 0xff0000);
			storyText.onChar('&');
			storyText.wrapText(220, 32000, '|');
			storyText.init(10, 160, 220, 120);
			return;
		} else
		{
			storyText.setColors(0xffffff, 0xff0000);
			storyText.onChar('&');
			storyText.wrapText(200, 60, '|');
			storyText.setPageSize(2);
			storyText.setTickLimit(1);
			return;
		}
	}

	/**
	 * Shows the next (portrait type, frame, text) triple and returns true, or returns false once
	 * no lines remain. A frame of 10 or more puts the portrait on the right: 12 means frame 2 on
	 * the right.
	 */
	private boolean advanceScript()
	{
		if (scriptPos < scriptLines.lineCount)
		{
			portraitType = Integer.parseInt(scriptLines.getLine(scriptPos));
			portraitFrame = Integer.parseInt(scriptLines.getLine(scriptPos + 1));
			portraitOnRight = false;
			if (portraitFrame >= 10)
			{
				portraitFrame -= 10;
				portraitOnRight = true;
			}
			storyText.setText(scriptLines.getLine(scriptPos + 2));
			setupTextBox(1);
			scriptPos += 3;
			return true;
		} else
		{
			return false;
		}
	}

	/**
	 * Draws the story image and scrolls the intro text. Once advanceScroll returns true the end
	 * icon appears, and a confirm key either resumes a running script at once or starts the
	 * five-frame fade, after which a running script is resumed.
	 */
	private void drawTitleScreen()
	{
		GameCanvas.fillScreen(0);
		if (MessageTable.questStep == 111)
		{
			frameCounter = 7;
		}
		storyImages.select(0 + frameCounter);
		GameCanvas.graphics.drawImage(storyImages.image, 120, (160 - storyImages.image.getHeight()) / 2, 17);
		// Holding key 5 or fire scrolls five times faster.
		textScrollStep = GameCanvas.currentKey != 53 && GameCanvas.currentKey != -5 ? 1 : 5;
		if (storyText.advanceScroll(20, textScrollStep, 17))
		{
			drawCellIcon(2, 0, 236, 310, 0, -1);
			if (GameCanvas.prevKey == -6 || GameCanvas.prevKey == -5 || GameCanvas.prevKey == 53)
			{
				if (host.scriptRunning)
				{
					host.setScriptOverlay(0);
					host.resumeScript();
					return;
				}
				// fadeAlpha 120 means no fade. Starting at 20, the fade steps 20, 40, ..., 100,
				// then resets to 120, which takes five frames.
				fadeAlpha = 20;
			}
		}
		if (fadeAlpha != 120)
		{
			ImageUtil.fade(0, 0, 240, 320, 0, fadeAlpha);
			fadeAlpha += 20;
			if (fadeAlpha > 100)
			{
				fadeAlpha = 120;
				if (host.scriptRunning)
				{
					host.resumeScript();
				}
			}
		}
	}

	// The icon is always drawn at the fixed corners of the dialogue box.
	private void drawPortrait(int posX, int posY)
	{
		storyImages.select(13 + portraitType);
		// portraitSizes holds a (width, height) pair per entry type. Type 0 reads indices 0 and 1
		// (52×58), and the source frame starts at x = portraitFrame * w.
		int w = portraitSizes[portraitType << 1];
		int h = portraitSizes[(portraitType << 1) + 1];
		// On the right the portrait's right edge is at 234 (239 for type 2) and its top at 237 -
		// h; on the left type 2 sits at x 1 and the others at x 6, anchored bottom-left (36).
		if (portraitOnRight)
		{
			if (portraitType == 2)
			{
				ImageUtil.drawFlipped(storyImages.image, 234 - w + 5, 237 - h, portraitFrame * w, 0, w, h, 2);
				return;
			} else
			{
				ImageUtil.drawFlipped(storyImages.image, 234 - w, 237 - h, portraitFrame * w, 0, w, h, 2);
				return;
			}
		}
		if (portraitType == 2)
		{
			ImageUtil.drawRegion(storyImages.image, 1, 237, portraitFrame * w, 0, w, h, 36);
			return;
		} else
		{
			ImageUtil.drawRegion(storyImages.image, 6, 237, portraitFrame * w, 0, w, h, 36);
			return;
		}
	}

	private void drawDialogue(boolean fadeOutAtEnd)
	{
		if (dialogOpen)
		{
			return;
		}
		// Portrait first, then the text frame over it from y 248.
		drawPortrait(6, 237);
		drawFrame(6, 248, 228, 60);
		uiImages.select(6);
		// Continue arrow: the two halves of image 6 alternate, the right half on frame 3, anchored
		// bottom-right at (240, 320); image 5 sits 4 pixels higher on frames 0..2.
		ImageUtil.drawRegion(uiImages.image, 240, 320, animFrame > 2 ? uiImages.image.getWidth() >> 1 : 0, 0, uiImages.image.getWidth() >> 1, uiImages.image.getHeight(), 40);
		uiImages.select(5);
		GameCanvas.graphics.drawImage(uiImages.image, 237, (317 - (animFrame <= 2 ? 4 : 0)), 40);
		animFrame++;
		animFrame %= 4;
		storyText.drawStatus(20, 248, 23, 20);
		// A key advances only when no fade is running. When the script runs out, the screen either
		// fades out (fadeOutAtEnd) or finishes at once.
		if (fadeAlpha == 120 && storyText.handleKey(GameCanvas.prevKey) && !advanceScript())
		{
			if (fadeOutAtEnd)
			{
				fadeAlpha = 20;
			} else
			{
				finished = true;
			}
		}
		if (fadeOutAtEnd && fadeAlpha != 120)
		{
			ImageUtil.fade(0, 0, 240, 320, 0, fadeAlpha);
			fadeAlpha += 20;
			if (fadeAlpha > 100)
			{
				fadeAlpha = 120;
				finished = true;
			}
		}
		if (GameCanvas.prevKey == 48)
		{
			finished = true;
		}
		// While finished stays set, this runs every frame.
		if (finished)
		{
			if (host.scriptRunning)
			{
				host.resumeScript();
			} else
			{
				host.runScript(0, true);
			}
		}
		// Four white copies offset by one pixel form an outline around the black caption, which is
		// right-aligned at the top edge (anchor 24).
		GameCanvas.graphics.setColor(0xffffff);
		GameCanvas.graphics.drawString(skipLabel, 239, 0, 24);
		GameCanvas.graphics.drawString(skipLabel, 240, -1, 24);
		GameCanvas.graphics.drawString(skipLabel, 241, 0, 24);
		GameCanvas.graphics.drawString(skipLabel, 240, 1, 24);
		GameCanvas.graphics.setColor(0);
		GameCanvas.graphics.drawString(skipLabel, 240, 0, 24);
	}

	/**
	 * Stage scenes of screen 18: 0 shows image 10, 1 slides image 10 out and 11 in, 2 slides 11 on
	 * off the left edge, 3 draws the overlays under a fading flash, and 4 and 5 draw the overlays
	 * only.
	 */
	private void drawStage(Graphics graphics)
	{
		switch (stage)
		{
		case 0:
			storyImages.select(10);
			graphics.drawImage(storyImages.image, 120, (160 - storyImages.image.getHeight()) / 2, 17);
			break;

		case 1:
			storyImages.select(10);
			// In stage 1, slideX is used as an x position. It scrolls from 120 to -120 in 20 px
			// steps over 12 frames, sliding image 10 out and image 11 in.
			graphics.drawImage(storyImages.image, slideX, (160 - storyImages.image.getHeight()) / 2, 17);
			storyImages.select(11);
			graphics.drawImage(storyImages.image, slideX + 240, (160 - storyImages.image.getHeight()) / 2, 17);
			if (!slideDone)
			{
				slideX -= 20;
				if (slideX < -120)
				{
					slideX = -120;
					slideDone = true;
					host.resumeScript();
				}
			}
			break;

		case 2:
			// Image 11 moves another 10 pixels per frame until slideX + 240 reaches -120, which
			// takes 24 frames from slideX -120; the script is then resumed.
			if (slideX + 240 > -120)
			{
				storyImages.select(11);
				graphics.drawImage(storyImages.image, slideX + 240, (160 - storyImages.image.getHeight()) / 2, 17);
				slideX -= 10;
			} else
			{
				host.resumeScript();
			}
			break;

		case 3:
			drawOverlays();
			if (flashAlpha > 0)
			{
				ImageUtil.fade(0, 0, 240, 320, 0, flashAlpha);
				// flashAlpha fades from 20 down to 0, and the key handler is held once when it
				// hits 0.
				flashAlpha -= 20;
				if (flashAlpha <= 0)
				{
					flashAlpha = 0;
					host.resumeScript();
				}
			}
			// The hint overlay turns on once four dialogue entries have been shown (scriptPos 12).
			if (scriptPos == 12 && !hintActive)
			{
				hintActive = true;
			}
			break;

		case 4:
		case 5:
			drawOverlays();
			break;
		}
	}

	/**
	 * Switches the story stage and restarts its script position and slide. Stage 4 starts the
	 * rising tint and frees all drop slots, 6 opens the session and 19 closes it.
	 */
	public final void setStage(int stage)
	{
		this.stage = stage;
		scriptPos = 0;
		slideDone = false;
		BattleScene.storyStage = stage;
		switch (stage)
		{
		default:
			break;

		case 6:
			host.session.open();
			return;

		case 4:
			tintHeight = 10;
			dropX = new int[20];
			dropY = new int[20];
			for (int i = 0; i < 20; i++)
			{
				dropX[i] = -100;
				dropY[i] = -100;
			}

			break;

		case 19:
			host.session.close();
			break;
		}
	}

	private void drawOverlays()
	{
		if (stage == 5)
		{
			// Stage 5 builds the water wave on first use from story image 9; other stages draw
			// image 9 directly.
			if (!waterWaveBuilt || waterWave == null)
			{
				try
				{
					waterWave = new WaterWave();
					waterWave.init(storyImages.select(9), 1, 5, 2);
				} catch (Exception ex)
				{
					ex.printStackTrace();
				}
				waterWaveBuilt = true;
				waterWave.paint(GameCanvas.graphics, 0, -15, 20);
				waterWave.repaint(-1);
			}
			waterWave.paint(GameCanvas.graphics, 0, -15, 20);
			waterWave.repaint(-1);
		} else
		{
			storyImages.select(9);
			GameCanvas.graphics.drawImage(storyImages.image, 0, 0, 20);
		}
		if (hintActive)
		{
			storyImages.select(29);
			GameCanvas.graphics.drawImage(storyImages.image, 112, 190, 20);
			// tick / 2 is 0 or 1, choosing image 30 at (95, 183) or image 31 at (100, 178) above
			// image 29.
			int i = hintAnimTick / 2;
			storyImages.select(i + 30);
			GameCanvas.graphics.drawImage(storyImages.image, i != 0 ? 100 : 95,  i != 0 ? 178 : 183,  20);
			hintAnimTick++;
			if (hintAnimTick >= 4)
			{
				hintAnimTick = 0;
			}
		}
		if (dirty)
		{
			// Image 28 blinks on even counts for ten frames and then stays; bestCombo stops at 10.
			if (bestCombo < 10 && bestCombo % 2 == 0 || bestCombo >= 10)
			{
				storyImages.select(28);
				GameCanvas.graphics.drawImage(storyImages.image, 54, 192, 20);
			}
			bestCombo++;
			if (bestCombo > 10)
			{
				bestCombo = 10;
			}
		}
		if (dropsActive)
		{
			for (int i = 0; i < 3; i++)
			{
				int x = lanes[i << 1];
				int y = lanes[(i << 1) + 1];
				// Each of the three lanes shows frames 33..36, offset by lane. laneAnimTick runs
				// 0..7, so each frame lasts two ticks.
				storyImages.select(33 + (laneAnimTick / 2 + i) % 4);
				GameCanvas.graphics.drawImage(storyImages.image, x, y, 33);
				// A lane spawns a drop only on even ticks where its frame is even, taking the
				// first free slot; when all 20 slots are busy nothing spawns.
				if ((laneAnimTick / 2 + i) % 4 % 2 == 0 && laneAnimTick % 2 == 0)
				{
					for (int j = 0; j < 20; j++)
					{
						if (dropX[j] != -100)
						{
							continue;
						}
						dropX[j] = lanes[i << 1] - GameCanvas.randomInRange(0, 20);
						dropY[j] = lanes[(i << 1) + 1] - GameCanvas.randomInRange(0, 20);
						break;
					}

				}
			}

			for (int i = 0; i < 20; i++)
			{
				if (dropX[i] == -100)
				{
					continue;
				}
				storyImages.select(27);
				GameCanvas.graphics.drawImage(storyImages.image, dropX[i], dropY[i], 40);
				// Drops move 20 pixels left and 10 up per frame and are freed once x reaches 0.
				dropX[i] -= 20;
				dropY[i] -= 10;
				if (dropX[i] <= 0)
				{
					dropX[i] = -100;
					dropY[i] = -100;
				}
			}

			laneAnimTick++;
			laneAnimTick %= 8;
		}
		if (fadeOut)
		{
			if (hitCount < 10 && hitCount % 2 == 0 || hitCount >= 10)
			{
				storyImages.select(32);
				GameCanvas.graphics.drawImage(storyImages.image, 162, 209, 20);
				storyImages.select(37);
				GameCanvas.graphics.drawImage(storyImages.image, 76, 222, 20);
			}
			hitCount++;
			if (hitCount > 10)
			{
				hitCount = 10;
			}
		}
		if (tintHeight > 0)
		{
			// tintHeight grows from 10 to 320 in steps of 10, which tints the screen bottom-up
			// over 31 frames. In stage 4, reaching 320 hands over to stage 5.
			ImageUtil.fade(0, 320 - tintHeight, 240, tintHeight, 0x6176ff, 20);
			tintHeight += 10;
			if (tintHeight > 320)
			{
				tintHeight = 320;
				if (stage == 4)
				{
					host.resumeScript();
					stage = 5;
				}
			}
		}
		// Stage 5 switches overlays as the script reaches entries 5, 7 and 8 (scriptPos 15, 21 and
		// 24).
		if (stage == 5)
		{
			if (scriptPos == 15)
			{
				hintActive = false;
				dirty = true;
			}
			if (scriptPos == 21)
			{
				fadeOut = true;
			}
			if (scriptPos == 24)
			{
				dropsActive = true;
			}
			host.session.selectedIndex = 0;
		}
	}

	public final void setSelectedNode(int selected)
	{
		selectedNode = selected;
	}

	/**
	 * World map screen: moves the cursor to the quest-step node once after entry, draws the
	 * animated bars, nodes, links and bubbles, then handles the cursor keys, the confirm key and
	 * the leave question.
	 */
	private void drawMap(Graphics graphics)
	{
		if (nodeSyncPending)
		{
			if (MessageTable.questStatus == 3)
			{
				// no pose change while questStatus is 3
			} else if (MessageTable.questStep == 9)
			{
				// Quest steps 9..34 place the cursor on nodes 1..19; steps not listed keep the
				// current node.
				setSelectedNode(1);
			} else if (MessageTable.questStep == 10)
			{
				setSelectedNode(2);
			} else if (MessageTable.questStep == 11)
			{
				setSelectedNode(3);
			} else if (MessageTable.questStep == 15 || MessageTable.questStep == 16)
			{
				setSelectedNode(4);
			} else if (MessageTable.questStep == 17 || MessageTable.questStep == 18)
			{
				setSelectedNode(5);
			} else if (MessageTable.questStep == 19 || MessageTable.questStep == 20)
			{
				setSelectedNode(6);
			} else if (MessageTable.questStep == 21 || MessageTable.questStep == 22)
			{
				setSelectedNode(7);
			} else if (MessageTable.questStep == 23)
			{
				setSelectedNode(8);
			} else if (MessageTable.questStep == 24)
			{
				setSelectedNode(9);
			} else if (MessageTable.questStep == 25)
			{
				setSelectedNode(10);
			} else if (MessageTable.questStep == 26)
			{
				setSelectedNode(11);
			} else if (MessageTable.questStep == 27)
			{
				setSelectedNode(12);
			} else if (MessageTable.questStep == 28)
			{
				setSelectedNode(13);
			} else if (MessageTable.questStep == 29)
			{
				setSelectedNode(14);
			} else if (MessageTable.questStep == 30)
			{
				setSelectedNode(15);
			} else if (MessageTable.questStep == 31)
			{
				setSelectedNode(16);
			} else if (MessageTable.questStep == 32)
			{
				setSelectedNode(17);
			} else if (MessageTable.questStep == 33)
			{
				setSelectedNode(18);
			} else if (MessageTable.questStep == 34)
			{
				setSelectedNode(19);
			}
			nodeSyncPending = false;
		}
		// Background image 14, centred at the top.
		mapImages.select(14);
		graphics.drawImage(mapImages.image, 120, 0, 17);
		// Seven bar groups, each with two frames starting at 0, 2, ..., 12, all animated in step
		// by phase.
		drawProgressBar(12, 0, phase);
		drawProgressBar(13, 2, phase);
		drawProgressBar(14, 4, phase);
		drawProgressBar(15, 6, phase);
		drawProgressBar(20, 8, phase);
		drawProgressBar(22, 10, phase);
		drawProgressBar(23, 12, phase);
		phase++;
		phase %= 9;
		// The state before this frame's update decides how nodes are drawn.
		boolean moving = moveDelay > 0;
		if (moveDelay > 0)
		{
			moveDelay++;
			if (moveDelay > 5)
			{
				moveDelay = 0;
			}
		}
		if (moving)
		{
			for (int j = 0; j < 20; j++)
			{
				if (j == 3)
				{
					continue;
				}
				// Image 36 + j, one lower above node 3 because node 3 has no image: node 4 uses
				// image 39.
				mapImages.getImageWithAlpha(36 + j + (j > 3 ? -1 : 0), (byte) -1, 100);
				GameCanvas.graphics.drawImage(mapImages.image, nodePositions[j << 1], nodePositions[(j << 1) + 1], 20);
			}

		} else
		{
			for (int j = 0; j < linkFrom.length; j++)
			{
				int neighbor;
				// For each link touching the selected node, neighbor becomes its other end; links
				// that do not touch it leave neighbor at 0, so node 0 is drawn for them.
				if (linkFrom[j] == selectedNode + 4)
				{
					neighbor = linkTo[j] - 4;
				} else
				{
					neighbor = 0;
				}
				if (linkTo[j] == selectedNode + 4)
				{
					neighbor = linkFrom[j] - 4;
				}
				if (neighbor == 3)
				{
					continue;
				}
				if (selectedNode == neighbor)
				{
					continue;
				}
				// Locked neighbours are fetched through getImage with 100 instead of the plain
				// frame.
				if (!nodeUnlocked[neighbor])
				{
					mapImages.getImage(36 + neighbor + (neighbor > 3 ? -1 : 0), (byte) 100);
				} else
				{
					mapImages.select(36 + neighbor + (neighbor > 3 ? -1 : 0));
				}
				// Nodes whose bit is set in blinkingNodeMask are skipped here and drawn only on even blink
				// frames below, which makes them blink.
				if ((blinkingNodeMask >> neighbor & 1) == 0)
				{
					GameCanvas.graphics.drawImage(mapImages.image, nodePositions[neighbor << 1], nodePositions[(neighbor << 1) + 1], 20);
				}
			}

			// On even counts the blinking nodes and the selected node are drawn over the rest.
			if (blinkCounter % 2 == 0)
			{
				for (int j = 0; j < 20; j++)
				{
					if ((blinkingNodeMask >> j & 1) > 0 && j != 3 && j != selectedNode)
					{
						mapImages.select(36 + j + (j > 3 ? -1 : 0));
						GameCanvas.graphics.drawImage(mapImages.image, nodePositions[j << 1], nodePositions[(j << 1) + 1], 20);
					}
				}

				if (selectedNode != 3)
				{
					mapImages.select(36 + selectedNode + (selectedNode > 3 ? -1 : 0));
					GameCanvas.graphics.drawImage(mapImages.image, nodePositions[selectedNode << 1], nodePositions[(selectedNode << 1) + 1], 20);
				}
			}
			blinkCounter++;
		}
		// Labelled block, so the dialog handling can skip the cursor and its keys for this frame.
		mapInput:
		{
			if (dialogOpen)
			{
				switch (GameCanvas.prevKey)
				{
				case -1:
				case 50:
				case -2:
				case 56:
				case -3:
				case 52:
				case -4:
				case 54:
					break mapInput;

				case -5:
				case 53:
					// only a yes to the leave-the-map choice (type 1) leaves; a message box just closes
					if (yesSelected && dialogType == 1)
					{
						closeDialog();
						leaveScreen();
					} else
					{
						closeDialog();
					}
					// the cursor is neither drawn nor moved this frame
					break mapInput;
				}
			}
			uiImages.select(10);
			GameCanvas.graphics.drawImage(uiImages.image, nodeCursorPositions[selectedNode << 1], nodeCursorPositions[(selectedNode << 1) + 1] - Math.abs(bobOffset), 20);
			bobOffset++;
			if (bobOffset > 2)
			{
				bobOffset = -2;
			}
			// Remembered so that a move onto a locked node can be undone below.
			int previousNode = selectedNode;
			switch (GameCanvas.prevKey)
			{
			case -7:
				showChoice(MessageTable.dialogMessages[32], true, 111);
				break;

			case -2:
			case 56:
				// selectedNode + 4 uses the link numbering, and each case lists the nodes that
				// have a neighbour in this direction. Down from node 7 (value 11) goes to node 6,
				// from node 16 (value 20) to node 14, and from node 8 (value 12) to node 3.
				switch (selectedNode + 4)
				{
				case 11:
				case 15:
				case 14:
				case 5:
				case 6:
				case 13:
				case 18:
				case 17:
				case 23:
					moveDelay = 1;
					selectedNode--;
					break;

				case 20:
					moveDelay = 1;
					selectedNode = 14;
					break;

				case 7:
					moveDelay = 1;
					selectedNode++;
					break;

				case 12:
					moveDelay = 1;
					selectedNode = 3;
					break;
				}
				break;

			case -1:
			case 50:
				switch (selectedNode + 4)
				{
				case 16:
				case 5:
				case 10:
				case 4:
				case 17:
				case 12:
				case 13:
				case 14:
				case 22:
					moveDelay = 1;
					selectedNode++;
					break;

				case 18:
					moveDelay = 1;
					selectedNode = 16;
					break;

				case 7:
					moveDelay = 1;
					selectedNode = 8;
					break;

				case 8:
					moveDelay = 1;
					selectedNode--;
					break;
				}
				break;

			case -3:
			case 52:
				switch (selectedNode + 4)
				{
				case 8:
				case 18:
				case 6:
				case 9:
					moveDelay = 1;
					selectedNode++;
					break;

				case 7:
					moveDelay = 1;
					selectedNode = 12;
					break;

				case 13:
				case 21:
				case 22:
					moveDelay = 1;
					selectedNode--;
					break;

				default:
					break;
				}
				break;

			case -4:
			case 54:
				switch (selectedNode + 4)
				{
				case 9:
				case 19:
				case 7:
				case 23:
				case 10:
					moveDelay = 1;
					selectedNode--;
					break;

				case 12:
				case 21:
				case 20:
					moveDelay = 1;
					selectedNode++;
					break;

				case 16:
					moveDelay = 1;
					selectedNode = 3;
					break;

				default:
					break;
				}
				break;

			case -5:
			case 53:
				// Confirm enters the stage listed for the node, such as stage 12 for node 4. At
				// quest step 111 stage 11 runs script 33 instead, and the key becomes 0xfffffff,
				// the same no-key value as 268435455 elsewhere.
				host.session.selectedIndex = -1;
				GameConfig.stage = nodeStages[selectedNode];
				(new StringBuffer("U: hàng 1646 iSelMapAddr: ")).append(selectedNode).append(" level:").append(nodeStages[selectedNode]).toString();
				if (MessageTable.questStep == 111 && GameConfig.stage == 11)
				{
					host.runScript(33, true);
					GameCanvas.prevKey = 0xfffffff;
				} else
				{
					host.session.setAction(5);
					MenuScreen.requestScreen(6);
					host.changeScreen();
				}
				break;

			default:
				break;
			}
			// a move onto a locked node is undone
			if (previousNode != selectedNode && !nodeUnlocked[selectedNode])
			{
				selectedNode = previousNode;
				moveDelay = 0;
			}
		}
		// Links and bubbles are drawn after the nodes, and the darkened top bar with the node
		// title last.
		drawNodeLinks();
		drawBubbles();
		ImageUtil.fade(0, 0, 240, 19, 0, 40);
		uiImages.select(21);
		// The title strip row is selectedNode + 3, 13 pixels each, so node 0 reads from y 39.
		ImageUtil.drawRegion(uiImages.image, 120, 3, 0, 13 * (selectedNode + 3), 90, 13, 17);
	}

	/**
	 * Draws link j as map image 15 + j. While the cursor is moving every link is drawn plain;
	 * otherwise only the links touching the selected node are drawn, plain when both ends are
	 * unlocked and through getImage with 100 otherwise.
	 */
	private void drawNodeLinks()
	{
		boolean moving = moveDelay > 0;
		for (int j = 0; j < linkFrom.length; j++)
		{
			if (moving)
			{
				mapImages.getImageWithAlpha(15 + j, (byte) -1, 100);
			} else
			{
				if (linkFrom[j] != selectedNode + 4 && linkTo[j] != selectedNode + 4)
				{
					continue;
				}
				if (nodeUnlocked[linkFrom[j] - 4] && nodeUnlocked[linkTo[j] - 4])
				{
					mapImages.select(15 + j);
				} else
				{
					mapImages.getImage(15 + j, (byte) 100);
				}
			}
			GameCanvas.graphics.drawImage(mapImages.image, linkPositions[j << 1], linkPositions[(j << 1) + 1], 20);
		}

	}

	/**
	 * Moves the five bubbles by the shared step each frame, drawing bubble j with image 34 +
	 * bubbleFrame[j].
	 */
	private void drawBubbles()
	{
		for (int j = 0; j < 5; j++)
		{
			GameCanvas.graphics.drawImage(mapImages.select(34 + bubbleFrame[j]), bubbleX[j], bubbleY[j], 20);
			bubbleX[j] += bubbleSpeed;
		}

		if (bubbleX[4] < -20)
		{
			bubbleSpeed = -bubbleSpeed;
		}
		if (bubbleX[2] > 260)
		{
			bubbleSpeed = -bubbleSpeed;
		}
	}

    /**
     * Draw the energy bar
     */
    private void drawProgressBar(final int index, final int y, final int amount) {
        // n = amount / 3 is 0..2 for phase 0..8. Shift binds looser than minus, so index - 4 << 1
        // is (index - 4) * 2: index 20 reads entries 32 and 33, (89, 57).
        final int n;
        if ((n = amount / 3) > 0) {
            mapImages.select(y + n - 1);
            GameCanvas.graphics.drawImage(mapImages.image, nodeBarPositions[index - 4 << 1], nodeBarPositions[(index - 4 << 1) + 1], 20);
        }
    }

    /**
     * Draw the purchase panel and handle its confirmation dialog
     */
    private void drawPurchasePanel(final Graphics graphics) {
        // Shop screen 12 draws the list through drawShopPanel in purchase mode (menuKind 1).
        // Confirm on an unowned entry opens a two-row popup at the selected label; row 0 closes it
        // and row 1 buys.
        drawFrame(30, 100, 180, 160);
        drawCellIcon(30, 100, 180, 160, -1, 0);
        drawShopPanel(graphics, shopTab, 1);
        if (!confirmOpen && !dialogOpen) {
            switch (GameCanvas.prevKey) {
                case -7:
                    MenuScreen.requestScreen(MenuScreen.previousScreen);
                    break;
                case -6:
                case -5:
                case 53:
                    // The dialog opens only for an item not yet owned on the current tab. An empty
                    // list never opens it, so itemIds[listCursor] is not read when there are no items.
                    if (itemIds.length > 0 && (shopTab == 1 && !skillUnlocked[itemIds[listCursor]] || shopTab == 2 && !partnerSkillUnlocked[itemIds[listCursor]])) {
                        // lastChoice -1 makes the popup ignore the press that opened it. While
                        // prevKey still holds that key, the first pass through the popup only
                        // resets lastChoice to 0, so a new press is needed to confirm.
                        lastChoice = -1;
                        confirmOpen = true;
                        popupChoice = 1;
                    }
                    break;
                default:
                    break;
            }
        }
        if (confirmOpen) {
            drawFrame2(dialogX, dialogY, 50, 40);
            uiImages.select(19);
            // labelFrames 128 is 0x80: row 0 shows label frame 0 and row 1 label frame 8.
            drawChoiceMenu(dialogX, dialogY, popupChoice, 3, 128, 2);
            switch (GameCanvas.prevKey) {
                case -6:
                case -5:
                case 53:
                    // This acts only once lastChoice has been cleared by an earlier pass, so the
                    // opening press is never taken as a confirmation.
                    if (lastChoice == 0) {
                        if (popupChoice == 0) {
                            confirmOpen = false;
                            return;
                        }
                        if (popupChoice == 1) {
                            if (shopTab == 2) {
                                // price per slot
                                int[] prices = {3, 5, 6, 9, 12, 15};
                                // Quest step 7 allows only the first row, costing 3 from
                                // toolCounts[0] and setting questStatus to 1. Other rows show
                                // message 55 while entry itemIds[0] is unowned and 56 once it is
                                // owned.
                                if (MessageTable.questStep == 7) {
                                    if (!partnerSkillUnlocked[itemIds[listCursor]]) {
                                        if (listCursor == 0) {
                                            if (toolCounts[0] >= prices[listCursor]) {
                                                showTimedMessage(MessageTable.dialogMessages[3] + prices[listCursor] + MessageTable.dialogMessages[5], 20, false);
                                                // Tab 2 purchases are paid from toolCounts[0].
                                                // Ownership and level 1 are set only after the
                                                // balance check passes, so a failed purchase changes
                                                // nothing.
                                                toolCounts[0] -= prices[listCursor];
                                                confirmOpen = false;
                                                MessageTable.questStatus = 1;
                                                partnerSkillUnlocked[itemIds[listCursor]] = true;
                                                partnerSkillLevels[itemIds[listCursor]] = 1;
                                                return;
                                            }
                                            showTimedMessage(MessageTable.dialogMessages[1] + prices[listCursor] + MessageTable.dialogMessages[5], 20, false);
                                            confirmOpen = false;
                                            return;
                                        }
                                        if (!partnerSkillUnlocked[itemIds[0]]) {
                                            showTimedMessage(MessageTable.dialogMessages[55], 20, false);
                                        } else {
                                            showTimedMessage(MessageTable.dialogMessages[56], 20, false);
                                        }
                                        confirmOpen = false;
                                        return;
                                    }
                                    showTimedMessage(MessageTable.dialogMessages[0], 20, false);
                                    confirmOpen = false;
                                    return;
                                }
                                if (!partnerSkillUnlocked[itemIds[listCursor]]) {
                                    // Outside step 7 the price follows the row, not the id: row 2
                                    // costs 6 and row 5 costs 15.
                                    if (toolCounts[0] >= prices[listCursor]) {
                                        if (MessageTable.questStep == 7) {
                                            MessageTable.questStatus = 1;
                                        }
                                        showTimedMessage(MessageTable.dialogMessages[3] + prices[listCursor] + MessageTable.dialogMessages[5], 20, false);
                                        toolCounts[0] -= prices[listCursor];
                                        confirmOpen = false;
                                        partnerSkillUnlocked[itemIds[listCursor]] = true;
                                        partnerSkillLevels[itemIds[listCursor]] = 1;
                                        return;
                                    }
                                    showTimedMessage(MessageTable.dialogMessages[1] + prices[listCursor] + MessageTable.dialogMessages[5], 20, false);
                                    confirmOpen = false;
                                    return;
                                }
                                showTimedMessage(MessageTable.dialogMessages[0], 20, false);
                                confirmOpen = false;
                                return;
                            }
                            // Tab 1 purchases use the same price table but are paid from
                            // toolCounts[2].
                            if (shopTab == 1) {
                                int[] prices = {3, 5, 6, 9, 12, 15};
                                if (!skillUnlocked[itemIds[listCursor]]) {
                                    // Quest step 8 does the same for tab 1, paid from
                                    // toolCounts[2]: only the first row can be bought.
                                    if (MessageTable.questStep == 8) {
                                        if (listCursor == 0) {
                                            if (toolCounts[2] >= prices[listCursor]) {
                                                MessageTable.questStatus = 1;
                                                showTimedMessage(MessageTable.dialogMessages[3] + prices[listCursor] + MessageTable.dialogMessages[4], 20, false);
                                                toolCounts[2] -= prices[listCursor];
                                                confirmOpen = false;
                                                skillUnlocked[itemIds[listCursor]] = true;
                                                skillUpgradeLevels[itemIds[listCursor]] = 1;
                                                return;
                                            }
                                            showTimedMessage(MessageTable.dialogMessages[2] + prices[listCursor] + MessageTable.dialogMessages[4], 20, false);
                                            confirmOpen = false;
                                            return;
                                        }
                                        // This checks skillUnlocked at index 0 directly, while the tab 2
                                        // branch looks up the item id through itemIds[0].
                                        if (!skillUnlocked[0]) {
                                            showTimedMessage(MessageTable.dialogMessages[57], 20, false);
                                        } else {
                                            showTimedMessage(MessageTable.dialogMessages[58], 20, false);
                                        }
                                        confirmOpen = false;
                                        return;
                                    }
                                    // Outside step 8, row 0 costs 3 and row 3 costs 9 from
                                    // toolCounts[2]; a shortfall shows message 2 with the price.
                                    if (toolCounts[2] >= prices[listCursor]) {
                                        showTimedMessage(MessageTable.dialogMessages[3] + prices[listCursor] + MessageTable.dialogMessages[4], 20, false);
                                        toolCounts[2] -= prices[listCursor];
                                        confirmOpen = false;
                                        skillUnlocked[itemIds[listCursor]] = true;
                                        skillUpgradeLevels[itemIds[listCursor]] = 1;
                                        return;
                                    }
                                    showTimedMessage(MessageTable.dialogMessages[2] + prices[listCursor] + MessageTable.dialogMessages[4], 20, false);
                                    confirmOpen = false;
                                    return;
                                }
                                showTimedMessage(MessageTable.dialogMessages[0], 20, false);
                                confirmOpen = false;
                            }
                        }
                        return;
                    }
                    lastChoice = 0;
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
        drawCellIcon(30, 100, 180, 160, -1, 0);
        drawShopPanel(graphics, shopTab, 2);
        if (!confirmOpen && !dialogOpen) {
            switch (GameCanvas.prevKey) {
                case -7:
                    MenuScreen.requestScreen(MenuScreen.previousScreen);
                    break;
                case -6:
                case -5:
                case 53:
                    if (itemIds.length > 0) {
                        lastChoice = -1;
                        confirmOpen = true;
                        popupChoice = 1;
                    }
                    break;
                default:
                    break;
            }
        }
        if (confirmOpen) {
            drawFrame2(dialogX, dialogY, 50, 40);
            uiImages.select(19);
            // labelFrames 144 is 0x90: row 0 shows label frame 0 and row 1 label frame 9.
            drawChoiceMenu(dialogX, dialogY, popupChoice, 3, 144, 2);
            switch (GameCanvas.prevKey) {
                case -6:
                case -5:
                case 53:
                    if (lastChoice == 0) {
                        if (popupChoice == 0) {
                            confirmOpen = false;
                            return;
                        }
                        if (popupChoice == 1) {
                            if (shopTab == 2) {
                                // Quest step 12 allows only the first row: it checks toolCounts[1]
                                // against the current level, spends one unit, marks entry 0 owned
                                // and raises its level by one.
                                if (MessageTable.questStep == 12) {
                                    if (listCursor == 0) {
                                        if (toolCounts[1] >= partnerSkillLevels[itemIds[listCursor]]) {
                                            if (partnerSkillLevels[itemIds[listCursor]] < partnerSkillMaxLevels[itemIds[listCursor]]) {
                                                toolCounts[1]--;
                                                showTimedMessage(MessageTable.dialogMessages[7] + 1 + MessageTable.dialogMessages[8], 20, false);
                                                confirmOpen = false;
                                                MessageTable.questStatus = 1;
                                                partnerSkillUnlocked[0] = true;
                                                partnerSkillLevels[0]++;
                                                return;
                                            }
                                            showTimedMessage(MessageTable.dialogMessages[6], 20, false);
                                            confirmOpen = false;
                                            return;
                                        }
                                        showTimedMessage(MessageTable.dialogMessages[10] + partnerSkillLevels[itemIds[listCursor]] + MessageTable.dialogMessages[8], 20, false);
                                        confirmOpen = false;
                                        return;
                                    }
                                    showTimedMessage(MessageTable.dialogMessages[11], 20, false);
                                    confirmOpen = false;
                                    return;
                                }
                                // An upgrade costs the item's current level and raises it by one,
                                // up to partnerSkillMaxLevels. For example, level 3 costs 3 units of toolCounts[1]
                                // and results in level 4.
                                if (listCursor >= 0 && partnerSkillLevels[itemIds[listCursor]] < partnerSkillMaxLevels[itemIds[listCursor]]) {
                                    if (toolCounts[1] >= partnerSkillLevels[itemIds[listCursor]]) {
                                        toolCounts[1] -= partnerSkillLevels[itemIds[listCursor]];
                                        showTimedMessage(MessageTable.dialogMessages[7] + partnerSkillLevels[itemIds[listCursor]] + MessageTable.dialogMessages[8], 20, false);
                                        confirmOpen = false;
                                        partnerSkillLevels[itemIds[listCursor]]++;
                                        return;
                                    }
                                    showTimedMessage(MessageTable.dialogMessages[10] + partnerSkillLevels[itemIds[listCursor]] + MessageTable.dialogMessages[8], 20, false);
                                    confirmOpen = false;
                                    return;
                                }
                                showTimedMessage(MessageTable.dialogMessages[6], 20, false);
                                confirmOpen = false;
                                return;
                            }
                            if (shopTab == 1) {
                                // Step 13 plays the same role for tab 1, which pays from
                                // toolCounts[3] and is capped by skillMaxLevels.
                                if (MessageTable.questStep == 13) {
                                    if (listCursor == 0) {
                                        if (toolCounts[3] >= skillUpgradeLevels[itemIds[listCursor]]) {
                                            if (skillUpgradeLevels[itemIds[listCursor]] < skillMaxLevels[itemIds[listCursor]]) {
                                                toolCounts[3] -= skillUpgradeLevels[itemIds[listCursor]];
                                                showTimedMessage(MessageTable.dialogMessages[7] + skillUpgradeLevels[itemIds[listCursor]] + MessageTable.dialogMessages[9], 20, false);
                                                confirmOpen = false;
                                                MessageTable.questStatus = 1;
                                                skillUpgradeLevels[0]++;
                                                return;
                                            }
                                            showTimedMessage(MessageTable.dialogMessages[6], 20, false);
                                            confirmOpen = false;
                                            return;
                                        }
                                        showTimedMessage(MessageTable.dialogMessages[13] + skillUpgradeLevels[itemIds[listCursor]] + MessageTable.dialogMessages[9], 20, false);
                                        confirmOpen = false;
                                        return;
                                    }
                                    showTimedMessage(MessageTable.dialogMessages[12], 20, false);
                                    confirmOpen = false;
                                    return;
                                }
                                // For tab 1, an item at level 5 costs 5 and becomes level 6,
                                // provided skillMaxLevels for that item is above 5.
                                if (listCursor >= 0 && skillUpgradeLevels[itemIds[listCursor]] < skillMaxLevels[itemIds[listCursor]]) {
                                    if (toolCounts[3] >= skillUpgradeLevels[itemIds[listCursor]]) {
                                        toolCounts[3] -= skillUpgradeLevels[itemIds[listCursor]];
                                        showTimedMessage(MessageTable.dialogMessages[7] + skillUpgradeLevels[itemIds[listCursor]] + MessageTable.dialogMessages[9], 20, false);
                                        confirmOpen = false;
                                        skillUpgradeLevels[itemIds[listCursor]]++;
                                        return;
                                    }
                                    showTimedMessage(MessageTable.dialogMessages[13] + skillUpgradeLevels[itemIds[listCursor]] + MessageTable.dialogMessages[9], 20, false);
                                    confirmOpen = false;
                                    return;
                                }
                                showTimedMessage(MessageTable.dialogMessages[6], 20, false);
                                confirmOpen = false;
                            }
                        }
                        return;
                    }
                    lastChoice = 0;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns coverImages whatever idx is.
     */
    public final Config getByIndex(int idx) { return coverImages; }

    /**
     * Draw a vertical list of choices with a cursor; handles cursor keys while the dialog is open
     */
    private void drawChoiceMenu(int x, int y, final int choice, final int enabledMask, final int labelFrames, final int count) {
        // Popup keys apply only while no quick-slot assignment is open. The right soft key closes
        // the popup and re-arms the guard.
        if (confirmOpen && !slotAssignOpen) {
            switch (GameCanvas.prevKey) {
                case -7:
                    // Backing out resets lastChoice to -1, so the next confirm press is treated as a
                    // new opening press.
                    lastChoice = -1;
                    confirmOpen = false;
                    break;
                case -2:
                case 56:
                    popupChoice = GameCanvas.wrapIncrement(popupChoice, count, true);
                    break;
                case -1:
                case 50:
                    popupChoice = GameCanvas.wrapDecrement(popupChoice, count, true);
                    break;
                default:
                    break;
            }
        }
        // Arrow 75 and its mirror 40 pixels to the right mark the chosen row; rows are 18 pixels
        // apart, starting 5 pixels below y.
        x++;
        y += 5;
        uiImages.select(75);
        GameCanvas.graphics.drawImage(uiImages.image, x, y + choice * 18, 20);
        GameCanvas.drawMirrored(uiImages.image, x + 40, y + choice * 18, 20);
        x += 12;
        uiImages.select(19);
        for (int i = 0; i < count; i++) {
            // each label frame is packed as 4 bits in labelFrames
            GameCanvas.drawImageClipped(uiImages.image, x, y + i * 18, 0, 12 * (labelFrames >> (i << 2) & 0xf), 24, 12);
            // A clear bit i in enabledMask fades row i: mask 3 enables two rows, 15 four.
            if ((enabledMask >> i & 1) == 0) {
                ImageUtil.fade(x, y + i * 18, 24, 12, 0, 24);
            }
        }
    }

    /**
     * Draw an info panel with date, time, signal, icon and bar
     */
    private void drawInfoPanel(final int x, final int y, final int icon, final int seconds, final int barValue, final int mode,
                               final int signal, final boolean enabled, final int dateYear, final int dateMonth, final int dateDay) {
        // Slot frame 49: the plain frame when enabled, otherwise fetched through getImage with 4.
        if (!enabled) {
            uiImages.getImage(49, (byte) 4);
        } else {
            uiImages.select(49);
        }
        GameCanvas.graphics.drawImage(uiImages.image, 120, y, 17);
        int rowY = y + 16;
        int rowX = 45;
        uiImages.select(50);
        GameCanvas.graphics.drawImage(uiImages.image, rowX, rowY, 20);
        rowX += 15;
        rowY += 2;
        // dateYear holds two two-digit parts. For example, 1234 is drawn as 12 and then 34.
        drawTwoDigits(rowX, rowY, dateYear / 100, 0);
        drawTwoDigits(rowX + 15, rowY, dateYear % 100, 3);
        drawTwoDigits(rowX + 35, rowY, dateMonth, 3);
        drawTwoDigits(rowX + 55, rowY, dateDay, 0);
        rowX += 75;
        // seconds is time of day: 50709 gives 14, 5 and 9.
        int hours = seconds / 3600;
        int minutes = seconds / 60 % 60;
        int secs = seconds % 60;
        uiImages.select(48);
        drawTwoDigits(rowX, rowY, hours, 1);
        rowX += 21;
        drawTwoDigits(rowX, rowY, minutes, 1);
        rowX += 21;
        drawTwoDigits(rowX, rowY, secs, 0);

        // signal strength: black bars cover the missing levels
        int signalY = y + 28;
        int signalX = 44;
        uiImages.select(38);
        GameCanvas.graphics.drawImage(uiImages.image, signalX, signalY, 20);
        GameCanvas.graphics.setColor(0);
        // Three signal bars, covered in black from the tallest down: 3 shows all, 2 hides the
        // tallest, 1 hides two, and 0 or less hides all three.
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
        uiImages.select(51);
        GameCanvas.graphics.drawImage(uiImages.image, iconX, iconY, 20);
        uiImages.select(46);
        GameCanvas.drawImageClipped(uiImages.image, iconX + 12, iconY + 1, icon * 7, 0, 7, 7);

        int barY = y + 29;
        int barX = 58;
        GameCanvas.graphics.setColor(16777215);
        GameCanvas.graphics.fillRect(barX, barY + 1, 110, 7);
        GameCanvas.graphics.setColor(16711680);
        // The red bar fills barValue * 108 / 110 of its 108 pixels: 50 fills 49 and 100 fills 98.
        GameCanvas.graphics.fillRect(barX + 1, barY + 2, barValue * 108 / 110, 5);
        drawTwoDigits(barX + 110 + 5, barY + 1, barValue, 2);
    }

    /**
     * Draw a two-digit value followed by a unit glyph
     */
    private void drawTwoDigits(int x, final int y, final int value, final int suffix) {
        // Digits are 7-pixel glyphs in strip 48. value must stay within 0..99, since the tens
        // glyph is taken from value / 10.
        uiImages.select(48);
        GameCanvas.drawImageClipped(uiImages.image, x, y, value / 10 * 7, 0, 7, 7);
        x += 7;
        GameCanvas.drawImageClipped(uiImages.image, x, y, value % 10 * 7, 0, 7, 7);
        // The suffix glyph follows: 1, 2 and 3 pick glyphs 10, 11 and 12, and any other value
        // glyph 13.
        x += 7;
        // glyphs 10..13 are the unit suffixes
        GameCanvas.drawImageClipped(uiImages.image, x, y, (suffix == 1 ? 10 : suffix == 2 ? 11 : suffix == 3 ? 12 : 13) * 7, 0, 7, 7);
    }

    /**
     * Draw a number padded to at least minDigits digits
     */
    private void drawPaddedNumber(int x, final int y, int value, final boolean alignRight, final int minDigits) {
        // Digits of strip 45 start at x 14, 7 pixels each, and are drawn from the last digit
        // leftwards. Right-aligned numbers end at x (anchor 24); otherwise x first moves to the
        // last digit. Value 7 with minDigits 2 draws 07.
        uiImages.select(45);
        int length = String.valueOf(value).length();
        if (minDigits > length) {
            length = minDigits;
        }
        if (!alignRight) {
            x += (length - 1) * 7;
        }
        for (int i = 0; i < length; i++) {
            ImageUtil.drawRegion(uiImages.image, x, y, 14 + value % 10 * 7, 0, 7, 7, alignRight ? 24 : 20);
            value /= 10;
            x -= 7;
        }
    }

    /**
     * Draw a number, digits drawn right to left
     */
    private void drawNumber(int x, final int y, int value, final boolean alignRight) {
        // Works like drawPaddedNumber on strip 46, whose digits start at x 0 and whose glyph 10 (x
        // 70) is the slash used by drawFraction.
        uiImages.select(46);
        int length = String.valueOf(value).length();
        if (!alignRight) {
            x += (length - 1) * 7;
        }
        for (int i = 0; i < length; i++) {
            ImageUtil.drawRegion(uiImages.image, x, y, value % 10 * 7, 0, 7, 7, alignRight ? 24 : 20);
            value /= 10;
            x -= 7;
        }
    }

    /**
     * Draw "left/right" centred on x
     */
    private void drawFraction(final int x, final int y, final int left, final int right) {
        // The left number ends 4 pixels left of x, the slash is centred on x and the right number
        // starts 4 pixels right of it, as in 30/120.
        drawNumber(x - 4, y, left, true);
        uiImages.select(46);
        ImageUtil.drawRegion(uiImages.image, x, y, 70, 0, 7, 7, 17);
        drawNumber(x + 4, y, right, false);
    }

    /**
     * Draw the header bar with a title row, or the icon row when labelRow is negative
     */
    private void drawHeader(final Graphics graphics, final int x, final int y, final int labelRow) {
        // Header image 70 is drawn right-anchored at 120 and again mirrored from 120, forming a
        // symmetric bar at height y.
        uiImages.select(70);
        graphics.drawImage(uiImages.image, 120, y, 24);
        GameCanvas.drawMirrored(uiImages.image, 120, y, 20);
        if (labelRow >= 0) {
            ImageUtil.drawRegion(uiImages.select(20), 120, y + 13, 0, labelRow * 13, 69, 13, 17);
            return;
        }
        // Tab icons 26..31, 22 pixels apart from x 56; icons of tabs other than menuTab are
        // fetched through getImage with 100.
        for (int i = 0; i < 6; i++) {
            uiImages.getImage(i + 26, menuTab == i ? (byte) -1 : (byte) 100);
            graphics.drawImage(uiImages.image, 56 + i * 22, y + 13, 20);
        }
    }

    /**
     * Draw a filled window with mirrored corners and tiled borders
     */
    private void drawFrame(final int x, final int y, final int width, final int height) {
        // Fill first, then corner images 36 (top) and 35 (bottom), each clipped to one quadrant so
        // a single image serves both sides. Border tiles fill the gaps, 46 pixels apart vertically
        // and 28 horizontally, only when the box is big enough: for y 100 and height 160 the side
        // tiles run from 135 to 212.
        GameCanvas.graphics.setColor(9542);
        GameCanvas.graphics.fillRect(x, y, width, height);
        uiImages.select(36);
        GameCanvas.graphics.setClip(x - 6, y - 15, width / 2 + 6, height / 2 + 15);
        GameCanvas.graphics.drawImage(uiImages.image, x - 6, y - 15, 20);
        GameCanvas.graphics.setClip(x + width / 2, y - 15, width / 2 + 6, height / 2 + 15);
        GameCanvas.drawMirrored(uiImages.image, x + width + 6, y - 15, 24);
        uiImages.select(35);
        GameCanvas.graphics.setClip(x - 6, y + height / 2, width / 2 + 6, height / 2 + 15);
        GameCanvas.graphics.drawImage(uiImages.image, x - 6, y + height + 15, 36);
        GameCanvas.graphics.setClip(x + width / 2, y + height / 2, width / 2 + 6, height / 2 + 15);
        GameCanvas.drawMirrored(uiImages.image, x + width + 6, y + height + 15, 40);
        if (y - 15 + 50 < y + height + 15 - 63) {
            GameCanvas.graphics.setClip(x - 6, y - 15 + 50, width + 12, y + height + 15 - 63 - (y - 15 + 50));
            for (int tileY = y - 15 + 50; tileY < y + height + 15 - 63; tileY += 46) {
                GameCanvas.graphics.drawImage(uiImages.select(34), x - 6, tileY, 20);
                GameCanvas.drawMirrored(uiImages.select(34), x + width + 6, tileY, 24);
            }
        }
        if (x - 6 + 55 < x + width + 6 - 55) {
            GameCanvas.graphics.setClip(x - 6 + 55, y - 15, x + width + 6 - 55 - (x - 6 + 55), height + 30);
            for (int tileX = x - 6 + 55; tileX < x + width + 6 - 55; tileX += 28) {
                GameCanvas.graphics.drawImage(uiImages.select(37), tileX, y - 12, 20);
                GameCanvas.drawFlippedVertical(uiImages.select(37), tileX, y + height + 13, 36);
            }
        }
        // The clip is reset to the full 240 x 320 screen.
        GameCanvas.graphics.setClip(0, 0, 240, 320);
    }

   /**
    * Draws the captions under a box drawn by drawFrame, whose x, y, width and height arrive as x,
    * y, offsetX and offsetY. kind picks the left badge (0 the left caption of strip 12, 1..4 badge
    * images, -1 none), and edge 0 adds the right caption; for (30, 100, 180, 160) both sit on y
    * 267, at x 30 and 210.
    */
   private void drawCellIcon(int x, int y, int offsetX, int offsetY, int kind, int edge) {
      if (kind == 0) {
         ImageUtil.drawRegion(this.uiImages.select(12), x, y + offsetY + 15 - 8, 0, 0, 28, 15, 36);
      }

      if (kind == 1) {
         GameCanvas.graphics.drawImage(this.uiImages.select(39), x, y + offsetY + 15 - 8, 36);
      }

      if (kind == 2) {
         GameCanvas.graphics.drawImage(this.uiImages.select(39), x, y + offsetY + 15 - 8, 36);
         // Kind 2 adds image 40 above its badge on half the frames, and kind 3 lifts its badge 2
         // pixels on the other half.
         if (this.bonus < 2) {
            GameCanvas.graphics.drawImage(this.uiImages.select(40), x + 1, y + offsetY + 15 - 8 - 9, 36);
         }

         ++this.bonus;
         this.bonus %= 4;
      }

      if (kind == 3) {
         GameCanvas.graphics.drawImage(this.uiImages.select(54), x, y + offsetY + 15 - 8 - (this.bonus < 2 ? 0 : 2), 36);
         ++this.bonus;
         this.bonus %= 4;
      }

      if (kind == 4) {
         GameCanvas.graphics.drawImage(this.uiImages.select(53), x, y + offsetY + 15 - 8, 36);
      }

      if (edge == 0) {
         ImageUtil.drawRegion(this.uiImages.select(12), x + offsetX, y + offsetY + 15 - 8, 28, 0, 28, 15, 40);
      }

   }

   // Filled box with a tiled border: corner pieces first, then the edges in steps of 10 pixels.
   private void drawFrame2(int x, int y, int width, int height) {
      GameCanvas.graphics.setColor(464183);
      GameCanvas.graphics.fillRect(x - 2, y - 2, width + 4, height + 4);
      this.uiImages.select(68);
      GameCanvas.graphics.drawImage(this.uiImages.image, x - 4, y - 4, 20);
      GameCanvas.drawMirrored(this.uiImages.image, x + width - 6, y - 4, 20);
      GameCanvas.drawFlippedVertical(this.uiImages.image, x - 4, y + height + 4, 36);
      GameCanvas.drawTransformed(this.uiImages.image, x + width - 6, y + height - 6, 3);
      this.uiImages.select(66);

      int px;
      for(px = x; px < x + width; px += 10) {
         GameCanvas.graphics.drawImage(this.uiImages.image, px, y - 4, 20);
         GameCanvas.drawFlippedVertical(this.uiImages.image, px, y + height + 2, 20);
      }

      for(px = y; px < y + height; px += 10) {
         GameCanvas.drawTransformed(this.uiImages.image, x - 4, px, 6);
         GameCanvas.drawTransformed(this.uiImages.image, x + width + 2, px, 5);
      }

   }

   /**
    * Draws the cover for a fade stage: the background, the sparkling overlay from stage 10 until a
    * key is pressed, animator frame 0..23, and a white fade for stages -9..-1 at alpha |frame| *
    * 10, so stage -5 fades at 50.
    */
   private void drawScene(int frame) {
      this.drawBackground();
      if (this.fadeStage >= 10 && !this.coverKeyPressed) {
         ++this.animFrame2;
         if (this.animFrame2 > 3) {
            this.animFrame2 = 0;
         }

         this.uiImages.getImageWithAlpha(7, (byte)-1, this.animFrames[this.animFrame2]);
         GameCanvas.graphics.drawImage(this.uiImages.image, 0, 0, 20);
      }

      if (frame < 24 && frame >= 0) {
         this.animator.selectFrame(frame + 0);
         this.animator.setFrameAnchor(0, 0, 20, 0);
      }

      // negative frames fade in from white
      if (frame < 0 && frame > -10) {
         ImageUtil.fade(0, 0, 240, 320, 16777215, Math.abs(frame) * 10);
      }

   }

   public final void drawScrollbar(int x, int y, int value, int base, int max, int height) {
      // The track is 12 pixels shorter than height. The knob sits at y + 6 + (value + value * base
      // / (max - base)) * barLen / max; with base 0, value 5, max 10 and height 112 that is y +
      // 56.
      int barLen = height - 12;
      GameCanvas.graphics.setColor(1611181);
      GameCanvas.graphics.drawLine(x, y + 6, x, y + 6 + barLen);
      this.uiImages.select(57);
      GameCanvas.graphics.drawImage(this.uiImages.image, x, y + 6 + (value + value * base / (max - base)) * barLen / max, 3);
   }

   private void openDialog(String text) {
      // Wraps the text twice: first with height 30 to learn the line count, then with lineCount *
      // 20 so that all lines fit; three lines give 60.
      this.dialogStep = 1;
      this.dialogOpen = true;
      this.messagePanel.setText(text);
      this.messagePanel.setColors(13227513, 52224);
      this.messagePanel.setWidthAndWrap(160, 30);
      int height = this.messagePanel.lineCount * 20;
      this.messagePanel.setText(text);
      this.messagePanel.setWidthAndWrap(160, height);
      System.currentTimeMillis();
   }

   public final void showMessage(String text, int duration) {
      this.showTimedMessage(text, duration, false);
   }

   /**
    * Opens a plain message (type 0) that closes itself after duration frames; -1 keeps it open
    * until a key, as updateDialog shows.
    */
   public final void showTimedMessage(String text, int duration, boolean flag) {
      if (this.messagePanel == null) {
         this.messagePanel = new TextPanel();
      }

      this.dialogDuration = duration;
      this.openDialog(text);
      this.dialogType = 0;
      this.dialogTarget = -1;
   }

   /**
    * Opens a yes/no box with yes highlighted and no timeout; target tells the screen handlers
    * which question was answered.
    */
   public final void showChoice(String text, boolean flag, int target) {
      if (this.messagePanel == null) {
         this.messagePanel = new TextPanel();
      }

      this.dialogType = 1;
      this.yesSelected = true;
      this.openDialog(text);
      this.dialogDuration = -1;
      this.dialogTarget = target;
   }

   public final void closeDialog() {
      // Closing a type 0 message also sets MessageTable.initialLives to 5. yesSelected is cleared
      // here, so handlers read the answer before calling this.
      if (this.dialogType == 0) {
         MessageTable.initialLives = 5;
      }

      this.dialogStep = 0;
      this.dialogDuration = 10;
      this.dialogOpen = false;
      this.dialogType = 0;
      this.yesSelected = false;
      this.dialogTarget = -1;
   }

   // Draws the open message box and closes it on a key press or once its duration has run out.
   private void updateDialog() {
      if (this.dialogOpen) {
         // A message or type 2 box closes on any key once dialogStep passes 1 (a type 0 message
         // only after 5), except on screen 22, for the sticky target and for duration -5. Both key
         // codes are then set to the no-key value so the press is not handled again, and a paused
         // script resumes.
         if (this.dialogDuration != -5 && GameCanvas.prevKey != 268435455 && this.dialogStep > 1 && (this.dialogType == 0 || this.dialogType == 2) && MenuScreen.screenId != 22 && this.dialogTarget != stickyDialogTarget && (this.dialogType != 0 || this.dialogType == 0 && this.dialogStep > 5)) {
            this.closeDialog();
            GameCanvas.prevKey = 268435455;
            GameCanvas.currentKey = 268435455;
            if (this.host.scriptRunning && !this.host.scriptRunner.running) {
               this.host.resumeScript();
            }

         } else if (this.dialogDuration == -5 && GameCanvas.prevKey == -6 && this.dialogTarget == -1 && this.dialogType == 0 && this.dialogStep > 5) {
            this.closeDialog();
            GameCanvas.prevKey = 268435455;
            GameCanvas.currentKey = 268435455;
            if (this.host.scriptRunning && !this.host.scriptRunner.running) {
               this.host.resumeScript();
            }

         } else if (this.dialogStep > 0 || this.dialogTarget == stickyDialogTarget) {
            int textHeight = this.messagePanel.lineCount * 20;
            // Layout: text height is lineCount * 20, plus 28 for the buttons of yes/no boxes, at
            // least 30, centred on y 160; messages on screen 6 are raised by 80. Two lines with
            // buttons give a 68-pixel box from y 126 with buttons at 171.
            int textY = 160 - textHeight / 2 - (this.dialogType > 0 ? 14 : 0);
            int boxHeight;
            if ((boxHeight = textHeight + (this.dialogType > 0 ? 28 : 0)) < 30) {
               boxHeight = 30;
            }

            int offsetY = this.dialogType == 0 && MenuScreen.screenId == 6 ? -80 : 0;
            this.drawFrame2(40, 160 - boxHeight / 2 + offsetY, 160, boxHeight);
            this.messagePanel.drawLines(120, textY + offsetY, null, 16777215, 17);
            if (this.dialogType > 0 && this.dialogType <= 2) {
               int buttonY = 160 + boxHeight / 2 - 5 - 18;
               if (this.dialogType == 1) {
                  // Yes sits at x 80 and no at x 160; the highlighted one uses the first column of
                  // strip 67.
                  ImageUtil.drawRegion(this.uiImages.select(67), 80, buttonY, this.yesSelected ? 0 : 52, 0, 52, 18, 17);
                  ImageUtil.drawRegion(this.uiImages.select(67), 160, buttonY, !this.yesSelected ? 0 : 52, 0, 52, 18, 17);
                  ImageUtil.drawRegion(this.uiImages.select(69), 80, buttonY + 3, this.yesSelected ? 0 : 13, 0, 13, 13, 17);
                  ImageUtil.drawRegion(this.uiImages.select(69), 160, buttonY + 3, !this.yesSelected ? 26 : 39, 0, 13, 13, 17);
                  // left / right toggles between the two answers
                  switch(GameCanvas.prevKey) {
                  case -4:
                  case -3:
                  case 52:
                  case 54:
                     this.yesSelected = !this.yesSelected;
                     break;
                  default:
                     break;
                  }
               }

               if (this.dialogType == 2) {
                  ImageUtil.drawRegion(this.uiImages.select(67), 120, buttonY, 0, 0, 52, 18, 17);
                  ImageUtil.drawRegion(this.uiImages.select(69), 120, buttonY + 3, 0, 0, 13, 13, 17);
               }
            }

            ++this.dialogStep;
            // A timed box closes when dialogStep reaches the duration, so a duration of 20 is
            // drawn on steps 1..19.
            if (this.dialogDuration != -1 && this.dialogDuration != -5) {
               if (this.dialogStep >= this.dialogDuration) {
                  if (this.host.scriptRunning && !this.host.scriptRunner.running) {
                     this.host.resumeScript();
                  }

                  this.closeDialog();
               }

            }
         }
      }
   }

   /**
    * Raw entry 0 as a full-screen backdrop.
    */
   private void drawBackground() {
      this.rawImage.select(0);
      GameCanvas.graphics.drawImage(this.rawImage.image, 0, 0, 20);
   }

   /**
    * Returns to the main menu with track 0.
    */
   private void leaveScreen() {
      MenuScreen menu = this.host;
      MenuScreen.requestScreen(2);
      playSound(0);
   }

   // Prepares the tab that has just been switched to.
   private void openMenuTab(int choice) {
      this.listCursor = 0;
      this.descriptionScrollX = -1000;
      this.labelScrollX = -1000;
      switch(choice) {
      case 1:
      case 2:
      case 3:
         this.loadDjImages();
         break;
      default:
         break;
      }

      // Tab 1 shows list 5 (all table-4 entries), tab 2 list 2 (all table-1 entries) and tab 3
      // list 8 (held items).
      if (choice > 0 && choice <= 3) {
         this.loadDjImages();
         this.showItemList(choice == 1 ? 5 : (choice == 2 ? 2 : (choice == 3 ? 8 : 3)));
      }

      if (choice == 4) {
         if (this.detailPanel == null) {
            this.detailPanel = new TextPanel();
         }

         int hintIndex;
         // A start index of 7..34 maps to hint 2..29; 2 maps to 0; 3 and 4 map to 1; anything
         // else, or questStatus 3, shows general message 29.
         if ((hintIndex = MessageTable.questStep >= 7 && MessageTable.questStep <= 34 ? MessageTable.questStep - 5 : (MessageTable.questStep == 2 ? 0 : (MessageTable.questStep != 3 && MessageTable.questStep != 4 ? -1 : 1))) != -1 && MessageTable.questStatus != 3) {
            this.detailPanel.setText(MessageTable.hints[hintIndex]);
         } else {
            this.detailPanel.setText(MessageTable.dialogMessages[29]);
         }

         this.detailPanel.wrapText(160, 145, '|');
         this.detailPanel.initScrollbar(10);
         this.detailPanel.setColorA(16289805);
      }

   }

   private void updateAndPaint(Graphics graphics) {
      // Switching tabs and leaving are blocked while the grid, the slot assignment or a box has
      // the keys. Leaving returns to game screen 6 with the music of the current place.
      if (!this.slotAssignOpen && !this.gridActive && !this.dialogOpen) {
         switch(GameCanvas.prevKey) {
         case -7: {
            MenuScreen menu = this.host;
            MenuScreen.requestScreen(6);
            playStateMusic();
            this.listCursor = 0;
            blinking = false;
            break;
         }
         case -4:
         case 54:
            this.listScrollTop = 0;
            this.menuTab = GameCanvas.wrapIncrement(this.menuTab, 6, true);
            this.openMenuTab(this.menuTab);
            break;
         case -3:
         case 52:
            this.listScrollTop = 0;
            this.menuTab = GameCanvas.wrapDecrement(this.menuTab, 6, true);
            this.openMenuTab(this.menuTab);
            break;
         default:
            break;
         }
      }

      this.drawHeader(graphics, 120, 50, -1);
      this.drawFrame(30, 100, 180, 160);
      this.drawCellIcon(30, 100, 180, 160, -1, 0);
      switch(this.menuTab) {
      case 0: {
         int bannerY = 165;
         int bannerX = 120;
         Graphics canvasGfx = graphics;
         InventoryScreen self = this;
         this.uiImages.select(62);
         canvasGfx.drawImage(self.uiImages.image, 120, 165, 17);
         // Stat numbers: attack and defense drawn left-aligned from x 83; exp, gold and speed
         // right-aligned at x 175.
         self.drawPaddedNumber(83, 186, EnemyData.attack, false, 1);
         self.drawPaddedNumber(83, 205, EnemyData.defense, false, 1);
         self.drawPaddedNumber(175, 186, EnemyData.exp, true, 1);
         self.drawPaddedNumber(175, 205, EnemyData.gold, true, 1);
         self.drawPaddedNumber(175, 223, EnemyData.speed, true, 1);
         int panelY = 114;
         int panelX = 44;
         Graphics panelGfx = graphics;
         InventoryScreen self2 = this;
         this.uiImages.select(61);
         panelGfx.drawImage(self2.uiImages.image, 44, 114, 20);
         this.uiImages.select(61).getHeight();
         int heroLevel = EnemyData.level;
         int mpCur = EnemyData.mpCur;
         int hpCur = EnemyData.hpCur;
         int mpShown = mpCur;
         int hpTextY = 118;
         int mpTextY = 110;
         Graphics barGfx = graphics;
         InventoryScreen self3 = this;
         this.uiImages.select(60);
         GameCanvas.drawImageClipped(self3.uiImages.image, 111, 125, 0, 0, 29, 7);
         GameCanvas.drawImageClipped(self3.uiImages.image, 111, 143, 0, 7, 29, 7);
         self3.uiImages.select(25);
         GameCanvas.drawImageClipped(self3.uiImages.image, 136, 125, 0, 0, 62, 8);
         GameCanvas.drawImageClipped(self3.uiImages.image, 136, 143, 0, 8, 62, 8);
         // black out the empty part of each bar
         barGfx.setColor(0);
         // The black part starts at the filled width: hpCur 30 of 120 fills 13 of the 52 pixels
         // and blacks out the other 39. The MP bar is 45 pixels wide.
         barGfx.fillRect(139 + hpCur * 52 / EnemyData.hpMax, 127, (EnemyData.hpMax - hpCur) * 52 / EnemyData.hpMax, 4);
         barGfx.setColor(0);
         barGfx.fillRect(139 + mpShown * 45 / EnemyData.mpMax, 145, (EnemyData.mpMax - mpShown) * 45 / EnemyData.mpMax, 4);
         self3.drawFraction(162, 118, hpCur, EnemyData.hpMax);
         self3.drawFraction(162, 136, mpShown, EnemyData.mpMax);
         return;
      }
      case 1:
         this.drawShopPanel(graphics, this.menuTab, 0);
         return;
      case 2:
         this.drawShopPanel(graphics, this.menuTab, 0);
         if (!this.slotAssignOpen) {
            switch(GameCanvas.prevKey) {
            case -7:
               this.confirmOpen = false;
               this.lastChoice = 1;
               break;
            case -6:
            case -5:
            case 53:
               // Slot 0 cannot be chosen and shows message 45; other slots go on only if
               // partnerSkillUnlocked allows it, otherwise message 30 is shown.
               if (this.listCursor == 0) {
                  String message = MessageTable.dialogMessages[45];
                  int duration = 15;
                  String text = message;
                  InventoryScreen self = this;
                  this.showTimedMessage(text, duration, false);
                  this.confirmOpen = false;
               } else if (this.partnerSkillUnlocked[this.listCursor]) {
                  // Tab 2 shows list 2, every table-1 entry in id order, so listCursor is also the
                  // id read here.
                  quickSlotCursor = 0;
                  this.slotAssignOpen = true;
                  blinking = true;
               } else {
                  String message = MessageTable.dialogMessages[30];
                  int duration = 15;
                  String text = message;
                  InventoryScreen self = this;
                  this.showTimedMessage(text, duration, false);
                  this.confirmOpen = false;
               }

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
            // Outside the grid no cell is highlighted.
            self.listCursor = -1;
         }

         int slot = 0;

         // 7 x 5 item grid
         for(int row = 0; row < 5; ++row) {
            for(int col = 0; col < 7; ++col) {
               int index;
               // Cells past the item count are drawn empty.
               if ((index = row * 7 + col) >= 0 && index < self.itemTypes.length) {
                  self.drawItemSlot(34 + col * 25, 123 + row * 25, iconNumber(self.itemTypes[index], self.itemIds[index]), self.listCursor == index, self.getStock(self.itemTypes[index], self.itemIds[index]));
               } else {
                  self.drawItemSlot(34 + col * 25, 123 + row * 25, -1, self.listCursor == index, 0);
               }
            }
         }

         if (self.listCursor >= 0 && self.listCursor < self.itemIds.length) {
            String label;
            String labelCopy = label = self.getLabel(self.itemTypes[self.listCursor], self.itemIds[self.listCursor]);
            // Minus binds tighter than the shift, so this is (240 - width) / 2: a 60-pixel label
            // starts at x 90.
            int labelX = 240 - GameCanvas.font.stringWidth(label) >> 1;
            int labelY = 250;
            int boxX = labelX;
            String shown = labelCopy;
            ImageUtil.fade(boxX, 250, GameCanvas.font.stringWidth(shown) + 4, 20, 0, 50);
            GameCanvas.graphics.setColor(12600064);
            GameCanvas.graphics.drawRect(boxX, 250, GameCanvas.font.stringWidth(shown) + 4, 20);
            GameCanvas.graphics.setColor(-1);
            GameCanvas.graphics.drawString(shown, boxX + 2, 251, 20);
         }

         self.uiImages.select(64);
         graphics1.drawImage(self.uiImages.image, 34, 106, 20);
         // Item count out of the 35 cells.
         self.drawFraction(68, 108, self.itemTypes.length, 35);
         self.uiImages.select(63);
         graphics1.drawImage(self.uiImages.image, 198, 108, 24);
         self.drawPaddedNumber(190, 108, goldBalance, true, 1);
         self.uiImages.select(65);
         // The coin icon sits left of the balance digits, 7 pixels per digit: a balance of 1000
         // puts its right edge at 162.
         graphics1.drawImage(self.uiImages.image, 190 - new StringBuffer(String.valueOf(goldBalance)).toString().length() * 7, 104, 24);
         // Confirm or down enters the grid at cell 0.
         if (!self.gridActive && !self.confirmOpen) {
            switch(GameCanvas.prevKey) {
            case -6:
            case -5:
            case -2:
            case 53:
            case 56:
               self.listCursor = 0;
               self.gridActive = true;
               break;
            default:
               break;
            }
         } else {
            // The header is darkened while the grid or a popup has the keys.
            ImageUtil.fade(29, 50, 182, 38, 0, 70);
            int kind = 0;
            if (self.gridActive && !self.confirmOpen && !self.slotAssignOpen && !self.dialogOpen) {
               // move the cursor over the grid or open the popup for the selected item
               switch(GameCanvas.prevKey) {
               case -7:
                  self.listCursor = 0;
                  self.gridActive = false;
                  break;
               case -6:
               case -5:
               case 53:
                  if (self.listCursor < self.itemTypes.length) {
                     self.confirmOpen = true;
                     // Usable items open a four-row popup with row 3 preselected, other items a
                     // two-row popup at row 1. The rows are 0 close, 1 description, 2 use and 3
                     // quick slot.
                     if (self.itemTypes[self.listCursor] != 3 && self.itemTypes[self.listCursor] != 1
                           && (self.itemTypes[self.listCursor] != 2 || self.itemIds[self.listCursor] < 4 || self.itemIds[self.listCursor] > 6)) {
                        self.popupChoice = 1;
                        break;
                     }
                     self.popupChoice = 3;
                  }
                  break;
               case -4:
               case 54:
                  self.listCursor = GameCanvas.wrapIncrement(self.listCursor, 35, true);
                  break;
               case -3:
               case 52:
                  self.listCursor = GameCanvas.wrapDecrement(self.listCursor, 35, true);
                  break;
               case -2:
               case 56:
                  // Down wraps within the 35 cells. Up from the top row leaves the grid, and on
                  // the next frame the cursor is set to -1.
                  self.listCursor += 7;
                  self.listCursor %= 35;
                  break;
               case -1:
               case 50:
                  if (self.listCursor >= 0 && self.listCursor <= 6) {
                     self.listCursor = 0;
                     self.gridActive = false;
                  }
                  self.listCursor -= 7;
                  self.listCursor += 35;
                  self.listCursor %= 35;
                  break;
               default:
                  break;
               }
            } else {
               if (self.listCursor >= 0 && self.listCursor < self.itemTypes.length) {
                  kind = self.itemTypes[self.listCursor];
               }

               // Potions, table-1 entries and tools 4..6 can be used or put in a quick slot.
               boolean usable = kind == 3 || kind == 1 || kind == 2 && self.itemIds[self.listCursor] >= 4 && self.itemIds[self.listCursor] <= 6;
               if (self.confirmOpen) {
                  int extra = 0;
                  switch(self.itemTypes[self.listCursor]) {
                  case 0:
                  case 2: {
                     boolean[] flags = self.ownedFlags;
                     int[] ids = self.itemIds;
                     int slotIdx = self.listCursor;
                     break;
                  }
                  default:
                     break;
                  }

                  // the popup opens under the selected cell, kept inside the grid on the last column
                  int col = self.listCursor % 7 == 6 ? 5 : self.listCursor % 7;
                  // Cell 13 (row 1, last column) opens the popup at x 159, y 173.
                  self.drawFrame2(34 + col * 25, 123 + self.listCursor / 7 * 25 + 25, 50, usable ? 80 : 40);
                  // Usable items use mask 15 and labelFrames 29984 (0x7520, frames 0, 2, 5 and 7)
                  // over four rows; other items use mask 3 and labelFrames 32 (0x20, frames 0 and
                  // 2) over two rows.
                  self.drawChoiceMenu(34 + col * 25, 123 + self.listCursor / 7 * 25 + 25, self.popupChoice, usable ? 15 : 3, usable ? 29984 : 32, usable ? 4 : 2);
               }

               if (self.confirmOpen && !self.slotAssignOpen) {
                  switch(GameCanvas.prevKey) {
                  case -7:
                     self.confirmOpen = false;
                     self.popupChoice = 0;
                     break;
                  case -6:
                  case -5:
                  case 53:
                     switch(self.popupChoice) {
                     case 0:
                        self.confirmOpen = false;
                        break;
                     case 1: {
                        String label = self.getDescription(self.itemTypes[self.listCursor], self.itemIds[self.listCursor]);
                        int index = -1;
                        String text = label;
                        InventoryScreen self2 = self;
                        // The description stays until a key is pressed (duration -1).
                        self.showTimedMessage(text, index, false);
                        self.confirmOpen = false;
                        break;
                     }
                     case 2:
                        switch(self.itemTypes[self.listCursor]) {
                        case 2:
                           switch(self.itemIds[self.listCursor]) {
                           case 4:
                              // Tools 4..6 start timed bonuses 0..2 at full length.
                              bonusTicksLeft[0] = bonusDuration;
                              break;
                           case 5:
                              bonusTicksLeft[1] = bonusDuration;
                              break;
                           case 6:
                              bonusTicksLeft[2] = bonusDuration;
                              break;
                           default:
                              break;
                           }

                           // toolCounts counts what is left of each type 2 id. When it reaches zero the
                           // popup closes and the mode is set to 8.
                           --self.toolCounts[self.itemIds[self.listCursor]];
                           if (self.toolCounts[self.itemIds[self.listCursor]] <= 0) {
                              self.popupChoice = 0;
                              self.confirmOpen = false;
                              // An empty stack rebuilds list 8, which removes the item from the
                              // grid.
                              self.showItemList(8);
                           }
                           break;
                        case 3: {
                           int extra = 0;
                           if (self.itemIds != null && self.listCursor >= 0 && self.listCursor < self.itemIds.length) {
                              int restoreAmount;
                              // ids 0-2 restore a share of the hit points, 3-5 of the magic points
                              switch(self.itemIds[self.listCursor]) {
                              case 0:
                                 // Potions 0..2 restore 20, 40 and 80 percent of hpMax, potions
                                 // 3..5 restore 50, 75 and 100 percent of mpMax, capped at the
                                 // maximum: with hpMax 250, potion 0 adds 50.
                                 restoreAmount = EnemyData.hpMax * 20 / 100;
                                 EnemyData.hpCur = addClamped(EnemyData.hpCur, restoreAmount, EnemyData.hpMax);
                                 break;
                              case 1:
                                 restoreAmount = EnemyData.hpMax * 40 / 100;
                                 EnemyData.hpCur = addClamped(EnemyData.hpCur, restoreAmount, EnemyData.hpMax);
                                 break;
                              case 2:
                                 restoreAmount = EnemyData.hpMax * 80 / 100;
                                 EnemyData.hpCur = addClamped(EnemyData.hpCur, restoreAmount, EnemyData.hpMax);
                                 break;
                              case 3:
                                 restoreAmount = EnemyData.mpMax * 50 / 100;
                                 EnemyData.mpCur = addClamped(EnemyData.mpCur, restoreAmount, EnemyData.mpMax);
                                 break;
                              case 4:
                                 restoreAmount = EnemyData.mpMax * 75 / 100;
                                 EnemyData.mpCur = addClamped(EnemyData.mpCur, restoreAmount, EnemyData.mpMax);
                                 break;
                              case 5:
                                 restoreAmount = EnemyData.mpMax;
                                 EnemyData.mpCur = addClamped(EnemyData.mpCur, restoreAmount, EnemyData.mpMax);
                                 break;
                              default:
                                 break;
                              }
                           }

                           // potionCounts counts what is left of each type 3 id, and works the same way
                           // as toolCounts above.
                           --self.potionCounts[self.itemIds[self.listCursor]];
                           if (self.potionCounts[self.itemIds[self.listCursor]] <= 0) {
                              self.popupChoice = 0;
                              self.confirmOpen = false;
                              self.showItemList(8);
                           }
                           break;
                        }
                        default:
                           break;
                        }

                        self.confirmOpen = false;
                        break;
                     // Row 3 opens the quick-slot overlay with slot 0 selected; lastChoice -1
                     // keeps the next press from assigning yet.
                     case 3:
                        blinking = true;
                        self.slotAssignOpen = true;
                        quickSlotCursor = 0;
                        self.lastChoice = -1;
                        self.confirmOpen = false;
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

    /**
     * Dialog 11 confirms stopping and dialog 12 confirms leaving the screen. The action runs only
     * when yesSelected holds the positive answer; the dialog is closed either way.
     */
    private void handleInput() {
        if (dialogOpen && dialogType == 1 && dialogTarget == 11) {
            switch (GameCanvas.prevKey) {
                default:
                    break;
                case -7:
                    closeDialog();
                    return;
                case -6:
                case -5:
                case 53:
                    if (yesSelected)
                        GameCanvas.requestStop();
                    closeDialog();
                    return;
            }
        }

        if (dialogOpen && dialogType == 1 && dialogTarget == 12) {
            switch (GameCanvas.prevKey) {
                default:
                    break;
                case -7:
                    closeDialog();
                    return;
                case -6:
                case -5:
                case 53:
                    if (yesSelected)
                        leaveScreen();
                    closeDialog();
                    return;
            }
        }
        int i = 0;

        // Five system rows, 25 pixels apart: the background from strip 23 (row 0 when selected,
        // row 18 otherwise) and the label from strip 22 (column 0 when selected, column 49
        // otherwise).
        while (i<5){
            uiImages.select(23);
            ImageUtil.drawRegion(uiImages.image,120, 122 + i * 25, 0, listCursor != i ? 18 : 0
                    , 112, 18, 17);
            uiImages.select(22);
            ImageUtil.drawRegion(uiImages.image,120, 122 + i * 25 + 2
                    , listCursor != i ? 49 : 0, i * 13, 49, 13, 17
            );
            i++;
        }

        // An open box keeps the cursor still.
        if (dialogOpen) return;
        int cmd = -1;


        switch (GameCanvas.prevKey) {
            case -2:
            case 56:
                playSound(9);
                listCursor = GameCanvas.wrapIncrement(listCursor, 5, true);
                break;
            case -1:
            case 50:
                playSound(9);
                listCursor = GameCanvas.wrapDecrement(listCursor, 5, true);
                break;
            case -5:
            case -6:
            case 53:
                cmd = listCursor;
                break;
        }

        // Row 0 opens the save screen for saving, 1 for loading, 2 settings, 3 help, and 4 asks
        // the leave question (target 12).
        switch (cmd) {
            case 0:
                saveScreenMode = 1;
                selectedSaveSlot = 0;
                lastChoice = -1;
                host.requestScreen(10);
                break;
            case 1:
                saveScreenMode = 2;
                selectedSaveSlot = 0;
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
     * Stock exists for tools (2), potions (3) and quest items (0); table-1 and table-4 entries
     * give 0, so no count is drawn for them.
     */
    private int getStock(int kind, int index) {
        switch (kind) {
            case 2:
                return toolCounts[index];
            case 3:
                return potionCounts[index];
            case 0:
                return questItemCounts[index];
        }
        return 0;
    }


    /**
     * Only tools and potions are counted down, with no lower limit.
     */
    public final void decrementStock(int kind, int index) {
        switch (kind) {
            case 2:
                toolCounts[index] --;
                return;
            case 3:
                potionCounts[index] --;
        }
    }


    public final int readStock(int kind, int index) {
        return getStock(kind, index);
    }


    public final int getIconNumber(int kind, int index) {
        return iconNumber(kind, index);
    }


    /**
     * Icon ranges by type: quest items from 0, table-1 entries from 7, tools from 16, potions from
     * 25 and table-4 entries from 31, so potion 3 is icon 28. Any other type, including the -1 of
     * an empty slot, gives -1.
     */
    private static int iconNumber(int kind, int index) {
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


    /**
     * Unknown types give an empty string.
     */
    private String getLabel(int kind, int index) {
        switch (kind) {
            case 0:
                return questItemNames[index];
            case 1:
                return partnerSkillNames[index];
            case 2:
                return toolNames[index];
            case 3:
                return potionNames[index];
            case 4:
                return skillNames[index];
        }
        return "";
    }


    private String getDescription(int kind, int index) {
        switch (kind) {
            case 0:
                return questItemDescriptions[index];
            case 1:
                return partnerSkillDescriptions[index];
            case 2:
                return toolDescriptions[index];
            case 3:
                return potionDescriptions[index];
            case 4:
                return skillDescriptions[index];
        }
        return "";
    }

    /**
     * Draws the five-row list of tab panelTab (1 table-4, 2 table-1), the selected entry's
     * ownership or level and price line, and handles up and down. menuKind is 0 in the pause menu,
     * 1 on the purchase screen and 2 on the upgrade screen.
     */
    private void drawShopPanel(Graphics g, int panelTab, int menuKind) {
        String levelText;
        g.setColor(15320869);
        g.drawLine(30, 220, 210, 220);
        g.drawLine(205, 100, 205, 215);
        uiImages.select(15);
        // The marker slides over 115 pixels in proportion to listCursor. A single item is handled
        // apart because the divisor itemTypes.length - 1 would be zero.
        GameCanvas.graphics.drawImage(uiImages.image, 205, 100 + (itemTypes.length == 1 ? 0 : listCursor * 115 / (itemTypes.length - 1)), 3);
        int j = 100;
        // An empty list draws only the marker.
        if (itemIds.length <= 0) return;

        int notOwned;
        boolean isOwned = panelTab == 1 ? skillUnlocked[itemIds[listCursor]] : partnerSkillUnlocked[itemIds[listCursor]];
        notOwned = isOwned ? 0 : 1;

        levelText = panelTab == 1 ? new StringBuffer(String.valueOf(skillUpgradeLevels[itemIds[listCursor]])).append("/").append(skillMaxLevels[itemIds[listCursor]]).toString() : new StringBuffer(String.valueOf(partnerSkillLevels[itemIds[listCursor]])).append("/").append(partnerSkillMaxLevels[itemIds[listCursor]]).toString();

        // Gold price grows linearly with how many are owned: count * mul + add. For example, count
        // 2, mul 50 and add 100 gives 200. The out-of-range branch returns listCursor itself instead
        // of a price.
        int price = panelTab == 1 ? (listCursor < 0 || listCursor >= itemIds.length ? listCursor : skillUpgradeLevels[itemIds[listCursor]] * goldPriceMul[itemIds[listCursor]] + goldPriceAdd[itemIds[listCursor]]) : 100;
        // Tab-2 cost: id 4 at level 1 is (10 + 40) * 2 = 100.
        int cost = panelTab == 2 ? (listCursor < 0 || listCursor >= itemIds.length ? listCursor : (partnerSkillLevels[itemIds[listCursor]] * speedTable[itemIds[listCursor]] + GRID_X[itemIds[listCursor]]) * BONUS_SLOTS[itemIds[listCursor]]) : 100;
        int value = panelTab == 1 ? price : (panelTab == 2 ? cost : 100);

        // badgeKind selects the icon for the panel: -1 draws nothing. Menus 0 and 1 flag an unaffordable
        // item, and menu 2 flags an item still below its capacity.
        int badgeKind = -1;
        switch (menuKind) {
            default:
                break;
            case 0:
                if (notOwned != 0) badgeKind = 1;
                else badgeKind = -1;
                break;
            case 1:
                if (notOwned != 0) badgeKind = 2;
                else badgeKind = -1;
                break;
            case 2:
                if (!(panelTab == 1 ? skillUpgradeLevels[itemIds[listCursor]] < skillMaxLevels[itemIds[listCursor]] : partnerSkillLevels[itemIds[listCursor]] < partnerSkillMaxLevels[itemIds[listCursor]]))
                    badgeKind = -1;else badgeKind = 3;
                break;
        }
        String msg;
        if (notOwned != 0) msg = MessageTable.dialogMessages[33];
        else
            msg = new StringBuffer(String.valueOf(MessageTable.dialogMessages[34])).append(levelText).append((itemIds[listCursor] > 0 && itemIds[listCursor] <= 3 && panelTab == 2) ? ", " : new StringBuffer(", ").append(MessageTable.dialogMessages[35]).append(value).append(MessageTable.dialogMessages[36]).toString()).toString();

        // Unowned entries show message 33 alone, without the description.
        boolean hideDescription = msg.equals(MessageTable.dialogMessages[33]);
        drawCellIcon(30, 100, 180, 160, badgeKind, 0);

        // Shows at most five rows, starting at the scroll top listScrollTop.
        for (int index = listScrollTop; index < itemTypes.length && index < listScrollTop + 5; index++) {
            drawItemSlot(40, j + 5, iconNumber(itemTypes[index], itemIds[index]), listCursor == index, 0);
            g.setColor(9371635);
            String s = getLabel(itemTypes[index], itemIds[index]);
            boolean b = listCursor == index;
            int x = 70;
            int y = j + 2;
            int w = 100;
            int h = 22;
            String t = s;

            if (labelScrollX == -1000) {
                labelScrollX = 50;
            }
            int labelWidth = GameCanvas.font.stringWidth(t);
            if (!b) {
                GameCanvas.graphics.setClip(x, y, w, h);
                GameCanvas.graphics.drawString(t, x, y, 20);
                GameCanvas.graphics.setClip(0, 0, 240, 320);
            } else  {
                if (labelWidth <= w) {
                    GameCanvas.graphics.drawString(t, x, y, 20);
                } else {
                    // the selected label scrolls leftwards inside its clip
                    int time = 120;
                    // The text is drawn at x = 170 - labelScrollX and moves 2 pixels per frame. It
                    // wraps back to the start once its right end passes the left edge of the box.
                    int distance = time + 50;
                    GameCanvas.graphics.setClip(x, y, w, h);
                    GameCanvas.graphics.drawString(s, distance - labelScrollX,
                            y, 20);
                    labelScrollX = labelScrollX + 2;
                    if (distance - labelScrollX < x - labelWidth) {
                        labelScrollX = 0;
                    }
                }
                GameCanvas.graphics.setClip(0, 0, 240, 320);
            }
            // The popups of the purchase and upgrade screens open at the selected label.
            if (listCursor == index) {
                dialogX = x;
                dialogY = y;
            }

            j += 22;
        }
        String s4 = new StringBuffer(String.valueOf(msg)).append((hideDescription) ? "" : getDescription(itemTypes[listCursor], itemIds[listCursor])).toString();
        g.setColor(9371635);
        drawScrollingText(s4, 40, 231, 160, 18, true, 17);
        if (!confirmOpen && !slotAssignOpen) {
            switch (GameCanvas.prevKey) {
                case -2:
                case 56:
                    // Keeps the five-row window around the cursor. For example, with listScrollTop = 0,
                    // moving to 5 makes listScrollTop = 1; wrapping to 0 makes listScrollTop = 0 again.
                    listCursor = GameCanvas.wrapIncrement(listCursor, itemTypes.length, true);
                    if (listCursor >= listScrollTop + 5) {
                        listScrollTop = listCursor - 5 + 1;
                    }
                    if (listCursor < listScrollTop) {
                        listScrollTop = listCursor;
                    }
                    descriptionScrollX = -1000;
                    labelScrollX = -1000;
                    break;
                case -1:
                case 50:
                    listCursor = GameCanvas.wrapDecrement(listCursor, itemTypes.length, true);
                    if (listCursor >= listScrollTop + 5) {
                        listScrollTop = listCursor - 5 + 1;
                    }
                    if (listCursor < listScrollTop) {
                        listScrollTop = listCursor;
                    }
                    descriptionScrollX = -1000;
                    labelScrollX = -1000;
            }
        }
        if (5 >= itemTypes.length) return;

    }

    private void drawItemSlot(int x, int y, int item, boolean selected, int count) {
        // Slot frame 73; the highlight cycles frames 0..2 of strip 74, each held for two frames.
        GameCanvas.drawImageClipped(uiImages.select(73), x, y, 0, 0, 22, 22);
        if (selected) {
            uiImages.select(74);
            GameCanvas.drawImageClipped(uiImages.image, x, y, animFrame2 / 2 * 22, 0, 22, 22);
            animFrame2++;
            animFrame2 %= 6;
        }
        // Only icon numbers 0..76 exist in itemIcons; anything else, including -1 from iconNumber,
        // is skipped.
        if (item < 77 && item >= 0) {
            GameCanvas.graphics.drawImage(itemIcons.select(item), x + 11, y + 11, 3);
        }
        // Counts of 0 and 1 are not drawn.
        if (count > 1) {
            drawPaddedNumber(x + 22, y + 21 - 7, count, true, 1);
        }
    }

    /**
     * The box is fixed at (40, 231), 160 x 18, whatever position and size are passed. Text up to
     * 160 pixels wide is centred there.
     */
    private void drawScrollingText(String text, int x, int y, int width, int height, boolean draw, int anchor) {
        if (descriptionScrollX == -1000) {
            // A reset starts wide text at x 120.
            descriptionScrollX = 80;
        }
        int w1 = GameCanvas.font.stringWidth(text);
        if (w1 <= 160) {
            GameCanvas.graphics.setClip(40, 231, 160, 18);
            GameCanvas.graphics.drawString(text, 120, 231, 17);
        } else {
            GameCanvas.graphics.setClip(40, 231, 160, 18);
            // Text narrower than 160 pixels stays centred. Wider text moves 5 pixels per frame
            // from x = 200 - descriptionScrollX. For example, a 300-pixel text wraps once 200 - descriptionScrollX
            // < -260, that is when descriptionScrollX exceeds 460.
            GameCanvas.graphics.drawString(text, 200 - descriptionScrollX, 231, 20);
            descriptionScrollX += 5;
            if (200 - descriptionScrollX < 40 - w1) {
                descriptionScrollX = 0;
            }
        }
        GameCanvas.graphics.setClip(0, 0, 240, 320);

    }

    private void drawMainPage(Graphics g) {
        drawHeader(g, 120, 50,11);
        drawFrame(30, 100, 180, 160);
        drawCellIcon(30, 100, 180, 160, 0, 0);
        g.setColor(15320869);
        g.drawLine(30, 220, 210, 220);
        int index = listScrollTop;
        int j = 100;
        // Four-row lists start 10 pixels down, other lists 2.
        int k = itemTypes.length == 4 ? 10 : 2;
        for (; index < itemTypes.length && index < listScrollTop + 5; index++) {
            // Icons are 25 + potionIconIds, the potion range of iconNumber.
            drawItemSlot(40, j + k, 25 + potionIconIds[itemIds[index]], listCursor == index, 0);
            g.setColor(9371635);
            g.drawString(potionNames[itemIds[index]], 70, j + k + 2, 20);
            j += 22;

        }

        int y = 100;

        int z = 190;
        if (!buyMode) {
            switch (GameCanvas.prevKey) {
                case 56:
                case -2:
                    descriptionScrollX = -1000;
                    listCursor = GameCanvas.wrapIncrement(listCursor, itemTypes.length, true);
                    if (listCursor >= listScrollTop + 5) {
                        listScrollTop = listCursor - 5 + 1;
                    }
                    if (listCursor < listScrollTop) {
                        listScrollTop = listCursor;
                    }
                    break;
                case 50:
                case -1:
                    descriptionScrollX = -1000;
                    listCursor = GameCanvas.wrapDecrement(listCursor, itemTypes.length, true);
                    if (listCursor >= listScrollTop + 5) {
                        listScrollTop = listCursor - 5 + 1;
                    }
                    if (listCursor < listScrollTop) {
                        listScrollTop = listCursor;
                    }
                    break;

            }
            if(5 < itemTypes.length){
            GameCanvas.graphics.setColor(1611181);
            GameCanvas.graphics.drawLine(z, y+6, z,  204);
            uiImages.select(57);
            // Scroll knob on a 98-pixel track: with 6 items, cursor 5 sits at y 204.
            GameCanvas.graphics.drawImage(uiImages.image, z, y+6 + (listCursor * 98 / (itemTypes.length - 1)), 3);
            }
        }
        String s = getDescription(itemTypes[listCursor], itemIds[listCursor]);
        boolean flag = true;
        drawScrollingText(s, 40, 231, 160, 18, flag, 17);
        uiImages.select(63);
        g.drawImage(uiImages.image, 134, 255, 24);
        drawPaddedNumber(126, 255, goldBalance, true, 1);
        uiImages.select(65);
        g.drawImage(uiImages.image, 126 - (new StringBuffer(String.valueOf(goldBalance)).toString().length() * 7), 251, 24);
        // buyState is the buy state here: 0 is normal buying, 1 means the top-up question is
        // showing, and 2 means a request is pending, during which input is ignored.
        switch (buyState) {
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
                            // Confirm opens the quantity box with a quantity of 1.
                            buyQuantity = 1;
                            buyMode = true;
                            return;
                    }
                    return;
                }
                int c = listCursor;
                drawFrame2(70, 110, 100, 100);
                drawItemSlot(109, 115, iconNumber(itemTypes[c], itemIds[c]), false, 0);
                g.setColor(15320869);
                g.drawString(getLabel(itemTypes[c], itemIds[c]), 120, 155, 33);
                g.drawLine(70, 160, 170, 160);
                g.drawString(MessageTable.dialogMessages[37], 120, 165, 17);
                drawBackdrop(120, 200, 50);
                drawPaddedNumber(113, 197, buyQuantity, false, 2);
                // Confirming the quantity asks a yes/no question with target 10; a yes pays
                // buyQuantity * potionPrices[id] from the gold balance.
                if (dialogOpen && dialogType == 1 && dialogTarget == 10)
                    switch (GameCanvas.prevKey) {
                        default:
                            break;
                        case -7:
                            closeDialog();
                            break;
                        case -5:
                        case -6:
                        case 53:
                            if (yesSelected) {
                                closeDialog();
                                buyMode = false;
                                int price = potionPrices[itemIds[c]];
                                int cost = buyQuantity * price;
                                String balanceText = new StringBuffer("Số dư hiện tại: ").append(goldBalance).append(" Giá cả: ").append(price).append("Đã mua: ").append(buyQuantity).append(" Số vàng cần thiết: ").append(cost).toString();
                                if (buyQuantity == 0) {
                                    // A zero quantity shows message 49 and buys nothing.
                                    showTimedMessage(MessageTable.dialogMessages[49], 20, false);
                                    break;
                                }
                                // goldBalance must exceed the cost, so a balance of 100 cannot pay
                                // 100. A shortfall asks the top-up question (target 1000) and
                                // switches buyState to 1.
                                if (goldBalance > cost) {
                                    potionCounts[itemIds[c]] += buyQuantity;
                                    goldBalance -= cost;
                                    showTimedMessage((new StringBuffer(String.valueOf(MessageTable.dialogMessages[50]))).append(goldBalance).toString(), 20, false);
                                    new StringBuffer("Hiện tại đã mua ").append(getLabel(itemTypes[c], itemIds[c])).append(" ").append(buyQuantity).append(" Cái ").toString();
                                } else {
                                    showChoice("Số tiền hiện tại của bạn không đủ. Nhắn 1 tin 5000đ để nạp 5000 gold và tiếp tục mua hàng, bạn có muốn nhắn tin không?", true, 1000);
                                    buyState = 1;
                                }
                            } else {
                                closeDialog();
                            }
                            break;
                    }
                else {
                    // For the first 5 frames after a press prevKey is read, then currentKey, so
                    // holding left or right keeps changing the quantity.
                    switch (GameCanvas.framesSinceKeyPress < 5 ? GameCanvas.prevKey : GameCanvas.currentKey) {
                        case -7:
                            closeDialog();
                            break;
                        case -4:
                        case 54:
                            if (dialogOpen) {
                                return;
                            }
                            if (buyQuantity < 99) {
                                buyQuantity += 1;
                            }
                            break;
                        case -3:
                        case 52:
                            if (dialogOpen) {
                                return;
                            }
                            if (buyQuantity > 1) {
                                buyQuantity -= 1;
                            }
                            break;
                    }
                    // Right soft closes the quantity box; confirm asks the purchase question.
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
                        buyState = 0;
                        break;

                    case -5:
                    case 53:
                        if (!yesSelected) {
                            closeDialog();
                            buyState = 0;
                            return;
                        }
                        // falls through; the left soft key goes on without checking the answer
                    case -6:
                        buyState = 2;
                        showTimedMessage("Xin đợi 1 chút...", 1000, false);
                        coinCount = 0;
                        // Starts a TopUpHandler for this screen with a request address that
                        // carries Account.getUserId(); buyState 2 then ignores input here.
                        new TopUpHandler(this, (new StringBuffer("http://shop.example/checkInapp.php?action=N&user_id=")).append(Account.getUserId()).toString()).start(Gfx.convert(GameStrings.formats[2]), GameStrings.codes[2]);
                        return;
                }
                return;
            case 2:
                return;
        }
    }

    /**
     * Key purchase at a fixed 300 per unit. The result is added to toolCounts[8].
     */
    private void drawKeyShop(Graphics g) {
        drawFrame2(70, 110, 100, 127);
        itemIcons.select(24);
        g.drawImage(itemIcons.image, 109, 115, 20);
        uiImages.select(74);
        GameCanvas.drawImageClipped(uiImages.image, 109, 115, animFrame2 / 2 * 22, 0, 22, 22);
        animFrame2++;
        animFrame2 %= 6;
        g.setColor(15320869);
        g.drawString("Chìa khóa vàng ", 120, 155, 33);
        g.drawLine(70, 160, 170, 160);
        g.drawString(MessageTable.dialogMessages[37], 120, 165, 17);
        drawBackdrop(120, 200, 50);
        drawPaddedNumber(113, 197, buyQuantity, false, 2);
        uiImages.select(63);
        g.drawImage(uiImages.image, 134, 222, 24);
        drawPaddedNumber(126, 222, goldBalance, true, 1);
        uiImages.select(65);
        g.drawImage(uiImages.image, 126 - (new StringBuffer(String.valueOf(goldBalance)).toString().length() * 7), 218, 24);
        // Same flow as the potion shop at 300 gold per key: the balance must exceed the cost, and
        // a shortfall shows message 48 instead of the top-up question.
        if (dialogOpen && dialogType == 1 && dialogTarget == 10)
            switch (GameCanvas.prevKey) {
                case -6:
                case -5:
                case 53:
                    if (yesSelected) {
                        closeDialog();
                        buyMode = false;
                        int price = 300;
                        int cost = buyQuantity * price;
                        String balanceText = new StringBuffer("Số dư hiện tại: ").append(goldBalance).append(" Giá cả: ").append(price).append("Đã mua: ").append(buyQuantity).append(" Số vàng cần thiết: ").append(cost).toString();
                        if (buyQuantity == 0) {
                            showTimedMessage(MessageTable.dialogMessages[49], 20, false);
                            break;
                        }
                        if (goldBalance > cost) {
                            toolCounts[8] += buyQuantity;
                            goldBalance -= cost;
                            showTimedMessage((new StringBuffer(String.valueOf(MessageTable.dialogMessages[50]))).append(goldBalance).toString(), 20, false);
                            // Buying keys at this stage (start index 14, max stage 2) lowers
                            // questStatus to 1.
                            if (MessageTable.questStep == 14 && MessageTable.questStatus == 2) {
                                MessageTable.questStatus = 1;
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
            switch (GameCanvas.framesSinceKeyPress < 5 ? GameCanvas.prevKey : GameCanvas.currentKey) {
                case -4:
                case 54:
                    if (dialogOpen) {
                        return;
                    }
                    if (buyQuantity < 99) {
                        buyQuantity += 1;
                    }
                    break;
                case -3:
                case 52:
                    if (dialogOpen) {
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

                // Right soft leaves to game screen 6.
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
        uiImages.select(8);
        int half = uiImages.image.getWidth() / 2;
        int height = uiImages.image.getHeight();
        // The two halves of image 8 drift apart by 0..2 pixels. The offset changes every second
        // frame because backdropTick is halved, giving a small pulsing gap. The x and y arguments are
        // not used; the positions are fixed around 120, 200.
        int lx = 95 - (backdropTick / 2) % 3;
        int ty = 200 - (height / 2);
        GameCanvas.drawImageClipped(uiImages.image, lx, ty,
                0, 0, half, height);
        int rx = 145 - half + (backdropTick / 2) % 3;
        GameCanvas.drawImageClipped(uiImages.image, rx, ty,
                half, 0, half, height);
        backdropTick++;
    }

    /**
     * Stores the button captions, restarts the selection at row 0 and resets the portrait to type
     * 0 on the left.
     */
    public final void setMenuItems(String[] buttonTexts, int count) {
        buttonLabels = buttonTexts;
        dropChance = 0;
        if (dropChance < 0) {
            dropChance = 0;
        }
        if (dropChance >= buttonTexts.length) {
            dropChance = buttonTexts.length - 1;
        }
        portraitType = 0;
        portraitOnRight = false;
    }

    private void paintMenuButtons(final Graphics g) {
        final Graphics gr = GameCanvas.graphics;

        drawPortrait(6, 237);
        drawFrame(6, 248, 228, 60);
        // Only the first two captions are drawn, 26 pixels apart from y 256; the selected one is
        // orange with arrows on both sides.
        for (int ndx = 0; ndx < 2; ++ndx) {
            if (ndx == dropChance) {
                uiImages.select(75);
                gr.drawImage(uiImages.image, 120 - GameCanvas.font.stringWidth(buttonLabels[ndx]) / 2 - 10,
                        256 + ndx * 26 + 9, 10);
                GameCanvas.drawMirrored(uiImages.image, 120 + GameCanvas.font.stringWidth(buttonLabels[ndx]) / 2 + 10,
                        256 + ndx * 26 + 9, 6);
            }
            g.setColor((dropChance == ndx) ? 0xff8808 : 0xffffff);
            g.drawString(buttonLabels[ndx], 120, 256 + ndx * 26, 17);
        }
        switch (GameCanvas.prevKey) {
            case -2:  // key5/down: next button
            case 56:
                dropChance = GameCanvas.wrapIncrement(dropChance, 2, true);
                return;

            case -1:  // key2/up: prev button
            case 50:
                dropChance = GameCanvas.wrapDecrement(dropChance, 2, true);
                return;

            case -5:  // fire
            case -6:
            case 53:
                // The first button acts on MessageTable.serviceIndex: results 0..3 pick shopTab 2
                // or 1 and open screen 12 or 13; result 5 refills HP and MP to their maximums.
                if (dropChance == 0) {
                    switch (MessageTable.serviceIndex) {
                        case 0:
                            listScrollTop = 0;
                            shopTab = 2;
                            MenuScreen.requestScreen(12);
                            host.endScript();
                            break;
                        case 1:
                            listScrollTop = 0;
                            shopTab = 1;
                            MenuScreen.requestScreen(12);
                            host.endScript();
                            break;
                        case 2:
                            listScrollTop = 0;
                            shopTab = 2;
                            MenuScreen.requestScreen(13);
                            host.endScript();
                            break;
                        case 3:
                            listScrollTop = 0;
                            shopTab = 1;
                            MenuScreen.requestScreen(13);
                            host.endScript();
                            break;
                        case 4:
                            host.endScript();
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
                    // The second button runs scripts 18..22 for service indices 0..4; index 5
                    // closes the box and opens the save screen in save mode.
                    switch (MessageTable.serviceIndex) {
                        case 0:
                            host.endScript();
                            host.runScript(18, true);
                            return;
                        case 1:
                            host.endScript();
                            host.runScript(19, true);
                            return;
                        case 2:
                            host.endScript();
                            host.runScript(20, true);
                            return;
                        case 3:
                            host.endScript();
                            host.runScript(21, true);
                            return;
                        case 4:
                            host.endScript();
                            host.runScript(22, true);
                            return;
                        case 5:
                            closeDialog();
                            host.endScript();
                            saveScreenMode = 1;
                            selectedSaveSlot = 0;
                            lastChoice = -1;
                            MenuScreen.requestScreen(10);
                            return;
                        default:
                            break;
                    }
                }
                break;

            case -7:  // cancel key
                // Right soft ends the script without choosing.
                host.endScript();
                return;

            default:
                break;
        }

    }

    /**
     * Returns null for every position.
     */
    public final Config getAt(final int x, final int y) {
        return null;
    }

    /**
     * Draws the in-game HUD: corner ornaments when cornersDirty is set, the top bar, the timed
     * bonus icons with their time left, the HP and MP bars, the bottom strip and, outside stages 3
     * and 11, the quick-slot row.
     */
    public final void paintHud(final Graphics graphics, final boolean active) {
        if (cornersDirty) {
            uiImages.select(18);
            int width = uiImages.image.getWidth();
            uiImages.image.getHeight();
            // Image 18 goes to all four corners through transforms 0..3, and image 17 sits just
            // inside it on each side.
            ImageUtil.drawTransformed(uiImages.image, 0, 0, 20, 0);
            ImageUtil.drawTransformed(uiImages.image, 0 + ScreenSize.width, 0, 24, 2);
            ImageUtil.drawTransformed(uiImages.image, 0, 0 + ScreenSize.height, 36, 1);
            ImageUtil.drawTransformed(uiImages.image, 0 + ScreenSize.width, 0 + ScreenSize.height, 40, 3);
            uiImages.select(17);
            ImageUtil.drawTransformed(uiImages.image, width + 0, 0, 20, 3);
            ImageUtil.drawTransformed(uiImages.image, 0 + ScreenSize.width - width, 0, 24, 1);
            ImageUtil.drawTransformed(uiImages.image, width + 0, 0 + ScreenSize.height, 36, 2);
            ImageUtil.drawTransformed(uiImages.image, 0 + ScreenSize.width - width, 0 + ScreenSize.height, 40, 0);
            cornersDirty = false;
        }
        ImageUtil.fade(0, 0, 240, 20, 0, 40);
        uiImages.select(21);
        ImageUtil.drawRegion(uiImages.image, 120, 3, 0, 13 * GameTables.currentGroup(), 90, 13, 17);
        GameCanvas.drawTransformed(uiImages.select(16), 0, 320 - (uiImages.select(16).getHeight() >> 1) - 5, 2);
        GameCanvas.drawTransformed(uiImages.select(16), 240 - uiImages.select(16).getWidth(),
                320 - (uiImages.select(16).getHeight() >> 1) - 5, 0);
        GameCanvas.drawTransformed(uiImages.select(72), 240 - uiImages.select(72).getWidth(), 0, 2);
        GameCanvas.drawTransformed(uiImages.select(72), 0, 0, 0);
        int height = uiImages.select(72).getHeight();
        uiImages.select(24);
        graphics.drawImage(uiImages.image, 0, height, 20);
        uiImages.image.getHeight();
        // A random alpha in steps of 10, used for the bonus icons this frame.
        int frame = GameCanvas.randomInt() % 10 * 10;
        int top = height + uiImages.image.getHeight() + 10;

        // Timed bonus icons with their remaining time
        for (int row = 0; row < 3; row++) {
            int posY = top + row * 20;
            if (bonusTicksLeft[row] > 0) {
                int remaining = bonusTicksLeft[row] / 10;
                BattleScene.prepare();
                if (itemIcons == null) {
                    loadDjImages();
                }
                // Icons 20..22 are the tool icons of bonuses 0..2 (iconNumber type 2, ids 4..6).
                itemIcons.getImageWithAlpha(row + 20, (byte) -1, frame);
                int width = itemIcons.image.getWidth();
                GameCanvas.drawTransformed(itemIcons.image, 0, posY, 0);
                uiImages.select(45);
                drawPaddedNumber(width + 0 + 2, posY + 5, remaining, false, 1);
                // A bonus loses one tick only on frames where MenuScreen.counter equals 6,
                // not every paint.
                if (MenuScreen.counter == 6) {
                    bonusTicksLeft[row]--;
                }
            }
        }
        graphics.setColor(0);
        // Same bar geometry as the status tab: 52 pixels for HP and 45 for MP.
        graphics.fillRect(43 + EnemyData.hpCur * 52 / EnemyData.hpMax, height + 21,
                (EnemyData.hpMax - EnemyData.hpCur) * 52 / EnemyData.hpMax, 4);
        graphics.setColor(0);
        graphics.fillRect(39 + EnemyData.mpCur * 45 / EnemyData.mpMax, height + 31,
                (EnemyData.mpMax - EnemyData.mpCur) * 45 / EnemyData.mpMax, 4);
        drawFraction(93, height + 13, EnemyData.hpCur, EnemyData.hpMax);
        drawFraction(103, height + 25, EnemyData.mpCur, EnemyData.mpMax);
        graphics.setColor(0);
        graphics.fillRect(0, 315, 240, 4);
        graphics.setColor(65280);
        graphics.drawRect(0, 315, 240, 4);
        uiImages.select(42);
        graphics.drawImage(uiImages.image, 0, 320, 36);
        if (GameConfig.stage != 3 && GameConfig.stage != 11 && !BattleScene.locked) {
            paintSlotRow(45, 320 - uiImages.select(71).getHeight() - 5, quickSlotCursor, true);
        }
    }

    /**
     * Draws the five quick slots 30 pixels apart from x 45, each with its number tab from strip 9,
     * item icon and stack count, then the cursor over slot mode.
     */
    private void paintSlotRow(int x, int y, int mode, boolean isCursor) {
        if (!isCursor) {
            GameCanvas.drawImageClipped(uiImages.select(71), mode * 30 + 45, y,
                    (36 * (isCursor ? (slotCursorFrame++) % 4 : 0)), 0,
                    36, 28);
        }

        for (int i = 0; i < 5; i++) {
            uiImages.select(71);
            GameCanvas.drawImageClipped(uiImages.image,
                    i * 30 + 45, y,
                    0, 0,
                    36, 28);

            GameCanvas.drawImageClipped(uiImages.select(9),
                    45 + i * 30 + 28,
                    y + 21, (i * 5), 0, 5, 5);

            int slotType = quickSlotTypes[i];
            int slotId = quickSlotIds[i];

            int co = iconNumber(slotType, slotId);
            int no = getStock(slotType, slotId);

            int posX = i * 30 + 45 + 4;
            int posY = y + 3;


            if (co < 77 && co >= 0) {
                // A draw without item icons loads them and skips that icon for the frame.
                if (itemIcons == null) {
                    loadDjImages();
                    continue;
                }
                GameCanvas.graphics.drawImage(itemIcons.select(co),
                        posX + 11, posY + 11, 3);
            }
            if (no > 1)
                drawPaddedNumber(posX + 22, posY + 21 - 7, no, true, 1);

        }

        if (isCursor) {
            if (slotCursorFrame > 10) {
                slotCursorFrame = 0;
                blinking = false;
            }
            // While blinking, the cursor frame cycles 0..3 from slotCursorFrame; once slotCursorFrame passes
            // 10 blinking stops and frame 10 of strip 71 is drawn instead.
            int frame = blinking ? (isCursor ? (slotCursorFrame++) % 4 : 0) : 10;
            GameCanvas.drawImageClipped(uiImages.select(71),
                    mode * 30 + 45, y,
                    36 * frame, 0,
                    36, 28);
        }
    }

    private void handleSlotSwap(final Graphics 
                                              graphics) {
        // While open, the overlay draws the slot row in a box and takes the confirm, cancel, left
        // and right keys; the list and grid handlers skip theirs while slotAssignOpen is set.
        if (slotAssignOpen) {
            blinking = true;
            drawFrame2(37, 155, 165, 38);
            paintSlotRow(45, 160, quickSlotCursor, true);

            switch (GameCanvas.prevKey) {
                case -7:
                    slotAssignOpen = false;
                    quickSlotCursor = 10;
                    confirmOpen = false;
                    lastChoice = -1;
                    break;

                case -6:
                case -5:
                case 53:
                    // The first confirm after opening only sets lastChoice to 20; the next confirm
                    // assigns the selected list entry to the slot and closes the overlay.
                    if (lastChoice == 20) {
                        final int slotIndex = quickSlotCursor;
                        final int type = itemTypes[listCursor];
                        final int id = itemIds[listCursor];

                        // Slot indexes at or beyond the slot count assign nothing but still close
                        // the overlay; leaving with the cancel key sets quickSlotCursor to 10, which
                        // lands here.
                        if (slotIndex < quickSlotTypes.length) {
                            // an item occupies at most one quick slot
                            for (int ndx = 0; ndx < quickSlotTypes.length; ++ndx) {
                                if (quickSlotTypes[ndx] == type && quickSlotIds[ndx] == id) {
                                    quickSlotTypes[ndx] = -1;
                                    quickSlotIds[ndx] = -1;
                                }
                            }

                            quickSlotTypes[slotIndex] = type;
                            quickSlotIds[slotIndex] = id;
                        }
                        confirmOpen = false;
                        slotAssignOpen = false;
                    }

                    lastChoice = 20;
                    return;

                case -4:
                case 54:
                    quickSlotCursor = GameCanvas.wrapIncrement(quickSlotCursor, 5, true);
                    return;

                case -3:
                case 52:
                    quickSlotCursor = GameCanvas.wrapDecrement(quickSlotCursor, 5, true);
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
        // 5 - 8 gives 0.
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
        // 100 + 50 with maxValue 120 gives 120. No lower bound is applied.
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
        // scriptId follows iconNumber: 20..22 are tools 4..6, 25..30 are potions 0..5 and 7..15
        // are table-1 entries 0..8. The effect cases return false; only the MP checks can return
        // true.
        switch (scriptId) {
            case 20:
                bonusTicksLeft[0] = bonusDuration;
                break;

            case 21:
                bonusTicksLeft[1] = bonusDuration;
                break;

            case 22:
                bonusTicksLeft[2] = bonusDuration;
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
                // Thresholds: ids 8 and 13 need more than 20 MP, 9 more than 8 with aiStage -1 or
                // 0 outside a terminal state, 10 and 11 more than 10, 12 more than 15, 14 more
                // than 25 and 15 more than 30; id 7 always gives false.
                if (scriptId == 8) {
                    if (EnemyData.mpCur > 20) {
                        return true;
                    }
                } else if (scriptId == 9) {
                    if (EnemyData.mpCur > 8 &&
                            (EnemyAi.aiStage == -1 || EnemyAi.aiStage == 0)) {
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
        // Each call starts a new thread running a new SleepLoop.
        sleepLoop = new SleepLoop();
        new Thread(sleepLoop).start();
    }

    public static void playSound(int index) {
        // Sound plays only while EnemyAi.soundEnabled is true; otherwise every request returns at once.
        if (!EnemyAi.soundEnabled) {
            return;
        }
        // Numbers 0..6, 19 and 20 start a track, 7 and 8 are cued, and other numbers play nothing.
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
                GameCanvas.playMusic(MenuScreen.loadMusic(soundNames[index]));
                break;
            case 7:
            case 8:
                boolean msgShown = false;
                GameCanvas.cueMusic(MenuScreen.loadMusic(soundNames[index]), msgShown);
                break;
            default:
                break;
        }
    }

    /**
     * Going from 0 to 50 restarts track 0, going from 50 to 0 stops the music, and a change
     * between two non-zero volumes only updates the volume.
     */
    private void applyVolumeChange(final int state, final int newVolume) {
        // newVolume 0 stops music and zeroes volume; a positive newVolume with state 0 restarts track 0,
        // otherwise only the volume is reapplied.
        if (state == 0 && newVolume > 0) {
            GameCanvas.volume = volumeSteps[level];
            playSound(0);
        } else if (newVolume == 0) {
            GameCanvas.stopMusic();
            GameCanvas.volume = 0;
        } else {
            GameCanvas.volume = volumeSteps[level];
            GameCanvas.updateMusicVolume();
        }
    }

    /**
     * Picks the track for the current place: after the menu screens 0 and 2 track 0, stage 3 track
     * 3, stage 11 track 4, the listed stages track 6, and any other stage one of randomTracks.
     */
    private static void playStateMusic() {
        if (!EnemyAi.soundEnabled) {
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
        // The track is chosen at random from the first three randomTracks entries.
        int i = GameCanvas.randomInt() % 3;
        i = randomTracks[i];
        playSound(i);
    }

    /** Restores the saved game state stored at slot offset {@code p}. */
    private void loadState(final int p) {
        // The tables are loaded first so the arrays exist with their table lengths. aiStage is
        // reset to -1 rather than read.
        loadTables();
        level = GameCanvas.readPacked(1761, p);
        EnemyAi.aiStage = -1;
        EnemyAi.speedLevel = GameCanvas.readPacked(369, p);
        goldBalance = GameCanvas.readPacked(420, p);
        GameConfig.stage = GameCanvas.readPacked(1905, p);
        MessageTable.questStep = GameCanvas.readPacked(1953, p);
        MessageTable.questStatus = GameCanvas.readPacked(2001, p);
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

        for (int ndx = 0; saveScreenMode == 0 && ndx < 5; ++ndx) {
            host.scene.clearSlot(ndx);
        }

        for (int ndx = 0; ndx < partnerSkillUnlocked.length; ++ndx) {
            partnerSkillUnlocked[ndx] = GameCanvas.readPacked(3969, ndx * 3 + p) != 0;
        }

        for (int ndx = 0; ndx < partnerSkillLevels.length; ++ndx) {
            partnerSkillLevels[ndx] = GameCanvas.readPacked(4401, ndx * 3 + p);
        }

        for (int ndx = 0; ndx < enabled.length; ++ndx) {
            enabled[ndx] = GameCanvas.readPacked(4833, ndx * 3 + p) != 0;
        }

        for (int ndx = 0; ndx < skillUnlocked.length; ++ndx) {
            skillUnlocked[ndx] = GameCanvas.readPacked(5265, ndx * 3 + p) != 0;
        }

        for (int ndx = 0; ndx < skillUpgradeLevels.length; ++ndx) {
            skillUpgradeLevels[ndx] = GameCanvas.readPacked(5553, ndx * 3 + p);
        }

        for (int ndx = 0; ndx < potionCounts.length; ++ndx) {
            potionCounts[ndx] = GameCanvas.readPacked(5844, ndx * 3 + p);
        }

        for (int ndx = 0; ndx < toolCounts.length; ++ndx) {
            toolCounts[ndx] = GameCanvas.readPacked(6996, ndx * 3 + p);
        }

        for (int ndx = 0; ndx < questItemCounts.length; ++ndx) {
            questItemCounts[ndx] = GameCanvas.readPacked(8724, ndx * 3 + p);
        }

        for (int ndx = 0; ndx < quickSlotIds.length; ++ndx) {
            quickSlotIds[ndx] = GameCanvas.readPacked(11028, ndx * 3 + p);
        }

        for (int ndx = 0; ndx < quickSlotTypes.length; ++ndx) {
            quickSlotTypes[ndx] = GameCanvas.readPacked(10068, ndx * 3 + p);
        }

        for (int ndx = 0; ndx < EnemyAi.playerSnapshot.length; ++ndx) {
            EnemyAi.playerSnapshot[ndx] = GameCanvas.readPacked(11988, ndx * 3 + p);
        }

        for (int ndx = 0; ndx < EnemyAi.partnerSnapshot.length; ++ndx) {
            EnemyAi.partnerSnapshot[ndx] = GameCanvas.readPacked(12756, ndx * 3 + p);
        }

        for (int ndx = 0; ndx < nodeUnlocked.length; ++ndx) {
            // Only a stored 1 unlocks a node; both the -1 written on saving and the -1 of a
            // deleted slot lock it.
            nodeUnlocked[ndx] = GameCanvas.readPacked(13524, ndx * 3 + p) == 1;
        }

        playSound(16);
    }

    /**
     * Uses the item held in quick slot {@code co}; type 1 items start
     * their effect only when {@code play} is set.
     */
    public static void tryPlaceItem(final int co, final boolean play) {
        // Any filled slot starts the cursor blinking. With play set, a table-1 item plays sound 15
        // and, outside stages 3 and 11, sets aiStage to 0 and raises partnerSkillRequested;
        // EnemyAi.offset 2 and 8 each get one more setting.
        if (quickSlotTypes[co] != -1) {
            blinking = true;
            if (quickSlotTypes[co] == 1 && play) {
                playSound(15);
                if (GameConfig.stage == 3 || GameConfig.stage == 11) {
                    return;
                }
                EnemyAi.aiStage = 0;

                if (EnemyAi.offset == 2) {
                    EnemyAi.turnedAround = true;
                }

                if (EnemyAi.offset == 8) {
                    EnemyAi.counter = BattleScene.difficulty;
                }

                partnerSkillRequested = true;
            }
        }
    }

    /**
     * Black screen with image 32 at the bottom left and a caption centred horizontally at y 160.
     */
    public final void paintInfoScreen() {
        final Graphics gr = GameCanvas.graphics;
        gr.setColor(0);
        gr.fillRect(0, 0, 240, 320);
        gr.setColor(-1);
        String str = "~ theo d\u00f5i ~  ";
        uiImages.select(32);
        gr.drawImage(uiImages.image, 0, 320, 36);
        gr.drawString(str,
                (240 - GameCanvas.font.stringWidth(str)) >> 1,
                160, 20);
    }
}
