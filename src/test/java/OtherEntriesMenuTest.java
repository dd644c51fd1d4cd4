import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The main menu's entries 3 (settings), 5 (quick match), 6 (training) and 7 (the link): each opens
 * its screen from the main menu and, where the screen offers it, goes back. The link ends the
 * program, so its test runs last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OtherEntriesMenuTest {

    @BeforeClass
    public static void reachMainMenu() throws Exception {
        GameHost.captureConsole();
        GameHost.toMainMenu();
    }

    /**
     * Brings the main menu's cursor back to entry 0 with the menu's own keys, then presses the
     * given keys and checks where it lands.
     */
    private static void moveTo(int entry, int[] keys) throws Exception {
        assertTrue("the main menu is not shown", GameHost.waitFor("screenId", 101, 10000));
        Thread.sleep(500);
        for (int i = 0; i < 8 && GameHost.intOf("cursor") != 0; i++) {
            int cursor = GameHost.intOf("cursor");
            GameHost.press(cursor == 1 ? GameHost.UP : cursor == 2 || cursor == 7 ? GameHost.DOWN : GameHost.LEFT);
        }
        for (int i = 0; i < keys.length; i++) {
            GameHost.press(keys[i]);
        }
        assertEquals(entry, GameHost.intOf("cursor"));
    }

    private static void assertMenuScreen(String message, int screen) throws Exception {
        assertTrue(message, GameHost.waitFor("screenId", screen, 10000));
        assertEquals(2, GameHost.intOf("gameState"));
    }

    @Test
    public void entry3SettingsOpensAndGoesBack() throws Exception {
        moveTo(3, new int[] {GameHost.RIGHT, GameHost.RIGHT});
        GameHost.press(GameHost.FIRE);
        assertMenuScreen("settings are not shown", 120);
        GameHost.press(GameHost.DOWN);
        GameHost.press(GameHost.RIGHT_SOFT);
        assertMenuScreen("back does not return to the main menu", 101);
    }

    @Test
    public void entry5QuickMatchShowsItsMessageAndGoesBack() throws Exception {
        moveTo(5, new int[] {GameHost.RIGHT, GameHost.DOWN});
        GameHost.press(GameHost.FIRE);
        assertMenuScreen("the quick match message is not shown", 123);
        GameHost.press(GameHost.DOWN);
        GameHost.press(GameHost.RIGHT_SOFT);
        assertMenuScreen("back does not return to the main menu", 101);
    }

    /** Training loads a match at once; its pause menu resumes it, or quits to the main menu. */
    @Test
    public void entry6TrainingLoadsPausesAndQuits() throws Exception {
        moveTo(6, new int[] {GameHost.RIGHT, GameHost.RIGHT, GameHost.RIGHT});
        GameHost.press(GameHost.FIRE);
        assertEquals(131, GameHost.intOf("screenId"));
        assertTrue("the match does not start", GameHost.waitFor("gameState", 4, 30000));
        GameHost.press(GameHost.LEFT_SOFT);
        assertMenuScreen("the pause menu is not shown", 3);
        GameHost.press(GameHost.RIGHT_SOFT);
        assertTrue("back does not resume the match", GameHost.waitFor("gameState", 4, 5000));
        GameHost.press(GameHost.LEFT_SOFT);
        assertMenuScreen("the pause menu is not shown", 3);
        GameHost.press(GameHost.DOWN);
        GameHost.press(GameHost.DOWN);
        GameHost.press(GameHost.FIRE);
        assertMenuScreen("the quit question is not shown", 124);
        GameHost.press(GameHost.UP);
        GameHost.press(GameHost.FIRE);
        assertTrue("quitting does not return to the main menu", GameHost.waitFor("screenId", 101, 20000));
        assertTrue(GameHost.waitFor("gameState", 2, 5000));
    }

    /** The link opens URL-OPERATOR through the platform and then leaves the program. */
    @Test
    public void entry7LinkLeavesTheProgram() throws Exception {
        assertEquals(Boolean.TRUE, GameHost.get("GameCanvas", "hasLink"));
        moveTo(7, new int[] {GameHost.RIGHT, GameHost.DOWN, GameHost.DOWN});
        MIDlet game = MIDletBridge.getCurrentMIDlet();
        String url = game.getAppProperty("URL-OPERATOR");
        GameHost.press(GameHost.FIRE);
        assertTrue("the program is still running", GameHost.waitForExit(game));
        assertTrue("the operator URL is not requested", GameHost.printed().indexOf("following URL: " + url) >= 0);
    }
}
