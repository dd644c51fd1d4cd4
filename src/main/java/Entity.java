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
}
