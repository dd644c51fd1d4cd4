import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The 320x240 edition's main class: its canvas, and the state that its screens, menus and match
 * keep in static fields. The edition's files reach it under several names (Game, GameData,
 * Screens, ...), each a class extending this one or the class that holds the member they use.
 */
public class GameState extends AppCanvas {

    // SoundManager

    /** While set, the sound thread holds its requests and keeps slot 0 stopped. */
    static boolean soundSuspended;

    /** Set when a music cue (0, 2 or 3) is requested, cleared once its player has started. */
    static boolean musicStartPending;

    /**
     * The sound thread has stopped the music on a stop request: a start still waiting is void,
     * and the menu music may start again on the next visit.
     */
    static void onSoundStopped() {
        musicStartPending = false;
        musicStarted = false;
    }

    /**
     * Little-endian, as the sound table's count and offsets are stored: readInt({1,2,3,4}, 0) is
     * 0x04030201.
     */
    static int readInt(byte[] data, int offset) {
        return (data[offset + 3] & 0xFF) << 24 | (data[offset + 2] & 0xFF) << 16
            | (data[offset + 1] & 0xFF) << 8 | (data[offset] & 0xFF);
    }

    // MonitorThread

    /** The clock MonitorThread measures against, in milliseconds. */
    static long currentTime;

    /** currentTime when the watched task was last seen active. */
    static long lastTime;

    /** True from the watched task's last activity until timeout has passed since it. */
    static boolean timerActive;

    /** How long, in milliseconds, timerActive outlasts the watched task's last activity. */
    static long timeout;

    // MatchMenuInput

    /** The screen being shown, whose keys the screen's handler reads; StateManager.setState sets it. */
    static int currentState;

    /** The kind of game being played (league, tournament, cup, ...), which picks each screen's flow. */
    static int gameMode;

    /** The competition being played; 5 is played in groups, 9 to 11 can be resumed from the menu. */
    static int competitionType;

    /** The competition type a custom cup is played up to. */
    static int targetCompetitionType;

    /** Set while a competition is under way. */
    static boolean inCompetition;

    /** A custom cup rather than a built-in competition. */
    static boolean customCup;

    /** A challenge is being played rather than a competition. */
    static boolean challengeMode;

    /** The round of the competition reached: -1 before it starts. */
    static int stage;

    /** Rounds counted for competition type 10, cleared when it is left. */
    static int roundCounter;

    /** Matches played, whose parity picks the leg in gameMode 1. */
    static int matchCounter;

    /** Set when the round, and with it the season, is over. */
    static boolean roundFinished;
    static boolean seasonFinished;

    /** Set when the final of a tournament has been reached. */
    static boolean finalReached;

    /** Number of teams in the competition. */
    static int teamCount;

    /** The teams in the competition, by their ids, in table order. */
    static short[] teamOrder;

    /** The player's team's place in teamOrder. */
    static int playerTeamIndex;

    /** Selected places in teamOrder; entry 0 is the player's team. */
    static int[] selectedIndices;

    /** The player's team plays at home in the next match. */
    static boolean playerIsHome;

    /** The side (0 or 1) of the home team and of the away team in the next match. */
    static int homeSide;
    static int awaySide;

    /** The group being played in a group competition, and the last group. */
    static int currentGroup;
    static int lastGroup;

    /** Number of teams in each group. */
    static int[] groupSizes;

    /** Places in teamOrder of the slots that the end of the league stage swaps. */
    static int[] groupSlots;

    /** Competition formats as pairs: the number of teams, then the number of groups. */
    static int[] formatTable;

    /** The pair of formatTable in use. */
    static int formatIndex;

    /** The legs of each tie: 1 for a single-legged competition. */
    static int legCount;

    /** The second leg of a two-legged tie is next. */
    static boolean secondLeg;

    /** The knockout phase has begun. */
    static boolean knockoutPhase;

    /** A playoff is pending, and whether it has begun. */
    static boolean playoffPending;
    static boolean playoffStarted;

    /** The player's team is out of the competition. */
    static boolean eliminated;

    /** The tie being played in a playoff, -1 when none. */
    static int tieIndex;

    /** The goals of both sides in each leg of the playoff ties. */
    static int[] tieScores;

    /** The slot whose team goes on at the end of a stage; 0 ends the competition. */
    static int advanceSlot;

    /** Set when the competition is saved after each round. */
    static boolean autoSave;

    /** Set while a load is in progress. */
    static boolean loading;

    /** A saved competition is to be resumed. */
    static boolean resumePending;

    /** Frames of the transition before the next screen. */
    static int transitionTimer;

    /** The item under the cursor. */
    static int menuIndex;

    /** The first row shown of a list. */
    static int scrollIndex;

    /** The horizontal offset of the screen strip, moved one scrollStep per page. */
    static int scrollOffset;
    static int scrollStep;

    /** Set when scrollOffset has moved, so the strip is drawn again. */
    static boolean scrollChanged;

    /** The page of results shown, and whether the table or the bracket is shown. */
    static int viewIndex;
    static boolean tableView;
    static boolean bracketView;

    /** The rows the bracket moves by, and whether it is moving. */
    static int bracketOffset;
    static boolean bracketAnimating;

    /** Set once the draw has been shown. */
    static boolean drawDone;

    /** The open sub-screen of a results screen, 0 when none. */
    static int subScreen;

    /** The number of entries in each statistics list; entry 0 is the one shown. */
    static int[] statCounts;

    /** The players of the league, three entries each, the first -1 for an empty place. */
    static short[] leaguePlayers;

    /** The list shows the long list rather than the short one. */
    static boolean listView;
    static boolean extendedList;

    /** The squad is being edited, or players transferred. */
    static boolean squadEditing;
    static boolean transferMode;

    /** The history list is shown, and its first row. */
    static boolean historyView;
    static int historyIndex;

    /** The message shown when an action is refused. */
    static String messageText;

    /** Names shown for the two sides; entry 0 is the player's team. */
    static String[] playerNames;

    /** The team records read from /d, loaded on first use. */
    static byte[] dataBuffer;

    /** Sound is on. */
    static boolean soundEnabled;

    /** The code of the last key pressed, e.g. 35 for '#' and 42 for '*'. */
    static int lastKeyCode;

    /** The bits of the keys pressed since the screen last read them (see keyBit). */
    static int keysPressed;

    static boolean isKeyPressed(int keyMask) {
        return (keysPressed & keyMask) != 0;
    }

    /**
     * The bit a key sets in keysPressed: keys 2, 3, 6, 9, 8, 7, 4 and 1 give 1, 2, 4, 8, 16, 32, 64
     * and 128, clockwise from up; 5 and fire give 256, '#' 512, 0 1024, '*' 2048, the right soft
     * key 4096 and the left one 8192; the arrows up, right, down and left give 16384, 32768, 65536
     * and 131072. Any other key gives 0.
     */
    static int keyBit(int keyCode) {
        switch (keyCode) {
            case KEY_NUM2: return 1;
            case KEY_NUM3: return 2;
            case KEY_NUM6: return 4;
            case KEY_NUM9: return 8;
            case KEY_NUM8: return 16;
            case KEY_NUM7: return 32;
            case KEY_NUM4: return 64;
            case KEY_NUM1: return 128;
            case KEY_NUM5:
            case -5: return 256;
            case KEY_POUND: return 512;
            case KEY_NUM0: return 1024;
            case KEY_STAR: return 2048;
            case -7: return 4096;
            case -6: return 8192;
            case -1: return 16384;
            case -4: return 32768;
            case -2: return 65536;
            case -3: return 131072;
            default: return 0;
        }
    }

    protected void keyPressed(int keyCode) {
        lastKeyCode = keyCode;
        keysPressed |= keyBit(keyCode);
        keyMasks[0] |= keyBit(keyCode);
        keyDownAt = System.currentTimeMillis();
    }

    /** The text with this id from the game's text table. */
    static String getText(int id) {
        return GameCanvas.getString(id);
    }

    /** Asks the sound thread to play the track once, when sound is on. */
    static void playSound(int track) {
        if (!soundEnabled) {
            return;
        }
        if (track == 0 || track == 2 || track == 3) {
            musicStartPending = true;
        }
        SoundManager.playTrack(track, 1);
    }

    /**
     * Steps index back on prevKey or on to the next item on nextKey, over count items, wrapping
     * past either end; a move with redraw set has the screen drawn again.
     */
    static int cycleIndex(int prevKey, int nextKey, int index, int count, boolean redraw) {
        if (isKeyPressed(prevKey) || isKeyPressed(nextKey)) {
            index = (isKeyPressed(prevKey) ? index - 1 + count : index + 1) % count;
            if (redraw) {
                GameState.redraw = true;
            }
        }
        return index;
    }

    /** Shows the screen with this id: the screens' key handlers switch on currentState. */
    static void setState(int state) {
        currentState = state;
    }

    // MatchMenuInput: the competition's table, rounds and saves

    /** Points and goal difference of each team, by its place in teamOrder. */
    static int[] tablePoints = new int[40];
    static int[] tableGoalDiff = new int[40];

    /** The ties of the round: places in teamOrder in pairs, home first; roundPairCount in use. */
    static int[] roundPairs = new int[40];
    static int roundPairCount;

    /** The goals of the home and the away side in the player's match. */
    static int[] roundScore = new int[2];

    /** The settings saved in "cl_set"; byte 14 is the sound switch. */
    static byte[] settingBytes = new byte[16];

    /** The best final place (from 1) of the player's team in each competition type, 0 for none. */
    static int[] bestPlaces = new int[16];

    /** A final place better than the best before has been reached and not yet shown. */
    static boolean achievementPending;

    /** Names the player has given teams, by team id; null for none. */
    static String[] customTeamNames = new String[256];

    /** The two bytes at offset, big-endian. */
    static short readShort(byte[] data, int offset) {
        return (short) ((data[offset] & 0xFF) << 8 | data[offset + 1] & 0xFF);
    }

    /** Reads the resource at path into buffer, as far as either goes. */
    static void loadData(String path, byte[] buffer) {
        try {
            java.io.InputStream in = GameState.class.getResourceAsStream(path);
            int done = 0;
            int n;
            while (done < buffer.length && (n = in.read(buffer, done, buffer.length - done)) > 0) {
                done += n;
            }
            in.close();
        } catch (Exception e) {
        }
    }

    /** Writes data as the one record of the store name; with save false reads it back into data. */
    static void saveRecord(boolean save, byte[] data, String name) {
        try {
            javax.microedition.rms.RecordStore records = javax.microedition.rms.RecordStore.openRecordStore(name, true);
            if (save && records.getNumRecords() == 0) {
                records.addRecord(data, 0, data.length);
            } else if (save) {
                records.setRecord(1, data, 0, data.length);
            } else if (records.getNumRecords() > 0) {
                byte[] stored = records.getRecord(1);
                System.arraycopy(stored, 0, data, 0, Math.min(stored.length, data.length));
            }
            records.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /** Saves setting index: the sound switch (14) keeps whether sound is on, any other the value. */
    static void saveSetting(int index, int value) {
        settingBytes[index] = (byte) (index == 14 ? (soundEnabled ? 1 : 0) : value);
        saveRecord(true, settingBytes, "cl_set");
    }

    /**
     * Saves the competition (type, teams, table, round, the player's place) in the store name, or
     * with save false loads it back.
     */
    static void saveSlot(boolean save, String name) {
        byte[] data = new byte[5 + 6 * 40];
        if (save) {
            byte[] head = { (byte) competitionType, (byte) teamCount, (byte) stage, (byte) playerTeamIndex, (byte) currentGroup };
            System.arraycopy(head, 0, data, 0, head.length);
            for (int i = 0; i < teamCount; i++) {
                writeShort(data, 5 + i * 6, teamOrder[i]);
                writeShort(data, 7 + i * 6, tablePoints[i]);
                writeShort(data, 9 + i * 6, tableGoalDiff[i]);
            }
            saveRecord(true, data, name);
            return;
        }
        saveRecord(false, data, name);
        competitionType = data[0];
        teamCount = data[1];
        stage = data[2];
        playerTeamIndex = data[3];
        currentGroup = data[4];
        teamOrder = new short[40];
        for (int i = 0; i < teamCount; i++) {
            teamOrder[i] = readShort(data, 5 + i * 6);
            tablePoints[i] = readShort(data, 7 + i * 6);
            tableGoalDiff[i] = readShort(data, 9 + i * 6);
        }
    }

    /** Stores value as two bytes at offset, big-endian. */
    static void writeShort(byte[] data, int offset, int value) {
        data[offset] = (byte) (value >> 8);
        data[offset + 1] = (byte) value;
    }

    /** Deletes the saved competition of the current type. */
    static void clearCompetition() {
        try {
            javax.microedition.rms.RecordStore.deleteRecordStore("cl_sav" + competitionType);
        } catch (Exception e) {
        }
    }

    /** The name of a team: the text nameId, or the one variant entries after it. */
    static String getTeamName(short nameId, byte variant) {
        return getText(nameId + variant);
    }

    /** The name the player has given the team, or "" for none. */
    static String getCustomTeamName(short teamId) {
        String name = customTeamNames[teamId];
        return name == null ? "" : name;
    }

    /**
     * Pairs the size teams from place first for round (from 0) by the circle method: the last
     * team stays put while the others turn. A second round-robin and every odd round swap home
     * and away.
     */
    static void pairRound(int first, int size, int round) {
        int n = size - 1;
        int r = round % n;
        boolean swap = round >= n != (r % 2 == 1);
        roundPairCount = size / 2;
        for (int i = 0; i < roundPairCount; i++) {
            int a = i == 0 ? n : (r + i) % n;
            int b = (r - i + n) % n;
            roundPairs[i * 2] = first + (swap ? b : a);
            roundPairs[i * 2 + 1] = first + (swap ? a : b);
        }
        for (int i = 0; i < roundPairCount * 2; i++) {
            if (roundPairs[i] == playerTeamIndex) {
                playerIsHome = i % 2 == 0;
                selectedIndices[1] = roundPairs[i ^ 1];
            }
        }
        homeSide = playerIsHome ? 0 : 1;
        awaySide = 1 - homeSide;
    }

    /** Pairs the teams of the league for the round being played (stage). */
    static void prepareLeagueRound() {
        pairRound(0, teamCount, stage);
    }

    /** Pairs the teams of the current group for the round being played (stage). */
    static void prepareGroupRound() {
        int first = 0;
        for (int g = 0; g < currentGroup; g++) {
            first += groupSizes[g];
        }
        pairRound(first, groupSizes[currentGroup], stage);
    }

    /** Plays out the ties of the round: the player's from roundScore, the others with random goals. */
    static void simulateRound() {
        for (int i = 0; i < roundPairCount; i++) {
            int home = roundPairs[i * 2];
            int away = roundPairs[i * 2 + 1];
            boolean own = home == playerTeamIndex || away == playerTeamIndex;
            int homeGoals = own ? roundScore[homeSide] : random(0, 3);
            int awayGoals = own ? roundScore[awaySide] : random(0, 3);
            tableGoalDiff[home] += homeGoals - awayGoals;
            tableGoalDiff[away] += awayGoals - homeGoals;
            tablePoints[home] += homeGoals > awayGoals ? 3 : homeGoals == awayGoals ? 1 : 0;
            tablePoints[away] += awayGoals > homeGoals ? 3 : homeGoals == awayGoals ? 1 : 0;
        }
    }

    /** Plays out the ties of the group's round, which prepareGroupRound has paired. */
    static void simulateGroupRound() {
        simulateRound();
    }

    /**
     * Orders teamOrder by points, then goal difference, within each group in a group competition
     * (type 5) or over the whole league; the player's place follows his team, and advanceSlot
     * takes it.
     */
    static void sortTeams() {
        short own = teamOrder[playerTeamIndex];
        for (int g = 0, first = 0; first < teamCount; first += competitionType == 5 ? groupSizes[g++] : teamCount) {
            int end = competitionType == 5 ? first + groupSizes[g] : teamCount;
            for (int i = first; i < end; i++) {
                for (int j = i + 1; j < end; j++) {
                    if (tablePoints[j] > tablePoints[i] || tablePoints[j] == tablePoints[i] && tableGoalDiff[j] > tableGoalDiff[i]) {
                        short team = teamOrder[i];
                        teamOrder[i] = teamOrder[j];
                        teamOrder[j] = team;
                        int points = tablePoints[i];
                        tablePoints[i] = tablePoints[j];
                        tablePoints[j] = points;
                        int diff = tableGoalDiff[i];
                        tableGoalDiff[i] = tableGoalDiff[j];
                        tableGoalDiff[j] = diff;
                    }
                }
            }
        }
        for (int i = 0; i < teamCount; i++) {
            if (teamOrder[i] == own) {
                playerTeamIndex = selectedIndices[0] = advanceSlot = i;
            }
        }
    }

    /** Starts the table afresh for the next stage and pairs its first round. */
    static void rebuildFixtures() {
        for (int i = 0; i < tablePoints.length; i++) {
            tablePoints[i] = tableGoalDiff[i] = 0;
        }
        if (competitionType == 5) {
            prepareGroupRound();
        } else {
            prepareLeagueRound();
        }
    }

    /**
     * Settles the knockout round: the winner of each tie (the player's from roundScore, a level
     * tie by lot) goes on to the front of teamOrder, and the player is out when his team lost;
     * the winners are paired for the next round until one is left.
     */
    static void finishKnockoutRound() {
        short own = teamOrder[playerTeamIndex];
        short[] winners = new short[roundPairCount];
        for (int i = 0; i < roundPairCount; i++) {
            int home = roundPairs[i * 2];
            int away = roundPairs[i * 2 + 1];
            boolean ownTie = home == playerTeamIndex || away == playerTeamIndex;
            int margin = ownTie ? roundScore[homeSide] - roundScore[awaySide] : random(-2, 2);
            winners[i] = teamOrder[margin > 0 || margin == 0 && random(0, 1) == 0 ? home : away];
        }
        eliminated = true;
        for (int i = 0; i < roundPairCount; i++) {
            teamOrder[i] = winners[i];
            if (winners[i] == own) {
                eliminated = false;
                playerTeamIndex = selectedIndices[0] = i;
            }
        }
        teamCount = roundPairCount;
        knockoutPhase = true;
        if (teamCount > 1) {
            pairRound(0, teamCount, 0);
        }
    }

    /** Moves the tournament on a round: a knockout round is settled, a group round played. */
    static void advanceTournament() {
        if (knockoutPhase) {
            finishKnockoutRound();
        } else {
            simulateRound();
            sortTeams();
            pairRound(0, teamCount, stage + 1);
        }
        stage++;
    }

    /** Moves the schedule on to the next match: the second leg, or the next round's first. */
    static void advanceSchedule() {
        secondLeg = legCount > 1 && !secondLeg;
        if (!secondLeg) {
            stage++;
        }
        matchCounter++;
    }

    /**
     * Starts the competition of the chosen format from its first round: a fresh table, nobody
     * out, and the round's pairing screen (122) to follow.
     */
    static void startCompetition() {
        inCompetition = true;
        eliminated = finalReached = knockoutPhase = secondLeg = playoffPending = playoffStarted = false;
        achievementPending = false;
        teamCount = formatTable[formatIndex * 2];
        stage = 0;
        tieIndex = -1;
        rebuildFixtures();
        setState(122);
    }

    /** Ends the competition of type 10: no round reached and the table cleared. */
    static void resetCompetition() {
        inCompetition = false;
        stage = -1;
        for (int i = 0; i < tablePoints.length; i++) {
            tablePoints[i] = tableGoalDiff[i] = 0;
        }
    }

    /** Records the player's final place (selectedIndices[0]); a better one than before is an achievement. */
    static void updateRankings() {
        int place = selectedIndices[0] + 1;
        if (bestPlaces[competitionType] == 0 || place < bestPlaces[competitionType]) {
            bestPlaces[competitionType] = place;
            achievementPending = true;
        }
    }

    /** A better final place waits to be shown (screen 700). */
    static boolean hasPendingAchievement() {
        return achievementPending;
    }

    /** After the competition's last screen: no competition under way, the menu from its top. */
    static void returnToMenu(boolean finished) {
        inCompetition = !finished;
        menuIndex = 0;
        scrollIndex = 0;
    }

    /** Shows the player's next match (screen 500), the home side first. */
    static void startMatch() {
        homeSide = playerIsHome ? 0 : 1;
        awaySide = 1 - homeSide;
        roundScore[0] = roundScore[1] = 0;
        setState(500);
    }

    /** Goes back to the match (screen 500) as it was left. */
    static void resumeMatch() {
        resumeMatch = true;
        setState(500);
    }

    /** Clears the goals of one side before its next match. */
    static void resetSquad(int side) {
        roundScore[side] = 0;
    }

    /** Clears the goals of both sides. */
    static void resetTeams() {
        resetSquad(0);
        resetSquad(1);
    }

    /** Clears the counts of the statistics lists. */
    static void resetStats() {
        for (int i = 0; i < statCounts.length; i++) {
            statCounts[i] = 0;
        }
    }

    /** Shows the results view from its first page and row; redraw has it drawn again. */
    static void refreshView(boolean redraw) {
        viewIndex = 0;
        scrollIndex = 0;
        scrollChanged = true;
        GameState.redraw = redraw;
    }

    /** The standings table is shown on the results view. */
    static void showStandings() {
        tableView = true;
        bracketView = false;
    }

    /** The highlighted row of the list has changed: it is drawn again from its first entry. */
    static void onSelectionChanged() {
        scrollChanged = true;
        redraw = true;
    }

    /**
     * The player takes the highlighted team: the group row under scrollIndex, or in a league the
     * side (menuIndex) of the tie under scrollIndex.
     */
    static void selectHighlightedTeam() {
        playerTeamIndex = selectedIndices[0] = competitionType == 5 ? scrollIndex : roundPairs[scrollIndex * 2 + menuIndex];
    }

    /** The pointer is down on the screen, which confirms like fire. */
    static boolean isConfirmTouched() {
        return pointerDown;
    }

    /** Leaves the menu for the round's view (24) next to it. */
    static void closeMenu() {
        menuIndex = 0;
        scrollOffset += scrollStep;
        scrollChanged = true;
        setState(24);
    }

    /** Opens the help screen (129) at its first page. */
    static void openHelp() {
        helpPage = 0;
        setState(129);
    }

    /** Leaves the competition for the main menu (101). */
    static void quitToMenu() {
        inCompetition = false;
        setState(101);
    }

    /** moveSelection that, with wrap false, stops at either end of the list. */
    static int moveSelection(int prevKey, int nextKey, int index, int count, boolean redraw, boolean wrap) {
        if (wrap) {
            return moveSelection(prevKey, nextKey, index, count, redraw);
        }
        if (isKeyPressed(prevKey) && index > 0 || isKeyPressed(nextKey) && index < count - 1) {
            index += isKeyPressed(prevKey) ? -1 : 1;
            GameState.redraw |= redraw;
        }
        return index;
    }

    // Tournament

    /** The members of the staged competition; cardCount * 2 entries of pairList are in use. */
    static int cardCount;

    /** The competition's phase: rounds of the groups of eight, then of four, then the knockout. */
    static int phase;

    /** Pairings of the phase, four shorts each, the two members first. */
    static short[] pairList = new short[112];

    /** Number of pairings in pairList. */
    static int pairCount;

    /** pairTable[x][y] is the round in which member x meets member y in a group. */
    static byte[][] pairTable = new byte[8][8];

    /** Group sizes, and the one in use. */
    static int[] sizes;
    static int sizeIndex;

    /** For each member, its place among the filled cells, or -1 when it is empty. */
    static short[] cellFilled;

    /** The value of each filled cell. */
    static byte[] cellValue;

    /** The members that went through the groups, by place. */
    static short[] cardOrder = new short[16];

    /** The group winners of each round, one 16-entry half for each parity of roundNumber. */
    static short[] orderBuffer = new short[32];

    /** Where in orderBuffer the pairings of each phase from 19 to 21 start, by phase - 18. */
    static int[] offsets;

    /** The round being played. */
    static int roundNumber;

    /** The member followed, and whether it is out of the top two of its group. */
    static int focusCard;
    static boolean focusHidden;

    /** Turns round the side that sideFlag gives in the phases after the groups of eight. */
    static boolean orientation;

    /** Members ranked by value, and the place of the followed member in that order. */
    static byte[] sortOrder;
    static int sortedPos;

    /** The number of display slots filled, the deck positions of the slots, and their values. */
    static int filledCount;
    static short[] deckMap;
    static short[] valueTable;

    /** Display slots as pairs of value and id, and the slot shown. */
    static int[] statArray = new int[22];
    static int selIndex;

    /** Which group of slots (0 to 3) the player's entry replaces, -1 for none. */
    static int statMode;

    /** The player's record, the player's id and score, and whether the score is on the board. */
    static byte[] playerState;
    static int playerId;
    static int score;
    static boolean scoreRecorded;

    /** The leaderboard: ten triples of name index, id and score in tenths. */
    static int[] scoreTable = new int[30];

    /**
     * Triples of the low and high bounds of a random gain and a key; the triple with the smallest
     * key sets the gain of the other leaderboard entries.
     */
    static int[] indexVals;

    /** The first row of the leaderboard shown. */
    static int topIndex;

    /** Names and labels of the leaderboard entries, and the label of the player's own row. */
    static String[] nameList;
    static String[] labelList;
    static String ownLabel;

    /** The kind of game; 7 shows the player's own label. */
    static int modeId;

    /** The text id of the title shown. */
    static int titleId;

    /** The sounds of the result: the outcome, then two commentary sounds. */
    static int[] soundIds = new int[3];

    /** The level being played, from 1. */
    static int level;

    /** Counts of each kind of event by player, summed over kinds 1 to 3 for the commentary. */
    static int[][] countA;
    static int[][] countB;

    /** The commentary flags of the result, one bit each. */
    static int matchFlags;

    /** Shifts of the commentary flags; entry 4 picks the flag of sound 1249. */
    static int[] shiftArr;

    /** Set when the result earns the top commentary sound. */
    static boolean extraFlag;

    /** The statistics shown, 21 of them. */
    static byte[] stats;

    /** The numbers shown on the status screen. */
    static int[][] matrix;

    /** The sprite sheet of the status screen. */
    static Sprite cardSprites;

    /** The graphics the screens draw into. */
    static Graphics graphics;

    /** The index of the smallest value, the first one on a tie. */
    static int findMinIndex(int[] values) {
        int min = 0;
        for (int i = 1; i < values.length; i++) {
            if (values[i] < values[min]) {
                min = i;
            }
        }
        return min;
    }

    /** Sets the value of display slot j. */
    static void setSlot(int j, short value) {
        statArray[j * 2] = value;
    }

    /** The text with this id from the game's text table. */
    static String localizedString(int id) {
        return getText(id);
    }

    /**
     * Fills the rectangle with colour, and when bordered outlines it with borderColor. A negative
     * width or height extends the rectangle to the left of x or above y.
     */
    static void fillRect(int x, int y, int w, int h, int color, boolean bordered, int borderColor) {
        if (w < 0) {
            x += w;
            w = -w;
        }
        if (h < 0) {
            y += h;
            h = -h;
        }
        graphics.setColor(color);
        graphics.fillRect(x, y, w, h);
        if (bordered) {
            graphics.setColor(borderColor);
            graphics.drawRect(x, y, w - 1, h - 1);
        }
    }

    /**
     * fillRect with a colour that carries its alpha in the top byte, blended over what is drawn
     * below.
     */
    static void fillTranslucentRect(int x, int y, int w, int h, int argb, boolean bordered, int borderColor) {
        if (w < 0) {
            x += w;
            w = -w;
        }
        if (h < 0) {
            y += h;
            h = -h;
        }
        int[] row = new int[w];
        for (int i = 0; i < w; i++) {
            row[i] = argb;
        }
        for (int j = 0; j < h; j++) {
            graphics.drawRGB(row, 0, w, x, y + j, w, 1, true);
        }
        if (bordered) {
            graphics.setColor(borderColor);
            graphics.drawRect(x, y, w - 1, h - 1);
        }
    }

    // Tournament and ScreenController: text and panels

    /** The text colours that the screens pick by index. */
    static int[] textColors = { 0x000000, 0xFFFFFF, 0x808080, 0xF0C000, 0x203C78, 0xC00000, 0x008000,
        0xFF8000, 0x404040, 0xFFFFFF };

    /** The font of a size index: 0 small, 1 medium, 2 large. */
    static Font fontOf(int font) {
        return Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
            font == 0 ? Font.SIZE_SMALL : font == 1 ? Font.SIZE_MEDIUM : Font.SIZE_LARGE);
    }

    /**
     * Draws text at (x, y) in a font (see fontOf) and a colour of textColors: the anchor's bit 1,
     * 2 or 4 puts x at the text's left, centre or right, bit 16 centres the text on y, which is
     * otherwise its top. Returns the text's width.
     */
    static int drawText(Graphics g, String text, int x, int y, int font, int anchor, int color) {
        Font f = fontOf(font);
        g.setFont(f);
        g.setColor(textColors[color]);
        int across = (anchor & 4) != 0 ? Graphics.RIGHT : (anchor & 2) != 0 ? Graphics.HCENTER : Graphics.LEFT;
        g.drawString(text, x, (anchor & 16) != 0 ? y - f.getHeight() / 2 : y, Graphics.TOP | across);
        return f.stringWidth(text);
    }

    /** The colour index of a statistic: green from 10, red under 4, black between. */
    static int colorFor(byte value) {
        return value >= 10 ? 6 : value < 4 ? 5 : 0;
    }

    /** A white panel with a grey border. */
    static void drawPanel(int x, int y, int w, int h) {
        fillRect(x, y, w, h, 0xFFFFFF, true, 13684944);
    }

    /** fillRect with the screens' grey border when bordered. */
    static void drawBoxed(int x, int y, int w, int h, int color, boolean bordered) {
        fillRect(x, y, w, h, color, bordered, 13684944);
    }

    /** The number of first rows a list of count entries can start from, shown rows at a time. */
    static int indexOfCells(int count, int shown) {
        return count - shown;
    }

    /**
     * The list box centred on (cx, cy) across the screen but 15 pixels each side, halfHeight
     * above and below, with a scroll bar whose thumb stands at topIndex of range + 1 places.
     */
    static void drawBox(int cx, int cy, int halfHeight, int range) {
        int w = 2 * (cx - 15);
        drawPanel(15, cy - halfHeight, w, halfHeight * 2);
        int thumb = halfHeight * 2 / (range + 1);
        fillRect(15 + w - 6, cy - halfHeight + topIndex * thumb, 5, thumb, 7637907, false, 0);
    }

    /** The label text id, right-aligned to x and centred on y. */
    static void drawMenuItemLabels(int x, int y, int textId) {
        drawText(graphics, localizedString(textId), x - 4, y, 2, 20, 0);
    }

    /** count values of bytes from offset, side by side from x, centred on y, in colour rgb. */
    static void drawBytesTinted(int x, int y, int font, byte[] bytes, int offset, int count, int rgb) {
        Font f = fontOf(font);
        graphics.setFont(f);
        graphics.setColor(rgb);
        for (int i = 0; i < count; i++) {
            String value = String.valueOf(bytes[offset + i]);
            graphics.drawString(value, x, y - f.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
            x += f.stringWidth(value + " ");
        }
    }

    /** The icon of an entry, its frame in cardSprites, with its top left at (x, y). */
    static void drawIcon(Graphics g, int entry, int x, int y) {
        cardSprites.drawFrame(g, entry, x, y, 0);
    }

    /** Ranks sortOrder by the members' rank and score (Tournament.rankTilesByValue). */
    static void sortIndicesByScore() {
        Tournament.rankTilesByValue();
    }

    /** Shows the slot that holds the player's entry, or the first when he has none. */
    static void refreshSortState() {
        selIndex = 0;
        for (int j = 0; j < statArray.length / 2; j++) {
            if (statMode != -1 && statArray[j * 2 + 1] == playerId) {
                selIndex = j;
            }
        }
    }

    /** The status screen's panel for the player's own entry: his icon, name and level label. */
    static void drawSummaryPanel() {
        drawPanel(28, 36, 264, 146);
        drawIcon(graphics, statArray[selIndex * 2], 40, 60);
        drawText(graphics, nameList[statArray[selIndex * 2]], 160, 90, 2, 18, 0);
        int level = statArray[selIndex * 2 + 1];
        drawText(graphics, localizedString(582 + (level > 0 && level < 5 ? 1 : (level + 1) / 3)), 160, 120, 2, 18, 0);
    }

    // UnitSteering

    /** The match clock. */
    static long now;

    /** The mode of play: a demo runs without input; a pending one starts when its countdown ends. */
    static boolean demoMode, demoPending;
    static int demoCountdown, demoFrame;

    /** The shot being aimed: the input, its limits and centre, and the kind of shot. */
    static int aimInput, aimLow, aimHigh, aimOrigin;
    static boolean lobShot, penaltyShot;
    static int shotDistance, shotFrames;

    /** The camera stays where it is while locked. */
    static boolean cameraLocked;

    /** The pointer: held, where it is, and the screen point worked out for a pitch point. */
    static boolean pointerDown;
    static int pointerX, pointerY, projectedX, projectedY;

    /** A prompt has been shown. */
    static boolean promptShown;

    /** The kind of each stage of the game, and the stage being played. */
    static int[] stageTypes;
    static int stageIndex;

    /** The state of the screen being shown. */
    static int screenState;

    /** The key bits pressed since the keys were last read include one of keyMask. */
    static boolean isPressed(int keyMask) {
        return isKeyPressed(keyMask);
    }

    // UnitSteering: the match's clock, camera and plans

    /** Pitch units in a metre: 10 pixels of 256 units. */
    static final int METRE = 2560;

    /** Eighths of pitch units in a metre, which turn a distance run kept in eighths into metres. */
    static int distanceScale() {
        return METRE >> 3;
    }

    /** The match clock as the footballers' enteredAt and leftAt keep it. */
    static int matchClock() {
        return (int) now;
    }

    /** The demo starts again from kick-off: the ball on the centre spot and play from its start. */
    static void restartDemo() {
        Entity.ball.x = Entity.ball.y = Entity.ball.z = 0;
        Entity.ball.vx = Entity.ball.vy = 0;
        Unit.ballCarrier = null;
        playState = playPhase = subPhase = 0;
        demoMode = true;
    }

    /** Starts the effect of kind at (x, y), pointing from (fromX, fromY). */
    static void trigger(int kind, int x, int y, int fromX, int fromY) {
        Entity.spawn(kind, x, y, 0, fromX, fromY);
    }

    /** The facings are the same or an eighth-turn apart. */
    static boolean isFacingSimilar(int a, int b) {
        return Math.abs(Unit.turnDelta(a, b)) <= 1;
    }

    /** The footballer stands in this animation: at rest (0) or turning on the spot (15). */
    static boolean isRestAnimation(int animation) {
        return animation == 0 || animation == 15;
    }

    /** The screen point of a pitch point at height z, in projectedX and projectedY. */
    static void project(int x, int y, int z) {
        projectedX = (x >> 8) - cameraX;
        projectedY = (y - z >> 8) - cameraY;
    }

    /** The frame of the match being played. */
    static int currentFrame() {
        return animFrame;
    }

    /** Centres the 320x240 view on the pitch cell (cellX, cellY). */
    static void focusOn(int cellX, int cellY) {
        cameraX = (cellX * MatchState.CELL >> 8) - 160;
        cameraY = (cellY * MatchState.CELL >> 8) - 120;
    }

    /** An approximate length of (dx, dy), in pitch units. */
    static int distanceSq(int dx, int dy) {
        return GameCanvas.approxMagnitude(dx, dy);
    }

    /** The approximate distance from (px, py) to the nearest point of the segment from (ax, ay) to (bx, by). */
    static int pointLineDistance(int px, int py, int ax, int ay, int bx, int by) {
        long dx = bx - ax;
        long dy = by - ay;
        long lengthSq = dx * dx + dy * dy;
        long along = lengthSq == 0 ? 0 : Math.max(0, Math.min(lengthSq, (long) (px - ax) * dx + (long) (py - ay) * dy));
        int nearX = ax + (int) (lengthSq == 0 ? 0 : dx * along / lengthSq);
        int nearY = ay + (int) (lengthSq == 0 ? 0 : dy * along / lengthSq);
        return GameCanvas.approxMagnitude(px - nearX, py - nearY);
    }

    /** (px, py) lies within 2048 (8 pixels) of the segment, as a footballer in the way does. */
    static boolean isNearLine(int px, int py, int ax, int ay, int bx, int by) {
        return pointLineDistance(px, py, ax, ay, bx, by) < 2048;
    }

    /**
     * Sends footballer index of the side to cover the opponent at (enemyX, enemyY): its anchor is
     * 100 pixels goal-side of him.
     */
    static void planSupport(MatchState team, int enemyX, int enemyY, int index) {
        team.pendingIndex = index;
        team.anchorX = enemyX - team.mirrorX(25600);
        team.anchorY = enemyY;
    }

    /** The spot (markX, markY) from which footballer index marks opponent markIndex: 20 pixels goal-side. */
    static void updateMarking(MatchState team, int index, int markIndex) {
        Unit marked = team.opponents.units[markIndex];
        markX = marked.x - team.mirrorX(5120);
        markY = marked.y;
    }

    // UnitSteering and ScreenController: the match, played on the 320x240 pitch

    /** The sides: home and away, by index, the defending one and its index. */
    static MatchState homeTeam, awayTeam, defendingTeam;
    static MatchState[] teams = new MatchState[2];
    static int defendingTeamId;

    /** The state of play and the one before it, its phase and sub-phase, the set piece taken. */
    static int playState, prevPlayState, playPhase, subPhase, setPieceType;

    /** The set piece's taker and helper, the throw's receiver, the chosen defender. */
    static Unit setPieceTaker, setPieceHelper, throwReceiver;
    static int selectedDefender;
    static boolean selectingDefender;

    /** The footballer on the ball, and the ball's position and motion. */
    static int ballHolder, ballX, ballY;
    static boolean ballMoving;

    /** The footballer the user controls, and the referee. */
    static Unit controlledPlayer, referee;

    /** Where a marker goes, and the marker shown on the pitch. */
    static int markX, markY, markerX, markerY;

    /** The cutscene playing, and the countdown of its cue. */
    static int cutscene, cueTimer;

    /** Options of the match: the computer paused, aim assist, curling shots. */
    static boolean aiPaused, aimAssist, curlShot;

    /** When the computer last thought, and the hint shown until hintUntil. */
    static long lastThinkTime, hintUntil;
    static boolean hintVisible;

    /** The tutorial's step and choice, its point on the pitch, and whether it is done or locked. */
    static int tutorialStep, tutorialChoice, tutorialX, tutorialY;
    static boolean tutorialDone, tutorialLocked;

    /** Training: its phase, stage, outcome and a reset asked for. */
    static int trainingPhase, trainingStage, trainingOutcome;
    static boolean trainingReset;

    /** The animation frame of the match, and the flag to resume it. */
    static int animFrame;
    static boolean resumeFlag;

    // ScreenController

    // Screens and their flow
    static int currentScreen, nextScreen, previousScreen, originScreen, gameState, saveState,
        inputDelay, dialogTimer, fadeAlpha, frameCount, frameCounter;
    static boolean redraw, paused, transitioning, upToDate, preMatch;

    // Menus: the one shown, and the item lists of each menu (text ids)
    static int[] menu, menuCareerHub, menuCareerOptions, menuClub, menuCup, menuCupRound,
        menuEvents, menuEventsWon, menuExtras, menuHalfTime, menuHelp, menuLeague, menuLoadSlots,
        menuMain, menuMatchOptions, menuMatchSettings, menuPause, menuPauseCareer, menuPlay,
        menuPreMatch, menuQuick, menuReplay, menuResults, menuResultsCareer, menuSaveSlots,
        menuSeason, menuSeasonCareer, menuSetPiece, menuSettings, menuSquad, menuSubstitution,
        menuTeamEdit, menuTeamSelect, menuTraining, menuTrainingPause, menuTransfer, settingsItems;
    static int cursor, menuTab, menuColumn, menuItemCount, managerTab, helpPage, statsPage,
        chartPage, settingsOffset, shopOffset, listOffset, listStart, listTop, scrollTop, scrollY,
        scrollMax, hoverIndex;
    static boolean menuLocked;

    // Tabs along the top of the match and career screens
    static int[] tabsCareer, tabsCup, tabsFriendly, tabsLeague, tabsReplay, tabLabelsCareer,
        tabLabelsCup, tabLabelsFriendly, tabLabelsLeague, tabLabelsReplay, tabColors,
        tabColorsReplay;

    // Soft keys and the queue of keys pressed (six slots, the tail stored as a byte)
    static boolean leftSoftkey, rightSoftkey;
    static int[] keyQueue = new int[6];
    static byte keyQueueHead, keyQueueTail;
    static int[] keyMasks = new int[2];
    static int activePlayerIndex;
    static int[] playerControl;

    // Messages and confirmations
    static String infoText, confirmText, validationMessage, nameTitle, challengeTitle;
    static int confirmType, confirmChoice, notice;
    static boolean noticePending;

    // Drawing: the off-screen buffer, panels, fonts and colours
    static Image bufferImage;
    static Graphics bufferGraphics;
    static int panelX, panelY, panelWidth, panelHeight, barX, barWidth, titleX, titleY,
        iconOffsetX, iconOffsetY, headerColor, overlayMode;
    static int[] ratingColors, overlayPixels;
    static byte[] fontHeights;
    static Image[] logoImages;
    static boolean showOverlay;

    // Game settings
    static int difficulty, skillLevel, halfLength, cameraMode, cameraZoom, cameraX, cameraY,
        refereeLevel, pitchCondition, weather, ballType, controlScheme;
    static boolean showRadar, vibrationEnabled;
    static String[] difficultyNames;

    // Modes and competitions
    static int competition, groupMode, groupIndex, groupCursor, matchType, leagueTier, round,
        fixtureIndex, fixtureRound, lastFixtureRound, pendingMatches, seasonNumber, seasonResult,
        resultView;
    static int[] fixtures, groupTeams, leaguePoints, pointHistory, matchesPlayed, seasonMatches,
        recordCounts;
    static boolean knockout, altVariant, primaryVariant, awayGame, twoPlayer, multiplayer,
        showAllFixtures, seasonEnded, wonLeague, wonCup, wonSuper, promoted, relegated;

    // Teams and players
    static int[] selectedTeams, teamPlayerCounts, lineupNew, lineupOld, playerAppearances,
        playerRatings, logoChoices;
    static int[][] playerAssists, teamGrid;
    static String[] teamNames, shortNames;
    static int selectedPlayer, defaultTeamSlot, savedTeam, transferSource, gridIndex, gridRow,
        subPlayer, lastRemovedId, lastSignedId;
    static boolean subPending, refreshRoster;
    static byte[] playerTable;

    // Names: the limits of a name entered, and the name records saved
    static int[] minNameLengths, maxNameWidths;
    static boolean nameEntryActive, nameChanged, nameFull, nameValid, keyboardShown;
    static String managerName, myTeamName;
    static byte[] myTeamData, playerNameData, shortNameData, teamNameData;

    // Career: money, transfers, scouting, prizes and records
    static byte[] careerData, careerBackup, scoutData, seasonRecords, freeAgentTable;
    static byte[][] seasonHistory;
    static boolean careerDirty, transfersUnlocked, bonusAvailable;
    static int cash, funds, budget, buyPrice, sellPrice, saleValue, bidAmount, bidDigit,
        freeAgentPage, freeAgentPages, selectedScout, scoutTeam, scoutRating, scoutPrice,
        rewardPoints, rewardTimer, roundPoints, totalPoints, newsCount;
    static String scoutName, scoutRole, sellPlayerName, targetPlayerName;
    static String[] prices;
    static short[] freeAgentIds;
    static int[] freeAgentPlayers, prizeMoney, promotionBonus, titleBonus, winBonus,
        cupBonus, awardData, achievements, unlockFlags;
    static int unlockMask, shownAchievement;
    static boolean showAchievement, pendingReward, extraUnlocked;
    static boolean[] awards;

    // Challenges and their targets
    static boolean challengeActive, challengeStarted, challengeWon, challengeFailed,
        objectiveActive;
    static int challengeRound, challengeLives, challengeHits, challengeMisses, challengeMaxScore,
        targetsRemaining;
    static short[][] challengeDefs;
    static int[][] targetDefs, targets;
    static boolean[] targetAlive, objectives;

    // Match, training and replay
    static boolean penaltyShootout, resumeMatch, resumeAllowed, resultShown, trainingMode,
        replayMode, replayPaused, replayRecorded, replaySkip;
    static int matchAborted, matchEvent, trainingDrill, trainingLevel, trainingScreen,
        trainingMenuScreen, trainingExitScreen, replayBegin, replayEnd, replayStart, replayPos,
        replayFrame, saveSlot;
    static short[] replayBuffer;

    // Intro and videos
    static boolean showIntro, introShown, introDone, videoPlaying, videoDone, videoStopping;
    static int introStep, videoId, videoStep, videoReturnScreen;
    static byte[] videoData;

    /** Set once the menu music cue has been started on this visit to the main menu. */
    static boolean musicStarted;

    // ScreenRenderer

    // The state its screens draw from and its menus write: lists, cursors and scroll counters,
    // the records and tables loaded, texts, and the graphics and sprite sheets it draws with
    static boolean actionQueued;
    static int activeEntry;
    static int activePlayer;
    static boolean altGridMode;
    static short[][] altItemGrid;
    static boolean altLayout;
    static int animTick;
    static String[] badgeImages;
    static int benchOffset;
    static short[][] bracket;
    static int[] bracketOffsets;
    static Graphics buttonGraphics;
    static Image buttonImage;
    static int[] buttonIndices;
    static String[] buttonLabels;
    static String[] buttonLabelsAlt;
    static int candidateCount;
    static int[] captainSlots;
    static byte[][] cardRows;
    static int[] challengeTeams;
    static int clipLeft;
    static boolean clipLocked;
    static int clipRight;
    static boolean clipText;
    static int colorMode;
    static int conferenceIndex;
    static int confirmedCount;
    static int cupMode;
    static GameState current;
    static int[] currentBlock;
    static int currentKey;
    static int currentPage;
    static int currentPlayer;
    static int currentRole;
    static int currentRound;
    static int currentRowIndex;
    static int currentSide;
    static int currentStartIndex;
    static int currentTeam;
    static int cursorRow;
    static int cursorSlot;
    static int cursorX;
    static int cursorY;
    static String[][] customNames;
    static int customSizeIndex;
    static int[] customSizes;
    static int detailLevel;
    static int difficultyTimer;
    static int digitGlyphBase;
    static int directionTimer;
    static int displayMode;
    static int displayedValue;
    static boolean dualMode;
    static boolean dualReady;
    static int[] effects;
    static int entrantCount;
    static boolean entriesReady;
    static int entryCount;
    static int[] entryIcons;
    static int[] entryNames;
    static int[] entryOffsets;
    static int eventChance;
    static int eventCounter;
    static boolean eventInProgress;
    static int eventMinCount;
    static int eventMode;
    static boolean eventPending;
    static int[] eventTables;
    static boolean eventTriggered;
    static boolean eventsEnabled;
    static boolean extendedLeague;
    static String[] extraLabels;
    static boolean extraSlotEnabled;
    static int extraSlotMode;
    static boolean fadeOut;
    static int fadeStep;
    static int[][] fameStats;
    static int[] firstLegScores;
    static int firstPage;
    static int fixtureCount;
    static int[] fixtureTeams;
    static int flagsReset;
    static boolean forceDefaultIcon;
    static int frameState;
    static byte[] ftData;
    static int gameKind;
    static Graphics gfx;
    static int gridColumnWidth;
    static int gridColumns;
    static int gridCursor;
    static int gridEnd;
    static int gridStart;
    static int[] groupConfig;
    static int groupConfigIndex;
    static boolean[] groupLeaders;
    static boolean groupsFinished;
    static boolean hasSavedGame;
    static boolean hasSelection;
    static String headerText;
    static int highlightKey;
    static int highlightLabel;
    static boolean homeFirst;
    static String hoverLabel;
    static boolean hudHidden;
    static int[] iconChoice;
    static int iconFrame;
    static SpriteSheet iconSheet;
    static int iconVariant;
    static boolean inMatch;
    static int infoMode;
    static int infoScroll;
    static int inputMode;
    static ScreenSheets instance = new ScreenSheets();
    static boolean isBusy;
    static boolean isLoss;
    static boolean isMultiplayer;
    static int itemCount;
    static int[] itemEntries;
    static short[][] itemGrid;
    static String[] itemNames;
    static boolean keepBackground;
    static char[][] keyChars;
    static boolean knockoutStage;
    static int[] labelIds;
    static boolean labelsSwapped;
    static int lastPage;
    static int[] leagueRanges;
    static boolean leagueStarted;
    static int leftIndex;
    static int[] letterSpacing;
    static byte[] levelData;
    static int[][] lineupGrid;
    static int[] lineupSelections;
    static byte[] lineupTable;
    static int[] listData;
    static boolean listMode;
    static int listScroll;
    static int listY;
    static int loadPhase;
    static int lowerGlyphBase;
    static int mapHeight;
    static int mapWidth;
    static int markerShift;
    static int matchIndex;
    static Object matchInfo;
    static int matchPhase;
    static short[] matchScores;
    static int menuFocus;
    static int menuLength;
    static int menuPage;
    static int[] menuPageA;
    static int[] menuPageB;
    static int[] menuPageC;
    static int[] menuPageD;
    static int menuStart;
    static int menuState;
    static int menuType;
    static boolean needsRedraw;
    static boolean needsRepaint;
    static boolean newMessage;
    static boolean newSeason;
    static int nextState;
    static int[] opponentIds;
    static String[] opponentNames;
    static int otherIndex;
    static boolean overlayActive;
    static int pageBytesRead;
    static int pageCount;
    static String pageFileName;
    static int pageFrames;
    static int pageIndex;
    static int[] pageItemIds;
    static boolean pageLocked;
    static int pageOffset;
    static int pageSizeIndex;
    static int[] pageSizes;
    static int[] pageStarts;
    static java.io.InputStream pageStream;
    static String[] pageTitles;
    static short[] pairSlots;
    static int[] particleColors;
    static int particleCount;
    static int[] particleDrift;
    static short[] particleX;
    static int[] particleY;
    static Sprite penaltySprite;
    static int pendingAction;
    static int pendingSelection;
    static int pendingStatus;
    static byte[] playerData;
    static int[] playerDatabase;
    static boolean playerEliminated;
    static short[] playerIds;
    static int[] playerItems;
    static int[] playerListIds;
    static int playerListTimer;
    static byte[] playerRecords;
    static int[][] playerScores;
    static int[] playerTeams;
    static boolean playoffFlag;
    static byte[] pnData;
    static boolean previewEnabled;
    static int previousDifficulty;
    static short[][] primaryStats;
    static int[] profile;
    static StringBuffer profileName;
    static String profileNameText;
    static byte[] ptData;
    static byte[] qualifiedSlots;
    static java.util.Random random = new java.util.Random();
    static int rankBase;
    static boolean rankingEnabled;
    static int ratingFilter;
    static byte[] ratingTable;
    static int[][] ratingThresholds;
    static int recordCount;
    static byte[] recordData;
    static boolean[] recordFlags;
    static byte[] recordIndex;
    static byte[] recordMarks;
    static String[][] recordNames;
    static byte[] recordTable2;
    static byte[] recordTable4;
    static byte[] recordTable5;
    static byte[] recordTable6;
    static int recordsEnd;
    static int reserveIndex;
    static byte[][] reserveStats;
    static int roleCount;
    static int[] rosterSizes;
    static boolean rostersReady;
    static int roundIndex;
    static int[] roundResults;
    static int[] ruleData;
    static byte[] saveData;
    static byte[][] schedule;
    static int scheduleIndex;
    static int[] scheduleTeams;
    static int[] scoreOrder;
    static Graphics screen;
    static boolean screenDimmed;
    static Graphics screenGraphics;
    static int screenId;
    static int screenMode;
    static int scrollFrame;
    static int[] scrollOffsets;
    static int scrollTextWidth;
    static int scrollTextX;
    static boolean seasonStarted;
    static boolean secondCursorStyle;
    static short[][] secondaryStats;
    static int[] seedOrder;
    static boolean selectMainTeam;
    static int[] selected;
    static int selectedEntry;
    static int selectedIndex;
    static int selectedSlot;
    static int selectedTeam;
    static int selectedUnit;
    static boolean selectionActive;
    static boolean sharedCursor;
    static SpriteSheet[] sharedSets = new SpriteSheet[27];
    static int[] shortData;
    static boolean showAllSlots;
    static boolean showLockedLabel;
    static boolean showTags;
    static boolean singleSide;
    static int sizeOption;
    static int[] sizeTable;
    static boolean skipDimming;
    static int slideOffset;
    static int slideSpeed;
    static int slotCursor;
    static int[] slotData;
    static int slotIndex;
    static int[] slotLevels;
    static int[] slotOrder;
    static int[][] slotTable;
    static byte[] snData;
    static int softKeyTextId;
    static SpriteAnimation softkeyBar;
    static byte[] sourceRecords;
    static int[] spaceWidths;
    static int[] sparkAreas;
    static short[] sparkX;
    static short[] sparkY;
    static boolean spritesActive;
    static int[] squadSizes;
    static byte[][] standings;
    static boolean starfieldActive;
    static int[] statRange0;
    static int[] statRange1;
    static int[] statRange10;
    static int[] statRange12;
    static int[] statRange2;
    static int[] statRange7;
    static int[] statTable;
    static int[] statValues;
    static boolean stateChangePending;
    static byte[] statsBuffer = new byte[14];
    static Sprite statusIcons;
    static int subMode;
    static boolean subScreenDone;
    static int substituteCursor;
    static int[] substituteSlots;
    static boolean substitutesEnabled;
    static int[] substitutionsUsed;
    static boolean swapLayout;
    static boolean swapMode;
    static boolean swapSides;
    static int[] swapSlots;
    static int swapTarget;
    static int[] tableBytes;
    static int tagOffsetY;
    static short[] teamIds;
    static int teamIndex;
    static Image[] teamLogos;
    static int[][] teamRecords;
    static int[] teamSlots;
    static byte[][] teamStats;
    static byte[] tfData;
    static int tick;
    static String tickerText;
    static int tickerWidth;
    static int tickerX;
    static int[] tierWeights;
    static int[] tileValues;
    static SpriteAnimation timerBar;
    static int timerBarMode;
    static byte[] tnData;
    static int[] topEntries;
    static SpriteSheet topPanel;
    static int topThreshold;
    static boolean transferPending;
    static boolean transferWindow;
    static SpriteSheet uiSprites;
    static int[][] unitStats;
    static int upperGlyphBase;
    static boolean useCurrentSide;
    static int userBracketPos;
    static boolean userEliminated;
    static int userOutcome;
    static int userSlot;
    static int[] userTeam;
    static int[] userTeams;
    static int variant;
    static boolean versusMode;
    static int versusRole;
    static int waitCount;
    static int weekIndex;
    static int winMask;
    static int windDirection;
    static int wrapCount;

    // GameStateMachine

    // The state its key handlers read and write: the screen shown, cursors, selections and
    // flags of each menu, the career, season and match set-up, and the texts shown
    static int actionId;
    static int actionStep;
    static int[] activeList;
    static int activeProfile;
    static int activePtr;
    static int[] activeTypes;
    static boolean allowSpecial;
    static int[][] altGrid;
    static boolean altSave;
    static int appearance;
    static int[] appearanceDefaults;
    static int arcadeLives;
    static int arcadeLosses;
    static boolean arcadeMode;
    static int arcadeRound;
    static int arcadeScore;
    static int arcadeStreak;
    static int arcadeWins;
    static boolean auto;
    static boolean benchHidden;
    static int bidIndex;
    static int[] bits;
    static boolean blink;
    static byte[] boardCards;
    static boolean boardLocked;
    static int bonus;
    static byte bonusIndex;
    static int bonusLevel;
    static int[][] bonuses;
    static boolean busy;
    static boolean canHintA;
    static boolean canHintB;
    static int[] candidates;
    static boolean cardCheck;
    static int[] cardCounts;
    static byte cardDir;
    static int cardIdx;
    static String cardName;
    static int cardPick;
    static int cardPos;
    static int cardPosCopy;
    static String cardText;
    static int cardTotal;
    static int cardType;
    static int cardsPerSeat;
    static int[] careerRecord;
    static int caretPos;
    static boolean caretVisible;
    static int[][] cellData;
    static short[][] cellGrid;
    static boolean changed;
    static int choiceCount;
    static int choiceIndex;
    static int choiceStateA;
    static int choiceStateB;
    static int choiceStateC;
    static int choiceStateD;
    static int choiceStateE;
    static int[] chosenOptions;
    static int chosenSlot;
    static int[] codes;
    static int colIdx;
    static int colMax;
    static int colMin;
    static int colorTheme;
    static String confirmMessage;
    static boolean confirmPending;
    static boolean confirmed;
    static int controlMode;
    static int counter;
    static int[] counterA;
    static int[] counterB;
    static int[] counterC;
    static int[] counters;
    static int[] counts = new int[3];
    static int createMode;
    static int creditStep;
    static int credits;
    static int curSel;
    static int currentLevel;
    static int currentOpponent;
    static int currentRow;
    static int currentSlot;
    static int cursorCol;
    static boolean cursorMoved;
    static int decayRate;
    static int decayTick;
    static int decayUnit;
    static String[] defaultNames;
    static int defaultProfile;
    static int defaultSlot;
    static int[] defaultSlotIds;
    static boolean dialogOpen;
    static boolean dialogPending;
    static int[] dims;
    static int[] dirs;
    static boolean dirty;
    static ScreenSheets display = instance;
    static int[] displaySlots;
    static int[] divBonusA;
    static int[] divBonusB;
    static int[] divHigh;
    static int[] divLow;
    static boolean done;
    static boolean doublesActive;
    static boolean doublesEnabled;
    static int drawCount;
    static boolean drawingMessage;
    static int dsCount;
    static int dsIndex;
    static int editAction;
    static int editCol;
    static int editPageStart;
    static int editRow;
    static byte[] editedStats;
    static int effectMode;
    static int[] energy;
    static int[] entryCounts;
    static String errorText;
    static int eventA;
    static int eventB;
    static int exitCode;
    static boolean exitLocked;
    static int extra;
    static boolean extraMode;
    static boolean extraOk;
    static SpriteSheet extraPanel;
    static int facing;
    static boolean fastMode;
    static boolean fastModeSetting;
    static int fieldMode;
    static int fightType;
    static int[] fighterIds = new int[2];
    static boolean finalStage;
    static boolean finalTurn;
    static boolean finishFlag;
    static boolean firstTurn;
    static boolean flagA;
    static boolean flagB;
    static boolean flagC;
    static boolean flagD;
    static boolean flagE;
    static boolean[] flags;
    static boolean flip;
    static boolean forceDone;
    static boolean forceRedraw;
    static boolean freeTraining;
    static boolean friendlyMatch;
    static boolean fromFighterInfo;
    static boolean fromMenu;
    static int[][] grid;
    static int gridCol;
    static int gridColMax;
    static int gridColMin;
    static int[] gridCursors = new int[4];
    static int[][] gridItems;
    static int gridPageCol;
    static int gridRowBase;
    static int groupIdx;
    static int[] handCounts;
    static int handIndex;
    static int handTicks;
    static int handicap;
    static boolean hasChanged;
    static boolean hasLeft;
    static boolean hasLineup;
    static boolean hasNext;
    static boolean hasResume;
    static boolean hasRight;
    static boolean hasSave;
    static boolean hasSaved;
    static boolean hasSavedItem;
    static boolean helpFromMenu;
    static int highlight;
    static int highlightIdx;
    static int hintA;
    static int hintB;
    static int hintTimer;
    static int[] history;
    static int holdTicks;
    static int idleCounter;
    static boolean inPlay;
    static boolean inputActive;
    static StringBuffer inputBuffer;
    static int inputLength;
    static boolean inputLocked;
    static StringBuffer inputText;
    static boolean interrupted;
    static boolean isHumanTurn;
    static boolean isMenuOpen;
    static boolean isQuickPlay;
    static boolean isTeamGame;
    static boolean isTwoPlayer;
    static boolean isWaiting;
    static int[] itemIds;
    static int itemIndex;
    static int itemPage;
    static boolean itemSlotEnabled;
    static int[] items;
    static boolean jf;
    static int key;
    static int keyCode;
    static int lastAction;
    static int lastMenuState;
    static int lastMove;
    static boolean lastPhase;
    static int lastPick;
    static int lastValue;
    static int leftX;
    static int levelSetting;
    static int limit;
    static int[] lineupCursors;
    static int lineupDefault;
    static boolean lineupDirty;
    static int lineupMode;
    static boolean lineupPending;
    static int lineupValue;
    static int listColumn;
    static int listCursor;
    static int listPage;
    static int listRow;
    static int listType;
    static int[] lives;
    static boolean lockA;
    static boolean lockB;
    static boolean lockC;
    static boolean lockD;
    static boolean lockE;
    static boolean locked;
    static boolean lockedCursor;
    static boolean lockedOrder;
    static boolean longSchedule;
    static int loseTimer;
    static int lossCount;
    static int lowestIndex;
    static int maskBits;
    static int[] matchConfig;
    static boolean matchReady;
    static int matchSlot;
    static int matchesTotal;
    static int maxStatTotal;
    static boolean menuActive;
    static int menuChoice;
    static int menuCursor;
    static int[] menuEntries;
    static int[] menuItemIds;
    static int[] menuItems;
    static int[][] menuOptions;
    static int menuTarget;
    static int menuTarget2;
    static boolean menuVisible;
    static String message;
    static boolean messageDirty;
    static boolean messageShown;
    static int modeIndex;
    static boolean modeSet;
    static int modeType;
    static int[] modes;
    static byte[][] moveWeights;
    static String nameBuffer;
    static boolean nameDirty;
    static boolean nameEntered;
    static boolean needMsg;
    static boolean needsRefresh;
    static boolean needsSave;
    static int newPointsA;
    static int newPointsB;
    static int nextIdx;
    static int nextMenuState;
    static int nextTarget;
    static String notAllowedText;
    static int offset;
    static boolean openA;
    static boolean openB;
    static boolean openC;
    static boolean openE;
    static int[] opponentRanks;
    static byte[] opponentSlots;
    static int optionCol;
    static int optionIndex;
    static int optionRow;
    static config.OptionFlags options = new config.OptionFlags();
    static int[] order;
    static int orderCount;
    static int[] otherScores;
    static boolean overtimeFlag;
    static int[] ownScores;
    static int[] ownerSlots;
    static boolean ownsTurn;
    static int pageStart;
    static int[][] pairs;
    static int[] partyTable;
    static int pattern;
    static int pendingCmd;
    static int pendingCode;
    static int pendingCount;
    static boolean pendingEffect;
    static int pendingFlag;
    static int pendingPick;
    static boolean pendingPlay;
    static boolean pendingRedraw;
    static boolean pendingRefresh;
    static int pendingResult;
    static int pendingScore;
    static DebugFlags pendingTask;
    static String pendingText;
    static boolean pendingUpdate;
    static int pickCount;
    static boolean pickMode;
    static int[] pileCounts;
    static int playCount;
    static int playMode;
    static boolean playRequested;
    static String playerName;
    static int[] playerPicks;
    static int playerScore;
    static int playerSide;
    static int[] playerSlots;
    static int pointsA;
    static int pointsB;
    static int pointsLeft;
    static int pointsSpent;
    static int pot;
    static int previewMode;
    static int previousState;
    static boolean profileChanged;
    static byte[] profileData;
    static int profileSlot;
    static String promptText;
    static int promptType;
    static int ptrA;
    static int ptrB;
    static int ptrC;
    static int ptrD;
    static boolean purchaseOk;
    static boolean quickPlay;
    static boolean quickSelect;
    static int randomMax;
    static int randomMin;
    static int rank;
    static int[] rankOrder;
    static boolean recordChanged;
    static int recordedValue;
    static boolean reorderMode;
    static boolean replay;
    static int result;
    static boolean resultPending;
    static int resumeState;
    static boolean retryLocked;
    static boolean returnFlag;
    static int returnMenu;
    static boolean returnOverride;
    static int returnScroll;
    static int returnState;
    static int returnTarget;
    static int rewardType;
    static int rightX;
    static int roomIndex;
    static Roster roster;
    static int[] rosterEntries;
    static int roundMode;
    static boolean roundPending;
    static boolean roundReady;
    static boolean roundStarted;
    static int roundSub;
    static int roundType;
    static int rowCount;
    static int rowStart;
    static boolean ruleA;
    static boolean ruleB;
    static boolean ruleC;
    static boolean ruleResult;
    static boolean running;
    static boolean saveOk;
    static int saveSuffix;
    static int saveType;
    static byte[] savedBytes;
    static int[] savedCursors;
    static byte[] savedData;
    static int savedItem;
    static int savedOptionIndex;
    static int savedSelection;
    static int[][] savedTiles;
    static int scanIdx;
    static byte[] scheduleLong;
    static byte[] scheduleShort;
    static int scoreA;
    static int scoreB;
    static int scoreC;
    static int scoreTemp;
    static int[][] scores;
    static boolean scrollPending;
    static boolean seasonActive;
    static byte[] seasonDatabase;
    static byte[] seasonFights;
    static boolean seasonPlay;
    static byte[] seasonPoints;
    static int seasonType;
    static int seasonWeek;
    static int[] seatIndex;
    static boolean secondSlot;
    static int selA;
    static int selB;
    static int selC;
    static int selD;
    static boolean selectEnabled;
    static int[] selectedIds;
    static int selectedItem;
    static int selectedValue;
    /** The items picked on the selection screens: the first, then the second. */
    static int[] selection = new int[2];
    static int[] settings;
    static boolean setupActive;
    static int[] shiftTable;
    static boolean showEnd;
    static boolean showPicks;
    static boolean showStats;
    static int shuffleCount;
    static int sideIdx;
    static int sideIndex;
    static int[] sides;
    static boolean skipNext;
    static boolean skipSave;
    static int slideStep;
    static int[] slotBuf;
    static int[] slotCodes;
    static int slotCount;
    static int slotId;
    static short[] slotIds;
    static int[][] slotInfo;
    static int[] slotItems;
    static int slotPtr;
    static int[] slotTags;
    static int[] slotUsed;
    static int slotValue;
    static short[] slots;
    static int sortMode;
    static int soundId;
    static boolean soundOn;
    static int soundRow;
    static boolean sparFinished;
    static short[] sparResults;
    static boolean sparStarted;
    static int spawnIndex;
    static int[] spawnPoints;
    static int spawnedUnit;
    static boolean specialSave;
    static boolean stageComplete;
    static int[] stageTable;
    static int stageType;
    static int[] stamina;
    static int startLevel;
    static int startMode;
    static int statChecksum;
    static boolean stateChanged;
    static boolean statsAvailable;
    static boolean statsView;
    static int step;
    static int subCursor;
    static boolean swapDone;
    static int swapItem;
    static boolean swapPending;
    static int swapSource;
    static boolean switching;
    static int tabColumn;
    static int tabIndex;
    static int tableA;
    static int tableB;
    static int tableC;
    static int tableD;
    static int tacticA;
    static int tacticB;
    static boolean tacticFlag;
    static boolean tacticOk;
    static int[][] tacticSaved;
    static int tacticTmp;
    static int[][] tallyTiles;
    static int targetSlot;
    static byte[] teamBuf;
    static boolean teamChosen;
    static boolean teamEditing;
    static String teamName;
    static boolean teamPickActive;
    static byte[] teamSave;
    static boolean teamSelect;
    static String teamTag;
    static int tempTable;
    static boolean textChanged;
    static int textScroll;
    static int[] tileBuf;
    static int tileCount;
    static boolean tileEventPending;
    static byte[][] tileSeed;
    static int[][] tileTable;
    static int[][] tilesB;
    static int timeIndex;
    static int timeLimit;
    static int timeLimitMs;
    static int[] timeLimits;
    static int[] timeOptions;
    static boolean timedMode;
    static long timer;
    static boolean timerEnabled;
    static boolean timerVisible;
    static int totalScore;
    static boolean tournament;
    static int tournamentNextStage;
    static boolean tournamentOver;
    static int tournamentPlayer;
    static int tournamentResumeScreen;
    static int tournamentResumeStage;
    static int tournamentStage;
    static boolean transitioned;
    static int[] trickCounts;
    static int turnLimit;
    static int turnStep;
    static boolean tutorialMode;
    static boolean tutorialPaused;
    static int[] typeList;
    static int unitRow;
    static int unitScroll;
    static int[] unitsA;
    static int[] unitsB;
    static int[] unitsC;
    static int[] unitsD;
    static boolean unitsDEnabled;
    static int[] unlockStates;
    static boolean useLast;
    static int[] usedFlags;
    static boolean waitingForInput;
    static boolean waitingInput;
    static boolean watchMode;
    static boolean watching;
    static int winA;
    static int winB;
    static int winCount;
    static boolean wrapRows;

    // UnitAi

    // The cells taken before the footballers are placed, the set-up read from stateData, and
    // the last side, slots and footballers worked on
    static int[] baseOccupancy = new int[693];
    static boolean inMenu;
    static int lastSide;
    static int[] lastSlots;
    static int[] lastUnits;
    static boolean resetUnits;
    static byte[] stateData;
    static int turnDir;
    // ResourceLoader

    /** While set, a sprite drawn with paintClipped shows only the box above its anchor. */
    static boolean clipActive;

    /**
     * The colour scheme (0 upward) whose row of the colour table gives palette entries 21 to 23.
     */
    static int colorScheme;

    /** The palette slot whose images are built when a type 3 sprite sheet is loaded. */
    static int selectedPalette;

    // SpriteMover

    /** Frames run since the match started. */
    static long tickCount;

    // TurnManager

    /** The kind of match being played (e.g. 2, 6 the tutorial, 13, 14 the free-kick challenge). */
    static int gameType;

    /** Bodies drawn on the pitch: the pointer, the aiming arrow, the two corner markers, ... */
    static Unit pointerSprite = new Unit(), arrowSprite = new Unit(), leftSprite = new Unit(),
        rightSprite = new Unit(), fxSprite = new Unit(), hudSprite = new Unit(),
        bannerSprite = new Unit();

    /** The two goal panels, and which of them is on the left and the right. */
    static Unit[] panels = {new Unit(), new Unit()};
    static int leftPanelIndex, rightPanelIndex = 1;

    /** The camera follows the ball, the view is held, and the turn is locked. */
    static boolean followBall, holdFlag, isLocked;

    /** The power added per frame a charge key is held. */
    static int stepSize = 1;

    /** What the ball is doing (2, 3 and 9 keep footballers from being picked). */
    static int teamMode;

    /** The footballers picked first and second, and the slots already picked by each. */
    static Unit firstPick, secondPick;
    static byte[] pickedFirst = new byte[11], pickedSecond = new byte[11];

    /** The aim cross on the pitch, and the aim's target, distance, limit and perfect flag. */
    static int crossX, crossY, aimTargetX, aimTargetY, aimDist, aimLimit, aimPerfect;
    static boolean aimActive, aimHit;

    /** The aiming angle, its speed and the angle the arc starts from; pointerY sets the angle. */
    static int angle, angleSpeed, baseAngle;

    /** The half-width of the band the ball is kicked into, in whole units. */
    static int bandWidth;

    /** The x of the pitch's end line, in whole units, and of the kick-off spot. */
    static int edge, baseX;

    /** Power charged by hits, and the power of the last kick. */
    static int hitCount, lastPower;

    /** The result of computeMapOffset / computeMapPoint, and the point the view is scrolled to. */
    static int lastX, lastY, mapX, mapY, exitX, exitY, dragX, dragY, shiftX, shiftY;
    static boolean dragging, shiftDone;

    /** The kind of player and its index in playerTypes. */
    static int[] playerTypes = new int[10];
    static int playerIndex, playerClass;

    /** The side holding the lock, -1 when none, and the prompt shown for it. */
    static int lockedSide = -1, lockPrompt;

    /** Texts: the text id and index shown, the status line and the names of the two sides. */
    static int textId, textIndex, nextStatus, nameOffset, msgEnd, hitMode, missMode;
    static String text, statusText;
    static String[] names = new String[2], sideNames = new String[2];
    static String[][] nameTable = new String[2][11];

    /** Counts of each side shown in the result. */
    static int[][] sideCounts = new int[2][2];

    /** The order footballers come on, six per side, and how many are yet to come on. */
    static int[] subOrder = new int[12], startCounts = new int[2], lineupCounts = new int[2];

    /** The order each side's footballers are listed in. */
    static byte[][] lineupOrder;

    /** The code of the last key pressed (35 '#', 42 '*'). */
    static int lastKey;

    /** The lineup is drawn the other way round. */
    static boolean flipLineup;

    /** Turn flags and counters. */
    static boolean inputDone, autoPlay, autoDone, bonusRound, roundOver, isPaused, pausedFlag,
        manual, skipAnim, skipIntro, evFlag, ok, nextFlag, hintPending, hintShown, menuOpen,
        matchStarted, screenReady, streakActive, timeoutFlag, transitionPending, wideFlag,
        altMode;
    static int turnCounter, comboCounter, roundState, handMode, menuMode, menuMax, maxTurns,
        pendingSlot, startSlot, selSlot, pendingState, nextMsg, nextPhase, stepKey;

    /** The clock of the turn, in frames, and the time now and of the last tick, in milliseconds. */
    static int clock;
    static long nowMs, lastTick;

    // Board

    /** The challenge's mode (2, 6 the tutorial, 11 and 12 set pieces, ...), level and kind. */
    static int mode, levelId, levelNo, levelKind;

    /** The ball is held where it is, and hidden. */
    static boolean cursorLocked, cursorHidden;

    /** The view follows the left side. */
    static boolean leftSideFocus;

    /** How far in whole units the restart spot sits off the line. */
    static int sideOffset;

    /** The result has been shown, and the other result text may be. */
    static boolean resultSeen, altResultEnabled;

    /** The layout both sides' tiles start from. */
    static byte[] defaultBoard = new byte[693];

    /** The challenge's record store and the buffer of its record. */
    static javax.microedition.rms.RecordStore store;
    static byte[] recordBuf = new byte[16];

    /** The scores of the challenge: the two echoes, the other score and its maximum. */
    static int echoScoreA, echoScoreB, scoreAlt, maxAlt, scoreKey, tierKey;

    /** The record of each level's best score. */
    static int[] bestScores = new int[10];

    /** The banner shown and its style, and the ticks of the countdown before the kick. */
    static int bannerId, bannerStyle, countdown;

    /** The hint shown on the HUD. */
    static Unit hud = new Unit();

    /** A key in keyMask is held on the keypad. */
    static boolean isKeyHeld(int keyMask) {
        return isKeyDown(keyMask, 0);
    }

    /** The status (screen) the game is in, under the two names the screens read it by. */
    static int state, stateId;

    /** Switches the game to this status. */
    static void setStatus(int status) {
        state = status;
        stateId = status;
    }

    /** Sets the game's top state (2 the menus, 3 back to play, 4 and 6 the match's own). */
    static void changeGameState(int newState) {
        gameState = newState;
    }

    /** Pauses or resumes the turn. */
    static void setPaused(boolean pause) {
        isPaused = pause;
    }

    /** The round is over. */
    static void finishRound() {
        roundOver = true;
    }

    /** Starts the bonus round of the free-kick challenge. */
    static void startBonusRound() {
        bonusRound = true;
        hitCount = 0;
        comboCounter = 0;
    }

    /** Starts the level's turns again: the clock, the moves and both sides' points. */
    static void resetLevel() {
        clock = 0;
        MatchState.moveIndex = 0;
        for (int s = 0; s < 2; s++) {
            MatchState.sides[s].points = 0;
        }
        for (int i = 0; i < MatchState.resultHistory.length; i++) {
            MatchState.resultHistory[i] = false;
        }
    }

    /** Starts a new run of the level's score, or of its time. */
    static void resetScoreRun(int level) {
        echoScoreA = 0;
        levelNo = level;
    }

    static void resetTimeRun(int level) {
        echoScoreB = 0;
        levelNo = level;
    }

    /** Retries of each level. */
    static int[] retries = new int[10];

    /** Counts a retry of the level. */
    static void onRetry(int level) {
        retries[level]++;
    }

    /** Times each event that counts toward the achievements has happened, by trigger (0 to 4). */
    static int[] triggerCounts = new int[5];

    /** Triggers already counted when the achievements were last checked. */
    static int[] triggersSeen = new int[5];

    /** Counts an event of this trigger toward the achievements. */
    static void checkTrigger(int trigger) {
        triggerCounts[trigger]++;
    }

    /** A trigger has been counted since the last check; the check takes it as seen. */
    static boolean checkAchievements() {
        boolean fresh = false;
        for (int i = 0; i < triggerCounts.length; i++) {
            if (triggerCounts[i] != triggersSeen[i]) {
                triggersSeen[i] = triggerCounts[i];
                fresh = true;
            }
        }
        return fresh;
    }

    /** The match clock. */
    static int getClock() {
        return clock;
    }

    /** The text with this id from the game's text table. */
    static String getString(int id) {
        return getText(id);
    }

    /** The text with this id from the game's text table. */
    static String stringAt(int id) {
        return getText(id);
    }

    /**
     * The text with the first marker character replaced by value; without the marker it is
     * unchanged.
     */
    static String replaceFirstChar(String text, char marker, String value) {
        int at = text.indexOf(marker);
        if (at < 0) {
            return text;
        }
        return text.substring(0, at) + value + text.substring(at + 1);
    }

    /** The template with its marker character filled with value. */
    static String fitText(String template, char marker, String value) {
        return replaceFirstChar(template, marker, value);
    }

    /** Asks the sound thread to play the track the given number of times, when sound is on. */
    static void playSound(int track, int loops) {
        playEffect(track, loops);
    }

    /**
     * The player (0 the keypad's, 1 the other) whose keys play for a side: the keypad plays the
     * human side.
     */
    static int playerOf(int side) {
        return side == MatchState.humanSide ? 0 : 1;
    }

    /**
     * A key in keyMask has been pressed for the side since the keys were last read; side 2 is
     * either.
     */
    static boolean isPressed(int keyMask, int side) {
        return (side == 2 || playerOf(side) == 0) && isKeyPressed(keyMask);
    }

    /** A key in keyMask has been pressed since the keys were last read. */
    static boolean wasPressed(int keyMask) {
        return isKeyPressed(keyMask);
    }

    /** A key in keyMask is held for the side; side 2 is either player. */
    static boolean isHeld(int keyMask, int side) {
        if (side == 2) {
            return isKeyDown(keyMask, 0) || isKeyDown(keyMask, 1);
        }
        return isKeyDown(keyMask, playerOf(side));
    }

    /** A key in keyMask is held on the keypad. */
    static boolean isKeyDown(int keyMask) {
        return isKeyDown(keyMask, 0);
    }

    /** a times b in 8-bit fixed point: mulFixed(256, x) is x. */
    static int mulFixed(int a, int b) {
        return a * b >> 8;
    }

    /** The length of (dx, dy), estimated without a square root. */
    static int distanceTo(int dx, int dy) {
        return GameCanvas.approxMagnitude(dx, dy);
    }

    /** The clock of the turn, in frames. */
    static int currentTick() {
        return clock;
    }

    /** The side to move holds the lock. */
    static boolean hasLock() {
        return lockedSide == MatchState.currentSide;
    }

    /** The ball is rolling or flying. */
    static boolean isMoving() {
        return Unit.ball.velX != 0 || Unit.ball.velY != 0 || Unit.ball.velZ != 0;
    }

    /** Where the centre of the pitch lies on the map, in map pixels. */
    static final int PITCH_MAP_X = 1152;
    static final int PITCH_MAP_Y = 560;

    /**
     * Puts the map point of the pitch point (x, y) at height z (8 fractional bits each) in lastX
     * and lastY: two map pixels per whole unit from the pitch's centre, a height raising it.
     */
    static void computeMapOffset(int x, int y, int z) {
        lastX = PITCH_MAP_X + (x >> 7);
        lastY = PITCH_MAP_Y + (y >> 7) - (z >> 7);
    }

    /** Puts the map point of the pitch point (x, y) on the ground in mapX and mapY. */
    static void computeMapPoint(int x, int y) {
        mapX = PITCH_MAP_X + (x >> 7);
        mapY = PITCH_MAP_Y + (y >> 7);
    }

    /** The top left of the view on the map, in map pixels. */
    static int viewX, viewY;

    /**
     * The map point the view moves to, the pixels it moves a frame (0 or less: at once), and the
     * facing it leads by.
     */
    static int scrollTargetX, scrollTargetY, scrollSpeed, scrollFacing = -1;

    /** The body the view keeps following, or null. */
    static Unit scrollSprite;

    /** Map pixels the view leads by in the facing it is given. */
    static final int SCROLL_LEAD = 32;

    /**
     * Moves the view to centre on the map point (x, y), at once when immediate, else speed pixels
     * a frame on updateCamera (speed -1 keeps the speed it has); a facing (0 to 7) leads the view
     * that way, -1 none.
     */
    static void scrollTo(boolean immediate, int x, int y, int speed, int facing) {
        scrollSprite = null;
        scrollTargetX = x;
        scrollTargetY = y;
        if (speed != -1) {
            scrollSpeed = speed;
        }
        scrollFacing = facing;
        if (immediate) {
            updateCamera(true);
        }
    }

    /** Moves the view to the body, and keeps following it when follow is set. */
    static void scrollToSprite(boolean immediate, Unit sprite, boolean follow) {
        computeMapOffset(sprite.posX, sprite.posY, 0);
        scrollTo(immediate, lastX, lastY, -1, -1);
        scrollSprite = follow ? sprite : null;
    }

    /** Moves the view to the pitch point (x, y). */
    static void centerOn(int x, int y) {
        computeMapOffset(x, y, 0);
        scrollTo(false, lastX, lastY, -1, -1);
    }

    /**
     * Moves the view a frame toward its target, or all the way when immediate or when its speed is
     * 0 or less; a followed body renews the target first.
     */
    static void updateCamera(boolean immediate) {
        if (scrollSprite != null) {
            computeMapOffset(scrollSprite.posX, scrollSprite.posY, 0);
            scrollTargetX = lastX;
            scrollTargetY = lastY;
        }
        int x = scrollTargetX - 160;
        int y = scrollTargetY - 120;
        if (scrollFacing >= 0) {
            x += Unit.DIR_X[scrollFacing & 7] * SCROLL_LEAD >> 8;
            y += Unit.DIR_Y[scrollFacing & 7] * SCROLL_LEAD >> 8;
        }
        if (x < 0) {
            x = 0;
        }
        if (y < 0) {
            y = 0;
        }
        if (immediate || scrollSpeed <= 0) {
            viewX = x;
            viewY = y;
            return;
        }
        viewX += Math.max(-scrollSpeed, Math.min(scrollSpeed, x - viewX));
        viewY += Math.max(-scrollSpeed, Math.min(scrollSpeed, y - viewY));
    }

    /** Puts the ball still at (x, y) on the ground, its home there. */
    static void setCursorPos(int x, int y) {
        Unit.ball.x = Unit.ball.homeX = x;
        Unit.ball.y = Unit.ball.homeY = y;
        Unit.ball.z = 0;
        Unit.ball.moveX = Unit.ball.moveY = Unit.ball.moveZ = 0;
    }

    /** Shows effect kind at the pitch point (x, y) at height z. */
    static void spawnFx(int kind, int x, int y, int z, int velX, int velY) {
        fxSprite.posX = x;
        fxSprite.posY = y;
        fxSprite.z = z;
        fxSprite.velX = velX == -1 ? 0 : velX;
        fxSprite.velY = velY == -1 ? 0 : velY;
        fxSprite.setSprite(kind, true);
    }

    /** The kind of timer running (0 none), and when it runs out, in milliseconds. */
    static int timerKind;
    static long timerEnd;

    /** Starts a timer of this kind running for the given seconds. */
    static void startTimer(int kind, int seconds) {
        timerKind = kind;
        timerEnd = System.currentTimeMillis() + seconds * 1000L;
    }

    /** The timer has run out on the side's turn; only the human side is timed. */
    static boolean isTimeUp(int side) {
        return timerKind != 0 && side == MatchState.humanSide
            && System.currentTimeMillis() >= timerEnd;
    }

    /** The rounds of the shoot-out: the state of the round and the rounds each side takes. */
    static int roundCount;

    /** Sets the state of the round and the rounds each side takes. */
    static void setRound(int state, int count) {
        roundState = state;
        roundCount = count;
    }

    /** The level whose rating the result updates. */
    static int ratingIndex() {
        return levelNo;
    }

    /** The x of the scrolling text and its width. */
    static int scrollX = 320, scrollW;

    /** Starts the scrolling text again from the right edge. */
    static void resetScrollState() {
        scrollX = 320;
    }
    /** When the last key went down, in milliseconds. */
    static long keyDownAt;

    protected void keyReleased(int keyCode) {
        keyMasks[0] &= ~keyBit(keyCode);
    }

    /** Any of the keys in keyMask is held by the player (0 the keypad's). */
    static boolean isKeyDown(int keyMask, int player) {
        return (keyMasks[player] & keyMask) != 0;
    }

    /** The player has pressed fire (or 5) since the keys were last read. */
    static boolean isKeyTapped(int player) {
        return player == 0 && isKeyPressed(256);
    }

    /** The player has pressed the right soft key, which backs out, since the keys were last read. */
    static boolean isBackPressed(int player) {
        return player == 0 && isKeyPressed(4096);
    }

    /**
     * A key in keyMask has been pressed since the keys were last read, or has been held for at
     * least delay milliseconds, so a held key repeats.
     */
    static boolean isKeyRepeated(int keyMask, int delay) {
        return isKeyPressed(keyMask)
            || isKeyDown(keyMask, 0) && System.currentTimeMillis() - keyDownAt >= delay;
    }

    /** Forgets every key pressed or held. */
    static void clearKeys() {
        keysPressed = 0;
        lastKeyCode = 0;
        for (int i = 0; i < keyMasks.length; i++) {
            keyMasks[i] = 0;
        }
    }

    /** The sound thread's player of this track is playing. */
    static boolean isPlaying(int track) {
        return SoundManager.isStarted(track);
    }

    /** Asks the sound thread to stop what it plays. */
    static void stopSound() {
        SoundManager.requestStop();
    }

    /** Asks the sound thread to play the track the given number of times, when sound is on. */
    static void playEffect(int track, int loops) {
        if (soundEnabled) {
            SoundManager.playTrack(track, loops);
        }
    }

    /**
     * Goes to the screen with this id, remembering the one left. Its keys are read again once the
     * transition's input delay has run out.
     */
    static void show(int screen) {
        previousScreen = currentScreen;
        currentScreen = screen;
        transitioning = true;
        inputDelay = 0;
    }

    /** The text with spaces before it up to width characters; a longer text is kept whole. */
    static String padLeft(String text, int width) {
        StringBuffer padded = new StringBuffer();
        for (int i = text.length(); i < width; i++) {
            padded.append(' ');
        }
        return padded.append(text).toString();
    }

    /** A random value from low to high, both included. */
    static int random(int low, int high) {
        return GameCanvas.randomRange(low, high);
    }

    /** cycleIndex for the lists of the career screens. */
    static int moveSelection(int prevKey, int nextKey, int index, int count, boolean redraw) {
        return cycleIndex(prevKey, nextKey, index, count, redraw);
    }

    /** The item at this place of a menu. */
    static int menuItemAt(int[] menu, int index) {
        return menu[index];
    }

    /**
     * The screen is one of the tabs of the set: 0 friendly, 1 league, 2 cup, 3 replay, 4 career;
     * each set lists the screens of its tabs.
     */
    static boolean hasTab(int screen, int tabSet) {
        int[] tabs = tabSet == 0 ? tabsFriendly : tabSet == 1 ? tabsLeague : tabSet == 2 ? tabsCup
            : tabSet == 3 ? tabsReplay : tabsCareer;
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == screen) {
                return true;
            }
        }
        return false;
    }

    /** Pays the amount out of the club's funds. */
    static void spend(int amount) {
        funds -= amount;
    }

    // DealEngine

    /**
     * Roster tables: team records (six bytes each), roster entries (42 bytes each) and their
     * labels.
     */
    static byte[] rosterTable, teamTable;
    static String emptyLabel;
    static String[][] rosterLabels;

    /**
     * Custom names: the names typed in, their ids, the row shown, the packed text table and the
     * texts unlocked.
     */
    static short[] customNameIds;
    static int slotRow;
    static byte[] textData;
    static boolean[] textUnlocked;

    /** Where the text table's strings start. */
    static int textBase;

    /** Short names, three codes each. */
    static int[] shortCodes;

    /** Long names, twelve codes each. */
    static int[] nameCodes;

    /** The record store open for reading or writing. */
    static javax.microedition.rms.RecordStore recordStore;

    /**
     * Results of the ties: the player's team, the legs of each round, the results table and the
     * goals of the tie.
     */
    static int playerTeam, resultCount, opponentGoals, playerResult;
    static int[] roundFormat;
    static short[] matchResults;
    static boolean swappedLegs, twoLegged;

    /** How a tie ends, its legs' scores, and the pair picked on the screen. */
    static int endMode, legScore1, legScore2, hoverItem;
    static boolean legFlag, matchFlag;
    static int[] selectedPair;

    /** Lets a screen through that the mode would block. */
    static boolean blockOverride;

    /** The replay being played: its frames and the one shown. */
    static boolean replayPlaying, replayStepPending;
    static int frameSize, frameIndex;
    static short[] frameData;

    /** The archive open for reading: its name, stream, size, parts and the part read. */
    static String resourceName;
    static java.io.InputStream resourceStream;
    static int resourceSize, partCount, partIndex;
    static short[] partOffsets;

    /** The read position in the open archive. */
    static int streamPos;

    /** The buffer skipped bytes are read into. */
    static byte[] skipBuffer;

    /**
     * The pitch's tile sets: archive files and entries of the ground, middle and top layers, their
     * tiles and flags, and the map's far corner.
     */
    static String[] groundFiles, middleFiles, topFiles;
    static int[] groundEntries, middleEntries;
    static byte[][] tileLayers, tileFlags;
    static int mapMaxX, mapMaxY;

    /** The graphics of the map image and the tile sets drawn into it. */
    static Graphics mapGraphics;
    static SpriteSheet[] tileSets;

    /** The tile atlases. */
    static javax.microedition.lcdui.Image tileAtlas, tileAtlasA, tileAtlasB;

    /** Tiles built from the map layers: the index layers, palette, pixel indices and images. */
    static byte[][] tileIndexLayers;
    static int[] paletteColors, pixelIndices;
    static javax.microedition.lcdui.Image[] tileImages;

    /** The two tile layers of the pitch grid, 56 by 25. */
    static byte[] layerA, layerB;

    /** The steps of the skewed tile grid: per column and per row of each layer, and its offset. */
    static int offsetW, offsetX, offsetH, offsetY, stepColX, stepColY, stepRowX, stepRowY,
        offsetAltX, offsetAltY, stepAltX, stepAltY;

    /** The shades of each palette colour. */
    static int[] paletteScale;

    /**
     * Drawing the pitch's sprites: the sort buffer, the off-screen ball indicator, the ring and the
     * ball's trail.
     */
    static int activeCount, percent, sortCount, minDepth, clockStart, indicatorX, indicatorY,
        trailTimer;
    static int[] slotStates, sortBuffer;
    static boolean indicatorSuppressed, showIndicator, ringDisabled, trailForSide0, trailForSide1,
        forceTrail, autoAdvance, showSecondaryOverlay;

    /** The markers over footballers, and the swap being made. */
    static boolean markersHidden, swapActive;
    static int markerOffsetY, swapFrom, swapTo, scaleMode;
    static String[][] spriteRows;

    /**
     * The match's frame: spawning crowd effects, the title and rank shown, the board and deal being
     * drawn, and the bonus timer.
     */
    static int spawnPhase, spawnMax, spawnTarget, spawnCount, tickCounter, titleCode, scoreRank,
        pageProgress, captionIcon, stageId, bannerWidth, bannerX, selCol, selRow, selFrame, scene,
        valueA, valueB, dealt, dealTotal, timerLimit, baseTimer, timerHold, displayMeters;
    static long tickScale;
    static boolean needsReset, flagReady, spectating, flipView, showTitle, showBonus, skipAdvance;
    static String titleText, captionText;
    static int[] cellValues, rankIcons, slotFlags, values, bonusPoints;
    static Unit focusEntry;
    static byte[] paintFlag;

    /** The power bar: its scale and place. */
    static boolean hidden;
    static int topOffset, barBaseY, barScale, barY, barPhase;

    /** The bonus game: its state, the marker, the swing, the aim and the power. */
    static boolean bonusMode, bonusReady, frozen, keysOpen, showPanel, swingDir, bonusStarted;
    static int bonusTimeLeft, markerPower, phaseOffset, blinkTick, levelIndex,
        swingX, aimCol, aimRow, spanLo, spanHi, scrollId, powerLevel, streak;
    static long lastKeyAt, bonusTickAt, clockMs;

    /** The buffer of recorded frames. */
    static int bufSize;
    static short[] buffer;

    /** The ring of recorded frames: read and write positions and whether it has wrapped. */
    static int readPos, writePos;
    static boolean wrapped;
    static short[] ring;

    /** Key state by slot: last state, presses, releases, repeats, hold times and stamps. */
    static int[] lastState, pressed, released, repeatPress, holdTime, pendingPress;
    static long[] slotFlag, slotStamp;
    static int keyIndex;

    /** The effects and palette switches. */
    static boolean effectsOn;
    static int palette;

    /** The sides' colours: the kit slots and their shades. */
    static int colorA, shadeA, colorB, shadeB;
    static int[] slotA, shades, slotB;

    /** The minimap: frames, box, knob, zoom, colours, markers, cell bounds and guide lines. */
    static int[] frames, cellBounds;
    static int boxH, boxW, knobH, knobW, altColorA, altColorB, zoom, guideX1, guideY1, guideX2,
        guideY2, guideX3, guideY3;
    static boolean markersOn, blinkPhase;

    /** Extra table data. */
    static byte[] extraData;

    /** The log of goals and the counters of the achievements they feed. */
    static int actionCount, tier, timerAlt, cycles, lateCounter;
    static int[] logBuffer;
    static boolean autoMode, rushA, rushADone, rushB, rushBDone, lateFlag, lateDone, streakDone;
    static String[][] slotNames;
    static String[] unitSlots;

    /** Map records loaded from /d. */
    static byte[] mapData;
    static int mapCount, nextMapId;

    /** Item types, seven entries each. */
    static byte[] typeData;

    /** Group orders and depths of the player slots. */
    static byte[][] groupOrderA, groupOrderB;
    static byte[] scratch, groupAssign, groupDepthBytes;
    static int[] groupDepth;

    /** Group entries: the source slots, locks, ids and the game code. */
    static int[] sourceSlots;
    static boolean[] lockedFlags;
    static short[] idTable;
    static int gameCode;

    /** The slots of the active groups. */
    static int[] slotIndices;
    static byte[] activeGroups;

    /** Slot bytes of each group. */
    static byte[] slotBytes;

    /** Type bytes. */
    static byte[] typeBytes;

    /** Name bytes, twelve per name. */
    static byte[] nameBytes;

    /** The name records. */
    static byte[] nameRecords;

    /** Key ids and codes, record ids, and the entry and record tables. */
    static byte[] keyIds, entryFlags, recordTable;
    static short[] keyCodes, recordIds;
    static Object cachedObject;
    static boolean cachedReady;

    /** Resource data of the digit table. */
    static byte[] resourceData;

    /** The worker thread. */
    static Thread worker;

    /** Character tables and pages of keys. */
    static String[][] stringTables;
    static int keyPageCount;

    /** Font descents and spacings, and whether text is inserted. */
    static int[] fontDescents, fontSpacings;
    static boolean insertMode;

    /** The kind of request cancelled. */
    static int requestType;

    /** Team assignments and the swap of slots. */
    static short[] teamAssignment;
    static byte[] teamData;
    static int assignedCount;

    /** The tournament: its type, stage sizes, matches, pairs, format and round offsets. */
    static int tournamentType, matchCount, formatType, bracketSide;
    static int[] stageSizes, roundOffsets, matchTeams;
    static short[] matchPairs;

    /** The player plays at home. */
    static boolean playerHome;

    /** Cup slots, pairs and selection. */
    static int[] cupSlots;
    static int[][] cupPairs;
    static boolean cupDrawn, cupStarted;
    static int cupSelection;

    /**
     * The deal: fixed slots, cursors, the level grid, targets, deck order, pair order and tile
     * statistics.
     */
    static boolean fixedDeal, autoSetup;
    static int[] cursors, markers;
    static short[] fixedSlots;
    static int levelCol, levelRow, prevMode;
    static int[][] tileGrid, targetTiles, tileStats;
    static short[] deckOrder, pairOrder;

    /**
     * Tables cleared for a new deal: bases, bonus, random offsets, pair flags, extras and move
     * lists.
     */
    static short[][] baseA, baseB, bonusTable;
    static byte[][] randomOffsets;
    static int[][] pairFlags;
    static short[] extras;
    static short[][][] moveList;

    /** Building the move lists: the row, its limits, the variants and zone. */
    static int rowIndex, zoneIndex, rowSelect;
    static int[] rowLimits, zoneData;
    static boolean variantA, variantAWide, variantB, variantC, variantD;

    /**
     * The entry list: the event, team sizes, record tables and the character names and status
     * codes.
     */
    static boolean listEmpty;
    static int eventType, recordCategory, softKeyLayout, statusLabel;
    static int[] teamSizes, statusCodes;
    static int[][][] recordTables;
    static short[] characterIds;
    static String[] characterNames;

    /** The sorted table of the cup or league round. */
    static int tournamentSize, cupRound, leagueRound;
    static boolean stageCleared, compactView, cupActive, cupMatchPlayed, leagueActive;

    /** The bracket: its type, slots and spacing. */
    static int bracketType;
    static int[] bracketSlots, bracketSpacing;
    static boolean cupRoundPlayed;

    /** The bits of the locks. */
    static int lockMask;

    /** The saved game: the buffer and every setting it holds. */
    static int cupType, cupLevel, gameTimeIndex, timeSetting, exhibition, arena, wonderLevel,
        wonderSelection;
    static byte[] saveBuffer, wonderBoard;
    static short[] players, teamTimes, cupResults;
    static boolean transfer, ruleTwo, wonderHard, wonderTimed, hintActive, hintBoardActive;
    static byte ruleOne;
    static byte[][] calendar;
    static short[][] statsNT, statsNR, statsBO;
    static boolean[] wonderDone;
    static int[] hintCells, hintScores;
    static int[][] hintPairs;

    /** Settings restored from the saved game. */
    static int savedCupMode, savedCupLevel, gameTimeMillis, wonderCurrent, wonderDefault;
    static boolean timeLocked;
    static int[] gameTimes, ballLimit, strikeLimit, outLimit;

    /** The game being sent or received. */
    static byte[] feData;
    static boolean isGameOver, saveLoaded;
    static int menuStatus;

    /** Sizes of the levels and boards, and the ranking. */
    static int[] levelSizes, wonderSizes;
    static byte[] ranking;

    /** The pairings of the cells. */
    static short[] pairings;

    /** The total of the tallied scores. */
    static int tallyTotal;

    /** The player's rank. */
    static int playerRank;

    // DealEngine: the match screens' sheets, soft keys, framed labels and the second key slot

    /** The title headers' sheet of the line-up screens. */
    static SpriteAnimation Headers;

    /** The goal banner's sheet, slid across the screen (frame 0), and the dialog's frame. */
    static SpriteSheet bannerSheet;
    static SpriteAnimation dialogFrame;

    /** The text the goal scroller runs under the banner. */
    static String scrollerData;

    /** The item table: 100 rows of 6 entries, entry 2 the code of the row's name. */
    static byte[] itemTable;

    /** Events counted by group (0 or 1, as the squads' groups) and counter; incrementCounter adds one. */
    static int[][] groupCounters = new int[2][13];

    /**
     * The soft keys along the foot of the screen: the bar with text titleId in it when bar is
     * set, the select key's icon on the left when ok is set and the back key's on the right when
     * back is.
     */
    static void drawSoftKeys(int titleId, boolean back, boolean ok, boolean bar) {
        graphics.setClip(0, 0, 320, 240);
        if (bar) {
            drawTitle(getText(titleId));
        }
        if (ok) {
            softkeys.SpriteSheet.drawFrame(graphics, 12, 0, 19, 240, 0, 0);
        }
        if (back) {
            softkeys.SpriteSheet.drawFrame(graphics, 14, 0, 320, 240, 0, 0);
        }
    }

    /** drawFrame's white framed label, w by h at (x, y), drawn on g. */
    static void drawFrame(Graphics g, int x, int y, int w, int h) {
        g.setColor(0xFFFFFF);
        g.fillRect(x, y, w, h);
        g.setColor(3223857);
        g.drawRect(x, y, w - 1, h - 1);
    }

    /** A count drawn as its number at (x, y) in a font, anchor and colour (see drawText); returns its width. */
    static int drawIcon(Graphics g, int value, int x, int y, int font, int anchor, int color) {
        return drawFrame(g, value, x, y, font, anchor, color);
    }

    /** The second key slot sampled from keys, as updateKeyState samples the first: what went down and up since the last sample. */
    static void update(int keys) {
        pressed[1] = ~lastState[1] & keys;
        released[1] = lastState[1] & ~keys;
        lastState[1] = keys;
    }

    /** The name cut to its first max characters, as the line-up's markers label their footballers. */
    static String abbreviate(String name, int max) {
        return name.length() > max ? name.substring(0, max) : name;
    }

    /** drawCursor under the name the intro calls it by: the blinking arrow at (x, y). */
    static void drawArrow(int x, int y, int flags) {
        drawCursor(x, y, flags);
    }

    // DealEngine: the career and squad screens

    /** The side the player follows. */
    static int side;

    /** The side the options are set for, and the computer's side. */
    static MatchState optionFlags = MatchState.sides[0], cpuOption = MatchState.sides[1];

    /** The footballer followed and the way the aim points (-1 up, 1 down). */
    static Unit focusUnit;
    static int aimDir;

    /** The screen of the match shown, and the ticks of its frame. */
    static int nScreen, frameTick, chargeLevel;

    /** The career: its mode, the tab of its menu and the state before. */
    static int careerMode, careerMenuTab, priorState, returnScreen;
    static boolean freshStart, backToSquad;

    /** The entries of the main menu. */
    static int[] mainMenuItems;

    /** The column and sub-column of the squad table, the page of the list and the place picked. */
    static int column, subColumn, page, position, nextOption;

    /** The squad edited: the player's stats (42 bytes each), the new player and his backup and id. */
    static byte[] playerStats, newPlayer, newPlayerBackup;
    static int newPlayerId;

    /** Name entry: the caret, the character cycled, the limits and whether the next key is taken. */
    static int caret, charCycle;
    static int[] nameLimits;
    static long[] pendingKeys;
    static boolean nameLimitHit, nextCharReady, renaming;

    /** Names shown while renaming or swapping players, and the texts of the popups. */
    static String originalName, swapPlayerName, popupText, positionLabel, unavailableText;
    static boolean pendingPopup;

    /** The edit state of each column, the order changed and the selection locked. */
    static int[] editState;
    static boolean orderChanged, selectionLocked, repaintNeeded;

    /** Tactics: the table and formations saved, the tactic picked per team, the count of tactics. */
    static byte[] tacticsTable, formationTable;
    static int[] tacticIndex;
    static int tacticCount;
    static boolean tacticsChanged;

    /** Transfers: the teams buying and selling, the fee and offer, and the cost to release. */
    static boolean transferActive;
    static int bidTeam, sellerTeam, ownTeamId, transferFee, transferFeeBase, offerValue, releaseCost;

    /** The league's and the tournament's teams and the one shown. */
    static short[] leagueTeams, tournamentTeams;
    static int leagueTeamIndex, tournamentTeamIndex;

    /** The rosters of the teams, the pieces flagged, and the counters of the upgrades. */
    static int[][] teamRosters;
    static boolean[] pieceFlags;
    static int[] upgradeCounters;

    /** The key code as the device gave it. */
    static int rawKeyCode;

    // ScreenRenderer

    /** value / divisor rounded to the nearest whole number, halves up: 7 / 2 gives 4. */
    static int scaledDiv(int value, int divisor) {
        return (value * 2 + divisor) / (divisor * 2);
    }

    /** A derived stat as stored in a record byte, held to 0..99. */
    static byte toStat(int value) {
        return (byte) (value < 0 ? 0 : value > 99 ? 99 : value);
    }

    /** Bits high down to low of the byte, shifted down: readBits(0xC1, 7, 6) gives 3. */
    static int readBits(byte b, int high, int low) {
        return (b & 0xFF) >> low & (1 << high - low + 1) - 1;
    }

    /** The high byte and the low byte joined into one value, high first. */
    static int combineBits(byte high, byte low) {
        return (high & 0xFF) << 8 | low & 0xFF;
    }

    /** Four bytes joined big-endian, as the record tables store their 32-bit values. */
    static int toInt(byte b0, byte b1, byte b2, byte b3) {
        return (b0 & 0xFF) << 24 | (b1 & 0xFF) << 16 | (b2 & 0xFF) << 8 | b3 & 0xFF;
    }

    /** True when value is none of the entries of values. */
    static boolean notIn(int value, int[] values) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return false;
            }
        }
        return true;
    }

    /** The id stored in the first two bytes of a lineup entry, big-endian; -1 when empty. */
    static int readPlayerId(byte high, byte low) {
        return (short) ((high & 0xFF) << 8 | low & 0xFF);
    }

    /** How far a list of count rows scrolls when visible rows show at once. */
    static int scrollLimit(int count, int visible) {
        return count > visible ? count - visible : 0;
    }

    /** The average of the six highest ratings, as a rating byte. */
    static byte averageOfTopSix(int[] ratings) {
        int[] sorted = new int[ratings.length];
        System.arraycopy(ratings, 0, sorted, 0, ratings.length);
        int sum = 0;
        int n = Math.min(6, sorted.length);
        for (int i = 0; i < n; i++) {
            int best = i;
            for (int j = i + 1; j < sorted.length; j++) {
                if (sorted[j] > sorted[best]) {
                    best = j;
                }
            }
            int t = sorted[i];
            sorted[i] = sorted[best];
            sorted[best] = t;
            sum += sorted[i];
        }
        return (byte) (n == 0 ? 0 : sum / n);
    }

    /** The text with this id, as the screens label their headings and rows. */
    static String label(int id) {
        return getText(id);
    }

    // GameStateMachine

    /** base raised to the power exponent, for exponent 0 and up: powerOf(10, 2) gives 100. */
    static int powerOf(int base, int exponent) {
        int result = 1;
        while (exponent-- > 0) {
            result *= base;
        }
        return result;
    }

    /** A random number from low to high, both included. */
    static int randomInt(int low, int high) {
        return random(low, high);
    }

    /** The value held to 0..max. */
    static int limit(int value, int max) {
        return value < 0 ? 0 : value > max ? max : value;
    }

    /** The text with this id. */
    static String text(int id) {
        return getText(id);
    }

    /** The text with this id, for a message or prompt. */
    static String resolveText(int id) {
        return getText(id);
    }

    /** cycleIndex under the name the option lists call it by. */
    static int measureText(int prevKey, int nextKey, int index, int count, boolean redraw) {
        return cycleIndex(prevKey, nextKey, index, count, redraw);
    }

    /** cycleIndex under the name the career screens call it by. */
    static int cycleValue(int prevKey, int nextKey, int index, int count, boolean redraw) {
        return cycleIndex(prevKey, nextKey, index, count, redraw);
    }

    // UnitAi

    /** The point the player aims at on the pitch: where it is, and where it is heading (destX, destY). */
    static Unit aimCursor = new Unit();

    /** aimCursor stays where it is rather than moving to its destination. */
    static boolean cursorHeld;

    /** The computer steers the player's side too. */
    static boolean isAuto;

    /** The ball's predicted path: its points, the distance covered up to each, and how many lie behind it. */
    static int[] pathX = new int[200];
    static int[] pathY = new int[200];
    static int[] pathDist = new int[200];
    static int pathCount;

    // GameStateMachine

    /** A key in keyMask is held on the keypad, as the menus read their keys. */
    static boolean isHeld(int keyMask) {
        return isKeyDown(keyMask, 0);
    }

    /** The sum of the 21 stats being edited. */
    static int statTotal() {
        int total = 0;
        for (int i = 0; i < 21; i++) {
            total += editedStats[i];
        }
        return total;
    }

    /**
     * Reads the record store named name into a byte array, or with write stores data there as
     * its one record. A read gives data back when the store holds nothing, a write gives data.
     */
    static byte[] accessRecordStore(boolean write, byte[] data, String name) {
        javax.microedition.rms.RecordStore rs = null;
        try {
            rs = javax.microedition.rms.RecordStore.openRecordStore(name, true);
            if (write) {
                if (rs.getNumRecords() == 0) {
                    rs.addRecord(data, 0, data.length);
                } else {
                    rs.setRecord(1, data, 0, data.length);
                }
            } else if (rs.getNumRecords() > 0) {
                data = rs.getRecord(1);
            }
        } catch (Exception e) {
        }
        try {
            if (rs != null) {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
        }
        return data;
    }

    /** Sets option index on (value 1) or off (0) among the options kept in the save. */
    static void setOption(int index, int value) {
        config.OptionFlags.flags[index] = value != 0;
    }

    /** setOption under the name the team screens call it by. */
    static void setFlag(int index, int value) {
        setOption(index, value);
    }

    /** Option index is on. */
    static boolean isOptionSet(int index) {
        return config.OptionFlags.flags[index];
    }

    /** Option index has been chosen (is on). */
    static boolean isChosen(int index) {
        return config.OptionFlags.flags[index];
    }

    /** A transition is running, and the screens take no keys until it ends. */
    static boolean isBusy() {
        return transitionTimer > 0;
    }

    /** Stops every sound that plays. */
    static void stopSounds() {
        stopSound();
    }

    // ScreenRenderer

    /** The knockout table's pairings, four bytes each, the first two the ids of the two players. */
    static byte[] cardData;

    // GameStateMachine

    /** The squad screen is in its editing mode. */
    static boolean editMode;

    /** 1 when the two picks are on different sides, 0 when both are on the same one. */
    static int sideFlag;

    /** The level to prepare: five for each level, plus the entry selected. */
    static int target;

    // ScreenRenderer

    /** drawText under the name the team and match screens call it by; returns the text's width. */
    // ScreenController: text

    /** The width of text in a font (see fontOf). */
    static int textWidth(String text, int font) {
        return fontOf(font).stringWidth(text);
    }

    /** drawText for the screens: text at (x, y) in a font, anchor and colour index; returns its width. */
    static int drawString(Graphics g, String text, int x, int y, int font, int anchor, int color) {
        return drawText(g, text, x, y, font, anchor, color);
    }

    /** drawText of a line of the results screen; returns the text's width. */
    static int drawFrame(Graphics g, String text, int x, int y, int font, int anchor, int color) {
        return drawText(g, text, x, y, font, anchor, color);
    }

    /** fillRect under the name the menus call it by. */
    /** The number of lines of a text whose lines are split by '^'. */
    static int lineCount(String text) {
        int count = 1;
        for (int i = text.indexOf('^'); i != -1; i = text.indexOf('^', i + 1)) {
            count++;
        }
        return count;
    }

    /**
     * Draws the '^'-separated lines of text from y down, lineHeight apart, at most limit of them
     * (all for -1). Returns the number drawn.
     */
    static int drawLines(String text, int x, int y, int lineHeight, int font, int anchor, int color, int limit) {
        int drawn = 0;
        for (int start = 0; start <= text.length() && drawn != limit; drawn++) {
            int end = text.indexOf('^', start);
            end = end == -1 ? text.length() : end;
            drawText(graphics, text.substring(start, end), x, y + drawn * lineHeight, font, anchor, color);
            start = end + 1;
        }
        return drawn;
    }

    /** drawLines with every line. */
    static int drawLines(String text, int x, int y, int lineHeight, int font, int anchor, int color) {
        return drawLines(text, x, y, lineHeight, font, anchor, color, -1);
    }

    /** The text broken with '^' between words into lines no wider than width in the font. */
    static String wrapText(String text, int width, int font) {
        StringBuffer wrapped = new StringBuffer();
        int lineStart = 0;
        int lastSpace = -1;
        for (int i = 0; i <= text.length(); i++) {
            if (i == text.length() || text.charAt(i) == ' ' || text.charAt(i) == '^') {
                if (textWidth(text.substring(lineStart, i), font) > width && lastSpace > lineStart) {
                    wrapped.append(text.substring(lineStart, lastSpace)).append('^');
                    lineStart = lastSpace + 1;
                }
                if (i < text.length() && text.charAt(i) == '^') {
                    wrapped.append(text.substring(lineStart, i)).append('^');
                    lineStart = i + 1;
                }
                lastSpace = i;
            }
        }
        return wrapped.append(text.substring(Math.min(lineStart, text.length()))).toString();
    }

    /** The text cut short with ".." to fit width in the large font. */
    static String truncate(String text, int width) {
        if (textWidth(text, 2) <= width) {
            return text;
        }
        while (text.length() > 0 && textWidth(text + "..", 2) > width) {
            text = text.substring(0, text.length() - 1);
        }
        return text + "..";
    }

    /** The pattern with each '#' replaced by the next of args. */
    static String format(String pattern, String[] args) {
        StringBuffer text = new StringBuffer();
        int next = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == '#' && next < args.length) {
                text.append(args[next++]);
            } else {
                text.append(c);
            }
        }
        return text.toString();
    }

    /**
     * Text wrapped to width in the medium font and drawn lineHeight apart, at most limit lines;
     * centred sets the block's middle on y, and wrap false keeps only the text's own '^' breaks.
     * Returns the number of lines.
     */
    static int drawMultilineText(String text, int x, int y, int width, int lineHeight, int anchor, int color, int limit, boolean centred, boolean wrap) {
        String lines = wrap ? wrapText(text, width, 1) : text;
        int top = centred ? y - lineCount(lines) * lineHeight / 2 : y;
        return drawLines(lines, x, top, lineHeight, 1, anchor, color, limit);
    }

    /** Text wrapped to width in the font and drawn from y, lineHeight apart, at most limit lines. */
    static int drawTextBlock(String text, int x, int y, int width, int lineHeight, int font, int anchor, int color, int limit) {
        return drawLines(wrapText(text, width, font), x, y, lineHeight, font, anchor, color, limit);
    }

    /** drawMultilineText in the font, wrapped to the screen's width less 23 pixels each side. */
    static int drawWrappedTextEx(String text, int x, int y, int lineHeight, int font, int anchor, int color, int limit, boolean centred, boolean wrap) {
        String lines = wrap ? wrapText(text, 274, font) : text;
        int top = centred ? y - lineCount(lines) * lineHeight / 2 : y;
        return drawLines(lines, x, top, lineHeight, font, anchor, color, limit);
    }

    /** Money in thousands with a thousands separator, e.g. 1500 gives "1,500K". */
    static String formatMoney(int amount) {
        return formatCash(amount, true);
    }

    /** A sum as digits in threes split by commas, with "K" after it when inThousands is set. */
    static String formatCash(int amount, boolean inThousands) {
        String digits = String.valueOf(Math.abs(amount));
        StringBuffer text = new StringBuffer(amount < 0 ? "-" : "");
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && (digits.length() - i) % 3 == 0) {
                text.append(',');
            }
            text.append(digits.charAt(i));
        }
        return inThousands ? text.append('K').toString() : text.toString();
    }

    // ScreenController: panels and frames

    /** fillRect for the screens. */
    static void fillBox(int x, int y, int w, int h, int color, boolean bordered, int borderColor) {
        fillRect(x, y, w, h, color, bordered, borderColor);
    }

    /** Fills the rectangle in g with a colour that carries its alpha in the top byte, blended over what is below. */
    static void fillTranslucent(Graphics g, int argb, int x, int y, int w, int h) {
        int[] row = new int[w];
        for (int i = 0; i < w; i++) {
            row[i] = argb;
        }
        for (int j = 0; j < h; j++) {
            g.drawRGB(row, 0, w, x, y + j, w, 1, true);
        }
    }
    /** fillTranslucentRect for the screens. */
    static void fillBoxAlpha(int x, int y, int w, int h, int argb, boolean bordered, int borderColor) {
        fillTranslucentRect(x, y, w, h, argb, bordered, borderColor);
    }

    /** A translucent box with the screens' grey border when bordered. */
    static void fillAlphaRect(int x, int y, int w, int h, int argb, boolean bordered) {
        fillTranslucentRect(x, y, w, h, argb, bordered, 13684944);
    }

    /** A list row; a selected one is drawn in the highlight colour instead. */
    static void fillRowBox(int x, int y, int w, int h, int color, boolean bordered, int borderColor, boolean selected) {
        fillRect(x, y, w, h, selected ? 15790320 : color, bordered, borderColor);
    }

    /** A plain panel without border. */
    static void fillPanel(int x, int y, int w, int h, int color, boolean bordered) {
        fillRect(x, y, w, h, color, bordered, 3223857);
    }

    /** A white framed panel. */
    static void drawFrame(int x, int y, int w, int h) {
        fillRect(x, y, w, h, 0xFFFFFF, true, 3223857);
    }

    /** The header block at (x, y), w by h; the title drawn on it starts inset from its left, halfway down. */
    static void drawHeader(int x, int y, int w, int h, int inset) {
        fillRect(x, y, w, h, headerColor, false, 0);
        titleX = x + inset;
        titleY = y + h / 2;
    }

    /** The bar along the bottom with text centred in it, in colour argb. */
    static void drawBottomBar(String text, int x, int y, int w, int h, int argb) {
        fillTranslucentRect(x, y, w, h, argb, false, 0);
        drawText(graphics, text, x + w / 2, y + h / 2, 1, 18, 1);
    }

    /** Pixels of rgb from offset, scanlength to a row, drawn w by h at (x, y). */
    static void drawRgb(Graphics g, int[] rgb, int offset, int scanlength, int x, int y, int w, int h, boolean alpha) {
        g.drawRGB(rgb, offset, scanlength, x, y, w, h, alpha);
    }

    /**
     * Arrows at (x, y): kind 0 the pair either side of a choice, half to the left and right of x;
     * 4 one pointing up and 5 one pointing down, for a list that goes on that way.
     */
    static void drawArrows(int x, int y, int half, int kind) {
        graphics.setColor(0);
        if (kind == 0) {
            graphics.fillTriangle(x - half - 6, y, x - half, y - 5, x - half, y + 5);
            graphics.fillTriangle(x + half + 6, y, x + half, y - 5, x + half, y + 5);
        } else {
            int tip = kind == 4 ? -6 : 6;
            graphics.fillTriangle(x, y + tip, x - 5, y, x + 5, y);
        }
    }

    /**
     * Arrows pointing away from (x, y), half from it: left and right when across is set, else
     * up and down; length is how far their tips reach.
     */
    static void drawArrowPair(int x, int y, int half, boolean across, int length) {
        graphics.setColor(0);
        if (across) {
            graphics.fillTriangle(x - half - length, y, x - half, y - 5, x - half, y + 5);
            graphics.fillTriangle(x + half + length, y, x + half, y - 5, x + half, y + 5);
        } else {
            graphics.fillTriangle(x, y - half - length, x - 5, y - half, x + 5, y - half);
            graphics.fillTriangle(x, y + half + length, x - 5, y + half, x + 5, y + half);
        }
    }

    /** The arrows of a list or pages, half from (x, y): kind 1 across, else up and down; length 0 for the usual 6. */
    static void drawScrollArrows(int x, int y, int half, int length, int kind) {
        drawArrowPair(x, y, half, kind == 1, length == 0 ? 6 : length);
    }

    /** The arrows that show a value or list can be stepped, half from (x, y): kind 1 across, else up and down. */
    static void drawScrollbar(int x, int y, int half, int kind) {
        drawArrowPair(x, y, half, kind == 1, 6);
    }

    /** The menu's scroll bar on the right: its thumb at scrollOffset of the menu's length. */
    static void drawMenuScrollbar() {
        if (menu.length > 4) {
            fillRect(310, 48, 4, 160, 13684944, false, 0);
            fillRect(310, 48 + 160 * scrollOffset / menu.length, 4, 160 * 4 / menu.length, 7637907, false, 0);
        }
    }

    /** The list's backdrop: a white panel under the title. */
    static void drawListBackground() {
        fillRect(15, 33, 290, 185, 0xFFFFFF, true, 13684944);
    }

    /**
     * The tab row of a set (tabSet, as hasTab numbers them): count tabs across the top, gap
     * pixels apart, labelled in the font with the text ids of labels on colors; the tab of the
     * screen shown is framed in white.
     */
    static void drawTabs(int count, int font, int[] tabs, int tabSet, int gap, int[] labels, int[] colors) {
        int w = (320 - gap * (count + 1)) / count;
        for (int i = 0; i < count; i++) {
            int x = gap + i * (w + gap);
            boolean shown = tabs[i] == currentScreen;
            fillRect(x, 2, w, 24, colors[i % colors.length], shown, 0xFFFFFF);
            drawText(graphics, getText(labels[i]), x + w / 2, 14, font, 18, shown ? 1 : 0);
        }
    }

    /**
     * The menu's items (text ids) from scrollOffset up to end, centred on x from y, 35 pixels
     * apart; the selected one is highlighted.
     */
    static void drawMenu(Graphics g, int x, int y, int end, int selected, int[] items, int color) {
        for (int i = scrollOffset; i < end; i++) {
            int rowY = y + (i - scrollOffset) * 35;
            fillRect(x - 110, rowY, 220, 30, i == selected ? 15790320 : 0xFFFFFF, true, 13684944);
            drawText(g, getText(items[i]), x, rowY + 15, 2, 18, i == selected ? 7 : color);
        }
    }

    /** The hint at the bottom of the screen. */
    static void drawHint(String hint) {
        fillTranslucentRect(0, 203, 320, 21, 1342177280, false, 0);
        drawText(graphics, hint, 160, 213, 1, 18, 1);
    }

    /** The name entry field: the name with the cursor after character cursor, in a box at (x, y). */
    static void drawTextField(String text, int cursor, int x, int y, int font, int color, int anchor) {
        int width = drawText(graphics, text, x, y, font, anchor, color);
        int left = (anchor & 4) != 0 ? x - width : (anchor & 2) != 0 ? x - width / 2 : x;
        int caret = left + textWidth(text.substring(0, Math.min(cursor, text.length())), font);
        graphics.setColor(textColors[color]);
        graphics.drawLine(caret, y - fontOf(font).getHeight() / 2, caret, y + fontOf(font).getHeight() / 2);
    }

    // ScreenController: screens, frames and saves

    /** The canvas the screens are shown on. */
    static GameState canvas;

    /** Shows what the screen has drawn. */
    static void flush() {
        if (canvas != null) {
            canvas.repaint();
            canvas.serviceRepaints();
        }
    }

    /** Ends a frame of a dialog: it is shown and needs no redraw. */
    static void finishFrame() {
        redraw = false;
        flush();
    }

    /** Shows a frame drawn over the one before. */
    static void flushFrame() {
        flush();
    }

    /**
     * The screen's backdrop image, drawn again here and copied back behind each frame's content;
     * the image and the font heights are made on first use.
     */
    static void drawBackground(boolean full, boolean dimmed) {
        if (bufferImage == null) {
            bufferImage = Image.createImage(320, 240);
            bufferGraphics = bufferImage.getGraphics();
            fontHeights = new byte[] { (byte) fontOf(0).getHeight(), (byte) fontOf(1).getHeight(), (byte) fontOf(2).getHeight() };
        }
        bufferGraphics.setColor(headerColor);
        bufferGraphics.fillRect(0, 0, 320, full ? 240 : 30);
        bufferGraphics.setColor(0x3C6E28);
        bufferGraphics.fillRect(0, 30, 320, 194);
        if (dimmed) {
            int[] shade = new int[320];
            for (int i = 0; i < shade.length; i++) {
                shade[i] = 0x80000000;
            }
            for (int row = 30; row < 224; row++) {
                bufferGraphics.drawRGB(shade, 0, 320, 0, row, 320, 1, true);
            }
        }
        graphics.drawImage(bufferImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /** Puts the backdrop back over the content area, between the title and the bottom bar. */
    static void clearContent() {
        graphics.setClip(0, 30, 320, 194);
        graphics.drawImage(bufferImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(0, 0, 320, 240);
    }

    /** The title bar with the title centred; bar false leaves the bar as drawn, small uses the medium font. */
    static void drawTitle(String title, boolean bar, boolean small) {
        if (bar) {
            fillRect(0, 0, 320, 30, headerColor, false, 0);
        }
        drawText(graphics, title, 160, 15, small ? 1 : 2, 18, 1);
    }

    /** The screen darkened by fadeAlpha; full covers the whole screen, else the content area. */
    static void fadeOut(boolean full) {
        fillTranslucentRect(0, full ? 0 : 30, 320, full ? 240 : 194, fadeAlpha << 24, false, 0);
    }

    /** Starts the transition to the next screen; keys wait for its input delay. */
    static void beginTransition() {
        transitioning = true;
        inputDelay = 0;
    }

    /** Opens the dialog box a step taller each frame up to height; true once it is open. */
    static boolean animateDialog(int height) {
        if (dialogTimer < height) {
            dialogTimer = Math.min(height, dialogTimer + 16);
            return false;
        }
        return true;
    }

    /** The match's state of play changes, with the footballer on the ball and where the ball is. */
    static void changeState(int state, int holder, int x, int y) {
        prevPlayState = playState;
        playState = state;
        ballHolder = holder;
        ballX = x;
        ballY = y;
    }

    /** The match moves to state (4 plays on). */
    static void setMatchState(int state) {
        gameState = state;
    }

    /** The loading screen is up until the next screen is ready. */
    static void startLoading() {
        loading = true;
        frameCounter = 0;
    }

    /** Back to the main menu (101) with its cursor on top and no keys left over. */
    static void returnToMainMenu() {
        menu = menuMain;
        Game.selection = cursor = scrollOffset = 0;
        inCompetition = false;
        clearKeys();
        show(101);
    }

    /** cycleOption steps an option's value like moveSelection. */
    static int cycleOption(int prevKey, int nextKey, int value, int count, boolean redraw, boolean wrap) {
        return moveSelection(prevKey, nextKey, value, count, redraw, wrap);
    }

    /** The menu without its hidden items (negative ids). */
    static int[] filterMenu(int[] items) {
        int count = 0;
        for (int i = 0; i < items.length; i++) {
            count += items[i] < 0 ? 0 : 1;
        }
        int[] shown = new int[count];
        for (int i = 0, j = 0; i < items.length; i++) {
            if (items[i] >= 0) {
                shown[j++] = items[i];
            }
        }
        return shown;
    }

    /** The item (a bit of unlockMask) is not unlocked yet. */
    static boolean isLocked(int item) {
        return (unlockMask >> item & 1) == 0;
    }

    /** Shows notice n (a text id) in the dialog. */
    static void showNotice(int n) {
        noticePending = false;
        infoText = getText(n);
        dialogTimer = 0;
    }

    /** A screen of no switch case: its backdrop and title, then shown. */
    static void updateOtherScreen(int screen, int frame) {
        if (redraw) {
            drawBackground(true, false);
            redraw = false;
        }
        clearContent();
        flush();
    }

    /** The slots a competition can be loaded from. */
    static void drawLoadSlots() {
        drawMenu(graphics, 160, 48, Math.min(menuLoadSlots.length, scrollOffset + 4), Game.selection, menuLoadSlots, 0);
    }

    /** The slots a competition can be saved in. */
    static void drawSaveList() {
        drawMenu(graphics, 160, 48, Math.min(menuSaveSlots.length, scrollOffset + 4), Game.selection, menuSaveSlots, 0);
    }

    /** The competition saved or loaded under name (see saveSlot). */
    static void saveGame(boolean save, String name) {
        saveSlot(save, name);
    }

    /** The career saved under name, or loaded when save is false. */
    static void save(boolean save, String name) {
        saveRecord(save, careerData, name);
        careerDirty = false;
    }

    /** saveRecord for the career's records. */
    static void saveData(boolean save, byte[] data, String name) {
        saveRecord(save, data, name);
    }

    /** The settings saved; announce marks the save done. */
    static void saveProfile(boolean announce) {
        saveRecord(true, settingBytes, "cl_set");
        if (announce) {
            onSaved();
        }
    }

    /** The save is done: nothing waits to be saved. */
    static void onSaved() {
        saveState = 1;
        careerDirty = false;
    }

    /** The career has changed since it was last saved. */
    static boolean hasPendingSave() {
        return careerDirty;
    }

    /** Saves the changed career. */
    static void writePendingSave() {
        save(true, "cl_sav" + competition);
    }

    // ScreenController: teams and squads

    /**
     * A team's name: the one the player gave it, or its name text from its /d record (12 bytes
     * each from offset 294: the name id, then the variant).
     */
    static String teamName(int team) {
        String custom = getCustomTeamName((short) team);
        if (custom.length() > 0) {
            return custom;
        }
        if (dataBuffer == null) {
            dataBuffer = new byte[170000];
            loadData("/d", dataBuffer);
        }
        int record = 294 + 12 * team;
        return getTeamName(readShort(dataBuffer, record), dataBuffer[record + 2]);
    }

    /** The player gives the team a name: shown from now on, and kept in teamNameData, 12 bytes a team. */
    static void setTeamName(String name, int team) {
        customTeamNames[team] = name;
        putName(teamNameData, name, 12, team * 12);
    }

    /** The player gives the team a short name, kept in shortNameData, 3 bytes a team. */
    static void setShortName(String name, int team) {
        putName(shortNameData, name, 3, team * 3);
    }

    /** The player gives a footballer a name, kept in playerNameData, 12 bytes a footballer. */
    static void setPlayerName(int id, String name) {
        putName(playerNameData, name, 12, id * 12);
    }

    /** Writes the name's characters into myTeamData from offset, padded with zeros to length. */
    static void storeName(String name, int length, int offset) {
        putName(myTeamData, name, length, offset);
    }

    /** Writes the name's characters into data from offset, padded with zeros to length. */
    static void putName(byte[] data, String name, int length, int offset) {
        for (int i = 0; i < length; i++) {
            data[offset + i] = (byte) (i < name.length() ? name.charAt(i) : 0);
        }
    }

    /** The name being typed takes the key pressed: a character at the cursor, clear deletes, left and right move. */
    static void updateKeyboard() {
        int key = lastKeyCode;
        if (key == -8 && cursor > 0) {
            Game.nameBuffer.deleteCharAt(--cursor);
        } else if (key == -3 && cursor > 0) {
            cursor--;
        } else if (key == -4 && cursor < Game.nameBuffer.length()) {
            cursor++;
        } else if (key >= 32 && key < 127 && key != 35 && key != 42) {
            Game.nameBuffer.insert(cursor++, (char) key);
        } else {
            return;
        }
        nameChanged = true;
        lastKeyCode = 0;
    }

    /** The team at place slot of the competition's table. */
    static int teamBySlot(int slot) {
        return teamOrder[slot];
    }

    /** The player's club, kept in careerData[22]. */
    static int playerTeamId() {
        return careerData[22] & 0xFF;
    }

    /** The id in byte offset of a record. */
    static int readTeamId(byte[] data, int offset) {
        return data[offset] & 0xFF;
    }

    /**
     * Loads the squad of team into side: the ids of the players whose playerTable record (four
     * bytes: team, position flags, rating, value in 10,000s) names the team; mode 1 takes only
     * the first eleven.
     */
    static void loadTeam(int side, int team, int mode) {
        int count = 0;
        for (int id = 0; id * 4 < playerTable.length && count < squadIds[side].length && (mode != 1 || count < 11); id++) {
            if ((playerTable[id * 4] & 0xFF) == team) {
                squadIds[side][count++] = id;
            }
        }
        teamPlayerCounts[side] = count;
    }

    /** The ids of the players of the squads loaded, by side and place. */
    static int[][] squadIds = new int[2][40];

    /** Empties the squad of side. */
    static void unloadTeam(int side) {
        teamPlayerCounts[side] = 0;
    }

    /** Loads the player's own club into side. */
    static void loadDefaultSquad(int side) {
        loadTeam(side, playerTeamId(), 0);
    }

    /** Loads the player's club again after a change to it. */
    static void refreshSquad() {
        refreshRoster = true;
        loadDefaultSquad(0);
    }

    /** The id of the player at slot of side's squad. */
    static int playerId(int side, int slot) {
        return squadIds[side][slot];
    }

    /** The position flags of the player at slot (8 for a keeper). */
    static int positionFlags(int side, int slot) {
        return playerTable[playerId(side, slot) * 4 + 1];
    }

    /** The main position of the player at slot: the lowest of his position flags. */
    static int positionOf(int side, int slot) {
        int flags = positionFlags(side, slot);
        return flags & -flags;
    }

    /** The number of players of side from place from who play one of the positions. */
    static int countPosition(int side, int positions, int from) {
        int count = 0;
        for (int slot = from; slot < teamPlayerCounts[side]; slot++) {
            count += (positionFlags(side, slot) & positions) != 0 ? 1 : 0;
        }
        return count;
    }

    /** The first place from from up to to of side's squad whose player plays one of the positions, or -1. */
    static int findPlayer(int side, int positions, int from, int to) {
        for (int slot = from; slot < to; slot++) {
            if ((positionFlags(side, slot) & positions) != 0) {
                return slot;
            }
        }
        return -1;
    }

    /** The player leaves his club for the free agents (team 255). */
    static void releasePlayer(int id, int slot) {
        playerTable[id * 4] = (byte) 255;
        reloadFreeAgents();
    }

    /** freeAgentPlayers lists again the players with no club, and the pages they fill, 8 a page. */
    static void reloadFreeAgents() {
        int count = 0;
        for (int id = 0; id * 4 < playerTable.length && count < freeAgentPlayers.length; id++) {
            if ((playerTable[id * 4] & 0xFF) == 255) {
                freeAgentPlayers[count++] = id;
            }
        }
        freeAgentPages = (count + 7) / 8;
        freeAgentPage = 0;
    }

    /** No player picked on the transfer list. */
    static void clearTransferList() {
        lastSignedId = lastRemovedId = -1;
        targetPlayerName = sellPlayerName = null;
    }

    /** No bid or price under way. */
    static void resetTransfers() {
        bidAmount = bidDigit = buyPrice = sellPrice = 0;
    }

    /** The player's value: his record's value in 10,000s. */
    static int playerValue(int side, int slot) {
        return (playerTable[playerId(side, slot) * 4 + 3] & 0xFF) * 10000;
    }

    /** Pays the scout to rate the player; false when the funds do not cover scoutPrice. */
    static boolean scoutPlayer(int team, int player) {
        if (funds < scoutPrice) {
            return false;
        }
        spend(scoutPrice);
        scoutTeam = team;
        scoutRating = Math.min(ratingColors.length - 1, (playerTable[player * 4 + 2] & 0xFF) / 20);
        return true;
    }

    /** The news of the career: signings and sales, newsCount of them. */
    static String[] newsItems = new String[64];

    /** A signing goes into the news and the career waits to be saved. */
    static void recordSigning() {
        newsItems[newsCount++ % newsItems.length] = "+ " + targetPlayerName;
        careerDirty = true;
    }

    /** A sale pays its value in and goes into the news. */
    static void addSale() {
        funds += saleValue;
        newsItems[newsCount++ % newsItems.length] = "- " + sellPlayerName + " " + formatCash(saleValue, false);
        careerDirty = true;
    }

    /** Pays the bonus in; it is then used up. */
    static void grantBonus(int amount) {
        funds += amount;
        bonusAvailable = false;
        careerDirty = true;
    }

    /** A club has bid for one of the player's footballers. */
    static boolean hasOffer() {
        return bidAmount > 0;
    }

    /** Something unlocked has not been seen yet; seen marks it seen. */
    static boolean hasNewContent(boolean seen) {
        boolean unseen = extraUnlocked;
        if (seen) {
            extraUnlocked = false;
        }
        return unseen;
    }

    // ScreenController: the career's season

    /** The career's stage: its league, 0 for the lowest up to 9 for the top one. */
    static int stageIndex() {
        return Math.max(0, Math.min(9, leagueTier));
    }

    /** 1 when the season's league was won, 2 the cup, else 0. */
    static int resultType() {
        return wonLeague ? 1 : wonCup ? 2 : 0;
    }

    /** The career ends with the top league won. */
    static boolean isCareerOver() {
        return stageIndex() == 9 && wonLeague;
    }

    /** The player's place in the league, from 1. */
    static int leaguePosition() {
        int place = 1;
        for (int i = 1; i < leaguePoints.length; i++) {
            place += leaguePoints[i] > leaguePoints[0] ? 1 : 0;
        }
        return place;
    }

    /** The points of the team in the place (from 1) of the league. */
    static int pointsAt(int place) {
        int[] points = new int[leaguePoints.length];
        System.arraycopy(leaguePoints, 0, points, 0, points.length);
        for (int i = 0; i < place; i++) {
            for (int j = i + 1; j < points.length; j++) {
                if (points[j] > points[i]) {
                    int p = points[i];
                    points[i] = points[j];
                    points[j] = p;
                }
            }
        }
        return points[place - 1];
    }

    /** The leader's points. */
    static int topLinePoints() {
        return pointsAt(1);
    }

    /** The points of the last promotion place (3rd). */
    static int targetPoints() {
        return pointsAt(3);
    }

    /** The points of the last place safe from relegation (three go down). */
    static int safePoints() {
        return pointsAt(leaguePoints.length - 3);
    }

    /** The points of the top relegation place. */
    static int dropPoints() {
        return pointsAt(leaguePoints.length - 2);
    }

    /**
     * The text of the player's finish, as the season's end screen words it: kind 1 the league
     * (1897 up, 1899 down, 1898 neither), 2 the cup (1897 won, 1898 not).
     */
    static int rankTextId(int kind) {
        if (kind == 1) {
            return seasonResult >= 2 ? 1897 : seasonResult == 0 && relegated ? 1899 : 1898;
        }
        return wonCup ? 1897 : 1898;
    }

    /** The manager's name and his club's. */
    static String managerTitle() {
        return managerName + " - " + myTeamName;
    }

    /**
     * Ends the season: the top three go up a league and the bottom three down (leagueTier from 0
     * to 9), the prize of the stage is paid; seasonResult is 3 for the title and promotion, 2 for
     * promotion, 0 for relegation, else 1.
     */
    static void closeSeason() {
        int place = leaguePosition();
        wonLeague = place == 1;
        promoted = place <= 3 && leagueTier < 9;
        relegated = place > leaguePoints.length - 3 && leagueTier > 0;
        seasonResult = promoted ? (wonLeague ? 3 : 2) : relegated ? 0 : 1;
        funds += prizeMoney[stageIndex()];
        leagueTier += promoted ? 1 : relegated ? -1 : 0;
        seasonNumber++;
        seasonEnded = true;
        careerDirty = true;
    }

    /** A new season: no points, no matches, no result. */
    static void resetSeason() {
        for (int i = 0; i < leaguePoints.length; i++) {
            leaguePoints[i] = matchesPlayed[i] = 0;
        }
        for (int i = 0; i < pointHistory.length; i++) {
            pointHistory[i] = -1;
        }
        round = fixtureIndex = 0;
        seasonEnded = wonLeague = wonCup = promoted = relegated = false;
    }

    /** The round's fixtures: team ids in pairs, home first, by the circle method over teamOrder. */
    static void generateFixtures() {
        pairRound(0, teamCount, round);
        fixtures = new int[roundPairCount * 2];
        for (int i = 0; i < fixtures.length; i++) {
            fixtures[i] = teamOrder[roundPairs[i]];
        }
        fixtureIndex = 0;
    }

    /** The fixture list opens on the round being played. */
    static void openFixtures() {
        fixtureRound = round;
        fixtureIndex = 0;
        showAllFixtures = true;
    }

    /** The fixtures of the round, one a row with both teams' logos and short names. */
    static void drawFixtures() {
        for (int row = 0; row * 2 < fixtures.length && row < 8; row++) {
            drawLogo(graphics, fixtures[row * 2], 93, 33 + row * 18);
            drawText(graphics, shortNames[fixtures[row * 2]], 118, 36 + row * 18, 2, 1, 0);
            drawLogo(graphics, fixtures[row * 2 + 1], 183, 33 + row * 18);
            drawText(graphics, shortNames[fixtures[row * 2 + 1]], 208, 36 + row * 18, 2, 1, 0);
        }
    }

    /** The league table: place, name and points, the player's club highlighted. */
    static void drawLeagueTable() {
        for (int place = 1; place <= leaguePoints.length && place <= 8; place++) {
            int rowY = 40 + place * 20;
            fillRect(15, rowY - 9, 290, 18, place == leaguePosition() ? 15790320 : 0xFFFFFF, true, 13684944);
            drawText(graphics, String.valueOf(place), 30, rowY, 2, 18, 0);
            drawText(graphics, String.valueOf(pointsAt(place)), 290, rowY, 2, 20, 0);
        }
        drawText(graphics, managerTitle(), 60, 40 + leaguePosition() * 20, 2, 17, 0);
    }

    /** The standings of the season: the league table. */
    static void drawStandings() {
        drawLeagueTable();
    }

    /** The season's results: matches played and points of the player's club. */
    static void drawResults() {
        drawText(graphics, getText(127) + " " + leaguePoints[0], 160, 80, 2, 18, 0);
        drawText(graphics, matchesPlayed[0] + " / " + seasonMatches[0], 160, 110, 2, 18, 0);
    }

    /** The records of past seasons: each one's team and points (five bytes a season). */
    static void drawRecords() {
        for (int season = 0; season < seasonNumber && season < 8; season++) {
            int rowY = 50 + season * 20;
            drawText(graphics, teamName(readShort(seasonRecords, 5 * season + 1)), 30, rowY, 2, 17, 0);
            drawText(graphics, String.valueOf(seasonRecords[5 * season + 3]), 290, rowY, 2, 20, 0);
        }
    }

    /** The chart of points for page 1 (league) or 2 (cup): a bar for each past round. */
    static void drawChartPage(int page) {
        int step = 114 / Math.max(1, seasonMatches[0] * 3);
        graphics.setColor(page == 1 ? 255 : 16711680);
        for (int k = 0; k < pointHistory.length && pointHistory[k] != -1; k++) {
            graphics.fillRect(40 + k * 7, 191 - step * pointHistory[k], 5, step * pointHistory[k]);
        }
    }

    /** The season won: the trophy's text and the prize. */
    static void drawWinView() {
        drawText(graphics, getText(1897), 160, 120, 2, 18, 0);
        drawText(graphics, "+" + formatCash(prizeMoney[stageIndex()], false), 160, 140, 2, 18, 5);
    }

    /** The season lost: the text of the relegation. */
    static void drawLossView() {
        drawText(graphics, getText(1899), 160, 120, 2, 18, 0);
    }

    /** The award with this text id, in the list of awards. */
    static void drawAward(int award) {
        drawText(graphics, getText(award), 160, 60 + 20 * shownAchievement++, 2, 18, 0);
    }

    /** The awards earned, one a row. */
    static void drawAwards() {
        shownAchievement = 0;
        for (int i = 0; i < awards.length; i++) {
            if (awards[i]) {
                drawAward(awardData[i]);
            }
        }
    }

    /** The achievement panel at (x, y), w wide, with the achievement's text. */
    static void drawAchievement(int achievement, int x, int y, int w) {
        fillRect(x, y, w, 60, 0xFFFFFF, true, 13684944);
        drawText(graphics, getText(achievements[achievement]), x + w / 2, y + 30, 2, 18, 0);
    }

    /** The club's money at (x, y). */
    static void drawMoneyBar(int x, int y) {
        fillTranslucentRect(x, y, 320, 11, 1342177280, false, 0);
        drawText(graphics, formatMoney(funds / 1000), x + 316, y + 5, 0, 20, 1);
    }

    /** The news item k of page, 7 a page, or -1 past the last. */
    static int newsAt(int page, int k) {
        int news = page * 7 + k;
        return news < newsCount ? news : -1;
    }

    /** The news item on its row at y. */
    static void drawNews(int news, int y) {
        drawText(graphics, newsItems[news % newsItems.length], 20, y, 2, 17, 0);
    }

    /** The store: each price of prices on its row. */
    static void drawStore() {
        for (int i = shopOffset; i < prices.length && i < shopOffset + 5; i++) {
            drawText(graphics, prices[i], 290, 60 + (i - shopOffset) * 30, 2, 20, i == Game.selection ? 7 : 0);
        }
    }

    /** The career at a glance: stage, funds and league place. */
    static void drawCareerSummary() {
        drawText(graphics, managerTitle(), 160, 60, 2, 18, 0);
        drawText(graphics, formatMoney(funds / 1000), 160, 90, 2, 18, 5);
        drawText(graphics, getText(1881) + " " + leaguePosition(), 160, 120, 2, 18, 0);
    }

    /** The challenge's objectives: active while one is not met. */
    static void updateObjectives() {
        objectiveActive = false;
        for (int i = 0; i < objectives.length; i++) {
            objectiveActive |= !objectives[i];
        }
    }

    /** The length of (dx, dy), about. */
    static int length(int dx, int dy) {
        return GameCanvas.approxMagnitude(dx, dy);
    }

    // ScreenController: the match, training and video screens

    /** A team's badge at (x, y): its logo image, or a disc in the team's colour when it has none. */
    static void drawLogo(Graphics g, int team, int x, int y) {
        if (logoImages != null && team >= 0 && team < logoImages.length && logoImages[team] != null) {
            g.drawImage(logoImages[team], x, y, Graphics.TOP | Graphics.LEFT);
            return;
        }
        g.setColor(team * 0x3B5D7 & 0xFFFFFF);
        g.fillArc(x, y, 20, 20, 0, 360);
    }

    /** The frame round a badge at (x, y). */
    static void drawLogoFrame(Graphics g, int x, int y) {
        g.setColor(13684944);
        g.drawRect(x - 1, y - 1, 21, 21);
    }

    /** An empty badge place: its frame alone, drawn for the side that has no team yet. */
    static void drawEmptyLogo(int side, int x, int y) {
        drawLogoFrame(graphics, x, y);
    }

    /** The scout's flag at (x, y), in the colour of his rating. */
    static void drawFlag(int x, int y) {
        graphics.setColor(textColors[ratingColors[scoutRating] % textColors.length]);
        graphics.fillRect(x - 8, y - 5, 16, 10);
    }

    /** The statistics page of the match: both sides' goals. */
    static void drawStatsPage() {
        drawText(graphics, homeTeam.goals + " - " + awayTeam.goals, 160, 60, 2, 18, 0);
    }

    /** The pitch seen from the camera at (cx, cy): the grass and its halfway line. */
    static void drawPitch(int cx, int cy) {
        graphics.setColor(0x3C8C28);
        graphics.fillRect(0, 0, 320, 240);
        graphics.setColor(0xFFFFFF);
        graphics.drawLine(-cx, 0, -cx, 240);
        graphics.drawArc(-cx - 40, -cy - 40, 80, 80, 0, 360);
    }

    /** The match over the pitch: the score along the top. */
    static void drawMatchScene() {
        drawText(graphics, homeTeam.goals + " - " + awayTeam.goals, 160, 8, 1, 18, 1);
    }

    /** Before kick-off: both teams' names. */
    static void drawPreMatch() {
        drawText(graphics, teamNames[0], 80, 120, 2, 18, 1);
        drawText(graphics, teamNames[1], 240, 120, 2, 18, 1);
    }

    /** The training drill over the pitch: its level and the targets left. */
    static void drawTrainingScene() {
        drawText(graphics, getText(1262) + " " + (trainingLevel + 1), 8, 8, 1, 17, 1);
        drawText(graphics, String.valueOf(targetsRemaining), 312, 8, 1, 20, 1);
    }

    /** A knockout match is level at full time, so extra time is played. */
    static boolean hasExtraTime() {
        return knockout && homeTeam.goals == awayTeam.goals;
    }

    /** The final whistle has gone (play state 18). */
    static boolean isMatchOver() {
        return playState == 18;
    }

    /** The drill was passed. */
    static boolean trainingPassed() {
        return trainingOutcome > 0;
    }

    /** The drill goes on from the pause. */
    static void resumeTraining() {
        paused = false;
        setMatchState(4);
    }

    /** Training starts the drill at level again. */
    static void reset(int level) {
        trainingStage = level;
        trainingPhase = trainingOutcome = 0;
        trainingReset = false;
    }

    /** The replay ends where it was recorded up to. */
    static void stopReplay() {
        replayMode = replayPaused = false;
        replayPos = replayEnd;
    }

    /** The replay plays at speed, paused at 0. */
    static void setReplaySpeed(int speed) {
        replayPaused = speed == 0;
        replayFrame = speed;
    }

    /** Falling rain or snow: kind (1 rain, 2 snow) and the drops' places on the screen. */
    static int dropKind;
    static int[] drops = new int[80];

    /** Rain starts falling. */
    static void startRain() {
        scatterDrops(1);
    }

    /** Snow starts falling. */
    static void startSnow() {
        scatterDrops(2);
    }

    /** Puts the drops of kind at random places on the screen. */
    static void scatterDrops(int kind) {
        dropKind = kind;
        for (int i = 0; i < drops.length; i += 2) {
            drops[i] = random(0, 319);
            drops[i + 1] = random(0, 239);
        }
    }

    /** The cutscene played by step of the video flow: its frame and its flags (7 its result). */
    static int cutsceneState, cutsceneFrame;
    static int[] cutsceneFlags = new int[32];

    /** Plays video id at step of the video flow from its first frame. */
    static void play(int step, int id) {
        videoId = id;
        cutsceneState = step;
        cutsceneFrame = 0;
        videoPlaying = true;
        videoDone = false;
        for (int i = 0; i < cutsceneFlags.length; i++) {
            cutsceneFlags[i] = 0;
        }
    }

    /** One frame on; after the video's last (a byte of videoData each) flag 7 says it has ended (1). */
    static void update() {
        if (++cutsceneFrame >= (videoData == null ? 0 : videoData.length)) {
            cutsceneFlags[7] = 1;
        }
    }

    /** The video's frame: a dark screen with the played part of it along the bottom. */
    static void render(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 320, 240);
        g.setColor(0xFFFFFF);
        g.fillRect(0, 236, videoData == null ? 320 : 320 * cutsceneFrame / Math.max(1, videoData.length), 4);
    }

    /** The step of the video flow that the cutscene plays. */
    static int state() {
        return cutsceneState;
    }

    /** Stops the video. */
    static void stop() {
        videoPlaying = false;
        cutsceneState = 0;
    }

    /** Flag f of the cutscene is other than value. */
    static boolean hasFlag(int f, int value) {
        return cutsceneFlags[f] != value;
    }

    /** The value of flag f of the cutscene. */
    static int getValue(int f) {
        return cutsceneFlags[f];
    }

    /** The video has ended once flag 7 is set. */
    static void updateVideo() {
        videoDone = videoPlaying && cutsceneFlags[7] != 0;
    }

    // GameStateMachine

    /** Plays the sound effect once, when sound is on. */
    static void playEffect(int track) {
        playEffect(track, 1);
    }

    // ScreenRenderer

    /** The icon of an entry (drawIcon), with its top left at (x, y), as the item lists draw it. */
    static void drawSprite(Graphics g, int entry, int x, int y) {
        drawIcon(g, entry, x, y);
    }

    /** The number of players in role's column of lineupGrid, which fills from the top. */
    static int getRoleSize(int role) {
        int n = 0;
        while (n < lineupGrid[role].length && lineupGrid[role][n] != -1) {
            n++;
        }
        return n;
    }

    /** The player the cursor takes on jumping to role: the first of its column. */
    static int getRoleSelection(int role) {
        return lineupGrid[role][0];
    }

    /** The row of selectedIndex in the current role's column of lineupGrid, 0 when it is not there. */
    static int getRowIndex() {
        for (int j = 0; j < lineupGrid[currentRole].length; j++) {
            if (lineupGrid[currentRole][j] == selectedIndex) {
                return j;
            }
        }
        return 0;
    }

    /** The match under way has kicked off. */
    static boolean isMatchStarted() {
        return matchStarted;
    }

    // UnitAi

    /**
     * The first footballer of side free to play (state 0), from slot start toward stop (left out)
     * by step; -1 when there is none.
     */
    static int pickIndex(int side, int start, int stop, int step) {
        return MatchState.searchBoard(MatchState.sides[side], start, stop, step, -1, null, false);
    }

    // ScreenRenderer: screen frames, bars and text

    /** The area the team's footballers are drawn in (setViewRect), and whether it has a frame. */
    static int viewLeft, viewTop, viewWidth, viewHeight;
    static boolean viewFramed;

    /** The size of an item or team icon. */
    static final int ICON_SIZE = 16;

    /**
     * The title of a screen in the title bar: centred, else from the left edge; large in the
     * large font, else the medium one.
     */
    static void drawText(String title, boolean centred, boolean large) {
        fillRect(0, 0, 320, 30, headerColor, false, 0);
        drawText(graphics, title, centred ? 160 : 5, 15, large ? 2 : 1, centred ? 18 : 17, 1);
    }

    /** The screen's backdrop copied back over the whole screen; made first when none is made yet. */
    static void drawBackground() {
        if (bufferImage == null) {
            drawBackground(true, false);
            return;
        }
        graphics.drawImage(bufferImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Closes the view the screen before drew in: the clip is the whole screen again; clear makes
     * the backdrop again, dimmed leaves the screen behind showing darkened under the next one.
     */
    static void closeView(boolean clear, boolean dimmed) {
        viewWidth = 0;
        viewHeight = 0;
        graphics.setClip(0, 0, 320, 240);
        if (clear) {
            drawBackground(true, false);
        } else if (dimmed) {
            fillTranslucent(graphics, 0x80000000, 0, 0, 320, 240);
        }
    }

    /** Opens the view the footballers are drawn in at (x, y), w by h; framed draws a panel under it. */
    static void setViewRect(int x, int y, int w, int h, boolean framed) {
        viewLeft = x;
        viewTop = y;
        viewWidth = w;
        viewHeight = h;
        viewFramed = framed;
        if (framed) {
            drawPanel(x, y, w, h);
        }
    }

    /** A frame in color round the icon whose top left is at (x, y). */
    static void drawIconBorder(Graphics g, int x, int y, int color) {
        g.setColor(color);
        g.drawRect(x - 1, y - 1, ICON_SIZE + 1, ICON_SIZE + 1);
    }

    /** The selected icon at (x, y) marked with a frame in color. */
    static void drawHighlight(Graphics g, int x, int y, int color) {
        drawIconBorder(g, x, y, color);
    }

    /** A translucent bar (argb) with the text centred on it in the medium font. */
    static void drawTextBar(String text, int x, int y, int w, int h, int argb) {
        fillTranslucent(graphics, argb, x, y, w, h);
        drawText(graphics, text, x + w / 2, y + h / 2, 1, 18, 1);
    }

    /** The bottom bar with its text, as drawTextBar. */
    static void drawStatusBar(String text, int x, int y, int w, int h, int argb) {
        drawTextBar(text, x, y, w, h, argb);
    }

    /** The whole screen covered in black of the alpha in argb's top byte. */
    static void fadeScreen(int argb) {
        graphics.setClip(0, 0, 320, 240);
        fillTranslucent(graphics, argb & 0xFF000000, 0, 0, 320, 240);
    }

    /** The text with its '#' replaced by the value. */
    static String formatArgs(String text, String value) {
        return GameCanvas.replaceChar(text, '#', value);
    }

    /**
     * A scroll bar of height 2 * halfHeight centred on y, left edge at x, whose thumb stands at
     * topIndex of range + 1 places.
     */
    static void drawScrollBar(int x, int y, int halfHeight, int range) {
        fillRect(x, y - halfHeight, 6, halfHeight * 2, 0xFFFFFF, true, 13684944);
        int thumb = halfHeight * 2 / (range + 1);
        fillRect(x + 1, y - halfHeight + topIndex * thumb, 5, thumb, 7637907, false, 0);
    }

    /** The backdrop copied back over the rectangle only. */
    static void fillBackground(int x, int y, int w, int h) {
        graphics.setClip(x, y, w, h);
        drawBackground();
        graphics.setClip(0, 0, 320, 240);
    }

    /** The footer bar with the text, over the bottom 16 rows of the screen. */
    static void drawTitle(String text) {
        drawTextBar(text, 0, 224, 320, 16, 2132310789);
    }

    /** A heading line at (x, y) in a font, anchor and colour index (see drawText). */
    static void drawTitle(int x, int y, String text, int font, int anchor, int color) {
        drawText(graphics, text, x, y, font, anchor, color);
    }

    // GameStateMachine: the profile name screen

    /** How the profile's name is entered: 0 for a new profile, 1 or 2 for the edit chosen on screen 368. */
    static int profileMode;

    // ScreenController: the sprite sheets its screens draw from

    /** The screens' shared sheet: icons, arrows, badges and the match's marks. */
    static SpriteAnimation Sprites;

    /** The soft key labels and the bottom bar's art. */
    static SpriteAnimation softkeys;

    /** The footballer shown on the squad and transfer screens, the face on the profile screen. */
    static SpriteAnimation PlayerPreview, Portraits;

    /** The animated backdrop of the menus and the weather icons of the match set-up. */
    static SpriteAnimation Background, WeatherIcons;

    /** The main menu's art, the pause screen's, the weather's and the tick boxes'. */
    static SpriteSheet mainMenuSprites, pauseSprites, weatherSprites, checkSprites;

    /** The faces of the footballers. */
    static SpriteSheet faceSprites;

    /** The animation the match screen plays, and the training drill's, which it takes on a new level. */
    static SpriteAnimation activeAnimation, trainingAnimation;

    /**
     * The '^'-separated lines of a dialog's text from y down, lineHeight apart, at most limit of
     * them (all for -1), as drawLines; returns the number of lines.
     */
    static int drawWrappedText(String text, int x, int y, int lineHeight, int font, int anchor, int color, int limit) {
        return drawLines(text, x, y, lineHeight, font, anchor, color, limit);
    }

    /** drawWrappedText under the name the match screens call it by. */
    static int drawWrappedLines(String text, int x, int y, int lineHeight, int font, int anchor, int color, int limit) {
        return drawWrappedText(text, x, y, lineHeight, font, anchor, color, limit);
    }

    // ScreenRenderer: boxes, panels and stat bands

    /** A box in color with the screens' grey border when bordered. */
    static void drawBox(int x, int y, int w, int h, int color, boolean bordered) {
        drawBoxed(x, y, w, h, color, bordered);
    }

    /** A white panel with a grey border, drawn in g. */
    static void drawPanel(Graphics g, int x, int y, int w, int h) {
        g.setColor(0xFFFFFF);
        g.fillRect(x, y, w, h);
        g.setColor(13684944);
        g.drawRect(x, y, w - 1, h - 1);
    }

    /**
     * The band (0 to 3) of a rating (0 to 99) that picks one of the four texts describing the
     * stat; every stat is banded alike.
     */
    static int scaleIndex(int value, int stat) {
        return limit(value * 4 / 100, 3);
    }

    /** A key in keyMask is held down, so it repeats while held. */
    static boolean isKeyRepeating(int keyMask) {
        return isKeyDown(keyMask, 0);
    }

    /** The position icon of a footballer's line (0 to 2, 3 for any other) round (x, y), as the squad list draws it. */
    static void drawIcon(int x, int y, int line) {
        graphics.setClip(x - 7, y - 7 + 1, 10, 10);
        statusIcons.drawFrame(graphics, line >= 0 && line <= 2 ? line : 3, x - 7, y - 7, 0);
        graphics.setClip(0, 0, 320, 240);
    }

    /**
     * A rating as count marks from (x, y) left to right, filled by halves: halves 2 fills the
     * first mark, 3 the first and half the second (getTierWeight gives halves).
     */
    static void drawRating(int x, int y, int halves, int count) {
        for (int i = 0; i < count; i++) {
            int left = x + i * 11;
            fillRect(left, y, 10, 10, 0x808080, false, 0);
            int filled = halves - i * 2;
            if (filled > 0) {
                fillRect(left, y, filled >= 2 ? 10 : 5, 10, 0xF0C000, false, 0);
            }
        }
    }

    /** drawRating under the name the match set-up screens call it by. */
    static void drawBlock(int x, int y, int halves, int count) {
        drawRating(x, y, halves, count);
    }

    /**
     * A footballer's stamina (0 to 99) as five bars rising left to right from (x, y), one lit for
     * each 20 points, so 99 lights all five and 18 or less none.
     */
    static void drawSignalBars(int x, int y, int stamina) {
        int lit = (stamina + 1) / 20;
        for (int i = 0; i < 5; i++) {
            int h = 2 + i * 2;
            fillRect(x + i * 3, y + 10 - h, 2, h, i < lit ? 0x008000 : 0x808080, false, 0);
        }
    }

    /** The overall rating of the team in slot team (slot 0 of its ratingTable row), 0 for an empty slot. */
    static int teamRating(int team) {
        return teamIds[team] < 0 ? 0 : ratingTable[7 * teamIds[team]];
    }

    /** The name of the team with this id. */
    static String nameOf(int id) {
        return teamNames[id];
    }

    // GameStateMachine

    /**
     * Music on lets the menu music start again on the menu's next frame (as after a stop); off
     * stops the sounds playing.
     */
    static void setMusic(boolean on) {
        if (on) {
            musicStarted = false;
        } else {
            stopSounds();
        }
    }

    // DealEngine

    /** The goals the player's side scored in the tie just played; opponentGoals are the other side's. */
    static int playerGoals;

    /** The panel's round may be played; leaving or advancing the panel closes it. */
    static boolean canPlay;

    /** A key in keyMask has been pressed since the keys were last read. */
    static boolean checkKey(int keyMask) {
        return isKeyPressed(keyMask);
    }

    /** The frame has read its keys: the presses are forgotten, held keys stay held. */
    static void tickInput() {
        keysPressed = 0;
    }

    /** The stream of a file of the game's archive, as stored. */
    static java.io.InputStream openResourceStream(String name) {
        return name.getClass().getResourceAsStream(name);
    }

    /** The text broken with '^' between words into lines no wider than width in the font. */
    static String cropToWidth(String text, int width, int font) {
        return wrapText(text, width, font);
    }

    /** The number of counted sprites (type 27) on show in the frame last drawn. */
    static int getActiveCount() {
        return activeCount;
    }

    /** Clears a rectangle of the screen to black. */
    static void clearRect(int x, int y, int width, int height) {
        gfx.setColor(0);
        gfx.fillRect(x, y, width, height);
    }

    /** drawText of a footballer's name over him; returns the text's width. */
    static int drawImageAt(Graphics g, String text, int x, int y, int font, int anchor, int color) {
        return drawText(g, text, x, y, font, anchor, color);
    }

    /** drawText of a count on the bonus game; returns the text's width. */
    static int drawLabel(Graphics g, String text, int x, int y, int font, int anchor, int color) {
        return drawText(g, text, x, y, font, anchor, color);
    }

    /** Draws the text with this id at (x, y) and returns its width, so that it can scroll past. */
    static int drawScroll(Graphics g, int textId, int x, int y, int font, int anchor, int color) {
        return drawText(g, getString(textId), x, y, font, anchor, color);
    }

    /** A band of a colour that carries its alpha in the top byte, blended over what is below. */
    static void fillBand(Graphics g, int argb, int x, int y, int w, int h) {
        fillTranslucent(g, argb, x, y, w, h);
    }

    /** A box of a colour that carries its alpha in the top byte, blended over what is below. */
    static void drawBox(Graphics g, int argb, int x, int y, int w, int h) {
        fillTranslucent(g, argb, x, y, w, h);
    }

    /**
     * A box of the colour, blended over what is below when the colour carries an alpha in its top
     * byte and solid when it does not, framed in borderColor when bordered.
     */
    static void drawBox(int x, int y, int w, int h, int color, boolean bordered, int borderColor) {
        if ((color >>> 24) != 0) {
            fillTranslucentRect(x, y, w, h, color, bordered, borderColor);
        } else {
            fillRect(x, y, w, h, color, bordered, borderColor);
        }
    }

    /** Fills the round-robin table of who meets whom in which round (Tournament.initPairTable). */
    static void initPairTable() {
        Tournament.initPairTable();
    }

    /**
     * Scrolls the text along the band at the top of the pitch, 2 pixels a frame to the left; once
     * its right end passes the left edge it starts again at the right (as resetScrollState does).
     */
    static void drawScrollText(String text) {
        drawBox(gfx, 1342177280, 0, 28, 320, 15);
        scrollW = drawString(gfx, text, scrollX, 36, 2, 17, 1);
        scrollX -= 2;
        if (scrollX + scrollW < 0) {
            scrollX = 320;
        }
    }

    /** The screen point of the pitch point (x, y) on the ground, in projectedX and projectedY. */
    static void projectPoint(int x, int y) {
        project(x, y, 0);
    }

    // Board

    /** The record table of this kind (2, 4, 5 or 6), as ScreenRenderer.loadStats picks it. */
    static byte[] recordTableOf(int kind) {
        switch (kind) {
            case 2: return recordTable2;
            case 4: return recordTable4;
            case 5: return recordTable5;
            case 6: return recordTable6;
            default: return null;
        }
    }

    /**
     * The rank (0 to 3 stars) of the level's best record in the table of this kind: the top two
     * bits of the first byte of the level's six.
     */
    static int bestOf(int level, int kind) {
        return readBits(recordTableOf(kind)[6 * level], 7, 6);
    }

    /**
     * The score of the level's best record in the table of this kind, the four bytes after the
     * rank; tables 4, 5 and 6 keep one, the others give 0.
     */
    static int savedOf(int level, int kind) {
        if (kind != 4 && kind != 5 && kind != 6) {
            return 0;
        }
        byte[] data = recordTableOf(kind);
        int at = 6 * level;
        return toInt(data[at + 2], data[at + 3], data[at + 4], data[at + 5]);
    }

    // TurnManager

    /** The automatic play has finished. */
    static boolean isAutoDone() {
        return autoDone;
    }

    // ScreenRenderer: the squad, menu and status screens' drawing, lineups, records and slots

    /** drawWrappedTextEx under the name measureText hands on to; returns the number of lines. */
    static int textLayout(String text, int x, int y, int lineHeight, int font, int anchor, int color, int limit, boolean centred, boolean wrap) {
        return drawWrappedTextEx(text, x, y, lineHeight, font, anchor, color, limit, centred, wrap);
    }

    /**
     * The entry table of the page just opened (currentPage), read as the part's table of the
     * open resource (DealEngine.readOffsetTable): the last part ends at resourceSize.
     */
    static void readSegmentIndex() throws Exception {
        partIndex = currentPage;
        DealEngine.readOffsetTable();
    }

    /** The side's strength under the squad list: its rating in tenths as five marks filled by halves. */
    static void drawTeamBar(int x, int y, int side) {
        drawRating(x, y, teamRating(side) / 10, 5);
    }

    /**
     * A bar w by h at (x, y) in grey level shade of 16 (0 black, 15 white), drawn count times one
     * pixel apart below one another.
     */
    static void drawBar(Graphics g, int x, int y, int w, int h, int shade, int count) {
        g.setColor(shade * 0x111111);
        for (int i = 0; i < count; i++) {
            g.fillRect(x, y + i * (h + 1), w, h);
        }
    }

    /** The lineup screen keeps a selection for the user's team: made here, at the default one just set. */
    static void prepareLineupEdit() {
        if (lineupSelections == null || lineupSelections.length <= Game.userTeam) {
            int[] kept = new int[Game.userTeam + 1];
            for (int i = 0; i < kept.length; i++) {
                kept[i] = lineupSelections != null && i < lineupSelections.length ? lineupSelections[i] : selectedIndex;
            }
            lineupSelections = kept;
        }
    }

    /** A bench footballer's face by his fatigue: 0 fresh, 1 tiring, 2 tired (fatigue in thirds of 99). */
    static int getFaceIndex(int side, int index) {
        return MatchState.sides[side].fatigue[index] / 34;
    }

    /**
     * Lineup entry i starts the next match with its footballer's fatigue (order, from his record)
     * less the share his fitness (formation, 50 to 95 in hundredths) wins back.
     */
    static void setLineupEntry(int formation, byte order, int i) {
        lineupTable[i * 3 + 2] = (byte) (order * (100 - formation) / 100);
    }

    /** The icon of a footballer (its frame in cardSprites) with its top left at (x, y). */
    static void drawPlayerIcon(Graphics g, int index, int x, int y) {
        drawIcon(g, index, x, y);
    }

    /** The round (from 0) is paired for the team followed, which then plays it. */
    static void prepareRound(int round, int team) {
        playerTeamIndex = team;
        pairRound(0, teamCount, round);
    }

    /** One flag a key bit (see keyBit), held by the canvas shown. */
    static boolean[] keyStates = new boolean[18];

    /** The league starts again: resetSeason. */
    static void resetLeague() {
        resetSeason();
    }

    /**
     * A record's position skill, stat 11: the mean of stats 10 and 12 (as deriveStat11 for a
     * profile), halved for a keeper (position 0), whose outfield skills count half.
     */
    static int positionSkill(int stat10, int stat12, int position) {
        int v = scaledDiv(stat10 + stat12, 2);
        return position == 0 ? scaledDiv(v, 2) : v;
    }

    /** The record read last by loadRecord. */
    static byte[] loadedRecord = new byte[42];

    /** The 42-byte record of member of team: kind 0 from the level records (recordData), else the footballers' (playerRecords). */
    static void loadRecord(int kind, int team, int member) {
        System.arraycopy(kind == 0 ? recordData : playerRecords, team * 1260 + member * 42, loadedRecord, 0, 42);
    }

    /** The number of skill bytes (the first 21 of a record) from byte from on; kind 0 records keep 11 base skills. */
    static int recordLength(int kind, int from) {
        return (kind == 0 ? 11 : 21) - from;
    }

    /** The mean of count bytes of the loaded record from byte from on (kind 1: a footballer's rating). */
    static int readRecordByte(int kind, int from, int count) {
        int sum = 0;
        for (int i = 0; i < count; i++) {
            sum += loadedRecord[from + i];
        }
        return sum / count;
    }

    /** A panel centred on (x, y), halfW to each side and halfH above and below: style 0 grey, 1 the header colour. */
    static void drawPanel(int x, int y, int halfW, int halfH, int style) {
        fillRect(x - halfW, y - halfH, halfW * 2, halfH * 2, style == 0 ? 13684944 : headerColor, false, 0);
    }

    /** The header w wide centred on x, h high from y, its title centred on it (see drawHeader). */
    static void drawHeader(int x, int w, int h, int y) {
        drawHeader(x - w / 2, y, w, h, w / 2);
    }

    /** A redraw starts: the backdrop is copied back inside the clip just set. */
    static void beginFrame() {
        graphics.drawImage(bufferImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /** Screen 103 shows the compact item grid (compactView). */
    static boolean isCompactLayout() {
        return compactView;
    }

    /**
     * A player's badge, w by h centred on (x, y): his six scores in scoreOrder, three a row, green
     * where he leads the other player; highlighted, it is outlined in the header colour.
     */
    static void drawPlayerBadge(int x, int y, int w, int h, int player, boolean highlighted) {
        fillRect(x - w / 2, y - h / 2, w, h, 0xFFFFFF, true, highlighted ? headerColor : 13684944);
        for (int i = 0; i < 6; i++) {
            int k = scoreOrder[i];
            boolean leads = playerScores[player][k] > playerScores[1 - player][k];
            drawText(graphics, String.valueOf(playerScores[player][k]), x - w / 3 + (i % 3) * (w / 3), y - h / 4 + (i / 3) * (h / 2), 0, 18, leads ? 6 : 0);
        }
    }

    /** Bars of values from..from+count-1 side by side, centred on x, each as many pixels wide as its value, height high, in rgb. */
    static void drawScoreBar(int x, int y, int height, int[] values, int from, int count, int rgb) {
        int w = 0;
        for (int i = from; i < from + count; i++) {
            w += values[i];
        }
        int left = x - w / 2;
        for (int i = from; i < from + count; i++) {
            fillRect(left, y, values[i], height, rgb, false, 0);
            left += values[i];
        }
    }

    /** The rectangle darkened: grey level shade on each channel laid over it at alpha. */
    static void shadeArea(int x, int y, int w, int h, int shade, int alpha) {
        fillTranslucentRect(x, y, w, h, alpha << 24 | shade * 0x010101, false, 0);
    }

    /**
     * The item panel: the six stats (sortOrder) of the item on the page (pageIndex, 42 entries of
     * statValues each), one a row as a bar and its value, red where flagsReset marks it lower than
     * the other item's, else green.
     */
    static void drawItemPanel() {
        fillRect(5, 68, 310, 145, 0xFFFFFF, true, 13684944);
        for (int i = 0; i < 6; i++) {
            int value = statValues[pageIndex * 42 + sortOrder[i]];
            boolean lower = (flagsReset & 1 << i) != 0;
            fillRect(20, 74 + i * 22, value * 2, 12, lower ? 0xC00000 : 0x008000, false, 0);
            drawText(screen, String.valueOf(value), 300, 80 + i * 22, 2, 20, lower ? 5 : 0);
        }
    }

    /** A footballer's spot in the lineup view, a disc centred on (x, y); a selected one is ringed in white. */
    static void drawUnitAt(int x, int y, boolean selected) {
        screen.setColor(0x203C78);
        screen.fillArc(x - 4, y - 4, 8, 8, 0, 360);
        if (selected) {
            screen.setColor(0xFFFFFF);
            screen.drawArc(x - 5, y - 5, 10, 10, 0, 360);
        }
    }

    /** A screen of no case of its own: updateOtherScreen. */
    static void paintScreen(int screenId, int subId) {
        updateOtherScreen(screenId, subId);
    }

    /** The text id naming each slot of the status line. */
    static int[] slotTextIds = new int[8];

    /** The text id naming the slot (slotTextIds). */
    static int getSlotTextId(int slot) {
        return slotTextIds[slot];
    }

    /** The number of different values (from 0 up) in the slot's row of slotTable. */
    static int countDistinct(int slot) {
        int[] row = slotTable[slot];
        int count = 0;
        for (int i = 0; i < row.length; i++) {
            int j = 0;
            while (j < i && row[j] != row[i]) {
                j++;
            }
            if (j == i && row[i] >= 0) {
                count++;
            }
        }
        return count;
    }

    /** How many different values of the slot's row (countDistinct) lie below base. */
    static int getRankOffset(int base, int slot) {
        int[] row = slotTable[slot];
        int count = 0;
        for (int i = 0; i < row.length; i++) {
            int j = 0;
            while (j < i && row[j] != row[i]) {
                j++;
            }
            if (j == i && row[i] >= 0 && row[i] < base) {
                count++;
            }
        }
        return count;
    }

    /** The rank (0 to 3 stars) of the level's best record in the slot's record table (bestOf). */
    static int getSlotRank(int slot, int level) {
        return bestOf(level, slot);
    }

    /** Bit 1 of the first byte of the slot's record for its level, among the bits writeRecordBits keeps. */
    static boolean hasBonusA(int slot) {
        return (recordTableOf(slot)[6 * slotLevels[slot]] & 2) != 0;
    }

    /** Bit 2 of the first byte of the slot's record for its level. */
    static boolean hasBonusB(int slot) {
        return (recordTableOf(slot)[6 * slotLevels[slot]] & 4) != 0;
    }

    // ScreenRenderer: text pages and text boxes

    /** The stream of a file of the game's archive, as stored (openResourceStream). */
    static java.io.InputStream openStream(String name) {
        return openResourceStream(name);
    }

    /** drawWrappedTextEx under the name the team screens call it by; returns the number of lines. */
    static int drawTextBox(String text, int x, int y, int lineHeight, int font, int anchor, int color, int limit, boolean centred, boolean wrap) {
        return drawWrappedTextEx(text, x, y, lineHeight, font, anchor, color, limit, centred, wrap);
    }

    // UnitAi

    /** The ball's recorded path, steps ahead of its last point, passes within half a cell (4096) of (x, y). */
    static boolean canPassPoint(int x, int y, int steps) {
        int k = pathCount + steps;
        return k >= 0 && k < 200 && GameCanvas.approxMagnitude(pathX[k] - x, pathY[k] - y) < 4096;
    }

    // ScreenRenderer: a new profile's derived stats, footballers' ratings and wages, the tables' backdrops

    /** The mean of count stats summing to sum, moved 5 per step of the profile's type (0 to 2, 1 neutral), kept within 1 to 99. */
    static int derivedStat(int sum, int count, int type) {
        int v = sum / count + (type - 1) * 5;
        return v < 1 ? 1 : v > 99 ? 99 : v;
    }

    static int deriveStat3(byte a, byte b, byte c) {
        return derivedStat(a + b + c, 3, 1);
    }

    static int deriveStat4(byte a, byte b, byte c) {
        return derivedStat(a + b + c, 3, 1);
    }

    static int deriveStat5(byte a, byte b, byte c, byte type) {
        return derivedStat(a + b + c, 3, type);
    }

    static int deriveStat6(byte a, byte b, byte c, byte type) {
        return derivedStat(a + b + c, 3, type);
    }

    static int deriveStat8(byte a, byte b, byte type) {
        return derivedStat(a + b, 2, type);
    }

    static int deriveStat9(byte a, byte b, byte c, byte type) {
        return derivedStat(a + b + c, 3, type);
    }

    static int deriveStat11(byte a, byte b, byte type) {
        return derivedStat(a + b, 2, type);
    }

    static int deriveStat13(byte a, byte b, byte c, byte type) {
        return derivedStat(a + b + c, 3, type);
    }

    static int deriveStat14(byte a, byte b, byte c, byte d, byte e, byte f) {
        return derivedStat(a + b + c + d + e + f, 6, 1);
    }

    static int deriveStat15(byte a, byte b) {
        return derivedStat(a + b, 2, 1);
    }

    static int deriveStat16(byte type, byte a, byte b) {
        return derivedStat(a + b, 2, type);
    }

    static int deriveStat17(byte a, byte b, byte c, byte d, byte e, byte f, byte g, byte h) {
        return derivedStat(a + b + c + d + e + f + g + h, 8, 1);
    }

    static int deriveStat18(byte a, byte b, byte c) {
        return derivedStat(a + b + c, 3, 1);
    }

    static int deriveStat19(byte a, byte b, byte c) {
        return derivedStat(a + b + c, 3, 1);
    }

    static int deriveStat20(byte a, byte b, byte c) {
        return derivedStat(a + b + c, 3, 1);
    }

    /**
     * A footballer's rating: the mean of the 21 skills (bytes 0 to 20) of squad member index of
     * team in playerRecords, or that one skill when filter is 0 to 20 (-1 for all).
     */
    static int computeRatingScore(int team, int index, int filter) {
        int at = team * 1260 + index * 42;
        if (filter >= 0) {
            return playerRecords[at + filter];
        }
        int sum = 0;
        for (int i = 0; i < 21; i++) {
            sum += playerRecords[at + i];
        }
        return sum / 21;
    }

    /** The colour index of a rating: green from 70, red under 40, black between. */
    static int colorForValue(int rating) {
        return rating >= 70 ? 6 : rating < 40 ? 5 : 0;
    }

    /** A footballer's worth in money, from his slot in the team's squad: the square of his rating. */
    static int calcPowerScore(int team, int slot) {
        int rating = computeRatingScore(team, Game.slotOrder[team][slot] % Game.squadSizes[team], -1);
        return rating * rating;
    }

    /** The screen point of the middle of pitch cell (column, row), mirrored left to right when flipped, in projectedX and projectedY. */
    static void projectCell(int column, int row, boolean flipped) {
        projectPoint((flipped ? -column : column) * MatchState.CELL, row * MatchState.CELL);
    }

    /** Fills the tables' backdrop in colour (r, g, b), from under the title bar (y 35) height pixels down, the width of the screen. */
    static void setDrawColor(int r, int g, int b, int height) {
        gfx.setColor(r, g, b);
        gfx.fillRect(0, 35, 320, height);
    }

    // DealEngine: its screens' frames, HUD pieces, texts, records, squads and key slots

    /** The footballer is out of play (sidelined): the player list shows him and his marker is not lowered. */
    static boolean isCellFilled(Unit unit) {
        return unit.sidelined != 0;
    }

    /** The match is played in snow or rain (weather 1 or 2), which darken the pitch. */
    static boolean isLowLight() {
        return weather == 1 || weather == 2;
    }

    /** Sets the challenge's mode and the kind of its level. */
    static void setMode(int mode, int kind) {
        GameState.mode = mode;
        levelKind = kind;
    }

    /** Text broken into lines at '^', drawn line under line about x (drawWrappedLines); returns the number of lines. */
    static int drawCenteredText(String text, int x, int y, int lineHeight, int font, int anchor, int color, int limit) {
        return drawWrappedLines(text, x, y, lineHeight, font, anchor, color, limit);
    }

    /** The free agent at index of the pool (group 292): the name its record in textData holds. */
    static String getSpecialString(int index) {
        int entry = 3798 + (freeAgentIds[index] - 1) * 20;
        int start = readShort(textData, entry) & 0xffff;
        int length = (textData[entry + 2] & 0xff) >> 4;
        char[] chars = new char[length];
        for (int k = 0; k < length; k++) {
            chars[k] = (char) (textData[start + textBase + k] & 0xff);
        }
        return new String(chars);
    }

    /** The list's scroll range: the first rows a table of count rows can start from, shown at a time. */
    static int titleBarHeight(int count, int shown) {
        return indexOfCells(count, shown);
    }

    /**
     * The table's list box centred on (cx, cy) across the screen but 15 pixels each side,
     * halfHeight above and below, its scroll bar's thumb at the table's scrollOffset of range + 1
     * places.
     */
    static void drawTitleBar(int cx, int cy, int halfHeight, int range) {
        int w = 2 * (cx - 15);
        drawPanel(15, cy - halfHeight, w, halfHeight * 2);
        int thumb = halfHeight * 2 / (range + 1);
        fillRect(15 + w - 6, cy - halfHeight + scrollOffset * thumb, 5, thumb, 7637907, false, 0);
    }

    /** The final's place between the bracket's two halves: the frame its badge stands in. */
    static void drawFooter(int x, int y) {
        drawLogoFrame(graphics, x, y);
    }

    /** The bonus banner follows the text shown: a new text starts again from the right edge. */
    static void prepareScroll() {
        if (scrollId != textId) {
            scrollId = textId;
            scrollX = 320;
        }
    }

    /** The dark box the match clock stands in, at the top of the screen. */
    static void drawScorePanel(Graphics g) {
        fillTranslucent(g, 0x80000000, 103, 2, 60, 16);
    }

    /** The offset a name too long for the name bar has scrolled by. */
    static int nameScroll;

    /** A name too long for the 70 pixels of the name bar, scrolling through it from (x, y). */
    static void drawScrollingText(String text, int x, int y, int font, int anchor) {
        int width = textWidth(text, font);
        screenGraphics.setClip(x, 0, 70, 240);
        drawText(screenGraphics, text, x - nameScroll, y, font, anchor, 1);
        screenGraphics.setClip(0, 0, 320, 240);
        if (++nameScroll > width) {
            nameScroll = -70;
        }
    }

    /**
     * The badge of side (0 or 1) at (x, y), the one createIcons draws for it, turned by flags, in
     * a frame of colour.
     */
    static void drawEmblem(int side, int x, int y, int flags, int color) {
        screenGraphics.setClip(0, 0, 320, 240);
        cardSprites.drawFrame(screenGraphics, iconStyle == 0 || iconStyle == 10 ? iconIds[side] : iconMap[iconIds[side]], x, y, flags);
        screenGraphics.setColor(color);
        screenGraphics.drawRect(x - 1, y - 1, 22, 15);
    }

    /** The badge (21 by 14) at (x, y) in g, with the black frame of a list's entry when framed. */
    static void drawBadge(Graphics g, int badge, int x, int y, boolean framed) {
        drawIcon(g, badge, x, y);
        if (framed) {
            g.setColor(0);
            g.drawRect(x - 1, y - 1, 22, 15);
        }
    }

    /** The intro's heading in its grey band: the kind of match (text 473 on). */
    static void drawMatchInfo() {
        drawText(screenGraphics, getText(473 + matchType), 160, 40, 1, 18, 0);
    }

    /**
     * The weather's particles scattered afresh over the camera's view: 160 of them, made on first
     * use, each a grey from mid to white, drifting right or left as the sign of its drift says.
     */
    static void resetLayout() {
        if (particleX == null) {
            particleCount = 160;
            particleX = new short[particleCount];
            particleY = new int[particleCount];
            particleColors = new int[particleCount];
            particleDrift = new int[particleCount];
        }
        for (int i = 0; i < particleCount; i++) {
            particleX[i] = (short) (cameraX + random(0, 319));
            particleY[i] = cameraY + random(0, 239);
            particleDrift[i] = random(0, 1) == 0 ? -1 : 1;
            int grey = random(160, 255);
            particleColors[i] = grey << 16 | grey << 8 | grey;
        }
    }

    /**
     * The caption of the result bar: the rank scored as a percentage, and the icon of its band
     * (0 under 50, 1 from 50, 2 from 70, 3 from 90).
     */
    static void buildLabel() {
        captionText = scoreRank + "%";
        captionIcon = scoreRank >= 90 ? 3 : scoreRank >= 70 ? 2 : scoreRank >= 50 ? 1 : 0;
    }

    /** The caption's text at (x, y) in the small font, placed by anchor (see drawText). */
    static void drawCaption(String text, int x, int y, int anchor) {
        drawText(gfx, text, x, y, 2, anchor, 1);
    }

    /** A w by h band at (x, y) of the colour (r, g, b), half blended over what is below. */
    static void drawCachedImage(Graphics g, int x, int y, int w, int h, int r, int gr, int b) {
        fillTranslucent(g, 0x80000000 | r << 16 | gr << 8 | b, x, y, w, h);
    }

    /**
     * The ten sparks standing in area (80 by 100 from its corner in sparkAreas) before they fall:
     * a spark outside the area is put at a random place in it, then each is drawn where it is.
     */
    static void drawStats(int area) {
        if (sparkX == null) {
            sparkX = new short[10];
            sparkY = new short[10];
        }
        int left = sparkAreas[area * 2];
        int top = sparkAreas[area * 2 + 1];
        gfx.setClip(left - cameraX, top - cameraY, 80, 100);
        gfx.setColor(0xFFFFFF);
        for (int i = 0; i < 10; i++) {
            if (sparkX[i] < left || sparkX[i] >= left + 80 || sparkY[i] < top || sparkY[i] >= top + 100) {
                sparkX[i] = (short) (left + random(0, 79));
                sparkY[i] = (short) (top + random(0, 99));
            }
            gfx.fillRect(sparkX[i] - cameraX, sparkY[i] - cameraY, 2, 2);
        }
        gfx.setClip(0, 0, 320, 240);
    }

    /** Every filled cell of the painted layer takes colour frame, packed with shade as setTile packs a tile. */
    static void setSpriteFrame(int frame, int shade) {
        for (int i = 0; i < paintFlag.length; i++) {
            if (paintFlag[i] != -1) {
                paintFlag[i] = (byte) (shade << 8 | frame);
            }
        }
    }

    /** drawSoftKeys under the name the screens' frames call it by: the title, soft keys and bar. */
    static void prepareScene(int titleId, boolean back, boolean ok, boolean bar) {
        drawSoftKeys(titleId, back, ok, bar);
    }

    /** The badge's top left 9 by 7 at (x, y) in g, as the small icon holds the two sides', framed in black when framed. */
    static void drawSmallBadge(Graphics g, int badge, int x, int y, boolean framed) {
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        g.clipRect(x, y, 9, 7);
        drawIcon(g, badge, x, y);
        g.setClip(cx, cy, cw, ch);
        if (framed) {
            g.setColor(0);
            g.drawRect(x - 1, y - 1, 10, 8);
        }
    }

    /**
     * A footballer's mark on the formation at (x, y): a dot in his position's colour, ringed in
     * white when he is the one just revealed, with a wider ring on the tick he is.
     */
    static void drawPlayerMarker(int x, int y, int position, boolean revealed, boolean flash) {
        screenGraphics.setColor(textColors[positionColors[position]]);
        screenGraphics.fillArc(x - 5, y - 5, 10, 10, 0, 360);
        if (revealed) {
            screenGraphics.setColor(0xFFFFFF);
            screenGraphics.drawArc(x - 6, y - 6, 12, 12, 0, 360);
            if (flash) {
                screenGraphics.drawArc(x - 9, y - 9, 18, 18, 0, 360);
            }
        }
    }

    /**
     * The goal scroller: a dark band across the screen at the banner's height with the text
     * running along it, its end at right as the banner's trail moves in.
     */
    static void drawScroller(String text, int right) {
        screenGraphics.setClip(0, 0, 320, 240);
        fillTranslucent(screenGraphics, 0x80000000, 0, 82, 320, 24);
        drawText(screenGraphics, text, right, 94, 2, 20, 1);
    }

    /** The timed challenge goes on to level: the level rated is that one and its time starts from nothing. */
    static void assignPlayer(int level) {
        levelNo = level;
        valueB = 0;
    }

    /**
     * The w by h part from (srcX, srcY) of frame of sprite set (sharedSets), turned by flags, drawn
     * at (x, y); keepClip leaves the clip on that part for what follows.
     */
    static void drawPanelIcon(Graphics g, int set, int frame, int srcX, int srcY, int w, int h, int flags, int x, int y, boolean keepClip) {
        g.setClip(x, y, w, h);
        sharedSets[set].drawFrame(g, frame, x - srcX, y - srcY, flags);
        if (!keepClip) {
            g.setClip(0, 0, 320, 240);
        }
    }

    /** The match clock shown moves on by a second a frame, a minute each sixty. */
    static void updateState() {
        if (++seconds >= 60) {
            seconds = 0;
            minutes++;
        }
    }

    /** The two sides' small badges, one over the other, in the HUD's top left corner unless it is hidden. */
    static void drawHud() {
        if (!hideHud) {
            screenGraphics.setClip(0, 0, 320, 240);
            screenGraphics.drawImage(smallIconImage, 3, 3, Graphics.TOP | Graphics.LEFT);
        }
    }

    /** The drawing colour and font go back to black and the medium font for the next frame. */
    static void restoreBackup() {
        gfx.setColor(0);
        gfx.setFont(fontOf(1));
    }

    /** Once the goal's banner has run (tick 83), its replay plays from the first frame recorded. */
    static void startPlay() {
        if (bannerTick >= 83) {
            replayMode = true;
            replayPlaying = true;
            frameIndex = 0;
        }
    }

    /** The marker before a row of the line-up: a white bar 2 by 9 at (x, y). */
    static void drawRowMarker(int x, int y) {
        screenGraphics.setColor(0xFFFFFF);
        screenGraphics.fillRect(x, y, 2, 9);
    }

    /** The second key slot's new presses, once sampled (update), are flagged with the time they came. */
    static void sparkle() {
        if (pressed[1] != 0) {
            slotFlag[1] = pressed[1];
            slotStamp[1] = System.currentTimeMillis();
        }
    }

    /** The second key slot's flag is cleared once all its keys are up; its stamp keeps the last press's time. */
    static void buildLineup() {
        if (lastState[1] == 0) {
            slotFlag[1] = 0;
        }
    }

    /**
     * The header of a record of a player made in the game (the id past the last): its 31 fixed
     * bytes from newPlayer into the group's record, and its name from the bytes after them.
     */
    static void fillRecordHeader(int group, int index, int recordOffset) {
        System.arraycopy(newPlayer, 0, recordData, recordOffset, 31);
        StringBuffer name = new StringBuffer();
        for (int k = 31; k < newPlayer.length - 1; k++) {
            name.append((char) (newPlayer[k] & 0xff));
        }
        slotNames[group][index] = name.toString();
    }

    /** The role kept in byte 29 of the squad record at offset of playerStats. */
    static int computeRole(int offset) {
        return playerStats[offset + 29];
    }

    /**
     * In a league career the player at slot of team may be bought: not from the player's own club
     * (text 120), and not when his club has 16 or fewer (text 118), as validationMessage.
     */
    static boolean canBuyPlayer(short team, int slot) {
        if (team == leagueTeams[leagueTeamIndex]) {
            validationMessage = getText(120);
            return false;
        }
        if (teamPlayerCounts[0] <= 16) {
            validationMessage = getText(118);
            return false;
        }
        return true;
    }

    /** The season's records written to their stores. */
    static void saveSeasonState() {
        loadSeason(true);
    }

    /**
     * Swaps places a and b of side's squad list (squadIds);
     * a place past the squad is refused. Returns whether they were swapped.
     */
    static boolean tryMoveSlot(int side, int a, int b) {
        if (a >= teamPlayerCounts[side] || b >= teamPlayerCounts[side]) {
            return false;
        }
        int t = squadIds[side][a];
        squadIds[side][a] = squadIds[side][b];
        squadIds[side][b] = t;
        return true;
    }

    /** Swaps the squad records (42 bytes each in playerStats) of rows a and b, whose columns the list shows. */
    static void swapColumns(int a, int b) {
        for (int k = 0; k < 42; k++) {
            byte t = playerStats[a * 42 + k];
            playerStats[a * 42 + k] = playerStats[b * 42 + k];
            playerStats[b * 42 + k] = t;
        }
    }

    /** Each side's variant of the team it takes (0 the first, 1 the second), as applyValue gives it. */
    static int[] groupVariants = new int[2];

    /** The worker's task and its argument, and whether it has been told to stop. */
    static int workerTask, workerArg;
    static boolean workerAborted;

    /** Sets the worker's task and argument before it starts, and lets it run. */
    static void prepare(int task, int arg) {
        workerTask = task;
        workerArg = arg;
        workerAborted = false;
    }

    /** Tells the worker to stop and lets a new one be started. */
    static void abort() {
        workerAborted = true;
        worker = null;
    }

    /**
     * The closing minutes of a period: once the clock reaches its end (45 or 90 minutes), the
     * next period follows and the match goes back to state 13.
     */
    static void endPeriod() {
        if (minutes >= (matchPeriod == 1 ? 45 : 90)) {
            minutes = matchPeriod == 1 ? 45 : 90;
            seconds = 0;
            matchPeriod++;
            pendingState = 13;
        }
    }

    // DealEngine: the match HUD, its banner, clock, name bar and intro

    /** The footballer (id and squad index) a replay follows. */
    static int replayPlayerId, replayPlayerIndex;

    /** The match clock shown: minutes, seconds, and the period (1 and 2 the halves, 3 and 4 extra time). */
    static int minutes, seconds, matchPeriod;

    /** The clock's text, built again each frame. */
    static StringBuffer timeBuffer = new StringBuffer();

    /** The x of the notice scrolling under the clock. */
    static int noticeX;

    /** Frames the goal banner has shown, where its trail has got to, and its state (0 off). */
    static int bannerTick, bannerTrailX, bannerState;

    /** The banner is shown in mode 14. */
    static boolean bannerEnabled;

    /** The HUD is hidden, or the pause overlay is over it. */
    static boolean hideHud, pauseOverlay;

    /** The name bar: its top above the screen's foot, its width, its body's and its cap's heights. */
    static int dialogOffset, nameBarWidth, nameBarBody, nameBarHeight;

    /** The x the name bar's text is moved by. */
    static int textOffsetX;

    /** The name bar shows the selected footballer's name. */
    static boolean showSelection;

    /** The power bar's filled width, its flashing past 107 and the tick the flashing ends. */
    static int powerBarWidth;
    static boolean powerFlashing;
    static long powerFlashEnd;

    /** Messages are shown, one is showing, its text (855 on), when it started, and the clock it is timed by. */
    static boolean messagesEnabled, messageActive;
    static int messageId;
    static long messageStart, currentMillis;

    /** The on and off times of a message's blinking, in milliseconds. */
    static int[] blinkDurations = { 300, 200, 300, 200, 300, 200 };

    /** The style of the sides' badges (0 and 10 the full badge), the badge of each side and the badge each id draws. */
    static int iconStyle;
    static int[] iconIds = new int[2], iconMap;

    /** The images the two badges are drawn into, full size and small. */
    static Image iconImage, smallIconImage;

    /** The intro's ticks, its text, the text box's height and the top its text is clipped at. */
    static int dialogTick, textBoxHeight, textClipTop;
    static String introText;

    /** The match's weather (its text 462 on), temperature, attendance and venue (447 on). */
    static int weatherType, temperature, attendance, venueType;

    /** Each side's coach. */
    static String[] coachNames = new String[2];

    /** The colour of each position's text, and the fonts' ascents. */
    static int[] positionColors, fontAscents;

    /** The kind of dialog shown (6 a question). */
    static int dialogKind;

    // Board

    /** Each scenario's layout of the player's side and of the opponents, gx, gy byte pairs. */
    static byte[][] layouts, opponentLayouts;

    /** The layout of the player's side in scenario index. */
    static byte[] layoutBytes(int index) {
        return layouts[index];
    }

    /** The layout of the opponents in scenario index. */
    static byte[] opponentLayoutBytes(int index) {
        return opponentLayouts[index];
    }

    /** Each level's highest score and longest time, the full marks a result is measured against. */
    static int[] maxScores = new int[10], maxTimes = new int[10];

    static int maxScoreOf(int level) {
        return maxScores[level];
    }

    static int maxTimeOf(int level) {
        return maxTimes[level];
    }

    /**
     * The rank a score earns on the level, by its share of the level's highest score: 80% or
     * more 3, over 70% 2, none -1, anything else 1.
     */
    static int rankFor(int level, int score) {
        int percent = score * 100 / maxScoreOf(level);
        return percent >= 80 ? 3 : (percent > 70 ? 2 : (percent <= 0 ? -1 : 1));
    }

    /**
     * The stars (0 to 3) a value earns on the level: its rank by its share of the level's longest
     * time on the timed screen (12), else of its highest score, none below 1.
     */
    static int computeScore(int level, int value) {
        int percent = value * 100 / (matchScreen == 12 ? maxTimeOf(level) : maxScoreOf(level));
        return percent >= 80 ? 3 : (percent > 70 ? 2 : (percent <= 0 ? 0 : 1));
    }

    /** Marks the record as beaten (on) or not, for the result screen to tell of. */
    static void markRecord(int record, boolean on) {
        recordFlags[record] = on;
    }

    /** Saves the challenge's bytes (MatchState.saveData) as the one record of its store. */
    static void saveState() {
        saveRecord(true, MatchState.saveData, "rf_challenge");
    }

    // GameStateMachine: the season's rounds, the card board and the menus' hand-ons

    /** The round's weight, the second byte of its schedule pair, as setupMatch takes it. */
    static int roundWeight;

    /** Each side's lineup slots filled in squad order (groupOrderA and B), no place assigned (groupAssign -1). */
    static void fillLineupSlots() {
        if (groupAssign == null) {
            groupAssign = new byte[12];
        }
        for (int g = 0; g < 2; g++) {
            groupOrderA[g] = new byte[groupSizes[g]];
            groupOrderB[g] = new byte[groupSizes[g]];
            for (byte i = 0; i < groupSizes[g]; i++) {
                groupOrderA[g][i] = groupOrderB[g][i] = i;
            }
        }
        for (int i = 0; i < groupAssign.length; i++) {
            groupAssign[i] = -1;
        }
    }

    /** The lineup screen starts with each side's cursor on its first place, nothing changed yet. */
    static void initLineup() {
        lineupCursors = new int[2];
        lineupDirty = false;
    }

    /** Logs action in the first free (-1) of the six history entries of round. */
    static void applyAction(int action, int round) {
        if (history == null) {
            history = new int[624];
            for (int i = 0; i < history.length; i++) {
                history[i] = -1;
            }
        }
        for (int i = round * 6; i < round * 6 + 6; i++) {
            if (history[i] == -1) {
                history[i] = action;
                break;
            }
        }
        lastAction = action;
    }

    /** The tile table: a row for each of the tileCount tiles (at least the board's slots), made on first use. */
    static int[][] tiles() {
        if (tileTable == null) {
            tileTable = new int[Math.max(tileCount, slotCount)][7];
        }
        return tileTable;
    }

    /** The pattern of the board's 16 tiles (tileBuf): the card in each slot, -1 for an empty one. */
    static void fillTilePattern() {
        if (tileBuf == null) {
            tileBuf = new int[16];
        }
        for (int i = 0; i < 16; i++) {
            tileBuf[i] = i < slotCount ? slots[i] : -1;
        }
    }

    /** Each tile holding a card counts a round in column 5, each empty one in column 6. */
    static void updateTileCounts() {
        int[][] table = tiles();
        for (int r = 0; r < slotCount && r < table.length; r++) {
            table[r][slots[r] == -1 ? 6 : 5]++;
        }
    }

    /** The moves of a type 0 round tallied: each tile's column 5 gains the round's weight when it holds a card, counts[0] the cards and counts[1] the empty tiles. */
    static void tallyMoves() {
        int[][] table = tiles();
        counts[0] = counts[1] = 0;
        for (int r = 0; r < slotCount && r < table.length; r++) {
            if (slots[r] == -1) {
                counts[1]++;
            } else {
                table[r][5] += activeTypes[(round - 1) * 2 + 1];
                counts[0]++;
            }
        }
    }

    /** The list's page has items to its left (hasLeft) or to its right (hasRight). */
    static void updateEdgeFlags() {
        hasLeft = pageStart > colMin;
        hasRight = pageStart + 8 <= colMax;
    }

    /** The tactic's score: how far the player's side leads (tacticTmp), and tacticOk when it leads. */
    static void computeTacticScores() {
        tacticTmp = MatchState.leftSide.points - MatchState.Tile.points;
        tacticOk = tacticTmp > 0;
    }

    /** The round's opponent drawn at random among opponentIds (currentOpponent, its place there). */
    static void randomizeSetup() {
        currentOpponent = randomInt(0, opponentIds.length - 1);
    }

    /** The round's four ties: the cards of the first two slots of each row of four; then its screen (21). */
    static void prepareRound() {
        if (pairs == null) {
            pairs = new int[4][2];
        }
        for (int k = 0; k < 4; k++) {
            pairs[k][0] = slots[k * 4];
            pairs[k][1] = slots[k * 4 + 1];
        }
        playCount = 0;
        setStatus(21);
    }

    /** The slot order moves on: slotPtr steps to the next slot of slotOrder that holds a footballer. */
    static void processSlotActions() {
        for (int k = 0; k < slotOrder.length; k++) {
            slotPtr = (slotPtr + 1) % slotOrder.length;
            if (slotOrder[slotPtr] != -1) {
                return;
            }
        }
    }

    /** The party's lead and second (profileData 22 and 23) change places. */
    static void swapPartySlots() {
        byte lead = profileData[22];
        profileData[22] = profileData[23];
        profileData[23] = lead;
    }

    /** The card in board slot index. */
    static int getSlotValue(int index) {
        return slots[index];
    }

    /** The season's records read back from their stores (loadSeason). */
    static void loadSeasonState() {
        loadSeason(false);
    }

    /** The achievement shown is taken as seen, and the settings written (read back when save is false). */
    static void saveAchievements(boolean save) {
        hasNewContent(true);
        syncRecordStore(save);
    }

    /** The screen's flags all cleared, the five named ones too. */
    static void resetFlags() {
        clearFlags();
        flagA = flagB = flagC = flagD = flagE = false;
    }

    /** The text of entry index of the text table. */
    static String lookupString(int index) {
        return getText(index);
    }

    /** The season from its first round: no round counted and every history entry free. */
    static void resetSchedule() {
        roundIndex = 0;
        roundSub = 0;
        if (history != null) {
            for (int i = 0; i < history.length; i++) {
                history[i] = -1;
            }
        }
    }

    /**
     * The season's two schedules, two bytes a round for 104 rounds: the round's type (0 to 3, the
     * group it plays: A, B, C, D) and its weight. The long one runs through all four groups, the
     * short one leaves group D out; a weight grows by one each time the type comes round again.
     */
    static void loadSchedule() {
        scheduleLong = new byte[208];
        scheduleShort = new byte[208];
        for (int r = 0; r < 104; r++) {
            scheduleLong[r * 2] = (byte) (r % 4);
            scheduleLong[r * 2 + 1] = (byte) (r / 4 + 1);
            scheduleShort[r * 2] = (byte) (r % 3);
            scheduleShort[r * 2 + 1] = (byte) (r / 3 + 1);
        }
    }

    /** The season's groups start over: every pointer back to its list's start, no lock held, no flag bit set. */
    static void prepareSeason() {
        ptrA = ptrB = ptrC = ptrD = 0;
        lockA = lockB = lockC = lockD = false;
        maskBits = 0;
    }

    /** The table in order of points (sortTeams). */
    static void updateStandings() {
        sortTeams();
    }

    /**
     * The round of type (0 to 3) and weight: its group's list, pointer, selection and limit made
     * active (A and B up to 20 on the long schedule, else 12; C and D up to 4).
     */
    static void setupMatch(byte type, byte weight) {
        roundType = type;
        roundWeight = weight;
        activeList = type == 0 ? unitsA : type == 1 ? unitsB : type == 2 ? unitsC : unitsD;
        activePtr = type == 0 ? ptrA : type == 1 ? ptrB : type == 2 ? ptrC : ptrD;
        curSel = type == 0 ? selA : type == 1 ? selB : type == 2 ? selC : selD;
        limit = type < 2 ? (longSchedule ? 20 : 12) : 4;
    }

    /**
     * The round is played: in fast mode, or with no one left to face in the active list, it is
     * settled at once (selection[1] -1); otherwise selection[1] is the opponent the weight reaches
     * from the active selection.
     */
    static void playMatch() {
        if (fastMode || activeList == null || activePtr >= Math.min(limit, activeList.length)) {
            selection[1] = -1;
        } else {
            selection[1] = (curSel + roundWeight) % activeList.length;
        }
    }

    /** Group A's settled round: its pointer moves on by the round's weight, up to its limit. */
    static void applyLineupA() {
        activePtr = Math.min(activePtr + roundWeight, limit);
    }

    /** Group B's settled round: its pointer moves on one, back to the start past its limit. */
    static void applyLineupB() {
        activePtr = (activePtr + 1) % limit;
    }

    /**
     * A scored group's settled round: both sides' new points (the weight to the active side),
     * the lead they give (scoreTemp), ruleResult when it is not behind, the pointer on one.
     */
    static void applyLineupC() {
        newPointsA = pointsA + roundWeight;
        newPointsB = pointsB + (activePtr < limit ? 1 : 0);
        scoreTemp = newPointsA - newPointsB;
        ruleResult = scoreTemp >= 0;
        activePtr = Math.min(activePtr + 1, limit);
    }

    /** Each group's selection follows its pointer, within its list. */
    static void refreshLineups() {
        selA = ptrA % unitsA.length;
        selB = ptrB % unitsB.length;
        selC = ptrC % unitsC.length;
        if (unitsDEnabled) {
            selD = ptrD % unitsD.length;
        }
    }

    // GameLogic: the board's pages, leaving and unlocks

    /** A filled cell of the page, drawn at random, is the one highlighted (highlightIdx, a column). */
    static void pickRandomCell() {
        int filled = 0;
        for (int i = 0; i < 8; i++) {
            if (cellGrid[cursorRow][pageStart + i] != -1) {
                filled++;
            }
        }
        highlightIdx = -1;
        for (int i = 0, k = filled == 0 ? -1 : randomInt(0, filled - 1); i < 8 && k >= 0; i++) {
            if (cellGrid[cursorRow][pageStart + i] != -1 && k-- == 0) {
                highlightIdx = pageStart + i;
            }
        }
    }

    /** The match's sheets and effects let go for the collector. */
    static void releaseResources() {
        extraPanel = null;
        panelSprites = null;
        clearEffects();
        System.gc();
    }

    /** The screen back to its start: no dialog or message, the menu on its first item. */
    static void resetScreen() {
        dialogOpen = false;
        messageShown = false;
        resetCursor();
    }

    /** The match type beaten unlocks its entry: a locked one (0) of unlockStates becomes new (1), for screen 800 to show. */
    static void storeUnlockState() {
        if (unlockStates == null) {
            unlockStates = new int[2];
        }
        int j = matchType % unlockStates.length;
        if (unlockStates[j] == 0) {
            unlockStates[j] = 1;
        }
    }

    // Board: the players' cards

    /** Side's player starts over: no slot, no pick, no points. */
    static void resetPlayer(int side) {
        playerSlots[side] = -1;
        playerPicks[side] = 0;
        MatchState.sides[side].points = 0;
    }

    /** After the redeal, each opponent's slot is where its card (rankOrder at its rank) now lies. */
    static void updateCardPositions() {
        for (int k = 0; k < opponentSlots.length; k++) {
            if (opponentRanks[k] != 100) {
                for (int i = 0; i < slotCount; i++) {
                    if (slots[i] == rankOrder[opponentRanks[k]]) {
                        opponentSlots[k] = (byte) i;
                    }
                }
            }
        }
    }

    /** The round's scores and bonuses (row 0) added to the totals (row 1). */
    static void updateScores() {
        for (int l = 0; l < scores[0].length; l++) {
            scores[1][l] += scores[0][l] + bonuses[0][l];
        }
    }

    /** The board drawn again with the player's card highlighted. */
    static void updateDisplay() {
        highlight = currentSlot;
        needsRefresh = true;
        forceRedraw = true;
    }

    // DealEngine, MenuHelper and Screens

    /** A match earns reward points: one a user plays, not the tutorial's nor a replay. */
    static boolean canReward() {
        return !tutorialMode && !replay && !watchMode;
    }

    /** The pick under the cursor confirmed (confirmed) as the chosen slot, or the choice dropped. */
    static void setSelection(boolean confirmed) {
        selectedSlot = confirmed ? menuChoice : -1;
        confirmPending = false;
    }

    /** The cards of board slots a and b change places; the board is side 0's, the one list of slots. */
    static void swapSlots(int side, int a, int b) {
        short card = slots[a];
        slots[a] = slots[b];
        slots[b] = card;
    }

    // Progress, Media, Transitions, StateControl and GameUtil: the main menu's modes and the season

    /** A new team: its record (teamBuf, saved under save_myTeam) blank, no club chosen (-1 at 15). */
    static void initTeam() {
        teamBuf = new byte[20];
        writeInt(teamBuf, 15, -1);
    }

    /** The season's screen opens on its first tab and item, drawn afresh. */
    static void refreshSeason() {
        tabIndex = 1;
        cursor = 0;
        dirty = true;
    }

    /** The record kept (careerRecord[2]) becomes the one recorded; nothing changed yet. */
    static void updateRecords() {
        recordedValue = careerRecord[2];
        recordChanged = false;
    }

    /** A result waiting is counted in careerRecord: wins (result 3), draws (2) and losses (1). */
    static void applyResults() {
        if (resultPending) {
            careerRecord[3 - result]++;
            resultPending = false;
        }
    }

    /** The save of slot (cl_sav plus slot) deleted. */
    static void clearStorage(int slot) {
        try {
            javax.microedition.rms.RecordStore.deleteRecordStore("cl_sav" + slot);
        } catch (Exception e) {
        }
    }

    /** The season's points and fights, one byte a team, all zero. */
    static void resetSeasonData() {
        seasonPoints = new byte[40];
        seasonFights = new byte[40];
    }

    /** The season's schedule from its first week. */
    static void resetSeasonSchedule() {
        seasonWeek = 0;
        resetSchedule();
        loadSchedule();
    }

    /** Profile becomes the default one, in slot. */
    static void applyProfile(int profile, int slot) {
        defaultProfile = profile;
        profileSlot = slot;
        profileChanged = true;
    }

    /** Play starts in mode: the board's and the result's mode both set, the board (103) shown. */
    static void startMode(int mode) {
        gameMode = mode;
        GameState.mode = mode;
        setState(103);
    }

    /** The HUD's display options chosen (stats 26 to 29) kept in the profile. */
    static void applyDisplayOptions() {
        System.arraycopy(stats, 26, profileData, 26, 4);
    }

    // GameStateMachine: kit colours, saves and the career's season end

    /** Palette parameter k (0 to 3) of team's kit: bytes 2 to 5 of its six-byte row in teamTable (byte 1 is its id). */
    static int getPaletteParam(int team, int k) {
        return teamTable[team * 6 + 2 + k];
    }

    /** getPaletteParam under the name the profile screen calls it by. */
    static int getSpriteField(int team, int k) {
        return getPaletteParam(team, k);
    }

    /** The settings written to their store, or read back when save is false. */
    static void syncRecordStore(boolean save) {
        saveRecord(save, settingBytes, "cl_set");
    }

    /** The competition written to the store name, or read back when save is false (saveGame). */
    static void syncRecordStore(boolean save, String name) {
        saveGame(save, name);
    }

    /** The league the career plays in: leagueTier, 0 to 9. */
    static int getCurrentLevel() {
        return leagueTier;
    }

    /** How the season moved the career: 1 promoted, -1 relegated, 0 stayed. */
    static int getDivisionChange() {
        return promoted ? 1 : relegated ? -1 : 0;
    }

    /** The season moved the career to another league. */
    static boolean checkOutcome() {
        return getDivisionChange() != 0;
    }

    /** The career won its league this season. */
    static boolean hasWinner() {
        return wonLeague;
    }

    /** Pays amount into the club's funds; the career waits to be saved. */
    static void addScore(int amount) {
        funds += amount;
        careerDirty = true;
    }

    // TurnManager

    /** A game is waiting to be resumed (isWaiting), as the dialogs read it. */
    static boolean isWaiting() {
        return isWaiting;
    }

    /** Plays the cutscene of the phase being entered (MatchState.phase), its cue not yet started. */
    static void startCutscene() {
        cutscene = MatchState.phase;
        cueTimer = -1;
    }

    // DealEngine: the match's sheets

    /** The aiming panel's art: its bar (2), the mark over it (11), the power fill (1) and the swing needle (4). */
    static SpriteSheet panelSprites;

    // DealEngine: the match's frame

    /**
     * The kind of play the match frame is drawn for (2, 6, 12, 13, 14); on 6, and on 2 outside
     * multiplayer, it draws only the name and the charge bar.
     */
    static int matchScreen;

    /** A window: the screens' white panel with its grey border. */
    static void drawWindow(int x, int y, int w, int h) {
        drawPanel(x, y, w, h);
    }

    /** The number of items unlocked, the bits set in unlockMask. */
    static int unlockedCount() {
        int count = 0;
        for (int mask = unlockMask; mask != 0; mask >>>= 1) {
            count += mask & 1;
        }
        return count;
    }

    /** The value logged for a scorer outside the player's squad: his player id. */
    static byte unitValue(Unit unit) {
        return (byte) unit.playerId;
    }

    // GameStateMachine: the season's end and start, achievements, and ScreenRenderer's markers

    /** The season ends: promotion, relegation and prize money (closeSeason). */
    static void finishSeason() {
        closeSeason();
    }

    /** The next season starts with no points and no results (resetSeason). */
    static void startNewSeason() {
        resetSeason();
    }

    /** An achievement unlocked has not been shown yet. */
    static boolean hasPendingEvent() {
        return hasNewContent(false);
    }

    /** Draws frame of sheet at (x, y) in palette. */
    static void drawSpriteFrame(Graphics g, SpriteSheet sheet, int frame, int palette, int x, int y) {
        sheet.drawAnimation(g, x, y, false, false, frame, palette);
    }

    /** The one record of the store name, read into data (kept when the store is empty), or data written there when save is set. */
    static byte[] loadRecord(boolean save, byte[] data, String name) {
        return accessRecordStore(save, data, name);
    }

    /** refreshView with the redraw flag as it stands. */
    static void refreshView() {
        refreshView(redraw);
    }

    /** The menu's cursor and scroll back on its first entry. */
    static void resetCursor() {
        menuCursor = 0;
        scrollOffset = 0;
    }

    /** The entry of the mode played (modeIndex) in the tables of levels unlocked. */
    static int slotIndex() {
        return modeIndex;
    }

    // ScreenRenderer: the record tables' writers, in the layout loadStats reads

    /**
     * Writes an entry's two bytes at at: f2 in bits 7 and 6 of the first, f4 (up to 511) in its
     * bit 0 and the whole second byte; bits 5 to 1 are kept.
     */
    static void writeRecordBits(byte[] data, int at, int f2, int f4) {
        data[at] = (byte) ((f2 & 3) << 6 | data[at] & 0x3E | f4 >> 8 & 1);
        data[at + 1] = (byte) f4;
    }

    /** The one entry of group type of a table that keeps one (4, 5, 6): its two bytes and the team value after them. */
    static void writeTeamRecord(byte[] data, int type, int f2, int f4, int team) {
        int at = 6 * type;
        writeRecordBits(data, at, f2, f4);
        data[at + 2] = (byte) (team >> 24);
        data[at + 3] = (byte) (team >> 16);
        data[at + 4] = (byte) (team >> 8);
        data[at + 5] = (byte) team;
    }

    /** Slot l (0 to 2) of group type of table 2. */
    static void writeRecord2(int type, int l, int f2, int f4) {
        writeRecordBits(recordTable2, 6 * type + 2 * l, f2, f4);
    }

    /** The entry of group type of table 4 (one a group, l left aside). */
    static void writeRecord4(int type, int l, int f2, int f4, int team) {
        writeTeamRecord(recordTable4, type, f2, f4, team);
    }

    /** The entry of group type of table 5 (one a group, l left aside). */
    static void writeRecord5(int type, int l, int f2, int f4, int team) {
        writeTeamRecord(recordTable5, type, f2, f4, team);
    }

    /** The entry of group type of table 6 (one a group, l left aside). */
    static void writeRecord6(int type, int l, int f2, int f4, int team) {
        writeTeamRecord(recordTable6, type, f2, f4, team);
    }

    // ScreenRenderer: the match menus

    /** The turn is one of open play: no set piece (restartType 0) is under way. */
    static boolean isNormalTurn() {
        return MatchState.restartType == 0;
    }

    /** A user plays the match, rather than the automatic play. */
    static boolean isInteractive() {
        return !isAuto;
    }

    /** The aiming cursor is shown. */
    static void showCursor() {
        aimCursor.visible = true;
    }

    // GameStateMachine: its menus, the deal's rounds and turns, the career's hub and the profile

    /** A list shown over a screen, and the sheet (host) its rows are drawn from, freed when it is left. */
    static class Roster {
        SpriteSheet host;
    }

    /** The first id of each group of team ids, by group (the profile's byte 30): 20 ids each, 18 in the last. */
    static final int[] GROUP_FIRST_IDS = { 140, 100, 120, 160, 180 };

    /** A free board: the deal is shuffled (no fixed deal), from the first cell of the level grid. */
    static void prepareBoard() {
        fixedDeal = false;
        levelRow = 0;
        levelCol = 0;
    }

    /** The level target (5 a row of the level grid): its cell, dealt as the level fixes it. */
    static void prepareLevel(int target) {
        fixedDeal = true;
        levelRow = target / 5;
        levelCol = target % 5;
    }

    /** The rank (0 to 3 stars) of level in the record table of kind, as bestOf reads it. */
    static int getValue(int level, int kind) {
        return bestOf(level, kind);
    }

    /**
     * Shows text in a panel centred on x over the bracket's screen, wrapped to width in the font,
     * lineHeight apart in the colour; it stays as the message.
     */
    static void showMessage(short[][] bracket, String text, int x, int width, int font, int lineHeight, int color) {
        message = text;
        String lines = wrapText(text, width, font);
        int height = lineCount(lines) * lineHeight;
        drawPanel(x - width / 2 - 8, 120 - height / 2 - 8, width + 16, height + 16);
        drawLines(lines, x, 120 - height / 2, lineHeight, font, 17, color);
    }

    /** Back on a new profile's grid: the cursor where this player last picked, and its item chosen again. */
    static void restoreProfile() {
        gridRow = gridCursors[playerIndex * 2];
        gridCol = gridCursors[playerIndex * 2 + 1];
        selection[0] = gridItems[gridRow][gridCol];
    }

    /** The candidates of the group levelSetting (0 to 4; 5 all the groups): their team ids in order. */
    static void applyLevelSetting() {
        int first = levelSetting == 5 ? 100 : GROUP_FIRST_IDS[levelSetting];
        int end = levelSetting == 5 ? 198 : Math.min(first + 20, 198);
        candidates = new int[end - first];
        for (int i = 0; i < candidates.length; i++) {
            candidates[i] = first + i;
        }
    }

    /** The group of team id (see GROUP_FIRST_IDS), or the player's group as it was for an id outside them. */
    static byte lookupValue(int id) {
        for (int group = 0; group < GROUP_FIRST_IDS.length; group++) {
            if (id >= GROUP_FIRST_IDS[group] && id < Math.min(GROUP_FIRST_IDS[group] + 20, 198)) {
                return (byte) group;
            }
        }
        return playerData[30];
    }

    /** The name shown for player's side follows the team chosen for it (selection). */
    static void refreshPlayer(int player) {
        playerNames[player] = teamName(selection[player]);
    }

    /** The list's choice is kept: it waits to be saved, and the list opens again from its top. */
    static void confirmSelection() {
        profileChanged = true;
        selectEnabled = false;
        scrollOffset = 0;
    }

    /** The settings menu's choices kept: the match time, colours and sound saved, nothing left changed (option 14). */
    static void confirmOption() {
        settingBytes[0] = (byte) timeIndex;
        settingBytes[1] = (byte) colorTheme;
        settingBytes[14] = (byte) (soundOn ? 1 : 0);
        saveProfile(false);
        setOption(14, 0);
    }

    /** The settings menu's changes dropped: the match time, colours and sound as last saved. */
    static void cancelOption() {
        syncRecordStore(false);
        timeIndex = settingBytes[0];
        colorTheme = settingBytes[1];
        soundOn = settingBytes[14] != 0;
        setOption(14, 0);
    }

    /** Steps the match time on (left or right), as the settings menu does; the settings have changed. */
    static void selectOne() {
        timeIndex = cycleOption(64, 4, timeIndex, 5, false, false);
        setOption(14, 1);
    }

    /** Steps the colour scheme on (left or right), as the settings menu does; the settings have changed. */
    static void selectTwo() {
        colorTheme = cycleOption(64, 4, colorTheme, 6, false, false);
        setOption(14, 1);
    }

    /**
     * The two match extras shown on screen 800: each 0 while locked, 1 once unlocked (by
     * storeUnlockState) and not yet seen, 2 once seen; fresh forgets which were seen.
     */
    static void prepareMatch(boolean fresh) {
        if (unlockStates == null) {
            unlockStates = new int[2];
        }
        for (int j = 0; j < 2; j++) {
            boolean unlocked = unlockStates[j] != 0;
            unlockStates[j] = !unlocked ? 0 : unlockStates[j] == 2 && !fresh ? 2 : 1;
        }
    }

    /** A fresh game's first round: no round played, no turn taken, no goals, the round not over. */
    static void initRound() {
        round = 0;
        turnStep = 0;
        roundScore[0] = roundScore[1] = 0;
        roundOver = false;
    }

    /** The round starts at once, without its set-up screen (23): the first turn, the sides' choice (21) next. */
    static void beginRound() {
        initRound();
        firstTurn = true;
        setStatus(21);
    }

    /** The next player's round starts: the round under way, the game back to the match's play (game state 4). */
    static void startRound() {
        roundStarted = true;
        waitingForInput = false;
        changeGameState(4);
    }

    /** The side to move starts its turn: play (game state 4), the turn handed to it after a short wait. */
    static void startTurn() {
        changeGameState(4);
        MatchState.setPlayerTurn(2, MatchState.activeSide, 0, 6);
    }

    /** The turn is over: the other player moves next (isCpuTurn), and the next turn is waited for. */
    static void endTurn() {
        currentPlayer = 1 - currentPlayer;
        turnStep++;
        waitingForInput = true;
    }

    /** The player's hand is shown from its first card, drawn afresh. */
    static void showHand() {
        handIndex = 0;
        handTicks = 0;
        needsRedraw = true;
    }

    /** The round is over (finishRound). */
    static void endRound() {
        finishRound();
    }

    /** Asks whether to leave the game under way (124): leaving goes to the menu, no back to this screen. */
    static void confirm() {
        returnState = state;
        returnOverride = true;
        menuChoice = 3;
        setStatus(124);
    }

    /** The right soft key asks to leave (confirm); in play the answer may be back to the match's play instead. */
    static void handleSoftKey() {
        confirm();
        if (inPlay) {
            menuChoice = 4;
        }
    }

    /** The competition's next round: the ties of the league, or of the current group, paired for it. */
    static void advanceRound() {
        stage++;
        if (competitionType == 5) {
            prepareGroupRound();
        } else {
            prepareLeagueRound();
        }
    }

    /** The round's ties played out (simulateRound), the next round counted, and its results shown (115). */
    static void nextRound() {
        simulateRound();
        turnStep = 0;
        round++;
        setStatus(115);
    }

    /** Both sides' points of the round added straight to their scores. */
    static void addPoints() {
        scoreA += MatchState.leftSide.points;
        scoreB += MatchState.Tile.points;
    }

    /** The career's match (scored against conceded) into the league: its points, its bar of the chart, and value paid in. */
    static void recordResult(int scored, int conceded, int value) {
        int points = scored > conceded ? 3 : scored == conceded ? 1 : 0;
        leaguePoints[0] += points;
        pointHistory[matchesPlayed[0]] = points;
        matchesPlayed[0]++;
        addScore(value);
    }

    /** The 21 stats kept aside (savedBytes) written as the one record of their store. */
    static void saveRaw() {
        saveRecord(true, savedBytes, "save_raw");
    }

    /** The entries of the list of names the player has given (customNameIds), the free ones (-1) left out. */
    static int countItems() {
        int count = 0;
        for (int i = 0; i < customNameIds.length; i++) {
            count += customNameIds[i] != -1 ? 1 : 0;
        }
        return count;
    }

    /** The board's turns start again (resetLevel). */
    static void resetBoard() {
        resetLevel();
    }

    /** Whether slot holds a card. */
    static boolean isFull(int slot) {
        return !isSlotFree(slot);
    }

    /** The card value is taken out of the deck: its place in deckOrder is left empty (-1), which the deal skips. */
    static void removeAt(int value) {
        for (int i = 0; i < deckOrder.length; i++) {
            if (deckOrder[i] == value) {
                deckOrder[i] = -1;
            }
        }
    }

    /** The place of slot among the slots that hold a card. */
    static int indexOf(int slot) {
        int place = 0;
        for (int i = 0; i < slot; i++) {
            place += isFull(i) ? 1 : 0;
        }
        return place;
    }

    /** The team edited (teamBuf) becomes the club's record; with save it is written to its store too. */
    static void applyTeam(boolean save) {
        myTeamData = new byte[teamBuf.length];
        System.arraycopy(teamBuf, 0, myTeamData, 0, teamBuf.length);
        teamEditing = false;
        if (save) {
            saveRecord(true, myTeamData, "save_myTeam");
        }
    }

    /** The menu's cursor back on the row and option confirmed last. */
    static void restoreSelection() {
        GameData.selection = savedSelection;
        optionIndex = savedOptionIndex;
    }

    /** Neither player holds a slot yet. */
    static void resetTeamSlots() {
        playerSlots = new int[] { -1, -1 };
    }

    /** Every team's table row (points, results, goals) cleared. */
    static void resetTeamStats() {
        for (int team = 0; team < teamStats.length; team++) {
            for (int i = 0; i < teamStats[team].length; i++) {
                teamStats[team][i] = 0;
            }
        }
    }

    /** Neither player has picked a team, and no pick waits. */
    static void resetTeamItems() {
        playerPicks = new int[2];
        pendingPick = 0;
        pendingCount = 0;
    }

    /** The first player picks first, with no slot chosen. */
    static void resetTeamCursor() {
        activePlayer = 0;
        selectedSlot = -1;
    }

    /** The pot is paid into the club's funds (addScore). */
    static void applyPot(int amount) {
        addScore(amount);
    }

    /** Side plays as team in kit (0 home, 1 away): its fighter bound to them; redraw has the screen drawn again. */
    static void assignTeam(int side, int team, int kit, boolean redraw) {
        assignFighter(side, team, kit);
        if (redraw) {
            needsRedraw = true;
        }
    }

    /** Group B's table lets the round be played: checked as groups A and C are, with its list active while it is. */
    static boolean canPlay() {
        activeList = unitsB;
        lockB = true;
        activePtr = ptrB;
        curSel = selB;
        boolean open = checkTable(tableB, 0);
        lockB = false;
        return open;
    }

    /** Group A's list holds a unit under its selection, to be traded. */
    static boolean canStart() {
        return unitsA[selA] >= 0;
    }

    /**
     * The season's result kept in saveData, five bytes a season from roundCount on: the seasons
     * played (playerData[24]), the unit (playerData[22]) and the pot in thousands.
     */
    static void commitResults() {
        int at = 5 * roundCount;
        byte[] records = new byte[at + 5];
        if (saveData != null) {
            System.arraycopy(saveData, 0, records, 0, Math.min(saveData.length, at));
        }
        records[at] = playerData[24];
        writeShort(records, at + 1, playerData[22] & 255);
        writeShort(records, at + 3, pot / 1000);
        saveData = records;
    }

    /** The choices the cursor may stop on in room (a side): markSelectable, the menu open as in a match. */
    static void fillFlags(boolean[] flags, int room, boolean menuOpen) {
        markSelectable(flags, room, menuOpen);
    }

    /** The season's rounds start over: no round, the counters and counts cleared, no round under way. */
    static void resetRound() {
        roundIndex = 0;
        roundSub = 0;
        Game.counterA = Game.counterB = Game.counterC = 0;
        for (int i = 0; i < counts.length; i++) {
            counts[i] = 0;
        }
        roundStarted = false;
    }

    /** Footballer slot of the player's side is set down at (x, y), its home there too; it is the unit spawned. */
    static void spawnAt(int slot, int x, int y) {
        Unit unit = MatchState.sides[0].units[slot];
        unit.x = unit.homeX = x;
        unit.y = unit.homeY = y;
        spawnedUnit = slot;
    }

    /** The points left to spend once total is spent of maxStatTotal. */
    static void applyStatTotal(int total) {
        pointsLeft = maxStatTotal - total;
    }

    /** The stats are committed: editing starts from them, none spent, and the checksum taken to tell a later change. */
    static void commitStats() {
        editedStats = new byte[21];
        for (int i = 0; i < 21; i++) {
            editedStats[i] = stats[i];
        }
        pointsSpent = 0;
        statChecksum = computeChecksum();
    }

    /** A checksum of the 21 stats, each weighted by its place. */
    static int computeChecksum() {
        int sum = 0;
        for (int i = 0; i < 21; i++) {
            sum += (i + 1) * stats[i];
        }
        return sum;
    }

    /** The new team (teamIndex) takes the name and short name given (teamName, teamTag). */
    static void createTeam() {
        setTeamName(teamName, teamIndex);
        setShortName(teamTag, teamIndex);
    }

    /** The match is set up with the player on side, his fighter the profile's (byte 22 of the stats). */
    static void setupMatch(int side) {
        playerSide = side;
        fighterIds[side] = stats[22] & 0xFF;
    }

    /** The events logged, four ints an entry (kind, room and the two values). */
    static int[] eventLog;

    /** Logs an event of kind in room with its two values: four ints an entry, appended to eventLog. */
    static void log(int kind, int room, int a, int b) {
        int at = eventLog == null ? 0 : eventLog.length;
        int[] entries = new int[at + 4];
        if (eventLog != null) {
            System.arraycopy(eventLog, 0, entries, 0, at);
        }
        entries[at] = kind;
        entries[at + 1] = room;
        entries[at + 2] = a;
        entries[at + 3] = b;
        eventLog = entries;
    }

    // GameStateMachine: leaving

    /** The game stops: its loop ends. */
    static void quit() {
        running = false;
    }

    /** Back to the main menu (quitToMenu). */
    static void exitToMenu() {
        quitToMenu();
    }

    /** The screen's flags, all cleared. */
    static void clearFlags() {
        for (int i = 0; i < flags.length; i++) {
            flags[i] = false;
        }
    }

    // ScreenRenderer: the table of the ten best

    /**
     * Puts (score, team, member) in place slot of topEntries, three ints an entry, best first: the
     * entries from slot on move down one and the tenth drops out. topThreshold becomes the
     * tenth's score, the least a new entry needs.
     */
    static void insertTopEntry(int slot, int score, int team, int member) {
        System.arraycopy(topEntries, slot * 3, topEntries, slot * 3 + 3, (9 - slot) * 3);
        topEntries[slot * 3] = score;
        topEntries[slot * 3 + 1] = team;
        topEntries[slot * 3 + 2] = member;
        topThreshold = topEntries[27];
    }

    // GameStateMachine: rewards and the career's progress

    /** Adds amount to the reward points shown at the top right; shown starts the "+amount" showing again. */
    static void addReward(int amount, boolean shown) {
        rewardPoints += amount;
        if (shown) {
            rewardTimer = 0;
        }
    }

    /** The career starts over: the lowest league, no seasons played, no news, a new season. */
    static void resetCareer() {
        leagueTier = 0;
        seasonNumber = 0;
        newsCount = 0;
        resetSeason();
    }

    // ScreenRenderer: the effects

    /** Frees every effect slot: the ten effects of five entries each, an entry 0 of -1 marking a free one. */
    static void clearEffects() {
        for (int i = 0; i < 10; i++) {
            effects[i * 5] = -1;
        }
    }

    // DealEngine

    /** The aim of a kick is on show, with its cross on the pitch. */
    static boolean isActive() {
        return aimActive;
    }

    /** The distance from the ball to the aim's cross, in tenths of a metre. */
    static int currentValue() {
        return aimDist * 10 / METRE;
    }

    /**
     * The player in the panel may go on to the next: his score (the dealt share of the total when
     * several play) earns at least the first of the three marks.
     */
    static boolean canAdvance() {
        if (multiplayer) {
            return dealt * 100 / dealTotal > 0;
        }
        int value = matchScreen == 14 ? valueA : matchScreen == 12 ? valueB : values[playerIndex];
        return computeScore(playerIndex, value) > 0;
    }

    /** The frame reads its keys: lastKey takes the code of the key last pressed, and that press is used up. */
    static void pollInput() {
        lastKey = lastKeyCode;
        lastKeyCode = 0;
    }

    /** The frame's clocks move on: the frame count and the ticks of the phase. */
    static void tickTimers() {
        frameCount++;
        MatchState.phaseTimer++;
    }

    /** A black line, thickness pixels deep, width wide and centred on x, with its top at y. */
    static void drawDivider(int x, int y, int width, int thickness) {
        graphics.setColor(0);
        graphics.fillRect(x - width / 2, y, width, thickness);
    }

    /** The deal screens' art: the board and its marks, the power bar, the pitch's cursor and markers, and the token. */
    static SpriteSheet boardSprite, barSprite, cursorSprite, tokenSprite;

    /** The deal screens' sheets by number: the power bar's marker (4) and the panel's arrows (6). */
    static SpriteSheet[] ScreenSprites;

    /** The program's sheets, under the name the deal screens reach them by. */
    static ScreenSheets app = instance;

    /** The match's turns end and the screens take over again: the game's top state goes back to the menus (2). */
    static void handleStep() {
        changeGameState(2);
    }

    /** Shows the match's screen, its frame's ticks counted on from tick. */
    static void setScreen(int screen, int tick) {
        nScreen = screen;
        frameTick = tick;
    }

    /** An id no player of the name table holds: one past the highest (the table is kept in order), 1 when it is empty. */
    static int nextPlayerId() {
        if (idTable == null || idTable.length == 0) {
            return 1;
        }
        return (idTable[idTable.length - 1] & 0xffff) + 1;
    }

    /** A key in keyMask has been pressed by the player (0 the keypad's) since the keys were last read. */
    static boolean isKeyPressed(int keyMask, int player) {
        return player == 0 && isKeyPressed(keyMask);
    }

    /** The career written to its competition's store (cl_sav), or read back from it when save is false. */
    static void syncCareer(boolean save) {
        save(save, "cl_sav" + competitionType);
    }

    /** The character of a name's code (0 to 255), as text. */
    static String charToText(int code) {
        return String.valueOf((char) code);
    }

    /** The cursor has moved on a list: its sound (14) is played. */
    static void onCursorMoved() {
        playSound(14);
    }

    /** drawText of the text with this id; returns its width. */
    static int drawText(Graphics g, int textId, int x, int y, int font, int anchor, int color) {
        return drawText(g, getText(textId), x, y, font, anchor, color);
    }

    /** drawFrame of a number, as the minimap shows its count; returns the text's width. */
    static int drawFrame(Graphics g, int value, int x, int y, int font, int anchor, int color) {
        return drawFrame(g, String.valueOf(value), x, y, font, anchor, color);
    }

    /** The pitch redrawn under the bodies, seen from the camera at (mapX, mapY). */
    static void redrawMapRegion(int mapX, int mapY) {
        drawPitch(mapX, mapY);
    }

    /** The pitch drawn in the rectangle at (x, y), width by height, its halfway line and centre circle in the middle. */
    static void drawPitch(int x, int y, int width, int height) {
        graphics.setClip(x, y, width, height);
        drawPitch(-(x + width / 2), -(y + height / 2));
        graphics.setClip(0, 0, 320, 240);
    }

    /**
     * The result panel's bar, height high from y, counts pageProgress on to duration; it opens
     * over its first six frames, after which its text is shown.
     */
    static void drawSlideBar(int y, int height, int duration) {
        if (pageProgress < duration) {
            pageProgress++;
        }
        gfx.setColor(0);
        gfx.fillRect(0, y, 320, height * Math.min(pageProgress, 6) / 6);
    }

    /** The result panel's bar closes, to open again from its first frame. */
    static void resetHeightScale() {
        pageProgress = 0;
    }

    /** The blinking cursor at (x, y), flipped by flags, stepping every second frame. */
    static void drawCursor(int x, int y, int flags) {
        cursorSprite.drawAnimated(gfx, 0, frameCount / 2, x, y, flags, 0, 0);
    }

    /** The intro's text box starts again from its first tick, for the next page of the intro. */
    static void advanceIntro() {
        dialogTick = 0;
    }

    /**
     * The intro's text box, height high (at most maxHeight) from top, shaded over the screen;
     * dialogTick counts the frames it has been open.
     */
    static void openTextBox(int top, int height, int maxHeight) {
        textBoxHeight = Math.min(height, maxHeight);
        dialogTick++;
        fillTranslucent(screenGraphics, 536870912, 0, top, 320, textBoxHeight);
    }

    // ScreenRenderer: the match's random events, the item names and the menus' rows

    /**
     * One of the event kinds set as bits in kinds, from bit from on: random picks any of them
     * at random, otherwise the first is taken; -1 when none is set.
     */
    static int pickEventFrom(int kinds, int from, boolean random) {
        int count = 0;
        for (int k = from; k < 32; k++) {
            if ((kinds >> k & 1) != 0) {
                count++;
            }
        }
        if (count == 0) {
            return -1;
        }
        int pick = random ? random(0, count - 1) : 0;
        for (int k = from; k < 32; k++) {
            if ((kinds >> k & 1) != 0 && pick-- == 0) {
                return k;
            }
        }
        return -1;
    }

    /** An event kind from the table of the tactic type tech (eventTables), as pickEventFrom picks it. */
    static int pickRandomEvent(boolean random, byte tech) {
        return pickEventFrom(eventTables[tech], 0, random);
    }

    /**
     * The side's event of this kind fires for its slot: the slot's flag is set, so it fires once,
     * and the event is queued to be shown where the ball is.
     */
    static void triggerEvent(int side, int slot, int kind) {
        MatchState.sides[side].eventFlags[slot] = true;
        MatchState.queueEvent(kind, side, ballX, ballY);
    }

    /** The name of the item with this id. */
    static String getItemName(int id) {
        return itemNames[id];
    }

    /** The menu's rows of text ids up to count, as drawMenu draws them, the one at selected highlighted. */
    static void drawItems(Graphics g, int x, int y, int count, int selected, int[] texts, int color) {
        drawMenu(g, x, y, count, selected, texts, color);
    }

    // GameStateMachine: the tables' flags and the turn

    /** Whether bit of table is set. */
    static boolean checkTable(int table, int bit) {
        return (table >> bit & 1) != 0;
    }

    /** Whether the CPU plays now: in a one-player game it is player 1. */
    static boolean isCpuTurn() {
        return currentPlayer == 1;
    }

    // GameStateMachine: the career's saves, the fighters bound and the settings' levels

    /** The career saved under name, or loaded from there when save is false (save). */
    static void storeProfile(boolean save, String name) {
        save(save, name);
    }

    /** Whether a season is saved: the store of its points holds a record. */
    static boolean hasSeasonSave() {
        return accessRecordStore(false, null, "season_pt") != null;
    }

    /** The look each side's fighter is drawn in, by side. */
    static int[] fighterStyles = new int[2];

    /** Binds the fighter id to side slot (fighterIds), drawn in style. */
    static void assignFighter(int slot, int id, int style) {
        fighterIds[slot] = id;
        fighterStyles[slot] = style;
    }

    /**
     * Steps index back on prevKey or on on nextKey over count levels, as cycleIndex does; without
     * wrap it stops at either end instead of wrapping past it.
     */
    static int adjust(int prevKey, int nextKey, int index, int count, boolean redraw, boolean wrap) {
        if (wrap) {
            return cycleIndex(prevKey, nextKey, index, count, redraw);
        }
        int to = isKeyPressed(prevKey) ? index - 1 : isKeyPressed(nextKey) ? index + 1 : index;
        if (to != index && to >= 0 && to < count) {
            index = to;
            if (redraw) {
                GameState.redraw = true;
            }
        }
        return index;
    }

    // ScreenRenderer: the level records' source

    /** The level records in sourceRecords: whole ones of 41 bytes after its 141-byte head. */
    static int getRecordCount() {
        return (sourceRecords.length - 141) / 41;
    }

    /** The name of the level record at slot of sourceRecords: its last 21 bytes, spaces trimmed. */
    static String getRecordName(int slot) {
        return new String(sourceRecords, 141 + slot * 41 + 20, 21).trim();
    }

    // GameStateMachine: keys queued by the screens

    /** Queues key code times on keyQueue, as a press would; a full queue drops the rest. */
    static void queueInput(int key, int times) {
        for (int i = 0; i < times && (keyQueueTail + 1) % 6 != keyQueueHead; i++) {
            keyQueue[keyQueueTail] = key;
            keyQueueTail = (byte) ((keyQueueTail + 1) % 6);
        }
    }

    // GameStateMachine: the records screen

    /** The screen is drawn again on the next frame. */
    static void refresh() {
        redraw = true;
    }

    // ScreenRenderer: the level records' position and shade

    /** The position of the footballer in level record slot of difficulty (byte 29), which sets how his stats are weighted. */
    static int getBoostMode(int difficulty, int slot) {
        return recordData[difficulty * 1260 + slot * 42 + 29];
    }

    /** The shade flag of the record at base: bit 0 of byte 33, whose higher bits hold the kit's style and colours. */
    static int getShadeFlag(int base) {
        return recordData[base + 33] & 1;
    }

    // GameStateMachine: the fighter chosen and the screen shown again

    /** The fighter is unlocked (isLocked), so he can be played. */
    static boolean isFighterAvailable(int fighter) {
        return !isLocked(fighter);
    }

    /** Has the screen drawn again on the next frame, or not. */
    static void refresh(boolean redraw) {
        GameState.redraw = redraw;
    }

    // ScreenRenderer: the backdrops behind the tables' lines

    /** A backdrop w wide and a line (20 pixels) high centred on (x, y): white framed in grey for style 0, else the header colour. */
    static void drawBackdrop(int x, int y, int w, int style) {
        fillRect(x - w / 2, y - 10, w, 20, style == 0 ? 0xFFFFFF : headerColor, style == 0, 13684944);
    }

    // DealEngine

    /** The map's size from a tile layer, whose last three bytes are its width, height and flag. */
    static void loadLayer(byte[] layer) {
        mapWidth = layer[layer.length - 3] & 0xff;
        mapHeight = layer[layer.length - 2] & 0xff;
    }

    /** The boost mode of an entry of a group's records (getBoostMode), which weights its stats. */
    static int itemStat(int group, int index) {
        return getBoostMode(group, index);
    }

    // ScreenRenderer and GameStateMachine: the squad entries the cursor may stop on, and a free slot

    /**
     * Marks in flags each of team's squad entries the cursor may stop on: outside a match every
     * one; in a match every one but those of the eleven sent off (more than one card), whom the
     * line-up leaves out as well.
     */
    static void markSelectable(boolean[] flags, int team, boolean inMatch) {
        MatchState side = team == 1 ? MatchState.Tile : MatchState.leftSide;
        for (int i = 0; i < flags.length; i++) {
            flags[i] = !inMatch || i >= side.players.length || side.players[i].cards <= 1;
        }
    }

    /** Whether slot holds no card (-1 in slots). */
    static boolean isSlotFree(int slot) {
        return slots[slot] == -1;
    }

    // GameStateMachine: the season's stores, the slots emptied and the player's team saved

    /** The season's records (points, fights, team and database) written to their stores, or read back from there when save is false. */
    static void loadSeason(boolean save) {
        seasonPoints = loadRecord(save, seasonPoints, "season_pt");
        seasonFights = loadRecord(save, seasonFights, "season_ft");
        teamSave = loadRecord(save, teamSave, "save_tf");
        seasonDatabase = loadRecord(save, seasonDatabase, "db_feseason");
    }

    /** Every slot emptied (-1). */
    static void clearSlots() {
        for (int i = 0; i < slots.length; i++) {
            slots[i] = -1;
        }
    }

    /** The team's record data saved under name, or read back into it when save is false. */
    static void saveTeamRecord(boolean save, byte[] data, String name) {
        saveRecord(save, data, name);
    }

    /** Stores value as four bytes at offset, low byte first, as readInt reads it. */
    static void writeInt(byte[] data, int offset, int value) {
        data[offset] = (byte) value;
        data[offset + 1] = (byte) (value >> 8);
        data[offset + 2] = (byte) (value >> 16);
        data[offset + 3] = (byte) (value >> 24);
    }

    // GameStateMachine: a pending effect

    /** Plays sound effect track loops times, as playEffect does. */
    static void triggerEffect(int track, int loops) {
        playEffect(track, loops);
    }

}
