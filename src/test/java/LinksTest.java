/*
 * Drives the game into training, opens the pause menu and picks its first entry, expecting screen
 * 139. The test answers once with No and then with Yes, then waits for the program to end and
 * checks the console for the support URL.
 */
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertTrue;

/**
 * The pause menu's link entry (160) asks on 139; No returns to the pause menu, Yes hands
 * URL-SUPPORT to the platform (RatingLinkTask) and ends the program.
 */
public class LinksTest {

    @Test
    public void pauseMenuLinkOpensTheSupportUrlAndLeaves() throws Exception {
        // Capturing starts first so that printed() later holds the platform's URL request line.
        GameHost.captureConsole();
        GameHost.toMainMenu();
        GameHost.toTraining();
        GameHost.press(GameHost.LEFT_SOFT);
        assertTrue("the pause menu is not shown", GameHost.waitFor("screenId", 3, 5000));
        GameHost.press(GameHost.FIRE);
        assertTrue("the question is not shown", GameHost.waitFor("screenId", 139, 5000));
        // The question opens on No, so fire alone goes back.
        GameHost.press(GameHost.FIRE);
        assertTrue("No does not return to the pause menu", GameHost.waitFor("screenId", 3, 5000));

        GameHost.press(GameHost.FIRE);
        assertTrue(GameHost.waitFor("screenId", 139, 5000));
        MIDlet game = MIDletBridge.getCurrentMIDlet();
        String url = game.getAppProperty("URL-SUPPORT");
        // Up moves the question's cursor from No to Yes.
        GameHost.press(GameHost.UP);
        GameHost.press(GameHost.FIRE);
        assertTrue("the program is still running", GameHost.waitForExit(game));
        assertTrue("the support URL is not requested", GameHost.printed().indexOf("following URL: " + url) >= 0);
    }
}
