/**
 * Draws one frame of a numbered screen state and then hands that frame's input to the right
 * handler. All state lives in shared static fields, mainly `GameState`, `MatchState` and `Sprite`,
 * so this class holds no data of its own. Every branch follows the same order. The `needsRedraw`
 * flag gates the costly full repaint: closing the view, the background and the one-time panels.
 * The parts that change every frame come next, and input is handled last. That flag is cleared
 * once the one-time work is done, so later calls repaint only the changing parts.
 */
public final class ScreenRenderer {

    /**
     * Draws the screen for the given state and handles its input; states
     * without their own branch are passed on to {@link GameLogic#paintScreen}.
     */
    private static void renderScreen(int screenId, int subId) {
        // Many branches let `ScreenController.updateDialog` and `updateTitleBanner` (and in 301
        // also `updateNameEntry`) run before key handling. If any of them returns true, the frame
        // ends without calling `DealEngine.handleKeys`. Both break and return leave the method
        // here, because nothing follows the switch.
        switch (screenId) {
        case 301:
            if (GameState.needsRedraw) {
                GameLogic.closeView(!GameState.keepBackground, GameState.keepBackground);
                GameState.screen.setClip(0, 0, 320, 240);
                GameLogic.drawBackground();
            }
            // While `isBusy` is set, nothing below runs and `needsRedraw` is not cleared. The full
            // repaint therefore happens again on a later frame, once busy ends.
            if (!GameState.isBusy) {
                Effects.clearEffects();
                // `hoverIndex` is reset before the panel calls, so the title branch at the hover
                // check runs only if `initRound` or `drawItemPanel` sets it again during this
                // frame.
                GameState.hoverIndex = -1;
                if (GameState.needsRedraw) {
                    GameState.flagsReset = 0;
                    byte fillFlag = 0;
                    if (GameState.otherIndex != -1) {
                        // Each slot owns 42 consecutive entries of `statValues`, so a slot's stat
                        // sits at slot*42 plus the stat index. For example, `pageIndex` 2 starts
                        // at entry 84.
                        int slotX = fillFlag + GameState.pageIndex * 42;
                        int slotY = fillFlag + GameState.otherIndex * 42;
                        // mark each of the six stats that is lower than the other slot's
                        for (int i = 0; i < 6; i++) {
                            int stat = GameState.sortOrder[i];
                            if (GameState.statValues[slotX + stat] <
                                    GameState.statValues[slotY + stat]) {
                                // Bit i stands for the i-th position in `sortOrder`, not the stat
                                // number itself. If only positions 0 and 2 compare lower,
                                // `flagsReset` ends as binary 101, which is 5. When `otherIndex`
                                // is -1 no slot is compared and the value stays 0.
                                GameState.flagsReset |= (byte) (1 << i);
                            }
                        }
                    }
                }
                // In multiplayer, sub mode 9 or screen mode 10 starts a round instead of drawing
                // the item panel.
                if (GameState.isMultiplayer && (GameState.subMode == 9 || GameState.screenMode == 10)) {
                    GameLogic2.initRound();
                } else {
                    GameLogic.drawItemPanel();
                }
                if (GameState.hoverIndex != -1 && GameState.screenMode != 10) {
                    GameLogic2.drawTitle(GameState.hoverLabel);
                } else {
                    // The footer bar covers rows 224 to 239, the bottom 16 pixels of the 320x240
                    // clip. The text 106 part is added only when `gameKind` is not 5, `variant` is
                    // not 13 and `screenMode` is not 10.
                    GameState.drawTextBar(GameState.getText(43)
                        + " - "
                        + (GameState.gameKind != 5 && GameState.variant != 13 && GameState.screenMode != 10 ? " - " + GameState.getText(
                            106) : ""), 0, 224, 320, 16, 2132310789);
                }
                if (GameState.needsRedraw) {
                    GameState.needsRedraw = false;
                    // This runs once per full repaint. In sub mode 9, unless `subId` is 507, it
                    // draws a second footer over the one just drawn, showing texts 1818 and 650.
                    if (subId != 507 && GameState.subMode == 9) {
                        GameState.drawTextBar(GameState
                            .getText(1818)
                            + " - " + GameState.getText(650), 0, 224, 320, 16,
                            2132310789);
                    }
                    String label;
                    boolean center;
                    boolean bold;
                    if (GameState.variant == 13) {
                        label = GameState.getText(95);
                        center = true;
                        // Bold is turned off only in sub mode 9 when team slot 0 holds the team at
                        // `teamIndex`. In every other case bold is on.
                        bold = !(GameState.subMode == 9 && GameState.teamSlots[0] == GameState.teamIds[GameState.teamIndex]);
                    } else {
                        // The label is text 86 for `gameKind` 0, text 87 for `gameKind` 5, and
                        // text 211 for any other kind.
                        label = GameState.gameKind == 0 ? GameState.getText(86)
                            : GameState.gameKind == 5 ? GameState.getText(87)
                                : GameState.getText(211);
                        center = true;
                        bold = true;
                    }
                    GameLogic.drawText(label, center, bold);
                }
            }
            if (ScreenController.updateNameEntry() || ScreenController.updateDialog() || ScreenController.updateTitleBanner()) {
                break;
            }
            DealEngine.handleKeys();
            break;
        case 21:
            // The pending selection is cleared both before and after board input. A selection made
            // while this screen handles input is therefore not left set when the method returns.
            GameState.pendingSelection = -1;
            if (GameState.needsRedraw) {
                GameLogic.closeView(true, false);
                if (!GameState.keepBackground) {
                    GameState.screen.setClip(0, 0, 320, 240);
                    GameLogic.drawBackground();
                }
                GameState.screen.setColor(0xFFFFFF);
                // Two white panels span x 5 to 314. The upper one covers y 28 to 129 and the lower
                // one y 131 to 214.
                GameState.screen.fillRect(5, 28, 310, 102);
                GameState.screen.fillRect(5, 131, 310, 84);
                int home = MatchState.homeSide;
                int away = MatchState.awaySide;
                GameState.drawFrame(GameState.screen,
                    GameState.names[MatchState.homeSide], 85, 74, 1, 2, 1);
                GameState.drawFrame(GameState.screen,
                    GameState.names[1 - MatchState.homeSide], 240, 74, 1, 2,
                    1);
                // Outside screen modes 0 and 10, the team slot is mapped through `tileValues` to
                // pick the sprite. In those two modes the slot number is used directly.
                DealEngine.drawSprite(
                    GameState.screen,
                    GameState.screenMode != 0
                            && GameState.screenMode != 10 ? (int) GameState.tileValues[GameState.teamSlots[MatchState.homeSide]]
                            : GameState.teamSlots[MatchState.homeSide], 75, 55);
                DealEngine.drawSprite(
                    GameState.screen,
                    GameState.screenMode != 0
                            && GameState.screenMode != 10 ? (int) GameState.tileValues[GameState.teamSlots[1 - MatchState.homeSide]]
                            : GameState.teamSlots[1 - MatchState.homeSide], 230,
                    55);
                GameState.drawHighlight(GameState.screen, 75, 55, 7895160);
                GameState.drawHighlight(GameState.screen, 230, 55, 7895160);
                Sprite.Sprites.sheet.drawFrame(GameState.screen, 27, 0, 160, 59, 0, 0);
                GameLogic.drawBlock(59, 86, getTierWeight(home), 5);
                GameLogic.drawBlock(210, 86, getTierWeight(away), 5);
                // With x = 160 + (2*side - 1) * 78, side 0 is drawn at x 82 and side 1 at x 238,
                // mirrored around the centre line.
                for (int side = 0; side < 2; side++) {
                    GameState.drawFrame(GameState.screen,
                        GameState.getText(419),
                        160 + (side * 2 - 1) * 78, 97, 1, 2, 9);
                    // The text ids are offsets from a base: 420 plus the scaled seventh stat, and
                    // 424 plus the scaled eighth stat. The second text is cropped to 136 before it
                    // is drawn.
                    GameState.drawFrame(
                        GameState.screen,
                        GameState.getText(420 + GameState.scaleIndex(
                            GameState.unitStats[side][6], 6)),
                        160 + (side * 2 - 1) * 78, 110, 2, 2, 0);
                    GameState.drawTextBox(
                        DealEngine.cropText(GameState.getText(424
                            + GameState.scaleIndex(
                                GameState.unitStats[side][7], 7)), 136),
                        160 + (side * 2 - 1) * 78, 120, 11, 1, 2, 0, -1, false,
                        true);
                }
                GameState.screen.setClip(0, 0, 320, 240);
            }
            GameState.drawBackdrop(160, 134, 190, 0);
            // `leftIndex` is split into a quotient and a remainder by 2, one per column, and
            // `swapLayout` decides which column gets which. For example, with `leftIndex` 2 and no
            // swap, the left column shows text 530 and the right shows 531. A swap exchanges them.
            GameState.drawFrame(
                GameState.screen,
                GameState.getText(530
                    + (GameState.swapLayout ? GameState.leftIndex / 2
                            : GameState.leftIndex % 2)), 80, 143, 1, 17, 9);
            GameState.drawFrame(
                GameState.screen,
                GameState.getText(530
                    + (GameState.swapLayout ? GameState.leftIndex % 2
                            : GameState.leftIndex / 2)), 240, 143, 1, 20, 9);
            GameState.topPanel.drawSlot(GameState.screen, 0, 53, 163, 0);
            GameState.topPanel.drawSlot(GameState.screen, 0, 160, 163, 1);
            GameState.screen.setClip(0, 0, 320, 240);
            // The picker is activated and refreshed every frame. It is drawn twice: once for the
            // home side, and once for the away side with `flagA` inverted.
            Sprite.picker.isActive = true;
            Sprite.picker.refresh();
            Sprite.picker.setHeight(290, false);
            Sprite.picker.sheet.draw(GameState.screen, 90, 186,
                Sprite.picker.flagA, Sprite.picker.flagB, Sprite.picker.flagC,
                MatchState.homeSide);
            Sprite.picker.sheet.draw(GameState.screen, 230, 186,
                !Sprite.picker.flagA, Sprite.picker.flagB, Sprite.picker.flagC,
                MatchState.awaySide);
            GameState.drawTextBar(GameState.getText(40) + " - "
                + GameState.getText(38), 0, 224, 320, 16, 2132310789);
            if (GameState.needsRedraw) {
                GameState.needsRedraw = false;
                // A loss takes priority over every mode. Otherwise mode 2 picks text 65, and mode
                // 1 picks 73, 75 or 64 by sub mode 1, 3 or other. All remaining modes show text 6.
                // Centring is off only in mode 7.
                if (GameState.isLoss) {
                    GameLogic.drawText(GameState.getText(52),
                        GameState.screenMode != 7, true);
                } else if (GameState.screenMode == 2) {
                    GameLogic.drawText(GameState.getText(65),
                        GameState.screenMode != 7, true);
                } else if (GameState.screenMode == 1) {
                    if (GameState.subMode == 1) {
                        GameLogic.drawText(GameState.getText(73),
                            GameState.screenMode != 7, true);
                    } else if (GameState.subMode == 3) {
                        GameLogic.drawText(GameState.getText(75),
                            GameState.screenMode != 7, true);
                    } else {
                        GameLogic.drawText(GameState.getText(64),
                            GameState.screenMode != 7, true);
                    }
                } else {
                    GameLogic.drawText(GameState.getText(6),
                        GameState.screenMode != 7, true);
                }
                if (screenId != 21) {
                    GameState.footerSprite.sheet.drawFrame(GameState.screen, 12, 0, 19, 240, 0, 0);
                }
            }
            if (!ScreenController.updateDialog()) {
                GameStateMachine.handleBoardInput();
            }
            GameState.pendingSelection = -1;
            // Screen mode 10 adds a status line for the active player at y 40. It is drawn after
            // input handling, so it reflects any change that input made in this frame.
            if (GameState.screenMode == 10) {
                String slotName = GameState.getText(GameState
                    .getSlotTextId(GameState.activePlayer));
                String status;
                // Player 0 shows text 1896 filled with the level plus one, so a stored level of 0
                // is shown as 1.
                if (GameState.activePlayer == 0) {
                    status = slotName + ","
                        + GameState.formatArgs(GameState.getText(1896),
                            "" + (GameState.slotLevels[GameState.activePlayer] + 1));
                } else if (GameState.activePlayer == 1) {
                    int distinct = GameLogic2.countDistinct(GameState.activePlayer);
                    int offset = GameState.getRankOffset(GameState.rankBase,
                        GameState.activePlayer);
                    // The label index is distinct - offset - 2. For example, 5 distinct values
                    // with an offset of 1 give `labelIds[2]`.
                    status = slotName + ","
                        + GameState.getText(GameState.labelIds[distinct - offset - 2]);
                } else {
                    int level = GameState.slotLevels[GameState.activePlayer];
                    int rank = GameState.getSlotRank(GameState.activePlayer, level);
                    // Rank 0 uses the level text 1894. Any other rank picks `labelIds[4 - rank]`,
                    // so rank 1 gives index 3. Bonus A appends "1" and takes precedence over bonus
                    // B, which appends "2".
                    if (rank == 0) {
                        status = slotName + ","
                            + GameState.formatArgs(GameState.getText(1894),
                                "" + (GameState.slotLevels[GameState.activePlayer] + 1));
                    } else {
                        status = slotName + ","
                            + GameState.getText(GameState.labelIds[4 - rank]);
                        if (GameState.hasBonusA(GameState.activePlayer)) {
                            status = status + " "
                                + GameState.formatArgs(GameState.getText(1895), "1");
                        } else if (GameState.hasBonusB(GameState.activePlayer)) {
                            status = status + " "
                                + GameState.formatArgs(GameState.getText(1895), "2");
                        }
                    }
                }
                GameState.drawFrame(GameState.screen, status, 160, 40, 1,
                    18, 5);
                return;
            }
            break;
        case 300:
            String pageName;
            if (GameState.needsRedraw) {
                GameLogic.closeView(true, false);
                GameState.screen.setClip(0, 0, 320, 240);
                GameLogic.drawBackground();
            }
            GameState.currentBlock = GameState.menuPageB;
            // Subtraction binds tighter than the shift, so y = (240 - rows*35) / 2 centres rows of
            // 35 pixels. For example, 4 rows give (240 - 140) >> 1 = 50.
            GameLogic2.drawItems(
                GameState.screen,
                160,
                240 - GameState.currentBlock.length * 35 >> 1,
                GameState.currentBlock.length,
                GameState.pageIndex,
                GameState.currentBlock,
                0);
            // The page title is text 727 offset by the current page index.
            pageName = GameState.getText(727 + GameState.pageIndex);
            GameState.drawTextBar(pageName + " - " + GameState.getText(39), 0,
                224, 320, 16, 2132310789);
            GameLogic.drawText(
                GameState.getText(1822), true, true);
            if (ScreenController.updateDialog() || ScreenController.updateTitleBanner()) {
                break;
            }
            DealEngine.handleKeys();
            return;
        case 305:
            if (GameState.needsRedraw) {
                GameLogic.closeView(true, false);
                GameState.screen.setClip(0, 0, 320, 240);
                GameLogic.drawBackground();
            }
            // Unlike the other menus, this branch clears `needsRedraw` unconditionally and skips
            // the dialog check, so keys are handled on every frame.
            GameState.currentBlock = GameState.menuPageD;
            GameLogic2.drawItems(
                GameState.screen,
                160,
                85,
                GameState.currentBlock.length,
                GameState.pageIndex,
                GameState.currentBlock,
                0);
            GameState.needsRedraw = false;
            GameLogic2.drawTitle(GameState.getText(650));
            GameLogic.drawText(
                GameState.getText(88), true, true);
            DealEngine.handleKeys();
            return;
        case 109:
            if (GameState.needsRedraw) {
                GameLogic.closeView(true, false);
                if (!GameState.keepBackground) {
                    GameState.screen.setClip(0, 0, 320, 240);
                    GameLogic.drawBackground();
                }
            }
            // Clearing `flagsReset` before the panel means no stat is marked on this screen,
            // unlike states 301 and 302.
            GameState.flagsReset = 0;
            GameLogic.drawItemPanel();
            if (GameState.needsRedraw) {
                GameLogic.drawText(GameState.getText(27), true, true);
                GameState.needsRedraw = false;
            }
            GameStateMachine.handleBoardInput();
            return;
        case 306: {
            int rectWidth;
            if (GameState.needsRedraw) {
                GameLogic.drawBackground();
                GameState.fillBox(5, 68, 310, 145, 0xFFFFFF, true, 13684944);
                Sprite.Sprites.sheet.drawFrame(GameState.screen, 17, 0, 160, 140, 0, 0);
                GameLogic.setViewRect(114, 28, 92, 225, true);
                for (int index = 0; index < 11; ++index) {
                    Unit unit;
                    int spriteType;
                    // Shape 1 shifts a unit 2 pixels right and shape 3 shifts it 2 pixels left.
                    // All other shapes are drawn at their own position.
                    if ((spriteType = (unit = MatchState.OptionFlags.units[index]).shape) == 1) {
                        GameLogic.drawUnitAt(unit.x + 2, unit.y, false);
                    } else if (spriteType == 3) {
                        GameLogic.drawUnitAt(unit.x - 2, unit.y, false);
                    } else {
                        GameLogic.drawUnitAt(unit.x, unit.y, false);
                    }
                    // The icon for a unit in state 0 is placed relative to the shared cursor
                    // position, offset by (-190, -5), not relative to the unit.
                    if (MatchState.OptionFlags.units[index].state == 0) {
                        DealEngine.drawIcon(GameState.cursorX - 190,
                            GameState.cursorY - 5, spriteType);
                    }
                }
            }
            // The width of name 0 at size 2 moves the team sprite and its highlight left of x 160,
            // by that width plus 35 pixels.
            rectWidth = measureString(GameState.names[0], 2);
            // This header band is refilled every frame, so the name and sprite drawn over it never
            // pile up on older pixels.
            GameState.fillBox(0, 35, 320, 22, 7637907, true, 7637907);
            DealEngine.drawSprite(GameState.screen, GameState.teamSlots[0], 160 - rectWidth - 35, 38);
            GameState.drawHighlight(GameState.screen, 160 - rectWidth - 35, 38, 7895160);
            GameState.drawFrame(GameState.screen, GameState.names[0], 160, 40, 1, 4, 1);
            GameLogic.drawBlock(168, 38, getTierWeight(0), 5);
            GameState.drawBackdrop(263, 72, 86, 0);
            GameState.drawFrame(GameState.screen, GameState
                .getText(578), 54, 73, 1, 2, 0);
            GameState.drawFrame(GameState.screen, GameState.badgeImages[0], 263, 73, 1, 2, 0);
            GameState.drawTextBar(GameState
                .getText(42), 0, 224, 320, 16,
                2132310789);
            if (GameState.needsRedraw) {
                GameState.needsRedraw = false;
                GameState.footerSprite.sheet.drawFrame(GameState.screen, 12, 0, 19, 240, 0, 0);
                GameState.footerSprite.sheet.drawFrame(GameState.screen, 2, 0, 160, 240, 0, 0);
                GameLogic.drawText(
                    GameState.getText(542), true,
                    false);
            }
            if (ScreenController.updateDialog() || ScreenController.updateTitleBanner()) {
                break;
            }
            DealEngine.handleKeys();
            return;
        }
        case 302:
            if (GameState.needsRedraw) {
                // The stat compare matches the one in state 301, but here it runs before the
                // background is redrawn, and only on a full repaint.
                GameLogic.closeView(!GameState.keepBackground, GameState.keepBackground);
                GameState.flagsReset = 0;
                byte fillFlag = 0;
                if (GameState.otherIndex != -1) {
                    int slotX = fillFlag + GameState.pageIndex * 42;
                    int slotY = fillFlag + GameState.otherIndex * 42;
                    // mark each of the six stats that is lower than the other slot's
                    for (int i = 0; i < 6; i++) {
                        int stat = GameState.sortOrder[i];
                        if (GameState.statValues[slotX + stat] < GameState.statValues[slotY + stat]) {
                            GameState.flagsReset |= (byte) (1 << i);
                        }
                    }
                }
                GameState.screen.setClip(0, 0, 320, 240);
                GameLogic.drawBackground();
            }
            GameLogic.drawItemPanel();
            // Here text 106 is appended only when `gameKind` is 0, the reverse of the 301 footer
            // rule.
            GameState.drawTextBar(GameState
                .getText(1818)
                + " - " + GameState.getText(650) + (GameState.gameKind != 0 ? "" : " - " + GameState.getText(106)), 0, 224, 320, 16,
                2132310789);
            if (GameState.needsRedraw) {
                GameState.needsRedraw = false;
                GameLogic.drawText(
                    GameState.getText(95), true,
                    false);
            }
            GameState.footerSprite.sheet.drawFrame(GameState.screen, 12, 0, 19, 240, 0, 0);
            GameState.footerSprite.sheet.drawFrame(GameState.screen, 2, 0, 160, 240, 0, 0);
            if (ScreenController.updateDialog() || ScreenController.updateTitleBanner()) {
                break;
            }
            DealEngine.handleKeys();
            return;
        case 303:
            if (GameState.needsRedraw) {
                GameLogic.closeView(true, false);
                GameState.screen.setClip(0, 0, 320, 240);
                GameLogic.drawBackground();
                // The footer and prompt are drawn only on a full repaint. The menu items below are
                // redrawn every frame.
                GameState.drawTextBar(GameState
                    .getText(39), 0, 224, 320, 16,
                    2132310789);
                GameLogic.drawText(
                    GameState.getText(88), true, true);
            }
            GameState.currentBlock = GameState.menuPageC;
            GameLogic2.drawItems(GameState.screen, 160, 85,
                GameState.currentBlock.length, GameState.pageIndex,
                GameState.currentBlock, 0);
            GameState.needsRedraw = false;
            DealEngine.handleKeys();
            return;
        case 108: {
            // `needsRedraw` is cleared right after the view closes. The background below depends
            // only on `keepBackground`, so it repaints every frame unless that is set.
            if (GameState.needsRedraw) {
                GameLogic.closeView(true, false);
                GameState.needsRedraw = false;
            }
            if (!GameState.keepBackground) {
                GameState.screen.setClip(0, 0, 320, 240);
                GameLogic.drawBackground();
            }
            GameState.currentBlock = GameState.menuPageA;
            int menuX = 154;
            short menuY = 56;
            // The item count is fixed at 4 whatever the length of `menuPageA`.
            GameLogic2.drawItems(GameState.screen, menuX, menuY, 4,
                GameState.pageIndex, GameState.currentBlock, 0);
            GameLogic.drawText(GameState.getText(28),
                true, true);
            GameStateMachine.handleBoardInput();
            return;
        }
        default:
            // Every state without its own branch, together with its `subId`, is drawn and handled
            // by `GameLogic.paintScreen`.
            GameLogic.paintScreen(screenId, subId);
            break;
        }
    }
}
