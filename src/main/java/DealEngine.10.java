public final class DealEngine
{
    protected static void drawEntryList()
    {
        // listEmpty is cleared on every call and set again only by the two early returns below,
        // which skip the header and rows.
        GameState.listEmpty = false;
        int entryCount;

        if (GameState.eventType > 3)
        {
            if (GameState.eventType < 5)
            {
                entryCount = GameState.entrantCount >> 1;
            }
            else if (GameState.eventType == 5)
            {
                entryCount = GameState.teamSizes[GameState.teamIndex];
            }
            else if (GameState.round > 14)
            {
                entryCount = 16;
            }
            else
            {
                entryCount = GameState.entrantCount;
            }
        }
        else
        {
            entryCount = GameState.entrantCount;
        }

        // The group offset only applies for eventType 4 and 5. In other cases groupIndex * 0 is 0,
        // so the slot is used as the entrant index directly.
        int groupStride = 0;

        if ((GameState.eventType > 3) && (GameState.eventType < 6))
        {
            groupStride = entryCount;
        }

        if (GameState.recordTables[GameState.recordCategory - 1][0][0] != 0)
        {
            GameState.drawBox(-1, 30, 322, 22, 7637907, true, 7637907);
        }

        String labels[] = {
            GameState.getText(601),
            GameState.getText(604),
            GameState.getText(234 + GameState.recordCategory - 1)
        };

        GameState.softKeyLayout = 741;

        if (GameState.recordTables[GameState.recordCategory - 1][0][0] == 0)
        {
            GameState.listEmpty = true;
            GameState.drawBox(40, 60, 240, 100, Integer.MAX_VALUE, true, Integer.MAX_VALUE);
            GameState.drawText(GameState.graphics, GameState.getText(242), 155, 120, 2, 2, 0);

            return;
        }

        if ((GameState.mode == 8) && (GameState.round == 11))
        {
            GameState.listEmpty = true;

            GameState.drawBox(40, 60, 240, 100, Integer.MAX_VALUE, true, Integer.MAX_VALUE);
            GameState.drawText(GameState.graphics, GameState.getText(242), 155, 120, 2, 2, 0);

            return;
        }

        GameState.drawTitleBar(160, 135, 72, GameState.titleBarHeight(10, 6));

        for (int column = 0; column < 3; column++)
        {
            GameState.drawText(GameState.graphics, labels[column], 118 + (column * 74), 41, 2, 18, 9);
        }

        for (int row = 0; row < 6; row++)
        {
            // Six rows are read from scrollOffset onward, so the table needs at least scrollOffset
            // + 6 records.
            int rowY = 75 + (row * 24);

            GameState.drawBox(15, rowY - 10, 290, 21, 16777215, true, 13684944);

            // Each record packs two bytes in its second field: bits 8 to 15 are the entrant slot
            // and bits 0 to 7 are the value shown at x 191. For example, 0x0305 gives slot 3 and
            // value 5.
            int entrySlot = (GameState.recordTables[GameState.recordCategory - 1][row + GameState.scrollOffset][1] & 0xff00) >> 8;

            // The seeded path applies only after round 14 with eventType above 5, excluding 9, 10
            // and 11. There, seedOrder maps the slot to the entrant. The selected entrant's sprite
            // and name are skipped on 5 of every 10 frames, so they blink.
            if ((((GameState.round > 14) && (GameState.eventType > 5) && (GameState.eventType != 9) && (GameState.eventType != 10) && (GameState.eventType != 11)) ? GameState.seedOrder[(GameState.groupIndex * groupStride) + entrySlot] : (GameState.groupIndex * groupStride) + entrySlot) != GameState.selectedEntry || (GameState.frameCounter % 10 < 5))
            {
                drawSpriteClipped(GameState.graphics, ((GameState.round > 14) && (GameState.eventType > 5) && (GameState.eventType != 9) && (GameState.eventType != 10) && (GameState.eventType != 11)) ? GameState.characterIds[GameState.seedOrder[(GameState.groupIndex * groupStride) + entrySlot]] : GameState.characterIds[(GameState.groupIndex * groupStride) + entrySlot], 28, 70 + (row * 24) + 0);
                GameState.drawText(GameState.graphics, GameState.characterNames[GameState.characterIds[(GameState.groupIndex * groupStride) + entrySlot]], 54, rowY, 2, 17, 0);
            }

            GameState.drawText(GameState.graphics, String.valueOf(row + 1 + GameState.scrollOffset), 115, rowY, 2, 18, 0);

            short characterId = ((GameState.round > 14) && (GameState.eventType > 5) && (GameState.eventType != 9) && (GameState.eventType != 10) && (GameState.eventType != 11)) ? GameState.characterIds[GameState.seedOrder[(GameState.groupIndex * groupStride) + entrySlot]] : GameState.characterIds[(GameState.groupIndex * groupStride) + entrySlot];

            int recordValue = GameState.recordTables[GameState.recordCategory - 1][row + GameState.scrollOffset][1] & 0xff;

            if ((GameState.mode == 7) && (recordValue == GameState.statusCodes[31]))
            {
                GameState.drawText(GameState.graphics, GameState.statusLabel, 191, rowY - 2, 2, 18, 0);
            }
            else
            {
                GameState.drawText(GameState.graphics, String.valueOf(loadText(characterId, recordValue)), 191, rowY, 2, 18, 0);
            }

            String scoreText = String.valueOf(GameState.recordTables[GameState.recordCategory - 1][row + GameState.scrollOffset][0]);

            if (GameState.recordCategory == 3)
            {
                // Shown as a time: whole part, separator, then two-digit fraction
                int fraction = GameState.recordTables[GameState.recordCategory - 1][row + GameState.scrollOffset][0] % 100;
                // The score is kept in hundredths. The whole part goes before the separator, and a
                // single-digit fraction gets a leading zero, so 1205 shows as 12, separator, 05
                // and 1234 as 12, separator, 34.
                scoreText = "" + GameState.recordTables[GameState.recordCategory - 1][row + GameState.scrollOffset][0] / 100 + GameState.getText(1014) + ((fraction / 10 == 0) ? "0" : "") + fraction;
            }

            GameState.drawText(GameState.graphics, scoreText, 267, rowY, 2, 18, 0);
        }
    }

    static void drawSortedTable()
    {
        GameState.listEmpty = false;
        int entryCount = 0;

        // For modes not listed, entryCount stays 0. The arrays are then empty and the standings
        // sections draw no rows.
        switch (GameState.mode)
        {
        case 1:
            entryCount = 4;
            break;

        case 2:
            if (GameState.eventType == 5)
            {
                entryCount = GameState.teamSizes[GameState.teamIndex];
            }
            else
            {
                entryCount = GameState.entrantCount >> 1;
            }

            break;

        case 4:
            if (GameState.round > 14)
            {
                entryCount = 4;
            }
            else
            {
                entryCount = 8;
            }

            break;

        case 6:
        case 7:
            entryCount = GameState.tournamentSize;

            break;

        case 8:
            // In mode 8, q is the first entry of the stage's pair divided by the second.
            // Subtraction binds tighter than the shift, so the limit is ((q - 1) << 1) + 1. For
            // example, 12 / 4 gives q = 3 and a limit of 5. Past that round, or once the stage is
            // cleared, four entries are used.
            if ((GameState.round <= ((GameState.stageTable[GameState.stageIndex << 1] / GameState.stageTable[(GameState.stageIndex << 1) + 1] - 1 << 1) + 1)) && (!GameState.stageCleared))
            {
                entryCount = GameState.stageTable[GameState.stageIndex << 1] / GameState.stageTable[(GameState.stageIndex << 1) + 1];
            }
            else
            {
                entryCount = 4;
            }

            break;

        default:
            break;
        }

        if ((GameState.groupIndex == 7) && (GameState.round <= 14) && (GameState.mode == 4))
        {
            GameState.drawWindow(7, 50, 303, 97);
            GameState.drawDivider(305, 148, 147, 3);
            GameState.drawText(GameState.graphics, GameState.getText(976), 160, 151, 1, 2, 0);

            for (int row = 0; row < 2; row++)
            {
                drawSpriteClipped(GameState.graphics, GameState.characterIds[56 + row], 29, 85 + (row * 21));
                GameState.drawText(GameState.graphics, GameState.getText(976), 180, 85 + (row * 21) + 3, 2, 2, 0);
            }

            return;
        }

        // order holds positions local to the group, stored as bytes, so indices above 127 would
        // wrap. The global standings index is groupIndex * entryCount + order[i].
        byte[] order = new byte[entryCount];

        for (int index = 0; index < entryCount; index++)
        {
            order[index] = (byte)index;
        }

        byte[] points = new byte[entryCount];
        short[] tiebreaks = new short[entryCount];

        // Column 1 of a standings row holds points, and a short read at offset 5 is the tiebreak.
        // Columns 2 to 4 are the figures printed in the middle columns.
        for (int index = 0; index < entryCount; index++)
        {
            points[index] = GameState.standings[(GameState.groupIndex * entryCount) + index][1];
            tiebreaks[index] = ScreenController.readShort(GameState.standings[(GameState.groupIndex * entryCount) + index], 5);
        }

        // Order by points, then by tiebreak, both descending
        for (int first = 0; first < entryCount; first++)
        {
            for (int second = first + 1; second < entryCount; second++)
            {
                if ((points[first] < points[second]) || ((points[first] == points[second]) && (tiebreaks[first] < tiebreaks[second])))
                {
                    // points, order and tiebreaks must be swapped together, or the keys would no
                    // longer match their entrant.
                    byte swappedPoints = points[first];
                    points[first] = points[second];
                    points[second] = swappedPoints;
                    byte swappedOrder = order[first];
                    order[first] = order[second];
                    order[second] = swappedOrder;
                    short swappedTiebreak = tiebreaks[first];
                    tiebreaks[first] = tiebreaks[second];
                    tiebreaks[second] = swappedTiebreak;
                }
            }
        }

        GameState.graphics.setClip(0, 0, 320, 240);

        if (entryCount == 4)
        {
            GameState.drawBox(-1, 50, 322, 22, 13684944, true, 13684944);

            if ((GameState.round == ((GameState.stageTable[GameState.stageIndex << 1] / GameState.stageTable[(GameState.stageIndex << 1) + 1] - 1 << 1) + 1)) && (GameState.mode == 8) && (!GameState.stageCleared))
            {
                GameState.drawWindow(28, 192, 264, 65);

                String message = ScreenRenderer.isInTopTwo() ? GameState.getText(264) : GameState.getText(265);
                String wrapped = cropText(message, 260);
                int lineCount = ScreenRenderer.countSegments(wrapped);
                ScreenRenderer.measureText(wrapped, 160, 192 + (65 - GameState.fontHeights[2] * lineCount >> 1), 10, 1, 2, 0, -1);
            }
        }
        else if ((GameState.compactView) || (GameState.mode != 8))
        {
            GameState.drawBox(-1, 50, 322, 22, 13684944, true, 13684944);
        }
        else if ((GameState.round == ((GameState.stageTable[GameState.stageIndex << 1] / GameState.stageTable[(GameState.stageIndex << 1) + 1] - 1 << 1) + 1)) && (GameState.mode == 8))
        {
            GameState.drawWindow(28, 204, 264, 43);

            String message = ScreenRenderer.isInTopTwo() ? GameState.getText(264) : GameState.getText(265);
            String wrapped = cropText(message, 260);
            ScreenRenderer.countSegments(wrapped);
            ScreenRenderer.measureText(wrapped, 160, 187, 10, 1, 2, 0, -1);
        }

        // Soft keys are set only after round 0, and not for round 15 in mode 4.
        if ((GameState.round > 0) && ((GameState.round != 15) || (GameState.mode != 4)))
        {
            GameState.softKeyLayout = 741;
        }

        if (!GameState.compactView)
        {
            // 65 + groupIndex gives the group letter: 'A' for group 0, 'B' for group 1.
            GameState.drawText(GameState.graphics, GameState.getText((GameState.eventType > 3) && (GameState.eventType < 6) ? 65 : 565) + " " + (char)(65 + GameState.groupIndex), 61, 61, 2, 17, 9);
        }

        if ((entryCount > 4) || ((GameState.teamSizes[GameState.teamIndex] != 4) && (GameState.eventType == 5)))
        {
            GameState.drawDivider(160, 143, 126, 3);
        }

        if ((!GameState.compactView) && (GameState.eventType != 5) && (GameState.screenId != 126))
        {
            drawPanel(160, 55, 142, 7, 1);
        }

        GameState.graphics.setColor(0);

        for (int column = 0; column < 6; column++)
        {
            if (column != 0)
            {
                GameState.drawText(GameState.graphics, GameState.getText(559 + column), 116 + (column * 32), 61, 2, 18, 9);
            }
        }

        // The scroll is recomputed only on frame 1, so the selected entrant is brought into view
        // once instead of every frame. The offset is capped at entryCount - 8.
        if ((GameState.mode == 2) && (GameState.frameCounter == 1))
        {
            for (int row = 0; row < entryCount; row++)
            {
                if ((GameState.selectedEntry == order[row]) && (GameState.eventType != 5))
                {
                    GameState.scrollOffset = row;
                    break;
                }
            }

            if (GameState.scrollOffset > entryCount - 8)
            {
                GameState.scrollOffset = entryCount - 8;
            }
        }

        if ((GameState.mode == 4) && (GameState.frameCounter == 1) && (GameState.round < 15))
        {
            for (int row = 0; row < entryCount; row++)
            {
                if ((GameState.groupIndex * entryCount) + order[row + GameState.scrollOffset] == GameState.selectedEntry)
                {
                    GameState.scrollOffset = row;
                    break;
                }
            }

            // Group 0 caps the offset at entryCount - 4 and other groups at entryCount - 5. A
            // group of exactly 4 is left as is.
            if ((GameState.scrollOffset > entryCount - 4) && (GameState.groupIndex == 0) && (entryCount != 4))
            {
                GameState.scrollOffset = entryCount - 4;
            }
            else if ((GameState.scrollOffset > entryCount - 5) && (GameState.groupIndex != 0) && (entryCount != 4))
            {
                GameState.scrollOffset = entryCount - 5;
            }
        }

        if ((((GameState.screenId == 126) && ((GameState.scrollOffset == 0) || (GameState.scrollOffset == 1))) || ((GameState.cupActive) && (GameState.cupRound == 0) && (GameState.cupMatchPlayed)) || ((GameState.leagueActive) && (GameState.leagueRound == 2)) || ((!GameState.stageCleared) && (GameState.mode == 8) && (GameState.round == ((GameState.stageTable[GameState.stageIndex << 1] / GameState.stageTable[(GameState.stageIndex << 1) + 1] - 1 << 1) + 1))) || ((GameState.mode == 8) && (GameState.round == ((GameState.stageTable[GameState.stageIndex << 1] / GameState.stageTable[(GameState.stageIndex << 1) + 1] - 1 << 1) + 4)))))
        {
            GameState.graphics.setColor(16711680);
            // The box height follows the scroll: offset 0 outlines two 21-pixel rows (42) and
            // offset 1 outlines one (21).
            GameState.graphics.drawRect(21, 79, 267, 21 * (2 - GameState.scrollOffset));
        }

        if (GameState.mode != 8)
        {
            GameState.graphics.setColor(Integer.MAX_VALUE);
            GameState.graphics.fillRect(-1, 72, 322, 143);
            GameState.drawDivider(160, 143, 126, 3);

            // At most four rows are drawn, whatever entryCount is.
            for (int row = 0; row < (entryCount < 4 ? entryCount : 4); row++)
            {
                int rowY = 100 + (row * 21);

                if (GameState.mode == 1)
                {
                    // Mode 1 moves every row up by 22 pixels.
                    rowY -= 22;
                }

                if (((GameState.round > 14) && (GameState.eventType >= 6) && (GameState.eventType != 9) && (GameState.eventType != 10)) || (((GameState.groupIndex * entryCount) + order[row + GameState.scrollOffset] == GameState.selectedEntry) && (GameState.frameCounter % 10 >= 5)))
                {
                    if ((GameState.round > 14) && (GameState.eventType != 9) && (GameState.eventType != 10) && (GameState.eventType >= 6) && ((GameState.seedOrder[(GameState.groupIndex * entryCount) + order[row + GameState.scrollOffset]] != GameState.selectedEntry) || (GameState.frameCounter % 10 < 5)))
                    {
                        drawSpriteClipped(GameState.graphics, GameState.characterIds[GameState.seedOrder[(GameState.groupIndex * entryCount) + order[row + GameState.scrollOffset]]], 29, rowY - 4);
                    }
                }
                else
                {
                    drawSpriteClipped(GameState.graphics, GameState.characterIds[(GameState.groupIndex * entryCount) + order[row + GameState.scrollOffset]], 61, rowY + 3);
                    GameState.drawText(GameState.graphics, GameState.characterNames[GameState.characterIds[(GameState.groupIndex * entryCount) + order[row + GameState.scrollOffset]]], 87, rowY + 10, 2, 17, 0);
                }

                GameState.drawText(GameState.graphics, String.valueOf(row + 1 + GameState.scrollOffset), 38, rowY + 10, 2, 18, 0);

                for (int stat = 2; stat < 5; stat++)
                {
                    GameState.drawText(GameState.graphics, String.valueOf(GameState.standings[(GameState.groupIndex * entryCount) + order[row + GameState.scrollOffset]][stat]), 116 + ((stat - 1) * 32), rowY + 10, 2, 18, 0);
                }

                short tiebreak = ScreenController.readShort(GameState.standings[(GameState.groupIndex * entryCount) + order[row + GameState.scrollOffset]], 5);
                GameState.drawText(GameState.graphics, String.valueOf(tiebreak), 244, rowY + 10, 2, 18, 0);

                GameState.drawText(GameState.graphics, String.valueOf(GameState.standings[(GameState.groupIndex * entryCount) + order[row + GameState.scrollOffset]][1]), 276, rowY + 10, 2, 18, 0);
            }

            return;
        }

        int skipped = 0;
        int shown = 0;

        // Entrants whose character id is -3 are skipped. shown counts only drawn rows, so no gaps
        // appear. The rank is row - skipped + 1, so if row 1 is skipped, row 2 is labelled 2.
        for (int row = 0; row < (entryCount < 4 ? entryCount : 4); row++)
        {
            if (GameState.characterIds[(GameState.groupIndex * entryCount) + order[row]] != -3)
            {
                int rowY = 100 + (shown * 21);
                GameState.drawBox(6, rowY, 309, 20, 16777215, true, 13684944);

                if (((GameState.round > 14) && (GameState.eventType >= 6) && (GameState.eventType != 9) && (GameState.eventType != 10)) || (((GameState.groupIndex * entryCount) + order[row + GameState.scrollOffset] == GameState.selectedEntry) && (GameState.frameCounter % 10 >= 5)))
                {
                    if ((GameState.round > 14) && (GameState.eventType != 9) && (GameState.eventType != 10) && (GameState.eventType >= 6) && ((GameState.seedOrder[(GameState.groupIndex * entryCount) + order[row + 4]] != GameState.selectedEntry) || (GameState.frameCounter % 10 < 5)))
                    {
                        drawSpriteClipped(GameState.graphics, GameState.characterIds[GameState.seedOrder[(GameState.groupIndex * entryCount) + order[row]]], 29, rowY + 3);
                    }
                }
                else
                {
                    drawSpriteClipped(GameState.graphics, GameState.characterIds[(GameState.groupIndex * entryCount) + order[row]], 29, rowY + 3);
                    GameState.drawText(GameState.graphics, GameState.characterNames[GameState.characterIds[(GameState.groupIndex * entryCount) + order[row]]], 55, rowY + 10, 2, 17, 0);
                }

                GameState.drawText(GameState.graphics, String.valueOf(row - skipped + 1), 116, rowY + 10, 2, 18, 0);

                for (int stat = 2; stat < 5; stat++)
                {
                    GameState.drawText(GameState.graphics, String.valueOf(GameState.standings[(GameState.groupIndex * entryCount) + order[row]][stat]), 116 + ((stat - 1) * 32), rowY + 10, 2, 18, 0);
                }

                short tiebreak = ScreenController.readShort(GameState.standings[(GameState.groupIndex * entryCount) + order[row]], 5);
                GameState.drawText(GameState.graphics, String.valueOf(tiebreak), 244, rowY + 10, 2, 18, 0);

                GameState.drawText(GameState.graphics, String.valueOf(GameState.standings[(GameState.groupIndex * entryCount) + order[row]][1]), 276, rowY + 10, 2, 18, 0);

                shown++;
            }
            else
            {
                skipped++;
            }
        }
    }

    static void drawBracket()
    {
        GameState.graphics.setClip(0, 0, 320, 240);
        GameState.drawWindow(5, 55, 303, 160);

        int layout = GameState.bracketType % 2;

        if (GameState.mode == 8)
        {
            layout = 1;
        }

        // This is the y of the first row. With layout 0 it is 120 - 8 - (7 * 19) / 2 - 7 + 12 =
        // 51, and with layout 1 it is 120 - 20 - 8 - (3 * 38) / 2 - 7 + 12 = 40.
        int top = 120 - 20 * layout - 8 - (8 / (1 + layout) - 1) * (19 + layout * 19) / 2 - 7 + 12;

        // Layout 0 draws 8 rows per side 19 pixels apart, and layout 1 draws 4 rows 38 pixels
        // apart. Each row draws one left entrant and the entrant 8 / (1 + layout) slots later on
        // the right.
        for (int pair = 0; pair < (8 / (1 + layout)); pair++)
        {
            int rowY = top + ((layout == 1) ? 17 : 7) + (pair * (19 + (layout * 19)));
            int leftX = 74 + (layout * 10);

            GameState.graphics.setClip(0, 0, 320, 240);

            // Layout 0 reads slots 0 to 15 and layout 1 reads slots 16 to 23. Mode 8 always starts
            // at slot 0.
            int slotBase = layout * 16;

            if (GameState.mode == 8)
            {
                slotBase = 0;
            }

            GameState.drawText(GameState.graphics, GameState.characterNames[GameState.characterIds[GameState.bracketSlots[slotBase + pair]]], leftX + 44 - 40, rowY + 3 + 3, 2, 4, 0);

            if ((GameState.bracketSlots[slotBase + pair] != GameState.playerIds[0]) || (GameState.frameCounter % 10 < 5))
            {
                drawSpriteClipped(GameState.graphics, GameState.characterIds[GameState.bracketSlots[slotBase + pair]], leftX + 50 - 40, rowY + 3);
            }

            int rightX = 244 - (layout * 10);
            GameState.graphics.setClip(0, 0, 320, 240);

            GameState.drawText(GameState.graphics, GameState.characterNames[GameState.characterIds[GameState.bracketSlots[slotBase + pair + (8 / (1 + layout))]]], rightX + 39 - 40, rowY + 3 + 3, 2, 1, 0);

            if ((GameState.bracketSlots[slotBase + pair + (8 / (1 + layout))] != GameState.playerIds[0]) || (GameState.frameCounter % 10 < 5))
            {
                drawSpriteClipped(GameState.graphics, GameState.characterIds[GameState.bracketSlots[slotBase + pair + (8 / (1 + layout))]], rightX + 10 - 40, rowY + 3);
            }
        }

        GameState.graphics.setClip(0, 0, 320, 240);

        for (int level = 4; level > 0; level--)
        {
            // Levels run from the outermost (4) to the final (1). Level 4 is left out when
            // bracketType is exactly 1 or in mode 8, which matches the four-row layouts.
            if (((GameState.bracketType != 1) && (GameState.mode != 8)) || (level != 4))
            {
                // The shift binds after the subtraction, so this is 2 << (level - 1): 16 branches
                // at level 4 and 2 at level 1.
                for (int branch = 0; branch < (2 << level - 1); branch++)
                {
                    // The second pixel of each two-pixel line goes down for branches 0 and 1 of
                    // each group of four, and up for 2 and 3.
                    int tickDirection = (branch % 4 <= 1) ? 1 : -1;
                    int side = branch % 2;
                    int sideSign = side * 2 - 1;
                    // These are the slot table offsets for this level and its parent. Outside mode
                    // 8, level 4 reads from 0, level 3 from 16 and level 2 from 24, with parents
                    // at 16, 24 and 28. Level 1 reads slots 28 and 29 directly.
                    int slotOffset = (4 - level) * (10 - 2 * (4 - level)) * 2;
                    int parentOffset = 16 + (4 - level) * (10 - 2 * (4 - level));

                    if (GameState.mode == 8)
                    {
                        slotOffset = (level == 3) ? 0 : 8;
                        parentOffset = (4 - level) * (10 - 2 * (4 - level));
                    }

                    // A line is coloured only once the round counter has passed this level, with
                    // the counter depending on mode. Otherwise it stays 4473924. When eventType is
                    // above 5, rounds are counted from 15.
                    if (((GameState.mode != 8) && (GameState.mode != 6) && (GameState.mode != 7) && (((GameState.eventType > 5) ? GameState.round - 15 : GameState.round) > 6 - level)) || (((GameState.mode == 6) || (GameState.mode == 7)) && (GameState.cupActive) && ((GameState.cupRound + 1 > 6 - level + 1) || ((GameState.cupRoundPlayed) && (GameState.cupRound + 1 == 6 - level + 1)))) || ((GameState.mode == 7) && (GameState.leagueActive) && (GameState.leagueRound + 1 > 6 - level)) || ((GameState.mode == 8) && (GameState.round - (GameState.stageTable[GameState.stageIndex * 2] / GameState.stageTable[GameState.stageIndex * 2 + 1] - 1) * 2 - 1 > 6 - level - 1)))
                    {
                        if (level == 1)
                        {
                            if (GameState.bracketSlots[28 + side] == GameState.playerIds[0])
                            {
                                GameState.graphics.setColor(16723968);
                            }
                            else if ((GameState.mode == 8) && (GameState.bracketSlots[12 + side] == GameState.playerIds[0]))
                            {
                                GameState.graphics.setColor(16723968);
                            }
                            else
                            {
                                GameState.graphics.setColor(940796);
                            }
                        }
                        else if (GameState.bracketSlots[slotOffset + side * GameState.bracketSpacing[level - 1] + branch / 2] == GameState.playerIds[0])
                        {
                            GameState.graphics.setColor(16723968);
                        }
                        else
                        {
                            GameState.graphics.setColor(940796);
                        }
                    }
                    else
                    {
                        GameState.graphics.setColor(4473924);
                    }

                    int span = 10 * (GameState.bracketSpacing[4 - level] - 1) + branch / 2 * GameState.bracketSpacing[4 + (4 - level)];
                    int parentSpan = 10 * (GameState.bracketSpacing[4 - (level - 1)] - 1) + branch / 2 / 2 * GameState.bracketSpacing[4 + (4 - (level - 1))];
                    // This scales the row units by 19/18 with integer truncation. For example, a
                    // span of 18 gives 18 * 190 / 18 / 10 = 19.
                    int lineY = span * 19 * 10 / 18 / 10;
                    int parentLineY = parentSpan * 19 * 10 / 18 / 10;

                    // In mode 6, when playerIds[0] is -1 and the round is above 90, the second
                    // final branch is drawn in 4473924.
                    if ((GameState.mode == 6) && (GameState.playerIds[0] == -1) && (branch == 1) && (level == 1) && (GameState.round > 90))
                    {
                        GameState.graphics.setColor(4473924);
                    }

                    for (int thickness = 0; thickness < 2; thickness++)
                    {
                        GameState.graphics.drawLine(74 + 170 * side - 35 * sideSign - 10 * (4 - level) * sideSign + 1 * sideSign + 40 - 40, top + 16 + 0 + lineY + thickness * tickDirection, 74 + 170 * side - 35 * sideSign - 10 * (4 - level + 1) * sideSign + 40 - 40, top + 16 + 0 + lineY + thickness * tickDirection);
                    }

                    // Level 1 has no parent level, so the vertical connector is drawn only for
                    // levels 2 to 4. It takes the colour of the parent slot when that slot holds
                    // the same entrant as this branch.
                    if (level != 1)
                    {
                        if ((GameState.bracketSlots[parentOffset + side * GameState.bracketSpacing[level - 2] + branch / 2 / 2] == GameState.bracketSlots[slotOffset + side * GameState.bracketSpacing[level - 1] + branch / 2]) && (((GameState.mode != 8) && (GameState.mode != 6) && (GameState.mode != 7) && (((GameState.eventType > 5) ? GameState.round - 15 : GameState.round) > 6 - level + 1)) || (((GameState.mode == 6) || (GameState.mode == 7)) && (GameState.cupActive) && ((GameState.cupRound + 1 > 6 - level + 2) || ((GameState.cupMatchPlayed) && (GameState.cupRound + 1 == 6 - level + 2)))) || ((GameState.mode == 7) && (GameState.leagueActive) && (GameState.leagueRound + 1 > 6 - level + 1)) || ((GameState.mode == 8) && (GameState.round - (GameState.stageTable[GameState.stageIndex * 2] / GameState.stageTable[GameState.stageIndex * 2 + 1] - 1) * 2 - 1 > 6 - level + 1 - 1))))
                        {
                            if (GameState.bracketSlots[parentOffset + side * GameState.bracketSpacing[level - 2] + branch / 2 / 2] == GameState.playerIds[0])
                            {
                                GameState.graphics.setColor(16723968);
                            }
                            else
                            {
                                GameState.graphics.setColor(940796);
                            }
                        }
                        else
                        {
                            GameState.graphics.setColor(4473924);
                        }

                        for (int thickness = 0; thickness < 2; thickness++)
                        {
                            GameState.graphics.drawLine(74 + 170 * side - 35 * sideSign - 10 * (4 - level + 1) * sideSign + thickness * sideSign + 40 - 40, top + 16 + 0 + lineY, 74 + 170 * side - 35 * sideSign - 10 * (4 - level + 1) * sideSign + thickness * sideSign + 40 - 40, top + 16 + 0 + parentLineY);
                        }
                    }
                }
            }
        }

        GameState.drawFooter(150, 129);
        GameState.softKeyLayout = 741;
    }
}
