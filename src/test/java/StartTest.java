/*
 * Starts the program and waits for gameState 9, the sound question, then answers it with the left
 * soft key. After that the menus must reach gameState 2 and screen 101 with the cursor at 0, and a
 * right press must move the cursor.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The start: logo and loading steps, the sound question, then the main menu. */
public class StartTest {

    @Test
    public void startReachesTheMainMenu() throws Exception {
        GameHost.start();
        assertTrue("the sound question is not shown", GameHost.waitFor("gameState", 9, 60000));
        GameHost.press(GameHost.LEFT_SOFT);
        assertTrue("the menus are not reached", GameHost.waitFor("gameState", 2, 10000));
        assertTrue("the main menu is not shown", GameHost.waitFor("screenId", 101, 10000));
        assertEquals(0, GameHost.intOf("cursor"));
        Thread.sleep(1000);
        GameHost.press(GameHost.RIGHT);
        assertTrue("the right key does not move the cursor", GameHost.intOf("cursor") != 0);
    }
}
