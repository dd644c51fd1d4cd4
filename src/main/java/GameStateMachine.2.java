/**
 * Runs one frame of input handling for a group of menu states chosen by GameState.state. It reads
 * the key code and pressed-key mask from GameState and writes cursor, menu, selection and profile
 * changes back into GameState fields. Each case reacts to confirm, back or navigation input and
 * moves on by passing the next state number to GameLogic.setStatus. profileData is a shared byte
 * buffer: fixed offsets 22 to 30 hold the stored selection and palette inputs, and the bytes from
 * offset 32 hold the name. Many cases finish by replacing menuIndex with the result of
 * GameLogic2.measureText, given the key masks and the entry count.
 */
public final class GameStateMachine {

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
                        if (GameState.editMode != 0) {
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
                    // Back goes to state 367 for a new profile (editMode 0) after hiding the caret
                    // and moving it to the end. Any other edit mode goes to state 368 and leaves
                    // the caret alone.
                    if (GameState.editMode == 0) {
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
                        // For a new profile (editMode 0), profileData is created with 32 + name
                        // length bytes, the same size case 350 builds. Byte 23 gets the picked
                        // item, and the counters and usedFlags are cleared before going to state
                        // 352.
                        if (GameState.editMode == 0) {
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
                        if (GameState.editMode == 1) {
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
                    if (GameState.editMode == 0) {
                        GameState.restoreProfile();
                    }
                    if (GameState.editMode == 1 || GameState.editMode == 2) {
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
                
            // Two-choice menu whose confirmed index becomes editMode. Index 0 starts a fresh name
            // with an empty buffer and the caret at 0 in state 350; the other choice goes to state
            // 103.
            case 367:
                if (GameState.keyCode == 35 || GameState.isKeyPressed(256)) {
                    DealEngine.openScreen(13);
                    GameState.editMode = GameState.menuIndex;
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
                // Runs every frame after the confirm check, so the index saved into editMode is
                // the one from before this frame's navigation.
                GameState.menuIndex = GameLogic2.measureText(1, 16, GameState.menuIndex, 2, true);
                break;
                
            case 368:
                if (GameState.keyCode == 35 || GameState.isKeyPressed(256)) {
                    DealEngine.openScreen(13);
                    // A new profile (editMode 0) keeps mode 0. Edit modes are set to 1 or 2 from
                    // the menu choice.
                    if (GameState.editMode >= 1) {
                        GameState.editMode = GameState.menuIndex == 0 ? 1 : 2;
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
                            GameState.roundScore = 0;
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
}
