/**
 * One side of the 320x240 edition's match: its footballers, score and turn state. The statics
 * hold the sides and the match state shared by both.
 */
public class MatchState {

    // SpriteMover

    /** The two sides, by side index; each is made with its eleven footballers. */
    static MatchState[] sides = new MatchState[2];

    static {
        for (int s = 0; s < 2; s++) {
            MatchState m = new MatchState();
            m.side = s;
            m.units = new Unit[11];
            for (int i = 0; i < 11; i++) {
                Unit u = new Unit();
                u.team = m;
                u.squad = m;
                u.owner = m;
                u.board = m;
                u.index = i;
                u.slot = i;
                m.units[i] = u;
            }
            m.members = m.units;
            sides[s] = m;
        }
    }

    /** The side's footballers. */
    Unit[] units;

    /** The side's index in sides. */
    int side;

    /** 1 when a duel compares the footballers' primaryStat, else their secondaryStat. */
    int statMode;

    /** The footballers on the pitch, eleven, in formation order. */
    Unit[] members;

    /** 0 for a side the computer plays. */
    int mode;

    /** The match is paused when not 0. */
    static int pauseState;

    // TurnManager

    /** The sides under the names the match flow gives them: side 0 is the player's, side 1 the other. */
    static MatchState[] boards = sides, teams = sides, players = sides;
    static MatchState OptionFlags = sides[0], playerOne = sides[0], boardTwo = sides[1],
        rightSide = sides[1], playerTwo = sides[1], secondTeam = sides[1];

    /** The player's side and the other one. */
    static MatchState player = sides[0], opponent = sides[1];

    /** The side whose turn it is (the board the cursor works on), and the side laid out. */
    static MatchState activeBoard = sides[0], activeSide = sides[0];

    /** The side (0 or 1) to move, and the side the view is taken from. */
    static int currentSide, viewSide;

    /** The phase of the turn and its sub-phase, the frames spent in it, and the ones before. */
    static int phase, subPhase, phaseTimer, prevPhase, prevSubPhase, lastPhase, nextPhase, phaseStep;
    static boolean phaseChanged;

    /** The footballer picked on the active board, and its slot. */
    static Unit selectedUnit;
    static int selectedSlot;

    /** Footballers the turn works with: the last placed, the target, the one hovered, ... */
    static Unit lastUnit, targetUnit, hoverUnit, pendingUnit, secondaryUnit, focusUnit, cursorUnit,
        selUnit, defaultUnit, focus;
    static int selSlot, targetSlot, defaultSlot, pieceIndex, focusIndex;

    /** The cursor on the pitch, the target and the aim, in pitch units (8 fractional bits). */
    static int cursorX, cursorY, targetX, targetY, aimX, aimY, chaserX, chaserY;

    /** The answer of Board.moveToward, to be read before its next call. */
    static int resultX, resultY;

    /** The offset placeUnit is given, and the table row of the layout. */
    static int offsetX, offsetY, idxX, idxY;

    /** Turn and aiming flags. */
    static boolean aimMode, aimConfirmed, strikeFlag, passQueued, currentResult, dragEnabled,
        dragStarted, idleSelected, canUseHint, showHint, showSign, bannerActive, bannerShown,
        transitionActive, inTransition, skipPending, resetRequested, resumeFlag, focusPending,
        followUp, halfway, hitFlag, wasFired, wasInRange, waiting, waitFlag, pressed, armed,
        actionFlag, actionPending, shotPending, rejected, reset, dirty, needsRedraw, lockView,
        zoomDone, selectAllowed, allowIdle, hasCover, inputBlocked, messageValid, ringRequested;

    /** The side kicking, and the height added to a chipped ball. */
    static int kickBoard, heightOffset;

    /** Moves played, and the results of the last ten (true for a success). */
    static int moveIndex;
    static boolean[] resultHistory = new boolean[10];

    /** The message shown next (a text id), the stage and the menu the turn returns to. */
    static int nextMsg, nextStage, lastMenu, messageId, messageTextId;

    /** Frames left of a pause, and of the transition of the given type. */
    static int pauseTimer, transitionTicks, transitionType, flashCounter = -1;

    /** The tutorial's layout, mode, step and frames, and whether it is set up. */
    static int tutorialLayout, tutorialMode, tutorialStep, tutorialTimer;
    static boolean tutorialSetup;

    /** Attempts, counts and the bits of the events already seen. */
    static int attempt, count, counter, seenMask, lockStep, zoomValue, resultCode, sendAttempts,
        sendCount, dir;

    /** The ring drawn round the ball: its radius and the angle drawn so far. */
    static int ringRadius, ringAngle;

    /** Times in milliseconds. */
    static long waitStart, stageStartMs, menuStartMs, menuElapsedMs, actionStart, turnStartTick;

    /** The scripted menu: its state, choice, kind and ticks. */
    static int menuState, menuChoice, menuKind, menuTicks, menuCount, menuStamp, menuLimit;
    static boolean menuPending, menuAlt, menuDone, menuReady, menuExtra, keepMenu;

    /** The size of the dialog box. */
    static int dialogW, dialogH;

    // Board

    /** The side of the player's footballer, 2 when there is none, and the one before. */
    static int prevSide;
    static boolean sideChanged, cursorMoved, cursorOn, paused, done, hasReinforce;

    /** Calls without a camera move. */
    static int idleTicks;

    /** Where the player's footballer, or the ball's home with none, was when the camera last moved. */
    static int savedX, savedY, prevPlayerX, prevPlayerY;

    /** The furthest footballer's x on each half. */
    static int[] sidePos = new int[2];

    /** The kind of challenge played (levelId), its rules, stage and the side that is human. */
    static int levelId, ruleSet, stage, humanSide;

    /** Layout slots taken by each side, -1 when free. */
    static int[] slotsA = new int[16], slotsB = new int[16];

    /** The challenge's saved star counts, by level, with the flags that follow them. */
    static byte[] saveData = new byte[16];

    // DealEngine

    /** The screen shown in the match, its sub-state and the ticks of its intro. */
    static int screenId, subState, introTick, state, step, timer, elapsed, eventType, turnOwner,
        trend, selectedTeam, selectedPlayer, awayTeamId, homeTeamId;

    /** The side whose options are shown. */
    static MatchState options = sides[0];
}
