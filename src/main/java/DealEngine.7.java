public final class DealEngine {

    static void handleKeys() {
        switch (Game.currentScreen) {
            case 300:
                if (Game.isKeyPressed(16)) {
                    Game.cursor = Helpers.wrapIndex(++Game.cursor, Game.mainMenuItems.length);
                    Game.onCursorMoved();
                    Game.repaintNeeded = true;
                } else if (Game.isKeyPressed(1)) {
                    Game.cursor = Helpers.wrapIndex(--Game.cursor, Game.mainMenuItems.length);
                    Game.onCursorMoved();
                    Game.repaintNeeded = true;
                } else if (Game.isKeyPressed(8448)) {
                    if (Game.cursor == 0) {
                        Game.freshStart = true;
                        Game.editMode = 0;
                        Screens.setStatus(103);
                    } else if (Game.cursor == 1) {
                        Screens.setStatus(303);
                    } else if (Game.cursor == 2) {
                        // With cursor 2 this sets editMode 5, the rename mode checked on screen
                        // 301.
                        Game.editMode = 3 + Game.cursor;
                        Screens.setStatus(103);
                    } else if (Game.cursor == 3) {
                        Game.popupText = Game.text(105);
                    }
                } else if (Game.isKeyPressed(4096)) {
                    Screens.setStatus(101);
                    Game.transferActive = false;
                    Game.editMode = -1;
                }
                break;
            case 301:
                if (Game.isKeyPressed(4096)) {
                    if (Game.competitionType == 9) {
                        Game.selectedIndex = -1;
                        // In competition type 9, backing out while viewing the own league team
                        // goes to screen 506; any other team returns to 103.
                        if (Game.teamIds[0] != Game.leagueTeams[Game.leagueTeamIndex]) {
                            Screens.setStatus(103);
                        } else {
                            Screens.setStatus(506);
                        }
                    } else if (Game.careerMode == 10) {
                        if (Game.returnScreen == 103) {
                            Game.transferActive = true;
                            Game.editMode = 0;
                            // The viewed team is copied into teamIds[1] before returning to screen
                            // 103.
                            Game.teamIds[1] = Game.teamIds[0];
                            Screens.setStatus(103);
                        } else {
                            Game.syncCareer(false);
                            Game.selectedIndex = -1;
                            Game.transferActive = false;
                            Screens.setStatus(15000);
                            Game.careerMenuTab = 2;
                            Game.cursor = 0;
                        }
                    } else {
                        Game.backToSquad = true;
                        Screens.setStatus(103);
                        Game.selectedIndex = -1;
                        Game.scrollOffset = 0;
                    }
                    // Every back exit clears the lock that is set when a player is picked for the
                    // squad.
                    Game.selectionLocked = false;
                }
                if (Game.isKeyPressed(128)) {
                    // Column 0 holds three sub-columns. It is left leftward only from sub-column 0
                    // and rightward only from sub-column 1. Entering it from column 1 lands on
                    // sub-column 1, and wrapping in from column 2 lands on 0. The 3 + keeps the
                    // decrement from going negative.
                    if (Game.column == 0) {
                        if (Game.subColumn % 3 == 0) {
                            Game.column = Helpers.wrapIndex(--Game.column, 3);
                        } else {
                            Game.subColumn = (3 + --Game.subColumn) % 3;
                        }
                    } else {
                        Game.subColumn = 1;
                        Game.column = Helpers.wrapIndex(--Game.column, 3);
                    }
                    Game.repaintNeeded = true;
                    if (Game.careerMode != 7) {
                        openScreen(14);
                    }
                } else if (Game.isKeyPressed(2)) {
                    // This mirrors the left move; the two must stay consistent so that right and
                    // left retrace each other.
                    if (Game.column == 0) {
                        if (Game.subColumn % 3 == 1) {
                            Game.column = Helpers.wrapIndex(++Game.column, 3);
                        } else {
                            Game.subColumn = ++Game.subColumn % 3;
                        }
                    } else {
                        Game.subColumn = 0;
                        Game.column = Helpers.wrapIndex(++Game.column, 3);
                    }
                    Game.repaintNeeded = true;
                } else if (Game.keyCode == 42 && Game.editMode == 0 && Game.competitionType != 9 && Game.careerMode != 10 ||
                        Game.isKeyPressed(256) && (Game.competitionType == 9 && Game.teamIds[0] == Game.leagueTeams[Game.leagueTeamIndex] || Game.careerMode == 10 && Game.ownTeamId == Game.teamIds[0])) {
                    openScreen(13);
                    if (Rules.validateAction(0, Game.cursor)) {
                        Game.popupText = Game.text(103);
                        // The offer is half the power score, truncated, so 91 gives 45.
                        Game.offerValue = Teams.calcPowerScore(0, Game.cursor) / 2;
                    } else {
                        Game.statusText = Game.unavailableText;
                    }
                } else if (Game.isKeyPressed(128) && Game.teamIds[0] == -1) {
                    if (Game.page == 0) {
                        Game.page = Game.pageCount - 1;
                    } else {
                        Game.page--;
                    }
                    if (Game.pageCount > 1) {
                        Helpers.setupItemPage(Game.page);
                    }
                    Game.repaintNeeded = true;
                } else if (Game.isKeyPressed(2) && Game.teamIds[0] == -1) {
                    if (Game.page == Game.pageCount - 1) {
                        Game.page = 0;
                    } else {
                        Game.page++;
                    }
                    if (Game.pageCount > 1) {
                        Helpers.setupItemPage(Game.page);
                    }
                    Game.cursor = 0;
                    Game.selectedIndex = -1;
                    Game.repaintNeeded = true;
                }
                if (Game.keyCode == 35 || Game.isKeyPressed(256) && (Game.competitionType != 9 && Game.competitionType != 10 || Game.competitionType == 9 && Game.teamIds[0] != Game.leagueTeams[Game.leagueTeamIndex] || Game.competitionType == 10)) {
                    openScreen(13);
                    Game.selectedIndex = Game.cursor;
                    // Player records are 42 values apart. A player whose value 34 has its low
                    // three bits all clear is refused with text 192.
                    if (Game.competitionType == 10 && (Game.playerStats[Game.cursor * 42 + 34] & 7) == 0) {
                        Game.nameBuffer = new StringBuffer(Game.playerNames[0][Game.cursor]);
                        Game.statusText = Game.text(192);
                        // Returning here also skips Helpers.moveCursor and the onCursorMoved check
                        // at the end of handleKeys.
                        Game.selectedIndex = -1;
                        return;
                    } else if (Game.editMode == 5) {
                        Game.nameBuffer = new StringBuffer(Game.playerNames[0][Game.cursor]);
                        Game.originalName = Game.playerNames[0][Game.cursor];
                        Game.caret = Game.nameBuffer.toString().length();
                        Game.renaming = true;
                        clearInputState();
                    } else if (Game.competitionType == 10) {
                        Game.nameBuffer = new StringBuffer(Game.playerNames[0][Game.cursor]);
                        Game.caret = Game.nameBuffer.toString().length();
                        int slot = 0;
                        // The buffer has thirty-one fixed bytes, then room for the name and one
                        // more byte.
                        Game.newPlayer = new byte[31 + Game.nameBuffer.length() + 1];
                        Game.editState[0] = 0;
                        Game.editState[1] = 0;
                        int bit = 0;
                        while (bit < 4) {
                            if ((Game.playerStats[Game.cursor * 42 + 34] & (1 << (bit - 1))) == 0) {
                                ++bit;
                                continue;
                            } else {
                                if (Game.cursor < 11) {
                                    Game.newPlayer[25] = (byte) (Match.sides[0].slots[Game.cursor].bindingSlot - 1);
                                } else {
                                    Game.newPlayer[25] = (byte) (bit - 1);
                                }
                                break;
                            }
                        }
                        int zero = 0;
                        // Each team owns 30 two-byte entries in playerTable, read high byte first.
                        // For team 2 and cursor 5 the bytes are 130 and 131.
                        int pokeId = (((Game.playerTable[(Game.teamIds[0] * 30 + Game.cursor) * 2] & 0xFF) << 8) | (Game.playerTable[(Game.teamIds[0] * 30 + Game.cursor) * 2 + 1] & 0xFF)) & 0xFFFF;
                        int offset;
                        if (Game.teamIds[0] == -1) {
                            // Records are 20 bytes apart starting at 3798, with ids counted from
                            // 1: id 1 starts at 3798 and id 3 at 3838. Free agents take their id
                            // from freeAgentIds instead of the table.
                            offset = 3798 + 20 * (Game.freeAgentIds[Game.cursor] - 1);
                        } else {
                            offset = 3798 + 20 * (pokeId - 1);
                        }
                        // Byte 12 of the record packs three 2-bit fields at bits 2-3, 4-5 and 6-7.
                        // For example, 0xE4 gives 1, 2 and 3.
                        Game.newPlayer[26] = (byte) ((((Game.resourceData[offset + 12] & 0xFF) >> 2) & 3));
                        Game.newPlayer[27] = (byte) ((((Game.resourceData[offset + 12] & 0xFF) >> 4) & 3));
                        Game.newPlayer[28] = (byte) ((((Game.resourceData[offset + 12] & 0xFF) >> 6) & 3));
                        Game.newPlayer[29] = (byte) (Game.computeRole(Game.cursor * 42));
                        // the copy starts with four fifths of each of the source's stats
                        Game.newPlayer[0] = (byte) ((((Game.playerStats[Game.cursor * 42 + 0]) * 4) / 5));
                        Game.newPlayer[1] = (byte) ((((Game.playerStats[Game.cursor * 42 + 1]) * 4) / 5));
                        Game.newPlayer[2] = (byte) ((((Game.playerStats[Game.cursor * 42 + 2]) * 4) / 5));
                        // Division truncates, so a source of 99 becomes 79. Stat 2 also has a
                        // floor: a source of 87 scales to 69 and is replaced by
                        // Helpers.randomRange(70, 75).
                        if (Game.newPlayer[2] < 70) {
                            Game.newPlayer[2] = (byte) (Helpers.randomRange(70, 75));
                        }
                        Game.newPlayer[3] = (byte) ((((Game.playerStats[Game.cursor * 42 + 3]) * 4) / 5));
                        Game.newPlayer[4] = (byte) ((((Game.playerStats[Game.cursor * 42 + 4]) * 4) / 5));
                        Game.newPlayer[5] = (byte) ((((Game.playerStats[Game.cursor * 42 + 5]) * 4) / 5));
                        Game.newPlayer[6] = (byte) ((((Game.playerStats[Game.cursor * 42 + 6]) * 4) / 5));
                        Game.newPlayer[7] = (byte) ((((Game.playerStats[Game.cursor * 42 + 7]) * 4) / 5));
                        Game.newPlayer[8] = (byte) ((((Game.playerStats[Game.cursor * 42 + 8]) * 4) / 5));
                        Game.newPlayer[9] = (byte) ((((Game.playerStats[Game.cursor * 42 + 9]) * 4) / 5));
                        Game.newPlayer[10] = (byte) ((((Game.playerStats[Game.cursor * 42 + 10]) * 4) / 5));
                        Game.newPlayer[11] = (byte) ((((Game.playerStats[Game.cursor * 42 + 11]) * 4) / 5));
                        Game.newPlayer[12] = (byte) ((((Game.playerStats[Game.cursor * 42 + 12]) * 4) / 5));
                        Game.newPlayer[13] = (byte) ((((Game.playerStats[Game.cursor * 42 + 13]) * 4) / 5));
                        Game.newPlayer[14] = (byte) ((((Game.playerStats[Game.cursor * 42 + 14]) * 4) / 5));
                        Game.newPlayer[15] = (byte) ((((Game.playerStats[Game.cursor * 42 + 15]) * 4) / 5));
                        Game.newPlayer[16] = (byte) ((((Game.playerStats[Game.cursor * 42 + 16]) * 4) / 5));
                        Game.newPlayer[17] = (byte) ((((Game.playerStats[Game.cursor * 42 + 17]) * 4) / 5));
                        Game.newPlayer[18] = (byte) ((((Game.playerStats[Game.cursor * 42 + 18]) * 4) / 5));
                        Game.newPlayer[19] = (byte) ((((Game.playerStats[Game.cursor * 42 + 19]) * 4) / 5));
                        Game.newPlayer[20] = (byte) ((((Game.playerStats[Game.cursor * 42 + 20]) * 4) / 5));
                        // The backup holds the 21 scaled stats after the stat 2 floor and before
                        // byte 24 is set.
                        Game.newPlayerBackup = new byte[21];
                        System.arraycopy(Game.newPlayer, 0, Game.newPlayerBackup, 0, 21);
                        Game.newPlayerId = Game.nextPlayerId();
                        Game.newPlayer[24] = 16;
                        for (int k = 0; k < Game.upgradeCounters.length; k++) {
                            Game.upgradeCounters[k] = 0;
                        }
                        Screens.setStatus(368);
                    } else if (Rules.validateAction(1, Game.selectedIndex) && Game.competitionType != 9 || Game.competitionType == 9 && Teams.canAddPokemon(Game.teamIds[0], Game.selectedIndex)) {
                        if (Rules.hasFreeSlot(0)) {
                            Game.transferPending = true;
                            if (Game.competitionType == 9) {
                                // The fee is 75% of the power score, truncated, so 130 gives 97.
                                // transferFeeBase keeps this starting fee.
                                Game.transferFee = Teams.calcPowerScore(0, Game.selectedIndex) * 75 / 100;
                                Game.transferFeeBase = Game.transferFee;
                                if (Game.selectedIndex >= 11 || Game.teamIds[0] == -1) {
                                    // If the low three bits of value 34 are clear, the label is
                                    // 582 and the position 0. Otherwise the first matching attempt
                                    // supplies both the label, 582 plus the attempt, and the
                                    // position.
                                    for (int attempt = 0; attempt < 4; attempt++) {
                                        if ((Game.playerStats[Game.selectedIndex * 42 + 34] & 7) == 0 && attempt == 0) {
                                            Game.positionLabel = Game.text(582);
                                            Game.position = 0;
                                            break;
                                        } else if ((Game.playerStats[Game.selectedIndex * 42 + 34] & (1 << (attempt - 1))) != 0) {
                                            Game.positionLabel = Game.text(582 + attempt);
                                            Game.position = attempt;
                                            break;
                                        }
                                    }
                                } else {
                                    // Players with an index below 11 take their position from
                                    // their match slot's bindingSlot instead of the flags.
                                    Game.position = Match.sides[0].slots[Game.selectedIndex].bindingSlot;
                                    Game.positionLabel = Game.text(582 + Match.sides[0].slots[Game.selectedIndex].bindingSlot);
                                }
                                Game.sellerTeam = Game.teamIds[0];
                                // The roster entry is reduced modulo squadSizes[0], which must be
                                // nonzero here or the modulo throws.
                                int slot2 = Game.teamRosters[0][Game.selectedIndex] % Game.squadSizes[0];
                                Game.swapPlayerName = Game.playerNames[0][slot2];
                                Screens.setStatus(515);
                            } else if (Game.careerMode == 10) {
                                if (Game.editMode == 1) {
                                    Game.transferPending = false;
                                    Game.releaseCost = Teams.calcPowerScore(0, Game.cursor) / 2;
                                    // Costs are in units of 10000 funds, so a cost of 45 needs
                                    // funds of at least 450000.
                                    if (Game.releaseCost * 10000 > Game.funds) {
                                        Game.popupText = Game.text(221);
                                        Game.selectedIndex = -1;
                                    } else if (Rules.validateAction(0, Game.cursor)) {
                                        Game.popupText = Game.text(103);
                                    }
                                } else if (Game.editMode == 0) {
                                    Game.bidAmount = (Teams.calcPowerScore(0, Game.selectedIndex) * 75 / 100);
                                    // Thirty is the squad cap, matching the 30 rows per team that
                                    // countFilledSlots walks.
                                    if (Game.squadSizes[1] + 1 > 30) {
                                        Game.popupText = Game.text(121);
                                        Game.selectedIndex = -1;
                                    } else if (Game.bidAmount * 10000 > Game.funds) {
                                        Game.popupText = Game.text(221);
                                        Game.selectedIndex = -1;
                                    } else {
                                        Game.bidTeam = Game.teamIds[0];
                                        Game.popupText = Game.text(260);
                                    }
                                }
                            } else {
                                Game.selectionLocked = true;
                                Screens.setStatus(103);
                                Game.scrollOffset = 0;
                            }
                            Game.repaintNeeded = true;
                        }
                    } else {
                        Game.statusText = Game.unavailableText;
                    }
                }
                if (Game.keyCode == 35 && Game.selectedIndex > 0) {
                    openScreen(13);
                    Game.selectedIndex = -1;
                    Game.repaintNeeded = true;
                    Game.selectionLocked = false;
                }
                Helpers.moveCursor(false);
                break;
            case 302:
                // Leaving with unsaved order changes only shows text 102, and the screen stays
                // open.
                if (Game.isKeyPressed(4096) && Game.orderChanged) {
                    Game.popupText = Game.text(102);
                } else if (Game.isKeyPressed(4096)) {
                    if (Game.competitionType == 9 || Game.competitionType == 11) {
                        Screens.setStatus(305);
                    } else if (Game.careerMode == 10) {
                        Screens.setStatus(15000);
                        Game.careerMenuTab = 1;
                    } else {
                        Game.backToSquad = true;
                        Screens.setStatus(103);
                    }
                    Game.selectedIndex = -1;
                    Game.scrollOffset = 0;
                }
                if (Game.keyCode == 35) {
                    openScreen(13);
                    Game.statusText = Game.text(107);
                    Game.orderChanged = false;
                    // Slot indices are saved before the tables are written. computeSlotIndices
                    // rebuilds them when this screen is entered from 305.
                    saveSlotIndices();
                    if (Game.competitionType == 9) {
                        Game.playerTable = accessRecordStore(true, Game.playerTable, "ml_pt");
                        accessRecordStore(true, Game.formationTable, "ml_ft");
                        if (Game.careerMode == 8) {
                            // careerMode 8 writes the cl_sav store through transferGame; other
                            // modes use Teams.syncRecordStore.
                            transferGame(true, new StringBuffer().append("cl_sav").append(Game.competitionType).toString());
                        } else {
                            Teams.syncRecordStore(true, new StringBuffer().append("cl_sav").append(Game.competitionType).toString());
                        }
                    } else if (Game.competitionType == 10) {
                        Game.playerTable = accessRecordStore(true, Game.playerTable, "bal_pt");
                        Game.formationTable = accessRecordStore(true, Game.formationTable, "bal_ft");
                    } else if (Game.competitionType == 11) {
                        Game.playerTable = accessRecordStore(true, Game.playerTable, new StringBuffer().append("db_pt_cl_sav").append(Game.competitionType).toString());
                        Game.formationTable = accessRecordStore(true, Game.formationTable, new StringBuffer().append("db_ft_cl_sav").append(Game.competitionType).toString());
                    } else if (Game.careerMode == 10) {
                        Teams.saveSeasonState();
                        Game.syncCareer(true);
                    } else {
                        accessRecordStore(true, Game.formationTable, "db_ft");
                        accessRecordStore(true, Game.playerTable, "db_pt");
                    }
                }
                // This is the same column movement as screen 301, but it plays a sound instead of
                // calling openScreen(14).
                if (Game.isKeyPressed(128)) {
                    if (Game.column == 0) {
                        if (Game.subColumn % 3 == 0) {
                            Game.column = Helpers.wrapIndex(--Game.column, 3);
                        } else {
                            Game.subColumn = (3 + --Game.subColumn) % 3;
                        }
                    } else {
                        Game.subColumn = 1;
                        Game.column = Helpers.wrapIndex(--Game.column, 3);
                    }
                    Game.repaintNeeded = true;
                    Game.playSound(14, 1);
                } else if (Game.isKeyPressed(2)) {
                    if (Game.column == 0) {
                        if (Game.subColumn % 3 == 1) {
                            Game.column = Helpers.wrapIndex(++Game.column, 3);
                        } else {
                            Game.subColumn = ++Game.subColumn % 3;
                        }
                    } else {
                        Game.subColumn = 0;
                        Game.column = Helpers.wrapIndex(++Game.column, 3);
                    }
                    Game.repaintNeeded = true;
                }
                // The first press marks a row. A second press on another row swaps the two in both
                // the slot list and the columns and flags the order as unsaved. Pressing the
                // marked row again cancels.
                if (Game.isKeyPressed(256)) {
                    if (Game.selectedIndex == -1) {
                        Game.selectedIndex = Game.cursor;
                    } else if (Game.selectedIndex != Game.cursor) {
                        Screens.tryMoveSlot(0, Game.selectedIndex, Game.cursor);
                        Teams.swapColumns(Game.selectedIndex, Game.cursor);
                        Game.orderChanged = true;
                        Game.selectedIndex = -1;
                    } else if (Game.selectedIndex == Game.cursor) {
                        Game.selectedIndex = -1;
                        Game.repaintNeeded = true;
                    }
                    Game.repaintNeeded = true;
                }
                if (Game.keyCode == 35 && Game.selectedIndex > 0) {
                    openScreen(13);
                    Game.selectedIndex = -1;
                    Game.repaintNeeded = true;
                }
                Helpers.moveCursor(false);
                break;
            case 303:
                if (Game.isKeyPressed(16)) {
                    Game.cursor = Helpers.wrapIndex(++Game.cursor, 3);
                    Game.repaintNeeded = true;
                } else if (Game.isKeyPressed(1)) {
                    Game.cursor = Helpers.wrapIndex(--Game.cursor, 3);
                    Game.repaintNeeded = true;
                } else if (Game.isKeyPressed(8448)) {
                    // Menu rows 0 to 2 give editModes 3, 4 and 5, and only row 2 goes on to screen
                    // 305.
                    Game.editMode = 3 + Game.cursor;
                    if (Game.cursor == 2) {
                        Screens.setStatus(305);
                    } else {
                        Screens.setStatus(103);
                    }
                } else if (Game.isKeyPressed(4096)) {
                    Screens.setStatus(300);
                }
                break;
            case 305:
                if (Game.isKeyPressed(16)) {
                    Game.cursor = Helpers.wrapIndex(++Game.cursor, 2);
                    Game.repaintNeeded = true;
                } else if (Game.isKeyPressed(1)) {
                    Game.cursor = Helpers.wrapIndex(--Game.cursor, 2);
                    Game.repaintNeeded = true;
                } else if (Game.isKeyPressed(8448)) {
                    if (Game.cursor == 0) {
                        Game.editMode = 1;
                        if (Game.competitionType == 9 || Game.competitionType == 11) {
                            if (Game.competitionType == 11) {
                                Game.teamIds[0] = Game.tournamentTeams[Game.tournamentTeamIndex];
                            } else {
                                Game.teamIds[0] = Game.leagueTeams[Game.leagueTeamIndex];
                            }
                            // Slot indices are built for the chosen team before screen 302 opens.
                            computeSlotIndices();
                            Screens.setStatus(302);
                        } else {
                            Screens.setStatus(103);
                        }
                    } else if (Game.cursor == 1) {
                        Game.editMode = 2;
                        if (Game.competitionType == 9 || Game.competitionType == 11) {
                            if (Game.competitionType == 11) {
                                Game.teamIds[0] = Game.tournamentTeams[Game.tournamentTeamIndex];
                            } else {
                                Game.teamIds[0] = Game.leagueTeams[Game.leagueTeamIndex];
                            }
                            applyValue(0, Game.teamIds[0], 0);
                            Screens.setStatus(306);
                        } else {
                            Screens.setStatus(103);
                        }
                    }
                } else if (Game.isKeyPressed(4096)) {
                    if (Game.competitionType == 9 || Game.competitionType == 11) {
                        Screens.setStatus(513);
                    } else {
                        Game.editMode = -1;
                        Screens.setStatus(303);
                    }
                }
                break;
            case 306:
                // Leaving with unsaved tactic changes only shows text 102, and the screen stays
                // open.
                if (Game.isKeyPressed(4096) && Game.tacticsChanged) {
                    Game.popupText = Game.text(102);
                } else if (Game.isKeyPressed(4096)) {
                    if (Game.competitionType == 9 || Game.competitionType == 11) {
                        Screens.setStatus(305);
                    } else if (Game.careerMode == 10) {
                        Screens.setStatus(15000);
                        Game.careerMenuTab = 1;
                    } else {
                        Screens.setStatus(103);
                    }
                }
                if (Game.keyCode == 35) {
                    openScreen(13);
                    Game.statusText = Game.text(107);
                    // The chosen tactic is stored for the team before any store is written.
                    setTypeByte(Game.tacticIndex[0], Game.teamIds[0]);
                    if (Game.competitionType == 11) {
                        accessRecordStore(true, Game.tacticsTable, new StringBuffer().append("db_tf_cl_sav").append(Game.competitionType).toString());
                    } else if (Game.careerMode == 10) {
                        Game.syncCareer(true);
                    } else if (Game.competitionType != 9) {
                        accessRecordStore(true, Game.tacticsTable, "db_tf");
                    }
                    // Career mode 10 saves only through syncCareer above, so it skips the cl_sav
                    // write.
                    if (Game.careerMode != 10) {
                        if (Game.careerMode == 8) {
                            transferGame(true, new StringBuffer().append("cl_sav").append(Game.competitionType).toString());
                        } else {
                            Teams.syncRecordStore(true, new StringBuffer().append("cl_sav").append(Game.competitionType).toString());
                        }
                    }
                    Game.tacticsChanged = false;
                }
                // Key 4 steps forward, and any other key matched by 68 steps back. The result
                // wraps within tacticCount.
                if (Game.isKeyPressed(68)) {
                    int[] tactics = Game.tacticIndex;
                    int next;
                    if (Game.isKeyPressed(4)) {
                        int[] current = Game.tacticIndex;
                        current[0] = next = current[0] + 1;
                    } else {
                        int[] current = Game.tacticIndex;
                        current[0] = next = current[0] - 1;
                    }
                    tactics[0] = Helpers.wrapIndex(next, Game.tacticCount);
                    Sprites.loadFrame(Match.OptionFlags, Game.tacticIndex[0]);
                    Game.repaintNeeded = true;
                    Game.tacticsChanged = true;
                }
                break;
            default:
                break;
        }
        // This runs for every screen, so on screen 300 an up or down press reaches onCursorMoved
        // twice.
        if (Game.isKeyPressed(16) || Game.isKeyPressed(1)) {
            Game.onCursorMoved();
        }
    }

    /**
     * Counts the nonzero entries across the 30 rows of a table and stores that count as the squad
     * size for playerIndex. A table with no filled rows stores zero.
     */
    static void countFilledSlots(int playerIndex, int tableIndex) {
        int count = 0;
        for (int row = 0; row < 30; row++) {
            int value;
            if ((value = Helpers.getShortAt(tableIndex, row)) != 0) {
                count++;
            }
        }
        Game.squadSizes[playerIndex] = count;
    }

    /**
     * Calls accessRecordStore with the same true flag the saves pass, and with no data, for each
     * of the six db_ stores.
     */
    static void resetDbRecords() {
        accessRecordStore(true, null, "db_pt");
        accessRecordStore(true, null, "db_ft");
        accessRecordStore(true, null, "db_tn");
        accessRecordStore(true, null, "db_sn");
        accessRecordStore(true, null, "db_pn");
        accessRecordStore(true, null, "db_tf");
    }

    // multi-tap text entry: repeated presses of one key cycle through its characters
    public static void handleNameKey() {
        // editModes 3, 4 and 5 map to nameLimits entries 0, 1 and 2; the two overrides below use
        // entry 3.
        int limitIndex = Game.editMode - 3;
        if (Game.priorState == 13 && Game.careerMode == 7) {
            limitIndex = 3;
        }
        if (Game.careerMode == 10) {
            limitIndex = 3;
        }
        int unused = 0;
        int key = Game.keyCode;
        // A raw -5 reported as 256 is treated as no key, so it neither adds nor cycles a
        // character.
        if (Game.rawKeyCode == -5 && key == 256) {
            key = 0;
        }
        // A fresh character starts once 1200 ms have passed since the last accepted key, or when a
        // different key arrives. Otherwise repeated presses keep cycling the character just before
        // the caret.
        if (!Game.nextCharReady && (System.currentTimeMillis() - Game.lastKeyTime > 1200 || (key != 0 && key != Game.lastKey))) {
            Game.nextCharReady = true;
        }
        if (key != 0) {
            openScreen(14);
            int keyIndex = Helpers.keyToIndex(Game.keyCode);
            new StringBuffer().append("KEY INDEX ").append(keyIndex).toString();
            long elapsed = System.currentTimeMillis() - Game.lastKeyTime;
            if (keyIndex != -2) {
                Game.lastKeyTime = System.currentTimeMillis();
            }
            // An index outside 0 to 26, or a name already full, ends the press here and forgets
            // lastKey, so the next press of any key counts as new.
            if (keyIndex < 0 || keyIndex > 26 || Game.nameFull) {
                Game.lastKey = -1;
                return;
            }
            if (key != Game.lastKey) {
                Game.charCycle = 0;
                // Screen 15004 caps the name at 3 characters; every other screen uses
                // nameLimits[limitIndex].
                if (Game.currentScreen == 15004 ? Game.nameBuffer.length() < 3 : Game.nameBuffer.length() < Game.nameLimits[limitIndex]) {
                    Game.nameBuffer.insert(Game.caret, Game.keyChars[keyIndex - 0][0]);
                    openScreen(14);
                    Game.nextCharReady = keyIndex == 27;
                    Game.caret++;
                    Rules.isTextWithinWidth(Game.nameBuffer.toString(), 2);
                } else {
                    Game.nameFull = true;
                    Game.nameLimitHit = false;
                }
            } else if (key == Game.lastKey && elapsed > 200) {
                if (!Game.nextCharReady) {
                    // The cycle wraps modulo the key's character list, so with four characters the
                    // fifth press returns to the first.
                    Game.charCycle = ++Game.charCycle % Game.keyChars[keyIndex - 0].length;
                    Game.nameBuffer.setCharAt(Game.caret - 1, Game.keyChars[keyIndex][Game.charCycle]);
                    openScreen(14);
                    Rules.isTextWithinWidth(Game.nameBuffer.toString(), 2);
                } else if (Game.currentScreen == 15004 ? Game.nameBuffer.length() != 3 : !(Game.nameBuffer.length() == Game.nameLimits[limitIndex] || Game.nameLimitHit)) {
                    Game.charCycle = 0;
                    Game.nameBuffer.insert(Game.caret, Game.keyChars[keyIndex][0]);
                    openScreen(14);
                    Game.nextCharReady = keyIndex == 27;
                    Game.caret++;
                    Rules.isTextWithinWidth(Game.nameBuffer.toString(), 2);
                } else {
                    Game.nameFull = true;
                    Game.nameLimitHit = false;
                }
            } else {
                // A repeat of the same key within 200 ms adds nothing. The timestamp set above is
                // pulled back by the elapsed time, so the 1200 ms window still counts from the
                // earlier press, and the key is kept in pendingKeys[0].
                Game.lastKeyTime = Game.lastKeyTime - elapsed;
                Game.pendingKeys[0] = Game.lastKey;
            }
            Game.lastKey = key;
        } else {
            Rules.isTextWithinWidth(Game.nameBuffer.toString(), 2);
        }
    }
}
