import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
	public static int playMode;

	public static int lives = 5;
	public static int colCount = 5;
	public static String[] labels = new String[2];
	private static int panelHeight = 92;
	public static int frameCounter3 = 0;

	private static boolean needsRedraw = false;

	private static int[] buttonIds;

	private static int savedCharLimit = 1;
	private static int charLimit = 2;

	private static int lastMode = 5;
	private static int maxCursor = 5;
	private static int minOffset = -5;
	private static int lastKey = -3;
	private static int noSelection = -1;

	private static boolean flipped2;

	public static int gameState;
	private static boolean flagU;
	private static boolean flagV;
	private static boolean active;
	private static Graphics screenGraphics;
	private static boolean flagX;

	public static String statusText;

	private static byte[][] charWidthTable;
	private static boolean dirty5;
	static Sprite gameData;

	private static boolean autoSolve;
	public static int screenId;
	private static boolean flagA;

	private static int gameMode;

	private static Image[] iconImages;
	public static int animFrame2;
	private static int slideY;
	private static int bonusTimer;

	private static int[][] arcX;
	private static int[][] arcY;

	private static int sfxVolume;
	private static int brightness;

	private static int cameraX;
	private static int cameraY;

	private static int[][] offsetTable;
	private static int[][] deltaTable;

	private static int hoverIndex;

	private static boolean bossSpawned;
	private static int[] achievements;

	private static int cursor;
	private static int lastSelected;
	private static int cursorStep;

	private static int borderSize;

	private static short blockCount;

	private static int originX;
	private static int originY;
	private static int boardW;
	private static int boardH;

	private static int leftY;
	private static int leftW;
	private static int rangeEnd;
	private static int rightW;

	private static byte[] chunkTwo;
	private static byte[] chunkThree;

	public static byte[][] bitmaps;
	private static int chapter;

	private static void drawList(Graphics graphics, int textX, int top, int count, int selected, int[] items) {
		graphics.setClip(0, 0, 220, 176);
		int start = 0;
		int end = count;
		if (flipped2 && screenId == 101) {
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
			// Id 48 is never drawn. Id 37 is drawn only when flipped2 is set.
			if (!(!flipped2 && items[index] == 37) && items[index] != 48) {
				int textY = top + 11;
				if ((screenId != 101 && screenId != 137) || screenId == 3) {
					if (screenId == 129) {
						switch (gameMode) {
							case 0:
								switch (index) {
									case 0:
										if (cursor == index) {
											Resources.instance.sprites.paintFrame(graphics, 102, 0, 38, top + (index * 10));
											break;
										} else {
											Resources.instance.sprites.paintFrame(graphics, 101, 0, 38, top + (index * 10));
											break;
										}
									case 1:
										if (cursor == index) {
											Resources.instance.sprites.paintFrame(graphics, 104, 0, 38, top + (index * 10));
											break;
										} else {
											Resources.instance.sprites.paintFrame(graphics, 103, 0, 38, top + (index * 10));
											break;
										}
									case 2:
										if (cursor == index) {
											Resources.instance.sprites.paintFrame(graphics, 106, 0, 38, top + (index * 10));
											break;
										} else {
											Resources.instance.sprites.paintFrame(graphics, 105, 0, 38, top + (index * 10));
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
											Resources.instance.sprites.paintFrame(graphics, 102, 0, 38, top + (index * 10));
											break;
										} else {
											Resources.instance.sprites.paintFrame(graphics, 101, 0, 38, top + (index * 10));
											break;
										}
									case 1:
										if (cursor == index) {
											Resources.instance.sprites.paintFrame(graphics, 106, 0, 38, top + (index * 10));
											break;
										} else {
											Resources.instance.sprites.paintFrame(graphics, 105, 0, 38, top + (index * 10));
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
										Resources.instance.sprites.paintFrame(graphics, 2, 0, -17, top);
									} else {
										Resources.instance.sprites.paintFrame(graphics, 0, 0, -17, top);
									}
								} else if (index == selected) {
									Resources.instance.sprites.paintFrame(graphics, 2, 0, 93, top - 50);
								} else {
									Resources.instance.sprites.paintFrame(graphics, 0, 0, 93, top - 50);
								}
							} else if (index <= count >> 1) {
								if (index == selected) {
									Resources.instance.sprites.paintFrame(graphics, 2, 0, -17, top);
								} else {
									Resources.instance.sprites.paintFrame(graphics, 0, 0, -17, top);
								}
							} else if (index == selected) {
								Resources.instance.sprites.paintFrame(graphics, 2, 0, 93, top - 77 - 23);
							} else {
								Resources.instance.sprites.paintFrame(graphics, 0, 0, 93, top - 77 - 23);
							}
						} else if (index == selected) {
							Resources.instance.sprites.paintFrame(graphics, 2, 0, 38, top);
						} else {
							Resources.instance.sprites.paintFrame(graphics, 0, 0, 38, top);
						}
					}
				} else if (index == 0) {
					drawListItemDetailed(0xffffff, 2, 39, 71, 30, 0, index == selected, buttonIds[index], 2, 7, Resources.instance.sprites, 94, 90, 41);
					if (index == selected) {
						drawFrame(2, 39, 71, 30);
					}
				} else if (index == 1) {
					drawListItem(0xffffff, 2, 71, 71, 25, index == selected, buttonIds[index], 2, 9);
					if (index == selected) {
						drawFrame(2, 71, 71, 25);
					}
				} else if (index == 2) {
					drawListItemDetailed(0xffffff, 2, 98, 71, 57, 0, index == selected, buttonIds[index], 2, 45, Resources.instance.sprites, 93, 90, 43);
					if (index == selected) {
						drawFrame(2, 98, 71, 57);
					}
				} else if (index == 4) {
					drawListItemDetailed(0xffffff, 75, 39, 71, 57, 0, index == selected, buttonIds[index], 2, 6, Resources.instance.sprites, 98, 33, 75);
					if (index == selected) {
						drawFrame(75, 39, 71, 57);
					}
				} else if (index == 5) {
					drawListItemDetailed(0xffffff, 75, 98, 71, 30, 0, index == selected, buttonIds[index], 2, 6, Resources.instance.sprites, 95, 35, 56);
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
					Resources.instance.sprites.paintFrame(graphics, 97, 0, (147 + (width >> 1)) + 4, 142);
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
				Resources.instance.sprites.paintFrameFlipped(screenGraphics, x + (star * 11), y, false, false, 52, 0);
			} else if (score >= ((star + 1) << 2)) {
				Resources.instance.sprites.paintFrameFlipped(screenGraphics, x + (star * 11), y, false, false, 50, 0);
			} else {
				Resources.instance.sprites.paintFrameFlipped(screenGraphics, x + (star * 11), y, false, false, 51, 0);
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
			savedCharLimit = charLimit;
			lastMode = maxCursor;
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
			Member member;
			if (screenId == 212) {
				member = Team.all[cursorStep].members[slot];
			} else {
				member = Team.all[0].members[slot];
			}
			int type = member.type;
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
			// Positions may come from Team.all[cursorStep], but whether a slot is drawn depends
			// only on Team.current. A slot is drawn only when its status is 0.
			if ((Team.current.members[slot].status) == 0) {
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
			Resources.instance.sprites.paintFrame(screenGraphics, 91, 0, 112, 122);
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
			drawMessageId(728, 0, 161, 220, 0xDCE5EA);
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
}
