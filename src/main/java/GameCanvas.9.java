import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

	public static int state = 0;

	public static int mode;

	public static int phase; // projected x, set by projectToScreen

	public static int cameraY2; // projected y, set by projectToScreen

	public static int selection;

	private static Graphics g;

	private static Sprite activeSprite;

	private static boolean dirty5 = false; // true: draw tiles from the prepared image list

	static boolean dirty3;

	private static int[][] cupPixels;

	private static Image[] iconImages;

	private static Image extraImage;

	private static boolean introDone;
	private static boolean exitRequested;

	/* ============== 摄像机 ============== */

	private static int centerX; // camera upper bound on x

	private static int centerY; // camera upper bound on y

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

	private static Image logoImage; // tile buffer image

	private static Graphics logoGraphics; // graphics of the tile buffer image

	private static Sprite[] sprites;

	private static int cellMinX;

	private static int cellMinY;

	private static int cellMaxX;

	private static int cellMaxY;

	private static boolean needsFullRedraw;

	private static String resourcePath;

	private static InputStream resourceStream;

	private static int streamPos;

	private static short blockCount;

	private static int[] lineOffsets2;

	private static short blockTotal;

	private static short[] blockStarts;

	private static int currentBlock;

	private static byte[] skipBuffer;

	private static byte[][] leftLevels;

	private static byte[][] musicChunks;

	private static int[] positions;

	private static StringBuffer textBuffer;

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
		if (Board.stage == 20)
			return;
		if (snapToTarget) {
			immediate = true;
			snapToTarget = false;
		}
		if (cameraMode == 0) {
			// A focused actor wins over the active one; on stage 0 it is taken only once turnStep
			// exceeds 2.
			if (Actor.focused != null && (Actor.turnStep > 2 || Board.stage != 0)
					|| Actor.active != null) {
				if (Actor.focused != null) {
					currentPanel = Actor.focused;
				} else {
					currentPanel = Actor.active;
				}
				followingActor = true;
			} else {
				currentPanel = Panel.defaultTarget;
				followingActor = false;
			}
		}
		if (cameraMode == 0 || cameraMode == 1) {
			int x = currentPanel.worldX;
			int y = currentPanel.worldY;
			if (cameraMode == 0) {
				if (Board.stage == 0) {
					y = clamp(y, -71680, 71680);
				} else if (Board.stage == 5) {
					y = clamp(y, -84480, 84480);
				}
				// Stage 3 leaves the camera where it is while in mode 0.
				if (Board.stage == 3)
					return;
				// Clamping changes y only for targets out of range; targetMoved then turns off the
				// direction look-ahead below.
				if ((y != currentPanel.worldY)
						|| (x != currentPanel.worldX)) {
					targetMoved = true;
				} else {
					targetMoved = false;
				}
			}
			projectToScreen(x, y, 0);
			// In modes 0 and 1, stepX and stepY hold the offset between the projected position and
			// the panel's screen position and are passed to computeStep as the speed.
			stepX = phase - currentPanel.screenX;
			stepY = cameraY2 - currentPanel.screenY;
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
					desiredX += (actor.unit.mirrored ? 36 : 0);
					desiredY -= (actor.unit.mirrored ? 20 : 0);
					break;
				case 3:
					desiredX += (actor.unit.mirrored ? 36 : 0);
					break;
				case 4:
					desiredX += 36;
					desiredY += 20;
					break;
				case 5:
					desiredY += 20;
					break;
				case 6:
					desiredX -= (actor.unit.mirrored ? 0 : 36);
					desiredY += (actor.unit.mirrored ? 0 : 20);
					break;
				case 7:
					desiredX -= (actor.unit.mirrored ? 0 : 36);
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
							if (Board.stage == 11) {
								panTo(true, 50, 495, 6, -1);
								dirty3 = true;
							} else {
								cameraMode = 1;
								timedMove = false;
								if (Board.stage == 1) {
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
					Panel.marker.screenX = 2255;
					Panel.marker.screenY = 318;
				} else {
					Panel.marker.screenX = 1439;
					Panel.marker.screenY = 46;
				}
			} else {
				Panel.marker.screenX = 913;
				Panel.marker.screenY = 768;
			}
		} else {
			Panel.marker.screenX = 97;
			Panel.marker.screenY = 496;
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
		g.setClip(0, 16, 220, 160);
		cameraTop -= 16;
		int lineX, lineY, lineW, lineH;
		g.setColor(0xffffff);
		g.drawLine(95 - cameraLeft, 496 - cameraTop, 911 - cameraLeft,
				767 - cameraTop);
		g.drawLine(95 - cameraLeft, 496 - cameraTop, 1439 - cameraLeft,
				47 - cameraTop);
		g.drawLine(2255 - cameraLeft, 319 - cameraTop, 1439 - cameraLeft,
				47 - cameraTop);
		g.drawLine(2255 - cameraLeft, 319 - cameraTop, 911 - cameraLeft,
				767 - cameraTop);
		g.drawLine(1743 - cameraLeft, 149 - cameraTop, 1664 - cameraLeft,
				175 - cameraTop);
		g.drawLine(1872 - cameraLeft, 245 - cameraTop, 1664 - cameraLeft,
				175 - cameraTop);
		g.drawLine(1872 - cameraLeft, 245 - cameraTop, 1951 - cameraLeft,
				218 - cameraTop);
		g.drawLine(1631 - cameraLeft, 111 - cameraTop, 1416 - cameraLeft,
				183 - cameraTop);
		g.drawLine(1416 - cameraLeft, 183 - cameraTop, 1847 - cameraLeft,
				328 - cameraTop);
		g.drawLine(2062 - cameraLeft, 256 - cameraTop, 1847 - cameraLeft,
				328 - cameraTop);
		g.drawLine(768 - cameraLeft, 272 - cameraTop, 1583 - cameraLeft,
				544 - cameraTop);
		g.drawLine(720 - cameraLeft, 704 - cameraTop, 934 - cameraLeft,
				631 - cameraTop);
		g.drawLine(503 - cameraLeft, 487 - cameraTop, 934 - cameraLeft,
				631 - cameraTop);
		g.drawLine(503 - cameraLeft, 487 - cameraTop, 288 - cameraLeft,
				560 - cameraTop);
		g.drawLine(400 - cameraLeft, 597 - cameraTop, 479 - cameraLeft,
				570 - cameraTop);
		g.drawLine(687 - cameraLeft, 640 - cameraTop, 479 - cameraLeft,
				570 - cameraTop);
		g.drawLine(687 - cameraLeft, 640 - cameraTop, 609 - cameraLeft,
				666 - cameraTop);
		g.drawArc((1019 - cameraLeft), (360 - cameraTop), 313, 95, 0, 360);
		lineX = (1531 - cameraLeft);
		lineY = (220 - cameraTop);
		lineW = (16);
		lineH = (100);
		// setClip replaces rather than intersects the clip, so each partial arc keeps its top at
		// 16 by hand to stay out of the band above the view.
		g.setClip(lineX, lineY < 16 ? 16 : lineY, lineW, lineH);
		g.drawArc((1531 - cameraLeft), (202 - cameraTop), 306, 93, 0, 360);
		lineX = (1547 - cameraLeft);
		lineY = (264 - cameraTop);
		lineW = (196);
		lineH = (100);
		g.setClip(lineX, lineY < 16 ? 16 : lineY, lineW, lineH);
		g.drawArc((1531 - cameraLeft), (202 - cameraTop), 306, 93, 0, 360);
		lineX = (613 - cameraLeft);
		lineY = (520 - cameraTop);
		lineW = (195);
		lineH = (26);
		g.setClip(lineX, lineY < 16 ? 16 : lineY, lineW, lineH);
		g.drawArc((496 - cameraLeft), (520 - cameraTop), 324, 93, 0, 180);
		lineX = (800 - cameraLeft);
		lineY = (540 - cameraTop);
		lineW = (100);
		lineH = (49);
		if (lineY < 16)
			lineX += 5;
		g.setClip(lineX, lineY < 16 ? 16 : lineY,
				540 - cameraTop < 16 ? lineW + 5 : lineW, lineH);
		g.drawArc((496 - cameraLeft), (520 - cameraTop), 324, 93, 0, 360);

		lineX = (109 - cameraLeft);
		lineY = (492 - cameraTop);
		lineW = (10);
		lineH = (8);
		g.setClip(lineX, lineY, lineW, lineH);
		g.drawArc((83 - cameraLeft), (489 - cameraTop), 28, 14, 0, 360);

		lineX = (901 - cameraLeft);
		lineY = (760 - cameraTop);
		lineW = (22);
		lineH = (4);
		g.setClip(lineX, lineY, lineW, lineH);
		g.drawArc((897 - cameraLeft), (760 - cameraTop), 28, 14, 0, 360);

		lineX = (2240 - cameraLeft);
		lineY = (315 - cameraTop);
		lineW = (2);
		lineH = (9);
		g.setClip(lineX, lineY, lineW, lineH);
		g.drawArc(lineX, (312 - cameraTop), 28, 14, 0, 360);

		if (51 - cameraTop > 15) {
			lineX = (1427 - cameraLeft);
			lineY = (51 - cameraTop);
			lineW = (25);
			lineH = (8);
			g.setClip(lineX, lineY, lineW, lineH);
			g.drawArc((1425 - cameraLeft), (41 - cameraTop), 28, 14, 0, 360);
		}
		g.setClip(0, 16, 220, 160);
	}

	/**
	 * Copies the buffer area at (scrollX, scrollY) to screen (x, y) by clipping and offsetting the
	 * whole image.
	 */
	private static void drawTileRegion(int scrollX, int scrollY, int width,
			int height, int x, int y) {
		g.setClip(x, y, width, height);
		g.drawImage(logoImage, x - scrollX, y - scrollY, 0);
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
			blockCount = (short) readShort();
			blockTotal = (short) readShort();
			blockStarts = new short[blockTotal];
			for (int i = 0; i < blockTotal; i++)
				blockStarts[i] = (short) readShort();
			currentBlock = 0;
			loadBlockOffsets();
		}
	}

	private static void loadBlockOffsets() throws IOException {
		// Entry count of the current block; the last block runs up to blockCount. One extra 32-bit
		// little-endian offset is read so the last entry's length can be taken as a difference.
		int end = currentBlock == blockTotal - 1 ? blockCount - blockStarts[currentBlock]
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
		int blk = blockTotal - 1;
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
				for (int j = 0; j < blockTotal; j++)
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

}
