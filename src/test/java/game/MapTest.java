package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MapTest {

    @Test
    public void theCursorMovesToUnlockedNodesAndEntersAStage() {
        StoryTest.newGameToMap();
        String scene = StoryTest.SCENE;
        // Script 3 is what unlocks node 1 here; without it the wait below times out.
        Game.call("unnamed.GameCanvas.engine", "runScript", 3, true);
        assertTrue("a script unlocks node 1", Game.waitFor(() -> ((boolean[]) Game.get(scene + ".nodeUnlocked"))[1], 3000));
        // Lets the map take in the unlock before keys are sent.
        Game.pause(300);
        assertEquals(0, Game.getInt(scene + ".selectedNode"));
        Game.press(Game.UP);
        assertEquals(1, Game.getInt(scene + ".selectedNode"));
        Game.press(Game.UP);
        assertEquals("node 2 is locked", 1, Game.getInt(scene + ".selectedNode"));
        Game.press(Game.SOFT_RIGHT);
        assertTrue("-7 asks whether to leave", Game.waitFor(() -> (Boolean) Game.get(scene + ".dialogOpen"), 2000));
        // LEFT moves to the "no" answer before FIRE confirms it.
        Game.press(Game.LEFT);
        Game.press(Game.FIRE);
        assertEquals("answering no stays on the map", 14, Game.screen());
        Game.press(Game.FIRE);
        assertTrue(Game.waitScreen(6, 5000));
        // Entering node 1 must set the stage that nodeStages lists for it.
        assertEquals(((int[]) Game.get(scene + ".nodeStages"))[1], Game.getInt("game.GameConfig.stage"));
    }
}
