package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.ActivationRequest;
import unnamed.EnemyAi;
import unnamed.GameCanvas;
import unnamed.Palette;
import unnamed.SoundPlayer;
import unnamed.StreamLoader;

/**
 * 菜单和帮助页：激活提示、帮助文本滚动、退出确认，以及界面切换。
 */
public final class MenuScreen {

    public GameCanvas owner;
    private int animTick;
    public BattleScene session;
    public String helpText;

    private int scrollY = 0;

    public byte[] lineLengths;

    private static byte screenState = -1;

    private static byte confirmFlag = 0;

    public boolean exitRequested; // 确认退出后置为 true

    public boolean platformBusy; // 发起平台请求期间为 false

    public Image bgImage; // 动画精灵图
    public int blinkTick = 0; // 激活中界面闪烁点动画计数（循环0-29）

    public Image exitBackground; // 退出界面的背景图

    private LoadingScreen loadingScreen;

    public ActivationRequest request;

    public static int screenId;
    private static int pendingScreen;
    public static int previousScreen;
    public static int screenTicks;
    private static boolean screenChanged;
    public static int counter;
    public static Palette[] palettes;

    public InventoryScreen scene;

    public StreamLoader scriptRunner;

    public int scriptOverlay = 0;

    public boolean scriptRunning = false;

    public int waitFrames;

    public int waitedFrames;

    static {
        GameCanvas.font.stringWidth("\u0110ang ");
        pendingScreen = -1;
        previousScreen = -1;
        screenChanged = true;
        counter = 0;
        palettes = new Palette[]{new Palette(new int[]{10812, 4892}, new int[]{4194424, 1900854}),
                new Palette(new int[]{10812, 4892}, new int[]{7209472, 2098176}),
                new Palette(new int[]{10812, 4892}, new int[]{5719296, 2233344}),
                new Palette(new int[]{10812, 4892}, new int[]{10812, 4892}),
                new Palette(new int[]{2808514, 819612}, new int[]{1872257, 870228}),
                new Palette(new int[]{15597567, 13029567, 7843995, 9617582, 2252168, 3437979, 4950427, 2252123, 79221,
                        16777215, 1131144},
                        new int[]{14810876, 8709813, 9689010, 12382949, 2783105, 4757667, 6007971, 219704, 78391, 16777215,
                                1593962}),
                new Palette(new int[]{15597567, 13029567, 7843995, 9617582, 2252168, 3437979, 4950427, 2252123, 79221,
                        16777215, 1131144},
                        new int[]{9619155, 6004652, 7311788, 8694455, 2505096, 3494562, 4548000, 2113390, 2304106, 12839926,
                                2243721}),
                new Palette(16777215)};
    }

    public MenuScreen(GameCanvas canvas) {
        String line1 = "Tr\u00f2 ch\u01a1i tr\u00ean di \u0111\u1ed9ng c\u00f9ng t\u00ean v\u1edbi b\u1ed9 phim Doraemon \u0103n kh\u00e1ch nh\u1ea5t n\u0103m 2010 \u0111\u00e3 c\u00f3 m\u1eb7t tr\u00ean th\u1ecb tr\u01b0\u1eddng, mu\u1ed1n nh\u1eadn \u0111\u01b0\u1ee3c v\u1edbi phi\u00ean b\u1ea3n \u0111\u1ea7y \u0111\u1ee7 c\u1ee7a tr\u00f2 ch\u01a1i";
        String line2 = ", ch\u1ec9 c\u1ea7n tr\u1ea3 ph\u00ed k\u00edch ho\u1ea1t ";
        String line3 = "\u0110\u1ed3ng";
        String line4 = ", m\u1ed9t l\u1ea7n k\u00edch ho\u1ea1t s\u1eed d\u1ee5ng l\u00e2u d\u00e0i (c\u1ea7n ph\u1ea3i s\u1eed d\u1ee5ng m\u1ea1ng WAP, n\u1ebfu tr\u01b0\u1edbc \u0111\u00e2y b\u1ea1n \u0111\u00e3 k\u00edch ho\u1ea1t th\u00e0nh c\u00f4ng tr\u00f2 ch\u01a1i n\u00e0y, l\u1ea7n k\u00edch ho\u1ea1t n\u00e0y s\u1ebd kh\u00f4ng t\u00ednh ph\u00ed)! ";
        helpText = line1 + line2 + 12 + line3 + line4;
        owner = canvas;
        screenId = -1;
        loadingScreen = new LoadingScreen(this);
        request = new ActivationRequest(this);
    }

    // 动画绘制
    public final void drawAnimation(int cx, int cy) {
        if (bgImage != null) {
            int col = (animTick % 5) / 3;
            GameCanvas.drawImageClipped(bgImage, cx, cy, 0, col * 10, 22, 10);
            animTick = (animTick + 1) % 50;
        }
    }

    private void drawWrappedText(Graphics g, String text, int centerX, int startY, int colorPad) {
        int font = 0;
        g.setFont(GameCanvas.font);
        g.setColor(0xFFFFFF);
        int pos = 0;
        int lineIdx = 0;
        while (lineIdx < (this.lineLengths[0])) {
            if (lineIdx == 0) {
                pos = 0;
            } else {
                pos += this.lineLengths[lineIdx];
            }
            int posEnd;
            if (lineIdx + 1 >= this.lineLengths[0]) {
                posEnd = text.length();
            } else {
                posEnd = pos + this.lineLengths[lineIdx + 1];
            }
            if (posEnd >= text.length()) {
                posEnd = text.length();
            }
            if (pos < posEnd) {
                g.drawString(text.substring(pos, posEnd), 120, startY + lineIdx * 18, 17);
            }
            lineIdx++;
        }
    }

    // 按 230 像素宽度分行；返回数组首元素为行数，其后为各行字符数
    public static byte[] splitText(String text, int maxWidth, int glyphW) {
        int len = text.length();
        int start = 0;
        int testLen = 6;
        int count = 0;
        byte[] lines = new byte[(len / 6) + 2];
        while (true) {
            if (len > start + testLen) {
                int w = GameCanvas.font.substringWidth(text, start, testLen + 1);
                if (w > 230) {
                    count++;
                    lines[count] = (byte) testLen;
                    start += testLen;
                    testLen = 6;
                } else {
                    testLen++;
                }
            } else {
                lines[++count] = (byte) (len - start);
                break;
            }
        }
        lines[0] = (byte) count;
        return lines;
    }

    public final void paintPrompt(Graphics g) {
        g.setColor('\u0000');
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xFFFFFF);
        drawWrappedText(g, request.getResponseText(), 120, 140, 17);
        if (ActivationRequest.activated) {
            drawLeftSoftKey("Ti\u1ebfp t\u1ee5c ", 0xFFFFFF);
        } else {
            drawLeftSoftKey("Tr\u1edf v\u1ec1 ", 0xFFFFFF);
            drawRightSoftKey("Tho\u00e1t ", 0xFFFFFF);
        }
        switch (GameCanvas.prevKey) {
            case -7:
                if (!ActivationRequest.activated) {
                    GameCanvas.requestStop();
                }
                return;
            case -6:
            case -5:
            case 53:
                if (ActivationRequest.activated) {
                    if (request.feeApplies) {
                        GameCanvas.writeByte((byte) 1, 17);
                        GameCanvas.saveRecord();
                    } else {
                        confirmFlag = 1;
                        GameCanvas.writeByte((byte) 1, 1);
                        GameCanvas.saveRecord();
                    }
                    GameCanvas.setForeground(true);
                    if (screenState == 2) {
                        requestScreen(2);
                        return;
                    }
                    requestScreen(6);
                    session.requestScreen(1);
                    return;
                }
                confirmFlag = 0;
                requestScreen(122);
                return;
            default:
                return;
        }
    }

    public final void openMenu() {
        requestScreen(120);
    }

    // The trial gate: the full version is activated once save byte 0 (WAP status 1300, or an SMS
    // activation) or save byte 1 (a free WAP re-activation, 1301) is set.
    public static boolean isActivated() {
        return GameCanvas.readPacked(1, 0) != 0 || GameCanvas.readPacked(17, 0) != 0;
    }

    public final void paintActivating(Graphics g) {
        g.setColor('\u0000');
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xFFFFFF);
        g.drawString("\u0110ang k\u00edch ho\u1ea1t ", 120, 142, 17);
        blinkTick = blinkTick + 1;
        blinkTick = blinkTick % 30;
        for (int i = 0; i < (blinkTick / 5); i++) {
            g.fillRect(103 + (i << 3), 165, 2, 2);
        }
    }

    public final void paintList(Graphics g) {
        int v = lineLengths[0] + 1;
        v = v * 18;
        boolean need = v > 320;
        g.setColor('\u0000');
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xFFFFFF);
        if (!need) {
            int y = 160 - ((lineLengths[0] / 2) * 18);
            drawWrappedText(g, this.helpText, 120, y, 17);
        } else {
            g.setClip(0, 18, 240, 270);
            drawWrappedText(g, this.helpText, 120, 18 + scrollY, 17);
            g.setClip(0, 0, 240, 320);
            if (scrollY < 0) {
                g.fillTriangle(120, 2, 114, 6, 126, 6);
            }
            if (scrollY > 270 - (lineLengths[0] * 18)) {
                g.fillTriangle(120, 318, 114, 314, 126, 314);
            }
        }
        drawLeftSoftKey("K\u00edch ho\u1ea1t ", 0xFFFFFF);
        drawRightSoftKey("Tho\u00e1t ", 0xFFFFFF);
        switch (GameCanvas.prevKey) {
            case -7:
                GameCanvas.requestStop();
                return;
            case -6:
                GameCanvas.setForeground(false);
                requestScreen(121);
                return;
            case -2:
            case 56:
                scrollY = scrollY - 18;
                if (scrollY < 270 - (lineLengths[0] * 18)) {
                    scrollY = 270 - (lineLengths[0] * 18);
                    return;
                }
                return;
            case -1:
            case 50:
                scrollY = scrollY + 18;
                if (scrollY > 0) {
                    scrollY = 0;
                    return;
                }
                return;
            default:
                return;
        }
    }

    public static boolean isReady() {
        return true;
    }

    // 发起平台请求后退出 MIDlet
    public final void openLink() {
        platformBusy = false;
        try {
            STA.instance.platformRequest("");

        } catch (Exception platformError) {
        }
        platformBusy = true;
        STA.instance.notifyDestroyed();
    }

    public final void paintExitConfirm(Graphics g) {
        g.setColor('\u0000');
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xFFFFFF);
        g.drawString("C\u00f3 tho\u00e1t ra kh\u00f4ng? ", 120, 151, 17);
        drawLeftSoftKey("C\u00f3 ", 0xFFFFFF);
        drawRightSoftKey("Kh\u00f4ng ", 0xFFFFFF);
        int key = GameCanvas.prevKey;
        switch (key) {
            case -7:
                requestScreen(2);
                return;
            case -6:
            case -5:
            case 53:
                requestScreen(123);
                return;
            default:
                return;
        }
    }

    public final void paintExitGame(Graphics g) {
        g.setColor('\u0000');
        g.fillRect(0, 0, 240, 320);
        if (exitBackground != null) {
            g.drawImage(exitBackground, 0, 0, 20);
        }
        g.setColor(0xFFFFFF);
        String line1 = "Tho\u00e1t kh\u1ecfi tr\u00f2 ch\u01a1i";
        String line2 = "";
        String line3 = "";
        g.drawString(line3, 120, 161, 17);
        g.drawString(line2, 120, 133, 17);
        g.drawString(line1, 120, 115, 17);
        drawLeftSoftKey("X\u00e1c nh\u1eadn ", 0xFFFFFF);
        drawRightSoftKey("Tho\u00e1t ", 0xFFFFFF);
        switch (GameCanvas.prevKey) {
            case -7:
                GameCanvas.requestStop();
                return;
            case -6:
            case -5:
            case 53:
                exitRequested = true;
                requestScreen(125);
                return;
            default:
                return;
        }
    }

    public final void onStateChanged(int state) {
        switch (state / 10) {
            case 0:
                scene = new InventoryScreen(this);
                session = new BattleScene(this);
                return;
            case 1:
                return;
            case 2:
                return;
            case 3:
                InventoryScreen.startWorker();
                GameCanvas.loadRecord();
                return;
        }
    }

    public final void updateMusic() {
        if (session != null) {
            session.repaintCanvas();
        }
        if (!EnemyAi.soundEnabled) {
            return;
        }
        switch (screenId) {
            case 0:
            case 2:
            case 3:
            case 7:
            case 8:
            case 9:
            case 10:
                InventoryScreen.playSound(0);
                return;
            case 14:
                InventoryScreen.playSound(1);
                return;
            case 17:
            case 18:
            case 20:
                InventoryScreen.playSound(2);
                return;
            default:
                if (GameConfig.stage == 3) {
                    InventoryScreen.playSound(3);
                } else if (GameConfig.stage == 10 || GameConfig.stage == 2 || GameConfig.stage == 23 || GameConfig.stage == 28 || GameConfig.stage == 47 || GameConfig.stage == 83) {
                    InventoryScreen.playSound(6);
                } else if (GameConfig.stage == 11) {
                    InventoryScreen.playSound(4);
                } else {
                    int idx = GameCanvas.randomInt() % 3;
                    InventoryScreen.playSound(InventoryScreen.randomTracks[idx]);
                }
                return;
        }
    }

    public static void stopMusic() {
        if (EnemyAi.soundEnabled) {
            GameCanvas.stopMusic();
        }
    }

    public static void pollInput() {
    }

    // 松开按键时清除对应的按下标志
    public static void keyReleased(int key) {
        switch (key) {
            case -7:
                GameConfig.keyDown[7] = false;
                return;
            case -6:
                GameConfig.keyDown[0] = false;
                return;
            case -4:
            case 54:
                GameConfig.keyDown[6] = false;
                return;
            case -3:
            case 52:
                GameConfig.keyDown[4] = false;
                return;
            case -1:
            case 50:
                GameConfig.keyDown[2] = false;
                return;
            case 49:
                GameConfig.keyDown[1] = false;
                return;
            case 51:
                GameConfig.keyDown[3] = false;
                return;
            case 53:
                GameConfig.keyDown[5] = false;
                return;
            default:
                return;
        }
    }

    // 把按键码映射为内部按键编号，数字键为 0-9
    public static int keyToBitIndex(int key) {
        if (key >= 48 && key <= 57) {
            return key - 48;
        }
        switch (key) {
            case -7:
                return 13;
            case -6:
                return 12;
            case -5:
                return 14;
            case -4:
                return 16;
            case -3:
                return 15;
            case -2:
                return 18;
            case -1:
                return 17;
            case 35:
                return 11;
            case 42:
                return 10;
            default:
                return -1;
        }
    }

    // 切换到挂起的目标界面
    public final void changeScreen() {
        if (pendingScreen < 0) {
            return;
        }
        previousScreen = screenId;
        screenId = pendingScreen;
        pendingScreen = -1;
        if (!screenChanged) {
            screenChanged = true;
            return;
        }
        screenTicks = 0;
        LoadingScreen.releaseSprite();
        if (scene != null) {
            scene.releaseImages();
        }
        loadingScreen.startLoad();
        if (scene != null) {
            scene.enterScreen();
        }
    }

    public static void requestScreen(int screenId) {
        screenChanged = true;
        pendingScreen = screenId;
    }

    public static void drawLeftSoftKey(String label, int color) {
        GameCanvas.graphics.setColor(color);
        GameCanvas.graphics.drawString(label, 6, 301, 20);
    }

    private static void drawRightSoftKey(String label, int color) {
        GameCanvas.graphics.setColor(0xFFFFFF);
        GameCanvas.graphics.drawString(label, 234, 301, 24);
    }

    public final void paintGame(Graphics g) {
        if (InputGuard.cooldown > 0) {
            InputGuard.cooldown--;
            // 冷却期间屏蔽确认键
            if (GameCanvas.prevKey == 53 || GameCanvas.currentKey == 53) {
                GameCanvas.prevKey = 268435455;
                GameCanvas.currentKey = 268435455;
            }
        }
        switch (screenId) {
            case 6:
                session.handleKey(GameCanvas.prevKey);
                session.handleKeyState(GameCanvas.keyFlags);
                session.update();
                session.paint(g);
                break;
            case 22:
            case 26:
                session.handleKey(GameCanvas.prevKey);
                break;
            default:
                break;
        }
        loadingScreen.render();
        if (scene != null) {
            scene.render(g);
        }
    }

    public static void keyPressed(int key) {
    }

    public static void keyRepeated(int key) {
    }

    public final void setScriptOverlay(int n) {
        scriptOverlay = n;
    }

    public final void endScript() {
        scriptRunning = false;
        scriptOverlay = 0;
        if (this.scriptRunner != null) {
            this.scriptRunner.running = false;
        }
    }

    public final void pauseScript() {
        this.scriptRunner.running = false;
    }

    public final void resumeScript() {
        if (!this.scriptRunner.running) {
            scriptOverlay = 0;
            this.scriptRunner.running = true;
        }
    }

    public final void runScript(int id, boolean flag) {
        if (id == this.scriptRunner.getIndex() && scriptRunning) {
            return;
        }
        this.scriptRunner.setIndex(id);
        this.scriptRunner.running = true;
        scriptRunning = true;
        this.scriptRunner.update();
    }

    public final void updateScript() {
        if (scriptRunning) {
            scriptRunner.update();
        }
    }

    public static SoundPlayer loadMusic(String name) {
        GameCanvas.disposeMusic();
        try {
            return new SoundPlayer(name);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public final void showDialogue(int index) {
        pauseScript();
        scene.fadeAlpha = 120;
        scene.loadScript(index + 9, 1);
        scriptOverlay = 1;
    }

    public final void startBandWipe() {
        pauseScript();
        scriptOverlay = 2;
    }

    public final void gotoScreen(int screen) {
        requestScreen(screen);
    }

    public final void switchScreen(int screen, int sub) {
        requestScreen(screen);
        this.session.requestScreen(sub);
        this.session.commit();
        changeScreen();
    }

    public final void closeMenu(int mode) {
        scriptOverlay = 0;
        if (mode != 0) {
            pauseScript();
        }
        scene.setStage(mode);
    }

    public final void startWait(int level) {
        this.waitFrames = level;
        waitedFrames = 0;
        pauseScript();
        scriptOverlay = 3;
    }

    public final void showServiceMenu() {
        pauseScript();
        scriptOverlay = 4;
    }

    public final void showTextCrawl(int index) {
        pauseScript();
        scriptOverlay = 5;
        scene.loadScript(index + 160, 0);
    }

}
