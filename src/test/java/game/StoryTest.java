package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StoryTest {

    static final String SCENE = "unnamed.GameCanvas.engine.scene";

    /** New game: the story dialogue (a key advances, '0' skips), the intro text, then the world map. */
    static void newGameToMap() {
        Game.toMenu();
        Game.set("game.EnemyData.level", 7);
        Game.choose(0);
        assertTrue(Game.waitScreen(17, 5000));
        assertEquals("the game state is reset", 20, Game.getInt("game.EnemyData.level"));
        Game.pause(500);
        int line = Game.getInt(SCENE + ".scriptPos");
        for (int i = 0; i < 4 && Game.getInt(SCENE + ".scriptPos") == line; i++) {
            Game.press(Game.FIRE);
        }
        assertTrue("a key advances the dialogue", Game.getInt(SCENE + ".scriptPos") > line);
        Game.press('0');
        assertTrue("'0' skips to the intro text", Game.waitScreen(15, 5000));
        Game.hold(Game.FIRE, 3000);
        Game.press(Game.FIRE);
        assertTrue("a key after the text crawl opens the world map", Game.waitScreen(14, 8000));
        Game.pause(600);
        Game.press(Game.FIRE);
        assertTrue("a key closes its message and stays on the map",
                Game.waitFor(() -> !(Boolean) Game.get(SCENE + ".paused") && Game.screen() == 14, 3000));
    }

    @Test
    public void newGamePlaysTheStoryThenShowsTheWorldMap() {
        newGameToMap();
    }
}
