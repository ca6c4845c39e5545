package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuTest {

    @Test
    public void helpTextScrollsAndAboutTextShows() {
        Game.toMenu();
        Game.choose(4);
        assertTrue(Game.waitScreen(3, 5000));
        Game.pause(300);
        // Held for 1500 ms so the scroll repeats past the first line.
        Game.hold(Game.DOWN, 1500);
        assertTrue("the help text scrolls", Game.getInt("unnamed.GameCanvas.engine.scene.detailPanel.topLine") > 0);
        Game.press(Game.SOFT_RIGHT);
        assertTrue(Game.waitScreen(2, 5000));
        Game.choose(5);
        assertTrue(Game.waitScreen(9, 5000));
        assertTrue("the about text is loaded", Game.getInt("unnamed.GameCanvas.engine.scene.detailPanel.lineCount") > 0);
        Game.press(Game.SOFT_RIGHT);
        assertTrue(Game.waitScreen(2, 5000));
    }

    @Test
    public void soundSettingsChangeTheVolumeLevel() {
        Game.toMenu();
        Game.choose(3);
        assertTrue(Game.waitScreen(8, 5000));
        int level = Game.getInt("unnamed.GameCanvas.engine.scene.level");
        Game.press(Game.RIGHT);
        int changed = Game.getInt("unnamed.GameCanvas.engine.scene.level");
        assertNotEquals(level, changed);
        // SOFT_LEFT keeps the change; the checks below read the applied values.
        Game.press(Game.SOFT_LEFT);
        assertTrue(Game.waitScreen(2, 5000));
        int[] levels = (int[]) Game.get("unnamed.GameCanvas.engine.scene.volumeSteps");
        // The volume applied is the step for the chosen level. Level 0 also turns the sound off.
        assertEquals(levels[changed], Game.getInt("unnamed.GameCanvas.volume"));
        assertEquals(changed != 0, Game.get("unnamed.EnemyAi.soundEnabled"));
    }
}
