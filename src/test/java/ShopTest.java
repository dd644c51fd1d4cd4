import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The shop (screen 231, `*` on the achievements): a locked team costs 3000 of the game's cash.
 * With less, message 704 shows; with enough, Yes on 139 takes the cash, writes cash_pack and
 * lockinfo, and the team can then be chosen on the team board (103).
 */
public class ShopTest {

    /** Opens the single-match board, puts the cursor on team 43 (row 2, column 12) and picks. */
    private static void pickTeam43() throws Exception {
        GameHost.press(GameHost.FIRE);
        assertTrue("the team board is not shown", GameHost.waitFor("screenId", 103, 5000));
        GameHost.press(GameHost.LEFT);
        GameHost.press(GameHost.LEFT);
        GameHost.press(GameHost.LEFT);
        GameHost.press(GameHost.DOWN);
        assertEquals(2, GameHost.intOf("cursorRow"));
        assertEquals(12, GameHost.intOf("cursorCol"));
        GameHost.press(GameHost.FIRE);
    }

    private static void pressUntil(int key, String field, int value) throws Exception {
        for (int i = 0; i < 8 && GameHost.intOf(field) != value; i++) {
            GameHost.press(key);
        }
        assertEquals(value, GameHost.intOf(field));
    }

    @Test
    public void lockedTeamIsBoughtWithCashAndThenChosen() throws Exception {
        GameHost.captureConsole();
        GameHost.toMainMenu();
        pickTeam43();
        assertEquals("a locked team is picked", 0, GameHost.intOf("cursorStep"));
        GameHost.press(GameHost.RIGHT_SOFT);
        assertTrue(GameHost.waitFor("screenId", 101, 5000));

        // Settings, achievements, then `*` to the shop.
        SettingsTest.openSettings();
        pressUntil(GameHost.DOWN, "cursor", 6);
        GameHost.press(GameHost.FIRE);
        assertTrue("the achievements are not shown", GameHost.waitFor("screenId", 232, 5000));
        GameHost.press(SettingsTest.STAR);
        assertTrue("the shop is not shown", GameHost.waitFor("screenId", 231, 5000));

        // The cash check: 2999 shows message 704, which the right soft key closes.
        GameHost.set("cash", Integer.valueOf(2999));
        GameHost.press(GameHost.FIRE);
        assertEquals(Boolean.TRUE, GameHost.get("GameCanvas", "isSelectingItem"));
        assertEquals(231, GameHost.intOf("screenId"));
        GameHost.press(GameHost.RIGHT_SOFT);
        assertEquals(Boolean.FALSE, GameHost.get("GameCanvas", "isSelectingItem"));
        assertEquals(231, GameHost.intOf("screenId"));

        // 3000 opens the question; No keeps the cash, Yes buys.
        GameHost.set("cash", Integer.valueOf(3000));
        GameHost.press(GameHost.FIRE);
        assertTrue("the question is not shown", GameHost.waitFor("screenId", 139, 5000));
        GameHost.press(GameHost.FIRE);
        assertTrue(GameHost.waitFor("screenId", 231, 5000));
        assertEquals(3000, GameHost.intOf("cash"));
        assertEquals(511, GameHost.intOf("flagMask"));
        GameHost.press(GameHost.FIRE);
        assertTrue(GameHost.waitFor("screenId", 139, 5000));
        GameHost.press(GameHost.UP);
        GameHost.press(GameHost.FIRE);
        assertTrue(GameHost.waitFor("screenId", 231, 5000));
        assertEquals(0, GameHost.intOf("cash"));
        assertEquals(510, GameHost.intOf("flagMask"));
        assertEquals(0, Records.intAt(Records.read("cash_pack"), 0));
        byte[] locks = Records.read("lockinfo");
        assertEquals(0, locks[0]);
        assertEquals(1, locks[1]);

        GameHost.press(GameHost.RIGHT_SOFT);
        assertTrue(GameHost.waitFor("screenId", 120, 5000));
        GameHost.press(GameHost.RIGHT_SOFT);
        assertTrue(GameHost.waitFor("screenId", 101, 10000));
        SettingsTest.toEntry0();
        pickTeam43();
        assertEquals("the bought team is not picked", 1, GameHost.intOf("cursorStep"));
        assertEquals(43, ((int[]) GameHost.get("GameCanvas", "choiceIds"))[0]);
        assertNull(GameHost.printedException(), GameHost.printedException());
    }
}
