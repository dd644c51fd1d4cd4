import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A played match: training (main menu entry 6) loads a match at once, and the computer plays both
 * sides until a goal is logged.
 */
public class MatchTest {

    @Test
    public void trainingMatchRunsUntilAGoal() throws Exception {
        GameHost.captureConsole();
        GameHost.toMainMenu();
        // From entry 0, right leads to 4 and on to 6.
        for (int i = 0; i < 3 && GameHost.intOf("cursor") != 6; i++) {
            GameHost.press(GameHost.RIGHT);
        }
        assertEquals(6, GameHost.intOf("cursor"));
        GameHost.press(GameHost.FIRE);
        assertTrue("the match does not start", GameHost.waitFor("gameState", 4, 30000));

        long end = System.currentTimeMillis() + 150000;
        while (GameHost.intOf("goalCount") == 0 && GameHost.printedException() == null
                && System.currentTimeMillis() < end) {
            Thread.sleep(500);
        }
        String exception = GameHost.printedException();
        assertNull(exception, exception);
        assertTrue("no goal is logged", GameHost.intOf("goalCount") > 0);
        assertEquals(4, GameHost.intOf("gameState"));
    }
}
