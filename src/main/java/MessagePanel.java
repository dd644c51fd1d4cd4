/**
 * Declares no members; all its state and behaviour are those of GameState.
 */
class MessagePanel extends GameState {
}
