import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable
{
	public static int colCount = 5;
	public static String[] labels = new String[2];
	private static boolean autoSort = false;
	public static int frameCounter3 = 0;
	private static boolean needsRedraw = false;

	private static int arrowInset = 1;
	private static int arrowShift = 1;
	private static int arrowInsetDefault = 2;
	private static int topArrowOffset = 5;
	private static int topArrowOffsetDefault = 5;
	private static int bottomArrowOffset = -5;
	private static int bottomArrowOffsetDefault = -3;

	private static int[] barColors;

	private static int[] altPalette;
	public static long lastTickTime;
	private static long lastFpsTime;

	public static int gameState;
	private static Graphics screenGraphics;
	private static byte[][] charWidthTable;
	public static int screenId;
	private static int previousState;
	private static Sprite helpMenu;
	private static Image iconImage;
	private static int hoverIndex2;
	private static int firstSlot;
	private static int subMenuIndex;

	private static int[] savedBars;
	public static boolean dirty4;

	public static byte[] cardRanks;

	public static byte[] answers;
	public static int correct;

	private static int[] dims;

	private static Actor inputMapper;

	private static byte[] backupRanks;

	private static int hitCount;
	private static int scrollOffset;
	private static int comboCount;

	private static boolean flagD;

	private static boolean clipActive;
	private static int barLeft;
	private static int barRight;

	private static int[][] arcX;
	private static int[][] arcY;

	private static int sfxVolume;
	private static int brightness;

	public static boolean compactMode;
	private static byte[] chosenFlags;
	private static int nameCursor2;
	private static int nameCursor;
	private static int animTick;

	private static int cursor;

	private static int cursorStep;
	private static int[] choiceIds;
	private static int listSize;
	private static short blockCount;

	private static byte[] colorTable;
	private static byte[] colorOffsets;

	private static byte[] dataBuffer;

	private static String[] itemNames2;

	static String[] itemNames;

	public static String[][] slotNames;

	public static byte[] gameMap;

	private static byte[] assignment;
	private static int choiceCount;
	private static byte[] menuItems;
	private static int boardCellCount;
	public static int playMode;
	private static int chapter;
	private static boolean canContinue;

	/**
	 * Draws the roster panel: title, seven slot rows with lane, name, fatigue bar and icon, and
	 * the side page chosen by subMenuIndex. Static parts are drawn only while needsRedraw is set.
	 */
	private static void drawPanel()
	{
		int startSlot = compactMode ? cursorStep : 0;
		int boardIndex = startSlot;
		// Titles wider than 95 pixels scroll inside a clip from 31 to 122 instead of being drawn
		// at x = 32.
		boolean isLongText = textWidth(itemNames[boardIndex], 0) > 95;
		if(needsRedraw)
		{
			drawBox(1, 21, 103, 185, 0xFFFFFF, true);
			drawBox(1, 21, 103, 20, 0xFFFFFF, true);
			if(screenId == 51 && previousState == 3)
			{
				drawFrame(screenGraphics, 0, 8, 25, 0, true, true);
			}
			else
			{
				drawFrame(screenGraphics, playMode == 0 ? choiceIds[boardIndex] : (int)assignment[choiceIds[0]], 8, 25, 0, false, true);
			}
			if(isLongText)
			{
				barLeft = 31;
				barRight = 122;
				clipActive = true;
			}
			else{
				nameCursor = 32;
			}
			int textWidth = drawText(screenGraphics, itemNames[boardIndex], nameCursor, 27, 0, 0, 0);
			if(isLongText)
			{
				// scroll the long title to the left and wrap it around
				--nameCursor;
				if(nameCursor + textWidth < 30){
					nameCursor = barRight;
				}
				clipActive = false;
			}
		}

		int statusHeight = 13;

		int y = 41;
		textWidth("99%", 0);
		// Seven slots are shown from firstSlot, 13 pixels apart.
		for(int i = firstSlot; i < firstSlot + 7; ++i)
		{
			// The low four bits give the record index; a rank of 16 or more also paints the bench
			// row red.
			int slotIndex = cardRanks[i] % 16;
			// Only the cursor row with a name wider than 55 pixels is redrawn every frame, so that
			// its name scrolls.
			boolean isSubIndex = i == cursor && textWidth(slotNames[boardIndex][slotIndex], 0) > 55;
			if(isSubIndex || needsRedraw)
			{
				screenGraphics.setClip(0, 0, 220, 176);
				if(i > 10)
				{
					screenGraphics.setColor(0x7585A4);
					screenGraphics.fillRect(3, y + 14, 98, 13);
					if(cardRanks[i] >= 16)
					{
						screenGraphics.setColor(0xE53F39);
						screenGraphics.fillRect(3, y + 14, 98, 13);
					}
				}
				else if(Board.Player2.actors[i].statusFlag == 1)
				{
					screenGraphics.setColor(0x7585A4);
					screenGraphics.fillRect(3, y + 1 + 13, 98, 13);
				}
				if(screenId == 51 || screenId == 212)
				{
					if(i == hoverIndex2)
					{
						screenGraphics.setColor(0x58B018);
						screenGraphics.fillRect(3, y + 13, 99, 14);
					}
					else if(i == cursor)
					{
						screenGraphics.setColor(0x58B018);
						screenGraphics.drawRect(3, y + 13, 98, 13);
						screenGraphics.drawRect(4, y + 13 + 1, 96, 11);
					}
				}

				int stepIdx = 0;
				int laneIdx = 0;
				if(i >= 11)
				{
					for(int k = 0; k < 4; ++k)
					{
						// A record whose low three lane bits are all clear shows lane 0.
						if((gameMap[0 + i * 14 + 7] & 7) == 0 && k == 0)
						{
							stepIdx = 185;
							laneIdx = 0;
							break;
						}
						// The shift binds after the subtraction, so k = 1 tests bit 0 and k = 3
						// tests bit 2; the chosen lane is the lowest set bit.
						if((gameMap[0 + i * 14 + 7] & 1 << k - 1) != 0)
						{
							stepIdx = k + 185;
							laneIdx = k;
							break;
						}
					}
				}
				else
				{
					stepIdx = 185 + Board.teams[boardIndex].actors[i].lane;
					laneIdx = Board.teams[boardIndex].actors[i].lane;
				}
				int by = y + 16;
				screenGraphics.setColor(altPalette[laneIdx]);
				screenGraphics.fillRect(5, by, 2, 7);
				drawStringId(screenGraphics, stepIdx, 8, y + 15, 0, 0);
				barLeft = 19;
				barRight = 78;
				clipActive = true;
				if(isSubIndex)
				{
					int textWidth = drawText(screenGraphics, slotNames[boardIndex][slotIndex], nameCursor2, y + 15, 0, 0, 0);
					--nameCursor2;
					if(nameCursor2 + textWidth < 30){
						nameCursor2 = barRight;
					}
				}
				else
				{
					drawText(screenGraphics, slotNames[boardIndex][slotIndex], 25, y + 15, 0, 0, 0);
				}
				clipActive = false;
				int headerOffset;
				if(i < 11)
				{
					// Fatigue is clamped to 0..99 and halved, so the bar value runs 50..99;
					// fatigue 40 gives 99 - 20 = 79.
					headerOffset = 99 - (clamp(Board.Player2.actors[i].fatigue, 0, 99) >> 1);
					if(backupRanks[i] < 11)
					{
						savedBars[i] = headerOffset;
					}
					else
					{
						headerOffset += 99 - savedBars[i];
					}
					// The value must stay at most 99 so that arrivalBar / 20 indexes the five
					// heights and barColors[idx0 + 1] reaches at most index 5.
					if(headerOffset > 99) headerOffset = 99;
					if(headerOffset < 10) headerOffset = 0;
				}
				else
				{
					headerOffset = backupRanks[i] < 11 ? savedBars[backupRanks[i]] : 99;
				}
				int arrivalBar = headerOffset;
				int sy = y + 15;
				screenGraphics.setColor(barColors[0]);
				screenGraphics.fillRect(93, sy, 5, 10);
				int[] heights = {0, 2, 4, 6, 8};
				// For 79, idx0 is 3: the bar is filled with barColors[4] and its top 8 - 6 = 2
				// pixels are overdrawn with barColors[1].
				int idx0 = arrivalBar / 20;
				int fillHeight = heights[idx0];
				screenGraphics.setColor(barColors[idx0 + 1]);
				screenGraphics.fillRect(94, sy + 1, 3, 8);
				screenGraphics.setColor(barColors[1]);
				screenGraphics.fillRect(94, sy + 1, 3, 8 - fillHeight);
				y -= 1;
				// The 9 by 9 clip shows one icon of a vertical strip of 9-pixel icons; each
				// drawImage below shifts the strip up 9 pixels per icon index.
				screenGraphics.setClip(81, y + 4 - 1 + statusHeight, 9, 9);
				// A negative status byte draws no icon.
				byte itemStatus = gameMap[0 + slotIndex * 14 + 4];
				if(i < 11 && cardRanks[i] < 11 && Board.Player2.actors[i].markState > 0)
				{
					// Anchor 20 is Graphics.TOP | Graphics.LEFT.
					screenGraphics.drawImage(iconImage, 81, y + 4 - 9 * (Board.Player2.actors[i].markState + 3) - 1 + statusHeight, 20);
				}
				else if(i - 11 > -1 && chosenFlags[i - 11] == 1)
				{
					screenGraphics.drawImage(iconImage, 81, y + 4 - 45 - 1 + statusHeight, 20);
				}
				else if(itemStatus >= 0)
				{
					screenGraphics.drawImage(iconImage, 81, y + 4 - itemStatus * 9 - 1 + statusHeight, 20);
				}
				y += 1;
			}
			y += 13;
		}
		if(needsRedraw)
		{
			drawBox(103, 21, 116, 184, 0xFFFFFF, true);
			drawBox(103, 21, 116, 20, 0xFFFFFF, true);
		}

		screenGraphics.setColor(0xFFFFFF);
		screenGraphics.fillRect(107, 26, 15, 11);
		screenGraphics.fillRect(159, 26, 13, 11);
		drawPageArrows(152, 28, 44, 1, 1);

		drawStringId(screenGraphics, 137 + subMenuIndex, 160, 28, 1, 0);

		int cardIdx = 0x1f & cardRanks[cursor];
		int dataOffset = 0 + cardIdx * 14;
		if(needsRedraw)
		{
			if(subMenuIndex == 0)
			{
				int temp = cursor != 0 && (gameMap[0 + cursor * 14 + 7] & 7) != 0 ? 0 : 1;
				// Record rows 6 and 7 are shown only for slot 0 or for a card with no lane bits.
				int metrics = temp != 0 ? 8 : 6;
				for(int index = 0; index < metrics; ++index)
				{
					y = 44 + index * 14;
					if(index > 5){
						drawStringId(screenGraphics, index + 129 - 6, 108, y, 0, 0);
					}else{
						drawStringId(screenGraphics, index + 131, 107, y, 0, 0);
					}
					// index 2 reads the first byte of the record
					int offset = 0;
					if(index == 0){
						offset += 2;
					}else if(index == 1){
						offset += 3;
					}else if(index == 3){
						offset += 1;
					}else if(index == 4){
						offset += 10;
					}else if(index == 5){
						offset += 11;
					}else if(index == 6){
						offset += 13;
					}else if(index == 7){
						offset += 12;
					}

					byte gamePoint = gameMap[dataOffset + offset];
					if(gamePoint > 99) gamePoint = 99;
					// Values are capped at 99 for display and highlighted from 80 up.
					int gpHot = gamePoint >= 80 ? 1 : 0;
					drawText(screenGraphics, "" + gamePoint, 215, y, 0, 2, gpHot);
				}
			}
			else if(subMenuIndex == 1)
			{
				int index = 0;
				for(int j = 0; j < 8; ++j)
				{
					// Each set bit of record byte 6 lists one string, 12 pixels per row.
					if((gameMap[dataOffset + 6] & 1 << j) != 0)
					{
						drawStringId(screenGraphics, j + 190, 108, 44 + index++ * 12, 0, 0);
					}
				}
			}
			else if(subMenuIndex == 2)
			{
				drawStringId(screenGraphics, 400, 108, 43, 0, 0);
				String positionNames = "";
				for(int j = 0; j < 4; ++j)
				{
					if((gameMap[0 + cardIdx * 14 + 7] & 7) == 0 && j == 0)
					{
						positionNames += ' ' + getString(185);
					}
					else if((gameMap[0 + cardIdx * 14 + 7] & 1 << j - 1) != 0)
					{
						if(positionNames != getString(400))
							positionNames += ' ';
						positionNames += getString(185 + j);
					}
				}
				drawText(screenGraphics, positionNames, 213, 43, 0, 2, 0);
				Panel.current.portrait.draw(screenGraphics, 58, 0, 160, 89);
				// hexagon corners around the centre (160, 89)
				arcX[0][3] = 160;
				arcX[0][0] = 160;
				arcY[0][0] = 62;
				// brightness and sfxVolume scale the radius of 27 as factors over 256; with 128
				// the offset is 27 * 128 >> 8 = 13. Top and bottom corners sit at 89 - 27 = 62 and
				// 89 + 27 = 116.
				arcX[0][1] = arcX[0][2] = 160 + (27 * brightness >> 8);
				arcY[0][1] = arcY[0][5] = 89 - (27 * sfxVolume >> 8);
				arcY[0][2] = arcY[0][4] = 89 + (27 * sfxVolume >> 8);
				arcY[0][3] = 116;
				arcX[0][4] = arcX[0][5] = 160 - (27 * brightness >> 8);
				boolean clear = screenId != 103;
				if(clear)
				{
					arrowInset = arrowInsetDefault;
					topArrowOffset = topArrowOffsetDefault;
					bottomArrowOffset = bottomArrowOffsetDefault;
				}
				drawStringId(screenGraphics, 125, arcX[0][0], arcY[0][0] - colorTable[0] + colorOffsets[0] + (clear ? 4 : 5), 1, 0);
				drawStringId(screenGraphics, 123, arcX[0][0] + (60 - arrowInset) - (clear ? 4 : 2) - arrowShift, arcY[0][1] - colorTable[0] + 4 + topArrowOffset, 2, 0);
				drawStringId(screenGraphics, 386, arcX[0][0] + (60 - arrowInset) - (clear ? 4 : 2) - arrowShift, arcY[0][2] + (colorTable[0] >> 1) - (clear ? 4 : 3) + bottomArrowOffset, 2, 0);
				drawStringId(screenGraphics, 126, arcX[0][3], arcY[0][3] - 3 - (clear ? 4 : 5), 1, 0);
				drawStringId(screenGraphics, 387, arcX[0][0] - (60 - arrowInset) + (clear ? 4 : 2) + arrowShift, arcY[0][4] + (colorTable[0] >> 1) - 4 + bottomArrowOffset, 0, 0);
				drawStringId(screenGraphics, 128, arcX[0][0] - (60 - arrowInset) + (clear ? 4 : 2) + arrowShift - 3, arcY[0][5] - colorTable[0] + 4 + topArrowOffset, 0, 0);

				drawValues(160, 89, 5, gameMap, dataOffset, 1, 0x0303FF);
				if(hoverIndex2 != -1)
				{
					int dt = 0 + (0x1f & cardRanks[hoverIndex2]) * 14;
					boolean sameSlot = cursor == hoverIndex2;
					drawValues(160, 89, 5, gameMap, dt, 1, 0x0303FF);
					if(!sameSlot)
					{
						drawValues(160, 89, 5, gameMap, dataOffset, 1, 0xE10024);
					}
				}
			}
		}
		drawUnit(49, 100, 50);
	}

	/**
	 * Swaps the 14-byte gameMap records and the team-0 names of slots a and b; for two field slots
	 * it also swaps the actors and their slot numbers.
	 */
	static void swapSlots(int a, int b)
	{
		int ia = 0 + a * 14;
		int ib = 0 + b * 14;
		for(int i = 0; i < 14; ++i)
		{
			byte tmpMap = gameMap[ia + i];
			gameMap[ia + i] = gameMap[ib + i];
			gameMap[ib + i] = tmpMap;
		}
		String tmpName = slotNames[0][a];
		slotNames[0][a] = slotNames[0][b];
		slotNames[0][b] = tmpName;
		if(a < 11)
		{
			Actor actor1 = Board.Player2.actors[a];
			if(b < 11)
			{
				Actor actor2 = Board.Player2.actors[b];
				inputMapper = new Actor();
				inputMapper = actor2;
				Board.Player2.actors[b] = actor1;
				Board.Player2.actors[a] = inputMapper;
				Board.Player2.actors[b].slot = b;
				Board.Player2.actors[a].slot = a;
				Board.swapActors(actor1, actor2);
				// Only a is checked, so slot 0 gets the captain values and sprite only when it is
				// passed as a.
				if(a == 0)
				{
					Board.Player2.captain = Board.Player2.actors[0];
					Board.Player2.captain.movePoints = 14;
					Board.Player2.captain.hitPoints = 1728;
					Board.Player2.actors[a].controlled = 1;
					Board.Player2.actors[a].sprite = Sprite.sprites[1];
					Board.Player2.actors[b].controlled = 0;
					Board.Player2.actors[b].sprite = Sprite.sprites[0];
				}
				if(autoSort)
				{
					actor2.state = listSize - 1;
					actor2.setState(listSize);
					byte ainfo = -1;
					byte binfo = -1;
					// backupRanks must hold both a and b among its first 16 entries; otherwise
					// ainfo or binfo stays -1 and the array access throws.
					for(byte k = 0; k < 16; ++k)
					{
						if(backupRanks[k] == a) ainfo = k;
						if(backupRanks[k] == b) binfo = k;
					}
					byte c = backupRanks[ainfo];
					backupRanks[ainfo] = backupRanks[binfo];
					backupRanks[binfo] = c;
				}
			}
			else
			{
				byte ainfo = -1;
				byte binfo = -1;
				// In game state 2 without autoSort, moving a field slot to the bench leaves
				// backupRanks unchanged.
				if(gameState != 2 || autoSort)
				{
					for(byte k = 0; k < 16; ++k)
					{
						if(backupRanks[k] == a) ainfo = k;
						if(backupRanks[k] == b) binfo = k;
					}
					byte c = backupRanks[ainfo];
					backupRanks[ainfo] = backupRanks[binfo];
					backupRanks[binfo] = c;
				}
			}
			if(autoSort)
			{
				actor1.state = listSize - 1;
				actor1.setState(listSize);
			}
		}
	}

	/**
	 * Slots 0..10 are the field and 11 and up the bench; the two slots are ordered so first <
	 * second, and two bench slots or one slot with itself never move.
	 */
	private static void moveSlot(int first, int second)
	{
		if(first == second) return;
		if(first >= 11 && second >= 11) return;
		if(first > second)
		{
			int a = first;
			first = second;
			second = a;
		}
		// Moving into the bench needs correct != 0, a bench rank below 16 and a field actor with
		// statusFlag 0.
		if(second >= 11)
		{
			if(correct == 0) return;
			if(cardRanks[second] >= 16) return;
			if(Board.Player2.actors[first].statusFlag != 0) return;
		}
		if(autoSort)
		{
			boolean firstLaneless;
			if(first < 11)
			{
				firstLaneless = Board.teams[0].actors[first].lane == 0;
			}
			else
			{
				firstLaneless = (gameMap[0 + first * 14 + 7] & 7) == 0;
			}
			boolean secondHasLane = true;
			if(second >= 11)
			{
				secondHasLane = (gameMap[0 + second * 14 + 7] & 7) != 0;
			}
			// A laneless card pairs only with a laneless one; a field slot as second always counts
			// as having a lane.
			if(firstLaneless)
			{
				if(secondHasLane) return;
			}
			else if(!secondHasLane)
			{
				return;
			}
			if(second >= 11)
			{
				byte overLevelSameNum = 0;
				// Counts bench entries holding a field card or a marked card; once more than two
				// exist, no further field card may move to the bench.
				for(int i = 0; i < 5; ++i)
				{
					if(cardRanks[i + 11] < 11 || cardRanks[i + 11] >= 16)
					{
						++overLevelSameNum;
					}
					if(overLevelSameNum > 2) break;
				}
				if(overLevelSameNum > 2 && cardRanks[first] < 11 && cardRanks[second] > 10) return;
				// A field slot pointing at a bench slot other than the target is restored first.
				byte targetIndex = cardRanks[first];
				if(targetIndex > 10 && targetIndex != second)
				{
					cardRanks[first] = cardRanks[targetIndex];
					cardRanks[targetIndex] = targetIndex;
				}
				if(targetIndex != second && cardRanks[second] < 11)
				{
					swapSlots(cardRanks[first], cardRanks[second]);
				}
				else
				{
					byte itemIndex = cardRanks[first];
					cardRanks[first] = cardRanks[second];
					cardRanks[second] = itemIndex;
					backupRanks[first] = cardRanks[first];
					backupRanks[second] = cardRanks[second];
				}
				dirty4 = true;
				return;
			}
			byte itemIndex = cardRanks[first];
			byte targetIndex = cardRanks[second];
			swapSlots(first, second);
			// When either side held a bench index, the bench entry is pointed at the field slot
			// its card now occupies.
			if(itemIndex >= 11)
			{
				cardRanks[itemIndex] = (byte)second;
				cardRanks[second] = itemIndex;
				cardRanks[first] = (byte)(targetIndex >= 11 ? targetIndex : first);
			}
			if(targetIndex >= 11)
			{
				cardRanks[targetIndex] = (byte)first;
				cardRanks[first] = targetIndex;
				cardRanks[second] = (byte)(itemIndex >= 11 ? itemIndex : second);
			}
			Board.Player2.actors[first].reset();
			Board.Player2.actors[second].reset();
			return;
		}
		boolean firstLaneless;
		if(first < 11)
		{
			firstLaneless = Board.teams[0].actors[first].lane == 0;
		}
		else
		{
			firstLaneless = (gameMap[0 + first * 14 + 7] & 7) == 0;
		}
		boolean secondHasLane = true;
		if(second >= 11)
		{
			secondHasLane = (gameMap[0 + second * 14 + 7] & 7) != 0;
		}
		if(firstLaneless)
		{
			if(secondHasLane) return;
		}
		else if(!secondHasLane)
		{
			return;
		}
		swapSlots(first, second);
	}

	/**
	 * Folds bench changes back into the roster: bench cards that came from the field are queued
	 * and marked, other bench entries return to identity, and field slots are reset.
	 */
	public static void compactSlots()
	{
		int tmp = correct;
		for(int i = 0; i < 5; ++i)
		{
			if(cardRanks[i + 11] < 11)
			{
				// Each field card found on the bench is queued into dims and answers while correct
				// counts down, so dims[3 - correct] and answers[6 - correct] need correct small
				// enough to keep those indices in range.
				dims[3 - correct] = cardRanks[i + 11];
				answers[6 - correct] = cardRanks[i + 11];
				--correct;
				// Adding 16 marks the bench slot as emptied but keeps its position: for i = 0 the
				// value 27 still gives 27 % 16 = 11.
				cardRanks[i + 11] = (byte)(i + 27);
			}
			else if(cardRanks[i + 11] < 16)
			{
				cardRanks[i + 11] = (byte)(i + 11);
			}
		}
		for(int i = 0; i < 11; ++i)
		{
			if(cardRanks[i] > 10)
			{
				// tmp starts from the value correct had before the first loop, so these writes
				// fill answers from index 3 - correct upward.
				answers[3 - tmp] = cardRanks[i];
				--tmp;
			}
			// Field slots always end in identity order, cardRanks[i] == i.
			cardRanks[i] = (byte)i;
		}
	}

	private static void drawMenu()
	{
		screenGraphics.setClip(0, 0, 220, 176);
		drawBox(6, 39, 209, 125, 0xFFFFFF, true);
		String itemString;
		if(playMode == 1)
		{
			int offset;
			if(screenId == 115 && (chapter != 2 || !canContinue))
			{
				offset = 4;
			}
			else
			{
				offset = 3;
			}

			if(!flagD)
			{
				itemString = getString(171);
			}
			else
			{
				itemString = getString(172 + choiceCount - offset);
			}
		}
		else
		{
			itemString = getString(33);
		}
		drawLabel(110, 48, itemString, false);
		hitCount = 0;
		// Entries are four bytes, two ids then two scores; -1 in the first byte ends the list,
		// which holds at most boardCellCount / 2 entries.
		while(hitCount < boardCellCount >> 1 && menuItems[hitCount << 2] != -1){
			++hitCount;
		}

		// More than four entries scroll from scrollOffset and are drawn only between y 69 and 118;
		// fewer are laid out from 72.
		boolean deepCombo = hitCount > 4;
		if(deepCombo)
		{
			comboCount = scrollOffset;
		}
		else
		{
			comboCount = 72;
		}
		for(int i = 0; i < hitCount; ++i)
		{
			// In this mode every second entry starts a group headed by a letter: i = 0 and 1 give
			// 'A', 2 and 3 give 'B'.
			if(i % 2 == 0 && !flagD && playMode == 1)
			{
				comboCount += 24;
				if(comboCount > 57 + colorTable[0] && comboCount < 118 - colorTable[0] && deepCombo || !deepCombo)
				{
					drawText(screenGraphics, getString(170) + " " + (char)(65 + (i >> 1)), 25, comboCount + 3, 0, 0, 0);
				}
				comboCount += 4;
			}
			comboCount += 15;
			if(comboCount > 69 && comboCount < 118 && deepCombo || !deepCombo)
			{
				// selects which side of the pairing is drawn on the left
				int offset = 0;
				if(chapter == 2)
				{
					if(screenId == 115)
					{
						offset = canContinue && choiceCount >= 3 || choiceCount == 1 && !canContinue || choiceCount == 2 || choiceCount == 7 ? 0 : 1;
					}
					else
					{
						offset = canContinue && choiceCount < 6 ? 1 : 0;
					}
				}
				// The entry matching choiceIds[0] blinks, its frame drawn for 5 of every 10 ticks.
				if(menuItems[(i << 2) + offset] != choiceIds[0] || animTick % 10 < 5)
				{
					drawFrame(screenGraphics, assignment[menuItems[(i << 2) + offset]], 25, comboCount + 3, 0, false, true);
				}
				drawText(screenGraphics, itemNames2[assignment[menuItems[(i << 2) + offset]]], 49, comboCount + 3, 0, 0, 0);
				if(menuItems[(i << 2) + (1 - offset)] != choiceIds[0] || animTick % 10 < 5)
				{
					drawFrame(screenGraphics, assignment[menuItems[(i << 2) + (1 - offset)]], 179, comboCount + 3, 0, false, true);
				}
				drawText(screenGraphics, itemNames2[assignment[menuItems[(i << 2) + (1 - offset)]]], 169, comboCount + 3, 0, 2, 0);
				if(screenId == 115)
				{
					drawText(screenGraphics, String.valueOf(menuItems[(i << 2) + 2 + offset]) + getString(396) + String.valueOf(menuItems[(i << 2) + 3 - offset]), 111, comboCount + 3, 0, 1, 0);
				}
				else
				{
					drawStringId(screenGraphics, 397, 110, comboCount + 3, 1, 0);
				}
			}
		}
		--scrollOffset;
		// Each entry takes 18 pixels, 27 with group headers; with 6 grouped entries the list
		// restarts at 118 once scrollOffset drops below 33 - 162 = -129.
		if(scrollOffset + hitCount * (!flagD && playMode == 1 ? 3 : 2) * 18 / 2 < 33)
		{
			scrollOffset = 118;
		}
	}

	/**
	 * Finds the first of 16 records whose byte 8 matches byte 1 of the 6-byte dataBuffer entry and
	 * returns its name with a trailing space, or "" when none match.
	 */
	private static String nameOfSlot(int slot, int index)
	{
		for(int k = 0; k < 16; ++k)
		{
			if(dataBuffer[slot * 6 + 1] == gameMap[0 + k * 14 + 8])
			{
				return slotNames[index][k] + " ";
			}
		}
		return "";
	}

	private static void drawHeader(int x, int y)
	{
		int my = y + 8;
		helpMenu.draw(screenGraphics, 0, x, my, 0, 0, 0);
	}

}
