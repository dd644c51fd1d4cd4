class Game extends GameState {

    // Tournament

    /** The pairing followed: entry 0 is the member, entry 1 its opponent. */
    static short[] target = new short[2];

    /** The player's side is the first of the followed pairing. */
    static boolean sideFlag;

    /** A row of bytes for each member: byte 1 its rank, the short at 5 its score. */
    static byte[][] cardData;

    // ScreenController

    /**
     * The name editor's mode: -1 when closed; 3, 4 and 5 while a team, short or player name is
     * entered.
     */
    static int editMode;

    /** The name being entered. */
    static StringBuffer nameBuffer;

    /** The player names of the two loaded teams. */
    static String[][] playerNames;

    /** The item under the cursor in a list. */
    static int selection;

    /** The items of the options menu (text ids). */
    static int[] menuOptions;

    /** Goals of the players of each loaded team. */
    static int[][] playerGoals;

    // ScreenRenderer

    /** The side (0 or 1) the player controls in the match. */
    static int userTeam;

    /** The order of each side's footballers on the lineup screen: for a side, the squad slot of each place. */
    static int[][] slotOrder;

    // GameStateMachine

    /** The ten scores of the board, zeroed when it is compacted. */
    static int[] scores;

    /** The season's rounds, two bytes each: the long or the short schedule, as the season is set. */
    static byte[] schedule;

    // ScreenRenderer

    /** The knockout bracket: the team ids of each round's pairings, the round's start in bracketOffsets. */
    static short[] bracket;

    /** The squad list's sheet: the money icon by a wage. */
    static SpriteSheet hudSprite;

    /** The season is run as a cup (modes 4 and 5). */
    static boolean cupMode;

    /** The group tables: a row per team, its points in column 1 and its result counts after. */
    static int[][] standings;

    // GameStateMachine

    /** The three counters of the season's rounds, restarted with roundIndex when no target is next. */
    static int counterA, counterB, counterC;

    // DealEngine

    /** The two sides of the match, home and away. */
    static MatchState[] sides = MatchState.sides;
}
