package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The in-game menu (7), save/load/delete (10), the NPC services (12, 13, rest, 21) and the gold
 * shop (11), driven by keys through the real MIDlet. The save test runs last: loading a game
 * starts a stage on screen 6.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuSaveShopTest {
    private static final String S = "unnamed.GameCanvas.engine.scene";
    /**
     * Reaches the main menu only once per run of this class. Every later open jumps with
     * requestScreen.
     */
    private static boolean started;

    /** Main menu once, then the screen a job starts from, with no dialog left open. */
    private static void open(int screen) {
        if (!started) {
            Game.toMenu();
            started = true;
        }
        // A dialog left open by an earlier test would take the first keys of this one.
        Game.call(S, "closeDialog");
        Game.call("game.MenuScreen", "requestScreen", screen);
        assertTrue("screen " + screen, Game.waitScreen(screen, 5000));
        Game.pause(300);
    }

    private static int num(String field) {
        // A name without a dot is a scene field, e.g. "menuTab" becomes S + ".menuTab". A name
        // with a dot is used as a full path.
        return Game.getInt(field.indexOf('.') < 0 ? S + "." + field : field);
    }

    private static int[] ints(String field) {
        return (int[]) Game.get(S + "." + field);
    }

    private static boolean[] flags(String field) {
        return (boolean[]) Game.get(S + "." + field);
    }

    private static MethodHandle readPacked;

    /** GameCanvas.readPacked through a method handle: after 15 reflective calls of one method the JDK
     *  generates an accessor class, which the MIDlet class loader refuses (IllegalAccessError). */
    private static int saved(int packed, int index) {
        try {
            if (readPacked == null) {
                // publicLookup and getMethod only see readPacked if it and its class are public;
                // otherwise this fails as an AssertionError.
                readPacked = MethodHandles.publicLookup().unreflect(
                        Game.type("unnamed.GameCanvas").getMethod("readPacked", int.class, int.class));
            }
            return (int) readPacked.invoke(packed, index);
        } catch (Throwable e) {
            throw new AssertionError(e);
        }
    }

    private static void keys(int... codes) {
        for (int code : codes) {
            Game.press(code);
        }
    }

    private static void waitNoDialog() {
        assertTrue("the message closes", Game.waitFor(() -> !(Boolean) Game.get(S + ".dialogOpen"), 5000));
    }

    private static void gold(int gold) {
        Game.set("game.InventoryScreen.goldBalance", gold);
    }

    /** An NPC two-button menu as script op 52 opens it (two menuLabels, serviceIndex, overlay 4). */
    private static void npcMenu(int result) {
        // The cast keeps the array as one argument instead of spreading it over the varargs.
        Game.call(S, "setMenuItems", (Object) new String[] {"one", "two"}, 0);
        Game.set("game.MessageTable.serviceIndex", result);
        // Set as a running script would have it, since showServiceMenu is normally reached from a
        // script.
        Game.set("unnamed.GameCanvas.engine.scriptRunning", true);
        Game.call("unnamed.GameCanvas.engine", "showServiceMenu");
        Game.pause(300);
        // FIRE takes the first button. serviceIndex picks the service: 0 unlock (12), 1 learn
        // (12), 2 upgrade (13), 4 golden keys (21).
        Game.press(Game.FIRE);
    }

    @Test
    public void a0_key9SeedsSlotsWithFullHpAndMp() {
        open(2);
        Game.waitFor(() -> Game.getInt(S + ".cursor") > 10, 5000);
        // '9' arrives as key code 57. Only slots 1 and 2 are seeded; slot 0 stays empty, which f_
        // relies on.
        Game.press('9');
        for (int slot = 1; slot <= 2; slot++) {
            assertTrue(saved(321, slot) > 0);
            assertEquals("current HP of level 20", 410, saved(2148, slot));
            assertEquals("current MP of level 20", 305, saved(2340, slot));
        }
    }

    @Test
    public void a_menuTabsShowStatusSkillsGadgetsHintAndReturnToPlay() {
        open(7);
        assertEquals("status tab", 0, num("menuTab"));
        Game.press(Game.RIGHT);
        assertEquals("skills: list 5, all of table 4", 6, ints("itemTypes").length);
        Game.press(Game.RIGHT);
        assertEquals("gadgets: list 2, all of table 1", 9, ints("itemIds").length);
        // Arrays read through Game.get are the game's own, so writing into them changes game
        // state. This unlocks the gadget that becomes id 2.
        flags("partnerSkillUnlocked")[2] = true;
        keys(Game.DOWN, Game.DOWN, Game.FIRE, Game.RIGHT, Game.FIRE);
        int[] types = (int[]) Game.get("game.InventoryScreen.quickSlotTypes");
        int[] ids = (int[]) Game.get("game.InventoryScreen.quickSlotIds");
        assertEquals("gadget in quick slot 1", 1, types[1]);
        assertEquals(2, ids[1]);
        keys(Game.RIGHT, Game.RIGHT);
        assertEquals(4, num("menuTab"));
        assertTrue("quest hint text", num(S + ".detailPanel.lineCount") > 0);
        Game.press(Game.SOFT_RIGHT);
        assertTrue("-7 returns to play", Game.waitScreen(6, 5000));
    }

    @Test
    public void b_inventoryGridDescribesUsesAndAssigns() {
        open(7);
        ints("potionCounts")[0] = 2;     // potion 0: +20% HP
        ints("toolCounts")[4] = 1;     // tool 4: timed bonus 0
        Game.set("game.EnemyData.hpCur", 1);
        int hpMax = num("game.EnemyData.hpMax");
        keys(Game.RIGHT, Game.RIGHT, Game.RIGHT);
        assertEquals("grid: list 8", 2, ints("itemTypes").length);
        keys(Game.FIRE, Game.FIRE, Game.UP, Game.FIRE);     // grid, popup on "assign", up to "use"
        // The heal is integer math, e.g. hpMax 200 gives 1 + 200 * 20 / 100 = 41, capped at hpMax.
        assertEquals("HP restored", Math.min(1 + hpMax * 20 / 100, hpMax), num("game.EnemyData.hpCur"));
        assertEquals(1, ints("potionCounts")[0]);
        keys(Game.FIRE, Game.UP, Game.UP, Game.FIRE);       // describe
        assertTrue("description shown", (Boolean) Game.get(S + ".dialogOpen"));
        Game.pause(500);
        Game.press(Game.FIRE);
        waitNoDialog();
        keys(Game.RIGHT, Game.FIRE, Game.UP, Game.FIRE);    // tool 4: use
        assertEquals("timed bonus started", 500, ((int[]) Game.get("game.InventoryScreen.bonusTicksLeft"))[0]);
        assertEquals("used up, the grid is rebuilt", 1, ints("itemTypes").length);
        keys(Game.LEFT, Game.FIRE, Game.FIRE, Game.RIGHT, Game.RIGHT, Game.FIRE);   // assign to slot 2
        assertEquals(3, ((int[]) Game.get("game.InventoryScreen.quickSlotTypes"))[2]);
        assertEquals(0, ((int[]) Game.get("game.InventoryScreen.quickSlotIds"))[2]);
        keys(Game.SOFT_RIGHT, Game.SOFT_RIGHT);
        assertTrue(Game.waitScreen(6, 5000));
    }

    @Test
    public void c_systemTabOpensSettingsAndHelpAndLeavesAfterConfirm() {
        open(7);
        keys(Game.LEFT, Game.DOWN, Game.DOWN, Game.FIRE);
        assertTrue("settings", Game.waitScreen(8, 5000));
        Game.press(Game.SOFT_RIGHT);
        assertTrue(Game.waitScreen(7, 5000));
        assertEquals("back on the system tab", 5, num("menuTab"));
        keys(Game.DOWN, Game.DOWN, Game.DOWN, Game.FIRE);
        assertTrue("help", Game.waitScreen(3, 5000));
        Game.press(Game.SOFT_RIGHT);
        assertTrue(Game.waitScreen(7, 5000));
        keys(Game.UP, Game.FIRE, Game.SOFT_RIGHT);
        assertEquals("no stays in the menu", 7, Game.screen());
        keys(Game.FIRE, Game.FIRE);
        assertTrue("yes goes to the main menu", Game.waitScreen(2, 5000));
    }

    @Test
    public void d_npcServicesPayOrRefuse() {
        open(6);
        Game.set("game.MessageTable.questStep", 0);
        // 2 medals are under the price of 3, so the first try is refused. With 10, the unlock
        // leaves 10 - 3 = 7.
        ints("toolCounts")[0] = 2;                    // 2 medals, the first gadget costs 3
        npcMenu(0);
        assertTrue("unlock", Game.waitScreen(12, 5000));
        keys(Game.FIRE, Game.FIRE);
        assertFalse("refused", flags("partnerSkillUnlocked")[0]);
        assertEquals(2, ints("toolCounts")[0]);
        waitNoDialog();
        ints("toolCounts")[0] = 10;
        keys(Game.FIRE, Game.FIRE);
        assertTrue("unlocked", flags("partnerSkillUnlocked")[0]);
        assertEquals(1, ints("partnerSkillLevels")[0]);
        assertEquals(7, ints("toolCounts")[0]);
        waitNoDialog();
        Game.press(Game.SOFT_RIGHT);
        assertTrue(Game.waitScreen(6, 5000));

        ints("toolCounts")[2] = 3;                    // red crystals: learn the first skill (3)
        npcMenu(1);
        assertTrue("learn", Game.waitScreen(12, 5000));
        keys(Game.FIRE, Game.FIRE);
        assertTrue("learned", flags("skillUnlocked")[0]);
        assertEquals(0, ints("toolCounts")[2]);
        waitNoDialog();
        Game.press(Game.SOFT_RIGHT);
        assertTrue(Game.waitScreen(6, 5000));

        // The upgrade costs the current level. With 0 buns it is refused; with 5, level lvl leaves
        // 5 - lvl.
        ints("toolCounts")[1] = 0;                    // melon buns: the upgrade costs the level
        npcMenu(2);
        assertTrue("upgrade", Game.waitScreen(13, 5000));
        int id = ints("itemIds")[0];
        int lvl = ints("partnerSkillLevels")[id];
        keys(Game.FIRE, Game.FIRE);
        assertEquals("refused", lvl, ints("partnerSkillLevels")[id]);
        waitNoDialog();
        ints("toolCounts")[1] = 5;
        keys(Game.FIRE, Game.FIRE);
        assertEquals("upgraded", lvl + 1, ints("partnerSkillLevels")[id]);
        assertEquals(5 - lvl, ints("toolCounts")[1]);
        waitNoDialog();
        Game.press(Game.SOFT_RIGHT);
        assertTrue(Game.waitScreen(6, 5000));

        Game.set("game.EnemyData.hpCur", 1);
        Game.set("game.EnemyData.mpCur", 1);
        Game.call("unnamed.GameCanvas.engine", "runScript", 4, true);    // the NPC script: talk, then rest / save
        // Presses through the talk messages, at most 10, until the overlay 4 menu shows. The next
        // FIRE picks rest.
        for (int i = 0; i < 10 && num("unnamed.GameCanvas.engine.scriptOverlay") != 4; i++) {
            Game.press(Game.FIRE);
        }
        Game.press(Game.FIRE);
        assertEquals("rest", num("game.EnemyData.hpMax"), num("game.EnemyData.hpCur"));
        assertEquals(num("game.EnemyData.mpMax"), num("game.EnemyData.mpCur"));
        assertTrue("the script ends", Game.waitFor(() -> !(Boolean) Game.get("unnamed.GameCanvas.engine.scriptRunning"), 5000));

        gold(500);
        int keysOwned = ints("toolCounts")[8];
        npcMenu(4);
        assertTrue("golden keys", Game.waitScreen(21, 5000));
        keys(Game.RIGHT, Game.FIRE, Game.FIRE);  // 2 keys = 600 > 500
        assertEquals("refused", keysOwned, ints("toolCounts")[8]);
        waitNoDialog();
        // One key at 300 fits: 500 - 300 = 200 left.
        keys(Game.LEFT, Game.FIRE, Game.FIRE);
        assertEquals(keysOwned + 1, ints("toolCounts")[8]);
        assertEquals(200, num("game.InventoryScreen.goldBalance"));
        waitNoDialog();
        Game.press(Game.SOFT_RIGHT);
        assertTrue(Game.waitScreen(6, 5000));
    }

    @Test
    public void e_goldShopBuysThenOffersTheTopUpWhenShort() {
        open(7);
        keys(Game.RIGHT, Game.RIGHT, Game.RIGHT, Game.SOFT_RIGHT);  // the inventory tab, back to play
        assertTrue(Game.waitScreen(6, 5000));
        gold(100);
        open(11);
        assertEquals("list 0: four potions", 4, ints("itemIds").length);
        assertEquals("its first row is marked", 0, num("listCursor"));
        int owned = ints("potionCounts")[0];
        keys(Game.FIRE, Game.RIGHT, Game.RIGHT, Game.FIRE, Game.FIRE);  // 3 at 10 gold
        assertEquals(owned + 3, ints("potionCounts")[0]);
        // 3 potions at 10 gold each: 100 - 30 = 70.
        assertEquals(70, num("game.InventoryScreen.goldBalance"));
        waitNoDialog();
        gold(5);
        // 5 gold is below one potion at 10, so the purchase turns into the top-up offer,
        // dialogTarget 1000.
        keys(Game.FIRE, Game.FIRE, Game.FIRE);
        assertEquals("the SMS top-up offer", 1000, num("dialogTarget"));
        keys(Game.RIGHT, Game.FIRE);             // no
        assertFalse("the offer closes", (Boolean) Game.get(S + ".dialogOpen"));
        assertEquals(5, num("game.InventoryScreen.goldBalance"));
        assertEquals(owned + 3, ints("potionCounts")[0]);
        Game.press(Game.SOFT_RIGHT);
        assertTrue(Game.waitScreen(6, 5000));
    }

    @Test
    public void f_saveOnlyOnSafeStagesThenLoadAndDeleteFromTheMainMenu() {
        open(7);
        keys(Game.LEFT, Game.FIRE);
        assertTrue("save screen", Game.waitScreen(10, 5000));
        // Stage 5 refuses the save, and slot 0 stays empty. Stage 3, set below, allows it.
        Game.set("game.GameConfig.stage", 5);
        Game.press(Game.FIRE);
        assertTrue("its message", (Boolean) Game.get(S + ".dialogOpen"));
        assertEquals("not saved off a safe stage", 0, saved(321, 0));
        waitNoDialog();
        Game.set("game.GameConfig.stage", 3);
        gold(1234);
        Game.set("game.EnemyData.hpCur", 123);
        Game.set("game.EnemyData.mpCur", 45);
        ints("potionCounts")[1] = 3;
        ints("partnerSkillLevels")[0] = 2;
        ((int[]) Game.get("game.InventoryScreen.quickSlotTypes"))[0] = 3;
        ((int[]) Game.get("game.InventoryScreen.quickSlotIds"))[0] = 1;
        keys(Game.FIRE, Game.FIRE);              // save, then close "saved"
        assertTrue("slot used", saved(321, 0) > 0);
        assertEquals(1234, saved(420, 0));
        assertEquals(123, saved(2148, 0));
        assertEquals(45, saved(2340, 0));
        assertEquals(3, saved(5844, 3));
        assertEquals(2, saved(4401, 0));
        assertEquals(3, saved(10068, 0));

        // Every saved value is changed here, so the load below proves that it restores them from
        // the slot.
        gold(0);
        Game.set("game.GameConfig.stage", 7);
        Game.set("game.EnemyData.hpCur", 9);
        ints("potionCounts")[1] = 0;
        ints("partnerSkillLevels")[0] = 0;
        ((int[]) Game.get("game.InventoryScreen.quickSlotTypes"))[0] = -1;
        open(2);
        // Main menu entry 1 opens the save screen, 10, for loading.
        Game.choose(1);
        assertTrue(Game.waitScreen(10, 5000));
        keys(Game.FIRE, Game.FIRE);              // slot 0: load
        assertTrue("play resumes", Game.waitScreen(6, 5000));
        assertEquals(3, num("game.GameConfig.stage"));
        assertEquals(1234, num("game.InventoryScreen.goldBalance"));
        assertEquals(123, num("game.EnemyData.hpCur"));
        assertEquals(3, ints("potionCounts")[1]);
        assertEquals(2, ints("partnerSkillLevels")[0]);
        assertEquals(3, ((int[]) Game.get("game.InventoryScreen.quickSlotTypes"))[0]);
        assertEquals(1, ((int[]) Game.get("game.InventoryScreen.quickSlotIds"))[0]);

        // Gold is cleared again, so 1234 below can only come from the system tab load.
        gold(0);
        open(7);
        keys(Game.LEFT, Game.DOWN, Game.FIRE);   // system tab: load
        assertTrue(Game.waitScreen(10, 5000));
        Game.press(Game.FIRE);
        assertTrue("loaded from the system tab", Game.waitScreen(6, 5000));
        assertEquals(1234, num("game.InventoryScreen.goldBalance"));

        open(2);
        Game.choose(1);
        assertTrue(Game.waitScreen(10, 5000));
        keys(Game.FIRE, Game.DOWN, Game.FIRE);   // slot 0: delete?
        // DOWN then SOFT_RIGHT answers no; the slot must survive.
        keys(Game.DOWN, Game.SOFT_RIGHT);
        assertEquals("the question keeps its slot", 0, num("selectedSaveSlot"));
        assertFalse("-7 says no", (Boolean) Game.get(S + ".dialogOpen"));
        assertTrue(saved(321, 0) > 0);
        keys(Game.FIRE);
        // Where the popup cursor sits after the cancel is not fixed. It is moved to the second
        // entry, delete, only if it is on the first.
        if (num("popupChoice") == 0) {
            Game.press(Game.DOWN);
        }
        keys(Game.FIRE, Game.FIRE);
        assertEquals("deleted", 0, saved(321, 0));
        // After a delete the game stays on the save screen.
        assertEquals(10, Game.screen());
    }
}
