/**
 * An empty subclass of GameState, whose inherited fields and methods alone define its behaviour.
 */
class Teams extends GameState {
}
