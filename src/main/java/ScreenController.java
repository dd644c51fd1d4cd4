/*
 * Draws and runs most of the game's menu screens and overlays on a 320 by 240 canvas, keeping all
 * state in static fields of Game and GameState. drawScreen, drawScreenExtra and drawScreenMore
 * form one dispatch chain keyed by a screen id, each handing ids it does not know to the next,
 * while updateScreen handles the match option screens and passes every other id to
 * Logic.updateOtherScreen. Screens draw their own content first and then call updateNameEntry,
 * updateDialog and updateTitleBanner in that order; each of these normally returns true while it
 * is showing, and the caller then skips its own Renderer.flush. Confirmed dialog and banner
 * actions edit rosters through movePlayer, removePlayer and the free-agent helpers, which work on
 * the two-byte id tables Game.playerTable and Game.freeAgentTable.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Every member is static, so no instance is needed; all state read or written lives in static
 * fields of Game, GameState and the other helper classes.
 */
public class ScreenController extends GameState
{

    /**
     * Ring buffer of six slots: head and tail advance modulo 6, and the queue counts as full when
     * advancing the tail would reach the head, so one slot stays empty and at most five keys wait.
     * Example: head 2 and tail 1 give (1 + 1) % 6 == 2, so the key is dropped and false returned;
     * otherwise the key is stored at the old tail and true returned.
     */
    static boolean enqueueKey(int keyCode)
    {
        if ((Game.keyQueueTail + 1) % 6 == Game.keyQueueHead)
            return false;
        Game.keyQueue[Game.keyQueueTail] = keyCode;
        // The modulo keeps the new tail in 0..5, so narrowing it to a byte keeps its value; a tail
        // of 5 wraps back to 0.
        Game.keyQueueTail = (byte)((Game.keyQueueTail + 1) % 6);
        return true;
    }

    // True when (ax, ay) and (bx, by) lie on opposite sides of the line through (px, py) perpendicular to the segment.
    public static boolean isOnOppositeSides(int px, int py, int ax, int ay, int bx, int by)
    {
        // Direction of the segment as A minus B. Nothing is divided, so a zero-length segment is
        // allowed; it makes both side values below 0, and the result is false.
        int dx = ax - bx;
        int dy = ay - by;
        // offset equals −(dx·px + dy·py), so each expression below is the dot product of (A − B)
        // with (Q − P), evaluated once for Q = A and once for Q = B.
        int offset = bx * px - ax * px + by * py - ay * py;
        // A value of exactly 0 counts as not positive. Example: P (5, 0), A (10, 0), B (0, 0): dx
        // 10, offset −50, A gives 50 and B gives −50, so the signs differ and the result is true;
        // with P (12, 0) both values are negative and it is false.
        return dx * ax + dy * ay + offset > 0 ^ dx * bx + dy * by + offset > 0;
    }

    /**
     * Asks Game.isKeyDown with 0 as the second argument; the replay view uses it next to
     * Game.isKeyPressed so that holding masks 64 or 4, and not only pressing them, counts.
     */
    static boolean isKeyHeld(int keyMask)
    {
        return Game.isKeyDown(keyMask, 0);
    }

    static boolean isSelectPressed()
    {
        return Game.isKeyTapped(0);
    }

    /**
     * delayed passes 100 instead of 0 as the second argument to Game.isKeyRepeated; the in-match
     * menu calls this with delayed true for masks 1 and 16 to step its selection.
     */
    static boolean isKeyRepeat(int keyMask, boolean delayed)
    {
        return Game.isKeyRepeated(keyMask, delayed ? 100 : 0);
    }

    // A key of keyMask pressed, or held long enough to repeat (later when delayed)
    static boolean handleNavigation(int keyMask, boolean delayed)
    {
        // The repeat check runs only when Game.isKeyPressed found no fresh press of keyMask this
        // frame, because || stops at the first true operand.
        return Game.isKeyPressed(keyMask) || isKeyRepeat(keyMask, delayed);
    }

    public static boolean isCancelPressed()
    {
        return Game.isBackPressed(0);
    }

    // True when (px, py) is an endpoint or lies within the given distance of the segment (ax, ay)-(bx, by).
    public static boolean crossesSegment(int px, int py, int ax, int ay, int bx, int by, int tolerance)
    {
        // Landing exactly on either endpoint returns true before any arithmetic. For A equal to B
        // both projection values are 0, the exclusive-or below is false, so such a degenerate
        // segment only matches its own point.
        if ((px == ax) && (py == ay) || (px == bx) && (py == by))
            return true;
        // Same projection test as isOnOppositeSides: the point has to fall between the
        // perpendiculars through A and B before its distance is checked; outside that band the
        // result is false even for a point close to the line.
        int dx = ax - bx;
        int dy = ay - by;
        int offset = bx * px - ax * px + by * py - ay * py;
        if ((dx * ax + dy * ay + offset > 0) ^ (dx * bx + dy * by + offset > 0))
        {
            // The absolute value is the cross product of (A − B) and (P − B), which equals the
            // distance from P to the line times the segment length; scaling tolerance by
            // Logic.length(dx, dy) instead of dividing keeps everything in integers. Example: A
            // (10, 0), B (0, 0), P (5, 3): the cross product is 30, compared with tolerance times
            // what Logic.length returns for (10, 0).
            if (Math.abs(-dy * px + dx * py + bx * ay - ax * by) <= tolerance * Logic.length(dx, dy))
                return true;
            return false;
        }
        return false;
    }

    /**
     * Runs one frame of the modal confirmation dialog held in Game.confirmText and returns false
     * only when none is pending, which lets callers write !updateDialog() && !updateTitleBanner()
     * and flush only when neither owns the frame. It sizes and opens the box through
     * Logic.animateDialog, draws the text and softkeys, then acts on input: key code 35 runs the
     * action for Game.currentScreen, mask 262144 cancels, and both paths clear the dialog fields.
     * Frames that get past the opening animation end with GameHelper.finishFrame and true.
     */
    public static boolean updateDialog()
    {
        if (Game.confirmText == null)
            return false;
        String text = Game.confirmText;
        // Only the returned line count is used here; it enlarges the box when the wrapped text is
        // longer than three lines.
        int lines = Game.drawWrappedText(text, 160, 82 + Game.fontHeights[2], 10, 1, 2, 0, -1);
        int extraHeight = 0;
        // One font height is added per line beyond four; a four-line text enters this branch but
        // adds 0, while six lines add 2 × fontHeights[2].
        if (lines > 3)
            extraHeight = Game.fontHeights[2] * (lines - 4);
        // The argument works out to extraHeight − 12. While Logic.animateDialog returns false the
        // frame ends here with true, so neither the text nor any key is handled until the box has
        // opened.
        if (!Logic.animateDialog(extraHeight + 33 - 45))
            return true;
        // Logic.lineCount of the raw text centres the block around y 132 by moving it up half the
        // lines times the font height; four lines start at 132 − 2 × fontHeights[2].
        int lineCount = Logic.lineCount(text);
        // Text 1269 is drawn as a single string at a fixed y of 122 instead of the centred
        // multi-line layout used for every other text.
        if (Game.confirmText.equals(Game.getText(1269)))
            Game.drawString(Game.graphics, text, 160, 122, 1, 2, 0);
        else
            Logic.drawLines(text, 160, 132 - Game.fontHeights[2] * (lineCount / 2), 10, 1, 18, 0, -1);
        // Left softkey frame 12 is drawn for every dialog; frame 14 on the right is left out only
        // in game mode 10 for texts 221 and 121, the same two texts whose cancel branch below
        // keeps the dialog open.
        Game.softkeys.SpriteSheet.drawFrame(Game.graphics, 12, 0, 19, 240, 0, 0);
        if (Game.gameMode != 10 || !Game.confirmText.equals(Game.getText(221)) && !Game.confirmText.equals(Game.getText(121)))
        {
            Game.softkeys.SpriteSheet.drawFrame(Game.graphics, 14, 0, 320, 240, 0, 0);
        }
        // 270336 is 262144 | 8192, so this block reacts to either mask or to key code 35; with
        // none of them the dialog simply stays up for the next frame.
        if (Game.isKeyPressed(270336) || Game.lastKeyCode == 35)
        {
            // A press matching 8192 in game mode 2 or 1 also moves Game.scrollY to −scrollMax or
            // to 0; this happens before, and regardless of, the action chosen below.
            if (Game.gameMode == 2 && Game.isKeyPressed(8192))
                Game.scrollY = -Game.scrollMax;
            else if (Game.gameMode == 1 && Game.isKeyPressed(8192))
                Game.scrollY = 0;
            // Only key code 35 runs a screen action. A press matching 8192 without that code, and
            // not matching 262144, skips both branches and just closes the dialog through the
            // shared reset at the end.
            if (Game.lastKeyCode == 35)
            {
                GameHelper.playSound(13);
                // The action depends on the screen that raised the dialog; cases calling
                // Screens.show move elsewhere, the others only change state and the same screen is
                // shown again without the dialog.
                switch (Game.currentScreen)
                {
                // For these screens confirming resets Game.menuTab to the first tab and opens
                // screen 101.
                case 21:
                case 22:
                case 24:
                case 25:
                case 116:
                    Game.menuTab = 0;
                    Screens.show(101);
                    break;

                case 23:
                    // On screen 23 text 252 behaves like the cases above; any other text saves.
                    // Modes other than 6 and 7 use GameHelper.saveGame with a record name built
                    // from "cl_sav" and the competition number, while modes 6 and 7 use
                    // Career.save with the plain name.
                    if (Game.confirmText.equals(Game.getText(252)))
                    {
                        Game.menuTab = 0;
                        Screens.show(101);
                        break;
                    }
                    if (Game.gameMode != 6 && Game.gameMode != 7)
                    {
                        // Name suffix: competition 1 with altVariant adds "a", competition 5
                        // appends Game.saveSlot, competition 2 without primaryVariant adds "b",
                        // and everything else none. Example: competition 5 with slot 2 gives
                        // "cl_sav52".
                        if (Game.competition == 1 && Game.altVariant)
                            GameHelper.saveGame(true, "cl_sav" + Game.competition + "a");
                        else if (Game.competition == 5)
                            GameHelper.saveGame(true, "cl_sav" + Game.competition + Game.saveSlot);
                        else if (Game.competition == 2 && !Game.primaryVariant)
                            GameHelper.saveGame(true, "cl_sav" + Game.competition + "b");
                        else
                            GameHelper.saveGame(true, "cl_sav" + Game.competition);
                    } else
                    {
                        Career.save(true, "cl_sav" + Game.competition);
                    }
                    Logic.onSaved();
                    // In mode 7 the save is followed by a fade starting at full alpha 255 and
                    // Game.beginTransition; other modes stay on screen 23 after Logic.onSaved.
                    if (Game.gameMode == 7)
                    {
                        Game.fadeAlpha = 255;
                        Screens.fadeOut(true);
                        Game.beginTransition();
                    }
                    break;

                case 101:
                    // On screen 101 confirming leaves for the main menu. In multiplayer both
                    // players' control entries are first reset to −1.
                    if (Game.multiplayer)
                    {
                        Game.playerControl[1] = -1;
                        Game.playerControl[0] = -1;
                    }
                    // These sleeps block the calling thread: 200 ms after stopping sound, only
                    // when sound is enabled, and 300 ms after starting sound 13, so this frame can
                    // take about half a second; any exception, interruption included, is ignored.
                    if (Game.soundEnabled)
                    {
                        try
                        {
                            GameHelper.stopSound();
                            Thread.sleep(200L);
                        }
                        catch (Exception exception) { }
                    }
                    GameHelper.playSound(13);
                    try
                    {
                        Thread.sleep(300L);
                    }
                    catch (Exception exception) { }
                    Screens.returnToMainMenu();
                    break;

                case 102:
                    // Screen 102 resets referee level and pitch condition to 0 before moving to
                    // screen 147.
                    Game.refereeLevel = 0;
                    Game.pitchCondition = 0;
                    Screens.show(147);
                    break;

                case 103:
                    // Mode 7 moves the career player to selectedTeams[0]. The old team, id
                    // careerData[22], is loaded into slot 0 and the new one into slot 1, the
                    // player is taken as the last entry of the old team, and movePlayer appends
                    // him to the new team's list and removes him from the old one.
                    if (Game.gameMode == 7)
                    {
                        GameHelper.loadTeam(1, Game.selectedTeams[0], 0);
                        GameHelper.loadTeam(0, Game.careerData[22] & 0xff, 0);
                        // & 0xff reads the stored byte as 0..255 so ids above 127 are not
                        // negative; careerData[31] becomes the last slot index, for example 21 for
                        // a team of 22.
                        Game.careerData[31] = (byte)(Game.teamPlayerCounts[0] - 1);
                        movePlayer(Game.careerData[22] & 0xff, Game.careerData[31], Game.selectedTeams[0]);
                        // careerData[30] is derived from the grid cursor: gridIndex 56 gives (56 −
                        // 40) / 8 = 2, and integer division maps 56..63 to that same value.
                        Game.careerData[30] = (byte)((Game.gridIndex - 40) / 8);
                        Game.careerData[22] = (byte)(Game.selectedTeams[0] & 0xff);
                        GameHelper.loadTeam(0, Game.selectedTeams[0], 0);
                        // recordPlayerSlot wrote the player one past the new team's previous last
                        // entry, so after the team is reloaded into slot 0 its last index points
                        // at him again.
                        Game.careerData[31] = (byte)(Game.teamPlayerCounts[0] - 1);
                        Game.careerDirty = true;
                        Game.showAllFixtures = true;
                        Game.lastFixtureRound = Game.fixtureRound;
                        Career.resetSeason();
                        Career.generateFixtures();
                        // The flags mark the career as changed and the fixtures to be listed in
                        // full; the season is then reset and fixtures generated again for the new
                        // team before screen 365.
                        Screens.show(365);
                        break;
                    }
                    // Edit modes 3 and 4, which updateNameEntry uses for the team name and the
                    // short name, just end name entry and return to screen 103 with a roster
                    // refresh.
                    if (Game.editMode != 3 && Game.editMode != 4)
                    {
                        // In mode 0 a move is refused until Game.transfersUnlocked is set, and
                        // screen 147 is shown instead.
                        if (Game.gameMode == 0 && !Game.transfersUnlocked)
                        {
                            Screens.show(147);
                            break;
                        }
                        GameHelper.loadTeam(1, Game.selectedTeams[1], 0);
                        // Team slot 0 must already hold selectedTeams[0] for removePlayer, so only
                        // team 1 is loaded here. The tables are written to records "db_pt" and
                        // "db_ft" only when movePlayer reports success.
                        if (movePlayer(Game.selectedTeams[0], Game.selectedPlayer, Game.selectedTeams[1]))
                        {
                            GameHelper.saveRecord(true, Game.playerTable, "db_pt");
                            GameHelper.saveRecord(true, Game.freeAgentTable, "db_ft");
                            Game.infoText = Game.getText(109);
                            // Clearing upToDate makes the banner handler for screen 103 reload the
                            // team and switch to screen 301 once the text 109 banner is dismissed.
                            Game.upToDate = false;
                        }
                        break;
                    }
                    Game.nameEntryActive = false;
                    Game.refreshRoster = true;
                    Screens.show(103);
                    break;

                case 137:
                    Screens.show(147);
                    break;

                case 300:
                    // Screen 300 restores the default squad in slot 0, reloads free agents,
                    // empties the transfer list and resets transfers, then reports text 110 with
                    // the selection back on the first row.
                    Game.selection = 0;
                    GameHelper.loadDefaultSquad(0);
                    GameHelper.reloadFreeAgents();
                    GameHelper.clearTransferList();
                    Game.resetTransfers();
                    Game.infoText = Game.getText(110);
                    break;

                case 301:
                    // Edit mode 5, used for player names, only ends name entry; the branches below
                    // remove or trade the selected player.
                    if (Game.editMode == 5)
                    {
                        Game.nameEntryActive = false;
                        break;
                    }
                    // Competition 9 acts only when team 0 equals the fixture entry at
                    // Game.fixtureIndex. A successful removal shifts the per-player stats,
                    // subtracts Game.saleValue from the budget and steps the list back; saleValue
                    // is zeroed whether or not the removal happened.
                    if (Game.competition == 9)
                    {
                        GameHelper.loadTeam(1, Game.selectedTeams[1], 0);
                        if (Game.selectedTeams[0] == Game.fixtures[Game.fixtureIndex])
                        {
                            if (tryAddPlayer(Game.selection))
                            {
                                // Each stat for slots selection through 28 takes the value of the
                                // next slot, and slot 29, the last of 30, is cleared below;
                                // removing slot 20 copies 21 into 20 and so on up to 29 into 28.
                                for (int k = Game.selection; k < 29; k++)
                                {
                                    Game.playerGoals[1][k] = Game.playerGoals[1][k + 1];
                                    Game.playerGoals[2][k] = Game.playerGoals[2][k + 1];
                                    Game.playerGoals[3][k] = Game.playerGoals[3][k + 1];
                                    Game.playerGoals[4][k] = Game.playerGoals[4][k + 1];
                                    Game.playerAssists[1][k] = Game.playerAssists[1][k + 1];
                                    Game.playerAssists[2][k] = Game.playerAssists[2][k + 1];
                                    Game.playerAssists[3][k] = Game.playerAssists[3][k + 1];
                                    Game.playerAssists[4][k] = Game.playerAssists[4][k + 1];
                                    Game.playerAppearances[k] = Game.playerAppearances[k + 1];
                                    Game.playerRatings[k] = Game.playerRatings[k + 1];
                                }

                                Game.playerGoals[1][29] = 0;
                                Game.playerGoals[2][29] = 0;
                                Game.playerGoals[3][29] = 0;
                                Game.playerGoals[4][29] = 0;
                                Game.playerAssists[1][29] = 0;
                                Game.playerAssists[2][29] = 0;
                                Game.playerAssists[3][29] = 0;
                                Game.playerAssists[4][29] = 0;
                                Game.playerAppearances[29] = 0;
                                Game.playerRatings[29] = 0;
                                Game.budget -= Game.saleValue;
                                GameHelper.loadTeam(0, Game.selectedTeams[0], 0);
                                // With the list one shorter, an 11-row window that would run past
                                // the end moves up one, taking the selection with it: 20 players
                                // and listOffset 9 give 9 + 11 ≥ 20, so both decrease.
                                if (Game.listOffset + 11 >= Game.teamPlayerCounts[0])
                                {
                                    Game.listOffset--;
                                    Game.selection--;
                                }
                                // A second window, scrollTop with a span of 4 against count − 11,
                                // is corrected the same way; with 20 players and scrollTop 6, 10 >
                                // 9, so scrollTop and selection drop again.
                                if (Game.scrollTop + 4 > Game.teamPlayerCounts[0] - 11)
                                {
                                    Game.scrollTop--;
                                    Game.selection--;
                                }
                                Game.infoText = Game.getText(108);
                            }
                            Game.saleValue = 0;
                        }
                        break;
                    }
                    // Game mode 10 trades by Game.editMode: 1 removes the selected player and
                    // passes sellPrice × 10000 to Career.spend, 0 moves Game.selectedPlayer from
                    // Game.transferSource and passes buyPrice × 10000 to Career.spend. Both finish
                    // on hub screen 15000 with the finance tab.
                    if (Game.gameMode == 10)
                    {
                        if (Game.editMode == 1)
                        {
                            // When sellPrice × 10000 exceeds Game.funds the selection is cleared
                            // and nothing else changes; a price of 12 with funds of 100000
                            // refuses, since 120000 > 100000.
                            if (Game.sellPrice * 10000 > Game.funds)
                            {
                                Game.selectedPlayer = -1;
                                break;
                            }
                            if (tryAddPlayer(Game.selection))
                            {
                                Career.spend(Game.sellPrice * 10000);
                                GameHelper.loadTeam(0, Game.selectedTeams[0], 0);
                                if (Game.listOffset + 11 >= Game.teamPlayerCounts[0])
                                {
                                    Game.listOffset--;
                                    Game.selection--;
                                }
                                if (Game.scrollTop + 4 > Game.teamPlayerCounts[0] - 11)
                                {
                                    Game.scrollTop--;
                                    Game.selection--;
                                }
                                // Career.addSale and Game.refreshSquad follow the removal; the hub
                                // then opens on tab 2 with row 1 selected, one of the three boxes
                                // drawn for that tab.
                                GameState.homeTeam.available[Game.selection] = false;
                                Career.addSale();
                                Game.refreshSquad();
                                Screens.show(15000);
                                Game.menuLocked = false;
                                Game.editMode = -1;
                                Game.selectedPlayer = -1;
                                Game.managerTab = 2;
                                Game.selection = 1;
                            }
                            break;
                        }
                        if (Game.editMode == 0)
                        {
                            // A purchase needs teamPlayerCounts[1] + 1 not to exceed 30 and funds
                            // of at least buyPrice × 10000; otherwise only the selection is
                            // cleared below.
                            if (Game.teamPlayerCounts[1] + 1 <= 30 && Game.buyPrice * 10000 <= Game.funds)
                            {
                                Game.upToDate = false;
                                // The own team id is read from offset 15 of Game.myTeamData; the
                                // seller then goes into slot 0 and the buyer into slot 1, the
                                // order movePlayer relies on, and the buyer is reloaded into slot
                                // 0 afterwards so the hub shows its squad.
                                Game.selectedTeams[0] = Career.readTeamId(Game.myTeamData, 15);
                                GameHelper.loadTeam(0, Game.transferSource, 0);
                                GameHelper.loadTeam(1, Game.selectedTeams[0], 0);
                                movePlayer(Game.transferSource, Game.selectedPlayer, Game.selectedTeams[0]);
                                GameHelper.loadTeam(0, Game.selectedTeams[0], 0);
                                Game.selectedPlayer = -1;
                                Career.spend(Game.buyPrice * 10000);
                                Career.recordSigning();
                                Screens.show(15000);
                                Game.menuLocked = false;
                                Game.editMode = -1;
                                Game.managerTab = 2;
                                Game.selection = 0;
                                break;
                            }
                            Game.selectedPlayer = -1;
                        }
                        break;
                    }
                    // Other modes remove the selected player, save both tables and step the list
                    // back like the competition 9 path, but here the selection is also kept from
                    // going below 0.
                    if (tryAddPlayer(Game.selection))
                    {
                        GameHelper.saveRecord(true, Game.freeAgentTable, "db_ft");
                        GameHelper.saveRecord(true, Game.playerTable, "db_pt");
                        GameHelper.loadTeam(0, Game.selectedTeams[0], 0);
                        if (Game.listOffset + 11 >= Game.teamPlayerCounts[0])
                        {
                            Game.listOffset--;
                            Game.selection--;
                            if (Game.selection < 0)
                                Game.selection = 0;
                        }
                        if (Game.scrollTop + 4 > Game.teamPlayerCounts[0] - 11)
                        {
                            Game.scrollTop--;
                            Game.selection--;
                            if (Game.selection < 0)
                                Game.selection = 0;
                        }
                        Game.infoText = Game.getText(108);
                    }
                    break;

                case 302:
                    // Screen 302 clears the selection and list offset; competitions 9 and 11 go
                    // through Career.openFixtures to screen 305, the rest return to 103, or in
                    // mode 10 reload team 0 and show the hub on tab 1.
                    Game.selectedPlayer = -1;
                    Game.listOffset = 0;
                    if (Game.competition != 9)
                        Game.refreshRoster = true;
                    if (Game.competition != 9 && Game.competition != 11)
                    {
                        if (Game.gameMode == 10)
                        {
                            GameHelper.loadTeam(0, Game.selectedTeams[0], 0);
                            Screens.show(15000);
                            Game.managerTab = 1;
                            break;
                        }
                        Screens.show(103);
                        break;
                    }
                    Career.openFixtures();
                    Screens.show(305);
                    break;

                case 306:
                    // Screen 306 routes the same way as 302 but leaves the selection, list offset
                    // and roster flag alone and skips Career.openFixtures.
                    if (Game.competition != 9 && Game.competition != 11)
                    {
                        if (Game.gameMode == 10)
                        {
                            GameHelper.loadTeam(0, Game.selectedTeams[0], 0);
                            Screens.show(15000);
                            Game.managerTab = 1;
                            break;
                        }
                        Screens.show(103);
                        break;
                    }
                    Screens.show(305);
                    break;

                case 356:
                    // The first 21 careerData bytes are copied to Game.careerBackup, and the
                    // round's points are added to the running total and reset to 0 so they are
                    // counted once.
                    System.arraycopy(Game.careerData, 0, Game.careerBackup, 0, 21);
                    Game.totalPoints += Game.roundPoints;
                    Game.roundPoints = 0;
                    // Arriving from screen 106 the career may auto-save and then ends on 704 when
                    // Career.isCareerOver, else continues to 500; from any other screen the next
                    // one is 359.
                    if (Game.previousScreen == 106)
                    {
                        if (Game.autoSave)
                            Career.save(true, "cl_sav" + Game.competition);
                        if (Career.isCareerOver())
                        {
                            Screens.show(704);
                            break;
                        }
                        Screens.show(500);
                        break;
                    }
                    Screens.show(359);
                    break;

                case 359:
                case 360:
                case 500:
                case 501:
                case 504:
                    // These screens return to screen 101 with the first menu tab;
                    // Career.closeSeason runs after Screens.show.
                    Game.selectedPlayer = -1;
                    Game.menuTab = 0;
                    Screens.show(101);
                    Career.closeSeason();
                    break;

                case 502:
                    // Game.confirmChoice 0 saves and shows text 107 while staying on this screen,
                    // with mode 8 saving through GameHelper.saveGame and the rest through
                    // Career.save; any other choice returns to screen 101 and closes the season.
                    if (Game.confirmChoice == 0)
                    {
                        if (Game.gameMode == 8)
                            GameHelper.saveGame(true, "cl_sav" + Game.competition);
                        else
                            Career.save(true, "cl_sav" + Game.competition);
                        Game.infoText = Game.getText(107);
                        Game.selectedPlayer = -1;
                        Game.menuTab = 0;
                        // Clearing musicStarted lets screen 101 start its music again the next
                        // time it is drawn.
                        Game.musicStarted = false;
                        break;
                    }
                    Screens.show(101);
                    Career.closeSeason();
                    break;

                case 507:
                    // Game.scoutData holds ten 12-byte records. Records after the selected one
                    // move up one place, and the last record, bytes 108 to 119, is filled with −1,
                    // which validateAction treats as empty through its byte 2 check. Example:
                    // selection 3 copies records 4..9 into 3..8.
                    for (int row = Game.selection; row < 9; row++)
                    {
                        for (int k = 0; k < 12; k++)
                            Game.scoutData[12 * row + k] = Game.scoutData[12 * (row + 1) + k];
                    }
                    for (int k = 0; k < 12; k++)
                        Game.scoutData[108 + k] = -1;
                    Game.selection = 0;
                    break;

                case 515:
                    // Career.scoutPlayer decides the message: success shows 261 when the previous
                    // screen was 507 and 223 otherwise, and marks the roster for reload; failure
                    // shows 224.
                    if (Career.scoutPlayer(Game.selectedTeams[0], Game.selectedPlayer))
                    {
                        if (Game.previousScreen == 507)
                            Game.infoText = Game.getText(261);
                        else
                            Game.infoText = Game.getText(223);
                        Game.upToDate = false;
                    } else
                    {
                        Game.infoText = Game.getText(224);
                    }
                    Game.selectedPlayer = -1;
                    break;

                case 624:
                case 625:
                case 626:
                case 627:
                case 628:
                    // Training screens react only to text 252: the challenge ends, game state goes
                    // to 0, training stage to 11 and screen 622 is shown; other texts just close.
                    if (Game.confirmText.equals(Game.getText(252)))
                    {
                        Game.challengeActive = false;
                        Game.gameState = 0;
                        GameState.trainingStage = 11;
                        Game.trainingMode = false;
                        Screens.show(622);
                    }
                    break;

                case 752:
                    Game.menuTab = 0;
                    Screens.show(101);
                    break;

                case 15000:
                    // On the hub, tab 1 with row 4 selected clears objective 2 and recomputes
                    // objectives; any other position clears the pending reward. Both go to screen
                    // 101.
                    if (Game.managerTab == 1 && Game.selection == 4)
                    {
                        Game.objectives[2] = false;
                        Game.objectiveActive = false;
                        Game.updateObjectives();
                    } else
                    {
                        Game.pendingReward = false;
                    }
                    Screens.show(101);
                    GameHelper.playSound(13);
                    break;

                case 15003:
                case 15004:
                    // Confirming on a mode 10 name screen drops the edit mode and any banner text,
                    // ends name entry and returns to screen 15005.
                    Game.editMode = -1;
                    Game.infoText = null;
                    Game.nameEntryActive = false;
                    Screens.show(15005);
                    break;

                default:
                    break;
                }
            } else if (Game.isKeyPressed(262144))
            {
                // In mode 10 texts 221 and 121 refuse the cancel: the frame finishes and true is
                // returned before the reset below, so the dialog stays up.
                if (Game.gameMode == 10)
                {
                    Game.selectedPlayer = -1;
                    if (Game.confirmText.equals(Game.getText(221)) || Game.confirmText.equals(Game.getText(121)))
                    {
                        GameHelper.finishFrame();
                        return true;
                    }
                }
                // Cancelling on screen 21 in the alt variant withdraws Game.resumeAllowed.
                if (Game.altVariant && Game.currentScreen == 21)
                    Game.resumeAllowed = false;
                GameHelper.playSound(12);
            }
            // Shared reset after a handled key: confirmChoice back to 1, text and timer cleared, a
            // full redraw requested and inputDelay set to 6, the same value the banner uses when
            // it closes.
            Game.confirmChoice = 1;
            Game.confirmText = null;
            Game.dialogTimer = 0;
            // Dropping overlayPixels makes drawScreenExtra allocate and fill the buffer again the
            // next time the overlay is shown.
            Game.overlayPixels = null;
            Game.redraw = true;
            Game.inputDelay = 6;
        }
        // Frames that got past the opening animation end here, including the one in which the
        // dialog closes.
        GameHelper.finishFrame();
        return true;
    }

    /**
     * Shows the information banner for Game.infoText, or a pending achievement, and returns false
     * only when neither is set. It opens with the same Logic.animateDialog step as updateDialog,
     * draws the content and a blinking prompt, and on mask 256 runs a follow-up for the current
     * screen, clears the banner state and sets six frames of input delay.
     */
    public static boolean updateTitleBanner()
    {
        if (Game.infoText == null && !Game.showAchievement)
            return false;
        String text = Game.infoText;
        // extraHeight starts at 10 and changes only for texts of more than three lines, to one
        // font height per line beyond four; it also places the prompt at 173 + extraHeight − 13,
        // which is 170 by default.
        int extraHeight = 10;
        int lines;
        // The assignment inside the condition runs only when infoText is set, because &&
        // short-circuits; an achievement without text keeps extraHeight 10.
        if (Game.infoText != null && (lines = Game.drawWrappedText(text, 160, 82 + Game.fontHeights[2], 10, 1, 2, 0, -1)) > 3)
            extraHeight = Game.fontHeights[2] * (lines - 4);
        if (!Logic.animateDialog(extraHeight))
            return true;
        // An achievement takes precedence over the text. The end-of-season case on screen 500 in
        // mode 7 uses line drawing two font heights below 82; all other text is wrapped and drawn
        // 30 pixels lower than the measuring call.
        if (Game.showAchievement)
            Game.drawAchievement(1, 12, 62, 292);
        else if (Game.currentScreen == 500 && Game.gameMode == 7 && Game.seasonEnded)
            Logic.drawLines(text, 160, 82 + 2 * Game.fontHeights[2] + 0, 10, 1, 2, 0, -1);
        else
            Game.drawWrappedTextEx(text, 160, 82 + Game.fontHeights[2] + 30, 10, 1, 2, 0, -1, false, true);
        // keepText becomes 1 only in the standings case, when infoText changed while the case ran,
        // so that new message survives the clear below.
        int keepText = 0;
        // Mask 256 dismisses the banner; without it the banner stays and only the prompt is drawn
        // again.
        if (Game.isKeyPressed(256))
        {
            switch (Game.currentScreen)
            {
            case 103:
                // On screen 103 competition 11 just clears the text; edit modes 3 and 4 are
                // handled after the block below.
                if (Game.competition == 11)
                {
                    Game.infoText = null;
                    break;
                }
                if (Game.editMode != 3 && Game.editMode != 4)
                {
                    if (Game.gameMode != 7)
                    {
                        // Outside edit modes 3 and 4 and mode 7, a team reduced to one player
                        // falls back first: with no free-agent pages it resets the selection state
                        // and opens screen 300, otherwise it steps one free-agent page back,
                        // clamped at page 0.
                        if (Game.teamPlayerCounts[0] == 1)
                        {
                            if (Game.freeAgentPages == 0)
                            {
                                Game.upToDate = false;
                                Game.selectedPlayer = -1;
                                Game.confirmChoice = 1;
                                Game.redraw = true;
                                Screens.show(300);
                                break;
                            }
                            Game.freeAgentPage--;
                            if (Game.freeAgentPage < 0)
                                Game.freeAgentPage = 0;
                        }
                        // A stale roster outside competition 9 is reloaded into slot 0 and screen
                        // 301 opened; this is where the upToDate = false set by updateDialog takes
                        // effect.
                        if (!Game.upToDate && Game.competition != 9)
                        {
                            GameHelper.loadTeam(0, Game.selectedTeams[0], 0);
                            Game.selectedPlayer = -1;
                            Screens.show(301);
                        }
                    }
                    break;
                }
                // For edit modes 3 and 4 the banner is the name-entry message: with a valid name,
                // as recorded by isNameLongEnough, entry closes and screen 103 returns; otherwise
                // the frame is finished and entry stays open.
                Game.refreshRoster = true;
                if (Game.nameValid)
                {
                    Game.nameEntryActive = false;
                    Screens.show(103);
                    break;
                }
                GameHelper.finishFrame();
                break;

            case 301:
                // Screen 301 reloads team slot 0 and shows itself again, so the list is rebuilt
                // from the current table.
                GameHelper.loadTeam(0, Game.selectedTeams[0], 0);
                Game.selectedPlayer = -1;
                Screens.show(301);
                break;

            case 302:
                Game.selectedPlayer = -1;
                Game.listOffset = 0;
                // Text 1788 skips the navigation below: the screen stays, although the selection
                // and offset were already reset and the text is still cleared afterwards.
                if (Game.infoText.equals(Game.getText(1788)))
                    break;
                if (Game.competition != 9)
                    Game.refreshRoster = true;
                if (Game.competition != 9 && Game.competition != 11)
                {
                    if (Game.gameMode == 10)
                    {
                        Screens.show(15000);
                        Game.managerTab = 1;
                        break;
                    }
                    Screens.show(103);
                    break;
                }
                Screens.show(305);
                break;

            case 306:
                if (Game.competition != 9 && Game.competition != 11)
                {
                    if (Game.gameMode == 10)
                    {
                        Screens.show(15000);
                        Game.managerTab = 1;
                        break;
                    }
                    Screens.show(103);
                    break;
                }
                Screens.show(305);
                break;

            case 356:
                // The standings case acts only when Game.savedTeam differs from
                // Game.playerTeamId(); it saves, reloads team 0, marks saveState 1 and the career
                // as changed, and sets game state 13 at the end.
                if (Game.savedTeam != Game.playerTeamId())
                {
                    Career.save(true, "cl_sav" + Game.competition);
                    GameHelper.loadTeam(0, Game.selectedTeams[0], 0);
                    Game.saveState = 1;
                    Game.careerDirty = true;
                    if (Game.previousScreen == 106)
                    {
                        if (Game.autoSave)
                            Career.save(true, "cl_sav" + Game.competition);
                        // An achievement banner is raised when achievement slot 2 is positive and
                        // differs from the one already shown; otherwise the flag is cleared.
                        if (Game.achievements[2] > 0 && Game.shownAchievement != Game.achievements[2])
                            Game.showAchievement = true;
                        else
                            Game.showAchievement = false;
                        if (Career.isCareerOver())
                            Screens.show(704);
                        else
                            Screens.show(500);
                        // If infoText no longer equals the text this banner displayed, a new
                        // message was posted during the transition, and keepText preserves it.
                        if (!Game.infoText.equals(text))
                            keepText = 1;
                    } else
                    {
                        Screens.show(356);
                    }
                    Game.gameState = 13;
                }
                break;

            case 369:
                Screens.setMatchState(4);
                Game.resultShown = false;
                break;

            case 370:
                Game.infoText = null;
                break;

            case 371:
                // Screen 371 passes 500000 to Game.grantBonus only while Game.bonusAvailable is
                // set.
                if (Game.bonusAvailable)
                    Game.grantBonus(500000);
                break;

            case 500:
                Game.showAchievement = false;
                Game.infoText = null;
                Game.seasonEnded = false;
                break;

            case 515:
                // Screen 515 remembers the highlighted row as the chosen scout and returns to
                // Game.previousScreen.
                Game.selectedScout = Game.selection;
                Game.selectedPlayer = -1;
                Screens.show(Game.previousScreen);
                break;

            default:
                break;
            }
            // Unless keepText was set the banner text goes; the rest matches updateDialog's reset,
            // forcing a redraw, dropping the overlay buffer and delaying input six frames.
            if (keepText == 0)
                Game.infoText = null;
            Game.redraw = true;
            Game.dialogTimer = 0;
            Game.overlayPixels = null;
            Game.inputDelay = 6;
        }
        // blink the prompt roughly every half second
        if ((System.currentTimeMillis() & 0x200L) != 0L)
        {
            // The prompt follows the box height: a six-line text with font height 12 gives
            // extraHeight 24 and moves the prompt from y 170 to 184.
            Game.drawString(Game.graphics, Game.getText(877), 160, 173 + extraHeight - 13, 2, 2, 2);
        }
        GameHelper.flushFrame();
        return true;
    }

    /**
     * Removes the player in slot of selectedTeams[0], which has to be loaded in team slot 0, and
     * hands the id to GameHelper.releasePlayer. Returns false without change when the team has 16
     * or fewer players, the floor removePlayer also enforces, or when removePlayer refuses.
     */
    private static boolean tryAddPlayer(int slot)
    {
        if (Game.teamPlayerCounts[0] <= 16)
            return false;
        int team = Game.selectedTeams[0];
        int playerId;
        // The id is taken before removePlayer runs, because for a starter that slot is overwritten
        // with a substitute's id; it is also kept in Game.lastRemovedId.
        Game.lastRemovedId = playerId = Logic.playerId(team, slot);
        if (!removePlayer(team, slot))
            return false;
        GameHelper.releasePlayer(playerId, slot);
        return true;
    }

    /**
     * Transfers one player id: recordPlayerSlot appends it to target's list, then the source entry
     * is deleted, from the free-agent arrays when source is −1 and from the team in slot 0
     * otherwise. Fails when source equals target or the count in slot 1 is already 30. Counts come
     * from team slots 0 and 1, so callers load a source team into slot 0 and the target into slot
     * 1 first, as the updateDialog paths do.
     */
    public static boolean movePlayer(int source, int slot, int target)
    {
        if (source != target && recordPlayerSlot(source, slot, target))
        {
            // For free agents slot is a position on the current page of 11; for a team it is a
            // roster index.
            if (source == -1)
                removeTeamEntry(slot);
            else
                removePlayer(source, slot);
            return true;
        }
        return false;
    }

    /**
     * False only when side's team has exactly 16 players and selectedTeams[side] is not −1; 16 is
     * also the count at or below which removePlayer refuses. Any other count, or no team (−1),
     * gives true.
     */
    public static boolean hasFreeSlot(int side)
    {
        if (Game.teamPlayerCounts[side] == 16 && Game.selectedTeams[side] != -1)
            return false;
        return true;
    }

    /**
     * Writes the id after the last entry of target's list in Game.playerTable, which stores 30
     * two-byte ids per team, so team t, slot s starts at byte t × 60 + s × 2. The position is
     * teamPlayerCounts[1], the count of the team in slot 1; at 30 or more nothing is written and
     * false returned. Example: target 3 holding 20 players gets bytes 220 and 221. The count
     * itself is not changed here.
     */
    private static boolean recordPlayerSlot(int source, int slot, int target)
    {
        int count;
        if ((count = Game.teamPlayerCounts[1]) >= 30)
            return false;
        // Source −1 reads Game.freeAgentPlayers directly at slot; teams go through Logic.playerId.
        int playerId = source == -1 ? Game.freeAgentPlayers[slot] : Logic.playerId(source, slot);
        // Mode 10 also remembers the id in Game.lastSignedId.
        if (Game.gameMode == 10)
            Game.lastSignedId = playerId;
        // High byte first, then low byte, the order readShort reads back; id 300 is stored as 1
        // and 44.
        Game.playerTable[target * 30 * 2 + count * 2] = (byte)(playerId >> 8 & 0xff);
        Game.playerTable[target * 30 * 2 + count * 2 + 1] = (byte)(playerId & 0xff);
        return true;
    }

    /**
     * Checks whether an action on a roster slot may proceed; on refusal it stores a message in
     * Game.validationMessage and returns false. Actions 0 and 1 guard removals from team 0, action
     * 0 also requiring a selected team and, in competition 9, enough budget; action 2 guards
     * additions to team 1. Unknown actions pass.
     */
    static boolean validateAction(int action, int slot)
    {
        switch (action)
        {
        case 0:
            if (Game.selectedTeams[0] == -1)
            {
                Game.validationMessage = Game.getText(117);
                return false;
            }
            // 16 is the same floor removePlayer enforces, so a removal refused here would also be
            // refused there.
            if (Game.teamPlayerCounts[0] <= 16)
            {
                Game.validationMessage = Game.getText(118);
                return false;
            }
            // The slot is protected when its player carries position flag 8 and
            // Logic.countPosition(0, 8, 0) reports exactly one.
            if ((Logic.positionFlags(0, slot) & 8) != 0 && Logic.countPosition(0, 8, 0) == 1)
            {
                Game.validationMessage = Game.getText(119);
                return false;
            }
            // Bids already committed: for each of the ten scout records whose byte 2 is not −1,
            // bytes 3 (high) and 4 (low) form an unsigned 16-bit value; bytes 1 and 44 add 300.
            int committed = 0;
            for (int k = 0; k < 10; k++)
            {
                if (Game.scoutData[12 * k + 2] != -1)
                    committed += (Game.scoutData[12 * k + 4] & 0xff | Game.scoutData[12 * k + 3] << 8 & 0xff00) & 0xffff;
            }
            // Integer halving of the player's value: with budget 1000, 300 committed and a value
            // of 1500, the check 700 < 750 refuses with text 250.
            if (Game.competition == 9 && Game.budget - committed < Career.playerValue(0, slot) / 2)
            {
                Game.validationMessage = Game.getText(250);
                return false;
            }
            break;

        case 1:
            // Unlike action 0, action 1 lets a missing team through without further checks.
            if (Game.selectedTeams[0] == -1)
                return true;
            if (Game.teamPlayerCounts[0] <= 16)
            {
                Game.validationMessage = Game.getText(118);
                return false;
            }
            if ((Logic.positionFlags(0, slot) & 8) != 0 && Logic.countPosition(0, 8, 0) == 1)
            {
                Game.validationMessage = Game.getText(119);
                return false;
            }
            break;

        case 2:
            // Action 2 rejects a transfer within one team, then in mode 6 loads selectedTeams[1]
            // into slot 1 so the 30-player limit below is checked against that team.
            if (Game.selectedTeams[0] == Game.selectedTeams[1])
            {
                Game.validationMessage = Game.getText(120);
                return false;
            }
            if (Game.gameMode == 6)
                GameHelper.loadTeam(1, Game.selectedTeams[1], 0);
            if (Game.teamPlayerCounts[1] >= 30)
            {
                Game.validationMessage = Game.getText(121);
                return false;
            }
            break;

        default:
            break;
        }
        return true;
    }

    /**
     * Compares the name length with Game.minNameLengths and records the outcome in Game.nameValid.
     * The index is editMode − 3, which is 0, 1 and 2 for edit modes 3 to 5, or in mode 10 index 1
     * on screen 15004 and 3 otherwise; it has to be a valid index into that array.
     */
    private static boolean isNameLongEnough(String name)
    {
        int kind = Game.editMode - 3;
        if (Game.gameMode == 10)
        {
            if (Game.currentScreen == 15004)
                kind = 1;
            else
                kind = 3;
        }
        if (name.length() < Game.minNameLengths[kind])
        {
            Game.nameValid = false;
            return false;
        }
        Game.nameValid = true;
        return true;
    }

    /**
     * Reports whether text has reached the width limit of the current entry: true, with
     * Game.nameFull set, once its width plus 10 pixels reaches Game.maxNameWidths at the chosen
     * index, and false, clearing nameFull, otherwise. The index follows editMode − 3 and becomes 3
     * in mode 10 or in game state 13 of mode 7. Example: width 95 against a limit of 105 gives 105
     * ≥ 105, so the field counts as full.
     */
    public static boolean isTextWithinWidth(String text, int font)
    {
        int width = Logic.textWidth(text, font);
        int kind = Game.editMode - 3;
        if (Game.gameState == 13 && Game.gameMode == 7)
            kind = 3;
        if (Game.gameMode == 10)
            kind = 3;
        if (width + 10 >= Game.maxNameWidths[kind])
        {
            Game.nameFull = true;
            return true;
        }
        Game.nameFull = false;
        return false;
    }

    /**
     * Deletes one free-agent entry from both parallel arrays, Game.freeAgentIds (one short per
     * entry) and Game.freeAgentTable (two bytes per entry). Later entries move down, then both
     * arrays are reallocated one entry shorter and the page count recomputed. Returns true in
     * every case.
     */
    private static boolean removeTeamEntry(int slot)
    {
        // The index is the slot on the current 11-entry page: page 2, slot 4 gives 26. last is the
        // highest index before removal.
        int index = 11 * Game.freeAgentPage + slot;
        int last = Game.freeAgentIds.length - 1;
        int tail = last - index;
        // When the entry is already the last one nothing is shifted; the truncation below removes
        // it.
        if (index < last)
        {
            System.arraycopy(Game.freeAgentTable, (index + 1) * 2, Game.freeAgentTable, index * 2, tail * 2);
            System.arraycopy(Game.freeAgentIds, index + 1, Game.freeAgentIds, index, tail);
        }
        // Removing the only entry leaves no arrays: both become null and the page count 0.
        if (Game.freeAgentIds.length - 1 == 0)
        {
            Game.freeAgentIds = null;
            Game.freeAgentTable = null;
            Game.freeAgentPages = 0;
        } else
        {
            short[] ids = new short[Game.freeAgentIds.length - 1];
            System.arraycopy(Game.freeAgentIds, 0, ids, 0, Game.freeAgentIds.length - 1);
            Game.freeAgentIds = ids;
            byte[] table = new byte[Game.freeAgentTable.length - 2];
            System.arraycopy(Game.freeAgentTable, 0, table, 0, Game.freeAgentTable.length - 2);
            Game.freeAgentTable = table;
            // The page count is a ceiling division by 11: 22 entries give 2 pages, 23 give 3.
            Game.freeAgentPages = Game.freeAgentIds.length / 11 + (Game.freeAgentIds.length % 11 == 0 ? 0 : 1);
        }
        return true;
    }

    /**
     * Deletes slot from team's list in Game.playerTable, using teamPlayerCounts[0] as its length,
     * so team has to be the one loaded in slot 0. A starter slot, below 11, is refilled by copying
     * a substitute's id into it and deleting that substitute's entry instead; a substitute slot is
     * deleted directly. Later entries move down, the vacated last entry is zeroed and the slot 0
     * count drops by one. At 16 or fewer players nothing changes and false is returned.
     */
    public static boolean removePlayer(int team, int slot)
    {
        int count;
        if ((count = Game.teamPlayerCounts[0]) <= 16)
            return false;
        int last = count - 1;
        int replacement;
        if (slot < 11)
        {
            // Logic.findPlayer searches the substitutes, slots 11 to count − 1, for one matching
            // the starter's position; without a match the scan below starts at slot 11.
            int position = Logic.positionOf(0, slot);
            int found = Logic.findPlayer(0, position, 11, count);
            // look for a substitute that can take the starter's place
            for (replacement = found == -1 ? 11 : found; (position & 8) == 0 && (Logic.positionFlags(0, replacement) & 8) != 0 && replacement < count; replacement++)
                ;
            // The scan passes over substitutes carrying flag 8 when the starter does not, and
            // stops at the first without it; if it runs off the end, slot 11 is used after all.
            if (replacement == count)
                replacement = 11;
            Game.playerTable[team * 30 * 2 + slot * 2] = Game.playerTable[team * 30 * 2 + replacement * 2];
            Game.playerTable[team * 30 * 2 + slot * 2 + 1] = Game.playerTable[team * 30 * 2 + replacement * 2 + 1];
        } else
        {
            replacement = slot;
        }
        // Entries after the replacement move down one place: with 20 players and replacement 12,
        // the 7 ids from slot 13 onward (14 bytes) shift to slot 12.
        if (replacement < last)
        {
            System.arraycopy(Game.playerTable, team * 30 * 2 + (replacement + 1) * 2, Game.playerTable, team * 30 * 2 + replacement * 2, (last - replacement) * 2);
        }
        // The vacated last entry, slot 19 in that example, is zeroed.
        Game.playerTable[team * 30 * 2 + last * 2] = 0;
        Game.playerTable[team * 30 * 2 + last * 2 + 1] = 0;
        new StringBuffer().append("delete -1 s_teamPlayerNum[0] = ").append(Game.teamPlayerCounts[0]).toString();
        // Only the slot 0 count is reduced; the count for the team in slot 1 is untouched.
        Game.teamPlayerCounts[0] = Game.teamPlayerCounts[0] - 1;
        new StringBuffer().append("delete s_teamPlayerNum[0] = ").append(Game.teamPlayerCounts[0]).toString();
        return true;
    }

    /**
     * Runs the text entry screen while Game.nameEntryActive is set: draws the title, help text and
     * the field for Game.nameBuffer with Game.cursor, and then, unless updateDialog or
     * updateTitleBanner owns the frame, reads the on-screen keyboard. Key code 10 validates and
     * stores the name, mask 4096 leaves or asks for confirmation, masks 131072 and 32768 move the
     * cursor with wraparound, and key code −9 deletes. Returns false when inactive or when a name
     * starting with a space is refused.
     */
    public static boolean updateNameEntry()
    {
        if (!Game.nameEntryActive)
            return false;
        // The background is repainted once per redraw request; the rest of the panel is drawn
        // every frame.
        if (Game.redraw)
        {
            Screens.drawBackground(true, false);
            Game.redraw = false;
        }
        System.currentTimeMillis();
        Game.fillBox(0, 80, 320, 23, 7637907, true, 7637907);
        Game.drawString(Game.graphics, Game.nameTitle, 160, 89, 2, 2, 9);
        Game.graphics.setClip(0, 0, 320, 240);
        Game.graphics.setColor(16757760);
        String hint = Game.getText(1817);
        // The help box grows with the hint: its height is lines × 9 + 55, so three lines give 82
        // pixels.
        Game.fillBox(58, 149, 204, Logic.lineCount(hint) * 9 + 60 - 5, 14016228, true, 3223857);
        Game.drawMultilineText(hint, 160, 166, 380, 9, 18, 0, -1, false, true);
        Game.softkeys.SpriteSheet.drawFrame(Game.graphics, 7, 0, 105, 190, 0, 0);
        Logic.drawLines(Game.getText(1814), 125, 178, 9, 1, 1, 5, -1);
        Game.softkeys.SpriteSheet.drawFrame(Game.graphics, 6, 0, 105, 210, 0, 0);
        Logic.drawLines(Game.getText(1815), 125, 198, 9, 1, 1, 5, -1);
        Game.fillBox(0, 121, 320, 27, 7637907, true, 7637907);
        Screens.fillPanel(80, 123, 160, 23, 14016228, false);
        GameHelper.drawTextField(Game.nameBuffer.toString(), Game.cursor, 160, 134, 2, 0, 18);
        if (Game.gameMode == 10)
        {
            if (Game.currentScreen == 15003)
                Screens.drawTitle(Game.getText(99), true, false);
            else if (Game.currentScreen == 15004)
                Screens.drawTitle(Game.getText(100), true, false);
        } else
        {
            // Outside mode 10 the title is text 99 + editMode − 3, that is 99, 100 and 101 for
            // edit modes 3, 4 and 5.
            Screens.drawTitle(Game.getText(99 + Game.editMode - 3), true, false);
        }
        // Keyboard handling waits while a dialog or banner is showing; lastKeyCode is cleared at
        // the end of a handled frame so one key acts once.
        if (!updateDialog() && !updateTitleBanner())
        {
            GameHelper.updateKeyboard();
            if (Game.lastKeyCode == 10)
            {
                GameHelper.playSound(13);
                Game.keyboardShown = false;
                Game.nameChanged = true;
                String name = Game.nameBuffer.toString().trim();
                // The first raw character is checked because trim would hide a leading space; such
                // a name is refused with text 1951 and false is returned before
                // GameHelper.finishFrame.
                String firstChar = Game.nameBuffer.length() > 0 ? "" + Game.nameBuffer.toString().charAt(0) : "";
                if (firstChar.equals(" "))
                {
                    Game.infoText = Game.getText(1951);
                    return false;
                }
                // A long-enough name reports text 107 and is stored by edit mode: 3 sets the team
                // name and saves "db_tn", 4 updates Game.shortNames and saves "db_sn", 5 renames
                // the selected player and saves "db_pn".
                if (isNameLongEnough(name))
                {
                    Game.infoText = Game.getText(107);
                    if (Game.editMode == 3)
                    {
                        GameHelper.setTeamName(name, Game.selectedTeams[0]);
                        GameHelper.saveRecord(true, Game.teamNameData, "db_tn");
                    } else if (Game.editMode == 4)
                    {
                        Game.shortNames[Game.selectedTeams[0]] = name;
                        GameHelper.setShortName(name, Game.selectedTeams[0]);
                        GameHelper.saveRecord(true, Game.shortNameData, "db_sn");
                    } else if (Game.editMode == 5)
                    {
                        // The player id comes from the selected team and row; the cached name in
                        // Game.playerNames is updated as well, and the selection cleared.
                        GameHelper.setPlayerName(Logic.playerId(Game.selectedTeams[0], Game.selectedPlayer), name);
                        GameHelper.saveRecord(true, Game.playerNameData, "db_pn");
                        Game.playerNames[0][Game.selectedPlayer] = name;
                        Game.selectedPlayer = -1;
                    }
                    // The mode 10 profile screens close entry themselves, clearing the edit mode
                    // and banner text. Screen 15003 stores the team name through
                    // Game.storeName(name, 12, 0), saves Game.myTeamData as "save_myTeam" and the
                    // profile; screen 15004 stores the manager name with arguments 3 and 12.
                    if (Game.gameMode == 10 && (Game.currentScreen == 15004 || Game.currentScreen == 15003))
                    {
                        Game.editMode = -1;
                        Game.infoText = null;
                        Game.nameEntryActive = false;
                        if (Game.currentScreen == 15003)
                        {
                            // From the hub's tab 1 the team name returns to screen 15000, from
                            // anywhere else to the profile screen 15005.
                            if (Game.managerTab == 1)
                            {
                                Screens.show(15000);
                                Game.managerTab = 1;
                            } else
                            {
                                Screens.show(15005);
                            }
                            Game.storeName(name, 12, 0);
                            Game.myTeamName = name;
                            Career.saveData(true, Game.myTeamData, "save_myTeam");
                            Game.saveProfile(false);
                        } else
                        {
                            Screens.show(15005);
                            Game.storeName(name, 3, 12);
                            Game.managerName = name;
                        }
                    }
                } else if (Game.gameMode == 10 && (Game.currentScreen == 15004 || Game.currentScreen == 15003))
                {
                    // A too-short name shows 112 on screen 15004 and 111 on 15003; outside mode 10
                    // the message is 111 + editMode − 3.
                    if (Game.currentScreen == 15004)
                        Game.infoText = Game.getText(112);
                    else
                        Game.infoText = Game.getText(111);
                } else
                {
                    Game.infoText = Game.getText(111 + Game.editMode - 3);
                }
            } else if (Game.isKeyPressed(4096) && Game.gameMode == 10 && (Game.currentScreen == 15004 || Game.currentScreen == 15003))
            {
                // Backing out of a mode 10 profile screen raises confirmation text 102 through
                // Game.confirmText; updateDialog handles it from the next frame, and its case for
                // screens 15003 and 15004 returns to 15005.
                Game.keyboardShown = false;
                Game.nameChanged = true;
                Game.confirmText = Game.getText(102);
                Game.selectedPlayer = -1;
            } else if (Game.isKeyPressed(4096))
            {
                // Elsewhere mask 4096 leaves only in edit modes 3 to 5, back to roster screen 103
                // with a refresh.
                if (Game.editMode == 3 || Game.editMode == 4 || Game.editMode == 5)
                {
                    Game.nameEntryActive = false;
                    Game.refreshRoster = true;
                    Screens.show(103);
                    Game.selectedPlayer = -1;
                }
            } else if (Game.isKeyPressed(131072) && Game.nameBuffer.length() > 0)
            {
                // Cursor movement wraps: left from 0 jumps to the length, just after the last
                // character, and right past the length returns to 0, so "ABCDE" gives six cursor
                // positions.
                Game.keyboardShown = false;
                Game.cursor--;
                if (Game.cursor < 0)
                    Game.cursor = Game.nameBuffer.length();
            } else if (Game.isKeyPressed(32768) && Game.nameBuffer.length() > 0)
            {
                Game.keyboardShown = false;
                Game.cursor++;
                if (Game.cursor > Game.nameBuffer.length())
                    Game.cursor = 0;
            } else if (Game.lastKeyCode == -9)
            {
                // Key code −9 first steps the cursor back, not below 0, then removes the character
                // at the new position; at the last character the buffer is shortened instead.
                // "ABCD" with the cursor at 4 becomes "ABC" with cursor 3, and with the cursor at
                // 0 the first character goes.
                if (Game.cursor > 0)
                    Game.cursor--;
                Game.nameChanged = true;
                Game.keyboardShown = false;
                if (Game.nameBuffer.length() != 0)
                {
                    if (Game.cursor == Game.nameBuffer.length() - 1)
                        Game.nameBuffer.setLength(Game.nameBuffer.length() - 1);
                    else
                        Game.nameBuffer.delete(Game.cursor, Game.cursor + 1);
                    GameHelper.playSound(14);
                }
                // Deleting clears the full flag that isTextWithinWidth sets.
                Game.nameFull = false;
            }
            Game.lastKeyCode = 0;
            GameHelper.finishFrame();
            return true;
        }
        return true;
    }

    /**
     * Maps item ids onto bits of Game.unlockMask: 74..82 use bits 0..8 and 279..290 bits 9..20;
     * any other id is false. Example: 280 tests bit 280 − 279 + 9 = 10.
     */
    static boolean isFlagSet(int itemId)
    {
        if (itemId >= 74 && itemId < 83 && (Game.unlockMask & 1 << itemId - 74) != 0
                || itemId >= 279 && itemId < 291 && (Game.unlockMask & 1 << itemId - 279 + 9) != 0)
            return true;
        return false;
    }

    /**
     * Sets up a target challenge. Entry 1 of the challenge definition is the number of targets and
     * entry 2 the first targetDefs row, target k taking row def + k. Counters are reset with three
     * lives, each 12-int row of Game.targets receives coordinates, size, kind, optional motion and
     * points, Game.challengeMaxScore sums the points and Game.targetsRemaining counts targets
     * other than types 18 and 19.
     */
    public static void initMatchPlayers(int challenge)
    {
        // The training phase goes back to 0 with a reset requested, and GameState.ballMoving is
        // cleared.
        GameState.trainingPhase = 0;
        GameState.trainingReset = true;
        short targetCount = Game.challengeDefs[challenge][1];
        int def = Game.challengeDefs[challenge][2];
        Game.challengeActive = true;
        Game.challengeStarted = false;
        Game.challengeWon = false;
        Game.challengeLives = 3;
        GameState.ballMoving = false;
        Game.challengeTitle = Game.getText(1868);
        // Both arrays are allocated fresh per call, so calling again, as the retry and level-up
        // paths in the training menu do, restarts every target.
        Game.targetAlive = new boolean[targetCount];
        Game.targetsRemaining = 0;
        Game.challengeHits = 0;
        Game.challengeMisses = 0;
        Game.challengeMaxScore = 0;
        Game.challengeRound = 1;
        Game.challengeFailed = false;
        Game.targets = new int[targetCount][12];
        for (int k = 0; k < targetCount; k++)
        {
            Game.targetAlive[k] = true;
            // A type is 12 plus entry 0 of its row; types 18 and 19 are left out of
            // Game.targetsRemaining.
            if (12 + Game.targetDefs[def][0] != 18 && 12 + Game.targetDefs[def][0] != 19)
                Game.targetsRemaining++;
            // Rows longer than three entries describe motion: entries 1 and 3 are start and end of
            // the first coordinate, kept in [5] and [7], and entries 2 and 4 of the second, in [6]
            // and [8]. Directions [10] and [9] are 1 when the end is larger and 2 when it is
            // smaller; equal values leave 0 and the fields unset.
            if (Game.targetDefs[def].length > 3)
            {
                if (Game.targetDefs[def][3] > Game.targetDefs[def][1])
                {
                    Game.targets[k][5] = Game.targetDefs[def][1];
                    Game.targets[k][10] = 1;
                    Game.targets[k][7] = Game.targetDefs[def][3];
                } else if (Game.targetDefs[def][3] < Game.targetDefs[def][1])
                {
                    Game.targets[k][5] = Game.targetDefs[def][1];
                    Game.targets[k][10] = 2;
                    Game.targets[k][7] = Game.targetDefs[def][3];
                }
                if (Game.targetDefs[def][4] < Game.targetDefs[def][2])
                {
                    Game.targets[k][6] = Game.targetDefs[def][2];
                    Game.targets[k][9] = 2;
                    Game.targets[k][8] = Game.targetDefs[def][4];
                } else if (Game.targetDefs[def][4] > Game.targetDefs[def][2])
                {
                    Game.targets[k][6] = Game.targetDefs[def][2];
                    Game.targets[k][9] = 1;
                    Game.targets[k][8] = Game.targetDefs[def][4];
                }
            }
            // Entries 1 and 2 are also the starting coordinates in [0] and [1], whether or not the
            // target moves.
            Game.targets[k][0] = Game.targetDefs[def][1];
            Game.targets[k][1] = Game.targetDefs[def][2];
            // Types 12/15 get size 38 by 38 and 50 points, 13/16 19 by 19 and 100, 14/17 13 by 13
            // and 150, the later type of each pair doubling the points. Types 18/19 are 8 by 30,
            // with 200 points only for 19, and add nothing to the maximum. Example: targets of
            // types 12, 16 and 19 give a maximum score of 250.
            int type = 12 + Game.targetDefs[def][0];
            if (type == 12 || type == 15)
            {
                Game.targets[k][2] = 38;
                Game.targets[k][3] = 38;
                Game.targets[k][4] = Game.targetDefs[def][0];
                Game.targets[k][11] = 50;
                if (type == 15)
                    Game.targets[k][11] *= 2;
                Game.challengeMaxScore += Game.targets[k][11];
            } else if (type == 13 || type == 16)
            {
                Game.targets[k][2] = 19;
                Game.targets[k][3] = 19;
                Game.targets[k][4] = Game.targetDefs[def][0];
                Game.targets[k][11] = 100;
                if (type == 16)
                    Game.targets[k][11] *= 2;
                Game.challengeMaxScore += Game.targets[k][11];
            } else if (type == 14 || type == 17)
            {
                Game.targets[k][2] = 13;
                Game.targets[k][3] = 13;
                Game.targets[k][4] = Game.targetDefs[def][0];
                Game.targets[k][11] = 150;
                if (type == 17)
                    Game.targets[k][11] *= 2;
                Game.challengeMaxScore += Game.targets[k][11];
            } else if (type == 18 || type == 19)
            {
                Game.targets[k][2] = 8;
                Game.targets[k][3] = 30;
                Game.targets[k][4] = Game.targetDefs[def][0];
                if (type == 19)
                    Game.targets[k][11] = 200;
            }
            // Each target consumes the next targetDefs row, so three targets starting at def 10
            // use rows 10, 11 and 12.
            def++;
        }
    }

    /**
     * Reads a big-endian 16-bit value: the & 0xff masks stop byte sign extension, and the cast
     * turns values from 0x8000 upward negative. Bytes 1 and 44 give 300.
     */
    public static short readShort(byte[] data, int offset)
    {
        return (short)((data[offset] & 0xff) << 8 | data[offset + 1] & 0xff);
    }

    /**
     * Per-frame drawing and input for the first group of screen ids; other ids go to
     * drawScreenExtra and from there to drawScreenMore. Most screens repaint the background only
     * when Game.redraw is set and otherwise clip to a strip near the bottom, draw the title once
     * while redraw is still set, and finish with Renderer.flush unless updateDialog or
     * updateTitleBanner owns the frame.
     */
    static void drawScreen(int screen, int frame)
    {
        switch (screen)
        {
        case 3:
        {
            // Screen 3 is the in-match menu; the flags below choose which menu array it shows, and
            // overlay mode 99 counts like a replay.
            boolean overlayActive = Game.overlayMode == 99;
            // canSubstitute: not in replay mode, the overlay up or a play state other than 0 and
            // 18 (or 9 once the match is over), and game state not 2.
            boolean canSubstitute = !Game.replayMode && (overlayActive || GameState.playState != 0 && GameState.playState != 18 || GameState.playState == 9 && GameHelper.isMatchOver()) && Game.gameState != 2;
            // By De Morgan this is true when game state is 2 or 6 and canSubstitute is false.
            boolean halfTime = !(Game.gameState != 2 && Game.gameState != 6 || canSubstitute);
            // setPiece holds only when every condition is met: play state 7, 5, 3 or 6, or 8
            // outside replay and overlay mode 99; not mode 7; GameState.ballHolder 0 or −1; set
            // piece type 5 or 6; and halfTime false.
            boolean setPiece = !(GameState.playState != 7 && GameState.playState != 5 && (GameState.playState != 8 || Game.replayMode || Game.overlayMode == 99) && GameState.playState != 3 && GameState.playState != 6
                    || Game.gameMode == 7 || GameState.ballHolder != 0 && -1 != GameState.ballHolder || GameState.setPieceType != 5 && GameState.setPieceType != 6 || halfTime);
            // substitution: canSubstitute with set piece type 12, 7, 11, 17, 15, 0 or 3, or with
            // play state 4, 7 or 6 (or previous state 5) while the controlled player has a
            // non-zero action; separately, play state 7 with a referee in mode 2 is enough on its
            // own.
            boolean substitution = canSubstitute && (GameState.setPieceType == 12 || GameState.setPieceType == 7 || GameState.setPieceType == 11 || GameState.setPieceType == 17 || GameState.setPieceType == 15 || GameState.setPieceType == 0
                    || GameState.setPieceType == 3
                    || (GameState.playState == 4 || GameState.prevPlayState == 5 || GameState.playState == 7 || GameState.playState == 6) && GameState.controlledPlayer != null && GameState.controlledPlayer.action != 0)
                    || GameState.playState == 7 && GameState.referee != null && GameState.referee.mode == 2;
            boolean replayMenu = overlayActive || Game.replayMode;
            // On redraw the match scene or pre-match view is painted under the menu, with the
            // panel and a strip along the bottom.
            if (Game.redraw)
            {
                if (Game.preMatch)
                {
                    GameHelper.drawPreMatch();
                } else
                {
                    Screens.drawPitch(Game.cameraX, Game.cameraY);
                    GameHelper.drawMatchScene();
                }
                Game.graphics.setColor(14408667);
                Game.graphics.fillRect(Game.panelX, Game.panelY, Game.panelWidth, Game.panelHeight);
                Game.graphics.setColor(4737096);
                Game.graphics.fillRect(0, 218, 320, 24);
            }
            // Menu priority: pre-match, replay, set piece, substitution, then half time, the plain
            // pause menu or its mode 7 variant; training mode overrides all of them, and
            // Game.filterMenu then trims the chosen array.
            if (Game.preMatch)
                Game.menu = Game.menuPreMatch;
            else if (replayMenu)
                Game.menu = Game.menuReplay;
            else if (setPiece)
                Game.menu = Game.menuSetPiece;
            else if (substitution)
                Game.menu = Game.menuSubstitution;
            else if (!canSubstitute)
            {
                if (halfTime)
                    Game.menu = Game.menuHalfTime;
                else if (Game.gameMode != 7)
                    Game.menu = Game.menuPause;
                else
                    Game.menu = Game.menuPauseCareer;
            } else
            {
                Game.menu = Game.menuPauseCareer;
            }
            if (Game.trainingMode)
                Game.menu = Game.menuTraining;
            Game.menu = Game.filterMenu(Game.menu);
            int length = Game.menu.length;
            // At most four rows are visible; the row end passed to drawMenu is visible +
            // scrollOffset capped at the menu length, so 6 items with offset 2 end at 6.
            int visible = length > 4 ? 4 : length;
            GameState.Background.load(111, true);
            Career.drawMenu(Game.graphics, 160, 48, visible + Game.scrollOffset > length ? length : visible + Game.scrollOffset, Game.selection, Game.menu, 0);
            int hintId;
            // Item ids map to hint texts for the bottom bar; items without a hint get −1, leaving
            // only the score.
            switch (Game.menuItemAt(Game.menu, Game.selection))
            {
            case 543:
                hintId = 690;
                break;
            case 544:
                hintId = 694;
                break;
            case 545:
                hintId = 691;
                break;
            case 546:
                hintId = 693;
                break;
            case 547:
                hintId = 695;
                break;
            case 548:
                hintId = 696;
                break;
            case 549:
                hintId = 697;
                break;
            case 1781:
                hintId = 692;
                break;
            default:
                hintId = -1;
                break;
            }
            String score = Game.teamNames[0] + " " + GameState.homeTeam.goals + Game.getText(1020) + GameState.awayTeam.goals + " " + Game.teamNames[1];
            // The score bar is drawn only in game state 0, prefixed by the hint when there is one.
            if (Game.gameState == 0)
            {
                String bar = score;
                if (hintId > 0)
                    bar = Game.getText(hintId) + " - " + score;
                Game.drawBottomBar(bar, 0, 224, 320, 16, 2132310789);
            }
            if (Game.redraw)
            {
                Game.redraw = false;
                Screens.drawTitle(Game.getText(614), !Game.preMatch, true);
            }
            // Scroll arrows are centred on the visible rows: four rows give y 45 + 137 / 2 = 113
            // and a half-height of 73.
            if (length > 4)
                GameHelper.drawScrollArrows(160, 45 + (visible * 35 - 3) / 2, visible * 35 / 2 + 3, 0, 0);
            // Mask 1 on the first row wraps to the last and scrolls so it is visible; mask 16 on
            // the last row wraps to the top. Example: 6 items with 4 visible wrap up to selection
            // 5 and scrollOffset 2. All other moves go through Career.moveSelection with masks 1
            // and 16.
            if (isKeyRepeat(1, true))
            {
                if (Game.selection == 0)
                {
                    Game.selection = length - 1;
                    Game.scrollOffset = Game.selection - visible + 1;
                    Game.playEffect(14, 1);
                } else
                {
                    Game.selection = Career.moveSelection(1, 16, Game.selection, length, true);
                    Game.playEffect(14, 1);
                }
            } else if (isKeyRepeat(16, true))
            {
                if (Game.selection == length - 1)
                {
                    Game.selection = 0;
                    Game.scrollOffset = 0;
                    Game.playEffect(14, 1);
                } else
                {
                    Game.selection = Career.moveSelection(1, 16, Game.selection, length, true);
                    if (!Game.paused)
                        Game.playEffect(14, 1);
                }
            }
            // Keeps the selection inside the window: below it the offset jumps so the selection
            // becomes the bottom row, above it the offset moves back one row.
            if (Game.selection > Game.scrollOffset + visible - 1)
                Game.scrollOffset = Game.selection - visible + 1;
            else if (Game.selection < Game.scrollOffset)
                Game.scrollOffset--;
            // 8448 is 8192 | 256, so either confirm mask activates the selected item.
            if (Game.isKeyPressed(8448))
            {
                int item = Game.menuItemAt(Game.menu, Game.selection);
                // Item 1781 quits to the menu; 543 starts the match from pre-match through screen
                // 50, or resumes it.
                if (item == 1781)
                {
                    Game.quitToMenu();
                } else if (item == 543)
                {
                    if (Game.preMatch)
                    {
                        GameHelper.drawPreMatch();
                        Screens.show(50);
                        Game.preMatch = false;
                    } else
                    {
                        Screens.setMatchState(4);
                        Game.resumeMatch = true;
                        Game.paused = false;
                        // A pending substitution applies only with a substitute chosen and a set
                        // piece type below 11; the switch to state 20 at the ball holder happens
                        // only when the first entry of the new lineup differs from the old one.
                        if (!Game.subPending || Game.subPlayer == -1 || GameState.setPieceType >= 11)
                            break;
                        Game.subPending = false;
                        if (Game.lineupNew[0] == Game.lineupOld[0])
                            break;
                        GameState.changeState(20, GameState.ballHolder, GameState.ballX, GameState.ballY);
                    }
                } else if (item != 548 && item != 554 && item != 696)
                {
                    // Items 548, 554 and 696 take the last branch, a type 0 confirmation leading
                    // to screen 101; 549 asks confirmation type 1, 547 opens 120, 546 screen 25,
                    // 550 screen 600, 545 screen 22 and 544 screen 107.
                    if (item == 549)
                    {
                        Game.confirmType = 1;
                        Screens.show(124);
                    } else if (item == 547)
                    {
                        Screens.show(120);
                    } else if (item == 546)
                    {
                        Screens.show(25);
                    } else if (item == 550)
                    {
                        Screens.show(600);
                    } else
                    {
                        if (item != 545)
                        {
                            if (item == 544)
                                Screens.show(107);
                            break;
                        }
                        Screens.show(22);
                    }
                } else
                {
                    Game.nextScreen = 101;
                    Game.confirmType = 0;
                    Screens.show(124);
                }
            } else if (Game.isKeyPressed(4096) && !Game.preMatch)
            {
                // Mask 4096 outside pre-match resumes exactly like item 543, including the pending
                // substitution check.
                Screens.setMatchState(4);
                Game.resumeMatch = true;
                Game.paused = false;
                if (Game.subPending && Game.subPlayer != -1 && GameState.setPieceType < 11)
                {
                    Game.subPending = false;
                    if (Game.lineupNew[0] != Game.lineupOld[0])
                        GameState.changeState(20, GameState.ballHolder, GameState.ballX, GameState.ballY);
                }
            }
            return;
        }

        case 50:
        {
            // Screen 50 is the replay view. Every frame it resets the replay frame and start,
            // drops Game.replayBuffer, sets speed 0, stops a recorded replay once and restarts the
            // effect for weather 2 or 1.
            Game.replayFrame = 0;
            Game.replayStart = 0;
            if (Game.replayBuffer != null)
                Game.replayBuffer = null;
            GameHelper.setReplaySpeed(0);
            if (Game.replayRecorded)
            {
                Game.stopReplay();
                Game.replayRecorded = false;
            }
            if (Game.weather == 2)
                Logic.startRain();
            else if (Game.weather == 1)
                Logic.startSnow();
            // Mask 256 toggles replay pause.
            if (Game.isKeyPressed(256))
                Game.replayPaused = !Game.replayPaused;
            // Replay positions are saved here and restored before the view returns, so the drawing
            // calls in between leave them as they were.
            int savedPos = Game.replayPos;
            int savedBegin = Game.replayBegin;
            int savedEnd = Game.replayEnd;
            // The view stays while mask 262144 is not pressed, Cutscene flag 7 is not set with
            // value 4 and Game.replaySkip is off; otherwise control falls to the exit handling
            // below.
            if (!Game.isKeyPressed(262144) && (!Cutscene.hasFlag(7, 0) || Cutscene.getValue(7) != 4) && !Game.replaySkip)
            {
                // barY is the screen height minus one font height; the progress bar sits 30 pixels
                // above it.
                int barY = 240 - Game.fontHeights[2] + 0;
                GameState.Sprites.SpriteSheet.drawModule(Game.graphics, 228, 5, 0, 0, 0, 0);
                Game.drawString(Game.graphics, Game.getText(544), 42, 13, 2, 18, 3);
                for (int side = 0; side < 2; side++)
                {
                    // Pressing or holding mask 64 for side 0, or mask 4 for side 1, unpauses; the
                    // same arrow module is drawn either way.
                    if ((!Game.isKeyPressed(64) && !isKeyHeld(64) || side != 0) && (!Game.isKeyPressed(4) && !isKeyHeld(4) || side != 1))
                    {
                        GameState.Sprites.SpriteSheet.drawModule(Game.graphics, side == 0 ? 222 : 221, side == 0 ? 25 : 282, 204, 0, 0, 0);
                    } else
                    {
                        Game.replayPaused = false;
                        GameState.Sprites.SpriteSheet.drawModule(Game.graphics, side == 0 ? 222 : 221, side == 0 ? 25 : 282, 204, 0, 0, 0);
                    }
                    Game.drawString(Game.graphics, side == 0 ? "4" : "6", side == 0 ? 6 : 310, 199, 1, 1, 1);
                    Game.graphics.setClip(0, 0, 320, 240);
                }
                Game.softkeys.SpriteSheet.drawFrame(Game.graphics, 17, 0, 315, 237, 0, 0);
                Game.graphics.setColor(4473924);
                Game.graphics.fillRect(Game.barX, barY - 30, Game.barWidth, 13);
                Game.graphics.setColor(2137828);
                int played = Game.replayPos - Game.replayBegin;
                int total = Game.replayEnd - Game.replayBegin;
                // the replay buffer is circular
                if (played < 0)
                    played = Game.replayPos + 2580 - Game.replayBegin;
                if (total <= 0)
                    total = Game.replayEnd + 2580 - Game.replayBegin;
                // Example with the 2580-entry buffer: begin 2500, position 20 and end 100 give
                // played 100 and total 180, so the bar is filled to 100/180 of Game.barWidth.
                Game.graphics.fillRect(Game.barX, barY - 30, Game.barWidth * played / total, 13);
                Game.graphics.setColor(16711680);
                // The play or pause icon blinks five frames on and five off, and disappears once
                // the position reaches the end.
                if (Game.replayPos != Game.replayEnd && Game.frameCounter % 10 < 5)
                {
                    if (Game.replayPaused)
                        GameState.Sprites.SpriteSheet.drawModule(Game.graphics, 218, 160, 224, 0, 0, 0);
                    else
                        GameState.Sprites.SpriteSheet.drawModule(Game.graphics, 217, 160, 224, 0, 0, 0);
                }
                if (Game.replayPos != Game.replayEnd)
                    Game.drawString(Game.graphics, "5", 133, 219, 1, 1, 1);
                Game.replayPos = savedPos;
                Game.replayBegin = savedBegin;
                Game.replayEnd = savedEnd;
                return;
            }
            // Leaving the replay keeps it paused and either returns to the in-match menu or
            // resumes play.
            Game.transitioning = false;
            Game.replayPaused = true;
            Game.resumeMatch = true;
            // Opened from the paused menu: the pause artwork is drawn into the back buffer and
            // copied to the screen, match state 2 is set and screen 3 shown again.
            if (Game.paused)
            {
                Game.bufferGraphics.setClip(0, 0, 320, 240);
                Game.pauseSprites.drawModule(Game.bufferGraphics, 0, 0, 0, 0, 0, 0);
                Game.graphics.drawImage(Game.bufferImage, 0, 0, 0);
                Screens.setMatchState(2);
                Screens.show(3);
                GameHelper.playSound(12);
                return;
            }
            GameHelper.playSound(12);
            GameState.resumeFlag = true;
            // In mode 0 with match type 2 and extra time pending, loading starts toward screen
            // 106; otherwise play resumes in match state 4 with no pending event.
            if (Game.gameMode == 0 && Game.matchType == 2 && Game.hasExtraTime())
            {
                Screens.startLoading();
                Game.nextScreen = 106;
            } else
            {
                Screens.setMatchState(4);
                Game.matchEvent = -1;
            }
            GameHelper.playSound(12);
            return;
        }

        case 107:
            // Screen 107 rewinds the replay to its beginning and switches to the replay view.
            Game.resumeMatch = true;
            Game.replayPos = Game.replayBegin;
            Cutscene.render(Game.graphics);
            Screens.show(50);
            return;

        case 129:
        {
            // Screen 129 leaves replay mode and lists help pages: page 0 shows three items, page 1
            // nine items three at a time, page 9 two; other pages keep the previous menu and draw
            // no rows.
            if (Game.replayMode)
                Game.replayMode = false;
            int offsetY = 0;
            int count = 0;
            switch (Game.helpPage)
            {
            case 0:
                Game.menu = new int[] {52, 73, 75};
                count = Game.menu.length;
                offsetY = 20;
                break;
            case 1:
                Game.menu = new int[] {76, 985, 986, 987, 988, 989, 990, 991, 992};
                offsetY = 20;
                count = 3;
                break;
            case 9:
                Game.menu = new int[] {82, 83};
                count = Game.menu.length;
                break;
            default:
                break;
            }
            if (Game.redraw)
                Game.drawListBackground();
            Game.redraw = false;
            if (Game.helpPage == 0 || Game.helpPage == 1)
            {
                Game.graphics.setColor(16645884);
                Game.graphics.fillRect(8, 55, 305, 160);
                Game.graphics.setColor(13355979);
                Game.graphics.fillRect(8, 55, 305, 25);
                Game.drawString(Game.graphics, Game.getText(1001), 20, 62, 1, 1, 0);
            }
            // The row end passed is count + scrollOffset, so page 1 scrolled by 2 shows items 2 to
            // 4.
            Career.drawMenu(Game.graphics, 160, 60 + offsetY, count + Game.scrollOffset, Game.selection, Game.menu, 0);
            if (Game.helpPage == 1)
            {
                // Page 1 shows an up arrow once scrolled and a down arrow until the offset reaches
                // length − 3 = 6.
                if (Game.scrollOffset != 0)
                    Icons.sheets[6].drawModule(Game.graphics, 8, 280, 95, 0, 0, 0);
                if (Game.scrollOffset != Game.menu.length - 3)
                    Icons.sheets[6].drawModule(Game.graphics, 10, 280, 190, 0, 0, 0);
            }
            Renderer.flush();
            return;
        }

        case 132:
            // Screen 132 draws nothing; it returns while SoundPlayer.isPlaying(0) is true and
            // otherwise leaves the switch.
            if (SoundPlayer.isPlaying(0))
                return;
            break;

        case 138:
            Game.menu = Game.menuHelp;
            if (Game.redraw)
            {
                Screens.drawBackground(true, false);
                if (!Game.paused)
                {
                    Game.graphics.setClip(0, 0, 320, 240);
                    Screens.clearContent();
                }
                // Help menu rows are drawn only on redraw, ending at 5 + scrollOffset, while the
                // scrollbar and title are drawn every frame.
                Career.drawMenu(Game.graphics, 160, 53, 5 + Game.scrollOffset, Game.selection, Game.menu, 0);
            }
            if (4 < Game.menu.length)
                Game.drawMenuScrollbar();
            Screens.drawTitle(Game.getText(77), true, true);
            Renderer.flush();
            return;

        case 204:
            // Screen 204 runs a cutscene: sound is stopped with any exception ignored, the video
            // and cutscene advance, and once flag 7 is set its value decides the exit.
            try
            {
                GameHelper.stopSound();
            }
            catch (Exception exception) { }
            Career.updateVideo();
            Cutscene.update();
            if (Cutscene.hasFlag(7, 0))
            {
                int result = Cutscene.getValue(7);
                // Value 1 resumes the match and plays sound 25; value 3 unloads both teams and
                // queues screen 103 through screen 206; any other value just ends this frame.
                if (result == 1)
                {
                    Screens.setMatchState(4);
                    Game.paused = false;
                    Game.transitioning = false;
                    GameState.resumeFlag = true;
                    Game.introShown = false;
                    GameHelper.playSound(25);
                    break;
                }
                if (result == 3)
                {
                    Screens.startLoading();
                    GameHelper.unloadTeam(0);
                    GameHelper.unloadTeam(1);
                    Game.nextScreen = 103;
                    Game.paused = false;
                    Game.preMatch = false;
                    Screens.show(206);
                }
                return;
            }
            break;

        case 205:
            // Screen 205 ends a video: flags are reset, data released and Game.videoReturnScreen
            // shown, with 208 meaning the main menu; otherwise six frames of input delay are set.
            Game.videoDone = true;
            Game.videoPlaying = false;
            if (Game.videoData != null)
                Game.videoData = null;
            Cutscene.stop();
            if (Game.videoReturnScreen == 208)
            {
                Screens.returnToMainMenu();
            } else
            {
                Screens.show(Game.videoReturnScreen);
                Game.inputDelay = 6;
            }
            Game.gameState = 0;
            return;

        case 206:
        {
            Career.updateVideo();
            // Screen 206 reads the cutscene state and three flags first. Step 3 becomes step 1
            // once flags 10, 19 and 12 are all set; in step 1, video 22 at state 1 switches match
            // state to 6. Cutscene.play runs every frame with the step as updated.
            int state = Cutscene.state();
            boolean flag19 = Cutscene.hasFlag(19, 0);
            boolean flag10 = Cutscene.hasFlag(10, 0);
            boolean flag12 = Cutscene.hasFlag(12, 0);
            if (Game.videoStopping)
                Cutscene.update();
            switch (Game.videoStep)
            {
            case 1:
                if (Game.videoId == 22 && state == 1)
                    Screens.setMatchState(6);
                break;
            case 3:
                if (flag10 && flag19 && flag12)
                    Game.videoStep = 1;
                break;
            default:
                break;
            }
            Cutscene.play(Game.videoStep, Game.videoId);
            return;
        }

        case 363:
        {
            // Screen 363 shows one season from Game.seasonHistory[historyIndex] in six columns:
            // bytes 0 to 4 as unsigned values and the sixth as byte 3 minus byte 4.
            if (Game.redraw)
            {
                Screens.drawBackground(true, false);
                Game.graphics.setClip(0, 0, 320, 240);
            } else
            {
                Game.graphics.setClip(18, 220, 288, 44);
            }
            Screens.clearContent();
            String[] headers = {Game.getText(174), Game.getText(175), Game.getText(176), Game.getText(177), Game.getText(178), Game.getText(179)};
            Game.fillBox(-1, 65, 322, 22, 7637907, true, 7637907);
            GameHelper.drawLogo(Game.graphics, Game.selectedTeams[0], 26, 69);
            GameHelper.drawLogoFrame(Game.graphics, 26, 69);
            Game.drawString(Game.graphics, Game.teamNames[0], 54, 76, 1, 17, 1);
            for (int column = 0; column < 6; column++)
            {
                Game.graphics.setColor(13750737);
                Game.graphics.fillRect(26 + column * 44, 113, 44, 15);
                Game.graphics.setColor(Integer.MAX_VALUE);
                Game.graphics.fillRect(26 + column * 44, 128, 44, 22);
                Game.graphics.setColor(13684944);
                Game.graphics.drawRect(26 + column * 44, 113, 44, 15);
                Game.graphics.drawRect(26 + column * 44, 128, 44, 22);
                Game.drawString(Game.graphics, headers[column], 48 + column * 44, 120, 2, 18, 4);
                if (column == 5)
                {
                    Game.drawString(Game.graphics, "" + ((Game.seasonHistory[Game.historyIndex][3] & 0xff) - (Game.seasonHistory[Game.historyIndex][4] & 0xff)), 48 + column * 44, 139, 1, 18, 9);
                } else
                {
                    Game.drawString(Game.graphics, "" + (Game.seasonHistory[Game.historyIndex][column] & 0xff), 48 + column * 44, 139, 1, 18, 9);
                }
            }
            Game.drawString(Game.graphics, Game.getText(185), 270, 76, 2, 20, 9);
            String separator = Game.getText(1014);
            String ratio;
            // The share is byte 0 over the sum of bytes 0 to 2, computed in hundredths of a
            // percent and printed with two decimals around separator text 1014: 7 of 12 gives
            // 5833, printed as 58 and 33; 1 of 11 gives 909, printed as 9 and 09. No games at all
            // prints 0 and 00.
            int played = (Game.seasonHistory[Game.historyIndex][0] & 0xff) + (Game.seasonHistory[Game.historyIndex][1] & 0xff) + (Game.seasonHistory[Game.historyIndex][2] & 0xff);
            if (played == 0)
            {
                ratio = "0" + separator + "00";
            } else
            {
                int percent = (Game.seasonHistory[Game.historyIndex][0] & 0xff) * 10000 / played;
                if (percent % 100 < 10)
                    ratio = percent / 100 + separator + "0" + percent % 100;
                else
                    ratio = percent / 100 + separator + percent % 100;
            }
            Game.drawString(Game.graphics, ratio + "%", 180, 76, 2, 17, 9);
            Career.drawHint(Game.getText(0));
            if (Game.redraw)
            {
                Game.redraw = false;
                Screens.drawTitle(Game.getText(169), true, false);
            }
            Renderer.flush();
            return;
        }

        case 365:
            if (Game.redraw)
            {
                Screens.drawBackground(true, false);
                Game.graphics.setClip(0, 0, 320, 240);
            } else
            {
                Game.graphics.setClip(18, 220, 288, 44);
            }
            Screens.clearContent();
            Game.drawFrame(13, 138, 294, 62);
            // Screen 365 shows text 172 followed by the new team's name inside the frame.
            Logic.drawLines(Game.getText(172) + " " + Game.teamNames[0], 160, 184, 9, 1, 2, 0, -1);
            if (Game.redraw)
            {
                Game.redraw = false;
                Screens.drawTitle(Game.getText(210), false, true);
            }
            Renderer.flush();
            return;

        case 501:
        case 754:
            // Screens 501 and 754 share title and dialog handling; 501 lists saves with a hint
            // chosen by competition 10, and 754 lists load slots.
            if (screen == 501)
            {
                Career.drawSaveList();
                if (Game.competition == 10)
                    Game.drawBottomBar(Game.getText(1262), 0, 224, 320, 16, 2132310789);
                else
                    Game.drawBottomBar(Game.getText(1261), 0, 224, 320, 16, 2132310789);
            } else
            {
                Logic.drawLoadSlots();
                Game.drawBottomBar(Game.getText(1259), 0, 224, 320, 16, 2132310789);
            }
            if (Game.redraw)
            {
                Game.redraw = false;
                Screens.drawTitle(Game.getText(196), true, false);
            }
            // When a helper owns the frame the case breaks without Renderer.flush; the helpers
            // call GameHelper.finishFrame or flushFrame once their box has opened.
            if (!updateDialog() && !updateTitleBanner())
            {
                Renderer.flush();
                return;
            }
            break;

        case 502:
        {
            if (Game.redraw)
            {
                Screens.drawBackground(true, false);
                Game.graphics.setClip(0, 0, 320, 240);
            } else
            {
                Game.graphics.setClip(18, 220, 288, 44);
            }
            Screens.clearContent();
            // Screen 502 lists settings: rows 0 to 2 show vibration, sound and auto-save with
            // modules 5 and 6, and rows 3 and 4 are drawn as buttons.
            Game.menu = Game.menuSettings;
            // Rows start at 103 − (count + 1) × 15 / 2 and are 24 pixels apart; five rows give a
            // top of 58, so the first row's y is 72.
            int top = 103 - (Game.menu.length + 1) * 15 / 2;
            for (int row = 0; row < Game.menu.length; row++)
            {
                int rowY = top + 14 + row * 24;
                boolean enabled = false;
                switch (row)
                {
                case 0:
                    enabled = Game.vibrationEnabled;
                    break;
                case 1:
                    enabled = Game.soundEnabled;
                    break;
                case 2:
                    enabled = Game.autoSave;
                    break;
                default:
                    break;
                }
                if (row != 4 && row != 3)
                {
                    if (row % 2 == 0)
                        Game.graphics.setColor(16185078);
                    else
                        Game.graphics.setColor(13684944);
                    // rowY − −2 is rowY + 2; module 6 sits at x 155 when the setting is on and 191
                    // when it is off.
                    Game.graphics.fillRect(0, rowY - -2, 320, 24);
                    Game.uiSprites.drawModule(Game.graphics, 5, 155, rowY - -3, 0, 0, 0);
                    Game.uiSprites.drawModule(Game.graphics, 6, enabled ? 155 : 191, rowY - -4, 0, 0, 0);
                    if (row == Game.selection)
                        Game.drawArrows(193, rowY + 9, 93, 0);
                } else
                {
                    Game.uiSprites.drawModule(Game.graphics, row == Game.selection ? 1 : 0, 121, rowY - -2 + 5, 0, 0, 0);
                }
                // Text is centred in the row from half the font height; button labels sit 7 pixels
                // lower and centred at x 160.
                int textY = rowY + (Game.fontHeights[1] / 2 - 6);
                if (row != 4 && row != 3)
                    Game.drawString(Game.graphics, Game.getText(Game.menuItemAt(Game.menu, row)), 108, textY + 13, 2, 18, 0);
                else
                    Game.drawString(Game.graphics, Game.getText(Game.menuItemAt(Game.menu, row)), 160, textY + 13 + 5 + 2, 2, 18, 0);
                String value = "";
                switch (row)
                {
                case 0:
                    // Values are text 616 when the setting is on and 617 when it is off.
                    value = Game.getText(616 + (Game.vibrationEnabled ? 0 : 1));
                    break;
                case 1:
                    value = Game.getText(616 + (Game.soundEnabled ? 0 : 1));
                    break;
                case 2:
                    value = Game.getText(616 + (Game.autoSave ? 0 : 1));
                    break;
                default:
                    break;
                }
                Game.drawString(Game.graphics, value, 191, textY + 13, 2, 18, row == Game.selection ? 7 : 0);
            }
            // Hint ids: 734 for row 0, 735 for row 1, then 714, 715 and 736 for rows 2, 3 and 4;
            // modes other than 6, 7 and 8 append text 38.
            int hintId = 0;
            if (Game.selection == 0)
                hintId = 734;
            if (Game.selection == 1)
                hintId = 735;
            if (Game.selection == 4)
                hintId = 736;
            else if (Game.selection == 2)
                hintId = 714;
            else if (Game.selection == 3)
                hintId = 715;
            Game.drawBottomBar(Game.getText(hintId) + (Game.gameMode != 6 && Game.gameMode != 7 && Game.gameMode != 8 ? " - " + Game.getText(38) : ""), 0, 224, 320, 16, 2132310789);
            if (Game.redraw)
            {
                Game.redraw = false;
                // On redraw the centre softkey frame appears only for rows 0 to 2, and the title's
                // third argument is true only for the button rows.
                if (Game.selection != 4 && Game.selection != 3)
                    Game.softkeys.SpriteSheet.drawFrame(Game.graphics, 2, 0, 160, 240, 0, 0);
                Screens.drawTitle(Game.getText(386), true, Game.selection == 4 || Game.selection == 3);
            }
            if (!updateDialog() && !updateTitleBanner())
            {
                Renderer.flush();
                return;
            }
            break;
        }

        case 507:
            if (Game.redraw)
            {
                Screens.drawBackground(true, false);
                Game.graphics.setClip(0, 0, 320, 240);
            } else
            {
                Game.graphics.setClip(18, 220, 288, 44);
            }
            Screens.clearContent();
            Career.drawFixtures();
            Game.drawBottomBar(Game.getText(650) + " " + Game.getText(713), 0, 224, 320, 16, 2132310789);
            if (Game.redraw)
            {
                Game.redraw = false;
                Screens.drawTitle(Game.getText(214), true, true);
            }
            if (!updateDialog() && !updateTitleBanner())
            {
                Renderer.flush();
                return;
            }
            break;

        case 601:
        case 606:
        case 611:
        case 617:
        case 629:
        {
            // Training pause menu shared by screens 601, 606, 611, 617 and 629; Game.paused is
            // forced on each frame until a choice below clears it.
            Game.paused = true;
            if (Game.redraw)
            {
                Screens.drawPitch(Game.cameraX, Game.cameraY);
                GameHelper.drawMatchScene();
                GameHelper.drawTrainingScene();
            }
            Game.graphics.setColor(14408667);
            Game.graphics.fillRect(Game.panelX, Game.panelY, Game.panelWidth, Game.panelHeight);
            Game.graphics.setColor(4737096);
            Game.graphics.fillRect(0, 297, 320, 24);
            Screens.drawBackground(true, true);
            Game.menu = Game.menuTrainingPause;
            // Item 1 of the shared Game.menuTrainingPause array is rewritten in place: 552 after a
            // finished phase 12 with an outcome other than −1 and 0, otherwise 553, and the change
            // stays in that array.
            if (GameState.trainingPhase == 12 && GameState.trainingOutcome != -1 && GameState.trainingOutcome != 0)
                Game.menu[1] = 552;
            else
                Game.menu[1] = 553;
            Game.menu = Game.filterMenu(Game.menu);
            int length = Game.menu.length;
            Career.drawMenu(Game.graphics, 160, 58, Game.scrollOffset + 4 > length ? length : Game.scrollOffset + 4, Game.selection, Game.menu, 0);
            Screens.drawTitle(Game.getText(614), GameState.trainingPhase != 12, true);
            int visible = length > 4 ? 4 : length;
            // Keys come from the mask of the active player, player 0 when none is active. 0x4001
            // combines 16384 and 1 and 0x10010 combines 65536 and 16; at the first or last row
            // those wrap the selection, otherwise Career.moveSelection steps.
            int keys = Game.keyMasks[Game.activePlayerIndex == -1 ? 0 : Game.activePlayerIndex];
            if (Game.selection == 0 && (keys & 0x4001) != 0 || Game.selection == length - 1 && (keys & 0x10010) != 0)
            {
                if (Game.selection == 0 && (keys & 0x4001) != 0)
                {
                    Game.selection = length - 1;
                    Game.scrollOffset = Game.selection - visible + 1;
                } else
                {
                    Game.selection = 0;
                    Game.scrollOffset = 0;
                }
                GameHelper.playSound(14);
            } else
            {
                Game.selection = Career.moveSelection(1, 16, Game.selection, length, true);
            }
            if (Game.selection > Game.scrollOffset + visible - 1)
                Game.scrollOffset = Game.selection - visible + 1;
            else if (Game.selection < Game.scrollOffset)
                Game.scrollOffset--;
            // 0x14011 is the union of both masks; any of them clears the key state and requests a
            // redraw.
            if ((Game.keyMasks[Game.activePlayerIndex == -1 ? 0 : Game.activePlayerIndex] & 0x14011) != 0)
            {
                Game.clearKeys();
                Game.redraw = true;
            }
            int item = Game.menuItemAt(Game.menu, Game.selection);
            // Choices are taken only when this screen equals Game.trainingScreen.
            if (screen == Game.trainingScreen && Game.isKeyPressed(8448))
            {
                if (item == 1781)
                {
                    Game.quitToMenu();
                } else if (item == 543)
                {
                    Screens.setMatchState(4);
                    Game.paused = false;
                } else if (item == 552)
                {
                    // Item 552 acts only when the level is passed or the level is 9. Below level 9
                    // a pass advances one level and restarts the stage; at level 9 loading starts
                    // toward screen 700 when the career is over, else toward
                    // Game.trainingExitScreen.
                    if (Game.trainingPassed() || Game.trainingLevel == 9)
                    {
                        if (Game.trainingLevel < 9 && Game.trainingPassed())
                        {
                            GameHelper.playSound(13);
                            Screens.setMatchState(4);
                            Game.paused = false;
                            Game.trainingLevel++;
                            // Screen 617 replays the training animation in match state 6 while the
                            // others continue in state 3, and screen 629 rebuilds its challenge
                            // targets for the new level.
                            if (screen == 617)
                            {
                                GameState.activeAnimation = GameState.trainingAnimation;
                                Screens.setMatchState(6);
                            } else
                            {
                                Screens.setMatchState(3);
                            }
                            if (screen == 629)
                                initMatchPlayers(Game.trainingLevel);
                            Stage.reset(0);
                        } else
                        {
                            Screens.startLoading();
                            if (Career.isCareerOver())
                                Game.nextScreen = 700;
                            else
                                Game.nextScreen = Game.trainingExitScreen;
                        }
                    }
                } else if (item == 553)
                {
                    // Item 553 rebuilds an active challenge before asking confirmation type 4; 555
                    // opens screen 600 with the current drill selected; 551 loads the training
                    // exit screen.
                    if (Game.challengeActive)
                        initMatchPlayers(Game.trainingLevel);
                    Game.confirmType = 4;
                    Screens.show(124);
                } else if (item == 555)
                {
                    Screens.show(600);
                    Game.selectedPlayer = Game.trainingDrill;
                    Game.selection = Game.trainingDrill;
                } else if (item == 551)
                {
                    Screens.startLoading();
                    Game.nextScreen = Game.trainingExitScreen;
                    Game.paused = false;
                    Game.preMatch = false;
                } else if (item != 548 && item != 554)
                {
                    if (item == 549)
                    {
                        Game.confirmType = 1;
                        Screens.show(124);
                    } else if (item == 547)
                    {
                        Screens.show(120);
                    }
                } else
                {
                    // Items 548 and 554 ask a type 0 confirmation with screen 101 as destination.
                    Game.nextScreen = 101;
                    Game.confirmType = 0;
                    Screens.show(124);
                }
            } else if (Game.isKeyPressed(4096) && screen != Game.trainingMenuScreen && GameState.trainingPhase != 12)
            {
                // Mask 4096 resumes unless this is Game.trainingMenuScreen or training phase 12.
                Screens.setMatchState(4);
                Game.paused = false;
            }
            if (4 < length)
                Game.drawMenuScrollbar();
            // Once unpaused, training resumes and nothing more is drawn for this screen.
            if (!Game.paused)
            {
                Game.resumeTraining();
                return;
            }
            break;
        }

        case 751:
            if (Game.redraw)
            {
                Screens.drawBackground(true, false);
                Game.graphics.setClip(0, 0, 320, 240);
            } else
            {
                Game.graphics.setClip(18, 220, 288, 44);
            }
            Screens.clearContent();
            // Screen 751 shows tournament groups. Without knockout, group mode 1 or 3 draws three
            // groups of four logos in columns 40 pixels apart, mode 2 two groups of six, any other
            // non-zero mode nothing; mode 0 or knockout lists the teams of Game.groupIndex
            // instead.
            if (Game.groupMode != 0 && !Game.knockout)
            {
                if (Game.groupMode != 1 && Game.groupMode != 3)
                {
                    if (Game.groupMode == 2)
                    {
                        Game.drawFrame(72, 90, 86, 150);
                        GameState.Sprites.SpriteSheet.drawFrame(Game.graphics, 81, 0, 72, 90, 0, 0);
                        Game.drawString(Game.graphics, "    A        B      ", 160, 72, 1, 2, 0);
                        for (int group = 0; group < 2; group++)
                        {
                            GameHelper.drawLogo(Game.graphics, Game.groupTeams[group * 6], 85 + group * 40, 120);
                            GameHelper.drawLogo(Game.graphics, Game.groupTeams[group * 6 + 1], 85 + group * 40, 138);
                            GameHelper.drawLogo(Game.graphics, Game.groupTeams[group * 6 + 2], 85 + group * 40, 156);
                            GameHelper.drawLogo(Game.graphics, Game.groupTeams[group * 6 + 3], 85 + group * 40, 174);
                            GameHelper.drawLogo(Game.graphics, Game.groupTeams[group * 6 + 4], 85 + group * 40, 192);
                            GameHelper.drawLogo(Game.graphics, Game.groupTeams[group * 6 + 5], 85 + group * 40, 210);
                        }
                        int frames = GameState.Sprites.SpriteSheet.frameCount(37);
                        // Cursor for six-team groups: column groupCursor / 6 and row groupCursor %
                        // 6, so cursor 8 sits at x 121, y 151.
                        GameState.Sprites.SpriteSheet.drawFrame(Game.graphics, 37, Game.frameCounter % frames, 81 + Game.groupCursor / 6 * 40, 115 + Game.groupCursor % 6 * 18, 0, 0);
                    }
                } else
                {
                    Game.drawFrame(52, 90, 138, 85);
                    GameState.Sprites.SpriteSheet.drawFrame(Game.graphics, 79, 0, 52, 90, 0, 0);
                    Game.drawString(Game.graphics, "    A        B        C   ", 160, 72, 1, 2, 0);
                    for (int group = 0; group < 3; group++)
                    {
                        GameHelper.drawLogo(Game.graphics, Game.groupTeams[group * 4], 72 + group * 40, 120);
                        GameHelper.drawLogo(Game.graphics, Game.groupTeams[group * 4 + 1], 72 + group * 40, 138);
                        GameHelper.drawLogo(Game.graphics, Game.groupTeams[group * 4 + 2], 72 + group * 40, 156);
                        GameHelper.drawLogo(Game.graphics, Game.groupTeams[group * 4 + 3], 72 + group * 40, 174);
                    }
                    int frames = GameState.Sprites.SpriteSheet.frameCount(37);
                    // Four-team layout: cursor 6 lands in column 1, row 2, at x 108, y 151.
                    GameState.Sprites.SpriteSheet.drawFrame(Game.graphics, 37, Game.frameCounter % frames, 68 + Game.groupCursor / 4 * 40, 115 + Game.groupCursor % 4 * 18, 0, 0);
                }
            } else
            {
                Game.fillBoxAlpha(-1, 33, 322, 22, 1342177280, true, Integer.MAX_VALUE);
                // The group letter is 'A' plus groupIndex, so index 2 prints C.
                Game.drawString(Game.graphics, Game.getText(565) + " " + (char)(65 + Game.groupIndex), 160, 44, 1, 18, 0);
                Game.drawScrollbar(160, 120, 140, 1);
                int groupSize = 6;
                if (Game.knockout)
                    groupSize = 4;
                for (int row = 0; row < groupSize; row++)
                {
                    Game.fillBox(36, 65 + row * 25, 248, 22, 16777215, true, 13684944);
                    // Entries of −3 leave the row empty; the animated cursor goes on the row whose
                    // overall index equals Game.groupCursor.
                    if (Game.groupTeams[row + Game.groupIndex * groupSize] != -3)
                    {
                        GameHelper.drawLogo(Game.graphics, Game.groupTeams[row + Game.groupIndex * groupSize], 103, 69 + row * 25);
                        Game.drawString(Game.graphics, Game.teamName(Game.groupTeams[row + Game.groupIndex * groupSize]), 128, 76 + row * 25, 2, 17, 4);
                    }
                    if (row + Game.groupIndex * groupSize == Game.groupCursor)
                    {
                        int frames = GameState.Sprites.SpriteSheet.frameCount(37);
                        GameState.Sprites.SpriteSheet.drawFrame(Game.graphics, 37, Game.frameCounter % frames, 99, 64 + row * 25, 0, 0);
                    }
                }
            }
            Career.drawHint(Game.getText(38));
            if (Game.redraw)
            {
                Game.redraw = false;
                // Title 273 when Game.round is positive, else 268.
                Screens.drawTitle(Game.getText(Game.round > 0 ? 273 : 268), false, true);
            }
            Renderer.flush();
            return;

        case 756:
        case 760:
        {
            if (Game.redraw)
            {
                Screens.drawBackground(true, false);
                Game.graphics.setClip(0, 0, 320, 240);
            } else
            {
                Game.graphics.setClip(18, 220, 288, 44);
            }
            Screens.clearContent();
            Game.drawFrame(20, 80, 280, 130);
            String message;
            // Screen 760 always shows text 267; screen 756 shows 270 when Game.finalReached and
            // 266 otherwise.
            if (screen == 760)
                message = Game.getText(267);
            else if (Game.finalReached)
                message = Game.getText(270);
            else
                message = Game.getText(266);
            String wrapped = Game.wrapText(message, 260, 1);
            int lineCount = Logic.lineCount(wrapped);
            Logic.drawLines(wrapped, 160, 80 + (130 - Game.fontHeights[2] * lineCount) / 2, Game.fontHeights[2], 1, 2, 9);
            Career.drawHint(Game.getText(38));
            if (Game.redraw)
            {
                Game.redraw = false;
                Screens.drawTitle(Game.getText(272), false, true);
            }
            Renderer.flush();
            return;
        }

        case 757:
            if (Game.redraw)
            {
                Screens.drawBackground(true, false);
                Game.graphics.setClip(0, 0, 320, 240);
            } else
            {
                Game.graphics.setClip(18, 220, 288, 44);
            }
            Screens.clearContent();
            Game.drawFrame(36, 26, 246, 205);
            Career.drawHint(Game.getText(38));
            if (Game.redraw)
            {
                Game.redraw = false;
                Screens.drawTitle(Game.getText(12), false, true);
            }
            Renderer.flush();
            return;

        case 758:
            if (Game.redraw)
            {
                Screens.drawBackground(true, false);
                Game.graphics.setClip(0, 0, 320, 240);
            } else
            {
                Game.graphics.setClip(18, 220, 288, 44);
            }
            Screens.clearContent();
            Game.drawFrame(36, 26, 246, 205);
            Career.drawHint(Game.getText(38));
            if (Game.redraw)
            {
                Game.redraw = false;
                Screens.drawTitle(Game.getText(12), true, true);
            }
            Renderer.flush();
            return;

        case 761:
        {
            if (Game.redraw)
            {
                Screens.drawBackground(true, false);
                Game.graphics.setClip(0, 0, 320, 240);
            } else
            {
                Game.graphics.setClip(18, 220, 288, 44);
            }
            Screens.clearContent();
            Game.drawFrame(20, 80, 280, 130);
            String wrapped = Game.wrapText(Game.getText(1260), 260, 1);
            int lineCount = Logic.lineCount(wrapped);
            Logic.drawLines(wrapped, 160, 80 + (130 - Game.fontHeights[2] * lineCount) / 2, Game.fontHeights[2], 1, 2, 9);
            Career.drawHint(Game.getText(38));
            if (Game.redraw)
            {
                Game.redraw = false;
                Screens.drawTitle("No Match", false, true);
            }
            Renderer.flush();
            return;
        }

        default:
            drawScreenExtra(screen, frame);
            break;
        }
    }

    private static void drawScreenExtra(int screen, int frame)
    {
        switch (screen)
        {
        case 351:
            Game.hoverIndex = -1;
            if (Game.redraw)
            {
                Screens.drawBackground(true, false);
                Screens.clearContent();
            }
            Game.graphics.setClip(0, 0, 320, 240);
            if (Game.redraw)
            {
                Game.graphics.setColor(16777215);
                Game.graphics.fillRect(10, 60, 300, 155);
                Game.fillBox(10, 35, 300, 27, 13684944, true, 13684944);
                GameHelper.drawScrollArrows(160, 43, 96, 10, 1);
                for (int row = 0; row < 6; row++)
                {
                    for (int column = 0; column < 6; column++)
                    {
                        if (Game.teamGrid[row][Game.gridIndex / 6 * 6 + column] != -1)
                        {
                            GameHelper.drawLogo(Game.graphics, Game.teamGrid[row][Game.gridIndex / 6 * 6 + column], 48 + column * 40, 79 + row * 20 + 11);
                            GameHelper.drawLogoFrame(Game.graphics, 48 + column * 40, 79 + row * 20 + 11);
                        }
                    }
                }
                int frames = GameState.Sprites.SpriteSheet.frameCount(37);
                GameState.Sprites.SpriteSheet.drawFrame(Game.graphics, 37, Game.frameCounter % frames, 44 + Game.gridIndex % 6 * 40, 74 + Game.gridRow * 20 + 11, 0, 0);
                GameHelper.drawLogo(Game.graphics, Game.selectedTeams[0], 127, 39);
                GameHelper.drawLogoFrame(Game.graphics, 127, 39);
                Game.drawString(Game.graphics, Game.teamNames[0], 170, 41, 1, 1, 1);
            }
            Career.drawHint(new StringBuffer().append(Game.getText(716)).append(" - ").append(Game.getText(651)).toString());
            if (Game.redraw)
            {
                Screens.drawTitle(Game.getText(159), true, true);
                Game.redraw = false;
            }
            Renderer.flush();
            return;

        case 354:
        {
            if (Game.redraw)
            {
                Screens.drawBackground(true, false);
                Screens.clearContent();
            }
            Game.graphics.setClip(0, 35, 320, 170);
            for (int row = 0; row < 2; row++)
            {
                Game.graphics.setColor(16777215);
                Game.graphics.fillRect(10, 40 + 85 * row, 300, 70);
                Game.graphics.setColor(8423560);
                Game.graphics.fillRect(10, 40 + 85 * row, 300, 20);
                if (Game.shopOffset + row == Game.selection)
                {
                    Game.graphics.setColor(2003762994);
                    Game.graphics.drawRect(10, 40 + 85 * row, 300, 70);
                    Game.graphics.drawRect(9, 40 + 85 * row - 1, 302, 72);
                    Game.graphics.drawRect(8, 40 + 85 * row - 2, 304, 74);
                }
                GameState.Sprites.SpriteSheet.drawModule(Game.graphics, 122 + Game.shopOffset + row, 12, 60 + 85 * row, 0, 0, 0);
                Game.drawString(Game.graphics, Game.getText(1978 + Game.shopOffset + row), 70, 50 + 85 * row, 1, 17, 2);
                Game.drawString(Game.graphics, Game.getText(1983 + Game.shopOffset + row), 70, 74 + 85 * row, 2, 17, 0);
                Game.drawString(Game.graphics, Game.getText(1976), 70, 94 + 85 * row, 2, 17, 0);
                Game.drawString(Game.graphics, Game.prices[Game.shopOffset + row], 215, 94 + 85 * row, 2, 20, 0);
                GameState.Sprites.SpriteSheet.drawModule(Game.graphics, 96, 170, 94 + 85 * row + 5, 0, 0, 0);
            }
            Career.drawHint(new StringBuffer().append(Game.getText(718)).append(" - ").append(Game.getText(1940)).toString());
            if (Game.redraw)
            {
                Screens.drawTitle(Game.getText(1977), true, true);
                Game.redraw = false;
            }
            Renderer.flush();
            return;
        }

        case 355:
            if (Game.redraw)
            {
                Screens.drawBackground(true, false);
                Screens.clearContent();
                Game.drawLeagueTable();
            }
            if (Game.redraw)
            {
                Screens.drawTitle(Game.getText(171), true, true);
                Game.redraw = false;
            }
            Renderer.flush();
            return;

        case 357:
            if (Game.redraw)
            {
                Screens.drawBackground(true, false);
                if (!Game.paused)
                {
                    Game.graphics.setClip(0, 0, 320, 240);
                    Screens.clearContent();
                }
            }
            Game.statsPage = 0;
            Screens.drawStatsPage();
            if (Game.redraw)
            {
                Screens.drawTitle(Game.getText(27), true, true);
                Game.redraw = false;
            }
            Renderer.flush();
            return;

        case 359:
        case 360:
        case 361:
        case 362:
        case 500:
        case 504:
        case 505:
        case 506:
        case 513:
        case 514:
        case 752:
        case 753:
        {
            if (Game.redraw)
            {
                Screens.drawBackground(true, false);
                Game.graphics.setClip(0, 0, 320, 240);
            } else
            {
                Game.graphics.setClip(18, 220, 288, 44);
            }
            Screens.clearContent();
            if (screen == 500)
            {
                if (Game.gameMode == 6)
                    Game.menu = Game.menuSeasonCareer;
                else
                    Game.menu = Game.menuSeason;
            } else if (screen == 504)
            {
                if (Game.gameMode == 6)
                    Game.menu = Game.menuResultsCareer;
                else
                    Game.menu = Game.menuResults;
            } else if (screen == 506)
            {
                Game.menu = Game.menuClub;
            } else if (screen == 359)
            {
                Game.menu = Game.menuCareerHub;
            } else if (screen == 360)
            {
                Game.menu = Game.menuLeague;
            } else if (screen == 361)
            {
                Game.menu = Game.menuCup;
            } else if (screen == 362)
            {
                Game.menu = Game.menuCupRound;
            } else if (screen == 513)
            {
                Game.menu = Game.menuSquad;
            } else if (screen == 514)
            {
                Game.menu = Game.menuTransfer;
            } else if (screen == 752)
            {
                Game.menu = Game.menuSaveSlots;
            } else if (screen == 753)
            {
                Game.menu = Game.menuLoadSlots;
            } else if (Game.gameMode == 7)
            {
                if (Game.wonLeague)
                    Game.menu = Game.menuEventsWon;
                else
                    Game.menu = Game.menuEvents;
            } else
            {
                Game.menu = new int[] {233, 234, 235, 236};
            }
            int visible = Game.menu.length > 4 ? 4 : Game.menu.length;
            if (screen == 500)
                visible = Game.menu.length > 3 ? 3 : Game.menu.length;
            if (screen == 500 && Game.gameMode != 7)
            {
                GameState.Portraits.SpriteSheet.drawAnimation(Game.graphics, 34, 36, false, false, GameState.Portraits.animationId, 0);
                Game.drawString(Game.graphics, Game.getText(1061) + " " + (Game.round / 2 + 1), 59, 63 - (Game.fontHeights[2] >> 1), 2, 1, 0);
                Game.drawString(Game.graphics, Game.getText(231 + Game.round % 2) + " " + Game.getText(249), 59, 63 + (Game.fontHeights[2] >> 1) + 2, 2, 1, 0);
                if (Game.gameMode == 6)
                {
                    GameState.Sprites.SpriteSheet.drawFrame(Game.graphics, 52, 0, 99, 36, 0, 0);
                    Game.drawString(Game.graphics, Game.formatMoney(Game.budget), 124, 63, 2, 1, 0);
                    if (Game.hasOffer())
                    {
                        GameState.Sprites.SpriteSheet.drawFrame(Game.graphics, 53, 0, 167, 36, 0, 0);
                        Game.drawString(Game.graphics, Game.getText(210), 192, 63, 2, 1, 0);
                    }
                }
                Game.drawMoneyBar(0, 213);
            }
            if (Game.redraw)
            {
                Game.redraw = false;
                int titleId = 0;
                if (screen != 513 && screen != 360)
                {
                    if (screen == 505)
                    {
                        if (Game.wonLeague)
                            titleId = 12;
                        else if (Game.wonCup)
                            titleId = 11;
                        else if (Game.wonSuper)
                            titleId = 202;
                        else if (Game.promoted)
                            titleId = 170;
                        else if (Game.relegated)
                            titleId = 237;
                    } else if (screen == 361)
                    {
                        titleId = 165;
                    } else if (screen == 362)
                    {
                        titleId = 166;
                    } else if (screen == 359)
                    {
                        titleId = 157;
                    } else if (screen == 514)
                    {
                        titleId = 237;
                    } else if (screen == 752)
                    {
                        titleId = 271;
                    }
                } else
                {
                    titleId = 27;
                }
                if (titleId != 0)
                    Screens.drawTitle(Game.getText(titleId), true, true);
                else if (screen == 504)
                    Screens.drawTitle(Game.getText(206), true, true);
                else if (screen == 506)
                    Screens.drawTitle(Game.getText(207), true, true);
                else if (Game.competition == 10)
                    Screens.drawTitle(Game.getText(71), true, Game.pendingMatches == 0);
                else if (Game.competition == 9)
                    Screens.drawTitle(Game.getText(72), true, true);
                else
                    Screens.drawTitle(Game.getText(208), true, true);
            }
            if (Game.showOverlay && Game.screenWidth >= 320)
            {
                if (Game.overlayPixels == null)
                {
                    Game.overlayPixels = new int[19200];
                    for (int k = 0; k < 19200; k++)
                        Game.overlayPixels[k] = Integer.MIN_VALUE;
                }
                Game.drawRgb(Game.graphics, Game.overlayPixels, 0, 320, 0, 0, 320, 60, true);
                Game.drawRgb(Game.graphics, Game.overlayPixels, 0, 320, 0, 60, 320, 60, true);
                Game.drawRgb(Game.graphics, Game.overlayPixels, 0, 320, 0, 120, 320, 60, true);
                Game.drawRgb(Game.graphics, Game.overlayPixels, 0, 320, 0, 180, 320, 60, true);
                Career.drawFixtures();
                Game.softkeys.SpriteSheet.drawFrame(Game.graphics, 2, 0, 160, 240, 0, 0);
            } else
            {
                int length = Game.menu.length;
                if (screen == 500 && Game.gameMode == 7)
                {
                    Game.drawCareerSummary();
                } else
                {
                    Career.drawMenu(Game.graphics, 160, (240 - visible * 35 >> 1) + (screen == 500 ? 25 : screen != 359 && screen != 504 ? 0 : 22),
                            visible + Game.scrollOffset > length ? length : visible + Game.scrollOffset, Game.selection, Game.menu, 0);
                    if (Game.menu.length > 5)
                        Game.drawMenuScrollbar();
                }
            }
            if (!updateDialog() && !updateTitleBanner() || screen != 500 && screen != 504)
            {
                Renderer.flush();
                return;
            }
            break;
        }

        case 366:
        {
            if (Game.redraw)
            {
                Screens.drawBackground(true, false);
                Game.graphics.setClip(0, 0, 320, 240);
            } else
            {
                Game.graphics.setClip(18, 220, 288, 44);
            }
            Screens.clearContent();
            Game.fillBox(0, 26, 320, 22, 13684944, true, 13684944);
            Game.drawString(Game.graphics, Game.getText(612), 30, 37, 2, 17, 0);
            Game.drawString(Game.graphics, Game.getText(611), 120, 37, 2, 18, 0);
            Game.drawString(Game.graphics, Game.getText(234), 190, 37, 2, 18, 0);
            Game.drawString(Game.graphics, Game.getText(235), 230, 37, 2, 18, 0);
            int rowY = 66;
            for (int row = 0; row <= 6; row++)
            {
                if (row % 2 != 0)
                    Game.fillBox(0, 56 + row * 24, 320, 25, 13684944, true, 13684944);
                else
                    Game.fillBox(0, 56 + row * 24, 320, 25, -1426063361, true, -1426063361);
            }
            for (int season = Game.listOffset; season < Game.listOffset + 6; season++)
            {
                String years;
                int team;
                int goals;
                int assists;
                if (season == Game.seasonNumber)
                {
                    years = (2014 + Game.seasonNumber) + " - " + (2015 + Game.seasonNumber);
                    team = Game.selectedTeams[0];
                    goals = Game.playerGoals[1][Game.careerData[31]] + Game.playerGoals[2][Game.careerData[31]] + Game.playerGoals[3][Game.careerData[31]];
                    assists = Game.playerAssists[1][Game.careerData[31]] + Game.playerAssists[2][Game.careerData[31]] + Game.playerAssists[3][Game.careerData[31]];
                } else
                {
                    if (season >= Game.seasonNumber)
                        continue;
                    years = (2015 + Game.seasonRecords[5 * season]) + " - " + (2016 + Game.seasonRecords[5 * season]);
                    team = readShort(Game.seasonRecords, 5 * season + 1);
                    goals = Game.seasonRecords[5 * season + 3] & 0xff;
                    assists = Game.seasonRecords[5 * season + 4] & 0xff;
                }
                Game.drawString(Game.graphics, years, 30, rowY - 1, 2, 1, 4);
                GameHelper.drawLogo(Game.graphics, team, 110, rowY - 4);
                Game.drawString(Game.graphics, Game.shortNames[team], 140, rowY - 1, 2, 1, 4);
                Game.drawString(Game.graphics, "" + goals, 190, rowY - 1, 2, 2, 4);
                Game.drawString(Game.graphics, "" + assists, 230, rowY - 1, 2, 2, 4);
                rowY += 24;
            }
            int pastGoals = 0;
            int pastAssists = 0;
            for (int season = 0; season < 19; season++)
            {
                pastGoals += Game.seasonRecords[5 * season + 3] & 0xff;
                pastAssists += Game.seasonRecords[5 * season + 4] & 0xff;
            }
            int totalGoals = pastGoals + (Game.playerGoals[1][Game.careerData[31]] + Game.playerGoals[2][Game.careerData[31]] + Game.playerGoals[3][Game.careerData[31]]);
            int totalAssists = pastAssists + (Game.playerAssists[1][Game.careerData[31]] + Game.playerAssists[2][Game.careerData[31]] + Game.playerAssists[3][Game.careerData[31]]);
            Game.fillBox(0, 242, 320, 25, 13684944, true, 13684944);
            Game.drawString(Game.graphics, Game.getText(180), 80, 254, 2, 17, 4);
            Game.drawString(Game.graphics, "" + totalGoals, 190, 254, 2, 18, 4);
            Game.drawString(Game.graphics, "" + totalAssists, 230, 254, 2, 18, 4);
            int pages;
            if ((pages = Game.seasonNumber - 4) < 1)
                pages = 1;
            if (pages > 1)
                Game.drawScrollbar(33, 171, 88, 0);
            Career.drawHint(Game.getText(0));
            if (Game.redraw)
            {
                Game.redraw = false;
                Screens.drawTitle(Game.getText(215), true, false);
            }
            Renderer.flush();
            return;
        }

        case 367:
        case 368:
            if (Game.redraw)
            {
                Screens.drawBackground(true, false);
                Screens.clearContent();
            }
            if (screen == 367)
                Game.menu = Game.menuTeamEdit;
            else
                Game.menu = Game.menuTeamSelect;
            if (screen != 367)
            {
                for (int row = 0; row < Game.menu.length; row++)
                {
                    String label = Game.getText(Game.menuItemAt(Game.menu, row));
                    if (row == Game.selection)
                    {
                        Game.graphics.setColor(16777215);
                        Game.graphics.fillRect(35, 50 + row * 80, 243, 75);
                        Game.graphics.setColor(5812505);
                        Game.graphics.drawRect(35, 50 + row * 80, 243, 75);
                        Game.graphics.drawRect(36, 50 + row * 80 + 1, 241, 73);
                        Game.graphics.drawRect(37, 50 + row * 80 + 2, 239, 71);
                    } else
                    {
                        Game.graphics.setColor(16777215);
                        Game.graphics.fillRect(35, 50 + row * 80, 243, 75);
                    }
                    Game.drawString(Game.graphics, label, 160, 55 + row * 80, 1, 2, row == Game.selection ? 1 : 0);
                }
                Game.drawTextBlock(Game.getText(1203), 110, 70, 264, 9, 1, 1, 0, -1);
                Game.drawTextBlock(Game.getText(1202), 65, 165, 264, 9, 1, 1, 0, -1);
                GameHelper.drawLogo(Game.graphics, Game.selectedTeams[0], 113, 85);
                Game.drawString(Game.graphics, Game.teamNames[0], 141, 87, 1, 1, 0);
                Game.drawString(Game.graphics, Game.getText(1204), 160, 105, 2, 2, 0);
            } else
            {
                for (int row = 0; row < Game.menu.length; row++)
                {
                    String label = Game.getText(Game.menuItemAt(Game.menu, row));
                    Game.fillBox(63, 50 + row * 80, 240, 75, 16777215, true, 7637907);
                    Game.graphics.setColor(5812505);
                    Game.graphics.fillRect(10, 50 + row * 80, 50, 75);
                    if (row == Game.selection)
                    {
                        Game.graphics.setColor(5812505);
                        Game.graphics.drawRect(63, 50 + row * 80, 240, 74);
                        Game.graphics.drawRect(64, 50 + row * 80 + 1, 238, 72);
                        Game.graphics.drawRect(65, 50 + row * 80 + 2, 236, 70);
                        Game.graphics.drawRect(66, 50 + row * 80 + 3, 234, 68);
                        Game.graphics.drawRect(67, 50 + row * 80 + 4, 232, 66);
                    }
                    Game.drawString(Game.graphics, label, 160, 65 + row * 80, 1, 2, 0);
                }
                Game.drawTextBlock(Game.getText(1205), 70, 85, 294, 9, 1, 1, 0, -1);
                Game.drawTextBlock(Game.getText(1206), 70, 165, 294, 9, 1, 1, 0, -1);
                GameState.Sprites.SpriteSheet.drawModule(Game.graphics, 249, 30, 90, 0, 0, 0);
                GameState.Sprites.SpriteSheet.drawModule(Game.graphics, 248, 35, 170, 0, 0, 0);
            }
            Career.drawHint(Game.getText(651));
            if (Game.redraw)
            {
                if (screen == 367)
                    Screens.drawTitle(Game.getText(186), true, true);
                else
                    Screens.drawTitle(Game.getText(187), true, true);
                Game.redraw = false;
            }
            Renderer.flush();
            return;

        case 370:
            if (Game.redraw)
            {
                Screens.drawBackground(true, false);
                Screens.clearContent();
                Game.drawLeagueTable();
            }
            if (Game.redraw)
            {
                Screens.drawTitle(Game.getText(171), true, true);
                Game.redraw = false;
            }
            if (!updateNameEntry() && !updateDialog() && !updateTitleBanner())
            {
                Renderer.flush();
                return;
            }
            break;

        case 371:
            if (Game.redraw)
            {
                Screens.drawBackground(true, false);
                Screens.clearContent();
            }
            Game.drawStore();
            if (Game.redraw)
            {
                Screens.drawTitle(Game.getText(526), true, true);
                Game.redraw = false;
            }
            if (!updateDialog() && !updateTitleBanner())
            {
                Renderer.flush();
                return;
            }
            break;

        case 508:
            if (Game.redraw)
            {
                Screens.drawBackground(true, false);
                Game.graphics.setClip(0, 0, 320, 240);
            } else
            {
                Game.graphics.setClip(18, 220, 288, 44);
            }
            Screens.clearContent();
            for (int row = 0; row < (Game.showAllFixtures ? 10 : 6); row++)
            {
                if (row % 2 != 0)
                    Game.fillBox(10, 33 + row * 18 - 1, 300, 18, 13684944, true, 13684944);
                else
                    Game.fillBox(10, 33 + row * 18 - 1, 300, 18, Integer.MAX_VALUE, true, Integer.MAX_VALUE);
                GameHelper.drawLogo(Game.graphics, Game.fixtures[row * 2], 93, 33 + row * 18 + 0);
                Game.drawString(Game.graphics, Game.shortNames[Game.fixtures[row * 2]], 118, 33 + row * 18 + 3, 2, 1, 0);
                GameHelper.drawLogo(Game.graphics, Game.fixtures[row * 2 + 1], 183, 33 + row * 18 + 0);
                Game.drawString(Game.graphics, Game.shortNames[Game.fixtures[row * 2 + 1]], 208, 33 + row * 18 + 3, 2, 1, 0);
            }
            Career.drawHint(Game.getText(38));
            if (Game.redraw)
            {
                Game.redraw = false;
                Screens.drawTitle(Game.getText(12), false, true);
            }
            Renderer.flush();
            return;

        case 509:
        {
            if (Game.redraw)
            {
                Screens.drawBackground(true, false);
                Game.graphics.setClip(0, 0, 320, 240);
            }
            Screens.clearContent();
            int[] awardIds = {Game.awardData[4] + 1, 9, 10, 0, 11, 12, 13, 14};
            for (int k = 0; k < Game.awards.length; k++)
            {
                if (Game.awards[k])
                {
                    Career.drawAward(awardIds[k]);
                    break;
                }
            }
            if (Game.redraw)
            {
                Game.redraw = false;
                Screens.drawTitle(Game.getText(384), false, true);
            }
            Renderer.flush();
            return;
        }

        case 510:
            if (Game.redraw)
            {
                Screens.drawBackground(true, false);
                Game.graphics.setClip(0, 0, 320, 240);
            }
            Screens.clearContent();
            Career.drawAwards();
            if (Game.redraw)
            {
                Game.redraw = false;
                Screens.drawTitle(Game.getText(196), false, true);
            }
            Renderer.flush();
            return;

        case 511:
            if (Game.redraw)
            {
                Screens.drawBackground(true, false);
                Game.graphics.setClip(0, 0, 320, 240);
            }
            Screens.clearContent();
            Game.drawRecords();
            if (Game.redraw)
            {
                Game.redraw = false;
                Screens.drawTitle(Game.getText(600), false, true);
            }
            Renderer.flush();
            return;

        case 515:
            if (Game.redraw)
            {
                Screens.drawBackground(true, false);
                Screens.clearContent();
            }
            Game.fillBoxAlpha(-1, 30, 322, 22, 1342177280, true, Integer.MAX_VALUE);
            Game.fillBox(37, 55, 246, 37, 16777215, true, 13684944);
            if (Game.logoImages[0] != null)
                GameHelper.drawLogo(Game.graphics, Game.scoutTeam, 140, 34);
            else
                GameHelper.drawEmptyLogo(0, 140, 34);
            Game.drawString(Game.graphics, Game.teamName(Game.scoutTeam), 165, 41, 2, 17, 4);
            Game.drawString(Game.graphics, Game.getText(259), 184, 85, 2, 2, 0);
            Game.graphics.setColor(16757760);
            Game.graphics.fillRect(40, 97, 240, 22);
            Screens.drawFlag(51, 104);
            Game.drawString(Game.graphics, Game.scoutName, 54, 104, 2, 1, Game.ratingColors[Game.scoutRating]);
            Game.drawString(Game.graphics, Game.scoutRole, 82, 104, 2, 1, 0);
            Game.uiSprites.drawModule(Game.graphics, 85, 188, 115, 0, 0, 0);
            Game.drawString(Game.graphics, Game.formatMoney(Game.scoutPrice), 210, 104, 2, 1, 0);
            Game.fillAlphaRect(37, 126, 246, 160, -821549229, true);
            Game.drawString(Game.graphics, Game.getText(132), 160, 134, 1, 2, 4);
            Game.drawString(Game.graphics, Game.padLeft("" + Game.bidAmount * 10, 4), 160, 170, 0, 2, 0);
            Game.drawScrollbar(143 + Game.bidDigit * 11, 175, 10, 0);
            Game.graphics.setColor(16757760);
            Game.graphics.drawLine(37, 204, 283, 204);
            Logic.drawLines(Game.getText(1263) + "^" + Game.getText(1264), 160, 213, 9, 1, 18, 5, -1);
            Career.drawHint(Game.getText(262));
            if (Game.redraw)
            {
                Screens.drawTitle(Game.getText(259), true, true);
                Game.redraw = false;
            }
            if (!updateDialog() && !updateTitleBanner())
            {
                Renderer.flush();
                return;
            }
            break;

        case 15000:
        {
            Game.graphics.setClip(0, 0, 320, 240);
            Screens.clearContent();
            GameHelper.drawLogo(Game.graphics, Game.selectedTeams[0], 8, 3);
            Game.drawString(Game.graphics, Game.managerTitle(), 65, 13, 1, 18, 1);
            int remaining = 10 - Career.stageIndex();
            Game.drawString(Game.graphics, Game.getText(1884) + " : " + remaining, 190, 13, 2, 18, 1);
            GameState.Sprites.SpriteSheet.drawModule(Game.graphics, 3, -10, 28, 0, 0, 0);
            GameState.Sprites.SpriteSheet.drawModule(Game.graphics, 2, 102, 28, 0, 0, 0);
            GameState.Sprites.SpriteSheet.drawModule(Game.graphics, 3, 214, 28, 0, 0, 0);
            if (Game.managerTab == 0)
            {
                Game.drawString(Game.graphics, Game.getText(1886), 80, 33, 1, 4, 8);
                Game.drawString(Game.graphics, Game.getText(1885), 160, 33, 1, 2, 0);
                Game.drawString(Game.graphics, Game.getText(1887), 240, 33, 1, 1, 8);
            } else if (Game.managerTab == 2)
            {
                Game.drawString(Game.graphics, Game.getText(1887), 80, 33, 1, 4, 8);
                Game.drawString(Game.graphics, Game.getText(1886), 160, 33, 1, 2, 0);
                Game.drawString(Game.graphics, Game.getText(1885), 240, 33, 1, 1, 8);
            } else if (Game.managerTab == 1)
            {
                Game.drawString(Game.graphics, Game.getText(1885), 80, 33, 1, 4, 8);
                Game.drawString(Game.graphics, Game.getText(1887), 160, 33, 1, 2, 0);
                Game.drawString(Game.graphics, Game.getText(1886), 240, 33, 1, 1, 8);
            }
            Game.softkeys.SpriteSheet.drawFrame(Game.graphics, 19, 0, 13, 47, 0, 0);
            Game.softkeys.SpriteSheet.drawFrame(Game.graphics, 18, 0, 307, 47, 0, 0);
            if (Game.managerTab == 0)
            {
                Game.fillBox(2, 58, 223, 18, 13684944, true, 13684944);
                Game.graphics.setColor(16777215);
                Game.graphics.fillRect(2, 76, 223, 138);
                if (Game.chartPage == 0)
                {
                    Game.drawString(Game.graphics, Game.getText(1881), 7, 67, 2, 17, 0);
                    String record = Game.format(Game.getText(1888), new String[] {"" + Game.recordCounts[0], "" + Game.recordCounts[1], "" + Game.recordCounts[2]});
                    Game.drawString(Game.graphics, record, 100, 67, 2, 18, 0);
                    Game.graphics.setColor(0);
                    Game.graphics.drawLine(33, 77, 33, 191);
                    Game.graphics.drawLine(33, 191, 145, 191);
                    int matchesLeft = Game.seasonMatches[0] - Game.matchesPlayed[0];
                    Game.drawString(Game.graphics, matchesLeft + " " + Game.getText(1945), 150, 191, 2, 17, 0);
                    int step = 114 / (Game.seasonMatches[0] * 3);
                    int offsetY = 0;
                    if (Game.leagueTier == 1)
                    {
                        offsetY = 20;
                        step = 9;
                    } else if (Game.leagueTier == 4)
                    {
                        offsetY = 20;
                        step = 4;
                    } else if (Game.leagueTier == 5)
                    {
                        offsetY = 20;
                        step = 3;
                    } else if (Game.leagueTier == 6)
                    {
                        offsetY = 20;
                        step = 3;
                    }
                    int topPoints = Career.topLinePoints();
                    int topY = 77 + (114 - step * topPoints) + offsetY;
                    Game.graphics.setColor(16711680);
                    Game.graphics.fillArc(30, topY, 5, 5, 0, 360);
                    Game.drawString(Game.graphics, topPoints + " " + Game.getText(1944), 19, topY, 2, 18, 0);
                    Game.drawString(Game.graphics, Game.getText(1943), 150, topY, 2, 17, 0);
                    int dashX = 35;
                    topY += 3;
                    for (int k = 0; k < 16; k++)
                    {
                        Game.graphics.drawLine(dashX, topY, dashX + 3, topY);
                        dashX += 6;
                    }
                    int targetPoints = Career.targetPoints();
                    int targetY = 77 + (114 - step * targetPoints) + offsetY;
                    Game.graphics.setColor(255);
                    Game.graphics.fillArc(30, targetY, 5, 5, 0, 360);
                    Game.drawString(Game.graphics, targetPoints + " " + Game.getText(1944), 19, targetY + 0, 2, 18, 0);
                    Game.drawString(Game.graphics, Game.getText(228), 150, targetY + 0, 2, 17, 0);
                    dashX = 35;
                    targetY += 3;
                    for (int k = 0; k < 16; k++)
                    {
                        Game.graphics.drawLine(dashX, targetY, dashX + 3, targetY);
                        dashX += 6;
                    }
                    if (Game.leagueTier < 9)
                    {
                        int safePoints = Career.safePoints();
                        int safeY = 77 + (114 - step * safePoints) + offsetY;
                        Game.graphics.setColor(14645006);
                        Game.graphics.fillArc(30, safeY, 5, 5, 0, 360);
                        Game.drawString(Game.graphics, safePoints + " " + Game.getText(1944), 19, safeY, 2, 18, 0);
                        Game.drawString(Game.graphics, Game.getText(1941), 150, safeY, 2, 17, 0);
                        dashX = 35;
                        safeY += 3;
                        for (int k = 0; k < 16; k++)
                        {
                            Game.graphics.drawLine(dashX, safeY, dashX + 3, safeY);
                            dashX += 6;
                        }
                    }
                    int dropPoints = Career.dropPoints();
                    int dropY = 77 + (114 - step * dropPoints) + offsetY;
                    int dropStep = (191 - dropY) / dropPoints;
                    if (Game.leagueTier > 0)
                    {
                        Game.graphics.setColor(65280);
                        Game.graphics.fillArc(30, dropY, 5, 5, 0, 360);
                        Game.drawString(Game.graphics, dropPoints + " " + Game.getText(1944), 19, dropY, 2, 18, 0);
                        Game.drawString(Game.graphics, Game.getText(1942), 150, dropY, 2, 17, 0);
                        dashX = 35;
                        dropY += 3;
                        for (int k = 0; k < 16; k++)
                        {
                            Game.graphics.drawLine(dashX, dropY, dashX + 3, dropY);
                            dashX += 6;
                        }
                    }
                    int points = Game.leaguePoints[0];
                    int found = 0;
                    int pointX = 0;
                    int prevY = 189;
                    int prevX = 33;
                    int lastIndex = -1;
                    // walk back over the last three recorded rounds
                    for (int k = 4; k >= 0; k--)
                    {
                        if (Game.pointHistory[k] != -1)
                        {
                            if (lastIndex == -1)
                                lastIndex = k;
                            points -= Game.pointHistory[k];
                            if (++found > 2)
                                break;
                        }
                    }
                    for (int k = lastIndex - 2; k < lastIndex + 1; k++)
                    {
                        if (k >= 0 && Game.pointHistory[k] != -1)
                        {
                            int pointY;
                            if ((points += Game.pointHistory[k]) <= dropPoints)
                                pointY = 77 + (114 - dropStep * points);
                            else
                                pointY = 77 + (114 - step * points) + offsetY;
                            Game.graphics.setColor(0);
                            Game.graphics.fillRect(61 + pointX, pointY, 5, 5);
                            for (int thickness = 0; thickness < 2; thickness++)
                                Game.graphics.drawLine(61 + pointX, pointY + thickness, prevX, prevY + thickness);
                            prevY = pointY;
                            prevX = 61 + pointX + 5;
                            pointX += 28;
                        }
                    }
                    if (Game.leaguePoints[0] > 0)
                        Game.drawString(Game.graphics, Game.getText(127) + " " + Game.leaguePoints[0], 21, 206, 2, 18, 3);
                } else if (Game.chartPage == 1)
                {
                    Game.drawString(Game.graphics, Game.getText(1882), 7, 67, 2, 17, 0);
                    Career.drawChartPage(1);
                } else if (Game.chartPage == 2)
                {
                    Game.drawString(Game.graphics, Game.getText(228), 7, 67, 2, 17, 0);
                    Career.drawChartPage(2);
                }
                int iconX = 160;
                for (int page = 0; page < 3; page++)
                {
                    int icon;
                    if (Game.chartPage == page)
                        icon = 10;
                    else
                        icon = 11;
                    Game.mainMenuSprites.drawModule(Game.graphics, icon, iconX, 63, 0, 0, 0);
                    iconX += 12;
                }
                Game.fillBox(228, 58, 223, 18, 13684944, true, 13684944);
                Game.drawString(Game.graphics, Game.getText(13), 233, 67, 2, 17, 0);
                int stripeY = 0;
                for (int row = 0; row < 7; row++)
                {
                    if (row % 2 == 0)
                        Game.graphics.setColor(16777215);
                    else
                        Game.graphics.setColor(13750737);
                    Game.graphics.fillRect(228, 234 + stripeY - 158, 223, 20);
                    stripeY += 20;
                }
                int newsY = 0;
                int shown = 0;
                for (int k = Game.newsCount - 1; k >= 0; k--)
                {
                    int news;
                    if ((news = Game.newsAt(Game.chartPage, k)) < Game.newsCount && news != -1)
                    {
                        Game.drawNews(news, 0 + newsY - 158);
                        if (++shown >= 7)
                            break;
                        newsY += 40;
                    }
                }
            } else if (Game.managerTab == 1)
            {
                Game.graphics.setColor(13684944);
                Game.graphics.fillRect(5, 58, 310, 20);
                Game.graphics.setColor(-1);
                Game.graphics.fillRect(5, 78, 310, 26);
                Game.graphics.fillRect(5, 130, 310, 26);
                Game.graphics.fillRect(5, 182, 310, 26);
                Game.graphics.setColor(13684944);
                Game.graphics.fillRect(5, 104, 310, 26);
                Game.graphics.fillRect(5, 156, 310, 26);
                Game.drawString(Game.graphics, Game.getText(1935), 20, 67, 1, 17, 0);
                GameHelper.drawLogo(Game.graphics, Game.selectedTeams[0], 39, 84);
                Game.uiSprites.drawModule(Game.graphics, Game.selection == 0 ? 8 : 7, 180, 80, 0, 0, 0);
                GameState.Sprites.SpriteSheet.drawModule(Game.graphics, 278, 265, 84, 0, 0, 0);
                Game.drawString(Game.graphics, Game.getText(1927), 220, 93, 1, 18, 0);
                Game.drawString(Game.graphics, Game.getText(1932), 20, 119, 1, 17, 0);
                Game.uiSprites.drawModule(Game.graphics, Game.selection == 1 ? 8 : 7, 180, 106, 0, 0, 0);
                GameState.Sprites.SpriteSheet.drawModule(Game.graphics, 278, 265, 110, 0, 0, 0);
                Game.drawString(Game.graphics, Game.getText(1927), 220, 119, 1, 18, 0);
                Game.drawString(Game.graphics, Game.getText(29), 20, 145, 1, 17, 0);
                Game.uiSprites.drawModule(Game.graphics, Game.selection == 2 ? 8 : 7, 180, 132, 0, 0, 0);
                GameState.Sprites.SpriteSheet.drawModule(Game.graphics, 278, 265, 136, 0, 0, 0);
                Game.drawString(Game.graphics, Game.getText(1927), 220, 145, 1, 18, 0);
                Game.drawString(Game.graphics, Game.getText(542), 20, 171, 1, 17, 0);
                Game.uiSprites.drawModule(Game.graphics, Game.selection == 3 ? 8 : 7, 180, 158, 0, 0, 0);
                GameState.Sprites.SpriteSheet.drawModule(Game.graphics, 278, 265, 162, 0, 0, 0);
                Game.drawString(Game.graphics, Game.getText(1927), 220, 171, 1, 18, 0);
                Game.drawString(Game.graphics, Game.getText(89), 20, 197, 1, 17, 0);
                Game.uiSprites.drawModule(Game.graphics, Game.selection == 4 ? 8 : 7, 180, 184, 0, 0, 0);
                GameState.Sprites.SpriteSheet.drawModule(Game.graphics, 244, 220, 184, 0, 0, 0);
            } else if (Game.managerTab == 2)
            {
                Game.graphics.setColor(13684944);
                Game.graphics.drawRect(-1, 57, 226, 157);
                Game.graphics.setColor(13684944);
                Game.graphics.fillRect(0, 58, 225, 9);
                Game.graphics.setColor(13684944);
                Game.graphics.fillRect(0, 67, 225, 9);
                Game.graphics.setColor(16777215);
                Game.graphics.fillRect(0, 76, 225, 138);
                Game.drawString(Game.graphics, Game.getText(647), 10, 67, 1, 17, 0);
                Game.drawString(Game.graphics, Game.getText(1928), 10, 86, 2, 17, 0);
                Game.drawString(Game.graphics, "" + Career.formatCash(Game.funds / 1000, false), 215, 86, 2, 20, 5);
                Game.drawString(Game.graphics, Game.getText(1929), 10, 106, 2, 17, 0);
                Game.drawString(Game.graphics, Game.getText(1930), 10, 141, 2, 17, 0);
                Game.drawString(Game.graphics, Game.targetPlayerName == null ? Game.getText(1939) : Game.targetPlayerName, 10, 156, 2, 17, 0);
                if (Game.targetPlayerName != null)
                    Game.drawString(Game.graphics, "" + Career.formatCash(Game.buyPrice, true), 215, 156, 2, 20, 5);
                Game.drawString(Game.graphics, Game.getText(1931), 10, 171, 2, 17, 0);
                Game.drawString(Game.graphics, Game.sellPlayerName == null ? Game.getText(1939) : Game.sellPlayerName, 10, 186, 2, 17, 0);
                if (Game.sellPlayerName != null)
                    Game.drawString(Game.graphics, "" + Career.formatCash(Game.sellPrice, true), 215, 186, 2, 20, 5);
                Game.graphics.setColor(7397408);
                Game.graphics.drawRect(112, 96, 90, 15);
                Game.graphics.drawRect(111, 95, 92, 17);
                int barOffset = 1;
                if (Game.teamPlayerCounts[0] >= 30)
                    Game.graphics.setColor(12255232);
                for (int k = 0; k < Game.teamPlayerCounts[0]; k++)
                {
                    if (Game.teamPlayerCounts[0] - k * 2 > 0)
                    {
                        Game.graphics.fillRect(112 + barOffset + 1, 98, 5, 12);
                        barOffset += 5;
                    }
                }
                Game.drawString(Game.graphics, Game.teamPlayerCounts[0] + "/30", 215, 121, 2, 20, 5);
                Game.graphics.setColor(14082020);
                Game.graphics.fillRect(0, 126, 225, 3);
                Game.fillBox(227, 57, 90, 51, 16777215, true, 13684944);
                Game.drawString(Game.graphics, Game.getText(210), 270, 80, 1, 18, 0);
                Game.fillBox(227, 110, 90, 51, 16777215, true, 13684944);
                Game.drawString(Game.graphics, Game.getText(211), 270, 133, 1, 18, 0);
                Game.fillBox(227, 163, 90, 51, 16777215, true, 13684944);
                Game.drawString(Game.graphics, Game.getText(599), 270, 186, 1, 18, 0);
                Game.graphics.setColor(2003762994);
                Game.graphics.drawRect(227, 57 + Game.selection * 53, 90, 51);
                Game.graphics.drawRect(228, 58 + Game.selection * 53, 88, 49);
                Game.graphics.drawRect(229, 59 + Game.selection * 53, 86, 47);
            }
            Game.drawBottomBar(Game.getText(0), 0, 224, 320, 16, 2132310789);
            Game.softkeys.SpriteSheet.drawFrame(Game.graphics, 2, 0, 160, 240, 0, 0);
            Game.softkeys.SpriteSheet.drawFrame(Game.graphics, 1, 0, 320, 240, 0, 0);
            Game.softkeys.SpriteSheet.drawFrame(Game.graphics, 12, 0, 19, 240, 0, 0);
            if (!updateDialog())
            {
                Renderer.flush();
                return;
            }
            break;
        }

        case 15001:
        case 15007:
        {
            Game.graphics.setClip(0, 0, 320, 240);
            Screens.clearContent();
            Game.drawHeader(0, 0, 108, 60, 26);
            Game.drawString(Game.graphics, Game.getText(1914), Game.titleX, Game.titleY, 0, 17, 0);
            Game.graphics.setColor(5812248);
            Game.graphics.fillRect(1, 30, 120, 20);
            int headingId;
            if (Game.seasonResult >= 2)
                headingId = 377;
            else
                headingId = 413;
            Game.drawString(Game.graphics, Game.getText(headingId), 61, 39, 1, 18, 1);
            Game.graphics.setColor(16777215);
            Game.graphics.fillRect(1, 50, 120, 70);
            GameHelper.drawLogo(Game.graphics, Game.selectedTeams[0], 51, 74);
            Game.graphics.setColor(5812248);
            Game.graphics.fillRect(1, 125, 120, 9);
            Game.graphics.setColor(7397408);
            Game.graphics.fillRect(1, 134, 120, 4);
            Game.graphics.setColor(16777215);
            Game.graphics.fillRect(1, 138, 120, 71);
            Game.graphics.setColor(13750737);
            Game.graphics.fillRect(122, 30, 195, 22);
            int stage = Career.stageIndex();
            int messageId;
            int detailId;
            if (Game.seasonResult == 1)
            {
                messageId = 1898;
                detailId = 1903;
            } else if (Game.seasonResult >= 2)
            {
                messageId = 1897;
                if (stage >= 9)
                    messageId = 1898;
                stage++;
                if (Game.seasonResult == 2)
                    detailId = 1901;
                else if (Game.seasonResult == 3)
                    detailId = 1902;
                else
                    detailId = 1900;
            } else
            {
                if (Game.leagueTier > 0)
                {
                    messageId = 1899;
                    detailId = 1904;
                } else
                {
                    messageId = 1898;
                    detailId = 1903;
                }
                stage--;
            }
            boolean wide = Logic.textWidth(Game.getText(detailId), 2) > 136;
            int stripeY = 0;
            for (int row = 0; row < 3; row++)
            {
                if (row % 2 == 0)
                    Game.graphics.setColor(16777215);
                else
                    Game.graphics.setColor(13750737);
                Game.graphics.fillRect(122, 234 + stripeY - 165 - 19, 195, 53);
                stripeY += 53;
            }
            int lineY = 0;
            int clampedStage = Logic.clamp(stage, 0, 9);
            int wideOffset;
            if (wide)
                wideOffset = 12;
            else
                wideOffset = 0;
            Game.drawMultilineText(Game.format(Game.getText(messageId), new String[] {Game.managerName, "" + (10 - clampedStage)}),
                    61, 155, 220, 12, 18, 0, -1, false, true);
            if (screen == 15001)
            {
                Game.drawString(Game.graphics, Game.getText(1885), 209, 40, 2, 18, 0);
                Game.drawString(Game.graphics, Game.getText(1881), 124, 59, 2, 17, 0);
                Game.drawMultilineText(Game.format(Game.getText(detailId), new String[] {"" + Game.leaguePosition()}),
                        242, 59, 250, 12, 18, 0, -1, false, true);
                int rowOffset = 0 + (20 + wideOffset);
                Game.drawString(Game.graphics, Game.getText(1882), 124, 264 + rowOffset - 165, 2, 17, 0);
                int rankId = Game.rankTextId(1);
                Game.drawString(Game.graphics, Game.getText(rankId), 242, 264 + rowOffset - 165, 2, 18, 0);
                rowOffset += 20;
                Game.drawString(Game.graphics, Game.getText(228), 124, 264 + rowOffset - 165 + 35, 2, 17, 0);
                int cupRankId = Game.rankTextId(2);
                Game.drawString(Game.graphics, Game.getText(cupRankId), 242, 264 + rowOffset - 165 + 35, 2, 18, 0);
            } else
            {
                Game.drawString(Game.graphics, Game.getText(599), 215, 39, 2, 18, 0);
                Game.drawString(Game.graphics, Game.getText(1947), 124, 99, 2, 17, 0);
                Game.drawString(Game.graphics, "+" + Career.formatCash(Game.prizeMoney[clampedStage], false), 242, 99, 2, 18, 5);
                Game.uiSprites.drawModule(Game.graphics, 85, 292, 104, 0, 0, 0);
                if (Game.seasonResult >= 2)
                {
                    lineY = 0 + (20 + wideOffset);
                    Game.drawString(Game.graphics, Game.getText(1948), 124, 264 + lineY - 165, 2, 17, 0);
                    Game.drawString(Game.graphics, "+" + Career.formatCash(Game.promotionBonus[clampedStage - 1], false), 242, 264 + lineY - 165, 2, 18, 5);
                    Game.uiSprites.drawModule(Game.graphics, 85, 292, 264 + lineY - 165 + 5, 0, 0, 0);
                }
                if (Game.seasonResult == 4)
                {
                    lineY += 20;
                    Game.drawString(Game.graphics, Game.getText(1949), 124, 264 + lineY - 165, 2, 17, 0);
                    Game.drawString(Game.graphics, "+" + Career.formatCash(Game.titleBonus[clampedStage - 1], false), 242, 264 + lineY - 165, 2, 18, 5);
                    Game.uiSprites.drawModule(Game.graphics, 85, 292, 264 + lineY - 165 + 5, 0, 0, 0);
                }
            }
            Game.drawBottomBar(Game.getText(0), 0, 224, 320, 16, 2132310789);
            Game.softkeys.SpriteSheet.drawFrame(Game.graphics, 12, 0, 19, 240, 0, 0);
            Renderer.flush();
            return;
        }

        case 15002:
        {
            Game.graphics.setClip(0, 0, 320, 240);
            Screens.clearContent();
            Game.drawHeader(0, 0, 108, 60, 26);
            Game.drawString(Game.graphics, Game.getText(1915), Game.titleX, Game.titleY, 0, 17, 0);
            Game.graphics.setColor(4473924);
            Game.graphics.drawRect(81, 41, 161, 161);
            Game.graphics.setColor(16777215);
            Game.graphics.fillRect(82, 42, 160, 160);
            Game.graphics.setColor(7397408);
            Game.graphics.fillRect(82, 74, 160, 6);
            Game.graphics.setColor(5812248);
            Game.graphics.fillRect(82, 77, 160, 6);
            if (Career.resultType() != 0 && Game.resultView == 1)
            {
                int bonus = Career.resultType() == 1 ? Game.winBonus[Career.stageIndex()] : Game.cupBonus[Career.stageIndex()];
                Game.drawString(Game.graphics, "+" + Career.formatCash(bonus, false), 87, 93, 2, 17, 5);
                Game.uiSprites.drawModule(Game.graphics, 85, 137, 100, 0, 0, 0);
            }
            Game.drawString(Game.graphics, Game.teamNames[0], 170, 58, 1, 17, 0);
            GameHelper.drawLogo(Game.graphics, Game.selectedTeams[0], 90, 50);
            if (Game.resultView == 1)
                Career.drawWinView();
            else
                Career.drawLossView();
            Game.drawBottomBar(Game.getText(0), 0, 224, 320, 16, 2132310789);
            Game.softkeys.SpriteSheet.drawFrame(Game.graphics, 12, 0, 19, 240, 0, 0);
            Renderer.flush();
            return;
        }

        case 15003:
        case 15004:
            Screens.clearContent();
            updateNameEntry();
            return;

        case 15005:
            Screens.clearContent();
            Game.graphics.setColor(Game.headerColor);
            Game.graphics.fillRect(0, 0, 320, 20);
            Game.drawHeader(0, 0, 108, 60, 26);
            Game.drawString(Game.graphics, Game.getText(1934), Game.titleX, Game.titleY, 0, 17, 0);
            Game.graphics.setColor(13684944);
            Game.graphics.fillRect(15, 43, 290, 9);
            Game.graphics.setColor(13684944);
            Game.graphics.fillRect(15, 52, 290, 9);
            Game.graphics.setColor(-1);
            Game.graphics.fillRect(15, 61, 290, 150);
            Game.graphics.setColor(13684944);
            Game.graphics.fillRect(15, 111, 290, 50);
            Game.drawString(Game.graphics, Game.getText(1935), 160, 52, 1, 18, 0);
            GameHelper.drawLogo(Game.graphics, Game.selectedTeams[0], 39, 69);
            Game.uiSprites.drawModule(Game.graphics, Game.selection == 0 ? 8 : 7, 180, 65, 0, 0, 0);
            GameState.Sprites.SpriteSheet.drawModule(Game.graphics, 278, 265, 69, 0, 0, 0);
            Game.drawString(Game.graphics, Game.getText(1927), 220, 78, 1, 18, 0);
            Game.drawString(Game.graphics, Game.getText(1932), 20, 118, 1, 17, 0);
            Game.drawString(Game.graphics, Game.myTeamName, 20, 138, 1, 17, 0);
            Game.uiSprites.drawModule(Game.graphics, Game.selection == 1 ? 8 : 7, 180, 115, 0, 0, 0);
            GameState.Sprites.SpriteSheet.drawModule(Game.graphics, 278, 265, 119, 0, 0, 0);
            Game.drawString(Game.graphics, Game.getText(1927), 220, 128, 1, 18, 0);
            Game.drawString(Game.graphics, Game.getText(1933), 20, 168, 1, 17, 0);
            Game.drawString(Game.graphics, Game.managerName, 20, 188, 1, 17, 0);
            Game.uiSprites.drawModule(Game.graphics, Game.selection == 2 ? 8 : 7, 180, 165, 0, 0, 0);
            GameState.Sprites.SpriteSheet.drawModule(Game.graphics, 278, 265, 169, 0, 0, 0);
            Game.drawString(Game.graphics, Game.getText(1927), 220, 178, 1, 18, 0);
            Game.drawBottomBar(Game.getText(0), 0, 224, 320, 16, 2132310789);
            Game.softkeys.SpriteSheet.drawFrame(Game.graphics, 12, 0, 19, 240, 0, 0);
            Game.softkeys.SpriteSheet.drawFrame(Game.graphics, 2, 0, 160, 240, 0, 0);
            Game.softkeys.SpriteSheet.drawFrame(Game.graphics, 1, 0, 320, 240, 0, 0);
            Renderer.flush();
            return;

        case 15006:
        {
            Screens.clearContent();
            Game.graphics.setColor(Game.headerColor);
            Game.graphics.fillRect(0, 0, 320, 20);
            Game.drawHeader(0, 0, 108, 60, 26);
            Game.drawString(Game.graphics, Game.getText(1934), Game.titleX, Game.titleY, 0, 17, 0);
            Game.graphics.setColor(268435455);
            Game.graphics.fillRect(57, 80, 206, 113);
            int offsetY = 0;
            int offsetX = 0;
            for (int k = 0; k < Game.logoChoices.length; k++)
            {
                if (k % 6 == 0 && k != 0)
                {
                    offsetY += 30;
                    offsetX = 0;
                }
                GameHelper.drawLogo(Game.graphics, Game.logoChoices[k], 62 + offsetX, 85 + offsetY);
                if (k == Game.selection)
                {
                    int frames = GameState.Sprites.SpriteSheet.frameCount(37);
                    GameState.Sprites.SpriteSheet.drawFrame(Game.graphics, 37, Game.frameCounter % frames, 58 + offsetX, 80 + offsetY, 0, 0);
                }
                offsetX += 35;
            }
            Game.drawBottomBar(Game.getText(0), 0, 224, 320, 16, 2132310789);
            Game.softkeys.SpriteSheet.drawFrame(Game.graphics, 1, 0, 320, 240, 0, 0);
            Game.softkeys.SpriteSheet.drawFrame(Game.graphics, 2, 0, 160, 240, 0, 0);
            Renderer.flush();
            return;
        }

        default:
            drawScreenMore(screen);
            break;
        }
    }

    private static void drawScreenMore(int screen)
    {
        switch (screen)
        {
        case 1:
        {
            if (Game.redraw)
            {
                Screens.drawBackground(true, false);
                Game.graphics.setClip(0, 0, 320, 240);
                Screens.clearContent();
            }
            Screens.drawTitle(Game.getText(52), true, true);
            Game.menu = Game.menuPlay;
            Career.drawMenu(Game.graphics, 160, 80, Game.scrollOffset + 4 > Game.menu.length ? Game.menu.length : Game.scrollOffset + 4, Game.selection, Game.menu, 5);
            if (4 < Game.menu.length)
                Game.drawMenuScrollbar();
            Game.redraw = false;
            int hintId = 699 + Game.selection;
            if (Game.selection == 1)
                hintId = 700;
            else if (Game.selection == 2)
                hintId = 701;
            Game.drawBottomBar(Game.getText(hintId) + " - " + Game.getText(39), 0, 224, 320, 16, 2132310789);
            Screens.drawTitle(Game.getText(1821), true, true);
            Renderer.flush();
            return;
        }

        case 4:
            if (Game.redraw)
            {
                Screens.drawBackground(true, false);
                Game.graphics.setClip(0, 0, 320, 240);
                Screens.clearContent();
            }
            Screens.drawTitle(Game.getText(52), true, true);
            Renderer.flush();
            return;

        case 101:
        {
            if (Game.saveState != 0)
                Game.saveState = 0;
            if (Game.hasPendingSave())
                Game.writePendingSave();
            if (!SoundPlayer.isPlaying(0) && Game.soundEnabled && !SoundPlayer.isPlaying(0) && !Game.musicStarted)
            {
                GameHelper.playSound(0);
                Game.musicStarted = true;
            }
            Game.nextScreen = 101;
            if (Game.videoDone)
            {
                Game.videoDone = false;
                Game.videoPlaying = false;
                Cutscene.stop();
            }
            if (Game.frameCounter == 1 && Game.showIntro)
            {
                Game.introShown = false;
                if (Game.introStep != 8 && Game.introDone)
                    Game.showIntro = false;
            }
            if (Game.redraw)
            {
                Screens.drawBackground(true, false);
                if (!Game.paused)
                {
                    Game.graphics.setClip(0, 0, 320, 240);
                    Screens.clearContent();
                    Game.graphics.setColor(16777215);
                    Game.graphics.setColor(16777215);
                    Game.graphics.fillRect(4, 37, 107, 50);
                    Game.graphics.fillRect(4, 90, 97, 35);
                    Game.graphics.fillRect(132, 37, 79, 88);
                    Game.graphics.fillRect(242, 37, 75, 88);
                    Game.graphics.fillRect(109, 128, 80, 85);
                    Game.graphics.fillRect(4, 128, 85, 41);
                    Game.graphics.fillRect(219, 128, 98, 41);
                    Game.graphics.fillRect(4, 172, 76, 41);
                    Game.graphics.setColor(16271434);
                    Game.graphics.fillRect(209, 172, 108, 41);
                    if (Game.selection == 0 && Game.menuColumn == 0)
                    {
                        Game.mainMenuSprites.drawModule(Game.graphics, 39, 7, 40, 0, 0, 0);
                        Game.drawString(Game.graphics, Game.getText(51), 10, 50, 1, 17, 1);
                    } else
                    {
                        Game.mainMenuSprites.drawModule(Game.graphics, 2, 7, 40, 0, 0, 0);
                        Game.drawString(Game.graphics, Game.getText(51), 10, 50, 1, 17, 0);
                    }
                    Game.drawTextBlock(Game.getText(1871), 10, 70, 230, 9, 2, 17, 10, -1);
                    if (Game.selection != 0 && Game.selection != 1 || Game.menuColumn != 1)
                    {
                        Game.mainMenuSprites.drawModule(Game.graphics, 5, 118, 40, 0, 0, 0);
                        Game.drawString(Game.graphics, Game.getText(71), 131, 50, 1, 17, 0);
                    } else
                    {
                        Game.mainMenuSprites.drawModule(Game.graphics, 40, 118, 40, 0, 0, 0);
                        Game.drawString(Game.graphics, Game.getText(71), 133, 50, 1, 17, 1);
                    }
                    Game.drawTextBlock(Game.getText(1874), 131, 70, 230, 9, 2, 17, 10, -1);
                    if (Game.selection == 1 && Game.menuColumn == 0)
                    {
                        Game.mainMenuSprites.drawModule(Game.graphics, 47, 9, 93, 0, 0, 0);
                        Game.drawString(Game.graphics, Game.getText(50), 10, 103, 1, 17, 1);
                    } else
                    {
                        Game.mainMenuSprites.drawModule(Game.graphics, 1, 9, 93, 0, 0, 0);
                        Game.drawString(Game.graphics, Game.getText(50), 10, 103, 1, 17, 0);
                    }
                    for (int side = 0; side < Game.selectedTeams.length; side++)
                    {
                        if (Game.selectedTeams[0] != Game.teamBySlot(Game.defaultTeamSlot) || Game.selectedTeams[0] == -1 || Game.selectedTeams[1] == -1 || Game.selectedTeams[0] == Game.selectedTeams[1])
                        {
                            Game.selectedTeams[0] = Game.teamBySlot(Game.defaultTeamSlot);
                            Game.selectedTeams[1] = Logic.random(21, 40);
                        }
                        GameHelper.drawLogo(Game.graphics, Game.selectedTeams[side], side == 0 ? 32 : 82, 110);
                        Game.drawString(Game.graphics, Game.shortNames[Game.selectedTeams[side]], side == 0 ? 18 : 68, 112, 2, 2, 0);
                    }
                    if (Game.selection != 0 && Game.selection != 1 || Game.menuColumn != 2)
                    {
                        Game.mainMenuSprites.drawModule(Game.graphics, 0, 197, 40, 0, 0, 0);
                        Game.drawString(Game.graphics, Game.getText(1876), 241, 50, 1, 17, 0);
                    } else
                    {
                        Game.mainMenuSprites.drawModule(Game.graphics, 38, 197, 40, 0, 0, 0);
                        Game.drawString(Game.graphics, Game.getText(1876), 241, 50, 1, 17, 1);
                    }
                    Game.drawTextBlock(Game.getText(1870), 241, 70, 320, 9, 2, 17, 10, -1);
                    if (Game.selection != 2 && Game.selection != 3 || Game.menuColumn != 1)
                    {
                        Game.mainMenuSprites.drawModule(Game.graphics, 6, 116, 133, 0, 0, 0);
                        Game.drawString(Game.graphics, Game.getText(1953), 108, 143, 1, 17, 0);
                    } else
                    {
                        Game.mainMenuSprites.drawModule(Game.graphics, 41, 116, 133, 0, 0, 0);
                        Game.drawString(Game.graphics, Game.getText(1953), 108, 143, 1, 17, 1);
                    }
                    if (Game.selection == 2 && Game.menuColumn == 0)
                    {
                        Game.mainMenuSprites.drawModule(Game.graphics, 42, 5, 133, 0, 0, 0);
                        Game.drawString(Game.graphics, Game.getText(1822).toUpperCase(), 8, 140, 1, 17, 1);
                    } else
                    {
                        Game.mainMenuSprites.drawModule(Game.graphics, 3, 5, 133, 0, 0, 0);
                        Game.drawString(Game.graphics, Game.getText(1822).toUpperCase(), 8, 140, 1, 17, 0);
                    }
                    if (Game.selection == 2 && Game.menuColumn == 2)
                    {
                        Game.mainMenuSprites.drawModule(Game.graphics, 43, 227, 133, 0, 0, 0);
                        Game.drawString(Game.graphics, Game.getText(1954).toUpperCase(), 233, 141, 1, 17, 1);
                    } else
                    {
                        Game.mainMenuSprites.drawModule(Game.graphics, 4, 227, 133, 0, 0, 0);
                        Game.drawString(Game.graphics, Game.getText(1954).toUpperCase(), 233, 141, 1, 17, 0);
                    }
                    if (Game.selection == 3 && Game.menuColumn == 0)
                    {
                        Game.mainMenuSprites.drawModule(Game.graphics, 44, 5, 178, 0, 0, 0);
                        Game.drawString(Game.graphics, Game.getText(57), 8, 183, 1, 17, 1);
                    } else
                    {
                        Game.mainMenuSprites.drawModule(Game.graphics, 8, 5, 178, 0, 0, 0);
                        Game.drawString(Game.graphics, Game.getText(57), 8, 183, 1, 17, 0);
                    }
                    if (Game.selection == 3 && Game.menuColumn == 2)
                    {
                        Game.mainMenuSprites.drawModule(Game.graphics, 46, 226, 178, 0, 0, 0);
                        Game.mainMenuSprites.drawModule(Game.graphics, 48, 289, 196, 0, 0, 0);
                        Game.drawString(Game.graphics, Game.getText(53), 207, 183, 1, 17, 1);
                    } else
                    {
                        Game.mainMenuSprites.drawModule(Game.graphics, 45, 226, 178, 0, 0, 0);
                        Game.mainMenuSprites.drawModule(Game.graphics, 48, 289, 196, 0, 0, 0);
                        Game.drawString(Game.graphics, Game.getText(53), 207, 183, 1, 17, 0);
                    }
                    boolean newContent = false;
                    if (Game.hasNewContent(true))
                        newContent = true;
                    if (newContent)
                        Game.graphics.setColor(-65536);
                    if (Game.noticePending)
                        Game.showNotice(Game.notice);
                }
            } else
            {
                Game.graphics.setClip(160, 140, 160, 84);
                Screens.clearContent();
            }
            Game.menuItemCount = 0;
            Game.menu = Game.menuMain;
            for (int k = 0; k < Game.menu.length; k++)
            {
                if (Game.extraUnlocked || k != 6)
                    Game.menuItemCount++;
            }
            Game.drawBottomBar(Game.getText(0), 0, 224, 320, 16, 2132310789);
            if (Game.redraw)
            {
                Game.redraw = false;
                Screens.drawTitle(Game.getText(0), true, true);
            }
            Renderer.flush();
            return;
        }

        case 125:
        {
            int row = 0;
            int start = Game.listStart;
            int end = Game.selection;
            Game.graphics.setClip(0, 0, 320, 240);
            if (Game.redraw)
            {
                Screens.drawBackground(true, false);
                Screens.clearContent();
                GameState.Sprites.SpriteSheet.drawModule(Game.graphics, 3, -10, 28, 0, 0, 0);
                GameState.Sprites.SpriteSheet.drawModule(Game.graphics, 2, 102, 28, 0, 0, 0);
                GameState.Sprites.SpriteSheet.drawModule(Game.graphics, 3, 214, 28, 0, 0, 0);
                Game.drawString(Game.graphics, Game.getText(384), 160, 33, 1, 2, 0);
                Game.drawString(Game.graphics, Game.getText(385), 240, 33, 1, 1, 8);
                Game.drawString(Game.graphics, Game.getText(1827), 80, 33, 1, 4, 8);
                Game.softkeys.SpriteSheet.drawFrame(Game.graphics, 19, 0, 15, 47, 0, 0);
                Game.softkeys.SpriteSheet.drawFrame(Game.graphics, 18, 0, 305, 46, 0, 0);
                for (int k = start; k < end; k++)
                {
                    boolean locked = Game.unlockFlags[k * 3] != 1;
                    int rowIndex = row;
                    int item;
                    if ((k > 3 & k < 12))
                        item = k + 3;
                    else
                        item = k;
                    int textId;
                    if (k == 13)
                        textId = 60;
                    else if (k == 12)
                        textId = 61;
                    else if (item > 6)
                        textId = 985 + (item - 7);
                    else
                        textId = 73 + item;
                    Game.fillRowBox(15, 67 + rowIndex * 34, 290, 34, 16777215, true, 13684944, false);
                    if (item > 6 && k >= 4 && k <= 11)
                    {
                        String label = Game.getText(textId);
                        Game.drawString(Game.graphics, label, 85, 67 + rowIndex * 34 + 17, 1, 17, 0);
                    }
                    Game.drawString(Game.graphics, Game.getText(textId), 85, 67 + rowIndex * 34 + 17, 1, 17, 0);
                    if (locked)
                    {
                        Game.fillAlphaRect(16, 67 + rowIndex * 34 + 1, 290, 32, 1358954495, false);
                        Game.fillAlphaRect(16, 67 + rowIndex * 34 + 1, 33, 32, -8353656, false);
                    } else
                    {
                        Game.fillAlphaRect(16, 67 + rowIndex * 34 + 1, 290, 32, -1442732800, false);
                    }
                    Game.checkSprites.drawFrame(Game.graphics, 0 + (Game.selection + row - 4), 0, 42, 67 + rowIndex * 34 + 26, 0, locked ? 0 : 1);
                    row++;
                }
                Game.drawArrows(160, 202, 0, 5);
                Game.drawArrows(160, 62, 0, 4);
            }
            Game.listTop = 67;
            Career.drawHint(Game.getText(1940));
            if (Game.redraw)
            {
                Game.redraw = false;
                Screens.drawTitle(Game.getText(384), true, false);
            }
            if (Game.isKeyPressed(1) || Game.isKeyPressed(16))
            {
                Game.redraw = true;
                if (Game.isKeyPressed(1))
                {
                    Game.selection--;
                    if (Game.listStart > 0)
                        Game.listStart--;
                    if (Game.selection < 4)
                    {
                        Game.selection = Game.settingsItems.length - 1;
                        Game.listStart = Game.selection - 4;
                    }
                } else if (Game.isKeyPressed(16))
                {
                    Game.selection++;
                    Game.listStart++;
                    if (Game.selection >= Game.settingsItems.length)
                    {
                        Game.selection = 4;
                        Game.listStart = 0;
                    }
                }
            }
            Game.softkeys.SpriteSheet.drawFrame(Game.graphics, 2, 0, 160, 240, 0, 0);
            Renderer.flush();
            break;
        }

        case 137:
            if (Game.redraw)
            {
                Screens.drawBackground(true, false);
                Game.graphics.setClip(0, 0, 320, 240);
                Screens.clearContent();
            }
            Game.menu = Game.menuOptions;
            Career.drawMenu(Game.graphics, 160, 59, Game.scrollOffset + 4 > Game.menu.length ? Game.menu.length : Game.scrollOffset + 4, Game.selection, Game.menu, 5);
            if (4 < Game.menu.length)
                Game.drawMenuScrollbar();
            Game.redraw = false;
            Game.drawBottomBar(Game.getText(39), 0, 224, 320, 16, 2132310789);
            Screens.drawTitle(Game.getText(55), true, true);
            Renderer.flush();
            return;

        case 191:
            if (Game.videoDone)
            {
                Game.videoDone = false;
                Game.videoPlaying = false;
                Cutscene.stop();
            }
            if (Game.frameCounter == 1 && Game.showIntro)
            {
                Game.introShown = false;
                if (Game.introDone)
                    Game.showIntro = false;
            }
            if (Game.redraw)
            {
                Screens.drawBackground(true, false);
                if (!Game.paused)
                {
                    Game.graphics.setClip(0, 0, 320, 240);
                    Screens.clearContent();
                }
            } else
            {
                Game.graphics.setClip(160, 140, 160, 84);
                Screens.clearContent();
            }
            Game.menu = Game.menuQuick;
            Career.drawMenu(Game.graphics, 172, -5, Game.menu.length, Game.selection, Game.menu, 0);
            Game.drawBottomBar(Game.getText(0), 0, 224, 320, 16, 2132310789);
            if (Game.redraw)
            {
                Game.redraw = false;
                Screens.drawTitle(Game.getText(0), true, true);
            }
            Renderer.flush();
            return;

        case 350:
        {
            if (Game.redraw)
            {
                Screens.drawBackground(true, false);
                Screens.clearContent();
            }
            Game.fillBox(0, 80, 320, 23, 7637907, true, 7637907);
            String title = GameHelper.truncate(Game.getText(131), 272);
            Game.drawString(Game.graphics, title, 160, 91, 2, 18, 9);
            String hint = Game.getText(1817);
            int lineCount = Logic.lineCount(hint);
            Game.fillBox(60, 168 - (lineCount * 9 >> 1) - 20, 200, lineCount * 9 + 60, 14016228, true, 3223857);
            Game.drawMultilineText(hint, 160, 168 - (lineCount * 9 >> 1), 380, 12, 18, 0, -1, false, true);
            Game.softkeys.SpriteSheet.drawFrame(Game.graphics, 7, 0, 105, 190, 0, 0);
            Logic.drawLines(Game.getText(1814), 130, 178, 9, 1, 1, 5, -1);
            Game.softkeys.SpriteSheet.drawFrame(Game.graphics, 6, 0, 111, 210, 0, 0);
            Logic.drawLines(Game.getText(1815), 130, 198, 9, 1, 1, 5, -1);
            Game.fillBox(0, 105, 320, 27, 7637907, true, 7637907);
            Screens.fillPanel(80, 107, 160, 23, 14016228, false);
            GameHelper.drawTextField(Game.nameBuffer.toString(), Game.cursor, 160, 118, 2, 0, 18);
            Career.drawHint(Game.getText(1817));
            if (Game.redraw)
            {
                Screens.drawTitle(Game.getText(101), true, false);
                Game.redraw = false;
            }
            if (!updateDialog() && !updateTitleBanner())
            {
                GameHelper.updateKeyboard();
                Renderer.flush();
                return;
            }
            break;
        }

        case 352:
        {
            if (Game.redraw)
            {
                Screens.drawBackground(true, false);
                Screens.clearContent();
            }
            Game.fillBox(-1, 52, 322, 167, 16777215, true, 7637907);
            Game.fillBox(0, 30, 320, 22, 7637907, true, 7637907);
            Game.drawString(Game.graphics, Game.nameBuffer.toString(), 160, 38, 1, 2, 1);
            GameHelper.drawLogo(Game.graphics, Game.selectedTeams[0], 70, 58);
            Game.drawString(Game.graphics, Game.teamNames[0], 81, 88, 1, 18, 1);
            String value = "";
            for (int row = 0; row < 5; row++)
            {
                int rowY = 100 + row * 23;
                switch (row)
                {
                case 0:
                    value = Game.getText(138 + Game.careerData[25]);
                    break;
                case 1:
                    value = Game.getText(141 + Game.careerData[26]);
                    break;
                case 2:
                    value = Game.getText(144 + Game.careerData[27]);
                    break;
                case 3:
                    value = Game.getText(148 + Game.careerData[28]);
                    break;
                case 4:
                    value = Game.getText(151 + Game.careerData[29]);
                    break;
                default:
                    break;
                }
                int textY = rowY + (Game.fontHeights[1] / 2 + 0 - 3);
                if (row % 2 == 0)
                    Game.fillBox(-1, textY - 5, 322, 25, 13684944, false, 13684944);
                else
                    Game.fillBox(-1, textY - 5, 322, 25, 16777215, false, 13684944);
                if (row == Game.selection)
                    Game.drawArrows(223, textY - 1, 86, 0);
                Game.drawString(Game.graphics, value, 224, textY, 1, 2, row == Game.selection ? 7 : 0);
                Game.drawString(Game.graphics, Game.getText(133 + row), 20, textY, 1, 1, 0);
            }
            Game.faceSprites.drawPortrait(Game.graphics, 0, 190, 70, 0);
            Game.graphics.setClip(0, 0, 320, 240);
            GameState.PlayerPreview.visible = true;
            GameState.PlayerPreview.update();
            GameState.PlayerPreview.load(290, false);
            GameState.PlayerPreview.SpriteSheet.drawAnimation(Game.graphics, 225, 85, GameState.PlayerPreview.flipX, GameState.PlayerPreview.flipY, GameState.PlayerPreview.animationId, GameState.animFrame);
            String hint = Game.getText(38);
            if (Game.selection == 0)
                hint = Game.getText(717) + " - " + hint;
            Career.drawHint(hint);
            if (Game.redraw)
            {
                Screens.drawTitle(Game.getText(167), true, true);
                Game.redraw = false;
            }
            Renderer.flush();
            return;
        }

        case 353:
        case 358:
            if (Game.redraw)
            {
                Screens.drawBackground(true, false);
                Screens.clearContent();
            }
            Career.drawResults();
            if (Game.redraw)
            {
                Screens.drawTitle(Game.getText(161), Game.previousScreen == 359, Game.previousScreen != 359);
                Game.redraw = false;
            }
            Renderer.flush();
            return;

        case 356:
            if (Game.redraw)
            {
                Screens.drawBackground(true, false);
                Screens.clearContent();
            }
            Career.drawStandings();
            Career.drawHint(Game.getText(720));
            if (Game.redraw)
            {
                Game.softkeys.SpriteSheet.drawFrame(Game.graphics, 12, 0, 19, 240, 0, 0);
                Game.softkeys.SpriteSheet.drawFrame(Game.graphics, 2, 0, 160, 240, 0, 0);
                Screens.drawTitle(Game.getText(164), true, false);
                Game.redraw = false;
            }
            if (!updateDialog() && !updateTitleBanner())
            {
                Renderer.flush();
                return;
            }
            break;

        case 369:
            updateTitleBanner();
            return;

        case 1101:
        case 1102:
        {
            if (Game.redraw)
            {
                Screens.drawBackground(true, false);
                Game.graphics.setClip(0, 0, 320, 240);
                Screens.clearContent();
            }
            Game.menu = Game.menuExtras;
            String title = Game.getText(52);
            if (screen == 1102)
            {
                Game.menu = Game.menuPlay;
                title = Game.getText(62);
            }
            Career.drawMenu(Game.graphics, 160, 90, Game.menu.length, Game.selection, Game.menu, 5);
            if (4 < Game.menu.length)
                Game.drawMenuScrollbar();
            Game.redraw = false;
            Game.drawBottomBar(Game.getText(screen == 1102 ? 699 + Game.selection : 708), 0, 224, 320, 16, 2132310789);
            Screens.drawTitle(title, true, true);
            Renderer.flush();
            return;
        }

        default:
            break;
        }
    }

    public static void drawMessage(Graphics graphics, String text, boolean rightSoftkey, boolean leftSoftkey)
    {
        Game.leftSoftkey = leftSoftkey;
        Game.rightSoftkey = rightSoftkey;
        String title = text.trim();
        Logic.textWidth(title, 0);
        if (Game.currentScreen == 124)
        {
            if (Game.paused)
            {
                Screens.fillPanel(15, 82, 290, 75, 16777215, true);
                int lineCount = Logic.lineCount(title);
                Game.drawTextBlock(title, 160, 119 - Game.fontHeights[2] * lineCount, 297, 10, 1, 2, 0, -1);
            }
        } else if (Game.currentScreen != 124 && Game.currentScreen != 101 && Game.currentScreen != 191)
        {
            graphics.setColor(Game.headerColor);
            graphics.fillRect(0, 0, 320, 20);
            Game.drawHeader(0, 0, 108, 60, 26);
            if (Game.currentScreen == 371 || Game.currentScreen == 356 || Game.currentScreen == 147 || Game.currentScreen == 301 && Game.gameMode == 10 || Game.currentScreen == 354)
            {
                GameState.Sprites.SpriteSheet.drawModule(graphics, 2, 220, 0, 0, 0, 0);
                if (Game.currentScreen != 147)
                {
                    if (Game.gameMode == 10)
                    {
                        if (Game.funds > 1000)
                            Game.drawString(graphics, "" + Game.funds / 1000 + "k", 310, 10, 1, 20, 6);
                        else
                            Game.drawString(graphics, "" + Game.funds, 310, 10, 1, 20, 6);
                        Game.uiSprites.drawModule(graphics, 85, 245, 17, 0, 0, 0);
                    } else
                    {
                        if (Game.cash > 1000)
                            Game.drawString(graphics, "" + Game.cash / 1000 + " k", 310, 10, 1, 20, 6);
                        else
                            Game.drawString(graphics, "" + Game.cash, 310, 10, 1, 20, 6);
                        GameState.Sprites.SpriteSheet.drawModule(graphics, 96, 245, 17, 0, 0, 0);
                    }
                } else
                {
                    Game.drawString(graphics, "" + Game.rewardPoints, 310, 10, 1, 20, 6);
                    Game.uiSprites.drawModule(graphics, 116, 232, 10, 0, 0, 0);
                }
            }
            if (Game.currentScreen != 101 && Game.currentScreen != 191)
                GameState.Sprites.SpriteSheet.drawFrame(graphics, 172, 0, -16, 0, 0, 0);
            if (Game.currentScreen == 121)
                Game.drawString(graphics, Game.getText(57), Game.titleX, Game.titleY + 0, 0, 17, 0);
            else if (Game.currentScreen != 125 && Game.currentScreen != 702 && Game.currentScreen != 147)
                Game.drawString(graphics, title, Game.titleX, Game.titleY + 0, 0, 17, 0);
            else
                Game.drawString(graphics, Game.getText(599), Game.titleX, Game.titleY + 0, 0, 17, 0);
            boolean friendlyTabs = Game.hasTab(Game.currentScreen, 0) && !Game.paused && Game.gameMode == 1 && Game.controlScheme != 6 && !Game.menuLocked;
            boolean leagueTabs = Game.hasTab(Game.currentScreen, 1) && !Game.paused && Game.gameMode == 0 && Game.controlScheme != 6 && !Game.menuLocked;
            boolean cupTabs = Game.hasTab(Game.currentScreen, 2) && !Game.paused && Game.gameMode == 2 && Game.controlScheme != 6 && !Game.menuLocked;
            boolean replayTabs = Game.hasTab(Game.currentScreen, 3) && Game.multiplayer && Game.replayMode;
            boolean careerTabs = Game.hasTab(Game.currentScreen, 4) && !Game.paused && Game.gameMode == 7 && Game.controlScheme != 6 && !Game.menuLocked;
            if (friendlyTabs)
            {
                Game.drawTabs(3, 1, Game.tabsFriendly, 0, 10, Game.tabLabelsFriendly, Game.tabColors);
            } else if (leagueTabs)
            {
                if (replayTabs)
                    Game.drawTabs(2, 1, Game.tabsReplay, 3, 10, Game.tabLabelsReplay, Game.tabColorsReplay);
                else
                    Game.drawTabs(3, 1, Game.tabsLeague, 1, 10, Game.tabLabelsLeague, Game.tabColors);
            } else if (cupTabs)
            {
                Game.drawTabs(3, 1, Game.tabsCup, 2, 10, Game.tabLabelsCup, Game.tabColors);
            } else if (careerTabs)
            {
                Game.drawTabs(3, 1, Game.tabsCareer, 4, 10, Game.tabLabelsCareer, Game.tabColors);
            }
        }
        if (rightSoftkey)
        {
            int frame = 1;
            if (Game.currentScreen == 101)
                frame = 10;
            Game.softkeys.SpriteSheet.drawFrame(graphics, frame, 0, 320, 240, 0, 0);
        }
        if (leftSoftkey)
            Game.softkeys.SpriteSheet.drawFrame(graphics, 12, 0, 19, 240, 0, 0);
        if (Game.currentScreen == 106 && GameHelper.isMatchOver())
        {
            if (Game.gameMode != 1 && Game.gameMode != 4 && Game.gameMode != 2 && Game.gameMode != 8 && (Game.gameMode != 0 || Game.trainingMode || Game.replayMode || Game.twoPlayer))
            {
                if (Game.gameMode == 10 && !Game.penaltyShootout && Game.matchAborted == 0)
                {
                    Game.rewardTimer = 0;
                    if (GameState.homeTeam.goals > GameState.awayTeam.goals)
                    {
                        int rewardX;
                        if (Game.awayGame)
                            rewardX = 30;
                        else
                            rewardX = 275;
                        Game.drawString(graphics, "+" + Career.formatCash(25, false), rewardX, 210, 2, 2, 5);
                        Game.uiSprites.drawModule(graphics, 85, rewardX + 30, 220, 0, 0, 0);
                        return;
                    }
                    if (GameState.homeTeam.goals == GameState.awayTeam.goals)
                    {
                        Game.drawString(graphics, "+" + Career.formatCash(15, false), 275, 210, 2, 2, 5);
                        Game.uiSprites.drawModule(graphics, 85, 305, 220, 0, 0, 0);
                    }
                }
            } else if (!Game.penaltyShootout && Game.matchAborted == 0)
            {
                Game.rewardTimer = 0;
                if (GameState.homeTeam.goals > GameState.awayTeam.goals)
                    Game.drawString(graphics, "+200", 275, 210, 2, 2, 5);
                else if (GameState.homeTeam.goals == GameState.awayTeam.goals)
                    Game.drawString(graphics, "+100", 275, 210, 2, 2, 5);
                else if (GameState.homeTeam.goals < GameState.awayTeam.goals)
                    Game.drawString(graphics, "+50", 275, 210, 2, 2, 5);
                Game.uiSprites.drawModule(graphics, 116, 305, 210, 0, 0, 0);
                return;
            }
        }
    }

    static void updateScreen()
    {
        Game.redraw = true;
        Game.frameCount++;
        if (Game.transitioning && Game.inputDelay <= 5)
        {
            Game.inputDelay++;
            return;
        }
        if (Game.transitioning)
        {
            Game.transitioning = false;
            Game.inputDelay = 0;
            if ((Game.currentScreen == 22 || Game.currentScreen == 24 || Game.currentScreen == 21 || Game.currentScreen == 25 || Game.currentScreen == 23) && Game.resumePending || Game.trainingMode && Game.resumePending)
            {
                Screens.setMatchState(6);
                Game.resumePending = false;
                return;
            }
        }
        switch (Game.currentScreen)
        {
        case 102:
        case 145:
        {
            Game.activePlayerIndex = -1;
            if (Game.redraw)
            {
                Screens.drawBackground(true, false);
                if (!Game.paused)
                    Game.graphics.setClip(0, 0, 320, 240);
                Screens.clearContent();
            }
            int itemCount = Game.gameMode == 0 ? 7 : 2;
            int visibleCount = Game.gameMode == 0 ? 7 : 2;
            if (Game.gameMode == 6 || Game.gameMode == 7 || Game.gameMode == 8)
            {
                itemCount++;
                visibleCount++;
            }
            if (Game.originScreen == 120)
            {
                itemCount = 2;
                visibleCount = 2;
            }
            if (Game.currentScreen == 145)
                visibleCount = itemCount = Game.menuMatchSettings.length;
            if (Game.gameMode != 6 && Game.gameMode != 7 && Game.gameMode != 8)
                Game.menu = Game.menuMatchOptions;
            else
                Game.menu = Game.menuCareerOptions;
            if (Game.currentScreen == 145)
                Game.menu = Game.menuMatchSettings;
            String[] values;
            if (Game.currentScreen == 145)
            {
                values = new String[4];
                values[0] = Game.getText(Game.skillLevel == 6 ? 445 : 447 + Game.skillLevel);
                values[1] = Game.getText(456 + Game.halfLength);
                values[2] = Game.getText(Game.weather == 3 ? 445 : 462 + Game.weather);
                values[3] = Game.getText(Game.ballType == 0 ? 466 : 467);
            } else
            {
                values = new String[8];
                values[0] = Game.difficultyNames[Game.difficulty] + " " + Game.getText(417);
                values[1] = Game.getText(456 + Game.halfLength);
                values[2] = Game.gameMode != 6 && Game.gameMode != 7 && Game.gameMode != 8 ? Game.getText(473 + Game.matchType) : Game.getText(616 + (Game.autoSave ? 0 : 1));
                values[3] = Game.getText(471 + Game.cameraMode);
                values[4] = Game.getText(468 + Game.cameraZoom);
                values[5] = Game.getText(Game.refereeLevel == 3 ? 445 : 477 + Game.refereeLevel);
                values[6] = Game.getText(616 + (Game.showRadar ? 0 : 1));
                values[7] = Game.weather == 1 ? Game.getText(485) : Game.getText(481 + Game.pitchCondition);
            }
            int top = 103 - (visibleCount + 1) * 15 / 2;
            int start = Game.gameMode == 0 ? Game.settingsOffset : 0;
            for (int row = start; row < visibleCount + start; row++)
            {
                if (Game.redraw || row == Game.selection)
                {
                    int baseY;
                    if (Game.currentScreen == 102)
                        baseY = top + 14 + (row - start) * 24 - 8;
                    else
                        baseY = top + 14 + (row - start) * 24;
                    int rowY = baseY + (Game.fontHeights[1] / 2 + 4);
                    int textOffset = 15;
                    if (Game.currentScreen == 102 && Game.gameMode == 0)
                        textOffset = 6;
                    if (row == 0)
                    {
                        Game.graphics.setColor(13684944);
                        if (Game.currentScreen == 102 && Game.gameMode == 0)
                            Game.graphics.drawRect(0, rowY - -2 - 11, 320, 24 * (visibleCount + start) + 1);
                        else
                            Game.graphics.drawRect(0, rowY - -2 - 1, 320, 24 * (visibleCount + start) + 1);
                        Game.graphics.setColor(16185078);
                    } else if (row % 2 == 0)
                    {
                        Game.graphics.setColor(16185078);
                    } else
                    {
                        Game.graphics.setColor(13684944);
                    }
                    if (Game.currentScreen == 102 && Game.gameMode == 0)
                        Game.graphics.fillRect(0, rowY - -2 - 10, 320, 24);
                    else
                        Game.graphics.fillRect(0, rowY - -2, 320, 24);
                    String label = Game.gameMode == 7 && row == 3 ? Game.getText(1824) : Game.getText(Game.menuItemAt(Game.menu, row));
                    Game.drawString(Game.graphics, label, 55, rowY + textOffset, 2, 17, 0);
                    if (Game.currentScreen == 145)
                    {
                        if (row != 3 && row == Game.selection)
                        {
                            if (Game.currentScreen == 102 && Game.gameMode == 0)
                                Game.drawArrows(193, rowY + 9 - 12, 93, 0);
                            else
                                Game.drawArrows(193, rowY + 9, 93, 0);
                        }
                    } else if (row != 3 && row != 6)
                    {
                        if (row != 7 && row != 8 && row == Game.selection)
                        {
                            if (Game.currentScreen == 102 && Game.gameMode == 0)
                                Game.drawArrows(193, rowY + 9 - 11, 93, 0);
                            else
                                Game.drawArrows(193, rowY + 9, 93, 0);
                        }
                    } else if (row == Game.selection)
                    {
                        Game.drawArrows(193, rowY + 9 - 7, 93, 0);
                    }
                    String value = values[row];
                    if (Game.currentScreen == 145 && (row == 1 || row == 2))
                    {
                        if (row == 1)
                            GameState.WeatherIcons.SpriteSheet.drawFrame(Game.graphics, 1 + Game.weather, 0, 190, rowY - 0 - -1, 0, 0);
                        if (row == 2)
                            GameState.Sprites.SpriteSheet.drawFrame(Game.graphics, 77 + Game.ballType, 0, 198, rowY - -3 - -1, 0, 0);
                    } else if (row != 3 && row != 6)
                    {
                        if (row == 7 && Game.currentScreen == 102)
                            Game.weatherSprites.drawModule(Game.graphics, Game.weather == 1 ? 6 : 2, 193 + Game.iconOffsetX, rowY + Game.iconOffsetY, 0, 0, 0);
                        else
                            Game.drawString(Game.graphics, value, 193, rowY + textOffset, 2, 18, row == Game.selection ? 7 : 4);
                    } else
                    {
                        Game.drawString(Game.graphics, value, 193, rowY + textOffset, 2, 18, 0);
                    }
                }
            }
            int hintId = 680 + Game.selection;
            if ((Game.gameMode == 6 || Game.gameMode == 7 || Game.gameMode == 8) && Game.selection == 2)
                hintId = 714;
            if (Game.currentScreen == 102)
            {
                if (Game.originScreen == 120)
                    Game.drawBottomBar(Game.getText(hintId), 0, 224, 320, 16, 2132310789);
                else
                    Game.drawBottomBar(Game.getText(hintId) + " - " + Game.getText(38), 0, 224, 320, 16, 2132310789);
            } else
            {
                Game.drawBottomBar(Game.getText(689) + " - " + Game.getText(38), 0, 224, 320, 16, 2132310789);
            }
            if (Game.gameMode == 0 && visibleCount < itemCount)
                Game.drawScrollbar(160, top + visibleCount * 24 / 2 + 17, visibleCount * 24 / 2 + 4, 0);
            if (Game.redraw)
            {
                Game.redraw = false;
                if (Game.currentScreen == 145)
                {
                    if (Game.gameMode == 0 && !Game.paused)
                        Screens.drawTitle(Game.getText(51), true, true);
                    else
                        Screens.drawTitle(Game.getText(7), true, true);
                } else
                {
                    if (Game.gameMode == 0 && !Game.paused)
                        Screens.drawTitle(Game.getText(51), true, Game.originScreen != 120);
                    else
                        Screens.drawTitle(Game.getText(2), true, Game.originScreen != 120);
                    if (Game.originScreen == 120)
                        Game.softkeys.SpriteSheet.drawFrame(Game.graphics, 2, 0, 160, 240, 0, 0);
                }
            }
            if (updateDialog())
                return;
            if (Game.currentScreen != 145)
            {
                if (itemCount != 1 && (Game.isKeyPressed(1) || Game.isKeyPressed(16)) && Game.selection == 5 && Game.refereeLevel != 3 && Game.isLocked(Game.refereeLevel + 1 - 1))
                    Game.refereeLevel = 0;
                Game.selection = Career.moveSelection(1, 16, Game.selection, itemCount, true);
                if (Game.selection == 0)
                    Game.difficulty = Game.cycleOption(64, 4, Game.difficulty, 5, false, false);
                if (Game.selection == 1)
                {
                    Game.halfLength = Game.cycleOption(64, 4, Game.halfLength, 6, false, false);
                } else if (Game.selection == 2)
                {
                    if (Game.gameMode != 6 && Game.gameMode != 7 && Game.gameMode != 8)
                        Game.matchType = Game.cycleOption(64, 4, Game.matchType, Game.originScreen == 200 ? 2 : 4, false, false);
                    else if (Game.isKeyPressed(68))
                        Game.autoSave = !Game.autoSave;
                } else if (Game.selection == 3)
                {
                    Game.cameraMode = Game.cycleOption(64, 4, Game.cameraMode, 2, false, false);
                } else if (Game.selection == 4)
                {
                    Game.cameraZoom = Game.cycleOption(64, 4, Game.cameraZoom, 3, false, false);
                } else if (Game.selection == 5)
                {
                    Game.refereeLevel = Game.cycleOption(64, 4, Game.refereeLevel, 3, false, false);
                } else if (Game.selection == 6)
                {
                    if (Game.isKeyPressed(64) || Game.isKeyPressed(4))
                        Game.showRadar = !Game.showRadar;
                } else if (Game.selection == 7)
                {
                    if (Game.weather == 1)
                        Game.pitchCondition = 4;
                    else
                        Game.pitchCondition = Game.cycleOption(64, 4, Game.pitchCondition, 5, false, false);
                }
            }
            Renderer.flush();
            Game.activePlayerIndex = -1;
            return;
        }

        default:
            Logic.updateOtherScreen(Game.currentScreen, Game.frameCount);
            return;
        }
    }
}
