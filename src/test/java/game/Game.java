package game;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator and drives it. The game's classes are loaded by the
 * emulator's class loader, so its state is read and written by reflection through that loader.
 */
public final class Game {
    /**
     * Negative key codes go straight to keyPressed and keyReleased. Digit keys use their character
     * code instead, e.g. '9' is 57.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /**
     * Stays null until start has run. Class.forName with a null loader searches only the bootstrap
     * classes, so type, get and call cannot find game classes before start.
     */
    private static ClassLoader loader;

    /** Starts the MIDlet once; more are extra emulator arguments, e.g. "--propertiesjad", a JAD file. */
    public static synchronized void start(String... more) {
        // Only the first call launches the emulator, and later calls ignore their arguments. A
        // test class that needs a JAD must therefore be the first in the JVM to start the game.
        if (loader == null) {
            Headless.main(Stream.concat(Stream.of("--resizableDevice", "240", "320", "game.STA"), Stream.of(more)).toArray(String[]::new));
            // Taken from the running MIDlet so that game classes resolve in the emulator's loader,
            // not the test's.
            loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        }
    }

    public static Class<?> type(String name) {
        try {
            return Class.forName(name, true, loader);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(name, e);
        }
    }

    private static Field field(Class<?> c, String name) throws NoSuchFieldException {
        // Walks up the superclasses so that inherited fields are found too, private ones included.
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** A static field "pkg.Class.field" or a path of fields from one: "unnamed.GameCanvas.engine.scene.listCursor". */
    public static Object get(String path) {
        try {
            String[] parts = path.split("\\.");
            // The first two parts always name the class, e.g. "game.MenuScreen.screenId" gives
            // class game.MenuScreen and field screenId. A class path must therefore be exactly
            // package.Class.
            int i = 2;
            Class<?> c = type(parts[0] + "." + parts[1]);
            Object value = null;
            for (; i < parts.length; i++) {
                // Each later part is looked up on the runtime class of the value, so fields
                // declared only in a subclass are reachable.
                value = field(value == null ? c : value.getClass(), parts[i]).get(value);
            }
            return value;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(path, e);
        }
    }

    public static int getInt(String path) {
        return ((Number) get(path)).intValue();
    }

    public static void set(String path, Object value) {
        try {
            int dot = path.lastIndexOf('.');
            String owner = path.substring(0, dot);
            Object target = target(owner);
            // A null target makes this a static field of the class named by owner.
            field(target == null ? type(owner) : target.getClass(), path.substring(dot + 1)).set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(path, e);
        }
    }

    /** The object at path, or null when path names a class (whose statics are meant). */
    private static Object target(String path) {
        // The capital first letter of the last part decides: "game.MenuScreen" is a class,
        // "unnamed.GameCanvas.engine" an object. A field whose name starts with a capital would be
        // taken for a class.
        return Character.isUpperCase(path.charAt(path.lastIndexOf('.') + 1)) ? null : get(path);
    }

    /** Calls the method name with int arguments on the object at path (or the class, for statics). */
    public static Object call(String path, String name, Object... args) {
        try {
            Object target = target(path);
            for (Class<?> c = target == null ? type(path) : target.getClass(); c != null; c = c.getSuperclass()) {
                for (Method m : c.getDeclaredMethods()) {
                    // Matches on name and argument count only. The first match, searching the
                    // subclass first, is invoked, so same-count overloads are not told apart.
                    // Integer arguments are unboxed to int by invoke.
                    if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                        m.setAccessible(true);
                        return m.invoke(target, args);
                    }
                }
            }
            // An exception thrown inside the game arrives as InvocationTargetException and is
            // rethrown below as IllegalArgumentException naming path.name.
            throw new NoSuchMethodException(name);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(path + "." + name, e);
        }
    }

    public static void press(int key) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
        // Tests read state as soon as press returns; these pauses give the game time to handle the
        // press and the release.
        pause(200);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
        pause(200);
    }

    public static void hold(int key, int ms) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
        pause(ms);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
        pause(100);
    }

    /** Starts the game and answers its questions up to the main menu, with the sound on. */
    public static void toMenu() {
        start();
        // The game opens either on screen 4, a question answered twice with FIRE by way of screen
        // 0, or directly on the main menu, 2.
        waitFor(() -> screen() == 4 || screen() == 2, 20000);
        if (screen() == 4) {
            press(FIRE);
            waitScreen(0, 5000);
            press(FIRE);
            waitScreen(2, 10000);
        }
    }

    /** Moves the main menu cursor to entry, once the rows have slid in, and chooses it. */
    public static void choose(int entry) {
        // A cursor above 10 means the rows have finished sliding in. Keys pressed earlier could be
        // lost.
        waitFor(() -> getInt("unnamed.GameCanvas.engine.scene.cursor") > 10, 5000);
        // At most 7 DOWN presses. If entry is never reached, FIRE chooses whatever row is selected
        // then.
        for (int i = 0; i < 7 && getInt("unnamed.GameCanvas.engine.scene.cursorIndex") != entry; i++) {
            press(DOWN);
        }
        press(FIRE);
    }

    public static int screen() {
        return getInt("game.MenuScreen.screenId");
    }

    /** Waits up to ms for the condition; returns whether it came true. */
    public static boolean waitFor(BooleanSupplier condition, int ms) {
        long end = System.currentTimeMillis() + ms;
        // The condition is polled every 50 ms. Even with ms 0 it is checked once, after the loop.
        while (System.currentTimeMillis() < end) {
            if (condition.getAsBoolean()) {
                return true;
            }
            pause(50);
        }
        return condition.getAsBoolean();
    }

    public static boolean waitScreen(int id, int ms) {
        return waitFor(() -> screen() == id, ms);
    }

    public static void pause(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Keeps the interrupt flag set; the pause simply ends early.
            Thread.currentThread().interrupt();
        }
    }
}
