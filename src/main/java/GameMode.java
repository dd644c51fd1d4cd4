/**
 * Declares no members, so GameState's inherited static state is reached under this name.
 */
class GameMode extends GameState {
}
