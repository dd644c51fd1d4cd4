import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * This canvas drives the game. Each paint call advances one frame of whichever gameState is
 * current, both simulating and drawing, on a 220×176 screen. All game state is held in static
 * fields.
 */
public final class GameCanvas extends Canvas implements Runnable {
    private static int softKeyState = 0;
    private static int softKeyLabel;
    public static int volumeLevel = 5;
    public static String[] infoTexts = new String[2];
    private static boolean matchPaused = false;
    private static int menuTop = 92;
    private static int menuOffset = 0;
    public static int scoreLeft = 0;
    public static int scoreRight = 0;
    private static boolean needsRedraw = false;
    private static int[] keyMap;
    private static int menuItemHeight = 58;
    private static int menuSpacing = 1;
    private static int scrollStep = 2;
    private static int scrollSpeed = 5;
    private static int scrollOffset = -3;
    private static int scrollPos;
    private static boolean backgroundDrawn = false;
    private static boolean soundOn = false;
    private static int barOffset = -8;
    private static int barX2 = 30;
    private static int barY = 150;
    /**
     * This gives 160 px: the 220 screen width less barX2 on both sides. It must stay declared
     * after barX2, because static initialisers run in source order and barX2 would still be 0 if
     * this line came first.
     */
    private static int barWidth = 220 - (barX2 << 1);
    private static int[] colorValues;
    private static int menuIndex;
    public static int screenX;
    private static int powerBarY;
    public static int screenY;
    private static boolean drawing;
    private static boolean hasLink;
    private static String supportUrl;
    public static int phase;
    public static int cameraY2;
    public static long lastTickTime;
    private static long pauseTime;
    public static long frameDelta;
    private static long lastInputTime;
    private static long resumeTime;
    public static int gameState;
    private static int currentScreen;
    private static boolean menuReady;
    private static boolean resultPending;
    private static boolean hintEnabled;
    private static Graphics screenGraphics;
    private static boolean painting;
    private static int rainDropCount;
    private static int[] rainX;
    private static int[] rainY;
    public static String statusText;
    private static Sprite backgroundMain;
    private static Sprite activeTrack;
    private static Sprite fontSet;
    private static int[] cursorFrames;
    private static byte[][] charWidthTable;
    static int pendingCommand;
    private static boolean backBufferReady;
    static Sprite gameData;
    static Panel currentLevel;
    static boolean dirty3;
    private static byte[][] tileData;
    private static int[][] cupPixels;
    private static int[] costs;
    private static int[] cupShifts;
    private static int[] tempBuffer;
    private static int[][] grid;
    private static int[] rowOffsets;
    private static int listTop;
    private static int listBottom;
    private static int listSelection;
    private static int[] lineOffsets;
    private static byte[] statusBytes;
    private static boolean quickMatch;
    public static int screenId;
    private static int previousState;
    public static int defaultSpeed;
    private static Image[] iconImages;
    private static Image background;
    private static Sprite healthBar;
    private static Image backgroundImage;
    private static Image background2;
    private static Sprite helpMenu;
    private static Sprite fontSprite;
    private static Sprite alertSound;
    private static Image iconImage;
    private static Graphics backGraphics;
    private static Graphics iconGraphics;
    public static int matchType;
    private static boolean menuVisible;
    static int[] layoutValues;
    private static String statusMessage;
    public static byte[] cardRanks;
    public static byte[] answers;
    public static int homeTeamIndex;
    public static int awayTeamIndex;
    public static int stadiumIndex;
    private static byte[] backupRanks;
    private static boolean vibrationOn;
    private static boolean firstLoad;
    private static boolean introDone;
    private static boolean introShown;
    public static int animFrame2;
    public static boolean compactHud;
    private static boolean demoPlaying;
    private static boolean matchStarted;
    private static boolean isBossActive;
    private static boolean drawPending;
    private static boolean cheatMode;
    public static boolean compactMode;
    private static boolean inMenu;
    private static int animTick;
    private static int cursor;
    private static int menuSelection;
    private static int[] choiceIds;
    static boolean demoMode;
    /**
     * The value 99 marks demo play. The clock and the radar in paint skip themselves while it is
     * set.
     */
    public static int bossRemaining;
    private static long playTimeMillis;
    private static long playTimeStart;
    private static int listSize;
    private static int offsetB;
    private static int lastSecond;
    private static int maxMinutes;
    private static int lapMinutes;
    private static int lapSeconds;
    private static boolean finished;
    private static boolean hideHud;
    private static int centerX;
    private static int centerY;
    protected static int cameraLeft;
    protected static int cameraTop;
    private static Image logoImage;
    private static Graphics logoGraphics;
    private static Sprite[] sprites;
    private static short[] tileMap;
    private static byte[][] leftLevels;
    private static byte[][] musicChunks;
    private static int[] spriteSpeeds;
    static int mapSize;
    private static int pitchVariant;
    static int offsetX;
    static int langCode;
    public static boolean answering;
    static boolean menuRequested;
    private static boolean resultShown;
    private static boolean canPause;
    public static boolean helperVisible;
    private static boolean canLoad;
    private static int fireCounter;
    public static int sliderPos;
    private static boolean canPlay;
    private static int sliderWidth;
    private static boolean isCutscene;
    private static short[] commandRing;
    public static int ringStart;
    public static int ringEnd;
    public static boolean ringWrapped;
    /**
     * This holds the key bits of the previous frame, not a count. paint compares the current keys
     * with it.
     */
    public static int frameCounter;
    public static int keysPressed;
    private static int activeMask;
    private static int buttonBits;
    private static int flagBits2;
    /**
     * Bit of a key pressed twice in quick succession. It is set for one frame only.
     */
    static int flagsMask;
    private static int keyState;
    private static int[] itemCounts;
    /**
     * Together with frameIndexByte this indexes the six-entry key queue in itemCounts. The queue
     * is empty when the two are equal.
     */
    private static byte frameCursor;
    private static byte frameIndexByte;
    public static int connectionMode;
    private static int teamAColor;
    private static int teamBColor;
    private static int teamAOutline;
    private static int teamBOutline;
    private static boolean blinkState;
    private static int fontCount;
    public static byte[] bundleData;
    private static String[] itemNames2;
    private static String[] dialogLines;
    private static boolean soundEnabled;
    private static boolean musicEnabled;
    private static byte[][] audioClips;
    public static int selectedOption;
    private static String[] audioTypes;
    public static int levelIndex;
    /**
     * Real milliseconds over which 90 game minutes are spread; it is the divisor of the match
     * clock and must not be zero.
     */
    private static int timeLeftMs;
    private static byte[] assignment;
    public static int playMode;
    private static int chapter;
    public static boolean sidesSwapped;
    public static int completedRounds;

    protected final void paint(Graphics graphics) {
        Actor runner;
        // Guards against re-entry. Every path that leaves paint early must clear painting first,
        // as 443 and 463 do before their returns; otherwise every later call would return here and
        // nothing would be drawn again.
        if (painting) {
            return;
        }
        painting = true;
        long now = System.currentTimeMillis();
        // frameDelta is real milliseconds since the previous paint. It is capped at 100 so that
        // long stalls, such as the sleeps of up to 1000 ms in the states below, do not feed one
        // huge step into Panel.tick. A 350 ms gap, for example, is passed as 100.
        frameDelta = now - lastInputTime;
        if (frameDelta > 100L) {
            frameDelta = 100L;
        }
        lastInputTime = now;
        Panel.tick((int) frameDelta);

        screenGraphics = graphics;

        int keys;
        // itemCounts is a queue of six key states. When frameCursor equals frameIndexByte the
        // queue is empty and the live keyState is used instead, so one queued state is consumed
        // per frame and no queued press is lost.
        if (frameCursor == frameIndexByte) {
            keys = keyState;
        } else {
            // take the next queued key state
            keys = itemCounts[frameIndexByte];
            // The read index wraps modulo 6, which keeps it in 0..5 and so within range for the
            // byte cast.
            frameIndexByte = (byte) ((frameIndexByte + 1) % 6);
        }
        // XOR with 0xFFFFFFFF is a bitwise NOT, so this keeps the bits that are down now but were
        // up last frame. For example, a previous value of 0x100 and a current one of 0x300 give
        // 0x200.
        keysPressed = (frameCounter ^ 0xFFFFFFFF) & keys;
        // Bits that were down last frame and are up now. With the values above this gives 0, and
        // going back from 0x300 to 0x100 gives 0x200.
        activeMask = frameCounter & (keys ^ 0xFFFFFFFF);
        // Despite its name, frameCounter holds the previous frame's key bits. The two lines above
        // need the old value, so this assignment must stay after them.
        frameCounter = keys;
        // buttonBits is the number of frames since the last fresh press. The double-press window
        // below is measured against it.
        buttonBits += 1;

        if (keysPressed != 0) {
            // a quick second press of the same key is reported as a double press
            if (flagBits2 != 0
                    && (keysPressed == 256 && buttonBits < 8 || buttonBits < 5)
                    && flagBits2 == keysPressed) {
                // Because && binds tighter than ||, key 256 gets a window of 8 frames and every
                // other key gets 5. Clearing flagBits2 means a third quick press starts a new pair
                // rather than reporting a second double.
                flagsMask = keysPressed;
                flagBits2 = 0;
            } else {
                // This is a fresh single press: restart the frame count and remember the key so it
                // can pair with the next press.
                buttonBits = 0;
                flagsMask = 0;
                flagBits2 = keysPressed;
            }
        } else if (flagsMask != 0) {
            // flagsMask reports a double press for only one frame; it is cleared on the next frame
            // that has no new press.
            flagsMask = 0;
        }
        // gameState 1 shows the logo while loading. State 2 is menus, 3 sets up a match, 4 plays
        // it, 5 and 6 are loading sequences, 8 frees the loading art, 9 asks about sound, and 10
        // and 11 are one-frame transitions.
        switch (gameState) {
            case 1:
                System.getProperty("microedition.platform").startsWith("Mozilla/5.0");

                fillBackground(0);
                // Step 0 loads the logo. Every later step redraws it at (36, 36) before doing its
                // own load, until step 9 drops it.
                if (currentScreen == 0) {
                    try {
                        background = Image.createImage("/logo.png");
                        graphics.drawImage(background, 36, 36, 0);
                        System.gc();
                    } catch (Exception e) {
                    }
                } else {
                    graphics.drawImage(background, 36, 36, 0);
                    try {
                        switch (currentScreen) {
                            case 1:
                                // A null statusText throws here and the exception is swallowed by
                                // the catch at 313, skipping the rest of this step.
                                hasLink = !statusText.equals("") && !statusText.equals("0");
                                supportUrl = ((MIDlet) GloftRF16.instance).getAppProperty("URL-SUPPORT");
                                try {
                                    DataInputStream stream = new DataInputStream("/f".getClass().getResourceAsStream("/f"));
                                    // The first byte gives the entry count, and each entry is 67
                                    // bytes; for example, 3 entries need 201 bytes. A negative
                                    // byte or a short resource throws, and the exception is
                                    // ignored, so bundleData can be left partly filled.
                                    bundleData = new byte[(fontCount = stream.readByte()) * 67];
                                    stream.readFully(bundleData);
                                    stream.close();
                                } catch (Exception e) {
                                }
                                break;

                            case 3:
                                loadGameData();
                                break;

                            case 7: {
                                // A single 900-byte buffer holds the whole resource. Chunks 0 and
                                // 1 of the same resource are parsed at loading step 27 of
                                // gameState 5.
                                byte[] chunkBuffer = new byte[900];
                                readResource("/a", chunkBuffer);
                                parseChunk(chunkBuffer, 2);
                                parseChunk(chunkBuffer, 3);
                                parseChunk(chunkBuffer, 4);
                                parseChunk(chunkBuffer, 5);
                                parseChunk(chunkBuffer, 6);
                                parseChunk(chunkBuffer, 7);
                                parseChunk(chunkBuffer, 8);

                                cardRanks = new byte[16];
                                backupRanks = new byte[16];
                                answers = new byte[6];

                                // Both rank arrays start as the identity order 0..15.
                                for (byte index = 0; index < 16; index++) {
                                    backupRanks[index] = index;
                                    cardRanks[index] = index;
                                }

                                // Before any answer is given, all six entries of answers are -1.
                                for (byte index = 0; index < 6; index++) {
                                    answers[index] = -1;
                                }

                                loadAudio();
                                break;
                            }
                            case 9:
                                setScreen(11);
                                background = null;
                                System.gc();
                                break;

                            default: {
                                System.gc();
                                Thread.sleep(200L);
                                break;
                            }
                        }
                    } catch (Exception e) {
                    }
                }

                // Every loading step also waits 150 ms; the default case adds a further 200 ms.
                try {
                    Thread.sleep(150L);
                } catch (Exception e) {
                }
                break;
            case 2: {
                paintScreen();
                break;
            }

            case 3:
                resetMatchState();
                Board.messageActive = false;
                // matchType 0 and 1 start the tutorial counter at -2, and higher types start it at
                // -1.
                Board.tutorialStep = matchType < 2 ? -2 : -1;

                if (connectionMode == 4) {
                    Panel.placeBall(83968, 0);
                    updateCamera(true);
                    Board.eventType = 0;
                } else {
                    // Modes 2 and 6 keep players where they are and only start event 2. All other
                    // modes park both sides off the pitch and reset them.
                    if (connectionMode != 2 && connectionMode != 6) {
                        Board.resetPositions();
                        Board.eventType = -1;
                        Board.nextEventType = -1;
                        if (quickMatch) {
                            Board.startEvent(2, Board.eventClock, 0, 1536);
                        } else if (!demoMode) {
                            Panel.placeBall(0, 0);
                            panTo(true, 475, 80, 0, -1);
                            updateCamera(true);
                            Board.startEvent(11, Board.eventClock, 0, 1536);
                            Panel.placeBall(0, 0);
                        } else {
                            Board.eventFlag = false;
                            Board.eventPhase = 0;
                            projectToScreen(103936, 0, 0);
                            panTo(true, phase, cameraY2, 0, -1);
                            updateCamera(true);
                        }

                        // The team placed at x -153088 is the away side unless sidesSwapped is
                        // set; the other team goes to x -155648. Both use y -86016, which is -21
                        // after the >>12 the radar applies.
                        for (int index = 0; index < 11; index++) {
                            if (sidesSwapped) {
                                runner = Board.home.players[index];
                            } else {
                                runner = Board.away.players[index];
                            }

                            ((Panel) runner).posX = -153088;
                            ((Panel) runner).posY = -86016;
                            runner.aiMode = 4;
                            runner.reset(true);
                            runner.selected = false;

                            if (sidesSwapped) {
                                runner = Board.away.players[index];
                            } else {
                                runner = Board.home.players[index];
                            }

                            ((Panel) runner).posX = -155648;
                            ((Panel) runner).posY = -86016;
                            runner.aiMode = 4;
                            runner.reset(true);
                            runner.selected = false;
                        }
                    } else {
                        Board.startEvent(2, Board.eventClock, 0, 0);
                    }
                    bossRemaining = 0;

                    advanceRound();
                    // In mode 2 the 16-pixel top strip is blacked out, so no stale status bar is
                    // left there.
                    if (connectionMode == 2) {
                        screenGraphics.setColor(0);
                        screenGraphics.fillRect(0, 0, 220, 16);
                    }
                }

                if (demoMode) {
                    // The 99 here is the demo marker that the clock and the radar check.
                    bossRemaining = 99;

                    Board.eventSubPhase = 0;
                    Board.eventClock = 0;
                    Board.home.attacksRight = true;
                    Board.away.attacksRight = false;

                    Panel.placeBall(103936, 256);
                    updateCamera(true);

                    screenGraphics.setColor(0);
                    screenGraphics.fillRect(0, 0, 220, 16);
                    Board.startEvent(8, Board.eventClock, 103680, 256);
                }

                // The command ring starts empty at the beginning of every match.
                ringStart = 0;
                ringEnd = 0;
                ringWrapped = false;
                setScreen(4);
                break;
            case 4:
                matchStarted = true;
                // 12544 is 8192|4096|256, the three key bits that are tested separately below.
                if (isKeyDown(12544)) {
                    menuRequested = true;
                }
                // This advances by one per play frame. messageDelay and messageClosedAt are
                // compared with it in the same units.
                lastTickTime += 1L;
                if (connectionMode == 6 && Board.tutorialStep != 41) {
                    if (isKeyDown(4096)) {
                        playSound(9);
                        try {
                            Thread.sleep(500L);
                        } catch (Exception e) {
                        }
                        cheatMode = true;
                        Board.messageActive = false;
                        if (matchType < 2) {
                            connectionMode = 0;
                            setScreen(3);
                        } else {
                            prepareRound();
                            defaultSpeed = 131;
                            Board.messageActive = true;
                        }
                    } else if (isKeyDown(8192)) {
                        setScreen(2);
                        Sprite.releaseCache(100);
                        changeScreen(3);
                        matchPaused = true;
                        // The return below skips the reset at the end of paint, so painting must
                        // be cleared here.
                        painting = false;
                        drawPending = true;
                        isBossActive = true;
                        try {
                            stopTrack();
                            playSound(9);
                        } catch (Exception e) {
                        }
                        endGame();
                        try {
                            Thread.sleep(180L);
                        } catch (Exception e) {
                        }
                        return;
                    }
                } else if (isKeyDown(8192)) {
                    setScreen(2);
                    Sprite.releaseCache(100);
                    changeScreen(3);
                    matchPaused = true;
                    painting = false;
                    drawPending = true;
                    isBossActive = true;
                    try {
                        Thread.sleep(500L);
                        stopTrack();
                        playSound(9);
                    } catch (Exception e) {
                    }
                    endGame();
                    return;
                }
                if (connectionMode == 6 && !Board.messageActive && isKeyDown(8192) && Board.eventType == 0) {
                    playSound(9);
                    setScreen(2);
                    changeScreen(3);
                    drawPending = true;
                    isBossActive = true;
                    matchPaused = true;
                    // The break still reaches the shared tail, which clears painting again and
                    // advances currentScreen.
                    painting = false;
                    break;
                }

                if (!Board.messageActive && connectionMode == 6 && (Board.eventType == 0
                        || (Board.eventType == 2 && Board.eventStage == 5) || Board.eventType == 1 || Board.eventType == 10)) {
                    Board.handleTutorialInput();
                }

                // While a message is open, the simulation is frozen and only the world, the bars
                // and the message box are drawn.
                if (Board.messageActive && gameState != 5) {
                    if ((lastTickTime > Board.messageDelay && isKeyDown(256))
                            || (isKeyDown(8192) && Board.messageId != 364 && Board.messageId != 353)
                            || isKeyDown(256)
                            || (isKeyDown(8192) && connectionMode == 6 && (Board.messageId == 364 || Board.messageId == 353))) {
                        // With 8192 down, the frame ends here without drawing and the message
                        // stays open.
                        if (isKeyDown(8192)) {
                            break;
                        }
                        playSound(10);
                        Board.messageActive = false;
                        Board.messageClosedAt = lastTickTime;
                        resetInputState();
                    }

                    drawWorld(cameraLeft, cameraTop);
                    drawStatusBar();
                    drawBottomBar();
                    drawHud(matchType < 2 ? 82 : 83);
                    // fireCounter cycles from 0 to 15.
                    if (++fireCounter > 15) {
                        fireCounter = 0;
                    }

                    String messageText = wrapText(getString(Board.messageId), 168);
                    countFields(messageText);
                    // The box height is 13 px per line plus 9; for example, 3 lines give 48, which
                    // puts the box at y 110 and the text at y 115.
                    int boxHeight = countFields(messageText) * 13 + 5 + 4;
                    animFrame2 = 43;
                    animateSweep(136 - boxHeight + 22, boxHeight, 50, 16777215);
                    drawWrappedAt(messageText, 50, 146 - boxHeight + 23 - 4, 13, 0, -1);

                    drawHeader(0, 117);

                    if (hintEnabled) {
                        playSound(16);
                    }

                    break;
                }
                if (currentScreen == 1 || Board.eventType != 0) {
                    // While an event runs, or on the first step of this state, the start mark
                    // keeps moving forward, so that time does not count towards playTimeMillis.
                    playTimeStart = System.currentTimeMillis();
                } else {
                    if (connectionMode != 2 && connectionMode != 6 && bossRemaining != 99) {
                        // Once hideHud is set, the accumulated time and listSize stop updating.
                        if (!hideHud) {
                            long clockNow = System.currentTimeMillis();
                            playTimeMillis += clockNow - playTimeStart;
                            playTimeStart = clockNow;

                            // 90 match minutes (5400 s) spread over the configured real time
                            listSize = (int) (5400L * playTimeMillis / timeLeftMs);
                            // This splits game seconds into minutes (listSize) and seconds
                            // (offsetB). For example, with timeLeftMs 180000 and 60000 ms played,
                            // the result is 1800 s, which is 30:00.
                            offsetB = listSize % 60;
                            listSize /= 60;
                        }

                        // The threshold is 45 minutes when bossRemaining is at most 2 and 15
                        // otherwise. Remaining minutes and seconds that come out negative are
                        // clamped to 0:00.
                        if (listSize >= (bossRemaining <= 2 ? 45 : 15)) {
                            finished = true;
                            lapMinutes = maxMinutes - listSize;
                            if ((lapSeconds = (60 - offsetB) % 60) == 0) {
                                lapMinutes++;
                            }
                            if (lapMinutes <= 0) {
                                lapSeconds = lapMinutes = 0;
                            }
                        }

                        if (listSize >= maxMinutes) {
                            // the half ends only when the ball is not in a dangerous spot
                            int canEnd = 0;
                            // The half may end straight away if the ball is within 67584 of the
                            // centre line. Past that distance on either side, it may end only when
                            // the holder and the last toucher both belong to the team whose
                            // attacksRight is false there (for positive x) or true there (for
                            // negative x), or during eventType 3 under the same side rule.
                            if (((Panel) Panel.ball).posX > 67584 || ((Panel) Panel.ball).posX < -67584) {
                                if (((Panel) Panel.ball).posX > 67584) {
                                    if (Actor.ballOwner != null && !Board.teams[Actor.ballOwner.profile.teamIndex].attacksRight
                                            && Actor.lastTouch != null && !Board.teams[Actor.lastTouch.profile.teamIndex].attacksRight
                                            || Board.eventType != 0 && Board.eventType == 3 && !Board.teams[Actor.ballOwner.sideIndex].attacksRight) {
                                        canEnd = 1;
                                    }
                                } else if (((Panel) Panel.ball).posX < -67584 && (Actor.ballOwner != null
                                        && Board.teams[Actor.ballOwner.profile.teamIndex].attacksRight
                                        && Actor.lastTouch != null && Board.teams[Actor.lastTouch.profile.teamIndex].attacksRight
                                        || Board.eventType != 0 && Board.eventType == 3 && Board.teams[Board.eventTeam].attacksRight)) {
                                    canEnd = 1;
                                }
                            } else {
                                canEnd = 1;
                            }
                            // Event 9 is not started while a pass is in flight with no owner, or
                            // while the owner's action is 13. In either case the clock is still
                            // pinned at maxMinutes:00 below.
                            if (canEnd != 0 && ((Actor.ballOwner == null && Actor.passTarget == null)
                                    || (Actor.ballOwner != null && Actor.ballOwner.action != 13))) {
                                Board.startEvent(9, Board.eventClock, ((Panel) Panel.ball).posX, ((Panel) Panel.ball).posY);

                                hideHud = true;

                                screenGraphics.setClip(0, 0, 220, 16);
                                screenGraphics.setColor(0);
                                screenGraphics.fillRect(0, 0, 220, 16);
                            }
                            // The displayed clock stops at maxMinutes:00 even while the ending
                            // waits for the ball.
                            listSize = maxMinutes;
                            offsetB = 0;
                        }
                        // This offset is added after the clamp, so the shown and pushed minutes
                        // run from 45 when bossRemaining is 2 and from 15 when it is 4.
                        if (bossRemaining == 2) {
                            listSize += 45;
                        } else if (bossRemaining == 4) {
                            listSize += 15;
                        }
                        // The clock is redrawn only when seconds have moved 15 or more from the
                        // last drawn value, or sit at 0; the third test catches the wrap into a
                        // new minute. For example, after drawing at 30 the next redraw is at 45,
                        // or at 15 or below after the wrap.
                        if (offsetB > lastSecond + 14 || offsetB == 0 || offsetB + 14 < lastSecond) {
                            drawTimeDisplay();
                            lastSecond = offsetB;
                        }
                        // Minutes are pushed to the players every frame during the first 15
                        // seconds of each game minute, and not at all for the rest of the minute.
                        if (offsetB < 15) {
                            if (connectionMode == 4) {
                                Board.away.keeper.setMinutes(listSize);
                            } else {
                                for (int index = 10; index >= 0; index--) {
                                    if (connectionMode != 6 || Board.tutorialStep < 33 || Board.home.players[index].active) {
                                        Board.home.players[index].setMinutes(listSize);
                                    }
                                    // With connectionMode 2, only the away keeper is updated. With
                                    // 6, the away side is updated only for index 0, during events,
                                    // or for index 9 from tutorialStep 33 on. The same gating is
                                    // used for think() below.
                                    if (connectionMode != 2 && (connectionMode != 6 || index == 0 || Board.eventType != 0
                                            || Board.tutorialStep >= 33 && index == 9)) {
                                        Board.away.players[index].setMinutes(listSize);
                                    } else if (index == 0) {
                                        Board.away.keeper.setMinutes(listSize);
                                    }
                                }
                            }
                        }
                    }
                }
                for (int index = Panel.count - 1; index >= 0; index--) {
                    Panel panel;
                    if ((panel = Panel.all[index]).state == 0) {
                        panel.update();
                    }
                }
                Actor.updateAll();
                if (!Board.isPaused()) {
                    Board.updateRules();
                    Board.home.update();
                    Board.away.update();
                    // Players think only after the panels and Actor have updated and Board has
                    // applied its rules, so they decide on this frame's state. The home side adds
                    // tutorialStep 40, and the away side adds players 8 to 10 in defenseDrill.
                    for (int index = 10; index >= 0; index--) {
                        if (connectionMode != 6 || Board.tutorialStep < 33 || Board.home.players[index].active
                                || Board.tutorialStep == 40) {
                            Board.home.players[index].think();
                        }
                        if (connectionMode != 2 && (connectionMode != 6 || index == 0 || Board.eventType != 0
                                || Board.tutorialStep >= 33 && index == 9
                                || Board.defenseDrill && (index == 10 || index == 9 || index == 8))) {
                            Board.away.players[index].think();
                        } else if (index == 0) {
                            Board.away.keeper.think();
                        }
                    }
                }

                // The ball steps last, and the camera then updates before drawWorld, so the world
                // is drawn with this frame's positions.
                Panel.ball.step();
                updateCamera(false);
                drawWorld(cameraLeft, cameraTop);
                drawing = true;
                drawStatusBar();
                if (mapSize == 1) {
                    // rain
                    screenGraphics.setColor(-2368549);
                    int dropCount = rainDropCount;
                    for (int drop = 0; drop < dropCount; drop++) {
                        // Drops move 9 left and 15 down per frame in world coordinates.
                        rainX[drop] -= 9;
                        rainY[drop] += 15;
                        // The while loops fold each drop back into the 220×176 camera window even
                        // when the camera jumps more than one screen, so the rain always covers
                        // the view.
                        while (rainY[drop] < cameraTop) {
                            rainY[drop] += 176;
                        }
                        while (rainY[drop] > cameraTop + 176) {
                            rainY[drop] -= 176;
                        }
                        while (rainX[drop] > cameraLeft + 220) {
                            rainX[drop] -= 220;
                        }
                        while (rainX[drop] < cameraLeft) {
                            rainX[drop] += 220;
                        }
                        // Each drop is drawn as a short streak, 3 px left and 8 px down.
                        screenGraphics.drawLine(rainX[drop] - cameraLeft, rainY[drop] - cameraTop,
                                rainX[drop] - cameraLeft - 3, rainY[drop] - cameraTop + 8);
                    }
                }
                if (demoMode || Board.eventType == 8) {

                    if (isCutscene) {
                        if (Board.goalHidden) {
                            Board.goalHidden = false;
                        }
                        // Bit 0x40 of the clock flips every 64 ms, which alternates between the
                        // two animation frames.
                        if ((System.currentTimeMillis() & 0x40L) != 0L) {
                            Sprite.banks[4].drawAnimation(graphics, 55, 0, 110, 88, 0, 0);
                        } else {
                            Sprite.banks[4].drawAnimation(graphics, 55, 1, 110, 88, 0, 0);
                        }
                    }

                    if (Board.eventStage == 5 && Board.eventTeam == 1 && !Board.goalHidden && !compactMode) {
                        if (Board.home.attacksRight) {
                            if ((System.currentTimeMillis() & 0x40L) != 0L) {
                                Sprite.banks[4].drawAnimation(graphics, 56, 0, 110, 88, 0, 0);
                            } else {
                                Sprite.banks[4].drawAnimation(graphics, 56, 1, 110, 88, 0, 0);
                            }
                        } else {
                            if ((System.currentTimeMillis() & 0x40L) != 0L) {
                                Sprite.banks[4].drawAnimation(graphics, 56, 0, 110, 88, 0, 0);
                            } else {
                                Sprite.banks[4].drawAnimation(graphics, 56, 1, 110, 88, 0, 0);
                            }
                        }
                    }
                }

                drawing = false;

                // Any exception from the overlay is ignored, so a failed draw only loses this
                // frame's overlay.
                try {
                    if (dirty3 && currentLevel != null) {
                        currentLevel.draw(graphics, 3, -135);
                        currentLevel.animate();
                    }
                } catch (Exception e) {
                }

                // radar
                if (canLoad && bossRemaining != 99
                        && (Board.eventType == 0 && connectionMode != 5 || Board.eventType <= 7 && Board.eventType > 0
                        || Board.eventType == 8 && Board.eventStage == 9)
                        && connectionMode != 2 && connectionMode != 6) {
                    screenGraphics.setColor(16777215);
                    screenGraphics.setClip(0, 0, 220, 176);
                    // The mini-pitch is 66×42 at (16, 117), with its centre line at x 49 and its
                    // centre spot at y 138.
                    screenGraphics.drawRect(16, 117, 66, 42);
                    screenGraphics.drawLine(49, 117, 49, 159);
                    screenGraphics.drawRect(16, 127, 10, 22);
                    screenGraphics.drawRect(72, 127, 10, 22);
                    screenGraphics.drawArc(43, 132, 12, 12, 0, 360);

                    for (int index = 0; index < 11; index++) {
                        Actor player = Board.away.players[index];
                        Panel actor = player;
                        if (player.status == 0 && actor != null) {
                            // World positions are divided by 4096 and offset by -1; for example,
                            // posX 40960 gives dot x 58. Each dot is a 3×3 outline with a single
                            // centre pixel.
                            int dotX = 49 + (actor.posX >> 12) - 1;
                            int dotY = 138 + (actor.posY >> 12) - 1;
                            screenGraphics.setColor(teamBOutline);
                            screenGraphics.drawRect(dotX - 1, dotY - 1, 2, 2);
                            screenGraphics.setColor(teamBColor);
                            screenGraphics.drawLine(dotX, dotY, dotX, dotY);
                        }
                    }
                    // Home dots are drawn after the away dots, so they appear on top when the two
                    // overlap.
                    for (int index = 0; index < 11; index++) {
                        Actor player = Board.home.players[index];
                        Panel actor = player;
                        if (player.status == 0 && actor != null) {
                            int dotX = 49 + (actor.posX >> 12) - 1;
                            int dotY = 138 + (actor.posY >> 12) - 1;
                            screenGraphics.setColor(teamAOutline);
                            screenGraphics.drawRect(dotX - 1, dotY - 1, 2, 2);
                            screenGraphics.setColor(teamAColor);
                            screenGraphics.drawLine(dotX, dotY, dotX, dotY);
                        }
                    }
                    // The ball colour alternates on every radar frame.
                    if (blinkState) {
                        blinkState = false;
                        screenGraphics.setColor(16768134);
                    } else {
                        blinkState = true;
                        screenGraphics.setColor(15310398);
                    }
                    Panel ball = Panel.ball;
                    int ballX = 49 + (ball.posX >> 12) - 1;
                    int ballY = 138 + (ball.posY >> 12) - 1;
                    screenGraphics.fillRect(ballX, ballY, 4, 4);
                    screenGraphics.setColor(13193474);
                    screenGraphics.drawRect(ballX - 1, ballY - 1, 5, 5);

                    // Only a helper whose role is 1 is marked on the radar.
                    if (Board.helperPlayer != null && Board.helperPlayer.profile.role == 1) {
                        if (blinkState) {
                            screenGraphics.setColor(4494062);
                        } else {
                            screenGraphics.setColor(4486894);
                        }
                        int helperX = 49 + (((Panel) Board.helperPlayer).posX >> 12) - 1;
                        int helperY = 138 + (((Panel) Board.helperPlayer).posY >> 12) - 1;
                        screenGraphics.fillRect(helperX, helperY, 4, 4);
                        screenGraphics.setColor(20172);
                        screenGraphics.drawRect(helperX - 1, helperY - 1, 5, 5);
                    }
                }

                if ((connectionMode == 6 || connectionMode == 2) && gameState != 5) {
                    // currentScreen rises by one per paint, so this text shows for 5 frames and
                    // hides for 5.
                    if (Board.eventType == 2 && currentScreen % 10 < 5) {
                        drawStringId(graphics, 297, 110, 149, 1, 0);
                    }

                    if (Board.eventType == 0 || Board.eventType == 1 || Board.eventType == 2 || Board.eventStage > 5
                            || Board.eventTimer >= 10010) {
                        Panel.playerMarker.drawMarker(graphics, cameraLeft, cameraTop, Actor.controlled);
                        if (helperVisible && Board.eventType != 8) {
                            Panel.helperMarker.drawMarker(graphics, cameraLeft, cameraTop, Board.helperPlayer);
                        }
                    }
                }

                if (gameState == 4) {
                    paintLevel();
                }

                if ((connectionMode != 6 || gameState == 5) && !compactMode
                        && (Board.eventType == 0 || Board.eventType == 1 || Board.eventType == 2 || Board.eventStage > 5
                        || Board.eventTimer >= 10010)) {
                    Panel.playerMarker.drawMarker(graphics, cameraLeft, cameraTop, Actor.controlled);
                    if (helperVisible && Board.eventType != 8) {
                        Panel.helperMarker.drawMarker(graphics, cameraLeft, cameraTop, Board.helperPlayer);
                    }
                }

                // This decides whether the shot bar is shown this frame, and it also drives the
                // flashing graphic at 670 on the next frame.
                isCutscene = (Board.eventType == 0 && bossRemaining != 99 || Board.replayActive)
                        && ((Actor.ballOwner == null || Actor.ballOwner.profile.stateFlag == 0)
                        && Actor.controlled != null && Actor.controlled.canShoot() || compactMode)
                        && Actor.powerStart != Actor.powerEnd;

                // In mode 6 the bar appears only at tutorial steps 11 and 29.
                if (connectionMode == 6 && Board.tutorialStep != 11 && Board.tutorialStep != 29) {
                    isCutscene = false;
                }

                if (!isCutscene) {
                    if (Board.eventType == 0) {
                        canPlay = true;
                        // While the bar is hidden in open play, the slider rests at the centre of
                        // the 66-px range and will move right next.
                        sliderPos = screenX + 33;
                    }
                } else {
                    // shot power bar
                    int barHeight = healthBar.frameHeights[1] - 2;
                    sliderWidth = 66;
                    int powerRange = Actor.powerEnd - Actor.powerStart;
                    // With the condition above this range is never zero here; the guard keeps the
                    // division defined anyway.
                    if (powerRange == 0) {
                        powerRange = 1;
                    }
                    // For example, with a range of 10000 and -9472 lying 5000 above powerStart,
                    // the fill is 5000*66/10000 = 33, half the bar. The result is clamped to
                    // screenX..screenX+66.
                    int fillEnd = screenX + (-9472 - Actor.powerStart) * sliderWidth / powerRange;
                    if (fillEnd < screenX) {
                        fillEnd = screenX;
                    }
                    int clampedEnd = fillEnd - screenX > 66 ? 66 + screenX : fillEnd;
                    int barTop = powerBarY;
                    if (connectionMode == 6) {
                        barTop = powerBarY - 10;
                    }
                    screenGraphics.setClip(screenX, barTop, healthBar.frameWidths[1], healthBar.frameHeights[1]);
                    healthBar.drawFrame(screenGraphics, 1, screenX, barTop, 0);
                    screenGraphics.setClip(0, 0, 220, 176);
                    screenGraphics.setColor(0);
                    // Black bars of coverWidth are painted over both ends of the bar frame, so the
                    // visible middle narrows as the fill grows.
                    int coverWidth = clampedEnd - screenX;
                    screenGraphics.fillRect(screenX - 1, barTop + 1, coverWidth, barHeight);
                    screenGraphics.fillRect(screenX + 1 + healthBar.frameWidths[1] - coverWidth, barTop + 1, coverWidth, barHeight);
                    byte markerWidth = healthBar.frameWidths[2];
                    healthBar.drawFrame(screenGraphics, 2, sliderPos - (markerWidth + 1) / 2, barTop, 0);
                    // The slider is frozen while inputMode is 3 or the controlled player's
                    // shotState is 4, unless an event runs outside stage 10. Otherwise it moves 2
                    // px per frame and bounces between screenX+10 and screenX+56.
                    if (Actor.inputMode != 3 && (Actor.controlled == null || Actor.controlled.shotState != 4)
                            || Board.eventType != 0 && Board.eventStage != 10) {
                        if ((sliderPos += canPlay ? 2 : -2) >= screenX + 66 - 10) {
                            sliderPos = screenX + 66 - 10;
                            canPlay = false;
                        } else if (sliderPos <= screenX + 10) {
                            sliderPos = screenX + 10;
                            canPlay = true;
                        }
                    }
                }
                if (Board.fadeActive) {
                    screenGraphics.setColor(0, 0, 0);
                    int fadeTimer;
                    if ((fadeTimer = Board.fadeTimer) > 0) {
                        // The square size follows a triangle over 16 ticks: 0, 2, ... 14 at ticks
                        // 0 to 7, then 16, 14, ... 2 at ticks 8 to 15. Tick 12, for example, gives
                        // 8.
                        int squareSize = fadeTimer % 16 < 8 ? fadeTimer % 16 << 1 : 32 - (fadeTimer % 16 << 1);
                        for (int column = 0; column < 14; column++) {
                            // Rows start at 1, so the 16-px status strip is never covered; 14
                            // columns of 16 px reach 224, which is past the 220 width.
                            for (int row = 1; row < 12; row++) {
                                screenGraphics.fillRect((column << 4) + 8 - (squareSize >> 1),
                                        (row << 4) + 8 - (squareSize >> 1), squareSize, squareSize);
                            }
                        }
                    }
                    Board.updateFade();
                }
                // The track is stopped and 300 ms pass before the whistle sound. The flag is
                // cleared even if that throws, so the whistle is tried only once.
                if (gameState == 4 && (connectionMode == 0 || connectionMode == 2) && Board.whistlePending) {
                    try {
                        stopTrack();
                        Thread.sleep(300L);
                        playSound(16);
                    } catch (Exception e) {
                    }
                    Board.whistlePending = false;
                }

                // This is set in gameState 10 and is shown once, on the first play frame that
                // reaches here.
                if (resultPending) {
                    showPendingResult();
                    resultPending = false;
                }
                break;
            // Loading sequence that shows progress out of 30 steps. On firstLoad it runs only as
            // far as step 31, then moves on to gameState 8.
            case 5:
                try {
                    switch (currentScreen) {
                        case 1: {
                            dirty3 = false;
                            if (firstLoad) {
                                sprites = new Sprite[2];
                                for (int index = 0; index < 2; index++) {
                                    sprites[index] = new Sprite();
                                    sprites[index].cacheMode = 100;
                                }
                            }
                            // The loading-screen sprites for step 1 are created after this switch,
                            // so releaseResources here does not free them.
                            releaseResources();
                            if (!firstLoad) {
                                charWidthTable = null;
                                System.gc();
                                loadIndex();
                            }
                            break;
                        }
                        case 2: {
                            loadNames();
                            break;
                        }
                        case 3: {
                            grid = new int[4][256];
                            tileData = new byte[7][];
                            cupPixels = new int[7][];
                            cupShifts = new int[7];
                            costs = new int[7];
                            fontSet = null;
                            fontSet = new Sprite();
                            fontSet.cacheMode = -9;
                            fontSet.load(getString(456));
                            break;
                        }

                        case 5: {
                            syncAchievements(false);
                            syncCash(false);
                            syncRedCards(false, playMode, chapter);
                            break;
                        }

                        case 7:
                        case 9:
                        case 13:
                        case 15:
                        case 17:
                            break;
                        case 11: {
                            if (firstLoad) {
                                saveOrLoadGame(false);
                                soundOn = canPause;
                                resetCells();
                                syncLockInfo(false);
                            }
                            break;
                        }
                        case 19: {
                            Sprite.shared.cached = false;
                            Sprite.rebuildCache(100);
                            break;
                        }

                        case 23: {
                            // This buffer lives only from step 23 to step 25.
                            tempBuffer = new int[400];
                            break;
                        }

                        case 25: {
                            grid = null;
                            tempBuffer = null;
                            break;
                        }

                        case 27: {
                            byte[] chunkBuffer = new byte[900];
                            readResource("/a", chunkBuffer);
                            parseChunk(chunkBuffer, 0);
                            parseChunk(chunkBuffer, 1);
                            break;
                        }

                        case 29:
                            connectionMode = 0;
                            Board.gameMode = 11;
                            Board.offsideEnabled = false;
                            Board.foulsEnabled = false;
                            Board.substitutesEnabled = true;
                            Board.practiceMode = false;
                            Board.defenseDrill = false;
                            // Clip 0 is loaded only once, into a 20000-byte buffer; if that fails,
                            // the slot stays null and is tried again on the next run of this step.
                            if (audioClips[0] == null) {
                                try {
                                    audioClips[0] = new byte[20000];
                                    readResource("/c", audioClips[0]);
                                    audioTypes[0] = "audio/midi";
                                } catch (Exception e) {
                                }
                            }
                            break;
                        case 31:
                            matchPaused = false;

                            // The first run ends here, skipping the player reset and the menu
                            // entry below.
                            if (firstLoad) {
                                setScreen(8);
                                cheatMode = true;
                                menuReady = true;
                                needsRedraw = true;
                                firstLoad = false;
                                break;
                            }
                            // All 22 players are marked with status 0 again before returning to
                            // the menu.
                            if (Board.home != null && Board.home.players[0] != null) {
                                for (int index = 0; index < 11; index++) {
                                    runner = Board.home.players[index];
                                    Board.away.players[index].status = 0;
                                    runner.status = 0;
                                }
                            }
                            setScreen(2);
                            menuSelection = 0;
                            changeScreen(defaultSpeed);
                            if (defaultSpeed == 106 && screenId != 101) {
                                if (Board.home.goals > Board.away.goals && chapter != -1) {
                                    // An even or odd random value chooses between sounds 2 and 3
                                    // after a home win; any other result plays sound 4.
                                    if (randomRange(0, 100) % 2 == 0) {
                                        playSound(2);
                                    } else {
                                        playSound(3);
                                    }
                                } else {
                                    playSound(4);
                                }
                            }

                            drawPending = true;
                            isBossActive = true;
                            inMenu = false;
                            animTick = 1;
                            break;
                        default: {
                            System.gc();
                            Thread.sleep(200L);
                            break;
                        }
                    }
                } catch (Exception e) {
                }
                if (currentScreen != 0) {
                    if (currentScreen == 1) {
                        activeTrack = null;
                        backgroundMain = null;
                        backgroundMain = new Sprite();
                        activeTrack = new Sprite();
                        backgroundMain.cacheMode = -10;
                        activeTrack.cacheMode = -10;
                        backgroundMain.load(getString(463));
                        activeTrack.load("/s5");
                        Sprite.shared.cached = false;
                        Sprite.rebuildCache(100);
                    }
                    screenGraphics.setClip(0, 0, 220, 176);
                    if (firstLoad) {
                        backgroundMain.drawScreen(screenGraphics, 0, 0, 0, 0, 0, 0);
                        activeTrack.drawScreen(screenGraphics, 0, 65, 140, 0, 0, 0);
                        if (currentScreen != 0) {
                            drawProgressBar(0, 158, 220, currentScreen, 30);
                        }
                        break;
                    }
                    // The fill runs once: introShown turns true and is never toggled back here.
                    if (introDone) {
                        if (!introShown) {
                            fillBackground(29238);
                            introShown = !introShown;
                        }
                        introDone = false;
                    }
                    if (background2 == null) {
                        try {
                            // tempBuffer is set only for the duration of this load and is dropped
                            // right after it.
                            tempBuffer = new int[352];
                            background2 = loadImage(getString(458), 0);
                            tempBuffer = null;
                        } catch (Exception e) {
                        }
                    }
                    // Without the image, or when previousState is 132, the screen gets a plain
                    // fill instead.
                    if (background2 == null || previousState == 132) {
                        screenGraphics.setClip(0, 0, 220, 176);
                        fillBackground(15394538);
                    }
                    backgroundDrawn = false;
                    fillBackground(20992);
                    drawStringId(screenGraphics, 280, 110, 165, 9, 2);

                    if (currentScreen != 0) {
                        int x = barX2;
                        int y = barY;
                        int width = barWidth;
                        int progress = currentScreen;
                        screenGraphics.setClip(0, 0, 220, 176);
                        screenGraphics.setColor(8158075);
                        screenGraphics.fillRect(x - 2, y - 1, width + 4, 7);
                        screenGraphics.setColor(16777215);
                        screenGraphics.drawLine(x - 1, y, x - 1, y + 4);
                        screenGraphics.setColor(16777215);
                        screenGraphics.drawLine(x + width, y, x + width, y + 4);
                        screenGraphics.setColor(16777215);
                        screenGraphics.fillRect(x, y, width, 5);
                        screenGraphics.setColor(9342606);
                        screenGraphics.fillRect(x, y + 1, width, 3);
                        screenGraphics.setColor(1743071);
                        // The fill is progress/30 of the 160-px bar; for example, step 15 fills 80
                        // px.
                        screenGraphics.fillRect(x, y + 1, progress * width / 30, 3);
                    }
                }
                break;

            // Match-loading sequence, one step per paint, ending at step 43, which chooses the
            // match mode and leaves the state.
            case 6: {
                try {
                    System.gc();
                    switch (currentScreen) {
                        case 1: {
                            iconImages[3] = null;
                            iconImages[2] = null;
                            iconImages[1] = null;
                            iconImages[0] = null;
                            buildIcon();
                            if (playMode == 0) {
                                // The names are copied before itemNames2 is cleared below, so this
                                // must stay first. With playMode other than 0, the choices are
                                // mapped through assignment.
                                dialogLines[0] = itemNames2[choiceIds[0]];
                                dialogLines[1] = itemNames2[choiceIds[1]];
                            } else {
                                dialogLines[0] = itemNames2[assignment[choiceIds[0]]];
                                dialogLines[1] = itemNames2[assignment[choiceIds[1]]];
                            }
                            for (int index = 0; index < itemNames2.length; index++) {
                                itemNames2[index] = null;
                            }
                            releaseResources();
                            fontSet.release();
                            fontSet = null;
                            break;
                        }
                        case 2:
                            loadMatchAssets();
                            break;
                        case 3: {
                            // Values of 3 and above are replaced by randomRange(0, 2);
                            // pendingCommand takes the final value.
                            if (pitchVariant >= 3) {
                                pitchVariant = randomRange(0, 2);
                            }
                            pendingCommand = pitchVariant;
                            backBufferReady = true;
                            logoImage = Image.createImage(240, 176);
                            logoGraphics = logoImage.getGraphics();
                            break;
                        }
                        case 5: {
                            Sprite.cacheFlags[2] = 0;
                            for (int index = 0; index < 2; index++) {
                                sprites[index].cached = false;
                            }
                            // This stream stays open across steps 6 and 8, which read entries 0
                            // and 1 from it; step 8 closes it. The three steps must keep this
                            // order.
                            loadResource("/2");
                            break;
                        }
                        case 6:
                            sprites[0].loadData(readEntry(0), 0);
                            // The palette is shifted by 3 when mapSize is 1, the same case that
                            // draws rain.
                            sprites[0].palette = (mapSize == 1 ? 3 : 0) + pitchVariant;
                            spriteSpeeds[0] = 8;
                            break;
                        case 7:
                            Sprite.banks[1].load(getString(443));
                            Panel.all[1].setAnimation(Panel.all[1].animation, true);
                            break;
                        case 8:
                            sprites[1].loadData(readEntry(1), 0);
                            sprites[1].palette = pitchVariant;
                            spriteSpeeds[1] = 16;
                            closeStream();
                            break;
                        case 9:
                            Sprite.banks[2].load(getString(444));
                            break;
                        case 10:
                        case 23:
                        case 37:
                        case 39:
                            break;
                        case 11:
                            Sprite.banks[4].load(getString(446));
                            Panel.all[4].setAnimation(Panel.all[4].animation, true);
                            break;
                        case 13:
                            leftLevels = new byte[2][];
                            musicChunks = new byte[2][];
                            // Entries 0, 2, 3 and 5 are read in order and the stream is closed
                            // within this one step.
                            loadResource("/1");
                            leftLevels[0] = readEntry(0);
                            musicChunks[0] = readEntry(2);
                            leftLevels[1] = readEntry(3);
                            musicChunks[1] = readEntry(5);
                            closeStream();
                            centerX = 2083;
                            centerY = 639;
                            break;
                        case 15:
                            if (offsetX == 3) {
                                offsetX = randomRange(0, 3);
                            }

                            if (langCode == 5) {
                                while ((langCode = randomRange(0, 4)) != 0) {
                                }
                            }

                            break;
                        case 17:
                            Sprite.banks[3].load(getString(445));
                            Sprite.banks[3].palette = offsetX;
                            Panel.all[3].setAnimation(Panel.all[3].animation, true);
                            break;
                        case 19:
                            if (healthBar == null) {
                                healthBar = new Sprite();
                            }
                            healthBar.cacheMode = 50;
                            healthBar.load(getString(457));
                            break;
                        case 21:
                            if (connectionMode == 2 && connectionMode == 6) {
                                break;
                            }
                            // Capacity of the command ring that gameState 3 resets.
                            commandRing = new short[2580];
                            break;
                        case 25:
                            if (connectionMode == 2 && connectionMode == 6) {
                                break;
                            }
                            fontSprite.cacheMode = -1;
                            fontSprite.load(getString(455));
                            break;
                        case 27:
                            if (connectionMode == 2 && connectionMode == 6) {
                                break;
                            }
                            tempBuffer = new int[486];
                            iconImage = loadImage(getString(461), 0);
                            tempBuffer = null;
                            break;
                        case 29:
                            if (connectionMode == 2 && connectionMode == 6) {
                                break;
                            }
                            gameData = new Sprite();
                            gameData.cacheMode = -1;
                            gameData.load(getString(451));
                            currentLevel = new Panel();
                            currentLevel.sprite = gameData;
                            currentLevel.setAnimation(0, true);
                            currentLevel.frameDelay = 8;
                            currentLevel.looping = false;
                            break;
                        case 31:
                            helpMenu.cacheMode = -1;
                            helpMenu.load(getString(460));
                            break;

                        case 33:
                            if (connectionMode == 2 && connectionMode == 6) {
                                break;
                            }
                            alertSound.cacheMode = -1;
                            alertSound.load(getString(454));
                            break;

                        case 35:
                            Sprite.shared.cached = true;
                            Sprite.rebuildCache(100);
                            Sprite.cacheSizes[1] = 100;
                            Sprite.cacheCursor = 0;
                            Sprite.banks[3].prepare();
                            if (backBufferReady) {
                                for (int index = 0; index < 2; index++) {
                                    sprites[index].prepare();
                                }
                            }
                            break;

                        case 41:
                            backgroundImage = Image.createImage(80, 14);
                            backGraphics = backgroundImage.getGraphics();
                            break;

                        case 43: {
                            scoreLeft = Board.home.rating;
                            scoreRight = Board.away.rating;
                            Board.home.applyRating(scoreLeft);
                            Board.away.applyRating(scoreRight);
                            // For matchType 1 in mode 0, the first two completed rounds are played
                            // as the tutorial (mode 6). With playMode 0 the match type also drops
                            // to 0.
                            if (completedRounds <= 1 && matchType == 1 && connectionMode == 0 && !answering) {
                                Board.gameMode = 2;
                                connectionMode = 6;
                                Board.tutorialRound = completedRounds;
                                if (playMode == 0) {
                                    matchType = 0;
                                }
                            }
                            if (quickMatch) {
                                connectionMode = 0;
                                setScreen(3);
                            } else {
                                setScreen(10);
                            }
                            // This overrides whatever step value setScreen left, so the next state
                            // starts at step 44 after the increment at the end of paint.
                            currentScreen = 43;
                            System.gc();
                            break;
                        }
                        default:
                            System.gc();
                            Thread.sleep(200L);
                            break;
                    }
                } catch (Exception e) {
                }
                refreshDisplay();
                break;
            }

            case 8: {
                // With sound off, the step jumps to 92 before the increment.
                if (currentScreen == 1 && !soundEnabled) {
                    currentScreen = 92;
                }
                background = null;
                setScreen(9);
                changeScreen(defaultSpeed);
                drawPending = true;
                isBossActive = true;
                backgroundMain.release();
                backgroundMain = null;
                activeTrack.release();
                activeTrack = null;
                iconImages[3] = null;
                iconImages[2] = null;
                iconImages[1] = null;
                iconImages[0] = null;
                try {
                    iconImages[0] = null;
                    iconImages[1] = null;
                    iconImages[2] = null;
                    iconImages[3] = null;

                    Sprite.rebuildCache(100);
                    System.gc();
                    Thread.sleep(200L);
                    System.gc();
                    System.gc();
                } catch (Exception e) {
                }

                break;
            }
            case 9:
                if (isKeyDown(8192)) {
                    cursor = 0;
                    inMenu = true;
                    needsRedraw = true;
                    // cursor was just set to 0, so this always enables both sound and music.
                    musicEnabled = soundEnabled = (cursor == 0);

                    playSound(9);

                    try {
                        Thread.sleep(1000L);
                    } catch (Exception e) {
                    }
                    setScreen(2);

                } else if (isKeyDown(4096)) {
                    cursor = 0;
                    inMenu = true;
                    needsRedraw = true;
                    soundEnabled = false;
                    musicEnabled = false;
                    cursor = 0;
                    setScreen(2);
                }
                // inMenu skips the redraw for the frame in which a choice was made; needsRedraw
                // draws the prompt only once.
                if (!inMenu) {
                    if (needsRedraw) {
                        fillBackground(20992);
                        drawBox(20, 56, 180, 96, 15394538, true);
                        // Message 351 is used when screenId is 16, and 350 otherwise.
                        drawWrappedAt(wrapText(getString(350 + (screenId == 16 ? 1 : 0)), 188), 110, 78, 13, 1, -1);
                        drawHud(22);
                        needsRedraw = false;
                    }
                } else {
                    inMenu = false;
                }
                break;
            case 10:
                setScreen(3);
                // The result is queued for the first play frame unless screenId is 131 or a demo
                // is running.
                if (screenId != 131 && !demoMode) {
                    resultPending = true;
                }
                resultShown = true;
                refreshDisplay();
                introDone = false;
                break;
            case 11:
                cursor = 0;
                setScreen(5);
                break;
            default:
                break;
        }
        graphics.setColor(16777215);
        // currentScreen counts paints within the current gameState. The loading states 1, 5 and 6
        // switch on it, so each paint runs exactly one loading step and a step number that has no
        // case just takes the default branch.
        currentScreen++;

        // While matchPaused is set, every player's idleTicks grows by one per paint.
        if (matchPaused) {
            for (int index = 0; index < 11; index++) {
                Board.home.players[index].idleTicks += 1L;
                Board.away.players[index].idleTicks += 1L;
            }
        }
        graphics.setClip(0, 0, 220, 191);
        graphics.fillRect(-1, 224, 178, 2);
        painting = false;
        if (Board.eventType == 8 && screenId != 51 && screenId != 3) {
            screenGraphics.setColor(0);
        }
    }
}
