/**
 * One side of the 320x240 edition's match: its footballers, score and turn state. The statics
 * hold the sides and the match state shared by both.
 */
public class MatchState {
}
