/*
 * Serves as the MIDlet entry point. startApp registers the MIDlet with SmsConnector, then shows
 * StartCanvas when it is enabled, or else calls startGame. The first startGame creates the single
 * GameCanvas, makes it current and runs it on its own thread; later calls only send it showNotify.
 * pauseApp passes hideNotify to whichever canvas is active.
 */
package game;

import com.SmsConnector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

/**
 * 游戏 MIDlet 入口类。
 */

public class STA extends MIDlet {
    public static STA instance = null;
    private static GameCanvas loader;
    private StartCanvas startCanvas = new StartCanvas(this);

    public void startApp() {
        SmsConnector.setMidlet(this);
        if (StartCanvas.useCanvas && this.startCanvas != null) {
            Display.getDisplay(this).setCurrent(this.startCanvas);
        } else {
            startGame();
        }
    }

    public void pauseApp() {
        if (StartCanvas.useCanvas && this.startCanvas != null) {
            this.startCanvas.hideNotify();
        } else if (loader != null) {
            loader.hideNotify();
        }
    }

    public void destroyApp(boolean unconditional) {
    }

    public final void startGame() {
        if (loader != null) {
            loader.showNotify();
        } else {
            // Clearing startCanvas makes the later pauseApp and startApp calls route to the game
            // canvas.
            this.startCanvas = null;
            // instance is set before GameCanvas is built, so code started from the canvas can
            // reach the MIDlet, for example for platformRequest.
            instance = this;
            loader = new GameCanvas();
            Display.getDisplay(this).setCurrent(loader);
            new Thread(loader).start();
        }
    }

    public void startAppBackup(STA midlet) {
        if (StartCanvas.useCanvas) {
            Display.getDisplay(this).setCurrent(this.startCanvas);
        } else {
            startGame();
        }
    }
}
