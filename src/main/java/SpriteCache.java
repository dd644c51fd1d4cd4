/**
 * Declares nothing of its own, so it behaves exactly as GameState does.
 */
class SpriteCache extends GameState {
}
