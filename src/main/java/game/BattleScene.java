package game;

import javax.microedition.lcdui.Graphics;

import unnamed.Enemy;

/**
 * The field scene of screen 6: a stage's map, the player, the partner and the enemies.
 */
public final class BattleScene {
    public static boolean cutscenePlaying = false;
    public static boolean locked = false;
    public static int difficulty = 0;
    public static int frameCount = 0;

    public MenuScreen game;
    public EnemyData player;
    public EnemyData opponent;
    public Enemy[] enemies = new Enemy[0];
    public int screen = 6;
    public int selectedIndex = -1;
    private int pendingScreen = -1;

    public BattleScene(MenuScreen game) {
        this.game = game;
    }

    public static void prepare() {
    }

    public final void requestScreen(int sub) {
        pendingScreen = sub;
    }

    public final void commit() {
        if (pendingScreen >= 0) {
            screen = pendingScreen;
            pendingScreen = -1;
        }
    }

    public final void setAction(int sub) {
        requestScreen(sub);
    }

    public final void repaintCanvas() {
    }

    public final void saveRecord(int stage) {
    }

    public final void open() {
    }

    public final void close() {
    }

    public final void handleKey(int key) {
    }

    public final void handleKeyState(int bits) {
    }

    public final void update() {
        commit();
    }

    public final void paint(Graphics g) {
    }
}
