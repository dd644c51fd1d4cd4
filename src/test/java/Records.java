import java.lang.reflect.Method;

import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;

/** Reads the game's record stores as the emulator keeps them, and runs the game's own load code. */
final class Records {

    private Records() {
    }

    /** Record 1 of the store, or null when the store or the record does not exist. */
    static byte[] read(String name) throws Exception {
        RecordStore store;
        try {
            store = RecordStore.openRecordStore(name, false);
        } catch (Exception e) {
            return null;
        }
        try {
            return store.getNumRecords() > 0 ? store.getRecord(1) : null;
        } finally {
            store.closeRecordStore();
        }
    }

    /** Big-endian int at offset, as the game writes it. */
    static int intAt(byte[] record, int offset) {
        return (record[offset] & 0xFF) << 24 | (record[offset + 1] & 0xFF) << 16 | (record[offset + 2] & 0xFF) << 8
                | record[offset + 3] & 0xFF;
    }

    /** Calls a static method of the canvas that takes one boolean, as the program's load steps do. */
    static void run(String method, boolean save) throws Exception {
        Class canvas = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass("GameCanvas");
        Method m = canvas.getDeclaredMethod(method, boolean.class);
        m.setAccessible(true);
        m.invoke(null, Boolean.valueOf(save));
    }
}
