/**
 * The sprite instances that the menus draw by name, each bound to its bank of Sprite.sprites.
 * They are made when the class is first used, which is after the banks are created at start-up.
 */
public final class Assets {

    // Banks the instances draw from
    static final int PLAYER_BANK = 0;
    static final int MENU_BANK = 5;
    static final int MATCH_BANK = 6;

    // Menu boxes, arrows, icons and stars
    static final Panel menuArt = new Panel();

    // Pictures of the match screens shown from the menus
    static final Panel matchArt = new Panel();

    // The footballer shown in both kits on the team screen
    static final Actor mascot = new Actor();

    static {
        menuArt.sprite = Sprite.sprites[MENU_BANK];
        matchArt.sprite = Sprite.sprites[MATCH_BANK];
        mascot.sprite = Sprite.sprites[PLAYER_BANK];
    }

    private Assets() {
    }
}
