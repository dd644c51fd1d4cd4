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
public final class GameStateMachine {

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
                        int[] points = MatchState.points;
                        MatchState.points[1] = (points[0] = 0);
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
                                                GameState.inputText = GameState.defaultNames[0];
                                                GameState.inputLength = GameState.inputBuffer.toString().length();
                                                GameState.inputActive = true;
                                                DealEngine.clearInputState();
                                            } else if (GameState.editAction == 4) {
                                                GameState.inputBuffer = new StringBuffer(GameState.playerNames[GameState.selectedIds[0]]);
                                                GameState.inputText = GameState.playerNames[GameState.selectedIds[0]];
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
}
