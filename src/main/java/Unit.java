/**
 * A footballer on the 320x240 edition's pitch: position, movement and the ball it carries. The
 * statics hold the footballers that the match picks out (controlled, selected, leading, ...).
 */
public class Unit extends Entity {

    // UnitSteering

    // The team this footballer plays against
    MatchState opponents;

    // Ratings, each kept within its own range
    int pace, shotPower, control, agility, accuracy, stamina, previousStamina;
    int shooting, crossing, tackling, technique, fitness;
    int keeperHandling, keeperPositioning, keeperReach;

    // Ratings derived from the ones above
    int shotRating, crossRating, kickStrength, aimSpread, reactionRange;

    // Bits of the footballer's special traits
    int traits;

    // Speeds: walking, running, dribbling at each, lunging, and the step of the current move
    int walkSpeed, runSpeed, dribbleSpeed, dribbleRunSpeed, lungeSpeed, stepSpeed;
    int accelX, accelY;
    boolean walking, sprinting;

    // The controller (player) steering the footballer, and whether the computer plays him
    int controller;
    boolean aiControlled;

    // The action under way, its parameter, and when it acts
    int action, actionParam;
    long actionAt, readyAt, cooldownUntil, waitUntil;

    // The computer's plan: its intent and task, the task waiting for a human, the follow-up
    int aiIntent, aiTask, pendingTask, followUp;

    // The animation playing, the sequence it belongs to, and the charged kick's frame holds
    int animation, sequenceId;
    int[] kickFrames = new int[6];
    boolean altPattern, chargingKick, pendingFlourish;

    // Facing: the one turned to, whether it has just changed, mirrored drawing, limited turning
    int targetFacing;
    boolean facingChanged, flipped, turnLimited;

    // The move's target: reached, freshly set, held; the marked opponent, the chosen team-mate
    boolean arrived, freshTarget, holdTarget, lingering, usesSecondary;
    int holdTimer, markIndex, targetIndex, tacticRole;

    // The ball: carried, awaited, its direction and distance from the footballer
    boolean hasBall, awaitingBall;
    int ballDirection, ballDistance;

    // The throw-in being taken
    int throwX, throwY, throwParam;

    // The match clock when the footballer came on and went off, 0 while he is still on
    int enteredAt, leftAt;

    // Non-zero while the footballer takes no part in play
    int sidelined;

    // Match statistics
    int goals, touches, passesTried, passesMade, shotsTried, shotsTaken, shotsOnTarget;
    int tacklesWon, distanceRun;

    // The footballer on the ball, the last one to touch it and for how long it has been loose
    static Unit ballCarrier, lastToucher;
    static int lastToucherTime, carryTicks;

    // The pass or throw under way: its receiver, the throw's target and the handover of control
    static Unit passReceiver;
    static boolean awaitingThrow;
    static int throwTargetIndex;
    static boolean transferActive;
    static int transferFrame;
    static Unit transferFrom, transferTo;

    // Team-mates for a one-two, and the one the tutorial points at
    static Unit primaryPartner, secondaryPartner, tutorialUnit;

    // Runs: where to rest, the planned run and its roll, a forced run down the side
    static int restX, restY, runRoll;
    static boolean runDirect, runPlanned, forceSideRun;

    // Each side's chase target and pending restart
    static Entity[] chaseTargets = new Entity[2];
    static boolean[] restartPending = new boolean[2];

    // Each controller's facing, -1 for none
    static int[] controllerFacing = { -1, -1 };

    // Blockers between the footballer and his target, and where they move to
    static int[][] blockerPositions, blockerTargets;

    // The charged shot
    static int chargeLevel, chargeState;

    // ScreenRenderer: the footballer's stat sheet and drawing mode

    /** The footballer's drawing mode, two bits: getBitWidth makes 0 to 3 into 8, 1, 2 and 4 bits a unit. */
    int bitMode;

    /**
     * The footballer's match figures into buf as the stat sheet shows them: stamina, distance run
     * in tenths of a kilometre, goals, touches, passes tried and made, shots tried and on target,
     * shots taken, tackles in the match and in all, tackles won, then stamina and fitness.
     */
    void fillStats(byte[] buf) {
        buf[0] = (byte) stamina;
        buf[1] = (byte) ((distanceRun >> 3) / GameState.distanceScale() / 100);
        buf[2] = (byte) goals;
        buf[3] = (byte) touches;
        buf[4] = (byte) passesTried;
        buf[5] = (byte) passesMade;
        buf[6] = (byte) shotsTried;
        buf[7] = (byte) shotsOnTarget;
        buf[8] = (byte) shotsTaken;
        buf[9] = (byte) tackleCount;
        buf[10] = (byte) tackleTotal;
        buf[11] = (byte) tacklesWon;
        buf[12] = (byte) stamina;
        buf[13] = (byte) fitness;
    }

    // Speeds: the base, the ball's drag, the sprint factor in sixteenths, and walk speed by pace
    static int baseSpeed, ballDrag, sprintFactor;
    static int[] speedTable;

    // The frame holds of each kick pattern, copied into kickFrames
    static int[][] kickPatterns;

    // DealEngine: the ball drawn before or behind the goal, and the ball's trail

    /**
     * The ball is drawn in front of the goal: like the footballers, it goes behind the goal only
     * while it lies between minDepth and 0 in depth.
     */
    static boolean shouldSwap() {
        return ball.posY >= 0 || ball.posY <= GameState.minDepth;
    }

    /** A puff of the kick's effect (5) where the footballer or ball is now, left standing. */
    void emitEffect() {
        GameState.spawnFx(5, posX, posY, z, -1, -1);
    }

    // The goal mouth between its posts
    static int goalMinY, goalMaxY;

    // The vector worked out by setVelocity
    static int vectorX, vectorY;

    /**
     * The nearest of the eight facings to the direction (dx, dy): 0 up, then clockwise, 2 right,
     * 4 down and 6 left. A leg under 2/5 of the other counts as none.
     */
    static int directionTo(int dx, int dy) {
        int ax = Math.abs(dx);
        int ay = Math.abs(dy);
        if (ay * 5 < ax * 2) {
            return dx >= 0 ? 2 : 6;
        }
        if (ax * 5 < ay * 2) {
            return dy >= 0 ? 4 : 0;
        }
        if (dx >= 0) {
            return dy >= 0 ? 3 : 1;
        }
        return dy >= 0 ? 5 : 7;
    }

    /** Sets vectorX and vectorY to a move of speed along the facing; diagonals are scaled by 181/256. */
    static void setVelocity(int speed, int facing) {
        int diagonal = speed * 181 >> 8;
        switch (facing & 7) {
            case 0: vectorX = 0; vectorY = -speed; break;
            case 1: vectorX = diagonal; vectorY = -diagonal; break;
            case 2: vectorX = speed; vectorY = 0; break;
            case 3: vectorX = diagonal; vectorY = diagonal; break;
            case 4: vectorX = 0; vectorY = speed; break;
            case 5: vectorX = -diagonal; vectorY = diagonal; break;
            case 6: vectorX = -speed; vectorY = 0; break;
            default: vectorX = -diagonal; vectorY = -diagonal; break;
        }
    }

    // DealEngine: the markers drawn over the two pointed-out footballers

    /** The marker drawn over the primary footballer, and the one over the secondary. */
    static Unit primaryOverlay, secondaryOverlay;

    /**
     * Draws this marker over the footballer target (nothing when there is none): at his place on
     * the map less the view, one step on in its animation each time.
     */
    void draw(javax.microedition.lcdui.Graphics g, int viewX, int viewY, Unit target) {
        if (target == null) {
            return;
        }
        screenX = target.screenX;
        screenY = target.screenY;
        paint(g, viewX, viewY);
        advance();
    }

    // ScreenController

    // The mode the referee is in
    int mode;
    // StepUtil

    /** The footballer's lane across the pitch (1 left to 5 right, see StepUtil.formatMarker). */
    int side;

    /** The footballer's line: 0 keeper, 1 defence, 2 midfield, 3 attack. */
    int role;

    /** The shirt label shown after the lane and line, e.g. "9". */
    String label;

    /** What the footballer is doing; 7 is pressing and 8 marking. */
    int state;

    /** The vector that setSpeed and stepCamera leave, in pitch units. */
    static int camX;
    static int camY;

    /** x and y of a step of 256 along each of the eight directions, clockwise from 0 (-y). */
    static final int[] DIR_X = {0, 181, 256, 181, 0, -181, -256, -181};
    static final int[] DIR_Y = {-256, -181, 0, 181, 256, 181, 0, -181};

    /** Sets camX and camY to a step of this length along direction dir (0 to 7). */
    static void setSpeed(int length, int dir) {
        directionVector(length, dir);
        camX = vecX;
        camY = vecY;
    }

    /** Sets camX and camY to a step of this length along (dx, dy); (0, 0) gives no step. */
    static void stepCamera(int length, int dx, int dy) {
        scaleVector(length, dx, dy);
        camX = vecX;
        camY = vecY;
    }

    // SpriteMover

    /** Position and velocity on the pitch, in 1/256 units. */
    int posX;
    int posY;
    int velX;
    int velY;

    /** The team side the footballer plays for. */
    MatchState team;

    /** The side whose squad the footballer is counted in. */
    MatchState squad;

    /** The direction the footballer heads (0 to 7), the one it turns to, and the next turn. */
    int direction;
    int targetDirection;
    int nextDirection;

    /** The action under way (e.g. 16 knocked down by a tackle, 119 a fall), and its frames. */
    int actionCode;
    int actionTimer;

    /** Frames before the footballer may act again. */
    int actionDelay;

    /** The movement state and its sub-state (1 and 7: moving along a guided path). */
    int moveState;
    int moveSubState;

    /** Set while the footballer follows the player's guide, and while it cannot be tackled. */
    boolean isGuided;
    boolean isProtected;

    /** The position has changed this frame, and the footballer's steering is to be worked out again. */
    boolean positionChanged;
    boolean needsUpdate;

    /** The strength compared in a duel: primaryStat where the team's statMode is 1, else secondaryStat. */
    int primaryStat;
    int secondaryStat;

    /** Frames of the footballer's reaction to a won tackle; 0 when none is under way. */
    int reactionTimer;

    /** 0 while on the pitch. */
    int status;

    /** Tackles won in the match, and in all. */
    int tackleCount;
    int tackleTotal;

    /** The footballer is the first or the second of the duelling pair. */
    boolean isFirstSelected;
    boolean isSecondSelected;

    /** A waypoint the footballer is guided to; -1 when unset. */
    int waypointX = -1;
    int waypointY = -1;
    boolean hasWaypoint;

    /** The footballer holds its side's entry of teamSlots, and the frames it has held it. */
    boolean inSlot;
    int slotTimer;

    /** Its action is waiting to start when not 0. */
    int pendingState;

    /** The footballer the player controls; null when the match runs on its own. */
    static Unit controlledUnit;

    /** The footballer under the player's cursor. */
    static Unit hoveredUnit;

    /** Frames hoveredUnit has been under the cursor. */
    static int hoverTimer;

    /** The footballer whose action waits to start, and the frames it still waits. */
    static Unit pendingUnit;
    static int pendingDelay;

    /** Each side's footballer in the duel, by side. */
    static Unit[] teamSlots = new Unit[2];

    /** The duelling pair, the first being the stronger; lastSelected was picked first last time. */
    static Unit firstSelected;
    static Unit secondSelected;
    static Unit lastSelected;

    /** The pair is in contact, the contact lasts, and a push has just ended. */
    static boolean inContact;
    static boolean contactHeld;
    static boolean contactReset;

    /** The push between the pair: its step, mode (1 push, 2 slow), and the speed it slows to. */
    static int pushStep;
    static int pushMode;
    static int pushLimit;

    /** Steps of a push: slowing to pushLimit, then holding, then recoiling until pushEndStep. */
    static final int approachSteps = 4;
    static final int holdSteps = 4;
    static final int pushEndStep = 12;

    /** The recoil speed is the speed above pushLimit divided by this. */
    static final int recoilDivisor = 4;

    /** The last won tackle: who was knocked down, by whom, at what match clock; set until read. */
    static Unit eventVictim;
    static Unit eventActor;
    static int eventTime;
    static boolean eventPending;

    /** The vector that scaleVector and directionVector leave; scaleVector also leaves it in vectorX and vectorY. */
    static int vecX;
    static int vecY;

    /** The pitch shade, 25 by 10 cells of one quarter, mirrored to fill colorTable. */
    static byte[] shadeMap = new byte[250];

    /** The shade colour of each of 49 by 19 cells of the pitch. */
    static int[] colorTable = new int[49 * 19];

    /** Sets vecX and vecY to a step of this length along (dx, dy); (0, 0) gives no step. */
    static void scaleVector(int length, int dx, int dy) {
        int mag = GameCanvas.approxMagnitude(dx, dy);
        if (mag == 0) {
            vecX = 0;
            vecY = 0;
            return;
        }
        vecX = (int) ((long) dx * length / mag);
        vecY = (int) ((long) dy * length / mag);
        vectorX = vecX;
        vectorY = vecY;
    }

    /** Sets vecX and vecY to a step of this length along direction dir (0 to 7). */
    static void directionVector(int length, int dir) {
        vecX = DIR_X[dir & 7] * length >> 8;
        vecY = DIR_Y[dir & 7] * length >> 8;
    }

    /**
     * The one of the eight directions closest to (dx, dy): 0 for -y, then clockwise, 2 for +x, 4
     * for +y and 6 for -x.
     */
    static int directionOf(int dx, int dy) {
        int ax = Math.abs(dx);
        int ay = Math.abs(dy);
        // 106/256 is tan 22.5 degrees, the edge between a straight and a diagonal direction
        if (ay * 256L < ax * 106L) {
            return dx > 0 ? 2 : 6;
        }
        if (ax * 256L < ay * 106L) {
            return dy > 0 ? 4 : 0;
        }
        if (dx > 0) {
            return dy > 0 ? 3 : 1;
        }
        return dy > 0 ? 5 : 7;
    }

    /** The point (x, y) lies within one direction step of the footballer's heading. */
    boolean isFacing(int x, int y) {
        int diff = (directionOf(x - posX, y - posY) - direction) & 7;
        return diff <= 1 || diff == 7;
    }

    /**
     * The footballer of that side to put in a duel: the one nearest the other side's footballer
     * in teamSlots, or its first one on the pitch when that slot is empty; with freeOnly, those
     * still held by an action (actionDelay) are passed over.
     */
    static Unit findForTeam(int side, boolean freeOnly) {
        Unit[] units = MatchState.sides[side].units;
        Unit other = teamSlots[1 - side];
        Unit best = null;
        int bestDist = Integer.MAX_VALUE;
        for (int i = 0; i < units.length; i++) {
            Unit u = units[i];
            if (u == null || u.status != 0 || freeOnly && u.actionDelay > 0) {
                continue;
            }
            if (other == null) {
                return u;
            }
            int dist = GameCanvas.approxMagnitude(u.posX - other.posX, u.posY - other.posY);
            if (dist < bestDist) {
                bestDist = dist;
                best = u;
            }
        }
        return best;
    }

    /** Marks the footballer as moved, so it is drawn and steered again from its new place. */
    void prepareMotion() {
        positionChanged = true;
        needsUpdate = true;
    }

    /** Stops the footballer where it stands. */
    void stopMotion() {
        velX = 0;
        velY = 0;
        needsUpdate = true;
    }

    /** Starts the action with this code from its first frame, stopping the footballer. */
    void startAction(int code) {
        actionCode = code;
        actionTimer = 0;
        stopMotion();
    }

    /** Holds the footballer for this many more frames before it may act again. */
    void addDelay(int frames) {
        actionDelay += frames;
    }

    /** Frames of the reaction to a won tackle. */
    static final int REACTION_FRAMES = 16;

    /** Starts the footballer's reaction to a won tackle. */
    void react() {
        reactionTimer = REACTION_FRAMES;
    }

    // TurnManager

    /** The ball. */
    static Unit ball = new Unit();

    /** Footballers the turn works with. */
    static Unit activeUnit, playerUnit, leadUnit, chaser, idleUnit, focus, lastFocus, selectedUnit;

    /** No footballer: what a footballer reference holds when none is followed. */
    static final Unit noUnit = null;

    /** How the kick is being charged (1 aimed, 2 hit bar, 3 pass, 7 aimed power), and the power. */
    static int inputMode, power, powerBase;

    /** The most a kick can be: power 12 gives maxKick. */
    static final int maxKick = 10240;

    /** The screen's width. */
    static final int screenW = 320;

    /** The sideways offset of the aiming arc at its low and high angle. */
    static final int arcMin = 0;
    static final int arcMax = 7680;

    /** Where a dropped ball lands, and the slot picked. */
    static int dropX, dropY, pickIndex, clickCount, modeA, modeB;
    static boolean rumbleFlag;

    /** The vector that setVector leaves. */
    static int offX, offY;

    /** Sets offX and offY to a step of this length along direction dir (0 to 7). */
    static void setVector(int length, int dir) {
        directionVector(length, dir);
        offX = vecX;
        offY = vecY;
    }

    /** The direction (0 to 7) of (dx, dy). */
    static int angleTo(int dx, int dy) {
        return directionOf(dx, dy);
    }

    /** The side the footballer plays for, under the names the match flow gives it. */
    MatchState owner, board;

    /** Its place in the side's units, and its slot on the board. */
    int index, slot;

    /** Position the match flow keeps in x, y and z; the velocity it adds each frame, and its pull. */
    int velZ, moveX, moveY, moveZ, accX, accY, accZ;

    /** The footballer's facing (0 to 7), the one it turns to next and the one it starts with. */
    int facing, facingNext, homeFacing;

    /** 1 while hidden from the pitch. */
    int hidden;

    /** Where it stands in the layout: home, cell, grid, origin, the lane and the depth of its line. */
    int homeX, homeY, cellX, cellY, gridX, gridY, originX, originY, lane, lineDepth, homeSide;

    /** The kind of piece it is in a set piece (4, 12, 13 attached to refSlot, 14 ...), and before. */
    int kind = -1, prevKind = -1, refSlot, pieceType;

    /** Order and rank among the side. */
    int rank, priority, turnOrder, group, rating, count, stamp;

    /** The direction to the ball and the distance to it, and the score worked out for it. */
    int angle, dist, score;

    /** Animation: id, frame, frames held, pose. */
    int animId, frameId, frameHold, pose, poseX, poseY, hintLevel;
    boolean animFinished;

    /** Where it is drawn on the screen. */
    int screenX, screenY, renderX, renderY;

    /** Flags of the turn. */
    boolean busy, canAct, checked, kickReady, locked, marked, removed;

    /** The side that has the ball when it does. */
    int possessionSide;

    /** The animation loops rather than holding its last frame, and the frame being shown. */
    boolean animLoop;
    int frameIndex;

    /** Shown, and placed where it was put rather than by the match. */
    boolean visible, pinned, ready;

    /** State bits of the ball (e.g. 8448 held for a set piece); 0 when it runs free. */
    int flags;

    /** The side of the goal it aims at, the side it was on last, and the slot it makes for. */
    int aimSide, lastSide, targetSlot = -1;

    /** Where it is walking or kicking to. */
    int destX, destY;

    /** The order given by its side (see MatchState.sendUnit), 0 when none, and its speed or power. */
    int order, orderParam;

    /** The footballer that was active before. */
    static Unit lastActive;

    /** Speeds of a walk and a run, in 1/256 units a frame. */
    static final int WALK_SPEED = 512;
    static final int RUN_SPEED = 1024;

    /** The distance the ball travels for each step of power. */
    static final int POWER_STEP = 12373;

    /** Shows the body with animation anim from its first frame, looping when loop is set. */
    void setSprite(int anim, boolean loop) {
        animId = anim;
        animLoop = loop;
        setFrame(0);
        visible = true;
    }

    /** Plays animation anim from its first frame. */
    void setAnim(int anim) {
        setSprite(anim, false);
    }

    /** Shows frame index of the animation, held for its frames again. */
    void setFrame(int index) {
        frameIndex = index;
        frameHold = 0;
        animFinished = false;
    }

    /** Takes the goal panel off the pitch. */
    void clearPanel() {
        visible = false;
        animId = -1;
    }

    /** Puts the goal panel at (x, y) on the pitch. */
    void setOffset(int x, int y) {
        posX = x;
        posY = y;
        visible = true;
    }

    /** The view follows this footballer. */
    void setFocus() {
        lastFocus = focus;
        focus = this;
    }

    /** The footballer lets the ball go. */
    void release() {
        if (leadUnit == this) {
            leadUnit = null;
        }
        if (playerUnit == this) {
            playerUnit = null;
        }
    }

    /** The footballer lets the ball go and stops where it is. */
    void clearState() {
        release();
        busy = false;
        moveX = moveY = moveZ = 0;
        stopMotion();
    }

    /** The player can move this footballer: it is on the pitch, shown and not held. */
    boolean isMovable() {
        return state == 0 && hidden == 0 && !locked && !removed;
    }

    /** Makes this the footballer that acts in the set piece. */
    void activate() {
        lastActive = activeUnit;
        activeUnit = this;
        canAct = true;
        busy = false;
    }

    /** Turns the footballer to face dir (0 to 7) now. */
    void setFacing(int dir) {
        facing = facingNext = dir & 7;
    }

    /** Takes one walking step the way it faces. */
    void stepForward() {
        setVector(WALK_SPEED, facing);
        x += offX;
        y += offY;
    }

    /** Sets the footballer walking, or running when run is set, to (x, y), facing it. */
    void moveTo(int toX, int toY, boolean run) {
        destX = toX;
        destY = toY;
        scaleVector(run ? RUN_SPEED : WALK_SPEED, toX - x, toY - y);
        moveX = vecX;
        moveY = vecY;
        facing = facingNext = directionOf(toX - x, toY - y);
        busy = moveX != 0 || moveY != 0;
    }

    /**
     * Kicks the ball from the footballer to (x, y), lifted by height (0 along the ground): the
     * ball leaves at a speed that carries it there.
     */
    void moveTo(int toX, int toY, int height) {
        destX = toX;
        destY = toY;
        release();
        ball.posX = posX;
        ball.posY = posY;
        int dist = GameCanvas.approxMagnitude(toX - posX, toY - posY);
        scaleVector(dist / 32, toX - posX, toY - posY);
        ball.velX = vecX;
        ball.velY = vecY;
        ball.velZ = height / 32;
        kickReady = false;
    }

    /** Puts the footballer at (x, y), stopped; facing the ball when face is set. */
    void placeAt(int toX, int toY, boolean face) {
        posX = toX;
        posY = toY;
        stopMotion();
        if (face) {
            setFacing(directionOf(ball.posX - toX, ball.posY - toY));
        }
    }

    /** Puts the footballer on its home place in the layout, shown. */
    void placeOnBoard() {
        x = homeX;
        y = homeY;
        z = 0;
        moveX = moveY = moveZ = 0;
        hidden = 0;
        busy = false;
    }

    /** Puts the footballer back on its home place; its facing back to its first one when full. */
    void resetPosition(boolean full) {
        posX = homeX;
        posY = homeY;
        stopMotion();
        if (full) {
            setFacing(homeFacing);
        }
    }

    /** Works out the footballer's steering again from where it is. */
    void refresh() {
        positionChanged = true;
        needsUpdate = true;
        checked = false;
    }

    /** Lets the ball drop from the footballer in front of it, power steps ahead: dropX and dropY. */
    void dropItem() {
        release();
        setVector(power * POWER_STEP >> 4, facing);
        dropX = posX + offX;
        dropY = posY + offY;
    }

    /**
     * Looks for a footballer of its side in direction dir (0 to 7) within reach steps of power:
     * the nearest lies in pickIndex; false when none does.
     */
    boolean tryDirection(int dir, int reach) {
        int best = -1;
        int bestDist = Integer.MAX_VALUE;
        int limit = (reach + 1) * POWER_STEP * 4;
        for (int i = 0; i < board.units.length; i++) {
            Unit u = board.units[i];
            if (u == this || u.state != 0 || u.hidden != 0) {
                continue;
            }
            int dx = u.posX - posX;
            int dy = u.posY - posY;
            if (directionOf(dx, dy) != (dir & 7)) {
                continue;
            }
            int dist = GameCanvas.approxMagnitude(dx, dy);
            if (dist <= limit && dist < bestDist) {
                bestDist = dist;
                best = i;
            }
        }
        if (best < 0) {
            return false;
        }
        pickIndex = best;
        return true;
    }

    /** Puts the footballer in slot index of its side; its layout place too when moveHome is set. */
    void setSlotIndex(int index, boolean moveHome) {
        slot = index;
        if (moveHome) {
            x = homeX;
            y = homeY;
        }
    }

    /** Gives the footballer the ball at its feet. */
    static void attachBall(Unit unit) {
        leadUnit = unit;
        playerUnit = unit;
        ball.posX = unit.posX;
        ball.posY = unit.posY;
        ball.velX = ball.velY = ball.velZ = 0;
        unit.kickReady = true;
    }

    /** The footballer kicks the ball to (x, y), along the ground when height is -1. */
    static void updateAimTarget(Unit unit, int x, int y, int height) {
        unit.moveTo(x, y, height < 0 ? 0 : height);
    }

    /** A hint is shown on the HUD. */
    boolean hudVisible;

    /** Shows hint id on the HUD, looping its animation when loop is set. */
    void setHint(int id, boolean loop) {
        setSprite(id, loop);
    }

    // ScreenRenderer

    // A footballer as the match screens draw him: who he marks and covers, his place and frame
    boolean tagVisible;
    int animFrame;
    int animTimer;
    int cards;
    int coverTarget;
    int coveredBy;
    int drawX;
    int drawY;
    int forwardRole;
    int homeCellX;
    int homeCellY;
    int id;
    int line;
    Unit link;
    int markTarget;
    int markedBy;
    int shape;
    int unitId;
    /** The footballer held in a set move, stopped where he stands when the selection changes. */
    static Unit activeEffect;
    static int eventSlot;
    static Unit keeper;
    static int selectedIndex;
    static int skybox;

    // GameStateMachine

    // The slot a footballer waits to be put in
    static int pendingSlot;

    // UnitAi

    // A footballer as the steering moves him: his order, target, slot and speed; the statics
    // hold the footballers the steering picks out (controlled, leader, primary, ...)
    boolean canLead;
    boolean commanded;
    boolean pendingStart;
    boolean processed;
    boolean running;
    boolean swapped;
    int assignedTarget;
    boolean canAttack;
    int curX;
    int curY;
    int disabled;
    int distance;
    int fireDir;
    int followTarget;
    int heading;
    int lastFollowTarget;
    int maxRange;
    int nextX;
    int nextY;
    int orderTarget;
    int prevFollowTarget;
    int prevOrder;
    int prevOrderTarget;
    int reachX;
    int slotMid;
    int slotX;
    int slotY;
    int speed;
    int spriteH;
    int spriteW;
    int zone;
    static Unit primaryRight;
    static int frameTick;
    static boolean playerIsLeft;
    static boolean specialPhase;
    static Unit controlled;
    static Unit fallback;
    static Unit lastTarget;
    static Unit leader;
    static int offsetX;
    static int offsetY;
    static int phaseA;
    static int phaseB;
    static Unit primary;
    static Unit primaryLeft;
    static Unit spotter;
    static boolean tracking;
    static Unit[] mainTarget;
    static int[][] blockers;

    // UnitAi

    /** The footballer each side has marked out to pick, null for none. */
    static Unit[] markedUnit = new Unit[2];

    /** The stamina the player's side has left for its footballers' runs. */
    static int staminaPool;

    /** The direction (0 to 7) of (dx, dy). */
    static int dirOf(int dx, int dy) {
        return directionOf(dx, dy);
    }

    /** Steps between two directions the shorter way round: 0 for the same, 4 for opposite. */
    static int angleDiff(int dirA, int dirB) {
        int d = dirB - dirA & 7;
        return d > 4 ? 8 - d : d;
    }

    /** Sets offsetX and offsetY to a step of this length along direction dir (0 to 7). */
    static void computeOffset(int length, int dir) {
        setVector(length, dir);
        offsetX = offX;
        offsetY = offY;
    }

    /**
     * The lane (1 left to 5 right) of the index-th of count footballers spread evenly across a
     * line: one takes lane 3, three take 1, 3 and 5, five take all of them.
     */
    static int arrangeSlot(int index, int count) {
        return 1 + (index * 2 + 1) * 5 / (count * 2);
    }

    /** The frame of its animation the footballer shows. */
    int frameIndex() {
        return frameIndex;
    }

    /** Sends the footballer on its way to (x, y). */
    void setPath(int toX, int toY) {
        destX = toX;
        destY = toY;
    }

    /** Stops the footballer where it stands, with its move target where it is. */
    void stop() {
        stopMotion();
        destX = x;
        destY = y;
    }

    // UnitSteering: the footballer's moves, kicks and animation

    /** Where the footballer is heading. */
    int targetX, targetY;

    /** Passes of his that led to a goal. */
    int assists;

    /** The footballer the user has selected, who is steered rather than left to the computer. */
    static Unit selected;

    /** The number of rows of blockerPositions and blockerTargets in use. */
    static int blockerCount;

    /** The footballers' sprite sheet: the steps of each animation they play. */
    static Sprite bodySprite;

    /** The signed number of eighth-turns from facing from to facing to, from -3 to 4 (a reversal). */
    static int turnDelta(int from, int to) {
        return ((to - from + 3) & 7) - 3;
    }

    /**
     * Sets vectorX and vectorY to a step of speed toward (dx, dy), shortened in proportion inside
     * brake of the target (none for brake 0). Returns the step's length.
     */
    static int moveVector(int speed, int dx, int dy, int brake) {
        int distance = GameCanvas.approxMagnitude(dx, dy);
        int step = distance < brake ? speed * distance / brake : speed;
        vectorX = vectorY = 0;
        scaleVector(step, dx, dy);
        return step;
    }

    /** He stands nearer the goal his side attacks than px does. */
    boolean isForwardOf(int px) {
        return team.mirrorX(x) > team.mirrorX(px);
    }

    /** Plays animation anim from its first step. */
    void setAnimation(int anim) {
        animation = anim;
        setAnim(anim);
    }

    /** Plays the sequence seq (an animation of its own), looping when loop is set. */
    void playSequence(int seq, boolean loop) {
        sequenceId = seq;
        setAnimation(seq);
        animLoop = loop;
    }

    /** Ends the sequence: the footballer stands. */
    void endSequence() {
        sequenceId = 0;
        resetPose();
    }

    /** One step on in the animation; past its last step it starts again if looping, else it is finished. */
    void advanceFrame() {
        if (frameIndex + 1 < bodySprite.animLength(animId)) {
            frameIndex++;
        } else if (animLoop) {
            frameIndex = 0;
        } else {
            animFinished = true;
        }
    }

    /** The animation's step for this frame, while it is not finished. */
    void updateAnimation() {
        if (!animFinished) {
            advanceFrame();
        }
    }

    /** Stands still in the rest animation. */
    void resetPose() {
        vx = vy = 0;
        walking = sprinting = false;
        setAnimation(0);
    }

    /** Forgets the target: it is where he stands, and nothing is under way. */
    void clearTarget() {
        targetX = x;
        targetY = y;
        arrived = true;
        freshTarget = false;
        action = actionParam = 0;
    }

    /** Stops and turns to the ball to receive it. */
    void prepare() {
        vx = vy = 0;
        awaitingBall = true;
        facing = targetFacing = directionTo(Entity.ball.x - x, Entity.ball.y - y);
    }

    /** Turns by at most steps eighth-turns toward direction; true once he faces it. */
    boolean turnTo(int direction, int steps) {
        int turn = Math.max(-steps, Math.min(steps, turnDelta(facing, direction)));
        facing = targetFacing = (facing + turn) & 7;
        return facing == (direction & 7);
    }

    /** Aims the kick at (tx, ty) with strength power. */
    void aimAt(int tx, int ty, int power) {
        targetX = tx;
        targetY = ty;
        targetFacing = directionTo(tx - x, ty - y);
        kickStrength = power;
    }

    /** Plays the commentary cue of what he does. */
    void announce(int cue) {
        GameState.playEffect(cue, 1);
    }

    /** On the ball within shooting range (60 pixels short of the half) of the goal he attacks. */
    boolean canShootAtGoal() {
        return hasBall && GameCanvas.approxMagnitude(team.mirrorX(135168) - x, y) < 61440;
    }

    /** Takes the loose ball at his feet; a team-mate's pass to him has come off. */
    void collect() {
        if (passReceiver == this && lastToucher != null && lastToucher != this && lastToucher.team == team) {
            lastToucher.passesMade++;
        }
        hasBall = true;
        ballCarrier = lastToucher = this;
        Entity.ballLocked = true;
        Entity.ball.vx = Entity.ball.vy = 0;
        touches++;
        action = 0;
    }

    /** Ends the action under way; with stop set he also stands still. */
    void completeAction(boolean stop) {
        action = actionParam = 0;
        waitUntil = 0L;
        arrived = true;
        if (stop) {
            resetPose();
        }
    }

    /** Lets go of the ball: it leaves his feet with his speed and is nobody's. */
    void releaseBall() {
        if (hasBall) {
            Entity.detach(this);
            hasBall = false;
            if (ballCarrier == this) {
                ballCarrier = null;
            }
        }
    }

    /** Kicks the ball toward his target with strength power; a shot aimed inside the goal mouth is on target. */
    void kick(int power) {
        releaseBall();
        Entity.ballLocked = false;
        scaleVector(power, targetX - x, targetY - y);
        Entity.ball.vx = vecX;
        Entity.ball.vy = vecY;
        lastToucher = this;
        lastToucherTime = 0;
        if (state == 14 && targetY >= goalMinY && targetY <= goalMaxY) {
            shotsOnTarget++;
        }
    }

    /**
     * Starts a kick of kind 2, 3 or 4 with its wind-up (state 14, sequence 163 to 165); a charged
     * one is held by the kick pattern. Shots are counted.
     */
    void startKick(int kind, boolean charged) {
        vx = vy = 0;
        state = 14;
        action = kind;
        chargingKick = charged;
        shotsTried++;
        shotsTaken++;
        playSequence(161 + kind, false);
    }

    /** Starts a pass (state 5) to his partner at the partner's feet. */
    void startPass() {
        passReceiver = usesSecondary ? secondaryPartner : primaryPartner;
        aimAt(passReceiver.x, passReceiver.y, crossRating + runSpeed);
        passesTried++;
        vx = vy = 0;
        state = 5;
        setAnimation(29);
    }

    /** Starts a cross (state 6) high toward his partner. */
    void startCross() {
        startPass();
        aimAt(passReceiver.x, passReceiver.y, kickStrength + (crossing << 5));
        state = 6;
        setAnimation(30);
    }

    /** While the pass is played the aim follows the receiver. */
    void continuePass() {
        targetX = passReceiver.x;
        targetY = passReceiver.y;
    }

    /** While the cross is played the aim follows the receiver's run. */
    void continueCross() {
        targetX = passReceiver.x + passReceiver.vx * 4;
        targetY = passReceiver.y + passReceiver.vy * 4;
    }

    /** Runs toward his target, the ball at his feet when he has it. */
    void moveToTarget() {
        runTo(targetX, targetY, sprinting);
    }

    /** Walks toward his target. */
    void walkToTarget() {
        runTo(targetX, targetY, false);
        walking = true;
    }

    /** Heads for (tx, ty) at running or walking speed, facing the way. */
    void runTo(int tx, int ty, boolean run) {
        targetX = tx;
        targetY = ty;
        sprinting = run;
        walking = !run;
        arrived = false;
        facing = targetFacing = directionTo(tx - x, ty - y);
        moveVector(run ? runSpeed : walkSpeed, tx - x, ty - y, 0);
        vx = vectorX;
        vy = vectorY;
        setAnimation(run ? 32 : 1);
    }

    /** Stays on his spot, facing the ball. */
    void holdPosition() {
        vx = vy = 0;
        walking = sprinting = false;
        facing = targetFacing = ballDirection;
    }

    /** Pushes the ball on ahead of him as he runs. */
    void dribble() {
        Entity.detach(this);
        Entity.ball.x = x + (vx << 2);
        Entity.ball.y = y + (vy << 2);
        touches++;
    }

    /** Slides on, slowing by a quarter each frame. */
    void slide() {
        x += vx;
        y += vy;
        vx -= vx >> 2;
        vy -= vy >> 2;
    }

    /** A carrier of the other side is within tackling reach (a lunge) and in front of him. */
    boolean shouldTackle() {
        return ballCarrier != null && ballCarrier.team != team && !hasBall
            && ballDistance < lungeSpeed * 8 && turnDelta(facing, ballDirection) * turnDelta(facing, ballDirection) <= 1;
    }

    /** Slide tackle (state 3, animation 36) at the ball. */
    void tackle() {
        facing = targetFacing = ballDirection;
        directionVector(lungeSpeed, facing);
        vx = vecX;
        vy = vecY;
        state = 3;
        setAnimation(36);
        if (ballCarrier != null && GameState.random(0, 99) < tackling) {
            ballCarrier.releaseBall();
            tacklesWon++;
        }
    }

    /** The loose ball, nobody on it, passes within his reach. */
    boolean shouldIntercept() {
        return ballCarrier == null && !hasBall && !Entity.ballLocked && ballDistance < runSpeed * 6;
    }

    /** Lunges (state 4, animation 50) to cut out the ball. */
    void intercept() {
        facing = targetFacing = ballDirection;
        directionVector(lungeSpeed, facing);
        vx = vecX;
        vy = vecY;
        state = 4;
        setAnimation(50);
    }

    /**
     * He has been asked (task 1, the computer's or his user's) to play on first time the ball a
     * team-mate has.
     */
    boolean hasPassOption() {
        return (aiControlled ? aiTask : pendingTask) == 1 && ballCarrier != null && ballCarrier != this
            && ballCarrier.team == team;
    }

    /** No opponent within 100 pixels ahead of him along his facing. */
    boolean isClearAhead() {
        directionVector(25600, facing);
        for (int i = 0; i < opponents.units.length; i++) {
            Unit other = opponents.units[i];
            if (other != null && GameCanvas.approxMagnitude(x + vecX - other.x, y + vecY - other.y) < 25600) {
                return false;
            }
        }
        return true;
    }

    /** Play restarts from him: he takes the ball where he stands. */
    void restartPlay() {
        Entity.ball.x = x;
        Entity.ball.y = y;
        collect();
    }

    /** Puts the ball down in front of him at height z for a set piece. */
    void placeBall(int z) {
        directionVector(1024, facing);
        Entity.ball.x = x + vecX;
        Entity.ball.y = y + vecY;
        Entity.ball.z = z;
        Entity.ball.vx = Entity.ball.vy = 0;
    }

    /** Throws the ball in at (throwX, throwY) with strength throwParam. */
    void throwIn() {
        targetX = throwX;
        targetY = throwY;
        kick(Math.max(throwParam, walkSpeed) << 2);
        setAnimation(104);
    }

    /** The throw is over: play goes on and he stands. */
    void finishThrow() {
        awaitingThrow = false;
        Entity.ballReleased = false;
        state = 0;
        resetPose();
    }

    /** The touch after a flourish: the ball goes on ahead and the follow-up is used up. */
    void followThrough() {
        followUp = 0;
        dribble();
    }

    /** The keeper keeps between the ball and his goal mouth's middle. */
    void updateKeeper() {
        int goalX = team.mirrorX(-135168);
        targetX = goalX + (Entity.ball.x - goalX) / 8;
        targetY = Math.max(goalMinY, Math.min(goalMaxY, Entity.ball.y / 4));
        facing = targetFacing = directionTo(Entity.ball.x - x, Entity.ball.y - y);
        moveVector(walkSpeed, targetX - x, targetY - y, walkSpeed);
        vx = vectorX;
        vy = vectorY;
    }

    /**
     * The computer's choice each frame: on the ball, shoot when he can, else pass to his partner
     * one time in four, else run on; off it, go for the ball when his side has lost it.
     */
    void think() {
        GameState.lastThinkTime = GameState.now;
        if (hasBall) {
            boolean partner = primaryPartner != null && primaryPartner != this && primaryPartner.team == team;
            action = canShootAtGoal() ? 2 : partner && GameState.random(0, 3) == 0 ? 5 : 1;
            targetX = team.mirrorX(135168);
            targetY = 0;
        } else if (ballCarrier == null || ballCarrier.team != team) {
            action = 1;
            targetX = Entity.ball.x;
            targetY = Entity.ball.y;
        }
    }

    // DealEngine

    /** Footballers the match screen points out: the one scored by, the one that assisted, ... */
    static Unit primaryUnit, secondaryUnit, candidateUnit, bonusUnit, hoverUnit, homeUnit,
        exemptUnit, linkedUnit, player;

    /** The bonus game: its state, level and the power it has built. */
    static int bonusState, bonusLevel, bonusPower;

    /** The kind of match and its round, and the frame the match's bar starts at. */
    static int matchType, matchRound, startTick;

    /** The y range the bonus bar spans, and the range the off-screen marker grows over. */
    static int minY, maxY, rangeStart, rangeEnd;

    /** The footballer drawn is lifted a little. */
    static boolean nudgeUp;

    /** The side as the match screen names it, and the side's id it had last. */
    MatchState spec;
    int lastSpec;

    /** Its place in the roster, its player id, the position played and its on-screen info. */
    int rosterIndex, playerId, position, info;

    /** Goals scored and assists, charges built and the state of its action on screen. */
    int hits, chargeCount, actionState, kind2;

    /** The footballer's ratings, by stat (0 to 99). */
    byte[] stats = new byte[24];

    /** The footballer is on the pitch and shown. */
    boolean isActive() {
        return state == 0 && hidden == 0;
    }

    /** The footballer's rating in this stat. */
    int getStat(int stat) {
        return stats[stat];
    }

    /** The point (px, py) lies within one direction step of facing, seen from the footballer. */
    boolean isFacing(int px, int py, int facing) {
        int diff = directionOf(px - x, py - y) - facing & 7;
        return diff <= 1 || diff == 7;
    }

    // ScreenRenderer

    /** How tired the footballer is, 0 (fresh) to 99; his stamina shown is 99 less this. */
    int fatigue;

    /** Sets how tired the footballer is, from his side's table. */
    void setFatigue(int value) {
        fatigue = value;
    }

    /** The footballer stands: no speed, heading for where he stands. */
    void resetMotion() {
        stop();
    }

    // DealEngine

    /**
     * The pitch's sprites (footballers, the ball, the goal and the markers): all of them, and the
     * ones drawn this frame in the order they are drawn, by screen y; swapTemp holds the entry
     * moved while that order is changed.
     */
    static Unit[] sprites;
    static int spriteCount;
    static Unit[] drawList;
    static int drawCount;
    static Unit swapTemp;

    /**
     * Sprites shown only on some screens: the two mode markers, the selection cursor, the
     * highlight, the arrow at the screen's edge pointing to a ball off the pitch, the aim cursor
     * and the radar's cursor.
     */
    static Unit modeMarker, modeMarkerAlt, selectionCursor, highlightSprite, offscreenIndicator,
        cursor, cursorSprite;

    /** The special sprites (type 18), and the two of them that are always shown. */
    static Unit[] specialSprites;
    static int firstSpecialIndex, secondSpecialIndex;

    /** The way the pitch animates its sprites (2 and 9 turn the type 21 ones to face the play). */
    static int animMode;

    /** Where the ball's sprite is placed for the draw order, whatever its real place. */
    static int defaultX, defaultY;

    /**
     * The ball's trail: shown, being drawn, its length in frames and the places recorded, x, y
     * and z at the start of every trailStride entries.
     */
    static boolean trailEnabled, drawingTrail;
    static int trailLength, trailStride;
    static int[] trailPositions;

    /** The screen to open next and the one opened when none is asked for. */
    static int pendingScreen, defaultScreen;

    /**
     * What the sprite is: 0 a footballer, 1 the referee, 2 the ball, 3 the goal, 18 a special
     * sprite, 21 a turning one, 27 one counted while on show, 28 an overlay drawn on top.
     */
    int type;

    /** It takes part in the play; flagH draws it mirrored left to right. */
    boolean active, flagH;

    /** Its place the frame before, for the heading it moves along. */
    int prevX, prevY;

    /** Plays animation anim from its first frame, looping when loop is set. */
    void setAnimation(int anim, boolean loop) {
        animation = anim;
        setSprite(anim, loop);
    }

    /** setAnimation under the name the cursor's callers use. */
    void setAnim(int anim, boolean loop) {
        setAnimation(anim, loop);
    }

    /** The direction (0 to 7) of (dx, dy), the heading a sprite moves along. */
    static int angleOf(int dx, int dy) {
        return directionOf(dx, dy);
    }

    /** One step on in the animation shown. */
    void advance() {
        updateAnimation();
    }

    /**
     * Works out where the sprite is drawn on the map: the map point of its place on the pitch,
     * raised by its height (GameState.computeMapOffset). The view is taken off when it is painted,
     * so the places stay comparable for the draw order.
     */
    void updateScreenPos(int viewX, int viewY) {
        GameState.computeMapOffset(posX, posY, z);
        screenX = GameState.lastX;
        screenY = GameState.lastY;
    }

    /** Draws the animation's step shown at the sprite's place less the view. */
    void paint(javax.microedition.lcdui.Graphics g, int viewX, int viewY) {
        bodySprite.drawAnimation(g, animId, frameIndex, screenX - viewX, screenY - viewY);
    }

    // UnitAi

    /** A stamina cost v for this footballer: it rises with his fatigue, doubled when he is worn out (99). */
    int scaled(int v) {
        return v * (100 + fatigue) / 100;
    }

    /**
     * The footballer drops back to the cursor if the side's stamina pays his run: a third of
     * scaled(18), 5 more while flag 32 is set; the cost is taken from staminaPool.
     */
    boolean tryRetreat() {
        int cost = scaled(18) / 3 + ((flags & 32) != 0 ? 5 : 0);
        if (staminaPool < cost) {
            return false;
        }
        staminaPool -= cost;
        return true;
    }

    // ScreenRenderer

    /** The sprite drawn over the pitch (type 28) while GameState.overlayActive is set. */
    static Unit overlay;

    /** Frames the sprite holds its step before the next; at 0 it steps every frame. */
    int frameDelay;

    /** One step on in the animation shown (updateAnimation). */
    void nextFrame() {
        updateAnimation();
    }

    /**
     * Changes places in the side's lineup with the footballer in slot: each takes the other's slot
     * and index; withPlace has them change places on the pitch as well.
     */
    void swapWith(int slot, boolean withPlace) {
        Unit other = team.units[slot];
        team.units[index] = other;
        team.units[slot] = this;
        other.index = other.slot = index;
        index = this.slot = slot;
        if (withPlace) {
            int ox = other.x, oy = other.y;
            other.x = x;
            other.y = y;
            x = ox;
            y = oy;
        }
    }

    // ScreenRenderer: a sprite's facing from its move

    /** The one of the eight directions closest to (dx, dy), as directionOf gives it. */
    static int direction(int dx, int dy) {
        return directionOf(dx, dy);
    }

}
