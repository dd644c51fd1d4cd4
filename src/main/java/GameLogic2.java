/**
 * Empty subclass whose name reaches every static field and method GameState holds.
 */
class GameLogic2 extends GameState {
}
