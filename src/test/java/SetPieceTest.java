import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The ball out of play, in training (main menu entry 6): over a touch line it is a throw-in for
 * the side that did not touch it last; over a goal line beside the posts it is a goal kick, taken
 * by the keeper, when the attackers touched it last and a corner when a defender did. Each set
 * piece is played and the play opens again.
 */
public class SetPieceTest {

    private static final int GOAL_LINE = 132 << 10;
    private static final int TOUCH_LINE = 84 << 10;

    @Test
    public void ballOutOfPlayRestartsWithItsSetPiece() throws Exception {
        GameHost.captureConsole();
        GameHost.toMainMenu();
        GameHost.toTraining();
        assertTrue("open play does not begin", PlayTest.waitForOpenPlay(30000));
        Object user = GameHost.get("Match", "player2");
        Object[] users = (Object[]) GameHost.field(user, "players");
        Object[] others = (Object[]) GameHost.field(GameHost.get("Match", "opponent"), "players");
        int end = ((Boolean) GameHost.field(user, "attacksRight")).booleanValue() ? 1 : -1;

        putOut(others[5], 10 << 10, TOUCH_LINE + 2048, 5);
        assertEquals("the throw-in is not the user's", 0, eventTeam());
        assertTrue("the throw-in is not taken", PlayTest.waitForOpenPlay(20000));

        putOut(users[9], end * (GOAL_LINE + 2048), 30 << 10, 3);
        assertEquals(1, eventTeam());
        assertSame("the keeper does not take the goal kick", others[0], GameHost.get("Match", "setPieceTaker"));
        assertTrue("the goal kick is not taken", PlayTest.waitForOpenPlay(20000));

        putOut(others[3], end * (GOAL_LINE + 2048), -(30 << 10), 4);
        assertEquals("the corner is not the user's", 0, eventTeam());
        assertTrue("the corner is not taken", PlayTest.waitForOpenPlay(20000));
        String exception = GameHost.printedException();
        assertNull(exception, exception);
    }

    /** Puts the ball loose at (x, y), last touched by toucher, until the event starts. */
    private static void putOut(Object toucher, int x, int y, int event) throws Exception {
        Object ball = GameHost.get("Panel", "ball");
        Integer zero = Integer.valueOf(0);
        long end = System.currentTimeMillis() + 5000;
        do {
            GameHost.setStatic("Actor", "ballOwner", null);
            for (String name : new String[] {"vx", "vy", "vz", "posZ"}) {
                GameHost.setField(ball, name, zero);
            }
            GameHost.setField(ball, "posX", Integer.valueOf(x));
            GameHost.setField(ball, "posY", Integer.valueOf(y));
            GameHost.setStatic("Actor", "lastTouch", toucher);
            Thread.sleep(100);
        } while (((Integer) GameHost.get("Match", "eventType")).intValue() != event
                && System.currentTimeMillis() < end);
        assertEquals("the set piece does not start", event, ((Integer) GameHost.get("Match", "eventType")).intValue());
    }

    private static int eventTeam() throws Exception {
        return ((Integer) GameHost.get("Match", "eventTeam")).intValue();
    }
}
