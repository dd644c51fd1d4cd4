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

    // Speeds: the base, the ball's drag, the sprint factor in sixteenths, and walk speed by pace
    static int baseSpeed, ballDrag, sprintFactor;
    static int[] speedTable;

    // The frame holds of each kick pattern, copied into kickFrames
    static int[][] kickPatterns;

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

    // ScreenController

    // The mode the referee is in
    int mode;
}
