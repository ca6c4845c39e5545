package game;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class LinkTest {

    @Test
    public void linkEntryOpensTheLinkAndQuits() {
        Game.toMenu();
        Game.choose(2);
        // Passes as soon as the current MIDlet is no longer game.STA, the class start launched.
        assertTrue("the MIDlet is destroyed", Game.waitFor(
                () -> !MIDletBridge.getCurrentMIDlet().getClass().getName().equals("game.STA"), 5000));
    }
}
