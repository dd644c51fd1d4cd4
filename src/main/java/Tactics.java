/**
 * Declares no fields or methods; all behaviour is inherited from GameState.
 */
class Tactics extends GameState {
}
