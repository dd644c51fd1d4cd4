/**
 * Declares no members, so it behaves exactly as ScreenRenderer does, nothing overridden.
 */
class MenuHelper extends ScreenRenderer {
}
