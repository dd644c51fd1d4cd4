/**
 * Adds nothing to GameState: its body is empty, so it holds only inherited members.
 */
class Geometry extends GameState {
}
