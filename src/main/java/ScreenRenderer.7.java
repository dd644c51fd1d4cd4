/**
 * Renders a paged results screen of paired entries, and tests whether the selected slot ranks in
 * the first two places of its page. Both methods read only shared static state in GameState. The
 * slot count per page comes from the sizeTable pair at sizeIndex, and selected, pageOffset,
 * menuPage, itemCount and the dual flags choose what is drawn. cardData is read as four-byte
 * records (left id, right id, left score, right score), while isInTopTwo ranks cardRows rows by
 * their byte at index 1 and the short at offset 5. drawMenuPage picks one of three layouts: a
 * staged bracket view once itemCount passes the regular entry count, a two-half table for up to
 * six entries, or a five-row table that in ready dual mode shows the two pairings of the current
 * slot from slotData.
 */
public final class ScreenRenderer
{


    // Determines if the player's current slot is in the top 2 of its group
    static final boolean isInTopTwo()
    {
        int numSlots;
        // The slot count is the integer quotient of the sizeTable pair at sizeIndex; for example
        // 16 and 4 give 4 slots, and a zero second value would throw ArithmeticException.
        byte[] bArray1 = new byte[numSlots = GameState.sizeTable[2 * GameState.sizeIndex] / GameState.sizeTable[2 * GameState.sizeIndex + 1]];
        short[] sArray = new short[numSlots];
        // Integer division finds the page that holds the selected slot, and the ranking covers
        // only that page; with 4 slots, a selection of 6 is on page 1, which covers rows 4 to 7.
        int page = GameState.selected / numSlots;
        for (int i = 0; i < numSlots; i++)
        {
            // The primary key is the signed byte at index 1 of each row, so stored values above
            // 127 compare as negative and rank below small ones.
            bArray1[i] = GameState.cardRows[page * numSlots + i][1];
            // The secondary key breaks ties only; it is the short read at byte offset 5 of the
            // same row.
            sArray[i] = ScreenController.readShort(GameState.cardRows[page * numSlots + i], 5);
        }
        byte[] bArray2 = new byte[numSlots];
        for (int i = 0; i < numSlots; i++)
        {
            // Each position starts with its own page-relative index, so after sorting bArray2
            // tells which slot ended up in each place.
            bArray2[i] = (byte)i;
        }
        // Sort descending by the byte value, then by the short value
        for (int i = 0; i < numSlots; i++)
        {
            // Every pair i<j is compared and swapped in place, so after the pass for i the best
            // remaining slot sits at i; all three arrays are always swapped together to keep keys
            // and indices aligned.
            for (int j = i + 1; j < numSlots; j++)
            {
                boolean shouldSwap = false;
                if (bArray1[i] < bArray1[j])
                {
                    shouldSwap = true;
                }
                else if (bArray1[i] == bArray1[j] && sArray[i] < sArray[j])
                {
                    shouldSwap = true;
                }
                // Equal keys never swap, so slots that tie on both values keep an order that
                // depends on earlier swaps; this is why the tie rule below exists.
                if (shouldSwap)
                {
                    byte bVal = bArray1[i];
                    bArray1[i] = bArray1[j];
                    bArray1[j] = bVal;
                    bVal = bArray2[i];
                    bArray2[i] = bArray2[j];
                    bArray2[j] = bVal;
                    short sVal = sArray[i];
                    sArray[i] = sArray[j];
                    sArray[j] = sVal;
                }
            }
        }
        // A selected slot tied with the second place is moved up to it
        for (int i = 2; i < numSlots; i++)
        {
            // Only the index array is swapped because both keys are equal here; for example, if
            // slots 1 and 3 tie for second with byte 2 and short 40 and slot 3 is selected, slot 3
            // takes position 1.
            if (bArray2[i] + page * numSlots == GameState.selected && bArray1[i] == bArray1[1] && sArray[i] == sArray[1])
            {
                byte bVal = bArray2[i];
                bArray2[i] = bArray2[1];
                bArray2[1] = bVal;
            }
        }
        // The selected slot counts when its index plus the page start is in position 0 or 1; this
        // read of position 1 requires at least two slots per page.
        if (bArray2[0] + page * numSlots != GameState.selected && bArray2[1] + page * numSlots != GameState.selected)
        {
            return false;
        }
        return true;
    } // end isInTopTwo()


    // Draws the current page of paired entries with their scores
    static final void drawMenuPage()
    {
        // The current view is closed first, then the clip is reset to the full 320 by 240 screen
        // so the background repaints the whole area before any entries are drawn.
        GameLogic.closeView(true, false);

        // Draw background
        GameState.gfx.setClip(0, 0, 320, 240);
        GameLogic.drawBackground();

        // This counts two entries for each slot beyond the first: with 4 slots per page it is (4 -
        // 1) * 2 = 6, and the same value later decides whether the two-half table is used.
        int entriesPerPage = (GameState.sizeTable[GameState.sizeIndex * 2] / GameState.sizeTable[GameState.sizeIndex * 2 + 1] - 1) * 2;
        // The bracket view applies once itemCount exceeds the regular entry count, unless dual
        // mode is both on and ready; that case falls through to the final branch.
        if (GameState.itemCount >= entriesPerPage + 1
                && (!GameState.dualMode || !GameState.dualReady))
        {
            // This is the byte offset where the bracket records start in cardData: regular entries
            // take four bytes each, so with 6 entries the bracket data begins at byte 24.
            int entriesPerPage2 = 4 * (GameState.sizeTable[GameState.sizeIndex * 2] / GameState.sizeTable[GameState.sizeIndex * 2 + 1] - 1) * 2;

            // menuPage selects a stage: stages 0 to 2 hold 16 records each, then stages 3, 4 and 5
            // hold 4, 2 and 1, which is why their bases are 192, 208 and 216 bytes past the
            // bracket start.
            switch (GameState.menuPage)
            {
                case 0:
                case 1:
                case 2:
                    GameState.setDrawColor(0x2f, 0x0f, 0xff, 200);
                    Sprite.current.overlay.draw(GameState.gfx, 64, 0, 0, 35, 0, 0);
                    DealEngine.drawPanel(160, 35, 142, 7, 1);
                    GameState.drawHeader(160, 132, 74, 0);
                    // The title label index follows the stage, running from 274 for stage 0 to 279
                    // for stage 5.
                    GameState.drawText(GameState.gfx, GameState.label(274 + GameState.menuPage), 160, 35, 1, 2, 0);
                    // Three groups are drawn per screen, each a grey bar followed by two records
                    // on the next two 17-pixel rows, so group i starts at y 60 + 51 * i.
                    for (int i = 0; i < 3; i++)
                    {
                        GameState.gfx.setColor(0x787878);
                        GameState.gfx.fillRect(57, 60 + (i * 3 * 17), 235, 11);
                        // The group letter is 'A' plus pageOffset plus i, so pageOffset scrolls
                        // the visible groups within a stage.
                        GameState.drawText(GameState.gfx, ((char)(65 + GameState.pageOffset + i)) + "", 160, 60 + (i * 3 * 17) + 1, 2, 2, 0);
                        // Group g = pageOffset + i uses records menuPage * 16 + 2g and 2g + 1; for
                        // stage 1, group 2 this gives records 20 and 21, at bytes entriesPerPage2
                        // + 80 and + 84.
                        byte pid = GameState.cardData[entriesPerPage2 + (GameState.menuPage * 16 + 2 * (GameState.pageOffset + i)) * 4 + 0];
                        // The selected player's sprite blinks: it is drawn only when tick mod 10
                        // is below 5, so five frames on and five off, while other sprites are
                        // always drawn and the name is drawn either way.
                        if (GameState.playerIds[GameState.selected] != pid || GameState.tick % 10 < 5)
                        {
                            DealEngine.drawSpriteClipped(GameState.gfx, pid, 75, 60 + (17 * ((i * 3) + 1)));
                        }
                        GameState.drawText(GameState.gfx, GameState.names[pid] + "", 101, 60 + (17 * ((i * 3) + 1)) + 4, 2, 1, 0);
                        pid = GameState.cardData[entriesPerPage2 + (GameState.menuPage * 16 + 2 * (GameState.pageOffset + i)) * 4 + 1];
                        if (GameState.playerIds[GameState.selected] != pid || GameState.tick % 10 < 5)
                        {
                            DealEngine.drawSpriteClipped(GameState.gfx, pid, 250, 60 + (17 * ((i * 3) + 1)));
                        }
                        GameState.drawText(GameState.gfx, GameState.names[pid] + "", 248, 60 + (17 * ((i * 3) + 1)) + 4, 2, 4, 0);
                        pid = GameState.cardData[entriesPerPage2 + (GameState.menuPage * 16 + 2 * (GameState.pageOffset + i) + 1) * 4 + 0];
                        if (GameState.playerIds[GameState.selected] != pid || GameState.tick % 10 < 5)
                        {
                            DealEngine.drawSpriteClipped(GameState.gfx, pid, 75, 60 + (17 * ((i * 3) + 2)));
                        }
                        GameState.drawText(GameState.gfx, GameState.names[pid] + "", 101, 60 + (17 * ((i * 3) + 2)) + 4, 2, 1, 0);
                        pid = GameState.cardData[entriesPerPage2 + (GameState.menuPage * 16 + 2 * (GameState.pageOffset + i) + 1) * 4 + 1];
                        if (GameState.playerIds[GameState.selected] != pid || GameState.tick % 10 < 5)
                        {
                            DealEngine.drawSpriteClipped(GameState.gfx, pid, 250, 60 + (17 * ((i * 3) + 2)));
                        }
                        GameState.drawText(GameState.gfx, GameState.names[pid] + "", 248, 60 + (17 * ((i * 3) + 2)) + 4, 2, 4, 0);
                        // Scores appear only for stages already reached, since itemCount -
                        // entriesPerPage - 1 counts them; with entriesPerPage 6 and itemCount 9,
                        // stages 0 and 1 show scores and stage 2 shows label 974.
                        if (GameState.menuPage < GameState.itemCount - entriesPerPage - 1)
                        {
                            // Scores are the third and fourth bytes of each record, printed as
                            // left : right beneath the pair's names.
                            GameState.drawText(GameState.gfx, (GameState.cardData[entriesPerPage2 + (GameState.menuPage * 16 + 2 * (GameState.pageOffset + i)) * 4 + 2]) + " : " + (GameState.cardData[entriesPerPage2 + (GameState.menuPage * 16 + 2 * (GameState.pageOffset + i)) * 4 + 3]) + "", 160, 70 + (17 * ((i * 3) + 1)) + 4, 2, 2, 0);
                            GameState.drawText(GameState.gfx, (GameState.cardData[entriesPerPage2 + (GameState.menuPage * 16 + 2 * (GameState.pageOffset + i) + 1) * 4 + 2]) + " : " + (GameState.cardData[entriesPerPage2 + (GameState.menuPage * 16 + 2 * (GameState.pageOffset + i) + 1) * 4 + 3]) + "", 160, 70 + (17 * ((i * 3) + 2)) + 4, 2, 2, 0);
                        }
                        else
                        {
                            GameState.drawText(GameState.gfx, GameState.label(974), 160, 60 + (17 * ((i * 3) + 1)) + 4, 2, 2, 0);
                            GameState.drawText(GameState.gfx, GameState.label(974), 160, 60 + (17 * ((i * 3) + 2)) + 4, 2, 2, 0);
                        }
                    }
                    break;
                case 3:
                {
                    // Stage 3 starts after the 48 records of stages 0 to 2, which is 192 bytes.
                    int base = entriesPerPage2 + 192;
                    GameState.setDrawColor(0x2f, 35, 0xff, 122);
                    Sprite.current.overlay.draw(GameState.gfx, 64, 0, 0, 35, 0, 0);
                    DealEngine.drawPanel(160, 40, 142, 7, 1);
                    GameState.drawText(GameState.gfx, GameState.label(274 + GameState.menuPage), 160, 40, 1, 2, 0);
                    for (int i = 0; i < 4; i++)
                    {
                        byte pid = GameState.cardData[base + i * 4];
                        if (GameState.playerIds[GameState.selected] != pid || GameState.tick % 10 < 5)
                        {
                            DealEngine.drawSpriteClipped(GameState.gfx, pid, 50, 70 + (17 * i));
                        }
                        GameState.drawText(GameState.gfx, GameState.names[pid] + "", 76, 70 + (17 * i) + 4, 2, 1, 0);
                        pid = GameState.cardData[base + i * 4 + 1];
                        if (GameState.playerIds[GameState.selected] != pid || GameState.tick % 10 < 5)
                        {
                            DealEngine.drawSpriteClipped(GameState.gfx, pid, 250, 70 + (17 * i));
                        }
                        GameState.drawText(GameState.gfx, GameState.names[pid] + "", 248, 70 + (17 * i) + 4, 2, 4, 0);
                        // Stage 3 still lacks scores exactly when itemCount is entriesPerPage + 4;
                        // stages 4 and 5 use + 5 and + 6, one step per stage.
                        if (GameState.itemCount == entriesPerPage + 4)
                        {
                            GameState.drawText(GameState.gfx, GameState.label(974), 160, (70 + (17 * i)) + 4, 2, 2, 0);
                        }
                        else
                        {
                            GameState.drawText(GameState.gfx, (GameState.cardData[base + i * 4 + 2]) + " : " + (GameState.cardData[base + i * 4 + 3]) + "", 160, 70 + (17 * i) + 4, 2, 2, 0);
                        }
                    }
                    break;
                }
                case 4:
                {
                    // The two records of stage 4 follow the four of stage 3, 16 bytes later.
                    int base = entriesPerPage2 + 208;
                    GameState.setDrawColor(0x2f, 35, 0xff, 86);
                    Sprite.current.overlay.draw(GameState.gfx, 64, 0, 0, 35, 0, 0);
                    DealEngine.drawPanel(160, 40, 142, 7, 1);
                    GameState.drawText(GameState.gfx, GameState.label(274 + GameState.menuPage), 160, 40, 1, 2, 0);
                    for (int i = 0; i < 2; i++)
                    {
                        byte pid = GameState.cardData[base + i * 4];
                        if (GameState.playerIds[GameState.selected] != pid || GameState.tick % 10 < 5)
                        {
                            DealEngine.drawSpriteClipped(GameState.gfx, pid, 50, 70 + (17 * i));
                        }
                        GameState.drawText(GameState.gfx, GameState.names[pid] + "", 76, 70 + (17 * i) + 4, 2, 1, 0);
                        pid = GameState.cardData[base + i * 4 + 1];
                        if (GameState.playerIds[GameState.selected] != pid || GameState.tick % 10 < 5)
                        {
                            DealEngine.drawSpriteClipped(GameState.gfx, pid, 250, 70 + (17 * i));
                        }
                        GameState.drawText(GameState.gfx, GameState.names[pid] + "", 248, 70 + (17 * i) + 4, 2, 4, 0);
                        if (GameState.itemCount == entriesPerPage + 5)
                        {
                            GameState.drawText(GameState.gfx, GameState.label(974), 160, (70 + (17 * i)) + 4, 2, 2, 0);
                        }
                        else
                        {
                            GameState.drawText(GameState.gfx, (GameState.cardData[base + i * 4 + 2]) + " : " + (GameState.cardData[base + i * 4 + 3]) + "", 160, 70 + (17 * i) + 4, 2, 2, 0);
                        }
                    }
                    break;
                }
                case 5:
                {
                    // The single final record follows the two of stage 4, 8 bytes later; the loop
                    // runs once and uses fixed rows.
                    int base = entriesPerPage2 + 216;
                    GameState.setDrawColor(0x2f, 35, 0xff, 60);
                    Sprite.current.overlay.draw(GameState.gfx, 64, 0, 0, 35, 0, 0);
                    DealEngine.drawPanel(160, 40, 142, 7, 1);
                    GameState.drawText(GameState.gfx, GameState.label(274 + GameState.menuPage), 160, 40, 1, 2, 0);
                    for (int i = 0; i < 1; i++)
                    {
                        byte pid = GameState.cardData[base + 0];
                        if (GameState.playerIds[GameState.selected] != pid || GameState.tick % 10 < 5)
                        {
                            DealEngine.drawSpriteClipped(GameState.gfx, pid, 50, 70);
                        }
                        GameState.drawText(GameState.gfx, GameState.names[pid] + "", 76, 74, 2, 1, 0);
                        pid = GameState.cardData[base + 0 + 1];
                        if (GameState.playerIds[GameState.selected] != pid || GameState.tick % 10 < 5)
                        {
                            DealEngine.drawSpriteClipped(GameState.gfx, pid, 250, 70);
                        }
                        GameState.drawText(GameState.gfx, GameState.names[pid] + "", 248, 74, 2, 4, 0);
                        if (GameState.itemCount == entriesPerPage + 6)
                        {
                            GameState.drawText(GameState.gfx, GameState.label(974), 160, 74, 2, 2, 0);
                        }
                        else
                        {
                            GameState.drawText(GameState.gfx, (GameState.cardData[base + 0 + 2]) + " : " + (GameState.cardData[base + 0 + 3]) + "", 160, 74, 2, 2, 0);
                        }
                    }
                    break;
                }
                // Any other stage draws nothing beyond the background.
                default:
                    break;
            }
        }
        else if (entriesPerPage <= 6)
        {
            // Two halves separated by a line
            GameState.setDrawColor(0x21, 35, 0xff, 0xcd);
            Sprite.current.overlay.draw(GameState.gfx, 64, 0, 0, 35, 0, 0);
            GameState.drawText(GameState.gfx, GameState.label(268), 160, 40, 1, 2, 0);
            // Records are addressed with a stride of five per pageOffset, so page 1 starts at
            // record 5 even though only entriesPerPage records are drawn; rows are 25 pixels
            // apart, starting at y 70.
            for (int i = 0; i < entriesPerPage / 2; i++)
            {
                byte pid = GameState.cardData[4 * (i + GameState.pageOffset * 5)];
                DealEngine.drawSpriteClipped(GameState.gfx, pid, 50, 70 + (25 * i));
                GameState.drawText(GameState.gfx, GameState.names[pid] + "", 76, 70 + (25 * i) + 4, 2, 1, 0);
                pid = GameState.cardData[4 * (i + GameState.pageOffset * 5) + 1];
                DealEngine.drawSpriteClipped(GameState.gfx, pid, 250, 70 + (25 * i));
                GameState.drawText(GameState.gfx, GameState.names[pid] + "", 248, 70 + (25 * i) + 4, 2, 4, 0);
                if (i + GameState.pageOffset * 5 < GameState.itemCount)
                {
                    GameState.drawText(GameState.gfx, (GameState.cardData[4 * (i + GameState.pageOffset * 5) + 2]) + " : " + (GameState.cardData[4 * (i + GameState.pageOffset * 5) + 3]) + "", 160, (70 + (25 * i)) + 4, 2, 2, 0);
                }
                else
                {
                    // An unplayed record shows label 974; the last argument is 4 instead of 0 only
                    // for the record at index itemCount, the first one without a result.
                    GameState.drawText(GameState.gfx, GameState.label(974), 160, (70 + (25 * i)) + 4, 2, 2, i + GameState.pageOffset * 5 == GameState.itemCount ? 4 : 0);
                }
            }
            GameState.gfx.setColor(0x787878);
            // The divider at y 143 separates the halves, and the second half is pushed down 10
            // pixels; with 6 entries the rows fall at 70, 95, 120 and then 155, 180, 205.
            GameState.gfx.drawLine(43, 143, 278, 143);
            for (int i = entriesPerPage / 2; i < entriesPerPage; i++)
            {
                byte pid = GameState.cardData[4 * (i + GameState.pageOffset * 5)];
                DealEngine.drawSpriteClipped(GameState.gfx, pid, 50, 70 + (25 * i) + 10);
                GameState.drawText(GameState.gfx, GameState.names[pid] + "", 76, 70 + (25 * i) + 10 + 4, 2, 1, 0);
                pid = GameState.cardData[4 * (i + GameState.pageOffset * 5) + 1];
                DealEngine.drawSpriteClipped(GameState.gfx, pid, 250, 70 + (25 * i) + 10);
                GameState.drawText(GameState.gfx, GameState.names[pid] + "", 248, 70 + (25 * i) + 10 + 4, 2, 4, 0);
                if (i + GameState.pageOffset * 5 < GameState.itemCount)
                {
                    GameState.drawText(GameState.gfx, (GameState.cardData[4 * (i + GameState.pageOffset * 5) + 2]) + " : " + (GameState.cardData[4 * (i + GameState.pageOffset * 5) + 3]) + "", 160, (70 + (25 * i) + 10) + 4, 2, 2, 0);
                }
                else
                {
                    GameState.drawText(GameState.gfx, GameState.label(974), 160, (70 + (25 * i) + 10) + 4, 2, 2, i + GameState.pageOffset * 5 == GameState.itemCount ? 4 : 0);
                }
            }
        }
        else
        {
            GameState.setDrawColor(0x21, 35, 0xff, 165);
            Sprite.current.overlay.draw(GameState.gfx, 64, 0, 0, 35, 0, 0);
            // Ready dual mode gets label 269 as its title, and every other case gets 268.
            int label = (GameState.dualMode && GameState.dualReady)
                    ? 269
                    : 268;
            GameState.drawText(GameState.gfx, GameState.label(label), 160, 40, 1, 2, 0);
            // The panel size is the measureString result for the title plus 10, halved by the
            // shift with 2 added; a measured value of 100 gives 110 and then 57.
            int health = measureString(GameState.label(label), 1) + 10;
            if (!GameState.dualMode || !GameState.dualReady)
            {
                DealEngine.drawPanel(160, 40, (health >> 1) + 2, 7, 1);
                // Five records are drawn per page, starting at record pageOffset * 5.
                for (int i = 0; i < 5; i++)
                {
                    // -3 marks an empty side of the pair
                    if (GameState.cardData[4 * (i + GameState.pageOffset * 5)] != (byte)-3)
                    {
                        byte pid = GameState.cardData[4 * (i + GameState.pageOffset * 5)];
                        DealEngine.drawSpriteClipped(GameState.gfx, pid, 50, 70 + (25 * i));
                        GameState.drawText(GameState.gfx, GameState.names[pid] + "", 76, 70 + (25 * i) + 4, 2, 1, 0);
                    }
                    if (GameState.cardData[4 * (i + GameState.pageOffset * 5) + 1] != (byte)-3)
                    {
                        byte pid = GameState.cardData[4 * (i + GameState.pageOffset * 5) + 1];
                        DealEngine.drawSpriteClipped(GameState.gfx, pid, 250, 70 + (25 * i));
                        GameState.drawText(GameState.gfx, GameState.names[pid] + "", 248, 70 + (25 * i) + 4, 2, 4, 0);
                    }
                    // When either side is empty, label 975 replaces the score and sits on the
                    // empty side, at x 76 or 250; a full row shows its score only if its index is
                    // below itemCount, and otherwise shows label 974.
                    if (GameState.cardData[4 * (i + GameState.pageOffset * 5)] == (byte)-3 || GameState.cardData[4 * (i + GameState.pageOffset * 5) + 1] == (byte)-3)
                    {
                        GameState.drawText(GameState.gfx, GameState.label(975), GameState.cardData[4 * (i + GameState.pageOffset * 5)] == (byte)-3 ? 76 : 250, 70 + (25 * i) + 4, 2, 2, 0);
                    }
                    else if (i + GameState.pageOffset * 5 < GameState.itemCount)
                    {
                        GameState.drawText(GameState.gfx, (GameState.cardData[4 * (i + GameState.pageOffset * 5) + 2]) + " : " + (GameState.cardData[4 * (i + GameState.pageOffset * 5) + 3]) + "", 160, (70 + (25 * i)) + 4, 2, 2, 0);
                    }
                    else
                    {
                        GameState.drawText(GameState.gfx, GameState.label(974), 160, (70 + (25 * i)) + 4, 2, 2, i + GameState.pageOffset * 5 == GameState.itemCount ? 4 : 0);
                    }
                }
            }
            else
            {
                // Ready dual mode shows two rows for the current slot pair; slotIndex / 2 picks a
                // group of four values, so slotIndex 4 and 5 both use the group at offset 8.
                for (int i = 0; i < 2; i++)
                {
                    // The slotData values index playerIds; the first row puts value 0 on the left
                    // and value 1 on the right, and the second row swaps them through 1 - i.
                    short pid = GameState.playerIds[GameState.slotData[(GameState.slotIndex / 2) * 4 + i]];
                    DealEngine.drawSpriteClipped(GameState.gfx, pid, 50, 70 + (25 * i));
                    GameState.drawText(GameState.gfx, GameState.names[pid] + "", 76, 70 + (25 * i) + 4, 2, 1, 0);
                    pid = GameState.playerIds[GameState.slotData[(GameState.slotIndex / 2) * 4 + (1 - i)]];
                    DealEngine.drawSpriteClipped(GameState.gfx, pid, 250, 70 + (25 * i));
                    GameState.drawText(GameState.gfx, GameState.names[pid] + "", 248, 70 + (25 * i) + 4, 2, 4, 0);
                    // Row i reads its scores 2 and 3 past the group start plus 16 per row; a left
                    // score of -1 means no result yet, so label 974 is shown instead.
                    if (GameState.slotData[(GameState.slotIndex / 2) * 4 + 2 + i * 4 * 4] == -1)
                    {
                        GameState.drawText(GameState.gfx, GameState.label(974), 160, (70 + (25 * i)) + 4, 2, 2, i + GameState.pageOffset * 5 == GameState.itemCount ? 4 : 0);
                    }
                    else
                    {
                        GameState.drawText(GameState.gfx, (GameState.slotData[(GameState.slotIndex / 2) * 4 + 2 + i * 4 * 4]) + " : " + (GameState.slotData[(GameState.slotIndex / 2) * 4 + 3 + i * 4 * 4]) + "", 160, (70 + (25 * i)) + 4, 2, 2, 0);
                    }
                }
            }
        }
    } // end drawMenuPage()

} // end ScreenRenderer
