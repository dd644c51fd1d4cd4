/**
 * Reads the current screen from Game.screenState and applies one tick of input to it, covering
 * screens 21, 22 and 600 and passing every other screen to dispatchState. Key input arrives
 * through Game.keyCode and Game.isHeld, and the results are written into shared static fields of
 * Game and Session. The next screen is chosen through Screens.setStatus or
 * Screens.changeGameState. Inside each case, an early return skips every later step of that case,
 * while a break only skips what is left of the switch. Later ticks then see the fields this tick
 * changed, such as activePlayer, selectedSlot and savedItem.
 */
public final class GameStateMachine {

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
}
