/**
 * A body on the 320x240 edition's pitch, the ball or a footballer (Unit): its position and
 * velocity in pitch units. The statics hold the ball and its state.
 */
public class Entity {

    // Position; z is the height above the pitch
    int x;
    int y;
    int z;

    // Velocity, added to the position each frame
    int vx;
    int vy;

    // UnitSteering

    // The ball; while locked it stays at the feet of the footballer who has it
    static Entity ball;
    static boolean ballLocked, ballReleased;

    // The footballers who play the cutscene
    static Unit cutsceneLead, cutsceneSupport;

    // Time one frame of play adds to the clocks
    static int frameStep;

    // UnitSteering: effects on the pitch

    /** Effects on the pitch, a ring of eight: kind, x, y, z and two parameters each. */
    static int[][] effects = new int[8][6];
    static int effectCount;

    /** Starts an effect of kind at (x, y, z) with parameters a and b. */
    static void spawn(int kind, int x, int y, int z, int a, int b) {
        int[] effect = effects[effectCount++ & 7];
        effect[0] = kind;
        effect[1] = x;
        effect[2] = y;
        effect[3] = z;
        effect[4] = a;
        effect[5] = b;
    }

    /** The trail of kind a turning footballer leaves at (x, y). */
    static void emitTrail(int x, int y, int kind) {
        spawn(kind, x, y, 0, -1, -1);
    }

    /**
     * The ball comes loose from the footballer's feet and rolls on at half as fast again as he
     * moves; it is still his until someone else takes it.
     */
    static void detach(Unit unit) {
        ballLocked = false;
        Unit.lastToucher = unit;
        ball.vx = unit.vx + (unit.vx >> 1);
        ball.vy = unit.vy + (unit.vy >> 1);
    }
}
