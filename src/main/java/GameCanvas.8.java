import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {
    private static int pairIndex;
    private static int difficulty2 = 2;
    public static int lives = 5;
    public static int colCount = 5;
    public static String[] lives2 = new String[2];
    private static int layoutOffset = 92;
    public static int menuState = 0;
    private static boolean needsRedraw = false;
    private static int[] counters;
    private static int spacing = 55;
    private static int[] offsets;
    public static int stage;
    public static long lastTickTime;
    public static long frameDelta;
    private static boolean roundPrepared;
    private static Graphics screenGraphics;
    private static int[] palette;
    static Panel currentLevel;
    static boolean dirty3;
    private static byte[][] boardCells;
    private static byte[][] boardBackup;
    private static byte[][] images;
    private static int cursorRow;
    private static int cursorCol;
    private static int pageOffset;
    private static int markerState;
    private static int startCol;
    private static int maxCol;
    private static byte[] stateBytes;
    private static boolean autoSolve;
    public static int screenId;
    private static int previousState;
    public static int defaultSpeed;
    private static Image backBuffer;
    private static Sprite helpMenu;
    private static Sprite fontSprite;
    private static Sprite alertSound;
    private static int firstSlot;
    private static int scrollOffset;
    private static boolean busy;
    private static int bottomLine;
    private static boolean connectionType;
    private static String[] menuLines;
    private static boolean locked;
    public static int animFrame2;
    private static int hoverIndex;
    private static boolean menuShown;
    private static int[] achievements;
    private static int cash;
    private static boolean roundOver;
    private static byte[] chosenFlags;
    private static boolean bonusEnabled;
    private static int animTick;
    private static int cursor;
    private static int savedCursor;
    private static int lastSelected;
    private static int cursorGroup;
    private static int rowOffset;
    private static int boardPos;
    private static int cursorStep;
    private static int[] choiceIds;
    private static int pointsLeft;
    static boolean demoMode;
    private static int jumpForce;
    private static int friction;
    private static int idleCounter;
    public static int bossRemaining;
    private static long playTimeMillis;
    private static int listSize;
    private static int offsetB;
    private static int maxMinutes;
    private static int lapSeconds;
    private static int lapTicks;
    private static boolean finished;
    private static boolean hideHud;
    private static short[] statValues;
    private static byte[] colorTable;
    public static int connectionMode;
    public static short[][] animationFrames;
    private static int callCount;
    private static byte[] dataBuffer;
    private static String[] itemNames;
    private static byte[] paletteIndices;
    private static String statusMessage;
    public static int bonusPoints;
    public static int difficulty;
    private static byte[] timeLimits;
    private static boolean continueGame;
    private static boolean continueFirst;
    private static byte[] assignment;
    private static short[] lowHintCache;
    private static short[] hintWeights;
    private static short[] averageScores;
    private static byte deltaHigh;
    private static byte deltaLow;
    private static int choiceCount;
    private static int activeCount;
    private static int currentCell;
    private static boolean canResume;
    public static int playMode;
    private static boolean animating;
    private static boolean roundActive;
    private static int teamRating;
    private static int cursorIndex;
    private static int chapter;
    private static boolean canContinue;
    private static int savedRow;
    private static int savedCol;
    private static int flagMask;
    public static boolean flipped;
    private static boolean hasSave;
    private static int buildStage;
    public static int completedRounds;
    private static int introStep;

    public static void changeScreen(int newScreen) {
        if (newScreen == 103) {
            // keep a copy of the board on first entry, restore it on later entries
            if (boardBackup == null) {
                boardBackup = new byte[boardCells.length][];

                for (int i = 0; i < boardCells.length; i++) {
                    boardBackup[i] = new byte[boardCells[i].length];

                    for (int j = 0; j < boardCells[i].length; j++) {
                        boardBackup[i][j] = boardCells[i][j];
                    }
                }
            } else {
                for (int i = 0; i < boardCells.length; i++) {
                    for (int j = 0; j < boardCells[i].length; j++) {
                        boardCells[i][j] = boardBackup[i][j];
                    }
                }
            }

            // This overlays images onto the restored board and marks every column past each image
            // row with -1 (empty). images must have exactly as many rows as boardCells, and no
            // image row may be longer than its board row.
            if (chapter == 0 && playMode == 1) {

                for (int i = 0; i < images.length; i++) {
                    for (int j = 0; j < images[i].length; j++) {
                        boardCells[i][j] = images[i][j];
                    }
                }

                for (int i = 0; i < boardCells.length; i++) {
                    for (int j = images[i].length; j < boardCells[i].length; j++) {
                        boardCells[i][j] = -1;
                    }
                }

            }

        }

        // screenId still holds the screen being left at this point, so bottomLine depends on the
        // old screen. This must stay before screenId is reassigned below.
        if (screenId == 232) {
            bottomLine = 199;
        } else {
            bottomLine = 215;
        }
        if (screenId != 3 && newScreen != 3) {
            resetAnimation();
        }

        // Leaving screen 103 restores lives, colCount and difficulty2 to the same values as their
        // field initializers.
        if (screenId == 103) {
            connectionType = false;
            lives = 5;
            colCount = 5;
            difficulty2 = 2;
        }

        // previousState is read later in this method: returning from 104 keeps choiceIds, and
        // arriving from 2012 keeps unit states. It must be set before screenId changes.
        previousState = screenId;
        screenId = newScreen;

        needsRedraw = true;
        lastSelected = 0;
        animTick = 0;
        cursor = 0;
        cursorGroup = 0;
        firstSlot = 0;
        scrollOffset = 80;
        hoverIndex = 0;
        rowOffset = 0;

        menuLines = null;
        // itemNames survives only when entering 103. Every other screen drops it.
        if (screenId != 103) {
            itemNames = null;
        }

        if (newScreen == 103) {
            if (playMode != 0) {
                cursorIndex = 0;

                for (int i = 0; i < assignment.length; i++) {
                    assignment[i] = -1;
                    currentCell = -2;
                }
            }

            animating = false;

            if (playMode == 0) {
                maxCol = 31;
                startCol = 0;
            } else {
                if (chapter == 2 || chapter == 4) {
                    cursorCol = 16;
                    maxCol = 31;
                } else if (chapter == 0) {
                    cursorCol = 0;
                    maxCol = 7;
                } else if (chapter == 3) {
                    cursorRow = 0;
                    cursorCol = 0;
                    maxCol = 15;
                } else if (chapter == 1) {
                    cursorRow = 0;
                    cursorCol = 0;
                    maxCol = 7;
                } else {
                    cursorCol = 0;
                }

                startCol = cursorCol;
                pageOffset = 0;
            }

            cursorStep = 0;

            // Returning from 104 keeps the choices made there instead of reseeding them from the
            // cursor cell.
            if (previousState != 104) {
                choiceIds[0] = boardCells[cursorRow][cursorCol];
                choiceIds[1] = 2;
            }

            loadCharacter(cursorStep, choiceIds[0], 0);
            loadCharacter(1, choiceIds[1], 0);

            if (autoSolve) {
                // pick two random cells on a random page until both are usable
                do {
                    maxCol = 31;

                    // pageOffset is always a multiple of 8, for example 2 << 3 = 16. This matches
                    // the 8-column pages scanned below, and maxCol 31 gives four pages: 0, 8, 16
                    // and 24.
                    pageOffset = randomRange(0, maxCol / 8) << 3;

                    // 8 columns by 4 rows, so count can never exceed 32.
                    int[][] cells = new int[32][2];

                    int count = 0;

                    for (int col = 0; col < 8; col++) {
                        for (int row = 0; row < 4; row++) {
                            if (boardCells[row][col + pageOffset] != -1) {
                                cells[count][0] = row;
                                cells[count][1] = col + pageOffset;
                                count++;
                            }
                        }
                    }

                    // These pick the fallback cell when fewer than two tiles exist. With count 20,
                    // lastRow is 2 and the last row offers count % 8 = 4 columns. With count 0,
                    // Java's truncating division makes (0 - 1) / 8 equal 0, not -1. These indices
                    // are not shifted by pageOffset.
                    int lastRow = (count - 1) / 8;
                    cursorRow = randomRange(0, lastRow);
                    cursorCol = randomRange(0, cursorRow == lastRow ? count % 8 : 8);

                    choiceIds[0] = boardCells[cursorRow][cursorCol];
                    choiceIds[1] = boardCells[cursorRow][cursorCol];

                    if (count > 1) {
                        int first = randomRange(0, count - 1);
                        cursorRow = cells[first][0];
                        cursorCol = cells[first][1];

                        // In playMode 0 the first choice comes from a fixed cell chosen by
                        // introStep, not from the random pick.
                        if (playMode == 0 && autoSolve) {
                            switch (introStep) {
                                case 0:
                                case 1:
                                    cursorRow = 1;
                                    cursorCol = 15;
                                    break;

                                case 2:
                                    cursorRow = 1;
                                    cursorCol = 2;
                                    break;

                                case 3:
                                    cursorRow = 0;
                                    cursorCol = 5;
                                    break;

                                case 4:
                                    cursorRow = 0;
                                    cursorCol = 2;
                                    break;

                                case 5:
                                    cursorRow = 2;
                                    cursorCol = 1;
                                    break;

                                case 6:
                                    cursorRow = 2;
                                    cursorCol = 3;
                                    break;

                                case 7:
                                    cursorRow = 2;
                                    cursorCol = 4;
                                    break;

                                default:
                                    cursorRow = 0;
                                    cursorCol = 1;
                                    break;
                            }
                            choiceIds[0] = boardCells[cursorRow][cursorCol];
                        } else {
                            choiceIds[0] = boardCells[cursorRow][cursorCol];
                        }

                        int second = randomRange(0, count - 1);

                        // This steps to the next index, wrapping around; with count 5, an index of
                        // 4 becomes 0. Only the indices differ, so both cells may still hold the
                        // same tile id.
                        if (first == second) {
                            second = (second + 1) % count;
                        }

                        choiceIds[1] = boardCells[cells[second][0]][cells[second][1]];
                    }

                    loadCharacter(0, choiceIds[0], 0);
                    loadCharacter(1, choiceIds[1], 1);

                    // pairIndex records the variant the second character was loaded with. When
                    // both characters share a palette index, the second one is reloaded with
                    // variant 0.
                    pairIndex = 1;
                    if (paletteIndices[0] == paletteIndices[1]) {
                        pairIndex = 0;
                        loadCharacter(1, choiceIds[1], 0);
                    }
                    markerState = 0;
                    cursorStep = 1;
                } while (rowBrightness(0) < 70 || rowBrightness(1) < 70 || isLockUnlocked(choiceIds[0]) || isLockUnlocked(choiceIds[1]));
            }

        } else if (newScreen == 124 || newScreen == 53) {
            cursor = 1;
        } else if (newScreen == 112) {
            try {
                // Deletion failures are ignored, including the case where no save exists for this
                // chapter.
                RecordStore.deleteRecordStore("cl_sav" + chapter);
            } catch (Exception ex) {
            }
        } else if (newScreen == 106) {
            scrollOffset = 156 - colorTable[0] - 9;

            if (bossRemaining != 1) {
                for (int l = 0; l < callCount; l++) {
                    // dataBuffer holds callCount records of 6 bytes each. A record counts only
                    // when bytes 0 and 2 match and bytes 1 and 5 are below 11, the unit count per
                    // side. Byte 0 equal to 0 credits player2; any other value credits the
                    // opponent. A byte 5 of -1 or 0 means no assist.
                    if (dataBuffer[l * 6] == dataBuffer[l * 6 + 2] && dataBuffer[l * 6 + 1] < 11 && dataBuffer[l * 6 + 5] < 11) {
                        if (dataBuffer[l * 6] == 0) {
                            if (playMode != 0) {
                                deltaHigh++;
                                lowHintCache[dataBuffer[l * 6 + 1]]++;
                                if (dataBuffer[l * 6 + 5] != -1 && dataBuffer[l * 6 + 5] != 0) {
                                    hintWeights[(dataBuffer[l * 6 + 5])]++;
                                }
                            }
                            Board.player2.units[dataBuffer[l * 6 + 1]].hits++;
                            if (dataBuffer[l * 6 + 5] != -1 && dataBuffer[l * 6 + 5] != 0) {
                                Board.player2.units[dataBuffer[l * 6 + 5]].assists++;
                            }
                        } else {
                            if (playMode != 0) {
                                deltaLow++;
                            }
                            Board.opponent.units[dataBuffer[l * 6 + 1]].hits++;

                            if (dataBuffer[l * 6 + 5] != -1 && dataBuffer[l * 6 + 5] != 0) {
                                Board.opponent.units[dataBuffer[l * 6 + 5]].assists++;
                            }
                        }
                    }
                }

                for (int side = 0; side < 2; side++) {
                    for (int unit = 0; unit < 11; unit++) {
                        Board board = side == 0 ? Board.player2 : Board.opponent;
                        int halfLimit = timeLimits[boardPos] / 2;

                        // halfLimit must not be zero, so every timeLimits entry used here must be
                        // at least 2. For example, halfLimit 10, statA 60, statB 40, statC 20,
                        // hits 2 and assists 0 with player2 ahead gives 6 + 0 + 2 + 1 + 1 + 1 + 0
                        // + 1 = 12, which is then clamped to 10. The 0 / (halfLimit * 3) term is
                        // always 0.
                        board.units[unit].rank = 6 + 0 / (halfLimit * 3) +
                                board.units[unit].statA / (halfLimit * 3) +
                                board.units[unit].statB / (halfLimit << 2) +
                                board.units[unit].statC / (halfLimit << 1) +
                                (board.units[unit].hits + 1) / 2 +
                                (board.units[unit].assists + 1) / 2 +
                                (board == Board.player2 ? 1 : -1)
                                     * (Board.player2.score > Board.opponent.score ?
                                        1 : Board.player2.score < Board.opponent.score ? -1 : 0);

                        if (board.units[unit].rank < 3) {
                            board.units[unit].rank = 3;
                        } else if (board.units[unit].rank > 10) {
                            board.units[unit].rank = 10;
                        }

                        if (playMode != 0 && side == 0) {
                            // This keeps a running average of rank * 100 over choiceCount + 1
                            // results. For example, an average of 700 with choiceCount 3 and a new
                            // rank of 8 gives (800 + 2100) / 4 = 725. Clamping keeps rank * 100 at
                            // most 1000, so the result fits the short.
                            averageScores[unit] = (short) ((board.units[unit].rank * 100 + averageScores[unit] * choiceCount) / (choiceCount + 1));
                        }
                    }
                }

                // This yields 7, 6 or 5 for a player2 win, draw or loss.
                teamRating = 6 + (Board.player2.score > Board.opponent.score ? 1 : Board.player2.score < Board.opponent.score ? -1 : 0);
            }
        } else if (newScreen == 114 || newScreen == 126) {
            // This saves on entering 114, except when choiceCount is 7 and chapter is 2 or lower.
            if (newScreen == 114 && (choiceCount != 7 || chapter > 2)) {
                accessRecord(true, "cl_sav" + chapter);
            }

            if (playMode == 1) {
                // Arithmetic shifts divide currentCell by 4 or 16. For example, 37 gives cursor 2
                // and group 5 when choiceCount is 0. The -2 set above gives cursor -1, because the
                // shift keeps the sign.
                cursor = currentCell >> 2;
            } else {
                cursor = currentCell >> 4;

                cursorGroup = (choiceCount == 0 ? currentCell : buildStage) % 16;
            }

            buildSortedLists();

            activeCount = 0;
        } else if (newScreen == 101) {
            backBuffer = null;
            cursor = savedCursor;
            demoMode = false;
            playMode = 0;
            chapter = -1;
            Board.activeSide = 0;
            Board.idleSide = 1;
        } else if (newScreen == 137) {
            backBuffer = null;
            cursor = 0;
            demoMode = false;
            playMode = 0;
            Board.activeSide = 0;
            Board.idleSide = 1;
        } else if (newScreen == 130) {
            animFrame2 = 0;
        } else if (newScreen == 104 && playMode != 0) {
            pairIndex = 0;

            loadCharacter(0, assignment[choiceIds[0]], pairIndex / 2);
            loadCharacter(1, assignment[choiceIds[1]], pairIndex % 2);

            if (paletteIndices[0] == paletteIndices[1]) {
                pairIndex = 1;
                loadCharacter(1, assignment[choiceIds[1]], 1);
            }
        } else if (newScreen == 102 || newScreen == 120) {
            saveOrLoadGame(false);
        } else if (newScreen == 110) {
            canResume = false;
            accessRecord(false, "cl_sav" + chapter);

            if (hasSave && choiceCount >= 0) {
                cursor = 1;
            }
        } else if (newScreen == 113) {
            // This shifts the mask left and keeps only 9 bits, so the top bit is dropped and bit 0
            // cleared. For example, 257 becomes 514 & 511 = 2.
            flagMask = flagMask << 1 & 511;
        } else if (newScreen == 3) {
            cursor = 0;
            Sprite.iconImages[1] = 100;

            helpMenu.reset();
            fontSprite.reset();
            alertSound.reset();
        } else if (newScreen == 129 && playMode == 2) {
            backBuffer = null;
        } else if (newScreen == 232 && allFlagsSet()) {
            unlockAchievement(7);
        }

        if (newScreen == 139) {
            cursor = 1;
        }

        if (newScreen == 129 && previousState != 2012) {
            for (int i = 0; i < 11; i++) {
                Board.player2.units[i].state = 0;
            }
        }

        if (newScreen == 123) {
            for (int i = 0; i < 11; i++) {
                Board.player2.units[i].state = 0;
            }
        }
    }

    private static void pickSecondTile() {
        if (autoSolve) {
            int[][] cells = new int[32][2];

            int count = 0;
            for (int col = 0; col < 8; col++) {
                for (int row = 0; row < 4; row++) {
                    // Unlike the scan in changeScreen, this one also skips tiles already
                    // lock-unlocked. Only one step is taken away from a tile equal to the first
                    // choice, so both may still match.
                    if (boardCells[row][col + pageOffset] != -1 && !isLockUnlocked(boardCells[row][col + pageOffset])) {
                        cells[count][0] = row;
                        cells[count][1] = col + pageOffset;
                        count++;
                    }
                }
            }

            if (count > 1) {
                int pick = randomRange(0, count - 1);
                if (boardCells[cells[pick][0]][cells[pick][1]] == boardCells[cursorRow][cursorCol]) {
                    pick = (pick + 1) % count;
                }
                choiceIds[1] = boardCells[cells[pick][0]][cells[pick][1]];
                loadCharacter(1, boardCells[cells[pick][0]][cells[pick][1]], 1);
                choiceIds[1] = boardCells[cells[pick][0]][cells[pick][1]];
            }
        }
    }

    private static boolean hasMatchedTile() {
        // Only player2's 11 units are checked. State 2 on any one of them is enough.
        for (int i = 0; i < 11; i++) {
            if (Board.player2.units[i].state == 2) {
                return true;
            }
        }

        return false;
    }

    private static boolean isValidPair(int firstTile, int secondTile) {
        if (firstTile == 8 && firstTile == 6 && firstTile == 31 || secondTile == 8 && secondTile == 6 && secondTile == 31) {
            return false;
        }

        return true;
    }

    private static void resetMatchState() {
        Board.player2.side = 0;
        Board.opponent.side = 1;

        // Mode 3 moves player2 to side 1. Mode 2 copies jumpForce and friction instead.
        if (connectionMode == 3) {
            Board.player2.side = 1;
        } else if (connectionMode == 2) {
            Board.player2.jumpX = jumpForce;
            Board.player2.jumpY = friction;
        }

        // flipped gives player2's side the first turn, and idleSide is always the other of 0 and
        // 1.
        Board.turn = Board.activeSide = flipped ? 0 : 1;
        Board.idleSide = 1 - Board.activeSide;

        Board.player2.flipped = flipped;
        Board.opponent.flipped = !flipped;

        Board.matched = false;
        Board.moveCount = 0;
        for (int j = 0; j < 12; j++) {
            animationFrames[0][j] = 0;
            animationFrames[1][j] = 0;
        }

        // The previous scores are kept before zeroing. isRoundComplete and isPlayerAhead compare
        // or add them across the two legs.
        savedRow = Board.player2.score;
        savedCol = Board.opponent.score;

        Board.player2.score = 0;
        Board.opponent.score = 0;

        callCount = 0;

        Board.snapshot = null;
        Board.snapshot2 = null;

        Actor.command = null;
        Actor.slotNames[0] = null;
        Actor.slotNames[1] = null;

        Actor.flagBits[0] = false;
        Actor.flagBits[1] = false;

        Board.selected = -1;

        for (int side = 0; side < 2; side++) {
            for (int unit = 0; unit < 11; unit++) {
                Board.players[side].units[unit].reset();
                Board.players[side].units[unit].clear();
                Board.players[side].units[unit].marks = 0;
            }
        }
    }

    public static void prepareRound() {
        setScreen(5);

        roundPrepared = true;

        Actor.elapsed = 0L;
        Actor.stepCount = 0;

        // In modes 1 and 2, units in states other than 1 keep their state between rounds. In other
        // modes, every unit is set back to 0.
        if (playMode == 1 || playMode == 2) {
            for (int i = 0; i < 5; i++) {
                chosenFlags[i] = 0;
            }
        }

        // 16 traits are randomized, but only the first 11 indices are units.
        for (int i = 0; i < 16; i++) {
            randomizeTrait(0, i);

            if (i < 11) {
                if (playMode != 1 && playMode != 2) {
                    Actor piece = Board.player2.units[i];
                    Board.opponent.units[i].state = 0;
                    piece.state = 0;
                } else {
                    if (Board.player2.units[i].state == 1) {
                        Board.player2.units[i].state = 0;
                    }
                    Board.opponent.units[i].state = 0;
                }

                Board.player2.units[i].reset();
                Board.opponent.units[i].reset();
            }
        }

        int diff = Board.player2.score - Board.opponent.score;

        if (bonusEnabled && diff > 0 && connectionMode == 0) {
            if (diff >= 3) {
                statusMessage = getString(653);
                unlockAchievement(2);
            } else if (diff >= 1) {
                statusMessage = getString(652);
            }
            if (!demoMode) {
                if (++idleCounter >= 5) {
                    idleCounter = 0;

                    // statusMessage is never null here, because diff > 0 means one of the two
                    // branches above always assigned it. The "^^" separator is added only when the
                    // message already has text.
                    if (statusMessage.length() > 0) {
                        statusMessage = statusMessage + "^^";
                    }

                    statusMessage = statusMessage + getString(654);
                }

                if (difficulty == 5) {
                    unlockAchievement(0);
                }
            }
            return;
        }

        // Any round that misses the bonus branch resets the count, so idleCounter counts
        // consecutive qualifying wins. Every fifth one appends the extra message.
        idleCounter = 0;
    }

    private static void unlockAchievement(int index) {
        if (demoMode) {
            return;
        }

        // slot 7 is set once all the others are unlocked
        if (achievements[7] != 1 && achievements[index] != 1) {
            achievements[index] = 1;

            int unlocked = 0;
            for (int i = 0; i < 8; i++) {
                if (achievements[i] == 1) {
                    unlocked++;
                }
            }

            if (unlocked == 8) {
                achievements[7] = 1;
            }

            saveAchievements(true);
        }
    }

    public static boolean isRoundComplete() {
        boolean flag = false;

        // 99 and 100 always end the round, and values not listed here never do. For 2 and 4, the
        // result depends on the continue flags and on scores against the saved leg.
        if (bossRemaining == 2) {
            flag = !continueGame || Board.player2.score != Board.opponent.score && !canContinue
                    || canContinue && (Board.opponent.score != savedRow || Board.player2.score != savedCol);
        } else if (bossRemaining == 4) {
            flag = !continueFirst || Board.player2.score != Board.opponent.score && !canContinue
                    || canContinue && (Board.opponent.score != savedRow || Board.player2.score != savedCol);
        } else if (bossRemaining == 99) {
            flag = true;
        } else if (bossRemaining == 100) {
            flag = true;
        }

        return flag;
    }

    public static void updateGame() {

        if (isRoundComplete()) {
            roundOver = true;

            if (flipped) {
                if (animationFrames[Board.activeSide][4] <= 0 && screenId != 139) {
                    unlockAchievement(1);
                }
            } else if (animationFrames[Board.idleSide][4] <= 0 && screenId != 139) {
                unlockAchievement(1);
            }

            // Exactly one of the three comparisons matches, so a round always pays 200 for a win,
            // 100 for a draw or 50 for a loss.
            if (playMode == 1 || playMode == 2 || playMode == 0 && !demoMode && connectionMode == 0) {
                if (Board.player2.score > Board.opponent.score) {
                    pointsLeft = 200;
                }

                if (Board.player2.score == Board.opponent.score) {
                    pointsLeft = 100;
                }

                if (Board.player2.score < Board.opponent.score) {
                    pointsLeft = 50;
                }

                cash += pointsLeft;

                syncCash(true);
                syncRedCards(true, playMode, chapter);
            }

            if (screenId != 139) {
                prepareRound();
            }

            defaultSpeed = 106;

            // completedRounds is capped at 255.
            if (completedRounds < 255) {
                completedRounds++;
            }
        } else if (bossRemaining == 4) {
            bossRemaining = 99;

            Board.dirtyFlag = 0;
            Board.queued = false;

            Board.turn = 0;
            Board.player2.flipped = true;
            Board.opponent.flipped = false;

            Board.playSound(8, Board.turn, 103680, 256);
        } else if (bossRemaining == 1) {
            // The results screen is entered first, which computes hits and ranks, before
            // setScreen(2).
            changeScreen(106);
            roundActive = false;
            setScreen(2);
        } else {
            Board.turn = 1 - Board.turn;
            Board.player2.flipped = !Board.player2.flipped;
            Board.opponent.flipped = !Board.opponent.flipped;

            Board.playSound(2, Board.turn, 0, 0);

            advanceRound();

            beginTurn();
        }

        // When bonusPoints is 6 the track keeps playing. Any failure while stopping it is ignored.
        if (bonusPoints != 6) {
            try {
                stopTrack();
            } catch (Exception ignored) {
            }
        }
    }

    public static boolean isPlayerAhead() {
        if (bossRemaining == 99) {
            if (!canContinue) {
                return Board.player2.score > Board.opponent.score;
            } else {
                // In phase 99, saved scores count only when canContinue is set.
                return Board.player2.score + savedRow > Board.opponent.score + savedCol;
            }
        } else {
            boolean playerHasMoreScore = false;
            boolean firstModeHasMoreScore = false;
            boolean secondModeHasMoreScore = false;

            playerHasMoreScore = Board.player2.score > Board.opponent.score;
            firstModeHasMoreScore = Board.player2.score + savedRow > Board.opponent.score + savedCol;
            // On an equal aggregate, flipped compares savedRow with the opponent's current score.
            // Otherwise, player2's current score is compared with savedCol.
            secondModeHasMoreScore = Board.player2.score + savedRow == Board.opponent.score + savedCol &&
                                    (flipped ?
                                        savedRow > Board.opponent.score :
                                        Board.player2.score > savedCol);

            return !canContinue && playerHasMoreScore || canContinue && (firstModeHasMoreScore || secondModeHasMoreScore);
        }
    }

    private static void advanceRound() {
        bossRemaining++;
        playTimeMillis = 0L;

        // Phase 2 gets 45, phase 4 gets 15, and every other phase gets 0.
        listSize = bossRemaining == 2 ? 45 : bossRemaining == 4 ? 15 : 0;
        offsetB = 0;
        finished = false;
        hideHud = false;

        lapSeconds = randomRange(2, bossRemaining == 1 ? 3 : 5);
        lapTicks = 0;

        // For example, phase 2 with lapSeconds 4 gives 49. Phases above 2 always get 15.
        maxMinutes = bossRemaining <= 2 ? 45 + lapSeconds : 15;
    }
}
