import java.lang.reflect.Field;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A red card shown to the user's footballer in a cup match is kept in the record store
 * record_redcard at full time, and keeps him out of the next match's starting line-up.
 */
public class RedCardTest {

    @Test
    public void aRedCardCarriesToTheNextMatchOfTheCup() throws Exception {
        GameHost.captureConsole();
        GameHost.toMainMenu();
        GameHost.press(GameHost.DOWN);
        GameHost.press(GameHost.DOWN);
        assertEquals(2, GameHost.intOf("cursor"));
        step(GameHost.FIRE, "screenId", 129);
        // The first cup (chapter 0): its message, options, team board with the slots filled,
        // group table, next fixture, kits, tactics and line-up.
        step(GameHost.FIRE, "screenId", 123);
        step(GameHost.FIRE, "screenId", 102);
        step(GameHost.FIRE, "screenId", 103);
        step(GameHost.LEFT_SOFT, "cursorIndex", 32);
        step(GameHost.LEFT_SOFT, "screenId", 114);
        toLineUp();
        step(GameHost.LEFT_SOFT, "gameState", 4);
        Field card = field(players()[0], "cardState");
        card.setInt(players()[5], 2);
        GameHost.set("timeLeftMs", Integer.valueOf(6000));
        assertTrue("half-time is not shown", GameHost.waitFor("gameState", 2, 90000));
        Thread.sleep(1000);
        step(GameHost.FIRE, "bossRemaining", 2);
        assertTrue("full time is not shown", GameHost.waitFor("gameState", 2, 90000));
        Thread.sleep(1000);
        // The store keeps 11 big-endian ints for each of five competitions; the first cup is the
        // second group.
        RecordStore store = RecordStore.openRecordStore("record_redcard", false);
        byte[] cards = store.getRecord(1);
        store.closeRecordStore();
        assertEquals("the red card is not stored", 2, cards[(11 + 5) * 4 + 3]);

        step(GameHost.FIRE, "screenId", 115);
        step(GameHost.FIRE, "screenId", 114);
        toLineUp();
        assertEquals(2, card.getInt(players()[5]));
        GameHost.press(GameHost.LEFT_SOFT);
        Thread.sleep(2000);
        assertEquals("the sent-off footballer starts", 51, GameHost.intOf("screenId"));
        assertEquals(2, GameHost.intOf("gameState"));
        String exception = GameHost.printedException();
        assertNull(exception, exception);
    }

    private static void toLineUp() throws Exception {
        step(GameHost.LEFT_SOFT, "screenId", 116);
        step(GameHost.LEFT_SOFT, "screenId", 104);
        step(GameHost.FIRE, "screenId", 105);
        step(GameHost.FIRE, "screenId", 51);
    }

    private static void step(int key, String name, int value) throws Exception {
        GameHost.press(key);
        assertTrue(name + " does not become " + value + " (screen " + GameHost.intOf("screenId") + ")",
                GameHost.waitFor(name, value, 30000));
        Thread.sleep(500);
    }

    private static Object[] players() throws Exception {
        Object team = GameHost.get("Match", "player2");
        return (Object[]) field(team, "players").get(team);
    }

    private static Field field(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
