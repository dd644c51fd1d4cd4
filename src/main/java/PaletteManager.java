/**
 * Declares no members; everything it holds and does is inherited from ResourceLoader.
 */
class PaletteManager extends ResourceLoader {
}
