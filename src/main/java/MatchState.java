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
                u.spec = m;
                m.units[i] = u;
            }
            m.members = m.units;
            m.players = m.units;
            m.keeper = m.units[0];
            m.special = m.units[0];
            m.id = s;
            sides[s] = m;
        }
        sides[0].other = sides[1];
        sides[1].other = sides[0];
    }

    /** The side's footballers. */
    Unit[] units;

    /** The side's index in sides. */
    int side;

    /** 1 when a duel compares the footballers' primaryStat, else their secondaryStat. */
    int statMode;

    /** The footballers on the pitch, eleven, in formation order. */
    Unit[] members, players;

    /** 0 for a side the computer plays. */
    int mode;

    /** The match is paused when not 0. */
    static int pauseState;

    // TurnManager

    /** The sides under the names the match flow gives them: side 0 is the player's, side 1 the other. */
    static MatchState[] boards = sides, teams = sides;
    static MatchState leftSide = sides[0], playerOne = sides[0], boardTwo = sides[1],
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

    /** The side of the footballer with the ball, 2 when there is none, and the one before. */
    static int ballSide, prevSide;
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

    // TurnManager and Board: a side

    /** The side's index (0 or 1), the other side, its keeper and the footballer it sets apart. */
    int id;
    MatchState other;
    Unit keeper, special;

    /** 1 for the side with the ball, -1 for the other; set while it attacks toward +x. */
    int direction;
    boolean movesRight;

    /** The side's half is mirrored (it defends the +x goal), and is drawn flipped. */
    boolean mirrored, flipped;

    /** Points and goals scored, and moves made. */
    int points, score, moves;

    /** Orders given to footballers that are not yet carried out. */
    int pending;

    /** The column its defence leans to, the column of the other side's last footballer, and frames it has attacked. */
    int lean, aiLevel, holdCount;

    /** Footballers put on since the layout was reset, and how the cursor picks one (0 hover, 1 by slot). */
    int spawnCount, selectMode;

    /** The formation played. */
    int formation;

    /** Footballers moved this turn, and hidden in the lineup, by slot. */
    boolean[] moved = new boolean[11], hidden = new boolean[11];

    /** The cells of the pitch, 33 columns by 21 rows, of this side's layout. */
    byte[] tiles = new byte[693];

    /** Four bytes for each footballer, by its index: its place and kind in the layout. */
    byte[] unitData = new byte[44];

    /** Pitch units (8 fractional bits) in a cell of the layout grid, and the columns each side of the centre. */
    static final int CELL = 8192;
    static final int HALF_COLUMNS = 16;

    /** The cell (column or row) of a pitch coordinate, from the centre of the pitch. */
    int toCell(int pos) {
        int cell = (pos + (CELL >> 1)) >> 13;
        return cell < -HALF_COLUMNS ? -HALF_COLUMNS : cell > HALF_COLUMNS ? HALF_COLUMNS : cell;
    }

    /** The pitch coordinate of the middle of a cell. */
    int cellToPos(int cell) {
        return cell * CELL;
    }

    /** The column of the pitch x. */
    int relativeTo(int x) {
        return toCell(x);
    }

    /** The y of the middle of a lane (1 left to 5 right). */
    int rowBaseY(int lane) {
        return cellToPos((lane - 3) * 3);
    }

    /** Keeps an offset of the line within the side's reach behind the ball: -16 to -1. */
    int clampOffset(int offset) {
        return offset < -HALF_COLUMNS ? -HALF_COLUMNS : offset > -1 ? -1 : offset;
    }

    /** The defence leans to this column (0 none). */
    void setLean(int column) {
        lean = column;
    }

    /** Cells a footballer stands from its place in the layout. */
    int calcOffset(int index, int originX, int originY) {
        Unit u = units[index];
        return Math.abs(toCell(u.x) - originX) + Math.abs(toCell(u.y) - originY);
    }

    /** Every footballer on the pitch works its steering out again. */
    void refreshSide() {
        for (int i = 0; i < units.length; i++) {
            if (units[i].hidden == 0) {
                units[i].refresh();
            }
        }
    }

    /** refreshSide, and when full also forgets who has moved this turn. */
    void refresh(boolean full) {
        refreshSide();
        if (full) {
            for (int i = 0; i < moved.length; i++) {
                moved[i] = false;
            }
        }
    }

    /** Clears the side's lean, counts and moves for a new layout. */
    void resetSide() {
        lean = 0;
        holdCount = 0;
        spawnCount = 0;
        pending = 0;
        for (int i = 0; i < moved.length; i++) {
            moved[i] = false;
        }
    }

    /** Counts again the orders still to be carried out. */
    void reset() {
        pending = 0;
        for (int i = 0; i < units.length; i++) {
            if (units[i].order != 0) {
                pending++;
            }
        }
    }

    /**
     * Orders footballer slot to (x, y): 1 to take the ball there, 2 to pass, 3 to kick or lob, 4
     * to shoot (x and y -1 keep its target); param is the speed or power.
     */
    void sendUnit(int slot, int order, int x, int y, int param) {
        Unit u = units[slot];
        u.order = order;
        u.orderParam = param;
        if (x != -1 || y != -1) {
            u.destX = x;
            u.destY = y;
        }
        u.busy = true;
        moved[slot] = true;
        pending++;
    }

    /** Cancels footballer slot's order. */
    void removeUnit(int slot) {
        Unit u = units[slot];
        if (u.order != 0 && pending > 0) {
            pending--;
        }
        u.order = 0;
        u.busy = false;
    }

    /** Frees footballer slot's place in the lineup. */
    void releaseSlot(int slot) {
        units[slot].inSlot = false;
        hidden[slot] = false;
        moved[slot] = false;
    }

    /** Puts footballer slot in the layout at (dx, dy) cells from the ball, counting it put on. */
    void placeUnit(int slot, int dx, int dy) {
        Unit u = units[slot];
        u.gridX = toCell(Unit.ball.x) + dx;
        u.gridY = toCell(Unit.ball.y) + dy;
        spawnCount++;
    }

    /** Puts the point dist ahead of footballer slot, the way it faces, in idxX and idxY. */
    void setSlot(int slot, int dist) {
        Unit u = units[slot];
        Unit.setVector(dist, u.facing);
        idxX = u.x + Unit.offX;
        idxY = u.y + Unit.offY;
    }

    /** Puts footballer index back on its place in the layout, not yet moved. */
    void reindex(int index) {
        Unit u = units[index];
        u.gridX = u.originX;
        u.gridY = u.originY;
        moved[index] = false;
    }

    /** The side's footballers of a set piece's wall (kind 4) go to their places in the layout. */
    void prepareWall() {
        for (int i = 0; i < units.length; i++) {
            Unit u = units[i];
            if (u.kind == 4) {
                u.x = u.homeX = cellToPos(u.gridX);
                u.y = u.homeY = cellToPos(u.gridY);
                u.facing = Unit.directionOf(Unit.ball.x - u.x, Unit.ball.y - u.y);
            }
        }
    }

    /**
     * The footballer of the board from slot start toward stop (stop left out) by step, with role
     * stat (-1 any), still on the pitch and not in used; the first found, or one at random when
     * random is set. -1 when there is none.
     */
    static int searchBoard(MatchState board, int start, int stop, int step, int stat, int[] used,
            boolean random) {
        int[] found = new int[board.units.length];
        int count = 0;
        for (int slot = start; slot != stop; slot += step) {
            Unit u = board.units[slot];
            if (u.state != 0 || stat != -1 && u.role != stat || isUsed(used, slot)) {
                continue;
            }
            if (!random) {
                return slot;
            }
            found[count++] = slot;
        }
        if (count == 0) {
            return -1;
        }
        return found[GameCanvas.randomRange(0, count - 1)];
    }

    private static boolean isUsed(int[] used, int slot) {
        if (used != null) {
            for (int i = 0; i < used.length; i++) {
                if (used[i] == slot) {
                    return true;
                }
            }
        }
        return false;
    }

    /** searchBoard on the given side. */
    static int pickSlot(MatchState board, int start, int stop, int step, int stat, int[] used,
            boolean random) {
        return searchBoard(board, start, stop, step, stat, used, random);
    }

    /** searchBoard on the board to move; start or stop -1 search slots 10 down to 1. */
    static int searchAll(int start, int stop, int step, int stat, boolean random) {
        if (start == -1 || stop == -1) {
            start = 10;
            stop = 0;
            step = -1;
        }
        return searchBoard(activeBoard, start, stop, step, stat, null, random);
    }

    /** The first slot from 1 up of the side whose footballer is on the pitch, -1 when none. */
    static int firstSlot(int side) {
        return searchBoard(boards[side], 1, 11, 1, -1, null, false);
    }

    /** Forgets the footballer picked and the one aimed at. */
    static void clearCurrent() {
        selectedUnit = null;
        selectedSlot = -1;
        targetUnit = null;
        secondaryUnit = null;
    }

    /** The set piece's mode, the side taking it and where. */
    static int animMode, animSide, animX, animY;

    /** Starts the set piece of this mode for the side at (x, y). */
    static void setAnim(int mode, int side, int x, int y) {
        animMode = mode;
        animSide = side;
        animX = x;
        animY = y;
    }

    /** Match events waiting to be shown: kind, side and place, first in first out. */
    static final int EVENT_QUEUE_SIZE = 8;
    static int[] eventKinds = new int[EVENT_QUEUE_SIZE], eventSides = new int[EVENT_QUEUE_SIZE],
        eventXs = new int[EVENT_QUEUE_SIZE], eventYs = new int[EVENT_QUEUE_SIZE];
    static int eventHead, eventCount;

    /** Queues a match event of this kind for the side at (x, y); when the queue is full the oldest is dropped. */
    static void queueEvent(int kind, int side, int x, int y) {
        if (eventCount == EVENT_QUEUE_SIZE) {
            eventHead = (eventHead + 1) % EVENT_QUEUE_SIZE;
            eventCount--;
        }
        int at = (eventHead + eventCount) % EVENT_QUEUE_SIZE;
        eventKinds[at] = kind;
        eventSides[at] = side;
        eventXs[at] = x;
        eventYs[at] = y;
        eventCount++;
    }

    // ScreenRenderer: the sides by slot, as the bit-width table reads them

    /** The side's footballers by slot: its units. */
    Unit[] slots;

    static {
        for (int s = 0; s < 2; s++) {
            sides[s].slots = sides[s].units;
        }
    }

    // ScreenRenderer

    // A side as the match screens draw it: its footballers' fatigue, order and events; the sides
    // shown, the footballer in hand and the set piece under way
    boolean[] sentOff;
    boolean[] eventFlags;
    int[] fatigue;
    int[] order;
    static Unit activeUnit;
    static boolean fadeActive;
    static boolean kickQueued;
    static boolean userControlsTaker;
    static MatchState Tile = sides[1];
    static int activeIndex;
    static MatchState activeTeam = sides[0];
    static int awaySide;
    static MatchState awayTeam = sides[1];
    static int controlDelay;
    static Unit currentUnit;
    static int fadeStep;
    static int homeSide;
    static MatchState homeTeam = sides[0];
    static int idleTimer;
    static int menuType;
    static int period;
    static int restartType;
    static MatchState rivalSide = sides[1];
    static int selectedIndex;
    static Unit setPieceTaker;
    static int stateCode;
    static MatchState turn = sides[0];
    static MatchState userSide = sides[0];
    static MatchState[] states = sides;

    // GameStateMachine

    // The match set-up the menus choose: its type, size and mode data, and the levels unlocked
    boolean[] visited;
    int bestValue;
    static boolean flagP;
    static int activeMode;
    static int boardModeData;
    static int levelModeData;
    static int matchModeData;
    static int matchSize;
    static int matchType;
    static int playerIndex;
    static int roundIndex;
    static int[] unlockLevels;

    // UnitAi

    // A side as its footballers' steering sees it: the ball's cell, its stop on the path and the
    // cells taken; the aims, cooldowns and tables the steering shares
    boolean facingRight;
    int flip;
    boolean needsRefresh;
    int running;
    boolean[] changed;
    boolean[] stalled;
    int ballX;
    int ballY;
    int frontLine;
    Unit homeUnit;
    int maxX;
    int moveMode;
    int stageIndex;
    int startX;
    int startY;
    int stepCount;
    int stepsTaken;
    int stopIndex;
    int stopX;
    int stopY;
    int[] occupancy = new int[693];
    int[] pendingKind;
    int[] pendingOrder;
    byte[] unitOffsets = new byte[44];
    int[] waitTicks;
    static boolean anyAssigned;
    static boolean anySecondary;
    static boolean skipSnap;
    static boolean suspended;
    static boolean[] blockedDirs;
    static MatchState activeMatch;
    static int cooldown;
    static Unit escortTarget;
    static int excludedUnit;
    static int forcedUnit;
    static int lastAimX;
    static int lastAimY;
    static int lastStage;
    static int maxAttempts;
    static int secondaryAimX;
    static int secondaryAimY;
    static int specialMode;
    static int[] baseTable;
    static int[] dirDelta;
    static MatchState[] matches = sides;
    static int[] scaleTable;
    static int[][] angleTable;

    // UnitAi

    /** How the side's next move aims: 0 straight at its stop, 1 or 2 offset from the marked target. */
    int pathMode;

    /** The cell (column -16 to 16, row -10 to 10) lies on the pitch. */
    static boolean inBounds(int column, int row) {
        return column >= -HALF_COLUMNS && column <= HALF_COLUMNS && row >= -10 && row <= 10;
    }

    /** The pitch coordinate of the middle of a cell. */
    int toWorld(int cell) {
        return cellToPos(cell);
    }

    /** The pitch coordinate of the middle of a cell of this side's layout. */
    int cellToWorld(int cell) {
        return cellToPos(cell);
    }

    /**
     * A direction (0 to 7) seen from the side's attack: unchanged while it attacks toward +x,
     * mirrored left to right otherwise, so 1 to 3 always point at the goal it attacks.
     */
    int relativeDir(int dir) {
        return movesRight ? dir & 7 : 8 - dir & 7;
    }

    /** Marks in occupancy the cell of each footballer of both sides on the pitch. */
    void refreshOccupancy() {
        for (int s = 0; s < 2; s++) {
            Unit[] us = sides[s == 0 ? side : 1 - side].units;
            for (int i = 0; i < us.length; i++) {
                if (us[i] != null && us[i].hidden == 0) {
                    occupancy[(toCell(us[i].x) + HALF_COLUMNS) * 21 + toCell(us[i].y) + 10]++;
                }
            }
        }
    }

    // UnitSteering: a side's direction, control and shape

    /** The side attacks toward +x. */
    boolean attacksRight;

    /** 0 while the computer plays the side, 1 while a user does. */
    int controlType;

    /** The footballers, by place, who hold the ball in their hands. */
    boolean[] holding = new boolean[11];

    /** The point the side's support plan holds a footballer to. */
    int anchorX, anchorY;

    /** The side it plays against. */
    MatchState opponents;

    /** The footballer the support plan sends, -1 for none. */
    int pendingIndex = -1;

    static {
        sides[0].opponents = sides[1];
        sides[1].opponents = sides[0];
    }

    /** x as seen by a side attacking toward +x. */
    int mirrorX(int px) {
        return attacksRight ? px : -px;
    }

    /** The facing dir of a side attacking toward +x, turned round for a side attacking toward -x. */
    int directionFor(int dir) {
        return attacksRight ? dir : (8 - dir) & 7;
    }

    /** The point lies in the side's own half. */
    boolean isInOwnHalf(int px, int py) {
        return mirrorX(px) < 0;
    }

    /** The point lies in the side's own penalty area: 165 pixels deep, 201 either side of the middle. */
    boolean isInPenaltyArea(int px, int py) {
        return mirrorX(px) < -135168 + 42240 && Math.abs(py) < 51456;
    }

    /** Drops the support plan: nobody sent, the anchor back in the middle of its own half. */
    void resetTactics() {
        pendingIndex = -1;
        anchorX = mirrorX(-67584);
        anchorY = 0;
    }
    // DealEngine

    /**
     * The team's index in the team tables, its level, its power on the charge bar and the board it
     * plays on.
     */
    int index, level, power, boardIndex, slot;

    /** 1 when the player controls the side. */
    int controller;

    /** The footballer whose name the replay shows. */
    static Unit activePlayer;

    /** The bounds of each board's cells, four per cell. */
    static int[][] bounds;

    /** Orders footballer slot to (x, y) as sendUnit does: the order, its target and its speed or power. */
    void queueOrder(int slot, int order, int x, int y, int param) {
        sendUnit(slot, order, x, y, param);
    }

    /** Stops footballer slot where it stands. */
    void stopUnit(int slot) {
        units[slot].stop();
    }

    /**
     * A footballer of the other side stands on a cell of the straight line from footballer
     * index's cell to (column, row), that cell left out.
     */
    boolean isBlocked(int index, int column, int row) {
        int fromX = toCell(units[index].x);
        int fromY = toCell(units[index].y);
        int steps = Math.max(Math.abs(column - fromX), Math.abs(row - fromY));
        Unit[] others = sides[1 - side].units;
        for (int k = 1; k < steps; k++) {
            int cx = fromX + (column - fromX) * k / steps;
            int cy = fromY + (row - fromY) * k / steps;
            for (int i = 0; i < others.length; i++) {
                if (others[i] != null && others[i].hidden == 0 && toCell(others[i].x) == cx && toCell(others[i].y) == cy) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Footballer index can run straight to (column, row): no footballer of the other side is in the way. */
    boolean canReach(int index, int column, int row) {
        return !isBlocked(index, column, row);
    }

    // ScreenController

    /** Goals the side has scored in the match. */
    int goals;

    /** Its footballers, by place, who may still come on. */
    boolean[] available = new boolean[16];

    // UnitAi

    /**
     * The direction a footballer facing from steps aside to, round a blocker in direction to (8
     * for one straight on him): a blocker one to three steps round from his facing sends him two
     * steps round the other way, any other two steps round, so the blockers on one side agree.
     */
    static int turnSteps(int from, int to) {
        int rel = to == 8 ? 0 : to - from & 7;
        return rel >= 1 && rel <= 3 ? from + 6 & 7 : from + 2 & 7;
    }

    // UnitAi: the side's footballers moved toward their targets

    /** The point lies in the side's own half, the part of the pitch it defends. */
    boolean isInRange(int px, int py) {
        return (movesRight ? px : -px) < 0;
    }

    /**
     * Sets each footballer's next cell to the cell of his destination; the side needs a refresh
     * when any of them changed.
     */
    void finishUpdate() {
        for (int i = 0; i < units.length; i++) {
            Unit u = units[i];
            int cx = toCell(u.destX), cy = toCell(u.destY);
            if (cx != u.nextX || cy != u.nextY) {
                u.nextX = cx;
                u.nextY = cy;
                needsRefresh = true;
            }
        }
    }

    /** The footballers marking the other side's footballer target keep to him (order 7), waiting ticks before each new cell. */
    void setAction(int target, int ticks) {
        for (int i = 0; i < units.length; i++) {
            if (units[i].disabled == 0 && units[i].orderTarget == target) {
                units[i].order = 7;
                waitTicks[i] = ticks;
            }
        }
    }

    /** Footballer index goes for the footballer in control (or the primary one): runs at him, then marks him. */
    void engage(int index) {
        Unit carrier = Unit.controlled != null ? Unit.controlled : Unit.primary;
        units[index].orderTarget = carrier.index;
        queueOrder(index, 1, carrier.x, carrier.y, 1);
        queueOrder(index, 7, -1, -1, -1);
    }

    /**
     * Footballer index takes a step of his speed toward his destination, slowing within 1024 of
     * it, and faces the way he goes; standing there he faces who (the footballer in control). A
     * forced update turns him at once, else by an eighth a step.
     */
    void moveUnit(Unit u, int index, boolean forceUpdate, Unit who) {
        int dx = u.destX - u.x, dy = u.destY - u.y;
        int dir = u.facing;
        if (dx == 0 && dy == 0) {
            u.vx = u.vy = 0;
            if (who != null && who != u) {
                dir = Unit.dirOf(who.x - u.x, who.y - u.y);
            }
        } else {
            Unit.moveVector(u.speed, dx, dy, 1024);
            u.vx = Unit.vectorX;
            u.vy = Unit.vectorY;
            u.x += u.vx;
            u.y += u.vy;
            dir = Unit.dirOf(dx, dy);
            moved[index] = true;
        }
        int turn = Unit.turnDelta(u.facing, dir);
        u.facing = forceUpdate || turn == 0 ? dir : u.facing + (turn > 0 ? 1 : -1) & 7;
    }

    /** The keeper goes straight to his destination: a step of his speed, no more than dist, facing it. */
    void moveUnitDirect(Unit u, int dist) {
        int dx = u.destX - u.x, dy = u.destY - u.y;
        if (dx != 0 || dy != 0) {
            Unit.moveVector(Math.min(u.speed, dist), dx, dy, 0);
            u.vx = Unit.vectorX;
            u.vy = Unit.vectorY;
            u.x += u.vx;
            u.y += u.vy;
            u.facing = Unit.dirOf(dx, dy);
        } else {
            u.vx = u.vy = 0;
        }
    }
    // Board

    /**
     * The set pieces' places: the x and y offsets of each of the 16, and the order they are filled
     * in (layoutB in mode 11, layoutA otherwise).
     */
    static byte[] xOffsets, yOffsets, layoutA, layoutB;

    /** For each count of opponents from 1, how many stand mid-way, near the ball and on it: three entries each. */
    static byte[] spreadCfg;

    /** Each level's 24 start entries, x and y pairs, the first pair the ball's. */
    static short[] startTable;

    /**
     * The tutorial's script, a row per menu state: an action and its argument, or -1 and a
     * condition (key, level, phase, ticks, held input) with the next state and action.
     */
    static short[][] scripts;

    // GameStateMachine

    /** The turn passes to side: the phase and sub-phase it starts in, and the frames it waits before play. */
    static void setPlayerTurn(int phase, MatchState side, int subPhase, int wait) {
        MatchState.phase = phase;
        MatchState.subPhase = subPhase;
        activeBoard = side;
        currentSide = side.side;
        phaseTimer = 0;
        pauseTimer = wait;
    }
}
