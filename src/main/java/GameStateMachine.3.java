/**
 * Turns each frame's key presses into cursor moves and screen changes for the game's front-end
 * menus, mode selection, fighter info and stat editing. processStateInput switches on
 * GameData.state, handles a fixed set of states itself and passes every other state to
 * dispatchStateInput. All data is shared static state in GameData: selection, scrollOffset,
 * optionIndex and listTop hold the cursor, and flags such as modeType, saveSlot, subMode,
 * timedMode and quickPlay are set before StateControl.setState or startMode moves on. Several
 * states ignore input while Transitions.isBusy() is true or GameData.inputLocked is set.
 */
public final class GameStateMachine {

    // -----------------------------------------------------------------------
    // processStateInput() — primary state-transition input handler
    // -----------------------------------------------------------------------

    /**
     * Top-level input dispatcher for the game states.
     * Reads {@link GameData#state} (current state), checks the appropriate
     * {@code GameData.isKeyPressed(key)} flags, and performs the necessary state changes.
     */
    private static void processStateInput( ) {
        // Within each case the key tests form if/else chains, so at most one navigation action
        // runs per call; break leaves only the switch, and the one return leaves the whole method.
        switch ( GameData.state ) {
            // State 101 is a grid menu: selection picks a row of menuOptions and optionIndex picks
            // a column in it. The value menuOptions[selection][optionIndex] decides what
            // confirming does.
            case 101: {
                // These mode flags are cleared on every call for this state, even before the busy
                // check, so being in 101 always drops timed, free-training and arcade modes.
                GameData.timedMode   = false;
                GameData.freeTraining = false;
                GameData.arcadeMode   = false;
                // lastMenuState records which top-level menu was handled last; state 191 writes
                // its own number the same way.
                GameData.lastMenuState = 101;
                // While a transition runs, no key is handled, so the cursor cannot move under an
                // animating screen.
                if ( Transitions.isBusy( ) )
                    break;
                if (GameData.isKeyPressed(16)) { // down
                    // The lock is tested after the key is seen but before the sound, so a locked
                    // press is silent and changes nothing.
                    if (GameData.inputLocked)
                        break;
                    Media.playSound(14);
                    GameData.redraw = true;
                    GameData.selection++;
                    // The last row of menuOptions is never reachable from here: selection wraps to
                    // 0 once it passes length - 2. With six rows, for example, selection runs 0..4
                    // and down from 4 gives 0.
                    if (GameData.selection>GameData.menuOptions.length - 2) {
                        GameData.selection = 0;
                    }
                    // Rows are skipped according to the current column. With optionIndex 2, down
                    // from 0 lands on row 2. With optionIndex 1 it lands on row 3, so row 1 is
                    // jumped over either way.
                    if (GameData.selection==1 && GameData.optionIndex==2) {
                        GameData.selection=2;
                    } else if (GameData.selection==1 && GameData.optionIndex==1) {
                        GameData.selection=3;
                    }
                    // With optionIndex 1 the cursor may not go below row 3: landing on 4 puts it
                    // back on 3, and the break skips the remaining checks.
                    if (GameData.optionIndex==1&&GameData.selection==4){GameData.selection=3;break;}
                } else if (GameData.isKeyPressed(1)) { // up
                    if (GameData.inputLocked)
                        break;
                    Media.playSound(14);
                    GameData.redraw = true;
                    GameData.selection--;
                    // Up from row 0 wraps to the last reachable row, length - 2, which matches the
                    // wrap on the way down.
                    if (GameData.selection<0) {
                        GameData.selection = GameData.menuOptions.length - 2;
                    }
                    // These are the mirror of the down skips. With optionIndex 2, up from row 2
                    // passes row 1 and lands on 0. With optionIndex 1, up from row 3 reaches 2 and
                    // is then sent to 0, so rows 1 and 2 are both skipped.
                    if (GameData.selection==1 && GameData.optionIndex==2) {
                        GameData.selection=0;
                        break;
                    }
                    if (GameData.selection==2&&GameData.optionIndex==1) {
                        GameData.selection=0;
                        break;
                    }
                }else if (GameData.isKeyPressed(64)) {
                    // Key flag 64 steps optionIndex one column back within the current row; the
                    // lock is checked before any sound or redraw.
                    if (GameData.inputLocked)
                        break;
                    // A row with no entries has no column to pick, so the step is refused before
                    // any index into it is taken.
                    if (GameData.menuOptions[GameData.selection].length<1)
                        break;

                    Media.playSound(14);
                    GameData.redraw = true;
                    GameData.optionIndex--;

                    // Stepping back past column 0 wraps to the row's last column; for a
                    // three-entry row, 0 becomes 2.
                    if (GameData.optionIndex<0) {
                        GameData.optionIndex = GameData.menuOptions[GameData.selection].length - 1;
                    }
                    // chosenOptions keeps, per row, the value of the column now shown, so it is
                    // rewritten on every column change.
                    GameData.chosenOptions[GameData.selection]=GameData.menuOptions[GameData.selection][GameData.optionIndex];
                    // On row 4, column 1 is never kept: optionIndex is reset to 0 after
                    // chosenOptions has already stored column 1's value.
                    if (GameData.optionIndex==1&&GameData.selection==4){GameData.optionIndex=0;break;}
                } else if (GameData.isKeyPressed(4)) {
                    // Key flag 4 steps optionIndex one column forward, under the same lock and
                    // empty-row checks as flag 64.
                    if (GameData.inputLocked)
                        break;
                    if (GameData.menuOptions[GameData.selection].length<1)
                        break;
                    Media.playSound(14);
                    GameData.redraw = true;
                    GameData.optionIndex++;
                    // Stepping past the last column wraps to 0; for a three-entry row, 2 becomes
                    // 0.
                    if (GameData.optionIndex>GameData.menuOptions[GameData.selection].length - 1) {
                        GameData.optionIndex = 0;
                    }
                    GameData.chosenOptions[GameData.selection]=GameData.menuOptions[GameData.selection][GameData.optionIndex];
                    if (GameData.optionIndex==1&&GameData.selection==4){GameData.optionIndex=0;}
                    // A column change on row 1 sends the cursor to row 0, after chosenOptions for
                    // row 1 has been updated.
                    if (GameData.selection==1){
                        GameData.selection=0;
                        break;
                    }
                } else if (GameData.keyCode==35 || GameData.isKeyPressed( 256 ) ) {
                    // The confirm sound plays before the lock test, so it sounds even when the
                    // confirm is then ignored.
                    Media.playSound( 13 );
                    if (GameData.inputLocked)
                        break;
                    // The cursor at the moment of confirming is kept in savedSelection and
                    // savedOptionIndex before any branch changes state.
                    GameData.savedSelection = GameData.selection;
                    GameData.savedOptionIndex = GameData.optionIndex;
                    if (GameData.menuOptions[GameData.selection][GameData.optionIndex] == 2) {
                        GameData.idleCounter = 0;
                        // returnMenu is the row offset by menuEntries.length; for example, row 2
                        // with four menuEntries stores 6. returnScroll keeps the scroll offset
                        // alongside it.
                        GameData.returnMenu = GameData.selection + GameData.menuEntries.length;
                        GameData.returnScroll = GameData.scrollOffset;
                        GameData.quickPlay = false;
                        GameData.fromMenu = true;
                        GameData.timedMode = false;
                        // Value 2 clears quick play and timed mode, moves to state 103, and only
                        // then sets modeType 0 and save slot 0 and wipes career progress in the
                        // same call.
                        StateControl.setState( 103 );
                        GameData.modeType = 0;
                        GameData.saveSlot = 0;
                        Progress.resetCareer();
                    } else if (GameData.menuOptions[GameData.selection][GameData.optionIndex] == 5) {
                        GameData.idleCounter = 0;
                        GameData.timedMode = false;
                        GameData.quickPlay = false;
                        GameData.fromMenu = true;
                        GameData.subMode = 0;
                        GameData.stageIndex = 0;
                        GameData.subMode = 13;
                        GameData.modeType = 7;
                        GameData.saveSlot = 10;
                        GameData.timerEnabled = false;
                        GameData.timerVisible = false;
                        // The profile key is built from saveSlot, so it must follow the saveSlot
                        // assignment; with slot 10 the key is cl_sav10.
                        Progress.storeProfile( false, "cl_sav"+GameData.saveSlot );

                        StateControl.setState( 23 );
                    } else if (GameData.menuOptions[GameData.selection][GameData.optionIndex] == 6) {
                        GameData.returnMenu = GameData.selection + GameData.menuEntries.length;
                        GameData.returnScroll = GameData.scrollOffset;
                        GameData.quickPlay = true;
                        GameData.fromMenu = true;
                        GameData.arcadeMode = true;
                        GameData.timedMode = false;
                        GameData.modeType = 0;
                        GameData.saveSlot = 0;
                        Progress.resetCareer();
                        GameData.subMode = 0;
                        GameUtil.randomInt(0, 1);

                        GameData.arcadeWins = 0;
                        GameData.arcadeLosses = 0;
                        GameData.arcadeScore = 0;
                        GameData.timerEnabled = true;
                        GameData.timerVisible = true;
                        GameData.arcadeLives = 6;
                        GameData.arcadeRound = 0;
                        GameData.arcadeStreak = 0;
                        // The pair bound here is whatever fighterIds holds, including a pair
                        // rerolled by the keyCode 42 branch below while value 6 was selected.
                        Media.assignFighter(0, GameData.fighterIds[0], 0);
                        Media.assignFighter(1, GameData.fighterIds[1], 0);
                        StateControl.startMode(6);
                    } else if (GameData.menuOptions[GameData.selection][GameData.optionIndex] == 11) {
                        // Value 11 sets quick play with subMode 7, turns on the timer, timed mode
                        // and free training, resets career progress, and goes to state 123.
                        GameData.idleCounter = 0;
                        GameData.returnMenu = GameData.selection + GameData.menuEntries.length;
                        GameData.returnScroll = GameData.scrollOffset;
                        GameData.quickPlay = true;
                        GameData.fromMenu = true;
                        GameData.modeType = 0;
                        GameData.saveSlot = 0;
                        Progress.resetCareer();
                        GameData.subMode = 7;
                        GameUtil.randomInt(0, 1);
                        GameData.timerEnabled = true;
                        GameData.timerVisible = true;
                        GameData.timedMode = true;
                        GameData.freeTraining = true;
                        StateControl.setState( 123 );
                    } else if (GameData.menuOptions[GameData.selection][GameData.optionIndex] == 0) {
                        // Value 0 enters season mode as modeType 10, with the timer off and the
                        // season state and week counters zeroed.
                        GameData.idleCounter = 0;
                        GameData.timedMode = false;
                        GameData.quickPlay = false;
                        GameData.fromMenu = true;
                        GameData.subMode = 0;
                        GameData.modeType = 10;
                        GameData.seasonActive = true;
                        GameData.timerEnabled = false;
                        GameData.timerVisible = false;
                        GameData.seasonStarted = false;
                        GameData.seasonType=0;
                        GameData.seasonWeek=0;

                        // With no season save, a fresh season is built and the screen goes to
                        // 15005. With a save, the season is refreshed, the saved one is loaded and
                        // the screen goes to 15000.
                        if (!GameData.hasSeasonSave()) {
                            		// Storage 0 is cleared before the season records are reloaded,
                            		// so the loads below see the cleared storage.
                            		Media.clearStorage(0);

                            // Each loadRecord call gets the current field value and a record key,
                            // and its result replaces the field.
                            GameData.seasonPoints = Media.loadRecord( false, GameData.seasonPoints, "season_pt" );
                            GameData.seasonFights = Media.loadRecord( false, GameData.seasonFights, "season_ft" );
                            GameData.teamSave = Media.loadRecord( false, GameData.teamSave, "save_tf" );
                            GameData.seasonDatabase = Media.loadRecord( false, GameData.seasonDatabase, "db_feseason" );

                            Media.resetSeasonData();
                            Media.resetSeasonSchedule();

                            // teamIndex is zeroed before initTeam and refreshSeason run, and the
                            // default name and tag are set before createTeam is called.
                            GameData.teamIndex = 0;
                            Progress.initTeam();
                            Progress.refreshSeason();

                            GameData.teamName = "New Team";
                            GameData.teamTag = "NTM";

                            GameData.createTeam();
                            StateControl.setState( 15005 );
                        } else {
                            Progress.refreshSeason();
                            GameData.loadSeason( false );
                            StateControl.setState( 15000 );
                        }
                    } else if (GameData.menuOptions[GameData.selection][GameData.optionIndex] == 7) {
                        // Value 7 opens state 300 and marks helpFromMenu after the state change.
                        StateControl.setState( 300 );
                        GameData.helpFromMenu=true;
                    } else if (GameData.menuOptions[GameData.selection][GameData.optionIndex] == 3) {
                        // Value 3 starts the state 129 flow with fightType 0 and watch mode off,
                        // and saves return info as value 2 does.
                        GameData.idleCounter = 0;
                        GameData.returnMenu = GameData.selection + GameData.menuEntries.length;
                        GameData.returnScroll = GameData.scrollOffset;
                        GameData.quickPlay = false;
                        GameData.fromMenu = true;
                        GameData.watchMode = false;
                        GameData.timedMode = false;
                        GameData.subMode = 0;
                        GameData.fightType = 0;
                        StateControl.setState( 129 );
                    } else if (GameData.menuOptions[GameData.selection][GameData.optionIndex] == 8) {
                        // Value 8 resets seasonType to 0 before opening state 120.
                        GameData.seasonType = 0;
                        StateControl.setState( 120 );
                    } else if (GameData.menuOptions[GameData.selection][GameData.optionIndex] == 10) {
                        // Value 10 stops all sounds before quitting.
                        Media.stopSounds();
                        GameData.quit( );
                    } else if (GameData.menuOptions[GameData.selection][GameData.optionIndex] == 12) {
                        // Value 12 stops sounds and waits 30 ms before state 180. Any exception
                        // from the sleep, interruption included, is swallowed, and the state
                        // change still happens.
                        try {
                            Media.stopSounds();
                            Thread.sleep( 30 );
                        } catch (Exception e) {
                        }
                        StateControl.setState( 180 );
                    }
                } else if (GameData.isKeyPressed( 262144 ) || GameData.isKeyPressed( 4096 ) ) {
                    // Key flags 262144 and 4096 do not leave this menu; they raise prompt type 1
                    // with text 1269.
                    if (GameData.inputLocked)
                        break;
                    Media.playSound( 12 );
                    GameData.promptType = 1;
                    GameData.promptText = GameData.getText( 1269 );
                } else if (GameData.keyCode==42) {
                    // keyCode 42 acts only when the selected column holds value 6. It plays a
                    // sound and rerolls both fighterIds between randomMin and randomMax, with the
                    // upper bound forced to 127 each time.
                    if (GameData.inputLocked)
                        break;
                    if (GameData.menuOptions[GameData.selection][GameData.optionIndex] == 6) {
                        Media.playSound( 14 );
                        GameData.randomMax = 127;
                        GameData.fighterIds[0] = GameUtil.randomInt(GameData.randomMin, GameData.randomMax);
                        GameData.fighterIds[1] = GameUtil.randomInt(GameData.randomMin, GameData.randomMax);
new StringBuffer().append(GameData.fighterIds[0]).append(" VS ").append(GameData.fighterIds[1]).toString();
                    }
                }
                break;
            }
            // State 137 is a five-row list (selection 0..4) seen through a four-row window.
            // scrollOffset is 0 or 1, showing rows 0..3 or 1..4.
            case 137: {
                if ( Transitions.isBusy( ) )
                    break;
                if (GameData.isKeyPressed(16)) { // down
                    // Down on the window's bottom row scrolls or wraps. At offset 1 (bottom row 4)
                    // it sets offset 0 and selection -1, which the increment below turns into row
                    // 0. At offset 0 (bottom row 3) it moves the offset to 1, and the increment
                    // then gives row 4.
                    if (GameData.selection==(GameData.scrollOffset + 4-1)) {
                        if (GameData.scrollOffset==1) {
                            GameData.scrollOffset=0;
                            GameData.selection=-1;
                        } else {
                            GameData.scrollOffset++;
                        }
                    }
                    // Selection advances only while below 4; the incremented value is passed
                    // through GameUtil.limit with 5.
                    if (GameData.selection<4) {
                        GameData.selection=GameUtil.limit(++GameData.selection, 5);
                    }

                    GameData.updateScroll();
                    GameData.redraw = true;
                } else if (GameData.isKeyPressed(1)) { // up
                    // Up above row 0 wraps to row 4 with offset 1. Otherwise, leaving the top
                    // visible row first scrolls the window back by one.
                    if (GameData.selection>0) {
                        if (GameData.selection==GameData.scrollOffset&&GameData.scrollOffset>0) {
                            GameData.scrollOffset--;
                        }

                        GameData.selection=GameUtil.limit(--GameData.selection, 5);
                    } else {
                        GameData.scrollOffset = 1;
                        GameData.selection = 4;
                    }

                    GameData.updateScroll();
                    GameData.redraw = true;
                } else if (GameData.keyCode==35 || GameData.isKeyPressed( 256 ) ) {
                    // Every confirm clears watch, timed and quick-play modes and subMode before
                    // the row picks its target.
                    Media.playSound( 13 );
                    GameData.watchMode = false;
                    GameData.timedMode = false;
                    GameData.quickPlay = false;
                    GameData.fromMenu = true;
                    GameData.subMode = 0;
                    // Row 0 opens 1101, row 1 opens 129 with fightType 0, and row 2 opens 129 with
                    // fightType 1, modeType 2 and the timer off. Row 3 binds fighter 10 to slot 1
                    // with stats shown and subMode 2, then opens 103. Row 4 starts timed mode in
                    // 103.
                    if (GameData.selection==0) {
                        StateControl.setState( 1101 );
                    } else if (GameData.selection==3) {
                        GameData.showStats = true;
                        Media.assignFighter(1, 10, 1);
                        GameData.subMode = 2;
                        StateControl.setState( 103 );
                        GameData.saveSlot = 0;
                    } else if (GameData.selection==1) {
                        GameData.fightType = 0;
                        StateControl.setState( 129 );
                    } else if (GameData.selection==2) {
                        GameData.stageIndex = 0;
                        GameData.modeType = 2;
                        GameData.timerEnabled = false;
                        GameData.timerVisible = false;

                        GameData.fightType = 1;
                        StateControl.setState( 129 );
                    } else if (GameData.selection==4) {
                        GameData.timedMode = true;
                        GameData.modeType = 0;
                        // timeOptions[0] is read as minutes and converted to milliseconds; a value
                        // of 3 gives 3*60*1000 = 180000.
                        GameData.timeLimitMs = GameData.timeOptions[0]*60*1000;
                        GameData.timerEnabled = true;
                        GameData.timerVisible = true;
                        StateControl.setState( 103 );
                    }
                } else if (GameData.isKeyPressed(4096)) {
                    // Key flag 4096 returns to state 191.
                    StateControl.setState( 191 );
                }
                break;
            }
            case 146:
                // Confirm maps the id in menuItemIds at the cursor to a state: 384 goes to 125,
                // 385 to 702 and 1827 to 147. Any other id does nothing, and flag 4096 returns to
                // 120.
                if (GameData.keyCode==35 || GameData.isKeyPressed( 256 ) ) {
                    Media.playSound( 13 );

                    if (GameData.menuItemIds[GameData.selection]==384) {
                        StateControl.setState( 125 );
                    } else if (GameData.menuItemIds[GameData.selection]==385) {
                        StateControl.setState( 702 );
                    } else if (GameData.menuItemIds[GameData.selection]==1827) {
                        StateControl.setState( 147 );
                    }
                } else if (GameData.isKeyPressed(4096)) {
                    StateControl.setState( 120 );
                }
                break;
            case 147:
                // Confirm flags playRequested when the fighter at the cursor is available, and
                // otherwise shows state 148.
                if (GameData.keyCode==35 || GameData.isKeyPressed( 256 ) ) {
                    Media.playSound( 13 );
                    if (GameData.isFighterAvailable(GameData.selection)) {
                        GameData.playRequested=true;
                    } else {
                        StateControl.setState( 148 );
                    }
                } else if (GameData.isKeyPressed(4096)) {
                    // Going back clears returnMenu, returns to 15000 when seasonType is 2 and to
                    // 120 otherwise, then turns music on and refreshes.
                    GameData.returnMenu=0;

                    if (GameData.seasonType==2) {
                        StateControl.setState( 15000 );
                    } else {
                        StateControl.setState( 120 );
                    }

                    Media.setMusic( true );
                    StateControl.refresh( true );
                }
                // These two checks are separate ifs, not part of the chain, so they also run in a
                // frame that already confirmed or went back. Each marks fromFighterInfo after
                // moving to 702 or 125.
                if (GameData.keyCode==42) {
                    StateControl.setState( 702 );
                    GameData.fromFighterInfo=true;
                }
                if (GameData.isKeyPressed(2097152)) {
                    StateControl.setState( 125 );
                    GameData.fromFighterInfo=true;
                }
                break;
            case 148:
                // Only key flag 256 leaves this state; keyCode 35 is not tested here.
                if (GameData.isKeyPressed( 256 ) ) {
                    StateControl.setState( 147 );
                }
                break;
            case 1101:
            case 1102:
                // States 1101 and 1102 share one list, with selection passed through
                // GameUtil.limit with 3. They differ only in what confirming configures.
                if (GameData.isKeyPressed(16)) { // down
                    GameData.selection=GameUtil.limit(++GameData.selection, 3);
                    if (GameData.selection>=4) {
                        GameData.scrollOffset++;
                    }
                    GameData.updateScroll();
                    GameData.redraw = true;
                } else if (GameData.isKeyPressed(1)) { // up
                    if (GameData.selection==GameData.scrollOffset&&GameData.scrollOffset>0) {
                        GameData.scrollOffset--;
                    }

                    GameData.selection=GameUtil.limit(--GameData.selection, 3);

                    GameData.updateScroll();
                    GameData.redraw = true;
                } else if (GameData.keyCode==35 || GameData.isKeyPressed( 256 ) ) {
                    // Confirm first resets timed and quick-play modes, subMode and stageIndex, so
                    // rows that set nothing else reach state 23 with only these resets.
                    Media.playSound( 13 );
                    GameData.timedMode = false;
                    GameData.quickPlay = false;
                    GameData.fromMenu = true;
                    GameData.subMode = 0;
                    GameData.stageIndex = 0;

                    // In 1102, row 0 uses the same subMode 13, modeType 7, slot 10 setup as menu
                    // value 5, and row 1 uses modeType 6 with slot 9, both with the timer off.
                    if (GameData.state==1102) {
                        if (GameData.selection==0) {
                            GameData.subMode = 13;
                            GameData.modeType = 7;
                            GameData.saveSlot = 10;
                            GameData.timerEnabled = false;
                            GameData.timerVisible = false;
                        } else if (GameData.selection==1) {
                            GameData.modeType = 6;
                            GameData.saveSlot = 9;
                            GameData.timerEnabled = false;
                            GameData.timerVisible = false;
                        }
                    } else {
                        // In 1101, row 0 is modeType 8 with slot 11 and a fresh spar record. Rows
                        // 1 and 2 are modeType 1 with slot 2 and controlMode 1, differing only in
                        // watchMode (row 1 watches).
                        if (GameData.selection==0) {
                            GameData.stageIndex = 0;
                            GameData.modeType = 8;
                            GameData.saveSlot = 11;
                            GameData.timerEnabled = false;
                            GameData.timerVisible = false;

                            GameData.controlMode = 0;
                            GameData.sparStarted = false;
                            GameData.sparFinished = false;
                            // A new 58-entry sparResults array is allocated on every row-0
                            // confirm, dropping any earlier results.
                            GameData.sparResults = new short[58];
                        } else if (GameData.selection==2) {
                            GameData.fightType = 0;
                            GameData.modeType = 1;
                            GameData.saveSlot = 2;
                            GameData.controlMode = 1;
                            GameData.watchMode = false;
                        } else if (GameData.selection==1) {
                            GameData.fightType = 0;
                            GameData.modeType = 1;
                            GameData.saveSlot = 2;
                            GameData.controlMode = 1;
                            GameData.watchMode = true;
                        }
                    }

                    StateControl.setState( 23 );
                } else if (GameData.isKeyPressed(4096)) {
                    // Key flag 4096 goes back to the list in state 137.
                    StateControl.setState( 137 );
                }

                break;
            case 191:
                // Nothing in state 191, not even lastMenuState, is updated while a transition
                // runs.
                if (!Transitions.isBusy( )) {
                    GameData.lastMenuState = 191;
                    if (GameData.isKeyPressed(4096)) {
                        // Going back reopens 101 with the cursor set to row 3 after the state
                        // change.
                        StateControl.setState( 101 );
                        GameData.selection = 3;
                    } else if (GameData.keyCode==35 || GameData.isKeyPressed( 256 ) ) {
                        Media.playSound( 13 );

                        GameData.returnMenu = GameData.selection + GameData.menuEntries.length;
                        GameData.returnScroll = GameData.scrollOffset;
                        GameData.quickPlay = false;
                        GameData.fromMenu = true;
                        GameData.timedMode = false;
                        // subMode is cleared only for rows other than 0, so row 0 keeps the
                        // subMode set earlier when it opens 103 with modeType 0 and slot 0.
                        if (GameData.selection!=0) {
                            GameData.subMode = 0;
                        }

                        if (GameData.selection==0) {
                            StateControl.setState( 103 );
                            GameData.modeType = 0;
                            GameData.saveSlot = 0;
                        } else if (GameData.selection==1) {
                            StateControl.setState( 137 );
                        }
                    } else if (GameData.isKeyPressed(16)) { // down
                        GameData.redraw = true;
                        // Down and up wrap modulo rosterEntries.length; adding the length before %
                        // keeps the result non-negative. With two entries, up from 0 gives
                        // (0-1+2)%2 = 1.
                        GameData.selection = (GameData.selection + 1 + GameData.rosterEntries.length) % GameData.rosterEntries.length;

                        // After the wrap, down also resets to 0 if the result is past the last
                        // menuItemIds index.
                        if (GameData.selection>GameData.menuItemIds.length - 1) {
                            GameData.selection = 0;
                        }

                        GameData.updateScroll();
                    } else if (GameData.isKeyPressed(1)) { // up
                        GameData.redraw = true;
                        GameData.selection = (GameData.selection - 1 + GameData.rosterEntries.length) % GameData.rosterEntries.length;

                        GameData.updateScroll();
                    }
                }
                break;
            case 352:
                // selection is recomputed on every call by Progress.cycleValue over five rows,
                // before any other key test.
                GameData.selection = Progress.cycleValue( 1, 16, GameData.selection, 5, true );
                // Key flag 68 cycles the option on the current row. Rows 0..4 map to
                // stats[25]..stats[29], with counts 3, 3, 4, 3 and 6, and the HUD is reconfigured
                // at once.
                if (GameData.isKeyPressed(68)) {
                    if (GameData.selection == 0) {
                        GameData.stats[25] = (byte) Progress.cycleValue( 64, 4, GameData.stats[25], 3, true );
                    } else if (GameData.selection == 1) {
                        GameData.stats[26] = (byte) Progress.cycleValue( 64, 4, GameData.stats[26], 3, true );
                    } else if (GameData.selection == 2) {
                        GameData.stats[27] = (byte) Progress.cycleValue( 64, 4, GameData.stats[27], 4, true );
                    } else if (GameData.selection == 3) {
                        GameData.stats[28] = (byte) Progress.cycleValue( 64, 4, GameData.stats[28], 3, true );
                    } else if (GameData.selection == 4) {
                        GameData.stats[29] = (byte) Progress.cycleValue( 64, 4, GameData.stats[29], 6, true );
                    }
                    // HUD sizes come from stats: tmpTY = 12 + stats[28] and tmpBH = 15 +
                    // stats[27], so values 1 and 2 give 13 and 17. When stats[26] is 2, tmpBH is
                    // set equal to tmpTY, and stats[26] == 1 sets the boolean argument.
                    int tmpTY = 12 + GameData.stats[28];
                    int tmpBH = 15 + GameData.stats[27];
                    if (GameData.stats[26] == 2) {
                        tmpBH = tmpTY;
                    }
                    Hud.configure( 0, 19, 2, 2, 2, tmpTY, tmpBH, (GameData.stats[26] == 1), false, 0, GameData.stats[29] );
                } else if (GameData.keyCode == 35 || GameData.isKeyPressed(256)) {
                    Media.playSound( 13 );
                    // Display options are applied before moving to state 353.
                    GameUtil.applyDisplayOptions( );

                    StateControl.setState( 353 );
                } else if (GameData.isKeyPressed(4096)) {
                    // Backing out drops the stats array before returning to 351.
                    GameData.stats = null;
                    StateControl.setState( 351 );
                }
                break;
            case 353:
            case 358:
                // Confirm acts only in state 353; in 358 it only plays the sound. Going back acts
                // only in 358, moving to 359.
                if (GameData.keyCode == 35 || GameData.isKeyPressed(256)) {
                    Media.playSound( 13 );
                    if (GameData.state == 353) {
                        // With createMode 1, the profile from the low byte of stats[22] is applied
                        // and the match is set up. Fighter 0 is bound, the save and profile flags
                        // are raised, and records and results are updated before state 508.
                        if (GameData.createMode == 1) {
                            if ((GameData.stats[22] & 0x00FF) != -1) {
                                Transitions.applyProfile( (GameData.stats[22] & 0x00FF), GameData.profileSlot );
                            }

                            GameData.setupMatch( 0 );
                            Media.assignFighter( 0, GameData.fighterIds[0], 0 );

                            GameData.needsSave = true;
                            GameData.profileChanged = true;
                            GameData.activeProfile = GameData.defaultProfile;
                            Progress.updateRecords( );
                            Progress.applyResults( );
                            StateControl.setState( 508 );
                            // This return leaves the method at once, so commitStats and the move
                            // to 354 are skipped.
                            return;
                        }

                        // In every other create mode, the stats are committed and the flow
                        // continues at state 354.
                        GameData.commitStats();

                        StateControl.setState( 354 );
                    }
                } else if (GameData.isKeyPressed(4096)) {
                    if (GameData.state == 358) {
                        StateControl.setState( 359 );
                    }

                }
                break;
            case 356:
                // State 356 edits editedStats against the committed stats, with pointsLeft and
                // pointsSpent tracking the budget. Confirm validates and commits, the cursor keys
                // move the row, and flags 64 and 4 give back or spend points after the main chain.
                if (GameData.keyCode == 35) {
                    Media.playSound( 13 );

new StringBuffer().append(" WKAKAKAKAKKAKA ").append(GameData.statTotal()).toString();
new StringBuffer().append(" WKAKAKAKAKKAKA ").append(GameData.statusText).toString();
                    // Confirm is refused with text 221 when the total is above maxStatTotal or the
                    // budget is negative. Otherwise the total is applied and the first 21 edited
                    // entries overwrite stats.
                    if (GameData.statTotal( )>GameData.maxStatTotal) {
                        GameData.statusText =GameData.getText( 221 );
                    } else if (GameData.pointsLeft < 0) {
                        GameData.statusText =GameData.getText( 221 );
                    } else {
                        GameData.applyStatTotal( GameData.statTotal( ) );

                        // Only indices 0..20 are copied, so both arrays need at least 21 entries.
                        System.arraycopy( GameData.editedStats, 0, GameData.stats, 0, 21 );
                        // Only when statChecksum differs from computeChecksum and pointsSpent is 0
                        // does the flow move on. Every other outcome shows text 256 if points were
                        // spent and then resets pointsSpent to 0.
                        if (GameData.statChecksum != GameData.computeChecksum( )) {
                            if (GameData.pointsSpent == 0) {
                                Media.assignFighter( 0, GameData.fighterIds[0], 0 );
                                GameData.playerSide = 1;
                                GameData.needsSave = true;
                                // From state 106, the profile is saved under cl_sav plus saveSlot
                                // when autoSave is on. recordChanged is set when careerRecord[2]
                                // is positive and differs from recordedValue. A pending event then
                                // leads to 704 instead of 500, and any other previous state leads
                                // to 359.
                                if (GameData.previousState == 106) {
                                    if (GameData.autoSave) {
                                        Progress.storeProfile( true, "cl_sav" + GameData.saveSlot );
                                    }

                                    if (GameData.careerRecord[2] > 0 && GameData.recordedValue != GameData.careerRecord[2])
									{
                                        GameData.recordChanged = true;
                                    } else {
                                        GameData.recordChanged = false;
                                    }

                                    if (Progress.hasPendingEvent( )) {
                                        StateControl.setState( 704 );
                                    } else {
                                        StateControl.setState( 500 );
                                    }
                                } else {
                                    StateControl.setState( 359 );
                                }

                                // subMode 13 is set after the state change on both of these paths.
                                GameData.subMode = 13;

                            } else {
                                if (GameData.pointsSpent != 0) {
                                    GameData.statusText =GameData.getText( 256 );
                                }
                                GameData.pointsSpent = 0;
                            }
                        } else {
                            if (GameData.pointsSpent != 0) {
                                GameData.statusText =GameData.getText( 256 );
                            }
                            GameData.pointsSpent = 0;
                        }
                    }
                } else if (GameData.isKeyPressed(4096)) {
                    // Key flag 4096 only sets prompt text 102; the state does not change.
                    GameData.promptText =GameData.getText( 102 );
                } else if (GameData.isKeyPressed(17)) {
                    // Flag 17 triggers this cursor move. selection cycles over editedStats.length
                    // rows, and listTop keeps a four-row window around it by testing flags 1 and
                    // 16 separately.
                    GameData.redraw = true;
                    GameData.selection = Progress.cycleValue( 1, 16, GameData.selection, GameData.editedStats.length, true );
                    if (GameData.isKeyPressed(1)) {
                        // Moving up pulls the window up to the cursor, or shows the last four rows
                        // when the cursor wrapped to the last entry; with 10 entries, listTop
                        // becomes 6.
                        if (GameData.selection < GameData.listTop) {
                            GameData.listTop = GameData.selection;
                        } else if (GameData.selection == GameData.editedStats.length - 1) {
                            GameData.listTop = GameData.editedStats.length - 4;
                        }

                    } else if (GameData.isKeyPressed(16)) {
                        // Moving down keeps at most three rows between listTop and the cursor
                        // (selection 7 gives listTop 4), and a wrap to row 0 resets listTop to 0.
                        if (GameData.selection - GameData.listTop > 3) {
                            GameData.listTop = GameData.selection - 3;

                        } else if (GameData.selection == 0) {
                            GameData.listTop = 0;
                        }
                    }
                } else if (GameData.keyCode == 35) {
                    GameData.pointsLeft++;
                }

                // These checks run on every call after the chain. A point is given back only while
                // points are spent and the edited value is above its committed value, so this step
                // never lowers a stat below where it started. Spending needs a point left and
                // stops at 99.
                if (GameData.pointsSpent > 0 && GameData.isKeyPressed(64)) {
                    if (GameData.editedStats[GameData.selection] > GameData.stats[GameData.selection]) {
                        GameData.editedStats[GameData.selection]--;
                        GameData.pointsLeft++;
                        GameData.pointsSpent--;

                        Media.playSound( 14 );
                    }
                } else if (GameData.pointsLeft > 0 && GameData.isKeyPressed(4)) {
                    if (GameData.editedStats[GameData.selection] < 99) {
                        GameData.editedStats[GameData.selection]++;
                        GameData.pointsLeft--;
                        GameData.pointsSpent++;

                        Media.playSound( 14 );
                    }
                }

                break;
            default:
                // Every state not listed above is handled by dispatchStateInput.
                dispatchStateInput( );
                break;
        }

    }
}
