/**
 * Decides, each frame, where one side's eleven units (indices 0–10) of a MatchState stand, which
 * opposing unit each marks or follows, and which orders are queued for them. updateAi resets the
 * match, takes the ball cell from the controlled unit or the aim cursor, rebuilds the occupancy
 * grid and picks and directs a selected unit. assignTargets pairs own units with opponents.
 * updateFlags aims idle units through aimUnit and records which units changed, and moveUnits turns
 * those changes into queued orders or direct moves. Cells are claimed through tryPlaceUnit.
 * Results pass through shared static fields (MatchState.targetX/targetY, aimX/aimY, cooldown,
 * excludedUnit, Unit.offsetX/offsetY), so each value must be read right after the call that writes
 * it.
 */
public final class UnitAi {

    /**
     * Chooses a stop point on the shared GameState path for a move of the given kind and stores it
     * in match.stopX/stopY, stopIndex, stepCount, pathMode and moveMode. The kind picks a distance
     * limit and a step count. The scan then walks forward from pathCount while pathDist does not
     * fall, and keeps the latest index. At the first fall it stops at that point only if the new
     * distance is positive and within the limit.
     */
    static void prepareMove(MatchState match, int kind) {
        // The scan compares each point's distance with the one before it, so it is seeded with the
        // entry just before pathCount, or entry 0 when the path has not started.
        int startDist = (GameState.pathCount > 0)
                ? GameState.pathDist[GameState.pathCount - 1]
                : GameState.pathDist[0];
        int limit;
        // pathMode stays 0 for kinds 0, 1 and 4; kind 2 sets 2, and every other kind lands in the
        // final else and sets 1.
        match.pathMode = 0;
        if (kind == 0) {
            limit = 8960;
            match.stepCount = 4;
        } else if (kind == 4) {
            limit = 7168;
            match.stepCount = 3;
        } else if (kind == 1) {
            limit = 3584;
            match.stepCount = 4;
        } else if (kind == 2) {
            limit = 5120;
            match.stepCount = 3;
            match.pathMode = 2;
        } else {
            limit = 2560;
            match.stepCount = 5;
            match.pathMode = 1;
        }
        // If the loop finds nothing better, the stop is the first point of the unwalked path.
        match.stopIndex = GameState.pathCount;
        // The walk ends at index 200 or at the first point outside ±135168 by ±86016, which are
        // the same bounds updateAi clamps destinations to.
        for (int i = GameState.pathCount; i < 200 && Math.abs(GameState.pathX[i]) <= 135168 && Math.abs(GameState.pathY[i]) <= 86016; i++) {
            if (GameState.pathDist[i] - startDist < 0) {
                // A non-positive distance ends the scan without moving stopIndex.
                if (GameState.pathDist[i] <= 0) {
                    break;
                }
                // Example with kind 1 (limit 3584): distances 4000, 5000, 3000 stop at the 3000
                // point; with 4000, 5000, 3700 the stop stays at the 5000 point.
                if (GameState.pathDist[i] <= limit) {
                    match.stopIndex = i;
                    break;
                }
            } else {
                match.stopIndex = i;
            }
            startDist = GameState.pathDist[i];
        }
        match.stopX = GameState.pathX[match.stopIndex];
        match.stopY = GameState.pathY[match.stopIndex];
        // Turns the absolute index into a count relative to the path start: with pathCount 5, a
        // stop at index 8 becomes 8 - 4 = 4, and a stop at pathCount becomes 1.
        match.stopIndex -= GameState.pathCount - 1;
        match.startX = match.stopX;
        match.startY = match.stopY;
        // Only the active side adjusts the stop point, and only for kinds that set a non-zero
        // pathMode (every kind except 0, 1 and 4).
        if (Unit.mainTarget[match.side] != null
                && match == MatchState.activeSide
                && match.pathMode != 0) {
            int side;
            // The relative direction from the main target to the stop point must be 1, 2 or 3.
            // computeOffset leaves its result in Unit.offsetX/offsetY, which are subtracted right
            // away.
            if ((side = match.relativeDir(Unit.dirOf(
                    match.startX - Unit.mainTarget[match.side].x,
                    match.startY - Unit.mainTarget[match.side].y))) > 0
                    && side < 4) {
                // Kind 2 pulls the stop back by 6400 and kind 3 by 4352. Any other kind that
                // reaches here keeps the stop point unchanged.
                if (kind == 2) {
                    Unit.computeOffset(6400, match.relativeDir(side));
                    match.stopX -= Unit.offsetX;
                    match.stopY -= Unit.offsetY;
                } else if (kind == 3) {
                    Unit.computeOffset(4352, match.relativeDir(side));
                    match.stopX -= Unit.offsetX;
                    match.stopY -= Unit.offsetY;
                }
            } else {
                // When the direction test fails, the move is downgraded to kind 1 with pathMode 0,
                // and that downgraded kind is what moveMode records.
                kind = 1;
                match.pathMode = 0;
            }
        }
        match.moveMode = kind;
    }

    /**
     * Loads formation record i from GameState.stateData into the match. Each record is 67 bytes:
     * bytes 1 and 2 are ASCII digits for the counts of zones 1 and 2, and from byte 5 each of ten
     * units has six bytes (slotX, slotY, then four bytes copied to unitOffsets). Byte 66 is maxX.
     */
    public static void loadFrame(MatchState match, int i) {
        match.stageIndex = i;
        // Digits are turned into numbers by subtracting '0', so '4' gives 4. n2 is a running
        // total, so zone 3 gets the remaining 10 - n2 units.
        int n1 = (GameState.stateData[i * 67 + 1] - '0');
        int n2 = n1 + (GameState.stateData[i * 67 + 2] - '0');
        int idx = i * 67 + 5;
        // homeUnit is reset only when GameState.resetUnits is false.
        if (!GameState.resetUnits) {
            match.homeUnit.slotX = -16;
            match.homeUnit.slotY = 0;
            match.homeUnit.zone = 0;
        }
        // Only units 1 to 10 are read from the record.
        for (int j = 1; j < 11; j++) {
            Unit u = match.units[j];
            u.slotX = GameState.stateData[idx + (j - 1) * 6];
            u.slotY = GameState.stateData[idx + (j - 1) * 6 + 1];
            // Each unit owns four entries of unitOffsets starting at j*4. aimUnit reads entries 2
            // and 3 of that block.
            System.arraycopy(GameState.stateData, idx + (j - 1) * 6 + 2, match.unitOffsets, j << 2, 4);
            // Example with n1 = 4 and n2 = 7: units 1–4 take zone 1 in lanes from
            // arrangeSlot(0..3, 4), units 5–7 take zone 2 with arrangeSlot(0..2, 3), and units
            // 8–10 take zone 3 with arrangeSlot(0..2, 3).
            if (j <= n1) {
                u.zone = 1;
                u.lane = Unit.arrangeSlot(j - 1, n1);
                // slotMid is half the slot's x after shifting by +12, 0 or -12 by zone. Integer
                // division truncates toward zero, so slotX 3 in zone 3 gives (3 - 12) / 2 = -4.
                u.slotMid = (u.slotX + 12) / 2;
            } else if (j <= n2) {
                u.zone = 2;
                u.lane = Unit.arrangeSlot(j - n1 - 1, n2 - n1);
                u.slotMid = (u.slotX - 0) / 2;
            } else {
                u.zone = 3;
                u.lane = Unit.arrangeSlot(j - n2 - 1, 10 - n2);
                u.slotMid = (u.slotX - 12) / 2;
            }
            // Sprite size comes from four-entry rows of the two MatchState tables, picked by the
            // unit's frame index.
            int f = u.frameIndex();
            u.spriteW = MatchState.scaleTable[f << 2];
            u.spriteH = MatchState.baseTable[(f << 2) + 3] + MatchState.scaleTable[(f << 2) + 3];
        }
        match.maxX = GameState.stateData[i * 67 + 66];
        // Builds a 7-character label from record bytes 1 to 4 with '-' between them: even
        // positions take byte 1 + j/2, odd positions take the dash.
        byte[] nameBuf = new byte[7];
        for (int j = 0; j < nameBuf.length; j++) {
            if ((j & 1) == 1) {
                nameBuf[j] = '-';
            } else {
                nameBuf[j] = GameState.stateData[67 * match.stageIndex + 1 + j / 2];
            }
        }
        GameState.playerNames[match.side] = new String(nameBuf);
    }

    /**
     * Chooses a target cell for unit idx from its home cell and the ball cell, then claims it with
     * tryPlaceUnit. Direction 1 with the ball in bounds and reachable keeps the unit at home.
     * Direction -1 pushes it toward the ball. Every other case, including direction 1 when the
     * ball test fails, moves only along y using the unit's unitOffsets entries.
     */
    static void aimUnit(MatchState match, int idx) {
        Unit u = match.units[idx];
        int sx = u.homeX;
        int sy = u.homeY;
        // sv is the start of this unit's four-entry block in angleTable and unitOffsets.
        int sv = idx << 2;
        // face is the 0–7 direction from the home cell to the ball. dirDelta[face + 2] is the x
        // step and dirDelta[face + 0] the y step for that direction.
        int face = Unit.dirOf(match.ballX - sx, match.ballY - sy);
        int aimX, aimY;
        if (match.direction == 1 && MatchState.inBounds(match.ballX, match.ballY) && match.canReach(idx, match.ballX, match.ballY)) {
            aimX = sx;
            aimY = sy;
        } else if (match.direction == -1) {
            int bx = 0, by = 0;
            // Distances in this method are measured in cells.
            int dist = SpriteMover.approxMagnitude(sx - match.ballX, sy - match.ballY);
            // x reach comes from table column 0 for directions above 3, otherwise column 1. y
            // reach comes from column 3 for directions 2 to 6, otherwise column 2.
            int cx = (face > 3)
                    ? MatchState.angleTable[match.stageIndex][sv + 0]
                    : MatchState.angleTable[match.stageIndex][sv + 1];
            int cy = (face >= 2 && face <= 6)
                    ? MatchState.angleTable[match.stageIndex][sv + 3]
                    : MatchState.angleTable[match.stageIndex][sv + 2];
            boolean fallback = false;
            // A blocked ball cell, or a ball within 4 cells, switches to the cell search below
            // instead of a fixed push. Further away the x reach is trimmed by 2 from 12 cells and
            // by 1 from 6 cells: a table reach of 3 with the ball 13 cells away gives 1.
            if (match.isBlocked(idx, match.ballX, match.ballY)) {
                fallback = true;
            } else if (dist >= 12) {
                cx -= 2;
                cy += 0;
            } else if (dist >= 6) {
                cx -= 1;
                cy += 0;
            } else if (dist > 4) {
                cx += 0;
                cy += 0;
            } else {
                fallback = true;
            }
            // Negative reaches become 1, while zero stays zero. With a zero reach the search loop
            // does not run and the unit stays at home.
            cx = (cx < 0) ? 1 : cx;
            cy = (cy < 0) ? 1 : cy;
            if (fallback) {
                // Search the cells in front of the unit for the one closest to the ball.
                int sx0 = MatchState.dirDelta[face + 2];
                int sy0 = MatchState.dirDelta[face + 0];
                // The search starts from the home cell at the home distance and accepts only
                // strictly closer cells, so ties keep the earlier cell.
                int sd = dist;
                bx = sx;
                by = sy;
                for (int px = 0; px < cx; px++) {
                    for (int py = 0; py < cy; py++) {
                        int nx = sx + sx0 * px;
                        int ny = sy + sy0 * py;
                        int d = SpriteMover.approxMagnitude(nx - match.ballX, ny - match.ballY);
                        if (d < sd) {
                            sd = d;
                            bx = nx;
                            by = ny;
                        }
                    }
                }
                aimX = bx;
                aimY = by;
            } else {
                aimX = sx + MatchState.dirDelta[face + 2] * cx;
                aimY = sy + MatchState.dirDelta[face + 0] * cy;
            }
            // Middle-zone units in lanes 2, 3 and 5 drop back three more cells when the ball is at
            // x ≤ -11.
            if (match.ballX <= -11 && u.zone == 2 && (u.lane == 2 || u.lane == 5 || u.lane == 3)) {
                aimX -= 3;
            }
            // With the ball near the centre line (x ≤ -1, |y| < 5), zone 1 and 2 units halve their
            // y. The arithmetic shift rounds toward negative infinity, so -3 becomes -2.
            if (match.ballX <= -1 && match.ballY > -5 && match.ballY < 5 && (u.zone == 1 || u.zone == 2)) {
                aimY >>= 1;
                if (u.lane == 1 && match.ballY < -5) {
                    aimY <<= 1;
                } else if (u.lane == 4 && match.ballY > 5) {
                    aimY <<= 1;
                }
            }
        } else {
            int cy = (face >= 2 && face <= 6)
                    ? match.unitOffsets[sv + 3]
                    : match.unitOffsets[sv + 2];
            aimX = sx;
            if (u.lane == 1 || u.lane == 4) {
                aimY = sy + MatchState.dirDelta[face + 0] * 1;
            } else {
                aimY = sy + MatchState.dirDelta[face + 0] * cy;
            }
        }
        // Outside direction -1, x is capped at 8 when the ball is left of -4, and at 12 when it is
        // left of 4. For example, ballX 0 with aimX 14 gives 12.
        if (match.direction != -1) {
            if (match.ballX < -4 && aimX > 8) {
                aimX = 8;
            } else if (match.ballX < 4 && aimX > 12) {
                aimX = 12;
            }
        }
        // In match type 0 at direction 1, units outside zone 1 that would end level with or ahead
        // of ballX - 4 keep their home y when they sit on the flank given by flip (y > 5 for flip
        // 1, y < -5 for flip 0).
        if (MatchState.matchType == 0 && match.direction == 1 && u.zone != 1 && aimX >= match.ballX - 4) {
            if (sy > 5 && match.flip == 1) {
                aimY = sy;
            } else if (sy < -5 && match.flip == 0) {
                aimY = sy;
            }
        }
        // Zone 3 units are held at or behind frontLine in this case.
        if (MatchState.matchType == 0 && match.direction == 1 && u.zone == 3 && aimX >= match.frontLine) {
            aimX = match.frontLine;
        }
        // A cell on the ball's row is moved by ((frameCount >> 7) & 10) - 1, so by -1, 1, 7 or 9
        // depending on those frame bits.
        if (aimY == match.ballY && match.direction == 1) {
            aimY = (int) (aimY + (((GameState.frameCount >> 7) & 10L) - 1L));
        }
        // Under auto control or match type 4, at direction -1 and outside mode 12, x is kept one
        // cell short of a chosen opposing unit's next cell, converted cell → world → this match's
        // cell. For example, an opponent at cell 7 and aimX 9 gives 6.
        if ((GameState.isAuto || MatchState.matchType == 4) && match.direction == -1 && GameState.mode != 12) {
            if (GameState.mode == 6 && aimX >= match.toCell(match.opponent.cellToWorld(match.opponent.units[2].nextX))) {
                aimX = match.toCell(match.opponent.cellToWorld(match.opponent.units[2].nextX)) - 1;
            } else if (GameState.mode == 10 || GameState.mode == 14) {
                if (aimX >= match.toCell(match.opponent.cellToWorld(match.opponent.units[TurnManager.pickIndex(1 - match.side, 0, 11, 1)].nextX))) {
                    aimX = match.toCell(match.opponent.cellToWorld(match.opponent.units[TurnManager.pickIndex(1 - match.side, 0, 11, 1)].nextX)) - 1;
                }
            } else if (GameState.mode != 6 && aimX >= match.toCell(match.opponent.cellToWorld(match.opponent.units[TurnManager.pickIndex(1 - match.side, 2, 10, 1)].nextX))) {
                aimX = match.toCell(match.opponent.cellToWorld(match.opponent.units[TurnManager.pickIndex(1 - match.side, 2, 10, 1)].nextX)) - 1;
            }
        }
        // The first try requires canReach. A failed try still places the unit (at the requested
        // cell, or at home when out of bounds), and outside match type 0 a second try without the
        // reach test follows.
        if (!tryPlaceUnit(match, idx, aimX, aimY, true) && MatchState.matchType != 0) {
            tryPlaceUnit(match, idx, aimX, aimY, false);
        }
    }

    /**
     * Writes a random target cell for the numbered action into MatchState.targetX/targetY. It
     * returns false only from action 2, when no threatening opponent is found or the result falls
     * out of bounds. Actions 4 and 5 add to the targetY already stored, so they depend on what an
     * earlier call left there.
     */
    static boolean chooseAction(MatchState match, int action) {
        switch (action) {
            case 0:
                // From frontLine 13 on, x is drawn from 11..12. Otherwise it is drawn two cells
                // behind frontLine and capped at 11: frontLine 12 draws from 10..12, and a 12
                // becomes 11.
                if (match.frontLine >= 13) {
                    MatchState.targetX = SpriteMover.randomRange(11, 12);
                } else {
                    MatchState.targetX = SpriteMover.randomRange(match.frontLine - 2, match.frontLine);
                    MatchState.targetX = Math.min(MatchState.targetX, 11);
                }
                // flip chooses the flank: 6..9 for flip 1, -9..-6 otherwise.
                if (match.flip == 1) {
                    MatchState.targetY = SpriteMover.randomRange(6, 9);
                } else {
                    MatchState.targetY = SpriteMover.randomRange(-9, -6);
                }
                break;
            case 1: {
                int loX, hiX, loY, hiY;
                if (match.frontLine >= 13) {
                    loX = 12;
                    hiX = 13;
                } else {
                    // The low bound never falls behind the ball. With frontLine 10 and ballX 5, x
                    // is drawn from max(6, 5) = 6 to 8. A ball past x 8 raises the high bound to
                    // frontLine itself.
                    loX = Math.max(match.frontLine - 4, match.ballX);
                    hiX = (match.ballX > 8) ? match.frontLine : (match.frontLine - 2);
                }
                MatchState.targetX = SpriteMover.randomRange(loX, hiX);
                loY = -3;
                hiY = 3;
                MatchState.targetY = SpriteMover.randomRange(loY, hiY);
                // In match type 0 y is drawn from 1..3 and negated when flip is 1, which puts it
                // on the opposite sign from action 0's flank.
                if (MatchState.matchType == 0) {
                    loY = 1;
                    hiY = 3;
                    MatchState.targetY = SpriteMover.randomRange(loY, hiY);
                    if (match.flip == 1) {
                        MatchState.targetY = -MatchState.targetY;
                    }
                } else {
                    loY = -3;
                    hiY = 3;
                    MatchState.targetY = SpriteMover.randomRange(loY, hiY);
                }
                break;
            }
            case 2: {
                int i, relDir;
                // The reference unit is the controlled one, or else Unit.primary. The code expects
                // at least one of them to be set.
                Unit related = (Unit.controlled != null) ? Unit.controlled : Unit.primary;
                // Looks for the first enabled opponent within distance 64 whose heading is next to
                // the reverse of the reference unit's facing. Facing 2 is reversed to (2 + 4) & 7
                // = 6.
                for (i = 1; i < 11; ++i) {
                    Unit u = match.opponent.units[i];
                    if (u.disabled != 0 || u.distance > 64) {
                        continue;
                    }
                    int tmp = match.opponent.units[i].heading;
                    if (DirectionUtil.isAdjacentDirection((related.facing + 4) & 7, tmp)) {
                        break;
                    }
                }
                // The loop ran to the end without a break, so no threat exists.
                if (i == 11) {
                    return false;
                }
                Unit threat = match.opponent.units[i];
                relDir = match.relativeDir(related.facing);
                MatchState.targetX = match.toCell(threat.x);
                MatchState.targetY = match.toCell(threat.y);
                // The target starts at the threat's cell. It is shifted sideways by two relative
                // directions, to the left or right depending on whether the reference unit faces
                // the threat, and then forward along its own relative facing. Each computeOffset
                // result is added before the next call overwrites offsetX/offsetY.
                int side = related.isFacing(threat.x, threat.y, related.facing) ? -2 : 2;
                Unit.computeOffset(2, (relDir + side + 8) & 7);
                MatchState.targetX += Unit.offsetX;
                MatchState.targetY += Unit.offsetY;
                Unit.computeOffset(2, relDir);
                MatchState.targetX += Unit.offsetX;
                MatchState.targetY += Unit.offsetY;
                return MatchState.inBounds(MatchState.targetX, MatchState.targetY);
            }
            case 3:
                MatchState.targetX = SpriteMover.randomRange(4, 6);
                if (match.flip == 1) {
                    MatchState.targetY = SpriteMover.randomRange(9, 8);
                } else {
                    MatchState.targetY = SpriteMover.randomRange(-9, -8);
                }
                break;
            case 4:
            case 5:
                // Actions 4 and 5 share the x rule: near the end line (frontLine ≥ 13) x is drawn
                // from 12..13 in mode 12 and from 11..12 otherwise. In all other cases x is up to
                // two cells ahead of the ball.
                if (match.frontLine >= 13) {
                    if (GameState.mode == 12) {
                        MatchState.targetX = SpriteMover.randomRange(12, 13);
                    } else {
                        MatchState.targetX = SpriteMover.randomRange(11, 12);
                    }
                } else {
                    MatchState.targetX = match.ballX + SpriteMover.randomRange(0, 2);
                }
                // Action 4 moves targetY up by 4..5 and action 5 moves it down by the same amount.
                if (action == 4) {
                    MatchState.targetY = MatchState.targetY + SpriteMover.randomRange(4, 5);
                } else {
                    MatchState.targetY = MatchState.targetY + -SpriteMover.randomRange(4, 5);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Places unit idx at cell (x, y) or at the nearest free cell around it, and returns true only
     * when an acceptable cell was claimed. With strict set, a cell must also pass canReach. When
     * nothing is found the unit is still placed at the requested cell, and an out-of-bounds
     * request puts it back at home. In both of those cases the method returns false.
     */
    static boolean tryPlaceUnit(MatchState match, int idx, int x, int y, boolean strict) {
        // The occupancy grid is 21 cells per column; x is offset by 16 and y by 10.
        int grid = (int) (x + 16) * 21 + (y + 10);
        // The 693 cells copied in updateAi make 33 columns of 21, so x runs over 33 columns from
        // -16. For example, cell (0, 0) maps to 16 * 21 + 10 = 346.
        if (MatchState.inBounds(x, y)) {
            if (match.occupancy[grid] == 0 && (!strict || match.canReach(idx, x, y))) {
                match.placeUnit(idx, x, y);
                return true;
            }
            // The search reaches 8 rings in match type 0, 16 in most other types, and only 2 in
            // types 5, 6 and 7.
            int limit = (MatchState.matchType == 0) ? 8 : 16;
            if (MatchState.matchType == 5 || MatchState.matchType == 7 || MatchState.matchType == 6) {
                limit = 2;
            }
            // Walk square rings of growing radius around the requested cell.
            for (int r = 1; r <= limit; r++) {
                // Each ring starts straight above the request at (x, y - r), whose grid index is
                // grid - r.
                int x0 = x;
                int y0 = y - r;
                // Direction 2 steps +x, which matches the +21 index step below. The first leg is r
                // long, and each later leg is 2r long.
                int dir = 2, dx = 1, dy = 0;
                int count = 0, limRadius = r;
                int ox = x0, oy = y0;
                int cell = grid - r;
                while (true) {
                    // inBounds is tested first. An out-of-range position can give a cell index
                    // that wraps into another column or leaves the array.
                    if (MatchState.inBounds(ox, oy) && match.occupancy[cell] == 0 && (!strict || match.canReach(idx, ox, oy))) {
                        // In match type 4 at direction -1, a free cell is accepted only if it is
                        // behind frontLine.
                        if (MatchState.matchType != 4) {
                            match.placeUnit(idx, ox, oy);
                            return true;
                        } else if (match.direction != -1 || ox < match.frontLine) {
                            match.placeUnit(idx, ox, oy);
                            return true;
                        }
                    }
                    if (count == limRadius) {
                        // Turning adds 2 to the direction, giving the order 2 → 4 → 6 → 0 (+x, +y,
                        // -x, -y). The cell-index update below must stay in step with these
                        // dirDelta steps.
                        dir = (dir + 2) & 7;
                        dx = MatchState.dirDelta[dir + 2];
                        dy = MatchState.dirDelta[dir + 0];
                        count = 0;
                        limRadius = r << 1;
                    }
                    ox += dx;
                    oy += dy;
                    if (dir == 0) {
                        --cell;
                    } else if (dir == 4) {
                        ++cell;
                    } else if (dir == 2) {
                        cell += 21;
                    } else if (dir == 6) {
                        cell -= 21;
                    }
                    ++count;
                    // The walk ends on returning to the ring's first cell. For r = 1 around (3, 0)
                    // it visits (3,-1), (4,-1), (4,0), (4,1), (3,1), (2,1), (2,0), (2,-1): 8r
                    // cells.
                    if (ox == x0 && oy == y0) {
                        break;
                    }
                }
            }
            match.placeUnit(idx, x, y);
        } else {
            match.placeUnit(idx, match.units[idx].homeX, match.units[idx].homeY);
            return false;
        }
        return false;
    }

    /**
     * Marks which of the directions around point (x, y) are blocked, for the unit with the given
     * index, and sends the unit there or one step aside. Slot 8 of blockedDirs stands for the
     * point itself. Blocked directions come from nearby opponents and from the blocker list,
     * measured against origDir, the direction from the point back to the unit.
     */
    public static void updateBlockedDirs(MatchState match, int x, int y, int state) {
        // The shared flags are cleared first, because the rest of the method only sets entries.
        for (int n = 0; n < MatchState.blockedDirs.length; n++) {
            MatchState.blockedDirs[n] = false;
        }
        Unit u = match.units[state];
        int origDir = Unit.dirOf(u.x - x, u.y - y);
        for (int i = 0; i < 11; i++) {
            Unit s = match.opponent.units[i];
            if (match.toCell(s.x) == match.toCell(x) && match.toCell(s.y) == match.toCell(y)) {
                MatchState.blockedDirs[8] = true;
            } else {
                int dx = s.x - x;
                int dy = s.y - y;
                // An opponent within magnitude 16384 blocks the one direction it lies in. One
                // sharing the point's cell blocks slot 8.
                if (SpriteMover.approxMagnitude(dx, dy) < 16384) {
                    int d = Unit.dirOf(dx, dy);
                    MatchState.blockedDirs[d] = true;
                }
            }
        }
        if (Unit.blockerCount > 0) {
            for (int i = 0; i < Unit.blockerCount; i++) {
                int bx = Unit.blockers[i][0];
                int by = Unit.blockers[i][1];
                if (match.toCell(bx) == match.toCell(x) && match.toCell(by) == match.toCell(y)) {
                    MatchState.blockedDirs[8] = true;
                    MatchState.blockedDirs[origDir] = true;
                    // + binds tighter than &, so origDir + 4 & 7 is (origDir + 4) & 7, the reverse
                    // of origDir.
                    MatchState.blockedDirs[origDir + 4 & 7] = true;
                    continue;
                }
                int blkDir = Unit.dirOf(bx - x, by - y);
                int angDiff = Unit.angleDiff(origDir, blkDir);
                // Fall-through is deliberate here: a blocker at -1 or -3 marks origDir+7, +5 and
                // +6; one at -2 marks only +6; the positive side mirrors this with +1, +3 and +2.
                // For example, origDir 0 with a difference of -1 marks 7, 5 and 6.
                switch (angDiff) {
                    case 0:
                        MatchState.blockedDirs[8] = true;
                        MatchState.blockedDirs[origDir] = true;
                        MatchState.blockedDirs[origDir + 4 & 7] = true;
                        break;
                    case -3:
                    case -1:
                        MatchState.blockedDirs[origDir + 7 & 7] = true;
                        MatchState.blockedDirs[origDir + 5 & 7] = true;
                    case -2:
                        MatchState.blockedDirs[origDir + 6 & 7] = true;
                        break;
                    case 1:
                    case 3:
                        MatchState.blockedDirs[origDir + 1 & 7] = true;
                        MatchState.blockedDirs[origDir + 3 & 7] = true;
                    case 2:
                        MatchState.blockedDirs[origDir + 2 & 7] = true;
                        break;
                    case 4:
                        MatchState.blockedDirs[blkDir] = true;
                        break;
                    default:
                        break;
                }
            }
        }
        int blockedCount = 0;
        // freeDirs gathers the indices of marked entries, slot 8 included.
        int[] freeDirs = new int[9];
        int turnSteps = 0;
        int prevTurnSteps = 0;
        int bestTurn = -1;
        for (int i = 0; i < MatchState.blockedDirs.length; i++) {
            if (MatchState.blockedDirs[i]) {
                freeDirs[blockedCount] = i;
                blockedCount++;
            }
        }
        // With one mark, the turn is turnSteps toward it. With several, the turn is kept only if
        // every mark gives the same turnSteps result; any mismatch sets it to origDir.
        if (blockedCount == 1) {
            bestTurn = MatchState.turnSteps(origDir, freeDirs[0]);
        } else {
            int firstTurn = -1;
            for (int i = 0; i < blockedCount; i++) {
                bestTurn = MatchState.turnSteps(origDir, freeDirs[i]);
                if (firstTurn == -1) {
                    firstTurn = bestTurn;
                } else if (firstTurn != bestTurn) {
                    bestTurn = origDir;
                    break;
                }
            }
        }
        if (blockedCount == 0) {
            u.setPath(x, y);
        } else {
            // * binds tighter than <<, so the step is dirDelta * 32 << 6 = dirDelta * 2048. A unit
            // delta moves the path end by ±2048 per axis.
            int px = MatchState.dirDelta[bestTurn + 2] * 32 << 6;
            int py = MatchState.dirDelta[bestTurn + 0] * 32 << 6;
            u.setPath(x + px, y + py);
        }
    }

    /**
     * Returns the index of the enabled, free unit closest to cell (x, y), or 0 when none is closer
     * than the cap. A unit counts as free when its order is 0 or 14, or 12 outside match type 0.
     * Distances use the units' offX/offY scaled by 256. Unit 0's distance is halved, which favours
     * it, and a set MatchState.excludedUnit forces unit 0 to be skipped.
     */
    static int findClosestUnit(MatchState match, int x, int y, boolean skipAlive) {
        if (MatchState.excludedUnit != -1) {
            skipAlive = true;
        }
        // 10240 is 40 << 8, the same 40-cell cap findNearestByManhattan uses on unscaled values.
        int bestDist = 10240;
        int bestIdx = 0;
        int start = skipAlive ? 1 : 0;
        for (int i = start; i < 11; i++) {
            Unit u = match.units[i];
            if (u.disabled != 0) {
                continue;
            }
            if (u.order != 0 && u.order != 14 && (MatchState.matchType == 0 || u.order != 12)) {
                continue;
            }
            int dist = SpriteMover.approxMagnitude((x - u.offX) << 8, (y - u.offY) << 8);
            if (i == 0) {
                dist >>= 1;
            }
            // The strict comparison keeps the lower index on a tie. The excluded unit can never
            // win, even when it is the closest.
            if (bestDist > dist && MatchState.excludedUnit != i) {
                bestDist = dist;
                bestIdx = i;
            }
        }
        return bestIdx;
    }

    /**
     * Returns the closest enabled unit from 1–10 that is not ahead of the ball (offX ≤ ballX) and
     * whose lane suits the ball's side, within 40. When none qualifies, a second pass drops the
     * position and lane tests. A result of 0 means no unit was found.
     */
    private static int findNearestUnit(MatchState match, int x, int y) {
        int bestDist = 40;
        int bestIdx = 0;
        for (int i = 1; i < 11; i++) {
            Unit u = match.units[i];
            if (u.disabled != 0 || u.offX > match.ballX) {
                continue;
            }
            boolean ok;
            // When the ball is wide (|y| > 5), only lane 1 may take a ball at negative y and only
            // lane 4 a ball at positive y. For example, ballY -7 admits only lane 1. When the ball
            // is central, lane 4 is kept off negative y and lane 1 off positive y.
            if (SpriteMover.abs(match.ballY) > 5) {
                ok = (match.ballY >= 0 || u.lane == 1) && (match.ballY <= 0 || u.lane == 4);
            } else {
                ok = (match.ballY >= 0 || u.lane != 4) && (match.ballY <= 0 || u.lane != 1);
            }
            if (ok) {
                int dist = SpriteMover.approxMagnitude(x - u.offX, y - u.offY);
                if (bestDist > dist) {
                    bestDist = dist;
                    bestIdx = i;
                }
            }
        }
        // The first pass leaves bestDist at 40 whenever it picks nobody, so the fallback uses the
        // same cap.
        if (bestIdx == 0) {
            for (int i = 1; i < 11; i++) {
                Unit u = match.units[i];
                if (u.disabled != 0) {
                    continue;
                }
                int dist = SpriteMover.approxMagnitude(x - u.offX, y - u.offY);
                if (bestDist > dist) {
                    bestDist = dist;
                    bestIdx = i;
                }
            }
        }
        return bestIdx;
    }

    /**
     * Like findClosestUnit, but measured in world coordinates from each unit's x/y with a cap of
     * 135168. Unit 0 gets no halving bonus and the exclusion is not consulted. A true flag skips
     * unit 0. The result is 0 when no unit qualifies.
     */
    static int findNearestUnitTo(MatchState match, int x, int y, boolean skipDead) {
        int bestDist = 135168;
        int bestIdx = 0;
        int start = skipDead ? 1 : 0;
        for (int i = start; i < 11; i++) {
            Unit u = match.units[i];
            if (u.disabled != 0) {
                continue;
            }
            if (u.order != 0 && u.order != 14 && (MatchState.matchType == 0 || u.order != 12)) {
                continue;
            }
            int dist = SpriteMover.approxMagnitude(x - u.x, y - u.y);
            if (bestDist > dist) {
                bestDist = dist;
                bestIdx = i;
            }
        }
        return bestIdx;
    }

    /**
     * Picks the free, enabled unit whose home cell has the smallest Manhattan distance to (x, y),
     * capped at 40, with unit 0's distance halved. For example, home (2, 3) to target (5, -1) is 3
     * + 4 = 7, or 3 for unit 0.
     */
    static int findNearestByManhattan(MatchState match, int x, int y, boolean skipAlive) {
        int bestDist = 40;
        int bestIdx = 0;
        int start = skipAlive ? 1 : 0;
        for (int i = start; i < 11; i++) {
            Unit u = match.units[i];
            if (u.disabled != 0) {
                continue;
            }
            if (u.order != 0 && u.order != 14 && (MatchState.matchType == 0 || u.order != 12)) {
                continue;
            }
            int dx = (x - u.homeX) >= 0 ? (x - u.homeX) : -(x - u.homeX);
            int dy = (y - u.homeY) >= 0 ? (y - u.homeY) : -(y - u.homeY);
            int d = dx + dy;
            if (i == 0) {
                d >>= 1;
            }
            if (bestDist > d) {
                bestDist = d;
                bestIdx = i;
            }
        }
        return bestIdx;
    }

    /**
     * Chooses which unit of this side gets the selection, using the first rule that applies. The
     * order is: the primary unit if it belongs here; the marked unit unless it is the leader; the
     * special-phase primaries; a forced unit while the match is not running; and otherwise the
     * closest free unit to the ball, which can lose to the main target.
     */
    private static int chooseTargetUnit(MatchState match) {
        if (Unit.primary != null && Unit.primary.owner.side == match.side) {
            return Unit.primary.index;
        }
        if (Unit.markedUnit[match.side] != null && Unit.markedUnit[match.side] != Unit.leader) {
            return Unit.markedUnit[match.side].index;
        }
        if (Unit.specialPhase) {
            boolean noEdit = !Unit.tracking
                    && GameState.controlMode != 10
                    && GameState.controlMode != 1;
            // When playerIsLeft is set and primaryLeft belongs to the other side, this rule gives
            // no answer and the closest-unit search decides. The same happens when primaryRight
            // does not qualify.
            if (Unit.playerIsLeft) {
                if (match.side == Unit.primaryLeft.owner.side) {
                    return Unit.primaryLeft.index;
                }
            } else if (noEdit && match.side == Unit.primaryRight.owner.side) {
                return Unit.primaryRight.index;
            }
        } else if (match.running == 0 && MatchState.forcedUnit != -1) {
            return match.units[MatchState.forcedUnit].index;
        }
        // Unit 0 is left out of the search unless every condition holds: direction is 1, the
        // leader is on this side or absent, the ball is left of x -12, and the ball is within 3
        // cells of y 0.
        int nearest = findClosestUnit(match, match.ballX, match.ballY,
                match.direction != 1
                        || (Unit.leader != null && Unit.leader.owner.side != match.side)
                        || match.ballX >= -12
                        || Math.abs(match.ballY) >= 4);
        if (Unit.mainTarget[match.side] != null && Unit.mainTarget[match.side].index != nearest) {
            // A different nearest unit replaces the main target only when it is under three fifths
            // of that target's distance. A main target at 1000 needs a rival under 600.
            if (match.units[nearest].distance < (Unit.mainTarget[match.side].distance * 3) / 5) {
                return nearest;
            }
            return Unit.mainTarget[match.side].index;
        }
        return nearest;
    }

    /**
     * Runs one AI step for this match. It resets the match, sets the ball cell, rebuilds occupancy
     * and clears the orders of units 1–10. Outside auto control it then picks and directs one
     * unit: either the controlled unit or a unit chosen by chooseTargetUnit, which gets an order
     * and a world destination. It ends with finishUpdate, except on the auto path, which returns
     * before that call.
     */
    static void updateAi(MatchState match) {
        match.reset();
        match.needsRefresh = false;
        if (Unit.controlled != null) {
            match.ballX = match.toCell(Unit.controlled.x);
            match.ballY = match.toCell(Unit.controlled.y);
        } else {
            match.ballX = match.toCell(GameState.aimCursor.destX);
            match.ballY = match.toCell(GameState.aimCursor.destY);
        }
        // Occupancy starts each step from the 693-cell base grid, and refreshOccupancy then adds
        // to it. Any cell claimed by tryPlaceUnit during the step sits on top of this.
        System.arraycopy(GameState.baseOccupancy, 0, match.occupancy, 0, 693);
        match.refreshOccupancy();
        // Only units 1–10 are reset to order 0, so unit 0 keeps its previous order.
        for (int i = 1; i < 11; i++) {
            match.units[i].order = 0;
        }
        if (GameState.isAuto) {
            return;
        }
        if (Unit.controlled != null) {
            // At direction 1 a controlled outfield unit takes order 5. It is stopped unless its
            // previous order was 1 or 5. A previous order 1 is still stopped when the leader
            // belongs to the other side.
            if (match.direction == 1 && Unit.controlled.index != 0) {
                Unit.controlled.order = 5;
                if (Unit.controlled.prevOrder != 1 && Unit.controlled.prevOrder != 5) {
                    match.stopUnit(Unit.controlled.index);
                } else if (Unit.leader != null && Unit.leader.owner.side != match.side && Unit.controlled.prevOrder == 1) {
                    match.stopUnit(Unit.controlled.index);
                }
            }
        } else {
            int unSel = chooseTargetUnit(match);
            Unit uSel = match.units[unSel];
            // When the pick is the leader (and not one of the special-phase primaries), it is
            // excluded and a second pick is made, unless it is also the fallback or main target.
            // excludedUnit must go back to -1 afterwards, because findClosestUnit reads it on
            // every later call.
            if (uSel == Unit.leader && uSel != Unit.primaryLeft && uSel != Unit.primaryRight) {
                if (uSel != Unit.fallback && uSel != Unit.mainTarget[match.side]) {
                    MatchState.excludedUnit = unSel;
                    int u2 = chooseTargetUnit(match);
                    uSel = match.units[u2];
                    if (MatchState.excludedUnit != u2 && GameState.mode != 12) {
                        uSel.stop();
                    }
                    MatchState.excludedUnit = -1;
                }
            } else {
                uSel.stop();
            }
            // Unit 0 gets order 15 outside mode 6. At direction -1 a fresh pick then receives
            // order 1. Outfield picks get order 1 only while running or while the leader is on
            // this side, and never in modes 10 or 14.
            if (uSel.index == 0) {
                if (GameState.mode != 6) {
                    uSel.order = 15;
                    if (match.direction == -1) {
                        unSel = chooseTargetUnit(match);
                        uSel = match.units[unSel];
                        uSel.order = 1;
                    }
                }
            } else if ((match.running == 1 || Unit.leader.owner.side == match.side)
                    && GameState.mode != 10
                    && GameState.mode != 14) {
                uSel.order = 1;
            }
            if (match.direction == 1) {
                int destX = GameState.aimCursor.destX;
                int destY = GameState.aimCursor.destY;
                if ((GameState.controlMode == 1 || GameState.controlMode == 10) && !match.waiting) {
                    // Control modes 1 and 10 send the unit to prepareMove's kind-1 stop point.
                    // Mode 0 with a ready unit sends it 2048 behind primaryRight, since (facing +
                    // 4) & 7 is the reverse of its facing.
                    prepareMove(match, 1);
                    destX = match.stopX;
                    destY = match.stopY;
                } else if (GameState.controlMode == 0 && uSel.ready) {
                    Unit lead = Unit.primaryRight;
                    Unit.computeOffset(2048, (lead.facing + 4) & 7);
                    destX = lead.x + Unit.offsetX;
                    destY = lead.y + Unit.offsetY;
                }
                uSel.destX = destX;
                uSel.destY = destY;
            } else {
                int destX = GameState.aimCursor.destX;
                int destY = GameState.aimCursor.destY;
                if (GameState.controlMode == 0
                        && Unit.leader != null
                        && Unit.leader.owner.side != match.side
                        && (Unit.tracking || match.isInRange(GameState.aimCursor.destX, GameState.aimCursor.destY))) {
                    // The chase needs scaled(18) / 3 from the stamina pool, plus 5 when flag bit
                    // 32 is set. With enough stamina, tryRetreat decides between the cursor
                    // destination and standing still.
                    int staminaCost = uSel.scaled(18) / 3;
                    int extra = ((uSel.flags & 32) != 0) ? 5 : 0;
                    if (Unit.staminaPool >= staminaCost + extra) {
                        if (uSel.tryRetreat()) {
                            uSel.destX = destX;
                            uSel.destY = destY;
                        } else {
                            uSel.destX = uSel.x;
                            uSel.destY = uSel.y;
                        }
                    } else {
                        // Without enough stamina, the destination is the first path point from
                        // pathCount up to index 188 that the unit reaches with 6 steps to spare.
                        // For example, 10 steps against k = 17 qualifies, since 16 < 17. The
                        // search stops early, keeping the cursor destination, once canPassPoint
                        // accepts the relative step.
                        for (int k = GameState.pathCount; k < 189; k++) {
                            if (GameState.canPassPoint(GameState.aimCursor.destX, GameState.aimCursor.destY, k - GameState.pathCount)) {
                                break;
                            }
                            if (StepUtil.countSteps(uSel.speed, uSel.x, uSel.y, GameState.pathX[k], GameState.pathY[k]) + 6 < k) {
                                destX = GameState.pathX[k];
                                destY = GameState.pathY[k];
                                break;
                            }
                        }
                        uSel.destX = destX;
                        uSel.destY = destY;
                    }
                } else if (GameState.controlMode == 1 || GameState.controlMode == 10) {
                    // While the cursor is held, the unit follows its current position rather than
                    // its destination.
                    int tx = GameState.cursorHeld ? GameState.aimCursor.x : GameState.aimCursor.destX;
                    int ty = GameState.cursorHeld ? GameState.aimCursor.y : GameState.aimCursor.destY;
                    uSel.destX = tx;
                    uSel.destY = ty;
                } else if (GameState.controlMode == 0
                        && Unit.leader != null
                        && Unit.leader.owner.side != match.side
                        && ((uSel.kind == 1) || (uSel.order == 1))
                        && !GameState.cursorHeld) {
                    int cLeft = Unit.dirOf(GameState.aimCursor.destX - uSel.x, GameState.aimCursor.destY - uSel.y);
                    int cRight = Unit.dirOf(uSel.destX - uSel.x, uSel.destY - uSel.y);
                    // A ready unit goes behind primaryRight as above. Otherwise it heads for the
                    // cursor only when that direction is next to its present heading, or when its
                    // heading nearly matches relative direction 6, and tryRetreat succeeds. In any
                    // other case it stops where it is.
                    if (uSel.ready) {
                        Unit lead = Unit.primaryRight;
                        Unit.computeOffset(2048, (lead.facing + 4) & 7);
                        uSel.destX = lead.x + Unit.offsetX;
                        uSel.destY = lead.y + Unit.offsetY;
                    } else if (DirectionUtil.isAdjacentDirection(cLeft, cRight) || DirectionUtil.isNearlyAligned(cRight, match.relativeDir(6))) {
                        if (uSel.tryRetreat()) {
                            uSel.destX = destX;
                            uSel.destY = destY;
                        }
                    } else {
                        uSel.destX = uSel.x;
                        uSel.destY = uSel.y;
                    }
                }
            }
            // Destinations are clamped to the same ±135168 by ±86016 field bounds used by
            // prepareMove and moveUnits.
            uSel.destX = SpriteMover.clamp(uSel.destX, -135168, 135168);
            uSel.destY = SpriteMover.clamp(uSel.destY, -86016, 86016);
        }
        match.finishUpdate();
    }

    /**
     * Updates the shared cooldown and issues the follower's next action based on the leader's
     * kind, facing and distance, and returns true when the follower should treat the chase as
     * important. A leader of kind 0 only wears the cooldown down when close. A kind-1 leader
     * facing toward this side resets it and may aim the follower through setTargetPosition.
     */
    public static boolean shouldFollow(MatchState match, Unit follower, Unit leader) {
        int flag = -1;
        // same is true when the leader is ahead of the follower in this match's facing direction.
        boolean same = (match.facingRight && leader.x > follower.x)
                || (!match.facingRight && leader.x < follower.x);
        boolean important = false;
        int dist = follower.distance >> 8;
        if (leader.kind == 0) {
            flag = 0;
        } else if (leader.kind == 1) {
            // Kind 1 gives flag 2 when the leader's facing is next to 6 (facingRight) or 2,
            // otherwise flag 1. Any other kind leaves flag -1, which changes nothing but still
            // calls setAction.
            flag = DirectionUtil.isAdjacentDirection(match.facingRight ? 6 : 2, leader.facing)
                    ? 2
                    : 1;
        }
        switch (flag) {
            case 0:
                if (dist < 40) {
                    // The cooldown drops every 15 ticks counted from tick 20. Java's remainder
                    // also gives 0 for earlier ticks such as 5, because -15 % 15 is 0. The value
                    // is then clamped at 0.
                    if ((Unit.frameTick - 20) % 15 == 0) {
                        MatchState.cooldown -= (leader.kind == 0) ? 5 : 2;
                    }
                    MatchState.cooldown = MatchState.cooldown < 0 ? 0 : MatchState.cooldown;
                }
                break;
            case 1:
                MatchState.cooldown = 30;
                break;
            case 2:
                MatchState.cooldown = 30;
                if (same && dist < 40) {
                    // Each close call in this case counts another step, and the cooldown becomes
                    // 30 minus that count: 4 steps give 26. Past maxAttempts it drops to 0.
                    ++match.stepsTaken;
                    MatchState.cooldown = match.stepsTaken > MatchState.maxAttempts
                            ? 0
                            : MatchState.cooldown - match.stepsTaken;
                } else if (same) {
                    MatchState.cooldown = 40;
                } else {
                    MatchState.cooldown = 30;
                    // A leader moving away counts as important only when it is more than 30 away.
                    important = dist > 30;
                }
                break;
            default:
                break;
        }
        if (flag == 2) {
            // Beyond magnitude 7680 the follower is aimed by prediction, and the aim point is
            // saved as the last aim. Closer in, it just gets the action with the current cooldown.
            if (SpriteMover.approxMagnitude(leader.x - follower.x, leader.y - follower.y) > 7680) {
                setTargetPosition(match, follower.index, follower.orderTarget);
                MatchState.lastAimX = MatchState.aimX;
                MatchState.lastAimY = MatchState.aimY;
            } else {
                match.setAction(follower.orderTarget, MatchState.cooldown);
            }
        } else {
            match.setAction(follower.orderTarget, MatchState.cooldown);
        }
        return important;
    }

    /**
     * Pairs this side's units 1–10 with opposing units. A close opponent, ahead in the facing
     * direction, is marked with order 7. Others are followed with order 8, and each unit is placed
     * at a matching cell. When no unit was marked, the lead unit is given a marker from the
     * previous pairing or the unit nearest the ball. The processed flag on opponents makes sure
     * each opponent is marked by at most one unit per call.
     */
    public static void assignTargets(MatchState self) {
        // In a menu the step is skipped when pickIndex returns -1.
        if (GameState.inMenu && TurnManager.pickIndex(1, 10, 0, -1) == -1) {
            return;
        }
        Unit lead = null;
        if (Unit.controlled != null) {
            lead = Unit.controlled;
        } else if (Unit.primary != null) {
            lead = Unit.primary;
        }
        for (int i = 1; i < 11; i++) {
            Unit t = self.opponent.units[i];
            t.processed = false;
        }
        MatchState.anyAssigned = false;
        for (int i = 1; i < 11; i++) {
            Unit u = self.units[i];
            // Units already on order 1 are skipped unless a unit is controlled.
            if (u.disabled == 0 && (u.order != 1 || Unit.controlled != null)) {
                MatchState.anySecondary = false;
                for (int j = 1; j < 11; j++) {
                    Unit e = self.opponent.units[j];
                    if (e.disabled != 0) {
                        continue;
                    }
                    // The else branch needs all four: the opponent is unprocessed, isBlocked
                    // reports true for its cell, the unit can attack, and the opponent lies ahead.
                    if (e.processed || !self.isBlocked(i, self.toCell(e.x), self.toCell(e.y))
                            || !u.canAttack
                            || !((self.facingRight && e.x > u.x) || (!self.facingRight && e.x < u.x))) {
                        // An opponent that is already taken is followed in swapped mode instead,
                        // at its offset mirrored when not facing right. The scan goes on, so a
                        // later opponent can replace this follow.
                        if (e.processed && self.isBlocked(i, self.toCell(e.x), self.toCell(e.y)) && u.canAttack) {
                            int ox = e.offX;
                            int oy = e.offY;
                            u.order = 8;
                            u.followTarget = j;
                            u.swapped = true;
                            tryPlaceUnit(self, i,
                                    self.facingRight ? ox : -ox,
                                    self.facingRight ? oy : -oy,
                                    false);
                            MatchState.anySecondary = true;
                        }
                    } else {
                        // Only the controlled opponent or one that can lead is considered here.
                        if (Unit.controlled != e && !e.canLead) {
                            continue;
                        }
                        // While stopped, or beyond magnitude 15360, a leading opponent is only
                        // followed. Otherwise it is marked, the unit is placed at the ball cell,
                        // and the scan ends for this unit.
                        if (self.running == 0
                                || SpriteMover.approxMagnitude(u.x - e.x, u.y - e.y) > 15360) {
                            if (e.canLead) {
                                int ox = e.offX;
                                int oy = e.offY;
                                u.order = 8;
                                u.followTarget = j;
                                u.swapped = false;
                                tryPlaceUnit(self, i,
                                        self.facingRight ? ox : -ox,
                                        self.facingRight ? oy : -oy,
                                        false);
                                MatchState.anySecondary = true;
                            }
                        } else {
                            int saveX = self.ballX;
                            int saveY = self.ballY;
                            u.order = 7;
                            u.orderTarget = j;
                            e.assignedTarget = i;
                            tryPlaceUnit(self, i, saveX, saveY, false);
                            e.processed = true;
                            MatchState.anyAssigned = true;
                            break;
                        }
                    }
                }
                // The follow target is flagged as processed so later units can only take the
                // swapped follow on it.
                if (MatchState.anySecondary) {
                    self.opponent.units[u.followTarget].processed = true;
                }
            }
        }
        if (!MatchState.anyAssigned && lead != null && self.running != 0) {
            // The earlier pairing is reused only when the lead is the same unit as in the previous
            // call (Unit.lastTarget) and its stored target matches. moveUnits sets prevOrderTarget
            // from assignedTarget when a marker's order changes.
            if (lead.prevOrderTarget == lead.assignedTarget
                    && lead.prevOrderTarget != 0
                    && Unit.lastTarget == lead) {
                Unit after = self.units[lead.prevOrderTarget];
                // When the lead is behind its marker relative to facing, a nearer unit may take
                // over: the old marker is told to follow the lead, and the new pick's index is
                // stored.
                if ((self.facingRight && lead.x < after.x)
                        || (!self.facingRight && lead.x > after.x)) {
                    int dx, dy, pick;
                    if (lead.vx != 0 || lead.vy != 0) {
                        dx = lead.x + lead.vx * 0;
                        dy = lead.y + lead.vy * 0;
                        pick = findNearestUnit(self, self.toCell(dx), self.toCell(dy));
                    } else {
                        pick = findNearestUnit(self, self.ballX, self.ballY);
                    }
                    if (pick != 0) {
                        after.order = 8;
                        after.followTarget = lead.index;
                        after.swapped = false;
                        lead.prevOrderTarget = pick;
                    }
                }
                after.order = 7;
                after.orderTarget = lead.index;
                tryPlaceUnit(self, lead.prevOrderTarget, self.ballX, self.ballY, false);
                lead.processed = true;
                MatchState.anyAssigned = true;
            }
            if (!MatchState.anyAssigned) {
                // When findNearestUnit finds nobody it returns 0, so unit 0 receives the marking
                // order.
                int pick = findNearestUnit(self, self.ballX, self.ballY);
                self.units[pick].order = 7;
                self.units[pick].orderTarget = lead.index;
                lead.assignedTarget = pick;
                tryPlaceUnit(self, pick, self.ballX, self.ballY, false);
                lead.processed = true;
                MatchState.anyAssigned = true;
            }
        }
        // A change of marker resets the shared cooldown to 30.
        if (lead != null && lead.prevOrderTarget != lead.assignedTarget) {
            MatchState.cooldown = 30;
        }
        // Remembered so the next call can tell whether the lead unit changed.
        Unit.lastTarget = lead;
    }

    /**
     * For units 1–10, aims every idle unit through aimUnit and sets match.changed[i] when the
     * unit's order or target moved since the last step. Units that changed get their waitTicks
     * reset, which isBlockedByUnit counts down.
     */
    static void updateFlags(MatchState match) {
        for (int i = 1; i < 11; i++) {
            Unit u = match.units[i];
            if (u.disabled != 0) {
                continue;
            }
            if (u.order == 0) {
                aimUnit(match, i);
            }
            if (u.prevOrder != u.order) {
                match.changed[i] = true;
            } else if (u.order == 5 || u.order == 1 || u.order == 7) {
                match.changed[i] = false;
            } else if (u.order == 8) {
                match.changed[i] = u.prevFollowTarget != u.followTarget;
            } else {
                match.changed[i] = u.curX != u.nextX || u.curY != u.nextY;
                // A running match at direction -1 marks every such unit as changed on each step.
                if (match.running == 1 && match.direction == -1) {
                    match.changed[i] = true;
                }
            }
            if (match.changed[i]) {
                match.waitTicks[i] = 0;
            }
        }
    }

    /**
     * Returns true when the unit should be left to its own engagement this step, including the
     * case where there is no controlled or primary unit. Engagement happens only in match type 0,
     * against an opposing reference unit, outside auto control. It has two forms: closing on a
     * still reference unit from under 6144, or engaging anything within the unit's extended range.
     */
    static boolean shouldSkipUnit(MatchState match, int state) {
        Unit u = match.units[state];
        Unit pl = null;
        if (Unit.controlled != null) {
            pl = Unit.controlled;
        } else if (Unit.primary != null) {
            pl = Unit.primary;
        } else {
            return true;
        }
        if (MatchState.matchType == 0
                && pl.owner.side != u.owner.side
                && !GameState.isAuto) {
            boolean engageNeighbor = Unit.frameTick > 10
                    && u.distance < 6144
                    && pl.vx == 0
                    && pl.vy == 0;
            if (engageNeighbor) {
                // Each unit owns sixteen pendingKind entries starting at state * 16. A pending
                // order whose first entry has kind 12 is cancelled, so the engagement can be
                // queued.
                if (match.pendingOrder[state] != 0 && match.pendingKind[state << 4] == 12) {
                    match.stopUnit(state);
                }
                if (match.pendingOrder[state] == 0) {
                    setTargetPosition(match, state, pl.index);
                    // The approach move is queued only from beyond 1024 and only when the aim
                    // point is more than 30 away. Order 7 is queued either way.
                    if (u.distance > 1024) {
                        if (SpriteMover.approxMagnitude(MatchState.aimX - u.x, MatchState.aimY - u.y) > 30) {
                            match.queueOrder(state, 1, MatchState.aimX, MatchState.aimY, 1);
                        }
                    }
                    match.queueOrder(state, 7, -1, -1, -1);
                    return true;
                }
            } else if (u.distance <= (u.maxRange + 1280) * 2 && !Unit.specialPhase) {
                if (u.zone != 3
                        || (!(match.toCell(u.x) > match.maxX)
                                && !DirectionUtil.isAdjacentDirection(u.heading, pl.facing))) {
                    // Action needs distance within the larger of maxRange and 4352. A
                    // still-pending non-12 order makes the method return true without engaging.
                    if (u.distance <= Math.max(u.maxRange, 4352)) {
                        if (match.pendingOrder[state] != 0 && match.pendingKind[state << 4] == 12) {
                            match.stopUnit(state);
                        }
                        if (match.pendingOrder[state] == 0) {
                            match.engage(state);
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Predicts where unit state should meet target unit target of the opposing match and writes
     * the point to MatchState.aimX/aimY. A target in mid range, or the primary unit, is aimed at
     * directly. Otherwise the target's position is projected by 0 to 2 velocity steps, depending
     * on how squarely the two units face each other, and then moved sideways or forward by a
     * facing offset.
     */
    public static void setTargetPosition(MatchState match, int state, int target) {
        Unit u = match.units[state];
        Unit e = MatchState.matches[1 - match.side].units[target];
        int steps;
        if (DirectionUtil.isInMidRange(e.reachX)) {
            // A mid-range target is aimed 2 velocity steps ahead plus 4096 along its fire
            // direction.
            Unit.computeOffset(4096, e.fireDir);
            MatchState.aimX = e.x + e.vx * 2 + Unit.offsetX;
            MatchState.aimY = e.y + e.vy * 2 + Unit.offsetY;
            return;
        }
        if (Unit.primary != null && e == Unit.primary) {
            MatchState.aimX = GameState.aimCursor.x + GameState.aimCursor.vx * 2;
            MatchState.aimY = GameState.aimCursor.y + GameState.aimCursor.vy * 2;
            return;
        }
        int someDir = Unit.angleDiff((u.heading + 4) & 7, e.facing);
        int d = SpriteMover.approxMagnitude(u.x - e.x, u.y - e.y);
        int ev = SpriteMover.approxMagnitude(e.vx, e.vy);
        // Compares the reverse of the unit's heading with the target's facing. A difference within
        // ±1 gives 0 steps, ±2 gives 1 step, and anything wider gives 2 steps.
        if ((-1 <= someDir && someDir <= 1) == false) {
            steps = (-2 == someDir || someDir == 2) ? 1 : 2;
        } else {
            steps = 0;
        }
        // Projection is capped by closing time. With steps 2, ev 1000 and d 500, the cap gives 500
        // / 1000 + 1 = 1 step.
        if (steps * ev > d) {
            steps = d / ev + 1;
        }
        if (Unit.primary != null && e == Unit.primary) {
            steps <<= 1;
        }
        // If the stored aim already equals the position one step short of this projection, the aim
        // is left as it is.
        if (MatchState.aimX == e.x + e.vx * (steps - 1) && MatchState.aimY == e.y + e.vy * (steps - 1)) {
            return;
        }
        MatchState.aimX = e.x + e.vx * steps;
        MatchState.aimY = e.y + e.vy * steps;
        // A still target is led by 4096 along its facing when running, otherwise by 2048.
        if (e.vx == 0 && e.vy == 0) {
            Unit.computeOffset(e.running ? 4096 : 2048, e.facing);
            MatchState.aimX += Unit.offsetX;
            MatchState.aimY += Unit.offsetY;
        }
        // When the unit's heading is next to the target's facing, the aim moves 2048 to the
        // target's side; otherwise it moves 1280 ahead of the target. The comparison keeps the
        // side offset that brings aim + offset nearer the unit.
        if (DirectionUtil.isAdjacentDirection(u.heading, e.facing)) {
            // Pick whichever side offset lies closer to the unit.
            Unit.computeOffset(2048, (e.facing + 2 + 8) & 7);
            int oldX = u.x - MatchState.aimX;
            int oldY = u.y - MatchState.aimY;
            int dX2 = Unit.offsetX;
            int dY2 = Unit.offsetY;
            Unit.computeOffset(2048, (e.facing - 2 + 8) & 7);
            if (SpriteMover.approxMagnitude(oldX - Unit.offsetX, oldY - Unit.offsetY)
                    > SpriteMover.approxMagnitude(oldX - dX2, oldY - dY2)) {
                Unit.offsetX = dX2;
                Unit.offsetY = dY2;
            }
        } else {
            Unit.computeOffset(1280, e.facing);
        }
        MatchState.aimX += Unit.offsetX;
        MatchState.aimY += Unit.offsetY;
    }

    /**
     * Works like setTargetPosition but writes MatchState.secondaryAimX/secondaryAimY and projects
     * further ahead. It uses 3, 4 or 5 steps for facing differences within ±1, ±2 or wider, with
     * the same closing-time cap and offsets. It has no special case for mid-range or primary
     * targets.
     */
    public static void setSecondaryTargetPosition(MatchState match, int state, int target) {
        Unit u = match.units[state];
        Unit e = MatchState.matches[1 - match.side].units[target];
        int someDir = Unit.angleDiff((u.heading + 4) & 7, e.facing);
        int d = SpriteMover.approxMagnitude(u.x - e.x, u.y - e.y);
        int ev = SpriteMover.approxMagnitude(e.vx, e.vy);
        int steps = (-1 <= someDir && someDir <= 1) != false ? 3 : (-2 == someDir || someDir == 2) ? 4 : 5;
        if (steps * ev > d) {
            steps = d / ev + 1;
        }
        if (Unit.primary != null && e == Unit.primary) {
            steps <<= 1;
        }
        if (MatchState.secondaryAimX == e.x + e.vx * (steps - 1) && MatchState.secondaryAimY == e.y + e.vy * (steps - 1)) {
            return;
        }
        MatchState.secondaryAimX = e.x + e.vx * steps;
        MatchState.secondaryAimY = e.y + e.vy * steps;
        if (e.vx == 0 && e.vy == 0) {
            Unit.computeOffset(e.running ? 4096 : 2048, e.facing);
            MatchState.secondaryAimX += Unit.offsetX;
            MatchState.secondaryAimY += Unit.offsetY;
        }
        if (DirectionUtil.isAdjacentDirection(u.heading, e.facing)) {
            Unit.computeOffset(2048, (e.facing + 2 + 8) & 7);
            int oldX = u.x - MatchState.secondaryAimX;
            int oldY = u.y - MatchState.secondaryAimY;
            int dX2 = Unit.offsetX;
            int dY2 = Unit.offsetY;
            Unit.computeOffset(2048, (e.facing - 2 + 8) & 7);
            if (SpriteMover.approxMagnitude(oldX - Unit.offsetX, oldY - Unit.offsetY)
                    > SpriteMover.approxMagnitude(oldX - dX2, oldY - dY2)) {
                Unit.offsetX = dX2;
                Unit.offsetY = dY2;
            }
        } else {
            Unit.computeOffset(1280, e.facing);
        }
        MatchState.secondaryAimX += Unit.offsetX;
        MatchState.secondaryAimY += Unit.offsetY;
    }

    /**
     * Turns each unit's current state into movement, from unit 10 down to unit 0. Commanded units,
     * auto-controlled outfield units, the escort unit and the marked unit are handled first, and
     * most of them skip the rest. The others decide from their order and the changed flag whether
     * to snap to their next cell, requeue a move or stop. Each unit then moves with its
     * destination clamped to the field.
     */
    static void moveUnits(MatchState match) {
        Unit who = null;
        if (Unit.controlled != null) {
            who = Unit.controlled;
        } else if (Unit.primary != null) {
            who = Unit.primary;
        }
        for (int i = 10; i >= 0; i--) {
            Unit u = match.units[i];
            if (u.disabled != 0) {
                continue;
            }
            // A commanded unit is parked with prevOrder -1 and skipped. In mode 13 this applies
            // only to the focused unit, which is snapped to its next cell. The focused unit with
            // an order of 19 or more falls through to normal handling.
            if (u.commanded && GameState.mode != 3
                    && (!MatchState.suspended || match == MatchState.activeMatch)) {
                if (GameState.mode != 13 || Unit.focus == u) {
                    if (Unit.focus != u || u.order < 19) {
                        u.prevOrder = -1;
                        if (GameState.mode == 13) {
                            u.curX = u.nextX;
                            u.curY = u.nextY;
                        }
                        if (MatchState.matchType != 0) {
                            u.destX = match.toWorld(u.curX);
                            u.destY = match.toWorld(u.curY);
                        }
                        continue;
                    }
                }
            } else if (i != 0 && (GameState.isAuto || MatchState.matchType == 4)
                    && GameState.level != 99 && !GameState.inMenu) {
                // Under auto control, each outfield unit except the one named by lastUnits for the
                // last side walks home, faces its heading and waits 5..15. Orders are queued only
                // when nothing is pending, so the sequence is not stacked again each frame.
                if ((match.side != GameState.lastSide && GameState.lastSide != 2)
                        || u.index != GameState.lastUnits[6 * match.side + 5 - GameState.lastSlots[match.side]]) {
                    if (match.changed[i]) {
                        match.stopUnit(i);
                        match.changed[i] = false;
                    }
                    if (match.pendingOrder[i] == 0) {
                        u.destX = match.toWorld(u.homeX);
                        u.destY = match.toWorld(u.homeY);
                        u.prevOrder = u.order;
                        match.queueOrder(i, 1, u.destX, u.destY, 1);
                        match.queueOrder(i, 6, -1, -1, u.heading);
                        match.queueOrder(i, 12, -1, -1, SpriteMover.randomRange(5, 15));
                    }
                    continue;
                }
            } else if (match.running == 0 && Unit.phaseA == 5 && Unit.phaseB == 3
                    && Unit.spotter != null && Unit.spotter.visible
                    && ((MatchState.escortTarget != null && MatchState.escortTarget.index == i)
                            || (GameState.mode == 6 && MatchState.lastStage == 9))) {
                // The escort unit is forced to move one cell past frontLine at the escort target's
                // y, and is recorded as MatchState.forcedUnit for chooseTargetUnit.
                match.stopUnit(i);
                MatchState.forcedUnit = i;
                match.queueOrder(i, 1, match.toWorld(match.frontLine + 1), MatchState.escortTarget.y, 1);
                continue;
            }
            if (Unit.markedUnit[match.side] != null && Unit.markedUnit[match.side] == u && !u.canLead) {
                // At direction 1 a marked unit with a pending start runs toward cell x 16 once and
                // takes prevOrder 4. It is then left alone until its queue empties, after which
                // the mark is cleared. At other directions the mark is cleared at once.
                if (match.direction == 1) {
                    if (u.pendingStart) {
                        match.stopUnit(i);
                        match.queueOrder(i, 1, match.toWorld(16), u.y, 1);
                        u.pendingStart = false;
                        u.prevOrder = 4;
                        continue;
                    }
                    if (match.pendingOrder[i] != 0) {
                        continue;
                    }
                }
                Unit.markedUnit[match.side] = null;
            }
            boolean forceUpdate = false;
            // Unit 0's change is consumed here only in match type 0, in a special mode, or in type
            // 8 outside level 99.
            if (i == 0 && match.changed[i]
                    && (MatchState.matchType == 0
                            || MatchState.specialMode != 0
                            || (MatchState.matchType == 8 && GameState.level != 99))) {
                forceUpdate = true;
                u.prevOrder = u.order;
                match.changed[i] = false;
            } else if (u.order == 5 || u.order == 1 || u.order == 3 || u.order == 2
                    || u.order == 4 || u.order == 7 || u.order == 34 || u.order == 8
                    || MatchState.matchType != 0) {
                u.prevOrder = u.order;
                if (match.changed[i]) {
                    forceUpdate = true;
                    // On a change, most orders snap the current cell to the next one and, unless
                    // skipSnap is set, reset the destination. Order 1 instead restarts its move to
                    // the existing destination, with a -1 flag in a ready special phase and
                    // otherwise the sign of turnDir.
                    if (u.order != 1 && u.order != 34) {
                        u.curX = u.nextX;
                        u.curY = u.nextY;
                        if (!MatchState.skipSnap) {
                            u.destX = match.toWorld(u.curX);
                            u.destY = match.toWorld(u.curY);
                        }
                    } else if (u.order == 1) {
                        match.stopUnit(i);
                        if (Unit.specialPhase && u.ready) {
                            match.queueOrder(i, 1, u.destX, u.destY, -1);
                        } else {
                            match.queueOrder(i, 1, u.destX, u.destY, (GameState.turnDir > 0) ? 1 : -1);
                        }
                    }
                    // The follow or mark target is recorded on the opposing unit. assignTargets
                    // compares prevOrderTarget with assignedTarget to decide whether to reuse a
                    // pairing.
                    if (u.order == 8) {
                        u.prevFollowTarget = u.followTarget;
                        match.opponent.units[u.prevFollowTarget].lastFollowTarget =
                                match.opponent.units[u.prevFollowTarget].followTarget;
                    } else if (u.order == 7) {
                        match.opponent.units[u.orderTarget].prevOrderTarget =
                                match.opponent.units[u.orderTarget].assignedTarget;
                    }
                }
            } else {
                if (match.changed[i]) {
                    // A unit that leaves a movement order (or the parked -1) is stopped before its
                    // new order takes effect.
                    if (u.prevOrder == 5 || u.prevOrder == 1 || u.prevOrder == 7
                            || u.prevOrder == 8 || u.prevOrder == -1 || u.prevOrder == 3
                            || u.prevOrder == 2 || u.prevOrder == 4) {
                        match.stopUnit(i);
                        u.prevOrder = u.order;
                    }
                    // When isBlockedByUnit returns true, the unit snaps to its next cell and is
                    // forced to update.
                    if (isBlockedByUnit(match, i)) {
                        u.prevOrder = u.order;
                        u.curX = u.nextX;
                        u.curY = u.nextY;
                        u.destX = match.toWorld(u.curX);
                        u.destY = match.toWorld(u.curY);
                        forceUpdate = true;
                    }
                }
            }
            if (forceUpdate) {
                match.changed[i] = false;
            }
            u.destX = SpriteMover.clamp(u.destX, -135168, 135168);
            u.destY = SpriteMover.clamp(u.destY, -86016, 86016);
            // && binds tighter than ||, so this reads: type 0, or a special mode other than 12, or
            // modes 10/14 in type 613. Unit 0 then moves directly by its distance instead of
            // through moveUnit.
            if (i == 0 && (MatchState.matchType == 0
                    || MatchState.specialMode != 0
                    && MatchState.specialMode != 12
                    || ((GameState.mode == 10 || GameState.mode == 14) && MatchState.matchType == 613))) {
                match.moveUnitDirect(u, u.distance);
            } else {
                match.moveUnit(u, i, forceUpdate, who);
            }
        }
    }

    /**
     * Returns true when the unit may go ahead and take its next cell, and false while it should
     * hold. A unit holds while its wait ticks run down, or when it is near the cursor and its move
     * points backward or behind the cursor, or when it turns sharply with an order pending. The
     * stalled flag lets a held unit hold again on frames that are multiples of 20 without
     * re-running the tests.
     */
    private static boolean isBlockedByUnit(MatchState match, int state) {
        Unit u = match.units[state];
        if (match.waitTicks[state] != 0) {
            match.waitTicks[state]--;
            return false;
        }
        // A stalled unit returns false at once only on frames divisible by 20. On other frames the
        // flag is cleared and the tests run again.
        if (match.stalled[state] && GameState.frameCount % 20 == 0) {
            return false;
        }
        match.stalled[state] = false;
        int d = SpriteMover.approxMagnitude(GameState.aimCursor.destX - u.x, GameState.aimCursor.destY - u.y);
        // The tests apply only within 96 << 8 of the cursor destination, or when the unit's own
        // distance is within that. For example, a cursor distance of 20000 gives 20000 >> 8 = 78,
        // so the tests run.
        if (d >> 8 <= 96 || u.distance >> 8 <= 96) {
            int myCell = match.toCell(u.x);
            int cursorCell = match.toCell(GameState.aimCursor.x);
            int nx = match.cellToWorld(u.nextX);
            int ny = match.cellToWorld(u.nextY);
            int movingDir = match.relativeDir(Unit.dirOf(nx - u.x, ny - u.y));
            // Relative directions 5–7 count as backward at direction 1, and 1–3 at direction -1.
            // Such a move holds the unit if its cell is still behind the cursor's, or if
            // isOnOppositeSides reports the cursor separating the unit from its next point.
            if (((match.direction == 1 && movingDir <= 7 && movingDir >= 5)
                    || (match.direction == -1 && movingDir <= 3 && movingDir >= 1))
                    && ((match.direction == 1 && myCell < cursorCell)
                            || (match.direction == -1 && myCell > cursorCell)
                            || ScreenController.isOnOppositeSides(GameState.aimCursor.x, GameState.aimCursor.y, u.x, u.y, nx, ny))) {
                match.stalled[state] = true;
                return false;
            }
            int relHead = match.relativeDir(u.facing);
            int ang = Unit.angleDiff(relHead, movingDir);
            // With an order pending, a turn of two or more direction steps between facing and
            // movement also holds the unit.
            if (match.pendingOrder[state] != 0 && (ang >= 2 || ang <= -2)) {
                match.stalled[state] = true;
                return false;
            }
        }
        return true;
    }
}
