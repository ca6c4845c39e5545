package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PauseTest {

    @Test
    public void hidingPausesAndTheLeftSoftKeyResumes() throws Exception {
        Game.toMenu();
        // The second pass starts from the state the first left, on the main menu with the game not
        // hidden.
        for (boolean canvasMode : new boolean[] {false, true}) {
            // with the start canvas on, the game once started pauses and resumes the same way
            Game.set("game.StartCanvas.useCanvas", canvasMode);
            MIDletBridge.getMIDletAccess().pauseApp();
            Game.pause(300);
            assertEquals(true, Game.get("unnamed.GameCanvas.hidden"));
            assertNull("the music stops", Game.get("unnamed.GameCanvas.music"));
            MIDletBridge.getMIDletAccess().startApp();
            Game.pause(300);
            assertEquals("still paused until a key", true, Game.get("unnamed.GameCanvas.hidden"));
            // Only the left soft key clears hidden; startApp alone does not. The screen stays on
            // the main menu.
            Game.press(Game.SOFT_LEFT);
            assertEquals(false, Game.get("unnamed.GameCanvas.hidden"));
            assertEquals(2, Game.screen());
        }
    }
}
