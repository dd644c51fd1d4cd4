/**
 * A footballer on the 320x240 edition's pitch: position, movement and the ball it carries. The
 * statics hold the footballers that the match picks out (controlled, selected, leading, ...).
 */
public class Unit extends Entity {
}
