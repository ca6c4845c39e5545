/*
 * Each test starts the real MIDlet through the Game helper and enters stage 4 the way the world
 * map does: it sets GameConfig.stage and asks the scene object at SESSION for sub-state 5, whose
 * next update loads that stage. The tests then press or hold keys and read or write fields by
 * dotted path. They move the player by writing posX and posY directly. They thin the enemy array
 * with keepEnemy, so that only the enemy under test acts.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;

/**
 * The field scene (screen 6) through the real MIDlet and its keys, on the generated stage map:
 * floor at y 300, a slope up to a plateau (x 192..383, y 252), a wall at x 576..623 and a pit at
 * x 648..695; the player starts at x 48, enemies 100, 101 and 102 at x 200, 420 and 560.
 */
public class BattleSceneTest {
    /**
     * PLAYER names the scene's current player object, which loadStage replaces on every stage
     * load.
     */
    private static final String SESSION = "unnamed.GameCanvas.engine.session";
    private static final String PLAYER = SESSION + ".player";

    @Before
    public void enterStage() {
        Game.start();
        // Waits for a real screen id other than 5 before driving the menus.
        assertTrue("loaded", Game.waitFor(() -> Game.screen() >= 0 && Game.screen() != 5, 30000));
        // Screen 4 asks about sound, and the right soft key answers it and leads to screen 0.
        if (Game.screen() == 4) {
            Game.press(Game.SOFT_RIGHT);   // no sound
            assertTrue(Game.waitScreen(0, 2000));
        }
        // Kept so that a different player object later proves the stage was loaded again.
        Object old = Game.get(PLAYER);
        // as InventoryScreen does when a world-map node is entered
        Game.set("game.GameConfig.stage", 4);
        // Sub-state 5 makes BattleScene.update call loadStage with the stage set just above.
        Game.call(SESSION, "setAction", 5);
        Game.call("game.MenuScreen", "requestScreen", 6);
        // posY 300 is the floor, so this also waits for the player to fall onto it.
        assertTrue("stage loaded, player landed", Game.waitFor(() -> Game.screen() == 6 && Game.get(PLAYER) != old
                && Game.getInt(PLAYER + ".posY") == 300, 10000));
    }

    private static Object enemies() {
        return Game.get(SESSION + ".enemies");
    }

    // Keeps only enemy i (or none with -1), so the others cannot interfere.
    private static void keepEnemy(int keep) {
        // Slots are nulled in the scene's own array, and update and paint skip null entries.
        Object list = enemies();
        for (int i = 0; i < Array.getLength(list); i++) {
            if (i != keep) {
                Array.set(list, i, null);
            }
        }
    }

    private static void place(int x, int y) {
        Game.set(PLAYER + ".posX", x);
        Game.set(PLAYER + ".posY", y);
    }

    private static int x() {
        return Game.getInt(PLAYER + ".posX");
    }

    private static int y() {
        return Game.getInt(PLAYER + ".posY");
    }

    @Test
    public void walkJumpAndCollide() {
        keepEnemy(-1);
        // Holding right must carry the player more than 20 px past its start at x 48.
        Game.hold(Game.RIGHT, 600);
        assertTrue("walks right", x() > 48 + 20);
        int minY = 300;
        Game.press(Game.UP);
        // Samples y twenty times, 50 ms apart, and keeps the lowest value, which is the top of the
        // jump.
        for (int i = 0; i < 20; i++) {
            minY = Math.min(minY, y());
            Game.pause(50);
        }
        assertTrue("jumps", minY < 260);
        assertTrue("lands", Game.waitFor(() -> y() == 300, 3000));
        // up the slope onto the plateau
        place(150, 300);
        Game.hold(Game.RIGHT, 1000);
        assertTrue("climbs the slope", x() > 200 && y() < 300);
        // the wall at x 576 stops the body (20 wide) at 566
        place(530, 300);
        Game.hold(Game.RIGHT, 1200);
        assertEquals(566, x());
        // A scrollX above 300 shows that the map scrolled along with the player.
        assertTrue("camera follows", Game.getInt("unnamed.MapView.scrollX") > 300);
        for (int i = 0; i < 2; i++) {
            // as a script message starts a sway: the camera shakes for 21 frames each time
            Game.set("unnamed.MapView.swaying", true);
            Game.pause(300);
            // The sway is still on 300 ms after it was set, and it must then end by itself within
            // 5 s.
            assertEquals("sway " + i, true, Game.get("unnamed.MapView.swaying"));
            assertTrue(Game.waitFor(() -> !(Boolean) Game.get("unnamed.MapView.swaying"), 5000));
        }
    }

    @Test
    public void attackKillsAnEnemyAndPaysOut() {
        keepEnemy(1);
        Object walker = Array.get(enemies(), 1);
        // With 1 HP any strike kills, since updateEnemy always takes at least 1.
        setField(walker, "currentHp", 1);
        // One point short of expToLevelUp, so the kill's exp (the enemy's maxHp) makes update
        // raise the level by one.
        Game.set("game.EnemyData.expTotal", Game.getInt("game.EnemyData.expToLevelUp") - 1);
        int level = Game.getInt("game.EnemyData.level");
        int gold = Game.getInt("game.InventoryScreen.goldBalance");
        // x 400 puts the player within reach of enemy 1, which starts at x 420.
        place(400, 300);
        // Key '5' keeps keyDown[5] set, and movePlayer holds the attack anim while that key is
        // down.
        Game.hold('5', 1500);
        // updateEnemy nulls the slot of an enemy whose HP drops to 0 or below.
        assertEquals(null, Array.get(enemies(), 1));
        assertTrue("gold", Game.getInt("game.InventoryScreen.goldBalance") > gold);
        assertEquals("level up", level + 1, Game.getInt("game.EnemyData.level"));
    }

    @Test
    public void takesDamageAndDies() {
        keepEnemy(1);
        int hp = Game.getInt("game.EnemyData.hpCur");
        place(400, 300);
        // At x 400 the walker reaches the player, and the last frame of its attack lowers hpCur.
        assertTrue("hit by the enemy", Game.waitFor(() -> Game.getInt("game.EnemyData.hpCur") < hp, 5000));
        // the pit past the wall
        place(672, 280);
        assertTrue("revive offer", Game.waitScreen(22, 3000));
        assertEquals(0, Game.getInt("game.EnemyData.hpCur"));
        // Left soft starts the revive purchase in sub-state 26, and without a "paid" answer the
        // scene goes back to sub-state 22.
        Game.press(Game.SOFT_LEFT);
        assertTrue("the stand-in answers unpaid: the offer comes back", Game.waitFor(() -> Game.getInt(SESSION + ".screen") == 22, 3000));
        // Declining closes the dialog, and leaveStage requests screen 14.
        Game.press(Game.SOFT_RIGHT);
        assertTrue("declined: back to the world map", Game.waitScreen(14, 3000));
    }

    @Test
    public void quickSlotSkillAndPotion() {
        keepEnemy(-1);
        Game.call("unnamed.GameCanvas.engine.scene", "loadTables");
        setSlot(0, 1, 4);                 // partner skill 4
        setSlot(1, 3, 0);                 // potion: +20% hp
        // Two potions of id 0 in stock, so one use leaves 1.
        Array.set(Game.get("unnamed.GameCanvas.engine.scene.potionCounts"), 0, 2);
        Game.set("game.EnemyData.hpCur", 100);
        place(450, 300);
        Game.pause(500);
        // '1' is slot 0's key. update clears partnerSkillRequested once EnemyAi.aiStage reaches 1,
        // which ends the skill.
        Game.press('1');
        assertTrue("skill starts", (Boolean) Game.get("game.InventoryScreen.partnerSkillRequested"));
        assertTrue("skill ends", Game.waitFor(() -> !(Boolean) Game.get("game.InventoryScreen.partnerSkillRequested"), 8000));
        // '3' is slot 1's key. For example, an hpMax of 200 gives 100 + 200 * 20 / 100 = 140.
        Game.press('3');
        assertEquals(100 + Game.getInt("game.EnemyData.hpMax") * 20 / 100, Game.getInt("game.EnemyData.hpCur"));
        assertEquals(1, Array.get(Game.get("unnamed.GameCanvas.engine.scene.potionCounts"), 0));
    }

    @Test
    public void menuAndLeavingTheStage() {
        keepEnemy(-1);
        // an open message box (a drop message) would take the first key
        assertTrue(Game.waitFor(() -> !(Boolean) Game.get("unnamed.GameCanvas.engine.scene.dialogOpen"), 5000));
        // Left soft opens the in-game menu (screen 7), and right soft there returns to the field.
        Game.press(Game.SOFT_LEFT);
        assertTrue("in-game menu", Game.waitScreen(7, 2000));
        Game.press(Game.SOFT_RIGHT);
        assertTrue(Game.waitScreen(6, 2000));
        // Walking right from x 700 passes the map's width, so update calls leaveStage.
        place(700, 300);
        Game.hold(Game.RIGHT, 1000);
        assertTrue("world map", Game.waitScreen(14, 2000));
        // release sets the scene's map to null when the stage is left.
        assertEquals(null, Game.get(SESSION + ".map"));
    }

    private static void setSlot(int slot, int type, int id) {
        Array.set(Game.get("game.InventoryScreen.quickSlotTypes"), slot, type);
        Array.set(Game.get("game.InventoryScreen.quickSlotIds"), slot, id);
    }

    private static void setField(Object target, String name, int value) {
        try {
            // getField finds only public fields, such as Enemy's currentHp.
            Field f = target.getClass().getField(name);
            f.setInt(target, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(name, e);
        }
    }
}
