import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DealEngine {

    private static void drawTimer() {
        if (GameCanvas.replayMode) {
            return;
        }
        GameCanvas.screenGraphics.setClip(0, 0, 320, 240);
        GameCanvas.drawScorePanel(GameCanvas.screenGraphics);
        GameCanvas.timeBuffer.delete(0, GameCanvas.timeBuffer.length());
        // The clock stops at the end of the current period
        if (GameCanvas.minutes >= (GameCanvas.matchPeriod == 1 ? 45 : 90)) {
            // Shows the period limit as "45 : 00" or "90 : 00" instead of the running time.
            GameCanvas.timeBuffer.append(new StringBuffer().append(String.valueOf(GameCanvas.matchPeriod == 1 ? 45 : 90)).append(" : ").append(String.valueOf(0)).append(String.valueOf(0)).toString());
        } else {
            // Zero-pads so 7 minutes shows as "07".
            if (GameCanvas.minutes < 10) {
                GameCanvas.timeBuffer.append('0');
            }
            GameCanvas.timeBuffer.append(GameCanvas.minutes);
            GameCanvas.timeBuffer.append(" : ");
            if (GameCanvas.seconds < 10) {
                GameCanvas.timeBuffer.append('0');
            }
            GameCanvas.timeBuffer.append(GameCanvas.seconds);
        }
        // Periods 3 and 4 add a framed label beside the clock.
        if (GameCanvas.matchPeriod == 3 || GameCanvas.matchPeriod == 4) {
            GameCanvas.drawFrame(GameCanvas.screenGraphics, 163, 2, 20, 16);
            GameCanvas.drawText(GameCanvas.screenGraphics, GameCanvas.getText(1279), 173, 11, 2, 18, 9);
            GameCanvas.drawText(GameCanvas.screenGraphics, GameCanvas.timeBuffer.toString(), 133, 10, 2, 18, 0);
        } else {
            GameCanvas.drawText(GameCanvas.screenGraphics, GameCanvas.timeBuffer.toString(), 133, 10, 2, 18, 0);
        }
        // Only at minute 39 or 84 does the notice restart from the right edge of the 320-pixel
        // screen.
        if (GameCanvas.minutes == 39 || GameCanvas.minutes == 84) {
            GameCanvas.noticeX = 320;
        }
        // Periods 1 and 2 end here once the minute passes 39 or 84; any other period always goes
        // back to state 13.
        if ((GameCanvas.minutes <= 39 || GameCanvas.matchPeriod != 1) && (GameCanvas.minutes <= 84 || GameCanvas.matchPeriod != 2)) {
            GameCanvas.pendingState = -1;
            GameCanvas.screenState = 13;
        } else {
            ScreenRenderer.endPeriod();
        }
    }

    private static void animateBanner() {
        GameCanvas.bannerTick++;
        if (GameCanvas.bannerTick < 35) {
            // In game mode 14 with the banner off, nothing is drawn, but the tick still advances,
            // so timing is unchanged.
            if (GameCanvas.gameMode == 14 && !GameCanvas.bannerEnabled) {
                return;
            }
            if (GameCanvas.bannerTick < 5) {
                // Slides in at 54 pixels per tick: tick 1 is at 426 and tick 4 at 264, then it
                // rests at 160.
                GameCanvas.bannerX = 480 - (54 * GameCanvas.bannerTick);
            } else if (GameCanvas.bannerTick < 15) {
                GameCanvas.bannerX = 160;
            } else if (GameCanvas.bannerTick < 21) {
                // Slides out from tick 15 and reaches -110 at tick 20; from tick 21 bannerX keeps
                // that last value.
                GameCanvas.bannerX = 160 - (54 * (GameCanvas.bannerTick - 15));
            }
            // The trail moves 5 pixels per tick and its width never drops below 320; at tick 34,
            // 480 - 170 - 41 = 269 is raised to 320.
            GameCanvas.bannerTrailX = 480 - (5 * GameCanvas.bannerTick);
            int width;
            if ((width = GameCanvas.bannerTrailX - 41) <= 320) {
                width = 320;
            }
            ScreenRenderer.drawScroller(GameCanvas.scrollerData, width);
            // Blink while the banner rests in the middle
            if (GameCanvas.bannerTick > 5 && GameCanvas.bannerTick < 15 && GameCanvas.bannerTick % 4 < 2) {
                return;
            }
            GameCanvas.screenGraphics.setClip(GameCanvas.bannerX - 41, 82, GameCanvas.bannerSprite.frameWidths[0] & 255, GameCanvas.bannerSprite.frameHeights[0] & 255);
            GameCanvas.bannerSprite.drawFrame(GameCanvas.screenGraphics, 0, (GameCanvas.bannerX - 41), 82, 0);
            return;
        }
        // From tick 35 the full scroller is drawn until tick 83, and startPlay is called on every
        // one of these ticks outside replays.
        if (GameCanvas.bannerTick > 83) {
            GameCanvas.bannerState = 0;
        } else {
            ScreenRenderer.drawScroller(GameCanvas.scrollerData, 320);
        }
        if (!GameCanvas.replayMode) {
            GameLogic.startPlay();
        }
    }

    private static void drawSelectedName() {
        if (GameCanvas.hideHud) {
            return;
        }
        if (GameCanvas.pauseOverlay) {
            return;
        }
        int offset = 0;
        if (GameCanvas.gameMode == 6) {
            offset = GameCanvas.dialogOffset;
        }
        GameCanvas.screenGraphics.setClip(36, 223 - GameCanvas.nameBarHeight - offset, GameCanvas.nameBarWidth, GameCanvas.nameBarBody + (GameCanvas.nameBarHeight >> 1));
        GameCanvas.screenGraphics.setClip(0, 0, 320, 240);
        Sprite.Sprites.SpriteSheet.drawFrameAt(GameCanvas.screenGraphics, 166, 35, 223 - offset - 6, 0, 0, 0);
        byte dimW = GameCanvas.powerBarSprite.frameWidths[0];
        byte dimH = GameCanvas.powerBarSprite.frameHeights[0];
        int boxW = dimW;
        int boxW2 = boxW + 1;
        int boxH = dimH;
        int boxH2 = boxH + 2;
        int padX = (dimW >> 1) + 8;
        int padY = dimH >> 1;
        MatchState match;
        // Scales power to the bar width plus 1 over a range of 110; power 55 with a 40-pixel frame
        // gives 20.
        GameCanvas.powerBarWidth = (match = MatchState.teams[0]).power * boxW2 / 110;
        GameCanvas.screenGraphics.setClip(37, 223 - offset - 5, GameCanvas.powerBarWidth, boxH2);
        Sprite.Sprites.SpriteSheet.drawFrameAt(GameCanvas.screenGraphics, 161, 35, 223 - offset - 6, 0, 0, 0);
        GameCanvas.screenGraphics.setClip(0, 0, 320, 240);
        // Power above 107 starts a 300-tick flash; when the flash ends, power is reset to 0.
        if (!GameCanvas.powerFlashing && match.power > 107) {
            GameCanvas.powerFlashing = true;
            GameCanvas.powerFlashEnd = GameCanvas.tickCount + 300L;
        }
        if (GameCanvas.powerFlashing) {
            if (GameCanvas.tickCount < GameCanvas.powerFlashEnd) {
                GameCanvas.screenGraphics.setClip(37, 223 - offset - 5, boxW2, boxH2);
                // Alternates frame 0 and frame 15 each tick.
                if (GameCanvas.tickCount % 2L == 0L) {
                    GameCanvas.powerBarSprite.drawFrame(GameCanvas.screenGraphics, 0, 37, 223 - offset - 4, 0);
                } else {
                    GameCanvas.powerBarSprite.drawFrame(GameCanvas.screenGraphics, 15, 37, 223 - offset - 4, 0);
                }
            } else {
                GameCanvas.powerFlashing = false;
                match.power = 0;
            }
        }
        String statusText = GameCanvas.statusText;
        Unit unit = Unit.selected;
        // Priority of the shown name: the replay player first, then the item name, and
        // showSelection overrides both.
        if (GameCanvas.replayMode && unit != null && unit.playerId == GameCanvas.replayPlayerId && unit.team.index == MatchState.OptionFlags.index
                || GameCanvas.replayMode & unit != null && unit.actionState != 0) {
            statusText = GameCanvas.statusText = GameCanvas.playerNames[MatchState.activePlayer.team.index][GameCanvas.replayPlayerIndex];
        }
        if (MatchState.phase == 1 && MatchState.phaseStep < 4 && GameCanvas.gameMode != 6 && GameCanvas.gameMode != 2) {
            int slot;
            // The level sum is capped at 99 so the index stays within the 100-row item table, 6
            // entries per row.
            if ((slot = (MatchState.OptionFlags.level + MatchState.secondTeam.level) - 1) > 99) {
                slot = 99;
            }
            statusText = findItemName(slot, GameCanvas.itemTable[(slot * 6) + 2]);
        }
        if (GameCanvas.showSelection) {
            statusText = GameCanvas.playerNames[MatchState.selectedTeam][MatchState.selectedPlayer];
        }
        if (statusText != null) {
            statusText = statusText.toUpperCase();
        }
        // Long names scroll instead of being drawn in place
        if (statusText != null && (statusText.length() > 10 || ScreenRenderer.textWidth(statusText, 2) > 70)) {
            GameCanvas.drawScrollingText(statusText, 36 + padX, (223 + padY) - offset - 6 - 0, 2, 1);
            return;
        }
        GameCanvas.drawText(GameCanvas.screenGraphics, statusText, 36 + padX + GameCanvas.textOffsetX, ((223 + padY) - offset - 6) + 3, 2, 18, 1);
    }

    private static void drawTimedMessage() {
        if (GameCanvas.replayMode) {
            return;
        }
        if (GameCanvas.messagesEnabled && GameCanvas.messageActive) {
            int elapsed = (int) (GameCanvas.currentMillis - GameCanvas.messageStart);
            int idx;
            // Empty loop body: it subtracts each phase length until elapsed goes negative, leaving
            // idx at the current phase. For example, durations {500, 200, 500} and 600 ms elapsed
            // give idx 1.
            for (idx = 0; idx < GameCanvas.blinkDurations.length && (elapsed -= GameCanvas.blinkDurations[idx]) >= 0; idx++) {
            }
            // Even phases show the text and odd phases hide it, which makes it blink.
            if (idx % 2 == 0 && GameCanvas.messageId >= 0) {
                GameCanvas.drawText(GameCanvas.screenGraphics, GameCanvas.getText(855 + GameCanvas.messageId), 283, 30, 0, 4, 0);
            }
            // Once every phase has elapsed the message ends; with an even number of phases it is
            // still drawn on this last call.
            if (idx == GameCanvas.blinkDurations.length) {
                GameCanvas.messageActive = false;
            }
        }
    }

    public static void setStatusText(String text) {
        GameCanvas.statusText = text;
    }

    static void drawBorder(int x, int y, int size) {
        GameCanvas.drawEmblem(x, y, size, 0, 7895160);
    }

    static void drawSprite(Graphics graphics, int x, int y, int index) {
        GameCanvas.drawBadge(graphics, x, y, index, true);
    }

    static void drawSpriteClipped(Graphics graphics, int x, int y, int index) {
        graphics.setClip(0, 0, 320, 240);
        drawSprite(graphics, x, y, index);
    }

    static void drawSelectionBox(Graphics graphics, int x, int y) {
        // drawRect covers width + 1 by height + 1 pixels, so the clip is 23 by 16 to keep the
        // right and bottom edges.
        graphics.setClip(x - 1, y - 1, 23, 16);
        graphics.setColor(0);
        graphics.drawRect(x - 1, y - 1, 22, 15);
        graphics.setClip(0, 0, 320, 240);
    }

    static void createIcons() {
        GameCanvas.iconImage = Image.createImage(21, 28);
        GameCanvas.bufferGraphics = GameCanvas.iconImage.getGraphics();
        // Styles 0 and 10 use the ids directly; other styles map them through iconMap first.
        if (GameCanvas.iconStyle == 0 || GameCanvas.iconStyle == 10) {
            GameCanvas.drawBadge(GameCanvas.bufferGraphics, GameCanvas.iconIds[0], 0, 0, false);
            GameCanvas.drawBadge(GameCanvas.bufferGraphics, GameCanvas.iconIds[1], 0, 14, false);
        } else {
            GameCanvas.drawBadge(GameCanvas.bufferGraphics, GameCanvas.iconMap[GameCanvas.iconIds[0]], 0, 0, false);
            GameCanvas.drawBadge(GameCanvas.bufferGraphics, GameCanvas.iconMap[GameCanvas.iconIds[1]], 0, 14, false);
        }
        GameCanvas.smallIconImage = Image.createImage(9, 14);
        GameCanvas.bufferGraphics = GameCanvas.smallIconImage.getGraphics();
        GameCanvas.bufferGraphics.setColor(3804419);
        // The small image is filled with the background colour first, and the two badges are
        // stacked 7 pixels apart.
        GameCanvas.bufferGraphics.setClip(0, 0, 9, 14);
        GameCanvas.bufferGraphics.fillRect(0, 0, 9, 14);
        if (GameCanvas.iconStyle == 0 || GameCanvas.iconStyle == 10) {
            GameCanvas.drawSmallBadge(GameCanvas.bufferGraphics, GameCanvas.iconIds[0], 0, 0, false);
            GameCanvas.drawSmallBadge(GameCanvas.bufferGraphics, GameCanvas.iconIds[1], 0, 7, false);
        } else {
            GameCanvas.drawSmallBadge(GameCanvas.bufferGraphics, GameCanvas.iconMap[GameCanvas.iconIds[0]], 0, 0, false);
            GameCanvas.drawSmallBadge(GameCanvas.bufferGraphics, GameCanvas.iconMap[GameCanvas.iconIds[1]], 0, 7, false);
        }
        // bufferGraphics now points into the small icon; only the screen's clip is reset here.
        GameCanvas.screenGraphics.setClip(0, 0, 320, 240);
    }

    protected static void drawPanel(int x, int y, int w, int h, int color) {
        GameCanvas.drawPanelRect(x, y, w, h, color, true);
    }

    private static void drawMenuPage(int mode) {
        if (mode == 2) {
            return;
        }
        if (mode != 0) {
            GameCanvas.drawSoftKeys(580, false, false, true);
            int offsetY = 0;
            if (MatchState.introTick > 412 && MatchState.introTick < 782) {
                // Inside the second team's window the offset restarts at 0 on tick 412, matching
                // progress below.
                offsetY = (MatchState.introTick - 398) - 14;
            } else if (mode == 1) {
                offsetY = MatchState.introTick - 14;
            }
            if (offsetY >= 60 && offsetY < 90) {
                GameCanvas.screenGraphics.setClip(0, 0, 320, 240);
                GameCanvas.screenGraphics.setColor(Integer.MAX_VALUE);
                GameCanvas.screenGraphics.fillRect(0, 185, 320, (24 + GameCanvas.fontHeights[2]) - 4);
            } else if (MatchState.introTick > 9 && MatchState.introTick < 390 || MatchState.introTick > 408 && MatchState.introTick < 788) {
                GameCanvas.screenGraphics.setClip(0, 0, 320, 240);
                GameCanvas.screenGraphics.setColor(Integer.MAX_VALUE);
                GameCanvas.screenGraphics.fillRect(0, 184, 320, 22);
            }
            // Fires exactly once, on tick 398, between the two teams' windows.
            if (MatchState.introTick - 398 == 0) {
                GameLogic.advanceIntro();
            }
        }
        // Outside the first team's window (ticks 14 to 384) only the second window (413 to 781)
        // keeps drawing, and it always shows the second side by forcing mode 2.
        if ((MatchState.introTick < 14 || MatchState.introTick > 384) && mode != 0) {
            if (MatchState.introTick <= 412 || MatchState.introTick >= 782) {
                return;
            }
            mode = 2;
        }
        if (mode == 0) {
            if (MatchState.introTick >= 18 && MatchState.introTick < 90) {
                GameCanvas.screenGraphics.setColor(16777215);
                GameCanvas.screenGraphics.fillRect(20, 55, 280, 180);
                GameCanvas.screenGraphics.setColor(13684944);
                GameCanvas.screenGraphics.fillRect(20, 25, 280, 30);
                GameCanvas.screenGraphics.fillRect(22, 105, 277, 2);
                GameCanvas.screenGraphics.setClip(0, 0, 320, 240);
                Sprite.Sprites.SpriteSheet.drawAnimFrame(GameCanvas.screenGraphics, 27, 0, 160, 64, 0, 0);
                GameCanvas.drawMatchInfo();
                GameCanvas.drawText(GameCanvas.screenGraphics, GameCanvas.teamNames[MatchState.homeTeamId].toUpperCase(), 75, 82, 1, 2, 1);
                drawBorder(MatchState.homeTeamId, 63, 59);
                GameCanvas.drawText(GameCanvas.screenGraphics, GameCanvas.teamNames[MatchState.awayTeamId].toUpperCase(), 250, 82, 1, 2, 1);
                drawBorder(MatchState.awayTeamId, 238, 59);
                ResourceLoader.icons[17].drawAnimFrame(GameCanvas.screenGraphics, GameCanvas.weatherType + 1, 0, 250, 112, 0, 0);
                GameCanvas.drawText(GameCanvas.screenGraphics, GameCanvas.getText(462 + GameCanvas.weatherType), 250, 142, 1, 2, 1);
                ResourceLoader.icons[17].drawAnimFrame(GameCanvas.screenGraphics, 0, 0, 75, 172, 0, 0);
                GameCanvas.drawText(GameCanvas.screenGraphics, new StringBuffer().append("").append(GameCanvas.attendance).append(" ").append(GameCanvas.getText(465)).toString(), 75, 202, 1, 2, 1);
                ResourceLoader.icons[17].drawAnimFrame(GameCanvas.screenGraphics, 5, 0, 250, 172, 0, 0);
                GameCanvas.drawText(GameCanvas.screenGraphics, new StringBuffer().append(GameCanvas.temperature).append("").toString(), 250, 202, 1, 4, 1);
                // Two-digit temperatures push the unit and degree sign 5 pixels to the right.
                GameCanvas.drawText(GameCanvas.screenGraphics, " C", 250 + (GameCanvas.temperature > 9 ? 7 : 2), 202, 1, 1, 1);
                // Degree sign
                GameCanvas.screenGraphics.setColor(0);
                GameCanvas.screenGraphics.fillArc(250 + (GameCanvas.temperature > 9 ? 5 : 0), 160, 4, 4, 0, 360);
                GameCanvas.screenGraphics.setColor(16777215);
                GameCanvas.screenGraphics.drawLine((250 + (GameCanvas.temperature > 9 ? 5 : 0)) + 6, 162, (250 + (GameCanvas.temperature > 9 ? 5 : 0)) + 5, 162);
                String label = GameCanvas.getText(447 + GameCanvas.venueType);
                GameCanvas.drawText(GameCanvas.screenGraphics, label, 75, 142, 1, 2, 1);
                return;
            }
            if (MatchState.introTick == 90) {
                GameLogic.advanceIntro();
                return;
            }
            if (MatchState.introTick > 90) {
                GameLogic.openTextBox(173, GameCanvas.textBoxHeight + 3, 120);
                if (GameCanvas.dialogTick > 6 && GameCanvas.dialogTick < 115) {
                    int scroll = GameCanvas.dialogTick - 4;
                    GameCanvas.introText = fitText(GameCanvas.introText, 50, 297);
                    int lines = ScreenRenderer.lineCount(GameCanvas.introText);
                    byte lineH = GameCanvas.fontHeights[2];
                    // Divides the 82-pixel scroll budget over lines - 2 steps, with 1 used when
                    // that is zero; six lines give a step of 20.
                    int step = 82 / (lines - 2 == 0 ? 1 : lines - 2);
                    GameCanvas.screenGraphics.setClip(0, 175, 320, GameCanvas.textBoxHeight + 1);
                    GameCanvas.fillTranslucent(GameCanvas.screenGraphics, 536870912, 0, 174, 320, GameCanvas.textBoxHeight + 1);
                    GameCanvas.textClipTop = 178;
                    GameCanvas.drawWrappedText(GameCanvas.introText, 50,
                            178 - (scroll <= 30 ? 0
                            : (scroll - 30) % step < lineH ? ((scroll - 30) % step) + ((scroll - 30) / step * lineH) : ((scroll - 30) / step * lineH) + lineH),
                            lineH, 1, 1, 1, 3, false, true);
                    GameLogic.drawArrow(4, 172 + GameCanvas.fontHeights[2] - 11, 0);
                }
            }
            return;
        }
        // Mode 1 and mode 2 pick opposite sides, and swapSides exchanges them.
        int side = GameCanvas.swapSides ? mode - 1 : 2 - mode;
        int progress = mode == 1 ? MatchState.introTick - 14 : (MatchState.introTick - 398) - 14;
        if (progress < 150) {
            GameCanvas.screenGraphics.setColor(16777215);
            GameCanvas.screenGraphics.fillRect(50, 30, 217, 150);
            Sprite.Sprites.SpriteSheet.drawAnimFrame(GameCanvas.screenGraphics, 93, 0, 51, 3, 0, 0);
            int rowY = 35;
            String name = GameCanvas.teamNames[side];
            String name2 = name.toUpperCase();
            int nameW = ScreenRenderer.textWidth(name2, 2);
            String val = GameCanvas.coachNames[side];
            int valW = ScreenRenderer.textWidth(val, 2);
            // Centres the header row of crest, name and coach; nameW 60 and valW 80 give a width
            // of 221 and start at 49.
            int startX = (320 - (46 + nameW + valW + 35)) >> 1;
            int statX = startX + 21 + 7;
            int valX = statX + nameW + 21;
            int x = valX + 25 + 7;
            drawBorder(side, startX, 9);
            GameCanvas.drawText(GameCanvas.screenGraphics, name2.toUpperCase(), statX, 12, 1, 1, 1);
            GameCanvas.drawText(GameCanvas.screenGraphics, val, x, 12, 1, 1, 1);
            for (int row = 0; row < 11; row++) {
                Unit unit = MatchState.teams[side].players[row];
                GameLogic.drawRowMarker(78, rowY - 2);
                GameCanvas.drawText(GameCanvas.screenGraphics, new StringBuffer().append(GameCanvas.getText(582 + unit.position)).append("  ").toString(), 80, rowY, 2, 1, GameCanvas.positionColors[unit.position]);
                GameCanvas.drawText(GameCanvas.screenGraphics, GameCanvas.playerNames[side][row].toUpperCase(), 107, rowY, 2, 1, 4);
                rowY += 13;
            }
        } else {
            if (MatchState.teams[side].formation == 21) {
                GameLogic.drawPitch(0, 70, 240, 150);
            } else {
                GameLogic.drawPitch(-20, 70, 280, 150);
            }
            GameCanvas.screenGraphics.setClip(0, 0, 320, 240);
            Sprite.Headers.SpriteSheet.drawFrameAt(GameCanvas.screenGraphics, 9, 160, 13, 0, 0, 0);
        }
        int rowH = GameCanvas.fontHeights[2] - GameCanvas.fontAscents[2];
        int offsetY3 = 197 - (rowH >> 1) + 0;
        // Captions change every 30 ticks: team, coach, stat 6 (two lines), then stat 7; progress
        // 90 shows none.
        if (progress >= 0 && progress < 30) {
            GameCanvas.drawText(GameCanvas.screenGraphics, GameCanvas.teamNames[side].toUpperCase(), 79, offsetY3, 2, 1, 4);
        } else if (progress >= 30 && progress < 60) {
            GameCanvas.drawText(GameCanvas.screenGraphics, new StringBuffer().append(GameCanvas.getText(578)).append(" : ").append(GameCanvas.coachNames[side]).toString(), 79, offsetY3, 2, 1, 4);
        } else if (progress >= 60 && progress < 90) {
            GameCanvas.drawText(GameCanvas.screenGraphics, new StringBuffer().append(GameCanvas.getText(419)).append(" : ").toString(), 79, offsetY3, 2, 1, 4);
            GameCanvas.drawText(GameCanvas.screenGraphics, GameCanvas.getText(420 + GameCanvas.statLevel(GameCanvas.teamStats[side][6], 6)), 79, offsetY3 + GameCanvas.fontHeights[2], 2, 1, 4);
        } else if (progress >= 91 && progress < 150) {
            GameCanvas.drawText(GameCanvas.screenGraphics, GameCanvas.getText(424 + GameCanvas.statLevel(GameCanvas.teamStats[side][7], 7)), 79, offsetY3, 2, 1, 4);
        }
        if (progress >= 150) {
            Sprite.Sprites.SpriteSheet.drawAnimFrame(GameCanvas.screenGraphics, 93, 0, 50, 3, 0, 0);
            String name3 = GameCanvas.teamNames[side];
            String name4 = name3.toUpperCase();
            int nameW2 = ScreenRenderer.textWidth(name4, 2);
            int valW2 = ScreenRenderer.textWidth(GameCanvas.coachNames[side], 2);
            int startX2 = (320 - (46 + nameW2 + valW2 + 35)) >> 1;
            int statX2 = startX2 + 21 + 7;
            int valX2 = statX2 + nameW2 + 21;
            int x2 = valX2 + 25 + 7;
            drawBorder(side, startX2, 9);
            GameCanvas.drawText(GameCanvas.screenGraphics, GameCanvas.teamNames[side].toUpperCase(), statX2, 12, 1, 1, 1);
            GameCanvas.drawText(GameCanvas.screenGraphics, GameCanvas.coachNames[side], x2, 12, 1, 1, 1);
            // Players appear on the pitch one by one, every 20 ticks
            for (int slot = 0; slot < 11; slot++) {
                Unit unit2;
                // Halves homeX around -16; for example, homeX 48 gives offX 16.
                int offX = -16 + ((unit2 = MatchState.teams[side].players[slot]).homeX + 16) / 2;
                // One more player every 20 ticks; progress 190 gives 2, so slots 0 to 2 are drawn
                // and slot 2 gets the highlight and caption.
                int revealed = progress < 150 ? -1 : (progress - 150) / 20;
                GameLogic.projectPoint(-(offX << 5), unit2.homeY << 5);
                if (slot == 0) {
                    GameCanvas.projectedY -= 14;
                }
                // Mirrors Y around 130 and moves it up 10, so y' = 250 - y; for example, 100
                // becomes 150. Because of this flip, the 14 subtracted for slot 0 moves that
                // marker 14 pixels lower.
                GameCanvas.projectedY = GameCanvas.projectedY + (130 - GameCanvas.projectedY) * 2 - 10;
                // Mirrors X around the screen centre, so x' = 320 - x; for example, 40 becomes
                // 280.
                GameCanvas.projectedX += (160 - GameCanvas.projectedX) * 2;
                if (slot <= revealed) {
                    // The last flag is true only on the tick a player is revealed.
                    GameCanvas.drawPlayerMarker(GameCanvas.projectedX - 40, GameCanvas.projectedY - 35, unit2.position, revealed == slot, (progress - 150) % 20 == 0);
                    GameCanvas.drawText(GameCanvas.screenGraphics, GameCanvas.abbreviate(GameCanvas.playerNames[side][slot], 5), GameCanvas.projectedX - 40, GameCanvas.projectedY + 8 - 35, 2, 2, 1);
                }
                if (revealed == slot) {
                    GameCanvas.drawText(GameCanvas.screenGraphics, new StringBuffer().append(GameCanvas.getText(582 + unit2.position)).append("  ").append(GameCanvas.playerNames[side][slot]).toString(), 79, offsetY3, 2, 1, 4);
                }
            }
        }
        if (MatchState.phase - 15 > 0 && progress < 384) {
            drawBorder(side, 51, offsetY3 - 3);
            GameLogic.drawArrow(5, 155 + (progress >= 60 && progress < 90 ? GameCanvas.fontHeights[2] : (byte) 0) + 7, 0);
        }
    }

    static void drawIcon(int x, int y, int kind) {
        int frame;
        // In display mode 2 the frame range depends on the screen; otherwise any kind above 2 uses
        // frame 69.
        if (GameCanvas.displayMode == 2) {
            if (GameCanvas.screenId == 25 || GameCanvas.screenId == 306) {
                frame = 66 + kind;
            } else {
                frame = 70 + kind;
            }
        } else if (kind == 0) {
            frame = 66;
        } else if (kind == 1) {
            frame = 67;
        } else if (kind == 2) {
            frame = 68;
        } else {
            frame = 69;
        }
        GameCanvas.uiSprites.drawFrameAt(GameCanvas.screenGraphics, frame, x, y, 0, 0, 0);
    }

    static void drawDialog() {
        GameCanvas.drawSoftKeys(GameCanvas.dialogKind == 6 ? 414 : 415, false, false, true);
        GameCanvas.dialogFrame.SpriteSheet.drawAnimFrame(GameCanvas.screenGraphics, 0, 0, 0, 240, 0, 0);
        GameCanvas.blinkTick++;
        // blinkTick cycles through 0 to 15.
        if (GameCanvas.blinkTick > 15) {
            GameCanvas.blinkTick = 0;
        }
        // A negative id gives an empty title; an invalid message replaces it with text 945.
        String title = MatchState.messageTextId < 0 ? "" : GameCanvas.getText(MatchState.messageTextId);
        if (!MatchState.messageValid) {
            title = GameCanvas.getText(945);
        }
        String wrapped;
        int linesToHide = ScreenRenderer.lineCount(wrapped = fitText(title, 23, 297));
        int height;
        // Allows one spare line and a minimum of 30 pixels; three lines with a font height of 12
        // give 48.
        if ((height = (linesToHide + 1) * GameCanvas.fontHeights[2]) < 30) {
            height = 30;
        }
        GameCanvas.dialogOffset = 294 - height - (GameCanvas.nameBarBody + GameCanvas.nameBarHeight);
        // The two assignments reduce to height + nameBarBody - 71; for example, height 48 and body
        // 30 give 7, which drawSelectedName uses in game mode 6 to lift the name bar above this
        // dialog.
        GameCanvas.dialogOffset = 223 - GameCanvas.nameBarHeight - GameCanvas.dialogOffset;
        if (GameCanvas.dialogTick < 44) {
            GameLogic.openTextBox(294 - height, height, 50);
            // Holding dialogTick at 43 keeps this branch running on every later frame.
            if (GameCanvas.dialogTick >= 44) {
                GameCanvas.dialogTick = 43;
            }
        }
        ScreenRenderer.drawCenteredText(wrapped, 160, 294 - height + 11, 9, 1, 2, 4, -1);
        if (TurnManager.isWaiting() && MatchState.eventType != 44) {
            GameCanvas.drawText(GameCanvas.screenGraphics, GameCanvas.getText(970), 160, 60, 0, 18, 0);
        }
    }

    private static void showPopup(int id, boolean flag) {
        GameCanvas.drawSoftKeys(id, flag, true, true);
    }

    static void updateMenu() {
        if (MatchState.phase == 15 || MatchState.phase == 18) {
            showPopup(-1, true);
        } else if (MatchState.phase == 16) {
            showPopup(-1, false);
        }
    }
}
