import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Competitions from the main menu: a league (entry 4) is set up, the user's first match is
 * played, and the table after it counts every side's match; "continue" takes the league up again
 * from its record store cl_sav3 (PlayModesMenuTest takes a cup through its first match). Then the
 * rules the tables rest on: a league season and its order, a cup's groups and knock-out rounds to
 * the trophy, and the competition's save read back and deleted on elimination. The tests run in
 * name order: the continue test takes up the league that the first test leaves.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CompetitionTest {

    private static final int STAR = 42;

    @BeforeClass
    public static void startAtTheMainMenu() throws Exception {
        GameHost.captureConsole();
        GameHost.toMainMenu();
    }

    @Test
    public void a_leagueShowsItsTableAfterTheUsersMatch() throws Exception {
        openLeagueList();
        startNewCompetition();
        playUsersMatch(122);
        assertTrue("the round results are not shown", GameHost.waitFor("screenId", 115, 10000));
        GameHost.press(GameHost.FIRE);
        assertTrue("the table is not shown again", GameHost.waitFor("screenId", 114, 10000));
        assertEquals(1, GameHost.intOf("choiceCount"));
        assertRoundCounted(32, 1);
        assertTablesInOrder(1);
        // The names blanked while the match is loaded are read again for the tables.
        String[] names = (String[]) GameHost.get("GameCanvas", "teamNames");
        assertTrue(names[((byte[]) GameHost.get("GameCanvas", "assignment"))[GameHost.intOf("currentCell")]] != null);
        cycleViews();
    }

    @Test
    public void b_continueTakesTheLeagueUpFromItsSave() throws Exception {
        assertEquals(114, GameHost.intOf("screenId"));
        byte[] slots = ((byte[]) GameHost.get("GameCanvas", "assignment")).clone();
        byte[][] rows = copy((byte[][]) GameHost.get("GameCanvas", "boardCells2"));
        int cell = GameHost.intOf("currentCell");
        leaveToMainMenu();

        // The program started again: nothing of the league is left in memory but its record store.
        GameHost.set("choiceCount", Integer.valueOf(0));
        GameHost.set("currentCell", Integer.valueOf(0));
        GameHost.set("canBack", Boolean.FALSE);
        GameHost.set("assignment", new byte[32]);
        GameHost.set("boardCells2", new byte[32][8]);

        openLeagueList();
        GameHost.press(GameHost.FIRE);
        assertTrue("the competition start is not shown", GameHost.waitFor("screenId", 110, 10000));
        Thread.sleep(1000);
        assertEquals("continue is not offered", 1, GameHost.intOf("cursor"));
        GameHost.press(GameHost.FIRE);
        assertTrue("the league is not continued", GameHost.waitFor("screenId", 114, 10000));
        assertEquals(1, GameHost.intOf("choiceCount"));
        assertEquals(cell, GameHost.intOf("currentCell"));
        assertArrayEquals(slots, (byte[]) GameHost.get("GameCanvas", "assignment"));
        byte[][] loaded = (byte[][]) GameHost.get("GameCanvas", "boardCells2");
        for (int i = 0; i < 32; i++) {
            assertArrayEquals(rows[i], loaded[i]);
        }
        leaveToMainMenu();
    }

    /**
     * A league season played round by round: the schedule gives each side one match a round and
     * each pair of a division one match in the season, and after every round each division's
     * table is in order of points, then goal difference.
     */
    @Test
    public void d_leagueRoundsKeepTheTablesInOrder() throws Exception {
        newCompetition(2, 3);
        byte[][] schedule = (byte[][]) GameHost.get("GameCanvas", "schedule");
        for (int a = 0; a < 16; a++) {
            int[] perRound = new int[16];
            for (int b = 0; b < 16; b++) {
                int round = a < b ? schedule[a][b] : b < a ? schedule[b][a] : 0;
                if (a != b) {
                    assertTrue("no round for " + a + "-" + b, round >= 1 && round <= 15);
                    perRound[round]++;
                }
            }
            for (int round = 1; round <= 15; round++) {
                assertEquals("side " + a + " in round " + round, 1, perRound[round]);
            }
        }
        for (int round = 1; round <= 15; round++) {
            GameHost.set("choiceCount", Integer.valueOf(round));
            call("countScores");
            assertRoundCounted(32, round);
            assertTablesInOrder(round);
        }

        // The season's end: the last two of the first division and the first two of the second
        // change places, the user's champion side takes the trophy and the next season starts.
        byte[] order = ((byte[]) GameHost.get("GameCanvas", "positionSlots")).clone();
        byte[] before = ((byte[]) GameHost.get("GameCanvas", "assignment")).clone();
        GameHost.set("currentCell", Integer.valueOf(order[0]));
        ((int[]) GameHost.get("GameCanvas", "choiceIds"))[0] = order[0];
        GameHost.set("choiceCount", Integer.valueOf(16));
        call("changeScreen", Integer.valueOf(122));
        assertTrue("the trophy is not shown", GameHost.waitFor("screenId", 113, 10000));
        byte[] after = (byte[]) GameHost.get("GameCanvas", "assignment");
        assertEquals(before[order[17]], after[order[14]]);
        assertEquals(before[order[16]], after[order[15]]);
        assertEquals(before[order[15]], after[order[16]]);
        assertEquals(before[order[14]], after[order[17]]);
        byte[] titles = (byte[]) GameHost.get("GameCanvas", "recordHeader");
        assertEquals(1, titles[6]);
        assertEquals(before[order[0]], titles[7]);
        GameHost.press(GameHost.LEFT_SOFT);
        GameHost.press(GameHost.LEFT_SOFT);
        assertTrue("the season's end is not shown", GameHost.waitFor("screenId", 123, 10000));
        GameHost.press(GameHost.FIRE);
        assertTrue("the next season does not start", GameHost.waitFor("screenId", 114, 10000));
        assertEquals(0, GameHost.intOf("choiceCount"));
        noException();
        leaveToMainMenu();
    }

    /**
     * A cup played round by round: after the three group rounds the first two of each group are
     * in the bracket, and each knock-out round sends one side of each pair on, with no draw, until
     * the final leaves the winner.
     */
    @Test
    public void e_cupGroupsFillTheBracketAndKnockOutRoundsHaveAWinner() throws Exception {
        newCompetition(1, 0);
        byte[] links = (byte[]) GameHost.get("GameCanvas", "cellLinks");
        byte[] offsets = (byte[]) GameHost.get("GameCanvas", "chunkFive");
        for (int round = 0; round < 3; round++) {
            GameHost.set("choiceCount", Integer.valueOf(round));
            call("buildCandidates");
        }
        assertRoundCounted(32, 3);
        byte[][] rows = (byte[][]) GameHost.get("GameCanvas", "boardCells2");
        for (int group = 0; group < 8; group++) {
            int in = 0;
            for (int i = 0; i < 16; i++) {
                if (links[i] >> 2 == group) {
                    in++;
                    // No side left out of the group has more points than one sent on.
                    for (int other = group << 2; other < (group << 2) + 4; other++) {
                        assertTrue(rows[other][1] <= rows[links[i]][1] || contains(links, 16, other));
                    }
                }
            }
            assertEquals("sides of group " + group + " in the bracket", 2, in);
        }
        for (int round = 3; round < 7; round++) {
            GameHost.set("choiceCount", Integer.valueOf(round));
            call("buildCandidates");
            byte[] log = (byte[]) GameHost.get("GameCanvas", "menuItems");
            int pairs = 1 << (6 - round);
            for (int i = 0; i < pairs; i++) {
                byte first = links[offsets[round - 3] + (i << 1)];
                byte second = links[offsets[round - 3] + (i << 1) + 1];
                byte winner = links[offsets[round - 2] + i];
                assertTrue(winner == first || winner == second);
                assertTrue("a drawn knock-out", log[(i << 2) + 2] != log[(i << 2) + 3]);
            }
        }
        assertTrue(links[30] >= 0 && links[30] < 32);

        // The user's side fourth in the quarter-final list meets the third, and the table shows
        // the bracket, then the rankings on `*`.
        int user = links[offsets[1] + 3];
        GameHost.set("currentCell", Integer.valueOf(user));
        ((int[]) GameHost.get("GameCanvas", "choiceIds"))[0] = user;
        GameHost.set("choiceCount", Integer.valueOf(4));
        GameHost.set("isBlocked", Boolean.FALSE);
        call("changeScreen", Integer.valueOf(111));
        assertTrue("the table is not shown", GameHost.waitFor("screenId", 114, 10000));
        assertEquals(links[offsets[1] + 2], ((int[]) GameHost.get("GameCanvas", "choiceIds"))[1]);
        cycleViews();

        // The final won: the trophy is recorded for the cup, then the credits lead to the menu.
        GameHost.set("choiceCount", Integer.valueOf(7));
        GameHost.set("checksum", Byte.valueOf((byte) 3));
        call("changeScreen", Integer.valueOf(111));
        assertTrue("the trophy is not shown", GameHost.waitFor("screenId", 113, 10000));
        byte[] titles = (byte[]) GameHost.get("GameCanvas", "recordHeader");
        assertEquals(1, titles[0]);
        assertEquals(user, titles[1]);
        GameHost.press(GameHost.LEFT_SOFT);
        GameHost.press(GameHost.LEFT_SOFT);
        assertTrue("the main menu is not shown", GameHost.waitFor("screenId", 101, 10000));
        noException();
    }

    /**
     * The competition in progress is written to its record store and read back whole, the bracket
     * with it and the round offsets untouched; screen 112 deletes it, so nothing is read after.
     */
    @Test
    public void f_competitionSaveIsReadBackAndDeletedOnElimination() throws Exception {
        newCompetition(1, 0);
        byte[] offsets = ((byte[]) GameHost.get("GameCanvas", "chunkFive")).clone();
        byte[] links = (byte[]) GameHost.get("GameCanvas", "cellLinks");
        for (int i = 0; i < 32; i++) {
            links[i] = (byte) (31 - i);
        }
        GameHost.set("choiceCount", Integer.valueOf(4));
        GameHost.set("currentCell", Integer.valueOf(9));
        byte[][] rows = (byte[][]) GameHost.get("GameCanvas", "boardCells2");
        rows[9][1] = 7;
        call("saveOrLoad", Boolean.TRUE, "cl_sav0");

        rows[9][1] = 0;
        links[0] = -1;
        GameHost.set("choiceCount", Integer.valueOf(0));
        GameHost.set("canBack", Boolean.FALSE);
        call("saveOrLoad", Boolean.FALSE, "cl_sav0");
        assertTrue((Boolean) GameHost.get("GameCanvas", "canBack"));
        assertEquals(4, GameHost.intOf("choiceCount"));
        assertEquals(9, GameHost.intOf("currentCell"));
        assertEquals(7, ((byte[][]) GameHost.get("GameCanvas", "boardCells2"))[9][1]);
        assertEquals(31, ((byte[]) GameHost.get("GameCanvas", "cellLinks"))[0]);
        assertArrayEquals(offsets, (byte[]) GameHost.get("GameCanvas", "chunkFive"));

        GameHost.set("chapter", Integer.valueOf(0));
        call("changeScreen", Integer.valueOf(112));
        assertTrue(GameHost.waitFor("screenId", 112, 10000));
        GameHost.set("canBack", Boolean.FALSE);
        call("saveOrLoad", Boolean.FALSE, "cl_sav0");
        assertFalse("the save is still read", (Boolean) GameHost.get("GameCanvas", "canBack"));
        GameHost.press(GameHost.FIRE);
        assertTrue(GameHost.waitFor("screenId", 101, 10000));
        noException();
    }

    /**
     * A drawn knock-out match: after full time the sides play extra time, and a draw after that is
     * handed to the penalty shoot-out (bossRemaining 99).
     */
    @Test
    public void g_drawnKnockOutGoesToPenalties() throws Exception {
        newCompetition(1, 0);
        for (int round = 0; round < 3; round++) {
            GameHost.set("choiceCount", Integer.valueOf(round));
            call("buildCandidates");
        }
        int user = ((byte[]) GameHost.get("GameCanvas", "cellLinks"))[0];
        GameHost.set("currentCell", Integer.valueOf(user));
        ((int[]) GameHost.get("GameCanvas", "choiceIds"))[0] = user;
        GameHost.set("choiceCount", Integer.valueOf(3));
        GameHost.set("isBlocked", Boolean.FALSE);
        call("changeScreen", Integer.valueOf(111));
        assertTrue("the bracket is not shown", GameHost.waitFor("screenId", 114, 10000));
        GameHost.press(GameHost.LEFT_SOFT);
        assertTrue("the next fixtures are not shown", GameHost.waitFor("screenId", 116, 10000));
        GameHost.press(GameHost.FIRE);
        GameHost.press(GameHost.FIRE);
        GameHost.press(GameHost.FIRE);
        assertTrue("the line-up is not shown", GameHost.waitFor("screenId", 51, 10000));
        GameHost.press(GameHost.LEFT_SOFT);
        Object home = GameHost.get("Match", "player2");
        Object away = GameHost.get("Match", "opponent");
        Field goals = home.getClass().getDeclaredField("goals");
        goals.setAccessible(true);
        long end = System.currentTimeMillis() + 300000;
        int extraTime = 0;
        while (GameHost.intOf("bossRemaining") != 99 && System.currentTimeMillis() < end) {
            if (GameHost.intOf("gameState") == 4) {
                GameHost.set("timeLeftMs", Integer.valueOf(8000));
                goals.setInt(home, goals.getInt(away));
                extraTime = Math.max(extraTime, GameHost.intOf("bossRemaining"));
            } else if (GameHost.intOf("gameState") == 2 && GameHost.intOf("screenId") == 106) {
                Thread.sleep(1000);
                GameHost.press(GameHost.FIRE);
            }
            Thread.sleep(200);
            noException();
        }
        assertEquals("no extra time", 4, extraTime);
        assertEquals("no penalties", 99, GameHost.intOf("bossRemaining"));
    }

    /** From the main menu, opens the list of leagues (entry 4). */
    private static void openLeagueList() throws Exception {
        assertTrue("the main menu is not shown", GameHost.waitFor("screenId", 101, 10000));
        Thread.sleep(500);
        for (int i = 0; i < 8 && GameHost.intOf("cursor") != 0; i++) {
            int cursor = GameHost.intOf("cursor");
            GameHost.press(cursor == 1 ? GameHost.UP : cursor == 2 ? GameHost.DOWN : GameHost.LEFT);
        }
        GameHost.press(GameHost.RIGHT);
        assertEquals(4, GameHost.intOf("cursor"));
        GameHost.press(GameHost.FIRE);
        assertTrue("the competition list is not shown", GameHost.waitFor("screenId", 129, 10000));
        assertEquals(1, GameHost.intOf("gameMode"));
    }

    /** Starts the list's first competition with the slots filled at random, up to its table. */
    private static void startNewCompetition() throws Exception {
        GameHost.press(GameHost.FIRE);
        assertTrue("the competition message is not shown", GameHost.waitFor("screenId", 123, 10000));
        GameHost.press(GameHost.FIRE);
        assertTrue("the settings are not shown", GameHost.waitFor("screenId", 102, 10000));
        GameHost.press(GameHost.FIRE);
        assertTrue("the team board is not shown", GameHost.waitFor("screenId", 103, 10000));
        GameHost.press(GameHost.LEFT_SOFT);
        assertTrue("the slots are not filled", GameHost.waitFor("cursorIndex", 32, 10000));
        String[] names = (String[]) GameHost.get("GameCanvas", "itemNames2");
        for (int i = 0; i < 32; i++) {
            assertTrue("no name for slot " + i, names[i] != null);
        }
        GameHost.press(GameHost.LEFT_SOFT);
        assertTrue("the table is not shown", GameHost.waitFor("screenId", 114, 10000));
    }

    /**
     * From the table, goes through the next fixtures, the kits, the tactics and the line-up to the
     * user's match, shortened to 8 s a half, and on from full time to the given screen.
     */
    static void playUsersMatch(int after) throws Exception {
        GameHost.press(GameHost.LEFT_SOFT);
        assertTrue("the next fixtures are not shown", GameHost.waitFor("screenId", 116, 10000));
        GameHost.press(GameHost.FIRE);
        assertTrue("the kits are not shown", GameHost.waitFor("screenId", 104, 10000));
        GameHost.press(GameHost.FIRE);
        assertTrue("the tactics are not shown", GameHost.waitFor("screenId", 105, 10000));
        GameHost.press(GameHost.FIRE);
        assertTrue("the line-up is not shown", GameHost.waitFor("screenId", 51, 10000));
        GameHost.press(GameHost.LEFT_SOFT);
        for (int half = 1; half <= 2; half++) {
            assertTrue("the match does not play", GameHost.waitFor("gameState", 4, 30000));
            GameHost.set("timeLeftMs", Integer.valueOf(8000));
            assertTrue("the half does not end", GameHost.waitForMenus(90000));
            assertEquals(106, GameHost.intOf("screenId"));
            Thread.sleep(1000);
            GameHost.press(GameHost.FIRE);
        }
        assertTrue("screen " + after + " does not follow", GameHost.waitFor("screenId", after, 10000)
                || GameHost.intOf("screenId") == 115);
        Thread.sleep(500);
    }

    /** Once a round is played, `*` goes through the three player rankings and back to view 0. */
    static void cycleViews() throws Exception {
        for (int view = 1; view <= 4; view++) {
            Thread.sleep(300);
            GameHost.press(STAR);
            assertTrue("view " + view % 4 + " is not shown", GameHost.waitFor("activeCount", view % 4, 10000));
        }
        noException();
    }

    private static void leaveToMainMenu() throws Exception {
        GameHost.press(GameHost.RIGHT_SOFT);
        assertTrue(GameHost.waitFor("screenId", 110, 10000));
        GameHost.press(GameHost.RIGHT_SOFT);
        assertTrue(GameHost.waitFor("screenId", 129, 10000));
        GameHost.press(GameHost.RIGHT_SOFT);
        assertTrue(GameHost.waitFor("screenId", 101, 10000));
    }

    /** Sets up an empty competition in memory (playMode 1 cup or 2 league) with 32 random sides. */
    private static void newCompetition(int playMode, int chapter) throws Exception {
        assertTrue(GameHost.waitFor("screenId", 101, 10000));
        GameHost.set("playMode", Integer.valueOf(playMode));
        GameHost.set("chapter", Integer.valueOf(chapter));
        GameHost.set("cursorBase", Integer.valueOf(0));
        GameHost.set("boardCellCount", Integer.valueOf(32));
        GameHost.set("canContinue", Boolean.FALSE);
        GameHost.set("currentCell", Integer.valueOf(-1));
        ((int[]) GameHost.get("GameCanvas", "choiceIds"))[0] = -1;
        call("resetCells");
        call("allocateSchedule");
        call("buildSchedule");
        byte[][] rows = (byte[][]) GameHost.get("GameCanvas", "boardCells2");
        byte[] slots = (byte[]) GameHost.get("GameCanvas", "assignment");
        for (int i = 0; i < 32; i++) {
            rows[i][0] = (byte) (60 + i % 30);
            slots[i] = (byte) i;
        }
    }

    /** After the given number of rounds, each slot has played that many and its points add up. */
    static void assertRoundCounted(int slots, int rounds) throws Exception {
        byte[][] rows = (byte[][]) GameHost.get("GameCanvas", "boardCells2");
        for (int i = 0; i < slots; i++) {
            assertEquals("matches of slot " + i, rounds, rows[i][2] + rows[i][3] + rows[i][4]);
            assertEquals("points of slot " + i, 3 * rows[i][2] + rows[i][3], rows[i][1]);
        }
    }

    /** Each league division's ranking runs by points, then goal difference, from the top. */
    private static void assertTablesInOrder(int round) throws Exception {
        byte[] order = (byte[]) GameHost.get("GameCanvas", "positionSlots");
        byte[][] rows = (byte[][]) GameHost.get("GameCanvas", "boardCells2");
        for (int i = 0; i < 32; i++) {
            assertEquals("division of place " + i, i / 16, order[i] / 16);
            if (i % 16 > 0) {
                byte[] above = rows[order[i - 1]];
                byte[] below = rows[order[i]];
                assertTrue("round " + round + ", place " + i, above[1] > below[1]
                        || above[1] == below[1] && diff(above) >= diff(below));
            }
        }
    }

    private static int diff(byte[] row) {
        return (short) ((row[5] << 8) | (row[6] & 0xff));
    }

    private static boolean contains(byte[] values, int count, int value) {
        for (int i = 0; i < count; i++) {
            if (values[i] == value) {
                return true;
            }
        }
        return false;
    }

    private static byte[][] copy(byte[][] rows) {
        byte[][] copy = new byte[rows.length][];
        for (int i = 0; i < rows.length; i++) {
            copy[i] = rows[i].clone();
        }
        return copy;
    }

    /** Calls a static method of the canvas by name. */
    private static Object call(String name, Object... args) throws Exception {
        Class canvas = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass("GameCanvas");
        Method[] methods = canvas.getDeclaredMethods();
        for (int i = 0; i < methods.length; i++) {
            if (methods[i].getName().equals(name) && methods[i].getParameterTypes().length == args.length) {
                methods[i].setAccessible(true);
                return methods[i].invoke(null, args);
            }
        }
        throw new NoSuchMethodException(name);
    }


    private static void noException() throws Exception {
        String exception = GameHost.printedException();
        assertNull(exception, exception);
    }
}
