public final class DealEngine {

    // ------------------------------------------------------------------
    // State / teardown / init
    // ------------------------------------------------------------------

    public static void resetState(int mode) {
        if (mode == 0 || mode == 1) {
            // Mode 0 and 1 both reset the buffers and key tables. Mode 0 also resets the record
            // arrays below. Any other mode changes nothing.
            GameState.dataBuffer = new byte[17580];
            GameState.keyIds = null;
            GameState.keyCodes = null;
            GameState.recordIds = null;
            GameState.cachedObject = null;
            GameState.cachedReady = false;
            ScreenRenderer.loadLevelData();
            GameState.entryFlags = new byte[292];
            for (int i = 0; i < GameState.entryFlags.length; i++)
                GameState.entryFlags[i] = -1;
        }
        if (mode == 0) {
            GameState.recordData = new byte[3504];
            GameState.recordMarks = new byte[876];
            GameState.recordTable = null;
            for (int i = 0; i < GameState.recordData.length; i++)
                GameState.recordData[i] = -1;
            for (int i = 0; i < GameState.recordMarks.length; i++)
                GameState.recordMarks[i] = -1;
        }
    }

    // Each id pair in keyIds points at a 20-byte entry of resourceData (starting at 3798);
    // the first character of that entry's string becomes the digit stored in keyCodes.
    public static void buildDigitTable() {
        int n;
        if (GameState.keyIds != null) {
            GameState.keyCodes = new short[GameState.keyIds.length / 2];
            for (int i = 0; i < GameState.keyIds.length / 2; i++) {
                // A pair with -1 in either byte is skipped, so its keyCodes slot keeps the default
                // 0.
                if (GameState.keyIds[2 * i] != -1 && GameState.keyIds[2 * i + 1] != -1) {
                    // The two bytes form a big-endian entry id, and each entry is 20 bytes. For
                    // example, bytes 0x00,0x02 give id 2, which is offset 3798 + 20 * 1 = 3818. Id
                    // 0 would land 20 bytes before 3798.
                    n = GameState.keyIds[2 * i];
                    n &= 0xFF;
                    n <<= 8;
                    int n2 = n;
                    n = GameState.keyIds[i * 2 + 1];
                    n2 = n2 + (n & 0xFF);
                    n = 3798 + 20 * (n2 - 1);
                    int nn = ScreenController.readShort(GameState.resourceData, n);
                    int n3 = nn & 65535;
                    nn = n + 2;
                    n = GameState.resourceData[nn];
                    int n4 = n & 255;
                    n = n4 >> 4;
                    int n5 = n;
                    int n6 = 3798 + 20 * (n2 - 1) + 5;
                    n = GameState.resourceData[n6];
                    n6 = n & 255;
                    // Below 292, the start value plus the high nibble becomes the first readString
                    // argument, and the low nibble becomes the second. Otherwise readString gets
                    // the raw start value and the high nibble.
                    if (n6 < 292) {
                        n = n3 + n5;
                        n3 = n4 & 15;
                        n5 = n3;
                        n3 = n;
                    }
                    String string = DealEngine.readString(n3, n5);
                    // Character.digit gives -1 when the first character is not a decimal digit.
                    GameState.keyCodes[i] = (short)Character.digit(string.charAt(0), 10);
                }
            }
        } else
            GameState.keyCodes = null;
    }

    static void buildShortTable() {
        if (GameState.recordTable != null) {
            // Each 14-byte record starts with a big-endian id. For example, 0x01,0x2C gives 300. A
            // trailing partial record is ignored by the integer division.
            GameState.recordIds = new short[GameState.recordTable.length / 14];
            for (int i = 0; i < GameState.recordTable.length / 14; i++)
                GameState.recordIds[i] = (short)(65535 & ((GameState.recordTable[i * 14] & 255) << 8) + (GameState.recordTable[i * 14 + 1] & 255));
        } else
            GameState.recordIds = null;
    }

    static void startWorker() {
        // At most one worker is created; later calls do nothing while one exists.
        if (GameState.worker != null)
            return;
        // prepare runs before start, so the new thread sees the prepared state from its first
        // step.
        GameState.worker = new ChoiceChecks();
        ChoiceChecks.prepare(0, 0);
        GameState.worker.start();
    }

    public static void openScreen(int level2) {
        GameState.setScreen(level2, -1);
    }

    // ------------------------------------------------------------------
    // Digit string insertion
    // ------------------------------------------------------------------

    public static void insertCharCode(int encoded, int index) {
        char c = GameState.stringTables[0][index].charAt(0);
        int n;
        n = ScreenRenderer.searchShortsUpper(c, GameState.keyCodes);
        // A -1 from the search starts both tables over with this single entry.
        if (n == -1) {
            GameState.keyCodes = new short[1];
            GameState.keyCodes[0] = (short)(byte)(c & 255);
            GameState.keyIds = new byte[2];
            GameState.keyIds[0] = (byte)(encoded >> 8 & 255);
            GameState.keyIds[1] = (byte)(encoded & 255);
        } else {
            // keyCodes and keyIds stay aligned: code n owns bytes 2n and 2n+1 of keyIds, high byte
            // first.
            short[] sa = new short[GameState.keyCodes.length + 1];
            sa[n] = (short)(c & 65535);
            System.arraycopy(GameState.keyCodes, 0, sa, 0, n);
            if (n < GameState.keyCodes.length)
                System.arraycopy(GameState.keyCodes, n, sa, n + 1, GameState.keyCodes.length - n);
            GameState.keyCodes = sa;

            byte[] ba = new byte[GameState.keyIds.length + 2];
            ba[n * 2] = (byte)(encoded >> 8 & 255);
            ba[n * 2 + 1] = (byte)(encoded & 255);
            System.arraycopy(GameState.keyIds, 0, ba, 0, n * 2);
            if (n < GameState.keyCodes.length)
                System.arraycopy(GameState.keyIds, n * 2, ba, (n + 1) * 2,
                                 GameState.keyIds.length - n * 2);
            GameState.keyIds = ba;
        }
        // Number of pages of 11 entries
        GameState.keyPageCount = GameState.keyCodes.length / 11 + ((GameState.keyCodes.length % 11) == 0 ? 0 : 1);
    }

    // ------------------------------------------------------------------
    // Text drawing
    // ------------------------------------------------------------------

    public static void drawText(String str, int cursorPos, int x, int y, int fontIdx, int color, int align) {
        if (str == null)
            return;
        int len = str.length();
        int advX = x;

        int strWidth = ScreenRenderer.measureString(str, fontIdx);
        int fontH = GameState.fontHeights[fontIdx];
        int textH = GameState.fontHeights[fontIdx] - GameState.fontDescents[fontIdx];

        // Bit 4 right-aligns and bit 2 centres horizontally. Bit 8 lifts by the full font height.
        // Bit 16 centres on the height minus the descent.
        if ((align & 4) != 0)
            advX -= strWidth;
        else if ((align & 2) != 0)
            advX -= strWidth >> 1;

        if ((align & 8) != 0)
            y -= fontH;
        else if ((align & 16) != 0)
            y -= textH >> 1;

        GameState.graphics.setColor(0xFF7900);

        // An empty string draws only the blinking caret at the anchor.
        if (len == 0) {
            // The caret blinks: it is visible while frameCount % 10 is 0 to 4, so on for 5 frames
            // and off for 5.
            if (GameState.frameCount % 10 < 5)
                GameState.graphics.fillRect(advX, y, 2, 9);
        }

        for (int ci = 0; ci < len; ci++) {
            char ch = str.charAt(ci);
            int glyphIdx = ScreenRenderer.charToGlyph(ch);
            ResourceLoader ls = ResourceLoader.loaders[24 + fontIdx];
            // The clip is reset to the full 320x240 area before each glyph.
            GameState.graphics.setClip(0, 0, 320, 240);
            // The tint is set on a shared loader and stays set after this call returns.
            ls.tintColor = color;

            int glyphW;
            // A character without a glyph is not drawn but still advances 4 pixels plus the font
            // spacing.
            if (glyphIdx == -1)
                glyphW = 4 + GameState.fontSpacings[fontIdx];
            else
                glyphW = ScreenRenderer.getGlyphAdvance(ls, glyphIdx) + GameState.fontSpacings[fontIdx];

            // In insert mode, a bar is drawn before the character at cursorPos, and the text after
            // it moves 3 pixels right.
            if (ci == cursorPos && GameState.insertMode) {
                if (GameState.frameCount % 10 < 5)
                    GameState.graphics.fillRect(advX, y, 2, 9);
                advX += 3;
            }

            // In overwrite mode, the character before the cursor is shown underlined during the
            // visible blink phase and hidden during the other phase.
            if (glyphIdx != -1 &&
                    (GameState.insertMode || GameState.frameCount % 10 < 5 || ci != cursorPos - 1))
                ls.drawFrame(GameState.graphics, glyphIdx, advX, y, 0, 0, 0);

            if (!GameState.insertMode && GameState.frameCount % 10 < 5 && ci == cursorPos - 1)
                GameState.graphics.fillRect(advX, y + 9, glyphW, 2);

            advX += glyphW + 1;

            // With the cursor past the last character, the insert bar goes after the final glyph.
            if (cursorPos == len && ci == len - 1 && GameState.insertMode) {
                if (GameState.frameCount % 10 < 5)
                    GameState.graphics.fillRect(advX, y, 2, 9);
                advX += 3;
            }
        }
    }

    public static void cancelAction() {
        GameState.requestType = -1;
        if (GameState.gameMode == 2 && GameState.requestType == 13)
            return;
        ChoiceChecks.abort();
    }

    // ------------------------------------------------------------------
    // Slot swap
    // ------------------------------------------------------------------

    static void swapSlots(short slotA, short slotB) {
        short ts;
        int n;
        ts = GameState.teamAssignment[slotB];
        if (GameState.swapMode) {
            // Swap mode exchanges the two slots' assignments and does nothing when both are empty.
            if (GameState.teamAssignment[slotB] == -1 && GameState.teamAssignment[slotA] == -1)
                return;
            GameState.teamAssignment[slotB] = GameState.teamAssignment[slotA];
            GameState.teamAssignment[slotA] = (short)ts;
            if (GameState.teamAssignment[slotA] != -1)
                GameState.teamStats[slotA][0] = GameState.teamData[GameState.teamAssignment[slotA] * 7];
            if (GameState.playerTeam == slotA || GameState.playerTeam == slotB)
                GameState.playerTeam = ((GameState.playerTeam == slotA) ? slotB : slotA);
        } else {
            // Any slot already holding slotA is emptied first, so slotA appears at most once after
            // the move.
            for (n = 0; n < GameState.teamCount; n++) {
                if (GameState.teamAssignment[n] == slotA) {
                    GameState.teamAssignment[n] = -1;
                    ts = 0;
                    if (n == GameState.playerTeam)
                        GameState.playerTeam = slotB;
                    if (GameState.teamAssignment[slotB] != -1)
                        GameState.assignedCount--;
                }
            }
            GameState.teamAssignment[slotB] = slotA;
            if (GameState.assignedCount == 0)
                GameState.playerTeam = slotB;
            // ts stays -1 only when slotB was empty and slotA was not already placed. Only then
            // does the assigned count grow.
            if (ts == -1)
                GameState.assignedCount++;
        }
        if (GameState.teamAssignment[slotB] != -1)
            GameState.teamStats[slotB][0] = GameState.teamData[GameState.teamAssignment[slotB] * 7];
        // The selection is always cleared after a move.
        GameState.selectedSlot = -1;
    }

    static void scoreCandidates() {
        int v = 0;
        if (GameState.tournamentType == 8) {
            // For tournament type 8, v is counted from the end of the group stage. For example,
            // sizes 32 and 8 give ratio 4, so roundIndex 8 becomes v 0.
            int ratio = GameState.stageSizes[2 * GameState.stageIndex] / GameState.stageSizes[2 * GameState.stageIndex + 1];
            v = GameState.roundIndex - (ratio - 1) * 2 - 2;
        } else
            v = GameState.roundIndex;
        GameState.matchCount = 0;
        for (int i = 0; i < 64; i++)
            GameState.matchPairs[i] = -1;
        if (v < 3) {
            for (int p = 0; p < GameState.teamCount / 4; p++) {
                int d;
                // Over v = 0, 1, 2 each block of four pairs (0,1),(2,3), then (0,2),(1,3), then
                // (0,3),(1,2). Every pair meets once.
                d = DealEngine.applyPairMove(4 * p, 4 * p + v + 1);
                // A result of 3 gives the first team 3 points in column 1, and 2 gives each team 1
                // point. Anything else gives the second team 3. The result counters mirror each
                // other at 5-d and 1+d.
                GameState.teamStats[4 * p][5 - d]++;
                GameState.teamStats[4 * p + v + 1][1 + d]++;
                if (d == 3)
                    GameState.teamStats[4 * p][1] += 3;
                else if (d == 2) {
                    GameState.teamStats[4 * p][1]++;
                    GameState.teamStats[4 * p + v + 1][1]++;
                } else
                    GameState.teamStats[4 * p + v + 1][1] += 3;

                d = DealEngine.applyPairMove(4 * p + (4 - v) / 2, 4 * p + 3 - v / 2);
                GameState.teamStats[4 * p + (4 - v) / 2][5 - d]++;
                GameState.teamStats[4 * p + 3 - v / 2][1 + d]++;
                if (d == 3)
                    GameState.teamStats[4 * p + (4 - v) / 2][1] += 3;
                else if (d == 2) {
                    GameState.teamStats[4 * p + (4 - v) / 2][1]++;
                    GameState.teamStats[4 * p + 3 - v / 2][1]++;
                } else
                    GameState.teamStats[4 * p + 3 - v / 2][1] += 3;
            }
            // Groups are ranked after the third round, or after the first second-leg round when
            // formatType is 3.
            if ((v == 2 && GameState.formatType != 3) ||
                    (v == 0 && GameState.formatType == 3 && GameState.secondLeg)) {
                for (int p = 0; p < GameState.teamCount / 4; p++) {
                    byte[] vals = new byte[4];
                    short[] prods = new short[4];
                    for (int i = 0; i < 4; i++) {
                        vals[i] = GameState.teamStats[4 * p + i][1];
                        prods[i] = ScreenController.readShort(GameState.teamStats[4 * p + i], 5);
                    }
                    byte[] order = {0, 1, 2, 3};
                    for (int i = 0; i < 4; i++) {
                        for (int k = i + 1; k < 4; k++) {
                            // Teams are sorted descending by points, with ties broken by the short
                            // stored at byte 5.
                            if (vals[i] < vals[k] || (vals[i] == vals[k] && prods[i] < prods[k])) {
                                byte t = vals[i];
                                vals[i] = vals[k];
                                vals[k] = t;
                                t = order[i];
                                order[i] = order[k];
                                order[k] = t;
                                short s = prods[i];
                                prods[i] = prods[k];
                                prods[k] = s;
                            }
                        }
                    }
                    // On a full tie with second place, the player's team takes second place
                    if (4 * p <= GameState.playerTeam && GameState.playerTeam <= 4 * p + 3) {
                        if (order[3] + 4 * p == GameState.playerTeam) {
                            if (vals[3] == vals[1] && prods[3] == prods[1]) {
                                byte t = order[3];
                                order[3] = order[1];
                                order[1] = t;
                            }
                        } else if (order[2] + 4 * p == GameState.playerTeam) {
                            if (vals[2] == vals[1] && prods[2] == prods[1]) {
                                byte t = order[2];
                                order[2] = order[1];
                                order[1] = t;
                            }
                        }
                        if (order[0] + 4 * p == GameState.playerTeam || order[1] + 4 * p == GameState.playerTeam)
                            GameState.playerEliminated = false;
                        else
                            GameState.playerEliminated = true;
                    }
                    // The top two of each group go into the bracket; bracketSide % 2 selects a
                    // half 16 entries further on.
                    GameState.bracket[2 * p + (GameState.bracketSide % 2) * 16] = (short)(4 * p + order[0]);
                    GameState.bracket[2 * p + (GameState.bracketSide % 2) * 16 + 1] = (short)(4 * p + order[1]);
                }
                // Runners-up of group p and group p + teamCount/8 swap places, so winners meet the
                // other half's runners-up. With 16 teams, entries 1 and 5 swap, and 3 and 7 swap.
                for (int p = 0; p < GameState.teamCount / 8; p++) {
                    short tmp = GameState.bracket[2 * p + (GameState.bracketSide % 2) * 16 + 1];
                    GameState.bracket[2 * p + (GameState.bracketSide % 2) * 16 + 1] =
                            GameState.bracket[2 * p + (GameState.bracketSide % 2) * 16 + GameState.teamCount / 4 + 1];
                    GameState.bracket[2 * p + (GameState.bracketSide % 2) * 16 + GameState.teamCount / 4 + 1] = tmp;
                }
            }
        } else if (v < 7) {
            // The player counts as eliminated unless their team wins one of this round's ties
            // below.
            GameState.playerEliminated = true;
            if (GameState.tournamentType == 8) {
                int l = v + 1;
                // Knockout round v plays 2^(6-v) ties: 8 at v=3, down to 1 at v=6. Winners fill
                // the next round's offsets. Any result other than 3 advances the second team.
                for (int p = 0; p < ScreenRenderer.powInt(2, 6 - l); p++) {
                    int d = DealEngine.applyPairMove(
                            GameState.bracket[GameState.roundOffsets[l - 3] - 16 + 2 * p],
                            GameState.bracket[GameState.roundOffsets[l - 3] - 16 + 2 * p + 1]);
                    if (d == 3) {
                        GameState.bracket[GameState.roundOffsets[l - 2] - 16 + p] =
                                GameState.bracket[GameState.roundOffsets[l - 3] - 16 + 2 * p];
                        if (GameState.bracket[GameState.roundOffsets[l - 3] - 16 + 2 * p] == GameState.matchTeams[0])
                            GameState.playerEliminated = false;
                    } else {
                        GameState.bracket[GameState.roundOffsets[l - 2] - 16 + p] =
                                GameState.bracket[GameState.roundOffsets[l - 3] - 16 + 2 * p + 1];
                        if (GameState.bracket[GameState.roundOffsets[l - 3] - 16 + 2 * p + 1] == GameState.matchTeams[0])
                            GameState.playerEliminated = false;
                    }
                }
            } else {
                for (int p = 0; p < ScreenRenderer.powInt(2, 6 - v); p++) {
                    int d = DealEngine.applyPairMove(
                            GameState.bracket[GameState.roundOffsets[v - 3] + 2 * p],
                            GameState.bracket[GameState.roundOffsets[v - 3] + 2 * p + 1]);
                    if (d == 3) {
                        GameState.bracket[GameState.roundOffsets[v - 2] + p] =
                                GameState.bracket[GameState.roundOffsets[v - 3] + 2 * p];
                        if (GameState.bracket[GameState.roundOffsets[v - 3] + 2 * p] == GameState.matchTeams[0])
                            GameState.playerEliminated = false;
                    } else {
                        GameState.bracket[GameState.roundOffsets[v - 2] + p] =
                                GameState.bracket[GameState.roundOffsets[v - 3] + 2 * p + 1];
                        if (GameState.bracket[GameState.roundOffsets[v - 3] + 2 * p + 1] == GameState.matchTeams[0])
                            GameState.playerEliminated = false;
                    }
                }
            }
        }
    }

    static void collectCandidates() {
        int v = 0;
        if (GameState.tournamentType == 8) {
            int ratio = GameState.stageSizes[2 * GameState.stageIndex] / GameState.stageSizes[2 * GameState.stageIndex + 1];
            v = GameState.roundIndex - (ratio - 1) * 2 - 2;
        } else
            v = GameState.roundIndex;
        GameState.matchCount = 0;
        for (int i = 0; i < 64; i++)
            GameState.matchPairs[i] = -1;
        if (v < 3) {
            for (int i = 0; i < GameState.teamCount >> 2; i++) {
                // matchPairs uses 4 shorts per match, and only the first two are written here. The
                // 64 entries hold at most 16 matches.
                GameState.matchPairs[GameState.matchCount * 4] = (short)(i * 4);
                GameState.matchPairs[GameState.matchCount * 4 + 1] = (short)(i * 4 + v + 1);
                GameState.matchCount++;
                GameState.matchPairs[GameState.matchCount * 4] = (short)(i * 4 + (4 - v) / 2);
                GameState.matchPairs[GameState.matchCount * 4 + 1] = (short)(i * 4 + 3 - v / 2);
                GameState.matchCount++;
            }
            for (int i = 0; i < GameState.teamCount >> 1; i++) {
                if (GameState.matchPairs[i << 2] == GameState.matchTeams[0]) {
                    GameState.matchTeams[1] = GameState.matchPairs[(i << 2) + 1];
                    // The player is home when listed first in a first leg, or listed second in a
                    // second leg.
                    GameState.playerHome = !GameState.secondLeg;
                    break;
                }
                if (GameState.matchPairs[(i << 2) + 1] == GameState.matchTeams[0]) {
                    GameState.matchTeams[1] = GameState.matchPairs[i << 2];
                    GameState.playerHome = GameState.secondLeg;
                    break;
                }
            }
        } else if (v < 7) {
            if (GameState.tournamentType == 8) {
                int l = v + 1;
                for (int i = 0; i < ScreenRenderer.powInt(2, 6 - l); i++) {
                    GameState.matchPairs[GameState.matchCount * 4] =
                            GameState.bracket[GameState.roundOffsets[l - 3] - 16 + 2 * i];
                    GameState.matchPairs[GameState.matchCount * 4 + 1] =
                            GameState.bracket[GameState.roundOffsets[l - 3] - 16 + 2 * i + 1];
                    if (GameState.matchPairs[GameState.matchCount * 4] == GameState.matchTeams[0]) {
                        GameState.matchTeams[1] = GameState.matchPairs[GameState.matchCount * 4 + 1];
                        GameState.playerHome = !GameState.secondLeg;
                    } else if (GameState.matchPairs[GameState.matchCount * 4 + 1] == GameState.matchTeams[0]) {
                        GameState.matchTeams[1] = GameState.matchPairs[GameState.matchCount * 4];
                        GameState.playerHome = GameState.secondLeg;
                    }
                    GameState.matchCount++;
                }
            } else {
                for (int i = 0; i < ScreenRenderer.powInt(2, 6 - v); i++) {
                    GameState.matchPairs[GameState.matchCount * 4] = GameState.bracket[GameState.roundOffsets[v - 3] + 2 * i];
                    GameState.matchPairs[GameState.matchCount * 4 + 1] =
                            GameState.bracket[GameState.roundOffsets[v - 3] + 2 * i + 1];
                    if (GameState.matchPairs[GameState.matchCount * 4] == GameState.matchTeams[0]) {
                        GameState.matchTeams[1] = GameState.matchPairs[GameState.matchCount * 4 + 1];
                        GameState.playerHome = !GameState.secondLeg;
                    } else if (GameState.matchPairs[GameState.matchCount * 4 + 1] == GameState.matchTeams[0]) {
                        GameState.matchTeams[1] = GameState.matchPairs[GameState.matchCount * 4];
                        GameState.playerHome = GameState.secondLeg;
                    }
                    GameState.matchCount++;
                }
            }
        }
    }

    static void clearBoardState() {
        // roundIndex is kept for tournament type 8 when it equals the last group round, (ratio -
        // 1) * 2 + 1. For example, it is kept at 7 when the ratio is 4.
        if (GameState.tournamentType != 8 ||
                GameState.roundIndex != (GameState.stageSizes[2 * GameState.stageIndex] / GameState.stageSizes[2 * GameState.stageIndex + 1] - 1) * 2 + 1)
            GameState.roundIndex = 0;

        // Only the first 8 stat columns of each team are cleared.
        for (int i = 0; i < GameState.teamStats.length; i++)
            for (int j = 0; j < 8; j++)
                GameState.teamStats[i][j] = 0;
        for (int i = 0; i < GameState.bracket.length; i++)
            GameState.bracket[i] = -1;

        if (GameState.tournamentType == 8) {
            for (int i = 0; i < GameState.cupSlots.length; i++)
                GameState.cupSlots[i] = -1;
            for (int i = 0; i < GameState.cupPairs.length; i++) {
                GameState.cupPairs[i / 2][i % 2] = -1;
            }
            GameState.cupDrawn = false;
            GameState.cupStarted = false;
            GameState.cupSelection = -1;
            GameState.secondLeg = false;
        }
    }
}
