/*
 * Static helpers that read the packed game tables, settle and record match results, draw the
 * match, menus and tables, keep a replay ring buffer and save progress to record stores, all by
 * reading and writing the shared static fields of GameState, MatchState, Unit and Game. Text comes
 * from one byte array loaded from "/d", where each 20-byte entry from offset 3798 gives a text
 * offset and two packed lengths, and custom names held in 14-byte records take precedence.
 * applyPairMove settles one match, and its callers add the outcome to teamStats rows: points at
 * byte 1, wins, draws and losses at 2 to 4, a big-endian goal difference at 5 and 6, and goals at
 * 7. The tournament code, the tables and the saves all read those rows. Each drawn frame is
 * gathered between initBuffer and commitBuffer into a 2580-short ring that processSoundQueue steps
 * back and forth through, and archive entries can only be read between openResource and
 * closeResource.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import config.OptionFlags;

public class DealEngine extends GameState {

	/**
	 * Finds the roster record whose byte 30 matches byte 1 of the team's 6-byte teamTable entry
	 * and returns that record's label for the given slot, taken from rosterLabels.
	 */
	public static String findRosterLabel(int team, int slot) {
		// Only the first 21 roster records are scanned; each is 42 bytes long, so the byte
		// compared sits at l * 42 + 30.
		for (int l = 0; l < 21; l++)
			if (GameState.teamTable[team * 6 + 1] == GameState.rosterTable[l * 42 + 30]) {
				// A match found while slot differs from MatchState.player.slot gives
				// GameState.emptyLabel instead of a label, so only the player's own slot receives
				// real text.
				if (slot != MatchState.player.slot) {
					return GameState.emptyLabel;
				}
				// The label is returned with one space appended; when no roster record matches at
				// all, the result is the empty string instead.
				return (new StringBuffer()).append(GameState.rosterLabels[slot][l]).append(" ")
						.toString();
			}
		return "";
	}

	/**
	 * Returns s unchanged when its small-font width fits between x and maxWidth, and otherwise
	 * crops it to the maxWidth - x pixels that remain. For x = 50, maxWidth = 297 and a 260-pixel
	 * string, 50 + 260 = 310 exceeds 297, so the text is cropped to 247 pixels through cropText.
	 */
	static String fitText(String s, int x, int maxWidth) {
		if (x + ScreenRenderer.measureSmallText(s) > maxWidth)
			s = cropText(s, maxWidth - x);
		return s;
	}

	/**
	 * Crops s to width pixels through GameState.cropToWidth, always passing 2 as the font
	 * argument.
	 */
	static String cropText(String s, int width) {
		return GameState.cropToWidth(s, width, 2);
	}

	/**
	 * Replaces only the first occurrence of c, so "A?B?" with '?' and "xy" becomes "AxyB?". When c
	 * does not occur at all, s itself is returned without building a new string.
	 */
	public static String strReplace(String s, char c, String replacement) {
		StringBuffer stringbuffer = new StringBuffer(s);
		int pos = 0;
		if ((pos = s.indexOf(c)) != -1) {
			stringbuffer.deleteCharAt(pos);
			// Inserting at the index the character was deleted from places the replacement exactly
			// where c stood, however long the replacement is.
			return stringbuffer.insert(pos, replacement).toString();
		} else {
			return s;
		}
	}

	/**
	 * Resolves one text by group and index. Group -1 takes its entry code from slotCodes[slotRow *
	 * 11 + index], group 292 is handed to GameState.getSpecialString, and any other group uses the
	 * short ScreenRenderer.getShortAt(group, index). A custom name registered in customNameIds
	 * wins over the table text; otherwise the 20-byte entry at 3798 + (code - 1) * 20 supplies a
	 * start offset and a packed length byte, and the owner's unlock flag chooses between its two
	 * texts.
	 */
	static String getStrByID(int group, int index) {
		int nameId;
		// For group -1 the custom-name key is the slot code minus one, while for the other groups
		// it is the stored short itself, without the subtraction.
		if (group == -1) {
			nameId = ScreenRenderer.lastIndexOfShort(
					GameState.slotCodes[GameState.slotRow * 11 + index] - 1, GameState.customNameIds);
		} else {
			if (group == 292)
				return GameState.getSpecialString(index);
			nameId = ScreenRenderer.lastIndexOfShort(ScreenRenderer.getShortAt(group, index),
					GameState.customNameIds);
		}
		if (nameId != -1)
			return namesToString(nameId);
		int code = ScreenRenderer.getShortAt(group, index);
		// each text entry is 20 bytes: start offset, packed lengths, owning group
		int entry;
		// Entry codes are 1-based: code 5 addresses the entry at 3798 + 4 * 20 = 3878.
		if (group == -1)
			entry = 3798 + (GameState.slotCodes[GameState.slotRow * 11 + index] - 1) * 20;
		else
			entry = 3798 + (code - 1) * 20;
		// The start offset is an unsigned 16-bit value, hence the 0xffff mask on the signed short
		// that readShort returns.
		int start = ScreenController.readShort(GameState.textData, entry) & 0xffff;
		entry += 2;
		// The high nibble of the packed byte is the length of the first text and the low nibble
		// the length of the second, so 0x53 gives lengths 5 and 3.
		int packed = GameState.textData[entry] & 0xff;
		int length = packed >> 4;
		int owner;
		// The owner index that selects the text is byte 5 of the entry plus 100 for group -1 and
		// for groups of 100 or more; lower groups own their texts directly.
		if (group == -1)
			owner = (GameState.textData[3798 + 20 * (GameState.slotCodes[GameState.slotRow * 11 + index] - 1) + 5] & 0xff) + 100;
		else if (group >= 100)
			owner = (GameState.textData[3798 + 20 * (code - 1) + 5] & 0xff) + 100;
		else
			owner = group;
		// locked entries use the alternative text stored after the first one
		if (owner < 292 && !GameState.textUnlocked[owner]) {
			// The second text is stored right after the first, so its start is the first start
			// plus the first length: with packed 0x53 and start 1000 it reads 3 characters from
			// 1005.
			start += length;
			length = packed & 0xf;
		}
		// Owners of 292 or more skip the textUnlocked check and keep the first text.
		return readTextAt(start, length);
	}

	/**
	 * Builds a string from length bytes of textData starting at offset + textBase, each byte
	 * masked to 0 to 255 and used directly as a char; length 0 gives the empty string.
	 */
	static String readTextAt(int offset, int length) {
		char chars[] = new char[length];
		int k;
		for (k = 0; k < length; k++)
			chars[k] = (char) (GameState.textData[offset + GameState.textBase + k] & 0xff);
		return new String(chars, 0, k);
	}

	/** The text of length characters at offset of the text table (readTextAt). */
	static String readString(int offset, int length) {
		return readTextAt(offset, length);
	}

	/** The text with this index in the group (getStrByID). */
	static String loadText(int group, int index) {
		return getStrByID(group, index);
	}

	/** The custom name registered at this index (namesToString). */
	static String readNameAt(int i) {
		return namesToString(i);
	}

	/** The custom name registered for the entry id in idTable, or "" when it has none. */
	static String readTextEntry(int id) {
		int index = ScreenRenderer.lastIndexOfShort(id, GameState.idTable);
		return index == -1 ? "" : readNameAt(index);
	}

	/**
	 * Turns custom name record i into a string. Records are 14 bytes, the first two holding the id
	 * that insertEntry writes and the next twelve the characters; every -1 byte is skipped rather
	 * than ending the name, and a null nameRecords yields "".
	 */
	static String namesToString(int i) {
		StringBuffer stringbuffer = new StringBuffer("");
		if (GameState.nameRecords != null)
			for (int k = 0; k < 12; k++)
				if (GameState.nameRecords[i * 14 + 2 + k] != -1)
					stringbuffer.append((char) GameState.nameRecords[i * 14 + 2 + k]);

		return stringbuffer.toString();
	}

	/**
	 * Builds the short name of entry i from three bytes at shortCodes[i * 3]; the first -1 ends
	 * the name, so it holds 0 to 3 characters, and each byte is masked to 0 to 255 before becoming
	 * a char.
	 */
	private static String shortCodeToString(int i) {
		StringBuffer stringbuffer = new StringBuffer();
		for (int k = 0; k < 3; k++)
			if (GameState.shortCodes[i * 3 + k] != -1)
				stringbuffer.append((char) (GameState.shortCodes[i * 3 + k] & 255));
			else
				return stringbuffer.toString();

		return stringbuffer.toString();
	}

	/** The short name (three codes) of entry i (shortCodeToString). */
	static String readShortString(int i) {
		return shortCodeToString(i);
	}

	/**
	 * Builds a name from up to 12 codes at nameCodes[i * 12], each passed through
	 * GameState.charToText; unlike namesToString it stops at the first -1 instead of skipping it.
	 */
	static String mStrByID(int i) {
		StringBuffer stringbuffer = new StringBuffer();
		for (int k = 0; k < 12; k++)
			if (GameState.nameCodes[i * 12 + k] != -1) {
				int j = GameState.nameCodes[i * 12 + k] & 255;
				stringbuffer.append(GameState.charToText(j));
			} else {
				return stringbuffer.toString();
			}

		return stringbuffer.toString();
	}

	/**
	 * Reads entry i of the open archive. ScreenRenderer.seekPage gives the entry's size, or a
	 * negative value when it is absent, in which case null is returned; otherwise exactly that
	 * many bytes are read into a new array. openResource must have been called first.
	 */
	static byte[] readRecordBytes(int i) throws Exception {
		int j = ScreenRenderer.seekPage(i);
		if (j >= 0) {
			byte data[] = new byte[j];
			ScreenRenderer.readPageFully(
					data, 0, data.length);
			return data;
		} else {
			return null;
		}
	}

	/**
	 * Same as readRecordBytes; loadTileSet uses it for each layer's tile indices.
	 */
	private static byte[] loadBytesBlock(int i) throws Exception {
		return readRecordBytes(i);
	}

	/**
	 * Same as readRecordBytes; loadTileSet uses it for the transform bits stored two entries after
	 * each layer's tile indices.
	 */
	private static byte[] loadBytesBlockAlt(int i) throws Exception {
		return readRecordBytes(i);
	}

	/**
	 * Opens archive s (nothing happens when it is already the current one), reads entry i and
	 * closes the archive again. A failed read is swallowed and gives null, and the close runs
	 * either way, which also resets GameState.streamPos to 0.
	 */
	static byte[] loadResourceBytes(String s, int i) throws Exception {
		openResource(s);
		byte data[] = null;
		try {
			data = readRecordBytes(i);
		} catch (Exception exception) {
		}
		closeResource();
		return data;
	}

	/**
	 * Opens s with ResourceLoader.openStream and fills buffer from index 0, returning the number
	 * of bytes read. A stream longer than the buffer is cut at buffer.length; loadResources reads
	 * "/d" this way into a 170000-byte array.
	 */
	public static int readStreamInto(String s, byte buffer[]) {
		InputStream inputstream = null;
		int i = 0;
		try {
			inputstream = ResourceLoader.openStream(s);
			// Reads until the buffer is full or the stream ends; -1 means any failure.
			int n;
			// A read that returns 0 or -1 ends the loop, so a short stream simply gives a smaller
			// count.
			while (i < buffer.length && (n = inputstream.read(buffer, i, buffer.length - i)) > 0) {
				i += n;
			}
			inputstream.close();
		} catch (Exception exception) {
			i = -1;
		}
		return i;
	}

	// Record 1 holds a 3-byte big-endian length followed by the data.
	public static byte[] accessRecordStore(boolean write, byte data[], String s) {
		try {
			if (write) {
				GameState.recordStore = RecordStore.openRecordStore(s, true);
				if (data != null) {
					int i = data.length;
					byte record[] = new byte[i + 3];
					// The length is split big-endian into three bytes: 300 becomes 0x00, 0x01,
					// 0x2C, which the read branch reassembles to 300.
					record[0] = (byte) (i >> 16 & 0xff);
					record[1] = (byte) (i >> 8 & 0xff);
					record[2] = (byte) (i & 0xff);
					System.arraycopy(data, 0, record, 3, i);
					GameState.recordStore.setRecord(1, record, 0, record.length);
				} else {
					// A null array is stored as a bare 3-byte header of zeros, which a later read
					// treats as holding no data.
					byte header[] = new byte[3];
					header[0] = header[1] = header[2] = 0;
					GameState.recordStore.setRecord(1, header, 0, header.length);
				}
			} else {
				GameState.recordStore = RecordStore.openRecordStore(s, true);
				// Decoding happens only when the store already has a record; a fresh store instead
				// gets a zero header added as its first record, so later writes through
				// setRecord(1) find it.
				if (GameState.recordStore.getNumRecords() > 0) {
					byte record[] = GameState.recordStore.getRecord(1);
					// The three header bytes are masked to 0 to 255 before shifting so the sign of
					// a negative byte cannot leak into the 24-bit length.
					int j = ((record[0] & 255) << 16)
							+ ((record[1] & 255) << 8)
							+ (record[2] & 255) & 16777215;
					// A zero length leaves data as the caller passed it, so callers that assign
					// the result keep their previous array.
					if (j > 0) {
						data = new byte[j];
						System.arraycopy(record, 3, data, 0, j);
					}
					return data;
				} else {
					byte header[] = new byte[3];
					header[0] = header[1] = header[2] = 0;
					GameState.recordStore.addRecord(header, 0, header.length);
				}
			}

			GameState.recordStore.closeRecordStore();
		} catch (Exception _ex) {
		}
		return data;
	}

	/**
	 * Settles the match between table rows first and second and returns its outcome from first's
	 * side: 3 for a first win, 2 for a draw and 1 for a second win. Both rows get their goal
	 * difference and goals updated and a 4-short entry (first id, second id, first goals, second
	 * goals) is written to matchResults. Matches without the player's team are simulated from
	 * strength, while a match involving it takes the scores of MatchState.player and
	 * MatchState.opponent.
	 */
	static byte applyPairMove(int first, int second) {
		// In mode 4 after round 18, first and second arrive as team ids and are replaced by their
		// positions in the 16-entry teamOrder; each is looked up only once, at its first
		// occurrence.
		if (GameState.round > 18 && GameState.gameMode == 4) {
			boolean findFirst = true;
			boolean findSecond = true;
			for (int k = 0; k < 16; k++) {
				if (findFirst && GameState.teamOrder[k] == first) {
					first = k;
					findFirst = false;
				}
				if (findSecond && GameState.teamOrder[k] == second) {
					second = k;
					findSecond = false;
				}
			}

		}
		// In mode 4 after round 14, rows are mapped to team ids through teamOrder before being
		// compared with playerTeam; in every other case the row number itself is the id.
		if ((GameState.round > 14 && GameState.gameMode == 4 ? GameState.teamOrder[first]
				: first) != GameState.playerTeam
				&& (GameState.round > 14 && GameState.gameMode == 4 ? GameState.teamOrder[second]
						: second) != GameState.playerTeam) {
			// neither side is the player's team: simulate the result from team strength
			int strength[] = new int[2];
			// Byte 0 of each teamStats row is the strength used for the simulation.
			strength[0] = GameState.teamStats[first][0];
			strength[1] = GameState.teamStats[second][0];
			int average = (strength[0] + strength[1]) / 2;
			// A tie in strength counts first as the stronger side.
			int stronger = strength[0] >= strength[1] ? 0 : 1;
			// The stronger side's expected goals are a third of its lead over the average, at
			// least 1: strengths 80 and 62 give average 71 and margin (80 - 71) / 3 = 3, so after
			// the -2 to 2 adjustment (clamped at 0) the stronger side scores 1 to 5 goals.
			int margin = (strength[stronger] - average) / 3;
			if (margin == 0)
				margin = 1;
			int strongGoals = margin + ScreenRenderer.randomRange(-2, 2);
			if (strongGoals < 0)
				strongGoals = 0;
			// The weaker side scores from randomRange(0, 2) whatever the strengths, so a low roll
			// for the stronger side can produce an upset.
			int weakGoals = ScreenRenderer.randomRange(0, 2);
			// In rounds that cannot end level (later rounds outside modes 6 and 7, or the round
			// formats checked for those modes) a drawn score gives the stronger side one more
			// goal.
			if ((GameState.round > 2 && GameState.gameMode != 6 && GameState.gameMode != 7
					|| (GameState.gameMode == 6 || GameState.gameMode == 7)
							&& GameState.roundFormat[2 * (GameState.round - 1)] == 1
					|| (GameState.gameMode == 6 || GameState.gameMode == 7)
							&& GameState.roundFormat[2 * (GameState.round - 1)] == 2
							&& GameState.roundFormat[2 * (GameState.round - 1) + 1] > 2)
					&& weakGoals == strongGoals)
				strongGoals++;
			// Bytes 5 and 6 of a row hold a big-endian signed 16-bit goal difference: it is read,
			// changed by this match's margin and written back high byte first, so a difference of
			// 3 and a 1 to 2 defeat give 2, stored as 0x00 and 0x02. Byte 7 collects goals scored.
			short points = ScreenController.readShort(GameState.teamStats[first], 5);
			int total;
			if (stronger == 0)
				total = points + (strongGoals - weakGoals);
			else
				total = points + (weakGoals - strongGoals);
			GameState.teamStats[first][5] = (byte) ((65280 & total) >> 8);
			GameState.teamStats[first][6] = (byte) (255 & total);
			GameState.teamStats[first][7] += stronger == 0 ? strongGoals : weakGoals;
			short points2 = ScreenController.readShort(GameState.teamStats[second], 5);
			int total2;
			if (stronger == 0)
				total2 = points2 + (weakGoals - strongGoals);
			else
				total2 = points2 + (strongGoals - weakGoals);
			GameState.teamStats[second][5] = (byte) ((65280 & total2) >> 8);
			GameState.teamStats[second][6] = (byte) (255 & total2);
			GameState.teamStats[second][7] += stronger == 0 ? weakGoals : strongGoals;
			// Computed before the slot is overwritten: it compares the goal total already stored
			// in the current result slot with this match's goal total, and swappedLegs inverts the
			// comparison.
			boolean wonOnAggregate = GameState.matchResults[GameState.resultCount * 4 + 2]
					+ GameState.matchResults[GameState.resultCount * 4 + 3] > (byte) strongGoals
							+ (byte) weakGoals ^ GameState.swappedLegs;
			GameState.matchResults[GameState.resultCount * 4 + 0] = (short) (GameState.round > 14
					&& GameState.gameMode == 4 ? GameState.teamOrder[first] : first);
			GameState.matchResults[GameState.resultCount * 4 + 1] = (short) (GameState.round > 14
					&& GameState.gameMode == 4 ? GameState.teamOrder[second] : second);
			GameState.matchResults[GameState.resultCount * 4 + 2] = (short) (stronger == 0 ? strongGoals
					: weakGoals);
			GameState.matchResults[GameState.resultCount * 4 + 3] = (short) (stronger == 0 ? weakGoals
					: strongGoals);
			// Mode 4 rounds up to 14 overwrite the same result slot each time; elsewhere every
			// settled match advances to a new slot.
			if (GameState.gameMode != 4 || GameState.round > 14) {
				GameState.resultCount++;
			}
			// In two-legged ties the outcome comes from first's cumulative goal difference rather
			// than this match's score: a positive difference, or zero together with
			// wonOnAggregate, counts as a first win (3), anything else as a second win (1), and no
			// draw is returned.
			if (GameState.competitionType == 3 && GameState.round >= 3 && GameState.twoLegged
					|| GameState.roundFormat[2 * GameState.round] == 2
							&& GameState.roundFormat[2 * GameState.round + 1] >= 3 && GameState.twoLegged) {
				if (ScreenController.readShort(GameState.teamStats[first], 5) <= 0
						&& (ScreenController.readShort(GameState.teamStats[first], 5) != 0 || !wonOnAggregate)) {
					return 1;
				}
				return 3;
			}
			// The simulated score is translated back to first's point of view, since the stronger
			// side may be either row.
			if (strongGoals > weakGoals) {
				return (byte) (stronger == 0 ? 3 : 1);
			}
			if (strongGoals == weakGoals) {
				return 2;
			}
			return (byte) (stronger == 0 ? 1 : 3);
		}
		// The player's match is recorded with the live match scores; the player's team gets
		// MatchState.player.score whichever row it occupies.
		GameState.matchResults[GameState.resultCount * 4 + 0] = (short) (GameState.round > 14
				&& GameState.gameMode == 4 ? GameState.teamOrder[first] : first);
		GameState.matchResults[GameState.resultCount * 4 + 1] = (short) (GameState.round > 14
				&& GameState.gameMode == 4 ? GameState.teamOrder[second] : second);
		short points = ScreenController.readShort(GameState.teamStats[first], 5);
		int total;
		if ((GameState.round > 14 && GameState.gameMode == 4 ? GameState.teamOrder[first]
				: first) == GameState.playerTeam) {
			GameState.matchResults[GameState.resultCount * 4 + 2] = (short) MatchState.player.score;
			GameState.matchResults[GameState.resultCount * 4 + 3] = (short) MatchState.opponent.score;
			total = points + (MatchState.player.score - MatchState.opponent.score);
		} else {
			GameState.matchResults[GameState.resultCount * 4 + 3] = (short) MatchState.player.score;
			GameState.matchResults[GameState.resultCount * 4 + 2] = (short) MatchState.opponent.score;
			total = points + (MatchState.opponent.score - MatchState.player.score);
		}
		GameState.teamStats[first][5] = (byte) ((65280 & total) >> 8);
		GameState.teamStats[first][6] = (byte) (255 & total);
		// The goals added to byte 7 come from GameState.playerGoals and opponentGoals, not from
		// the match scores used for the difference.
		GameState.teamStats[first][7] += (GameState.round > 14 && GameState.gameMode == 4 ? GameState.teamOrder[first]
				: first) == GameState.playerTeam ? GameState.playerGoals : GameState.opponentGoals;
		short points2 = ScreenController.readShort(GameState.teamStats[second], 5);
		int total2;
		if ((GameState.round > 14 && GameState.gameMode == 4 ? GameState.teamOrder[first]
				: first) == GameState.playerTeam)
			total2 = points2 + (MatchState.opponent.score - MatchState.player.score);
		else
			total2 = points2 + (MatchState.player.score - MatchState.opponent.score);
		GameState.teamStats[second][5] = (byte) ((65280 & total2) >> 8);
		GameState.teamStats[second][6] = (byte) (255 & total2);
		GameState.teamStats[second][7] += (GameState.round > 14 && GameState.gameMode == 4 ? GameState.teamOrder[first]
				: first) == GameState.playerTeam ? GameState.opponentGoals : GameState.playerGoals;
		if (GameState.gameMode != 4 || GameState.round > 14) {
			GameState.resultCount++;
		}
		// Two-legged ties involving the player are decided by isFirstPlayerAhead, whose answer is
		// turned into first's point of view depending on which row is the player's.
		if (GameState.competitionType == 3 && GameState.round >= 3 && GameState.twoLegged
				|| (GameState.competitionType == 9 || GameState.competitionType == 10)
						&& GameState.roundFormat[2 * (GameState.round - 1)] == 2
						&& GameState.roundFormat[2 * (GameState.round - 1) + 1] >= 3 && GameState.twoLegged) {
			if (GameState.playerTeam == first) {
				if (isFirstPlayerAhead()) {
					return 3;
				} else {
					return 1;
				}
			} else {
				if (isFirstPlayerAhead()) {
					return 1;
				} else {
					return 3;
				}
			}
		} else {
			// GameState.playerResult is on the same 1 to 3 scale from the player's side; 4 - r
			// flips it when the player is the second row, turning 3 into 1 and leaving a draw at
			// 2.
			return (byte) ((GameState.round > 14 && GameState.gameMode == 4 ? GameState.teamOrder[first]
					: first) == GameState.playerTeam ? GameState.playerResult : 4 - GameState.playerResult);
		}
	}

	/**
	 * Loads entry i of archive s as an immutable image.
	 */
	public static Image loadImage(String s, int i) throws Exception {
		return loadImage(s, i, false);
	}

	/**
	 * The image stored as entry i of the archive s; a mutable one is a copy that can be drawn
	 * into.
	 */
	static Image loadImage(String s, int i, boolean mutable) throws Exception {
		// loadResourceBytes opens and closes the archive around the read, so the archive is not
		// left open afterwards.
		byte data[] = loadResourceBytes(s, i);
		Image image = Image.createImage(data, 0, data.length);
		if (!mutable)
			return image;
		// Images decoded from bytes are immutable in MIDP; drawing one into a blank
		// Image.createImage(width, height) gives a mutable copy with the same pixels that can be
		// drawn on.
		Image copy = Image.createImage(image.getWidth(), image.getHeight());
		copy.getGraphics().drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
		return copy;
	}

	/**
	 * Reports whether the current match has reached a deciding result under GameState.endMode.
	 * Modes 2 and 4 end on unequal scores in a single leg or, in a two-legged tie, on any score
	 * other than player legScore2 against opponent legScore1; mode 2 also ends when neither
	 * matchFlag nor legFlag is set, and mode 4 when legFlag is not set. Mode 3 with gameMode 0 and
	 * subMode 2 or 3 ends on unequal scores, modes 99 and 100 end at once, and other modes give
	 * false.
	 */
	public static boolean checkEndCondition() {
		boolean flag = false;
		if (GameState.endMode == 2) {
			// With legScore1 = 2 and legScore2 = 1, a two-legged tie stays undecided only at
			// player 1, opponent 2; every other score ends it.
			flag = !GameState.matchFlag && !GameState.legFlag
					|| MatchState.player.score != MatchState.opponent.score && !GameState.twoLegged
					|| GameState.twoLegged && (MatchState.opponent.score != GameState.legScore1
							|| MatchState.player.score != GameState.legScore2);
		} else if (GameState.endMode == 3 && GameState.subMode == 3 && GameState.gameMode == 0)
			flag = MatchState.player.score != MatchState.opponent.score;
		else if (GameState.endMode == 3 && GameState.subMode == 2 && GameState.gameMode == 0)
			flag = MatchState.player.score != MatchState.opponent.score;
		else if (GameState.endMode == 4) {
			flag = !GameState.legFlag
					|| MatchState.player.score != MatchState.opponent.score && !GameState.twoLegged
					|| GameState.twoLegged && (MatchState.opponent.score != GameState.legScore1
							|| MatchState.player.score != GameState.legScore2);
		} else if (GameState.endMode == 99) {
			// Mode 99 also clears the selected and hovered items and both selectedPair entries to
			// -1 as a side effect of the check.
			flag = true;
			GameState.selectedItem = GameState.hoverItem = GameState.selectedPair[1] = GameState.selectedPair[0] = -1;
		} else if (GameState.endMode == 100)
			flag = true;
		return flag;
	}

	/**
	 * Decides whether the player leads. In endMode 99 only totals count (player score plus
	 * legScore1 against opponent score plus legScore2 when two-legged), and a tie is false.
	 * Otherwise a level two-legged aggregate is broken by a single leg: legScore1 against the
	 * opponent's current score when swappedLegs is set, the player's current score against
	 * legScore2 when not.
	 */
	public static boolean isFirstPlayerAhead() {
		if (GameState.endMode == 99)
			if (GameState.twoLegged) {
				if (MatchState.player.score + GameState.legScore1 > MatchState.opponent.score + GameState.legScore2)
					return true;
				else
					return false;
			} else if (MatchState.player.score > MatchState.opponent.score)
				return true;
			else
				return false;
		// With legScore1 = 1, legScore2 = 2 and a current 3 to 2, the totals are 4 and 4; without
		// swappedLegs 3 > 2 puts the player ahead, while with it 1 > 2 does not.
		if (!GameState.twoLegged && MatchState.player.score > MatchState.opponent.score
				|| GameState.twoLegged && (MatchState.player.score + GameState.legScore1 > MatchState.opponent.score
						+ GameState.legScore2
						|| MatchState.player.score + GameState.legScore1 == MatchState.opponent.score
								+ GameState.legScore2
								&& (GameState.swappedLegs && GameState.legScore1 > MatchState.opponent.score
										|| !GameState.swappedLegs && MatchState.player.score > GameState.legScore2)))
			return true;
		else
			return false;
	}

	/**
	 * Returns false, letting frames be gathered, only when screenState is 4, the match is in phase
	 * 0, in step 11 or in phase 1 step 0 with timer at most 14, and blockOverride is off.
	 * initBuffer, appendRecord and commitBuffer all do nothing when it returns true.
	 */
	private static boolean isBlockedMode() {
		if (GameState.screenState == 4 && (MatchState.phase == 0 || MatchState.step == 11
				|| MatchState.phase == 1 && MatchState.step == 0 && MatchState.timer <= 14) && !GameState.blockOverride)
			return false;
		else
			return true;
	}

	// Steps through the recorded frames kept in a ring buffer of 2580 shorts and redraws them.
	public static boolean processSoundQueue(int kc) {
		try {
			if (GameState.replayPlaying || GameState.replayStepPending || GameState.isKeyPressed(68, kc)
					|| GameState.isKeyRepeated(68, kc)) {
				if (GameState.replayPlaying) {
					// During playback each step first busy-waits 50 milliseconds, which limits
					// playback to about 20 frames a second.
					long v1PauseTime = System.currentTimeMillis();
					v1PauseTime += 50L;
					while (System.currentTimeMillis() < (v1PauseTime)) {
					}
				}

				if (GameState.replayStepPending) {
					GameState.replayStepPending = false;
				}

				if (GameState.replayPlaying || GameState.isKeyPressed(4, kc) || GameState.isKeyRepeated(4, kc)) {
					// Reaching replayEnd stops playback and reports completion without drawing
					// anything.
					if (GameState.replayPos == GameState.replayEnd) {
						GameState.replayPlaying = false;
						return true;
					}

					// The first short of every frame holds its own size, written there by
					// commitBuffer; frameData is enlarged when a frame is bigger than it, and
					// never shrunk.
					GameState.frameSize = GameState.replayBuffer[GameState.replayPos];
					if (GameState.frameSize > GameState.frameData.length) {
						GameState.frameData = new short[GameState.frameSize];
					}

					GameState.frameIndex++;

					// A frame that runs past the end of the 2580-short ring is copied in two
					// parts, its tail taken from the ring's start.
					if (GameState.replayPos + GameState.frameSize < 2580) {
						System.arraycopy(GameState.replayBuffer, GameState.replayPos, GameState.frameData, 0,
								GameState.frameSize);
					} else {
						int len = 2580 - GameState.replayPos;
						System.arraycopy(GameState.replayBuffer, GameState.replayPos, GameState.frameData, 0, len);
						System.arraycopy(GameState.replayBuffer, 0, GameState.frameData, len,
								GameState.frameSize - len);
					}

					GameState.replayPos += GameState.frameSize;
					if (GameState.replayPos >= 2580) {
						GameState.replayPos -= 2580;
					}
				} else if (!GameState.replayPlaying
						&& (GameState.isKeyPressed(64, kc) || GameState.isKeyRepeated(64, kc))) {
					// Stepping back stops at replayStart or once frameIndex has reached 0, so the
					// oldest kept frame cannot be passed.
					if (GameState.replayPos == GameState.replayStart) {
						return false;
					}

					if (GameState.frameIndex <= 0) {
						return false;
					}

					GameState.frameIndex--;
					// The short just before replayPos is the previous frame's last short, which
					// commitBuffer also sets to the frame size; that lets the size be found from
					// the frame's end.
					int tp = GameState.replayPos - 1;

					if (tp < 0)
						tp += 2580;
					GameState.frameSize = GameState.replayBuffer[tp];

					// Backward wrap example: with replayPos 10 and a 30-short frame, ring[0..10)
					// goes to frameData[20..30) and ring[2560..2580) to frameData[0..20), and
					// replayPos becomes 10 - 30 + 2580 = 2560.
					if (GameState.replayPos - GameState.frameSize >= 0) {
						System.arraycopy(GameState.replayBuffer, GameState.replayPos - GameState.frameSize,
								GameState.frameData, 0, GameState.frameSize);
					} else {
						System.arraycopy(GameState.replayBuffer, 0, GameState.frameData,
								GameState.frameSize - GameState.replayPos, GameState.replayPos);
						System.arraycopy(GameState.replayBuffer, 2580 - (GameState.frameSize - GameState.replayPos),
								GameState.frameData, 0, GameState.frameSize - GameState.replayPos);
					}

					GameState.replayPos -= GameState.frameSize;
					if (GameState.replayPos < 0) {
						GameState.replayPos += 2580;
					}
				}

				// Shorts 1 and 2 of a frame are the map coordinates saved by initBuffer, so the
				// background is redrawn before the sprites.
				GameLogic.redrawMapRegion(GameState.frameData[1],
						GameState.frameData[2]);
				// Sprite records are 4 shorts from index 3, and the loop stops before the final
				// size short; the packing mirrors appendRecord.
				for (int i1 = 3; i1 < GameState.frameSize - 1; i1 += 4) {
					int sprite = GameState.frameData[i1] >> 8;
					int frame = GameState.frameData[i1] & 255;
					// The lowest bit of each coordinate short carries a flag, and the arithmetic
					// shift recovers the signed coordinate: 201 gives x 100 with the flag set.
					int x = GameState.frameData[i1 + 1] >> 1;
					int y = GameState.frameData[i1 + 2] >> 1;
					boolean drot = (GameState.frameData[i1 + 1] & 1) == 1 ? true : false;
					boolean dcol = (GameState.frameData[i1 + 2] & 1) == 1 ? true : false;
					short k = GameState.frameData[i1 + 3];
					ResourceLoader.loaders[sprite].paint(GameState.screenGraphics, x, y, drot, dcol, k, frame);
				}
			}
		} catch (Exception exception) {
		}
		return false;
	}

	/**
	 * Opens archive s unless it is already the current one, in which case the stream position is
	 * kept. The archive begins with shorts for the total size and the part count, then one short
	 * per part giving its starting offset, followed by part 0's entry offset table, which
	 * readOffsetTable reads.
	 */
	static void openResource(String s) throws Exception {
		// compareTo(...) == 0 here is plain string equality.
		if (GameState.resourceName != null && s.compareTo(GameState.resourceName) == 0) {
			return;
		}
		// A different archive that is still open is closed first, which resets streamPos to 0.
		if (GameState.resourceStream != null) {
			closeResource();
		}

		GameState.resourceName = s;
		GameState.resourceStream = GameState.openResourceStream(GameState.resourceName);
		GameState.resourceSize = (short) ScreenRenderer.readPageShort();
		GameState.partCount = (short) ScreenRenderer.readPageShort();
		GameState.partOffsets = new short[GameState.partCount];
		for (int i = 0; i < GameState.partCount; i++) {
			GameState.partOffsets[i] = (short) ScreenRenderer.readPageShort();
		}

		GameState.partIndex = 0;
		readOffsetTable();
	}

	/**
	 * Reads the offset table of part partIndex. The difference between this part's offset and the
	 * next one's (or resourceSize for the last part) is taken as the entry count, and count + 1
	 * ints are read so the end of the last entry is known too: offsets {0, 40} with resourceSize
	 * 55 give 41 ints for part 0 and 16 for part 1.
	 */
	static void readOffsetTable() throws Exception {
		int i;
		if (GameState.partIndex == GameState.partCount - 1) {
			i = GameState.resourceSize - GameState.partOffsets[GameState.partIndex];
		} else {
			i = GameState.partOffsets[GameState.partIndex + 1] - GameState.partOffsets[GameState.partIndex];
		}

		GameState.entryOffsets = new int[i + 1];
		for (int j = 0; j < i + 1; j++) {
			GameState.entryOffsets[j] = ScreenRenderer.readPageInt();
		}

	}

	/**
	 * Closes the stream and resets streamPos to 0 but keeps resourceName.
	 */
	static void closeResource() throws Exception {
		if (GameState.resourceStream != null) {
			GameState.resourceStream.close();
			GameState.resourceStream = null;
		}
		GameState.streamPos = 0;
	}

	/**
	 * Moves the open part to byte position i. A forward move skips the difference; a backward move
	 * reopens the part (the bare name for part 0, name + "." + partIndex for the others) and skips
	 * i bytes from its start. From position 500, target 800 skips 300 and target 200 reopens and
	 * skips 200.
	 */
	static void seekResource(int i) throws Exception {
		if (GameState.streamPos == i) {
			return;
		}
		if (GameState.streamPos > i) {
			closeResource();
			if (GameState.partIndex == 0) {
				GameState.resourceStream = GameState.openResourceStream(GameState.resourceName);
			} else {
				GameState.resourceStream = GameState.openResourceStream(
						(new StringBuffer()).append(GameState.resourceName).append(".").append(GameState.partIndex)
								.toString());
			}
		} else {
			i -= GameState.streamPos;
		}
		skipBytes(i);
	}

	/**
	 * Skips i bytes by reading them into a shared 256-byte scratch buffer created on first use:
	 * 600 bytes are read as 256, 256 and 88. Zero returns at once without reading.
	 */
	private static void skipBytes(int i) throws Exception {
		if (i == 0)
			return;
		if (GameState.skipBuffer == null) {
			GameState.skipBuffer = new byte[256];
		}
		for (; i > 256; i -= 256) {
			ScreenRenderer.readPageFully(GameState.skipBuffer, 0, 256);
		}

		if (i > 0)
			ScreenRenderer.readPageFully(GameState.skipBuffer, 0, i);
	}

	/**
	 * Loads the three tile layers (ground, middle, top) of tile set i, each from its own archive:
	 * the layer's entry holds tile indices and the entry two further on holds the transform bits
	 * drawTileMap reads. Each archive is closed before the next one opens, and the map limits are
	 * then set to 2559 by 911.
	 */
	static void loadTileSet(int i) throws Exception {
		openResource(GameState.groundFiles[i]);
		GameState.tileLayers[0] = loadBytesBlock(GameState.groundEntries[i]);
		GameState.tileFlags[0] = loadBytesBlockAlt(GameState.groundEntries[i] + 2);
		closeResource();
		openResource(GameState.middleFiles[i]);
		GameState.tileLayers[1] = loadBytesBlock(GameState.middleEntries[i]);
		GameState.tileFlags[1] = loadBytesBlockAlt(GameState.middleEntries[i] + 2);
		closeResource();
		openResource(GameState.topFiles[i]);
		GameState.tileLayers[2] = loadBytesBlock(GameState.topEntries[i]);
		GameState.tileFlags[2] = loadBytesBlockAlt(GameState.topEntries[i] + 2);
		closeResource();
		GameState.mapMaxX = 2559;
		GameState.mapMaxY = 911;
	}

	// Draws the three tile layers of the given cell range into the wrapping 336x256 map buffer.
	static void drawTileMap(int left, int top, int right, int bottom) {
		for (int layer = 0; layer < 3; layer++) {
			int cell = top * 180 + left;
			// After a row the index has advanced right - left + 1 cells, and adding 179 - right +
			// left brings the total to 180, the next row's first column: left 10 and right 30 give
			// 21 cells and a skip of 159.
			int rowSkip = 179 - right + left;
			int y = (top << 4) % 256;
			int startX = (left << 4) % 336;
			for (int row = top; row <= bottom; row++) {
				int x = startX;
				for (int col = left; col <= right; col++) {
					if ((GameState.tileLayers[layer][cell] & 255) != 255) {
						int tile = GameState.tileLayers[layer][cell] & 255;

						// two transform bits per cell, four cells per byte
						int transform = (GameState.tileFlags[layer][cell >> 2] & 255) >> (3 - (cell & 3) << 1) & 3;

						Graphics g = GameState.mapGraphics;
						g.setClip(x, y, 16, 16);
						if (layer == 0) {
							GameState.tileSets[layer].drawTileRegion(g, tile, x, y, 16, 16, transform);
						} else {
							GameState.tileSets[layer].drawTile(g, tile, x, y, transform);
						}
					}
					x += 16;
					if (x >= 336) {
						x -= 336;
					}
					cell++;
				}

				cell += rowSkip;
				y += 16;
				if (y >= 256) {
					y -= 256;
				}
			}

		}

	}


    // Each entry holds ARGB pixels followed by width, height and a flag; the even entries stay empty.
    static void loadTileImages() {
        int[][] layers = new int[8][];

        layers[0] = new int[3];
        layers[0][0] = 0;
        layers[0][1] = 0;
        layers[0][2] = 1;
        layers[1] = new int[21 * 14 + 3];
        layers[1][21 * 14 + 0] = 21;
        layers[1][21 * 14 + 1] = 14;
        layers[1][21 * 14 + 2] = 1;
        GameState.tileAtlas.getRGB(layers[1], 0, 21, 0, 0, 21, 14);
        layers[1] = ScreenRenderer.scaleImage(layers[1], 30);

        layers[2] = new int[3];
        layers[2][0] = 0;
        layers[2][1] = 0;
        layers[2][2] = 1;
        if (GameState.tileAtlasA == null) {
            layers[3] = new int[21 * 14 + 3];
            layers[3][21 * 14 + 0] = 21;
            layers[3][21 * 14 + 1] = 14;
            layers[3][21 * 14 + 2] = 1;
            GameState.tileAtlas.getRGB(layers[3], 0, 21, 0, 0, 21, 14);
            layers[3] = ScreenRenderer.scaleImage(layers[3], 30);
        } else {
            layers[3] = new int[30 * 20 + 3];
            layers[3][30 * 20 + 0] = 30;
            layers[3][30 * 20 + 1] = 20;
            layers[3][30 * 20 + 2] = 1;
            GameState.tileAtlasA.getRGB(layers[3], 0, 30, 0, 0, 30, 20);
        }

        layers[4] = new int[3];
        layers[4][0] = 0;
        layers[4][1] = 0;
        layers[4][2] = 1;
        layers[5] = new int[21 * 14 + 3];
        layers[5][21 * 14 + 0] = 21;
        layers[5][21 * 14 + 1] = 14;
        layers[5][21 * 14 + 2] = 1;
        GameState.tileAtlas.getRGB(layers[5], 0, 21, 0, 14, 21, 14);
        layers[5] = ScreenRenderer.scaleImage(layers[5], 30);

        layers[6] = new int[3];
        layers[6][0] = 0;
        layers[6][1] = 0;
        layers[6][2] = 1;
        if (GameState.tileAtlasB == null) {
            layers[7] = new int[21 * 14 + 3];
            layers[7][21 * 14 + 0] = 21;
            layers[7][21 * 14 + 1] = 14;
            layers[7][21 * 14 + 2] = 1;
            GameState.tileAtlas.getRGB(layers[7], 0, 21, 0, 14, 21, 14);
            layers[7] = ScreenRenderer.scaleImage(layers[7], 30);
        } else {
            layers[7] = new int[30 * 20 + 3];
            layers[7][30 * 20 + 0] = 30;
            layers[7][30 * 20 + 1] = 20;
            layers[7][30 * 20 + 2] = 1;
            GameState.tileAtlasB.getRGB(layers[7], 0, 30, 0, 0, 30, 20);
        }

        buildTileImages(layers);
        GameState.setMode(0, 2);
    }

    // Turns the pixel layers into palette indices and builds three tile images per palette colour.
    private static void buildTileImages(int[][] layers) {
        int[] palette = new int[64];
        int colorCount = 0;

        for (int layer = 0; layer < 8; layer++) {
            if (layers[layer] != null) {
                readMapSize(layers[layer]);
                GameState.tileIndexLayers[layer] = new byte[GameState.mapWidth * GameState.mapHeight + 3];
                GameState.tileIndexLayers[layer][GameState.mapWidth * GameState.mapHeight + 0] = (byte) GameState.mapWidth;
                GameState.tileIndexLayers[layer][GameState.mapWidth * GameState.mapHeight + 1] = (byte) GameState.mapHeight;
                GameState.tileIndexLayers[layer][GameState.mapWidth * GameState.mapHeight + 2] = (byte) layers[layer][layers[layer].length - 1];
                for (int row = 0; row < GameState.mapHeight; row++) {
                    for (int col = 0; col < GameState.mapWidth; col++) {
                        int argb;
                        if (((argb = layers[layer][col + row * GameState.mapWidth]) & 0xff000000) != 0) {
                            if (colorCount == 0) {
                                palette[colorCount] = argb;
                                GameState.tileIndexLayers[layer][col + row * GameState.mapWidth] = (byte) colorCount;
                                colorCount++;
                            } else {
                                int index;
                                for (index = 0; index < colorCount && palette[index] != argb; index++) {
                                }
                                if (index >= 64) {
                                    continue;
                                }
                                if (index >= colorCount) {
                                    palette[index] = argb;
                                    colorCount++;
                                }
                                GameState.tileIndexLayers[layer][col + row * GameState.mapWidth] = (byte) index;
                            }
                        } else {
                            GameState.tileIndexLayers[layer][col + row * GameState.mapWidth] = -1;
                        }
                    }
                }
            }
        }

        for (int i = 0; i < 64; i++) {
            GameState.paletteColors[i] = palette[i];
        }

        int[] shaded = new int[GameState.pixelIndices.length];
        GameState.tileImages = new Image[colorCount * 3];
        for (int c = 0; c < colorCount; c++) {
            applyPalette(shaded, palette[c]);
            Image image = Image.createRGBImage(shaded, 35, 5, true);
            for (int variant = 0; variant < 3; variant++) {
                GameState.tileImages[c * 3 + variant] = Image.createImage(image, variant * 11, 0, 11, 5, 0);
            }
        }
    }

    static void fillLayers(byte[] tilesA, byte[] tilesB) {
        GameState.loadLayer(tilesA);
        for (int row = 0; row < 25; row++) {
            for (int col = 0; col < 56; col++) {
                if (col < GameState.mapWidth && row < GameState.mapHeight) {
                    setTile(col, row, tilesA[col + row * GameState.mapWidth], GameState.layerA);
                    setTile(col, row, tilesB[col + row * GameState.mapWidth], GameState.layerB);
                } else {
                    setTile(col, row, -1, GameState.layerA);
                    setTile(col, row, -1, GameState.layerB);
                }
            }
        }
    }

    static void readMapSize(int[] pixels) {
        GameState.mapWidth = pixels[pixels.length - 3];
        GameState.mapHeight = pixels[pixels.length - 2];
    }

    private static void setTile(int col, int row, int tile, byte[] layer) {
        if (tile != -1) {
            tile = ScreenRenderer.randomRange(0, 2) << 8 | tile;
        }
        layer[col + row * 56] = (byte) tile;
    }

    private static void drawLayer(int xOff, int yOff, int layerId, byte[] layer) {
        try {
            int dx;
            int dy;
            int dxHorz;
            int dyHorz;
            if (layerId == 1) {
                dx = GameState.offsetX + GameState.offsetW;
                dy = GameState.offsetY + GameState.offsetH;
                dxHorz = GameState.stepColX;
                dyHorz = GameState.stepColY;
            } else if (layerId == 2) {
                dx = GameState.offsetX;
                dy = GameState.offsetY;
                dxHorz = GameState.stepRowX;
                dyHorz = GameState.stepRowY;
            } else {
                dx = GameState.offsetAltX;
                dy = GameState.offsetAltY;
                dxHorz = GameState.stepAltX;
                dyHorz = GameState.stepAltY;
            }
            int drawX = xOff;
            int drawY = yOff;
            int rowOffset = 0;
            for (int row = 0; row < 25; row++) {
                int x = drawX;
                int y = drawY;
                for (int col = 0; col < 56; col++) {
                    byte tile;
                    if ((tile = layer[col + rowOffset]) != -1) {
                        if (x + 11 >= 0 && y + 24 < 240) {
                            if (x >= 320 || y + 5 < 24) {
                                break;
                            }
                            if (layerId == 1) {
                                GameState.graphics.setColor(GameState.paletteColors[tile & 0xff >> 0]);
                                GameState.graphics.fillRect(x, y, 11, 5);
                            } else {
                                GameState.graphics.drawImage(GameState.tileImages[(tile & 0xff >> 0) * 3 + ((tile & 0xe00) >> 8)], x, y, 20);
                            }
                        }
                    }
                    x += dx;
                    y += dy;
                }

                drawX += dxHorz;
                drawY += dyHorz;
                rowOffset += 56;
            }
            return;
        } catch (Exception exception) {
            return;
        }
    }

    // Reads a run-length encoded, palette-indexed image; the palette keeps only the green level of each colour.
    static void loadMap(String path) throws Exception {
        DataInputStream stream = new DataInputStream(ResourceLoader.openStream(path));
        stream.skipBytes(8);
        int width = ScreenRenderer.readShortLE(stream);
        int height = ScreenRenderer.readShortLE(stream);
        stream.skipBytes(10);
        stream.readUnsignedByte();
        int colorCount;
        int value = (colorCount = stream.readUnsignedByte()) - 1;
        int size = 1;
        int shift = 0;
        for (; value != 0; shift++) {
            value >>= 1;
            size <<= 1;
        }

        int mask = size - 1;
        int[] brightness = new int[colorCount];
        int maxBrightness = 0;
        for (int i = 0; i < colorCount; i++) {
            int argb;
            int level;
            if (((argb = ScreenRenderer.readIntLE(stream)) & 0xff000000) == 0) {
                level = -1;
            } else {
                level = (argb & 0xff00) >> 8;
                if (maxBrightness < level) {
                    maxBrightness = level;
                }
            }
            brightness[i] = level;
        }

        GameState.paletteScale = new int[colorCount];
        for (int i = 0; i < colorCount; i++) {
            if (brightness[i] == -1) {
                GameState.paletteScale[i] = -1;
            } else {
                GameState.paletteScale[i] = (brightness[i] << 8) / maxBrightness;
            }
        }

        stream.skipBytes(4);
        int pos = 0;
        GameState.pixelIndices = new int[width * height];
        for (; pos < GameState.pixelIndices.length; ) {
            int packed;
            for (int run = (packed = stream.readUnsignedByte() & 0xff) >> shift; run-- >= 0; ) {
                GameState.pixelIndices[pos++] = packed & mask;
            }
        }

        stream.close();
    }

    private static void applyPalette(int[] pixels, int color) {
        for (int i = 0; i < pixels.length; i++) {
            int scale;
            if ((scale = GameState.paletteScale[GameState.pixelIndices[i]]) != -1) {
                pixels[i] = 0xff000000 | (color & 0xff00ff) * scale >> 8 & 0xff00ff | (color & 0xff00) * scale >> 8 & 0xff00;
            } else {
                pixels[i] = 0;
            }
        }
    }

    static void drawSprites() {
        GameState.activeCount = 0;
        initBuffer();
        Unit.drawCount = 0;
        int savedX = 0;
        int savedY = 0;
        int i;
        for (i = 0; i < Unit.spriteCount; i++) {
            Unit sprite;
            if ((sprite = Unit.sprites[i]).kind != 3
                    && (sprite != Unit.modeMarker && sprite != Unit.modeMarkerAlt || MatchState.screenId == 15)
                    && (MatchState.screenId != 7 || MatchState.selectedUnit == null
                    || MatchState.selectedUnit != Unit.controlledUnit || sprite != MatchState.selectedUnit || MatchState.selectedUnit.rosterIndex == 0
                    || MatchState.subState != 1 && MatchState.subState != 2)
                    && (sprite != Unit.selectionCursor || MatchState.selectedUnit != null && MatchState.screenId == 7 && (MatchState.screenId != 7 || MatchState.subState == 1 || MatchState.subState == 2))
                    && (sprite != Unit.highlightSprite || (MatchState.subState == 12 || MatchState.subState == 2) && (MatchState.subState != 2 || MatchState.screenId != 2 && MatchState.screenId != 1))
                    && (sprite.type != 18 || sprite == Unit.specialSprites[Unit.firstSpecialIndex] || sprite == Unit.specialSprites[Unit.secondSpecialIndex] || MatchState.screenId == 9 && GameState.percent == 100 || MatchState.screenId == 17 || MatchState.screenId == 19 || MatchState.subState == 1 || MatchState.subState == 2 || MatchState.subState == 12)
                    && (sprite.type != 19 || (MatchState.screenId == 15 || MatchState.screenId == 17 || MatchState.screenId == 1 || MatchState.screenId == 9 || (MatchState.subState == 2 || MatchState.subState == 12) && (MatchState.subState != 2 || MatchState.turnOwner != MatchState.options.side || MatchState.selectedUnit != null))
                    && (MatchState.screenId != 15 || GameState.slotStates[GameState.currentSlot] == 0))) {
                if (sprite.type == 21) {
                    if (sprite.state == 2 && sprite.active) {
                        sprite.setAnimation(0, true);
                    }
                    if (sprite.state == 3 && sprite.active) {
                        sprite.setAnimation(1, true);
                    }
                }
                sprite.updateScreenPos(GameState.viewX, GameState.viewY);
                if (sprite.visible && sprite.type == 27) {
                    GameState.activeCount++;
                }
                if (sprite.type == 21 && (Unit.animMode == 2 || Unit.animMode == 9)) {
                    if (sprite.visible && sprite.state == 1) {
                        sprite.setAnimation(3, true);
                        sprite.flagH = false;
                    } else if (sprite.visible && sprite.state == 0) {
                        sprite.setAnimation(2, true);
                        sprite.flagH = false;
                    }
                }
                if (sprite.visible || sprite.type == 2) {
                    if (sprite.kind == 2) {
                        sprite.paint(GameState.graphics, GameState.viewX, GameState.viewY);
                    } else {
                        if (sprite.type == 2) {
                            savedX = sprite.screenX;
                            savedY = sprite.screenY;
                            sprite.screenX = Unit.defaultX;
                            sprite.screenY = Unit.defaultY;
                            if (Unit.nudgeUp) {
                                sprite.screenY--;
                            }
                        }
                        if (GameState.phase == 2 && sprite.type == 0) {
                            Unit unit = (Unit) sprite;
                            if (sprite == Unit.highlightSprite || unit.owner.side == 1 && unit.rosterIndex != 0) {
                                continue;
                            }
                        }
                        // Insert into the draw list, ordered by screen Y
                        int insertAt = 0;
                        if (MatchState.screenId == 17 && sprite.type == 18) {
                            insertAt = Unit.drawCount - 1;
                        }
                        for (; insertAt < Unit.drawCount && Unit.drawList[insertAt].screenY < sprite.screenY; insertAt++) {
                        }
                        for (int n = Unit.drawCount; n > insertAt; n--) {
                            Unit.drawList[n] = Unit.drawList[n - 1];
                        }

                        Unit.drawList[insertAt] = sprite;
                        Unit.drawCount++;
                    }
                }
            }
        }
        // Puts the position saved for the type 2 sprite back onto Unit.ball. If no type 2 sprite
        // reached that branch, the ball's screen position becomes 0, 0.
        Unit.ball.screenX = savedX;
        Unit.ball.screenY = savedY;
        int pivot = -1;
        GameState.sortCount = 0;
        for (int n = 0; n < Unit.drawCount; n++) {
            Unit entry;
            if ((entry = Unit.drawList[n]).type == 3) {
                pivot = n;
            } else if (entry.type == 0 || entry.type == 1) {
                GameState.sortBuffer[GameState.sortCount++] = n;
            }
        }
        // Sprites with worldY between minDepth and 0 are moved behind the type 3 sprite
        if (pivot != -1) {
            for (int n = GameState.sortCount - 1; n >= 0; n--) {
                if (GameState.sortBuffer[n] < pivot && Unit.drawList[GameState.sortBuffer[n]].posY < 0 && Unit.drawList[GameState.sortBuffer[n]].posY > GameState.minDepth) {
                    Unit.swapTemp = Unit.drawList[GameState.sortBuffer[n]];
                    for (int m = GameState.sortBuffer[n]; m < pivot; m++) {
                        Unit.drawList[m] = Unit.drawList[m + 1];
                    }

                    Unit.drawList[pivot--] = Unit.swapTemp;
                }
            }
        }
        if (Unit.ball.posX > 135168 || Unit.ball.posX < -135168) {
            int pivotIndex = -1;
            int ballIndex = -1;
            GameState.sortCount = 0;
            for (int n = 0; n < Unit.drawCount; n++) {
                Unit entry;
                if ((entry = Unit.drawList[n]).type == 3) {
                    pivotIndex = n;
                } else if (entry.type == 2) {
                    ballIndex = n;
                } else if (entry.type == 0) {
                    GameState.sortBuffer[GameState.sortCount++] = n;
                }
            }
            if (pivotIndex != -1 && ballIndex != -1) {
                boolean moved = false;
                if (pivotIndex < ballIndex) {
                    if (Unit.shouldSwap()) {
                    } else {
                        for (int n = ballIndex; n > pivotIndex; n--) {
                            Unit.drawList[n] = Unit.drawList[n - 1];
                        }

                        Unit.drawList[pivotIndex] = Unit.ball;
                        pivotIndex = ballIndex;
                        moved = true;
                    }
                } else if (Unit.shouldSwap()) {
                    for (int n = ballIndex; n < pivotIndex; n++) {
                        Unit.drawList[n] = Unit.drawList[n + 1];
                    }

                    Unit.drawList[pivotIndex] = Unit.ball;
                }
                if (moved) {
                    for (int n = GameState.sortCount - 1; n >= 0; n--) {
                        if (GameState.sortBuffer[n] < pivotIndex && Unit.drawList[GameState.sortBuffer[n]].posY < 0 && Unit.drawList[GameState.sortBuffer[n]].posY > GameState.minDepth) {
                            Unit.swapTemp = Unit.drawList[GameState.sortBuffer[n]];
                            for (int m = GameState.sortBuffer[n]; m < pivotIndex; m++) {
                                Unit.drawList[m] = Unit.drawList[m + 1];
                            }

                            Unit.drawList[pivotIndex--] = Unit.swapTemp;
                        }
                    }
                }
            }
        }
        if (GameState.showIndicator && GameState.phase != 14 && !GameState.indicatorSuppressed) {
            int indicatorWorldX = Unit.ball.posX > 0 ? 135168 : -135168;
            int spread = Unit.rangeStart + (Unit.rangeEnd - Unit.rangeStart) * (GameState.clock - GameState.clockStart) / 90;
            int indicatorWorldY = MatchState.sides[0].flipped ? spread : -spread;
            Unit.offscreenIndicator.setAnimation(Unit.ball.posX > 0 ? 33 : 34, true);
            GameLogic.computeMapOffset(indicatorWorldX, indicatorWorldY, 0);
            Unit.offscreenIndicator.screenX = GameState.indicatorX - 5;
            Unit.offscreenIndicator.screenY = GameState.indicatorY - 10;
            if (MatchState.screenId != 8) {
                Unit.offscreenIndicator.paint(GameState.graphics, GameState.viewX, GameState.viewY);
            }
        }
        if (TurnManager.isActive() && !GameState.ringDisabled) {
            MatchState.ringRequested = false;
            int ringX = Unit.ball.screenX - GameState.viewX - MatchState.ringRadius;
            int ringY = Unit.ball.screenY - GameState.viewY - (MatchState.ringRadius >> 1);
            if (MatchState.ringRadius < 0) {
                MatchState.ringRadius = 174;
            }
            GameState.graphics.setColor(9013641);
            GameState.graphics.drawArc(ringX, ringY, MatchState.ringRadius << 1, MatchState.ringRadius, 0, 360);
            GameState.graphics.drawArc(ringX - 1, ringY, MatchState.ringRadius << 1, MatchState.ringRadius, 0, 360);
            if (MatchState.ringAngle < 354) {
                GameState.graphics.fillArc(ringX, ringY, MatchState.ringRadius << 1, MatchState.ringRadius, MatchState.ringAngle, 5);
            }
            MatchState.ringAngle = MatchState.ringAngle < 339 ? MatchState.ringAngle + 10 : 0;
        }
        int[] overlayIndices = {
                -1, -1
        };
        int overlayCount = 0;
        for (int n = 0; n < Unit.drawCount; n++) {
            if (Unit.drawList[n].type == 2
                    && (Unit.trailEnabled
                    && (GameState.trailForSide0
                    || GameState.trailForSide0 && Unit.controlledUnit.owner.side == 0
                    || GameState.trailForSide1 && Unit.controlledUnit.owner.side == 1)
                    && Unit.controlledUnit.owner.controller == 0 || GameState.forceTrail)) {
                // Draw the trail from the stored positions, then restore the sprite
                Unit.drawingTrail = true;
                Unit trailSprite = Unit.drawList[n];
                int savedWorldX = trailSprite.posX;
                int savedWorldY = trailSprite.posY;
                int savedWorldZ = trailSprite.z;
                int oldAnim = trailSprite.animId;
                int oldFrame = trailSprite.frameIndex;
                for (int step = 0; step < Unit.trailLength && Unit.animMode != 7; step++) {
                    int slot = step;
                    trailSprite.posX = Unit.trailPositions[slot * Unit.trailStride];
                    trailSprite.posY = Unit.trailPositions[slot * Unit.trailStride + 1];
                    trailSprite.z = Unit.trailPositions[slot * Unit.trailStride + 2];
                    if (Unit.animMode == 9 && (Unit.controlledUnit.flags & 4) != 0
                            || Unit.animMode == 1 && (Unit.controlledUnit.flags & 2) != 0
                            || Unit.animMode == 2 && (Unit.controlledUnit.flags & 2) != 0
                            || Unit.linkedUnit != null && (Unit.linkedUnit.flags & 0x10) != 0
                            || GameState.forceTrail) {
                        trailSprite.setAnimation(9 + Unit.trailLength - step - 1, true);
                    } else {
                        trailSprite.setAnimation(2 + Unit.trailLength - step - 1, true);
                    }
                    trailSprite.updateScreenPos(GameState.viewX, GameState.viewY);
                    trailSprite.paint(GameState.graphics, GameState.viewX, GameState.viewY);
                }

                trailSprite.posX = savedWorldX;
                trailSprite.posY = savedWorldY;
                trailSprite.z = savedWorldZ;
                int speed;
                if ((speed = Math.abs(trailSprite.velX) + Math.abs(trailSprite.velY) + Math.abs(trailSprite.velZ)) > 1024) {
                    speed = 1024;
                }
                int interval = 10 - (speed >> 6);
                if (GameState.trailTimer++ >= interval && interval < 9) {
                    GameState.trailTimer = 0;
                    trailSprite.emitEffect();
                }
                int heading = Unit.angleOf(trailSprite.posX - trailSprite.prevX, trailSprite.posY - trailSprite.prevY);
                if (speed > 0) {
                    if (!SpriteMover.isNearlyAligned(heading, 3) && trailSprite.state != 1) {
                        trailSprite.setAnimation(1, true);
                    } else if (SpriteMover.isNearlyAligned(heading, 3) && trailSprite.state != 0) {
                        trailSprite.setAnimation(0, true);
                    }
                }
                trailSprite.animId = oldAnim;
                trailSprite.frameIndex = oldFrame;
                trailSprite.updateScreenPos(GameState.viewX, GameState.viewY);
                Unit.drawingTrail = false;
            }
            if (Unit.drawList[n].type == 28) {
                overlayIndices[overlayCount++] = n;
                if (overlayCount == 1) {
                    Unit.drawList[n].paint(GameState.graphics, GameState.viewX, GameState.viewY);
                }
            }
            try {
                if (Unit.drawList[n].frameIndex == 24 && MatchState.screenId == 8 && GameState.autoAdvance) {
                    openScreen(20);
                    Unit.drawList[n].posX = 0;
                }
                Unit.drawList[n].paint(GameState.graphics, GameState.viewX, GameState.viewY);
            } catch (Exception exception) {
            }
            if (Unit.drawList[n].type == 0) {
                ScreenRenderer.drawPlayerTag((Unit) Unit.drawList[n]);
            }
        }

        if (overlayIndices[1] != -1) {
            Unit.drawList[overlayIndices[1]].paint(GameState.graphics, GameState.viewX, GameState.viewY);
        }
        boolean markerScreen = MatchState.screenId == 4 || MatchState.screenId == 5 || MatchState.screenId == 3 || MatchState.screenId == 7 || MatchState.screenId == 6;
        if (markerScreen && MatchState.subState >= 5 && MatchState.subState < 11 && MatchState.focusUnit != null) {
            drawUnitMarker(MatchState.focusUnit, false);
        }
        try {
            ScreenRenderer.updateUnits();
        } catch (Exception exception) {
        }
        if ((MatchState.screenId == 0 || MatchState.screenId == 1 || MatchState.screenId == 2 || MatchState.subState > 5 || MatchState.elapsed >= 10010) && GameState.phase != 14) {
            Unit.primaryOverlay.draw(GameState.graphics, GameState.viewX + 0, GameState.viewY + 0, Unit.primaryUnit);
            if (GameState.showSecondaryOverlay && MatchState.screenId != 8 && MatchState.screenId != 5) {
                Unit.secondaryOverlay.draw(GameState.graphics, GameState.viewX + 0, GameState.viewY + 0, MatchState.secondaryUnit);
            }
        }
        commitBuffer();
    }

    public static void drawUnitMarker(Unit unit, boolean forceOffset) {
        if (GameState.markersHidden) {
            return;
        }
        if (GameState.phase == 3) {
            return;
        }
        int y = 0 + unit.screenY - GameState.viewY - GameState.markerOffsetY;
        if (MatchState.focusUnit.owner.controller == 1 && MatchState.screenId != 0 || unit.owner.controller == 1 && unit != Unit.exemptUnit || forceOffset) {
            y += 16;
            if (unit != Unit.primaryUnit && unit != MatchState.secondaryUnit && GameLogic2.isCellFilled(unit)) {
                y -= 16;
            }
        }
        if (!unit.visible) {
            return;
        }
        int margin = ScreenRenderer.measureString(GameState.spriteRows[unit.owner.side][unit.rosterIndex], 2);
        int x = ScreenRenderer.clamp(unit.screenX - GameState.viewX, margin, 320 - margin);
        int nameIndex;
        nameIndex = unit.rosterIndex;
        if (GameState.swapActive && unit.rosterIndex == GameState.swapFrom && unit.owner.side == MatchState.options.side) {
            nameIndex = GameState.swapTo;
        }
        GameState.drawImageAt(GameState.graphics, GameState.spriteRows[unit.owner.side][nameIndex], x, y + 5, 2, 18, GameState.scaleMode == 1 ? 10 : 1);
    }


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

            if ((Game.nScreen != 1 || Game.phase > 4) && (Game.nScreen != 9 || !checkEndCondition())) {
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

        if (GameState.matchScreen == 6) {
            drawSelectedName();
            drawChargeBar();
            return;
        }

        if (GameState.matchScreen == 2) {
            if (!GameState.multiplayer) {
                drawSelectedName();
                drawChargeBar();
            }

            if (!GameState.multiplayer) {
                return;
            }
        }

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

                    if (Game.phase <= 4 && MatchState.phaseTimer > 8) {
                        GameState.gfx.setClip(0, 0, 320, 240);
                        ScreenRenderer.updateStarfield();
                        ScreenRenderer.drawScoreBar(GameState.gfx);
                    }

                    if (MatchState.phaseTimer <= 85) {
                        if (MatchState.phaseTimer == 35) {
                            GameLogic.buildLabel();
                        }

                        if (GameState.tickCounter == 0 && GameState.matchScreen != 14 && !GameState.multiplayer) {
                            animateBanner();
                        }

                        if (MatchState.phaseTimer <= 85 && MatchState.phaseTimer >= 79 && (GameState.titleCode < 902 || GameState.titleCode > 905)) {
                            GameState.titleText = null;
                            GameState.titleCode = 902;
                            int idx = (Game.optionFlags.index + Game.cpuOption.index - 1) * 6;
                            if (GameState.cellValues[idx] != GameState.cellValues[idx + 2]) {
                                GameState.titleCode = 912;
                            } else if (GameState.scoreRank >= 50) {
                                GameState.titleCode += GameState.scoreRank == 100 ? 4 : GameState.scoreRank / 10 - 5;
                            }

                            GameState.titleText = GameState.getString(GameState.titleCode);
                            GameLogic.resetScrollState();
                        }
                    } else {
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
                if (Game.phase == 5 && GameState.matchScreen != 12) {
                    GameLogic.resetHeightScale();
                    Board.highlightSelection();
                }

                GameState.needsRedraw = true;
                break;
            case 3:
                if ((Game.phase == 5 || Game.phase == 12) && !Game.busy) {
                    GameLogic.drawGameHud();
                }

                if (Game.phase == 0 && MatchState.phaseTimer > 8) {
                    GameLogic.drawScrollText(GameState.getString(574));
                }

                GameState.needsRedraw = true;
                break;
            case 4:
                if ((Game.phase == 3 || Game.phase == 12) && !Game.busy) {
                    (new StringBuffer()).append(GameState.getString(632)).append(' ').append(GameState.getString(633)).toString();
                    GameLogic.drawGameHud();
                }

                if (Game.phase == 0 && MatchState.phaseTimer > 8) {
                    GameLogic.drawScrollText(GameState.getString(571));
                }

                GameState.needsRedraw = true;
                break;
            case 5:
                if ((Game.phase == 3 || Game.phase == 12) && !Game.busy) {
                    GameLogic.drawGameHud();
                }

                if (Game.phase == 0 && MatchState.phaseTimer > 8) {
                    GameLogic.drawScrollText(GameState.getString(572));
                }

                GameState.needsRedraw = true;
                int pose;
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
                if (Game.phase == 0 && MatchState.phaseTimer > 8) {
                    GameLogic.drawScrollText(GameState.getString(576));
                }

                GameState.needsRedraw = true;
                break;
            case 7:
                if ((Game.phase == 1 || Game.phase == 12 || Game.phase == 2) && !Game.busy) {
                    GameLogic.drawGameHud();
                }

                if (Game.phase == 0 && MatchState.phaseTimer > 8) {
                    GameLogic.drawScrollText(GameState.getString(577));
                }

                ScreenRenderer.drawMenuOptions();
                GameState.needsRedraw = true;
                break;
            case 8:
                if (Game.phase == 0 && MatchState.phaseTimer > 8 && GameState.stageId != 99) {
                    GameState.gfx.setColor(0);
                    GameLogic.drawScrollText(GameState.getString(575));
                }

                if (Game.phase == 2 && !Game.busy) {
                    GameLogic.drawGameHud();
                }

                if (GameState.matchScreen != 13 && (Game.phase == 5 || Game.phase == 11) && Game.side == 1) {
                    Unit target;
                    (target = Game.sides[1 - Game.side].units[0]).lastSpec = target.spec.id;
                    if (Game.aimDir == -1) {
                        GameLogic.computeMapOffset(target.posX - 1280, target.posY - 7680, 0);
                        if (GameState.stageId != 99 && !Game.focusUnit.spec.mirrored) {
                            GameLogic.computeMapOffset(target.posX + 1280, target.posY - 7680, 0);
                        }

                        Unit.cursor.screenX = GameState.cursorX;
                        Unit.cursor.screenY = GameState.cursorY;
                        if (Unit.cursor.animId != 37) {
                            Unit.cursor.setAnim(37, true);
                        }

                        Unit.cursor.paint(GameState.gfx, GameState.viewX, GameState.viewY);
                        Unit.cursor.advance();
                    } else if (Game.aimDir == 1) {
                        GameLogic.computeMapOffset(target.posX - 1280, target.posY + 5120, 0);
                        if (GameState.stageId != 99 && !Game.focusUnit.spec.mirrored) {
                            GameLogic.computeMapOffset(target.posX + 1280, target.posY + 5120, 0);
                        }

                        Unit.cursor.screenX = GameState.cursorX;
                        Unit.cursor.screenY = GameState.cursorY;
                        if (Unit.cursor.animId != 38) {
                            Unit.cursor.setAnim(38, true);
                        }

                        Unit.cursor.paint(GameState.gfx, GameState.viewX, GameState.viewY);
                        Unit.cursor.advance();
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

                    for (int i = 0; i < (Game.roundCount - 1) % 10 + 1; ++i) {
                        Unit.cursor.setAnim(Game.pieceFlags[i] ? 32 : 31, false);
                    }
                }

                if (Game.focusUnit != null && (Game.phase == 9 || Game.phase == 5) && (GameState.matchScreen != 13 || Game.focusUnit == Unit.homeUnit)) {
                    if (!GameState.multiplayer) {
                        GameState.drawBox(GameState.gfx, 1342177280, 0, 28, 320, 15);
                        GameState.bannerWidth = GameState.drawString(GameState.gfx, GameState.getString(880), GameState.bannerX, 36, 2, 17, 1);
                        GameState.bannerX -= 2;
                        if (GameState.bannerX + GameState.bannerWidth < 0) {
                            GameState.bannerX = 320;
                        }
                    }

                    if (!GameState.spectating && GameState.focusEntry != null && Game.focusUnit.spec.id != Game.optionFlags.id && Game.nScreen == 8 && (GameState.matchScreen != 13 || Game.focusUnit == Unit.homeUnit)) {
                        if (GameState.isKeyHeld(64)) {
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

                        if (GameState.selCol == 3) {
                            Game.aimDir = 1;
                        } else if (GameState.selCol == 0) {
                            Game.aimDir = -1;
                        } else {
                            Game.aimDir = 0;
                        }

                        if (GameState.selFrame >= 28) {
                            GameState.selFrame = 0;
                        }

                        GameState.boardSprite.paint(GameState.gfx, 1, GameState.selFrame / 2, 136, 175, 0, 0, 0);
                        GameState.gfx.setColor(16711680);
                        GameState.gfx.fillRect(144 + 31 * GameState.selCol, 179 + 20 * GameState.selRow, 31, 20);
                        ++GameState.selFrame;
                    }
                }
                break;
            case 9:
                if (!GameState.multiplayer) {
                    GameState.pollInput();
                    if (checkEndCondition() && MatchState.phaseTimer > 30) {
                        ScreenRenderer.updateStarfield();
                    }

                    if (MatchState.phaseTimer == 1) {
                        GameState.needsRedraw = true;
                    }

                    if (GameState.scene == 5) {
                        GameLogic.redrawMapRegion(GameState.viewX, GameState.viewY);
                        drawSprites();
                    }

                    if (MatchState.phaseTimer < 59) {
                        GameLogic.resetHeightScale();
                        break;
                    }

                    if (MatchState.phaseTimer == 59) {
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

                    if (MatchState.phaseTimer >= 120 && GameState.frameCount % 10L < 5L) {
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
                    startDelay = GameState.slotFlags[GameState.slotIndex] == 0 ? 0 : 140;
                    if ((Game.nScreen != 15 || GameState.slotFlags[GameState.slotIndex] != 0) && MatchState.phaseTimer > startDelay && MatchState.phaseTimer < 270) {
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
                if (MatchState.phaseTimer < 15 && !GameState.isKeyHeld(262400)) {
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
                                if (GameState.matchScreen == 14) {
                                    shownValue = GameState.valueA;
                                } else if (GameState.matchScreen == 12) {
                                    shownValue = GameState.valueB;
                                } else {
                                    shownValue = GameState.values[GameState.playerIndex];
                                }

                                GameLogic.drawBlock(80, 97, GameState.computeScore(GameState.playerIndex, shownValue) * 100 / 3, 3);
                                GameState.drawString(GameState.gfx, (new StringBuffer()).append(GameState.getString(1841)).append("  ").append(shownValue).toString(), 160, 150, 1, 2, 0);
                                if (GameState.showBonus && Game.frameTick % 6 < 4) {
                                    GameState.boardSprite.paint(GameState.gfx, 76, 12, 160, 0, 0, 0);
                                }
                            } else {
                                int percent;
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
                                    Thread.sleep(200L);
                                } catch (Exception ignored) {
                                }

                                if (GameState.playerIndex < 9 && GameState.canAdvance()) {
                                    GameLogic.changeGameState(4);
                                    GameState.canPlay = false;
                                    ++GameState.playerIndex;
                                    if (GameState.stateId == 617 || GameState.stateId == 624) {
                                        Unit.pendingScreen = Unit.defaultScreen;
                                        GameLogic.changeGameState(6);
                                    } else {
                                        GameLogic.changeGameState(6);
                                        if (GameState.matchScreen == 12) {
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
                                        GameState.timerLimit = 700;
                                    } else {
                                        GameState.timerLimit = GameState.baseTimer;
                                    }
                                }
                            }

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
                if (MatchState.phaseTimer < 50) {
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
                    GameState.displayMeters = (TurnManager.currentValue() + 5) / 10;
                    if (GameState.frameCount % 20L <= 12L) {
                        GameState.drawString(GameState.gfx, (new StringBuffer()).append((TurnManager.currentValue() + 5) / 10).append(" m").toString(), 160, 65, 2, 18, GameState.gameMode == 1 ? 10 : 1);
                    }
                }

                if (GameState.matchScreen == 13) {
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
        GameState.gfx.setClip(0, 0, 320, 240);
    }

    // Draws the charge bar and, when a bonus level is set, its marker.
    private static void drawChargeBar() {
        if (GameState.hidden) {
            return;
        }

        int topOffset = 0;
        if (GameState.matchScreen == 6) {
            topOffset = GameState.topOffset;
        }

        boolean showBar = false;
        if ((Unit.matchType == 5 && Unit.matchRound >= 3) || Unit.matchType == 7 || Unit.matchType == 2 || Unit.matchType == 3 || (Unit.leadUnit != null && (Unit.leadUnit.kind == 3 || Unit.leadUnit.kind == 4)) || GameState.frameCount < Unit.startTick) {
            showBar = true;
        }

        if (showBar) {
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
            int fillWidth = maxWidth * Unit.matchRound / 12;

            if (GameState.matchScreen == 14 && Game.chargeLevel > 0) {
                int halfWidth = (GameState.barSprite.widths[4] + 1) / 2;
                GameState.barSprite.paint(GameState.gfx, 4, GameState.barX + 38 + maxWidth * GameState.barScale / 12 - halfWidth, GameState.barBaseY - topOffset - 11 - 5 + 10, 0);
            }

            if (GameState.matchScreen == 14) {
                GameState.drawBox(GameState.gfx, -1610612736, GameState.barX + 38, GameState.barY - 1 - topOffset - 11, maxWidth, GameState.barSprite.heights[1]);
            }

            GameState.gfx.setClip(GameState.barX + 38, GameState.barY - 1 - topOffset - 11, fillWidth, GameState.barSprite.heights[1]);
            GameState.barSprite.paint(GameState.gfx, 1, GameState.barX + 38, GameState.barY - 1 - topOffset - 11, 0);
            if (Unit.bonusLevel != 0) {
                if ((fillWidth = maxWidth * Unit.bonusLevel / 12) > maxWidth) {
                    fillWidth = maxWidth;
                }

                int markerX = GameState.barX + 38 + fillWidth - 5;
                SpriteCache.ScreenSprites[4].paintFrame(GameState.gfx, 42, GameState.barPhase, markerX, GameState.barY - 19, 0, 0);
                GameState.barPhase = GameState.barPhase == 0 ? 1 : 0;
            }
        }
    }

    private static void drawTimer() {
        if (GameState.replayMode) {
            return;
        }
        GameCanvas.screenGraphics.setClip(0, 0, 320, 240);
        GameState.drawScorePanel(GameCanvas.screenGraphics);
        GameState.timeBuffer.delete(0, GameState.timeBuffer.length());
        // The clock stops at the end of the current period
        if (GameState.minutes >= (GameState.matchPeriod == 1 ? 45 : 90)) {
            GameState.timeBuffer.append(new StringBuffer().append(String.valueOf(GameState.matchPeriod == 1 ? 45 : 90)).append(" : ").append(String.valueOf(0)).append(String.valueOf(0)).toString());
        } else {
            if (GameState.minutes < 10) {
                GameState.timeBuffer.append('0');
            }
            GameState.timeBuffer.append(GameState.minutes);
            GameState.timeBuffer.append(" : ");
            if (GameState.seconds < 10) {
                GameState.timeBuffer.append('0');
            }
            GameState.timeBuffer.append(GameState.seconds);
        }
        if (GameState.matchPeriod == 3 || GameState.matchPeriod == 4) {
            GameCanvas.drawFrame(GameCanvas.screenGraphics, 163, 2, 20, 16);
            GameState.drawText(GameState.screenGraphics, GameState.getText(1279), 173, 11, 2, 18, 9);
            GameState.drawText(GameState.screenGraphics, GameState.timeBuffer.toString(), 133, 10, 2, 18, 0);
        } else {
            GameState.drawText(GameState.screenGraphics, GameState.timeBuffer.toString(), 133, 10, 2, 18, 0);
        }
        if (GameState.minutes == 39 || GameState.minutes == 84) {
            GameState.noticeX = 320;
        }
        if ((GameState.minutes <= 39 || GameState.matchPeriod != 1) && (GameState.minutes <= 84 || GameState.matchPeriod != 2)) {
            GameState.pendingState = -1;
            GameState.screenState = 13;
        } else {
            ScreenRenderer.endPeriod();
        }
    }

    /**
     * Draws the match's HUD: the clock and the score bar (not on stage 99), and outside
     * multiplayer the selected footballer's name.
     */
    static void drawGameHud() {
        GameState.gfx.setClip(0, 0, 320, 240);
        if (GameState.stageId != 99) {
            drawTimer();
            ScreenRenderer.drawScoreBar(GameState.gfx);
        }
        if (!GameState.multiplayer) {
            drawSelectedName();
        }
    }

    private static void animateBanner() {
        GameState.bannerTick++;
        if (GameState.bannerTick < 35) {
            if (GameState.gameMode == 14 && !GameState.bannerEnabled) {
                return;
            }
            if (GameState.bannerTick < 5) {
                GameState.bannerX = 480 - (54 * GameState.bannerTick);
            } else if (GameState.bannerTick < 15) {
                GameState.bannerX = 160;
            } else if (GameState.bannerTick < 21) {
                GameState.bannerX = 160 - (54 * (GameState.bannerTick - 15));
            }
            GameState.bannerTrailX = 480 - (5 * GameState.bannerTick);
            int width;
            if ((width = GameState.bannerTrailX - 41) <= 320) {
                width = 320;
            }
            ScreenRenderer.drawScroller(GameState.scrollerData, width);
            // Blink while the banner rests in the middle
            if (GameState.bannerTick > 5 && GameState.bannerTick < 15 && GameState.bannerTick % 4 < 2) {
                return;
            }
            GameCanvas.screenGraphics.setClip(GameState.bannerX - 41, 82, GameState.bannerSheet.frameWidths[0] & 255, GameState.bannerSheet.frameHeights[0] & 255);
            GameState.bannerSheet.drawFrame(GameCanvas.screenGraphics, 0, (GameState.bannerX - 41), 82, 0);
            return;
        }
        if (GameState.bannerTick > 83) {
            GameState.bannerState = 0;
        } else {
            ScreenRenderer.drawScroller(GameState.scrollerData, 320);
        }
        if (!GameState.replayMode) {
            GameLogic.startPlay();
        }
    }

    private static void drawSelectedName() {
        if (GameCanvas.hideHud) {
            return;
        }
        if (GameState.pauseOverlay) {
            return;
        }
        int offset = 0;
        if (GameCanvas.gameMode == 6) {
            offset = GameState.dialogOffset;
        }
        GameState.screenGraphics.setClip(36, 223 - GameState.nameBarHeight - offset, GameState.nameBarWidth, GameState.nameBarBody + (GameState.nameBarHeight >> 1));
        GameCanvas.screenGraphics.setClip(0, 0, 320, 240);
        GameState.Sprites.SpriteSheet.drawFrameAt(GameCanvas.screenGraphics, 166, 35, 223 - offset - 6, 0, 0, 0);
        byte dimW = GameState.barSprite.frameWidths[0];
        byte dimH = GameState.barSprite.frameHeights[0];
        int boxW = dimW;
        int boxW2 = boxW + 1;
        int boxH = dimH;
        int boxH2 = boxH + 2;
        int padX = (dimW >> 1) + 8;
        int padY = dimH >> 1;
        MatchState match;
        GameState.powerBarWidth = (match = MatchState.teams[0]).power * boxW2 / 110;
        GameState.screenGraphics.setClip(37, 223 - offset - 5, GameState.powerBarWidth, boxH2);
        GameState.Sprites.SpriteSheet.drawFrameAt(GameCanvas.screenGraphics, 161, 35, 223 - offset - 6, 0, 0, 0);
        GameCanvas.screenGraphics.setClip(0, 0, 320, 240);
        if (!GameState.powerFlashing && match.power > 107) {
            GameState.powerFlashing = true;
            GameState.powerFlashEnd = GameState.tickCount + 300L;
        }
        if (GameState.powerFlashing) {
            if (GameState.tickCount < GameState.powerFlashEnd) {
                GameCanvas.screenGraphics.setClip(37, 223 - offset - 5, boxW2, boxH2);
                if (GameState.tickCount % 2L == 0L) {
                    GameState.barSprite.drawFrame(GameCanvas.screenGraphics, 0, 37, 223 - offset - 4, 0);
                } else {
                    GameState.barSprite.drawFrame(GameCanvas.screenGraphics, 15, 37, 223 - offset - 4, 0);
                }
            } else {
                GameState.powerFlashing = false;
                match.power = 0;
            }
        }
        String statusText = GameCanvas.statusText;
        Unit unit = Unit.selected;
        if (GameState.replayMode && unit != null && unit.playerId == GameState.replayPlayerId && unit.team.index == MatchState.leftSide.index
                || GameState.replayMode & unit != null && unit.actionState != 0) {
            statusText = GameCanvas.statusText = Game.playerNames[MatchState.activePlayer.team.index][GameState.replayPlayerIndex];
        }
        if (MatchState.phase == 1 && MatchState.phaseStep < 4 && GameCanvas.gameMode != 6 && GameCanvas.gameMode != 2) {
            int slot;
            if ((slot = (MatchState.leftSide.level + MatchState.secondTeam.level) - 1) > 99) {
                slot = 99;
            }
            statusText = findItemName(slot, GameState.itemTable[(slot * 6) + 2]);
        }
        if (GameState.showSelection) {
            statusText = Game.playerNames[MatchState.selectedTeam][MatchState.selectedPlayer];
        }
        if (statusText != null) {
            statusText = statusText.toUpperCase();
        }
        // Long names scroll instead of being drawn in place
        if (statusText != null && (statusText.length() > 10 || ScreenRenderer.textWidth(statusText, 2) > 70)) {
            GameState.drawScrollingText(statusText, 36 + padX, (223 + padY) - offset - 6 - 0, 2, 1);
            return;
        }
        GameState.drawText(GameState.screenGraphics, statusText, 36 + padX + GameState.textOffsetX, ((223 + padY) - offset - 6) + 3, 2, 18, 1);
    }

    private static void drawTimedMessage() {
        if (GameState.replayMode) {
            return;
        }
        if (GameState.messagesEnabled && GameState.messageActive) {
            int elapsed = (int) (GameState.currentMillis - GameState.messageStart);
            int idx;
            for (idx = 0; idx < GameState.blinkDurations.length && (elapsed -= GameState.blinkDurations[idx]) >= 0; idx++) {
            }
            if (idx % 2 == 0 && GameState.messageId >= 0) {
                GameState.drawText(GameState.screenGraphics, GameState.getText(855 + GameState.messageId), 283, 30, 0, 4, 0);
            }
            if (idx == GameState.blinkDurations.length) {
                GameState.messageActive = false;
            }
        }
    }

    /**
     * The name of row of the item table: the short name whose code the row holds (entry 2), or
     * the row's number when the code is empty (-1).
     */
    static String findItemName(int row, byte code) {
        return code == -1 ? String.valueOf(row + 1) : readShortString(code & 0xff);
    }

    public static void setStatusText(String text) {
        GameCanvas.statusText = text;
    }

    static void drawBorder(int x, int y, int size) {
        GameState.drawEmblem(x, y, size, 0, 7895160);
    }

    static void drawSprite(Graphics graphics, int x, int y, int index) {
        GameState.drawBadge(graphics, x, y, index, true);
    }

    static void drawSpriteClipped(Graphics graphics, int x, int y, int index) {
        graphics.setClip(0, 0, 320, 240);
        drawSprite(graphics, x, y, index);
    }

    static void drawSelectionBox(Graphics graphics, int x, int y) {
        graphics.setClip(x - 1, y - 1, 23, 16);
        graphics.setColor(0);
        graphics.drawRect(x - 1, y - 1, 22, 15);
        graphics.setClip(0, 0, 320, 240);
    }

    static void createIcons() {
        GameCanvas.iconImage = Image.createImage(21, 28);
        GameCanvas.bufferGraphics = GameCanvas.iconImage.getGraphics();
        if (GameState.iconStyle == 0 || GameState.iconStyle == 10) {
            GameState.drawBadge(GameCanvas.bufferGraphics, GameState.iconIds[0], 0, 0, false);
            GameState.drawBadge(GameCanvas.bufferGraphics, GameState.iconIds[1], 0, 14, false);
        } else {
            GameState.drawBadge(GameCanvas.bufferGraphics, GameState.iconMap[GameState.iconIds[0]], 0, 0, false);
            GameState.drawBadge(GameCanvas.bufferGraphics, GameState.iconMap[GameState.iconIds[1]], 0, 14, false);
        }
        GameState.smallIconImage = Image.createImage(9, 14);
        GameCanvas.bufferGraphics = GameState.smallIconImage.getGraphics();
        GameCanvas.bufferGraphics.setColor(3804419);
        GameCanvas.bufferGraphics.setClip(0, 0, 9, 14);
        GameCanvas.bufferGraphics.fillRect(0, 0, 9, 14);
        if (GameState.iconStyle == 0 || GameState.iconStyle == 10) {
            GameState.drawSmallBadge(GameCanvas.bufferGraphics, GameState.iconIds[0], 0, 0, false);
            GameState.drawSmallBadge(GameCanvas.bufferGraphics, GameState.iconIds[1], 0, 7, false);
        } else {
            GameState.drawSmallBadge(GameCanvas.bufferGraphics, GameState.iconMap[GameState.iconIds[0]], 0, 0, false);
            GameState.drawSmallBadge(GameCanvas.bufferGraphics, GameState.iconMap[GameState.iconIds[1]], 0, 7, false);
        }
        GameCanvas.screenGraphics.setClip(0, 0, 320, 240);
    }

    protected static void drawPanel(int x, int y, int w, int h, int color) {
        GameState.drawPanel(x, y, w, h, color);
    }

    private static void drawMenuPage(int mode) {
        if (mode == 2) {
            return;
        }
        if (mode != 0) {
            GameCanvas.drawSoftKeys(580, false, false, true);
            int offsetY = 0;
            if (MatchState.introTick > 412 && MatchState.introTick < 782) {
                offsetY = (MatchState.introTick - 398) - 14;
            } else if (mode == 1) {
                offsetY = MatchState.introTick - 14;
            }
            if (offsetY >= 60 && offsetY < 90) {
                GameCanvas.screenGraphics.setClip(0, 0, 320, 240);
                GameCanvas.screenGraphics.setColor(Integer.MAX_VALUE);
                GameState.screenGraphics.fillRect(0, 185, 320, (24 + GameState.fontHeights[2]) - 4);
            } else if (MatchState.introTick > 9 && MatchState.introTick < 390 || MatchState.introTick > 408 && MatchState.introTick < 788) {
                GameCanvas.screenGraphics.setClip(0, 0, 320, 240);
                GameCanvas.screenGraphics.setColor(Integer.MAX_VALUE);
                GameCanvas.screenGraphics.fillRect(0, 184, 320, 22);
            }
            if (MatchState.introTick - 398 == 0) {
                GameLogic.advanceIntro();
            }
        }
        if ((MatchState.introTick < 14 || MatchState.introTick > 384) && mode != 0) {
            if (MatchState.introTick <= 412 || MatchState.introTick >= 782) {
                return;
            }
            mode = 2;
        }
        if (mode == 0) {
            if (MatchState.introTick >= 18 && MatchState.introTick < 90) {
                GameCanvas.screenGraphics.setColor(16777215);
                GameCanvas.screenGraphics.fillRect(20, 55, 280, 180);
                GameCanvas.screenGraphics.setColor(13684944);
                GameCanvas.screenGraphics.fillRect(20, 25, 280, 30);
                GameCanvas.screenGraphics.fillRect(22, 105, 277, 2);
                GameCanvas.screenGraphics.setClip(0, 0, 320, 240);
                GameState.Sprites.SpriteSheet.drawAnimFrame(GameCanvas.screenGraphics, 27, 0, 160, 64, 0, 0);
                GameState.drawMatchInfo();
                GameCanvas.drawText(GameCanvas.screenGraphics, GameCanvas.teamNames[MatchState.homeTeamId].toUpperCase(), 75, 82, 1, 2, 1);
                drawBorder(MatchState.homeTeamId, 63, 59);
                GameCanvas.drawText(GameCanvas.screenGraphics, GameCanvas.teamNames[MatchState.awayTeamId].toUpperCase(), 250, 82, 1, 2, 1);
                drawBorder(MatchState.awayTeamId, 238, 59);
                ResourceLoader.icons[17].drawAnimFrame(GameCanvas.screenGraphics, GameState.weatherType + 1, 0, 250, 112, 0, 0);
                GameState.drawText(GameState.screenGraphics, GameState.getText(462 + GameState.weatherType), 250, 142, 1, 2, 1);
                ResourceLoader.icons[17].drawAnimFrame(GameCanvas.screenGraphics, 0, 0, 75, 172, 0, 0);
                GameState.drawText(GameState.screenGraphics, new StringBuffer().append("").append(GameState.attendance).append(" ").append(GameState.getText(465)).toString(), 75, 202, 1, 2, 1);
                ResourceLoader.icons[17].drawAnimFrame(GameCanvas.screenGraphics, 5, 0, 250, 172, 0, 0);
                GameState.drawText(GameState.screenGraphics, new StringBuffer().append(GameState.temperature).append("").toString(), 250, 202, 1, 4, 1);
                GameState.drawText(GameState.screenGraphics, " C", 250 + (GameState.temperature > 9 ? 7 : 2), 202, 1, 1, 1);
                // Degree sign
                GameCanvas.screenGraphics.setColor(0);
                GameState.screenGraphics.fillArc(250 + (GameState.temperature > 9 ? 5 : 0), 160, 4, 4, 0, 360);
                GameCanvas.screenGraphics.setColor(16777215);
                GameState.screenGraphics.drawLine((250 + (GameState.temperature > 9 ? 5 : 0)) + 6, 162, (250 + (GameState.temperature > 9 ? 5 : 0)) + 5, 162);
                String label = GameState.getText(447 + GameState.venueType);
                GameCanvas.drawText(GameCanvas.screenGraphics, label, 75, 142, 1, 2, 1);
                return;
            }
            if (MatchState.introTick == 90) {
                GameLogic.advanceIntro();
                return;
            }
            if (MatchState.introTick > 90) {
                GameLogic.openTextBox(173, GameState.textBoxHeight + 3, 120);
                if (GameState.dialogTick > 6 && GameState.dialogTick < 115) {
                    int scroll = GameState.dialogTick - 4;
                    GameState.introText = fitText(GameState.introText, 50, 297);
                    int lines = ScreenRenderer.lineCount(GameState.introText);
                    byte lineH = GameState.fontHeights[2];
                    int step = 82 / (lines - 2 == 0 ? 1 : lines - 2);
                    GameState.screenGraphics.setClip(0, 175, 320, GameState.textBoxHeight + 1);
                    GameState.fillTranslucent(GameState.screenGraphics, 536870912, 0, 174, 320, GameState.textBoxHeight + 1);
                    GameState.textClipTop = 178;
                    GameState.drawWrappedTextEx(GameState.introText, 50,
                            178 - (scroll <= 30 ? 0
                            : (scroll - 30) % step < lineH ? ((scroll - 30) % step) + ((scroll - 30) / step * lineH) : ((scroll - 30) / step * lineH) + lineH),
                            lineH, 1, 1, 1, 3, false, true);
                    GameLogic.drawArrow(4, 172 + GameState.fontHeights[2] - 11, 0);
                }
            }
            return;
        }
        int side = GameState.swapSides ? mode - 1 : 2 - mode;
        int progress = mode == 1 ? MatchState.introTick - 14 : (MatchState.introTick - 398) - 14;
        if (progress < 150) {
            GameCanvas.screenGraphics.setColor(16777215);
            GameCanvas.screenGraphics.fillRect(50, 30, 217, 150);
            GameState.Sprites.SpriteSheet.drawAnimFrame(GameCanvas.screenGraphics, 93, 0, 51, 3, 0, 0);
            int rowY = 35;
            String name = GameCanvas.teamNames[side];
            String name2 = name.toUpperCase();
            int nameW = ScreenRenderer.textWidth(name2, 2);
            String val = GameState.coachNames[side];
            int valW = ScreenRenderer.textWidth(val, 2);
            int startX = (320 - (46 + nameW + valW + 35)) >> 1;
            int statX = startX + 21 + 7;
            int valX = statX + nameW + 21;
            int x = valX + 25 + 7;
            drawBorder(side, startX, 9);
            GameCanvas.drawText(GameCanvas.screenGraphics, name2.toUpperCase(), statX, 12, 1, 1, 1);
            GameCanvas.drawText(GameCanvas.screenGraphics, val, x, 12, 1, 1, 1);
            for (int row = 0; row < 11; row++) {
                Unit unit = MatchState.teams[side].players[row];
                GameLogic.drawRowMarker(78, rowY - 2);
                GameState.drawText(GameState.screenGraphics, new StringBuffer().append(GameState.getText(582 + unit.position)).append("  ").toString(), 80, rowY, 2, 1, GameState.positionColors[unit.position]);
                GameCanvas.drawText(GameCanvas.screenGraphics, Game.playerNames[side][row].toUpperCase(), 107, rowY, 2, 1, 4);
                rowY += 13;
            }
        } else {
            if (MatchState.teams[side].formation == 21) {
                GameLogic.drawPitch(0, 70, 240, 150);
            } else {
                GameLogic.drawPitch(-20, 70, 280, 150);
            }
            GameCanvas.screenGraphics.setClip(0, 0, 320, 240);
            GameState.Headers.SpriteSheet.drawFrameAt(GameCanvas.screenGraphics, 9, 160, 13, 0, 0, 0);
        }
        int rowH = GameState.fontHeights[2] - GameState.fontAscents[2];
        int offsetY3 = 197 - (rowH >> 1) + 0;
        if (progress >= 0 && progress < 30) {
            GameCanvas.drawText(GameCanvas.screenGraphics, GameCanvas.teamNames[side].toUpperCase(), 79, offsetY3, 2, 1, 4);
        } else if (progress >= 30 && progress < 60) {
            GameState.drawText(GameState.screenGraphics, new StringBuffer().append(GameState.getText(578)).append(" : ").append(GameState.coachNames[side]).toString(), 79, offsetY3, 2, 1, 4);
        } else if (progress >= 60 && progress < 90) {
            GameState.drawText(GameState.screenGraphics, new StringBuffer().append(GameState.getText(419)).append(" : ").toString(), 79, offsetY3, 2, 1, 4);
            GameCanvas.drawText(GameCanvas.screenGraphics, GameCanvas.getString(420 + GameState.scaleIndex(GameState.unitStats[side][6], 6)), 79, offsetY3 + GameState.fontHeights[2], 2, 1, 4);
        } else if (progress >= 91 && progress < 150) {
            GameCanvas.drawText(GameCanvas.screenGraphics, GameCanvas.getString(424 + GameState.scaleIndex(GameState.unitStats[side][7], 7)), 79, offsetY3, 2, 1, 4);
        }
        if (progress >= 150) {
            GameState.Sprites.SpriteSheet.drawAnimFrame(GameCanvas.screenGraphics, 93, 0, 50, 3, 0, 0);
            String name3 = GameCanvas.teamNames[side];
            String name4 = name3.toUpperCase();
            int nameW2 = ScreenRenderer.textWidth(name4, 2);
            int valW2 = ScreenRenderer.textWidth(GameState.coachNames[side], 2);
            int startX2 = (320 - (46 + nameW2 + valW2 + 35)) >> 1;
            int statX2 = startX2 + 21 + 7;
            int valX2 = statX2 + nameW2 + 21;
            int x2 = valX2 + 25 + 7;
            drawBorder(side, startX2, 9);
            GameCanvas.drawText(GameCanvas.screenGraphics, GameCanvas.teamNames[side].toUpperCase(), statX2, 12, 1, 1, 1);
            GameState.drawText(GameState.screenGraphics, GameState.coachNames[side], x2, 12, 1, 1, 1);
            // Players appear on the pitch one by one, every 20 ticks
            for (int slot = 0; slot < 11; slot++) {
                Unit unit2;
                int offX = -16 + ((unit2 = MatchState.teams[side].players[slot]).homeX + 16) / 2;
                int revealed = progress < 150 ? -1 : (progress - 150) / 20;
                GameLogic.projectPoint(-(offX << 5), unit2.homeY << 5);
                if (slot == 0) {
                    GameState.projectedY -= 14;
                }
                GameState.projectedY = GameState.projectedY + (130 - GameState.projectedY) * 2 - 10;
                GameState.projectedX += (160 - GameState.projectedX) * 2;
                if (slot <= revealed) {
                    GameState.drawPlayerMarker(GameState.projectedX - 40, GameState.projectedY - 35, unit2.position, revealed == slot, (progress - 150) % 20 == 0);
                    GameState.drawText(GameState.screenGraphics, GameState.abbreviate(Game.playerNames[side][slot], 5), GameState.projectedX - 40, GameState.projectedY + 8 - 35, 2, 2, 1);
                }
                if (revealed == slot) {
                    GameCanvas.drawText(GameCanvas.screenGraphics, new StringBuffer().append(GameCanvas.getString(582 + unit2.position)).append("  ").append(Game.playerNames[side][slot]).toString(), 79, offsetY3, 2, 1, 4);
                }
            }
        }
        if (MatchState.phase - 15 > 0 && progress < 384) {
            drawBorder(side, 51, offsetY3 - 3);
            GameLogic.drawArrow(5, 155 + (progress >= 60 && progress < 90 ? GameState.fontHeights[2] : (byte) 0) + 7, 0);
        }
    }

    static void drawIcon(int x, int y, int kind) {
        int frame;
        if (GameState.displayMode == 2) {
            if (GameCanvas.screenId == 25 || GameCanvas.screenId == 306) {
                frame = 66 + kind;
            } else {
                frame = 70 + kind;
            }
        } else if (kind == 0) {
            frame = 66;
        } else if (kind == 1) {
            frame = 67;
        } else if (kind == 2) {
            frame = 68;
        } else {
            frame = 69;
        }
        GameState.uiSprites.drawFrameAt(GameState.screenGraphics, frame, x, y, 0, 0, 0);
    }

    static void drawDialog() {
        GameState.drawSoftKeys(GameState.dialogKind == 6 ? 414 : 415, false, false, true);
        GameState.dialogFrame.SpriteSheet.drawAnimFrame(GameCanvas.screenGraphics, 0, 0, 0, 240, 0, 0);
        GameState.blinkTick++;
        if (GameState.blinkTick > 15) {
            GameState.blinkTick = 0;
        }
        String title = MatchState.messageTextId < 0 ? "" : GameState.getText(MatchState.messageTextId);
        if (!MatchState.messageValid) {
            title = GameState.getText(945);
        }
        String wrapped;
        int linesToHide = ScreenRenderer.lineCount(wrapped = fitText(title, 23, 297));
        int height;
        if ((height = (linesToHide + 1) * GameState.fontHeights[2]) < 30) {
            height = 30;
        }
        GameState.dialogOffset = 294 - height - (GameState.nameBarBody + GameState.nameBarHeight);
        GameState.dialogOffset = 223 - GameState.nameBarHeight - GameState.dialogOffset;
        if (GameState.dialogTick < 44) {
            GameLogic.openTextBox(294 - height, height, 50);
            if (GameState.dialogTick >= 44) {
                GameState.dialogTick = 43;
            }
        }
        ScreenRenderer.drawCenteredText(wrapped, 160, 294 - height + 11, 9, 1, 2, 4, -1);
        if (TurnManager.isWaiting() && MatchState.eventType != 44) {
            GameState.drawText(GameState.screenGraphics, GameState.getText(970), 160, 60, 0, 18, 0);
        }
    }

    private static void showPopup(int id, boolean flag) {
        GameCanvas.drawSoftKeys(id, flag, true, true);
    }

    static void updateMenu() {
        if (MatchState.phase == 15 || MatchState.phase == 18) {
            showPopup(-1, true);
        } else if (MatchState.phase == 16) {
            showPopup(-1, false);
        }
    }

    static void updateMinigame() {
        if (GameState.bonusMode && !GameState.bonusReady) {
            Unit.bonusState = 0;
        } else if (GameState.bonusMode && GameState.bonusReady && GameState.bonusTimeLeft < 0) {
            Unit.bonusPower = 8 - (GameState.markerY - 110) / 15;
            if (GameState.markerPower >= 4) {
                Unit.bonusPower += GameState.markerPower;
            } else if (GameState.markerPower > 2) {
                Unit.bonusPower += GameState.markerPower - 2;
            }
            if (GameState.markerPower > 1) {
                int s = ScreenRenderer.randomRange(0, GameState.markerPower) * 5;
                GameState.markerX += s;
                GameState.markerY += s;
            }
            Unit.bonusState = 3;
            return;
        }
        if (GameState.frozen) return;

        int topY = 0;
        if (GameState.phase == 6) topY = GameState.phaseOffset;

        // ── Keypad / D-pad navigation grid ────────────────────────────────────
        if (System.currentTimeMillis() - GameState.lastKeyAt < 8000L
                && GameState.keysOpen && MatchState.state == 8
                && (GameState.phase != 13 || MatchState.focus == Unit.noUnit)) {
            if (GameState.checkKey(64)) {
                if (GameState.cursorCol - 1 >= 0 && GameState.cursorCol - 1 <= 3) GameState.cursorCol--;
            } else if (GameState.checkKey(4)) {
                if (GameState.cursorCol + 1 >= 0 && GameState.cursorCol + 1 <= 3) GameState.cursorCol++;
            } else if (GameState.checkKey(1)) {
                if (GameState.cursorRow - 1 >= 0 && GameState.cursorRow - 1 <= 2) GameState.cursorRow--;
            } else if (GameState.checkKey(16)) {
                if (GameState.cursorRow + 1 >= 0 && GameState.cursorRow + 1 <= 2) GameState.cursorRow++;
            }
            if      (GameState.cursorCol == 3) MatchState.dir =  1;
            else if (GameState.cursorCol == 0) MatchState.dir = -1;
            else                               MatchState.dir =  0;
            if (GameState.blinkTick >= 28) GameState.blinkTick = 0;
            GameState.cursorSprite.drawAnimated(GameState.graphics, 1, GameState.blinkTick / 2, 136, 175, 0, 0, 0);
            GameState.graphics.setColor(16711680);
            GameState.graphics.fillRect(144 + 31 * GameState.cursorCol, 179 + 20 * GameState.cursorRow, 31, 20);
            GameState.blinkTick++;
        }

        // ── Timing-bar visibility & clip ──────────────────────────────────────
        GameState.showPanel = ((MatchState.state == 0 && GameState.levelIndex != 99) || MatchState.allowIdle)
                && (Unit.selectedUnit == null || Unit.selectedUnit == Unit.noUnit || Unit.selectedUnit.flags == 0)
                && Unit.player != null
                && Unit.player.isActive()
                && Unit.minY != Unit.maxY;
        if (GameState.phase == 6
                && MatchState.subState != 11 && MatchState.subState != 29) {
            GameState.showPanel = false;
        }

        if (!GameState.showPanel) {
            if (MatchState.state == 0) {
                GameState.swingDir  = true;
                GameState.swingX    = GameState.panelX + 45;
                GameState.cursorCol = 2;
                GameState.cursorRow = 2;
                GameState.aimCol    = 0;
                GameState.aimRow    = 2;
            }
            return;
        }

        int panelH = GameState.panelSprites.frameHeights[2] - 2;
        GameState.barScale = 90;
        if (DisplayMode.isLowLight() && MatchState.hasCover) GameState.barScale -= 36;

        int spans = Unit.maxY - Unit.minY;
        if (spans == 0) spans = 1;
        int scaledA = (GameState.spanLo << 8) * GameState.barScale / spans;
        int startX  = GameState.panelX + (((GameState.spanHi << 8) - Unit.minY) * GameState.barScale / spans);
        if (DisplayMode.isLowLight() && MatchState.hasCover) startX += 18;
        int lenA = startX + scaledA <= GameState.panelX + 90 ? scaledA : GameState.panelX + 90 - startX;

        int offsetX = 75;
        if (!GameState.bonusMode) offsetX = 0;

        if (startX < GameState.panelX) {
            lenA  = startX + lenA - GameState.panelX;
            startX = GameState.panelX;
        }
        int clampedLen = lenA < 2 ? 2 : lenA;
        int clipEnd    = startX - GameState.panelX > 90 ? 90 + GameState.panelX : startX;

        // ── Draw timing bar & UI ──────────────────────────────────────────────
        GameState.graphics.setClip(GameState.panelX + offsetX, GameState.panelY - topY - 11,
                GameState.panelSprites.frameWidths[2], GameState.panelSprites.frameHeights[2]);
        if (GameState.phase != 14)
            GameState.panelSprites.drawFrame(GameState.graphics, 2, GameState.panelX + offsetX, GameState.panelY - topY - 11, 0);
        GameState.graphics.setClip(0, 0, 320, 240);
        GameState.graphics.setColor(0);

        int leftW  = clipEnd - GameState.panelX - 1;
        int rightX = clipEnd + clampedLen;
        GameState.clipLeft  = leftW;
        GameState.clipRight = rightX;
        int rightW = GameState.panelX + GameState.panelSprites.frameWidths[2] - (clipEnd + clampedLen + 1);

        if (GameState.phase != 14) {
            GameState.graphics.fillRect(GameState.panelX + 1 + offsetX, GameState.panelY + 1 - topY - 11, leftW,  panelH);
            GameState.graphics.fillRect(rightX + offsetX,               GameState.panelY + 1 - topY - 11, rightW, panelH);

            if (MatchState.state == 8 && (GameState.phase != 13 || MatchState.focus == Unit.noUnit)) {
                GameState.panelSprites.drawFrame(GameState.graphics, 11, GameState.panelX + offsetX, GameState.panelY - topY - 11 - 1, 0);
                if (GameState.blinkTick >= 28) GameState.blinkTick = 0;
                int frameIndex = GameState.bonusMode ? 49 : 1;
                int frameTick  = GameState.bonusMode ? 0  : GameState.blinkTick / 2;
                if (GameState.bonusMode) {
                    GameState.cursorSprite.drawAnimated(GameState.graphics, frameIndex, frameTick, 36, 110, 0, 0, 0);
                } else {
                    GameState.cursorSprite.drawAnimated(GameState.graphics, frameIndex, frameTick, 136, 175, 0, 0, 0);
                }

                // ── Bonus-mode scrolling banner ───────────────────────────────
                if (GameState.bonusMode) {
                    GameState.prepareScroll();
                    GameState.graphics.setClip(0, 28, 320, 15);
                    GameState.fillBand(GameState.graphics, 1342177280, 0, 28, 320, 15);
                    int pad = 0;
                    GameState.scrollW = GameState.drawScroll(
                            GameState.graphics, GameState.scrollId, GameState.scrollX, 34,
                            2, 17, 9);
                    GameState.scrollX -= 2;
                    if (GameState.scrollX + GameState.scrollW < 0) GameState.scrollX = 320;
                    GameState.graphics.setClip(0, 0, 320, 240);
                }

                // ── Power bar & hit-marker ────────────────────────────────────
                if (!GameState.bonusMode || GameState.bonusReady) {
                    if (GameState.bonusReady) {
                        long nowMs;
                        if ((nowMs = GameState.clockMs) - GameState.bonusTickAt > 1000L) {
                            GameState.bonusTickAt = nowMs;
                            GameState.bonusTimeLeft--;
                        }
                        if (GameState.bonusTimeLeft >= 0)
                            GameState.drawLabel(GameState.graphics,
                                    Integer.toString(GameState.bonusTimeLeft), 160, 90, 0, 2, 0);
                        byte barFrameW;
                        int  barW = (barFrameW = GameState.panelSprites.frameWidths[1]) * GameState.powerLevel / 12;
                        GameState.graphics.setClip(GameState.barX + 38 + offsetX, GameState.barY - 1 - topY - 11,
                                barW, GameState.panelSprites.frameHeights[1]);
                        GameState.panelSprites.drawFrame(GameState.graphics, 1, GameState.barX + 38 + offsetX, GameState.barY - 1 - topY - 11, 0);
                        GameState.graphics.setClip(0, 0, 320, 240);
                    }

                    int effectId = 0;
                    if (!GameState.bonusMode)       GameState.graphics.setColor(16711680);
                    else {
                        if (GameState.markerPower == 1) effectId = 103;
                        if (GameState.markerPower == 2) effectId = 102;
                        if (GameState.markerPower >= 3) effectId = 101;
                        if (GameState.markerPower == 5) { effectId = 100; GameState.markerPower = 4; }
                    }
                    if (!GameState.bonusMode)
                        GameState.graphics.fillArc(200 + 25 * GameState.aimCol, 180 + 25 * GameState.aimRow, 10, 10, 0, 360);
                    else if (GameState.bonusMode)
                        GameState.cursorSprite.drawEffect(GameState.graphics, effectId, GameState.markerX + 36, GameState.markerY, 0, 0, 0);
                }
                GameState.blinkTick++;
            }
        }

        // ── Swing needle ──────────────────────────────────────────────────────
        byte iconW = GameState.panelSprites.frameWidths[4];
        int iconX  = GameState.swingX - (iconW + 1) / 2;
        if (GameState.phase != 14)
            GameState.panelSprites.drawFrame(GameState.graphics, 4, iconX + offsetX, GameState.panelY - topY - 11 - 5, 0);

        if ((Unit.bonusState != 3 && Unit.player.actionState != 4
                        && Unit.animMode != 2 && Unit.animMode != 9
                        && (Unit.player == null || Unit.player.kind2 != 4))
                || (MatchState.state != 0 && GameState.mode != 10)) {

            // ── Swing speed ───────────────────────────────────────────────────
            int speed = 6;
            if (GameState.phase == 10 || GameState.phase == 14 || MatchState.state == 7)
                speed = 9 - Unit.player.getStat(14) / 10 + 3;
            else if (MatchState.state == 8)
                speed = 9 - Unit.player.getStat(17) / 10 + 3;

            if (MatchState.state == 8) {
                if (!GameState.bonusMode) {
                    if (GameState.checkKey(64)) {
                        if (GameState.aimCol - 1 >= -2 && GameState.aimCol - 1 <= 2) GameState.aimCol--;
                    } else if (GameState.checkKey(4)) {
                        if (GameState.aimCol + 1 >= -2 && GameState.aimCol + 1 <= 2) GameState.aimCol++;
                    } else if (GameState.checkKey(1)) {
                        if (GameState.aimRow - 1 >= 0 && GameState.aimRow - 1 <= 2) GameState.aimRow--;
                    } else if (GameState.checkKey(16)) {
                        if (GameState.aimRow + 1 >= 0 && GameState.aimRow + 1 <= 2) GameState.aimRow++;
                    }
                } else if (GameState.bonusMode && GameState.bonusReady) {
                    if (ScreenController.isKeyHeld(131136)) {
                        if (GameState.markerX - 5 + 20 * GameState.markerPower / 2 > 0) GameState.markerX -= 5;
                    } else if (ScreenController.isKeyHeld(32772)) {
                        if (GameState.markerX + 5 + 20 * GameState.markerPower / 2 < 320) GameState.markerX += 5;
                    } else if (ScreenController.isKeyHeld(16385)) {
                        if (GameState.markerY - 5 + 20 * GameState.markerPower / 2 > 110) GameState.markerY -= 5;
                    } else if (ScreenController.isKeyHeld(65552)) {
                        if (GameState.markerY + 5 + 20 * GameState.markerPower / 2 < 195) GameState.markerY += 5;
                    }
                }
                if (GameState.bonusMode && ScreenController.isKeyHeld(1024)) {
                    if (!GameState.bonusReady) {
                        GameState.markerX = 150;
                        GameState.markerY = 140;
                        GameState.bonusReady = true;
                        GameState.bonusStarted = true;
                        GameState.bonusTickAt = GameState.clockMs;
                    }
                    if (GameState.frameCounter % 8 == 0) GameState.powerLevel++;
                    if (GameState.powerLevel > 12) GameState.powerLevel = 12;
                }
            }

            if (GameState.phase == 14) {
                if (ScreenController.isKeyHeld(131136)) GameState.swingDir = false;
                else if (ScreenController.isKeyHeld(32772)) GameState.swingDir = true;
                else speed = 0;
            }
            if (GameState.phase == 10) speed = 3;
            if      (GameState.bonusMode && GameState.streak >= 10) speed += 6;
            else if (GameState.bonusMode && GameState.streak >= 5)  speed += 4;

            if (!GameState.bonusMode || (GameState.bonusMode && !GameState.bonusReady)) {
                GameState.swingX += GameState.swingDir ? speed : -speed;
                if (GameState.swingX >= GameState.panelX + 90) {
                    GameState.swingX = GameState.panelX + 90;
                    GameState.swingDir = false;
                } else if (GameState.swingX <= GameState.panelX) {
                    GameState.swingX = GameState.panelX;
                    GameState.swingDir = true;
                }
            }
            if (GameState.bonusMode && GameState.bonusReady) {
                GameState.markerPower = Math.abs(GameState.swingX - 68) / 5;
                if (GameState.powerLevel > 3) GameState.markerPower++;
                if (GameState.markerPower > 5) GameState.markerPower = 5;
                if (GameState.markerPower <= 0) GameState.markerPower = 1;
            }
        }
    }

    // ── draw-record buffer ────────────────────────────────────────────────────

    /** Start a new record chain, saving map coords as the header. */
    private static void initBuffer() {
        if (isBlockedMode()) return;
        GameState.bufSize = 3;
        GameState.buffer[1] = (short) GameState.mapX;
        GameState.buffer[2] = (short) GameState.mapY;
    }

    /**
     * Append one draw record to the pending buffer.
     *
     * @param kind2    sprite-set id
     * @param x        screen X
     * @param y        screen Y
     * @param flipX    flag stored with X
     * @param flipY    flag stored with Y
     * @param param    frame/param word
     * @param elem_idx index within the sprite set
     */
    public static void appendRecord(int kind2, int x, int y, boolean flipX, boolean flipY, int param, int elem_idx) {
        if (isBlockedMode()) return;
        GameState.buffer[GameState.bufSize++] = (short) ((kind2 << 8) + elem_idx);
        GameState.buffer[GameState.bufSize++] = (short) ((x << 1) + (flipX ? 1 : 0));
        GameState.buffer[GameState.bufSize++] = (short) ((y << 1) + (flipY ? 1 : 0));
        GameState.buffer[GameState.bufSize++] = (short) param;
    }

    /** Commit the pending buffer into the circular ring buffer. */
    private static void commitBuffer() {
        if (isBlockedMode()) return;
        int dist;
        if (GameState.readPos >= GameState.writePos && GameState.wrapped)
            dist = GameState.readPos - GameState.writePos;
        else
            dist = 2580 - GameState.writePos + GameState.readPos;

        GameState.bufSize++;
        while (dist <= GameState.bufSize) {
            dist += GameState.ring[GameState.readPos];
            GameState.readPos += GameState.ring[GameState.readPos];
            if (GameState.readPos >= 2580) GameState.readPos -= 2580;
        }
        GameState.buffer[0] = (short) GameState.bufSize;
        GameState.buffer[GameState.bufSize - 1] = (short) GameState.bufSize;
        if (GameState.writePos + GameState.bufSize < 2580) {
            System.arraycopy(GameState.buffer, 0, GameState.ring, GameState.writePos, GameState.bufSize);
            GameState.writePos += GameState.bufSize;
        } else {
            int tail = 2580 - GameState.writePos;
            System.arraycopy(GameState.buffer, 0, GameState.ring, GameState.writePos, tail);
            System.arraycopy(GameState.buffer, tail, GameState.ring, 0, GameState.bufSize - tail);
            GameState.writePos = GameState.bufSize - tail;
        }
        GameState.wrapped = true;
    }

    /**
     * Iterate the pending buffer and blit all recorded sprites to the screen.
     */
    static void drawRecords() {
        GameLogic.redrawMapRegion(GameState.buffer[1], GameState.buffer[2]);
        for (int idx = 3; idx < GameState.bufSize - 1; idx += 4) {
            int spriteId = GameState.buffer[idx] >> 8;
            int slotNo  = GameState.buffer[idx] & 0xFF;
            int px       = GameState.buffer[idx + 1] >> 1;
            int py       = GameState.buffer[idx + 2] >> 1;
            boolean flipX = (GameState.buffer[idx + 1] & 1) == 1;
            boolean flipY = (GameState.buffer[idx + 2] & 1) == 1;
            short frame = GameState.buffer[idx + 3];
            ResourceLoader.loaders[spriteId].paint(GameState.graphics, px, py, flipX, flipY, frame, slotNo);
        }
    }

    // ── input helpers ─────────────────────────────────────────────────────────

    /** Reset key-state arrays and slot stamps. */
    static void resetInputState() {
        for (int k = 0; k < GameState.slotCount; k++) {
            GameState.lastState[k] = 0; GameState.pressed[k]      = 0;
            GameState.released[k]  = 0; GameState.repeatPress[k]  = 0;
            GameState.pendingPress[k] = 0; GameState.holdTime[k]  = 0;
        }
        GameState.pendingCount = 0;
        for (int k = 0; k < 6; k++) { GameState.slotFlag[k] = 0; GameState.slotStamp[k] = 0L; }
        GameState.lastKey = 0; GameState.keyIndex = 0;
    }

    static void clearInputState() {
        for (int k = 0; k < GameState.slotCount; k++) {
            GameState.lastState[k] = 0; GameState.pressed[k] = 0;
            GameState.released[k]  = 0; GameState.repeatPress[k] = 0;
            GameState.pendingPress[k] = 0; GameState.holdTime[k] = 0;
        }
        GameState.pendingCount = 0;
    }

    /** Sample key state and detect repeated presses per slot. */
    static void updateKeyState() {
        int pressedNow = ScreenRenderer.nextQueued();
        GameState.pressed[0]  = (~GameState.lastState[0]) & pressedNow;
        GameState.released[0] = GameState.lastState[0] & (~pressedNow);
        GameState.lastState[0] = pressedNow;
        GameState.holdTime[0]++;
        if (GameState.effectsOn) {
            Effects.update(GameState.palette);
            Effects.sparkle();
            Effects.buildLineup();
            GameState.holdTime[1]++;
        }
        for (int slot = 0; slot < GameState.slotCount; slot++) {
            if (!GameState.effectsOn && slot == 1) continue;
            if (GameState.pressed[slot] != 0) {
                if (GameState.pendingPress[slot] != 0
                        && (GameState.pressed[slot] == 256 && GameState.holdTime[slot] < 14
                        || GameState.holdTime[slot] < 10)
                        && GameState.pendingPress[slot] == GameState.pressed[slot]) {
                    GameState.repeatPress[slot]  = GameState.pressed[slot];
                    GameState.pendingPress[slot] = 0;
                } else {
                    GameState.holdTime[slot]     = 0;
                    GameState.repeatPress[slot]  = 0;
                    GameState.pendingPress[slot] = GameState.pressed[slot];
                }
            } else if (GameState.repeatPress[slot] != 0) {
                GameState.repeatPress[slot] = 0;
            }
        }
    }

    public static void updateColors() {
        GameState.colorA = (GameState.slotA[0] != -1 && GameState.slotA[0] != -2)
                ? (ResourceLoader.colorTable[GameState.slotA[0]][3] & 0xFFFFFF) : 0xFFFFFF;
        GameState.shadeA = (GameState.slotA[0] != -1 && GameState.slotA[0] != -2)
                ? GameState.shades[GameState.slotA[0]] : 0xFFFFFF;
        GameState.colorB = (GameState.slotB[0] != -1 && GameState.slotB[0] != -2)
                ? (ResourceLoader.colorTable[GameState.slotB[0]][3] & 0xFFFFFF) : 0xFFFFFF;
        GameState.shadeB = (GameState.slotB[0] != -1 && GameState.slotB[0] != -2)
                ? GameState.shades[GameState.slotB[0]] : 0xFFFFFF;
        if (GameState.colorA == GameState.colorB && GameState.colorA != 0xFFFFFF) {
            GameState.colorB = ResourceLoader.colorTable[GameState.slotB[1]][3] & 0xFFFFFF;
            GameState.shadeB = GameState.shades[GameState.slotB[1]];
        }
    }

    static void drawMinimap() {
        if (GameState.mode != 7 && GameState.matchScreen != 12) {
            ResourceLoader.panels[6].draw(GameState.graphics, 255, 307, 230, 0, 0, 0);
            GameState.drawFrame(GameState.graphics, GameState.frames[GameState.frameIndex], 299, 224, 2, 2, 3);
        }
        if (GameState.showOverlay) {
            GameState.graphics.setColor(Integer.MAX_VALUE);
            GameState.graphics.setClip(0, 0, 320, 240);
            GameLogic2.drawCachedImage(GameState.graphics, GameState.viewX - GameState.offsetX - 10, GameState.viewY - GameState.offsetY, GameState.boxW, GameState.boxH, 21, 80, 0);
            GameState.graphics.drawRect(GameState.viewX - GameState.offsetX - 10, GameState.viewY - GameState.offsetY, GameState.boxW, GameState.boxH);
            GameState.graphics.drawLine(GameState.viewX - 10, GameState.viewY - GameState.offsetY, GameState.viewX - 10, GameState.viewY + GameState.offsetY);
            GameState.graphics.drawRect(GameState.viewX - GameState.offsetX - 10, GameState.viewY - (GameState.knobH >> 1), GameState.knobW, GameState.knobH);
            GameState.graphics.drawRect(GameState.viewX + GameState.offsetX - GameState.knobW - 10, GameState.viewY - (GameState.knobH >> 1), GameState.knobW, GameState.knobH);
            GameState.graphics.drawArc(GameState.viewX - 10 - 10, GameState.viewY - 10, 20, 20, 0, 360);
        }
        if (GameState.colorA == GameState.colorB)
            GameState.colorB = 16777215;
        // the team drawn on top alternates every 8 ticks
        for (int pass = 0; pass < 2; pass++) {
            int side = (int) (GameState.tick >> 3) & 1 ^ pass;
            MatchState team = MatchState.sides[side];
            int fillColor = side == 0 ? GameState.colorA : GameState.colorB;
            int outlineColor = side == 0 ? GameState.altColorA : GameState.altColorB;
            for (int slot = 0; slot < 11; slot++) {
                if (GameState.matchScreen != 2 || side != 1 || slot == 0) {
                    if (GameState.colorMode == 1 && outlineColor == 0xAAAAAA)
                        outlineColor = 11141120;
                    Unit unit = team.units[slot];
                    Unit sprite = unit;
                    if (unit.hidden == 0 && sprite != null) {
                        int x = (GameState.viewX + (sprite.posX >> 8) / GameState.zoom) - 1;
                        int y = (GameState.viewY + (sprite.posY >> 8) / GameState.zoom) - 1;
                        if (GameState.showOverlay) {
                            GameState.graphics.setColor(outlineColor);
                            GameState.graphics.drawRect((x - 1) - 10, y - 1, 3, 3);
                            GameState.graphics.setColor(fillColor);
                            GameState.graphics.fillRect(x - 10, y, 2, 2);
                        }
                    }
                }
            }
        }
        for (int slot = 0; slot < 11; slot++)
            if (GameState.markersOn && slot != 0 && MatchState.playerTwo.pending == -1) {
                GameState.graphics.setColor(255);
                if (GameState.showOverlay)
                    if (MatchState.playerTwo.flipped) {
                        GameState.graphics.drawRect((GameState.viewX + (GameState.cellBounds[slot * 4] >> 8) / GameState.zoom) - 1, (GameState.viewY + (GameState.cellBounds[slot * 4 + 2] >> 8) / GameState.zoom) - 1, (((MatchState.bounds[MatchState.playerTwo.boardIndex][slot * 4] + MatchState.bounds[MatchState.playerTwo.boardIndex][slot * 4 + 1]) + 1 << 5) / GameState.zoom) - 1,
                        (((MatchState.bounds[MatchState.playerTwo.boardIndex][slot * 4 + 2] + MatchState.bounds[MatchState.playerTwo.boardIndex][slot * 4 + 3]) + 1 << 5) / GameState.zoom) - 1);
                    } else {
                        GameState.graphics.drawRect((GameState.viewX + (GameState.cellBounds[slot * 4 + 1] >> 8) / GameState.zoom) - 1, (GameState.viewY + (GameState.cellBounds[slot * 4 + 3] >> 8) / GameState.zoom) - 1, (((MatchState.bounds[MatchState.playerTwo.boardIndex][slot * 4] + MatchState.bounds[MatchState.playerTwo.boardIndex][slot * 4 + 1]) + 1 << 5) / GameState.zoom) - 1,
                        (((MatchState.bounds[MatchState.playerTwo.boardIndex][slot * 4 + 2] + MatchState.bounds[MatchState.playerTwo.boardIndex][slot * 4 + 3]) + 1 << 5) / GameState.zoom) - 1);
                    }
            }

        if (GameState.blinkPhase) {
            GameState.blinkPhase = false;
            GameState.graphics.setColor(16768134);
        } else {
            GameState.blinkPhase = true;
            GameState.graphics.setColor(15310398);
        }
        Unit cursor = Unit.cursorSprite;
        int cursorX = (GameState.viewX + (cursor.posX >> 8) / GameState.zoom) - 1;
        int cursorY = (GameState.viewY + (cursor.posY >> 8) / GameState.zoom) - 1;
        if (GameState.showOverlay) {
            GameState.graphics.fillRect(cursorX - 10, cursorY, 4, 4);
            GameState.graphics.setColor(13193474);
            GameState.graphics.drawRect((cursorX - 1) - 10, cursorY - 1, 5, 5);
        }
        Unit highlighted = null;
        if (GameState.matchScreen == 13) {
            if (Unit.hoverUnit != null && Unit.hoverUnit.hidden == 0)
                highlighted = Unit.hoverUnit;
        } else if (MatchState.focusUnit != null)
            highlighted = MatchState.focusUnit;
        if (highlighted != null) {
            if (GameState.blinkPhase)
                GameState.graphics.setColor(4494062);
            else
                GameState.graphics.setColor(4486894);
            int x = (GameState.viewX + (highlighted.posX >> 8) / GameState.zoom) - 1;
            int y = (GameState.viewY + (highlighted.posY >> 8) / GameState.zoom) - 1;
            if (GameState.showOverlay) {
                GameState.graphics.fillRect(x - 10, y, 4, 4);
                GameState.graphics.setColor(0x4ecc);
                GameState.graphics.drawRect((x - 1) - 10, y - 1, 5, 5);
            }
        }
        if (GameState.markersOn && MatchState.playerTwo.pending == -1 && GameState.showOverlay) {
            GameState.graphics.setColor(0xff0000);
            GameState.graphics.drawLine((GameState.viewX + (GameState.guideX1 >> 8) / GameState.zoom) - 1, (GameState.viewY + (GameState.guideY1 >> 8) / GameState.zoom) - 1, (GameState.viewX + (GameState.guideX1 >> 8) / GameState.zoom) - 1, ((GameState.viewY + (GameState.guideY1 >> 8) / GameState.zoom) - 1) + GameState.boxH);
            GameState.graphics.drawLine((GameState.viewX + (GameState.guideX2 >> 8) / GameState.zoom) - 1, (GameState.viewY + (GameState.guideY2 >> 8) / GameState.zoom) - 1, (GameState.viewX + (GameState.guideX2 >> 8) / GameState.zoom) - 1, ((GameState.viewY + (GameState.guideY2 >> 8) / GameState.zoom) - 1) + GameState.boxH);
            GameState.graphics.drawLine((GameState.viewX + (GameState.guideX3 >> 8) / GameState.zoom) - 1, (GameState.viewY + (GameState.guideY3 >> 8) / GameState.zoom) - 1, (GameState.viewX + (GameState.guideX3 >> 8) / GameState.zoom) - 1, ((GameState.viewY + (GameState.guideY3 >> 8) / GameState.zoom) - 1) + GameState.boxH);
        }
    }

    public static void loadTables() {
        try {
            DataInputStream dis = new DataInputStream(ResourceLoader.openStream("/f7"));
            GameState.recordCount = dis.readByte();
            GameState.recordData = new byte[GameState.recordCount * 67];
            dis.readFully(GameState.recordData);
            dis.close();
        } catch (Exception ignored) {}
        try {
            DataInputStream dis = new DataInputStream(ResourceLoader.openStream("/f8"));
            GameState.extraData = new byte[0x19c];
            dis.readFully(GameState.extraData);
            dis.close();
        } catch (Exception ignored) {}
    }

    public static void incrementCounter(int group, int counter) {
        GameState.groupCounters[group][counter]++;
        if (counter == 12)
            GameLogic2.checkTrigger(0);
    }

    public static void recordAction(int side) {
        GameState.actionCount++;
        Unit unit;
        if (GameState.tier == 99) {
            unit = MatchState.defaultUnit;
        } else if (Unit.primaryUnit != null) {
            unit = Unit.primaryUnit;
        } else if (Unit.secondaryUnit != null && Unit.secondaryUnit.slot == 0 && Unit.candidateUnit != null && Unit.candidateUnit.owner.id == side) {
            unit = Unit.candidateUnit;
        } else {
            unit = Unit.secondaryUnit;
        }
        int entry;
        if ((entry = (MatchState.playerOne.score + MatchState.playerTwo.score) - 1) >= 100)
            return;
        GameState.logBuffer[entry * 6] = (byte) side;
        GameState.logBuffer[entry * 6 + 2] = (byte) unit.owner.id;
        if (GameState.tier == 3 || GameState.tier == 4)
            GameState.logBuffer[entry * 6 + 3] = (byte) (GameState.timer + 90);
        else if (GameState.tier == 99)
            if (GameState.autoMode)
                GameState.logBuffer[entry * 6 + 3] = -2;
            else
                GameState.logBuffer[entry * 6 + 3] = -1;
        else
            GameState.logBuffer[entry * 6 + 3] = (byte) GameState.timer;
        GameState.logBuffer[entry * 6 + 4] = (byte) GameState.timerAlt;
        int limits[] = { 45, 90, 15, 30 };
        if (GameState.tier >= 1 && GameState.tier <= 4 && GameState.timer >= limits[GameState.tier - 1]) {
            GameState.logBuffer[entry * 6 + 3] = (byte) (limits[GameState.tier - 1] + (GameState.tier < 3 ? 0 : 90));
            GameState.logBuffer[entry * 6 + 4] = 0;
        }
        if (unit.owner.id == 0) {
            GameState.logBuffer[entry * 6 + 5] = -1;
            for (int i = 0; i < 21; i++) {
                if (GameState.unitSlots[unit.slot] == GameState.slotNames[0][i]) {
                    GameState.logBuffer[entry * 6 + 1] = GameState.slotData[0 * 1260 + i * 42 + 30];
                    if (GameState.logBuffer[entry * 6 + 3] != -1 && GameState.logBuffer[entry * 6 + 3] != -2 && GameState.logBuffer[entry * 6] == GameState.logBuffer[entry * 6 + 2]) {
                        unit.hits++;
                        if (unit.owner.id == MatchState.playerOne.id)
                            GameLogic2.checkTrigger(2);
                    }
                }
                if (Unit.bonusUnit != null && GameState.unitSlots[Unit.bonusUnit.slot] == GameState.slotNames[0][i] && Unit.bonusUnit != unit && unit.owner.id == side) {
                    GameState.logBuffer[entry * 6 + 5] = GameState.slotData[0 * 1260 + i * 42 + 30];
                    Unit.bonusUnit.assists++;
                    if (unit.owner.id == MatchState.playerOne.id)
                        GameLogic2.checkTrigger(3);
                }
            }

            if (MatchState.phase == 8)
                GameState.cycles++;
            if (GameState.rushA)
                GameState.rushADone = true;
            if (GameState.rushB)
                GameState.rushBDone = true;
            if (GameState.lateFlag && GameState.lateCounter >= 30)
                GameState.lateDone = true;
            if (GameState.streak >= 30 && GameState.logBuffer[entry * 6] == GameState.logBuffer[entry * 6 + 2]) {
                GameState.streakDone = true;
                if (unit.owner.id == MatchState.playerOne.id)
                    GameLogic2.checkTrigger(4);
            }
        } else {
            GameState.logBuffer[entry * 6 + 1] = GameState.unitValue(unit);
            if (GameState.logBuffer[entry * 6 + 3] != -1 && GameState.logBuffer[entry * 6 + 3] != -2 && GameState.logBuffer[entry * 6] == GameState.logBuffer[entry * 6 + 2]) {
                unit.hits++;
                if (unit.owner.id == MatchState.playerOne.id)
                    GameLogic2.checkTrigger(2);
            }
        }
        // 2 when the unit's side leads, 1 on a draw, 0 when it trails
        MatchState.trend = ((unit.owner.id == 0 ? MatchState.playerOne.score : MatchState.playerTwo.score) - (unit.owner.id == 0 ? MatchState.playerTwo.score : MatchState.playerOne.score)) <= 0 ? (unit.owner.id == 0 ? MatchState.playerOne.score : MatchState.playerTwo.score) - (unit.owner.id == 0 ? MatchState.playerTwo.score : MatchState.playerOne.score) != 0 ? 0 : 1 : 2;
    }

    static void loadResources() {
        GameState.mapData = new byte[170000];
        readStreamInto("/d", GameState.mapData);
        GameState.textData = GameState.resourceData = GameState.mapData;
        buildNameTable();
        if (GameState.mode == 0)
            ScreenRenderer.loadLevelData();
        GameState.nextMapId = GameState.mapCount + 1;
    }

    public static void buildNameTable() {
        if (GameState.names == null)
            GameState.names = new String[293];
        for (int i = 0; i < 292; i++) {
            int offset = 294 + 12 * i + 3;
            String name;
            if ((name = readShortString(i)).length() == 0)
                GameState.names[i] = new String(GameState.mapData, offset, 3);
            else
                GameState.names[i] = name;
        }

    }

    static void buildItemNames() {
        if (GameState.itemNames == null)
            GameState.itemNames = new String[GameState.slotCount != 56 ? GameState.slotCount : GameState.slotCount + 2];
        for (int i = 0; i < (GameState.slotCount != 56 ? GameState.slotCount : GameState.slotCount + 2); i++) {
            if (GameState.itemIds[i] != -1) {
                int offset = 294 + 12 * GameState.itemIds[i];
                short textOffset = ScreenController.readShort(GameState.mapData, offset);
                offset += 2;
                byte textLength = GameState.mapData[offset];
                if (GameState.itemIds[i] != 292) {
                    String name;
                    if ((name = readTextEntry(GameState.itemIds[i])).length() == 0)
                        name = readString(textOffset, textLength);
                    GameState.itemNames[i] = name;
                }
            }
        }

    }

    static void initSlotIds() {
        if (GameState.mapData == null)
            loadResources();
        for (int i = 0; i < (GameState.mode == 4 ? GameState.slotCount + 2 : GameState.slotCount); i++)
            if (GameState.itemIds[i] == -1)
                GameState.slotTable[i][0] = -1;
            else if (GameState.itemIds[i] == -3)
                GameState.slotTable[i][0] = -3;
            else
                GameState.slotTable[i][0] = GameState.typeData[GameState.itemIds[i] * 7 + 0];

    }

    public static void initPlayerSlot(int group) {
        int size = GameState.groupSizes[group];
        GameState.groupOrderA[group] = new byte[size];
        GameState.groupOrderB[group] = new byte[size];
        for (byte i = 0; i < size; i++) {
            GameState.groupOrderA[group][i] = i;
            GameState.groupOrderB[group][i] = i;
        }

        if (GameState.scratch == null)
            GameState.scratch = new byte[6];
        if (GameState.groupAssign == null)
            GameState.groupAssign = new byte[12];
        for (byte i = 0; i < 6; i++)
            GameState.groupAssign[i + group * 6] = -1;

        byte[] groupDepthBytes = GameState.groupDepthBytes;
        GameState.groupDepth[group] = 3;
        groupDepthBytes[group] = 3;
    }

    static void applyValue(int group, int slot, int value) {
        setSlotValue(group, slot, value, false);
    }

    /**
     * Side group takes team: its squad (the team's places up to the first empty one, at most 30)
     * is read into the group's records, in the team's variant (0 or 1). keepOrder leaves the
     * group's orders as they were; otherwise they start afresh.
     */
    static void setSlotValue(int group, int team, int variant, boolean keepOrder) {
        int size = 0;
        while (size < 30 && ScreenRenderer.getShortAt(team, size) != -1)
            size++;
        GameState.groupSizes[group] = size;
        GameState.groupVariants[group] = variant;
        if (!keepOrder)
            initPlayerSlot(group);
        loadGroupEntries(group, team);
    }

    static void loadGroupEntries(int group, int source) {
        for (int index = 0; index < GameState.groupSizes[group]; index++) {
            int recordOffset = group * 1260 + index * 42;
            if (source != -1 && ScreenRenderer.getShortAt(source, index) == GameState.nextMapId) {
                GameLogic2.fillRecordHeader(group, index, recordOffset);
            } else {
                int entryId = 0;
                int offset;
                if (source == -1) {
                    offset = 3798 + 20 * (GameState.sourceSlots[index] - 1);
                } else {
                    entryId = ScreenRenderer.getShortAt(source, index);
                    offset = 3798 + 20 * (entryId - 1);
                }
                int textOffset = ScreenController.readShort(GameState.mapData, offset) & 0xffff;
                offset += 2;
                int packed;
                int textLength = (packed = GameState.mapData[offset++] & 0xff) >> 4;
                int lockIndex;
                if (source == -1) {
                    lockIndex = (GameState.mapData[3798 + 20 * (GameState.sourceSlots[index] - 1) + 5] & 0xff) + 100;
                } else if (source >= 100) {
                    lockIndex = (GameState.mapData[3798 + 20 * (entryId - 1) + 5] & 0xff) + 100;
                } else {
                    lockIndex = source;
                }
                // unlocked entries use the alternate text that follows the short one
                if (lockIndex < 292 && !GameState.lockedFlags[lockIndex]) {
                    textOffset += textLength;
                    textLength = packed & 0xf;
                }
                int nameKey;
                if (source == -1) {
                    nameKey = GameState.sourceSlots[index] - 1;
                } else {
                    nameKey = entryId;
                }
                int customIndex;
                if ((customIndex = ScreenRenderer.lastIndexOfShort(nameKey, GameState.idTable)) != -1)
                    GameState.slotNames[group][index] = readNameAt(customIndex);
                else
                    GameState.slotNames[group][index] = readString(textOffset, textLength);
                offset += 4;
                GameLogic.decodePlayerRecord(group, offset, index);
                ScreenRenderer.computeItemStats(recordOffset, GameState.itemStat(group, index));
                if (GameState.gameCode == 103 || GameState.gameCode == 23 || GameState.gameCode == 21 || GameState.gameCode == 111 || GameState.gameCode == 122 || GameState.gameCode == 115 || GameState.gameCode == 24)
                    randomizeSlot(group, index);
            }
        }

    }

    /**
     * The ratings of entry index of group, from the 13 bytes of its entry at offset of mapData
     * (its bytes 7 to 19): each byte's low seven bits are one rating of the record (bytes 0 to
     * 12), and the entry's byte 12 is also the record's byte 33, whose bits 2 to 7 pick its
     * colours.
     */
    static void decodePlayerRecord(int group, int offset, int index) {
        int recordOffset = group * 1260 + index * 42;
        for (int k = 0; k < 13; k++)
            GameState.recordData[recordOffset + k] = (byte) (GameState.mapData[offset + k] & 0x7f);
        GameState.recordData[recordOffset + 33] = GameState.mapData[offset + 5];
    }

    public static void randomizeSlot(int group, int index) {
        int recordOffset = group * 1260 + index * 42;
        int roll;
        if ((roll = ScreenRenderer.randomRange(1, 100)) <= 50)
            GameState.slotData[recordOffset + 31] = 1;
        else if (roll <= 70)
            GameState.slotData[recordOffset + 31] = 0;
        else
            GameState.slotData[recordOffset + 31] = 2;
    }

    static void computeSlotIndices() {
        GameState.slotIndices = new int[GameState.groupSizes[0]];
        for (int i = 0; i < GameState.slotIndices.length; i++)
            GameState.slotIndices[i] = ScreenRenderer.getShortAt(GameState.activeGroups[0], i);

    }

    private static void saveSlotIndices() {
        for (int i = 0; i < GameState.groupSizes[0]; i++) {
            GameState.slotBytes[GameState.activeGroups[0] * 30 * 2 + i * 2] = (byte) (GameState.slotIndices[i] >>
                    8 &
                    0xff);
            GameState.slotBytes[GameState.activeGroups[0] * 30 * 2 + i * 2 + 1] = (byte) (GameState.slotIndices[i] &
                    0xff);
        }

        GameState.slotIndices = null;
    }

    private static void setTypeByte(int value, int index) {
        GameState.typeBytes[index] = (byte) value;
    }

    static void storeCode3(String code, int index) {
        for (int i = 0; i < 3; i++)
            GameState.codes[i + index * 3] = (byte) (code.charAt(i) & 0xff);

    }

    static void storeName12(String name, int index) {
        for (int i = 0; i < 12; i++)
            if (i < name.length()) {
                int glyph;
                if ((glyph = ScreenRenderer.charToGlyph(name.charAt(i))) == -1)
                    glyph = 250;
                GameState.nameBytes[i + index * 12] = (byte) (glyph & 0xff);
            } else {
                GameState.nameBytes[i + index * 12] = -1;
            }

    }

    public static void insertEntry(int id, String name) {
        byte grownRecords[] = null;
        short grownIds[] = null;
        int position = ScreenRenderer.searchShortsUpper(id, GameState.idTable);
        if (GameState.nameRecords != null && GameState.nameRecords.length >= 14 * 1000)
            return;
        if (position == -1) {
            GameState.idTable = new short[1];
            GameState.idTable[0] = (short) (id & 0xffff);
            GameState.nameRecords = new byte[14];
            for (int i = 0; i < 14; i++)
                GameState.nameRecords[i] = -1;

            GameState.nameRecords[0] = (byte) (id >> 8 & 0xff);
            GameState.nameRecords[1] = (byte) (id & 0xff);
            System.arraycopy(name.getBytes(), 0, GameState.nameRecords, 2, name.length());
        } else {
            grownIds = new short[GameState.idTable.length + 1];
            grownIds[position] = (short) (id & 0xffff);
            System.arraycopy(GameState.idTable, 0, grownIds, 0, position);
            if (position < GameState.idTable.length)
                System.arraycopy(GameState.idTable, position, grownIds, position + 1, GameState.idTable.length - position);
            GameState.idTable = grownIds;
            grownRecords = new byte[GameState.nameRecords.length + 14];
            for (int i = 0; i < GameState.nameRecords.length + 14; i++)
                grownRecords[i] = -1;

            grownRecords[position * 14] = (byte) (id >> 8 & 0xff);
            grownRecords[position * 14 + 1] = (byte) (id & 0xff);
            System.arraycopy(name.getBytes(), 0, grownRecords, position * 14 + 2, name.length());
            System.arraycopy(GameState.nameRecords, 0, grownRecords, 0, position * 14);
            if (position < GameState.idTable.length)
                System.arraycopy(GameState.nameRecords, position * 14, grownRecords, (position + 1) * 14, GameState.nameRecords.length - (position * 14));
            GameState.nameRecords = grownRecords;
        }
    }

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
                        if (Game.teamIds[0] != Game.leagueTeams[Game.leagueTeamIndex]) {
                            Screens.setStatus(103);
                        } else {
                            Screens.setStatus(506);
                        }
                    } else if (Game.careerMode == 10) {
                        if (Game.returnScreen == 103) {
                            Game.transferActive = true;
                            Game.editMode = 0;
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
                    Game.selectionLocked = false;
                }
                if (Game.isKeyPressed(128) && Game.teamIds[0] != -1) {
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
                } else if (Game.isKeyPressed(2) && Game.teamIds[0] != -1) {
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
                    if (Game.competitionType == 10 && (Game.playerStats[Game.cursor * 42 + 34] & 7) == 0) {
                        Game.nameBuffer = new StringBuffer(Game.playerNames[0][Game.cursor]);
                        Game.statusText = Game.text(192);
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
                                    Game.newPlayer[25] = (byte) (MatchState.sides[0].units[Game.cursor].position - 1);
                                } else {
                                    Game.newPlayer[25] = (byte) (bit - 1);
                                }
                                break;
                            }
                        }
                        int zero = 0;
                        int pokeId = (((Game.playerTable[(Game.teamIds[0] * 30 + Game.cursor) * 2] & 0xFF) << 8) | (Game.playerTable[(Game.teamIds[0] * 30 + Game.cursor) * 2 + 1] & 0xFF)) & 0xFFFF;
                        int offset;
                        if (Game.teamIds[0] == -1) {
                            offset = 3798 + 20 * (Game.freeAgentIds[Game.cursor] - 1);
                        } else {
                            offset = 3798 + 20 * (pokeId - 1);
                        }
                        Game.newPlayer[26] = (byte) ((((Game.resourceData[offset + 12] & 0xFF) >> 2) & 3));
                        Game.newPlayer[27] = (byte) ((((Game.resourceData[offset + 12] & 0xFF) >> 4) & 3));
                        Game.newPlayer[28] = (byte) ((((Game.resourceData[offset + 12] & 0xFF) >> 6) & 3));
                        Game.newPlayer[29] = (byte) (Game.computeRole(Game.cursor * 42));
                        // the copy starts with four fifths of each of the source's stats
                        Game.newPlayer[0] = (byte) ((((Game.playerStats[Game.cursor * 42 + 0]) * 4) / 5));
                        Game.newPlayer[1] = (byte) ((((Game.playerStats[Game.cursor * 42 + 1]) * 4) / 5));
                        Game.newPlayer[2] = (byte) ((((Game.playerStats[Game.cursor * 42 + 2]) * 4) / 5));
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
                        Game.newPlayerBackup = new byte[21];
                        System.arraycopy(Game.newPlayer, 0, Game.newPlayerBackup, 0, 21);
                        Game.newPlayerId = Game.nextPlayerId();
                        Game.newPlayer[24] = 16;
                        for (int k = 0; k < Game.upgradeCounters.length; k++) {
                            Game.upgradeCounters[k] = 0;
                        }
                        Screens.setStatus(368);
                    } else if (Rules.validateAction(1, Game.selectedIndex) && Game.competitionType != 9 || Game.competitionType == 9 && Teams.canBuyPlayer(Game.teamIds[0], Game.selectedIndex)) {
                        if (Rules.hasFreeSlot(0)) {
                            Game.transferPending = true;
                            if (Game.competitionType == 9) {
                                Game.transferFee = Teams.calcPowerScore(0, Game.selectedIndex) * 75 / 100;
                                Game.transferFeeBase = Game.transferFee;
                                if (Game.selectedIndex >= 11 || Game.teamIds[0] == -1) {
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
                                    Game.position = MatchState.sides[0].units[Game.selectedIndex].position;
                                    Game.positionLabel = Game.text(582 + MatchState.sides[0].units[Game.selectedIndex].position);
                                }
                                Game.sellerTeam = Game.teamIds[0];
                                int slot2 = Game.teamRosters[0][Game.selectedIndex] % Game.squadSizes[0];
                                Game.swapPlayerName = Game.playerNames[0][slot2];
                                Screens.setStatus(515);
                            } else if (Game.careerMode == 10) {
                                if (Game.editMode == 1) {
                                    Game.transferPending = false;
                                    Game.releaseCost = Teams.calcPowerScore(0, Game.cursor) / 2;
                                    if (Game.releaseCost * 10000 > Game.funds) {
                                        Game.popupText = Game.text(221);
                                        Game.selectedIndex = -1;
                                    } else if (Rules.validateAction(0, Game.cursor)) {
                                        Game.popupText = Game.text(103);
                                    }
                                } else if (Game.editMode == 0) {
                                    Game.bidAmount = (Teams.calcPowerScore(0, Game.selectedIndex) * 75 / 100);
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
                    saveSlotIndices();
                    if (Game.competitionType == 9) {
                        Game.playerTable = accessRecordStore(true, Game.playerTable, "ml_pt");
                        accessRecordStore(true, Game.formationTable, "ml_ft");
                        if (Game.careerMode == 8) {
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
                    setTypeByte(Game.tacticIndex[0], Game.teamIds[0]);
                    if (Game.competitionType == 11) {
                        accessRecordStore(true, Game.tacticsTable, new StringBuffer().append("db_tf_cl_sav").append(Game.competitionType).toString());
                    } else if (Game.careerMode == 10) {
                        Game.syncCareer(true);
                    } else if (Game.competitionType != 9) {
                        accessRecordStore(true, Game.tacticsTable, "db_tf");
                    }
                    if (Game.careerMode != 10) {
                        if (Game.careerMode == 8) {
                            transferGame(true, new StringBuffer().append("cl_sav").append(Game.competitionType).toString());
                        } else {
                            Teams.syncRecordStore(true, new StringBuffer().append("cl_sav").append(Game.competitionType).toString());
                        }
                    }
                    Game.tacticsChanged = false;
                }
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
                    UnitAi.loadFrame(MatchState.leftSide, Game.tacticIndex[0]);
                    Game.repaintNeeded = true;
                    Game.tacticsChanged = true;
                }
                break;
            default:
                break;
        }
        if (Game.isKeyPressed(16) || Game.isKeyPressed(1)) {
            Game.onCursorMoved();
        }
    }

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
        int limitIndex = Game.editMode - 3;
        if (Game.priorState == 13 && Game.careerMode == 7) {
            limitIndex = 3;
        }
        if (Game.careerMode == 10) {
            limitIndex = 3;
        }
        int unused = 0;
        int key = Game.keyCode;
        if (Game.rawKeyCode == -5 && key == 256) {
            key = 0;
        }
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
            if (keyIndex < 0 || keyIndex > 26 || Game.nameFull) {
                Game.lastKey = -1;
                return;
            }
            if (key != Game.lastKey) {
                Game.charCycle = 0;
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
                Game.lastKeyTime = Game.lastKeyTime - elapsed;
                Game.pendingKeys[0] = Game.lastKey;
            }
            Game.lastKey = key;
        } else {
            Rules.isTextWithinWidth(Game.nameBuffer.toString(), 2);
        }
    }

    // ------------------------------------------------------------------
    // State / teardown / init
    // ------------------------------------------------------------------

    public static void resetState(int mode) {
        if (mode == 0 || mode == 1) {
            GameState.dataBuffer = new byte[17580];
            GameState.keyIds = null;
            GameState.keyCodes = null;
            GameState.recordIds = null;
            GameState.cachedObject = null;
            GameState.cachedReady = false;
            ScreenRenderer.loadLevelData();
            GameState.entryFlags = new byte[292];
            for (int i = 0; i < GameState.entryFlags.length; i++)
                GameState.entryFlags[i] = -1;
        }
        if (mode == 0) {
            GameState.recordData = new byte[3504];
            GameState.recordMarks = new byte[876];
            GameState.recordTable = null;
            for (int i = 0; i < GameState.recordData.length; i++)
                GameState.recordData[i] = -1;
            for (int i = 0; i < GameState.recordMarks.length; i++)
                GameState.recordMarks[i] = -1;
        }
    }

    /** A restart: resetState(1), the buffers and key tables afresh and the records kept. */
    public static void resetState() {
        resetState(1);
    }

    // Each id pair in keyIds points at a 20-byte entry of resourceData (starting at 3798);
    // the first character of that entry's string becomes the digit stored in keyCodes.
    public static void buildDigitTable() {
        int n;
        if (GameState.keyIds != null) {
            GameState.keyCodes = new short[GameState.keyIds.length / 2];
            for (int i = 0; i < GameState.keyIds.length / 2; i++) {
                if (GameState.keyIds[2 * i] != -1 && GameState.keyIds[2 * i + 1] != -1) {
                    n = GameState.keyIds[2 * i];
                    n &= 0xFF;
                    n <<= 8;
                    int n2 = n;
                    n = GameState.keyIds[i * 2 + 1];
                    n2 = n2 + (n & 0xFF);
                    n = 3798 + 20 * (n2 - 1);
                    int nn = ScreenController.readShort(GameState.resourceData, n);
                    int n3 = nn & 65535;
                    nn = n + 2;
                    n = GameState.resourceData[nn];
                    int n4 = n & 255;
                    n = n4 >> 4;
                    int n5 = n;
                    int n6 = 3798 + 20 * (n2 - 1) + 5;
                    n = GameState.resourceData[n6];
                    n6 = n & 255;
                    if (n6 < 292) {
                        n = n3 + n5;
                        n3 = n4 & 15;
                        n5 = n3;
                        n3 = n;
                    }
                    String string = DealEngine.readString(n3, n5);
                    GameState.keyCodes[i] = (short)Character.digit(string.charAt(0), 10);
                }
            }
        } else
            GameState.keyCodes = null;
    }

    static void buildShortTable() {
        if (GameState.recordTable != null) {
            GameState.recordIds = new short[GameState.recordTable.length / 14];
            for (int i = 0; i < GameState.recordTable.length / 14; i++)
                GameState.recordIds[i] = (short)(65535 & ((GameState.recordTable[i * 14] & 255) << 8) + (GameState.recordTable[i * 14 + 1] & 255));
        } else
            GameState.recordIds = null;
    }

    static void startWorker() {
        if (GameState.worker != null)
            return;
        GameState.worker = new ChoiceChecks();
        ChoiceChecks.prepare(0, 0);
        GameState.worker.start();
    }

    /** The stage waiting (MatchState.nextStage) entered, with its message (Board.enterPhase). */
    static void advanceStage() {
        Board.enterPhase(MatchState.nextStage, MatchState.nextMsg);
    }

    public static void openScreen(int level2) {
        GameState.setScreen(level2, -1);
    }

    // ------------------------------------------------------------------
    // Digit string insertion
    // ------------------------------------------------------------------

    public static void insertCharCode(int encoded, int index) {
        char c = GameState.stringTables[0][index].charAt(0);
        int n;
        n = ScreenRenderer.searchShortsUpper(c, GameState.keyCodes);
        if (n == -1) {
            GameState.keyCodes = new short[1];
            GameState.keyCodes[0] = (short)(byte)(c & 255);
            GameState.keyIds = new byte[2];
            GameState.keyIds[0] = (byte)(encoded >> 8 & 255);
            GameState.keyIds[1] = (byte)(encoded & 255);
        } else {
            short[] sa = new short[GameState.keyCodes.length + 1];
            sa[n] = (short)(c & 65535);
            System.arraycopy(GameState.keyCodes, 0, sa, 0, n);
            if (n < GameState.keyCodes.length)
                System.arraycopy(GameState.keyCodes, n, sa, n + 1, GameState.keyCodes.length - n);
            GameState.keyCodes = sa;

            byte[] ba = new byte[GameState.keyIds.length + 2];
            ba[n * 2] = (byte)(encoded >> 8 & 255);
            ba[n * 2 + 1] = (byte)(encoded & 255);
            System.arraycopy(GameState.keyIds, 0, ba, 0, n * 2);
            if (n < GameState.keyCodes.length)
                System.arraycopy(GameState.keyIds, n * 2, ba, (n + 1) * 2,
                                 GameState.keyIds.length - n * 2);
            GameState.keyIds = ba;
        }
        // Number of pages of 11 entries
        GameState.keyPageCount = GameState.keyCodes.length / 11 + ((GameState.keyCodes.length % 11) == 0 ? 0 : 1);
    }

    // ------------------------------------------------------------------
    // Text drawing
    // ------------------------------------------------------------------

    public static void drawText(String str, int cursorPos, int x, int y, int fontIdx, int color, int align) {
        if (str == null)
            return;
        int len = str.length();
        int advX = x;

        int strWidth = ScreenRenderer.measureString(str, fontIdx);
        int fontH = GameState.fontHeights[fontIdx];
        int textH = GameState.fontHeights[fontIdx] - GameState.fontDescents[fontIdx];

        if ((align & 4) != 0)
            advX -= strWidth;
        else if ((align & 2) != 0)
            advX -= strWidth >> 1;

        if ((align & 8) != 0)
            y -= fontH;
        else if ((align & 16) != 0)
            y -= textH >> 1;

        GameState.graphics.setColor(0xFF7900);

        if (len == 0) {
            if (GameState.frameCount % 10 < 5)
                GameState.graphics.fillRect(advX, y, 2, 9);
        }

        for (int ci = 0; ci < len; ci++) {
            char ch = str.charAt(ci);
            int glyphIdx = ScreenRenderer.charToGlyph(ch);
            ResourceLoader ls = ResourceLoader.loaders[24 + fontIdx];
            GameState.graphics.setClip(0, 0, 320, 240);
            ls.tintColor = color;

            int glyphW;
            if (glyphIdx == -1)
                glyphW = 4 + GameState.fontSpacings[fontIdx];
            else
                glyphW = ScreenRenderer.getGlyphAdvance(ls, glyphIdx) + GameState.fontSpacings[fontIdx];

            if (ci == cursorPos && GameState.insertMode) {
                if (GameState.frameCount % 10 < 5)
                    GameState.graphics.fillRect(advX, y, 2, 9);
                advX += 3;
            }

            if (glyphIdx != -1 &&
                    (GameState.insertMode || GameState.frameCount % 10 < 5 || ci != cursorPos - 1))
                ls.drawFrame(GameState.graphics, glyphIdx, advX, y, 0, 0, 0);

            if (!GameState.insertMode && GameState.frameCount % 10 < 5 && ci == cursorPos - 1)
                GameState.graphics.fillRect(advX, y + 9, glyphW, 2);

            advX += glyphW + 1;

            if (cursorPos == len && ci == len - 1 && GameState.insertMode) {
                if (GameState.frameCount % 10 < 5)
                    GameState.graphics.fillRect(advX, y, 2, 9);
                advX += 3;
            }
        }
    }

    public static void cancelAction() {
        GameState.requestType = -1;
        if (GameState.gameMode == 2 && GameState.requestType == 13)
            return;
        ChoiceChecks.abort();
    }

    // ------------------------------------------------------------------
    // Slot swap
    // ------------------------------------------------------------------

    static void swapSlots(short slotA, short slotB) {
        short ts;
        int n;
        ts = GameState.teamAssignment[slotB];
        if (GameState.swapMode) {
            if (GameState.teamAssignment[slotB] == -1 && GameState.teamAssignment[slotA] == -1)
                return;
            GameState.teamAssignment[slotB] = GameState.teamAssignment[slotA];
            GameState.teamAssignment[slotA] = ts;
            if (GameState.teamAssignment[slotA] != -1)
                GameState.teamStats[slotA][0] = GameState.teamData[GameState.teamAssignment[slotA] * 7];
            if (GameState.playerTeam == slotA || GameState.playerTeam == slotB)
                GameState.playerTeam = ((GameState.playerTeam == slotA) ? slotB : slotA);
        } else {
            for (n = 0; n < GameState.teamCount; n++) {
                if (GameState.teamAssignment[n] == slotA) {
                    GameState.teamAssignment[n] = -1;
                    ts = 0;
                    if (n == GameState.playerTeam)
                        GameState.playerTeam = slotB;
                    if (GameState.teamAssignment[slotB] != -1)
                        GameState.assignedCount--;
                }
            }
            GameState.teamAssignment[slotB] = slotA;
            if (GameState.assignedCount == 0)
                GameState.playerTeam = slotB;
            if (ts == -1)
                GameState.assignedCount++;
        }
        if (GameState.teamAssignment[slotB] != -1)
            GameState.teamStats[slotB][0] = GameState.teamData[GameState.teamAssignment[slotB] * 7];
        GameState.selectedSlot = -1;
    }

    static void scoreCandidates() {
        int v = 0;
        if (GameState.tournamentType == 8) {
            int ratio = GameState.stageSizes[2 * GameState.stageIndex] / GameState.stageSizes[2 * GameState.stageIndex + 1];
            v = GameState.roundIndex - (ratio - 1) * 2 - 2;
        } else
            v = GameState.roundIndex;
        GameState.matchCount = 0;
        for (int i = 0; i < 64; i++)
            GameState.matchPairs[i] = -1;
        if (v < 3) {
            for (int p = 0; p < GameState.teamCount / 4; p++) {
                int d;
                d = DealEngine.applyPairMove(4 * p, 4 * p + v + 1);
                GameState.teamStats[4 * p][5 - d]++;
                GameState.teamStats[4 * p + v + 1][1 + d]++;
                if (d == 3)
                    GameState.teamStats[4 * p][1] += 3;
                else if (d == 2) {
                    GameState.teamStats[4 * p][1]++;
                    GameState.teamStats[4 * p + v + 1][1]++;
                } else
                    GameState.teamStats[4 * p + v + 1][1] += 3;

                d = DealEngine.applyPairMove(4 * p + (4 - v) / 2, 4 * p + 3 - v / 2);
                GameState.teamStats[4 * p + (4 - v) / 2][5 - d]++;
                GameState.teamStats[4 * p + 3 - v / 2][1 + d]++;
                if (d == 3)
                    GameState.teamStats[4 * p + (4 - v) / 2][1] += 3;
                else if (d == 2) {
                    GameState.teamStats[4 * p + (4 - v) / 2][1]++;
                    GameState.teamStats[4 * p + 3 - v / 2][1]++;
                } else
                    GameState.teamStats[4 * p + 3 - v / 2][1] += 3;
            }
            if ((v == 2 && GameState.formatType != 3) ||
                    (v == 0 && GameState.formatType == 3 && GameState.secondLeg)) {
                for (int p = 0; p < GameState.teamCount / 4; p++) {
                    byte[] vals = new byte[4];
                    short[] prods = new short[4];
                    for (int i = 0; i < 4; i++) {
                        vals[i] = GameState.teamStats[4 * p + i][1];
                        prods[i] = ScreenController.readShort(GameState.teamStats[4 * p + i], 5);
                    }
                    byte[] order = {0, 1, 2, 3};
                    for (int i = 0; i < 4; i++) {
                        for (int k = i + 1; k < 4; k++) {
                            if (vals[i] < vals[k] || (vals[i] == vals[k] && prods[i] < prods[k])) {
                                byte t = vals[i];
                                vals[i] = vals[k];
                                vals[k] = t;
                                t = order[i];
                                order[i] = order[k];
                                order[k] = t;
                                short s = prods[i];
                                prods[i] = prods[k];
                                prods[k] = s;
                            }
                        }
                    }
                    // On a full tie with second place, the player's team takes second place
                    if (4 * p <= GameState.playerTeam && GameState.playerTeam <= 4 * p + 3) {
                        if (order[3] + 4 * p == GameState.playerTeam) {
                            if (vals[3] == vals[1] && prods[3] == prods[1]) {
                                byte t = order[3];
                                order[3] = order[1];
                                order[1] = t;
                            }
                        } else if (order[2] + 4 * p == GameState.playerTeam) {
                            if (vals[2] == vals[1] && prods[2] == prods[1]) {
                                byte t = order[2];
                                order[2] = order[1];
                                order[1] = t;
                            }
                        }
                        if (order[0] + 4 * p == GameState.playerTeam || order[1] + 4 * p == GameState.playerTeam)
                            GameState.playerEliminated = false;
                        else
                            GameState.playerEliminated = true;
                    }
                    Game.bracket[2 * p + (GameState.bracketSide % 2) * 16] = (short)(4 * p + order[0]);
                    Game.bracket[2 * p + (GameState.bracketSide % 2) * 16 + 1] = (short)(4 * p + order[1]);
                }
                for (int p = 0; p < GameState.teamCount / 8; p++) {
                    short tmp = Game.bracket[2 * p + (GameState.bracketSide % 2) * 16 + 1];
                    Game.bracket[2 * p + (GameState.bracketSide % 2) * 16 + 1] =
                            Game.bracket[2 * p + (GameState.bracketSide % 2) * 16 + GameState.teamCount / 4 + 1];
                    Game.bracket[2 * p + (GameState.bracketSide % 2) * 16 + GameState.teamCount / 4 + 1] = tmp;
                }
            }
        } else if (v < 7) {
            GameState.playerEliminated = true;
            if (GameState.tournamentType == 8) {
                int l = v + 1;
                for (int p = 0; p < ScreenRenderer.powInt(2, 6 - l); p++) {
                    int d = DealEngine.applyPairMove(
                            Game.bracket[GameState.roundOffsets[l - 3] - 16 + 2 * p],
                            Game.bracket[GameState.roundOffsets[l - 3] - 16 + 2 * p + 1]);
                    if (d == 3) {
                        Game.bracket[GameState.roundOffsets[l - 2] - 16 + p] =
                                Game.bracket[GameState.roundOffsets[l - 3] - 16 + 2 * p];
                        if (Game.bracket[GameState.roundOffsets[l - 3] - 16 + 2 * p] == GameState.matchTeams[0])
                            GameState.playerEliminated = false;
                    } else {
                        Game.bracket[GameState.roundOffsets[l - 2] - 16 + p] =
                                Game.bracket[GameState.roundOffsets[l - 3] - 16 + 2 * p + 1];
                        if (Game.bracket[GameState.roundOffsets[l - 3] - 16 + 2 * p + 1] == GameState.matchTeams[0])
                            GameState.playerEliminated = false;
                    }
                }
            } else {
                for (int p = 0; p < ScreenRenderer.powInt(2, 6 - v); p++) {
                    int d = DealEngine.applyPairMove(
                            Game.bracket[GameState.roundOffsets[v - 3] + 2 * p],
                            Game.bracket[GameState.roundOffsets[v - 3] + 2 * p + 1]);
                    if (d == 3) {
                        Game.bracket[GameState.roundOffsets[v - 2] + p] =
                                Game.bracket[GameState.roundOffsets[v - 3] + 2 * p];
                        if (Game.bracket[GameState.roundOffsets[v - 3] + 2 * p] == GameState.matchTeams[0])
                            GameState.playerEliminated = false;
                    } else {
                        Game.bracket[GameState.roundOffsets[v - 2] + p] =
                                Game.bracket[GameState.roundOffsets[v - 3] + 2 * p + 1];
                        if (Game.bracket[GameState.roundOffsets[v - 3] + 2 * p + 1] == GameState.matchTeams[0])
                            GameState.playerEliminated = false;
                    }
                }
            }
        }
    }

    static void collectCandidates() {
        int v = 0;
        if (GameState.tournamentType == 8) {
            int ratio = GameState.stageSizes[2 * GameState.stageIndex] / GameState.stageSizes[2 * GameState.stageIndex + 1];
            v = GameState.roundIndex - (ratio - 1) * 2 - 2;
        } else
            v = GameState.roundIndex;
        GameState.matchCount = 0;
        for (int i = 0; i < 64; i++)
            GameState.matchPairs[i] = -1;
        if (v < 3) {
            for (int i = 0; i < GameState.teamCount >> 2; i++) {
                GameState.matchPairs[GameState.matchCount * 4] = (short)(i * 4);
                GameState.matchPairs[GameState.matchCount * 4 + 1] = (short)(i * 4 + v + 1);
                GameState.matchCount++;
                GameState.matchPairs[GameState.matchCount * 4] = (short)(i * 4 + (4 - v) / 2);
                GameState.matchPairs[GameState.matchCount * 4 + 1] = (short)(i * 4 + 3 - v / 2);
                GameState.matchCount++;
            }
            for (int i = 0; i < GameState.teamCount >> 1; i++) {
                if (GameState.matchPairs[i << 2] == GameState.matchTeams[0]) {
                    GameState.matchTeams[1] = GameState.matchPairs[(i << 2) + 1];
                    GameState.playerHome = !GameState.secondLeg;
                    break;
                }
                if (GameState.matchPairs[(i << 2) + 1] == GameState.matchTeams[0]) {
                    GameState.matchTeams[1] = GameState.matchPairs[i << 2];
                    GameState.playerHome = GameState.secondLeg;
                    break;
                }
            }
        } else if (v < 7) {
            if (GameState.tournamentType == 8) {
                int l = v + 1;
                for (int i = 0; i < ScreenRenderer.powInt(2, 6 - l); i++) {
                    GameState.matchPairs[GameState.matchCount * 4] =
                            Game.bracket[GameState.roundOffsets[l - 3] - 16 + 2 * i];
                    GameState.matchPairs[GameState.matchCount * 4 + 1] =
                            Game.bracket[GameState.roundOffsets[l - 3] - 16 + 2 * i + 1];
                    if (GameState.matchPairs[GameState.matchCount * 4] == GameState.matchTeams[0]) {
                        GameState.matchTeams[1] = GameState.matchPairs[GameState.matchCount * 4 + 1];
                        GameState.playerHome = !GameState.secondLeg;
                    } else if (GameState.matchPairs[GameState.matchCount * 4 + 1] == GameState.matchTeams[0]) {
                        GameState.matchTeams[1] = GameState.matchPairs[GameState.matchCount * 4];
                        GameState.playerHome = GameState.secondLeg;
                    }
                    GameState.matchCount++;
                }
            } else {
                for (int i = 0; i < ScreenRenderer.powInt(2, 6 - v); i++) {
                    GameState.matchPairs[GameState.matchCount * 4] = Game.bracket[GameState.roundOffsets[v - 3] + 2 * i];
                    GameState.matchPairs[GameState.matchCount * 4 + 1] =
                            Game.bracket[GameState.roundOffsets[v - 3] + 2 * i + 1];
                    if (GameState.matchPairs[GameState.matchCount * 4] == GameState.matchTeams[0]) {
                        GameState.matchTeams[1] = GameState.matchPairs[GameState.matchCount * 4 + 1];
                        GameState.playerHome = !GameState.secondLeg;
                    } else if (GameState.matchPairs[GameState.matchCount * 4 + 1] == GameState.matchTeams[0]) {
                        GameState.matchTeams[1] = GameState.matchPairs[GameState.matchCount * 4];
                        GameState.playerHome = GameState.secondLeg;
                    }
                    GameState.matchCount++;
                }
            }
        }
    }

    static void clearBoardState() {
        if (GameState.tournamentType != 8 ||
                GameState.roundIndex != (GameState.stageSizes[2 * GameState.stageIndex] / GameState.stageSizes[2 * GameState.stageIndex + 1] - 1) * 2 + 1)
            GameState.roundIndex = 0;

        for (int i = 0; i < GameState.teamStats.length; i++)
            for (int j = 0; j < 8; j++)
                GameState.teamStats[i][j] = 0;
        for (int i = 0; i < Game.bracket.length; i++)
            Game.bracket[i] = -1;

        if (GameState.tournamentType == 8) {
            for (int i = 0; i < GameState.cupSlots.length; i++)
                GameState.cupSlots[i] = -1;
            for (int i = 0; i < GameState.cupPairs.length; i++) {
                GameState.cupPairs[i / 2][i % 2] = -1;
            }
            GameState.cupDrawn = false;
            GameState.cupStarted = false;
            GameState.cupSelection = -1;
            GameState.secondLeg = false;
        }
    }

// Deal preparation, clearing of the working tables and building of the sorted move lists.
    static void prepareDeal(boolean restored, int slotCount) {
        int index = 2;
        if (!restored && slotCount == 32 && !GameState.fixedDeal) {
            for (int a = 0; a < slotCount; a++) {
                GameState.slots[a] = (short) a;
            }
            GameState.cursor = GameState.cursors[0] = GameState.tileGrid[GameState.levelRow][GameState.levelCol];
        } else if (!restored && slotCount == 32 && GameState.fixedDeal) {
            for (int a = 0; a < slotCount; a++) {
                GameState.slots[a] = GameState.fixedSlots[a];
            }
            for (int a = 0; a < GameState.slots.length; a++) {
                if (GameState.slots[a] == GameState.targetTiles[GameState.levelRow][GameState.levelCol]) {
                    GameState.cursors[0] = a;
                    GameState.cursor = a;
                }
            }
        } else if (!restored && slotCount == 56) {
            GameState.slots = new short[slotCount + 2];
            for (int a = 0; a < slotCount + 2; a++) {
                GameState.slots[a] = -1;
            }
            for (int a = 0; a < slotCount + 2; a++) {
                short v;
                if ((a + 1) / 8 != 1 && (a + 1) % 8 == 0) {
                    GameState.slots[a] = -1;
                } else {
                    if ((v = GameState.deckOrder[index]) == -1) {
                        a--;
                    } else {
                        GameState.slots[a] = v;
                    }
                    index++;
                    if (index >= 52) {
                        index -= 52;
                    }
                }
            }
            for (int a = 0; a < GameState.slots.length; a++) {
                if (GameState.slots[a] == GameState.tileGrid[GameState.levelRow][GameState.levelCol]) {
                    GameState.cursors[0] = a;
                    GameState.cursor = a;
                }
            }
            if (GameState.cursor == 56 || GameState.cursor == 57) {
                for (int a = 0; a < 7; a++) {
                    GameState.pairOrder[2 * a] = (short) ((a == 0 ? ScreenRenderer.randomRange(0, 7) : ScreenRenderer.randomRange(0, 6) + 8 * a));
                    GameState.pairOrder[2 * a + 1] = (short) ((a == 0 ? ScreenRenderer.randomRange(0, 7) : ScreenRenderer.randomRange(0, 6) + 8 * a));
                    if (GameState.pairOrder[2 * a] == GameState.pairOrder[2 * a + 1]) {
                        a--;
                    }
                }
                GameState.pairOrder[14] = 56;
                GameState.pairOrder[15] = 57;
                GameState.pairCount = 15;
                for (int a = 0; a < 4; a++) {
                    int tmp = GameState.pairOrder[a * 2];
                    GameState.pairOrder[a * 2] = GameState.pairOrder[a * 2 + 8 + 1];
                    GameState.pairOrder[a * 2 + 8 + 1] = (short) tmp;
                }
                for (int a = 0; a < GameState.tileStats.length; a++) {
                    for (int b = 0; b < 8; b++) {
                        GameState.tileStats[a][b] = 0;
                    }
                }
                for (int a = 0; a < GameState.markers.length; a++) {
                    GameState.markers[a] = -1;
                }
                for (int a = 0; a < 16; a++) {
                    if (GameState.slots[GameState.pairOrder[a]] == -1) {
                        GameState.tileStats[a][0] = -1;
                    } else {
                        GameState.tileStats[a][0] = GameState.tileValues[GameState.slots[GameState.pairOrder[a]]];
                    }
                }
            }
        } else if (GameState.mode == 5) {
            int xy = 0;
            for (int a = 0; a < slotCount; a++) {
                if (GameState.slots[a] == -1) {
                    int v = (int) GameState.tileGrid[xy % 32 / 8][GameState.gridStart + 8 * (xy / 32) + xy % 32 % 8];
                    while (true) {
                        boolean fail = false;
                        int b = 0;
                        while (true) {
                            if (b < slotCount) {
                                if (GameState.slots[b] == v || v == -1) {
                                    xy++;
                                    xy %= 64;
                                    v = (int) GameState.tileGrid[xy % 32 / 8][GameState.gridStart + 8 * (xy / 32) + xy % 32 % 8];
                                    fail = true;
                                    break;
                                }
                                b++;
                            } else {
                                break;
                            }
                        }
                        if (!fail) {
                            GameState.slots[a] = (short) v;
                            break;
                        }
                    }
                }
            }
        } else {
            for (int a = 0; a < (slotCount == 56 ? slotCount + 2 : slotCount); a++) {
                if (GameState.slots[a] == -1) {
                    if (slotCount != 56 || (a + 1) / 8 == 1 || (a + 1) % 8 != 0) {
                        int xy = 0;
                        for (int b = GameState.gridStart; b < GameState.gridEnd; b++) {
                            for (int c = 0; c < 4; c++) {
                                if (GameState.tileGrid[c][b] != -1) {
                                    xy++;
                                }
                            }
                        }
                        if (GameState.mode > 5) {
                            xy += 8;
                        }
                        xy = ScreenRenderer.randomRange(0, xy - 1);
                        int z = (int) GameState.tileGrid[xy / (GameState.gridEnd - GameState.gridStart + 1)][GameState.gridStart + xy % (GameState.gridEnd - GameState.gridStart + 1)];
                        boolean fail;
                        do {
                            fail = false;
                            int b = 0;
                            while (true) {
                                if (b < (slotCount == 56 ? slotCount + 2 : slotCount)) {
                                    if (GameState.slots[b] == z || z == -1) {
                                        xy++;
                                        xy %= GameState.gridEnd - GameState.gridStart + 1 << 2;
                                        z = (int) GameState.tileGrid[xy / (GameState.gridEnd - GameState.gridStart + 1)][GameState.gridStart + xy % (GameState.gridEnd - GameState.gridStart + 1)];
                                        fail = true;
                                        break;
                                    }
                                    b++;
                                } else {
                                    break;
                                }
                            }
                        } while (fail);
                        GameState.slots[a] = (short) z;
                    } else {
                        GameState.slots[a] = -1;
                    }
                }
            }
            if (GameState.prevMode == 0 && !GameState.autoSetup) {
                if (GameState.mode > 5) {
                    int r;
                    r = ScreenRenderer.randomRange(0, slotCount + 1);
                    while (r / 8 != 0 && r % 8 == 7) {
                        r = ScreenRenderer.randomRange(0, slotCount + 1);
                    }
                    GameState.cursor = r;

                } else {
                    GameState.cursor = ScreenRenderer.randomRange(0, slotCount - 1);
                }
            }
            if (GameState.cursor == 56 || GameState.cursor == 57) {
                for (int a = 0; a < 7; a++) {
                    GameState.pairOrder[2 * a] = (short) ((a == 0 ? ScreenRenderer.randomRange(0, 7) : ScreenRenderer.randomRange(0, 6) + 8 * a));
                    GameState.pairOrder[2 * a + 1] = (short) ((a == 0 ? ScreenRenderer.randomRange(0, 7) : ScreenRenderer.randomRange(0, 6) + 8 * a));
                    if (GameState.pairOrder[2 * a] == GameState.pairOrder[2 * a + 1]) {
                        a--;
                    }
                }
                GameState.pairOrder[14] = 56;
                GameState.pairOrder[15] = 57;
                GameState.pairCount = 15;
                for (int a = 0; a < 4; a++) {
                    int tmp = GameState.pairOrder[a * 2];
                    GameState.pairOrder[a * 2] = GameState.pairOrder[a * 2 + 8 + 1];
                    GameState.pairOrder[a * 2 + 8 + 1] = (short) tmp;
                }
                for (int a = 0; a < GameState.tileStats.length; a++) {
                    for (int b = 0; b < 8; b++) {
                        GameState.tileStats[a][b] = 0;
                    }
                }
                for (int a = 0; a < GameState.markers.length; a++) {
                    GameState.markers[a] = -1;
                }
                for (int a = 0; a < 16; a++) {
                    if (GameState.slots[GameState.pairOrder[a]] == -1) {
                        GameState.tileStats[a][0] = -1;
                    } else {
                        GameState.tileStats[a][0] = GameState.tileValues[GameState.slots[GameState.pairOrder[a]]];
                    }
                }
            }
        }
        if (!(GameState.cursor == 56 || GameState.cursor == 57)) {
            setupLevelTables();
        }
        initWorkTables();
        GameState.prevMode = GameState.slotCount;
    }

    /**
     * The deal's tables for its slots: each slot's row of tileStats holds its tile's value (-1
     * for an empty slot) and zeroes, and no slot is marked.
     */
    static void setupLevelTables() {
        for (int a = 0; a < GameState.tileStats.length && a < GameState.slots.length; a++) {
            for (int b = 0; b < 8; b++)
                GameState.tileStats[a][b] = 0;
            GameState.tileStats[a][0] = GameState.slots[a] == -1 ? -1 : GameState.tileValues[GameState.slots[a]];
        }
        for (int a = 0; a < GameState.markers.length; a++)
            GameState.markers[a] = -1;
    }

    /**
     * The deal's work tables, made on the first deal with five rows a slot wide (bonus rows at
     * least 11) and four extras, then cleared (clearTables).
     */
    static void initWorkTables() {
        if (GameState.baseA == null) {
            int width = Math.max(11, GameState.slots.length);
            GameState.baseA = new short[5][width];
            GameState.baseB = new short[5][width];
            GameState.bonusTable = new short[5][width];
            GameState.randomOffsets = new byte[5][width];
            GameState.pairFlags = new int[5][2];
            GameState.counterA = new int[width];
            GameState.counterB = new int[width];
            GameState.counterC = new int[width];
            GameState.extras = new short[4];
        }
        clearTables();
    }

    public static void clearTables() {
        for (int a = 0; a < 5; a++) {
            for (int b = 0; b < GameState.baseA[a].length; b++) {
                GameState.baseA[a][b] = 0;
            }
            for (int b = 0; b < GameState.baseB[a].length; b++) {
                GameState.baseB[a][b] = 0;
            }
            for (int b = 0; b < GameState.bonusTable[a].length; b++) {
                GameState.bonusTable[a][b] = 0;
            }
            for (int b = 0; b < GameState.randomOffsets[a].length; b++) {
                GameState.randomOffsets[a][b] = 0;
            }
            GameState.pairFlags[a][0] = 0;
            GameState.pairFlags[a][1] = 0;
        }
        for (int a = 0; a < GameState.counterA.length; a++) {
            GameState.counterA[a] = 0;
        }
        for (int a = 0; a < GameState.counterB.length; a++) {
            GameState.counterB[a] = 0;
        }
        for (int a = 0; a < GameState.counterC.length; a++) {
            GameState.counterC[a] = 0;
        }
        GameState.extras[0] = GameState.extras[1] = GameState.extras[2] = GameState.extras[3] = 0;
    }

    static void buildMoveList() {
        int z;
        int max;
        int aa;
        if (GameState.autoSetup) {
            if (GameState.unlockedCount() >= 21) {
                max = 21;
            } else {
                max = GameState.unlockedCount();
            }
        } else {
            max = 30;
        }
        if (GameState.mode <= 3) {
            aa = GameState.slotCount;
            z = aa;
        } else if (GameState.mode < 5) {
            aa = GameState.slotCount >> 1;
            z = aa;
        } else if (GameState.mode == 5) {
            aa = GameState.rowLimits[GameState.rowIndex];
            z = aa;
        } else if (GameState.mode == 9 || GameState.mode == 10) {
            z = 0;
            if (GameState.variantA) {
                if (GameState.variantAWide) {
                    z = 20;
                } else {
                    z = 12;
                }
            } else if (GameState.variantB) {
                aa = 32;
                z = aa;
            } else if (GameState.variantC) {
                aa = 32;
                z = aa;
            } else if (GameState.variantD) {
                aa = 32;
                z = aa;
            }
        } else if (GameState.mode == 11) {
            if (GameState.wideFlag) {
                aa = 32;
            } else {
                aa = GameState.zoneData[2 * GameState.zoneIndex];
            }
            z = aa;
        } else if (GameState.pairCount > 14) {
            aa = 16;
            z = aa;
        } else {
            aa = GameState.slotCount;
            z = aa;
        }
        int cols = 0;
        if (GameState.mode > 3 && GameState.mode < 6) {
            cols = z;
        }
        if (GameState.mode == 9 || GameState.mode == 10) {
            cols = 20;
        }
        int xy = GameState.cursor;
        if (GameState.pairCount > 14 && GameState.variant == 4) {
            for (int a = 0; a < 16; a++) {
                if (GameState.pairOrder[a] == GameState.cursor) {
                    xy = a;
                }
            }
        }
        boolean flag2 = true;
        if (cols != 0) {
            if (GameState.mode == 9 || GameState.mode == 10 || GameState.mode == 11) {
                GameState.rowSelect = 0;
                flag2 = true;
            } else if (GameState.mode == 5 || GameState.mode == 9 || GameState.mode == 10) {
                flag2 = true;
            } else {
                xy = GameState.cursor % cols;
                flag2 = GameState.rowSelect == GameState.cursor / cols;
            }
        }
        int[] nn = new int[3];
        nn[0] = (z << 1) + (flag2 ? max - 2 : 0);
        nn[1] = z + (flag2 ? max - 1 : 0);
        nn[2] = 10 + (flag2 ? 11 : 0);
        if (GameState.variant == 7) {
            nn[2] = nn[2] + 1;
        }
        GameState.moveList = new short[3][][];
        GameState.moveList[0] = new short[nn[0]][2];
        GameState.moveList[1] = new short[nn[1]][2];
        GameState.moveList[2] = new short[nn[2]][2];
        if (GameState.pairCount == 15 && GameState.mode > 5 && GameState.mode < 9) {
            for (byte b = 0; b < max; b = (byte) (b + 1)) {
                GameState.baseA[0][b] = 0;
                GameState.baseA[0][b] = 0;
            }
            for (byte b = 0; b < 11; b = (byte) (b + 1)) {
                GameState.bonusTable[0][b] = 0;
            }
        }
        // Each entry is {score, id}; the high byte of the id holds the slot it belongs to.
        for (int a = 0; a < nn[0]; a++) {
            if (a >> 1 >= xy && flag2) {
                if (a >> 1 >= xy && a < (z << 1) - 2) {
                    if (a % 2 == 0) {
                        GameState.moveList[0][a][0] = (short) ((GameState.tileStats[GameState.rowSelect * cols + (a + 2 >> 1)][7] / 3) + (GameState.tileStats[GameState.rowSelect * cols + (a + 2 >> 1)][7] % 3));
                        GameState.moveList[0][a][1] = 10;
                    } else {
                        GameState.moveList[0][a][0] = (short) (GameState.tileStats[GameState.rowSelect * cols + (a + 2 >> 1)][7] / 3);
                        GameState.moveList[0][a][1] = 9;
                    }
                    short[] sArr = GameState.moveList[0][a];
                    sArr[1] = (short) (sArr[1] | ((a + 2 >> 1) << 8));
                } else if (a >= (z << 1) - 2) {
                    GameState.moveList[0][a][1] = (short) (a - ((z << 1) - 2));
                    short[] sArr2 = GameState.moveList[0][a];
                    sArr2[1] = (short) (sArr2[1] | (xy << 8));
                    if (GameState.variant == 6 || GameState.variant == 7) {
                        if (GameState.variantA) {
                            GameState.moveList[0][a][0] = GameState.baseA[1][a - (z << 1) + 2];
                        } else if (GameState.variantB) {
                            GameState.moveList[0][a][0] = GameState.baseA[2][a - (z << 1) + 2];
                        } else if (GameState.variantC) {
                            GameState.moveList[0][a][0] = GameState.baseA[3][a - (z << 1) + 2];
                        } else if (GameState.variantD) {
                            GameState.moveList[0][a][0] = GameState.baseA[4][a - (z << 1) + 2];
                        }
                    } else {
                        GameState.moveList[0][a][0] = GameState.baseA[0][a - (z << 1) + 2];
                    }
                }
            } else {
                if (a % 2 == 0) {
                    GameState.moveList[0][a][0] = (short) ((GameState.tileStats[GameState.rowSelect * cols + (a >> 1)][7] / 3) + (GameState.tileStats[GameState.rowSelect * cols + (a >> 1)][7] % 3));
                    GameState.moveList[0][a][1] = 10;
                } else {
                    GameState.moveList[0][a][0] = (short) (GameState.tileStats[GameState.rowSelect * cols + (a >> 1)][7] / 3);
                    GameState.moveList[0][a][1] = 9;
                }
                short[] sArr3 = GameState.moveList[0][a];
                sArr3[1] = (short) (sArr3[1] | ((a >> 1) << 8));
            }
        }
        for (byte b2 = 0; b2 < nn[1]; b2 = (byte) (b2 + 1)) {
            if (b2 >= xy && flag2) {
                if (b2 >= xy && b2 < z - 1) {
                    if (GameState.pairCount < 15 && (b2 + 1) / 8 != 0 && (b2 + 1) % 8 == 7 && GameState.mode > 5) {
                    } else {
                        GameState.moveList[1][b2][1] = (short) ScreenRenderer.findSlot(b2 + 1);
                        short[] sArr4 = GameState.moveList[1][b2];
                        sArr4[1] = (short) (sArr4[1] | ((b2 + 1) << 8));
                        GameState.moveList[1][b2][0] = (short) ((GameState.moveList[0][b2 + 1 << 1][0] / 2) + (GameState.moveList[0][b2 + 1 << 1][0] % 2));
                    }
                } else if (b2 >= z - 1) {
                    GameState.moveList[1][b2][1] = (short) (b2 - (z - 1));
                    short[] sArr5 = GameState.moveList[1][b2];
                    sArr5[1] = (short) (sArr5[1] | (xy << 8));
                    if (GameState.variant == 6 || GameState.variant == 7) {
                        if (GameState.variantA) {
                            GameState.moveList[1][b2][0] = GameState.baseB[1][b2 - (z - 1)];
                        } else if (GameState.variantB) {
                            GameState.moveList[1][b2][0] = GameState.baseB[2][b2 - (z - 1)];
                        } else if (GameState.variantC) {
                            GameState.moveList[1][b2][0] = GameState.baseB[3][b2 - (z - 1)];
                        } else if (GameState.variantD) {
                            GameState.moveList[1][b2][0] = GameState.baseB[4][b2 - (z - 1)];
                        }
                    } else {
                        GameState.moveList[1][b2][0] = GameState.baseB[0][b2 - (z - 1)];
                    }
                }
            } else if (GameState.pairCount < 15 && b2 / 8 != 0 && b2 % 8 == 7 && GameState.mode > 5) {
            } else {
                GameState.moveList[1][b2][1] = (short) ScreenRenderer.findSlot(b2);
                short[] sArr6 = GameState.moveList[1][b2];
                sArr6[1] = (short) (sArr6[1] | (b2 << 8));
                GameState.moveList[1][b2][0] = (short) ((GameState.moveList[0][b2 << 1][0] / 2) + (GameState.moveList[0][b2 << 1][0] % 2));
            }
        }
        for (int b3 = 0; b3 < 3; b3++) {
            if (b3 == 2) {
                int aa2 = 0;
                if (GameState.pairCount == 16 && GameState.mode > 5 && GameState.mode < 9) {
                    for (byte b4 = 0; b4 < 10; b4 = (byte) (b4 + 1)) {
                        GameState.randomOffsets[0][b4] = (byte) (ScreenRenderer.randomRange(-1, 1) * 100);
                    }
                }
                for (byte b5 = 0; b5 < nn[2]; b5 = (byte) (b5 + 1)) {
                    if (b5 < 10) {
                        if (GameState.variant == 6 || GameState.variant == 7) {
                            if (GameState.variantA && GameState.pairCount > 3) {
                                GameState.moveList[2][b5][0] = (short) (GameState.randomOffsets[1][b5] + 800);
                            } else if (GameState.variantB && GameState.pairCount > 6) {
                                GameState.moveList[2][b5][0] = (short) (GameState.randomOffsets[2][b5] + 800);
                            } else if (GameState.variantC && GameState.pairCount > 16) {
                                GameState.moveList[2][b5][0] = (short) (GameState.randomOffsets[3][b5] + 800);
                            } else if (GameState.variantD && GameState.pairCount > 95) {
                                GameState.moveList[2][b5][0] = (short) (GameState.randomOffsets[4][b5] + 800);
                            } else {
                                GameState.moveList[2][b5][0] = 0;
                            }
                        } else if (GameState.variant != 8 || GameState.pairCount > 0 && GameState.pairCount != ((GameState.zoneData[2 * GameState.zoneIndex] / GameState.zoneData[(2 * GameState.zoneIndex) + 1]) - 1) * 2 + 1) {
                            GameState.moveList[2][b5][0] = (short) (GameState.randomOffsets[0][b5] + 800);
                        }
                        if (b5 == 5) {
                            aa2 = 0;
                        }
                        while ((GameState.moveList[b5 < 5 ? 0 : 1][aa2][1] & 65280) >> 8 == xy) {
                            aa2++;
                        }
                        GameState.moveList[2][b5][1] = GameState.moveList[b5 < 5 ? 0 : 1][aa2][1];
                        aa2++;
                    } else if (b5 < 21) {
                        GameState.moveList[2][b5][1] = (short) (b5 - 10);
                        short[] sArr7 = GameState.moveList[2][b5];
                        sArr7[1] = (short) (sArr7[1] | (xy << 8));
                        if (GameState.variant == 6 || GameState.variant == 7) {
                            if (GameState.variantA) {
                                GameState.moveList[2][b5][0] = GameState.bonusTable[1][b5 - 10];
                            } else if (GameState.variantB) {
                                GameState.moveList[2][b5][0] = GameState.bonusTable[2][b5 - 10];
                            } else if (GameState.variantC) {
                                GameState.moveList[2][b5][0] = GameState.bonusTable[3][b5 - 10];
                            } else if (GameState.variantD) {
                                GameState.moveList[2][b5][0] = GameState.bonusTable[4][b5 - 10];
                            }
                        } else {
                            GameState.moveList[2][b5][0] = GameState.bonusTable[0][b5 - 10];
                        }
                    } else if (GameState.variant == 7) {
                        GameState.moveList[2][b5][1] = (short) GameState.itemIds[31];
                        short[] sArr8 = GameState.moveList[2][b5];
                        sArr8[1] = (short) (sArr8[1] | (xy << 8));
                        if (GameState.variantA) {
                            GameState.moveList[2][b5][0] = GameState.extras[0];
                        } else if (GameState.variantB) {
                            GameState.moveList[2][b5][0] = GameState.extras[1];
                        } else if (GameState.variantC) {
                            GameState.moveList[2][b5][0] = GameState.extras[2];
                        } else if (GameState.variantD) {
                            GameState.moveList[2][b5][0] = GameState.extras[3];
                        }
                    }
                }
            }
            for (int b6 = 0; b6 < nn[b3]; b6++) {
                for (int ib = b6 + 1; ib < nn[b3]; ib++) {
                    if (GameState.moveList[b3][b6][0] < GameState.moveList[b3][ib][0]) {
                        short[] _ss = GameState.moveList[b3][b6];
                        GameState.moveList[b3][b6] = GameState.moveList[b3][ib];
                        GameState.moveList[b3][ib] = _ss;
                    }
                }
            }
        }
    }
    protected static void drawEntryList()
    {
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
            int rowY = 75 + (row * 24);

            GameState.drawBox(15, rowY - 10, 290, 21, 16777215, true, 13684944);

            int entrySlot = (GameState.recordTables[GameState.recordCategory - 1][row + GameState.scrollOffset][1] & 0xff00) >> 8;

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
                scoreText = "" + GameState.recordTables[GameState.recordCategory - 1][row + GameState.scrollOffset][0] / 100 + GameState.getText(1014) + ((fraction / 10 == 0) ? "0" : "") + fraction;
            }

            GameState.drawText(GameState.graphics, scoreText, 267, rowY, 2, 18, 0);
        }
    }

    static void drawSortedTable()
    {
        GameState.listEmpty = false;
        int entryCount = 0;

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

        byte[] order = new byte[entryCount];

        for (int index = 0; index < entryCount; index++)
        {
            order[index] = (byte)index;
        }

        byte[] points = new byte[entryCount];
        short[] tiebreaks = new short[entryCount];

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

        if ((GameState.round > 0) && ((GameState.round != 15) || (GameState.mode != 4)))
        {
            GameState.softKeyLayout = 741;
        }

        if (!GameState.compactView)
        {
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
            GameState.graphics.drawRect(21, 79, 267, 21 * (2 - GameState.scrollOffset));
        }

        if (GameState.mode != 8)
        {
            GameState.graphics.setColor(Integer.MAX_VALUE);
            GameState.graphics.fillRect(-1, 72, 322, 143);
            GameState.drawDivider(160, 143, 126, 3);

            for (int row = 0; row < (entryCount < 4 ? entryCount : 4); row++)
            {
                int rowY = 100 + (row * 21);

                if (GameState.mode == 1)
                {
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

        for (int row = 0; row < (entryCount < 4 ? entryCount : 4); row++)
        {
            if (GameState.characterIds[(GameState.groupIndex * entryCount) + order[row]] != -3)
            {
                int rowY = 100 + (shown * 21);
                GameState.drawBox(6, rowY, 309, 20, 16777215, true, 13684944);

                if (((GameState.round > 14) && (GameState.eventType >= 6) && (GameState.eventType != 9) && (GameState.eventType != 10)) || (((GameState.groupIndex * entryCount) + order[row + GameState.scrollOffset] == GameState.selectedEntry) && (GameState.frameCounter % 10 >= 5)))
                {
                    if ((GameState.round > 14) && (GameState.eventType != 9) && (GameState.eventType != 10) && (GameState.eventType >= 6) && ((GameState.seedOrder[(GameState.groupIndex * entryCount) + order[row]] != GameState.selectedEntry) || (GameState.frameCounter % 10 < 5)))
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

        int top = 120 - 20 * layout - 8 - (8 / (1 + layout) - 1) * (19 + layout * 19) / 2 - 7 + 12;

        for (int pair = 0; pair < (8 / (1 + layout)); pair++)
        {
            int rowY = top + ((layout == 1) ? 17 : 7) + (pair * (19 + (layout * 19)));
            int leftX = 74 + (layout * 10);

            GameState.graphics.setClip(0, 0, 320, 240);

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
            if (((GameState.bracketType != 1) && (GameState.mode != 8)) || (level != 4))
            {
                for (int branch = 0; branch < (2 << level - 1); branch++)
                {
                    int tickDirection = (branch % 4 <= 1) ? 1 : -1;
                    int side = branch % 2;
                    int sideSign = side * 2 - 1;
                    int slotOffset = (4 - level) * (10 - 2 * (4 - level)) * 2;
                    int parentOffset = 16 + (4 - level) * (10 - 2 * (4 - level));

                    if (GameState.mode == 8)
                    {
                        slotOffset = (level == 3) ? 0 : 8;
                        parentOffset = (4 - level) * (10 - 2 * (4 - level));
                    }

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
                    int lineY = span * 19 * 10 / 18 / 10;
                    int parentLineY = parentSpan * 19 * 10 / 18 / 10;

                    if ((GameState.mode == 6) && (GameState.playerIds[0] == -1) && (branch == 1) && (level == 1) && (GameState.round > 90))
                    {
                        GameState.graphics.setColor(4473924);
                    }

                    for (int thickness = 0; thickness < 2; thickness++)
                    {
                        GameState.graphics.drawLine(74 + 170 * side - 35 * sideSign - 10 * (4 - level) * sideSign + 1 * sideSign + 40 - 40, top + 16 + 0 + lineY + thickness * tickDirection, 74 + 170 * side - 35 * sideSign - 10 * (4 - level + 1) * sideSign + 40 - 40, top + 16 + 0 + lineY + thickness * tickDirection);
                    }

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

    static void syncLockInfo(boolean p_iscommit) {

        byte[] data = new byte[21];

        try {
            GameState.recordStore = RecordStore.openRecordStore("lockinfo", true);
            if (p_iscommit) { //commit
                for (int i = 0; i < 21; i++) {
                    if ((GameState.lockMask & (1 << i)) != 0) {
                        data[i] = (byte) 1;
                    } else {
                        data[i] = (byte) 0;
                    }
                }
                GameState.recordStore.setRecord(1, data, 0, data.length);
            } else { //init
                if (GameState.recordStore.getNumRecords() > 0) {
                    GameState.recordStore.getRecord(1, data, 0);
                    GameState.lockMask = 0;
                    for (int i = 0; i < 21; i++) {
                        if (data[i] == 1) {
                            GameState.lockMask |= (1 << i);
                        }
                    }
                } else {
                    for (int i = 0; i < 21; i++) {
                        if ((GameState.lockMask & (1 << i)) != 0) {
                            data[i] = (byte) 1;
                        } else {
                            data[i] = (byte) 0;
                        }
                    }
                    GameState.recordStore.addRecord(data, 0, data.length);
                }
            }
        } catch (Exception e) {
        } finally {
            try {
                GameState.recordStore.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    private static void packState() {

        int numRoster = 32;
        if (GameState.cupMode >= 5 && GameState.cupMode < 8) {
            numRoster = 58;
        }
        if (GameState.cupType == 8) {
            numRoster = 58;
        }

        GameState.saveBuffer[0] = (byte) GameState.currentRound;
        GameState.saveBuffer[1] = (byte) GameState.playerTeam;
        GameState.saveBuffer[2] = (byte) GameState.teamCount;

        int seat = 0;
        int soundsConfig = 0;
        for (int i = 0; i < OptionFlags.flags.length; i++) {
            soundsConfig |= (OptionFlags.flags[i] ? (1 << i) : 0);
        }
        GameState.saveBuffer[3] = (byte) (soundsConfig & 0x000000FF);
        GameState.saveBuffer[4] = (byte) ((soundsConfig >> 8) & 0x000000FF);
        GameState.saveBuffer[5] = (byte) ((soundsConfig >> 16) & 0x0000001F);

        seat = 6;

        if (GameState.customCup) {
            GameState.saveBuffer[seat] = (byte) (((GameState.cupMode << 4) & 0x000000F0) + (GameState.cupLevel & 0x0F));
            seat++;
        }

        //roster
        for (int i = 0; i < numRoster; i++) {
            System.arraycopy(GameState.teamStats[i], 0, GameState.saveBuffer, seat + i * 8, 8);
        }
        //players
        seat += numRoster * 8;
        for (int i = 0; i < 32; i++) {
            GameState.saveBuffer[seat + i * 2] = (byte) (GameState.players[i] & 0x00FF);
            GameState.saveBuffer[seat + i * 2 + 1] = (byte) ((GameState.players[i] & 0xFF00) >> 8);
        }
        seat += 64;
        //gt
        GameState.saveBuffer[seat++] = (byte) GameState.gameTimeIndex;
        GameState.saveBuffer[seat++] = (byte) GameState.timeSetting;
        //ct
        for (int i = 0; i < numRoster; i++) {
            GameState.saveBuffer[seat + i * 2] = (byte) (GameState.teamTimes[i] & 0x00FF);
            GameState.saveBuffer[seat + i * 2 + 1] = (byte) ((GameState.teamTimes[i] & 0xFF00) >> 8);
        }
        seat += numRoster * 2;
        //transfer, r1, r2, exhib, arena
        GameState.saveBuffer[seat++] = (byte) (GameState.transfer ? 1 : 0);
        GameState.saveBuffer[seat++] = GameState.ruleOne;
        GameState.saveBuffer[seat++] = (byte) (GameState.ruleTwo ? 1 : 0);
        GameState.saveBuffer[seat++] = (byte) GameState.exhibition;
        GameState.saveBuffer[seat++] = (byte) GameState.arena;
        //NT, NR, BO
        for (int i = 0; i < 10; i++) {
            GameState.saveBuffer[seat + i] = GameState.calendar[0][i];
        }
        seat += 10;

        for (int i = 0; i < 16; i++) {
            GameState.saveBuffer[seat + 2 * i] = (byte) (GameState.statsNT[0][i] & 0x00FF);
            GameState.saveBuffer[seat + 2 * i + 1] = (byte) ((GameState.statsNT[0][i] & 0xFF00) >> 8);
        }
        seat += 32;
        for (int i = 0; i < 16; i++) {
            GameState.saveBuffer[seat + 2 * i] = (byte) (GameState.statsNR[0][i] & 0x00FF);
            GameState.saveBuffer[seat + 2 * i + 1] = (byte) ((GameState.statsNR[0][i] & 0xFF00) >> 8);
        }
        seat += 32;
        for (int i = 0; i < 11; i++) {
            GameState.saveBuffer[seat + 2 * i] = (byte) (GameState.statsBO[0][i] & 0x00FF);
            GameState.saveBuffer[seat + 2 * i + 1] = (byte) ((GameState.statsBO[0][i] & 0xFF00) >> 8);
        }
        seat += 22;

        if (GameState.cupMode == 11) {
            GameState.saveBuffer[seat++] = (byte) GameState.wonderLevel;
            GameState.saveBuffer[seat++] = (byte) (GameState.wonderHard ? 1 : 0);
            GameState.saveBuffer[seat++] = (byte) (GameState.wonderTimed ? 1 : 0);
            System.arraycopy(GameState.wonderBoard, 0, GameState.saveBuffer, seat, GameState.wonderBoard.length);
            seat = 7 + 762 + GameState.wonderBoard.length;
            if (GameState.wonderSelection != -1) {
                GameState.saveBuffer[seat++] = (byte) GameState.wonderSelection;
            } else {
                GameState.saveBuffer[seat++] = 99;
            }
            for (int i = 0; i < GameState.wonderDone.length; i++) {
                GameState.saveBuffer[seat++] = (byte) (GameState.wonderDone[i] ? 1 : 0);
            }
            if (GameState.hintActive) {
                GameState.saveBuffer[seat++] = 0x01;
                for (int i = 0; i < GameState.hintCells.length; i++) {
                    GameState.saveBuffer[seat++] = (byte) GameState.hintCells[i];
                }
            } else {
                GameState.saveBuffer[seat++] = 0x00;
                for (int i = 0; i < GameState.hintCells.length; i++) {
                    GameState.saveBuffer[seat++] = 0x00;
                }
            }
            if (GameState.hintBoardActive) {
                GameState.saveBuffer[seat++] = 0x01;
                for (int i = 0; i < 8; i++) {
                    GameState.saveBuffer[seat++] = (byte) GameState.hintPairs[i / 2][i % 2];
                }
            } else {
                GameState.saveBuffer[seat++] = 0x00;
                for (int i = 0; i < 8; i++) {
                    GameState.saveBuffer[seat++] = 0x00;
                }
            }
            if (GameState.hintBoardActive && GameState.ruleTwo) {
                GameState.saveBuffer[seat++] = 0x01;
                for (int i = 0; i < 32; i++) {
                    GameState.saveBuffer[seat++] = (byte) GameState.hintScores[i];
                }
            } else {
                GameState.saveBuffer[seat++] = 0x00;
                for (int i = 0; i < 32; i++) {
                    GameState.saveBuffer[seat++] = 0x00;
                }
            }
        }

        if (GameState.cupMode > 5 && GameState.cupMode != 11) {
            for (int i = 0; i < 16; i++) {
                GameState.saveBuffer[seat + i] = (byte) (GameState.cupResults[i]);
            }
        }
    }

    private static void unpackState() {
        GameState.currentRound = GameState.saveBuffer[0];
        GameState.matchTeams[0] = GameState.playerTeam = GameState.saveBuffer[1];

        GameState.teamCount = GameState.saveBuffer[2];

        int numRoster = 32;
        if (GameState.cupMode >= 5 && GameState.cupMode < 8) {
            numRoster = 58;
        }
        if (GameState.cupType == 8) {
            numRoster = 58;
        }

        int seat = 0;
        int soundsConfig = (((int) (GameState.saveBuffer[5] << 16)) & 0x001F0000) | (((int) (GameState.saveBuffer[4] << 8)) & 0x0000FF00) | ((GameState.saveBuffer[3]) & 0x000000FF);

        seat = 6;
        for (int i = 0; i < OptionFlags.flags.length; i++) {
            OptionFlags.flags[i] = ((soundsConfig & (1 << i)) != 0);
        }
        if (GameState.customCup) {
            GameState.savedCupMode = (GameState.saveBuffer[seat] >> 4) & 0x0F;
            GameState.savedCupLevel = (GameState.saveBuffer[seat] & 0x0F);
            seat++;
        }
        //roster
        for (int i = 0; i < numRoster; i++) {
            System.arraycopy(GameState.saveBuffer, seat + i * 8, GameState.teamStats[i], 0, 8);
        }
        //players
        seat += 8 * numRoster;
        for (int i = 0; i < 32; i++) {
            GameState.players[i] = (short) (GameState.saveBuffer[seat + i * 2] & 0x00FF);
            GameState.players[i] |= (short) ((GameState.saveBuffer[seat + i * 2 + 1] << 8) & 0xFF00);
        }
        seat += 64;

        //gt
        if (!GameState.timeLocked) {
            GameState.gameTimeIndex = GameState.saveBuffer[seat++];
            GameState.gameTimeMillis = GameState.gameTimes[GameState.gameTimeIndex] * 60 * 1000;
            GameState.timeSetting = GameState.saveBuffer[seat++];
        } else {
            seat++;
            seat++;
            GameState.gameTimeMillis = GameState.gameTimes[GameState.gameTimeIndex] * 60 * 1000;
        }

        //ct
        for (int i = 0; i < numRoster; i++) {
            GameState.teamTimes[i] = (short) (GameState.saveBuffer[seat + i * 2] & 0x00FF);
            GameState.teamTimes[i] |= (short) ((GameState.saveBuffer[seat + i * 2 + 1] << 8) & 0xFF00);
        }
        seat += numRoster * 2;


        GameState.transfer = GameState.saveBuffer[seat++] == 1;
        GameState.ruleOne = GameState.saveBuffer[seat++];
        GameState.ruleTwo = GameState.saveBuffer[seat++] == 1;
        GameState.exhibition = GameState.saveBuffer[seat++];
        GameState.arena = GameState.saveBuffer[seat++];

        //icalendar
        for (int i = 0; i < 10; i++) {
            GameState.calendar[0][i] = GameState.saveBuffer[seat + i];
        }
        seat += 10;
        for (int i = 0; i < 16; i++) {
            GameState.statsNT[0][i] = (short) (GameState.saveBuffer[seat + 2 * i] & 0x00FF);
            GameState.statsNT[0][i] |= (short) ((GameState.saveBuffer[seat + 2 * i + 1] << 8) & 0xFF00);
        }
        seat += 32;
        for (int i = 0; i < 16; i++) {
            GameState.statsNR[0][i] = (short) (GameState.saveBuffer[seat + 2 * i] & 0x00FF);
            GameState.statsNR[0][i] |= (short) ((GameState.saveBuffer[seat + 2 * i + 1] << 8) & 0xFF00);
        }
        seat += 32;
        for (int i = 0; i < 11; i++) {
            GameState.statsBO[0][i] = (short) (GameState.saveBuffer[seat + 2 * i] & 0x00FF);
            GameState.statsBO[0][i] |= (short) ((GameState.saveBuffer[seat + 2 * i + 1] << 8) & 0xFF00);
        }
        seat += 22;

        if (GameState.cupMode == 11) {
            GameState.wonderLevel = GameState.saveBuffer[seat++];
            GameState.wonderHard = (GameState.saveBuffer[seat++] == 1);
            GameState.wonderTimed = (GameState.saveBuffer[seat++] == 1);

            allocateBoard();
            GameState.wonderCurrent = GameState.wonderDefault;
            System.arraycopy(GameState.saveBuffer, seat, GameState.wonderBoard, 0, GameState.wonderBoard.length);
            seat = 7 + 762 + GameState.wonderBoard.length;

            GameState.wonderSelection = GameState.saveBuffer[seat++];
            if (GameState.wonderSelection > 7) {
                GameState.wonderSelection = -1;
            }

            for (int i = 0; i < GameState.wonderDone.length; i++) {
                GameState.wonderDone[i] = GameState.saveBuffer[seat++] == 1;
            }

            //hint
            GameState.hintActive = GameState.saveBuffer[seat++] == 1;
            for (int i = 0; i < GameState.hintCells.length; i++) {
                GameState.hintCells[i] = GameState.saveBuffer[seat++];
            }
            //hintb
            GameState.hintBoardActive = GameState.saveBuffer[seat++] == 1;
            for (int i = 0; i < 8; i++) {
                GameState.hintPairs[i / 2][i % 2] = GameState.saveBuffer[seat++];
            }
            GameState.ruleTwo = GameState.hintBoardActive && GameState.saveBuffer[seat++] == 1;
            //hints
            for (int i = 0; i < 32; i++) {
                GameState.hintScores[i] = GameState.saveBuffer[seat++];
            }
        }
        if (GameState.cupMode > 5 && GameState.cupMode != 11) {
            for (int i = 0; i < 16; i++) {
                GameState.cupResults[i] = (short) GameState.saveBuffer[seat + i];
            }
        }

        if (GameState.cupMode > 3 && GameState.cupMode != 11) {

            allocateBoard();

            if (GameState.cupMode == 5) {
                ScreenRenderer.initPairTable();
            } else {
                buildBoardLayout();
            }
        }

        GameState.ballLimit[0] = 5;
        GameState.strikeLimit[0] = 5;
        GameState.outLimit[0] = 2;
    }

    /**
     * @param mode true to save, false to load
     */
    static void transferGame(boolean mode, String snamex) {
        try {
            //save match info
            if (mode && !GameState.customCup) {
                ScreenRenderer.buildLineupTable(GameState.teamTimes[GameState.playerTeam]);
            }
            GameState.feData = accessRecordStore(mode, GameState.feData, "db_fe_" + snamex);

            if (GameState.customCup) {
                GameState.saveBuffer = new byte[7 + 763];
            } else {
                if (GameState.cupMode <= 3) {
                    GameState.saveBuffer = new byte[7 + 486];
                } else if (GameState.cupMode < 5) {
                    GameState.saveBuffer = new byte[7 + 486];
                } else if (GameState.cupMode == 11) { //wonderland mode
                    GameState.saveBuffer = new byte[7 + 762 + GameState.wonderBoard.length + 10 + 19 + 9 + 33];
                } else {
                    GameState.saveBuffer = new byte[7 + 762];
                }
            }


            GameState.recordStore = RecordStore.openRecordStore(snamex, true);


            if (mode) { //save
                new StringBuffer().append(" Saved to ").append(snamex).append(" cupmode= ").append(GameState.cupMode).append(" s_isGameOver ").append(GameState.isGameOver).append(" menuStatus ").append(GameState.menuStatus).toString();
                if (GameState.menuStatus == 23 || GameState.isGameOver) {
                    //when it is game over
                    if (GameState.isGameOver) {
                        GameState.isGameOver = false;
                    }

                    GameState.saveBuffer = null;
                }
                if (GameState.saveBuffer != null) {
                    packState();
                    // record = 3-byte big-endian length followed by the packed state
                    int ilengthxx = GameState.saveBuffer.length;
                    byte[] vxd = new byte[3 + ilengthxx];
                    vxd[0] = (byte) ((ilengthxx >> 16) & 0x000000FF);
                    vxd[1] = (byte) ((ilengthxx >> 8) & 0x000000FF);
                    vxd[2] = (byte) ((ilengthxx >> 0) & 0x000000FF);
                    System.arraycopy(GameState.saveBuffer, 0, vxd, 3, ilengthxx);


                    if (GameState.recordStore.getNumRecords() > 0) {
                        GameState.recordStore.setRecord(1, vxd, 0, vxd.length);
                    } else {
                        GameState.recordStore.addRecord(vxd, 0, vxd.length);
                    }
                } else {
                    byte[] vxd = new byte[3];
                    vxd[0] = 0;
                    vxd[1] = 0;
                    vxd[2] = 0;
                    if (GameState.recordStore.getNumRecords() > 0) {
                        GameState.recordStore.setRecord(1, vxd, 0, vxd.length);
                    } else {
                        GameState.recordStore.addRecord(vxd, 0, vxd.length);
                    }
                }

            } else { //load

                new StringBuffer().append(" Load to ").append(snamex).append(" cupmode= ").append(GameState.cupMode).append(" s_isGameOver ").append(GameState.isGameOver).append(" menuStatus ").append(GameState.menuStatus).toString();

                GameState.saveLoaded = false;
                byte[] vxd;

                if (GameState.recordStore.getNumRecords() > 0) {
                    vxd = GameState.recordStore.getRecord(1);

                    int ilengthxx = ((int) ((vxd[0] & 0x000000FF) << 16) + (int) ((vxd[1] & 0x000000FF) << 8) + ((int) (vxd[2] & 0x000000FF))) & 0x00FFFFFF;
                    if (ilengthxx > 0) {
                        GameState.saveBuffer = new byte[ilengthxx];
                        System.arraycopy(vxd, 3, GameState.saveBuffer, 0, ilengthxx);
                        unpackState();
                        GameState.saveLoaded = true;

                        if (GameState.cupType == 8 && GameState.currentRound == -1) { //wonderland mode & allstar
                            GameState.saveLoaded = false;
                        }
                    }
                } else {
                    vxd = new byte[3];
                    vxd[0] = 0;
                    vxd[1] = 0;
                    vxd[2] = 0;
                    GameState.recordStore.addRecord(vxd, 0, vxd.length);
                }

            }

            //save match info
            if (GameState.saveLoaded || mode) {
                GameState.ptData = accessRecordStore(mode, GameState.ptData, "db_pt_" + snamex);
                GameState.ftData = accessRecordStore(mode, GameState.ftData, "db_ft_" + snamex);
                GameState.tfData = accessRecordStore(mode, GameState.tfData, "db_tf_" + snamex);
            }

            GameState.saveBuffer = null;
        } catch (Exception ex) {
        } finally {
            try {
                GameState.recordStore.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    static void allocateBoard() {
        int iviN = GameState.teamCount >> 1;
        switch (GameState.cupMode) {
            case 5:
                iviN = GameState.levelSizes[GameState.cupLevel];
                break;
            case 6:
                iviN = 8;
                break;
            case 11:
                iviN = GameState.wonderSizes[GameState.wonderLevel * 2] / GameState.wonderSizes[GameState.wonderLevel * 2 + 1];
            default:
                break;
        }
        GameState.schedule = new byte[iviN][iviN];
        GameState.ranking = new byte[GameState.teamCount];

    }

    static void resetCounts() {
        GameState.currentRound = 0;
        for (int ii = 0; ii < GameState.teamCount; ii++) {
            for (int ij = 0; ij < 8; ij++) {
                GameState.teamStats[ii][ij] = 0;
            }
        }
    }

    static void resetTimes() {
        // resets your times
        for (int ii = 0; ii < GameState.teamCount; ii++) {
            GameState.teamTimes[ii] = -1;
        }
    }

    static void buildBoardLayout() {
        int iviN = (GameState.teamCount >> 1);
        switch (GameState.cupType) {
            case 8:
                iviN = GameState.wonderSizes[2 * GameState.wonderLevel] / GameState.wonderSizes[2 * GameState.wonderLevel + 1];
                break;
            case 4:
                iviN = 8;
                break;
            default:
                break;
        }
        GameState.schedule = new byte[iviN][iviN];
        for (int i = 0; i < iviN; i++) {
            for (int j = 0; j < iviN; j++) {
                GameState.schedule[i][j] = 0;
            }
        }
//  first column and row
        for (byte i = 1; i < iviN; i++) {
            GameState.schedule[0][i] = i;
            if (GameState.cupType == 4 || GameState.cupType == 8) {
                GameState.schedule[i][0] = (byte) (i + iviN - 1);
            }
        }
//  fill out

        for (byte i = 1; i < iviN - 1; i++) {
            for (int j = i + 1; j < iviN; j++) {
                byte candidate = (byte) (GameState.schedule[i - 1][j] + 1);
                int match = 0;
                while (match == 0) {
                    if (candidate > iviN - 1) {
                        candidate -= (iviN - 1);
                    }
                    int iroww = 0;
                    for (int i2 = 0; i2 < i; i2++) {
                        if (GameState.schedule[i2][i] == candidate) {
                            iroww = 1;
                            candidate++;
                            break;
                        }
                    }
                    if (iroww == 0) {
                        match = 1;
                    }
                }
                GameState.schedule[i][j] = candidate;
                if (GameState.cupType == 4 || GameState.cupType == 8) {
                    GameState.schedule[j][i] = (byte) (candidate + iviN - 1);
                }

            }
        }

    }

    static void indexCells() {
        for (int ii = 0; ii < GameState.teamCount * 2; ii++) {
            GameState.pairings[ii] = -1;
        }
        int idex = 0;
//  run through the array and stuff
        for (int helf = 0; helf < 2; helf++) {
            for (int iii = 0; iii < GameState.teamCount >> 1; iii++) {
                for (int i2 = 0; i2 < GameState.teamCount >> 1; i2++) {
                    if (GameState.schedule[iii][i2] == (GameState.currentRound + 1)) {
                        GameState.pairings[4 * idex] = (short) (helf == 0 ? iii : (iii + 16));
                        GameState.pairings[4 * idex + 1] = (short) (helf == 0 ? i2 : (i2 + 16));
                        if (GameState.pairings[idex * 4] == GameState.matchTeams[0]) {
                            GameState.matchTeams[1] = GameState.pairings[idex * 4 + 1];
                            GameState.playerIsHome = true;
                        } else if (GameState.pairings[idex * 4 + 1] == GameState.matchTeams[0]) {
                            GameState.matchTeams[1] = GameState.pairings[idex * 4];
                            GameState.playerIsHome = false;
                        }
                        idex++;
                    }
                }
            }
        }
        applyValue(1, GameState.teamTimes[GameState.matchTeams[1]], 0);
    }

    static void tallyScores() {
        //tally score from arrays
        GameState.tallyTotal = 0;
        int divwx = GameState.teamCount >> 1;
        for (int helfz = 0; helfz < 2; helfz++) {
            int addat = helfz == 0 ? 0 : 16;
            for (int row = 0; row < divwx; row++) {
                for (int k = 0; k < divwx; k++) {
                    if (GameState.schedule[row][k] == GameState.currentRound) {
                        byte vxidex = applyPairMove(row + addat, k + addat);
                        GameState.teamStats[row + addat][5 - vxidex]++;
                        GameState.teamStats[k + addat][1 + vxidex]++;
                        if (vxidex == 3) {
                            GameState.teamStats[row + addat][1] += 3;
                        } else if (vxidex == 2) {
                            GameState.teamStats[row + addat][1] += 1;
                            GameState.teamStats[k + addat][1] += 1;
                        } else {
                            GameState.teamStats[k + addat][1] += 3;
                        }
                    }
                }
            }
        }
    }

    static void rankByScore() {
        int divwx = GameState.teamCount >> 1;
        byte[] tot = new byte[GameState.teamCount];
        short[] totPerc = new short[GameState.teamCount];
        for (int ii = 0; ii < GameState.teamCount; ii++) {
            GameState.ranking[ii] = (byte) ii;
            tot[ii] = GameState.teamStats[ii][1];
            totPerc[ii] = ScreenController.readShort(GameState.teamStats[ii],5);
        }
        for (int helfj = 0; helfj < 2; helfj++) {
            for (int jx = (helfj == 0 ? 0 : 16); jx < divwx + (helfj == 0 ? 0 : 16); jx++) {
                for (int k = jx + 1; k < divwx + (helfj == 0 ? 0 : 16); k++) {
                    if (tot[jx] < tot[k] || (tot[jx] == tot[k] && totPerc[jx] < totPerc[k])) {
                        byte btemp = tot[jx];
                        tot[jx] = tot[k];
                        tot[k] = btemp;
                        btemp = GameState.ranking[jx];
                        GameState.ranking[jx] = GameState.ranking[k];
                        GameState.ranking[k] = btemp;
                        short jtmptot = totPerc[jx];
                        totPerc[jx] = totPerc[k];
                        totPerc[k] = jtmptot;
                    }
                }
            }
        }
        for (int ii = 0; ii < GameState.teamCount; ii++) {
            if (GameState.ranking[ii] == GameState.matchTeams[0]) {
                GameState.playerRank = ii;
            }
        }
    }

}
