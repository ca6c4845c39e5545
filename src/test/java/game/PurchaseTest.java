package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import standin.Server;

/**
 * Activation and SMS purchases against the stand-ins: the licence/billing server (standin.Server,
 * started here on a free port and named to the game by STA-Host in a JAD) and com.SmsConnector.
 * Both answer unpaid unless a test marks the purchase paid.
 */
public class PurchaseTest {
    private static final String SCENE = "unnamed.GameCanvas.engine.scene";
    private static final String SESSION = "unnamed.GameCanvas.engine.session";
    private static final String GOLD = "game.InventoryScreen.goldBalance";
    private static HttpServer server;

    @BeforeClass
    public static void startServerAndGame() throws Exception {
        // Port 0 lets the system pick a free port, which is read back for the JAD below.
        server = Server.start(0);
        File jad = File.createTempFile("sta", ".jad");
        jad.deleteOnExit();
        // STA-Host in this JAD points the game at the local server.
        Files.writeString(jad.toPath(), "MIDlet-1: STA, , game.STA\nMIDlet-Name: STA\nMIDlet-Vendor: STA\nMIDlet-Version: 1.0\n"
                + "STA-Host: 127.0.0.1:" + server.getAddress().getPort() + "\n");
        // Must be the first start in this JVM, since later calls ignore their arguments.
        Game.start("--propertiesjad", jad.getPath());
        Game.toMenu();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Before
    public void unpaidAndNotActivated() {
        // Both answers revert to unpaid before each test, so only markPaid makes a purchase
        // succeed.
        Server.paid = false;
        Game.set("com.SmsConnector.paid", false);
        byte[] save = (byte[]) Game.get("unnamed.GameCanvas.saveData");
        // Byte 0 is what a paid activation sets, and byte 1 alone opens the gate. Both are cleared
        // so each test starts not activated.
        save[0] = 0;
        save[1] = 0;
    }

    private static void markPaid() {
        Server.paid = true;
        Game.set("com.SmsConnector.paid", true);
    }

    // Called once per test: many reflective calls into the MIDlet's loader make the JDK define an accessor there, which fails.
    private static boolean activated() {
        return (Boolean) Game.call("game.MenuScreen", "isActivated");
    }

    private static byte recordByte(int i) {
        return ((byte[]) Game.get("unnamed.GameCanvas.saveData"))[i];
    }

    // In the shop (11) with 10 gold: buys the first item, and accepts the SMS top-up offered instead.
    private static void topUp() {
        Game.set(GOLD, 10);
        Game.call("game.MenuScreen", "requestScreen", 11);
        assertTrue(Game.waitScreen(11, 5000));
        Game.pause(300);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        assertEquals("the top-up question", 1, Game.getInt(SCENE + ".buyState"));
        // SOFT_LEFT accepts the top-up question.
        Game.press(Game.SOFT_LEFT);
    }

    @Test
    public void theLicenceServerRefusesTheActivation() {
        Game.call("game.MenuScreen", "requestScreen", 122);
        assertTrue(Game.waitScreen(122, 5000));
        Game.press(Game.SOFT_LEFT);
        assertTrue("the result", Game.waitScreen(120, 10000));
        assertTrue("refused by the stand-in", ((String) Game.call("unnamed.GameCanvas.engine.request", "getResponseText")).contains("115"));
        assertEquals(false, Game.get("unnamed.ActivationRequest.activated"));
        assertTrue("no record", !activated());
        Game.press(Game.SOFT_LEFT);
        assertTrue("back to the offer", Game.waitScreen(122, 5000));
        Game.call("game.MenuScreen", "requestScreen", 2);
        assertTrue("usable", Game.waitScreen(2, 5000));
    }

    @Test
    public void anUnpaidTopUpChangesNothing() {
        topUp();
        assertTrue("the shop takes keys again", Game.waitFor(() -> Game.getInt(SCENE + ".buyState") == 0, 10000));
        assertEquals(10, Game.getInt(GOLD));
    }

    @Test
    public void aPaidTopUpGives5000Gold() {
        markPaid();
        topUp();
        // 10 gold plus the 5000 of the top-up: 5010.
        assertTrue(Game.waitFor(() -> Game.getInt(GOLD) == 5010, 10000));
        assertEquals(0, Game.getInt(SCENE + ".buyState"));
    }

    @Test
    public void aPaidReviveRefillsHpAndMp() {
        // Held so the wait below can tell the new stage's player from the old one by identity.
        Object before = Game.get(SESSION + ".player");
        enterStage(4);
        assertTrue("stage loaded", Game.waitFor(() -> Game.screen() == 6 && Game.get(SESSION + ".player") != before, 10000));
        Game.set("game.EnemyData.mpCur", 0);
        Game.set("game.EnemyData.hpCur", 0);
        assertTrue("the revive offer", Game.waitScreen(22, 5000));
        markPaid();
        Game.press(Game.SOFT_LEFT);
        assertTrue("revived", Game.waitScreen(6, 10000));
        assertEquals(Game.getInt("game.EnemyData.hpMax"), Game.getInt("game.EnemyData.hpCur"));
        assertEquals(Game.getInt("game.EnemyData.mpMax"), Game.getInt("game.EnemyData.mpCur"));
    }

    private static void enterStage(int stage) {
        Game.set("game.GameConfig.stage", stage);
        Game.call(SESSION, "setAction", 5);
        Game.call("game.MenuScreen", "requestScreen", 6);
    }

    @Test
    public void theTrialGateHoldsPastStage10UntilAPaidSmsActivation() {
        enterStage(11);
        assertTrue("the gate offers the activation", Game.waitScreen(22, 5000));
        // The session shows screen 20 while MenuScreen shows 22.
        assertEquals(20, Game.getInt(SESSION + ".screen"));
        Game.press(Game.SOFT_LEFT);
        assertTrue("unpaid: offered again", Game.waitFor(() -> Game.getInt(SESSION + ".screen") == 20, 5000));
        // An unpaid try leaves byte 0 at 0.
        assertEquals(0, recordByte(0));
        Game.press(Game.SOFT_RIGHT);
        assertTrue("or the WAP offer", Game.waitScreen(122, 5000));
        enterStage(11);
        assertTrue(Game.waitScreen(22, 5000));
        markPaid();
        Game.press(Game.SOFT_LEFT);
        assertTrue("paid: the record is set", Game.waitFor(() -> recordByte(0) == 1, 10000));
        assertTrue("and the stage plays", Game.waitFor(() -> Game.screen() == 6 && Game.getInt(SESSION + ".screen") == 6, 10000));
        assertTrue("activated", activated());
    }

    @Test
    public void theGateIsOpenForARecordSetByTheTest() {
        ((byte[]) Game.get("unnamed.GameCanvas.saveData"))[1] = 1;
        enterStage(12);
        assertTrue(Game.waitFor(() -> Game.screen() == 6 && Game.getInt(SESSION + ".screen") == 6, 10000));
        // The pause lets a late offer appear before the screen is checked.
        Game.pause(500);
        assertEquals("no offer", 6, Game.screen());
    }
}
