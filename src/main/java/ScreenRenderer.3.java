// Lineup cursor movement, lineup table building, player slot drawing and the
// star, sparkle and streak background effects.
public final class ScreenRenderer {

  public static void moveCursor(boolean reverse) {
      // Substitutions still available to the user's team. The sub-slot cursor is clamped below
      // this value, and the sub list is offered only while it is positive. For example, 1 used
      // gives 2 left, so the cursor can be 0 or 1; 3 used gives 0, so the sub list is never
      // entered.
      int needshowsubnums = 3 - Game.substitutionsUsed[Game.userTeam];
//		需要替补数
      boolean[] onField;
      // The array has one flag per entry of team 0's squad and is filled by Game.markSelectable.
      // The bench loops below consult it so that, during a match, the cursor only stops on indices
      // it marked true.
      Game.markSelectable(onField = new boolean[Game.squadSizes[0]], 0, Game.inMatch);

      // Horizontal step backwards (the branch whose trace string is labelled LEFT). The key
      // handled depends on which list has focus: the role columns of the main team, the scrolling
      // bench, or the sub-slot list.
      if (Game.isKeyPressed(64)) {
          if (Game.selectMainTeam) {
              // Roles wrap around and any role whose first grid cell is -1 is skipped, so at least
              // one role column must hold a player. initLineup guarantees this by filling the
              // grid.
              do {
                  Game.currentRole = wrapIndex(--Game.currentRole, Game.roleCount);
              } while (Game.lineupGrid[Game.currentRole][0] == -1);
              // Jumping to a new role resets the selection and row through Game, so the vertical
              // keys continue from wherever that role's selection sits.
              Game.selectedIndex = Game.getRoleSelection(Game.currentRole);
              Game.currentRowIndex = Game.getRowIndex();
          } else if (!Game.substitutesEnabled || needshowsubnums <= 0) {
              do {
                  // Bench entries are squad indices 11 through squadSizes[0]-1. Stepping back from
                  // 11 wraps to the last one.
                  if (Game.selectedIndex > 11)
                      --Game.selectedIndex;
                  else
                      Game.selectedIndex = Game.squadSizes[0] - 1;
                  // currentStartIndex is the first of four visible bench entries, counted from
                  // index 11. For example, with start 2 (showing 13..16), moving to 12 gives
                  // 12-11=1 < 2, so the window scrolls to start 1.
                  if (Game.selectedIndex - 11 < Game.currentStartIndex)
                      --Game.currentStartIndex;
                  // After wrapping to the last entry the window is placed so that entry is its
                  // rightmost cell. With squadSizes[0]=20 the last index is 19, so start becomes
                  // 19-4-11+1=5, showing 16..19.
                  if (Game.selectedIndex == Game.squadSizes[0] - 1)
                      Game.currentStartIndex = Game.selectedIndex - 4 - 11 + 1;
              } while (Game.inMatch && !onField[Game.selectedIndex]);
          } else {
              // The sub cursor stops at 0 instead of wrapping.
              if (Game.substituteCursor > 0)
                  --Game.substituteCursor;
              // substituteSlots holds six entries per team, so this team's block begins at
              // userTeam*6.
              Game.selectedIndex = Game.substituteSlots[Game.userTeam * 6 + Game.substituteCursor];
          }
          // Any change of selection asks for a redraw. Horizontal moves return without opening
          // screen 14, unlike the vertical ones.
          Game.needsRepaint = true;


          new StringBuffer().append(" LEFT s_current_row_index ").append(Game.currentRowIndex).append(" s_selectedIndex ")
                  .append(Game.selectedIndex).append(" m_isSelectMainTeam ").append(Game.selectMainTeam).append(" s_current_role ")
                  .append(Game.currentRole).append(" currentStartIndex ").append(Game.currentStartIndex)
                  .toString();
          return;

      } else if (Game.isKeyPressed(4)) {
          if (Game.selectMainTeam) {
              do {
                  Game.currentRole = wrapIndex(++Game.currentRole, Game.roleCount);
              } while (Game.lineupGrid[Game.currentRole][0] == -1);
              Game.selectedIndex = Game.getRoleSelection(Game.currentRole);
              Game.currentRowIndex = Game.getRowIndex();
          } else if (!Game.substitutesEnabled ||
                  needshowsubnums <= 0) {
              // Past the last bench index the selection wraps back to 11 and the scroll window
              // returns to 0.
              do {
                  if (Game.selectedIndex < Game.squadSizes[0] - 1)
                      ++Game.selectedIndex;
                  else
                      Game.selectedIndex = 11;
                  // Scrolls when the selection passes the fourth visible cell. For example, with
                  // start 0 the visible range is 11..14, and moving to 15 gives 4 > 3, so start
                  // becomes 1.
                  if (Game.selectedIndex - 11 > Game.currentStartIndex + 4 - 1)
                      ++Game.currentStartIndex;
                  if (Game.selectedIndex == 11)
                      Game.currentStartIndex = 0;
              } while (Game.inMatch && !onField[Game.selectedIndex]);
          } else {
              // Clamped at the last remaining substitution. For example, with 2 left the cursor
              // never exceeds 1.
              if (Game.substituteCursor < needshowsubnums - 1)
                  ++Game.substituteCursor;
              Game.selectedIndex = Game.substituteSlots[Game.userTeam * 6 + Game.substituteCursor];
          }

          Game.needsRepaint = true;

          new StringBuffer().append(" RIGHT s_current_row_index ").append(Game.currentRowIndex).append(" s_selectedIndex ")
                  .append(Game.selectedIndex).append(" m_isSelectMainTeam ").append(Game.selectMainTeam).append(" s_current_role ")
                  .append(Game.currentRole).toString();
          return;

      } else {
          // Vertical step up (trace string UP). Key repeat is allowed here, unlike the single
          // presses used horizontally.
          if (Input.isKeyRepeat(1, true)) {
              if (Game.selectMainTeam) {
                  // The info scroll restarts whenever the main-team selection moves vertically.
                  Game.infoScroll = 0;
                  if (Game.currentRowIndex > 0) {
                      --Game.currentRowIndex;
                      // The selection follows the role column: lineupGrid[role][row] holds the
                      // squad index in that cell.
                      Game.selectedIndex = Game.lineupGrid[Game.currentRole][Game.currentRowIndex];
                  } else {
                      // Leaving the top row moves focus off the main team. Without reverse it goes
                      // to the first visible bench entry, stepping forward past entries not marked
                      // in onField during a match.
                      if (!reverse) {
                          Game.selectMainTeam = false;
                          Game.selectedIndex = 11 + Game.currentStartIndex;
                          while (Game.inMatch && !onField[Game.selectedIndex])
                              ++Game.selectedIndex;
                      } else if (Game.substitutesEnabled && needshowsubnums > 0) {
                          Game.selectMainTeam = false;
                          Game.substituteCursor = 0;
                          Game.selectedIndex = Game.substituteSlots[Game.userTeam * 6 + Game.substituteCursor];
                      } else {
                          Game.currentRowIndex = 0;
                          Game.selectedIndex = Game.lineupGrid[Game.currentRole][Game.currentRowIndex];
                      }
                  }
              } else {
                  // From the bench or sub list, focus always returns to the main team. In a match
                  // it goes to role 1 and index 1, because initLineup fills lineupGrid[0][0] only
                  // outside a match.
                  Game.selectMainTeam = true;
                  if (Game.inMatch) {
                      Game.currentRole = 1;
                      Game.selectedIndex = 1;
                  } else {
                      Game.currentRole = 0;
                      Game.selectedIndex = 0;
                  }
                  Game.currentRowIndex = 0;
              }

              Game.needsRepaint = true;
              new StringBuffer().append(" UP s_current_row_index ").append(Game.currentRowIndex).append(" s_selectedIndex ")
                      .append(Game.selectedIndex).append(" m_isSelectMainTeam ").append(Game.selectMainTeam).append(" s_current_role ").append(Game.currentRole)
                      .toString();

              // Every vertical move, including a change of focus, reopens screen 14 after the
              // state is updated.
              Screens.openScreen(14);
              return;
          }
          // Vertical step down (trace string DOWN), the mirror of the branch above, using the
          // role's last row instead of row 0.
          if (Input.isKeyRepeat(16, true)) {
              new StringBuffer().append(" DOWN s_current_row_index ").append(Game.currentRowIndex).append(" s_selectedIndex ")
                      .append(Game.selectedIndex).append(" m_isSelectMainTeam ").append(Game.selectMainTeam).append(" s_current_role ")
                      .append(Game.currentRole).toString();

              if (Game.selectMainTeam) {
                  Game.infoScroll = 0;

                  // getRoleSize bounds the row index, so the cursor never reads past the filled
                  // cells of the column.
                  if (Game.currentRowIndex < Game.getRoleSize(Game.currentRole) - 1) {
                      ++Game.currentRowIndex;
                      Game.selectedIndex = Game.lineupGrid[Game.currentRole][Game.currentRowIndex];
                  } else {
                      if (!reverse) {
                          Game.selectMainTeam = false;
                          Game.selectedIndex = 11 + Game.currentStartIndex;
                          while (Game.inMatch && !onField[Game.selectedIndex])
                              ++Game.selectedIndex;
                      } else if (Game.substitutesEnabled && needshowsubnums > 0) {
                          Game.selectMainTeam = false;
                          Game.substituteCursor = 0;
                          Game.selectedIndex = Game.substituteSlots[Game.userTeam * 6 + Game.substituteCursor];
                      } else {
                          // When focus cannot leave, the cursor stays on the role's last row.
                          Game.currentRowIndex = Game.getRoleSize(Game.currentRole) - 1;
                          Game.selectedIndex = Game.lineupGrid[Game.currentRole][Game.currentRowIndex];
                      }
                  }
              } else {
                  // Focus returns to the main team exactly as in the upward case.
                  Game.selectMainTeam = true;
                  if (Game.inMatch) {
                      Game.selectedIndex = 1;
                      Game.currentRole = 1;
                  } else {
                      Game.selectedIndex = 0;
                      Game.currentRole = 0;
                  }
                  Game.currentRowIndex = 0;
              }

              Game.needsRepaint = true;
              Screens.openScreen(14);
              return;
          }


          // With none of these keys active, nothing changes and no repaint is requested.
          return;
      }
  }

  public static void initLineup(int t) {
      // Sets the view area used for the lineup display before the grid is rebuilt.
      Hud.setViewRect(96, 31, 134, 125, false);

      MatchState ts;
      // Team 1 reads MatchState.Tile, and any other value reads MatchState.OptionFlags.
      // drawPlayerSlot picks its team the same way.
      if (t == 1)
          ts = MatchState.Tile;
      else
          ts = MatchState.OptionFlags;
      // kho holds the line of the last placed player. row and altRow count filled cells, and both
      // restart whenever the line changes.
      int kho = 1;
      int row = 0;
      int i;
      // These defaults match where moveCursor sends focus back to the main team: role 1 and index
      // 1 in a match, role 0 and index 0 otherwise.
      Game.currentRole = 0;
      if (Game.inMatch) {
          Game.selectedIndex = 1;
          Game.currentRole = 1;
      } else
          Game.selectedIndex = 0;
      int altRow = 0;
      Game.currentRowIndex = 0;
      Game.selectMainTeam = true;
      // The grid is 5 roles by 6 rows, and every cell starts at -1. moveCursor relies on this to
      // skip empty roles.
      for (i = 0; i < 5; i++) {
          for (int j = 0; j < 6; j++)
              Game.lineupGrid[i][j] = -1;
      }
      // Slot 0 appears only outside a match, as the sole entry of role 0.
      if (!Game.inMatch)
          Game.lineupGrid[0][0] = 0;
      // Only slots 1..10 are sorted into roles. Once the match has started, a player with more
      // than one card is left out.
      for (i = 1; i < 11; i++) {
          Unit unit = ts.players[i];
          if (Game.isMatchStarted() && ts.players[i].cards > 1)
              continue;
          // a new line starts its rows from the top
          if (kho != unit.line) {
              kho = unit.line;
              row = 0;
              altRow = 0;
          }
          if (unit.line == 1) {
              Game.lineupGrid[1][row++] = i;
          } else if (unit.line == 2) {
              if (unit.forwardRole <= 0) {
                  Game.lineupGrid[2][altRow++] = i;
              } else {
                  Game.lineupGrid[3][row++] = i;
              }
          } else if (unit.line == 3) {
              Game.lineupGrid[4][row++] = i;
          }
      }
      // In game state 106 the selection comes from the team's stored lineup selection after
      // Game.prepareLineupEdit runs, overriding the defaults set above.
      if (Game.gameState == 106) {
          Game.prepareLineupEdit();
          Game.selectedIndex = Game.lineupSelections[Game.userTeam];
      }
  }

  /**
   * Draws one squad slot at (x, y). What it shows depends on Game.infoMode: 0 shows card and
   * position or line icons (or a wage during a transfer), 1 shows a position icon plus stamina
   * bars, and 2 shows a coloured rating number.
   */
  public static void drawPlayerSlot(int x, int y, int team, int slotPos) {
      MatchState ts;
      if (team == 1)
          ts = MatchState.Tile;
      else
          ts = MatchState.OptionFlags;
      int teamIdx;
      if (Game.infoMode == 0) {
          // The slot order entry is reduced modulo the squad size to get the squad index used for
          // both the unit and the record lookup.
          teamIdx = Game.slotOrder[team][slotPos] % Game.squadSizes[team];
          // Player records are 42 bytes each, 1260 bytes (30 players) per team, and byte 31 of a
          // record holds the position value tested below.
          byte pos = Game.playerRecords[team * 1260 + teamIdx * 42 + 31];

          // Indices below 11 have Unit objects in ts.players. Higher indices are drawn from face
          // sprites instead.
          if (teamIdx < 11) {
              // A card icon is drawn for cards or a send-off: frame 5 for more than one card or
              // sent off, frame 4 otherwise. It is suppressed only when the transfer window is
              // open in game mode 10.
              if ((ts.players[teamIdx].cards > 0 || ts.sentOff[teamIdx])
                      && (!Game.transferWindow || Game.gameMode != 10)) {
                  // Each icon is drawn through a 10-pixel clip so that only its frame shows, and
                  // the clip is reset to the full 320x240 screen afterwards.
                  Game.graphics.setClip(x - 20, y - 5 + 1, 10, 10);
                  Game.statusIcons.drawFrame(Game.graphics, (ts.players[teamIdx].cards > 1 || ts.sentOff[teamIdx]) ? 5 : 4, x - 20, y - 5, 0);
                  Game.graphics.setClip(0, 0, 320, 240);
              }

              // Position value 3 shows status frame 3 instead of the line icon or wage.
              if (pos == 3) {
                  Game.graphics.setClip(x - 7, y - 7 + 1, 11, 10);
                  Game.statusIcons.drawFrame(Game.graphics, 3, x - 7, y - 7, 0);
                  Game.graphics.setClip(0, 0, 320, 240);
              } else {
                  // During the transfer state a wage replaces the line icon: half the power score
                  // if the compared team matches challengeTeams[0], otherwise 75 percent. For
                  // example, a score of 200 gives 100 or 150. The early return skips the icon.
                  if ((Game.competitionType == 9 || Game.gameMode == 10)
                          && Game.gameState == 301 && Game.transferWindow) {
                      int wage;
                      if (Game.gameMode == 10) {
                          int vipLv = 0;
                          // In game mode 10 the comparison is against the int stored at offset 15
                          // of the save data. In other modes it is against the current fixture
                          // team.
                          if (Game.challengeTeams[vipLv] == TeamData.readInt(Game.saveData, 15))
                              wage = TeamData.calcPowerScore(team, slotPos) / 2;
                          else
                              wage = TeamData.calcPowerScore(team, slotPos) * 75 / 100;
                      } else {
                          if (Game.challengeTeams[0] == Game.fixtureTeams[Game.fixtureIndex])
                              wage = TeamData.calcPowerScore(team, slotPos) / 2;
                          else
                              wage = TeamData.calcPowerScore(team, slotPos) * 75 / 100;
                      }

                      Game.drawText(Game.graphics, Game.formatMoney(wage), x - 5, y - 2, 2, 17, 5);
                      Game.hudSprite.paintFrame(Game.graphics, 85, x - 7, y + 3, 0, 0, 0);
                      return;

                  }
                  // Otherwise the icon is chosen from the unit's line.
                  Screens.drawIcon(x, y, ts.players[teamIdx].line);
              }
          } else {
              // Bench players get only a send-off icon, since cards are not checked here. The face
              // index picks their sprite animation.
              int face = Game.getFaceIndex(team, teamIdx);
              if (ts.sentOff[teamIdx]) {
                  Game.graphics.setClip(x - 20, y - 5 + 1, 10, 10);
                  Game.statusIcons.drawFrame(Game.graphics, ts.sentOff[teamIdx] ? 5 : 4, x - 20, y - 5, 0);
                  Game.graphics.setClip(0, 0, 320, 240);
              }
              Sprite s = Sprite.Sprites;
              // Face animations start at index 18, so the face index offsets from there.
              s.setAnimation(18 + face, false);
              if (pos == 3) {
                  Game.graphics.setClip(x - 7, y - 7 + 1, 11, 10);
                  Game.statusIcons.drawFrame(Game.graphics, 3, x - 7, y - 7, 0);
                  Game.graphics.setClip(0, 0, 320, 240);
              } else {
                  if ((Game.competitionType == 9 || Game.gameMode == 10)
                          && Game.gameState == 301 && Game.transferWindow) {
                      int wage;
                      if (Game.gameMode == 10) {
                          if (Game.challengeTeams[0] == TeamData.readInt(Game.saveData, 15))
                              wage = TeamData.calcPowerScore(team, slotPos) / 2;
                          else
                              wage = TeamData.calcPowerScore(team, slotPos) * 75 / 100;
                      } else {
                          if (Game.challengeTeams[0] == Game.fixtureTeams[Game.fixtureIndex])
                              wage = TeamData.calcPowerScore(team, slotPos) / 2;
                          else
                              wage = TeamData.calcPowerScore(team, slotPos) * 75 / 100;
                      }

                      // Bench wages sit three pixels lower than starters' (y+1 against y-2), and
                      // the icon moves from y+3 to y+6 to match.
                      Game.drawText(Game.graphics, Game.formatMoney(wage), x - 5, y - -1, 2, 17, 5);
                      Game.hudSprite.paintFrame(Game.graphics, 85, x - 7, y + 6, 0, 0, 0);
                      return;

                  }
                  s.animation.paint(Game.graphics, x, y, false, false, s.frameIndex, 0);
              }

          }
      } else if (Game.infoMode == 1) {
        // The clip is opened before the position icon and closed before the stamina bars. The icon
        // frame equals the position value for 0..2, and anything else uses frame 3.
        Game.graphics.setClip(x - 7, y - 7 + 1, 10, 10);
        teamIdx = Game.slotOrder[team][slotPos] % Game.squadSizes[team];
        byte pos = Game.playerRecords[team * 1260 + teamIdx * 42 + 31];
        if (pos == 0) {
            Game.statusIcons.drawFrame(Game.graphics, 0, x - 7, y - 7, 0);
        } else if (pos == 1) {
            Game.statusIcons.drawFrame(Game.graphics, 1, x - 7, y - 7, 0);
        } else if (pos == 2) {
            Game.statusIcons.drawFrame(Game.graphics, 2, x - 7, y - 7, 0);
        } else {
            Game.statusIcons.drawFrame(Game.graphics, 3, x - 7, y - 7, 0);
        }

        int maxStamina = 99;
        // Stamina is 99 minus fatigue, always read from MatchState.OptionFlags through its order
        // mapping, whatever the team argument. For example, fatigue 30 gives 69, and negative
        // fatigue is clamped back to 99.
        int curStamina = maxStamina - MatchState.OptionFlags.fatigue[MatchState.OptionFlags.order[Game.slotOrder[team][slotPos] % Game.squadSizes[team]]];
        if (curStamina > 99)
            curStamina = 99;
        int maxPilePc = 10;
        // Values under 10 are shown as empty. For example, fatigue 92 gives 7, which draws as 0.
        if (curStamina < maxPilePc)
            curStamina = 0;
        Game.graphics.setClip(0, 0, 320, 240);

        new StringBuffer().append("playerIndex= ").append(slotPos).append(" tmp ").append(curStamina)
                .append(" spr_penalty == null ").append(Game.penaltySprite == null).toString();
        // When penaltySprite is null, the bars are always drawn full at 99.
        Hud.drawSignalBars(x + 4, y - 7, Game.penaltySprite == null ? 99 : curStamina);

    } else if (Game.infoMode == 2) {
        teamIdx = Game.slotOrder[team][slotPos] % Game.squadSizes[team];
        // The filter is reset to -1 before scoring, so computeRatingScore is always called with
        // that value from here.
        Game.ratingFilter = -1;
        int point = Hud.computeRatingScore(team, teamIdx, Game.ratingFilter);
        // The score is drawn as text, coloured by Game.colorForValue for that same score.
        Game.drawText(Game.graphics, point + "", x, y, 2, 18, Game.colorForValue(point));
    }
  }

  // 根据 Star球员构建上阵球员:Build Lineup table according to Team Studs:
  public static void buildLineupTable(int teamIndex) {
      // no lineup table is built for team 292
      if (teamIndex == 292)
          return;

      // The table is 30 entries of three bytes: the player id as high and low bytes, then a value
      // that loadRosters reads as fatigue. It is allocated lazily, with every byte set to -1.
      if (Game.lineupTable == null) {
          Game.lineupTable = new byte[90];
          // 表明没有一个上阵:Not any on the lineup table yet
          for (int i = 0; i < Game.lineupTable.length; ++i)
              Game.lineupTable[i] = -1;
      }

      int i = 0;
      int j = 0;
      byte[] playertable = new byte[90];
      for (i = 0; i < 30; ++i) {
          int starid;
          // getShortAt returns -1 for an empty position. Positions are kept in getShortAt order,
          // so the rebuilt table follows the team's current list.
          if ((starid = getShortAt(teamIndex, i)) != -1) {
              for (j = 0; j < 30; ++j) {
                  int plid;
                  // An existing entry with the same id is copied whole, which keeps its third byte
                  // across rebuilds.
                  if ((plid = Game.readPlayerId(Game.lineupTable[j * 3], Game.lineupTable[j * 3 + 1])) == starid) {
                      playertable[i * 3] = Game.lineupTable[j * 3];
                      playertable[i * 3 + 1] = Game.lineupTable[j * 3 + 1];
                      playertable[i * 3 + 2] = Game.lineupTable[j * 3 + 2];
                      break;
                  }
              }
              // j reaches 30 only when no entry matched. A new entry then stores the id split into
              // bytes (300 gives 1 and 44) with a third byte of 0.
              if (j == 30) { // 没有找到,构建
                  playertable[i * 3] = (byte) (starid >> 8 & 0xff);
                  playertable[i * 3 + 1] = (byte) (starid & 0xff);
                  playertable[i * 3 + 2] = (byte) 0;
              }
          } else {
              // S=null的话,肯定是不在阵上:
              playertable[i * 3] = playertable[i * 3 + 1] = playertable[i * 3 + 2] = -1;
          }
      }
      // The old table is replaced, so entries for ids no longer listed are dropped.
      Game.lineupTable = playertable;
  }

  //根据上阵球员手工调整阵容顺序:Adjust order of Lineup table:
  public static void applyLineupOrder() {
    // The table is rebuilt for the current fixture team before its entries are read.
    buildLineupTable(Game.fixtureTeams[Game.fixtureIndex]);
      int i = 0, formation = 0, plid = 0, ifo = 0;
      int order;
      for (i = 0; i < 30; ++i) {
          if ((plid = Game.readPlayerId(Game.lineupTable[i * 3], Game.lineupTable[i * 3 + 1])) != -1) {
              // Database records are 20 bytes each, starting at offset 3798.
              ifo = 3798 + 20 * plid;

              ifo += 5; // 20B为单位
              // The high nibble of record byte 5 maps to a formation value of nibble*3+50. For
              // example, nibble 2 gives 56.
              formation = Game.playerDatabase[ifo++] & 0xf0;
              formation = (formation >> 4) * 3 + 50;

              // After the post-increment and this skip, ifo points at record byte 8, whose low 7
              // bits give the order.
              ifo += 2;
              order = Game.playerDatabase[ifo] & 0x7f;
              Game.setLineupEntry(formation, (byte) order, i);
          }
      }
  }

  // Resets the player order of both teams and loads their fatigue values
  static void loadRosters() {
      // Equivalent to gameMode == 0, or cup mode with competition type 5 or 3. In those cases both
      // teams start fresh.
      boolean b4eList = !((Game.gameMode != 0) && ((!Game.cupMode || Game.competitionType != 5 && Game.competitionType != 3)));
      int i = 0, j = 0;
      // Every team's order is reset to identity first, so slot j maps to player j in all modes.
      for (i = 0; i < 2; ++i) {
          for (j = 0; j < 30; ++j) {
              MatchState.teams[i].order[j] = j;
          }
      }

      // Both teams get zero fatigue and the function returns early. rostersReady is not set on
      // this path.
      if (b4eList) {
          for (i = 0; i < 2; ++i) {
              for (j = 0; j < 30; ++j) {
                  MatchState.teams[i].fatigue[j] = 0;
                  if (j < 11) {
                      // Only the first 11 entries have Unit objects to receive fatigue.
                      MatchState.teams[i].players[j].setFatigue(MatchState.teams[i].fatigue[j]);
                  }
              }
          }
          return;
      }

      // The team whose stored table is used depends on the mode: the fixture team in modes 6 and
      // 7, the challenge team in mode 10, and the scheduled team otherwise.
      if (Game.gameMode == 6 || Game.gameMode == 7)
          buildLineupTable(Game.fixtureTeams[Game.fixtureIndex]);
      else if (Game.gameMode == 10)
          buildLineupTable(Game.challengeTeams[0]);
      else
          buildLineupTable(Game.scheduleTeams[Game.scheduleIndex]);

      for (j = 0; j < 30; ++j) {
          // Team 0 takes the stored third byte, which is -1 for empty entries. Team 1 gets a
          // random value from randomRange(0, 10).
          MatchState.teams[0].fatigue[j] = Game.lineupTable[j * 3 + 2];
          MatchState.teams[1].fatigue[j] = randomRange(0, 10);
          if (j < 11) {
              MatchState.teams[0].players[j].setFatigue(MatchState.teams[0].fatigue[j]);
              MatchState.teams[1].players[j].setFatigue(MatchState.teams[1].fatigue[j]);
          }
      }
      // Set only after the table-driven path, never after the fresh-start path.
      Game.rostersReady = true;
  }

  /**
   * Draws 160 particles that drift down one pixel per frame with random sideways jitter, wrapping
   * inside a 320x240 window that follows the camera.
   */
  static void updateStarfield() {
      Game.starfieldActive = true;
      if (Game.directionTimer > 1) {
          --Game.directionTimer;
      } else {
          // nextInt can be negative, so the remainder spans -99..99 and scales to -79..79, giving
          // a timer of 121..279 frames.
          Game.directionTimer = 200 + Game.random.nextInt() % 100 * 80 / 100;
          Game.windDirection = randomRange(-1, 1);
      }
      int ws, hs;
      for (int i = 0; i < 160; i++) {
          // An extra draw every ninth particle advances the shared generator, which changes the
          // values the later random calls receive.
          if (i % 9 == 0)
              Game.random.nextInt();
          Game.particleY[i]++;
          // These loops keep each particle within the camera window, so a camera jump re-wraps it
          // instead of losing it off screen.
          while (Game.particleY[i] < Game.cameraY)
              Game.particleY[i] += 240;
          while (Game.particleY[i] > Game.cameraY + 240)
              Game.particleY[i] -= 240;

          // About one frame in five, a particle is nudged by randomRange(-3, 3) horizontally.
          Game.particleX[i] = (short) (Game.particleX[i] + ((randomRange(1, 100) > 80) ? randomRange(-3, 3) : 0));
          while (Game.particleX[i] > Game.cameraX + 320)
              Game.particleX[i] -= 320;
          while (Game.particleX[i] < Game.cameraX)
              Game.particleX[i] += 320;

          Game.graphics.setColor(Game.particleColors[i]);
          // Width and height are re-rolled each frame, so particles flicker in size between 1 and
          // 3.
          ws = randomRange(1, 3);
          hs = randomRange(1, 3);
          Game.graphics.fillRect(Game.particleX[i] - Game.cameraX, Game.particleY[i] - Game.cameraY,
                  ws,
                  hs);
      }
      return;
  }

  /**
   * Draws 10 falling sparks inside an 80-wide area whose corner comes from sparkAreas at teamId*2
   * (x) and teamId*2+1 (y). Nothing is drawn during a match.
   */
  static void updateSparkles(int teamId) {
      if (Game.inMatch)
          return;
      int spt = 10;

      if (Game.directionTimer > 1) {
          --Game.directionTimer;
      } else {
          Game.directionTimer = 200 + Game.random.nextInt() % 100 * 80 / 100;
          Game.windDirection = randomRange(-1, 1);
      }
      for (int i = 0; i < spt; i++) {
          if (i % 9 == 0)
              Game.random.nextInt();

          Game.sparkY[i]++;
          // Sparks fall until 130 below the area top, then restart 0..99 below it. The 100-high
          // clip hides them while they are between 100 and 130.
          if (Game.sparkY[i] > Game.sparkAreas[teamId * 2 + 1] + 130)
              Game.sparkY[i] = (short) (Game.sparkAreas[teamId * 2 + 1] + Math.abs(Game.random.nextInt() % 100) * 100
                      / 100);

          Game.sparkX[i] = (short) (Game.sparkX[i] + ((randomRange(1, 100) > 80) ? randomRange(-4, 4)
                  : 0));
          // Horizontal wrapping is asymmetric: past the right edge a spark snaps to the left edge,
          // while left of the edge it shifts right by the area width.
          if (Game.sparkX[i] > Game.sparkAreas[teamId * 2] + 80)
              Game.sparkX[i] = (short) Game.sparkAreas[teamId * 2];
          if (Game.sparkX[i] < Game.sparkAreas[teamId * 2])
              Game.sparkX[i] += 80;
          // The clip limits drawing to the area, and it is reset to the full screen after each
          // spark.
          Game.graphics.setClip(Game.sparkAreas[teamId * 2] - Game.cameraX, Game.sparkAreas[teamId * 2 + 1]
                  - Game.cameraY, 80, 100);
          Game.graphics.setColor(Game.particleColors[i]);
          int xs = randomRange(1, 3);
          int ys = randomRange(1, 3);
          Game.graphics.fillRect(Game.sparkX[i] - Game.cameraX, Game.sparkY[i]
                          - Game.cameraY,
                  xs,
                  ys);
          Game.graphics.setClip(0, 0, 320, 240);
      }
  }

  /**
   * Moves and draws white one-pixel dots, each paired with a 2x2 dot offset by (28, 36). Their
   * motion follows page scrolling in state 50 and a steady diagonal drift otherwise.
   */
  static void updateStarDots() {
    int x, y;
      if (Game.directionTimer > 1) {
          --Game.directionTimer;
      } else {
          Game.directionTimer = 200 + Game.random.nextInt() % 100 * 80 / 100;
          // Wind here spans -9..9, since the remainder -99..99 is divided by 10.
          Game.windDirection = Game.random.nextInt() % 100 / 10;
      }
      // -1 sets all colour bits, so the dots are white.
      Game.graphics.setColor(-1);
      int dx = 0, dy = 0, dc = 0;
        // On the paged screen, dots move only while a scroll key is active on an inner page with
        // pageFrames above 0. Otherwise dx, dy and dc stay 0 and the dots are redrawn in place.
        if(Game.gameState==50 && !Game.pageLocked){
            if (Game.currentPage != Game.firstPage && Game.currentPage != Game.lastPage && Game.pageFrames > 0){
                if (Input.isKeyHeld(64) || Game.isKeyPressed(64))
                    dx = -1;
                else if (Input.isKeyHeld(4) || Game.isKeyPressed(4))
                    dx = 1;
                if (dx > 0) {
                    dy = 1;
                    dx = 1;
                    dc = Game.windDirection;
                } else if (dx < 0) {
                    dy = -1;
                    dx = -1;
                    dc = -Game.windDirection;
                }
            }
        }else{
            dx = 1;
            dy = 1;
            dc = Game.windDirection;
        }
      for (int i = 0; i < Game.particleCount; i++) {
          // The sign of particleDrift sets each dot's horizontal direction, so dots spread both
          // ways.
          if (Game.particleDrift[i] > 0) {
              Game.particleX[i] += dx;
          } else {
              Game.particleX[i] -= dx;
          }
          // Wind is halved by an arithmetic shift, which rounds down: 7 becomes 3, and -7 becomes
          // -4.
          Game.particleX[i] += dc >> 1;

          Game.particleY[i] += dy;

          while (Game.particleY[i] < Game.cameraY)
              Game.particleY[i] += 240;
          while (Game.particleY[i] > Game.cameraY + 240)
              Game.particleY[i] -= 240;
          while (Game.particleX[i] > Game.cameraX + 320)
              Game.particleX[i] -= 320;
          while (Game.particleX[i] < Game.cameraX)
              Game.particleX[i] += 320;

          Game.graphics.fillRect(Game.particleX[i] - Game.cameraX, Game.particleY[i]
                  - Game.cameraY, 1, 1);

          // a second, larger dot offset from each star
          x = Game.particleX[i] + 28;
          // The offsets are positive, so only the upper edges need wrapping.
          y = Game.particleY[i] + 36;
          if (x > Game.cameraX + 320)
              x -= 320;
          if (y > Game.cameraY + 240)
              y -= 240;
          Game.graphics.fillRect(x - Game.cameraX, y - Game.cameraY, 2, 2);
      }
  }

  /**
   * Draws half the particles as short slanted lines that move 9 across and 15 vertically per
   * frame. On the paged screen the direction follows the scroll key, and elsewhere they always
   * move left and down.
   */
  static void drawStreaks() // 绘制条纹
  {
      int dx = 0, dy = 0;
        if(Game.gameState==50 && !Game.pageLocked){
            if (Game.currentPage != Game.firstPage && Game.currentPage != Game.lastPage && Game.pageFrames > 0){
                if (Input.isKeyHeld(64) || Game.isKeyPressed(64)) {
                    dx = 9;
                    dy = -15;
                } else if (Input.isKeyHeld(4) || Game.isKeyPressed(4)) {
                    dx = -9;
                    dy = 15;
                }
            }
        }else{
            dx = -9;
            dy = 15;
        }
      Game.graphics.setColor(0xffdbdbdb);
      // Only the first half of the particle arrays is used. These are the same arrays that
      // updateStarfield and updateStarDots move.
      int dc = Game.particleCount >> 1;
      for (int i = 0; i < dc; i++) {
          Game.particleX[i] += dx;
          Game.particleY[i] += dy;

          while (Game.particleY[i] < Game.cameraY)
              Game.particleY[i] += 240;
          while (Game.particleY[i] > Game.cameraY + 240)
              Game.particleY[i] -= 240;
          while (Game.particleX[i] > Game.cameraX + 320)
              Game.particleX[i] -= 320;
          while (Game.particleX[i] < Game.cameraX)
              Game.particleX[i] += 320;

          // Each streak runs from the particle 3 pixels left and 8 pixels down, a fixed slant
          // regardless of its motion.
          Game.graphics.drawLine(Game.particleX[i] - Game.cameraX, Game.particleY[i]
                  - Game.cameraY,
                  Game.particleX[i] - Game.cameraX - 3, Game.particleY[i]
                  - Game.cameraY + 8);
      }
  }

}
