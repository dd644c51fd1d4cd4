class Icons extends GameState {

    /** The icon sheets: 6 holds the scroll arrows of the help pages. */
    static SpriteSheet[] sheets;
}
