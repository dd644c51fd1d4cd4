import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Every field is static, so all instances of this canvas share one set of state. A second instance
 * sees and overwrites the first one's values rather than starting fresh.
 */
public final class GameCanvas extends Canvas implements Runnable {

    /**
     * A single shared, mutable array of three entries. A write to any element is seen by every
     * reader.
     */
    private static byte[] directionOffsets = new byte[]{-1, 0, 0};
    private static int menuIndex = 0;
    private static int menuCount;
    private static int menuSpacing = 2;
    /**
     * This and rowCount start at 5 each, a 5 by 5 product of 25. Both are public and mutable, so
     * any product taken from them must be recomputed after a change.
     */
    public static int columnCount = 5;
    public static int rowCount = 5;
    /**
     * Two slots, each null until assigned. Code reading a line must handle null.
     */
    public static String[] messageLines = new String[2];
    private static boolean paused = false;
    private static int panelTop = 92;
    private static int panelPadding = 2;
    private static int panelOffset = 0;
    public static int score = 0;
    public static int level = 0;
    private static boolean gameOver = false;
    /**
     * Null until assigned. An unassigned int field is 0, not null, so this array and the others
     * like it must be created before indexing.
     */
    private static int[] tileMap;
    private static int panelLeft = 58;
    private static int stepX = 1;
    private static int stepY = 1;
    private static int speed = 2;
    private static int maxSpeedX = 5;
    private static int maxSpeedY = 5;
    private static int minSpeedX = -5;
    /**
     * The vertical bounds are asymmetric, -3 to 5, whereas the horizontal ones run -5 to 5.
     */
    private static int minSpeedY = -3;
    /**
     * No initializer, so this starts at 0 like every other unassigned int here.
     */
    private static int gravity;
    private static boolean jumping = false;
    private static boolean falling = false;
    private static int tileSize = 12;
    private static int barTop = 55;
    private static int barPadding = 3;
    private static int barOffset = -8;
    /**
     * Keep this declared above listWidth. Static initializers run in textual order, so moved below
     * it this would still read 0 there and listWidth would come out as 220 instead of 160.
     */
    private static int sideMargin = 30;
    private static int listHeight = 150;
    // 220 pixels minus a margin on each side
    private static int listWidth = 220 - (sideMargin << 1);
    /**
     * Starts at -1, which lies outside every array index range. This differs from the other int
     * fields here, which default to 0.
     */
    private static int selectedItem = -1;
    private static int progressMax = 100;
    private static int footerY = 141;
    private static int[] layerOffsets;
    private static int[] layerSpeeds;
    private static int cameraX;
    public static int cameraY;
    private static int viewWidth;
    public static int viewHeight;
    private static boolean loading;
    private static boolean loaded;
    private static String statusText;
    public static int screenWidth;
    public static int screenHeight;
    private static boolean running;
    /**
     * A long, like the other time fields around it, so it carries values beyond the int range
     * without wrapping.
     */
    public static long startTime;
    private static long lastFrameTime;
    public static long currentTime;
    private static long pauseTime;
    private static long elapsedTime;
    public static int frameCount;
    private static int frameDelay;
    private static boolean repaintNeeded;
    private static int gameState;
    private static boolean stateChanged;
    private static boolean keyLocked;
    private static int previousState;
    private static Graphics graphics;
    private static boolean initialized;
    private static int loadStep;
    private static int[] colors;
    private static int[] palette;
    private static String titleText;
    public static String playerName;
    private static Sprite cursorSprite;
    private static Sprite iconSprite;
    private static Sprite arrowSprite;
    private static int[] spriteFrames;
    private static byte[][] levelData;
    static int tileCount;
    private static boolean mapLoaded;
    static Sprite fontSprite;
    static Panel mainPanel;
    static boolean fontLoaded;
    private static byte[][] collisionData;
    private static int[][] objectPositions;
    private static int[] objectTypes;
    private static int[] objectStates;
    private static int[] objectTimers;
    private static int[][] enemyPositions;
    private static int[] enemyTypes;
    private static byte[] enemyFlags;
    private static byte[][] animationFrames;
    private static byte[][] animationDelays;
    private static byte[][] animationFlags;
    private static int mapWidth;
    private static int mapHeight;
    private static int mapColumns;
    private static int mapRows;
    private static int scrollX;
    private static int scrollY;
    private static int[] scrollLimits;
    private static byte[] tileFlags;
    private static boolean scrolling;
    public static int playerX;
    private static int playerVelocityX;
    public static int playerY;
    private static int playerVelocityY;
    private static boolean playerVisible;
    private static int playerFrame;
    private static Image[] images;
    private static Image backgroundImage;
    private static Sprite playerSprite;
    private static Image bufferImage;
    /**
     * Image and Graphics fields start as null. Drawing through any of them before assignment
     * throws a NullPointerException.
     */
    private static Image panelImage;
    private static Image logoImage;
    private static Sprite enemySprite;
    private static Sprite itemSprite;
    private static Sprite effectSprite;
    private static Image backImage;
    private static Graphics bufferGraphics;
    private static Graphics panelGraphics;
    public static int timeLeft;
    private static boolean timerRunning;
    private static int timerTicks;
    static int[] highScores;
    private static int bonus;
    private static String bonusText;
    private static int comboCount;
    private static boolean comboActive;
    private static int comboTimer;
    private static int[] comboValues;
    public static boolean vibrationEnabled;
    public static byte[] settings;
    public static byte[] progress;
    public static int coins;
    public static int gems;
    public static int keys;
    private static int[] itemCounts;
    private static GameData gameData;
    private static byte[] itemFlags;
    private static int dialogIndex;
    private static int dialogLine;
    private static int dialogTimer;
    private static boolean dialogVisible;
    private static String dialogText;
    private static int dialogX;
    private static int dialogY;
    private static boolean shaking;
    private static int shakeTimer;
    private static int shakeX;
    private static int shakeY;
    private static int shakeStrength;
    private static boolean flashing;
    private static int[][] particles;
    private static int particleCount;
    private static int flashTimer;
    private static int flashColor;
    private static String hintText;
    private static String[] menuItems;
    private static String[] optionItems;
    private static boolean menuOpen;
    private static boolean optionsOpen;
    private static boolean helpOpen;
    private static int[] menuPositions;
    public static int menuSelection;
    private static int menuScroll;
    private static int menuTimer;
    public static int optionSelection;
    public static boolean soundOn;
    private static int[][] doorPositions;
    private static int[][] switchPositions;
    private static byte direction;
    private static int targetX;
    private static int targetY;
    private static int startX;
    private static int startY;
    private static int[][] waypoints;
    private static int[][] triggers;
    public static int stage;
    private static int stageTimer;
    private static int stageCount;
    private static boolean stageCleared;
    private static boolean stageFailed;
    private static boolean bossActive;
    private static boolean bossDefeated;
    private static int bossHealth;
    private static int bossX;
    private static int bossY;
    private static boolean bossHit;
    private static boolean invincible;
    private static int invincibleTimer;
    private static int[] bossPattern;
    private static boolean powerUpActive;
    private static int powerUpType;
    private static int powerUpTimer;
    public static boolean demoMode;
    private static boolean keyLeft;
    private static boolean keyRight;
    private static boolean keyUp;
    private static boolean keyDown;
    private static byte[] keyStates;
    private static boolean keyFire;
    private static boolean keyMenu;
    private static boolean keyBack;
    private static boolean anyKeyPressed;
    private static int pressedKey;
    private static int releasedKey;
    private static int repeatKey;
    private static int repeatDelay;
    private static boolean pointerDown;
    private static int pointerX;
    private static int pointerY;
    private static int dragStartX;
    private static int dragStartY;
    private static int dragX;
    private static int dragY;
    private static int dragDistance;
    private static boolean dragging;
    private static int touchArea;
    private static int touchTimer;
    private static int softKeyLeft;
    private static int softKeyRight;
    private static int[] softKeyCodes;
    private static int fireKey;
    static boolean touchSupported;
    private static int textX;
    private static int textY;
    private static int textWidth;
    private static int textHeight;
    public static int textLines;
    private static long lastKeyTime;
    private static long idleTime;
    private static int fadeLevel;
    private static int fadeStep;
    private static int fadeColor;
    private static int fadeTarget;
    private static int transitionType;
    private static int transitionTimer;
    private static boolean fadingIn;
    private static boolean fadingOut;
    private static int loadingProgress;
    private static int loadingTotal;
    protected static int clipX;
    protected static int clipY;
    private static int clipWidth;
    private static int clipHeight;
    private static int popupTimer;
    private static boolean popupVisible;
    private static boolean popupClosing;
    private static Panel popupPanel;
    private static boolean confirmVisible;
    private static int confirmSelection;
    private static int confirmAction;
    private static int arrowTimer;
    private static int arrowFrame;
    private static int blinkTimer;
    private static int blinkState;
    private static int iconFrame;
    public static boolean firstRun;
    private static int tutorialStep;
    private static boolean tutorialActive;
    private static Image overlayImage;
    private static Graphics overlayGraphics;
    private static Sprite[] sprites;
    private static int spriteCount;
    private static int activeSprite;
    private static int spriteX;
    private static int spriteY;
    private static boolean resourcesLoaded;
    private static String resourceName;
    private static InputStream resourceStream;
    private static int resourceOffset;
    /**
     * A short, so this count tops out at 32767.
     */
    private static short chunkCount;
    private static int[] chunkOffsets;
    /**
     * Also a short, with the same 32767 ceiling as chunkCount.
     */
    private static short chunkSize;
    private static short[] chunkIds;
    private static int chunkIndex;
    private static byte[] chunkBuffer;
    private static byte[][] imageData;
    private static byte[][] soundData;
    private static int[] imageWidths;
    private static int[] imageHeights;
    static int fontHeight;
    private static int lineSpacing;
    private static int charSpacing;
    static int centerX;
    static int centerY;
    private static int wrapWidth;
    static boolean textWrapped;
    private static int textScroll;
    public static boolean newRecord;
    private static boolean recordSaved;
    public static String recordText;
    static boolean nameEntry;
    private static boolean nameConfirmed;
    private static int nameCursor;
    private static StringBuffer nameBuffer;
    private static boolean cursorVisible;
    public static boolean hasSavedGame;
    private static boolean continueSelected;
    static String versionText;
    private static int infoX;
    private static int infoY;
    private static int infoWidth;
    private static int infoHeight;
    private static int infoScroll;
    private static int infoLines;
    private static int infoPage;
    private static int infoPages;
    private static int infoTimer;
    private static int infoColor;
    private static int infoBorder;
    private static int infoIcon;
    private static int infoFrame;
    public static int difficulty;
    private static boolean hardMode;
    private static int attempts;
    private static boolean retrying;
    private static byte[] levelStars;
    private static byte[] levelLocks;
    private static int levelCount;
    private static int levelPage;
    private static int levelCursor;
    /**
     * Stored as shorts, so a value above 32767 wraps to a negative number when narrowed into this
     * array.
     */
    private static short[] levelScores;
    public static int totalScore;
    public static int bestScore;
    private static int scoreDisplay;
    public static boolean scoreChanged;
    /**
     * Same short range as levelScores: entries hold at most 32767 before wrapping negative.
     */
    private static short[] levelTimes;
    private static int bestTime;
    private static boolean timeRecord;
    public static boolean musicOn;
    private static int musicTrack;
    private static long[] soundTimes;
    public static int volume;
    public static int musicVolume;
    private static int soundIndex;
    private static int soundCount;
    private static int soundDelay;
    static int currentSound;
    private static int queuedSound;
    private static int[] soundPriorities;
    private static long[] soundLengths;
    private static byte soundState;
    private static byte musicState;
    private static int loopCount;
    public static int language;
    private static int languageCount;
    private static int languageCursor;
    private static int randomSeed;
    private static int randomValue;
    private static boolean randomized;
    /**
     * Null until a Random is created and assigned here.
     */
    private static Random random;
    private static int textCount;
    public static byte[] textData;
    public static short[][] textOffsets;
    private static int textIndex;
    private static byte[] textFlags;
    private static byte[] textColors;
    private static byte[] textStyles;
    private static byte[] textSizes;
    private static String[] texts;
    private static String[] hintTexts;
    private static String[] helpTexts;
    static String[] creditTexts;
    public static String[][] pagedTexts;
    public static String[] languageNames;
    public static byte[][] languageData;
    public static byte[] languageFlags;
    private static byte[] charWidths;
    private static byte[][] charMaps;
    private static int[] charOffsets;
    private static String fontName;
    private static boolean fontReady;
    private static boolean playerReady;
    public static Player mediaPlayer;
    private static byte[][] soundFiles;
    public static int soundFileCount;
    private static String[] soundTypes;
    public static int playingSound;
    private static byte[] soundFlags;
    private static int soundPosition;
    private static boolean soundLoaded;
    private static boolean soundPlaying;
    /**
     * Being final fixes only the array reference. The bytes inside stay writable, and since the
     * field is public, any class can change them.
     */
    public static final byte[] defaultSettings;
    private static byte[][] tileSets;
    private static byte[] tileWidths;
    private static byte[] tileHeights;
    private static short[] tileIds;
    private static byte[] tileLayers;
    private static byte[] tileAttributes;
    private static short[][][] mapLayers;
    private static short[] layerWidths;
    private static short[] layerHeights;
    private static short[] layerDepths;
    private static byte layerCount;
    private static byte activeLayer;
    private static int layerX;
    private static int layerY;
    private static int layerWidth;
    private static int layerHeight;
    private static byte[] layerFlags;
    private static int layerIndex;
    private static byte layerMode;
    private static boolean layersReady;
    private static int saveSlot;
    public static int saveSlots;
    private static boolean saving;
    private static boolean saveFailed;
    private static boolean loadFailed;
    private static int saveSize;
    private static int saveVersion;
    private static int saveChecksum;
    private static int saveOffset;
    private static int saveRecord;
    private static boolean storeOpen;
    private static int recordId;
    private static int recordCount;
    private static int recordSize;
    public static boolean storeAvailable;
    private static RecordStore recordStore;
    private static byte[] recordData;
    private static boolean recordLoaded;
    private static byte[][] recordBlocks;
    private static byte[] recordHeader;
    private static int blockIndex;
    private static boolean blockDirty;
    public static int blockCount;
    private static byte[] readBuffer;
    private static byte[] writeBuffer;
    private static int bufferPosition;
    private static byte[] tempBuffer;
    private static boolean exitRequested;
    private static boolean exitConfirmed;
    private static boolean appPaused;
    private static int resumeTimer;
    private static int shutdownTimer;
}
