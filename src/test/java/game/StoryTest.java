/*
 * Provides newGameToMap, the shared route from the menu through a new game's story dialogue and
 * intro text onto the world map, which ScriptTest also uses. Along the way it checks that the game
 * state is reset and that dialogue lines are typed out, by counting light pixels in the text row
 * of the emulator's display.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEMutableImage;

public class StoryTest {

    static final String SCENE = "unnamed.GameCanvas.engine.scene";

    /** New game: the story dialogue (a key advances, '0' skips), the intro text, then the world map. */
    static void newGameToMap() {
        Game.toMenu();
        // Level is first set to a non-default value, so the check that a new game resets it to 20
        // has something to detect.
        Game.set("game.EnemyData.level", 7);
        Game.choose(0);
        assertTrue(Game.waitScreen(17, 5000));
        assertEquals("the game state is reset", 20, Game.getInt("game.EnemyData.level"));
        Game.pause(500);
        int line = Game.getInt(SCENE + ".scriptPos");
        // The pixel count is taken while the line is still being typed; after one fire press the
        // whole line shows, so more pixels are lit while scriptPos stays the same.
        int typed = textPixels();
        Game.press(Game.FIRE);
        assertEquals("a key while the line is typed out only shows it whole", line, Game.getInt(SCENE + ".scriptPos"));
        assertTrue("the line is typed out", textPixels() > typed);
        Game.press(Game.FIRE);
        assertTrue("a key advances the dialogue", Game.getInt(SCENE + ".scriptPos") > line);
        Game.press('0');
        assertTrue("'0' skips to the intro text", Game.waitScreen(15, 5000));
        // Holding fire for three seconds and then pressing it again gets past the intro text
        // crawl.
        Game.hold(Game.FIRE, 3000);
        Game.press(Game.FIRE);
        assertTrue("a key after the text crawl opens the world map", Game.waitScreen(14, 8000));
        Game.pause(600);
        Game.press(Game.FIRE);
        assertTrue("a key closes its message and stays on the map",
                Game.waitFor(() -> !(Boolean) Game.get(SCENE + ".dialogOpen") && Game.screen() == 14, 3000));
    }

    /** Light pixels of the frame on screen in the dialogue's text row. */
    private static int textPixels() {
        // The buffer matches the 240x320 display, and copying the frame into it gives getRGB a
        // known RGB format.
        BufferedImage frame = new BufferedImage(240, 320, BufferedImage.TYPE_INT_RGB);
        frame.getGraphics().drawImage(((J2SEMutableImage) ((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay())
                .getDisplayImage()).getImage(), 0, 0, null);
        int light = 0;
        // Rows 255 to 281 hold the dialogue text; a pixel counts as light when its low (blue) byte
        // exceeds 200, so white text adds to the count and a dark box does not.
        for (int y = 255; y < 282; y++) {
            for (int x = 0; x < 240; x++) {
                light += (frame.getRGB(x, y) & 0xFF) > 200 ? 1 : 0;
            }
        }
        return light;
    }

    @Test
    public void newGamePlaysTheStoryThenShowsTheWorldMap() {
        newGameToMap();
    }
}
