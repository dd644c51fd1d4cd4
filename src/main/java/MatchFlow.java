/**
 * Declares no members, so all its fields and methods come from GameState.
 */
class MatchFlow extends GameState {
}
