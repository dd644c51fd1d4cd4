/**
 * Declares no members of its own, so it behaves exactly like GameState.
 */
class View extends GameState {
}
