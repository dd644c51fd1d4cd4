/**
 * Routes input for a set of game screens. handleStateTransition switches on the shared Game.state,
 * reads the held-input masks and Game.keyCode, updates the cursor and other Game fields, and moves
 * to the next screen through StateControl.setStatus. keyCode 42 and mask 2097152 slide among
 * states 359, 360, 500, 502 and 504, adjusting slideOffset and setting transitioned. State 500
 * plays the scheduled round, updates lineup pointers and move weights, and saves. At the end of a
 * season it either moves to nextTarget or raises flags that lead through 509, 510, 511, 364 or
 * 706. States 507 and 515 browse and edit 12-byte board card records, and any unlisted state goes
 * to handleState.
 */
public final class GameStateMachine {

    private static void handleStateTransition() {
        // Every case returns on its own path, so no case falls through into the next one. Each
        // call acts on at most one input condition, tested in the order written, so an earlier
        // matching test hides the later ones.
        switch (Game.state) {
            case 359:
                // Masks 16 and 1 step the cursor forward and back over four entries. The stepped
                // value is written to cursor, passed to wrapIndex, and replaced by its result.
                // redraw is raised after each step.
                if (Game.isHeld(16)) {
                    Game.cursor = ScreenRenderer.wrapIndex(++Game.cursor, 4);
                    Game.redraw = true;
                    return;
                } else if (Game.isHeld(1)) {
                    Game.cursor = ScreenRenderer.wrapIndex(--Game.cursor, 4);
                    Game.redraw = true;
                    return;
                } else if (Game.keyCode == 35 || Game.isHeld(256)) {
                    if (Game.cursor == 0) {
                        // The width and height are offsets from bytes 28 and 27 of playerData.
                        // With byte 28 = 4 and byte 27 = 5 this gives 16 by 20. When byte 26 is 2
                        // the height is forced to the width, giving 16 by 16.
                        int pw = Game.playerData[28] + 12;
                        int ph = Game.playerData[27] + 15;
                        if (Game.playerData[26] == 2) {
                            ph = pw;
                        }
                        // Sprite fields 0 to 3 are read for the unit in playerData[22], masked
                        // with 255 so a negative byte still gives an index in 0..255.
                        // playerData[26] equal to 1 becomes the first boolean argument.
                        ResourceLoader.setPalette(0, 19, Game.getSpriteField(Game.playerData[22] & 255, 0), Game.getSpriteField(Game.playerData[22] & 255, 1), Game.getSpriteField(Game.playerData[22] & 255, 2), pw, ph, Game.playerData[26] == 1, false, Game.getSpriteField(Game.playerData[22] & 255, 3), Game.playerData[29]);
                        StateControl.setStatus(358);
                        return;
                    } else if (Game.cursor == 1) {
                        // The current A unit becomes selection[0] and is applied in slot 0 before
                        // dims is read. playerData[31] therefore gets the dims[0] - 1 left by that
                        // applyValue call.
                        Game.selection[0] = Game.unitsA[Game.selA];
                        DealEngine.applyValue(0, Game.selection[0], 0);
                        Game.playerData[31] = (byte) (Game.dims[0] - 1);
                        StateControl.setStatus(366);
                        return;
                    } else if (Game.cursor == 2) {
                        // Copies the first 21 bytes of playerData into a new array before entering
                        // state 356; playerData itself is left as it is.
                        Game.savedData = new byte[21];
                        System.arraycopy(Game.playerData, 0, Game.savedData, 0, 21);
                        StateControl.setStatus(356);
                        return;
                    } else if (Game.cursor == 3) {
                        StateControl.setStatus(371);
                        return;
                    } else {
                        return;
                    }
                } else if (Game.keyCode == 42) {
                    // keyCode 42 slides to state 504. slideOffset grows by one step and wraps from
                    // above two steps to minus two steps. For example, step 10 and offset 20
                    // become 30, which exceeds 20, so the offset is reset to -20.
                    Game.slideOffset += Game.slideStep;
                    if (Game.slideOffset > Game.slideStep * 2) {
                        Game.slideOffset = (-Game.slideStep) * 2;
                    }
                    StateControl.setStatus(504);
                    Game.transitioned = true;
                    return;
                } else if (Game.isHeld(2097152)) {
                    Game.slideOffset -= Game.slideStep;
                    StateControl.setStatus(360);
                    Game.transitioned = true;
                    return;
                } else if (Game.isHeld(266240) && !Game.boardLocked) {
                    Game.pendingText = Game.getText(252);
                    return;
                } else {
                    return;
                }
            // States 360, 361 and 362 share one two-entry screen. In 360 the cursor picks the next
            // screen, while in 361 and 362 it picks what to do with the loaded unit.
            case 360:
            case 361:
            case 362:
                if (Game.isHeld(16)) {
                    Game.cursor = ScreenRenderer.wrapIndex(++Game.cursor, 2);
                    Game.redraw = true;
                    return;
                } else if (Game.isHeld(1)) {
                    Game.cursor = ScreenRenderer.wrapIndex(--Game.cursor, 2);
                    Game.redraw = true;
                    return;
                } else if (Game.keyCode == 35 || Game.isHeld(256)) {
                    // In 360, cursor 1 leads to 362 only when unitsDEnabled is set. Otherwise text
                    // 183 becomes the message and the state does not change.
                    if (Game.state == 360) {
                        if (Game.cursor == 0) {
                            StateControl.setStatus(361);
                            return;
                        } else if (Game.cursor == 1) {
                            if (Game.unitsDEnabled) {
                                StateControl.setStatus(362);
                                return;
                            } else {
                                Game.message = Game.getText(183);
                                return;
                            }
                        } else {
                            return;
                        }
                    } else if (Game.state == 361) {
                        // 361 and 362 both load a unit into slot 0 and selection[0]. 361 uses the
                        // current A unit with sideIdx 0, and 362 uses the unit in playerData[23]
                        // with sideIdx 1. The cursor then chooses 503 or 363 in either case.
                        DealEngine.applyValue(0, Game.unitsA[Game.selA], 0);
                        Game.selection[0] = Game.unitsA[Game.selA];
                        Game.sideIdx = 0;
                    } else {
                        DealEngine.applyValue(0, Game.playerData[23], 0);
                        Game.selection[0] = Game.playerData[23];
                        Game.sideIdx = 1;
                    }
                    if (Game.cursor == 0) {
                        StateControl.setStatus(503);
                        return;
                    } else if (Game.cursor == 1) {
                        StateControl.setStatus(363);
                        return;
                    } else {
                        return;
                    }
                } else if (Game.keyCode == 42) {
                    // keyCode 42 returns to 359, raising slideOffset by one step without a wrap.
                    Game.slideOffset += Game.slideStep;
                    StateControl.setStatus(359);
                    Game.transitioned = true;
                    return;
                } else if (Game.isHeld(2097152)) {
                    // Mask 2097152 goes to 500. The offset wraps to 0 once it drops below minus
                    // four steps, so with step 10 an offset of -50 becomes 0. All four group locks
                    // are released first, so 500 starts with no group locked.
                    Game.slideOffset -= Game.slideStep;
                    if (Game.slideOffset < (-Game.slideStep) * 4) {
                        Game.slideOffset = 0;
                    }
                    Game.lockA = false;
                    Game.lockB = false;
                    Game.lockC = false;
                    Game.lockD = false;
                    StateControl.setStatus(500);
                    Game.transitioned = true;
                    return;
                } else if (!Game.isHeld(4096)) {
                    return;
                } else {
                    if (Game.state == 361 || Game.state == 362) {
                        StateControl.setStatus(360);
                        return;
                    } else {
                        Game.pendingText = Game.getText(252);
                        return;
                    }
                }
            // State 363 handles only mask 4096. It returns to 361 when selection[0] still equals
            // the current A unit, the value 361 stores, and to 362 otherwise. If the
            // playerData[23] unit is the same as the A unit, 361 is chosen.
            case 363:
                if (Game.isHeld(4096)) {
                    if (Game.selection[0] == Game.unitsA[Game.selA]) {
                        StateControl.setStatus(361);
                        return;
                    } else {
                        StateControl.setStatus(362);
                        return;
                    }
                } else {
                    return;
                }
            case 365:
                // Select calls openScreen(13) and moves to 508.
                if (Game.keyCode == 35 || Game.isHeld(256)) {
                    DealEngine.openScreen(13);
                    StateControl.setStatus(508);
                    return;
                }
                return;
            case 366:
                // The list length is roundCount - 4, raised to at least 1. roundCount 7 gives 3
                // entries, while roundCount 2 gives -2, which becomes 1.
                int m = Game.roundCount - 4;
                if (m < 1) {
                    m = 1;
                }
                if (Game.isHeld(16)) {
                    Game.menuIndex = ScreenRenderer.wrapIndex(++Game.menuIndex, m);
                    Game.redraw = true;
                    return;
                } else if (Game.isHeld(1)) {
                    Game.menuIndex = ScreenRenderer.wrapIndex(--Game.menuIndex, m);
                    Game.redraw = true;
                    return;
                } else if (Game.isHeld(4096)) {
                    StateControl.setStatus(359);
                    return;
                } else {
                    return;
                }
            case 371:
                // A purchase is tried only when the cursor's bit in playerData[21] is clear; for
                // example, cursor 2 tests mask 4.
                if (Game.keyCode == 35 && (Game.playerData[21] & (1 << Game.cursor)) != (1 << Game.cursor)) {
                    DealEngine.openScreen(13);
                    // With score at least 500000, the entry is granted: its bit is set in
                    // playerData[21], purchaseOk becomes true and the message joins texts 257 and
                    // 587 + cursor. Otherwise the message joins text 250 with the entry's name and
                    // purchaseOk is false.
                    if (Game.score >= 500000) {
                        Game.message = new StringBuffer().append(Game.getText(257)).append(" ").append(Game.getText(587 + Game.cursor)).toString();
                        Game.playerData[21] = (byte) (Game.playerData[21] | (1 << Game.cursor));
                        Game.purchaseOk = true;
                        return;
                    }
                    Game.message = new StringBuffer().append(Game.getText(250)).append(Game.getText(587 + Game.cursor)).toString();
                    Game.purchaseOk = false;
                    return;
                } else if (Game.isHeld(4096)) {
                    StateControl.setStatus(359);
                    return;
                } else if (Game.isHeld(17)) {
                    // Mask 17 covers either of masks 1 and 16. measureText computes the new cursor
                    // from the old one with bound 7, then topIndex is adjusted so the cursor stays
                    // inside a window of five rows.
                    Game.redraw = true;
                    Game.cursor = GameLogic2.measureText(1, 16, Game.cursor, 7, true);
                    if (Game.isHeld(1)) {
                        // Moving back: if the cursor goes above the window top, the top follows
                        // it. If the cursor lands on 6, the top becomes 2, so rows 2 to 6 are in
                        // the window.
                        if (Game.cursor < Game.topIndex) {
                            Game.topIndex = Game.cursor;
                            return;
                        } else if (Game.cursor == 6) {
                            Game.topIndex = 2;
                            return;
                        } else {
                            return;
                        }
                    } else if (Game.isHeld(16)) {
                        // Moving forward: when the cursor is more than four rows below the top,
                        // the top moves so the cursor becomes the fifth row; cursor 5 with top 0
                        // gives top 1. Landing on 0 resets the top to 0.
                        if (Game.cursor - Game.topIndex > 4) {
                            Game.topIndex = Game.cursor - 4;
                            return;
                        } else if (Game.cursor == 0) {
                            Game.topIndex = 0;
                            return;
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            case 500:
                // In state 500, cursor and soundRow each cycle over 0 and 1, cursor with masks 1
                // and 16 and soundRow with masks 64 and 4. All four inputs are ignored while the
                // board is locked or slotId is 9.
                if (Game.isHeld(1) && !Game.boardLocked && Game.slotId != 9) {
                    Game.cursor--;
                    if (Game.cursor < 0) {
                        Game.cursor = 1;
                        return;
                    }
                    return;
                } else if (Game.isHeld(16) && !Game.boardLocked && Game.slotId != 9) {
                    Game.cursor++;
                    if (Game.cursor > 1) {
                        Game.cursor = 0;
                        return;
                    }
                    return;
                } else if (Game.isHeld(64) && !Game.boardLocked && Game.slotId != 9) {
                    Game.soundRow--;
                    if (Game.soundRow < 0) {
                        Game.soundRow = 1;
                        return;
                    }
                    return;
                } else if (Game.isHeld(4) && !Game.boardLocked && Game.slotId != 9) {
                    Game.soundRow++;
                    if (Game.soundRow > 1) {
                        Game.soundRow = 0;
                        return;
                    }
                    return;
                } else if (Game.keyCode == 35 || Game.isHeld(256)) {
                    // While the board is locked, only mask 256 does more than openScreen(13). It
                    // compacts the board, zeroes the scores and unlocks.
                    DealEngine.openScreen(13);
                    if (Game.boardLocked) {
                        if (Game.isHeld(256)) {
                            // Compact the kept cards (flag at offset 8) to the front and clear the rest
                            int cnt = 0;
                            int clearI = 0;
                            while (clearI < 10) {
                                // Example: with entries 0 and 2 kept, entry 0 stays where it is
                                // because clearI equals cnt, and entry 1 is filled with -1. Entry
                                // 2 is then copied into entry 1 and its own 12 bytes are filled
                                // with -1, leaving the two kept entries at the front. cnt never
                                // exceeds clearI, so a copy never lands on a kept entry that has
                                // not yet been visited.
                                if (Game.boardCards[(clearI * 12) + 8] == 1) {
                                    if (clearI != cnt) {
                                        System.arraycopy(Game.boardCards, clearI * 12, Game.boardCards, cnt * 12, 12);
                                        int j2 = 0;
                                        while (j2 < 12) {
                                            Game.boardCards[(clearI * 12) + j2] = -1;
                                            j2++;
                                        }
                                    }
                                    cnt++;
                                } else {
                                    int j3 = 0;
                                    while (j3 < 12) {
                                        Game.boardCards[(clearI * 12) + j3] = -1;
                                        j3++;
                                    }
                                }
                                clearI++;
                            }
                            // All ten scores are zeroed together with the compaction.
                            for (int clearI2 = 0; clearI2 < 10; clearI2++) {
                                Game.scores[clearI2] = 0;
                            }
                            Game.boardLocked = false;
                            // When soundOn is set, the record store is synced under the name
                            // "cl_sav" plus slotId, the same name every save in this method uses.
                            if (Game.soundOn) {
                                GameLogic2.syncRecordStore(true, new StringBuffer().append("cl_sav").append(Game.slotId).toString());
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    // From here the round is started: both dialog flags are cleared and
                    // roundStarted is set before the cursor entry is examined.
                    Game.dialogOpen = false;
                    Game.dialogPending = false;
                    Game.roundStarted = true;
                    // The play entry is cursor 0 in mode 6 and cursor 1 in mode 7.
                    if ((Game.cursor == 0 && Game.roundMode == 6) || (Game.cursor == 1 && Game.roundMode == 7)) {
                        if (Game.roundMode == 7) {
                            DealEngine.openScreen(13);
                        }
                        // roundSub is taken from the index before it is increased. In mode 7 the
                        // pot is applied whenever the new roundIndex is even. From 3, roundSub is
                        // 2 while the new index 4 gives 3, so applyPot runs. From 4, roundSub 3
                        // equals 5 / 2 + 1, so it does not.
                        Game.roundSub = (Game.roundIndex / 2) + 1;
                        Game.roundIndex++;
                        new StringBuffer().append(" ========= d === ").append(Game.roundIndex).append("   ").append(Game.roundSub).toString();
                        if (Game.roundMode == 7) {
                            if (Game.roundSub != (Game.roundIndex / 2) + 1) {
                                new StringBuffer().append(" ========= MASUK SINIIII ===").append(Game.roundIndex).append("   ").append(Game.roundSub).toString();
                                Game.applyPot(Game.pot);
                            }
                            // Mode 7 also zeroes the three counts every round.
                            Game.counts[0] = 0;
                            Game.counts[1] = 0;
                            Game.counts[2] = 0;
                        }
                        ScreenRenderer.applyLineupOrder();
                        Game.fastMode = false;
                        // Past round 103 the season is over. With hasNext set, play moves to
                        // nextTarget on the long schedule. Otherwise the round counters restart
                        // and the season result is scored.
                        if (Game.roundIndex > 103) {
                            if (Game.hasNext) {
                                Game.resetRound();
                                Game.selection[0] = Game.nextTarget;
                                GameLogic2.prepareSeason();
                                GameLogic2.updateStandings();
                                Game.roundCount++;
                                Game.playerData[24]++;
                                // The pot grows by about 5 percent with integer truncation. Pot
                                // 1000 gives (4000 + 200) / 4 = 1050, while pot 10 gives (40 + 2)
                                // / 4 = 10, so small pots stay the same.
                                Game.pot = ((Game.pot * 4) + ((Game.pot * 20) / 100)) / 4;
                                // applyValue runs first for the old unit in playerData[22], so the
                                // playerData[31] passed to movePlayer comes from dims for that
                                // unit. Once playerData[22] holds the new selection, the same pair
                                // of steps is repeated so playerData[31] matches the new unit.
                                DealEngine.applyValue(1, Game.selection[0], 0);
                                DealEngine.applyValue(0, Game.playerData[22] & 255, 0);
                                Game.playerData[31] = (byte) (Game.dims[0] - 1);
                                ScreenController.movePlayer(Game.playerData[22] & 255, Game.playerData[31], Game.selection[0]);
                                Game.playerData[30] = Game.lookupValue(Game.selection[0]);
                                Game.playerData[22] = (byte) (Game.selection[0] & 255);
                                DealEngine.applyValue(0, Game.selection[0], 0);
                                Game.playerData[31] = (byte) (Game.dims[0] - 1);
                                // The next season is forced onto the long schedule, and hasNext
                                // and nextTarget are cleared so this branch runs only once per
                                // target.
                                Game.pendingPlay = true;
                                Game.longSchedule = true;
                                Game.schedule = Game.scheduleLong;
                                GameLogic2.resetSchedule();
                                GameLogic2.loadSchedule();
                                Game.hasNext = false;
                                Game.nextTarget = -1;
                                StateControl.setStatus(508);
                                return;
                            }
                            // With no next target, roundIndex and the three counters restart at 0.
                            Game.roundIndex = 0;
                            Game.counterA = 0;
                            Game.counterB = 0;
                            Game.counterC = 0;
                            // In mode 7, each flag raised also sets one bit of maskBits. Flag 0
                            // sets bit 14 - shiftTable[4] (the subtraction binds tighter than the
                            // shift), flag 1 sets 0x40, flag 2 sets 0x20, flag 3 sets 0x8000, flag
                            // 6 sets 4, flag 4 sets 0x10, flag 7 sets 2 and flag 5 sets 8. Flags 1
                            // to 3 are raised when the matching rule field is false.
                            if (Game.roundMode == 7) {
                                Game.resetRound();
                                GameLogic2.prepareSeason();
                                Game.flags = new boolean[8];
                                Game.fastMode = Game.fastModeSetting;
                                for (int j4 = 0; j4 < Game.flags.length; j4++) {
                                    Game.flags[j4] = false;
                                }
                                if (Game.ownerSlots[0] == Game.selA) {
                                    Game.flags[0] = true;
                                    Game.maskBits |= 1 << 14 - Game.shiftTable[4];
                                }
                                Game.flags[1] = !Game.ruleA;
                                if (Game.flags[1]) {
                                    Game.maskBits |= 0x40;
                                }
                                Game.flags[2] = !Game.ruleB;
                                if (Game.flags[2]) {
                                    Game.maskBits |= 0x20;
                                }
                                Game.flags[3] = !Game.ruleC;
                                if (Game.flags[3]) {
                                    Game.maskBits |= 0x8000;
                                }
                                // Group A's list, lock, limit, pointer and selection are made
                                // active around its table checks, with limit 20 on the long
                                // schedule and 12 otherwise. Its lock is dropped before group C is
                                // set up the same way with limit 4.
                                Game.activeList = Game.unitsA;
                                Game.lockA = true;
                                Game.limit = Game.longSchedule ? 20 : 12;
                                Game.activePtr = Game.ptrA;
                                Game.curSel = Game.selA;
                                GameLogic2.checkTable(Game.tableA, 2);
                                Game.flags[6] = GameLogic2.checkTable(Game.tableA, 0);
                                if (Game.flags[6]) {
                                    Game.maskBits |= 4;
                                }
                                Game.flags[4] = GameLogic2.checkTable(Game.tableA, 1);
                                if (Game.flags[4]) {
                                    Game.maskBits |= 0x10;
                                }
                                Game.lockA = false;
                                Game.activeList = Game.unitsC;
                                Game.lockC = true;
                                Game.limit = 4;
                                Game.activePtr = Game.ptrC;
                                Game.curSel = Game.selC;
                                Game.flags[7] = GameLogic2.checkTable(Game.tableC, 0);
                                if (Game.flags[7]) {
                                    Game.maskBits |= 2;
                                }
                                Game.lockC = false;
                                // Flag 5 comes from canPlay, called after both groups' locks are
                                // released.
                                Game.flags[5] = Game.canPlay();
                                if (Game.flags[5]) {
                                    Game.maskBits |= 8;
                                }
                                // The A unit is selected, then the standings, roundCount,
                                // playerData[24] and pot advance as in the hasNext branch.
                                Game.selection[0] = Game.unitsA[Game.selA];
                                GameLogic2.updateStandings();
                                Game.roundCount++;
                                Game.playerData[24]++;
                                Game.pot = ((Game.pot * 4) + ((Game.pot * 20) / 100)) / 4;
                                // Any raised flag leads to 509, which reports the flags one at a
                                // time. With no flag raised, the state is 706 when an event is
                                // pending and 364 otherwise.
                                for (int j5 = 0; j5 < Game.flags.length; j5++) {
                                    if (Game.flags[j5]) {
                                        StateControl.setStatus(509);
                                        return;
                                    }
                                }
                                if (!GameLogic2.hasPendingEvent()) {
                                    StateControl.setStatus(364);
                                    return;
                                } else {
                                    StateControl.setStatus(706);
                                    return;
                                }
                            } else {
                                // Mode 6 keeps only three flags and sets no maskBits.
                                GameLogic2.prepareSeason();
                                Game.flags = new boolean[3];
                                for (int j6 = 0; j6 < Game.flags.length; j6++) {
                                    Game.flags[j6] = false;
                                }
                                if (Game.ownerSlots[0] == Game.selA) {
                                    Game.flags[0] = true;
                                }
                                Game.flags[1] = !Game.ruleA;
                                Game.flags[2] = !Game.ruleB;
                                Game.selection[0] = Game.unitsA[Game.selA];
                                for (int j7 = 0; j7 < Game.flags.length; j7++) {
                                    if (Game.flags[j7]) {
                                        StateControl.setStatus(509);
                                        return;
                                    }
                                }
                                // With no flags raised, the season is finished and 510 is shown.
                                // The exception is the short schedule with the A unit in
                                // ownerSlots 10 or 11, which ends in 511.
                                if (Game.longSchedule || !(Game.ownerSlots[10] == Game.selA || Game.ownerSlots[11] == Game.selA)) {
                                    GameLogic2.finishSeason();
                                    StateControl.setStatus(510);
                                    return;
                                }
                                StateControl.setStatus(511);
                                return;
                            }
                        } else {
                            // The schedule holds two values per round and roundIndex is now
                            // counted from 1, so round 5 reads entries 8 and 9 for setupMatch.
                            GameLogic2.setupMatch(Game.schedule[(Game.roundIndex - 1) * 2], Game.schedule[((Game.roundIndex - 1) * 2) + 1]);
                            if (Game.roundMode == 7) {
                                // Mode 7 hands playerData[31] to Unit.pendingSlot before the match
                                // is played.
                                Unit.pendingSlot = Game.playerData[31];
                            }
                            GameLogic2.playMatch();
                            // A selection[1] of -1 after playMatch finishes the round here. Any
                            // other value sets roundPending and moves to state 21.
                            if (Game.selection[1] == -1) {
                                // Weights are left unchanged when the first schedule value is 6,
                                // or when it is 3 in mode 6.
                                if (!(Game.schedule[(Game.roundIndex - 1) * 2] == 6 || (Game.roundMode == 6 && Game.schedule[(Game.roundIndex - 1) * 2] == 3))) {
                                    // The 4 by 10 weight table is created on first use. Its row is
                                    // the first schedule value plus one, so that value must lie
                                    // between -1 and 2.
                                    if (Game.moveWeights == null) {
                                        Game.moveWeights = new byte[4][10];
                                    }
                                    for (int i6 = 0; i6 < 10; i6++) {
                                        // Each of the ten weights becomes a running average that
                                        // takes a randomRange(-1, 1) delta scaled by 100. With an
                                        // old weight of 20, second schedule value n = 3 and delta
                                        // 1: (100 + 20 * 3) / 4 = 40. In mode 7 the update is
                                        // skipped for sideIdx 1 when n exceeds 6.
                                        if (Game.roundMode != 7 || Game.schedule[((Game.roundIndex - 1) * 2) + 1] <= 6 || Game.sideIdx != 1) {
                                            byte delta = (byte) ScreenRenderer.randomRange(-1, 1);
                                            Game.moveWeights[Game.schedule[(Game.roundIndex - 1) * 2] + 1][i6] = (byte) (((delta * 100)
                                                    + (Game.moveWeights[Game.schedule[(Game.roundIndex - 1) * 2] + 1][i6] * Game.schedule[((Game.roundIndex - 1) * 2) + 1]))
                                                    / (Game.schedule[((Game.roundIndex - 1) * 2) + 1] + 1));
                                        }
                                    }
                                }
                                // The first schedule value chooses which lineup is applied and
                                // which pointer receives activePtr. Value 0 selects group A and
                                // value 1 group B. Value 2 selects C, which also copies back the
                                // new points, scoreTemp and ruleResult. Value 3 selects D, which
                                // uses applyLineupC only with unitsDEnabled and a second value
                                // below 7, and otherwise sets ruleC to true.
                                if (Game.schedule[(Game.roundIndex - 1) * 2] == 0) {
                                    GameLogic2.applyLineupA();
                                    Game.ptrA = Game.activePtr;
                                } else if (Game.scheduleLong[(Game.roundIndex - 1) * 2] == 1) {
                                    GameLogic2.applyLineupB();
                                    Game.pendingUpdate = false;
                                    Game.ptrB = Game.activePtr;
                                } else if (Game.scheduleLong[(Game.roundIndex - 1) * 2] == 2) {
                                    GameLogic2.applyLineupC();
                                    Game.pointsA = Game.newPointsA;
                                    Game.pointsB = Game.newPointsB;
                                    Game.scoreA = Game.scoreTemp;
                                    Game.ptrC = Game.activePtr;
                                    Game.ruleB = Game.ruleResult;
                                } else if (Game.scheduleLong[(Game.roundIndex - 1) * 2] == 3) {
                                    if (Game.unitsDEnabled && Game.scheduleLong[((Game.roundIndex - 1) * 2) + 1] < 7) {
                                        GameLogic2.applyLineupC();
                                        Game.scoreC = Game.scoreTemp;
                                        Game.ptrD = Game.activePtr;
                                        Game.ruleC = Game.ruleResult;
                                    } else {
                                        Game.ruleC = true;
                                    }
                                    Game.pendingUpdate = false;
                                }
                                // After the lineups are refreshed, the A unit is reloaded into
                                // slot 0.
                                GameLogic2.refreshLineups();
                                DealEngine.applyValue(0, Game.unitsA[Game.selA], 0);
                                if (Game.selection[1] != -1) {
                                    DealEngine.applyValue(1, Game.activeList[Game.selection[1]], 0);
                                }
                                // The game is saved after each resolved round while soundOn is set
                                // and the board is unlocked.
                                if (Game.soundOn && !Game.boardLocked) {
                                    GameLogic2.syncRecordStore(true, new StringBuffer().append("cl_sav").append(Game.slotId).toString());
                                }
                                // The six history entries starting at roundIndex * 6 are reset to
                                // -1 before returning to 500 with animTick restarted. roundIndex
                                // can be 103 here, so history needs at least 624 entries.
                                Game.history[(Game.roundIndex * 6) + 0] = -1;
                                Game.history[(Game.roundIndex * 6) + 1] = -1;
                                Game.history[(Game.roundIndex * 6) + 2] = -1;
                                Game.history[(Game.roundIndex * 6) + 3] = -1;
                                Game.history[(Game.roundIndex * 6) + 4] = -1;
                                Game.history[(Game.roundIndex * 6) + 5] = -1;
                                StateControl.setStatus(500);
                                Game.animTick = 0;
                                return;
                            }
                            Game.roundPending = true;
                            StateControl.setStatus(21);
                            return;
                        }
                    }
                    // The other entries of the 500 screen depend on roundMode. Entry 501 needs
                    // soundRow 0 in mode 7. The others lead to the slide screens 504 and 502, to
                    // 513 in mode 6 with the A unit loaded, and to 360 and 359 in mode 7.
                    if ((Game.cursor == 1 && Game.roundMode == 6) || (Game.cursor == 0 && Game.roundMode == 7 && Game.soundRow == 0)) {
                        DealEngine.openScreen(13);
                        StateControl.setStatus(501);
                        return;
                    } else if ((Game.cursor == 3 && Game.roundMode == 6) || (Game.cursor == 4 && Game.roundMode == 7)) {
                        StateControl.setStatus(504);
                        return;
                    } else if ((Game.cursor == 5 && Game.roundMode == 6) || (Game.cursor == 5 && Game.roundMode == 7)) {
                        StateControl.setStatus(502);
                        return;
                    } else if (Game.cursor == 2 && Game.roundMode == 6) {
                        DealEngine.applyValue(0, Game.unitsA[Game.selA], 0);
                        Game.selection[0] = Game.unitsA[Game.selA];
                        StateControl.setStatus(513);
                        return;
                    } else if (Game.cursor == 3 && Game.roundMode == 7) {
                        StateControl.setStatus(360);
                        return;
                    } else if (Game.cursor == 2 && Game.roundMode == 7) {
                        StateControl.setStatus(359);
                        return;
                    } else if (Game.cursor == 4) {
                        // Only mode 6 reaches this test with cursor 4, since mode 7 has already
                        // sent cursor 4 to 504. Without canStart, text 258 becomes the message.
                        if (Game.canStart()) {
                            StateControl.setStatus(506);
                            return;
                        }
                        Game.message = Game.getText(258);
                        return;
                    } else {
                        return;
                    }
                } else if (Game.keyCode == 42 && !Game.boardLocked) {
                    // keyCode 42 and mask 2097152 slide from 500 to 360 and 502, and both are
                    // blocked while the board is locked.
                    Game.slideOffset += Game.slideStep;
                    StateControl.setStatus(360);
                    Game.transitioned = true;
                    return;
                } else if (Game.isHeld(2097152) && !Game.boardLocked) {
                    Game.slideOffset -= Game.slideStep;
                    StateControl.setStatus(502);
                    Game.transitioned = true;
                    return;
                } else if (Game.isHeld(266240) && !Game.boardLocked) {
                    Game.pendingText = Game.getText(252);
                    return;
                } else {
                    return;
                }
            case 501:
                // State 501 browses 52 entries with masks 2 and 128. Only the backward step calls
                // setFlag(14, 1). Mask 4096 returns to 500.
                if (Game.isHeld(2)) {
                    Game.cursor = ScreenRenderer.wrapIndex(++Game.cursor, 52);
                    Game.redraw = true;
                    return;
                } else if (Game.isHeld(128)) {
                    Game.cursor = ScreenRenderer.wrapIndex(--Game.cursor, 52);
                    Game.redraw = true;
                    Game.setFlag(14, 1);
                    return;
                } else if (Game.isHeld(4096)) {
                    StateControl.setStatus(500);
                    return;
                } else {
                    return;
                }
            case 502:
                // Mask 68 toggles the option under cursors 0 to 2: selectOne, selectTwo, or
                // soundOn followed by screen 14. Cursors 3 and 4 ignore this mask. Masks 16 and 1
                // wrap the cursor over four entries and call refreshView.
                if (Game.cursor != 3 && Game.cursor != 4 && Game.isHeld(68)) {
                    if (Game.cursor == 0) {
                        Game.selectOne();
                        return;
                    } else if (Game.cursor == 1) {
                        Game.selectTwo();
                        return;
                    } else if (Game.cursor == 2) {
                        Game.soundOn = !Game.soundOn;
                        DealEngine.openScreen(14);
                        return;
                    } else {
                        return;
                    }
                } else if (Game.isHeld(16)) {
                    Game.cursor = ScreenRenderer.wrapIndex(++Game.cursor, 4);
                    Game.redraw = true;
                    Game.refreshView();
                    return;
                } else if (Game.isHeld(1)) {
                    Game.cursor = ScreenRenderer.wrapIndex(--Game.cursor, 4);
                    Game.redraw = true;
                    Game.refreshView();
                    return;
                } else if (Game.keyCode == 35 || Game.isHeld(256)) {
                    DealEngine.openScreen(13);
                    // Select on cursor 4 sets state 121 with exitCode 4. Cursor 3 queues text 253
                    // with textScroll reset to 0.
                    if (Game.cursor == 4) {
                        StateControl.setStatus(121);
                        Game.exitCode = 4;
                        return;
                    } else if (Game.cursor == 3) {
                        Game.pendingText = Game.getText(253);
                        Game.textScroll = 0;
                        return;
                    } else {
                        return;
                    }
                } else if (Game.keyCode == 42) {
                    // Sliding from 502 back to 500 releases all group locks, as the slide from 360
                    // does.
                    Game.slideOffset += Game.slideStep;
                    Game.lockA = false;
                    Game.lockB = false;
                    Game.lockC = false;
                    Game.lockD = false;
                    StateControl.setStatus(500);
                    Game.transitioned = true;
                    return;
                } else if (Game.isHeld(2097152)) {
                    Game.slideOffset -= Game.slideStep;
                    StateControl.setStatus(504);
                    Game.transitioned = true;
                    return;
                } else if (Game.isHeld(266240) && !Game.boardLocked) {
                    Game.pendingText = Game.getText(252);
                    return;
                } else {
                    return;
                }
            // State 504 lists the groups, three in mode 6 and four otherwise.
            case 504:
                if (Game.isHeld(16)) {
                    Game.cursor = ScreenRenderer.wrapIndex(++Game.cursor, Game.roundMode == 6 ? 3 : 4);
                    Game.redraw = true;
                    return;
                } else if (Game.isHeld(1)) {
                    Game.cursor = ScreenRenderer.wrapIndex(--Game.cursor, Game.roundMode == 6 ? 3 : 4);
                    Game.redraw = true;
                    return;
                } else if (Game.keyCode == 35 || Game.isHeld(256)) {
                    DealEngine.openScreen(13);
                    // Choosing a group makes it active: selection[0] and curSel take the group's
                    // index, its lock is set and activePtr is loaded from its pointer. In mode 7
                    // the unit is applied so that playerData[31] gets dims[0] - 1.
                    if (Game.cursor == 0) {
                        Game.selection[0] = Game.curSel = Game.selA;
                        Game.activeList = Game.unitsA;
                        Game.lockA = true;
                        Game.limit = Game.longSchedule ? 20 : 12;
                        Game.activePtr = Game.ptrA;
                        if (Game.roundMode == 7) {
                            DealEngine.applyValue(0, Game.unitsA[Game.selection[0]], 0);
                            Game.playerData[31] = (byte) (Game.dims[0] - 1);
                        }
                        // buildMoveList works through tempTable, and whatever tempTable holds
                        // afterwards is stored back as the group's table. The table must therefore
                        // be placed in tempTable before the call and read back after it.
                        Game.tempTable = Game.tableA;
                        DealEngine.buildMoveList();
                        Game.tableA = Game.tempTable;
                        StateControl.setStatus(505);
                        return;
                    } else if (Game.cursor == 1) {
                        Game.selection[0] = Game.curSel = Game.selB;
                        Game.activeList = Game.unitsB;
                        Game.lockB = true;
                        Game.activePtr = Game.ptrB;
                        if (Game.roundMode == 7) {
                            DealEngine.applyValue(0, Game.unitsB[Game.selection[0]], 0);
                            Game.playerData[31] = (byte) (Game.dims[0] - 1);
                        }
                        Game.tempTable = Game.tableB;
                        DealEngine.buildMoveList();
                        Game.tableB = Game.tempTable;
                        StateControl.setStatus(505);
                        return;
                    } else if (Game.cursor == 2) {
                        Game.selection[0] = Game.curSel = Game.selC;
                        Game.activeList = Game.unitsC;
                        Game.lockC = true;
                        Game.limit = 4;
                        Game.activePtr = Game.ptrC;
                        // Group C may have no selected unit, so applyValue is skipped when
                        // selection[0] is -1. scoreTemp is loaded from scoreA, which the round
                        // code in 500 writes back after applyLineupC.
                        if (Game.roundMode == 7 && Game.selection[0] != -1) {
                            DealEngine.applyValue(0, Game.unitsC[Game.selection[0]], 0);
                            Game.playerData[31] = (byte) (Game.dims[0] - 1);
                        }
                        Game.tempTable = Game.tableC;
                        DealEngine.buildMoveList();
                        Game.tableC = Game.tempTable;
                        Game.scoreTemp = Game.scoreA;
                        StateControl.setStatus(505);
                        return;
                    } else if (Game.cursor == 3) {
                        // Group D is offered only with unitsDEnabled. It stores dims[0] itself in
                        // playerData[31] and loads scoreTemp from scoreC, the field the group-3
                        // round code writes back.
                        if (Game.unitsDEnabled) {
                            Game.selection[0] = Game.curSel = Game.selD;
                            Game.activeList = Game.unitsD;
                            Game.lockD = true;
                            Game.limit = 4;
                            Game.activePtr = Game.ptrD;
                            DealEngine.applyValue(0, Game.unitsD[Game.selection[0]], 0);
                            Game.playerData[31] = (byte) Game.dims[0];
                            Game.tempTable = Game.tableD;
                            DealEngine.buildMoveList();
                            Game.tableD = Game.tempTable;
                            Game.scoreTemp = Game.scoreC;
                            StateControl.setStatus(505);
                            return;
                        }
                        Game.message = Game.getText(183);
                        return;
                    } else {
                        return;
                    }
                } else if (Game.keyCode == 42) {
                    Game.slideOffset += Game.slideStep;
                    StateControl.setStatus(502);
                    Game.transitioned = true;
                    return;
                } else if (Game.isHeld(2097152)) {
                    Game.slideOffset -= Game.slideStep;
                    StateControl.setStatus(359);
                    Game.transitioned = true;
                    return;
                } else if (Game.isHeld(262144) || (Game.isHeld(4096) && !Game.boardLocked)) {
                    // Mask 262144 queues text 252 at any time, while mask 4096 does so only when
                    // the board is unlocked.
                    Game.pendingText = Game.getText(252);
                    return;
                } else {
                    return;
                }
            // States 505 and 753 share one screen of rows. Select stores the cursor in unitRow
            // with unitScroll reset and enters 24, except cursor 4, which sets lockE and enters
            // 514.
            case 505:
            case 753:
                if (Game.isHeld(16)) {
                    Game.cursor = ScreenRenderer.wrapIndex(++Game.cursor, 4);
                    Game.redraw = true;
                    return;
                } else if (Game.isHeld(1)) {
                    Game.cursor = ScreenRenderer.wrapIndex(--Game.cursor, 4);
                    Game.redraw = true;
                    return;
                } else if (Game.keyCode == 35 || Game.isHeld(256)) {
                    DealEngine.openScreen(13);
                    Game.unitRow = Game.cursor;
                    Game.unitScroll = 0;
                    if (Game.cursor == 4) {
                        Game.lockE = true;
                        StateControl.setStatus(514);
                        return;
                    }
                    StateControl.setStatus(24);
                    return;
                } else if (Game.isHeld(4096)) {
                    // Backing out releases all five locks, then returns to 752 from 753 and to 504
                    // from 505.
                    Game.lockA = false;
                    Game.lockB = false;
                    Game.lockC = false;
                    Game.lockD = false;
                    Game.lockE = false;
                    if (Game.state == 753) {
                        StateControl.setStatus(752);
                        return;
                    } else {
                        StateControl.setStatus(504);
                        return;
                    }
                } else {
                    return;
                }
            // State 506 offers three actions. Cursors 0 and 1 set pickMode and lastAction and put
            // the A unit into selection[1]. Cursor 1 also loads the A unit into slot 0 and
            // selection[0], then cursor 0 leads to 103 and cursor 1 to 301. Cursor 2 opens the
            // card list, 507.
            case 506:
                if (Game.isHeld(16)) {
                    Game.cursor = ScreenRenderer.wrapIndex(++Game.cursor, 3);
                    Game.redraw = true;
                    return;
                } else if (Game.isHeld(1)) {
                    Game.cursor = ScreenRenderer.wrapIndex(--Game.cursor, 3);
                    Game.redraw = true;
                    return;
                } else if (Game.keyCode == 35 || Game.isHeld(256)) {
                    DealEngine.openScreen(13);
                    if (Game.cursor == 0) {
                        Game.pickMode = true;
                        Game.lastAction = 0;
                        Game.selection[1] = Game.unitsA[Game.selA];
                        StateControl.setStatus(103);
                        return;
                    } else if (Game.cursor == 1) {
                        Game.pickMode = true;
                        Game.lastAction = 1;
                        DealEngine.applyValue(0, Game.unitsA[Game.selA], 0);
                        Game.selection[0] = Game.selection[1] = Game.unitsA[Game.selA];
                        StateControl.setStatus(301);
                        return;
                    } else if (Game.cursor == 2) {
                        StateControl.setStatus(507);
                        return;
                    } else {
                        return;
                    }
                } else if (Game.isHeld(4096)) {
                    // Back leaves pick mode, resets roundMode to 6 and lastAction to -1, and
                    // returns to 500.
                    Game.pickMode = false;
                    Game.roundMode = 6;
                    Game.lastAction = -1;
                    StateControl.setStatus(500);
                    return;
                } else {
                    return;
                }
            case 507:
                // Counts the ten board entries whose byte 2 is not -1 on every call, so cardCount
                // matches the board before it is used as the wrap bound. The movement and keyCode
                // 42 tests require cardCount to be nonzero.
                int i7 = 0;
                for (int j8 = 0; j8 < 10; j8++) {
                    if (Game.boardCards[(j8 * 12) + 2] != -1) {
                        i7++;
                    }
                }
                Game.cardCount = i7;
                if (Game.isHeld(256) || (Game.keyCode == 35 && Game.cardCount != 0)) {
                    DealEngine.openScreen(13);
                    // The card position is the short at offset 9, falling back to the short at
                    // offset 3 when the first reads -1.
                    if (ScreenController.readShort(Game.boardCards, (Game.cursor * 12) + 9) == -1) {
                        Game.cardPos = ScreenController.readShort(Game.boardCards, (Game.cursor * 12) + 3);
                    } else {
                        Game.cardPos = ScreenController.readShort(Game.boardCards, (Game.cursor * 12) + 9);
                    }
                    Game.cardIdx = Game.cursor;
                    // Byte 11 is the card type and picks text 582 + type as the name. Bytes 5 and
                    // 6 form an unsigned big-endian number, less one, that is passed to
                    // lookupString; bytes 1 and 2 give 258, so entry 257.
                    Game.cardType = Game.boardCards[(Game.cursor * 12) + 11];
                    Game.cardName = Game.getText(582 + Game.cardType);
                    Game.cardPosCopy = Game.cardPos;
                    Game.cardText = GameLogic2.lookupString(((Game.boardCards[(Game.cursor * 12) + 5] << 8) & 65280 | Game.boardCards[(Game.cursor * 12) + 6] & 255) - 1);
                    // A byte 1 of -1 means no pick; otherwise the pick is the short at offset 0.
                    // The pick is applied in slot 0 before editor state 515 opens.
                    if (Game.boardCards[(Game.cursor * 12) + 1] == -1) {
                        Game.cardPick = -1;
                    } else {
                        Game.cardPick = ScreenController.readShort(Game.boardCards, Game.cursor * 12);
                    }
                    DealEngine.applyValue(0, Game.cardPick, 0);
                    StateControl.setStatus(515);
                    return;
                } else if (Game.isHeld(16) && Game.cardCount != 0) {
                    Game.cursor = ScreenRenderer.wrapIndex(++Game.cursor, Game.cardCount);
                    Game.redraw = true;
                    return;
                } else if (Game.isHeld(1) && Game.cardCount != 0) {
                    Game.cursor = ScreenRenderer.wrapIndex(--Game.cursor, Game.cardCount);
                    Game.redraw = true;
                    return;
                } else if (Game.keyCode == 42 && Game.cardCount != 0) {
                    DealEngine.openScreen(13);
                    Game.pendingText = Game.getText(254);
                    return;
                } else if (Game.isHeld(4096)) {
                    StateControl.setStatus(506);
                    return;
                } else {
                    return;
                }
            case 508:
                if (Game.keyCode == 35 || Game.isHeld(256)) {
                    DealEngine.openScreen(13);
                    // In mode 7 with soundOn, results are committed and saved, hasSave is set and
                    // text 1201 is shown. Both are undone when the last saveData record already
                    // names the current unit. Records are five bytes with the unit at offset 1, so
                    // roundCount 3 reads offset 11.
                    if (Game.roundMode == 7 && Game.soundOn) {
                        Game.commitResults();
                        GameLogic2.syncRecordStore(true, new StringBuffer().append("cl_sav").append(Game.slotId).toString());
                        Game.hasSave = true;
                        Game.message = Game.getText(1201);
                        if (Game.saveData != null && Game.roundCount > 0 && ScreenController.readShort(Game.saveData, (5 * (Game.roundCount - 1)) + 1) == (Game.playerData[22] & 255)) {
                            Game.hasSave = false;
                            Game.message = null;
                        }
                    }
                    StateControl.setStatus(500);
                    return;
                }
                return;
            case 509:
                // Each select press clears only the lowest raised flag. In mode 6 it adds that
                // flag's bonus (400, 200, 500, then 0 for the rest) to playerScore, capped at
                // 65000.
                if (Game.keyCode == 35 || Game.isHeld(256)) {
                    int[] scoreDiff = {400, 200, 500, 0, 0, 0, 0, 0};
                    // Dismiss the first pending flag and award its bonus
                    for (int j9 = 0; j9 < Game.flags.length; j9++) {
                        if (Game.flags[j9]) {
                            Game.flags[j9] = false;
                            if (Game.roundMode == 6 && Game.roundMode == 6) {
                                Game.playerScore += scoreDiff[j9];
                                if (Game.playerScore >= 65000) {
                                    Game.playerScore = 65000;
                                }
                            }
                            break;
                        }
                    }
                }
                // The screen stays while any flag remains. The routing below runs once all flags
                // are cleared, including on a call with no input.
                for (int k = 0; k < Game.flags.length; k++) {
                    if (Game.flags[k]) {
                        return;
                    }
                }
                // State 511 is reached in two cases. In mode 6, it needs the short schedule with
                // the A unit in ownerSlots 10 or 11, or a negative playerScore. In mode 7, it
                // needs roundCount to be 19.
                if (((!Game.longSchedule && (Game.ownerSlots[10] == Game.selA || Game.ownerSlots[11] == Game.selA) || Game.playerScore < 0) && Game.roundMode == 6)
                        || (Game.roundMode == 7 && Game.roundCount == 19)) {
                    StateControl.setStatus(511);
                    return;
                }
                // Otherwise mode 7 goes to 706 or 364 as at the end of a season in 500, and mode 6
                // finishes the season into 510.
                if (Game.roundMode != 6) {
                    if (!GameLogic2.hasPendingEvent()) {
                        StateControl.setStatus(364);
                        return;
                    } else {
                        StateControl.setStatus(706);
                        return;
                    }
                } else {
                    GameLogic2.finishSeason();
                    StateControl.setStatus(510);
                    return;
                }
            case 510:
                // Select starts the new season and reloads the schedule, picking the long or short
                // one by longSchedule. It saves when soundOn is set, then shows 703 when an event
                // is pending and 508 otherwise.
                if (Game.keyCode == 35 || Game.isHeld(256)) {
                    DealEngine.openScreen(13);
                    GameLogic2.startNewSeason();
                    Game.selection[0] = Game.unitsA[Game.selA];
                    GameLogic2.loadSchedule();
                    Game.schedule = Game.longSchedule ? Game.scheduleLong : Game.scheduleShort;
                    if (Game.soundOn) {
                        GameLogic2.syncRecordStore(true, new StringBuffer().append("cl_sav").append(Game.slotId).toString());
                    }
                    if (!GameLogic2.hasPendingEvent()) {
                        StateControl.setStatus(508);
                        return;
                    } else {
                        StateControl.setStatus(703);
                        return;
                    }
                }
                return;
            case 511:
                // On select, 511 calls openScreen(13) and moves to state 101.
                if (Game.keyCode == 35 || Game.isHeld(256)) {
                    DealEngine.openScreen(13);
                    StateControl.setStatus(101);
                    return;
                }
                return;
            // States 513 and 755 share two entries that lead to 503 and 305. Back leaves pick
            // mode, returning to 752 in mode 8 and otherwise to 500 with mode 6.
            case 513:
            case 755:
                if (Game.isHeld(16)) {
                    Game.cursor = ScreenRenderer.wrapIndex(++Game.cursor, 2);
                    Game.redraw = true;
                    return;
                } else if (Game.isHeld(1)) {
                    Game.cursor = ScreenRenderer.wrapIndex(--Game.cursor, 2);
                    Game.redraw = true;
                    return;
                } else if (Game.keyCode == 35 || Game.isHeld(256)) {
                    DealEngine.openScreen(13);
                    if (Game.cursor == 0) {
                        StateControl.setStatus(503);
                        return;
                    } else if (Game.cursor == 1) {
                        StateControl.setStatus(305);
                        return;
                    } else {
                        return;
                    }
                } else if (Game.isHeld(4096)) {
                    Game.pickMode = false;
                    Game.lastAction = -1;
                    if (Game.roundMode == 8) {
                        Game.roundMode = 8;
                        StateControl.setStatus(752);
                        return;
                    }
                    Game.roundMode = 6;
                    StateControl.setStatus(500);
                    return;
                } else {
                    return;
                }
            // State 514 wraps the cursor over menuItems. Back resets tabIndex and cursor and
            // returns to 505.
            case 514:
                if (Game.isHeld(16)) {
                    Game.cursor = ScreenRenderer.wrapIndex(++Game.cursor, Game.menuItems.length);
                    Game.redraw = true;
                    return;
                } else if (Game.isHeld(1)) {
                    Game.cursor = ScreenRenderer.wrapIndex(--Game.cursor, Game.menuItems.length);
                    Game.redraw = true;
                    return;
                } else if (Game.isHeld(4096)) {
                    Game.tabIndex = 0;
                    Game.cursor = 0;
                    StateControl.setStatus(505);
                    return;
                } else if (Game.keyCode == 35 || Game.isHeld(256)) {
                    DealEngine.openScreen(13);
                    // Cursors 0 to 3 raise openA, openB, openC and openE. unitRow becomes 100 plus
                    // the cursor, which keeps these values apart from the 0 to 3 set by state 505.
                    if (Game.cursor == 0) {
                        Game.openA = true;
                    } else if (Game.cursor == 1) {
                        Game.openB = true;
                    } else if (Game.cursor == 2) {
                        Game.openC = true;
                    } else if (Game.cursor == 3) {
                        Game.openE = true;
                    }
                    Game.unitRow = 100 + Game.cursor;
                    // Cursor 1 spawns a unit when spawnedUnit is -1, at the spawnPoints pair for
                    // spawnIndex, entries 2 * spawnIndex and 2 * spawnIndex + 1.
                    if (Game.cursor == 1 && Game.spawnedUnit == -1) {
                        Game.spawnAt(0, Game.spawnPoints[Game.spawnIndex * 2], Game.spawnPoints[(Game.spawnIndex * 2) + 1]);
                    }
                    StateControl.setStatus(24);
                    return;
                } else {
                    return;
                }
            case 515:
                // Up/down change the selected decimal digit of the value, wrapping 0..9
                if (Game.isHeld(1)) {
                    // Example with cardDir 0, where the step is powerOf(10, 2) = 100 and the
                    // modulus powerOf(10, 3) = 1000. Stepping up from cardPos 950 turns the digit
                    // 9 into 0: 950 - 900 = 50. Stepping down from cardPos 50 turns the digit 0
                    // into 9: 50 + 900 = 950. cardDir 1 and 2 edit the tens and units.
                    if (Game.cardPos % Game.powerOf(10, 3 - Game.cardDir) >= 9 * Game.powerOf(10, 2 - Game.cardDir)) {
                        Game.cardPos -= 9 * Game.powerOf(10, 2 - Game.cardDir);
                    } else {
                        Game.cardPos += 1 * Game.powerOf(10, 2 - Game.cardDir);
                    }
                } else if (Game.isHeld(16)) {
                    if (Game.cardPos % Game.powerOf(10, 3 - Game.cardDir) < 1 * Game.powerOf(10, 2 - Game.cardDir)) {
                        Game.cardPos += 9 * Game.powerOf(10, 2 - Game.cardDir);
                    } else {
                        Game.cardPos -= 1 * Game.powerOf(10, 2 - Game.cardDir);
                    }
                }
                // cardDir is recomputed on every call through measureText, given its current value
                // and 3.
                Game.cardDir = (byte) GameLogic2.measureText(64, 4, Game.cardDir, 3, true);
                // Select queues text 260 when returnState is 507 and text 1268 otherwise. It does
                // not leave the editor.
                if (Game.keyCode == 35 || Game.isHeld(256)) {
                    DealEngine.openScreen(13);
                    if (Game.returnState == 507) {
                        Game.pendingText = Game.getText(260);
                    } else {
                        Game.pendingText = Game.getText(1268);
                    }
                }
                // Back clears cardCheck, sets pendingCmd to -1 and cardIdx to the cursor, then
                // returns to returnState. The editor never moves the cursor, so coming from 507
                // this is the card chosen there.
                if (Game.isHeld(4096)) {
                    Game.cardCheck = false;
                    Game.cardIdx = Game.cursor;
                    Game.pendingCmd = -1;
                    StateControl.setStatus(Game.returnState);
                    return;
                }
                return;
            // Any state not listed above is passed to handleState.
            default:
                handleState();
                return;
        }
    }
}
