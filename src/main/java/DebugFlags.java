import javax.microedition.media.Player;

/**
 * A task that MonitorThread watches: while the task has a handler and the flag is on, the monitor
 * keeps GameState's timer active.
 */
class DebugFlags {

    /** The player the task works through, null when it has none. */
    Player handler;

    /** Set while the watched task is active. */
    static boolean enabled;

    static boolean isEnabled() {
        return enabled;
    }
}
