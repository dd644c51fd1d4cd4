/**
 * Builds and fills shared static tables in Game, and draws the dimmed, growing box behind a title.
 * buildRatingTable turns packed nibble ratings into a seven-byte summary per group.
 * loadLevelRecords copies 41-byte source records into 42-byte record slots, then calls
 * computeItemStats to derive the remaining bytes of each slot. setupItemPage loads one page of ids
 * and gives each record a palette number. enterGameState resets input and per-mode state, then
 * queues state 23. scoreBoardMoves applies one round's pairings to the standings or the bracket.
 * All state lives in Game fields, so each caller must write its inputs before the code that reads
 * them runs.
 */
public final class ScreenRenderer {

    /**
     * For each of 292 groups, reads 30 member numbers through getShortAt and looks up three bytes
     * of each member's 20-byte entry, which starts at playerData offset 3798. Each byte yields two
     * ratings. A group takes 7 bytes: slots 1 to 6 hold averageOfTopSix of each rating, and slot 0
     * holds their integer mean. 292 * 7 = 2044, which fits in the 2051-byte table.
     */
    private static void buildRatingTable() {
        int tmp = 0;
        Game.ratingTable = new byte[ 2051 ];
        for (int k = 0; k < 292; k++) {
            int[] ratings1 = new int[30];
            int[] ratings2 = new int[30];
            int[] ratings5 = new int[30];
            int[] ratings6 = new int[30];
            int[] ratings3 = new int[30];
            int[] ratings4 = new int[30];

            for (int w = 0; w < 30; w++) {

                // The member number is 1-based, because the entry offset subtracts 1 from it:
                // member 1 maps to offset 3798 and member 2 to 3818.
                tmp = getShortAt(k, w);

                // Each byte packs two ratings, one per nibble, scaled to 50..95
                byte v = Game.playerData[ 3798 + 20 * (tmp - 1) + 10 ];
                // Masking with 240 before shifting drops the sign extension of the signed byte, so
                // each nibble stays in 0..15. For example, byte 0x3A gives a high nibble of 3,
                // which becomes 59, and a low nibble of 10, which becomes 80.
                ratings1[w] = (byte) ((((v & 240) >> 4) * 3) + 50);
                ratings2[w] = (byte) (((v & 15) * 3) + 50);
                v = Game.playerData[ 3798 + 20 * (tmp - 1) + 11 ];
                ratings3[w] = (byte) ((((v & 240) >> 4) * 3) + 50);
                ratings4[w] = (byte) (((v & 15) * 3) + 50);
                v = Game.playerData[ 3798 + 20 * (tmp - 1) + 12 ];
                ratings5[w] = (byte) ((((v & 240) >> 4) * 3) + 50);
                ratings6[w] = (byte) (((v & 15) * 3) + 50);
            }

            // Each ratingsN array goes to slot N, so the slot number matches the array suffix. The
            // order of these writes does not matter, because slot 0 is computed only after all six
            // are set.
            Game.ratingTable[ 7 * k + 1 ] = MathUtil.averageOfTopSix(ratings1);
            Game.ratingTable[ 7 * k + 2 ] = MathUtil.averageOfTopSix(ratings2);
            Game.ratingTable[ 7 * k + 5 ] = MathUtil.averageOfTopSix(ratings5);
            Game.ratingTable[ 7 * k + 6 ] = MathUtil.averageOfTopSix(ratings6);
            Game.ratingTable[ 7 * k + 3 ] = MathUtil.averageOfTopSix(ratings3);
            Game.ratingTable[ 7 * k + 4 ] = MathUtil.averageOfTopSix(ratings4);

            // Slot 0 holds the mean of the six ratings
            Game.ratingTable[ 7 * k + 0 ] = (byte) (
                (Game.ratingTable[ 7 * k + 1 ] + Game.ratingTable[ 7 * k + 2 ] +
                 Game.ratingTable[ 7 * k + 5 ] + Game.ratingTable[ 7 * k + 6 ] +
                 Game.ratingTable[ 7 * k + 3 ] + Game.ratingTable[ 7 * k + 4 ]) / 6);
        }
    }

    /**
     * Walks at most 26 slots, since the count is clamped to 0..26, although each difficulty
     * reserves 30 records of 42 bytes (1260 bytes). Slots at or past getRecordCount() are blanked,
     * and the rest are unpacked from sourceRecords. For example, difficulty 1 and slot 2 give base
     * 1260 + 84 = 1344 and source offset 141 + 82 = 223.
     */
    static void loadLevelRecords(int difficulty) {
        for (int slot = 0;
                 slot < clamp(Game.recordCounts[difficulty], 0, 26); slot++) {
            int base = difficulty * 42 * 30 + slot * 42;
            if (slot >= Game.getRecordCount()) {
                Game.recordNames[difficulty][slot] = "";

                // Only the name and byte 34 are cleared; every other byte of a blank slot keeps
                // its earlier contents.
                Game.recordData[base + 34] = 0;
            } else {
                int src = 141 + slot * 41;

                Game.recordNames[difficulty][slot] = Game.getRecordName(slot);

                // Source byte 14 is split in two: its low nibble goes to byte 34 and its high
                // nibble to byte 37, so both fall in 0..15.
                Game.recordData[base + 34] = (byte) (Game.sourceRecords[src + 14] & 0xF);

                Game.recordData[base + 37] = (byte) ((Game.sourceRecords[src + 14] & 0xF0) >> 4);

                // Masking with 255 and casting back to byte leaves the bit pattern unchanged, so
                // this and the similar lines below are plain byte copies.
                Game.recordData[base + 35] = (byte) (Game.sourceRecords[src + 14 + 1] & 255);

                Game.recordData[base + 36] = (byte) (Game.sourceRecords[src + 14 + 2] & 255);

                Game.recordData[base + 0] = (byte) (Game.sourceRecords[src + 2] & 255);

                Game.recordData[base + 1] = (byte) (Game.sourceRecords[src + 3] & 255);

                Game.recordData[base + 2] = (byte) (Game.sourceRecords[src + 7] & 255);

                Game.recordData[base + 7] = (byte) (Game.sourceRecords[src + 4] & 255);

                Game.recordData[base + 12] = (byte) (Game.sourceRecords[src + 5] & 255);

                Game.recordData[base + 10] = (byte) (Game.sourceRecords[src + 6] & 255);

                Game.recordData[base + 9] = (byte) (Game.sourceRecords[src + 8] & 255);

                Game.recordData[base + 13] = (byte) (Game.sourceRecords[src + 9] & 255);

                // Only the low nibble of source byte 13 is kept, so byte 29 stays in 0..15.
                Game.recordData[base + 29] = (byte) (Game.sourceRecords[src + 13] & 15);

                Game.recordData[base + 38] = (byte) (Game.sourceRecords[src + 19] & 255);

                Game.recordData[base + 33] = (byte) (Game.sourceRecords[src + 17] & 255);

                // In frame states 103, 23 and 21 only, randomizeSlot runs here. It runs before
                // bytes 32, 39, 40 and 30 are written below, so those four always come from the
                // source record or the slot number.
                if (Game.frameState == 103 || Game.frameState == 23 || Game.frameState == 21) {
                    GameLogic.randomizeSlot(difficulty, slot);
                }

                Game.recordData[base + 32] = Game.sourceRecords[src + 10];

                Game.recordData[base + 39] = Game.sourceRecords[src + 11];

                Game.recordData[base + 40] = Game.sourceRecords[src + 12];

                Game.recordData[base + 30] = (byte) slot;

                // computeItemStats must come last, because it reads bytes 0, 1, 2, 7, 9, 10, 12,
                // 13, 32, 39 and 40 just written and fills in the derived offsets.
                computeItemStats(base, Game.getBoostMode(difficulty, slot));

                // Source bytes 0 and 1 are stored in source order as a two-byte pair at ptData
                // offset 17520 + 2 * slot.
                Game.ptData[ 17520 + 2 * slot ] = (byte) (Game.sourceRecords[src + 0] & 255);
                Game.ptData[ 17520 + 2 * slot + 1 ] = (byte) (Game.sourceRecords[src + 0 + 1] & 255);
            }
        }
    }

    /**
     * A page holds 11 items, and pageCount is a ceiling division: 25 entries give 2 + 1 = 3 pages.
     * Each page's ids are read from ftData as 16-bit values at offset page * 22.
     */
    public static void setupItemPage(int page) {
        Game.pageCount = Game.itemEntries.length / 11
               + (Game.itemEntries.length % 11 == 0 ? 0 : 1);
        // For 25 entries and page 2, 33 > 25 holds, so the last page gets 25 % 11 = 3 items. With
        // 22 entries, page 1 gives 22 > 22, which is false, so a full final page still gets 11.
        if ((page + 1) * 11 > Game.itemEntries.length) {
            Game.recordCounts[0] = Game.itemEntries.length % 11;
        } else {
            Game.recordCounts[0] = 11;
        }

        for (int index = 0; index < Game.recordCounts[0]; index++) {
            // Ids are big-endian. Masking both bytes with 255 stops sign extension, so bytes 0x01
            // and 0x2C give 256 + 44 = 300.
            Game.pageItemIds[index] = (Game.ftData[page * 11 * 2 + index * 2] & 255)
                                               << 8;

            Game.pageItemIds[index] += Game.ftData[page * 11 * 2 + index * 2 + 1]
                  & 255;
        }

        // The palette loop below reads byte 33 of records 0 to recordCounts[0]-1 and overwrites
        // it, so these setup calls must run before it.
        GameLogic.initPlayerSlot(0);

        Game.pageTitles[0] = Game.getString(125);

        Game.scrollOffsets[0] = 0;

        PaletteManager.setPalette(0, 19, 0, 0, 0, 19, 19, false, false, 0, 0);

        GameLogic.loadGroupEntries(0, -1);

        int paletteCount = 0;
        byte[][] palettes = new byte[30][4];
        for (int item = 0; item < Game.recordCounts[0]; item++) {
            byte offset = 0;
            int flags;
            // Byte 33 packs the palette key. Bits 2-3 give the style, bits 4-5 give the secondary
            // colour (+15) and bits 6-7 give the primary colour (+12). For example, 0xB4 (180)
            // gives style 1, secondary 18 and primary 14.
            byte style = (byte) (((flags = Game.recordData[item * 42 + offset + 33] & 255) >> 2) & 3);

            /* Palette de l'item */
            byte primary = (byte) (((flags >> 6) & 3) + 12);
            byte secondary = (byte) (((flags >> 4) & 3) + 15);
            // Style 2 draws with a single colour, so the secondary is set equal to the primary.
            if (style == 2) {
                secondary = primary;
            }

            // The shade flag is part of the palette key, so records with the same colours but
            // different shades get separate palettes.
            int shade = Game.getShadeFlag(item * 42 + offset);

            // Only the first item also sets up palette 2, using its own colours.
            if (item == 0) {
                PaletteManager.setPalette(2, 6, 6, 6, 6, primary, secondary,
                                       style == 1, Game.colorMode == 1, 0, shade);
            }

            // Reuse an already built palette with the same colours
            boolean found = false;
            // Two records share a palette when secondary, primary, shade and style all match. A
            // match reuses palette number 6 + k.
            for (int k = 1; k < paletteCount; k++) {
                if (palettes[k][0] == secondary && palettes[k][1] == primary
                    && palettes[k][2] == shade && palettes[k][3] == style) {
                    found = true;

                    // The flag bits in byte 33 are replaced by the palette number here, so after
                    // this pass the byte no longer holds colour bits.
                    Game.recordData[item * 42 + offset + 33] = (byte) (6 + k);
                    break;
                }
            }

            if (!found) {
                // Rows are stored in the same order as the palette numbers, 6 + row.
                // recordCounts[0] is at most 11, so the 30 rows of this array are never all used.
                palettes[paletteCount][0] = secondary;
                palettes[paletteCount][1] = primary;
                palettes[paletteCount][2] = (byte) shade;
                palettes[paletteCount][3] = style;

                PaletteManager.setPalette(6 + paletteCount, 19, 0, 0, 0, primary, secondary,
                                       style == 1, Game.colorMode == 1, 0, shade);

                Game.recordData[item * 42 + offset + 33] = (byte) (6 + paletteCount);

                paletteCount++;
            }
        }
    }

    /**
     * While fadeStep is below 1, the box is scaled from the screen centre (160, 120) and fadeStep
     * is advanced by one. At fadeStep 0 the box is zero-sized at (160, 120), and from 1 on it is
     * the full 296-wide box at (12, 82). Returns false only on a call that advanced the fade.
     */
    public static boolean updateTitleFade(int extraHeight) {
        boolean title = true;
        int x = 12;
        int y = 82;
        int width = 296;
        int height = 96 + extraHeight;
        int fullHeight = height / 1;
        if (Game.fadeStep < 1) {
            title = false;

            x = 160 - Game.fadeStep * 148;

            y = 120 - Game.fadeStep * 38;

            width = 296 * Game.fadeStep;

            height = fullHeight * Game.fadeStep;

            Game.fadeStep++;
        }
        // In state 148 the whole 320x240 screen is dimmed unless skipDimming is set. Otherwise it
        // is dimmed in every state except 369 once fadeStep is non-zero.
        if (Game.frameState == 148) {
            if (!Game.skipDimming) {
                Game.fillTranslucent(Game.graphics, -1610612736, 0, 0, 320, 240);
            }
        } else if (Game.frameState != 369 || Game.fadeStep == 0) {
         // This test reduces to frameState != 0 || !screenDimmed, so in state 0 the dimming fill
         // is drawn only once until screenDimmed is cleared elsewhere.
         if (Game.frameState != 0 || Game.frameState == 0 && !Game.screenDimmed) {
             Game.fillTranslucent(Game.graphics, -1610612736, 0, 0, 320, 240);

            Game.screenDimmed = true;
            }
        }

        UiManager.drawBox(x, y, width, height, 16777215, true);

        return title;
    }

    /**
     * Clears any queued action and all key states, then resets state for one of five mode groups:
     * 9 and 10; 0 to 3; 4 and 5; 11; and all others. Every branch ends by queuing a change to
     * state 23 and clearing the tables.
     */
    protected static void enterGameState() {
        Game.pendingAction = null;
        Game.actionQueued = false;

        // Clearing every key flag means a key still held from the previous screen is not read as
        // pressed in the new state.
        for (int idx = 0; idx < Input.current.keyStates.length;
                 idx++) {
            Input.current.keyStates[idx] = false;
        }

        // Modes 9 and 10 restart the league at round 0, reload the tn, sn and pn stores, and only
        // then build the digit and short tables.
        if (Game.gameMode == 9 || Game.gameMode == 10) {

            Game.currentRound = 0;
            Game.leagueStarted = true;

            GameLogic.resetState(1);

            Game.resetLeague();

            Game.tnData = GameLogic.accessRecordStore(false, Game.tnData, "db_tn");
            Game.snData = GameLogic.accessRecordStore(false, Game.snData, "db_sn");
            Game.pnData = GameLogic.accessRecordStore(false, Game.pnData, "db_pn");

            GameLogic.buildDigitTable();

            GameLogic.buildShortTable();

            Game.weekIndex = 0;

            Game.detailLevel = 5;

            Game.selectedIndex = 0;

            Game.turnCounter = 0;
            Game.transferPending = false;
            Game.newSeason = true;

            UiManager.setStatus(123);
        } else if (Game.gameMode <= 3) {
            // Mode 2 uses 16 entrants, while modes 0, 1 and 3 use 32.
            if (Game.gameMode == 2) {
                Game.entrantCount = 16;
            } else {
                Game.entrantCount = 32;
            }

            GameLogic.clearBoardState();

            Game.hasSavedGame = false;
            Game.seasonStarted = false;

            Game.ptData = GameLogic.accessRecordStore(false, Game.ptData, "db_pt");
            Game.ftData = GameLogic.accessRecordStore(false, Game.ftData, "db_ft");
            Game.tfData = GameLogic.accessRecordStore(false, Game.tfData, "db_tf");

            // Status 102 is chosen only for mode 0 with ranking enabled; every other case uses
            // 123.
            if ((Game.rankingEnabled) && Game.gameMode == 0) {
                UiManager.setStatus(102);
            } else {
                UiManager.setStatus(123);
            }
        } else if (Game.gameMode < 6) {
            // Modes 4 and 5 run as a cup. In mode 4, sizeOption 0 gives 32 entrants and sizeOption
            // 1 gives 16; mode 5 takes its size from customSizes.
            Game.cupMode = true;
            Game.loadPhase = 3;

            if (Game.gameMode != 5) {
                Game.entrantCount = 32
                              - Game.sizeOption * 16;
            } else {
                Game.entrantCount = Game.customSizes[Game.customSizeIndex];
            }

            GameLogic.allocateBoard();

            GameLogic.resetTimes();
            GameLogic.resetCounts();

            Game.ptData = GameLogic.accessRecordStore(false, Game.ptData, "db_pt");
            Game.ftData = GameLogic.accessRecordStore(false, Game.ftData, "db_ft");
            Game.tfData = GameLogic.accessRecordStore(false, Game.tfData, "db_tf");

            // Mode 5 fills the pairs through initPairTable instead of buildBoardLayout. The board
            // is allocated and the times and counts are reset first either way.
            if (Game.gameMode == 5) {
                initPairTable();

                UiManager.setStatus(123);
            } else {
                GameLogic.buildBoardLayout();

                UiManager.setStatus(123);
            }
        } else if (Game.gameMode == 11) {
            Game.hasSavedGame = false;
            Game.seasonStarted = false;
            Game.challengeActive = false;
            Game.playerEliminated = false;

            Game.ptData = GameLogic.accessRecordStore(false, Game.ptData, "db_pt");
            Game.ftData = GameLogic.accessRecordStore(false, Game.ftData, "db_ft");
            Game.tfData = GameLogic.accessRecordStore(false, Game.tfData, "db_tf");

            UiManager.setStatus(123);
        } else {
            // The remaining modes (6 to 8, and 12 upward) use 56 entrants and build the board
            // layout without reloading any record store.
            Game.currentRound = 0;

            Game.entrantCount = 56;

            GameLogic.clearBoardState();

            Game.hasSavedGame = false;
            Game.seasonStarted = false;

            GameLogic.allocateBoard();

            GameLogic.buildBoardLayout();

            UiManager.setStatus(123);
        }

        Game.nextState = 23;
        Game.stateChangePending = true;
        // loadPhase is set to 3 for every mode, not only the cup branch that set it earlier.
        Game.loadPhase = 3;

        GameLogic.clearTables();
    }

    /* Derives the computed stats of the record at iOffset from its base attributes and flags */
    public static void computeItemStats(int iOffset,
                                                              int iBoostMode) {
        // Reads eleven base bytes as unsigned 0..255 values. It derives 17 values from weighted
        // sums passed through scaledDiv, adds bonuses for flag bits, and writes each one through
        // toStat. Only the derived offsets are written, so the base bytes stay as read.
        int stat0 = Game.recordData[iOffset + 0] & 255;
        int stat1 = Game.recordData[iOffset + 1] & 255;
        int stat2 = Game.recordData[iOffset + 2] & 255;
        int stat7 = Game.recordData[iOffset + 7] & 255;
        int stat12 = Game.recordData[iOffset + 12] & 255;
        int stat10 = Game.recordData[iOffset + 10] & 255;
        int stat9 = Game.recordData[iOffset + 9] & 255;
        int stat13 = Game.recordData[iOffset + 13] & 255;
        int stat39 = Game.recordData[iOffset + 39] & 255;
        int stat40 = Game.recordData[iOffset + 40] & 255;
        int flags = Game.recordData[iOffset + 32] & 255;

        // stat22 is a plain integer average: 70 and 81 give 75.
        int stat22 = (stat9 + stat13) / 2;

        // Used in the default raw6 case to weight the larger of stat0 and stat1; a tie picks
        // stat1.
        boolean firstStatHigher = stat0 > stat1;

        // The result depends on the boost mode through positionSkill, and stat11 is written back
        // without further use in this method.
        int stat11 = Game.positionSkill(stat10, stat12, iBoostMode);

        int stat14 = Game.scaledDiv(
                stat2 * 40 + stat0 * 30 + stat13 * 10, 86);
        if ((flags & 0x4) != 0) {
            stat14 += 2;
        }
        if ((flags & 0x200) != 0) {
            stat14 += 7;
        }

        if ((flags & 0x2) != 0) {
            stat14 += 2;
        }

        if ((flags & 262144) != 0) {
            stat14 += 2;
        }
        if ((flags & 131072) != 0) {
            stat14++;
        }

        // The weights 4 and 2 add up to the divisor 6, so stat4 is a weighted average of stat2 and
        // stat13 before its flag bonus.
        int stat4 = Game.scaledDiv(stat2 * 4 + stat13 * 2, 6);
        if ((flags & 0x8) != 0) {
            stat4 += 2;
        }

        // raw5 is divided twice, by 6 here and by 10 below. The flag bonuses land between the two
        // divisions, so each bonus is shrunk by the second one.
        int raw5 = Game.scaledDiv(
                stat0 * 50 + stat2 * 8 + stat10 * 2, 6);

        if ((flags & 0x1) != 0) {
            raw5 += 10;
        }

        if ((flags & 0x4) != 0) {
            raw5 += 5;
        }

        if ((flags & 0x2) != 0) {
            raw5 += 5;
        }

        int stat5 = Game.scaledDiv(raw5, 10);

        // stat8 is computed before stat3 and stat20, which both use it. Larger stat39 or stat40
        // values lower it through the 335 - stat39 - stat40 term.
        int stat8 = Game.scaledDiv(
                stat7 * 3 + (335 - stat39 - stat40) + stat9, 5);

        int stat3 = Game.scaledDiv(
                stat2 * 55 + stat0 * 10 + stat9 * 10 + stat8 * 24, 100);
        if ((flags & 0x10) != 0) {
            stat3 += 3;
        }
        // Boost mode 0 scales stat3 to two thirds and halves stat16 and stat18, whereas any
        // non-zero mode halves stat19, stat20 and stat21 instead.
        if (iBoostMode == 0) {
            stat3 = Game.scaledDiv(stat3 * 2, 3);
        }
        int stat15;
        // The flag 64 bonus applies only in non-zero modes. stat15 is computed here because raw6
        // uses it below.
        if (iBoostMode == 0) {
            stat15 = Game.scaledDiv(stat10 * 8 + stat7 + (160 - stat40), 10);
        } else {
            stat15 = Game.scaledDiv(stat10 * 55 + stat7 * 36 + (160 - stat40) * 10, 100);

            if ((flags & 64) != 0) {
                stat15 += 4;
            }
        }

        int base;
        // In every case the weights add up to the divisor 100: 80+10+5+5, 62+22+11+5, 50+17+33 and
        // 42+37+16+5.
        switch (iBoostMode) {
        case 1:
        case 2:
        case 3:
        case 8:
            base = Game.scaledDiv(stat1 * 80 + stat12 * 10 + stat9 * 5 + stat10 * 5, 100);
            break;
        case 4:
        case 5:
        case 6:
            base = Game.scaledDiv(stat1 * 62 + stat12 * 22 + stat9 * 11 + stat10 * 5, 100);
            break;
        case 10:
            base = Game.scaledDiv(stat1 * 50 + stat10 * 17 + stat9 * 33, 100);
            break;
        default:
            base = Game.scaledDiv(stat1 * 42 + stat12 * 37 + stat9 * 16 + stat10 * 5, 100);
        }

        int stat16 = base;
        if ((flags & 0x20) != 0) {
            stat16 += 3;
        }
        if (iBoostMode == 0) {
            stat16 = Game.scaledDiv(stat16, 2);
        }

        // The stat2 term is subtracted, so this sum can fall below zero before it reaches toStat.
        int stat17 = Game.scaledDiv(
                stat13 * 30 + stat12 * 36 + stat1 * 25 + stat10 * 28 - stat2 * 20, 100);

        if ((flags & 0x20) != 0) {
            stat17 += 2;
        }

        // The weights again add up to 100: 80+13+7, 70+15+15 and 60+25+15. Unlike the first
        // switch, mode 10 falls to the default case here.
        switch (iBoostMode) {
        case 1:
        case 2:
        case 3:
        case 8:
            base = Game.scaledDiv(stat1 * 80 + stat9 * 13 + stat13 * 7, 100);
            break;
        case 4:
        case 5:
        case 6:
            base = Game.scaledDiv(stat1 * 70 + stat9 * 15 + stat13 * 15, 100);
            break;
        default:
            base = Game.scaledDiv(stat1 * 60 + stat9 * 25 + stat13 * 15, 100);
        }

        int stat18 = base;

        if ((flags & 0x10000) != 0) {
            stat18 += 2;
        }

        if (iBoostMode == 0) {
            stat18 = Game.scaledDiv(stat18, 2);
        }

        // The (stat39 - 104) term is negative whenever stat39 is below 104.
        int stat19 = Game.scaledDiv(stat1 * 25 + stat9 * 40 + (stat39 - 104) * 35, 100);

        if ((flags & 0x20) != 0) {
            stat19++;
        }

        if (iBoostMode != 0) {
            stat19 = Game.scaledDiv(stat19, 2);
        }

        // Uses stat19 after its flag bonus and any halving, and adds 12 to stat8 before doubling
        // it.
        int stat20 = Game.scaledDiv(stat19 * 5 + stat9 + (stat8 + 12) * 2 + stat13 * 2, 10);

        if ((flags & 0x20) != 0) {
            stat20++;
        }

        if (iBoostMode != 0) {
            stat20 = Game.scaledDiv(stat20, 2);
        }

        int stat21 = Game.scaledDiv(stat1 * 8 + stat9, 9);
        if ((flags & 0x20) != 0) {
            stat21++;
        }

        if (iBoostMode != 0) {
            stat21 = Game.scaledDiv(stat21, 2);
        }

        int raw6;
        // Mode 0 divides by 70 and leaves out stat0, mode 8 adds stat0 and stat9, and all other
        // modes use the larger of stat0 and stat1 (or stat1 on a tie).
        switch (iBoostMode) {
        case 0:
            raw6 = Game.scaledDiv((stat39 - 110) * 10 + stat1 * 15 + stat10 * 10 + stat15 * 15, 70);
            break;
        case 8:
            raw6 = Game.scaledDiv(stat0 * 13 + (stat39 - 110) * 11 + stat15 * 12 +
                                  stat9 * 15, 50);
            break;
        default:
            if (firstStatHigher) {
                raw6 = Game.scaledDiv((stat39 - 110) * 11 + stat0 * 15 + stat10 * 10 + stat15 * 15, 50);
            } else
                raw6 = Game.scaledDiv(
                        (stat39 - 110) * 11 + stat1 * 15 + stat10 * 10 + stat15 * 15, 50);
        }

        int stat6 = raw6;
        // The 0x40 flag moves stat6 by +7, and without it stat6 drops by 3, a gap of 10 between
        // the two cases.
        if ((flags & 0x40) != 0) {
            stat6 += 7;
        } else {
            stat6 -= 3;
        }

        int stat23 = Game.scaledDiv(
                stat0 * 10 + stat2 * 40 + stat13 * 30, 84);

        if ((flags & 0x40000) != 0) {
            stat23 += 5;
        }

        if ((flags & 0x2) != 0) {
            stat23++;
        }

        if ((flags & 0x20000) != 0) {
            stat23++;
        }

        // Boost modes 2 to 5 and 11 to 14 add one to stat23.
        if (iBoostMode == 2 || iBoostMode == 3 || iBoostMode == 4 ||
                iBoostMode == 5 || iBoostMode == 11 || iBoostMode == 12 ||
                iBoostMode == 13 || iBoostMode == 14) {
            stat23++;
        }

        // Each value is a local int, so the order of these writes does not change the results.
        // Only derived offsets are written, and the base bytes read above stay as they were.
        Game.recordData[iOffset + 8] = Game.toStat(stat8);
        Game.recordData[iOffset + 3] = Game.toStat(stat3);
        Game.recordData[iOffset + 5] = Game.toStat(stat5);
        Game.recordData[iOffset + 23] = Game.toStat(stat23);
        Game.recordData[iOffset + 11] = Game.toStat(stat11);
        Game.recordData[iOffset + 4] = Game.toStat(stat4);
        Game.recordData[iOffset + 6] = Game.toStat(stat6);
        Game.recordData[iOffset + 21] = Game.toStat(stat21);
        Game.recordData[iOffset + 15] = Game.toStat(stat15);
        Game.recordData[iOffset + 18] = Game.toStat(stat18);
        Game.recordData[iOffset + 16] = Game.toStat(stat16);
        Game.recordData[iOffset + 14] = Game.toStat(stat14);
        Game.recordData[iOffset + 17] = Game.toStat(stat17);
        Game.recordData[iOffset + 21] = Game.toStat(stat21);
        Game.recordData[iOffset + 19] = Game.toStat(stat19);
        Game.recordData[iOffset + 20] = Game.toStat(stat20);
        Game.recordData[iOffset + 22] = Game.toStat(stat22);
    }

    /**
     * Plays one round chosen by currentRound: rounds below 14 are group matches, 14 to 17 are
     * four-team groups, and 18 to 21 are the knockout bracket. The result kind is scored on column
     * 1: kind 3 gives the first side 3, kind 2 gives both sides 1, and any other kind gives the
     * second side 3. The tally columns are 5 - kind and 1 + kind, so kind 3 adds to columns 2 and
     * 4, and kind 2 adds to column 3 for both sides.
     */
    static void scoreBoardMoves() {
        Game.slotCursor = 0;

        if (Game.currentRound < 14) {
            for (int idx = 0; idx < 112;
                     idx++) {
                // 112 = 28 * 4 pair slots, all cleared to -1 at the start of each group round.
                Game.pairSlots[idx] = -1;
            }

            for (int idx = 0; idx < 8;
                     idx++) {
                for (int idy = 0; idy < 8;
                         idy++) {
                    // schedule[i][j] holds the 1-based round in which positions i and j meet. Each
                    // of the 7 groups (idk) stores its 8 members at i + idk * 8.
                    if (Game.schedule[idx][idy] == Game.currentRound + 1) {
                        boolean fullyMatched = true;
                        for (int idk = 0; idk < 7;
                                 idk++) {
                            // When either side is empty (-1), no match is played. If one side is
                            // position 7, the pair is still recorded at slot 4 * (3 + idk * 4),
                            // and position 7's column 1 is set to -1.
                            if (Game.groupTeams[idx + idk * 8] == -1 || Game.groupTeams[idy + idk * 8] == -1) {
                                if (idx == 7) {
                                    Game.pairSlots[4 * (3 + idk * 4)] = (short) (idx + idk * 8);

                                    Game.pairSlots[4 * (3 + idk * 4) + 1] = (short) (idy + idk * 8);

                                    Game.standings[idx + idk * 8][1] = -1;
                                } else if (idy == 7) {
                                    Game.pairSlots[4 * (3 + idk * 4)] = (short) (idx + idk * 8);

                                    Game.pairSlots[4 * (3 + idk * 4) + 1] = (short) (idy + idk * 8);

                                    Game.standings[idy + idk * 8][1] = -1;
                                }

                                fullyMatched = false;
                            } else {
                                boolean filledSlot = false;
                                // If the current slot already holds both sides, slotCursor is
                                // moved on by one while applyPairMove runs and moved back
                                // afterwards.
                                if (Game.pairSlots[Game.slotCursor * 4] != -1 &&
                                       Game.pairSlots[Game.slotCursor * 4 + 1] != -1) {
                                    Game.slotCursor++;
                                    filledSlot = true;
                                }

                                byte moveKind = GameLogic.applyPairMove(idx + idk * 8, idy + idk * 8);
                                if (moveKind > 0) {
                                    Game.standings[idx + idk * 8][5 -
                                                              moveKind]++;

                                    Game.standings[idy + idk * 8][1 +
                                                              moveKind]++;
                                    if (moveKind == 3) {
                                        Game.standings[idx + idk * 8][1] += 3;
                                    } else if (moveKind == 2) {
                                        Game.standings[idx + idk * 8][1]++;
                                        Game.standings[idy + idk * 8][1]++;
                                    } else {
                                        Game.standings[idy + idk * 8][1] += 3;
                                    }
                                }

                                if (filledSlot) {
                                    Game.slotCursor--;
                                }
                            }

                            // The cursor steps 4 per group. After the seven groups, % 4 returns it
                            // to the offset within a group, and it moves on by one only when every
                            // group had both sides present.
                            Game.slotCursor += 4;
                        }

                        Game.slotCursor = Game.slotCursor % 4;
                        if (fullyMatched) {
                            Game.slotCursor++;
                        }
                    }
                }
            }

            return;
        }
        // Four groups of four play a round robin over rounds 15 to 17, with d = currentRound - 15.
        // d = 0 pairs 0-1 and 2-3, d = 1 pairs 0-2 and 1-3, and d = 2 pairs 0-3 and 1-2. Unlike
        // the group stage, a kind of 0 is not skipped here.
        if (Game.currentRound < 18) {
            for (int idx = 0; idx < 4;
                     idx++) {
                byte moveKind = GameLogic.applyPairMove(idx * 4,
                        idx * 4 + (Game.currentRound - 15) + 1);

                Game.standings[idx * 4][5 - moveKind]++;

                Game.standings[idx * 4 + (Game.currentRound - 15) +
                                 1][1 + moveKind]++;

                if (moveKind == 3) {
                    Game.standings[idx * 4][1] += 3;
                } else if (moveKind == 2) {
                    Game.standings[idx * 4][1]++;
                    Game.standings[idx * 4 + (Game.currentRound - 15) +
                              1][1]++;
                } else {
                    Game.standings[idx * 4 + (Game.currentRound - 15) +
                              1][1] += 3;
                }

                // Second match of the four, using integer division. For d = 1, (4 - 1) / 2 = 1 and
                // 3 - 1 / 2 = 3, so positions 1 and 3 meet.
                moveKind = GameLogic.applyPairMove(idx * 4 +
                        (4 - (Game.currentRound - 15)) / 2,
                        idx * 4 +
                        3 - (Game.currentRound - 15) / 2);

                Game.standings[idx * 4 + (4 - (Game.currentRound - 15)) / 2][5 -
                                                            moveKind]++;

                Game.standings[idx * 4 + 3 -
                                (Game.currentRound - 15) / 2][1 + moveKind]++;

                if (moveKind == 3) {
                    Game.standings[idx * 4 + (4 - (Game.currentRound - 15)) / 2][1] += 3;
                } else if (moveKind == 2) {
                    Game.standings[idx * 4 + (4 - (Game.currentRound - 15)) / 2][1]++;
                    Game.standings[idx * 4 + 3 -
                              (Game.currentRound - 15) / 2][1]++;
                } else {
                    Game.standings[idx * 4 + 3 -
                                   (Game.currentRound - 15) / 2][1] += 3;
                }
            }

            return;
        }
        // Rounds 18 to 21 play 2^(21 - round) matches: 8, 4, 2 and then 1. Each winner is copied
        // into the next level at bracketOffsets[round - 17]. The player counts as eliminated
        // unless playerTeams[0] wins one of the matches.
        if (Game.currentRound < 22) {
            Game.playerEliminated = true;

            // Winners of each pairing move on to the next bracket round
            for (int match = 0; match < powInt(2, 21 - Game.currentRound);
                     match++) {
                // Kind 3 advances the first entry of the pair, and any other result advances the
                // second, so a bracket match never stays tied.
                if (GameLogic.applyPairMove(Game.bracket[Game.bracketOffsets[Game.currentRound - 18] + match *
                                             2],
                                                Game.bracket[Game.bracketOffsets[Game.currentRound - 18] + match *
                                                2 + 1]) == 3) {
                    Game.bracket[Game.bracketOffsets[Game.currentRound -
                                     17] + match] = Game.bracket[Game.bracketOffsets[Game.currentRound -
                                                                   18] + match * 2];

                    if (Game.bracket[Game.bracketOffsets[Game.currentRound - 18] +
                                      match * 2] == Game.playerTeams[0]) {
                        Game.playerEliminated = false;
                    }
                } else {
                    Game.bracket[Game.bracketOffsets[Game.currentRound -
                                     17] + match] = Game.bracket[Game.bracketOffsets[Game.currentRound -
                                                                      18] + match * 2 + 1];

                    if (Game.bracket[Game.bracketOffsets[Game.currentRound - 18] +
                                     match * 2 + 1] == Game.playerTeams[0]) {
                        Game.playerEliminated = false;
                    }
                }
            }
        }
    }
}
