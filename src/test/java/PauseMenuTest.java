import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The pause menu of a quick match (main menu entry 1): each entry opens its screen, and that
 * screen's back key returns to the menu; the right soft key resumes play.
 */
public class PauseMenuTest {

    private static final int STAR = 42;

    @Test
    public void eachEntryOpensItsScreenAndReturns() throws Exception {
        GameHost.captureConsole();
        GameHost.toMainMenu();
        GameHost.press(GameHost.DOWN);
        assertEquals(1, GameHost.intOf("cursor"));
        GameHost.press(GameHost.FIRE);
        assertTrue("the team board is not shown", GameHost.waitFor("screenId", 103, 5000));
        GameHost.press(GameHost.FIRE);
        assertTrue("the match does not start", GameHost.waitFor("gameState", 4, 30000));
        assertTrue("open play does not start", waitForOpenPlay());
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
        open(5, 124);
        assertEquals(0, GameHost.intOf("startupStage"));
        back(GameHost.FIRE);
        open(6, 124);
        assertEquals(1, GameHost.intOf("startupStage"));
        back(GameHost.FIRE);
        GameHost.press(GameHost.RIGHT_SOFT);
        assertTrue("the match does not resume", GameHost.waitFor("gameState", 4, 10000));
        String exception = GameHost.printedException();
        assertNull(exception, exception);
    }

    private static boolean waitForOpenPlay() throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (((Number) GameHost.get("Match", "eventType")).intValue() != 0 && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        return ((Number) GameHost.get("Match", "eventType")).intValue() == 0;
    }

    private static void pause() throws Exception {
        GameHost.press(GameHost.LEFT_SOFT);
        assertTrue("the pause menu is not shown", GameHost.waitFor("screenId", 3, 10000));
        assertEquals(2, GameHost.intOf("gameState"));
        Thread.sleep(500);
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
