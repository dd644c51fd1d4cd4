/**
 * Declares nothing itself; every member it has comes from ScreenRenderer, which it extends.
 */
class Helpers extends ScreenRenderer {
}
