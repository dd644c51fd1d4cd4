/**
 * Declares no members; everything it holds and does is inherited from GameState.
 */
class MenuScreen extends GameState {
}
