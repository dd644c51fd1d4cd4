import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {
    private static int optionMode = 2;
    public static int primaryOption = 5;
    public static int secondaryOption = 5;
    public static String[] labels = new String[2];
    public static int mode = 0;
    private static int startValue = 3;
    private static int baseOffset = -8;
    private static int marginX = 30;
    private static int areaHeight = 150;
    private static int areaWidth = 220 - (marginX << 1);
    private static int selectedIndex = -1;
    private static int maxValue = 100;
    private static int areaBottom = 141;
    private static int tempX;
    private static int tempY;
    public static int gameStatus;
    private static int stateTimer;
    private static Graphics graphics;
    public static int screenId;
    private static Sprite activeSprite;
    public static byte[] dataBuffer;
    private static int textWidth;
    private static int blinkTimer;
    private static int groupIndex;
    private static int scrollOffset;
    private static int matchLengthIndex;
    private static int[] teamIds;
    private static Sprite[] sprites;
    private static Random random;
    private static byte[] gameData;
    private static String[] teamNames;
    public static int saveOption;
    private static byte[] matchMinutes;
    private static int matchDurationMs;
    private static byte[][] teamStats;
    private static byte[] bracket;
    private static short[] bracketLayout;
    private static byte[] slotTeams;
    private static byte[] extraData;
    private static short[][][] playerRankings;
    private static short[] firstRecords;
    private static short[] secondRecords;
    private static short[] thirdRecords;
    private static int currentRound;
    private static int rankingCategory;
    private static int playerTeam;
    private static byte[] roundPairs;
    private static int matchCounter;
    private static byte savedStage;
    private static boolean seasonStarted;
    private static int teamCount;
    public static int competitionType;
    private static int bracketView;
    private static int competitionKind;
    private static boolean optionEnabled;
    private static int progressFirst;
    private static int progressSecond;
    private static int unlockMask;
    public static boolean playerIsHome;
    private static RecordStore recordStore;
    private static byte[] saveBuffer;
    private static boolean gameLoaded;
    private static byte[][] schedule;
    private static byte[] ranking;
    private static int playerRank;

    private static void drawPlayerRankings() {
        // From competitionKind 3 on, slotTeams is split into halves of teamCount/2 and groupIndex
        // picks the half. Otherwise the stride is 0 and the team index is used directly.
        int teamsPerGroup = competitionKind <= 2 ? teamCount : teamCount >> 1;
        int slotStride = competitionKind <= 2 ? 0 : teamCount >> 1;
        drawPanel(6, 39, 209, 121, 16777215, true);
        drawPanel(6, 39, 209, 18, 16777215, true);
        drawTitle(110, 40, getText(204 + rankingCategory - 1), false);
        drawArrows(29, 104, 35);
        String[] headers = {getText(202), getText(203), getText(207 + rankingCategory - 1)};
        textWidth = 260;
        for (int i = 0; i < 3; i++) {
            drawText(graphics, headers[i], 66 + i * 55, 59, 0, 1, 0);
        }
        // Four rows are drawn from scrollOffset, so the category needs at least scrollOffset + 4
        // entries.
        for (int row = 0; row < 4; row++) {
            // Element 1 packs the team in its high byte and the player in its low byte. Element 0
            // is the value shown.
            int team = playerRankings[rankingCategory - 1][row + scrollOffset][1] >> 8 & 0xff;
            if (groupIndex * teamsPerGroup + team != playerTeam || blinkTimer % 10 < 5 && rankingCategory < 0
                    || rankingCategory > 0) {
                drawFlag(graphics, slotTeams[groupIndex * slotStride + team], 25, 64 + row * 15 - 1 + 14, 0, false,
                        true);
            }
            graphics.setClip(0, 0, 220, 176);
            drawText(graphics, "" + (row + 1 + scrollOffset), 66, 80 + row * 15 - 1, 0, 1, 0);
            byte teamId = slotTeams[groupIndex * slotStride + team];
            int player = playerRankings[rankingCategory - 1][row + scrollOffset][1] & 0xff;
            // each team owns 16 player records of 11 bytes, starting at offset 1380
            int offset = 1380 + ((teamId << 4) + player) * 11;
            // For example, team 2 and player 3 give 1380 + 35 * 11 = 1765. The two-byte name index
            // comes first, then a byte whose high nibble goes to getPlayerName.
            short nameIndex = readShort(gameData, offset);
            offset += 2;
            drawText(graphics, "" + getPlayerName(nameIndex, (gameData[offset] & 0xff) >> 4), 121,
                    80 + row * 15 - 1, 0, 1, 0);
            String value = String.valueOf(playerRankings[rankingCategory - 1][row + scrollOffset][0]);
            // Category 3 is stored in hundredths and shown with a decimal point: 250 prints as
            // 2.50 and 300 as 3.00.
            if (rankingCategory == 3) {
                int fraction = playerRankings[rankingCategory - 1][row + scrollOffset][0] % 100;
                value = playerRankings[rankingCategory - 1][row + scrollOffset][0] / 100 + "."
                        + (fraction == 0 ? "0" : "") + fraction;
            }
            drawText(graphics, value, 176, 80 + row * 15 - 1, 0, 1, 0);
        }
    }

    private static void drawGroupTable() {
        // Cup groups always have 4 teams; otherwise each group holds half of teamCount. A group's
        // stat rows start at groupIndex * count.
        int count = competitionType == 1 ? 4 : teamCount >> 1;
        byte[] order = new byte[count];
        for (int i = 0; i < count; i++) {
            order[i] = (byte) i;
        }
        byte[] points = new byte[count];
        short[] goalDiffs = new short[count];
        for (int i = 0; i < count; i++) {
            points[i] = teamStats[groupIndex * count + i][1];
            goalDiffs[i] = readShort(teamStats[groupIndex * count + i], 5);
        }
        // sort by points, then by the value stored at offset 5
        for (int i = 0; i < count; i++) {
            for (int j = i + 1; j < count; j++) {
                if (points[i] < points[j] || points[i] == points[j] && goalDiffs[i] < goalDiffs[j]) {
                    byte pointsTmp = points[i];
                    points[i] = points[j];
                    points[j] = pointsTmp;
                    byte orderTmp = order[i];
                    order[i] = order[j];
                    order[j] = orderTmp;
                    short diffTmp = goalDiffs[i];
                    goalDiffs[i] = goalDiffs[j];
                    goalDiffs[j] = diffTmp;
                }
            }
        }
        graphics.setClip(0, 0, 220, 176);
        drawPanel(6, 64, 209, 100, 16777215, true);
        graphics.setColor(15639816);
        Resources.instance.spriteSheet.drawFrame(graphics, 16, 0, 37, 39);
        if (screenId == 126) {
            graphics.setColor(276983);
            graphics.fillRect(10, 85, 198, 30);
        }
        // 65 + groupIndex yields the group letter, A for group 0.
        drawTitle(110, 43, getText(competitionKind > 2 ? 33 : 170) + " " + (char) (65 + groupIndex), false);
        if (count != 4) {
            drawArrows(35, 108, 33);
        }
        drawHeader(110, 45, 73, 1, 1);
        graphics.setColor(0);
        for (int column = 1; column < 6; column++) {
            drawTextById(graphics, column + 164, 66 + column * 25, 65, 1, 0);
        }
        // On the first blink tick, scroll to the player's row, clamped so four rows still fit.
        // With 16 teams the offset stops at 12.
        if (competitionType == 2 && blinkTimer == 1) {
            for (int i = 0; i < count; i++) {
                if (playerTeam == order[i]) {
                    scrollOffset = i;
                    break;
                }
            }
            if (scrollOffset > count - 4) {
                scrollOffset = count - 4;
            }
        }
        for (int row = 0; row < 4; row++) {
            int y = 80 + row * 15 + 3;
            if (row % 2 < 1) {
                graphics.setColor(13553358);
                graphics.fillRect(9, y - 3, 200, 14);
            }
            // The player's flag and name are hidden for 5 of every 10 blink ticks, which makes
            // them flash.
            if (groupIndex * count + order[row + scrollOffset] != playerTeam || blinkTimer % 10 < 5) {
                drawFlag(graphics, slotTeams[groupIndex * count + order[row + scrollOffset]], 34, y - 3, 0, false,
                        true);
                drawText(graphics, teamNames[slotTeams[groupIndex * count + order[row + scrollOffset]]], 55, y - 1,
                        0, 0, 0);
            }
            drawText(graphics, "" + (row + 1 + scrollOffset), 15, y - 1, 0, 1, 0);
            for (int column = 1; column < 5; column++) {
                drawText(graphics, "" + teamStats[groupIndex * count + order[row + scrollOffset]][column],
                        68 + column * 25, y - 1, 0, 1, 0);
            }
            short goalDiff = readShort(teamStats[groupIndex * count + order[row + scrollOffset]], 5);
            drawText(graphics, "" + goalDiff, 191, y - 1, 0, 1, 0);
        }
    }

    private static void drawBracket() {
        drawPanel(4, 11, 211, 155, 16777215, true);
        // Odd views show the later stage: 4 teams a side from bracket 16 to 23, instead of 8 a
        // side from bracket 0 to 15.
        int half = bracketView % 2;
        for (int i = 0; i < 8 / (half + 1); i++) {
            int y = 15 + 8 * (half + 1) + i * (17 + half * 17);
            int leftX = 30 + (half << 3);
            graphics.setClip(0, 0, 220, 176);
            drawText(graphics, teamNames[slotTeams[bracket[(half << 4) + i]]], leftX - 2, y + 5, 0, 0, 0);
            if (bracket[(half << 4) + i] != teamIds[0] || blinkTimer % 10 < 5) {
                drawFlag(graphics, slotTeams[bracket[(half << 4) + i]], leftX + 18, y + 3, 0, false, true);
            }
            int rightX = 190 - (half << 3);
            graphics.setClip(0, 0, 220, 176);
            drawText(graphics, teamNames[slotTeams[bracket[(half << 4) + i + 8 / (half + 1)]]], rightX - 14, y, 0,
                    0, 0);
            if (bracket[(half << 4) + i + 8 / (half + 1)] != teamIds[0] || blinkTimer % 10 < 5) {
                drawFlag(graphics, slotTeams[bracket[(half << 4) + i + 8 / (half + 1)]], rightX - 30, y + 3, 0,
                        false, true);
            }
        }
        graphics.setClip(0, 0, 220, 176);
        // connecting lines, from the first round towards the final
        for (int level = 4; level > 0; level--) {
            // Odd views skip the first-round level, since they show only the later teams.
            if (bracketView != 1 || level != 4) {
                for (int slot = 0; slot < 2 << (level - 1); slot++) {
                    int dir = slot % 4 <= 1 ? 1 : -1;
                    int side = slot % 2;
                    int sign = (side << 1) - 1;
                    // A segment is coloured only once its round is reached, using one colour for
                    // the player's team and another for the rest.
                    if (currentRound > 6 - level) {
                        if (level == 1) {
                            if (bracket[side + 28] == teamIds[0]) {
                                graphics.setColor(16723968);
                            } else {
                                graphics.setColor(65280);
                            }
                        } else if (bracket[((4 - level) * (10 - 2 * (4 - level)) << 1) + side * bracketLayout[level - 1]
                                + slot / 2] == teamIds[0]) {
                            graphics.setColor(16723968);
                        } else {
                            graphics.setColor(65280);
                        }
                    } else {
                        graphics.setColor(3368550);
                    }
                    int lineY = 10 * (bracketLayout[4 - level] - 1) + slot / 2 * bracketLayout[4 + (4 - level)];
                    int parentY = 10 * (bracketLayout[4 - (level - 1)] - 1)
                            + slot / 2 / 2 * bracketLayout[4 + (4 - (level - 1))];
                    for (int k = 0; k < 2; k++) {
                        graphics.drawLine(30 + side * 160 - sign * 35 - 8 * (4 - level) * sign + sign,
                                lineY + 25 + k * dir,
                                30 + side * 160 - sign * 35 - 8 * (4 - level + 1) * sign, lineY + 25 + k * dir);
                    }
                    if (level != 1) {
                        // The link up to the parent is highlighted only when the same team sits at
                        // both levels, so it advanced, and the following round has been reached.
                        if (bracket[16 + (4 - level) * (10 - 2 * (4 - level)) + side * bracketLayout[level - 2]
                                + slot / 2 / 2]
                                == bracket[((4 - level) * (10 - 2 * (4 - level)) << 1) + side * bracketLayout[level - 1]
                                        + slot / 2]
                                && currentRound > 6 - level + 1) {
                            if (bracket[16 + (4 - level) * (10 - 2 * (4 - level)) + side * bracketLayout[level - 2]
                                    + slot / 2 / 2] == teamIds[0]) {
                                graphics.setColor(16723968);
                            } else {
                                graphics.setColor(65280);
                            }
                        } else {
                            graphics.setColor(3368550);
                        }
                        for (int k = 0; k < 2; k++) {
                            graphics.drawLine(30 + side * 160 - sign * 35 - 8 * (4 - level + 1) * sign + k * sign,
                                    lineY + 25,
                                    30 + side * 160 - sign * 35 - 8 * (4 - level + 1) * sign + k * sign,
                                    parentY + 25);
                        }
                    }
                }
            }
        }
        int[] frameOrder = {4, 3, 1, 0, 2};
        graphics.setClip(100, 104, 20, 22);
        graphics.setClip(0, 0, 220, 176);
        textWidth = 260;
        Resources.instance.spriteSheet.drawFrameTransformed(graphics, 74, 110, 88, 0, 0, 0);
    }

    /**
     * unlockMask bits 0 to 8 are kept as 9 one-byte flags in record 1 of the "lockinfo" store.
     */
    private static void syncLockInfo(boolean save) {
        try {
            byte[] flags = new byte[9];
            recordStore = RecordStore.openRecordStore("lockinfo", true);
            if (save) {
                for (int i = 0; i < 9; i++) {
                    if ((unlockMask & 1 << i) != 0) {
                        flags[i] = 1;
                    } else {
                        flags[i] = 0;
                    }
                }
                // setRecord needs record 1 to exist. If it does not, the exception is swallowed
                // and nothing is written.
                recordStore.setRecord(1, flags, 0, flags.length);
                return;
            }
            // Loading can only clear bits. A stored 0 locks that item, and a stored 1 leaves the
            // bit as it already was.
            if (recordStore.getNumRecords() > 0) {
                recordStore.getRecord(1, flags, 0);
                for (int i = 0; i < 9; i++) {
                    if (flags[i] == 0) {
                        unlockMask &= ~(1 << i);
                    }
                }
                return;
            }
            // With no record yet, the current mask is written as the first one.
            for (int i = 0; i < 9; i++) {
                if ((unlockMask & 1 << i) != 0) {
                    flags[i] = 1;
                } else {
                    flags[i] = 0;
                }
            }
            recordStore.addRecord(flags, 0, flags.length);
            return;
        } catch (Exception e) {
            return;
        }
    }

    private static boolean isUnlocked(int itemId) {
        // Item ids 43 to 51 map to mask bits 0 to 8, so item 45 checks bit 2. Any other id counts
        // as locked.
        if (itemId >= 43 && itemId < 52 && (unlockMask & 1 << itemId - 43) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Fixed 426-byte layout: 0 round, 1 player slot, 2 teamCount, 3-258 the 32 stat rows of 8
     * bytes, 259-290 bracket, 291 match length index, 292 save option, 293-324 slot teams, 325-329
     * flags and progress, 330-339 extra data, then 16, 16 and 11 shorts at 340, 372 and 404,
     * ending exactly at 426.
     */
    private static void packSaveData() {
        saveBuffer[0] = (byte) currentRound;
        saveBuffer[1] = (byte) playerTeam;
        saveBuffer[2] = (byte) teamCount;
        for (int i = 0; i < 32; i++) {
            System.arraycopy(teamStats[i], 0, saveBuffer, 3 + (i << 3), 8);
        }
        System.arraycopy(bracket, 0, saveBuffer, 259, 32);
        saveBuffer[291] = (byte) matchLengthIndex;
        saveBuffer[292] = (byte) saveOption;
        for (int i = 0; i < 32; i++) {
            saveBuffer[i + 293] = slotTeams[i];
        }
        if (seasonStarted) {
            saveBuffer[325] = 1;
        } else {
            saveBuffer[325] = 0;
        }
        saveBuffer[326] = savedStage;
        saveBuffer[327] = (byte) (optionEnabled ? 1 : 0);
        saveBuffer[328] = (byte) progressFirst;
        saveBuffer[329] = (byte) progressSecond;
        for (int i = 0; i < 10; i++) {
            saveBuffer[i + 330] = extraData[i];
        }
        // shorts are stored low byte first
        for (int i = 0; i < 16; i++) {
            saveBuffer[340 + (i << 1)] = (byte) firstRecords[i];
            saveBuffer[340 + (i << 1) + 1] = (byte) (firstRecords[i] >> 8);
        }
        for (int i = 0; i < 16; i++) {
            saveBuffer[372 + (i << 1)] = (byte) secondRecords[i];
            saveBuffer[372 + (i << 1) + 1] = (byte) (secondRecords[i] >> 8);
        }
        for (int i = 0; i < 11; i++) {
            saveBuffer[404 + (i << 1)] = (byte) thirdRecords[i];
            saveBuffer[404 + (i << 1) + 1] = (byte) (thirdRecords[i] >> 8);
        }
    }

    private static void saveOrLoad(boolean save, String storeName) {
        try {
            saveBuffer = new byte[426];
            recordStore = RecordStore.openRecordStore(storeName, true);
            if (save) {
                if (recordStore.getNumRecords() > 0) {
                    packSaveData();
                    recordStore.setRecord(1, saveBuffer, 0, saveBuffer.length);
                } else {
                    packSaveData();
                    recordStore.addRecord(saveBuffer, 0, saveBuffer.length);
                }
            } else if (recordStore.getNumRecords() > 0) {
                // Every offset here must mirror packSaveData. Moving one field on either side
                // shifts every later field.
                recordStore.getRecord(1, saveBuffer, 0);
                currentRound = saveBuffer[0];
                teamIds[0] = playerTeam = saveBuffer[1];
                teamCount = saveBuffer[2];
                for (int i = 0; i < 32; i++) {
                    System.arraycopy(saveBuffer, 3 + (i << 3), teamStats[i], 0, 8);
                }
                System.arraycopy(saveBuffer, 259, bracket, 0, 32);
                matchLengthIndex = saveBuffer[291];
                // Minutes become milliseconds, so 5 gives 300000. The stored index must lie within
                // matchMinutes, or the exception ends the load here.
                matchDurationMs = matchMinutes[matchLengthIndex] * 60 * 1000;
                saveOption = saveBuffer[292];
                for (int i = 0; i < 32; i++) {
                    slotTeams[i] = saveBuffer[i + 293];
                }
                seasonStarted = saveBuffer[325] == 1;
                savedStage = saveBuffer[326];
                optionEnabled = saveBuffer[327] == 1;
                progressFirst = saveBuffer[328];
                progressSecond = saveBuffer[329];
                for (int i = 0; i < 10; i++) {
                    extraData[i] = saveBuffer[i + 330];
                }
                for (int i = 0; i < 16; i++) {
                    firstRecords[i] = (short) (saveBuffer[340 + (i << 1)] & 0xff);
                    // The high byte is sign-extended before the OR and the compound assignment
                    // narrows back to short, so negative values round-trip: bytes FE FF read back
                    // as -2.
                    firstRecords[i] |= saveBuffer[340 + (i << 1) + 1] << 8;
                }
                for (int i = 0; i < 16; i++) {
                    secondRecords[i] = (short) (saveBuffer[372 + (i << 1)] & 0xff);
                    secondRecords[i] |= saveBuffer[372 + (i << 1) + 1] << 8;
                }
                for (int i = 0; i < 11; i++) {
                    thirdRecords[i] = (short) (saveBuffer[404 + (i << 1)] & 0xff);
                    thirdRecords[i] |= saveBuffer[404 + (i << 1) + 1] << 8;
                }
                // The schedule is not stored. It is rebuilt from the restored teamCount, with
                // competitionKind as it stood before the load.
                if (competitionKind > 2) {
                    allocateSchedule();
                    buildSchedule();
                }
                // Options return to their initial defaults on each successful load. gameLoaded is
                // set only when a record was actually read.
                primaryOption = 5;
                secondaryOption = 5;
                optionMode = 2;
                gameLoaded = true;
            }
            recordStore.closeRecordStore();
            saveBuffer = null;
            return;
        } catch (Exception e) {
            return;
        }
    }

    private static void allocateSchedule() {
        // Sized from teamCount, so teamCount must be set before this and before buildSchedule.
        schedule = new byte[teamCount >> 1][teamCount >> 1];
        ranking = new byte[teamCount];
    }

    /**
     * Only the first teamCount stat rows are cleared. Rows beyond keep their old bytes.
     */
    private static void resetStats() {
        currentRound = 0;
        for (int i = 0; i < teamCount; i++) {
            for (int j = 0; j < 8; j++) {
                teamStats[i][j] = 0;
            }
        }
    }

    /**
     * Only slots below teamCount are set to -1. Later slots are left unchanged.
     */
    private static void clearSlotTeams() {
        for (int i = 0; i < teamCount; i++) {
            slotTeams[i] = -1;
        }
    }

    // schedule[a][b] holds the round in which team a meets team b
    private static void buildSchedule() {
        int half = teamCount >> 1;
        for (int i = 0; i < half; i++) {
            for (int j = 0; j < half; j++) {
                schedule[i][j] = 0;
            }
        }
        // Team 0 meets team t in round t, so rounds run from 1 to half-1. Only entries above the
        // diagonal get a round; those on or below it stay 0.
        for (byte team = 1; team < half; team++) {
            schedule[0][team] = team;
        }
        for (byte team = 1; team < half - 1; team++) {
            for (int opponent = team + 1; opponent < half; opponent++) {
                // Each later pairing starts one round after the pairing above it, wraps back to 1
                // past half-1, then steps forward while an earlier team already meets this team in
                // that round. With teamCount 8 (half 4) this gives round 1: 0-1 and 2-3, round 2:
                // 0-2 and 1-3, round 3: 0-3 and 1-2.
                byte round = (byte) (schedule[team - 1][opponent] + 1);
                boolean found = false;
                while (!found) {
                    if (round > half - 1) {
                        round -= half - 1;
                    }
                    boolean clash = false;
                    for (int other = 0; other < team; other++) {
                        if (schedule[other][team] == round) {
                            clash = true;
                            round++;
                            break;
                        }
                    }
                    if (!clash) {
                        found = true;
                    }
                }
                schedule[team][opponent] = round;
            }
        }
    }

    private static void setupRoundPairs() {
        // Each pair takes a 4-byte entry, of which only the first two bytes are written. With
        // teamCount 8 that is 4 pairs in 16 bytes, which is exactly teamCount << 1, and unused
        // bytes stay -1.
        for (int i = 0; i < teamCount << 1; i++) {
            roundPairs[i] = -1;
        }
        int pairCount = 0;
        for (int group = 0; group < 2; group++) {
            for (int home = 0; home < teamCount >> 1; home++) {
                for (int away = 0; away < teamCount >> 1; away++) {
                    // Pairs are taken for the next round, currentRound + 1, while
                    // applyRoundResults plays currentRound itself.
                    if (schedule[home][away] == currentRound + 1) {
                        roundPairs[pairCount << 2] = (byte) (group == 0 ? home : home + 16);
                        roundPairs[(pairCount << 2) + 1] = (byte) (group == 0 ? away : away + 16);
                        // If the player's slot is in no pair, teamIds[1] and playerIsHome keep
                        // their previous values. The opponent graphics below then load for that
                        // earlier slot.
                        if (roundPairs[pairCount << 2] == teamIds[0]) {
                            teamIds[1] = roundPairs[(pairCount << 2) + 1];
                            playerIsHome = true;
                        } else if (roundPairs[(pairCount << 2) + 1] == teamIds[0]) {
                            teamIds[1] = roundPairs[pairCount << 2];
                            playerIsHome = false;
                        }
                        pairCount++;
                    }
                }
            }
        }
        loadTeamGraphics(1, slotTeams[teamIds[1]], 0);
    }

    private static void applyRoundResults() {
        matchCounter = 0;
        int half = teamCount >> 1;
        for (int group = 0; group < 2; group++) {
            // The second group's slots start at 16, the same offset setupRoundPairs and
            // sortStandings use.
            int base = group == 0 ? 0 : 16;
            for (int home = 0; home < half; home++) {
                for (int away = 0; away < half; away++) {
                    if (schedule[home][away] == currentRound) {
                        // Result 3 is a home win, 2 a draw and anything else an away win. The
                        // indices 5-result and result+1 make column 2 count wins, 3 draws and 4
                        // losses for either side. For example, result 3 bumps home column 2 and
                        // away column 4, and column 1 gains 3 points for a win or 1 each for a
                        // draw.
                        byte result = simulateMatch(home + base, away + base);
                        teamStats[home + base][5 - result]++;
                        teamStats[away + base][result + 1]++;
                        if (result == 3) {
                            teamStats[home + base][1] += 3;
                        } else if (result == 2) {
                            teamStats[home + base][1]++;
                            teamStats[away + base][1]++;
                        } else {
                            teamStats[away + base][1] += 3;
                        }
                    }
                }
            }
        }
    }

    private static void sortStandings() {
        int half = teamCount >> 1;
        byte[] points = new byte[teamCount];
        short[] goalDiffs = new short[teamCount];
        for (int i = 0; i < teamCount; i++) {
            ranking[i] = (byte) i;
            points[i] = teamStats[i][1];
            goalDiffs[i] = readShort(teamStats[i], 5);
        }
        for (int group = 0; group < 2; group++) {
            // Each group is sorted on its own, covering slots 0 to half-1 and 16 to 16+half-1. The
            // second range reaches arrays sized by teamCount only when teamCount is 32.
            for (int i = group == 0 ? 0 : 16; i < half + (group == 0 ? 0 : 16); i++) {
                for (int j = i + 1; j < half + (group == 0 ? 0 : 16); j++) {
                    if (points[i] < points[j] || points[i] == points[j] && goalDiffs[i] < goalDiffs[j]) {
                        byte pointsTmp = points[i];
                        points[i] = points[j];
                        points[j] = pointsTmp;
                        byte rankTmp = ranking[i];
                        ranking[i] = ranking[j];
                        ranking[j] = rankTmp;
                        short diffTmp = goalDiffs[i];
                        goalDiffs[i] = goalDiffs[j];
                        goalDiffs[j] = diffTmp;
                    }
                }
            }
        }
        for (int i = 0; i < teamCount; i++) {
            // playerRank is a position in ranking, so for the second group it starts at 16 rather
            // than 0.
            if (ranking[i] == teamIds[0]) {
                playerRank = i;
            }
        }
    }
}
