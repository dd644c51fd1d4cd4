import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A single match (main menu entry 0) runs through half-time, the second half and full time back to
 * the main menu.
 */
public class QuickMatchTest {

    @Test
    public void quickMatchRunsToFullTime() throws Exception {
        mainMenu();
        assertEquals(0, GameHost.intOf("cursor"));
        GameHost.startSingleMatch();
        // The first matches on a new save are the tutorial; the right soft key skips it.
        Thread.sleep(1000);
        if (GameHost.intOf("connectionMode") == 6) {
            GameHost.press(GameHost.RIGHT_SOFT);
            assertTrue("the tutorial is not skipped", GameHost.waitFor("connectionMode", 0, 10000));
        }
        // The shortest match lasts 3 minutes; the clock is set to 12 s a match.
        GameHost.set("timeLeftMs", Integer.valueOf(12000));

        assertTrue("half-time is not shown", GameHost.waitForMenus(60000));
        assertEquals(106, GameHost.intOf("screenId"));
        assertEquals(1, GameHost.intOf("bossRemaining"));
        Thread.sleep(1000);
        GameHost.press(GameHost.FIRE);
        assertTrue("the second half does not start", GameHost.waitFor("bossRemaining", 2, 10000));
        assertEquals(4, GameHost.intOf("gameState"));

        assertTrue("full time is not shown", GameHost.waitForMenus(60000));
        assertEquals(106, GameHost.intOf("screenId"));
        Thread.sleep(1000);
        GameHost.press(GameHost.FIRE);
        assertTrue("the main menu is not shown again", GameHost.waitFor("screenId", 101, 10000));
        String exception = GameHost.printedException();
        assertNull(exception, exception);
    }

    private static void mainMenu() throws Exception {
        GameHost.captureConsole();
        GameHost.toMainMenu();
    }

}
