import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The ball out of play, in training (main menu entry 6): over a touch line it is a throw-in for
 * the side that did not touch it last; over a goal line beside the posts it is a goal kick, taken
 * by the keeper, when the attackers touched it last and a corner when a defender did. Each set
 * piece is played and the play opens again. Then offside and fouls, where they are in force.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SetPieceTest {

    private static final int GOAL_LINE = 132 << 10;
    private static final int TOUCH_LINE = 84 << 10;

    @Test
    public void a_ballOutOfPlayRestartsWithItsSetPiece() throws Exception {
        toTraining();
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

    /**
     * With offside in force, a pass to a team-mate with only the keeper nearer the goal line is
     * offside (event 6); with fouls in force, taking the ball off a holder by running into him
     * from behind is a foul on him (event 10) and then a free kick (7). In training the computer's
     * side plays only its keeper, so the user's side takes both free kicks.
     */
    @Test
    public void b_offsideAndFoulsStopThePlay() throws Exception {
        toTraining();
        Object user = GameHost.get("Match", "player2");
        Object[] users = (Object[]) GameHost.field(user, "players");
        Object[] others = (Object[]) GameHost.field(GameHost.get("Match", "opponent"), "players");
        int end = ((Boolean) GameHost.field(user, "attacksRight")).booleanValue() ? 1 : -1;
        int way = end > 0 ? GameHost.RIGHT : GameHost.LEFT;

        GameHost.setStatic("Match", "offsideEnabled", Boolean.TRUE);
        for (int slot = 0; slot < 9; slot++) {
            GameHost.setField(users[slot], "posX", Integer.valueOf(-end * (100 << 10)));
        }
        // Right on the screen runs towards positive x and y on the pitch, left the other way. The
        // team-mate is held deep in the other half until the pass.
        PlayTest.giveBall(users[9], end * (75 << 10), -end * (30 << 10));
        final Object mate = users[10];
        final int x = end * (GOAL_LINE - (15 << 10));
        final int y = end * (18 << 10);
        Thread holder = new Thread() {
            public void run() {
                try {
                    for (int i = 0; i < 40; i++) {
                        GameHost.setField(mate, "posX", Integer.valueOf(x));
                        GameHost.setField(mate, "posY", Integer.valueOf(y));
                        Thread.sleep(10);
                    }
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };
        holder.start();
        GameHost.hold(way, 100);
        GameHost.hold(GameHost.FIRE, 250);
        holder.join();
        assertTrue("the offside is not called", waitForEvent(6, 15000));
        GameHost.setStatic("Match", "offsideEnabled", Boolean.FALSE);
        assertTrue("the free kick is not taken", PlayTest.waitForOpenPlay(20000));

        GameHost.setStatic("Match", "foulsEnabled", Boolean.TRUE);
        PlayTest.giveBall(others[5], 0, 0);
        GameHost.setField(others[5], "direction", Integer.valueOf(end > 0 ? 3 : 7));
        // The ball is 640 in front of the holder, and the tackler two strides behind it.
        Thread.sleep(1000);
        for (int attempt = 0; attempt < 3 && intOf("eventType") != 10; attempt++) {
            GameHost.setField(users[9], "posX", Integer.valueOf(end * (440 - 2 * 968)));
            GameHost.setField(users[9], "posY", Integer.valueOf(end * (465 - 2 * 1024)));
            GameHost.hold(way, 500);
        }
        assertTrue("the foul is not called", waitForEvent(10, 5000));
        assertEquals(1, eventTeam());
        assertTrue("the free kick is not given", waitForEvent(7, 10000));
        assertTrue("the free kick is not taken", PlayTest.waitForOpenPlay(20000));
        String exception = GameHost.printedException();
        assertNull(exception, exception);
    }

    // Starts training from the main menu unless a match is being played
    private static void toTraining() throws Exception {
        GameHost.start();
        if (GameHost.intOf("gameState") == 4) {
            return;
        }
        GameHost.captureConsole();
        GameHost.toMainMenu();
        GameHost.toTraining();
        assertTrue("open play does not begin", PlayTest.waitForOpenPlay(30000));
    }

    private static boolean waitForEvent(int event, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (intOf("eventType") != event && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return intOf("eventType") == event;
    }

    /** Puts the ball loose at (x, y), last touched by toucher, until the event starts. */
    private static void putOut(Object toucher, int x, int y, int event) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        do {
            GameHost.stillBall(x, y);
            GameHost.setStatic("Actor", "lastTouch", toucher);
            Thread.sleep(100);
        } while (intOf("eventType") != event
                && System.currentTimeMillis() < end);
        assertEquals("the set piece does not start", event, intOf("eventType"));
    }

    private static int eventTeam() throws Exception {
        return intOf("eventTeam");
    }

    private static int intOf(String name) throws Exception {
        return ((Integer) GameHost.get("Match", name)).intValue();
    }
}
