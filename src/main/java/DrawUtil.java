/**
 * Adds no members of its own and inherits everything from DealEngine.
 */
class DrawUtil extends DealEngine {
}
