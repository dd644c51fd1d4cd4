/**
 * The 320x240 edition's main class: its canvas, and the state that its screens, menus and match
 * keep in static fields. The edition's files reach it under several names (Game, GameData,
 * Screens, ...), each a class extending this one or the class that holds the member they use.
 */
public class GameState extends AppCanvas {

    // SoundManager

    /** While set, the sound thread holds its requests and keeps slot 0 stopped. */
    static boolean soundSuspended;

    /** Set when a music cue (0, 2 or 3) is requested, cleared once its player has started. */
    static boolean musicStartPending;

    /**
     * The sound thread has stopped the music on a stop request: a start still waiting is void,
     * and the menu music may start again on the next visit.
     */
    static void onSoundStopped() {
        musicStartPending = false;
        musicStarted = false;
    }

    /**
     * Little-endian, as the sound table's count and offsets are stored: readInt({1,2,3,4}, 0) is
     * 0x04030201.
     */
    static int readInt(byte[] data, int offset) {
        return (data[offset + 3] & 0xFF) << 24 | (data[offset + 2] & 0xFF) << 16
            | (data[offset + 1] & 0xFF) << 8 | (data[offset] & 0xFF);
    }

    // MonitorThread

    /** The clock MonitorThread measures against, in milliseconds. */
    static long currentTime;

    /** currentTime when the watched task was last seen active. */
    static long lastTime;

    /** True from the watched task's last activity until timeout has passed since it. */
    static boolean timerActive;

    /** How long, in milliseconds, timerActive outlasts the watched task's last activity. */
    static long timeout;

    // ScreenController

    /** Set once the menu music cue has been started on this visit to the main menu. */
    static boolean musicStarted;
}
