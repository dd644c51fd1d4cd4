/**
 * The sheets the 320x240 menu screens draw from besides their icons: the overlay drawn over the
 * board and the tables' title bar, and the squad screens' panel art.
 */
class ScreenSheets {

    /** The art drawn over the board and under the tables' titles. */
    final SpriteSheet overlay = new SpriteSheet();

    /** The frames and pieces of the squad screens' panels. */
    final SpriteSheet panel = new SpriteSheet();

    /** The soft keys' art along the bottom of the screen. */
    final SpriteSheet sprites = new SpriteSheet();
}
