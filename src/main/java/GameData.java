class GameData extends GameState {

    // GameStateMachine: its menus of options and of the season

    /** The row under the cursor in the menu shown. */
    static int selection;

    /**
     * Keeps the selected row in the four rows shown from scrollOffset, moving the window no
     * further than it has to.
     */
    static void updateScroll() {
        if (selection < scrollOffset) {
            scrollOffset = selection;
        } else if (selection > scrollOffset + 3) {
            scrollOffset = selection - 3;
        }
    }
}
