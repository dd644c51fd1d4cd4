/*
 * Drives the game through leaving a match and quitting, by keys and by the canvas's own hide and
 * show notifications. The tests run in name order because the second starts from the main menu
 * where the first ends. The console is captured once, before the game starts, so each test can
 * check that the game thread printed no exception.
 */
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Leaving: a match hidden by the phone opens the pause menu and comes back as it was; "Main
 * menu?" (124) answered No returns to the pause menu; on the main menu the right soft key asks
 * "Quit?", No returns to the menu and Yes ends the program.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LeavingTest {

    @BeforeClass
    public static void reachMainMenu() throws Exception {
        // Capturing before the game starts keeps its earliest printed exceptions too.
        GameHost.captureConsole();
        GameHost.toMainMenu();
    }

    private static void notifyCanvas(String method) throws Exception {
        Object canvas = Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
        // getDeclaredMethod searches only the canvas's own class, so each notify method must be
        // declared there.
        Method notify = canvas.getClass().getDeclaredMethod(method);
        notify.setAccessible(true);
        notify.invoke(canvas);
    }

    @Test
    public void a_hiddenMatchOpensThePauseMenuAndComesBack() throws Exception {
        SettingsTest.toEntry0();
        GameHost.toTraining();

        notifyCanvas("hideNotify");
        assertTrue("the pause menu is not shown", GameHost.waitFor("screenId", 3, 5000));
        assertTrue(GameHost.waitFor("gameState", 2, 5000));
        notifyCanvas("showNotify");
        // Gives the game time to react, so a showNotify that left the pause menu would be caught.
        Thread.sleep(500);
        assertEquals(3, GameHost.intOf("screenId"));
        assertEquals(0, GameHost.intOf("cursor"));
        GameHost.press(GameHost.RIGHT_SOFT);
        assertTrue("the match does not go on", GameHost.waitFor("gameState", 4, 5000));

        // Pause menu entry 161 asks "Main menu?"; No returns to the pause menu.
        GameHost.press(GameHost.LEFT_SOFT);
        assertTrue(GameHost.waitFor("screenId", 3, 5000));
        GameHost.press(GameHost.DOWN);
        GameHost.press(GameHost.DOWN);
        GameHost.press(GameHost.FIRE);
        assertTrue("the question is not shown", GameHost.waitFor("screenId", 124, 5000));
        // The question opens on entry 1, No, so fire answers No.
        assertEquals(1, GameHost.intOf("cursor"));
        GameHost.press(GameHost.FIRE);
        assertTrue("No does not return to the pause menu", GameHost.waitFor("screenId", 3, 5000));
        GameHost.press(GameHost.RIGHT_SOFT);
        assertTrue("the match does not go on", GameHost.waitFor("gameState", 4, 5000));
        assertTrue("Yes does not leave the match", GameHost.leaveToMainMenu());
        // The printed exception is also the message, so a failure shows its text.
        assertNull(GameHost.printedException(), GameHost.printedException());
    }

    @Test
    public void b_quitQuestionEndsTheProgramOnYes() throws Exception {
        // Lets the main menu settle after the first test before its key is sent.
        Thread.sleep(500);
        GameHost.press(GameHost.RIGHT_SOFT);
        assertTrue("the quit question is not shown", GameHost.waitFor("screenId", 124, 5000));
        assertEquals(1, GameHost.intOf("cursor"));
        GameHost.press(GameHost.FIRE);
        assertTrue("No does not return to the main menu", GameHost.waitFor("screenId", 101, 5000));
        Thread.sleep(500);
        GameHost.press(GameHost.RIGHT_SOFT);
        assertTrue(GameHost.waitFor("screenId", 124, 5000));
        // Kept before answering Yes, since waitForExit compares the current MIDlet against it.
        Object game = MIDletBridge.getCurrentMIDlet();
        // Moves from No (1) to Yes.
        GameHost.press(GameHost.UP);
        GameHost.press(GameHost.FIRE);
        assertTrue("the program is still running", GameHost.waitForExit(game));
    }
}
