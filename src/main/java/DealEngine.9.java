// Deal preparation, clearing of the working tables and building of the sorted move lists.
public final class DealEngine {
    /**
     * Fills GameState.slots for a new or restored deal and places the cursor. When the cursor
     * lands on slot 56 or 57 it also builds the pair order. In the restore branches, slots already
     * set are kept and only -1 entries are refilled.
     */
    static void prepareDeal(boolean restored, int slotCount) {
        int index = 2;
        if (!restored && slotCount == 32 && !GameState.fixedDeal) {
            for (int a = 0; a < slotCount; a++) {
                GameState.slots[a] = (short) a;
            }
            GameState.cursor = GameState.cursors[0] = GameState.tileGrid[GameState.levelRow][GameState.levelCol];
        } else if (!restored && slotCount == 32 && GameState.fixedDeal) {
            for (int a = 0; a < slotCount; a++) {
                GameState.slots[a] = GameState.fixedSlots[a];
            }
            for (int a = 0; a < GameState.slots.length; a++) {
                if (GameState.slots[a] == GameState.targetTiles[GameState.levelRow][GameState.levelCol]) {
                    GameState.cursors[0] = a;
                    GameState.cursor = a;
                }
            }
        } else if (!restored && slotCount == 56) {
            // The 56 layout uses 58 slots. Index 7 and indices 56-57 are filled, while 15, 23,
            // ..., 55 stay -1 as gaps.
            GameState.slots = new short[slotCount + 2];
            for (int a = 0; a < slotCount + 2; a++) {
                GameState.slots[a] = -1;
            }
            for (int a = 0; a < slotCount + 2; a++) {
                short v;
                if ((a + 1) / 8 != 1 && (a + 1) % 8 == 0) {
                    GameState.slots[a] = -1;
                } else {
                    // A -1 in deckOrder is skipped by retrying the same slot. The walk starts at
                    // deckOrder[2] and wraps after 51, so deckOrder must hold non -1 entries or
                    // this never ends.
                    if ((v = GameState.deckOrder[index]) == -1) {
                        a--;
                    } else {
                        GameState.slots[a] = (short) v;
                    }
                    index++;
                    if (index >= 52) {
                        index -= 52;
                    }
                }
            }
            // There is no break, so the last matching slot wins. With no match the cursor keeps
            // its old value.
            for (int a = 0; a < GameState.slots.length; a++) {
                if (GameState.slots[a] == GameState.tileGrid[GameState.levelRow][GameState.levelCol]) {
                    GameState.cursors[0] = a;
                    GameState.cursor = a;
                }
            }
            if (GameState.cursor == 56 || GameState.cursor == 57) {
                for (int a = 0; a < 7; a++) {
                    // The ternary binds looser than +. Row 0 picks any of 0-7, and row a picks a
                    // column 0-6 of its row (8a to 8a + 6), skipping the gap column. Equal picks
                    // are redrawn.
                    GameState.pairOrder[2 * a] = (short) ((a == 0 ? ScreenRenderer.randomRange(0, 7) : ScreenRenderer.randomRange(0, 6) + 8 * a));
                    GameState.pairOrder[2 * a + 1] = (short) ((a == 0 ? ScreenRenderer.randomRange(0, 7) : ScreenRenderer.randomRange(0, 6) + 8 * a));
                    if (GameState.pairOrder[2 * a] == GameState.pairOrder[2 * a + 1]) {
                        a--;
                    }
                }
                GameState.pairOrder[14] = 56;
                GameState.pairOrder[15] = 57;
                GameState.pairCount = 15;
                // Swaps entries 0↔9, 2↔11, 4↔13 and 6↔15, so slot 57 ends up at index 6.
                for (int a = 0; a < 4; a++) {
                    int tmp = GameState.pairOrder[a * 2];
                    GameState.pairOrder[a * 2] = GameState.pairOrder[a * 2 + 8 + 1];
                    GameState.pairOrder[a * 2 + 8 + 1] = (short) tmp;
                }
                for (int a = 0; a < GameState.tileStats.length; a++) {
                    for (int b = 0; b < 8; b++) {
                        GameState.tileStats[a][b] = 0;
                    }
                }
                for (int a = 0; a < GameState.markers.length; a++) {
                    GameState.markers[a] = -1;
                }
                // tileStats[a][0] holds the value of the tile in the a-th pair slot, or -1 for an
                // empty slot. tileStats needs at least 16 rows.
                for (int a = 0; a < 16; a++) {
                    if (GameState.slots[GameState.pairOrder[a]] == -1) {
                        GameState.tileStats[a][0] = -1;
                    } else {
                        GameState.tileStats[a][0] = GameState.tileValues[GameState.slots[GameState.pairOrder[a]]];
                    }
                }
            }
        } else if (GameState.mode == 5) {
            int xy = 0;
            for (int a = 0; a < slotCount; a++) {
                if (GameState.slots[a] == -1) {
                    // xy 0-31 maps to rows 0-3 of columns gridStart to gridStart + 7, and xy 32-63
                    // maps to the next eight columns. For example, xy 41 gives row 1, column
                    // gridStart + 9.
                    int v = (int) GameState.tileGrid[xy % 32 / 8][GameState.gridStart + 8 * (xy / 32) + xy % 32 % 8];
                    while (true) {
                        boolean fail = false;
                        int b = 0;
                        // Takes the first grid tile, from xy on, that is not -1 and not already
                        // dealt. xy is not reset, so later slots continue the scan. There must be
                        // a free tile among the 64 cells or this loops forever.
                        while (true) {
                            if (b < slotCount) {
                                if (GameState.slots[b] == v || v == -1) {
                                    xy++;
                                    xy %= 64;
                                    v = (int) GameState.tileGrid[xy % 32 / 8][GameState.gridStart + 8 * (xy / 32) + xy % 32 % 8];
                                    fail = true;
                                    break;
                                }
                                b++;
                            } else {
                                break;
                            }
                        }
                        if (!fail) {
                            GameState.slots[a] = (short) v;
                            break;
                        }
                    }
                }
            }
        } else {
            for (int a = 0; a < (slotCount == 56 ? slotCount + 2 : slotCount); a++) {
                if (GameState.slots[a] == -1) {
                    if (slotCount != 56 || (a + 1) / 8 == 1 || (a + 1) % 8 != 0) {
                        int xy = 0;
                        for (int b = GameState.gridStart; b < GameState.gridEnd; b++) {
                            for (int c = 0; c < 4; c++) {
                                if (GameState.tileGrid[c][b] != -1) {
                                    xy++;
                                }
                            }
                        }
                        if (GameState.mode > 5) {
                            xy += 8;
                        }
                        // Modes above 5 widen the draw by 8 beyond the count of non -1 cells.
                        xy = ScreenRenderer.randomRange(0, xy - 1);
                        int z = (int) GameState.tileGrid[xy / (GameState.gridEnd - GameState.gridStart + 1)][GameState.gridStart + xy % (GameState.gridEnd - GameState.gridStart + 1)];
                        boolean fail;
                        do {
                            fail = false;
                            int b = 0;
                            while (true) {
                                if (b < (slotCount == 56 ? slotCount + 2 : slotCount)) {
                                    if (GameState.slots[b] == z || z == -1) {
                                        xy++;
                                        // The shift binds looser than -, so this wraps at four
                                        // times the row width. For example, gridStart 0 and
                                        // gridEnd 7 wrap at 32.
                                        xy %= GameState.gridEnd - GameState.gridStart + 1 << 2;
                                        z = (int) GameState.tileGrid[xy / (GameState.gridEnd - GameState.gridStart + 1)][GameState.gridStart + xy % (GameState.gridEnd - GameState.gridStart + 1)];
                                        fail = true;
                                        break;
                                    }
                                    b++;
                                } else {
                                    break;
                                }
                            }
                        } while (fail);
                        GameState.slots[a] = (short) z;
                    } else {
                        GameState.slots[a] = -1;
                    }
                }
            }
            // A random cursor is picked only on the first deal (prevMode 0) without autoSetup.
            // Modes above 5 reject gap indices (r % 8 == 7 past the first row), so r is 0-57 minus
            // 15, 23, ..., 55.
            if (GameState.prevMode == 0 && !GameState.autoSetup) {
                if (GameState.mode > 5) {
                    int r;
                    r = ScreenRenderer.randomRange(0, slotCount + 1);
                    while (r / 8 != 0 && r % 8 == 7) {
                        r = ScreenRenderer.randomRange(0, slotCount + 1);
                    }
                    GameState.cursor = r;

                } else {
                    GameState.cursor = ScreenRenderer.randomRange(0, slotCount - 1);
                }
            }
            if (GameState.cursor == 56 || GameState.cursor == 57) {
                for (int a = 0; a < 7; a++) {
                    GameState.pairOrder[2 * a] = (short) ((a == 0 ? ScreenRenderer.randomRange(0, 7) : ScreenRenderer.randomRange(0, 6) + 8 * a));
                    GameState.pairOrder[2 * a + 1] = (short) ((a == 0 ? ScreenRenderer.randomRange(0, 7) : ScreenRenderer.randomRange(0, 6) + 8 * a));
                    if (GameState.pairOrder[2 * a] == GameState.pairOrder[2 * a + 1]) {
                        a--;
                    }
                }
                GameState.pairOrder[14] = 56;
                GameState.pairOrder[15] = 57;
                GameState.pairCount = 15;
                for (int a = 0; a < 4; a++) {
                    int tmp = GameState.pairOrder[a * 2];
                    GameState.pairOrder[a * 2] = GameState.pairOrder[a * 2 + 8 + 1];
                    GameState.pairOrder[a * 2 + 8 + 1] = (short) tmp;
                }
                for (int a = 0; a < GameState.tileStats.length; a++) {
                    for (int b = 0; b < 8; b++) {
                        GameState.tileStats[a][b] = 0;
                    }
                }
                for (int a = 0; a < GameState.markers.length; a++) {
                    GameState.markers[a] = -1;
                }
                for (int a = 0; a < 16; a++) {
                    if (GameState.slots[GameState.pairOrder[a]] == -1) {
                        GameState.tileStats[a][0] = -1;
                    } else {
                        GameState.tileStats[a][0] = GameState.tileValues[GameState.slots[GameState.pairOrder[a]]];
                    }
                }
            }
        }
        // Pair deals, with the cursor on 56 or 57, skip the level tables.
        if (!(GameState.cursor == 56 || GameState.cursor == 57)) {
            setupLevelTables();
        }
        initWorkTables();
        // Records the field GameState.slotCount, not the parameter. Later calls therefore skip the
        // random cursor unless that field is 0.
        GameState.prevMode = GameState.slotCount;
    }

    /**
     * Zeroes the first five rows of each score table and only the first two flags of each
     * pairFlags row. Each table needs at least five rows.
     */
    public static void clearTables() {
        for (int a = 0; a < 5; a++) {
            for (int b = 0; b < GameState.baseA[a].length; b++) {
                GameState.baseA[a][b] = 0;
            }
            for (int b = 0; b < GameState.baseB[a].length; b++) {
                GameState.baseB[a][b] = 0;
            }
            for (int b = 0; b < GameState.bonusTable[a].length; b++) {
                GameState.bonusTable[a][b] = 0;
            }
            for (int b = 0; b < GameState.randomOffsets[a].length; b++) {
                GameState.randomOffsets[a][b] = 0;
            }
            GameState.pairFlags[a][0] = 0;
            GameState.pairFlags[a][1] = 0;
        }
        for (int a = 0; a < GameState.counterA.length; a++) {
            GameState.counterA[a] = 0;
        }
        for (int a = 0; a < GameState.counterB.length; a++) {
            GameState.counterB[a] = 0;
        }
        for (int a = 0; a < GameState.counterC.length; a++) {
            GameState.counterC[a] = 0;
        }
        GameState.extras[0] = GameState.extras[1] = GameState.extras[2] = GameState.extras[3] = 0;
    }

    /**
     * Builds the three {score, id} lists in GameState.moveList, each sorted highest first. List 0
     * has two entries per slot, list 1 has one, and list 2 is a top-ten mix followed by bonus
     * entries.
     */
    static void buildMoveList() {
        int z;
        int max;
        int aa;
        if (GameState.autoSetup) {
            // With autoSetup the tail length follows the unlocked count, capped at 21. Otherwise
            // it is 30.
            if (GameState.unlockedCount() >= 21) {
                max = 21;
            } else {
                max = GameState.unlockedCount();
            }
        } else {
            max = 30;
        }
        // z is the number of slots the lists cover. Modes 9 and 10 with none of the variant flags
        // set leave z at 0.
        if (GameState.mode <= 3) {
            aa = GameState.slotCount;
            z = aa;
        } else if (GameState.mode < 5) {
            aa = GameState.slotCount >> 1;
            z = aa;
        } else if (GameState.mode == 5) {
            aa = GameState.rowLimits[GameState.rowIndex];
            z = aa;
        } else if (GameState.mode == 9 || GameState.mode == 10) {
            z = 0;
            if (GameState.variantA) {
                if (GameState.variantAWide) {
                    z = 20;
                } else {
                    z = 12;
                }
            } else if (GameState.variantB) {
                aa = 32;
                z = aa;
            } else if (GameState.variantC) {
                aa = 32;
                z = aa;
            } else if (GameState.variantD) {
                aa = 32;
                z = aa;
            }
        } else if (GameState.mode == 11) {
            if (GameState.wideFlag) {
                aa = 32;
            } else {
                aa = GameState.zoneData[2 * GameState.zoneIndex];
            }
            z = aa;
        } else if (GameState.pairCount > 14) {
            aa = 16;
            z = aa;
        } else {
            aa = GameState.slotCount;
            z = aa;
        }
        int cols = 0;
        if (GameState.mode > 3 && GameState.mode < 6) {
            cols = z;
        }
        if (GameState.mode == 9 || GameState.mode == 10) {
            cols = 20;
        }
        int xy = GameState.cursor;
        if (GameState.pairCount > 14 && GameState.variant == 4) {
            for (int a = 0; a < 16; a++) {
                // In pair mode with variant 4, xy is the cursor's position in pairOrder rather
                // than the slot number. The last match wins.
                if (GameState.pairOrder[a] == GameState.cursor) {
                    xy = a;
                }
            }
        }
        boolean flag2 = true;
        if (cols != 0) {
            if (GameState.mode == 9 || GameState.mode == 10 || GameState.mode == 11) {
                GameState.rowSelect = 0;
                flag2 = true;
            } else if (GameState.mode == 5 || GameState.mode == 9 || GameState.mode == 10) {
                flag2 = true;
            } else {
                // Only mode 4 reaches here. cols is half the slot count and xy becomes the
                // cursor's column. The cursor slot is dropped only when the selected row is the
                // cursor's row.
                xy = GameState.cursor % cols;
                flag2 = GameState.rowSelect == GameState.cursor / cols;
            }
        }
        int[] nn = new int[3];
        // Without flag2, list 0 has two entries per slot and list 1 has one. With flag2 the cursor
        // slot is dropped and max tail entries are appended. Example: z = 16 and max = 30 give 60,
        // 45 and 21 entries.
        nn[0] = (z << 1) + (flag2 ? max - 2 : 0);
        nn[1] = z + (flag2 ? max - 1 : 0);
        nn[2] = 10 + (flag2 ? 11 : 0);
        if (GameState.variant == 7) {
            nn[2] = nn[2] + 1;
        }
        GameState.moveList = new short[3][][];
        GameState.moveList[0] = new short[nn[0]][2];
        GameState.moveList[1] = new short[nn[1]][2];
        GameState.moveList[2] = new short[nn[2]][2];
        // A pair deal (pairCount 15) in modes 6-8 starts with a zeroed baseA[0] tail and a zeroed
        // bonusTable[0].
        if (GameState.pairCount == 15 && GameState.mode > 5 && GameState.mode < 9) {
            for (byte b = 0; b < max; b = (byte) (b + 1)) {
                GameState.baseA[0][b] = 0;
                GameState.baseA[0][b] = 0;
            }
            for (byte b = 0; b < 11; b = (byte) (b + 1)) {
                GameState.bonusTable[0][b] = 0;
            }
        }
        // Each entry is {score, id}; the high byte of the id holds the slot it belongs to.
        for (int a = 0; a < nn[0]; a++) {
            // With flag2 the cursor slot xy is left out. From slot xy on, each pair takes the
            // stats of the next slot (a + 2 >> 1). The freed last two places plus max - 2 more
            // hold max tail entries, ids 0 to max - 1, read from baseA.
            if (a >> 1 >= xy && flag2) {
                if (a >> 1 >= xy && a < (z << 1) - 2) {
                    if (a % 2 == 0) {
                        // The even entry (id 10) scores stat / 3 plus the remainder, and the odd
                        // entry (id 9) scores just stat / 3. A stat of 11 gives 5 and 3.
                        GameState.moveList[0][a][0] = (short) ((GameState.tileStats[GameState.rowSelect * cols + (a + 2 >> 1)][7] / 3) + (GameState.tileStats[GameState.rowSelect * cols + (a + 2 >> 1)][7] % 3));
                        GameState.moveList[0][a][1] = 10;
                    } else {
                        GameState.moveList[0][a][0] = (short) (GameState.tileStats[GameState.rowSelect * cols + (a + 2 >> 1)][7] / 3);
                        GameState.moveList[0][a][1] = 9;
                    }
                    short[] sArr = GameState.moveList[0][a];
                    sArr[1] = (short) (sArr[1] | ((a + 2 >> 1) << 8));
                } else if (a >= (z << 1) - 2) {
                    GameState.moveList[0][a][1] = (short) (a - ((z << 1) - 2));
                    short[] sArr2 = GameState.moveList[0][a];
                    sArr2[1] = (short) (sArr2[1] | (xy << 8));
                    if (GameState.variant == 6 || GameState.variant == 7) {
                        if (GameState.variantA) {
                            GameState.moveList[0][a][0] = GameState.baseA[1][a - (z << 1) + 2];
                        } else if (GameState.variantB) {
                            GameState.moveList[0][a][0] = GameState.baseA[2][a - (z << 1) + 2];
                        } else if (GameState.variantC) {
                            GameState.moveList[0][a][0] = GameState.baseA[3][a - (z << 1) + 2];
                        } else if (GameState.variantD) {
                            GameState.moveList[0][a][0] = GameState.baseA[4][a - (z << 1) + 2];
                        }
                    } else {
                        GameState.moveList[0][a][0] = GameState.baseA[0][a - (z << 1) + 2];
                    }
                }
            } else {
                if (a % 2 == 0) {
                    GameState.moveList[0][a][0] = (short) ((GameState.tileStats[GameState.rowSelect * cols + (a >> 1)][7] / 3) + (GameState.tileStats[GameState.rowSelect * cols + (a >> 1)][7] % 3));
                    GameState.moveList[0][a][1] = 10;
                } else {
                    GameState.moveList[0][a][0] = (short) (GameState.tileStats[GameState.rowSelect * cols + (a >> 1)][7] / 3);
                    GameState.moveList[0][a][1] = 9;
                }
                short[] sArr3 = GameState.moveList[0][a];
                sArr3[1] = (short) (sArr3[1] | ((a >> 1) << 8));
            }
        }
        for (byte b2 = 0; b2 < nn[1]; b2 = (byte) (b2 + 1)) {
            if (b2 >= xy && flag2) {
                if (b2 >= xy && b2 < z - 1) {
                    // Outside pair mode (pairCount < 15) in modes above 5, the gap column (index %
                    // 8 == 7 past the first row) gets no entry and stays {0, 0}.
                    if (GameState.pairCount < 15 && (b2 + 1) / 8 != 0 && (b2 + 1) % 8 == 7 && GameState.mode > 5) {
                    } else {
                        GameState.moveList[1][b2][1] = (short) ScreenRenderer.findSlot(b2 + 1);
                        short[] sArr4 = GameState.moveList[1][b2];
                        sArr4[1] = (short) (sArr4[1] | ((b2 + 1) << 8));
                        // Score is half the slot's even list-0 entry, rounded up, so 5 gives 3. It
                        // reads list 0 by position, so list 0 must still be unsorted here.
                        GameState.moveList[1][b2][0] = (short) ((GameState.moveList[0][b2 + 1 << 1][0] / 2) + (GameState.moveList[0][b2 + 1 << 1][0] % 2));
                    }
                } else if (b2 >= z - 1) {
                    GameState.moveList[1][b2][1] = (short) (b2 - (z - 1));
                    short[] sArr5 = GameState.moveList[1][b2];
                    sArr5[1] = (short) (sArr5[1] | (xy << 8));
                    if (GameState.variant == 6 || GameState.variant == 7) {
                        if (GameState.variantA) {
                            GameState.moveList[1][b2][0] = GameState.baseB[1][b2 - (z - 1)];
                        } else if (GameState.variantB) {
                            GameState.moveList[1][b2][0] = GameState.baseB[2][b2 - (z - 1)];
                        } else if (GameState.variantC) {
                            GameState.moveList[1][b2][0] = GameState.baseB[3][b2 - (z - 1)];
                        } else if (GameState.variantD) {
                            GameState.moveList[1][b2][0] = GameState.baseB[4][b2 - (z - 1)];
                        }
                    } else {
                        GameState.moveList[1][b2][0] = GameState.baseB[0][b2 - (z - 1)];
                    }
                }
            } else if (GameState.pairCount < 15 && b2 / 8 != 0 && b2 % 8 == 7 && GameState.mode > 5) {
            } else {
                GameState.moveList[1][b2][1] = (short) ScreenRenderer.findSlot(b2);
                short[] sArr6 = GameState.moveList[1][b2];
                sArr6[1] = (short) (sArr6[1] | (b2 << 8));
                GameState.moveList[1][b2][0] = (short) ((GameState.moveList[0][b2 << 1][0] / 2) + (GameState.moveList[0][b2 << 1][0] % 2));
            }
        }
        // Order matters here. List 1 above read list 0 by position before any sorting. List 2,
        // built at b3 == 2, copies ids from the heads of lists 0 and 1, so it must come after both
        // have been sorted in the earlier passes.
        for (int b3 = 0; b3 < 3; b3++) {
            if (b3 == 2) {
                int aa2 = 0;
                if (GameState.pairCount == 16 && GameState.mode > 5 && GameState.mode < 9) {
                    for (byte b4 = 0; b4 < 10; b4 = (byte) (b4 + 1)) {
                        // Each offset is -100, 0 or 100, so these scores land at 700, 800 or 900.
                        GameState.randomOffsets[0][b4] = (byte) (ScreenRenderer.randomRange(-1, 1) * 100);
                    }
                }
                for (byte b5 = 0; b5 < nn[2]; b5 = (byte) (b5 + 1)) {
                    if (b5 < 10) {
                        if (GameState.variant == 6 || GameState.variant == 7) {
                            if (GameState.variantA && GameState.pairCount > 3) {
                                GameState.moveList[2][b5][0] = (short) (GameState.randomOffsets[1][b5] + 800);
                            } else if (GameState.variantB && GameState.pairCount > 6) {
                                GameState.moveList[2][b5][0] = (short) (GameState.randomOffsets[2][b5] + 800);
                            } else if (GameState.variantC && GameState.pairCount > 16) {
                                GameState.moveList[2][b5][0] = (short) (GameState.randomOffsets[3][b5] + 800);
                            } else if (GameState.variantD && GameState.pairCount > 95) {
                                GameState.moveList[2][b5][0] = (short) (GameState.randomOffsets[4][b5] + 800);
                            } else {
                                GameState.moveList[2][b5][0] = 0;
                            }
                        } else if (GameState.variant != 8 || GameState.pairCount > 0 && GameState.pairCount != ((GameState.zoneData[2 * GameState.zoneIndex] / GameState.zoneData[(2 * GameState.zoneIndex) + 1]) - 1) * 2 + 1) {
                            GameState.moveList[2][b5][0] = (short) (GameState.randomOffsets[0][b5] + 800);
                        }
                        if (b5 == 5) {
                            aa2 = 0;
                        }
                        // Skips entries whose slot byte equals xy, so no top-ten entry points back
                        // at the cursor slot. aa2 restarts at 0 for entry 5, so entries 0-4 come
                        // from list 0 and entries 5-9 from list 1.
                        while ((GameState.moveList[b5 < 5 ? 0 : 1][aa2][1] & 65280) >> 8 == xy) {
                            aa2++;
                        }
                        GameState.moveList[2][b5][1] = GameState.moveList[b5 < 5 ? 0 : 1][aa2][1];
                        aa2++;
                    } else if (b5 < 21) {
                        // Entries 10-20 take bonusTable scores, with ids 0-10 on the cursor slot.
                        GameState.moveList[2][b5][1] = (short) (b5 - 10);
                        short[] sArr7 = GameState.moveList[2][b5];
                        sArr7[1] = (short) (sArr7[1] | (xy << 8));
                        if (GameState.variant == 6 || GameState.variant == 7) {
                            if (GameState.variantA) {
                                GameState.moveList[2][b5][0] = GameState.bonusTable[1][b5 - 10];
                            } else if (GameState.variantB) {
                                GameState.moveList[2][b5][0] = GameState.bonusTable[2][b5 - 10];
                            } else if (GameState.variantC) {
                                GameState.moveList[2][b5][0] = GameState.bonusTable[3][b5 - 10];
                            } else if (GameState.variantD) {
                                GameState.moveList[2][b5][0] = GameState.bonusTable[4][b5 - 10];
                            }
                        } else {
                            GameState.moveList[2][b5][0] = GameState.bonusTable[0][b5 - 10];
                        }
                    } else if (GameState.variant == 7) {
                        GameState.moveList[2][b5][1] = (short) GameState.itemIds[31];
                        short[] sArr8 = GameState.moveList[2][b5];
                        sArr8[1] = (short) (sArr8[1] | (xy << 8));
                        if (GameState.variantA) {
                            GameState.moveList[2][b5][0] = GameState.extras[0];
                        } else if (GameState.variantB) {
                            GameState.moveList[2][b5][0] = GameState.extras[1];
                        } else if (GameState.variantC) {
                            GameState.moveList[2][b5][0] = GameState.extras[2];
                        } else if (GameState.variantD) {
                            GameState.moveList[2][b5][0] = GameState.extras[3];
                        }
                    }
                }
            }
            // Exchange sort, highest score first. Rows are swapped by reference, and equal scores
            // may change order. Entries never filled stay {0, 0} and sink below positive scores.
            for (int b6 = 0; b6 < nn[b3]; b6++) {
                for (int ib = b6 + 1; ib < nn[b3]; ib++) {
                    if (GameState.moveList[b3][b6][0] < GameState.moveList[b3][ib][0]) {
                        short[] _ss = GameState.moveList[b3][b6];
                        GameState.moveList[b3][b6] = GameState.moveList[b3][ib];
                        GameState.moveList[b3][ib] = _ss;
                    }
                }
            }
        }
    }
}
