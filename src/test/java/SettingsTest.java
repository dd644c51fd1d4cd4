/*
 * Drives the settings screen with key presses from the main menu and checks the fields read
 * through GameHost and the bytes of the game_sav record. The main menu is reached once in
 * reachMainMenu. Name-ascending order runs a_ before b_, and each test ends back on screen 101 so
 * the next one can start from there. toEntry0 and openSettings are shared with the shop and
 * training tests.
 */
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The settings (screen 120) from the main menu: each row changes what the code reads, the rows
 * kept in game_sav come back when the screen is opened again, and the help (121), about (119)
 * and achievements (232) screens open from it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsTest {

    /**
     * Character codes of '*' and '#', sent to press as keys; ShopTest also uses STAR.
     */
    static final int STAR = 42;
    static final int HASH = 35;

    @BeforeClass
    public static void reachMainMenu() throws Exception {
        GameHost.captureConsole();
        GameHost.toMainMenu();
    }

    /** Brings the main menu's cursor back to entry 0 with the menu's own keys. */
    static void toEntry0() throws Exception {
        // The key is chosen from the cursor, which is read again on each pass. The cap of 8
        // presses stops the loop if the menu never reaches 0, and the assert below then fails.
        for (int i = 0; i < 8 && GameHost.intOf("cursor") != 0; i++) {
            int cursor = GameHost.intOf("cursor");
            GameHost.press(cursor == 1 ? GameHost.UP : cursor == 2 || cursor == 7 ? GameHost.DOWN : GameHost.LEFT);
        }
        assertEquals(0, GameHost.intOf("cursor"));
    }

    /** From entry 0, right twice reaches entry 3, the settings. */
    static void openSettings() throws Exception {
        toEntry0();
        GameHost.press(GameHost.RIGHT);
        GameHost.press(GameHost.RIGHT);
        assertEquals(3, GameHost.intOf("cursor"));
        GameHost.press(GameHost.FIRE);
        assertTrue("the settings are not shown", GameHost.waitFor("screenId", 120, 10000));
        Thread.sleep(500);
    }

    /**
     * Only DOWN is pressed, so reaching a row above the cursor depends on DOWN wrapping past the
     * last row within 8 presses; toRow(3) after toRow(5) needs this.
     */
    private static void toRow(int row) throws Exception {
        for (int i = 0; i < 8 && GameHost.intOf("cursor") != row; i++) {
            GameHost.press(GameHost.DOWN);
        }
        assertEquals(row, GameHost.intOf("cursor"));
    }

    @Test
    public void a_rowsTakeEffectAndAreKeptInGameSav() throws Exception {
        openSettings();
        GameHost.press(GameHost.RIGHT);
        assertEquals(Boolean.FALSE, GameHost.get("GameCanvas", "soundOn"));
        toRow(1);
        GameHost.press(GameHost.RIGHT);
        assertEquals("the radar is still on", Boolean.FALSE, GameHost.get("GameCanvas", "canLoad"));
        // Music and sounds off: playSound, which every key of the menus calls, plays nothing.
        toRow(2);
        GameHost.press(GameHost.RIGHT);
        toRow(3);
        GameHost.press(GameHost.RIGHT);
        assertEquals(Boolean.FALSE, GameHost.get("GameCanvas", "isScoreVisible"));
        // The player object is kept so later steps can tell by identity whether a new sound was
        // started.
        Object player = GameHost.get("GameCanvas", "musicPlayer");
        toRow(5);
        // Moving down to row 5 presses keys, so an unchanged player shows that nothing played
        // while sound was off.
        assertTrue("a sound plays", player == GameHost.get("GameCanvas", "musicPlayer"));
        int difficulty = GameHost.intOf("difficulty");
        GameHost.press(GameHost.RIGHT);
        // Difficulty cycles through six values; for example, 5 plus one press gives (5 + 1) % 6 =
        // 0.
        assertEquals((difficulty + 1) % 6, GameHost.intOf("difficulty"));
        // Sounds on again: MicroEmulator's player takes the sound, with or without a sound device.
        toRow(3);
        GameHost.press(GameHost.RIGHT);
        assertTrue("no sound plays", GameHost.get("GameCanvas", "musicPlayer") != player);

        GameHost.press(GameHost.RIGHT_SOFT);
        assertTrue("back does not return to the main menu", GameHost.waitFor("screenId", 101, 10000));
        // The record is read after leaving the screen, so bytes 294 to 296 show what back wrote.
        // Byte 296 holds the new difficulty: a difficulty of 2 is stored as 3.
        byte[] save = Records.read("game_sav");
        assertEquals(0, save[294]);
        assertEquals(0, save[295]);
        assertEquals((difficulty + 1) % 6, save[296]);

        // Opening the settings again reads game_sav.
        GameHost.set("canLoad", Boolean.TRUE);
        // Both fields are set back in memory, so the asserts after reopening can pass only if the
        // values are read again from game_sav.
        GameHost.set("difficulty", Integer.valueOf(difficulty));
        openSettings();
        assertEquals(Boolean.FALSE, GameHost.get("GameCanvas", "canLoad"));
        assertEquals((difficulty + 1) % 6, GameHost.intOf("difficulty"));
        GameHost.press(GameHost.RIGHT_SOFT);
        assertTrue(GameHost.waitFor("screenId", 101, 10000));
        // printedException doubles as the failure message, so a failing run shows the captured
        // exception text.
        assertNull(GameHost.printedException(), GameHost.printedException());
    }

    @Test
    public void b_helpAboutAndAchievementsOpenFromSettings() throws Exception {
        openSettings();
        GameHost.press(STAR);
        assertTrue("the help is not shown", GameHost.waitFor("screenId", 121, 5000));
        GameHost.press(HASH);
        assertTrue("the help does not return to the settings", GameHost.waitFor("screenId", 120, 5000));

        toRow(7);
        GameHost.press(GameHost.FIRE);
        assertTrue("about is not shown", GameHost.waitFor("screenId", 119, 5000));
        Thread.sleep(1000);
        String[] lines = (String[]) GameHost.get("GameCanvas", "creditsLines");
        assertTrue("the version is not shown", lines[4].endsWith("1.0.0"));
        GameHost.press(GameHost.RIGHT_SOFT);
        assertTrue("about does not return to the settings", GameHost.waitFor("screenId", 120, 5000));

        toRow(6);
        GameHost.press(GameHost.FIRE);
        assertTrue("the achievements are not shown", GameHost.waitFor("screenId", 232, 5000));
        // The DOWN press checks that the achievements screen takes keys.
        GameHost.press(GameHost.DOWN);
        assertEquals(1, GameHost.intOf("cursor"));
        GameHost.press(GameHost.RIGHT_SOFT);
        assertTrue("the achievements do not return to the settings", GameHost.waitFor("screenId", 120, 5000));
        // A second back leaves the settings, so the next test class starts on the main menu.
        GameHost.press(GameHost.RIGHT_SOFT);
        assertTrue(GameHost.waitFor("screenId", 101, 10000));
        assertNull(GameHost.printedException(), GameHost.printedException());
    }
}
