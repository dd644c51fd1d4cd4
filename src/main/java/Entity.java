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
}
