/**
 * Adds nothing to GameState; any instance carries only the state and methods it inherits.
 */
class TeamData extends GameState {
}
