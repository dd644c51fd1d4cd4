/**
 * Declares no members; every field and method it has is inherited from GameState.
 */
class MoveRules extends GameState {
}
