/**
 * Has an empty body, so it offers exactly the members it inherits from GameState.
 */
class Headers extends GameState {
}
