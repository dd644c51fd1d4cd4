import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {
	public static int defaultCount = 5;
	public static String[] teamLabels = new String[2];
	public static int homeTeamAttribute = 0;
	public static int awayTeamAttribute = 0;
	private static int initialPhase = 2;
	private static int phaseLimit = 5;
	private static int roundLimit = 5;
	public static int screenState;
	private static long lastTick;
	private static boolean pendingSound;
	private static GameSprite primarySprite;
	private static GameSprite secondarySprite;
	private static byte[][] frameData;
	private static int[] intTable;
	private static byte[][] tileData;
	private static byte[] byteBuffer;
	public static int gameMode;
	private static Image image;
	private static GameSprite overlaySprite;
	private static GameSprite backgroundSprite;
	static int[] customPlayerIds;
	public static boolean active;
	public static byte[] dataBytes;
	private static byte[] tempBytes;
	private static int[] achievements;
	private static int cash;
	public static boolean useCustomIds;
	static boolean shootoutFlag;
	public static int matchPhase;
	private static int matchMinute;
	private static int matchSecond;
	private static GamePanel panel;
	private static GameSprite[] sprites;
	private static InputStream inputStream;
	private static short[] shortTable;
	private static int controlMode;
	private static long[] timestamps;
	public static short[][] counters;
	private static int goalCount;
	private static byte[] goalLog;
	private static byte[] gameData;
	private static String[] shortNames;
	private static String[] longNames;
	static String[] teamNames;
	public static String[][] playerNames;
	public static String[] rosterNames;
	public static byte[][] teamStats;
	public static byte[] playerData;
	private static byte[] teamLevels;
	private static byte[][] teamBaseStats;
	private static int[] redCards;
	private static boolean musicEnabled;
	private static boolean soundEnabled;
	public static Player soundPlayer;
	private static byte[][] soundData;
	public static int currentTrack;
	private static String[] soundTypes;
	public static int layoutIndex;
	private static byte[] nameIds;
	private static int nameCount;
	private static RecordStore m_BG;

	// Square root in 8.8 fixed point, by Newton's method
	public static int isqrt(int x)
    {
		if (x == 0) {
			return 0;
		}
		int guess = x;
		while (true) {
			// The precedence is (guess + ((x / guess) << 8)) >> 1, the Newton step for g*g =
			// x*256. It stops once a step moves less than 256, one whole unit in 8.8, and returns
			// the guess from before that step. The zero guard prevents a division by zero.
			int next = guess + (x / guess << 8) >> 1;
			if ((guess >= next ? guess - next : next - guess) < 256) {
				return guess;
			}
			guess = next;
		}
    }
	
	public static void incrementCounter(int idx, int playerId) {
		counters[idx][playerId]++;
	}

	// Appends a six-byte entry to the goal log for the given team
	public static void addEvent(int recordType) {
		Footballer performer;
		goalCount++;
		if (matchPhase == 99) {
			performer = RuleRange.setPieceTaker;
		} else if (Footballer.shooter != null) {
			performer = Footballer.shooter;
		} else if (Footballer.ballHolder != null && Footballer.ballHolder.rosterIndex == 0 && Footballer.previousHolder != null && Footballer.previousHolder.team.side == recordType) {
			performer = Footballer.previousHolder;
		} else {
			performer = Footballer.ballHolder;
		}
		
		// The slot is the total score minus one, so the scoring team's score must already be
		// incremented. At most 100 six-byte entries are written, so goalLog needs 600 bytes;
		// goalCount still rises past that.
		int seqIndex = (RuleRange.homeTeam.score + RuleRange.awayTeam.score) - 1;
		if (seqIndex >= 100) {
			return;
		}
		
		goalLog[seqIndex * 6] = (byte)recordType;
		goalLog[(seqIndex * 6) + 2] = (byte)performer.team.side;
		if (matchPhase == 3 || matchPhase == 4) {
			// Stored as a signed byte, so minute 40 here becomes 131, which reads back as -125
			// unless masked with 0xFF.
			goalLog[(seqIndex * 6) + 3] = (byte)(matchMinute + 91);
		} else if (matchPhase == 99) {
			if (shootoutFlag) {
				goalLog[(seqIndex * 6) + 3] = (byte) -2;
			} else {
				goalLog[(seqIndex * 6) + 3] = (byte) -1;
			}
		} else {
			goalLog[(seqIndex * 6) + 3] = (byte)(matchMinute + 1);
		}
		goalLog[(seqIndex * 6) + 4] = (byte)matchSecond;
		if (performer.team.side == 0) {
			// -1 means no assist. Only the home side ever records an assist.
			goalLog[(seqIndex * 6) + 5] = (byte) -1;
			
			for(int slot=0; slot< 16; slot++)
			{
				// These are reference comparisons, so a match needs the same String instance, not
				// just equal text.
				if (rosterNames[performer.rosterIndex] == playerNames[0][slot])
				{
					if (useCustomIds) {
					    goalLog[(seqIndex * 6) + 1] = (byte)customPlayerIds[0];
					} else {
					    goalLog[(seqIndex * 6) + 1] = playerData[slot * 14 + 8];
					}
				}
				if (Footballer.passer != null && rosterNames[Footballer.passer.rosterIndex] == playerNames[0][slot] && Footballer.passer != performer) {
				    goalLog[(seqIndex * 6) + 5] = playerData[slot * 14 + 8];
				}
			}
		} else {
			if (useCustomIds) {
				 goalLog[(seqIndex * 6) + 1] = (byte)customPlayerIds[1];
			} else {
				 goalLog[(seqIndex * 6) + 1] = (byte)performer.rosterIndex;
			}
		}
		showLabel(rosterNames[performer.rosterIndex]);
	}

	private static void loadNames() {
		gameData = new byte[119000];
		readResource("/d", gameData);
		if (shortNames == null) {
			shortNames = new String[92];
		}
		for (int i = 0; i < 92; i++) {
			int start = 92 + (i * 14) + 3;
			char[] name = new char[3];
			name[0] = (char) (gameData[start] & 0xFF);
			name[1] = (char) (gameData[start + 1] & 0xFF);
			name[2] = (char) gameData[start + 2];
			shortNames[i] = new String(name);
		}
	}

	private static void loadLongNames() {
		if (longNames == null) {
			longNames = new String[nameCount];
		}
		for (int i = 0; i < nameCount; i++) {
			// An id of -1 leaves that entry null.
			if (nameIds[i] != -1) {
				int start = 92 + (14 * nameIds[i]);
				int pos = start;
				short offset = readShort(gameData, pos);
				pos += 2;
				byte length = gameData[pos];
				longNames[i] = readString(offset, length);
			}
		}
	}

	private static void loadCharacter(int side, int characterId, int defenseFlag) {
		// Character records are 14 bytes starting at 92: name offset, name length, 3-byte short
		// name, four nibble-packed bytes, one attribute byte, then three stat bytes read after the
		// players.
		int pos = 92 + (characterId * 14);
		short offset = readShort(gameData, pos);
		pos += 2;
		byte length = gameData[pos];
		pos += 1;
		teamNames[side] = readString(offset, length);
		pos += 3;
		byte tmp = 0;
		tmp = gameData[pos];
		pos += 1;
		byte v1 = (byte) ((tmp & 0xFF) >> 4);
		byte r1 = (byte) (tmp & 0x0F);

		tmp = gameData[pos];
		pos += 1;
		byte v2 = (byte) ((tmp & 0xFF) >> 4);
		byte r2 = (byte) (tmp & 0x0F);

		tmp = gameData[pos];
		pos += 1;
		byte v3 = (byte) ((tmp & 0xFF) >> 4);
		byte r3 = (byte) (tmp & 0x0F);

		tmp = gameData[pos];
		pos += 1;
		byte v4 = (byte) ((tmp & 0xFF) >> 4);
		byte r4 = (byte) (tmp & 0x0F);
		
		if(side == 0){
			homeTeamAttribute = gameData[pos];
			pos += 1;
			RuleRange.homeTeam.applyAttribute(homeTeamAttribute);
		}else{
			awayTeamAttribute = gameData[pos];
			pos += 1;
			RuleRange.awayTeam.applyAttribute(awayTeamAttribute);
		}

		// A defenseFlag of 0 takes the high nibbles of the four packed bytes; anything else takes
		// the low nibbles.
		if (defenseFlag == 0) {
			teamLevels[side] = v1;
			GameSprite.configure(side, 19, v1, v2, v3, (controlMode == 1), v4);
		} else {
			teamLevels[side] = r1;
			GameSprite.configure(side, 19, r1, r2, r3, (controlMode == 1), r4);
		}
		GameSprite.configure(2, 6, 6, 6, 6, false, 0);
		
		for(int slot=0; slot< 16; slot++)
		{
			byte[] x = playerData;
			// playerData holds 14 bytes per slot and 224 (16 * 14) per side. Byte +8 holds the
			// slot index that goalLog entries store.
			int addr = (side * 224) + (slot * 14);
			// Player records are 11 bytes each, 16 per character, and start at 1380. They hold a
			// name offset (2 bytes), a packed byte (name length in the high nibble, a value for +7
			// in the low nibble), then eight fields.
			int recPos = 1380 + 11*((characterId<<4) + slot);
			offset = readShort(gameData, recPos);
			recPos += 2;
			int packed = gameData[recPos] & 0xFF;
			recPos += 1;
			length = (byte) (packed >> 4);
			playerNames[side][slot] = readString(offset, length);
			
			x[addr + 2] = gameData[recPos];
			recPos += 1;
			x[addr + 3] = gameData[recPos];
			recPos += 1;
			x[addr + 1] = gameData[recPos];
			recPos += 1;
			x[addr] = gameData[recPos];
			recPos += 1;
			x[addr + 12] = gameData[recPos];
			
			// weighted average, rounded
			int oa = (x[addr + 3]<<3)+(x[addr + 12]); 
			x[addr + 13] = (byte)((oa/9) + ((oa%9)>=4?1:0));
			
			recPos += 1;
			x[addr + 10] = gameData[recPos];
			recPos += 1;
			tmp = gameData[recPos];
			x[addr + 11] = tmp;				
			
			x[addr + 7] = (byte)(packed&0xF); 
			if (gameMode == 103 || gameMode == 110 || gameMode == 104) {
				randomizeTrait(side, slot);
			}
			x[addr + 5] = (byte)(tmp&0xF);
			recPos += 1;
			x[addr + 6] = gameData[recPos];
			x[addr + 8] = (byte)slot;
		}
		tmp = gameData[pos];
		pos += 1;
		teamStats[side][0] = teamBaseStats[characterId][0];
		teamStats[side][1] = teamBaseStats[characterId][1];
		teamStats[side][2] = teamBaseStats[characterId][2];
		// Two-bit fields inverted, so each of these stats is in 0..3.
		teamStats[side][3] = (byte) (3 - (tmp&0x03));
		
		tmp = gameData[pos];
		pos += 1;
		teamStats[side][4] = (byte) (3 - ((tmp>>4)&0x03));
		teamStats[side][5] = (byte) (3 - ((tmp>>6)&0x03));
		tmp = gameData[pos];
		teamStats[side][6] = (byte) ((tmp>>4)&0x0F);
		teamStats[side][7] = (byte) (tmp&0x0F);
	}

	private static int findSlot(int characterId) {
		// Scans from 10 down, so the highest slot whose record byte 4 has a low nibble of 4 wins.
		// Returns 8 when none matches.
		for (int slot = 10; slot >= 0; slot--) {
			int sp_off = 1380 + ((((characterId<<4) + slot))*11);
			int pos = sp_off + 2;
			pos += 2;
			byte sp_id = (byte)(gameData[pos]&0xF);
			if (sp_id == 0x04) {
				return slot;
			}
		}
		return 8;
	}

	private static void randomizeTrait(int side, int slot) {
		int addr = (side * 224) + (slot * 14);
		int choice = randomRange(1, 100);
		byte[] x = playerData;
		// Choice 1..100 gives 50 values for 1, 20 for 0 and 30 for 2.
		if (choice <= 50) {
			x[addr + 4] = 1;
		} else if (choice <= 70) {
			x[addr + 4] = 0;
		} else {
			x[addr + 4] = 2;
		}
	}

	private static byte[] readResource(String path, byte[] buffer) {
		try {
			InputStream is = path.getClass().getResourceAsStream(path);
			// With no buffer, the size comes from available(). Any exception yields null, and
			// loadNames ignores the return, relying on its buffer being filled.
			if (buffer == null) {
				buffer = new byte[is.available()];
			}
			is.read(buffer);
			is.close();
			return buffer;
		} catch (Exception e) { return null; }
	}

	private static String readString(int offset, int length) {
		char[] name = new char[length];
		int pos = 0;
		for (pos = 0; pos < length; pos++) {
			// Name text begins at byte 17572 of gameData; stored offsets are relative to that.
			name[pos] = (char) (gameData[(offset + 17572) + pos] & 0xFF);
		}
		return new String(name, 0, pos);
	}

	/**
	 * Big-endian, matching writeInt. For example, bytes 00 00 01 02 give 258.
	 */
	private static int readInt2(byte[] buffer, int offset) {
		return (buffer[offset] & 0xFF) << 24 | (buffer[offset + 1] & 0xFF) << 16 | (buffer[offset + 2] & 0xFF) << 8 | buffer[offset + 3] & 0xFF;
	}

	private static void writeInt(byte[] buffer, int offset, int value) {
		buffer[offset] = (byte) (value >> 24);
		buffer[offset + 1] = (byte) (value >> 16);
		buffer[offset + 2] = (byte) (value >> 8);
		buffer[offset + 3] = (byte) value;
	}
	
	private static void syncAchievements(boolean save) {
		try {
			m_BG = RecordStore.openRecordStore("ACH_PACK", true);
			byte[] recordData = new byte[8 * 4];
			if (save) {
				for (int i = 0; i < 8; i++) {
					writeInt(recordData, i * 4, achievements[i]);
				}
				m_BG.setRecord(1, recordData, 0, recordData.length);
			} else {
				if (m_BG.getNumRecords() > 0) {
					if (achievements == null) {
						achievements = new int[8];
					}
					m_BG.getRecord(1, recordData, 0);
					for (int i = 0; i < achievements.length; i++) {
						achievements[i] = readInt2(recordData, i * 4);
					}
				} else {
					if (achievements == null) {
						achievements = new int[8];
					}
					for (int i = 0; i < 8; i++) {
						achievements[i] = 0;
						writeInt(recordData, i * 4, achievements[i]);
					}
					m_BG.addRecord(recordData, 0, recordData.length);
				}
			}
		} catch (Exception e) {
		} finally {
			try {
				m_BG.closeRecordStore();
			} catch (Exception e) {}
		}
	}
	
	private static void syncRedCards(boolean save, int nTeam, int Diff_lvl) {
		try {
			m_BG = RecordStore.openRecordStore("record_redcard", true);
			byte[] recordData = new byte[5 * 11 * 4];
			int t = 0;
			// Team and difficulty select one of five 11-entry groups. Any other combination falls
			// back to group 0, and getRedCard must use the same mapping.
			if(nTeam==1){
				if(Diff_lvl==0){
					t=1;
				}else if(Diff_lvl==2){
					t=2;
				}
			}else if(nTeam==2){
				if(Diff_lvl==3){
					t=3;
				}else if(Diff_lvl==4){
					t=4;
				}
			}
			
			if (save) {
				for (int i = 0; i < 11; i++) {
					redCards[i+(t*11)] = RuleRange.homeTeam.players[i].cardStatus;
				}
				for (int i = 0; i < (5*11); i++) {
					writeInt(recordData, i * 4, redCards[i]);
				}
				m_BG.setRecord(1, recordData, 0, recordData.length);
			} else {
				if (m_BG.getNumRecords() > 0) {
					m_BG.getRecord(1, recordData, 0);
					for (int i = 0; i < (5*11); i++) {
						redCards[i] = readInt2(recordData, i * 4);
						// Only the value 2 survives a load; every other stored value resets to 0.
						if(redCards[i]!=2) redCards[i] = 0;
					}
				} else {
					for (int i = 0; i < (5*11); i++) {
						writeInt(recordData, i * 4, redCards[i]);
					}
					m_BG.addRecord(recordData, 0, recordData.length);
				}
			}
		} catch (Exception e) {
		} finally {
			try {
				m_BG.closeRecordStore();
			} catch (Exception e) {}
		}
	}
	
	private static int getRedCard(int i, int nTeam, int Diff_lvl){
		int t = 0;
		if(nTeam==1){
			if(Diff_lvl==0){
				t=1;
			}else if(Diff_lvl==2){
				t=2;
			}
		}else if(nTeam==2){
			if(Diff_lvl==3){
				t=3;
			}else if(Diff_lvl==4){
				t=4;
			}
		}
		return redCards[i+(t*11)];
	}
	
	private static void syncCash(boolean save) {
		try {
			m_BG = RecordStore.openRecordStore("cash_pack", true);
			byte[] recordData = new byte[4];
			if (save) {
				writeInt(recordData, 0, cash);
				m_BG.setRecord(1, recordData, 0, recordData.length);
			} else {
				if (m_BG.getNumRecords() > 0) {
					m_BG.getRecord(1, recordData, 0);
					cash = readInt2(recordData, 0);
				} else {
					// With no record yet, the current cash becomes the initial stored value.
					writeInt(recordData, 0, cash);
					m_BG.addRecord(recordData, 0, recordData.length);	
				}
			}
		} catch (Exception e) {
		} finally {
			try {
				m_BG.closeRecordStore();
			} catch (Exception e) {}
		}
	}

	/**
	 * Load sound resources from the "/s" resource.
	 * Parses the offset table then loads each sound entry.
	 */
	private static void loadAudio() {
		if (soundPlayer != null) { return; }
		try {
			DataInputStream is = new DataInputStream("/s".getClass().getResourceAsStream("/s"));
			byte[] buffer = new byte[4];
			is.read(buffer);
			int soundCount = readInt(buffer, 0);
			// The header is a count followed by that many offsets. Sizes are the differences
			// between neighbours, so only count - 1 sounds load and the last offset marks the end.
			byte[] offsets = new byte[soundCount << 2];
			is.readFully(offsets, 0, soundCount << 2);

			soundData = new byte[soundCount-1 + 1][];
			soundTypes = new String[soundCount-1 + 1];

			for (int i = 0; i < soundCount-1; i++) {
				int soundSize = readInt(offsets, (i + 1) << 2) - readInt(offsets, i << 2);
				soundData[i] = new byte[soundSize];
				is.read(soundData[i], 0, soundSize);
				
				// A RIFF header means WAV and a "#!AMR" header means AMR; everything else is
				// treated as MIDI.
				if (soundData[i][0] == 82 && soundData[i][1] == 73 && soundData[i][2] == 70 && soundData[i][3] == 70) {
					try {
						soundTypes[i] = "audio/x-wav";
					} catch (Exception ex) {}
				} else if (soundData[i][0] == 35 && soundData[i][1] == 33 && soundData[i][2] == 65 && soundData[i][3] == 77 && soundData[i][4] == 82) {
					try {
						soundTypes[i] = "audio/amr";
					} catch (Exception ex) {}
				} else {
					try {
						soundTypes[i] = "audio/midi";
					} catch (Exception ex) {}
				}
			}
			is.close();
		} catch (Exception ex) {}
	}

	private static boolean isMusicTrack(int i) {
		// Tracks 0..7 are music; all other indices, including -1, are treated as non-music by
		// isSoundTrack.
		if (i <= 7) {
			return true;
		}
		return false;
	}


	private static boolean isSoundTrack(int i) {
		if (!isMusicTrack(i)) {
			return true;
		} else {
			return false;
		}
	}

	private static boolean isPlaying() {
		if (soundPlayer != null) {
			try {
				// 400 is Player.STARTED.
				if (soundPlayer.getState() != 400) { return false; }
				return true;
			} catch (Exception ex) {
				return false;
			}
		}
		return false;
	}

	public static void playSound(int i) {
		if ((!musicEnabled && !soundEnabled) || (!musicEnabled && isMusicTrack(i)) || (!soundEnabled && isSoundTrack(i))) { return; }
		 if (i >= 0 && i < soundData.length) {
			if (i == 16) {
				pendingSound = false;
			}
				// These loops run at most once and act as guards. An effect never interrupts a
				// playing track, and music never interrupts music. Only music replaces a playing
				// effect.
				while ((isSoundTrack(i)) && isMusicTrack(currentTrack) && (isPlaying() == true)) 
					return;						 						
				while ((isSoundTrack(i)) && isSoundTrack(currentTrack) && (isPlaying() == true)) 
					return;							
				while ( (isMusicTrack(i)) && isMusicTrack(currentTrack) && (isPlaying() == true)) 
					return;				
				
				try{
					stopTrack();
					ByteArrayInputStream bis = new ByteArrayInputStream(soundData[i]);
					soundPlayer = Manager.createPlayer(bis, soundTypes[i]);
					bis.close();
					soundPlayer.realize();
					soundPlayer.prefetch();
					// currentTrack is set only once the player is prefetched, so a failed load
					// leaves it at -1 from stopTrack.
					currentTrack = i;
					soundPlayer.setLoopCount(1);
					soundPlayer.start();
				}catch (Exception ex) {
				}
			}
	}

	public static void stopTrack() {
		if (soundPlayer == null)
			return;
		try {
			soundPlayer.stop();
			soundPlayer.close();
			soundPlayer = null;
		} catch (Exception ex) {
			soundPlayer = null;
		}
		currentTrack = -1;
	}

	public static boolean isSoundEnabled() {
		return soundEnabled;
	}

	public static boolean isFinished() {
		// Only the sound flag is checked, so playing music counts as finished when sound is off.
		if (!soundEnabled) return true; 
		if (soundPlayer != null && soundPlayer.getState() == 400) { return false; }
		
		return true;
	}
	
	public static int pick(int a, int b, int c) {
		// Layout 0 picks a, layout 1 picks b, and any other value picks c.
		if (layoutIndex == 0) {
			return a;
		} else if (layoutIndex == 1) {
			return b;
		} else {
			return c;
		}
	}
}
