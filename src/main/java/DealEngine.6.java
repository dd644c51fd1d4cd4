import java.io.DataInputStream;

public final class DealEngine {

    static void drawMinimap() {
        if (GameState.mode != 7 && GameState.screen != 12) {
            ResourceLoader.panels[6].draw(GameState.graphics, 255, 307, 230, 0, 0, 0);
            GameState.drawFrame(GameState.graphics, GameState.frames[GameState.frameIndex], 299, 224, 2, 2, 3);
        }
        if (GameState.showOverlay) {
            GameState.graphics.setColor(Integer.MAX_VALUE);
            GameState.graphics.setClip(0, 0, 320, 240);
            GameLogic2.drawCachedImage(GameState.graphics, GameState.viewX - GameState.offsetX - 10, GameState.viewY - GameState.offsetY, GameState.boxW, GameState.boxH, 21, 80, 0);
            GameState.graphics.drawRect(GameState.viewX - GameState.offsetX - 10, GameState.viewY - GameState.offsetY, GameState.boxW, GameState.boxH);
            GameState.graphics.drawLine(GameState.viewX - 10, GameState.viewY - GameState.offsetY, GameState.viewX - 10, GameState.viewY + GameState.offsetY);
            GameState.graphics.drawRect(GameState.viewX - GameState.offsetX - 10, GameState.viewY - (GameState.knobH >> 1), GameState.knobW, GameState.knobH);
            GameState.graphics.drawRect(GameState.viewX + GameState.offsetX - GameState.knobW - 10, GameState.viewY - (GameState.knobH >> 1), GameState.knobW, GameState.knobH);
            GameState.graphics.drawArc(GameState.viewX - 10 - 10, GameState.viewY - 10, 20, 20, 0, 360);
        }
        // Equal team colours would make the sides indistinguishable, so side 1 falls back to
        // white.
        if (GameState.colorA == GameState.colorB)
            GameState.colorB = 16777215;
        // the team drawn on top alternates every 8 ticks
        for (int pass = 0; pass < 2; pass++) {
            int side = (int) (GameState.tick >> 3) & 1 ^ pass;
            MatchState team = MatchState.sides[side];
            int fillColor = side == 0 ? GameState.colorA : GameState.colorB;
            int outlineColor = side == 0 ? GameState.altColorA : GameState.altColorB;
            for (int slot = 0; slot < 11; slot++) {
                // On screen 2, only slot 0 is drawn for side 1.
                if (GameState.screen != 2 || side != 1 || slot == 0) {
                    // Once replaced, the outline colour stays replaced for the rest of this team's
                    // slots.
                    if (GameState.colorMode == 1 && outlineColor == 0xAAAAAA)
                        outlineColor = 11141120;
                    Unit unit = team.units[slot];
                    Sprite sprite = unit;
                    if (unit.hidden == 0 && sprite != null) {
                        // Positions carry 8 fractional bits. For example, posX 25600 gives 100,
                        // which at zoom 4 and viewX 10 lands at x 34 and is drawn at 24.
                        int x = (GameState.viewX + (sprite.posX >> 8) / GameState.zoom) - 1;
                        int y = (GameState.viewY + (sprite.posY >> 8) / GameState.zoom) - 1;
                        if (GameState.showOverlay) {
                            GameState.graphics.setColor(outlineColor);
                            GameState.graphics.drawRect((x - 1) - 10, y - 1, 3, 3);
                            GameState.graphics.setColor(fillColor);
                            GameState.graphics.fillRect(x - 10, y, 2, 2);
                        }
                    }
                }
            }
        }
        for (int slot = 0; slot < 11; slot++)
            if (GameState.markersOn && slot != 0 && MatchState.playerTwo.pending == -1) {
                GameState.graphics.setColor(255);
                if (GameState.showOverlay)
                    if (MatchState.playerTwo.flipped) {
                        // Because + binds tighter than <<, the size is ((a + b) + 1) << 5. With
                        // a=3, b=4 and zoom 4 that gives 256 / 4 - 1 = 63. A flipped board reads
                        // cell bounds 0 and 2 instead of 1 and 3.
                        GameState.graphics.drawRect((GameState.viewX + (GameState.cellBounds[slot * 4] >> 8) / GameState.zoom) - 1, (GameState.viewY + (GameState.cellBounds[slot * 4 + 2] >> 8) / GameState.zoom) - 1, (((MatchState.bounds[MatchState.playerTwo.boardIndex][slot * 4] + MatchState.bounds[MatchState.playerTwo.boardIndex][slot * 4 + 1]) + 1 << 5) / GameState.zoom) - 1,
                        (((MatchState.bounds[MatchState.playerTwo.boardIndex][slot * 4 + 2] + MatchState.bounds[MatchState.playerTwo.boardIndex][slot * 4 + 3]) + 1 << 5) / GameState.zoom) - 1);
                    } else {
                        GameState.graphics.drawRect((GameState.viewX + (GameState.cellBounds[slot * 4 + 1] >> 8) / GameState.zoom) - 1, (GameState.viewY + (GameState.cellBounds[slot * 4 + 3] >> 8) / GameState.zoom) - 1, (((MatchState.bounds[MatchState.playerTwo.boardIndex][slot * 4] + MatchState.bounds[MatchState.playerTwo.boardIndex][slot * 4 + 1]) + 1 << 5) / GameState.zoom) - 1,
                        (((MatchState.bounds[MatchState.playerTwo.boardIndex][slot * 4 + 2] + MatchState.bounds[MatchState.playerTwo.boardIndex][slot * 4 + 3]) + 1 << 5) / GameState.zoom) - 1);
                    }
            }

        // The phase flips on every call, so the cursor and the highlight blink between two colours
        // from frame to frame.
        if (GameState.blinkPhase) {
            GameState.blinkPhase = false;
            GameState.graphics.setColor(16768134);
        } else {
            GameState.blinkPhase = true;
            GameState.graphics.setColor(15310398);
        }
        Sprite cursor = Sprite.cursorSprite;
        int cursorX = (GameState.viewX + (cursor.posX >> 8) / GameState.zoom) - 1;
        int cursorY = (GameState.viewY + (cursor.posY >> 8) / GameState.zoom) - 1;
        if (GameState.showOverlay) {
            GameState.graphics.fillRect(cursorX - 10, cursorY, 4, 4);
            GameState.graphics.setColor(13193474);
            GameState.graphics.drawRect((cursorX - 1) - 10, cursorY - 1, 5, 5);
        }
        Sprite highlighted = null;
        // On screen 13, only a visible hover unit is highlighted; every other screen uses the
        // focus unit.
        if (GameState.screen == 13) {
            if (Unit.hoverUnit != null && Unit.hoverUnit.hidden == 0)
                highlighted = Unit.hoverUnit;
        } else if (MatchState.focusUnit != null)
            highlighted = MatchState.focusUnit;
        if (highlighted != null) {
            if (GameState.blinkPhase)
                GameState.graphics.setColor(4494062);
            else
                GameState.graphics.setColor(4486894);
            int x = (GameState.viewX + (highlighted.posX >> 8) / GameState.zoom) - 1;
            int y = (GameState.viewY + (highlighted.posY >> 8) / GameState.zoom) - 1;
            if (GameState.showOverlay) {
                GameState.graphics.fillRect(x - 10, y, 4, 4);
                GameState.graphics.setColor(0x4ecc);
                GameState.graphics.drawRect((x - 1) - 10, y - 1, 5, 5);
            }
        }
        if (GameState.markersOn && MatchState.playerTwo.pending == -1 && GameState.showOverlay) {
            GameState.graphics.setColor(0xff0000);
            // Each guide is a vertical line boxH pixels long starting at its mapped point.
            GameState.graphics.drawLine((GameState.viewX + (GameState.guideX1 >> 8) / GameState.zoom) - 1, (GameState.viewY + (GameState.guideY1 >> 8) / GameState.zoom) - 1, (GameState.viewX + (GameState.guideX1 >> 8) / GameState.zoom) - 1, ((GameState.viewY + (GameState.guideY1 >> 8) / GameState.zoom) - 1) + GameState.boxH);
            GameState.graphics.drawLine((GameState.viewX + (GameState.guideX2 >> 8) / GameState.zoom) - 1, (GameState.viewY + (GameState.guideY2 >> 8) / GameState.zoom) - 1, (GameState.viewX + (GameState.guideX2 >> 8) / GameState.zoom) - 1, ((GameState.viewY + (GameState.guideY2 >> 8) / GameState.zoom) - 1) + GameState.boxH);
            GameState.graphics.drawLine((GameState.viewX + (GameState.guideX3 >> 8) / GameState.zoom) - 1, (GameState.viewY + (GameState.guideY3 >> 8) / GameState.zoom) - 1, (GameState.viewX + (GameState.guideX3 >> 8) / GameState.zoom) - 1, ((GameState.viewY + (GameState.guideY3 >> 8) / GameState.zoom) - 1) + GameState.boxH);
        }
    }

    public static void loadTables() {
        try {
            DataInputStream dis = new DataInputStream(ResourceLoader.openStream("/f7"));
            // The count is a signed byte, and each record is 67 bytes. Any read failure is
            // swallowed, leaving the tables as far as they got.
            GameState.recordCount = dis.readByte();
            GameState.recordData = new byte[GameState.recordCount * 67];
            dis.readFully(GameState.recordData);
            dis.close();
        } catch (Exception ignored) {}
        try {
            DataInputStream dis = new DataInputStream(ResourceLoader.openStream("/f8"));
            // This table is always read as exactly 412 bytes; a shorter stream ends in a swallowed
            // exception.
            GameState.extraData = new byte[0x19c];
            dis.readFully(GameState.extraData);
            dis.close();
        } catch (Exception ignored) {}
    }

    public static void incrementCounter(int group, int counter) {
        GameState.counters[group][counter]++;
        // Counter 12 additionally fires trigger 0.
        if (counter == 12)
            GameLogic2.checkTrigger(0);
    }

    public static void recordAction(int side) {
        GameState.actionCount++;
        Unit unit;
        // Picks the scorer: tier 99 uses the default unit, then the primary unit. The candidate is
        // used only when the secondary unit is in slot 0 and the candidate belongs to this side.
        if (GameState.tier == 99) {
            unit = MatchState.defaultUnit;
        } else if (Unit.primaryUnit != null) {
            unit = Unit.primaryUnit;
        } else if (Unit.secondaryUnit != null && Unit.secondaryUnit.slot == 0 && Unit.candidateUnit != null && Unit.candidateUnit.owner.id == side) {
            unit = Unit.candidateUnit;
        } else {
            unit = Unit.secondaryUnit;
        }
        int entry;
        // The entry index is the combined score minus one, so this must run after the score is
        // raised and with at least one point scored. Entries past the 100th are dropped. Each
        // entry is 6 bytes: side, scorer value, owner id, time, alternate time and assist value.
        if ((entry = (MatchState.playerOne.score + MatchState.playerTwo.score) - 1) >= 100)
            return;
        GameState.logBuffer[entry * 6] = (byte) side;
        GameState.logBuffer[entry * 6 + 2] = (byte) unit.owner.id;
        if (GameState.tier == 3 || GameState.tier == 4)
            GameState.logBuffer[entry * 6 + 3] = (byte) (GameState.timer + 90);
        else if (GameState.tier == 99)
            if (GameState.autoMode)
                GameState.logBuffer[entry * 6 + 3] = -2;
            else
                GameState.logBuffer[entry * 6 + 3] = -1;
        else
            GameState.logBuffer[entry * 6 + 3] = (byte) GameState.timer;
        GameState.logBuffer[entry * 6 + 4] = (byte) GameState.timerAlt;
        int limits[] = { 45, 90, 15, 30 };
        // Clamps the time at the tier's limit, adding 90 for tiers 3 and 4. For example, tier 4
        // with timer 35 stores 120, and tier 2 with timer 93 stores 90; both clear the alternate
        // time.
        if (GameState.tier >= 1 && GameState.tier <= 4 && GameState.timer >= limits[GameState.tier - 1]) {
            GameState.logBuffer[entry * 6 + 3] = (byte) (limits[GameState.tier - 1] + (GameState.tier < 3 ? 0 : 90));
            GameState.logBuffer[entry * 6 + 4] = 0;
        }
        if (unit.owner.id == 0) {
            GameState.logBuffer[entry * 6 + 5] = -1;
            for (int i = 0; i < 21; i++) {
                if (GameState.unitSlots[unit.slot] == GameState.slotNames[0][i]) {
                    // Byte 30 of the scorer's 42-byte record in group 0 becomes its logged value.
                    GameState.logBuffer[entry * 6 + 1] = GameState.slotData[0 * 1260 + i * 42 + 30];
                    // A hit counts only when the side matches the owner and the time is not one of
                    // the -1/-2 markers set for tier 99.
                    if (GameState.logBuffer[entry * 6 + 3] != -1 && GameState.logBuffer[entry * 6 + 3] != -2 && GameState.logBuffer[entry * 6] == GameState.logBuffer[entry * 6 + 2]) {
                        unit.hits++;
                        if (unit.owner.id == MatchState.playerOne.id)
                            GameLogic2.checkTrigger(2);
                    }
                }
                // An assist is credited only to a different unit when the scorer belongs to the
                // acting side.
                if (Unit.bonusUnit != null && GameState.unitSlots[Unit.bonusUnit.slot] == GameState.slotNames[0][i] && Unit.bonusUnit != unit && unit.owner.id == side) {
                    GameState.logBuffer[entry * 6 + 5] = GameState.slotData[0 * 1260 + i * 42 + 30];
                    Unit.bonusUnit.assists++;
                    if (unit.owner.id == MatchState.playerOne.id)
                        GameLogic2.checkTrigger(3);
                }
            }

            if (MatchState.phase == 8)
                GameState.cycles++;
            if (GameState.rushA)
                GameState.rushADone = true;
            if (GameState.rushB)
                GameState.rushBDone = true;
            if (GameState.lateFlag && GameState.lateCounter >= 30)
                GameState.lateDone = true;
            if (GameState.streak >= 30 && GameState.logBuffer[entry * 6] == GameState.logBuffer[entry * 6 + 2]) {
                GameState.streakDone = true;
                if (unit.owner.id == MatchState.playerOne.id)
                    GameLogic2.checkTrigger(4);
            }
        } else {
            GameState.logBuffer[entry * 6 + 1] = GameState.unitValue(unit);
            if (GameState.logBuffer[entry * 6 + 3] != -1 && GameState.logBuffer[entry * 6 + 3] != -2 && GameState.logBuffer[entry * 6] == GameState.logBuffer[entry * 6 + 2]) {
                unit.hits++;
                if (unit.owner.id == MatchState.playerOne.id)
                    GameLogic2.checkTrigger(2);
            }
        }
        // 2 when the unit's side leads, 1 on a draw, 0 when it trails
        MatchState.trend = ((unit.owner.id == 0 ? MatchState.playerOne.score : MatchState.playerTwo.score) - (unit.owner.id == 0 ? MatchState.playerTwo.score : MatchState.playerOne.score)) <= 0 ? (unit.owner.id == 0 ? MatchState.playerOne.score : MatchState.playerTwo.score) - (unit.owner.id == 0 ? MatchState.playerTwo.score : MatchState.playerOne.score) != 0 ? 0 : 1 : 2;
    }

    static void loadResources() {
        GameState.mapData = new byte[170000];
        readStreamInto("/d", GameState.mapData);
        buildNameTable();
        if (GameState.mode == 0)
            ScreenRenderer.loadLevelData();
        // One past the last map id, so it never equals an existing id.
        GameState.nextMapId = GameState.mapCount + 1;
    }

    public static void buildNameTable() {
        if (GameState.names == null)
            GameState.names = new String[293];
        // Only 292 of the 293 slots are filled, so index 292 stays null. Entries are 12 bytes from
        // offset 294. For example, entry 2 falls back to the 3 bytes at 321.
        for (int i = 0; i < 292; i++) {
            int offset = 294 + 12 * i + 3;
            String name;
            if ((name = readShortString(i)).length() == 0)
                GameState.names[i] = new String(GameState.mapData, offset, 3);
            else
                GameState.names[i] = name;
        }

    }

    static void buildItemNames() {
        if (GameState.itemNames == null)
            GameState.itemNames = new String[GameState.slotCount != 56 ? GameState.slotCount : GameState.slotCount + 2];
        // A slot count of 56 gets two extra entries. Index -1 and index 292 are skipped, leaving
        // null names.
        for (int i = 0; i < (GameState.slotCount != 56 ? GameState.slotCount : GameState.slotCount + 2); i++) {
            if (GameState.itemIndex[i] != -1) {
                int offset = 294 + 12 * GameState.itemIndex[i];
                short textOffset = ScreenController.readShort(GameState.mapData, offset);
                offset += 2;
                byte textLength = GameState.mapData[offset];
                if (GameState.itemIndex[i] != 292) {
                    String name;
                    if ((name = readTextEntry(GameState.itemIndex[i])).length() == 0)
                        name = readString(textOffset, textLength);
                    GameState.itemNames[i] = name;
                }
            }
        }

    }

    static void initSlotIds() {
        // Loads mapData on first use, since typeData lookups depend on it.
        if (GameState.mapData == null)
            loadResources();
        // The -1 and -3 sentinels pass through unchanged; other slots take byte 0 of their 7-byte
        // type entry.
        for (int i = 0; i < (GameState.mode == 4 ? GameState.slotCount + 2 : GameState.slotCount); i++)
            if (GameState.itemIndex[i] == -1)
                GameState.slotTable[i][0] = -1;
            else if (GameState.itemIndex[i] == -3)
                GameState.slotTable[i][0] = -3;
            else
                GameState.slotTable[i][0] = GameState.typeData[GameState.itemIndex[i] * 7 + 0];

    }

    public static void initPlayerSlot(int group) {
        int size = GameState.groupSizes[group];
        GameState.groupOrderA[group] = new byte[size];
        GameState.groupOrderB[group] = new byte[size];
        for (byte i = 0; i < size; i++) {
            GameState.groupOrderA[group][i] = i;
            GameState.groupOrderB[group][i] = i;
        }

        if (GameState.scratch == null)
            GameState.scratch = new byte[6];
        if (GameState.groupAssign == null)
            GameState.groupAssign = new byte[12];
        // groupAssign holds 6 entries per group in 12 bytes, so group must be 0 or 1.
        for (byte i = 0; i < 6; i++)
            GameState.groupAssign[i + group * 6] = -1;

        byte[] groupDepthBytes = GameState.groupDepthBytes;
        GameState.groupDepth[group] = 3;
        groupDepthBytes[group] = 3;
    }

    static void applyValue(int group, int slot, int value) {
        GameState.setSlotValue(group, slot, value, false);
    }

    static void loadGroupEntries(int group, int source) {
        for (int index = 0; index < GameState.groupSizes[group]; index++) {
            int recordOffset = group * 1260 + index * 42;
            // An entry whose id equals nextMapId only gets its header filled, and its text and
            // stats are not decoded.
            if (source != -1 && ScreenRenderer.getShortAt(source, index) == GameState.nextMapId) {
                GameLogic2.fillRecordHeader(group, index, recordOffset);
            } else {
                int entryId = 0;
                int offset;
                if (source == -1) {
                    offset = 3798 + 20 * (GameState.sourceSlots[index] - 1);
                } else {
                    entryId = ScreenRenderer.getShortAt(source, index);
                    offset = 3798 + 20 * (entryId - 1);
                }
                int textOffset = ScreenController.readShort(GameState.mapData, offset) & 0xffff;
                offset += 2;
                int packed;
                // Byte 2 packs two 4-bit lengths: the high nibble is the short text and the low
                // nibble the alternate text stored right after it. For example, 0x5A gives 5
                // bytes, then 10 more at textOffset + 5.
                int textLength = (packed = GameState.mapData[offset++] & 0xff) >> 4;
                int lockIndex;
                if (source == -1) {
                    // Byte 5 of the 20-byte entry plus 100 gives the lock index; sources below 100
                    // are used as the lock index directly.
                    lockIndex = (GameState.mapData[3798 + 20 * (GameState.sourceSlots[index] - 1) + 5] & 0xff) + 100;
                } else if (source >= 100) {
                    lockIndex = (GameState.mapData[3798 + 20 * (entryId - 1) + 5] & 0xff) + 100;
                } else {
                    lockIndex = source;
                }
                // unlocked entries use the alternate text that follows the short one
                if (lockIndex < 292 && !GameState.lockedFlags[lockIndex]) {
                    textOffset += textLength;
                    textLength = packed & 0xf;
                }
                int nameKey;
                if (source == -1) {
                    nameKey = GameState.sourceSlots[index] - 1;
                } else {
                    nameKey = entryId;
                }
                int customIndex;
                // A custom name registered in idTable overrides the text stored in mapData.
                if ((customIndex = ScreenRenderer.lastIndexOfShort(nameKey, GameState.idTable)) != -1)
                    GameState.slotNames[group][index] = readNameAt(customIndex);
                else
                    GameState.slotNames[group][index] = readString(textOffset, textLength);
                // Skips the rest of the 7-byte header, so decodePlayerRecord starts at byte 7 of
                // the entry.
                offset += 4;
                GameLogic.decodePlayerRecord(group, offset, index);
                ScreenRenderer.computeItemStats(recordOffset, GameState.itemStat(group, index));
                if (GameState.gameCode == 103 || GameState.gameCode == 23 || GameState.gameCode == 21 || GameState.gameCode == 111 || GameState.gameCode == 122 || GameState.gameCode == 115 || GameState.gameCode == 24)
                    randomizeSlot(group, index);
            }
        }

    }

    public static void randomizeSlot(int group, int index) {
        int recordOffset = group * 1260 + index * 42;
        int roll;
        // Rolls 1–50 give 1, 51–70 give 0 and the rest give 2.
        if ((roll = ScreenRenderer.randomRange(1, 100)) <= 50)
            GameState.slotData[recordOffset + 31] = 1;
        else if (roll <= 70)
            GameState.slotData[recordOffset + 31] = 0;
        else
            GameState.slotData[recordOffset + 31] = 2;
    }

    static void computeSlotIndices() {
        GameState.slotIndices = new int[GameState.groupSizes[0]];
        for (int i = 0; i < GameState.slotIndices.length; i++)
            GameState.slotIndices[i] = ScreenRenderer.getShortAt(GameState.activeGroups[0], i);

    }

    private static void saveSlotIndices() {
        for (int i = 0; i < GameState.groupSizes[0]; i++) {
            // Each group has 30 big-endian 2-byte slots, and values keep only their low 16 bits.
            GameState.slotBytes[GameState.activeGroups[0] * 30 * 2 + i * 2] = (byte) (GameState.slotIndices[i] >>
                    8 &
                    0xff);
            GameState.slotBytes[GameState.activeGroups[0] * 30 * 2 + i * 2 + 1] = (byte) (GameState.slotIndices[i] &
                    0xff);
        }

        // Clearing it means computeSlotIndices must run again before the next save.
        GameState.slotIndices = null;
    }

    private static void setTypeByte(int value, int index) {
        GameState.typeBytes[index] = (byte) value;
    }

    static void storeCode3(String code, int index) {
        // The code needs at least 3 characters, and only the low 8 bits of each are kept.
        for (int i = 0; i < 3; i++)
            GameState.codes[i + index * 3] = (byte) (code.charAt(i) & 0xff);

    }

    static void storeName12(String name, int index) {
        // Names are cut to 12 glyphs. Unmapped characters become glyph 250 and unused bytes are
        // padded with -1.
        for (int i = 0; i < 12; i++)
            if (i < name.length()) {
                int glyph;
                if ((glyph = ScreenRenderer.charToGlyph(name.charAt(i))) == -1)
                    glyph = 250;
                GameState.nameBytes[i + index * 12] = (byte) (glyph & 0xff);
            } else {
                GameState.nameBytes[i + index * 12] = -1;
            }

    }

    /**
     * Keeps idTable and nameRecords paired: record k is 14 bytes at k*14 holding a big-endian id
     * followed by up to 12 name bytes padded with -1. Both arrays are shifted at the same
     * position, so idTable[k] always matches record k. The name must be at most 12 single-byte
     * characters.
     */
    public static void insertEntry(int id, String name) {
        byte grownRecords[] = null;
        short grownIds[] = null;
        int position = ScreenRenderer.searchShortsUpper(id, GameState.idTable);
        // Caps the table at 1000 records, silently dropping further inserts.
        if (GameState.nameRecords != null && GameState.nameRecords.length >= 14 * 1000)
            return;
        // A position of -1 is treated as an empty table and starts both arrays from scratch.
        if (position == -1) {
            GameState.idTable = new short[1];
            GameState.idTable[0] = (short) (id & 0xffff);
            GameState.nameRecords = new byte[14];
            for (int i = 0; i < 14; i++)
                GameState.nameRecords[i] = -1;

            GameState.nameRecords[0] = (byte) (id >> 8 & 0xff);
            GameState.nameRecords[1] = (byte) (id & 0xff);
            System.arraycopy(name.getBytes(), 0, GameState.nameRecords, 2, name.length());
        } else {
            grownIds = new short[GameState.idTable.length + 1];
            grownIds[position] = (short) (id & 0xffff);
            System.arraycopy(GameState.idTable, 0, grownIds, 0, position);
            if (position < GameState.idTable.length)
                System.arraycopy(GameState.idTable, position, grownIds, position + 1, GameState.idTable.length - position);
            GameState.idTable = grownIds;
            grownRecords = new byte[GameState.nameRecords.length + 14];
            for (int i = 0; i < GameState.nameRecords.length + 14; i++)
                grownRecords[i] = -1;

            grownRecords[position * 14] = (byte) (id >> 8 & 0xff);
            grownRecords[position * 14 + 1] = (byte) (id & 0xff);
            System.arraycopy(name.getBytes(), 0, grownRecords, position * 14 + 2, name.length());
            System.arraycopy(GameState.nameRecords, 0, grownRecords, 0, position * 14);
            if (position < GameState.idTable.length)
                System.arraycopy(GameState.nameRecords, position * 14, grownRecords, (position + 1) * 14, GameState.nameRecords.length - (position * 14));
            GameState.nameRecords = grownRecords;
        }
    }
}
