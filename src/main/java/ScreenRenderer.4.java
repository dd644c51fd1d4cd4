/*
 * Renders one game frame and prepares the data behind it, all through static state kept in
 * GameState, MatchState and Sprite. Per-frame routines advance sprite animation and timed effects,
 * draw tags, the score and timer bars, the player list, the menus and screen fades, and move
 * counters such as the ticker position and the displayed timer value. Separate setup routines roll
 * the stats block, load and index the level data once, build the button image strip, and pick icon
 * sets. The random-event pair works as a unit: updateCountdownState sets the chance and minimum
 * count that rollRandomEvent later reads.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Per-frame update and draw routines for sprites, effects, the score and timer bars,
// the player list and the menus, plus level data and stats setup.
public final class ScreenRenderer {
 
    static void updateUnits()
    {
       // The overlay is drawn before being stepped, so its last frame is still shown on the call
       // that clears overlayActive.
       if (GameState.overlayActive)
       {
          Sprite.overlay.drawAt(GameState.screenGraphics, GameState.cameraX, GameState.cameraY);

          Sprite.overlay.nextFrame();

          if (Sprite.overlay.finished)
             GameState.overlayActive = false;
       }

       if (GameState.spritesActive)
       {
          for (int i = 0; i < Sprite.spriteCount; i++)
          {
             Sprite sprite = Sprite.sprites[i];

             if (sprite.kind == 2)
             {
                // The speed is the sum of the absolute velocity parts, capped at 1024 so the
                // interval below bottoms out instead of growing without limit.
                int sp = Math.abs(sprite.velX) + Math.abs(sprite.velY) + Math.abs(sprite.velZ);

                if (sp > 1024)
                   sp = 1024;

                // faster sprites advance their animation more often
                int interval = 10 - (sp >> 6);

                // animTick is shared by every kind-2 sprite and rises on each check, since it is
                // read before the && test. An interval of 9 or 10 (speed under 128) never advances
                // the frame. Example: speed 320 gives 320>>6 = 5, so interval 5, and the frame
                // moves on the call where the old tick is 5, then the tick restarts at 0.
                if (GameState.animTick++  >= interval && interval < 9)
                {
                   GameState.animTick = 0;

                   sprite.nextFrame();
                }

                // The direction comes from the movement since the last position, so a sprite that
                // did not move keeps its current animation through the sp > 0 check.
                int dir = Unit.direction(sprite.posX - sprite.prevX, sprite.posY - sprite.prevY);

                // Animation 0 is used when the movement faces direction 3 and animation 1
                // otherwise; setAnimation is called only when the animation has to change.
                if (sp > 0)
                   if (!SpriteMover.facesDirection(dir, 3) && sprite.animation != 1)
                      sprite.setAnimation(1, true);
                   else if (SpriteMover.facesDirection(dir, 3) && sprite.animation != 0)
                      sprite.setAnimation(0, true);
             }
             else if (sprite.state != 3 && sprite.frameDelay == 0)
                sprite.nextFrame();
          }
       }
    }

    public static void drawEffects()
    {
       ResourceLoader g = ResourceLoader.sharedSets[15];

       // num is the number of steps an effect can run; a step equal to num ends the effect and
       // frees its slot.
       int num = g.cellCounts[0] & 255;

       // each effect uses 5 entries: flags/frame, step, x, y, delay
       for (int i = 0; i < 10; i++)
          if (GameState.effects[i*5+0] >= 0)
          {
             int x = GameState.effects[i*5+2]-GameState.cameraX;
             int y = GameState.effects[i*5+3]-GameState.cameraY;

             // Effects more than 20 pixels beyond the 320x240 screen are skipped for drawing but
             // still keep stepping.
             boolean toBuffer = x+20 < 0 || x-20 > 320 || y+20 < 0 || y-20 > 240? false: true;

             // Bits 6 and 7 of the first entry hold the transform and the low 6 bits hold the
             // frame.
             int trans = (GameState.effects[i*5+0] & 0xc0) >> 6;
             int frm = (GameState.effects[i*5+0] & 63);

             if (GameState.effects[i*5+1] < num && toBuffer)
                g.drawCell(GameState.screenGraphics, frm, GameState.effects[i*5+1], x, y, trans, 0, 0);

             // Steps below 4 advance once per call while the delay stays at 200. From step 4 on,
             // the delay counts down from 200 to 0, then it resets to 200 and the step rises, so
             // each later step lasts 201 calls. Example: an effect starting at step 0 with delay
             // 200 reaches step 4 in four calls.
             if (GameState.effects[i*5+1] < 4 && GameState.effects[i*5+4] == 200)
                GameState.effects[i*5+1]++;
             else
                if (GameState.effects[i*5+1] < num)
                {
                   if (GameState.effects[i*5+4] > 0)
                      GameState.effects[i*5+4]--;
                   else
                   {
                      GameState.effects[i*5+4] = 200;
                      GameState.effects[i*5+1]++;
                   }
                }
                else GameState.effects[i*5+0] = -1;
          }
    }
    
    public static void drawPlayerTag (Unit unitToDisplay)
    {
    	int y = 0;
    	
       // y is worked out before the visibility checks, so a hidden tag still costs only this
       // arithmetic.
       y += unitToDisplay.drawY - GameState.cameraY-GameState.tagOffsetY;
       
       if (!GameState.showTags || !unitToDisplay.tagVisible)
    		   return;
       
       // The selected unit gets no tag.
       if (unitToDisplay == Sprite.selectedUnit)
         return;

       int x = unitToDisplay.drawX-GameState.cameraX;

          GameState.drawText(GameState.screenGraphics, StepUtil.unitLabel(unitToDisplay), x, y, 2, 18, 7);

          if (!GameState.showTags) return;

          // The second line goes 10 pixels above the label.
          y -= 10;

          // With no link, the second line shows the unit's own action, the event label with its
          // mark target for action 7 or its cover target for action 8.
          if (unitToDisplay.link.index == -1)
          {
             if (unitToDisplay.action == 7)
                GameState.drawText(GameState.screenGraphics, ""+StepUtil.eventLabel(unitToDisplay)+" "+ unitToDisplay.markTarget, x, y, 2, 18, 7);
             else
                if (unitToDisplay.action == 8)
                   GameState.drawText(GameState.screenGraphics, ""+StepUtil.eventLabel(unitToDisplay)+" "+ unitToDisplay.coverTarget, x, y, 2, 18, 7);
          }
          else
          {
             // With a link, "BY n" is shown only while teammate n still marks this unit; the cover
             // check below uses the same rule, and both lines share one position.
             if (unitToDisplay.team.units[unitToDisplay.markedBy].action == 7 && unitToDisplay.team.units[unitToDisplay.markedBy].markTarget == unitToDisplay.id)
                GameState.drawText(GameState.screenGraphics, "BY "+ unitToDisplay.markedBy, x, y, 2, 18, 0);

             if (unitToDisplay.team.units[unitToDisplay.coveredBy].action == 8 && unitToDisplay.team.units[unitToDisplay.coveredBy].coverTarget == unitToDisplay.id)
                GameState.drawText(GameState.screenGraphics, "BY "+ unitToDisplay.coveredBy, x, y, 2, 18, 0);
          }
    }

    static void updateScreenFade()
    {
       // handle screen fades
       if (MatchState.fadeActive)
       {
          int f;

          // Before a fade-out, steps 1 to 6 raise the alpha by 42 each (42 up to 252), and later
          // steps lower it again: step 7 gives 213, step 12 gives 3, and step 13 or more clamps to
          // 0. Step 0 draws nothing.
          if (MatchState.fadeStep > 0 && !GameState.fadeOut)
          {
             if (MatchState.fadeStep > 6)
             {
                if ((f = 255-(MatchState.fadeStep-6)*42) < 0)
                   f = 0;   
             }
             else
             {
                if ((f = MatchState.fadeStep*42) > 255) f = 255;
             }
             
             // The alpha goes in the top byte of an ARGB value.
             GameState.fadeScreen(f<<24);
          }
          else if (GameState.fadeOut)
          {
             // A fade-out falls from 255 at step 0 to 0 by step 7, where 255 - 294 clamps to 0.
             if ((f = 255-MatchState.fadeStep*42) < 0)
                f = 0;
             GameState.fadeScreen(f<<24);
          }
       }
    }

    public static void drawScoreBar(Graphics g)
    {
       if (GameState.hudHidden)
          return;

       // The score bar exists only in game mode 4.
       if (4 != GameState.gameMode) return;

       g.setClip(0, 0, 320, 240);
       Sprite.Sprites.SpriteSheet.drawFrame(g, 250, -8, 0, 0, 0, 0);

       g.setColor(0x7fffffff);

       int score1, score2;

       // homeFirst sets which side's score and name go on the left; the names and scores are
       // swapped together so they stay matched.
       if (GameState.homeFirst)
       {
          score1 = MatchState.OptionFlags.score;
          score2 = MatchState.Tile.score;
       }
       else
       {
          score2 = MatchState.OptionFlags.score;
          score1 = MatchState.Tile.score;
       }

       if (GameState.matchInfo != null)
       {
          GameState.drawText(g,  GameState.homeFirst? GameState.teamNames[0]: GameState.teamNames[1], 14, 5, 2, 2, 0);
          GameState.drawText(g,  GameState.homeFirst? GameState.teamNames[1]: GameState.teamNames[0], 80, 5, 2, 2, 0);
       }

       // Text 1020 is placed between the two scores.
       GameState.drawText(g, score1 + GameState.getText(1020) + score2, 45, 6, 2, 2, 9);
    }

    public static void drawTimerBar(int target, int offset)
    {
       int player;

       if (GameState.hudHidden)
          return;

       if (GameState.timerBarMode == 0)
          return;

       // player is the sum of both scores minus one and picks a six-entry group in slotTable; the
       // bar is hidden when that group's entries 0 and 2 differ.
       player = MatchState.OptionFlags.score + MatchState.Tile.score -1;

       if (GameState.slotTable != null)
          if (GameState.slotTable[player*6] != GameState.slotTable[player*6+2])
             return;

       // The bar frame depends on the target band: 90 and up uses frame 1, 80 to 89 frame 0, 70 to
       // 79 frame 2, and anything lower frame 3.
       int offset2 = target >= 90? 1: target >= 80? 0: target >= 70? 2: 3;
       // displayedValue holds tenths, shown as the tens digit, text 1014, then the units digit.
       // Example: 73 becomes "7", text 1014, "3". A value of 100 is shown as "10".
       String result = new StringBuffer().append(GameState.displayedValue / 10).append(GameState.getText(1014)).append(GameState.displayedValue % 10).toString();
       
       if (GameState.displayedValue == 100)
    	   result = "10";
       
       // The clip starts 2 pixels left of the bar's left edge, offset - 100, and runs to the right
       // edge of the screen.
       GameState.screenGraphics.setClip(offset-100-2, 129, 320-(offset-100)+2, 35);

       GameState.timerBar.SpriteSheet.drawFrame(GameState.screenGraphics, offset2 + 0, offset, 129, 0, 0, 0);

       // The value is drawn and counted up only once offset reaches 320.
       if (offset == 320)
       {
    	   GameState.drawText(GameState.screenGraphics, result+"", offset - 74, 135, 0, 0, 0);
    	   // The shown value climbs by 3 per call and then stops exactly on the target. Example:
    	   // going from 70 to target 75 shows 73, then 75.
    	   GameState.displayedValue = GameState.displayedValue + 3 < target? GameState.displayedValue + 3: target;
       }
    }

    static void drawPlayerList()
    {
       Unit unitToDisplay;

       if (GameState.playerListTimer < 0)
          return;

       // The timer drops on each call, and the list stops showing once it goes below zero.
       GameState.playerListTimer--;

       // entry 0 holds the count, the ids follow
       for (int i = 1; i < 11; i++)
          if (GameLogic2.isCellFilled(unitToDisplay = MatchState.OptionFlags.units[i]))
          {
             GameState.playerListIds[0]++;
             GameState.playerListIds[GameState.playerListIds[0]] = unitToDisplay.id;
          }

       if (GameState.playerListIds[0] == 0) return;

       int max, width;

       GameState.screenGraphics.setClip(0, 0, 320, 240);
       
       max = 0;
       for (int i = 0; i < GameState.playerListIds[0]; i++)
          if ((width = measureString("Van Der Vaarrt", 2)) > max)
             max = width;

       // The panel holds 17 pixels per row, plus 24 pixels of width for the icon column and
       // margins.
       GameState.drawPanel(GameState.screenGraphics, 5, 66, max+12+12, 17*GameState.playerListIds[0]);

       for (int i = 0; i < GameState.playerListIds[0]; i++)
       {
    	  // draw character
          GameState.screenGraphics.setClip(7,66+i*17+2,12,12);
          // The clip keeps the icon to a 12x12 cell in its row.
          GameState.iconSheet.drawIcon(GameState.screenGraphics, 3, 7, 68+i*17+0, 0);

          // draw name
          GameState.screenGraphics.setClip(0, 0, 320, 240);
          GameState.drawText(GameState.screenGraphics, GameState.playerNames[0][GameState.playerListIds[i+1]],  7+12+4, 66+i*17+5, 2, 1, 1);
       }

       // The whole list is zeroed at the end because the count is built by incrementing, so the
       // next call has to start from zero.
       for (int i = 0; i < GameState.playerListIds.length; i++)
          GameState.playerListIds[i] = 0;

       GameState.screenGraphics.setClip(0, 0, 320, 240);
    }

   public static void updateCountdownState()
   {
      GameState.eventInProgress = false;
      // stats[31] selects the event slot used by both this method and rollRandomEvent.
      Unit.eventSlot = GameState.stats[31];

      switch (GameState.eventMode)
      {
        // A chance of -1 in modes 0 and 4 turns off rolling; rollRandomEvent also returns early
        // for those modes.
        case 0:
          GameState.eventChance = -1;
          break;

        case 1:
          GameState.eventChance = 50;
          GameState.eventMinCount = 2;
          break;

        case 2:
          GameState.eventMinCount = 2;
          GameState.eventChance = 100;
          break;

        case 3:
          GameState.eventMinCount = 2;
          GameState.eventChance = 50;

          // Modes 3 and 4 fire an event at once when the slot's flag is not yet set.
          if (!MatchState.OptionFlags.eventFlags[Unit.eventSlot])
             GameLogic.triggerEvent(0, Unit.eventSlot, GameState.pickRandomEvent(false, GameState.stats[25]));

          break;

        case 4:
          GameState.eventChance = -1;

          if (!MatchState.OptionFlags.eventFlags[Unit.eventSlot])
             GameLogic.triggerEvent(0, Unit.eventSlot, GameState.pickRandomEvent(false, GameState.stats[25]));

          break;
      }
   }

   public static void rollRandomEvent()
   {
      if (GameState.eventMode == 4 || GameState.eventMode == 0)
         return;

      // Rolls happen only in periods 3 to 7, during match phase 13, with events enabled and the
      // counter at least the mode's minimum.
      if (!(MatchState.period > 2 && MatchState.period < 8 && GameState.matchPhase == 13 && GameState.eventsEnabled && GameState.eventCounter >= GameState.eventMinCount))
         return;

      // Rate basics
      int r = GameState.eventChance;

      byte tech = GameState.stats[25];

      // Team tactics
      if (MatchState.OptionFlags.score == MatchState.Tile.score)
         r += 25;
      else if (MatchState.OptionFlags.score > MatchState.Tile.score)
      {
         if (tech == 0 || tech == 1)
            r += 25;
      }
      else if (MatchState.OptionFlags.score < MatchState.Tile.score)
      {
         if (tech == 2 || tech == 1)
            r += 25;
      }

      // Roll !
      if (r > ScreenRenderer.randomRange(0, 99))
      {
          int evt;

          // Mode 3 draws from the slot's own table, and other modes pick at random and also set
          // logic state 1.
          if (GameState.eventMode == 3)
             evt = GameState.pickEventFrom(GameState.eventTables[Unit.eventSlot], 0, true);
          else
          {
             evt = GameState.pickRandomEvent(true, GameState.stats[25]);
             GameLogic2.setState(1);
          }

          // No event fires while a unit is active, even after a winning roll.
          if (evt != -1 && Unit.activeUnit == null)
          {
             GameState.eventTriggered = true;
             // Setting mode 4 stops later rolls, because the method returns early for that mode.
             GameState.eventMode = 4;
             // eventInProgress is true only while triggerEvent runs; eventPending stays set
             // afterwards for later handling.
             GameState.eventInProgress = true;

             GameLogic.triggerEvent(0, Unit.eventSlot, evt);

             GameState.eventInProgress = false;

             GameState.eventPending = true;
          }
      }
   }

   static void computeStats()
   {
      byte tech = GameState.stats[25];

      // base values rolled from the ranges of the current type
      GameState.stats[0] =  (byte)
      randomRange(GameState.statRange0[tech*2+0], GameState.statRange0[tech*2+1]);
      GameState.stats[1] =  (byte)
      randomRange(GameState.statRange1[tech*2+0], GameState.statRange1[tech*2+1]);
      GameState.stats[2] =  (byte)
      randomRange(GameState.statRange2[tech*2+0], GameState.statRange2[tech*2+1]);
      GameState.stats[7] =  (byte)
      randomRange(GameState.statRange7[tech*2+0], GameState.statRange7[tech*2+1]);
      GameState.stats[10] = (byte)
      randomRange(GameState.statRange10[tech*2+0], GameState.statRange10[tech*2+1]);
      GameState.stats[12] = (byte)
      randomRange(GameState.statRange12[tech*2+0], GameState.statRange12[tech*2+1]);

      // derived values
      GameState.stats[9] =  (byte)
      GameState.deriveStat9(GameState.stats[7], GameState.stats[0], GameState.stats[1], GameState.stats[25]);
      GameState.stats[4] =  (byte)
      GameState.deriveStat4(GameState.stats[2], GameState.stats[0], GameState.stats[1]);
      GameState.stats[5] =  (byte)
      GameState.deriveStat5(GameState.stats[0], GameState.stats[2], GameState.stats[10], GameState.stats[25]);
      GameState.stats[6] =  (byte)
      GameState.deriveStat6(GameState.stats[10], GameState.stats[0], GameState.stats[1], GameState.stats[25]);
      GameState.stats[8] =  (byte)
      GameState.deriveStat8(GameState.stats[7], GameState.stats[9], GameState.stats[25]);
      GameState.stats[13] = (byte)
      GameState.deriveStat13(GameState.stats[12], GameState.stats[10], GameState.stats[7], GameState.stats[25]);

      GameState.stats[3] =  (byte)
      GameState.deriveStat3(GameState.stats[2], GameState.stats[0], GameState.stats[9]);
      GameState.stats[11] = (byte)
      GameState.deriveStat11(GameState.stats[10], GameState.stats[12], GameState.stats[25]);
      GameState.stats[14] = (byte)
      GameState.deriveStat14(GameState.stats[0], GameState.stats[1], GameState.stats[4], GameState.stats[7], GameState.stats[10], GameState.stats[13]);
      GameState.stats[15] = (byte)
      GameState.deriveStat15(GameState.stats[10], GameState.stats[7]);
      GameState.stats[16] = (byte)
      GameState.deriveStat16(GameState.stats[25], GameState.stats[1], GameState.stats[7]);
      GameState.stats[17] = (byte)
      GameState.deriveStat17(GameState.stats[0], GameState.stats[1], GameState.stats[5], GameState.stats[3], GameState.stats[4], GameState.stats[13], GameState.stats[10], GameState.stats[7]);

      GameState.stats[18] = (byte)
      GameState.deriveStat18(GameState.stats[1], GameState.stats[7], GameState.stats[9]);
      GameState.stats[19] = (byte)
      GameState.deriveStat19(GameState.stats[1], GameState.stats[7], GameState.stats[9]);

      GameState.stats[20] = (byte)
      GameState.deriveStat20(GameState.stats[0], GameState.stats[7], GameState.stats[9]);
      GameState.stats[24] = 16;

      GameState.stats[23] = (byte)
      GameState.iconChoice[0];

      // The profile name is stored from stats[32] on, one byte per character, so characters above
      // 255 lose their high bits.
      GameState.profileNameText = GameState.profileName.toString();

      for (int i = 0; i < GameState.profileNameText.length(); i++)
         GameState.stats[32 + i] = (byte) (GameState.profileNameText.charAt(i));
   }

   static void loadLevelData()
   {
      // The level file is read only once and the buffer is then reused; the indexes below are
      // rebuilt on every call.
      if (GameState.levelData == null)
      {
      	 GameState.levelData = new byte[170000];
      	 DealEngine.readStreamInto("/d", GameState.levelData);
      }

      // The layout is a 2-byte record count, 292 flag bytes at offsets 2 to 293, 292 name entries
      // of 12 bytes from 294, then 20-byte records from 294 + 12*292 = 3798.
      GameState.recordCount = ScreenController.readShort(GameState.levelData, 0);

      for (int i = 0; i < 292; i++)
         GameState.recordFlags[i] = GameState.levelData[2+i] == 1? true: false;

      // Load levels: 20-byte records start at offset 3798
      GameState.recordsEnd = 3798+20*GameState.recordCount;

      for (int i = 0; i < GameState.recordCount; i++)
      {
         int team1 = GameState.levelData[3798+(i*20)+3] & 0xff;
         int unit1 = GameState.levelData[3798+(i*20)+4] & 0xff;
         int team2 = GameState.levelData[3798+(i*20)+5] & 0xff;
         int unit2 = GameState.levelData[3798+(i*20)+6] & 0xff;
         
         // A team byte of 0xff means the record has no entry on that side.
         if (team1 != 0xff)
         {
            // The index stores i+1 as two big-endian bytes, so a stored value is never zero.
            // Example: record 299 stores 300 = 0x012C as 0x01, 0x2C.
            GameState.recordIndex[(team1*30+unit1)*2]   = (byte)(((i+1) & 0xff00)>>8);
            GameState.recordIndex[(team1*30+unit1)*2+1] = (byte)((i+1) & 0xff);
         }

         if (team2 != 0xff)
         {
            // Second-side teams are moved up by 100, so their (team*30+unit) keys do not collide
            // with first-side keys.
            GameState.recordIndex[((100+team2)*30+unit2)*2]   = (byte)(((i+1) & 0xff00)>>8);
            GameState.recordIndex[((100+team2)*30+unit2)*2+1] = (byte)((i+1) & 0xff);
         }
      }

      buildRatingTable();
   }

   static ResourceLoader pickIconSet (int charset, boolean largeFlag)
   {
      // In menu state 6, or when the default icon is forced with variant 0, charset -1 becomes
      // 293, which maps to set 0, frame 0, the same result -1 itself gets.
      if (GameState.menuState == 6 && charset == -1) charset = 293;
      
      if (GameState.forceDefaultIcon && GameState.iconVariant == 0 && charset == -1)
         charset = 293;

      int set;
      
      // Each charset range maps to a set and a frame inside it. Examples: 105 gives set 1, frame
      // 5; 130 gives set 2, frame 10; 285 gives set 7, frame 6; 291 gives set 6, frame 23.
      if (charset < 100)
      {
            set = 0;
            GameState.iconFrame = charset+1;
      }
      else if (charset < 120)
      {
            set = 1;
            GameState.iconFrame = charset-83-17;
      }
      else if (charset < 140)
      {
            set = 2;
            GameState.iconFrame = charset-103-17;
      }
      else if (charset < 160)
      {
            set = 4;
            GameState.iconFrame = charset-123-17;
      }
      else if (charset < 180)
      {
            set = 3;
            GameState.iconFrame = charset-143-17;
      }
      else if (charset < 198)
      {
            set = 5;
            GameState.iconFrame = charset-163-17;
      }
      else if (charset < 216)
      {
            set = 8;
            GameState.iconFrame = charset-181-17;
      }
      else if (charset < 236)
      {
            set = 9;
            GameState.iconFrame = charset-199-17;
      }
      else if (charset < 256)
      {
            set = 10;
            GameState.iconFrame = charset-219-17;
      }
      else if (charset < 279)
      {
            set = 6;
            GameState.iconFrame = charset-239-17;
      }
      else if (charset < 291)
      {
            set = 7;
            GameState.iconFrame = charset-279;
      }
      else if (charset < 293)
      {
            set = 6;
            GameState.iconFrame = charset-291+262-239;
      }
      else
      {
            set = 0;
            GameState.iconFrame = 0;
      }

      // The same set number picks either the large or the small variant.
      return largeFlag? GameState.largeIconSets[set]:GameState.smallIconSets[set];
   }

   static void buildButtonImages()
   {
      // The strip is built only once, while any of its three parts is still null.
      if (GameState.buttonLabels != null && GameState.buttonImage != null && GameState.buttonLabelsAlt != null)
         return;

       // The image is one 21-pixel-wide column of 46 rows, 14 pixels each. Rows 0 to 44 are for
       // players and row 45, at y 630, is for the chosen icon.
       GameState.buttonImage = Image.createImage(21, 46*14);
       GameState.buttonGraphics = GameState.buttonImage.getGraphics();

      GameState.buttonLabelsAlt = new String[46];
      GameState.buttonLabels = new String[46];
      int rn = 0;
      
      int team = GameState.currentTeam;

      for (int i = 0; i < 45; i++)
      {
         // A row that stays -1 has no player; only filled rows get a label and an index.
         GameState.buttonIndices[i] = -1;
         
         int[] triplet = loadStats(i/3, i%3, team);
         
         // Values at or past wrapCount are brought back into range by a single subtraction.
         if (triplet[1] >= GameState.wrapCount)
        	 triplet[1] -= GameState.wrapCount;

         int index = triplet[1];
         
         if (triplet[0] != 0)
         {
            DealEngine.drawPlayerIcon(GameState.buttonGraphics, index, 0, i*14);

            // 12-byte name entries start at offset 294
            rn = 294+12*index;

            // Each name entry starts with a short text id followed by a length byte.
            short tid = ScreenController.readShort(GameState.levelData, rn);
            byte nl = GameState.levelData[rn+2];

            GameState.buttonLabels[i] = DealEngine.readString(tid, nl);
            GameState.buttonIndices[i] = i;
         }
      }

      DealEngine.drawPlayerIcon(GameState.buttonGraphics, GameState.iconChoice[0], 0, 630);

      GameState.buttonLabels[45] = GameState.extraLabels[0];
   }

   static void drawWaitMessage()
   {
      // Both lines are cropped to 252 pixels and joined with "^". The count chooses text 410 for
      // one and text 411 for more than one.
      String s2 = DealEngine.cropText(GameState.getText(409)+" "+GameState.waitCount+" "+(GameState.waitCount > 1? GameState.getText(411): GameState.getText(410)), 252);
      s2 = DealEngine.cropText(GameState.getText(412), 252) + "^" + s2;
      countSegments(s2);

		GameState.prepareRound(GameState.roundIndex, GameState.currentTeam);
		
      // The round shown to the player is counted from 1.
      int round = GameState.roundIndex + 1;

		GameState.drawBox(0, 60, 320, 120);
      GameState.drawText(GameState.screenGraphics, GameState.getText(1840)+" "+round, 160, 100, 1, 2, 0);
      GameState.softkeyBar.SpriteSheet.drawFrameAt(GameState.screenGraphics, 0, 0, 5, 235, 0, 0);
      
      // blinking prompt
      if ((System.currentTimeMillis() & 512) != 0) GameState.drawText(GameState.screenGraphics, GameState.getText(877), 160, 200, 1, 2, 1);
   }
   
   static void drawMenuOptions()
   {
      // The menu shows only in turn phase 0, or in match phase 13 when the current unit is the
      // active one.
      if (MatchState.turn.phase == 0 || GameState.matchPhase == 13 && MatchState.currentUnit == Unit.activeUnit)
      {
         // j counts the filled entries of indices, which hold text ids.
         int[] indices={0,0,0,0};
         int j=0;
         
         switch (MatchState.menuType)
         {
         	case 5:
                  if (GameState.matchPhase == 10 || GameState.matchPhase == 14)
                  {
                     j++;
                     indices[0]=659;
                  }
                  else if (TurnManager.isNormalTurn())
                  {
                     j++;
                     indices[0]=653;
                     j++;
                     indices[1]=654;
                     j++;
                     indices[2]=655;
                     j++;
                     indices[3]=656;
                  }
                  
         		break;
         	case 6:
                  j++;
                  indices[0]=664;
                  j++;
                  indices[1]=665;
                  
                  if (TurnManager.isNormalTurn())
                  {
                     j++;
                     indices[2]=658;
                  }
                  else
                  {
                     // In a turn that is not normal, the selected unit's marker is drawn once, and
                     // the selection is then cleared.
                     if (MatchState.selectedIndex != -1)
                     {
                        DealEngine.drawUnitMarker(MatchState.OptionFlags.units[MatchState.selectedIndex], true);
                        MatchState.selectedIndex = -1;
                     }
                  }
                  
         		break;
         	case 9:
                  if (GameState.matchPhase == 10 || GameState.matchPhase == 14)
                  {
                     j++;
                     indices[0]=659;
                  }
                  else
                  {
                     j++;
                     indices[0]=659;
                     j++;
                     indices[1]=657;
                  }
                  
         		break;
         }

         if (j > 0)
         {
            // The title is drawn one row above the items, which end at y 186. Example: with j = 4
            // the title is at 146 and the items at 156, 166, 176 and 186.
            GameState.drawText(GameState.screenGraphics, GameState.getText(613), 5,  196-((j+1)*10), 2, 1, GameState.menuFocus == 1? 10: 11);
            
            if (GameState.matchPhase == 14)
            {
               // scrolling ticker line
            	GameState.screenGraphics.setClip(0, 28, 320, 15);
            	GameState.fillTranslucent(GameState.screenGraphics, 0x50000000, 0, 28, 320, 15);
                // The ticker moves 2 pixels left per call and starts again from the right edge
                // once its whole measured width has left the screen.
                GameState.tickerWidth = GameState.drawText(GameState.screenGraphics, GameState.tickerText, GameState.tickerX, 36, 2, 17, 1);
                GameState.tickerX -= 2;
                if (GameState.tickerX + GameState.tickerWidth < 0) GameState.tickerX = 320;
                GameState.screenGraphics.setClip(0, 0, 320, 240);
            }

            for (int i = 0; i < j; i++)
            	GameState.drawText(GameState.screenGraphics, GameState.getText(indices[i]), 5,  196+(i-j)*10, 2, 1, GameState.menuFocus == 1? 10: 11);
            
            // The header is shown only while the HUD is visible and the menu state is not 7.
            if (!GameState.hudHidden && GameState.menuState != 7) 
            {
                GameState.headerText = GameState.getText(666);
                
                ScreenRenderer.drawHeaderTicker();
            }
         }
      }
   }
}
