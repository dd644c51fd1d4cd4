import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Every field is static, so all instances of this canvas share one set of state. A second instance
 * sees and overwrites the first one's values rather than starting fresh.
 *
 * This canvas drives the game. Each paint call advances one frame of whichever gameState is
 * current, both simulating and drawing, on a 220×176 screen. All game state is held in static
 * fields.
 *
 * All state is static and shared across screens. processState reads presses through isKeyDown and
 * moves between screens with changeScreen or setScreen, so fields set on one screen are read on
 * the next.
 *
 * All game state lives in static fields, so every instance shares one board and one log.
 *
 * Main game loop canvas and screen controller.
 *
 * Canvas that paints whichever screen screenId selects. All state is static, so it is shared
 * between frames and screens.
 */
public final class GameCanvas extends Canvas implements Runnable {

    /**
     * A single shared, mutable array of three entries. A write to any element is seen by every
     * reader.
     */
    private static byte[] glyphSpacing = new byte[]{-1, 0, 0};
    private static int resumeFlag = 0;
    private static int choiceIndex;
    /**
     * modeIndex 2 goes with lives 5 and colCount 5, the preset that screens 102 and 104 restore
     * together with it.
     */
    private static int modeIndex = 2;
    /**
     * This and colCount start at 5 each, a 5 by 5 product of 25. Both are public and mutable, so
     * any product taken from them must be recomputed after a change.
     */
    public static int lives = 5;
    public static int colCount = 5;
    /**
     * Two slots, each null until assigned. Code reading a line must handle null.
     */
    public static String[] labels = new String[2];
    private static boolean autoSort = false;
    private static int panelHeight = 92;
    private static int scrollSpeed = 2;
    private static int startupStage = 0;
    public static int scoreLeft = 0;
    public static int frameCounter3 = 0;
    private static boolean needsRedraw = false;
    /**
     * Null until assigned. An unassigned int field is 0, not null, so this array and the others
     * like it must be created before indexing.
     */
    private static int[] buttonIds;
    private static int nameTagOffset = 58;
    private static int arrowInset = 1;
    private static int arrowShift = 1;
    private static int charLimit = 2;
    private static int lastMode = 5;
    private static int topArrowOffsetDefault = 5;
    private static int minOffset = -5;
    /**
     * The vertical bounds are asymmetric, -3 to 5, whereas the horizontal ones run -5 to 5.
     */
    private static int lastKey = -3;
    /**
     * No initializer, so this starts at 0 like every other unassigned int here.
     */
    private static int lastKey2;
    private static boolean backgroundDrawn = false;
    private static boolean soundOn = false;
    private static int gridOffsetY = 12;
    private static int volumeBarX = 55;
    private static int startValue = 3;
    private static int barOffset = -8;
    /**
     * Keep this declared above barWidth. Static initializers run in textual order, so moved below
     * it this would still read 0 there and barWidth would come out as 220 instead of 160.
     */
    private static int barX2 = 30;
    private static int barY = 150;
    // 220 pixels minus a margin on each side
    /**
     * This gives 160 px: the 220 screen width less barX2 on both sides. It must stay declared
     * after barX2, because static initialisers run in source order and barX2 would still be 0 if
     * this line came first.
     */
    private static int barWidth = 220 - (barX2 << 1);
    /**
     * Starts at -1, which lies outside every array index range. This differs from the other int
     * fields here, which default to 0.
     */
    private static int noSelection = -1;
    private static int CREDITS_START = 100;
    private static int barHeight = 141;
    private static int[] barColors = new int[]{1649895, 0, 16714244, 16715520, 16776704, 4052227};
    private static int[] altPalette = new int[]{16772608, 685011, 4052227, 16714244};
    private static int animOffset = 0;
    public static int screenX = 110;
    private static int animTimer = 157;
    public static int cameraX2 = 4;
    private static boolean drawing;
    static boolean hasLink;
    static String appUrl;
    // projected x, set by projectToScreen
    public static int phase;
    // projected y, set by projectToScreen
    public static int cameraY2;
    private static boolean flagHidden = true;
    /**
     * A long, like the other time fields around it, so it carries values beyond the int range
     * without wrapping.
     */
    public static long lastTickTime;
    private static long pauseTime;
    public static long frameDelta = 0L;
    private static long startTime = 0L;
    private static long lastFpsTime = 0L;
    public static int gameState = 1;
    private static int currentScreen = 0;
    private static boolean flagU = true;
    private static int cursorX = 0;
    private static boolean flagV = false;
    private static boolean active = false;
    private static int cursorY;
    static Graphics screenGraphics;
    private static boolean painting;
    private static int rainDropCount = 10;
    private static int[] keyBuffer = new int[10];
    /**
     * Sized from rainDropCount's initial value of 10, because static fields initialise in the order
     * written. Later changes to rainDropCount do not resize this array.
     */
    private static int[] eventQueue = new int[rainDropCount];
    private static String appPropertyKey = "URL-OPERATOR";
    /**
     * Read during class initialisation, so GloftRF16.instance must already be set when GameCanvas
     * is first loaded. A null instance throws here.
     */
    public static String statusText = GloftRF16.instance.getAppProperty(appPropertyKey);
    private static Sprite bgSprite = new Sprite();
    private static Sprite activeTrack = new Sprite();
    private static Sprite fontSet = new Sprite();
    private static int[] cursorFrames;
    private static byte[][] charWidthTable;
    static int pendingCommand;
    // true: draw tiles from the prepared image list
    private static boolean dirty5 = false;
    static Sprite gameData;
    static Panel currentLevel;
    static boolean dirty3;
    private static byte[][] tileData;
    private static int[][] cupPixels;
    private static int[] costs;
    private static int[] cupShifts;
    private static int[] tempBuffer;
    private static int[][] grid;
    private static int[] frameIndex2;
    private static byte[] packedData;
    private static byte[][] boardCells;
    private static byte[][] chunkOne;
    private static byte[][] images;
    private static int cursorRow;
    private static int cursorCol;
    private static int colBase;
    private static int rowBase;
    private static int minCol;
    private static int maxCol;
    private static int[] lineOffsets = new int[4];
    private static byte[] saveBuffer;
    private static boolean autoSolve;
    public static int screenId;
    private static int previousState;
    public static int defaultSpeed = 101;
    private static int pendingSub;
    private static boolean isLocked;
    static int gameMode;
    private static Image[] iconImages;
    private static Image background;
    private static Sprite healthBar;
    private static Image bufferImage;
    /**
     * Image and Graphics fields start as null. Drawing through any of them before assignment
     * throws a NullPointerException.
     */
    private static Image backBuffer;
    private static Image background2;
    private static Sprite helpMenu = new Sprite();
    private static Sprite fontSprite = new Sprite();
    private static Sprite alertSound = new Sprite();
    static Image iconImage;
    private static Graphics backGraphics;
    static Graphics bufferGraphics;
    public static int difficulty3;
    private static boolean isReady;
    private static int lastButton;
    static int[] counters = new int[2];
    private static int hoverIndex2;
    private static String currentLine;
    private static int firstSlot;
    private static boolean isMuted;
    private static int subMenuIndex;
    private static int[] buttonColors;
    public static boolean dirty4;
    public static byte[] cardRanks;
    public static byte[] answers;
    public static int correct = 3;
    public static int prevFlag = 3;
    public static int savedFlag = 3;
    private static int[] dims = new int[3];
    private static Actor inputMapper = new Actor();
    private static byte[] backupRanks;
    private static int hitCount;
    private static int scrollOffset;
    private static int comboCount;
    private static boolean flagD;
    private static String creditsText;
    private static int pendingAction = -1;
    private static int lastInput;
    private static boolean clipActive;
    private static int shakeTimer;
    /** Left X boundary for scrolled text. */
    private static int barLeft;
    /** Right X boundary for scrolled text. */
    private static int barRight;
    private static int bottomLine;
    private static boolean isRotated;
    private static int[][] scrollPos = new int[4][4];
    private static int scrollOffset2;
    private static int scrollDir;
    private static int textY;
    private static String appVersion;
    private static String[] labels2;
    private static String[] creditsLines;
    private static boolean fadeOut = true;
    private static boolean introDone;
    private static boolean exitRequested;
    private static int[] selectedSlots = new int[1];
    public static int animFrame2;
    private static int slideY;
    private static int bonusTimer;
    public static int stringId;
    public static boolean answering;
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
    private static int hoverIndex;
    private static int cachedCode;
    private static boolean shortMenu;
    private static boolean bossSpawned;
    private static boolean canShowMenu;
    private static boolean dirty2 = true;
    private static int rowY;
    private static int savedX = 1;
    private static int savedY;
    private static boolean isBossActive;
    private static boolean drawPending;
    private static int visibleItems;
    private static int[] achievements;
    private static boolean cheatMode;
    private static int powerUpType;
    private static int cash;
    private static int savedTheme;
    public static boolean compactMode;
    private static boolean isLocked2;
    private static boolean hasBattle;
    private static boolean isNewGame;
    private static boolean isEnemyAlive;
    private static byte[] chosenFlags = new byte[5];
    private static boolean isAnimating;
    private static boolean hasLineText;
    private static boolean bonusEnabled = true;
    private static boolean inMenu;
    private static int pressedKey;
    private static int releasedKey;
    private static int lastKeyMask;
    private static int nameCursor2;
    private static boolean isClickable;
    private static int nameCursor;
    private static int animTick;
    private static int cursor;
    private static int savedCursor;
    private static int lastSelected;
    private static int cursorGroup;
    private static int selectedIndexB;
    private static boolean isSelectingItem;
    private static int boardPos;
    private static int levelIndex = 1;
    private static int savedLevel = 1;
    private static int cursorStep;
    private static int[] choiceIds = new int[2];
    private static int pointsLeft;
    static boolean demoMode;
    private static int borderSize = 1;
    private static int jumpForce = -4;
    private static int friction = 8;
    private static int idleCounter;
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
    static boolean hideHud;
    /* ============== 摄像机 ============== */
    // camera upper bound on x
    private static int centerX;
    // camera upper bound on y
    private static int centerY;
    protected static int cameraLeft;
    protected static int cameraTop;
    private static int velocityX;
    private static int velocityY;
    private static int cameraMode;
    private static boolean timedMove;
    private static boolean snapToTarget;
    private static Panel currentPanel;
    private static boolean followingActor;
    private static int desiredX;
    private static int desiredY;
    private static int stepX;
    private static int stepY;
    private static int stepCount;
    private static int startX;
    private static int startY;
    public static boolean atDestination;
    private static int holdFrames;
    private static boolean targetMoved;
    /* ============== 图层 ============== */
    // tile buffer image
    private static Image logoImage;
    // graphics of the tile buffer image
    private static Graphics logoGraphics;
    private static Sprite[] sprites;
    private static int cellMinX;
    private static int cellMinY;
    private static int cellMaxX;
    private static int cellMaxY;
    private static boolean needsFullRedraw;
    private static String resourcePath;
    private static InputStream resourceStream;
    private static int streamPos;
    /**
     * A short, so this count tops out at 32767.
     */
    private static short chunkCount;
    private static int[] lineOffsets2;
    /**
     * Also a short, with the same 32767 ceiling as chunkCount.
     */
    private static short blockCount;
    private static short[] blockStarts;
    private static int currentBlock;
    private static byte[] skipBuffer;
    private static byte[][] leftLevels;
    private static byte[][] musicChunks;
    private static int[] spriteSpeeds = new int[2];
    private static int[] positions = new int[2];
    static int mapSize;
    private static int hudRow = 2;
    private static int coins = 3;
    static int offsetX = 3;
    static int langCode = 5;
    private static int animCounter;
    static boolean explosionActive;
    private static int savedHighScore;
    public static boolean isFrameReady;
    private static boolean drawAfter = true;
    public static String dialogText;
    static boolean clipReset = true;
    private static boolean resultShown = true;
    private static int textAreaHeight = 56;
    private static StringBuffer textBuffer = new StringBuffer();
    private static boolean canPause = true;
    public static boolean helperVisible = true;
    private static boolean canLoad = true;
    static String pendingText;
    private static int originX;
    private static int originY;
    private static int boardW;
    private static int boardH;
    private static int leftY;
    private static int leftW;
    private static int rangeEnd;
    private static int rightW;
    private static int infoTimer;
    private static int infoColor;
    private static int infoBorder;
    private static int infoIcon;
    private static int fireCounter;
    public static int highScore;
    private static boolean canPlay = true;
    private static int sliderWidth;
    private static boolean isCutscene;
    private static byte[] colorTable = new byte[3];
    private static byte[] colorOffsets = new byte[3];
    private static int levelCount;
    private static int digitBase;
    private static int letterBase;
    /**
     * Stored as shorts, so a value above 32767 wraps to a negative number when narrowed into this
     * array.
     */
    private static short[] commandRing;
    public static int ringStart;
    public static int ringEnd;
    private static int nextTick;
    public static boolean ringFilled;
    /**
     * Same short range as commandRing: entries hold at most 32767 before wrapping negative.
     */
    private static short[] commandBuffer = new short[228];
    private static int commandLength;
    private static boolean isFontLoaded = true;
    private static int replayDepth;
    private static long[] keyTimes = new long[18];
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
    private static int[] itemCounts = new int[6];
    private static long[] itemTimers = new long[6];
    /**
     * Together with frameIndexByte this indexes the six-entry key queue in itemCounts. The queue
     * is empty when the two are equal.
     */
    private static byte frameCursor;
    private static byte frameIndexByte;
    private static int lastKey3 = -9999;
    private static int repeatCount2;
    public static int connectionMode;
    private static int colorA;
    private static int bottomColorIndex;
    private static int colorAIndex;
    private static int blinkTicks;
    private static boolean blinkState;
    /**
     * Null until a Random is created and assigned here.
     */
    private static Random random = new Random();
    private static int maxSlotCount;
    public static byte[] bundleData;
    public static short[][] animationFrames;
    private static int goalCount;
    private static byte[] dataBuffer;
    private static byte[] chunkTwo;
    private static byte[] chunkThree;
    private static byte[] textSizes;
    static String[] teamNames;
    private static String[] itemNames2;
    private static String[] dialogLines;
    static String[] itemNames;
    public static String[][] slotNames;
    public static String[] characterNames;
    public static byte[][] bitmaps;
    public static byte[] gameMap;
    private static byte[] paletteIndices;
    private static byte[][] defaults;
    private static int[] expTable;
    private static String statusMessage;
    private static boolean isHudVisible;
    private static boolean isScoreVisible;
    public static Player musicPlayer;
    private static byte[][] audioClips;
    public static int bonusPoints;
    private static String[] audioTypes;
    public static int difficulty;
    private static byte[] timeLimits;
    /**
     * Real milliseconds over which 90 game minutes are spread; it is the divisor of the match
     * clock and must not be zero.
     */
    private static int timeLeftMs;
    private static boolean isTimerRunning;
    private static boolean isTimerVisible;
    /**
     * Being final fixes only the array reference. The bytes inside stay writable, and since the
     * field is public, any class can change them.
     */
    public static final byte[] stringData;
    /**
     * Per cell: byte 0 rating, byte 1 points, bytes 2–4 wins, draws and losses, bytes 5–6 score
     * difference as a big-endian short, byte 7 goals scored.
     */
    private static byte[][] boardCells2;
    /**
     * Two 16-byte banks of pairings; -1 marks an empty entry.
     */
    private static byte[] cellLinks;
    private static byte[] chunkFive;
    private static short[] bracketLayout;
    private static byte[] assignment;
    private static byte[] countBuffer;
    private static short[][][] levelTable;
    private static short[] lowHintCache;
    private static short[] hintWeights;
    private static short[] averageScores;
    private static byte deltaHigh;
    private static byte deltaLow;
    private static int boardRow;
    private static int choiceCount;
    private static int activeCount;
    private static int currentCell;
    /**
     * Match log of 16 entries of 4 bytes each: first cell, second cell, first's goals, second's
     * goals.
     */
    private static byte[] menuItems;
    private static int menuIndex;
    private static byte checksum;
    private static boolean isBlocked;
    private static int boardCellCount;
    public static int playMode;
    private static boolean animating;
    private static boolean allowSameItem;
    private static boolean bonusActive;
    private static int cursorMin;
    private static int cursorMax;
    private static int cursorIndex;
    private static int cursorBase;
    private static int chapter;
    private static boolean canContinue;
    private static int savedRow;
    private static int savedCol;
    private static int flagMask;
    public static boolean flipped;
    private static RecordStore recordStore;
    private static byte[] recordData;
    private static boolean canBack;
    private static byte[][] schedule;
    private static byte[] positionSlots;
    private static int buildStage;
    private static boolean tutorialDone;
    public static int completedRounds;
    private static byte[] recordBufferA;
    private static byte[] recordBufferB;
    private static int recordFlags;
    private static byte[] recordHeader;
    private static boolean canvasHidden;
    private static boolean pausedForCutscene;
    private static boolean finalRun;
    private static int aiTimer;
    private static int aiStage;
    /** Set once processState has run for the menu frame paintScreen is drawing. */
    private static boolean inputHandled;
    static {
        String[] resourceNames = {"/FL12", "/FL12"};
        int[][] keyTable = {{5, 6, 0, 12, 2, 83, 79, 81, 65, 84}, {7, 10, 8, 3, 4, 78, 64, 85, 80, 86}};
        int[] defaultFlags = {1, 1, 0, 0, 0, 0};
        // Ids of the strings unpackData keeps while a match runs.
        GameCanvas.cursorFrames = new int[]{14, 29, 32, 33, 153, 154, 155, 156, 157, 158, 159, 160, 161, 211, 280, 281, 82, 444, 445, 446,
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
        GameCanvas.images = new byte[][]{{1, 5, 10, 0, 6, 8, 7, 21}, {14, 16, 2, 19, 11, 29, 30, 31},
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
        // The knock-out bracket by level, from the final out: entries 0-3 are the teams a side
        // in the final, the semi-finals, the quarter-finals and the last 16, so entries 1-4 bound
        // the scan of a round's teams; entries 4-8 are the row spacings in pixels, 17 for the
        // last 16 and doubling towards the final.
        bracketLayout = new short[]{1, 2, 4, 8, 17, 34, 68, 136, 272};
        assignment = new byte[32];
        countBuffer = new byte[10];
        lowHintCache = new short[16];
        hintWeights = new short[16];
        averageScores = new short[11];
        boardRow = 0;
        choiceCount = 0;
        activeCount = 0;
        currentCell = 0;
        menuItems = new byte[64];
        menuIndex = 0;
        checksum = 0;
        boardCellCount = 0;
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
        GameCanvas.buildStage = 0;
        GameCanvas.completedRounds = 0;
        // Both record buffers are 306 bytes and are kept the same size.
        GameCanvas.recordBufferA = new byte[306];
        GameCanvas.recordBufferB = new byte[306];
        GameCanvas.recordFlags = 0;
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
            // The top HUD is redrawn here except in connection modes 6 and 2 and while Match.eventType
            // is 8.
            if (GameCanvas.connectionMode != 6 && GameCanvas.connectionMode != 2 && Match.eventType != 8) {
                drawScoreHeader();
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
        frameDelta = now - startTime;
        if (frameDelta > 100L) {
            frameDelta = 100L;
        }
        startTime = now;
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
                                appUrl = ((MIDlet) GloftRF16.instance).getAppProperty("URL-SUPPORT");
                                try {
                                    DataInputStream stream = new DataInputStream("/f".getClass().getResourceAsStream("/f"));
                                    // The first byte gives the entry count, and each entry is 67
                                    // bytes; for example, 3 entries need 201 bytes. A negative
                                    // byte or a short resource throws, and the exception is
                                    // ignored, so bundleData can be left partly filled.
                                    bundleData = new byte[(maxSlotCount = stream.readByte()) * 67];
                                    stream.readFully(bundleData);
                                    stream.close();
                                } catch (Exception e) {
                                }
                                break;

                            case 3:
                                loadResources();
                                break;

                            case 7: {
                                // A single 900-byte buffer holds the whole resource. Chunks 0 and
                                // 1 of the same resource are parsed at loading step 27 of
                                // gameState 5.
                                byte[] chunkBuffer = new byte[900];
                                readResource("/a", chunkBuffer);
                                loadChunk(chunkBuffer, 2);
                                loadChunk(chunkBuffer, 3);
                                loadChunk(chunkBuffer, 4);
                                loadChunk(chunkBuffer, 5);
                                loadChunk(chunkBuffer, 6);
                                loadChunk(chunkBuffer, 7);
                                loadChunk(chunkBuffer, 8);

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
                Match.messageActive = false;
                // difficulty3 0 and 1 start the tutorial counter at -2, and higher types start it at
                // -1.
                Match.tutorialStep = difficulty3 < 2 ? -2 : -1;

                if (connectionMode == 4) {
                    Panel.placeBall(83968, 0);
                    updateCamera(true);
                    Match.eventType = 0;
                } else {
                    // Modes 2 and 6 keep players where they are and only start event 2. All other
                    // modes park both sides off the pitch and reset them.
                    if (connectionMode != 2 && connectionMode != 6) {
                        Match.resetPositions();
                        Match.eventType = -1;
                        Match.nextEventType = -1;
                        if (autoSolve) {
                            Match.startEvent(2, Match.kickoffTeam, 0, 1536);
                        } else if (!demoMode) {
                            Panel.placeBall(0, 0);
                            panTo(true, 475, 80, 0, -1);
                            updateCamera(true);
                            Match.startEvent(11, Match.kickoffTeam, 0, 1536);
                            Panel.placeBall(0, 0);
                        } else {
                            Match.eventFlag = false;
                            Match.eventPhase = 0;
                            projectToScreen(103936, 0, 0);
                            panTo(true, phase, cameraY2, 0, -1);
                            updateCamera(true);
                        }

                        // The team placed at x -153088 is the away side unless flipped is
                        // set; the other team goes to x -155648. Both use y -86016, which is -21
                        // after the >>12 the radar applies.
                        for (int index = 0; index < 11; index++) {
                            if (flipped) {
                                runner = Match.player2.players[index];
                            } else {
                                runner = Match.opponent.players[index];
                            }

                            ((Panel) runner).posX = -153088;
                            ((Panel) runner).posY = -86016;
                            runner.aiMode = 4;
                            runner.reset(true);
                            runner.chosen = false;

                            if (flipped) {
                                runner = Match.opponent.players[index];
                            } else {
                                runner = Match.player2.players[index];
                            }

                            ((Panel) runner).posX = -155648;
                            ((Panel) runner).posY = -86016;
                            runner.aiMode = 4;
                            runner.reset(true);
                            runner.chosen = false;
                        }
                    } else {
                        Match.startEvent(2, Match.kickoffTeam, 0, 0);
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

                    Match.penaltiesTaken = 0;
                    Match.kickoffTeam = 0;
                    Match.player2.attacksRight = true;
                    Match.opponent.attacksRight = false;

                    Panel.placeBall(103936, 256);
                    updateCamera(true);

                    screenGraphics.setColor(0);
                    screenGraphics.fillRect(0, 0, 220, 16);
                    Match.startEvent(8, Match.kickoffTeam, 103680, 256);
                }

                // The command ring starts empty at the beginning of every match.
                ringStart = 0;
                ringEnd = 0;
                ringFilled = false;
                setScreen(4);
                break;
            case 4:
                dirty2 = true;
                // 12544 is 8192|4096|256, the three key bits that are tested separately below.
                if (isKeyDown(12544)) {
                    clipReset = true;
                }
                // This advances by one per play frame. messageDelay and messageClosedAt are
                // compared with it in the same units.
                lastTickTime += 1L;
                if (connectionMode == 6 && Match.tutorialStep != 41) {
                    if (isKeyDown(4096)) {
                        playSound(9);
                        try {
                            Thread.sleep(500L);
                        } catch (Exception e) {
                        }
                        cheatMode = true;
                        Match.messageActive = false;
                        if (difficulty3 < 2) {
                            connectionMode = 0;
                            setScreen(3);
                        } else {
                            prepareRound();
                            defaultSpeed = 131;
                            Match.messageActive = true;
                        }
                    } else if (isKeyDown(8192)) {
                        setScreen(2);
                        Sprite.releaseCache(100);
                        changeScreen(3);
                        autoSort = true;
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
                    autoSort = true;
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
                if (connectionMode == 6 && !Match.messageActive && isKeyDown(8192) && Match.eventType == 0) {
                    playSound(9);
                    setScreen(2);
                    changeScreen(3);
                    drawPending = true;
                    isBossActive = true;
                    autoSort = true;
                    // The break still reaches the shared tail, which clears painting again and
                    // advances currentScreen.
                    painting = false;
                    break;
                }

                if (!Match.messageActive && connectionMode == 6 && (Match.eventType == 0
                        || (Match.eventType == 2 && Match.eventStage == 5) || Match.eventType == 1 || Match.eventType == 10)) {
                    Match.handleTutorialInput();
                }

                // While a message is open, the simulation is frozen and only the world, the bars
                // and the message box are drawn.
                if (Match.messageActive && gameState != 5) {
                    if ((lastTickTime > Match.messageDelay && isKeyDown(256))
                            || (isKeyDown(8192) && Match.messageId != 364 && Match.messageId != 353)
                            || isKeyDown(256)
                            || (isKeyDown(8192) && connectionMode == 6 && (Match.messageId == 364 || Match.messageId == 353))) {
                        // With 8192 down, the frame ends here without drawing and the message
                        // stays open.
                        if (isKeyDown(8192)) {
                            break;
                        }
                        playSound(10);
                        Match.messageActive = false;
                        Match.messageClosedAt = lastTickTime;
                        resetInputState();
                    }

                    drawWorld(cameraLeft, cameraTop);
                    drawActors();
                    drawBottomBar();
                    drawHud(difficulty3 < 2 ? 82 : 83);
                    // fireCounter cycles from 0 to 15.
                    if (++fireCounter > 15) {
                        fireCounter = 0;
                    }

                    String messageText = wrapText(getString(Match.messageId), 168);
                    countFields(messageText);
                    // The box height is 13 px per line plus 9; for example, 3 lines give 48, which
                    // puts the box at y 110 and the text at y 115.
                    int boxHeight = countFields(messageText) * 13 + 5 + 4;
                    animFrame2 = 43;
                    animateSweep(136 - boxHeight + 22, boxHeight, 50, 16777215);
                    drawWrappedAt(messageText, 50, 146 - boxHeight + 23 - 4, 13, 0, -1);

                    drawHeader(0, 117);

                    if (active) {
                        playSound(16);
                    }

                    break;
                }
                if (currentScreen == 1 || Match.eventType != 0) {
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
                                    if (Actor.ballOwner != null && !Match.teams[Actor.ballOwner.team.index].attacksRight
                                            && Actor.lastTouch != null && !Match.teams[Actor.lastTouch.team.index].attacksRight
                                            || Match.eventType != 0 && Match.eventType == 3 && !Match.teams[Actor.ballOwner.team.index].attacksRight) {
                                        canEnd = 1;
                                    }
                                } else if (((Panel) Panel.ball).posX < -67584 && (Actor.ballOwner != null
                                        && Match.teams[Actor.ballOwner.team.index].attacksRight
                                        && Actor.lastTouch != null && Match.teams[Actor.lastTouch.team.index].attacksRight
                                        || Match.eventType != 0 && Match.eventType == 3 && Match.teams[Match.eventTeam].attacksRight)) {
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
                                Match.startEvent(9, Match.kickoffTeam, ((Panel) Panel.ball).posX, ((Panel) Panel.ball).posY);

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
                                Match.opponent.keeper.setMinutes(listSize);
                            } else {
                                for (int index = 10; index >= 0; index--) {
                                    if (connectionMode != 6 || Match.tutorialStep < 33 || Match.player2.players[index].enabled) {
                                        Match.player2.players[index].setMinutes(listSize);
                                    }
                                    // With connectionMode 2, only the away keeper is updated. With
                                    // 6, the away side is updated only for index 0, during events,
                                    // or for index 9 from tutorialStep 33 on. The same gating is
                                    // used for think() below.
                                    if (connectionMode != 2 && (connectionMode != 6 || index == 0 || Match.eventType != 0
                                            || Match.tutorialStep >= 33 && index == 9)) {
                                        Match.opponent.players[index].setMinutes(listSize);
                                    } else if (index == 0) {
                                        Match.opponent.keeper.setMinutes(listSize);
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
                if (!Match.isPaused()) {
                    Match.updateRules();
                    Match.player2.update();
                    Match.opponent.update();
                    // Players think only after the panels and Actor have updated and Board has
                    // applied its rules, so they decide on this frame's state. The home side adds
                    // tutorialStep 40, and the away side adds players 8 to 10 in defenseDrill.
                    for (int index = 10; index >= 0; index--) {
                        if (connectionMode != 6 || Match.tutorialStep < 33 || Match.player2.players[index].enabled
                                || Match.tutorialStep == 40) {
                            Match.player2.players[index].think();
                        }
                        if (connectionMode != 2 && (connectionMode != 6 || index == 0 || Match.eventType != 0
                                || Match.tutorialStep >= 33 && index == 9
                                || Match.defenseDrill && (index == 10 || index == 9 || index == 8))) {
                            Match.opponent.players[index].think();
                        } else if (index == 0) {
                            Match.opponent.keeper.think();
                        }
                    }
                }

                // The ball steps last, and the camera then updates before drawWorld, so the world
                // is drawn with this frame's positions.
                Panel.ball.step();
                updateCamera(false);
                drawWorld(cameraLeft, cameraTop);
                drawing = true;
                drawActors();
                if (mapSize == 1) {
                    // rain
                    screenGraphics.setColor(-2368549);
                    int dropCount = rainDropCount;
                    for (int drop = 0; drop < dropCount; drop++) {
                        // Drops move 9 left and 15 down per frame in world coordinates.
                        keyBuffer[drop] -= 9;
                        eventQueue[drop] += 15;
                        // The while loops fold each drop back into the 220×176 camera window even
                        // when the camera jumps more than one screen, so the rain always covers
                        // the view.
                        while (eventQueue[drop] < cameraTop) {
                            eventQueue[drop] += 176;
                        }
                        while (eventQueue[drop] > cameraTop + 176) {
                            eventQueue[drop] -= 176;
                        }
                        while (keyBuffer[drop] > cameraLeft + 220) {
                            keyBuffer[drop] -= 220;
                        }
                        while (keyBuffer[drop] < cameraLeft) {
                            keyBuffer[drop] += 220;
                        }
                        // Each drop is drawn as a short streak, 3 px left and 8 px down.
                        screenGraphics.drawLine(keyBuffer[drop] - cameraLeft, eventQueue[drop] - cameraTop,
                                keyBuffer[drop] - cameraLeft - 3, eventQueue[drop] - cameraTop + 8);
                    }
                }
                if (demoMode || Match.eventType == 8) {

                    if (isCutscene) {
                        if (Match.goalHidden) {
                            Match.goalHidden = false;
                        }
                        // Bit 0x40 of the clock flips every 64 ms, which alternates between the
                        // two animation frames.
                        if ((System.currentTimeMillis() & 0x40L) != 0L) {
                            Sprite.sprites[4].drawAnimation(graphics, 55, 0, 110, 88, 0, 0);
                        } else {
                            Sprite.sprites[4].drawAnimation(graphics, 55, 1, 110, 88, 0, 0);
                        }
                    }

                    if (Match.eventStage == 5 && Match.eventTeam == 1 && !Match.goalHidden && !compactMode) {
                        if (Match.player2.attacksRight) {
                            if ((System.currentTimeMillis() & 0x40L) != 0L) {
                                Sprite.sprites[4].drawAnimation(graphics, 56, 0, 110, 88, 0, 0);
                            } else {
                                Sprite.sprites[4].drawAnimation(graphics, 56, 1, 110, 88, 0, 0);
                            }
                        } else {
                            if ((System.currentTimeMillis() & 0x40L) != 0L) {
                                Sprite.sprites[4].drawAnimation(graphics, 56, 0, 110, 88, 0, 0);
                            } else {
                                Sprite.sprites[4].drawAnimation(graphics, 56, 1, 110, 88, 0, 0);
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
                        && (Match.eventType == 0 && connectionMode != 5 || Match.eventType <= 7 && Match.eventType > 0
                        || Match.eventType == 8 && Match.eventStage == 9)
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
                        Actor player = Match.opponent.players[index];
                        Panel actor = player;
                        if (player.status == 0 && actor != null) {
                            // World positions are divided by 4096 and offset by -1; for example,
                            // posX 40960 gives dot x 58. Each dot is a 3×3 outline with a single
                            // centre pixel.
                            int dotX = 49 + (actor.posX >> 12) - 1;
                            int dotY = 138 + (actor.posY >> 12) - 1;
                            screenGraphics.setColor(blinkTicks);
                            screenGraphics.drawRect(dotX - 1, dotY - 1, 2, 2);
                            screenGraphics.setColor(bottomColorIndex);
                            screenGraphics.drawLine(dotX, dotY, dotX, dotY);
                        }
                    }
                    // Home dots are drawn after the away dots, so they appear on top when the two
                    // overlap.
                    for (int index = 0; index < 11; index++) {
                        Actor player = Match.player2.players[index];
                        Panel actor = player;
                        if (player.status == 0 && actor != null) {
                            int dotX = 49 + (actor.posX >> 12) - 1;
                            int dotY = 138 + (actor.posY >> 12) - 1;
                            screenGraphics.setColor(colorAIndex);
                            screenGraphics.drawRect(dotX - 1, dotY - 1, 2, 2);
                            screenGraphics.setColor(colorA);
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
                    if (Match.helperPlayer != null && Match.helperPlayer.position == 1) {
                        if (blinkState) {
                            screenGraphics.setColor(4494062);
                        } else {
                            screenGraphics.setColor(4486894);
                        }
                        int helperX = 49 + (((Panel) Match.helperPlayer).posX >> 12) - 1;
                        int helperY = 138 + (((Panel) Match.helperPlayer).posY >> 12) - 1;
                        screenGraphics.fillRect(helperX, helperY, 4, 4);
                        screenGraphics.setColor(20172);
                        screenGraphics.drawRect(helperX - 1, helperY - 1, 5, 5);
                    }
                }

                if ((connectionMode == 6 || connectionMode == 2) && gameState != 5) {
                    // currentScreen rises by one per paint, so this text shows for 5 frames and
                    // hides for 5.
                    if (Match.eventType == 2 && currentScreen % 10 < 5) {
                        drawStringId(graphics, 297, 110, 149, 1, 0);
                    }

                    if (Match.eventType == 0 || Match.eventType == 1 || Match.eventType == 2 || Match.eventStage > 5
                            || Match.eventTimer >= 10010) {
                        Panel.playerMarker.drawMarker(graphics, cameraLeft, cameraTop, Actor.controlled);
                        if (helperVisible && Match.eventType != 8) {
                            Panel.helperMarker.drawMarker(graphics, cameraLeft, cameraTop, Match.helperPlayer);
                        }
                    }
                }

                if (gameState == 4) {
                    paintGameScreen();
                }

                if ((connectionMode != 6 || gameState == 5) && !compactMode
                        && (Match.eventType == 0 || Match.eventType == 1 || Match.eventType == 2 || Match.eventStage > 5
                        || Match.eventTimer >= 10010)) {
                    Panel.playerMarker.drawMarker(graphics, cameraLeft, cameraTop, Actor.controlled);
                    if (helperVisible && Match.eventType != 8) {
                        Panel.helperMarker.drawMarker(graphics, cameraLeft, cameraTop, Match.helperPlayer);
                    }
                }

                // This decides whether the shot bar is shown this frame, and it also drives the
                // flashing graphic at 670 on the next frame.
                isCutscene = (Match.eventType == 0 && bossRemaining != 99 || Match.replayActive || Match.eventType == 8)
                        && ((Actor.ballOwner == null || Actor.ballOwner.team.controlType == 0)
                        && Actor.controlled != null && Actor.controlled.canShoot() || compactMode)
                        && Actor.powerStart != Actor.powerEnd;

                // In mode 6 the bar appears only at tutorial steps 11 and 29.
                if (connectionMode == 6 && Match.tutorialStep != 11 && Match.tutorialStep != 29) {
                    isCutscene = false;
                }

                if (!isCutscene) {
                    if (Match.eventType == 0) {
                        canPlay = true;
                        // While the bar is hidden in open play, the slider rests at the centre of
                        // the 66-px range and will move right next.
                        highScore = screenX + 33;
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
                    int barTop = animTimer;
                    if (connectionMode == 6) {
                        barTop = animTimer - 10;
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
                    healthBar.drawFrame(screenGraphics, 2, highScore - (markerWidth + 1) / 2, barTop, 0);
                    // The slider is frozen while inputMode is 3 or the controlled player's
                    // shotState is 4, unless an event runs outside stage 10. Otherwise it moves 2
                    // px per frame and bounces between screenX+10 and screenX+56.
                    if (Actor.inputMode != 3 && (Actor.controlled == null || Actor.controlled.shotState != 4)
                            || Match.eventType != 0 && Match.eventStage != 10) {
                        if ((highScore += canPlay ? 2 : -2) >= screenX + 66 - 10) {
                            highScore = screenX + 66 - 10;
                            canPlay = false;
                        } else if (highScore <= screenX + 10) {
                            highScore = screenX + 10;
                            canPlay = true;
                        }
                    }
                }
                if (Match.fadeActive) {
                    screenGraphics.setColor(0, 0, 0);
                    int fadeTimer;
                    if ((fadeTimer = Match.fadeTimer) > 0) {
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
                    Match.updateFade();
                }
                // The track is stopped and 300 ms pass before the whistle sound. The flag is
                // cleared even if that throws, so the whistle is tried only once.
                if (gameState == 4 && (connectionMode == 0 || connectionMode == 2) && Match.whistlePending) {
                    try {
                        stopTrack();
                        Thread.sleep(300L);
                        playSound(16);
                    } catch (Exception e) {
                    }
                    Match.whistlePending = false;
                }

                // This is set in gameState 10 and is shown once, on the first play frame that
                // reaches here.
                if (flagV) {
                    drawScoreHeader();
                    flagV = false;
                }
                break;
            // Loading sequence that shows progress out of 30 steps. On fadeOut it runs only as
            // far as step 31, then moves on to gameState 8.
            case 5:
                try {
                    switch (currentScreen) {
                        case 1: {
                            dirty3 = false;
                            if (fadeOut) {
                                sprites = new Sprite[2];
                                for (int index = 0; index < 2; index++) {
                                    sprites[index] = new Sprite();
                                    sprites[index].cacheMode = 100;
                                }
                            }
                            // The loading-screen sprites for step 1 are created after this switch,
                            // so releaseResources here does not free them.
                            releaseResources();
                            if (!fadeOut) {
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
                            if (fadeOut) {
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
                            loadChunk(chunkBuffer, 0);
                            loadChunk(chunkBuffer, 1);
                            break;
                        }

                        case 29:
                            connectionMode = 0;
                            Match.gameMode = 11;
                            Match.offsideEnabled = false;
                            Match.foulsEnabled = false;
                            Match.substitutesEnabled = true;
                            Match.practiceMode = false;
                            Match.defenseDrill = false;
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
                            autoSort = false;

                            // The first run ends here, skipping the player reset and the menu
                            // entry below.
                            if (fadeOut) {
                                setScreen(8);
                                cheatMode = true;
                                flagU = true;
                                needsRedraw = true;
                                fadeOut = false;
                                break;
                            }
                            // All 22 players are marked with status 0 again before returning to
                            // the menu.
                            if (Match.player2 != null && Match.player2.players[0] != null) {
                                for (int index = 0; index < 11; index++) {
                                    runner = Match.player2.players[index];
                                    Match.opponent.players[index].status = 0;
                                    runner.status = 0;
                                }
                            }
                            setScreen(2);
                            cursorStep = 0;
                            changeScreen(defaultSpeed);
                            if (defaultSpeed == 106 && screenId != 101) {
                                if (Match.player2.goals > Match.opponent.goals && chapter != -1) {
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
                        bgSprite = null;
                        bgSprite = new Sprite();
                        activeTrack = new Sprite();
                        bgSprite.cacheMode = -10;
                        activeTrack.cacheMode = -10;
                        bgSprite.load(getString(463));
                        activeTrack.load("/s5");
                        Sprite.shared.cached = false;
                        Sprite.rebuildCache(100);
                    }
                    screenGraphics.setClip(0, 0, 220, 176);
                    if (fadeOut) {
                        bgSprite.drawFrame(screenGraphics, 0, 0, 0, 0, 0, 0);
                        activeTrack.drawFrame(screenGraphics, 0, 65, 140, 0, 0, 0);
                        if (currentScreen != 0) {
                            drawProgressBar(0, 158, 220, currentScreen, 30);
                        }
                        break;
                    }
                    // The fill runs once: exitRequested turns true and is never toggled back here.
                    if (introDone) {
                        if (!exitRequested) {
                            fillBackground(29238);
                            exitRequested = !exitRequested;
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
                            updatePalette();
                            if (playMode == 0) {
                                // The names are copied before teamNames is cleared below, so this
                                // must stay first. With playMode other than 0, the choices are
                                // mapped through assignment.
                                dialogLines[0] = teamNames[choiceIds[0]];
                                dialogLines[1] = teamNames[choiceIds[1]];
                            } else {
                                dialogLines[0] = teamNames[assignment[choiceIds[0]]];
                                dialogLines[1] = teamNames[assignment[choiceIds[1]]];
                            }
                            for (int index = 0; index < teamNames.length; index++) {
                                teamNames[index] = null;
                            }
                            releaseResources();
                            fontSet.release();
                            fontSet = null;
                            break;
                        }
                        case 2:
                            unpackData();
                            break;
                        case 3: {
                            // Values of 3 and above are replaced by randomRange(0, 2);
                            // pendingCommand takes the final value.
                            if (coins >= 3) {
                                coins = randomRange(0, 2);
                            }
                            pendingCommand = coins;
                            dirty5 = true;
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
                            sprites[0].palette = (mapSize == 1 ? 3 : 0) + coins;
                            spriteSpeeds[0] = 8;
                            break;
                        case 7:
                            Sprite.sprites[1].load(getString(443));
                            Panel.all[1].setAnimation(Panel.all[1].animation, true);
                            break;
                        case 8:
                            sprites[1].loadData(readEntry(1), 0);
                            sprites[1].palette = coins;
                            spriteSpeeds[1] = 16;
                            closeStream();
                            break;
                        case 9:
                            Sprite.sprites[2].load(getString(444));
                            break;
                        case 10:
                        case 23:
                        case 37:
                        case 39:
                            break;
                        case 11:
                            Sprite.sprites[4].load(getString(446));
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
                            Sprite.sprites[3].load(getString(445));
                            Sprite.sprites[3].palette = offsetX;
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
                            Sprite.sprites[3].prepare();
                            if (dirty5) {
                                for (int index = 0; index < 2; index++) {
                                    sprites[index].prepare();
                                }
                            }
                            break;

                        case 41:
                            backBuffer = Image.createImage(80, 14);
                            backGraphics = backBuffer.getGraphics();
                            break;

                        case 43: {
                            scoreLeft = Match.player2.formation;
                            frameCounter3 = Match.opponent.formation;
                            Match.player2.applyFormation(scoreLeft);
                            Match.opponent.applyFormation(frameCounter3);
                            // For difficulty3 1 in mode 0, the first two completed rounds are played
                            // as the tutorial (mode 6). With playMode 0 the match type also drops
                            // to 0.
                            if (completedRounds <= 1 && difficulty3 == 1 && connectionMode == 0 && !isFrameReady) {
                                Match.gameMode = 2;
                                connectionMode = 6;
                                Match.tutorialRound = completedRounds;
                                if (playMode == 0) {
                                    difficulty3 = 0;
                                }
                            }
                            if (autoSolve) {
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
                if (currentScreen == 1 && !isHudVisible) {
                    currentScreen = 92;
                }
                background = null;
                setScreen(9);
                changeScreen(defaultSpeed);
                drawPending = true;
                isBossActive = true;
                bgSprite.release();
                bgSprite = null;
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
                    isScoreVisible = isHudVisible = (cursor == 0);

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
                    isHudVisible = false;
                    isScoreVisible = false;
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
                    flagV = true;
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

        // While autoSort is set, every player's idleTicks grows by one per paint.
        if (autoSort) {
            for (int index = 0; index < 11; index++) {
                Match.player2.players[index].idleTicks += 1L;
                Match.opponent.players[index].idleTicks += 1L;
            }
        }
        graphics.setClip(0, 0, 220, 191);
        graphics.fillRect(-1, 224, 178, 2);
        painting = false;
        if (Match.eventType == 8 && screenId != 51 && screenId != 3) {
            screenGraphics.setColor(0);
        }
    }

    private static void releaseResources() {
        try {
            // Menu images are dropped only in state 6 or on screen 101.
            if (gameState == 6 || screenId == 101) {
                iconImages[0] = iconImages[1] = iconImages[2] = iconImages[3] = null;
            }
            iconImage = null;
            tileData = null;
            cupPixels = null;
            costs = null;
            cupShifts = null;
            if (Sprite.sprites[1] != null) {
                Sprite.sprites[1].release();
            }
            if (Sprite.sprites[3] != null) {
                Sprite.sprites[3].release();
            }
            if (Sprite.sprites[2] != null) {
                Sprite.sprites[2].release();
            }
            if (Sprite.sprites[4] != null) {
                Sprite.sprites[4].release();
            }
            boardCells = null;
            chunkOne = null;
            musicChunks = null;
            leftLevels = null;
            if (healthBar != null) {
                healthBar.release();
            }
            // These three have no null check. If one is null, the exception ends the method and
            // every field after it keeps its value.
            helpMenu.release();
            fontSprite.release();
            alertSound.release();
            bufferGraphics = null;
            background2 = null;
            tempBuffer = null;
            logoImage = null;
            logoGraphics = null;

            int i = 0;
            while (i < 2) {
                sprites[i++].release();
            }

            backGraphics = null;
            Sprite.clearCache();
            commandRing = null;
            pendingText = null;
            dialogText = null;
            gameData = null;
            currentLevel = null;
            Thread.sleep(200L);
        } catch (Exception ignored) {
        }
    }

    private static void unpackData() {
        try {
            // charWidthTable is set first, so from here on getString reads only copied entries,
            // even if copying stops partway. Other indices come back as "MIS:" plus the index.
            charWidthTable = new byte[744][];

            // Entry k spans frameIndex2[k] up to frameIndex2[k + 1]. Every cursorFrames value must
            // be below 744.
            for (int i = 0; i < cursorFrames.length; i++) {
                int length = frameIndex2[cursorFrames[i] + 1] - frameIndex2[cursorFrames[i]];
                charWidthTable[cursorFrames[i]] = new byte[length];
                System.arraycopy(packedData, frameIndex2[cursorFrames[i]], charWidthTable[cursorFrames[i]], 0, length);
            }

            packedData = null;
            frameIndex2 = null;
            System.gc();
        } catch (Exception ignored) {
        }
    }

    private static Image loadImage(String path, int flags) {
        try {
            DataInputStream in = new DataInputStream(path.getClass().getResourceAsStream(path));

            in.skipBytes(8);
            int imageWidth = readLeShort(in);
            int imageHeight = readLeShort(in);
            in.skipBytes(10);

            int paletteCount = in.readUnsignedByte();
            int colorsCount = in.readUnsignedByte();

            // number of bits needed for a color index, and the matching mask
            int bits = colorsCount - 1;
            int colorMask = 1;
            int colorShift = 0;

            // colorsCount must be at least 1. With zero, bits starts at -1, which stays -1 under
            // an arithmetic shift, so the loop never ends.
            while (bits != 0) {
                bits >>= 1;
                colorMask <<= 1;
                ++colorShift;
            }

            // For 16 colors the loop runs four times, giving colorShift 4 and colorMask 15; for 1
            // color both are 0.
            colorMask = colorMask - 1;

            // In state 5 the previous grid is reused, so it must already have paletteCount rows of
            // colorsCount entries.
            if (gameState != 5) {
                grid = new int[paletteCount][];
            }

            // A 13-character path with "cup" after the first character fills a cup slot. The fifth
            // character '1' maps to slot 0. cupPixels and costs must be allocated beforehand.
            if (path.length() == 13 && path.substring(1, 4).equals("cup")) {
                int cup = path.charAt(4) - 49;
                cupPixels[cup] = new int[paletteCount * colorsCount];
                costs[cup] = colorsCount;
            }

            for (int palette = 0; palette < paletteCount; ++palette) {
                if (gameState != 5) {
                    grid[palette] = new int[colorsCount];
                }

                for (int color = 0; color < colorsCount; ++color) {
                    int rgb;

                    // colors with no alpha become fully transparent
                    if (((rgb = readLeInt(in)) & ~0xffffff) == 0) {
                        rgb = 0;
                    }

                    grid[palette][color] = rgb;

                    if (path.length() == 13 && path.substring(1, 4).equals("cup")) {
                        // Palettes are stored flat: entry (palette, color) sits at palette *
                        // colorsCount + color.
                        cupPixels[path.charAt(4) - 49][palette * colorsCount + color] = rgb;
                    }
                }
            }

            int compressedSize = readLeShort(in);
            int dataLength = readLeShort(in);

            // cup images keep their raw pixel data instead of building an image
            if (path.length() == 13 && path.substring(1, 4).equals("cup")) {
                int cup = path.charAt(4) - 49;
                cupShifts[cup] = colorShift;
                tileData[cup] = new byte[dataLength];
                in.readFully(tileData[cup]);
                in.close();
                return null;
            }

            int pixelIndex = 0;
            int pixelCount = imageWidth * imageHeight;

            if (compressedSize == 25840) {
                // run-length data: low bits hold the color, high bits the repeat count
                while (pixelIndex < pixelCount) {
                    int value = in.readUnsignedByte() & 0xff;
                    int pixel = grid[0][value & colorMask];
                    int repeatCount = value >> colorShift;

                    // The post-decrement makes each run cover repeatCount + 1 pixels: with shift
                    // 4, byte 0x35 writes color 5 four times.
                    while (repeatCount-- >= 0) {
                        tempBuffer[pixelIndex++] = pixel;
                    }
                }
            }

            // grid is kept after loading in states 5 and 6.
            if (gameState != 5 && gameState != 6) {
                grid = null;
            }

            in.close();
            return Image.createRGBImage(tempBuffer, imageWidth, imageHeight, true);
        } catch (Throwable thrown) {
            // Any failure reaches the caller unchecked, including the null stream of a missing
            // resource.
            throw sneakyThrow(thrown);
        }
    }

    private static void loadResources() {
        try {
            // This must come before the getString calls below, which read sprite names from the
            // packed block.
            loadIndex();
            Panel.init();

            Sprite.sprites = new Sprite[10];

            for (int i = 0; i < 10; i++) {
                Sprite.sprites[i] = new Sprite();
                Sprite.sprites[i].id = i;
                // Strings 442 to 451 name the ten sprites. Slots 1 to 4 and 8 stay as Sprite
                // objects with nothing loaded.
                if (i + 442 != 443 && i + 442 != 444 && i + 442 != 445 && i + 442 != 446 &&
                        i + 442 != 450) {
                    Sprite.sprites[i].load(getString(i + 442));
                    if (i == 7) {
                        // A first frame 12 high gives colorTable[0] = 16 and colorOffsets[0] = 4.
                        // Results past 127 wrap as bytes. Both arrays must be allocated
                        // beforehand.
                        colorTable[i - 7] = (byte) ((Sprite.sprites[i].frameHeights[0] << 2) / 3);
                        colorOffsets[i - 7] = (byte) (colorTable[i - 7] - Sprite.sprites[i].frameHeights[0]);
                    }
                }
            }

            for (int i = 0; i < Panel.count; i++) {
                Panel.all[i].sprite = Sprite.sprites[Panel.all[i].spriteIndex];

                // Panels on sprites 1 to 4 get no initial frame.
                if (Panel.all[i].spriteIndex != 3 && Panel.all[i].spriteIndex != 1
                        && Panel.all[i].spriteIndex != 2 && Panel.all[i].spriteIndex != 4) {
                    Panel.all[i].setFrame(Panel.all[i].frame, true);
                }
            }

            // With colorTable[0] = 16 this is 51.
            lastKey2 = 3 + (colorTable[0]) * 3;
        } catch (Exception ex) {
        }
    }

    private static void loadIndex() throws IOException {
        DataInputStream dataInputStream = new DataInputStream("/o".getClass().getResourceAsStream("/o"));
        dataInputStream.readByte();

        // Layout: one skipped byte, a little-endian count, then that many end offsets.
        // frameIndex2[0] stays 0, so entry i spans frameIndex2[i] up to frameIndex2[i + 1].
        frameIndex2 = new int[(readLeInt(dataInputStream)) + 1];
        for (int i = 1; i < frameIndex2.length; i++) {
            frameIndex2[i] = readLeInt(dataInputStream);
        }

        packedData = new byte[frameIndex2[frameIndex2.length - 1]];
        dataInputStream.readFully(packedData, 0, packedData.length);
        dataInputStream.close();
    }

    public static String getString(int index) {
        try {
            // Until unpackData runs, strings come straight from the packed block and an empty
            // entry gives null. Afterwards they pass through TextTransform. Any exception, such as
            // an out-of-range index, also gives null.
            if (charWidthTable == null) {
                int length = frameIndex2[index + 1] - frameIndex2[index];
                if (length == 0) {
                    return null;
                }
                return new String(packedData, frameIndex2[index], length, "UTF-8");
            }

            if (charWidthTable[index] == null) {
                return new StringBuffer().append("MIS:").append(index).toString();
            }

            String string = new String(charWidthTable[index], "UTF-8");
            return TextTransform.transform(string);
        } catch (Exception exception) {
            return null;
        }
    }

    // data starts with a count of chunks followed by their offsets
    private static void loadChunk(byte[] data, int index) {
        // Header: a short chunk count, then short offsets counted from the header's end. Chunk 0
        // starts right after the header; entry k gives the start of chunk k + 1. With count 9 the
        // base is 20, and chunk 3 starts at 20 plus the short at byte 6.
        int offset = 2 + (readShort(data, 0) << 1);
        if (index != 0) {
            // Shift binds looser than minus: this is (index - 1) << 1.
            offset += readShort(data, 2 + (index - 1 << 1));
        }

        if (index == 1) {
            byte count;
            // Counts and lengths are signed bytes. A value above 127 turns negative and the
            // allocation throws.
            boardCells = new byte[count = data[offset++]][];
            for (int i = 0; i < count; i++) {
                byte length = data[offset++];
                boardCells[i] = new byte[length];
                System.arraycopy(data, offset, boardCells[i], 0, length);
                offset += length;
            }
            return;
        }

        if (index >= 2 && index <= 7) {
            byte length;
            byte[] chunk = new byte[length = data[offset++]];
            System.arraycopy(data, offset, chunk, 0, length);
            if (index == 2) {
                chunkTwo = chunk;
                return;
            }
            if (index == 3) {
                chunkThree = chunk;
                return;
            }
            if (index == 4) {
                cellLinks = chunk;
                return;
            }
            if (index == 5) {
                chunkFive = chunk;
                return;
            }
            if (index == 6) {
                saveBuffer = chunk;
                return;
            }
            // Chunk 7 is the byte table of match lengths in minutes, also read per team id.
            timeLimits = chunk;
            // Index 0 and indices above 8 load nothing.
            return;
        }

        if (index == 8) {
            byte count;
            averageScores = new short[count = data[offset++]];
            for (int i = 0; i < count; i++) {
                averageScores[i] = readShort(data, offset);
                offset += 2;
            }
        }
    }

    private static int readLeShort(DataInputStream in) throws IOException {
        // Unsigned result, 0 to 65535.
        return ((in.readByte() & 255) | ((in.readByte() & 255) << 8));
    }

    private static int readLeInt(DataInputStream in) throws IOException {
        return (in.readByte() & 0xff) | ((in.readByte() & 0xff) << 8) |
                ((in.readByte() & 0xff) << 16) | ((in.readByte() & 0xff) << 24);
    }

    private static int wrapIndex(int value, int size) {
        // Correct for value >= -size: (-1, 4) gives 3, but (-5, 4) gives -1.
        return (value + size) % size;
    }

    private static int moveCursor(int keyA, int keyB, int cursor, int itemsCount, boolean wrapEnabled) {
        if (isKeyDown(keyA) || isKeyDown(keyB)) {
            // The sound plays on every press, even at a clamped end.
            playSound(10);

            // Screens 101 and 3 stop at the ends. Other screens wrap: with 4 items, stepping
            // forward from 3 gives 0. Wrapping needs itemsCount above 0.
            if (screenId == 101 || screenId == 3) {
                if (isKeyDown(keyA)) {
                    --cursor;
                } else {
                    ++cursor;
                }

                if (cursor > itemsCount - 1) {
                    --cursor;
                }

                if (cursor < 0) {
                    ++cursor;
                }
            } else {
                if (isKeyDown(keyA)) {
                    --cursor;
                } else {
                    ++cursor;
                }

                cursor = (cursor + itemsCount) % itemsCount;
            }

            // needsRedraw is only set here, never cleared.
            needsRedraw = wrapEnabled ? true : needsRedraw;
        }

        return cursor;
    }

    private static void paintCredits(int textIndex, int flags) {
        String text;

        // Text is refetched when hasLineText is set or a new screen's lines are still to be laid
        // out; otherwise the cached creditsText is drawn again.
        if (hasLineText || creditsLines == null) {
            text = creditsText = getString(textIndex);
        } else {
            text = creditsText;
        }

        screenGraphics.setClip(0, 0, 220, 176);
        if (screenId == 121) {
            drawBox(6, 54, 209, 4 + panelHeight, 16777215, true);
        } else if (screenId != 113 && screenId != 123 && screenId != 500) {
            drawBox(6, 40, 209, 4 + panelHeight, 16777215, true);
        }

        screenGraphics.setColor(16777215);

        int drawnLines;
        if (screenId == 121 || screenId == 119 || screenId == 113) {
            int lineY = bottomLine;

            // Lines are wrapped and split once, then reused until creditsLines is reset.
            if (creditsLines == null) {
                if (screenId == 119 || screenId == 113) {
                    creditsLines = splitLines(wrapText(text, 192));

                    if (appVersion == null) {
                        appVersion = ((MIDlet) GloftRF16.instance).getAppProperty("MIDlet-Version");
                    }

                    StringBuffer stringBuffer = new StringBuffer();
                    creditsLines[4] = stringBuffer.append(creditsLines[4]).append(appVersion).toString();
                } else {
                    creditsLines = splitLines(wrapText(text, 192));
                }
            }

            for (int j = 0; j < creditsLines.length; ++j) {
                // Lines are 15 px apart and the increment comes first, so the first line sits at
                // bottomLine + 15. Only lines from y 64 to 15 + panelHeight are drawn, which is 107
                // with the default 92.
                lineY += 15;

                if (lineY >= 64) {
                    if (lineY > 44 + panelHeight - 29) {
                        break;
                    }

                    // A leading '-' is stripped, and the line gets different position and
                    // alignment arguments.
                    if (creditsLines[j].indexOf('-') == 0) {
                        drawText(screenGraphics, creditsLines[j].substring(1, creditsLines[j].length()),
                                screenId == 121 ? 6 : 110, lineY, 0, screenId == 121 ? 0 : 1, 1);
                    } else {
                        drawText(screenGraphics, creditsLines[j], 110, lineY, 0, 1, 0);
                    }
                }
            }

            drawnLines = creditsLines.length;
        } else {
            drawnLines = drawList(text, bottomLine);
        }

        // Screen 121 does not move bottomLine here; it only resets once bottomLine passes 44 +
        // panelHeight.
        if (screenId == 121) {
            if (bottomLine > 44 + panelHeight) {
                bottomLine = 44 - 15 * drawnLines;
            }
        } else {
            bottomLine -= scrollSpeed;
        }

        // Once the last line rises above y 29, the text restarts at 44 + panelHeight, 136 by
        // default. With 10 lines this happens when bottomLine drops below -121.
        if (bottomLine + 15 * drawnLines < 29) {
            bottomLine = 44 + panelHeight;
        }
    }

	/**
	 * Draws the roster panel: title, seven slot rows with lane, name, fatigue bar and icon, and
	 * the side page chosen by subMenuIndex. Static parts are drawn only while needsRedraw is set.
	 */
	private static void drawPanel()
	{
		int startSlot = compactMode ? cursorStep : 0;
		int boardIndex = startSlot;
		// Titles wider than 95 pixels scroll inside a clip from 31 to 122 instead of being drawn
		// at x = 32.
		boolean isLongText = textWidth(itemNames[boardIndex], 0) > 95;
		if(needsRedraw)
		{
			drawBox(1, 21, 103, 185, 0xFFFFFF, true);
			drawBox(1, 21, 103, 20, 0xFFFFFF, true);
			if(screenId == 51 && previousState == 3)
			{
				drawFlag(screenGraphics, 0, 8, 25, 0, true, true);
			}
			else
			{
				drawFlag(screenGraphics, playMode == 0 ? choiceIds[boardIndex] : (int)assignment[choiceIds[0]], 8, 25, 0, false, true);
			}
			if(isLongText)
			{
				barLeft = 31;
				barRight = 122;
				clipActive = true;
			}
			else{
				nameCursor = 32;
			}
			int textWidth = drawText(screenGraphics, itemNames[boardIndex], nameCursor, 27, 0, 0, 0);
			if(isLongText)
			{
				// scroll the long title to the left and wrap it around
				--nameCursor;
				if(nameCursor + textWidth < 30){
					nameCursor = barRight;
				}
				clipActive = false;
			}
		}

		int statusHeight = 13;

		int y = 41;
		textWidth("99%", 0);
		// Seven slots are shown from firstSlot, 13 pixels apart.
		for(int i = firstSlot; i < firstSlot + 7; ++i)
		{
			// The low four bits give the record index; a rank of 16 or more also paints the bench
			// row red.
			int slotIndex = cardRanks[i] % 16;
			// Only the cursor row with a name wider than 55 pixels is redrawn every frame, so that
			// its name scrolls.
			boolean isSubIndex = i == cursor && textWidth(slotNames[boardIndex][slotIndex], 0) > 55;
			if(isSubIndex || needsRedraw)
			{
				screenGraphics.setClip(0, 0, 220, 176);
				if(i > 10)
				{
					screenGraphics.setColor(0x7585A4);
					screenGraphics.fillRect(3, y + 14, 98, 13);
					if(cardRanks[i] >= 16)
					{
						screenGraphics.setColor(0xE53F39);
						screenGraphics.fillRect(3, y + 14, 98, 13);
					}
				}
				else if(Match.player2.players[i].status == 1)
				{
					screenGraphics.setColor(0x7585A4);
					screenGraphics.fillRect(3, y + 1 + 13, 98, 13);
				}
				if(screenId == 51 || screenId == 212)
				{
					if(i == hoverIndex2)
					{
						screenGraphics.setColor(0x58B018);
						screenGraphics.fillRect(3, y + 13, 99, 14);
					}
					else if(i == cursor)
					{
						screenGraphics.setColor(0x58B018);
						screenGraphics.drawRect(3, y + 13, 98, 13);
						screenGraphics.drawRect(4, y + 13 + 1, 96, 11);
					}
				}

				int stepIdx = 0;
				int laneIdx = 0;
				if(i >= 11)
				{
					for(int k = 0; k < 4; ++k)
					{
						// A record whose low three lane bits are all clear shows lane 0.
						if((gameMap[0 + i * 14 + 7] & 7) == 0 && k == 0)
						{
							stepIdx = 185;
							laneIdx = 0;
							break;
						}
						// The shift binds after the subtraction, so k = 1 tests bit 0 and k = 3
						// tests bit 2; the chosen lane is the lowest set bit.
						if((gameMap[0 + i * 14 + 7] & 1 << k - 1) != 0)
						{
							stepIdx = k + 185;
							laneIdx = k;
							break;
						}
					}
				}
				else
				{
					stepIdx = 185 + Match.teams[boardIndex].players[i].position;
					laneIdx = Match.teams[boardIndex].players[i].position;
				}
				int by = y + 16;
				screenGraphics.setColor(altPalette[laneIdx]);
				screenGraphics.fillRect(5, by, 2, 7);
				drawStringId(screenGraphics, stepIdx, 8, y + 15, 0, 0);
				barLeft = 19;
				barRight = 78;
				clipActive = true;
				if(isSubIndex)
				{
					int textWidth = drawText(screenGraphics, slotNames[boardIndex][slotIndex], nameCursor2, y + 15, 0, 0, 0);
					--nameCursor2;
					if(nameCursor2 + textWidth < 30){
						nameCursor2 = barRight;
					}
				}
				else
				{
					drawText(screenGraphics, slotNames[boardIndex][slotIndex], 25, y + 15, 0, 0, 0);
				}
				clipActive = false;
				int headerOffset;
				if(i < 11)
				{
					// Fatigue is clamped to 0..99 and halved, so the bar value runs 50..99;
					// fatigue 40 gives 99 - 20 = 79.
					headerOffset = 99 - (clamp(Match.player2.players[i].fatigue, 0, 99) >> 1);
					if(backupRanks[i] < 11)
					{
						buttonColors[i] = headerOffset;
					}
					else
					{
						headerOffset += 99 - buttonColors[i];
					}
					// The value must stay at most 99 so that arrivalBar / 20 indexes the five
					// heights and barColors[idx0 + 1] reaches at most index 5.
					if(headerOffset > 99) headerOffset = 99;
					if(headerOffset < 10) headerOffset = 0;
				}
				else
				{
					headerOffset = backupRanks[i] < 11 ? buttonColors[backupRanks[i]] : 99;
				}
				int arrivalBar = headerOffset;
				int sy = y + 15;
				screenGraphics.setColor(barColors[0]);
				screenGraphics.fillRect(93, sy, 5, 10);
				int[] heights = {0, 2, 4, 6, 8};
				// For 79, idx0 is 3: the bar is filled with barColors[4] and its top 8 - 6 = 2
				// pixels are overdrawn with barColors[1].
				int idx0 = arrivalBar / 20;
				int fillHeight = heights[idx0];
				screenGraphics.setColor(barColors[idx0 + 1]);
				screenGraphics.fillRect(94, sy + 1, 3, 8);
				screenGraphics.setColor(barColors[1]);
				screenGraphics.fillRect(94, sy + 1, 3, 8 - fillHeight);
				y -= 1;
				// The 9 by 9 clip shows one icon of a vertical strip of 9-pixel icons; each
				// drawImage below shifts the strip up 9 pixels per icon index.
				screenGraphics.setClip(81, y + 4 - 1 + statusHeight, 9, 9);
				// A negative status byte draws no icon.
				byte itemStatus = gameMap[0 + slotIndex * 14 + 4];
				if(i < 11 && cardRanks[i] < 11 && Match.player2.players[i].cardState > 0)
				{
					// Anchor 20 is Graphics.TOP | Graphics.LEFT.
					screenGraphics.drawImage(iconImage, 81, y + 4 - 9 * (Match.player2.players[i].cardState + 3) - 1 + statusHeight, 20);
				}
				else if(i - 11 > -1 && chosenFlags[i - 11] == 1)
				{
					screenGraphics.drawImage(iconImage, 81, y + 4 - 45 - 1 + statusHeight, 20);
				}
				else if(itemStatus >= 0)
				{
					screenGraphics.drawImage(iconImage, 81, y + 4 - itemStatus * 9 - 1 + statusHeight, 20);
				}
				y += 1;
			}
			y += 13;
		}
		if(needsRedraw)
		{
			drawBox(103, 21, 116, 184, 0xFFFFFF, true);
			drawBox(103, 21, 116, 20, 0xFFFFFF, true);
		}

		screenGraphics.setColor(0xFFFFFF);
		screenGraphics.fillRect(107, 26, 15, 11);
		screenGraphics.fillRect(159, 26, 13, 11);
		drawPageArrows(152, 28, 44, 1, 1);

		drawStringId(screenGraphics, 137 + subMenuIndex, 160, 28, 1, 0);

		int cardIdx = 0x1f & cardRanks[cursor];
		int dataOffset = 0 + cardIdx * 14;
		if(needsRedraw)
		{
			if(subMenuIndex == 0)
			{
				int temp = cursor != 0 && (gameMap[0 + cursor * 14 + 7] & 7) != 0 ? 0 : 1;
				// Record rows 6 and 7 are shown only for slot 0 or for a card with no lane bits.
				int metrics = temp != 0 ? 8 : 6;
				for(int index = 0; index < metrics; ++index)
				{
					y = 44 + index * 14;
					if(index > 5){
						drawStringId(screenGraphics, index + 129 - 6, 108, y, 0, 0);
					}else{
						drawStringId(screenGraphics, index + 131, 107, y, 0, 0);
					}
					// index 2 reads the first byte of the record
					int offset = 0;
					if(index == 0){
						offset += 2;
					}else if(index == 1){
						offset += 3;
					}else if(index == 3){
						offset += 1;
					}else if(index == 4){
						offset += 10;
					}else if(index == 5){
						offset += 11;
					}else if(index == 6){
						offset += 13;
					}else if(index == 7){
						offset += 12;
					}

					byte gamePoint = gameMap[dataOffset + offset];
					if(gamePoint > 99) gamePoint = 99;
					// Values are capped at 99 for display and highlighted from 80 up.
					int gpHot = gamePoint >= 80 ? 1 : 0;
					drawText(screenGraphics, "" + gamePoint, 215, y, 0, 2, gpHot);
				}
			}
			else if(subMenuIndex == 1)
			{
				int index = 0;
				for(int j = 0; j < 8; ++j)
				{
					// Each set bit of record byte 6 lists one string, 12 pixels per row.
					if((gameMap[dataOffset + 6] & 1 << j) != 0)
					{
						drawStringId(screenGraphics, j + 190, 108, 44 + index++ * 12, 0, 0);
					}
				}
			}
			else if(subMenuIndex == 2)
			{
				drawStringId(screenGraphics, 400, 108, 43, 0, 0);
				String positionNames = "";
				for(int j = 0; j < 4; ++j)
				{
					if((gameMap[0 + cardIdx * 14 + 7] & 7) == 0 && j == 0)
					{
						positionNames += ' ' + getString(185);
					}
					else if((gameMap[0 + cardIdx * 14 + 7] & 1 << j - 1) != 0)
					{
						if(positionNames != getString(400))
							positionNames += ' ';
						positionNames += getString(185 + j);
					}
				}
				drawText(screenGraphics, positionNames, 213, 43, 0, 2, 0);
				Assets.menuArt.sprite.drawAnimation(screenGraphics, 58, 0, 160, 89);
				// hexagon corners around the centre (160, 89)
				arcX[0][3] = 160;
				arcX[0][0] = 160;
				arcY[0][0] = 62;
				// brightness and sfxVolume scale the radius of 27 as factors over 256; with 128
				// the offset is 27 * 128 >> 8 = 13. Top and bottom corners sit at 89 - 27 = 62 and
				// 89 + 27 = 116.
				arcX[0][1] = arcX[0][2] = 160 + (27 * brightness >> 8);
				arcY[0][1] = arcY[0][5] = 89 - (27 * sfxVolume >> 8);
				arcY[0][2] = arcY[0][4] = 89 + (27 * sfxVolume >> 8);
				arcY[0][3] = 116;
				arcX[0][4] = arcX[0][5] = 160 - (27 * brightness >> 8);
				boolean clear = screenId != 103;
				if(clear)
				{
					arrowInset = charLimit;
					lastMode = topArrowOffsetDefault;
					minOffset = lastKey;
				}
				drawStringId(screenGraphics, 125, arcX[0][0], arcY[0][0] - colorTable[0] + colorOffsets[0] + (clear ? 4 : 5), 1, 0);
				drawStringId(screenGraphics, 123, arcX[0][0] + (60 - arrowInset) - (clear ? 4 : 2) - arrowShift, arcY[0][1] - colorTable[0] + 4 + lastMode, 2, 0);
				drawStringId(screenGraphics, 386, arcX[0][0] + (60 - arrowInset) - (clear ? 4 : 2) - arrowShift, arcY[0][2] + (colorTable[0] >> 1) - (clear ? 4 : 3) + minOffset, 2, 0);
				drawStringId(screenGraphics, 126, arcX[0][3], arcY[0][3] - 3 - (clear ? 4 : 5), 1, 0);
				drawStringId(screenGraphics, 387, arcX[0][0] - (60 - arrowInset) + (clear ? 4 : 2) + arrowShift, arcY[0][4] + (colorTable[0] >> 1) - 4 + minOffset, 0, 0);
				drawStringId(screenGraphics, 128, arcX[0][0] - (60 - arrowInset) + (clear ? 4 : 2) + arrowShift - 3, arcY[0][5] - colorTable[0] + 4 + lastMode, 0, 0);

				drawHexagon(160, 89, 5, gameMap, dataOffset, 1, 0x0303FF);
				if(hoverIndex2 != -1)
				{
					int dt = 0 + (0x1f & cardRanks[hoverIndex2]) * 14;
					boolean sameSlot = cursor == hoverIndex2;
					drawHexagon(160, 89, 5, gameMap, dt, 1, 0x0303FF);
					if(!sameSlot)
					{
						drawHexagon(160, 89, 5, gameMap, dataOffset, 1, 0xE10024);
					}
				}
			}
		}
		drawArrows(49, 100, 50);
	}

	/**
	 * Swaps the 14-byte gameMap records and the team-0 names of slots a and b; for two field slots
	 * it also swaps the actors and their slot numbers.
	 */
	static void swapSlots(int a, int b)
	{
		int ia = 0 + a * 14;
		int ib = 0 + b * 14;
		for(int i = 0; i < 14; ++i)
		{
			byte tmpMap = gameMap[ia + i];
			gameMap[ia + i] = gameMap[ib + i];
			gameMap[ib + i] = tmpMap;
		}
		String tmpName = slotNames[0][a];
		slotNames[0][a] = slotNames[0][b];
		slotNames[0][b] = tmpName;
		if(a < 11)
		{
			Actor actor1 = Match.player2.players[a];
			if(b < 11)
			{
				Actor actor2 = Match.player2.players[b];
				inputMapper = new Actor();
				inputMapper = actor2;
				Match.player2.players[b] = actor1;
				Match.player2.players[a] = inputMapper;
				Match.player2.players[b].slot = b;
				Match.player2.players[a].slot = a;
				Match.swapActors(actor1, actor2);
				// Only a is checked, so slot 0 gets the captain values and sprite only when it is
				// passed as a.
				if(a == 0)
				{
					Match.player2.keeper = Match.player2.players[0];
					Match.player2.keeper.movePoints = 14;
					Match.player2.keeper.hitPoints = 1728;
					Match.player2.players[a].goalkeeper = 1;
					Match.player2.players[a].sprite = Sprite.sprites[1];
					Match.player2.players[b].goalkeeper = 0;
					Match.player2.players[b].sprite = Sprite.sprites[0];
				}
				if(autoSort)
				{
					actor2.minutes = listSize - 1;
					actor2.setMinutes(listSize);
					byte ainfo = -1;
					byte binfo = -1;
					// backupRanks must hold both a and b among its first 16 entries; otherwise
					// ainfo or binfo stays -1 and the array access throws.
					for(byte k = 0; k < 16; ++k)
					{
						if(backupRanks[k] == a) ainfo = k;
						if(backupRanks[k] == b) binfo = k;
					}
					byte c = backupRanks[ainfo];
					backupRanks[ainfo] = backupRanks[binfo];
					backupRanks[binfo] = c;
				}
			}
			else
			{
				byte ainfo = -1;
				byte binfo = -1;
				// In game state 2 without autoSort, moving a field slot to the bench leaves
				// backupRanks unchanged.
				if(gameState != 2 || autoSort)
				{
					for(byte k = 0; k < 16; ++k)
					{
						if(backupRanks[k] == a) ainfo = k;
						if(backupRanks[k] == b) binfo = k;
					}
					byte c = backupRanks[ainfo];
					backupRanks[ainfo] = backupRanks[binfo];
					backupRanks[binfo] = c;
				}
			}
			if(autoSort)
			{
				actor1.minutes = listSize - 1;
				actor1.setMinutes(listSize);
			}
		}
	}

	/**
	 * Slots 0..10 are the field and 11 and up the bench; the two slots are ordered so first <
	 * second, and two bench slots or one slot with itself never move.
	 */
	private static void moveSlot(int first, int second)
	{
		if(first == second) return;
		if(first >= 11 && second >= 11) return;
		if(first > second)
		{
			int a = first;
			first = second;
			second = a;
		}
		// Moving into the bench needs correct != 0, a bench rank below 16 and a field actor with
		// statusFlag 0.
		if(second >= 11)
		{
			if(correct == 0) return;
			if(cardRanks[second] >= 16) return;
			if(Match.player2.players[first].status != 0) return;
		}
		if(autoSort)
		{
			boolean firstLaneless;
			if(first < 11)
			{
				firstLaneless = Match.teams[0].players[first].position == 0;
			}
			else
			{
				firstLaneless = (gameMap[0 + first * 14 + 7] & 7) == 0;
			}
			boolean secondHasLane = true;
			if(second >= 11)
			{
				secondHasLane = (gameMap[0 + second * 14 + 7] & 7) != 0;
			}
			// A laneless card pairs only with a laneless one; a field slot as second always counts
			// as having a lane.
			if(firstLaneless)
			{
				if(secondHasLane) return;
			}
			else if(!secondHasLane)
			{
				return;
			}
			if(second >= 11)
			{
				byte overLevelSameNum = 0;
				// Counts bench entries holding a field card or a marked card; once more than two
				// exist, no further field card may move to the bench.
				for(int i = 0; i < 5; ++i)
				{
					if(cardRanks[i + 11] < 11 || cardRanks[i + 11] >= 16)
					{
						++overLevelSameNum;
					}
					if(overLevelSameNum > 2) break;
				}
				if(overLevelSameNum > 2 && cardRanks[first] < 11 && cardRanks[second] > 10) return;
				// A field slot pointing at a bench slot other than the target is restored first.
				byte targetIndex = cardRanks[first];
				if(targetIndex > 10 && targetIndex != second)
				{
					cardRanks[first] = cardRanks[targetIndex];
					cardRanks[targetIndex] = targetIndex;
				}
				if(targetIndex != second && cardRanks[second] < 11)
				{
					swapSlots(cardRanks[first], cardRanks[second]);
				}
				else
				{
					byte itemIndex = cardRanks[first];
					cardRanks[first] = cardRanks[second];
					cardRanks[second] = itemIndex;
					backupRanks[first] = cardRanks[first];
					backupRanks[second] = cardRanks[second];
				}
				dirty4 = true;
				return;
			}
			byte itemIndex = cardRanks[first];
			byte targetIndex = cardRanks[second];
			swapSlots(first, second);
			// When either side held a bench index, the bench entry is pointed at the field slot
			// its card now occupies.
			if(itemIndex >= 11)
			{
				cardRanks[itemIndex] = (byte)second;
				cardRanks[second] = itemIndex;
				cardRanks[first] = (byte)(targetIndex >= 11 ? targetIndex : first);
			}
			if(targetIndex >= 11)
			{
				cardRanks[targetIndex] = (byte)first;
				cardRanks[first] = targetIndex;
				cardRanks[second] = (byte)(itemIndex >= 11 ? itemIndex : second);
			}
			Match.player2.players[first].reset();
			Match.player2.players[second].reset();
			return;
		}
		boolean firstLaneless;
		if(first < 11)
		{
			firstLaneless = Match.teams[0].players[first].position == 0;
		}
		else
		{
			firstLaneless = (gameMap[0 + first * 14 + 7] & 7) == 0;
		}
		boolean secondHasLane = true;
		if(second >= 11)
		{
			secondHasLane = (gameMap[0 + second * 14 + 7] & 7) != 0;
		}
		if(firstLaneless)
		{
			if(secondHasLane) return;
		}
		else if(!secondHasLane)
		{
			return;
		}
		swapSlots(first, second);
	}

	/**
	 * Folds bench changes back into the roster: bench cards that came from the field are queued
	 * and marked, other bench entries return to identity, and field slots are reset.
	 */
	public static void compactSlots()
	{
		int tmp = correct;
		for(int i = 0; i < 5; ++i)
		{
			if(cardRanks[i + 11] < 11)
			{
				// Each field card found on the bench is queued into dims and answers while correct
				// counts down, so dims[3 - correct] and answers[6 - correct] need correct small
				// enough to keep those indices in range.
				dims[3 - correct] = cardRanks[i + 11];
				answers[6 - correct] = cardRanks[i + 11];
				--correct;
				// Adding 16 marks the bench slot as emptied but keeps its position: for i = 0 the
				// value 27 still gives 27 % 16 = 11.
				cardRanks[i + 11] = (byte)(i + 27);
			}
			else if(cardRanks[i + 11] < 16)
			{
				cardRanks[i + 11] = (byte)(i + 11);
			}
		}
		for(int i = 0; i < 11; ++i)
		{
			if(cardRanks[i] > 10)
			{
				// tmp starts from the value correct had before the first loop, so these writes
				// fill answers from index 3 - correct upward.
				answers[3 - tmp] = cardRanks[i];
				--tmp;
			}
			// Field slots always end in identity order, cardRanks[i] == i.
			cardRanks[i] = (byte)i;
		}
	}

	private static void drawStandings()
	{
		screenGraphics.setClip(0, 0, 220, 176);
		drawBox(6, 39, 209, 125, 0xFFFFFF, true);
		String itemString;
		if(playMode == 1)
		{
			int offset;
			if(screenId == 115 && (chapter != 2 || !canContinue))
			{
				offset = 4;
			}
			else
			{
				offset = 3;
			}

			if(!flagD)
			{
				itemString = getString(171);
			}
			else
			{
				itemString = getString(172 + choiceCount - offset);
			}
		}
		else
		{
			itemString = getString(33);
		}
		drawButton(110, 48, itemString, false);
		hitCount = 0;
		// Entries are four bytes, two ids then two scores; -1 in the first byte ends the list,
		// which holds at most boardCellCount / 2 entries.
		while(hitCount < boardCellCount >> 1 && menuItems[hitCount << 2] != -1){
			++hitCount;
		}

		// More than four entries scroll from scrollOffset and are drawn only between y 69 and 118;
		// fewer are laid out from 72.
		boolean deepCombo = hitCount > 4;
		if(deepCombo)
		{
			comboCount = scrollOffset;
		}
		else
		{
			comboCount = 72;
		}
		for(int i = 0; i < hitCount; ++i)
		{
			// In this mode every second entry starts a group headed by a letter: i = 0 and 1 give
			// 'A', 2 and 3 give 'B'.
			if(i % 2 == 0 && !flagD && playMode == 1)
			{
				comboCount += 24;
				if(comboCount > 57 + colorTable[0] && comboCount < 118 - colorTable[0] && deepCombo || !deepCombo)
				{
					drawText(screenGraphics, getString(170) + " " + (char)(65 + (i >> 1)), 25, comboCount + 3, 0, 0, 0);
				}
				comboCount += 4;
			}
			comboCount += 15;
			if(comboCount > 69 && comboCount < 118 && deepCombo || !deepCombo)
			{
				// selects which side of the pairing is drawn on the left
				int offset = 0;
				if(chapter == 2)
				{
					if(screenId == 115)
					{
						offset = canContinue && choiceCount >= 3 || choiceCount == 1 && !canContinue || choiceCount == 2 || choiceCount == 7 ? 0 : 1;
					}
					else
					{
						offset = canContinue && choiceCount < 6 ? 1 : 0;
					}
				}
				// The entry matching choiceIds[0] blinks, its frame drawn for 5 of every 10 ticks.
				if(menuItems[(i << 2) + offset] != choiceIds[0] || animTick % 10 < 5)
				{
					drawFlag(screenGraphics, assignment[menuItems[(i << 2) + offset]], 25, comboCount + 3, 0, false, true);
				}
				drawText(screenGraphics, teamNames[assignment[menuItems[(i << 2) + offset]]], 49, comboCount + 3, 0, 0, 0);
				if(menuItems[(i << 2) + (1 - offset)] != choiceIds[0] || animTick % 10 < 5)
				{
					drawFlag(screenGraphics, assignment[menuItems[(i << 2) + (1 - offset)]], 179, comboCount + 3, 0, false, true);
				}
				drawText(screenGraphics, teamNames[assignment[menuItems[(i << 2) + (1 - offset)]]], 169, comboCount + 3, 0, 2, 0);
				if(screenId == 115)
				{
					drawText(screenGraphics, String.valueOf(menuItems[(i << 2) + 2 + offset]) + getString(396) + String.valueOf(menuItems[(i << 2) + 3 - offset]), 111, comboCount + 3, 0, 1, 0);
				}
				else
				{
					drawStringId(screenGraphics, 397, 110, comboCount + 3, 1, 0);
				}
			}
		}
		--scrollOffset;
		// Each entry takes 18 pixels, 27 with group headers; with 6 grouped entries the list
		// restarts at 118 once scrollOffset drops below 33 - 162 = -129.
		if(scrollOffset + hitCount * (!flagD && playMode == 1 ? 3 : 2) * 18 / 2 < 33)
		{
			scrollOffset = 118;
		}
	}

	/**
	 * Finds the first of 16 records whose byte 8 matches byte 1 of the 6-byte dataBuffer entry and
	 * returns its name with a trailing space, or "" when none match.
	 */
	private static String nameOfSlot(int slot, int index)
	{
		for(int k = 0; k < 16; ++k)
		{
			if(dataBuffer[slot * 6 + 1] == gameMap[0 + k * 14 + 8])
			{
				return slotNames[index][k] + " ";
			}
		}
		return "";
	}

	private static void drawHeader(int x, int y)
	{
		int my = y + 8;
		helpMenu.drawFrame(screenGraphics, 0, x, my, 0, 0, 0);
	}

	private static void drawList(Graphics graphics, int textX, int top, int count, int selected, int[] items) {
		graphics.setClip(0, 0, 220, 176);
		int start = 0;
		int end = count;
		if (flagHidden && screenId == 101) {
			if (8 < count) {
				end += 1;
				if (end > 4) {
					end--;
				}
			}
			if (selected < 0) {
				start = selected;
				end = selected + 3;
			}
		}
		// start is honoured only on screens 101 and 3. Every other screen always starts at index
		// 0.
		for (int index = ((screenId == 101 || screenId == 3) ? start : 0); index < end; ++index) {
			// Id 48 is never drawn. Id 37 is drawn only when flagHidden is set.
			if (!(!flagHidden && items[index] == 37) && items[index] != 48) {
				int textY = top + 11;
				if ((screenId != 101 && screenId != 137) || screenId == 3) {
					if (screenId == 129) {
						switch (gameMode) {
							case 0:
								switch (index) {
									case 0:
										if (cursor == index) {
											Assets.menuArt.sprite.drawAnimation(graphics, 102, 0, 38, top + (index * 10));
											break;
										} else {
											Assets.menuArt.sprite.drawAnimation(graphics, 101, 0, 38, top + (index * 10));
											break;
										}
									case 1:
										if (cursor == index) {
											Assets.menuArt.sprite.drawAnimation(graphics, 104, 0, 38, top + (index * 10));
											break;
										} else {
											Assets.menuArt.sprite.drawAnimation(graphics, 103, 0, 38, top + (index * 10));
											break;
										}
									case 2:
										if (cursor == index) {
											Assets.menuArt.sprite.drawAnimation(graphics, 106, 0, 38, top + (index * 10));
											break;
										} else {
											Assets.menuArt.sprite.drawAnimation(graphics, 105, 0, 38, top + (index * 10));
											break;
										}
								}
								break;
							// In gameMode 1 the second entry uses frames 105 and 106, so frames
							// 103 and 104 are left out.
							case 1:
								switch (index) {
									case 0:
										if (cursor == index) {
											Assets.menuArt.sprite.drawAnimation(graphics, 102, 0, 38, top + (index * 10));
											break;
										} else {
											Assets.menuArt.sprite.drawAnimation(graphics, 101, 0, 38, top + (index * 10));
											break;
										}
									case 1:
										if (cursor == index) {
											Assets.menuArt.sprite.drawAnimation(graphics, 106, 0, 38, top + (index * 10));
											break;
										} else {
											Assets.menuArt.sprite.drawAnimation(graphics, 105, 0, 38, top + (index * 10));
											break;
										}
								}
						}
					} else if (!(screenId == 101 || items[0] == 29)) {
						if (screenId == 3) {
							if (bossSpawned) {
								// On screen 3, the first half of the entries go in the left column
								// and the rest in the right column, 50 px higher. Without
								// bossSpawned, the middle entry stays on the left, and the right
								// column is shifted up 100 px. The text offsets below mirror this
								// split.
								if (index < count >> 1) {
									if (index == selected) {
										Assets.menuArt.sprite.drawAnimation(graphics, 2, 0, -17, top);
									} else {
										Assets.menuArt.sprite.drawAnimation(graphics, 0, 0, -17, top);
									}
								} else if (index == selected) {
									Assets.menuArt.sprite.drawAnimation(graphics, 2, 0, 93, top - 50);
								} else {
									Assets.menuArt.sprite.drawAnimation(graphics, 0, 0, 93, top - 50);
								}
							} else if (index <= count >> 1) {
								if (index == selected) {
									Assets.menuArt.sprite.drawAnimation(graphics, 2, 0, -17, top);
								} else {
									Assets.menuArt.sprite.drawAnimation(graphics, 0, 0, -17, top);
								}
							} else if (index == selected) {
								Assets.menuArt.sprite.drawAnimation(graphics, 2, 0, 93, top - 77 - 23);
							} else {
								Assets.menuArt.sprite.drawAnimation(graphics, 0, 0, 93, top - 77 - 23);
							}
						} else if (index == selected) {
							Assets.menuArt.sprite.drawAnimation(graphics, 2, 0, 38, top);
						} else {
							Assets.menuArt.sprite.drawAnimation(graphics, 0, 0, 38, top);
						}
					}
				} else if (index == 0) {
					drawListItemDetailed(0xffffff, 2, 39, 71, 30, 0, index == selected, buttonIds[index], 2, 7, Assets.menuArt.sprite, 94, 90, 41);
					if (index == selected) {
						drawFrame(2, 39, 71, 30);
					}
				} else if (index == 1) {
					drawListItem(0xffffff, 2, 71, 71, 25, index == selected, buttonIds[index], 2, 9);
					if (index == selected) {
						drawFrame(2, 71, 71, 25);
					}
				} else if (index == 2) {
					drawListItemDetailed(0xffffff, 2, 98, 71, 57, 0, index == selected, buttonIds[index], 2, 45, Assets.menuArt.sprite, 93, 90, 43);
					if (index == selected) {
						drawFrame(2, 98, 71, 57);
					}
				} else if (index == 4) {
					drawListItemDetailed(0xffffff, 75, 39, 71, 57, 0, index == selected, buttonIds[index], 2, 6, Assets.menuArt.sprite, 98, 33, 75);
					if (index == selected) {
						drawFrame(75, 39, 71, 57);
					}
				} else if (index == 5) {
					drawListItemDetailed(0xffffff, 75, 98, 71, 30, 0, index == selected, buttonIds[index], 2, 6, Assets.menuArt.sprite, 95, 35, 56);
					if (index == selected) {
						drawFrame(75, 98, 71, 30);
					}
				} else if (index == 3) {
					drawListItemDetailed(0xffffff, 148, 39, 70, 57, 0, index == selected, buttonIds[index], 2, 6, null, 96, 56, 10);
					if (index == selected) {
						drawFrame(148, 39, 70, 57);
					}
				} else if (index == 6) {
					drawListItem(0xffffff, 148, 98, 70, 30, index == selected, buttonIds[index], 2, 6);
					if (index == selected) {
						drawFrame(148, 98, 70, 30);
					}
				} else if (index == 7) {
					if (index == selected) {
						drawListItem(0x58B018, 75, 130, 145, 25, false, -1, 0, 0);
					} else {
						drawListItem(0xE62409, 75, 130, 145, 25, false, -1, 0, 0);
					}
				}
				if (((index == 7) || (index == 8)) && screenId == 101) {
					int style = 2;
					if (index == cursor) {
						style = 0;
					}
					int width = textWidth(GameCanvas.getString(items[index]), 0);
					drawStringId(graphics, items[index], 147, 142, 9, style);
					Assets.menuArt.sprite.drawAnimation(graphics, 97, 0, (147 + (width >> 1)) + 4, 142);
				} else if (screenId == 129) {
					// Screen 129 spaces rows by index * 10 from the running top.
					drawStringId(graphics, items[index], textX, textY + (index * 10), 9, 0);
				} else if (screenId != 101 && items[0] != 29) {
					if (screenId == 3) {
						if (bossSpawned) {
							if (index < count >> 1) {
								drawStringId(graphics, items[index], textX - 55, textY, 9, 0);
							} else {
								drawStringId(graphics, items[index], textX + 55, textY - 50, 9, 0);
							}
						} else if (index <= count >> 1) {
							drawStringId(graphics, items[index], textX - 55, textY, 9, 0);
						} else {
							drawStringId(graphics, items[index], textX + 55, textY - 77 - 23, 9, 0);
						}
					} else {
						drawStringId(graphics, items[index], textX, textY, 9, 0);
					}
				}
				// The row advance happens only for drawn entries, so skipped ids leave no gap.
				top += 25;
			}
		}
		// This records the cursor drawn this pass.
		lastSelected = cursor;
	}

	/**
	 * Five stars cover scores 66 to 85, with 4 points per star. For example, 75 becomes 10 after
	 * the shift: stars 0 and 1 are full, star 2 is half (10 lies between 8 and 12), and stars 3
	 * and 4 are empty.
	 */
	private static void drawStars(int x, int y, int score, int spacing) {
		y--;
		score -= 65;
		for (int star = 0; star < 5; star++) {
			if (score <= (star << 2)) {
				Assets.menuArt.sprite.drawFrame(screenGraphics, x + (star * 11), y, false, false, 52, 0);
			} else if (score >= ((star + 1) << 2)) {
				Assets.menuArt.sprite.drawFrame(screenGraphics, x + (star * 11), y, false, false, 50, 0);
			} else {
				Assets.menuArt.sprite.drawFrame(screenGraphics, x + (star * 11), y, false, false, 51, 0);
			}
		}
	}

	private static int rowBrightness(int row) {
		int average = ((bitmaps[row][0] + bitmaps[row][1]) + bitmaps[row][2]) / 3;
		return clamp(average, 70, 100);
	}

	/**
	 * This builds a six-point outline of radius 27 into arcX[0] and arcY[0]. Top and bottom points
	 * are unscaled, and the four side points are scaled like the ones in drawHexagon.
	 */
	private static void drawHeader2(int centerX, int centerY, int size) {
		int textOffset = ((chapter != -1) ? -1 : -10);
		int top = centerY - 27;
		int bottom = centerY + 27;
		int startX = arcX[0][3] = centerX;
		arcX[0][0] = startX;
		arcY[0][0] = top;
		arcX[0][1] = arcX[0][2] = centerX + ((27 * brightness) >> 8);
		arcY[0][1] = arcY[0][5] = centerY - ((27 * sfxVolume) >> 8);
		arcY[0][2] = arcY[0][4] = centerY + ((27 * sfxVolume) >> 8);
		arcY[0][3] = bottom;
		arcX[0][4] = arcX[0][5] = centerX - ((27 * brightness) >> 8);
		// The saved limits are copied on every screen except 103.
		if (screenId != 103) {
			arrowShift = charLimit;
			lastMode = topArrowOffsetDefault;
			minOffset = lastKey;
		}
		String label = (((GameCanvas.getString(741) + " ") + GameCanvas.getString(742)) + " ") + GameCanvas.getString(743);
		if (screenId == 105) {
			drawText(screenGraphics, label, 93, 66, 0, 0, 0);
		} else if (playMode == 0) {
			drawText(screenGraphics, label, textOffset + 27, (71 + noSelection) - 8, 0, 0, 0);
		} else {
			drawText(screenGraphics, label, 143, ((71 - -1) + noSelection) - 8, 0, 0, 0);
		}
		if (playMode == 0 && screenId != 105) {
			drawText(screenGraphics, label, 193 - textOffset, (71 + noSelection) - 8, 0, 2, 0);
		}
	}

	/**
	 * The bands are 80 and up for 3, 70 to 79 for 2, and 51 to 69 for 1. Anything 50 or below,
	 * including negative bytes, gives 0.
	 */
	private static int levelOf(int value) {
		if (value >= 80) {
			return 3;
		}
		if ((value < 80) && (value >= 70)) {
			return 2;
		}
		if ((value < 70) && (value > 50)) {
			return 1;
		}
		return 0;
	}

	/**
	 * The outline is always centred at 160, 89. Each level adds 5 px of radius, up to 15.
	 * brightness and sfxVolume are fractions over 256. For example, level 3 with brightness 128
	 * gives 15 * 128 >> 8 = 7 px sideways.
	 */
	private static void drawHexagon(int x, int y, int radius, byte[] values, int base, int mode, int color) {
		byte[] order;
		// The order table is picked by array identity, not contents. Only bitmaps[0] and
		// bitmaps[1] use chunkTwo.
		if ((values == bitmaps[0]) || (values == bitmaps[1])) {
			order = chunkTwo;
		} else {
			order = chunkThree;
		}
		byte value0 = values[order[0] + base];
		byte value1 = values[order[1] + base];
		byte value2 = values[order[2] + base];
		byte value3 = values[order[3] + base];
		byte value4 = values[order[4] + base];
		byte value5 = values[order[5] + base];
		int level0 = levelOf(value0);
		int level1 = levelOf(value1);
		int level2 = levelOf(value2);
		int level3 = levelOf(value3);
		int level4 = levelOf(value4);
		int level5 = levelOf(value5);
		int top = 89 - (level0 * 5);
		int centerY = 89;
		int bottom = 89 + (level1 * 5);
		// side corners are scaled by fixed-point factors (>> 8)
		int point = 0;
		arcX[1][point] = 160;
		arcY[1][point] = top;
		++point;
		arcX[1][point] = 160 + (((level3 * 5) * brightness) >> 8);
		arcY[1][point] = centerY - (((level3 * 5) * sfxVolume) >> 8);
		++point;
		arcX[1][point] = 160 + (((level4 * 5) * brightness) >> 8);
		arcY[1][point] = centerY + (((level4 * 5) * sfxVolume) >> 8);
		++point;
		arcX[1][point] = 160;
		arcY[1][point] = bottom;
		++point;
		arcX[1][point] = 160 - (((level5 * 5) * brightness) >> 8);
		arcY[1][point] = centerY + (((level5 * 5) * sfxVolume) >> 8);
		++point;
		arcX[1][point] = 160 - (((level2 * 5) * brightness) >> 8);
		arcY[1][point] = centerY - (((level2 * 5) * sfxVolume) >> 8);
		screenGraphics.setColor(color);
		// The modulo wraps the last point back to point 0, which closes the outline. The second
		// pass, one pixel higher, doubles the line thickness.
		for (int side = 0; side < arcX[0].length; ++side) {
			screenGraphics.drawLine(arcX[1][side % arcX[0].length], arcY[1][side % arcX[0].length], arcX[1][(side + 1) % arcX[0].length], arcY[1][(side + 1) % arcX[0].length]);
			screenGraphics.drawLine(arcX[1][side % arcX[0].length], arcY[1][side % arcX[0].length] - 1, arcX[1][(side + 1) % arcX[0].length], arcY[1][(side + 1) % arcX[0].length] - 1);
		}
	}

	private static void drawValues(int x, int y, int width, byte[] values, int base, int mode, int layout) {
		byte[] order;
		if ((values == bitmaps[0]) || (values == bitmaps[1])) {
			order = chunkTwo;
		} else {
			order = chunkThree;
		}
		byte first = values[order[0]];
		byte second = values[order[1]];
		byte third = values[order[2]];
		String label = (((((((((("" + GameCanvas.getString(741)) + ": ") + first) + " ") + GameCanvas.getString(742)) + ": ") + second) + " ") + GameCanvas.getString(743)) + ": ") + third;
		if (layout == 0) {
			if (screenId == 105) {
				drawText(screenGraphics, label, 93, 66, 0, 0, 0);
			} else if (playMode == 0) {
				drawText(screenGraphics, (("" + first) + ""), 25, 71 + noSelection + 5, 0, 1, 0);
				drawText(screenGraphics, (("" + second) + ""), 44, 71 + noSelection + 5, 0, 1, 0);
				drawText(screenGraphics, (("" + third) + ""), 61, 71 + noSelection + 5, 0, 1, 0);
			} else {
				drawText(screenGraphics, (("" + first) + ""), 148, 71 + noSelection + 5, 0, 1, 0);
				drawText(screenGraphics, (("" + second) + ""), 167, 71 + noSelection + 5, 0, 1, 0);
				drawText(screenGraphics, (("" + third) + ""), 184, 71 + noSelection + 5, 0, 1, 0);
			}
		} else {
			drawText(screenGraphics, (("" + first) + ""), 160, 71 + noSelection + 5, 0, 1, 0);
			drawText(screenGraphics, (("" + second) + ""), 178, 71 + noSelection + 5, 0, 1, 0);
			drawText(screenGraphics, (("" + third) + ""), 194, 71 + noSelection + 5, 0, 1, 0);
		}
	}

	/**
	 * Integer.MIN_VALUE has no positive counterpart, so it comes back negative.
	 */
	public static int absValue(int value) {
		if (value < 0) {
			return -value;
		}
		return value;
	}

	/**
	 * The phase depends on animFrame2. Frames 0 to 3 draw a moving line, and frame 5 resets
	 * bonusTimer to 38. Frames 255 to 258 sweep the line again. Every other frame only advances
	 * the counter.
	 */
	private static void animateTicker() {
		if (animFrame2 < 4 && animFrame2 >= 0) {
			screenGraphics.setClip(0, 129, 220, 2);
			screenGraphics.setColor(0xffffff);
			screenGraphics.drawLine(220 - bonusTimer, 130, (220 - bonusTimer) + 70, 130);
			if (((220 - bonusTimer) - 1) > 38) {
				bonusTimer += 91;
			}
		} else if (animFrame2 > 4 && animFrame2 < 6) {
			bonusTimer = 38;
		} else if (animFrame2 < 259 && animFrame2 >= 255) {
			screenGraphics.setClip(0, 129, 220, 2);
			screenGraphics.setColor(0xffffff);
			screenGraphics.drawLine(bonusTimer, 130, (bonusTimer + 1) + 69, 130);
			if (bonusTimer < 220) {
				bonusTimer += 91;
			}
		}
		animFrame2++;
	}

	/**
	 * Nothing is drawn once animFrame2 passes duration + 20.
	 */
	private static void animateSweep(int top, int height, int duration, int color) {
		if (animFrame2 > duration + 20) {
			return;
		}
		// step is a quarter of half the height: a height of 40 gives 5. slideY grows only in the
		// five frames before duration, so the fill narrows by 2 * step per frame.
		int step = ((height >> 1) / 4);
		screenGraphics.setClip(0, top, 220, height + 2);
		screenGraphics.setColor(0xD8D3C8);
		if (animFrame2 < duration) {
			screenGraphics.drawLine(0, top + slideY, (animFrame2 * 100), top + slideY);
			screenGraphics.drawLine(0, (top + height) - slideY, 220, (top + height) - slideY);
		} else {
			screenGraphics.setColor(0);
			screenGraphics.drawLine(bonusTimer, top + (height / 2), 220, top + (height / 2));
		}
		screenGraphics.setColor(color);
		// This skips the fill when the remaining height would be 1 or less.
		if (((height - 1) - (slideY << 1)) > 1) {
			screenGraphics.fillRect(0, (top + 1) + slideY, 220, (height - 1) - (slideY << 1));
		}
		if (animFrame2 > duration - 6 && animFrame2 < duration) {
			slideY += step;
		}
		if (animFrame2 > duration) {
			bonusTimer += 110;
		}
		animFrame2++;
	}

	/**
	 * formation is 3 + ((lives - 5) >> 1), and the shift rounds down: 5 or 6 lives give 3, 7 gives
	 * 4, 4 gives 2. It indexes the rows of offsetTable and deltaTable.
	 */
	private static void drawSlots() {
		for (int slot = 0; slot < 11; ++slot) {
			int formation = 3 + ((lives - 5) >> 1);
			Actor member;
			if (screenId == 212) {
				member = Match.teams[cursorStep].players[slot];
			} else {
				member = Match.teams[0].players[slot];
			}
			int type = member.position;
			int row = member.row;
			int column = member.column;
			int scaledRow = row << 5;
			// Columns and rows are scaled by 32 onto a 1056 by 672 grid. For example, column 33
			// gives 1056, which is the full boardW. Here x is built from boardW, boardH and
			// originY, and y from boardH, boardW and originX.
			cameraX = ((column << 5) * boardW) / 1056 + (boardH >> 1) + originY;
			cameraY = (-scaledRow * boardH) / 672 - (boardW >> 1) + originX;
			int offsetX = 0;
			int offsetY = 0;
			if (screenId == 51) {
				offsetX = 0;
				offsetY = 0;
			} else if (screenId == 105) {
				offsetX += deltaTable[formation][type];
				offsetY += offsetTable[formation][type];
			} else if (screenId == 212) {
				offsetX = 0;
				offsetY += offsetTable[formation][type];
			}
			// Positions may come from Match.teams[cursorStep], but whether a slot is drawn depends
			// only on Match.player2. A slot is drawn only when its status is 0.
			if ((Match.player2.players[slot].status) == 0) {
				drawItemIcon(cameraX + offsetX, cameraY + offsetY, type, slot == cursor);
			}
		}
	}

	/**
	 * Mirrors across 528, half of 1056, when gameState is 4. The row width is interpolated between
	 * leftW and rightW. rangeEnd must differ from leftY, or the division throws.
	 */
	private static void computePosition(int slot, int x, int y) {
		int depth = y;
		int across = x;
		if (gameState == 4) {
			across = 528 - across;
		}
		// With across at 528, offset equals the whole span rangeEnd - leftY, so rowWidth becomes
		// rightW.
		int offset = ((across * (rangeEnd - leftY)) << 1) / 1056;
		int rowWidth = ((leftW * ((rangeEnd - leftY) - offset)) + (rightW * offset)) / (rangeEnd - leftY);
		cameraX = (((depth * rowWidth) << 1) / 672) >> 1;
		cameraX += (boardW >> 1);
		cameraX += originX;
		cameraY = leftY + offset;
	}

	private static void initLayout() {
		originX = 183;
		originY = 89;
		boardW = 125;
		boardH = 43;
	}

	/**
	 * Setting needsRedraw makes drawBackdrop2 stop drawing its tiles.
	 */
	private static void clearScreen() {
		needsRedraw = true;
		screenGraphics.setColor(0xffffff);
		screenGraphics.setClip(0, 0, 220, 176);
		screenGraphics.setClip(0, 0, 220, 176);
		screenGraphics.setColor(0x5200);
		screenGraphics.fillRect(0, 0, 220, 176);
	}

	private static void drawBackdrop2() {
		if (!needsRedraw) {
			screenGraphics.setColor(0xffffff);
			screenGraphics.setClip(4, 66, 132, 51);
			if (iconImages[0] != null) {
				screenGraphics.drawImage(iconImages[0], 0, 0, 0);
				screenGraphics.drawImage(iconImages[1], 110, 0, 0);
				screenGraphics.drawImage(iconImages[2], 0, 88, 0);
				screenGraphics.drawImage(iconImages[3], 110, 88, 0);
			}
		}
	}

	private static void drawTitleScreen() {
		screenGraphics.setClip(0, 0, 220, 176);
		drawBox(6, 40, 205, panelHeight + 4, 0xFFFFFF, true);

		byte[] wave = {0, 1, 2, 1, 0, -1, -2, -1};
		int textY;
		// hoverIndex advances only while it is outside 9..43. Once it reaches 9, this method holds
		// it there.
		if (hoverIndex < 44 && hoverIndex >= 9) {
			Assets.menuArt.sprite.drawAnimation(screenGraphics, 91, 0, 112, 122);
			textY = 83;
			drawWrappedAt((GameCanvas.getString(65 + chapter) + GameCanvas.getString(406)), 110, textY, 0xc, 1, -1);
			// The second line is drawn 35 px above the first, at 48.
			drawWrappedAt(GameCanvas.getString(715), 110, (textY -= 35), 0xc, 1, -1);
		} else {
			hoverIndex++;
		}
		if (hoverIndex > 55) {
			paintCredits(279, 38);
			drawUnitSprite(110, 93, 120, 0, 0);
			drawBarText(728, 0, 161, 220, 0xDCE5EA);
		}
	}

	/**
	 * These three counters are shared by animateTicker and animateSweep. Reset them before
	 * starting either one.
	 */
	public static void resetAnimation() {
		animFrame2 = 0;
		bonusTimer = 0;
		slideY = 0;
	}

	/**
	 * Only the first occurrence of marker is replaced. If marker is absent, text is returned as
	 * is. An empty replacement just deletes the marker.
	 */
	public static String replaceChar(String text, char marker, String replacement) {
		StringBuffer buffer = new StringBuffer(text);
		int position = text.indexOf(marker);
		if (position != -1) {
			buffer.deleteCharAt(position);
			return buffer.insert(position, replacement).toString();
		}
		return text;
	}

	public static String replaceCharById(int id, char marker, String replacement) {
		return replaceChar(getString(id), marker, replacement);
	}

	public static String replaceTilde(String text, int id) {
		return replaceChar(text, '~', getString(id));
	}

	/**
	 * String 302 is the template, and its '#' receives string id.
	 */
	public static String replaceHash(int id) {
		return replaceChar(getString(302), '#', getString(id));
	}

	private static void drawBox(int x, int y, int width, int height, int color, boolean framed) {
		screenGraphics.setClip(0, 0, 220, 176);
		screenGraphics.setColor(color);
		screenGraphics.fillRect(x, y, width, height);
		if (framed) {
			x--;
			y--;
			width += 2;
			height += 2;
			screenGraphics.setColor(0xA8A8A8);
			screenGraphics.fillRect(x, y, width, 0);
			screenGraphics.fillRect(x, y, 0, height);
			screenGraphics.fillRect(x, y + height, width, 0);
			screenGraphics.fillRect(x + width, y, 0, height);
			// The inner outline is inset by borderSize on the left and top, and by twice that on
			// the right and bottom.
			int left = x + borderSize;
			int innerTop = y + borderSize;
			int right = x + width - (2 * borderSize);
			int innerLeft = x + borderSize;
			int bottom = y + height - (2 * borderSize);
			screenGraphics.setColor(0xD8D3C8);
			screenGraphics.drawLine(left, innerTop, right, innerTop);
			screenGraphics.drawLine(left, innerTop, innerLeft, bottom);
			screenGraphics.drawLine(right, innerTop, right, bottom);
			screenGraphics.drawLine(innerLeft, bottom, right, bottom);
		}
	}

	private static void drawBackgroundTiles() {
		if (iconImages[0] != null) {
			screenGraphics.drawImage(iconImages[0], 0, 0, 0);
			screenGraphics.drawImage(iconImages[1], 110, 0, 0);
			screenGraphics.drawImage(iconImages[2], 0, 88, 0);
			screenGraphics.drawImage(iconImages[3], 110, 88, 0);
		}
	}

	/**
	 * Only the first 7 entries are checked, so achievements must hold at least 7.
	 */
	private static boolean allFlagsSet() {
		for (int i = 0; i < 7; i++) {
			if (achievements[i] == 0) {
				return false;
			}
		}
		return true;
	}

    // Handles key input for the screen given by screenId.
    private static void processState() {
		switch (screenId) {
		case 15:
			if (isKeyDown(8448)) {
				isHudVisible = (cursor == 0);
				isScoreVisible = isHudVisible;
				changeScreen(101);
			}
			break;

		case 51:
			if (isKeyDown(4096)) {
				playSound(9);
				if (hasBattle) {
					hasBattle = false;
				} else {
					inMenu = true;
					isBossActive = true;
					changeScreen(autoSort ? 3 : 105);
					cheatMode = true;
					drawPending = true;
					hoverIndex2 = -1;
					firstSlot = 0;
					subMenuIndex = 0;
				}
			} else {
				if (isKeyDown(16) && !hasBattle) {
					playSound(10);
					// The bottom row of the window is firstSlot + 6, and moving down from it
					// scrolls by one. firstSlot wraps between 9 and 0 because rows 9..15 are the
					// last window over 16 entries.
					if (cursor == firstSlot + 6) {
						firstSlot = (firstSlot == 9) ? 0 : (firstSlot + 1);
					}

					cursor = wrapIndex(++cursor, 16);
					nameCursor2 = 64;
					needsRedraw = true;
				} else {
					if (isKeyDown(1) && !hasBattle) {
						playSound(10);
						if (cursor == firstSlot) {
							firstSlot = (firstSlot == 0) ? 9 : (firstSlot - 1);
						}

						cursor = wrapIndex(--cursor, 16);
						nameCursor2 = 64;
						needsRedraw = true;
					} else {
						if (isKeyDown(64) && !hasBattle) {
							playSound(10);

							// (x + 2) % 3 steps back one place modulo 3 without a negative
							// remainder, so 0 goes to 2.
							subMenuIndex = (subMenuIndex + 2) % 3;
							needsRedraw = true;
						} else {
							if (isKeyDown(4) && !hasBattle) {
								playSound(10);

								subMenuIndex = (subMenuIndex + 1) % 3;
								needsRedraw = true;
							}
						}
					}
				}
			}

			// && binds tighter than ||. This reads as (8192 and not simulated) or (256 and no
			// battle).
			if (isKeyDown(8192) && !autoSort || isKeyDown(256) && !hasBattle) {
				if (isKeyDown(256)) {
					playSound(9);

					// Entries 11..15 carry a chosenFlags byte at cursor - 11. In simulated play
					// flagged entries cannot be picked, and neither can any entry whose cardRanks
					// value reaches 16. The break leaves the whole case, skipping the redraw and
					// the 512 check.
					if (autoSort && cursor >= 11 && chosenFlags[cursor - 11] == 1 || cardRanks[cursor] >= 16) {
						break;
					}

					if (hoverIndex2 == -1) {
						hoverIndex2 = cursor;
					} else {
						if (hoverIndex2 != cursor) {
							moveSlot(hoverIndex2, cursor);
							// Entries from 11 up read a role from the low three bits of byte 7 of
							// their 14-byte gameMap record; entry 12 reads byte 175. Lower entries
							// read the team player's role.
							boolean firstIsZero = (hoverIndex2 >= 11) ? ((gameMap[7 + hoverIndex2 * 14] & 7) == 0)
									: (Match.teams[0].players[hoverIndex2].position == 0);

							boolean secondNonZero = true;
							if (cursor >= 11) {
								secondNonZero = ((gameMap[7 + cursor * 14] & 7) != 0);
							}
							// Processing continues only when both entries agree on a zero role. An
							// entry below 11 in the second position always counts as nonzero.
							// Returning here leaves hoverIndex2 set and skips the redraw.
							if (firstIsZero) {
								if (secondNonZero) {
									return;
								}
							} else if (!secondNonZero) {
								return;
							}

							// In modes 1 and 2, a cardState of 2 travels with the swap. Moving it
							// between an entry below 11 and one from 11 up turns it into
							// chosenFlags 1 on the higher entry, and a set flag turns back into
							// cardState 2.
							if (playMode == 1 || playMode == 2) {
								if (!autoSort) {
									if (hoverIndex2 < 11) {
										if (cursor >= 11) {
											if (Match.player2.players[hoverIndex2].cardState == 2) {
												chosenFlags[cursor - 11] = 1;
												Match.player2.players[hoverIndex2].cardState = 0;
											} else {
												if (chosenFlags[cursor - 11] == 1) {
													chosenFlags[cursor - 11] = 0;
													Match.player2.players[hoverIndex2].cardState = 2;
												}
											}
										}
									} else {
										if (hoverIndex2 >= 11 && cursor < 11) {
											if (Match.player2.players[cursor].cardState == 2) {
												chosenFlags[hoverIndex2 - 11] = 1;
												Match.player2.players[cursor].cardState = 0;
											} else {
												if (chosenFlags[hoverIndex2 - 11] == 1) {
													chosenFlags[hoverIndex2 - 11] = 0;
													Match.player2.players[cursor].cardState = 2;
												}
											}
										}
									}
								}
							}

							hoverIndex2 = -1;
						} else {
							if (hoverIndex2 == cursor) {
								hoverIndex2 = -1;
								needsRedraw = true;
							}
						}
					}

					needsRedraw = true;
				} else {
					if (!hasBattle) {
						try {
							stopTrack();
						} catch (Exception ignored) {
						}
						playSound(9);
					}

					// hasBattle is only set in playMode 1 or 2 outside simulation. While it holds,
					// navigation is ignored and the next 4096 press only clears it.
					hasBattle = (hasMatchedTile() && !autoSort && (playMode == 1 || playMode == 2));

					if (!hasBattle) {
						connectionMode = 0;
						hoverIndex2 = -1;
						firstSlot = 0;
						if (chapter == 2 && choiceCount >= 3 && !canContinue) {
							// Clears bytes 5 and 6 of each row in whole groups of four; 32 cells
							// give 8 groups covering rows 0..31.
							for (int group = 0; group < boardCellCount / 4; group++) {
								for (int slot = 0; slot < 4; slot++) {
									boardCells2[(group << 2) + slot][5] = 0;
									boardCells2[(group << 2) + slot][6] = 0;
								}
							}
						}

						setScreen(6);

						subMenuIndex = 0;
					}
				}
			}

			// The test is > 0, so a pick at entry 0 is not cleared here.
			if (isKeyDown(512) && hoverIndex2 > 0) {
				hoverIndex2 = -1;
				needsRedraw = true;
			}
			break;

		case 101:
			lastButton = 101;
			compactMode = false;
			isFrameReady = true;

			if (bonusPoints == 2) {
				try {
					stopTrack();
				} catch (Exception ignored) {
				}
			}
			if ((isKeyDown(16)) && (!inMenu)) {
				switch (cursor) {
				case 0:
					playSound(10);
					cursor = 1;
					break;
				case 1:
					playSound(10);
					cursor = 2;
					break;
				case 2:
					playSound(10);
					cursor = 0;
					break;
				case 3:
					playSound(10);
					cursor = 6;
					break;
				case 4:
					playSound(10);
					cursor = 5;
					break;
				case 5:
					playSound(10);

					if (hasLink)
						cursor = 7;
					else
						cursor = 4;
					break;
				case 6:
					playSound(10);

					if (hasLink)
						cursor = 7;
					else
						cursor = 0;
					break;
				case 7:
					playSound(10);
					cursor = 4;
				}

				drawPending = true;
				return;
			}

			if ((isKeyDown(1)) && (!inMenu)) {
				switch (cursor) {
				case 0:
					playSound(10);
					cursor = 2;
					break;
				case 1:
					playSound(10);
					cursor = 0;
					break;
				case 2:
					playSound(10);
					cursor = 1;
					break;
				case 6:
					playSound(10);
					cursor = 3;
					break;
				case 5:
					playSound(10);
					cursor = 4;
					break;
				case 7:
					playSound(10);
					cursor = 5;
					break;
				case 3:
					playSound(10);

					if (hasLink)
						cursor = 7;
					else
						cursor = 6;
					break;
				case 4:
					playSound(10);

					if (hasLink)
						cursor = 7;
					else
						cursor = 6;
				}

				drawPending = true;
				return;
			}

			if ((isKeyDown(4)) && (!inMenu)) {
				switch (cursor) {
				case 0:
					playSound(10);
					cursor = 4;
					break;
				case 3:
					playSound(10);
					cursor = 6;
					break;
				case 4:
					playSound(10);
					cursor = 3;
					break;
				case 1:
					playSound(10);
					cursor = 4;
					break;
				case 2:
					playSound(10);
					cursor = 5;
					break;
				case 5:
					playSound(10);
					cursor = 6;
				}

				drawPending = true;
				return;
			}

			if ((isKeyDown(64)) && (!inMenu)) {
				switch (cursor) {
				case 6:
					playSound(10);
					cursor = 5;
					break;
				case 5:
					playSound(10);
					cursor = 2;
					break;
				case 3:
					playSound(10);
					cursor = 4;
					break;
				case 4:
					playSound(10);
					cursor = 1;
				}

				drawPending = true;
				return;
			}
			if ((isKeyDown(4096)) && (!inMenu)) {
				playSound(9);
				startupStage = 1;

				changeScreen(124);
				inMenu = false;
				return;
			}

			if ((isKeyDown(8448)) && (!inMenu)) {
				try {
					if (bonusPoints != 6) {
						stopTrack();
					}
				} catch (Exception ignored) {
				}
				savedCursor = cursor;

				playSound(9);
				inMenu = true;
				lastKeyMask = currentScreen;
				flipped = true;
				needsRedraw = true;

				if (cursor == 0) {
					cursorCol = 15;
					colBase = 8;
					cursorRow = 1;

					changeScreen(103);

					playMode = 0;
					difficulty3 = 1;
					chapter = -1;
					return;
				}

				if (cursor == 1) {
					autoSolve = true;

					changeScreen(103);

					playMode = 0;

					return;
				}

				if (cursor == 4) {
					choiceCount = 0;
					difficulty3 = 0;

					playMode = 2;
					isTimerVisible = isTimerRunning = false;
					gameMode = 1;

					changeScreen(129);
					return;
				}
				if (cursor == 5) {
					demoMode = true;
					difficulty3 = 0;
					playMode = 0;

					// timeLimits is scaled as minutes: 3 gives 3 * 60 * 1000 = 180000 ms.
					timeLeftMs = (timeLimits[0] * 60 * 1000);
					isTimerVisible = isTimerRunning = true;
					changeScreen(123);

					chapter = -1;
					compactMode = true;
					return;
				}

				if (cursor == 2) {
					difficulty3 = 0;

					gameMode = 0;
					changeScreen(129);

					return;
				}

				if (cursor == 6) {
					playMode = 0;
					inMenu = true;

					loadCharacter(0, 1, 0);
					loadCharacter(1, 10, 0);

					connectionMode = 2;
					coins = randomRange(0, 2);
					setScreen(6);
					if (Match.tutorialRound == 0) {
						Match.gameMode = 2;
					} else {
						Match.gameMode = 1;
					}

					if (bonusPoints == 6) {
						try {
							stopTrack();
						} catch (Exception ignored) {
						}
					}

					changeScreen(131);

					return;
				}

				if (cursor == 3) {
					changeScreen(120);

					return;
				}

				if (cursor == 7) {
					try {
						if (hasLink) {
							if (bonusPoints == 6) {
								stopTrack();
							}
							// Sleeps one second in this call before StoreLinkTask starts on its own
							// thread.
							Thread.sleep(1000L);
							Thread newThread = new Thread(new StoreLinkTask());
							newThread.start();
						}
					} catch (Exception ignored) {
					}
				} else if (cursor == 8) {
					try {
						releaseResources();
						System.gc();
						Thread.sleep(200L);
						Thread.yield();
						stopTrack();

					} catch (Exception ignored) {
					}
					changeScreen(133);

					cursor = 0;
					return;
				}
			}
			break;

		case 102:
			// When entered from the settings menu (lastButton 120), 4096 confirms instead of 8448.
			// The 4096 branch below therefore only runs for other origins.
			if ((lastButton != 120 && isKeyDown(8448)) || (lastButton == 120 && isKeyDown(4096))) {
				playSound(9);
				inMenu = true;

				lastKeyMask = currentScreen;
				needsRedraw = true;
				saveOrLoadGame(true);

				// A hudRow of 2 stands for a random pick and is resolved before the characters
				// load. coins uses 3 and mapSize uses 2 the same way.
				if (hudRow == 2) {
					hudRow = randomRange(0, 1);
				}

				if (coins == 3) {
					coins = randomRange(0, 2);
				}

				if (mapSize == 2) {
					mapSize = randomRange(0, 1);
					if (mapSize != 0 && hudRow == 2)
						hudRow = 1;
				}

				if (hudRow == 2)
					hudRow = randomRange(0, 1);

				// choiceIndex 0..3 packs one variant bit per side: / 2 for side 0 and % 2 for side
				// 1. So 2 gives variants 1 and 0.
				loadCharacter(0, choiceIds[0], choiceIndex / 2);
				loadCharacter(1, choiceIds[1], choiceIndex % 2);

				if (lastButton == 120) {
					changeScreen(lastButton);
					saveOrLoadGame(true);
				} else {
					if (playMode == 0) {
						modeIndex = 2;
						lives = 5;
						colCount = 5;

						changeScreen(105);
					} else {
						changeScreen(103);
					}

					if (offsetX == 3) {
						offsetX = randomRange(0, 3);
					}

					if (langCode == 5) {
						while ((langCode = randomRange(0, 4)) != 0) {
						}
					}
					timeLeftMs = (timeLimits[savedLevel] * 60 * 1000);
					if (playMode == 0)
						isTimerVisible = isTimerRunning = (resumeFlag == 0);
				}
			} else {
				if ((isKeyDown(4096))) {
					playSound(9);
					inMenu = true;

					lastKeyMask = currentScreen;
					needsRedraw = true;
					if (lastButton == 120) {
						changeScreen(lastButton);

					} else {
						changeScreen(playMode == 0 ? 104 : 129);
					}
				}
			}
			break;

		case 103:
			if (playMode == 1 || playMode == 2) {
				if (isKeyDown(2048)) {
					playSound(9);
					animating = !animating;
					needsRedraw = true;
					if (animating) {
						allowSameItem = false;
						lastSelected = -1;
						cursor = 0;
						boardPos = 0;
						cursorGroup = 0;
					}
				} else if (isKeyDown(8192)) {
					playSound(9);
					try {
						Thread.sleep(800L);
					} catch (Exception ignored) {
					}
					inMenu = true;
					needsRedraw = true;
					if (cursorIndex == boardCellCount && animating) {
						choiceIds[0] = currentCell;

						changeScreen((chapter > 2) ? 122 : 111);

					} else {
						isLocked2 = true;

						if (cursorIndex == 0 && animating) {
							if (!allowSameItem) {
								currentCell = randomRange(0, boardCellCount - 1);
								assignment[currentCell] = (byte) lastSelected;
								cursorIndex++;
							}
						}

						assignSlots(true, boardCellCount);
						lastSelected = -1;
						if (!animating) {
							animating = true;
							boardPos = currentCell;
						}
					}
				}
			}

			// These two tests split input three ways. Without compactMode, a 256 press, or an 8192
			// press in playMode 0, skips straight to the confirm path after this block. In
			// compactMode, a 256 or 8192 press on an entry that isUnlocked reports locked reaches the
			// compact confirm code below. Everything else is navigation and ends at the break.
			if ((!isKeyDown(256)) && ((!isKeyDown(8192)) || (playMode != 0)) || compactMode) {
				if (!isKeyDown(256) && !isKeyDown(8192) || !compactMode
						|| isUnlocked(boardCells[cursorRow][cursorCol])) {
					if (isKeyDown(4096)) {
						playSound(9);
						inMenu = true;
						needsRedraw = true;
						cheatMode = true;
						drawPending = true;
						inMenu = false;
						if (autoSolve) {
							changeScreen(101);
							return;
						}
						if (cursorStep > 0) {
							cursorStep--;
							// lineOffsets keeps one row/column pair per step, at 2 * step and 2
							// * step + 1. Step 1 uses indices 2 and 3.
							cursorRow = lineOffsets[(cursorStep << 1)];
							cursorCol = lineOffsets[((cursorStep << 1) + 1)];
							loadCharacter(cursorStep, boardCells[cursorRow][cursorCol], 0);
							return;
						}
						if (animating) {
							animating = false;
							return;
						}
						changeScreen((playMode == 0) ? 101 : 102);

						return;
					}

					if (isKeyDown(85)) {
						playSound(10);
						if (animating) {
							if (chapter <= 2) {
								// Up to chapter 2 the board is boardCellCount / 4 rows of 4, and
								// boardPos is the first cell of the row. 32 cells give 8 rows, and
								// row 3 starts at 12.
								boardPos = (cursor = moveCursor(64, 4, cursor, boardCellCount >> 2, false)) << 2;
								cursorGroup = moveCursor(1, 16, cursorGroup, 4, true);
							} else {
								cursor = moveCursor(64, 4, cursor, 2, true);
								if (isKeyDown(68)) {
									// Later chapters split the board into two halves of
									// boardCellCount / 2 cells. Switching halves keeps the offset
									// inside the half: with 32 cells, boardPos 5 and cursor 1 give
									// 16 + 5 = 21.
									boardPos = cursor * (boardCellCount >> 1) + boardPos % (boardCellCount >> 1);
								}
								if (isKeyDown(1) && boardPos == cursorGroup + cursor * (boardCellCount >> 1)) {
									boardPos--;
									// Left and right wrap inside the current half. Stepping below
									// its first cell goes to its last, and stepping past its last
									// goes to its first.
									if (boardPos < cursor * (boardCellCount >> 1)) {
										boardPos = (cursor + 1) * (boardCellCount >> 1) - 1;
									}
								} else {
									if (isKeyDown(16) && (boardPos == cursorGroup + cursor * (boardCellCount >> 1) - 3
											|| boardPos == cursorGroup + cursor * (boardCellCount >> 1) + 13)) {
										boardPos++;
										if (boardPos > (cursor + 1) * (boardCellCount >> 1) - 1) {
											boardPos = cursor * (boardCellCount >> 1);
										}
									}
								}
								cursorGroup = moveCursor(1, 16, cursorGroup, boardCellCount >> 1, true);
							}
						} else if (cursorStep < 2) {
							needsRedraw = true;

							if (isKeyDown(16)) {
								// Counts filled cells (not -1) among the four rows from rowBase in
								// this column, so vertical moves wrap within the filled rows only.
								int filled = 0;
								for (int row = 0; row < 4; row++) {
									if (boardCells[(rowBase + row)][cursorCol] != -1) {
										filled++;
									}
								}

								cursorRow++;
								if (cursorRow - rowBase > filled - 1) {
									cursorRow = rowBase;
								}
								// Columns 24..31 do not call pickSecondTile on vertical moves.
								if (boardCells[cursorRow][cursorCol] != -1 && (cursorCol < 24 || cursorCol > 31)) {
									pickSecondTile();
								}
							} else if (isKeyDown(1)) {
								int filled = 0;
								for (int row = 0; row < 4; row++) {
									if (boardCells[(rowBase + row)][cursorCol] != -1) {
										filled++;
									}
								}

								cursorRow--;
								if (cursorRow - rowBase < 0) {
									cursorRow = rowBase + filled - 1;
								}
								if (boardCells[cursorRow][cursorCol] != -1 && (cursorCol < 24 || cursorCol > 31)) {
									pickSecondTile();
								}
							} else if (isKeyDown(4)) {
								cursorCol++;
								// Columns form pages of 8 starting at colBase. Stepping right onto
								// an empty cell jumps to the next page, wrapping to minCol at
								// maxCol, then walks back to the nearest filled cell. Crossing a
								// page edge during that walk moves up a row instead.
								if (cursorCol < colBase + 8 && boardCells[cursorRow][cursorCol] == -1) {
									cursorCol = colBase + 8;
									if (cursorCol >= maxCol) {
										cursorCol = minCol;
									}
									colBase = cursorCol;
									while (boardCells[cursorRow][cursorCol] == -1) {
										cursorCol--;
										if (((cursorCol + 1) % 8 == 0)) {
											cursorCol++;
											cursorRow--;
										}
									}
								} else if (cursorCol % 8 == 0) {
									colBase = cursorCol;
									if (colBase > maxCol) {
										colBase = minCol;
										cursorCol = minCol;
									}
									while (boardCells[cursorRow][cursorCol] == -1) {
										cursorCol--;
										if (((cursorCol + 1) % 8 == 0)) {
											cursorCol++;
											cursorRow--;
										}
									}
								}

								if (boardCells[cursorRow][cursorCol] != -1) {
									pickSecondTile();
								}
							} else if (isKeyDown(64)) {
								cursorCol--;
								if ((cursorCol + 1) % 8 == 0) {
									colBase -= 8;
									if (colBase < minCol) {
										cursorCol = colBase = maxCol - 8 + 1;
										cursorCol = maxCol;
									}
									if (colBase < 0) {
										cursorCol = colBase = maxCol - 8 + 1;
										cursorCol = maxCol;
										while (boardCells[cursorRow][cursorCol] == -1) {
											cursorCol--;
											if (((cursorCol + 1) % 8 == 0)) {
												cursorCol += 8;

												cursorRow--;
											}
										}
									} else if (colBase >= 0) {
										while (boardCells[cursorRow][cursorCol] == -1) {
											cursorCol--;
											if (((cursorCol + 1) % 8 == 0)) {
												cursorCol += 8;

												cursorRow--;
											}
										}
									}
								}

								if (boardCells[cursorRow][cursorCol] == -1) {
									int startCol = cursorCol;
									while (boardCells[cursorRow][cursorCol] == -1) {
										cursorCol--;
										if (cursorCol < colBase - 8) {
											cursorCol = startCol;

											cursorRow--;
										}
									}
								}

								if (boardCells[cursorRow][cursorCol] != -1) {
									pickSecondTile();
								}
							}

							if (autoSolve) {
								loadCharacter(0, boardCells[cursorRow][cursorCol], 0);
								choiceIds[0] = boardCells[cursorRow][cursorCol];
								return;
							}
							loadCharacter(cursorStep, boardCells[cursorRow][cursorCol], 0);
							choiceIds[cursorStep] = boardCells[cursorRow][cursorCol];
						}
					} else if (isKeyDown(130)) {
						if (playMode == 0) {
							bottomLine = barRight;
							isRotated = true;
						}
						if (cursorStep < 2) {
							if (maxCol - minCol > 7) {
								needsRedraw = true;

								if (isKeyDown(2)) {
									if (cursorCol >= colBase && colBase < maxCol - 7) {
										colBase += 8;
									} else {
										colBase = minCol;
									}

									cursorRow = 0;
								} else if (isKeyDown(128)) {
									if (cursorCol >= colBase && colBase > minCol) {
										// A page starting at 7 steps back by 7 so the first page
										// starts at 0: 15, then 7, then 0.
										colBase -= (colBase == 7 ? 7 : 8);
									} else {
										// Wraps to the last page, which starts at maxCol - 7.
										colBase = maxCol - 7;
									}

									cursorRow = 0;
								}

								cursorCol = colBase;
								rowBase = cursorRow;

								pickSecondTile();

								if (autoSolve) {
									loadCharacter(0, boardCells[cursorRow][cursorCol], 0);
									choiceIds[0] = boardCells[cursorRow][cursorCol];
									return;
								}
								loadCharacter(cursorStep, boardCells[cursorRow][cursorCol], 0);
								choiceIds[cursorStep] = boardCells[cursorRow][cursorCol];
							}
						}
					}
					break;
				}

				// Compact-mode confirm. With nothing picked yet, screen 212 picks the entry first.
				playSound(9);
				if (hoverIndex2 == -1) {
					changeScreen(212);
					return;
				}
				inMenu = true;
				needsRedraw = true;
				if (autoSolve) {
					autoSolve = true;

					advanceRound();
					connectionMode = 0;

					levelIndex = savedLevel;

					timeLeftMs = (timeLimits[levelIndex] * 60 * 1000);

					resumeFlag = 1;
					isTimerRunning = true;
					isTimerVisible = true;

					hudRow = 0;
					offsetX = 0;
					coins = 3;
					mapSize = 0;

					setScreen(6);
					// An invalid pair falls back to variant 0 on both sides.
					if (!isValidPair(choiceIds[0], choiceIds[1])) {
						choiceIndex = 0;
					}
					// In playMode 0 choiceIds hold ids directly; in other modes they index
					// assignment.
					loadCharacter(0, (playMode == 0) ? choiceIds[0] : assignment[choiceIds[0]], choiceIndex / 2);
					loadCharacter(1, (playMode == 0) ? choiceIds[1] : assignment[choiceIds[1]], choiceIndex % 2);
					return;
				}
				lineOffsets[(cursorStep << 1)] = cursorRow;
				lineOffsets[(cursorStep << 1) + 1] = cursorCol;
				choiceIds[cursorStep] = boardCells[cursorRow][cursorCol];
				if (cursorStep == 0 && connectionMode != 2 && connectionMode != 2) {
					cursorStep++;

					colBase = (cursorCol / 8 << 3);
					cursorRow = 2;
					cursorCol = 2;
					colBase = 0;

					lineOffsets[2] = cursorRow;
					lineOffsets[3] = cursorCol;

					choiceIds[1] = boardCells[cursorRow][cursorCol];
					loadCharacter(cursorStep, choiceIds[1], 0);
					return;
				}
				break;
			}

			if (bonusPoints == 6 && autoSolve) {
				try {
					stopTrack();
				} catch (Exception ignored) {
				}
			}

			if (!isUnlocked(boardCells[cursorRow][cursorCol])) {
				playSound(9);
			}
			inMenu = true;

			if (!isUnlocked(boardCells[cursorRow][cursorCol])) {
				needsRedraw = true;
				if (autoSolve) {
					autoSolve = true;

					advanceRound();
					connectionMode = 0;

					levelIndex = savedLevel;

					timeLeftMs = (timeLimits[levelIndex] * 60 * 1000);

					resumeFlag = 1;
					isTimerRunning = true;
					isTimerVisible = true;

					hudRow = 0;
					offsetX = 0;
					coins = 3;
					mapSize = 0;

					setScreen(6);
					if (!isValidPair(choiceIds[0], choiceIds[1])) {
						choiceIndex = 0;
					}
					loadCharacter(0, (playMode == 0) ? choiceIds[0] : assignment[choiceIds[0]], choiceIndex / 2);
					loadCharacter(1, (playMode == 0) ? choiceIds[1] : assignment[choiceIds[1]], choiceIndex % 2);
					return;
				}
				if ((playMode == 1) || (playMode == 2)) {
					// l is the number of cells per row: 4 up to chapter 2, otherwise half the
					// board. A cell index is cursor * l + cursorGroup, so with 32 cells in chapter
					// 3, cursor 1 and group 3 give 19.
					int l = chapter <= 2 ? 4 : boardCellCount >> 1;

					if (animating) {
						if (lastSelected == -1) {
							lastSelected = cursor * l + cursorGroup;
							allowSameItem = true;
						} else if (playMode == 1) {
							swapAssignment((byte) lastSelected, (byte) (cursor * l + cursorGroup));
						} else {
							if (cursor == 0) {
								swapAssignment((byte) lastSelected, (byte) (cursor * l + cursorGroup));
							}
						}
					} else {
						animating = true;
						lastSelected = boardCells[cursorRow][cursorCol];
						cursor = 0;

						allowSameItem = false;
						// Finds the first unassigned slot (-1). When none is left, the selection
						// stays without a move.
						int freeSlot = 0;
						while ((freeSlot < boardCellCount) && (assignment[freeSlot] != -1))
							freeSlot++;
						if (freeSlot != boardCellCount) {
							swapAssignment((byte) lastSelected, (byte) freeSlot);
							cursor = freeSlot / l;
							cursorGroup = freeSlot % l;
							if (l > 4) {
								boardPos = cursorGroup;
							}
						}
					}

					loadLongNames();
				} else {
					if (isUnlocked(boardCells[cursorRow][cursorCol])) {
						break;
					}
					lineOffsets[(cursorStep << 1)] = cursorRow;
					lineOffsets[(cursorStep << 1) + 1] = cursorCol;
					choiceIds[cursorStep] = boardCells[cursorRow][cursorCol];
					if (cursorStep == 0) {
						if (connectionMode == 2 || connectionMode == 2) {
							break;
						}
						cursorStep++;

						colBase = (cursorCol / 8 << 3);
						cursorRow = 2;
						cursorCol = 2;
						colBase = 0;

						lineOffsets[2] = cursorRow;
						lineOffsets[3] = cursorCol;

						choiceIds[1] = boardCells[cursorRow][cursorCol];
						loadCharacter(cursorStep, choiceIds[1], 0);
					} else {
						choiceIndex = 1;

						loadCharacter(0, choiceIds[0], choiceIndex / 2);
						loadCharacter(1, choiceIds[1], choiceIndex % 2);

						// Side 1 reloads with variant 1 when both sides resolve to the same
						// palette index.
						if (paletteIndices[0] == paletteIndices[1]) {
							choiceIndex = 1;
							loadCharacter(1, choiceIds[1], 1);
						}

						changeScreen(104);
						return;
					}
				}
			}
			break;

		case 104:
			if (isKeyDown(8448)) {
				playSound(9);
				inMenu = true;

				lastKeyMask = currentScreen;
				colorA = 4474111;
				colorAIndex = dimColor(4474111);
				bottomColorIndex = 16776960;
				blinkTicks = dimColor(16776960);
				if (demoMode) {
					connectionMode = 0;
					pendingCommand = randomRange(0, 1);
					try {
						if (isHudVisible) {
							stopTrack();
						}
					} catch (Exception ignored) {
					}
					setScreen(6);
				} else if (playMode == 0) {
					changeScreen(102);
				} else {
					modeIndex = 2;
					lives = 5;
					colCount = 5;
					changeScreen(105);
				}

				// Ranks reset to 0..15 in order. answers survives later passes because correct
				// stays 3 from here on, and the previous prevFlag moves to savedFlag.
				for (int rank = 0; rank < 16; rank++) {
					cardRanks[rank] = backupRanks[rank] = (byte) rank;
				}
				if (correct != 3) {
					for (int rank = 0; rank < answers.length; rank++) {
						answers[rank] = -1;
					}
				}
				dirty4 = false;
				answering = false;
				savedFlag = prevFlag;
				correct = 3;
				prevFlag = 3;
			} else if (isKeyDown(4096)) {
				playSound(9);
				inMenu = true;

				lastKeyMask = currentScreen;
				if (playMode == 0) {
					changeScreen(103);
				} else if ((playMode == 1) || (playMode == 2)) {
					changeScreen(116);
				}
			} else if (isKeyDown(68)) {
				playSound(10);

				if (isKeyDown(64)) {
					choiceIndex = (choiceIndex - 1);
				} else {
					choiceIndex = (choiceIndex + 1);
				}

				choiceIndex = wrapIndex(choiceIndex, 4);

				loadCharacter(0, (playMode == 0) ? (choiceIds[0]) : assignment[choiceIds[0]], choiceIndex / 2);
				loadCharacter(1, (playMode == 0) ? (choiceIds[1]) : assignment[choiceIds[1]], choiceIndex % 2);
			}
			break;

		case 105:
			if (isKeyDown(2048)) {
				isMuted = !isMuted;
			} else if (isKeyDown(12544)) {
				// 12544 combines 8192, 4096 and 256, the keys tested separately below. Only 8448
				// while simulated stays silent.
				if (!isKeyDown(8448) || !autoSort) {
					playSound(9);
				}
				lastKeyMask = currentScreen;
				inMenu = true;

				isBossActive = true;
				// Presets other than 2 derive the bias from the sliders, doubled. The shift
				// applies after the subtraction, so lives 7 gives (5 - 7) << 1 = -4 and colCount
				// 3 gives (3 - 5) << 1 = -4.
				if (modeIndex == 2) {
					Match.player2.biasX = jumpForce;
					Match.player2.biasY = friction;
				} else {
					Match.player2.biasX = (5 - lives << 1);
					Match.player2.biasY = (colCount - 5 << 1);
				}

				if ((isKeyDown(8448)) && (!autoSort)) {
					changeScreen(autoSort ? 3 : 51);

					subMenuIndex = 0;
					if (!autoSort) {
					}
				} else {
					if (isKeyDown(4096)) {
						lastButton = 105;
						changeScreen(autoSort ? 3 : playMode == 0 ? 102 : 139);
						cheatMode = true;
						drawPending = true;
					}
				}
			}

			if ((cursor == 0) && (isKeyDown(68))) {
				playSound(10);

				if (isKeyDown(4)) {
					scoreLeft = (scoreLeft + 1);
				} else {
					scoreLeft = (scoreLeft - 1);
				}

				scoreLeft = wrapIndex(scoreLeft, maxSlotCount);

				Match.player2.applyFormation(scoreLeft);

				needsRedraw = true;
			}
			if (cursor == 1) {
				modeIndex = moveCursor(64, 4, modeIndex, 5, true);

				// Every preset keeps lives + colCount at 10: 0+10, 3+7, 5+5, 7+3 and 10+0.
				if (modeIndex == 4) {
					colCount = 0;
					lives = 10;
				} else {
					if (modeIndex == 3) {
						colCount = 3;
						lives = 7;
					} else {
						if (modeIndex == 2) {
							lives = 5;
							colCount = 5;
						} else {
							if (modeIndex == 1) {
								colCount = 7;
								lives = 3;
							} else {
								if (modeIndex == 0) {
									colCount = 10;
									lives = 0;
								}
							}
						}
					}
				}
			}
			if (cursor == 2) {
				if ((isKeyDown(4)) && (lives < 10)) {
					lives = (lives + 1);
				} else {
					if ((isKeyDown(64)) && (lives > 0)) {
						lives = (lives - 1);
					}
				}
				// Recomputing the other value keeps the sum at 10. lives is held to 0..10 above,
				// so colCount stays in 0..10 too.
				colCount = (10 - lives);
			} else {
				if (cursor == 3) {
					if ((isKeyDown(4)) && (colCount < 10)) {
						colCount = (colCount + 1);
					} else {
						if ((isKeyDown(64)) && (colCount > 0)) {
							colCount = (colCount - 1);
						}
					}
					// Mirror of the lives edit; lives follows so the sum stays 10.
					lives = (10 - colCount);
				}
			}

			cursor = moveCursor(1, 16, cursor, 2, true);
			break;

		case 106:
			if (isNewGame && bossRemaining != 1) {
				isNewGame = false;
				clipReset = true;

				bonusActive = false;
				cursorMin = 0;

				if (bossRemaining == 1) {
					Match.kickoffTeam = 1 - Match.kickoffTeam;

					Match.player2.attacksRight = (!Match.player2.attacksRight);
					Match.opponent.attacksRight = (!Match.opponent.attacksRight);

					setScreen(4);

					Match.startEvent(2, Match.kickoffTeam, 0, 1536);
					resumeMatch();
					return;
				}
				if (playMode == 0) {
					// recordBufferB holds three counters per id. Offset 0 counts matches where Player2
					// scored more, 1 counts equal scores, and 2 counts the rest.
					if ((Match.player2.goals > Match.opponent.goals) && (recordBufferB[3 * choiceIds[0]] < 255))
						recordBufferB[3 * choiceIds[0]] = (byte) (recordBufferB[3 * choiceIds[0]] + 1);
					else if ((Match.player2.goals == Match.opponent.goals)
							&& (recordBufferB[3 * choiceIds[0] + 1] < 255)) {
						recordBufferB[3 * choiceIds[0] + 1] = (byte) (recordBufferB[3 * choiceIds[0] + 1] + 1);
					} else if (recordBufferB[3 * choiceIds[0] + 2] < 255) {
						recordBufferB[3 * choiceIds[0] + 2] = (byte) (recordBufferB[3 * choiceIds[0] + 2] + 1);
					}
				} else {
					// Through 3 - checksum, checksum 3, 2 and 1 map to offsets 0, 1 and 2, the
					// same layout as the playMode 0 branch.
					if (Match.player2.goals > Match.opponent.goals)
						checksum = 3;
					else if (Match.player2.goals == Match.opponent.goals)
						checksum = 2;
					else {
						checksum = 1;
					}
					if (countBuffer == null)
						countBuffer = new byte[10];
					for (int index = 0; index < 10; index++) {
						if (choiceCount == 0) {
							countBuffer[index] = (byte) (randomRange(-1, 1) * 100);
						} else {
							byte sample = (byte) randomRange(-1, 1);
							// This is a running mean over choiceCount earlier samples, scaled by
							// 100. Two earlier rounds averaging 50 plus a new sample of 1 give
							// (100 + 50 * 2) / 3 = 66. Results stay within -100..100, so they fit
							// a byte.
							countBuffer[index] = (byte) ((sample * 100 + countBuffer[index] * choiceCount) / (choiceCount + 1));
						}
					}

					if (recordBufferB[3 * assignment[choiceIds[0]] + 3 - checksum] < 255) {
						recordBufferB[(3 * assignment[choiceIds[0]] + 3 - checksum)] = (byte) (recordBufferB[(3 * assignment[choiceIds[0]] + 3 - checksum)] + 1);
					}

					if (playMode == 1) {
						buildCandidates();
						// In chapter 2, rounds 0 and 1 advance normally. At round 2 canContinue is
						// set, and the count then steps 2, 1, 0 before jumping to 3 with canContinue
						// cleared. From 3 to 5 each round takes two results: the first sets
						// canContinue, the second advances and clears it.
						if (chapter == 2) {
							if (choiceCount == 0 && canContinue) {
								choiceCount += 3;
								canContinue = false;
							} else if (choiceCount == 2 || (choiceCount < 2 && choiceCount >= 0 && canContinue)) {
								if (canContinue)
									choiceCount--;
								canContinue = true;
							} else if (choiceCount > 2 && choiceCount < 6 && !canContinue) {
								canContinue = true;
							} else {
								choiceCount++;
								canContinue = false;
							}
						} else {
							choiceCount++;
						}

						// With cursorBase 1, round 3 is skipped.
						if ((choiceCount == 3) && (cursorBase == 1)) {
							choiceCount++;
						}
					} else {
						choiceCount++;

						countScores();
					}
				}

				if (playMode == 1) {
					saveOrLoad(true, ("cl_sav" + chapter));
				}

				saveOrLoadGame(true);
			}

			if ((isKeyDown(2048)) && (!demoMode) && (bossRemaining != 1)) {
				playSound(10);
				bonusActive = !bonusActive;
				needsRedraw = true;
			}

			// Stops the track, waits 300 ms, and sets bonusPoints 9 before playing sound 9, then
			// waits 900 ms. All of this blocks within this call.
			if (isKeyDown(8448)) {
				try {
					stopTrack();
					Thread.sleep(300L);
					bonusPoints = 9;

					playSound(9);
					Thread.sleep(900L);
				} catch (Exception ignored) {
				}
				if (bossRemaining == 1) {
					Match.kickoffTeam = 1 - Match.kickoffTeam;

					Match.player2.attacksRight = (!Match.player2.attacksRight);
					Match.opponent.attacksRight = (!Match.opponent.attacksRight);

					setScreen(4);

					Match.startEvent(2, Match.kickoffTeam, 0, 1536);
					resumeMatch();
					return;
				} else if (playMode == 0) {
					changeScreen(101);
				} else if (playMode == 1) {
					changeScreen(115);
				} else if (playMode == 2) {
					changeScreen(122);
				} else {
					changeScreen(101);
				}
			}

			if (bonusActive) {
				cursorMin = moveCursor(4, 4, cursorMin, 2, true);
			}
			if (((bonusActive) && (isKeyDown(4))) || ((isKeyDown(2048)) && (bossRemaining != 1) && (!demoMode))) {
				scrollOffset = 128;
			}
			break;

		case 110:
			cursor = moveCursor(1, 16, cursor, 2, true);

			// Arriving from 2012, 129 or 123 without a resumable run (canBack and choiceCount >=
			// 0), the screen acts on its own. From 2012 or 129 it confirms entry 0; from 123 it
			// goes back. Neither plays a sound.
			boolean forcedStart = ((previousState == 2012 || previousState == 129) && !(canBack && choiceCount >= 0));

			boolean forcedBack = ((previousState == 123) && !(canBack && choiceCount >= 0));

			if ((forcedStart) || (forcedBack)) {
				isAnimating = true;
				if ((forcedStart)) {
					cursor = 0;
				}
			}

			if ((isKeyDown(4096)) || (forcedBack)) {
				if (!forcedBack) {
					playSound(9);
				}
				isAnimating = true;
				changeScreen(129);

				return;
			}

			if ((isKeyDown(8448)) || (forcedStart)) {
				canShowMenu = true;
				if (!forcedStart) {
					playSound(9);
				}

				if (cursor == 0) {
					if (!forcedStart) {
						for (int i = 0; i < 11; i++) {
							Match.player2.players[i].cardState = 0;
						}
						syncRedCards(true, playMode, chapter);
					}
					if (chapter <= 2) {
						if ((canBack && choiceCount >= 0)) {
							changeScreen(139);
						} else {
							// Chapter 1 uses 16 cells, the others 32.
							boardCellCount = chapter == 1 ? 16 : 32;
							resetCells();
							flagD = false;
							canContinue = false;
							changeScreen(123);
						}
					} else {
						if ((canBack && choiceCount >= 0)) {
							changeScreen(139);
						} else {
							isLocked = true;
							pendingSub = 3;
							// cursorBase 0 gives 32 cells, and 1 gives 16.
							boardCellCount = 32 - (cursorBase << 4);

							allocateSchedule();
							clearSlotTeams();
							resetStats();
							buildSchedule();

							changeScreen(123);
						}
					}

					lastButton = 110;
					isReady = true;

					pendingSub = 3;
					clearBuffers();
					return;
				}

				if ((canBack && choiceCount >= 0)) {
					changeScreen(114);
					loadCharacter(0, assignment[currentCell], 0);

					if ((playMode == 1) || (playMode == 2)) {
						syncRedCards(false, playMode, chapter);

						for (int i = 0; i < 11; i++) {
							Match.player2.players[i].cardState = getRedCard(i, playMode, chapter);
						}
					}
				}
			}
			break;

		case 111:
			if (choiceCount == 0) {
				// Round 0 pairs neighbours. An even cell c meets c + 1 and an odd one meets c - 1,
				// so 4 and 5 meet.
				menuIndex = currentCell + (currentCell % 2 == 0 ? 1 : -1);
			} else {
				if (choiceCount == 1) {
					// Round 1 pairs across the halves of each block of four. For 5, 5 % 4 / 2 is
					// 0, so 5 meets 7, and 7 meets 5.
					if (currentCell % 4 / 2 == 0) {
						menuIndex = (byte) (currentCell + 2);
					} else {
						menuIndex = (byte) (currentCell - 2);
					}
				} else {
					if (choiceCount == 2) {
						// Round 2 mirrors inside the block of four. Cell 5 gives 4 + 3 - 1 = 6,
						// and cell 4 gives 7.
						menuIndex = (byte) ((currentCell >> 2 << 2) + 3 - currentCell % 4);
					} else {
						if ((choiceCount < 7)) {
							if (isBlocked && ((chapter != 2 || (chapter == 2 && !canContinue)))) {
								changeScreen(112);
								return;
							}

							int link;
							// Rounds 3 to 6 scan cellLinks from chunkFive[round - 3] for at most
							// bracketLayout[7 - round] entries to find currentCell. Entries are
							// paired, so an even position meets the next entry and an odd one the
							// previous.
							for (link = 0; link < bracketLayout[7 - choiceCount] && cellLinks[chunkFive[choiceCount - 3] + link] != currentCell; link++)
								;
							menuIndex = cellLinks[(chunkFive[choiceCount - 3] + link + (link % 2 == 0 ? 1 : -1))];
						} else {
							if (choiceCount == 7) {
								if (checksum == 1) {
									changeScreen(112);
									return;
								}

								// -1 marks a finished run. The resumable checks on other screens
								// require choiceCount >= 0.
								choiceCount = -1;
								savedTheme = flagMask;

								changeScreen(113);
								hasLineText = true;
								commitSlot();
								saveOrLoadGame(true);
								playSound(4);
								return;
							}
						}
					}
				}
			}

			choiceIds[1] = menuIndex;

			loadCharacter(1, assignment[choiceIds[1]], 0);

			try {
				if (bonusPoints != 6) {
					stopTrack();
				}
			} catch (Exception ignored) {
			}
			changeScreen(114);

			break;

		case 112:
			if ((isKeyDown(8448))) {
				changeScreen(101);
				cheatMode = true;
				drawPending = true;
				inMenu = false;
			}
			break;

		case 113:
			if ((isKeyDown(8192))) {
				// The first press jumps hoverIndex to 44. Only a second press stores the record
				// and leaves.
				if (hoverIndex < 44) {
					hoverIndex = 44;
				} else {
					int slot = chapter;
					// recordHeader keeps two bytes per chapter, a 1 followed by the assigned id.
					// Chapter 3 uses indices 6 and 7.
					recordHeader[(slot << 1)] = 1;
					recordHeader[((slot << 1) + 1)] = assignment[choiceIds[0]];
					recordFlags = slot;

					changeScreen((chapter <= 2) ? 101 : 123);

					inMenu = false;
					cheatMode = true;
					drawPending = true;

					labels2 = null;

					saveOrLoad(true, ("cl_sav" + chapter));
				}
				needsRedraw = true;
				// 400 is Player.STARTED. The track also stops when bonusPoints is 6 but an
				// existing player is not started.
				if ((bonusPoints != 6) || ((musicPlayer != null) && (musicPlayer.getState() != 400))) {
					dirty2 = true;
					try {
						stopTrack();
					} catch (Exception ignored) {
					}
				}
			}
			if (playMode == 1) {
				saveOrLoad(true, ("cl_sav" + chapter));
			}

			flagMask = savedTheme;

			if ((isKeyDown(1))) {
				// scrollSpeed grows by one up to 4 and halves down to 1: 4, then 2, then 1.
				scrollSpeed = (scrollSpeed + 1);

				if (scrollSpeed > 4) {
					scrollSpeed = 4;
					break;
				}
			} else {
				if ((isKeyDown(16))) {
					scrollSpeed /= 2;
					if (scrollSpeed < 1) {
						scrollSpeed = 1;
						break;
					}
				}
			}
			break;

		case 114:
		case 126:
			if ((isKeyDown(2048)) && ((choiceCount > 0) || (canContinue))) {
				playSound(10);

				// activeCount cycles 0..3. Resetting cursorGroup keeps it inside the 0..6 range
				// used below.
				activeCount++;
				activeCount %= 4;
				cursorGroup = 0;
				needsRedraw = true;
			}
			if ((isKeyDown(8448))) {
				playSound(9);
				inMenu = true;

				if (screenId == 114) {
					if (playMode == 1) {
						// The timer runs from round 3 on. In chapter 2 it also needs canContinue or
						// round 6.
						isTimerRunning = isTimerVisible = ((choiceCount > 2) && (chapter != 2 || (canContinue || (choiceCount == 6))));
						if (choiceCount == 7) {
							choiceCount++;
							changeScreen(111);
						} else {
							changeScreen(116);

							buildMoveLog();
							flagD = choiceCount >= 3;
						}
					} else {
						// The last round in playMode 2 is boardCellCount / 2 - 1, which is 15 for
						// 32 cells.
						if (choiceCount == (boardCellCount >> 1) - 1) {
							choiceCount++;
							changeScreen(122);
						} else {
							changeScreen(116);
							setupRoundPairs();
						}
					}
					Match.homeIndex = flipped ? 0 : 1;
					Match.awayIndex = (1 - Match.homeIndex);
				} else {
					activeCount = 0;
					changeScreen(isBlocked ? 112 : 111);
				}
			} else {
				if ((isKeyDown(4096)) && (screenId == 114)) {
					playSound(9);
					inMenu = true;

					changeScreen(110);
				}
			}

			if (activeCount > 0) {
				if ((isKeyDown(1))) {
					playSound(10);

					cursorGroup = (cursorGroup <= 0 ? 6 : --cursorGroup);
				} else {
					if ((isKeyDown(16))) {
						playSound(10);

						cursorGroup = (cursorGroup >= 6 ? 0 : ++cursorGroup);
					}
				}
			} else if (playMode == 1) {
				cursor = moveCursor(64, 4, cursor, boardCellCount >> 2, false);
			} else {
				cursor = moveCursor(64, 4, cursor, 2, true);
				cursorGroup = moveCursor(1, 16, cursorGroup, (boardCellCount >> 1) - 3, true);
			}

			break;

		case 115:
			if ((isKeyDown(8448))) {
				playSound(9);
				try {
					Thread.sleep(800L);
				} catch (Exception ignored) {
				}
				inMenu = true;

				cursor = 0;
				// The ternaries nest to the right. 126 applies only in playMode 1 without canContinue
				// at round 3 + cursorBase % 2 (3 or 4); otherwise it is 111 in playMode 1, else
				// 114.
				changeScreen(choiceCount == 3 + cursorBase % 2 && playMode == 1 && !canContinue ? 126
						: playMode == 1 ? 111 : 114);
				needsRedraw = true;
			}

			break;

		case 116:
			if (isKeyDown(4096)) {
				playSound(9);
				inMenu = true;

				changeScreen(114);
			} else {
				if (isKeyDown(8448)) {
					playSound(9);

					offsetX = 0;
					coins = randomRange(0, 2);
					mapSize = randomRange(0, 1);
					hudRow = (mapSize > 0 ? 1 : 0);
					changeScreen(104);
				}
			}
			break;

		case 119:
			if ((isKeyDown(1))) {
				scrollSpeed = (scrollSpeed + 1);
				if (scrollSpeed > 4) {
					scrollSpeed = 4;
				}
			} else {
				if ((isKeyDown(16))) {
					scrollSpeed /= 2;
					if (scrollSpeed < 1) {
						scrollSpeed = 1;
					}
				}
			}
			if (isKeyDown(4096)) {
				playSound(9);
				inMenu = true;

				lastKeyMask = currentScreen;
				labels2 = null;
				currentLine = null;

				changeScreen(120);
				scrollSpeed = 2;
			}

			break;

		case 120:
			boolean shortMenu = ((connectionMode == 2) || (connectionMode == 6) || (compactMode));

			// Eight rows normally. Simulated play shows four, or two when connectionMode 2,
			// connectionMode 6 or compactMode applies.
			cursor = moveCursor(1, 16, cursor, autoSort ? (shortMenu ? 2 : 4) : 8, true);

			if ((isKeyDown(68))) {
				if (buttonIds[cursor] == 71) {
					playSound(10);

					soundOn = (canPause = !canPause);
				} else {
					if (buttonIds[cursor] == 72) {
						playSound(10);

						canLoad = (!canLoad);
						saveOrLoadGame(true);
					} else {
						if (buttonIds[cursor] == 73) {
							// The toggle happens inside the test. Turning it off stops the track;
							// turning it on plays sound 2 when simulated, else 6.
							if (!(isHudVisible = !isHudVisible)) {
								try {
									stopTrack();
								} catch (Exception ignored) {
								}
							} else {
								if (autoSort) {
									playSound(2);
								} else {
									playSound(6);
								}
							}
						} else {
							if (buttonIds[cursor] == 74) {
								if ((isScoreVisible = !isScoreVisible)) {
									try {
										stopTrack();
										try {
											Thread.sleep(500L);
										} catch (Exception ignored) {
										}
										playSound(9);
									} catch (Exception ignored) {
									}
								}
							} else {
								if (buttonIds[cursor] == 93) {
									savedLevel = moveCursor(64, 4, savedLevel, 5, false);
								} else {
									if (buttonIds[cursor] == 94) {
										difficulty = moveCursor(64, 4, difficulty, 6, false);
									}
								}
							}
						}
					}
				}
			}

			if ((isKeyDown(8448))) {
				inMenu = true;

				isBossActive = true;
				saveOrLoadGame(true);

				if (buttonIds[cursor] == 75) {
					playSound(9);
					changeScreen(121);

					scrollSpeed = 2;

					hasLineText = true;
				} else {
					if (buttonIds[cursor] == 76) {
						playSound(9);
						changeScreen(232);
						lastButton = 120;
						hasLineText = true;
					} else {
						if (buttonIds[cursor] == 77) {
							playSound(9);
							changeScreen(102);
							lastButton = 120;
						} else {
							if (buttonIds[cursor] == 78) {
								if (!isHudVisible) {
									playSound(9);
								}
								// The sprites are released and dropped before screen 119.
								if (bgSprite != null) {
									bgSprite.release();
									bgSprite = null;
								}
								if (fontSet != null) {
									fontSet.release();
									fontSet = null;
								}

								isEnemyAlive = true;
								changeScreen(119);
								hasLineText = true;
							}
						}
					}
				}
			}
			if ((isKeyDown(4096))) {
				if (bonusPoints == 2) {
					try {
						stopTrack();
					} catch (Exception ignored) {
					}
				}
				playSound(9);

				try {
					Thread.sleep(900L);
				} catch (Exception ignored) {
				}
				inMenu = true;

				isBossActive = true;
				saveOrLoadGame(true);
				if (autoSort) {
					changeScreen(3);
				} else {
					changeScreen(101);

					inMenu = false;
				}
				cheatMode = true;
				drawPending = true;
			}
			if ((isKeyDown(512)) || (isKeyDown(2048))) {
				playSound(10);

				changeScreen(121);

				scrollSpeed = 2;
				hasLineText = true;
			}
			break;

		case 121:
			if (hasHeldKey(1)) {
				scrollOffset -= scrollSpeed;
			} else {
				if (hasHeldKey(16)) {
					scrollOffset += scrollSpeed;
				}
			}
			if (isKeyDown(4096)) {
				if (bonusPoints == 2) {
					try {
						stopTrack();
					} catch (Exception ignored) {
					}
				}
				playSound(9);
				inMenu = true;

				isBossActive = true;
				saveOrLoadGame(true);
				if (autoSort) {
					changeScreen(3);
				} else {
					changeScreen(101);
					inMenu = false;
				}

				cheatMode = true;
				drawPending = true;
			}
			if ((isKeyDown(2048)) || (isKeyDown(512))) {
				playSound(10);
				inMenu = true;

				isBossActive = true;

				changeScreen(120);

				currentLine = null;
				labels2 = null;
			}
			break;

		case 122:
			savedTheme = flagMask;
			// All rounds are done. The entries at positionSlots 14 and 17 swap, as do 15 and 16.
			// currentCell is then found again as the first cell holding its old value.
			if (choiceCount == boardCellCount >> 1) {
				// Final table order: positionSlots and the player's place in buildStage.
				sortStandings();
				byte first = assignment[positionSlots[14]];
				byte second = assignment[positionSlots[15]];
				byte current = assignment[currentCell];

				assignment[positionSlots[14]] = assignment[positionSlots[17]];
				assignment[positionSlots[15]] = assignment[positionSlots[16]];
				assignment[positionSlots[17]] = first;
				assignment[positionSlots[16]] = second;
				for (int k = 0; k < boardCellCount; k++) {
					if (current == assignment[k]) {
						choiceIds[0] = k;
						currentCell = k;
						break;
					}
				}
				clearBuffers();
				resetStats();
				choiceCount = 0;
				pendingSub = 0;
				isLocked = false;
				isReady = false;

				if (buildStage == 0) {
					pendingSub = 1;

					hasLineText = true;

					changeScreen(113);

					playSound(4);
					commitSlot();
					return;
				}

				// buildStage 14 or 15 gives pendingSub -1, 16 or 17 gives 2, and anything else
				// keeps 0.
				if ((buildStage == 14) || (buildStage == 15)) {
					pendingSub = -1;
				}

				if ((buildStage == 16) || (buildStage == 17)) {
					pendingSub = 2;
				}

				changeScreen(123);

				saveOrLoad(true, ("cl_sav" + chapter));
			} else {
				if (choiceCount == 0) {
					setupRoundPairs();

					changeScreen(114);
				} else {
					// The table screen (115) shows the groups in their current order.
					sortStandings();
					changeScreen(115);
					saveOrLoad(true, ("cl_sav" + chapter));
				}
			}
			break;

		case 124:
			if ((isKeyDown(8448)) && (!inMenu)) {
				if (cursor == 0) {
					lastKeyMask = currentScreen;
					inMenu = true;

					backgroundDrawn = true;
					try {
						stopTrack();
						Thread.sleep(100L);
					} catch (Exception ignored) {
					}

					playSound(9);
					try {
						Thread.sleep(800L);
					} catch (Exception ignored) {
					}
				} else {
					playSound(9);
					changeScreen(autoSort ? 3 : 101);
					if (!autoSort) {
						inMenu = false;
					}
					cheatMode = true;
					drawPending = true;
					lastKeyMask = currentScreen;
					needsRedraw = true;

					isClickable = true;
				}
			}
			if (inMenu) {
				if (startupStage == 0) {
					// Leaves the match through the loading sequence (gameState 5) without the
					// winning-margin message, which only a finished match earns.
					bonusEnabled = false;
					prepareRound();
					bonusEnabled = true;

					// The length check covers an answers array shorter than 16.
					for (int i = 0; i < 16; i++) {
						cardRanks[i] = (byte) i;
						if ((correct != 3) && (i < answers.length))
							answers[i] = -1;
					}
					defaultSpeed = (connectionMode == 2 ? 131 : 101);
					// previousState 3 forces 101 whatever connectionMode is.
					if (previousState == 3) {
						defaultSpeed = 101;
					}
					autoSort = false;
				} else {
					// Exit: the run loop ends and the MIDlet is destroyed.
					stopRunning();
				}
			}
			cursor = moveCursor(1, 16, cursor, 2, true);

			break;

		case 129:
			cursor = moveCursor(1, 16, cursor, buttonIds.length, true);
			if ((isKeyDown(8448))) {
				playSound(9);
				inMenu = true;

				lastButton = 129;
				if (gameMode == 0) {
					// In gameMode 0, entry 0 is chapter 0, entry 1 is chapter 1 with cursorBase 1,
					// and entry 2 is chapter 2.
					if (cursor == 1) {
						choiceCount = 0;

						gameMode = 0;
						playMode = 1;
						chapter = 1;
						cursorBase = 1;
						canBack = false;
						changeScreen(110);
					} else {
						if (cursor == 0) {
							choiceCount = 0;

							playMode = 1;
							chapter = 0;
							cursorBase = 0;
							canBack = false;
							changeScreen(110);
						} else {
							if (cursor == 2) {
								choiceCount = 0;

								playMode = 1;
								chapter = 2;
								cursorBase = 0;
								canBack = false;
								changeScreen(110);
							}
						}
					}
				} else {
					if (gameMode == 1) {
						cursorBase = 0;
						// gameMode 1 numbers chapters from 3 and always uses a 32-cell board.
						chapter = (cursor + 3);

						playMode = 2;
						boardCellCount = 32;
						buildStage = 0;

						allocateSchedule();

						canBack = false;
						changeScreen(110);
					}
				}
			}
			if ((isKeyDown(4096))) {
				playSound(9);
				inMenu = true;

				changeScreen(101);
				cheatMode = true;
				drawPending = true;
			}
			break;

		case 131:
			if ((isKeyDown(8448))) {
				playSound(9);
				playMode = 0;
				inMenu = true;

				loadCharacter(0, 1, 0);
				loadCharacter(1, 10, 0);
				if (cursor == 2) {
					connectionMode = 2;
				} else {
					connectionMode = 6;
					// Entries 0 and 1 become deviceRole. Entry 2 selects connectionMode 2 and
					// leaves deviceRole unchanged.
					Match.tutorialRound = cursor;
					active = true;
				}

				coins = randomRange(0, 2);
				setScreen(6);
				if (Match.tutorialRound == 0) {
					Match.gameMode = 2;
				} else {
					Match.gameMode = 1;
				}
			} else {
				if ((isKeyDown(4096))) {
					playSound(9);
					inMenu = true;

					changeScreen(101);
					cheatMode = true;
					drawPending = true;
				}
			}
			break;

		case 139:
			if ((isKeyDown(8448))) {
				playSound(9);
				inMenu = true;

				lastKeyMask = currentScreen;
				if (cursor == 0) {
					if (previousState == 231) {
						// Screen 231 only opens this dialog with cash >= 3000. Clearing bit
						// selectedIndexB stops that entry from opening it again.
						cash -= 3000;
						flagMask &= ~(1 << selectedIndexB);
						syncLockInfo(true);
						changeScreen(231);
						syncCash(true);
					} else {
						if (previousState == 3) {
							try {
								Thread newThread = new Thread(new RatingLinkTask());
								newThread.start();
							} catch (Exception ignored) {
							}
						} else {
							if (lastButton == 110) {
								boardCellCount = chapter == 1 ? 16 : 32;

								resetCells();
								flagD = false;
								canContinue = false;
								// The record is written with choiceCount -1, the value the
								// resumable checks reject, and then the live count restarts at 0.
								choiceCount = -1;
								saveOrLoad(true, ("cl_sav" + chapter));

								choiceCount = 0;
								changeScreen(123);
								return;
							}
							if ((chapter == 2) && (choiceCount >= 3) && (!canContinue)) {
								for (int group = 0; group < boardCellCount / 4; group++) {
									for (int slot = 0; slot < 4; slot++) {
										boardCells2[((group << 2) + slot)][5] = 0;
										boardCells2[((group << 2) + slot)][6] = 0;
									}
								}
							}
							resetMatchState();
							// A 0–3 score with bossRemaining 99 hands screen 106 a match Player2
							// did not win.
							Match.player2.goals = 0;
							Match.opponent.goals = 3;
							bossRemaining = 99;

							updateGame();

							processState3();
							changeScreen(106);

							for (int q = 0; q < 11; q++) {
								if ((playMode == 1) || (playMode == 2)) {
									Match.player2.players[q].cardState = 0;
									Match.opponent.players[q].cardState = 0;
								}
							}
						}
					}

				} else if (previousState == 231) {
					changeScreen(231);
				} else if (previousState == 3) {
					changeScreen(3);
					needsRedraw = true;
					cheatMode = true;
					drawPending = true;
					isBossActive = true;
				} else {
					if (lastButton == 110) {
						changeScreen(110);
					} else {
						changeScreen(105);
					}
				}
			}

			cursor = moveCursor(1, 16, cursor, 2, true);

			break;

		case 212:
			if ((isKeyDown(4096))) {
				playSound(9);
				if (hasBattle) {
					hasBattle = false;
				} else {
					inMenu = true;

					isBossActive = true;
					changeScreen(autoSort ? 3 : 103);
					cheatMode = true;
					drawPending = true;
					hoverIndex2 = -1;
					firstSlot = 0;
					subMenuIndex = 0;
				}
			} else {
				if ((isKeyDown(16)) && (!hasBattle)) {
					playSound(10);
					if (cursor == firstSlot + 6) {
						firstSlot = (firstSlot == 9 ? 0 : firstSlot + 1);
					}
					cursor = wrapIndex(++cursor, 16);
					nameCursor2 = 64;
					needsRedraw = true;
				} else {
					if ((isKeyDown(1)) && (!hasBattle)) {
						playSound(10);
						if (cursor == firstSlot) {
							firstSlot = (firstSlot == 0 ? 9 : firstSlot - 1);
						}
						cursor = wrapIndex(--cursor, 16);
						nameCursor2 = 64;
						needsRedraw = true;
					} else {
						if ((isKeyDown(64)) && (!hasBattle)) {
							playSound(10);
							subMenuIndex = ((subMenuIndex + 2) % 3);
							needsRedraw = true;
						} else {
							if ((isKeyDown(4)) && (!hasBattle)) {
								playSound(10);
								subMenuIndex = ((subMenuIndex + 1) % 3);
								needsRedraw = true;
							}
						}
					}
				}
			}

			if ((isKeyDown(8192)) && (!autoSort) || (isKeyDown(256)) && (!hasBattle)) {
				if ((autoSort) || (hasBattle) || (isKeyDown(256))
						|| ((compactMode) && (hoverIndex2 != -1))) {
					playSound(9);
				}
				if ((isKeyDown(256))) {
					if (hoverIndex2 == -1) {
						hoverIndex2 = cursor;
						if (hoverIndex2 > 10) {
							// Entries above 10 and entry 0 record 10; entries 1..10 record
							// themselves.
							Match.selectedNumbers[cursorStep] = hoverIndex2 - (hoverIndex2 - 10);
						} else {
							if (hoverIndex2 == 0) {
								Match.selectedNumbers[cursorStep] = 10;
							} else {
								Match.selectedNumbers[cursorStep] = hoverIndex2;
							}
						}
						counters[cursorStep] = hoverIndex2;
					} else {
						if (hoverIndex2 != cursor) {
							hoverIndex2 = -1;
						} else {
							if (hoverIndex2 == cursor) {
								hoverIndex2 = -1;
								needsRedraw = true;
							}
						}
					}
					needsRedraw = true;
				} else {
					// After the first side's pick, screen 103 picks the second one (cursorStep 1).
					if ((cursorStep < 1) && (hoverIndex2 != -1)) {
						changeScreen(103);

						hoverIndex2 = -1;
						cursorStep++;
					} else {
						if (hoverIndex2 != -1) {
							choiceIndex = 1;

							loadCharacter(0, choiceIds[0], choiceIndex / 2);
							loadCharacter(1, choiceIds[1], choiceIndex % 2);

							if (paletteIndices[0] == paletteIndices[1]) {
								choiceIndex = 1;
								loadCharacter(1, choiceIds[1], 1);
							}

							hoverIndex2 = -1;
							changeScreen(104);
						}
					}
				}
			}
			if ((isKeyDown(512)) && (hoverIndex2 > 0)) {
				hoverIndex2 = -1;
				needsRedraw = true;
			}

			break;

		case 230:
			if ((isKeyDown(16))) {
				playSound(10);
				cursor = wrapIndex(++cursor, 2);
				needsRedraw = true;
			} else {
				if ((isKeyDown(1))) {
					playSound(10);
					cursor = wrapIndex(--cursor, 2);
					needsRedraw = true;
				} else {
					if ((isKeyDown(8448))) {
						playSound(9);
						flipped = true;
						demoMode = false;
						if (cursor == 0) {
							changeScreen(232);
						} else {
							if (cursor == 1) {
								changeScreen(231);
							}
						}
					} else {
						if ((isKeyDown(4096))) {
							playSound(9);
							changeScreen(120);
							cheatMode = true;
							drawPending = true;
							needsRedraw = true;
							inMenu = true;
						}
					}
				}
			}

			break;

		case 231:
			if (isSelectingItem) {
				if ((isKeyDown(4096))) {
					playSound(9);
					isSelectingItem = false;
					initLayout();
				}
			} else {
				if ((isKeyDown(16))) {
					playSound(10);
					cursor = wrapIndex(++cursor, 9);
					needsRedraw = true;
				} else {
					if ((isKeyDown(1))) {
						playSound(10);
						cursor = wrapIndex(--cursor, 9);
						needsRedraw = true;
					} else {
						if ((isKeyDown(8448))) {
							// Only entries whose bit is set in flagMask react. With 3000 or more
							// cash they open the confirmation; otherwise selection mode starts.
							if ((flagMask & 1 << cursor) != 0) {
								playSound(9);
								if (cash >= 3000) {
									cachedCode = 719 + cursor;
									selectedIndexB = cursor;

									changeScreen(139);
									return;
								}
								isSelectingItem = true;
								cheatMode = true;
							}
						} else {
							if ((isKeyDown(4096))) {
								playSound(9);
								changeScreen(120);
								cheatMode = true;
								drawPending = true;
								needsRedraw = true;
								inMenu = true;
								return;
							}
							if ((isKeyDown(2048)) || (isKeyDown(512))) {
								playSound(10);
								changeScreen(232);
								return;
							}
						}
					}
				}
			}
			break;

		case 232:
			if ((isKeyDown(16))) {
				playSound(10);
				cursor = wrapIndex(++cursor, 8);
				needsRedraw = true;

				bottomLine = 19;
			} else {
				if ((isKeyDown(1))) {
					playSound(10);
					cursor = wrapIndex(--cursor, 8);
					needsRedraw = true;

					bottomLine = 19;
				} else {
					if ((isKeyDown(4096))) {
						playSound(9);
						changeScreen(120);
						cheatMode = true;
						drawPending = true;
						needsRedraw = true;
						inMenu = true;
					} else {
						if ((isKeyDown(512)) || (isKeyDown(2048))) {
							playSound(10);
							changeScreen(231);
						}
					}
				}
			}
			break;

		case 2012:
			if ((isKeyDown(16))) {
				playSound(10);
				cursor = wrapIndex(++cursor, 5);
				needsRedraw = true;
			} else {
				if ((isKeyDown(1))) {
					playSound(10);
					cursor = wrapIndex(--cursor, 5);
					needsRedraw = true;
				} else {
					if ((isKeyDown(8448))) {
						playSound(9);
						inMenu = true;

						flipped = true;
						demoMode = false;
						if (cursor == 3) {
							difficulty3 = cursor;
						}
						if (cursor == 1) {
							difficulty3 = 0;
							gameMode = 0;
							changeScreen(129);
						} else {
							if (cursor == 2) {
								choiceCount = 0;

								difficulty3 = 0;
								playMode = 2;
								isTimerRunning = false;
								isTimerVisible = false;
								gameMode = 1;
								changeScreen(129);
							} else {
								if (cursor == 3) {
									changeScreen(131);
									return;
								}
								if (cursor == 4) {
									demoMode = true;
									difficulty3 = 0;
									playMode = 0;
									timeLeftMs = (timeLimits[0] * 60 * 1000);
									isTimerRunning = true;
									isTimerVisible = true;
									changeScreen(103);

									chapter = -1;
								}
							}
						}
					} else {
						if ((isKeyDown(4096))) {
							playSound(9);
							inMenu = true;

							changeScreen(101);
							cheatMode = true;
							drawPending = true;
						}
					}
				}
			}
			break;
		}
	}

    public static void changeScreen(int newScreen) {
        if (newScreen == 103) {
            // keep a copy of the board on first entry, restore it on later entries
            if (chunkOne == null) {
                chunkOne = new byte[boardCells.length][];

                for (int i = 0; i < boardCells.length; i++) {
                    chunkOne[i] = new byte[boardCells[i].length];

                    for (int j = 0; j < boardCells[i].length; j++) {
                        chunkOne[i][j] = boardCells[i][j];
                    }
                }
            } else {
                for (int i = 0; i < boardCells.length; i++) {
                    for (int j = 0; j < boardCells[i].length; j++) {
                        boardCells[i][j] = chunkOne[i][j];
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

        // Leaving screen 103 restores lives, colCount and modeIndex to the same values as their
        // field initializers.
        if (screenId == 103) {
            isRotated = false;
            lives = 5;
            colCount = 5;
            modeIndex = 2;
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
        selectedIndexB = 0;

        creditsLines = null;
        // itemNames2 survives only when entering 103. Every other screen drops it.
        if (screenId != 103) {
            itemNames2 = null;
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
                minCol = 0;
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

                minCol = cursorCol;
                colBase = 0;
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

                    // colBase is always a multiple of 8, for example 2 << 3 = 16. This matches
                    // the 8-column pages scanned below, and maxCol 31 gives four pages: 0, 8, 16
                    // and 24.
                    colBase = randomRange(0, maxCol / 8) << 3;

                    // 8 columns by 4 rows, so count can never exceed 32.
                    int[][] cells = new int[32][2];

                    int count = 0;

                    for (int col = 0; col < 8; col++) {
                        for (int row = 0; row < 4; row++) {
                            if (boardCells[row][col + colBase] != -1) {
                                cells[count][0] = row;
                                cells[count][1] = col + colBase;
                                count++;
                            }
                        }
                    }

                    // These pick the fallback cell when fewer than two tiles exist. With count 20,
                    // lastRow is 2 and the last row offers count % 8 = 4 columns. With count 0,
                    // Java's truncating division makes (0 - 1) / 8 equal 0, not -1. These indices
                    // are not shifted by colBase.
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
                        // aiStage, not from the random pick.
                        if (playMode == 0 && autoSolve) {
                            switch (aiStage) {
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

                    // choiceIndex records the variant the second character was loaded with. When
                    // both characters share a palette index, the second one is reloaded with
                    // variant 0.
                    choiceIndex = 1;
                    if (paletteIndices[0] == paletteIndices[1]) {
                        choiceIndex = 0;
                        loadCharacter(1, choiceIds[1], 0);
                    }
                    rowBase = 0;
                    cursorStep = 1;
                } while (rowBrightness(0) < 70 || rowBrightness(1) < 70 || isUnlocked(choiceIds[0]) || isUnlocked(choiceIds[1]));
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
                for (int l = 0; l < goalCount; l++) {
                    // dataBuffer holds goalCount records of 6 bytes each. A record counts only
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
                            Match.player2.players[dataBuffer[l * 6 + 1]].hits++;
                            if (dataBuffer[l * 6 + 5] != -1 && dataBuffer[l * 6 + 5] != 0) {
                                Match.player2.players[dataBuffer[l * 6 + 5]].assists++;
                            }
                        } else {
                            if (playMode != 0) {
                                deltaLow++;
                            }
                            Match.opponent.players[dataBuffer[l * 6 + 1]].hits++;

                            if (dataBuffer[l * 6 + 5] != -1 && dataBuffer[l * 6 + 5] != 0) {
                                Match.opponent.players[dataBuffer[l * 6 + 5]].assists++;
                            }
                        }
                    }
                }

                for (int side = 0; side < 2; side++) {
                    for (int unit = 0; unit < 11; unit++) {
                        Team board = side == 0 ? Match.player2 : Match.opponent;
                        int halfLimit = timeLimits[boardPos] / 2;

                        // halfLimit must not be zero, so every timeLimits entry used here must be
                        // at least 2. For example, halfLimit 10, statA 60, statB 40, statC 20,
                        // hits 2 and assists 0 with player2 ahead gives 6 + 0 + 2 + 1 + 1 + 1 + 0
                        // + 1 = 12, which is then clamped to 10. The 0 / (halfLimit * 3) term is
                        // always 0.
                        board.players[unit].rank = 6 + 0 / (halfLimit * 3) +
                                board.players[unit].statA / (halfLimit * 3) +
                                board.players[unit].statB / (halfLimit << 2) +
                                board.players[unit].statC / (halfLimit << 1) +
                                (board.players[unit].hits + 1) / 2 +
                                (board.players[unit].assists + 1) / 2 +
                                (board == Match.player2 ? 1 : -1)
                                     * (Match.player2.goals > Match.opponent.goals ?
                                        1 : Match.player2.goals < Match.opponent.goals ? -1 : 0);

                        if (board.players[unit].rank < 3) {
                            board.players[unit].rank = 3;
                        } else if (board.players[unit].rank > 10) {
                            board.players[unit].rank = 10;
                        }

                        if (playMode != 0 && side == 0) {
                            // This keeps a running average of rank * 100 over choiceCount + 1
                            // results. For example, an average of 700 with choiceCount 3 and a new
                            // rank of 8 gives (800 + 2100) / 4 = 725. Clamping keeps rank * 100 at
                            // most 1000, so the result fits the short.
                            averageScores[unit] = (short) ((board.players[unit].rank * 100 + averageScores[unit] * choiceCount) / (choiceCount + 1));
                        }
                    }
                }

                // This yields 7, 6 or 5 for a player2 win, draw or loss.
                cursorMax = 6 + (Match.player2.goals > Match.opponent.goals ? 1 : Match.player2.goals < Match.opponent.goals ? -1 : 0);
            }
        } else if (newScreen == 114 || newScreen == 126) {
            // This saves on entering 114, except when choiceCount is 7 and chapter is 2 or lower.
            if (newScreen == 114 && (choiceCount != 7 || chapter > 2)) {
                saveOrLoad(true, "cl_sav" + chapter);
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
            Match.homeIndex = 0;
            Match.awayIndex = 1;
        } else if (newScreen == 137) {
            backBuffer = null;
            cursor = 0;
            demoMode = false;
            playMode = 0;
            Match.homeIndex = 0;
            Match.awayIndex = 1;
        } else if (newScreen == 130) {
            animFrame2 = 0;
        } else if (newScreen == 104 && playMode != 0) {
            choiceIndex = 0;

            loadCharacter(0, assignment[choiceIds[0]], choiceIndex / 2);
            loadCharacter(1, assignment[choiceIds[1]], choiceIndex % 2);

            if (paletteIndices[0] == paletteIndices[1]) {
                choiceIndex = 1;
                loadCharacter(1, assignment[choiceIds[1]], 1);
            }
        } else if (newScreen == 102 || newScreen == 120) {
            saveOrLoadGame(false);
        } else if (newScreen == 110) {
            isBlocked = false;
            saveOrLoad(false, "cl_sav" + chapter);

            if (canBack && choiceCount >= 0) {
                cursor = 1;
            }
        } else if (newScreen == 113) {
            // This shifts the mask left and keeps only 9 bits, so the top bit is dropped and bit 0
            // cleared. For example, 257 becomes 514 & 511 = 2.
            flagMask = flagMask << 1 & 511;
        } else if (newScreen == 3) {
            cursor = 0;
            Sprite.cacheSizes[1] = 100;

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
                Match.player2.players[i].cardState = 0;
            }
        }

        if (newScreen == 123) {
            for (int i = 0; i < 11; i++) {
                Match.player2.players[i].cardState = 0;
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
                    if (boardCells[row][col + colBase] != -1 && !isUnlocked(boardCells[row][col + colBase])) {
                        cells[count][0] = row;
                        cells[count][1] = col + colBase;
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
            if (Match.player2.players[i].cardState == 2) {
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
        Match.player2.controlType = 0;
        Match.opponent.controlType = 1;

        // Mode 3 moves player2 to side 1. Mode 2 copies jumpForce and friction instead.
        if (connectionMode == 3) {
            Match.player2.controlType = 1;
        } else if (connectionMode == 2) {
            Match.player2.biasX = jumpForce;
            Match.player2.biasY = friction;
        }

        // flipped gives player2's side the first turn, and idleSide is always the other of 0 and
        // 1.
        Match.kickoffTeam = Match.homeIndex = flipped ? 0 : 1;
        Match.awayIndex = 1 - Match.homeIndex;

        Match.player2.attacksRight = flipped;
        Match.opponent.attacksRight = !flipped;

        Match.matched = false;
        Match.moveCount = 0;
        for (int j = 0; j < 12; j++) {
            animationFrames[0][j] = 0;
            animationFrames[1][j] = 0;
        }

        // The previous scores are kept before zeroing. isRoundComplete and isPlayerAhead compare
        // or add them across the two legs.
        savedRow = Match.player2.goals;
        savedCol = Match.opponent.goals;

        Match.player2.goals = 0;
        Match.opponent.goals = 0;

        goalCount = 0;
        // The goals each side adds to its competition row are counted afresh for every match.
        deltaHigh = 0;
        deltaLow = 0;

        Match.snapshot = null;
        Match.snapshot2 = null;

        Actor.command = null;
        Actor.slotNames[0] = null;
        Actor.slotNames[1] = null;

        Actor.flagBits[0] = false;
        Actor.flagBits[1] = false;

        Match.selected = -1;

        for (int side = 0; side < 2; side++) {
            for (int unit = 0; unit < 11; unit++) {
                Match.teams[side].players[unit].reset();
                Match.teams[side].players[unit].clear();
                Match.teams[side].players[unit].marks = 0;
            }
        }
    }

    public static void prepareRound() {
        setScreen(5);

        active = true;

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
                    Actor piece = Match.player2.players[i];
                    Match.opponent.players[i].cardState = 0;
                    piece.cardState = 0;
                } else {
                    if (Match.player2.players[i].cardState == 1) {
                        Match.player2.players[i].cardState = 0;
                    }
                    Match.opponent.players[i].cardState = 0;
                }

                Match.player2.players[i].reset();
                Match.opponent.players[i].reset();
            }
        }

        int diff = Match.player2.goals - Match.opponent.goals;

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

            syncAchievements(true);
        }
    }

    public static boolean isRoundComplete() {
        boolean flag = false;

        // 99 and 100 always end the round, and values not listed here never do. For 2 and 4, the
        // result depends on the continue flags and on scores against the saved leg.
        if (bossRemaining == 2) {
            flag = !isTimerRunning || Match.player2.goals != Match.opponent.goals && !canContinue
                    || canContinue && (Match.opponent.goals != savedRow || Match.player2.goals != savedCol);
        } else if (bossRemaining == 4) {
            flag = !isTimerVisible || Match.player2.goals != Match.opponent.goals && !canContinue
                    || canContinue && (Match.opponent.goals != savedRow || Match.player2.goals != savedCol);
        } else if (bossRemaining == 99) {
            flag = true;
        } else if (bossRemaining == 100) {
            flag = true;
        }

        return flag;
    }

    public static void updateGame() {

        if (isRoundComplete()) {
            isEnemyAlive = true;

            if (flipped) {
                if (animationFrames[Match.homeIndex][4] <= 0 && screenId != 139) {
                    unlockAchievement(1);
                }
            } else if (animationFrames[Match.awayIndex][4] <= 0 && screenId != 139) {
                unlockAchievement(1);
            }

            // Exactly one of the three comparisons matches, so a round always pays 200 for a win,
            // 100 for a draw or 50 for a loss.
            if (playMode == 1 || playMode == 2 || playMode == 0 && !demoMode && connectionMode == 0) {
                if (Match.player2.goals > Match.opponent.goals) {
                    pointsLeft = 200;
                }

                if (Match.player2.goals == Match.opponent.goals) {
                    pointsLeft = 100;
                }

                if (Match.player2.goals < Match.opponent.goals) {
                    pointsLeft = 50;
                }

                cash += pointsLeft;

                syncCash(true);
                syncRedCards(true, playMode, chapter);
            }

            if (screenId != 139) {
                prepareRound();
            }

            // The results screen that follows records this match once; demo matches count for
            // nothing.
            if (!demoMode) {
                processState3();
            }
            defaultSpeed = 106;

            // completedRounds is capped at 255.
            if (completedRounds < 255) {
                completedRounds++;
            }
        } else if (bossRemaining == 4) {
            bossRemaining = 99;

            Match.penaltiesTaken = 0;
            Match.eventFlag = false;

            Match.kickoffTeam = 0;
            Match.player2.attacksRight = true;
            Match.opponent.attacksRight = false;

            Match.startEvent(8, Match.kickoffTeam, 103680, 256);
        } else if (bossRemaining == 1) {
            // The results screen is entered first, which computes hits and ranks, before
            // setScreen(2).
            changeScreen(106);
            bonusActive = false;
            setScreen(2);
        } else {
            Match.kickoffTeam = 1 - Match.kickoffTeam;
            Match.player2.attacksRight = !Match.player2.attacksRight;
            Match.opponent.attacksRight = !Match.opponent.attacksRight;

            Match.startEvent(2, Match.kickoffTeam, 0, 0);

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
                return Match.player2.goals > Match.opponent.goals;
            } else {
                // In phase 99, saved scores count only when canContinue is set.
                return Match.player2.goals + savedRow > Match.opponent.goals + savedCol;
            }
        } else {
            boolean playerHasMoreScore = false;
            boolean firstModeHasMoreScore = false;
            boolean secondModeHasMoreScore = false;

            playerHasMoreScore = Match.player2.goals > Match.opponent.goals;
            firstModeHasMoreScore = Match.player2.goals + savedRow > Match.opponent.goals + savedCol;
            // On an equal aggregate, flipped compares savedRow with the opponent's current score.
            // Otherwise, player2's current score is compared with savedCol.
            secondModeHasMoreScore = Match.player2.goals + savedRow == Match.opponent.goals + savedCol &&
                                    (flipped ?
                                        savedRow > Match.opponent.goals :
                                        Match.player2.goals > savedCol);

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

        lapMinutes = randomRange(2, bossRemaining == 1 ? 3 : 5);
        lapSeconds = 0;

        // For example, phase 2 with lapMinutes 4 gives 49. Phases above 2 always get 15.
        maxMinutes = bossRemaining <= 2 ? 45 + lapMinutes : 15;
    }

	public static void panTo(boolean immediate, int x, int y, int speed, int alignment) {
		// The alignment shifts the target 36 in x and or 20 in y toward one of eight directions;
		// -1 and other values leave it as is.
		switch (alignment) {
		case 0:
			x -= 36;
			y -= 20;
			break;
		case 1:
			y -= 20;
			break;
		case 2:
			x += 36;
			y -= 20;
			break;
		case 3:
			x += 36;
			break;
		case 4:
			x += 36;
			y += 20;
			break;
		case 5:
			y += 20;
			break;
		case 6:
			x -= 36;
			y += 20;
			break;
		case 7:
			x -= 36;
			break;
		default:
			break;
		}
		cameraMode = 2;
		snapToTarget = immediate;
		timedMove = false;
		// The path is rebuilt only when the target changes, so calling again with the same target
		// keeps the move going instead of restarting it.
		if (desiredX != x - 110 || desiredY != y - 88) {
			// Subtracting 110 and 88 turns the target point into the camera's top-left corner.
			desiredX = x - 110;
			desiredY = y - 88;
			desiredX = clamp(desiredX, 0, centerX);
			desiredY = clamp(desiredY, 0, centerY);
			// Steps are 8.8 fixed point, and the shorter axis is scaled so both axes arrive
			// together. Example: dx 100, dy 50, speed 3 gives stepX 768 and stepY 384, that is 3
			// and 1.5 pixels per counted frame. An axis with no distance gets a step of 0.
			int dx = Math.abs(desiredX - cameraLeft);
			int dy = Math.abs(desiredY - cameraTop);
			if (dx == 0 || dy == 0) {
				stepX = clamp(speed, 0, dx) << 8;
				stepY = clamp(speed, 0, dy) << 8;
			} else if (dx > dy) {
				stepY = (stepX = clamp(speed, 0, dx) << 8) * dy / dx;
			} else {
				stepX = (stepY = clamp(speed, 0, dy) << 8) * dx / dy;
			}
			if (desiredX < cameraLeft)
				stepX = -stepX;
			if (desiredY < cameraTop)
				stepY = -stepY;
			stepCount = 1;
			startX = cameraLeft;
			startY = cameraTop;
		}
	}

	public static void followTarget() {
		cameraMode = 0;
		snapToTarget = true;
	}

	/**
	 * Pans to the point at speed 3, then once there holds for pause frames before returning to
	 * mode 1.
	 */
	public static void focusOn(Panel panel, int x, int y, int pause) {
		currentPanel = panel;
		holdFrames = pause;
		panTo(false, x, y, 3, -1);
		timedMove = true;
	}

	public static void followActor(boolean immediate, Panel panel) {
		cameraMode = 1;
		snapToTarget = immediate;
		currentPanel = panel;
		followingActor = false;
	}

	public static void updateCamera(boolean immediate) {
		if (Match.eventType == 20)
			return;
		if (snapToTarget) {
			immediate = true;
			snapToTarget = false;
		}
		if (cameraMode == 0) {
			// A focused actor wins over the active one; on stage 0 it is taken only once turnStep
			// exceeds 2.
			if (Actor.focused != null && (Actor.turnStep > 2 || Match.eventType != 0)
					|| Actor.active != null) {
				if (Actor.focused != null) {
					currentPanel = Actor.focused;
				} else {
					currentPanel = Actor.active;
				}
				followingActor = true;
			} else {
				currentPanel = Panel.ball;
				followingActor = false;
			}
		}
		if (cameraMode == 0 || cameraMode == 1) {
			int x = currentPanel.posX;
			int y = currentPanel.posY;
			if (cameraMode == 0) {
				if (Match.eventType == 0) {
					y = clamp(y, -71680, 71680);
				} else if (Match.eventType == 5) {
					y = clamp(y, -84480, 84480);
				}
				// Stage 3 leaves the camera where it is while in mode 0.
				if (Match.eventType == 3)
					return;
				// Clamping changes y only for targets out of range; targetMoved then turns off the
				// direction look-ahead below.
				if ((y != currentPanel.posY)
						|| (x != currentPanel.posX)) {
					targetMoved = true;
				} else {
					targetMoved = false;
				}
			}
			projectToScreen(x, y, 0);
			// In modes 0 and 1, stepX and stepY hold the offset between the projected position and
			// the panel's screen position and are passed to computeStep as the speed.
			stepX = phase - currentPanel.drawX;
			stepY = cameraY2 - currentPanel.drawY;
			desiredX = phase - 110;
			desiredY = cameraY2 - 88;

			// The look-ahead for directions 2, 3, 6 and 7 depends on whether the unit is mirrored.
			if (followingActor && !targetMoved) {
				Actor actor = (Actor) currentPanel;
				switch (actor.direction) {
				case 0:
					desiredX -= 36;
					desiredY -= 20;
					break;
				case 1:
					desiredY -= 20;
					break;
				case 2:
					desiredX += (actor.team.attacksRight ? 36 : 0);
					desiredY -= (actor.team.attacksRight ? 20 : 0);
					break;
				case 3:
					desiredX += (actor.team.attacksRight ? 36 : 0);
					break;
				case 4:
					desiredX += 36;
					desiredY += 20;
					break;
				case 5:
					desiredY += 20;
					break;
				case 6:
					desiredX -= (actor.team.attacksRight ? 0 : 36);
					desiredY += (actor.team.attacksRight ? 0 : 20);
					break;
				case 7:
					desiredX -= (actor.team.attacksRight ? 0 : 36);
					break;
				}
			}
		}
		if (immediate) {
			needsFullRedraw = true;
			cameraLeft = desiredX;
			cameraTop = desiredY;
			velocityX = 0;
			velocityY = 0;
		} else if (cameraMode == 2) {
			atDestination = false;
			// The position is recomputed from the start point rather than accumulated, so rounding
			// does not build up; stepCount advances by Panel.frameDelta, so the move follows
			// elapsed frames.
			int px = startX + ((stepX * stepCount) >> 8);
			int py = startY + ((stepY * stepCount) >> 8);
			if (isOnSameSide(desiredX, desiredY, cameraLeft, cameraTop, px, py)) {
				cameraLeft = desiredX;
				cameraTop = desiredY;
			} else {
				if (cameraLeft == desiredX && cameraTop == desiredY) {
					atDestination = true;
					if (timedMove) {
						--holdFrames;
						if (holdFrames <= 0) {
							// After the hold, stage 11 starts another pan instead of handing back
							// to actor following.
							if (Match.eventType == 11) {
								panTo(true, 50, 495, 6, -1);
								dirty3 = true;
							} else {
								cameraMode = 1;
								timedMove = false;
								if (Match.eventType == 1) {
									snapToTarget = true;
								}
							}
						}
					}
				} else {
					cameraLeft = px;
					cameraTop = py;
					stepCount += Panel.frameDelta;
				}
			}
		} else {
			int dx = desiredX - cameraLeft;
			int dy = desiredY - cameraTop;
			int stepDx = computeStep(dx, stepX);
			int stepDy = computeStep(dy, stepY);
			// A step against the previous frame's direction is dropped for one frame, which keeps
			// the camera from swinging back and forth across the target.
			if (velocityX > 0 && stepDx < 0 || velocityX < 0 && stepDx > 0)
				stepDx = 0;
			if (velocityY > 0 && stepDy < 0 || velocityY < 0 && stepDy > 0)
				stepDy = 0;
			cameraLeft += stepDx;
			cameraTop += stepDy;
			velocityX = stepDx;
			velocityY = stepDy;
		}
		cameraLeft = clamp(cameraLeft, 0, centerX);
		cameraTop = clamp(cameraTop, 0, centerY);
		// The marker is put on one of four fixed points, picked by the x band the camera's left
		// edge falls in.
		if (cameraLeft >= 504) {
			if (cameraLeft >= 1175) {
				if (cameraLeft >= 1846) {
					Panel.cornerFlag.drawX = 2255;
					Panel.cornerFlag.drawY = 318;
				} else {
					Panel.cornerFlag.drawX = 1439;
					Panel.cornerFlag.drawY = 46;
				}
			} else {
				Panel.cornerFlag.drawX = 913;
				Panel.cornerFlag.drawY = 768;
			}
		} else {
			Panel.cornerFlag.drawX = 97;
			Panel.cornerFlag.drawY = 496;
		}
	}

	/**
	 * Within speed of the target the whole remaining distance is returned; otherwise the result is
	 * 1, 2 or 4 by distance plus the magnitude of speed, signed like delta. Example: delta 30,
	 * speed -3 gives 5; delta -60, speed 3 gives -7.
	 */
	private static int computeStep(int delta, int speed) {
		if (Math.abs(delta) > Math.abs(speed)) {
			if (delta > 0) {
				int step;
				if (delta < 16) {
					step = 1;
				} else if (delta > 50) {
					step = 4;
				} else {
					step = 2;
				}
				if (speed > 0) {
					delta = step + speed;
				} else {
					delta = step - speed;
				}
			} else {
				int step;
				if (delta > -16) {
					step = -1;
				} else if (delta < -50) {
					step = -4;
				} else {
					step = -2;
				}
				if (speed < 0) {
					delta = step + speed;
				} else {
					delta = step - speed;
				}
			}
		}
		return delta;
	}

	// =============图象绘制===============//

	private static void drawWorld(int cameraLeft, int cameraTop) {
		// The view starts 16 pixels below the screen top, so the tile math works in y shifted by
		// 16, and the shift is undone before the overlay is drawn.
		cameraTop += 16;
		int cellX0 = (cameraLeft) >> 4;
		int cellY0 = (cameraTop) >> 4;
		int cellX1 = (cameraLeft + 220) >> 4;
		int cellY1 = (cameraTop + 160) >> 4;
		if (needsFullRedraw) {
			needsFullRedraw = false;
			drawTiles(cellX0, cellY0, cellX1, cellY1);
			cellMinX = cellX0;
			cellMinY = cellY0;
			cellMaxX = cellX1;
			cellMaxY = cellY1;
		} else {
			// Only the newly exposed strip is drawn: cells cellX0 to cellMinX-1 when the view
			// moved toward lower x, otherwise those past cellMaxX.
			if (cellMinX != cellX0 || cellMaxX != cellX1) {
				int lo, hi;
				if (cellMinX >= cellX0 && cellMaxX >= cellX1) {
					lo = cellX0;
					hi = cellMinX - 1;
				} else {
					lo = cellMaxX + 1;
					hi = cellX1;
				}
				drawTiles(lo, cellY0, hi, cellY1);
				cellMinX = cellX0;
				cellMaxX = cellX1;
			}
			if (cellMinY != cellY0 || cellMaxY != cellY1) {
				int lo, hi;
				if (cellMinY >= cellY0 && cellMaxY >= cellY1) {
					lo = cellY0;
					hi = cellMinY - 1;
				} else {
					lo = cellMaxY + 1;
					hi = cellY1;
				}
				drawTiles(cellX0, lo, cellX1, hi);
				cellMinY = cellY0;
				cellMaxY = cellY1;
			}
		}
		// The tile buffer is a 240x176 ring, so the 220x160 view can wrap across its right or
		// bottom edge and is then blitted in two or four pieces. Example: cameraLeft 230 gives
		// clipX 230 and clipRight 210, so a 10 pixel strip from the buffer's right end is followed
		// by 210 pixels from its left end.
		int clipX = cameraLeft % 240;
		int clipY = cameraTop % 176;
		int clipRight = (cameraLeft + 220) % 240;
		int clipBottom = (cameraTop + 160) % 176;
		if (clipRight > clipX) {
			if (clipBottom > clipY) {
				drawTileRegion(clipX, clipY, 220, 160, 0, 16);
			} else {
				if (clipBottom < 0) {
					drawTileRegion(clipX, clipY, 220, 160 - clipBottom
							- (0 - clipBottom), 0, 16);
				} else {
					drawTileRegion(clipX, clipY, 220, 160 - clipBottom, 0, 16);
				}
				drawTileRegion(clipX, 0, 220, clipBottom, 0, 176 - clipBottom);
			}
		} else if (clipBottom > clipY) {
			drawTileRegion(clipX, clipY, 220 - clipRight, 160, 0, 16);
			drawTileRegion(0, clipY, clipRight, 160, 220 - clipRight, 16);
		} else {
			drawTileRegion(clipX, clipY, 220 - clipRight, 160 - clipBottom, 0,
					16);
			drawTileRegion(clipX, 0, 220 - clipRight, clipBottom, 0,
					176 - clipBottom);
			drawTileRegion(0, clipY, clipRight, 160 - clipBottom, 220
					- clipRight, 16);
			drawTileRegion(0, 0, clipRight, clipBottom, 220 - clipRight,
					176 - clipBottom);
		}
		screenGraphics.setClip(0, 16, 220, 160);
		cameraTop -= 16;
		int lineX, lineY, lineW, lineH;
		screenGraphics.setColor(0xffffff);
		screenGraphics.drawLine(95 - cameraLeft, 496 - cameraTop, 911 - cameraLeft,
				767 - cameraTop);
		screenGraphics.drawLine(95 - cameraLeft, 496 - cameraTop, 1439 - cameraLeft,
				47 - cameraTop);
		screenGraphics.drawLine(2255 - cameraLeft, 319 - cameraTop, 1439 - cameraLeft,
				47 - cameraTop);
		screenGraphics.drawLine(2255 - cameraLeft, 319 - cameraTop, 911 - cameraLeft,
				767 - cameraTop);
		screenGraphics.drawLine(1743 - cameraLeft, 149 - cameraTop, 1664 - cameraLeft,
				175 - cameraTop);
		screenGraphics.drawLine(1872 - cameraLeft, 245 - cameraTop, 1664 - cameraLeft,
				175 - cameraTop);
		screenGraphics.drawLine(1872 - cameraLeft, 245 - cameraTop, 1951 - cameraLeft,
				218 - cameraTop);
		screenGraphics.drawLine(1631 - cameraLeft, 111 - cameraTop, 1416 - cameraLeft,
				183 - cameraTop);
		screenGraphics.drawLine(1416 - cameraLeft, 183 - cameraTop, 1847 - cameraLeft,
				328 - cameraTop);
		screenGraphics.drawLine(2062 - cameraLeft, 256 - cameraTop, 1847 - cameraLeft,
				328 - cameraTop);
		screenGraphics.drawLine(768 - cameraLeft, 272 - cameraTop, 1583 - cameraLeft,
				544 - cameraTop);
		screenGraphics.drawLine(720 - cameraLeft, 704 - cameraTop, 934 - cameraLeft,
				631 - cameraTop);
		screenGraphics.drawLine(503 - cameraLeft, 487 - cameraTop, 934 - cameraLeft,
				631 - cameraTop);
		screenGraphics.drawLine(503 - cameraLeft, 487 - cameraTop, 288 - cameraLeft,
				560 - cameraTop);
		screenGraphics.drawLine(400 - cameraLeft, 597 - cameraTop, 479 - cameraLeft,
				570 - cameraTop);
		screenGraphics.drawLine(687 - cameraLeft, 640 - cameraTop, 479 - cameraLeft,
				570 - cameraTop);
		screenGraphics.drawLine(687 - cameraLeft, 640 - cameraTop, 609 - cameraLeft,
				666 - cameraTop);
		screenGraphics.drawArc((1019 - cameraLeft), (360 - cameraTop), 313, 95, 0, 360);
		lineX = (1531 - cameraLeft);
		lineY = (220 - cameraTop);
		lineW = (16);
		lineH = (100);
		// setClip replaces rather than intersects the clip, so each partial arc keeps its top at
		// 16 by hand to stay out of the band above the view.
		screenGraphics.setClip(lineX, lineY < 16 ? 16 : lineY, lineW, lineH);
		screenGraphics.drawArc((1531 - cameraLeft), (202 - cameraTop), 306, 93, 0, 360);
		lineX = (1547 - cameraLeft);
		lineY = (264 - cameraTop);
		lineW = (196);
		lineH = (100);
		screenGraphics.setClip(lineX, lineY < 16 ? 16 : lineY, lineW, lineH);
		screenGraphics.drawArc((1531 - cameraLeft), (202 - cameraTop), 306, 93, 0, 360);
		lineX = (613 - cameraLeft);
		lineY = (520 - cameraTop);
		lineW = (195);
		lineH = (26);
		screenGraphics.setClip(lineX, lineY < 16 ? 16 : lineY, lineW, lineH);
		screenGraphics.drawArc((496 - cameraLeft), (520 - cameraTop), 324, 93, 0, 180);
		lineX = (800 - cameraLeft);
		lineY = (540 - cameraTop);
		lineW = (100);
		lineH = (49);
		if (lineY < 16)
			lineX += 5;
		screenGraphics.setClip(lineX, lineY < 16 ? 16 : lineY,
				540 - cameraTop < 16 ? lineW + 5 : lineW, lineH);
		screenGraphics.drawArc((496 - cameraLeft), (520 - cameraTop), 324, 93, 0, 360);

		lineX = (109 - cameraLeft);
		lineY = (492 - cameraTop);
		lineW = (10);
		lineH = (8);
		screenGraphics.setClip(lineX, lineY, lineW, lineH);
		screenGraphics.drawArc((83 - cameraLeft), (489 - cameraTop), 28, 14, 0, 360);

		lineX = (901 - cameraLeft);
		lineY = (760 - cameraTop);
		lineW = (22);
		lineH = (4);
		screenGraphics.setClip(lineX, lineY, lineW, lineH);
		screenGraphics.drawArc((897 - cameraLeft), (760 - cameraTop), 28, 14, 0, 360);

		lineX = (2240 - cameraLeft);
		lineY = (315 - cameraTop);
		lineW = (2);
		lineH = (9);
		screenGraphics.setClip(lineX, lineY, lineW, lineH);
		screenGraphics.drawArc(lineX, (312 - cameraTop), 28, 14, 0, 360);

		if (51 - cameraTop > 15) {
			lineX = (1427 - cameraLeft);
			lineY = (51 - cameraTop);
			lineW = (25);
			lineH = (8);
			screenGraphics.setClip(lineX, lineY, lineW, lineH);
			screenGraphics.drawArc((1425 - cameraLeft), (41 - cameraTop), 28, 14, 0, 360);
		}
		screenGraphics.setClip(0, 16, 220, 160);
	}

	/**
	 * Copies the buffer area at (scrollX, scrollY) to screen (x, y) by clipping and offsetting the
	 * whole image.
	 */
	private static void drawTileRegion(int scrollX, int scrollY, int width,
			int height, int x, int y) {
		screenGraphics.setClip(x, y, width, height);
		screenGraphics.drawImage(logoImage, x - scrollX, y - scrollY, 0);
	}

	private static void loadResource(String name) throws IOException {
		// Loading the same name again keeps the open stream and its position.
		if (!(resourcePath != null && name.compareTo(resourcePath) == 0)) {
			if (resourceStream != null)
				closeStream();
			resourcePath = name;
			resourceStream = openStream(name);
			// Header: total entry count, number of block files, then the first entry index of each
			// block, all 16-bit little endian.
			chunkCount = (short) readShort();
			blockCount = (short) readShort();
			blockStarts = new short[blockCount];
			for (int i = 0; i < blockCount; i++)
				blockStarts[i] = (short) readShort();
			currentBlock = 0;
			loadBlockOffsets();
		}
	}

	private static void loadBlockOffsets() throws IOException {
		// Entry count of the current block; the last block runs up to chunkCount. One extra 32-bit
		// little-endian offset is read so the last entry's length can be taken as a difference.
		int end = currentBlock == blockCount - 1 ? chunkCount - blockStarts[currentBlock]
				: blockStarts[currentBlock + 1] - blockStarts[currentBlock];
		lineOffsets2 = new int[end + 1];
		for (int k = 0; k < end + 1; k++)
			lineOffsets2[k] = readByte2() & 0xff
					| (readByte2() & 0xff) << 8
					| (readByte2() & 0xff) << 16
					| (readByte2() & 0xff) << 24;
	}

	private static void closeStream() throws IOException {
		if (resourceStream != null) {
			resourceStream.close();
			resourceStream = null;
		}
		streamPos = 0;
		System.gc();
	}

	// Entries are split over the base file and files named "<base>.<block>".
	private static byte[] readEntry(int index) throws IOException {
		// Picks the last block whose first entry index is not above index.
		int blk = blockCount - 1;
		while (blk >= 0) {
			if (blockStarts[blk] <= index)
				break;
			blk--;
		}

		if (currentBlock != blk) {
			currentBlock = blk;
			closeStream();
			// Block 0 is the base file, whose header must be read past before its offset table;
			// the other block files start directly with their table.
			if (currentBlock == 0) {
				resourceStream = openStream(resourcePath);
				readShort();
				readShort();
				for (int j = 0; j < blockCount; j++)
					readShort();
			} else {
				resourceStream = openStream(new StringBuffer().append(
						resourcePath).append(".").append(currentBlock)
						.toString());
			}
			loadBlockOffsets();
		} else if (resourceStream == null) {
			if (currentBlock == 0)
				resourceStream = openStream(resourcePath);
			else
				resourceStream = openStream(new StringBuffer().append(
						resourcePath).append(".").append(currentBlock)
						.toString());
		}

		int i = (index - blockStarts[currentBlock]);
		// Offsets are absolute positions in the current file, counting the header and offset
		// table, because streamPos counts every byte read since the file was opened. Each entry
		// starts with one byte that is read and dropped, hence the minus one; equal neighbouring
		// offsets give a length of -1 and a null result.
		int off = lineOffsets2[i], len = lineOffsets2[i + 1] - lineOffsets2[i]
				- 1;
		if (streamPos != off) {
			// The stream only reads forward, so reaching an earlier entry means reopening the file
			// and skipping from its start.
			if (streamPos > off) {
				closeStream();
				if (currentBlock == 0)
					resourceStream = openStream(resourcePath);
				else
					resourceStream = openStream(new StringBuffer().append(
							resourcePath).append(".").append(currentBlock)
							.toString());
			} else {
				off = off - streamPos;
			}
			skipBytes2(off);
		}
		readByte2();
		if (len >= 0) {
			byte[] ent = new byte[len];
			readFully(ent, 0, ent.length);
			return ent;
		}
		return null;
	}

	private static void skipBytes2(int n) throws IOException {
		if (n == 0)
			return;
		if (skipBuffer == null)
			skipBuffer = new byte[256];
		while (n > 256) {
			readFully(skipBuffer, 0, 256);
			n -= 256;
		}
		if (n > 0)
			readFully(skipBuffer, 0, n);
	}

	private static int readByte2() throws IOException {
		int i;
		// streamPos moves only when a byte was actually read.
		if ((i = resourceStream.read()) >= 0)
			streamPos++;
		return i;
	}

	private static int readShort() throws IOException {
		int i = readByte2();
		return (i & 0xff) | ((readByte2() & 0xff) << 8);
	}

	private static int readFully(byte[] buf, int offset, int len)
			throws IOException {
		int off = 0;
		int n = len;
		while (n > 0) {
			int count = resourceStream.read(buf, off, n);
			n -= count;
			off += count;
		}
		streamPos += len;
		return len;
	}

	private static InputStream openStream(String name) {
		// Lookup goes through String.class, so a name without a leading slash is resolved within
		// the java.lang package.
		return new DataInputStream(name.getClass().getResourceAsStream(name));
	}

	private static void drawTiles(int x0, int y0, int x1, int y1) {
		Image[] images = Sprite.images[2];
		// Index of the first image of each layer's tile set in the shared image list.
		for (int layer = 0; layer < 2; layer++)
			positions[layer] = sprites[layer].baseIndex
					+ sprites[layer].setIndex * sprites[layer].setSize;
		for (int layer = 0; layer < 2; layer++) {
			// The map is 144 cells wide; after walking x1-x0+1 cells, rowSkip moves idx to column
			// x0 of the next row. Example: x0 10, x1 23 walks 14 cells and skips 130.
			int idx = y0 * 144 + x0;
			int rowSkip = 143 - x1 + x0;
			// Buffer positions wrap at 240 and 176, the same ring drawWorld reads with its modulo.
			int dstY = (y0 << 4) % 176;
			int dstX0 = (x0 << 4) % 240;
			for (int row = y0; row <= y1; row++) {
				int dstX = dstX0;
				for (int col = x0; col <= x1; col++) {
					// An index past the layer data is held to its last cell.
					if (idx >= leftLevels[layer].length)
						idx = leftLevels[layer].length - 1;
					// A tile byte of 0xFF marks an empty cell, which is left untouched in the
					// buffer.
					if ((leftLevels[layer][idx] & 0xff) != 0xFF) {
						int flip = 0;
						int tile = leftLevels[layer][idx] & 0xff;
						int attr;
						// Attributes are 2 bits per cell, four cells per byte, first cell in the
						// high bits. Example: idx 5 reads byte 1 shifted right by 4.
						if ((attr = (musicChunks[layer][idx >> 2] & 0xff) >> ((3 - (idx & 3)) << 1) & 0x03) != 0) {
							if ((attr & 1) != 0)
								flip = 2; // TRANS_MIRROR
							if ((attr & 2) != 0)
								flip |= 1; // TRANS_MIRROR_ROT180, or TRANS_ROT180 together with 2
						}
						logoGraphics.setClip(dstX, dstY, 16, 16);
						if (dirty5) {
							// Anchor 0x14 is TOP | LEFT.
							if (flip == 0)
								logoGraphics.drawImage(images[positions[layer]
										+ tile], dstX, dstY, 0x14);
							else
								logoGraphics.drawRegion(images[positions[layer]
										+ tile], 0, 0, 16, 16, flip, dstX,
										dstY, 0x14);
						} else {
							sprites[layer].drawTile(logoGraphics, tile, dstX, dstY,
									attr);
						}

					}
					dstX += 16;
					if (dstX >= 240)
						dstX -= 240;
					idx++;
				}
				idx += rowSkip;
				dstY += 16;
				if (dstY >= 176)
					dstY -= 176;
			}
		}
	}

	private static void drawActors() {
		// Opens this frame's command record: slot 0 is reserved for the length and slots 1 and 2
		// hold the view origin. The casts keep only the low 16 bits.
		if (!canAcceptCommand()) {
			commandLength = 3;
			commandBuffer[1] = (short) cameraLeft;
			commandBuffer[2] = (short) cameraTop;
		}

		Panel.drawCount = 0;
		int savedX = 0;
		int savedY = 0;

		for (int idx = 0; idx < Panel.count; idx++) {
			Panel actor;
			if (((actor = Panel.all[idx]) != Panel.hiddenPanel)
					&& actor.state != 3) {

				actor.updateScreenPosition(cameraLeft, cameraTop);

				// Kind-2 panels are always considered, even when not visible.
				if (actor.visible || actor.kind == 2) {

					if (actor.state == 2) {
						actor.draw(screenGraphics, cameraLeft, cameraTop);
					} else {
						if (actor.kind == 2) {
							// Keeps the panel's own draw position before it is moved onto the
							// player. After the loop these values go to Panel.ball, so only the
							// last kind-2 panel counts. If there was none, the marker gets 0,0.
							savedX = actor.drawX;
							savedY = actor.drawY;
							actor.drawX = Panel.playerScreenX;
							actor.drawY = Panel.playerScreenY;
							if (Actor.shiftUp) {
								actor.drawY--;
							}
						}
						if (connectionMode == 2 && actor.kind == 0) {
							Actor pl = (Actor) actor;
							if (actor == Panel.hiddenPanel || pl.team.index == 1 && pl.slot != 0) {
								continue;
							}
						}
						int i;

						// keep the draw list sorted by screen y so lower panels are drawn on top
						for (i = 0; i < Panel.drawCount && Panel.drawOrder[i].drawY < actor.drawY; i++) {
						}

						// copy down from end
						for (int j = Panel.drawCount; j > i; j--) {
							Panel.drawOrder[j] = Panel.drawOrder[j - 1];
						}

						Panel.drawOrder[i] = actor;
						Panel.drawCount++;
					}
				}
			}
		}

		Panel.ball.drawX = savedX;
		Panel.ball.drawY = savedY;

		// swap the marker in the draw order when it is far to the side
		if ((((Panel) Panel.ball).posX > 132 << 10 || ((Panel) Panel.ball).posX < -(132 << 10))) {
			int searchIdx = -1;
			int targetIdx = -1;
			for (int k2 = 0; k2 < Panel.drawCount; k2++) {
				Panel actor;
				if ((actor = Panel.drawOrder[k2]).kind == 3) {
					searchIdx = k2;
				} else if (actor.kind == 2) {
					targetIdx = k2;
				}
			}
			if (searchIdx != -1 && targetIdx != -1) {

				// both are there
				if (searchIdx < targetIdx) {
					if (!Panel.isInFront()) {
						for (int k2 = targetIdx; k2 > searchIdx; k2--) {
							Panel.drawOrder[k2] = Panel.drawOrder[k2 - 1];
						}
						Panel.drawOrder[searchIdx] = Panel.ball;
					}
				} else {
					if (Panel.isInFront()) {
						for (int k2 = targetIdx; k2 < searchIdx; k2++) {
							Panel.drawOrder[k2] = Panel.drawOrder[k2 + 1];
						}
						Panel.drawOrder[searchIdx] = Panel.ball;
					}
				}
			}
		}

		if (isCutscene) {
			// The flag makes the score snapshot happen only once per freeze, so ypos stays fixed
			// while time is frozen.
			if (Actor.timeFrozen && !Actor.timeFrozenSaved) {
				Actor.timeFrozenSaved = true;
				savedHighScore = highScore;
			}
			int xpos = (compactMode) ? 132 << 10 : (Match.player2.attacksRight) ? 132 << 10 : -(132 << 10);
			int ypos;

			if (Actor.timeFrozen) {
				// Linear interpolation over 66 steps. Example: start 0, end 660, difference 33
				// gives 330.
				ypos = Actor.rangeStart + (Actor.rangeEnd - Actor.rangeStart) * (savedHighScore - screenX) / 66;
			} else {
				ypos = Actor.rangeStart + (Actor.rangeEnd - Actor.rangeStart) * (highScore - screenX) / 66;
			}

			if (compactMode) {
				Panel.effectSprite.setAnimation(33, true);
			} else {
				Panel.effectSprite.setAnimation((Match.player2.attacksRight) ? 33 : 34, true);
			}
			projectToScreen(xpos, ypos, 0);
			Panel.effectSprite.drawX = phase;
			Panel.effectSprite.drawY = cameraY2;
			Panel.effectSprite.draw(screenGraphics, cameraLeft, cameraTop);
		}

		for (int idx = 0; idx < Panel.drawCount; idx++) {
			if (Panel.drawOrder[idx].kind == 2
					&& ((Panel.resetEnabled && Actor.selected != null && Actor.selected.team.controlType == 0)
							|| explosionActive)) {
				Panel.resetting = true;
				Panel actor = Panel.drawOrder[idx];
				int px = actor.posX;
				int py = actor.posY;
				int pz = actor.posZ;
				int fx = actor.step;
				int fy = actor.frame;

				// The position and frame are written back after setAnimation(0, true), so only the
				// animation is reset. Panel.resetting is true only inside this window.
				actor.posX = px;
				actor.posY = py;
				actor.posZ = pz;
				actor.setAnimation(0, true);
				actor.step = fx;
				actor.frame = fy;
				actor.updateScreenPosition(cameraLeft, cameraTop);
				Panel.resetting = false;
			}
			Panel.drawOrder[idx].draw(screenGraphics, cameraLeft, cameraTop);
		}

		// draw the explosion over all panels
		if (explosionActive) {
			Panel.explosion.draw(screenGraphics, cameraLeft, cameraTop);
			Panel.explosion.animate();
			// The explosion runs until its animation finishes. While active, it also forces the
			// kind-2 reset above.
			if (Panel.explosion.finished) {
				explosionActive = false;
			}
		}

		if (drawing) {
			for (int idx = 0; idx < Panel.count; idx++) {
				Panel actor;
				if ((actor = Panel.all[idx]).kind == 2) {
					int speed = Math.abs(actor.vx) + Math.abs(actor.vy)
							+ Math.abs(actor.vz);

					if (speed > 1024) {
						speed = 1024; // limit
					}

					// faster movement animates more often
					int cool = 10 - (speed >> 6);

					if (animCounter++ >= cool && cool < 8) {
						animCounter = 0;
						actor.animate();
					}
					continue;
				}

				if (actor.state != 3) {
					actor.animate();
				}
			}
		}

		// append this frame's command record to the ring buffer, dropping the oldest records when it is full
		if (!canAcceptCommand()) {
			int free;
			// Free space in the 2580-short ring. When nothing has been written yet (head and tail
			// both 0), the else branch gives the full 2580. Once filled, tail >= head means the
			// free gap lies between head and tail.
			if (ringStart >= ringEnd && ringFilled) {
				free = ringStart - ringEnd;
			} else {
				free = 2580 - ringEnd + ringStart;
			}

			commandLength++;

			// Drops whole oldest records, stepping by the length stored at each record's start,
			// until free exceeds the new length. At least one short always stays between head and
			// the next unread record.
			while (free <= commandLength) {
				free += commandRing[ringStart];
				if ((ringStart += commandRing[ringStart]) >= 2580) {
					ringStart -= 2580;
				}
			}

			commandBuffer[0] = (short) commandLength;
			commandBuffer[commandLength - 1] = (short) commandLength;

			// When head + length is exactly 2580, the wrap branch is taken with split equal to
			// length and an empty second copy, so ringEnd becomes 0 rather than 2580. Example:
			// head 2578 with length 5 copies 2 shorts at the end and 3 at the start, leaving head
			// at 3.
			if ((ringEnd + commandLength) < 2580) { // normal
				System.arraycopy(commandBuffer, 0, commandRing, ringEnd, commandLength);
				ringEnd += commandLength;
			} else { // wraps around
				int split = 2580 - ringEnd;
				System.arraycopy(commandBuffer, 0, commandRing, ringEnd, split);
				System.arraycopy(commandBuffer, split, commandRing, 0, commandLength - split);
				ringEnd = commandLength - split;
			}

			ringFilled = true;
		}
	}

	private static void drawBottomBar() {
		Sprite.sprites[4].drawAnimation(screenGraphics, 23, 0, 8, 165, 0, 0);
	}

	private static void paintGameScreen() {

		// One-shot request: the full-screen clip is restored once, then the flag clears.
		if (clipReset) {
			screenGraphics.setClip(0, 0, 220, 176);
			clipReset = false;
		}

		// In connection mode 6 only the waiting screen is drawn. String 82 is shown before step 2
		// and 83 from then on.
		if (connectionMode == 6 && gameState != 5) {

			screenGraphics.setClip(0, 0, 220, 176);
			screenGraphics.setColor(0);
			Sprite.sprites[4].drawAnimation(screenGraphics, 58, 0, 222, 175, 0, 0);

			drawStringId(screenGraphics, (savedFlag < 2 ? 82 : 83), 215, 164, 2, 0);

			drawBackdrop();
			drawBottomBar();
			drawTimerBar();
			return;
		}
		if (connectionMode == 2) {
			drawBackdrop();
			drawBottomBar();
			drawTimerBar();
			return;
		}

		drawAfter = false;
		switch (Match.eventType) {
		case 1:
			if (isKeyDown(256) && Match.eventTimer <= 200) {
				try {
					stopTrack();
				} catch (Exception e) {
				}
				playSound(9);
			}
			if (Match.eventStage == 0 && Actor.selected != null
					&& Actor.selected.team.index != Match.eventTeam) {
				Actor temp = Actor.selected;
				int labelY = temp.drawY - cameraTop - nameTagOffset;
				labelY += 16;
				String name;
				int strWidth = textWidth(name = slotNames[temp.team.index][temp.slot], 0);

				// don't let text run off screen
				int xPos = clamp(temp.drawX - cameraLeft, strWidth / 2 + 1, 220 - strWidth / 2 - 1);
				drawText(screenGraphics, name, xPos, labelY, 0, 9, 0);
				drawScoreHeader();
			}
			if (Match.eventStage <= 4 && Match.eventTimer > 20) {
				screenGraphics.setClip(0, 0, 220, 177);
			}
			if (Match.eventTimer <= 85) {
				if (Match.eventTimer == 35) {
					// One 6-byte row per match, indexed by the combined score minus 1 and capped
					// at 99. The combined score must be at least 1. Row 85 below uses the same
					// index without the cap.
					int matchIndex = Match.player2.goals + Match.opponent.goals - 1;

					if (matchIndex > 99)
						matchIndex = 99;

					if (dataBuffer[matchIndex * 6] != dataBuffer[matchIndex * 6 + 2]) {
						if (dataBuffer[matchIndex * 6 + 2] == 0) {
							scrollDir = 0;
							creditsText = nameOfSlot(matchIndex, 0);
						} else {
							scrollDir = 1;
							creditsText = slotNames[1][dataBuffer[matchIndex * 6 + 1]];
						}

						creditsText += getString(378);
					} else {
						if (dataBuffer[matchIndex * 6] == 0) {
							scrollDir = 0;
							creditsText = nameOfSlot(matchIndex, 0);
						} else {
							scrollDir = 1;
							creditsText = slotNames[1][dataBuffer[matchIndex * 6 + 1]];
						}
					}
					if (dataBuffer[matchIndex * 6 + 3] + 1 < 10) {
						creditsText = creditsText + "0" + dataBuffer[matchIndex * 6 + 3] + " '";
					} else {
						creditsText = creditsText + " " + dataBuffer[matchIndex * 6 + 3] + " '";
					}
				}
				if (Match.eventTimer < 47) {
					if (Match.eventTimer < 17) {
						if (Match.eventTimer == 1) {
							try {
								stopTrack();
								playSound(7);
							} catch (Exception e) {
							}
						}
						// Slide-in, rest, slide-out. Timer 12 gives 260 and timer 16 gives 136.
						// From 17 to 26 the value rests at 90. From 27 to 32 it moves left by 31 a
						// step: 27 gives 28 and 32 gives -127. Between 33 and 46 the last value is
						// kept.
						animOffset = 260 - (Match.eventTimer - 12) * 31;
					} else if (Match.eventTimer < 27) {
						animOffset = 90;
					} else if (Match.eventTimer < 33) {
						animOffset = 90 - (Match.eventTimer - 13 - 12) * 31;
					}

					// blink while resting in the middle
					if (Match.eventTimer > 17 && Match.eventTimer < 27 && Match.eventTimer % 4 < 2) {
						// do nothing
					} else {
						alertSound.drawFrame(screenGraphics, 0, animOffset - ((alertSound.frameWidths[0] & 0xFF) >> 1),
								98, 0, 0, 0);
					}
				} else {
					drawScores();
				}
				if (Match.eventTimer == 85) {
					dialogText = null;
					stringId = 316;

					int row = (Match.player2.goals + Match.opponent.goals - 1) * 6;

					if (dataBuffer[row] != dataBuffer[row + 2]) {
						stringId = 324;
					} else {
						stringId += randomRange(0, 3);
					}
					dialogText = getString(stringId);
					resetAnimation();
				}
			} else if (Match.eventTimer < 330) {
				animateSweep(117, noSelection, 55, 16777215);
				if (animFrame2 > 2 && animFrame2 < 50) {
					if (animFrame2 < 30) {
						textY = 120;
						drawWrappedAt(wrapText(dialogText, 130), 40, 120, 11, 0, 3);
					} else {
						screenGraphics.setClip(0, 136, 220, noSelection - 2);
						drawFlag(screenGraphics, scrollDir, 38, 128, 0, true, true);
						drawText(screenGraphics, creditsText, 64, 129, 0, 0, 0);
					}
					drawHeader(5, 120 + noSelection - 45);
				}
			} else if (answering) {
				drawAnswers();
			}

			drawAfter = true;
			break;
		case 2:
			if (Match.eventStage == 5) {
				if (!hideHud) {
					drawScoreHeader();
				}
				drawScores();
			}
			drawAfter = true;
			break;

		case 3:
			if (Match.eventStage == 5 && !Match.skipping) {
				showText(233);
			}
			if (Match.eventStage == 0 && Match.eventTimer > 10) {
				drawSlide(179);
			}
			drawAfter = true;
			break;

		case 4:
			if (Match.eventStage == 5) {
				new StringBuffer().append(getString(226)).append(' ').append(getString(227)).toString();
				drawAnswers();
			}

			if (Match.eventStage == 0 && Match.eventTimer > 10) {
				drawSlide(176);
			}
			drawAfter = true;
			break;
		case 5:
			if (Match.eventStage == 5) {
				showText(177);
			}

			if (Match.eventStage == 0 && Match.eventTimer > 10) {
				drawSlide(177);
			}
			drawAfter = true;
			break;
		case 6:
			if (Match.eventStage == 1 && !Match.skipping) {
				showText(178);
			}
			if (Match.eventStage == 0 && Match.eventTimer > 15) {
				drawSlide(181);
			}
			drawAfter = true;
			break;
		case 7:
			if ((Match.eventStage == 1) && (!Match.skipping)) {
				if (answering) {
					drawAnswers();
				} else {
					if (Match.setPieceTaker != null) {
						if (Match.setPieceTaker.voice != 0) {
							dialogText = slotNames[Match.setPieceTaker.team.index][Match.setPieceTaker.slot];
							drawAnswers();
							if (animFrame2 > 2 && animFrame2 < 29) {
								int strWidth = textWidth(dialogText, 0);
								screenGraphics.setClip(strWidth + 42, 127, 6, 7);
								screenGraphics
										.drawImage(iconImage,
												(strWidth + 41),
												(99 - Match.setPieceTaker.iconRow * 7),
												Graphics.TOP | Graphics.LEFT);
							}
						}
					}
				}
			}

			if (Match.eventStage == 0 && Match.eventTimer > 15) {
				drawSlide(182);
			}

			drawAfter = true;
			break;

		case 8:
			if (Match.eventStage == 0 && (bossRemaining != 99
					|| (bossRemaining == 99 && Match.penaltiesTaken == 0))) {
				screenGraphics.setColor(0);
				drawSlide(180);
			}

			if (Match.eventStage == 1 && !Match.skipping) {
				if (Match.setPieceTaker != null) {
					if (Match.setPieceTaker.voice != 0) {
						dialogText = slotNames[Match.setPieceTaker.team.index][Match.setPieceTaker.slot];
						drawAnswers();
						if (animFrame2 > 2 && animFrame2 < 29) {
							int strWidth = textWidth(dialogText, 0);
							screenGraphics.setClip(220 - (strWidth + 38),
									127,
									6, 7);
							screenGraphics.drawImage(iconImage,
									220 - (strWidth + 38) - 1,
									(99 - Match.setPieceTaker.iconRow * 9),
									Graphics.TOP | Graphics.LEFT);
						}
					}
				}
			}
			if (Match.eventStage == 5 && Match.eventTeam == 1) {
				Panel tank = Match.player2.players[0];

				if (Match.direction == -1) {

					projectToScreen(tank.posX - 1280,
							tank.posY - 7680,
							0);

					if (bossRemaining != 99
						&& !Match.rival.team.attacksRight) {
						projectToScreen(tank.posX + 1280,
								tank.posY - 7680,
								0);
					}

					Panel.effectSprite.drawX = phase;
					Panel.effectSprite.drawY = cameraY2;

					if (Panel.effectSprite.animation != 37) {
						Panel.effectSprite.setAnimation(37, true);
					}

					Panel.effectSprite.draw(screenGraphics, cameraLeft, cameraTop);
					Panel.effectSprite.animate();

				} else if (Match.direction == 1) {

					projectToScreen(tank.posX - 1280,
							tank.posY + 5120,
							0);

					if (bossRemaining != 99
							&& !Match.rival.team.attacksRight) {
						projectToScreen(tank.posX + 1280,
								tank.posY + 5120,
								0);
					}

					Panel.effectSprite.drawX = phase;
					Panel.effectSprite.drawY = cameraY2;

					if (Panel.effectSprite.animation != 38) {
						Panel.effectSprite.setAnimation(38, true);
					}

					Panel.effectSprite.draw(screenGraphics, cameraLeft, cameraTop);
					Panel.effectSprite.animate();
				}
			}

			if (bossRemaining == 99 && Match.penaltiesTaken != 0 && Match.eventStage == 0) {
					screenGraphics.setClip(0, 0, 220, 176);
					screenGraphics.setColor(16777215);
					screenGraphics.fillRect(54, 115, 116, 35);
					screenGraphics.setClip(0, 0, 220, 176);
					screenGraphics.setColor(3355443);
					screenGraphics.drawLine(75, 132, 169, 132);
					screenGraphics.drawLine(54, 150, 169, 150);
					screenGraphics.setColor(15082505);
					screenGraphics.fillRect(54, 100, 116, 15);
					screenGraphics.setColor(3355443);
					for (int i = 0; i < 5; i++) {
						screenGraphics.drawLine(75 + i * 19, 115, 75 + i * 19, 149);
					}

					drawFlag(screenGraphics, 0, 57, 118, 0, true, true);
					drawFlag(screenGraphics, 1, 57, 136, 0, true, true);

					drawStringId(screenGraphics, 180, 110, 102, 1, 0);
					// Shows 1 to 10 icons: a total of 10 shows 10, and 11 starts again at 1. Icons
					// fill two rows, with i / 2 as the column and i % 2 as the row. They sit 19 px
					// apart, matching the grid lines drawn above.
					for (int i = 0; i < ((Match.penaltiesTaken - 1) % 10) + 1; i++) {
						Panel.effectSprite.setAnimation((Match.penaltyScored[i]) ? 32 : 31, false);
						Panel.effectSprite.sprite.drawFrame(
								screenGraphics,
								85 + 19 * (i / 2) - 3,
								123 + 19 * (i % 2) - 3,
								false, false, Panel.effectSprite.frame, 0);
					}
					drawBottomBar();
				}

			break;
		case 9:
			drawBottomBar();

			if (gameState == 5) {
				drawWorld(cameraLeft, cameraTop);
				drawActors();
			}

			if (Match.eventTimer < 45) {
				drawScores();
			} else if (Match.eventTimer == 45) {
				resetAnimation();
			} else {
				if (animFrame2 > 2 && animFrame2 < 75) {
					drawWrappedAt(
							wrapText(dialogText, 130),
							38, 139, 11, 0, -1);
					drawHeader(5, 181 + noSelection - 45 - 29 - 15);
				}
			}

			break;
		case 11:
			if (resultShown) {

				if (playMode == 0 && cursorY != 2) {

					if (randomRange(0, 100) % 2 == 0) {
						playSound(2);
					} else {
						playSound(3);
					}
				} else if (cursorY != 2) {

					try {
						stopTrack();
					} catch (Exception e) {
					}

					playSound(0);

				}
				// Cleared so the music choice runs only once after being requested.
				resultShown = false;

			}
			// falls through
		case 12:
		case 13:
		case 19:
		case 20:
			if (Match.eventType == 11 || Match.eventType == 13) {
				drawHud(184);
				drawText(screenGraphics, new StringBuffer()
					.append("5: ").append(getString(381)).toString(), 110, 164, 0, 5, 0);
				screenGraphics.setClip(0, 24, 220, 128);
			}
			// Maps screens 11, 12, 13, 19 and 20 to 0, 1, 2, 8 and 9.
			drawScreen(Match.eventType - 11);
			break;
		case 14:
		case 15:
			drawHud(184);
			break;

		default:
			drawAfter = true;
			break;
		}
		if (drawAfter) {

			screenGraphics.setClip(0, 0, 220, 176);

			if (bossRemaining != 99) {

				if ((Match.eventType == 1
						|| Match.eventType == 10)
						&& !Match.eventDone) {
					projectToScreen(Match.eventX, Match.eventY,
							0);
					Panel.effectSprite.drawX = phase;
					Panel.effectSprite.drawY = cameraY2;
					Panel.effectSprite.setAnimation(20, true);
					Panel.effectSprite.draw(screenGraphics, cameraLeft, cameraTop);

				}

				screenGraphics.setClip(0, 0, 220, 176);
				drawBackdrop();
				if (connectionMode != 6) {
					drawBottomBar();
				}
			}
			else
			{
				drawBackdrop();

				drawBottomBar();
			}
		}
		else if (Match.eventType == 8 && Match.eventStage > 3)
		{
			screenGraphics.setClip(0, 0, 220, 176);
			if (bossRemaining != 99) {
				screenGraphics.setClip(0, 0, 220, 176);
			}
			drawBackdrop();
			drawBottomBar();
		} else if ((Match.eventType == 7 || Match.eventType == 3
				|| Match.eventType == 6 || Match.eventType == 5 || Match.eventType == 4)
				&& Match.eventStage > 5) {
			drawBackdrop();
		}
		drawTimerBar();
		// The clip ends below the 16-px header row, which drawScoreHeader draws with its own clip.
		screenGraphics.setClip(0, 16, 220, 161);

	}

	private static void drawTimerBar() {

		int left_top = 32;
		if (connectionMode == 6) {
			left_top = 43;
		}

		if ((
			(Actor.timerMode == 5 && Actor.timerLevel >= 3)
			|| Actor.timerMode == 2 || Actor.timerMode == 3
		) || (Actor.current != null && (Actor.current.action == 3
				|| Actor.current.action == 4)) || lastTickTime < Actor.timerEnd)
		{

			if ((Actor.current) != null
					&& (Actor.current.action == 3 || Actor.current.action == 4)) {
				if (!Actor.current.team.attacksRight) {
					// The bar is skipped while the current actor is in action 3 or 4 and more than
					// 48 << 10 (49152) toward its facing side.
					if (((Panel) Actor.current).posX >= 48 << 10) {
						return;
					}
				} else if (((Panel) Actor.current).posX <= -48 << 10) {
					return;
				}
			}
			// The bar width is rounded down to a multiple of 6. Example: fireCounter 50 and level 7
			// give 350 / 12 = 29, then 29 / 6 * 6 = 24.
			int xpos = fireCounter * Actor.timerLevel / 12 / 6 * 6;
			screenGraphics.setClip(110, 181 - left_top + 10,
							xpos, 8);

			if (Actor.current != null && Actor.current.pose != 5) {

				healthBar.drawFrame(screenGraphics, 0, 110, 181 - left_top
						+ 10, 0);
			}

			if (Actor.extraTimer != 0) // draw extra timer
			{
				// The extra-timer marker is capped at the bar's right end, then offset by the
				// bar's left edge at x 110.
				int tx = fireCounter * Actor.extraTimer / 12;
				if (tx > fireCounter) {
					tx = fireCounter; // limit
				}
				tx += 110;

				screenGraphics.setClip(0, 0, 220, 176);
				screenGraphics.setColor(0x4476EE);
				screenGraphics.drawRect(119, 210, 50, 7);
				screenGraphics.setColor(0x000000);
				screenGraphics.fillRect(120, 211, 50, 6);

				// The marker alternates between red and yellow each tick.
				screenGraphics.setColor((lastTickTime % 2 == 0) ? 0xFF0000
						: 0xFFFF00);
				screenGraphics.drawLine(tx, 212, tx, 215);
				screenGraphics.drawLine(tx - 1, 212, tx - 1, 215);
			}
		}
	}

	// draws the top bar with both team names and the score
	public static void drawScoreHeader() {

		// These are the same screens handled by the shared menu branch of paintGameScreen. They
		// have no score header.
		if (Match.eventType == 11 || Match.eventType == 12
				|| Match.eventType == 13 || Match.eventType == 19 || Match.eventType == 20) {
			return;
		}

		screenGraphics.setClip(0, 0, 220, 16);
		if (!hideHud) {
			Sprite.sprites[4].drawTile(
					screenGraphics, 76, 0, 0, 0);
		}
		if (demoMode || hideHud) {
			if (hideHud) {
				screenGraphics.setClip(0, 0, 220, 16);
				screenGraphics.setColor(0);
				screenGraphics.fillRect(0, 0, 220, 16);
			} else {
				Sprite.sprites[4].drawTile(
						screenGraphics,
						79,
						0,
						CREDITS_START, 0);
			}
		} else {
			drawTimeDisplay();
		}
		if (hideHud) {
			return;
		}

		drawText(screenGraphics, dialogLines[Match.homeIndex], 15, 3,
				0, 1, 0);

		drawText(
				screenGraphics, Match.teams[Match.homeIndex].goals
				+ " " + getString(395) + " "
				+ Match.teams[Match.awayIndex].goals, 44,
				3, 0, 1, 2);
		drawText(screenGraphics, dialogLines[Match.awayIndex], 77, 3, 0, 1,
				0);
	}

    private static void drawHud(final int n) {
        GameCanvas.screenGraphics.setClip(0, 0, 220, 176);
        GameCanvas.screenGraphics.setColor(0);
        if (GameCanvas.gameState != 9 && GameCanvas.screenId != 50) {
            GameCanvas.screenGraphics.fillRect(0, 0, 220, 16);
        }
        if (n != -1 && Match.tutorialStep != 41) {
            if (n == 82 || n == 83) {
                Sprite.sprites[4].drawAnimation(GameCanvas.screenGraphics, 58, 0, 222, 175, 0, 0);
                drawStringId(GameCanvas.screenGraphics, n, 215, 164, 2, 0);
            } else {
                if (GameCanvas.gameState != 9) {
                    GameCanvas.screenGraphics.setColor(16777215);
                    GameCanvas.screenGraphics.fillRect(0, 161, 220, 15);
                }
                if (n == 22) {
                    Assets.menuArt.sprite.drawAnimation(GameCanvas.screenGraphics, 7, 0, -2, 175);
                    if (GameCanvas.gameState == 9) {
                        Assets.menuArt.sprite.drawAnimation(GameCanvas.screenGraphics, 14, 0, 220, 175);
                    }
                } else {
                    drawStringId(GameCanvas.screenGraphics, n, 215, 164, 2, 0);
                    if (Match.eventType == 11 || Match.eventType == 13 || Match.eventType == 12 || Match.eventType == 19 || Match.eventType == 20 || Match.eventType == 15 || Match.eventType == 9 || Match.eventType == 14) {
                        drawBottomBar();
                    }
                }
            }
        }
        // Drawn even when n is -1.
        if (n == 83 || Match.showConfirmHint || (GameCanvas.connectionMode == 6 && (Match.messageId == 364 || Match.messageId == 353))) {
            drawText(GameCanvas.screenGraphics, "5: " + getString(381), 110, 164, 0, 5, 0);
        }
    }

    private static void refreshOverlay() {
        if (needsRedraw) {
            if (Match.eventType == 11) {
                drawHud(-1);
            } else if (Match.eventType == 12) {
                drawHud(-1);
            }
        }
    }

    private static int charToGlyph(final char c) {
        int n = -1;
        if (c >= 'A' && c <= 'Z') {
            n = c - 'A' + GameCanvas.letterBase;
        } else if (c >= 'a' && c <= 'z') {
            n = c - 'a' + GameCanvas.letterBase;
        } else if (c >= '0' && c <= '9') {
            n = c - '0' + GameCanvas.digitBase;
        } else {
            n = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789,.;:!?()+-/>\"'%#*=©@ÀÁÂÃÄÅÆÇÈÉÊËÌÍÎÏÑÒÓÔÕÖÙÚÛÜàáâãäæçèéêëìíîïñòóôõöùúûü¡¿ßĄĆĘŁŃŚŹŻąćęłńśźżČĎĚŇŘŠŤŮÝŽčďěňřšťůýž&$€£".indexOf(c);
        }
        if (n == -1) {
            // fall back to the upper-case glyph of a lower-case character
            n = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789,.;:!?()+-/>\"'%#*=©@ÀÁÂÃÄÅÆÇÈÉÊËÌÍÎÏÑÒÓÔÕÖÙÚÛÜàáâãäæçèéêëìíîïñòóôõöùúûü¡¿ßĄĆĘŁŃŚŹŻąćęłńśźżČĎĚŇŘŠŤŮÝŽčďěňřšťůýž&$€£".indexOf(c - ' ');
        }
        return n;
    }

    private static int textWidth(final String s, final int n) {
        int n2 = 0;
        final Sprite font = Sprite.sprites[7];
        for (int length = s.length(), i = 0; i < length; ++i) {
            final int charToGlyph;
            if ((charToGlyph = charToGlyph(s.charAt(i))) == -1) {
                n2 += 4;
            }
            else {
                // Spacing is added after every known glyph and taken off once at the end, so only
                // gaps between characters count. Unknown glyphs add a fixed 4 and no spacing.
                n2 += glyphWidth(font, charToGlyph) + GameCanvas.glyphSpacing[0];
            }
        }
        return n2 - GameCanvas.glyphSpacing[0];
    }

    
    private static int glyphWidth(Sprite sprite, final int n) {
        // image index: low byte of the frame record plus two high bits from its fourth byte
        final int n2 = ((sprite.frameData[(int)sprite.glyphFrames[n] << 2] & 0xFF) | ((sprite.frameData[((int)sprite.glyphFrames[n] << 2) + 3] & 0xFF) & 0xC0) << 2);
        return sprite.imageWidths[n2];
    }

    private static int stringLength(final String s) {
        return s.toCharArray().length;
    }

    private static boolean canAcceptCommand() {
        return GameCanvas.gameState != 4 || (Match.eventType != 0 && Match.eventStage != 11 && (Match.eventType != 1 || Match.eventStage != 0 || Match.eventTimer > 14));
    }

    /**
     * Records one sprite draw as four shorts only while canAcceptCommand() is false; otherwise
     * nothing is stored. commandLength must leave room for four more entries.
     */
    public static void queueSprite(final int n, final int n2, final int n3, final boolean b, final boolean b2, final int n4, final int n5) {
        if (canAcceptCommand()) {
            return;
        }
        final short[] commandBuffer = GameCanvas.commandBuffer;
        final int commandLen = GameCanvas.commandLength;
        GameCanvas.commandLength = 1 + commandLen;
        // Sprite bank index in the high byte and n5 in the low byte, so n5 must stay within 0..255
        // or it spills into the bank index. playCommands splits this short back the same way.
        commandBuffer[commandLen] = (short)((n << 8) + n5);
        final short[] commandBuffer2 = GameCanvas.commandBuffer;
        final int commandLen2 = GameCanvas.commandLength;
        GameCanvas.commandLength = commandLen2 + 1;
        // Coordinate shifted left by one with a flag in bit 0, so x must fit in 15 signed bits
        // (-16384..16383) to survive the short cast and the later >> 1.
        commandBuffer2[commandLen2] = (short)((n2 << 1) + (b ? 1 : 0));
        final short[] commandBuffer3 = GameCanvas.commandBuffer;
        final int commandLen3 = GameCanvas.commandLength;
        GameCanvas.commandLength = commandLen3 + 1;
        commandBuffer3[commandLen3] = (short)((n3 << 1) + (b2 ? 1 : 0));
        final short[] commandBuffer4 = GameCanvas.commandBuffer;
        final int commandLen4 = GameCanvas.commandLength;
        GameCanvas.commandLength = commandLen4 + 1;
        commandBuffer4[commandLen4] = (short)n4;
    }

    // Steps the recorded frames in the ring buffer forwards or backwards and redraws the frame.
    private static boolean playCommands() {
        boolean b = false;
        try {
            if (GameCanvas.isFontLoaded) {
                // Spins about 80 ms on the calling thread to pace automatic playback; nothing else
                // runs meanwhile.
                for (long currentTimeMillis = System.currentTimeMillis(), currentTimeMillis2 = currentTimeMillis + 80L; System.currentTimeMillis() < currentTimeMillis2; currentTimeMillis2 = currentTimeMillis + 80L) {}
            }
            // Same as isFontLoaded || key 4 held, so automatic playback steps forwards without any
            // key.
            if (!GameCanvas.isFontLoaded && (isKeyDown(4) || hasHeldKey(4)) || GameCanvas.isFontLoaded) {
                if (GameCanvas.nextTick == GameCanvas.ringEnd) {
                    GameCanvas.isFontLoaded = false;
                    return true;
                }
                GameCanvas.commandLength = GameCanvas.commandRing[GameCanvas.nextTick];
                ++GameCanvas.replayDepth;
                // Example of the split copy: nextTick 2570 and length 15 copy ten shorts from 2570
                // and five from 0, leaving nextTick at 2585 - 2580 = 5.
                if (GameCanvas.nextTick + GameCanvas.commandLength < 2580) {
                    System.arraycopy(GameCanvas.commandRing, GameCanvas.nextTick, GameCanvas.commandBuffer, 0, GameCanvas.commandLength);
                }
                else {
                    final int n2 = 2580 - GameCanvas.nextTick;
                    System.arraycopy(GameCanvas.commandRing, GameCanvas.nextTick, GameCanvas.commandBuffer, 0, n2);
                    System.arraycopy(GameCanvas.commandRing, 0, GameCanvas.commandBuffer, n2, GameCanvas.commandLength - n2);
                }
                GameCanvas.nextTick += GameCanvas.commandLength;
                if (GameCanvas.nextTick >= 2580) {
                    GameCanvas.nextTick -= 2580;
                }
            } else if (!GameCanvas.isFontLoaded && (isKeyDown(64) || hasHeldKey(64))) {
                // Backward stepping stops at ringStart and also once replayDepth has dropped back
                // to zero, so it never goes further back than forward steps have gone.
                if (GameCanvas.nextTick == GameCanvas.ringStart) {
                    return b;
                }
                if (replayDepth <= 0) {
                    return b;
                }
                --GameCanvas.replayDepth;
                int n = GameCanvas.nextTick - 1;
                if (n < 0) {
                    n += 2580;
                }
                GameCanvas.commandLength = GameCanvas.commandRing[n];
                if (GameCanvas.nextTick - GameCanvas.commandLength >= 0) {
                    System.arraycopy(GameCanvas.commandRing, GameCanvas.nextTick - GameCanvas.commandLength, GameCanvas.commandBuffer, 0, GameCanvas.commandLength);
                }
                else {
                    // Example: nextTick 5 and length 15 put ring[0..5) at buffer[10..15) and
                    // ring[2570..2580) at buffer[0..10), leaving nextTick at 2570.
                    System.arraycopy(GameCanvas.commandRing, 0, GameCanvas.commandBuffer, GameCanvas.commandLength - GameCanvas.nextTick, GameCanvas.nextTick);
                    System.arraycopy(GameCanvas.commandRing, 2580 - (GameCanvas.commandLength - GameCanvas.nextTick), GameCanvas.commandBuffer, 0, GameCanvas.commandLength - GameCanvas.nextTick);
                }
                GameCanvas.nextTick -= GameCanvas.commandLength;
                if (GameCanvas.nextTick < 0) {
                    GameCanvas.nextTick += 2580;
                }
            }
            // Runs even when no step was taken, so the current record is redrawn every call.
            drawWorld(GameCanvas.commandBuffer[1], GameCanvas.commandBuffer[2]);
            // Sprite entries begin at index 3 in groups of four; the trailing length short is
            // excluded by the - 1.
            for (int i = 3; i < GameCanvas.commandLength - 1; i += 4) {
                final int n3 = GameCanvas.commandBuffer[i] >> 8;
                final int n4 = GameCanvas.commandBuffer[i] & 0xFF;
                final int n5 = GameCanvas.commandBuffer[i + 1] >> 1;
                final int n6 = GameCanvas.commandBuffer[i + 2] >> 1;
                final boolean b2 = (GameCanvas.commandBuffer[i + 1] & 0x1) == 0x1;
                final boolean b3 = (GameCanvas.commandBuffer[i + 2] & 0x1) == 0x1;
                final short n7 = GameCanvas.commandBuffer[i + 3];
                final Sprite sprite = Sprite.sprites[n3];
                sprite.drawFrame(GameCanvas.screenGraphics, n5, n6, b2, b3, n7, n4);
            }
            b = false;
        }
        catch (Exception ex) {}
        return b;
    }

    /**
     * Unlike clearKeyState, also empties the six-entry key queue and its timers.
     */
    static void resetInputState() {
        frameCounter = 0;
        keysPressed = 0;
        activeMask = 0;
        flagsMask = 0;
        flagBits2 = 0;
        buttonBits = 0;
        keyState = 0;
        for (int i = 0; i < 6; ++i) {
            itemCounts[i] = 0;
            itemTimers[i] = 0L;
        }
        frameCursor = (frameIndexByte = 0);
    }

    private static void clearKeyState() {
        frameCounter = 0;
        keysPressed = 0;
        activeMask = 0;
        flagsMask = 0;
        flagBits2 = 0;
        buttonBits = 0;
        keyState = 0;
    }

    private static boolean queueKey(final int n) {
        // Six-slot ring that holds at most five entries; when the write index would meet the read
        // index the key is dropped and false returned.
        if ((frameCursor + 1) % 6 == frameIndexByte) {
            return false;
        }
        itemCounts[frameCursor] = n;
        frameCursor = (byte)((frameCursor + 1) % 6);
        return true;
    }

    /**
     * Aliases digit bits onto arrow bits only on screen 50 in state 2, unlike isKeyDown and
     * isKeyActive.
     */
    static boolean hasHeldKey(final int n) {
        int n2;
        if (GameCanvas.gameState == 2 && GameCanvas.screenId == 50) {
            n2 = n;
            if ((n2 & 0x1) != 0x0) {
                n2 |= 0x4000;
            }
            if ((n2 & 0x4) != 0x0) {
                n2 |= 0x8000;
            }
            if ((n2 & 0x10) != 0x0) {
                n2 |= 0x10000;
            }
            if ((n2 & 0x40) != 0x0) {
                n2 |= 0x20000;
            }
        }
        else {
            n2 = n;
        }
        if ((frameCounter & n2) != 0x0) {
            return true;
        }
        return false;
    }

    static boolean hasPressedKeys() {
        if (keysPressed != 0) {
            return true;
        }
        return false;
    }

    static boolean hasFlag(final int n) {
        if ((flagsMask & n) != 0x0) {
            return true;
        }
        return false;
    }

    static boolean isKeyDown(final int n) {
        int n2 = n;
        if (GameCanvas.gameState != 4 || Match.eventType != 0) {
            // Folds each keypad bit onto its arrow bit from keyToMask: 0x1 ('2') with 0x4000 (code
            // 1), 0x4 ('6') with 0x8000 (code 4), 0x10 ('8') with 0x10000 (code 2), 0x40 ('4')
            // with 0x20000 (code 3). The aliasing is skipped in state 4 with Match.eventType 0.
            if ((n2 & 0x1) != 0x0) {
                n2 |= 0x4000;
            }
            if ((n2 & 0x4) != 0x0) {
                n2 |= 0x8000;
            }
            if ((n2 & 0x10) != 0x0) {
                n2 |= 0x10000;
            }
            if ((n2 & 0x40) != 0x0) {
                n2 |= 0x20000;
            }
        }
        if ((keysPressed & n2) != 0x0) {
            return true;
        }
        return false;
    }

    static boolean isKeyActive(final int n) {
        int n2 = n;
        if (GameCanvas.gameState != 4 || Match.eventType != 0) {
            if ((n2 & 0x1) != 0x0) {
                n2 |= 0x4000;
            }
            if ((n2 & 0x4) != 0x0) {
                n2 |= 0x8000;
            }
            if ((n2 & 0x10) != 0x0) {
                n2 |= 0x10000;
            }
            if ((n2 & 0x40) != 0x0) {
                n2 |= 0x20000;
            }
        }
        if ((activeMask & n2) != 0x0) {
            return true;
        }
        return false;
    }

    protected final void keyPressed(final int n) {
        final int keyToMask = normalizeKey(n);
        // Only one key is tracked as held; pressing another first sends a release for the old one.
        // -9999 means none.
        if (GameCanvas.lastKey3 != keyToMask && GameCanvas.lastKey3 != -9999) {
            keyReleased(GameCanvas.lastKey3);
        }
        GameCanvas.lastKey3 = keyToMask;
        GameCanvas.keyState |= keyToMask(keyToMask);
        // The queue entry and timestamp are taken only while frameCounter is zero.
        if (GameCanvas.frameCounter == 0) {
            // 0x3C000 covers the four arrow bits, 14 to 17; heldDirection is cleared when none of
            // them is down.
            if (Actor.heldDirection != -1 && (GameCanvas.keyState & 0x3C000) == 0x0) {
                Actor.heldDirection = -1;
            }
            queueKey(GameCanvas.keyState);
            // Masks reach bit 17, so keyTimes needs at least 18 entries. A zero mask and bit 0
            // share slot 0.
            GameCanvas.keyTimes[highestBit(GameCanvas.keyState)] = GameCanvas.frameDelta;
            // Here keyToMask holds the normalised code, so key code 0 and '0' (both 48) reset all
            // key state after being queued.
            if (keyToMask == 0 || keyToMask == 48) {
                clearKeyState();
            }
        }
    }

    protected final void keyReleased(final int n) {
        int lastKey3;
        if ((lastKey3 = normalizeKey(n)) == GameCanvas.lastKey3) {
            GameCanvas.lastKey3 = -9999;
        }
        // Queues the accumulated state after removing this key's bit.
        queueKey(GameCanvas.keyState &= ~keyToMask(lastKey3));
    }

    public static long elapsedSince(final int n) {
        return GameCanvas.frameDelta - GameCanvas.keyTimes[highestBit(n)];
    }

    private static int keyToMask(final int n) {
        int n2;
        // Negative codes are negated first, so -6 and 6 give the same mask. '5' (53) and code 5
        // share bit 256.
        if ((n2 = n) < 0) {
            n2 = -n2;
        }
        switch (n2) {
            case -22:
            case -6:
            case 6: {
                return 8192;
            }
            case -21:
            case -7:
            case 7: {
                return 4096;
            }
            case -5:
            case 5: {
                return 256;
            }
            case -4:
            case 4: {
                return 32768;
            }
            case -3:
            case 3: {
                return 131072;
            }
            case -2:
            case 2: {
                return 65536;
            }
            case -1:
            case 1: {
                return 16384;
            }
            case 35: {
                return 512;
            }
            case 42: {
                return 2048;
            }
            case 48: {
                return 1024;
            }
            case 49: {
                return 128;
            }
            case 50: {
                return 1;
            }
            case 51: {
                return 2;
            }
            case 52: {
                return 64;
            }
            case 53: {
                return 256;
            }
            case 54: {
                return 4;
            }
            case 55: {
                return 32;
            }
            case 56: {
                return 16;
            }
            case 57: {
                return 8;
            }
            default: {
                return 0;
            }
        }
    }

    private static int normalizeKey(final int n) {
        // Upper- and lower-case letter codes fold onto one keypad or symbol code, e.g. 69 and 101
        // both become 49.
        if (n == 49 || n == 69 || n == 101) {
            return 49;
        }
        if (n == 50 || n == 82 || n == 114) {
            return 50;
        }
        if (n == 51 || n == 84 || n == 116) {
            return 51;
        }
        if (n == 52 || n == 68 || n == 100) {
            return 52;
        }
        if (n == 53 || n == 70 || n == 102) {
            return 53;
        }
        if (n == 54 || n == 71 || n == 103) {
            return 54;
        }
        if (n == 55 || n == 88 || n == 120) {
            return 55;
        }
        if (n == 56 || n == 67 || n == 99) {
            return 56;
        }
        if (n == 57 || n == 86 || n == 118) {
            return 57;
        }
        if (n == 48 || n == 0) {
            return 48;
        }
        if (n == 35 || n == 66 || n == 98) {
            return 35;
        }
        if (n == 42 || n == 90 || n == 122) {
            return 42;
        }
        if (n == 47 || n == 81 || n == 113) {
            return 47;
        }
        if (n == 43 || n == 87 || n == 119) {
            return 43;
        }
        if (n == 8364 || n == 89 || n == 121) {
            return 8364;
        }
        if (n == 8356 || n == 85 || n == 117) {
            return 8356;
        }
        if (n == 126 || n == 73 || n == 105) {
            return 126;
        }
        if (n == 40 || n == 79 || n == 111) {
            return 40;
        }
        if (n == 41 || n == 80 || n == 112) {
            return 41;
        }
        if (n == 65 || n == 95 || n == 97) {
            return 65;
        }
        if (n == 45 || n == 83 || n == 115) {
            return 45;
        }
        if (n == 64 || n == 72 || n == 104) {
            return 64;
        }
        if (n == 38 || n == 74 || n == 106) {
            return 38;
        }
        if (n == 58 || n == 75 || n == 107) {
            return 58;
        }
        if (n == 59 || n == 76 || n == 108) {
            return 59;
        }
        if (n == 42 || n == 90 || n == 122) {
            return 42;
        }
        if (n == 39 || n == 78 || n == 110) {
            return 39;
        }
        if (n == 34 || n == 77 || n == 109) {
            return 34;
        }
        if (n == -8) {
            return -8;
        }
        return n;
    }

    private static void updatePalette() {
        // Index -1 or -2 means white; otherwise entry 4 of a 32-entry palette block in
        // Sprite.colorTable.
        GameCanvas.colorA = ((GameCanvas.paletteIndices[0] == -1 || GameCanvas.paletteIndices[0] == -2) ? 16777215 : expandColor(Sprite.colorTable[(GameCanvas.paletteIndices[0] << 5) + 4]));
        GameCanvas.colorAIndex = dimColor(GameCanvas.colorA);
        GameCanvas.bottomColorIndex = ((GameCanvas.paletteIndices[1] == -1 || GameCanvas.paletteIndices[1] == -2) ? 16777215 : expandColor(Sprite.colorTable[(GameCanvas.paletteIndices[1] << 5) + 4]));
        GameCanvas.blinkTicks = dimColor(GameCanvas.bottomColorIndex);
    }

    /**
     * Subtracts 128 from each channel, floored at 0, and drops alpha: 0xFFC080 becomes 0x7F4000.
     */
    private static int dimColor(final int n) {
        final int n2;
        final int n3 = (((n2 = (n >> 16 & 0xFF)) > 128) ? (n2 - 128) : 0);
        final int n4;
        final int n5 = (((n4 = (n >> 8 & 0xFF)) > 128) ? (n4 - 128) : 0);
        final int n6;
        final int n7 = (((n6 = (n & 0xFF)) > 128) ? (n6 - 128) : 0);
        return n3 << 16 | n5 << 8 | n7;
    }

    /**
     * Big-endian, while readInt below is little-endian: readInt({1,2,3,4}, 0) is 0x04030201.
     */
    private static short readShort(final byte[] array, final int n) {
        return (short)((array[n] & 0xFF) << 8 | (array[n + 1] & 0xFF));
    }

    private static int readInt(final byte[] array, final int n) {
        return (array[n + 3] & 0xFF) << 24 | (array[n + 2] & 0xFF) << 16 | (array[n + 1] & 0xFF) << 8 | (array[n] & 0xFF);
    }

    // Expands a 12-bit 0xRGB colour to opaque 0xFFRRGGBB.
    public static int expandColor(final short n) {
        // Zero gives 0, fully transparent, not opaque black 0xFF000000.
        if (n == 0) {
            return 0;
        }
        return -16777216 + ((n & 0xF00) << 12) + ((n & 0xF00) << 8) + ((n & 0xF0) << 8) + ((n & 0xF0) << 4)
                + ((n & 0xF) << 4) + (n & 0xF);
    }

    /**
     * Binary search for the index of the top set bit of a positive int, e.g. 4096 gives 12. Zero
     * and negative values give 0, the same as 1.
     */
    private static int highestBit(final int n) {
        int n4;
        int n3;
        int n2;
        if (n >= 65536) {
            n2 = 16;
            n4 = 16777216;
        } else {
            n2 = 0;
            n4 = 256;
        }
        if (n >= n4) {
            n2 += 8;
            n4 <<= 4;
        }
        else {
            n4 >>= 4;
        }
        if (n >= n4) {
            n2 += 4;
            n4 <<= 2;
        }
        else {
            n4 >>= 2;
        }
        if (n >= n4) {
            n2 += 2;
            n3 = n4 << 1;
        }
        else {
            n3 = n4 >> 1;
        }
        if (n >= n3) {
            ++n2;
        }
        return n2;
    }

    /**
     * The upper bound is tested first, so when n2 > n3 the result is n3.
     */
    public static int clamp(final int n, final int n2, final int n3) {
        if (n > n3) {
            return n3;
        }
        if (n < n2) {
            return n2;
        }
        return n;
    }

    /**
     * Both bounds inclusive and given in either order; equal bounds return n without using the
     * generator.
     */
    public static int randomRange(final int n, final int n2) {
        int n3 = n2;
        int n5;
        int n4 = n5 = n;
        if (n3 == n4) {
            n5 = n;
        }
        else {
            if (n3 < n4) {
                final int n6 = n4;
                n3 = n2;
                n4 = n3;
                n3 = n6;
            }
            n5 = Math.abs(GameCanvas.random.nextInt()) % (n3 - n4 + 1) + n4;
        }
        return n5;
    }

    public static int approxMagnitude(final int n, final int n2) {
        int n3 = n;
        if (n3 < 0) {
            n3 = -n3;
        }
        int n4 = n2;
        if (n4 < 0) {
            n4 = -n4;
        }
        final int n5 = (n3 > n4) ? n4 : n3;
        // Distance estimate max + 0.375 * min with no square root: (300, 400) gives 700 - 150 - 75
        // + 37 = 512 against a true 500.
        return n3 + n4 - (n5 >> 1) - (n5 >> 2) + (n5 >> 3);
    }

    public static int approxDistance(final int n, final int n2) {
        int n3 = n;
        if (n3 < 0) {
            n3 = -n3;
        }
        int n4 = n2;
        if (n4 < 0) {
            n4 = -n4;
        }
        // (v >> 8) * v is about v² / 256, which keeps the sum inside int; any component below 256
        // adds nothing.
        return isqrt((n3 >> 8) * n3 + (n4 >> 8) * n4);
    }

    public static int projectedDistance(final int n, final int n2) {
        // Fixed linear transform of (n, n2) with integer division truncating toward zero; the
        // second axis is then scaled by 1 + 1/2 + 1/4 = 1.75 before the estimate.
        return approxMagnitude(n2 * 816 / 672 + n * 1342 / 1056, (n2 * 272 / 672 + n * -450 / 1056) + ((n2 * 272 / 672 + n * -450 / 1056) >> 1) + ((n2 * 272 / 672 + n * -450 / 1056) >> 2));
    }

    /**
     * Despite the name, returns true when the projection of (n, n2) onto the line through (n3, n4)
     * and (n5, n6) falls between them. The (n5, n6) end is included and the (n3, n4) end is not;
     * coincident endpoints give false. With ends (10, 0) and (0, 0), point (5, 3) gives true and
     * (12, 0) gives false. Coordinate products must fit in an int.
     */
    public static boolean isOnSameSide(final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        final int n7 = n3 - n5;
        final int n8 = n4 - n6;
        final int n9 = n5 * n - n3 * n + n6 * n2 - n4 * n2;
        int n10 = 0;
        if (n7 * n3 + n8 * n4 + n9 > 0) {
            n10 = 1;
        }
        int n11 = 0;
        if (n7 * n5 + n8 * n6 + n9 > 0) {
            n11 = 1;
        }
        return (n10 ^ n11) != 0x0;
    }

    public static boolean isPointNearSegment(final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7) {
        // A point exactly on either endpoint counts as near without the distance test.
        if ((n == n3 && n2 == n4) || (n == n5 && n2 == n6)) {
            return true;
        }
        final int n8 = n3 - n5;
        final int n9 = n4 - n6;
        final int n10 = n5 * n - n3 * n + n6 * n2 - n4 * n2;
        int n11 = 0;
        if (n8 * n3 + n9 * n4 + n10 > 0) {
            n11 = 1;
        }
        int n12 = 0;
        if (n8 * n5 + n9 * n6 + n10 > 0) {
            n12 = 1;
        }
        // The cross product is the distance times the segment length, so the tolerance n7 is
        // scaled by the approximate length. Being an estimate, it is off by a few percent.
        return (n11 ^ n12) != 0x0 && Math.abs(-n9 * n + n8 * n2 + n5 * n4 - n3 * n6) <= n7 * approxMagnitude(n8, n9);
    }

	// Square root in 8.8 fixed point, by Newton's method
	public static int isqrt(int x)
    {
		if (x == 0) {
			return 0;
		}
		int guess = x;
		while (true) {
			// The precedence is (guess + ((x / guess) << 8)) >> 1, the Newton step for g*g =
			// x*256. It stops once a step moves less than 256, one whole unit in 8.8, and returns
			// the guess from before that step. The zero guard prevents a division by zero.
			int next = guess + (x / guess << 8) >> 1;
			if ((guess >= next ? guess - next : next - guess) < 256) {
				return guess;
			}
			guess = next;
		}
    }

	
	public static void incrementCounter(int idx, int playerId) {
		animationFrames[idx][playerId]++;
	}

	// Appends a six-byte entry to the goal log for the given team
	public static void addEvent(int recordType) {
		Actor performer;
		goalCount++;
		if (bossRemaining == 99) {
			performer = Match.setPieceTaker;
		} else if (Actor.shooter != null) {
			performer = Actor.shooter;
		} else if (Actor.ballOwner != null && Actor.ballOwner.rosterIndex == 0 && Actor.previousHolder != null && Actor.previousHolder.team.index == recordType) {
			performer = Actor.previousHolder;
		} else {
			performer = Actor.ballOwner;
		}
		
		// The slot is the total score minus one, so the scoring team's score must already be
		// incremented. At most 100 six-byte entries are written, so dataBuffer needs 600 bytes;
		// goalCount still rises past that.
		int seqIndex = (Match.player2.goals + Match.opponent.goals) - 1;
		if (seqIndex >= 100) {
			return;
		}
		
		dataBuffer[seqIndex * 6] = (byte)recordType;
		dataBuffer[(seqIndex * 6) + 2] = (byte)performer.team.index;
		if (bossRemaining == 3 || bossRemaining == 4) {
			// Stored as a signed byte, so minute 40 here becomes 131, which reads back as -125
			// unless masked with 0xFF.
			dataBuffer[(seqIndex * 6) + 3] = (byte)(velocityY + 91);
		} else if (bossRemaining == 99) {
			if (demoMode) {
				dataBuffer[(seqIndex * 6) + 3] = (byte) -2;
			} else {
				dataBuffer[(seqIndex * 6) + 3] = (byte) -1;
			}
		} else {
			dataBuffer[(seqIndex * 6) + 3] = (byte)(velocityY + 1);
		}
		dataBuffer[(seqIndex * 6) + 4] = (byte)cameraMode;
		if (performer.team.index == 0) {
			// -1 means no assist. Only the home side ever records an assist.
			dataBuffer[(seqIndex * 6) + 5] = (byte) -1;
			
			for(int slot=0; slot< 16; slot++)
			{
				// These are reference comparisons, so a match needs the same String instance, not
				// just equal text.
				if (characterNames[performer.rosterIndex] == slotNames[0][slot])
				{
					if (compactMode) {
					    dataBuffer[(seqIndex * 6) + 1] = (byte)counters[0];
					} else {
					    dataBuffer[(seqIndex * 6) + 1] = gameMap[slot * 14 + 8];
					}
				}
				if (Actor.passer != null && characterNames[Actor.passer.rosterIndex] == slotNames[0][slot] && Actor.passer != performer) {
				    dataBuffer[(seqIndex * 6) + 5] = gameMap[slot * 14 + 8];
				}
			}
		} else {
			if (compactMode) {
				 dataBuffer[(seqIndex * 6) + 1] = (byte)counters[1];
			} else {
				 dataBuffer[(seqIndex * 6) + 1] = (byte)performer.rosterIndex;
			}
		}
		showLabel(characterNames[performer.rosterIndex]);
	}

	private static void loadNames() {
		textSizes = new byte[119000];
		readResource("/d", textSizes);
		if (teamNames == null) {
			teamNames = new String[92];
		}
		for (int i = 0; i < 92; i++) {
			int start = 92 + (i * 14) + 3;
			char[] name = new char[3];
			name[0] = (char) (textSizes[start] & 0xFF);
			name[1] = (char) (textSizes[start + 1] & 0xFF);
			name[2] = (char) textSizes[start + 2];
			teamNames[i] = new String(name);
		}
	}

	/**
	 * Reads the full name of the team in each of the boardCellCount competition slots
	 * (assignment) into itemNames2, which is made anew when changeScreen has dropped it or it is
	 * too short for them.
	 */
	private static void loadLongNames() {
		if (itemNames2 == null || itemNames2.length < boardCellCount) {
			itemNames2 = new String[boardCellCount];
		}
		for (int i = 0; i < boardCellCount; i++) {
			// An id of -1 leaves that entry null.
			if (assignment[i] != -1) {
				int start = 92 + (14 * assignment[i]);
				int pos = start;
				short offset = readShort(textSizes, pos);
				pos += 2;
				byte length = textSizes[pos];
				itemNames2[i] = readString(offset, length);
			}
		}
	}

	private static void loadCharacter(int side, int characterId, int defenseFlag) {
		// Character records are 14 bytes starting at 92: name offset, name length, 3-byte short
		// name, four nibble-packed bytes, one attribute byte, then three stat bytes read after the
		// players.
		int pos = 92 + (characterId * 14);
		short offset = readShort(textSizes, pos);
		pos += 2;
		byte length = textSizes[pos];
		pos += 1;
		itemNames[side] = readString(offset, length);
		pos += 3;
		byte tmp = 0;
		tmp = textSizes[pos];
		pos += 1;
		byte v1 = (byte) ((tmp & 0xFF) >> 4);
		byte r1 = (byte) (tmp & 0x0F);

		tmp = textSizes[pos];
		pos += 1;
		byte v2 = (byte) ((tmp & 0xFF) >> 4);
		byte r2 = (byte) (tmp & 0x0F);

		tmp = textSizes[pos];
		pos += 1;
		byte v3 = (byte) ((tmp & 0xFF) >> 4);
		byte r3 = (byte) (tmp & 0x0F);

		tmp = textSizes[pos];
		pos += 1;
		byte v4 = (byte) ((tmp & 0xFF) >> 4);
		byte r4 = (byte) (tmp & 0x0F);
		
		if(side == 0){
			scoreLeft = textSizes[pos];
			pos += 1;
			Match.player2.applyFormation(scoreLeft);
		}else{
			frameCounter3 = textSizes[pos];
			pos += 1;
			Match.opponent.applyFormation(frameCounter3);
		}

		// A defenseFlag of 0 takes the high nibbles of the four packed bytes; anything else takes
		// the low nibbles.
		if (defenseFlag == 0) {
			paletteIndices[side] = v1;
			Sprite.configure(side, 19, v1, v2, v3, (keyState == 1), v4);
		} else {
			paletteIndices[side] = r1;
			Sprite.configure(side, 19, r1, r2, r3, (keyState == 1), r4);
		}
		Sprite.configure(2, 6, 6, 6, 6, false, 0);
		
		for(int slot=0; slot< 16; slot++)
		{
			byte[] x = gameMap;
			// gameMap holds 14 bytes per slot and 224 (16 * 14) per side. Byte +8 holds the
			// slot index that dataBuffer entries store.
			int addr = (side * 224) + (slot * 14);
			// Player records are 11 bytes each, 16 per character, and start at 1380. They hold a
			// name offset (2 bytes), a packed byte (name length in the high nibble, a value for +7
			// in the low nibble), then eight fields.
			int recPos = 1380 + 11*((characterId<<4) + slot);
			offset = readShort(textSizes, recPos);
			recPos += 2;
			int packed = textSizes[recPos] & 0xFF;
			recPos += 1;
			length = (byte) (packed >> 4);
			slotNames[side][slot] = readString(offset, length);
			
			x[addr + 2] = textSizes[recPos];
			recPos += 1;
			x[addr + 3] = textSizes[recPos];
			recPos += 1;
			x[addr + 1] = textSizes[recPos];
			recPos += 1;
			x[addr] = textSizes[recPos];
			recPos += 1;
			x[addr + 12] = textSizes[recPos];
			
			// weighted average, rounded
			int oa = (x[addr + 3]<<3)+(x[addr + 12]); 
			x[addr + 13] = (byte)((oa/9) + ((oa%9)>=4?1:0));
			
			recPos += 1;
			x[addr + 10] = textSizes[recPos];
			recPos += 1;
			tmp = textSizes[recPos];
			x[addr + 11] = tmp;				
			
			x[addr + 7] = (byte)(packed&0xF); 
			if (screenId == 103 || screenId == 110 || screenId == 104) {
				randomizeTrait(side, slot);
			}
			x[addr + 5] = (byte)(tmp&0xF);
			recPos += 1;
			x[addr + 6] = textSizes[recPos];
			x[addr + 8] = (byte)slot;
		}
		tmp = textSizes[pos];
		pos += 1;
		bitmaps[side][0] = defaults[characterId][0];
		bitmaps[side][1] = defaults[characterId][1];
		bitmaps[side][2] = defaults[characterId][2];
		// Two-bit fields inverted, so each of these stats is in 0..3.
		bitmaps[side][3] = (byte) (3 - (tmp&0x03));
		
		tmp = textSizes[pos];
		pos += 1;
		bitmaps[side][4] = (byte) (3 - ((tmp>>4)&0x03));
		bitmaps[side][5] = (byte) (3 - ((tmp>>6)&0x03));
		tmp = textSizes[pos];
		bitmaps[side][6] = (byte) ((tmp>>4)&0x0F);
		bitmaps[side][7] = (byte) (tmp&0x0F);
	}

	private static int findSlot(int characterId) {
		// Scans from 10 down, so the highest slot whose record byte 4 has a low nibble of 4 wins.
		// Returns 8 when none matches.
		for (int slot = 10; slot >= 0; slot--) {
			int sp_off = 1380 + ((((characterId<<4) + slot))*11);
			int pos = sp_off + 2;
			pos += 2;
			byte sp_id = (byte)(textSizes[pos]&0xF);
			if (sp_id == 0x04) {
				return slot;
			}
		}
		return 8;
	}

	private static void randomizeTrait(int side, int slot) {
		int addr = (side * 224) + (slot * 14);
		int choice = randomRange(1, 100);
		byte[] x = gameMap;
		// Choice 1..100 gives 50 values for 1, 20 for 0 and 30 for 2.
		if (choice <= 50) {
			x[addr + 4] = 1;
		} else if (choice <= 70) {
			x[addr + 4] = 0;
		} else {
			x[addr + 4] = 2;
		}
	}

	private static byte[] readResource(String path, byte[] buffer) {
		try {
			InputStream is = path.getClass().getResourceAsStream(path);
			// With no buffer, the size comes from available(). Any exception yields null, and
			// loadNames ignores the return, relying on its buffer being filled.
			if (buffer == null) {
				buffer = new byte[is.available()];
			}
			for (int n = 0, r; (r = is.read(buffer, n, buffer.length - n)) > 0; n += r) {}
			is.close();
			return buffer;
		} catch (Exception e) { return null; }
	}

	private static String readString(int offset, int length) {
		char[] name = new char[length];
		int pos = 0;
		for (pos = 0; pos < length; pos++) {
			// Name text begins at byte 17572 of textSizes; stored offsets are relative to that.
			name[pos] = (char) (textSizes[(offset + 17572) + pos] & 0xFF);
		}
		return new String(name, 0, pos);
	}

	/**
	 * Big-endian, matching writeInt. For example, bytes 00 00 01 02 give 258.
	 */
	private static int readInt2(byte[] buffer, int offset) {
		return (buffer[offset] & 0xFF) << 24 | (buffer[offset + 1] & 0xFF) << 16 | (buffer[offset + 2] & 0xFF) << 8 | buffer[offset + 3] & 0xFF;
	}

	private static void writeInt(byte[] buffer, int offset, int value) {
		buffer[offset] = (byte) (value >> 24);
		buffer[offset + 1] = (byte) (value >> 16);
		buffer[offset + 2] = (byte) (value >> 8);
		buffer[offset + 3] = (byte) value;
	}

	
	private static void syncAchievements(boolean save) {
		try {
			recordStore = RecordStore.openRecordStore("ACH_PACK", true);
			byte[] recordData = new byte[8 * 4];
			if (save) {
				for (int i = 0; i < 8; i++) {
					writeInt(recordData, i * 4, achievements[i]);
				}
				recordStore.setRecord(1, recordData, 0, recordData.length);
			} else {
				if (recordStore.getNumRecords() > 0) {
					if (achievements == null) {
						achievements = new int[8];
					}
					recordStore.getRecord(1, recordData, 0);
					for (int i = 0; i < achievements.length; i++) {
						achievements[i] = readInt2(recordData, i * 4);
					}
				} else {
					if (achievements == null) {
						achievements = new int[8];
					}
					for (int i = 0; i < 8; i++) {
						achievements[i] = 0;
						writeInt(recordData, i * 4, achievements[i]);
					}
					recordStore.addRecord(recordData, 0, recordData.length);
				}
			}
		} catch (Exception e) {
		} finally {
			try {
				recordStore.closeRecordStore();
			} catch (Exception e) {}
		}
	}

	
	private static void syncRedCards(boolean save, int nTeam, int Diff_lvl) {
		try {
			recordStore = RecordStore.openRecordStore("record_redcard", true);
			byte[] recordData = new byte[5 * 11 * 4];
			int t = 0;
			// Team and difficulty select one of five 11-entry groups. Any other combination falls
			// back to group 0, and getRedCard must use the same mapping.
			if(nTeam==1){
				if(Diff_lvl==0){
					t=1;
				}else if(Diff_lvl==2){
					t=2;
				}
			}else if(nTeam==2){
				if(Diff_lvl==3){
					t=3;
				}else if(Diff_lvl==4){
					t=4;
				}
			}
			
			if (save) {
				for (int i = 0; i < 11; i++) {
					expTable[i+(t*11)] = Match.player2.players[i].cardState;
				}
				for (int i = 0; i < (5*11); i++) {
					writeInt(recordData, i * 4, expTable[i]);
				}
				recordStore.setRecord(1, recordData, 0, recordData.length);
			} else {
				if (recordStore.getNumRecords() > 0) {
					recordStore.getRecord(1, recordData, 0);
					for (int i = 0; i < (5*11); i++) {
						expTable[i] = readInt2(recordData, i * 4);
						// Only the value 2 survives a load; every other stored value resets to 0.
						if(expTable[i]!=2) expTable[i] = 0;
					}
				} else {
					for (int i = 0; i < (5*11); i++) {
						writeInt(recordData, i * 4, expTable[i]);
					}
					recordStore.addRecord(recordData, 0, recordData.length);
				}
			}
		} catch (Exception e) {
		} finally {
			try {
				recordStore.closeRecordStore();
			} catch (Exception e) {}
		}
	}

	
	private static int getRedCard(int i, int nTeam, int Diff_lvl){
		int t = 0;
		if(nTeam==1){
			if(Diff_lvl==0){
				t=1;
			}else if(Diff_lvl==2){
				t=2;
			}
		}else if(nTeam==2){
			if(Diff_lvl==3){
				t=3;
			}else if(Diff_lvl==4){
				t=4;
			}
		}
		return expTable[i+(t*11)];
	}

	
	private static void syncCash(boolean save) {
		try {
			recordStore = RecordStore.openRecordStore("cash_pack", true);
			byte[] recordData = new byte[4];
			if (save) {
				writeInt(recordData, 0, cash);
				recordStore.setRecord(1, recordData, 0, recordData.length);
			} else {
				if (recordStore.getNumRecords() > 0) {
					recordStore.getRecord(1, recordData, 0);
					cash = readInt2(recordData, 0);
				} else {
					// With no record yet, the current cash becomes the initial stored value.
					writeInt(recordData, 0, cash);
					recordStore.addRecord(recordData, 0, recordData.length);	
				}
			}
		} catch (Exception e) {
		} finally {
			try {
				recordStore.closeRecordStore();
			} catch (Exception e) {}
		}
	}

	/**
	 * Load sound resources from the "/s" resource.
	 * Parses the offset table then loads each sound entry.
	 */
	private static void loadAudio() {
		if (musicPlayer != null) { return; }
		try {
			DataInputStream is = new DataInputStream("/s".getClass().getResourceAsStream("/s"));
			byte[] buffer = new byte[4];
			is.readFully(buffer);
			int soundCount = readInt(buffer, 0);
			// The header is a count followed by that many offsets. Sizes are the differences
			// between neighbours, so only count - 1 sounds load and the last offset marks the end.
			byte[] offsets = new byte[soundCount << 2];
			is.readFully(offsets, 0, soundCount << 2);

			audioClips = new byte[soundCount-1 + 1][];
			audioTypes = new String[soundCount-1 + 1];

			for (int i = 0; i < soundCount-1; i++) {
				int soundSize = readInt(offsets, (i + 1) << 2) - readInt(offsets, i << 2);
				audioClips[i] = new byte[soundSize];
				is.readFully(audioClips[i], 0, soundSize);
				
				// A RIFF header means WAV and a "#!AMR" header means AMR; everything else is
				// treated as MIDI.
				if (audioClips[i][0] == 82 && audioClips[i][1] == 73 && audioClips[i][2] == 70 && audioClips[i][3] == 70) {
					try {
						audioTypes[i] = "audio/x-wav";
					} catch (Exception ex) {}
				} else if (audioClips[i][0] == 35 && audioClips[i][1] == 33 && audioClips[i][2] == 65 && audioClips[i][3] == 77 && audioClips[i][4] == 82) {
					try {
						audioTypes[i] = "audio/amr";
					} catch (Exception ex) {}
				} else {
					try {
						audioTypes[i] = "audio/midi";
					} catch (Exception ex) {}
				}
			}
			is.close();
		} catch (Exception ex) {}
	}

	private static boolean isMusicTrack(int i) {
		// Tracks 0..7 are music; all other indices, including -1, are treated as non-music by
		// isSoundTrack.
		if (i <= 7) {
			return true;
		}
		return false;
	}

	private static boolean isSoundTrack(int i) {
		if (!isMusicTrack(i)) {
			return true;
		} else {
			return false;
		}
	}

	private static boolean isPlaying() {
		if (musicPlayer != null) {
			try {
				// 400 is Player.STARTED.
				if (musicPlayer.getState() != 400) { return false; }
				return true;
			} catch (Exception ex) {
				return false;
			}
		}
		return false;
	}

	public static void playSound(int i) {
		if ((!isHudVisible && !isScoreVisible) || (!isHudVisible && isMusicTrack(i)) || (!isScoreVisible && isSoundTrack(i))) { return; }
		 if (i >= 0 && i < audioClips.length) {
			if (i == 16) {
				painting = false;
			}
				// These loops run at most once and act as guards. An effect never interrupts a
				// playing track, and music never interrupts music. Only music replaces a playing
				// effect.
				while ((isSoundTrack(i)) && isMusicTrack(bonusPoints) && (isPlaying() == true)) 
					return;						 						
				while ((isSoundTrack(i)) && isSoundTrack(bonusPoints) && (isPlaying() == true)) 
					return;							
				while ( (isMusicTrack(i)) && isMusicTrack(bonusPoints) && (isPlaying() == true)) 
					return;				
				
				try{
					stopTrack();
					ByteArrayInputStream bis = new ByteArrayInputStream(audioClips[i]);
					musicPlayer = Manager.createPlayer(bis, audioTypes[i]);
					bis.close();
					musicPlayer.realize();
					musicPlayer.prefetch();
					// bonusPoints is set only once the player is prefetched, so a failed load
					// leaves it at -1 from stopTrack.
					bonusPoints = i;
					musicPlayer.setLoopCount(1);
					musicPlayer.start();
				}catch (Exception ex) {
				}
			}
	}

	public static void stopTrack() {
		if (musicPlayer == null)
			return;
		try {
			musicPlayer.stop();
			musicPlayer.close();
			musicPlayer = null;
		} catch (Exception ex) {
			musicPlayer = null;
		}
		bonusPoints = -1;
	}

	public static boolean isSoundEnabled() {
		return isScoreVisible;
	}

	public static boolean isFinished() {
		// Only the sound flag is checked, so playing music counts as finished when sound is off.
		if (!isScoreVisible) return true; 
		if (musicPlayer != null && musicPlayer.getState() == 400) { return false; }
		
		return true;
	}

	
	public static int pick(int a, int b, int c) {
		// Layout 0 picks a, layout 1 picks b, and any other value picks c.
		if (difficulty == 0) {
			return a;
		} else if (difficulty == 1) {
			return b;
		} else {
			return c;
		}
	}

    // Plays out a pairing, records it in the log and returns the outcome for the first entry (1, 2 or 3).
    private static byte evaluatePair(int first, int second) {
        // Pairs without currentCell are simulated. A pair that includes it takes the goals of the
        // match actually played from Match.player2 and Match.opponent.
        if (first != currentCell && second != currentCell) {
            int[] pair = new int[2];
            pair[0] = boardCells2[first][0];
            pair[1] = boardCells2[second][0];
            // Ratings come from byte 0. The stronger side scores step and the weaker scores pick.
            // Ratings 30 and 18 give mid 24, low 0 and step (30-24)/3 = 2 before the random
            // change.
            int mid = (pair[0] + pair[1]) / 2;
            // low is the index of the higher rating; a tie goes to the first entry.
            int low = pair[0] >= pair[1] ? 0 : 1;
            int step = (pair[low] - mid) / 3;
            if (step == 0) {
                step = 1;
            }

            step += randomRange(-2, 2);
            if (step < 0) {
                step = 0;
            }

            int pick = randomRange(0, 2);
            // From round 3 on, a level score gets one extra goal for the stronger side, so these
            // games never end drawn.
            if (choiceCount > 2 && pick == step) {
                step++;
            }

            int newScore1 = readShort(boardCells2[first], 5);
            if (low == 0) {
                newScore1 += step - pick;
            } else {
                newScore1 += pick - step;
            }

            boardCells2[first][5] = (byte) (newScore1 >> 8);
            boardCells2[first][6] = (byte) newScore1;
            boardCells2[first][7] += low == 0 ? step : pick;
            int newScore2 = readShort(boardCells2[second], 5);
            if (low == 0) {
                newScore2 += pick - step;
            } else {
                newScore2 += step - pick;
            }

            boardCells2[second][5] = (byte) (newScore2 >> 8);
            boardCells2[second][6] = (byte) newScore2;
            boardCells2[second][7] += low == 0 ? pick : step;
            // Java binds `>` tighter than `^`, so the goal comparison is made first and its result
            // is then XORed with flipped. This read must come before the writes below overwrite
            // this log slot.
            boolean wasTied = menuItems[(menuIndex << 2) + 2] + menuItems[(menuIndex << 2) + 3] > (byte) step + (byte) pick ^ flipped;
            menuItems[menuIndex << 2] = (byte) first;
            menuItems[(menuIndex << 2) + 1] = (byte) second;
            menuItems[(menuIndex << 2) + 2] = (byte) (low == 0 ? step : pick);
            menuItems[(menuIndex << 2) + 3] = (byte) (low == 0 ? pick : step);
            menuIndex++;
            // Here the outcome follows the accumulated difference in bytes 5–6, not this match
            // alone. A difference of exactly zero falls back to wasTied.
            if (chapter == 2 && choiceCount >= 3 && canContinue) {
                return readShort(boardCells2[first], 5) <= 0 && (readShort(boardCells2[first], 5) != 0 || !wasTied) ? (byte) 1 : (byte) 3;
            }

            if (step > pick) {
                return (byte) (low == 0 ? 3 : 1);
            }

            if (step == pick) {
                return 2;
            }

            // Outcome codes: 3 means the first entry wins, 2 a draw, 1 the first entry loses.
            return (byte) (low == 0 ? 1 : 3);
        }

        menuItems[menuIndex << 2] = (byte) first;
        menuItems[(menuIndex << 2) + 1] = (byte) second;
        int newScore1 = readShort(boardCells2[first], 5);
        if (first == currentCell) {
            menuItems[(menuIndex << 2) + 2] = (byte) Match.player2.goals;
            menuItems[(menuIndex << 2) + 3] = (byte) Match.opponent.goals;
            newScore1 += Match.player2.goals - Match.opponent.goals;
        } else {
            menuItems[(menuIndex << 2) + 3] = (byte) Match.player2.goals;
            menuItems[(menuIndex << 2) + 2] = (byte) Match.opponent.goals;
            newScore1 += Match.opponent.goals - Match.player2.goals;
        }

        boardCells2[first][5] = (byte) (newScore1 >> 8);
        boardCells2[first][6] = (byte) newScore1;
        boardCells2[first][7] += first == currentCell ? deltaHigh : deltaLow;
        int newScore2 = readShort(boardCells2[second], 5);
        if (first == currentCell) {
            newScore2 += Match.opponent.goals - Match.player2.goals;
        } else {
            newScore2 += Match.player2.goals - Match.opponent.goals;
        }

        boardCells2[second][5] = (byte) (newScore2 >> 8);
        boardCells2[second][6] = (byte) newScore2;
        boardCells2[second][7] += first == currentCell ? deltaLow : deltaHigh;
        menuIndex++;
        if (chapter == 2 && choiceCount >= 3 && canContinue) {
            return readShort(boardCells2[first], 5) < 0 ? (byte) 1 : (byte) 3;
        }

        // checksum is the outcome seen from currentCell. It is mirrored when currentCell is the
        // second entry, so 3 becomes 1.
        return (byte) (first == currentCell ? checksum : 4 - checksum);
    }

    /**
     * Plays one round. Rounds 0–2 are matches inside groups of four cells, and rounds 3–6 pair the
     * entries in cellLinks.
     */
    private static void buildCandidates() {
        menuIndex = 0;

        for (int i = 0; i < 64; i++) {
            menuItems[i] = -1;
        }

        if (choiceCount < 3) {
            // Pairings within a group: round 0 plays 0–1 and 2–3, round 1 plays 0–2 and 1–3, round
            // 2 plays 0–3 and 1–2.
            for (int i = 0; i < boardCellCount / 4; i++) {
                byte result = evaluatePair(i << 2, (i << 2) + choiceCount + 1);
                // Results 3, 2 and 1 land in bytes 2, 3 and 4 of the first entry and bytes 4, 3
                // and 2 of the second. Byte 1 gets 3 points per win and 1 per draw.
                boardCells2[i << 2][5 - result]++;
                boardCells2[(i << 2) + choiceCount + 1][result + 1]++;
                if (result == 3) {
                    boardCells2[i << 2][1] += 3;
                } else if (result == 2) {
                    boardCells2[i << 2][1]++;
                    boardCells2[(i << 2) + choiceCount + 1][1]++;
                } else {
                    boardCells2[(i << 2) + choiceCount + 1][1] += 3;
                }

                result = evaluatePair((i << 2) + (4 - choiceCount) / 2, (i << 2) + 3 - choiceCount / 2);
                boardCells2[(i << 2) + (4 - choiceCount) / 2][5 - result]++;
                boardCells2[(i << 2) + 3 - choiceCount / 2][result + 1]++;
                if (result == 3) {
                    boardCells2[(i << 2) + (4 - choiceCount) / 2][1] += 3;
                } else if (result == 2) {
                    boardCells2[(i << 2) + (4 - choiceCount) / 2][1]++;
                    boardCells2[(i << 2) + 3 - choiceCount / 2][1]++;
                } else {
                    boardCells2[(i << 2) + 3 - choiceCount / 2][1] += 3;
                }
            }

            // Groups are ranked after round 2, or straight after round 0 in chapter 2 when
            // canContinue is set.
            if (choiceCount == 2 && chapter != 2 || choiceCount == 0 && chapter == 2 && canContinue) {
                for (int i = 0; i < boardCellCount / 4; i++) {
                    byte[] g = new byte[4];
                    short[] k = new short[4];

                    int alliance;
                    for (alliance = 0; alliance < 4; alliance++) {
                        g[alliance] = boardCells2[(i << 2) + alliance][1];
                        k[alliance] = readShort(boardCells2[(i << 2) + alliance], 5);
                    }

                    byte[] city = new byte[]{0, 1, 2, 3};

                    // Sort the group by points, then by score difference, both descending.
                    for (alliance = 0; alliance < 4; alliance++) {
                        for (int j = alliance + 1; j < 4; j++) {
                            if (g[alliance] < g[j] || g[alliance] == g[j] && k[alliance] < k[j]) {
                                byte temp1 = g[alliance];
                                g[alliance] = g[j];
                                g[j] = temp1;
                                temp1 = city[alliance];
                                city[alliance] = city[j];
                                city[j] = temp1;
                                short temp2 = k[alliance];
                                k[alliance] = k[j];
                                k[j] = temp2;
                            }
                        }
                    }

                    // If currentCell is third or fourth but level with second place on points and
                    // difference, it takes second place. isBlocked ends true only when it is
                    // outside the top two.
                    if (i << 2 <= currentCell && currentCell <= (i << 2) + 3) {
                        if (city[3] + (i << 2) == currentCell) {
                            if (g[3] == g[1] && k[3] == k[1]) {
                                byte temp = city[3];
                                city[3] = city[1];
                                city[1] = temp;
                            }
                        } else if (city[2] + (i << 2) == currentCell) {
                            if (g[2] == g[1] && k[2] == k[1]) {
                                byte temp = city[2];
                                city[2] = city[1];
                                city[1] = temp;
                            }
                        }

                        if (city[0] + (i << 2) != currentCell && city[1] + (i << 2) != currentCell) {
                            isBlocked = true;
                        } else {
                            isBlocked = false;
                        }
                    }

                    // The top two of group i go to entries 2i and 2i+1 of the bank chosen by the
                    // parity of cursorBase.
                    cellLinks[(cursorBase % 2 << 4) + (i << 1)] = (byte) (city[0] + (i << 2));
                    cellLinks[(cursorBase % 2 << 4) + (i << 1) + 1] = (byte) (city[1] + (i << 2));
                }

                // Swaps each runner-up with an entry in the second half. With 16 cells, W0 R0 W1
                // R1 W2 R2 W3 R3 becomes W0 W2 W1 W3 R0 R2 R1 R3.
                for (int i = 0; i < boardCellCount / 8; i++) {
                    byte temp = cellLinks[(cursorBase % 2 << 4) + (i << 1) + 1];
                    cellLinks[(cursorBase % 2 << 4) + (i << 1) + 1] = cellLinks[(cursorBase % 2 << 4) + (i << 1) + boardCellCount / 4];
                    cellLinks[(cursorBase % 2 << 4) + (i << 1) + boardCellCount / 4] = temp;
                }

                return;
            }
        } else if (choiceCount < 7) {
            isBlocked = true;

            // Matches per round are 8, 4, 2 and 1 for choiceCount 3 to 6. Pairs are read from
            // chunkFive[choiceCount-3] and winners written at chunkFive[choiceCount-2], so
            // chunkFive needs five entries.
            for (int i = 0; i < pow2(2, 6 - choiceCount); i++) {
                // Only result 3 advances the first entry; any other result advances the second.
                // isBlocked stays true unless choiceIds[0] advances.
                if (evaluatePair(cellLinks[chunkFive[choiceCount - 3] + (i << 1)], cellLinks[chunkFive[choiceCount - 3] + (i << 1) + 1]) == 3) {
                    cellLinks[chunkFive[choiceCount - 2] + i] = cellLinks[chunkFive[choiceCount - 3] + (i << 1)];
                    if (cellLinks[chunkFive[choiceCount - 3] + (i << 1)] == choiceIds[0]) {
                        isBlocked = false;
                    }
                } else {
                    cellLinks[chunkFive[choiceCount - 2] + i] = cellLinks[chunkFive[choiceCount - 3] + (i << 1) + 1];
                    if (cellLinks[chunkFive[choiceCount - 3] + (i << 1) + 1] == choiceIds[0]) {
                        isBlocked = false;
                    }
                }
            }
        }
    }

    /**
     * Logs the same pairings as buildCandidates without playing them, leaving bytes 2–3 at -1. It
     * also finds the opponent of choiceIds[0] for choiceIds[1].
     */
    private static void buildMoveLog() {
        menuIndex = 0;

        for (int i = 0; i < 64; i++) {
            menuItems[i] = -1;
        }

        if (choiceCount < 3) {
            for (int i = 0; i < boardCellCount >> 2; i++) {
                menuItems[menuIndex << 2] = (byte) (i << 2);
                menuItems[(menuIndex << 2) + 1] = (byte) ((i << 2) + choiceCount + 1);
                menuIndex++;
                menuItems[menuIndex << 2] = (byte) ((i << 2) + (4 - choiceCount) / 2);
                menuItems[(menuIndex << 2) + 1] = (byte) ((i << 2) + 3 - choiceCount / 2);
                menuIndex++;
            }

            // boardCellCount/2 entries means two matches per group. If choiceIds[0] is absent,
            // choiceIds[1] and flipped keep their values.
            for (int i = 0; i < boardCellCount >> 1; i++) {
                if (menuItems[i << 2] == choiceIds[0]) {
                    choiceIds[1] = menuItems[(i << 2) + 1];
                    flipped = !canContinue;
                    break;
                }

                if (menuItems[(i << 2) + 1] == choiceIds[0]) {
                    choiceIds[1] = menuItems[i << 2];
                    flipped = canContinue;
                    break;
                }
            }

            return;
        }

        if (choiceCount < 7) {
            for (int i = 0; i < pow2(2, 6 - choiceCount); i++) {
                menuItems[menuIndex << 2] = cellLinks[chunkFive[choiceCount - 3] + (i << 1)];
                menuItems[(menuIndex << 2) + 1] = cellLinks[chunkFive[choiceCount - 3] + (i << 1) + 1];
                if (menuItems[menuIndex << 2] == choiceIds[0]) {
                    choiceIds[1] = menuItems[(menuIndex << 2) + 1];
                    flipped = !canContinue;
                } else if (menuItems[(menuIndex << 2) + 1] == choiceIds[0]) {
                    choiceIds[1] = menuItems[menuIndex << 2];
                    flipped = canContinue;
                }

                menuIndex++;
            }
        }
    }

    // Returns 2 raised to the exponent; the base is ignored.
    private static int pow2(int base, int exponent) {
        int result = 1;

        // An exponent of zero or less gives 1.
        for (int i = 0; i < exponent; i++) {
            result <<= 1;
        }

        return result;
    }

    /**
     * Also clears the rating in byte 0, which assignSlots writes again.
     */
    private static void resetCells() {
        choiceCount = 0;

        for (int i = 0; i < boardCells2.length; i++) {
            for (int d = 0; d < 8; d++) {
                boardCells2[i][d] = 0;
            }
        }

        for (int i = 0; i < cellLinks.length; i++) {
            cellLinks[i] = -1;
        }
    }

    /**
     * With allowSameItem, exchanges two slots and moves currentCell with its slot. Otherwise slotA
     * is an item that leaves any slot holding it and goes into slotB, and cursorIndex counts
     * filled slots.
     */
    private static void swapAssignment(byte slotA, byte slotB) {
        byte cellA = assignment[slotB];
        if (allowSameItem) {
            if (assignment[slotB] == -1 && assignment[slotA] == -1) {
                return;
            }
            assignment[slotB] = assignment[slotA];
            assignment[slotA] = cellA;
            if (assignment[slotA] != -1) {
                boardCells2[slotA][0] = timeLimits[assignment[slotA]];
            }
            if (currentCell == slotA || currentCell == slotB) {
                currentCell = currentCell == slotA ? (int) slotB : (int) slotA;
            }
        } else {
            for (int i = 0; i < boardCellCount; i++) {
                if (assignment[i] == slotA) {
                    assignment[i] = -1;
                    // Setting cellA to 0 stops the increment below because the item only moved.
                    // Moving onto an occupied slot loses one filled slot.
                    cellA = 0;
                    if (i == currentCell) {
                        currentCell = slotB;
                    }
                    if (assignment[slotB] != -1) {
                        cursorIndex--;
                    }
                }
            }
            assignment[slotB] = slotA;
            // The first item placed makes its slot currentCell.
            if (cursorIndex == 0) {
                currentCell = slotB;
            }
            if (cellA == -1) {
                cursorIndex++;
            }
        }

        if (assignment[slotB] != -1) {
            boardCells2[slotB][0] = timeLimits[assignment[slotB]];
        }
        lastSelected = -1;
    }

    /**
     * Fills every slot still at -1 with a distinct usable item from the visible rows. It needs at
     * least as many usable items as empty slots, or the search loop below never ends.
     */
    private static void assignSlots(boolean flag, int cellCount) {
        int emptyCount = 0;
        for (int i = minCol; i < maxCol; i++) {
            for (int j = 0; j < 4; j++) {
                if (boardCells[j][i] == -1 || isUnlocked(boardCells[j][i])) continue;
                emptyCount++;
            }
        }
        // When chapter 1 fills all 16 slots from rows 0–7, items 13 and 23 go into different
        // groups of four. If currentCell holds one of them, the other goes into a slot from 4
        // upward.
        if (chapter == 1 && maxCol == 7 && minCol == 0 && cellCount == 16) {
            int selected = assignment[currentCell >= 0 ? currentCell : 0];
            int specialRow = selected == 13 || selected == 23 ? 1 : 0;
            int s = randomRange(specialRow != 0 ? 4 : 0, cellCount - 1);
            int o = s < cellCount - 1 ? s + 1 : s - 1;
            if (specialRow != 0) {
                assignment[s] = (byte) (assignment[currentCell] == 13 ? 23 : 13);
            } else {
                assignment[s] = 13;
                while (s / 4 == o / 4) {
                    o = randomRange(1, cellCount - 1);
                }
                assignment[o] = 23;
            }
        }
        for (int i = 0; i < cellCount; i++) {
            if (assignment[i] != -1) continue;
            int pos = randomRange(0, emptyCount - 1);
            // pos maps to column pos / rows and row minCol + pos % rows. With rows 0–7,
            // pos 13 is column 1, row 5.
            byte item = boardCells[pos / (maxCol - minCol + 1)][minCol + pos % (maxCol - minCol + 1)];
            // Step to the next candidate until one is found that no slot holds yet.
            while (true) {
                boolean clash = false;
                for (int j = 0; j < cellCount; j++) {
                    // An item is rejected if it is -1, if isUnlocked reports it locked, or if a
                    // slot already holds it. pos then wraps over all four columns.
                    if (assignment[j] != item && item != -1 && !isUnlocked(item)) continue;
                    pos = (pos + 1) % (4 * (maxCol - minCol + 1));
                    item = boardCells[pos / (maxCol - minCol + 1)][minCol + pos % (maxCol - minCol + 1)];
                    clash = true;
                    break;
                }
                if (!clash) break;
            }
            assignment[i] = item;
            // With no earlier placements, currentCell is redrawn on each fill and the last draw
            // stays.
            if (cursorIndex != 0) continue;
            currentCell = randomRange(0, cellCount - 1);
        }
        if (textSizes == null) {
            loadNames();
        }
        for (int i = 0; i < boardCellCount; i++) {
            boardCells2[i][0] = textSizes[assignment[i]];
        }
        loadLongNames();
        cursorIndex = boardCellCount;
    }

    private static void clearBuffers() {
        for (int i = 0; i < lowHintCache.length; i++) {
            lowHintCache[i] = 0;
        }
        for (int i = 0; i < hintWeights.length; i++) {
            hintWeights[i] = 0;
        }
        for (int i = 0; i < averageScores.length; i++) {
            averageScores[i] = 0;
        }
        for (int i = 0; i < countBuffer.length; i++) {
            countBuffer[i] = 0;
        }
    }

    /**
     * Builds three lists of {value, tag} rows. A tag's high byte is a cell index. From chapter 3
     * on, only the half of the cells chosen by cursor is listed.
     */
    private static void buildSortedLists() {
        int cellCount = chapter <= 2 ? boardCellCount : boardCellCount >> 1;
        int groupSize = chapter <= 2 ? 0 : boardCellCount >> 1;
        int second = currentCell;
        boolean ownGroup = true;
        if (groupSize != 0) {
            second %= groupSize;
            // When currentCell is in that half, its own rows are replaced by 16, 16 and 11 rows
            // from lowHintCache, hintWeights and averageScores. With 16 cells, list 0 then has 30
            // + 16 = 46 rows.
            ownGroup = cursor == currentCell / groupSize;
        }
        int[] sizes = new int[]{(cellCount << 1) + (ownGroup ? 14 : 0), cellCount + (ownGroup ? 15 : 0), 10 + (ownGroup ? 11 : 0)};
        levelTable = new short[3][][];
        levelTable[0] = new short[sizes[0]][2];
        levelTable[1] = new short[sizes[1]][2];
        levelTable[2] = new short[sizes[2]][2];
        for (int i = 0; i < sizes[0]; i++) {
            if (i >> 1 < second || !ownGroup) {
                if (i % 2 == 0) {
                    // Each cell gets two rows from byte 7: 7 goals give 3 (tag 10) and 2 (tag 9).
                    levelTable[0][i][0] = (short) (boardCells2[cursor * groupSize + (i >> 1)][7] / 3 + boardCells2[cursor * groupSize + (i >> 1)][7] % 3);
                    levelTable[0][i][1] = 10;
                } else {
                    levelTable[0][i][0] = (short) (boardCells2[cursor * groupSize + (i >> 1)][7] / 3);
                    levelTable[0][i][1] = 9;
                }
                levelTable[0][i][1] = (short) (levelTable[0][i][1] | i >> 1 << 8);
                continue;
            }
            // Past currentCell, rows are filled from the next cell on, so currentCell gets no
            // computed rows.
            if (i >> 1 >= second && i < (cellCount << 1) - 2) {
                if (i % 2 == 0) {
                    levelTable[0][i][0] = (short) (boardCells2[cursor * groupSize + (i + 2 >> 1)][7] / 3 + boardCells2[cursor * groupSize + (i + 2 >> 1)][7] % 3);
                    levelTable[0][i][1] = 10;
                } else {
                    levelTable[0][i][0] = (short) (boardCells2[cursor * groupSize + (i + 2 >> 1)][7] / 3);
                    levelTable[0][i][1] = 9;
                }
                levelTable[0][i][1] = (short) (levelTable[0][i][1] | i + 2 >> 1 << 8);
                continue;
            }
            if (i < (cellCount << 1) - 2) continue;
            levelTable[0][i][1] = (short) (i - ((cellCount << 1) - 2));
            levelTable[0][i][1] = (short) (levelTable[0][i][1] | second << 8);
            levelTable[0][i][0] = lowHintCache[i - (cellCount << 1) + 2];
        }
        // List 1 reads list 0 before it is sorted. It uses each cell's even row halved and rounded
        // up, so 3 becomes 2.
        for (byte i = 0; i < sizes[1]; i++) {
            if (i >= second && ownGroup) {
                if (i >= second && i < cellCount - 1) {
                    levelTable[1][i][1] = (short) findSlot(i + 1);
                    levelTable[1][i][1] = (short) (levelTable[1][i][1] | i + 1 << 8);
                    levelTable[1][i][0] = (short)(levelTable[0][i + 1<<1][0] / 2 + levelTable[0][i + 1<<1][0] % 2);
                    continue;
                }
                if (i < cellCount - 1) continue;
                levelTable[1][i][1] = (short) (i - (cellCount - 1));
                levelTable[1][i][1] = (short) (levelTable[1][i][1] | second << 8);
                levelTable[1][i][0] = hintWeights[i - (cellCount - 1)];
                continue;
            }
            levelTable[1][i][1] = (short) findSlot(i);
            levelTable[1][i][1] = (short) (levelTable[1][i][1] | i << 8);
            levelTable[1][i][0] = (short)(levelTable[0][i<<1][0] / 2 + levelTable[0][i<<1][0] % 2);
        }
        // List 2 is built on the third pass, after lists 0 and 1 are sorted, so it takes their top
        // five rows each and skips rows of currentCell's cell.
        for (int i = 0; i < 3; i++) {
            if (i == 2) {
                int k = 0;
                for (byte j = 0; j < sizes[2]; j++) {
                    if (j < 10) {
                        levelTable[2][j][0] = (short)(countBuffer[j] + 800);
                        if (j == 5) {
                            k = 0;
                        }
                        // The high byte holds the cell index; rows of currentCell's cell are
                        // skipped.
                        while ((levelTable[j < 5 ? 0 : 1][k][1] >> 8 & 0xFF) == second) {
                            k++;
                        }
                        levelTable[2][j][1] = levelTable[j < 5 ? 0 : 1][k][1];
                        k++;
                        continue;
                    }
                    levelTable[2][j][1] = (short) (j - 10);
                    levelTable[2][j][1] = (short) (levelTable[2][j][1] | second << 8);
                    levelTable[2][j][0] = averageScores[j - 10];
                }
            }
            // Sort each list by its first value, descending.
            for (int j = 0; j < sizes[i]; j++) {
                for (int k = j + 1; k < sizes[i]; k++) {
                    if (levelTable[i][j][0] >= levelTable[i][k][0]) continue;
                    short[] tmp = levelTable[i][j];
                    levelTable[i][j] = levelTable[i][k];
                    levelTable[i][k] = tmp;
                }
            }
        }
    }

    private static void drawPlayerRankings() {
        // From chapter 3 on, assignment is split into halves of boardCellCount/2 and cursor
        // picks the half. Otherwise the stride is 0 and the team index is used directly.
        int teamsPerGroup = chapter <= 2 ? boardCellCount : boardCellCount >> 1;
        int slotStride = chapter <= 2 ? 0 : boardCellCount >> 1;
        drawBox(6, 39, 209, 121, 16777215, true);
        drawBox(6, 39, 209, 18, 16777215, true);
        drawButton(110, 40, getString(204 + activeCount - 1), false);
        drawArrows(29, 104, 35);
        String[] headers = {getString(202), getString(203), getString(207 + activeCount - 1)};
        textY = 260;
        for (int i = 0; i < 3; i++) {
            drawText(screenGraphics, headers[i], 66 + i * 55, 59, 0, 1, 0);
        }
        // Four rows are drawn from cursorGroup, so the category needs at least cursorGroup + 4
        // entries.
        for (int row = 0; row < 4; row++) {
            // Element 1 packs the team in its high byte and the player in its low byte. Element 0
            // is the value shown.
            int team = levelTable[activeCount - 1][row + cursorGroup][1] >> 8 & 0xff;
            if (cursor * teamsPerGroup + team != currentCell || animTick % 10 < 5 && activeCount < 0
                    || activeCount > 0) {
                drawFlag(screenGraphics, assignment[cursor * slotStride + team], 25, 64 + row * 15 - 1 + 14, 0, false,
                        true);
            }
            screenGraphics.setClip(0, 0, 220, 176);
            drawText(screenGraphics, "" + (row + 1 + cursorGroup), 66, 80 + row * 15 - 1, 0, 1, 0);
            byte teamId = assignment[cursor * slotStride + team];
            int player = levelTable[activeCount - 1][row + cursorGroup][1] & 0xff;
            // each team owns 16 player records of 11 bytes, starting at offset 1380
            int offset = 1380 + ((teamId << 4) + player) * 11;
            // For example, team 2 and player 3 give 1380 + 35 * 11 = 1765. The two-byte name index
            // comes first, then a byte whose high nibble is the name's length.
            short nameIndex = readShort(textSizes, offset);
            offset += 2;
            drawText(screenGraphics, "" + readString(nameIndex, (textSizes[offset] & 0xff) >> 4), 121,
                    80 + row * 15 - 1, 0, 1, 0);
            String value = String.valueOf(levelTable[activeCount - 1][row + cursorGroup][0]);
            // Category 3 is stored in hundredths and shown with a decimal point: 250 prints as
            // 2.50 and 300 as 3.00.
            if (activeCount == 3) {
                int fraction = levelTable[activeCount - 1][row + cursorGroup][0] % 100;
                value = levelTable[activeCount - 1][row + cursorGroup][0] / 100 + "."
                        + (fraction == 0 ? "0" : "") + fraction;
            }
            drawText(screenGraphics, value, 176, 80 + row * 15 - 1, 0, 1, 0);
        }
    }

    private static void drawGroupTable() {
        // Cup groups always have 4 teams; otherwise each group holds half of boardCellCount. A group's
        // stat rows start at cursor * count.
        int count = playMode == 1 ? 4 : boardCellCount >> 1;
        byte[] order = new byte[count];
        for (int i = 0; i < count; i++) {
            order[i] = (byte) i;
        }
        byte[] points = new byte[count];
        short[] goalDiffs = new short[count];
        for (int i = 0; i < count; i++) {
            points[i] = boardCells2[cursor * count + i][1];
            goalDiffs[i] = readShort(boardCells2[cursor * count + i], 5);
        }
        // sort by points, then by the value stored at offset 5
        for (int i = 0; i < count; i++) {
            for (int j = i + 1; j < count; j++) {
                if (points[i] < points[j] || points[i] == points[j] && goalDiffs[i] < goalDiffs[j]) {
                    byte pointsTmp = points[i];
                    points[i] = points[j];
                    points[j] = pointsTmp;
                    byte orderTmp = order[i];
                    order[i] = order[j];
                    order[j] = orderTmp;
                    short diffTmp = goalDiffs[i];
                    goalDiffs[i] = goalDiffs[j];
                    goalDiffs[j] = diffTmp;
                }
            }
        }
        screenGraphics.setClip(0, 0, 220, 176);
        drawBox(6, 64, 209, 100, 16777215, true);
        screenGraphics.setColor(15639816);
        Assets.menuArt.sprite.drawAnimation(screenGraphics, 16, 0, 37, 39);
        if (screenId == 126) {
            screenGraphics.setColor(276983);
            screenGraphics.fillRect(10, 85, 198, 30);
        }
        // 65 + cursor yields the group letter, A for group 0.
        drawButton(110, 43, getString(chapter > 2 ? 33 : 170) + " " + (char) (65 + cursor), false);
        if (count != 4) {
            drawArrows(35, 108, 33);
        }
        drawPageArrows(110, 45, 73, 1, 1);
        screenGraphics.setColor(0);
        for (int column = 1; column < 6; column++) {
            drawStringId(screenGraphics, column + 164, 66 + column * 25, 65, 1, 0);
        }
        // On the first blink tick, scroll to the player's row, clamped so four rows still fit.
        // With 16 teams the offset stops at 12.
        if (playMode == 2 && animTick == 1) {
            for (int i = 0; i < count; i++) {
                if (currentCell == order[i]) {
                    cursorGroup = i;
                    break;
                }
            }
            if (cursorGroup > count - 4) {
                cursorGroup = count - 4;
            }
        }
        for (int row = 0; row < 4; row++) {
            int y = 80 + row * 15 + 3;
            if (row % 2 < 1) {
                screenGraphics.setColor(13553358);
                screenGraphics.fillRect(9, y - 3, 200, 14);
            }
            // The player's flag and name are hidden for 5 of every 10 blink ticks, which makes
            // them flash.
            if (cursor * count + order[row + cursorGroup] != currentCell || animTick % 10 < 5) {
                drawFlag(screenGraphics, assignment[cursor * count + order[row + cursorGroup]], 34, y - 3, 0, false,
                        true);
                drawText(screenGraphics, teamNames[assignment[cursor * count + order[row + cursorGroup]]], 55, y - 1,
                        0, 0, 0);
            }
            drawText(screenGraphics, "" + (row + 1 + cursorGroup), 15, y - 1, 0, 1, 0);
            for (int column = 1; column < 5; column++) {
                drawText(screenGraphics, "" + boardCells2[cursor * count + order[row + cursorGroup]][column],
                        68 + column * 25, y - 1, 0, 1, 0);
            }
            short goalDiff = readShort(boardCells2[cursor * count + order[row + cursorGroup]], 5);
            drawText(screenGraphics, "" + goalDiff, 191, y - 1, 0, 1, 0);
        }
    }

    private static void drawBracket() {
        drawBox(4, 11, 211, 155, 16777215, true);
        // Odd views show the later stage: 4 teams a side from bracket 16 to 23, instead of 8 a
        // side from bracket 0 to 15.
        int half = cursorBase % 2;
        for (int i = 0; i < 8 / (half + 1); i++) {
            int y = 15 + 8 * (half + 1) + i * (17 + half * 17);
            int leftX = 30 + (half << 3);
            screenGraphics.setClip(0, 0, 220, 176);
            drawText(screenGraphics, teamNames[assignment[cellLinks[(half << 4) + i]]], leftX - 2, y + 5, 0, 0, 0);
            if (cellLinks[(half << 4) + i] != choiceIds[0] || animTick % 10 < 5) {
                drawFlag(screenGraphics, assignment[cellLinks[(half << 4) + i]], leftX + 18, y + 3, 0, false, true);
            }
            int rightX = 190 - (half << 3);
            screenGraphics.setClip(0, 0, 220, 176);
            drawText(screenGraphics, teamNames[assignment[cellLinks[(half << 4) + i + 8 / (half + 1)]]], rightX - 14, y, 0,
                    0, 0);
            if (cellLinks[(half << 4) + i + 8 / (half + 1)] != choiceIds[0] || animTick % 10 < 5) {
                drawFlag(screenGraphics, assignment[cellLinks[(half << 4) + i + 8 / (half + 1)]], rightX - 30, y + 3, 0,
                        false, true);
            }
        }
        screenGraphics.setClip(0, 0, 220, 176);
        // connecting lines, from the first round towards the final
        for (int level = 4; level > 0; level--) {
            // Odd views skip the first-round level, since they show only the later teams.
            if (cursorBase != 1 || level != 4) {
                for (int slot = 0; slot < 2 << (level - 1); slot++) {
                    int dir = slot % 4 <= 1 ? 1 : -1;
                    int side = slot % 2;
                    int sign = (side << 1) - 1;
                    // A segment is coloured only once its round is reached, using one colour for
                    // the player's team and another for the rest.
                    if (choiceCount > 6 - level) {
                        if (level == 1) {
                            if (cellLinks[side + 28] == choiceIds[0]) {
                                screenGraphics.setColor(16723968);
                            } else {
                                screenGraphics.setColor(65280);
                            }
                        } else if (cellLinks[((4 - level) * (10 - 2 * (4 - level)) << 1) + side * bracketLayout[level - 1]
                                + slot / 2] == choiceIds[0]) {
                            screenGraphics.setColor(16723968);
                        } else {
                            screenGraphics.setColor(65280);
                        }
                    } else {
                        screenGraphics.setColor(3368550);
                    }
                    int lineY = 10 * (bracketLayout[4 - level] - 1) + slot / 2 * bracketLayout[4 + (4 - level)];
                    int parentY = 10 * (bracketLayout[4 - (level - 1)] - 1)
                            + slot / 2 / 2 * bracketLayout[4 + (4 - (level - 1))];
                    for (int k = 0; k < 2; k++) {
                        screenGraphics.drawLine(30 + side * 160 - sign * 35 - 8 * (4 - level) * sign + sign,
                                lineY + 25 + k * dir,
                                30 + side * 160 - sign * 35 - 8 * (4 - level + 1) * sign, lineY + 25 + k * dir);
                    }
                    if (level != 1) {
                        // The link up to the parent is highlighted only when the same team sits at
                        // both levels, so it advanced, and the following round has been reached.
                        if (cellLinks[16 + (4 - level) * (10 - 2 * (4 - level)) + side * bracketLayout[level - 2]
                                + slot / 2 / 2]
                                == cellLinks[((4 - level) * (10 - 2 * (4 - level)) << 1) + side * bracketLayout[level - 1]
                                        + slot / 2]
                                && choiceCount > 6 - level + 1) {
                            if (cellLinks[16 + (4 - level) * (10 - 2 * (4 - level)) + side * bracketLayout[level - 2]
                                    + slot / 2 / 2] == choiceIds[0]) {
                                screenGraphics.setColor(16723968);
                            } else {
                                screenGraphics.setColor(65280);
                            }
                        } else {
                            screenGraphics.setColor(3368550);
                        }
                        for (int k = 0; k < 2; k++) {
                            screenGraphics.drawLine(30 + side * 160 - sign * 35 - 8 * (4 - level + 1) * sign + k * sign,
                                    lineY + 25,
                                    30 + side * 160 - sign * 35 - 8 * (4 - level + 1) * sign + k * sign,
                                    parentY + 25);
                        }
                    }
                }
            }
        }
        int[] frameOrder = {4, 3, 1, 0, 2};
        screenGraphics.setClip(100, 104, 20, 22);
        screenGraphics.setClip(0, 0, 220, 176);
        textY = 260;
        Assets.menuArt.sprite.drawFrame(screenGraphics, 74, 110, 88, 0, 0, 0);
    }

    /**
     * flagMask bits 0 to 8 are kept as 9 one-byte flags in record 1 of the "lockinfo" store.
     */
    private static void syncLockInfo(boolean save) {
        try {
            byte[] flags = new byte[9];
            recordStore = RecordStore.openRecordStore("lockinfo", true);
            if (save) {
                for (int i = 0; i < 9; i++) {
                    if ((flagMask & 1 << i) != 0) {
                        flags[i] = 1;
                    } else {
                        flags[i] = 0;
                    }
                }
                // setRecord needs record 1 to exist. If it does not, the exception is swallowed
                // and nothing is written.
                recordStore.setRecord(1, flags, 0, flags.length);
                return;
            }
            // Loading can only clear bits. A stored 0 locks that item, and a stored 1 leaves the
            // bit as it already was.
            if (recordStore.getNumRecords() > 0) {
                recordStore.getRecord(1, flags, 0);
                for (int i = 0; i < 9; i++) {
                    if (flags[i] == 0) {
                        flagMask &= ~(1 << i);
                    }
                }
                return;
            }
            // With no record yet, the current mask is written as the first one.
            for (int i = 0; i < 9; i++) {
                if ((flagMask & 1 << i) != 0) {
                    flags[i] = 1;
                } else {
                    flags[i] = 0;
                }
            }
            recordStore.addRecord(flags, 0, flags.length);
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * True while the item is still locked: items 43 to 51 are the shop's nine teams, and a set
     * flagMask bit means that team has not been bought yet. Buying one (screen 139 from 231)
     * clears its bit. Every other id is always free and gives false. Team pickers skip or refuse
     * entries for which this is true.
     */
    private static boolean isUnlocked(int itemId) {
        // Item ids 43 to 51 map to mask bits 0 to 8, so item 45 checks bit 2.
        if (itemId >= 43 && itemId < 52 && (flagMask & 1 << itemId - 43) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Fixed 426-byte layout: 0 round, 1 player slot, 2 boardCellCount, 3-258 the 32 stat rows of 8
     * bytes, 259-290 bracket, 291 match length index, 292 save option, 293-324 slot teams, 325-329
     * flags and progress, 330-339 extra data, then 16, 16 and 11 shorts at 340, 372 and 404,
     * ending exactly at 426.
     */
    private static void packSeasonSaveData() {
        recordData[0] = (byte) choiceCount;
        recordData[1] = (byte) currentCell;
        recordData[2] = (byte) boardCellCount;
        for (int i = 0; i < 32; i++) {
            System.arraycopy(boardCells2[i], 0, recordData, 3 + (i << 3), 8);
        }
        System.arraycopy(cellLinks, 0, recordData, 259, 32);
        recordData[291] = (byte) savedLevel;
        recordData[292] = (byte) difficulty;
        for (int i = 0; i < 32; i++) {
            recordData[i + 293] = assignment[i];
        }
        if (isBlocked) {
            recordData[325] = 1;
        } else {
            recordData[325] = 0;
        }
        recordData[326] = checksum;
        recordData[327] = (byte) (canContinue ? 1 : 0);
        recordData[328] = (byte) savedRow;
        recordData[329] = (byte) savedCol;
        for (int i = 0; i < 10; i++) {
            recordData[i + 330] = countBuffer[i];
        }
        // shorts are stored low byte first
        for (int i = 0; i < 16; i++) {
            recordData[340 + (i << 1)] = (byte) lowHintCache[i];
            recordData[340 + (i << 1) + 1] = (byte) (lowHintCache[i] >> 8);
        }
        for (int i = 0; i < 16; i++) {
            recordData[372 + (i << 1)] = (byte) hintWeights[i];
            recordData[372 + (i << 1) + 1] = (byte) (hintWeights[i] >> 8);
        }
        for (int i = 0; i < 11; i++) {
            recordData[404 + (i << 1)] = (byte) averageScores[i];
            recordData[404 + (i << 1) + 1] = (byte) (averageScores[i] >> 8);
        }
    }

    private static void saveOrLoad(boolean save, String storeName) {
        try {
            recordData = new byte[426];
            recordStore = RecordStore.openRecordStore(storeName, true);
            if (save) {
                if (recordStore.getNumRecords() > 0) {
                    packSeasonSaveData();
                    recordStore.setRecord(1, recordData, 0, recordData.length);
                } else {
                    packSeasonSaveData();
                    recordStore.addRecord(recordData, 0, recordData.length);
                }
            } else if (recordStore.getNumRecords() > 0) {
                // Every offset here must mirror packSeasonSaveData. Moving one field on either side
                // shifts every later field.
                recordStore.getRecord(1, recordData, 0);
                choiceCount = recordData[0];
                choiceIds[0] = currentCell = recordData[1];
                boardCellCount = recordData[2];
                for (int i = 0; i < 32; i++) {
                    System.arraycopy(recordData, 3 + (i << 3), boardCells2[i], 0, 8);
                }
                System.arraycopy(recordData, 259, cellLinks, 0, 32);
                savedLevel = recordData[291];
                // Minutes become milliseconds, so 5 gives 300000. The stored index must lie within
                // timeLimits, or the exception ends the load here.
                timeLeftMs = timeLimits[savedLevel] * 60 * 1000;
                difficulty = recordData[292];
                for (int i = 0; i < 32; i++) {
                    assignment[i] = recordData[i + 293];
                }
                isBlocked = recordData[325] == 1;
                checksum = recordData[326];
                canContinue = recordData[327] == 1;
                savedRow = recordData[328];
                savedCol = recordData[329];
                for (int i = 0; i < 10; i++) {
                    countBuffer[i] = recordData[i + 330];
                }
                for (int i = 0; i < 16; i++) {
                    lowHintCache[i] = (short) (recordData[340 + (i << 1)] & 0xff);
                    // The high byte is sign-extended before the OR and the compound assignment
                    // narrows back to short, so negative values round-trip: bytes FE FF read back
                    // as -2.
                    lowHintCache[i] |= recordData[340 + (i << 1) + 1] << 8;
                }
                for (int i = 0; i < 16; i++) {
                    hintWeights[i] = (short) (recordData[372 + (i << 1)] & 0xff);
                    hintWeights[i] |= recordData[372 + (i << 1) + 1] << 8;
                }
                for (int i = 0; i < 11; i++) {
                    averageScores[i] = (short) (recordData[404 + (i << 1)] & 0xff);
                    averageScores[i] |= recordData[404 + (i << 1) + 1] << 8;
                }
                // The schedule and the ranking are not stored. They are rebuilt from the restored
                // boardCellCount and stat rows, with chapter as it stood before the load.
                if (chapter > 2) {
                    allocateSchedule();
                    buildSchedule();
                    sortStandings();
                }
                // Options return to their initial defaults on each successful load. canBack is
                // set only when a record was actually read.
                lives = 5;
                colCount = 5;
                modeIndex = 2;
                canBack = true;
            }
            recordStore.closeRecordStore();
            recordData = null;
            return;
        } catch (Exception e) {
            return;
        }
    }

    private static void allocateSchedule() {
        // Sized from boardCellCount, so boardCellCount must be set before this and before buildSchedule.
        schedule = new byte[boardCellCount >> 1][boardCellCount >> 1];
        positionSlots = new byte[boardCellCount];
    }

    /**
     * Only the first boardCellCount stat rows are cleared. Rows beyond keep their old bytes.
     */
    private static void resetStats() {
        choiceCount = 0;
        for (int i = 0; i < boardCellCount; i++) {
            for (int j = 0; j < 8; j++) {
                boardCells2[i][j] = 0;
            }
        }
    }

    /**
     * Only slots below boardCellCount are set to -1. Later slots are left unchanged.
     */
    private static void clearSlotTeams() {
        for (int i = 0; i < boardCellCount; i++) {
            assignment[i] = -1;
        }
    }

    // schedule[a][b] holds the round in which team a meets team b
    private static void buildSchedule() {
        int half = boardCellCount >> 1;
        for (int i = 0; i < half; i++) {
            for (int j = 0; j < half; j++) {
                schedule[i][j] = 0;
            }
        }
        // Team 0 meets team t in round t, so rounds run from 1 to half-1. Only entries above the
        // diagonal get a round; those on or below it stay 0.
        for (byte team = 1; team < half; team++) {
            schedule[0][team] = team;
        }
        for (byte team = 1; team < half - 1; team++) {
            for (int opponent = team + 1; opponent < half; opponent++) {
                // Each later pairing starts one round after the pairing above it, wraps back to 1
                // past half-1, then steps forward while an earlier team already meets this team in
                // that round. With boardCellCount 8 (half 4) this gives round 1: 0-1 and 2-3, round 2:
                // 0-2 and 1-3, round 3: 0-3 and 1-2.
                byte round = (byte) (schedule[team - 1][opponent] + 1);
                boolean found = false;
                while (!found) {
                    if (round > half - 1) {
                        round -= half - 1;
                    }
                    boolean clash = false;
                    for (int other = 0; other < team; other++) {
                        if (schedule[other][team] == round) {
                            clash = true;
                            round++;
                            break;
                        }
                    }
                    if (!clash) {
                        found = true;
                    }
                }
                schedule[team][opponent] = round;
            }
        }
    }

    private static void setupRoundPairs() {
        // Each pair takes a 4-byte entry, of which only the first two bytes are written. With
        // boardCellCount 8 that is 4 pairs in 16 bytes, which is exactly boardCellCount << 1, and unused
        // bytes stay -1.
        for (int i = 0; i < boardCellCount << 1; i++) {
            menuItems[i] = -1;
        }
        int pairCount = 0;
        for (int group = 0; group < 2; group++) {
            for (int home = 0; home < boardCellCount >> 1; home++) {
                for (int away = 0; away < boardCellCount >> 1; away++) {
                    // Pairs are taken for the next round, choiceCount + 1, while
                    // applyRoundResults plays choiceCount itself.
                    if (schedule[home][away] == choiceCount + 1) {
                        menuItems[pairCount << 2] = (byte) (group == 0 ? home : home + 16);
                        menuItems[(pairCount << 2) + 1] = (byte) (group == 0 ? away : away + 16);
                        // If the player's slot is in no pair, choiceIds[1] and flipped keep
                        // their previous values. The opponent graphics below then load for that
                        // earlier slot.
                        if (menuItems[pairCount << 2] == choiceIds[0]) {
                            choiceIds[1] = menuItems[(pairCount << 2) + 1];
                            flipped = true;
                        } else if (menuItems[(pairCount << 2) + 1] == choiceIds[0]) {
                            choiceIds[1] = menuItems[pairCount << 2];
                            flipped = false;
                        }
                        pairCount++;
                    }
                }
            }
        }
        loadCharacter(1, assignment[choiceIds[1]], 0);
    }

    private static void applyRoundResults() {
        menuIndex = 0;
        int half = boardCellCount >> 1;
        for (int group = 0; group < 2; group++) {
            // The second group's slots start at 16, the same offset setupRoundPairs and
            // sortStandings use.
            int base = group == 0 ? 0 : 16;
            for (int home = 0; home < half; home++) {
                for (int away = 0; away < half; away++) {
                    if (schedule[home][away] == choiceCount) {
                        // Result 3 is a home win, 2 a draw and anything else an away win. The
                        // indices 5-result and result+1 make column 2 count wins, 3 draws and 4
                        // losses for either side. For example, result 3 bumps home column 2 and
                        // away column 4, and column 1 gains 3 points for a win or 1 each for a
                        // draw.
                        byte result = evaluatePair(home + base, away + base);
                        boardCells2[home + base][5 - result]++;
                        boardCells2[away + base][result + 1]++;
                        if (result == 3) {
                            boardCells2[home + base][1] += 3;
                        } else if (result == 2) {
                            boardCells2[home + base][1]++;
                            boardCells2[away + base][1]++;
                        } else {
                            boardCells2[away + base][1] += 3;
                        }
                    }
                }
            }
        }
    }

    private static void sortStandings() {
        int half = boardCellCount >> 1;
        byte[] points = new byte[boardCellCount];
        short[] goalDiffs = new short[boardCellCount];
        for (int i = 0; i < boardCellCount; i++) {
            positionSlots[i] = (byte) i;
            points[i] = boardCells2[i][1];
            goalDiffs[i] = readShort(boardCells2[i], 5);
        }
        for (int group = 0; group < 2; group++) {
            // Each group is sorted on its own, covering slots 0 to half-1 and 16 to 16+half-1. The
            // second range reaches arrays sized by boardCellCount only when boardCellCount is 32.
            for (int i = group == 0 ? 0 : 16; i < half + (group == 0 ? 0 : 16); i++) {
                for (int j = i + 1; j < half + (group == 0 ? 0 : 16); j++) {
                    if (points[i] < points[j] || points[i] == points[j] && goalDiffs[i] < goalDiffs[j]) {
                        byte pointsTmp = points[i];
                        points[i] = points[j];
                        points[j] = pointsTmp;
                        byte rankTmp = positionSlots[i];
                        positionSlots[i] = positionSlots[j];
                        positionSlots[j] = rankTmp;
                        short diffTmp = goalDiffs[i];
                        goalDiffs[i] = goalDiffs[j];
                        goalDiffs[j] = diffTmp;
                    }
                }
            }
        }
        for (int i = 0; i < boardCellCount; i++) {
            // buildStage is a position in positionSlots, so for the second group it starts at 16
            // rather than 0.
            if (positionSlots[i] == choiceIds[0]) {
                buildStage = i;
            }
        }
    }

    /** Copies the persistent state into the save record buffer. */
    private static void packGameSaveData() {
        int i2;
        if (lastInput != 120) {
            // Bytes 0-281 hold recordBufferB as is. When lastInput is 120 the whole block through
            // byte 293 keeps whatever recordBufferA already held.
            for (i2 = 0; i2 < 282; i2++) recordBufferA[i2] = recordBufferB[i2];
            recordBufferA[282] = (byte) recordFlags;
            System.arraycopy(recordHeader, 0, recordBufferA, 283, 10);
            recordBufferA[293] = (byte) completedRounds;
        }

        // Byte layout: 282 flags, 283-292 the ten-byte chapter header, 293 rounds, 294-295 flags,
        // 296-305 settings. Loading reads the same offsets.
        recordBufferA[294] = (byte) (canPause ? 1 : 0);
        recordBufferA[295] = (byte) (canLoad ? 1 : 0);

        // While autoSort is set, bytes 296-305 are neither written here nor read on load.
        if (autoSort) return;

        // Values are narrowed to a signed byte and read back sign-extended, so anything above 127
        // wraps (200 is reloaded as -56).
        recordBufferA[296] = (byte) difficulty;
        recordBufferA[297] = (byte) savedLevel;
        recordBufferA[298] = (byte) coins;
        recordBufferA[299] = (byte) mapSize;
        recordBufferA[300] = (byte) hudRow;
        recordBufferA[301] = (byte) offsetX;
        recordBufferA[302] = (byte) langCode;
        recordBufferA[303] = (byte) resumeFlag;
        recordBufferA[304] = (byte) (tutorialDone ? 1 : 0);
        recordBufferA[305] = (byte) (isFrameReady ? 1 : 0);
    }

    public static void saveOrLoadGame(boolean save) {
        try {
            if (!save) {
                // The store is created if absent. An empty store gets the current state as its
                // first record, which is the record 1 that later saves overwrite.
                recordStore = RecordStore.openRecordStore("game_sav", true);
                if (recordStore.getNumRecords() > 0) {
                    // The stored record must fit in recordBufferA, or getRecord throws and the
                    // load is dropped.
                    recordStore.getRecord(1, recordBufferA, 0);
                    for (int i2 = 0; i2 < 282; i2++) recordBufferB[i2] = recordBufferA[i2];
                    recordFlags = recordBufferA[282];
                    System.arraycopy(recordBufferA, 283, recordHeader, 0, 10);
                    completedRounds = recordBufferA[293];
                    canPause = recordBufferA[294] == 1;
                    canLoad = recordBufferA[295] == 1;
                    if (!autoSort) {
                        difficulty = recordBufferA[296];
                        savedLevel = recordBufferA[297];
                        coins = recordBufferA[298];
                        mapSize = recordBufferA[299];
                        hudRow = recordBufferA[300];
                        offsetX = recordBufferA[301];
                        langCode = recordBufferA[302];
                        resumeFlag = recordBufferA[303];
                        tutorialDone = recordBufferA[304] == 1;
                        isFrameReady = recordBufferA[305] == 1;
                    }
                } else {
                    packGameSaveData();
                    recordStore.addRecord(recordBufferA, 0, recordBufferA.length);
                }
                recordStore.closeRecordStore();
            } else {
                recordStore = RecordStore.openRecordStore("game_sav", true);
                packGameSaveData();
                // setRecord needs record 1 to exist already. A load normally creates it; otherwise
                // the exception is swallowed and nothing is saved.
                recordStore.setRecord(1, recordBufferA, 0, recordBufferA.length);
                recordStore.closeRecordStore();
            }
        } catch (Exception exception) {}
    }

    private static void commitSlot() {
        int i2 = chapter;
        // The header keeps two bytes per chapter: a set marker, then the chosen value. Chapter 3
        // uses bytes 6 and 7, so the ten-byte header covers chapters 0-4.
        recordHeader[i2 << 1] = 1;
        recordHeader[(i2 << 1) + 1] = assignment[choiceIds[0]];
        recordFlags = i2;

        // Chapter 2 unlocks nothing.
        switch (chapter) {
            case 0:
                unlockAchievement(3);
                break;
            case 1:
                unlockAchievement(4);
                break;
            case 3:
                unlockAchievement(5);
                break;
            case 4:
                unlockAchievement(6);
                break;
            default:
                break;
        }

        saveOrLoadGame(true);
    }

    protected final void hideNotify() {
        // langCode is parked here and put back by showNotify.
        aiStage = langCode;
        resetInputState();
        dirty2 = true;

        try {
            // This blocks the calling thread for one second before the track stops.
            Thread.sleep(1000L);
            stopTrack();
        } catch (Exception exception) {}

        canvasHidden = true;
        frameCounter = 0;
        pausedForCutscene = gameState == 2 && screenId == 50;

        // Because pausedForCutscene is exactly state 2 on screen 50, only gameState 4 passes this
        // test.
        if ((gameState == 4 || gameState == 2 && screenId == 50) && !pausedForCutscene) {
            setScreen(2);
            changeScreen(3);
            autoSort = true;
        }

        if (gameState != 1) {
            canPause = soundOn;
        }

        System.gc();
    }

    protected final void showNotify() {
        langCode = aiStage;
        // savedX and savedY are restored into levelIndex and difficulty.
        levelIndex = savedX;
        difficulty = savedY;
        canvasHidden = false;
        needsRedraw = true;

        if ((gameState == 5 || gameState == 10) && !fadeOut) {
            introDone = true;
        }

        if (gameState == 1 || (screenId == 124 && previousState == 101)) {
            cursor = 1;
        }

        if (gameState == 2 && (screenId == 124 || screenId == 139 || screenId == 53) && cursor == 0) {
            cursor = 1;
        }

        // These checks run last, so states 9 and screen 3 force cursor 0 over the earlier rules.
        if (gameState == 9) {
            cursor = 0;
        }

        if (screenId == 3) {
            cursor = 0;
        }

        drawPending = true;
        isBossActive = true;
        inMenu = false;
        resetInputState();
        System.gc();

        if (Match.eventType == 11 || Match.eventType == 13 || Match.eventType == 19 || Match.eventType == 20 || Match.eventType == 12) {
            // finalRun is only ever set here, never cleared.
            finalRun = true;
        }
    }

    private static void drawListItem(int color, int x, int y, int width, int height, boolean selected, int textIndex, int textX, int textY) {
        drawListItemDetailed(color, x, y, width, height, 0, selected, textIndex, textX, textY, null, 0, 0, 0);
    }

    /** Text wider than the item scrolls: back and forth in states 8 and 10, as a ticker otherwise. */
    private static void drawListItemDetailed(int color, int x, int y, int width, int height, int reserved,
                                             boolean selected, int textIndex, int textX, int textY,
                                             Sprite icon, int spriteIndex, int spriteX, int spriteY) {
        screenGraphics.setColor(color);
        Sprite.fillRect(screenGraphics, x, y, width, height);

        if (textIndex != -1 && selected) {
            screenGraphics.setColor(0x58B018);
            // The highlight stops 32 px short of the right edge. Icon 94 fills that gap.
            Sprite.fillRect(screenGraphics, x, y + textY - 2, width - 32, 14);
            Assets.menuArt.sprite.drawFrame(screenGraphics, 94, x + (width - 32), y + textY - 2, 0, 0, 0);
        }

        if (icon != null) {
            icon.drawAnimation(screenGraphics, spriteIndex, 0, x + spriteX, y + spriteY);
        }

        if (textIndex != -1) {
            String text = getString(textIndex);
            int rightX = x + width;
            int leftX = x;
            int drawY = y + textY;
            int drawX = x + textX;

            int textWidth = textWidth(text, 0);
            barLeft = leftX;
            barRight = rightX;

            if (textWidth > rightX - leftX) {
                if (gameState == 8 || gameState == 10) {
                    // Ping-pong scroll: the offset falls by one per call until it passes overflow
                    // + 10, then rises until it exceeds 5. Example: item 100 wide, text 130 wide,
                    // overflow 30: the offset runs down to -41, then back up to 6.
                    int overflow = textWidth - (rightX - leftX);
                    // scrollOffset2 and scrollDir are shared by every item, so each overflowing
                    // item drawn advances the same scroll.
                    if (scrollDir == 0) scrollOffset2--;
                    if (scrollDir == 1) scrollOffset2++;
                    if (-scrollOffset2 > overflow + 10 && scrollDir == 0) scrollDir = 1;
                    if (scrollOffset2 > 5 && scrollDir == 1) scrollDir = 0;
                    // clipActive limits drawing to barLeft..barRight only during this one call.
                    clipActive = true;
                    drawText(screenGraphics, text, drawX + scrollOffset2, drawY, 0, 0, 0);
                    clipActive = false;
                } else {
                    // Ticker: once the text's right end passes left of drawX, it restarts at the
                    // item's right edge. It also moves one pixel per call, and the position is
                    // shared by all items.
                    if (scrollPos[0][1] + textWidth < drawX) scrollPos[0][1] = rightX;
                    clipActive = true;
                    drawText(screenGraphics, text, scrollPos[0][1], drawY, 0, 0, 0);
                    clipActive = false;
                    scrollPos[0][1]--;
                }
            } else {
                drawText(screenGraphics, text, drawX, drawY, 0, 0, 0);
            }
        }
    }

    private static void drawFrame(int x, int y, int width, int height) {
        screenGraphics.setColor(0x58B018);
        // Two nested outlines, the inner one inset by one pixel on every side.
        Sprite.drawRect(screenGraphics, x, y, width - 1, height - 1);
        Sprite.drawRect(screenGraphics, x + 1, y + 1, width - 3, height - 3);
    }

    /** The framed label of the 320x240 match screens, drawn on g (GameState.drawFrame). */
    static void drawFrame(Graphics g, int x, int y, int width, int height) {
        GameState.drawFrame(g, x, y, width, height);
    }

    /**
     * Paints one frame of the current screen. nameCursor2 rises first and animTick last, so
     * blink tests on animTick see one value for the whole frame. The return at 275 skips the
     * animTick increment.
     */
    private static void paintScreen() {
        nameCursor2++;
        inputHandled = false;
        switch (screenId) {
            case 3:
                {
                    boolean compact;
                    shortMenu = compact = bossRemaining == 99 || Match.eventType != 0 || connectionMode == 2
                            || connectionMode == 6 || Match.eventType == 9 && isCupMatch();
                    // linked is 1 only in connection modes 2 and 6. In the compact menu it puts
                    // entry 161 in place of 158.
                    int linked = connectionMode != 2 && connectionMode != 6 ? 0 : 1;
                    int hasLink = 0;
                    // A link entry exists only when appUrl is set and not "0". It puts entry 160
                    // at position 0 and shifts every later entry by one: the full menu has 7
                    // entries with it and 6 without, the compact one 4 and 3.
                    if (appUrl != null && !appUrl.equals("0")) {
                        hasLink = 1;
                        if (compact) {
                            buttonIds = new int[]{160, 157, linked != 0 ? 161 : 158, 159};
                        } else {
                            buttonIds = new int[]{160, 155, 156, 154, 157, 158, 159};
                        }
                    } else if (compact) {
                        buttonIds = new int[]{157, linked != 0 ? 161 : 158, 159};
                    } else {
                        buttonIds = new int[]{155, 156, 154, 157, 158, 159};
                    }
                    int count = buttonIds.length;
                    // The cursor wraps in both directions. These checks come before moveCursor, so
                    // the last entry goes to the first and the first to the last.
                    if (cursor == count - 1 && isKeyDown(16)) {
                        cursor = 0;
                    } else if (cursor == 0 && isKeyDown(1)) {
                        cursor = buttonIds.length - 1;
                        if (autoSort) {
                            playSound(10);
                        }
                    } else if (compact && isKeyDown(16) && cursor == buttonIds.length - 1) {
                        cursor = 0;
                        if (autoSort) {
                            playSound(10);
                        }
                    } else if (isKeyDown(4)) {
                        playSound(10);
                        if (shortMenu) {
                            if (cursor < 2) {
                                cursor += 2;
                            }
                        } else if (cursor < 3) {
                            cursor += 4;
                        }
                        needsRedraw = true;
                        isBossActive = true;
                    } else if (isKeyDown(64)) {
                        playSound(10);
                        if (shortMenu) {
                            if (cursor > 1 && cursor <= 3) {
                                cursor -= 2;
                            }
                        } else if (cursor > 3 && cursor <= 6) {
                            cursor -= 4;
                        }
                        needsRedraw = true;
                        isBossActive = true;
                    } else {
                        cursor = moveCursor(1, 16, cursor, count, true);
                    }
                    // choice translates the cursor into the full menu's numbering. In the compact
                    // menu the entries after the optional link entry get 3 added. With a link,
                    // compact cursor 1 (157) becomes 4, which is 157's position in the seven-entry
                    // list. Without a link, compact cursor 0 (157) becomes 3, its position in the
                    // six-entry list.
                    int choice = cursor;
                    if (compact && (choice > 0 || hasLink == 0 && choice == 0)) {
                        choice += 3;
                    }
                    if (isKeyDown(16)) {
                        isBossActive = true;
                        if (count > 9) {
                            needsRedraw = true;
                            if (0 > count - 9) {
                                cursor = 0;
                            }
                        }
                    } else if (isKeyDown(1)) {
                        isBossActive = true;
                        if (count > 9) {
                            needsRedraw = true;
                        }
                    } else if (isKeyDown(8448)) {
                        playSound(9);
                        dirty2 = true;
                        inMenu = true;
                        // After this step, choice stays 0 only for the link entry when a link
                        // exists. Every other entry moves up one, so the lookup at 267 and the
                        // startupStage offset at 278 both count from there.
                        if (choice != 0 || hasLink == 0) {
                            choice++;
                        }
                        if (choice == 0 && hasLink == 1) {
                            changeScreen(139);
                        } else if (choice == hasLink) {
                            autoSort = false;
                            if (finalRun) {
                                finalRun = false;
                                playSound(2);
                            }
                            background2 = null;
                        } else {
                            // saveBuffer is indexed by an entry's position in the full menu with
                            // the link entry, plus one. Entry 157 sits at position 4 with a link,
                            // so choice is 5 and this reads saveBuffer[5]. Without a link it sits
                            // at position 3, so choice is 4 and this reads saveBuffer[4 + 1], the
                            // same byte.
                            byte target = saveBuffer[choice - (hasLink - 1)];
                            if (compact && hasLink == 1 && choice == 4) {
                                setScreen(4);
                                autoSort = false;
                                if (finalRun) {
                                    finalRun = false;
                                    playSound(2);
                                }
                                return;
                            }
                            changeScreen(target);
                            // startupStage becomes 0 for entry 158 and 1 for entry 159 in either
                            // layout: choice 6 or 7 with a link, 5 or 6 without. Screen 124 later
                            // builds its question from string 158 + startupStage.
                            if (choice == 6 - (1 - hasLink) || choice == 7 - (1 - hasLink)) {
                                startupStage = choice - (6 - (1 - hasLink));
                            }
                        }
                    } else if (isKeyDown(4096)) {
                        playSound(9);
                        clipReset = true;
                        dirty2 = true;
                        inMenu = true;
                        setScreen(4);
                        // Linked play (modes 2 and 6) and demo mode never get flagV or
                        // resumeGame here. Instead the top 220 by 16 strip is blanked.
                        if (connectionMode != 2 && connectionMode != 6 && !demoMode) {
                            flagV = true;
                        }
                        Sprite.setDelay(100);
                        autoSort = false;
                        if (connectionMode != 6 && connectionMode != 2 && !demoMode) {
                            resumeGame();
                        } else {
                            screenGraphics.setClip(0, 0, 220, 16);
                            screenGraphics.setColor(0);
                            screenGraphics.fillRect(0, 0, 220, 16);
                        }
                    }
                    // All three flags are forced on each call. The list and soft keys below are
                    // therefore repainted every frame, whatever the key branches above did.
                    needsRedraw = true;
                    isBossActive = true;
                    drawPending = true;
                    // A selection sets inMenu, so that frame draws nothing. The else branch clears
                    // the flag, so the following frame draws again.
                    if (!inMenu) {
                        if (needsRedraw && dirty2 && drawPending) {
                            clearScreen();
                        }
                        if (isBossActive) {
                            if (compact) {
                                screenGraphics.setColor(16777215);
                                screenGraphics.fillRect(0, 32, 220, 126);
                                drawList(screenGraphics, 109, 77, count, cursor, buttonIds);
                            } else {
                                if (screenId == 3) {
                                    screenGraphics.setColor(16777215);
                                    screenGraphics.fillRect(0, 26, 220, 126);
                                }
                                drawList(screenGraphics, 109, 42, count, cursor, buttonIds);
                            }
                            isBossActive = false;
                        }
                        if (count > 9 && screenId != 3) {
                            screenGraphics.setClip(0, 0, 220, 176);
                            int upArrow = 97;
                            int downArrow = 104;
                            if (gameState == 2) {
                                upArrow = 98;
                                downArrow = 105;
                            }
                            drawUnitSprite(110, upArrow, downArrow, 0, 0);
                        }
                        if (drawPending) {
                            drawSoftKeys(211, true, true);
                            drawPending = false;
                        }
                        needsRedraw = false;
                    } else {
                        inMenu = false;
                    }
                    // This runs when the previous redraw was at most 2 ticks ago. dirty2 is set so
                    // the next pass also clears the screen before drawing.
                    if (currentScreen - lastKeyMask <= 2) {
                        dirty2 = true;
                    }
                    break;
                }
            case 50:
                {
                    if (isKeyDown(64) || isKeyDown(4)) {
                        playSound(10);
                    }
                    playCommands();
                    int showVolume = 1;
                    // This toggles isFontLoaded (automatic playback). The sound played depends on
                    // its state before the toggle, and no sound plays once the replay position
                    // nextTick has reached ringEnd.
                    if (isKeyDown(8192)) {
                        if (nextTick != ringEnd) {
                            if (isFontLoaded) {
                                playSound(10);
                            } else {
                                playSound(9);
                            }
                        }
                        showVolume = 1;
                        dirty2 = true;
                        isFontLoaded = !isFontLoaded;
                        clipReset = true;
                    }
                    // Leaving stops the music, plays a sound and blocks this thread for 900 ms.
                    // Exceptions from stopping and from sleeping are swallowed, so leaving always
                    // completes.
                    if (isKeyDown(4096)) {
                        try {
                            stopTrack();
                        } catch (Exception ignored) {}
                        playSound(9);
                        try {
                            Thread.sleep(900L);
                        } catch (Exception ignored) {}
                        showVolume = 0;
                        dirty2 = true;
                        isFontLoaded = true;
                        needsFullRedraw = true;
                        Match.settingsChanged = true;
                        // Without autoSort this returns to screen 4. With it, the screen goes
                        // through 2 into menu 3, and the flags make that menu repaint in full.
                        if (!autoSort) {
                            setScreen(4);
                        } else {
                            setScreen(2);
                            changeScreen(3);
                            autoSort = true;
                            painting = false;
                            drawPending = true;
                            isBossActive = true;
                        }
                        resumeGame();
                        clipReset = true;
                    }
                    if (showVolume != 0) {
                        dirty2 = true;
                        screenGraphics.setColor(16777215);
                        screenGraphics.fillRect(0, 0, 220, 22);
                        drawTitle(184);
                        if (animTick % 10 < 5) {
                            drawText(screenGraphics, getString(389), 5, 5, 0, 0, 0);
                        }
                        for (int side = 0; side < 2; side++) {
                            int rightArrow;
                            int leftArrow;
                            // Holding either side key swaps in a highlighted arrow frame and turns
                            // isFontLoaded off. The speaker icon drawn at 433 then shows the off
                            // state.
                            if (!isKeyDown(64) && !hasHeldKey(64)) {
                                if (!isKeyDown(4) && !hasHeldKey(4)) {
                                    rightArrow = 84;
                                    leftArrow = 85;
                                } else {
                                    rightArrow = 89;
                                    leftArrow = 85;
                                    isFontLoaded = false;
                                }
                            } else {
                                rightArrow = 84;
                                leftArrow = 90;
                                isFontLoaded = false;
                            }
                            drawText(screenGraphics, side == 0 ? "4" : "6", side == 0 ? 73 : 144, 163, 0, 0, 0);
                            screenGraphics.setClip(0, 0, 220, 176);
                            Assets.menuArt.sprite.drawAnimation(screenGraphics, rightArrow, 0, 156, 163);
                            Assets.menuArt.sprite.drawAnimation(screenGraphics, leftArrow, 0, 56, 163);
                        }
                        screenGraphics.setColor(70, 71, 73);
                        screenGraphics.fillRect(volumeBarX + 38, 163, 36, 10);
                        screenGraphics.setColor(32, 159, 228);
                        // The bar is filled * 36 / range pixels wide within its 36-pixel frame.
                        // With ringStart 0, ringEnd 100 and replay position 50 it draws 18 pixels.
                        int filled = nextTick - ringStart;
                        int range = ringEnd - ringStart;
                        // A negative offset is wrapped by adding 2580. For example, ringStart 2500
                        // with position 40 gives 40 + 2580 - 2500 = 120.
                        if (filled < 0) {
                            filled = nextTick + 2580 - ringStart;
                        }
                        // A zero or negative range also gets 2580 added. Equal bounds therefore
                        // give a range of 2580, and the division below never divides by that zero.
                        if (range <= 0) {
                            range = ringEnd + 2580 - ringStart;
                        }
                        screenGraphics.fillRect(volumeBarX + 38, 163, filled * 36 / range, 10);
                        // Tile column 0 is drawn for speaker on and column 1 for off. The break
                        // skips the second draw.
                        if (isFontLoaded) {
                            Sprite.sprites[4].drawAnimation(screenGraphics, 23, 0, 8, 165, 0, 0);
                            break;
                        }
                        Sprite.sprites[4].drawAnimation(screenGraphics, 23, 1, 8, 165, 0, 0);
                    }
                    break;
                }
            case 51:
                needsRedraw = true;
                drawBackdrop();
                flagBits = 0;
                if (firstSlot != -1) {
                    int base = 0 + cursor * 14;
                    int otherBase = 0 + firstSlot * 14;
                    // flagBits gets bit n set when the cursor player's attribute
                    // chunkThree[n] is below the compared player's. Player records are 14
                    // bytes apart, so cursor 2 reads from offset 28. With no compared player (-1)
                    // the mask stays 0.
                    for (int stat = 0; stat < 6; stat++) {
                        if (gameMap[base + chunkThree[stat]] < gameMap[otherBase + chunkThree[stat]]) {
                            flagBits |= (byte) (1 << stat);
                        }
                    }
                }
                if (!autoSort) {
                    clearScreen();
                }
                if (iconImage == null) {
                    // tempBuffer is allocated only around this load. If the load throws,
                    // iconImage stays null and the load is tried again on the next frame.
                    try {
                        tempBuffer = new int[486];
                        iconImage = loadImage(getString(461), 0);
                        tempBuffer = null;
                    } catch (Exception ignored) {}
                }
                drawPanel();
                if (compactMode) {
                    drawBarText(21, 0, 161, 220, 14082020);
                } else {
                    drawBarText(20, 0, 161, 220, 14082020);
                }
                drawSoftKeys(151, true, !autoSort && !isAnimating);
                needsRedraw = false;
                // In game types 1 and 2, the waiting message is drawn over the card while
                // isAnimating is set.
                if ((playMode == 1 || playMode == 2) && isAnimating) {
                    drawBox(1, 66, 218, 44, 16777215, true);
                    drawWrappedAt(getString(718), 110, 74, 11, 1, -1);
                }
                flushScreen();
                break;
            case 101:
                isBossActive = true;
                drawPending = true;
                autoSolve = false;
                flushScreen();
                if (!inMenu && drawPending) {
                    // Intro music starts only on frame 1 of this screen. flagU is cleared
                    // only when music is on, so otherwise the start stays pending.
                    if (animTick == 1 && flagU) {
                        // Track 5 is stopped, with a 300 ms pause, before the menu sound plays,
                        // unless the previous screen was 137.
                        if (cursorY == 5 && previousState != 137) {
                            try {
                                stopTrack();
                                Thread.sleep(300L);
                            } catch (Exception ignored) {}
                            playSound(6);
                        }
                        if (isHudVisible) {
                            flagU = false;
                        }
                    }
                    clearScreen();
                    Assets.menuArt.sprite.drawAnimation(screenGraphics, 61, 0, 7, 0, 0, 0);
                    buttonIds = new int[]{29, 41, 32, 36, 33, 34, 35, 37, 48};
                    visibleItems = 0;
                    int shown = 0;
                    int index = 0;
                    while (shown < 9) {
                        if ((hasLink || index != 7) && index != 8) {
                            shown++;
                        }
                        visibleItems++;
                        index++;
                    }
                    if (visibleItems < 9) {
                        if (iconImages[0] != null) {
                            screenGraphics.drawImage(iconImages[0], 0, 0, 0);
                            screenGraphics.drawImage(iconImages[1], 110, 0, 0);
                        }
                        if (iconImages[0] != null) {
                            screenGraphics.drawImage(iconImages[2], 0, 88, 0);
                            screenGraphics.drawImage(iconImages[3], 110, 88, 0);
                        }
                    }
                    drawSoftKeys(-100, true, true);
                    needsRedraw = false;
                    drawPending = false;
                } else {
                    inMenu = false;
                }
                // At most 9 entries are passed, the length of buttonIds above.
                drawList(screenGraphics, 110, 4, visibleItems > 9 ? 9 : visibleItems, cursor, buttonIds);
                visibleItems = 0;
                isBossActive = false;
                // The menu music waits 500 ms on this thread before starting, once per request.
                if (cheatMode) {
                    try {
                        Thread.sleep(500L);
                    } catch (Exception ignored) {}
                    playSound(6);
                    cheatMode = false;
                }
                break;
            case 102:
                {
                    // Only game type 0 offers all 7 rows. Other types, and any visit returning to
                    // screen 120, get the first two.
                    int rows = playMode == 0 ? 7 : 2;
                    if (lastButton == 120) {
                        rows = 2;
                    }
                    // Only the row under the cursor reacts to the side keys. Each option has its
                    // own count: 5 durations, 6 skill levels, 2 rule choices, 4 pitch colours, 3 rain
                    // choices, then 3 and 6 settings; the last value of rows 3 to 6 is a random pick.
                    if ((cursor = moveCursor(1, 16, cursor, rows, true)) == 0) {
                        savedLevel = moveCursor(64, 4, savedLevel, 5, false);
                        // The duration table holds minutes. An entry of 5 gives 5 * 60 * 1000 =
                        // 300000 ms.
                        timeLeftMs = timeLimits[savedLevel] * 60 * 1000;
                    } else if (cursor == 1) {
                        difficulty = moveCursor(64, 4, difficulty, 6, false);
                    } else if (cursor == 2) {
                        resumeFlag = moveCursor(64, 4, resumeFlag, 2, false);
                    } else if (cursor == 3) {
                        coins = moveCursor(64, 4, coins, 4, false);
                    } else if (cursor == 4) {
                        mapSize = moveCursor(64, 4, mapSize, 3, false);
                    } else if (cursor == 5) {
                        hudRow = moveCursor(64, 4, hudRow, 3, false);
                    } else if (cursor == 6) {
                        langCode = moveCursor(64, 4, langCode, 6, false);
                    }
                    savedX = savedLevel;
                    // Skill levels 4 and 5 both map to savedY 4.
                    if (difficulty == 5) {
                        savedY = 4;
                    } else {
                        savedY = difficulty;
                    }
                    if (!inMenu) {
                        drawBackground(false);
                        clearScreen();
                        buttonIds = new int[]{93, 94, 95, 96, 97, 98, 681};
                        // The panel is centred on y 88. Seven rows start at y 32 and two rows at y
                        // 72, with a height of rows * 14 + 12.
                        int top = 88 - (rows << 3);
                        if (needsRedraw) {
                            drawBox(2, top, 216, rows * 14 + 4 + 8, 16777215, true);
                        }
                        for (int row = 0; row < rows; row++) {
                            rowY = top + 7 + row * 14;
                            if (row % 2 < 1) {
                                screenGraphics.setColor(13553358);
                                screenGraphics.fillRect(5, rowY - 1, 210, 14);
                            }
                            if (row == cursor) {
                                drawUnitSprite(158, rowY + 2, 31, 1, 1);
                            }
                            // Outside a full redraw, only the cursor row's text is repainted.
                            if (needsRedraw || row == cursor) {
                                drawText(screenGraphics, getString(buttonIds[row]), 6, top + 9 + row * 14, 0, 0, 0);
                                String value = "";
                                int stringId;
                                switch (row) {
                                    case 0:
                                        value = new StringBuffer().append("").append(timeLimits[savedLevel]).append(" ")
                                                .append(getString(440)).toString();
                                        break;
                                    case 1:
                                        stringId = 107 + difficulty;
                                        value = getString(stringId);
                                        break;
                                    case 2:
                                        stringId = 198 + resumeFlag;
                                        value = getString(stringId);
                                        break;
                                    case 3:
                                        // The last value of each option shows string 100; the
                                        // others count up from their own base. Rain 0 and 1 read
                                        // 113 and 114, and rain 2 reads 100.
                                        value = getString(coins == 3 ? 100 : 101 + coins);
                                        break;
                                    case 4:
                                        value = getString(mapSize == 2 ? 100 : 113 + mapSize);
                                        break;
                                    case 5:
                                        value = getString(hudRow == 2 ? 100 : 115 + hudRow);
                                        break;
                                    case 6:
                                        stringId = langCode == 5 ? 100 : 682 + langCode;
                                        value = getString(stringId);
                                        break;
                                    default:
                                        break;
                                }
                                drawText(screenGraphics, value, 166, top + 9 + row * 14, 0, 1, 0);
                            }
                        }
                        drawBarText(246, 0, 161, 220, 14082020);
                        drawSoftKeys(1, true, lastButton != 120);
                        needsRedraw = false;
                    } else {
                        inMenu = false;
                    }
                    flushScreen();
                    break;
                }
            case 103:
                {
                    if (isKeyDown(2) || isKeyDown(128)) {
                        playSound(10);
                    }
                    if (isEnemyAlive) {
                        isEnemyAlive = false;
                        // cursor becomes the group that holds menuIndex. Groups are 4 slots when
                        // competition is 2 or less, otherwise boardCellCount / 2. With menuIndex 9 and
                        // competition 1, cursor is 2, shown as letter C at 680.
                        cursor = menuIndex / (chapter <= 2 ? 4 : boardCellCount >> 1);
                        if (playMode == 1) {
                            levelIndex = cursor << 2;
                        }
                        if (playMode == 2) {
                            // In game type 2, levelIndex moves to the new group but keeps its
                            // offset within a group. With boardCellCount 8, cursor 2 and levelIndex 5,
                            // this gives 2 * 4 + 1 = 9, and selectedIndexB becomes 9 % 4 = 1.
                            selectedIndexB = (levelIndex = cursor * (boardCellCount >> 1) + levelIndex % (boardCellCount >> 1))
                                    % (boardCellCount >> 1);
                        }
                    }
                    int xShift = 0;
                    int starShift = 0;
                    int nameShift = 0;
                    int flagShift = 0;
                    if (chapter != -1) {
                        xShift = -1;
                        starShift = -2;
                        nameShift = -1;
                        flagShift = 83;
                    }
                    flushScreen();
                    if (!inMenu) {
                        String prefix = "";
                        drawBackground(false);
                        clearScreen();
                        flagBits = 0;
                        if (chapter == 0) {
                            textY = playMode == 0 ? -1 : 731;
                        } else {
                            textY = playMode == 0 ? -1 : 262;
                        }
                        // This uses the opposite test from screen 51: bit n is set when team 0 is
                        // stronger than team 1 on chunkTwo[n]. The bits are distinct, so +=
                        // builds the same mask as |=.
                        if (cursorStep > 0 && playMode == 0) {
                            for (int stat = 0; stat < 6; stat++) {
                                if (bitmaps[0][chunkTwo[stat]] > bitmaps[1][chunkTwo[stat]]) {
                                    flagBits += 1 << stat;
                                }
                            }
                        }
                        if (animating) {
                            if (chapter == 0) {
                                textY = 732;
                            } else {
                                textY = 261;
                            }
                            drawBox(6, 31, 208, 125, 16777215, true);
                            drawBox(6, 31, 208, 18, 16777215, true);
                            drawButton(110, 34,
                                    new StringBuffer().append(getString(chapter > 2 ? 33 : 170)).append(" ")
                                    .append((char) (65 + cursor)).toString(), false);
                            drawStringId(screenGraphics, 203, 95, 64, 1, 0);
                            drawStringId(screenGraphics, 383, 170, 64, 1, 0);
                            int perGroup = chapter <= 2 ? 4 : boardCellCount >> 1;
                            // Four lines are shown starting at levelIndex. The slot wraps inside
                            // the current group via line % perGroup. With perGroup 4, cursor 1 and
                            // levelIndex 2, the slots shown are 6, 7, 4 and 5.
                            for (int line = levelIndex; line < 4 + levelIndex; line++) {
                                int slot;
                                // The row at selectedIndexB, and the highlighted team while
                                // allowSameItem is set, get a double frame instead of the stripe.
                                if ((slot = line % perGroup + perGroup * cursor) % perGroup != selectedIndexB
                                        && (slot != cursorGroup || !allowSameItem)) {
                                    if (line % 2 < 1) {
                                        screenGraphics.setColor(13553358);
                                        screenGraphics.fillRect(9, 78 + (line - levelIndex) * 15 + 1, 200, 14);
                                    }
                                } else {
                                    screenGraphics.setColor(15639816);
                                    screenGraphics.drawRect(10, 78 + (line - levelIndex) * 15, 198, 14);
                                    screenGraphics.drawRect(9, 78 + (line - levelIndex) * 15 - 1, 200, 16);
                                }
                                // The own slot's flag blinks: it is drawn on 5 of every 10 frames.
                                // An empty slot (-1) gets a dark box in place of a flag.
                                if (slot != menuIndex || animTick % 10 < 5) {
                                    if (assignment[slot] != -1) {
                                        drawFlag(screenGraphics, assignment[slot], 29, 79 + (line - levelIndex) * 15, 0, false,
                                                true);
                                    } else {
                                        screenGraphics.setClip(0, 0, 220, 176);
                                        screenGraphics.setColor(3618872);
                                        screenGraphics.fillRect(29, 79 + (line - levelIndex) * 15, 16, 12);
                                    }
                                    screenGraphics.setColor(0);
                                    screenGraphics.drawRect(28, 79 + (line - levelIndex) * 15 - 1, 17, 13);
                                }
                                drawText(screenGraphics, new StringBuffer().append("")
                                        .append(assignment[slot] != -1 ? itemNames2[slot] : getString(402)).toString(), 95,
                                        82 + (line - levelIndex) * 15, 0, 1, 0);
                                drawText(screenGraphics, new StringBuffer().append("")
                                        .append(slot == menuIndex ? getString(384) : getString(385)).toString(), 170,
                                        82 + (line - levelIndex) * 15, 0, 1, 0);
                            }
                            if (perGroup != 4) {
                                drawArrows(32, 106, 33);
                            }
                            drawUnitSprite(110, 35, 73, 1, 1);
                        } else {
                            if (needsRedraw) {
                                drawBox(13, 26 + noSelection, 195, 69, 16777215, true);
                                if (playMode != 1 && playMode != 2) {
                                    Assets.menuArt.sprite.drawAnimation(screenGraphics, 65, 0, 102, 50 + noSelection);
                                }
                                for (int side = 0; side < (playMode == 0 ? 2 : 1); side++) {
                                    if (cursorStep == 0 && side == 1) {
                                        drawFlag(screenGraphics, choiceIds[side], side == 0 ? 27 : 129,
                                                71 + noSelection - 21, 0, false, true);
                                    } else {
                                        drawFlag(screenGraphics, !isUnlocked(choiceIds[side]) ? choiceIds[side] : -1,
                                                side == 0 ? flagShift + 27 + 51 : 129, 71 + noSelection - 21, 0, false, true);
                                    }
                                    screenGraphics.setClip(0, 0, 220, 176);
                                    if (playMode == 0) {
                                        drawText(screenGraphics,
                                                (cursorStep == 0 && side == 1 || isUnlocked(choiceIds[side])) && side != 1
                                                        ? getString(403) : itemNames[side],
                                                side == 0 ? nameShift + 46 : 220 - (nameShift + 46), 28 + noSelection, 0, 1, 0);
                                        drawText(screenGraphics,
                                                (cursorStep == 0 && side == 1 || isUnlocked(choiceIds[side])) && side != 1
                                                        ? getString(401) : labels[side],
                                                side == 0 ? nameShift + 28 : 220 - (nameShift + 28), 39 + noSelection, 0,
                                                side == 0 ? 0 : 2, 0);
                                    } else {
                                        drawText(screenGraphics,
                                                (cursorStep == 0 && side == 1 || isUnlocked(choiceIds[side])) && side != 1
                                                        ? getString(403) : itemNames[side],
                                                side == 0 ? nameShift + 46 : 220 - (nameShift + 46), 28 + noSelection + 20, 0, 1,
                                                0);
                                        drawText(screenGraphics,
                                                (cursorStep == 0 && side == 1 || isUnlocked(choiceIds[side])) && side != 1
                                                        ? getString(401) : labels[side],
                                                side == 0 ? nameShift + 28 : 220 - (nameShift + 28), 39 + noSelection + 20, 0,
                                                side == 0 ? 0 : 2, 0);
                                    }
                                    // A side that is still unchosen (step 0, side 1) or hidden
                                    // shows 0 stars.
                                    int stars = cursorStep == 0 && side == 1 || isUnlocked(choiceIds[side]) ? 0
                                            : rowBrightness(side);
                                    if (playMode == 0) {
                                        drawStars(20 + side * 125 + starShift, 50 + noSelection, stars, 5);
                                    } else {
                                        drawStars(20 + side * 125 + starShift, 50 + noSelection + 20, stars, 5);
                                    }
                                }
                                drawHeader2(xShift + 108, 83 + noSelection + (noSelection - 8), 27);
                                if (!isUnlocked(choiceIds[0])) {
                                    drawValues(xShift + 108, 75 + noSelection + 2, 4, bitmaps[0], 0, 1, 0);
                                }
                                if (cursorStep > 0 && playMode != 1 && playMode != 2 && !isUnlocked(choiceIds[1])) {
                                    drawValues(108, 75 + noSelection + 2, 4, bitmaps[1], 0, 2, 1);
                                }
                                drawBox(13, 88 + noSelection, 195, 72 - noSelection + 2, 16777215, true);
                                // The grid shows 8 columns per page. The caption id is 429 + page,
                                // with pages above 4 wrapping back by 5. Column 43 is page 5,
                                // which reads caption 429.
                                int page = cursorCol / 8;
                                if (maxCol - minCol > 7) {
                                    String caption = getString(429 + (page > 4 ? page - 5 : page));
                                    drawText(screenGraphics, caption, 103, 89, 0, 1, 0);
                                    drawUnitSprite(102, 75 + colorTable[1] + 34 - 7 + 5 - 18, 81, 8, 1);
                                } else {
                                    String caption;
                                    if (chapter == 0) {
                                        caption = getString(729);
                                    } else {
                                        caption = getString(429 + (page > 4 ? page - 5 : page));
                                    }
                                    drawText(screenGraphics, caption, 103, 89, 0, 1, 0);
                                }
                                for (int row = 0; row < 4; row++) {
                                    for (int col = 0; col < 8; col++) {
                                        byte team;
                                        // A grid cell is read at page * 8 + col. Cells holding -1
                                        // are left empty, and hidden teams are drawn as flag -1.
                                        if ((team = boardCells[row][(page << 3) + col]) != -1) {
                                            drawFlag(screenGraphics, !isUnlocked(team) ? (int) team : -1, 28 + col * 21,
                                                    89 + row * 15 + gridOffsetY, 0, false, true);
                                        }
                                    }
                                }
                            }
                            // The cursor frame shows only while cursorStep is below 2. It is
                            // hidden 1 frame in 7 and alternates between two colours every 2
                            // frames, on a cell pitch of 21 by 15.
                            if (cursorStep < 2 && animTick % 7 < 6) {
                                screenGraphics.setColor(animTick % 4 < 2 ? 57600 : 1152785);
                                screenGraphics.setClip(0, 0, 220, 176);
                                screenGraphics.drawRect(26 + cursorCol % 8 * 21, 87 + cursorRow * 15 + gridOffsetY, 19, 15);
                                screenGraphics.drawRect(25 + cursorCol % 8 * 21, 87 + cursorRow * 15 + gridOffsetY - 1, 21,
                                        17);
                            }
                        }
                        byte selected = boardCells[cursorRow][cursorCol];
                        getString(256);
                        String status;
                        if (exitRequested) {
                            status = new StringBuffer().append(prefix)
                                    .append(getString(!animating && chapter != 1 ? 245 : 244)).toString();
                        } else if (chapter == 0) {
                            status = getString(262);
                        } else {
                            status = new StringBuffer().append(prefix)
                                    .append(!animating && playMode == 0 ? "" : getString(256)).append("  ")
                                    .append(animating ? ""
                                            : getString(chapter == 1 ? 244 : maxCol - minCol > 7 ? 245 : 390))
                                    .append("   ").append(textY != -1 ? getString(textY) : "")
                                    .append(prefix).toString();
                        }
                        if (compactMode) {
                            status = new StringBuffer().append(getString(244)).append(" ")
                                    .append(getString(733 + cursorStep)).toString();
                        }
                        // When the cell under the cursor holds a hidden team, string 351 is
                        // appended to the status bar.
                        if (isUnlocked(selected)) {
                            status = new StringBuffer().append(status).append("   ").append(getString(351)).toString();
                        }
                        drawBarString(status, 0, 162, 220, 14082020);
                        if (!isUnlocked(choiceIds[0]) && !isUnlocked(choiceIds[1])) {
                            if (animating) {
                                drawSoftKeys(436, true, true);
                            } else {
                                drawSoftKeys(2, true, true);
                            }
                        } else if (chapter != 0 && chapter != 3 || demoMode) {
                            drawSoftKeys(2, true, false);
                        } else {
                            drawSoftKeys(2, true, true);
                        }
                        needsRedraw = false;
                        break;
                    }
                    inMenu = false;
                    break;
                }
            case 104:
                flushScreen();
                if (!inMenu) {
                    drawBackground(false);
                    clearScreen();
                    rowY = 77;
                    if (needsRedraw) {
                        drawBox(3, 30, 215, 52, 16777215, true);
                        Assets.menuArt.sprite.drawAnimation(screenGraphics, 65, 0, 102, 58);
                        drawText(screenGraphics, itemNames[Match.homeIndex], 50, 55, 0, 1, 0);
                        drawText(screenGraphics, itemNames[1 - Match.homeIndex], 168, 55, 0, 1, 0);
                        drawFlag(screenGraphics,
                                playMode == 0 ? choiceIds[Match.homeIndex] : (int) assignment[choiceIds[Match.homeIndex]],
                                43, 40, 0, false, true);
                        drawFlag(screenGraphics, playMode == 0 ? choiceIds[1 - Match.homeIndex]
                                : (int) assignment[choiceIds[1 - Match.homeIndex]], 162, 40, 0, false, true);
                        for (int side = 0; side < 2; side++) {
                            drawStars(16 + side * 125, 50 + noSelection - -21, rowBrightness((side + Match.homeIndex) % 2), 5);
                        }
                    }
                    drawBox(3, 104, 215, 53, 16777215, true);
                    screenGraphics.setColor(14209992);
                    screenGraphics.setColor(7380258);
                    screenGraphics.fillRect(24, 108, 80, 45);
                    screenGraphics.fillRect(114, 108, 80, 45);
                    screenGraphics.setColor(12237498);
                    screenGraphics.fillRect(3, 85, 215, 17);
                    rowY = 75 + colorTable[1] + 5;
                    drawUnitSprite(102, rowY + 8, 75, 1, 1);
                    rowY += 6;
                    // Each side shows label 140 plus one digit of choiceIndex, and flipped
                    // exchanges the digits. choiceIndex 2 gives 140 on the left and 141 on the
                    // right without a swap, and the reverse with one.
                    drawStringId(screenGraphics, 140 + (flipped ? choiceIndex / 2 : choiceIndex % 2), 55, rowY + 6, 9, 0);
                    drawStringId(screenGraphics, 140 + (flipped ? choiceIndex % 2 : choiceIndex / 2), 165, rowY + 6, 9, 0);
                    Assets.mascot.visible = true;
                    Assets.mascot.update();
                    int pose;
                    // The pose cycles over 400 frames in 8 steps of 50. Steps above 4 fold back as
                    // 8 - pose and mirror the figure, so step 6 shows pose 2 flipped. The second
                    // figure is always drawn with the opposite flip.
                    if ((pose = (animTick + 200) % 400 / 50) > 4) {
                        pose = 8 - pose;
                        Assets.mascot.flipped = true;
                    } else {
                        Assets.mascot.flipped = false;
                    }
                    Assets.mascot.setAnimation(pose + 64, false);
                    Assets.mascot.sprite.drawPlayer(screenGraphics, 67, 141, Assets.mascot.flipped,
                            Assets.mascot.frame, Assets.mascot.kitColors, Match.homeIndex);
                    Assets.mascot.sprite.drawPlayer(screenGraphics, 153, 141, !Assets.mascot.flipped,
                            Assets.mascot.frame, Assets.mascot.kitColors, Match.awayIndex);
                    drawBarString(getString(424), 0, 161, 220, 14082020);
                    drawSoftKeys(3, true, true);
                    needsRedraw = false;
                    break;
                }
                inMenu = false;
                break;
            case 105:
                flushScreen();
                if (!inMenu) {
                    if (previousState == 102 && needsRedraw) {
                        restoreBackground();
                    }
                    boolean fromMatch = previousState == 3;
                    // The screen is cleared unless it was entered from 3 with dirty2 unset. From 3
                    // the team badge replaces the flag.
                    if (dirty2 || previousState != 3) {
                        clearScreen();
                    }
                    if (needsRedraw) {
                        int team;
                        if (compactMode) {
                            team = cursorStep;
                        } else {
                            team = 0;
                        }
                        drawBox(3, 26, 62, 55, 16777215, true);
                        if (!fromMatch) {
                            drawFlag(screenGraphics, playMode == 0 ? choiceIds[team] : (int) assignment[choiceIds[0]],
                                    26, 31, 0, fromMatch, true);
                        } else {
                            drawFlag(screenGraphics, Match.homeIndex, 26, 31, 0, true, true);
                        }
                        drawText(screenGraphics, isUnlocked(choiceIds[0]) ? getString(403) : itemNames[0], 35,
                                28 + noSelection + 25, 0, 1, 0);
                        drawTeamInfo();
                        drawBox(3, 82, 214, 79, 16777215, true);
                        Assets.menuArt.sprite.drawAnimation(screenGraphics, 57, 0, 110, 142);
                        drawSlots();
                        drawBox(68, 26, 149, 55, 16777215, true);
                    } else {
                        screenGraphics.setColor(16777215);
                        screenGraphics.fillRect(4, 82, 212, 53);
                    }
                    for (int row = 0; row < 2; row++) {
                        rowY = 25 + (row << 4);
                        if (row == cursor) {
                            drawButton(167, rowY + 7, row == 0 ? labels[0] : getString(144 + modeIndex), true);
                        } else {
                            drawButton(167, rowY + 7, row == 0 ? labels[0] : getString(144 + modeIndex), false);
                        }
                        drawStringId(screenGraphics, row == 0 ? 11 : 13, 70, rowY + 7, 0, 0);
                    }
                    drawValues(108, 75 + noSelection + 2, 4, bitmaps[0], 0, 1, 0);
                    drawBarString(getString(425), 0, 161, 220, 14082020);
                    drawSoftKeys(152, true, !autoSort);
                    needsRedraw = false;
                    break;
                }
                inMenu = false;
                break;
            case 106:
                // In bossRemaining states 2 and 3, this sound plays once per finalRun.
                if ((bossRemaining == 2 || bossRemaining == 3) && finalRun) {
                    finalRun = false;
                    playSound(4);
                }
                textY = -1;
                drawBackground(bossRemaining == 1);
                clearScreen();
                drawBox(2, 31, 217, 34, 16777215, true);
                drawBox(2, 76, 217, 94, 16777215, true);
                if (!demoMode && background != null) {
                    textY = 260;
                }
                if (bonusActive && background != null) {
                    drawButton(110, 45, itemNames[cursorIndex], false);
                    drawFlag(screenGraphics, cursorIndex, 20, 45, 0, true, true);
                    drawUnitSprite(120, 45, 73, 4, 1);
                    // bottomLine drops by one per frame so the listing scrolls up. Once the last line
                    // is above y 78 it restarts near the bottom. With 11 lines (143 pixels), that
                    // happens when bottomLine falls below -65.
                    bottomLine--;
                    // The home listing grows by one line for each substitution used: with
                    // savedFlag 1, it shows 13 lines.
                    int lines = 11 + (cursorIndex == 0 ? 3 - savedFlag : 0);
                    if (bottomLine + lines * 13 < 78) {
                        bottomLine = 166 - colorTable[0] - 2;
                    }
                    byte[] order = new byte[16];
                    for (int idx = 0; idx < 16; idx++) {
                        order[idx] = (byte) idx;
                    }
                    // apply the substitutions made so far to the listing order
                    for (int idx = 0; idx < 3; idx++) {
                        // substitutions holds three pairs, at idx and idx + 3. Unused pairs are -1
                        // and are skipped. Only team 0's listing applies them.
                        if (answers[idx] != -1 && cursorIndex == 0) {
                            byte swap = order[answers[idx]];
                            order[answers[idx]] = order[answers[idx + 3]];
                            order[answers[idx + 3]] = swap;
                        }
                    }
                    for (int idx = 0; idx < lines; idx++) {
                        // Lines are drawn only between y 86 and 156 minus the font height minus 2,
                        // which is the visible part of the panel.
                        if (bottomLine + idx * 13 >= 86 && bottomLine + idx * 13 <= 156 - colorTable[0] - 2) {
                            drawText(screenGraphics, new StringBuffer().append("").append(idx + 1).toString(), 15,
                                    bottomLine + idx * 13 + 3, 0, 0, 0);
                            drawText(screenGraphics,
                                    idx < 11 ? getString(185 + Match.teams[cursorIndex].players[idx].position) : getString(398),
                                    35, bottomLine + idx * 13 + 3, 0, 0, 0);
                            // The first 11 lines name the starters through the swapped order.
                            // Later lines name the player at substitutions[idx - 11].
                            drawText(screenGraphics,
                                    slotNames[cursorIndex][order[idx < 11 ? idx : (int) answers[idx - 11]]], 110,
                                    bottomLine + idx * 13 + 3, 0, 1, 0);
                            drawText(screenGraphics, new StringBuffer().append("")
                                    .append(idx < 11 ? Match.teams[cursorIndex].players[idx].rating : cursorBase)
                                    .append(getString(399)).toString(), 205, bottomLine + idx * 13 + 3, 0, 2, 0);
                        }
                    }
                } else {
                    int homeFlag = playMode == 0 ? choiceIds[Match.homeIndex]
                            : (int) assignment[choiceIds[Match.homeIndex]];
                    Assets.matchArt.sprite.drawAnimation(screenGraphics, 19, 0, 110, 31);
                    if (bossRemaining == 1) {
                        drawFlag(screenGraphics, Match.homeIndex, 39, 35, 0, true, true);
                        drawText(screenGraphics, dialogLines[Match.homeIndex], 26, 37 + colorOffsets[0] - 3 - 2, 0, 1,
                                0);
                    } else {
                        drawFlag(screenGraphics, homeFlag, 39, 37, 0, false, true);
                        drawText(screenGraphics, teamNames[homeFlag], 20, 37 + colorOffsets[0] - 3, 0, 1, 0);
                    }
                    int awayFlag = playMode == 0 ? choiceIds[Match.awayIndex]
                            : (int) assignment[choiceIds[Match.awayIndex]];
                    if (bossRemaining == 1) {
                        drawFlag(screenGraphics, 1 - Match.homeIndex, 173, 35, 0, true, true);
                        drawText(screenGraphics, dialogLines[1 - Match.homeIndex], 154, 37 + colorOffsets[0] - 3 - 2,
                                0, 1, 0);
                    } else {
                        drawFlag(screenGraphics, awayFlag, 173, 37, 0, false, true);
                        drawText(screenGraphics, teamNames[awayFlag], 154, 37 + colorOffsets[0] - 3, 0, 1, 0);
                    }
                    drawText(screenGraphics, new StringBuffer().append("")
                            .append(flipped ? Match.player2.goals : Match.opponent.goals).append(" ")
                            .append(getString(393)).append(" ")
                            .append(flipped ? Match.opponent.goals : Match.player2.goals).toString(), 110, 38, 0, 1, 0);
                    int lines;
                    // With bossRemaining 100 only the 10 stat rows are listed. Otherwise the goal
                    // lines come first, then the stats. Demo mode removes 10 lines.
                    if (bossRemaining == 100) {
                        lines = 10;
                    } else if (Match.player2.goals + Match.opponent.goals > 100) {
                        lines = 110;
                    } else {
                        lines = 10 + goalCount;
                    }
                    if (demoMode) {
                        lines -= 10;
                    }
                    int goals = goalCount;
                    if (--bottomLine + lines * 13 < 78) {
                        bottomLine = 156 - colorTable[0] - 2;
                    }
                    for (int line = 0; line < lines; line++) {
                        // statIndex is negative on goal lines and counts the stat rows from 0
                        // after them. The string fetched here is replaced for goal lines.
                        int statIndex = line - goals;
                        if (bottomLine + line * 13 >= 86 && bottomLine + line * 13 <= 156 - colorTable[0] - 2) {
                            String text = getString(statIndex + 226);
                            // Each goal uses a 6-byte record in dataBuffer: byte 1 identifies the
                            // player, byte 2 the side, and byte 3 the minute.
                            byte side = dataBuffer[line * 6 + 2];
                            if (line < goals) {
                                text = "";
                                if (dataBuffer[line * 6 + 2] == 0) {
                                    // For side 0 the player is found by matching byte 1 against
                                    // attribute offset 8 of each of the 16 records. If none
                                    // matches, the line starts empty. For the other side, byte 1
                                    // is the name index itself.
                                    for (int idx = 0; idx < 16; idx++) {
                                        if (dataBuffer[line * 6 + 1] == gameMap[0 + idx * 14 + 8]) {
                                            text = new StringBuffer().append(text).append(slotNames[0][idx]).append(" ")
                                                    .toString();
                                            break;
                                        }
                                    }
                                } else {
                                    text = new StringBuffer().append(text).append(slotNames[1][dataBuffer[line * 6 + 1]])
                                            .append(" ").toString();
                                }
                                // When bytes 0 and 2 differ, the line is drawn on the home or away
                                // side chosen by flipped, and string 378 is appended.
                                if (dataBuffer[line * 6] != dataBuffer[line * 6 + 2]) {
                                    if (flipped) {
                                        side = (byte) Match.awayIndex;
                                    } else {
                                        side = (byte) Match.homeIndex;
                                    }
                                    text = new StringBuffer().append(text).append(getString(378)).toString();
                                }
                                // A minute of -1 prints " 120' " followed by string 180. A minute
                                // of -2 prints no minute at all.
                                if (dataBuffer[line * 6 + 3] == -1) {
                                    text = new StringBuffer().append(text).append(" 120' ").append(getString(180)).toString();
                                } else if (dataBuffer[line * 6 + 3] != -2) {
                                    text = new StringBuffer().append(text).append(" ").append(dataBuffer[line * 6 + 3])
                                            .append("'").toString();
                                }
                            }
                            if (line > goals - 1) {
                                int homeValue = animationFrames[Match.homeIndex][statIndex];
                                int awayValue = animationFrames[Match.awayIndex][statIndex];
                                // Stat row 1 never shows less than the team's goal count.
                                if (statIndex == 1) {
                                    if (homeValue < Match.teams[Match.homeIndex].goals) {
                                        homeValue = Match.teams[Match.homeIndex].goals;
                                    }
                                    if (awayValue < Match.teams[1 - Match.homeIndex].goals) {
                                        awayValue = Match.teams[1 - Match.homeIndex].goals;
                                    }
                                }
                                // these two rows are shown as percentages of the row two further down
                                if (statIndex == 8 || statIndex == 9) {
                                    homeValue = animationFrames[Match.homeIndex][statIndex + 2] == 0 ? 0
                                            : 100 * animationFrames[Match.homeIndex][statIndex]
                                                    / animationFrames[Match.homeIndex][statIndex + 2];
                                    awayValue = animationFrames[Match.awayIndex][statIndex + 2] == 0 ? 0
                                            : 100 * animationFrames[Match.awayIndex][statIndex]
                                                    / animationFrames[Match.awayIndex][statIndex + 2];
                                    // For example, 3 in row 8 against 4 in row 10 shows 75%. A
                                    // zero in the row two further down shows 0, and results are
                                    // capped at 100.
                                    if (homeValue > 100) {
                                        homeValue = 100;
                                    }
                                    if (awayValue > 100) {
                                        awayValue = 100;
                                    }
                                }
                                // Rows after 7 are suffixed with '%', the others with a space.
                                drawText(screenGraphics, new StringBuffer().append("").append(homeValue)
                                        .append(statIndex > 7 ? '%' : ' ').toString(), 15, bottomLine + line * 13, 0, 0, 0);
                                drawText(screenGraphics, new StringBuffer().append("").append(awayValue)
                                        .append(statIndex > 7 ? '%' : ' ').toString(), 205, bottomLine + line * 13, 0, 2, 0);
                            }
                            if (line < goals) {
                                drawText(screenGraphics, text, side == Match.homeIndex ? 15 : 205, bottomLine + line * 13, 0,
                                        side == Match.homeIndex ? 0 : 2, 0);
                            } else {
                                drawText(screenGraphics, text, 110, bottomLine + line * 13, 0, 1, 0);
                            }
                        }
                    }
                }
                if (bossRemaining != 1) {
                    drawBarText(textY != -1 ? textY : 14, 0, 161, 220, 14082020);
                    if (playMode == 1 || playMode == 2 || playMode == 0 && !demoMode && connectionMode == 0) {
                        drawText(screenGraphics, new StringBuffer().append(getString(717)).append(" ").append(pointsLeft)
                                .append(" ").append(getString(716)).toString(), 110, 192, 0, 1, 2);
                    }
                }
                drawSoftKeys(8, false, true);
                needsRedraw = false;
                flushScreen();
                break;
            case 107:
                needsFullRedraw = true;
                // This screen rewinds the replay to the oldest recorded frame and hands over to
                // screen 50 on the same frame.
                nextTick = ringStart;
                replayDepth = 0;
                changeScreen(50);
                break;
            case 110:
                flushScreen();
                // bonusEnabled drops exactly one frame after the flush and is then cleared.
                if (bonusEnabled) {
                    bonusEnabled = false;
                    break;
                }
                if (!inMenu) {
                    drawBackground(false);
                    clearScreen();
                    if (needsRedraw) {
                        drawBox(9, 86, 202, 70, 16777215, true);
                        // Before the season starts, or with a negative stage, only the first entry
                        // exists, so the cursor is pinned to it.
                        if (!canBack || choiceCount < 0) {
                            cursor = 0;
                        }
                        if (cursor == 0 && !bossSpawned) {
                            if (canBack && choiceCount >= 0) {
                                // Label 215 is used for competitions below 3 and 217 for the rest.
                                // The same offset picks strings 216 or 218 at 1160.
                                drawStringId(screenGraphics, 215 + ((chapter < 3 ? 0 : 1) << 1), 110, 96, 1, 0);
                                drawStringId(screenGraphics, 219, 110, 114, 1, 0);
                                drawWrappedAt(wrapText(getString(220), 182), 110, 132, 11, 1, -1);
                            } else {
                                drawStringId(screenGraphics, 215 + ((chapter < 3 ? 0 : 1) << 1), 110, 114, 1, 0);
                            }
                        } else if (!bossSpawned) {
                            if (canBack && choiceCount >= 0) {
                                drawFlag(screenGraphics, assignment[choiceIds[0]], 105,
                                        105 + colorTable[0] - colorOffsets[0] - 12 + 11, 0, false, true);
                                loadCharacter(0, assignment[choiceIds[0]], 0);
                                drawText(screenGraphics, itemNames[0], 110, 136, 0, 1, 0);
                            } else {
                                drawWrappedAt(wrapText(getString(216 + ((chapter < 3 ? 0 : 1) << 1)), 182), 110, 114, 11,
                                        1, -1);
                            }
                        } else {
                            bossSpawned = false;
                        }
                    }
                    if (canBack && choiceCount >= 0) {
                        buttonIds = new int[]{162, 163};
                    } else {
                        buttonIds = new int[]{162};
                    }
                    drawList(screenGraphics, 110, 38, canBack && choiceCount >= 0 ? 2 : 1, cursor, buttonIds);
                    drawSoftKeys(65 + chapter, true, choiceCount != -1 && canBack || cursor == 0);
                    break;
                }
                inMenu = false;
                break;
            case 111:
            case 122:
                flushScreen();
                break;
            case 112:
                {
                    clearScreen();
                    drawBox(6, 39, 208, 113, 16777215, true);
                    hoverIndex++;
                    animateTicker();
                    drawSoftKeys(201, false, true);
                    drawWrappedAt(new StringBuffer().append(getString(404)).append(getString(65 + chapter))
                            .append(getString(405)).toString(), 110, 68, 12, 1, -1);
                    flushScreen();
                    break;
                }
            case 113:
                drawBackground(false);
                clearScreen();
                drawTitleScreen();
                // For the first 55 animation ticks the soft keys use string 439. After that the
                // victory music is requested every frame until bonusPoints reports 6.
                if (hoverIndex < 55) {
                    drawSoftKeys(439, false, true);
                } else {
                    if (canShowMenu) {
                        playSound(6);
                        if (bonusPoints == 6) {
                            canShowMenu = false;
                        }
                    }
                    drawSoftKeys(39, false, true);
                }
                needsRedraw = false;
                flushScreen();
                break;
            case 114:
            case 126:
                drawBackground(false);
                clearScreen();
                textY = -1;
                // The views 1 to 3 that `*` selects once a round is played are the player
                // rankings. View 0 is the cup's bracket from round 3 on, except on screen 126, and
                // the group table otherwise.
                if (activeCount > 0 && (choiceCount > 0 || canContinue)) {
                    drawPlayerRankings();
                } else if (choiceCount >= 3 && playMode != 2 && screenId != 126) {
                    drawBracket();
                } else {
                    drawGroupTable();
                    if (isKeyDown(8448)) {
                        playSound(9);
                    }
                }
                if (choiceCount > 0 || canContinue) {
                    drawBarString(new StringBuffer().append(getString(260)).append(" - ").append(getString(14)).append(" ")
                            .append(textY != -1 ? getString(textY) : "").toString(), 0, 161, 220, 14082020);
                }
                drawSoftKeys(5 + (chapter <= 2 ? 0 : 1), screenId != 126, true);
                needsRedraw = false;
                flushScreen();
                break;
            case 115:
                drawBackground(false);
                clearScreen();
                drawStandings();
                drawSoftKeys(8, false, true);
                needsRedraw = false;
                flushScreen();
                break;
            case 116:
                drawBackground(false);
                clearScreen();
                drawStandings();
                drawSoftKeys(5 + (chapter <= 2 ? 0 : 1), true, true);
                needsRedraw = false;
                flushScreen();
                break;
            case 119:
                if (hasLineText) {
                    try {
                        Thread.sleep(200L);
                    } catch (Exception ignored) {}
                    // 400 is Player.STARTED, so the track is restarted only when one is set and
                    // the player exists but is not already running. hasLineText is cleared either
                    // way.
                    if (bonusPoints >= 0 && musicPlayer != null && musicPlayer.getState() != 400) {
                        playSound(6);
                    }
                    hasLineText = false;
                }
                flushScreen();
                if (!inMenu) {
                    drawBackground(false);
                    clearScreen();
                    paintCredits(279, 38);
                    Assets.menuArt.sprite.drawAnimation(screenGraphics, 108, 0, 110, 24);
                    Assets.menuArt.sprite.drawAnimation(screenGraphics, 109, 0, 110, 44 + panelHeight + 10);
                    drawBarText(728, 0, 161, 220, 14476778);
                    drawSoftKeys(39, true, false);
                    needsRedraw = false;
                } else {
                    inMenu = false;
                }
                if (screenId != 124 && currentScreen - lastKeyMask <= 2) {
                    needsRedraw = true;
                    dirty2 = true;
                }
                break;
            case 120:
                canPause = soundOn;
                if (previousState == 101 && needsRedraw) {
                    restoreBackground();
                }
                flushScreen();
                if (!inMenu) {
                    if (dirty2) {
                        drawBackdrop();
                        clearScreen();
                        dirty2 = false;
                    }
                    int linked = connectionMode != 2 && connectionMode != 6 && !compactMode ? 0 : 1;
                    // Rows: with autoSort, 4 when unlinked and 2 when linked or in a tournament;
                    // without autoSort, 8.
                    int rows = autoSort ? linked == 0 && !compactMode ? 4 : 2 : 8;
                    if (!compactMode && linked == 0) {
                        buttonIds = new int[]{71, 72, 73, 74, 93, 94, 76, 78};
                    } else {
                        buttonIds = new int[]{73, 74};
                    }
                    // top is 88 - rows * 8 + 18. Eight rows start at y 42 and four at y 74.
                    int top = 88 - (rows << 3) - 10 + 28;
                    // When arriving from screens 101, 119, 231 or 232, or from 121 without
                    // autoSort, the panel is two rows shorter. The arrow frames are then drawn
                    // instead, each highlighted while the cursor is on entry 76 or 78.
                    if (previousState != 101 && (previousState != 121 || autoSort) && previousState != 232
                            && previousState != 231 && previousState != 119) {
                        drawBox(2, top, 216, rows * 14 + 4, 16777215, true);
                    } else {
                        drawBox(2, top, 216, (rows - 2) * 14 + 4, 16777215, true);
                        int upHighlight = 0;
                        if (buttonIds[cursor] == 76) {
                            upHighlight = 1;
                        }
                        Assets.menuArt.sprite.drawAnimation(screenGraphics, upHighlight + 54, 0, 72, rowY - 20);
                        int downHighlight = 0;
                        if (buttonIds[cursor] == 78) {
                            downHighlight = 1;
                        }
                        Assets.menuArt.sprite.drawAnimation(screenGraphics, downHighlight + 54, 0, 72, rowY - 2);
                    }
                    for (int row = 0; row < rows; row++) {
                        rowY = top + 7 + row * 14;
                        // Stripes are drawn on even rows only, and only in the first six.
                        if (row % 2 < 1 && row < 6) {
                            screenGraphics.setColor(13553358);
                            screenGraphics.fillRect(2, rowY - 4, 216, 14);
                        }
                        // The cursor marker is never drawn on entries 76 and 78.
                        if (buttonIds[row] != 76 && buttonIds[row] != 78 && row == cursor) {
                            drawUnitSprite(133, rowY - 2, 31, 1, 1);
                        }
                        rowY += 6;
                        switch (buttonIds[row]) {
                            case 76:
                                {
                                    drawStringId(screenGraphics, buttonIds[row], 110, rowY - -2 + 1, 9, 0);
                                    break;
                                }
                            case 78:
                                {
                                    drawStringId(screenGraphics, buttonIds[row], 110, rowY - -2 + 4, 9, 0);
                                    break;
                                }
                            default:
                                {
                                    drawStringId(screenGraphics, buttonIds[row], 6, rowY - -2 - 5, 8, 0);
                                    break;
                                }
                        }
                        if (buttonIds[row] == 71 || buttonIds[row] == 72 || buttonIds[row] == 73 || buttonIds[row] == 74) {
                            // Entries 71 and 72 show canPause and canLoad when unlinked,
                            // and the live isHudVisible and isScoreVisible when linked. Entries 73 and 74
                            // always show the live flags. Label 212 means on, 213 off.
                            int enabled = buttonIds[row] == 71 && (linked != 0 ? isHudVisible : canPause)
                                    || buttonIds[row] == 72 && (linked != 0 ? isScoreVisible : canLoad)
                                    || buttonIds[row] == 73 && isHudVisible || buttonIds[row] == 74 && isScoreVisible ? 1 : 0;
                            drawStringId(screenGraphics, 212 + (enabled != 0 ? 0 : 1), 137, rowY - 3, 9, 0);
                        }
                        if (buttonIds[row] == 93 || buttonIds[row] == 94) {
                            String value = " ";
                            switch (buttonIds[row]) {
                                case 93:
                                    value = new StringBuffer().append("").append(timeLimits[savedLevel]).append(" ")
                                            .append(getString(440)).toString();
                                    break;
                                case 94:
                                    value = getString(107 + difficulty);
                                    break;
                                default:
                                    break;
                            }
                            drawText(screenGraphics, value, 137, rowY - 3, 0, 9, 0);
                        }
                    }
                    // The third argument is true only when the cursor has passed the toggle rows:
                    // row 6 or later unlinked, row 2 or later linked.
                    drawSoftKeys(36, true, cursor >= (linked != 0 ? 2 : 6));
                    drawTabs(77, 75, 0);
                    needsRedraw = false;
                    break;
                }
                inMenu = false;
                break;
            case 121:
                flushScreen();
                if (!inMenu) {
                    drawBackground(autoSort);
                    clearScreen();
                    drawHeading(getString(298));
                    drawBarText(728, 0, 161, 220, 14476778);
                    paintCredits(298, 75);
                    drawSoftKeys(75, true, false);
                    drawTabs(77, 75, 1);
                    needsRedraw = false;
                } else {
                    inMenu = false;
                }
                Assets.menuArt.sprite.drawAnimation(screenGraphics, 108, 0, 110, 58);
                Assets.menuArt.sprite.drawAnimation(screenGraphics, 109, 0, 110, 140);
                break;
            case 123:
                scrollSpeed = 2;
                drawBackground(false);
                clearScreen();
                if (needsRedraw) {
                    drawBox(2, 18, 220, !isLocked && !isReady ? 140 : 144, 16777215, true);
                    int textX = 8;
                    int align = 0;
                    if (!isLocked && !isReady && !compactMode) {
                        drawParagraphAt(wrapText(getString(269 + pendingSub), 212), 111, 37, colorTable[0], 1, 0, -1);
                    } else {
                        String text;
                        if (compactMode) {
                            textX = 110;
                            align = 1;
                            text = wrapText(getString(744), 167);
                        } else {
                            // Competition 4 adds 3, the same offset as competition 3, so both
                            // share one message. The other competitions add their own number.
                            text = wrapText(getString(269 + pendingSub + (chapter == 4 ? chapter - 1 : chapter)),
                                    207);
                        }
                        drawParagraphAt(text, textX, 25, colorTable[0], align, 0, -1);
                    }
                }
                if (demoMode) {
                    drawSoftKeys(34, true, true);
                } else {
                    drawSoftKeys(266 + (!isLocked && !isReady ? 0 : 1), true, true);
                }
                needsRedraw = false;
                if (isKeyDown(8448)) {
                    playSound(9);
                    if (compactMode) {
                        changeScreen(103);
                        break;
                    }
                    // Confirming goes to screen 122 after a plain message, and to 102 after a
                    // victory or final. In tournament mode it goes to 103.
                    changeScreen(!isLocked && !isReady ? 122 : 102);
                    break;
                }
                if (isKeyDown(4096)) {
                    playSound(9);
                    inMenu = false;
                    drawPending = true;
                    isBossActive = true;
                    changeScreen(lastButton);
                }
                break;
            case 124:
                needsRedraw = true;
                dirty2 = true;
                flushScreen();
                // isClickable drops exactly one frame, and dirty2 stays set so the following
                // frame clears the screen.
                if (isClickable) {
                    isClickable = false;
                    dirty2 = true;
                    break;
                }
                if (!inMenu) {
                    drawBackdrop();
                    clearScreen();
                    buttonIds = new int[]{198, 199};
                    // The backdrop image is redrawn at every second row from y 0 to 174, 88 draws
                    // in all, before the panel goes on top.
                    if (backgroundDrawn && startupStage == 0) {
                        for (int y = 0; y < 176; y += 2) {
                            screenGraphics.drawImage(background2, 0, y, 0);
                        }
                        drawBox(18, 70, 183, 36, 16777215, true);
                        drawStringId(screenGraphics, 280, 110, 140, 9, 0);
                        drawProgressBar(0, 140, 220, 0, 30);
                    } else {
                        drawList(screenGraphics, 110, 64, 2, cursor, buttonIds);
                        // This string id pairs with the menu entries. startupStage 0 or 1 selects
                        // string 158 or 159. In linked modes 2 and 6, startupStage 0 uses 161
                        // instead, the id that replaces 158 in the compact linked menu.
                        drawQuestion(connectionMode != 2 && connectionMode != 6 || startupStage != 0
                                ? new StringBuffer().append(getString(158 + startupStage)).append("?").toString()
                                : new StringBuffer().append(getString(161)).append("?").toString());
                    }
                } else {
                    inMenu = false;
                }
                needsRedraw = false;
                if (screenId != 124 && currentScreen - lastKeyMask <= 2) {
                    needsRedraw = true;
                    dirty2 = true;
                }
                break;
            case 129:
                flushScreen();
                if (!inMenu) {
                    int listY = 58;
                    // Page 0 raises its three entries by 14 pixels, and page 1 lowers its two by
                    // 5. Any other page keeps the previous buttonIds.
                    switch (gameMode) {
                        case 0:
                            buttonIds = new int[]{65, 66, 67};
                            listY -= 14;
                            break;
                        case 1:
                            buttonIds = new int[]{68, 69};
                            listY += 5;
                            break;
                        default:
                            break;
                    }
                    drawBackground(false);
                    clearScreen();
                    drawList(screenGraphics, 110, listY, buttonIds.length, cursor, buttonIds);
                    drawSoftKeys(32 + gameMode, true, true);
                    break;
                }
                inMenu = false;
                break;
            case 131:
                flushScreen();
                // The cursor moves before the inMenu check, so keys still act on a frame that
                // draws nothing.
                cursor = moveCursor(1, 16, cursor, 3, true);
                if (!inMenu) {
                    drawBackground(autoSort);
                    clearScreen();
                    buttonIds = new int[]{79, 80, 81};
                    drawList(screenGraphics, 110, 58, 3, cursor, buttonIds);
                    drawSoftKeys(35, true, true);
                    needsRedraw = false;
                    break;
                }
                inMenu = false;
                break;
            case 139:
                flushScreen();
                if (!inMenu) {
                    drawBackground(false);
                    clearScreen();
                    drawConfirmBackground();
                    buttonIds = new int[]{198, 199};
                    drawList(screenGraphics, 110, 64, 2, cursor, buttonIds);
                    int hintId = 428;
                    // Coming from screen 231, the soft keys use cachedCode and the paragraph
                    // uses string 703.
                    if (previousState == 231) {
                        hintId = cachedCode;
                    }
                    drawSoftKeys(hintId, false, true);
                    drawBox(9, 114, 202, 42, 16777215, true);
                    // The paragraph depends on where the dialog was opened. Returning to 110 from
                    // anywhere but 3 shows 220, from 3 shows 427, and any other origin shows 426.
                    if (lastButton == 110 && previousState != 3) {
                        drawWrappedAt(wrapText(getString(220), 182), 110, 134, 11, 1, -1);
                    } else if (previousState == 231) {
                        drawWrappedAt(wrapText(getString(703), 182), 110, 134, 11, 1, -1);
                    } else if (previousState == 3) {
                        drawWrappedAt(wrapText(getString(427), 182), 110, 134, 11, 1, -1);
                    } else {
                        drawWrappedAt(wrapText(getString(426), 182), 110, 134, 11, 1, -1);
                    }
                    needsRedraw = false;
                    break;
                }
                inMenu = false;
                break;
            case 212:
                needsRedraw = true;
                drawBackdrop();
                flagBits = 0;
                if (firstSlot != -1) {
                    int base = 0 + cursor * 14;
                    int otherBase = 0 + firstSlot * 14;
                    // Same stat comparison as on screen 51: bit n means the cursor player is lower
                    // than the compared player on chunkThree[n].
                    for (int stat = 0; stat < 6; stat++) {
                        if (gameMap[base + chunkThree[stat]] < gameMap[otherBase + chunkThree[stat]]) {
                            flagBits |= (byte) (1 << stat);
                        }
                    }
                }
                if (!autoSort) {
                    clearScreen();
                }
                if (iconImage == null) {
                    try {
                        tempBuffer = new int[486];
                        iconImage = loadImage(getString(461), 0);
                        tempBuffer = null;
                    } catch (Exception ignored) {}
                }
                drawPanel();
                if (compactMode) {
                    new StringBuffer().append(getString(735 + cursorStep)).append(" ").append(getString(21)).toString();
                } else {
                    getString(20);
                }
                drawBarText(20, 0, 161, 220, 14082020);
                // The third argument is false while autoSort or isAnimating is set. In
                // tournament mode it is also false until a player to compare has been chosen.
                drawSoftKeys(180, true, !autoSort && !isAnimating && (!compactMode || firstSlot != -1));
                needsRedraw = false;
                if ((playMode == 1 || playMode == 2) && isAnimating) {
                    drawBox(1, 66, 218, 44, 16777215, true);
                    drawWrappedAt(getString(718), 110, 74, 11, 1, -1);
                }
                flushScreen();
                break;
            case 230:
                flushScreen();
                if (!inMenu) {
                    drawBackground(false);
                    clearScreen();
                    buttonIds = new int[]{700, 701};
                    drawList(screenGraphics, 110, 53, buttonIds.length, cursor, buttonIds);
                    drawSoftKeys(76, true, true);
                    needsRedraw = false;
                    break;
                }
                inMenu = false;
                break;
            case 231:
                // While the shop message is up and no draw is pending, only the message panel is
                // painted. The list stays as it was underneath.
                if (isSelectingItem) {
                    drawBox(1, 66, 218, 44, 16777215, true);
                    drawWrappedAt(getString(704), 110, 74, 11, 1, -1);
                    flushScreen();
                }
                if (isSelectingItem && !drawPending) {
                    break;
                }
                if (drawPending) {
                    drawPending = false;
                }
                canPause = soundOn;
                if (previousState == 101 && needsRedraw) {
                    restoreBackground();
                }
                flushScreen();
                if (!inMenu) {
                    if (dirty2 || previousState != 3) {
                        drawBackground(autoSort);
                        drawBackdrop();
                        clearScreen();
                    }
                    buttonIds = new int[9];
                    for (int item = 0; item < 9; item++) {
                        // Entries are ids 43 to 51. Each id is used as a teamNames index and as a
                        // flag number.
                        buttonIds[item] = item + 43;
                    }
                    Assets.menuArt.sprite.drawAnimation(screenGraphics, 108, 0, 110, 42);
                    // lastSelected follows the cursor so it stays inside the 4-line window. With
                    // cursor 6 and lastSelected 2, lastSelected becomes 3.
                    while (cursor >= lastSelected + 4) {
                        lastSelected++;
                    }
                    while (cursor - lastSelected < 0) {
                        lastSelected--;
                    }
                    for (int line = lastSelected; line < 4 + lastSelected; line++) {
                        screenGraphics.setClip(0, 0, 220, 176);
                        rowY = 62 + (line - lastSelected) * 24;
                        screenGraphics.setColor(16185078);
                        screenGraphics.fillRect(5, rowY - 4, 210, 22);
                        if (line == cursor) {
                            screenGraphics.setColor(5812248);
                            screenGraphics.drawRect(4, rowY - 4 - 1, 211, 23);
                            screenGraphics.drawRect(5, rowY - 4, 209, 21);
                            Assets.menuArt.sprite.drawAnimation(screenGraphics, 111, 0, 214, rowY - -2);
                        } else {
                            Assets.menuArt.sprite.drawAnimation(screenGraphics, 110, 0, 214, rowY - -2);
                        }
                        rowY += 6;
                        drawText(screenGraphics, teamNames[buttonIds[line]], 36, rowY - -2 + 1, 0, 8, 0);
                        drawFlag(screenGraphics, buttonIds[line], 16, rowY - 4, 0, false, true);
                        // Bit n of flagMask marks line n as owned.
                        if ((flagMask & 1 << line) != 0) {
                            Assets.menuArt.sprite.drawAnimation(screenGraphics, 74, 0, 66, rowY - 4);
                        }
                    }
                    // rowY still holds the last drawn line's position, so this frame sits just
                    // below the list.
                    Assets.menuArt.sprite.drawAnimation(screenGraphics, 109, 0, 110, rowY + 22);
                    if (isSelectingItem && !drawPending) {
                        drawSoftKeys(76, true, false);
                    } else {
                        drawSoftKeys(76, true, true);
                    }
                    drawTabs(700, 701, 1);
                    needsRedraw = false;
                    Assets.menuArt.sprite.drawAnimation(screenGraphics, 112, 0, 165, 6);
                    drawScore();
                    break;
                }
                inMenu = false;
                break;
            case 232:
                if (dirty2 || previousState != 3) {
                    drawBackground(autoSort);
                    drawBackdrop();
                    clearScreen();
                }
                buttonIds = new int[8];
                for (int item = 0; item < 8; item++) {
                    buttonIds[item] = item + 706;
                }
                drawBox(2, 42, 216, 119, 16777215, true);
                for (int item = 0; item < 8; item++) {
                    rowY = 49 + item * 14;
                    if (item == cursor) {
                        screenGraphics.setColor(5812248);
                        screenGraphics.setClip(0, 0, 220, 176);
                        screenGraphics.drawRect(5, rowY - 4, 209, 14);
                        screenGraphics.drawRect(6, rowY - 4 + 1, 207, 12);
                    } else if (item % 2 < 1) {
                        screenGraphics.setColor(13553358);
                        screenGraphics.setClip(0, 0, 220, 176);
                        screenGraphics.fillRect(5, rowY - 4 + 1, 210, 14);
                    }
                    rowY += 6;
                    // Frame 74 is drawn for every entry whose flag is not 1.
                    if (achievements[item] != 1) {
                        Assets.menuArt.sprite.drawAnimation(screenGraphics, 74, 0, 6, rowY - 8);
                    }
                    // On the cursor row, text wider than 35 pixels goes through drawBarText
                    // clipped to the row. Other rows use a plain label.
                    if (item == cursor && textWidth(getString(buttonIds[item]), 0) > 35) {
                        screenGraphics.setClip(5, rowY - 4 - 8, 210, 14);
                        drawBarText(buttonIds[item], 19, rowY - 2, 206, 0);
                    } else {
                        screenGraphics.setClip(5, rowY - 4 - 7, 210, 14);
                        drawStringId(screenGraphics, buttonIds[item], 20, rowY - 2, 8, 0);
                    }
                }
                drawSoftKeys(76, true, false);
                drawTabs(700, 701, 0);
                needsRedraw = false;
                flushScreen();
                break;
            case 2012:
                flushScreen();
                if (!inMenu) {
                    drawBackground(false);
                    clearScreen();
                    buttonIds = new int[]{32, 33, 35, 34};
                    drawList(screenGraphics, 110, 39, buttonIds.length, cursor, buttonIds);
                    drawSoftKeys(42, true, true);
                    needsRedraw = false;
                    break;
                }
                inMenu = false;
                break;
            default:
                break;
        }
        // Every case ends in a break and reaches this line. Only the early return in the pause
        // menu skips it.
        animTick++;
    }

    /**
     * Prints cash with a leading space at x 180, y 6, next to the frame drawn just before this
     * call.
     */
    private static void drawScore() {
        drawText(screenGraphics, new StringBuffer().append(" ").append(cash).toString(), 180, 6, 0, 0, 0);
    }

    /**
     * Settles the league round just played, round choiceCount: applyRoundResults plays every
     * pairing of that round in both groups and books the points, then sortStandings ranks each
     * group and finds the player's position.
     */
    private static void countScores() {
        applyRoundResults();
        sortStandings();
    }

    /**
     * True while the match being played belongs to the cup competition (playMode 1).
     */
    private static boolean isCupMatch() {
        return playMode == 1;
    }

    /**
     * Starts the next period once updateGame has swapped ends, set up the kick-off and moved the
     * clock on with advanceRound: the period's play time counts from now, keys still held from the
     * previous period are dropped, the full clip is restored and, outside linked play and demos,
     * the score header blanked at the end of the period is queued for the first play frame.
     */
    private static void beginTurn() {
        playTimeStart = System.currentTimeMillis();
        resetInputState();
        clipReset = true;
        if (connectionMode != 2 && connectionMode != 6 && !demoMode) {
            flagV = true;
        }
    }

    /**
     * Draws a team's 16x12 flag with its top-left corner at (x, y) and leaves the full-screen clip
     * set. team is a team id (a frame of the flag sheet), or -1 for a hidden or empty slot, which
     * gets a dark box instead. With matchSide set, team is a side of the match (0 or 1) and the flag
     * is that of the team playing it. The flag sheet is only loaded in the menus; without it a side
     * shows its kit colours in two bands and any other team the dark box. flags is passed to the
     * sheet as the frame's drawing flags, and bordered adds a dark 1-pixel outline.
     */
    private static void drawFlag(Graphics g, int team, int x, int y, int flags, boolean matchSide, boolean bordered) {
        g.setClip(0, 0, 220, 176);
        int side = -1;
        if (matchSide && team >= 0) {
            side = team & 1;
            team = playMode == 0 ? choiceIds[side] : assignment[choiceIds[side]];
        }
        if (team >= 0 && fontSet != null) {
            g.setClip(x, y, 16, 12);
            fontSet.drawFrame(g, team, x, y, flags);
            g.setClip(0, 0, 220, 176);
        } else if (team >= 0 && side >= 0) {
            int kit = side == 0 ? choiceIndex / 2 : choiceIndex % 2;
            g.setColor(kitColor(team, kit, 0));
            g.fillRect(x, y, 16, 6);
            g.setColor(kitColor(team, kit, 1));
            g.fillRect(x, y + 6, 16, 6);
        } else {
            g.setColor(3618872);
            g.fillRect(x, y, 16, 12);
        }
        if (bordered) {
            g.setColor(0);
            g.drawRect(x - 1, y - 1, 17, 13);
        }
    }

    /**
     * Colour of one part of a team's kit, read from the team's record: the four packed bytes at
     * offset 6 hold a palette index per part (0 shirt, 1 shorts, 2 socks, 3 trim, the order
     * loadCharacter hands them to Sprite.configure), the high nibble for the first kit (kit 0) and
     * the low nibble for the second. The colour is entry 4 of that 32-entry palette block, as
     * updatePalette reads it; without the data it falls back to white for the shirt and grey for
     * the other parts.
     */
    private static int kitColor(int team, int kit, int part) {
        int fallback = part == 0 ? 0xFFFFFF : 0x808080;
        if (textSizes == null || team < 0 || Sprite.colorTable == null) {
            return fallback;
        }
        int packed = textSizes[92 + team * 14 + 6 + part] & 0xFF;
        int palette = kit == 0 ? packed >> 4 : packed & 0x0F;
        int index = (palette << 5) + 4;
        if (index >= Sprite.colorTable.length) {
            return fallback;
        }
        // A zero entry is transparent in the palette; it stands for white here.
        if (Sprite.colorTable[index] == 0) {
            return 0xFFFFFF;
        }
        return expandColor(Sprite.colorTable[index]) & 0xFFFFFF;
    }

    /**
     * Draws a pair of arrows that show a value or a page can be changed. With horizontal set, the
     * paging arrows sit span pixels left and right of x on row y (drawPageArrows, which highlights
     * the one whose key is held). Otherwise the scroll arrows sit half of span above and below y on
     * column x (drawArrows). A non-zero sway makes the arrows move outwards by up to that many
     * pixels and back, one pixel per frame.
     */
    private static void drawUnitSprite(int x, int y, int span, int sway, int horizontal) {
        int nudge = 0;
        if (sway > 0) {
            int step = animTick % (sway << 1);
            nudge = step < sway ? step : (sway << 1) - step;
        }
        if (horizontal != 0) {
            drawPageArrows(x, y, span + nudge, 1, 1);
        } else {
            drawArrows(x, y, (span >> 1) + nudge);
        }
    }

    /**
     * Draws one player's marker on the tactics board: a 7-pixel disc centred on (x, y) in the
     * colour of the player's position type (the lane colours of the roster), ringed in black, or
     * in white blinking with black while it is the selected slot.
     */
    private static void drawItemIcon(int x, int y, int type, boolean selected) {
        screenGraphics.setClip(0, 0, 220, 176);
        screenGraphics.setColor(altPalette[type & 3]);
        screenGraphics.fillArc(x - 3, y - 3, 7, 7, 0, 360);
        screenGraphics.setColor(selected && animTick % 6 < 3 ? 0xFFFFFF : 0);
        screenGraphics.drawArc(x - 4, y - 4, 8, 8, 0, 360);
        if (selected) {
            screenGraphics.drawArc(x - 5, y - 5, 10, 10, 0, 360);
        }
    }

    /**
     * Shows the team's details on the tactics screen: the team's strength as stars under its flag
     * and name in the top-left panel. It also sets the board layout that the formation markers
     * drawn next are placed on.
     */
    private static void drawTeamInfo() {
        initLayout();
        int side = compactMode ? cursorStep : 0;
        drawStars(7, 66, rowBrightness(side), 5);
    }

    /**
     * Redraws the match clock in the top bar, right of the score: minutes and seconds of the
     * period (listSize, offsetB) and, once added time has begun, the added minutes still to play.
     * The bar behind the clock is restored first. Nothing is drawn while the bar is hidden or in a
     * demo, where that place shows the demo tile. The clip is left on the top bar.
     */
    private static void drawTimeDisplay() {
        if (hideHud || demoMode || bossRemaining == 99) {
            return;
        }
        screenGraphics.setClip(CREDITS_START, 0, 220 - CREDITS_START, 16);
        Sprite.sprites[4].drawTile(screenGraphics, 76, 0, 0, 0);
        StringBuffer time = new StringBuffer();
        if (listSize < 10) {
            time.append('0');
        }
        time.append(listSize).append(':');
        if (offsetB < 10) {
            time.append('0');
        }
        time.append(offsetB);
        if (finished && lapMinutes > 0) {
            time.append(" +").append(lapMinutes);
        }
        drawText(screenGraphics, time.toString(), CREDITS_START + 6, 3, 0, 0, 0);
        screenGraphics.setClip(0, 0, 220, 16);
    }

    /**
     * Shows the score across the middle of the pitch: each side's flag and short name with the
     * goals between them, home on the left.
     */
    private static void drawScores() {
        int top = 88;
        drawBox(4, top, 212, 22, 0xFFFFFF, true);
        drawFlag(screenGraphics, Match.homeIndex, 9, top + 5, 0, true, true);
        drawText(screenGraphics, dialogLines[Match.homeIndex], 50, top + 6, 0, 1, 0);
        drawText(screenGraphics, new StringBuffer().append(Match.teams[Match.homeIndex].goals).append(' ')
                .append(getString(395)).append(' ').append(Match.teams[Match.awayIndex].goals).toString(),
                110, top + 6, 0, 1, 2);
        drawText(screenGraphics, dialogLines[Match.awayIndex], 170, top + 6, 0, 1, 0);
        drawFlag(screenGraphics, Match.awayIndex, 195, top + 5, 0, true, true);
        screenGraphics.setClip(0, 0, 220, 176);
    }

    /**
     * Shows the caption of a set-piece event on the sliding band: index is the event type less 11,
     * and the captions follow the other event captions in the text table from id 183.
     */
    private static void drawScreen(int index) {
        drawSlide(183 + index);
    }

    /**
     * Shows the caption of an event (text id textId) on a band across the pitch. The band slides
     * in from the right edge, 24 pixels per tick of the event timer, and rests in the centre from
     * tick 20 until the event moves on.
     */
    private static void drawSlide(int textId) {
        String caption = getString(textId);
        if (caption == null) {
            return;
        }
        int centerX = 110;
        if (Match.eventTimer < 20) {
            centerX += (20 - Match.eventTimer) * 24;
        }
        int width = textWidth(caption, 0) + 20;
        drawBox(centerX - (width >> 1), 90, width, 18, 0xFFFFFF, true);
        drawText(screenGraphics, caption, centerX, 94, 0, 1, 2);
        screenGraphics.setClip(0, 0, 220, 176);
    }

    /**
     * Opens the commentary box along the bottom of the pitch and, while it is open (frames 3 to 28
     * of animFrame2), writes dialogText in it beside the commentator's portrait. In event 8 the
     * text is right-aligned with the portrait on the right; otherwise it runs from the left.
     * Callers reset the animation with resetAnimation when a new line starts.
     */
    private static void drawAnswers() {
        if (dialogText == null) {
            return;
        }
        animateSweep(117, 45, 34, 0xFFFFFF);
        if (animFrame2 > 2 && animFrame2 < 29) {
            String text = wrapText(dialogText, 130);
            if (Match.eventType == 8) {
                drawWrappedAt(text, 188, 120, 11, 2, -1);
                drawHeader(190, 120);
            } else {
                drawWrappedAt(text, 40, 120, 11, 0, -1);
                drawHeader(5, 120);
            }
            screenGraphics.setClip(0, 0, 220, 176);
        }
    }

    /**
     * Asks a yes/no question: the wrapped question in a box above the answer list, which starts
     * at y 64.
     */
    private static void drawQuestion(String question) {
        if (question == null) {
            return;
        }
        String text = wrapText(question, 182);
        int height = countFields(text) * 11 + 10;
        drawBox(9, 58 - height, 202, height, 0xFFFFFF, true);
        drawWrappedAt(text, 110, 63 - height, 11, 1, -1);
    }

    /**
     * Runs the key handling of the menu screen being painted (processState). Each menu case of
     * paintScreen calls this before or after its drawing, and the inMenu, needsRedraw and cursor
     * changes it makes steer that drawing. Screens without a case in processState (3, 50, 107,
     * 123) handle their keys inside paintScreen and never call it. It runs at most once per
     * painted frame, so a screen that reaches it on two paths does not act on one press twice.
     */
    private static void flushScreen() {
        if (inputHandled) {
            return;
        }
        inputHandled = true;
        processState();
    }

    /**
     * Draws the match loading screen shown while gameState 6 loads one step per frame: the menu
     * green, the loading caption and a bar filled by the step count out of 43. Once loading has
     * handed over to the next state (10 or 3), the bar is drawn full.
     */
    private static void refreshDisplay() {
        fillBackground(20992);
        drawStringId(screenGraphics, 280, 110, 165, 9, 2);
        drawProgressBar(barX2, barY, barWidth, gameState == 6 ? currentScreen : 43, 43);
    }

    /**
     * Draws a loading bar width pixels wide at (x, y): a grey frame with white ends, a grey
     * trough and a blue fill of progress / total of the width. Progress is kept within 0..total;
     * for example, 15 of 30 on a 160-pixel bar fills 80 pixels.
     */
    private static void drawProgressBar(int x, int y, int width, int progress, int total) {
        progress = clamp(progress, 0, total);
        screenGraphics.setClip(0, 0, 220, 176);
        screenGraphics.setColor(8158075);
        screenGraphics.fillRect(x - 2, y - 1, width + 4, 7);
        screenGraphics.setColor(16777215);
        screenGraphics.drawLine(x - 1, y, x - 1, y + 4);
        screenGraphics.drawLine(x + width, y, x + width, y + 4);
        screenGraphics.fillRect(x, y, width, 5);
        screenGraphics.setColor(9342606);
        screenGraphics.fillRect(x, y + 1, width, 3);
        screenGraphics.setColor(1743071);
        screenGraphics.fillRect(x, y + 1, progress * width / total, 3);
    }

    /**
     * Restores the full clip and paints the menu backdrop, the four background quarters (110 by
     * 88 each), when they are loaded. Without them, as during a match, whatever is on screen stays:
     * the match screens call this after the pitch is drawn, and the menus clear their own area
     * with clearScreen.
     */
    private static void drawBackdrop() {
        screenGraphics.setClip(0, 0, 220, 176);
        drawBackgroundTiles();
    }

    /**
     * Prepares the area behind a menu panel. A menu opened over a running match (overMatch, the
     * paused pitch is still on screen) keeps what is there and only gets the full clip back; any
     * other menu gets the menu backdrop.
     */
    private static void drawBackground(boolean overMatch) {
        if (overMatch) {
            screenGraphics.setClip(0, 0, 220, 176);
        } else {
            drawBackdrop();
        }
    }

    /**
     * Redraws the menu backdrop over the art the previous screen left (the main menu's or the
     * options' layout) and asks for a full repaint of the new screen and its soft keys; dirty2
     * makes the new screen clear itself first.
     */
    private static void restoreBackground() {
        drawBackdrop();
        dirty2 = true;
        needsRedraw = true;
        drawPending = true;
    }

    /**
     * Draws the framed white panel that holds the yes and no buttons of the confirmation on
     * screen 139. The list sits at y 64 with rows 25 pixels apart, and the explanation panel
     * starts at y 114 below it.
     */
    private static void drawConfirmBackground() {
        drawBox(9, 56, 202, 54, 16777215, true);
    }

    /**
     * Called when a menu is opened over the match being played: the moment is kept in pauseTime
     * so that resumeGame can leave the time spent in the menus out of the match clock.
     */
    private static void endGame() {
        pauseTime = System.currentTimeMillis();
    }

    /**
     * Called when the pause menu or the replay hands back. Once play is the current state again,
     * the match clock start moves on by the time spent in the menus. The clock is redrawn on the
     * first play frame (the menus drew over it) and the full clip is restored.
     */
    private static void resumeGame() {
        if (gameState == 4 && pauseTime != 0L) {
            playTimeStart += System.currentTimeMillis() - pauseTime;
            pauseTime = 0L;
        }
        // Far enough below any second value that the first frame's test redraws the clock.
        lastSecond = -15;
        clipReset = true;
    }

    /**
     * Starts the second half from the half-time results screen, once the ends are swapped and the
     * kick-off placed: advanceRound moves the period on (the clock restarts at 45:00 and the half's
     * length is drawn again), beginTurn restarts the period's play time and input, and the clock
     * is redrawn on the first play frame.
     */
    private static void resumeMatch() {
        advanceRound();
        beginTurn();
        lastSecond = -15;
    }

    /**
     * Marks the match that has just ended as a result still to be recorded. The results screen
     * (106) then adds it once to the win, draw and loss counts or the competition table and saves,
     * and clears the mark again.
     */
    private static void processState3() {
        isNewGame = true;
    }

    /**
     * Passes any failure on unchecked, so a caller can write "throw sneakyThrow(e)" without a
     * throws clause: runtime exceptions are returned as they are, errors are thrown at once, and
     * checked exceptions are wrapped in a RuntimeException carrying their description.
     */
    private static RuntimeException sneakyThrow(Throwable thrown) {
        if (thrown instanceof RuntimeException) {
            return (RuntimeException) thrown;
        }
        if (thrown instanceof Error) {
            throw (Error) thrown;
        }
        return new RuntimeException(thrown.toString());
    }

    /**
     * Draws text in bitmap font font (bank 7 + font of Sprite.sprites) and returns its width in
     * pixels, as textWidth measures it. align 1 centres the text on x and 2 ends it at x (else x is
     * its left edge); align bit 8 centres the glyph height on y (else y is the top). palette picks
     * the font palette, and a negative one keeps the palette the font has. While clipActive is set
     * the glyphs are also clipped to barLeft..barRight, so a scrolling name stays in its slot.
     * Characters without a glyph, such as the space, advance 4 pixels and draw nothing.
     */
    static int drawText(Graphics g, String text, int x, int y, int font, int align, int palette) {
        // Nothing is drawn before the font is loaded.
        if (text == null || Sprite.sprites == null) {
            return 0;
        }
        Sprite sheet = Sprite.sprites[7 + font];
        if (sheet == null || sheet.glyphFrames == null) {
            return 0;
        }
        int width = textWidth(text, font);
        if ((align & 1) != 0) {
            x -= width >> 1;
        } else if ((align & 2) != 0) {
            x -= width;
        }
        if ((align & 8) != 0) {
            y -= (colorTable[font] - colorOffsets[font]) >> 1;
        }
        if (palette < 0) {
            palette = sheet.palette;
        }

        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        if (clipActive) {
            g.clipRect(barLeft, clipY, barRight - barLeft, clipHeight);
        }
        for (int i = 0, length = text.length(); i < length; i++) {
            int glyph = charToGlyph(text.charAt(i));
            if (glyph == -1) {
                x += 4;
                continue;
            }
            // Glyph n of the font is its frame n.
            sheet.drawFrame(g, x, y, false, false, glyph, palette);
            x += glyphWidth(sheet, glyph) + glyphSpacing[font];
        }
        if (clipActive) {
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }
        return width;
    }

    /** Draws text id of the /o table with drawText in font 0. */
    private static void drawStringId(Graphics g, int id, int x, int y, int align, int palette) {
        drawText(g, getString(id), x, y, 0, align, palette);
    }

    /**
     * Breaks text into lines no wider than width pixels in font 0 and returns them joined by
     * '\n'. Lines break at spaces; a word wider than a whole line is cut where it reaches the
     * width. A '\n' or '^' already in the text always starts a new line. Gives null for null.
     */
    private static String wrapText(String text, int width) {
        if (text == null) {
            return null;
        }
        StringBuffer out = new StringBuffer(text.length() + 16);
        String[] hardLines = splitLines(text);
        for (int i = 0; i < hardLines.length; i++) {
            String hardLine = hardLines[i];
            if (i > 0) {
                out.append('\n');
            }
            String line = "";
            int pos = 0;
            int end = hardLine.length();
            while (pos < end) {
                int wordEnd = hardLine.indexOf(' ', pos);
                if (wordEnd < 0) {
                    wordEnd = end;
                }
                String word = hardLine.substring(pos, wordEnd);
                String joined = line.length() == 0 ? word : line + " " + word;
                if (textWidth(joined, 0) <= width) {
                    line = joined;
                } else {
                    if (line.length() > 0) {
                        out.append(line).append('\n');
                    }
                    // A word that is too long on its own is cut into pieces that fit.
                    while (word.length() > 1 && textWidth(word, 0) > width) {
                        int cut = word.length() - 1;
                        while (cut > 1 && textWidth(word.substring(0, cut), 0) > width) {
                            cut--;
                        }
                        out.append(word.substring(0, cut)).append('\n');
                        word = word.substring(cut);
                    }
                    line = word;
                }
                pos = wordEnd + 1;
            }
            out.append(line);
        }
        return out.toString();
    }

    /** Number of lines in text as wrapText gives them ('\n' or '^' between lines); 0 for null. */
    private static int countFields(String text) {
        if (text == null) {
            return 0;
        }
        int count = 1;
        for (int i = text.length() - 1; i >= 0; i--) {
            char c = text.charAt(i);
            if (c == '\n' || c == '^') {
                count++;
            }
        }
        return count;
    }

    /** The lines of text, split at every '\n' or '^'; an empty array for null. */
    private static String[] splitLines(String text) {
        String[] lines = new String[countFields(text)];
        int start = 0;
        for (int i = 0; i < lines.length; i++) {
            int end = start;
            while (end < text.length() && text.charAt(end) != '\n' && text.charAt(end) != '^') {
                end++;
            }
            lines[i] = text.substring(start, end);
            start = end + 1;
        }
        return lines;
    }

    /**
     * Draws the lines of text (split as splitLines does) one under the other from y, lineHeight
     * apart, each placed on x by align and drawn in palette, as drawText does. maxLines limits
     * the lines drawn; a negative value draws them all.
     */
    private static void drawParagraphAt(String text, int x, int y, int lineHeight, int align, int palette,
            int maxLines) {
        String[] lines = splitLines(text);
        for (int line = 0; line < lines.length && (maxLines < 0 || line < maxLines); line++) {
            drawText(screenGraphics, lines[line], x, y + line * lineHeight, 0, align, palette);
        }
    }

    /** drawParagraphAt in palette 0, the dark text of the white boxes and bands. */
    private static void drawWrappedAt(String text, int x, int y, int lineHeight, int align, int maxLines) {
        drawParagraphAt(text, x, y, lineHeight, align, 0, maxLines);
    }

    /**
     * Draws the rolling text of the credits box (6, 40) that paintCredits paints: text is wrapped
     * to 192 pixels once and kept in labels2 while currentLine holds the same text. Line j sits at
     * top + 15 * j, centred on x 110 and clipped to the box; a line starting with '-' is a
     * heading, drawn without the dash in palette 1. Returns the number of lines.
     */
    private static int drawList(String text, int top) {
        if (text == null) {
            return 0;
        }
        if (labels2 == null || !text.equals(currentLine)) {
            currentLine = text;
            labels2 = splitLines(wrapText(text, 192));
        }
        screenGraphics.setClip(6, 40, 209, 4 + panelHeight);
        for (int j = 0; j < labels2.length; j++) {
            int lineY = top + 15 * j;
            if (lineY > 40 - 15 && lineY < 44 + panelHeight) {
                if (labels2[j].indexOf('-') == 0) {
                    drawText(screenGraphics, labels2[j].substring(1), 110, lineY, 0, 1, 1);
                } else {
                    drawText(screenGraphics, labels2[j], 110, lineY, 0, 1, 0);
                }
            }
        }
        screenGraphics.setClip(0, 0, 220, 176);
        return labels2.length;
    }

    /**
     * Lays out the key-scrolled text page of screen 121, whose box paintCredits then paints with
     * the lines from bottomLine + 15 on, showing those between y 64 and 15 + panelHeight. The
     * text is wrapped to 192 pixels into creditsLines, the lines paintCredits draws, unless they
     * are there already. scrollOffset, which the up and down keys move and which a screen starts
     * at 80, is held between 80 (first line at the top of the box) and the offset that brings the
     * last line into view, and bottomLine follows it: each pixel down moves the text one pixel up.
     */
    private static void drawHeading(String text) {
        if (text == null) {
            return;
        }
        if (creditsLines == null) {
            creditsLines = splitLines(wrapText(text, 192));
        }
        int visible = (panelHeight - 49) / 15 + 1;
        int lastOffset = 80 + 15 * Math.max(0, creditsLines.length - visible);
        scrollOffset = clamp(scrollOffset, 80, lastOffset);
        bottomLine = 49 - (scrollOffset - 80);
    }

    /** drawBarString for text id of the /o table. */
    private static void drawBarText(int id, int x, int y, int width, int color) {
        drawBarString(getString(id), x, y, width, color);
    }

    /**
     * Runs text as a ticker across the bar from x to x + width. With a colour other than 0 the bar
     * (x, y, width, 15) is filled with it and the text runs 3 pixels below its top, as the label
     * of the soft-key bar does; with colour 0 nothing is filled and the text is centred on y, as a
     * list row's label is. The text enters at the bar's right end and moves 2 pixels left per
     * call; once it has left the bar it enters again. pendingText holds the text running and
     * scrollPos[1][1] its position, which restarts whenever another text comes.
     */
    private static void drawBarString(String text, int x, int y, int width, int color) {
        if (text == null) {
            return;
        }
        int top;
        if (color != 0) {
            screenGraphics.setClip(x, y, width, 15);
            screenGraphics.setColor(color);
            screenGraphics.fillRect(x, y, width, 15);
            top = y + 3;
        } else {
            top = y - ((colorTable[0] - colorOffsets[0]) >> 1);
        }
        if (!text.equals(pendingText)) {
            pendingText = text;
            scrollPos[1][1] = x + width;
        }
        barLeft = x;
        barRight = x + width;
        clipActive = true;
        int textWidth = drawText(screenGraphics, text, scrollPos[1][1], top, 0, 0, 0);
        clipActive = false;
        scrollPos[1][1] -= 2;
        if (scrollPos[1][1] + textWidth < x) {
            scrollPos[1][1] = x + width;
        }
        if (color != 0) {
            screenGraphics.setClip(0, 0, 220, 176);
        }
    }

    /** Draws text id centred in the top title strip, in palette 0 for the strip's white. */
    private static void drawTitle(int id) {
        screenGraphics.setClip(0, 0, 220, 176);
        drawStringId(screenGraphics, id, 110, 11, 9, 0);
    }

    /**
     * Frames a menu screen: a title id of 0 or more gets the white title strip along the top with
     * that text (a negative id, as on the main menu, leaves the top alone); ok draws the select
     * icon on the left soft key and back the back icon on the right one, the keys the screen
     * answers to (left soft key or 5, and right soft key).
     */
    private static void drawSoftKeys(int titleId, boolean back, boolean ok) {
        screenGraphics.setClip(0, 0, 220, 176);
        if (titleId >= 0) {
            screenGraphics.setColor(0xFFFFFF);
            screenGraphics.fillRect(0, 0, 220, 20);
            screenGraphics.setColor(0xA8A8A8);
            screenGraphics.drawLine(0, 20, 219, 20);
            drawTitle(titleId);
        }
        if (ok) {
            Assets.menuArt.sprite.drawAnimation(screenGraphics, 7, 0, -2, 175);
        }
        if (back) {
            Assets.menuArt.sprite.drawAnimation(screenGraphics, 14, 0, 220, 175);
        }
    }

    /** The soft keys of the 320x240 match screens, with their bar (GameState.drawSoftKeys). */
    static void drawSoftKeys(int titleId, boolean back, boolean ok, boolean bar) {
        GameState.drawSoftKeys(titleId, back, ok, bar);
    }

    /**
     * Draws the two tabs under the title strip, labelled with texts leftId and rightId; the tab
     * selected (0 or 1) is white with dark text, the other grey with light text.
     */
    private static void drawTabs(int leftId, int rightId, int selected) {
        screenGraphics.setClip(0, 0, 220, 176);
        for (int tab = 0; tab < 2; tab++) {
            int x = 2 + tab * 109;
            screenGraphics.setColor(tab == selected ? 0xFFFFFF : 0x7585A4);
            screenGraphics.fillRect(x, 22, 107, 17);
            screenGraphics.setColor(0xA8A8A8);
            screenGraphics.drawRect(x, 22, 106, 16);
            if (tab == selected) {
                screenGraphics.setColor(0x58B018);
                screenGraphics.drawLine(x + 1, 23, x + 105, 23);
            }
            drawStringId(screenGraphics, tab == 0 ? leftId : rightId, x + 53, 31, 9, tab == selected ? 0 : 2);
        }
    }

    /**
     * Draws text centred on x with its top at y. A selected one is boxed in the green double
     * outline of the lists, with the paging arrows beside the box for the keys that change it.
     */
    private static void drawButton(int x, int y, String text, boolean selected) {
        int width = drawText(screenGraphics, text, x, y, 0, 1, 0);
        if (selected) {
            int height = colorTable[0] - colorOffsets[0];
            int half = (width >> 1) + 5;
            screenGraphics.setClip(0, 0, 220, 176);
            drawFrame(x - half, y - 3, (half << 1) + 1, height + 6);
            drawPageArrows(x, y + (height >> 1), half + 8, 1, 1);
        }
    }

    /**
     * Draws the left and right paging arrows (menu animations 85 and 84, as the volume screen
     * draws them) at centerX - half and centerX + half on line y; a left or right of 0 leaves that
     * arrow out. While its key (4 or the joystick) is held an arrow shows its pressed animation, 90
     * or 89.
     */
    private static void drawPageArrows(int centerX, int y, int half, int left, int right) {
        Sprite art = Assets.menuArt.sprite;
        screenGraphics.setClip(0, 0, 220, 176);
        if (left != 0) {
            art.drawAnimation(screenGraphics, hasHeldKey(0x40 | 0x20000) ? 90 : 85, 0, centerX - half, y);
        }
        if (right != 0) {
            art.drawAnimation(screenGraphics, hasHeldKey(0x4 | 0x8000) ? 89 : 84, 0, centerX + half, y);
        }
    }

    /**
     * Draws the scroll arrows of a list on column x: up (menu animation 108, as the scrolled text
     * pages draw it) at centerY - half and down (109) at centerY + half.
     */
    private static void drawArrows(int x, int centerY, int half) {
        Sprite art = Assets.menuArt.sprite;
        screenGraphics.setClip(0, 0, 220, 176);
        art.drawAnimation(screenGraphics, 108, 0, x, centerY - half);
        art.drawAnimation(screenGraphics, 109, 0, x, centerY + half);
    }

    /**
     * Shows text id in the commentary band of the match screens, called on every frame of the
     * event: the text becomes dialogText, which drawAnswers draws in the band, and the band's
     * animation starts again only when the text is new.
     */
    private static void showText(int id) {
        String text = getString(id);
        if (text != null && !text.equals(dialogText)) {
            showLabel(text);
        }
        drawAnswers();
    }

    /**
     * Puts text, such as the name of the player who just scored, into the commentary band:
     * dialogText takes it and the band's animation starts again.
     */
    private static void showLabel(String text) {
        dialogText = text;
        resetAnimation();
    }
}
