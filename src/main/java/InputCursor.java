/**
 * Declares no members; its state and behaviour are exactly those of GameState.
 */
class InputCursor extends GameState {
}
