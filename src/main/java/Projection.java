/**
 * Declares no members, so it behaves exactly as GameState does, nothing overridden.
 */
class Projection extends GameState {
}
