import java.lang.reflect.Method;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The penalty shoot-out (main menu entry 5): the takers chosen on screen 212 kick in turn, the
 * user shoots with fire through the kick bar and dives as keeper with up, and the result screen
 * (106) shows the winner. Then the rule that decides a shoot-out, sudden death included.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShootoutTest {

    @Test
    public void a_shootoutIsPlayedWithTheKeysToItsWinner() throws Exception {
        GameHost.captureConsole();
        GameHost.toMainMenu();
        // Right leads from entry 0 to 4, and down from 4 to 5.
        for (int i = 0; i < 4 && GameHost.intOf("cursor") != 5; i++) {
            GameHost.press(GameHost.intOf("cursor") == 0 ? GameHost.RIGHT : GameHost.DOWN);
        }
        assertEquals(5, GameHost.intOf("cursor"));
        GameHost.openEntry();
        assertTrue("the shoot-out message is not shown", GameHost.waitFor("screenId", 123, 5000));
        GameHost.press(GameHost.FIRE);
        assertTrue("the team board is not shown", GameHost.waitFor("screenId", 103, 5000));
        // Each side picks its team and then its first taker: the user's the footballer in slot 1.
        for (int side = 0; side < 2; side++) {
            GameHost.press(GameHost.FIRE);
            assertTrue("the takers are not shown", GameHost.waitFor("screenId", 212, 5000));
            if (side == 0) {
                GameHost.press(GameHost.DOWN);
            }
            GameHost.press(GameHost.FIRE);
            GameHost.press(GameHost.LEFT_SOFT);
        }
        assertEquals(1, ((int[]) GameHost.get("Match", "selectedNumbers"))[0]);
        assertTrue("the kits are not shown", GameHost.waitFor("screenId", 104, 5000));
        GameHost.press(GameHost.FIRE);
        assertTrue("the shoot-out does not start", GameHost.waitFor("gameState", 4, 60000));
        assertEquals(99, GameHost.intOf("bossRemaining"));

        Object user = GameHost.get("Match", "player2");
        Object firstTaker = ((Object[]) GameHost.field(user, "players"))[1];
        int userKicks = 0;
        int kicksSeen = -1;
        long end = System.currentTimeMillis() + 240000;
        while (GameHost.intOf("gameState") == 4 && System.currentTimeMillis() < end) {
            int kicks = intOf("penaltiesTaken");
            if (kicks != kicksSeen && intOf("eventType") == 8 && intOf("eventStage") == 5) {
                if (intOf("eventTeam") == 0) {
                    Object taker = GameHost.get("Match", "setPieceTaker");
                    if (GameHost.get("Actor", "ballOwner") == taker) {
                        if (userKicks == 0) {
                            assertSame("the chosen taker does not kick first", firstTaker, taker);
                        }
                        GameHost.hold(GameHost.FIRE, 400);
                        Thread.sleep(300);
                        assertSame("fire does not shoot the penalty", taker, GameHost.get("Actor", "shooter"));
                        userKicks++;
                        kicksSeen = kicks;
                    }
                } else {
                    GameHost.press(GameHost.UP);
                    assertEquals("up does not pick the keeper's dive", -1, intOf("direction"));
                    kicksSeen = kicks;
                }
            }
            Thread.sleep(50);
        }
        assertTrue("the result is not shown", GameHost.waitFor("screenId", 106, 30000));
        assertTrue(userKicks >= 3);
        assertTrue("the shoot-out is not decided", ((Boolean) GameHost.get("Match", "eventFlag")).booleanValue());
        int goals = PlayTest.intField(user, "goals");
        int otherGoals = PlayTest.intField(GameHost.get("Match", "opponent"), "goals");
        assertTrue("the shoot-out has no winner", goals != otherGoals);
        Thread.sleep(1000);
        GameHost.press(GameHost.FIRE);
        assertTrue("the main menu is not shown again", GameHost.waitFor("screenId", 101, 20000));
        String exception = GameHost.printedException();
        assertNull(exception, exception);
    }

    /**
     * Over the first five kicks each, the shoot-out is decided once a side is ahead by more than
     * the kicks the other has left; after them, once a pair of kicks splits the sides.
     */
    @Test
    public void b_shootoutIsDecidedByTheKicksLeftThenBySuddenDeath() throws Exception {
        GameHost.start();
        // Each goal is logged for the shoot-out's taker.
        GameHost.set("bossRemaining", Integer.valueOf(99));
        Object user = GameHost.get("Match", "player2");
        GameHost.setStatic("Match", "setPieceTaker", ((Object[]) GameHost.field(user, "players"))[10]);
        // Three goals against three misses: decided at the sixth kick, not before.
        assertEquals("ffffft", kicks(new boolean[] {true, false, true, false, true, false}));
        // Four each over five kicks each: still open.
        assertEquals("ffffffffff", kicks(new boolean[] {true, true, true, true, true, false, true, true, false, true}));
        // Level after five each, then sudden death: a goal and a miss decide the sixth pair.
        assertEquals("ffffffffffft", kicks(new boolean[] {true, true, true, true, true, true, true, true, true, true,
                true, false}));
        assertEquals("ffffffffffffft", kicks(new boolean[] {true, true, true, true, true, true, true, true, true, true,
                true, true, false, true}));
    }

    // Counts the kicks in turn from a new shoot-out, side 0 first, and gives whether it was
    // decided after each ('t') or not ('f')
    private static String kicks(boolean[] scored) throws Exception {
        Class match = GameHost.get("Match", "player2").getClass().getClassLoader().loadClass("Match");
        Method count = match.getDeclaredMethod("countShootoutKick", boolean.class);
        count.setAccessible(true);
        GameHost.setStatic("Match", "penaltiesTaken", Integer.valueOf(0));
        GameHost.setStatic("Match", "firstKicker", Integer.valueOf(0));
        GameHost.setStatic("Match", "shootoutGoals", new int[2]);
        StringBuffer decided = new StringBuffer();
        for (int k = 0; k < scored.length; k++) {
            GameHost.setStatic("Match", "eventTeam", Integer.valueOf(k % 2));
            count.invoke(null, Boolean.valueOf(scored[k]));
            decided.append(((Boolean) GameHost.get("Match", "eventFlag")).booleanValue() ? 't' : 'f');
        }
        return decided.toString();
    }

    private static int intOf(String name) throws Exception {
        return ((Integer) GameHost.get("Match", name)).intValue();
    }
}
