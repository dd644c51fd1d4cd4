import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The pause menu of a quick match (main menu entry 1), opened by the left soft key or by hiding
 * the canvas: each entry opens its screen, and that screen's back key returns to the menu; the
 * right soft key resumes play. The match length set in the settings is the one the match clock
 * runs on, and a match started after another one plays on.
 */
public class PauseMenuTest {

    private static final int STAR = 42;

    @BeforeClass
    public static void startAtTheMainMenu() throws Exception {
        GameHost.captureConsole();
        GameHost.toMainMenu();
    }

    @Test
    public void eachEntryOpensItsScreenAndReturns() throws Exception {
        startQuickMatch();
        pause();
        // With the link entry (160) first, entries 1 to 6 are replay, line-up, tactics, settings,
        // main menu and quit.
        open(1, 50);
        // The replay starts from the oldest recorded frame and plays on by itself.
        assertTrue("the replay does not play", GameHost.intOf("nextTick") != GameHost.intOf("ringStart"));
        back(GameHost.RIGHT_SOFT);
        open(2, 51);
        back(GameHost.RIGHT_SOFT);
        open(3, 105);
        back(GameHost.RIGHT_SOFT);
        open(4, 120);
        back(GameHost.RIGHT_SOFT);
        // Help is reached from the settings with the star key.
        open(4, 120);
        GameHost.press(STAR);
        assertTrue("help is not shown", GameHost.waitFor("screenId", 121, 10000));
        back(GameHost.RIGHT_SOFT);
        // The question opens on "No", which returns to the menu.
        open(6, 124);
        assertEquals(1, GameHost.intOf("startupStage"));
        back(GameHost.FIRE);
        open(5, 124);
        assertEquals(0, GameHost.intOf("startupStage"));
        back(GameHost.FIRE);
        GameHost.press(GameHost.RIGHT_SOFT);
        assertTrue("the match does not resume", GameHost.waitFor("gameState", 4, 10000));
        // Hiding the canvas, as a call coming in does, pauses the match as well.
        Object canvas = Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
        for (int i = 0; i < 2; i++) {
            Method notify = canvas.getClass().getDeclaredMethod(i == 0 ? "hideNotify" : "showNotify");
            notify.setAccessible(true);
            notify.invoke(canvas);
        }
        assertTrue("hiding the game does not pause it", GameHost.waitFor("screenId", 3, 10000));
        leaveMatch(5);
    }

    @Test
    public void matchLengthFromTheSettingsSetsTheClock() throws Exception {
        for (int i = 0; i < 8 && GameHost.intOf("cursor") != 3; i++) {
            int cursor = GameHost.intOf("cursor");
            GameHost.press(cursor == 2 ? GameHost.DOWN : cursor >= 5 ? GameHost.UP : GameHost.RIGHT);
        }
        GameHost.press(GameHost.FIRE);
        assertTrue("the settings are not shown", GameHost.waitFor("screenId", 120, 10000));
        // Row 4 is the match length (text 93); right steps through the five, wrapping round.
        for (int i = 0; i < 4; i++) {
            GameHost.press(GameHost.DOWN);
        }
        for (int i = 0; i < 5 && GameHost.intOf("savedLevel") != 4; i++) {
            GameHost.press(GameHost.RIGHT);
        }
        assertEquals(4, GameHost.intOf("savedLevel"));
        GameHost.press(GameHost.RIGHT_SOFT);
        assertTrue("the main menu is not shown", GameHost.waitFor("screenId", 101, 10000));
        startQuickMatch();
        byte[] minutes = (byte[]) GameHost.get("GameCanvas", "timeLimits");
        assertEquals(minutes[4] * 60 * 1000, GameHost.intOf("timeLeftMs"));
        assertTrue("the length is not the longest", minutes[4] > minutes[1]);
        leaveMatch(5);
    }

    /** Training after another match: its frames run on, with the replay's ring started afresh. */
    @Test
    public void trainingAfterAMatchPlaysOn() throws Exception {
        startQuickMatch();
        Thread.sleep(3000);
        leaveMatch(5);
        for (int i = 0; i < 8 && GameHost.intOf("cursor") != 6; i++) {
            int cursor = GameHost.intOf("cursor");
            GameHost.press(cursor == 3 ? GameHost.DOWN : cursor == 7 ? GameHost.UP : GameHost.RIGHT);
        }
        GameHost.press(GameHost.FIRE);
        assertTrue("the training does not start", GameHost.waitFor("gameState", 4, 30000));
        long frame = ((Number) GameHost.get("GameCanvas", "lastTickTime")).longValue();
        Thread.sleep(8000);
        assertTrue("the training stands still",
                ((Number) GameHost.get("GameCanvas", "lastTickTime")).longValue() > frame + 20);
        // The training's short menu has the main-menu question third.
        leaveMatch(2);
    }

    /** Starts a quick match from the main menu and waits for open play. */
    private static void startQuickMatch() throws Exception {
        Thread.sleep(500);
        for (int i = 0; i < 8 && GameHost.intOf("cursor") != 1; i++) {
            int cursor = GameHost.intOf("cursor");
            GameHost.press(cursor == 0 ? GameHost.DOWN : cursor == 2 || cursor == 7 ? GameHost.UP : GameHost.LEFT);
        }
        assertEquals(1, GameHost.intOf("cursor"));
        GameHost.press(GameHost.FIRE);
        assertTrue("the team board is not shown", GameHost.waitFor("screenId", 103, 5000));
        GameHost.press(GameHost.FIRE);
        assertTrue("the match does not start", GameHost.waitFor("gameState", 4, 30000));
        long end = System.currentTimeMillis() + 30000;
        while (((Number) GameHost.get("Match", "eventType")).intValue() != 0 && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertEquals("open play does not start", 0, ((Number) GameHost.get("Match", "eventType")).intValue());
    }

    private static void pause() throws Exception {
        GameHost.press(GameHost.LEFT_SOFT);
        assertTrue("the pause menu is not shown", GameHost.waitFor("screenId", 3, 10000));
        assertEquals(2, GameHost.intOf("gameState"));
        Thread.sleep(500);
    }

    /** Leaves the match through the pause menu's main-menu question at the entry given. */
    private static void leaveMatch(int entry) throws Exception {
        if (GameHost.intOf("screenId") != 3) {
            pause();
        }
        open(entry, 124);
        GameHost.press(GameHost.UP);
        GameHost.press(GameHost.FIRE);
        assertTrue("the main menu is not shown", GameHost.waitFor("screenId", 101, 20000));
        assertTrue(GameHost.waitFor("gameState", 2, 10000));
        String exception = GameHost.printedException();
        assertNull(exception, exception);
    }

    /** Picks a pause-menu entry and checks the screen it opens. */
    private static void open(int entry, int screen) throws Exception {
        for (int i = 0; i < entry; i++) {
            GameHost.press(GameHost.DOWN);
        }
        assertEquals(entry, GameHost.intOf("cursor"));
        GameHost.press(GameHost.FIRE);
        assertTrue("entry " + entry + " does not open " + screen, GameHost.waitFor("screenId", screen, 10000));
        Thread.sleep(500);
    }

    private static void back(int key) throws Exception {
        int screen = GameHost.intOf("screenId");
        GameHost.press(key);
        assertTrue("screen " + screen + " does not return to the pause menu", GameHost.waitFor("screenId", 3, 10000));
        Thread.sleep(500);
    }
}
