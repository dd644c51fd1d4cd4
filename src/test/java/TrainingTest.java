import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Free training (main menu entry 6, connectionMode 2) plays with no clock and no messages; the
 * first single match on a new save is the tutorial (connectionMode 6): each step shows its
 * message, fire closes it, the user's play moves the step on, and the right soft key skips to
 * the match, whose intro leaves the radar as the settings have it. The match played to full time
 * is kept in the record stores, which the program's load steps read back.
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
        assertTrue("the training list is not shown", GameHost.waitFor("screenId", 131, 5000));
        assertTrue("the training does not start", GameHost.waitFor("gameState", 4, 30000));
        assertEquals(2, GameHost.intOf("connectionMode"));
        Thread.sleep(3000);
        assertEquals(4, GameHost.intOf("gameState"));
        assertEquals("the clock runs", 0, GameHost.intOf("listSize"));
        assertEquals(Boolean.FALSE, GameHost.get("Match", "messageActive"));

        assertTrue("the training is not left", GameHost.leaveToMainMenu());
    }

    @Test
    public void b_tutorialStepsMoveOnAndTheRightSoftKeySkipsThem() throws Exception {
        SettingsTest.toEntry0();
        GameHost.startSingleMatch();
        assertEquals("the first match is not the tutorial", 6, GameHost.intOf("connectionMode"));

        // Steps -2 and -1 only show their messages; from step 0 on the user's play (fire) moves
        // the step on and opens the next message.
        assertTrue("step -2 is not shown", waitForMessage(325, 20000));
        GameHost.press(GameHost.FIRE);
        assertTrue("step -1 is not shown", waitForMessage(326, 10000));
        GameHost.press(GameHost.FIRE);
        assertTrue("step 0 is not shown", waitForMessage(327, 10000));
        GameHost.press(GameHost.FIRE);
        if (!Boolean.TRUE.equals(GameHost.get("Match", "messageActive"))) {
            GameHost.press(GameHost.FIRE);
        }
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

        // The match is played to full time; the clock is set to 6 s a half.
        GameHost.set("timeLeftMs", Integer.valueOf(6000));
        assertTrue("half-time is not shown", GameHost.waitForMenus(90000));
        Thread.sleep(1000);
        GameHost.press(GameHost.FIRE);
        assertTrue("the second half does not start", GameHost.waitFor("gameState", 4, 10000));
        assertTrue("full time is not shown", GameHost.waitForMenus(90000));
        Thread.sleep(1000);
        GameHost.press(GameHost.FIRE);
        assertTrue("the main menu is not shown again", GameHost.waitFor("screenId", 101, 20000));
        assertNull(GameHost.printedException(), GameHost.printedException());
    }


    /**
     * Saves: the match just played paid its cash into cash_pack, earned achievements kept in
     * ACH_PACK and wrote record_redcard; the load steps the program runs at its start read
     * cash_pack, ACH_PACK, lockinfo and game_sav back.
     */
    @Test
    public void c_playedMatchIsKeptInTheStoresAndReadBack() throws Exception {
        int cash = GameHost.intOf("cash");
        assertTrue("no cash is won", cash == 50 || cash == 100 || cash == 200);
        assertEquals(cash, Records.intAt(Records.read("cash_pack"), 0));
        int[] achievements = (int[]) GameHost.get("GameCanvas", "achievements");
        byte[] kept = Records.read("ACH_PACK");
        int earned = 0;
        for (int i = 0; i < 8; i++) {
            assertEquals(achievements[i], Records.intAt(kept, i * 4));
            earned += achievements[i];
        }
        assertTrue("no achievement is earned", earned > 0);
        assertEquals(5 * 11 * 4, Records.read("record_redcard").length);
        // game_sav counts the match, so only one more single match on this save is the tutorial.
        assertEquals(1, GameHost.intOf("completedRounds"));
        assertEquals(1, Records.read("game_sav")[293]);

        int[] earnedCopy = (int[]) achievements.clone();
        GameHost.set("cash", Integer.valueOf(0));
        GameHost.set("achievements", new int[8]);
        Records.run("syncCash", false);
        Records.run("syncAchievements", false);
        assertEquals(cash, GameHost.intOf("cash"));
        assertArrayEquals(earnedCopy, (int[]) GameHost.get("GameCanvas", "achievements"));

        // A bought team (its lock bit cleared) stays bought; the options come back from game_sav.
        GameHost.set("flagMask", Integer.valueOf(511 & ~(1 << 4)));
        Records.run("syncLockInfo", true);
        GameHost.set("canLoad", Boolean.FALSE);
        Records.run("saveOrLoadGame", true);
        GameHost.set("flagMask", Integer.valueOf(511));
        GameHost.set("canLoad", Boolean.TRUE);
        Records.run("saveOrLoadGame", false);
        Records.run("syncLockInfo", false);
        assertEquals(511 & ~(1 << 4), GameHost.intOf("flagMask"));
        assertEquals(Boolean.FALSE, GameHost.get("GameCanvas", "canLoad"));
    }
}
