/**
 * One side of the 320x240 edition's match: its footballers, score and turn state. The statics
 * hold the sides and the match state shared by both.
 */
public class MatchState {

    // SpriteMover

    /** The two sides, by side index. */
    static MatchState[] sides = new MatchState[2];

    /** The side's footballers. */
    Unit[] units;

    /** The side's index in sides. */
    int side;

    /** 1 when a duel compares the footballers' primaryStat, else their secondaryStat. */
    int statMode;

    /** The footballers on the pitch, eleven, in formation order. */
    Unit[] members;

    /** 0 for a side the computer plays. */
    int mode;

    /** The match is paused when not 0. */
    static int pauseState;
}
