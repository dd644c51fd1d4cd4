/**
 * Adds no fields or methods; it behaves exactly as the GameState it extends.
 */
class Transitions extends GameState {
}
