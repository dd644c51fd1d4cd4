import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {
    public static String[] labels = new String[2];
    public static int frameCounter3 = 0;
    private static int[] lightColors = new int[]{1649895, 0, 16714244, 16715520, 16776704, 4052227};
    private static int[] darkColors = new int[]{16772608, 685011, 4052227, 16714244};
    private static int animOffset = 0;
    public static int screenX = 110;
    private static int animTimer = 157;
    public static int cameraX2 = 4;
    public static int phase;
    public static int cameraY2;
    private static boolean flagHidden = true;
    public static long lastTickTime = 0L;
    private static long startTime = 0L;
    private static long lastFpsTime = 0L;
    public static int gameState = 1;
    private static int currentScreen = 0;
    private static boolean flagU = true;
    private static int cursorX = 0;
    private static boolean flagV = false;
    private static boolean active = false;
    private static int animFrame = 10;
    private static int[] keyBuffer = new int[10];
    /**
     * Sized from animFrame's initial value of 10, because static fields initialise in the order
     * written. Later changes to animFrame do not resize this array.
     */
    private static int[] eventQueue = new int[animFrame];
    private static String appPropertyKey = "URL-OPERATOR";
    /**
     * Read during class initialisation, so GloftRF16.instance must already be set when GameCanvas
     * is first loaded. A null instance throws here.
     */
    public static String statusText = GloftRF16.instance.getAppProperty(appPropertyKey);
    private static Sprite bgSprite = new Sprite();
    private static Sprite activeTrack = new Sprite();
    private static Sprite fontSet = new Sprite();
    private static int[] animData;
    private static byte[][] frameGroups;
    private static int[] groupCounters = new int[4];
    private static boolean autoSolve;
    public static int defaultSpeed = 101;
    private static Image[] iconImages;
    private static Sprite helpMenu = new Sprite();
    private static Sprite fontSprite = new Sprite();
    private static Sprite alertSound = new Sprite();
    public static int difficulty3;
    private static boolean dirty;
    private static int lastButton;
    static int[] counters = new int[2];
    private static int hoverIndex2;
    private static String currentLine;
    private static int[] buttonColors;
    public static boolean dirty4;
    public static int correct = 3;
    public static int ammo = 3;
    public static int gridDepth = 3;
    private static int[] dims = new int[3];
    private static Actor inputMapper = new Actor();
    private static int hitCount;
    private static int scrollOffset;
    private static int comboCount;
    private static boolean flagD;
    private static int pendingAction = -1;
    private static int layoutX;
    private static boolean clipActive;
    private static int bottomLine;
    private static int[][] scrollPos = new int[4][4];
    private static int scrollOffset2;
    private static int scrollDir;
    private static int labelY;
    private static String[] labels2;
    private static String[] creditLines;
    private static boolean fadeOut = true;
    private static boolean introDone;
    private static boolean exitRequested;
    private static int[] selectedSlots = new int[1];
    public static int animFrame2;
    private static int slideY;
    private static int bonusTimer;
    public static int level;
    private static int[][] arcX = new int[3][6];
    private static int[][] arcY = new int[3][6];
    private static byte flagBits;
    private static int sfxVolume = 128;
    private static int brightness = 222;
    private static int cameraX;
    private static int cameraY;
    private static int[][] offsetTable = new int[][]{{0, 2, 5, 10}, {0, 0, 0, 0}, {0, -2, 0, 2}, {0, 0, 0, 0}, {0, 0, 8, 5}, {0, 0, 0, 0}};
    private static int[][] deltaTable = new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}};
    public static int maxLevel = 5;
    private static boolean hasSave;
    private static boolean isRestarting;
    private static boolean dirty2 = true;
    private static int comboTimer;
    private static int savedX = 1;
    private static boolean isBossActive;
    private static boolean drawPending;
    private static int keyCooldown;
    private static boolean cheatMode;
    private static int cash;
    public static boolean isEnemyAlive;
    private static boolean isAnimating;
    private static boolean hasLineText;
    private static byte[] statusBytes = new byte[5];
    private static boolean isMenuOpen;
    private static boolean isDialogOpen;
    private static boolean bonusEnabled = true;
    private static boolean isClickable;
    private static int levelIndex = 1;
    private static int savedLevel = 1;
    private static int bonusCount;
    private static int[] choiceIds = new int[2];
    static boolean demoMode;
    private static int borderSize = 1;
    private static int jumpForce = -4;
    private static int friction = 8;
    private static int idleCounter;
    private static int[] spriteSpeeds = new int[2];
    private static int[] spriteOffsets = new int[2];
    private static int hudRow = 2;
    private static int coins = 3;
    static int offsetX = 3;
    static int langCode = 5;
    private static int lastTargetX;
    public static boolean isFrameReady;
    private static boolean canRestart = true;
    public static String dialogText;
    static boolean clipReset = true;
    private static boolean canSave = true;
    private static int textAreaHeight = 56;
    private static StringBuffer textBuffer = new StringBuffer();
    private static boolean canPause = true;
    public static boolean helperVisible = true;
    private static boolean canLoad = true;
    static String pendingText;
    private static int lastScore;
    public static int highScore;
    private static boolean isCutscene = true;
    private static boolean isTextScrolling;
    private static byte[] colorTable = new byte[3];
    private static byte[] colorOffsets = new byte[3];
    private static int digitBase;
    private static int letterBase;
    private static short[] commandBuffer = new short[228];
    private static boolean isFontLoaded = true;
    private static int replayDepth;
    private static long[] keyTimes = new long[18];
    public static int frameCounter;
    public static int keysPressed;
    private static int activeMask;
    private static int[] itemCounts = new int[6];
    private static long[] itemTimers = new long[6];
    private static int lastKey3 = -9999;
    private static int repeatCount2;
    private static int colorA;
    private static int bottomColorIndex;
    private static int colorAIndex;
    private static Random random = new Random();
    private static int maxSlotCount;
    public static short[][] animationFrames;
    private static byte[] dataBuffer;
    private static String[] dialogLines;
    static String[] itemNames;
    public static String[][] slotNames;
    public static String[] characterNames;
    public static byte[][] bitmaps;
    public static byte[] gameMap;
    private static byte[] paletteIndices;
    private static byte[][] defaults;
    private static int[] expTable;
    private static boolean isHudVisible;
    private static boolean isScoreVisible;
    public static int bonusPoints;
    public static int difficulty;
    private static int timeLeftMs;
    public static final byte[] stringData;
    private static byte[][] boardCells2;
    private static byte[] cellLinks;
    private static byte[] assignment;
    private static byte[] countBuffer;
    private static short[] lowHintCache;
    private static short[] hintWeights;
    private static short[] averageScores;
    private static int boardRow;
    private static int boardColumn;
    private static int moveCount;
    private static int moveTimer;
    private static byte[] menuItems;
    private static int menuIndex;
    private static byte menuState;
    private static int menuTimer;
    public static int playMode;
    private static boolean animating;
    private static boolean allowSameItem;
    private static boolean bonusActive;
    private static int cursorMin;
    private static int cursorMax;
    private static int cursorIndex;
    private static int cursorBase;
    private static int flagMask;
    public static boolean flipped;
    private static RecordStore recordStore;
    private static int recordCount;
    public static int saveSlot;
    private static byte[] recordBufferA;
    private static byte[] recordBufferB;
    private static int recordOffset;
    private static byte[] recordHeader;
    private static boolean canvasHidden;
    private static boolean finalRun;
    private static int aiTimer;
    private static int aiStage;

    static {
        String[] resourceNames = {"/FL12", "/FL12"};
        int[][] keyTable = {{5, 6, 0, 12, 2, 83, 79, 81, 65, 84}, {7, 10, 8, 3, 4, 78, 64, 85, 80, 86}};
        int[] defaultFlags = {1, 1, 0, 0, 0, 0};
        GameCanvas.animData = new int[]{14, 29, 32, 33, 153, 154, 155, 156, 157, 158, 159, 160, 161, 211, 280, 281, 82, 444, 445, 446,
                443, 454, 455, 460, 451, 457, 461, 458, 393, 396, 397, 395, 394, 389, 388, 381, 390, 391, 392, 404, 405,
                406, 408, 409, 198, 199, 282, 283, 284, 285, 286, 287, 288, 289, 290, 291, 292, 293, 294, 295, 184, 181,
                346, 347, 348, 177, 305, 328, 329, 330, 331, 332, 333, 334, 335, 226, 227, 228, 229, 230, 231, 232, 233,
                234, 235, 7, 307, 309, 176, 177, 178, 179, 180, 182, 183, 336, 337, 338, 339, 340, 341, 342, 343, 344,
                345, 150, 151, 152, 123, 124, 125, 126, 127, 128, 129, 130, 131, 132, 133, 134, 135, 136, 137, 138, 139,
                16, 17, 18, 19, 20, 21, 11, 13, 144, 145, 146, 147, 148, 149, 425, 36, 71, 72, 73, 74, 75, 76, 77, 212,
                213, 185, 186, 187, 188, 146, 310, 311, 312, 313, 314, 315, 215, 216, 217, 218, 219, 220, 221, 222, 223,
                224, 225, 378, 316, 317, 318, 319, 189, 190, 191, 192, 193, 194, 195, 196, 197, 386, 387, 400, 297, 353,
                354, 355, 356, 357, 358, 359, 360, 361, 362, 363, 364, 365, 366, 367, 368, 369, 370, 371, 372, 373, 374,
                375, 376, 83, 302, 303, 298, 101, 102, 103, 301, 300, 304, 306, 326, 308, 324, 8, 428, 427, 728, 741,
                742, 743};
        GameCanvas.frameGroups = new byte[][]{{1, 5, 10, 0, 6, 8, 7, 21}, {14, 16, 2, 19, 11, 29, 30, 31},
                {32, 33, 34, 35, 36, 37, 38, 39}, {40, 41, 42, 24, 25, 26, 27, 28}};
        GameCanvas.autoSolve = false;
        GameCanvas.iconImages = new Image[4];
        GameCanvas.lastButton = 101;
        GameCanvas.hoverIndex2 = -1;
        GameCanvas.currentLine = null;
        GameCanvas.buttonColors = new int[16];
        int[][] rangePairs = {{3, 15}, {3, 15}, {3, 15}, {5, 25}, {0, 1}, {0, 2}, {0, 5}};
        byte[] sequenceTable = {2, 0, 0, 0, 1, 0, 1, 4, 1, 2, 3, 1, 2, 2, 2, 1, 5, 2};
        // The character set starts with A to Z followed by 0 to 9, so '0' (48) is at index 26.
        // Glyph lookups for digits offset from this.
        GameCanvas.digitBase = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789,.;:!?()+-/>\"'%#*=\u00a9@\u00c0\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6\u00c7\u00c8\u00c9\u00ca\u00cb\u00cc\u00cd\u00ce\u00cf\u00d1\u00d2\u00d3\u00d4\u00d5\u00d6\u00d9\u00da\u00db\u00dc\u00e0\u00e1\u00e2\u00e3\u00e4\u00e6\u00e7\u00e8\u00e9\u00ea\u00eb\u00ec\u00ed\u00ee\u00ef\u00f1\u00f2\u00f3\u00f4\u00f5\u00f6\u00f9\u00fa\u00fb\u00fc\u00a1\u00bf\u00df\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u010c\u010e\u011a\u0147\u0158\u0160\u0164\u016e\u00dd\u017d\u010d\u010f\u011b\u0148\u0159\u0161\u0165\u016f\u00fd\u017e&$\u20ac\u00a3"
                .indexOf(48);
        // 'A' (65) is the first character, so letterBase is 0.
        GameCanvas.letterBase = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789,.;:!?()+-/>\"'%#*=\u00a9@\u00c0\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6\u00c7\u00c8\u00c9\u00ca\u00cb\u00cc\u00cd\u00ce\u00cf\u00d1\u00d2\u00d3\u00d4\u00d5\u00d6\u00d9\u00da\u00db\u00dc\u00e0\u00e1\u00e2\u00e3\u00e4\u00e6\u00e7\u00e8\u00e9\u00ea\u00eb\u00ec\u00ed\u00ee\u00ef\u00f1\u00f2\u00f3\u00f4\u00f5\u00f6\u00f9\u00fa\u00fb\u00fc\u00a1\u00bf\u00df\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u010c\u010e\u011a\u0147\u0158\u0160\u0164\u016e\u00dd\u017d\u010d\u010f\u011b\u0148\u0159\u0161\u0165\u016f\u00fd\u017e&$\u20ac\u00a3"
                .indexOf(65);
        "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789,.;:!?()+-/>\"'%#*=\u00a9@\u00c0\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6\u00c7\u00c8\u00c9\u00ca\u00cb\u00cc\u00cd\u00ce\u00cf\u00d1\u00d2\u00d3\u00d4\u00d5\u00d6\u00d9\u00da\u00db\u00dc\u00e0\u00e1\u00e2\u00e3\u00e4\u00e6\u00e7\u00e8\u00e9\u00ea\u00eb\u00ec\u00ed\u00ee\u00ef\u00f1\u00f2\u00f3\u00f4\u00f5\u00f6\u00f9\u00fa\u00fb\u00fc\u00a1\u00bf\u00df\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u010c\u010e\u011a\u0147\u0158\u0160\u0164\u016e\u00dd\u017d\u010d\u010f\u011b\u0148\u0159\u0161\u0165\u016f\u00fd\u017e&$\u20ac\u00a3"
                .length();
        GameCanvas.animationFrames = new short[2][12];
        GameCanvas.dataBuffer = new byte[600];
        GameCanvas.dialogLines = new String[2];
        GameCanvas.itemNames = new String[2];
        GameCanvas.slotNames = new String[2][16];
        GameCanvas.characterNames = new String[11];
        GameCanvas.bitmaps = new byte[2][8];
        GameCanvas.gameMap = new byte[448];
        GameCanvas.paletteIndices = new byte[2];
        GameCanvas.defaults = new byte[][]{{79, 81, 80}, {79, 76, 74}, {83, 79, 76}, {74, 73, 76}, {73, 75, 74}, {81, 81, 81},
                {82, 83, 81}, {82, 85, 84}, {76, 73, 74}, {73, 76, 71}, {79, 81, 83}, {85, 77, 73}, {72, 71, 71},
                {87, 76, 74}, {84, 78, 81}, {73, 71, 73}, {74, 77, 76}, {74, 74, 78}, {70, 69, 74}, {86, 84, 82},
                {74, 78, 76}, {66, 76, 77}, {79, 77, 76}, {73, 72, 74}, {86, 83, 79}, {84, 82, 83}, {79, 75, 74},
                {77, 81, 77}, {71, 71, 65}, {74, 75, 68}, {61, 64, 67}, {79, 77, 72}, {89, 75, 79}, {75, 72, 75},
                {67, 72, 68}, {75, 74, 77}, {74, 78, 70}, {78, 77, 74}, {77, 71, 68}, {71, 71, 64}, {68, 71, 63},
                {76, 78, 74}, {71, 73, 72}, {92, 85, 85}, {95, 88, 85}, {90, 85, 87}, {89, 91, 86}, {90, 89, 87},
                {89, 83, 89}, {86, 88, 87}, {89, 84, 86}, {92, 87, 83}, {81, 76, 79}, {86, 84, 80}, {81, 78, 76},
                {86, 79, 79}, {80, 76, 73}, {80, 77, 81}, {82, 81, 83}, {79, 75, 79}, {92, 83, 82}, {79, 80, 79},
                {89, 83, 83}, {74, 72, 71}, {72, 74, 73}, {74, 74, 74}, {74, 79, 72}, {85, 80, 81}, {87, 86, 85},
                {77, 74, 74}, {74, 75, 76}, {71, 75, 78}, {75, 68, 70}, {77, 69, 76}, {74, 65, 70}, {75, 67, 70},
                {72, 72, 73}, {77, 73, 74}, {79, 74, 73}, {72, 62, 67}, {70, 63, 71}, {74, 71, 68}, {69, 72, 72},
                {70, 70, 68}, {68, 71, 70}, {69, 68, 62}, {60, 66, 67}, {75, 72, 73}, {72, 71, 70}, {71, 71, 67},
                {76, 74, 74}, {79, 79, 76}};
        GameCanvas.expTable = new int[55];
        GameCanvas.isHudVisible = true;
        GameCanvas.isScoreVisible = true;
        GameCanvas.bonusPoints = -1;
        GameCanvas.difficulty = 0;
        // 300000 ms is five minutes.
        GameCanvas.timeLeftMs = 300000;
        stringData = new byte[693];
        boardCells2 = new byte[32][8];
        cellLinks = new byte[32];
        assignment = new byte[32];
        countBuffer = new byte[10];
        lowHintCache = new short[16];
        hintWeights = new short[16];
        averageScores = new short[11];
        boardRow = 0;
        boardColumn = 0;
        moveCount = 0;
        moveTimer = 0;
        menuItems = new byte[64];
        menuIndex = 0;
        menuState = 0;
        menuTimer = 0;
        playMode = 0;
        animating = false;
        allowSameItem = false;
        bonusActive = false;
        cursorMin = 0;
        cursorMax = 6;
        cursorIndex = 0;
        cursorBase = 0;
        // 511 has the low nine bits set.
        flagMask = 511;
        flipped = true;
        byte[] tempRandomChars = new byte[]{25, 2, 31, 35, 19, 11, 26, 39, 27, 8, 37, 41, 32, 28, 5, 10, 21, 29, 6, 30, 24, 1, 40, 38, 7, 14, 36, 33, 0, 34, 16, 42};
        GameCanvas.recordStore = null;
        GameCanvas.recordCount = 0;
        GameCanvas.saveSlot = 0;
        // Both record buffers are 306 bytes and are kept the same size.
        GameCanvas.recordBufferA = new byte[306];
        GameCanvas.recordBufferB = new byte[306];
        GameCanvas.recordOffset = 0;
        GameCanvas.recordHeader = new byte[10];
        finalRun = false;
        GameCanvas.aiTimer = 0;
        GameCanvas.aiStage = -1;
    }

    public GameCanvas() {
        // Full screen mode gives paint the whole display with no title or command area.
        this.setFullScreenMode(true);
    }

    /**
     * Projects a world point to the screen, writing the result into the statics phase and
     * cameraY2, which every call overwrites. The sum is shifted as a whole, so the formula is 1175
     * + ((310*y >> 8) + (325*x >> 8)) >> 8. Example: x = 65536, y = 0, z = 0 gives phase 1500 and
     * cameraY2 298.
     */
    public static void projectToScreen(final int x, final int y, final int z) {
        GameCanvas.phase = 1175 + ((y * 310 >> 8) + (x * 325 >> 8) >> 8);
        // Here z is subtracted before the final shift, so height moves the point straight up the
        // screen. The ground position (phase) does not depend on z.
        GameCanvas.cameraY2 = 407 + ((y * 103 >> 8) + (x * -109 >> 8) - z >> 8);
    }

    /**
     * Inverse of projectToScreen with z taken as 0. With dx = x - 1175 and dy = y - 407, the
     * results are (103*dx - 310*dy)*256/67265 and (109*dx + 325*dy)*256/67265. Here 67265 is the
     * determinant 325*103 + 310*109. The results come back 256 times smaller than the input
     * projectToScreen expects. Example: screen (1500, 298) gives phase 256 and cameraY2 0.
     */
    public static void projectToWorld(final int x, final int y) {
        // The shift is applied to the whole difference before the division, so the difference
        // times 256 must stay within int range. Java's division then truncates toward zero, and
        // the result lands in phase and cameraY2 just as in projectToScreen.
        GameCanvas.phase = (y - 407) * 310 - (x - 1175) * 103 << 8;
        GameCanvas.phase /= -67265;
        GameCanvas.cameraY2 = (x - 1175) * -109 - (y - 407) * 325 << 8;
        GameCanvas.cameraY2 /= -67265;
    }

    // main loop, one frame about every 47 ms
    public final void run() {
        while (flagHidden) {
            // While the canvas is hidden the loop only yields. It neither paints nor advances
            // startTime.
            if (canvasHidden) {
                Thread.yield();
            } else {
                // startTime counts rendered frames, so a collection is requested on frames 0, 16,
                // 32 and so on.
                if ((startTime & 0xFL) == 0L) {
                    System.gc();
                }
                final long currentTimeMillis = System.currentTimeMillis();
                // If the clock has moved backwards, this clamps the reference time to now. Without
                // it the elapsed time would be negative and the sleep would run longer than 47 ms.
                lastFpsTime = Math.min(lastFpsTime, currentTimeMillis);
                try {
                    // Sleeps for what is left of the 47 ms frame, but always at least 1 ms.
                    // Example: 30 ms elapsed gives a 17 ms sleep, and 50 ms elapsed gives 1 ms. An
                    // interrupted sleep just starts the frame early.
                    Thread.sleep(Math.max(1L, 47L - (currentTimeMillis - lastFpsTime)));
                } catch (Exception ex) {
                }
                // The time is taken after the sleep, so the next frame's elapsed time includes
                // repaint and serviceRepaints.
                lastFpsTime = System.currentTimeMillis();
                this.repaint();
                this.serviceRepaints();
                ++startTime;
            }
        }
        // Reached only after stopRunning clears flagHidden. The MIDlet is destroyed, and its
        // static instance is cleared so it is not reused.
        GloftRF16.instance.destroyApp(true);
        GloftRF16.instance = null;
    }

    /**
     * Sleeps half a second on the calling thread before clearing the flag. The run loop keeps
     * painting until its next check and then shuts the application down.
     */
    private static void stopRunning() {
        try {
            Thread.sleep(500L);
        } catch (Exception ex) {
        }
        flagHidden = false;
    }

    public static void setScreen(final int currentScreen) {
        // These three texts are refreshed only on the move from state 2 to state 4. textPosition
        // is cleared before each setText, and that order is kept for all three.
        if (GameCanvas.gameState == 2 && currentScreen == 4) {
            helpMenu.textPosition = -1;
            helpMenu.setText(getString(460));
            alertSound.textPosition = -1;
            alertSound.setText(getString(454));
            fontSprite.textPosition = -1;
            fontSprite.setText(getString(455));
            // The top HUD is redrawn here except in connection modes 6 and 2 and while Board.state
            // is 8.
            if (GameCanvas.connectionMode != 6 && GameCanvas.connectionMode != 2 && Board.state != 8) {
                drawTopHud();
            }
        }
        // The parameter currentScreen shadows the static field of the same name. Inside this
        // method the bare name is the new state, and the field is reached only through
        // GameCanvas.currentScreen.
        cursorY = GameCanvas.gameState;
        GameCanvas.gameState = currentScreen;
        // Resets the per-state step counter, so every state entered through here starts at step 0.
        GameCanvas.currentScreen = 0;
        if (currentScreen == 6) {
            cursorX = randomRange(282, 295);
            // Runs once because selectedSlots has length 1. The bound has to follow that array's
            // length.
            for (int i = 0; i < 1; ++i) {
                int n;
                do {
                    // Draws again until the value is not 13, so slot value 13 is never chosen
                    // here.
                    n = randomRange(0, 21);
                } while (n == 13);
                selectedSlots[0] = n;
            }
        }
    }

    private static final void fillBackground(final int color) {
        // The clip is reset to the full area first because fillRect paints only inside the current
        // clip, and earlier drawing may have narrowed it.
        screenGraphics.setClip(0, 0, 220, 177);
        screenGraphics.setColor(color);
        screenGraphics.fillRect(0, 0, 220, 176);
    }
}
