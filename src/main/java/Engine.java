/**
 * Adds nothing to GameState: no fields, methods or constructors of its own.
 */
class Engine extends GameState {
}
