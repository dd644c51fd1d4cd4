/**
 * One side of the match: its eleven footballers in line-up order (the keeper in slot 0), the
 * formation they stand in, the goals it has scored and the end it attacks.
 *
 * Formation places are cells of a grid laid over the pitch as the team sees it: column 0 to 33
 * runs from its own goal line to the other one, row 0 to 21 from one touch line to the other.
 * A formation comes from the records of GameCanvas.bundleData (the resource /f), FORMATION_SIZE
 * bytes each: bytes 1 and 2 hold the number of defenders and of midfielders as ASCII digits (the
 * other outfield players are forwards), and from byte 5 on each of the ten outfield players has
 * six bytes, of which the first two are his place as signed offsets from the centre of the grid,
 * along the pitch and across it.
 */
final class Team {

    /** Bytes of one formation record. */
    static final int FORMATION_SIZE = 67;

    // Offsets in a formation record: the two line counts, and the first outfield place
    private static final int LINE_COUNTS = 1;
    private static final int PLACES = 5;
    private static final int PLACE_SIZE = 6;

    // Lines a formation has without a record: defenders and midfielders, the rest forwards
    private static final int DEFAULT_DEFENDERS = 4;
    private static final int DEFAULT_MIDFIELDERS = 4;

    // Grid cell the offsets of a record start from, and the grid's last column and row
    private static final int CENTRE_COLUMN = 16;
    private static final int CENTRE_ROW = 10;
    private static final int LAST_COLUMN = 33;
    private static final int LAST_ROW = 21;

    // The keeper's place: in front of his goal line, in the middle of it
    private static final int KEEPER_COLUMN = 1;

    // Column offset of each line without a record, and the rows a line spreads over either side
    // of the middle
    private static final int[] LINE_OFFSET = {0, -10, 0, 10};
    private static final int LINE_SPREAD = 12;

    // A quarter of the ball's distance from the halfway line is how far the formation follows it
    private static final int FOLLOW_SHIFT = 2;

    /** Place of the team in Match.teams: 0 for the user's team, 1 for the opponent. */
    final int index;

    /** 0 while the user plays the team, 1 while the computer does. */
    int controlType;

    /** The footballers; players[i].slot is i. */
    Actor[] players = new Actor[11];

    /** The footballer in slot 0. */
    Actor keeper;

    /** Goals of this match, penalty shoot-out goals included. */
    int goals;

    /** True while the team attacks the goal at positive x. */
    boolean attacksRight;

    /**
     * The tactics set before the match, each -10 to 10: how far the team pushes up along the
     * pitch, and how it plays across it.
     */
    int biasX;
    int biasY;

    /** Index of the formation record the team plays. */
    int formation;

    // Formation place of each slot before the team follows the ball
    private final int[] baseColumn = new int[11];
    private final int[] baseRow = new int[11];

    /**
     * Makes team index, played by the user for 0 and by the computer for 1, with eleven
     * footballers of its own until Panel.init has made the match's objects; from then on the team
     * plays with the footballers Panel.all holds for it (index 0's eleven first).
     */
    Team(int index) {
        this.index = index;
        controlType = index;
        for (int slot = 0; slot < 11; slot++) {
            Actor footballer = new Actor();
            footballer.team = this;
            footballer.slot = slot;
            players[slot] = footballer;
        }
        keeper = players[0];
        takePlayers();
    }

    /**
     * Puts the team in formation f, counted round the records there are: every footballer gets
     * his position (keeper, defender, midfielder, forward) and his formation place.
     */
    void applyFormation(int f) {
        byte[] data = GameCanvas.bundleData;
        int count = data == null ? 0 : data.length / FORMATION_SIZE;
        formation = count == 0 ? f : (f % count + count) % count;
        int record = formation * FORMATION_SIZE;

        int defenders = DEFAULT_DEFENDERS;
        int midfielders = DEFAULT_MIDFIELDERS;
        if (count > 0) {
            defenders = data[record + LINE_COUNTS] - '0';
            midfielders = data[record + LINE_COUNTS + 1] - '0';
            if (defenders < 0 || midfielders < 0 || defenders + midfielders > 10) {
                defenders = DEFAULT_DEFENDERS;
                midfielders = DEFAULT_MIDFIELDERS;
            }
        }

        place(0, 0, KEEPER_COLUMN, CENTRE_ROW);
        for (int slot = 1; slot < 11; slot++) {
            int line;
            int first;
            int size;
            if (slot <= defenders) {
                line = 1;
                first = 1;
                size = defenders;
            } else if (slot <= defenders + midfielders) {
                line = 2;
                first = defenders + 1;
                size = midfielders;
            } else {
                line = 3;
                first = defenders + midfielders + 1;
                size = 10 - defenders - midfielders;
            }
            int along;
            int across;
            if (count > 0) {
                along = data[record + PLACES + (slot - 1) * PLACE_SIZE];
                across = data[record + PLACES + (slot - 1) * PLACE_SIZE + 1];
            } else {
                // Spread the line evenly across the pitch
                along = LINE_OFFSET[line];
                across = -LINE_SPREAD + LINE_SPREAD * (2 * (slot - first) + 1) / size;
            }
            place(slot, line, CENTRE_COLUMN + along, CENTRE_ROW + across);
        }
    }

    /**
     * Runs each play frame before the footballers think: the keeper is whoever stands in slot 0,
     * and the outfield places move along the pitch with the ball, a quarter of its distance from
     * the halfway line.
     */
    void update() {
        keeper = players[0];
        Panel ball = Panel.ball;
        int ballColumn = (((attacksRight ? ball.posX : -ball.posX) >> 8) + 528) >> 5;
        int shift = (ballColumn - CENTRE_COLUMN) >> FOLLOW_SHIFT;
        for (int slot = 1; slot < 11; slot++) {
            players[slot].column =
                    GameCanvas.clamp(baseColumn[slot] + shift, KEEPER_COLUMN, LAST_COLUMN);
        }
    }

    /**
     * Puts the footballers on their kick-off places, standing still until they are let go: the
     * formation drawn back into the team's own half (outfield columns halved), the keeper in his
     * goal, everybody facing the goal he attacks. Their formation places are the formation's own
     * again.
     */
    void takeKickOffPlaces() {
        for (int slot = 0; slot < 11; slot++) {
            Actor footballer = players[slot];
            footballer.column = baseColumn[slot];
            footballer.row = baseRow[slot];
            int column = slot == 0 ? baseColumn[slot] : (baseColumn[slot] + 1) >> 1;
            footballer.posX = worldX(column);
            footballer.posY = worldY(baseRow[slot]);
            footballer.posZ = 0;
            footballer.aiMode = Actor.AI_WAIT;
            footballer.direction = attacksRight ? 3 : 7;
            footballer.reset(true);
        }
    }

    // World x of a grid column, as the team sees the pitch
    int worldX(int column) {
        int x = ((column << 5) - 528) << 8;
        return attacksRight ? x : -x;
    }

    // World y of a grid row, as the team sees the pitch
    int worldY(int row) {
        int y = ((row << 5) - 336) << 8;
        return attacksRight ? y : -y;
    }

    /** Takes the team's eleven from Panel.all, once they exist. */
    void takePlayers() {
        if (Panel.all == null) {
            return;
        }
        for (int slot = 0; slot < 11; slot++) {
            Actor footballer = (Actor) Panel.all[Panel.FIRST_FOOTBALLER + index * 11 + slot];
            footballer.team = this;
            footballer.slot = slot;
            players[slot] = footballer;
        }
        keeper = players[0];
    }

    // Gives the footballer in slot his position and formation place
    private void place(int slot, int position, int column, int row) {
        baseColumn[slot] = GameCanvas.clamp(column, 0, LAST_COLUMN);
        baseRow[slot] = GameCanvas.clamp(row, 0, LAST_ROW);
        Actor footballer = players[slot];
        footballer.position = position;
        footballer.column = baseColumn[slot];
        footballer.row = baseRow[slot];
    }
}
