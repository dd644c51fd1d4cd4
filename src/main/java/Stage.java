/**
 * Adds no members; every field and method it has comes from GameState.
 */
class Stage extends GameState {
}
