/*
 * Starts a new game on the world map through StoryTest, then runs engine scripts by number and
 * watches the engine's scriptOverlay and dialog fields to confirm what each script shows. Fire is
 * pressed wherever a script waits for a key. All the scripts run in turn on the same game, so each
 * step relies on the one before it having finished or been dismissed.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ScriptTest {

    @Test
    public void scriptsShowMessagesGiveRewardsAndOpenTheNpcMenu() {
        StoryTest.newGameToMap();
        Game.call("unnamed.GameCanvas.engine", "runScript", 1, true);
        assertTrue("a message box", Game.waitFor(() -> Game.getInt(StoryTest.SCENE + ".dialogDuration") == 40, 3000));
        assertTrue("a band wipe", Game.waitFor(() -> Game.getInt("unnamed.GameCanvas.engine.scriptOverlay") == 2, 6000));
        assertTrue("a wait", Game.waitFor(() -> Game.getInt("unnamed.GameCanvas.engine.scriptOverlay") == 3, 3000));
        Game.press(Game.FIRE);
        assertTrue("then the script ends", Game.waitFor(() -> !(Boolean) Game.get("unnamed.GameCanvas.engine.scriptRunning"), 6000));
        // The balance is read before script 2 runs, so any increase counts as the reward, whatever
        // amount it pays.
        int gold = Game.getInt("game.InventoryScreen.goldBalance");
        Game.call("unnamed.GameCanvas.engine", "runScript", 2, true);
        assertTrue("the reward pays gold", Game.waitFor(() -> Game.getInt("game.InventoryScreen.goldBalance") > gold, 3000));
        // A fire press after this pause clears what script 2 left on screen before script 4
        // starts.
        Game.pause(1500);
        Game.press(Game.FIRE);
        Game.call("unnamed.GameCanvas.engine", "runScript", 4, true);
        assertTrue("the NPC talks first", Game.waitFor(() -> Game.getInt("unnamed.GameCanvas.engine.scriptOverlay") == 1, 3000));
        // Fire pages through the NPC's lines at most six times and stops as soon as overlay 4
        // appears; the assertion below fails if six presses were not enough.
        for (int i = 0; i < 6 && Game.getInt("unnamed.GameCanvas.engine.scriptOverlay") != 4; i++) {
            Game.press(Game.FIRE);
        }
        assertEquals("then offers its two-button menu", 4, Game.getInt("unnamed.GameCanvas.engine.scriptOverlay"));
        Game.call("unnamed.GameCanvas.engine", "runScript", 18, true);
        assertTrue("a text crawl", Game.waitFor(() -> Game.getInt("unnamed.GameCanvas.engine.scriptOverlay") == 5, 3000));
    }
}
