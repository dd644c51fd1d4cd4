// Input handling for each screen: reads the key state and moves the game between
// states, menus and rounds.
public final class GameStateMachine {

    /**
     * Runs one input pass for the current screen. It branches on GameState.stateId and reads keys
     * two ways: GameState.isPressed tests bit masks, and GameState.keyCode holds a single code. It
     * moves the game on through GameLogic.setStatus, often also setting GameState.stateChanged.
     * States with no case fall to default and do nothing. Cases that return early skip nothing
     * further, because the switch is the whole method body.
     */
    private static void dispatchStateInput() {
        switch (GameState.stateId) {
            default:
                break;

            // States 119 and 121 share the menuIndex stepping. Each later block tests stateId, so
            // state 119 only gets that stepping and the bit-4096 branch that resets the name.
            case 119:
            case 121:
                // menuIndex moves only while bit 17 is held. Bit 1 steps down with a floor of 1;
                // otherwise bit 16 steps up with a ceiling of 7. For example, at 7 a further
                // bit-16 press leaves it at 7, and at 1 a bit-1 press leaves it at 1.
                if (GameState.isPressed(17)) {
                    if (!GameState.isPressed(1)) {
                        if (GameState.isPressed(16)) {
                            if (GameState.menuIndex < 7)
                                GameState.menuIndex++;
                            else
                                GameState.menuIndex = 7;
                        }
                    } else if (GameState.menuIndex > 1)
                        GameState.menuIndex--;
                    else
                        GameState.menuIndex = 1;
                }
                // In state 121, keyCode 42 wipes the entered name and marks it invalid and dirty,
                // then leaves. It goes to status 502 only when returnState is 502, and to 120 for
                // any other returnState.
                if (GameState.stateId == 121 && GameState.keyCode == 42) {
                    GameState.nameBuffer = "";
                    GameState.nameValid = false;
                    GameState.nameDirty = true;
                    GameState.nextState = 6;
                    if (GameState.returnState == 502)
                        GameLogic.setStatus(502);
                    else
                        GameLogic.setStatus(120);
                    GameState.stateChanged = true;
                }
                // Makes the same 502-or-120 choice as the keyCode 42 branch, but keeps the name
                // buffer untouched.
                if (GameState.stateId == 121 && GameState.isPressed(2097152)) {
                    if (GameState.returnState == 502)
                        GameLogic.setStatus(502);
                    else
                        GameLogic.setStatus(120);
                    GameState.stateChanged = true;
                }
                // The record store is synced before any exit is chosen. The exit depends on
                // isWaiting first, then on returnState. Both 500 and 502 lead to status 500, and
                // every other returnState leads to 101.
                if (GameState.stateId == 121 && GameState.isPressed(4096)) {
                    GameLogic.syncRecordStore(true);
                    if (GameState.isWaiting) {
                        // Any exception from cancelAction or from the 10 ms sleep is swallowed, so
                        // the exit below still runs.
                        try {
                            DealEngine.cancelAction();
                            try {
                                Thread.sleep(10L);
                            } catch (Exception _ex) {
                            }
                        } catch (Exception _ex) {
                        }
                        // interrupted is set on every waiting exit. Without hasResume, status 3 is
                        // set and screen 12 is also opened.
                        GameState.interrupted = true;
                        if (GameState.hasResume)
                            GameLogic.setStatus(GameState.resumeState);
                        else {
                            GameLogic.setStatus(3);
                            DealEngine.openScreen(12);
                        }
                    } else if (GameState.returnState == 500)
                        GameLogic.setStatus(500);
                    else if (GameState.returnState == 502)
                        GameLogic.setStatus(500);
                    else {
                        GameLogic.setStatus(101);
                        if (GameState.ownsTurn)
                            GameState.ownsTurn = false;
                    }
                } else if (GameState.stateId == 119 && GameState.isPressed(4096)) {
                    // Same name reset as keyCode 42 in state 121, but stateChanged is not set
                    // here.
                    GameState.nameBuffer = "";
                    GameState.nameValid = false;
                    GameState.nameDirty = true;
                    GameState.nextState = 6;
                    if (GameState.returnState == 502)
                        GameLogic.setStatus(502);
                    else
                        GameLogic.setStatus(120);
                }
                // With bit 68 held, gameMode 7 pins cursor to 1 and gameMode 6 pins it to 0. Any
                // other mode toggles cursor between 0 and 1 (1 goes to 2, and 2 % 2 gives 0) and
                // sets soundId 132.
                if (GameState.stateId == 121 && GameState.isPressed(68) && GameState.stateId == 121)
                    if (GameState.gameMode == 7)
                        GameState.cursor = 1;
                    else if (GameState.gameMode == 6)
                        GameState.cursor = 0;
                    else {
                        GameState.cursor++;
                        GameState.cursor %= 2;
                        GameState.soundId = 132;
                    }
                break;

            case 120:
                // In the shifted menu the visible items map to entries 3 and up
                boolean shiftedMenu;
                // By De Morgan, shiftedMenu is true when phase is 2 or 6, or when watching or
                // hasResume is set.
                shiftedMenu = !(GameState.phase != 2 && GameState.phase != 6 && !GameState.watching && !GameState.hasResume);
                // Unless bits 1 and 16 are both held, a waiting, unshifted menu lifts a cursor
                // below 2 up to 2. For example, cursor 0 becomes 2; any other case keeps the
                // cursor.
                if (!GameState.isPressed(1) || !GameState.isPressed(16))
                    GameState.cursor = GameState.cursor >= 2 || !GameState.isWaiting || shiftedMenu ? GameState.cursor : 2;
                // The result replaces cursor. The count passed is 2 when waiting and shifted, 5
                // when waiting and unshifted, and 6 when not waiting.
                GameState.cursor = GameLogic2.measureText(1, 16, GameState.cursor, GameState.isWaiting ? shiftedMenu ? 2 : 5 : 6,
                        true);
                // item is the value the action blocks below test. It is copied again after any
                // bit-64 or bit-4 move.
                int item = GameState.cursor;
                // Bits 64 and 4 change cursor only above 4, where entries 5 to 7 form a ring. Bit
                // 64 wraps 5 to 7, otherwise stepping down; bit 4 wraps 7 to 5, otherwise stepping
                // up. Option 14 is marked for every cursor except 3 and 4.
                if (!GameState.lockedCursor)
                    if (GameState.isPressed(64)) {
                        if (GameState.cursor != 3 && GameState.cursor != 4)
                            GameState.setOption(14, 1);
                        if (GameState.cursor > 4)
                            if (GameState.cursor == 5)
                                GameState.cursor = 7;
                            else
                                GameState.cursor--;
                        item = GameState.cursor;
                    } else if (GameState.isPressed(4)) {
                        if (GameState.cursor != 3 && GameState.cursor != 4)
                            GameState.setOption(14, 1);
                        if (GameState.cursor > 4)
                            if (GameState.cursor == 7)
                                GameState.cursor = 5;
                            else
                                GameState.cursor++;
                        item = GameState.cursor;
                    }
                // The shift adds 3, so cursor 0 becomes item 3 (confirm) and cursor 1 becomes item
                // 4 (cancel). For example, cursor 2 in the shifted menu becomes item 5.
                if (shiftedMenu)
                    item += 3;
                // Items 0 to 2 change a setting and mark option 14. cycleOption is passed 5 values
                // for timeIndex and 6 for colorTheme. Items 3 and 4 only call confirmOption or
                // cancelOption.
                if (GameState.isPressed(68)) {
                    if (item == 0) {
                        GameState.timeIndex = GameState.cycleOption(64, 4, GameState.timeIndex, 5, false,
                                false);
                        GameState.setOption(14, 1);
                    } else if (item == 1) {
                        GameState.colorTheme = GameState.cycleOption(64, 4, GameState.colorTheme, 6,
                                false, false);
                        GameState.setOption(14, 1);
                    } else if (item == 2) {
                        GameState.soundOn = !GameState.soundOn;
                        GameState.setOption(14, 1);
                    } else if (item == 3)
                        GameState.confirmOption();
                    else if (item == 4)
                        GameState.cancelOption();
                } else if (GameState.isPressed(2097152)) {
                    // Bit 2097152 and keyCode 42 both lead to state 121 with menuIndex 4. They are
                    // tested separately, so both can apply in the same pass.
                    GameLogic.setStatus(121);
                    GameState.menuIndex = 4;
                    GameState.stateChanged = true;
                }
                if (GameState.keyCode == 42) {
                    GameLogic.setStatus(121);
                    GameState.menuIndex = 4;
                    GameState.stateChanged = true;
                } else if (GameState.isPressed(256) || GameState.keyCode == 35 && item > 4) {
                    DealEngine.openScreen(13);
                    GameLogic.syncRecordStore(true);
                    // Items 0 to 4 leave the menu: to status 3 while waiting, otherwise to 101.
                    if (item < 5) {
                        GameLogic.setStatus(GameState.isWaiting ? 3 : 101);
                        return;
                    }
                    if (item == 5) {
                        GameLogic.setStatus(125);
                        return;
                    }
                    if (item == 6) {
                        GameState.prepareMatch(false);
                        GameLogic.setStatus(800);
                        return;
                    }
                    if (item == 7) {
                        GameLogic.setStatus(119);
                        GameState.menuIndex = 4;
                        return;
                    }
                    if (item == 10) {
                        GameLogic.setStatus(300);
                        GameState.showPicks = true;
                        return;
                    }
                } else if (GameState.isPressed(4096)) {
                    // This exit mirrors state 121's, but does not call cancelAction or open screen
                    // 12. Here returnState 502 is not treated like 500, so it falls through to
                    // 101.
                    GameLogic.syncRecordStore(true);
                    if (GameState.isWaiting) {
                        try {
                            try {
                                Thread.sleep(10L);
                            } catch (Exception _ex) {
                            }
                        } catch (Exception _ex) {
                        }
                        GameState.interrupted = true;
                        if (GameState.hasResume)
                            GameLogic.setStatus(GameState.resumeState);
                        else
                            GameLogic.setStatus(3);
                        return;
                    }
                    if (GameState.returnState == 500)
                        GameLogic.setStatus(500);
                    else {
                        GameLogic.setStatus(101);
                        if (GameState.ownsTurn)
                            GameState.ownsTurn = false;
                    }
                }
                break;

            case 102:
                // The confirm block fires on keyCode 35 away from screen 120, on bit 256 anywhere,
                // or on bit 4096 when screenId is 120. On screen 120, bit 4096 therefore confirms
                // instead of backing out. Every path through this block ends in break.
                if (GameState.screenId != 120 && GameState.keyCode == 35 || GameState.isPressed(256)
                        || GameState.screenId == 120 && GameState.isPressed(4096)) {
                    DealEngine.openScreen(13);
                    // Mode 0 with roundType 4 and a subMode other than 1 stops after opening
                    // screen 13, with no status change.
                    if (GameState.gameMode == 0 && GameState.roundType == 4 && GameState.subMode != 1)
                        break;
                    // A bidIndex of 1 or 2 whose slot isFree reports free only resets the timer
                    // and stays on this state. The argument works out to bidIndex itself.
                    if (GameState.screenId != 120 && GameState.bidIndex != 3 && GameState.bidIndex >= 1
                            && GameState.isSlotFree((GameState.bidIndex + 1) - 1)) {
                        GameState.timer = 0;
                        break;
                    }
                    if (GameState.stateId == 102) {
                        GameLogic.syncRecordStore(true);
                        // A bidIndex of 3 is resolved to randomRange(0, 3), and a choiceCount of 2
                        // to randomRange(0, 1).
                        if (GameState.bidIndex == 3)
                            GameState.bidIndex = ScreenRenderer.randomRange(0, 3);
                        if (GameState.choiceCount == 2)
                            GameState.choiceCount = ScreenRenderer.randomRange(0, 1);
                    }
                    // Coming from screen 120, the code returns there with nextState 6 and syncs
                    // the store a second time.
                    if (GameState.screenId == 120) {
                        GameState.nextState = 6;
                        GameLogic.setStatus(GameState.screenId);
                        GameLogic.syncRecordStore(true);
                        break;
                    }
                    if (GameState.gameMode == 0) {
                        // Both sides get hand count 2 and trick and pile counts 5 before status
                        // 21.
                        GameState.handCounts[0] = GameState.handCounts[1] = 2;
                        GameState.trickCounts[0] = GameState.trickCounts[1] = 5;
                        GameState.pileCounts[0] = GameState.pileCounts[1] = 5;
                        GameLogic.setStatus(21);
                        // Values are applied only when both seats are assigned, off screen 200,
                        // outside phase 13 and variant 9. Seat 0 gets cardsPerSeat / 2 and seat 1
                        // gets cardsPerSeat % 2; for example, 7 gives 3 and 1.
                        if (GameState.screenId != 200 && GameState.phase != 13 && GameState.variant != 9
                                && GameState.seatIndex[1] != -1) {
                            DealEngine.applyValue(0, GameState.seatIndex[0], GameState.cardsPerSeat / 2);
                            DealEngine.applyValue(1, GameState.seatIndex[1], GameState.cardsPerSeat % 2);
                        }
                    } else if (GameState.phase == 13 && GameState.gameMode == 7)
                        GameLogic.setStatus(367);
                    else if ((GameState.variant == 3 || GameState.variant == 5) && GameState.allowSpecial) {
                        // Every slot is cleared to -1 first, so exactly one slot carries 292 after
                        // the random pick. Seat 0 is given that slot.
                        for (int i1 = 0; i1 < GameState.slotCount; i1++)
                            GameState.slotUsed[i1] = -1;

                        if (GameState.variant == 5);
                        GameState.chosenSlot = ScreenRenderer.randomRange(0, GameState.slotCount - 1);
                        GameState.slotUsed[GameState.chosenSlot] = 292;
                        GameState.seatIndex[0] = GameState.chosenSlot;
                        // The column range is derived from selectedValue. For example,
                        // selectedValue 2 gives leftX = baseX = 48 and rightX = 55. Variant 3
                        // without extraMode always spans 32 to 79.
                        if (GameState.variant == 5 || GameState.extraMode) {
                            GameState.leftX = GameState.baseX = 32 + GameState.selectedValue * 8;
                            GameState.rightX = GameState.baseX + 7;
                        } else if (GameState.variant == 3) {
                            GameState.baseX = 32;
                            GameState.leftX = 32;
                            GameState.rightX = 79;
                        }
                        // The deal is prepared before value 292 is applied to seat 0. Status then
                        // goes to 111 for variant 3 and to 122 for variant 5.
                        DealEngine.prepareDeal(true, GameState.slotCount);
                        DealEngine.applyValue(0, 292, 0);
                        if (GameState.variant == 3)
                            GameLogic.setStatus(111);
                        else
                            GameLogic.setStatus(122);
                    } else
                        GameLogic.setStatus(103);
                    // bidIndex 3 is resolved again before leaving, covering paths that skipped the
                    // earlier resolution.
                    if (GameState.bidIndex == 3)
                        GameState.bidIndex = ScreenRenderer.randomRange(0, 3);
                    // timeLimit is the table entry times 60000. For example, an entry of 5 gives
                    // 300000.
                    GameState.timeLimit = GameState.timeLimits[GameState.timeIndex] * 60 * 1000;
                    if (GameState.gameMode == 0) {
                        // In mode 0, a hint is available unless its setting equals 1.
                        GameState.canHintA = GameState.hintA != 1;
                        GameState.canHintB = GameState.hintB != 1;
                    }
                    break;
                }
                // Reached only when the confirm block did not fire. Modes 1 and 2 away from screen
                // 120 clear firstTurn and go to 123, as mode 7 does. Any other case returns to
                // screenId.
                if (GameState.isPressed(4096))
                    if (GameState.screenId != 120 && (GameState.gameMode == 1 || GameState.gameMode == 2)) {
                        if (GameState.firstTurn)
                            GameState.firstTurn = false;
                        GameLogic.setStatus(123);
                    } else if (GameState.gameMode == 7)
                        GameLogic.setStatus(123);
                    else
                        GameLogic.setStatus(GameState.screenId);
                else if (GameState.keyCode == 42) {
                    if (GameState.gameMode == 0 && !GameState.isWaiting) {
                        // scrollOffset advances before the guards run, so it still moves when a
                        // guard opens screen 12 and returns.
                        GameState.scrollOffset += GameState.scrollStep;
                        if (GameState.roundType == 4 && GameState.subMode != 1) {
                            DealEngine.openScreen(12);
                            return;
                        }
                        if (GameState.bidIndex != 3 && GameState.bidIndex >= 1
                                && GameState.isSlotFree((GameState.bidIndex + 1) - 1)) {
                            GameState.timer = 0;
                            DealEngine.openScreen(12);
                            return;
                        }
                        GameLogic.setStatus(145);
                        GameState.stateChanged = true;
                    }
                } else if (GameState.isPressed(2097152) && GameState.gameMode == 0 && !GameState.isWaiting) {
                    if (GameState.roundType == 4 && GameState.subMode != 1) {
                        DealEngine.openScreen(12);
                        return;
                    }
                    if (GameState.bidIndex != 3 && GameState.bidIndex >= 1
                            && GameState.isSlotFree((GameState.bidIndex + 1) - 1)) {
                        GameState.timer = 0;
                        DealEngine.openScreen(12);
                        return;
                    }
                    GameState.scrollOffset -= GameState.scrollStep;
                    if (GameState.scrollOffset < -GameState.scrollStep * 4)
                        GameState.scrollOffset = 0;
                    GameLogic.setStatus(103);
                    GameState.stateChanged = true;
                }
                break;
                
            case 138:
                // Eight entries are shown through a five-row window starting at pageStart, which
                // ranges from 0 to 3. For example, cursor 4 with pageStart 0 moves down to 5,
                // which equals pageStart + 5, so pageStart becomes 1. Moving down from 7 wraps to
                // 0 with pageStart 0.
                if (GameState.isPressed(16)) {
                    if (GameState.cursor < 7) {
                        GameState.cursor = (GameState.cursor + 1 + 8) % 8;
                        if (GameState.cursor == GameState.pageStart + 5 && GameState.pageStart < 3)
                            GameState.pageStart++;
                    } else {
                        GameState.cursor = 0;
                        GameState.pageStart = 0;
                    }
                    GameState.cursorMoved = true;
                } else if (GameState.isPressed(1)) {
                    // Moving up mirrors moving down. From 0 the cursor wraps to 7 with pageStart
                    // 3, so the window shows entries 3 to 7.
                    if (GameState.cursor > 0) {
                        if (GameState.cursor == GameState.pageStart && GameState.pageStart > 0)
                            GameState.pageStart--;
                        GameState.cursor = (GameState.cursor - 1 + 8) % 8;
                    } else {
                        GameState.cursor = 7;
                        GameState.pageStart = 3;
                    }
                    GameState.cursorMoved = true;
                }
                // The confirm and back checks are independent. Confirm stores cursor as
                // selectedValue, resets handIndex and allocates the board before status 23.
                if (GameState.keyCode == 35 || GameState.isPressed(256)) {
                    DealEngine.openScreen(13);
                    GameState.selectedValue = GameState.cursor;
                    GameState.handIndex = 0;
                    DealEngine.allocateBoard();
                    GameLogic.setStatus(23);
                }
                if (GameState.isPressed(4096))
                    GameLogic.setStatus(129);
                break;

            case 125:
                // On leaving, the roster's host is disposed and the reference dropped, but only
                // when a roster exists.
                if (GameState.isPressed(4096)) {
                    GameState.nextState = 6;
                    GameLogic.setStatus(GameState.returnState);
                    if (GameState.roster != null) {
                        GameState.roster.host.dispose();
                        GameState.roster = null;
                    }
                }
                // These three key tests are independent, and any that match set their status in
                // turn.
                if (GameState.isPressed(2097152)) {
                    GameLogic.setStatus(702);
                    GameState.stateChanged = true;
                }
                if (GameState.keyCode == 42) {
                    GameLogic.setStatus(147);
                    GameState.stateChanged = true;
                }
                break;

            case 145:
                // Each row has its own range passed as the count: 7 for difficulty, 4 for subMode
                // and 2 for handicap. The top value of difficulty and subMode is resolved at
                // random on confirm.
                GameState.cursor = GameLogic2.measureText(1, 16, GameState.cursor, GameState.items.length,
                        true);
                if (GameState.cursor == 0)
                    GameState.difficulty = GameLogic2.measureText(64, 4, GameState.difficulty, 7, false);
                if (GameState.cursor == 1)
                    GameState.subMode = GameLogic2.measureText(64, 4, GameState.subMode, 4, true);
                else if (GameState.cursor == 2)
                    GameState.handicap = GameLogic2.measureText(64, 4, GameState.handicap, 2, false);
                if (GameState.keyCode == 35 || GameState.isPressed(256)) {
                    DealEngine.openScreen(13);
                    // difficulty 6 becomes randomRange(0, 5).
                    if (GameState.difficulty == 6)
                        GameState.difficulty = ScreenRenderer.randomRange(0, 5);
                    // subMode 3 becomes 0 unless winCount is at least 3. In that case a roll of 1
                    // picks 1, a roll of 5 picks 2, and any other roll picks 0.
                    if (GameState.subMode == 3) {
                        int pick = 0;
                        if (GameState.winCount >= 3) {
                            int roll = ScreenRenderer.randomRange(0, 9);
                            if (roll == 1)
                                pick = 1;
                            else if (roll == 5)
                                pick = 2;
                        }
                        GameState.subMode = pick;
                    }
                    // Only mode 0 moves on from here, after updateColors. Other modes only open
                    // screen 13 and resolve the random picks.
                    if (GameState.gameMode == 0) {
                        DealEngine.updateColors();
                        GameLogic.setStatus(21);
                    }
                } else if (GameState.isPressed(4096)) {
                    GameLogic.syncRecordStore(true);
                    if (GameState.gameMode == 0)
                        GameLogic.setStatus(101);
                    else
                        GameLogic.setStatus(103);
                } else if (GameState.gameMode == 0) {
                    if (GameState.keyCode == 42) {
                        // Scrolling forward past two steps wraps to minus two steps; for example,
                        // with a step of 10, 30 becomes -20.
                        GameState.scrollOffset += GameState.scrollStep;
                        if (GameState.scrollOffset > GameState.scrollStep * 2)
                            GameState.scrollOffset = -GameState.scrollStep * 2;
                        GameLogic.setStatus(25);
                        GameState.stateChanged = true;
                    }
                    if (GameState.isPressed(2097152)) {
                        GameState.scrollOffset -= GameState.scrollStep;
                        GameLogic.setStatus(102);
                        GameState.stateChanged = true;
                    }
                }
                break;

            case 129:
                // screenId is set to 129 so that the back branch of state 102 returns here.
                GameState.screenId = 129;
                GameState.cursor = GameLogic2.measureText(1, 16, GameState.cursor, GameState.items.length,
                        true);
                // The list shows three rows. Moving below the last visible row advances pageStart,
                // modulo 9.
                if (GameState.isPressed(16) && GameState.cursor > (GameState.pageStart + 3) - 1)
                    GameState.pageStart = (GameState.pageStart + 1) % 9;
                if (GameState.isPressed(1) && GameState.cursor < GameState.pageStart)
                    GameState.pageStart = (GameState.pageStart - 1) % 9;
                if (GameState.keyCode == 35 || GameState.isPressed(256)) {
                    DealEngine.openScreen(13);
                    GameState.handTicks = 0;
                    // In menuMode 0, cursor 0 starts a fresh variant 0 game with initRound, cursor
                    // 1 picks variant 1, and cursor 2 picks variant 3 and clears nameEntered.
                    // teamMode then follows variant: 1 only for variant 2.
                    if (GameState.menuMode == 0) {
                        GameState.gameMode = 1;
                        if (GameState.cursor == 0) {
                            GameState.menuMode = 0;
                            GameState.gameMode = 1;
                            GameState.variant = 0;
                            GameState.firstTurn = true;
                            GameState.teamMode = 0;
                            GameState.useLast = false;
                            GameState.initRound();
                        } else if (GameState.cursor == 1)
                            GameState.variant = 1;
                        else if (GameState.cursor == 2) {
                            GameState.variant = 3;
                            GameState.nameEntered = false;
                        }
                        if (GameState.variant == 2)
                            GameState.teamMode = 1;
                        else
                            GameState.teamMode = 0;
                    } else if (GameState.menuMode == 1) {
                        // In menuMode 1, cursor 0 gives variant 4 and any other cursor gives
                        // variant 5. Variant 5 defers allocateBoard until selectedValue is set
                        // below.
                        GameState.teamMode = 0;
                        GameState.variant = GameState.cursor + 4;
                        if (GameState.cursor > 0)
                            GameState.variant = 5;
                        GameState.gameMode = 2;
                        GameState.slotCount = 32;
                        GameState.handIndex = 0;
                        if (GameState.variant != 5)
                            DealEngine.allocateBoard();
                    } else if (GameState.menuMode == 9) {
                        GameState.gameMode = 4;
                        GameState.variant = GameState.cursor + 6;
                        GameState.teamMode = 1;
                    }
                    // hasSaved is always cleared. Only a new menuMode 0 game transfers state,
                    // under a key built from the prefix and the variant.
                    GameState.hasSaved = false;
                    if (GameState.menuMode == 0 && GameState.cursor == 0)
                        DealEngine.transferGame(false, "cl_sav" + GameState.variant);
                    // Variant 0 goes no further here. For variant 5, selectedValue is cursor - 1,
                    // so cursor 1 gives 0. Modes 1 and 2 begin the round at once, and any other
                    // mode goes to status 23.
                    if (GameState.variant != 0) {
                        if (GameState.variant == 5) {
                            GameState.selectedValue = GameState.cursor - 1;
                            GameState.handIndex = 0;
                            DealEngine.allocateBoard();
                            GameState.beginRound();
                        } else if (GameState.gameMode == 2 || GameState.gameMode == 1)
                            GameState.beginRound();
                        else
                            GameLogic.setStatus(23);
                    }
                }
                // menuMode 9 neither backs out to 101 nor reaches the page cycling below.
                if (GameState.isPressed(4096) && GameState.menuMode != 9)
                    GameLogic.setStatus(101);
                if (GameState.menuMode == 9)
                    break;
                // keyCode 42 cycles menuMode 0 to 2, 2 to 1 and 1 to 0. Only the move to mode 2
                // goes to status 622; the others reload 129. Leaving mode 0 resets the hint flags,
                // watching and handTicks, and sets gameMode 2. Leaving mode 1 also clears
                // nameEntered and phase.
                if (GameState.keyCode == 42) {
                    GameState.scrollOffset += GameState.scrollStep;
                    if (GameState.scrollOffset > GameState.scrollStep * 2)
                        GameState.scrollOffset = 0;
                    if (GameState.menuMode == 0) {
                        GameState.hintShown = false;
                        GameState.pendingRedraw = true;
                        GameState.watching = false;
                        GameState.handTicks = 0;
                        GameState.gameMode = 2;
                        GameState.canHintA = false;
                        GameState.canHintB = false;
                        GameState.menuMode = 2;
                        GameLogic.setStatus(622);
                    } else if (GameState.menuMode == 1) {
                        GameState.hintShown = false;
                        GameState.pendingRedraw = true;
                        GameState.nameEntered = false;
                        GameState.watching = false;
                        GameState.phase = 0;
                        GameState.menuMode = 0;
                        GameLogic.setStatus(129);
                    } else {
                        GameState.menuMode = 1;
                        GameLogic.setStatus(129);
                    }
                    GameState.stateChanged = true;
                } else if (GameState.isPressed(2097152)) {
                    GameState.scrollOffset -= GameState.scrollStep;
                    if (GameState.scrollOffset > GameState.scrollStep * 2)
                        GameState.scrollOffset = 0;
                    if (GameState.menuMode == 0) {
                        GameState.hintShown = false;
                        GameState.pendingRedraw = true;
                        GameState.watching = false;
                        GameState.handTicks = 0;
                        GameState.gameMode = 2;
                        GameState.canHintA = false;
                        GameState.canHintB = false;
                        GameState.menuMode = 1;
                        GameLogic.setStatus(129);
                    } else if (GameState.menuMode == 1) {
                        GameState.hintShown = false;
                        GameState.pendingRedraw = true;
                        GameState.nameEntered = false;
                        GameState.watching = false;
                        GameState.phase = 0;
                        GameState.menuMode = 2;
                        GameLogic.setStatus(622);
                    } else {
                        GameState.menuMode = 0;
                        GameLogic.setStatus(129);
                    }
                    GameState.stateChanged = true;
                }
                break;

        }
    }

}
