/**
 * Turns key input on the competition screens into changes of shared GameState fields and into
 * screen switches through StateManager.setState, using one switch on GameState.currentState. State
 * 23 is a menu whose item count and keys depend on challengeMode and gameMode. States 24, 126 and
 * 751 page through views and advance the schedule on '#'. States 115 and 122 settle a finished
 * round by deciding elimination, simulating the remaining fixtures, reordering teams and saving.
 * No state is kept locally, so the key fields must already hold the current input when this runs.
 */
public final class MatchMenuInput {

    // Input handling for the competition menus; states not handled here fall through to handleOtherInput().
    private static void handleMatchMenuInput() {
        // Each case handles one screen; break and return both end the call, since nothing follows
        // the switch.
        switch (GameState.currentState) {
            case 23:
                // The two-item vertical cycle only runs in the plain competition menu; in
                // challenge mode or gameMode 1 and 2 the four-item menu is wrapped by hand further
                // down instead.
                if (GameState.inCompetition && !GameState.challengeMode && GameState.gameMode != 2 && GameState.gameMode != 1) {
                    GameState.menuIndex = MenuUtil.cycleIndex(1, 16, GameState.menuIndex, 2, true);
                }
                // Key bit 4096 leaves the menu, with checks in this order: any gameMode 1 or 2 or
                // any challenge mode just closes the menu before competitionType is looked at.
                // Types 9 and 10 also clear the competition, and type 10 additionally zeroes
                // roundCounter and resets it. The listed types go to 1101, and every other type
                // goes to 129.
                if (GameState.isKeyPressed(4096)) {
                    if (GameState.gameMode == 1 && !GameState.challengeMode || GameState.gameMode == 2) {
                        GameState.closeMenu();
                    } else if (GameState.challengeMode) {
                        GameState.closeMenu();
                    } else if (GameState.competitionType == 6) {
                        StateManager.setState(101);
                    } else if (GameState.competitionType == 10) {
                        GameState.roundCounter = 0;
                        StateManager.setState(101);
                        MenuUtil.clearCompetition();
                        GameState.resetCompetition();
                    } else if (GameState.competitionType == 9) {
                        StateManager.setState(101);
                        MenuUtil.clearCompetition();
                    } else if (GameState.competitionType == 1 && GameState.challengeMode || GameState.competitionType == 11 || GameState.competitionType == 2) {
                        StateManager.setState(1101);
                    } else {
                        StateManager.setState(129);
                    }
                }
                // 35 is the '#' key, 42 the '*' key
                if ((GameState.lastKeyCode == 35 || GameState.isKeyPressed(256)) && (GameState.lastKeyCode != 35 || !GameState.challengeMode || GameState.gameMode != 2 && GameState.gameMode != 1)) {
                    Engine.playSound(13);
                    // The start item is index 0 in the plain two-item menu but index 3 in the
                    // four-item menu used in challenge mode and gameMode 1 and 2.
                    if (GameState.menuIndex == 0 && !GameState.challengeMode && GameState.gameMode != 2 && GameState.gameMode != 1 || (GameState.gameMode == 2 || GameState.gameMode == 1 || GameState.challengeMode) && GameState.menuIndex == 3) {
                        // Starting is refused, with a message joined from two text entries, while
                        // a competition of type 9 or 10 is running, or a started non-custom one
                        // (stage 0 or more), or a custom cup on its target type whose current
                        // group is the last; returning skips the start entirely.
                        if (GameState.inCompetition && (GameState.competitionType == 9 || GameState.competitionType == 10 || GameState.stage >= 0 && !GameState.customCup
                                || GameState.customCup && GameState.competitionType == GameState.targetCompetitionType && GameState.currentGroup == GameState.lastGroup)) {
                            GameState.messageText = new StringBuffer().append(GameState.getText(624)).append(" ").append(GameState.getText(630)).toString();
                            return;
                        }
                        MatchFlow.startCompetition();
                    } else if (!GameState.challengeMode && GameState.inCompetition && (GameState.competitionType == 9 || GameState.competitionType == 10 || GameState.competitionType == 11)) {
                        if (GameState.competitionType == 10) {
                            GameState.resumePending = true;
                        }
                        if (GameState.competitionType == 11) {
                            GameState.selectedIndices[0] = GameState.teamOrder[GameState.playerTeamIndex];
                            StateManager.setState(752);
                        } else {
                            StateManager.setState(500);
                        }
                        GameState.transitionTimer = 320;
                    }
                }
                // In challenge mode '#' resumes and '*' scrolls forward one step to 24. Key bit
                // 2097152 scrolls back to 21 and snaps scrollOffset to 0 once it falls below four
                // steps, e.g. with scrollStep 10 any offset under 40 becomes 0.
                if (GameState.challengeMode) {
                    if (GameState.lastKeyCode == 35) {
                        Engine.playSound(13);
                        GameState.resumeMatch();
                    }
                    if (GameState.lastKeyCode == 42) {
                        GameState.scrollOffset += GameState.scrollStep;
                        StateManager.setState(24);
                        GameState.scrollChanged = true;
                    } else if (GameState.isKeyPressed(2097152)) {
                        GameState.scrollOffset -= GameState.scrollStep;
                        if (GameState.scrollOffset < GameState.scrollStep * 4) {
                            GameState.scrollOffset = 0;
                        }
                        StateManager.setState(21);
                        GameState.scrollChanged = true;
                    }
                    // Up and down wrap menuIndex over 0..3: 0 minus one gives 3, and 3 plus one
                    // gives 0.
                    if (GameState.isKeyPressed(1)) {
                        GameState.menuIndex--;
                        if (GameState.menuIndex < 0) {
                            GameState.menuIndex = 3;
                        }
                    }
                    if (GameState.isKeyPressed(16)) {
                        GameState.menuIndex++;
                        if (GameState.menuIndex > 3) {
                            GameState.menuIndex = 0;
                        }
                    }
                    // Only key bits 4 or 64 act on the item; without them the case ends with the
                    // cursor moved but nothing chosen.
                    if (!GameState.isKeyPressed(4) && !GameState.isKeyPressed(64)) {
                        break;
                    }
                    // Items 0 to 2 toggle sound and store setting 14, open help, or quit. Item 3
                    // is only acted on through the '#' branch above.
                    if (GameState.menuIndex == 0) {
                        GameState.soundEnabled = !GameState.soundEnabled;
                        GameState.saveSetting(14, 1);
                        return;
                    }
                    if (GameState.menuIndex == 1) {
                        GameState.openHelp();
                        return;
                    }
                    if (GameState.menuIndex == 2) {
                        GameState.quitToMenu();
                        return;
                    }
                    break;
                }
                // Outside challenge mode the same four-item handling applies to gameMode 1 and 2
                // unless loading is set; other modes and a running load end the case here.
                if (GameState.gameMode != 2 && GameState.gameMode != 1 || GameState.loading) {
                    break;
                }
                if (GameState.lastKeyCode == 35) {
                    Engine.playSound(13);
                    GameState.resumeMatch();
                }
                if (GameState.lastKeyCode == 42) {
                    GameState.scrollOffset += GameState.scrollStep;
                    StateManager.setState(24);
                    GameState.scrollChanged = true;
                } else if (GameState.isKeyPressed(2097152)) {
                    GameState.scrollOffset -= GameState.scrollStep;
                    if (GameState.scrollOffset < -GameState.scrollStep * 4) {
                        GameState.scrollOffset = 0;
                    }
                    StateManager.setState(21);
                    GameState.scrollChanged = true;
                }
                if (GameState.isKeyPressed(1)) {
                    GameState.menuIndex--;
                    if (GameState.menuIndex < 0) {
                        GameState.menuIndex = 3;
                    }
                }
                if (GameState.isKeyPressed(16)) {
                    GameState.menuIndex++;
                    if (GameState.menuIndex > 3) {
                        GameState.menuIndex = 0;
                    }
                }
                if (!GameState.isKeyPressed(4) && !GameState.isKeyPressed(64)) {
                    break;
                }
                // The choice keys give the same three actions as the challenge branch, and item 3
                // again falls through to break.
                if (GameState.menuIndex == 0) {
                    GameState.soundEnabled = !GameState.soundEnabled;
                    GameState.saveSetting(14, 1);
                    return;
                }
                if (GameState.menuIndex == 1) {
                    GameState.openHelp();
                    return;
                }
                if (GameState.menuIndex == 2) {
                    GameState.quitToMenu();
                    return;
                }
                break;
            case 24:
            case 126:
            case 751:
                // The else branch is the advance action, taken on '#' in any mode or on key bit
                // 256 in gameMode 1, 2 or 8; every other key only changes the view.
                if (GameState.lastKeyCode != 35 && (GameState.gameMode != 1 && GameState.gameMode != 2 && GameState.gameMode != 8 || !GameState.isKeyPressed(256))) {
                    // Key bit 4096 opens the standings only from state 24; keys 4 and 64 step
                    // viewIndex instead.
                    if (GameState.isKeyPressed(4096) && GameState.currentState == 24) {
                        GameState.showStandings();
                    } else if (GameState.isKeyPressed(4)) {
                        // viewIndex wraps over nine views, or four in the knockout phase, and only
                        // moves when formatIndex is 0 or the knockout phase is on; e.g. in
                        // knockout 3 plus one gives 0, and 0 minus one gives 3.
                        int viewCount = 9;
                        if (GameState.knockoutPhase) {
                            viewCount = 4;
                        }
                        if (GameState.formatIndex == 0 || GameState.knockoutPhase) {
                            GameState.viewIndex++;
                            if (GameState.viewIndex >= viewCount) {
                                GameState.viewIndex = 0;
                            }
                        }
                    } else if (GameState.isKeyPressed(64)) {
                        int viewCount = 9;
                        if (GameState.knockoutPhase) {
                            viewCount = 4;
                        }
                        if (GameState.formatIndex == 0 || GameState.knockoutPhase) {
                            GameState.viewIndex--;
                            if (GameState.viewIndex < 0) {
                                GameState.viewIndex = viewCount - 1;
                            }
                        }
                    }
                } else {
                    // In state 24 challenge mode simply resumes; otherwise gameMode decides how
                    // the schedule moves on.
                    Engine.playSound(13);
                    if (GameState.currentState == 24) {
                        if (GameState.challengeMode) {
                            GameState.resumeMatch();
                        } else {
                            // With neither table nor bracket view shown the mode picks the next
                            // step; if either flag is set, the confirm goes to the view toggling
                            // below.
                            if (!GameState.tableView && !GameState.bracketView) {
                                if (GameState.gameMode == 1) {
                                    // In gameMode 1 the round and season count as finished past
                                    // stage 2, except that competitionType 3 also needs the second
                                    // leg or stage 6. Stage 7 is bumped to 8 and goes to 111, and
                                    // earlier stages advance the schedule and resume.
                                    GameState.roundFinished = GameState.seasonFinished = GameState.stage > 2 && (GameState.competitionType != 3 || GameState.secondLeg || GameState.stage == 6);
                                    if (GameState.stage == 7) {
                                        GameState.stage++;
                                        StateManager.setState(111);
                                    } else {
                                        GameState.advanceSchedule();
                                        GameState.resumeMatch();
                                    }
                                } else if (GameState.gameMode == 4) {
                                    // gameMode 4 treats stages above 17 as finished. Stage 18
                                    // moves to 19 and state 111. Any other stage opens 116,
                                    // advances the tournament, then sets finalReached from stage
                                    // as read after that call.
                                    GameState.roundFinished = GameState.seasonFinished = GameState.stage > 17;
                                    if (GameState.stage == 18) {
                                        GameState.stage++;
                                        StateManager.setState(111);
                                    } else {
                                        StateManager.setState(116);
                                        MatchFlow.advanceTournament();
                                        GameState.finalReached = GameState.stage > 17;
                                    }
                                } else if (GameState.gameMode != 6 && GameState.gameMode != 7 && GameState.gameMode != 8) {
                                    // Other modes, except 6, 7 and 8 which do nothing here, end
                                    // the league stage when stage reaches teamCount / 2 - 1 (e.g.
                                    // 9 with 20 teams), or for type 5 when it reaches (groupSize -
                                    // 1) * 2 (e.g. 6 in a group of four). For non-group types the
                                    // increment makes stage equal teamCount >> 1, the exact value
                                    // case 122 tests.
                                    if (GameState.stage == (GameState.teamCount >> 1) - 1 && GameState.competitionType != 5
                                            || GameState.stage == (GameState.groupSizes[GameState.currentGroup] - 1) * 2 && GameState.competitionType == 5) {
                                        GameState.stage++;
                                        StateManager.setState(122);
                                    } else {
                                        // Otherwise the match resumes and the next round is
                                        // prepared, by group for type 5 and by league for the
                                        // rest.
                                        GameState.resumeMatch();
                                        if (GameState.competitionType == 5) {
                                            GameState.prepareGroupRound();
                                        } else {
                                            Engine.prepareLeagueRound();
                                        }
                                    }
                                }
                            } else if (GameState.stage == (GameState.formatTable[GameState.formatIndex * 2] / GameState.formatTable[GameState.formatIndex * 2 + 1] - 1) * 2 + 4 && !GameState.bracketView) {
                                GameState.bracketView = true;
                                GameState.tableView = false;
                            } else {
                                GameState.bracketView = false;
                                GameState.tableView = false;
                                // After both views are cleared, mode 8 with autoSave and a pending
                                // playoff saves under a key per competition type and then opens
                                // 752. Reaching the same formula plus 7 (13 in that example) ends
                                // the competition with rankings. Every other stage just opens 752.
                                if (GameState.gameMode == 8 && GameState.autoSave && GameState.playoffPending) {
                                    Engine.saveSlot(true, new StringBuffer().append("cl_sav").append(GameState.competitionType).toString());
                                } else if (GameState.stage == (GameState.formatTable[GameState.formatIndex * 2] / GameState.formatTable[GameState.formatIndex * 2 + 1] - 1) * 2 + 7) {
                                    StateManager.setState(113);
                                    GameState.selectedIndices[0] = GameState.playerTeamIndex;
                                    StateManager.updateRankings();
                                    if (GameState.gameMode == 8) {
                                        // Mode 8 resets stage to -1 and refreshes before
                                        // returning, while other modes break; both skip the home
                                        // and away assignment below.
                                        GameState.stage = -1;
                                        GameState.refreshView(true);
                                        return;
                                    }
                                    break;
                                }
                                StateManager.setState(752);
                            }
                            // The sides come from playerIsHome and always sum to 1, so homeSide 0
                            // gives awaySide 1 and the other way round.
                            TeamSides.homeSide = GameState.playerIsHome ? 0 : 1;
                            TeamSides.awaySide = 1 - TeamSides.homeSide;
                        }
                    } else if (GameState.currentState == 751) {
                        // State 751 closes the knockout round, autosaves in mode 8 when autoSave
                        // is on, and always moves to 752.
                        MenuUtil.finishKnockoutRound();
                        if (GameState.gameMode == 8 && GameState.autoSave) {
                            Engine.saveSlot(true, new StringBuffer().append("cl_sav").append(GameState.competitionType).toString());
                        }
                        StateManager.setState(752);
                    } else {
                        // State 126 refreshes the view, advances the tournament once more at
                        // gameMode 4 stages 14 and 18 and then increments stage, clears subScreen,
                        // and goes to 112 when eliminated or 111 otherwise.
                        GameState.refreshView(true);
                        if (GameState.gameMode == 4 && (GameState.stage == 14 || GameState.stage == 18)) {
                            MatchFlow.advanceTournament();
                            GameState.stage++;
                        }
                        GameState.subScreen = 0;
                        StateManager.setState(GameState.eliminated ? 112 : 111);
                    }
                }
                // Besides the advance action, challenge mode, and gameMode 1 and 2 when not
                // loading, let states 24 and 751 step to neighbouring screens. Key bit 2097152
                // goes back to 23 and '*' forward to 25, each shifting scrollOffset by one step.
                // State 126 returns before any of this.
                if (GameState.challengeMode) {
                    if (GameState.currentState == 126) {
                        return;
                    }
                    if (GameState.isKeyPressed(2097152)) {
                        Engine.playSound(13);
                        GameState.scrollOffset -= GameState.scrollStep;
                        StateManager.setState(23);
                        GameState.scrollChanged = true;
                    }
                    if (GameState.lastKeyCode == 42) {
                        if (GameState.currentState == 126) {
                            return;
                        }
                        GameState.scrollOffset += GameState.scrollStep;
                        StateManager.setState(25);
                        GameState.scrollChanged = true;
                    }
                } else if (GameState.gameMode == 2 && !GameState.loading) {
                    if (GameState.currentState == 126) {
                        return;
                    }
                    if (GameState.isKeyPressed(2097152)) {
                        GameState.scrollOffset -= GameState.scrollStep;
                        StateManager.setState(23);
                        GameState.scrollChanged = true;
                    }
                    if (GameState.lastKeyCode == 42) {
                        GameState.scrollOffset += GameState.scrollStep;
                        StateManager.setState(25);
                        GameState.scrollChanged = true;
                    }
                    // gameMode 2 adds key bit 2 to open 116. A confirm touch selects the
                    // highlighted team and prepares the next round the same way the advance path
                    // does.
                    if (GameState.isKeyPressed(2)) {
                        Engine.playSound(13);
                        StateManager.setState(116);
                    }
                    if (Platform.isConfirmTouched()) {
                        MenuUtil.selectHighlightedTeam();
                        if (GameState.competitionType == 5) {
                            GameState.prepareGroupRound();
                        } else {
                            Engine.prepareLeagueRound();
                        }
                    }
                } else if (GameState.gameMode == 1 && !GameState.loading) {
                    if (GameState.currentState == 126) {
                        return;
                    }
                    if (GameState.isKeyPressed(2097152)) {
                        GameState.scrollOffset -= GameState.scrollStep;
                        StateManager.setState(23);
                        GameState.scrollChanged = true;
                    }
                    if (GameState.lastKeyCode == 42) {
                        GameState.scrollOffset += GameState.scrollStep;
                        StateManager.setState(25);
                        GameState.scrollChanged = true;
                    }
                }
                // A non-zero subScreen takes the up and down keys for itself and returns, so none
                // of the menu navigation below runs while it is open.
                if (GameState.subScreen > 0) {
                    int canScrollDown = 1;
                    // For subScreen 103 in gameMode 7 the player count is every third entry of
                    // leaguePlayers that is not -1. Scrolling down stops once scrollIndex + 7
                    // exceeds that count: with 10 players, scrollIndex 3 may still move and 4 may
                    // not.
                    if (GameState.subScreen == 103 && GameState.gameMode == 7) {
                        int playerCount = 0;
                        for (int slot = 0; slot < GameState.leaguePlayers.length; slot++) {
                            if (slot % 3 == 0 && GameState.leaguePlayers[slot] != -1) {
                                playerCount++;
                            }
                        }
                        if (GameState.scrollIndex + 6 + 1 > playerCount) {
                            canScrollDown = 0;
                        }
                        new StringBuffer().append("s_selectedLeagueIndex + ML_BSET_PLAYER_COUNT_EACH_PAGE").append(GameState.scrollIndex)
                                .append(6).append("nPlayer").append(playerCount).toString();
                    }
                    // Scrolling is allowed for subScreen below 4 or when statCounts[0] is
                    // positive. scrollIndex never goes below 0 and never rises past 5 on subScreen
                    // 100 or past 4 elsewhere, and up wins over down in the same call.
                    if (GameState.subScreen < 4 || GameState.statCounts[0] > 0) {
                        if (GameState.isKeyPressed(1)) {
                            GameState.scrollIndex = GameState.scrollIndex <= 0 ? 0 : --GameState.scrollIndex;
                            break;
                        }
                        if (GameState.isKeyPressed(16) && canScrollDown != 0) {
                            GameState.scrollIndex = GameState.scrollIndex >= (GameState.subScreen == 100 ? 11 : 10) - 6 ? (GameState.subScreen == 100 ? 11 : 10) - 6 : ++GameState.scrollIndex;
                        }
                    }
                    return;
                }
                // Without a subScreen the list navigation depends on gameMode; mode 1 passes
                // teamCount >> 2 as the count, e.g. 5 for 20 teams.
                if (GameState.gameMode == 1) {
                    GameState.menuIndex = MenuUtil.cycleIndex(64, 4, GameState.menuIndex, GameState.teamCount >> 2, false);
                } else if (GameState.gameMode == 2) {
                    int previousIndex;
                    if ((previousIndex = GameState.menuIndex) != GameState.menuIndex) {
                        Engine.onSelectionChanged();
                    }
                    // gameMode 2 moves scrollIndex one row per key, capped at teamCount - 4 for
                    // type 5 and at teamCount / 2 - 4 otherwise (e.g. 6 with 20 teams). Non-group
                    // types also cycle menuIndex with a count of 2 and report a change through
                    // onSelectionChanged.
                    if (GameState.competitionType == 5) {
                        if (GameState.scrollIndex > 0 && GameState.isKeyPressed(1)) {
                            GameState.scrollIndex--;
                        }
                        if (GameState.scrollIndex < GameState.teamCount - 4 && GameState.isKeyPressed(16)) {
                            GameState.scrollIndex++;
                        }
                    } else {
                        if (GameState.scrollIndex > 0 && GameState.isKeyPressed(1)) {
                            GameState.scrollIndex--;
                        }
                        if (GameState.scrollIndex < (GameState.teamCount >> 1) - 4 && GameState.isKeyPressed(16)) {
                            GameState.scrollIndex++;
                        }
                        GameState.menuIndex = MenuUtil.cycleIndex(64, 4, GameState.menuIndex, 2, false);
                        if (previousIndex != GameState.menuIndex) {
                            Engine.onSelectionChanged();
                        }
                    }
                } else if (GameState.gameMode == 8) {
                    // gameMode 8 uses a count of 4 in the knockout phase once stage reaches
                    // (quotient of the formatTable pair - 1) * 2 + 1, e.g. 7 for 32 and 8.
                    // Otherwise it uses formatTable[2i+1] as the count.
                    if (GameState.stage >= (GameState.formatTable[GameState.formatIndex * 2] / GameState.formatTable[GameState.formatIndex * 2 + 1] - 1) * 2 + 1 && GameState.knockoutPhase) {
                        GameState.menuIndex = GameState.moveSelection(64, 4, GameState.menuIndex, 4, false, false);
                    } else {
                        GameState.menuIndex = GameState.moveSelection(64, 4, GameState.menuIndex, GameState.formatTable[GameState.formatIndex * 2 + 1], false, false);
                    }
                } else if (GameState.gameMode != 6 && GameState.gameMode != 7) {
                    // Remaining modes other than 6 and 7 cycle menuIndex with a count of 4 after
                    // stage 14 and 8 before it. Before stage 15 scrollIndex also cycles, with a
                    // count of 5 on item 0 and 4 on the others.
                    GameState.menuIndex = MenuUtil.cycleIndex(64, 4, GameState.menuIndex, GameState.stage > 14 ? 4 : 8, false);
                    if (GameState.stage < 15) {
                        if (GameState.menuIndex == 0) {
                            GameState.scrollIndex = MenuUtil.cycleIndex(1, 16, GameState.scrollIndex, 5, true);
                        } else {
                            GameState.scrollIndex = MenuUtil.cycleIndex(1, 16, GameState.scrollIndex, 4, true);
                        }
                    }
                } else if (GameState.listView) {
                    if (GameState.scrollIndex > 0 && GameState.isKeyPressed(1)) {
                        GameState.scrollIndex--;
                    }
                    if (GameState.scrollIndex < (GameState.extendedList ? 16 : 8) && GameState.isKeyPressed(16)) {
                        GameState.scrollIndex++;
                    }
                } else if (!GameState.squadEditing && !GameState.transferMode) {
                    if (GameState.historyView) {
                        if (GameState.historyIndex > 0 && GameState.isKeyPressed(1)) {
                            GameState.historyIndex--;
                        }
                        if (GameState.historyIndex < 8 && GameState.isKeyPressed(16)) {
                            GameState.historyIndex++;
                        }
                    }
                } else {
                    GameState.menuIndex = MenuUtil.cycleIndex(64, 4, GameState.menuIndex, 8, false);
                }
                // Any press of key bit 4 or 64 resets scrollIndex, except for competition types 5,
                // 9 and 10, whose scroll position is kept.
                if (GameState.competitionType != 5 && GameState.competitionType != 9 && GameState.competitionType != 10 && (GameState.isKeyPressed(64) || GameState.isKeyPressed(4))) {
                    GameState.scrollIndex = 0;
                    return;
                }
                break;
            case 111:
                // State 111 needs no key: startMatch runs on the first call in this state.
                GameState.startMatch();
                return;
            case 115:
                // State 115 waits for '#' or key bit 256, then resets the cursor and picks the
                // next screen through a fixed order of checks, the first match winning.
                if (GameState.lastKeyCode != 35 && !GameState.isKeyPressed(256)) {
                    break;
                }
                Engine.playSound(13);
                GameState.menuIndex = 0;
                // gameMode 1 without a second leg goes to 126 at stage 3 when matchCounter is even
                // and at stage 4 when it is odd; gameMode 4 does so at stages 14 and 18.
                if (GameState.stage == 3 + GameState.matchCounter % 2 && GameState.gameMode == 1 && !GameState.secondLeg || (GameState.stage == 14 || GameState.stage == 18) && GameState.gameMode == 4) {
                    StateManager.setState(126);
                    return;
                }
                // An eliminated team in competition types above 5 at stages 18 to 21 goes straight
                // to 112.
                if (GameState.eliminated && GameState.stage > 17 && GameState.stage < 22 && GameState.competitionType > 5) {
                    StateManager.setState(112);
                    return;
                }
                // Stage 22 ends a non-group competition. A single-leg one goes to 112. Otherwise
                // stage becomes -1, rankings are updated, the save slot for this type is written
                // and the menu returns.
                if (GameState.stage == 22 && GameState.competitionType != 5) {
                    if (GameState.legCount == 1) {
                        StateManager.setState(112);
                        return;
                    }
                    GameState.stage = -1;
                    StateManager.setState(113);
                    StateManager.updateRankings();
                    Engine.saveSlot(true, new StringBuffer().append("cl_sav").append(GameState.competitionType).toString());
                    StateManager.returnToMenu(true);
                    return;
                }
                // A mode 8 playoff is two-legged. After the first leg secondLeg is set, the
                // autosave runs unless the team is eliminated, and 752 opens; the code below only
                // runs after the second leg.
                if (GameState.gameMode == 8 && GameState.playoffPending) {
                    if (!GameState.secondLeg) {
                        GameState.secondLeg = true;
                        if (!GameState.eliminated && GameState.gameMode == 8 && GameState.autoSave) {
                            Engine.saveSlot(true, new StringBuffer().append("cl_sav").append(GameState.competitionType).toString());
                        }
                        StateManager.setState(752);
                        return;
                    }
                    // Aggregate both legs of the tie; on equal totals the away goals decide
                    int homeFirstLeg = GameState.tieIndex / 2 * 4 + GameState.tieIndex % 2 + 2;
                    int homeSecondLeg = 16 + GameState.tieIndex / 2 * 4 + (1 - GameState.tieIndex % 2) + 2;
                    int awayFirstLeg = GameState.tieIndex / 2 * 4 + (1 - GameState.tieIndex % 2) + 2;
                    int awaySecondLeg = 16 + GameState.tieIndex / 2 * 4 + GameState.tieIndex % 2 + 2;
                    // Elimination needs the home total not above the away total, plus the tiebreak
                    // on equal totals. For even tieIndex the home second leg must not be above the
                    // away first leg; for odd tieIndex the home first leg must not be above the
                    // away second leg. E.g. tieIndex 0 with totals 2-2 and scores[19] = scores[3]
                    // = 1 eliminates, since 1 <= 1.
                    if (GameState.tieScores[homeFirstLeg] + GameState.tieScores[homeSecondLeg] <= GameState.tieScores[awayFirstLeg] + GameState.tieScores[awaySecondLeg] && (GameState.tieScores[homeFirstLeg] + GameState.tieScores[homeSecondLeg] != GameState.tieScores[awayFirstLeg] + GameState.tieScores[awaySecondLeg]
                            || (GameState.tieIndex % 2 == 0 ? GameState.tieScores[homeSecondLeg] <= GameState.tieScores[awayFirstLeg] : GameState.tieScores[homeFirstLeg] <= GameState.tieScores[awaySecondLeg]))) {
                        GameState.eliminated = true;
                    } else {
                        GameState.eliminated = false;
                    }
                    if (GameState.eliminated) {
                        StateManager.setState(112);
                        break;
                    }
                    // Winning the tie clears tieIndex and secondLeg, switches to the knockout
                    // phase, marks the playoff started and no longer pending, and opens 756.
                    GameState.tieIndex = -1;
                    GameState.secondLeg = false;
                    GameState.knockoutPhase = true;
                    GameState.playoffStarted = true;
                    GameState.playoffPending = false;
                    StateManager.setState(756);
                    return;
                }
                // Challenge mode goes to 112 when eliminated. Otherwise it starts the match,
                // advances the schedule and resets stats and teams. A stage of -1 then becomes 0
                // and any other stage opens 21, with the view refreshed either way.
                if (GameState.challengeMode) {
                    if (GameState.eliminated) {
                        StateManager.setState(112);
                        return;
                    }
                    GameState.startMatch();
                    GameState.advanceSchedule();
                    GameState.resetStats();
                    GameState.resetTeams();
                    if (GameState.stage != -1) {
                        StateManager.setState(21);
                    } else if (GameState.stage == -1) {
                        GameState.stage = 0;
                    }
                    GameState.refreshView(true);
                    return;
                }
                // All other cases reset both squads, place scrollOffset two steps in, and open 111
                // in gameMode 1 or 24 otherwise.
                Engine.resetSquad(0);
                Engine.resetSquad(1);
                GameState.scrollOffset = GameState.scrollStep * 2;
                StateManager.setState(GameState.gameMode == 1 ? 111 : 24);
                return;
            case 122:
                // At the end of a non-group league stage the last round is simulated, then
                // teamOrder swaps the teams at groupSlots 14 and 17 and those at 15 and 16.
                if (GameState.competitionType != 5 && GameState.stage == GameState.teamCount >> 1) {
                    Engine.simulateRound();
                    short firstSlotTeam = GameState.teamOrder[GameState.groupSlots[14]];
                    short secondSlotTeam = GameState.teamOrder[GameState.groupSlots[15]];
                    short playerTeam = GameState.teamOrder[GameState.playerTeamIndex];
                    GameState.teamOrder[GameState.groupSlots[14]] = GameState.teamOrder[GameState.groupSlots[17]];
                    GameState.teamOrder[GameState.groupSlots[15]] = GameState.teamOrder[GameState.groupSlots[16]];
                    GameState.teamOrder[GameState.groupSlots[17]] = firstSlotTeam;
                    GameState.teamOrder[GameState.groupSlots[16]] = secondSlotTeam;
                    // The swap can move the player's team, so its id is searched for again to
                    // refresh playerTeamIndex and selectedIndices[0]; if it is not found, both
                    // keep their old values.
                    for (int team = 0; team < GameState.teamCount; team++) {
                        if (playerTeam == GameState.teamOrder[team]) {
                            GameState.selectedIndices[0] = team;
                            GameState.playerTeamIndex = team;
                            break;
                        }
                    }
                    // With teams sorted and fixtures rebuilt, stage restarts at 0 and the bracket
                    // animation state is cleared before advanceSlot picks the outcome.
                    Engine.sortTeams();
                    Engine.rebuildFixtures();
                    GameState.stage = 0;
                    GameState.bracketOffset = 0;
                    GameState.bracketAnimating = false;
                    GameState.drawDone = false;
                    // advanceSlot 0 ends the run: bracketOffset becomes 1, rankings are updated, a
                    // pending achievement switches 113 to 700, the slot for this type is saved and
                    // the menu returns. Otherwise slots 14 and 15 use offset -1, slots 16 and 17
                    // use 2, any other slot uses 0, and all of these go on to 123.
                    if (GameState.advanceSlot == 0) {
                        GameState.bracketOffset = 1;
                        StateManager.setState(113);
                        StateManager.updateRankings();
                        if (MenuUtil.hasPendingAchievement()) {
                            StateManager.setState(700);
                        }
                        Engine.saveSlot(true, new StringBuffer().append("cl_sav").append(GameState.competitionType).toString());
                        StateManager.returnToMenu(true);
                        return;
                    }
                    if (GameState.advanceSlot == 14 || GameState.advanceSlot == 15) {
                        GameState.bracketOffset = -1;
                    }
                    if (GameState.advanceSlot == 16 || GameState.advanceSlot == 17) {
                        GameState.bracketOffset = 2;
                    }
                    StateManager.setState(123);
                    return;
                }
                // Type 5 ends its group stage at (groupSize - 1) * 2 the same way but without the
                // slot swap. A custom cup saves to one fixed slot, while other groups save under
                // type and group number, e.g. type 5 group 2 gives cl_sav52.
                if (GameState.competitionType == 5 && GameState.stage == (GameState.groupSizes[GameState.currentGroup] - 1) * 2) {
                    MatchFlow.simulateGroupRound();
                    short playerTeam = GameState.teamOrder[GameState.playerTeamIndex];
                    for (int team = 0; team < GameState.teamCount; team++) {
                        if (playerTeam == GameState.teamOrder[team]) {
                            GameState.selectedIndices[0] = team;
                            GameState.playerTeamIndex = team;
                            break;
                        }
                    }
                    Engine.sortTeams();
                    Engine.rebuildFixtures();
                    GameState.stage = 0;
                    GameState.bracketOffset = 0;
                    GameState.bracketAnimating = false;
                    GameState.drawDone = false;
                    if (GameState.advanceSlot == 0) {
                        GameState.bracketOffset = 1;
                        StateManager.setState(113);
                        StateManager.updateRankings();
                        if (MenuUtil.hasPendingAchievement()) {
                            StateManager.setState(700);
                        }
                        if (GameState.customCup) {
                            Engine.saveSlot(true, "cl_sav99");
                        } else {
                            Engine.saveSlot(true, new StringBuffer().append("cl_sav").append(GameState.competitionType).append(GameState.currentGroup).toString());
                        }
                        StateManager.returnToMenu(true);
                        return;
                    }
                    StateManager.setState(123);
                    return;
                }
                // At stage 0 the first round is prepared, and the player's display name is read
                // from the team record in dataBuffer, which is loaded only on its first use.
                if (GameState.stage == 0) {
                    if (GameState.competitionType == 5) {
                        GameState.prepareGroupRound();
                    } else {
                        Engine.prepareLeagueRound();
                    }
                    short teamId = GameState.teamOrder[GameState.selectedIndices[0]];
                    // Records are 12 bytes apart from offset 294: teamId 5 starts at 354, its name
                    // id is the short at 354 and its variant is the byte at 356.
                    int recordOffset = 294 + 12 * teamId;
                    int unusedA = 0;
                    int unusedB = 0;
                    if (GameState.dataBuffer == null) {
                        GameState.dataBuffer = new byte[170000];
                        Engine.loadData("/d", GameState.dataBuffer);
                    }
                    short nameId = Platform.readShort(GameState.dataBuffer, recordOffset);
                    recordOffset += 2;
                    byte nameVariant = GameState.dataBuffer[recordOffset];
                    // A non-empty custom name replaces the built-in one.
                    String customName = Engine.getCustomTeamName(teamId);
                    GameState.playerNames[0] = customName.length() == 0 ? Engine.getTeamName(nameId, nameVariant) : customName;
                    // scrollOffset starts three steps back before the view at 24 opens.
                    GameState.scrollOffset = -GameState.scrollStep * 3;
                    StateManager.setState(24);
                    return;
                }
                // Any later stage simulates the round's remaining fixtures; a pending achievement
                // shows 700 first, and otherwise 115 follows.
                if (GameState.competitionType == 5) {
                    MatchFlow.simulateGroupRound();
                } else {
                    Engine.simulateRound();
                }
                if (MenuUtil.hasPendingAchievement()) {
                    StateManager.setState(700);
                    return;
                }
                StateManager.setState(115);
                return;
            default:
                handleOtherInput();
                break;
        }
    }

    // The screens of the competition with no keys of their own: the right soft key goes back to
    // the competition menu (23).
    private static void handleOtherInput() {
        if (GameState.isKeyPressed(4096)) {
            Engine.playSound(13);
            StateManager.setState(23);
        }
    }
}
