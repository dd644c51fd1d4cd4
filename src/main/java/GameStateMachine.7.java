/**
 * Turns one frame of player input into changes of shared game state, choosing the handling by the
 * current value of GameState.state. Input comes from two sources: GameState.key, compared against
 * single codes, and GameState.isHeld, tested with bit masks. The handlers read and write static
 * fields of GameState and MatchState. After a match, the confirm path updates scores, round
 * counters and tile seeds, grants rewards, then picks the next status through GameLogic.setStatus,
 * often after GameLogic2.checkAchievements. DealEngine.openScreen is called before most
 * transitions, and screens not handled here go to handleGameInput.
 */
public final class GameStateMachine {

    // Input handling for the screens covered here; any other screen goes to handleGameInput().
    private static void dispatchState() {
        switch (GameState.state) {
            case 25: {
                // Key code 42 flips blink on every frame it is seen, whatever the confirm and
                // offset handling below then does.
                if (GameState.key == 42) {
                    GameState.blink = !GameState.blink;
                }
                // arena refers to the shared MatchState.OptionFlags object, so bestValue and
                // loadFrame below change that object directly, not a copy.
                MatchState arena = MatchState.OptionFlags;
                if (GameState.isHeld(4096) || GameState.key == 35) {
                    // bestValue is recorded only when the screen is not under auto control, or is
                    // paused. A value of 2 in modes[0] takes lastValue; any other value reads the
                    // level chosen through dirs[0].
                    if (!GameState.auto || GameState.paused) {
                        if (GameState.modes[0] == 2) {
                            arena.bestValue = GameState.lastValue;
                        } else {
                            // Subtraction binds tighter than the shift, so this is (dirs[0] - 5) *
                            // 2. The dirs values 0, 3, 5, 7, 10 set below give -10, -4, 0, 4, 10,
                            // so dirs[0] = 7 gives 4.
                            arena.bestValue = GameState.dirs[0] - 5 << 1;
                        }
                    }
                    // Key 35 moves on only while not paused. A paused key 35 with no 4096 input
                    // does nothing here past recording bestValue.
                    if (GameState.key == 35 && !GameState.paused) {
                        DealEngine.openScreen(13);
                        // Auto play starts the turn at once. Otherwise the next step depends on
                        // mode: mode 7 sets a message and a status, mode 0 goes to status 21,
                        // modes 1 and 2 start the turn, and the rest pass 3 or 22 to setStatus
                        // depending on paused.
                        if (GameState.auto && !GameState.paused) {
                            GameState.startTurn();
                        } else {
                            if (GameState.mode == 7) {
                                // A rank of 3 or more always shows text 1256. Below that, text
                                // 1257 shows only while needMsg is set; clearing needMsg makes it
                                // appear once until something sets needMsg again.
                                if (GameState.rank >= 3) {
                                    GameState.message = GameState.text(1256);
                                } else if (GameState.needMsg) {
                                    GameState.message = GameState.text(1257);
                                    GameState.needMsg = false;
                                }
                                GameLogic.setStatus(GameState.paused ? 3 : 22);
                            } else if (GameState.mode == 0 && !GameState.paused) {
                                GameLogic.setStatus(21);
                            } else if ((GameState.mode == 2 || GameState.mode == 1) && !GameState.paused) {
                                GameState.startTurn();
                            } else {
                                GameLogic.setStatus(GameState.paused ? 3 : 22);
                            }
                            // redraw is requested only in the unpaused case, after the status
                            // change.
                            if (!GameState.paused) {
                                GameState.redraw = true;
                            }
                        }
                    } else if (GameState.isHeld(4096)) {
                        if (GameState.paused) {
                            GameState.done = true;
                            GameLogic.setStatus(3);
                            DealEngine.openScreen(12);
                        } else if (GameState.mode == 0) {
                            GameLogic.setStatus(101);
                        } else if (GameState.mode == 2 || GameState.mode == 1) {
                            GameState.confirm();
                        } else if (GameState.auto) {
                            GameState.endRound();
                        } else {
                            GameLogic.setStatus(21);
                        }
                    }
                }
                // Key 42 adds step to offset and the 2097152 input subtracts it. Under auto play
                // both tests run independently, so both in one frame leave offset unchanged, and
                // status 24, set last, wins.
                if (GameState.auto && !GameState.paused) {
                    if (GameState.key == 42) {
                        GameState.offset += GameState.step;
                        GameLogic.setStatus(22);
                        GameState.dirty = true;
                    }
                    if (GameState.isHeld(2097152)) {
                        GameState.offset -= GameState.step;
                        GameLogic.setStatus(24);
                        GameState.dirty = true;
                    }
                } else if (GameState.mode == 0 && !GameState.paused) {
                    if (GameState.isHeld(2097152)) {
                        GameState.offset -= GameState.step;
                        GameLogic.setStatus(145);
                        GameState.dirty = true;
                    } else if (GameState.key == 42) {
                        GameState.offset += GameState.step;
                        GameLogic.setStatus(22);
                        GameState.dirty = true;
                    }
                } else if ((GameState.mode == 2 || GameState.mode == 1) && !GameState.paused) {
                    if (GameState.isHeld(2097152)) {
                        GameState.offset -= GameState.step;
                        GameLogic.setStatus(24);
                        GameState.dirty = true;
                    }
                    if (GameState.key == 42) {
                        GameState.offset += GameState.step;
                        GameLogic.setStatus(22);
                        GameState.dirty = true;
                    }
                }
                // cursor picks which control the directional inputs adjust: 0 for the row counter,
                // 1 for the column level grid. Mode 7 blocks the row and column changes.
                if (GameState.cursor == 0) {
                    if (GameState.isHeld(68) && GameState.mode != 7) {
                        // Mask 68 holds both the 4 and 64 bits. With the 4 bit, counters[0] steps
                        // up, otherwise down, and wrapIndex bounds the result by rowCount.
                        // loadFrame then reloads arena for that row.
                        GameState.counters[0] = ScreenRenderer.wrapIndex(GameState.isHeld(4) ? GameState.counters[0] + 1 : GameState.counters[0] - 1, GameState.rowCount);
                        UnitAi.loadFrame(arena, GameState.counters[0]);
                        GameState.changed = true;
                    }
                } else if (GameState.cursor == 1) {
                    // Mask 130 holds the 2 and 128 bits. With the 2 bit, colIdx moves forward,
                    // otherwise back, and wrapIndex bounds it by 4 columns.
                    if (GameState.isHeld(130) && GameState.mode != 7) {
                        GameState.colIdx = ScreenRenderer.wrapIndex(GameState.isHeld(2) ? GameState.colIdx + 1 : GameState.colIdx - 1, 4);
                    }
                    // adjust runs every frame for the selected column, even in mode 7, so
                    // grid[colIdx][0] can change right after a column switch in the same frame.
                    GameState.grid[GameState.colIdx][0] = GameState.adjust(64, 4, GameState.grid[GameState.colIdx][0], 5, true, false);
                    // Each level from 0 to 4 maps to a dirs/bits pair that always sums to 10:
                    // level 4 gives (0, 10), level 2 gives (5, 5), level 0 gives (10, 0). A level
                    // outside 0 to 4 leaves both unchanged.
                    if (GameState.grid[GameState.colIdx][0] == 4) {
                        GameState.dirs[0] = 0;
                        GameState.bits[0] = 10;
                    } else if (GameState.grid[GameState.colIdx][0] == 3) {
                        GameState.dirs[0] = 3;
                        GameState.bits[0] = 7;
                    } else if (GameState.grid[GameState.colIdx][0] == 2) {
                        GameState.dirs[0] = 5;
                        GameState.bits[0] = 5;
                    } else if (GameState.grid[GameState.colIdx][0] == 1) {
                        GameState.dirs[0] = 7;
                        GameState.bits[0] = 3;
                    } else if (GameState.grid[GameState.colIdx][0] == 0) {
                        GameState.dirs[0] = 10;
                        GameState.bits[0] = 0;
                    }
                }
                // The 256 input cycles cursor from 0 to 1 and back to 0. Screen 13 is opened only
                // when leaving 0. In mode 7 the cursor stays where it is.
                if (GameState.mode != 7 && GameState.isHeld(256)) {
                    if (GameState.cursor == 0) {
                        DealEngine.openScreen(13);
                    }
                    GameState.cursor++;
                    if (GameState.cursor > 1) {
                        GameState.cursor = 0;
                        break;
                    }
                    break;
                }
                break;
            }
            case 106: {
                // resultPending is cleared on every frame this case runs, whether or not any input
                // arrives.
                GameState.resultPending = false;
                // The null check comes first so equals is never called on a null message. Only the
                // text 1788 message is cleared; other messages stay.
                if (GameState.message != null && GameState.message.equals(GameState.text(1788))) {
                    GameState.message = null;
                }
                if (GameState.key == 35 || GameState.isHeld(256)) {
                    DealEngine.openScreen(13);
                    GameState.statsView = false;
                    // skipNext swallows exactly one confirm: it is cleared and nothing else in the
                    // confirm path runs.
                    if (GameState.skipNext) {
                        GameState.skipNext = false;
                        break;
                    } else {
                        // Menu state is reset before any branch, so every outcome of the confirm
                        // starts with the lineup menu closed at index 0.
                        GameState.menuCursor = 0;
                        GameState.menuOpen = false;
                        GameState.menuIndex = 0;
                        // A pending side switch replaces the whole result path. activeSide flips
                        // between 0 and 1 (1 - 0 = 1, 1 - 1 = 0) and both sides' flipped flags
                        // invert. The game state, turn and stage are then set in that order, and
                        // switching is cleared so the next confirm scores normally.
                        if (GameState.switching) {
                            MatchState.activeSide = 1 - MatchState.activeSide;
                            MatchState.OptionFlags.flipped = !MatchState.OptionFlags.flipped;
                            MatchState.Tile.flipped = !MatchState.Tile.flipped;
                            GameLogic.changeGameState(4);
                            MatchState.setPlayerTurn(2, MatchState.activeSide, 0, 6);
                            GameLogic.advanceStage();
                            GameState.switching = false;
                            break;
                        } else {
                            // Mode 0 picks status 700 or 101 here. The status block further down
                            // sets nothing for mode 0, so this choice is kept.
                            if (GameState.mode == 0) {
                                if (GameLogic2.checkAchievements()) {
                                    GameLogic.setStatus(700);
                                } else {
                                    GameLogic.setStatus(101);
                                }
                                // hasSave is cleared when choice 0 is not chosen; it is never set
                                // here.
                                if (!ChoiceChecks.isChosen(0)) {
                                    GameState.hasSave = false;
                                }
                            } else if (GameState.mode == 10) {
                                if (MatchState.OptionFlags.points > MatchState.Tile.points) {
                                    GameLogic2.addScore(25000);
                                } else if (MatchState.OptionFlags.points == MatchState.Tile.points) {
                                    GameLogic2.addScore(15000);
                                }
                            } else {
                                // result encodes the outcome from the OptionFlags side: 3 for more
                                // points, 2 for equal points, 1 for fewer.
                                if (MatchState.OptionFlags.points > MatchState.Tile.points) {
                                    GameState.result = 3;
                                } else if (MatchState.OptionFlags.points == MatchState.Tile.points) {
                                    GameState.result = 2;
                                } else {
                                    GameState.result = 1;
                                }
                                // tileSeed is allocated only when null, as 4 rows of 10, and is
                                // kept afterwards so the loop below can average into earlier
                                // values.
                                if (GameState.tileSeed == null) {
                                    GameState.tileSeed = new byte[4][10];
                                }
                                // Each of the 10 entries becomes a running average. The old value
                                // is weighted by n, a new roll times 100 is weighted by 1, and the
                                // sum is divided by n + 1 with integer division: old 50, n = 2,
                                // roll 1 gives (100 + 100) / 3 = 66.
                                for (int j = 0; j < 10; j++) {
                                    // Modes 6 and 7 average into row activeTypes[2 * (round - 1)]
                                    // + 1, using activeTypes[2 * (round - 1) + 1] as the weight.
                                    // round must be at least 1 here, or the index goes negative.
                                    if (GameState.mode == 6 || GameState.mode == 7) {
                                        // The update is skipped only in mode 7 when stageType is 1
                                        // and the weight is above 6. All other mode 6 and 7 cases
                                        // update.
                                        if (GameState.mode != 7 || GameState.activeTypes[2 * (GameState.round - 1) + 1] <= 6 || GameState.stageType != 1) {
                                            byte roll = (byte) ScreenRenderer.randomRange(-1, 1);
                                            GameState.tileSeed[GameState.activeTypes[2 * (GameState.round - 1)] + 1][j] = (byte) ((roll * 100 + GameState.tileSeed[GameState.activeTypes[2 * (GameState.round - 1)] + 1][j] * GameState.activeTypes[2 * (GameState.round - 1) + 1]) / (GameState.activeTypes[2 * (GameState.round - 1) + 1] + 1));
                                        }
                                    } else if (GameState.round == 0) {
                                        // Round 0 has no history, so row 0 takes the scaled roll
                                        // with no averaging. Later rounds weight the old value by
                                        // round.
                                        GameState.tileSeed[0][j] = (byte) (ScreenRenderer.randomRange(-1, 1) * 100);
                                    } else {
                                        byte num = (byte) ScreenRenderer.randomRange(-1, 1);
                                        GameState.tileSeed[0][j] = (byte) ((num * 100 + GameState.tileSeed[0][j] * GameState.round) / (GameState.round + 1));
                                    }
                                }
                                // Mode 1 scores candidates and records both sides' points in winA
                                // and winB before moving round on.
                                if (GameState.mode == 1) {
                                    DealEngine.scoreCandidates();
                                    GameState.winA = MatchState.OptionFlags.points;
                                    GameState.winB = MatchState.Tile.points;
                                    // With pattern 3, round and flip follow a fixed order.
                                    // Starting from round 0 with flip false: 0, 1, 2, 2 flipped, 1
                                    // flipped, 0 flipped, 3, 3 flipped, 4, 4 flipped, 5, 5
                                    // flipped, 6, then plain steps 7, 8 and on.
                                    if (GameState.pattern == 3) {
                                        // Only a flipped round 0 jumps to 3. An unflipped round 0
                                        // reaches the last branch and steps to 1.
                                        if (GameState.round == 0 && GameState.flip) {
                                            GameState.round += 3;
                                            GameState.flip = false;
                                        } else if (GameState.round == 2 || (GameState.round < 2 && GameState.round >= 0 && GameState.flip)) {
                                            if (GameState.flip) {
                                                GameState.round--;
                                            }
                                            GameState.flip = true;
                                        } else if (GameState.round > 2 && GameState.round < 6 && !GameState.flip) {
                                            GameState.flip = true;
                                        } else {
                                            GameState.round++;
                                            GameState.flip = false;
                                        }
                                    } else {
                                        GameState.round++;
                                    }
                                    // When extra is 1, round 3 is skipped, so a flipped round 0 in
                                    // pattern 3 lands on 4 and a plain step from 2 also lands on
                                    // 4.
                                    if (GameState.round == 3 && GameState.extra == 1) {
                                        GameState.round++;
                                    }
                                } else if (GameState.mode == 4) {
                                    ScreenRenderer.scoreBoardMoves();
                                    GameState.round++;
                                } else if (GameState.mode == 6 || GameState.mode == 7) {
                                    if (GameState.mode == 7) {
                                        // Mode 7 copies the first 21 bytes of rawBytes into a
                                        // freshly made savedBytes before saveRaw, so later writes
                                        // to rawBytes do not reach savedBytes.
                                        GameState.savedBytes = new byte[21];
                                        System.arraycopy(GameState.rawBytes, 0, GameState.savedBytes, 0, 21);
                                        GameState.saveRaw();
                                    }
                                    // The round's type is read from the even slot for round - 1
                                    // and its weight from the slot after it: round 3 uses index 4
                                    // for the type and index 5 for the weight.
                                    if (GameState.activeTypes[(GameState.round - 1) * 2] == 0) {
                                        GameLogic2.tallyMoves();
                                        // tallyTiles is made to refer to the tileTable array
                                        // itself, so later changes to tileTable show through it.
                                        GameState.tallyTiles = GameState.tileTable;
                                        if (GameState.mode == 7) {
                                            // With sortMode 0, the slots are cleared, the 30 order
                                            // entries are set to -1 and orderCount is reset before
                                            // sortScoreEntries runs.
                                            if (GameState.sortMode == 0) {
                                                GameState.clearSlots();
                                                for (int j2 = 0; j2 < 30; j2++) {
                                                    GameState.order[j2] = -1;
                                                }
                                                GameState.orderCount = 0;
                                            }
                                            ScreenRenderer.sortScoreEntries();
                                            // Display slots are rebuilt only on even rounds.
                                            // prepareDisplaySlots runs, then every slot is set to
                                            // -1 and both counters to 0, all before assignScores.
                                            if (GameState.round % 2 == 0) {
                                                ScreenRenderer.prepareDisplaySlots();
                                                for (int j3 = 0; j3 < GameState.displaySlots.length; j3++) {
                                                    GameState.displaySlots[j3] = -1;
                                                }
                                                GameState.dsCount = 0;
                                                GameState.dsIndex = 0;
                                            }
                                            ScreenRenderer.assignScores();
                                        }
                                    } else if (GameState.typeList[(GameState.round - 1) * 2] == 1) {
                                        // Type 1 updates the edge flags, resets flip and keeps a
                                        // reference to tileTable in savedTiles.
                                        GameLogic2.updateEdgeFlags();
                                        GameState.flip = false;
                                        GameState.savedTiles = GameState.tileTable;
                                    } else if (GameState.typeList[(GameState.round - 1) * 2] == 2) {
                                        // Type 2 runs the tactic scoring and then keeps its
                                        // outputs (tacticTmp, tacticOk) plus a reference to
                                        // tileTable. It also snapshots both sides' points into
                                        // scoreA and scoreB.
                                        GameLogic2.computeTacticScores();
                                        GameState.tacticA = GameState.tacticTmp;
                                        GameState.tacticSaved = GameState.tileTable;
                                        GameState.tacticFlag = GameState.tacticOk;
                                        GameState.scoreA = MatchState.OptionFlags.points;
                                        GameState.scoreB = MatchState.Tile.points;
                                    } else if (GameState.typeList[(GameState.round - 1) * 2] == 3) {
                                        // Type 3 skips the tactic scoring and just sets extraFlag
                                        // when extraOk is false or the weight is 7 or more.
                                        // Otherwise extraFlag follows tacticOk from a new scoring.
                                        // flip is reset in both cases.
                                        if (!GameState.extraOk || GameState.typeList[2 * (GameState.round - 1) + 1] >= 7) {
                                            GameState.extraFlag = true;
                                        } else {
                                            GameLogic2.computeTacticScores();
                                            GameState.tacticB = GameState.tacticTmp;
                                            GameState.tilesB = GameState.tileTable;
                                            GameState.extraFlag = GameState.tacticOk;
                                        }
                                        GameState.flip = false;
                                    }
                                } else if (GameState.mode == 8) {
                                    // The threshold is ((groupSizes[2g] / groupSizes[2g + 1]) - 1)
                                    // * 2 + 1, with g = groupIdx. Sizes 8 and 2 give (4 - 1) * 2 +
                                    // 1 = 7, so rounds 7 and above score candidates and earlier
                                    // rounds only update tile counts. The divisor must not be 0.
                                    if (GameState.round >= ((GameState.groupSizes[2 * GameState.groupIdx] / GameState.groupSizes[(2 * GameState.groupIdx) + 1]) - 1) * 2 + 1) {
                                        DealEngine.scoreCandidates();
                                    } else {
                                        GameLogic2.updateTileCounts();
                                    }
                                    GameLogic2.fillTilePattern();
                                    // Inside this branch mode is always 8, so the final-turn block
                                    // below runs only when both lastPhase and finalTurn are set.
                                    if (GameState.mode != 8 || !GameState.lastPhase || !GameState.finalTurn) {
                                        ScreenRenderer.arrangeRound();
                                        // A save under the key cl_sav plus the pattern number
                                        // (cl_sav2 for pattern 2) is made only when tacticOk is
                                        // false and saveOk is set.
                                        if (!GameState.tacticOk && GameState.mode == 8 && GameState.saveOk) {
                                            DealEngine.transferGame(true, new StringBuffer().append("cl_sav").append(GameState.pattern).toString());
                                        }
                                    } else {
                                        // On the final turn the outcome is recorded with the same
                                        // 3, 2, 1 encoding used by the other modes.
                                        if (MatchState.OptionFlags.points > MatchState.Tile.points) {
                                            GameState.result = 3;
                                        } else if (MatchState.OptionFlags.points == MatchState.Tile.points) {
                                            GameState.result = 2;
                                        } else {
                                            GameState.result = 1;
                                        }
                                        GameState.playCount = 0;
                                        // Each of the 4 pairs gets a direction, computed with the
                                        // pair order swapped when flip is set, so playCount ends
                                        // at 4.
                                        for (int j4 = 0; j4 < 4; j4++) {
                                            byte direction;
                                            if (!GameState.flip) {
                                                direction = ScreenRenderer.computeDirection(GameState.pairs[j4][0], GameState.pairs[j4][1]);
                                            } else {
                                                direction = ScreenRenderer.computeDirection(GameState.pairs[j4][1], GameState.pairs[j4][0]);
                                            }
                                            GameState.playCount++;
                                            if (GameState.flip) {
                                                // When flipped, each pair removes at most one
                                                // matching tag from slots 10 to 17. It matches
                                                // element 0 of the pair when the direction is 3,
                                                // otherwise element 1, and the break stops at the
                                                // first match.
                                                for (int j5 = 10; j5 < 18; j5++) {
                                                    if (GameState.pairs[j4][direction == 3 ? 0 : 1] == GameState.slotTags[j5]) {
                                                        GameState.slotTags[j5] = -1;
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        GameState.winA = MatchState.OptionFlags.points;
                                        GameState.winB = MatchState.Tile.points;
                                        // Unflipped, the whole slotBuf is blanked to -1 and
                                        // tileBuf's 16 entries go into its first half. Flipped,
                                        // they go into entries 16 to 31 and the first half is
                                        // kept, so slotBuf needs at least 32 entries in that case.
                                        if (!GameState.flip) {
                                            for (int j6 = 0; j6 < GameState.slotBuf.length; j6++) {
                                                GameState.slotBuf[j6] = -1;
                                            }
                                            for (int j7 = 0; j7 < 16; j7++) {
                                                GameState.slotBuf[j7] = GameState.tileBuf[j7];
                                            }
                                        } else {
                                            for (int j8 = 0; j8 < 16; j8++) {
                                                GameState.slotBuf[16 + j8] = GameState.tileBuf[j8];
                                            }
                                        }
                                        // The break leaves the switch here, so the final turn
                                        // skips the reward, status and record sync steps below.
                                        GameLogic.setStatus(115);
                                        break;
                                    }
                                } else {
                                    // Other modes move round on, then add points directly for
                                    // pattern 5 or tally scores for any other pattern.
                                    GameState.round++;
                                    if (GameState.pattern == 5) {
                                        GameState.addPoints();
                                    } else {
                                        DealEngine.tallyScores();
                                    }
                                }
                            }
                            // && binds tighter than ||, so the hasLeft, busy and hasRight checks
                            // apply only to mode 0. Modes 1, 2, 4 and 8 qualify on mode alone, and
                            // every mode still needs canReward.
                            if ((GameState.mode == 1 || GameState.mode == 4 || GameState.mode == 2 || GameState.mode == 8 || GameState.mode == 0 && !GameState.hasLeft && !GameState.busy && !GameState.hasRight)
                                    && DealEngine.canReward()) {
                                // The reward is 200 for a win, 100 for a draw and 50 for a loss,
                                // judged from the OptionFlags side.
                                if (MatchState.OptionFlags.points > MatchState.Tile.points) {
                                    GameState.addReward(200, true);
                                } else if (MatchState.OptionFlags.points == MatchState.Tile.points) {
                                    GameState.addReward(100, true);
                                } else if (MatchState.OptionFlags.points < MatchState.Tile.points) {
                                    GameState.addReward(50, true);
                                }
                            }
                            // Modes 1 and 4 skip this block and take the else at the end: status
                            // 700 when checkAchievements is true, otherwise 115.
                            if (GameState.mode != 1 && GameState.mode != 4) {
                                if (GameState.mode == 2) {
                                    GameLogic.setStatus(122);
                                } else if (GameState.mode == 6) {
                                    // Mode 6 moves pendingScore into totalScore, capped at 65000,
                                    // and restarts the decay at three units downward: a decayUnit
                                    // of 2 gives a decayRate of -6.
                                    GameState.totalScore += GameState.pendingScore;
                                    GameState.pendingScore = 0;
                                    GameState.decayRate = -GameState.decayUnit * 3;
                                    GameState.decayTick = 0;
                                    if (GameState.totalScore >= 65000) {
                                        GameState.totalScore = 65000;
                                    }
                                    // After the slot actions, side 0 gets the value from
                                    // slotOrder[slotPtr]. Side 1 is applied only when a second
                                    // selection exists, meaning selected[1] is not -1.
                                    GameLogic2.processSlotActions();
                                    DealEngine.applyValue(0, GameState.slotOrder[GameState.slotPtr], 0);
                                    if (GameState.selected[1] != -1) {
                                        DealEngine.applyValue(1, GameState.partyTable[GameState.selected[1]], 0);
                                    }
                                    // Saving needs saveOk to be set and skipSave to be clear. The
                                    // key is cl_sav plus the pattern number, as in mode 8.
                                    if (GameState.saveOk && !GameState.skipSave) {
                                        GameLogic2.syncRecordStore(true, new StringBuffer().append("cl_sav").append(GameState.pattern).toString());
                                    }
                                    // If checkAchievements or setStatus throws, the exception is
                                    // caught and nothing else happens, so the status set before
                                    // this block stays.
                                    try {
                                        boolean done;
                                        if (done = GameLogic2.checkAchievements()) {
                                            GameLogic.setStatus(700);
                                        } else {
                                            GameLogic.setStatus(500);
                                        }
                                    } catch (Exception e) {
                                    }
                                } else if (GameState.mode == 7) {
                                    GameLogic.setStatus(356);
                                } else if (GameState.mode == 8) {
                                    if (GameLogic2.checkAchievements()) {
                                        GameLogic.setStatus(700);
                                    } else if (GameState.tacticOk) {
                                        GameLogic.setStatus(112);
                                    } else {
                                        // Overtime uses the same group ratio with + 4 instead of +
                                        // 1: sizes 8 and 2 give (4 - 1) * 2 + 4 = 10. A round past
                                        // that sets overtimeFlag once; a later pass, or an earlier
                                        // round, sets finishFlag instead.
                                        if (GameState.round > ((GameState.groupSizes[GameState.groupIdx * 2] / GameState.groupSizes[(GameState.groupIdx * 2) + 1]) - 1) * 2 + 4 && !GameState.overtimeFlag) {
                                            GameState.overtimeFlag = true;
                                        } else {
                                            GameState.finishFlag = true;
                                        }
                                        GameState.nextIdx = 0;
                                        GameLogic.setStatus(24);
                                    }
                                } else if (GameState.mode == 10) {
                                    // Mode 10 records the points and slotValue first, then tries
                                    // statuses 700, 15002, 15001 and 15000 in that order.
                                    GameState.recordResult(MatchState.OptionFlags.points, MatchState.Tile.points, GameState.slotValue);
                                    if (GameLogic2.checkAchievements()) {
                                        GameLogic.setStatus(700);
                                    } else if (GameLogic2.checkOutcome()) {
                                        GameLogic.setStatus(15002);
                                    } else if (GameState.hasWinner()) {
                                        GameLogic.setStatus(15001);
                                    } else {
                                        GameLogic.setStatus(15000);
                                    }
                                } else if (GameState.mode != 0) {
                                    if (GameLogic2.checkAchievements()) {
                                        GameLogic.setStatus(700);
                                    } else {
                                        GameLogic.setStatus(101);
                                    }
                                }
                            } else if (GameLogic2.checkAchievements()) {
                                GameLogic.setStatus(700);
                            } else {
                                GameLogic.setStatus(115);
                            }
                            // Every path that reaches this point, except mode 10, syncs the record
                            // store.
                            if (GameState.mode != 10) {
                                GameLogic.syncRecordStore(true);
                            }
                            GameState.highlightIdx = -1;
                        }
                    }
                }
                // Key 42 steps menuCursor back, and only when not busy. The range is 0 to 2, or 0
                // to 1 when switching or in mode 7, wrapping at both ends: from 0, going back
                // gives 2, or 1 in the short range.
                if (GameState.key == 42 && !GameState.busy) {
                    DealEngine.openScreen(14);
                    GameState.changed = true;
                    GameState.menuCursor--;
                    if (!GameState.switching && GameState.mode != 7) {
                        if (GameState.menuCursor < 0) {
                            GameState.menuCursor = 2;
                        }
                    } else if (GameState.menuCursor < 0) {
                        GameState.menuCursor = 1;
                    }
                    // Going back toggles the lineup menu only when it lands on 1, and not while
                    // skipNext is set. An open menu then reloads the lineup for menuIndex.
                    if (!GameState.skipNext && GameState.menuCursor == 1) {
                        GameState.menuOpen = !GameState.menuOpen;
                    }
                    if (GameState.menuOpen) {
                        ScreenRenderer.initLineup(GameState.menuIndex);
                    }
                }
                // The 2097152 input steps menuCursor forward over the same range, wrapping back to
                // 0, and is likewise blocked while busy.
                if (GameState.isHeld(2097152) && !GameState.busy) {
                    DealEngine.openScreen(14);
                    GameState.changed = true;
                    GameState.menuCursor++;
                    if (!GameState.switching && GameState.mode != 7) {
                        if (GameState.menuCursor > 2) {
                            GameState.menuCursor = 0;
                        }
                    } else if (GameState.menuCursor > 1) {
                        GameState.menuCursor = 0;
                    }
                    // Going forward toggles the menu only when it lands on 2. In the short 0 to 1
                    // range it never lands on 2, so only going back can toggle there.
                    if (!GameState.skipNext && GameState.menuCursor == 2) {
                        GameState.menuOpen = !GameState.menuOpen;
                    }
                    if (GameState.menuOpen) {
                        ScreenRenderer.initLineup(GameState.menuIndex);
                    }
                }
                // Mask 68 toggles the stats view only while the menu is closed and stats are
                // available. An open menu forces it off below.
                if (!GameState.menuOpen && GameState.statsAvailable && GameState.isHeld(68)) {
                    GameState.statsView = !GameState.statsView;
                }
                if (GameState.menuOpen) {
                    GameState.statsView = false;
                    // menuIndex is replaced by what measureText returns for its current value each
                    // frame the menu is open.
                    GameState.menuIndex = GameLogic2.measureText(2, 2, GameState.menuIndex, 2, true);
                    // The 2 input reselects the lineup: cursor is zeroed, the lineup for menuIndex
                    // is initialised, and cursor is then restored from lineupCursors for that
                    // lineup.
                    if (GameState.isHeld(2)) {
                        GameState.cursor = 0;
                        ScreenRenderer.initLineup(GameState.menuIndex);
                        GameState.cursor = GameState.lineupCursors[GameState.menuIndex];
                    }
                    ScreenRenderer.moveCursor(true);
                    break;
                }
                break;
            }
            case 139:
                if (GameState.key == 35 || GameState.isHeld(256)) {
                    DealEngine.openScreen(13);
                    if (GameState.cursor == 0) {
                        // Columns 5 and 6 of the tile table are cleared in two cases, both
                        // unflipped: pattern 3 from round 3 on, or modes 6 and 7 in a type 2 round
                        // with a weight of 3 or more.
                        if (GameState.pattern == 3 && GameState.round >= 3 && !GameState.flip || ((GameState.mode == 6 || GameState.mode == 7) && GameState.typeList[2 * (GameState.round - 1)] == 2 && GameState.typeList[(2 * (GameState.round - 1)) + 1] >= 3 && !GameState.flip)) {
                            // Rows are cleared in groups of four, so only tileCount / 4 * 4 rows
                            // are touched: a tileCount of 18 clears rows 0 to 15 and leaves rows
                            // 16 and 17.
                            for (int j = 0; j < GameState.tileCount / 4; j++) {
                                for (int j2 = 0; j2 < 4; j2++) {
                                    GameState.tileTable[(j * 4) + j2][5] = 0;
                                    GameState.tileTable[(j * 4) + j2][6] = 0;
                                }
                            }
                        }
                        // The restart resets state and clears every visited flag. It then sets
                        // OptionFlags points to 0, Tile points to 3, lastPick to 99 and pickCount
                        // to 0, and runs handleStep and createIcons before moving to status 106.
                        GameLogic.resetState();
                        for (int j3 = 0; j3 < MatchState.OptionFlags.visited.length; j3++) {
                            MatchState.OptionFlags.visited[j3] = false;
                        }
                        MatchState.OptionFlags.points = 0;
                        MatchState.Tile.points = 3;
                        GameState.lastPick = 99;
                        GameState.pickCount = 0;
                        GameLogic.handleStep();
                        DealEngine.createIcons();
                        GameLogic.setStatus(106);
                    } else {
                        GameLogic.setStatus(21);
                    }
                }
                // cursor is recomputed on every frame after the confirm test, so a confirm in the
                // same frame acts on the old cursor.
                GameState.cursor = GameLogic2.measureText(1, 16, GameState.cursor, 2, true);
                break;
            case 150:
                if (GameState.key == 35 || GameState.isHeld(256)) {
                    DealEngine.openScreen(13);
                    // A confirm here sets loseTimer to 6 before moving to status 22.
                    GameState.loseTimer = 6;
                    GameLogic.setStatus(22);
                    break;
                } else {
                    break;
                }
            case 364:
                if (GameState.key == 35 || GameState.isHeld(256)) {
                    DealEngine.openScreen(13);
                    // swapPartySlots runs for both choices, before cursor is read.
                    GameLogic2.swapPartySlots();
                    if (GameState.cursor == 0) {
                        GameState.setupActive = false;
                        GameLogic.setStatus(103);
                    } else {
                        GameState.seasonPlay = true;
                        // & 255 turns the signed byte into a value from 0 to 255, so a stored -1
                        // becomes 255.
                        GameState.selected[0] = GameState.rawBytes[22] & 255;
                        GameState.hasLineup = true;
                        // activeTypes now refers to the same array as typeList, so later writes
                        // through either name are seen through both.
                        GameState.activeTypes = GameState.typeList;
                        GameLogic2.fillLineupSlots();
                        GameLogic2.initLineup();
                        GameLogic.setStatus(508);
                    }
                }
                GameState.cursor = GameLogic2.measureText(1, 16, GameState.cursor, 2, true);
                break;
            case 503: {
                // j is the largest scrollTop when 7 rows are shown. With slotCodes[0] entries, j =
                // slotCodes[0] - 7, and the cursor spans j + 7 entries.
                int j = GameState.slotCodes[0] - 7;
                if (GameState.mode == 0 && GameState.selected[0] == 292) {
                    // For mode 0 with selection 292, the list length is countItems capped at 21,
                    // so 25 items give j = 14.
                    j = (GameState.countItems() > 21 ? 21 : GameState.countItems()) - 7;
                }
                if (GameState.isHeld(4096)) {
                    // Leaving with the 4096 input: in mode 7, a selection equal to
                    // slotOrder[slotPtr] goes to 361 and one equal to rawBytes[23] goes to 362.
                    // Everything else goes to 513, and scrollTop is reset in every case.
                    if (GameState.mode == 7 && GameState.selected[0] == GameState.slotOrder[GameState.slotPtr]) {
                        GameLogic.setStatus(361);
                    } else if (GameState.mode != 7 || GameState.selected[0] != GameState.rawBytes[23] || GameState.mode != 7) {
                        GameLogic.setStatus(513);
                    } else {
                        GameLogic.setStatus(362);
                    }
                    GameState.scrollTop = 0;
                }
                // A fresh 16 input, or a repeating 65552 input on every fifth holdTicks value,
                // moves down. holdTicks restarts at 0 after each step.
                if ((GameState.isHeld(16) || (ScreenController.isKeyRepeating(65552) && GameState.holdTicks % 5 == 0))) {
                    GameState.holdTicks = 0;
                    // The window scrolls only when the cursor sits on the last visible row
                    // (scrollTop + 6). At scrollTop j it returns to 0, matching the cursor
                    // stepping past index j + 6.
                    if (GameState.cursor == GameState.scrollTop + 7 - 1) {
                        if (GameState.scrollTop == j) {
                            GameState.scrollTop = 0;
                        } else {
                            GameState.scrollTop++;
                        }
                    }
                    // The pre-increment changes cursor before wrapIndex sees it, and the result is
                    // written back. With j = 3, cursor 9 is passed as 10 against a length of 10.
                    GameState.cursor = ScreenRenderer.wrapIndex(++GameState.cursor, j + 7);
                    GameState.changed = true;
                    break;
                } else if (GameState.isHeld(1) || (ScreenController.isKeyRepeating(16385) && GameState.holdTicks % 5 == 0)) {
                    GameState.holdTicks = 0;
                    // Moving up from the first visible row scrolls back one row, or from scrollTop
                    // 0 to j, matching the cursor passing below 0.
                    if (GameState.cursor == GameState.scrollTop) {
                        if (GameState.scrollTop == 0) {
                            GameState.scrollTop = j;
                        } else {
                            GameState.scrollTop--;
                        }
                    }
                    GameState.cursor = ScreenRenderer.wrapIndex(--GameState.cursor, j + 7);
                    GameState.changed = true;
                    break;
                } else {
                    break;
                }
            }
            // States 700 to 706, except 702, share one handler. States 701, 703, 704 and 706 go to
            // a fixed next status, while 700 and 705 pick it from mode, as the match confirm does.
            case 700:
            case 701:
            case 703:
            case 704:
            case 705:
            case 706:
                if (GameState.isHeld(256)) {
                    DealEngine.openScreen(13);
                    GameState.listPage = 0;
                    GameLogic2.saveAchievements(true);
                    GameState.clearFlags();
                    if (GameState.state == 701) {
                        GameLogic.setStatus(131);
                        break;
                    } else if (GameState.state == 703) {
                        GameLogic.setStatus(508);
                        break;
                    } else if (GameState.state == 704) {
                        GameLogic.setStatus(500);
                        break;
                    } else if (GameState.state == 706) {
                        GameLogic.setStatus(364);
                        break;
                    } else if (GameState.mode == 0) {
                        GameLogic.setStatus(101);
                        break;
                    } else if (GameState.mode != 1 && GameState.mode != 4) {
                        if (GameState.mode == 2) {
                            if (GameState.round == 0 && GameState.startMode == 1) {
                                GameLogic.setStatus(113);
                                break;
                            } else {
                                GameLogic.setStatus(115);
                                break;
                            }
                        } else if (GameState.mode == 6) {
                            GameLogic.setStatus(500);
                            break;
                        } else if (GameState.mode == 8) {
                            if (GameState.tacticOk) {
                                GameLogic.setStatus(112);
                                break;
                            } else {
                                // This is the same overtime test as in the match confirm: with
                                // sizes 8 and 2, round 11 or later sets overtimeFlag once.
                                if (GameState.round > ((GameState.groupSizes[GameState.groupIdx * 2] / GameState.groupSizes[(GameState.groupIdx * 2) + 1]) - 1) * 2 + 4 && !GameState.overtimeFlag) {
                                    GameState.overtimeFlag = true;
                                } else {
                                    GameState.finishFlag = true;
                                }
                                GameState.nextIdx = 0;
                                GameLogic.setStatus(24);
                                break;
                            }
                        } else if (GameState.mode == 10) {
                            if (GameLogic2.checkOutcome()) {
                                GameLogic.setStatus(15002);
                                break;
                            } else if (GameState.hasWinner()) {
                                GameLogic.setStatus(15001);
                                break;
                            } else {
                                GameLogic.setStatus(15000);
                                break;
                            }
                        } else if (GameState.mode != 0) {
                            GameLogic.setStatus(101);
                            break;
                        } else {
                            break;
                        }
                    } else {
                        GameLogic.setStatus(115);
                        break;
                    }
                } else if ((GameState.entryCounts[0] / 5 > 1 || (GameState.entryCounts[0] / 5 == 1 && GameState.entryCounts[0] % 5 != 0))) {
                    int j = 0;
                    // The page count is entryCounts[0] / 5 rounded up.
                    int i2 = GameState.entryCounts[0] % 5 == 0 ? GameState.entryCounts[0] / 5 : (GameState.entryCounts[0] / 5) + 1;
                    GameState.listPage = GameLogic2.measureText(1, 16, GameState.listPage, i2, true);
                    break;
                } else {
                    break;
                }
            case 702:
                // Mask 85 covers bits 1, 4, 16 and 64. Any of them triggers a refresh, and bits 1
                // or 16 (mask 17) also reset cursor.
                if (GameState.isHeld(85)) {
                    if (GameState.isHeld(17)) {
                        GameState.cursor = 0;
                    }
                    GameState.refresh();
                }
                // The cursor is recomputed with 0 as the fourth argument on page 14 and 3 on other
                // pages; listPage is recomputed with 14.
                if (GameState.listPage == 14) {
                    GameState.cursor = GameLogic2.measureText(64, 4, GameState.cursor, 0, true);
                } else {
                    GameState.cursor = GameLogic2.measureText(64, 4, GameState.cursor, 3, true);
                }
                GameState.listPage = GameLogic2.measureText(1, 16, GameState.listPage, 14, true);
                // The three exits are tested in turn and do not exclude each other. The 4096 input
                // goes to 15000 from tab 2 or 120 otherwise, then 2097152 goes to 147, then key 42
                // goes to 125, so the last one present sets the status.
                if (GameState.isHeld(4096)) {
                    GameState.listPage = 0;
                    GameState.cursor = 0;
                    if (GameState.tabIndex == 2) {
                        GameLogic.setStatus(15000);
                    } else {
                        GameLogic.setStatus(120);
                    }
                }
                if (GameState.isHeld(2097152)) {
                    GameLogic.setStatus(147);
                    GameState.dirty = true;
                }
                if (GameState.key == 42) {
                    GameLogic.setStatus(125);
                    GameState.dirty = true;
                    break;
                }
                break;
            case 800:
                if (GameState.isHeld(4096)) {
                    // Each unlock in state 1 moves to state 2, and other values are left alone.
                    // The record store is then synced before status 120.
                    for (int j = 0; j < 2; j++) {
                        if (GameState.unlockStates[j] == 1) {
                            GameState.unlockStates[j]++;
                        }
                    }
                    GameState.cursor = 0;
                    GameLogic.syncRecordStore(true);
                    GameLogic.setStatus(120);
                    break;
                }
                break;
            case 15000:
                // Key 35 clears waitingInput and asks for a forced redraw unless the previous
                // state was 21.
                if (GameState.key == 35) {
                    GameState.waitingInput = false;
                    if (GameState.previousState != 21) {
                        GameState.forceRedraw = true;
                    }
                    GameState.resetBoard();
                    // slotValue comes from scanIdx. A full slot is removed, its index is kept in
                    // matchSlot and the game moves to status 21; otherwise scanIdx steps on, so
                    // the next press tries the next index.
                    GameState.slotValue = GameLogic2.getSlotValue(GameState.scanIdx);
                    if (GameState.isFull(GameState.scanIdx)) {
                        GameState.removeAt(GameState.slotValue);
                        GameState.matchSlot = GameState.indexOf(GameState.scanIdx);
                        GameLogic.setStatus(21);
                    } else {
                        GameState.scanIdx++;
                    }
                    DealEngine.openScreen(13);
                } else if (GameState.isHeld(4096)) {
                    GameState.confirm();
                } else if (GameState.isHeld(64)) {
                    GameState.subCursor--;
                    if (GameState.subCursor < 0) {
                        GameState.subCursor = 2;
                    }
                } else if (GameState.isHeld(4)) {
                    GameState.subCursor++;
                    if (GameState.subCursor > 2) {
                        GameState.subCursor = 0;
                    }
                } else if (GameState.isHeld(1)) {
                    // The 1 and 16 inputs move cursor only on tabs 1 and 2, wrapping over 0 to 4
                    // on tab 1 and 0 to 2 on tab 2. Tab 0 leaves cursor alone.
                    if (GameState.tabIndex == 1 || GameState.tabIndex == 2) {
                        GameState.cursor--;
                        if (GameState.cursor < 0) {
                            if (GameState.tabIndex == 1) {
                                GameState.cursor = 4;
                            } else {
                                GameState.cursor = 2;
                            }
                        }
                    }
                } else if (GameState.isHeld(16)) {
                    if (GameState.tabIndex == 1 || GameState.tabIndex == 2) {
                        GameState.cursor++;
                        if (GameState.tabIndex == 1) {
                            if (GameState.cursor > 4) {
                                GameState.cursor = 0;
                            }
                        } else if (GameState.tabIndex == 2) {
                            if (GameState.cursor > 2) {
                                GameState.cursor = 0;
                            }
                        } else if (GameState.cursor > 1) {
                            GameState.cursor = 0;
                        }
                    }
                } else if (GameState.isHeld(2097152)) {
                    GameState.offset -= GameState.step;
                    if (GameState.offset < (-GameState.step) * 2) {
                        GameState.offset = 0;
                    }
                    if (GameState.tabIndex < 2) {
                        GameState.tabIndex++;
                        GameState.cursor = 0;
                    } else {
                        GameState.tabIndex = 0;
                        GameState.cursor = 0;
                    }
                    GameState.dirty = true;
                }
                // Key 42 is tested outside the chain above, so it can run in the same frame as
                // another input. It moves one tab back, with 0 wrapping to 2, and moves offset up
                // one step, resetting to 0 past two steps.
                if (GameState.key == 42) {
                    GameState.offset += GameState.step;
                    if (GameState.offset > GameState.step * 2) {
                        GameState.offset = 0;
                    }
                    if (GameState.tabIndex > 0) {
                        GameState.tabIndex--;
                        GameState.cursor = 0;
                    } else {
                        GameState.tabIndex = 2;
                        GameState.cursor = 0;
                    }
                    GameState.dirty = true;
                    break;
                } else if (GameState.isHeld(256)) {
                    if (GameState.tabIndex == 1) {
                        if (GameState.cursor == 0) {
                            GameLogic.setStatus(15006);
                        } else if (GameState.cursor == 1) {
                            GameLogic.setStatus(15003);
                        } else if (GameState.cursor == 2) {
                            // The season state is loaded before side 0's value is applied and the
                            // slot indices are computed.
                            GameLogic2.loadSeasonState();
                            DealEngine.applyValue(0, GameState.selected[0], 0);
                            GameState.playMode = 1;
                            DealEngine.computeSlotIndices();
                            GameLogic.setStatus(302);
                        } else if (GameState.cursor == 3) {
                            GameLogic.setStatus(306);
                        } else {
                            GameState.infoText = new StringBuffer().append(GameState.text(624)).append(" ").append(GameState.text(630)).toString();
                        }
                    } else if (GameState.tabIndex == 2) {
                        if (GameState.cursor == 0) {
                            // A friendly match copies side 0's selection and slot code to side 1,
                            // so side 1 mirrors side 0.
                            GameState.friendlyMatch = true;
                            GameState.playMode = 0;
                            GameState.selected[1] = GameState.selected[0];
                            GameState.slotCodes[1] = GameState.slotCodes[0];
                            GameLogic.setStatus(103);
                        } else if (GameState.cursor == 1) {
                            GameLogic2.loadSeasonState();
                            GameState.friendlyMatch = true;
                            GameState.playMode = 1;
                            DealEngine.applyValue(0, GameState.selected[0], 0);
                            GameState.selected[1] = GameState.selected[0];
                            GameLogic.setStatus(301);
                        } else {
                            GameLogic.setStatus(125);
                        }
                    }
                    break;
                } else {
                    break;
                }
            case 15001:
                if (GameState.key == 35) {
                    DealEngine.openScreen(13);
                    GameLogic.setStatus(15007);
                    break;
                } else {
                    break;
                }
            case 15002:
                if (GameState.key == 35) {
                    DealEngine.openScreen(13);
                    // The division bonus needs a nonzero getDivisionChange and rewardType 1. A
                    // change of 1 uses divLow for the current level and any other nonzero change
                    // uses divHigh, times 1000, so a table value of 5 adds 5000.
                    if (GameLogic2.getDivisionChange() != 0 && GameState.rewardType == 1) {
                        int num = GameLogic2.getDivisionChange() == 1 ? GameState.divLow[GameLogic2.getCurrentLevel()] : GameState.divHigh[GameLogic2.getCurrentLevel()];
                        GameLogic2.addScore(num * 1000);
                    }
                    if (GameState.hasWinner()) {
                        GameLogic.setStatus(15001);
                        break;
                    } else {
                        GameLogic.setStatus(15000);
                        break;
                    }
                } else {
                    break;
                }
            case 15005:
                if (GameState.key == 35) {
                    // Key 35 saves teamBuf under save_myTeam, applies the team and returns, so no
                    // other input below is handled in that frame.
                    GameLogic2.saveTeamRecord(true, GameState.teamBuf, "save_myTeam");
                    GameState.applyTeam(false);
                    GameLogic.setStatus(15000);
                    DealEngine.openScreen(13);
                    return;
                }
                // The 4096 input abandons team editing: playMode becomes -1 and the status 101.
                if (GameState.isHeld(4096)) {
                    GameState.teamEditing = false;
                    GameState.playMode = -1;
                    GameState.teamChosen = false;
                    GameLogic.setStatus(101);
                    break;
                } else if (GameState.isHeld(1)) {
                    // cursor wraps over 0 to 2. The 256 input below maps 0, 1 and 2 to statuses
                    // 15006, 15003 and 15004.
                    GameState.cursor--;
                    if (GameState.cursor < 0) {
                        GameState.cursor = 2;
                        break;
                    } else {
                        break;
                    }
                } else if (GameState.isHeld(16)) {
                    GameState.cursor++;
                    if (GameState.cursor > 2) {
                        GameState.cursor = 0;
                        break;
                    } else {
                        break;
                    }
                } else if (GameState.isHeld(256)) {
                    if (GameState.cursor == 0) {
                        GameLogic.setStatus(15006);
                        break;
                    } else if (GameState.cursor == 1) {
                        GameLogic.setStatus(15003);
                        break;
                    } else if (GameState.cursor == 2) {
                        GameLogic.setStatus(15004);
                        break;
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            case 15006:
                // Leaving returns to 15000 when tabIndex is 1, otherwise to 15005. tabIndex is set
                // to 1 again after setStatus, so it is 1 whatever setStatus did to it.
                if (GameState.isHeld(4096)) {
                    if (GameState.tabIndex == 1) {
                        GameLogic.setStatus(15000);
                        GameState.tabIndex = 1;
                    } else {
                        GameLogic.setStatus(15005);
                    }
                } else if (GameState.isHeld(1)) {
                    // Moving up or down jumps 6 places and wraps by the length of teamIds. With 18
                    // teams, cursor 2 moving up gives -4 + 18 = 14, and cursor 15 moving down
                    // gives 21 - 18 = 3.
                    GameState.cursor -= 6;
                    if (GameState.cursor < 0) {
                        GameState.cursor = GameState.teamIds.length + GameState.cursor;
                        break;
                    }
                } else if (GameState.isHeld(16)) {
                    GameState.cursor += 6;
                    if (GameState.cursor > GameState.teamIds.length - 1) {
                        GameState.cursor -= GameState.teamIds.length;
                        break;
                    }
                } else if (GameState.isHeld(64)) {
                    // Six teams per row: step left, wrapping to the row's end
                    if (GameState.cursor % 6 == 0) {
                        GameState.cursor += 5;
                    } else {
                        GameState.cursor--;
                    }
                } else if (GameState.isHeld(4)) {
                    // Moving right onto a multiple of 6 goes back to the start of that row: 5
                    // becomes 6, then 0.
                    GameState.cursor++;
                    if (GameState.cursor % 6 == 0) {
                        GameState.cursor -= 6;
                    }
                } else if (GameState.key == 35 || GameState.isHeld(256)) {
                    DealEngine.openScreen(13);
                    GameState.selected[0] = GameState.teamIds[GameState.cursor];
                    int j = 0;
                    GameLogic2.writeInt(GameState.teamBuf, 15, GameState.selected[0]);
                    DealEngine.applyValue(0, GameState.selected[0], 0);
                    if (GameState.tabIndex == 1) {
                        GameLogic.setStatus(15000);
                        GameState.tabIndex = 1;
                    } else {
                        GameLogic.setStatus(15005);
                    }
                }
                break;
            case 15007:
                if (GameState.key == 35) {
                    DealEngine.openScreen(13);
                    new StringBuffer().append("getMyDivision() = ").append(GameLogic2.getCurrentLevel()).toString();
                    // The first bonus needs a bonusLevel of 2 or more and a level below 9. The
                    // second is added on top when bonusLevel is exactly 4, with no level bound.
                    // Both are table values times 1000.
                    if (GameState.bonusLevel >= 2 && GameLogic2.getCurrentLevel() < 9) {
                        GameLogic2.addScore(GameState.divBonusA[GameLogic2.getCurrentLevel()] * 1000);
                    }
                    if (GameState.bonusLevel == 4) {
                        GameLogic2.addScore(GameState.divBonusB[GameLogic2.getCurrentLevel()] * 1000);
                    }
                    GameLogic.setStatus(15000);
                    break;
                } else {
                    break;
                }
            default:
                // Any state not listed above passes to handleGameInput.
                handleGameInput();
                break;
        }
    }
}
