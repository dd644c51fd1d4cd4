import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Free training (main menu entry 6, connectionMode 2) plays with no clock and no messages; the
 * first single match on a new save is the tutorial (connectionMode 6): each step shows its
 * message, fire closes it, the user's play moves the step on, and the right soft key skips to
 * the match, whose intro leaves the radar as the settings have it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TrainingTest {

    @BeforeClass
    public static void reachMainMenu() throws Exception {
        GameHost.captureConsole();
        GameHost.toMainMenu();
    }

    private static int matchInt(String name) throws Exception {
        return ((Number) GameHost.get("Match", name)).intValue();
    }

    private static boolean waitForMessage(int id, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (Boolean.TRUE.equals(GameHost.get("Match", "messageActive")) && matchInt("messageId") == id) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    @Test
    public void a_freeTrainingPlaysWithoutClockOrMessages() throws Exception {
        SettingsTest.toEntry0();
        for (int i = 0; i < 3; i++) {
            GameHost.press(GameHost.RIGHT);
        }
        assertEquals(6, GameHost.intOf("cursor"));
        GameHost.press(GameHost.FIRE);
        assertEquals(131, GameHost.intOf("screenId"));
        assertTrue("the training does not start", GameHost.waitFor("gameState", 4, 30000));
        assertEquals(2, GameHost.intOf("connectionMode"));
        Thread.sleep(3000);
        assertEquals(4, GameHost.intOf("gameState"));
        assertEquals("the clock runs", 0, GameHost.intOf("listSize"));
        assertEquals(Boolean.FALSE, GameHost.get("Match", "messageActive"));

        GameHost.press(GameHost.LEFT_SOFT);
        assertTrue(GameHost.waitFor("screenId", 3, 5000));
        GameHost.press(GameHost.DOWN);
        GameHost.press(GameHost.DOWN);
        GameHost.press(GameHost.FIRE);
        assertTrue(GameHost.waitFor("screenId", 124, 5000));
        GameHost.press(GameHost.UP);
        GameHost.press(GameHost.FIRE);
        assertTrue("the training is not left", GameHost.waitFor("screenId", 101, 20000));
        assertTrue(GameHost.waitFor("gameState", 2, 5000));
    }

    @Test
    public void b_tutorialStepsMoveOnAndTheRightSoftKeySkipsThem() throws Exception {
        SettingsTest.toEntry0();
        GameHost.press(GameHost.FIRE);
        assertTrue("the team board is not shown", GameHost.waitFor("screenId", 103, 5000));
        GameHost.press(GameHost.FIRE);
        GameHost.press(GameHost.RIGHT);
        GameHost.press(GameHost.FIRE);
        assertTrue("the kits are not shown", GameHost.waitFor("screenId", 104, 5000));
        GameHost.press(GameHost.FIRE);
        assertTrue("the match options are not shown", GameHost.waitFor("screenId", 102, 5000));
        GameHost.press(GameHost.FIRE);
        assertTrue("the tactics are not shown", GameHost.waitFor("screenId", 105, 5000));
        GameHost.press(GameHost.FIRE);
        assertTrue("the line-up is not shown", GameHost.waitFor("screenId", 51, 5000));
        GameHost.press(GameHost.LEFT_SOFT);
        assertTrue("the match does not start", GameHost.waitFor("gameState", 4, 30000));
        assertEquals("the first match is not the tutorial", 6, GameHost.intOf("connectionMode"));

        // Steps -2 and -1 only show their messages; from step 0 on the user's fire plays the ball,
        // which moves the step on and opens the next message.
        assertTrue("step -2 is not shown", waitForMessage(325, 20000));
        GameHost.press(GameHost.FIRE);
        assertTrue("step -1 is not shown", waitForMessage(326, 10000));
        GameHost.press(GameHost.FIRE);
        assertTrue("step 0 is not shown", waitForMessage(327, 10000));
        GameHost.press(GameHost.FIRE);
        assertEquals(Boolean.FALSE, GameHost.get("Match", "messageActive"));
        assertEquals(0, matchInt("tutorialStep"));
        GameHost.press(GameHost.FIRE);
        assertTrue("step 1 is not shown", waitForMessage(328, 10000));

        GameHost.press(GameHost.RIGHT_SOFT);
        assertTrue("the tutorial is not skipped", GameHost.waitFor("connectionMode", 0, 10000));
        long end = System.currentTimeMillis() + 20000;
        while (matchInt("eventType") != 11 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals("the match intro is not shown", 11, matchInt("eventType"));
        Thread.sleep(1000);
        GameHost.press(GameHost.FIRE);
        end = System.currentTimeMillis() + 20000;
        while (matchInt("eventType") != 0 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals("the match does not kick off", 0, matchInt("eventType"));
        assertEquals("the intro turns the radar off", Boolean.TRUE, GameHost.get("GameCanvas", "canLoad"));
        assertNull(GameHost.printedException(), GameHost.printedException());
    }
}
