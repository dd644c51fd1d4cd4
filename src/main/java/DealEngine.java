import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class DealEngine {

	public static String findRosterLabel(int team, int slot) {
		// Scans 21 roster entries of 42 bytes for the team; only the player's slot gets the label,
		// others get emptyLabel, and no match gives "".
		for (int l = 0; l < 21; l++)
			if (GameState.teamTable[team * 6 + 1] == GameState.rosterTable[l * 42 + 30]) {
				if (slot != MatchState.player.slot) {
					return GameState.emptyLabel;
				}
				return (new StringBuffer()).append(GameState.rosterLabels[slot][l]).append(" ")
						.toString();
			}
		return "";
	}

	static String fitText(String s, int x, int maxWidth) {
		if (x + ScreenRenderer.measureSmallText(s) > maxWidth)
			s = cropText(s, maxWidth - x);
		return s;
	}

	static String cropText(String s, int width) {
		return GameState.cropToWidth(s, width, 2);
	}

	public static String strReplace(String s, char c, String replacement) {
		StringBuffer stringbuffer = new StringBuffer(s);
		int pos = 0;
		// Only the first occurrence of c is replaced.
		if ((pos = s.indexOf(c)) != -1) {
			stringbuffer.deleteCharAt(pos);
			return stringbuffer.insert(pos, replacement).toString();
		} else {
			return s;
		}
	}

	static String getStrByID(int group, int index) {
		int nameId;
		// For group -1 the code comes from the current slotRow, with 11 slots per row.
		if (group == -1) {
			nameId = ScreenRenderer.lastIndexOfShort(
					GameState.slotCodes[GameState.slotRow * 11 + index] - 1, GameState.customNameIds);
		} else {
			if (group == 292)
				return GameState.getSpecialString(index);
			nameId = ScreenRenderer.lastIndexOfShort(ScreenRenderer.getShortAt(group, index),
					GameState.customNameIds);
		}
		// A custom name registered for the code takes priority over the built-in text.
		if (nameId != -1)
			return namesToString(nameId);
		int code = ScreenRenderer.getShortAt(group, index);
		// each text entry is 20 bytes: start offset, packed lengths, owning group
		int entry;
		if (group == -1)
			entry = 3798 + (GameState.slotCodes[index] - 1) * 20;
		else
			entry = 3798 + (code - 1) * 20;
		int start = ScreenController.readShort(GameState.textData, entry) & 0xffff;
		entry += 2;
		// The high nibble is the primary length and the low nibble the alternative length, so each
		// text has 0 to 15 characters.
		int packed = GameState.textData[entry] & 0xff;
		int length = packed >> 4;
		int owner;
		if (group == -1)
			owner = (GameState.textData[3798 + 20 * (GameState.slotCodes[index] - 1) + 5] & 0xff) + 100;
		else if (group >= 100)
			owner = (GameState.textData[3798 + 20 * (code - 1) + 5] & 0xff) + 100;
		else
			owner = group;
		// locked entries use the alternative text stored after the first one
		if (owner < 292 && !GameState.textUnlocked[owner]) {
			start += length;
			length = packed & 0xf;
		}
		return readTextAt(start, length);
	}

	static String readTextAt(int offset, int length) {
		char chars[] = new char[length];
		int k;
		for (k = 0; k < length; k++)
			chars[k] = (char) (GameState.textData[offset + GameState.textBase + k] & 0xff);
		return new String(chars, 0, k);
	}

	static String namesToString(int i) {
		StringBuffer stringbuffer = new StringBuffer("");
		// Each custom name record is 14 bytes with the characters starting at byte 2; -1 bytes are
		// skipped, not treated as an end.
		if (GameState.customNames != null)
			for (int k = 0; k < 12; k++)
				if (GameState.customNames[i * 14 + 2 + k] != -1)
					stringbuffer.append((char) GameState.customNames[i * 14 + 2 + k]);

		return stringbuffer.toString();
	}

	private static String shortCodeToString(int i) {
		StringBuffer stringbuffer = new StringBuffer();
		// At most 3 characters; the first -1 ends the code.
		for (int k = 0; k < 3; k++)
			if (GameState.shortCodes[i * 3 + k] != -1)
				stringbuffer.append((char) (GameState.shortCodes[i * 3 + k] & 255));
			else
				return stringbuffer.toString();

		return stringbuffer.toString();
	}

	static String mStrByID(int i) {
		StringBuffer stringbuffer = new StringBuffer();
		// At most 12 characters, each mapped through charToText; the first -1 ends the name.
		for (int k = 0; k < 12; k++)
			if (GameState.nameCodes[i * 12 + k] != -1) {
				int j = GameState.nameCodes[i * 12 + k] & 255;
				stringbuffer.append(GameState.charToText(j));
			} else {
				return stringbuffer.toString();
			}

		return stringbuffer.toString();
	}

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

	private static byte[] loadBytesBlock(int i) throws Exception {
		return readRecordBytes(i);
	}

	private static byte[] loadBytesBlockAlt(int i) throws Exception {
		return readRecordBytes(i);
	}

	static byte[] loadResourceBytes(String s, int i) throws Exception {
		openResource(s);
		byte data[] = null;
		// A failed read is swallowed and null returned; the resource is closed either way.
		try {
			data = readRecordBytes(i);
		} catch (Exception exception) {
		}
		closeResource();
		return data;
	}

	public static int readStreamInto(String s, byte buffer[]) {
		InputStream inputstream = null;
		int i = 0;
		try {
			inputstream = ResourceLoader.openStream(s);
			// A single read may fill only part of the buffer; -1 means any failure.
			i = inputstream.read(buffer);
			inputstream.close();
		} catch (Exception exception) {
			i = -1;
		}
		return i;
	}

	// Record 1 holds a 3-byte big-endian length followed by the data.
	public static byte[] accessRecordStore(boolean write, byte data[], String s) {
		// Any exception is swallowed, so the caller gets back the data it passed in (null on a
		// failed read that started with null).
		try {
			if (write) {
				GameState.recordStore = RecordStore.openRecordStore(s, true);
				if (data != null) {
					int i = data.length;
					byte record[] = new byte[i + 3];
					record[0] = (byte) (i >> 16 & 0xff);
					record[1] = (byte) (i >> 8 & 0xff);
					record[2] = (byte) (i & 0xff);
					System.arraycopy(data, 0, record, 3, i);
					GameState.recordStore.setRecord(1, record, 0, record.length);
				} else {
					byte header[] = new byte[3];
					header[0] = header[1] = header[2] = 0;
					GameState.recordStore.setRecord(1, header, 0, header.length);
				}
			} else {
				// Opening with create set to true makes a missing store exist after any call, read
				// or write.
				GameState.recordStore = RecordStore.openRecordStore(s, true);
				if (GameState.recordStore.getNumRecords() > 0) {
					byte record[] = GameState.recordStore.getRecord(1);
					// The 24-bit length is masked to 0..16777215; a zero length leaves data as
					// passed in, so an empty save reads as null.
					int j = ((record[0] & 255) << 16)
							+ ((record[1] & 255) << 8)
							+ (record[2] & 255) & 16777215;
					if (j > 0) {
						data = new byte[j];
						System.arraycopy(record, 3, data, 0, j);
					}
					return data;
				} else {
					// An empty store gets a zero-length header as record 1, so a later write can
					// use setRecord(1, ...) instead of addRecord.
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

	static byte applyPairMove(int first, int second) {
		// Here both arguments are replaced by their index in teamOrder; an argument not found
		// there is left unchanged.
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
		if ((GameState.round > 14 && GameState.gameMode == 4 ? GameState.teamOrder[first]
				: first) != GameState.playerTeam
				&& (GameState.round > 14 && GameState.gameMode == 4 ? GameState.teamOrder[second]
						: second) != GameState.playerTeam) {
			// neither side is the player's team: simulate the result from team strength
			int strength[] = new int[2];
			strength[0] = GameState.teamStats[first][0];
			strength[1] = GameState.teamStats[second][0];
			// Strengths 80 and 50 give average 65 and margin (80 - 65) / 3 = 5, so the stronger
			// side scores 3 to 7.
			int average = (strength[0] + strength[1]) / 2;
			int stronger = strength[0] >= strength[1] ? 0 : 1;
			int margin = (strength[stronger] - average) / 3;
			if (margin == 0)
				margin = 1;
			int strongGoals = margin + ScreenRenderer.randomRange(-2, 2);
			if (strongGoals < 0)
				strongGoals = 0;
			int weakGoals = ScreenRenderer.randomRange(0, 2);
			// Under these round conditions a simulated draw is broken by giving the stronger side
			// one extra goal.
			if ((GameState.round > 2 && GameState.gameMode != 6 && GameState.gameMode != 7
					|| (GameState.gameMode == 6 || GameState.gameMode == 7)
							&& GameState.roundFormat[2 * (GameState.round - 1)] == 1
					|| (GameState.gameMode == 6 || GameState.gameMode == 7)
							&& GameState.roundFormat[2 * (GameState.round - 1)] == 2
							&& GameState.roundFormat[2 * (GameState.round - 1) + 1] > 2)
					&& weakGoals == strongGoals)
				strongGoals++;
			// Bytes 5-6 of teamStats hold a big-endian short that moves by the goal difference;
			// byte 7 adds the goals scored.
			short points = ScreenController.readShort(GameState.teamStats[first], 5);
			int total;
			if (stronger == 0)
				total = points + (strongGoals - weakGoals);
			else
				total = points + (weakGoals - strongGoals);
			// A negative total is kept in the low 16 bits in two's complement, so the readShort at
			// 287 reads it back as negative.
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
			// This must read the slot before the stores below overwrite it with this result.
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
			// In mode 4 up to round 14 resultCount is not advanced, so the next result overwrites
			// this slot.
			if (GameState.gameMode != 4 || GameState.round > 14) {
				GameState.resultCount++;
			}
			if (GameState.competitionType == 3 && GameState.round >= 3 && GameState.twoLegged
					|| GameState.roundFormat[2 * GameState.round] == 2
							&& GameState.roundFormat[2 * GameState.round + 1] >= 3 && GameState.twoLegged) {
				// The first team wins (3) with a positive stored difference, or with zero when
				// wonOnAggregate holds; otherwise 1.
				if (ScreenController.readShort(GameState.teamStats[first], 5) <= 0
						&& (ScreenController.readShort(GameState.teamStats[first], 5) != 0 || !wonOnAggregate)) {
					return 1;
				}
				return 3;
			}
			// Results are from the first team's side: 3 is a win, 2 a draw and 1 a loss.
			if (strongGoals > weakGoals) {
				return (byte) (stronger == 0 ? 3 : 1);
			}
			if (strongGoals == weakGoals) {
				return 2;
			}
			return (byte) (stronger == 0 ? 1 : 3);
		}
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
		if (GameState.competitionType == 3 && GameState.round >= 3 && GameState.twoLegged
				|| (GameState.competitionType == 9 || GameState.competitionType == 10)
						&& GameState.roundFormat[2 * (GameState.round - 1)] == 2
						&& GameState.roundFormat[2 * (GameState.round - 1) + 1] >= 3 && GameState.twoLegged) {
			// isFirstPlayerAhead answers for the player, so it is mirrored when the player is the
			// second team.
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
			// 4 - playerResult swaps 1 and 3 and keeps 2, turning the player's result into the
			// first team's view.
			return (byte) ((GameState.round > 14 && GameState.gameMode == 4 ? GameState.teamOrder[first]
					: first) == GameState.playerTeam ? GameState.playerResult : 4 - GameState.playerResult);
		}
	}

	public static Image loadImage(String s, int i) throws Exception {
		return GameState.loadImage(s, i, false);
	}

	public static boolean checkEndCondition() {
		boolean flag = false;
		if (GameState.endMode == 2) {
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
			flag = true;
			// endMode 99 also clears the selection state while ending.
			GameState.selectedItem = GameState.hoverItem = GameState.selectedPair[1] = GameState.selectedPair[0] = -1;
		} else if (GameState.endMode == 100)
			flag = true;
		return flag;
	}

	public static boolean isFirstPlayerAhead() {
		// In endMode 99 only the aggregate counts, and a level aggregate is not ahead.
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
		// On a level aggregate the leg compared depends on swappedLegs: legScore1 against the
		// opponent's score, or the player's score against legScore2.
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
					// Busy-waits 50 ms per frame during playback to pace it.
					long v1PauseTime = System.currentTimeMillis();
					v1PauseTime += 50L;
					while (System.currentTimeMillis() < (v1PauseTime)) {
					}
				}

				if (GameState.replayStepPending) {
					GameState.replayStepPending = false;
				}

				if (GameState.replayPlaying || GameState.isKeyPressed(4, kc) || GameState.isKeyRepeated(4, kc)) {
					// Reaching replayEnd stops playback and returns true; every other path returns
					// false.
					if (GameState.replayPos == GameState.replayEnd) {
						GameState.replayPlaying = false;
						return true;
					}

					// Each frame starts with its size in shorts and also ends with it, so a
					// backward step can read the size at replayPos - 1.
					GameState.frameSize = GameState.replayBuffer[GameState.replayPos];
					// frameData only grows, so it always holds the largest frame seen so far.
					if (GameState.frameSize > GameState.frameData.length) {
						GameState.frameData = new short[GameState.frameSize];
					}

					GameState.frameIndex++;

					// A frame that reaches or crosses the end of the ring is copied in two parts,
					// the second from index 0.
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
					if (GameState.replayPos == GameState.replayStart) {
						return false;
					}

					if (GameState.frameIndex <= 0) {
						return false;
					}

					GameState.frameIndex--;
					int tp = GameState.replayPos - 1;

					if (tp < 0)
						tp += 2580;
					GameState.frameSize = GameState.replayBuffer[tp];

					if (GameState.replayPos - GameState.frameSize >= 0) {
						System.arraycopy(GameState.replayBuffer, GameState.replayPos - GameState.frameSize,
								GameState.frameData, 0, GameState.frameSize);
					} else {
						// With replayPos 10 and frameSize 30, buffer[0..10) goes to
						// frameData[20..30) and buffer[2560..2580) to frameData[0..20).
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

				GameLogic.redrawMapRegion(GameState.frameData[1],
						GameState.frameData[2]);
				// After the size and the two map coordinates, each sprite takes 4 shorts; the
				// final size short is left out of the loop.
				for (int i1 = 3; i1 < GameState.frameSize - 1; i1 += 4) {
					int sprite = GameState.frameData[i1] >> 8;
					int frame = GameState.frameData[i1] & 255;
					// x and y are stored doubled, with the low bit carrying the rotate and colour
					// flags.
					int x = GameState.frameData[i1 + 1] >> 1;
					int y = GameState.frameData[i1 + 2] >> 1;
					boolean drot = (GameState.frameData[i1 + 1] & 1) == 1 ? true : false;
					boolean dcol = (GameState.frameData[i1 + 2] & 1) == 1 ? true : false;
					short k = GameState.frameData[i1 + 3];
					ResourceLoader.sprites[sprite].draw(GameState.screenGraphics, x, y, drot, dcol, k, frame);
				}
			}
		} catch (Exception exception) {
		}
		return false;
	}

	static void openResource(String s) throws Exception {
		// Asking for the already open resource keeps its stream and tables as they are.
		if (GameState.resourceName != null && s.compareTo(GameState.resourceName) == 0) {
			return;
		}
		if (GameState.resourceStream != null) {
			closeResource();
		}

		GameState.resourceName = s;
		GameState.resourceStream = GameState.openResourceStream(GameState.resourceName);
		// The header holds the total size, the part count and one offset per part, then the
		// current part's entry table.
		GameState.resourceSize = (short) ScreenRenderer.readPageShort();
		GameState.partCount = (short) ScreenRenderer.readPageShort();
		GameState.partOffsets = new short[GameState.partCount];
		for (int i = 0; i < GameState.partCount; i++) {
			GameState.partOffsets[i] = (short) ScreenRenderer.readPageShort();
		}

		GameState.partIndex = 0;
		readOffsetTable();
	}

	static void readOffsetTable() throws Exception {
		int i;
		// The last part ends at resourceSize, the others at the next part's offset.
		if (GameState.partIndex == GameState.partCount - 1) {
			i = GameState.resourceSize - GameState.partOffsets[GameState.partIndex];
		} else {
			i = GameState.partOffsets[GameState.partIndex + 1] - GameState.partOffsets[GameState.partIndex];
		}

		// One extra offset is read so each entry's length is the difference of two neighbouring
		// offsets.
		GameState.entryOffsets = new int[i + 1];
		for (int j = 0; j < i + 1; j++) {
			GameState.entryOffsets[j] = ScreenRenderer.readPageInt();
		}

	}

	static void closeResource() throws Exception {
		if (GameState.resourceStream != null) {
			GameState.resourceStream.close();
			GameState.resourceStream = null;
		}
		GameState.streamPos = 0;
	}

	static void seekResource(int i) throws Exception {
		if (GameState.streamPos == i) {
			return;
		}
		// Streams only move forward, so seeking backwards reopens the part and skips from its
		// start; part 0 uses the bare name and part n the name plus ".n".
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

	private static void skipBytes(int i) throws Exception {
		if (i == 0)
			return;
		if (GameState.skipBuffer == null) {
			GameState.skipBuffer = new byte[256];
		}
		// Skips through a shared 256-byte buffer: 600 bytes are read as 256, 256 and 88.
		for (; i > 256; i -= 256) {
			ScreenRenderer.readPageFully(GameState.skipBuffer, 0, 256);
		}

		if (i > 0)
			ScreenRenderer.readPageFully(GameState.skipBuffer, 0, i);
	}

	static void loadTileSet(int i) throws Exception {
		openResource(GameState.groundFiles[i]);
		GameState.tileLayers[0] = loadBytesBlock(GameState.groundEntries[i]);
		// Each layer's transform flags sit two entries after its tile bytes.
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
			// The map is 180 cells per row; rowSkip moves from one past right back to left on the
			// next row. With left 2 and right 5 the row ends at top*180+6, and adding 176 gives
			// (top+1)*180+2.
			int cell = top * 180 + left;
			int rowSkip = 179 - right + left;
			// Cells are 16 pixels, and pixel positions wrap because the buffer is 336 wide and 256
			// high. Column 22 lands at 352 % 336 = 16.
			int y = (top << 4) % 256;
			int startX = (left << 4) % 336;
			for (int row = top; row <= bottom; row++) {
				int x = startX;
				for (int col = left; col <= right; col++) {
					// A tile byte of 255 marks an empty cell; it is skipped, but x and cell still
					// advance so later cells stay aligned.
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

}
