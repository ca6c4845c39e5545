/*
 * Starts a new game on the map and runs script 5, which opens cutscene screen 18. The test then
 * follows the cutscene's stage counter up to 5, where a water ripple appears and its tick keeps
 * advancing.
 */
package game;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CutsceneTest {

    @Test
    public void theCutsceneRunsItsStagesWithTheWaterRippleThenReturnsToTheMap() {
        StoryTest.newGameToMap();
        String scene = StoryTest.SCENE;
        Game.call("unnamed.GameCanvas.engine", "runScript", 5, true);
        assertTrue(Game.waitScreen(18, 3000));
        assertTrue("the stages run on to the ripple", Game.waitFor(() -> Game.getInt(scene + ".stage") == 5, 8000));
        assertTrue(Game.waitFor(() -> Game.get(scene + ".waterWave") != null, 2000));
        int tick = Game.getInt(scene + ".waterWave.tick");
        Game.pause(500);
        assertTrue("the ripple moves", Game.getInt(scene + ".waterWave.tick") > tick);
        assertNotNull(Game.get(scene + ".waterWave.output"));
        // Fire pages through the closing dialogue, with at most eight presses, until screen 14
        // returns.
        for (int i = 0; i < 8 && Game.screen() == 18; i++) {
            Game.press(Game.FIRE);
        }
        assertTrue("after its dialogue the cutscene returns to the map", Game.waitScreen(14, 3000));
    }
}
