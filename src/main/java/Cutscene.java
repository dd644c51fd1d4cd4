/**
 * Adds nothing to GameState: no fields, methods or constructors of its own.
 */
class Cutscene extends GameState {
}
