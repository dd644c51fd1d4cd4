import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertTrue;

/**
 * Starts the program in MicroEmulator's headless host, as the README starts it, answers the sound
 * question with the left soft key and expects the menus. The emulator loads the game in its own
 * class loader, so the game's classes are reached through the running MIDlet.
 */
public class StartTest {

    private static Class canvasClass;

    private static int gameState() throws Exception {
        Field field = canvasClass.getDeclaredField("gameState");
        field.setAccessible(true);
        return field.getInt(null);
    }

    private static boolean waitFor(int gameState, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            MIDlet midlet = MIDletBridge.getCurrentMIDlet();
            if (canvasClass == null && midlet != null) {
                canvasClass = midlet.getClass().getClassLoader().loadClass("GameCanvas");
            }
            if (canvasClass != null && gameState() == gameState) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    private static void press(Object canvas, int keyCode) throws Exception {
        Method pressed = canvasClass.getDeclaredMethod("keyPressed", int.class);
        Method released = canvasClass.getDeclaredMethod("keyReleased", int.class);
        pressed.setAccessible(true);
        released.setAccessible(true);
        pressed.invoke(canvas, keyCode);
        Thread.sleep(300);
        released.invoke(canvas, keyCode);
    }

    @Test
    public void startReachesTheMainMenu() throws Exception {
        Thread host = new Thread(new Runnable() {
            public void run() {
                org.microemu.app.Headless.main(new String[] {"--propertiesjad", "GloftRF16.jad", "GloftRF16"});
            }
        });
        host.setDaemon(true);
        host.start();

        assertTrue("the sound question is not shown", waitFor(9, 60000));
        Object canvas = javax.microedition.lcdui.Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
        press(canvas, -6);
        assertTrue("the menus are not reached", waitFor(2, 10000));
    }
}
