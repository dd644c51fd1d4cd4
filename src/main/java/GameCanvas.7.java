import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * All state is static and shared across screens. processState reads presses through isKeyDown and
 * moves between screens with changeScreen or setScreen, so fields set on one screen are read on
 * the next.
 */
public final class GameCanvas extends Canvas implements Runnable
{
    private static int resumeFlag = 0;
    private static int choiceIndex;
    /**
     * modeIndex 2 goes with lives 5 and speedLevel 5, the preset that screens 102 and 104 restore
     * together with it.
     */
    private static int modeIndex = 2;
    public static int lives = 5;
    public static int speedLevel = 5;
    public static String[] labels = new String[2];
    private static boolean isSimulated = false;
    private static int scrollStep = 2;
    private static int startupStage = 0;
    public static int scoreLeft = 0;
    public static int frameCounter3 = 0;
    private static boolean needsRedraw = false;
    private static int[] buttonIds;
    private static int tilePhase = 1;
    private static int lineHeight = 1;
    private static int maxShift = 5;
    private static int minOffset = -5;
    private static int shiftY = -3;
    private static int tickOffset;
    private static boolean exitRequested2 = false;
    private static boolean soundOn = false;
    private static int cursorOffset = 12;
    private static int barWidth = 220 - (GameCanvas.barX2 << 1);
    private static int noSelection = -1;
    private static int barWidth2 = 100;
    private static int barHeight = 141;
    private static int[] barColors;
    private static int animOffset;
    private static int animTimer;
    private static boolean extraEntryEnabled;
    public static int phase;
    public static long lastTickTime;
    private static long startTime;
    private static long lastInputTime;
    private static long lastFpsTime;
    public static int gameState;
    private static int currentScreen;
    private static boolean active;
    private static int cursorY;
    private static Graphics screenGraphics;
    public static String statusText;
    private static Sprite bgSprite;
    private static Sprite hudSprite;
    static int pendingCommand;
    static Panel currentLevel;
    static boolean dirty3;
    private static byte[] packedData;
    private static byte[][] boardCells;
    private static int cursorRow;
    private static int cursorCol;
    private static int colBase;
    private static int rowBase;
    private static int minCol;
    private static int maxCol;
    private static int[] cursorHistory;
    private static byte[] extraBytes;
    private static boolean autoSolve;
    public static int screenId;
    private static int previousState;
    public static int defaultSpeed;
    private static int pendingSub;
    private static boolean isLocked;
    private static int gameMode;
    private static Image backBuffer;
    private static Image backgroundImage;
    private static Sprite alertSound;
    public static int difficulty3;
    private static boolean isReady;
    private static int lastButton;
    static int[] counters;
    private static int hoverIndex2;
    private static String currentLine;
    private static int firstSlot;
    private static boolean isMuted;
    private static int subMenuIndex;
    public static boolean dirty4;
    public static byte[] cardRanks;
    public static byte[] answers;
    public static int prevMode;
    public static int prevFlag;
    public static int savedFlag;
    private static Actor inputMapper;
    private static byte[] backupRanks;
    private static int scrollOffset;
    private static boolean isCompact;
    private static boolean isPreview;
    private static int barRight;
    private static int bottomLine;
    private static boolean isRotated;
    private static String[] labels2;
    private static boolean isLoading;
    public static boolean answering;
    private static int hoverIndex;
    private static int cachedCode;
    private static boolean bossSpawned;
    private static boolean canShowMenu;
    private static boolean isRestarting2;
    private static boolean isBossActive;
    private static boolean drawPending;
    private static boolean fullRedraw;
    private static int cash;
    private static int savedTheme;
    public static boolean compactMode;
    private static boolean isLocked2;
    private static boolean hasBattle;
    private static boolean isNewGame;
    private static boolean isEnemyAlive;
    private static byte[] chosenFlags;
    private static boolean isAnimating;
    private static boolean hasLineText;
    private static boolean bonusEnabled;
    private static boolean inMenu;
    private static int lastKeyMask;
    private static int animFrames;
    private static boolean isClickable;
    private static int cursor;
    private static int savedCursor;
    private static int lastSelected;
    private static int cursorGroup;
    private static int selectedIndexB;
    private static boolean isSelectingItem;
    private static int boardPos;
    private static int levelIndex;
    private static int savedLevel;
    private static int cursorStep;
    private static int[] choiceIds;
    static boolean demoMode;
    private static int jumpForce;
    private static int friction;
    public static int bossRemaining;
    private static short[] blockStarts;
    static int mapSize;
    private static int hudRow;
    private static int coins;
    static int offsetX;
    static int langCode;
    public static boolean isFrameReady;
    static boolean clipReset;
    private static boolean canPause;
    private static boolean canLoad;
    public static int shiftX;
    public static int shiftY2;
    public static int connectionMode;
    private static int colorA;
    private static int bottomColorIndex;
    private static int colorAIndex;
    private static int blinkTicks;
    private static int maxSlotCount;
    public static byte[] gameMap;
    private static byte[] paletteIndices;
    private static boolean canContinue;
    private static boolean canResume;
    public static Player musicPlayer;
    public static int playerState;
    public static int difficulty;
    private static byte[] timeLimits;
    private static int timeLeftMs;
    private static boolean isTimerRunning;
    private static boolean isTimerVisible;
    private static byte[][] boardCells2;
    private static byte[] cellLinks;
    private static byte[] chunkFive;
    private static short[] lineOffsets;
    private static byte[] assignment;
    private static byte[] countBuffer;
    private static int choiceCount;
    private static int activeCount;
    private static int currentCell;
    private static int targetCell;
    private static byte checksum;
    private static boolean isBlocked;
    private static int boardCellCount;
    public static int playMode;
    private static boolean animating;
    private static boolean allowSameItem;
    private static boolean bonusActive;
    private static int cursorMin;
    private static int cursorIndex;
    private static int cursorBase;
    private static int chapter;
    private static boolean canSave;
    private static int flagMask;
    public static boolean flipped;
    private static boolean canBack;
    private static byte[] positionSlots;
    private static int buildStage;
    private static byte[] bossBytes;
    private static int recordFlags;
    private static byte[] recordHeader;

    // Handles key input for the screen given by screenId.
    private static void processState() {
		switch (screenId) {
		case 15:
			if (isKeyDown(8448)) {
				canContinue = (cursor == 0);
				canResume = canContinue;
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
					changeScreen(isSimulated ? 3 : 105);
					fullRedraw = true;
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
					animFrames = 64;
					needsRedraw = true;
				} else {
					if (isKeyDown(1) && !hasBattle) {
						playSound(10);
						if (cursor == firstSlot) {
							firstSlot = (firstSlot == 0) ? 9 : (firstSlot - 1);
						}

						cursor = wrapIndex(--cursor, 16);
						animFrames = 64;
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
			if (isKeyDown(8192) && !isSimulated || isKeyDown(256) && !hasBattle) {
				if (isKeyDown(256)) {
					playSound(9);

					// Entries 11..15 carry a chosenFlags byte at cursor - 11. In simulated play
					// flagged entries cannot be picked, and neither can any entry whose cardRanks
					// value reaches 16. The break leaves the whole case, skipping the redraw and
					// the 512 check.
					if (isSimulated && cursor >= 11 && chosenFlags[cursor - 11] == 1 || cardRanks[cursor] >= 16) {
						break;
					}

					if (hoverIndex2 == -1) {
						hoverIndex2 = cursor;
					} else {
						if (hoverIndex2 != cursor) {
							swapPlayers(hoverIndex2, cursor);
							// Entries from 11 up read a role from the low three bits of byte 7 of
							// their 14-byte gameMap record; entry 12 reads byte 175. Lower entries
							// read the team player's role.
							boolean firstIsZero = (hoverIndex2 >= 11) ? ((gameMap[7 + hoverIndex2 * 14] & 7) == 0)
									: (Match.teams[0].players[hoverIndex2].role == 0);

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
								if (!isSimulated) {
									if (hoverIndex2 < 11) {
										if (cursor >= 11) {
											if (Match.Player2.players[hoverIndex2].cardState == 2) {
												chosenFlags[cursor - 11] = 1;
												Match.Player2.players[hoverIndex2].cardState = 0;
											} else {
												if (chosenFlags[cursor - 11] == 1) {
													chosenFlags[cursor - 11] = 0;
													Match.Player2.players[hoverIndex2].cardState = 2;
												}
											}
										}
									} else {
										if (hoverIndex2 >= 11 && cursor < 11) {
											if (Match.Player2.players[cursor].cardState == 2) {
												chosenFlags[hoverIndex2 - 11] = 1;
												Match.Player2.players[cursor].cardState = 0;
											} else {
												if (chosenFlags[hoverIndex2 - 11] == 1) {
													chosenFlags[hoverIndex2 - 11] = 0;
													Match.Player2.players[cursor].cardState = 2;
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
					hasBattle = (hasMatchedTile() && !isSimulated && (playMode == 1 || playMode == 2));

					if (!hasBattle) {
						connectionMode = 0;
						hoverIndex2 = -1;
						firstSlot = 0;
						if (chapter == 2 && choiceCount >= 3 && !canSave) {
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

			if (playerState == 2) {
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

					if (extraEntryEnabled)
						cursor = 7;
					else
						cursor = 4;
					break;
				case 6:
					playSound(10);

					if (extraEntryEnabled)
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

					if (extraEntryEnabled)
						cursor = 7;
					else
						cursor = 6;
					break;
				case 4:
					playSound(10);

					if (extraEntryEnabled)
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
					if (playerState != 6) {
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
					if (Match.deviceRole == 0) {
						Match.controlledTeam = 2;
					} else {
						Match.controlledTeam = 1;
					}

					if (playerState == 6) {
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
						if (extraEntryEnabled) {
							if (playerState == 6) {
								stopTrack();
							}
							// Sleeps one second in this call before SleepTask starts on its own
							// thread.
							Thread.sleep(1000L);
							Thread newThread = new Thread(new SleepTask());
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
					savedLevel = levelIndex;
					changeScreen(lastButton);
					saveOrLoadGame(true);
				} else {
					if (playMode == 0) {
						modeIndex = 2;
						lives = 5;
						speedLevel = 5;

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
					timeLeftMs = (timeLimits[levelIndex] * 60 * 1000);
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
						savedLevel = levelIndex;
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
			// compactMode, a 256 or 8192 press on an entry that isLockedEntry rejects reaches the
			// compact confirm code below. Everything else is navigation and ends at the break.
			if ((!isKeyDown(256)) && ((!isKeyDown(8192)) || (playMode != 0)) || compactMode) {
				if (!isKeyDown(256) && !isKeyDown(8192) || !compactMode
						|| isLockedEntry(boardCells[cursorRow][cursorCol])) {
					if (isKeyDown(4096)) {
						playSound(9);
						inMenu = true;
						needsRedraw = true;
						fullRedraw = true;
						drawPending = true;
						inMenu = false;
						if (autoSolve) {
							changeScreen(101);
							return;
						}
						if (cursorStep > 0) {
							cursorStep--;
							// cursorHistory keeps one row/column pair per step, at 2 * step and 2
							// * step + 1. Step 1 uses indices 2 and 3.
							cursorRow = cursorHistory[(cursorStep << 1)];
							cursorCol = cursorHistory[((cursorStep << 1) + 1)];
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
				cursorHistory[(cursorStep << 1)] = cursorRow;
				cursorHistory[(cursorStep << 1) + 1] = cursorCol;
				choiceIds[cursorStep] = boardCells[cursorRow][cursorCol];
				if (cursorStep == 0 && connectionMode != 2 && connectionMode != 2) {
					cursorStep++;

					colBase = (cursorCol / 8 << 3);
					cursorRow = 2;
					cursorCol = 2;
					colBase = 0;

					cursorHistory[2] = cursorRow;
					cursorHistory[3] = cursorCol;

					choiceIds[1] = boardCells[cursorRow][cursorCol];
					loadCharacter(cursorStep, choiceIds[1], 0);
					return;
				}
				break;
			}

			if (playerState == 6 && autoSolve) {
				try {
					stopTrack();
				} catch (Exception ignored) {
				}
			}

			if (!isLockedEntry(boardCells[cursorRow][cursorCol])) {
				playSound(9);
			}
			inMenu = true;

			if (!isLockedEntry(boardCells[cursorRow][cursorCol])) {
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

					updateDraw();
				} else {
					if (isLockedEntry(boardCells[cursorRow][cursorCol])) {
						break;
					}
					cursorHistory[(cursorStep << 1)] = cursorRow;
					cursorHistory[(cursorStep << 1) + 1] = cursorCol;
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

						cursorHistory[2] = cursorRow;
						cursorHistory[3] = cursorCol;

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
				colorAIndex = randomRange2(4474111);
				bottomColorIndex = 16776960;
				blinkTicks = randomRange2(16776960);
				if (demoMode) {
					connectionMode = 0;
					pendingCommand = randomRange(0, 1);
					try {
						if (canContinue) {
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
					speedLevel = 5;
					changeScreen(105);
				}

				// Ranks reset to 0..15 in order. answers survives later passes because prevMode
				// stays 3 from here on, and the previous prevFlag moves to savedFlag.
				for (int rank = 0; rank < 16; rank++) {
					cardRanks[rank] = backupRanks[rank] = (byte) rank;
				}
				if (prevMode != 3) {
					for (int rank = 0; rank < answers.length; rank++) {
						answers[rank] = -1;
					}
				}
				dirty4 = false;
				answering = false;
				savedFlag = prevFlag;
				prevMode = 3;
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
				if (!isKeyDown(8448) || !isSimulated) {
					playSound(9);
				}
				lastKeyMask = currentScreen;
				inMenu = true;

				isBossActive = true;
				// Presets other than 2 derive the bias from the sliders, doubled. The shift
				// applies after the subtraction, so lives 7 gives (5 - 7) << 1 = -4 and speedLevel
				// 3 gives (3 - 5) << 1 = -4.
				if (modeIndex == 2) {
					Match.Player2.biasX = jumpForce;
					Match.Player2.biasY = friction;
				} else {
					Match.Player2.biasX = (5 - lives << 1);
					Match.Player2.biasY = (speedLevel - 5 << 1);
				}

				if ((isKeyDown(8448)) && (!isSimulated)) {
					changeScreen(isSimulated ? 3 : 51);

					subMenuIndex = 0;
					if (!isSimulated) {
					}
				} else {
					if (isKeyDown(4096)) {
						lastButton = 105;
						changeScreen(isSimulated ? 3 : playMode == 0 ? 102 : 139);
						fullRedraw = true;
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

				Match.Player2.applyFormation(scoreLeft);

				needsRedraw = true;
			}
			if (cursor == 1) {
				modeIndex = moveCursor(64, 4, modeIndex, 5, true);

				// Every preset keeps lives + speedLevel at 10: 0+10, 3+7, 5+5, 7+3 and 10+0.
				if (modeIndex == 4) {
					speedLevel = 0;
					lives = 10;
				} else {
					if (modeIndex == 3) {
						speedLevel = 3;
						lives = 7;
					} else {
						if (modeIndex == 2) {
							lives = 5;
							speedLevel = 5;
						} else {
							if (modeIndex == 1) {
								speedLevel = 7;
								lives = 3;
							} else {
								if (modeIndex == 0) {
									speedLevel = 10;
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
				// so speedLevel stays in 0..10 too.
				speedLevel = (10 - lives);
			} else {
				if (cursor == 3) {
					if ((isKeyDown(4)) && (speedLevel < 10)) {
						speedLevel = (speedLevel + 1);
					} else {
						if ((isKeyDown(64)) && (speedLevel > 0)) {
							speedLevel = (speedLevel - 1);
						}
					}
					// Mirror of the lives edit; lives follows so the sum stays 10.
					lives = (10 - speedLevel);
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

					Match.Player2.mirrored = (!Match.Player2.mirrored);
					Match.Opponent.mirrored = (!Match.Opponent.mirrored);

					setScreen(4);

					Match.placeBall(2, Match.kickoffTeam, 0, 1536);
					resumeMatch();
					return;
				}
				if (playMode == 0) {
					// bossBytes holds three counters per id. Offset 0 counts matches where Player2
					// scored more, 1 counts equal scores, and 2 counts the rest.
					if ((Match.Player2.goals > Match.Opponent.goals) && (bossBytes[3 * choiceIds[0]] < 255))
						bossBytes[3 * choiceIds[0]] = (byte) (bossBytes[3 * choiceIds[0]] + 1);
					else if ((Match.Player2.goals == Match.Opponent.goals)
							&& (bossBytes[3 * choiceIds[0] + 1] < 255)) {
						bossBytes[3 * choiceIds[0] + 1] = (byte) (bossBytes[3 * choiceIds[0] + 1] + 1);
					} else if (bossBytes[3 * choiceIds[0] + 2] < 255) {
						bossBytes[3 * choiceIds[0] + 2] = (byte) (bossBytes[3 * choiceIds[0] + 2] + 1);
					}
				} else {
					// Through 3 - checksum, checksum 3, 2 and 1 map to offsets 0, 1 and 2, the
					// same layout as the playMode 0 branch.
					if (Match.Player2.goals > Match.Opponent.goals)
						checksum = 3;
					else if (Match.Player2.goals == Match.Opponent.goals)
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

					if (bossBytes[3 * assignment[choiceIds[0]] + 3 - checksum] < 255) {
						bossBytes[(3 * assignment[choiceIds[0]] + 3 - checksum)] = (byte) (bossBytes[(3 * assignment[choiceIds[0]] + 3 - checksum)] + 1);
					}

					if (playMode == 1) {
						buildCandidates();
						// In chapter 2, rounds 0 and 1 advance normally. At round 2 canSave is
						// set, and the count then steps 2, 1, 0 before jumping to 3 with canSave
						// cleared. From 3 to 5 each round takes two results: the first sets
						// canSave, the second advances and clears it.
						if (chapter == 2) {
							if (choiceCount == 0 && canSave) {
								choiceCount += 3;
								canSave = false;
							} else if (choiceCount == 2 || (choiceCount < 2 && choiceCount >= 0 && canSave)) {
								if (canSave)
									choiceCount--;
								canSave = true;
							} else if (choiceCount > 2 && choiceCount < 6 && !canSave) {
								canSave = true;
							} else {
								choiceCount++;
								canSave = false;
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
					accessRecord(true, ("cl_sav" + chapter));
				}

				saveOrLoadGame(true);
			}

			if ((isKeyDown(2048)) && (!demoMode) && (bossRemaining != 1)) {
				playSound(10);
				bonusActive = !bonusActive;
				needsRedraw = true;
			}

			// Stops the track, waits 300 ms, and sets playerState 9 before playing sound 9, then
			// waits 900 ms. All of this blocks within this call.
			if (isKeyDown(8448)) {
				try {
					stopTrack();
					Thread.sleep(300L);
					playerState = 9;

					playSound(9);
					Thread.sleep(900L);
				} catch (Exception ignored) {
				}
				if (bossRemaining == 1) {
					Match.kickoffTeam = 1 - Match.kickoffTeam;

					Match.Player2.mirrored = (!Match.Player2.mirrored);
					Match.Opponent.mirrored = (!Match.Opponent.mirrored);

					setScreen(4);

					Match.placeBall(2, Match.kickoffTeam, 0, 1536);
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
							Match.Player2.players[i].cardState = 0;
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
							isCompact = false;
							canSave = false;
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

							allocBoardArrays();
							clearVisited();
							resetCounters();
							buildPairTable();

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
							Match.Player2.players[i].cardState = getRedCard(i, playMode, chapter);
						}
					}
				}
			}
			break;

		case 111:
			if (choiceCount == 0) {
				// Round 0 pairs neighbours. An even cell c meets c + 1 and an odd one meets c - 1,
				// so 4 and 5 meet.
				targetCell = currentCell + (currentCell % 2 == 0 ? 1 : -1);
			} else {
				if (choiceCount == 1) {
					// Round 1 pairs across the halves of each block of four. For 5, 5 % 4 / 2 is
					// 0, so 5 meets 7, and 7 meets 5.
					if (currentCell % 4 / 2 == 0) {
						targetCell = (byte) (currentCell + 2);
					} else {
						targetCell = (byte) (currentCell - 2);
					}
				} else {
					if (choiceCount == 2) {
						// Round 2 mirrors inside the block of four. Cell 5 gives 4 + 3 - 1 = 6,
						// and cell 4 gives 7.
						targetCell = (byte) ((currentCell >> 2 << 2) + 3 - currentCell % 4);
					} else {
						if ((choiceCount < 7)) {
							if (isBlocked && ((chapter != 2 || (chapter == 2 && !canSave)))) {
								changeScreen(112);
								return;
							}

							int link;
							// Rounds 3 to 6 scan cellLinks from chunkFive[round - 3] for at most
							// lineOffsets[7 - round] entries to find currentCell. Entries are
							// paired, so an even position meets the next entry and an odd one the
							// previous.
							for (link = 0; link < lineOffsets[7 - choiceCount] && cellLinks[chunkFive[choiceCount - 3] + link] != currentCell; link++)
								;
							targetCell = cellLinks[(chunkFive[choiceCount - 3] + link + (link % 2 == 0 ? 1 : -1))];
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
								sortIndexes();
								saveOrLoadGame(true);
								playSound(4);
								return;
							}
						}
					}
				}
			}

			choiceIds[1] = targetCell;

			loadCharacter(1, assignment[choiceIds[1]], 0);

			try {
				if (playerState != 6) {
					stopTrack();
				}
			} catch (Exception ignored) {
			}
			changeScreen(114);

			break;

		case 112:
			if ((isKeyDown(8448))) {
				changeScreen(101);
				fullRedraw = true;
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
					fullRedraw = true;
					drawPending = true;

					labels2 = null;

					accessRecord(true, ("cl_sav" + chapter));
				}
				needsRedraw = true;
				// 400 is Player.STARTED. The track also stops when playerState is 6 but an
				// existing player is not started.
				if ((playerState != 6) || ((musicPlayer != null) && (musicPlayer.getState() != 400))) {
					isRestarting2 = true;
					try {
						stopTrack();
					} catch (Exception ignored) {
					}
				}
			}
			if (playMode == 1) {
				accessRecord(true, ("cl_sav" + chapter));
			}

			flagMask = savedTheme;

			if ((isKeyDown(1))) {
				// scrollStep grows by one up to 4 and halves down to 1: 4, then 2, then 1.
				scrollStep = (scrollStep + 1);

				if (scrollStep > 4) {
					scrollStep = 4;
					break;
				}
			} else {
				if ((isKeyDown(16))) {
					scrollStep /= 2;
					if (scrollStep < 1) {
						scrollStep = 1;
						break;
					}
				}
			}
			break;

		case 114:
		case 126:
			if ((isKeyDown(2048)) && ((choiceCount > 0) || (canSave))) {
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
						// The timer runs from round 3 on. In chapter 2 it also needs canSave or
						// round 6.
						isTimerRunning = isTimerVisible = ((choiceCount > 2) && (chapter != 2 || (canSave || (choiceCount == 6))));
						if (choiceCount == 7) {
							choiceCount++;
							changeScreen(111);
						} else {
							changeScreen(116);

							prepareNextMatch();
							isCompact = choiceCount >= 3;
						}
					} else {
						// The last round in playMode 2 is boardCellCount / 2 - 1, which is 15 for
						// 32 cells.
						if (choiceCount == (boardCellCount >> 1) - 1) {
							choiceCount++;
							changeScreen(122);
						} else {
							changeScreen(116);
							buildMoveLog();
						}
					}
					Match.homeSide = flipped ? 0 : 1;
					Match.awaySide = (1 - Match.homeSide);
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
				// The ternaries nest to the right. 126 applies only in playMode 1 without canSave
				// at round 3 + cursorBase % 2 (3 or 4); otherwise it is 111 in playMode 1, else
				// 114.
				changeScreen(choiceCount == 3 + cursorBase % 2 && playMode == 1 && !canSave ? 126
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
				scrollStep = (scrollStep + 1);
				if (scrollStep > 4) {
					scrollStep = 4;
				}
			} else {
				if ((isKeyDown(16))) {
					scrollStep /= 2;
					if (scrollStep < 1) {
						scrollStep = 1;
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
				scrollStep = 2;
			}

			break;

		case 120:
			boolean shortMenu = ((connectionMode == 2) || (connectionMode == 6) || (compactMode));

			// Eight rows normally. Simulated play shows four, or two when connectionMode 2,
			// connectionMode 6 or compactMode applies.
			cursor = moveCursor(1, 16, cursor, isSimulated ? (shortMenu ? 2 : 4) : 8, true);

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
							if (!(canContinue = !canContinue)) {
								try {
									stopTrack();
								} catch (Exception ignored) {
								}
							} else {
								if (isSimulated) {
									playSound(2);
								} else {
									playSound(6);
								}
							}
						} else {
							if (buttonIds[cursor] == 74) {
								if ((canResume = !canResume)) {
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
									levelIndex = moveCursor(64, 4, levelIndex, 5, false);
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

					scrollStep = 2;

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
								if (!canContinue) {
									playSound(9);
								}
								// The sprites are released and dropped before screen 119.
								if (bgSprite != null) {
									bgSprite.release();
									bgSprite = null;
								}
								if (hudSprite != null) {
									hudSprite.release();
									hudSprite = null;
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
				if (playerState == 2) {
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
				if (isSimulated) {
					changeScreen(3);
				} else {
					changeScreen(101);

					inMenu = false;
				}
				fullRedraw = true;
				drawPending = true;
			}
			if ((isKeyDown(512)) || (isKeyDown(2048))) {
				playSound(10);

				changeScreen(121);

				scrollStep = 2;
				hasLineText = true;
			}
			break;

		case 121:
			if (hasHeldKey(1)) {
				scrollOffset -= scrollStep;
			} else {
				if (hasHeldKey(16)) {
					scrollOffset += scrollStep;
				}
			}
			if (isKeyDown(4096)) {
				if (playerState == 2) {
					try {
						stopTrack();
					} catch (Exception ignored) {
					}
				}
				playSound(9);
				inMenu = true;

				isBossActive = true;
				saveOrLoadGame(true);
				if (isSimulated) {
					changeScreen(3);
				} else {
					changeScreen(101);
					inMenu = false;
				}

				fullRedraw = true;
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
				resetLevel();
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
				resetCounters();
				choiceCount = 0;
				pendingSub = 0;
				isLocked = false;
				isReady = false;

				if (buildStage == 0) {
					pendingSub = 1;

					hasLineText = true;

					changeScreen(113);

					playSound(4);
					sortIndexes();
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

				accessRecord(true, ("cl_sav" + chapter));
			} else {
				if (choiceCount == 0) {
					buildMoveLog();

					changeScreen(114);
				} else {
					resetLevel();
					changeScreen(115);
					accessRecord(true, ("cl_sav" + chapter));
				}
			}
			break;

		case 124:
			if ((isKeyDown(8448)) && (!inMenu)) {
				if (cursor == 0) {
					lastKeyMask = currentScreen;
					inMenu = true;

					exitRequested2 = true;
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
					changeScreen(isSimulated ? 3 : 101);
					if (!isSimulated) {
						inMenu = false;
					}
					fullRedraw = true;
					drawPending = true;
					lastKeyMask = currentScreen;
					needsRedraw = true;

					isClickable = true;
				}
			}
			if (inMenu) {
				if (startupStage == 0) {
					bonusEnabled = false;
					processState2();
					bonusEnabled = true;

					// The length check covers an answers array shorter than 16.
					for (int i = 0; i < 16; i++) {
						cardRanks[i] = (byte) i;
						if ((prevMode != 3) && (i < answers.length))
							answers[i] = -1;
					}
					defaultSpeed = (connectionMode == 2 ? 131 : 101);
					// previousState 3 forces 101 whatever connectionMode is.
					if (previousState == 3) {
						defaultSpeed = 101;
					}
					isSimulated = false;
				} else {
					runStartup();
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

						allocBoardArrays();

						canBack = false;
						changeScreen(110);
					}
				}
			}
			if ((isKeyDown(4096))) {
				playSound(9);
				inMenu = true;

				changeScreen(101);
				fullRedraw = true;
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
					Match.deviceRole = cursor;
					active = true;
				}

				coins = randomRange(0, 2);
				setScreen(6);
				if (Match.deviceRole == 0) {
					Match.controlledTeam = 2;
				} else {
					Match.controlledTeam = 1;
				}
			} else {
				if ((isKeyDown(4096))) {
					playSound(9);
					inMenu = true;

					changeScreen(101);
					fullRedraw = true;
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
								Thread newThread = new Thread(new ExitTask());
								newThread.start();
							} catch (Exception ignored) {
							}
						} else {
							if (lastButton == 110) {
								boardCellCount = chapter == 1 ? 16 : 32;

								resetCells();
								isCompact = false;
								canSave = false;
								// The record is written with choiceCount -1, the value the
								// resumable checks reject, and then the live count restarts at 0.
								choiceCount = -1;
								accessRecord(true, ("cl_sav" + chapter));

								choiceCount = 0;
								changeScreen(123);
								return;
							}
							if ((chapter == 2) && (choiceCount >= 3) && (!canSave)) {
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
							Match.Player2.goals = 0;
							Match.Opponent.goals = 3;
							bossRemaining = 99;

							updateGame();

							processState3();
							changeScreen(106);

							for (int q = 0; q < 11; q++) {
								if ((playMode == 1) || (playMode == 2)) {
									Match.Player2.players[q].cardState = 0;
									Match.Opponent.players[q].cardState = 0;
								}
							}
						}
					}

				} else if (previousState == 231) {
					changeScreen(231);
				} else if (previousState == 3) {
					changeScreen(3);
					needsRedraw = true;
					fullRedraw = true;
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
					changeScreen(isSimulated ? 3 : 103);
					fullRedraw = true;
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
					animFrames = 64;
					needsRedraw = true;
				} else {
					if ((isKeyDown(1)) && (!hasBattle)) {
						playSound(10);
						if (cursor == firstSlot) {
							firstSlot = (firstSlot == 0 ? 9 : firstSlot - 1);
						}
						cursor = wrapIndex(--cursor, 16);
						animFrames = 64;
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

			if ((isKeyDown(8192)) && (!isSimulated) || (isKeyDown(256)) && (!hasBattle)) {
				if ((isSimulated) || (hasBattle) || (isKeyDown(256))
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
							fullRedraw = true;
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
								fullRedraw = true;
							}
						} else {
							if ((isKeyDown(4096))) {
								playSound(9);
								changeScreen(120);
								fullRedraw = true;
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
						fullRedraw = true;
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
							fullRedraw = true;
							drawPending = true;
						}
					}
				}
			}
			break;
		}
	}
}
