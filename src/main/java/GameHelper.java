/**
 * Declares nothing itself; GameState's inherited static fields and methods serve under this name.
 */
class GameHelper extends GameState {
}
