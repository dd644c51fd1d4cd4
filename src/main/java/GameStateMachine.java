/**
 * Routes one input step for the current screen: handle switches on the code passed as key, whose
 * values match those given to GameLogic.setStatus, and reads the shared key state in GameState.
 * For each screen it checks an accept input (last key 35 or held bit 256) and usually a back input
 * (held bit 4096), and moves to another status. The helpers share no locals and work only by
 * writing static fields of GameState and MatchState before the status changes. The menu chain runs
 * 131 to 621 or 622, then 622 to 632, then 632 to whichever of 626, 627 or 628
 * proceedGameplayOptions stored in choiceStateB.
 */
public final class GameStateMachine {

    private static void proceedStateA(final int key) {
        DealEngine.openScreen(13);
        GameState.menuActive = false;
        GameState.menuVisible = false;
        GameState.pendingRefresh = true;
        // nextState defaults to 0 and only selection 0 overrides it. A selection other than 0 or 1
        // still clears the menu flags but leaves the status unchanged.
        GameState.nextState = 0;
        if (GameState.selectedIndex == 0) {
            GameState.nextState = 13;
            GameState.maxTurns = 7;
            GameState.turnLimit = 10;
            GameState.flagA = false;
            GameState.flagB = false;
            GameLogic.setStatus(23);
        } else if (GameState.selectedIndex == 1) {
            GameState.maxTurns = 6;
            GameState.turnLimit = 9;
            GameState.flagA = false;
            GameState.flagB = false;
            GameLogic.setStatus(23);
        }
    }

    private static void proceedStateB(final int key) {
        DealEngine.openScreen(13);
        GameState.nextState = 6;
        // matchType copies the raw selection, so matchSize is 2 only for the first entry and 1 for
        // every other index.
        MatchState.matchType = GameState.selectedIndex;
        if (MatchState.matchType == 0) {
            MatchState.matchSize = 2;
        } else {
            MatchState.matchSize = 1;
        }
        GameLogic.setStatus(103);
    }

    private static void proceedGameplayOptions(final int key) {
        DealEngine.openScreen(13);
        // codes[0] is applied to slot 0 and kept as pendingCode before branching, so this happens
        // even when no branch matches.
        GameState.codes[0] = 140;
        GameState.codes[1] = 103;
        DealEngine.applyValue(0, GameState.codes[0], 0);
        GameState.pendingCode = GameState.codes[0];
        if (GameState.selectedIndex == 0) {
            GameState.flagD = false;
            GameState.menuActive = false;
            DealEngine.applyValue(1, GameState.codes[1], 0);
            GameState.nextState = 14;
            GameState.counter = 0;
            GameState.modeSet = true;
            // The five choice states chosen here are read back later. Case 632 jumps to
            // choiceStateB, which lands in the 624 to 628 case group.
            GameState.choiceStateA = 611;
            GameState.choiceStateB = 626;
            GameState.choiceStateC = 612;
            GameState.choiceStateD = 613;
            GameState.choiceStateE = 614;
            GameState.choiceIndex = 3;
            GameState.prepareBoard();
            MatchState.activeMode = MatchState.boardModeData;
            // modeIndex selects the column that case 632 sums with getValue. It is 6 here, 4 for
            // the second entry and 5 for the third.
            GameState.modeIndex = 6;
        } else if (GameState.selectedIndex == 1) {
            GameState.flagD = false;
            GameState.menuActive = false;
            DealEngine.applyValue(1, GameState.codes[1], 0);
            GameState.nextState = 12;
            MatchState.flagP = false;
            GameState.modeSet = true;
            GameState.choiceStateA = 606;
            GameState.choiceStateB = 627;
            GameState.choiceStateC = 608;
            GameState.choiceStateD = 609;
            GameState.choiceStateE = 610;
            // This uses the target left by an earlier pass through the 624 to 628 cases, where it
            // was set to 5 times level plus the selection.
            GameState.prepareLevel(GameState.target);
            MatchState.activeMode = MatchState.levelModeData;
            GameState.modeIndex = 4;
        } else if (GameState.selectedIndex == 2) {
            DealEngine.applyValue(1, GameState.codes[1], 0);
            GameState.nextState = 2;
            GameState.menuActive = true;
            GameState.modeSet = true;
            // flagD is true only on this branch. Cases 624 to 628 call initMatchPlayers only when
            // it is set.
            GameState.flagD = true;
            MatchState.roundIndex = 0;
            GameState.timer = 0L;
            GameState.choiceStateA = 629;
            GameState.choiceStateB = 628;
            GameState.choiceStateC = 631;
            GameState.choiceStateD = 630;
            GameState.choiceStateE = 616;
            MatchState.activeMode = MatchState.matchModeData;
            GameState.choiceIndex = 0;
            ScreenRenderer.randomRange(0, 1);
            GameState.modeIndex = 5;
        }
        // The status moves to 632 whichever entry was chosen, including when no branch matched.
        GameLogic.setStatus(632);
    }

    private static void advanceSelectedMenu(final int key) {
        if (GameState.selectedIndex > -1) {
            // The pre-increment writes selectedIndex before wrapIndex's result replaces it. An
            // index of -1 marks no selection and is left alone.
            GameState.selectedIndex = ScreenRenderer.wrapIndex(++GameState.selectedIndex, 2);
        }
        GameState.resetCursor();
        GameState.needsRedraw = true;
    }

    private static void retreatSelectedMenu(final int key) {
        if (GameState.selectedIndex > -1) {
            // When the selection sits on lowestIndex, lowestIndex is lowered first so it never
            // ends up above the new selection.
            if (GameState.selectedIndex == GameState.lowestIndex && GameState.lowestIndex > 0) {
                --GameState.lowestIndex;
            }
            GameState.selectedIndex = ScreenRenderer.wrapIndex(--GameState.selectedIndex, 2);
        }
        GameState.resetCursor();
        GameState.needsRedraw = true;
    }

    private static void handle(final int key) {
        switch (key) {
            case 1: {
                // Navigation runs before the accept check in the same call, so proceedStateA sees
                // the index that was just moved.
                if (GameState.isKeyHeld(16)) {
                    advanceSelectedMenu(key);
                } else if (GameState.isKeyHeld(1)) {
                    retreatSelectedMenu(key);
                }
                if ((GameState.lastKey == 35) || (GameState.isKeyHeld(256))) {
                    proceedStateA(key);
                } else if (GameState.isKeyHeld(4096)) {
                    GameLogic.setStatus(101);
                }
                break;
            }

            case 4: {
                if ((GameState.lastKey == 35) || (GameState.isKeyHeld(256))) {
                    DealEngine.openScreen(13);
                    // A roll happens only while pendingFlag is 0. When the first roll gives 0,
                    // pendingFlag is written as 0 again, so the next accept rolls once more.
                    if (GameState.pendingFlag == 0) {
                        int dy = ScreenRenderer.randomRange(0, 1);
                        int dx = 0;
                        if (dy == 0) {
                            dx = 0;
                        } else {
                            dx = ScreenRenderer.randomRange(0, -1);
                        }
                        GameState.pendingFlag = dx;
                    }
                } else if (GameState.isKeyHeld(4096)) {
                    GameLogic.setStatus(101);
                }
                break;
            }

            case 15: {
                if ((GameState.lastKey == 35) || (GameState.isKeyHeld(256)) ) {
                DealEngine.openScreen(13);
                    // flagC is true only when the first entry is selected. Either way the status
                    // moves to 101.
                    GameState.flagC = (GameState.selectedIndex == 0);
                    GameLogic.setStatus(101);
                }
                break;
            }

            case 131: {
                if ((GameState.lastKey == 35) || (GameState.isKeyHeld(256)) ) {
                    DealEngine.openScreen(13);
                    GameState.matchStarted = true;
                    // Every accepted selection marks the match as started and applies value 10 to
                    // slot 1 before branching. Indexes 0 and 1 open 621 and 622, and any other
                    // index goes to 103 with nextState 2.
                    DealEngine.applyValue(1, 10, 1);
                    if (GameState.selectedIndex == 0) {
                        GameLogic.setStatus(621);
                    } else if (GameState.selectedIndex == 1) {
                        GameLogic.setStatus(622);
                    } else {
                        GameState.nextState = 2;
                        GameLogic.setStatus(103);
                    }
                } else if (GameState.isKeyHeld(4096)) {
                    GameLogic.setStatus(622);
                }
                break;
            }

            case 615: {
                if ((GameState.lastKey == 35) || (GameState.isKeyHeld(256)) ) {
                    DealEngine.openScreen(13);
                    GameLogic.setStatus(101);
                }
                break;
            }

            case 621: {
                if ((GameState.lastKey == 35) || (GameState.isKeyHeld(256)) ) {
                    proceedStateB(key);
                } else if (GameState.isKeyHeld(4096)) {
                    GameLogic.setStatus(131);
                }
                break;
            }

            case 622: {
                if ((GameState.lastKey == 35) || (GameState.isKeyHeld(256))) {
                    // This is not exclusive with the scroll checks below, so the same call can
                    // both advance to 632 and scroll.
                    proceedGameplayOptions(key);
                }
                if (GameState.lastKey == 42) {
                    GameState.scrollX += GameState.scrollStep;
                    // The same lower bound is checked after either move. For example, with
                    // scrollStep 10 and scrollX -20, a left move gives -30, which is below -20, so
                    // scrollX resets to 0.
                    if (GameState.scrollX < -(GameState.scrollStep * 2)) {
                        GameState.scrollX = 0;
                    }

                    GameState.facing = 1;
                    GameLogic.setStatus(129);
                    GameState.scrollPending = true;
                } else if ((GameState.isKeyHeld(2097152) )) {
                    GameState.scrollX -= GameState.scrollStep;

                    if (GameState.scrollX < -(GameState.scrollStep * 2)) {
                        GameState.scrollX = 0;
                    }
                    // facing records the last scroll direction: 1 after key 42 and 0 after the
                    // held-bit move. Case 632 sets it to 2 when backing out.
                    GameState.facing = 0;

                    GameLogic.setStatus(129);
                    GameState.scrollPending = true;
                } else if (GameState.isKeyHeld(266240)) {
                    GameState.menuActive = false;
                    GameState.flagD = false;
                    GameLogic.setStatus(101);
                }
                break;

            }
            case 623: {
                if ((GameState.lastKey == 35) || (GameState.isKeyHeld(256)) ) {
                    GameLogic.setStatus(103);
                } else if (GameState.isKeyHeld(4096)) {
                    GameLogic.setStatus(622);
                }
                break;
            }

            case 632: {
                // measureText's return value becomes the new selection, and level mirrors it.
                // Level therefore counts in groups of five targets below.
                GameState.selectedIndex = GameLogic2.measureText(64, 4, GameState.selectedIndex, 2, true);
                GameState.level = GameState.selectedIndex;

                if ((GameState.lastKey == 35) || (GameState.isKeyHeld(256)) ) {
                    DealEngine.openScreen(13);

                    int sum3 = 0;
                    // This sums the first ten values in the column for the current modeIndex, used
                    // only by the level 1 exception.
                    for (int i = 0; i < 10; ++i) {
                        sum3 += GameState.getValue(i, GameState.modeIndex);
                    }

                    // Level 1 is also reachable once ten values are collected in this mode
                    if (MatchState.unlockLevels[GameState.slotIndex()] >= 5 * GameState.level) {
                        GameLogic.setStatus(GameState.choiceStateB);
                    } else {
                        if (GameState.level == 1) {
                            if (sum3 >= 10) {
                                GameLogic.setStatus(GameState.choiceStateB);
                            }
                        }
                    }
                } else if (GameState.isKeyHeld(4096)) {
                    // Backing out clears modeSet so that returning to 622 starts without a chosen
                    // mode.
                    GameState.modeSet = false;
                    GameState.facing = 2;
                    GameLogic.setStatus(622);
                }
                break;
            }
            case 624:
            case 625:
            case 626:
            case 627:
            case 628: {
                // Entry is allowed when the slot's unlock count reaches 5 times level plus
                // selection, or when level is 1 and the selection is 0. For example, level 1 with
                // selection 3 needs at least 8, while level 1 with selection 0 always passes.
                if (((GameState.lastKey == 35) || (GameState.isKeyHeld(256)))
                        && ((MatchState.unlockLevels[GameState.slotIndex()] >= 5 * GameState.level + GameState.selectedIndex)
                        || (!((GameState.level != 1)
                                || (GameState.selectedIndex != 0))))) {

                    DealEngine.openScreen(13);

                    GameState.target = 5 * GameState.level;
                    GameState.target += GameState.selectedIndex;

                    if (GameState.flagD) {
                        ScreenController.initMatchPlayers(GameState.target);
                    }

                    // drawingMessage is raised only when flagE is clear, and only for the
                    // showMessage call. Both flags are cleared right after it.
                    if (!GameState.flagE) {
                        GameState.drawingMessage = true;
                    }

                    GameState.showMessage(GameState.bracket, GameState.resolveText(770),
                                          160, 210, 2, 18, 0);

                    GameState.flagE = false;
                    GameState.drawingMessage = false;
                    GameState.messageShown = true;
                    GameState.messageDirty = true;
                } else if (GameState.isKeyHeld(4096)) {
                    // A refused entry does not change the status. The back input only sets text
                    // 252 as the message.
                    GameState.message = GameState.resolveText(252);
                }
                break;
            }

            default: {
                // Every code without its own case, including 129, 101 and 103, is handed to
                // handleStateTransition.
                handleStateTransition();
                break;
            }
        }
    }
}
