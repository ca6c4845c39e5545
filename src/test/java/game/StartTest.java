/*
 * Boots the game from scratch and walks its start-up sequence: logo, loading bar, the sound
 * question (screen 4), the cover (screen 0), then the menu (screen 2). It also checks that the
 * question and the cover each stay on screen until fire is pressed.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void loadsThenAsksForSoundThenShowsCoverThenMenu() {
        Game.start();
        assertTrue("the logo plays before the loading bar", Game.waitFor(() -> Game.getInt("unnamed.GameCanvas.engine.loadingScreen.phase") == 0
                && Game.getInt("unnamed.GameCanvas.engine.loadingScreen.frame") > 0, 5000));
        assertTrue("the loading bar ends on the sound question", Game.waitScreen(4, 20000));
        assertNotNull("the save record was read", Game.get("unnamed.GameCanvas.saveData"));
        // Waiting a second and checking the screen again shows the question does not go away by
        // itself.
        Game.pause(1000);
        assertEquals("the question waits for an answer", 4, Game.screen());
        // Fire answers the question with sound on, which must enable sound and set a non-zero
        // volume.
        Game.press(Game.FIRE);
        assertTrue(Game.waitScreen(0, 5000));
        assertEquals(true, Game.get("unnamed.EnemyAi.soundEnabled"));
        assertTrue("sound on sets a volume", Game.getInt("unnamed.GameCanvas.volume") > 0);
        Game.pause(1000);
        assertEquals("the cover waits for a key", 0, Game.screen());
        Game.press(Game.FIRE);
        assertTrue(Game.waitScreen(2, 10000));
    }
}
