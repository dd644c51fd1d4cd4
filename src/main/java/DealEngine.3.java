public final class DealEngine {

    static void drawBanner() {
        GameState.app.sprites.paintFrame(GameState.gfx, 0, 0, 1, 235, 0, 0);
    }

    // Per-frame update and drawing of the current screen.
    static void updateFrame() {
        if (GameState.gameMode != 0) {
            // Randomly ramp the spawn counter up to a target and back down again.
            if (GameState.spawnPhase == -1 && GameState.frameCount % (GameState.tickScale / 1800) == 0L && ScreenRenderer.randomRange(0, 100) < 15) {
                GameState.spawnPhase = 0;
                GameState.spawnTarget = ScreenRenderer.randomRange(40, GameState.spawnMax);
            }

            if (GameState.spawnPhase == 1 && GameState.frameCount % (GameState.tickScale / 1800) == 0L && ScreenRenderer.randomRange(0, 100) < 10) {
                GameState.spawnPhase = 2;
            }

            // The climb adds one per frame until spawnTarget is reached, then holds. The fall
            // removes one per frame down to a floor of 2, then goes idle. So a target of 60 takes
            // 60 frames to reach from zero.
            if (GameState.spawnPhase == 0) {
                if (GameState.spawnCount < GameState.spawnTarget) {
                    ++GameState.spawnCount;
                } else {
                    GameState.spawnPhase = 1;
                }
            } else if (GameState.spawnPhase == 2) {
                if (GameState.spawnCount > 2) {
                    --GameState.spawnCount;
                } else {
                    GameState.spawnPhase = -1;
                }
            }

            // Background effects are held back on screen 1 until phase 5, and on screen 9 once the
            // end condition holds.
            if ((Game.nScreen != 1 || Game.phase > 4) && (Game.nScreen != 9 || !checkEndCondition())) {
                // The layout is reset once, and then the flag is cleared.
                if (GameState.needsReset) {
                    GameState.resetLayout();
                    GameState.needsReset = false;
                }

                if (GameState.gameMode == 1) {
                    ScreenRenderer.updateStarDots();
                } else if (GameState.gameMode == 2) {
                    ScreenRenderer.drawStreaks();
                }
            }
        }

        // Screen 6, and screen 2 outside multiplayer, return before the switch. That also skips
        // updateState, tickInput, restoreBackup and the clip reset at the end of the frame.
        if (GameState.screen == 6) {
            drawSelectedName();
            drawChargeBar();
            return;
        }

        if (GameState.screen == 2) {
            if (!GameState.multiplayer) {
                drawSelectedName();
                drawChargeBar();
            }

            if (!GameState.multiplayer) {
                return;
            }
        }

        // Cleared here so that only cases that set it again get the full HUD pass after the
        // switch. Cases that leave it false fall into the narrower branches instead.
        GameState.needsRedraw = false;
        ScreenRenderer.drawPlayerList();
        switch (Game.nScreen) {
            case 1:
                GameState.pollInput();
                if (Game.phase == 2) {
                    GameLogic.drawGameHud();
                } else {
                    if (Game.phase == 0 && Unit.hoveredUnit != null && Unit.hoveredUnit.spec.id != Game.side) {
                        drawUnitMarker(Unit.hoveredUnit, true);
                    }

                    if (Game.phase <= 4 && Game.phaseTimer > 8) {
                        GameState.gfx.setClip(0, 0, 320, 240);
                        ScreenRenderer.updateStarfield();
                        ScreenRenderer.drawScoreBar(GameState.gfx);
                    }

                    if (Game.phaseTimer <= 85) {
                        if (Game.phaseTimer == 35) {
                            GameLogic.buildLabel();
                        }

                        if (GameState.tickCounter == 0 && GameState.screen != 14 && !GameState.multiplayer) {
                            animateBanner();
                        }

                        // Picks the title once in the phaseTimer window 79..85. The 902..905 guard
                        // stops a re-pick only for those codes. 906 and 912 lie outside it, so
                        // they are recomputed on every frame of the window.
                        if (Game.phaseTimer <= 85 && Game.phaseTimer >= 79 && (GameState.titleCode < 902 || GameState.titleCode > 905)) {
                            GameState.titleText = null;
                            GameState.titleCode = 902;
                            // Each entry spans six cells, so the sum of the two indexes minus one
                            // selects a block of six. The entries at offsets 0 and 2 of that block
                            // are compared.
                            int idx = (Game.optionFlags.index + Game.cpuOption.index - 1) * 6;
                            if (GameState.cellValues[idx] != GameState.cellValues[idx + 2]) {
                                GameState.titleCode = 912;
                            } else if (GameState.scoreRank >= 50) {
                                // Ranks 50..99 step the code by tens: 50..59 gives 902, 70..79
                                // gives 904, and 90..99 gives 906. A rank of exactly 100 also
                                // gives 906, so the result spans 902..906.
                                GameState.titleCode += GameState.scoreRank == 100 ? 4 : GameState.scoreRank / 10 - 5;
                            }

                            GameState.titleText = GameState.getString(GameState.titleCode);
                            GameLogic.resetScrollState();
                        }
                    } else if (Game.phaseTimer < 50) {
                        ++GameState.tickCounter;
                        GameLogic.drawSlideBar(131, GameState.panelY + 3, 55);
                        if (GameState.pageProgress > 6 && GameState.pageProgress < 50) {
                            if (GameState.pageProgress < 30) {
                                GameState.gfx.setClip(0, 134, 320, GameState.panelY - 2);
                                GameLogic2.drawCachedImage(GameState.gfx, 0, 134, 320, GameState.panelY - 2, 0, 255, 0);
                                GameState.titleY = 136;
                                ScreenRenderer.measureText(GameState.titleText, 50, 136, 9, 1, 1, 1, 3);
                            } else {
                                GameState.drawCaption(GameState.captionText, 55, 153, 16);
                                GameState.drawIcon(GameState.gfx, GameState.captionIcon, 86, 153, 2, 17, 1);
                            }

                            // The cursor's y follows the panel: 133 + panelY - 45.
                            GameLogic.drawCursor(5, 133 + GameState.panelY - 45 + 0, 0);
                        }
                    }
                }

                if (Game.phase == 5) {
                    Board.highlightSelection();
                }

                GameState.needsRedraw = true;
                break;
            case 2:
                if (Game.phase == 5 && GameState.screen != 12) {
                    GameLogic.resetHeightScale();
                    Board.highlightSelection();
                }

                GameState.needsRedraw = true;
                break;
            case 3:
                if ((Game.phase == 5 || Game.phase == 12) && !Game.busy) {
                    GameLogic.drawGameHud();
                }

                if (Game.phase == 0 && Game.phaseTimer > 8) {
                    GameLogic.drawScrollText(GameState.getString(574));
                }

                GameState.needsRedraw = true;
                break;
            case 4:
                if ((Game.phase == 3 || Game.phase == 12) && !Game.busy) {
                    (new StringBuffer()).append(GameState.getString(632)).append(' ').append(GameState.getString(633)).toString();
                    GameLogic.drawGameHud();
                }

                if (Game.phase == 0 && Game.phaseTimer > 8) {
                    GameLogic.drawScrollText(GameState.getString(571));
                }

                GameState.needsRedraw = true;
                break;
            case 5:
                if ((Game.phase == 3 || Game.phase == 12) && !Game.busy) {
                    GameLogic.drawGameHud();
                }

                if (Game.phase == 0 && Game.phaseTimer > 8) {
                    GameLogic.drawScrollText(GameState.getString(572));
                }

                GameState.needsRedraw = true;
                int pose;
                // Mirrored units use poses 1 (uncharged) and 2 (charged). Others use 3 (uncharged)
                // and 0 (charged).
                if (Game.focusUnit.spec.mirrored) {
                    pose = Game.focusUnit.chargeCount > 0 ? 2 : 1;
                } else {
                    pose = Game.focusUnit.chargeCount > 0 ? 0 : 3;
                }

                if (Game.phase < 6 && GameState.flagReady) {
                    GameState.drawStats(pose);
                }

                if (Game.phase >= 6 && GameState.flagReady) {
                    ScreenRenderer.updateSparkles(pose);
                }

                ScreenRenderer.drawMenuOptions();
                break;
            case 6:
                if ((Game.phase == 1 || Game.phase == 12) && !Game.busy) {
                    GameLogic.drawGameHud();
                }

                if (Game.phase == 2) {
                    GameLogic.drawGameHud();
                }

                ScreenRenderer.drawMenuOptions();
                if (Game.phase == 0 && Game.phaseTimer > 8) {
                    GameLogic.drawScrollText(GameState.getString(576));
                }

                GameState.needsRedraw = true;
                break;
            case 7:
                if ((Game.phase == 1 || Game.phase == 12 || Game.phase == 2) && !Game.busy) {
                    GameLogic.drawGameHud();
                }

                if (Game.phase == 0 && Game.phaseTimer > 8) {
                    GameLogic.drawScrollText(GameState.getString(577));
                }

                ScreenRenderer.drawMenuOptions();
                GameState.needsRedraw = true;
                break;
            case 8:
                if (Game.phase == 0 && Game.phaseTimer > 8 && GameState.stageId != 99) {
                    GameState.gfx.setColor(0);
                    GameLogic.drawScrollText(GameState.getString(575));
                }

                if (Game.phase == 2 && !Game.busy) {
                    GameLogic.drawGameHud();
                }

                if (GameState.screen != 13 && (Game.phase == 5 || Game.phase == 11) && Game.side == 1) {
                    Unit target;
                    (target = Game.sides[1 - Game.side].units[0]).lastSpec = target.spec.id;
                    if (Game.aimDir == -1) {
                        // The aim point sits 1280 units to either side of the target, 7680 above
                        // it for aimDir -1 or 5120 below for aimDir 1. The right-hand offset is
                        // added only off stage 99 and when the focus unit isn't mirrored.
                        GameLogic.computeMapOffset(target.posX - 1280, target.posY - 7680, 0);
                        if (GameState.stageId != 99 && !Game.focusUnit.spec.mirrored) {
                            GameLogic.computeMapOffset(target.posX + 1280, target.posY - 7680, 0);
                        }

                        Sprite.cursor.anchorX = GameState.cursorX;
                        Sprite.cursor.anchorY = GameState.cursorY;
                        // The animation is switched only when it differs, so an animation already
                        // running is not set again every frame.
                        if (Sprite.cursor.animId != 37) {
                            Sprite.cursor.setAnim(37, true);
                        }

                        Sprite.cursor.paint(GameState.gfx, GameState.viewX, GameState.viewY);
                        Sprite.cursor.advance();
                    } else if (Game.aimDir == 1) {
                        GameLogic.computeMapOffset(target.posX - 1280, target.posY + 5120, 0);
                        if (GameState.stageId != 99 && !Game.focusUnit.spec.mirrored) {
                            GameLogic.computeMapOffset(target.posX + 1280, target.posY + 5120, 0);
                        }

                        Sprite.cursor.anchorX = GameState.cursorX;
                        Sprite.cursor.anchorY = GameState.cursorY;
                        if (Sprite.cursor.animId != 38) {
                            Sprite.cursor.setAnim(38, true);
                        }

                        Sprite.cursor.paint(GameState.gfx, GameState.viewX, GameState.viewY);
                        Sprite.cursor.advance();
                    }
                }

                if (GameState.stageId == 99 && Game.roundCount != 0 && Game.phase == 0 && !GameState.multiplayer) {
                    GameState.gfx.setClip(0, 0, 320, 240);
                    GameState.drawBox(GameState.gfx, 536870912, 5, 44, 185, 44);
                    GameState.gfx.setClip(0, 0, 320, 240);
                    GameState.drawBox(GameState.gfx, 1090519039, 5, 26, 185, 18);
                    GameState.gfx.setColor(3223857);
                    GameState.gfx.drawLine(7, 66, 186, 66);
                    GameState.drawIcon(GameState.gfx, GameState.rankIcons[0], 39, 54, 2, 17, 0);
                    GameState.drawIcon(GameState.gfx, GameState.rankIcons[1], 39, 78, 2, 17, 0);
                    drawBorder(0, 15, 48);
                    drawSelectionBox(GameState.gfx, 15, 48);
                    drawBorder(1, 15, 72);
                    drawSelectionBox(GameState.gfx, 15, 72);
                    GameState.drawString(GameState.gfx, GameState.getString(575), 160, 35, 1, 18, 9);

                    // (roundCount - 1) % 10 + 1 runs 1..10 for a positive count. For example, 10
                    // gives 10 and 11 gives 1, so pieceFlags needs at least ten entries.
                    for (int i = 0; i < (Game.roundCount - 1) % 10 + 1; ++i) {
                        Sprite.cursor.setAnim(Game.pieceFlags[i] ? 32 : 31, false);
                    }
                }

                if (Game.focusUnit != null && (Game.phase == 9 || Game.phase == 5) && (GameState.screen != 13 || Game.focusUnit == Unit.homeUnit)) {
                    if (!GameState.multiplayer) {
                        GameState.drawBox(GameState.gfx, 1342177280, 0, 28, 320, 15);
                        // The banner scrolls 2 pixels per frame to the left. Once its right edge
                        // passes x 0 it restarts at x 320, the screen width.
                        GameState.bannerWidth = GameState.drawString(GameState.gfx, GameState.getString(880), GameState.bannerX, 36, 2, 17, 1);
                        GameState.bannerX -= 2;
                        if (GameState.bannerX + GameState.bannerWidth < 0) {
                            GameState.bannerX = 320;
                        }
                    }

                    if (!GameState.spectating && GameState.focusEntry != null && Game.focusUnit.spec.id != Game.optionFlags.id && Game.nScreen == 8 && (GameState.screen != 13 || Game.focusUnit == Unit.homeUnit)) {
                        if (GameState.isKeyHeld(64)) {
                            // At most one move per frame. Keys are checked in the order 64, 4, 1,
                            // 16, and the first held key wins. Columns stay within 0..3 and rows
                            // within 0..2, and a move past an edge is ignored.
                            if (GameState.selCol - 1 >= 0 && GameState.selCol - 1 <= 3) {
                                --GameState.selCol;
                            }
                        } else if (GameState.isKeyHeld(4)) {
                            if (GameState.selCol + 1 >= 0 && GameState.selCol + 1 <= 3) {
                                ++GameState.selCol;
                            }
                        } else if (GameState.isKeyHeld(1)) {
                            if (GameState.selRow - 1 >= 0 && GameState.selRow - 1 <= 2) {
                                --GameState.selRow;
                            }
                        } else if (GameState.isKeyHeld(16) && GameState.selRow + 1 >= 0 && GameState.selRow + 1 <= 2) {
                            ++GameState.selRow;
                        }

                        // The outer columns set the aim direction: column 0 gives -1, column 3
                        // gives 1, and the middle columns give 0.
                        if (GameState.selCol == 3) {
                            Game.aimDir = 1;
                        } else if (GameState.selCol == 0) {
                            Game.aimDir = -1;
                        } else {
                            Game.aimDir = 0;
                        }

                        // selFrame cycles 0..27, and halving it shows frames 0..13, each for two
                        // frames.
                        if (GameState.selFrame >= 28) {
                            GameState.selFrame = 0;
                        }

                        GameState.boardSprite.paint(GameState.gfx, 1, GameState.selFrame / 2, 136, 175, 0, 0, 0);
                        GameState.gfx.setColor(16711680);
                        // Cells are 31 by 20 from origin 144,179. For example, column 2, row 1
                        // fills at x 206, y 199.
                        GameState.gfx.fillRect(144 + 31 * GameState.selCol, 179 + 20 * GameState.selRow, 31, 20);
                        ++GameState.selFrame;
                    }
                }
                break;
            case 9:
                if (!GameState.multiplayer) {
                    GameState.pollInput();
                    if (checkEndCondition() && Game.phaseTimer > 30) {
                        ScreenRenderer.updateStarfield();
                    }

                    if (Game.phaseTimer == 1) {
                        GameState.needsRedraw = true;
                    }

                    if (GameState.scene == 5) {
                        GameLogic.redrawMapRegion(GameState.viewX, GameState.viewY);
                        drawSprites();
                    }

                    // Before frame 59, and on frame 59 itself, the case ends early. The slide bar,
                    // text and prompt start only after that, but updateState and the HUD pass
                    // below still run.
                    if (Game.phaseTimer < 59) {
                        GameLogic.resetHeightScale();
                        break;
                    }

                    if (Game.phaseTimer == 59) {
                        GameLogic.resetScrollState();
                        break;
                    }

                    if (GameState.stateId != 106) {
                        GameLogic.drawSlideBar(143, GameState.panelY + 3, 80);
                    }

                    if (GameState.pageProgress > 6 && GameState.pageProgress < 75) {
                        ScreenRenderer.measureText(GameState.titleText, 55, 158, 9, 1, 1, 4, -1);
                        GameLogic.drawCursor(5, 144 + GameState.panelY - 45, 0);
                    }

                    // Blinks the prompt: it is shown on 5 of every 10 frames, once phaseTimer
                    // reaches 120.
                    if (Game.phaseTimer >= 120 && GameState.frameCount % 10L < 5L) {
                        GameState.drawString(GameState.gfx, GameState.getString(877), 160, 219, 2, 2, GameState.gameMode == 1 ? 5 : 1);
                    }
                }
                break;
            case 11:
            case 12:
            case 13:
            case 14:
                ScreenRenderer.updateStarfield();
                showPopup(580, true);
                GameState.tickInput();
                GameState.tickTimers();
                if (GameState.isKeyHeld(256)) {
                    openScreen(14);
                }
                break;
            case 15:
            case 16:
            case 17:
                if (Game.nScreen == 15 || Game.nScreen == 17) {
                    int startDelay;
                    // With slotFlags 0 there is no delay, and screen 15 then draws no layers at
                    // all. Otherwise the layers show while phaseTimer is above the delay and below
                    // 270.
                    startDelay = GameState.slotFlags[GameState.slotIndex] == 0 ? 0 : 140;
                    if ((Game.nScreen != 15 || GameState.slotFlags[GameState.slotIndex] != 0) && Game.phaseTimer > startDelay && Game.phaseTimer < 270) {
                        // flipView swaps sprite frames 1 and 5 between the left layer at 1250 and
                        // the right layer at 1410.
                        if (GameState.flipView) {
                            GameState.setSpriteFrame(1, 2);
                        } else {
                            GameState.setSpriteFrame(5, 2);
                        }

                        drawLayer(1250 - GameState.viewX, 550 - GameState.viewY, 1, GameState.paintFlag);
                        if (GameState.flipView) {
                            GameState.setSpriteFrame(5, 2);
                        } else {
                            GameState.setSpriteFrame(1, 2);
                        }

                        drawLayer(1410 - GameState.viewX, 550 - GameState.viewY, 1, GameState.paintFlag);
                    }

                    showPopup(580, true);
                    GameState.gfx.setClip(0, 24, 320, 192);
                    ScreenRenderer.updateStarfield();
                }

                drawMenuPage(Game.nScreen - 15);
                GameState.tickInput();
                GameState.tickTimers();
                if (GameState.isKeyHeld(256)) {
                    openScreen(14);
                }
                break;
            case 18:
                ScreenRenderer.updateStarfield();
                GameState.showTitle = false;
                showPopup(580, true);
                if (GameState.frameCount % 10L < 5L) {
                    GameState.drawString(GameState.gfx, GameState.getString(877), 160, 223, 2, 2, 1);
                }

                GameState.tickInput();
                // Waits at least 15 frames unless a key in mask 262400 is held. After that it
                // switches state and returns, skipping all the end-of-frame work below.
                if (Game.phaseTimer < 15 && !GameState.isKeyHeld(262400)) {
                    break;
                }

                GameLogic.changeGameState(2);
                GameLogic.setStatus(107);
                GameLogic.resetScrollState();
                Board.setMode(1);
                Game.phase = 4;
                return;
            case 19:
                GameState.prepareScene(580, false, false, true);
                GameState.gfx.setClip(0, 0, 320, 240);
                GameState.tickInput();
                GameState.tickTimers();
                if (GameState.isKeyHeld(256)) {
                    openScreen(14);
                }
                break;
            case 20:
                if ((Game.phase == 5 || Game.phase == 12) && !Game.busy) {
                    GameLogic.drawGameHud();
                }
                break;
            case 602:
            case 610:
            case 614:
            case 616:
            case 618:
                switch (Game.menuState) {
                    case 10:
                        int panelFrame = Game.nextOption != -1 ? 1 : 2;
                        if (Game.nextOption != -1) {
                            GameState.clearRect(0, 60, 320, 120);
                            if (!GameState.multiplayer) {
                                int shownValue;
                                if (GameState.screen == 14) {
                                    shownValue = GameState.valueA;
                                } else if (GameState.screen == 12) {
                                    shownValue = GameState.valueB;
                                } else {
                                    shownValue = GameState.values[GameState.playerIndex];
                                }

                                // The score is scaled by 100 / 3 with integer division. For
                                // example, 2 gives 66.
                                GameLogic.drawBlock(80, 97, GameState.computeScore(GameState.playerIndex, shownValue) * 100 / 3, 3);
                                GameState.drawString(GameState.gfx, (new StringBuffer()).append(GameState.getString(1841)).append("  ").append(shownValue).toString(), 160, 150, 1, 2, 0);
                                if (GameState.showBonus && Game.frameTick % 6 < 4) {
                                    GameState.boardSprite.paint(GameState.gfx, 76, 12, 160, 0, 0, 0);
                                }
                            } else {
                                int percent;
                                // dealTotal must be non-zero. The three slots light at above 0, at
                                // 70 and at 80 percent. For example, 15 of 20 dealt is 75 percent
                                // and lights the first two.
                                if ((percent = GameState.dealt * 100 / GameState.dealTotal) > 0) {
                                    GameState.boardSprite.paint(GameState.gfx, 68, 80, 97, 0, 0, 0);
                                } else {
                                    GameState.boardSprite.paint(GameState.gfx, 67, 80, 97, 0, 0, 0);
                                }

                                if (percent >= 70) {
                                    GameState.boardSprite.paint(GameState.gfx, 68, 141, 97, 0, 0, 0);
                                } else {
                                    GameState.boardSprite.paint(GameState.gfx, 67, 141, 97, 0, 0, 0);
                                }

                                if (percent >= 80) {
                                    GameState.boardSprite.paint(GameState.gfx, 68, 202, 97, 0, 0, 0);
                                } else {
                                    GameState.boardSprite.paint(GameState.gfx, 67, 202, 97, 0, 0, 0);
                                }

                                GameState.drawString(GameState.gfx, (new StringBuffer()).append(GameState.getString(1841)).append("  ").append(GameState.dealt).toString(), 160, 150, 1, 2, 0);
                                if (GameState.showBonus && Game.frameTick % 6 < 4) {
                                    GameState.boardSprite.paint(GameState.gfx, 76, 12, 160, 0, 0, 0);
                                }
                            }

                            if (GameState.playerIndex == 9 || GameState.canAdvance()) {
                                SpriteCache.ScreenSprites[6].paint(GameState.gfx, 240, 10, 220, 0, 0, 0);
                                (GameState.app.sprites).paintFrame(GameState.gfx, 15, 0, 39, 240, 0, 0);
                            }

                            SpriteCache.ScreenSprites[6].paint(GameState.gfx, 223, 160, 220, 0, 0, 0);
                            SpriteCache.ScreenSprites[6].paint(GameState.gfx, 220, 300, 220, 0, 0, 0);
                            (GameState.app.sprites).paintFrame(GameState.gfx, 16, 0, 279, 240, 0, 0);
                            (GameState.app.sprites).paintFrame(GameState.gfx, 0, 0, 80, 230, 0, 0);
                            if (GameState.isKeyHeld(4096)) {
                                Board.setMenuState(12);
                                openScreen(13);
                            }

                            if (GameState.lastKey == 35 && ((GameState.playerIndex + 1) % 5 != 0 || GameState.playerIndex != 0) && (GameState.canAdvance() || GameState.playerIndex == 9)) {
                                openScreen(13);

                                try {
                                    // Blocks the frame thread for 200 ms. Any exception, including
                                    // an interrupt, is swallowed and the frame goes on.
                                    Thread.sleep(200L);
                                } catch (Exception ignored) {
                                }

                                // playerIndex stops at 9, so players run 0..9. At 9, or when
                                // advancing isn't allowed, the round is finished instead.
                                if (GameState.playerIndex < 9 && GameState.canAdvance()) {
                                    GameLogic.changeGameState(4);
                                    GameState.canPlay = false;
                                    ++GameState.playerIndex;
                                    if (GameState.stateId == 617 || GameState.stateId == 624) {
                                        Sprite.pendingScreen = Sprite.defaultScreen;
                                        GameLogic.changeGameState(6);
                                    } else {
                                        GameLogic.changeGameState(6);
                                        if (GameState.screen == 12) {
                                            GameState.assignPlayer(GameState.playerIndex);
                                        }

                                        if (GameState.multiplayer) {
                                            ScreenController.initMatchPlayers(GameState.playerIndex);
                                        }
                                    }

                                    Board.setMenuState(0);
                                } else {
                                    GameLogic.finishRound();
                                    Board.updateRating(GameState.getActiveCount());
                                    if (GameLogic2.checkAchievements()) {
                                        // Passing the achievement check raises the timer limit to
                                        // 700. Otherwise it goes back to baseTimer.
                                        GameState.timerLimit = 700;
                                    } else {
                                        GameState.timerLimit = GameState.baseTimer;
                                    }
                                }
                            }

                            // This key leaves the panel without advancing playerIndex.
                            if (GameState.lastKey == 42) {
                                openScreen(13);
                                GameState.canPlay = false;
                                if (GameState.multiplayer) {
                                    ScreenController.initMatchPlayers(GameState.playerIndex);
                                }

                                GameLogic.changeGameState(3);
                                Board.setMenuState(0);
                            }

                            if (GameState.showBonus) {
                                GameState.drawString(GameState.gfx, (new StringBuffer()).append("+").append(GameState.bonusPoints[GameState.playerIndex]).toString(), 275, 168, 2, 2, 5);
                                GameState.tokenSprite.paint(GameState.gfx, 0, 300, 168, 0, 0, 0);
                            }
                        }

                        GameState.drawPanelIcon(GameState.gfx, 23, panelFrame, 0, 0, Game.nextOption == -1 ? 132 : 62, 68, 0, 68, 69, false);
                        break;
                    default:
                        break;
                }
                break;
            case 604:
            case 613:
                GameState.timerHold = 0;
                break;
            case 605:
            case 608:
                if (Game.pendingPopup) {
                    GameLogic.drawScrollText(GameState.getString(576));
                }
                break;
            case 609:
                if (Game.phaseTimer < 50) {
                    animateBanner();
                } else {
                    GameState.timerHold = 0;
                }
                break;
            default:
                GameState.needsRedraw = true;
        }

        if (!GameState.multiplayer && !GameState.skipAdvance) {
            GameState.updateState();
        }

        if (GameState.needsRedraw) {
            GameState.gfx.setClip(0, 0, 320, 240);
            if (GameState.stageId != 99) {
                drawTimer();
                ScreenRenderer.drawScoreBar(GameState.gfx);
                drawSelectedName();
                drawTimedMessage();
                GameState.drawHud();
                if (TurnManager.isActive()) {
                    // Adding 5 before dividing by 10 rounds a non-negative value to the nearest
                    // ten. For example, 124 gives 12 and 125 gives 13.
                    GameState.displayMeters = (TurnManager.currentValue() + 5) / 10;
                    // The metre readout shows on 13 of every 20 frames.
                    if (GameState.frameCount % 20L <= 12L) {
                        GameState.drawString(GameState.gfx, (new StringBuffer()).append((TurnManager.currentValue() + 5) / 10).append(" m").toString(), 160, 65, 2, 18, GameState.gameMode == 1 ? 10 : 1);
                    }
                }

                if (GameState.screen == 13) {
                }
            } else if (!GameState.multiplayer) {
                drawSelectedName();
            }
        } else if (Game.nScreen == 8 && Game.phase > 3) {
            GameState.gfx.setClip(0, 0, 320, 240);
            if (GameState.stageId != 99) {
                drawTimer();
                ScreenRenderer.drawScoreBar(GameState.gfx);
            }

            if (!GameState.multiplayer) {
                drawSelectedName();
            }
        } else if ((Game.nScreen == 7 || Game.nScreen == 3 || Game.nScreen == 6 || Game.nScreen == 5 || Game.nScreen == 4) && Game.phase > 5) {
            drawTimer();
            ScreenRenderer.drawScoreBar(GameState.gfx);
            drawSelectedName();
        }

        if (!GameState.multiplayer) {
            drawChargeBar();
        }

        GameState.tickInput();
        GameLogic2.restoreBackup();
        // Restores the full 320 by 240 clip, so that narrowed clips, such as the charge bar's,
        // don't carry into the next frame.
        GameState.gfx.setClip(0, 0, 320, 240);
    }

    // Draws the charge bar and, when a bonus level is set, its marker.
    private static void drawChargeBar() {
        if (GameState.hidden) {
            return;
        }

        int topOffset = 0;
        if (GameState.screen == 6) {
            topOffset = GameState.topOffset;
        }

        boolean showBar = false;
        // The bar shows in matches of type 2, 3 or 7, in type 5 from round 3, while the lead unit
        // is kind 3 or 4, or before startTick.
        if ((Unit.matchType == 5 && Unit.matchRound >= 3) || Unit.matchType == 7 || Unit.matchType == 2 || Unit.matchType == 3 || (Unit.leadUnit != null && (Unit.leadUnit.kind == 3 || Unit.leadUnit.kind == 4)) || GameState.frameCount < Unit.startTick) {
            showBar = true;
        }

        if (showBar) {
            // A kind 3 or 4 lead unit hides the bar once it passes 40960 in its facing direction:
            // positive when not mirrored, negative when mirrored.
            if (Unit.leadUnit != null && (Unit.leadUnit.kind == 3 || Unit.leadUnit.kind == 4)) {
                if (!Unit.leadUnit.spec.mirrored) {
                    if (Unit.leadUnit.posX >= 40960) {
                        return;
                    }
                } else if (Unit.leadUnit.posX <= -40960) {
                    return;
                }
            }

            int maxWidth = GameState.barSprite.widths[1];
            // Fill is proportional to matchRound out of 12. For example, a 96-pixel bar in round 6
            // fills 48.
            int fillWidth = maxWidth * Unit.matchRound / 12;

            if (GameState.screen == 14 && Game.chargeLevel > 0) {
                // Half width rounds up, for example 7 gives 4, so the marker centres on barScale /
                // 12 of the bar.
                int halfWidth = (GameState.barSprite.widths[4] + 1) / 2;
                GameState.barSprite.paint(GameState.gfx, 4, GameState.barX + 38 + maxWidth * GameState.barScale / 12 - halfWidth, GameState.barBaseY - topOffset - 11 - 5 + 10, 0);
            }

            if (GameState.screen == 14) {
                GameState.drawBox(GameState.gfx, -1610612736, GameState.barX + 38, GameState.barY - 1 - topOffset - 11, maxWidth, GameState.barSprite.heights[1]);
            }

            // The clip cuts the full bar sprite down to the fill width. The clip is left narrowed
            // when this method returns.
            GameState.gfx.setClip(GameState.barX + 38, GameState.barY - 1 - topOffset - 11, fillWidth, GameState.barSprite.heights[1]);
            GameState.barSprite.paint(GameState.gfx, 1, GameState.barX + 38, GameState.barY - 1 - topOffset - 11, 0);
            if (Unit.bonusLevel != 0) {
                // Unlike the fill, the bonus position is clamped to the bar's width.
                if ((fillWidth = maxWidth * Unit.bonusLevel / 12) > maxWidth) {
                    fillWidth = maxWidth;
                }

                // The marker is offset 5 pixels left of the bonus position.
                int markerX = GameState.barX + 38 + fillWidth - 5;
                SpriteCache.ScreenSprites[4].paintFrame(GameState.gfx, 42, GameState.barPhase, markerX, GameState.barY - 19, 0, 0);
                // barPhase alternates 0 and 1 on each frame the marker is drawn.
                GameState.barPhase = GameState.barPhase == 0 ? 1 : 0;
            }
        }
    }
}
