/**
 * Builds the pairings, standings, leaderboard, result sounds and two screens of a staged
 * competition, all by reading and writing static fields of Game; it keeps no state of its own.
 * computeTileMoves picks its work from Game.phase. Phases below 14 read the round table filled by
 * initPairTable. Phase 14 takes the top two of each group of eight into cardOrder and rebuilds
 * cardData rows 0–15. Phases 15–17 pair members inside groups of four, phase 18 ranks those groups
 * into orderBuffer, and later phases pair off orderBuffer entries. Each step relies on the one
 * before it having run first.
 */
public final class Tournament
{
    // Builds the list of pairings for the current phase of the tournament
    static void computeTileMoves() {
        // Pair slot within a block of pairList. Block l (0–6) holds four pairs, and each pair
        // takes a stride of four shorts: pair s of block l starts at (s + l*4)*4.
        int slot = 0;
        Game.pairCount = 0;
        for (int i = 0; i < Game.cardCount * 2; ++i) {
            Game.pairList[i] = -1;
        }
        // pairTable stores round numbers from 1. With a table of size 8, first meetings use rounds
        // 1–7 and return meetings use 8–14, so phases 0–13 cover both. Each matching (j, k) is
        // placed in all seven groups as members j+l*8 and k+l*8.
        if (Game.phase < 14) {
            for (int j = 0; j < 8; ++j) {
                for (int k = 0; k < 8; ++k) {
                    int advance = 1;
                    if (Game.pairTable[j][k] == Game.phase + 1) {
                        for (int l = 0; l < 7; ++l) {
                            // A pair whose members are both filled goes into the current slot. A
                            // pair with an empty member goes into the block's last slot, 3. If
                            // slot has already reached 3, this branch is taken anyway.
                            if (Game.cellFilled[j + l * 8] != -1 && Game.cellFilled[k + l * 8] != -1 || slot == 3) {
                                int shifted = 0;
                                // When an earlier pairing went to slot 3 in some block, it cleared
                                // advance, so slot was not moved on. In the blocks where that
                                // pairing did use this slot, the slot is already taken, so this
                                // pair is written one slot further and slot is restored
                                // afterwards.
                                if (Game.pairList[(slot + l * 4) * 4] != -1 && Game.pairList[(slot + l * 4) * 4 + 1] != -1) {
                                    ++slot;
                                    shifted = 1;
                                }
                                Game.pairList[(slot + l * 4) * 4] = (short)(j + l * 8);
                                Game.pairList[(slot + l * 4) * 4 + 1] = (short)(k + l * 8);
                                // If a member is target[0], target[1] records the opponent.
                                // sideFlag is true when target[0] is the first of the pair.
                                if (Game.pairList[(slot + l * 4) * 4] == Game.target[0]) {
                                    Game.target[1] = Game.pairList[(slot + l * 4) * 4 + 1];
                                    Game.sideFlag = true;
                                }
                                else if (Game.pairList[(slot + l * 4) * 4 + 1] == Game.target[0]) {
                                    Game.target[1] = Game.pairList[(slot + l * 4) * 4];
                                    Game.sideFlag = false;
                                }
                                if (shifted != 0) {
                                    --slot;
                                }
                            }
                            else {
                                Game.pairList[(3 + l * 4) * 4] = (short)(j + l * 8);
                                Game.pairList[(3 + l * 4) * 4 + 1] = (short)(k + l * 8);
                                if (Game.pairList[(3 + l * 4) * 4] == Game.target[0]) {
                                    Game.target[1] = Game.pairList[(3 + l * 4) * 4 + 1];
                                    Game.sideFlag = true;
                                }
                                else if (Game.pairList[(3 + l * 4) * 4 + 1] == Game.target[0]) {
                                    Game.target[1] = Game.pairList[(3 + l * 4) * 4];
                                    Game.sideFlag = false;
                                }
                                // Keeps slot from moving on after this pairing, because at least
                                // one of its copies went into slot 3.
                                advance = 0;
                            }
                        }
                        if (advance != 0) {
                            ++slot;
                        }
                    }
                }
            }
        }
        else if (Game.phase == 14) {
            for (int i = 0; i < Game.cardCount * 2; ++i) {
                Game.pairList[i] = -1;
            }
            for (int group = 0; group < 7; ++group) {
                // Copies the rank byte (index 1) and the short at offset 5 of each member's
                // cardData row. order tracks each member's original position while the values are
                // sorted.
                final byte[] ranks = new byte[8];
                final short[] scores = new short[8];
                for (int m = 0; m < 8; ++m) {
                    ranks[m] = Game.cardData[group * 8 + m][1];
                    scores[m] = ByteReader.readShort(Game.cardData[group * 8 + m], 5);
                }
                final byte[] order = { 0, 1, 2, 3, 4, 5, 6, 7 };
                // Exchange sort, descending by rank, with the score breaking ties. The parallel
                // swaps keep ranks, scores and order in step.
                for (int x = 0; x < 8; ++x) {
                    for (int y = x + 1; y < 8; ++y) {
                        if (ranks[x] < ranks[y] || (ranks[x] == ranks[y] && scores[x] < scores[y])) {
                            final byte rank = ranks[x];
                            ranks[x] = ranks[y];
                            ranks[y] = rank;
                            final byte pos = order[x];
                            order[x] = order[y];
                            order[y] = pos;
                            final short score = scores[x];
                            scores[x] = scores[y];
                            scores[y] = score;
                        }
                    }
                }
                // When focusCard is in this group and ties exactly with second place, it is moved
                // up to second place. It is then marked hidden only if it is still outside the top
                // two.
                if (group * 8 <= Game.focusCard && Game.focusCard <= group * 8 + 7) {
                    if (order[3] + group * 8 == Game.focusCard) {
                        if (ranks[3] == ranks[1] && scores[3] == scores[1]) {
                            final byte pos = order[3];
                            order[3] = order[1];
                            order[1] = pos;
                        }
                    }
                    else if (order[2] + group * 8 == Game.focusCard && ranks[2] == ranks[1] && scores[2] == scores[1]) {
                        final byte pos = order[2];
                        order[2] = order[1];
                        order[1] = pos;
                    }
                    if (order[0] + group * 8 == Game.focusCard || order[1] + group * 8 == Game.focusCard) {
                        Game.focusHidden = false;
                    }
                    else {
                        Game.focusHidden = true;
                    }
                }
                // The winner and runner-up of group g fill cardOrder[2g] and cardOrder[2g+1]. For
                // seven groups this fills 0–13, and 14 and 15 are then fixed to 56 and 57.
                Game.cardOrder[group * 2] = (short)(order[0] + group * 8);
                Game.cardOrder[group * 2 + 1] = (short)(order[1] + group * 8);
            }
            Game.cardOrder[14] = 56;
            Game.cardOrder[15] = 57;
            // Swaps cardOrder[2i] with cardOrder[2i+9]: 0↔9, 2↔11, 4↔13, 6↔15. Each winner of
            // groups 0–3 trades places with a runner-up from the later groups or with entry 15,
            // which mixes the new groups of four.
            for (int i = 0; i < 4; ++i) {
                final short card = Game.cardOrder[i * 2];
                Game.cardOrder[i * 2] = Game.cardOrder[i * 2 + 8 + 1];
                Game.cardOrder[i * 2 + 8 + 1] = card;
            }
            // Clears the first eight bytes of every row. cardData rows 0–15 then describe
            // cardOrder positions instead of the original 56 members, and phase 18 reads them as
            // groups of four.
            for (int i = 0; i < Game.cardData.length; ++i) {
                for (int m = 0; m < 8; ++m) {
                    Game.cardData[i][m] = 0;
                }
            }
            for (int i = 0; i < Game.orderBuffer.length; ++i) {
                Game.orderBuffer[i] = -1;
            }
            for (int i = 0; i < 16; ++i) {
                // Column 0 becomes -1 for an empty cell; otherwise it holds that cell's cellValue.
                if (Game.cellFilled[Game.cardOrder[i]] == -1) {
                    Game.cardData[i][0] = -1;
                }
                else {
                    Game.cardData[i][0] = Game.cellValue[Game.cellFilled[Game.cardOrder[i]]];
                }
            }
        }
        else if (Game.phase > 14 && Game.phase < 18) {
            // With p = phase−15, group i pairs member 0 with member p+1, and member (4−p)/2 with
            // member 3−p/2. For p=0 that gives 0–1 and 2–3, for p=1 it gives 0–2 and 1–3, and for
            // p=2 it gives 0–3 and 1–2, so the three phases cover all six meetings of four.
            // pairCount ends at 8.
            for (int i = 0; i < 4; ++i) {
                Game.pairList[Game.pairCount * 4] = Game.cardOrder[i * 4];
                Game.pairList[Game.pairCount * 4 + 1] = Game.cardOrder[i * 4 + (Game.phase - 15) + 1];
                ++Game.pairCount;
                Game.pairList[Game.pairCount * 4] = Game.cardOrder[i * 4 + (4 - (Game.phase - 15)) / 2];
                Game.pairList[Game.pairCount * 4 + 1] = Game.cardOrder[i * 4 + 3 - (Game.phase - 15) / 2];
                ++Game.pairCount;
            }
            // Stops at the first pair that holds target[0]. sideFlag is the inverse of orientation
            // when target[0] is first and equals orientation when it is second.
            for (int i = 0; i < 8; ++i) {
                if (Game.pairList[i << 2] == Game.target[0]) {
                    Game.target[1] = Game.pairList[(i << 2) + 1];
                    Game.sideFlag = !Game.orientation;
                    break;
                }
                if (Game.pairList[(i << 2) + 1] == Game.target[0]) {
                    Game.target[1] = Game.pairList[i << 2];
                    Game.sideFlag = Game.orientation;
                    break;
                }
            }
        }
        else if (Game.phase == 18) {
            // Same ranking as phase 14, over cardData rows group*4 to group*4+3. Those rows were
            // rebuilt from cardOrder in phase 14.
            for (int group = 0; group < 4; ++group) {
                final byte[] ranks = new byte[4];
                final short[] scores = new short[4];
                for (int m = 0; m < 4; ++m) {
                    ranks[m] = Game.cardData[group * 4 + m][1];
                    scores[m] = ByteReader.readShort(Game.cardData[group * 4 + m], 5);
                }
                final byte[] order = { 0, 1, 2, 3 };
                for (int x = 0; x < 4; ++x) {
                    for (int y = x + 1; y < 4; ++y) {
                        if (ranks[x] < ranks[y] || (ranks[x] == ranks[y] && scores[x] < scores[y])) {
                            final byte rank = ranks[x];
                            ranks[x] = ranks[y];
                            ranks[y] = rank;
                            final byte pos = order[x];
                            order[x] = order[y];
                            order[y] = pos;
                            final short score = scores[x];
                            scores[x] = scores[y];
                            scores[y] = score;
                        }
                    }
                }
                // The loop over m only tests whether focusCard belongs to this group; the tie
                // handling inside does not depend on m.
                for (int m = 0; m < 4; ++m) {
                    if (Game.cardOrder[group * 4 + m] == Game.focusCard) {
                        if (Game.cardOrder[order[3] + group * 4] == Game.focusCard) {
                            if (ranks[3] == ranks[1] && scores[3] == scores[1]) {
                                final byte pos = order[3];
                                order[3] = order[1];
                                order[1] = pos;
                            }
                        }
                        else if (Game.cardOrder[order[2] + group * 4] == Game.focusCard && ranks[2] == ranks[1] && scores[2] == scores[1]) {
                            final byte pos = order[2];
                            order[2] = order[1];
                            order[1] = pos;
                        }
                        if (Game.cardOrder[order[0] + group * 4] == Game.focusCard || Game.cardOrder[order[1] + group * 4] == Game.focusCard) {
                            Game.focusHidden = false;
                        }
                        else {
                            Game.focusHidden = true;
                        }
                    }
                }
                // orderBuffer has one 16-entry half for each parity of roundNumber. The top two of
                // group g are written at half + 2g.
                Game.orderBuffer[Game.roundNumber % 2 * 16 + group * 2] = Game.cardOrder[order[0] + group * 4];
                Game.orderBuffer[Game.roundNumber % 2 * 16 + group * 2 + 1] = Game.cardOrder[order[1] + group * 4];
            }
            // Swaps positions 1↔4 and 3↔6. [w0,r0,w1,r1,w2,r2,w3,r3] becomes
            // [w0,w2,w1,w3,r0,r2,r1,r3], so consecutive pairs put winners against winners and
            // runners-up against runners-up.
            for (int i = 0; i < 2; ++i) {
                final short card = Game.orderBuffer[Game.roundNumber % 2 * 16 + i * 2 + 1];
                Game.orderBuffer[Game.roundNumber % 2 * 16 + i * 2 + 1] = Game.orderBuffer[Game.roundNumber % 2 * 16 + i * 2 + 4];
                Game.orderBuffer[Game.roundNumber % 2 * 16 + i * 2 + 4] = card;
            }
        }
        else if (Game.phase < 22) {
            // Reads power(2, 21−phase) consecutive pairs from orderBuffer, starting at
            // offsets[phase−18]. The side rule is the same as in phases 15–17.
            for (int i = 0; i < power(2, 21 - Game.phase); ++i) {
                Game.pairList[Game.pairCount * 4] = Game.orderBuffer[Game.offsets[Game.phase - 18] + i * 2];
                Game.pairList[Game.pairCount * 4 + 1] = Game.orderBuffer[Game.offsets[Game.phase - 18] + i * 2 + 1];
                if (Game.pairList[Game.pairCount * 4] == Game.target[0]) {
                    Game.target[1] = Game.pairList[Game.pairCount * 4 + 1];
                    Game.sideFlag = !Game.orientation;
                }
                else if (Game.pairList[Game.pairCount * 4 + 1] == Game.target[0]) {
                    Game.target[1] = Game.pairList[Game.pairCount * 4];
                    Game.sideFlag = Game.orientation;
                }
                ++Game.pairCount;
            }
        }
    }
    
    // Fills the round-robin table: entry [x][y] is the round in which x meets y
    static void initPairTable() {
        // Row and column 0 are filled directly: member 0 meets k in round k, and the return
        // meeting is in round k+size−1. Every later entry starts from the entry above it plus one.
        final int size = Game.sizes[Game.sizeIndex];
        for (int i = 0; i < size; ++i) {
            for (int j = 0; j < size; ++j) {
                Game.pairTable[i][j] = 0;
            }
        }
        for (int k = 1; k < size; ++k) {
            Game.pairTable[0][k] = (byte)k;
            Game.pairTable[k][0] = (byte)(k + size - 1);
        }
        for (int row = 1; row < size - 1; ++row) {
            for (int l = row + 1; l < size; ++l) {
                // A candidate round wraps back into 1..size−1. It moves on while any earlier row m
                // already meets `row` in that round. For size 4 this gives rounds 1: 0-1 and 2-3,
                // 2: 0-2 and 1-3, 3: 0-3 and 1-2.
                byte round = (byte)(Game.pairTable[row - 1][l] + 1);
                boolean placed = false;
                while (!placed) {
                    if (round > size - 1) {
                        round -= (byte)(size - 1);
                    }
                    int taken = 0;
                    for (int m = 0; m < row; ++m) {
                        if (Game.pairTable[m][row] == round) {
                            taken = 1;
                            ++round;
                            break;
                        }
                    }
                    if (taken == 0) {
                        placed = true;
                    }
                }
                Game.pairTable[row][l] = round;
                // The mirrored entry holds the return round, offset by size−1, so the two halves
                // of the table never share round numbers.
                Game.pairTable[l][row] = (byte)(round + size - 1);
            }
        }
    }
    
    /**
     * sortOrder starts as the identity over cardCount entries. Only its first sizes[sizeIndex]
     * entries are sorted, descending by rank byte and then by the short at offset 5.
     */
    static void rankTilesByValue() {
        final int count = Game.sizes[Game.sizeIndex];
        final byte[] ranks = new byte[Game.cardCount];
        final short[] scores = new short[Game.cardCount];
        for (int i = 0; i < Game.cardCount; ++i) {
            Game.sortOrder[i] = (byte)i;
            ranks[i] = Game.cardData[i][1];
            scores[i] = ByteReader.readShort(Game.cardData[i], 5);
        }
        for (int j = 0; j < count; ++j) {
            for (int k = j + 1; k < count; ++k) {
                if (ranks[j] < ranks[k] || (ranks[j] == ranks[k] && scores[j] < scores[k])) {
                    final byte rank = ranks[j];
                    ranks[j] = ranks[k];
                    ranks[k] = rank;
                    final byte pos = Game.sortOrder[j];
                    Game.sortOrder[j] = Game.sortOrder[k];
                    Game.sortOrder[k] = pos;
                    final short score = scores[j];
                    scores[j] = scores[k];
                    scores[k] = score;
                }
            }
        }
        // sortedPos is the last position holding target[0]. It keeps its old value when target[0]
        // is absent.
        for (int l = 0; l < Game.cardCount; ++l) {
            if (Game.sortOrder[l] == Game.target[0]) {
                Game.sortedPos = l;
            }
        }
    }
    
    public static void prepareDisplaySlots() {
        final short[] values = new short[10];
        int slot = 0;
        // Copies valueTable entries for the deck positions that are set. Unset positions stay 0.
        for (int i = 0; i < Game.deckMap.length; ++i) {
            if (Game.deckMap[i] != -1) {
                values[i] = Game.valueTable[Game.deckMap[i]];
            }
        }
        if (Game.filledCount < 10) {
            Screens.sortIndicesByScore();
        }
        int next = 0;
        // Tops values up to 10 entries from sortOrder, in order. From filledCount 7, positions 7–9
        // get sortOrder[0–2]. The post-increment also runs on the failing test, so filledCount
        // ends at 11.
        while (Game.filledCount++ < 10) {
            values[Game.filledCount - 1] = Game.valueTable[Game.sortOrder[next++]];
        }
        for (int j = 0; j < Game.statArray.length / 2; ++j) {
            // slot++ yields the old value, so slot steps 1, 2, … 9 and then wraps to 0. The first
            // stat slot therefore takes values[1]. Any zero value falls back to values[0].
            slot = ((slot++ > values.length - 2) ? 0 : slot);
            if (values[slot] == 0) {
                slot = 0;
            }
            Game.setSlot(j, values[slot]);
        }
        // statMode 0–3 picks one entry pair (0, a pick from 1–4, 5–7 or 8–10) and overwrites it
        // with the player's byte from playerState[22] and playerId.
        if (Game.statMode != -1) {
            int pick = 0;
            if (Game.statMode == 0) {
                pick = 0;
            }
            if (Game.statMode == 1) {
                pick = randomRange(1, 4);
            }
            if (Game.statMode == 2) {
                pick = randomRange(5, 7);
            }
            if (Game.statMode == 3) {
                pick = randomRange(8, 10);
            }
            Game.statArray[pick * 2] = (Game.playerState[22] & 0xFF);
            Game.statArray[pick * 2 + 1] = Game.playerId;
        }
        Game.refreshSortState();
    }
    
    /**
     * scoreTable holds triples of name index, id and score. The min index is computed from the
     * same five indexVals on every pass, so every other entry gains a random amount from the same
     * range.
     */
    public static void sortScoreEntries() {
        for (int i = 0; i < Game.scoreTable.length / 3; ++i) {
            final int[] array = { Game.indexVals[2], Game.indexVals[5], Game.indexVals[8], Game.indexVals[11], Game.indexVals[14] };
            final int min = Game.findMinIndex(array);
            if (Game.scoreTable[i * 3 + 1] == Game.playerId) {
                Game.scoreRecorded = true;
                Game.scoreTable[i * 3 + 2] = Game.score;
            }
            else {
                Game.scoreTable[i * 3 + 2] += randomRange(Game.indexVals[min * 3], Game.indexVals[min * 3 + 1]);
            }
        }
        // When the player has no entry, they replace the tenth triple (27–29), but only if their
        // score is at least half of that entry's score.
        if (!Game.scoreRecorded && Game.score >= Game.scoreTable[29] / 2) {
            Game.scoreTable[27] = (Game.playerState[22] & 0xFF);
            Game.scoreTable[28] = Game.playerId;
            Game.scoreTable[29] = Game.score;
            Game.scoreRecorded = true;
        }
        // Exchange sort, descending by score, that moves whole triples.
        for (int j = 0; j < Game.scoreTable.length / 3; ++j) {
            for (int k = j + 1; k < Game.scoreTable.length / 3; ++k) {
                if (Game.scoreTable[j * 3 + 2] < Game.scoreTable[k * 3 + 2]) {
                    final int entryName = Game.scoreTable[j * 3];
                    final int entryId = Game.scoreTable[j * 3 + 1];
                    final int entryScore = Game.scoreTable[j * 3 + 2];
                    Game.scoreTable[j * 3] = Game.scoreTable[k * 3];
                    Game.scoreTable[j * 3 + 1] = Game.scoreTable[k * 3 + 1];
                    Game.scoreTable[j * 3 + 2] = Game.scoreTable[k * 3 + 2];
                    Game.scoreTable[k * 3] = entryName;
                    Game.scoreTable[k * 3 + 1] = entryId;
                    Game.scoreTable[k * 3 + 2] = entryScore;
                }
            }
        }
    }
    
    public static void selectResultSounds(final byte[] array, final int own, final int other, final boolean won) {
        int result = -1;
        // result is 0 when own wins, 1 when other wins and -1 on a tie. outcome maps these to 0, 2
        // and 1. For example, level 2 with a tie gives sound 1209+3+1 = 1213.
        if (own > other) {
            result = 0;
        }
        else if (other > own) {
            result = 1;
        }
        int outcome = 0;
        if (result != 0) {
            outcome = (result > 0) ? 2 : 1;
        }
        Game.soundIds[0] = 1209 + (Game.level - 1) * 3 + outcome;
        if (array != null) {
            // The counts are capped at 3, and each step has a won and a lost variant. array[11]
            // overrides array[8]. For example, array[11]=5 with won true gives 1221+4 = 1225.
            if (array[8] > 0) {
                Game.soundIds[1] = 1229 + (((array[8] > 3) ? 3 : array[8]) - 1) * 2 + (won ? 0 : 1);
            }
            if (array[11] > 0) {
                Game.soundIds[1] = 1221 + (((array[11] > 3) ? 3 : array[11]) - 1) * 2 + (won ? 0 : 1);
            }
        }
        // The counts for indexes 1–3 are summed for playerState[31]. 10 or more picks one of three
        // sounds in tens, capped at 40: 25 gives 1238. Each later check overwrites soundIds[2], so
        // the last true condition wins, with extraFlag the highest. When nothing matches,
        // soundIds[1] and soundIds[2] keep their earlier values.
        final int totalA = Game.countA[1][Game.playerState[31]] + Game.countA[2][Game.playerState[31]] + Game.countA[3][Game.playerState[31]];
        if (totalA >= 10) {
            Game.soundIds[2] = 1237 + ((totalA >= 40) ? 40 : totalA) / 10 - 1;
        }
        if ((Game.matchFlags >> 2 & 0x1) == 0x1) {
            Game.soundIds[2] = 1241;
        }
        if ((Game.matchFlags >> 1 & 0x1) == 0x1) {
            Game.soundIds[2] = 1242;
        }
        final int totalB = Game.countB[1][Game.playerState[31]] + Game.countB[2][Game.playerState[31]] + Game.countB[3][Game.playerState[31]];
        if (totalB >= 10) {
            Game.soundIds[2] = 1243 + ((totalB >= 40) ? 40 : totalB) / 10 - 1;
        }
        if ((Game.matchFlags >> 4 & 0x1) == 0x1) {
            Game.soundIds[2] = 1247;
        }
        if ((Game.matchFlags >> 3 & 0x1) == 0x1) {
            Game.soundIds[2] = 1248;
        }
        if ((Game.matchFlags >> 14 - Game.shiftArr[4] & 0x1) == 0x1) {
            Game.soundIds[2] = 1249;
        }
        if ((Game.matchFlags >> 6 & 0x1) == 0x1) {
            Game.soundIds[2] = 1250;
        }
        if ((Game.matchFlags >> 5 & 0x1) == 0x1) {
            Game.soundIds[2] = 1251;
        }
        if (Game.extraFlag) {
            Game.soundIds[2] = 1252;
        }
    }
    
    public static void drawRankingScreen() {
        Game.fillRect(-1, 30, 322, 22, 7637907, true, 7637907);
        // A zero first name index is read as an empty board, and only a message box is drawn.
        if (Game.scoreTable[0] == 0) {
            Game.fillRect(40, 60, 240, 100, Integer.MAX_VALUE, true, Integer.MAX_VALUE);
            Game.drawText(Game.graphics, Game.localizedString(242), 160, 120, 2, 2, 0);
            return;
        }
        final String[] array = { Game.localizedString(601), Game.localizedString(604), Game.localizedString(610) };
        Game.titleId = 741;
        Game.drawBox(160, 135, 72, Game.indexOfCells(10, 6));
        for (int i = 0; i < 3; ++i) {
            Game.drawText(Game.graphics, array[i], 123 + i * 74, 41, 2, 18, 9);
        }
        // Shows six rows from topIndex, 24 pixels apart, with the rank as j+1.
        for (int j = 0 + Game.topIndex; j < Game.topIndex + 6; ++j) {
            final int rowY = 75 + (j - Game.topIndex) * 24;
            Game.fillRect(15, rowY - 10, 290, 21, 16777215, true, 13684944);
            Icons.drawIcon(Game.graphics, Game.scoreTable[j * 3], 28, rowY - 7);
            Game.drawText(Game.graphics, Game.nameList[Game.scoreTable[j * 3]], 54, rowY, 2, 17, 0);
            Game.drawText(Game.graphics, new StringBuffer().append(j + 1).append("").toString(), 123, rowY, 2, 18, 0);
            final int labelIndex = Game.scoreTable[j * 3 + 1];
            // In modeId 7 the player's own row shows ownLabel instead of its labelList entry.
            if (Game.modeId == 7 && labelIndex == Game.playerId) {
                Game.drawText(Game.graphics, Game.ownLabel, 191, rowY, 2, 18, 0);
            }
            else {
                Game.drawText(Game.graphics, Game.labelList[labelIndex], 191, rowY, 2, 18, 0);
            }
            // Scores are held in tenths: 123 prints as 12, then string 1014, then 3.
            final String string = new StringBuffer().append(Game.scoreTable[j * 3 + 2] / 10).append(Game.localizedString(1014)).append(Game.scoreTable[j * 3 + 2] % 10).toString();
            Game.drawText(Game.graphics, string, 267, rowY, 2, 18, 0);
        }
    }
    
    public static void drawStatusScreen() {
        // An empty first entry shows the empty message. Any statMode other than -1 shows the
        // summary panel instead of this table.
        if (Game.statArray[0] == 0) {
            Game.drawPanel(28, 36, 264, 146);
            Game.fillRect(40, 60, 240, 100, Integer.MAX_VALUE, true, Integer.MAX_VALUE);
            Game.drawText(Game.graphics, Game.localizedString(242), 160, 120, 2, 2, 0);
            return;
        }
        if (Game.statMode != -1) {
            Screens.drawSummaryPanel();
            return;
        }
        Game.fillTranslucentRect(160, 33, 157, 60, -1342178611, true, 13684944);
        Game.fillTranslucentRect(346, 55, -189, 38, -536870913, true, 13684944);
        Game.cardSprites.drawFrame(Game.graphics, 30, 3, 96, 0, 0, 0);
        Game.fillRect(346, 33, -189, 22, 6715255, true, 13684944);
        Game.drawText(Game.graphics, new StringBuffer().append("").append(Game.matrix[0][0]).toString(), 205, 66, 2, 17, 0);
        Icons.drawIcon(Game.graphics, Game.statArray[Game.selIndex * 2], 279, 55);
        Game.drawText(Game.graphics, Game.nameList[Game.statArray[Game.selIndex * 2]], 150, 79, 2, 20, 0);
        // Label index is 582 for value 0, 583 for values 1–4, and otherwise 582+(v+1)/3, so 5
        // gives 584 and 8 gives 585.
        final String string = new StringBuffer().append("").append(Game.localizedString(582 + ((Game.statArray[Game.selIndex * 2 + 1] > 0 && Game.statArray[Game.selIndex * 2 + 1] < 5) ? 1 : ((Game.statArray[Game.selIndex * 2 + 1] + 1) / 3)))).toString();
        Game.drawText(Game.graphics, new StringBuffer().append(Game.localizedString(128)).append(string).toString(), 205, 79, 2, 17, 0);
        Game.drawText(Game.graphics, Game.localizedString(240), 251, 44, 2, 18, 9);
        // Eleven rows with alternating backgrounds, 16 pixels apart from y 35. The left column
        // shows stats 0–10, and the first ten rows also show stats 11–20 on the right.
        for (int rowY = 35, i = 0; i < 11; ++i) {
            if (i % 2 == 0) {
                Painter.drawBoxed(3, rowY, 314, 16, 16777215, false);
            }
            else {
                Painter.drawBoxed(3, rowY, 314, 16, 13684944, false);
            }
            Game.drawText(Game.graphics, Game.localizedString(495 + i), 5, rowY + 8, 2, 17, 0);
            Game.drawText(Game.graphics, new StringBuffer().append("").append(Game.stats[i]).toString(), 73, rowY + 8, 2, 17, Game.colorFor(Game.stats[i]));
            if (i < 10) {
                Game.drawText(Game.graphics, Game.localizedString(506 + i), 102, rowY + 8, 2, 17, 0);
                Game.drawText(Game.graphics, new StringBuffer().append("").append(Game.stats[i + 11]).toString(), 170, rowY + 8, 2, 17, Game.colorFor(Game.stats[i + 11]));
            }
            rowY += 16;
        }
        Painter.drawMenuItemLabels(258, 165, 23);
        Painter.drawBytesTinted(258, 165, 2, Game.stats, 0, 1, 16715278);
    }

    // A random value from low to high, both included
    static int randomRange(final int low, final int high) {
        return GameCanvas.randomRange(low, high);
    }

    // base raised to a power of 0 or more
    static int power(final int base, final int exponent) {
        int result = 1;
        for (int i = 0; i < exponent; ++i) {
            result *= base;
        }
        return result;
    }
}
