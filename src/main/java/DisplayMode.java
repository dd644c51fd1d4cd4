/**
 * Declares nothing of its own, so it behaves exactly like GameState.
 */
class DisplayMode extends GameState {
}
