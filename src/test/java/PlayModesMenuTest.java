import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The play entries of the main menu: the two single-match entries open the team board (screen
 * 103), the two competition entries open the competition list (screen 129), a cup goes from its
 * group table through the user's match to the next round, and the right soft key leads back to
 * the main menu.
 */
public class PlayModesMenuTest {

    @BeforeClass
    public static void startAtTheMainMenu() throws Exception {
        GameHost.captureConsole();
        GameHost.toMainMenu();
    }

    @Test
    public void singleMatchEntriesOpenTheTeamBoard() throws Exception {
        open(0, 103);
        GameHost.press(GameHost.RIGHT);
        GameHost.press(GameHost.DOWN);
        GameHost.press(GameHost.FIRE);
        assertEquals("the second team is not being picked", 1, GameHost.intOf("cursorStep"));
        GameHost.press(GameHost.RIGHT_SOFT);
        back(101);

        open(1, 103);
        GameHost.press(GameHost.LEFT);
        GameHost.press(GameHost.UP);
        back(101);
    }

    @Test
    public void competitionEntriesOpenTheCompetitionList() throws Exception {
        open(2, 129);
        assertEquals(0, GameHost.intOf("gameMode"));
        GameHost.press(GameHost.DOWN);
        assertEquals(1, GameHost.intOf("cursor"));
        back(101);

        open(4, 129);
        assertEquals(1, GameHost.intOf("gameMode"));
        // The first competition opens its message screen, then the settings and the team board.
        GameHost.press(GameHost.FIRE);
        assertTrue("the competition message is not shown", GameHost.waitFor("screenId", 123, 5000));
        GameHost.press(GameHost.FIRE);
        assertTrue("the settings are not shown", GameHost.waitFor("screenId", 102, 5000));
        GameHost.press(GameHost.FIRE);
        assertTrue("the team board is not shown", GameHost.waitFor("screenId", 103, 5000));
        GameHost.press(GameHost.FIRE);
        GameHost.press(GameHost.RIGHT);
        GameHost.press(GameHost.DOWN);
        noException();
        GameHost.press(GameHost.RIGHT_SOFT);
        GameHost.press(GameHost.RIGHT_SOFT);
        assertTrue("the settings are not shown again", GameHost.waitFor("screenId", 102, 5000));
        GameHost.press(GameHost.RIGHT_SOFT);
        assertTrue("the competition list is not shown again", GameHost.waitFor("screenId", 129, 5000));
        back(101);
    }

    @Test
    public void competitionStartsAtItsGroupTable() throws Exception {
        open(2, 129);
        GameHost.press(GameHost.FIRE);
        assertTrue("the competition message is not shown", GameHost.waitFor("screenId", 123, 5000));
        GameHost.press(GameHost.FIRE);
        assertTrue("the settings are not shown", GameHost.waitFor("screenId", 102, 5000));
        GameHost.press(GameHost.FIRE);
        assertTrue("the team board is not shown", GameHost.waitFor("screenId", 103, 5000));
        // The left soft key fills the empty slots, then starts the competition at its group table.
        GameHost.press(GameHost.LEFT_SOFT);
        assertTrue("the slots are not filled", GameHost.waitFor("cursorIndex", 32, 5000));
        GameHost.press(GameHost.LEFT_SOFT);
        assertTrue("the group table is not shown", GameHost.waitFor("screenId", 114, 5000));
        GameHost.press(GameHost.RIGHT);
        noException();
        GameHost.press(GameHost.LEFT_SOFT);
        assertTrue("the next match is not shown", GameHost.waitFor("screenId", 116, 5000));
        GameHost.press(GameHost.RIGHT_SOFT);
        assertTrue("the group table is not shown again", GameHost.waitFor("screenId", 114, 5000));
        // The user's first match, then the round's results and the table of the next round.
        CompetitionTest.playUsersMatch(115);
        GameHost.press(GameHost.FIRE);
        assertTrue("the group table is not shown after the match", GameHost.waitFor("screenId", 114, 10000));
        assertEquals(1, GameHost.intOf("choiceCount"));
        CompetitionTest.assertRoundCounted(32, 1);
        CompetitionTest.cycleViews();
        GameHost.press(GameHost.RIGHT_SOFT);
        assertTrue("the competition is not left", GameHost.waitFor("screenId", 110, 5000));
        GameHost.press(GameHost.RIGHT_SOFT);
        assertTrue("the competition list is not shown again", GameHost.waitFor("screenId", 129, 5000));
        back(101);
    }

    /**
     * From the main menu, moves the cursor to the entry with the keys and confirms it. The menu
     * comes back with the entry last opened: left leads from 4 to 1, down cycles 0, 1 and 2, and
     * right leads from 0 to 4.
     */
    private static void open(int entry, int screen) throws Exception {
        assertEquals(101, GameHost.intOf("screenId"));
        if (GameHost.intOf("cursor") == 4) {
            GameHost.press(GameHost.LEFT);
        }
        for (int i = 0; i < 3 && GameHost.intOf("cursor") != entry % 4; i++) {
            GameHost.press(GameHost.DOWN);
        }
        if (entry == 4) {
            GameHost.press(GameHost.RIGHT);
        }
        assertEquals(entry, GameHost.intOf("cursor"));
        GameHost.press(GameHost.LEFT_SOFT);
        assertTrue("entry " + entry + " does not open screen " + screen, GameHost.waitFor("screenId", screen, 5000));
        Thread.sleep(500);
        noException();
    }

    private static void back(int screen) throws Exception {
        GameHost.press(GameHost.RIGHT_SOFT);
        assertTrue("the back key does not lead to screen " + screen, GameHost.waitFor("screenId", screen, 5000));
        Thread.sleep(500);
        noException();
    }

    /** The game is still in the menus and no exception of the game's code was printed. */
    private static void noException() throws Exception {
        assertEquals(2, GameHost.intOf("gameState"));
        String exception = GameHost.printedException();
        assertNull(exception, exception);
    }
}
