/**
 * Draws screen 103 in one of three layouts and then passes the frame's input on. The layouts are a
 * paged list of entries when listMode is set, a compact item grid with a single preview panel, and
 * a full layout with one or two player panels above the item grid. The static parts (boxes,
 * panels, grid icons, soft-key art) are painted only while Game.needsRedraw is set, and that flag
 * is cleared at the end of the screen. The parts that change every frame, the blinking active
 * entry and the animated grid cursor, are drawn on every call. All state is read from and written
 * to static fields of Game, so each branch depends on flags set elsewhere.
 */
public final class ScreenRenderer {
    /**
     * Renders one frame of screen 103 and handles its input; every other screenId, together with
     * param, goes to renderScreen, and param has no other use here.
     */
    static void drawMenuScreen(int screenId, int param) {
        switch(screenId) {
        case 103:
            // Both are reset on every frame so that a soft-key label or action from an earlier
            // frame does not carry over; a softKeyTextId of -1 means the footer builders below add
            // no soft-key text.
            Game.pendingAction = -1;
            Game.softKeyTextId = -1;
            // footerSuffix is never assigned again in this method, so it adds nothing to the
            // footer variants that append or prepend it.
            String footerSuffix = "";
            if(Game.needsRedraw) {
                Hud.closeView(true, false);
                // winMask is rebuilt from zero on each full redraw, so bits from an earlier
                // comparison cannot survive.
                Game.winMask = 0;
                if(!Game.clipLocked) {
                    Game.graphics.setClip(0, 0, 320, 240);
                }

                // bit n is set when the first player leads the second in category n
                if(Game.currentPlayer > 0 && Game.gameMode == 0) {
                    // Categories are compared through scoreOrder, so a bit's position follows
                    // display order rather than the raw score index; for example, if scoreOrder[2]
                    // is 4 and player 0 has more in score 4, bit 2 is added (winMask += 4). Each
                    // bit is added at most once per rebuild, so += acts like OR here.
                    for(int category = 0; category < 6; ++category) {
                        if(Game.playerScores[0][Game.scoreOrder[category]] > Game.playerScores[1][Game.scoreOrder[category]]) {
                            Game.winMask += 1 << category;
                        }
                    }
                }

                // beginFrame runs only after the clip and winMask have been set for this redraw.
                Hud.beginFrame();
            } else if(Game.listMode) {
                // Outside a full redraw, list mode narrows the clip to the list area, from (7,50)
                // to (310,137), so only the rows are repainted each frame.
                Game.graphics.setClip(7, 50, 303, 87);
                Hud.beginFrame();
            }

            if(Game.listMode) {
                // Page 7 in game mode 4 uses a fixed layout with two visible rows and eight
                // entries per page.
                if(Game.pageIndex == 7 && Game.gameMode == 4) {
                    Game.fillBackground(24, 69, 272, 87);
                    Assets.instance.sprites.drawFrame(Game.graphics, 100, 0, 25, 50, 0, 0);
                    Game.drawString(Game.graphics, Game.getText(976), 160, 45, 2, 2, 0);
                    Icons.drawPanel(160, 46, 142, 1, 0);
                    Game.drawString(Game.graphics, Game.getText(604), 127, 44, 2, 2, 5);
                    Game.drawString(Game.graphics, Game.getText(1000), 227, 44, 2, 2, 5);

                    for(int row = Game.scrollOffset; row < 2 + Game.scrollOffset; ++row) {
                        int entry;
                        // The entry index is row % 8 + 8 * pageIndex; with pageIndex 7 and row 1
                        // this gives 57. A row is highlighted when its slot in the page matches
                        // cursorRow, or when it is the selected entry while hasSelection holds,
                        // and the cursor colour wins if both are true.
                        if((entry = row % 8 + 8 * Game.pageIndex) % 8 == Game.cursorRow || entry == Game.selectedEntry && Game.hasSelection) {
                            Game.graphics.setColor(entry % 8 == Game.cursorRow?16757760:6362082);
                            Game.graphics.fillRect(36, 86 + (row - Game.scrollOffset) * 21, 245, 20);
                        }

                        // The active entry's icon blinks: it is drawn while frameCounter % 10 is 0
                        // to 4 and hidden for 5 to 9, so it is visible half the time. All other
                        // entries are always drawn.
                        if(entry != Game.activeEntry || Game.frameCounter % 10 < 5) {
                            if(Game.entryIcons[entry] != -1) {
                                Icons.drawSprite(Game.graphics, Game.entryIcons[entry], 36, 59 + (row - Game.scrollOffset) * 21);
                            } else {
                                Game.graphics.setClip(0, 0, 320, 240);
                                Game.graphics.setColor(8947848);
                                Game.graphics.fillRect(36, 59 + (row - Game.scrollOffset) * 21, 21, 14);
                            }

                            Icons.drawSelectionBox(Game.graphics, 36, 59 + (row - Game.scrollOffset) * 21);
                        }

                        // Empty slots show text 1027 in place of a name.
                        Game.drawString(Game.graphics, "" + (Game.entryIcons[entry] != -1?Game.entryNames[entry]:Game.getText(1027)), 127, 68 + (row - Game.scrollOffset) * 21, 2, 2, 0);
                        // The second column shows text 1002 for the active entry and 1003 for all
                        // others.
                        Game.drawString(Game.graphics, "" + (entry == Game.activeEntry?Game.getText(1002):Game.getText(1003)), 227, 68 + (row - Game.scrollOffset) * 21, 2, 2, 0);
                    }
                } else {
                    Game.graphics.setColor(16777215);
                    Game.graphics.fillRect(5, 50, 310, 165);
                    Game.drawBox(5, 33, 310, 22, 7637907, true, 7637907);
                    // menuType 5 has no page heading. Otherwise the heading is text 65 when
                    // menuType is 4 (the only value that passes both tests) or 565, followed by a
                    // page letter: (char)(65 + pageIndex) gives 'A' for page 0 and 'B' for page 1.
                    if(Game.menuType != 5) {
                        Game.drawString(Game.graphics, "" + Game.getText(Game.menuType > 3 && Game.menuType < 6?65:565) + " " + (char)(65 + Game.pageIndex), 31, 44, 2, 17, 9);
                    }

                    // Every list of this kind sets soft-key text 742, which the footer later picks
                    // up.
                    Game.softKeyTextId = 742;
                    Game.drawString(Game.graphics, Game.getText(604), 127, 44, 2, 18, 9);
                    Game.drawString(Game.graphics, Game.getText(1000), 227, 44, 2, 18, 9);
                    int pageSize;
                    // pageSize is used as a modulus below, so it must be positive; for menuType 4
                    // that means entryCount must be at least 2, because it is halved.
                    if(Game.menuType <= 3) {
                        pageSize = 4;
                    } else if(Game.menuType < 5) {
                        pageSize = Game.entryCount >> 1;
                    } else if(Game.menuType == 5) {
                        pageSize = Game.pageSizes[Game.pageSizeIndex];
                    } else {
                        pageSize = 8;
                    }

                    int counter = 0;
                    int visibleRows;
                    // visibleRows does not depend on pageSize, so rows can wrap within a page.
                    // With pageSize 8, pageIndex 1 and scrollOffset 2, rows 2 to 8 map to entries
                    // 10 to 15 and then back to entry 8.
                    if(Game.menuType <= 3) {
                        visibleRows = 4;
                    } else {
                        visibleRows = 7;
                    }

                    for(int row = Game.scrollOffset; row < visibleRows + Game.scrollOffset; ++row) {
                        // The row box is drawn first so that the highlight, icon and text are
                        // painted over it.
                        Game.drawBox(26, 56 + (row - Game.scrollOffset) * 21, 261, 20, 16777215, true, 13684944);
                        int entry;
                        // The selection highlight for menuType 2 appears only once entriesReady is
                        // set. The cursor row gets three nested outlines, each 1 px further in,
                        // while a selected row that is not the cursor gets a solid fill.
                        if((entry = row % pageSize + pageSize * Game.pageIndex) % pageSize == Game.cursorRow || entry == Game.selectedEntry && Game.hasSelection && (Game.menuType != 2 || Game.entriesReady)) {
                            if(entry % pageSize == Game.cursorRow) {
                                Game.graphics.setColor(2003762994);
                                Game.graphics.drawRect(26, 56 + (row - Game.scrollOffset) * 21, 261, 20);
                                Game.graphics.drawRect(27, 56 + (row - Game.scrollOffset) * 21 + 1, 259, 18);
                                Game.graphics.drawRect(28, 56 + (row - Game.scrollOffset) * 21 + 2, 257, 16);
                            } else {
                                Game.graphics.setColor(16767876);
                                Game.graphics.fillRect(26, 56 + (row - Game.scrollOffset) * 21, 261, 20);
                            }
                        }

                        // Uses the same half-on, half-off blink as the two-row layout above.
                        if(entry != Game.activeEntry || Game.frameCounter % 10 < 5) {
                            if(Game.entryIcons[entry] != -1) {
                                Icons.drawSprite(Game.graphics, Game.entryIcons[entry], 36, 59 + (row - Game.scrollOffset) * 21);
                            } else {
                                Game.graphics.setClip(0, 0, 320, 240);
                                Game.graphics.setColor(8947848);
                                Game.graphics.fillRect(36, 59 + (row - Game.scrollOffset) * 21, 21, 14);
                            }

                            Icons.drawSelectionBox(Game.graphics, 36, 59 + (row - Game.scrollOffset) * 21);
                        }

                        // Icon 292 takes its label from getItemName rather than entryNames, and
                        // empty slots fall back to text 1027.
                        Game.drawString(Game.graphics, "" + (Game.entryIcons[entry] != -1?(Game.entryIcons[entry] == 292?Game.getItemName(Game.entryIcons[entry]):Game.entryNames[entry]):Game.getText(1027)), 127, 68 + (row - Game.scrollOffset) * 21, 2, 18, 0);
                        Game.drawString(Game.graphics, "" + (entry == Game.activeEntry?Game.getText(1002):Game.getText(1003)), 227, 68 + (row - Game.scrollOffset) * 21, 2, 18, 0);
                    }

                    // The vertical arrows are shown whenever the page size is not 4. For menuType
                    // 5 the size comes from pageSizes[pageSizeIndex].
                    if(pageSize != 4 || Game.pageSizes[Game.pageSizeIndex] != 4 && Game.menuType == 5) {
                        Game.drawArrows(298, 130, 53, 0);
                    }

                    // Page arrows are shown for every menuType except 5, which also has no page
                    // heading.
                    if(Game.menuType != 5) {
                        Game.drawArrows(160, 38, 137, 7);
                    }
                }
            } else if(Game.isCompactLayout()) {
                // While overlayActive is set, the compact layout draws nothing at all, not even
                // the cursor.
                if(!Game.overlayActive) {
                    Game.graphics.setClip(0, 0, 320, 240);
                    // The grid holds 8 cells per page, so gridCursor >> 3 is the page and
                    // gridCursor % 8 the column. For example, gridCursor 19 gives page 2 and
                    // column 3.
                    int page = Game.gridCursor >> 3;
                    if(Game.needsRedraw) {
                        Game.graphics.setColor(16777215);
                        Game.graphics.fillRect(5, 30, 310, 75);
                        Game.graphics.fillRect(5, 107, 310, 108);
                        // gridCursor 112 is the extra slot when extraSlotEnabled is set and
                        // extraSlotMode is 0. That slot replaces the preview with sprite 293 and
                        // text 125, and the same test picks the header and grid contents further
                        // down.
                        if(Game.extraSlotEnabled && Game.extraSlotMode == 0 && Game.gridCursor == 112) {
                            Icons.drawSprite(Game.graphics, 293, 150, 35);
                            Game.drawIconBorder(Game.graphics, 150, 35, 7895160);
                            Game.drawString(Game.graphics, Game.getText(125), 161, 55, 2, 2, 0);
                        } else {
                            if(Game.previewEnabled) {
                                Icons.drawSprite(Game.graphics, Game.playerItems[0] == Game.itemGrid[Game.gridRow][Game.gridCursor]?Game.playerItems[0]:(int) Game.itemGrid[Game.gridRow][Game.gridCursor], 120, 35);
                            } else {
                                Icons.drawSprite(Game.graphics, Game.playerItems[0], 120, 35);
                            }

                            // Flagged items get an extra marker frame (113) next to the preview
                            // icon.
                            if(Dialogs.isFlagSet(Game.playerItems[0])) {
                                Assets.instance.sprites.drawFrame(Game.graphics, 113, 0, 158, 34, 0, 0);
                            }

                            Game.drawIconBorder(Game.graphics, 120, 35, 7895160);
                            int tierWeight;
                            if(Game.previewEnabled && Game.playerItems[0] != Game.itemGrid[Game.gridRow][Game.gridCursor]) {
                                tierWeight = getTierWeight(1);
                            } else {
                                tierWeight = getTierWeight(0);
                            }

                            Object pending = null;
                            String itemName;
                            // The name is taken from altItemGrid only in alt grid mode with
                            // menuType 0; every other case reads itemGrid.
                            if(Game.altGridMode && Game.menuType == 0) {
                                itemName = Game.getItemName(Game.altItemGrid[Game.gridRow][Game.gridCursor]);
                            } else {
                                itemName = Game.getItemName(Game.itemGrid[Game.gridRow][Game.gridCursor]);
                            }

                            Hud.drawRating(132, 60, tierWeight, 5);
                            Game.graphics.setClip(0, 0, 320, 240);
                            Game.drawString(Game.graphics, itemName, 160, 35, 1, 1, 1);
                            if(Game.previewEnabled) {
                                Game.drawPlayerBadge(159, 89, 80, 30, Game.playerItems[0] == Game.itemGrid[Game.gridRow][Game.gridCursor]?0:1, false);
                            } else {
                                Game.drawPlayerBadge(159, 89, 80, 30, 0, false);
                            }
                        }
                    }

                    Object pending = null;
                    int counter = 0;
                    if(Game.extraSlotEnabled && Game.extraSlotMode == 0 && Game.gridCursor == 112) {
                        Game.drawString(Game.graphics, Game.getText(125), 160, 124, 2, 2, 5);
                    } else if(Game.altGridMode) {
                        // The alt grid header is a strip of six column captions, texts 1916 to
                        // 1921, placed 50 px apart starting at x 33.
                        Game.drawString(Game.graphics, Game.getText(565), 160, 109, 2, 2, 5);
                        Game.drawBox(5, 120, 310, 16, 7637907, true, 7637907);

                        for(int column = 0; column < 6; ++column) {
                            Game.drawString(Game.graphics, Game.getText(1916 + column), 33 + column * 50, 124, 2, 2, 9);
                        }
                    } else if(Game.showLockedLabel && page > 15 && (Game.menuType != 2 || Game.entriesReady)) {
                        Game.drawString(Game.graphics, Game.itemNames[292], 160, 119, 2, 2, 5);
                    } else {
                        // The page caption is text 980 + page; pages above 15 fall back to text
                        // 980.
                        Game.drawString(Game.graphics, Game.getText(980 + (page > 15?0:page)), 160, 119, 1, 2, 0);
                    }

                    // The panel is drawn only when the span from gridStart to gridEnd exceeds 7.
                    if(Game.gridEnd - Game.gridStart > 7) {
                        Icons.drawPanel(160, 124, 126, 11, 1);
                    }

                    if(Game.needsRedraw) {
                        if(Game.extraSlotEnabled && Game.extraSlotMode == 0 && Game.gridCursor == 112) {
                            Icons.drawSprite(Game.graphics, 293, 23, 139);
                            Game.drawIconBorder(Game.graphics, 23, 139, 7895160);
                        } else {
                            // gridColumns is stored in Game, not kept local. The alt grid has 6
                            // columns 50 px apart and the normal grid has 8 columns 36 px apart.
                            if(Game.altGridMode) {
                                Game.gridColumns = 6;
                            } else {
                                Game.gridColumns = 8;
                            }

                            // Four grid lines, 17 px apart. The cell index is page * gridColumns +
                            // column, so page 2, column 3 in the normal grid is index 19, matching
                            // gridCursor 19. An itemId of -1 leaves the cell blank.
                            for(int gridLine = 0; gridLine < 4; ++gridLine) {
                                for(int column = 0; column < Game.gridColumns; ++column) {
                                    short itemId;
                                    if(Game.altGridMode) {
                                        itemId = Game.altItemGrid[gridLine][page * Game.gridColumns + column];
                                    } else {
                                        itemId = Game.itemGrid[gridLine][page * Game.gridColumns + column];
                                    }

                                    if(itemId != -1) {
                                        if(Game.altGridMode) {
                                            Icons.drawSprite(Game.graphics, itemId, 23 + column * 50, 139 + gridLine * 17);
                                        } else {
                                            Icons.drawSprite(Game.graphics, itemId, 23 + column * 36, 139 + gridLine * 17);
                                        }

                                        if(Dialogs.isFlagSet(itemId)) {
                                            Assets.instance.sprites.drawFrame(Game.graphics, 113, 0, 23 + column * 36 + 8, 139 + gridLine * 17 - 1, 0, 0);
                                        }

                                        if(Game.altGridMode) {
                                            Game.drawIconBorder(Game.graphics, 23 + column * 50, 139 + gridLine * 17, 7895160);
                                        } else {
                                            Game.drawIconBorder(Game.graphics, 23 + column * 36, 139 + gridLine * 17, 7895160);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // The cursor animation steps through sprite 37's frames as frameCounter %
                    // frameCount.
                    int frameCount = Assets.instance.sprites.getFrameCount(37);
                    if(Game.altGridMode) {
                        Game.gridColumnWidth = 50;
                    } else {
                        Game.gridColumnWidth = 36;
                    }

                    // The cursor is drawn only for currentPlayer 0 or 1, and it is hidden whenever
                    // frameCounter % 7 is 6. Its x is 21 + (gridCursor % 8) * gridColumnWidth - 2,
                    // so gridCursor 19 in the normal grid gives 21 + 3*36 - 2 = 127. Its y is 135
                    // + gridRow * 17 - 1.
                    if(Game.currentPlayer < 2 && Game.frameCounter % 7 < 6) {
                        Assets.instance.sprites.drawFrame(Game.graphics, Game.currentPlayer == 0?37:39, Game.frameCounter % frameCount, 21 + Game.gridCursor % 8 * Game.gridColumnWidth - 2, 135 + Game.gridRow * 17 - 1, 0, 0);
                    }
                }
            } else {
                Game.graphics.setClip(0, 0, 320, 240);
                int page = Game.gridCursor >> 3;
                if(Game.needsRedraw) {
                    // In the full layout, the two boxes are repainted only on a full redraw, and
                    // the grid box starts at y 122.
                    Game.drawBox(5, 50, 310, 71, 16777215, true, 13684944);
                    Game.drawBox(5, 122, 310, 92, 16777215, true, 13684944);
                    // Sprite 27 is drawn at the top centre unless the extra slot is enabled with
                    // extraSlotMode 0.
                    if(!Game.extraSlotEnabled || Game.extraSlotMode != 0) {
                        Assets.instance.sprites.drawFrame(Game.graphics, 27, 0, 160, 58, 0, 0);
                    }

                    if(Game.extraSlotEnabled && Game.extraSlotMode == 0 && Game.gridCursor == 112) {
                        // Shading the lower box means the extra slot stands alone over a dimmed
                        // grid area.
                        Game.shadeArea(7, 122, 306, 92, 20, 64);
                        Icons.drawSprite(Game.graphics, 293, 50, 56);
                        Icons.drawSelectionBox(Game.graphics, 50, 56);
                        Game.drawString(Game.graphics, Game.getText(125), 73, 60, 2, 2, 0);
                    } else {
                        // One panel is drawn in any game mode other than 0, in match types 2 and
                        // 6, with singleSide, or with extraSlotEnabled when extraSlotMode is
                        // non-zero or swapSides is off. Otherwise two panels are drawn, player 0
                        // at x 50 and player 1 at x 205.
                        for(int player = 0; player < (Game.gameMode != 0 || 2 == Game.matchType || 6 == Game.matchType || Game.singleSide || Game.extraSlotEnabled && (Game.extraSlotMode != 0 || !Game.swapSides)?1:2); ++player) {
                            // With swapSides set, currentPlayer is forced to 1 while each panel is
                            // drawn and reset to 0 after it. So any call in the panel that reads
                            // currentPlayer sees 1, and currentPlayer is left at 0 once the loop
                            // ends.
                            if(Game.swapSides) {
                                Game.currentPlayer = 1;
                            }

                            Icons.drawSprite(Game.graphics, Game.playerItems[player], player == 0?50:205, 56);
                            if(Dialogs.isFlagSet(Game.playerItems[player])) {
                                Assets.instance.sprites.drawFrame(Game.graphics, 177, 0, player == 0?58:213, 55, 0, 0);
                                // A flagged item gets a marker frame (177) and a translucent fill
                                // over its 21x14 icon cell, which dims it.
                                Game.fillTranslucent(Game.graphics, 2130706432, player == 0?50:205, 56, 21, 14);
                            }

                            Game.drawIconBorder(Game.graphics, player == 0?50:205, 56, 7895160);
                            // The rating sits at x 50 or 207 and the badge at x 78 or 240,
                            // depending on player.
                            Hud.drawRating(50 + player * 157, 73, getTierWeight(player), 5);
                            Game.graphics.setClip(0, 0, 320, 240);
                            Game.drawString(Game.graphics, Game.playerNames[player], player == 0?73:228, 59, 1, 1, 1);
                            Game.drawPlayerBadge(78 + player * 162, 105, 80, 30, player, false);
                            if(Game.swapSides) {
                                Game.currentPlayer = 0;
                            }
                        }

                        // Game modes 1, 2 and 4 add a score bar built from player 0's scores.
                        if(Game.gameMode == 1 || Game.gameMode == 2 || Game.gameMode == 4) {
                            Hud.drawScoreBar(160, 81, 2, Game.playerScores[0], 0, 1, 16715278);
                        }
                    }
                }

                Object pending = null;
                int counter = 0;
                if(Game.extraSlotEnabled && Game.extraSlotMode == 0 && Game.gridCursor == 112) {
                    Game.drawString(Game.graphics, Game.getText(125), 160, 133, 2, 2, 0);
                } else if(Game.showLockedLabel && page > 15) {
                    Game.drawString(Game.graphics, Game.itemNames[292], 160, 141, 2, 2, 5);
                } else {
                    // Uses the same caption rule as the compact layout (text 980 + page, capped at
                    // 980 above page 15), only placed lower.
                    Game.drawString(Game.graphics, Game.getText(980 + (page > 15?0:page)), 160, 130, 1, 2, 0);
                }

                if(Game.gridEnd - Game.gridStart > 7) {
                    Icons.drawPanel(160, 129, 126, 11, 1);
                }

                if(Game.needsRedraw) {
                    if(Game.extraSlotEnabled && Game.extraSlotMode == 0 && Game.gridCursor == 112) {
                        Icons.drawSprite(Game.graphics, 293, 23, 145);
                        Game.drawIconBorder(Game.graphics, 23, 145, 7895160);
                    } else {
                        if(Game.altGridMode) {
                            Game.gridColumns = 6;
                        } else {
                            Game.gridColumns = 8;
                        }

                        // This grid matches the compact one but starts at y 145, with the same
                        // index rule of page * gridColumns + column.
                        for(int gridLine = 0; gridLine < 4; ++gridLine) {
                            for(int column = 0; column < Game.gridColumns; ++column) {
                                short itemId;
                                if(Game.altGridMode) {
                                    itemId = Game.altItemGrid[gridLine][page * Game.gridColumns + column];
                                } else {
                                    itemId = Game.itemGrid[gridLine][page * Game.gridColumns + column];
                                }

                                if(itemId != -1) {
                                    if(Game.altGridMode) {
                                        Icons.drawSprite(Game.graphics, itemId, 23 + column * 50, 145 + gridLine * 17);
                                    } else {
                                        Icons.drawSprite(Game.graphics, itemId, 23 + column * 36, 145 + gridLine * 17);
                                    }

                                    if(Dialogs.isFlagSet(itemId)) {
                                        // Flagged cells here use marker 177 plus the same
                                        // translucent dimming as the player panels, unlike the
                                        // compact grid's marker 113.
                                        Assets.instance.sprites.drawFrame(Game.graphics, 177, 0, 23 + column * 36 + 8, 145 + gridLine * 17 - 1 + 0, 0, 0);
                                        Game.fillTranslucent(Game.graphics, 2130706432, 23 + column * 36, 145 + gridLine * 17, 21, 14);
                                    }

                                    if(Game.altGridMode) {
                                        Game.drawIconBorder(Game.graphics, 23 + column * 50, 145 + gridLine * 17, 7895160);
                                    } else {
                                        Game.drawIconBorder(Game.graphics, 23 + column * 36, 145 + gridLine * 17, 7895160);
                                    }
                                }
                            }
                        }

                        // Clip and colour are reset after the grid so that later drawing starts
                        // from a known state.
                        Game.graphics.setClip(0, 0, 320, 240);
                        Game.graphics.setColor(0);
                    }
                }

                int frameCount = Assets.instance.sprites.getFrameCount(37);
                if(Game.currentPlayer < 2 && Game.frameCounter % 7 < 6) {
                    // With secondCursorStyle, player 1's cursor uses sprite 38. Otherwise player 1
                    // gets sprite 39 unless sharedCursor is set, in which case both players use
                    // 37. Here y is 141 + gridRow * 17 - 1.
                    if(Game.secondCursorStyle) {
                        Assets.instance.sprites.drawFrame(Game.graphics, Game.currentPlayer == 0?37:38, Game.frameCounter % frameCount, 21 + Game.gridCursor % 8 * 36 - 2, 141 + Game.gridRow * 17 - 1 + 0, 0, 0);
                    } else {
                        Assets.instance.sprites.drawFrame(Game.graphics, Game.currentPlayer != 0 && !Game.sharedCursor?39:37, Game.frameCounter % frameCount, 21 + Game.gridCursor % 8 * 36 - 2, 141 + Game.gridRow * 17 - 1 + 0, 0, 0);
                    }
                }
            }

            String footer;
            // In game modes 1, 2 and 4, soft-key text 742 is forced for every menuType except 0
            // and 6, even outside list mode.
            if((Game.gameMode == 1 || Game.gameMode == 2 || Game.gameMode == 4) && Game.menuType != 0 && 6 != Game.menuType) {
                Game.softKeyTextId = 742;
            }

            // The base footer is chosen in this order: screenState 40, then labelsSwapped, then
            // listMode, then menuTypes other than 5 and 2, and finally text 650. The blocks that
            // follow may overwrite it, so the last rule that matches wins.
            if(40 == Game.screenState) {
                // On screenState 40 a flagged current item names the current player with text 942;
                // otherwise game mode 2 drops text 661 from the front.
                if(Dialogs.isFlagSet(Game.playerItems[Game.currentPlayer])) {
                    footer = Game.playerNames[Game.currentPlayer] + Game.getText(942) + "    " + Game.getText(661);
                } else {
                    footer = (Game.gameMode == 2?"":Game.getText(661)) + "   " + (Game.softKeyTextId != -1?Game.getText(Game.softKeyTextId):"") + footerSuffix;
                }
            } else if(Game.labelsSwapped) {
                footer = footerSuffix + Game.getText(661) + "   " + (Game.softKeyTextId != -1?Game.getText(Game.softKeyTextId):"");
            } else if(Game.listMode) {
                footer = (Game.softKeyTextId != -1?Game.getText(Game.softKeyTextId):"") + footerSuffix;
            } else if(Game.menuType != 5 && Game.menuType != 2) {
                footer = Game.getText(661) + "   " + (Game.softKeyTextId != -1?Game.getText(Game.softKeyTextId):"") + footerSuffix;
            } else {
                footer = "   " + Game.getText(650);
            }

            // Alt grid mode always shows text 650 and takes precedence over the game-mode rules
            // below.
            if(Game.altGridMode) {
                footer = Game.getText(650);
            } else if(Game.gameMode == 1 || Game.gameMode == 2 || Game.gameMode == 4) {
                if(Game.menuType == 2) {
                    // menuType 2 shows text 38 in list mode or text 650 in grid mode until
                    // entriesReady. After that it follows the same confirmation rule as the other
                    // menu types.
                    if(!Game.entriesReady) {
                        footer = Game.getText(Game.listMode?38:650);
                    } else if(Game.confirmedCount != Game.entryCount) {
                        // While some entries are still unconfirmed, the footer is text 663, plus
                        // text 661 when the grid scrolls outside list mode. Once confirmedCount
                        // equals entryCount it becomes text 1816.
                        footer = Game.getText(663) + " " + (!Game.listMode && Game.gridEnd - Game.gridStart > 7?Game.getText(661):"");
                    } else {
                        footer = Game.getText(1816);
                    }
                } else if(Game.confirmedCount != Game.entryCount) {
                    footer = Game.getText(663) + " " + (!Game.listMode && Game.gridEnd - Game.gridStart > 7?Game.getText(661):"");
                } else {
                    footer = Game.getText(1816);
                }
            } else if(8 == Game.gameMode) {
                footer = Game.getText(661);
            }

            // A flagged item for the current player overrides every footer chosen above.
            if(Dialogs.isFlagSet(Game.playerItems[Game.currentPlayer])) {
                footer = Game.getText(942);
            }

            if(!Game.overlayActive) {
                // The status bar is a 16 px strip at the bottom of the 240 px screen.
                Game.drawStatusBar(footer, 0, 224, 320, 16, 2132310789);
            }

            if(Game.needsRedraw) {
                if(!Game.overlayActive) {
                    // Soft-key frame 2 is shown when every entry is confirmed and there is at
                    // least one. With no entries, confirmedCount and entryCount are both 0, so the
                    // else branch draws frame 3.
                    if(Game.confirmedCount == Game.entryCount && Game.confirmedCount > 0) {
                        Game.softKeyArt.sprites.drawFrame(Game.graphics, 2, 0, 160, 240, 0, 0);
                    } else {
                        if(Game.confirmedCount == 0) {
                            Game.softKeyArt.sprites.drawFrame(Game.graphics, 3, 0, 160, 240, 0, 0);
                        } else if(Game.confirmedCount > 0) {
                            Game.softKeyArt.sprites.drawFrame(Game.graphics, 2, 0, 160, 240, 0, 0);
                        }

                        // The left soft-key frame 12 appears only for menuTypes 1 to 5, and only
                        // while not every entry is confirmed.
                        if(Game.menuType == 1 || Game.menuType == 3 || Game.menuType == 4 || Game.menuType == 5 || Game.menuType == 2) {
                            Game.softKeyArt.sprites.drawFrame(Game.graphics, 12, 0, 19, 240, 0, 0);
                        }
                    }

                    Hud.drawText(Game.getText(3), true, false);
                }

                // needsRedraw is cleared only here, after the footer and soft keys. The static
                // parts therefore stay as drawn until other code sets the flag again.
                Game.needsRedraw = false;
            }

            // Name entry, dialog and title banner each get the frame first, in that order. Board
            // input runs only when all three return false, because && stops at the first one that
            // returns true.
            if(!Dialogs.updateNameEntry() && !Dialogs.updateDialog() && !Dialogs.updateTitleBanner()) {
                Board.handleBoardInput();
            }
            break;
        default:
            renderScreen(screenId, param);
        }

    }

}
