package config;

/**
 * The on/off options of the 320x240 edition, kept in the save as one bit each.
 */
public class OptionFlags {

    // 21 bits in the save (8 + 8 + the low 5 of a third byte)
    public static boolean[] flags = new boolean[21];

    /** The same flags, on or off by index, as the screens read them through GameState.options. */
    public boolean[] enabled = flags;
}
