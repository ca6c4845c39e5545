/*
 * Drives a full-screen canvas game. run requests a repaint about every 90 ms until requestStop,
 * and each paint either steps the loader or, once LoadingScreen.loadState is negative, lets the
 * MenuScreen engine change screen and draw. Key events are buffered into static key codes and bit
 * masks, which paint turns into a per-frame snapshot before drawing and clears afterwards. The
 * static draw helpers use the Graphics kept only while paint runs. The class also holds the
 * current music player, a random source and a 1085-byte save buffer backed by a record store.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import game.LoadingScreen;
import game.MenuScreen;
import game.STA;

public final class GameCanvas extends FullCanvas implements Runnable
{

    public GameCanvas()
    {
        engine = new MenuScreen(this);
        // 0x0fffffff marks "no key" in every key field. The setForeground(true) below only sets
        // the flag, since hidden starts false.
        prevKey = 0x0fffffff;
        currentKey = 0x0fffffff;
        releasedKey = 0x0fffffff;
        pendingKey = 0x0fffffff;
        framesSinceKeyPress = 0;
        heldBits = 0;
        downBits = 0;
        releasedBits = 0;
        stopped = false;
        random = new Random(System.currentTimeMillis());
        setForeground(true);
        getWidth();
        getHeight();
    }

    public static void requestStop()
    {
        stopped = true;
    }

    /**
     * Each frame asks for a repaint, then sleeps in 10 ms steps until 90 ms have passed since the
     * frame began, giving roughly 11 repaint requests per second. After requestStop the loop ends
     * and the MIDlet is destroyed.
     */
    public final synchronized void run()
    {
        try
        {
            do
            {
                if(stopped)
                    break;
                long frameEnd = System.currentTimeMillis() + 90L;
                repaint();
                while(frameEnd > System.currentTimeMillis()) 
                {
                    try
                    {
                        Thread.sleep(10L);
                    }
                    catch(Exception ex)
                    {
                        Exception error = ex;
                        ex.printStackTrace();
                    }
                }
            } while(true);
        }
        catch(Exception e) { }
        ((MIDlet) STA.instance).notifyDestroyed();
    }

    public final void showNotify()
    {
    }

    private static void resume()
    {
        // Clears the paused state and lets the engine restart its music.
        hidden = false;
        if(engine != null)
            engine.updateMusic();
    }

    public static void setForeground(boolean flag)
    {
        // Whatever the flag, a hidden canvas is resumed at once.
        foreground = flag;
        if(hidden)
            resume();
    }

    public final void hideNotify()
    {
        // While hidden with foreground set, paint shows the pause screen instead of the game until
        // key code -6 is pressed.
        hidden = true;
        if(engine != null)
            MenuScreen.stopMusic();
    }

    protected final void keyPressed(int code)
    {
        pendingKey = code;
        currentKey = code;
        framesSinceKeyPress = 0;
        MenuScreen.pollInput();
        int keyIndex;
        // Keys that keyToBitIndex maps to a bit set both the per-frame down mask and the held
        // mask; keys with an index below 0 only update the key codes.
        if((keyIndex = MenuScreen.keyToBitIndex(code)) >= 0)
        {
            downBits |= 1 << keyIndex;
            heldBits |= 1 << keyIndex;
        }
    }

    protected final void keyReleased(int code)
    {
        releasedKey = code;
        MenuScreen.keyReleased(code);
        int keyIndex;
        // The held bit is not cleared here but at the end of the next game frame, so a key pressed
        // and released within one frame is still seen as held during that frame.
        if((keyIndex = MenuScreen.keyToBitIndex(code)) >= 0)
            releasedBits |= 1 << keyIndex;
    }

    public final void paint(Graphics g)
    {
        graphics = g;
        // The shared Sprite is created lazily with a 10x10 blank image, which the helpers put back
        // after each use.
        if(sprite == null)
        {
            blankImage = Image.createImage(10, 10);
            sprite = new Sprite(blankImage);
        }
        graphics.setClip(0, 0, 240, 320);
        graphics.setFont(font);
        if(hidden && foreground)
        {
            LoadingScreen.drawPauseScreen();
            if(pendingKey == -6)
                resume();
            pendingKey = 0x0fffffff;
            releasedKey = 0x0fffffff;
            currentKey = 0x0fffffff;
            return;
        }
        // A negative loadState means loading is done. Order matters here: prevKey and keyFlags
        // capture what was pressed since the previous frame, downBits is cleared before drawing,
        // and releases clear held bits only after paintGame.
        if(LoadingScreen.loadState < 0)
        {
            engine.changeScreen();
            prevKey = pendingKey;
            pendingKey = 0x0fffffff;
            keyFlags = downBits;
            // Only bits 0 to 19 are cleared, here and in the release loop below.
            for(int bit = 0; bit < 20; bit++)
                downBits &= ~(1 << bit);

            engine.paintGame(graphics);
            framesSinceKeyPress++;
            // A release clears currentKey in the frame after it happens, so currentKey keeps the
            // held key until then.
            if(releasedKey != 0x0fffffff)
            {
                releasedKey = 0x0fffffff;
                currentKey = 0x0fffffff;
            }
            for(int bit = 0; bit < 20; bit++)
                if((releasedBits >> bit & 1) > 0)
                {
                    releasedBits &= ~(1 << bit);
                    heldBits &= ~(1 << bit);
                }

        } else
        {
            prevKey = pendingKey;
            pendingKey = 0x0fffffff;
            try
            {
                // Loading errors are swallowed, so the frame still finishes and the key codes are
                // still cleared.
                LoadingScreen.finishLoad();
            }
            catch(Exception ex)
            {
                new StringBuffer("Loading Err @ ").append(LoadingScreen.loadState).toString();
            }
            if(releasedKey != 0x0fffffff)
            {
                releasedKey = 0x0fffffff;
                currentKey = 0x0fffffff;
            }
        }
        // After this the static draw helpers are usable only inside paint; at other times they
        // would dereference null.
        graphics = null;
    }

    /**
     * Fills the whole 240x320 screen; like the other draw helpers, it must run inside paint.
     */
    public static void fillScreen(int color)
    {
        graphics.setColor(color);
        graphics.fillRect(0, 0, 240, 320);
    }

    /**
     * Draws the width x height region of image that starts at (anchorX, anchorY), with its
     * top-left at (x, y). For example, a 16x16 frame at (32, 0) drawn at (100, 50) puts the sheet
     * at (68, 50), clipped to 100..116 by 50..66. Afterwards the clip is reset to the full screen.
     */
    public static void drawImageClipped(Image image, int x, int y, int anchorX, int anchorY, int width, int height)
    {
        graphics.setClip(x, y, width, height);
        graphics.drawImage(image, x - anchorX, y - anchorY, 20);
        graphics.setClip(0, 0, 240, 320);
    }

    public static void drawTransformed(Image image, int x, int y, int transform)
    {
        int rot = transform;
        int anchor = 20;
        int py = y;
        int px = x;
        Image img = image;
        // Transform 0 draws directly with anchor 20 (TOP|LEFT). Any other value is a Sprite
        // transform code, applied through the shared sprite, which then gets its blank image and
        // no transform back.
        if(rot == 0)
        {
            graphics.drawImage(img, px, py, anchor);
            return;
        }
        int width = img.getWidth();
        int height = img.getHeight();
        sprite.setImage(img, width, height);
        sprite.setTransform(rot);
        sprite.setPosition(px, py);
        sprite.paint(graphics);
        sprite.setImage(blankImage, 10, 10);
        sprite.setTransform(0);
    }

    public static void drawMirrored(Image image, int x, int y, int flags)
    {
        // Draws the image mirrored left to right (Sprite transform 2). HCENTER alone centres it on
        // x and RIGHT alone right-aligns it; VCENTER alone centres it on y and BOTTOM alone
        // bottom-aligns it. Any other mix leaves that axis unshifted. For example, flags
        // HCENTER|BOTTOM (33) for a 40x20 image at (120, 200) put its top-left at (100, 180).
        int width = image.getWidth();
        int height = image.getHeight();
        int drawX = x;
        int drawY = y;
        sprite.setImage(image, width, height);
        switch(flags & 0xd)
        {
        case 1:
            drawX = x - (width >> 1);
            break;

        case 8:
            drawX = x - width;
            break;
        }
        switch(flags & 0x32)
        {
        case 2:
            drawY = y - (height >> 1);
            break;

        case 32:
            drawY = y - height;
            break;
        }
        sprite.setTransform(2);
        sprite.setPosition(drawX, drawY);
        sprite.paint(graphics);
        sprite.setImage(blankImage, 10, 10);
        sprite.setTransform(0);
    }

    public static void drawFlippedVertical(Image image, int x, int y, int flags)
    {
        // Same anchoring as drawMirrored, but Sprite transform 1 flips the image top to bottom.
        int width = image.getWidth();
        int height = image.getHeight();
        int drawX = x;
        int drawY = y;
        sprite.setImage(image, width, height);
        switch(flags & 0xd)
        {
        case 1:
            drawX = x - (width >> 1);
            break;

        case 8:
            drawX = x - width;
            break;
        }
        switch(flags & 0x32)
        {
        case 2:
            drawY = y - (height >> 1);
            break;

        case 32:
            drawY = y - height;
            break;
        }
        sprite.setTransform(1);
        sprite.setPosition(drawX, drawY);
        sprite.paint(graphics);
        sprite.setImage(blankImage, 10, 10);
        sprite.setTransform(0);
    }

    public static void playMusic(SoundPlayer player)
    {
        // Volume 0 means muted, and the call returns before stopping any current music. Otherwise
        // the old music stops, the new player is prepared and started with a loop count of 10000.
        // It becomes the current music only if it starts without an exception.
        if(volume == 0)
            return;
        stopMusic();
        if(player == null)
            return;
        try
        {
            if(!player.prepare())
                return;
            SoundPlayer copy = player;
            player.player.setLoopCount(10000);
            copy.player.start();
            music = player;
        }
        catch(Exception e) { }
    }

    public static void cueMusic(SoundPlayer player, boolean loop)
    {
        // Like playMusic, but plays the sound once through SoundPlayer.play.
        if(volume == 0)
            return;
        stopMusic();
        if(player == null)
            return;
        try
        {
            if(!player.prepare())
                return;
            player.play();
            music = player;
        }
        catch(Exception e) { }
    }

    public static void stopMusic()
    {
        if(music != null)
        {
            // Stop errors are ignored, and the reference is cleared in any case, so later calls
            // see no current music.
            try
            {
                music.stop();
            }
            catch(Exception e) { }
            music = null;
        }
    }

    public static int randomInRange(int min, int max)
    {
        int abs;
        // Returns a value from min to max inclusive; for example, min 3, max 5 and a draw of 17
        // give 17 % 3 + 3 = 5. Needs max >= min, and max = min - 1 divides by zero.
        return (abs = Math.abs(random.nextInt())) % (max - min + 1) + min;
    }

    public static int randomInt()
    {
        return Math.abs(random.nextInt());
    }

    public static int wrapIncrement(int index, int count, boolean flag)
    {
        // Steps forward and wraps to 0 at count; for example, index 4 with count 5 gives 0.
        if(++index >= count)
            index = 0;
        return index;
    }

    public static int wrapDecrement(int index, int count, boolean flag)
    {
        // Steps back and wraps to count - 1 below 0; for example, index 0 with count 5 gives 4.
        if(--index < 0)
            index = count - 1;
        return index;
    }

    public static boolean rectsIntersect(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2)
    {
        // Axis-aligned overlap test in which touching edges count: with x1 = 0 and w1 = 10, x2 =
        // 10 is not rejected, so those rectangles intersect.
        if(x1 + w1 < x2)
            return false;
        if(y1 + h1 < y2)
            return false;
        if(x2 + w2 < x1)
            return false;
        return y2 + h2 >= y1;
    }

    public static void updateMusicVolume()
    {
        // Pushes the current volume to the playing music, if there is any.
        if(music != null)
            music.applyVolume();
    }

    public static void saveRecord()
    {
        Object m = null;
        // Overwrites record 1 with the whole buffer, so loadRecord must have run first to create
        // the record and fill saveData. Any store error is ignored.
        try
        {
            RecordStore store;
            if((store = RecordStore.openRecordStore("Renyu-Normal", true)) == null)
                return;
            store.setRecord(1, saveData, 0, saveData.length);
            if(store == null)
                return;
            store.closeRecordStore();
        }
        catch(Exception e) { }
    }

    public static void loadRecord()
    {
        Object m = null;
        try
        {
            RecordStore store;
            if((store = RecordStore.openRecordStore("Renyu-Normal", true)) == null)
                return;
            // On first run the store is empty, so a zero-filled 1085-byte record is added as
            // record 1; later runs load record 1 into saveData.
            if(store.getNumRecords() == 0)
            {
                saveData = null;
                saveData = new byte[1085];
                store.addRecord(saveData, 0, 1085);
            } else
            {
                saveData = null;
                saveData = store.getRecord(1);
            }
            if(store == null)
                return;
            store.closeRecordStore();
        }
        catch(Exception e) { }
    }

    // The low 4 bits of a packed slot give the byte count, the rest the base offset.
    public static int readPacked(int packed, int stride)
    {
        // Reads byteCount bytes, least significant first, starting at base + stride * byteCount,
        // so stride picks the n-th equal-sized slot after base. For example, packed (100 << 4) | 2
        // with stride 3 reads saveData[106] | saveData[107] << 8. A start at or past 1085 returns
        // 0, and bytes past the end are not read.
        int value = 0;
        int byteCount = packed & 0xf;
        int base;
        int start;
        if((start = (base = packed >> 4) + stride * byteCount) >= 1085)
            return 0;
        int pos = start;
        for(int k = 0; pos < 1085 && k < byteCount; k++)
        {
            value |= (0xff & saveData[pos]) << (k << 3);
            pos++;
        }

        return value;
    }

    public static void writeByte(byte value, int position)
    {
        int index;
        // Writes one byte at the base offset of a packed value, ignoring its byte count; for
        // example, position (100 << 4) | 2 writes saveData[100].
        if((index = position >> 4) < 1085)
            saveData[index] = value;
    }

    public static void writePacked(int value, int packed, int stride)
    {
        // Inverse of readPacked: stores the low byteCount bytes of value, least significant first.
        // For example, value 0x1234 with packed (100 << 4) | 2 and stride 0 writes 0x34 at 100 and
        // 0x12 at 101; a start at or past 1085 writes nothing.
        int byteCount = packed & 0xf;
        int base;
        int start;
        if((start = (base = packed >> 4) + stride * byteCount) >= 1085)
            return;
        int pos = start;
        for(int k = 0; pos < 1085 && k < byteCount; k++)
        {
            saveData[pos] = (byte)(0xff & value);
            value >>= 8;
            pos++;
        }

    }

    public static void disposeMusic()
    {
        try
        {
            // Releases the current player's media resources; errors are printed and otherwise
            // ignored.
            if(music == null)
                return;
            music.release();
        }
        catch(Exception ex)
        {
            Exception error = ex;
            ex.printStackTrace();
        }
    }

    /**
     * Small plain system font, set on the Graphics at the start of each paint.
     */
    public static Font font;
    /**
     * Key pressed since the previous game frame, or 0x0fffffff for none.
     */
    public static int prevKey;
    public static int currentKey;
    public static int releasedKey;
    /**
     * Frames drawn since the last key press; reset to 0 on each press.
     */
    public static int framesSinceKeyPress;
    /**
     * Snapshot of downBits for the current frame: bit n set means the key with index n was pressed
     * since the previous frame.
     */
    public static int keyFlags;
    private static int pendingKey;
    private static MenuScreen engine;
    /**
     * Bit n follows the key that keyToBitIndex maps to n. Held is set on press and cleared after
     * the frame that applies the release; down collects presses since the last frame; released
     * collects releases not yet applied.
     */
    private static int heldBits;
    private static int downBits;
    private static int releasedBits;
    private static boolean stopped;
    private static boolean hidden;
    private static boolean foreground;
    public static Graphics graphics;
    private static Sprite sprite;
    private static Image blankImage;
    private static SoundPlayer music;
    /**
     * Passed to VolumeControl.setLevel, which clamps levels above 100, so the initial 130 plays at
     * full level. A value of 0 makes playMusic and cueMusic do nothing.
     */
    public static int volume;
    private static Random random;
    /**
     * The 1085-byte save image; null until loadRecord succeeds.
     */
    private static byte saveData[];

    static 
    {
        (font = Font.getFont(0, 0, 8)).getHeight();
        volume = 130;
    }
}
