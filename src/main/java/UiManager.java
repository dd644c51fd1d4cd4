/**
 * Declares nothing of its own, so all of its state and methods are inherited from GameState.
 */
class UiManager extends GameState {
}
