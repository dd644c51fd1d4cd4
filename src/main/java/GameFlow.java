/**
 * Adds no members, so its code reaches GameState's static state and methods under this name.
 */
class GameFlow extends GameState {
}
