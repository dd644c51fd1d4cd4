/**
 * The match being played. Everything is static: the two teams, which of them plays at home, the
 * event that runs the play, the rules in force, the fade over the pitch and the tutorial's
 * messages.
 *
 * player2 is the team the user plays and opponent the one the computer plays; they are teams[0]
 * and teams[1]. homeIndex and awayIndex name the teams' places in teams by venue: the home team
 * is the one that attacks right and kicks off in the first half.
 *
 * The play is a run of events. startEvent begins one: eventType says what it is (open play, a
 * goal, a kick-off, a goal kick, a corner, a throw-in, a free kick for offside or after a foul, a
 * foul, a penalty, the end of a half, the pre-match intro, or NO_EVENT before the match's first),
 * eventTeam the side it is for, eventStage the part of it being played and eventTimer the play
 * frames since it began. updateRules moves it on every play frame and starts
 * the one that follows.
 */
final class Match {

    // Event types
    private static final int NO_EVENT = -1;
    static final int OPEN_PLAY = 0;
    private static final int GOAL = 1;
    private static final int KICK_OFF = 2;
    private static final int GOAL_KICK = 3;
    private static final int CORNER = 4;
    private static final int THROW_IN = 5;
    private static final int OFFSIDE = 6;
    private static final int FREE_KICK = 7;
    static final int PENALTY = 8;
    private static final int HALF_END = 9;
    private static final int FOUL = 10;
    private static final int INTRO = 11;

    // Stages of a set piece: starting, the taker named, the ball to be played, the kick decided,
    // and the user filling the kick bar of his penalty (the canvas keeps its slider still)
    private static final int STAGE_START = 0;
    private static final int STAGE_TAKER = 1;
    private static final int STAGE_KICK = 5;
    private static final int STAGE_AFTER = 9;
    private static final int STAGE_AIM = 10;

    // Play frames of the parts of events
    private static final int GOAL_FRAMES = 330;
    private static final int GOAL_SKIP_FRAMES = 200;
    private static final int HALF_END_FRAMES = 120;
    private static final int INTRO_FRAMES = 400;
    private static final int KICK_OFF_WAIT_FRAMES = 20;
    private static final int PENALTY_START_FRAMES = 20;
    private static final int PENALTY_TAKER_FRAMES = 40;
    // Frames the computer's penalty taker waits while the user's keeper picks his dive
    private static final int PENALTY_DIVE_FRAMES = 30;
    private static final int PENALTY_KICK_FRAMES = 150;
    private static final int PENALTY_AFTER_FRAMES = 40;
    private static final int SET_PIECE_START_FRAMES = 40;
    private static final int SET_PIECE_TAKER_FRAMES = 30;
    private static final int FOUL_FRAMES = 40;

    // Ticks of the fade, and the tick at which it covers the whole pitch
    private static final int FADE_FRAMES = 16;
    private static final int FADE_COVERED = 8;

    // Key bits of the canvas: fire, up and down
    private static final int KEY_FIRE = 256;
    private static final int KEY_UP = 1;
    private static final int KEY_DOWN = 16;

    // GameCanvas.connectionMode in training, where the computer's side plays only its keeper
    private static final int TRAINING = 2;

    // GameCanvas.bossRemaining while the penalty shoot-out is played
    private static final int SHOOTOUT = 99;
    // Kicks each side takes in the shoot-out before sudden death
    private static final int SHOOTOUT_KICKS = 5;

    // Slot of the footballer who kicks off, and where the ball is put for a kick-off after a goal
    private static final int KICK_OFF_TAKER = 10;
    private static final int KICK_OFF_Y = 1536;
    // The kick-off is taken once the ball is this far from its spot
    private static final int KICK_OFF_RADIUS = 2 << 10;
    // How far behind the ball a kick-off taker and a penalty taker stand
    private static final int TAKER_DISTANCE = 768;
    private static final int RUN_UP = 2 << 10;
    // How far in front of his goal line the keeper stands for a penalty
    private static final int KEEPER_DEPTH = 1 << 10;
    // Height of the crossbar
    private static final int CROSSBAR = 6 << 10;
    // Where a goal kick is taken: this far out from the goal line and from its middle
    private static final int GOAL_KICK_X = 6 << 10;
    private static final int GOAL_KICK_Y = 9 << 10;
    // The penalty area: its depth from the goal line and half its width; and the penalty spot's
    // distance from the middle of the pitch
    private static final int PENALTY_AREA_DEPTH = 46 << 10;
    private static final int PENALTY_AREA_HALF_WIDTH = 56 << 10;
    private static final int PENALTY_SPOT = 103680;

    // The tutorial's text of step s is string TUTORIAL_TEXT + s + 2 (the first step is -2), and
    // its last step is TUTORIAL_END
    private static final int TUTORIAL_TEXT = 325;
    private static final int TUTORIAL_END = 41;
    // Frames of the canvas a message cannot be closed with fire, and frames after one is closed
    // before the tutorial takes keys again
    private static final int MESSAGE_DELAY = 10;
    private static final int TUTORIAL_PAUSE = 5;

    /** The two teams; teams[i].index is i. */
    static Team[] teams;

    /** The team the user plays, teams[0]. */
    static Team player2;

    /** The team the computer plays, teams[1]. */
    static Team opponent;

    /** Places in teams of the home and of the away team; awayIndex is 1 - homeIndex. */
    static int homeIndex = 0;
    static int awayIndex = 1;

    /** The side that kicks off the current period; it changes at every change of ends. */
    static int kickoffTeam;

    /** The event running, one of the types above; NO_EVENT before the match's first. */
    static int eventType = NO_EVENT;

    /**
     * The side the event is for: the one kicking off or taking the set piece or the penalty, the
     * one fouled, and after a goal the one that conceded it, which kicks off next.
     */
    static int eventTeam;

    /**
     * Part of the event being played; for a set piece 0 while it starts, 1 while the taker is
     * named, 5 while the ball is to be played, 10 while the user fills the bar of his penalty
     * kick and 9 once the kick is decided.
     */
    static int eventStage;

    /** Play frames since the event began. */
    static int eventTimer;

    /** The event that follows the one running, NO_EVENT for none. */
    static int nextEventType = NO_EVENT;

    /** Set once the penalty shoot-out is decided; cleared as a shoot-out begins. */
    static boolean eventFlag;

    /** Cleared with the shoot-out state when a match goes straight to penalties. */
    static int eventPhase;

    /** Kicks taken in the penalty shoot-out; cleared as a shoot-out begins. */
    static int penaltiesTaken;

    /** Whether each shoot-out kick went in, kick k at k % 10. */
    static boolean[] penaltyScored = new boolean[10];

    /**
     * The footballer a pass was played to from an offside place, while offside is in force;
     * cleared when anybody takes the ball.
     */
    static Actor offsideTarget;

    /** The footballer taking the kick-off, the set piece or the penalty. */
    static Actor setPieceTaker;

    /** The keeper a penalty is taken against. */
    static Actor rival;

    /** The footballer of the user's side a pass is meant for, marked for the user; else null. */
    static Actor helperPlayer;

    /** Way the user's keeper is to dive at a penalty: -1 up, 1 down, 0 not chosen. */
    static int direction;

    /** Set when the user cuts the event short with the fire key. */
    static boolean skipping;

    /** Set once the penalty is struck, which takes away the keeper's prompt. */
    static boolean goalHidden;

    /** Set while a replay is shown; the play waits meanwhile. */
    static boolean replayActive;

    /** Set when the referee's whistle is to be played. */
    static boolean whistlePending;

    /**
     * While fadeActive is set, squares close over the pitch and open again; fadeTimer counts the
     * ticks, and the pitch is covered at tick FADE_COVERED.
     */
    static boolean fadeActive;
    static int fadeTimer;

    /** For each side, the slot of the footballer chosen to take its penalties. */
    static int[] selectedNumbers = {KICK_OFF_TAKER, KICK_OFF_TAKER};

    /** Rules in force, as set for the kind of match played. */
    static int gameMode;
    static boolean offsideEnabled;
    static boolean foulsEnabled;
    static boolean substitutesEnabled;
    static boolean practiceMode;
    static boolean defenseDrill;

    /** Step of the tutorial reached, from -2 or -1 to TUTORIAL_END; tutorialRound is its lesson. */
    static int tutorialStep;
    static int tutorialRound;

    /**
     * A message is open while messageActive is set: text messageId, which fire closes only once
     * the canvas's lastTickTime has passed messageDelay. messageClosedAt is the lastTickTime at
     * which the last one was closed.
     */
    static boolean messageActive;
    static int messageId;
    static long messageDelay;
    static long messageClosedAt;

    /** Set while the event waits for the fire key to go on. */
    static boolean showConfirmHint;

    /** Set when the sound settings were changed during the match. */
    static boolean settingsChanged;

    /** Match state the canvas clears as each match begins. */
    static boolean matched;
    static int moveCount;
    static Actor snapshot;
    static Actor snapshot2;
    static int selected = -1;

    // Spot of the event, and play frames since its stage began
    static int eventX;
    static int eventY;
    /** Set once the event has left its start stage; the pitch marks its spot until then. */
    static boolean eventDone;
    private static int stageTimer;

    // Side that took the shoot-out's first kick, and each side's shoot-out goals
    private static int firstKicker;
    private static int[] shootoutGoals = new int[2];

    // Tutorial step whose message has been shown
    private static int shownStep = Integer.MIN_VALUE;

    static {
        teams = new Team[] {new Team(0), new Team(1)};
        player2 = teams[0];
        opponent = teams[1];
    }

    /**
     * Begins event type for side team at (x, y): the event's stage and timer start at 0, and
     * - a kick-off puts the ball on its spot, the kicking side's taker (slot 10) beside it, and
     *   fades the pitch while the footballers are put on their kick-off places;
     * - a penalty puts the ball on the spot, the taker behind it and the keeper on his line, and
     *   stills everybody else; in the shoot-out the sides take turns;
     * - a goal kick, a corner, a throw-in and a free kick put the ball on the spot and the taker
     *   on it (the keeper for a goal kick, else the side's outfield footballer nearest the spot),
     *   and still everybody until the ball is played. In training, where the computer's side
     *   plays only its keeper, every one but the goal kick is the user's side's;
     * - a foul stops the play with the ball where it was won;
     * - a goal is followed by a kick-off for team (the side that conceded);
     * - the intro is followed by the kick-off at (x, y);
     * - a kick-off and the end of a half blow the whistle.
     */
    static void startEvent(int type, int team, int x, int y) {
        if (GameCanvas.connectionMode == TRAINING && type >= CORNER && type <= FREE_KICK) {
            team = 0;
        }
        eventType = type;
        eventTeam = team;
        eventX = x;
        eventY = y;
        eventStage = STAGE_START;
        eventDone = false;
        eventTimer = 0;
        stageTimer = 0;
        nextEventType = NO_EVENT;
        skipping = false;
        showConfirmHint = false;
        switch (type) {
            case KICK_OFF:
                Panel.placeBall(x, y);
                setPieceTaker = teams[team].players[KICK_OFF_TAKER];
                Actor.selected = setPieceTaker;
                whistlePending = true;
                fadeActive = true;
                fadeTimer = 0;
                break;
            case PENALTY:
                setUpPenalty();
                break;
            case GOAL_KICK:
            case CORNER:
            case THROW_IN:
            case OFFSIDE:
            case FREE_KICK:
                setUpSetPiece();
                break;
            case FOUL:
                Panel.placeBall(x, y);
                setAiMode(Actor.AI_WAIT);
                whistlePending = true;
                break;
            case GOAL:
                nextEventType = KICK_OFF;
                break;
            case HALF_END:
                setAiMode(Actor.AI_WAIT);
                whistlePending = true;
                break;
            case INTRO:
                nextEventType = KICK_OFF;
                showConfirmHint = true;
                break;
            default:
                break;
        }
    }

    /**
     * Puts both teams on their kick-off places, standing still until the kick-off lets them go,
     * and the side the event is for (eventTeam) with its taker just behind the ball.
     */
    static void resetPositions() {
        teams[0].takeKickOffPlaces();
        teams[1].takeKickOffPlaces();
        Team kicking = teams[eventTeam];
        Actor taker = kicking.players[KICK_OFF_TAKER];
        taker.posX = Panel.ball.posX + (kicking.attacksRight ? -TAKER_DISTANCE : TAKER_DISTANCE);
        taker.posY = Panel.ball.posY;
        taker.reset(true);
    }

    /** True while the play waits: during the fade and while a replay is shown. */
    static boolean isPaused() {
        return fadeActive || replayActive;
    }

    /**
     * Runs each play frame before the teams and footballers: moves the event on and starts the
     * next one, and picks the footballer the user's helper marker goes on.
     *
     * In open play a ball that crosses a goal line between the posts and under the bar is a goal;
     * one that goes out elsewhere over a goal line is a corner when a defender touched it last,
     * else a goal kick; over a touch line it is a throw-in for the side that did not touch it last.
     * A goal lasts GOAL_FRAMES (fire cuts it short in its first GOAL_SKIP_FRAMES), then its side
     * kicks off. A kick-off lets the taker go after KICK_OFF_WAIT_FRAMES; a set piece shows itself
     * for SET_PIECE_START_FRAMES, names its taker for SET_PIECE_TAKER_FRAMES and then lets him
     * go; once the ball has left its spot the play is open. A foul is followed after FOUL_FRAMES
     * by a penalty when it was in the fouling side's penalty area, else by a free kick. The end of
     * a half hands over to the canvas's updateGame after HALF_END_FRAMES. The intro runs until
     * fire or INTRO_FRAMES, then the kick-off follows.
     */
    static void updateRules() {
        eventTimer++;
        stageTimer++;
        Actor receiver = Actor.passTarget;
        helperPlayer = receiver != null && receiver.team != null && receiver.team.controlType == 0
                ? receiver : null;

        switch (eventType) {
            case OPEN_PLAY:
                if (ballInGoal()) {
                    scoreGoal();
                } else {
                    restartIfOut();
                }
                break;
            case GOAL:
                if (eventTimer <= GOAL_SKIP_FRAMES && GameCanvas.isKeyDown(KEY_FIRE)) {
                    skipping = true;
                }
                if (skipping || eventTimer >= GOAL_FRAMES) {
                    startEvent(nextEventType, eventTeam, 0, KICK_OFF_Y);
                }
                break;
            case GOAL_KICK:
            case CORNER:
            case THROW_IN:
            case OFFSIDE:
            case FREE_KICK:
                if (eventStage == STAGE_START) {
                    if (stageTimer >= SET_PIECE_START_FRAMES) {
                        setStage(STAGE_TAKER);
                    }
                } else if (eventStage == STAGE_TAKER) {
                    if (stageTimer >= SET_PIECE_TAKER_FRAMES) {
                        setStage(STAGE_KICK);
                        setPieceTaker.aiMode = Actor.AI_PLAY;
                    }
                } else {
                    playOnOnceKicked();
                }
                break;
            case KICK_OFF:
                if (eventStage == STAGE_START) {
                    if (stageTimer >= KICK_OFF_WAIT_FRAMES) {
                        setStage(STAGE_KICK);
                        setPieceTaker.aiMode = Actor.AI_PLAY;
                    }
                } else {
                    playOnOnceKicked();
                }
                break;
            case PENALTY:
                updatePenalty();
                break;
            case FOUL:
                if (eventTimer >= FOUL_FRAMES) {
                    boolean right = eventX > 0;
                    if (Math.abs(eventX) > Panel.GOAL_LINE - PENALTY_AREA_DEPTH
                            && Math.abs(eventY) < PENALTY_AREA_HALF_WIDTH
                            && teams[eventTeam].attacksRight == right) {
                        startEvent(PENALTY, eventTeam, right ? PENALTY_SPOT : -PENALTY_SPOT, 0);
                    } else {
                        startEvent(FREE_KICK, eventTeam, eventX, eventY);
                    }
                }
                break;
            case HALF_END:
                if (eventTimer >= HALF_END_FRAMES) {
                    eventType = NO_EVENT;
                    GameCanvas.updateGame();
                }
                break;
            case INTRO:
                if (GameCanvas.isKeyDown(KEY_FIRE) || eventTimer >= INTRO_FRAMES) {
                    startEvent(nextEventType, eventTeam, eventX, eventY);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Moves the fade on by one tick and ends it after FADE_FRAMES. A kick-off's footballers are
     * put on their places at the tick that covers the pitch.
     */
    static void updateFade() {
        if (!fadeActive) {
            return;
        }
        if (++fadeTimer == FADE_COVERED && eventType == KICK_OFF) {
            resetPositions();
        }
        if (fadeTimer >= FADE_FRAMES) {
            fadeActive = false;
            fadeTimer = 0;
        }
    }

    /**
     * Moves the tutorial on; the canvas calls it while no message is open and the play allows.
     * Each step opens its message when it is reached. The steps before 0 only show theirs; every
     * later one is done once the user plays the ball (fire, or the footballer he controls kicks),
     * which opens the next step, up to TUTORIAL_END. Keys pressed just after a message was
     * closed are not taken.
     */
    static void handleTutorialInput() {
        if (tutorialStep != shownStep) {
            shownStep = tutorialStep;
            showMessage(TUTORIAL_TEXT + tutorialStep + 2);
            return;
        }
        if (tutorialStep >= TUTORIAL_END
                || GameCanvas.lastTickTime - messageClosedAt < TUTORIAL_PAUSE) {
            return;
        }
        Actor user = Actor.controlled;
        if (tutorialStep < 0 || GameCanvas.isKeyDown(KEY_FIRE)
                || user != null && user.action != Actor.ACTION_NONE) {
            tutorialStep++;
        }
    }

    /**
     * Called once two footballers of a team have changed places in its line-up (and so their
     * slots): each takes the formation place, position, pace and reach and sprite bank of the
     * slot he has moved to.
     */
    static void swapActors(Actor a, Actor b) {
        int value = a.position;
        a.position = b.position;
        b.position = value;
        value = a.row;
        a.row = b.row;
        b.row = value;
        value = a.column;
        a.column = b.column;
        b.column = value;
        value = a.movePoints;
        a.movePoints = b.movePoints;
        b.movePoints = value;
        value = a.hitPoints;
        a.hitPoints = b.hitPoints;
        b.hitPoints = value;
        value = a.goalkeeper;
        a.goalkeeper = b.goalkeeper;
        b.goalkeeper = value;
        value = a.spriteIndex;
        a.spriteIndex = b.spriteIndex;
        b.spriteIndex = value;
        Sprite sheet = a.sprite;
        a.sprite = b.sprite;
        b.sprite = sheet;
    }

    /**
     * Called as footballer taker reaches the ball: true when the play stops instead, the event
     * that follows having begun. In open play, with offside in force, a pass played to him from an
     * offside place gives the other side a free kick where he stands; with fouls in force,
     * taking the ball off its holder from behind (running the way the holder faces) is a foul on
     * the holder there.
     */
    static boolean stopsPlay(Actor taker) {
        Actor target = offsideTarget;
        offsideTarget = null;
        if (eventType != OPEN_PLAY) {
            return false;
        }
        if (taker == target) {
            startEvent(OFFSIDE, 1 - taker.team.index, taker.posX, taker.posY);
            return true;
        }
        Actor holder = Actor.ballOwner;
        if (foulsEnabled && holder != null && holder.chasedBy(taker)) {
            startEvent(FOUL, holder.team.index, holder.posX, holder.posY);
            return true;
        }
        return false;
    }

    // Opens the play once the ball has been played away from the event's spot
    private static void playOnOnceKicked() {
        Panel ball = Panel.ball;
        if (Math.abs(ball.posX - eventX) + Math.abs(ball.posY - eventY) > KICK_OFF_RADIUS) {
            setAiMode(Actor.AI_PLAY);
            eventType = OPEN_PLAY;
        }
    }

    // Starts the set piece for a ball that has gone out of play over a goal line or a touch line
    private static void restartIfOut() {
        Panel ball = Panel.ball;
        Actor last = Actor.lastTouch;
        boolean right = ball.posX > 0;
        boolean below = ball.posY > 0;
        if (Math.abs(ball.posX) > Panel.GOAL_LINE) {
            Team defending = teams[0].attacksRight == right ? teams[1] : teams[0];
            int end = right ? Panel.GOAL_LINE : -Panel.GOAL_LINE;
            if (last != null && last.team == defending) {
                startEvent(CORNER, 1 - defending.index, end,
                        below ? Panel.TOUCH_LINE : -Panel.TOUCH_LINE);
            } else {
                startEvent(GOAL_KICK, defending.index,
                        right ? end - GOAL_KICK_X : end + GOAL_KICK_X, below ? GOAL_KICK_Y : -GOAL_KICK_Y);
            }
        } else if (Math.abs(ball.posY) > Panel.TOUCH_LINE) {
            int side = last == null ? 0 : 1 - last.team.index;
            startEvent(THROW_IN, side, ball.posX, below ? Panel.TOUCH_LINE : -Panel.TOUCH_LINE);
        }
    }

    // Sets up a goal kick, corner, throw-in or free kick of eventTeam at (eventX, eventY)
    private static void setUpSetPiece() {
        Team kicking = teams[eventTeam];
        Actor taker = kicking.players[0];
        if (eventType != GOAL_KICK) {
            int nearest = Integer.MAX_VALUE;
            for (int slot = 1; slot < 11; slot++) {
                Actor footballer = kicking.players[slot];
                int distance =
                        Math.abs(footballer.posX - eventX) + Math.abs(footballer.posY - eventY);
                if (footballer.status == 0 && distance < nearest) {
                    taker = footballer;
                    nearest = distance;
                }
            }
        }
        setPieceTaker = taker;
        Actor.selected = taker;
        Panel.placeBall(eventX, eventY);
        setAiMode(Actor.AI_WAIT);
        taker.posX = eventX;
        taker.posY = eventY;
        taker.direction = kicking.attacksRight ? 3 : 7;
        taker.reset(true);
        whistlePending = true;
    }

    // Sets up a penalty of eventTeam at (eventX, eventY)
    private static void setUpPenalty() {
        boolean right = eventX > 0;
        Team kicking = teams[eventTeam];
        Team defending = teams[1 - eventTeam];
        // In the shoot-out both sides kick at the same goal
        kicking.attacksRight = right;
        defending.attacksRight = !right;
        if (GameCanvas.bossRemaining == SHOOTOUT && penaltiesTaken == 0) {
            firstKicker = eventTeam;
            shootoutGoals[0] = 0;
            shootoutGoals[1] = 0;
        }
        setPieceTaker = penaltyTaker(kicking);
        rival = defending.players[0];
        Actor.selected = setPieceTaker;
        direction = 0;
        goalHidden = false;

        Panel.placeBall(eventX, eventY);
        setAiMode(Actor.AI_WAIT);
        setPieceTaker.posX = eventX + (right ? -RUN_UP : RUN_UP);
        setPieceTaker.posY = eventY;
        setPieceTaker.direction = right ? 3 : 7;
        setPieceTaker.reset(true);
        rival.posX = right ? Panel.GOAL_LINE - KEEPER_DEPTH : -(Panel.GOAL_LINE - KEEPER_DEPTH);
        rival.posY = 0;
        rival.direction = right ? 7 : 3;
        rival.reset(true);
    }

    // The footballer of team who takes the next penalty: its chosen taker first, then slots 10
    // down to 1 in turn, leaving out those off the pitch
    private static Actor penaltyTaker(Team team) {
        Actor[] takers = new Actor[11];
        int count = 0;
        Actor chosen = team.players[selectedNumbers[team.index]];
        if (chosen.status == 0) {
            takers[count++] = chosen;
        }
        for (int slot = 10; slot > 0; slot--) {
            Actor footballer = team.players[slot];
            if (footballer != chosen && footballer.status == 0) {
                takers[count++] = footballer;
            }
        }
        if (count == 0) {
            return team.players[0];
        }
        int taken = GameCanvas.bossRemaining == SHOOTOUT ? kicksBy(team.index) : 0;
        return takers[taken % count];
    }

    // Moves a penalty on: named taker, the kick (the user's taker aims and shoots with the kick
    // bar; the computer's waits PENALTY_DIVE_FRAMES while the user's keeper picks his dive with up
    // or down), then the outcome. In open play a scored penalty is a goal and a missed one plays
    // on; in the shoot-out the kick is counted and the sides take turns until it is decided,
    // when the canvas's updateGame ends the match.
    private static void updatePenalty() {
        switch (eventStage) {
            case STAGE_START:
                if (stageTimer >= PENALTY_START_FRAMES) {
                    setStage(STAGE_TAKER);
                }
                break;
            case STAGE_TAKER:
                if (stageTimer >= PENALTY_TAKER_FRAMES) {
                    setStage(STAGE_KICK);
                    rival.aiMode = Actor.AI_PLAY;
                }
                break;
            case STAGE_KICK:
            case STAGE_AIM:
                if (Actor.inputMode == Actor.INPUT_CHARGE) {
                    eventStage = STAGE_AIM;
                }
                if (rival.team.controlType == 0) {
                    if (GameCanvas.isKeyDown(KEY_UP)) {
                        direction = -1;
                    } else if (GameCanvas.isKeyDown(KEY_DOWN)) {
                        direction = 1;
                    }
                }
                if (rival.team.controlType != 0 || stageTimer >= PENALTY_DIVE_FRAMES) {
                    setPieceTaker.aiMode = Actor.AI_PLAY;
                }
                if (Actor.shooter == setPieceTaker) {
                    goalHidden = true;
                }
                boolean scored = ballInGoal();
                if (scored || kickOver() || stageTimer >= PENALTY_KICK_FRAMES) {
                    if (GameCanvas.bossRemaining != SHOOTOUT) {
                        if (scored) {
                            scoreGoal();
                        } else {
                            setAiMode(Actor.AI_PLAY);
                            eventType = OPEN_PLAY;
                        }
                        return;
                    }
                    countShootoutKick(scored);
                    setAiMode(Actor.AI_WAIT);
                    setStage(STAGE_AFTER);
                }
                break;
            case STAGE_AFTER:
                if (stageTimer >= PENALTY_AFTER_FRAMES) {
                    if (eventFlag) {
                        eventType = NO_EVENT;
                        GameCanvas.updateGame();
                    } else {
                        startEvent(PENALTY, 1 - eventTeam, eventX, eventY);
                    }
                }
                break;
            default:
                break;
        }
    }

    // Counts a shoot-out kick: its outcome, the goal and its entry in the canvas's goal log, and
    // whether the shoot-out is now decided
    private static void countShootoutKick(boolean scored) {
        penaltyScored[penaltiesTaken % penaltyScored.length] = scored;
        if (scored) {
            teams[eventTeam].goals++;
            shootoutGoals[eventTeam]++;
            GameCanvas.addEvent(eventTeam);
        }
        penaltiesTaken++;
        int second = 1 - firstKicker;
        int kicksFirst = kicksBy(firstKicker);
        int kicksSecond = kicksBy(second);
        int goalsFirst = shootoutGoals[firstKicker];
        int goalsSecond = shootoutGoals[second];
        if (kicksFirst <= SHOOTOUT_KICKS && kicksSecond <= SHOOTOUT_KICKS) {
            // Decided once a side is ahead by more than the kicks the other has left
            eventFlag = goalsFirst > goalsSecond + SHOOTOUT_KICKS - kicksSecond
                    || goalsSecond > goalsFirst + SHOOTOUT_KICKS - kicksFirst;
        } else {
            // Sudden death: decided after a pair of kicks that split the sides
            eventFlag = kicksFirst == kicksSecond && goalsFirst != goalsSecond;
        }
    }

    // Shoot-out kicks side has taken
    private static int kicksBy(int side) {
        return side == firstKicker ? (penaltiesTaken + 1) >> 1 : penaltiesTaken >> 1;
    }

    // True once the penalty is over without a goal: the ball is off the pitch, the keeper holds
    // it, or it has come to rest after the shot
    private static boolean kickOver() {
        Panel ball = Panel.ball;
        return Math.abs(ball.posX) > Panel.GOAL_LINE || Math.abs(ball.posY) > Panel.TOUCH_LINE
                || Actor.ballOwner == rival
                || Actor.shooter == setPieceTaker && Actor.ballOwner == null && ball.vx == 0
                && ball.vy == 0;
    }

    // True when the ball is over a goal line between the posts and under the bar
    private static boolean ballInGoal() {
        Panel ball = Panel.ball;
        return Math.abs(ball.posX) > Panel.GOAL_LINE && Math.abs(ball.posY) < Panel.GOAL_HALF_WIDTH
                && ball.posZ < CROSSBAR;
    }

    // Gives the goal to the side attacking the end the ball went in at, credits it (to the last
    // footballer to touch the ball when no shot was struck) in the canvas's goal log, stills
    // everybody and starts the goal for the side that conceded
    private static void scoreGoal() {
        Panel ball = Panel.ball;
        Team scorer = teams[0].attacksRight == ball.posX > 0 ? teams[0] : teams[1];
        scorer.goals++;
        if (Actor.shooter == null) {
            Actor.shooter = Actor.lastTouch != null ? Actor.lastTouch : scorer.players[KICK_OFF_TAKER];
        }
        Actor.selected = Actor.shooter;
        GameCanvas.addEvent(scorer.index);
        setAiMode(Actor.AI_WAIT);
        startEvent(GOAL, 1 - scorer.index, ball.posX, ball.posY);
    }

    // Opens message text
    private static void showMessage(int text) {
        messageId = text;
        messageActive = true;
        messageDelay = GameCanvas.lastTickTime + MESSAGE_DELAY;
    }

    private static void setStage(int stage) {
        eventStage = stage;
        eventDone = true;
        stageTimer = 0;
    }

    // Lets every footballer play, or holds every one still where he stands
    private static void setAiMode(int mode) {
        for (int side = 0; side < 2; side++) {
            for (int slot = 0; slot < 11; slot++) {
                teams[side].players[slot].aiMode = mode;
            }
        }
    }
}
