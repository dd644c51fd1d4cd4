public final class DealEngine {

    static void updateMinigame() {
        if (GameState.bonusMode && !GameState.bonusReady) {
            Unit.bonusState = 0;
        } else if (GameState.bonusMode && GameState.bonusReady && GameState.bonusTimeLeft < 0) {
            // Aim height sets the base power: markerY 140 gives 8 - 30 / 15 = 6, and markerY 195
            // gives 3.
            Unit.bonusPower = 8 - (GameState.markerY - 110) / 15;
            // Marker power 4 or more adds fully, 3 adds 1, and 2 or less adds nothing.
            if (GameState.markerPower >= 4) {
                Unit.bonusPower += GameState.markerPower;
            } else if (GameState.markerPower > 2) {
                Unit.bonusPower += GameState.markerPower - 2;
            }
            if (GameState.markerPower > 1) {
                // The same offset goes on both axes, so the marker slides diagonally by a multiple
                // of 5.
                int s = ScreenRenderer.randomRange(0, GameState.markerPower) * 5;
                GameState.markerX += s;
                GameState.markerY += s;
            }
            // Bonus state 3 also stops the swing update further down on later frames.
            Unit.bonusState = 3;
            return;
        }
        if (GameState.frozen) return;

        int topY = 0;
        if (GameState.phase == 6) topY = GameState.phaseOffset;

        // ── Keypad / D-pad navigation grid ────────────────────────────────────
        if (System.currentTimeMillis() - GameState.lastKeyAt < 8000L
                && GameState.keysOpen && MatchState.state == 8
                && (GameState.phase != 13 || MatchState.focus == Unit.noUnit)) {
            if (GameState.checkKey(64)) {
                if (GameState.cursorCol - 1 >= 0 && GameState.cursorCol - 1 <= 3) GameState.cursorCol--;
            } else if (GameState.checkKey(4)) {
                if (GameState.cursorCol + 1 >= 0 && GameState.cursorCol + 1 <= 3) GameState.cursorCol++;
            } else if (GameState.checkKey(1)) {
                if (GameState.cursorRow - 1 >= 0 && GameState.cursorRow - 1 <= 2) GameState.cursorRow--;
            } else if (GameState.checkKey(16)) {
                if (GameState.cursorRow + 1 >= 0 && GameState.cursorRow + 1 <= 2) GameState.cursorRow++;
            }
            // The edge columns of the 4x3 grid set the direction; the middle two columns give 0.
            if      (GameState.cursorCol == 3) MatchState.dir =  1;
            else if (GameState.cursorCol == 0) MatchState.dir = -1;
            else                               MatchState.dir =  0;
            // The counter wraps at 28, so tick / 2 runs through frames 0..13.
            if (GameState.blinkTick >= 28) GameState.blinkTick = 0;
            GameState.cursorSprite.drawAnimated(GameState.graphics, 1, GameState.blinkTick / 2, 136, 175, 0, 0, 0);
            GameState.graphics.setColor(16711680);
            GameState.graphics.fillRect(144 + 31 * GameState.cursorCol, 179 + 20 * GameState.cursorRow, 31, 20);
            GameState.blinkTick++;
        }

        // ── Timing-bar visibility & clip ──────────────────────────────────────
        GameState.showPanel = ((MatchState.state == 0 && GameState.levelIndex != 99) || MatchState.allowIdle)
                && (Unit.selectedUnit == null || Unit.selectedUnit == Unit.noUnit || Unit.selectedUnit.info.flags == 0)
                && Unit.player != null
                && Unit.player.isActive()
                && Unit.minY != Unit.maxY;
        // In phase 6 the panel only shows in sub-states 11 and 29.
        if (GameState.phase == 6
                && MatchState.subState != 11 && MatchState.subState != 29) {
            GameState.showPanel = false;
        }

        if (!GameState.showPanel) {
            // Resets while idle: the needle starts mid-bar (45 of 90) moving right.
            if (MatchState.state == 0) {
                GameState.swingDir  = true;
                GameState.swingX    = GameState.panelX + 45;
                GameState.cursorCol = 2;
                GameState.cursorRow = 2;
                GameState.aimCol    = 0;
                GameState.aimRow    = 2;
            }
            return;
        }

        int panelH = GameState.panelSprites.frameHeights[2] - 2;
        GameState.barScale = 90;
        // Low light with cover shrinks the bar to 54 px, and line 81 shifts it 18 px right.
        if (DisplayMode.isLowLight() && MatchState.hasCover) GameState.barScale -= 36;

        int spans = Unit.maxY - Unit.minY;
        // Keeps the divisions below defined.
        if (spans == 0) spans = 1;
        // Span endpoints are scaled by 256 and mapped onto a bar barScale pixels wide, in
        // proportion to maxY - minY.
        int scaledA = (GameState.spanLo << 8) * GameState.barScale / spans;
        int startX  = GameState.panelX + (((GameState.spanHi << 8) - Unit.minY) * GameState.barScale / spans);
        if (DisplayMode.isLowLight() && MatchState.hasCover) startX += 18;
        // The window is trimmed so it ends at panelX + 90.
        int lenA = startX + scaledA <= GameState.panelX + 90 ? scaledA : GameState.panelX + 90 - startX;

        int offsetX = 75;
        if (!GameState.bonusMode) offsetX = 0;

        // A window starting left of the panel is cut back to start at panelX.
        if (startX < GameState.panelX) {
            lenA  = startX + lenA - GameState.panelX;
            startX = GameState.panelX;
        }
        // The window is kept at least 2 px wide so it stays visible.
        int clampedLen = lenA < 2 ? 2 : lenA;
        int clipEnd    = startX - GameState.panelX > 90 ? 90 + GameState.panelX : startX;

        // ── Draw timing bar & UI ──────────────────────────────────────────────
        GameState.graphics.setClip(GameState.panelX + offsetX, GameState.panelY - topY - 11,
                GameState.panelSprites.frameWidths[2], GameState.panelSprites.frameHeights[2]);
        if (GameState.phase != 14)
            GameState.panelSprites.drawFrame(GameState.graphics, 2, GameState.panelX + offsetX, GameState.panelY - topY - 11, 0);
        GameState.graphics.setClip(0, 0, 320, 240);
        GameState.graphics.setColor(0);

        // The two black fills cover the panel outside the window, leaving only [clipEnd, clipEnd +
        // clampedLen] showing.
        int leftW  = clipEnd - GameState.panelX - 1;
        int rightX = clipEnd + clampedLen;
        GameState.clipLeft  = leftW;
        GameState.clipRight = rightX;
        int rightW = GameState.panelX + GameState.panelSprites.frameWidths[2] - (clipEnd + clampedLen + 1);

        if (GameState.phase != 14) {
            GameState.graphics.fillRect(GameState.panelX + 1 + offsetX, GameState.panelY + 1 - topY - 11, leftW,  panelH);
            GameState.graphics.fillRect(rightX + offsetX,               GameState.panelY + 1 - topY - 11, rightW, panelH);

            if (MatchState.state == 8 && (GameState.phase != 13 || MatchState.focus == Unit.noUnit)) {
                GameState.panelSprites.drawFrame(GameState.graphics, 11, GameState.panelX + offsetX, GameState.panelY - topY - 11 - 1, 0);
                if (GameState.blinkTick >= 28) GameState.blinkTick = 0;
                int frameIndex = GameState.bonusMode ? 49 : 1;
                int frameTick  = GameState.bonusMode ? 0  : GameState.blinkTick / 2;
                if (GameState.bonusMode) {
                    GameState.cursorSprite.drawAnimated(GameState.graphics, frameIndex, frameTick, 36, 110, 0, 0, 0);
                } else {
                    GameState.cursorSprite.drawAnimated(GameState.graphics, frameIndex, frameTick, 136, 175, 0, 0, 0);
                }

                // ── Bonus-mode scrolling banner ───────────────────────────────
                if (GameState.bonusMode) {
                    GameState.prepareScroll();
                    GameState.graphics.setClip(0, 28, 320, 15);
                    GameState.fillBand(GameState.graphics, 1342177280, 0, 28, 320, 15);
                    int pad = 0;
                    GameState.scrollW = GameState.drawScroll(
                            GameState.graphics, GameState.scrollId, GameState.scrollX, 34,
                            2, 17, 9);
                    GameState.scrollX -= 2;
                    if (GameState.scrollX + GameState.scrollW < 0) GameState.scrollX = 320;
                    GameState.graphics.setClip(0, 0, 320, 240);
                }

                // ── Power bar & hit-marker ────────────────────────────────────
                if (!GameState.bonusMode || GameState.bonusReady) {
                    if (GameState.bonusReady) {
                        long nowMs;
                        // Steps at most once per frame, once more than 1000 ms of clockMs has
                        // passed.
                        if ((nowMs = GameState.clockMs) - GameState.bonusTickAt > 1000L) {
                            GameState.bonusTickAt = nowMs;
                            GameState.bonusTimeLeft--;
                        }
                        if (GameState.bonusTimeLeft >= 0)
                            GameState.drawLabel(GameState.graphics,
                                    Integer.toString(GameState.bonusTimeLeft), 160, 90, 0, 2, 0);
                        byte barFrameW;
                        int  barW = (barFrameW = GameState.panelSprites.frameWidths[1]) * GameState.powerLevel / 12;
                        GameState.graphics.setClip(GameState.barX + 38 + offsetX, GameState.barY - 1 - topY - 11,
                                barW, GameState.panelSprites.frameHeights[1]);
                        GameState.panelSprites.drawFrame(GameState.graphics, 1, GameState.barX + 38 + offsetX, GameState.barY - 1 - topY - 11, 0);
                        GameState.graphics.setClip(0, 0, 320, 240);
                    }

                    int effectId = 0;
                    if (!GameState.bonusMode)       GameState.graphics.setColor(16711680);
                    else {
                        if (GameState.markerPower == 1) effectId = 103;
                        if (GameState.markerPower == 2) effectId = 102;
                        if (GameState.markerPower >= 3) effectId = 101;
                        // Power 5 shows effect 100 and is cut to 4. While bonusReady, line 246
                        // recomputes it later in the same frame.
                        if (GameState.markerPower == 5) { effectId = 100; GameState.markerPower = 4; }
                    }
                    if (!GameState.bonusMode)
                        GameState.graphics.fillArc(200 + 25 * GameState.aimCol, 180 + 25 * GameState.aimRow, 10, 10, 0, 360);
                    else if (GameState.bonusMode)
                        GameState.cursorSprite.drawEffect(GameState.graphics, effectId, GameState.markerX + 36, GameState.markerY, 0, 0, 0);
                }
                GameState.blinkTick++;
            }
        }

        // ── Swing needle ──────────────────────────────────────────────────────
        byte iconW = GameState.panelSprites.frameWidths[4];
        int iconX  = GameState.swingX - (iconW + 1) / 2;
        if (GameState.phase != 14)
            GameState.panelSprites.drawFrame(GameState.graphics, 4, iconX + offsetX, GameState.panelY - topY - 11 - 5, 0);

        if ((Unit.bonusState != 3 && Unit.player.actionState != 4
                        && Sprite.mode != 2 && Sprite.mode != 9
                        && (Unit.player == null || Unit.player.kind2 != 4))
                || (MatchState.state != 0 && MatchState.mode != 10)) {

            // ── Swing speed ───────────────────────────────────────────────────
            int speed = 6;
            // A higher stat slows the needle, e.g. stat 50 gives 9 - 5 + 3 = 7.
            if (GameState.phase == 10 || GameState.phase == 14 || MatchState.state == 7)
                speed = 9 - Unit.player.getStat(14) / 10 + 3;
            else if (MatchState.state == 8)
                speed = 9 - Unit.player.getStat(17) / 10 + 3;

            if (MatchState.state == 8) {
                if (!GameState.bonusMode) {
                    if (GameState.checkKey(64)) {
                        if (GameState.aimCol - 1 >= -2 && GameState.aimCol - 1 <= 2) GameState.aimCol--;
                    } else if (GameState.checkKey(4)) {
                        if (GameState.aimCol + 1 >= -2 && GameState.aimCol + 1 <= 2) GameState.aimCol++;
                    } else if (GameState.checkKey(1)) {
                        if (GameState.aimRow - 1 >= 0 && GameState.aimRow - 1 <= 2) GameState.aimRow--;
                    } else if (GameState.checkKey(16)) {
                        if (GameState.aimRow + 1 >= 0 && GameState.aimRow + 1 <= 2) GameState.aimRow++;
                    }
                } else if (GameState.bonusMode && GameState.bonusReady) {
                    if (ScreenController.isKeyHeld(131136)) {
                        // Each bound test adds 10 * markerPower to the marker position, so higher
                        // power narrows the reachable area.
                        if (GameState.markerX - 5 + 20 * GameState.markerPower / 2 > 0) GameState.markerX -= 5;
                    } else if (ScreenController.isKeyHeld(32772)) {
                        if (GameState.markerX + 5 + 20 * GameState.markerPower / 2 < 320) GameState.markerX += 5;
                    } else if (ScreenController.isKeyHeld(16385)) {
                        if (GameState.markerY - 5 + 20 * GameState.markerPower / 2 > 110) GameState.markerY -= 5;
                    } else if (ScreenController.isKeyHeld(65552)) {
                        if (GameState.markerY + 5 + 20 * GameState.markerPower / 2 < 195) GameState.markerY += 5;
                    }
                }
                if (GameState.bonusMode && ScreenController.isKeyHeld(1024)) {
                    if (!GameState.bonusReady) {
                        GameState.markerX = 150;
                        GameState.markerY = 140;
                        GameState.bonusReady = true;
                        GameState.bonusStarted = true;
                        GameState.bonusTickAt = GameState.clockMs;
                    }
                    // Charges one step every 8th frame while held, up to 12. Line 149 maps 12 to
                    // the full bar frame width.
                    if (GameState.frameCounter % 8 == 0) GameState.powerLevel++;
                    if (GameState.powerLevel > 12) GameState.powerLevel = 12;
                }
            }

            if (GameState.phase == 14) {
                // In phase 14 the needle moves only while a direction is held; with no key, speed
                // is 0 before the streak bonus.
                if (ScreenController.isKeyHeld(131136)) GameState.swingDir = false;
                else if (ScreenController.isKeyHeld(32772)) GameState.swingDir = true;
                else speed = 0;
            }
            // Phase 10 overrides the stat-based speed.
            if (GameState.phase == 10) speed = 3;
            if      (GameState.bonusMode && GameState.streak >= 10) speed += 6;
            else if (GameState.bonusMode && GameState.streak >= 5)  speed += 4;

            if (!GameState.bonusMode || (GameState.bonusMode && !GameState.bonusReady)) {
                GameState.swingX += GameState.swingDir ? speed : -speed;
                // The needle bounces between panelX and panelX + 90, clamped to the end it hit.
                if (GameState.swingX >= GameState.panelX + 90) {
                    GameState.swingX = GameState.panelX + 90;
                    GameState.swingDir = false;
                } else if (GameState.swingX <= GameState.panelX) {
                    GameState.swingX = GameState.panelX;
                    GameState.swingDir = true;
                }
            }
            if (GameState.bonusMode && GameState.bonusReady) {
                // Power grows with the needle's distance from x 68, e.g. swingX 93 gives 25 / 5 =
                // 5, and is held within 1..5.
                GameState.markerPower = Math.abs(GameState.swingX - 68) / 5;
                if (GameState.powerLevel > 3) GameState.markerPower++;
                if (GameState.markerPower > 5) GameState.markerPower = 5;
                if (GameState.markerPower <= 0) GameState.markerPower = 1;
            }
        }
    }

    // ── draw-record buffer ────────────────────────────────────────────────────

    /** Start a new record chain, saving map coords as the header. */
    private static void initBuffer() {
        if (isBlockedMode()) return;
        // Starts after slot 0, which commitBuffer fills with the chain length.
        GameState.bufSize = 3;
        GameState.buffer[1] = (short) GameState.mapX;
        GameState.buffer[2] = (short) GameState.mapY;
    }

    /**
     * Append one draw record to the pending buffer.
     *
     * @param kind2    sprite-set id
     * @param x        screen X
     * @param y        screen Y
     * @param flipX    flag stored with X
     * @param flipY    flag stored with Y
     * @param param    frame/param word
     * @param elem_idx index within the sprite set
     */
    public static void appendRecord(int kind2, int x, int y, boolean flipX, boolean flipY, int param, int elem_idx) {
        // All buffer operations do nothing while isBlockedMode() is true.
        if (isBlockedMode()) return;
        // Packs kind2 into the high byte and elem_idx into the low byte, so elem_idx must stay
        // within 0..255. drawRecords splits the word back apart with >> 8 and & 0xFF.
        GameState.buffer[GameState.bufSize++] = (short) ((kind2 << 8) + elem_idx);
        // The coordinate is doubled and the flag goes in bit 0. x = 100 with flipX stores 201, and
        // drawRecords reads back 201 >> 1 = 100 with the flag set.
        GameState.buffer[GameState.bufSize++] = (short) ((x << 1) + (flipX ? 1 : 0));
        GameState.buffer[GameState.bufSize++] = (short) ((y << 1) + (flipY ? 1 : 0));
        GameState.buffer[GameState.bufSize++] = (short) param;
    }

    /** Commit the pending buffer into the circular ring buffer. */
    private static void commitBuffer() {
        if (isBlockedMode()) return;
        // Free space between the write and read positions in the 2580-slot ring. Once wrapped with
        // the read position ahead of the writer, the gap is readPos - writePos; otherwise it runs
        // from writePos to the end and around to readPos.
        int dist;
        if (GameState.readPos >= GameState.writePos && GameState.wrapped)
            dist = GameState.readPos - GameState.writePos;
        else
            dist = 2580 - GameState.writePos + GameState.readPos;

        // Reserves the trailing slot that also holds the chain length. A header of 3 plus one
        // 4-short record gives 8, so buffer[0] and buffer[7] both hold 8.
        GameState.bufSize++;
        // Drops the oldest chains until the new one fits with at least one slot to spare. Each
        // chain stores its own length in its first slot, so adding ring[readPos] skips one whole
        // chain.
        while (dist <= GameState.bufSize) {
            dist += GameState.ring[GameState.readPos];
            GameState.readPos += GameState.ring[GameState.readPos];
            if (GameState.readPos >= 2580) GameState.readPos -= 2580;
        }
        GameState.buffer[0] = (short) GameState.bufSize;
        GameState.buffer[GameState.bufSize - 1] = (short) GameState.bufSize;
        // The strict test sends a chain that would end exactly at 2580 down the split path, where
        // the second copy is empty and writePos becomes 0 rather than 2580.
        if (GameState.writePos + GameState.bufSize < 2580) {
            System.arraycopy(GameState.buffer, 0, GameState.ring, GameState.writePos, GameState.bufSize);
            GameState.writePos += GameState.bufSize;
        } else {
            // For example, writePos 2570 and bufSize 15 put 10 shorts at the end, 5 at the start,
            // and leave writePos at 5.
            int tail = 2580 - GameState.writePos;
            System.arraycopy(GameState.buffer, 0, GameState.ring, GameState.writePos, tail);
            System.arraycopy(GameState.buffer, tail, GameState.ring, 0, GameState.bufSize - tail);
            GameState.writePos = GameState.bufSize - tail;
        }
        GameState.wrapped = true;
    }

    /**
     * Iterate the pending buffer and blit all recorded sprites to the screen.
     */
    static void drawRecords() {
        GameLogic.redrawMapRegion(GameState.buffer[1], GameState.buffer[2]);
        // Records start after the three header slots (length, mapX, mapY), 4 shorts each. The
        // bound stops before the trailing length slot.
        for (int idx = 3; idx < GameState.bufSize - 1; idx += 4) {
            int spriteId = GameState.buffer[idx] >> 8;
            int slotNo  = GameState.buffer[idx] & 0xFF;
            int px       = GameState.buffer[idx + 1] >> 1;
            int py       = GameState.buffer[idx + 2] >> 1;
            boolean flipX = (GameState.buffer[idx + 1] & 1) == 1;
            boolean flipY = (GameState.buffer[idx + 2] & 1) == 1;
            short frame = GameState.buffer[idx + 3];
            ResourceLoader.sprites[spriteId].drawSprite(GameState.graphics, px, py, flipX, flipY, frame, slotNo);
        }
    }

    // ── input helpers ─────────────────────────────────────────────────────────

    /** Reset key-state arrays and slot stamps. */
    static void resetInputState() {
        for (int k = 0; k < GameState.slotCount; k++) {
            GameState.lastState[k] = 0; GameState.pressed[k]      = 0;
            GameState.released[k]  = 0; GameState.repeatPress[k]  = 0;
            GameState.pendingPress[k] = 0; GameState.holdTime[k]  = 0;
        }
        GameState.pendingCount = 0;
        for (int k = 0; k < 6; k++) { GameState.slotFlag[k] = 0; GameState.slotStamp[k] = 0L; }
        GameState.lastKey = 0; GameState.keyIndex = 0;
    }

    /**
     * Unlike resetInputState, this leaves slot flags, stamps, lastKey and keyIndex untouched.
     */
    static void clearInputState() {
        for (int k = 0; k < GameState.slotCount; k++) {
            GameState.lastState[k] = 0; GameState.pressed[k] = 0;
            GameState.released[k]  = 0; GameState.repeatPress[k] = 0;
            GameState.pendingPress[k] = 0; GameState.holdTime[k] = 0;
        }
        GameState.pendingCount = 0;
    }

    /** Sample key state and detect repeated presses per slot. */
    static void updateKeyState() {
        int pressedNow = ScreenRenderer.nextQueued();
        // Edge detection: pressed keeps only bits that were up last sample, and released keeps
        // only bits that went up now.
        GameState.pressed[0]  = (~GameState.lastState[0]) & pressedNow;
        GameState.released[0] = GameState.lastState[0] & (~pressedNow);
        GameState.lastState[0] = pressedNow;
        GameState.holdTime[0]++;
        if (GameState.effectsOn) {
            Effects.update(GameState.palette);
            Effects.sparkle();
            Effects.buildLineup();
            GameState.holdTime[1]++;
        }
        for (int slot = 0; slot < GameState.slotCount; slot++) {
            // Slot 1 is only sampled while effects run, matching its holdTime count above.
            if (!GameState.effectsOn && slot == 1) continue;
            if (GameState.pressed[slot] != 0) {
                // A second identical press within 10 frames of the pending one counts as a repeat;
                // key 256 gets 14 frames. The repeat consumes the pending press, so a third tap
                // starts a new pair.
                if (GameState.pendingPress[slot] != 0
                        && (GameState.pressed[slot] == 256 && GameState.holdTime[slot] < 14
                        || GameState.holdTime[slot] < 10)
                        && GameState.pendingPress[slot] == GameState.pressed[slot]) {
                    GameState.repeatPress[slot]  = GameState.pressed[slot];
                    GameState.pendingPress[slot] = 0;
                } else {
                    GameState.holdTime[slot]     = 0;
                    GameState.repeatPress[slot]  = 0;
                    GameState.pendingPress[slot] = GameState.pressed[slot];
                }
            } else if (GameState.repeatPress[slot] != 0) {
                // repeatPress stays set for a single call, because the next call either clears it
                // here or resets it in the branch above.
                GameState.repeatPress[slot] = 0;
            }
        }
    }

    public static void updateColors() {
        GameState.colorA = (GameState.slotA[0] != -1 && GameState.slotA[0] != -2)
                ? (ResourceLoader.colors[GameState.slotA[0]][3] & 0xFFFFFF) : 0xFFFFFF;
        GameState.shadeA = GameState.shades[GameState.slotA[0]];
        GameState.colorB = (GameState.slotB[0] != -1 && GameState.slotB[0] != -2)
                ? (ResourceLoader.colors[GameState.slotB[0]][3] & 0xFFFFFF) : 0xFFFFFF;
        GameState.shadeB = GameState.shades[GameState.slotB[0]];
        // When both sides resolve to the same non-white colour, B falls back to its second slot;
        // -1 and -2 mean white.
        if (GameState.colorA == GameState.colorB && GameState.colorA != 0xFFFFFF) {
            GameState.colorB = ResourceLoader.colors[GameState.slotB[1]][3] & 0xFFFFFF;
            GameState.shadeB = GameState.shades[GameState.slotB[1]];
        }
    }
}
