import java.util.Random;

import javax.microedition.lcdui.Canvas;

/**
 * All game state lives in static fields, so every instance shares one board and one log.
 */
public final class GameCanvas extends Canvas implements Runnable {
    public static int state = 0;
    private static int charLimit = 2;
    private static int lastMode = 5;
    private static int minOffset = -5;
    private static int lastKey = -3;
    private static int lastKey2;
    private static int boardSize = 12;
    private static int barX = 55;
    private static byte[][] boardCells;
    private static int firstVisibleRow;
    private static int lastVisibleRow;
    private static Element selectedElement;
    private static byte[] backupRanks;
    private static String statusText;
    private static int cursor;
    private static int lastSelected;
    private static int[] choiceIds;
    private static Element[] elements;
    private static short[] blockStarts;
    private static Random random;
    private static byte[] bitmapData;
    /**
     * Per cell: byte 0 rating, byte 1 points, bytes 2–4 wins, draws and losses, bytes 5–6 score
     * difference as a big-endian short, byte 7 goals scored.
     */
    private static byte[][] boardCells2;
    /**
     * Two 16-byte banks of pairings; -1 marks an empty entry.
     */
    private static byte[] cellLinks;
    private static byte[] chunkFive;
    private static byte[] assignment;
    private static byte[] countBuffer;
    private static short[][][] levelTable;
    private static short[] lowHintCache;
    private static short[] hintWeights;
    private static short[] averageScores;
    private static byte deltaHigh;
    private static byte deltaLow;
    private static int choiceCount;
    private static int currentCell;
    /**
     * Match log of 16 entries of 4 bytes each: first cell, second cell, first's goals, second's
     * goals.
     */
    private static byte[] menuItems;
    private static int logCount;
    private static byte checksum;
    private static boolean isBlocked;
    private static boolean allowSameItem;
    private static int cursorIndex;

    private static int boardCellCount;

    private static int cursorBase;
    private static int chapter;
    private static boolean canContinue;
    public static boolean flipped;

    // Plays out a pairing, records it in the log and returns the outcome for the first entry (1, 2 or 3).
    private static byte evaluatePair(int first, int second) {
        // Pairs without currentCell are simulated. A pair that includes it takes the goals of the
        // match actually played from Board.Player2 and Board.Opponent.
        if (first != currentCell && second != currentCell) {
            int[] pair = new int[2];
            pair[0] = boardCells2[first][0];
            pair[1] = boardCells2[second][0];
            // Ratings come from byte 0. The stronger side scores step and the weaker scores pick.
            // Ratings 30 and 18 give mid 24, low 0 and step (30-24)/3 = 2 before the random
            // change.
            int mid = (pair[0] + pair[1]) / 2;
            // low is the index of the higher rating; a tie goes to the first entry.
            int low = pair[0] >= pair[1] ? 0 : 1;
            int step = (pair[low] - mid) / 3;
            if (step == 0) {
                step = 1;
            }

            step += randomRange(-2, 2);
            if (step < 0) {
                step = 0;
            }

            int pick = randomRange(0, 2);
            // From round 3 on, a level score gets one extra goal for the stronger side, so these
            // games never end drawn.
            if (choiceCount > 2 && pick == step) {
                step++;
            }

            int newScore1 = readShort(boardCells2[first], 5);
            if (low == 0) {
                newScore1 += step - pick;
            } else {
                newScore1 += pick - step;
            }

            boardCells2[first][5] = (byte) (newScore1 >> 8);
            boardCells2[first][6] = (byte) newScore1;
            boardCells2[first][7] += low == 0 ? step : pick;
            int newScore2 = readShort(boardCells2[second], 5);
            if (low == 0) {
                newScore2 += pick - step;
            } else {
                newScore2 += step - pick;
            }

            boardCells2[second][5] = (byte) (newScore2 >> 8);
            boardCells2[second][6] = (byte) newScore2;
            boardCells2[second][7] += low == 0 ? pick : step;
            // Java binds `>` tighter than `^`, so the goal comparison is made first and its result
            // is then XORed with flipped. This read must come before the writes below overwrite
            // this log slot.
            boolean wasTied = menuItems[(logCount << 2) + 2] + menuItems[(logCount << 2) + 3] > (byte) step + (byte) pick ^ flipped;
            menuItems[logCount << 2] = (byte) first;
            menuItems[(logCount << 2) + 1] = (byte) second;
            menuItems[(logCount << 2) + 2] = (byte) (low == 0 ? step : pick);
            menuItems[(logCount << 2) + 3] = (byte) (low == 0 ? pick : step);
            logCount++;
            // Here the outcome follows the accumulated difference in bytes 5–6, not this match
            // alone. A difference of exactly zero falls back to wasTied.
            if (chapter == 2 && choiceCount >= 3 && canContinue) {
                return readShort(boardCells2[first], 5) <= 0 && (readShort(boardCells2[first], 5) != 0 || !wasTied) ? (byte) 1 : (byte) 3;
            }

            if (step > pick) {
                return (byte) (low == 0 ? 3 : 1);
            }

            if (step == pick) {
                return 2;
            }

            // Outcome codes: 3 means the first entry wins, 2 a draw, 1 the first entry loses.
            return (byte) (low == 0 ? 1 : 3);
        }

        menuItems[logCount << 2] = (byte) first;
        menuItems[(logCount << 2) + 1] = (byte) second;
        int newScore1 = readShort(boardCells2[first], 5);
        if (first == currentCell) {
            menuItems[(logCount << 2) + 2] = (byte) Board.Player2.goals;
            menuItems[(logCount << 2) + 3] = (byte) Board.Opponent.goals;
            newScore1 += Board.Player2.goals - Board.Opponent.goals;
        } else {
            menuItems[(logCount << 2) + 3] = (byte) Board.Player2.goals;
            menuItems[(logCount << 2) + 2] = (byte) Board.Opponent.goals;
            newScore1 += Board.Opponent.goals - Board.Player2.goals;
        }

        boardCells2[first][5] = (byte) (newScore1 >> 8);
        boardCells2[first][6] = (byte) newScore1;
        boardCells2[first][7] += first == currentCell ? deltaHigh : deltaLow;
        int newScore2 = readShort(boardCells2[second], 5);
        if (first == currentCell) {
            newScore2 += Board.Opponent.goals - Board.Player2.goals;
        } else {
            newScore2 += Board.Player2.goals - Board.Opponent.goals;
        }

        boardCells2[second][5] = (byte) (newScore2 >> 8);
        boardCells2[second][6] = (byte) newScore2;
        boardCells2[second][7] += first == currentCell ? deltaLow : deltaHigh;
        logCount++;
        if (chapter == 2 && choiceCount >= 3 && canContinue) {
            return readShort(boardCells2[first], 5) < 0 ? (byte) 1 : (byte) 3;
        }

        // checksum is the outcome seen from currentCell. It is mirrored when currentCell is the
        // second entry, so 3 becomes 1.
        return (byte) (first == currentCell ? checksum : 4 - checksum);
    }

    /**
     * Plays one round. Rounds 0–2 are matches inside groups of four cells, and rounds 3–6 pair the
     * entries in cellLinks.
     */
    private static void buildCandidates() {
        logCount = 0;

        for (int i = 0; i < 64; i++) {
            menuItems[i] = -1;
        }

        if (choiceCount < 3) {
            // Pairings within a group: round 0 plays 0–1 and 2–3, round 1 plays 0–2 and 1–3, round
            // 2 plays 0–3 and 1–2.
            for (int i = 0; i < boardCellCount / 4; i++) {
                byte result = evaluatePair(i << 2, (i << 2) + choiceCount + 1);
                // Results 3, 2 and 1 land in bytes 2, 3 and 4 of the first entry and bytes 4, 3
                // and 2 of the second. Byte 1 gets 3 points per win and 1 per draw.
                boardCells2[i << 2][5 - result]++;
                boardCells2[(i << 2) + choiceCount + 1][result + 1]++;
                if (result == 3) {
                    boardCells2[i << 2][1] += 3;
                } else if (result == 2) {
                    boardCells2[i << 2][1]++;
                    boardCells2[(i << 2) + choiceCount + 1][1]++;
                } else {
                    boardCells2[(i << 2) + choiceCount + 1][1] += 3;
                }

                result = evaluatePair((i << 2) + (4 - choiceCount) / 2, (i << 2) + 3 - choiceCount / 2);
                boardCells2[(i << 2) + (4 - choiceCount) / 2][5 - result]++;
                boardCells2[(i << 2) + 3 - choiceCount / 2][result + 1]++;
                if (result == 3) {
                    boardCells2[(i << 2) + (4 - choiceCount) / 2][1] += 3;
                } else if (result == 2) {
                    boardCells2[(i << 2) + (4 - choiceCount) / 2][1]++;
                    boardCells2[(i << 2) + 3 - choiceCount / 2][1]++;
                } else {
                    boardCells2[(i << 2) + 3 - choiceCount / 2][1] += 3;
                }
            }

            // Groups are ranked after round 2, or straight after round 0 in chapter 2 when
            // canContinue is set.
            if (choiceCount == 2 && chapter != 2 || choiceCount == 0 && chapter == 2 && canContinue) {
                for (int i = 0; i < boardCellCount / 4; i++) {
                    byte[] g = new byte[4];
                    short[] k = new short[4];

                    int alliance;
                    for (alliance = 0; alliance < 4; alliance++) {
                        g[alliance] = boardCells2[(i << 2) + alliance][1];
                        k[alliance] = readShort(boardCells2[(i << 2) + alliance], 5);
                    }

                    byte[] city = new byte[]{0, 1, 2, 3};

                    // Sort the group by points, then by score difference, both descending.
                    for (alliance = 0; alliance < 4; alliance++) {
                        for (int j = alliance + 1; j < 4; j++) {
                            if (g[alliance] < g[j] || g[alliance] == g[j] && k[alliance] < k[j]) {
                                byte temp1 = g[alliance];
                                g[alliance] = g[j];
                                g[j] = temp1;
                                temp1 = city[alliance];
                                city[alliance] = city[j];
                                city[j] = temp1;
                                short temp2 = k[alliance];
                                k[alliance] = k[j];
                                k[j] = temp2;
                            }
                        }
                    }

                    // If currentCell is third or fourth but level with second place on points and
                    // difference, it takes second place. isBlocked ends true only when it is
                    // outside the top two.
                    if (i << 2 <= currentCell && currentCell <= (i << 2) + 3) {
                        if (city[3] + (i << 2) == currentCell) {
                            if (g[3] == g[1] && k[3] == k[1]) {
                                byte temp = city[3];
                                city[3] = city[1];
                                city[1] = temp;
                            }
                        } else if (city[2] + (i << 2) == currentCell) {
                            if (g[2] == g[1] && k[2] == k[1]) {
                                byte temp = city[2];
                                city[2] = city[1];
                                city[1] = temp;
                            }
                        }

                        if (city[0] + (i << 2) != currentCell && city[1] + (i << 2) != currentCell) {
                            isBlocked = true;
                        } else {
                            isBlocked = false;
                        }
                    }

                    // The top two of group i go to entries 2i and 2i+1 of the bank chosen by the
                    // parity of cursorBase.
                    cellLinks[(cursorBase % 2 << 4) + (i << 1)] = (byte) (city[0] + (i << 2));
                    cellLinks[(cursorBase % 2 << 4) + (i << 1) + 1] = (byte) (city[1] + (i << 2));
                }

                // Swaps each runner-up with an entry in the second half. With 16 cells, W0 R0 W1
                // R1 W2 R2 W3 R3 becomes W0 W2 W1 W3 R0 R2 R1 R3.
                for (int i = 0; i < boardCellCount / 8; i++) {
                    byte temp = cellLinks[(cursorBase % 2 << 4) + (i << 1) + 1];
                    cellLinks[(cursorBase % 2 << 4) + (i << 1) + 1] = cellLinks[(cursorBase % 2 << 4) + (i << 1) + boardCellCount / 4];
                    cellLinks[(cursorBase % 2 << 4) + (i << 1) + boardCellCount / 4] = temp;
                }

                return;
            }
        } else if (choiceCount < 7) {
            isBlocked = true;

            // Matches per round are 8, 4, 2 and 1 for choiceCount 3 to 6. Pairs are read from
            // chunkFive[choiceCount-3] and winners written at chunkFive[choiceCount-2], so
            // chunkFive needs five entries.
            for (int i = 0; i < pow2(2, 6 - choiceCount); i++) {
                // Only result 3 advances the first entry; any other result advances the second.
                // isBlocked stays true unless choiceIds[0] advances.
                if (evaluatePair(cellLinks[chunkFive[choiceCount - 3] + (i << 1)], cellLinks[chunkFive[choiceCount - 3] + (i << 1) + 1]) == 3) {
                    cellLinks[chunkFive[choiceCount - 2] + i] = cellLinks[chunkFive[choiceCount - 3] + (i << 1)];
                    if (cellLinks[chunkFive[choiceCount - 3] + (i << 1)] == choiceIds[0]) {
                        isBlocked = false;
                    }
                } else {
                    cellLinks[chunkFive[choiceCount - 2] + i] = cellLinks[chunkFive[choiceCount - 3] + (i << 1) + 1];
                    if (cellLinks[chunkFive[choiceCount - 3] + (i << 1) + 1] == choiceIds[0]) {
                        isBlocked = false;
                    }
                }
            }
        }
    }

    /**
     * Logs the same pairings as buildCandidates without playing them, leaving bytes 2–3 at -1. It
     * also finds the opponent of choiceIds[0] for choiceIds[1].
     */
    private static void buildMoveLog() {
        logCount = 0;

        for (int i = 0; i < 64; i++) {
            menuItems[i] = -1;
        }

        if (choiceCount < 3) {
            for (int i = 0; i < boardCellCount >> 2; i++) {
                menuItems[logCount << 2] = (byte) (i << 2);
                menuItems[(logCount << 2) + 1] = (byte) ((i << 2) + choiceCount + 1);
                logCount++;
                menuItems[logCount << 2] = (byte) ((i << 2) + (4 - choiceCount) / 2);
                menuItems[(logCount << 2) + 1] = (byte) ((i << 2) + 3 - choiceCount / 2);
                logCount++;
            }

            // boardCellCount/2 entries means two matches per group. If choiceIds[0] is absent,
            // choiceIds[1] and flipped keep their values.
            for (int i = 0; i < boardCellCount >> 1; i++) {
                if (menuItems[i << 2] == choiceIds[0]) {
                    choiceIds[1] = menuItems[(i << 2) + 1];
                    flipped = !canContinue;
                    break;
                }

                if (menuItems[(i << 2) + 1] == choiceIds[0]) {
                    choiceIds[1] = menuItems[i << 2];
                    flipped = canContinue;
                    break;
                }
            }

            return;
        }

        if (choiceCount < 7) {
            for (int i = 0; i < pow2(2, 6 - choiceCount); i++) {
                menuItems[logCount << 2] = cellLinks[chunkFive[choiceCount - 3] + (i << 1)];
                menuItems[(logCount << 2) + 1] = cellLinks[chunkFive[choiceCount - 3] + (i << 1) + 1];
                if (menuItems[logCount << 2] == choiceIds[0]) {
                    choiceIds[1] = menuItems[(logCount << 2) + 1];
                    flipped = !canContinue;
                } else if (menuItems[(logCount << 2) + 1] == choiceIds[0]) {
                    choiceIds[1] = menuItems[logCount << 2];
                    flipped = canContinue;
                }

                logCount++;
            }
        }
    }

    // Returns 2 raised to the exponent; the base is ignored.
    private static int pow2(int base, int exponent) {
        int result = 1;

        // An exponent of zero or less gives 1.
        for (int i = 0; i < exponent; i++) {
            result <<= 1;
        }

        return result;
    }

    /**
     * Also clears the rating in byte 0, which assignSlots writes again.
     */
    private static void resetCells() {
        choiceCount = 0;

        for (int i = 0; i < boardCells2.length; i++) {
            for (int d = 0; d < 8; d++) {
                boardCells2[i][d] = 0;
            }
        }

        for (int i = 0; i < cellLinks.length; i++) {
            cellLinks[i] = -1;
        }
    }

    /**
     * With allowSameItem, exchanges two slots and moves currentCell with its slot. Otherwise slotA
     * is an item that leaves any slot holding it and goes into slotB, and cursorIndex counts
     * filled slots.
     */
    private static void swapAssignment(byte slotA, byte slotB) {
        byte cellA = assignment[slotB];
        if (allowSameItem) {
            if (assignment[slotB] == -1 && assignment[slotA] == -1) {
                return;
            }
            assignment[slotB] = assignment[slotA];
            assignment[slotA] = (byte) cellA;
            if (assignment[slotA] != -1) {
                boardCells2[slotA][0] = bitmapData[assignment[slotA]];
            }
            if (currentCell == slotA || currentCell == slotB) {
                currentCell = currentCell == slotA ? (int) slotB : (int) slotA;
            }
        } else {
            for (int i = 0; i < boardCellCount; i++) {
                if (assignment[i] == slotA) {
                    assignment[i] = -1;
                    // Setting cellA to 0 stops the increment below because the item only moved.
                    // Moving onto an occupied slot loses one filled slot.
                    cellA = 0;
                    if (i == currentCell) {
                        currentCell = slotB;
                    }
                    if (assignment[slotB] != -1) {
                        cursorIndex--;
                    }
                }
            }
            assignment[slotB] = slotA;
            // The first item placed makes its slot currentCell.
            if (cursorIndex == 0) {
                currentCell = slotB;
            }
            if (cellA == -1) {
                cursorIndex++;
            }
        }

        if (assignment[slotB] != -1) {
            boardCells2[slotB][0] = bitmapData[assignment[slotB]];
        }
        lastSelected = -1;
    }

    /**
     * Fills every slot still at -1 with a distinct usable item from the visible rows. It needs at
     * least as many usable items as empty slots, or the search loop below never ends.
     */
    private static void assignSlots(boolean flag, int cellCount) {
        int emptyCount = 0;
        for (int i = firstVisibleRow; i < lastVisibleRow; i++) {
            for (int j = 0; j < 4; j++) {
                if (boardCells[j][i] == -1 || isLockUnlocked(boardCells[j][i])) continue;
                emptyCount++;
            }
        }
        // When chapter 1 fills all 16 slots from rows 0–7, items 13 and 23 go into different
        // groups of four. If currentCell holds one of them, the other goes into a slot from 4
        // upward.
        if (chapter == 1 && lastVisibleRow == 7 && firstVisibleRow == 0 && cellCount == 16) {
            int selected = assignment[currentCell >= 0 ? currentCell : 0];
            int specialRow = selected == 13 || selected == 23 ? 1 : 0;
            int s = randomRange(specialRow != 0 ? 4 : 0, cellCount - 1);
            int o = s < cellCount - 1 ? s + 1 : s - 1;
            if (specialRow != 0) {
                assignment[s] = (byte) (assignment[currentCell] == 13 ? 23 : 13);
            } else {
                assignment[s] = 13;
                while (s / 4 == o / 4) {
                    o = randomRange(1, cellCount - 1);
                }
                assignment[o] = 23;
            }
        }
        for (int i = 0; i < cellCount; i++) {
            if (assignment[i] != -1) continue;
            int pos = randomRange(0, emptyCount - 1);
            // pos maps to column pos / rows and row firstVisibleRow + pos % rows. With rows 0–7,
            // pos 13 is column 1, row 5.
            byte item = boardCells[pos / (lastVisibleRow - firstVisibleRow + 1)][firstVisibleRow + pos % (lastVisibleRow - firstVisibleRow + 1)];
            // Step to the next candidate until one is found that no slot holds yet.
            while (true) {
                boolean clash = false;
                for (int j = 0; j < cellCount; j++) {
                    // An item is rejected if it is -1, if isLockUnlocked holds for it, or if a
                    // slot already holds it. pos then wraps over all four columns.
                    if (assignment[j] != item && item != -1 && !isLockUnlocked(item)) continue;
                    pos = (pos + 1) % (4 * (lastVisibleRow - firstVisibleRow + 1));
                    item = boardCells[pos / (lastVisibleRow - firstVisibleRow + 1)][firstVisibleRow + pos % (lastVisibleRow - firstVisibleRow + 1)];
                    clash = true;
                    break;
                }
                if (!clash) break;
            }
            assignment[i] = (byte) item;
            // With no earlier placements, currentCell is redrawn on each fill and the last draw
            // stays.
            if (cursorIndex != 0) continue;
            currentCell = randomRange(0, cellCount - 1);
        }
        if (bitmapData == null) {
            loadNames();
        }
        for (int i = 0; i < boardCellCount; i++) {
            boardCells2[i][0] = bitmapData[assignment[i]];
        }
        loadLongNames();
        cursorIndex = boardCellCount;
    }

    private static void clearBuffers() {
        for (int i = 0; i < lowHintCache.length; i++) {
            lowHintCache[i] = 0;
        }
        for (int i = 0; i < hintWeights.length; i++) {
            hintWeights[i] = 0;
        }
        for (int i = 0; i < averageScores.length; i++) {
            averageScores[i] = 0;
        }
        for (int i = 0; i < countBuffer.length; i++) {
            countBuffer[i] = 0;
        }
    }

    /**
     * Builds three lists of {value, tag} rows. A tag's high byte is a cell index. From chapter 3
     * on, only the half of the cells chosen by cursor is listed.
     */
    private static void buildSortedLists() {
        int cellCount = chapter <= 2 ? boardCellCount : boardCellCount >> 1;
        int groupSize = chapter <= 2 ? 0 : boardCellCount >> 1;
        int second = currentCell;
        boolean ownGroup = true;
        if (groupSize != 0) {
            second %= groupSize;
            // When currentCell is in that half, its own rows are replaced by 16, 16 and 11 rows
            // from lowHintCache, hintWeights and averageScores. With 16 cells, list 0 then has 30
            // + 16 = 46 rows.
            ownGroup = cursor == currentCell / groupSize;
        }
        int[] sizes = new int[]{(cellCount << 1) + (ownGroup ? 14 : 0), cellCount + (ownGroup ? 15 : 0), 10 + (ownGroup ? 11 : 0)};
        levelTable = new short[3][][];
        levelTable[0] = new short[sizes[0]][2];
        levelTable[1] = new short[sizes[1]][2];
        levelTable[2] = new short[sizes[2]][2];
        for (int i = 0; i < sizes[0]; i++) {
            if (i >> 1 < second || !ownGroup) {
                if (i % 2 == 0) {
                    // Each cell gets two rows from byte 7: 7 goals give 3 (tag 10) and 2 (tag 9).
                    levelTable[0][i][0] = (short) (boardCells2[cursor * groupSize + (i >> 1)][7] / 3 + boardCells2[cursor * groupSize + (i >> 1)][7] % 3);
                    levelTable[0][i][1] = 10;
                } else {
                    levelTable[0][i][0] = (short) (boardCells2[cursor * groupSize + (i >> 1)][7] / 3);
                    levelTable[0][i][1] = 9;
                }
                levelTable[0][i][1] = (short) (levelTable[0][i][1] | i >> 1 << 8);
                continue;
            }
            // Past currentCell, rows are filled from the next cell on, so currentCell gets no
            // computed rows.
            if (i >> 1 >= second && i < (cellCount << 1) - 2) {
                if (i % 2 == 0) {
                    levelTable[0][i][0] = (short) (boardCells2[cursor * groupSize + (i + 2 >> 1)][7] / 3 + boardCells2[cursor * groupSize + (i + 2 >> 1)][7] % 3);
                    levelTable[0][i][1] = 10;
                } else {
                    levelTable[0][i][0] = (short) (boardCells2[cursor * groupSize + (i + 2 >> 1)][7] / 3);
                    levelTable[0][i][1] = 9;
                }
                levelTable[0][i][1] = (short) (levelTable[0][i][1] | i + 2 >> 1 << 8);
                continue;
            }
            if (i < (cellCount << 1) - 2) continue;
            levelTable[0][i][1] = (short) (i - ((cellCount << 1) - 2));
            levelTable[0][i][1] = (short) (levelTable[0][i][1] | second << 8);
            levelTable[0][i][0] = lowHintCache[i - (cellCount << 1) + 2];
        }
        // List 1 reads list 0 before it is sorted. It uses each cell's even row halved and rounded
        // up, so 3 becomes 2.
        for (byte i = 0; i < sizes[1]; i++) {
            if (i >= second && ownGroup) {
                if (i >= second && i < cellCount - 1) {
                    levelTable[1][i][1] = (short) findSlot(i + 1);
                    levelTable[1][i][1] = (short) (levelTable[1][i][1] | i + 1 << 8);
                    levelTable[1][i][0] = (short)(levelTable[0][i + 1<<1][0] / 2 + levelTable[0][i + 1<<1][0] % 2);
                    continue;
                }
                if (i < cellCount - 1) continue;
                levelTable[1][i][1] = (short) (i - (cellCount - 1));
                levelTable[1][i][1] = (short) (levelTable[1][i][1] | second << 8);
                levelTable[1][i][0] = hintWeights[i - (cellCount - 1)];
                continue;
            }
            levelTable[1][i][1] = (short) findSlot(i);
            levelTable[1][i][1] = (short) (levelTable[1][i][1] | i << 8);
            levelTable[1][i][0] = (short)(levelTable[0][i<<1][0] / 2 + levelTable[0][i<<1][0] % 2);
        }
        // List 2 is built on the third pass, after lists 0 and 1 are sorted, so it takes their top
        // five rows each and skips rows of currentCell's cell.
        for (int i = 0; i < 3; i++) {
            if (i == 2) {
                int k = 0;
                for (byte j = 0; j < sizes[2]; j++) {
                    if (j < 10) {
                        levelTable[2][j][0] = (short)(countBuffer[j] + 800);
                        if (j == 5) {
                            k = 0;
                        }
                        // The high byte holds the cell index; rows of currentCell's cell are
                        // skipped.
                        while ((levelTable[j < 5 ? 0 : 1][k][1] >> 8 & 0xFF) == second) {
                            k++;
                        }
                        levelTable[2][j][1] = levelTable[j < 5 ? 0 : 1][k][1];
                        k++;
                        continue;
                    }
                    levelTable[2][j][1] = (short) (j - 10);
                    levelTable[2][j][1] = (short) (levelTable[2][j][1] | second << 8);
                    levelTable[2][j][0] = averageScores[j - 10];
                }
            }
            // Sort each list by its first value, descending.
            for (int j = 0; j < sizes[i]; j++) {
                for (int k = j + 1; k < sizes[i]; k++) {
                    if (levelTable[i][j][0] >= levelTable[i][k][0]) continue;
                    short[] tmp = levelTable[i][j];
                    levelTable[i][j] = levelTable[i][k];
                    levelTable[i][k] = tmp;
                }
            }
        }
    }
}
