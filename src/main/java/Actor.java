/**
 * A footballer. Besides his place on the pitch he carries his squad details (slot, position,
 * formation row and column, rating), his match record (cards, minutes, fatigue, goals, assists
 * and the counts the match rating is made of) and what he is doing (action, pose, direction).
 *
 * The statics name the footballers the play turns on (the ball's holder, the one the user
 * controls, the camera's targets, ...) and the state of the shot and kick bars.
 */
public class Actor extends Panel {

    // Running speed and reach of a keeper, and of everybody else
    static final int KEEPER_MOVE_POINTS = 14;
    static final int KEEPER_HIT_POINTS = 1728;
    static final int MOVE_POINTS = 16;
    static final int HIT_POINTS = 1024;

    // aiMode: play in the formation; stand still where put (off the pitch before a kick-off)
    static final int AI_PLAY = 0;
    static final int AI_WAIT = 4;

    // action: nothing special; a shot; a pass
    static final int ACTION_NONE = 0;
    static final int ACTION_SHOT = 3;
    static final int ACTION_PASS = 4;

    // shotState once the shot has been struck
    static final int SHOT_STRUCK = 4;

    // pose: standing, running, kicking; the animation played is pose * 8 + direction
    static final int POSE_STAND = 0;
    static final int POSE_RUN = 1;
    static final int POSE_KICK = 2;

    // Frames a kick lasts
    private static final int KICK_FRAMES = 8;
    // Distance from the goal line within which the holder shoots
    private static final int SHOT_RANGE = 40 << 10;
    // Speed and lift of a shot and of a pass
    private static final int SHOT_SPEED = 3 << 10;
    private static final int SHOT_LIFT = 384;
    private static final int PASS_SPEED = 2 << 10;
    // An opponent this near makes the holder pass, to a team-mate at least PASS_GAIN nearer the
    // goal
    private static final int PRESSURE = 4 << 10;
    private static final int PASS_GAIN = 8 << 10;
    // Frames after taking the ball in which it cannot be taken off the new holder
    private static final int SHIELD_FRAMES = 15;
    // A keeper goes for the ball only while it is this near his goal line
    private static final int KEEPER_ZONE = 24 << 10;
    // Distance of the carried ball in front of its holder
    private static final int CARRY = 640;
    // Fatigue is 0 to MAX_FATIGUE and grows this much per minute played
    private static final int FATIGUE_PER_MINUTE = 1;
    private static final int MAX_FATIGUE = 99;

    // Key bits of the canvas for each direction on the screen, 0 up left clockwise to 7 left: the
    // keypad's digit, and for the four straight ones the arrow as well; and the fire key
    private static final int[] WAY_KEYS =
            {128, 1 | 0x4000, 2, 4 | 0x8000, 8, 16 | 0x10000, 32, 64 | 0x20000};
    private static final int KEY_FIRE = 256;
    // inputMode while the user holds fire and the kick bar fills; timerMode meanwhile for a shot
    // and for a pass; the full bar in twelfths
    static final int INPUT_CHARGE = 3;
    private static final int CHARGE_SHOT = 2;
    private static final int CHARGE_PASS = 3;
    private static final int FULL_BAR = 12;
    // The bar the computer's passes show
    private static final int PASS_BAR = 8;
    // Width in pixels of the canvas's shot bar, along which its slider aims
    private static final int AIM_WIDTH = 66;
    // Where a pass goes when no team-mate stands the way it is played
    private static final int PASS_LENGTH = 24 << 10;

    // World vector, 256 long, of each direction on the screen: 0 up left, then clockwise to 7 left
    private static final int[] STEP_X = {110, 177, 227, 176, -110, -177, -227, -176};
    private static final int[] STEP_Y = {-231, -185, -119, 186, 231, 185, 119, -186};

    /** Palette of each side's kit in the footballer sheets. */
    static final byte[] kitColors = {0, 1, 2};

    /** Holds the ball; null while it is loose. */
    static Actor ballOwner;

    /** Last touched the ball. */
    static Actor lastTouch;

    /** Held the ball before the last footballer who took it. */
    static Actor previousHolder;

    /** Struck the last shot; cleared when anybody else takes the ball. */
    static Actor shooter;

    /** Made the last pass; cleared when the other side takes the ball. */
    static Actor passer;

    /** The last pass is meant for him; cleared when anybody takes the ball. */
    static Actor passTarget;

    /** The footballer whose kick the kick bar shows: the holder, or the last one while it is loose. */
    static Actor current;

    /** The footballer the match has picked out, for example for a set piece; null when none. */
    static Actor selected;

    /** The footballer the user controls. */
    static Actor controlled;

    /** Camera targets: focused when set, else active (the holder), else the ball. */
    static Actor focused;
    static Actor active;

    /** Cleared at the start of each match. */
    static Actor command;
    static Actor[] slotNames = new Actor[2];
    static boolean[] flagBits = new boolean[2];

    /** Milliseconds and frames the round has been running. */
    static long elapsed;
    static int stepCount;

    /** On stage 0 the camera takes the focused footballer only once this is above 2. */
    static int turnStep;

    /** Set while the controlled footballer's shot has been struck, so the aim stays put. */
    static boolean timeFrozen;

    /** Set by the canvas once it has kept the aim of the shot in flight. */
    static boolean timeFrozenSaved;

    /** Set while the ball is behind its holder, so it is put just above him in depth order. */
    static boolean shiftUp;

    /**
     * The stretch of the goal line the aim arrow runs along, and the stretch the shot bar spans;
     * equal ends hide the bar.
     */
    static int rangeStart;
    static int rangeEnd;
    static int powerStart;
    static int powerEnd;

    /** Input mode; 3 holds the shot bar's slider still. */
    static int inputMode;

    /**
     * The kick bar: timerMode says what is being charged (2 and 3, or 5 from timerLevel 3 show
     * the bar), timerLevel fills it in twelfths, extraTimer marks a second level, and the bar
     * stays up until the canvas's frame count reaches timerEnd.
     */
    static int timerMode;
    static int timerLevel;
    static int extraTimer;
    static long timerEnd;

    /** Direction held on the keypad, -1 for none. */
    static int heldDirection = -1;

    // The footballer of each side who goes for the ball
    private static Actor[] chasers = new Actor[2];

    // Frames the holder has had the ball
    private static int heldFrames;

    Team team;

    /** Place in the team's line-up: 0 is the keeper, 1 to 10 the others. */
    int slot;

    /** Index of his name in the canvas's roster names. */
    int rosterIndex;

    /** 0 keeper, 1 defender, 2 midfielder, 3 forward. */
    int position;

    /** Formation place: column 0 to 33 along the pitch from his own goal, row 0 to 21 across it. */
    int row;
    int column;

    int rating;

    /** 0 while he is on the pitch; anything else keeps him off it. */
    int status;

    /** 0 no card, 1 booked, 2 sent off. */
    int cardState;

    /** Bookings of this match. */
    int marks;

    /** Match minutes counted into his fatigue so far. */
    int minutes;

    /** 0 fresh to 99 spent; slows him down. */
    int fatigue;

    /** Goals and assists of this match, and the counts his match rating is made of: balls won,
     * passes and shots. rank is the rating worked out after the match, 3 to 10. */
    int hits;
    int assists;
    int statA;
    int statB;
    int statC;
    int rank;

    /** Frames spent waiting while the match is paused. */
    long idleTicks;

    /** Whether the footballer plays in the tutorial's current drill. */
    boolean enabled = true;

    /** True while he is the footballer the user controls. */
    boolean chosen;

    /** 1 when he plays in goal, 0 otherwise. */
    int goalkeeper;

    /** Running speed in steps of 64 world units a frame, and reach for the ball in world units. */
    int movePoints = MOVE_POINTS;
    int hitPoints = HIT_POINTS;

    /** Facing: 0 up left on the screen, then clockwise to 7 left. */
    int direction;

    int action;
    int pose;
    int shotState;
    int aiMode;

    /** Non-zero when he speaks in the match's talk, and the row of his icon there. */
    int voice;
    int iconRow;

    // Frames left of the kick being made
    private int actionTimer;

    /**
     * Runs once each play frame after the objects have moved: hands a loose ball to the nearest
     * footballer within reach, lets an opponent take it off its holder, carries a held ball, and
     * keeps the shared footballers and the bars up to date.
     */
    static void updateAll() {
        stepCount++;
        Panel ball = Panel.ball;
        chasers[0] = null;
        chasers[1] = null;
        int[] chaserDistance = {Integer.MAX_VALUE, Integer.MAX_VALUE};
        Actor taker = null;
        int takerDistance = Integer.MAX_VALUE;
        for (int i = 0; i < Panel.count; i++) {
            if (!(Panel.all[i] instanceof Actor)) {
                continue;
            }
            Actor f = (Actor) Panel.all[i];
            f.chosen = false;
            if (!f.onPitch()) {
                continue;
            }
            int distance = Math.abs(f.posX - ball.posX) + Math.abs(f.posY - ball.posY);
            int side = f.side();
            if (distance < chaserDistance[side] && (f.goalkeeper == 0 || f.nearOwnGoal(ball))) {
                chaserDistance[side] = distance;
                chasers[side] = f;
            }
            boolean canReach = f.action == ACTION_NONE && ball.posZ < f.hitPoints
                    && (ballOwner == null ? distance < f.hitPoints
                            : heldFrames > SHIELD_FRAMES && distance < f.hitPoints >> 1);
            if (canReach && distance < takerDistance
                    && (ballOwner == null || ballOwner.team != f.team)) {
                taker = f;
                takerDistance = distance;
            }
        }
        if (taker != null && !Match.stopsPlay(taker)) {
            taker.takeBall();
        }
        heldFrames++;

        if (ballOwner != null) {
            ball.posX = ballOwner.posX + (STEP_X[ballOwner.direction] * CARRY >> 8);
            ball.posY = ballOwner.posY + (STEP_Y[ballOwner.direction] * CARRY >> 8);
            ball.posZ = 0;
            ball.vx = ballOwner.vx;
            ball.vy = ballOwner.vy;
            ball.vz = 0;
            current = ballOwner;
        }
        active = ballOwner;
        shiftUp = ballOwner != null && ballOwner.direction <= 2;

        // The user controls his side's holder, or else the one going for the ball
        Actor user = null;
        if (ballOwner != null && userSide(ballOwner.team)) {
            user = ballOwner;
        } else {
            for (int side = 0; side < 2; side++) {
                if (chasers[side] != null && userSide(chasers[side].team)) {
                    user = chasers[side];
                }
            }
        }
        if (controlled == null || controlled.shotState != SHOT_STRUCK) {
            controlled = user;
        }
        if (controlled != null) {
            controlled.chosen = true;
        }
        // The kick bar fills only while the user's footballer holds the ball
        if (controlled == null || controlled != ballOwner) {
            inputMode = 0;
            timerMode = 0;
        }

        // The aim runs along the goal mouth, widened the further the shooter stands from it
        if (controlled != null && controlled.shotState != SHOT_STRUCK) {
            if (controlled.canShoot()) {
                int half = GOAL_HALF_WIDTH + (controlled.goalDistance() >> 2);
                powerStart = rangeStart = -half;
                powerEnd = rangeEnd = half;
            } else {
                powerStart = powerEnd = rangeStart = rangeEnd = 0;
            }
        } else if (controlled == null) {
            powerStart = powerEnd = rangeStart = rangeEnd = 0;
        }
        timeFrozen = controlled != null && controlled.shotState == SHOT_STRUCK;
        if (!timeFrozen) {
            timeFrozenSaved = false;
        }
    }

    /**
     * Moves him by his velocity, keeps him on the playing area, ends a kick once its time is up
     * and picks the animation for what he is doing.
     */
    void update() {
        super.update();
        if (actionTimer > 0 && --actionTimer == 0) {
            action = ACTION_NONE;
            shotState = 0;
        }
        if (team == null) {
            return;
        }
        if (aiMode != AI_WAIT) {
            int endX = GOAL_LINE + (4 << 10);
            int endY = TOUCH_LINE + (4 << 10);
            posX = Math.max(-endX, Math.min(endX, posX));
            posY = Math.max(-endY, Math.min(endY, posY));
        }
        if (vx != 0 || vy != 0) {
            direction = directionOf(vx, vy);
        }
        pose = action != ACTION_NONE ? POSE_KICK : vx != 0 || vy != 0 ? POSE_RUN : POSE_STAND;
        setAnimation(pose * 8 + direction, false);
    }

    /**
     * Decides this frame's move. The footballer the user controls is steered by the keys (see
     * playUser) in open play, and as the taker of a penalty once he has the ball. Else the holder
     * shoots when in range, passes when an opponent is close, and runs at goal otherwise; a
     * keeper facing a struck penalty dives the way the user chose; the footballer a pass is meant for, and the footballer of each side nearest a ball his
     * side does not hold, go for it; the others run to their formation places. A footballer off
     * the pitch, waiting or kicking keeps still.
     */
    void think() {
        if (!onPitch() || action != ACTION_NONE) {
            vx = 0;
            vy = 0;
            return;
        }
        if (this == controlled && userSide(team)
                && (Match.eventType == Match.OPEN_PLAY || Match.eventType == Match.PENALTY && this == ballOwner)) {
            playUser();
            return;
        }
        Panel ball = Panel.ball;
        if (this == ballOwner) {
            Actor mate;
            if (canShoot()) {
                // Shots are spread about the goal mouth, wider the lower the difficulty (0 to 5),
                // so that below 2 some go wide
                int spread = GOAL_HALF_WIDTH * (6 - GameCanvas.difficulty) / 4;
                int aim = GameCanvas.randomRange(-spread, spread);
                kick(attackEnd(), aim, SHOT_SPEED, SHOT_LIFT, ACTION_SHOT, FULL_BAR);
            } else if (underPressure() && (mate = passReceiver()) != null) {
                passTarget = mate;
                kick(mate.posX, mate.posY, PASS_SPEED, 0, ACTION_PASS, PASS_BAR);
            } else {
                runTo(attackEnd(), 0);
                // Running with the ball is slower
                vx -= vx >> 3;
                vy -= vy >> 3;
            }
            return;
        }
        if (this == Match.rival && Match.direction != 0 && shooter == Match.setPieceTaker) {
            // The keeper facing a penalty dives the way the user chose once it is struck
            runTo(posX, Match.direction * (GOAL_HALF_WIDTH >> 1));
            return;
        }
        boolean chase = this == chasers[side()] && (ballOwner == null || ballOwner.team != team);
        if (this == passTarget || chase) {
            // Where the ball will be after this frame
            runTo(ball.posX + ball.vx, ball.posY + ball.vy);
            return;
        }
        // The keeper keeps between the ball and the middle of his goal
        int homeY = homeY();
        runTo(homeX(), goalkeeper != 0 ? homeY + (ball.posY - homeY >> 3) : homeY);
    }

    /**
     * True while he can shoot: he holds the ball on the pitch within shooting range of the goal
     * he attacks, or his shot has just been struck.
     */
    boolean canShoot() {
        return shotState == SHOT_STRUCK
                || this == ballOwner && onPitch() && action == ACTION_NONE && goalDistance() < SHOT_RANGE;
    }

    /**
     * Adds the minutes played up to match minute m to his fatigue. A minute earlier than the last
     * one (a new match) is only taken as the new count.
     */
    void setMinutes(int m) {
        if (m == minutes) {
            return;
        }
        if (m > minutes) {
            fatigue = Math.min(MAX_FATIGUE, fatigue + (m - minutes) * FATIGUE_PER_MINUTE);
        }
        minutes = m;
    }

    /** Stops him and sends him back to his formation place, facing the goal he attacks. */
    void reset() {
        reset(false);
    }

    /**
     * Stops him: no velocity, no kick, standing, and without the ball. Unless stay is true he is
     * also put on his formation place, facing the goal he attacks.
     */
    void reset(boolean stay) {
        vx = 0;
        vy = 0;
        vz = 0;
        action = ACTION_NONE;
        actionTimer = 0;
        shotState = 0;
        pose = POSE_STAND;
        idleTicks = 0;
        if (ballOwner == this) {
            ballOwner = null;
        }
        if (!stay && team != null) {
            posX = homeX();
            posY = homeY();
            posZ = 0;
            direction = team.attacksRight ? 3 : 7;
        }
        setAnimation(pose * 8 + direction, true);
    }

    /** Clears what a match counts: goals, assists, rating counts, minutes and fatigue. */
    void clear() {
        hits = 0;
        assists = 0;
        statA = 0;
        statB = 0;
        statC = 0;
        minutes = 0;
        fatigue = 0;
    }

    /** Drawn in his side's kit. */
    int drawPalette() {
        return team == null ? sprite.palette : kitColors[side()];
    }

    // True for the side the user plays
    private static boolean userSide(Team t) {
        return t.controlType == 0;
    }

    // True when he takes part in the play
    private boolean onPitch() {
        return team != null && status == 0 && aiMode != AI_WAIT && enabled;
    }

    // Index of his side, 0 or 1
    private int side() {
        return team.index & 1;
    }

    // x of the goal line he attacks
    private int attackEnd() {
        return team.attacksRight ? GOAL_LINE : -GOAL_LINE;
    }

    // Distance along the pitch to the goal line he attacks
    private int goalDistance() {
        return Math.abs(attackEnd() - posX);
    }

    // True when the ball is near the goal line he defends
    private boolean nearOwnGoal(Panel ball) {
        return Math.abs(-attackEnd() - ball.posX) < KEEPER_ZONE;
    }

    // Formation place in world units; a side attacking left has its formation turned round
    private int homeX() {
        return team.worldX(column);
    }

    private int homeY() {
        return team.worldY(row);
    }

    // Runs towards (x, y) at his speed, slowed by fatigue, and stops on arrival
    private void runTo(int x, int y) {
        int dx = x - posX;
        int dy = y - posY;
        int distance = Math.max(Math.abs(dx), Math.abs(dy));
        int speed = (movePoints << 6) * (200 - fatigue) / 200;
        if (distance <= speed) {
            vx = dx;
            vy = dy;
        } else {
            vx = (int) ((long) dx * speed / distance);
            vy = (int) ((long) dy * speed / distance);
        }
    }

    // True when an opponent on the pitch is within PRESSURE of him
    private boolean underPressure() {
        for (int i = 0; i < Panel.count; i++) {
            if (Panel.all[i] instanceof Actor) {
                Actor f = (Actor) Panel.all[i];
                if (f.team != team && f.onPitch()
                        && Math.abs(f.posX - posX) + Math.abs(f.posY - posY) < PRESSURE) {
                    return true;
                }
            }
        }
        return false;
    }

    // The team-mate furthest towards the goal he attacks, at least PASS_GAIN ahead of him, or null
    private Actor passReceiver() {
        Actor best = null;
        int bestGain = 0;
        for (int i = 0; i < Panel.count; i++) {
            if (Panel.all[i] instanceof Actor) {
                Actor f = (Actor) Panel.all[i];
                int gain = goalDistance() - f.goalDistance();
                if (f != this && f.team == team && f.onPitch() && gain > bestGain && gain >= PASS_GAIN) {
                    best = f;
                    bestGain = gain;
                }
            }
        }
        return best;
    }

    /**
     * The user's move. The arrows, or the keypad's digits, run him the way they point (in open
     * play) and heldDirection keeps that way; with no direction held he runs to meet a pass meant
     * for him, and else stands still. While he holds the ball, fire held fills the kick bar a
     * twelfth a frame (inputMode INPUT_CHARGE keeps the canvas's slider still meanwhile) and
     * letting it go kicks as hard as the bar is full: a shot at the point of the aim range the
     * slider stands on when he can shoot, else a pass to the team-mate the way he runs or faces,
     * or into the space there when nobody stands that way.
     */
    private void playUser() {
        int way = -1;
        for (int d = 0; d < 8; d++) {
            if (GameCanvas.hasHeldKey(WAY_KEYS[d])) {
                way = d;
            }
        }
        if (way >= 0 && Match.eventType == Match.OPEN_PLAY) {
            heldDirection = way;
            runTo(posX + (STEP_X[way] << 8), posY + (STEP_Y[way] << 8));
            if (this == ballOwner) {
                vx -= vx >> 3;
                vy -= vy >> 3;
            }
        } else if (this == passTarget) {
            // The pass is met where the ball will be after this frame
            runTo(Panel.ball.posX + Panel.ball.vx, Panel.ball.posY + Panel.ball.vy);
        } else {
            vx = 0;
            vy = 0;
        }
        if (this != ballOwner) {
            return;
        }
        if (GameCanvas.hasHeldKey(KEY_FIRE)) {
            if (inputMode != INPUT_CHARGE) {
                inputMode = INPUT_CHARGE;
                timerMode = canShoot() ? CHARGE_SHOT : CHARGE_PASS;
                timerLevel = 0;
            }
            if (timerLevel < FULL_BAR) {
                timerLevel++;
            }
        } else if (inputMode == INPUT_CHARGE) {
            int level = timerLevel;
            inputMode = 0;
            timerMode = 0;
            if (canShoot()) {
                int aim = rangeStart + (rangeEnd - rangeStart)
                        * (GameCanvas.highScore - GameCanvas.screenX) / AIM_WIDTH;
                kick(attackEnd(), aim, SHOT_SPEED * (4 + level) / 16, SHOT_LIFT * level / 8,
                        ACTION_SHOT, level);
            } else {
                int toward = heldDirection != -1 ? heldDirection : direction;
                int speed = PASS_SPEED * (4 + level) / 8;
                Actor mate = mateToward(toward);
                if (mate != null) {
                    passTarget = mate;
                    kick(mate.posX, mate.posY, speed, 0, ACTION_PASS, level);
                } else {
                    kick(posX + STEP_X[toward] * (PASS_LENGTH >> 8),
                            posY + STEP_Y[toward] * (PASS_LENGTH >> 8), speed, 0, ACTION_PASS, level);
                }
            }
        }
    }

    // The nearest team-mate on the pitch within about a third of a turn around direction way from
    // him, or null
    private Actor mateToward(int way) {
        Actor best = null;
        int bestAlong = Integer.MAX_VALUE;
        for (int i = 0; i < Panel.count; i++) {
            if (Panel.all[i] instanceof Actor) {
                Actor f = (Actor) Panel.all[i];
                int dx = f.posX - posX;
                int dy = f.posY - posY;
                int along = dx * STEP_X[way] + dy * STEP_Y[way] >> 8;
                int across = Math.abs(dx * STEP_Y[way] - dy * STEP_X[way]) >> 8;
                if (f != this && f.team == team && f.onPitch() && across < 2 * along
                        && along < bestAlong) {
                    best = f;
                    bestAlong = along;
                }
            }
        }
        return best;
    }

    // Kicks the ball towards (x, y) and starts the kick, which the kick bar shows level twelfths
    // strong
    private void kick(int x, int y, int speed, int lift, int what, int level) {
        Panel ball = Panel.ball;
        int dx = x - ball.posX;
        int dy = y - ball.posY;
        int distance = Math.max(1, Math.max(Math.abs(dx), Math.abs(dy)));
        ball.vx = (int) ((long) dx * speed / distance);
        ball.vy = (int) ((long) dy * speed / distance);
        ball.vz = lift;
        ballOwner = null;
        lastTouch = this;
        current = this;
        action = what;
        actionTimer = KICK_FRAMES;
        // The kick bar shows the kick's strength for a second
        timerLevel = level;
        timerEnd = GameCanvas.lastTickTime + 20;
        vx = 0;
        vy = 0;
        if (what == ACTION_SHOT) {
            shooter = this;
            shotState = SHOT_STRUCK;
            statC++;
        } else {
            passer = this;
            statB++;
            Match.offsideTarget = Match.offsideEnabled && passTarget != null && passTarget.offside()
                    ? passTarget : null;
        }
    }

    /** True when other comes at him from behind: running the way he faces. */
    boolean chasedBy(Actor other) {
        return other.vx * (long) STEP_X[direction] + other.vy * (long) STEP_Y[direction] > 0;
    }

    // True when he stands offside: in the half he attacks, nearer its goal line than the ball and
    // than the second-last opponent
    private boolean offside() {
        int depth = goalDistance();
        if (depth >= GOAL_LINE || depth >= Math.abs(attackEnd() - Panel.ball.posX)) {
            return false;
        }
        int deeper = 0;
        for (int i = 0; i < Panel.count; i++) {
            if (Panel.all[i] instanceof Actor) {
                Actor f = (Actor) Panel.all[i];
                if (f.team != null && f.team != team && f.status == 0
                        && Math.abs(attackEnd() - f.posX) <= depth) {
                    deeper++;
                }
            }
        }
        return deeper < 2;
    }

    // Takes the ball, loose or off an opponent
    private void takeBall() {
        if (lastTouch != null && lastTouch != this) {
            previousHolder = lastTouch;
        }
        if (passer != null && passer.team != team) {
            passer = null;
        }
        if (shooter != this) {
            shooter = null;
        }
        ballOwner = this;
        lastTouch = this;
        passTarget = null;
        heldFrames = 0;
        statA++;
    }

    // Direction on the screen of a move by (dx, dy) in the world
    private static int directionOf(int dx, int dy) {
        int sx = (dx * 325 >> 8) + (dy * 310 >> 8);
        int sy = (dy * 103 >> 8) - (dx * 109 >> 8);
        int ax = Math.abs(sx);
        int ay = Math.abs(sy);
        if (ay * 256L < ax * 106L) {
            return sx > 0 ? 3 : 7;
        }
        if (ax * 256L < ay * 106L) {
            return sy > 0 ? 5 : 1;
        }
        if (sx > 0) {
            return sy > 0 ? 4 : 2;
        }
        return sy > 0 ? 6 : 0;
    }
}
