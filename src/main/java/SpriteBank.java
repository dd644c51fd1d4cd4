/**
 * Adds no fields or methods; all its behaviour is inherited from GameState.
 */
class SpriteBank extends GameState {
}
