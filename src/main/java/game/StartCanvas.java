package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The start screen shown before the game when useCanvas is set; any key starts the game.
 */
public final class StartCanvas extends Canvas {
    public static boolean useCanvas = false;
    private STA midlet;

    public StartCanvas(STA midlet) {
        this.midlet = midlet;
        // Full screen, so the black fill in paint covers the whole display.
        setFullScreenMode(true);
    }

    protected final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
    }

    protected final void keyPressed(int code) {
        // Any key code, soft keys included, starts the game.
        midlet.startGame();
    }

    public final void hideNotify() {
    }
}
