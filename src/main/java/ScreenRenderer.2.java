/**
 * Draws the match and menu screens on a 320x240 canvas and applies the player-list choice. All
 * methods read and write static state on GameCanvas and MatchState and draw through
 * GameCanvas.graphics. The scroll counters (listScroll, tickerX, scrollTextX, slideOffset) move a
 * step on every call, so these methods animate only when called once per frame. drawUnitList and
 * drawPartyRow lay out the eleven field slots and four bench slots and mark cursorSlot and
 * selectedSlot. applySelection then uses those two slots to swap units or to hand control to
 * another unit, and changes the game state.
 */
public final class ScreenRenderer {
   /**
    * Fills the right-hand panel with a stat sheet for one slot on the current side. Each row draws
    * a label left-aligned at x 223 and its value right-anchored at x 311 (align 4, which
    * drawWrappedText also treats as subtracting the full text width).
    */
   private static void drawUnitInfo(int slot) {
      String name = GameCanvas.playerNames[GameCanvas.currentSide][slot];
      byte[] s = null;
      // Slots 0-10 get live stats written into the shared statsBuffer by fillStats. Any higher
      // slot reads a stored reserve array chosen by currentSide*3+reserveIndex, so the slot number
      // itself does not pick the reserve: side 1 with reserveIndex 2 gives array 5.
      if(slot < 11) {
         Unit u = MatchState.teams[GameCanvas.currentSide].units[slot];
         u.fillStats(GameCanvas.statsBuffer);
         s = GameCanvas.statsBuffer;
      } else {
         s = GameCanvas.reserveStats[GameCanvas.currentSide * 3 + GameCanvas.reserveIndex];
      }

      GameCanvas.graphics.setColor(16777215);
      GameCanvas.graphics.fillRect(221, 50, 98, 165);
      GameCanvas.drawString(GameCanvas.graphics, new StringBuffer().append(name).append(" :").toString(), 223, 66, 2, 1, 0);
      GameCanvas.graphics.setColor(7895160);
      GameCanvas.graphics.setClip(0, 0, 320, 240);
      GameCanvas.drawString(GameCanvas.graphics, GameCanvas.getText(15), 223, 85, 2, 1, 0);
      GameCanvas.drawString(GameCanvas.graphics, new StringBuffer().append(s[0]).append(" ").append(GameCanvas.getText(417)).toString(), 311, 85, 2, 4, 0);
      GameCanvas.drawString(GameCanvas.graphics, GameCanvas.getText(16), 223, 97, 2, 1, 0);
      // The mask reads the byte as 0..255, so a stored -93 becomes 163 and is shown as 16, text
      // 1014, then 3.
      int apps = s[1] & 255;
      GameCanvas.drawString(GameCanvas.graphics, new StringBuffer().append(apps / 10).append(GameCanvas.getText(1014)).append(apps % 10).append(" ").append(GameCanvas.getText(25)).toString(), 311, 97, 2, 4, 0);
      GameCanvas.drawString(GameCanvas.graphics, GameCanvas.getText(17), 223, 109, 2, 1, 0);
      GameCanvas.drawString(GameCanvas.graphics, new StringBuffer().append("").append(s[2]).toString(), 311, 109, 2, 4, 0);
      GameCanvas.graphics.setColor(7895160);
      GameCanvas.graphics.setClip(0, 0, 320, 240);
      GameCanvas.drawString(GameCanvas.graphics, GameCanvas.getText(18), 223, 121, 2, 1, 0);
      GameCanvas.drawString(GameCanvas.graphics, new StringBuffer().append("").append(s[3]).toString(), 311, 121, 2, 4, 0);
      GameCanvas.drawString(GameCanvas.graphics, GameCanvas.getText(19), 223, 133, 2, 1, 0);
      // Index 4 holds the maximum and index 5 the current value, and the row shows current/max.
      // Indices 6 and 7 below follow the same order.
      byte maxA = s[4];
      byte curA = s[5];
      GameCanvas.drawString(GameCanvas.graphics, new StringBuffer().append(curA).append("/").append(maxA).toString(), 311, 133, 2, 4, 0);
      GameCanvas.graphics.setColor(7895160);
      GameCanvas.graphics.setClip(0, 0, 320, 240);
      GameCanvas.drawString(GameCanvas.graphics, GameCanvas.getText(20), 223, 155, 2, 1, 0);
      byte maxB = s[6];
      byte curB = s[7];
      GameCanvas.drawString(GameCanvas.graphics, new StringBuffer().append("").append(curB).append("/").append(maxB).toString(), 311, 155, 2, 4, 0);
      GameCanvas.drawString(GameCanvas.graphics, GameCanvas.getText(21), 223, 167, 2, 1, 0);
      GameCanvas.drawString(GameCanvas.graphics, new StringBuffer().append("").append(s[8]).toString(), 311, 167, 2, 4, 0);
      GameCanvas.drawString(GameCanvas.graphics, GameCanvas.getText(22), 223, 179, 2, 1, 0);
      // Unlike the pairs above, indices 9 and 10 are shown in stored order.
      GameCanvas.drawString(GameCanvas.graphics, new StringBuffer().append(s[9]).append("/").append(s[10]).toString(), 311, 179, 2, 4, 0);
      GameCanvas.drawString(GameCanvas.graphics, GameCanvas.getText(23), 223, 191, 2, 1, 0);
      GameCanvas.drawString(GameCanvas.graphics, new StringBuffer().append("").append(s[11]).toString(), 311, 191, 2, 4, 0);
      GameCanvas.graphics.setColor(7895160);
      GameCanvas.graphics.setClip(0, 0, 320, 240);
      GameCanvas.drawString(GameCanvas.graphics, GameCanvas.getText(24), 223, 203, 2, 1, 0);
      GameCanvas.drawString(GameCanvas.graphics, new StringBuffer().append(s[12]).append("/").append(s[13]).toString(), 311, 203, 2, 4, 0);
   }

   /**
    * Draws the scrolling fixture list for the current round inside a panel. Each fixture uses four
    * entries of fixtures: two team indices that map through teamIds, then two scores. listY starts
    * at listScroll and grows with each header and row. Only rows that fall inside the panel window
    * are drawn, so changing listScroll scrolls the whole list.
    */
   static void drawRoundList() {
      short pendingTeam = -1;
      GameCanvas.graphics.setClip(0, 0, 320, 240);
      GameCanvas.drawPanel(25, 65, 270, 97);
      if(GameCanvas.menuMode == 4) {
         int offset;
         // The offset shifts which text id names the knockout round. It is 4 while screen 115 has
         // not finished sub-screen 3, and 3 otherwise. For example, roundIndex 20 with offset 3
         // gives text 567+20-15-3 = 569.
         if(GameCanvas.screenId == 115 && (GameCanvas.subScreen != 3 || !GameCanvas.subScreenDone)) {
            offset = 4;
         } else {
            offset = 3;
         }

         if(!GameCanvas.knockoutStage) {
            GameCanvas.drawTitle(5, 48, GameCanvas.getText(566), 1, 0, 2);
         } else {
            GameCanvas.drawTitle(5, 48, GameCanvas.getText(567 + GameCanvas.roundIndex - 15 - offset), 1, 0, 2);
         }
      }

      GameCanvas.fixtureCount = 0;
      // Rounds up to 14 always list 28 fixtures and rounds 15-18 list 8. Later rounds count
      // fixtures until the first one whose first entry is -1, up to 4.
      if(GameCanvas.roundIndex <= 14) {
         GameCanvas.fixtureCount = 28;
      } else if(GameCanvas.roundIndex <= 18) {
         GameCanvas.fixtureCount = 8;
      } else {
         while(GameCanvas.fixtureCount < 4 && GameCanvas.fixtures[GameCanvas.fixtureCount * 4] != -1) {
            ++GameCanvas.fixtureCount;
         }
      }

      GameCanvas.listY = GameCanvas.listScroll;

      for(int i = 0; i < GameCanvas.fixtureCount; ++i) {
         // In group play under menu modes 1 and 4, a lettered header comes before every 4 fixtures
         // up to round 14 and every 2 after it. The letter is 65 + (i >> shift), so with a shift
         // of 2 fixtures 0-3 get 'A' and 4-7 get 'B'.
         if(i % (GameCanvas.roundIndex > 14?2:4) == 0 && !GameCanvas.knockoutStage && (GameCanvas.menuMode == 1 || GameCanvas.menuMode == 4)) {
            GameCanvas.listY += 27;
            if(GameCanvas.listY > 65 + GameCanvas.fontHeights[2] && GameCanvas.listY < 152 - GameCanvas.fontHeights[2]) {
               GameCanvas.drawString(GameCanvas.graphics, new StringBuffer().append(GameCanvas.getText(565)).append(" ").append((char)(65 + (i >> (GameCanvas.roundIndex > 14?1:2)))).toString(), 45, GameCanvas.listY + 3, 2, 1, 0);
            }

            GameCanvas.listY += 4;
         }

         GameCanvas.listY += 18;
         // Rows are drawn only while listY is between 77 and 152, which keeps them inside the
         // panel.
         if(GameCanvas.listY > 77 && GameCanvas.listY < 152) {
            // When either side has no team yet (teamIds is -1), the other side's team id is kept
            // in pendingTeam. It carries across rows until the fourth row of the group.
            if(GameCanvas.teamIds[GameCanvas.fixtures[i * 4 + 1]] == -1 || GameCanvas.teamIds[GameCanvas.fixtures[i * 4 + 0]] == -1) {
               pendingTeam = GameCanvas.teamIds[GameCanvas.fixtures[i * 4 + 1]] == -1?GameCanvas.teamIds[GameCanvas.fixtures[i * 4 + 0]]:GameCanvas.teamIds[GameCanvas.fixtures[i * 4 + 1]];
            }

            // Before round 15, on the fourth row of a group with a pending team, that team alone
            // is drawn with text 975 in place of a fixture. pendingTeam is then cleared so the
            // next group starts empty.
            if(i % 4 == 3 && pendingTeam != -1 && GameCanvas.roundIndex < 15) {
               // the user's team blinks
               if(GameCanvas.fixtures[i * 4 + 1] != GameCanvas.userTeams[0] && GameCanvas.fixtures[i * 4 + 0] != GameCanvas.userTeams[0] || GameCanvas.frameCount % 10 < 5) {
                  DrawUtil.drawSprite(GameCanvas.graphics, pendingTeam, 45, GameCanvas.listY);
                  DrawUtil.drawSelectionBox(GameCanvas.graphics, 45, GameCanvas.listY);
               }

               GameCanvas.drawString(GameCanvas.graphics, GameCanvas.getText(975), 80, GameCanvas.listY + 3, 2, 1, 0);
               pendingTeam = -1;
            } else {
               // Each side runs its own blink test, so only the side holding the user's team is
               // hidden during frames where frameCount % 10 is 5-9.
               if(GameCanvas.fixtures[i * 4 + 0] != GameCanvas.userTeams[0] || GameCanvas.frameCount % 10 < 5) {
                  DrawUtil.drawSprite(GameCanvas.graphics, GameCanvas.teamIds[GameCanvas.fixtures[i * 4 + 0]], 45, GameCanvas.listY);
                  DrawUtil.drawSelectionBox(GameCanvas.graphics, 45, GameCanvas.listY);
               }

               GameCanvas.drawString(GameCanvas.graphics, GameCanvas.teamNames[GameCanvas.teamIds[GameCanvas.fixtures[i * 4 + 0]]], 80, GameCanvas.listY + 3, 2, 1, 0);
               if(GameCanvas.fixtures[i * 4 + 1] != GameCanvas.userTeams[0] || GameCanvas.frameCount % 10 < 5) {
                  DrawUtil.drawSprite(GameCanvas.graphics, GameCanvas.teamIds[GameCanvas.fixtures[i * 4 + 1]], 254, GameCanvas.listY);
                  DrawUtil.drawSelectionBox(GameCanvas.graphics, 254, GameCanvas.listY);
               }

               GameCanvas.drawString(GameCanvas.graphics, GameCanvas.teamNames[GameCanvas.teamIds[GameCanvas.fixtures[i * 4 + 1]]], 240, GameCanvas.listY + 3, 2, 4, 0);
               // Scores appear only on screen 115. Other screens show the fixed text 1022 between
               // the two names.
               if(GameCanvas.screenId == 115) {
                  GameCanvas.drawString(GameCanvas.graphics, new StringBuffer().append(GameCanvas.fixtures[i * 4 + 2 + 0]).append(GameCanvas.getText(1021)).append(GameCanvas.fixtures[i * 4 + 3 - 0]).toString(), 161, GameCanvas.listY + 3, 2, 2, 0);
               } else {
                  GameCanvas.drawString(GameCanvas.graphics, GameCanvas.getText(1022), 160, GameCanvas.listY + 3, 2, 2, 0);
               }
            }
         }
      }

      // The list moves up one pixel per call. Once its bottom, estimated as fixtureCount * 2 (or 3
      // in group menu mode 4) * 21 / 2, passes the limit, it restarts at 114. For example, 8
      // knockout fixtures give 168, so the list resets when listScroll falls below 65 - 168 =
      // -103.
      --GameCanvas.listScroll;
      if(GameCanvas.listScroll + GameCanvas.fixtureCount * (GameCanvas.knockoutStage || GameCanvas.menuMode != 4?2:3) * 21 / 2 < (GameCanvas.roundIndex <= 14?300:65)) {
         GameCanvas.listScroll = 114;
      }

   }

   /**
    * Draws sprite frame 5 and frame 5+scrollFrame-1, clipped to a strip at x 299 that is as wide
    * as frame 5. Both frames are shifted left by slideOffset, and a negative offset is drawn as 0.
    */
   static void drawTicker() {
      GameCanvas.graphics.setClip(299, -1, GameCanvas.uiSprites.frameWidths[5], GameCanvas.uiSprites.frameHeights[5]);
      GameCanvas.uiSprites.drawFrame(GameCanvas.graphics, 5, 299 - Math.max(0, GameCanvas.slideOffset) + 0, -1, 0);
      GameCanvas.uiSprites.drawFrame(GameCanvas.graphics, 5 + GameCanvas.scrollFrame - 1, 301 - Math.max(0, GameCanvas.slideOffset) + 0, 2, 0);
      // slideOffset moves by slideSpeed on every call. Once it goes below zero the speed is set to
      // 0, so the slide stops and stays there.
      GameCanvas.slideOffset += GameCanvas.slideSpeed * 1;
      if(GameCanvas.slideOffset < 0) {
         GameCanvas.slideSpeed = 0;
      }

      GameCanvas.graphics.setClip(0, 0, 320, 240);
   }

   /**
    * Draws a bar at y 24, then scrolls tickerText left by 2 pixels per call inside a strip from y
    * 25 to 40.
    */
   private static void drawHeaderTicker() {
      GameCanvas.graphics.setClip(0, 0, 320, 240);
      GameCanvas.drawBar(GameCanvas.graphics, 0, 24, 320, 1, 13, 1);
      GameCanvas.graphics.setClip(0, 25, 320, 15);
      // The width returned by drawString is stored and used for the wrap test below. For example,
      // with a width of 200 the text restarts at x 320 once tickerX drops below -200.
      GameCanvas.tickerWidth = GameCanvas.drawString(GameCanvas.graphics, GameCanvas.tickerText, GameCanvas.tickerX, 32, 2, 17, 1);
      GameCanvas.tickerX -= 2;
      if(GameCanvas.tickerX + GameCanvas.tickerWidth < 0) {
         GameCanvas.tickerX = 320;
      }

      GameCanvas.graphics.setClip(0, 0, 320, 240);
   }

   /**
    * Draws text that fitText breaks into lines, and returns how many lines there are.
    */
   static int drawWrappedText(String text, int x, int y, int lineHeight, int fontIndex, int align, int colorIdx) {
      int left = x;
      int textWidth = GameCanvas.textWidth(text, fontIndex);
      // The left edge comes from the alignment flags: bit 4 subtracts the full width and bit 2
      // subtracts half of it. For example, a 100-pixel text centred at 160 gives left 110. The
      // edge is then kept at 23 or more before fitting.
      if((align & 4) != 0) {
         left -= textWidth;
      } else if((align & 2) != 0) {
         left -= textWidth >> 1;
      }

      if(left < 23) {
         left = 23;
      }

      // lines are separated by '^'
      if((text = DrawUtil.fitText(text, left, 297)) == null) {
         // A null from fitText means nothing is drawn, and 0 lines are returned.
         return 0;
      } else {
         int idx = 0;
         int txtLength = text.length();
         int lineCount = 0;

         while(idx < txtLength) {
            int lineEnd;
            // Takes the next separator. Without one, the rest of the text is the last line.
            if((lineEnd = text.indexOf(94, idx)) == -1) {
               lineEnd = txtLength;
            }

            // Each line is drawn at the original x with the same alignment, not at the clamped
            // left edge. Lines outside y 1..239 are skipped but still counted, so the returned
            // count does not depend on scroll position.
            if(y > 0 && y < 240) {
               String currText = text.substring(idx, lineEnd);
               GameCanvas.drawString(GameCanvas.graphics, currText, x, y, fontIndex, align, colorIdx);
            }

            y += lineHeight;
            // Steps past the separator. A trailing separator ends the loop without adding an empty
            // line.
            idx = lineEnd + 1;
            ++lineCount;
         }

         return lineCount;
      }
   }

   /**
    * Lays out text 939 with drawWrappedLines and sizes the surrounding layout from its line count.
    */
   static void drawCenteredMessage() {
      String message;
      int lines = GameCanvas.drawWrappedLines(message = GameCanvas.getText(939), 160, 82 + GameCanvas.fontHeights[2], 10, 1, 2, 0, -1);
      int linesfix = 45;
      int buttonY = 33;
      // buttonY grows by one font-2 line height for each line beyond four. Three or four lines
      // leave it at 33, and five lines add one height.
      if(lines > 3) {
         buttonY += GameCanvas.fontHeights[2] * (lines - 4);
      }

      // The fade gets buttonY - 45, so a message of up to four lines passes -12.
      updateTitleFade(buttonY - linesfix);
      int ml = countSegments(message);
      // When the message equals text 1269, it is drawn in font 0. It is raised by one font-1
      // height per segment from countSegments, so longer messages start higher.
      if(message.equals(GameCanvas.getText(1269))) {
         GameCanvas.drawString(GameCanvas.graphics, message, 160, 132 - GameCanvas.fontHeights[1] * ml, 0, 2, 0);
      } else {
         GameCanvas.drawString(GameCanvas.graphics, message, 160, 132, 1, 18, 0);
      }

      // The two menuSprites regions are drawn last, so they cover the text.
      GameCanvas.resources.menuSprites.drawRegion(GameCanvas.graphics, 12, 0, 19, 240, 0, 0);
      GameCanvas.resources.menuSprites.drawRegion(GameCanvas.graphics, 17, 0, 320, 240, 0, 0);
   }

   /**
    * In swap mode, exchanges the active unit with swapTarget and leaves the menu. Otherwise, moves
    * control from the active unit to the unit at cursorSlot in activeTeam, keeping the motion and
    * animation state continuous. Nothing changes when the cursor is still on the selected slot.
    */
   static void applySelection(boolean closeOnMismatch) {
      if(GameCanvas.swapMode) {
         if(GameCanvas.selectedSlot != GameCanvas.cursorSlot) {
            MatchState.activeUnit.swapWith(GameCanvas.swapTarget, true);
            // In match types 11 and 12, a home unit at a field slot whose controlFlag is 0 is also
            // swapped with activeIndex.
            if((GameCanvas.matchType == 11 || GameCanvas.matchType == 12) && GameCanvas.swapTarget < 11 && MatchState.homeTeam.units[GameCanvas.swapTarget].controlFlag == 0) {
               MatchState.homeTeam.units[GameCanvas.swapTarget].swapWith(MatchState.activeIndex, true);
            }
         }

         // State codes 614, 618, 602 and 616 return to state 2 and restore pendingStatus. Every
         // other code goes to state 4 and closes the menu.
         if(MatchState.stateCode != 614 && MatchState.stateCode != 618 && MatchState.stateCode != 602 && MatchState.stateCode != 616) {
            GameFlow.changeGameState(4);
            GameCanvas.menuOpen = false;
         } else {
            GameFlow.changeGameState(2);
            GameFlow.setStatus(GameCanvas.pendingStatus);
         }

         GameCanvas.selectionActive = false;
      } else {
         if(GameCanvas.selectedSlot != GameCanvas.cursorSlot) {
            int newly_selected_unit = GameCanvas.cursorSlot;
            // Unit.skybox is saved here and written back after the hand-over, so the calls in
            // between leave its value unchanged.
            int temp_skybox = Unit.skybox;
            Unit temp_previously_selected_unit = MatchState.activeUnit;
            // Stopping the effect can change MessagePanel.newMessage, so the flag is saved first
            // and put back afterwards.
            if(Unit.activeEffect != null) {
               boolean newMessage = MessagePanel.newMessage;
               Unit.activeEffect.stop();
               MessagePanel.newMessage = newMessage;
            }

            MatchState.activeIndex = newly_selected_unit;
            MatchState.activeUnit = MatchState.activeTeam.units[MatchState.activeIndex];
            int unit;
            // For restart type 5, the previous unit takes the new unit's state, position and
            // target. The first teammate in state 13 that marked the new unit is switched to mark
            // the previous one. The break means only one teammate is switched.
            if(MatchState.restartType == 5) {
               temp_previously_selected_unit.state = MatchState.activeUnit.state;
               temp_previously_selected_unit.posX = temp_previously_selected_unit.targetX = MatchState.activeUnit.posX;
               temp_previously_selected_unit.posY = temp_previously_selected_unit.targetY = MatchState.activeUnit.posY;

               for(unit = 0; unit < 11; ++unit) {
                  Unit dog;
                  if((dog = temp_previously_selected_unit.team.units[unit]).state == 13 && dog.markTarget == MatchState.activeUnit.unitId) {
                     dog.markTarget = temp_previously_selected_unit.unitId;
                     break;
                  }
               }
            }

            // animFrame and animTimer are exchanged between the two units so both animations
            // continue. Facing is copied in one direction only.
            unit = MatchState.activeUnit.animFrame;
            MatchState.activeUnit.animFrame = temp_previously_selected_unit.animFrame;
            temp_previously_selected_unit.animFrame = unit;
            int GreatSwapping = MatchState.activeUnit.animTimer;
            MatchState.activeUnit.animTimer = temp_previously_selected_unit.animTimer;
            temp_previously_selected_unit.animTimer = GreatSwapping;
            MatchState.activeUnit.facing = temp_previously_selected_unit.facing;
            UnitControl.setIdle(MatchState.activeUnit);
            MatchState.activeUnit.velX = 0;
            MatchState.activeUnit.velY = 0;
            MatchState.activeUnit.velZ = 0;
            MatchState.activeUnit.resetMotion();
            Unit.skybox = temp_skybox;
            GameFlow.setPaused(true);
            GameFlow.updateCamera(true);
            // A high idleTimer and cleared kick and pass queues stop input from before the switch
            // from firing. controlDelay is capped at 5 but never raised.
            MatchState.idleTimer = 10000;
            MatchState.kickQueued = false;
            MatchState.passQueued = false;
            if(MatchState.controlDelay > 5) {
               MatchState.controlDelay = 5;
            }

            // The state is set to -1 after setIdle, so this value replaces whatever setIdle left.
            MatchState.activeUnit.state = -1;
            // In match type 13 during restart types 3-7, picking the keeper takes the set-piece
            // taker away from the user. For types 6 and 7 in interactive mode, it also shows the
            // cursor and puts the taker into state 9. Leaving the keeper gives taker control back.
            if(GameCanvas.matchType == 13 && (MatchState.restartType == 5 || MatchState.restartType == 3 || MatchState.restartType == 6 || MatchState.restartType == 7 || MatchState.restartType == 4)) {
               if(MatchState.activeUnit == Unit.keeper) {
                  MatchState.userControlsTaker = false;
                  MatchState.controlDelay = 5;
                  MatchState.idleTimer = 0;
                  if((MatchState.restartType == 6 || MatchState.restartType == 7) && GameMode.isInteractive()) {
                     InputCursor.showCursor();
                     if(MatchState.setPieceTaker != null) {
                        UnitControl.resetTurnState(MatchState.setPieceTaker, true);
                        MatchState.setPieceTaker.state = 9;
                     }
                  }
               }

               if(temp_previously_selected_unit == Unit.keeper) {
                  MatchState.userControlsTaker = true;
               }
            }
         }

         // When this flag is set, the menu closes and state 4 is entered whether or not the
         // selection changed.
         if(closeOnMismatch) {
            GameFlow.changeGameState(4);
            GameCanvas.menuOpen = false;
         }
      }

   }

   /**
    * Draws the field lineup: each of the eleven slots is placed from its unit's home cell, with
    * markers, a name and, on screen 106, a rating.
    */
   public static void drawUnitList(int side) {
      // On screen 106, side 0's lineup order is reset to slot order 0-10 before drawing.
      if(GameCanvas.screenId == 106) {
         for(int j = 0; j < 11; ++j) {
            GameCanvas.lineupOrder[0][j] = (byte)j;
         }
      }

      int shownSide = side;
      // In versus mode with role 1, the shown side is the current side when useCurrentSide is set,
      // and otherwise side 1.
      if(GameCanvas.versusMode && GameCanvas.versusRole == 1) {
         if(GameCanvas.useCurrentSide) {
            shownSide = GameCanvas.currentSide;
         } else {
            shownSide = 1;
         }
      }

      for(int slot = 0; slot < 11; ++slot) {
         GameCanvas.graphics.setClip(0, 0, 320, 240);
         // Without showAllSlots, only the cursor slot is drawn.
         if(slot <= 10 && (GameCanvas.showAllSlots || slot == GameCanvas.cursorSlot)) {
            MatchState team = shownSide == 0?MatchState.homeTeam:MatchState.awayTeam;
            // The modulo keeps the name index inside the squad. For example, an entry of 23 with
            // squad size 22 reads name 1.
            int nameIndex = GameCanvas.lineupOrder[shownSide][slot] % GameCanvas.squadSizes[shownSide];
            Unit unit;
            // The column offset depends on role: -4 for role 0, +2 for role 1, +5 for role 2 on
            // the positive side and +2 otherwise, and +8 for anything else. projectCell leaves its
            // result in projectedX and projectedY, which all the drawing below uses.
            if((unit = team.units[slot]).role == 0) {
               GameFlow.projectCell(unit.homeCellX - 4, unit.homeCellY + 0, false);
            } else if(unit.role == 1) {
               GameFlow.projectCell(unit.homeCellX + 2, unit.homeCellY + 0, false);
            } else if(unit.role == 2) {
               if(unit.homeCellX > 0) {
                  GameFlow.projectCell(unit.homeCellX + 5, unit.homeCellY + 0, false);
               } else {
                  GameFlow.projectCell(unit.homeCellX + 2, unit.homeCellY + 0, false);
               }
            } else {
               GameFlow.projectCell(unit.homeCellX + 8, unit.homeCellY + 0, false);
            }

            if(slot == GameCanvas.selectedSlot) {
               // The selected slot gets frame 164, drawn before the cursor frame 141, so the
               // cursor marker is drawn on top when both apply.
               GameCanvas.drawSpriteFrame(GameCanvas.graphics, SpriteBank.sharedSets[6], 164, 3, GameCanvas.projectedX - 63, GameCanvas.projectedY + 15);
            }

            if(slot == GameCanvas.cursorSlot) {
               if(GameCanvas.subScreen != 9 && GameCanvas.menuMode != 10 || GameCanvas.screenId != 301 || !GameCanvas.altLayout) {
                  GameCanvas.drawSpriteFrame(GameCanvas.graphics, SpriteBank.sharedSets[6], 141, 3, GameCanvas.projectedX - 63, GameCanvas.projectedY + 15);
               } else if(GameCanvas.screenId == 301) {
                  // In the alternate layout on screen 301, the cursor marker moves 14 left and 3
                  // up. It moves 15 back to the right while markerShift is positive.
                  GameCanvas.drawSpriteFrame(GameCanvas.graphics, SpriteBank.sharedSets[6], 141, 3, GameCanvas.projectedX - 63 - 14 + (GameCanvas.markerShift > 0?15:0), GameCanvas.projectedY + 15 - 3);
               } else {
                  GameCanvas.drawSpriteFrame(GameCanvas.graphics, SpriteBank.sharedSets[6], 141, 3, GameCanvas.projectedX - 63 - 14, GameCanvas.projectedY + 15 - 3);
               }
            }

            drawPlayerSlot(GameCanvas.projectedX - 63, GameCanvas.projectedY + 15, shownSide, slot);
            int rating = MatchState.teams[shownSide].units[slot].rating;
            String name;
            // Names over six characters are cut to five plus a dot, so "ABCDEFGH" becomes
            // "ABCDE.".
            if((name = GameCanvas.playerNames[shownSide][nameIndex]).length() > 6) {
               name = new StringBuffer().append(name.substring(0, 5)).append(".").toString();
            }

            if(GameCanvas.screenId == 106) {
               // The rating is shown as tens, text 1014, then units, placed left of the name using
               // half the name's width. It uses colour 3 for the side's captain slot and 5
               // otherwise. Four leading spaces then push the name clear of it.
               int x = measureString(name, 2);
               String ratingText = new StringBuffer().append(rating / 10).append(GameCanvas.getText(1014)).append(rating % 10).toString();
               GameCanvas.drawString(GameCanvas.graphics, ratingText, GameCanvas.projectedX - (x >> 1) + 0 + 0 - 57, GameCanvas.projectedY + 15 + 5, 2, 4, GameCanvas.captainSlots[side] == slot?3:5);
               name = new StringBuffer().append("    ").append(name).toString();
            }

            GameCanvas.drawString(GameCanvas.graphics, name, GameCanvas.projectedX - 63, GameCanvas.projectedY + 15 + 5, 2, 2, 1);
         }
      }

   }

   /**
    * Draws four bench slots, starting at 11 + benchOffset, as a row of 52-pixel cells. x is moved
    * to the centre of the first cell.
    */
   public static void drawPartyRow(int x, int y) {
      x = x + 26;
      int side = 0;
      if(GameCanvas.versusMode && GameCanvas.versusRole == 1) {
         side = 1;
      }

      for(int i = 11 + GameCanvas.benchOffset; i < 11 + GameCanvas.benchOffset + 4; ++i) {
         int nameIndex = GameCanvas.lineupOrder[side][i] % GameCanvas.squadSizes[side];
         // The clip bounds match the current 52-pixel cell, and clipText is switched on only
         // around each name draw.
         GameCanvas.clipLeft = x - 26;
         GameCanvas.clipRight = x + 26;
         // names too wide for the slot scroll while selected
         if(i == GameCanvas.cursorSlot && (!GameCanvas.selectionActive || GameCanvas.menuOpen || GameCanvas.pendingAction != -1) && measureString(GameCanvas.playerNames[side][nameIndex], 2) > 47) {
            GameCanvas.clipText = true;
            GameCanvas.scrollTextWidth = GameCanvas.drawString(GameCanvas.graphics, GameCanvas.playerNames[side][nameIndex], GameCanvas.scrollTextX + x, y, 2, 2, i == GameCanvas.cursorSlot?4:9);
            // The offset moves 2 pixels per call. Once the name has fully left on the left, it
            // restarts one text width to the right: a 60-pixel name wraps from below -60 to 60.
            GameCanvas.scrollTextX -= 2;
            GameCanvas.clipText = false;
            if(GameCanvas.scrollTextX < -GameCanvas.scrollTextWidth) {
               GameCanvas.scrollTextX = GameCanvas.scrollTextWidth;
            }
         } else {
            GameCanvas.clipText = true;
            GameCanvas.drawString(GameCanvas.graphics, GameCanvas.playerNames[side][nameIndex], x, y, 2, 2, i == GameCanvas.cursorSlot?4:0);
            GameCanvas.clipText = false;
         }

         if(i == GameCanvas.cursorSlot) {
            // The same cursor-marker offsets as in drawUnitList apply here, measured from the cell
            // centre.
            if(GameCanvas.subScreen != 9 && GameCanvas.menuMode != 10 || GameCanvas.screenId != 301 || !GameCanvas.altLayout) {
               GameCanvas.drawSpriteFrame(GameCanvas.graphics, SpriteBank.sharedSets[6], 141, 3, x, y - 8);
            } else {
               GameCanvas.drawSpriteFrame(GameCanvas.graphics, SpriteBank.sharedSets[6], 141, 3, x - 14 + (GameCanvas.markerShift > 0?15:0), y - 8 - 3);
            }
         }

         // The slot is drawn over the cursor marker, and the selected marker (frame 165) is drawn
         // after it, on top.
         drawPlayerSlot(x, y - 8, side, i);
         if(i == GameCanvas.selectedSlot) {
            GameCanvas.drawSpriteFrame(GameCanvas.graphics, SpriteBank.sharedSets[6], 165, 3, x, y - 8);
         }

         x += 52;
      }

   }

}
