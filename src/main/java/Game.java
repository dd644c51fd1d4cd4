class Game extends GameState {

    // Tournament

    /** The pairing followed: entry 0 is the member, entry 1 its opponent. */
    static short[] target = new short[2];

    /** The player's side is the first of the followed pairing. */
    static boolean sideFlag;

    /** A row of bytes for each member: byte 1 its rank, the short at 5 its score. */
    static byte[][] cardData;
}
