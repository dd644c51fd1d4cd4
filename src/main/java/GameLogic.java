/**
 * Adds no members; it exposes DealEngine's inherited fields and methods under this name.
 */
class GameLogic extends DealEngine {
}
