/**
 * Declares no members, so everything it offers comes from GameState as it is.
 */
class TeamSides extends GameState {
}
