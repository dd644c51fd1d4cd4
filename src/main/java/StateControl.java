/**
 * Declares no members of its own and inherits everything from GameState.
 */
class StateControl extends GameState {
}
