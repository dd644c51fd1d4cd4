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

/**
 * Runs one frame of input handling for a group of menu states chosen by GameState.state. It reads
 * the key code and pressed-key mask from GameState and writes cursor, menu, selection and profile
 * changes back into GameState fields. Each case reacts to confirm, back or navigation input and
 * moves on by passing the next state number to GameLogic.setStatus. profileData is a shared byte
 * buffer: fixed offsets 22 to 30 hold the stored selection and palette inputs, and the bytes from
 * offset 32 hold the name. Many cases finish by replacing menuIndex with the result of
 * GameLogic2.measureText, given the key masks and the entry count.
 */

    // Handles input for the current screen state; states not handled here fall through to processStateInput().
    private static void handleState() {
        switch (GameState.state) {
            
            // Name entry: the text lives in GameState.inputText, and caretPos ranges from 0 to its
            // length inclusive.
            case 350:
                // Key code 10 commits the text. It is rejected with message 113 when empty, or
                // with message 1951 when it starts with a space.
                if (GameState.keyCode == 10) {
                    DealEngine.openScreen(13);
                    GameState.caretVisible = false;
                    GameState.textChanged = true;
                    // Only the first character is copied out, and only when there is one, so the
                    // space check never indexes an empty buffer.
                    String inputChar = "";
                    int length = GameState.inputText.length();
                    if (length > 0) {
                        inputChar = inputChar + GameState.inputText.toString().charAt(0);
                    }
                    if (length < 1) {
                        GameState.message = GameState.getText(113);
                    } else if (inputChar.equals(" ")) {
                        GameState.message = GameState.getText(1951);
                    } else {
                        // The accepted text becomes playerName, and the caret is parked at its
                        // end.
                        GameState.playerName = GameState.inputText.toString();
                        GameState.caretPos = GameState.playerName.length();
                        // When an existing profile is being edited, profileData is rebuilt as its
                        // 32 header bytes followed by one byte per name character. Each char is
                        // cast to byte, so only its low 8 bits survive. For example, "Ann" gives a
                        // 35-byte array with the name in bytes 32 to 34. The old array must hold
                        // at least 32 bytes or the arraycopy throws.
                        if (GameState.profileMode != 0) {
                            byte[] newData = new byte[GameState.caretPos + 32];
                            for (int i = 0; i < GameState.playerName.length(); i++) {
                                newData[i + 32] = (byte) GameState.playerName.charAt(i);
                            }
                            System.arraycopy(GameState.profileData, 0, newData, 0, 32);
                            GameState.profileData = newData;
                        }
                        GameLogic.setStatus(351);
                    }
                } else if (GameState.isKeyPressed(4096)) {
                    // Back goes to state 367 for a new profile (profileMode 0) after hiding the caret
                    // and moving it to the end. Any other edit mode goes to state 368 and leaves
                    // the caret alone.
                    if (GameState.profileMode == 0) {
                        GameState.caretVisible = false;
                        GameState.textChanged = true;
                        GameState.caretPos = GameState.inputText.length();
                        GameLogic.setStatus(367);
                    } else {
                        GameLogic.setStatus(368);
                    }
                } else if (GameState.isKeyPressed(131072) && GameState.inputText.length() > 0) {
                    GameState.caretVisible = false;
                    if (--GameState.caretPos < 0) {
                        GameState.caretPos = GameState.inputText.length();
                    }
                } else if (GameState.isKeyPressed(32768) && GameState.inputText.length() > 0) {
                    GameState.caretVisible = false;
                    if (++GameState.caretPos > GameState.inputText.length()) {
                        GameState.caretPos = 0;
                    }
                } else if (GameState.keyCode == -9) {
                    DealEngine.openScreen(14);
                    GameState.keyCode = 0;
                    // The caret is stepped back before deleting, so the character before the old
                    // caret is removed. With "abc" and the caret at 3, the caret becomes 2 and the
                    // buffer becomes "ab". At caret 0 the caret stays at 0 and the first character
                    // is removed.
                    if (GameState.caretPos > 0) {
                        GameState.caretPos--;
                    }
                    GameState.textChanged = true;
                    GameState.caretVisible = false;
                    if (GameState.inputText.length() != 0) {
                        if (GameState.caretPos == GameState.inputText.length() - 1) {
                            GameState.inputText.setLength(GameState.inputText.length() - 1);
                        } else {
                            GameState.inputText.delete(GameState.caretPos, GameState.caretPos + 1);
                        }
                    }
                }
                break;
                
            // Grid picker: gridItems holds item ids, with -1 for an empty cell. Columns are
            // grouped into pages of 6 starting at gridPageCol, and rows are counted from
            // gridRowBase.
            case 351:
                // Confirm only acts when ScreenController.isFlagSet is false for the item under
                // the cursor. Otherwise the frame just redraws.
                if (GameState.keyCode == 35 || GameState.isKeyPressed(256)) {
                    DealEngine.openScreen(13);
                    GameState.redraw = true;
                    if (!ScreenController.isFlagSet(GameState.gridItems[GameState.gridRow][GameState.gridCol])) {
                        // The cursor is remembered per player as a row/column pair, so player 1
                        // uses gridCursors[2] and gridCursors[3].
                        GameState.gridCursors[GameState.playerIndex * 2] = GameState.gridRow;
                        GameState.gridCursors[GameState.playerIndex * 2 + 1] = GameState.gridCol;
                        GameState.selection[0] = GameState.gridItems[GameState.gridRow][GameState.gridCol];
                        GameState.appearance = GameState.appearanceDefaults[0];
                        // For a new profile (profileMode 0), profileData is created with 32 + name
                        // length bytes, the same size case 350 builds. Byte 23 gets the picked
                        // item, and the counters and usedFlags are cleared before going to state
                        // 352.
                        if (GameState.profileMode == 0) {
                            ResourceLoader.setPalette(0, 19, 2, 2, 2, 0, 0, false, false, 0, 0);
                            GameState.profileData = new byte[31 + GameState.inputText.length() + 1];
                            GameState.profileData[23] = (byte) GameState.selection[0];
                            GameState.counters[0] = 0;
                            GameState.counters[1] = 0;
                            for (int i = 0; i < GameState.usedFlags.length; i++) {
                                GameState.usedFlags[i] = 0;
                            }
                            GameLogic.setStatus(352);
                            return;
                        }
                        // When editing, the existing profile is kept and only byte 23 is
                        // overwritten.
                        GameState.profileData[23] = (byte) GameState.selection[0];
                        // In edit mode 1, the preview is set back to the stored value in byte 22,
                        // read as unsigned (0 to 255).
                        if (GameState.profileMode == 1) {
                            GameState.selection[0] = GameState.profileData[22] & 0xFF;
                            DealEngine.applyValue(0, GameState.selection[0], 0);
                        }
                        // Palette ids come from profile bytes: background = byte 28 + 12 and
                        // widget = byte 27 + 15, unless byte 26 is 2, in which case the widget
                        // reuses the background id. For example, bytes 28 and 27 of 1 and 3 give
                        // 13 and 18. The same derivation recurs in cases 354, 355 and 370.
                        int handBgId = GameState.profileData[28] + 12;
                        int handWidgetId = GameState.profileData[27] + 15;
                        if (GameState.profileData[26] == 2) {
                            handWidgetId = handBgId;
                        }
                        ResourceLoader.setPalette(0, 19, 2, 2, 2, handBgId, handWidgetId, GameState.profileData[26] == 1, false, 0, GameState.profileData[29]);
                        GameLogic.setStatus(353);
                    }
                } else if (GameState.isKeyPressed(4096)) {
                    if (GameState.profileMode == 0) {
                        GameState.restoreProfile();
                    }
                    if (GameState.profileMode == 1 || GameState.profileMode == 2) {
                        GameState.selection[0] = GameState.profileData[22] & 0xFF;
                        DealEngine.applyValue(0, GameState.profileData[22] & 0xFF, 0);
                    }
                    GameState.redraw = true;
                    GameState.playerName = GameState.inputText.toString();
                    GameState.caretPos = GameState.playerName.length();
                    GameLogic.setStatus(350);
                } else if (GameState.isKeyPressed(85)) {
                    GameState.redraw = true;
                    if (GameState.isKeyPressed(4)) {
                        // Moving right wraps from gridColMax to gridColMin. Landing on an empty
                        // cell, or on a column that is a multiple of 6, advances the page by 6 and
                        // resets the row to 0. For example, stepping from column 5 to 6 starts the
                        // next page.
                        GameState.gridCol++;
                        if (GameState.gridCol > GameState.gridColMax) {
                            GameState.gridCol = GameState.gridColMin;
                        }
                        if (GameState.gridItems[GameState.gridRow][GameState.gridCol] == -1 || GameState.gridCol % 6 == 0) {
                            GameState.gridPageCol += 6;
                            if (GameState.gridPageCol > GameState.gridColMax) {
                                GameState.gridPageCol = GameState.gridColMin;
                            }
                            GameState.gridRow = 0;
                        }
                    } else if (GameState.isKeyPressed(64)) {
                        // Moving left past gridColMin wraps to gridColMax and sets the page to the
                        // start of its 6-column group. For example, gridColMax 14 gives page 12.
                        GameState.gridCol--;
                        if (GameState.gridCol < GameState.gridColMin) {
                            GameState.gridCol = GameState.gridColMax;
                            GameState.gridPageCol = (GameState.gridColMax / 6) * 6;
                        }
                        // (gridCol + 1) % 6 == 0 means the step left crossed into the previous
                        // page, for example from 6 to 5.
                        if (GameState.gridItems[GameState.gridRow][GameState.gridCol] == -1 || (GameState.gridCol + 1) % 6 == 0) {
                            GameState.gridPageCol -= 6;
                            if (GameState.gridPageCol < GameState.gridColMin) {
                                GameState.gridPageCol = GameState.gridColMax;
                            }
                            GameState.gridRow = 0;
                        }
                    } else if (GameState.isKeyPressed(1)) {
                        // Counts the non-empty cells among the 6 rows from gridRowBase in this
                        // column. gridItems must have at least gridRowBase + 6 rows.
                        int i2 = 0;
                        for (int i = 0; i < 6; i++) {
                            if (GameState.gridItems[GameState.gridRowBase + i][GameState.gridCol] != -1) {
                                i2++;
                            }
                        }
                        // Moving up from the base row wraps to base + count - 1. With 4 filled
                        // rows and base 0, row 0 becomes row 3. The wrap treats the first count
                        // rows as the filled ones.
                        if (--GameState.gridRow - GameState.gridRowBase < 0) {
                            GameState.gridRow = (GameState.gridRowBase + i2) - 1;
                        }
                    } else if (GameState.isKeyPressed(16)) {
                        int i2 = 0;
                        for (int i = 0; i < 6; i++) {
                            if (GameState.gridItems[GameState.gridRowBase + i][GameState.gridCol] != -1) {
                                i2++;
                            }
                        }
                        // Moving down past base + count - 1 wraps back to the base row.
                        if (++GameState.gridRow - GameState.gridRowBase > i2 - 1) {
                            GameState.gridRow = GameState.gridRowBase;
                        }
                    }
                    // Every direction move previews the item under the new cursor and makes it the
                    // current selection.
                    DealEngine.applyValue(0, GameState.gridItems[GameState.gridRow][GameState.gridCol], 0);
                    GameState.selection[0] = GameState.gridItems[GameState.gridRow][GameState.gridCol];
                } else if (GameState.isKeyPressed(130)) {
                    GameState.redraw = true;
                    if (GameState.gridColMax - GameState.gridColMin > 5) {
                        if (GameState.isKeyPressed(2)) {
                            // The next page starts 6 columns on, wrapping to gridColMin, at row 0.
                            // It keeps skipping 6 columns until a column with a non-empty first
                            // cell is found, so at least one reachable column must have one.
                            GameState.gridCol = GameState.gridPageCol + 6;
                            if (GameState.gridCol > GameState.gridColMax) {
                                GameState.gridCol = GameState.gridColMin;
                            }
                            GameState.gridRow = 0;
                            while (GameState.gridItems[GameState.gridRow][GameState.gridCol] == -1) {
                                GameState.gridCol += 6;
                                if (GameState.gridCol > GameState.gridColMax) {
                                    GameState.gridCol = GameState.gridColMin;
                                }
                            }
                        } else if (GameState.isKeyPressed(128)) {
                            // The previous page starts 6 columns back. It wraps to gridColMax - 1
                            // at first and to gridColMax - 6 inside the skip loop.
                            GameState.gridCol = GameState.gridPageCol - 6;
                            if (GameState.gridCol < GameState.gridColMin) {
                                GameState.gridCol = GameState.gridColMax - 1;
                            }
                            GameState.gridRow = 0;
                            while (GameState.gridItems[GameState.gridRow][GameState.gridCol] == -1) {
                                GameState.gridCol -= 6;
                                if (GameState.gridCol < GameState.gridColMin) {
                                    GameState.gridCol = GameState.gridColMax - 6;
                                }
                            }
                        }
                        // The landing cell becomes the new row base and page start, which the row
                        // wrap above counts from.
                        GameState.gridRowBase = GameState.gridRow;
                        GameState.gridPageCol = GameState.gridCol;
                    }
                    DealEngine.applyValue(0, GameState.gridItems[GameState.gridRow][GameState.gridCol], 0);
                    GameState.selection[0] = GameState.gridItems[GameState.gridRow][GameState.gridCol];
                }
                break;

            // Level menu: confirm maps menuIndex 0 to 4 onto levelSetting 4 down to 0 in reverse
            // (index 1 gives 3), and index 5 maps to 5.
            case 354:
                if (GameState.keyCode == 35 || GameState.isKeyPressed(256)) {
                    DealEngine.openScreen(13);
                    GameState.redraw = true;
                    switch (GameState.menuIndex) {
                        case 0:
                            GameState.levelSetting = 4;
                            break;
                        case 1:
                            GameState.levelSetting = 3;
                            break;
                        case 2:
                            GameState.levelSetting = 2;
                            break;
                        case 3:
                            GameState.levelSetting = 1;
                            break;
                        case 4:
                            GameState.levelSetting = 0;
                            break;
                        case 5:
                            GameState.levelSetting = 5;
                            break;
                    }
                    // candidates[0] is read only after applyLevelSetting has run. It is previewed
                    // with its own four palette parameters from getPaletteParam before the screen
                    // moves to the candidate list in state 355.
                    GameState.applyLevelSetting();
                    int handBgId = GameState.profileData[28] + 12;
                    int handWidgetId = GameState.profileData[27] + 15;
                    if (GameState.profileData[26] == 2) {
                        handWidgetId = handBgId;
                    }
                    GameState.previewMode = 1;
                    DealEngine.applyValue(0, GameState.candidates[0], 0);
                    ResourceLoader.setPalette(0, 19, GameState.getPaletteParam(GameState.candidates[0], 0), GameState.getPaletteParam(GameState.candidates[0], 1), GameState.getPaletteParam(GameState.candidates[0], 2), handBgId, handWidgetId, GameState.profileData[26] == 1, false, GameState.getPaletteParam(GameState.candidates[0], 3), GameState.profileData[29]);
                    GameLogic.setStatus(355);
                } else if (GameState.isKeyPressed(4096)) {
                    // Back restores the neutral palette (the 2, 2, 2 and 0 arguments) with the
                    // profile's own ids and returns to state 353.
                    int handBgId = GameState.profileData[28] + 12;
                    int handWidgetId = GameState.profileData[27] + 15;
                    if (GameState.profileData[26] == 2) {
                        handWidgetId = handBgId;
                    }
                    ResourceLoader.setPalette(0, 19, 2, 2, 2, handBgId, handWidgetId, GameState.profileData[26] == 1, false, 0, GameState.profileData[29]);
                    GameLogic.setStatus(353);
                } else if (GameState.isKeyPressed(1)) {
                    // Moving up decrements menuIndex and steps optionCol/optionRow. From column 1
                    // it goes to column 0 in the same row, and from column 0 it stays in column 0
                    // one row up. Going below index 0 wraps to index 4, row 3, column 1.
                    GameState.menuIndex--;
                    if (--GameState.optionCol < 0) {
                        GameState.optionCol++;
                        GameState.optionRow--;
                    }
                    if (GameState.menuIndex < 0) {
                        GameState.menuIndex = 4;
                        GameState.optionRow = 3;
                        GameState.optionCol = 1;
                    }
                } else if (GameState.isKeyPressed(16)) {
                    // Moving down mirrors this: column 0 goes to column 1, and column 1 stays put
                    // one row down. Reaching index 5 wraps to index 0, row 0, column 0, so
                    // navigation keeps menuIndex within 0 to 4.
                    GameState.menuIndex++;
                    if (++GameState.optionCol >= 2) {
                        GameState.optionCol--;
                        GameState.optionRow++;
                    }
                    if (GameState.menuIndex >= 5) {
                        GameState.menuIndex = 0;
                        GameState.optionRow = 0;
                        GameState.optionCol = 0;
                    }
                }
                break;
                
            // Candidate list: confirm stores the chosen candidate's low 8 bits in profile byte 22
            // and refreshes player 0.
            case 355:
                if (GameState.keyCode == 35 || GameState.isKeyPressed(256)) {
                    DealEngine.openScreen(13);
                    GameState.selection[0] = GameState.candidates[GameState.menuIndex];
                    GameState.profileData[22] = (byte)(GameState.selection[0] & 0xFF);
                    GameState.refreshPlayer(0);
                    DealEngine.applyValue(0, GameState.selection[0], 0);
                    GameState.profileChanged = true;
                    // Byte 30 is derived from the chosen id's range: 100-119 gives 1, 120-139
                    // gives 2, 140-159 gives 0, 160-179 gives 3 and 180-197 gives 4. For example,
                    // 125 gives 2. Ids outside all ranges leave byte 30 unchanged.
                    if (GameState.selection[0] > 139 && GameState.selection[0] < 160) {
                        GameState.profileData[30] = 0;
                    } else if (GameState.selection[0] > 99 && GameState.selection[0] < 120) {
                        GameState.profileData[30] = 1;
                    } else if (GameState.selection[0] > 119 && GameState.selection[0] < 140) {
                        GameState.profileData[30] = 2;
                    } else if (GameState.selection[0] > 159 && GameState.selection[0] < 180) {
                        GameState.profileData[30] = 3;
                    } else if (GameState.selection[0] > 179 && GameState.selection[0] < 198) {
                        GameState.profileData[30] = 4;
                    }
                    // The lineup is flagged pending and reset to lineupDefault, then its slots are
                    // filled before initLineup runs, and the screen moves to state 508.
                    GameState.lineupPending = true;
                    GameState.lineupValue = GameState.lineupDefault;
                    GameLogic2.fillLineupSlots();
                    GameLogic2.initLineup();
                    GameLogic.setStatus(508);
                } else if (GameState.isKeyPressed(4096)) {
                    GameLogic.setStatus(354);
                } else if (GameState.isKeyPressed(17)) {
                    GameState.redraw = true;
                    GameState.menuIndex = GameLogic2.measureText(1, 16, GameState.menuIndex, GameState.candidates.length, true);
                    DealEngine.applyValue(0, GameState.candidates[GameState.menuIndex], 0);
                    int handBgId = GameState.profileData[28] + 12;
                    int handWidgetId = GameState.profileData[27] + 15;
                    if (GameState.profileData[26] == 2) {
                        handWidgetId = handBgId;
                    }
                    ResourceLoader.setPalette(0, 19, GameState.getPaletteParam(GameState.candidates[GameState.menuIndex], 0), GameState.getPaletteParam(GameState.candidates[GameState.menuIndex], 1), GameState.getPaletteParam(GameState.candidates[GameState.menuIndex], 2), handBgId, handWidgetId, GameState.profileData[26] == 1, false, GameState.getPaletteParam(GameState.candidates[GameState.menuIndex], 3), GameState.profileData[29]);
                }
                break;
                
            // Scrolling list: the scroll logic assumes 21 entries shown through an 11-row window,
            // whose top row scrollOffset ranges from 0 to 10.
            case 357:
                if (GameState.isKeyPressed(4096)) {
                    GameLogic.setStatus(355);
                } else if (ScreenController.isSelectPressed() && !GameState.isKeyPressed(64) && !GameState.isKeyPressed(4) && !GameState.isKeyPressed(256) && GameState.selectEnabled && !GameState.inputLocked) {
                    GameState.menuIndex = 0;
                    GameState.redraw = true;
                    GameState.confirmSelection();
                } else if (GameState.isKeyPressed(16) || (ScreenController.isKeyHeld(65552) && GameState.holdTicks % 5 == 0)) {
                    GameState.holdTicks = 0;
                    // On the last visible row (scrollOffset + 10) the window scrolls down one row.
                    // At offset 10, where the cursor is on entry 20, it jumps back to 0 to match
                    // the index wrapping to 0. For example, offset 3 with index 13 becomes offset
                    // 4 with index 14.
                    if (GameState.menuIndex == GameState.scrollOffset + 11 - 1) {
                        if (GameState.scrollOffset == 10) {
                            GameState.scrollOffset = 0;
                        } else {
                            GameState.scrollOffset++;
                        }
                    }
                    GameState.menuIndex = ScreenRenderer.wrapIndex(++GameState.menuIndex, 21);
                    GameState.redraw = true;
                } else if (GameState.isKeyPressed(1) || (ScreenController.isKeyHeld(16385) && GameState.holdTicks % 5 == 0)) {
                    GameState.holdTicks = 0;
                    // On the top visible row the window scrolls up one row. At offset 0 it jumps
                    // to 10 to match index 0 wrapping to 20.
                    if (GameState.menuIndex == GameState.scrollOffset) {
                        if (GameState.scrollOffset == 0) {
                            GameState.scrollOffset = 10;
                        } else {
                            GameState.scrollOffset--;
                        }
                    }
                    GameState.menuIndex = ScreenRenderer.wrapIndex(--GameState.menuIndex, 21);
                    GameState.redraw = true;
                } else if (GameState.isKeyPressed(128)) {
                    // Tab 0 has three columns in tabColumn. Moving left leaves tab 0 only from its
                    // first column, and arriving from another tab sets column 2, so entering tab 0
                    // from the right lands on its last column.
                    if (GameState.tabIndex == 0) {
                        if (GameState.tabColumn % 3 == 0) {
                            GameState.tabIndex = ScreenRenderer.wrapIndex(--GameState.tabIndex, 3);
                        } else {
                            GameState.tabColumn = (3 + --GameState.tabColumn) % 3;
                        }
                    } else {
                        GameState.tabColumn = 2;
                        GameState.tabIndex = ScreenRenderer.wrapIndex(--GameState.tabIndex, 3);
                    }
                    GameState.redraw = true;
                } else if (GameState.isKeyPressed(2)) {
                    // Moving right leaves tab 0 only from column 2, and other tabs reset the
                    // column to 0, so entering tab 0 from the left lands on its first column.
                    if (GameState.tabIndex == 0) {
                        if (GameState.tabColumn % 3 == 2) {
                            GameState.tabIndex = ScreenRenderer.wrapIndex(++GameState.tabIndex, 3);
                        } else {
                            GameState.tabColumn = ++GameState.tabColumn % 3;
                        }
                    } else {
                        GameState.tabColumn = 0;
                        GameState.tabIndex = ScreenRenderer.wrapIndex(++GameState.tabIndex, 3);
                    }
                    GameState.redraw = true;
                }
                break;
                
            // Two-choice menu whose confirmed index becomes profileMode. Index 0 starts a fresh name
            // with an empty buffer and the caret at 0 in state 350; the other choice goes to state
            // 103.
            case 367:
                if (GameState.keyCode == 35 || GameState.isKeyPressed(256)) {
                    DealEngine.openScreen(13);
                    GameState.profileMode = GameState.menuIndex;
                    if (GameState.menuIndex == 0) {
                        GameState.inputText = new StringBuffer("");
                        GameState.caretPos = 0;
                        GameLogic.setStatus(350);
                    } else {
                        GameLogic.setStatus(103);
                    }
                } else if (GameState.isKeyPressed(4096)) {
                    GameLogic.setStatus(102);
                }
                // Runs every frame after the confirm check, so the index saved into profileMode is
                // the one from before this frame's navigation.
                GameState.menuIndex = GameLogic2.measureText(1, 16, GameState.menuIndex, 2, true);
                break;
                
            case 368:
                if (GameState.keyCode == 35 || GameState.isKeyPressed(256)) {
                    DealEngine.openScreen(13);
                    // A new profile (profileMode 0) keeps mode 0. Edit modes are set to 1 or 2 from
                    // the menu choice.
                    if (GameState.profileMode >= 1) {
                        GameState.profileMode = GameState.menuIndex == 0 ? 1 : 2;
                    }
                    // Byte 30 is derived from the grid column as gridCol / 8 - 5, so column 48
                    // gives 1. Byte 22 takes the current selection.
                    GameState.profileData[30] = (byte)((GameState.gridCol / 8) - 5);
                    GameState.profileData[22] = (byte)GameState.selection[0];
                    GameLogic.setStatus(350);
                } else if (GameState.isKeyPressed(4096)) {
                    // Back clears returnTarget to -1 before leaving for state 301.
                    GameState.returnTarget = -1;
                    GameLogic.setStatus(301);
                }
                GameState.menuIndex = GameLogic2.measureText(1, 16, GameState.menuIndex, 2, true);
                break;
                                
            // Swap picker: choosing the item already in the current slot only shows message 120
            // and stays in this state.
            case 370:
                if (GameState.keyCode == 35 || GameState.isKeyPressed(256)) {
                    DealEngine.openScreen(13);
                    if (GameState.candidates[GameState.menuIndex] == GameState.slotItems[GameState.slotIndex]) {
                        GameState.message = GameState.getText(120);
                    } else {
                        // The swap is only recorded here through swapPending, swapItem and a
                        // cleared swapDone. The preview returns to the slot's current item before
                        // the screen goes to state 359.
                        GameState.swapPending = true;
                        GameState.swapItem = GameState.candidates[GameState.menuIndex];
                        GameState.swapDone = false;
                        DealEngine.applyValue(0, GameState.slotItems[GameState.slotIndex], 0);
                        GameState.selection[0] = GameState.slotItems[GameState.slotIndex];
                        GameLogic.setStatus(359);
                        // When autoSave is on, the record store named "cl_sav" plus the save slot
                        // number is synced immediately.
                        if (GameState.autoSave) {
                            GameLogic2.syncRecordStore(true, "cl_sav" + GameState.saveSlot);
                        }
                    }
                } else if (GameState.isKeyPressed(4096)) {
                    GameLogic.setStatus(359);
                } else if (GameState.isKeyPressed(17)) {
                    GameState.redraw = true;
                    GameState.menuIndex = GameLogic2.measureText(1, 16, GameState.menuIndex, GameState.candidates.length, true);
                    DealEngine.applyValue(0, GameState.candidates[GameState.menuIndex], 0);
                    int handBgId = GameState.profileData[28] + 12;
                    int handWidgetId = GameState.profileData[27] + 15;
                    if (GameState.profileData[26] == 2) {
                        handWidgetId = handBgId;
                    }
                    ResourceLoader.setPalette(0, 19, GameState.getPaletteParam(GameState.candidates[GameState.menuIndex], 0), GameState.getPaletteParam(GameState.candidates[GameState.menuIndex], 1), GameState.getPaletteParam(GameState.candidates[GameState.menuIndex], 2), handBgId, handWidgetId, GameState.profileData[26] == 1, false, GameState.getPaletteParam(GameState.candidates[GameState.menuIndex], 3), GameState.profileData[29]);
                }
                break;
                                
            // Round menu with five options.
            case 752:
                if (GameState.keyCode == 35 || GameState.isKeyPressed(256)) {
                    if (GameState.menuIndex == 0) {
                        // roundNumber is incremented before being compared.
                        GameState.roundNumber++;
                        // i = (matchConfig[2t] / matchConfig[2t + 1] - 1) * 2, where t is
                        // matchType, so matchConfig[2t + 1] must not be 0. For example, 6 and 2
                        // give 3 rounds and i = 4, so round 5 ends the match.
                        int i = ((GameState.matchConfig[GameState.matchType * 2] / GameState.matchConfig[(GameState.matchType * 2) + 1]) - 1) * 2;
                        if (GameState.roundNumber == i + 1) {
                            GameState.selection[0] = GameState.currentOpponent;
                            // At the end of the match the round count and move list are rebuilt
                            // and roundScore is cleared. The screen then goes to state 112 if the
                            // tournament is over, or to state 756 otherwise, with the intro shown
                            // unless in tutorial mode.
                            GameState.roundCount = GameState.matchConfig[GameState.matchType * 2] / GameState.matchConfig[(GameState.matchType * 2) + 1];
                            DealEngine.buildMoveList();
                            GameState.roundScore[0] = GameState.roundScore[1] = 0;
                            if (GameState.tournamentOver) {
                                GameLogic.setStatus(112);
                            } else {
                                if (!GameState.tutorialMode) {
                                    GameState.showIntro = true;
                                }
                                GameLogic.setStatus(756);
                            }
                        } else if (GameState.roundNumber >= i + 8) {
                            GameLogic.setStatus(113);
                            GameState.selection[0] = GameState.currentOpponent;
                            GameLogic.storeUnlockState();
                        } else if (!GameState.tutorialMode || !GameState.tutorialPaused) {
                            GameLogic2.applyAction(7, GameState.roundNumber);
                            if (GameState.tileEventPending) {
                                GameLogic2.fillTilePattern();
                                GameLogic.setStatus(761);
                                GameState.tileEventPending = false;
                                // This return, and the one after prepareRound, leave before the
                                // menuIndex update at the end of the case, so the index is not
                                // moved on those frames.
                                return;
                            } else {
                                GameLogic2.randomizeSetup();
                                GameLogic.setStatus(21);
                            }
                        } else {
                            GameLogic2.prepareRound();
                            return;
                        }
                    } else if (GameState.menuIndex == 1) {
                        GameLogic.setStatus(754);
                    } else if (GameState.menuIndex == 2) {
                        // Option 2 shows the current opponent's id from opponentIds.
                        GameState.selection[0] = GameState.opponentIds[GameState.currentOpponent];
                        GameLogic.setStatus(513);
                    } else if (GameState.menuIndex == 3) {
                        // Retry is refused with message 242 only when the tutorial has retryLocked
                        // set.
                        if (!GameState.tutorialMode || !GameState.retryLocked) {
                            GameState.selection[0] = GameState.currentOpponent;
                            GameState.roundCount = GameState.matchConfig[GameState.matchType * 2] / GameState.matchConfig[(GameState.matchType * 2) + 1];
                            DealEngine.buildMoveList();
                            GameLogic.setStatus(753);
                        } else {
                            GameState.message = GameState.getText(242);
                        }
                    } else if (GameState.menuIndex == 4) {
                        GameLogic.setStatus(502);
                    }
                } else if (GameState.isKeyPressed(4096) && !GameState.exitLocked) {
                    GameState.confirmMessage = GameState.getText(252);
                }
                GameState.menuIndex = GameLogic2.measureText(1, 16, GameState.menuIndex, 5, true);
                break;
                
            // Back requests state 752, but the navigation below still runs in the same frame.
            case 754:
                if (GameState.isKeyPressed(4096)) {
                    GameLogic.setStatus(752);
                }
                // Same derivation as i in case 752: the final round of the match is i6 + 1.
                int i6 = ((GameState.matchConfig[GameState.matchType * 2] / GameState.matchConfig[(GameState.matchType * 2) + 1]) - 1) * 2;
                // A locked tutorial retry pins menuIndex to 0. Up to round i6 the two options are
                // stepped with masks 64 and 4.
                if (GameState.tutorialMode && GameState.retryLocked) {
                    GameState.menuIndex = 0;
                } else if (GameState.roundNumber <= i6) {
                    GameState.menuIndex = GameLogic2.measureText(64, 4, GameState.menuIndex, 2, true);
                }
                // After round i6 the two options switch to masks 1 and 16, and the horizontal keys
                // move bonusIndex instead, over 3 entries through round i6 + 3.
                if (GameState.roundNumber > i6) {
                    GameState.menuIndex = GameLogic2.measureText(1, 16, GameState.menuIndex, 2, true);
                    if (GameState.roundNumber <= i6 + 3) {
                        GameState.bonusIndex = (byte) GameLogic2.measureText(64, 4, GameState.bonusIndex, 3, true);
                    }
                }
                // From round i6 + 4, bonusIndex ranges over roundNumber - i6 entries, capped at 6
                // from round i6 + 7. With i6 = 4, round 9 gives 5 entries and round 11 gives 6.
                if (GameState.roundNumber >= i6 + 4) {
                    GameState.bonusIndex = (byte) GameLogic2.measureText(64, 4, GameState.bonusIndex, GameState.roundNumber >= i6 + 7 ? 6 : GameState.roundNumber - i6, true);
                    return;
                }
                break;
                            
            default:
                processStateInput();
                break;
        }
    }

/**
 * Turns each frame's key presses into cursor moves and screen changes for the game's front-end
 * menus, mode selection, fighter info and stat editing. processStateInput switches on
 * GameData.state, handles a fixed set of states itself and passes every other state to
 * dispatchStateInput. All data is shared static state in GameData: selection, scrollOffset,
 * optionIndex and listTop hold the cursor, and flags such as modeType, saveSlot, subMode,
 * timedMode and quickPlay are set before StateControl.setState or startMode moves on. Several
 * states ignore input while Transitions.isBusy() is true or GameData.inputLocked is set.
 */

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
                    ResourceLoader.setPalette( 0, 19, 2, 2, 2, tmpTY, tmpBH, (GameData.stats[26] == 1), false, 0, GameData.stats[29] );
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

// Input handling for each screen: reads the key state and moves the game between
// states, menus and rounds.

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
                        GameState.selection[0] = Game.unitsA[Game.selA];
                        DealEngine.applyValue(0, GameState.selection[0], 0);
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
                        GameState.selection[0] = Game.unitsA[Game.selA];
                        Game.sideIdx = 0;
                    } else {
                        DealEngine.applyValue(0, Game.playerData[23], 0);
                        GameState.selection[0] = Game.playerData[23];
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
                    if (GameState.selection[0] == Game.unitsA[Game.selA]) {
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
                                GameState.selection[0] = Game.nextTarget;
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
                                DealEngine.applyValue(1, GameState.selection[0], 0);
                                DealEngine.applyValue(0, Game.playerData[22] & 255, 0);
                                Game.playerData[31] = (byte) (Game.dims[0] - 1);
                                ScreenController.movePlayer(Game.playerData[22] & 255, Game.playerData[31], GameState.selection[0]);
                                Game.playerData[30] = Game.lookupValue(GameState.selection[0]);
                                Game.playerData[22] = (byte) (GameState.selection[0] & 255);
                                DealEngine.applyValue(0, GameState.selection[0], 0);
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
                                GameState.selection[0] = Game.unitsA[Game.selA];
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
                                GameState.selection[0] = Game.unitsA[Game.selA];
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
                            if (GameState.selection[1] == -1) {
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
                                if (GameState.selection[1] != -1) {
                                    DealEngine.applyValue(1, Game.activeList[GameState.selection[1]], 0);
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
                        GameState.selection[0] = Game.unitsA[Game.selA];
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
                        GameState.selection[0] = Game.curSel = Game.selA;
                        Game.activeList = Game.unitsA;
                        Game.lockA = true;
                        Game.limit = Game.longSchedule ? 20 : 12;
                        Game.activePtr = Game.ptrA;
                        if (Game.roundMode == 7) {
                            DealEngine.applyValue(0, Game.unitsA[GameState.selection[0]], 0);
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
                        GameState.selection[0] = Game.curSel = Game.selB;
                        Game.activeList = Game.unitsB;
                        Game.lockB = true;
                        Game.activePtr = Game.ptrB;
                        if (Game.roundMode == 7) {
                            DealEngine.applyValue(0, Game.unitsB[GameState.selection[0]], 0);
                            Game.playerData[31] = (byte) (Game.dims[0] - 1);
                        }
                        Game.tempTable = Game.tableB;
                        DealEngine.buildMoveList();
                        Game.tableB = Game.tempTable;
                        StateControl.setStatus(505);
                        return;
                    } else if (Game.cursor == 2) {
                        GameState.selection[0] = Game.curSel = Game.selC;
                        Game.activeList = Game.unitsC;
                        Game.lockC = true;
                        Game.limit = 4;
                        Game.activePtr = Game.ptrC;
                        // Group C may have no selected unit, so applyValue is skipped when
                        // selection[0] is -1. scoreTemp is loaded from scoreA, which the round
                        // code in 500 writes back after applyLineupC.
                        if (Game.roundMode == 7 && GameState.selection[0] != -1) {
                            DealEngine.applyValue(0, Game.unitsC[GameState.selection[0]], 0);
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
                            GameState.selection[0] = Game.curSel = Game.selD;
                            Game.activeList = Game.unitsD;
                            Game.lockD = true;
                            Game.limit = 4;
                            Game.activePtr = Game.ptrD;
                            DealEngine.applyValue(0, Game.unitsD[GameState.selection[0]], 0);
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
                        GameState.selection[1] = Game.unitsA[Game.selA];
                        StateControl.setStatus(103);
                        return;
                    } else if (Game.cursor == 1) {
                        Game.pickMode = true;
                        Game.lastAction = 1;
                        DealEngine.applyValue(0, Game.unitsA[Game.selA], 0);
                        GameState.selection[0] = GameState.selection[1] = Game.unitsA[Game.selA];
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
                    GameState.selection[0] = Game.unitsA[Game.selA];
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

/**
 * Reads the current screen from Game.screenState and applies one tick of input to it, covering
 * screens 21, 22 and 600 and passing every other screen to dispatchState. Key input arrives
 * through Game.keyCode and Game.isHeld, and the results are written into shared static fields of
 * Game and Session. The next screen is chosen through Screens.setStatus or
 * Screens.changeGameState. Inside each case, an early return skips every later step of that case,
 * while a break only skips what is left of the switch. Later ticks then see the fields this tick
 * changed, such as activePlayer, selectedSlot and savedItem.
 */

    /**
     * Each case tests its key flags in a fixed order, so when several flags are set in one tick,
     * the earlier branch wins or both run. Case 600 always leaves by return or break and never
     * falls into the default branch.
     */
    private static void updateMenuInput() {
        switch (Game.screenState) {
            case 21:
                // Flag 4096 confirms and flag 68 steps the side choice, but only when keyCode is
                // not 35 and flag 256 is not held. Otherwise screen 13 opens and the turn ends, or
                // the hand is shown.
                if (Game.keyCode != 35 && !Game.isHeld(256)) {
                    if (Game.isHeld(4096)) {
                        if (Game.gameMode == 0) {
                            Game.pendingResult = 0;
                            // Quick play goes to 101. Otherwise a non-team game goes back to
                            // Game.returnState and a team game goes to 103.
                            Screens.setStatus(Game.isQuickPlay ? 101 : !Game.isTeamGame ? Game.returnState : 103);
                        } else if (Game.gameMode == 10) {
                            Screens.setStatus(15000);
                        } else if (Game.gameMode != 7) {
                            if (Game.isMultiplayer) {
                                Game.startRound();
                            } else if (Game.gameMode != 2 && Game.gameMode != 1) {
                                Screens.setStatus(139);
                            } else {
                                Game.startMatch();
                            }
                        }
                    } else if (Game.isHeld(68)) {
                        // Step through the four side combinations, wrapping around
                        int side;
                        // Flag 64 is tested inside the 68 test, so a match that includes 64 steps
                        // back and any other match steps forward.
                        if (Game.isHeld(64)) {
                            side = Game.sideIndex - 1;
                            Game.sideIndex = side;
                        } else {
                            side = Game.sideIndex + 1;
                            Game.sideIndex = side;
                        }
                        Game.sideIndex = MenuHelper.wrapIndex(side, 4);
                        // sideIndex is split into two bits. For example, index 2 gives side 2/2=1
                        // for team 0 and side 2%2=0 for team 1. In modes 0 and 10, selectedTeams
                        // already holds the team value, and in other modes it indexes teamIds.
                        Game.assignTeam(0, Game.gameMode != 0 && Game.gameMode != 10 ? (int) Game.teamIds[Game.selectedTeams[0]] : Game.selectedTeams[0], Game.sideIndex / 2, true);
                        Game.assignTeam(1, Game.gameMode != 0 && Game.gameMode != 10 ? (int) Game.teamIds[Game.selectedTeams[1]] : Game.selectedTeams[1], Game.sideIndex % 2, true);
                    }
                } else {
                    // Multiplayer and modes 1 and 2 end the turn, and other modes show the hand.
                    DealEngine.openScreen(13);
                    if (Game.isMultiplayer) {
                        Game.endTurn();
                    } else if (Game.gameMode != 2 && Game.gameMode != 1) {
                        Game.showHand();
                    } else {
                        Game.endTurn();
                    }
                }
                // Scrolling runs after the branches above on the same tick, even if they already
                // changed the status. Multiplayer scrolling has no bound on scrollOffset.
                if (Game.isMultiplayer) {
                    if (Game.isHeld(2097152)) {
                        Game.scrollOffset -= Game.scrollStep;
                        Screens.setStatus(22);
                        Game.needsRedraw = true;
                        return;
                    }
                    if (Game.keyCode == 42) {
                        Game.scrollOffset += Game.scrollStep;
                        Screens.setStatus(23);
                        Game.needsRedraw = true;
                        return;
                    }
                    break;
                }
                // Single-player modes other than 1 and 2 do no scrolling here.
                if (Game.gameMode != 2 && Game.gameMode != 1) {
                    break;
                }
                if (Game.isHeld(2097152)) {
                    Game.scrollOffset -= Game.scrollStep;
                    // This lower bound resets to 0. With scrollStep 10, the offset goes 0, -10 …
                    // -40, and the next step to -50 drops below -40 and resets to 0.
                    if (Game.scrollOffset < -Game.scrollStep * 4) {
                        Game.scrollOffset = 0;
                    }
                    Screens.setStatus(22);
                    Game.needsRedraw = true;
                    return;
                }
                if (Game.keyCode == 42) {
                    Game.scrollOffset += Game.scrollStep;
                    Screens.setStatus(23);
                    Game.needsRedraw = true;
                    return;
                }
                break;
            case 22:
                // waitingForInput is cleared when this case is entered.
                Game.waitingForInput = false;
                if (Game.isHeld(4096)) {
                    Game.hasChanged = true;
                    if (!Game.isHumanTurn && Game.isMultiplayer) {
                        Game.startRound();
                    } else {
                        int nextStatus;
                        // On a non-human turn in mode 0 with two players, player 1 hands back to
                        // player 0 and the screen stays at 22, while player 0 moves on to 103.
                        // With one player the next status is 101.
                        if (!Game.isHumanTurn && Game.gameMode == 0) {
                            if (Game.isTwoPlayer) {
                                if (Game.activePlayer == 1) {
                                    Game.activePlayer = 0;
                                    nextStatus = 22;
                                } else {
                                    nextStatus = 103;
                                }
                            } else {
                                nextStatus = 101;
                            }
                            Screens.setStatus(nextStatus);
                        } else if (!Game.isHumanTurn && (Game.gameMode == 2 || Game.gameMode == 1)) {
                            Game.startMatch();
                        } else if (Game.gameMode == 7) {
                            // In mode 7, a human turn goes to 3 and any other turn goes back to
                            // 21.
                            Screens.setStatus(Game.isHumanTurn ? 3 : 21);
                        } else {
                            nextStatus = Game.isHumanTurn ? 3 : 25;
                            Screens.setStatus(nextStatus);
                        }
                    }
                    // Screen 12 opens only after the next status is chosen, and only on a human
                    // turn.
                    if (Game.isHumanTurn) {
                        DealEngine.openScreen(12);
                    }
                    Game.waitingForInput = false;
                    Game.selectedSlot = -1;
                    Game.pendingCount = 0;
                    // An item from 1 to 9 is remembered for case 600. There, hasSavedItem is
                    // cleared once and a log entry is made when the first scores differ.
                    if (Game.isHumanTurn && Session.selectedItem <= 9 && Session.selectedItem != 0
                            && Game.lastMove != -1 && Game.lastMove != -1) {
                        Game.savedItem = Session.selectedItem;
                        Game.hasSavedItem = true;
                    }
                } else if (Input.isSelectPressed() && !Game.isHeld(64) && !Game.isHeld(4) && !Game.isHeld(256)
                        && Game.waitingForInput && !Game.isHumanTurn) {
                    Game.pendingPick = 0;
                    Game.needsRefresh = true;
                    Game.resetCursor();
                }
                // Taken when keyCode is 35 on a non-human turn, or when flag 256 is held on any
                // turn.
                if (Game.keyCode == 35 && !Game.isHumanTurn || Game.isHeld(256)) {
                    DealEngine.openScreen(13);
                    // When flag 256 is held in mode 7, nothing more happens unless waitingForInput
                    // is set on a non-human turn.
                    if (!Game.isHeld(256) || Game.gameMode != 7 || Game.waitingForInput && !Game.isHumanTurn) {
                        // Picking works in three steps. The first pick stores pendingPick in
                        // selectedSlot, a different second pick swaps the two slots, and the same
                        // pick again deselects. In two-player games each path instead stores the
                        // pick for activePlayer: player 0 hands over to player 1 and redisplays
                        // 22, and player 1 finishes with game state 6.
                        if (Game.isHeld(256) && (!Game.waitingForInput || Game.isHumanTurn)) {
                            if (Game.selectedSlot == -1) {
                                if (Game.isTwoPlayer) {
                                    if (Game.activePlayer == 1) {
                                        Game.playerPicks[Game.activePlayer] = Game.pendingPick;
                                        Game.pendingPick = 0;
                                        Game.teamPickActive = false;
                                        Screens.changeGameState(6);
                                    } else {
                                        Game.playerPicks[Game.activePlayer] = Game.pendingPick;
                                        Game.activePlayer = 1;
                                        Game.pendingPick = 0;
                                        // Debug text, built but never printed
                                        new StringBuffer().append("Select team player 2  ============== ").append(Game.activePlayer)
                                                .toString();
                                        Screens.setStatus(22);
                                    }
                                } else {
                                    Game.selectedSlot = Game.pendingPick;
                                }
                            } else if (Game.selectedSlot != Game.pendingPick) {
                                if (Game.isTwoPlayer) {
                                    if (Game.activePlayer == 1) {
                                        Game.playerPicks[Game.activePlayer] = Game.pendingPick;
                                        Game.pendingPick = 0;
                                        Screens.changeGameState(6);
                                    } else {
                                        Game.playerPicks[Game.activePlayer] = Game.pendingPick;
                                        Game.activePlayer = 1;
                                        Game.pendingPick = 0;
                                        new StringBuffer().append("Select team player 2  ============== ").append(Game.activePlayer)
                                                .toString();
                                        Screens.setStatus(22);
                                    }
                                } else {
                                    Screens.swapSlots(0, Game.selectedSlot, Game.pendingPick);
                                }
                                // The slot is deselected after the swap or the player hand-off, so
                                // the next pick starts over.
                                Game.selectedSlot = -1;
                            } else if (Game.selectedSlot == Game.pendingPick) {
                                if (Game.isTwoPlayer) {
                                    if (Game.activePlayer == 1) {
                                        Game.playerPicks[Game.activePlayer] = Game.pendingPick;
                                        Game.pendingPick = 0;
                                        Screens.changeGameState(6);
                                    } else {
                                        Game.playerPicks[Game.activePlayer] = Game.pendingPick;
                                        Game.activePlayer = 1;
                                        Game.pendingPick = 0;
                                        new StringBuffer().append("Select team player 2  ============== ").append(Game.activePlayer)
                                                .toString();
                                        Screens.setStatus(22);
                                    }
                                } else {
                                    Game.selectedSlot = -1;
                                    Game.needsRefresh = true;
                                }
                            }
                            // The refresh is requested on every pick path, including ones that
                            // already set it.
                            Game.needsRefresh = true;
                        } else {
                            // Reached by keyCode 35 on a non-human turn without flag 256. Any
                            // pending selection is dropped first.
                            Game.selectedSlot = -1;
                            Game.pendingCount = 0;
                            // Java's || short-circuits, so the cardCounts test runs only when the
                            // first clause is false. That test reads the pair for the previous
                            // round, so roundCount 2 reads indexes 2 and 3, and the test needs
                            // roundCount of at least 1.
                            if (Game.variant == 3 && Game.roundCount >= 3 && !Game.forceDone
                                    || (Game.gameMode == 6 || Game.gameMode == 7)
                                    && Game.cardCounts[2 * (Game.roundCount - 1)] == 2
                                    && Game.cardCounts[2 * (Game.roundCount - 1) + 1] >= 3 && !Game.forceDone) {
                                // Cells are cleared in rows of 4. With cardTotal 10 there are 2
                                // rows, so cells 0 to 7 are cleared and cells 8 and 9 keep columns
                                // 5 and 6.
                                for (int row = 0; row < Game.cardTotal / 4; row++) {
                                    for (int col = 0; col < 4; col++) {
                                        Game.cellData[row * 4 + col][5] = 0;
                                        Game.cellData[row * 4 + col][6] = 0;
                                    }
                                }
                            }
                            // Modes other than 0, 1 and 2 check the 11 option flags. If none is
                            // enabled, the intro and end flags are raised instead of going to
                            // status 150.
                            if (Game.gameMode != 0 && Game.gameMode != 2 && Game.gameMode != 1) {
                                boolean allDisabled = true;
                                for (int idx = 0; idx < 11; idx++) {
                                    if (Session.options.enabled[idx]) {
                                        allDisabled = false;
                                        break;
                                    }
                                }
                                if (allDisabled) {
                                    if (!Game.showIntro) {
                                        Game.showIntro = true;
                                    }
                                    Game.showEnd = true;
                                } else {
                                    Screens.setStatus(150);
                                }
                            } else if (Game.gameMode != 2 && Game.gameMode != 1) {
                                if (Game.isTwoPlayer && Game.isTeamGame) {
                                    if (Game.activePlayer == 1) {
                                        Game.playerPicks[Game.activePlayer] = Game.pendingPick;
                                        Game.pendingPick = 0;
                                        Screens.changeGameState(6);
                                    } else {
                                        Game.playerPicks[Game.activePlayer] = Game.pendingPick;
                                        Game.activePlayer = 1;
                                        Game.pendingPick = 0;
                                        new StringBuffer().append("Select team player 2  ============== ").append(Game.activePlayer)
                                                .toString();
                                        Screens.setStatus(22);
                                    }
                                } else {
                                    Screens.setStatus(21);
                                }
                            } else {
                                Game.endTurn();
                            }
                        }
                    }
                }

                // Cursor movement runs on every tick of this case that did not return. Two-player
                // games always pass true, and other games pass whether it is the CPU's turn.
                if (Game.isTwoPlayer) {
                    MenuHelper.moveCursor(Game.isTwoPlayer);
                } else {
                    MenuHelper.moveCursor(Game.isCpuTurn());
                }

                if (Game.isHeld(8388608) && Game.selectedSlot > 0) {
                    Game.selectedSlot = -1;
                    Game.needsRefresh = true;
                }

                // In two-player mode 0, either scroll input switches activePlayer. The current
                // pick is saved into playerPicks and the other player's pick is restored, so each
                // player's cursor survives the switch. With one player the offset scrolls instead.
                if (Game.gameMode == 0 && !Game.isHumanTurn) {
                    if (Game.isHeld(2097152)) {
                        if (Game.isTwoPlayer) {
                            if (Game.activePlayer == 1) {
                                Game.playerPicks[Game.activePlayer] = Game.pendingPick;
                                Game.activePlayer = 0;
                                Game.pendingPick = Game.playerPicks[Game.activePlayer];
                            } else {
                                Game.playerPicks[Game.activePlayer] = Game.pendingPick;
                                Game.activePlayer = 1;
                                Game.pendingPick = Game.playerPicks[Game.activePlayer];
                                new StringBuffer().append("Select team player 2  ============== ").append(Game.activePlayer)
                                        .toString();
                            }
                        } else {
                            Game.scrollOffset -= Game.scrollStep;
                            Screens.setStatus(25);
                        }
                        Game.needsRedraw = true;
                    }
                    if (Game.keyCode == 42) {
                        if (!Game.isTwoPlayer) {
                            Game.scrollOffset += Game.scrollStep;
                            // Only the upward scroll is bounded here. With scrollStep 10, an
                            // offset of 50 is above 40 and resets to 0, while downward scrolling
                            // keeps decreasing.
                            if (Game.scrollOffset > Game.scrollStep * 4) {
                                Game.scrollOffset = 0;
                            }
                            Screens.setStatus(103);
                            Game.needsRedraw = true;
                        } else if (Game.activePlayer == 1) {
                            Game.playerPicks[Game.activePlayer] = Game.pendingPick;
                            Game.activePlayer = 0;
                            Game.pendingPick = Game.playerPicks[Game.activePlayer];
                        } else {
                            Game.playerPicks[Game.activePlayer] = Game.pendingPick;
                            Game.activePlayer = 1;
                            Game.pendingPick = Game.playerPicks[Game.activePlayer];
                            new StringBuffer().append("Select team player 2  ============== ").append(Game.activePlayer).toString();
                        }
                    }
                } else if ((Game.gameMode == 2 || Game.gameMode == 1) && !Game.isHumanTurn) {
                    // Modes 1 and 2 scroll the same way on non-human turns but move to status 25
                    // or 21.
                    if (Game.isHeld(2097152)) {
                        Game.scrollOffset -= Game.scrollStep;
                        Screens.setStatus(25);
                        Game.needsRedraw = true;
                    }
                    if (Game.keyCode == 42) {
                        Game.scrollOffset += Game.scrollStep;
                        if (Game.scrollOffset > Game.scrollStep * 4) {
                            Game.scrollOffset = 0;
                        }
                        Screens.setStatus(21);
                        Game.needsRedraw = true;
                    }
                }

                // In multiplayer these checks run after the mode checks above, so they can
                // override a status set earlier on the same tick.
                if (Game.isMultiplayer && !Game.isHumanTurn) {
                    if (Game.keyCode == 42) {
                        Screens.setStatus(21);
                        Game.needsRedraw = true;
                    }
                    if (Game.isHeld(2097152)) {
                        Screens.setStatus(25);
                        Game.needsRedraw = true;
                        return;
                    }
                }
                break;
            case 600:
                {
                    boolean menuOpen = Game.isMenuOpen;
                    int room = Session.roomIndex;
                    // One flag is allocated for each slot of the current room, and fillFlags fills
                    // them from the room and whether the menu is open.
                    int slotCount = Game.sizes[room];
                    boolean[] visibleChoices = new boolean[slotCount];
                    Game.fillFlags(visibleChoices, room, menuOpen);

                    if (Game.isHeld(4096)) {
                        Game.hasChanged = true;
                        if (Game.isHumanTurn) {
                            Screens.changeGameState(2);
                            // When the session page equals menuTarget, the status jumps straight
                            // to menuTarget2 and the saved-item check is skipped.
                            if (Session.menuPage == Game.menuTarget) {
                                Game.hasChanged = true;
                                Screens.setStatus(Game.menuTarget2);
                            } else {
                                // This check uses savedItem from case 22 at most once, because
                                // hasSavedItem is cleared. It applies only before round 11.
                                if (Game.hasSavedItem && Game.savedItem != -1 && Session.roundNumber < 11) {
                                    Game.hasSavedItem = false;
                                    if (Game.ownScores[0] != Game.otherScores[0]) {
                                        Session.log(20, Session.roomIndex, Session.eventA, Session.eventB);
                                    }
                                }
                                // With the menu closed, status 3 is set and the return skips the
                                // resets below. With the menu open, the game moves to state 4 and
                                // the turn leaves the human.
                                if (!menuOpen) {
                                    Screens.setStatus(3);
                                    return;
                                }
                                Screens.changeGameState(4);
                                Game.isHumanTurn = false;
                            }
                        } else {
                            Screens.setStatus(103);
                        }
                        // These resets run only when no return came first.
                        Game.waitingForInput = false;
                        Game.selectedSlot = -1;
                        Game.pendingCount = 0;
                    }

                    MenuHelper.moveCursor(Game.isCpuTurn());
                    // Flags 128 and 2 move the cursor unless keyCode is 35 or flag 256 is held, in
                    // which case the current cell is chosen.
                    if (Game.keyCode != 35 && !Game.isHeld(256)) {
                        // Move the cursor through a 3x3 grid, wrapping at the edges
                        if (Game.isHeld(128)) {
                            // From column 0, the row steps up until row 0, where only the column
                            // wraps. From any other column, the row becomes 2 and the column steps
                            // back. The prefix -- changes cursorCol before wrapIndex reassigns it.
                            if (Game.cursorCol == 0) {
                                if (Game.cursorRow % 3 == 0) {
                                    Game.cursorCol = MenuHelper.wrapIndex(--Game.cursorCol, 3);
                                } else {
                                    // Adding 3 before % keeps the result non-negative, so row 1
                                    // becomes 0.
                                    Game.cursorRow = (3 + --Game.cursorRow) % 3;
                                }
                            } else {
                                Game.cursorRow = 2;
                                Game.cursorCol = MenuHelper.wrapIndex(--Game.cursorCol, 3);
                            }
                            Game.needsRefresh = true;
                            Game.queueInput(14, 1);
                            // break leaves the switch, so the flag 2 check and the final return
                            // are skipped on this tick.
                            break;
                        }

                        if (Game.isHeld(2)) {
                            if (Game.cursorCol == 0) {
                                // This mirrors the flag 128 move: the row steps down to 2, then
                                // the column advances and the row restarts at 0 when leaving
                                // another column.
                                if (Game.cursorRow % 3 == 2) {
                                    Game.cursorCol = MenuHelper.wrapIndex(++Game.cursorCol, 3);
                                } else {
                                    // The prefix ++ runs before %, so row 0 becomes 1 and row 1
                                    // becomes 2.
                                    Game.cursorRow = ++Game.cursorRow % 3;
                                }
                            } else {
                                Game.cursorRow = 0;
                                Game.cursorCol = MenuHelper.wrapIndex(++Game.cursorCol, 3);
                            }
                            Game.needsRefresh = true;
                            Game.queueInput(14, 1);
                        }
                    } else {
                        DealEngine.openScreen(13);
                        Game.hasChanged = true;
                        Game.menuChoice = Game.pendingPick;
                        // A pendingPick of -1 means nothing was picked. Both menuChoice and
                        // selectedSlot then take defaultSlot when targetSlot is set, and -1
                        // otherwise.
                        if (Game.pendingPick == -1) {
                            Game.menuChoice = Game.selectedSlot = Game.targetSlot == -1 ? -1 : Game.defaultSlot;
                        }
                        Game.pendingCount = 0;
                        Game.waitingForInput = true;
                        // A non-human turn with the menu open moves to nextMenuState. With the
                        // menu closed the case just returns.
                        if (!Game.isHumanTurn) {
                            if (Game.isMenuOpen) {
                                Screens.setStatus(Game.nextMenuState);
                                break;
                            }
                        } else {
                            // On a human turn the choice is confirmed through setSelection, and
                            // the saved item is consumed under the same rules as the confirm path.
                            MenuHelper.setSelection(true);
                            if (Game.hasSavedItem && Game.savedItem != -1 && Session.roundNumber < 11) {
                                Game.hasSavedItem = false;
                                if (Game.ownScores[0] != Game.otherScores[0]) {
                                    Session.log(20, Session.roomIndex, Session.eventA, Session.eventB);
                                    break;
                                }
                            }
                        }
                    }
                    // Every path through this case that reaches here returns, so control never
                    // reaches the default branch.
                    return;
                }
            default:
                // Every screen state not handled above is passed on to dispatchState.
                dispatchState();
                break;
        }
    }

/**
 * Turns one frame of player input into changes of shared game state, choosing the handling by the
 * current value of GameState.state. Input comes from two sources: GameState.key, compared against
 * single codes, and GameState.isHeld, tested with bit masks. The handlers read and write static
 * fields of GameState and MatchState. After a match, the confirm path updates scores, round
 * counters and tile seeds, grants rewards, then picks the next status through GameLogic.setStatus,
 * often after GameLogic2.checkAchievements. DealEngine.openScreen is called before most
 * transitions, and screens not handled here go to handleGameInput.
 */

    // Input handling for the screens covered here; any other screen goes to handleGameInput().
    private static void dispatchState() {
        switch (GameState.state) {
            case 25: {
                // Key code 42 flips blink on every frame it is seen, whatever the confirm and
                // offset handling below then does.
                if (GameState.key == 42) {
                    GameState.blink = !GameState.blink;
                }
                // arena refers to the shared MatchState.leftSide object, so bestValue and
                // loadFrame below change that object directly, not a copy.
                MatchState arena = MatchState.leftSide;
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
                        // A pending side switch replaces the whole result path. activeSide passes
                        // to the other side and both sides' flipped flags
                        // invert. The game state, turn and stage are then set in that order, and
                        // switching is cleared so the next confirm scores normally.
                        if (GameState.switching) {
                            MatchState.activeSide = MatchState.activeSide.other;
                            MatchState.leftSide.flipped = !MatchState.leftSide.flipped;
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
                                if (MatchState.leftSide.points > MatchState.Tile.points) {
                                    GameLogic2.addScore(25000);
                                } else if (MatchState.leftSide.points == MatchState.Tile.points) {
                                    GameLogic2.addScore(15000);
                                }
                            } else {
                                // result encodes the outcome from the leftSide: 3 for more
                                // points, 2 for equal points, 1 for fewer.
                                if (MatchState.leftSide.points > MatchState.Tile.points) {
                                    GameState.result = 3;
                                } else if (MatchState.leftSide.points == MatchState.Tile.points) {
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
                                    GameState.winA = MatchState.leftSide.points;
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
                                        // Mode 7 copies the first 21 bytes of profileData into a
                                        // freshly made savedBytes before saveRaw, so later writes
                                        // to profileData do not reach savedBytes.
                                        GameState.savedBytes = new byte[21];
                                        System.arraycopy(GameState.profileData, 0, GameState.savedBytes, 0, 21);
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
                                            Tournament.sortScoreEntries();
                                            // Display slots are rebuilt only on even rounds.
                                            // prepareDisplaySlots runs, then every slot is set to
                                            // -1 and both counters to 0, all before assignScores.
                                            if (GameState.round % 2 == 0) {
                                                Tournament.prepareDisplaySlots();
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
                                        GameState.scoreA = MatchState.leftSide.points;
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
                                        if (MatchState.leftSide.points > MatchState.Tile.points) {
                                            GameState.result = 3;
                                        } else if (MatchState.leftSide.points == MatchState.Tile.points) {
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
                                        GameState.winA = MatchState.leftSide.points;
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
                                // judged from the leftSide.
                                if (MatchState.leftSide.points > MatchState.Tile.points) {
                                    GameState.addReward(200, true);
                                } else if (MatchState.leftSide.points == MatchState.Tile.points) {
                                    GameState.addReward(100, true);
                                } else if (MatchState.leftSide.points < MatchState.Tile.points) {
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
                                    GameState.recordResult(MatchState.leftSide.points, MatchState.Tile.points, GameState.slotValue);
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
                        // leftSide points to 0, Tile points to 3, lastPick to 99 and pickCount
                        // to 0, and runs handleStep and createIcons before moving to status 106.
                        GameLogic.resetState();
                        for (int j3 = 0; j3 < MatchState.leftSide.visited.length; j3++) {
                            MatchState.leftSide.visited[j3] = false;
                        }
                        MatchState.leftSide.points = 0;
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
                        GameState.selected[0] = GameState.profileData[22] & 255;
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
                    // slotOrder[slotPtr] goes to 361 and one equal to profileData[23] goes to 362.
                    // Everything else goes to 513, and scrollTop is reset in every case.
                    if (GameState.mode == 7 && GameState.selected[0] == GameState.slotOrder[GameState.slotPtr]) {
                        GameLogic.setStatus(361);
                    } else if (GameState.mode != 7 || GameState.selected[0] != GameState.profileData[23] || GameState.mode != 7) {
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

/**
 * Advances the game's screen state machine by one step on each call. It reads the current state
 * code and key input from the static GameState fields. On a confirm input (key code 35 or mask 256
 * in most states) it plays effect 13, does that state's work and moves on through
 * GameLogic.setStatus. Several states save the game under a record name built from "cl_sav", the
 * save type and an optional suffix. State 756 redeals the card values across the slot array, and
 * any state without its own case goes to dispatchState.
 */

    /**
     * Nothing happens unless the relevant key is down, so calling this every frame is harmless.
     * Cases that return early instead of breaking behave the same, because nothing follows the
     * switch.
     */
    private static void dispatchScreenState() {
        switch (GameState.state) {
            case 112:
                // Confirming here saves the game, then enters the game state with status 101.
                if (GameState.keyCode == 35 || GameState.isKeyPressed(256))
                {
                    Board.playEffect(13);
                    // Modes 6 and 7 save through GameLogic2.syncRecordStore; every other mode uses
                    // Board.transferGame. The record name gets a suffix in some cases: saveType 1
                    // with altSave gives "cl_sav1a", saveType 5 appends saveSuffix, and saveType 2
                    // without primaryVariant gives "cl_sav2b". Otherwise it is plain, so saveType
                    // 3 gives "cl_sav3".
                    if (GameState.gameMode == 6 || GameState.gameMode == 7)
                        GameLogic2.syncRecordStore(true, (new StringBuffer()).append("cl_sav").append(GameState.saveType).toString());
                    else
                    if (GameState.saveType == 1 && GameState.altSave)
                        Board.transferGame(true, (new StringBuffer()).append("cl_sav").append(GameState.saveType).append("a").toString());
                    else
                    if (GameState.saveType == 5)
                        Board.transferGame(true, (new StringBuffer()).append("cl_sav").append(GameState.saveType).append(GameState.saveSuffix).toString());
                    else
                    if (GameState.saveType == 2 && !GameState.primaryVariant)
                        Board.transferGame(true, (new StringBuffer()).append("cl_sav").append(GameState.saveType).append("b").toString());
                    else
                        Board.transferGame(true, (new StringBuffer()).append("cl_sav").append(GameState.saveType).toString());
                    ScreenRenderer.enterGameState();
                    GameLogic.setStatus(101);
                }
                break;

            case 113:
                // Navigation works only while a key in mask 17 is held. Mask 1 decrements
                // menuIndex and mask 16 increments it, and the value is clamped to 0..7. For
                // example, at 7 a further increment keeps it at 7.
                if (GameState.isKeyPressed(17))
                {
                    if (GameState.isKeyPressed(1))
                    {
                        if (GameState.menuIndex > 0)
                            GameState.menuIndex--;
                        else
                            GameState.menuIndex = 0;
                    } else
                    if (GameState.isKeyPressed(16))
                        if (GameState.menuIndex < 7)
                            GameState.menuIndex++;
                        else
                            GameState.menuIndex = 7;
                }
                // Confirming takes two presses. The first press, with no confirmation pending,
                // only sets confirmPending and clears running. The next press finds confirmPending
                // set, resets the timer and does the save.
                if (GameState.keyCode == 35 || GameState.isKeyPressed(256))
                {
                    Board.playEffect(13);
                    if (GameState.confirmPending)
                        GameState.timer = 0;
                    if (GameState.confirmed || GameState.confirmPending)
                    {
                        // When specialSave is set, the save always goes to the single record
                        // "cl_sav99", whatever the saveType.
                        if (GameState.specialSave)
                        {
                            Board.transferGame(true, "cl_sav99");
                        } else
                        {
                            // The record name follows the same suffix rules as in state 112. Save
                            // types 1, 2 and 3 also raise needsSave, including the "b" variant of
                            // type 2; types 0, 5 and 6 and above do not.
                            if (GameState.saveType == 5)
                                Board.transferGame(true, (new StringBuffer()).append("cl_sav").append(GameState.saveType).append(GameState.saveSuffix).toString());
                            else
                            if (GameState.saveType == 1 && GameState.altSave)
                                Board.transferGame(true, (new StringBuffer()).append("cl_sav").append(GameState.saveType).append("a").toString());
                            else
                            if (GameState.saveType == 2 && !GameState.primaryVariant)
                            {
                                GameState.needsSave = true;
                                Board.transferGame(true, (new StringBuffer()).append("cl_sav").append(GameState.saveType).append("b").toString());
                            } else
                            {
                                if (GameState.saveType == 1 || GameState.saveType == 2 || GameState.saveType == 3)
                                    GameState.needsSave = true;
                                Board.transferGame(true, (new StringBuffer()).append("cl_sav").append(GameState.saveType).toString());
                            }
                        }
                        // The next status depends on the save type. Types 0..3 and 6 and above
                        // return to 101; types 4 and 5 go to 123. For example, saveType 4 leads to
                        // 123. When altSave is set with saveType 0, the game state is also
                        // entered. In the 101 cases running is cleared unless option 0 is set.
                        if (GameState.altSave && GameState.saveType == 0)
                        {
                            ScreenRenderer.enterGameState();
                            GameLogic.setStatus(101);
                            if (!ChoiceChecks.isOptionSet(0))
                                GameState.running = false;
                        } else
                        {
                            GameLogic.setStatus(GameState.saveType <= 3 || GameState.saveType >= 6 ? 101 : 123);
                            if ((GameState.saveType <= 3 || GameState.saveType >= 6) && !ChoiceChecks.isOptionSet(0))
                                GameState.running = false;
                        }
                        // Any pending task's handler is closed and the reference dropped, so a
                        // later save does not reuse it.
                        if (GameState.pendingTask != null)
                        {
                            GameState.pendingTask.handler.close();
                            GameState.pendingTask = null;
                        }
                        // Both flags are cleared, so the next confirm starts a fresh two-press
                        // sequence.
                        GameState.confirmed = false;
                        GameState.confirmPending = false;
                    } else
                    {
                        if (!GameState.confirmPending)
                        {
                            GameState.confirmPending = true;
                            GameState.running = false;
                            // With option 3 set, the pending action is cancelled and the thread
                            // then sleeps 300 ms. An interruption of that sleep is ignored.
                            if (ChoiceChecks.isOptionSet(3))
                            {
                                Board.cancelAction();
                                try
                                {
                                    Thread.sleep(300L);
                                }
                                catch (Exception e) { }
                            }
                        } else
                        {
                            GameState.confirmed = true;
                        }
                    }
                }
                break;

            case 116:
                // In mode 2 when not in play, mask 128 jumps to status 24 and mask 4096 hands over
                // to the soft-key handler. In the other branch the soft key is ignored during the
                // final stage.
                if (GameState.gameMode == 2 && !GameState.inPlay)
                {
                    if (GameState.isKeyPressed(128))
                    {
                        GameLogic.setStatus(24);
                        Board.playEffect(13);
                    }
                    if (GameState.isKeyPressed(4096))
                        GameState.handleSoftKey();
                } else
                {
                    if (GameState.isKeyPressed(4096) && !GameState.finalStage)
                        GameState.handleSoftKey();
                    if (GameState.keyCode == 35 || GameState.isKeyPressed(256))
                    {
                        Board.playEffect(13);
                        // This shortcut applies only before round 14 and for save types above 5,
                        // and only if either player's slot card is -1. The opponent's slot is
                        // checked first. The empty side gets slotInfo[...][1] set to -1, the round
                        // is reset and advanced, and the state moves to 115.
                        if (GameState.round < 14 && GameState.saveType > 5 && (GameState.slots[GameState.playerSlots[1 - MatchState.playerIndex]] == -1 || GameState.slots[GameState.playerSlots[MatchState.playerIndex]] == -1))
                        {
                            if (GameState.slots[GameState.playerSlots[1 - MatchState.playerIndex]] == -1)
                                GameState.slotInfo[GameState.playerSlots[1 - MatchState.playerIndex]][1] = -1;
                            else
                                GameState.slotInfo[GameState.playerSlots[MatchState.playerIndex]][1] = -1;
                            GameState.turnStep = 0;
                            ScreenRenderer.resetRound();
                            GameState.round++;
                            GameLogic.setStatus(115);
                            return;
                        }
                        // With save type 5 and no second player slot, the round is advanced
                        // directly and the state moves to 122. Otherwise nextRound decides what
                        // follows.
                        if (GameState.playerSlots[1] == -1 && GameState.saveType == 5)
                        {
                            GameState.turnStep = 0;
                            GameState.round++;
                            GameState.advanceRound();
                            GameLogic.setStatus(122);
                            return;
                        } else
                        {
                            GameState.nextRound();
                            return;
                        }
                    }
                }
                break;

            case 124:
                // menuChoice chooses the action. Choices 0 and 2 reset both players and the flags,
                // wait 100 ms and stop running. Choice 1 releases resources, 3 exits to the menu,
                // and 4 changes the game state to 3 and opens menu state 0.
                if (GameState.isKeyPressed(8192) || GameState.keyCode == 35)
                {
                    if (GameState.menuChoice == 0 || GameState.menuChoice == 2)
                    {
                        GameLogic.resetScreen();
                        Board.resetPlayer(0);
                        Board.resetPlayer(1);
                        GameState.inPlay = false;
                        GameState.timer = 0;
                        GameState.jf = false;
                        GameLogic2.resetFlags();
                        Board.playEffect(13);
                        try
                        {
                            Thread.sleep(100L);
                        }
                        catch (Exception e) { }
                        GameState.running = false;
                    } else
                    if (GameState.menuChoice == 1)
                    {
                        Board.playEffect(13);
                        GameLogic.releaseResources();
                    } else
                    if (GameState.menuChoice == 3)
                        GameState.exitToMenu();
                    else
                    if (GameState.menuChoice == 4)
                    {
                        GameLogic.changeGameState(3);
                        GameState.inPlay = false;
                        MenuController.setMenuState(0);
                    }
                } else
                if (GameState.isKeyPressed(266240))
                {
                    GameLogic.setStatus(GameState.returnOverride ? GameState.returnState : ((GameState.inPlay ? 3 : 101)));
                    Board.playEffect(12);
                } else
                if (GameState.isKeyPressed(262144))
                {
                    GameLogic.setStatus(GameState.returnOverride ? GameState.returnState : ((GameState.inPlay ? 3 : 101)));
                    Board.playEffect(12);
                }
                // The highlight value is recomputed on every call, whether or not a key was
                // handled.
                GameState.highlight = GameLogic2.measureText(1, 16, GameState.highlight, 2, true);
                break;

            case 756:
                if (GameState.keyCode == 35 || GameState.isKeyPressed(256))
                {
                    Board.playEffect(13);
                    // Outside the final stage, confirming rebuilds the board from the current
                    // ranks. In the final stage it only advances the round and prepares it.
                    if (!GameState.finalStage)
                    {
                        // The ranks are copied before they are rewritten below, so the sort that
                        // follows orders the opponents by the ranks they had on entry.
                        int oppo_card_rank[] = new int[GameState.opponentRanks.length];
                        System.arraycopy(GameState.opponentRanks, 0, oppo_card_rank, 0, GameState.opponentRanks.length);
                        byte oppo_proper_ind[] = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9,
                            10, 11, 12, 13, 14, 15, 16, 17 };
                        // Each occupied opponent slot gets the index in rankOrder of the card it
                        // holds. An empty slot (-1) gets rank 100.
                        for (int l1 = 0; l1 < GameState.opponentSlots.length; l1++)
                            if (GameState.opponentSlots[l1] != -1)
                            {
                                for (int l = 0; l < GameState.rankOrder.length; l++)
                                    if (GameState.rankOrder[l] == GameState.slots[GameState.opponentSlots[l1]])
                                    {
                                        GameState.opponentRanks[l1] = l;
                                        break;
                                    }

                            } else
                            {
                                GameState.opponentRanks[l1] = 100;
                            }

                        // This exchange sort puts the entries in ascending order of the copied
                        // ranks. It swaps opponentSlots, opponentRanks and the index table
                        // together so that position l1 refers to the same opponent in all of them.
                        for (int l1 = 0; l1 < GameState.opponentSlots.length; l1++)
                        {
                            for (int i2 = l1 + 1; i2 < GameState.opponentSlots.length; i2++)
                                if (oppo_card_rank[l1] > oppo_card_rank[i2])
                                {
                                    int s1 = oppo_card_rank[l1];
                                    oppo_card_rank[l1] = oppo_card_rank[i2];
                                    oppo_card_rank[i2] = (byte)s1;
                                    s1 = oppo_proper_ind[l1];
                                    oppo_proper_ind[l1] = oppo_proper_ind[i2];
                                    oppo_proper_ind[i2] = (byte)s1;
                                    s1 = GameState.opponentSlots[l1];
                                    GameState.opponentSlots[l1] = GameState.opponentSlots[i2];
                                    GameState.opponentSlots[i2] = (byte)s1;
                                    s1 = GameState.opponentRanks[l1];
                                    GameState.opponentRanks[l1] = GameState.opponentRanks[i2];
                                    GameState.opponentRanks[i2] = (byte)s1;
                                }

                        }

                        // The pool of values to redeal is rankOrder[0] and rankOrder[1] followed
                        // by the card of every occupied opponent slot, in sorted order. The
                        // player's card is saved first so its new slot can be found once the slots
                        // have been cleared.
                        GameState.slotCount = 16;
                        int tmp_mem[] = new int[GameState.slotCount];
                        int tmp_cnt = 0;
                        short tmp_h_card = GameState.slots[GameState.playerSlots[0]];
                        tmp_mem[tmp_cnt++] = GameState.rankOrder[0];
                        tmp_mem[tmp_cnt++] = GameState.rankOrder[1];
                        for (int l1 = 0; l1 < GameState.opponentSlots.length; l1++)
                            if (GameState.opponentSlots[l1] != -1)
                                tmp_mem[tmp_cnt++] = GameState.slots[GameState.opponentSlots[l1]];

                        // Every slot is cleared to -1. This matters because the random placement
                        // below treats -1 as a free slot.
                        for (int l1 = 0; l1 < GameState.slots.length; l1++)
                            GameState.slots[l1] = -1;

                        // Redeal: the first four cards go to every fourth slot, the next four
                        // to the slots right after those, the rest to random free slots
                        for (int l1 = 0; l1 < GameState.slotCount; l1++)
                            if (l1 < 4)
                            {
                                // The first four values (tmp_mem[0..3]) go to slots 0, 4, 8 and 12
                                // in random order. A draw is repeated whenever that value already
                                // sits in an earlier multiple-of-4 slot. This depends on the four
                                // values being distinct.
                                do
                                {
                                    boolean ok = false;
                                    int j_ind = ScreenRenderer.randomRange(0, 3);
                                    for (int k1 = 0; k1 <= l1; k1++)
                                        if (GameState.slots[k1 * 4] == tmp_mem[j_ind])
                                        {
                                            ok = true;
                                            break;
                                        }

                                    if (ok)
                                        continue;
                                    GameState.slots[l1 * 4] = (short)tmp_mem[j_ind];
                                    break;
                                } while (true);
                            } else
                            if (l1 < 8)
                            {
                                // The next four values (tmp_mem[4..7]) are shuffled the same way
                                // into slots 1, 5, 9 and 13. For l1 = 6, the slot filled is
                                // (6-4)*4+1 = 9.
                                do
                                {
                                    boolean ok = false;
                                    int j_ind = ScreenRenderer.randomRange(4, 7);
                                    for (int k1 = 0; k1 < l1 - 4; k1++)
                                        if (GameState.slots[k1 * 4 + 1] == tmp_mem[j_ind])
                                        {
                                            ok = true;
                                            break;
                                        }

                                    if (ok)
                                        continue;
                                    GameState.slots[(l1 - 4) * 4 + 1] = (short)tmp_mem[j_ind];
                                    break;
                                } while (true);
                            } else
                            {
                                // Each remaining value goes to a randomly drawn slot, with redraws
                                // until a free (-1) slot comes up, so no earlier placement is
                                // overwritten.
                                int j_ind;
                                do
                                {
                                    j_ind = ScreenRenderer.randomRange(0, GameState.slotCount - 1);
                                } while (GameState.slots[j_ind] != -1);
                                GameState.slots[j_ind] = (short)tmp_mem[l1];
                            }

                        // The player's saved card value is looked up in its new position, which
                        // then becomes playerSlots[0] and currentSlot.
                        for (int l1 = 0; l1 < GameState.slotCount; l1++)
                            if (GameState.slots[l1] == tmp_h_card)
                            {
                                GameState.playerSlots[0] = l1;
                                GameState.currentSlot = l1;
                                break;
                            }

                        // The round is set from the current stage's pair of table entries. For
                        // example, entries 8 and 2 give (8/2 - 1) * 2 + 1 = 7.
                        GameState.round = (GameState.stageTable[2 * GameState.stageIndex] / GameState.stageTable[2 * GameState.stageIndex + 1] - 1) * 2 + 1;
                        Board.updateCardPositions();
                        Board.updateScores();
                        Board.updateDisplay();
                        GameLogic2.fillTilePattern();
                        // Both the scores and the bonuses of row 0 are zeroed after the redeal.
                        for (int l1 = 0; l1 < GameState.scores[0].length; l1++)
                        {
                            GameState.scores[0][l1] = 0;
                            GameState.bonuses[0][l1] = 0;
                        }

                        // An automatic save happens only in mode 8 with autoSave set, and never
                        // during a replay. It uses the plain name, so saveType 6 writes "cl_sav6".
                        if (!GameState.replay && GameState.gameMode == 8 && GameState.autoSave)
                            Board.transferGame(true, (new StringBuffer()).append("cl_sav").append(GameState.saveType).toString());
                        GameLogic.setStatus(751);
                        // The row is derived from the slot with four slots per row, so slot 9 is
                        // in row 2.
                        GameState.currentRow = GameState.currentSlot / 4;
                    } else
                    {
                        GameState.round++;
                        GameLogic2.prepareRound();
                    }
                }
                break;

            case 757:
                if (GameState.keyCode == 35 || GameState.isKeyPressed(256))
                {
                    Board.playEffect(13);
                    GameLogic.setStatus(758);
                }
                break;

            // States 757 and 758 are two successive confirm screens that lead back to status 101.
            case 758:
                if (GameState.keyCode == 35 || GameState.isKeyPressed(256))
                {
                    Board.playEffect(13);
                    GameLogic.setStatus(101);
                }
                break;

            case 760:
                if (GameState.keyCode == 35 || GameState.isKeyPressed(256))
                {
                    Board.playEffect(13);
                    // After the selection is restored, the value of playerSlots[0] is written into
                    // the current slot. The stage index is also reset to 0 before the state
                    // returns to 751.
                    GameState.restoreSelection();
                    GameState.slots[GameState.currentSlot] = (short)GameState.playerSlots[0];
                    GameState.stageIndex = 0;
                    GameLogic.setStatus(751);
                    // Here the row is derived with six slots per row, so slot 9 gives row 1.
                    GameState.currentRow = GameState.currentSlot / 6;
                } else
                {
                    if (GameState.isKeyPressed(4096))
                        return;
                }
                break;

            case 761:
                if (GameState.keyCode == 35 || GameState.isKeyPressed(256))
                {
                    Board.playEffect(13);
                    GameState.stageComplete = true;
                    // Tile counts are updated only while the round is below the value computed by
                    // the stage formula used in state 756. For example, with entries 8 and 2 that
                    // limit is 7.
                    if (GameState.round < (GameState.stageTable[2 * GameState.stageIndex] / GameState.stageTable[2 * GameState.stageIndex + 1] - 1) * 2 + 1)
                        GameLogic2.updateTileCounts();
                    GameLogic2.fillTilePattern();
                    ScreenRenderer.arrangeRound();
                    // This auto-save follows the same conditions and uses the same record name as
                    // the one in state 756, after which the state moves to 24.
                    if (!GameState.replay && GameState.gameMode == 8 && GameState.autoSave)
                        Board.transferGame(true, (new StringBuffer()).append("cl_sav").append(GameState.saveType).toString());
                    GameLogic.setStatus(24);
                }
                break;

            default:
                // Every state code not listed above is handled by dispatchState with the current
                // state.
                dispatchState(GameState.state);
                break;
        }
    }

/**
 * Runs one input pass for the selection board. When screenState is 103 it reads the pressed keys
 * and lastKeyCode, moves a cursor over GameState.cellGrid, reorders or shuffles the slot list, and
 * picks the next status; any other screen state goes to updateMenuInput. All state lives in static
 * GameState fields, so the class keeps nothing itself and every branch works by reading and
 * writing those fields and calling DealEngine, GameLogic, GameLogic2 and ScreenController. The
 * order of tests matters: for game modes 1, 2, 4 and 8 the list toggle and list confirm run first,
 * then a back, move, page or pick key is handled, or for a confirm key the current cell is chosen.
 * A pendingEffect flag set by some branches is handled after the switch, so branches that break
 * still reach it while those that return skip it.
 */

    /**
     * Called once per input pass with no arguments; it reads the key state through
     * GameState.isKeyPressed and GameState.lastKeyCode and writes its results back into GameState.
     */
    static void handleBoardInput() {
        // Only state 103 is handled inline; every other value falls to the default branch, and
        // both paths end at the shared pendingEffect check below the switch.
        switch (GameState.screenState) {
            case 103:
                // The list toggle and list confirm apply only in game modes 1, 2, 4 and 8; other
                // modes skip straight to the key dispatch below.
                if (    GameState.gameMode == 1
                     || GameState.gameMode == 2
                     || GameState.gameMode == 4
                     || GameState.gameMode == 8 ) {
                    
                    // Key code 35 toggles reorder mode, but only outside team selection, outside
                    // list types 0, 2, 5 and 6, and never in game mode 8.
                    if (GameState.lastKeyCode == 35 && !GameState.teamSelect && GameState.listType != 5 && GameState.listType != 0 && GameState.listType != 6 && GameState.listType != 2 && GameState.gameMode != 8) {
                        DealEngine.openScreen(13);
                        GameState.needsRepaint = true;
                        GameState.reorderMode = !GameState.reorderMode;
                        // slideOffset is reset to 320 each time the mode flips.
                        GameState.slideOffset = 320;
                        // The cell under the grid cursor is pushed into slot 0 before the toggle's
                        // other effects, so the shown value matches the cursor whichever way the
                        // mode went.
                        DealEngine.applyValue(0, GameState.cellGrid[GameState.cursorRow][GameState.cursorCol], 0);
                        
                        // Turning reorder on starts from a clean state: no swap is waiting,
                        // swapSource uses -1 for "no source", and the list position goes back to
                        // its first row and column.
                        if (GameState.reorderMode == true) {
                            GameState.swapPending = false;
                            GameState.swapSource = -1;
                            
                            if (GameState.gameMode == 4) {
                                // Game mode 4 starts the list at row 7; every other mode starts at
                                // row 0.
                                GameState.listRow = 7;
                            } else {
                                GameState.listRow = 0;
                            }
                            GameState.listCursor = (GameState.listColumn = 0);
                        }
                        
                        // Keys are cleared only when the toggle actually ran, and this happens
                        // before the confirm test on the next condition reads them.
                        GameState.clearKeys();
                    }
                    
                    // Confirm test: key code 35 for any list type except 11, or key 256 for
                    // team-select list 1, list 0, list 2 while lockedOrder is off, list 6 or list
                    // 11. The && binds tighter than ||, so the 35 test and the 256 test are
                    // separate alternatives.
                    if (GameState.lastKeyCode == 35 && GameState.listType != 11 || GameState.isKeyPressed(256) && (GameState.listType == 1 && GameState.teamSelect || GameState.listType == 0 || GameState.listType == 2 && !GameState.lockedOrder || GameState.listType == 6 || GameState.listType == 11)) {

                        // a locked cell ignores the key
                        if (ScreenController.isLocked(GameState.cellGrid[GameState.cursorRow][GameState.cursorCol]) == true) {
                            GameState.hintTimer = 0;
                            // break leaves the whole switch, so the pendingEffect check after it
                            // still runs.
                            break;
                        }
                        DealEngine.openScreen(13);
                        GameState.needsRepaint = true;
                        
                        // List 0 deals 32 items without shuffling. In team selection it resets the
                        // team slots, stats, items and cursor and goes to status 21; otherwise
                        // listType is 0, so the ternary always gives 111.
                        if (GameState.listType == 0) {
                            DealEngine.prepareDeal(false, 32);
                            
                            if (GameState.teamSelect) {
                                GameState.resetTeamSlots();
                                GameState.resetTeamStats();
                                GameState.resetTeamItems();
                                GameState.resetTeamCursor();
                                GameLogic.setStatus(21);
                                break;
                            }
                            GameLogic.setStatus(GameState.listType <= 3 ? 111 : 122);
                            break;
                        }
                        // List 6 deals 56 items; since listType is 6, the ternary's second test
                        // holds and the status is always 111.
                        if (GameState.listType == 6) {
                            DealEngine.prepareDeal(false, 56);
                            GameLogic.setStatus(GameState.listType <= 3 || GameState.listType >= 6 ? 111 : 122);
                            break;
                        }
                        // Team-select list 1 deals 24 items, and because listType is 1 the status
                        // is always 111.
                        if (GameState.listType == 1 && GameState.teamSelect) {
                            DealEngine.prepareDeal(false, 24);
                            GameLogic.setStatus(GameState.listType <= 3 ? 111 : 122);
                            break;
                        }
                        // List 11 rebuilds a fixed list of 54 entries from defaultSlotIds and
                        // finds where selectedIds[0] sits in it.
                        if (GameState.listType == 11) {
                            GameState.lineupMode = 0;
                            // pageIndex is one less than the 8-column block of the cursor, with
                            // block 0 kept at 0. For example, cursorCol 5 gives block 0 and page
                            // 0, and cursorCol 20 gives block 2 and page 1.
                            GameState.pageIndex = GameState.cursorCol / 8 == 0 ? 0 : GameState.cursorCol / 8 - 1;
                            GameState.itemCount = 54;
                            
                            for (int i = 0; i < GameState.itemCount; ++i) {
                                GameState.slotIds[i] = (short) GameState.defaultSlotIds[i];
                            }
                            
                            // The search stops at the first slot equal to selectedIds[0]. If
                            // nothing matches, selectedSlot keeps whatever value it had before.
                            for (int i = 0; i < GameState.itemCount; ++i) {
                                if (GameState.slotIds[i] == GameState.selectedIds[0]) {
                                    GameState.selectedSlot = i;
                                    break;
                                }
                            }
                            
                            // -2 is the "no slot" marker. When it is still present, an error text
                            // is set and the method returns, which also skips the pendingEffect
                            // handling at the end.
                            if (GameState.selectedSlot == -2) {
                                GameState.errorText = GameState.getText(283);
                                return;
                            }
                            
                            // After status 760, list 11 fails the next test and goes to the else
                            // branch, where selectedIds[0] is overwritten with the found index in
                            // place of the id searched for, and the status switch there does
                            // nothing for type 11.
                            GameLogic.setStatus(760);
                        }
                        
                        // This branch runs while the shuffle count has not reached itemCount, that
                        // is, while the list is still being filled or reordered.
                        if (GameState.shuffleCount != GameState.itemCount && GameState.listType != 11) {
                            // List 2 with an unlocked order builds the list straight from the grid
                            // instead of dealing at random.
                            if (GameState.listType == 2 && !GameState.lockedOrder) {
                                int k = 0;
                                int l = 0;
                                
                                // copy the first two grid rows into the slot list
                                for (int i1 = GameState.colMin; i1 <= GameState.colMax; k++) {
                                    GameState.slotIds[k] = GameState.cellGrid[l][i1];
                                    i1++;
                                    if (i1 <= GameState.colMax) {
                                        continue;
                                    }
                                    l++;
                                    i1 = GameState.colMin;
                                    
                                    if (l == 2) {
                                        break;
                                    }
                                }
                                
                                // The cursor's cell is turned into a flat slot index, with 8 slots
                                // per row. For example, row 1 at colMin + 3 gives 8 + 3 = 11.
                                GameState.selectedSlot = (short) (GameState.cursorRow * 8 + (GameState.cursorCol - GameState.colMin));
                                DealEngine.initSlotIds();
                                DealEngine.buildItemNames();
                                // Setting shuffleCount to itemCount marks the list as complete, so
                                // the next confirm takes the commit branch below and the frame at
                                // the end of this block is drawn.
                                GameState.shuffleCount = GameState.itemCount;
                            } else {
                                // The first press in random mode (count 0, no reorder, no pending
                                // swap) picks a random starting slot in 0..itemCount-1 and starts
                                // the count at 1.
                                if (GameState.shuffleCount == 0 && !GameState.reorderMode && !GameState.swapPending) {
                                    if (GameState.listType == 5) {
                                        
                                    }
                                    
                                    GameState.selectedSlot = ScreenRenderer.randomRange(0, GameState.itemCount - 1);
                                    GameState.shuffleCount++;
                                }
                                
                                int j = 0;
                                int j1;
                                // For list 2 the values 34 and 22 are placed in opposite halves of
                                // the first 16 slots: j1 picks half 0 (slots 0..7) or half 1
                                // (slots 8..15) for 34, and 22 goes into the other half.
                                if (GameState.listType == 2) {
                                    j1 = ScreenRenderer.randomRange(0, 1);
                                    
                                    // When the selected slot already holds 34, no new 34 is placed
                                    // and j1 is forced to 0, so 22 lands in slots 8..15. The >= 0
                                    // test keeps a negative selectedSlot from being used as an
                                    // index.
                                    if (GameState.selectedSlot >= 0 && GameState.slotIds[GameState.selectedSlot] == 34) {
                                        j1 = 0;
                                    } else {
                                        int i3;
                                        if (j1 == 0) {
                                            i3 = ScreenRenderer.randomRange(0, 7);
                                        } else {
                                            i3 = ScreenRenderer.randomRange(8, 15);
                                        }
                                        GameState.slotIds[i3] = 34;
                                    }
                                    
                                    // 22 is placed only when the selected slot does not already
                                    // hold it. With j1 = 1 it goes into slots 0..7; otherwise it
                                    // goes into 8..15.
                                    if (GameState.selectedSlot < 0 || GameState.slotIds[GameState.selectedSlot] != 22) {
                                        int k3;
                                        if (j1 == 1) {
                                            k3 = ScreenRenderer.randomRange(0, 7);
                                        } else {
                                            k3 = ScreenRenderer.randomRange(8, 15);
                                        }
                                        GameState.slotIds[k3] = 22;
                                    }
                                }
                                
                                // Any -2 marker left at this point is replaced by a random index,
                                // so the applyValue call after the deal always reads a slot in
                                // 0..itemCount-1.
                                if (GameState.selectedSlot == -2) {
                                    GameState.selectedSlot = ScreenRenderer.randomRange(0, GameState.itemCount - 1);
                                }
                                
                                // The deal runs with shuffling on over the whole itemCount.
                                DealEngine.prepareDeal(true, GameState.itemCount);
                            }
                            
                            // Both branches end by pushing the selected slot's value into player
                            // slot 0 and clearing swapSource. selectedSlot must be a valid index
                            // into slotIds here.
                            DealEngine.applyValue(0, GameState.slotIds[GameState.selectedSlot], 0);
                            GameState.swapSource = -1;
                            
                            // Reorder mode is forced on after a build or deal, so the next
                            // navigation moves within the list rather than over the grid.
                            if (!GameState.reorderMode) {
                                GameState.reorderMode = true;
                            }
                        } else {
                            // Commit branch: the finished selection is stored, then list types 0
                            // to 3, 6 and 7 go to status 111, types 4 and 5 go to status 122, and
                            // any other type leaves the status unchanged.
                            GameState.selectedIds[0] = GameState.selectedSlot;
                            
                            switch (GameState.listType) {
                                case 0:
                                case 1:
                                case 2:
                                case 3:
                                    GameLogic.setStatus(111);
                                    break;
                                case 4:
                                case 5:
                                    GameLogic.setStatus(122);
                                    break;
                                case 6:
                                case 7:
                                    GameLogic.setStatus(111);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    
                    // Once the list is complete, a frame is drawn over the board on every pass for
                    // all list types except 11.
                    if (GameState.shuffleCount == GameState.itemCount && GameState.listType != 11) {
                        GameState.display.overlay.drawFrame(GameState.graphics,
                                                            12,
                                                            0,
                                                            19,
                                                            240,
                                                            0,
                                                            0);
                    }
                }
                
                // This runs unless a confirm is held: the else branch below runs when key 256 or
                // key 8192 is pressed, or key code 35 arrives in game modes 6, 7, 8 or 10, play
                // modes 2 or 6, or a tournament. Otherwise the back, move, page and pick keys are
                // tested in that order.
                if (!GameState.isKeyPressed(256) && (!GameState.isKeyPressed(8192) || GameState.gameMode != 0) && !GameState.isKeyPressed(8192) && (GameState.lastKeyCode != 35 || GameState.gameMode != 6 && GameState.gameMode != 7 && GameState.gameMode != 8 && GameState.playMode != 2 && GameState.playMode != 6 && !GameState.tournament && GameState.gameMode != 10)) {
                    // Key 4096 backs out. The destination is chosen by the first flag that
                    // matches: team selection, then quickSelect, then a second player, then
                    // doubles, then the edit and play-mode cases.
                    if (GameState.isKeyPressed(4096)) {
                        GameState.needsRepaint = true;
                        if (GameState.teamSelect) {
                            GameState.listRow = 0;
                            
                            // returnFlag is consumed here, so a second back from team selection
                            // goes to 102 instead of 101.
                            if (GameState.returnFlag) {
                                GameState.returnFlag = false;
                                GameLogic.setStatus(101);
                            } else {
                                GameLogic.setStatus(102);
                            }
                        } else if (GameState.quickSelect) {
                            GameLogic.setStatus(101);
                        } else if (GameState.playerIndex > 0) {
                            // With two players, going back returns control to the previous player
                            // and restores that player's saved cursor. savedCursors holds row and
                            // column pairs: [0],[1] for player 0 and [2],[3] for player 1.
                            GameState.playerIndex--;
                            GameState.cursorRow = GameState.savedCursors[GameState.playerIndex * 2];
                            GameState.cursorCol = GameState.savedCursors[GameState.playerIndex * 2 + 1];
                            DealEngine.applyValue(GameState.playerIndex, GameState.cellGrid[GameState.cursorRow][GameState.cursorCol], 0);
                        } else if (GameState.doublesActive && GameState.doublesEnabled) {
                            // Backing out of doubles turns both doubles flags off together.
                            GameState.doublesEnabled = (GameState.doublesActive = false);
                            GameLogic.setStatus(101);
                        } else if (GameState.playMode != 2 && GameState.playMode != 6 && !GameState.tournament) {
                            if (GameState.gameMode == 7) {
                                if (GameState.previousScreen == 364) {
                                    GameLogic.setStatus(364);
                                } else {
                                    GameLogic.setStatus(367);
                                }
                            } else if (GameState.editMode) {
                                // A pending second-slot edit is abandoned: the action id and step
                                // are reset before returning to status 301.
                                if (GameState.secondSlot) {
                                    GameState.actionId = -1;
                                    GameState.actionStep = 0;
                                    GameState.secondSlot = false;
                                    GameLogic.setStatus(301);
                                } else if (GameState.editAction >= 3) {
                                    if (GameState.previousScreen == 303 || GameState.previousScreen == 103) {
                                        GameLogic.setStatus(303);
                                    } else if (GameState.editMode) {
                                        GameLogic.setStatus(300);
                                    } else {
                                        GameLogic.setStatus(303);
                                    }
                                } else if (GameState.listType == 9) {
                                    GameLogic.setStatus(506);
                                } else if (GameState.gameMode == 10) {
                                    // Game mode 10 leaves editing altogether: it unpauses, goes to
                                    // status 15000, clears editMode, sets returnState to 2 and
                                    // puts the list row back to 0.
                                    GameState.setPaused(false);
                                    GameLogic.setStatus(15000);
                                    GameState.editMode = false;
                                    GameState.returnState = 2;
                                    GameState.listRow = 0;
                                } else if (GameState.editAction == 2 || GameState.editAction == 1) {
                                    GameLogic.setStatus(305);
                                } else {
                                    GameState.benchHidden = false;
                                    GameLogic.setStatus(300);
                                }
                            } else {
                                // Outside edit mode, back leads to 101 in game mode 0 and to 102
                                // in any other mode.
                                GameLogic.setStatus(GameState.gameMode == 0 ? 101 : 102);
                                GameState.listRow = 0;
                            }
                        } else if (GameState.playMode == 6) {
                            GameLogic.setStatus(621);
                        } else {
                            GameLogic.setStatus(137);
                        }
                    } else if (ScreenController.handleNavigation(85, GameState.screenState == 103)) {
                        // In edit mode, with the item slot on and the cursor in column 112, key 17
                        // ends the pass at once with no move, and the return also skips the
                        // pendingEffect handling.
                        if (GameState.editMode && GameState.itemSlotEnabled && GameState.cursorCol == 112 && GameState.isKeyPressed(17)) {
                            return;
                        }
                        
                        // Keys are cleared at the start of a move in game mode 0 or for list 0, so
                        // a held key does not repeat within the same pass.
                        if (GameState.gameMode == 0 || GameState.listType == 0) {
                            GameState.clearKeys();
                        }
                        
                        if (GameState.reorderMode == true) {
                            // In reorder mode, list types 0 to 3 and 6 and up use a grid of rows.
                            // The new row comes from GameLogic2.measureText with a bound of 8 for
                            // types 6 and up, or a quarter of itemCount otherwise.
                            if (GameState.listType <= 3 || GameState.listType >= 6) {
                                GameState.listRow = GameLogic2.measureText(64, 4, GameState.listRow, GameState.listType >= 6 ? 8 : GameState.itemCount >> 2, false);
                                int i1;
                                int i2;
                                int column;
                                int i3;
                                // The column bound depends on the row: 2 on row 7 for types 6 and
                                // up, 8 or 4 on row 0, and 7 or 4 on every other row, the larger
                                // value applying to types 6 and up.
                                if (GameState.listRow == 7 && GameState.listType >= 6) {
                                    i1 = 1;
                                    i2 = 16;
                                    column = GameState.listColumn;
                                    i3 = 2;
                                    GameState.listColumn = GameLogic2.measureText(i1, i2, column, i3, true);
                                } else if (GameState.listRow == 0) {
                                    GameState.listColumn = GameLogic2.measureText(1, 16, GameState.listColumn, GameState.listType >= 6 ? 8 : 4, true);
                                } else {
                                    i1 = 1;
                                    i2 = 16;
                                    column = GameState.listColumn;
                                    i3 = GameState.listType >= 6 ? 7 : 4;
                                    GameState.listColumn = GameLogic2.measureText(i1, i2, column, i3, true);
                                }
                                
                                // The flat list cursor is the row times the row width (8 or 4)
                                // plus any column past 3. For example, type 1, row 2 and column 5
                                // give 2*4 + 2 = 10, while column 3 or less adds nothing.
                                GameState.listCursor = GameState.listRow * (GameState.listType >= 6 ? 8 : 4) + (GameState.listColumn > 3 ? GameState.listColumn - 3 : 0);
                            } else if (GameState.listType == 5) {
                                if (GameState.isKeyPressed(68)) {
                                    GameState.listRow = 0;
                                }
                                if (GameState.isKeyPressed(1) && GameState.listCursor == GameState.listColumn) {
                                    // Stepping back from 0 wraps to the group's last entry. For
                                    // example, a group size of 5 sends cursor 0 to 4.
                                    GameState.listCursor--;
                                    if (GameState.listCursor < 0) {
                                        GameState.listCursor = GameState.groupSizes[GameState.groupIndex] - 1;
                                    }
                                } else if (GameState.isKeyPressed(16) && (GameState.listCursor == GameState.listColumn - 3 || GameState.listCursor == GameState.groupSizes[GameState.groupIndex] + GameState.listColumn - 3)) {
                                    // Stepping forward past the last entry wraps to 0. The two
                                    // equality tests allow the step only when the cursor sits at
                                    // one of the two positions tied to the current column.
                                    GameState.listCursor++;
                                    if (GameState.listCursor > GameState.groupSizes[GameState.groupIndex] - 1) {
                                        GameState.listCursor = 0;
                                    }
                                }
                                GameState.listColumn = GameLogic2.measureText(1, 16, GameState.listColumn, GameState.groupSizes[GameState.groupIndex], true);
                            } else {
                                // Other list types (type 4) use two rows, each holding half of
                                // itemCount. For example, with itemCount 16 each row holds 8
                                // entries.
                                GameState.listRow = GameLogic2.measureText(64, 4, GameState.listRow, 2, true);
                                if (GameState.isKeyPressed(68)) {
                                    // Key 68 moves the cursor to the same offset on the new row.
                                    // For example, with itemCount 16, row 1 and cursor 3, the
                                    // result is 8 + 3 = 11.
                                    GameState.listCursor = GameState.listRow * (GameState.itemCount >> 1) + GameState.listCursor % (GameState.itemCount >> 1);
                                }
                                // Stepping back below the row's first entry wraps to its last
                                // entry. For example, with itemCount 16 on row 1, cursor 7 becomes
                                // 15.
                                if (GameState.isKeyPressed(1) && GameState.listCursor == GameState.listColumn + GameState.listRow * (GameState.itemCount >> 1)) {
                                    GameState.listCursor--;
                                    if (GameState.listCursor < GameState.listRow * (GameState.itemCount >> 1)) {
                                        GameState.listCursor = (GameState.listRow + 1) * (GameState.itemCount >> 1) - 1;
                                    }
                                } else if (GameState.isKeyPressed(16) && (GameState.listCursor == GameState.listColumn + GameState.listRow * (GameState.itemCount >> 1) - 6 || GameState.listCursor == GameState.listColumn + GameState.listRow * (GameState.itemCount >> 1) + 10)) {
                                    GameState.listCursor++;
                                    if (GameState.listCursor > (GameState.listRow + 1) * (GameState.itemCount >> 1) - 1) {
                                        GameState.listCursor = GameState.listRow * (GameState.itemCount >> 1);
                                    }
                                }
                                GameState.listColumn = GameLogic2.measureText(1, 16, GameState.listColumn, GameState.itemCount >> 1, true);
                            }
                        } else if (GameState.playerIndex < 2) {
                            GameState.needsRepaint = true;
                            
                            // Key 4 moves one column right, wrapping from colMax back to colMin.
                            if (GameState.isKeyPressed(4)) {
                                // i1 keeps the starting row, so the empty-cell search below can go
                                // back to it after climbing to row 0 on a new page.
                                int i1 = GameState.cursorRow;
                                if (GameState.wrapRows) {
                                    if (GameState.listType == 5) {
                                        // With wrapping rows, list 5 jumps from the block end to
                                        // colMax - 8 on row 0 so that the increment lands on the
                                        // last block. For example, colMax 135 gives 127, and the
                                        // increment then gives 128.
                                        if (GameState.cursorCol == GameState.colMin + 7 || GameState.cursorCol > GameState.colMax - 8) {
                                            GameState.cursorCol = GameState.colMax - 8;
                                            GameState.cursorRow = 0;
                                        }
                                    } else if (GameState.listType == 3 && GameState.cursorCol >= 111) {
                                        GameState.cursorCol = GameState.colMax - 8;
                                        GameState.cursorRow = 0;
                                        GameState.pageStart = GameState.cursorCol + 1;
                                    }
                                }
                                GameState.cursorCol++;
                                if (GameState.cursorCol > GameState.colMax) {
                                    GameState.cursorCol = GameState.colMin;
                                }
                                
                                // The cursor moves to the next page when the new cell is empty or
                                // the column starts a new 8-block. The block test is skipped when
                                // rows wrap for list 5, or for list 3 at column 128.
                                if (GameState.cellGrid[GameState.cursorRow][GameState.cursorCol] == -1 || GameState.cursorCol % 8 == 0 && ((GameState.listType != 3 || GameState.cursorCol != 128) && GameState.listType != 5 || !GameState.wrapRows)) {
                                    // pageStart advances by a whole block and wraps back to colMin
                                    // once it passes colMax; pickRandomCell then runs for the new
                                    // page.
                                    GameState.pageStart += 8;
                                    if (GameState.pageStart > GameState.colMax) {
                                        GameState.pageStart = GameState.colMin;
                                    }
                                    GameState.cursorCol = GameState.pageStart;
                                    GameLogic.pickRandomCell();
                                }
                                // In edit mode with action 0 and the item slot on, column 112 is
                                // always used on row 0.
                                if (GameState.editMode && GameState.editAction == 0 && GameState.itemSlotEnabled && GameState.cursorCol == 112) {
                                    GameState.cursorRow = 0;
                                }
                                // While the cell is empty, the cursor climbs one row at a time. On
                                // row 0 it moves to the next page instead and goes back to the
                                // starting row, then tries that page's first column.
                                while (GameState.cellGrid[GameState.cursorRow][GameState.cursorCol] == -1) {
                                    if (GameState.cursorRow == 0) {
                                        GameState.pageStart += 8;
                                        if (GameState.pageStart > GameState.colMax) {
                                            GameState.pageStart = GameState.colMin;
                                        }
                                        GameState.cursorRow = i1;
                                    } else {
                                        GameState.cursorRow--;
                                    }
                                    GameState.cursorCol = GameState.pageStart;
                                }
                                // When the bench is hidden, column 112 is swapped for 40. When an
                                // extra panel is present, column 104 is swapped for 112.
                                if (GameState.benchHidden && GameState.cursorCol == 112) {
                                    GameState.cursorCol = 40;
                                }
                                if (GameState.extraPanel != null && GameState.cursorCol == 104) {
                                    GameState.cursorCol = 112;
                                }
                            } else if (GameState.isKeyPressed(64)) {
                                int i1 = GameState.cursorRow;
                                if (GameState.wrapRows) {
                                    if (GameState.listType == 5) {
                                        // List 5 with wrapping rows: column 128 is sent to colMin
                                        // + 8 so the decrement gives colMin + 7, and colMin is
                                        // raised by one so the decrement leaves it at colMin.
                                        if (GameState.cursorCol == 128) {
                                            GameState.cursorCol = GameState.colMin + 8;
                                        }
                                        if (GameState.cursorCol == GameState.colMin) {
                                            GameState.cursorCol++;
                                        }
                                    } else if (GameState.listType == 3) {
                                        // List 3 with wrapping rows: any column past 111 becomes
                                        // 112 on row 0 with pageStart at 104, so the decrement
                                        // gives 111. At colMin the cursor goes to row 0 and stays
                                        // at colMin after the decrement.
                                        if (GameState.cursorCol > 111) {
                                            GameState.cursorCol = 112;
                                            GameState.cursorRow = 0;
                                            GameState.pageStart = GameState.cursorCol - 8;
                                        } else if (GameState.cursorCol == GameState.colMin) {
                                            GameState.cursorRow = 0;
                                            GameState.cursorCol++;
                                        }
                                    }
                                }
                                GameState.cursorCol--;
                                if (GameState.cursorCol < GameState.colMin) {
                                    GameState.cursorCol = GameState.colMax;
                                }
                                if (GameState.editMode && GameState.editAction == 0 && GameState.itemSlotEnabled && GameState.cursorCol == 112) {
                                    GameState.pageStart = 112;
                                    GameState.cursorRow = 0;
                                }
                                
                                // A column one before a multiple of 8 (for example 7 or 15) means
                                // the cursor crossed back into the previous block. As on the
                                // right, list 5 and list 3 at column 111 are exempt when rows
                                // wrap.
                                if (GameState.cellGrid[GameState.cursorRow][GameState.cursorCol] == -1 || (GameState.cursorCol + 1) % 8 == 0 && ((GameState.listType != 3 || GameState.cursorCol != 111) && GameState.listType != 5 || !GameState.wrapRows)) {
                                    // pageStart goes back one block and wraps to the last block,
                                    // colMax - 7, when it falls below colMin.
                                    GameState.pageStart -= 8;
                                    if (GameState.pageStart < GameState.colMin) {
                                        GameState.pageStart = GameState.colMax - 7;
                                    }
                                    GameState.cursorCol = GameState.pageStart;
                                    
                                    while (GameState.cellGrid[GameState.cursorRow][GameState.cursorCol] == -1) {
                                        if (GameState.cursorRow == 0) {
                                            GameState.pageStart -= 8;
                                            if (GameState.pageStart < GameState.colMin) {
                                                GameState.pageStart = GameState.colMax - 7;
                                            }
                                            GameState.cursorRow = i1;
                                        } else {
                                            GameState.cursorRow--;
                                        }
                                        GameState.cursorCol = GameState.pageStart;
                                    }
                                    // move to the last filled cell of the page
                                    int i2 = 0;
                                    for (int i3 = 0; i3 < 8; i3++) {
                                        if (GameState.cellGrid[GameState.cursorRow][GameState.pageStart + i3] != -1) {
                                            i2++;
                                        }
                                    }
                                    GameState.cursorCol = GameState.pageStart + i2 - 1;
                                    GameLogic.pickRandomCell();
                                }
                                // The remaps here differ from the rightward ones: a hidden bench
                                // turns 112 into 104, and an extra panel turns 111 into 103.
                                if (GameState.benchHidden && GameState.cursorCol == 112) {
                                    GameState.cursorCol = 104;
                                }
                                if (GameState.extraPanel != null && GameState.cursorCol == 111) {
                                    GameState.cursorCol = 103;
                                }
                            } else if (GameState.isKeyPressed(1)) {
                                int i1 = 0;
                                for (int i2 = 0; i2 < 4; i2++) {
                                    if (GameState.cellGrid[GameState.rowStart + i2][GameState.cursorCol] != -1) {
                                        i1++;
                                    }
                                }
                                if (--GameState.cursorRow - GameState.rowStart < 0) {
                                    GameState.cursorRow = GameState.rowStart + i1 - 1;
                                }
                            } else if (GameState.isKeyPressed(16)) {
                                int i1 = 0;
                                for (int i2 = 0; i2 < 4; i2++) {
                                    if (GameState.cellGrid[GameState.rowStart + i2][GameState.cursorCol] != -1) {
                                        i1++;
                                    }
                                }
                                if (++GameState.cursorRow - GameState.rowStart > i1 - 1) {
                                    GameState.cursorRow = GameState.rowStart;
                                }
                            }
                            // After any move, the new cell's value goes to the slot the flags
                            // choose, and is also kept in selectedIds: slot 1 for a second-slot
                            // edit, slot 0 for quickSelect, otherwise the current player's slot.
                            if (GameState.editMode && GameState.secondSlot) {
                                DealEngine.applyValue(1, GameState.cellGrid[GameState.cursorRow][GameState.cursorCol], 0);
                                GameState.selectedIds[1] = GameState.cellGrid[GameState.cursorRow][GameState.cursorCol];
                            } else if (GameState.quickSelect) {
                                DealEngine.applyValue(0, GameState.cellGrid[GameState.cursorRow][GameState.cursorCol], 0);
                                GameState.selectedIds[0] = GameState.cellGrid[GameState.cursorRow][GameState.cursorCol];
                            } else if (GameState.teamSelect && GameState.listType == 0) {
                                DealEngine.applyValue(GameState.playerIndex, GameState.altGrid[GameState.cursorRow][GameState.cursorCol], GameState.playerIndex);
                                GameState.selectedIds[GameState.playerIndex] = GameState.altGrid[GameState.cursorRow][GameState.cursorCol];
                            } else {
                                DealEngine.applyValue(GameState.playerIndex, GameState.cellGrid[GameState.cursorRow][GameState.cursorCol], GameState.playerIndex);
                                GameState.selectedIds[GameState.playerIndex] = GameState.cellGrid[GameState.cursorRow][GameState.cursorCol];
                            }
                        }
                    } else if (GameState.isKeyPressed(2097152)) {
                        if (ScreenController.isLocked(GameState.cellGrid[GameState.cursorRow][GameState.cursorCol]) == true) {
                            GameState.hintTimer = 0;
                            break;
                        }
                        DealEngine.openScreen(14);
                        
                        if (!GameState.doublesEnabled && GameState.gameMode != 2 && GameState.screenState != 103) {
                            GameState.credits -= GameState.creditStep;
                        } else if (!GameState.doublesEnabled && GameState.gameMode == 0 && GameState.screenState == 103) {
                            GameState.credits -= GameState.creditStep;
                        }
                        
                        // Only game mode 0, outside edit mode and unlocked, acts on this key.
                        // Without doubles it goes to status 22 and sets pendingEffect, which is
                        // processed after the switch.
                        if (GameState.gameMode == 0 && !GameState.editMode && !GameState.locked) {
                            if (!GameState.doublesEnabled) {
                                if (ScreenController.isLocked(GameState.cellGrid[GameState.cursorRow][GameState.cursorCol])) {
                                    break;
                                }
                                GameLogic.setStatus(22);
                                GameState.pendingEffect = true;
                            } else if (GameState.playerIndex == 0) {
                                GameState.playerIndex = 1;
                                GameState.savedCursors[0] = GameState.cursorRow;
                                GameState.savedCursors[1] = GameState.cursorCol;
                                GameState.cursorRow = GameState.savedCursors[2];
                                GameState.cursorCol = GameState.savedCursors[3];
                                DealEngine.applyValue(GameState.playerIndex, GameState.cellGrid[GameState.cursorRow][GameState.cursorCol], 0);
                            } else {
                                GameState.playerIndex = 0;
                                GameState.savedCursors[2] = GameState.cursorRow;
                                GameState.savedCursors[3] = GameState.cursorCol;
                                GameState.cursorRow = GameState.savedCursors[0];
                                GameState.cursorCol = GameState.savedCursors[1];
                                DealEngine.applyValue(GameState.playerIndex, GameState.cellGrid[GameState.cursorRow][GameState.cursorCol], 0);
                            }
                        }
                    } else if (GameState.lastKeyCode == 42) {
                        if (ScreenController.isLocked(GameState.cellGrid[GameState.cursorRow][GameState.cursorCol]) == true) {
                            GameState.hintTimer = 0;
                            break;
                        }
                        DealEngine.openScreen(14);
                        
                        if (GameState.gameMode == 0 && !GameState.locked && !GameState.editMode && !GameState.doublesEnabled) {
                            GameState.credits += GameState.creditStep;
                            
                            if (ScreenController.isLocked(GameState.cellGrid[GameState.cursorRow][GameState.cursorCol])) {
                                break;
                            }
                            GameLogic.setStatus(102);
                            GameState.pendingEffect = true;
                        } else if (GameState.doublesEnabled && GameState.doublesEnabled && GameState.doublesActive) {
                            if (GameState.playerIndex == 0) {
                                GameState.playerIndex = 1;
                                GameState.savedCursors[0] = GameState.cursorRow;
                                GameState.savedCursors[1] = GameState.cursorCol;
                                GameState.cursorRow = GameState.savedCursors[2];
                                GameState.cursorCol = GameState.savedCursors[3];
                                DealEngine.applyValue(GameState.playerIndex, GameState.cellGrid[GameState.cursorRow][GameState.cursorCol], 0);
                            } else {
                                GameState.playerIndex = 0;
                                GameState.savedCursors[2] = GameState.cursorRow;
                                GameState.savedCursors[3] = GameState.cursorCol;
                                GameState.cursorRow = GameState.savedCursors[0];
                                GameState.cursorCol = GameState.savedCursors[1];
                                DealEngine.applyValue(GameState.playerIndex, GameState.cellGrid[GameState.cursorRow][GameState.cursorCol], 0);
                            }
                        }
                    } else if (GameState.isKeyPressed(130)) {
                        if (GameState.gameMode == 0 || GameState.listType == 0) {
                            GameState.clearKeys();
                        }
                        
                        // Paging applies only when the grid is wider than one block, that is when
                        // colMax - colMin is more than 7.
                        if (GameState.playerIndex < 2 && GameState.colMax - GameState.colMin > 7) {
                            GameState.needsRepaint = true;
                            
                            if (GameState.isKeyPressed(2)) {
                                // Key 2 goes to the next block. With wrapping rows, list 5
                                // alternates between colMin and the last block, and list 3 skips
                                // from beyond 111 to colMax - 7.
                                GameState.cursorCol = GameState.pageStart + 8;
                                if (GameState.wrapRows) {
                                    if (GameState.listType == 5) {
                                        if (GameState.cursorCol >= GameState.colMax) {
                                            GameState.cursorCol = GameState.colMin;
                                        } else {
                                            GameState.cursorCol = GameState.colMax - 7;
                                        }
                                    } else if (GameState.listType == 3 && GameState.cursorCol > 111 && GameState.cursorCol < GameState.colMax - 7) {
                                        GameState.cursorCol = GameState.colMax - 7;
                                    }
                                }
                                if (GameState.cursorCol > GameState.colMax) {
                                    GameState.cursorCol = GameState.colMin;
                                }
                                GameState.cursorRow = 0;
                                // Blocks whose first cell on row 0 is empty are skipped forward,
                                // wrapping to colMin.
                                while (GameState.cellGrid[GameState.cursorRow][GameState.cursorCol] == -1) {
                                    GameState.cursorCol += 8;
                                    if (GameState.cursorCol > GameState.colMax) {
                                        GameState.cursorCol = GameState.colMin;
                                    }
                                }
                                
                                if (GameState.benchHidden && GameState.cursorCol == 112) {
                                    GameState.cursorCol = 40;
                                }
                                
                                if (GameState.extraPanel != null && GameState.cursorCol == 104) {
                                    GameState.cursorCol = 112;
                                }
                            } else if (GameState.isKeyPressed(128)) {
                                // Key 128 goes to the previous block, wrapping to colMax - 7. With
                                // wrapping rows, list 5 alternates between the last block and
                                // colMin, and list 3 is held at column 111.
                                GameState.cursorCol = GameState.pageStart - 8;
                                if (GameState.wrapRows) {
                                    if (GameState.listType == 5) {
                                        if (GameState.cursorCol < GameState.colMin) {
                                            GameState.cursorCol = GameState.colMax - 7;
                                        } else {
                                            GameState.cursorCol = GameState.colMin;
                                        }
                                    } else if (GameState.listType == 3 && GameState.cursorCol > 111) {
                                        GameState.cursorCol = 111;
                                    }
                                }
                                
                                // In edit mode with action 0 and the item slot on, paging back
                                // from 32 lands on 112 and from 112 lands on 116.
                                if (GameState.editMode && GameState.editAction == 0 && GameState.itemSlotEnabled) {
                                    if (GameState.cursorCol == 32) {
                                        GameState.cursorCol = 112;
                                    } else if (GameState.cursorCol == 112) {
                                        GameState.cursorCol = 116;
                                    }
                                }
                                if (GameState.cursorCol < GameState.colMin) {
                                    GameState.cursorCol = GameState.colMax - 7;
                                }
                                GameState.cursorRow = 0;
                                
                                // Blocks that are empty on row 0 are skipped backward; below
                                // colMin the cursor wraps to colMax - 8.
                                while (GameState.cellGrid[GameState.cursorRow][GameState.cursorCol] == -1) {
                                    GameState.cursorCol -= 8;
                                    if (GameState.cursorCol < GameState.colMin) {
                                        GameState.cursorCol = GameState.colMax - 8;
                                    }
                                }
                                
                                if (GameState.benchHidden && GameState.cursorCol == 112) {
                                    GameState.cursorCol = 104;
                                }
                                
                                if (GameState.extraPanel != null && GameState.cursorCol == 104) {
                                    GameState.cursorCol = 96;
                                }
                            }
                            
                            // rowStart and pageStart are set to the new block, so later up, down,
                            // left and right moves count from it.
                            GameState.rowStart = GameState.cursorRow;
                            GameState.pageStart = GameState.cursorCol;
                            GameLogic.pickRandomCell();
                            
                            if (GameState.secondSlot) {
                                DealEngine.applyValue(1, GameState.cellGrid[GameState.cursorRow][GameState.cursorCol], 0);
                                GameState.selectedIds[1] = GameState.cellGrid[GameState.cursorRow][GameState.cursorCol];
                            } else if (GameState.quickSelect) {
                                DealEngine.applyValue(0, GameState.cellGrid[GameState.cursorRow][GameState.cursorCol], 0);
                                GameState.selectedIds[0] = GameState.cellGrid[GameState.cursorRow][GameState.cursorCol];
                            } else {
                                DealEngine.applyValue(GameState.playerIndex, GameState.cellGrid[GameState.cursorRow][GameState.cursorCol], GameState.playerIndex);
                                GameState.selectedIds[GameState.playerIndex] = GameState.cellGrid[GameState.cursorRow][GameState.cursorCol];
                            }
                        }
                    }
                } else {
                    // Confirm branch: screen 12 is opened for a locked cell and 13 otherwise, and
                    // a locked cell then ends the pass with the hint timer reset.
                    if (ScreenController.isLocked(GameState.cellGrid[GameState.cursorRow][GameState.cursorCol]) == true) {
                        DealEngine.openScreen(12);
                    } else {
                        DealEngine.openScreen(13);
                    }
                    
                    if (ScreenController.isLocked(GameState.cellGrid[GameState.cursorRow][GameState.cursorCol]) == true) {
                        GameState.hintTimer = 0;
                        break;
                    }
                    
                    // Game mode 4 empties the last column of rows 1 to 6 in the slot list, that is
                    // slots 15, 23, 31, 39, 47 and 55.
                    if (GameState.gameMode == 4) {
                        for (int k1 = 1; k1 < 7; k1++) {
                            GameState.slotIds[k1 * 8 + 7] = -1;
                        }
                    }
                    
                    GameState.needsRepaint = true;
                    
                    // quickSelect starts a match straight away: both player slots are
                    // re-initialised, scores and tallies are zeroed, each side gets 2 lives, 5
                    // energy, 5 stamina and 0 points, 6 matches are set, and the game state
                    // changes to 6.
                    if (GameState.quickSelect && !ScreenController.isLocked(GameState.cellGrid[GameState.cursorRow][GameState.cursorCol])) {
                        GameState.quickSelect = true;
                        DealEngine.updateColors();
                        GameState.playMode = 0;
                        DealEngine.initPlayerSlot(0);
                        DealEngine.initPlayerSlot(1);
                        GameState.scoreA = (GameState.scoreB = 0);
                        GameState.winCount = (GameState.lossCount = 0);
                        GameState.drawCount = 0;
                        GameState.roundReady = (GameState.matchReady = true);
                        GameState.matchesTotal = 6;
                        GameState.roundIndex = (GameState.matchIndex = 0);
                        int[] lives = GameState.lives;
                        GameState.lives[1] = (lives[0] = 2);
                        int[] energy = GameState.energy;
                        GameState.energy[1] = (energy[0] = 5);
                        int[] stamina = GameState.stamina;
                        GameState.stamina[1] = (stamina[0] = 5);
                        MatchState.leftSide.points = 0;
                        MatchState.Tile.points = 0;
                        DealEngine.openScreen(13);
                        GameLogic.changeGameState(6);
                    } else if (GameState.gameMode != 1 && GameState.gameMode != 2 && GameState.gameMode != 4) {
                        // In edit mode with the item slot on, column 112 opens item page 0 and
                        // status 301, but only for the first slot; for the second slot error text
                        // 117 is set.
                        if (GameState.editMode && GameState.itemSlotEnabled && GameState.cursorCol == 112) {
                            if (GameState.secondSlot == false) {
                                GameState.selectedIds[0] = -1;
                                GameState.itemPage = 0;
                                ScreenRenderer.setupItemPage(GameState.itemPage);
                                GameState.editPageStart = -1;
                                GameLogic.setStatus(301);
                            } else {
                                GameState.errorText = GameState.getText(117);
                            }
                        } else if (!ScreenController.isLocked(GameState.cellGrid[GameState.cursorRow][GameState.cursorCol])) {
                            // The confirmed cursor is stored in the current player's pair in
                            // savedCursors before the pick is recorded.
                            GameState.savedCursors[GameState.playerIndex * 2] = GameState.cursorRow;
                            GameState.savedCursors[GameState.playerIndex * 2 + 1] = GameState.cursorCol;
                            
                            if (GameState.editMode && GameState.secondSlot) {
                                GameState.selectedIds[1] = GameState.cellGrid[GameState.cursorRow][GameState.cursorCol];
                            } else {
                                GameState.selectedIds[GameState.playerIndex] = GameState.cellGrid[GameState.cursorRow][GameState.cursorCol];
                            }
                            
                            // For the first pick in singles, playerIndex moves on to 1 unless this
                            // is a second-slot edit.
                            if (GameState.playerIndex == 0 && !GameState.doublesEnabled) {
                                if (!GameState.secondSlot) {
                                    ++GameState.playerIndex;
                                }
                                
                                // move the cursor on to a neighbouring cell for the second pick
                                if (GameState.gameMode != 7 && (!GameState.editMode || GameState.gameMode == 6)) {
                                    // The cursor moves one column right when that cell is filled
                                    // and not at a block end; at a block start it moves right a
                                    // block, or to the block end on the row above; otherwise it
                                    // moves left. The neighbour column wraps over the width, for
                                    // example colMin 0, colMax 15 and column 15 give 0.
                                    if (GameState.cellGrid[GameState.cursorRow][(GameState.cursorCol + 1) % (GameState.colMax - GameState.colMin + 1) + GameState.colMin] != -1 && GameState.cursorCol % 8 != 7) {
                                        GameState.cursorCol++;
                                    } else if (GameState.cursorCol % 8 == 0) {
                                        if (GameState.cursorRow == 0) {
                                            GameState.cursorCol += 8;
                                        } else {
                                            GameState.cursorCol += 7;
                                            GameState.cursorRow--;
                                        }
                                    } else {
                                        GameState.cursorCol--;
                                    }
                                    if (GameState.cursorCol > GameState.colMax) {
                                        GameState.cursorCol = GameState.colMin;
                                    }
                                    if (GameState.cursorCol < GameState.colMin) {
                                        GameState.cursorCol = GameState.colMax;
                                    }
                                    // pageStart is rounded down to a block of 8, for example
                                    // column 21 gives 16. The cursor is then saved as player 1's
                                    // position.
                                    GameState.pageStart = GameState.cursorCol / 8 * 8;
                                    GameState.savedCursors[2] = GameState.cursorRow;
                                    GameState.savedCursors[3] = GameState.cursorCol;
                                    // Game mode 0 with editAction -1 always shows the second pick
                                    // at row 0, column 5; savedCursors keeps the neighbour
                                    // position found above.
                                    if (GameState.gameMode == 0 && GameState.editAction == -1) {
                                        GameState.cursorRow = 0;
                                        GameState.cursorCol = 5;
                                    }
                                    // The second pick's cell is pushed into slot playerIndex with
                                    // a last argument of 1.
                                    GameState.selectedIds[1] = GameState.cellGrid[GameState.cursorRow][GameState.cursorCol];
                                    DealEngine.applyValue(GameState.playerIndex, GameState.selectedIds[1], 1);
                                }
                                
                                // The pick moves on to the next step outside game mode 0 when the
                                // list type is not 0, in play modes 2 or 6, in a tournament or in
                                // edit mode; otherwise keys are cleared and the pass ends.
                                if (GameState.gameMode != 0 && GameState.listType != 0 || GameState.playMode == 2 || GameState.playMode == 6 || GameState.tournament || GameState.editMode) {
                                    if (GameState.playMode != 2 && GameState.playMode != 6 && !GameState.tournament) {
                                        if (GameState.editMode) {
                                            // editPageStart, editRow and editCol keep the edited
                                            // cell so later edit screens know which cell was
                                            // chosen.
                                            GameState.editPageStart = GameState.cursorCol / 8 * 8;
                                            GameState.editRow = GameState.cursorRow;
                                            GameState.editCol = GameState.cursorCol;
                                            
                                            // Edit actions map to next steps: 1 computes slot
                                            // indices and goes to 302, 2 goes to 306, 3 and 4
                                            // start text entry, 5 goes to 301, and other values
                                            // depend on secondSlot.
                                            if (GameState.editAction == 1) {
                                                DealEngine.computeSlotIndices();
                                                GameLogic.setStatus(302);
                                            } else if (GameState.editAction == 2) {
                                                GameLogic.setStatus(306);
                                            } else if (GameState.editAction == 3) {
                                                // Text entry starts from defaultNames[0] for action
                                                // 3, or from the name at selectedIds[0] for action
                                                // 4. inputLength is set to that text's length before
                                                // DealEngine.clearInputState runs.
                                                GameState.inputBuffer = new StringBuffer(GameState.defaultNames[0]);
                                                GameState.inputText = new StringBuffer(GameState.defaultNames[0]);
                                                GameState.inputLength = GameState.inputBuffer.toString().length();
                                                GameState.inputActive = true;
                                                DealEngine.clearInputState();
                                            } else if (GameState.editAction == 4) {
                                                GameState.inputBuffer = new StringBuffer(GameState.playerNames[GameState.selectedIds[0]]);
                                                GameState.inputText = new StringBuffer(GameState.playerNames[GameState.selectedIds[0]]);
                                                GameState.inputLength = GameState.inputBuffer.toString().length();
                                                GameState.inputActive = true;
                                                DealEngine.clearInputState();
                                            } else if (GameState.editAction == 5) {
                                                GameLogic.setStatus(301);
                                            } else if (!GameState.secondSlot) {
                                                // For list 9, validateAction(2, actionId) decides
                                                // whether the item at itemIndex goes into slot 1 and
                                                // status 301 follows; if it fails, notAllowedText is
                                                // shown.
                                                if (GameState.listType == 9) {
                                                    if (ScreenController.validateAction(2, GameState.actionId)) {
                                                        DealEngine.applyValue(1, GameState.itemIds[GameState.itemIndex], 0);
                                                        GameLogic.setStatus(301);
                                                    } else {
                                                        GameState.errorText = GameState.notAllowedText;
                                                    }
                                                } else {
                                                    GameLogic.setStatus(301);
                                                }
                                            } else if (ScreenController.validateAction(2, GameState.actionId)) {
                                                GameState.promptText = GameState.getText(104);
                                            } else {
                                                GameState.errorText = GameState.notAllowedText;
                                            }
                                        } else if (GameState.gameMode == 6) {
                                            // Game mode 6 with lineupMode 0 builds the lineup from
                                            // startLevel. The bonus is 50 times the tier weight's
                                            // 11 percent, capped at 10: weight 50 gives 5 and 250,
                                            // and weight 100 gives 11, capped to 10, and 500.
                                            if (GameState.lineupMode == 0) {
                                                
                                                GameState.lineupDirty = false;
                                                GameState.currentLevel = GameState.startLevel;
                                                GameLogic2.fillLineupSlots();
                                                GameLogic2.initLineup();
                                                int weight;
                                                int i3 = (weight = ScreenRenderer.getTierWeight(0)) * 11 / 100;
                                                GameState.bonus = 50 * (i3 > 10 ? 10 : i3);
                                            } else {
                                                GameState.selectedSlot = GameState.cellGrid[GameState.cursorRow][GameState.cursorCol];
                                                
                                                // All 177 slots are scanned with no early exit, so
                                                // the last slot matching the cell's value wins, and
                                                // selectedIds[0] is left unchanged when none match.
                                                for (int i1 = 0; i1 < 177; i1++) {
                                                    if (GameState.slotIds[i1] == GameState.selectedSlot) {
                                                        GameState.selectedIds[0] = i1;
                                                    }
                                                }
                                            }
                                            
                                            if (GameState.autoSave) {
                                                // With autoSave on, the record is synced under a key
                                                // made of "cl_sav" and the list type, for example
                                                // "cl_sav6" for list type 6.
                                                GameLogic2.syncRecordStore(true, new StringBuffer().append("cl_sav").append(GameState.listType).toString());
                                            }

                                            GameLogic.setStatus(508);
                                        } else if (GameState.gameMode == 7) {
                                            GameState.playerIndex = 0;
                                            if (GameState.fieldMode == 1 || GameState.fieldMode == 2) {
                                                DealEngine.applyValue(0, GameState.selectedIds[0], 0);
                                                GameLogic.setStatus(301);
                                            } else if (GameState.selectedIds[0] == (GameState.settings[22] & 255)) {
                                                GameState.errorText = GameState.getText(120);
                                            } else {
                                                GameState.promptText = GameState.getText(255);
                                            }
                                        }
                                    } else {
                                        // Play modes 2 and 6 and tournaments push the pick into
                                        // slot 0, and in a tournament into slot 1 as well.
                                        DealEngine.applyValue(0, GameState.selectedIds[0], 0);
                                        if (GameState.tournament) {
                                            DealEngine.applyValue(1, GameState.selectedIds[0], 1);
                                        }
                                        
                                        int menuToggle = ScreenRenderer.randomRange(0, 1);
                                        
                                        // A tournament records the player and starts at stage 11
                                        // with status 600. In play mode 12 the stored resume stage
                                        // and screen replace both, so the status 600 just set is
                                        // overwritten.
                                        if (GameState.tournament) {
                                            GameState.tournamentPlayer = GameState.selectedIds[0];
                                            GameState.tournamentStage = 11;
                                            GameState.tournamentNextStage = 11;
                                            GameLogic.setStatus(600);
                                            
                                            if (GameState.playMode == 12) {
                                                GameState.tournamentNextStage = (GameState.tournamentStage = GameState.tournamentResumeStage);
                                                GameLogic.setStatus(GameState.tournamentResumeScreen);
                                            }
                                        } else {
                                            GameLogic.changeGameState(6);
                                        }
                                        
                                        // Colours are updated only for tournaments and play mode
                                        // 2.
                                        if (GameState.tournament || GameState.playMode == 2) {
                                            DealEngine.updateColors();
                                        }
                                    }
                                } else {
                                    GameState.clearKeys();
                                }
                            } else if (GameState.doublesEnabled && GameState.doublesActive) {
                                if (GameState.doublesEnabled && GameState.doublesActive) {
                                    if (GameState.playerIndex == 1) {
                                        GameState.playerIndex = 0;
                                        GameState.savedCursors[2] = GameState.cursorRow;
                                        GameState.savedCursors[3] = GameState.cursorCol;
                                        GameState.cursorRow = GameState.savedCursors[0];
                                        GameState.cursorCol = GameState.savedCursors[1];
                                        GameLogic.setStatus(22);
                                    } else {
                                        GameState.playerIndex = 1;
                                        new StringBuffer().append("Select team player 2  ============== ").append(GameState.playerIndex).toString();
                                        GameState.savedCursors[0] = GameState.cursorRow;
                                        GameState.savedCursors[1] = GameState.cursorCol;
                                        GameState.cursorRow = GameState.savedCursors[2];
                                        GameState.cursorCol = GameState.savedCursors[3];
                                        GameLogic.setStatus(103);
                                    }
                                }
                            } else {
                                // sideFlag is 1 when the two picks are on different sides. When
                                // sides[0] equals sides[1] it becomes 0 and slot 1 is pushed again
                                // with a last argument of 0.
                                GameState.sideFlag = 1;
                                if (GameState.sides[0] == GameState.sides[1]) {
                                    GameState.sideFlag = 0;
                                    DealEngine.applyValue(1, GameState.selectedIds[1], 0);
                                }
                                
                                // Status 21 follows the pick except in a second-slot edit, which
                                // stays on this screen.
                                if (!GameState.secondSlot) {
                                    GameLogic.setStatus(21);
                                }
                            }
                        }
                    } else {
                        // i1 is the list row width: 4 for types up to 3, half of itemCount for
                        // type 4, the current group's size for type 5, and 8 for the rest.
                        int i1;
                        
                        if (GameState.listType <= 3) {
                            i1 = 4;
                        } else if (GameState.listType < 5) {
                            i1 = GameState.itemCount >> 1;
                        } else if (GameState.listType == 5) {
                            i1 = GameState.groupSizes[GameState.groupIndex];
                        } else {
                            i1 = 8;
                        }
                        
                        // In reorder mode the first confirm records the flat index row * width +
                        // column as the swap source, and the second confirm swaps it with the
                        // current index. For example, width 4, row 2 and column 1 give index 9.
                        if (GameState.reorderMode == true) {
                            if (GameState.swapSource == -1) {
                                GameState.swapSource = GameState.listRow * i1 + GameState.listColumn;
                                GameState.swapPending = true;
                            } else {
                                DealEngine.swapSlots((short) GameState.swapSource, (short) (GameState.listRow * i1 + GameState.listColumn));
                            }
                        } else {
                            GameState.reorderMode = true;
                            // Entering reorder mode from the grid stores the cell's value as
                            // swapSource, not a list index, and swapSlots is given that value.
                            GameState.swapSource = GameState.cellGrid[GameState.cursorRow][GameState.cursorCol];
                            
                            if (GameState.gameMode == 4) {
                                GameState.listRow = 7;
                            } else {
                                GameState.listRow = 0;
                            }
                            
                            GameState.swapPending = false;
                            int i2 = 0;
                            int i3;
                            // find the first free slot
                            for (i3 = 0; i3 < GameState.itemCount && GameState.slotIds[i3] != -1; i3++) {
                            }
                            
                            if (i3 != GameState.itemCount) {
                                DealEngine.swapSlots((short) GameState.swapSource, (short) i3);
                                // The list position is set to the free slot's row and column. For
                                // example, slot 9 with width 4 gives row 2 and column 1; when the
                                // width is over 4 the cursor follows the column.
                                GameState.listRow = i3 / i1;
                                GameState.listColumn = i3 % i1;
                                
                                if (i1 > 4) {
                                    GameState.listCursor = GameState.listColumn;
                                }
                            }
                        }
                        
                        // Item names are rebuilt after every reorder step so the list shows the
                        // new order.
                        DealEngine.buildItemNames();
                    }
                }
                
                // Team selection on list 0 always leaves pageStart at 0 at the end of the pass,
                // whatever the branches above set.
                if (GameState.teamSelect && GameState.listType == 0) {
                    GameState.pageStart = 0;
                }
                
                break;
            default:
                // Every screen state other than 103 is handled by updateMenuInput.
                updateMenuInput();
                break;
        }
        
        // A pending effect runs effect 14 with 6, except on screen 106 for key 2097152 in effect
        // mode 0, or for key code 42 in effect mode 2, or in effect mode 1 with sound on or in
        // game mode 7. The flag is cleared either way, so it fires at most once.
        if (GameState.pendingEffect) {
            if (GameState.screenState == 106 && (GameState.isKeyPressed(2097152) && GameState.effectMode == 0 || GameState.lastKeyCode == 42 && GameState.effectMode == 2 || GameState.lastKeyCode == 42 && GameState.effectMode == 1 && (GameState.soundOn || GameState.gameMode == 7))) {
                // SKIP
            } else {
                GameState.triggerEffect(14, 6);
            }
            GameState.pendingEffect = false;
        }
    }

    // The links of the chain: dispatchState's default goes on to the screens of
    // dispatchScreenState, whose default hands the state code on to handle.

    private static void handleGameInput() {
        dispatchScreenState();
    }

    private static void dispatchState(int state) {
        handle(state);
    }
}
