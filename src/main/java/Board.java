/*
 * Runs board logic for a two-sided match, working only on the shared statics in MatchState,
 * GameState and Unit. It lays out both sides' units for restarts, scenarios and set pieces. Each
 * tick it works out which side holds the player unit, how far each side leans toward Unit.ball and
 * whether the cursor reference point has moved. updateGameStep drives a staged sequence: stages
 * switch through enterPhase, often via a shared wait stage 45 that enters a queued stage and
 * message. Menu states run through setMenuState and processScript, and results are rated and kept
 * in record 1 of a MIDP record store. Coordinates become whole units when shifted right by 8 bits.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Every member is static; the class calls DealEngine helpers such as replaceFirstChar,
 * checkEndCondition, drawUnitMarker, resetInputState and openScreen by class name.
 */
public class Board extends DealEngine {
  /**
   * Exchanges two units' data: the owner array unitData holds four bytes per unit starting at
   * index << 2, so for index 3 the loop swaps bytes 12..15 with b's block. lane, rank, priority
   * and group are exchanged field by field. b's four bytes are read from a's owner array as well,
   * not from b's own owner.
   */
  public static void swapSlots(Unit a, Unit b) {
    MatchState owner = a.owner;
    int v = a.slot;
    a.slot = b.slot;
    b.slot = v;
    v = a.lane;
    a.lane = b.lane;
    b.lane = v;
    v = a.slot;
    a.slot = b.slot;
    b.slot = v;
    for (int j = 0; j < 4; j++) {
      byte vb = owner.unitData[(a.index << 2) + j];
      owner.unitData[(a.index << 2) + j] = owner.unitData[(b.index << 2) + j];
      owner.unitData[(b.index << 2) + j] = vb;
    }
    v = a.rank;
    a.rank = b.rank;
    b.rank = v;
    v = a.priority;
    a.priority = b.priority;
    b.priority = v;
    v = a.turnOrder;
    a.turnOrder = b.turnOrder;
    b.turnOrder = v;
    v = a.group;
    a.group = b.group;
    b.group = v;
    v = a.slot;
    a.slot = b.slot;
    b.slot = v;
    v = a.turnOrder;
    a.turnOrder = b.turnOrder;
    b.turnOrder = v;
  }

  /**
   * Writes to MatchState.resultX/resultY the point radius whole units from (bx, by) toward (ax,
   * ay), or (bx, by) itself when the two are no farther apart than radius. Differences are shifted
   * down 8 bits before the magnitude is taken and the step is shifted back up, so the step is
   * whole units. Example: a = (0, 0), b = (2560, 0), radius 4 gives dx = 10; if the magnitude
   * comes out as 10, resultX = 2560 - ((10 * 4 / 10) << 8) = 1536, four units back from b.
   */
  public static void moveToward(int radius, int ax, int ay, int bx, int by) {
    int dx = (bx - ax) >> 8;
    int dy = (by - ay) >> 8;
    int dist = ScreenRenderer.approxMagnitude(dx, dy);
    if (dist <= radius) {
      MatchState.resultX = bx;
      MatchState.resultY = by;
      return;
    }
    // Integer division truncates toward zero, so the step is rounded down in size before it is
    // scaled back by << 8.
    MatchState.resultX = bx - ((((bx - ax) >> 8) * radius / dist) << 8);
    MatchState.resultY = by - ((((by - ay) >> 8) * radius / dist) << 8);
  }

  /**
   * Stores the player unit's position as the reference point that the 32-unit movement test in
   * updateCursorState measures from.
   */
  private static void saveCameraTarget() {
    MatchState.savedX = Unit.playerUnit.x;
    MatchState.savedY = Unit.playerUnit.y;
  }

  /**
   * Side 2 means there is no player unit. Cursor positions are then compared with Unit.ball's
   * home instead of the player's position.
   */
  public static void updateCursorState() {
    // ballSide is the player unit's owner id, or 2 when there is none; comparing it with prevSide
    // sets sideChanged only on the tick this value changes.
    if (Unit.playerUnit == null) {
      MatchState.ballSide = 2;
    } else {
      MatchState.ballSide = Unit.playerUnit.owner.id;
    }
    MatchState.sideChanged = MatchState.ballSide != MatchState.prevSide;
    MatchState.prevSide = MatchState.ballSide;
    // On a change, and on every tick of stage 40 in mode 6, the reference is reset: with no player
    // unit it becomes Unit.ball's home; otherwise the side holding the player unit gets direction
    // 1, the other -1, and the player unit's position is saved.
    if (MatchState.sideChanged
        || MatchState.stage == 40 && GameState.mode == 6) {
      if (MatchState.ballSide == 2) {
        MatchState.prevPlayerX = Unit.ball.homeX;
        MatchState.prevPlayerY = Unit.ball.homeY;
      } else {
        GameState.leftSideFocus = MatchState.ballSide == 0;
        MatchState.sides[MatchState.ballSide].direction = 1;
        MatchState.sides[1 - MatchState.ballSide].direction = -1;
        saveCameraTarget();
      }
    }
    // A non-zero levelId sets directions from currentSide instead; at levelId 0 the side already
    // at direction 1 gets one more holdCount, with the left side tested first.
    if (MatchState.levelId != 0) {
      MatchState.sides[MatchState.currentSide].direction = 1;
      MatchState.sides[1 - MatchState.currentSide].direction = -1;
    } else if (MatchState.leftSide.direction == 1) {
      MatchState.leftSide.holdCount++;
    } else if (MatchState.rightSide.direction == 1) {
      MatchState.rightSide.holdCount++;
    }
    // When cursorLocked is set or levelId is 4, the side at direction 1 gets lean 0 and only the
    // other side leans by the ball's x relative to itself; otherwise both sides lean.
    if (GameState.cursorLocked || MatchState.levelId == 4) {
      if (MatchState.leftSide.direction == 1) {
        MatchState.leftSide.setLean(0);
        MatchState.rightSide.setLean(MatchState.rightSide.relativeTo
            (Unit.ball.x));
      } else {
        MatchState.leftSide.setLean(MatchState.leftSide.relativeTo
            (Unit.ball.x));
        MatchState.rightSide.setLean(0);
      }
    } else {
      MatchState.leftSide.setLean(MatchState.leftSide.relativeTo
          (Unit.ball.x));
      MatchState.rightSide.setLean(MatchState.rightSide.relativeTo
          (Unit.ball.x));
    }
    MatchState.leftSide.refreshSide();
    MatchState.rightSide.refreshSide();
    MatchState.cursorMoved = false;
    // cursorMoved decides whether idleTicks restarts; it is forced on a side change or pause, and,
    // with no player unit at levelId 0, on ticks where nowMs has its low two bits clear.
    if (MatchState.sideChanged
        || MatchState.paused
        || MatchState.ballSide == 2 && MatchState.levelId == 0
        && (GameState.nowMs & 3L) == 0L) {
      MatchState.cursorMoved = true;
    } else if (MatchState.levelId == 0) {
      if (Unit.playerUnit != null) {
        // Movement is measured per axis in whole units: 32 or more on either axis counts, so a
        // move from saved x 0 to x 8192 gives dx = 32 and re-saves the reference, while 31 units
        // on both axes does not.
        int dx = (Unit.playerUnit.x - MatchState.savedX) >> 8;
        int dy = (Unit.playerUnit.y - MatchState.savedY) >> 8;
        if (dx < 0) {
          dx = -dx;
        }
        if (dy < 0) {
          dy = -dy;
        }
        MatchState.cursorMoved = dx >= 32 || dy >= 32;
        if (MatchState.cursorMoved) {
          saveCameraTarget();
        }
      } else if (MatchState.prevPlayerX != Unit.ball.homeX
          || MatchState.prevPlayerY != Unit.ball.homeY) {
        // With no player unit, any change in Unit.ball's home counts as movement and becomes the
        // new reference.
        MatchState.cursorMoved = true;
        MatchState.prevPlayerX = Unit.ball.homeX;
        MatchState.prevPlayerY = Unit.ball.homeY;
      }
    }
    // Except at levelId 4, a long idle spell also counts as movement: more than 30 ticks at
    // levelId 0, or more than 120 at other levelIds while phase is non-zero, so at levelId 0 the
    // 31st idle tick forces it.
    if (MatchState.levelId != 4) {
      if (MatchState.idleTicks > (MatchState.levelId == 0 ? 30 : 120)
          && (MatchState.levelId == 0 || MatchState.phase != 0)) {
        MatchState.cursorMoved = true;
      }
    }
    // idleTicks counts consecutive ticks without movement and returns to 0 on the tick movement is
    // seen.
    MatchState.idleTicks = MatchState.cursorMoved ? 0 : MatchState.idleTicks + 1;
    int avg = 0;
    // For each side, extreme starts at Unit.ball.x and moves to the farthest visible unit other
    // than index 0, taking the largest x when the opposite side is mirrored and the smallest
    // otherwise; that x, measured relative to the opposite side, becomes the opposite side's
    // aiLevel.
    for (int s = 0; s < 2; s++) {
      MatchState side = MatchState.sides[s];
      int extreme = Unit.ball.x;
      for (int i = 0; i < 11; i++) {
        Unit u = side.units[i];
        // Hidden units are skipped here and keep whatever angle, dist, score and checked values
        // they last had.
        if (u.hidden == 0) {
          if (i != 0) {
            int ux = u.x;
            boolean better =
                MatchState.sides[1 - s].mirrored ? ux > extreme : ux < extreme;
            if (better) {
              extreme = ux;
            }
          }
          int dx = Unit.ball.x - u.x;
          int dy = Unit.ball.y - u.y;
          u.angle = Unit.angleTo(dx, dy);
          u.dist = ScreenRenderer.approxMagnitude(dx, dy);
          u.score = u.owner.calcOffset(i, u.originX, u.originY);
          u.checked = false;
        }
      }
      MatchState.sides[1 - s].aiLevel = MatchState.sides[1 - s].relativeTo
          (extreme);
      // A positive extreme goes to sidePos[1] and any other value to sidePos[0], so each entry
      // keeps the last value that fell on its side of zero.
      if (extreme > 0) {
        MatchState.sidePos[1] = extreme;
      } else {
        MatchState.sidePos[0] = extreme;
      }
      // In modes 11 and 12 with hasReinforce false, side 0's aiLevel is pinned to 16 after the
      // loop's value; mode 2 pins leftSide's aiLevel the same way after both sides are done.
      if ((GameState.mode == 12 || GameState.mode == 11)
          && !MatchState.hasReinforce) {
        MatchState.sides[0].aiLevel = 16;
      }
    }
    if (GameState.mode == 2) {
      MatchState.leftSide.aiLevel = 16;
    }
  }

  /**
   * Starts a phase change counted by advanceTransition: phase switches on its seventh call (ticks
   * 6) and the transition ends on its thirteenth (ticks 12); prevPhase keeps the phase in force
   * when the change began.
   */
  public static void startTransition(int nextPhase) {
    MatchState.prevPhase = MatchState.phase;
    MatchState.nextPhase = nextPhase;
    MatchState.transitionTicks = 0;
    MatchState.inTransition = true;
  }

  /**
   * Each call advances one tick; past 12 the count keeps rising but nothing further changes.
   * nextPhase is cleared once copied, and phaseTimer and transitionPending are reset at the end.
   */
  public static void advanceTransition() {
    if (MatchState.transitionTicks == 6) {
      MatchState.phase = MatchState.nextPhase;
      MatchState.nextPhase = 0;
    }
    if (MatchState.transitionTicks == 12) {
      MatchState.phaseTimer = 0;
      MatchState.inTransition = false;
      GameState.transitionPending = false;
    }
    MatchState.transitionTicks++;
  }

  /**
   * Re-runs setAnim with the given mode, keeping the current side and target point unchanged.
   */
  public static void setMode(int mode) {
    MatchState.setAnim(mode, MatchState.currentSide, MatchState.targetX,
        MatchState.targetY);
  }

  /**
   * Sets GameState.text for a message kind: it draws a random string index within a kind-specific
   * range and fills marker characters ('-', '~', '*', '#') with side names, a unit name or the
   * score. When the draw lands on the index each case tests, randomName replaces the string
   * entirely. Kinds with no case leave text unchanged, and textIndex ends at -1 for every kind but
   * 15.
   */
  public static void buildHintText(int kind) {
    GameLogic.resetScrollState();
    int variant = 0;
    switch (kind) {
      // Example: if the draw adds 1, string 891 is read and its first '-' becomes the name of
      // currentSide; a draw that makes the index 893 uses randomName instead.
      case 5:
        GameState.textIndex = 890;
        GameState.textIndex += ScreenRenderer.randomRange(0, 3);
        if (GameState.textIndex == 893) {
          GameState.text = TurnManager.randomName();
        } else {
          GameState.text = GameState.stringAt(GameState.textIndex);
        }
        if (GameState.textIndex == 891) {
          GameState.text = DealEngine.replaceFirstChar(GameState.text,
              '-', GameState.names[MatchState.currentSide]);
        }
        break;
      case 3:
        GameState.textIndex = 894;
        GameState.textIndex += ScreenRenderer.randomRange(0, 1);
        if (GameState.textIndex == 895) {
          GameState.text = TurnManager.randomName();
        } else {
          GameState.text = GameState.stringAt(GameState.textIndex);
        }
        break;
      case 4:
        GameState.textIndex = 893;
        GameState.textIndex += ScreenRenderer.randomRange(0, 1);
        if (GameState.textIndex == 894) {
          GameState.text = TurnManager.randomName();
        } else {
          GameState.text = GameState.stringAt(GameState.textIndex);
        }
        break;
      // The '~' marker is filled from nameTable by the focus unit's owner id and index, so
      // focusUnit must be set for this kind.
      case 6:
        GameState.textIndex = 895;
        GameState.textIndex += ScreenRenderer.randomRange(0, 1);
        if (GameState.textIndex == 896) {
          GameState.text = TurnManager.randomName();
        } else {
          GameState.text = GameState.stringAt(GameState.textIndex);
          GameState.text = DealEngine.replaceFirstChar(GameState.text,
              '~', GameState.nameTable[MatchState.focusUnit.owner.id]
                  [MatchState.focusUnit.index]);
        }
        break;
      case 7:
        GameState.textIndex = 896;
        GameState.textIndex += ScreenRenderer.randomRange(0, 4);
        if (GameState.textIndex == 900) {
          GameState.text = TurnManager.randomName();
        } else {
          GameState.text = GameState.stringAt(GameState.textIndex);
        }
        break;
      // variant selects a string from 916 upward according to levelKind and checkEndCondition; a
      // levelKind with no case keeps variant 0.
      case 9:
        switch (GameState.levelKind) {
          case 1:
            variant = 0;
            break;
          case 99:
            variant = MatchState.leftSide.score
                != MatchState.rightSide.score ? 6 : 2;
            break;
          case 100:
            variant = 7;
            break;
          // Example: levelKind 2 with the condition met and scores 2-1 gives variant 1, so string
          // 917 is shown with '~' set to names[0], the side with more. Without the condition the
          // variant is 3, or 5 when altResultEnabled is on and resultSeen is false.
          case 2:
            variant = DealEngine.checkEndCondition() ? (MatchState
                .leftSide.score != MatchState.rightSide.score ? 1 : 2) : 3;
            if (variant == 3 && !GameState.resultSeen
                && GameState.altResultEnabled) {
              variant = 5;
            }
            break;
          case 3:
            variant = DealEngine.checkEndCondition() ? 1 : 4;
            break;
          case 4:
            variant = DealEngine.checkEndCondition() ? (MatchState
                .leftSide.score != MatchState.rightSide.score ? 1 : 2) : 5;
            break;
        }
        GameState.textIndex = 916;
        // Variants 1 and 6 name the higher-scoring side, and a tie falls to names[1]; variant 7
        // below names the lower-scoring side, also names[1] on a tie.
        if (variant == 1 || variant == 6) {
          GameState.text = DealEngine.replaceFirstChar(
              GameState.stringAt(GameState.textIndex + variant), '~',
              GameState.names[(MatchState.leftSide.score
                  > MatchState.rightSide.score) ? 0
                  : 1]);
        }
        // Variants 0 and 2 put both side names into '~' and '*' and the score as left-right, e.g.
        // "3-1", into '#'.
        if (variant == 0 || variant == 2) {
          GameState.text = DealEngine.replaceFirstChar(
              DealEngine.replaceFirstChar(
                  DealEngine.replaceFirstChar(
                      GameState.stringAt(GameState.textIndex + variant), '~',
                      GameState.names[0]),
                  '*', GameState.names[1]),
              '#',
              (MatchState.leftSide.score + "-" + MatchState.rightSide.score));
        }
        if (variant == 3 || variant == 4 || variant == 5) {
          GameState.text = GameState.stringAt(GameState.textIndex + variant);
        }
        if (variant == 7) {
          GameState.text = DealEngine.replaceFirstChar(
              GameState.stringAt(GameState.textIndex + variant), '~',
              GameState.names[(MatchState.leftSide.score
                  < MatchState.rightSide.score) ? 0
                  : 1]);
        }
        break;
      // Unlike the other kinds, textIndex is kept here. For 888, '#' takes string 886 plus a
      // random draw, '~' takes string 447 + nameOffset, and two successive '*' replacements put
      // names[0] in the first '*' and names[1] in the next.
      case 15:
        GameState.textIndex = 888 + ScreenRenderer.randomRange(0, 1);
        if (GameState.textIndex == 888) {
          GameState.text = DealEngine.replaceFirstChar(
              GameState.stringAt(888), '#',
              GameState.stringAt(886 + ScreenRenderer.randomRange(0, 1)));
          GameState.text = DealEngine.replaceFirstChar(GameState.text, '~',
              GameState.stringAt(447 + GameState.nameOffset));
          GameState.text = DealEngine.replaceFirstChar(GameState.text, '*',
              GameState.names[0]);
          GameState.text = DealEngine.replaceFirstChar(GameState.text, '*',
              GameState.names[1]);
        } else {
          GameState.text = DealEngine.replaceFirstChar(
              GameState.stringAt(889), '-', GameState.names[0]);
          GameState.text = DealEngine.replaceFirstChar(GameState.text, '*',
              GameState.names[1]);
        }
        break;
    }
    if (kind != 15) {
      GameState.textIndex = -1;
    }
  }

  /**
   * Clears turn state for every unit of both sides, except index 0 of both sides when levelId is
   * 1, 602 or 610. Every unit's motion is zeroed on all three axes in all cases.
   */
  public static void resetAllUnits() {
    for (int i = 0; i < 11; i++) {
      if (i != 0 || MatchState.levelId != 1 && MatchState.levelId != 602
          && MatchState.levelId != 610) {
        UnitSteering.resetTurnState(MatchState.leftSide.units[i], true);
        UnitSteering.resetTurnState(MatchState.rightSide.units[i], true);
      }
      MatchState.leftSide.units[i].moveX = 0;
      MatchState.leftSide.units[i].moveY = 0;
      MatchState.leftSide.units[i].moveZ = 0;
      MatchState.rightSide.units[i].moveX = 0;
      MatchState.rightSide.units[i].moveY = 0;
      MatchState.rightSide.units[i].moveZ = 0;
    }
  }

  /**
   * Returns both sides to a starting layout. Each unit's removed, moved, kind, prevKind and busy
   * are cleared, and its position comes from its base column and lane row. Mode 6 overrides
   * positions and visibility by ruleSet, and two units per side then get fixed spots. Turn state,
   * side state and selection are reset last. Side 0 faces 2 and side 1 faces 6.
   */
  public static void resetBoardState() {
    for (int s = 0; s < 2; s++) {
      for (int i = 0; i < 11; i++) {
        Unit u = MatchState.sides[s].units[i];
        if (u.removed) {
          u.removed = false;
        }
        MatchState.sides[s].moved[i] = false;
        u.kind = -1;
        u.prevKind = -1;
        u.busy = false;
        // In mode 2 every side-1 unit except index 0 is parked at the origin instead of its base
        // position.
        if (GameState.mode == 2 && s == 1 && i != 0) {
          u.x = 0;
          u.y = 0;
          u.z = 0;
        } else {
          u.x = TurnManager.unitBaseX(u);
          u.y = MatchState.sides[s].rowBaseY(u.lane);
          u.z = 0;
          if (GameState.mode == 6) {
            // ruleSet 1 shows only side-1 indexes 0, 8, 9, 10 and side-0 index 10: side-1 8..10
            // move onto the y = 0 line and side-0 index 10 moves to the origin, while side-1 index
            // 0 keeps its base position.
            if (MatchState.ruleSet == 1) {
              if (s == 1 && i != 0 && i != 10 && i != 9 && i != 8
                  || s == 0 && i != 10) {
                u.hidden = 1;
              } else {
                u.hidden = 0;
                if (s == 1) {
                  if (i == 10) {
                    u.x = 17920;
                    u.y = 0;
                  } else if (i == 9) {
                    u.x = 46080;
                    u.y = 0;
                  } else if (i == 8) {
                    u.x = 76800;
                    u.y = 0;
                  }
                } else {
                  u.y = 0;
                  u.x = 0;
                }
              }
            } else if (MatchState.ruleSet == 2) {
              // ruleSet 2 hides side-1 indexes 1..10 and side-0 indexes 0..8, and shows side-0
              // index 9 at a spot chosen by stage; side-0 index 10 and side-1 index 0 keep their
              // previous hidden value.
              if (s == 1 && i != 0 || s == 0 && i != 9 && i != 10) {
                u.hidden = 1;
              } else if (s == 0 && i == 9) {
                u.hidden = 0;
                if (MatchState.stage == 16) {
                  u.x = 12800;
                  u.y = -10240;
                } else if (MatchState.stage == 14 || MatchState.stage == 31) {
                  u.x = 28160;
                  u.y = -10240;
                } else {
                  u.x = 100608;
                  u.y = 7680;
                }
              }
            } else if (MatchState.ruleSet == 3) {
              // ruleSet 3 only moves side-0 indexes 9 and 8 and shows index 8; every other unit
              // keeps its previous hidden value. updateGameStep walks these two units back to the
              // same spots.
              if (s == 0 && i == 9) {
                u.x = 103168;
                u.y = 0;
              }
              if (s == 0 && i == 8) {
                u.x = 108288;
                u.y = 80896;
                u.hidden = 0;
              }
            } else if (MatchState.ruleSet == 4) {
              // ruleSet 4 moves side-1 index 9 to the origin and places side-0 indexes 8..10
              // around (±12800, ±10240); every other side-1 unit is hidden.
              if (s == 1 && (i == 9 || i == 0)) {
                if (i == 9) {
                  u.x = 0;
                  u.y = 0;
                }
              } else if (s == 0) {
                if (i == 10) {
                  u.x = 12800;
                  u.y = -10240;
                } else if (i == 9) {
                  u.x = 12800;
                  u.y = 10240;
                } else if (i == 8) {
                  u.x = -12800;
                  u.y = -10240;
                }
              } else {
                u.hidden = 1;
              }
            } else {
              // With any other ruleSet, every unit is shown; in stage 33, side-0 index 9 goes to
              // (-10240, 2560) and every other unit of both sides goes to (102400, 0).
              if (MatchState.stage == 33) {
                if (s == 0 && i == 9) {
                  u.x = -10240;
                  u.y = 2560;
                } else {
                  u.x = 102400;
                  u.y = 0;
                }
              }
              u.hidden = 0;
            }
          }
        }
        u.facing = (s == 0) ? 2 : 6;
      }
    }
    // Four fixed spots, two per row: row 0 is used for the human side and row 1 for the other,
    // indexed as row * 2 + i. For example, the non-human side with i = 1 reads cells[3] = (25000,
    // -23000). setSide sets humanSide before calling here, so the rows follow it.
    int[][] cells = new int[][]{ {
        -19000, 24000
    }, {
        -25000, 23000
    }, {
        19000, -24000
    }, {
        25000, -23000
    } };
    if (GameState.mode != 6) {
      for (int s = 0; s < 2; s++) {
        for (int i = 0; i < 2; i++) {
          // findFreeSlot is started at index 8 for the current side or 10 for the other, one lower
          // for the second unit; a result of -1 leaves that spot unused.
          int slot = TurnManager.findFreeSlot(s,
              (s == MatchState.currentSide ? 8 : 10) - i, 2, -1);
          if (slot != -1) {
            MatchState.sides[s].units[slot].x =
                cells[(s == MatchState.humanSide ? 0 : 1) * 2 + i][0];
            MatchState.sides[s].units[slot].y =
                cells[(s == MatchState.humanSide ? 0 : 1) * 2 + i][1];
          }
        }
      }
    }
    resetAllUnits();
    MatchState.leftSide.resetSide();
    MatchState.rightSide.resetSide();
    // The player unit's state, the selected and hover units, both SpriteMover slots, the dirty
    // flag and both spawn counts are all cleared, so nothing keeps pointing into the old layout.
    if (Unit.playerUnit != null) {
      Unit.playerUnit.clearState();
    }
    Unit.selectedUnit = null;
    SpriteMover.clearBothSlots();
    MatchState.hoverUnit = null;
    GameState.cursorHidden = false;
    MatchState.dirty = false;
    MatchState.leftSide.spawnCount = 0;
    MatchState.rightSide.spawnCount = 0;
  }

  /**
   * Draws a marker on selUnit. With selectMode 0 it then marks hoverUnit when that is set;
   * otherwise it marks the unit findFreeSlot returns on the current side, called with
   * selUnit.index - 1, read from selUnit's owner's units.
   */
  public static void highlightSelection() {
    DealEngine.drawUnitMarker(MatchState.selUnit, false);
    if (MatchState.activeSide.selectMode == 0) {
      if (MatchState.hoverUnit != null) {
        DealEngine.drawUnitMarker(MatchState.hoverUnit, false);
      }
    } else {
      DealEngine.drawUnitMarker(MatchState.selUnit.owner.units
          [TurnManager.findFreeSlot(MatchState.currentSide,
              MatchState.selUnit.index - 1, 0, -1)], false);
    }
  }

  /**
   * Makes a unit visible and puts it at its grid cell: gridX/gridY are copied to cellX/cellY and
   * converted by the side's cellToPos into both the live and the home position. A kind 13 unit is
   * instead put 8192 (32 whole units) from its host at side.other's refSlot, in the direction
   * opposite the host's facing: (facing + 4) & 7, so facing 6 gives 2. Unit.offX/offY are read
   * right after setVector fills them. Last, the unit turns to face Unit.ball.
   */
  static void initUnitPosition(MatchState side, Unit unit) {
    unit.hidden = 0;
    unit.cellX = unit.gridX;
    unit.cellY = unit.gridY;
    unit.x = unit.homeX = side.cellToPos(unit.cellX);
    unit.y = unit.homeY = side.cellToPos(unit.cellY);
    if (unit.kind == 13) {
      Unit host = side.other.units[unit.refSlot];
      Unit.setVector(8192, (host.facing + 4) & 7);
      unit.x = unit.homeX = host.x + Unit.offX;
      unit.y = unit.homeY = host.y + Unit.offY;
    }
    unit.facing = Unit.angleTo(
        Unit.ball.x - unit.x, Unit.ball.y - unit.y);
  }

  /**
   * Lays out a set piece. The active side places up to slotCount pieces (kind 4) at layout
   * indexes, and the opposite side up to enemyCount (kind 12). An opposite piece whose index
   * already holds an active piece becomes kind 13, tied to that active slot. usedA and usedB map
   * each of the 16 layout indexes to the slot placed there, or -1, so each side uses an index
   * once.
   */
  static void layoutPieces(boolean keepHost, int countA, int countB) {
    // Mode 11 reads the active triples from layoutB and limits the loops to countA and countB;
    // other modes use layoutA and try 10 placements per side.
    int variant = GameState.mode == 11 ? 1 : 0;
    int[] usedA = MatchState.slotsA;
    int[] usedB = MatchState.slotsB;
    byte[] xTab = MatchState.xOffsets;
    byte[] yTab = MatchState.yOffsets;
    byte[] spread = (variant != 0) ? MatchState.layoutB : MatchState.layoutA;
    MatchState.hasReinforce = countB > 0;
    MatchState active = MatchState.activeSide;
    int slotCount = GameState.mode == 11 ? countA : 10;
    MatchState opposite = MatchState.activeSide.other;
    int enemyCount = GameState.mode == 11 ? countB : 10;
    // mirrored sets the sign of every y offset: it is true when Unit.ball.y is positive for a
    // mirrored active side, or negative otherwise, so the layout flips with the ball's half.
    boolean mirrored = active.mirrored ? (Unit.ball.y > 0)
        : (Unit.ball.y < 0);
    // Mode 11 hides every active unit but selSlot, and every opposite unit except index 0 when
    // keepHost is set; other modes reset kinds (opposite index 0 to 14) and reindex each unit.
    for (int i = 0; i < 11; i++) {
      if (GameState.mode == 11) {
        if (i != MatchState.selSlot) {
          active.units[i].hidden = 1;
        }
        if (i != 0 || !keepHost) {
          opposite.units[i].hidden = 1;
        }
      } else {
        active.units[i].kind = 0;
        if (i != 0) {
          opposite.units[i].kind = 0;
        } else {
          opposite.units[i].kind = 14;
        }
        active.reindex(active.units[i].index);
        opposite.reindex(opposite.units[i].index);
      }
    }
    for (int i = 0; i < 16; i++) {
      usedA[i] = -1;
      usedB[i] = -1;
    }
    // Both sides' first 693 tile entries are reset from defaultBoard before anything is placed.
    System.arraycopy(GameState.defaultBoard, 0, active.tiles, 0, 693);
    System.arraycopy(GameState.defaultBoard, 0, opposite.tiles, 0, 693);
    if (countA > 0) {
      // spread holds one triple per count, (mid, near, zero), at (count - 1) * 3; countA = 3 reads
      // spread[6..8]. Mid draws an index in 3..8, near draws 1..2 and zero takes index 0. Once all
      // three run out, index 11 + k - countA is used, so countA 3 at k 2 gives 10.
      int base = (countA - 1) * 3;
      int countMid = spread[base];
      int countNear = spread[base + 1];
      int countZero = spread[base + 2];
      int slot;
      for (int k = 0; k < slotCount; k++) {
        // The fourth argument is 6 for the first two picks and -1 after; a returned slot of 0 or
        // -1 stops the active side's placement.
        slot = TurnManager.chooseSlot(10, 0, -1, k < 2 ? 6 : -1, usedA, true);
        if (slot <= 0) {
          break;
        }
        Unit u = active.units[slot];
        u.kind = 4;
        int idx;
        if (countMid > 0) {
          // These draws repeat until a free index turns up, so a triple must not ask for more mid
          // (6) or near (2) indexes than remain free in that range.
          do {
            idx = ScreenRenderer.randomRange(3, 8);
          } while (usedA[idx] != -1);
          countMid--;
        } else if (countZero > 0) {
          idx = 0;
          countZero--;
        } else if (countNear > 0) {
          do {
            idx = ScreenRenderer.randomRange(1, 2);
          } while (usedA[idx] != -1);
          countNear--;
        } else {
          idx = 11 + k - countA;
        }
        usedA[idx] = slot;
        MatchState.offsetX = xTab[idx];
        // The offset is stored in MatchState.offsetX/offsetY, and placeUnit receives the same
        // values.
        MatchState.offsetY = mirrored ? yTab[idx] : -yTab[idx];
        active.placeUnit(slot, MatchState.offsetX, MatchState.offsetY);
        initUnitPosition(active, u);
      }
    }
    // The opposite side takes its triples from spreadCfg and draws in the order near, mid, zero.
    if (countB > 0) {
      int base = (countB - 1) * 3;
      int countMid = MatchState.spreadCfg[base];
      int countNear = MatchState.spreadCfg[base + 1];
      int countZero = MatchState.spreadCfg[base + 2];
      for (int k = 0; k < enemyCount; k++) {
        // A pick of 0 or -1 returns from the whole method, ending the opposite side's placement.
        int slot = MatchState.pickSlot(opposite, 1, 11, 1, -1, usedB, false);
        if (slot <= 0) {
          return;
        }
        Unit u = opposite.units[slot];
        u.kind = 12;
        int idx;
        if (countNear > 0) {
          do {
            idx = ScreenRenderer.randomRange(1, 2);
          } while (usedB[idx] != -1);
          countNear--;
        } else if (countMid > 0) {
          do {
            idx = ScreenRenderer.randomRange(3, 8);
          } while (usedB[idx] != -1);
          countMid--;
        } else if (countZero > 0) {
          // A zero pick stays at index 0 only when the active side has a piece there; otherwise it
          // takes a free mid index, or a near one when 3..8 are all taken, and that near search
          // again needs a free index to end.
          idx = 0;
          if (usedA[0] == -1) {
            int f = 3;
            while (f <= 8 && usedB[f] != -1) {
              f++;
            }
            if (f <= 8) {
              do {
                idx = ScreenRenderer.randomRange(3, 8);
              } while (usedB[idx] != -1);
            } else {
              do {
                idx = ScreenRenderer.randomRange(1, 2);
              } while (usedB[idx] != -1);
            }
          }
          countZero--;
        } else {
          // Fallback index is 9 + k - countB, e.g. countB 2 at k 4 gives 11.
          idx = 9 + k - countB;
        }
        usedB[idx] = slot;
        // Sharing an index with an active piece makes this unit kind 13 with refSlot set to the
        // active slot, so initUnitPosition positions it from that unit instead of its grid cell;
        // otherwise it takes the active layout's offsets negated on both axes.
        if (usedA[idx] != -1) {
          int host = usedA[idx];
          opposite.setSlot(host, 0);
          int ha = opposite.relativeTo(MatchState.idxX);
          int hb = opposite.relativeTo(MatchState.idxY);
          u.kind = 13;
          u.refSlot = host;
          UnitAi.tryPlaceUnit(opposite, slot, ha, hb, true);
        } else {
          MatchState.offsetX = -xTab[idx];
          MatchState.offsetY = -(mirrored ? yTab[idx] : -yTab[idx]);
          opposite.placeUnit(slot, MatchState.offsetX, MatchState.offsetY);
        }
        initUnitPosition(opposite, u);
      }
    }
  }

  /**
   * Sets up a restart from a table point for levelNo. The side is chosen by which half of x the
   * point lies in, and the selected unit is set near the point, facing along a line to the centre.
   * Only that unit and removed units stay visible. Play then starts paused, with the camera
   * updated.
   */
  public static void setupRestart() {
    MatchState.setAnim(7, MatchState.humanSide, 0, 6);
    setPhase(5);
    if (MatchState.resumeFlag) {
      MatchState.resumeFlag = false;
      setMenuState(4);
    } else {
      setMenuState(0);
    }
    // Each level owns 24 entries (3 * 2 * 4) of startTable, and only its first pair is used here,
    // so levelNo 2 reads entries 48 and 49.
    int base = GameState.levelNo * 3 * 2 * 4 + 0;
    GameLogic.computeMapPoint(MatchState.startTable[base],
        MatchState.startTable[base + 1]);
    MatchState.targetX = GameState.mapX;
    MatchState.targetY = GameState.mapY;
    // setSide must run first: its resetBoardState rewrites every unit's position, which would undo
    // the placement below.
    setSide(MatchState.targetX > 0);
    MatchState.selSlot = GameState.selSlot;
    pickInitialUnit();
    MatchState.selUnit.x = MatchState.targetX;
    MatchState.selUnit.y = MatchState.targetY;
    MatchState.selUnit.facing
        = (MatchState.currentSide == MatchState.humanSide) ? 2 : 6;
    GameState.setCursorPos(MatchState.targetX, MatchState.targetY);
    if (MatchState.levelId == 7) {
      GameState.cursorHidden = false;
    }
    // px is an x on the y = 0 line, (8 - sideOffset) whole units when the human side is not the
    // current side and (sideOffset - 8) when it is; sideOffset 20 gives -3072 or 3072.
    int px = (1 - MatchState.currentSide == MatchState.humanSide)
        ? ((8 - GameState.sideOffset) << 8)
        : ((GameState.sideOffset - 8) << 8);
    // The unit goes to the far side of the target from px: angleTgt points from the target toward
    // px, and the offset uses (angleTgt + 4) & 7, the opposite direction. The offset is 20 whole
    // units when |targetY| is over 300 units and 40 otherwise, doubled for direction 5. The unit
    // then faces angleTgt with kind 9.
    int angleTgt = Unit.angleTo(
        (px - MatchState.targetX), (0 - MatchState.targetY));
    int facing = angleTgt + 4;
    if (ScreenRenderer.abs(MatchState.targetY) > 76800) {
      Unit.setVector(5120, facing & 7);
    } else {
      Unit.setVector(10240, facing & 7);
    }
    if ((facing & 7) == 5) {
      Unit.offX <<= 1;
      Unit.offY <<= 1;
    }
    MatchState.selUnit.x = MatchState.targetX + Unit.offX;
    MatchState.selUnit.y = MatchState.targetY + Unit.offY;
    MatchState.selUnit.facing = angleTgt;
    MatchState.selUnit.kind = 9;
    // Only the current side's unit at selSlot and any removed units stay visible.
    for (int s = 0; s < 2; s++) {
      for (int i = 0; i < 11; i++) {
        Unit u = MatchState.sides[s].units[i];
        if (s == MatchState.currentSide && i == MatchState.selSlot
            || u.removed) {
          u.hidden = 0;
        } else {
          u.hidden = 1;
        }
      }
    }
    MatchState.selUnit.placeOnBoard();
    updateCursorState();
    resetAllUnits();
    GameState.cursorLocked = false;
    GameLogic.setPaused(true);
    GameLogic.updateCamera(true);
  }

  /**
   * Takes startSlot as the selected slot on activeSide, so activeSide must be set first. Values of
   * 11 or more are reduced mod 11 for the slot and then passed whole to setSlotIndex: 13 selects
   * slot 2 and calls setSlotIndex(13, true).
   */
  private static void pickInitialUnit() {
    MatchState.selSlot = GameState.selSlot = GameState.pendingSlot
        = GameState.startSlot;
    if (GameState.pendingSlot >= 11) {
      MatchState.selSlot = GameState.selSlot = GameState.startSlot % 11;
    }
    MatchState.selUnit = MatchState.activeSide.units[MatchState.selSlot];
    if (GameState.pendingSlot >= 11) {
      MatchState.selUnit.setSlotIndex(GameState.pendingSlot, true);
    }
  }

  /**
   * Places a fixed scenario. layoutBytes and opponentLayoutBytes hold (gridX, gridY) byte pairs,
   * one per unit, so each count is length / 2. The first left pair goes to the already selected
   * slot and later pairs to slots chosen to avoid usedSlots. Opponent pairs fill right-side
   * indexes 1, 2, ... in order, so at most 10 fit. Units given no pair stay hidden, except right
   * index 0.
   */
  private static void placeScenarioUnits(int layoutIdx) {
    if (MatchState.resumeFlag) {
      MatchState.resumeFlag = false;
      setMenuState(2);
    } else {
      setMenuState(0);
    }
    MatchState left = MatchState.leftSide;
    MatchState right = MatchState.rightSide;
    for (int i = 0; i < 11; i++) {
      left.units[i].hidden = 1;
      if (i != 0) {
        right.units[i].hidden = 1;
      }
    }
    byte[] ours = GameState.layoutBytes(layoutIdx);
    byte[] theirs = GameState.opponentLayoutBytes(layoutIdx);
    int ourCount = ours.length >> 1;
    int theirCount = theirs.length >> 1;
    MatchState.hasReinforce = theirCount > 0;
    int[] usedSlots = new int[ourCount];
    for (int k = 0; k < ourCount; k++) {
      int slot = (k == 0) ? MatchState.selSlot
          : TurnManager.chooseSlot(10, 0, -1, -1, usedSlots, true);
      usedSlots[k] = slot;
      Unit u = left.units[slot];
      byte gx = ours[(k << 1)];
      byte gy = ours[(k << 1) + 1];
      u.gridX = gx;
      u.gridY = gy;
      initUnitPosition(left, u);
    }
    for (int k = 0; k < theirCount; k++) {
      Unit u = right.units[k + 1];
      byte gx = theirs[(k << 1)];
      byte gy = theirs[(k << 1) + 1];
      u.gridX = gx;
      u.gridY = gy;
      initUnitPosition(right, u);
    }
  }

  /**
   * An odd levelIdx calls setSide(true) and an even one setSide(false). activeSide is then the
   * left side. The order matters: pickInitialUnit reads activeSide, and placeScenarioUnits puts
   * the first layout pair at the slot it chose. With odd levels the left side faces 2 and the
   * right 6, and the reverse with even ones.
   */
  public static void startScenario(int levelIdx) {
    boolean playerOnRight = levelIdx % 2 == 1;
    setSide(playerOnRight);
    MatchState.activeSide = MatchState.leftSide;
    pickInitialUnit();
    placeScenarioUnits(levelIdx);
    for (int s = 0; s < 2; s++) {
      for (int i = 0; i < 11; i++) {
        MatchState.rightSide.units[i].facing = playerOnRight ? 6 : 2;
        MatchState.leftSide.units[i].facing = playerOnRight ? 2 : 6;
      }
    }
    MatchState.targetX = MatchState.selUnit.x;
    MatchState.targetY = MatchState.selUnit.y;
    // The cursor goes 5 whole units (1280) ahead of the selected unit along its facing, read from
    // Unit.offX/offY just after setVector.
    Unit.setVector(1280, MatchState.selUnit.facing);
    GameState.setCursorPos(MatchState.targetX + Unit.offX,
        MatchState.targetY + Unit.offY);
    MatchState.selUnit.placeOnBoard();
    MatchState.setAnim(2, MatchState.activeSide.id, MatchState.targetX,
        MatchState.targetY);
    MatchState.phase = 5;
    resetAllUnits();
    MatchState.levelId = 0;
    MatchState.selUnit.setFocus();
    MatchState.phaseTimer = 10000;
    GameLogic.computeMapOffset(Unit.ball.x, Unit.ball.y, 0);
    GameState.scrollTo(false, GameState.mapX, GameState.mapY, 1, -1);
    GameLogic.updateCamera(true);
    GameLogic.setPaused(true);
  }

  /**
   * Chooses a zoom from the screen box between the result point and the target point; it runs only
   * while zoomDone is false and then sets it. The start zoom is max(width / 2, height), so a box
   * 40 wide and 30 high starts at 30. If the cornerA sum exceeds four times that, the zoom climbs
   * one step at a time up to 110 until the sum drops below 4 * zoom. Otherwise it falls, down to
   * 60, until the sum exceeds 4 * zoom, with skew recomputed at each step.
   */
  static void computeZoom() {
    if (MatchState.zoomDone) {
      return;
    }
    GameLogic.computeMapOffset(MatchState.resultX, MatchState.resultY, 0);
    // computeMapOffset reports through GameState.mapX/mapY, so the start values must be copied
    // before the second call overwrites them.
    int startMapX = GameState.mapX;
    int startMapY = GameState.mapY;
    GameLogic.computeMapOffset(MatchState.targetX, MatchState.targetY, 0);
    int endMapX = GameState.mapX;
    int endMapY = GameState.mapY;
    int width = Math.abs(endMapX - startMapX);
    int height = Math.abs(endMapY - startMapY);
    int baseZoom = Math.max(width >> 1, height);
    int curZoom = baseZoom;
    int skew = baseZoom
        * GameState.mulFixed(256, GameState.mulFixed(256, 256)) >> 8;
    int cornerA = GameState.mulFixed(width - skew, height)
        + GameState.mulFixed(width + skew, height);
    if (cornerA > baseZoom << 2) {
      while (curZoom < 110) {
        int cornerB = GameState.mulFixed(width - skew, height)
            + GameState.mulFixed(width + skew, height);
        if (cornerB < curZoom << 2) {
          break;
        }
        curZoom++;
        skew = curZoom * GameState.mulFixed(256, GameState.mulFixed(256, 256))
            >> 8;
      }
    } else {
      while (curZoom > 60) {
        int cornerB = GameState.mulFixed(width - skew, height)
            + GameState.mulFixed(width + skew, height);
        if (cornerB > curZoom << 2) {
          break;
        }
        curZoom--;
        skew = curZoom * GameState.mulFixed(256, GameState.mulFixed(256, 256))
            >> 8;
      }
    }
    // zoomValue keeps (zoom - 2) * 2, so a zoom of 60 gives 116.
    MatchState.zoomValue = (curZoom - 2) << 1;
    MatchState.zoomDone = true;
  }

  /**
   * Sets gridX from where Unit.ball.x lies relative to the owner (-7..0 or 1..8) and the owner's
   * direction, with mode 1, 2 or 3 picking the entry. Some entries copy the relative x itself:
   * direction 1, relative -3 and mode 1 give gridX -3. Outside both bands, or for a mode with no
   * entry, gridX is left unchanged; gridY always becomes originY.
   */
  static void updateUnitFacing(Unit unit, int mode) {
    if (unit.owner.relativeTo(Unit.ball.x) > -8
        && unit.owner.relativeTo(Unit.ball.x) <= 0) {
      if (unit.owner.direction == 1) {
        switch (mode) {
          case 2:
            unit.gridX = 7;
            break;
          case 3:
            unit.gridX = 12;
            break;
          case 1:
            unit.gridX = unit.owner.relativeTo(Unit.ball.x);
            break;
        }
      } else {
        switch (mode) {
          case 1:
            unit.gridX = -14;
            break;
          case 2:
            unit.gridX = -11;
            break;
          case 3:
            unit.gridX = unit.owner.relativeTo(Unit.ball.x);
            break;
        }
      }
    } else if (unit.owner.relativeTo(Unit.ball.x) > 0
        && unit.owner.relativeTo(Unit.ball.x) <= 8) {
      if (unit.owner.direction == 1) {
        switch (mode) {
          case 2:
            unit.gridX = 10;
            break;
          case 3:
            unit.gridX = 13;
            break;
        }
      } else {
        switch (mode) {
          case 1:
            unit.gridX = -13;
            break;
          case 2:
            unit.gridX = -8;
            break;
          case 3:
            unit.gridX = 0;
            break;
        }
      }
    }
    unit.gridY = unit.originY;
  }

  /**
   * Picks the cursor unit and sets it 8 whole units (2048) from the target. The slot search on
   * currentSide starts at 10 and, on -1, restarts from selSlot - 1. The unit is then taken from
   * leftSide's units.
   */
  public static void computeCursorSlot() {
    int slot = TurnManager.findFreeSlot(MatchState.currentSide, 10, MatchState
        .selSlot, -1);
    if (slot == -1) {
      slot = TurnManager.findFreeSlot(MatchState.currentSide,
          MatchState.selSlot - 1, 1, -1);
    }
    MatchState.cursorUnit = MatchState.leftSide.units[slot];
    // The direction is selUnit's facing turned two steps, plus when targetY > 0 and minus
    // otherwise, masked to 0..7, so 0 - 2 becomes 6. Any result other than 2 or 6 snaps to 0 or 4
    // by leftSide.mirrored: facing 1 with targetY > 0 gives 3, which becomes 4 when mirrored and 0
    // when not.
    int facing = MatchState.selUnit.facing + (MatchState.targetY > 0 ? 2 : -2);
    facing &= 7;
    if (facing != 2 && facing != 6) {
      facing = (facing > 2 && facing < 6)
          ? (MatchState.leftSide.mirrored ? 4 : 0)
          : (MatchState.leftSide.mirrored ? 0 : 4);
    }
    Unit.setVector(2048, facing);
    MatchState.cursorUnit.x = MatchState.targetX + Unit.offX;
    MatchState.cursorUnit.y = MatchState.targetY + Unit.offY;
    MatchState.cursorUnit.moveY = 0;
    MatchState.cursorUnit.moveX = 0;
    // The cursor unit stands still and faces the opposite way to the offset, (facing + 4) & 7.
    MatchState.cursorUnit.facingNext
        = MatchState.cursorUnit.facing = (facing + 4) & 7;
    MatchState.cursorUnit.setFrame(0);
  }

  /**
   * Flips cursorOn, placing the cursor unit when it turns on and removing it when it turns off.
   */
  static void toggleCursor() {
    MatchState.cursorOn = !MatchState.cursorOn;
    if (MatchState.cursorOn) {
      computeCursorSlot();
    } else {
      hideCursor();
    }
  }

  /**
   * Does nothing without a cursor unit; otherwise the unit's kind becomes -1 and Unit.ball goes
   * back to the target point.
   */
  private static void hideCursor() {
    if (MatchState.cursorUnit != null) {
      MatchState.cursorUnit.kind = -1;
      MatchState.cursorUnit = null;
      Unit.ball.x = MatchState.targetX;
      Unit.ball.y = MatchState.targetY;
    }
  }

  /**
   * Phase is set to 16 before startTransition, so prevPhase records 16 and the transition leads to
   * phase 5.
   */
  static void resetInput() {
    MatchState.showSign = false;
    MatchState.dragStarted = false;
    MatchState.cursorOn = false;
    Unit.clickCount = 0;
    MatchState.phase = 16;
    startTransition(5);
  }

  /**
   * Sets the drag point, then enters phase 15 with dragging on and scrolls the view there. For
   * levelId 6 or 7 the point lies 40 whole units from the target toward the same y = 0 x that
   * setupRestart uses. For levelId 5 it is a fixed x, chosen by mirrored, with y 256. Other
   * levelIds keep the previous dragX/dragY. The view is clamped to at least (160, 120).
   */
  static void startDrag() {
    if (MatchState.levelId == 7 || MatchState.levelId == 6) {
      int endX = (1 - MatchState.currentSide == MatchState.humanSide)
          ? ((8 - GameState.sideOffset) << 8)
          : ((GameState.sideOffset - 8) << 8);
      moveToward(40, endX, 0, MatchState.targetX, MatchState.targetY);
      GameState.dragX = MatchState.resultX;
      GameState.dragY = MatchState.resultY;
      MatchState.dragStarted = true;
    } else if (MatchState.levelId == 5) {
      GameState.dragX = MatchState.activeSide.mirrored ? 100608 : -100608;
      GameState.dragY = 256;
    }
    MatchState.hoverUnit = null;
    MatchState.showSign = false;
    GameState.hud.setHint(39, false);
    GameState.hud.hudVisible = true;
    MatchState.phase = 15;
    GameState.dragging = true;
    GameLogic.computeMapOffset(GameState.dragX, GameState.dragY, 0);
    GameState.viewX = Math.max(160, GameState.mapX);
    GameState.viewY = Math.max(120, GameState.mapY);
    GameState.scrollTo(false, GameState.viewX, GameState.viewY, 12, -1);
  }

  /**
   * Stores the phase and applies its entry effects. Phase 7 scrolls to the selected unit's render
   * point and 8 to one of two fixed points chosen by mirrored. Phase 9 sets modeA (2 in mode 14,
   * else 3) and shows the sign. Phase 10 derives modeB from modeA: 4 for modeA 2 outside mode 14,
   * 1 for 3 or 7, unchanged otherwise. Phases 11 and 13 pause and refresh the camera.
   */
  static void setPhase(int phase) {
    MatchState.phase = phase;
    switch (phase) {
      case 7:
        GameState.scrollTo(false, MatchState.selUnit.renderX,
            MatchState.selUnit.renderY, 24, MatchState.selUnit.facing);
        break;
      case 8:
        if (MatchState.activeSide.mirrored) {
          GameState.scrollTo(false, 2150, 780, 12, -1);
        } else {
          GameState.scrollTo(false, 605, 780, 12, -1);
        }
        break;
      case 9:
        if (GameState.mode == 14) {
          Unit.modeA = 2;
        } else {
          Unit.modeA = 3;
        }
        Unit.modeB = 0;
        MatchState.showSign = true;
        break;
      case 10:
        if (Unit.modeA == 2 && GameState.mode != 14) {
          Unit.modeB = 4;
        } else if (Unit.modeA == 3) {
          Unit.modeB = 1;
        } else if (Unit.modeA == 7) {
          Unit.modeB = 1;
        }
        break;
      case 11:
      case 13:
        GameLogic.setPaused(true);
        GameLogic.updateCamera(true);
        break;
    }
  }

  /**
   * With a non-zero amount, every unit but index 0 ends exactly amount whole units from home on
   * the line to where it stood, or at home if already that close, since moveToward measures back
   * from the home point. A unit 50 units out with amount 20 ends 20 units from home. Index 0, and
   * every unit when amount is 0, goes straight home. levelKind 99 places only the opposite side's
   * special unit.
   */
  public static void spreadUnits(int amount) {
    if (GameState.levelKind == 99) {
      Unit uniqueUnit = MatchState.activeSide.other.special;
      uniqueUnit.x = 135168;
      uniqueUnit.y = 0;
      uniqueUnit.facing = 6;
      return;
    }
    for (int s = 0; s < 2; s++) {
      for (int i = 0; i < 11; i++) {
        Unit u = MatchState.sides[s].units[i];
        if (i != 0 && amount != 0) {
          moveToward(amount, u.x, u.y, u.homeX, u.homeY);
          u.x = MatchState.resultX;
          u.y = MatchState.resultY;
        } else {
          u.x = u.homeX;
          u.y = u.homeY;
        }
      }
    }
  }

  /**
   * true makes leftSide the human side and mirrored, false the right side. resetBoardState then
   * rebuilds the layout with that humanSide. With false, side 1 is turned to facing 2 afterwards,
   * overriding the 6 that resetBoardState gives it.
   */
  private static void setSide(boolean leftSide) {
    if (leftSide) {
      MatchState.humanSide = MatchState.leftSide.id;
      MatchState.leftSide.mirrored = true;
      MatchState.rightSide.mirrored = false;
    } else {
      MatchState.humanSide = MatchState.rightSide.id;
      MatchState.leftSide.mirrored = false;
      MatchState.rightSide.mirrored = true;
    }
    resetBoardState();
    if (!leftSide) {
      for (int i = 0; i < 11; i++) {
        MatchState.sides[1].units[i].facing = 2;
      }
    }
  }

  public static void clearFlags() {
    // Undoes armWait's two flags and resets DealEngine's input state.
    MatchState.waiting = false;
    MatchState.inputBlocked = false;
    DealEngine.resetInputState();
  }

  static void armWait() {
    // Stops input and stamps waitStart with nowMs; stages -1 and 38 of updateGameStep read
    // waitStart too.
    MatchState.waiting = true;
    MatchState.inputBlocked = true;
    MatchState.waitStart = GameState.nowMs;
  }

  /**
   * Advances the staged sequence by one tick. Most stages wait for a condition (MatchState.done, a
   * unit turning busy, a key or a counter). They then either jump directly or queue nextStage and
   * nextMsg and enter stage 45, which enters the queued pair once timerElapsed(50) holds.
   * enterPhase clears count, seenMask, counter and done on every switch, so each stage starts its
   * checks from zero.
   */
  public static void updateGameStep() {
    // In stages 2..20, ruleSet 2 outside stage 16 sends every left unit but the active one toward
    // (75008, 0). No unit is sent while the active unit stands at (34560, 0), since that check
    // does not depend on i. ruleSet 3 walks left units 9 and 8 back to their ruleSet 3 spots from
    // resetBoardState.
    if (MatchState.stage <= 20 && MatchState.stage > 1) {
      if (MatchState.ruleSet == 2 && MatchState.stage != 16) {
        for (int i = 10; i >= 0; i--) {
          Unit u = MatchState.leftSide.units[i];
          if (Unit.activeUnit != null && Unit.activeUnit.x == 34560
              && Unit.activeUnit.y == 0) {
            break;
          }
          boolean isMover = Unit.activeUnit == null || u != Unit.activeUnit;
          if (isMover) {
            u.moveTo(75008, 0, false);
          }
        }
      } else if (MatchState.ruleSet == 3) {
        Unit a = MatchState.leftSide.units[9];
        boolean moveA = Unit.activeUnit == null || a != Unit.activeUnit;
        if (moveA) {
          a.moveTo(103168, 0, false);
        }
        Unit b = MatchState.leftSide.units[8];
        boolean moveB = Unit.activeUnit == null || b != Unit.activeUnit;
        if (moveB) {
          b.moveTo(108288, 80896, false);
        }
      }
    }
    switch (MatchState.stage) {
      // Stage -2 starts attempt 0 and goes to -1 with a fresh waitStart. Stage -1 moves on to 2
      // once more than 50 ms have passed on attempt 0, or to 25 straight away on a later attempt.
      case -2:
        MatchState.attempt = 0;
        enterPhase(-1, 945);
        MatchState.waitStart = GameState.nowMs;
        break;
      case -1:
        if (MatchState.attempt == 0) {
          if (GameState.nowMs - MatchState.waitStart > 50L) {
            enterPhase(2, 946);
          } else {
            MatchState.waiting = false;
          }
        } else {
          enterPhase(25, 957);
        }
        break;
      case 1:
        if (MatchState.leftSide.units[9].busy) {
          MatchState.count = 0;
          MatchState.seenMask = 0;
          if (MatchState.attempt == 1) {
            Unit.modeB = 0;
            MatchState.focusIndex = -1;
          }
          enterPhase(MatchState.attempt == 0 ? 2 : 25, (MatchState
              .attempt == 0) ? 946 : 955);
        }
        break;
      // Counts distinct facings of the busy active unit in state 1, one bit per direction in
      // seenMask, so facings 0, 2 and 4 set the values 1, 4 and 16. After more than three distinct
      // facings, the counter runs ten more such ticks; stage 4 is then queued and the unit's turn
      // state is reset.
      case 2:
        if (Unit.activeUnit != null && Unit.activeUnit.busy) {
          if (Unit.activeUnit.state == 1) {
            int bit = 1 << Unit.activeUnit.facing;
            if ((bit & MatchState.seenMask) == 0) {
              MatchState.count++;
              MatchState.seenMask |= bit;
            }
            if (MatchState.count > 3) {
              if (MatchState.counter < 10) {
                MatchState.counter++;
              } else {
                MatchState.nextStage = 4;
                MatchState.nextMsg = 947;
                enterPhase(45, 967);
                UnitSteering.resetTurnState(Unit.activeUnit, false);
                armWait();
              }
            }
          }
        }
        break;
      case 4:
        // Waits 20 ticks while the active unit is also the selected unit, then queues stage 7,
        // clears the unit's state and keeps it as lastActive.
        if (Unit.activeUnit != null && Unit.activeUnit == Unit.selectedUnit) {
          if (MatchState.counter < 20) {
            MatchState.counter++;
          } else {
            MatchState.nextStage = 7;
            MatchState.nextMsg = 949;
            enterPhase(45, 967);
            UnitSteering.resetTurnState(Unit.activeUnit, true);
            Unit.activeUnit.clearState();
            Unit.lastActive = Unit.activeUnit;
            armWait();
          }
        }
        break;
      case 6:
        enterPhase(7, 949);
        break;
      case 7:
        if (MatchState.done) {
          if (Unit.playerUnit != null) {
            Unit.playerUnit.facing = 2;
            Unit.playerUnit.facingNext = 2;
          }
          MatchState.ruleSet = 2;
          MatchState.wasFired = true;
          MatchState.nextStage = 11;
          MatchState.nextMsg = 950;
          enterPhase(45, 967);
          armWait();
        }
        break;
      case 9:
        // done latches wasFired; key 10 or wasFired resets input. Once fired, with Unit.ball.z
        // back at 0 and the active unit's facing equal to its angle, stage 11 is queued.
        if (MatchState.done) {
          MatchState.wasFired = true;
        }
        if (GameState.lastKey == 10 || MatchState.wasFired) {
          DealEngine.resetInputState();
        }
        if (MatchState.wasFired && Unit.ball.z == 0
            && Unit.activeUnit != null
            && Unit.activeUnit.facing == Unit.activeUnit.angle) {
          MatchState.nextStage = 11;
          MatchState.nextMsg = 964;
          enterPhase(45, 967);
          armWait();
        }
        break;
      case 11:
        // Attempt 1 goes to 41. ruleSet 3 queues 33 and switches to ruleSet 11. Otherwise 9 is
        // queued and attempt 0 switches to ruleSet 3, so the next pass through stage 11 takes the
        // 33 branch.
        if (MatchState.done) {
          MatchState.wasFired = false;
          if (MatchState.attempt == 1) {
            enterPhase(41, 961);
          } else if (MatchState.ruleSet == 3) {
            MatchState.nextStage = 33;
            MatchState.nextMsg = 951;
            enterPhase(45, 967);
            armWait();
            MatchState.ruleSet = 11;
          } else {
            MatchState.hitFlag = false;
            MatchState.nextStage = 9;
            MatchState.nextMsg = 954;
            enterPhase(45, 967);
            armWait();
            if (MatchState.attempt == 0) {
              MatchState.ruleSet = 3;
            }
          }
        }
        break;
      case 12:
        // Same branching as stage 11 but without the wait: the stage is set directly.
        if (MatchState.ruleSet == 3) {
          MatchState.stage = 33;
          MatchState.ruleSet = 11;
        } else {
          MatchState.hitFlag = false;
          MatchState.stage = 13;
          if (MatchState.attempt == 0) {
            MatchState.ruleSet = 3;
          }
        }
        break;
      case 13:
        MatchState.rejected = false;
        MatchState.stage = 9;
        break;
      case 14:
        // Waits for done; until then, whenever the ball and the active unit have both stopped,
        // setMode(10) is called again.
        if (MatchState.done) {
          enterPhase(15, 960);
        } else if (Unit.ball.moveX == 0 && Unit.ball.moveY == 0
            && !Unit.activeUnit.busy) {
          setMode(10);
        }
        break;
      case 15:
        // Sets stage 16 directly and then also queues it, so stage 45 re-enters 16 with message
        // 963 after its wait.
        MatchState.stage = 16;
        MatchState.shotPending = false;
        MatchState.hitFlag = false;
        MatchState.setAnim(1, 0, 0, 0);
        MatchState.nextStage = 16;
        MatchState.nextMsg = 963;
        enterPhase(45, 967);
        armWait();
        break;
      case 16:
        if (MatchState.done) {
          enterPhase(17, 960);
        } else if (Unit.ball.moveX == 0 && Unit.ball.moveY == 0
            && !Unit.activeUnit.busy) {
          setMode(10);
        }
        break;
      case 17:
        MatchState.hitFlag = false;
        MatchState.wasFired = true;
        MatchState.setAnim(1, 0, 0, 0);
        MatchState.nextStage = 29;
        MatchState.nextMsg = 959;
        enterPhase(45, 967);
        armWait();
        break;
      case 19:
        enterPhase(11, 950);
        break;
      case 22:
        MatchState.shotPending = false;
        enterPhase(16, 963);
        break;
      case 25:
        // Stages 25 and 27 run updateOverlay with aim 0 and 1 until it sets done; stage 25 locks
        // the view, and stage 28 unlocks it and moves to 31 under ruleSet 2.
        MatchState.lockView = true;
        updateOverlay(0);
        if (MatchState.done) {
          enterPhase(26, 960);
        }
        break;
      case 26:
        {
          // The active unit walks toward (61440, 0) in steps of 20 whole units; within 20 units
          // (5120) it stops facing 2 and stage 27 begins.
          Unit mover = Unit.activeUnit;
          int dist = ScreenRenderer.approxMagnitude(61440 - mover.x, 0 - mover.y);
          if (dist < 5120) {
            UnitSteering.setIdle(mover);
            mover.facingNext = 2;
            mover.facing = 2;
            enterPhase(27, 958);
          } else {
            moveToward(20, 61440, 0, mover.x, mover.y);
            mover.moveTo(MatchState.resultX, MatchState.resultY, false);
          }
        }
        break;
      case 27:
        updateOverlay(1);
        if (MatchState.done) {
          enterPhase(28, 960);
        }
        break;
      case 28:
        MatchState.lockView = false;
        MatchState.wasFired = false;
        MatchState.stage = 31;
        MatchState.hitFlag = false;
        MatchState.ruleSet = 2;
        MatchState.setAnim(1, 0, 0, 0);
        break;
      case 29:
        if (MatchState.done) {
          MatchState.wasFired = false;
          MatchState.nextStage = 41;
          MatchState.nextMsg = 961;
          enterPhase(45, 961);
          armWait();
          MatchState.reset = false;
        }
        break;
      case 31:
        MatchState.nextStage = 14;
        MatchState.nextMsg = 962;
        enterPhase(45, 967);
        armWait();
        break;
      case 32:
        enterPhase(29, 959);
        break;
      case 33:
        // Once right unit 9 turns busy, its turn state is reset and stage 35 begins.
        if (MatchState.rightSide.units[9].busy) {
          UnitSteering.resetTurnState(
              MatchState.rightSide.units[9], false);
          enterPhase(35, 951);
        }
        break;
      case 35:
        // Key 256 latches pressed. Until then the active unit's turn state is reset each tick, or
        // it walks to the ball when there is no player unit. Once pressed, it heads for a point 13
        // whole units short of the ball until it is within 3328 (13 units), then stage 36 begins.
        if (GameState.isKeyDown(256)) {
          MatchState.pressed = true;
        }
        if (Unit.playerUnit == null) {
          Unit.activeUnit.moveTo(Unit.ball.x, Unit.ball.y, false);
        } else if (MatchState.pressed) {
          if (Unit.playerUnit == null) {
            Unit.activeUnit.moveTo(Unit.ball.x, Unit.ball.y, false);
          } else if (ScreenRenderer.approxMagnitude(
                  Unit.ball.x - Unit.activeUnit.x,
                  Unit.ball.y - Unit.activeUnit.y) > 3328) {
            moveToward(13, Unit.activeUnit.x, Unit.activeUnit.y,
                Unit.ball.x, Unit.ball.y);
            Unit.activeUnit.moveTo(
                MatchState.resultX, MatchState.resultY, false);
          } else {
            Unit.modeA = 0;
            UnitSteering.resetTurnState(Unit.activeUnit, true);
            MatchState.pressed = false;
            enterPhase(36, 952);
          }
        } else {
          UnitSteering.resetTurnState(Unit.activeUnit, false);
        }
        break;
      case 36:
        // While the active unit is not busy, holding key 256 turns it to face the ball; once it is
        // busy, stage 37 follows.
        if (Unit.activeUnit == null || !Unit.activeUnit.busy) {
          if (Unit.playerUnit == null) {
            Unit.activeUnit.moveTo(Unit.ball.x, Unit.ball.y, false);
          } else if (GameState.isKeyDown(256)) {
            Unit.activeUnit.facing = Unit.angleTo(
                    Unit.ball.x - Unit.activeUnit.x,
                    Unit.ball.y - Unit.activeUnit.y);
            Unit.activeUnit.facingNext = Unit.activeUnit.facing;
            Unit.activeUnit.refresh();
          }
        } else {
          MatchState.stage = 37;
        }
        break;
      case 37:
        {
          // While right unit 9 is busy, it moves to the point 16 whole units (4096) ahead of the
          // active unit along its facing; only an exact match of both coordinates starts stage 38.
          // While not busy, it runs to the ball until within 15 units (3840), then faces it and
          // steps forward.
          Unit src = Unit.activeUnit;
          Unit dst1 = MatchState.rightSide.units[9];
          if (dst1.busy) {
            Unit.setVector(4096, src.facing);
            int tx = src.x + Unit.offX;
            int ty = src.y + Unit.offY;
            boolean awayFromSpot = dst1.x != tx || dst1.y != ty;
            if (awayFromSpot) {
              dst1.moveTo(tx, ty, false);
            } else {
              enterPhase(38, 953);
            }
          } else if (Unit.playerUnit == null) {
            dst1.moveTo(Unit.ball.x, Unit.ball.y, false);
          } else {
            boolean far = ScreenRenderer.approxMagnitude(Unit.ball.x - dst1.x, Unit.ball.y - dst1.y) > 3840;
            if (far) {
              dst1.moveTo(Unit.ball.x, Unit.ball.y, false);
            } else {
              dst1.facing = Unit.angleTo(Unit.ball.x - dst1.x, Unit.ball.y - dst1.y);
              dst1.facingNext = dst1.facing;
              dst1.stepForward();
            }
          }
        }
        break;
      case 38:
        // Key 1024 makes an idle active unit step forward and restarts waitStart. Once its state
        // is 0, it is the player unit (or there is none) and over 10 ms have passed, ruleSet 4
        // starts and stage 41 is entered. The wait is armed when roundState is 2 or more.
        Unit.activeUnit.setFacing(Unit.activeUnit.angle);
        if (GameState.isKeyDown(1024) && Unit.activeUnit.state == 0) {
          Unit.activeUnit.stepForward();
          MatchState.waitStart = GameState.nowMs;
        }
        if (Unit.activeUnit.state == 0 && (Unit.playerUnit == null
            || Unit.playerUnit == Unit.activeUnit)
            && GameState.nowMs - MatchState.waitStart > 10L) {
          MatchState.ruleSet = 4;
          MatchState.hitFlag = false;
          MatchState.wasFired = true;
          MatchState.setAnim(1, 0, 0, 0);
          enterPhase(41, 961);
          if (GameState.roundState >= 2) {
            armWait();
          }
        }
        break;
      case 41:
        // roundState 6 ends the attempt: after attempt 0 a second attempt starts at stage 25 under
        // ruleSet 1 on the left side. After attempt 1 the game state is saved in mode 14, the mode
        // returns to 0 and the record store is synced. Otherwise, after timerElapsed(50) the round
        // is finished and nextScreen is 701 when checkAchievements is true, else 131.
        if (GameState.roundState == 6) {
          if (MatchState.attempt == 0) {
            MatchState.attempt = 1;
            MatchState.ruleSet = 1;
            MatchState.activeSide = MatchState.leftSide;
            MatchState.setAnim(1, 0, 0, 0);
            MatchState.hitFlag = false;
            MatchState.nextStage = 25;
            MatchState.nextMsg = 955;
            enterPhase(45, 967);
            armWait();
          } else {
            if (GameState.mode == 14) {
              GameState.saveState();
            }
            GameState.mode = 0;
            GameLogic.changeGameState(3);
            GameState.pendingState = 1;
            GameLogic.syncRecordStore(true);
          }
        } else if (TurnManager.timerElapsed(50)) {
          GameLogic.finishRound();
          if (GameLogic2.checkAchievements()) {
            GameState.nextScreen = 701;
          } else {
            GameState.nextScreen = 131;
          }
        }
        break;
      case 43:
        enterPhase(25, 955);
        break;
      case 44:
        if (TurnManager.timerElapsed(50)) {
          MatchState.setAnim(2, MatchState.humanSide, 0, 6);
        }
        break;
      case 45:
        // The shared wait: after timerElapsed(50) the queued stage and message are entered, and
        // entering 41 with roundState 2 or more arms the wait again.
        if (TurnManager.timerElapsed(50)) {
          enterPhase(MatchState.nextStage, MatchState.nextMsg);
          if (MatchState.nextStage == 41 && GameState.roundState >= 2) {
            armWait();
          }
        }
        break;
    }
  }

  /**
   * Drives one right-side unit, index 10 in stage 23, 9 in stage 25 and 8 otherwise, and idles the
   * rest of 1..10; index 0 is never touched. At 16 or more whole units from Unit.ball (dist - 256
   * >= 3840), the unit heads for a point 15 units short of the ball. Closer in, it faces the ball
   * and idles until the active unit is in state 13 with aimSide equal to aim, which refreshes it
   * and sets halfway. While halfway, once the active unit can act and its x is more than 30 units
   * (7680) past the unit's, the flags clear and done is set.
   */
  private static void updateOverlay(int aim) {
    for (int i = 10; i > 0; i--) {
      Unit u = MatchState.rightSide.units[i];
      int wantedIndex = MatchState.stage == 23 ? 10
          : (MatchState.stage == 25 ? 9 : 8);
      if (i != wantedIndex) {
        UnitSteering.setIdle(u);
      } else {
        int dist = ScreenRenderer.approxMagnitude(Unit.ball.x - u.x,
            Unit.ball.y - u.y);
        boolean farAway = (dist - 256) >= 3840;
        if (!farAway && !MatchState.halfway) {
          MatchState.wasInRange = true;
          boolean target = (Unit.activeUnit != null)
              && (Unit.activeUnit.state == 13)
              && (Unit.activeUnit.aimSide == aim);
          if (target) {
            u.refresh();
            MatchState.halfway = true;
          } else if (u.canAct) {
            u.facing = Unit.angleTo(Unit.ball.x - u.x,
                Unit.ball.y - u.y);
            u.facingNext = u.facing;
            UnitSteering.setIdle(u);
          }
        } else if (u.canAct && !MatchState.halfway) {
          moveToward(15, u.x, u.y, Unit.ball.x, Unit.ball.y);
          u.moveTo(MatchState.resultX, MatchState.resultY, false);
        }
        if (Unit.activeUnit != null && Unit.activeUnit.canAct
            && MatchState.halfway) {
          UnitSteering.setIdle(u);
          boolean closeEnough = Unit.activeUnit.x > u.x + 7680;
          if (closeEnough) {
            MatchState.wasInRange = false;
            MatchState.halfway = false;
            // An aimSide of 1 also resets the active unit's lastSide and modeA when the pass
            // completes.
            if (Unit.activeUnit.aimSide == 1) {
              Unit.activeUnit.lastSide = 0;
              Unit.modeA = 0;
            }
            MatchState.done = true;
          }
        }
      }
    }
  }

  public static void enterPhase(int stage, int msg) {
    // Switches stage and messageId, stamps stageStartMs and clears the per-stage counters and
    // done, so the new stage starts fresh; an active unit other than the player unit loses its
    // targetSlot.
    MatchState.stage = stage;
    MatchState.armed = true;
    MatchState.stageStartMs = GameState.nowMs + 0L;
    if (Unit.activeUnit != null && Unit.activeUnit != Unit.playerUnit) {
      Unit.activeUnit.targetSlot = -1;
    }
    MatchState.count = 0;
    MatchState.seenMask = 0;
    MatchState.counter = 0;
    MatchState.done = false;
    MatchState.messageId = msg;
    GameLogic.resetScrollState();
  }

  public static void setFlags(boolean flag) {
    // Opens the "rf_challenge" store, creating it if absent. When it holds records, record 1 is
    // read into recordBuf and, when flag is true, copied into saveData. When it is empty,
    // recordBuf is seeded from saveData with byte 5 set to 0 and added as the first record, id 1
    // under MIDP, the id that saveRecord overwrites. Any exception is swallowed, and the store is
    // closed in finally.
    try {
      GameState.store = RecordStore.openRecordStore("rf_challenge", true);
      if (GameState.store.getNumRecords() > 0) {
        GameState.store.getRecord(1, GameState.recordBuf, 0);
        if (flag) {
          System.arraycopy(
              GameState.recordBuf, 0, MatchState.saveData, 0, MatchState
                  .saveData.length);
        }
      } else {
        System.arraycopy(
            MatchState.saveData, 0, GameState.recordBuf, 0, MatchState
                .saveData.length);
        GameState.recordBuf[5] = 0;
        GameState.store.addRecord(
            GameState.recordBuf, 0, GameState.recordBuf.length);
      }
    } catch (Exception ignored) {
    } finally {
      try {
        GameState.store.closeRecordStore();
      } catch (RecordStoreException e1) {
      }
    }
  }

  private static void saveRecord(boolean flag) {
    // Overwrites record 1 with the whole of recordBuf, after copying saveData.length bytes of
    // saveData into it when flag is true; bytes beyond that keep their old contents. Exceptions,
    // such as a missing record 1, are swallowed and nothing is written.
    try {
      GameState.store = RecordStore.openRecordStore("rf_challenge", true);
      if (flag) {
        System.arraycopy(MatchState.saveData, 0, GameState.recordBuf, 0,
            MatchState.saveData.length);
      }
      GameState.store.setRecord(1, GameState.recordBuf, 0,
          GameState.recordBuf.length);
    } catch (Exception ignored) {
    } finally {
      try {
        GameState.store.closeRecordStore();
      } catch (RecordStoreException e1) {
      }
    }
  }

  public static void updateRating(int level) {
    // Raises saveData[level] by at most one per call, capped at 9. A gain is allowed below 4, and
    // from 4 to 8 only when the bestOf totals over levels 0..9 reach 10. The value must also be no
    // greater than levelNo, or exactly 4. With a total of 12, value 4 becomes 5, while value 6
    // with levelNo 3 stays 6.
    int total = 0;
    boolean gainStar = false;
    for (int l = 0; l < 10; l++) {
      total += GameState.bestOf(l, GameState.scoreKey);
    }
    new StringBuffer().append("sum_star : ").append(total).toString();
    if (MatchState.saveData[level] < 4) {
      gainStar = true;
    } else if (MatchState.saveData[level] < 9 && total >= 10) {
      gainStar = true;
    }
    if (MatchState.saveData[level] <= GameState.levelNo && gainStar
        || 4 == MatchState.saveData[level] && gainStar) {
      MatchState.saveData[level]++;
      if (MatchState.saveData[level] >= 10) {
        MatchState.saveData[level] = 9;
      }
    }
  }

  private static void resetUnitFlags() {
    // Clears kind, turn state and moved for every unit, except right index 0 while cursorLocked is
    // set; every right unit's removed flag is cleared regardless. When the player unit belongs to
    // the left side, its state and Unit.ball's motion are zeroed.
    for (int i = 0; i < 11; i++) {
      MatchState.leftSide.units[i].kind = -1;
      UnitSteering.resetTurnState(MatchState.leftSide.units[i], false);
      MatchState.leftSide.moved[i] = false;
      if (!GameState.cursorLocked || i != 0) {
        MatchState.rightSide.units[i].kind = -1;
        UnitSteering.resetTurnState(MatchState.rightSide.units[i], false);
        MatchState.rightSide.moved[i] = false;
      }
      MatchState.rightSide.units[i].removed = false;
    }
    if (Unit.playerUnit != null && Unit.playerUnit.owner.id
        == MatchState.leftSide.id) {
      Unit.playerUnit.clearState();
      Unit base = Unit.ball;
      base.moveX = base.moveY = Unit.ball.moveZ = 0;
    }
  }

  public static void setMenuState(int menuState) {
    // Timers restart only when the state actually changes, so re-entering the current state keeps
    // its elapsed time and ticks, and with them processScript's tick conditions.
    if (MatchState.menuState != menuState) {
      MatchState.menuStartMs = System.currentTimeMillis();
      MatchState.menuElapsedMs = 0L;
      MatchState.menuTicks = 0;
    }
    MatchState.menuState = menuState;
    // State 0 clears the send counts, result code, followUp and ok, and resets the run data for
    // mode 14 (score) or mode 12 (time).
    if (menuState == 0) {
      MatchState.sendCount = MatchState.sendAttempts = MatchState.resultCode = 0;
      MatchState.followUp = false;
      GameState.ok = false;
      if (GameState.mode == 14) {
        GameState.resetScoreRun(GameState.levelNo);
      }
      if (GameState.mode == 12) {
        GameState.resetTimeRun(GameState.levelNo);
      }
    } else if (menuState == 1) {
      MatchState.waiting = true;
      MatchState.messageId = 878;
    } else if (menuState == 2) {
      if (MatchState.waiting) {
        DealEngine.openScreen(14);
      }
      GameState.playSound(20, 10);
      MatchState.waiting = false;
      if (GameState.mode == 12) {
        DealEngine.resetInputState();
      }
    } else if (menuState == 4) {
      if (MatchState.waiting) {
        DealEngine.openScreen(14);
      }
      GameState.playSound(20, 10);
      MatchState.waiting = false;
    } else if (menuState != 3) {
      // State 5 counts a send, sets followUp at levelId 6, applies missMode and clears unit flags;
      // state 6 below counts both a send and an attempt, zeroes comboCounter and applies hitMode.
      if (menuState == 5) {
        if (!GameState.skipIntro) {
          DealEngine.openScreen(7);
        }
        MatchState.followUp = MatchState.levelId == 6;
        setMode(GameState.missMode);
        MatchState.sendCount++;
        resetUnitFlags();
        if (GameState.mode == 12) {
          GameState.streakActive = false;
        }
      } else if (menuState == 6) {
        if (!GameState.skipIntro) {
          DealEngine.cancelAction();
          DealEngine.openScreen(21);
        }
        if (GameState.mode == 12) {
          GameState.onRetry(GameState.levelNo);
        }
        GameState.comboCounter = 0;
        setMode(GameState.hitMode);
        MatchState.sendCount++;
        MatchState.sendAttempts++;
        resetUnitFlags();
      } else if (menuState == 7) {
        GameLogic.changeGameState(2);
        GameLogic.setStatus(107);
      } else if (menuState == 10) {
        int score = 0;
        MatchState.phaseTimer = 0;
        // In plain modes rank follows sendAttempts: 3 when it equals maxTurns, 2 at one less, -1
        // at 0 and 1 otherwise; maxTurns 5 with 4 attempts gives 2.
        int rank = 0;
        if (!GameState.altMode && GameState.mode != 14
            && GameState.mode != 12) {
          rank = MatchState.sendAttempts == GameState.maxTurns ? 3
              : (MatchState.sendAttempts == GameState.maxTurns - 1 ? 2
                  : (MatchState.sendAttempts == 0 ? -1 : 1));
        } else {
          // Score modes rate the raw score as a percentage of the level's maximum: 45 of 60 is 75
          // percent, rank 2. 80 or more gives 3, 0 or less gives -1. Beating savedOf marks a new
          // record and sets ok. Mode 10 always ranks 0, and mode 14 uses rankFor instead.
          int rawScore = 0;
          int percent = 0;
          if (GameState.mode == 14) {
            rawScore = GameState.echoScoreA;
            percent = rawScore * 100 / GameState.maxScoreOf(GameState.levelNo);
            score = rawScore;
            int last = GameState.savedOf(GameState.levelNo, GameState.scoreKey);
            if (rawScore > last) {
              GameState.markRecord(GameState.bestScores[GameState.levelNo], true);
              GameState.ok = true;
            }
            new StringBuffer().append(" echo score last ").append(
                last).append("  score now  ").append(rawScore).toString();
          } else if (GameState.mode == 12) {
            rawScore = GameState.echoScoreB;
            score = rawScore;
            percent = rawScore * 100 / GameState.maxTimeOf(GameState.levelNo);
            int last = GameState.savedOf(GameState.levelNo, GameState.scoreKey);
            if (rawScore > last) {
              GameState.markRecord(GameState.bestScores[GameState.levelNo], true);
              GameState.ok = true;
            }
            new StringBuffer().append(" echo score last ").append(
                last).append("  score now  ").append(rawScore).toString();
          } else if (GameState.altMode) {
            rawScore = GameState.scoreAlt;
            score = rawScore;
            percent = rawScore * 100 / GameState.maxAlt;
            int last = GameState.savedOf(GameState.levelNo, GameState.scoreKey);
            if (rawScore > last) {
              GameState.markRecord(GameState.bestScores[GameState.levelNo], true);
              GameState.ok = true;
            }
            new StringBuffer().append(" echo score last ").append(
                last).append("  score now  ").append(rawScore).toString();
          }
          if (GameState.mode == 10) {
            rank = 0;
          } else if (GameState.mode == 14) {
            rank = GameState.rankFor(GameState.levelNo, GameState.echoScoreA);
          } else {
            rank = percent >= 80 ? 3 : (percent > 70 ? 2 : (percent <= 0 ? -1 : 1));
          }
        }
        // Only ranks 1..3 are inserted as records, and only those pass the resultCode check that
        // updates the rating and saves, so ranks -1 and 0 store nothing.
        if (rank == 3 || rank == 2 || rank == 1) {
          ScreenRenderer.insertRecord(GameState.levelNo, rank, GameState.tierKey,
              -1, -1, GameState.scoreKey, score);
        }
        MatchState.resultCode = rank;
        if (MatchState.resultCode <= 4 && MatchState.resultCode > 0) {
          updateRating(GameState.ratingIndex());
          saveRecord(true);
        }
        setMode(GameState.msgEnd);
      } else if (menuState == 12) {
        GameLogic.changeGameState(2);
        GameState.screenReady = false;
        GameLogic.setStatus(GameState.nextStatus);
      }
    }
  }

  public static void processScript() {
    // Runs one tick of scripts[menuState]. A row whose first entry is not -1 is an action, run
    // with the second entry (or -1) as its argument. A row starting with -1 is a condition:
    // entries 1..5 require stepKey, levelId, phase, a minimum tick count and a held key, each
    // ignored when -1. When all hold, entry 6 (if 0 or more) sets a new menu state and entry 7 (if
    // above 0) runs an action, so condition rows need eight entries.
    MatchState.menuTicks++;
    MatchState.menuElapsedMs = System.currentTimeMillis() - MatchState.menuStartMs;
    short[] step = MatchState.scripts[MatchState.menuState];
    short action = step[0];
    if (action != -1) {
      int len = step.length;
      int aux = -1;
      if (len > 1) {
        aux = step[1];
      }
      TurnManager.runScriptStep(action, aux);
      return;
    }
    short keyReq = step[1];
    short levelReq = step[2];
    short kindReq = step[3];
    short timeReq = step[4];
    short inputReq = step[5];
    boolean ok = true;
    if (keyReq != -1 && keyReq != GameState.stepKey) {
      ok = false;
    }
    if (levelReq != -1 && levelReq != MatchState.levelId) {
      ok = false;
    }
    if (kindReq != -1 && kindReq != MatchState.phase) {
      ok = false;
    }
    // menuTicks is incremented before this test and zeroed on a state change, so timeReq 30 first
    // passes on the 30th call after entering the state.
    if (timeReq != -1 && timeReq > MatchState.menuTicks) {
      ok = false;
    }
    if (inputReq != -1 && !GameState.isKeyDown(inputReq)) {
      ok = false;
    }
    if (ok) {
      short nextState = step[6];
      short nextAction = step[7];
      if (nextState >= 0) {
        setMenuState(nextState);
      }
      if (nextAction > 0) {
        TurnManager.runScriptStep(nextAction, -1);
      }
    }
  }

  /** Lets the player aim and drag the set piece's taker. */
  static void enableAimAssist() {
    // finishSetPiece clears both flags again.
    GameState.aimActive = true;
    MatchState.dragEnabled = true;
  }

  /**
   * Readies both sides for a set piece: no footballer keeps a piece kind, an order or a move from
   * before, and each works out its steering again.
   */
  static void prepareSetPiece() {
    for (int s = 0; s < 2; s++) {
      MatchState side = MatchState.sides[s];
      for (int i = 0; i < 11; i++) {
        Unit u = side.units[i];
        // The kind held before the set piece is kept in prevKind before kind is cleared; each side
        // is reset and refreshed only after all eleven of its units are cleared.
        u.prevKind = u.kind;
        u.kind = -1;
        u.busy = false;
        u.order = 0;
      }
      side.resetSide();
      side.refresh(true);
    }
  }

  /** Ends the set piece: its mode is cleared and the footballers play on from where they stand. */
  static void finishSetPiece() {
    // setAnim mode 0 is applied at the current side with a zero target; kinds are cleared without
    // touching positions, busy or order, then each side refreshes.
    MatchState.setAnim(0, MatchState.currentSide, 0, 0);
    for (int s = 0; s < 2; s++) {
      MatchState side = MatchState.sides[s];
      for (int i = 0; i < 11; i++) {
        side.units[i].kind = -1;
      }
      side.refreshSide();
    }
    MatchState.dragEnabled = false;
    GameState.aimActive = false;
  }

  /** Shows, or takes off, banner id in the given style. */
  static void showBanner(boolean show, int id, int style) {
    // id and style are stored even when hiding; hiding only clears the sprite's visible flag,
    // while showing sets the sprite to id.
    GameState.bannerId = id;
    GameState.bannerStyle = style;
    if (show) {
      GameState.bannerSprite.setSprite(id, false);
    } else {
      GameState.bannerSprite.visible = false;
    }
  }

  /** Shows the banner that names the phase. */
  static void showPhaseBanner(int phase) {
    showBanner(true, phase, 8);
  }

  /** Starts the countdown shown before the kick, of this many ticks (0 none). */
  static void startCountdown(int ticks) {
    GameState.countdown = ticks;
  }

  /**
   * Puts the chaser radius whole units from the ball (bx, by) on the line to the goal (gx, gy),
   * in MatchState.chaserX and chaserY.
   */
  static void placeChaser(int radius, int gx, int gy, int bx, int by) {
    // moveToward measures back from (bx, by), so the chaser lands radius whole units from the ball
    // toward the goal, or on the ball when the two are at most radius apart; resultX/resultY are
    // overwritten as well.
    moveToward(radius, gx, gy, bx, by);
    MatchState.chaserX = MatchState.resultX;
    MatchState.chaserY = MatchState.resultY;
  }
}
