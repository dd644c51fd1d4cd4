/**
 * Declares no members; all its state and behaviour are those of GameState.
 */
class Progress extends GameState {
}
