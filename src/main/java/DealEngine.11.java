import javax.microedition.rms.RecordStore;

import config.OptionFlags;

public final class DealEngine {

    /**
     * true writes lockMask to record 1 as one byte per bit for 21 bits; false loads lockMask from
     * record 1, or creates that record from the current mask if the store is empty. Errors are
     * swallowed and the store is closed in every case.
     */
    static void syncLockInfo(boolean p_iscommit) {

        byte[] data = new byte[21];

        try {
            GameState.recordStore = RecordStore.openRecordStore("lockinfo", true);
            // Commit uses setRecord(1) only, so record 1 must already exist from an earlier init.
            if (p_iscommit) { //commit
                for (int i = 0; i < 21; i++) {
                    if ((GameState.lockMask & (1 << i)) != 0) {
                        data[i] = (byte) 1;
                    } else {
                        data[i] = (byte) 0;
                    }
                }
                GameState.recordStore.setRecord(1, data, 0, data.length);
            } else { //init
                if (GameState.recordStore.getNumRecords() > 0) {
                    GameState.recordStore.getRecord(1, data, 0);
                    GameState.lockMask = 0;
                    for (int i = 0; i < 21; i++) {
                        // Only bytes equal to 1 set a bit; any other value leaves it clear.
                        if (data[i] == 1) {
                            GameState.lockMask |= (1 << i);
                        }
                    }
                } else {
                    for (int i = 0; i < 21; i++) {
                        if ((GameState.lockMask & (1 << i)) != 0) {
                            data[i] = (byte) 1;
                        } else {
                            data[i] = (byte) 0;
                        }
                    }
                    GameState.recordStore.addRecord(data, 0, data.length);
                }
            }
        } catch (Exception e) {
        } finally {
            try {
                GameState.recordStore.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Fills saveBuffer in a fixed order that unpackState reads back field for field; with 32 teams
     * and no custom byte the fields end at 493 bytes, matching 7 + 486 in transferGame.
     */
    private static void packState() {

        // Each roster team takes 8 stat bytes and one 2-byte time, so 58 teams add 26 * 10 = 260
        // bytes to the layout.
        int numRoster = 32;
        if (GameState.cupMode >= 5 && GameState.cupMode < 8) {
            numRoster = 58;
        }
        if (GameState.cupType == 8) {
            numRoster = 58;
        }

        GameState.saveBuffer[0] = (byte) GameState.currentRound;
        GameState.saveBuffer[1] = (byte) GameState.playerTeam;
        GameState.saveBuffer[2] = (byte) GameState.teamCount;

        int seat = 0;
        int soundsConfig = 0;
        for (int i = 0; i < OptionFlags.flags.length; i++) {
            soundsConfig |= (OptionFlags.flags[i] ? (1 << i) : 0);
        }
        GameState.saveBuffer[3] = (byte) (soundsConfig & 0x000000FF);
        GameState.saveBuffer[4] = (byte) ((soundsConfig >> 8) & 0x000000FF);
        // 21 option bits over three bytes, 8 + 8 + the low 5 of byte 5, so flags past index 20 are
        // not kept.
        GameState.saveBuffer[5] = (byte) ((soundsConfig >> 16) & 0x0000001F);

        seat = 6;

        if (GameState.customCup) {
            // Mode and level share one byte as nibbles, so each survives only in 0..15.
            GameState.saveBuffer[seat] = (byte) (((GameState.cupMode << 4) & 0x000000F0) + (GameState.cupLevel & 0x0F));
            seat++;
        }

        //roster
        for (int i = 0; i < numRoster; i++) {
            System.arraycopy(GameState.teamStats[i], 0, GameState.saveBuffer, seat + i * 8, 8);
        }
        //players
        seat += numRoster * 8;
        for (int i = 0; i < 32; i++) {
            // Shorts are stored low byte first; 0x1234 becomes 0x34, 0x12.
            GameState.saveBuffer[seat + i * 2] = (byte) (GameState.players[i] & 0x00FF);
            GameState.saveBuffer[seat + i * 2 + 1] = (byte) ((GameState.players[i] & 0xFF00) >> 8);
        }
        seat += 64;
        //gt
        GameState.saveBuffer[seat++] = (byte) GameState.gameTimeIndex;
        GameState.saveBuffer[seat++] = (byte) GameState.timeSetting;
        //ct
        for (int i = 0; i < numRoster; i++) {
            GameState.saveBuffer[seat + i * 2] = (byte) (GameState.teamTimes[i] & 0x00FF);
            GameState.saveBuffer[seat + i * 2 + 1] = (byte) ((GameState.teamTimes[i] & 0xFF00) >> 8);
        }
        seat += numRoster * 2;
        //transfer, r1, r2, exhib, arena
        GameState.saveBuffer[seat++] = (byte) (GameState.transfer ? 1 : 0);
        GameState.saveBuffer[seat++] = GameState.ruleOne;
        GameState.saveBuffer[seat++] = (byte) (GameState.ruleTwo ? 1 : 0);
        GameState.saveBuffer[seat++] = (byte) GameState.exhibition;
        GameState.saveBuffer[seat++] = (byte) GameState.arena;
        //NT, NR, BO
        for (int i = 0; i < 10; i++) {
            GameState.saveBuffer[seat + i] = GameState.calendar[0][i];
        }
        seat += 10;

        for (int i = 0; i < 16; i++) {
            GameState.saveBuffer[seat + 2 * i] = (byte) (GameState.statsNT[0][i] & 0x00FF);
            GameState.saveBuffer[seat + 2 * i + 1] = (byte) ((GameState.statsNT[0][i] & 0xFF00) >> 8);
        }
        seat += 32;
        for (int i = 0; i < 16; i++) {
            GameState.saveBuffer[seat + 2 * i] = (byte) (GameState.statsNR[0][i] & 0x00FF);
            GameState.saveBuffer[seat + 2 * i + 1] = (byte) ((GameState.statsNR[0][i] & 0xFF00) >> 8);
        }
        seat += 32;
        for (int i = 0; i < 11; i++) {
            GameState.saveBuffer[seat + 2 * i] = (byte) (GameState.statsBO[0][i] & 0x00FF);
            GameState.saveBuffer[seat + 2 * i + 1] = (byte) ((GameState.statsBO[0][i] & 0xFF00) >> 8);
        }
        seat += 22;

        if (GameState.cupMode == 11) {
            GameState.saveBuffer[seat++] = (byte) GameState.wonderLevel;
            GameState.saveBuffer[seat++] = (byte) (GameState.wonderHard ? 1 : 0);
            GameState.saveBuffer[seat++] = (byte) (GameState.wonderTimed ? 1 : 0);
            System.arraycopy(GameState.wonderBoard, 0, GameState.saveBuffer, seat, GameState.wonderBoard.length);
            // The tail starts at a fixed offset, 7 + 762 + board length, whatever the earlier
            // fields used, so the board must end before it; transferGame sizes the buffer as that
            // offset plus 10, 19, 9 and 33 bytes.
            seat = 7 + 762 + GameState.wonderBoard.length;
            if (GameState.wonderSelection != -1) {
                GameState.saveBuffer[seat++] = (byte) GameState.wonderSelection;
            } else {
                // 99 stands for no selection; on load any value above 7 reads back as -1.
                GameState.saveBuffer[seat++] = 99;
            }
            for (int i = 0; i < GameState.wonderDone.length; i++) {
                GameState.saveBuffer[seat++] = (byte) (GameState.wonderDone[i] ? 1 : 0);
            }
            if (GameState.hintActive) {
                GameState.saveBuffer[seat++] = 0x01;
                for (int i = 0; i < GameState.hintCells.length; i++) {
                    GameState.saveBuffer[seat++] = (byte) GameState.hintCells[i];
                }
            } else {
                // Inactive hint blocks are still written at full length, as zeros, so the bytes
                // after them keep their offsets.
                GameState.saveBuffer[seat++] = 0x00;
                for (int i = 0; i < GameState.hintCells.length; i++) {
                    GameState.saveBuffer[seat++] = 0x00;
                }
            }
            if (GameState.hintBoardActive) {
                GameState.saveBuffer[seat++] = 0x01;
                for (int i = 0; i < 8; i++) {
                    GameState.saveBuffer[seat++] = (byte) GameState.hintPairs[i / 2][i % 2];
                }
            } else {
                GameState.saveBuffer[seat++] = 0x00;
                for (int i = 0; i < 8; i++) {
                    GameState.saveBuffer[seat++] = 0x00;
                }
            }
            // ruleTwo is stored a second time here, as 1 only together with an active hint board;
            // unpackState lets this byte override the earlier one.
            if (GameState.hintBoardActive && GameState.ruleTwo) {
                GameState.saveBuffer[seat++] = 0x01;
                for (int i = 0; i < 32; i++) {
                    GameState.saveBuffer[seat++] = (byte) GameState.hintScores[i];
                }
            } else {
                GameState.saveBuffer[seat++] = 0x00;
                for (int i = 0; i < 32; i++) {
                    GameState.saveBuffer[seat++] = 0x00;
                }
            }
        }

        if (GameState.cupMode > 5 && GameState.cupMode != 11) {
            for (int i = 0; i < 16; i++) {
                // Last field, so seat is not advanced.
                GameState.saveBuffer[seat + i] = (byte) (GameState.cupResults[i]);
            }
        }
    }

    /**
     * The layout is chosen from the current cupMode, cupType and customCup, not from the buffer,
     * so these must match the values packState used or every offset after byte 6 shifts.
     */
    private static void unpackState() {
        // Bytes are signed, so a round stored as -1 reads back as -1, which transferGame tests.
        GameState.currentRound = GameState.saveBuffer[0];
        GameState.matchTeams[0] = GameState.playerTeam = GameState.saveBuffer[1];

        GameState.teamCount = GameState.saveBuffer[2];

        int numRoster = 32;
        if (GameState.cupMode >= 5 && GameState.cupMode < 8) {
            numRoster = 58;
        }
        if (GameState.cupType == 8) {
            numRoster = 58;
        }

        int seat = 0;
        // Shifting a signed byte sign-extends it; the masks keep only the intended 8 or 5 bits.
        int soundsConfig = (((int) (GameState.saveBuffer[5] << 16)) & 0x001F0000) | (((int) (GameState.saveBuffer[4] << 8)) & 0x0000FF00) | ((GameState.saveBuffer[3]) & 0x000000FF);

        seat = 6;
        for (int i = 0; i < OptionFlags.flags.length; i++) {
            OptionFlags.flags[i] = ((soundsConfig & (1 << i)) != 0);
        }
        if (GameState.customCup) {
            // Read into savedCupMode and savedCupLevel, leaving cupMode as it is for the rest of
            // the layout.
            GameState.savedCupMode = (GameState.saveBuffer[seat] >> 4) & 0x0F;
            GameState.savedCupLevel = (GameState.saveBuffer[seat] & 0x0F);
            seat++;
        }
        //roster
        for (int i = 0; i < numRoster; i++) {
            System.arraycopy(GameState.saveBuffer, seat + i * 8, GameState.teamStats[i], 0, 8);
        }
        //players
        seat += 8 * numRoster;
        for (int i = 0; i < 32; i++) {
            GameState.players[i] = (short) (GameState.saveBuffer[seat + i * 2] & 0x00FF);
            GameState.players[i] |= (short) ((GameState.saveBuffer[seat + i * 2 + 1] << 8) & 0xFF00);
        }
        seat += 64;

        //gt
        if (!GameState.timeLocked) {
            GameState.gameTimeIndex = GameState.saveBuffer[seat++];
            GameState.gameTimeMillis = GameState.gameTimes[GameState.gameTimeIndex] * 60 * 1000;
            GameState.timeSetting = GameState.saveBuffer[seat++];
        } else {
            // With the time locked the two stored bytes are skipped, but gameTimeMillis is still
            // rebuilt from the current index, e.g. a gameTimes value of 3 gives 180000 ms.
            seat++;
            seat++;
            GameState.gameTimeMillis = GameState.gameTimes[GameState.gameTimeIndex] * 60 * 1000;
        }

        //ct
        for (int i = 0; i < numRoster; i++) {
            GameState.teamTimes[i] = (short) (GameState.saveBuffer[seat + i * 2] & 0x00FF);
            GameState.teamTimes[i] |= (short) ((GameState.saveBuffer[seat + i * 2 + 1] << 8) & 0xFF00);
        }
        seat += numRoster * 2;


        GameState.transfer = GameState.saveBuffer[seat++] == 1;
        GameState.ruleOne = GameState.saveBuffer[seat++];
        GameState.ruleTwo = GameState.saveBuffer[seat++] == 1;
        GameState.exhibition = GameState.saveBuffer[seat++];
        GameState.arena = GameState.saveBuffer[seat++];

        //icalendar
        for (int i = 0; i < 10; i++) {
            GameState.calendar[0][i] = GameState.saveBuffer[seat + i];
        }
        seat += 10;
        for (int i = 0; i < 16; i++) {
            GameState.statsNT[0][i] = (short) (GameState.saveBuffer[seat + 2 * i] & 0x00FF);
            GameState.statsNT[0][i] |= (short) ((GameState.saveBuffer[seat + 2 * i + 1] << 8) & 0xFF00);
        }
        seat += 32;
        for (int i = 0; i < 16; i++) {
            GameState.statsNR[0][i] = (short) (GameState.saveBuffer[seat + 2 * i] & 0x00FF);
            GameState.statsNR[0][i] |= (short) ((GameState.saveBuffer[seat + 2 * i + 1] << 8) & 0xFF00);
        }
        seat += 32;
        for (int i = 0; i < 11; i++) {
            GameState.statsBO[0][i] = (short) (GameState.saveBuffer[seat + 2 * i] & 0x00FF);
            GameState.statsBO[0][i] |= (short) ((GameState.saveBuffer[seat + 2 * i + 1] << 8) & 0xFF00);
        }
        seat += 22;

        if (GameState.cupMode == 11) {
            GameState.wonderLevel = GameState.saveBuffer[seat++];
            GameState.wonderHard = (GameState.saveBuffer[seat++] == 1);
            GameState.wonderTimed = (GameState.saveBuffer[seat++] == 1);

            // wonderLevel must be read first, since allocateBoard sizes the schedule from it.
            allocateBoard();
            GameState.wonderCurrent = GameState.wonderDefault;
            System.arraycopy(GameState.saveBuffer, seat, GameState.wonderBoard, 0, GameState.wonderBoard.length);
            // Same fixed offset as packState; both sides must stay identical.
            seat = 7 + 762 + GameState.wonderBoard.length;

            GameState.wonderSelection = GameState.saveBuffer[seat++];
            if (GameState.wonderSelection > 7) {
                GameState.wonderSelection = -1;
            }

            for (int i = 0; i < GameState.wonderDone.length; i++) {
                GameState.wonderDone[i] = GameState.saveBuffer[seat++] == 1;
            }

            //hint
            GameState.hintActive = GameState.saveBuffer[seat++] == 1;
            for (int i = 0; i < GameState.hintCells.length; i++) {
                GameState.hintCells[i] = GameState.saveBuffer[seat++];
            }
            //hintb
            GameState.hintBoardActive = GameState.saveBuffer[seat++] == 1;
            for (int i = 0; i < 8; i++) {
                GameState.hintPairs[i / 2][i % 2] = GameState.saveBuffer[seat++];
            }
            // Overrides the ruleTwo read above; false whenever the hint board is inactive.
            GameState.ruleTwo = GameState.hintBoardActive && GameState.saveBuffer[seat++] == 1;
            //hints
            for (int i = 0; i < 32; i++) {
                GameState.hintScores[i] = GameState.saveBuffer[seat++];
            }
        }
        if (GameState.cupMode > 5 && GameState.cupMode != 11) {
            for (int i = 0; i < 16; i++) {
                GameState.cupResults[i] = (short) GameState.saveBuffer[seat + i];
            }
        }

        if (GameState.cupMode > 3 && GameState.cupMode != 11) {

            // The schedule is rebuilt, not stored; mode 5 uses the pair table instead of the
            // round-robin layout.
            allocateBoard();

            if (GameState.cupMode == 5) {
                ScreenRenderer.initPairTable();
            } else {
                buildBoardLayout();
            }
        }

        // These limits are reset on every load, not restored.
        GameState.ballLimit[0] = 5;
        GameState.strikeLimit[0] = 5;
        GameState.outLimit[0] = 2;
    }

    /**
     * @param mode true to save, false to load
     */
    static void transferGame(boolean mode, String snamex) {
        // Record 1 of snamex holds a 3-byte big-endian payload length, then the packed state;
        // length 0 means no saved game. The fe data is always transferred, pt, ft and tf only on
        // save or a successful load. Exceptions are swallowed, so a failed load can leave state
        // partly overwritten with saveLoaded false.
        try {
            //save match info
            if (mode && !GameState.customCup) {
                ScreenRenderer.buildLineupTable(GameState.teamTimes[GameState.playerTeam]);
            }
            GameState.feData = accessRecordStore(mode, GameState.feData, "db_fe_" + snamex);

            // Must match what packState writes for the same mode; for modes up to 4 that is 493
            // bytes.
            if (GameState.customCup) {
                GameState.saveBuffer = new byte[7 + 760];
            } else {
                if (GameState.cupMode <= 3) {
                    GameState.saveBuffer = new byte[7 + 486];
                } else if (GameState.cupMode < 5) {
                    GameState.saveBuffer = new byte[7 + 486];
                } else if (GameState.cupMode == 11) { //wonderland mode
                    GameState.saveBuffer = new byte[7 + 762 + GameState.wonderBoard.length + 10 + 19 + 9 + 33];
                } else {
                    GameState.saveBuffer = new byte[7 + 759];
                }
            }


            GameState.recordStore = RecordStore.openRecordStore(snamex, true);


            if (mode) { //save
                new StringBuffer().append(" Saved to ").append(snamex).append(" cupmode= ").append(GameState.cupMode).append(" s_isGameOver ").append(GameState.isGameOver).append(" menuStatus ").append(GameState.menuStatus).toString();
                // Menu status 23 or game over stores an empty record instead of state and clears
                // the game-over flag.
                if (GameState.menuStatus == 23 || GameState.isGameOver) {
                    //when it is game over
                    if (GameState.isGameOver) {
                        GameState.isGameOver = false;
                    }

                    GameState.saveBuffer = null;
                }
                if (GameState.saveBuffer != null) {
                    packState();
                    // record = 3-byte big-endian length followed by the packed state
                    int ilengthxx = GameState.saveBuffer.length;
                    byte[] vxd = new byte[3 + ilengthxx];
                    // The length fits in 24 bits, e.g. 493 is stored as 0x00, 0x01, 0xED.
                    vxd[0] = (byte) ((ilengthxx >> 16) & 0x000000FF);
                    vxd[1] = (byte) ((ilengthxx >> 8) & 0x000000FF);
                    vxd[2] = (byte) ((ilengthxx >> 0) & 0x000000FF);
                    System.arraycopy(GameState.saveBuffer, 0, vxd, 3, ilengthxx);


                    if (GameState.recordStore.getNumRecords() > 0) {
                        GameState.recordStore.setRecord(1, vxd, 0, vxd.length);
                    } else {
                        GameState.recordStore.addRecord(vxd, 0, vxd.length);
                    }
                } else {
                    byte[] vxd = new byte[3];
                    vxd[0] = 0;
                    vxd[1] = 0;
                    vxd[2] = 0;
                    if (GameState.recordStore.getNumRecords() > 0) {
                        GameState.recordStore.setRecord(1, vxd, 0, vxd.length);
                    } else {
                        GameState.recordStore.addRecord(vxd, 0, vxd.length);
                    }
                }

            } else { //load

                new StringBuffer().append(" Load to ").append(snamex).append(" cupmode= ").append(GameState.cupMode).append(" s_isGameOver ").append(GameState.isGameOver).append(" menuStatus ").append(GameState.menuStatus).toString();

                GameState.saveLoaded = false;
                byte[] vxd;

                if (GameState.recordStore.getNumRecords() > 0) {
                    vxd = GameState.recordStore.getRecord(1);

                    int ilengthxx = ((int) ((vxd[0] & 0x000000FF) << 16) + (int) ((vxd[1] & 0x000000FF) << 8) + ((int) (vxd[2] & 0x000000FF))) & 0x00FFFFFF;
                    // A zero length leaves saveLoaded false and the state untouched.
                    if (ilengthxx > 0) {
                        GameState.saveBuffer = new byte[ilengthxx];
                        System.arraycopy(vxd, 3, GameState.saveBuffer, 0, ilengthxx);
                        unpackState();
                        GameState.saveLoaded = true;

                        // A restored round of -1 in cup type 8 counts as no save.
                        if (GameState.cupType == 8 && GameState.currentRound == -1) { //wonderland mode & allstar
                            GameState.saveLoaded = false;
                        }
                    }
                } else {
                    vxd = new byte[3];
                    vxd[0] = 0;
                    vxd[1] = 0;
                    vxd[2] = 0;
                    // The first load creates the empty record so record 1 exists afterwards.
                    GameState.recordStore.addRecord(vxd, 0, vxd.length);
                }

            }

            //save match info
            if (GameState.saveLoaded || mode) {
                GameState.ptData = accessRecordStore(mode, GameState.ptData, "db_pt_" + snamex);
                GameState.ftData = accessRecordStore(mode, GameState.ftData, "db_ft_" + snamex);
                GameState.tfData = accessRecordStore(mode, GameState.tfData, "db_tf_" + snamex);
            }

            GameState.saveBuffer = null;
        } catch (Exception ex) {
        } finally {
            try {
                GameState.recordStore.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    static void allocateBoard() {
        // The default side is half the team count, e.g. 16 teams give an 8 x 8 schedule; mode 11
        // takes the quotient of the wonderSizes pair for the level and then falls into default.
        int iviN = GameState.teamCount >> 1;
        switch (GameState.cupMode) {
            case 5:
                iviN = GameState.levelSizes[GameState.cupLevel];
                break;
            case 6:
                iviN = 8;
                break;
            case 11:
                iviN = GameState.wonderSizes[GameState.wonderLevel * 2] / GameState.wonderSizes[GameState.wonderLevel * 2 + 1];
            default:
                break;
        }
        GameState.schedule = new byte[iviN][iviN];
        GameState.ranking = new byte[GameState.teamCount];

    }

    static void resetCounts() {
        GameState.currentRound = 0;
        for (int ii = 0; ii < GameState.teamCount; ii++) {
            for (int ij = 0; ij < 8; ij++) {
                GameState.teamStats[ii][ij] = 0;
            }
        }
    }

    static void resetTimes() {
        // resets your times
        for (int ii = 0; ii < GameState.teamCount; ii++) {
            // Sets -1 for each team up to teamCount.
            GameState.teamTimes[ii] = -1;
        }
    }

    /**
     * Builds a round-robin table: schedule[i][j] is the round in which i meets j, 0 on the
     * diagonal. Row 0 gets rounds 1..n-1; cup types 4 and 8 also fill the lower triangle with the
     * return round, offset by n - 1.
     */
    static void buildBoardLayout() {
        int iviN = (GameState.teamCount >> 1);
        switch (GameState.cupType) {
            case 8:
                iviN = GameState.wonderSizes[2 * GameState.wonderLevel] / GameState.wonderSizes[2 * GameState.wonderLevel + 1];
                break;
            case 4:
                iviN = 8;
                break;
            default:
                break;
        }
        GameState.schedule = new byte[iviN][iviN];
        for (int i = 0; i < iviN; i++) {
            for (int j = 0; j < iviN; j++) {
                GameState.schedule[i][j] = 0;
            }
        }
//  first column and row
        for (byte i = 1; i < iviN; i++) {
            GameState.schedule[0][i] = i;
            if (GameState.cupType == 4 || GameState.cupType == 8) {
                GameState.schedule[i][0] = (byte) (i + iviN - 1);
            }
        }
//  fill out

        for (byte i = 1; i < iviN - 1; i++) {
            for (int j = i + 1; j < iviN; j++) {
                // Starts one round after the row above, skips any round already used in column i
                // by an earlier row, and wraps above n - 1 back to 1. For n = 4: round 1 is 0-1,
                // 2-3; round 2 is 0-2, 1-3; round 3 is 0-3, 1-2.
                byte candidate = (byte) (GameState.schedule[i - 1][j] + 1);
                int match = 0;
                while (match == 0) {
                    if (candidate > iviN - 1) {
                        candidate -= (iviN - 1);
                    }
                    int iroww = 0;
                    for (int i2 = 0; i2 < i; i2++) {
                        if (GameState.schedule[i2][i] == candidate) {
                            iroww = 1;
                            candidate++;
                            break;
                        }
                    }
                    if (iroww == 0) {
                        match = 1;
                    }
                }
                GameState.schedule[i][j] = candidate;
                if (GameState.cupType == 4 || GameState.cupType == 8) {
                    GameState.schedule[j][i] = (byte) (candidate + iviN - 1);
                }

            }
        }

    }

    /**
     * Lists the matches of the next round, currentRound + 1, four slots per match with only the
     * first two filled; the second half uses indices offset by 16. Also finds the player's
     * opponent and whether the player is the row (home) team.
     */
    static void indexCells() {
        for (int ii = 0; ii < GameState.teamCount * 2; ii++) {
            GameState.pairings[ii] = -1;
        }
        int idex = 0;
//  run through the array and stuff
        for (int helf = 0; helf < 2; helf++) {
            for (int iii = 0; iii < GameState.teamCount >> 1; iii++) {
                for (int i2 = 0; i2 < GameState.teamCount >> 1; i2++) {
                    if (GameState.schedule[iii][i2] == (GameState.currentRound + 1)) {
                        GameState.pairings[4 * idex] = (short) (helf == 0 ? iii : (iii + 16));
                        GameState.pairings[4 * idex + 1] = (short) (helf == 0 ? i2 : (i2 + 16));
                        if (GameState.pairings[idex * 4] == GameState.matchTeams[0]) {
                            GameState.matchTeams[1] = GameState.pairings[idex * 4 + 1];
                            GameState.playerIsHome = true;
                        } else if (GameState.pairings[idex * 4 + 1] == GameState.matchTeams[0]) {
                            GameState.matchTeams[1] = GameState.pairings[idex * 4];
                            GameState.playerIsHome = false;
                        }
                        idex++;
                    }
                }
            }
        }
        applyValue(1, GameState.teamTimes[GameState.matchTeams[1]], 0);
    }

    /**
     * Scores the matches of currentRound in both halves; teamStats[..][1] is the points total that
     * rankByScore sorts by.
     */
    static void tallyScores() {
        //tally score from arrays
        GameState.tallyTotal = 0;
        int divwx = GameState.teamCount >> 1;
        for (int helfz = 0; helfz < 2; helfz++) {
            int addat = helfz == 0 ? 0 : 16;
            for (int row = 0; row < divwx; row++) {
                for (int k = 0; k < divwx; k++) {
                    if (GameState.schedule[row][k] == GameState.currentRound) {
                        byte vxidex = applyPairMove(row + addat, k + addat);
                        GameState.teamStats[row + addat][5 - vxidex]++;
                        GameState.teamStats[k + addat][1 + vxidex]++;
                        // 3 gives three points to the row team, 2 gives one point each, any other
                        // result gives three to the column team.
                        if (vxidex == 3) {
                            GameState.teamStats[row + addat][1] += 3;
                        } else if (vxidex == 2) {
                            GameState.teamStats[row + addat][1] += 1;
                            GameState.teamStats[k + addat][1] += 1;
                        } else {
                            GameState.teamStats[k + addat][1] += 3;
                        }
                    }
                }
            }
        }
    }

    /**
     * Sorts each half separately by points, then by the short at offset 5; ranking holds team
     * indices, so the player's rank is where its index lands.
     */
    static void rankByScore() {
        int divwx = GameState.teamCount >> 1;
        byte[] tot = new byte[GameState.teamCount];
        short[] totPerc = new short[GameState.teamCount];
        for (int ii = 0; ii < GameState.teamCount; ii++) {
            GameState.ranking[ii] = (byte) ii;
            tot[ii] = GameState.teamStats[ii][1];
            totPerc[ii] = ScreenController.readShort(GameState.teamStats[ii],5);
        }
        for (int helfj = 0; helfj < 2; helfj++) {
            // The second half runs from 16 to 16 + teamCount / 2 - 1, so arrays sized by teamCount
            // must reach that far; with 32 teams the halves are 0-15 and 16-31.
            for (int jx = (helfj == 0 ? 0 : 16); jx < divwx + (helfj == 0 ? 0 : 16); jx++) {
                for (int k = jx + 1; k < divwx + (helfj == 0 ? 0 : 16); k++) {
                    if (tot[jx] < tot[k] || (tot[jx] == tot[k] && totPerc[jx] < totPerc[k])) {
                        byte btemp = tot[jx];
                        tot[jx] = tot[k];
                        tot[k] = btemp;
                        btemp = GameState.ranking[jx];
                        GameState.ranking[jx] = GameState.ranking[k];
                        GameState.ranking[k] = btemp;
                        short jtmptot = totPerc[jx];
                        totPerc[jx] = totPerc[k];
                        totPerc[k] = jtmptot;
                    }
                }
            }
        }
        for (int ii = 0; ii < GameState.teamCount; ii++) {
            if (GameState.ranking[ii] == GameState.matchTeams[0]) {
                GameState.playerRank = ii;
            }
        }
    }


}
