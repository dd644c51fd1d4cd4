/**
 * Adds no fields or methods; whatever it does, it inherits from GameState.
 */
class Hud extends GameState {
}
