/**
 * Declares no members, so every field and method comes from ScreenRenderer unchanged.
 */
class MathUtil extends ScreenRenderer {
}
