import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The match under the user's keys, in training (main menu entry 6): the arrows run the user's
 * footballer with the ball, and fire held and let go shoots through the kick bar; the goal counts.
 */
public class PlayTest {

    private static final int GOAL_LINE = 132 << 10;

    @Test
    public void arrowsRunTheUsersFootballerAndFireScores() throws Exception {
        GameHost.captureConsole();
        GameHost.toMainMenu();
        GameHost.toTraining();
        assertTrue("open play does not begin", waitForOpenPlay(30000));

        Object team = GameHost.get("Match", "player2");
        Object forward = ((Object[]) GameHost.field(team, "players"))[9];
        int end = ((Boolean) GameHost.field(team, "attacksRight")).booleanValue() ? 1 : -1;
        giveBall(forward, end * (60 << 10), 0);
        assertSame(forward, GameHost.get("Actor", "controlled"));
        int x = intField(forward, "posX");
        int y = intField(forward, "posY");
        GameHost.hold(GameHost.RIGHT, 1000);
        // Right on the screen runs him towards positive x and y on the pitch.
        assertEquals(3, ((Integer) GameHost.get("Actor", "heldDirection")).intValue());
        assertTrue("the arrow does not run him", intField(forward, "posX") > x + (8 << 10));
        assertTrue("the arrow does not run him", intField(forward, "posY") > y + (8 << 10));
        assertSame("he loses the ball", forward, GameHost.get("Actor", "ballOwner"));

        // Fire is held while the slider aims inside a post, and let go: the shot scores.
        for (int attempt = 0; attempt < 4 && intField(team, "goals") == 0; attempt++) {
            giveBall(forward, end * (GOAL_LINE - (30 << 10)), 0);
            long until = System.currentTimeMillis() + 5000;
            int slider;
            do {
                slider = GameHost.intOf("highScore") - GameHost.intOf("screenX");
            } while ((slider < 24 || slider > 27) && System.currentTimeMillis() < until);
            GameHost.hold(GameHost.FIRE, 500);
            Thread.sleep(300);
            assertSame("fire does not shoot", forward, GameHost.get("Actor", "shooter"));
            for (int i = 0; i < 40 && intField(team, "goals") == 0; i++) {
                Thread.sleep(100);
            }
        }
        assertEquals("the user's shot does not count", 1, intField(team, "goals"));
        assertEquals(1, GameHost.intOf("goalCount"));
        String exception = GameHost.printedException();
        assertNull(exception, exception);
    }

    /** Waits for open play (Match.eventType 0) in the match. */
    static boolean waitForOpenPlay(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (((Integer) GameHost.get("Match", "eventType")).intValue() != 0 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        return ((Integer) GameHost.get("Match", "eventType")).intValue() == 0;
    }

    /** Puts footballer at (x, y) with the ball still at his feet and waits until he holds it. */
    static void giveBall(Object footballer, int x, int y) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        do {
            GameHost.stillBall(x, y);
            GameHost.setField(footballer, "posX", Integer.valueOf(x));
            GameHost.setField(footballer, "posY", Integer.valueOf(y));
            Thread.sleep(100);
        } while (GameHost.get("Actor", "ballOwner") != footballer && System.currentTimeMillis() < end);
        assertSame("he does not take the ball", footballer, GameHost.get("Actor", "ballOwner"));
    }

    static int intField(Object owner, String name) throws Exception {
        return ((Integer) GameHost.field(owner, name)).intValue();
    }
}
