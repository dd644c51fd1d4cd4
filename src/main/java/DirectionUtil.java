/**
 * Adds no fields or methods; everything it has comes from SpriteMover.
 */
class DirectionUtil extends SpriteMover {
}
