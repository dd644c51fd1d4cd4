/**
 * Adds no members of its own and inherits everything from GameState.
 */
class ByteReader extends GameState {
}
