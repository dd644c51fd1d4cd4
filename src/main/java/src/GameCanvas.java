import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * Canvas that paints whichever screen screenId selects. All state is static, so it is shared
 * between frames and screens.
 */
public final class GameCanvas extends Canvas implements Runnable {
    private static int ruleOption = 0;
    private static int tossResult;
    private static int formationIndex = 2;
    public static int initialCount = 5;
    public static int secondaryCount = 5;
    public static String[] labels = new String[2];
    private static boolean autoSort = false;
    private static int panelHeight = 92;
    private static int dialogStyle = 2;
    private static int frameIndex = 0;
    public static int level = 0;
    private static boolean needsRedraw = false;
    private static int[] buttonIds;
    private static int bannerY = 58;
    private static boolean dimBackground = false;
    private static boolean musicDefault = false;
    private static int gridOffsetY = 12;
    private static int volumeBarX = 55;
    private static int iconOffset = 3;
    private static int colStep = -8;
    private static int marginTop = 30;
    private static int panelOffsetY = -1;
    private static int[] tableValues;
    private static boolean extraMenuEnabled;
    private static String appUrl;
    public static int globalState;
    private static long startTime;
    private static long lastTime;
    public static int playMode;
    private static int tick;
    private static boolean playIntroMusic;
    private static boolean resumePending;
    private static boolean showHints;
    private static int musicTrack;
    private static Graphics screenGraphics;
    private static boolean redrawBoard;
    private static int[] frameTable;
    public static String versionText;
    private static boolean helpShown;
    static Sprite gameData;
    static boolean saveExists;
    private static int[] colors;
    private static int[] itemOrder;
    private static int[] imageBuffer;
    private static int[][] layout;
    private static int[] offsets;
    private static byte[][] teamGrid;
    private static int gridRow;
    private static int gridColumn;
    private static int gridStart;
    private static int gridEnd;
    private static byte[] saveBuffer;
    private static boolean introRunning;
    public static int screenId;
    private static int previousScreen;
    private static int messageIndex;
    private static boolean victory;
    private static int optionsPage;
    private static Image[] iconImages;
    private static Image background;
    private static Image backdropImage;
    private static Sprite cursorSprite;
    private static Image statsImage;
    private static boolean finalReached;
    private static int returnScreen;
    private static int comparedPlayer;
    private static boolean connected;
    public static byte[] substitutions;
    public static int substitutionsLeft;
    private static Actor inputMapper;
    private static int scrollY;
    private static boolean paused;
    private static int hintStringId;
    private static boolean selectionDone;
    private static byte betterStats;
    private static int animTicks;
    private static int confirmStringId;
    private static boolean shortMenu;
    private static boolean skipPanel;
    private static boolean playVictoryMusic;
    private static boolean dirty2;
    private static int rowY;
    private static int durationIndex;
    private static int difficultyIndex;
    private static boolean dirty;
    private static boolean drawPending;
    private static int visibleItems;
    private static int[] achievementFlags;
    private static boolean playMenuMusic;
    private static int cash;
    public static boolean tournamentMode;
    private static boolean resetGroupView;
    private static boolean waitingForPeer;
    private static boolean restartMusic;
    private static boolean skipFrame;
    private static boolean inMenu;
    private static int lastRedrawTick;
    private static int currentRedraw;
    private static boolean skipConfirmFrame;
    private static int frameCounter;
    private static int cursor;
    private static int scrollTop;
    private static int highlightedTeam;
    private static int groupRow;
    private static boolean showShopMessage;
    private static int groupScroll;
    private static int durationOption;
    private static int selectionStep;
    private static int[] selectedTeams;
    private static int earnedPoints;
    static boolean demoMode;
    public static int bossRemaining;
    private static boolean musicChanged;
    static int cardsOption;
    private static int injuriesOption;
    private static int offsideOption;
    static int weatherOption;
    static boolean clipReset;
    private static boolean musicChoice;
    private static boolean effectsChoice;
    private static byte[] fontHeights;
    private static byte[] smallFontHeights;
    public static int volumeMin;
    public static int volumeMax;
    private static int volume;
    private static boolean speakerOn;
    public static int linkState;
    public static int connectionMode;
    public static short[][] matchStats;
    private static int goalCount;
    private static byte[] goalLog;
    private static byte[] statOrder;
    private static byte[] attributeOrder;
    private static String[] teamNames;
    private static String[] managerNames;
    private static String[] slotNames;
    static String[] sideNames;
    public static String[][] playerNames;
    public static byte[][] teamStats;
    public static byte[] playerAttributes;
    private static boolean musicOn;
    private static boolean effectsOn;
    public static Player musicPlayer;
    public static int currentTrack;
    public static int skillLevel;
    private static byte[] durations;
    private static int matchDurationMs;
    private static byte[] groupTeams;
    private static int stage;
    private static int scorerCount;
    private static int ownSlot;
    private static int groupSize;
    public static int gameType;
    private static boolean showGroups;
    private static boolean highlightTeam;
    private static boolean showLineups;
    private static int lineupTeam;
    private static int benchValue;
    private static int competition;
    private static boolean finished;
    private static int ownedItems;
    public static boolean swapSides;
    private static boolean seasonStarted;
    private static boolean finalRun;

    /**
     * Paints one frame of the current screen. currentRedraw rises first and frameCounter last, so
     * blink tests on frameCounter see one value for the whole frame. The return at 275 skips the
     * frameCounter increment.
     */
    private static void paintScreen() {
        currentRedraw++;
        switch (screenId) {
            case 3:
                {
                    boolean compact;
                    shortMenu = compact = bossRemaining == 99 || Board.matchPhase != 0 || connectionMode == 2
                            || connectionMode == 6 || Board.matchPhase == 9 && isCupMatch();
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
                        dirty = true;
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
                        dirty = true;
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
                        dirty = true;
                        if (count > 9) {
                            needsRedraw = true;
                            if (0 > count - 9) {
                                cursor = 0;
                            }
                        }
                    } else if (isKeyDown(1)) {
                        dirty = true;
                        if (count > 9) {
                            needsRedraw = true;
                        }
                    } else if (isKeyDown(8448)) {
                        playSound(9);
                        dirty2 = true;
                        inMenu = true;
                        // After this step, choice stays 0 only for the link entry when a link
                        // exists. Every other entry moves up one, so the lookup at 267 and the
                        // frameIndex offset at 278 both count from there.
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
                            backdropImage = null;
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
                            // frameIndex becomes 0 for entry 158 and 1 for entry 159 in either
                            // layout: choice 6 or 7 with a link, 5 or 6 without. Screen 124 later
                            // builds its question from string 158 + frameIndex.
                            if (choice == 6 - (1 - hasLink) || choice == 7 - (1 - hasLink)) {
                                frameIndex = choice - (6 - (1 - hasLink));
                            }
                        }
                    } else if (isKeyDown(4096)) {
                        playSound(9);
                        clipReset = true;
                        dirty2 = true;
                        inMenu = true;
                        setScreen(4);
                        // Linked play (modes 2 and 6) and demo mode never get resumePending or
                        // resumeGame here. Instead the top 220 by 16 strip is blanked.
                        if (connectionMode != 2 && connectionMode != 6 && !demoMode) {
                            resumePending = true;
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
                    dirty = true;
                    drawPending = true;
                    // A selection sets inMenu, so that frame draws nothing. The else branch clears
                    // the flag, so the following frame draws again.
                    if (!inMenu) {
                        if (needsRedraw && dirty2 && drawPending) {
                            clearScreen();
                        }
                        if (dirty) {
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
                            dirty = false;
                        }
                        if (count > 9 && screenId != 3) {
                            screenGraphics.setClip(0, 0, 220, 176);
                            int upArrow = 97;
                            int downArrow = 104;
                            if (playMode == 2) {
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
                    if (tick - lastRedrawTick <= 2) {
                        dirty2 = true;
                    }
                    break;
                }
            case 50:
                {
                    if (isKeyDown(64) || isKeyDown(4)) {
                        playSound(10);
                    }
                    updateVolume();
                    int showVolume = 1;
                    // This toggles speakerOn. The sound played depends on its state before the
                    // toggle, and no sound plays when volume is already at volumeMax.
                    if (isKeyDown(8192)) {
                        if (volume != volumeMax) {
                            if (speakerOn) {
                                playSound(10);
                            } else {
                                playSound(9);
                            }
                        }
                        showVolume = 1;
                        dirty2 = true;
                        speakerOn = !speakerOn;
                        clipReset = true;
                    }
                    // Leaving stops the music, plays a sound and blocks this thread for 900 ms.
                    // Exceptions from stopping and from sleeping are swallowed, so leaving always
                    // completes.
                    if (isKeyDown(4096)) {
                        try {
                            stopMusic();
                        } catch (Exception ignored) {}
                        playSound(9);
                        try {
                            Thread.sleep(900L);
                        } catch (Exception ignored) {}
                        showVolume = 0;
                        dirty2 = true;
                        speakerOn = true;
                        musicChanged = true;
                        Board.settingsChanged = true;
                        // Without autoSort this returns to screen 4. With it, the screen goes
                        // through 2 into menu 3, and the flags make that menu repaint in full.
                        if (!autoSort) {
                            setScreen(4);
                        } else {
                            setScreen(2);
                            changeScreen(3);
                            autoSort = true;
                            redrawBoard = false;
                            drawPending = true;
                            dirty = true;
                        }
                        resumeGame();
                        clipReset = true;
                    }
                    if (showVolume != 0) {
                        dirty2 = true;
                        screenGraphics.setColor(16777215);
                        screenGraphics.fillRect(0, 0, 220, 22);
                        drawTitle(184);
                        if (frameCounter % 10 < 5) {
                            drawText(screenGraphics, getString(389), 5, 5, 0, 0, 0);
                        }
                        for (int side = 0; side < 2; side++) {
                            int rightArrow;
                            int leftArrow;
                            // Holding either side key swaps in a highlighted arrow frame and turns
                            // speakerOn off. The speaker icon drawn at 433 then shows the off
                            // state.
                            if (!isKeyDown(64) && !isKeyHeld(64)) {
                                if (!isKeyDown(4) && !isKeyHeld(4)) {
                                    rightArrow = 84;
                                    leftArrow = 85;
                                } else {
                                    rightArrow = 89;
                                    leftArrow = 85;
                                    speakerOn = false;
                                }
                            } else {
                                rightArrow = 84;
                                leftArrow = 90;
                                speakerOn = false;
                            }
                            drawText(screenGraphics, side == 0 ? "4" : "6", side == 0 ? 73 : 144, 163, 0, 0, 0);
                            screenGraphics.setClip(0, 0, 220, 176);
                            Assets.menuArt.sprite.drawFrame(screenGraphics, rightArrow, 0, 156, 163);
                            Assets.menuArt.sprite.drawFrame(screenGraphics, leftArrow, 0, 56, 163);
                        }
                        screenGraphics.setColor(70, 71, 73);
                        screenGraphics.fillRect(volumeBarX + 38, 163, 36, 10);
                        screenGraphics.setColor(32, 159, 228);
                        // The bar is filled * 36 / range pixels wide within its 36-pixel frame.
                        // With volumeMin 0, volumeMax 100 and volume 50 it draws 18 pixels.
                        int filled = volume - volumeMin;
                        int range = volumeMax - volumeMin;
                        // A negative offset is wrapped by adding 2580. For example, volumeMin 2500
                        // with volume 40 gives 40 + 2580 - 2500 = 120.
                        if (filled < 0) {
                            filled = volume + 2580 - volumeMin;
                        }
                        // A zero or negative range also gets 2580 added. Equal bounds therefore
                        // give a range of 2580, and the division below never divides by that zero.
                        if (range <= 0) {
                            range = volumeMax + 2580 - volumeMin;
                        }
                        screenGraphics.fillRect(volumeBarX + 38, 163, filled * 36 / range, 10);
                        // Tile column 0 is drawn for speaker on and column 1 for off. The break
                        // skips the second draw.
                        if (speakerOn) {
                            Sprite.sheets[4].drawTile(screenGraphics, 23, 0, 8, 165, 0, 0);
                            break;
                        }
                        Sprite.sheets[4].drawTile(screenGraphics, 23, 1, 8, 165, 0, 0);
                    }
                    break;
                }
            case 51:
                needsRedraw = true;
                drawBackdrop();
                betterStats = 0;
                if (comparedPlayer != -1) {
                    int base = 0 + cursor * 14;
                    int otherBase = 0 + comparedPlayer * 14;
                    // betterStats gets bit n set when the cursor player's attribute
                    // attributeOrder[n] is below the compared player's. Player records are 14
                    // bytes apart, so cursor 2 reads from offset 28. With no compared player (-1)
                    // the mask stays 0.
                    for (int stat = 0; stat < 6; stat++) {
                        if (playerAttributes[base + attributeOrder[stat]] < playerAttributes[otherBase + attributeOrder[stat]]) {
                            betterStats |= (byte) (1 << stat);
                        }
                    }
                }
                if (!autoSort) {
                    clearScreen();
                }
                if (statsImage == null) {
                    // imageBuffer is allocated only around this load. If the load throws,
                    // statsImage stays null and the load is tried again on the next frame.
                    try {
                        imageBuffer = new int[486];
                        statsImage = loadImage(getString(461), 0);
                        imageBuffer = null;
                    } catch (Exception ignored) {}
                }
                drawPlayerCard();
                if (tournamentMode) {
                    drawBarText(21, 0, 161, 220, 14082020);
                } else {
                    drawBarText(20, 0, 161, 220, 14082020);
                }
                drawSoftKeys(151, true, !autoSort && !waitingForPeer);
                needsRedraw = false;
                // In game types 1 and 2, the waiting message is drawn over the card while
                // waitingForPeer is set.
                if ((gameType == 1 || gameType == 2) && waitingForPeer) {
                    drawPanel(1, 66, 218, 44, 16777215, true);
                    drawParagraph(getString(718), 110, 74, 11, 1, -1);
                }
                flushScreen();
                break;
            case 101:
                dirty = true;
                drawPending = true;
                introRunning = false;
                flushScreen();
                if (!inMenu && drawPending) {
                    // Intro music starts only on frame 1 of this screen. playIntroMusic is cleared
                    // only when music is on, so otherwise the start stays pending.
                    if (frameCounter == 1 && playIntroMusic) {
                        // Track 5 is stopped, with a 300 ms pause, before the menu sound plays,
                        // unless the previous screen was 137.
                        if (musicTrack == 5 && previousScreen != 137) {
                            try {
                                stopMusic();
                                Thread.sleep(300L);
                            } catch (Exception ignored) {}
                            playSound(6);
                        }
                        if (musicOn) {
                            playIntroMusic = false;
                        }
                    }
                    clearScreen();
                    Assets.menuArt.sprite.drawFrameAligned(screenGraphics, 61, 0, 7, 0, 0, 0);
                    buttonIds = new int[]{29, 41, 32, 36, 33, 34, 35, 37, 48};
                    visibleItems = 0;
                    int shown = 0;
                    int index = 0;
                    while (shown < 9) {
                        if ((extraMenuEnabled || index != 7) && index != 8) {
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
                dirty = false;
                // The menu music waits 500 ms on this thread before starting, once per request.
                if (playMenuMusic) {
                    try {
                        Thread.sleep(500L);
                    } catch (Exception ignored) {}
                    playSound(6);
                    playMenuMusic = false;
                }
                break;
            case 102:
                {
                    // Only game type 0 offers all 7 rows. Other types, and any visit returning to
                    // screen 120, get the first two.
                    int rows = gameType == 0 ? 7 : 2;
                    if (returnScreen == 120) {
                        rows = 2;
                    }
                    // Only the row under the cursor reacts to the side keys. Each option has its
                    // own count: 5 durations, 6 skill levels, 2 rule choices, 4 offside, 3 cards,
                    // 3 injury and 6 weather settings.
                    if ((cursor = moveCursor(1, 16, cursor, rows, true)) == 0) {
                        durationOption = moveCursor(64, 4, durationOption, 5, false);
                        // The duration table holds minutes. An entry of 5 gives 5 * 60 * 1000 =
                        // 300000 ms.
                        matchDurationMs = durations[durationOption] * 60 * 1000;
                    } else if (cursor == 1) {
                        skillLevel = moveCursor(64, 4, skillLevel, 6, false);
                    } else if (cursor == 2) {
                        ruleOption = moveCursor(64, 4, ruleOption, 2, false);
                    } else if (cursor == 3) {
                        offsideOption = moveCursor(64, 4, offsideOption, 4, false);
                    } else if (cursor == 4) {
                        cardsOption = moveCursor(64, 4, cardsOption, 3, false);
                    } else if (cursor == 5) {
                        injuriesOption = moveCursor(64, 4, injuriesOption, 3, false);
                    } else if (cursor == 6) {
                        weatherOption = moveCursor(64, 4, weatherOption, 6, false);
                    }
                    durationIndex = durationOption;
                    // Skill levels 4 and 5 both map to difficultyIndex 4.
                    if (skillLevel == 5) {
                        difficultyIndex = 4;
                    } else {
                        difficultyIndex = skillLevel;
                    }
                    if (!inMenu) {
                        drawBackground(false);
                        clearScreen();
                        buttonIds = new int[]{93, 94, 95, 96, 97, 98, 681};
                        // The panel is centred on y 88. Seven rows start at y 32 and two rows at y
                        // 72, with a height of rows * 14 + 12.
                        int top = 88 - (rows << 3);
                        if (needsRedraw) {
                            drawPanel(2, top, 216, rows * 14 + 4 + 8, 16777215, true);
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
                                        value = new StringBuffer().append("").append(durations[durationOption]).append(" ")
                                                .append(getString(440)).toString();
                                        break;
                                    case 1:
                                        stringId = 107 + skillLevel;
                                        value = getString(stringId);
                                        break;
                                    case 2:
                                        stringId = 198 + ruleOption;
                                        value = getString(stringId);
                                        break;
                                    case 3:
                                        // The last value of each option shows string 100; the
                                        // others count up from their own base. Cards 0 and 1 read
                                        // 113 and 114, and cards 2 reads 100.
                                        value = getString(offsideOption == 3 ? 100 : 101 + offsideOption);
                                        break;
                                    case 4:
                                        value = getString(cardsOption == 2 ? 100 : 113 + cardsOption);
                                        break;
                                    case 5:
                                        value = getString(injuriesOption == 2 ? 100 : 115 + injuriesOption);
                                        break;
                                    case 6:
                                        stringId = weatherOption == 5 ? 100 : 682 + weatherOption;
                                        value = getString(stringId);
                                        break;
                                    default:
                                        break;
                                }
                                drawText(screenGraphics, value, 166, top + 9 + row * 14, 0, 1, 0);
                            }
                        }
                        drawBarText(246, 0, 161, 220, 14082020);
                        drawSoftKeys(1, true, returnScreen != 120);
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
                    if (resetGroupView) {
                        resetGroupView = false;
                        // cursor becomes the group that holds ownSlot. Groups are 4 slots when
                        // competition is 2 or less, otherwise groupSize / 2. With ownSlot 9 and
                        // competition 1, cursor is 2, shown as letter C at 680.
                        cursor = ownSlot / (competition <= 2 ? 4 : groupSize >> 1);
                        if (gameType == 1) {
                            groupScroll = cursor << 2;
                        }
                        if (gameType == 2) {
                            // In game type 2, groupScroll moves to the new group but keeps its
                            // offset within a group. With groupSize 8, cursor 2 and groupScroll 5,
                            // this gives 2 * 4 + 1 = 9, and groupRow becomes 9 % 4 = 1.
                            groupRow = (groupScroll = cursor * (groupSize >> 1) + groupScroll % (groupSize >> 1))
                                    % (groupSize >> 1);
                        }
                    }
                    int xShift = 0;
                    int starShift = 0;
                    int nameShift = 0;
                    int flagShift = 0;
                    if (competition != -1) {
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
                        betterStats = 0;
                        if (competition == 0) {
                            hintStringId = gameType == 0 ? -1 : 731;
                        } else {
                            hintStringId = gameType == 0 ? -1 : 262;
                        }
                        // This uses the opposite test from screen 51: bit n is set when team 0 is
                        // stronger than team 1 on statOrder[n]. The bits are distinct, so +=
                        // builds the same mask as |=.
                        if (selectionStep > 0 && gameType == 0) {
                            for (int stat = 0; stat < 6; stat++) {
                                if (teamStats[0][statOrder[stat]] > teamStats[1][statOrder[stat]]) {
                                    betterStats += 1 << stat;
                                }
                            }
                        }
                        if (showGroups) {
                            if (competition == 0) {
                                hintStringId = 732;
                            } else {
                                hintStringId = 261;
                            }
                            drawPanel(6, 31, 208, 125, 16777215, true);
                            drawPanel(6, 31, 208, 18, 16777215, true);
                            drawButton(110, 34,
                                    new StringBuffer().append(getString(competition > 2 ? 33 : 170)).append(" ")
                                    .append((char) (65 + cursor)).toString(), false);
                            drawLabel(screenGraphics, 203, 95, 64, 1, 0);
                            drawLabel(screenGraphics, 383, 170, 64, 1, 0);
                            int perGroup = competition <= 2 ? 4 : groupSize >> 1;
                            // Four lines are shown starting at groupScroll. The slot wraps inside
                            // the current group via line % perGroup. With perGroup 4, cursor 1 and
                            // groupScroll 2, the slots shown are 6, 7, 4 and 5.
                            for (int line = groupScroll; line < 4 + groupScroll; line++) {
                                int slot;
                                // The row at groupRow, and the highlighted team while
                                // highlightTeam is set, get a double frame instead of the stripe.
                                if ((slot = line % perGroup + perGroup * cursor) % perGroup != groupRow
                                        && (slot != highlightedTeam || !highlightTeam)) {
                                    if (line % 2 < 1) {
                                        screenGraphics.setColor(13553358);
                                        screenGraphics.fillRect(9, 78 + (line - groupScroll) * 15 + 1, 200, 14);
                                    }
                                } else {
                                    screenGraphics.setColor(15639816);
                                    screenGraphics.drawRect(10, 78 + (line - groupScroll) * 15, 198, 14);
                                    screenGraphics.drawRect(9, 78 + (line - groupScroll) * 15 - 1, 200, 16);
                                }
                                // The own slot's flag blinks: it is drawn on 5 of every 10 frames.
                                // An empty slot (-1) gets a dark box in place of a flag.
                                if (slot != ownSlot || frameCounter % 10 < 5) {
                                    if (groupTeams[slot] != -1) {
                                        drawFlag(screenGraphics, groupTeams[slot], 29, 79 + (line - groupScroll) * 15, 0, false,
                                                true);
                                    } else {
                                        screenGraphics.setClip(0, 0, 220, 176);
                                        screenGraphics.setColor(3618872);
                                        screenGraphics.fillRect(29, 79 + (line - groupScroll) * 15, 16, 12);
                                    }
                                    screenGraphics.setColor(0);
                                    screenGraphics.drawRect(28, 79 + (line - groupScroll) * 15 - 1, 17, 13);
                                }
                                drawText(screenGraphics, new StringBuffer().append("")
                                        .append(groupTeams[slot] != -1 ? slotNames[slot] : getString(402)).toString(), 95,
                                        82 + (line - groupScroll) * 15, 0, 1, 0);
                                drawText(screenGraphics, new StringBuffer().append("")
                                        .append(slot == ownSlot ? getString(384) : getString(385)).toString(), 170,
                                        82 + (line - groupScroll) * 15, 0, 1, 0);
                            }
                            if (perGroup != 4) {
                                drawPageArrows(32, 106, 33);
                            }
                            drawUnitSprite(110, 35, 73, 1, 1);
                        } else {
                            if (needsRedraw) {
                                drawPanel(13, 26 + panelOffsetY, 195, 69, 16777215, true);
                                if (gameType != 1 && gameType != 2) {
                                    Assets.menuArt.sprite.drawFrame(screenGraphics, 65, 0, 102, 50 + panelOffsetY);
                                }
                                for (int side = 0; side < (gameType == 0 ? 2 : 1); side++) {
                                    if (selectionStep == 0 && side == 1) {
                                        drawFlag(screenGraphics, selectedTeams[side], side == 0 ? 27 : 129,
                                                71 + panelOffsetY - 21, 0, false, true);
                                    } else {
                                        drawFlag(screenGraphics, !isHidden(selectedTeams[side]) ? selectedTeams[side] : -1,
                                                side == 0 ? flagShift + 27 + 51 : 129, 71 + panelOffsetY - 21, 0, false, true);
                                    }
                                    screenGraphics.setClip(0, 0, 220, 176);
                                    if (gameType == 0) {
                                        drawText(screenGraphics,
                                                (selectionStep == 0 && side == 1 || isHidden(selectedTeams[side])) && side != 1
                                                        ? getString(403) : sideNames[side],
                                                side == 0 ? nameShift + 46 : 220 - (nameShift + 46), 28 + panelOffsetY, 0, 1, 0);
                                        drawText(screenGraphics,
                                                (selectionStep == 0 && side == 1 || isHidden(selectedTeams[side])) && side != 1
                                                        ? getString(401) : labels[side],
                                                side == 0 ? nameShift + 28 : 220 - (nameShift + 28), 39 + panelOffsetY, 0,
                                                side == 0 ? 0 : 2, 0);
                                    } else {
                                        drawText(screenGraphics,
                                                (selectionStep == 0 && side == 1 || isHidden(selectedTeams[side])) && side != 1
                                                        ? getString(403) : sideNames[side],
                                                side == 0 ? nameShift + 46 : 220 - (nameShift + 46), 28 + panelOffsetY + 20, 0, 1,
                                                0);
                                        drawText(screenGraphics,
                                                (selectionStep == 0 && side == 1 || isHidden(selectedTeams[side])) && side != 1
                                                        ? getString(401) : labels[side],
                                                side == 0 ? nameShift + 28 : 220 - (nameShift + 28), 39 + panelOffsetY + 20, 0,
                                                side == 0 ? 0 : 2, 0);
                                    }
                                    // A side that is still unchosen (step 0, side 1) or hidden
                                    // shows 0 stars.
                                    int stars = selectionStep == 0 && side == 1 || isHidden(selectedTeams[side]) ? 0
                                            : teamRating(side);
                                    if (gameType == 0) {
                                        drawStars(20 + side * 125 + starShift, 50 + panelOffsetY, stars, 5);
                                    } else {
                                        drawStars(20 + side * 125 + starShift, 50 + panelOffsetY + 20, stars, 5);
                                    }
                                }
                                drawIconAt(xShift + 108, 83 + panelOffsetY + (panelOffsetY - 8), 27);
                                if (!isHidden(selectedTeams[0])) {
                                    drawStatBars(xShift + 108, 75 + panelOffsetY + 2, 4, teamStats[0], 0, 1, 0);
                                }
                                if (selectionStep > 0 && gameType != 1 && gameType != 2 && !isHidden(selectedTeams[1])) {
                                    drawStatBars(108, 75 + panelOffsetY + 2, 4, teamStats[1], 0, 2, 1);
                                }
                                drawPanel(13, 88 + panelOffsetY, 195, 72 - panelOffsetY + 2, 16777215, true);
                                // The grid shows 8 columns per page. The caption id is 429 + page,
                                // with pages above 4 wrapping back by 5. Column 43 is page 5,
                                // which reads caption 429.
                                int page = gridColumn / 8;
                                if (gridEnd - gridStart > 7) {
                                    String caption = getString(429 + (page > 4 ? page - 5 : page));
                                    drawText(screenGraphics, caption, 103, 89, 0, 1, 0);
                                    drawUnitSprite(102, 75 + fontHeights[1] + 34 - 7 + 5 - 18, 81, 8, 1);
                                } else {
                                    String caption;
                                    if (competition == 0) {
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
                                        if ((team = teamGrid[row][(page << 3) + col]) != -1) {
                                            drawFlag(screenGraphics, !isHidden(team) ? (int) team : -1, 28 + col * 21,
                                                    89 + row * 15 + gridOffsetY, 0, false, true);
                                        }
                                    }
                                }
                            }
                            // The cursor frame shows only while selectionStep is below 2. It is
                            // hidden 1 frame in 7 and alternates between two colours every 2
                            // frames, on a cell pitch of 21 by 15.
                            if (selectionStep < 2 && frameCounter % 7 < 6) {
                                screenGraphics.setColor(frameCounter % 4 < 2 ? 57600 : 1152785);
                                screenGraphics.setClip(0, 0, 220, 176);
                                screenGraphics.drawRect(26 + gridColumn % 8 * 21, 87 + gridRow * 15 + gridOffsetY, 19, 15);
                                screenGraphics.drawRect(25 + gridColumn % 8 * 21, 87 + gridRow * 15 + gridOffsetY - 1, 21,
                                        17);
                            }
                        }
                        byte selected = teamGrid[gridRow][gridColumn];
                        getString(256);
                        String status;
                        if (selectionDone) {
                            status = new StringBuffer().append(prefix)
                                    .append(getString(!showGroups && competition != 1 ? 245 : 244)).toString();
                        } else if (competition == 0) {
                            status = getString(262);
                        } else {
                            status = new StringBuffer().append(prefix)
                                    .append(!showGroups && gameType == 0 ? "" : getString(256)).append("  ")
                                    .append(showGroups ? ""
                                            : getString(competition == 1 ? 244 : gridEnd - gridStart > 7 ? 245 : 390))
                                    .append("   ").append(hintStringId != -1 ? getString(hintStringId) : "")
                                    .append(prefix).toString();
                        }
                        if (tournamentMode) {
                            status = new StringBuffer().append(getString(244)).append(" ")
                                    .append(getString(733 + selectionStep)).toString();
                        }
                        // When the cell under the cursor holds a hidden team, string 351 is
                        // appended to the status bar.
                        if (isHidden(selected)) {
                            status = new StringBuffer().append(status).append("   ").append(getString(351)).toString();
                        }
                        drawBarString(status, 0, 162, 220, 14082020);
                        if (!isHidden(selectedTeams[0]) && !isHidden(selectedTeams[1])) {
                            if (showGroups) {
                                drawSoftKeys(436, true, true);
                            } else {
                                drawSoftKeys(2, true, true);
                            }
                        } else if (competition != 0 && competition != 3 || demoMode) {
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
                        drawPanel(3, 30, 215, 52, 16777215, true);
                        Assets.menuArt.sprite.drawFrame(screenGraphics, 65, 0, 102, 58);
                        drawText(screenGraphics, sideNames[Board.homeIndex], 50, 55, 0, 1, 0);
                        drawText(screenGraphics, sideNames[1 - Board.homeIndex], 168, 55, 0, 1, 0);
                        drawFlag(screenGraphics,
                                gameType == 0 ? selectedTeams[Board.homeIndex] : (int) groupTeams[selectedTeams[Board.homeIndex]],
                                43, 40, 0, false, true);
                        drawFlag(screenGraphics, gameType == 0 ? selectedTeams[1 - Board.homeIndex]
                                : (int) groupTeams[selectedTeams[1 - Board.homeIndex]], 162, 40, 0, false, true);
                        for (int side = 0; side < 2; side++) {
                            drawStars(16 + side * 125, 50 + panelOffsetY - -21, teamRating((side + Board.homeIndex) % 2), 5);
                        }
                    }
                    drawPanel(3, 104, 215, 53, 16777215, true);
                    screenGraphics.setColor(14209992);
                    screenGraphics.setColor(7380258);
                    screenGraphics.fillRect(24, 108, 80, 45);
                    screenGraphics.fillRect(114, 108, 80, 45);
                    screenGraphics.setColor(12237498);
                    screenGraphics.fillRect(3, 85, 215, 17);
                    rowY = 75 + fontHeights[1] + 5;
                    drawUnitSprite(102, rowY + 8, 75, 1, 1);
                    rowY += 6;
                    // Each side shows label 140 plus one digit of tossResult, and swapSides
                    // exchanges the digits. tossResult 2 gives 140 on the left and 141 on the
                    // right without a swap, and the reverse with one.
                    drawLabel(screenGraphics, 140 + (swapSides ? tossResult / 2 : tossResult % 2), 55, rowY + 6, 9, 0);
                    drawLabel(screenGraphics, 140 + (swapSides ? tossResult % 2 : tossResult / 2), 165, rowY + 6, 9, 0);
                    Assets.mascot.visible = true;
                    Assets.mascot.update();
                    int pose;
                    // The pose cycles over 400 frames in 8 steps of 50. Steps above 4 fold back as
                    // 8 - pose and mirror the figure, so step 6 shows pose 2 flipped. The second
                    // figure is always drawn with the opposite flip.
                    if ((pose = (frameCounter + 200) % 400 / 50) > 4) {
                        pose = 8 - pose;
                        Assets.mascot.flipped = true;
                    } else {
                        Assets.mascot.flipped = false;
                    }
                    Assets.mascot.setAnimation(pose + 64, false);
                    Assets.mascot.sprite.drawPlayer(screenGraphics, 67, 141, Assets.mascot.flipped,
                            Assets.mascot.animFrame, Assets.mascot.kitColors, Board.homeIndex);
                    Assets.mascot.sprite.drawPlayer(screenGraphics, 153, 141, !Assets.mascot.flipped,
                            Assets.mascot.animFrame, Assets.mascot.kitColors, Board.awayIndex);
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
                    if (previousScreen == 102 && needsRedraw) {
                        restoreBackground();
                    }
                    boolean fromMatch = previousScreen == 3;
                    // The screen is cleared unless it was entered from 3 with dirty2 unset. From 3
                    // the team badge replaces the flag.
                    if (dirty2 || previousScreen != 3) {
                        clearScreen();
                    }
                    if (needsRedraw) {
                        int team;
                        if (tournamentMode) {
                            team = selectionStep;
                        } else {
                            team = 0;
                        }
                        drawPanel(3, 26, 62, 55, 16777215, true);
                        if (!fromMatch) {
                            drawFlag(screenGraphics, gameType == 0 ? selectedTeams[team] : (int) groupTeams[selectedTeams[0]],
                                    26, 31, 0, fromMatch, true);
                        } else {
                            drawTeamBadge(Board.homeIndex, 26, 31);
                        }
                        drawText(screenGraphics, isHidden(selectedTeams[0]) ? getString(403) : sideNames[0], 35,
                                28 + panelOffsetY + 25, 0, 1, 0);
                        drawTeamInfo();
                        drawPanel(3, 82, 214, 79, 16777215, true);
                        Assets.menuArt.sprite.drawFrame(screenGraphics, 57, 0, 110, 142);
                        drawTactics();
                        drawPanel(68, 26, 149, 55, 16777215, true);
                    } else {
                        screenGraphics.setColor(16777215);
                        screenGraphics.fillRect(4, 82, 212, 53);
                    }
                    for (int row = 0; row < 2; row++) {
                        rowY = 25 + (row << 4);
                        if (row == cursor) {
                            drawButton(167, rowY + 7, row == 0 ? labels[0] : getString(144 + formationIndex), true);
                        } else {
                            drawButton(167, rowY + 7, row == 0 ? labels[0] : getString(144 + formationIndex), false);
                        }
                        drawLabel(screenGraphics, row == 0 ? 11 : 13, 70, rowY + 7, 0, 0);
                    }
                    drawStatBars(108, 75 + panelOffsetY + 2, 4, teamStats[0], 0, 1, 0);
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
                hintStringId = -1;
                drawBackground(bossRemaining == 1);
                clearScreen();
                drawPanel(2, 31, 217, 34, 16777215, true);
                drawPanel(2, 76, 217, 94, 16777215, true);
                if (!demoMode && background != null) {
                    hintStringId = 260;
                }
                if (showLineups && background != null) {
                    drawButton(110, 45, sideNames[lineupTeam], false);
                    drawFlag(screenGraphics, lineupTeam, 20, 45, 0, true, true);
                    drawUnitSprite(120, 45, 73, 4, 1);
                    // scrollY drops by one per frame so the listing scrolls up. Once the last line
                    // is above y 78 it restarts near the bottom. With 11 lines (143 pixels), that
                    // happens when scrollY falls below -65.
                    scrollY--;
                    // The home listing grows by one line for each substitution used: with
                    // substitutionsLeft 1, it shows 13 lines.
                    int lines = 11 + (lineupTeam == 0 ? 3 - substitutionsLeft : 0);
                    if (scrollY + lines * 13 < 78) {
                        scrollY = 166 - fontHeights[0] - 2;
                    }
                    byte[] order = new byte[16];
                    for (int idx = 0; idx < 16; idx++) {
                        order[idx] = (byte) idx;
                    }
                    // apply the substitutions made so far to the listing order
                    for (int idx = 0; idx < 3; idx++) {
                        // substitutions holds three pairs, at idx and idx + 3. Unused pairs are -1
                        // and are skipped. Only team 0's listing applies them.
                        if (substitutions[idx] != -1 && lineupTeam == 0) {
                            byte swap = order[substitutions[idx]];
                            order[substitutions[idx]] = order[substitutions[idx + 3]];
                            order[substitutions[idx + 3]] = swap;
                        }
                    }
                    for (int idx = 0; idx < lines; idx++) {
                        // Lines are drawn only between y 86 and 156 minus the font height minus 2,
                        // which is the visible part of the panel.
                        if (scrollY + idx * 13 >= 86 && scrollY + idx * 13 <= 156 - fontHeights[0] - 2) {
                            drawText(screenGraphics, new StringBuffer().append("").append(idx + 1).toString(), 15,
                                    scrollY + idx * 13 + 3, 0, 0, 0);
                            drawText(screenGraphics,
                                    idx < 11 ? getString(185 + Board.teams[lineupTeam].players[idx].position) : getString(398),
                                    35, scrollY + idx * 13 + 3, 0, 0, 0);
                            // The first 11 lines name the starters through the swapped order.
                            // Later lines name the player at substitutions[idx - 11].
                            drawText(screenGraphics,
                                    playerNames[lineupTeam][order[idx < 11 ? idx : (int) substitutions[idx - 11]]], 110,
                                    scrollY + idx * 13 + 3, 0, 1, 0);
                            drawText(screenGraphics, new StringBuffer().append("")
                                    .append(idx < 11 ? Board.teams[lineupTeam].players[idx].rating : benchValue)
                                    .append(getString(399)).toString(), 205, scrollY + idx * 13 + 3, 0, 2, 0);
                        }
                    }
                } else {
                    int homeFlag = gameType == 0 ? selectedTeams[Board.homeIndex]
                            : (int) groupTeams[selectedTeams[Board.homeIndex]];
                    Assets.matchArt.sprite.drawFrame(screenGraphics, 19, 0, 110, 31);
                    if (bossRemaining == 1) {
                        drawTeamBadge(Board.homeIndex, 39, 35);
                        drawText(screenGraphics, managerNames[Board.homeIndex], 26, 37 + smallFontHeights[0] - 3 - 2, 0, 1,
                                0);
                    } else {
                        drawFlag(screenGraphics, homeFlag, 39, 37, 0, false, true);
                        drawText(screenGraphics, teamNames[homeFlag], 20, 37 + smallFontHeights[0] - 3, 0, 1, 0);
                    }
                    int awayFlag = gameType == 0 ? selectedTeams[Board.awayIndex]
                            : (int) groupTeams[selectedTeams[Board.awayIndex]];
                    if (bossRemaining == 1) {
                        drawTeamBadge(1 - Board.homeIndex, 173, 35);
                        drawText(screenGraphics, managerNames[1 - Board.homeIndex], 154, 37 + smallFontHeights[0] - 3 - 2,
                                0, 1, 0);
                    } else {
                        drawFlag(screenGraphics, awayFlag, 173, 37, 0, false, true);
                        drawText(screenGraphics, teamNames[awayFlag], 154, 37 + smallFontHeights[0] - 3, 0, 1, 0);
                    }
                    drawText(screenGraphics, new StringBuffer().append("")
                            .append(swapSides ? Board.leftSide.goals : Board.rightSide.goals).append(" ")
                            .append(getString(393)).append(" ")
                            .append(swapSides ? Board.rightSide.goals : Board.leftSide.goals).toString(), 110, 38, 0, 1, 0);
                    int lines;
                    // With bossRemaining 100 only the 10 stat rows are listed. Otherwise the goal
                    // lines come first, then the stats. Demo mode removes 10 lines.
                    if (bossRemaining == 100) {
                        lines = 10;
                    } else if (Board.leftSide.goals + Board.rightSide.goals > 100) {
                        lines = 110;
                    } else {
                        lines = 10 + goalCount;
                    }
                    if (demoMode) {
                        lines -= 10;
                    }
                    int goals = goalCount;
                    if (--scrollY + lines * 13 < 78) {
                        scrollY = 156 - fontHeights[0] - 2;
                    }
                    for (int line = 0; line < lines; line++) {
                        // statIndex is negative on goal lines and counts the stat rows from 0
                        // after them. The string fetched here is replaced for goal lines.
                        int statIndex = line - goals;
                        if (scrollY + line * 13 >= 86 && scrollY + line * 13 <= 156 - fontHeights[0] - 2) {
                            String text = getString(statIndex + 226);
                            // Each goal uses a 6-byte record in goalLog: byte 1 identifies the
                            // player, byte 2 the side, and byte 3 the minute.
                            byte side = goalLog[line * 6 + 2];
                            if (line < goals) {
                                text = "";
                                if (goalLog[line * 6 + 2] == 0) {
                                    // For side 0 the player is found by matching byte 1 against
                                    // attribute offset 8 of each of the 16 records. If none
                                    // matches, the line starts empty. For the other side, byte 1
                                    // is the name index itself.
                                    for (int idx = 0; idx < 16; idx++) {
                                        if (goalLog[line * 6 + 1] == playerAttributes[0 + idx * 14 + 8]) {
                                            text = new StringBuffer().append(text).append(playerNames[0][idx]).append(" ")
                                                    .toString();
                                            break;
                                        }
                                    }
                                } else {
                                    text = new StringBuffer().append(text).append(playerNames[1][goalLog[line * 6 + 1]])
                                            .append(" ").toString();
                                }
                                // When bytes 0 and 2 differ, the line is drawn on the home or away
                                // side chosen by swapSides, and string 378 is appended.
                                if (goalLog[line * 6] != goalLog[line * 6 + 2]) {
                                    if (swapSides) {
                                        side = (byte) Board.awayIndex;
                                    } else {
                                        side = (byte) Board.homeIndex;
                                    }
                                    text = new StringBuffer().append(text).append(getString(378)).toString();
                                }
                                // A minute of -1 prints " 120' " followed by string 180. A minute
                                // of -2 prints no minute at all.
                                if (goalLog[line * 6 + 3] == -1) {
                                    text = new StringBuffer().append(text).append(" 120' ").append(getString(180)).toString();
                                } else if (goalLog[line * 6 + 3] != -2) {
                                    text = new StringBuffer().append(text).append(" ").append(goalLog[line * 6 + 3])
                                            .append("'").toString();
                                }
                            }
                            if (line > goals - 1) {
                                int homeValue = matchStats[Board.homeIndex][statIndex];
                                int awayValue = matchStats[Board.awayIndex][statIndex];
                                // Stat row 1 never shows less than the team's goal count.
                                if (statIndex == 1) {
                                    if (homeValue < Board.teams[Board.homeIndex].goals) {
                                        homeValue = Board.teams[Board.homeIndex].goals;
                                    }
                                    if (awayValue < Board.teams[1 - Board.homeIndex].goals) {
                                        awayValue = Board.teams[1 - Board.homeIndex].goals;
                                    }
                                }
                                // these two rows are shown as percentages of the row two further down
                                if (statIndex == 8 || statIndex == 9) {
                                    homeValue = matchStats[Board.homeIndex][statIndex + 2] == 0 ? 0
                                            : 100 * matchStats[Board.homeIndex][statIndex]
                                                    / matchStats[Board.homeIndex][statIndex + 2];
                                    awayValue = matchStats[Board.awayIndex][statIndex + 2] == 0 ? 0
                                            : 100 * matchStats[Board.awayIndex][statIndex]
                                                    / matchStats[Board.awayIndex][statIndex + 2];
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
                                        .append(statIndex > 7 ? '%' : ' ').toString(), 15, scrollY + line * 13, 0, 0, 0);
                                drawText(screenGraphics, new StringBuffer().append("").append(awayValue)
                                        .append(statIndex > 7 ? '%' : ' ').toString(), 205, scrollY + line * 13, 0, 2, 0);
                            }
                            if (line < goals) {
                                drawText(screenGraphics, text, side == Board.homeIndex ? 15 : 205, scrollY + line * 13, 0,
                                        side == Board.homeIndex ? 0 : 2, 0);
                            } else {
                                drawText(screenGraphics, text, 110, scrollY + line * 13, 0, 1, 0);
                            }
                        }
                    }
                }
                if (bossRemaining != 1) {
                    drawBarText(hintStringId != -1 ? hintStringId : 14, 0, 161, 220, 14082020);
                    if (gameType == 1 || gameType == 2 || gameType == 0 && !demoMode && connectionMode == 0) {
                        drawText(screenGraphics, new StringBuffer().append(getString(717)).append(" ").append(earnedPoints)
                                .append(" ").append(getString(716)).toString(), 110, 192, 0, 1, 2);
                    }
                }
                drawSoftKeys(8, false, true);
                needsRedraw = false;
                flushScreen();
                break;
            case 107:
                musicChanged = true;
                // This screen resets the volume to its minimum and hands over to screen 50 on the
                // same frame.
                volume = volumeMin;
                changeScreen(50);
                break;
            case 110:
                flushScreen();
                // skipFrame drops exactly one frame after the flush and is then cleared.
                if (skipFrame) {
                    skipFrame = false;
                    break;
                }
                if (!inMenu) {
                    drawBackground(false);
                    clearScreen();
                    if (needsRedraw) {
                        drawPanel(9, 86, 202, 70, 16777215, true);
                        // Before the season starts, or with a negative stage, only the first entry
                        // exists, so the cursor is pinned to it.
                        if (!seasonStarted || stage < 0) {
                            cursor = 0;
                        }
                        if (cursor == 0 && !skipPanel) {
                            if (seasonStarted && stage >= 0) {
                                // Label 215 is used for competitions below 3 and 217 for the rest.
                                // The same offset picks strings 216 or 218 at 1160.
                                drawLabel(screenGraphics, 215 + ((competition < 3 ? 0 : 1) << 1), 110, 96, 1, 0);
                                drawLabel(screenGraphics, 219, 110, 114, 1, 0);
                                drawParagraph(wrapText(getString(220), 182), 110, 132, 11, 1, -1);
                            } else {
                                drawLabel(screenGraphics, 215 + ((competition < 3 ? 0 : 1) << 1), 110, 114, 1, 0);
                            }
                        } else if (!skipPanel) {
                            if (seasonStarted && stage >= 0) {
                                drawFlag(screenGraphics, groupTeams[selectedTeams[0]], 105,
                                        105 + fontHeights[0] - smallFontHeights[0] - 12 + 11, 0, false, true);
                                drawTeamShirt(0, groupTeams[selectedTeams[0]], 0);
                                drawText(screenGraphics, sideNames[0], 110, 136, 0, 1, 0);
                            } else {
                                drawParagraph(wrapText(getString(216 + ((competition < 3 ? 0 : 1) << 1)), 182), 110, 114, 11,
                                        1, -1);
                            }
                        } else {
                            skipPanel = false;
                        }
                    }
                    if (seasonStarted && stage >= 0) {
                        buttonIds = new int[]{162, 163};
                    } else {
                        buttonIds = new int[]{162};
                    }
                    drawList(screenGraphics, 110, 38, seasonStarted && stage >= 0 ? 2 : 1, cursor, buttonIds);
                    drawSoftKeys(65 + competition, true, stage != -1 && seasonStarted || cursor == 0);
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
                    drawPanel(6, 39, 208, 113, 16777215, true);
                    animTicks++;
                    drawLoadingBar();
                    drawSoftKeys(201, false, true);
                    drawParagraph(new StringBuffer().append(getString(404)).append(getString(65 + competition))
                            .append(getString(405)).toString(), 110, 68, 12, 1, -1);
                    flushScreen();
                    break;
                }
            case 113:
                drawBackground(false);
                clearScreen();
                drawEndingScene();
                // For the first 55 animation ticks the soft keys use string 439. After that the
                // victory music is requested every frame until currentTrack reports 6.
                if (animTicks < 55) {
                    drawSoftKeys(439, false, true);
                } else {
                    if (playVictoryMusic) {
                        playSound(6);
                        if (currentTrack == 6) {
                            playVictoryMusic = false;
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
                hintStringId = -1;
                // Scorers take priority once a stage is played or the tournament is finished. The
                // trophy follows for stage 3 and up, except in game type 2 or on screen 126.
                // Otherwise the final result is shown.
                if (scorerCount > 0 && (stage > 0 || finished)) {
                    drawScorers();
                } else if (stage >= 3 && gameType != 2 && screenId != 126) {
                    drawTrophyAward();
                } else {
                    drawFinalResult();
                    if (isKeyDown(8448)) {
                        playSound(9);
                    }
                }
                if (stage > 0 || finished) {
                    drawBarString(new StringBuffer().append(getString(260)).append(" - ").append(getString(14)).append(" ")
                            .append(hintStringId != -1 ? getString(hintStringId) : "").toString(), 0, 161, 220, 14082020);
                }
                drawSoftKeys(5 + (competition <= 2 ? 0 : 1), screenId != 126, true);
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
                drawSoftKeys(5 + (competition <= 2 ? 0 : 1), true, true);
                needsRedraw = false;
                flushScreen();
                break;
            case 119:
                if (restartMusic) {
                    try {
                        Thread.sleep(200L);
                    } catch (Exception ignored) {}
                    // 400 is Player.STARTED, so the track is restarted only when one is set and
                    // the player exists but is not already running. restartMusic is cleared either
                    // way.
                    if (currentTrack >= 0 && musicPlayer != null && musicPlayer.getState() != 400) {
                        playSound(6);
                    }
                    restartMusic = false;
                }
                flushScreen();
                if (!inMenu) {
                    drawBackground(false);
                    clearScreen();
                    drawTextPage(279, 38);
                    Assets.menuArt.sprite.drawFrame(screenGraphics, 108, 0, 110, 24);
                    Assets.menuArt.sprite.drawFrame(screenGraphics, 109, 0, 110, 44 + panelHeight + 10);
                    drawBarText(728, 0, 161, 220, 14476778);
                    drawSoftKeys(39, true, false);
                    needsRedraw = false;
                } else {
                    inMenu = false;
                }
                if (screenId != 124 && tick - lastRedrawTick <= 2) {
                    needsRedraw = true;
                    dirty2 = true;
                }
                break;
            case 120:
                musicChoice = musicDefault;
                if (previousScreen == 101 && needsRedraw) {
                    restoreBackground();
                }
                flushScreen();
                if (!inMenu) {
                    if (dirty2) {
                        drawBackdrop();
                        clearScreen();
                        dirty2 = false;
                    }
                    int linked = connectionMode != 2 && connectionMode != 6 && !tournamentMode ? 0 : 1;
                    // Rows: with autoSort, 4 when unlinked and 2 when linked or in a tournament;
                    // without autoSort, 8.
                    int rows = autoSort ? linked == 0 && !tournamentMode ? 4 : 2 : 8;
                    if (!tournamentMode && linked == 0) {
                        buttonIds = new int[]{71, 72, 73, 74, 93, 94, 76, 78};
                    } else {
                        buttonIds = new int[]{73, 74};
                    }
                    // top is 88 - rows * 8 + 18. Eight rows start at y 42 and four at y 74.
                    int top = 88 - (rows << 3) - 10 + 28;
                    // When arriving from screens 101, 119, 231 or 232, or from 121 without
                    // autoSort, the panel is two rows shorter. The arrow frames are then drawn
                    // instead, each highlighted while the cursor is on entry 76 or 78.
                    if (previousScreen != 101 && (previousScreen != 121 || autoSort) && previousScreen != 232
                            && previousScreen != 231 && previousScreen != 119) {
                        drawPanel(2, top, 216, rows * 14 + 4, 16777215, true);
                    } else {
                        drawPanel(2, top, 216, (rows - 2) * 14 + 4, 16777215, true);
                        int upHighlight = 0;
                        if (buttonIds[cursor] == 76) {
                            upHighlight = 1;
                        }
                        Assets.menuArt.sprite.drawFrame(screenGraphics, upHighlight + 54, 0, 72, rowY - 20);
                        int downHighlight = 0;
                        if (buttonIds[cursor] == 78) {
                            downHighlight = 1;
                        }
                        Assets.menuArt.sprite.drawFrame(screenGraphics, downHighlight + 54, 0, 72, rowY - 2);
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
                                    drawLabel(screenGraphics, buttonIds[row], 110, rowY - -2 + 1, 9, 0);
                                    break;
                                }
                            case 78:
                                {
                                    drawLabel(screenGraphics, buttonIds[row], 110, rowY - -2 + 4, 9, 0);
                                    break;
                                }
                            default:
                                {
                                    drawLabel(screenGraphics, buttonIds[row], 6, rowY - -2 - 5, 8, 0);
                                    break;
                                }
                        }
                        if (buttonIds[row] == 71 || buttonIds[row] == 72 || buttonIds[row] == 73 || buttonIds[row] == 74) {
                            // Entries 71 and 72 show musicChoice and effectsChoice when unlinked,
                            // and the live musicOn and effectsOn when linked. Entries 73 and 74
                            // always show the live flags. Label 212 means on, 213 off.
                            int enabled = buttonIds[row] == 71 && (linked != 0 ? musicOn : musicChoice)
                                    || buttonIds[row] == 72 && (linked != 0 ? effectsOn : effectsChoice)
                                    || buttonIds[row] == 73 && musicOn || buttonIds[row] == 74 && effectsOn ? 1 : 0;
                            drawLabel(screenGraphics, 212 + (enabled != 0 ? 0 : 1), 137, rowY - 3, 9, 0);
                        }
                        if (buttonIds[row] == 93 || buttonIds[row] == 94) {
                            String value = " ";
                            switch (buttonIds[row]) {
                                case 93:
                                    value = new StringBuffer().append("").append(durations[durationOption]).append(" ")
                                            .append(getString(440)).toString();
                                    break;
                                case 94:
                                    value = getString(107 + skillLevel);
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
                    drawTextPage(298, 75);
                    drawSoftKeys(75, true, false);
                    drawTabs(77, 75, 1);
                    needsRedraw = false;
                } else {
                    inMenu = false;
                }
                Assets.menuArt.sprite.drawFrame(screenGraphics, 108, 0, 110, 58);
                Assets.menuArt.sprite.drawFrame(screenGraphics, 109, 0, 110, 140);
                break;
            case 123:
                dialogStyle = 2;
                drawBackground(false);
                clearScreen();
                if (needsRedraw) {
                    drawPanel(2, 18, 220, !victory && !finalReached ? 140 : 144, 16777215, true);
                    int textX = 8;
                    int align = 0;
                    if (!victory && !finalReached && !tournamentMode) {
                        drawParagraphAt(wrapText(getString(269 + messageIndex), 212), 111, 37, fontHeights[0], 1, 0, -1);
                    } else {
                        String text;
                        if (tournamentMode) {
                            textX = 110;
                            align = 1;
                            text = wrapText(getString(744), 167);
                        } else {
                            // Competition 4 adds 3, the same offset as competition 3, so both
                            // share one message. The other competitions add their own number.
                            text = wrapText(getString(269 + messageIndex + (competition == 4 ? competition - 1 : competition)),
                                    207);
                        }
                        drawParagraphAt(text, textX, 25, fontHeights[0], align, 0, -1);
                    }
                }
                if (demoMode) {
                    drawSoftKeys(34, true, true);
                } else {
                    drawSoftKeys(266 + (!victory && !finalReached ? 0 : 1), true, true);
                }
                needsRedraw = false;
                if (isKeyDown(8448)) {
                    playSound(9);
                    if (tournamentMode) {
                        changeScreen(103);
                        break;
                    }
                    // Confirming goes to screen 122 after a plain message, and to 102 after a
                    // victory or final. In tournament mode it goes to 103.
                    changeScreen(!victory && !finalReached ? 122 : 102);
                    break;
                }
                if (isKeyDown(4096)) {
                    playSound(9);
                    inMenu = false;
                    drawPending = true;
                    dirty = true;
                    changeScreen(returnScreen);
                }
                break;
            case 124:
                needsRedraw = true;
                dirty2 = true;
                flushScreen();
                // skipConfirmFrame drops exactly one frame, and dirty2 stays set so the following
                // frame clears the screen.
                if (skipConfirmFrame) {
                    skipConfirmFrame = false;
                    dirty2 = true;
                    break;
                }
                if (!inMenu) {
                    drawBackdrop();
                    clearScreen();
                    buttonIds = new int[]{198, 199};
                    // The backdrop image is redrawn at every second row from y 0 to 174, 88 draws
                    // in all, before the panel goes on top.
                    if (dimBackground && frameIndex == 0) {
                        for (int y = 0; y < 176; y += 2) {
                            screenGraphics.drawImage(backdropImage, 0, y, 0);
                        }
                        drawPanel(18, 70, 183, 36, 16777215, true);
                        drawLabel(screenGraphics, 280, 110, 140, 9, 0);
                        drawFadeBand(0, 140, 220, 0, 30);
                    } else {
                        drawList(screenGraphics, 110, 64, 2, cursor, buttonIds);
                        // This string id pairs with the menu entries. frameIndex 0 or 1 selects
                        // string 158 or 159. In linked modes 2 and 6, frameIndex 0 uses 161
                        // instead, the id that replaces 158 in the compact linked menu.
                        drawQuestion(connectionMode != 2 && connectionMode != 6 || frameIndex != 0
                                ? new StringBuffer().append(getString(158 + frameIndex)).append("?").toString()
                                : new StringBuffer().append(getString(161)).append("?").toString());
                    }
                } else {
                    inMenu = false;
                }
                needsRedraw = false;
                if (screenId != 124 && tick - lastRedrawTick <= 2) {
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
                    switch (optionsPage) {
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
                    drawSoftKeys(32 + optionsPage, true, true);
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
                    // Coming from screen 231, the soft keys use confirmStringId and the paragraph
                    // uses string 703.
                    if (previousScreen == 231) {
                        hintId = confirmStringId;
                    }
                    drawSoftKeys(hintId, false, true);
                    drawPanel(9, 114, 202, 42, 16777215, true);
                    // The paragraph depends on where the dialog was opened. Returning to 110 from
                    // anywhere but 3 shows 220, from 3 shows 427, and any other origin shows 426.
                    if (returnScreen == 110 && previousScreen != 3) {
                        drawParagraph(wrapText(getString(220), 182), 110, 134, 11, 1, -1);
                    } else if (previousScreen == 231) {
                        drawParagraph(wrapText(getString(703), 182), 110, 134, 11, 1, -1);
                    } else if (previousScreen == 3) {
                        drawParagraph(wrapText(getString(427), 182), 110, 134, 11, 1, -1);
                    } else {
                        drawParagraph(wrapText(getString(426), 182), 110, 134, 11, 1, -1);
                    }
                    needsRedraw = false;
                    break;
                }
                inMenu = false;
                break;
            case 212:
                needsRedraw = true;
                drawBackdrop();
                betterStats = 0;
                if (comparedPlayer != -1) {
                    int base = 0 + cursor * 14;
                    int otherBase = 0 + comparedPlayer * 14;
                    // Same stat comparison as on screen 51: bit n means the cursor player is lower
                    // than the compared player on attributeOrder[n].
                    for (int stat = 0; stat < 6; stat++) {
                        if (playerAttributes[base + attributeOrder[stat]] < playerAttributes[otherBase + attributeOrder[stat]]) {
                            betterStats |= (byte) (1 << stat);
                        }
                    }
                }
                if (!autoSort) {
                    clearScreen();
                }
                if (statsImage == null) {
                    try {
                        imageBuffer = new int[486];
                        statsImage = loadImage(getString(461), 0);
                        imageBuffer = null;
                    } catch (Exception ignored) {}
                }
                drawPlayerCard();
                if (tournamentMode) {
                    new StringBuffer().append(getString(735 + selectionStep)).append(" ").append(getString(21)).toString();
                } else {
                    getString(20);
                }
                drawBarText(20, 0, 161, 220, 14082020);
                // The third argument is false while autoSort or waitingForPeer is set. In
                // tournament mode it is also false until a player to compare has been chosen.
                drawSoftKeys(180, true, !autoSort && !waitingForPeer && (!tournamentMode || comparedPlayer != -1));
                needsRedraw = false;
                if ((gameType == 1 || gameType == 2) && waitingForPeer) {
                    drawPanel(1, 66, 218, 44, 16777215, true);
                    drawParagraph(getString(718), 110, 74, 11, 1, -1);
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
                if (showShopMessage) {
                    drawPanel(1, 66, 218, 44, 16777215, true);
                    drawParagraph(getString(704), 110, 74, 11, 1, -1);
                    flushScreen();
                }
                if (showShopMessage && !drawPending) {
                    break;
                }
                if (drawPending) {
                    drawPending = false;
                }
                musicChoice = musicDefault;
                if (previousScreen == 101 && needsRedraw) {
                    restoreBackground();
                }
                flushScreen();
                if (!inMenu) {
                    if (dirty2 || previousScreen != 3) {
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
                    Assets.menuArt.sprite.drawFrame(screenGraphics, 108, 0, 110, 42);
                    // scrollTop follows the cursor so it stays inside the 4-line window. With
                    // cursor 6 and scrollTop 2, scrollTop becomes 3.
                    while (cursor >= scrollTop + 4) {
                        scrollTop++;
                    }
                    while (cursor - scrollTop < 0) {
                        scrollTop--;
                    }
                    for (int line = scrollTop; line < 4 + scrollTop; line++) {
                        screenGraphics.setClip(0, 0, 220, 176);
                        rowY = 62 + (line - scrollTop) * 24;
                        screenGraphics.setColor(16185078);
                        screenGraphics.fillRect(5, rowY - 4, 210, 22);
                        if (line == cursor) {
                            screenGraphics.setColor(5812248);
                            screenGraphics.drawRect(4, rowY - 4 - 1, 211, 23);
                            screenGraphics.drawRect(5, rowY - 4, 209, 21);
                            Assets.menuArt.sprite.drawFrame(screenGraphics, 111, 0, 214, rowY - -2);
                        } else {
                            Assets.menuArt.sprite.drawFrame(screenGraphics, 110, 0, 214, rowY - -2);
                        }
                        rowY += 6;
                        drawText(screenGraphics, teamNames[buttonIds[line]], 36, rowY - -2 + 1, 0, 8, 0);
                        drawFlag(screenGraphics, buttonIds[line], 16, rowY - 4, 0, false, true);
                        // Bit n of ownedItems marks line n as owned.
                        if ((ownedItems & 1 << line) != 0) {
                            Assets.menuArt.sprite.drawFrame(screenGraphics, 74, 0, 66, rowY - 4);
                        }
                    }
                    // rowY still holds the last drawn line's position, so this frame sits just
                    // below the list.
                    Assets.menuArt.sprite.drawFrame(screenGraphics, 109, 0, 110, rowY + 22);
                    if (showShopMessage && !drawPending) {
                        drawSoftKeys(76, true, false);
                    } else {
                        drawSoftKeys(76, true, true);
                    }
                    drawTabs(700, 701, 1);
                    needsRedraw = false;
                    Assets.menuArt.sprite.drawFrame(screenGraphics, 112, 0, 165, 6);
                    drawScore();
                    break;
                }
                inMenu = false;
                break;
            case 232:
                if (dirty2 || previousScreen != 3) {
                    drawBackground(autoSort);
                    drawBackdrop();
                    clearScreen();
                }
                buttonIds = new int[8];
                for (int item = 0; item < 8; item++) {
                    buttonIds[item] = item + 706;
                }
                drawPanel(2, 42, 216, 119, 16777215, true);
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
                    if (achievementFlags[item] != 1) {
                        Assets.menuArt.sprite.drawFrame(screenGraphics, 74, 0, 6, rowY - 8);
                    }
                    // On the cursor row, text wider than 35 pixels goes through drawBarText
                    // clipped to the row. Other rows use a plain label.
                    if (item == cursor && textWidth(getString(buttonIds[item])) > 35) {
                        screenGraphics.setClip(5, rowY - 4 - 8, 210, 14);
                        drawBarText(buttonIds[item], 19, rowY - 2, 206, 0);
                    } else {
                        screenGraphics.setClip(5, rowY - 4 - 7, 210, 14);
                        drawLabel(screenGraphics, buttonIds[item], 20, rowY - 2, 8, 0);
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
        frameCounter++;
    }

    /**
     * Prints cash with a leading space at x 180, y 6, next to the frame drawn just before this
     * call.
     */
    private static void drawScore() {
        drawText(screenGraphics, new StringBuffer().append(" ").append(cash).toString(), 180, 6, 0, 0, 0);
    }
}
