package game;

import java.util.Calendar;
import unnamed.RegionListener;
import unnamed.TextPanel;

/**
 * Screen state for item menus. Lookup tables and item data are filled lazily by loadTable; the
 * list shown for a menu is rebuilt by buildItemList.
 */
public final class InventoryScreen
        implements unnamed.Resolver, RegionListener {

    private final byte[] keyCodes = {5, 6, 7, 1, 2, 3, 4};
    private int hintIndex = 0;
    private int hintStep = 1;
    private int hintTimer = 0;
    private boolean hintShown = false;



    // Marks bit i in the flag mask.
    private void setFlag(int i) {
        elapsed |= 1 << i;
    }
    private TextPanel detailPanel;
    private unnamed.SimpleGroups animator;
    private GameView canvasView = null;
    private unnamed.Config config;
    public unnamed.Config imageBank;
    private unnamed.Config auxConfig;
    public unnamed.Config bgSprites;
    private unnamed.Config barImage;
    private unnamed.Config djImages;
    private int blinkCounter;
    private int[] itemTypes;
    private int[] itemIds;
    public int cursor2 = 0;
    private String[] itemNames;
    private String[] descriptions;
    private int[] itemPrices;
    private int[] capacities;
    public int[] itemCounts;
    public boolean[] affordableA;
    private String[] headers;
    private String[] descriptionsB;
    private int[] itemLevels;
    private int[] capacitiesB;
    public int[] itemLevels2;
    public boolean[] affordableB;
    public boolean[] enabled;
    public static final int[] stageBonus = {10, 0, 0, 0, 10, 10, 5, 15, 20};
    public static final int[] stageBase = {35, 0, 0, 0, 40, 45, 50, 55, 60};
    public static final int[] stageFactor = {2, 0, 0, 0, 2, 2, 2, 2, 2};
    public static final int[] goldPriceMul = {10, 10, 15, 15, 20, 20};
    /**
     * Per-tier additive term, paired by index with goldPriceMul; both arrays have six entries.
     */
    public static final int[] goldPriceAdd = {130, //0x82
            140, //0x8c
            150, //0x96
            160, //0xa0
            170, //0xaa
            180 //0xb4
    };
    public String[] itemNames2;
    private String[] descriptionsD;
    private int[] iconIds;
    private int[] itemCosts;
    public int[] cellX;
    public String[] labelsC;
    private String[] descriptionsC;
    private int[] toolPrices;
    public int[] cellY;
    private boolean[] ownedFlags;
    public String[] labels;
    private String[] descriptionsA;
    private int[] skillLevels;
    public int[] menuCosts;
    public int scrollOffset = 0;
    private int elapsed = 0;
    private int bounceY = 20;
    private TextPanel menuA;
    private TextPanel menuB;
    private int frameCounter = 0;
    private int scriptPos = 0;
    private int entryType;
    private int entryValue;
    private boolean entryHighlighted = false;
    private int cursorMode = 1;
    public int fadeOffset = 120;
    private int[] damageTable = new int[]{
            52, 58, 56, 55, 85, 75, 43, 59, 46, 63,
            37, 44, 41, 60, 80, 100, 83, 90, 41, 48, 40,
            62, 63, 69, 76, 91, 121, 106
    };
    private int musicLevel = 0;
    private boolean finished = false;
    private String skipLabel = "0 b\u1ecf qua ";
    private int highScore = 0;
    private int maxHealth = 120;
    private boolean gameOver = false;
    private int flashLevel = 20;
    private int roundCount = 0;
    private boolean hintActive = false;
    private boolean dirty = false;
    private boolean fadeOut = false;
    private boolean dropsActive = false;
    private int comboCount = 0;
    private int bestCombo = 0;
    private int hitCount = 0;
    private boolean bossActive = false;
    private unnamed.Media media;
    private int cursorPos2 = 0;
    private int[] dropX;
    private int[] dropY;
    /**
     * Read as x,y pairs, giving three points.
     */
    private int[] lanes = {109, 231, 130, 207, 183, 207};
    private int selectedNode = 0;
    /**
     * linkFrom[i] and linkTo[i] together form one edge. Both arrays must keep the same length,
     * currently 19.
     */
    private int[] linkFrom = {4, 5, 6, 7, 12, 13, 14, 7, 8, 9, 10, 7, 16, 17, 18, 18, 20, 21, 22};
    private int[] linkTo = {5, 6, 7, 12, 13, 14, 15, 8, 9, 10, 11, 16, 17, 18, 19, 20, 21, 22, 23};
    private int[] enemyHealth = {179, 284, 205, 234, 166, 231, 133, 177, 158, 167, 184, 149, 185, 132, 102, 258, 88, 297, 36,
            302, 13, 266, 48, 202, 39, 169, 54, 129, 46, 92, 80, 76, 114, 70, 161, 54, 143, 19};
    private int[] arrowPositions = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            145, 166, 194, 152, 175, 142, 190, 108, 0, 0, 0, 0, 0, 0, 0, 0,
            89, 57, 0, 0, 187, 16, 119, 14};
    private int[] enemyY = {155, 291, 185, 265, 217, 222, 0, 0, 100, 283, 50, 284, 12, 290, 2, 246, 138, 163, 176, 151, 175,
            141, 189, 108, 20, 176, 12, 127, 61, 93, 0, 63, 89, 55, 135, 58, 175, 16, 117, 12};
    /**
     * Flat x,y pairs, one per node 0..19 as labelled. Negative y values are allowed.
     */
    private int[] cursorPos3 = {157, 252,  //0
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
    private int phase = 0;
    private int moveDelay = 0;
    private int blinkCounter2 = 0;
    private int bobOffset = -2;
    private int[] bubbleX = {128, 106, 30, 105, 175};
    private int[] bubbleY = {251, 197, 207, 229, 230};
    private int[] bubbleFrame = {1, 0, 1, 1, 1};
    private int bubbleSpeed = -1;
    public boolean[] hitFlags = new boolean[20];
    private boolean fading = false;
    private int difficulty = 1;
    public int activeIndex = 0;
    private int animFrame2 = 0;
    private boolean confirming = false;
    private int[] levelScores = {0, 50, 75, 100};
    private int maxLevel = 4;
    private int level = 1;
    private int bonus = 0;
    private int bonusStep;
    private int bonusCount = 0;
    private int livesLeft = 5;
    private int reward = 0;
    private int rewardTimer = 0;
    private int speed = 2;
    private int slideOffset = -5;
    private int slideStep = 1;
    private int tickCount = 0;
    private int waitTicks = 0;
    private TextPanel infoPanel = null;
    private int pageSize = 10;
    public boolean waiting = false;
    private int waitCounter = 0;
    public boolean visible = true;
    private int selectedId = -1;
    private static int baseDelay = 110;
    private int targetIndex;
    public int score;
    private boolean scoreChanged = false;
    public static int scoreLimit = 1000;
    private int markX = 0;
    private int markY = 0;
    private int markFrame = 0;
    public int posX = 0;
    public int posY = 0;
    String message = "";
    private boolean messageShown = false;
    private int page = 1;
    private static int savedPage;
    private int lineIndex = 0;
    private String[] lines = null;
    private int lineOffset = 0;
    private int[] stepSizes = {10, 20, 30, 20};
    private int boxWidth;
    private int boxHeight;
    private static boolean initialized = false;
    private int menuIndex = 0;
    private boolean menuOpen = false;
    private int pendingIndex = -1;
    public static int slotCount = 10;
    public static int[] slotItems = {-1, -1, -1, -1, -1};
    public static int[] slotValues = {-1, -1, -1, -1, -1};
    private static long[] slotTimes = new long[5];
    private static SharedState sharedState = null;
    public static int[] specialIds = {5, 19, 20};
    private static String[] versionNames = {"1.1", "1.2", "1.3", "1.4", "1.5", "1.6", "1.7", "1.8", "1.9", "2.1", "2.2", "2.3", "2.4",
            "2.5", "2.6", "2.7", "2.8", "2.9", "2.10", "1.62", "1.63"};
    private int lastDay = -1;
    private int dayCount = 0;
    private Calendar calendar;
    public static boolean bonusReady = false;
    public int[] thresholds = {3, 4, 7, 11, 12, 15, 19, 24, 29, 33, 38, 42, 48, 52, 56, 61, 66, 70, 74, 79};
    public static boolean pendingSave = false;
    public static boolean pendingLoad = false;
    private static int interval = 500;
    public static int[] counters = new int[3];

    static {
        int[] speedTable = {5, 60, 0, 5, 10, 10, 15, 15, 20};
        int[] gridX = {0, 20, 8, 10, 10, 15, 20, 25, 30};
        int[] bonusSlots = {1, 1, 1, 0, 2, 3, 3, 3, 3};
        int[] stageRewards = {3, 3, 3, 5, 8, 10};
        int[] stageChances = {25, 20, 0, 20, 20, 15};
        int[] specialSlots = {12, 13, 14};
    }

    /**
     * Captures the current time once; the day tracking fields compare against this instance.
     */
    public InventoryScreen() {
        calendar = Calendar.getInstance();
    }

    // Fills itemTypes/itemIds; type codes: 0 labels, 1 headers, 2 labelsC, 3 itemNames2, 4 itemNames.
    public final void buildItemList(int menuIndex) {
        int k;
        switch (menuIndex) {
            case 0:
                itemTypes = new int[4];
                itemIds = new int[4];
                for (int idx = 0; idx < 4; idx++) {
                    itemTypes[idx] = 3;
                    // Yields ids 0, 1, 3, 4, skipping id 2.
                    itemIds[idx] = idx < 2 ? idx : idx + 1;
                }
                return;
            case 1:
                itemTypes = new int[6];
                itemIds = new int[6];
                for (int idx = 0; idx < 6; idx++) {
                    itemTypes[idx] = 3;
                    itemIds[idx] = idx;
                }
                return;
            case 2:
                k = headers.length;
                itemTypes = new int[k];
                itemIds = new int[k];
                for (int idx = 0; idx < k; idx++) {
                    itemTypes[idx] = 1;
                    itemIds[idx] = idx;
                }
                return;
            case 3:
                k = 0;
                // The first pass only counts matches so the arrays can be sized exactly; the
                // second pass fills them in index order. With no enabled rows the lists are empty,
                // not null.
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
                for (int idx = 0; idx < affordableB.length; k += affordableB[idx++] ? 1 : 0) {
                }
                itemTypes = new int[k];
                itemIds = new int[k];
                k = 0;
                for (int idx = 0; idx < affordableB.length; idx++) {
                    if (affordableB[idx]) {
                        itemTypes[k] = 1;
                        itemIds[k] = idx;
                        k++;
                    }
                }
                return;
            case 5:
            case 6:
                k = itemNames.length;
                itemTypes = new int[k];
                itemIds = new int[k];
                for (int idx = 0; idx < itemTypes.length; idx++) {
                    itemTypes[idx] = 4;
                    itemIds[idx] = idx;
                }
                return;
            case 7:
                k = 0;
                for (int idx = 0; idx < affordableA.length; k += affordableA[idx++] ? 1 : 0) {
                }
                itemTypes = new int[k];
                itemIds = new int[k];
                k = 0;
                for (int idx = 0; idx < affordableA.length; idx++) {
                    if (affordableA[idx]) {
                        itemTypes[k] = 4;
                        itemIds[k] = idx;
                        k++;
                    }
                }
                return;
            case 8:
                k = 0;
                // Rows 6 and 7 of the table-2 grid are never listed, even when cellY is positive.
                // The loop bound uses labelsC.length, but the fill loop below uses
                // ownedFlags.length; both come from the same table, so the counts agree.
                for (int idx = 0; idx < labelsC.length; k = idx != 7 && idx != 6 ? k + (cellY[idx] > 0 ? 1 : 0) : k, idx++) {
                }
                // Each count loop must use the same condition as its fill loop, or the fill writes
                // past the end of the arrays or leaves trailing zero entries.
                for (int idx = 0; idx < cellX.length; k += cellX[idx] > 0 ? 1 : 0, idx++) {
                }
                for (int idx = 0; idx < labels.length; k += menuCosts[idx] > 0 ? 1 : 0, idx++) {
                }
                itemTypes = new int[k];
                itemIds = new int[k];
                k = 0;
                // Fill order is table-3 rows (type 3), then table-2 rows (type 2), then table-0
                // rows (type 0). The index into itemIds therefore depends on this order.
                for (int idx = 0; idx < itemNames2.length; idx++) {
                    if (cellX[idx] > 0) {
                        itemTypes[k] = 3;
                        itemIds[k] = idx;
                        k++;
                    }
                }
                for (int idx = 0; idx < ownedFlags.length; idx++) {
                    if (cellY[idx] > 0 && idx != 7 && idx != 6) {
                        itemTypes[k] = 2;
                        itemIds[k] = idx;
                        k++;
                    }
                }
                for (int idx = 0; idx < labels.length; idx++) {
                    if (menuCosts[idx] > 0) {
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
     * Parses table tableId (0..4) from config entry 4 + tableId into the matching arrays. Each
     * line is split on "|", so parts[0] is a name, parts[1] a number and parts[2] a description;
     * tables 1, 3 and 4 also read parts[3], and table 1 reads parts[4]. A table already loaded is
     * left untouched, so repeated calls cost only the read.
     */
    public final void loadTable(int tableId) {
        TextPanel panel = new TextPanel();
        loadRawImages();
        // Any failure, such as a short line or a non-numeric field, is swallowed. Arrays allocated
        // before the failure stay non-null but partly filled, and the null guard below then stops
        // that table from ever being reloaded.
        try {
            // The entry is read before release is called, so the config is released even when the
            // table is already loaded.
            panel.load(config.readEntry(4 + tableId));
            config.release();
            // Ids other than 0..4 read an entry but fill nothing.
            switch (tableId) {
                case 0:
                    if (labels != null) {
                        break;
                    }
                    // Table 0 leaves menuCosts all zero. buildItemList case 8 lists a label only
                    // once some other code makes its cost positive.
                    descriptionsA = new String[panel.lineCount];
                    labels = new String[panel.lineCount];
                    skillLevels = new int[panel.lineCount];
                    menuCosts = new int[panel.lineCount];
                    for (int idx = 0; idx < panel.lineCount; idx++) {
                        String[] parts = TextPanel.split(panel.getLine(idx), "|");
                        labels[idx] = parts[0];
                        descriptionsA[idx] = parts[2];
                        skillLevels[idx] = Integer.parseInt(parts[1]);
                    }
                    break;

                case 1:
                    if (headers != null) {
                        break;
                    }
                    descriptionsB = new String[panel.lineCount];
                    headers = new String[panel.lineCount];
                    itemLevels = new int[panel.lineCount];
                    capacitiesB = new int[panel.lineCount];
                    // itemLevels2 and affordableB start zeroed and false here and are not filled
                    // by this parser.
                    itemLevels2 = new int[panel.lineCount];
                    affordableB = new boolean[panel.lineCount];
                    enabled = new boolean[panel.lineCount];
                    for (int idx = 0; idx < panel.lineCount; idx++) {
                        String[] parts = TextPanel.split(panel.getLine(idx), "|");
                        headers[idx] = parts[0];
                        descriptionsB[idx] = parts[2];
                        itemLevels[idx] = Integer.parseInt(parts[1]);
                        capacitiesB[idx] = Integer.parseInt(parts[3]);
                        // Only a field value of exactly 1 enables the row; any other number leaves
                        // it disabled.
                        enabled[idx] = Integer.parseInt(parts[4]) == 1;
                    }
                    break;

                case 2:
                    if (labelsC != null) {
                        break;
                    }
                    descriptionsC = new String[panel.lineCount];
                    labelsC = new String[panel.lineCount];
                    toolPrices = new int[panel.lineCount];
                    ownedFlags = new boolean[panel.lineCount];
                    // cellY, like cellX in table 3, starts all zero; entries appear in menu 8 only
                    // after they become positive.
                    cellY = new int[panel.lineCount];
                    for (int idx = 0; idx < panel.lineCount; idx++) {
                        String[] parts = TextPanel.split(panel.getLine(idx), "|");
                        labelsC[idx] = parts[0];
                        descriptionsC[idx] = parts[2];
                        toolPrices[idx] = Integer.parseInt(parts[1]);
                        ownedFlags[idx] = Integer.parseInt(parts[3]) == 1;
                    }
                    break;

                case 3:
                    if (itemNames2 != null) {
                        break;
                    }
                    descriptionsD = new String[panel.lineCount];
                    itemNames2 = new String[panel.lineCount];
                    iconIds = new int[panel.lineCount];
                    itemCosts = new int[panel.lineCount];
                    cellX = new int[panel.lineCount];
                    for (int idx = 0; idx < panel.lineCount; idx++) {
                        String[] parts = TextPanel.split(panel.getLine(idx), "|");
                        itemNames2[idx] = parts[0];
                        descriptionsD[idx] = parts[2];
                        iconIds[idx] = Integer.parseInt(parts[1]);
                        // The stored cost is double the file value, and the description text is
                        // rewritten to match. Example: with parts[3] "15", the cost is 30 and "15"
                        // in the description becomes "30".
                        itemCosts[idx] = 2 * Integer.parseInt(parts[3]);
                        // Uses parts[3] as the search text, so this only changes the description
                        // when that exact text appears in it.
                        descriptionsD[idx] = Gfx.replace(descriptionsD[idx], parts[3], String.valueOf(itemCosts[idx]));
                    }
                    break;

                case 4:
                    if (itemNames != null) {
                        break;
                    }
                    descriptions = new String[panel.lineCount];
                    itemNames = new String[panel.lineCount];
                    itemPrices = new int[panel.lineCount];
                    capacities = new int[panel.lineCount];
                    itemCounts = new int[panel.lineCount];
                    affordableA = new boolean[panel.lineCount];
                    for (int idx = 0; idx < panel.lineCount; idx++) {
                        String[] parts = TextPanel.split(panel.getLine(idx), "|");
                        itemNames[idx] = parts[0];
                        descriptions[idx] = parts[2];
                        itemPrices[idx] = Integer.parseInt(parts[1]);
                        capacities[idx] = Integer.parseInt(parts[3]);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception _ex) {
        } finally {
            // Runs after both success and failure so the panel never keeps the parsed text.
            panel.clear();
        }
    }

}
