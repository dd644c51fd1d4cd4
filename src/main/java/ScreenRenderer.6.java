/**
 * Draws two scrolling list screens and keeps season data in the shared static GameState arrays. It
 * also ranks fixed three-slot record tables, picks random opponents by weight tier, fills a
 * top-ten score table, turns group standings into knockout slots and produces match scores. The
 * methods talk to each other only through GameState fields such as listData, topEntries,
 * candidateCount, qualifiedSlots, bracket and matchScores, so callers must fill those fields
 * before they draw or compute. Both list screens draw the six rows that start at
 * GameState.scrollOffset. matchIndex picks the four-short slot that computeDirection writes.
 */
public final class ScreenRenderer {

    // 列表界面：图标、名称与两列文字
    public static void drawSquadList() {
        // The header band is painted only when there is data. When listData[0] is 0, a placeholder
        // box and string 242 are drawn and the method returns before screenId or the scroll bar
        // are touched.
        if (GameState.listData[0] != 0)
            GameState.fillBox(-1, 30, 322, 22, 0x748b93, true, 0x748b93);
        if (GameState.listData[0] == 0) {
            GameState.fillBox(40, 60, 240, 100, 0x7fffffff, true, 0x7fffffff);
            GameState.drawText(GameState.graphics, GameState.getString(242), 160, 120, 2, 2, 0);
            return;
        }
        String s[] = new String[2];
        s[0] = GameState.getString(581);
        s[1] = GameState.getString(604);
        GameState.screenId = 0x2e5;
        // The scroll bar gets a fixed count of 11, with 6 as the visible row count used by the
        // loop below.
        GameState.drawScrollBar(302, 135, 68, GameState.scrollLimit(11, 6));
        for (int j1 = 0; j1 < s.length; j1++)
            GameState.drawText(GameState.graphics, s[j1], 130 + j1 * 90, 41, 2, 18, 9);

        // Each row k1 reads the pair listData[k1*2] (sprite and teamNames index) and
        // listData[k1*2+1] (key for loadText). Its y position is 75 plus 24 per visible row, so
        // the third visible row sits at y=123.
        for (int k1 = 0 + GameState.scrollOffset; k1 < GameState.scrollOffset + 6; k1++) {
            int i1 = 75 + (k1 - GameState.scrollOffset) * 24;
            GameState.fillBox(28, i1 - 10, 256, 21, 0xffffff, true, 0xd0d0d0);
            DealEngine.drawSpriteClipped(GameState.graphics, GameState.listData[k1 * 2], 35, i1 - 7);
            GameState.drawText(GameState.graphics, GameState.teamNames[GameState.listData[k1 * 2]], 61, i1, 2, 17, 0);
            // The label index is 582 + (k1+1)/3 when k1 is 0 or at least 5, and 583 for k1 1
            // through 4. So k1=0 gives 582, k1=5 gives 584 and k1=8 gives 585.
            GameState.drawText(GameState.graphics, (new StringBuffer()).append("").append(GameState.getString(582 + (k1 <= 0 || k1 >= 5 ? (k1 + 1) / 3 : 1))).toString(), 130, i1, 2, 18, 0);
            int l1 = GameState.listData[k1 * 2];
            int j2 = GameState.listData[k1 * 2 + 1];
            // When the pair's second value equals highlightKey, highlightLabel is drawn in place
            // of the loaded text.
            if (j2 == GameState.highlightKey)
                GameState.drawText(GameState.graphics, (new StringBuffer()).append("").append(GameState.highlightLabel).toString(), 206, i1, 2, 18, 0);
            else
                GameState.drawText(GameState.graphics, (new StringBuffer()).append("").append(DealEngine.loadText(l1, j2)).toString(), 206, i1, 2, 18, 0);
        }

    }

    // 从记录表中读取一条记录（类型 4/5/6 每条占 6 字节，其余每条占 2 字节）
    public static int[] loadStats(int i, int j, int type) {
        // The result always has five slots, but only indices 0, 1 and 4 are written here; slots 2
        // and 3 stay 0.
        int k = 5;
        int[] stat = new int[k];
        byte[] data = null;
        switch (type) {
            case 2:
                data = GameState.recordTable2;
                break;
            case 4:
                data = GameState.recordTable4;
                break;
            case 5:
                data = GameState.recordTable5;
                break;
            case 6:
                data = GameState.recordTable6;
                break;
        }
        // Table 2 keeps three 2-byte slots per group, so group i slot j starts at 6*i + 2*j; i=2,
        // j=1 gives byte 14. Tables 4, 5 and 6 use 6*i and ignore j.
        int l = 3 * (i * 2) + j * 2;
        if (type == 6 || type == 5 || type == 4)
            l = 6 * i;
        byte byte0 = data[l];
        byte byte1 = data[l + 1];
        // stat[0] and stat[1] both come from the first two bytes. stat[1] joins a bit field of the
        // first byte with the whole second byte.
        stat[0] = GameState.readBits(byte0, 7, 6);
        stat[1] = GameState.combineBits((byte) (GameState.readBits(byte0, 0, 0) & 0xff), byte1);
        // The four bytes at l+2 to l+5 are joined by toInt into stat[4], but only for tables 4, 5
        // and 6.
        if (type == 6 || type == 5 || type == 4)
            stat[4] = GameState.toInt(data[l + 2], data[l + 3], data[l + 4], data[l + 5]);
        return stat;
    }

    /**
     * Puts a new entry into group "type" of the table chosen by k, keeping the group at three
     * slots. l ends as the insert position 0–2, or 3 when nothing is written.
     */
    public static void insertRecord(int type, int f2, int f4, int f5, int f6, int k, int team) {
        // Input above 511 for f4 or above 31 for f5 is dropped silently, with no write and no
        // sync.
        if (f4 > 511 || f5 > 31)
            return;
        int l = 0;
        // Tables 4, 5 and 6 compare only the group's single record. If its stat[4] is at least
        // team, l becomes 3 and nothing is written; otherwise l stays 0 and the new entry goes
        // first.
        if (k == 6 || k == 5 || k == 4) {
            int ai[];
            if ((ai = loadStats(type, 0, k))[4] >= team)
                l = 3;
        } else {
            int ai1[][] = new int[3][];
            for (int i1 = 0; i1 < 3; i1++)
                ai1[i1] = loadStats(type, i1, k);

            // 找到新记录应插入的位置
            for (l = 0; l < 3; l++) {
                if (k == 1) {
                    if (f6 / 10 > ai1[l][3] / 10 && ai1[l][3] != 0)
                        continue;
                    break;
                }
                // The scan stops at the first slot whose stat[0] is below f2 or is 0, so values
                // stay in descending order and an equal value is pushed behind the new one. With
                // 90, 70, 0 and f2=80, l becomes 1.
                if (f2 < ai1[l][0] && ai1[l][0] != 0)
                    continue;
                break;
            }

        }
        // j1 is the slot width of 2 bytes for every table handled, and k1 = 6 is the byte size of
        // one group.
        int j1 = -1;
        byte abyte0[] = null;
        if (k == 5) {
            j1 = 2;
            abyte0 = GameState.recordTable5;
        }
        if (k == 2) {
            j1 = 2;
            abyte0 = GameState.recordTable2;
        } else if (k == 6) {
            j1 = 2;
            abyte0 = GameState.recordTable6;
        } else if (k == 4) {
            j1 = 2;
            abyte0 = GameState.recordTable4;
        }
        int k1 = j1 * 3;
        if (l < 3) {
            // 后移其后的记录，空出插入位置
            int l1 = type * k1 + 3 * j1 - 1;
            // Copying runs from the group's last byte downward, so each byte is read before it is
            // overwritten. For type=1 and l=0, bytes 6–9 move to 8–11: slot 0 shifts to slot 1,
            // slot 1 to slot 2, and the old slot 2 is lost.
            do {
                if (l1 <= type * k1 + (l + 1) * j1 - 1)
                    break;
                abyte0[l1] = abyte0[l1 - j1];
                l1--;
            } while (true);
            // Each table has its own writer. writeRecord2 takes no team value.
            if (k == 5)
                GameState.writeRecord5(type, l, f2, f4, team);
            else if (k == 2)
                GameState.writeRecord2(type, l, f2, f4);
            else if (k == 4)
                GameState.writeRecord4(type, l, f2, f4, team);
            else if (k == 6)
                GameState.writeRecord6(type, l, f2, f4, team);
            // recordMarks keeps three marks per group in step with the shifted slots, and the new
            // slot gets the mark 31.
            for (int i2 = 2; i2 > l; i2--)
                GameState.recordMarks[type * 3 + i2] = GameState.recordMarks[type * 3 + i2 - 1];

            GameState.recordMarks[type * 3 + l] = 31;
            // The store is synced only when an entry was inserted.
            GameLogic.syncRecordStore(true);
        }
    }

    /**
     * 收集权重落在 tierRange 对应区间内的编号；tierRange 小于 5 时只查 skipTeamIdx 这一组。
     */
    private static int[] collectByTier(int tierRange, int skipTeamIdx) {
        // candidateCount is not reset here. Each call returns a new 200-slot array, but writes its
        // matches starting at the current count, then raises that count.
        int cand[] = new int[200];
        for (int i = 0; i < 5; i++) {
            // From tierRange 5 upward all five leagueRanges pairs (start, exclusive end) are
            // scanned; below 5 only pair skipTeamIdx is scanned.
            if (tierRange >= 5 || i == skipTeamIdx) {
                for (int j = GameState.leagueRanges[i * 2]; j < GameState.leagueRanges[i * 2 + 1]; j++) {
                    // applyValue runs for every id, including the one skipped next, before
                    // getTierWeight(0) is read for it.
                    DealEngine.applyValue(0, j, 0);
                    // The id equal to the low byte of profile[22] is never a candidate.
                    if (j == (GameState.profile[22] & 0xff))
                        continue;
                    int w = getTierWeight(0) / 2;
                    boolean match;
                    // Tiers pair up into bands of 10 on w: 0–2 need w≤10, 3–4 need 11–20, 5–6 need
                    // 21–30, 7–8 need 31–40, 9–10 need 41–50, and higher tiers need w above 50.
                    // For example, w=25 matches only tiers 5 and 6.
                    switch (tierRange) {
                        case 0:
                        case 1:
                        case 2:
                            match = (w <= 10);
                            break;
                        case 3:
                        case 4:
                            match = (w <= 20 && w > 10);
                            break;
                        case 5:
                        case 6:
                            match = (w <= 30 && w > 20);
                            break;
                        case 7:
                        case 8:
                            match = (w <= 40 && w > 30);
                            break;
                        case 9:
                        case 10:
                            match = (w <= 50 && w > 40);
                            break;
                        default:
                            match = (w > 50);
                            break;
                    }
                    if (match)
                        cand[GameState.candidateCount++] = j;
                }
            }
        }
        return cand;
    }

    /**
     * Chooses the number of opponents and their ids from a tier. The tier comes from the current
     * weight, a factor taken from profile[30] and a fame level. It fills opponentIds and
     * opponentNames.
     */
    public static void pickOpponents() {
        // val is five times the weight, so a weight of 9 gives 45.
        int val = getTierWeight(0) * 10 / 2;
        int i = 0;

        // Values 0–2 of profile[30] give 150, 3 gives 75, 4 gives 100, and any other value leaves
        // i at 0.
        switch (GameState.profile[30]) {
            case 0:
                i = 150;
                break;
            case 1:
                i = 150;
                break;
            case 2:
                i = 150;
                break;
            case 3:
                i = 75;
                break;
            case 4:
                i = 100;
                break;
        }

        int j = 0;
        int k = -1;
        int i1 = 0;
        // k stays -1 unless the loop breaks. A found k gives fame level 5 when below 3, else 4.
        for (; i1 < GameState.topEntries.length; i1++) {
            if (GameState.topEntries[1] != GameState.profile[22] || GameState.topEntries[2] != GameState.profile[31])
                continue;
            k = i1;
            break;
        }

        // With k below 0, fame is the count-weighted average of fameStats[1..3][1], with the
        // counts in [x][0]. Above 600 gives 3, above 500 gives 2, otherwise 1, and no counts at
        // all gives 1. Counts 1, 1, 0 with values 700 and 400 average 550, which gives 2.
        int currentHomeFame = (k < 0)
                ? ((GameState.fameStats[1][0] + GameState.fameStats[2][0] + GameState.fameStats[3][0]) > 0
                ? (i1 = (GameState.fameStats[1][1] * GameState.fameStats[1][0]
                + GameState.fameStats[2][1] * GameState.fameStats[2][0]
                + GameState.fameStats[3][1] * GameState.fameStats[3][0])
                / (GameState.fameStats[1][0] + GameState.fameStats[2][0] + GameState.fameStats[3][0])) > 600
                ? 3
                : i1 > 500
                ? 2
                : 1
                : 1)
                : k < 3 ? 5 : 4;

        GameState.candidateCount = 0;
        // i*val/10000 is rounded, with a remainder above 5000 rounding up. For i=150 and val=45,
        // 6750 gives 0+1, and fame 2 makes tier 3.
        i1 = (i * val) / 10000 + currentHomeFame + (((i * val) % 10000 <= 5000) ? 0 : 1);
        k = GameState.profile[30];

        // k is reused here as the league group passed to collectByTier.
        int ai[] = collectByTier(i1, k);
        // With fewer than 3 candidates the search widens with tiers 4 and then 6. candidateCount
        // keeps growing across both calls, and ai becomes the array returned by the tier-6 call.
        if (GameState.candidateCount < 3) {
            collectByTier(4, k);
            ai = collectByTier(6, k);
        }
        int l1;
        // Tiers below 5 always give 2 opponents; higher tiers take a random count from
        // randomRange(2, 5).
        GameState.opponentIds = new int[l1 = i1 < 5 ? 2 : randomRange(2, 5)];
        GameState.opponentNames = new String[l1];
        int ai2[] = new int[l1];
        // 随机抽取互不重复的候选
        for (k = 0; k < l1; k++) {
            int i2 = randomRange(0, GameState.candidateCount - k);
            for (; !GameState.notIn(ai[i2], ai2); i2 = randomRange(0, GameState.candidateCount - k))
                ;
            ai2[k] = ai[i2];
            GameState.opponentIds[k] = ai2[k];
            GameState.opponentNames[k] = GameState.nameOf(GameState.opponentIds[k]);
            ai[i2] = ai[(GameState.candidateCount - k) - 1];
        }

    }

    /**
     * 绘制排行榜：名次、名称与得分
     */
    public static void drawSummary() {
        // Unlike drawSquadList, the header band and the placeholder box are always painted, even
        // when there is data.
        GameState.fillBox(-1, 30, 322, 22, 0x748b93, true, 0x748b93);
        GameState.fillBox(40, 60, 240, 100, 0x7fffffff, true, 0x7fffffff);
        if (GameState.listData[0] == 0) {
            GameState.drawText(GameState.graphics, GameState.getString(242), 160, 120, 2, 2, 0);
            return;
        }
        String s[] = new String[3];
        s[0] = GameState.getString(601);
        s[1] = GameState.getString(604);
        s[2] = GameState.getString(610);
        GameState.screenId = 0x2e5;
        int j = 0;
        // topEntries holds ten triples of (score, team slot, member). Only triples whose score is
        // not -1 are counted for the scroll bar.
        for (int i = 0; i < GameState.topEntries.length; i++)
            if (i % 3 == 0 && GameState.topEntries[i] != -1)
                j++;

        GameState.drawScrollBar(160, 135, 72, GameState.scrollLimit(j, 6));
        for (int k = 0; k < 3; k++)
            GameState.drawText(GameState.graphics, s[k], 123 + k * 74, 41, 2, 18, 9);

        for (int l = 0 + GameState.scrollOffset; l < GameState.scrollOffset + 6; l++) {
            int k1 = 75 + (l - GameState.scrollOffset) * 24;
            // The first -1 score ends drawing, because assignScores resets the whole table to -1
            // and inserts from the front.
            if (GameState.topEntries[l * 3] == -1)
                return;
            GameState.fillBox(15, k1 - 10, 290, 21, 0xffffff, true, 0xd0d0d0);
            DealEngine.drawSpriteClipped(GameState.graphics, GameState.teamIds[GameState.topEntries[l * 3 + 1]], 28, k1 - 7);
            GameState.drawText(GameState.graphics, GameState.teamNames[GameState.teamIds[GameState.topEntries[l * 3 + 1]]], 54, k1, 2, 17, 0);
            GameState.drawText(GameState.graphics, (new StringBuffer()).append("").append(l + 1).toString(), 123, k1, 2, 18, 0);
            String s1 = DealEngine.loadText(GameState.teamIds[GameState.topEntries[l * 3 + 1]], GameState.topEntries[l * 3 + 2]);
            // The user's own entry shows the name from customNames instead of the loaded text.
            if (GameState.topEntries[l * 3 + 1] == GameState.userTeam[0] && GameState.topEntries[l * 3 + 2] == GameState.profile[31])
                s1 = GameState.customNames[0][GameState.profile[31]];
            GameState.drawText(GameState.graphics, s1, 191, k1, 2, 18, 0);
            GameState.drawText(GameState.graphics, (new StringBuffer()).append("").append(GameState.topEntries[l * 3]).toString(), 267, k1, 2, 18, 0);
        }

    }

    // --- helpers for assignScores ---

    private static int calcRating(int f2, int f4) {
        // Loads record 1 for (f2, f4), then reads from it the value whose length recordLength(1,
        // 0) gives.
        GameState.loadRecord(1, f2, f4);
        return GameLogic2.readRecordByte(1, 0, GameState.recordLength(1, 0));
    }

    /**
     * 计算得分并填入前十名列表
     */
    public static void assignScores() {
        // Scoring is skipped when the result of the previous round (roundNumber-1) is already
        // nonzero.
        if (GameState.roundResults[(GameState.roundNumber - 1) * 2] != 0)
            return;
        try {
            GameState.matchIndex = 0;
            // 12 teams are scored, or 20 with extendedLeague.
            int i = !GameState.extendedLeague ? 12 : 20;
            // All 30 cells, ten triples, are reset to -1, so empty slots lose every score
            // comparison below.
            for (int j = 0; j < 30; j++)
                GameState.topEntries[j] = -1;

            GameState.topThreshold = 0;
            for (int k = 0; k < i; k++) {
                // Teams whose record columns 2–4 add up to 0 are skipped, which also keeps the
                // division below from dividing by zero.
                int i1 = GameState.teamRecords[k][2] + GameState.teamRecords[k][3] + GameState.teamRecords[k][4];
                if (i1 == 0)
                    continue;
                // The division truncates before the multiplication, so 10 points over 4 gives
                // 2*60=120, not 150.
                int l1 = ((GameState.teamStats[k][1] / i1) * 60);
                int j2 = 0;
                // Other teams check 11 members; the user's team checks squadSizes[0] members.
                int i3 = 11;
                if (GameState.userTeam[0] == k)
                    i3 = GameState.squadSizes[0];
                for (int l3 = 0; l3 < i3 && (j2 <= 2 || GameState.userTeam[0] == k); l3++) {
                    if (j2 > 2 && l3 != Unit.selectedIndex)
                        continue;
                    int i4 = calcRating(GameState.teamIds[k], l3);
                    if (l3 == Unit.selectedIndex && GameState.userTeam[0] == k) {
                        short word0 = GameState.primaryStats[1][GameState.profile[31]];
                        short word1 = GameState.secondaryStats[1][GameState.profile[31]];
                        int k3 = GameState.fameStats[GameState.roundResults[2 * (GameState.roundNumber - 1)] + 1][1];
                        int k4;
                        // The user's selected member scores l1 + i4/2 + 5*(word0+word1) +
                        // 12*k3/100. For example, 120 + 80/2 + 5*6 + 12*500/100 = 250. Scores at
                        // or below topThreshold are skipped.
                        if ((k4 = l1 + i4 / 2 + (word0 + word1) * 5 + (12 * k3) / 100) <= GameState.topThreshold)
                            continue;
                        // The first of ten slots holding a lower score gets the entry, so the
                        // table stays in descending order and ties keep the earlier entry ahead.
                        for (int i5 = 0; i5 < 10; i5++) {
                            if (k4 <= GameState.topEntries[i5 * 3])
                                continue;
                            GameLogic2.insertTopEntry(i5, k4, k, GameState.profile[31]);
                            j2++;
                            break;
                        }

                        continue;
                    }
                    // Other members count only with a rating strictly between 70 and 85.
                    if (i4 <= 70 || i4 >= 85)
                        continue;
                    int j4;
                    // Other members score l1 + i4 + 2*i1. For example, 120 + 80 + 2*4 = 208.
                    if ((j4 = l1 + i4 + 2 * i1) <= GameState.topThreshold)
                        continue;
                    for (int j5 = 0; j5 < 10; j5++) {
                        if (j4 <= GameState.topEntries[j5 * 3])
                            continue;
                        GameLogic2.insertTopEntry(j5, j4, k, l3);
                        j2++;
                        break;
                    }

                }

            }

        } catch (Exception exception) {
            // Any exception ends scoring silently, leaving topEntries filled only up to that
            // point.
            return;
        }
    }

    // 小组赛结束后排出各组名次并分配淘汰赛对阵
    static void arrangeRound() {
        // Runs only in round (groupSize-1)*2, where groupSize is the team count over the group
        // count. A pair (24, 4) gives groups of 6 and round 10.
        if (GameState.roundNumber != (GameState.groupConfig[2 * GameState.groupConfigIndex] / GameState.groupConfig[2 * GameState.groupConfigIndex + 1] - 1) * 2)
            return;
        for (int i = 0; i < GameState.groupLeaders.length; i++)
            GameState.groupLeaders[i] = false;

        GameState.groupsFinished = true;
        int groupSize = GameState.groupConfig[2 * GameState.groupConfigIndex] / GameState.groupConfig[2 * GameState.groupConfigIndex + 1];
        int groupCount = GameState.groupConfig[2 * GameState.groupConfigIndex + 1];
        int points[] = new int[groupCount];
        int goalDiff[] = new int[groupCount];
        int userSeed = -1;
        for (int g = 0; g < groupCount; g++) {
            // The points and the goal difference at short offset 5 are copied per member, with
            // slot g*groupSize+m.
            byte groupPoints[] = new byte[groupSize];
            short groupDiff[] = new short[groupSize];
            for (int m = 0; m < groupSize; m++) {
                groupPoints[m] = GameState.teamStats[g * groupSize + m][1];
                groupDiff[m] = ScreenController.readShort(GameState.teamStats[g * groupSize + m], 5);
            }
            // order covers six members, so groupSize must not be larger than 6.
            byte order[] = {0, 1, 2, 3, 4, 5};
            for (int m = 0; m < groupSize; m++) {
                for (int n = m + 1; n < groupSize; n++) {
                    // A descending exchange sort on points, then goal difference. All three arrays
                    // are swapped together, so order always tracks which member holds each place.
                    if (groupPoints[m] < groupPoints[n] || groupPoints[m] == groupPoints[n] && groupDiff[m] < groupDiff[n]) {
                        byte b1 = groupPoints[m];
                        groupPoints[m] = groupPoints[n];
                        groupPoints[n] = (byte) b1;
                        byte b2 = order[m];
                        order[m] = order[n];
                        order[n] = (byte) b2;
                        short s1 = groupDiff[m];
                        groupDiff[m] = groupDiff[n];
                        groupDiff[n] = (short) s1;
                    } else if (groupPoints[m] == groupPoints[n] && groupDiff[m] == groupDiff[n] && order[m] > order[n]) {
                        // 积分和净胜球相同时按种子顺序决定先后
                        int posM = -1;
                        // A team missing from seedOrder keeps position -1. The team found later in
                        // seedOrder moves behind.
                        int posN = -1;
                        int p = 0;
                        while (p < GameState.seedOrder.length) {
                            if (GameState.teamIds[GameState.conferenceIndex * 6 + order[m]] == GameState.seedOrder[p])
                                posM = p;
                            else if (GameState.teamIds[GameState.conferenceIndex * 6 + order[n]] == GameState.seedOrder[p])
                                posN = p;
                            if (posM != -1 && posN != -1)
                                break;
                            p++;
                        }
                        if (posM > posN) {
                            byte b1 = groupPoints[m];
                            groupPoints[m] = groupPoints[n];
                            groupPoints[n] = (byte) b1;
                            byte b2 = order[m];
                            order[m] = order[n];
                            order[n] = (byte) b2;
                            short s1 = groupDiff[m];
                            groupDiff[m] = groupDiff[n];
                            groupDiff[n] = (short) s1;
                        }
                    }
                }
            }
            // If the user's slot lies in this group, the user goes through only as winner or
            // runner-up. userSeed is then g for a winner, or groupCount+g for a runner-up.
            if (g * groupSize <= GameState.userSlot && GameState.userSlot <= g * groupSize + groupSize - 1) {
                if (order[0] + g * groupSize != GameState.userSlot && order[1] + g * groupSize != GameState.userSlot) {
                    GameState.userEliminated = true;
                } else {
                    userSeed = (order[0] + g * groupSize == GameState.userSlot ? 0 : groupCount) + g;
                    GameState.userEliminated = false;
                }
            }
            // qualifiedSlots holds the winners in its first groupCount entries and the runners-up
            // in the next groupCount.
            GameState.qualifiedSlots[g] = (byte) (order[0] + g * groupSize);
            GameState.qualifiedSlots[groupCount + g] = (byte) (order[1] + g * groupSize);
            // The runner-up's points and goal difference are kept for ranking across groups.
            points[g] = GameState.teamStats[g * groupSize + order[1]][1];
            goalDiff[g] = ScreenController.readShort(GameState.teamStats[g * groupSize + order[1]], 5);
            // When the group's sixth id is not -3, the runner-up loses 6 points if the last-placed
            // team has under 4 points, else 4, and it also loses 2 goal difference. 14 points
            // against a last team on 3 leaves 8.
            if (GameState.teamIds[g * groupSize + 5] != -3) {
                // order[5] is the last-placed member after the sort.
                if (GameState.teamStats[g * groupSize + order[5]][1] < 4)
                    points[g] -= 6;
                else
                    points[g] -= 4;
                goalDiff[g] -= 2;
            }
        }
        // 对各组第二名排序
        byte seeds[] = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17};
        // Only runner-up positions groupCount to 2*groupCount-1 are sorted. points and goalDiff
        // are indexed m-groupCount and swap together with seeds and qualifiedSlots.
        for (int m = groupCount; m < groupCount * 2; m++) {
            for (int n = m + 1; n < groupCount * 2; n++) {
                if (points[m - groupCount] < points[n - groupCount] || points[m - groupCount] == points[n - groupCount] && goalDiff[m - groupCount] < goalDiff[n - groupCount]) {
                    int tmpPoints = points[m - groupCount];
                    points[m - groupCount] = points[n - groupCount];
                    points[n - groupCount] = tmpPoints;
                    byte tmpSeed = seeds[m];
                    seeds[m] = seeds[n];
                    seeds[n] = (byte) tmpSeed;
                    int tmpDiff = goalDiff[m - groupCount];
                    goalDiff[m - groupCount] = goalDiff[n - groupCount];
                    goalDiff[n - groupCount] = tmpDiff;
                    int tmpSlot = GameState.qualifiedSlots[m];
                    GameState.qualifiedSlots[m] = GameState.qualifiedSlots[n];
                    GameState.qualifiedSlots[n] = (byte) tmpSlot;
                }
            }
        }
        // The best runner-up's group number is its slot divided by groupSize; slot 14 with groups
        // of 6 flags group 2.
        GameState.groupLeaders[GameState.qualifiedSlots[groupCount] / groupSize] = true;
        for (int r = 0; r < GameState.bracket.length; r++)
            for (int c = 0; c < GameState.bracket[r].length; c++)
                GameState.bracket[r][c] = -1;

        // userSeed is replaced by the seeds entry at its index.
        if (userSeed != -1)
            userSeed = seeds[userSeed];
        GameState.userBracketPos = -1;
        // Runners-up from the second-best on each get a random free row in column
        // m/(groupCount+5). For 4 groups, m runs 5–7, all in column 0. userBracketPos stores row*2
        // + column.
        for (int m = groupCount + 1; m < groupCount * 2; m++) {
            int row;
            do {
                row = randomRange(0, 3);
            } while (GameState.bracket[row][m / (groupCount + 5)] != -1);
            GameState.bracket[row][m / (groupCount + 5)] = GameState.qualifiedSlots[m];
            if (GameState.qualifiedSlots[m] == GameState.userSlot)
                GameState.userBracketPos = row * 2 + m / (groupCount + 5);
        }

        // A userSeed above groupCount sets playoffFlag and keeps the bracket position just set.
        if (userSeed > groupCount) {
            GameState.playoffFlag = true;
            return;
        }
        GameState.userBracketPos = -1;
        for (int r = 0; r < GameState.bracket.length; r++) {
            // For each row a random side is picked, and the runner-up found on the other side has
            // its qualifiedSlots entry cleared to -1.
            int side = randomRange(0, 1);
            for (int m = groupCount + 1; m < groupCount * 2; m++) {
                if (GameState.bracket[r][1 - side] == GameState.qualifiedSlots[m]) {
                    GameState.qualifiedSlots[m] = -1;
                    break;
                }
            }
        }
    }

    // 计算一场比赛的比分并返回结果（1、2 或 3）
    static byte computeDirection(int i, int j) {
        // When the user plays, the real score from MatchState is stored: team i's goals go in
        // column 2 and team j's in column 3.
        if (i == GameState.userSlot || j == GameState.userSlot) {
            GameState.matchScores[GameState.matchIndex * 4] = (short) i;
            GameState.matchScores[GameState.matchIndex * 4 + 1] = (short) j;
            int l;
            if (i == GameState.userSlot) {
                GameState.matchScores[GameState.matchIndex * 4 + 2] = (short) MatchState.userSide.score;
                GameState.matchScores[GameState.matchIndex * 4 + 3] = (short) MatchState.rivalSide.score;
            } else {
                GameState.matchScores[GameState.matchIndex * 4 + 3] = (short) MatchState.userSide.score;
                GameState.matchScores[GameState.matchIndex * 4 + 2] = (short) MatchState.rivalSide.score;
            }
            if (!GameState.secondLeg) {
                // In a first leg the user's outcome is mirrored with 4 - x when the user is team
                // j, so 1 and 3 swap and 2 stays.
                return (byte) (l = i != GameState.userSlot
                        ? 4 - GameState.userOutcome
                        : GameState.userOutcome);
            }
            l = 0;
            if (GameState.userSlot == i) {
                // In a second leg, 3 means team i is through and 1 means team j is through, judged
                // by isFirstPlayerAhead from the user's side.
                if (DealEngine.isFirstPlayerAhead())
                    l = 3;
                else
                    l = 1;
            } else if (DealEngine.isFirstPlayerAhead())
                l = 1;
            else
                l = 3;
            return (byte) l;
        }
        GameState.matchScores[GameState.matchIndex * 4] = (short) i;
        GameState.matchScores[GameState.matchIndex * 4 + 1] = (short) j;
        int ai[];
        (ai = new int[2])[0] = GameState.teamStats[i][0];
        ai[1] = GameState.teamStats[j][0];
        int i1 = (ai[0] + ai[1]) / 2;
        int i2 = ai[0] >= ai[1] ? 0 : 1;
        int j2;
        // The stronger side's base goals are its lead over the mean divided by 3, at least 1. 60
        // against 40 gives 10/3 = 3, then adds randomRange(-2, 2) with a floor of 0; the weaker
        // side gets randomRange(0, 2).
        if ((j2 = (ai[i2] - i1) / 3) == 0)
            j2 = 1;
        int i3 = j2 + randomRange(-2, 2);
        if (i3 < 0)
            i3 = 0;
        int k2 = randomRange(0, 2);
        // The stronger side's goals go to column 2 when team i is stronger, else to column 3.
        GameState.matchScores[GameState.matchIndex * 4 + 2] = (short) (i2 == 0 ? i3 : k2);
        GameState.matchScores[GameState.matchIndex * 4 + 3] = (short) (i2 == 0 ? k2 : i3);
        if (GameState.secondLeg) {
            int l2 = 0;
            int j3 = 0;
            // 与首回合净胜球相同时给一方加一球
            if (GameState.matchScores[GameState.matchIndex * 4 + 3] - GameState.matchScores[GameState.matchIndex * 4 + 2] == GameState.firstLegScores[GameState.matchIndex * 4 + 3] - GameState.firstLegScores[GameState.matchIndex * 4 + 2])
                GameState.matchScores[GameState.matchIndex * 4 + 2 + randomRange(0, 2)]++;
            // The aggregate pairs first-leg column 2 with this match's column 3, and first-leg
            // column 3 with column 2. A tie on aggregate is settled by comparing the column 3
            // minus column 2 difference of this match with that of the first leg.
            int i4 = GameState.firstLegScores[GameState.matchIndex * 4 + 2] + GameState.matchScores[GameState.matchIndex * 4 + 3];
            int l4 = GameState.firstLegScores[GameState.matchIndex * 4 + 3] + GameState.matchScores[GameState.matchIndex * 4 + 2];
            int j5 = GameState.matchScores[GameState.matchIndex * 4 + 3] - GameState.matchScores[GameState.matchIndex * 4 + 2];
            int k5 = GameState.firstLegScores[GameState.matchIndex * 4 + 3] - GameState.firstLegScores[GameState.matchIndex * 4 + 2];
            if (i4 > l4 || i4 == l4 && j5 > k5)
                return 3;
            else
                return 1;
        }
        // 3 means team i won, 1 means team j won and 2 means a draw. For example, a stronger team
        // j scoring more returns 1.
        if (i3 > k2)
            return (byte) (i2 == 0 ? 3 : 1);
        if (i3 == k2)
            return 2;
        else
            return (byte) (i2 == 0 ? 1 : 3);
    }

}
