import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.Assert;
import org.microemu.MIDletBridge;

/**
 * Runs the program in MicroEmulator's headless host, as the README starts it, and reaches into it
 * for the tests. The emulator loads the game in its own class loader, so the game's classes and
 * static fields are reached through the running MIDlet.
 */
final class GameHost {

    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    static final int FIRE = -5;
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;

    private static Class canvasClass;

    /** Everything printed since captureConsole, where the emulator reports the game thread's exceptions. */
    private static final ByteArrayOutputStream console = new ByteArrayOutputStream();

    private GameHost() {
    }

    /** Starts the program once per test JVM and waits for its canvas class. */
    static void start() throws Exception {
        if (canvasClass != null) {
            return;
        }
        Thread host = new Thread(new Runnable() {
            public void run() {
                org.microemu.app.Headless.main(new String[] {"--propertiesjad", "GloftRF16.jad", "GloftRF16"});
            }
        });
        host.setDaemon(true);
        host.start();
        long end = System.currentTimeMillis() + 60000;
        while (canvasClass == null && System.currentTimeMillis() < end) {
            MIDlet midlet = MIDletBridge.getCurrentMIDlet();
            if (midlet != null) {
                canvasClass = midlet.getClass().getClassLoader().loadClass("GameCanvas");
            } else {
                Thread.sleep(50);
            }
        }
    }

    /**
     * Starts the program, answers the sound question with the left soft key and waits for the main
     * menu.
     */
    static void toMainMenu() throws Exception {
        start();
        Assert.assertTrue("the sound question is not shown", waitFor("gameState", 9, 60000));
        press(LEFT_SOFT);
        // The menu's screen id is set while the question still shows; the menus run in state 2.
        Assert.assertTrue("the main menu is not shown", waitFor("gameState", 2, 20000));
        Assert.assertEquals(101, intOf("screenId"));
        Thread.sleep(1000);
    }

    /** Reads a static field of a game class. */
    static Object get(String className, String name) throws Exception {
        Class type = className.equals("GameCanvas") ? canvasClass
                : canvasClass.getClassLoader().loadClass(className);
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /** Sets a static field of the canvas. */
    static void set(String name, Object value) throws Exception {
        Field field = canvasClass.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Sets a static field of a game class. */
    static void setStatic(String className, String name, Object value) throws Exception {
        find(canvasClass.getClassLoader().loadClass(className), name).set(null, value);
    }

    /** Reads a field of a game object, declared in its class or a superclass. */
    static Object field(Object owner, String name) throws Exception {
        return find(owner.getClass(), name).get(owner);
    }

    /** Sets a field of a game object, declared in its class or a superclass. */
    static void setField(Object owner, String name, Object value) throws Exception {
        find(owner.getClass(), name).set(owner, value);
    }

    private static Field find(Class type, String name) throws Exception {
        for (Class c = type; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // declared further up
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * From the main menu's entry 0, a single match: the first two sides on the team board, the
     * first kit, the rule row set to end a drawn match at full time, the tactics and line-up as
     * they stand; waits for play.
     */
    static void startSingleMatch() throws Exception {
        openEntry();
        Assert.assertTrue("the team board is not shown", waitFor("screenId", 103, 5000));
        press(FIRE);
        press(RIGHT);
        press(FIRE);
        Assert.assertTrue("the kits are not shown", waitFor("screenId", 104, 5000));
        press(FIRE);
        Assert.assertTrue("the match options are not shown", waitFor("screenId", 102, 5000));
        // The rule row (2) set to 1 ends a drawn match at full time, with no extra time.
        press(DOWN);
        press(DOWN);
        for (int i = 0; i < 4 && intOf("resumeFlag") != 1; i++) {
            press(RIGHT);
        }
        Assert.assertEquals(1, intOf("resumeFlag"));
        press(FIRE);
        Assert.assertTrue("the tactics are not shown", waitFor("screenId", 105, 5000));
        press(FIRE);
        Assert.assertTrue("the line-up is not shown", waitFor("screenId", 51, 5000));
        press(LEFT_SOFT);
        Assert.assertTrue("the match does not start", waitFor("gameState", 4, 30000));
    }

    /** From the main menu, opens training (entry 6: right leads to 4, 3 and 6) and waits for play. */
    static void toTraining() throws Exception {
        for (int i = 0; i < 6 && intOf("cursor") != 6; i++) {
            press(RIGHT);
        }
        Assert.assertEquals(6, intOf("cursor"));
        openEntry();
        Assert.assertTrue("the match does not start", waitFor("gameState", 4, 60000));
    }

    /** Opens the main menu's entry under the cursor with fire, pressed again while it is lost. */
    static void openEntry() throws Exception {
        for (int i = 0; i < 3 && intOf("screenId") == 101; i++) {
            press(FIRE);
            for (int wait = 0; wait < 40 && intOf("screenId") == 101; wait++) {
                Thread.sleep(50);
            }
        }
    }

    static int intOf(String name) throws Exception {
        return ((Number) get("GameCanvas", name)).intValue();
    }

    /** Waits until the canvas's static int field has the value. */
    static boolean waitFor(String name, int value, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (intOf(name) == value) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Waits until the match leaves play for the menus (state 2). */
    static boolean waitForMenus(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (intOf("gameState") != 2 && printedException() == null && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        return intOf("gameState") == 2;
    }

    /** From play, the pause menu's "Main menu?" answered Yes: back at the main menu, in the menus. */
    static boolean leaveToMainMenu() throws Exception {
        press(LEFT_SOFT);
        if (!waitFor("screenId", 3, 5000)) {
            return false;
        }
        press(DOWN);
        press(DOWN);
        press(FIRE);
        if (!waitFor("screenId", 124, 5000)) {
            return false;
        }
        press(UP);
        press(FIRE);
        return waitFor("screenId", 101, 20000) && waitFor("gameState", 2, 5000);
    }

    /** Waits until the program game has ended. */
    static boolean waitForExit(Object game) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (MIDletBridge.getCurrentMIDlet() == game && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        return MIDletBridge.getCurrentMIDlet() != game;
    }

    /** The ball lies still at (x, y), on the ground and held by nobody. */
    static void stillBall(int x, int y) throws Exception {
        Object ball = get("Panel", "ball");
        setStatic("Actor", "ballOwner", null);
        for (String name : new String[] {"vx", "vy", "vz", "posZ"}) {
            setField(ball, name, Integer.valueOf(0));
        }
        setField(ball, "posX", Integer.valueOf(x));
        setField(ball, "posY", Integer.valueOf(y));
    }

    /** Keeps a copy of everything printed from now on, while still printing it. */
    static void captureConsole() {
        System.setOut(new PrintStream(new Tee(System.out), true));
        System.setErr(new PrintStream(new Tee(System.err), true));
    }

    /** Everything printed since captureConsole. */
    static String printed() {
        synchronized (console) {
            return console.toString();
        }
    }

    /** The start of the first top-level java.lang exception printed since captureConsole, or null. */
    static String printedException() {
        String text;
        synchronized (console) {
            text = console.toString();
        }
        int at = text.startsWith("java.lang.") ? 0 : text.indexOf("\njava.lang.");
        return at < 0 ? null : text.substring(at, Math.min(text.length(), at + 300));
    }

    /**
     * Presses and releases a key on the game's canvas, then lets a few frames run. The game takes
     * in a press only once a frame has seen the keys up and its key queue is empty (a handler may
     * hold the game thread for a second), so this waits for that first, as a person would.
     */
    static void press(int keyCode) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while ((intOf("frameCounter") != 0 || intOf("frameCursor") != intOf("frameIndexByte"))
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        Object canvas = Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
        Method pressed = canvasClass.getDeclaredMethod("keyPressed", int.class);
        Method released = canvasClass.getDeclaredMethod("keyReleased", int.class);
        pressed.setAccessible(true);
        released.setAccessible(true);
        pressed.invoke(canvas, keyCode);
        Thread.sleep(200);
        released.invoke(canvas, keyCode);
        Thread.sleep(300);
    }

    /** Holds a key down on the game's canvas for millis, then releases it. */
    static void hold(int keyCode, long millis) throws Exception {
        Object canvas = Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
        Method pressed = canvasClass.getDeclaredMethod("keyPressed", int.class);
        Method released = canvasClass.getDeclaredMethod("keyReleased", int.class);
        pressed.setAccessible(true);
        released.setAccessible(true);
        pressed.invoke(canvas, keyCode);
        Thread.sleep(millis);
        released.invoke(canvas, keyCode);
    }

    /** Copies what is printed to the console it replaces and keeps it for the checks. */
    private static final class Tee extends OutputStream {
        private final OutputStream out;

        Tee(OutputStream out) {
            this.out = out;
        }

        public void write(int b) throws java.io.IOException {
            out.write(b);
            synchronized (console) {
                console.write(b);
            }
        }

        public void write(byte[] b, int off, int len) throws java.io.IOException {
            out.write(b, off, len);
            synchronized (console) {
                console.write(b, off, len);
            }
        }
    }
}
