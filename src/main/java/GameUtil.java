/**
 * Declares no members of its own; it has only what GameState gives it.
 */
class GameUtil extends GameState {
}
