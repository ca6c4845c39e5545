package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class NpcTest {
    private static final String SESSION = "unnamed.GameCanvas.engine.session";

    /** Stage 3 from a new game: the fifth NPC (kind 59) runs script entry 6, the NPC menu for unlocking gadgets. */
    @Test
    public void walkingToAnNpcShowsItsBubbleAndFireOpensWhatItsEntryStarts() throws ReflectiveOperationException {
        StoryTest.newGameToMap();
        Game.press(Game.FIRE);
        assertTrue("node 0", Game.waitFor(() -> Game.screen() == 6 && Game.get(SESSION + ".player") != null
                && Game.getInt(SESSION + ".player.posY") == 300, 10000));
        assertEquals(3, Game.getInt("game.GameConfig.stage"));
        Object npc = Array.get(Game.get(SESSION + ".enemies"), 4);
        Field kind = npc.getClass().getField("kind");
        // it stands at x 251 on the plateau; the player's body is 20 wide, the NPC's too
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(Game.RIGHT);
        Game.waitFor(() -> Game.getInt(SESSION + ".player.posX") >= 236, 8000);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(Game.RIGHT);
        Game.pause(300);
        assertEquals("its bubble while the player touches it", 4, kind.getByte(npc));
        Game.press(Game.FIRE);
        assertEquals("fire talks: the menu opens and waits", 4, Game.getInt("unnamed.GameCanvas.engine.menuState"));
        assertEquals(6, Game.screen());
        Game.press(Game.FIRE);
        assertTrue("its first button: unlock a gadget", Game.waitScreen(12, 3000));
    }
}
