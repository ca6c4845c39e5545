package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class NpcTest {
    private static final String SESSION = "unnamed.GameCanvas.engine.session";

    /** Holds key (RIGHT or LEFT) until the player has walked to x. */
    private static void walk(int key, int x) {
        // The key is pressed directly, not through Game.hold, so that it is released as soon as x
        // is reached. After 8 s it is released anyway, and the asserts that follow fail.
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
        Game.waitFor(() -> key == Game.RIGHT ? Game.getInt(SESSION + ".player.posX") >= x : Game.getInt(SESSION + ".player.posX") <= x, 8000);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
        Game.pause(300);
    }

    /**
     * Stage 3 from a new game: the first NPC (kind 55) runs the reward entry 2, which pays what the
     * services spend; the sixth (kind 60) runs entry 7, the NPC menu for learning skills. After that
     * service the third (kind 54) runs entry 1, its message and band wipe, without the service's menu.
     */
    @Test
    public void theRewardNpcPaysTheLearnNpcTeachesAndTheNextNpcRunsItsOwnScript() throws ReflectiveOperationException {
        StoryTest.newGameToMap();
        Game.press(Game.FIRE);
        // The stage counts as loaded once the session has a player standing at posY 300.
        assertTrue("node 0", Game.waitFor(() -> Game.screen() == 6 && Game.get(SESSION + ".player") != null
                && Game.getInt(SESSION + ".player.posY") == 300, 10000));
        assertEquals(3, Game.getInt("game.GameConfig.stage"));
        int[] owned = (int[]) Game.get(StoryTest.SCENE + ".toolCounts");
        // the player's body is 20 wide, an NPC's too: at x 75 and x 293 they stand on the ground
        walk(Game.RIGHT, 60);
        // Index 0 of enemies is the first NPC.
        Object npc = Array.get(Game.get(SESSION + ".enemies"), 0);
        // getField finds only public fields.
        Field kind = npc.getClass().getField("overheadIcon");
        assertEquals("its bubble while the player touches it", 4, kind.getByte(npc));
        Game.press(Game.FIRE);
        // owned is the game's live array, read once, so this lambda sees the NPC's payments as
        // they land.
        assertTrue("four messages, the last pays a gadget upgrade", Game.waitFor(() -> owned[1] == 1, 20000));
        assertEquals("medals", 14, owned[0]);
        assertEquals("red crystals", 3, owned[2]);
        assertEquals("skill upgrades", 1, owned[3]);
        assertTrue("then the script ends", Game.waitFor(() -> !(Boolean) Game.get("unnamed.GameCanvas.engine.scriptRunning"), 6000));
        // Bodies are 20 wide. At x 60 the player covers 60..80 and touches the NPC at 75. At 278
        // it covers 278..298 and touches the NPC at 293.
        walk(Game.RIGHT, 278);
        Game.press(Game.FIRE);
        assertEquals("fire talks: the menu opens and waits", 4, Game.getInt("unnamed.GameCanvas.engine.scriptOverlay"));
        assertEquals(6, Game.screen());
        Game.press(Game.FIRE);
        assertTrue("its first button: learn a skill", Game.waitScreen(12, 3000));
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        assertTrue("learned", ((boolean[]) Game.get(StoryTest.SCENE + ".skillUnlocked"))[0]);
        assertEquals("paid its price", 0, owned[2]);
        // The message must close before SOFT_RIGHT, or the key would go to the dialog.
        Game.waitFor(() -> !(Boolean) Game.get(StoryTest.SCENE + ".dialogOpen"), 5000);
        Game.press(Game.SOFT_RIGHT);
        assertTrue(Game.waitScreen(6, 5000));
        walk(Game.LEFT, 180);
        Game.press(Game.FIRE);
        assertTrue("its message", (Boolean) Game.get(StoryTest.SCENE + ".dialogOpen"));
        assertEquals("without the service's menu", 0, Game.getInt("unnamed.GameCanvas.engine.scriptOverlay"));
        assertTrue("then its band wipe", Game.waitFor(() -> Game.getInt("unnamed.GameCanvas.engine.scriptOverlay") == 2, 8000));
    }
}
