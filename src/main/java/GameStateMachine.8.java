/**
 * Advances the game's screen state machine by one step on each call. It reads the current state
 * code and key input from the static GameState fields. On a confirm input (key code 35 or mask 256
 * in most states) it plays effect 13, does that state's work and moves on through
 * GameLogic.setStatus. Several states save the game under a record name built from "cl_sav", the
 * save type and an optional suffix. State 756 redeals the card values across the slot array, and
 * any state without its own case goes to dispatchState.
 */
public final class GameStateMachine {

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
}
