/**
 * Declares no members, so all its state and behaviour come from GameState.
 */
class Painter extends GameState {
}
