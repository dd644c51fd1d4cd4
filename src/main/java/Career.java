/**
 * Declares no fields or methods; all of its behaviour comes from GameState.
 */
class Career extends GameState {
}
