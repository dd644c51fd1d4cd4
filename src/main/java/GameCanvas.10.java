import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
	private static int selectedItem = 0;
	private static int itemCount;
	private static int volumeLevel = 2;
	public static int maxLives = 5;
	public static String[] labels = new String[2];
	private static int panelWidth = 92;
	private static int panelMargin = 2;
	public static int cameraTop = 0;
	private static int nameTagOffset = 58;
	private static int panelHeight;
	private static int CREDITS_START = 100;
	private static int CREDITS_CENTER;
	public static int screenX;
	private static boolean animateActors;
	private static boolean redrawAll;
	public static int cameraX2;
	public static int cameraY2;
	private static boolean textVisible;
	public static long lastTickTime;
	private static long startTime;
	private static long lastInputTime;
	public static int gameMode;
	private static int trackState;
	private static Graphics screenGraphics;
	private static int[] eventQueue;
	private static byte[][] charWidthTable;
	static int tickCount;
	private static int[] colorTable;
	private static byte[] saveBuffer;
	private static SpriteSheet healthBar;
	private static SpriteSheet fontSprite;
	private static Image iconImage;
	public static int connectionStep;
	private static String statusText2;
	private static int frameIndex;
	private static int textY;
	public static int textTimer;
	public static int stringId;
	public static boolean answering;
	private static boolean needsRepaint;
	public static boolean compactMode;
	static boolean demoMode;
	public static int bossRemaining;
	private static boolean hideHud;
	protected static int viewX;
	protected static int viewY;
	private static short keyCode;
	private static short[] keyHistory;
	private static int animCounter;
	static boolean explosionActive;
	private static int savedHighScore;
	private static boolean drawAfter;
	public static String dialogText;
	static boolean resetClip;
	private static boolean musicPending;
	private static int barWidth;
	public static int highScore;
	private static boolean isCutscene;
	private static short[] commandRing;
	public static int ringTail;
	public static int ringHead;
	public static boolean ringFilled;
	private static short[] commandBuffer;
	private static int commandLength;
	public static int connectionMode;
	private static byte[] matchData;
	private static String[] dialogLines;
	public static String[][] slotNames;
	public static int playMode;

	private static void drawActors() {
		// Opens this frame's command record: slot 0 is reserved for the length and slots 1 and 2
		// hold the view origin. The casts keep only the low 16 bits.
		if (!canAcceptCommand()) {
			commandLength = 3;
			commandBuffer[1] = (short) viewX;
			commandBuffer[2] = (short) viewY;
		}

		Panel.drawCount = 0;
		int savedX = 0;
		int savedY = 0;

		for (int idx = 0; idx < Panel.count; idx++) {
			Panel actor;
			if (((actor = Panel.panels[idx]) != Panel.hiddenPanel)
					&& actor.state != 3) {

				actor.updateScreenPosition(viewX, viewY);

				// Kind-2 panels are always considered, even when not visible.
				if (actor.visible || actor.kind == 2) {

					if (actor.state == 2) {
						actor.draw(screenGraphics, viewX, viewY);
					} else {
						if (actor.kind == 2) {
							// Keeps the panel's own draw position before it is moved onto the
							// player. After the loop these values go to Panel.marker, so only the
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

		Panel.marker.drawX = savedX;
		Panel.marker.drawY = savedY;

		// swap the marker in the draw order when it is far to the side
		if ((((Panel) Panel.marker).posX > 132 << 10 || ((Panel) Panel.marker).posX < -(132 << 10))) {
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
						Panel.drawOrder[searchIdx] = Panel.marker;
					}
				} else {
					if (Panel.isInFront()) {
						for (int k2 = targetIdx; k2 < searchIdx; k2++) {
							Panel.drawOrder[k2] = Panel.drawOrder[k2 + 1];
						}
						Panel.drawOrder[searchIdx] = Panel.marker;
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
			int xpos = (compactMode) ? 132 << 10 : (Game.Player2.facingLeft) ? 132 << 10 : -(132 << 10);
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
				Panel.effectSprite.setAnimation((Game.Player2.facingLeft) ? 33 : 34, true);
			}
			projectToScreen(xpos, ypos, 0);
			Panel.effectSprite.drawX = cameraX2;
			Panel.effectSprite.drawY = cameraY2;
			Panel.effectSprite.draw(screenGraphics, viewX, viewY);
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
				int fx = actor.animFrame;
				int fy = actor.animFlags;

				// The position and frame are written back after setAnimation(0, true), so only the
				// animation is reset. Panel.resetting is true only inside this window.
				actor.posX = px;
				actor.posY = py;
				actor.posZ = pz;
				actor.setAnimation(0, true);
				actor.animFrame = fx;
				actor.animFlags = fy;
				actor.updateScreenPosition(viewX, viewY);
				Panel.resetting = false;
			}
			Panel.drawOrder[idx].draw(screenGraphics, viewX, viewY);
		}

		// draw the explosion over all panels
		if (explosionActive) {
			Panel.explosion.draw(screenGraphics, viewX, viewY);
			Panel.explosion.animate();
			// The explosion runs until its animation finishes. While active, it also forces the
			// kind-2 reset above.
			if (Panel.explosion.finished) {
				explosionActive = false;
			}
		}

		if (animateActors) {
			for (int idx = 0; idx < Panel.count; idx++) {
				Panel actor;
				if ((actor = Panel.panels[idx]).kind == 2) {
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
			if (ringTail >= ringHead && ringFilled) {
				free = ringTail - ringHead;
			} else {
				free = 2580 - ringHead + ringTail;
			}

			commandLength++;

			// Drops whole oldest records, stepping by the length stored at each record's start,
			// until free exceeds the new length. At least one short always stays between head and
			// the next unread record.
			while (free <= commandLength) {
				free += commandRing[ringTail];
				if ((ringTail += commandRing[ringTail]) >= 2580) {
					ringTail -= 2580;
				}
			}

			commandBuffer[0] = (short) commandLength;
			commandBuffer[commandLength - 1] = (short) commandLength;

			// When head + length is exactly 2580, the wrap branch is taken with split equal to
			// length and an empty second copy, so ringHead becomes 0 rather than 2580. Example:
			// head 2578 with length 5 copies 2 shorts at the end and 3 at the start, leaving head
			// at 3.
			if ((ringHead + commandLength) < 2580) { // normal
				System.arraycopy(commandBuffer, 0, commandRing, ringHead, commandLength);
				ringHead += commandLength;
			} else { // wraps around
				int split = 2580 - ringHead;
				System.arraycopy(commandBuffer, 0, commandRing, ringHead, split);
				System.arraycopy(commandBuffer, split, commandRing, 0, commandLength - split);
				ringHead = commandLength - split;
			}

			ringFilled = true;
		}
	}

	private static void drawBottomBar() {
		SpriteSheet.sheets[4].drawRegion(screenGraphics, 23, 0, 8, 165, 0, 0);
	}

	private static void paintGameScreen() {

		// One-shot request: the full-screen clip is restored once, then the flag clears.
		if (resetClip) {
			screenGraphics.setClip(0, 0, 220, 176);
			resetClip = false;
		}

		// In connection mode 6 only the waiting screen is drawn. String 82 is shown before step 2
		// and 83 from then on.
		if (connectionMode == 6 && gameMode != 5) {

			screenGraphics.setClip(0, 0, 220, 176);
			screenGraphics.setColor(0);
			SpriteSheet.sheets[4].drawRegion(screenGraphics, 58, 0, 222, 175, 0, 0);

			drawStringId(screenGraphics, (connectionStep < 2 ? 82 : 83), 215, 164, 2, 0);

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
		switch (Game.screen) {
		case 1:
			if (isKeyDown(256) && Game.timer <= 200) {
				try {
					stopTrack();
				} catch (Exception e) {
				}
				playSound(9);
			}
			if (Game.phase == 0 && Actor.selected != null
					&& Actor.selected.team.index != Game.localTeam) {
				Actor temp = Actor.selected;
				int labelY = temp.drawY - viewY - nameTagOffset;
				labelY += 16;
				String name;
				int strWidth = textWidth(name = slotNames[temp.team.index][temp.slot], 0);

				// don't let text run off screen
				int xPos = clamp(temp.drawX - viewX, strWidth / 2 + 1, 220 - strWidth / 2 - 1);
				drawText(screenGraphics, name, xPos, labelY, 0, 9, 0);
				drawScoreHeader();
			}
			if (Game.phase <= 4 && Game.timer > 20) {
				screenGraphics.setClip(0, 0, 220, 177);
			}
			if (Game.timer <= 85) {
				if (Game.timer == 35) {
					// One 6-byte row per match, indexed by the combined score minus 1 and capped
					// at 99. The combined score must be at least 1. Row 85 below uses the same
					// index without the cap.
					int matchIndex = Game.Player2.score + Game.Opponent.score - 1;

					if (matchIndex > 99)
						matchIndex = 99;

					if (matchData[matchIndex * 6] != matchData[matchIndex * 6 + 2]) {
						if (matchData[matchIndex * 6 + 2] == 0) {
							frameIndex = 0;
							statusText2 = nameOfSlot(matchIndex, 0);
						} else {
							frameIndex = 1;
							statusText2 = slotNames[1][matchData[matchIndex * 6 + 1]];
						}

						statusText2 += getString(378);
					} else {
						if (matchData[matchIndex * 6] == 0) {
							frameIndex = 0;
							statusText2 = nameOfSlot(matchIndex, 0);
						} else {
							frameIndex = 1;
							statusText2 = slotNames[1][matchData[matchIndex * 6 + 1]];
						}
					}
					if (matchData[matchIndex * 6 + 3] + 1 < 10) {
						statusText2 = statusText2 + "0" + matchData[matchIndex * 6 + 3] + " '";
					} else {
						statusText2 = statusText2 + " " + matchData[matchIndex * 6 + 3] + " '";
					}
				}
				if (Game.timer < 47) {
					if (Game.timer < 17) {
						if (Game.timer == 1) {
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
						CREDITS_CENTER = 260 - (Game.timer - 12) * 31;
					} else if (Game.timer < 27) {
						CREDITS_CENTER = 90;
					} else if (Game.timer < 33) {
						CREDITS_CENTER = 90 - (Game.timer - 13 - 12) * 31;
					}

					// blink while resting in the middle
					if (Game.timer > 17 && Game.timer < 27 && Game.timer % 4 < 2) {
						// do nothing
					} else {
						fontSprite.drawPart(screenGraphics, 0, CREDITS_CENTER - (fontSprite.widths[0] >> 1),
								98, 0, 0, 0);
					}
				} else {
					drawScores();
				}
				if (Game.timer == 85) {
					dialogText = null;
					stringId = 316;

					int row = (Game.Player2.score + Game.Opponent.score - 1) * 6;

					if (matchData[row] != matchData[row + 2]) {
						stringId = 324;
					} else {
						stringId += randomRange(0, 3);
					}
					dialogText = getString(stringId);
					resetAnimation();
				}
			} else if (Game.timer < 330) {
				animateSweep(117, panelHeight, 55, 16777215);
				if (textTimer > 2 && textTimer < 50) {
					if (textTimer < 30) {
						textY = 120;
						drawWrappedAt(wrapText(dialogText, 130), 40, 120, 11, 0, 3);
					} else {
						screenGraphics.setClip(0, 136, 220, panelHeight - 2);
						drawFrame(screenGraphics, frameIndex, 38, 128, 0, true, true);
						drawText(screenGraphics, statusText2, 64, 129, 0, 0, 0);
					}
					drawHeader(5, 120 + panelHeight - 45);
				}
			} else if (answering) {
				drawAnswers();
			}

			drawAfter = true;
			break;
		case 2:
			if (Game.phase == 5) {
				if (!hideHud) {
					drawScoreHeader();
				}
				drawScores();
			}
			drawAfter = true;
			break;

		case 3:
			if (Game.phase == 5 && !Game.skipping) {
				showText(233);
			}
			if (Game.phase == 0 && Game.timer > 10) {
				drawSlide(179);
			}
			drawAfter = true;
			break;

		case 4:
			if (Game.phase == 5) {
				new StringBuffer().append(getString(226)).append(' ').append(getString(227)).toString();
				drawAnswers();
			}

			if (Game.phase == 0 && Game.timer > 10) {
				drawSlide(176);
			}
			drawAfter = true;
			break;
		case 5:
			if (Game.phase == 5) {
				showText(177);
			}

			if (Game.phase == 0 && Game.timer > 10) {
				drawSlide(177);
			}
			drawAfter = true;
			break;
		case 6:
			if (Game.phase == 1 && !Game.skipping) {
				showText(178);
			}
			if (Game.phase == 0 && Game.timer > 15) {
				drawSlide(181);
			}
			drawAfter = true;
			break;
		case 7:
			if ((Game.phase == 1) && (!Game.skipping)) {
				if (answering) {
					drawAnswers();
				} else {
					if (Game.speaker != null) {
						if (Game.speaker.voice != 0) {
							dialogText = slotNames[Game.speaker.team.index][Game.speaker.slot];
							drawAnswers();
							if (textTimer > 2 && textTimer < 29) {
								int strWidth = textWidth(dialogText, 0);
								screenGraphics.setClip(strWidth + 42, 127, 6, 7);
								screenGraphics
										.drawImage(iconImage,
												(strWidth + 41),
												(99 - Game.speaker.iconRow * 7),
												Graphics.TOP | Graphics.LEFT);
							}
						}
					}
				}
			}

			if (Game.phase == 0 && Game.timer > 15) {
				drawSlide(182);
			}

			drawAfter = true;
			break;

		case 8:
			if (Game.phase == 0 && (bossRemaining != 99
					|| (bossRemaining == 99 && Game.collected == 0))) {
				screenGraphics.setColor(0);
				drawSlide(180);
			}

			if (Game.phase == 1 && !Game.skipping) {
				if (Game.speaker != null) {
					if (Game.speaker.voice != 0) {
						dialogText = slotNames[Game.speaker.team.index][Game.speaker.slot];
						drawAnswers();
						if (textTimer > 2 && textTimer < 29) {
							int strWidth = textWidth(dialogText, 0);
							screenGraphics.setClip(220 - (strWidth + 38),
									127,
									6, 7);
							screenGraphics.drawImage(iconImage,
									220 - (strWidth + 38) - 1,
									(99 - Game.speaker.iconRow * 9),
									Graphics.TOP | Graphics.LEFT);
						}
					}
				}
			}
			if (Game.phase == 5 && Game.localTeam == 1) {
				Panel tank = Game.Player2.members[0];

				if (Game.direction == -1) {

					projectToScreen(tank.posX - 1280,
							tank.posY - 7680,
							0);

					if (bossRemaining != 99
						&& !Game.rival.team.facingLeft) {
						projectToScreen(tank.posX + 1280,
								tank.posY - 7680,
								0);
					}

					Panel.effectSprite.drawX = cameraX2;
					Panel.effectSprite.drawY = cameraY2;

					if (Panel.effectSprite.animation != 37) {
						Panel.effectSprite.setAnimation(37, true);
					}

					Panel.effectSprite.draw(screenGraphics, viewX, viewY);
					Panel.effectSprite.animate();

				} else if (Game.direction == 1) {

					projectToScreen(tank.posX - 1280,
							tank.posY + 5120,
							0);

					if (bossRemaining != 99
							&& !Game.rival.team.facingLeft) {
						projectToScreen(tank.posX + 1280,
								tank.posY + 5120,
								0);
					}

					Panel.effectSprite.drawX = cameraX2;
					Panel.effectSprite.drawY = cameraY2;

					if (Panel.effectSprite.animation != 38) {
						Panel.effectSprite.setAnimation(38, true);
					}

					Panel.effectSprite.draw(screenGraphics, viewX, viewY);
					Panel.effectSprite.animate();
				}
			}

			if (bossRemaining == 99 && Game.collected != 0 && Game.phase == 0) {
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

					drawFrame(screenGraphics, 0, 57, 118, 0, true, true);
					drawFrame(screenGraphics, 1, 57, 136, 0, true, true);

					drawStringId(screenGraphics, 180, 110, 102, 1, 0);
					// Shows 1 to 10 icons: a total of 10 shows 10, and 11 starts again at 1. Icons
					// fill two rows, with i / 2 as the column and i % 2 as the row. They sit 19 px
					// apart, matching the grid lines drawn above.
					for (int i = 0; i < ((Game.collected - 1) % 10) + 1; i++) {
						Panel.effectSprite.setAnimation((Game.collectedFlags[i]) ? 32 : 31, false);
						Panel.effectSprite.sprite.drawTransformed(
								screenGraphics,
								85 + 19 * (i / 2) - 3,
								123 + 19 * (i % 2) - 3,
								false, false, Panel.effectSprite.animFlags, 0);
					}
					drawBottomBar();
				}

			break;
		case 9:
			drawBottomBar();

			if (gameMode == 5) {
				drawWorld(viewX, viewY);
				drawActors();
			}

			if (Game.timer < 45) {
				drawScores();
			} else if (Game.timer == 45) {
				resetAnimation();
			} else {
				if (textTimer > 2 && textTimer < 75) {
					drawWrappedAt(
							wrapText(dialogText, 130),
							38, 139, 11, 0, -1);
					drawHeader(5, 181 + panelHeight - 45 - 29 - 15);
				}
			}

			break;
		case 11:
			if (musicPending) {

				if (playMode == 0 && trackState != 2) {

					if (randomRange(0, 100) % 2 == 0) {
						playSound(2);
					} else {
						playSound(3);
					}
				} else if (trackState != 2) {

					try {
						stopTrack();
					} catch (Exception e) {
					}

					playSound(0);

				}
				// Cleared so the music choice runs only once after being requested.
				musicPending = false;

			}
			// falls through
		case 12:
		case 13:
		case 19:
		case 20:
			if (Game.screen == 11 || Game.screen == 13) {
				drawHud(184);
				drawText(screenGraphics, new StringBuffer()
					.append("5: ").append(getString(381)).toString(), 110, 164, 0, 5, 0);
				screenGraphics.setClip(0, 24, 220, 128);
			}
			// Maps screens 11, 12, 13, 19 and 20 to 0, 1, 2, 8 and 9.
			drawScreen(Game.screen - 11);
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

				if ((Panel.eventType == 1
						|| Panel.eventType == 10)
						&& !Panel.eventDone) {
					projectToScreen(Panel.eventX, Panel.eventY,
							0);
					Panel.effectSprite.drawX = cameraX2;
					Panel.effectSprite.drawY = cameraY2;
					Panel.effectSprite.setAnimation(20, true);
					Panel.effectSprite.draw(screenGraphics, viewX, viewY);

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
		else if (Game.screen == 8 && Game.phase > 3)
		{
			screenGraphics.setClip(0, 0, 220, 176);
			if (bossRemaining != 99) {
				screenGraphics.setClip(0, 0, 220, 176);
			}
			drawBackdrop();
			drawBottomBar();
		} else if ((Game.screen == 7 || Game.screen == 3
				|| Game.screen == 6 || Game.screen == 5 || Game.screen == 4)
				&& Game.phase > 5) {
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
				if (!Actor.current.team.facingLeft) {
					// The bar is skipped while the current actor is in action 3 or 4 and more than
					// 48 << 10 (49152) toward its facing side.
					if (((Panel) Actor.current).posX >= 48 << 10) {
						return;
					}
				} else if (((Panel) Actor.current).posX <= -48 << 10) {
					return;
				}
			}
			// The bar width is rounded down to a multiple of 6. Example: barWidth 50 and level 7
			// give 350 / 12 = 29, then 29 / 6 * 6 = 24.
			int xpos = barWidth * Actor.timerLevel / 12 / 6 * 6;
			screenGraphics.setClip(110, 181 - left_top + 10,
							xpos, 8);

			if (Actor.current != null && Actor.current.pose != 5) {

				healthBar.drawCell(screenGraphics, 0, 110, 181 - left_top
						+ 10, 0);
			}

			if (Actor.extraTimer != 0) // draw extra timer
			{
				// The extra-timer marker is capped at the bar's right end, then offset by the
				// bar's left edge at x 110.
				int tx = barWidth * Actor.extraTimer / 12;
				if (tx > barWidth) {
					tx = barWidth; // limit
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
		if (Game.screen == 11 || Game.screen == 12
				|| Game.screen == 13 || Game.screen == 19 || Game.screen == 20) {
			return;
		}

		screenGraphics.setClip(0, 0, 220, 16);
		if (!hideHud) {
			Panel.hud.sprite.drawTile(
					screenGraphics, 76, 0, 0, 0);
		}
		if (demoMode || hideHud) {
			if (hideHud) {
				screenGraphics.setClip(0, 0, 220, 16);
				screenGraphics.setColor(0);
				screenGraphics.fillRect(0, 0, 220, 16);
			} else {
				Panel.hud.sprite.drawTile(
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

		drawText(screenGraphics, dialogLines[Game.homeIndex], 15, 3,
				0, 1, 0);

		drawText(
				screenGraphics, Game.teams[Game.homeIndex].score
				+ " " + getString(395) + " "
				+ Game.teams[Game.awayIndex].score, 44,
				3, 0, 1, 2);
		drawText(screenGraphics, dialogLines[Game.awayIndex], 77, 3, 0, 1,
				0);
	}

}
