import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/** Main game loop canvas and screen controller. */
public final class GameCanvas extends Canvas implements Runnable {
    private static int drawBottomBar = 0;
    public static int defaultCount = 5;
    public static String[] labels = new String[2];
    private static boolean autoSort = false;
    public static int dirty = 0;
    private static boolean needsRedraw = false;
    private static int[] buttonIds;
    private static int charLimit = 2;
    private static boolean soundOn = false;
    public static int gameState;
    private static int cursorX;
    private static int cursorY;
    private static Graphics screenGraphics;
    private static int[] cursorFrames;
    private static byte[][] charWidthTable;
    private static byte[] saveBuffer;
    public static int screenId;
    private static int previousState;
    private static int lastInput;
    private static boolean clipActive;
    /** Left X boundary for scrolled text. */
    private static int barLeft;
    /** Right X boundary for scrolled text. */
    private static int barRight;
    private static int[][] scrollPos;
    private static int scrollOffset2;
    private static int scrollDir;
    private static boolean fadeOut;
    private static boolean introDone;
    private static boolean dirty2;
    private static int savedX;
    private static int savedY;
    private static boolean isBossActive;
    private static boolean drawPending;
    private static boolean inMenu;
    private static int cursor;
    private static int levelIndex;
    private static int[] choiceIds;
    static int mapSize;
    private static int hudRow;
    private static int coins;
    static int offsetX;
    static int langCode;
    public static boolean isFrameReady;
    private static boolean canPause;
    private static boolean canLoad;
    public static int frameCounter;
    public static int difficulty;
    private static byte[] assignment;
    private static int chapter;
    private static RecordStore recordStore;
    private static boolean tutorialDone;
    public static int completedRounds;
    private static byte[] recordBufferA;
    private static byte[] recordBufferB;
    private static int recordFlags;
    private static byte[] recordHeader;
    private static boolean canvasHidden;
    private static boolean pausedForCutscene;
    private static boolean finalRun;
    private static int recordErrors;

    /** Copies the persistent state into the save record buffer. */
    private static void packSaveData() {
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
        recordBufferA[297] = (byte) levelIndex;
        recordBufferA[298] = (byte) coins;
        recordBufferA[299] = (byte) mapSize;
        recordBufferA[300] = (byte) hudRow;
        recordBufferA[301] = (byte) offsetX;
        recordBufferA[302] = (byte) langCode;
        recordBufferA[303] = (byte) drawBottomBar;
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
                        levelIndex = recordBufferA[297];
                        coins = recordBufferA[298];
                        mapSize = recordBufferA[299];
                        hudRow = recordBufferA[300];
                        offsetX = recordBufferA[301];
                        langCode = recordBufferA[302];
                        drawBottomBar = recordBufferA[303];
                        tutorialDone = recordBufferA[304] == 1;
                        isFrameReady = recordBufferA[305] == 1;
                    }
                } else {
                    packSaveData();
                    recordStore.addRecord(recordBufferA, 0, recordBufferA.length);
                }
                recordStore.closeRecordStore();
            } else {
                recordStore = RecordStore.openRecordStore("game_sav", true);
                packSaveData();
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
        recordErrors = langCode;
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
        langCode = recordErrors;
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

        if (Board.mode == 11 || Board.mode == 13 || Board.mode == 19 || Board.mode == 20 || Board.mode == 12) {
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
            Panel.current.iconSheet.drawIcon(screenGraphics, 94, x + (width - 32), y + textY - 2, 0, 0, 0);
        }

        if (icon != null) {
            icon.drawFrame(screenGraphics, spriteIndex, 0, x + spriteX, y + spriteY);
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
}
