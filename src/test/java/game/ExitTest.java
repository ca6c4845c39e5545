/*
 * Follows the exit flow from the main menu: item 6 asks on screen 124, where no returns to menu
 * screen 2 and yes leads to exit page 123, and right soft there ends the MIDlet.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void exitAsksThenShowsTheExitPageThenQuits() {
        Game.toMenu();
        Game.choose(6);
        assertTrue(Game.waitScreen(124, 5000));
        Game.press(Game.SOFT_RIGHT);
        assertTrue("no goes back to the menu", Game.waitScreen(2, 5000));
        Game.choose(6);
        assertTrue(Game.waitScreen(124, 5000));
        Game.press(Game.SOFT_LEFT);
        assertTrue(Game.waitScreen(123, 5000));
        Game.press(Game.SOFT_RIGHT);
        assertTrue("the MIDlet is destroyed", Game.waitFor(
                () -> !MIDletBridge.getCurrentMIDlet().getClass().getName().equals("game.STA"), 5000));
        // GameCanvas.stopped must be set as well.
        assertEquals(true, Game.get("unnamed.GameCanvas.stopped"));
    }
}
