/**
 * Adds nothing to GameState, so instances behave exactly as GameState does.
 */
class StateManager extends GameState {
}
