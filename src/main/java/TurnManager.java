/**
 * Runs a turn-based match one tick at a time. updatePhase switches on phase and, for phases 1 to 8
 * and 20, on subPhase, so each call does one step of setup, waiting, input, aiming or resolving an
 * action. Steps hand control to each other only through phase, subPhase and phaseTimer.
 * updatePhase increments phaseTimer on every call; steps reset it to 0, set it to 50 to end a
 * wait, or set it to 10000 as the base for later thresholds. The static helpers around it pick
 * unit slots, test selection, zoom and drag rules, build status text, expire pending actions and
 * map menu timers to Board menu states.
 */
public final class TurnManager extends GameState
{
	/**
	 * Scales lineDepth toward -16, by 4/5 when the unit's board is the side to move and by 2/3
	 * otherwise, then caps the result at -1 or below before Board.clampOffset. Example: lineDepth
	 * 4 on the side to move gives 20 * 4 / 5 - 16 = 0; with moveY 0 the later test lowers it to
	 * -3, and with moveY 5 it becomes -1. On the other side, integer division gives 20 * 2 / 3 -
	 * 16 = -3.
	 */
	static int computeOffset(Unit unit){
		int offset;
		if (MatchState.currentSide == unit.board.side){
			offset = (unit.lineDepth + 16) * 4 / 5 - 16;
		}
		else{
			offset = (unit.lineDepth + 16) * 2 / 3 - 16;
		}
		// A unit with a nonzero homeSide is never pushed below -11; values already above -11 pass
		// through unchanged.
		if (unit.homeSide != 0 && offset < -11)
			offset = -11;
		// Near-zero offsets are pulled down: to -3 when moveY is within -2..2, otherwise to -1.
		// The value handed to clampOffset is therefore never above -1; for example, -2 with moveY
		// 5 stays -2.
		if (offset > -3 && unit.moveY > -3 && unit.moveY < 3){
			offset = -3;
		}
		else if (offset > -1){
			offset = -1;
		}
		return unit.board.clampOffset(offset);
	}
	
	/**
	 * Scans slots from start toward stop in steps of step, with stop excluded, and returns the
	 * first slot whose unit on boards[side] has state 0. It returns -1 when none does or when
	 * start equals stop. The step has to land on stop exactly, so callers pass 1 with an upper
	 * bound or -1 with a lower bound. For example, (side, 10, 0, -1) tests 10 down to 1 and never
	 * slot 0, while (side, 10, -1, -1) includes slot 0.
	 */
	static int findFreeSlot(int side, int start, int stop, int step)
	{
		for (int slot = start; slot != stop; slot += step){
			if (MatchState.boards[side].units[slot].state == 0){
				return slot;
			}
		}
		return -1;
	}
	
	/**
	 * Always searches MatchState.activeBoard and passes every argument on to searchBoard
	 * unchanged; the side argument is forwarded as given and does not choose the board.
	 */
	public static int chooseSlot(int kind, int side, int flag, int stat, int[] out, boolean autoPick)
	{
		return MatchState.searchBoard(MatchState.activeBoard, kind, side, flag, stat, out, autoPick);
	}
	
	/**
	 * Distance in whole units from the cursor to goalX. goalX is edge - 8, or -edge + 8 when (1 -
	 * currentSide) equals viewSide, because the minus binds before ==. It is shifted left by 8 to
	 * match the 1/256-unit cursor coordinates, and the approximate magnitude is shifted back.
	 * Example: goalX -92 with the cursor at the origin gives about 92.
	 */
	public static int computeDistance()
	{
		int goalX = 1 - MatchState.currentSide == MatchState.viewSide ? -GameState.edge + 8 : GameState.edge - 8;
		return ScreenRenderer.approxMagnitude((goalX << 8) - MatchState.cursorX, 0 - MatchState.cursorY) >> 8;
	}

	/**
	 * Runs MatchState.searchAll with every filter at -1 and no auto pick. The setup of phases 6
	 * and 7 stores the result in defaultSlot.
	 */
	private static int lookupNoTarget()
	{
		return MatchState.searchAll(-1, -1, -1, -1, false);
	}
	
	/**
	 * Picks one of two message families by coin flip and fills the template's '*' or '~' marker
	 * through DealEngine.fitText with a side name or a number. As a side effect, the chosen string
	 * id is left in the shared GameState.textId. The sideNames index differs by branch: some
	 * branches give index 1 when leftSide has more points than boardTwo, others give index 0 in
	 * that case.
	 */
	public static String buildStatusText(){
		String text;
		if (ScreenRenderer.randomRange(0, 1) == 0){
			// A lead of more than 2 points either way picks textId 927 to 933. Id 927 fills '*'
			// with sideNames[1] when leftSide leads, else [0]. Ids 928 and 929 fill '~' with the
			// opposite index, and 930 to 933 are used unfilled. Example: leftSide 5 and boardTwo 2
			// is a gap of 3, so 928 would receive sideNames[0].
			if (MatchState.leftSide.points - MatchState.boardTwo.points > 2
					|| MatchState.boardTwo.points - MatchState.leftSide.points > 2){
				GameState.textId = 927;
				GameState.textId += ScreenRenderer.randomRange(0, 6);
				if (GameState.textId == 927){
					text = DealEngine.fitText(GameState.getString(GameState.textId), '*', GameState.sideNames[MatchState.boardTwo.points < MatchState.leftSide.points ? 1 : 0]);
				}
				else if (GameState.textId <= 929){
					text = DealEngine.fitText(GameState.getString(GameState.textId), '~', GameState.sideNames[MatchState.boardTwo.points < MatchState.leftSide.points ? 0 : 1]);
				}
				else{
					text = GameState.getString(GameState.textId);
				}
			}
			else{
				// A gap of 2 or less starts from id 924. An unequal score fills it with
				// sideNames[1] when leftSide leads and [0] when boardTwo leads. A tie moves on to
				// 925 or 926, used without filling.
				GameState.textId = 924;
				if (MatchState.boardTwo.points != MatchState.leftSide.points){
					text = DealEngine.fitText(GameState.getString(924), '~', GameState.sideNames[MatchState.boardTwo.points < MatchState.leftSide.points ? 1 : 0]);
				}
				else{
					GameState.textId += ScreenRenderer.randomRange(1, 2);
					text = GameState.getString(GameState.textId);
				}
			}
		}
		else{
			// In the second family a tie always gives 934, and an unequal score gives 934 or 935
			// at random. Id 935 fills '*' with a side name and '~' with sideCounts[index][1] for
			// that same index. Id 934 fills '~' with a random side's name and '*' with that side's
			// share of all moves.
			GameState.textId = 934;
			GameState.textId += MatchState.boardTwo.points != MatchState.leftSide.points ? ScreenRenderer.randomRange(0, 1) : 0;
			String template;
			char marker;
			StringBuffer buffer;
			int value;
			if (GameState.textId == 935){
				template = DealEngine.fitText(GameState.getString(GameState.textId), '*', GameState.sideNames[MatchState.boardTwo.points < MatchState.leftSide.points ? 0 : 1]);
				marker = '~';
				// The StringBuffer only turns the int value into text for the last fitText call,
				// which fills whichever marker the first call left in template.
				buffer = (new StringBuffer()).append("");
				value = GameState.sideCounts[MatchState.boardTwo.points < MatchState.leftSide.points ? 0 : 1][1];
			}
			else{
				// A side with no moves gets 0. Otherwise the total includes that side's own moves,
				// so the divisor cannot be zero. Example: 30 of 30 + 50 moves gives 100 * 30 / 80
				// = 37 after integer division.
				int side = ScreenRenderer.randomRange(0, 1);
				template = DealEngine.fitText(GameState.getString(GameState.textId), '~', GameState.sideNames[side]);
				marker = '*';
				buffer = (new StringBuffer()).append("");
				// share of all moves made by the chosen side, in percent
				value = MatchState.boards[side].moves == 0 ? 0 : 100 * MatchState.boards[side].moves / (MatchState.leftSide.moves + MatchState.boardTwo.moves);
			}
			text = DealEngine.fitText(template, marker, buffer.append(value).toString());
		}
		return text;
	}
	
	/**
	 * Advances the match by one tick. It returns true from subPhases 4, 7, 10, 13, 14, 16 and
	 * unknown subPhases of the play phases, and false everywhere else. Bookkeeping runs first, so
	 * phaseChanged and lastPhase compare against the previous call. phaseTimer is incremented
	 * before any step reads it, so a step that sets it to 50 and tests it in the same call sees 50
	 * only in that call.
	 */
	public static boolean updatePhase()
	{
		// Compares against the values saved at the end of the previous call's bookkeeping. A
		// change made inside a step is therefore reported, and needsRedraw raised, on the
		// following call.
		MatchState.phaseChanged = MatchState.prevPhase != MatchState.phase || MatchState.prevSubPhase != MatchState.subPhase;
		if (MatchState.phaseChanged){
			MatchState.needsRedraw = true;
		}

		if (MatchState.phaseChanged){
			// lastPhase keeps the phase that was left and is rewritten only on a change, so it
			// survives ticks where nothing changes.
			MatchState.lastPhase = MatchState.prevPhase;
		}

		MatchState.prevPhase = MatchState.phase;
		MatchState.prevSubPhase = MatchState.subPhase;
		// Incremented once per call, before the switch. A step that assigns phaseTimer sees that
		// value grow by one per later call; for example, a step that sets 10000 reads 10025 on the
		// 25th call after.
		++MatchState.phaseTimer;
		switch (MatchState.phase){
			case 0:
				// Phase 0 only does work on level 99, once clock has passed turnStartTick. It
				// scores the attempt just finished, stores it in the ten-entry resultHistory ring,
				// decides whether a side has already won, queues the next event and advances
				// moveIndex.
				if (GameState.levelId == 99 && GameState.clock > MatchState.turnStartTick){
					GameState.holdFlag = false;
					if (MatchState.currentResult){
						// A successful attempt scores for the board indexed by the parity of
						// moveIndex, so boards 0 and 1 alternate by move number.
						MatchState.boards[MatchState.moveIndex % 2].points++;
						DealEngine.recordAction(MatchState.viewSide);
					}

					MatchState.resultHistory[MatchState.moveIndex % 10] = MatchState.currentResult;
					// 2 means no side has won yet
					int outcome = 2;
					// In autoPlay, screen 23 opens until autoDone is set. The outcome is 0 unless
					// isAutoDone reports completion, in which case it stays at 2.
					if (GameState.autoPlay){
						if (!GameState.autoDone){
							DealEngine.openScreen(23);
						}
						if (GameState.isAutoDone())
							outcome = 2;
						else
							outcome = 0;
					}
					else if (!GameState.manual){
						// During the first ten attempts, the rest of the history is filled from
						// the next slot: the current result first, then alternating values. The
						// win counts over all ten slots then decide early only in the current
						// result's favour. Example: currentSide 0, moveIndex 6, history
						// T,F,T,F,T,F and a true result. Slots 6 to 9 become T,T,F,T, even slots
						// hold 4 successes and odd slots 2, so the outcome is 0.
						if (MatchState.moveIndex < 10){
							boolean result = MatchState.currentResult;
							for (int index = MatchState.moveIndex + 1; index < 10; ++index){
								MatchState.resultHistory[index] = result;
								result = !result;
							}

							int ownWins = 0;
							int otherWins = 0;
							for (int index = 0; index < 10; ++index){
								if (MatchState.resultHistory[index]){
									// Slots are attributed to sides by index parity: index % 2
									// equal to currentSide counts toward ownWins.
									if (index % 2 == MatchState.currentSide){
										++ownWins;
									}
									else{
										++otherWins;
									}
								}
							}

							// A success can only decide the match for the current side, and a miss
							// only for the other side; any other count leaves outcome at 2.
							if (MatchState.currentResult){
								if (ownWins > otherWins){
									outcome = MatchState.currentSide;
								}
							}
							else if (ownWins < otherWins){
								outcome = 1 - MatchState.currentSide;
							}
						}
						else if (MatchState.moveIndex % 2 == 1 && MatchState.resultHistory[MatchState.moveIndex % 10] != MatchState.resultHistory[MatchState.moveIndex % 10 - 1]){
							if (MatchState.currentResult){
								outcome = MatchState.currentSide;
							}
							else{
								outcome = 1 - MatchState.currentSide;
							}
						}
					}
					else{
						// Manual play computes the outcome exactly as the non-manual branch above:
						// the same projection over ten slots and the same pair rule afterward.
						if (MatchState.moveIndex < 10){
							boolean result = MatchState.currentResult;
							for (int index = MatchState.moveIndex + 1; index < 10; ++index){
								MatchState.resultHistory[index] = result;
								result = !result;
							}

							int ownWins = 0;
							int otherWins = 0;
							for (int index = 0; index < 10; ++index){
								if (MatchState.resultHistory[index]){
									if (index % 2 == MatchState.currentSide){
										++ownWins;
									}
									else{
										++otherWins;
									}
								}
							}

							if (MatchState.currentResult){
								if (ownWins > otherWins){
									outcome = MatchState.currentSide;
								}
							}
							else if (ownWins < otherWins){
								outcome = 1 - MatchState.currentSide;
							}
						}
						else if (MatchState.moveIndex % 2 == 1 && MatchState.resultHistory[MatchState.moveIndex % 10] != MatchState.resultHistory[MatchState.moveIndex % 10 - 1]){
							if (MatchState.currentResult){
								outcome = MatchState.currentSide;
							}
							else{
								outcome = 1 - MatchState.currentSide;
							}
						}
					}

					// With no winner, play outside autoPlay flips the viewing side and both
					// boards' movesRight so the next attempt runs the other way, then queues event
					// 8 at baseX. A decided match queues event 9 at the ball instead.
					if (outcome == 2){
						if (!GameState.autoPlay){
							MatchState.viewSide = 1 - MatchState.viewSide;
							MatchState.leftSide.movesRight = !MatchState.leftSide.movesRight;
							MatchState.boardTwo.movesRight = !MatchState.boardTwo.movesRight;
						}
						MatchState.queueEvent(8, MatchState.viewSide, GameState.baseX << 8, 0);
					}
					else{
						MatchState.queueEvent(9, MatchState.viewSide, Unit.ball.posX, Unit.ball.posY);
						if (DealEngine.isFirstPlayerAhead() && GameState.playerClass != 0){
							GameState.nextMsg = 106;
						}
						// turnCounter saturates at 255 rather than growing further.
						if (GameState.turnCounter < 255){
							++GameState.turnCounter;
						}
					}

					// moveIndex advances on every resolved attempt, decided or not, so the board
					// parity and the ring index used above move on together.
					++MatchState.moveIndex;
				}
				return false;
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 20:
				// Runs on every call in phases 1 to 8 and 20 before the subPhase step, so each
				// step works on an activeBoard that has just been reset.
				MatchState.activeBoard.reset();
				switch (MatchState.subPhase){
					// Waiting step: each phase waits until its condition sets phaseTimer to 50.
					// The same call then chooses the next subPhase or starts a transition and
					// resets the timer to 0.
					case 0:
						// Tutorial game type 6 in phase 1. With a pending menu on choice 11 (or 29
						// when menuAlt is set), the menu completes at tick 19. Otherwise the step
						// moves to phase 2 with the timer at 50, clearing the menu flags first
						// when keepMenu is false. With keepMenu true and choice 33, 41 or 9, it
						// keeps waiting.
						if (GameState.gameType == 6 && MatchState.phase == 1){
							if (MatchState.menuPending && (MatchState.menuChoice == 11 || (MatchState.menuAlt && MatchState.menuChoice == 29))){
								if (MatchState.phaseTimer == 19){
									MatchState.menuDone = true;
									MatchState.menuPending = false;
								}
							}
							else if (MatchState.menuChoice != 33 && MatchState.menuChoice != 41 && MatchState.menuChoice != 9 && MatchState.keepMenu){
								if (MatchState.phaseTimer == 20){
									MatchState.keepMenu = true;
								}

								// Setting phase 2 here means the gate checks below already see
								// phase 2 within this same call.
								MatchState.phase = 2;
								MatchState.phaseTimer = 50;
							}
							else if (!MatchState.keepMenu){
								MatchState.menuPending = false;
								MatchState.menuExtra = false;
								MatchState.menuAlt = false;
								MatchState.phase = 2;
								MatchState.phaseTimer = 50;
							}
						}
						else if (GameState.gameType == 2 && MatchState.phase == 1 && MatchState.phaseTimer >= 20){
							MatchState.phase = 2;
							MatchState.phaseTimer = 50;
						}

						if (MatchState.phase != 7 && MatchState.phase != 6){
							// Gate for each phase. Phase 8 off level 99 waits 12 ticks and drops
							// focusUnit. Phase 8 on level 99 after the first attempt also waits
							// 12. Phase 1 outside the tutorial waits for key mask 8448 after 10
							// ticks, or for 37 ticks when no skip is pending. Any other phase,
							// including phase 8 on level 99 at move 0, waits 6 ticks, or 2 when
							// roundOver. Phases 6 and 7 wait 12.
							if (MatchState.phase == 8 && GameState.levelId != 99){
								if (MatchState.phaseTimer >= 12){
									MatchState.phaseTimer = 50;
									if (MatchState.focusUnit != null){
										MatchState.focusUnit = null;
									}
								}
							}
							else if (MatchState.phase == 8 && GameState.levelId == 99 && MatchState.moveIndex != 0
									? MatchState.phaseTimer >= 12
									: (MatchState.phase == 1 && GameState.gameType != 6
									? (MatchState.phaseTimer >= 10 && GameState.isPressed(8448, 2) || MatchState.phaseTimer >= 37 && !MatchState.skipPending)
									: (MatchState.phase != 1 && (GameState.roundOver && MatchState.phaseTimer > 1 || MatchState.phaseTimer >= 6)))){
								MatchState.phaseTimer = 50;
							}
						}
						else if (MatchState.phaseTimer >= 12){
							MatchState.phaseTimer = 50;
						}

						// Outside the tutorial and game type 2, unpaused phase 1 requests screen
						// 10 and calls startTimer(10, 60) on every call of this step.
						if (MatchState.phase == 1 && GameState.gameType != 6 && GameState.gameType != 2 && !GameState.isPaused){
							DealEngine.openScreen(10);
							GameState.startTimer(10, 60);
						}

						// At the 50 sentinel, phases 6 and 7 and phase 8 off level 99 leave
						// through transition 1. Phase 2, and phase 8 on level 99 with roundOver,
						// go straight to subPhase 4. The rest reset scroll state and go to
						// subPhase 3.
						if (MatchState.phaseTimer == 50 && !MatchState.transitionActive){
							if (MatchState.phase != 7 && MatchState.phase != 6 && (MatchState.phase != 8 || GameState.levelId == 99)){
								if (MatchState.phase != 2 && (MatchState.phase != 8 || !GameState.roundOver)){
									MatchState.subPhase = 3;
									GameLogic.resetScrollState();
								}
								else{
									MatchState.subPhase = 4;
								}
							}
							else{
								Board.startTransition(1);
							}

							MatchState.phaseTimer = 0;
							if (MatchState.phase != 7 && MatchState.phase != 6){
								if (MatchState.phase == 8){
									MatchState.phaseTimer = 0;
								}
							}
							else{
								GameState.scrollTo(false, GameState.exitX, GameState.exitY, 0, 0);
							}
						}

						// From tick 5, off level 99 and while not locked, a lead unit is released
						// and the view centred on the ball. This repeats on each call while
						// Unit.leadUnit stays set.
						if (MatchState.phaseTimer >= 5 && Unit.leadUnit != null && GameState.levelId != 99 && !GameState.isLocked){
							Unit.leadUnit.release();
							GameState.centerOn(Unit.ball.posX, Unit.ball.posY);
						}

						return false;
					case 1:
						// While a transition runs, tick 7 places the pointer (or, in phase 6,
						// clears both panels) and scrolls to it, and tick 12 applies the count
						// rule below. Without a transition, the step moves on at tick 37, which
						// key mask 8448 jumps to at once.
						if (MatchState.transitionActive){
							if (MatchState.phaseTimer == 7){
								if (MatchState.phase == 6){
									if (MatchState.pendingUnit != null){
										GameState.panels[GameState.leftPanelIndex].clearPanel();
										GameState.panels[GameState.rightPanelIndex].clearPanel();
									}
								}
								else
								{
									int keepUnit = 0;
									int pointerOffset = 0;
									// The effect sprite is shown once, since focusPending is
									// cleared after placing it 4096 (16 whole units) left of the
									// focus unit. It appears only when that unit is Unit.focus,
									// belongs to the active board's side and is not in slot 0.
									if (MatchState.phase == 7 && MatchState.focusUnit != null && MatchState.focusPending && MatchState.focusUnit == Unit.focus 
										&& MatchState.activeBoard.side == MatchState.focusUnit.board.side && MatchState.focusUnit.slot != 0
									){
										GameState.fxSprite.setSprite(13, true);
										GameState.fxSprite.posX = MatchState.focusUnit.posX - 4096;
										GameState.fxSprite.posY = MatchState.focusUnit.posY;
										GameState.fxSprite.velY = Unit.screenW >> 2;
										MatchState.focusPending = false;
									}

									// Pointer sprite and offset follow lastUnit.pieceType. Type 0,
									// like no lastUnit, uses sprite 9 or 11 depending on whether
									// the current side is the viewing side, at y - 5120. Type 1
									// uses sprite 7 or 5 and type 2 uses sprite 2, both at y +
									// 5120. Only type 0 sets keepUnit, which stops phase 8 from
									// moving lastUnit onto the cursor.
									if (MatchState.lastUnit != null){
										DealEngine.openScreen(20);
										if (MatchState.lastUnit.pieceType == 0)
										{
											GameState.pointerSprite.setSprite(MatchState.currentSide == MatchState.viewSide ? 9 : 11, true);
											pointerOffset = -5120;
											keepUnit = 1;
										}
										else if (MatchState.lastUnit.pieceType == 1)
										{
											if (MatchState.phase == 7 && MatchState.lastUnit.count > 1){
												GameState.pointerSprite.setSprite(7, true);
											}
											else{
												GameState.pointerSprite.setSprite(5, true);
											}

											pointerOffset = 5120;
										}
										else if (MatchState.lastUnit.pieceType == 2)
										{
											GameState.pointerSprite.setSprite(2, true);
											pointerOffset = 5120;
										}
									}
									else{
										GameState.pointerSprite.setSprite(MatchState.currentSide == MatchState.viewSide ? 9 : 11, true);
										pointerOffset = -5120;
									}

									if (MatchState.phase == 7){
										GameState.pointerSprite.posX = MatchState.lastUnit.posX;
										GameState.pointerSprite.posY = MatchState.lastUnit.posY + pointerOffset;
									}
									else{
										GameState.pointerSprite.posX = MatchState.cursorX;
										GameState.pointerSprite.posY = MatchState.cursorY + pointerOffset;
										if (MatchState.phase == 8 && GameState.levelId != 99 && MatchState.lastUnit != null && keepUnit == 0){
											MatchState.lastUnit.posX = MatchState.cursorX;
											MatchState.lastUnit.posY = MatchState.cursorY;
										}
									}
								}

								if (MatchState.phase == 6){
									// Phase 6 scrolls to panel 1 when the ball has positive x and
									// to panel 0 otherwise.
									GameState.scrollToSprite(true, GameState.panels[Unit.ball.posX > 0 ? 1 : 0], false);
								}
								else{
									GameState.scrollToSprite(true, GameState.pointerSprite, false);
								}

								GameLogic.updateCamera(true);
								Board.showPhaseBanner(MatchState.phase);
							}

							// At tick 12, a lastUnit with count above 1 triggers a check on its
							// own side. More than three of the 11 slots with nonzero state ends
							// the round at once: 0 points for that side, 3 for the other, levelId
							// 100 and event 9 at the pointer. Example: four units with state 1
							// give active 4, which passes the test.
							if (MatchState.phaseTimer == 12 && MatchState.lastUnit != null && MatchState.lastUnit.count > 1){
								int side = MatchState.lastUnit.board.side;
								int active = 0;

								for (int slot = 0; slot < 11; ++slot){
									if (MatchState.boards[side].units[slot].state != 0){
										++active;
									}
								}

								if (active > 3){
									MatchState.boards[side].points = 0;
									MatchState.boards[1 - side].points = 3;
									GameState.levelId = 100;
									MatchState.queueEvent(9, MatchState.viewSide, GameState.pointerSprite.posX, GameState.pointerSprite.posY);
									MatchState.lastUnit.pieceType = 0;
								}
							}
						}
						else{
							// Key mask 8448 on input source 2 jumps to tick 37. Scroll state is
							// reset and lastUnit removed from its board before the tick-37 branch
							// below runs in this same call.
							if (GameState.isPressed(8448, 2)){
								MatchState.phaseTimer = 37;
								GameLogic.resetScrollState();
								if (MatchState.lastUnit != null){
									MatchState.lastUnit.board.removeUnit(MatchState.lastUnit.slot);
								}
								GameState.followBall = false;
							}

							if (MatchState.phaseTimer == 37){
								// In phases up to 9, a side lock that hasLock confirms routes to
								// subPhase 12 with lockStep 4. Otherwise skipAnim goes straight to
								// subPhase 2, and the default starts transition 4.
								if (MatchState.phase <= 9 && GameState.lockedSide != -1 && GameState.hasLock()){
									MatchState.subPhase = 12;
									MatchState.lockStep = 4;
								}
								else if (GameState.skipAnim){
									MatchState.subPhase = 2;
									GameLogic.resetScrollState();
								}
								else{
									Board.startTransition(4);
								}

								MatchState.phaseTimer = 0;
							}
						}
						return false;
					case 2:
					{
						// Presentation step. Sprites are placed on every call, but content is
						// chosen once, at tick 1 when no transition runs. The step ends at tick
						// 50, which a key press or a branch with nothing to show sets directly.
						int showArrow = 0;
						int moveCamera = 0;
						// Each sprite sits 12288 (48 whole units) left of centre when its board is
						// the viewing side and right of centre otherwise.
						GameState.leftSprite.posX = MatchState.leftSide.side == MatchState.viewSide ? -12288 : 12288;
						GameState.rightSprite.posX = MatchState.boardTwo.side == MatchState.viewSide ? -12288 : 12288;
						GameState.leftSprite.posY = -91136;

						if (!MatchState.transitionActive && MatchState.phaseTimer == 1){
							if (MatchState.phase == 1){
								GameLogic.computeMapOffset(0, GameState.leftSprite.posY, 0);
								GameState.scrollTo(true, GameState.lastX, GameState.lastY, -1, -1);
								GameLogic.updateCamera(true);

								if (ScreenRenderer.randomRange(0, 1) == 0){
									GameState.leftSprite.setSprite(9, false);
									GameState.rightSprite.setSprite(6, false);
									GameState.statusText = GameState.getString(907);
								}
								else{
									GameState.leftSprite.setSprite(18, false);
									GameState.rightSprite.setSprite(4, false);
									GameState.statusText = GameState.getString(908);
								}

								GameLogic.resetScrollState();
							}
							else{
								// For the side matching leftSide's, the scene only runs when
								// focusUnit is set. For the other side, a lastUnit of pieceType 0
								// skips it.
								if (MatchState.currentSide == MatchState.leftSide.side){
									if (MatchState.focusUnit == null){
										MatchState.phaseTimer = 50;
									}
									else{
										GameState.leftSprite.setSprite(12, false);
										GameState.rightSprite.setSprite(6, false);
										GameState.statusText = GameState.getString(909);
										moveCamera = 1;
										showArrow = 1;
										GameLogic.resetScrollState();
									}
								}
								else{
									if (MatchState.lastUnit != null && MatchState.lastUnit.pieceType == 0){
										MatchState.phaseTimer = 50;
									}
									else{
										moveCamera = 1;
										// leftAnim starts as 10 or 11. It is overridden by
										// lastUnit.pieceType 1 (15, with rightAnim 11) or
										// pieceType 2 (17), or by 14 when there is no lastUnit but
										// a pendingUnit exists. The switch maps it to its text;
										// for 10 and 11 a zero roll gives 912 and any other roll
										// 913.
										int leftAnim = 10 + ScreenRenderer.randomRange(0, 1);
										int rightAnim = 4;
										if (MatchState.lastUnit != null){
											if (MatchState.lastUnit.pieceType == 1){
												leftAnim = 15;
												rightAnim = 11;
											}
											else if (MatchState.lastUnit.pieceType == 2){
												leftAnim = 17;
											}
										}
										else if (MatchState.pendingUnit != null){
											leftAnim = 14;
										}

										switch (leftAnim){
											case 10:
											case 11:
												GameState.statusText = GameState.getString(912 + (ScreenRenderer.randomRange(0, 6) > 0 ? 1 : 0));
												break;
											case 14:
												GameState.statusText = GameState.getString(911);
												break;
											case 15:
											case 18:
												GameState.statusText = GameState.getString(915);
												break;
											case 17:
												GameState.statusText = GameState.getString(910);
												break;
											default:
												break;
										}

										GameState.leftSprite.setSprite(leftAnim, true);
										GameState.rightSprite.setSprite(rightAnim, true);
										GameLogic.resetScrollState();
									}
									showArrow = 1;
								}

								if (showArrow != 0){
									// The arrow starts 23040 (90 whole units) left of leftSprite
									// when leftSide is the viewing side and 7680 to its right
									// otherwise, with y 512 greater. Its velocity is copied from
									// Unit.camX and camY as they stand right after setStepScale.
									GameState.arrowSprite.posX = GameState.leftSprite.posX - (MatchState.leftSide.side == MatchState.viewSide ? 23040 : -7680);
									GameState.arrowSprite.posY = GameState.leftSprite.posY + 512;
									GameState.arrowSprite.facing = 2;
									GameState.arrowSprite.pinned = true;
									GameState.arrowSprite.setAnim(80);
									StepUtil.setStepScale(Unit.screenW >> 2, 2);
									GameState.arrowSprite.velX = Unit.camX;
									GameState.arrowSprite.velY = Unit.camY;
								}

								if (moveCamera != 0){
									GameLogic.computeMapOffset(0, GameState.leftSprite.posY, 0);
									GameState.scrollTo(true, GameState.lastX, GameState.lastY, -1, -1);
									GameLogic.updateCamera(true);
								}
							}
						}

						// The arrow is stepped on every call of this step, not only at tick 1.
						UnitSteering.updateUnit(GameState.arrowSprite);
						if (!MatchState.transitionActive && GameState.isPressed(8448, 2)){
							MatchState.phaseTimer = 50;
						}

						// Phase 1 ends by pausing and going to subPhase 5 with the timer at 10000.
						// Every other phase starts transition 4 and resets the timer.
						if (MatchState.phaseTimer == 50){
							if (MatchState.phase == 1){
								GameLogic.setPaused(true);
								GameLogic.updateCamera(true);
								MatchState.phaseTimer = 10000;
								MatchState.subPhase = 5;
								GameLogic.resetScrollState();
								if (GameState.handMode == 4 && GameState.gameType != 0 && GameState.gameType != 7 && GameState.gameType == 13);
							}
							else{
								Board.startTransition(4);
								MatchState.phaseTimer = 0;
							}
						}

						if (MatchState.transitionActive && MatchState.transitionType == 6){
							GameLogic.setPaused(true);
							GameLogic.updateCamera(true);
						}
						return false;
					}
					case 3:
						// Phase 8 on level 99 skips the wait here. At 50, a confirmed lock with
						// lockPrompt 0 starts transition 12; every other case, including a lock
						// with a nonzero lockPrompt, goes to subPhase 4.
						if (MatchState.phase == 8 && GameState.levelId == 99){
							MatchState.phaseTimer = 50;
						}

						if (MatchState.phaseTimer == 50){
							if (MatchState.phase <= 9 && GameState.lockedSide != -1 && GameState.hasLock()){
								if (GameState.lockPrompt == 0){
									Board.startTransition(12);
								}
								else{
									MatchState.subPhase = 4;
								}
							}
							else{
								MatchState.subPhase = 4;
							}
							MatchState.phaseTimer = 0;
						}
						return false;
					case 4:
						// Setup step. It runs when the phase is neither 1 nor a paused phase 4, in
						// game type 2, or on a requested reset. Otherwise phase 1 plays its
						// opening pan, and a paused phase 4 switches to game state 2 with status
						// 107; both return true.
						if (MatchState.phase != 1 && (MatchState.phase != 4 || !GameState.pausedFlag) || GameState.gameType == 2 || MatchState.resetRequested)
						{
							MatchState.resetRequested = false;
							GameState.pausedFlag = false;
							GameState.shiftX = 0;
							GameState.shiftY = 0;
							GameState.shiftDone = false;
							GameState.holdFlag = false;
							// lastUnit is released when no transition runs or transition 6 runs.
							// With count above 1, it is first set to state 1, stamped with the
							// current tick and stored as GameState.firstPick, which subPhases 5
							// and 6 later credit.
							if ((MatchState.transitionActive && MatchState.transitionType == 6 || !MatchState.transitionActive) && MatchState.lastUnit != null){
								if (MatchState.lastUnit.count > 1){
									MatchState.lastUnit.state = 1;
									MatchState.lastUnit.stamp = GameState.currentTick();
									GameState.firstPick = MatchState.lastUnit;
								}

								MatchState.lastUnit.pieceType = 0;
								MatchState.lastUnit = null;
							}

							// A locked side pushes the pointer far off, to 384000 (1500 whole
							// units). Phase 1 with a confirmed lock hands over to mode 20 with
							// nextPhase 1 and returns at once, skipping the rest of the setup.
							if ((MatchState.phase <= 9 || MatchState.phase == 20) && GameState.lockedSide != -1){
								GameState.pointerSprite.posX = 384000;
								GameState.pointerSprite.posY = 384000;
								if (MatchState.phase == 1 && GameState.hasLock()){
									GameState.nextPhase = 1;
									GameState.nextFlag = false;
									Board.setMode(20);
									return true;
								}

								if (!GameState.hasLock()){
									GameState.nextPhase = -1;
								}

								// lockedSide 2 resets both sides, otherwise only the locked one
								for (int side = 0; side < 2; side++){
									// When lockedSide is 0 or 1, the loop variable is forced to
									// that side and then to 2, so the body runs once. Example:
									// lockedSide 1 processes side 1, sets side to 2, and the
									// increment to 3 ends the loop.
									if (GameState.lockedSide != 2){
										side = GameState.lockedSide;
									}
									for (int slot = 0; slot < 11; slot++){
										MatchState.boards[side].units[slot].resetPosition(true);
									}
									GameState.lineupCounts[side] = GameState.startCounts[side];
									if (GameState.lockedSide != 2){
										side = 2;
									}
								}

								GameState.lockedSide = -1;
								// A queued nextPhase takes effect here, and the hint flags are
								// recomputed against the new phase rather than the old one; the
								// transition flag is dropped with it.
								if (GameState.nextPhase != -1){
									MatchState.phase = GameState.nextPhase;
									MatchState.showHint = MatchState.phase != 8;
									MatchState.canUseHint = MatchState.phase != 1 && MatchState.phase != 2 && MatchState.phase != 3 && MatchState.phase != 8;
									MatchState.bannerActive = (MatchState.phase == 8 || MatchState.phase == 7) && Unit.leadUnit != null && Unit.leadUnit.isMovable();
									GameState.nextPhase = -1;
									MatchState.transitionActive = false;
								}
							}

							MatchState.leftSide.refresh(true);
							// Phases 3, 4 and 5 call startTimer(20, 15) and start a countdown of
							// 40. Phase 8 starts a countdown of 0. Other phases start neither.
							if (MatchState.phase != 3 && MatchState.phase != 4 && MatchState.phase != 5){
								if (MatchState.phase == 8){
									Board.startCountdown(0);
								}
							}
							else{
								GameState.startTimer(20, 15);
								Board.startCountdown(40);
							}

							GameState.centerOn(MatchState.cursorX, MatchState.cursorY);
							if (MatchState.phase != 1 && MatchState.phase != 2){
								if (MatchState.phase == 3){
									// Phase 3 gives the ball to the board unit closest to the
									// cursor cell. A result of slot 0 is replaced by the first
									// slot from 1 to 10 with state 0. The ball is stopped with
									// flags 8448 and attached to the chosen unit, and a selected
									// idleUnit clears idleSelected.
									int cellX = MatchState.activeBoard.toCell(MatchState.cursorX);
									int cellY = MatchState.activeBoard.toCell(MatchState.cursorY);
									MatchState.selectedSlot = UnitAi.findClosestUnit(MatchState.activeBoard, cellX, cellY, true);
									if (MatchState.selectedSlot == 0){
										MatchState.selectedSlot = findFreeSlot(MatchState.activeBoard.side, 1, 11, 1);
									}
									MatchState.selectedUnit = MatchState.activeBoard.units[MatchState.selectedSlot];
									MatchState.selectedUnit.posX = MatchState.cursorX;
									MatchState.selectedUnit.posY = MatchState.cursorY;
									MatchState.selectedUnit.facing = MatchState.cursorY < 0 ? 4 : 0;
									Unit.ball.flags = 8448;
									Unit.ball.velX = 0;
									Unit.ball.velY = 0;
									Unit.ball.velZ = 0;
									GameState.followBall = true;
									MatchState.selectedUnit.marked = false;
									Unit.attachBall(MatchState.selectedUnit);
									if (MatchState.selectedUnit == Unit.idleUnit){
										MatchState.idleSelected = false;
									}
								}
								else if (MatchState.phase == 4){
									// Phase 4 clears marked on all 22 units and uses slot 0,
									// placed 5120 (20 whole units) from the cursor in x. The
									// offset is -5120 when the side to move is the viewing side
									// and +5120 otherwise, with facing 2 or 6 to match.
									for (int side = 0; side < 2; side++){
										for (int slot = 0; slot < 11; slot++){
											MatchState.boards[side].units[slot].marked = false;
										}
									}
									MatchState.selectedSlot = 0;
									MatchState.selectedUnit = MatchState.activeBoard.units[MatchState.selectedSlot];
									MatchState.selectedUnit.posX = MatchState.cursorX + (MatchState.currentSide == MatchState.viewSide ? -5120 : 5120);
									MatchState.selectedUnit.posY = MatchState.cursorY;
									MatchState.selectedUnit.facing = MatchState.currentSide == MatchState.viewSide ? 2 : 6;
								}
								else if (MatchState.phase == 5){
									// Phase 5 picks the slot through chooseSlot with stat 4. The
									// unit is placed 5120 further out in y when the cursor has
									// negative y, or 3840 further when it has positive y.
									Board.prepareSetPiece();
									MatchState.selectedSlot = chooseSlot(10, 0, -1, 4, null, false);
									MatchState.selectedUnit = MatchState.activeBoard.units[MatchState.selectedSlot];
									MatchState.selectedUnit.posX = MatchState.cursorX;
									MatchState.selectedUnit.posY = MatchState.cursorY + (MatchState.cursorY < 0 ? -5120 : 3840);
									MatchState.selectedUnit.facing = MatchState.cursorY < 0 ? 4 : 0;
									MatchState.activeBoard.formation = 16;
									// Banner by the active board's lead: 2 or more gives 4, 1
									// gives 5, 0 gives 6, behind gives 7. Style is 8 when level or
									// ahead and 9 when behind. Example: 1 point against 2 is lead
									// -1, so banner 7 with style 9. bannerShown limits it to one
									// showing until the end of setup clears the flag.
									int lead = MatchState.activeBoard.points - MatchState.activeBoard.other.points;
									int bannerId = lead >= 2 ? 4 : lead == 1 ? 5 : lead == 0 ? 6 : 7;
									int bannerStyle = lead >= 0 ? 8 : 9;
									if (!MatchState.bannerShown){
										Board.showBanner(true, bannerId, bannerStyle);
										MatchState.bannerShown = true;
									}
									if (MatchState.selectedUnit == Unit.idleUnit){
										MatchState.idleSelected = false;
									}
								}
								else if (MatchState.phase != 6 && MatchState.phase != 7){
									if (MatchState.phase == 8){
										if (!GameState.autoPlay){
											DealEngine.openScreen(20);
										}
										// On level 99 every unit is lined up in two columns at x
										// -2560 and +2560 (10 whole units). Since + binds tighter
										// than <<, y is (-50 + slot * 10) << 8, from -12800 for
										// slot 0 to 12800 for slot 10. Slot 0 is moved only on the
										// active board.
										if (GameState.levelId == 99){
											for (int slot = 0; slot < 11; slot++){
												if (slot != 0 || MatchState.leftSide == MatchState.activeBoard){
													MatchState.leftSide.units[slot].posX = -2560;
													MatchState.leftSide.units[slot].posY = -50 + slot * 10 << 8;
													MatchState.leftSide.units[slot].facing = 2;
													UnitSteering.resetTurnState(MatchState.leftSide.units[slot], true);
												}
												if (slot != 0 || MatchState.boardTwo == MatchState.activeBoard){
													MatchState.boardTwo.units[slot].posX = 2560;
													MatchState.boardTwo.units[slot].posY = -50 + slot * 10 << 8;
													MatchState.boardTwo.units[slot].facing = 2;
													UnitSteering.resetTurnState(MatchState.boardTwo.units[slot], true);
												}
											}
											MatchState.selectedSlot = MatchState.firstSlot(MatchState.currentSide);
										}
										else{
											// Off level 99, each unit with state 0 in slots 1 to
											// 10 is clamped in x to the range for the side to
											// move. It is then turned toward x 135168 or -135168
											// (528 whole units) before its turn state is reset.
											// The selection falls to the highest such slot of the
											// current side, 10 down to 1.
											for (int side = 0; side < 2; side++){
												for (int slot = 1; slot < 11; slot++){
													Unit unit = MatchState.boards[side].units[slot];
													if (unit.state == 0){
														if (MatchState.currentSide == MatchState.viewSide){
															unit.posX = ScreenRenderer.clamp(unit.posX, -135168, 72704);
															unit.facing = Unit.angleTo(135168, 0);
														}
														else{
															unit.posX = ScreenRenderer.clamp(unit.posX, -72704, 135168);
															unit.facing = Unit.angleTo(-135168, 0);
														}
														UnitSteering.resetTurnState(unit, true);
													}
												}
											}
											MatchState.selectedSlot = findFreeSlot(MatchState.currentSide, 10, 0, -1);
										}

										// autoPlay always uses slot 9, overriding the scan. Slot 0
										// is then removed from both boards before the selected
										// unit is placed 20 whole units from the cursor.
										if (GameState.autoPlay){
											MatchState.selectedSlot = 9;
										}
										MatchState.selectedUnit = MatchState.activeBoard.units[MatchState.selectedSlot];
										MatchState.leftSide.removeUnit(0);
										MatchState.boardTwo.removeUnit(0);
										MatchState.selectedUnit.posX = MatchState.cursorX + (MatchState.currentSide == MatchState.viewSide ? -5120 : 5120);
										MatchState.selectedUnit.posY = MatchState.cursorY;
										MatchState.selectedUnit.facing = MatchState.currentSide == MatchState.viewSide ? 2 : 6;
										MatchState.selectedUnit.possessionSide = MatchState.selectedUnit.board.side;
									}
								}
								else{
									Board.prepareSetPiece();
									if (MatchState.phase == 7){
										GameState.followBall = false;
									}
									// Phases 6 and 7: the direction from the cursor to goalX gives
									// angle in eight directions. backDir = angle + 4 & 7 points
									// the opposite way, since + binds tighter than &: angle 2
									// gives 6, and angle 6 gives 10 & 7 = 2.
									int goalX = 1 - MatchState.currentSide == MatchState.viewSide ? -GameState.edge + 8 : GameState.edge - 8;
									int angle = Unit.angleTo((goalX << 8) - MatchState.cursorX, 0 - MatchState.cursorY);
									int backDir = angle + 4 & 7;
									// Slot choice. Phase 6 takes the highest of slots 6..1 with
									// state 0. Phase 7 with the cursor on the tested half tries
									// slots 4..2 first and falls back to 6..1. Otherwise
									// chooseSlot with stat 2 is tried, then slots 8..1 if it
									// returns -1.
									if (MatchState.phase == 6){
										MatchState.selectedSlot = findFreeSlot(MatchState.currentSide, 6, 0, -1);
									}
									else if (MatchState.phase == 7 && (MatchState.currentSide == MatchState.viewSide && MatchState.cursorX < 0 || MatchState.currentSide != MatchState.viewSide && MatchState.cursorX > 0)){
										MatchState.selectedSlot = findFreeSlot(MatchState.currentSide, 4, 1, -1);
										if (MatchState.selectedSlot == -1){
											MatchState.selectedSlot = findFreeSlot(MatchState.currentSide, 6, 0, -1);
										}
									}
									else{
										MatchState.selectedSlot = -1;
										MatchState.selectedSlot = chooseSlot(10, 0, -1, 2, null, false);
										if (MatchState.selectedSlot == -1){
											MatchState.selectedSlot = findFreeSlot(MatchState.currentSide, 8, 0, -1);
										}
									}
									MatchState.selectedUnit = MatchState.activeBoard.units[MatchState.selectedSlot];
									if (MatchState.selectedUnit == Unit.idleUnit){
										MatchState.idleSelected = false;
									}
									// The step back is 5120 when |cursorY| exceeds 76800 (300
									// whole units) and 10240 otherwise, and the offset is doubled
									// for backDir 5. The unit is placed at the cursor plus
									// Unit.camX and camY as they stand after setSpeed, so the
									// speed call comes before the placement.
									if (ScreenRenderer.abs(MatchState.cursorY) > 76800){
										Unit.setSpeed(5120, backDir);
									}
									else{
										Unit.setSpeed(10240, backDir);
									}
									if (backDir == 5){
										Unit.camX <<= 1;
										Unit.camY <<= 1;
									}
									MatchState.selectedUnit.posX = MatchState.cursorX + Unit.camX;
									MatchState.selectedUnit.posY = MatchState.cursorY + Unit.camY;
									MatchState.selectedUnit.facing = angle;
									if (canZoom()){
										Board.enableAimAssist();
									}
									// defaultSlot is stored from an unfiltered search before the
									// camera is paused.
									MatchState.defaultSlot = lookupNoTarget();
									GameLogic.setPaused(true);
									GameLogic.updateCamera(true);
								}
							}
							else{
								// Phases 1 and 2. Tutorial layouts 3 and 2 centre the cursor on
								// leftSide unit 8 or 9 and select from that slot down to 0. Layout
								// 4 does the same on boardTwo unit 9 and makes boardTwo the active
								// board. Otherwise the highest slot from 10 down to 0 with state 0
								// is selected.
								GameState.startTimer(20, 15);
								Board.resetBoardState();
								if (GameState.gameType == 6 && MatchState.tutorialSetup){
									if (MatchState.tutorialLayout == 3){
										MatchState.cursorX = MatchState.leftSide.units[8].posX;
										MatchState.cursorY = MatchState.leftSide.units[8].posY;
										MatchState.selectedSlot = findFreeSlot(MatchState.currentSide, 8, -1, -1);
									}
									else if (MatchState.tutorialLayout == 2){
										MatchState.cursorX = MatchState.leftSide.units[9].posX;
										MatchState.cursorY = MatchState.leftSide.units[9].posY;
										MatchState.selectedSlot = findFreeSlot(MatchState.currentSide, 9, -1, -1);
									}
									else if (MatchState.tutorialLayout == 4){
										MatchState.cursorX = MatchState.boardTwo.units[9].posX;
										MatchState.cursorY = MatchState.boardTwo.units[9].posY;
										MatchState.selectedSlot = findFreeSlot(1, 9, -1, -1);
										MatchState.activeBoard = MatchState.boardTwo;
									}
									GameState.centerOn(MatchState.cursorX, MatchState.cursorY);
								}
								else{
									MatchState.selectedSlot = findFreeSlot(MatchState.currentSide, 10, -1, -1);
								}
								MatchState.selectedUnit = MatchState.activeBoard.units[MatchState.selectedSlot];
								if (GameState.gameType == 6 && MatchState.tutorialLayout < 11){
									MatchState.selectedUnit.posX = MatchState.cursorX + (MatchState.currentSide == MatchState.viewSide ? -1280 : 0);
									MatchState.selectedUnit.posY = MatchState.cursorY + (MatchState.currentSide == MatchState.viewSide ? 0 : -1280);
									MatchState.selectedUnit.facing = MatchState.currentSide == MatchState.viewSide ? 2 : 4;
								}
								else{
									// Forms the other units around the selected one. Each position
									// uses findFreeSlot from a lower slot, so units with nonzero
									// state are skipped. Example with all slots at state 0 and
									// selectedSlot 10: receiver is 9, so slot 8 gets y ±30720,
									// slot 7 gets its x, slots 6 and 5 get their y, and slot 9
									// becomes pieceIndex at x 0. Had slot 9 a nonzero state,
									// receiver would be 8 and the slot-8 move would be skipped.
									MatchState.selectedUnit.posX = MatchState.cursorX;
									MatchState.selectedUnit.posY = MatchState.cursorY + (MatchState.currentSide == MatchState.viewSide ? 1280 : -1280);
									MatchState.selectedUnit.facing = MatchState.currentSide == MatchState.viewSide ? 0 : 4;
									int receiver = findFreeSlot(MatchState.currentSide, MatchState.selectedSlot - 1, -1, -1);
									if (receiver != MatchState.selectedSlot - 2){
										MatchState.activeBoard.units[findFreeSlot(MatchState.currentSide, MatchState.selectedSlot - 2, -1, -1)].posY = MatchState.currentSide == MatchState.viewSide ? 30720 : -30720;
									}
									MatchState.activeBoard.units[findFreeSlot(MatchState.currentSide, MatchState.selectedSlot - 3, -1, -1)].posX = MatchState.currentSide == MatchState.viewSide ? -35840 : 35840;
									MatchState.activeBoard.units[findFreeSlot(MatchState.currentSide, MatchState.selectedSlot - 4, -1, -1)].posY = MatchState.currentSide == MatchState.viewSide ? -28160 : 28160;
									MatchState.activeBoard.units[findFreeSlot(MatchState.currentSide, MatchState.selectedSlot - 5, -1, -1)].posY = MatchState.currentSide == MatchState.viewSide ? -32000 : 32000;
									MatchState.pieceIndex = receiver;
									MatchState.activeBoard.units[MatchState.pieceIndex].posX = 0;
									MatchState.activeBoard.units[MatchState.pieceIndex].posY = MatchState.currentSide == MatchState.viewSide ? -6906 : 6918;
									MatchState.activeBoard.units[MatchState.pieceIndex].facing = MatchState.currentSide == MatchState.viewSide ? 4 : 0;
									// The opposing side's four highest slots with state 0 are
									// spread out only when the active board moves right. In the
									// tutorial this happens only for menu choices above 12, and
									// each unit keeps its homeFacing.
									if (MatchState.activeBoard.movesRight && (GameState.gameType != 6 || MatchState.menuChoice > 12)){
										int first = findFreeSlot(1 - MatchState.currentSide, 10, -1, -1);
										MatchState.boards[1 - MatchState.currentSide].units[first].posX = MatchState.activeBoard.movesRight ? 18432 : -18432;
										MatchState.boards[1 - MatchState.currentSide].units[first].posY = MatchState.activeBoard.movesRight ? 30720 : -30720;
										MatchState.boards[1 - MatchState.currentSide].units[first].facing = MatchState.boards[1 - MatchState.currentSide].units[first].homeFacing;
										int second = findFreeSlot(1 - MatchState.currentSide, first - 1, -1, -1);
										MatchState.boards[1 - MatchState.currentSide].units[second].posX = MatchState.activeBoard.movesRight ? 24832 : -24832;
										MatchState.boards[1 - MatchState.currentSide].units[second].posY = MatchState.activeBoard.movesRight ? -17920 : 17920;
										MatchState.boards[1 - MatchState.currentSide].units[second].facing = MatchState.boards[1 - MatchState.currentSide].units[second].homeFacing;
										int third = findFreeSlot(1 - MatchState.currentSide, second - 1, -1, -1);
										MatchState.boards[1 - MatchState.currentSide].units[third].posX = MatchState.activeBoard.movesRight ? 29952 : -29952;
										MatchState.boards[1 - MatchState.currentSide].units[third].posY = 0;
										MatchState.boards[1 - MatchState.currentSide].units[third].facing = MatchState.boards[1 - MatchState.currentSide].units[third].homeFacing;
										int fourth = findFreeSlot(1 - MatchState.currentSide, third - 1, -1, -1);
										MatchState.boards[1 - MatchState.currentSide].units[fourth].posX = MatchState.activeBoard.movesRight ? 15360 : -15360;
										MatchState.boards[1 - MatchState.currentSide].units[fourth].posY = MatchState.activeBoard.movesRight ? -25600 : 25600;
										MatchState.boards[1 - MatchState.currentSide].units[fourth].facing = MatchState.boards[1 - MatchState.currentSide].units[fourth].homeFacing;
									}
									// With handMode 4 in game types 0, 7 and 13, the hint flags
									// are reset. hintShown is raised only on level 1 at the first
									// tick without a transition.
									if (GameState.handMode == 4 && (GameState.gameType == 0 || GameState.gameType == 7 || GameState.gameType == 13)){
										if (MatchState.phaseTimer <= 1 && !MatchState.transitionActive){
											if (GameState.levelId == 1 && !GameState.hintShown){
												GameState.hintShown = true;
											}
											GameState.evFlag = false;
										}
										GameState.hintPending = false;
									}
								}
							}

							// After any phase's placement, the selected unit is activated and the
							// set piece prepared, then finished after the chaser and facing
							// adjustments below.
							MatchState.selectedUnit.activate();
							Board.prepareSetPiece();
							// For side 1 outside the tutorial, an unmarked chaser with
							// ballDistance under 23040 (90 whole units) that is not the selected
							// unit is repositioned. placeChaser runs between goalX and the cursor,
							// and the chaser then copies chaserX and chaserY.
							if (MatchState.currentSide == 1 && Unit.chaser != null && GameState.gameType != 6 && Unit.chaser != MatchState.selectedUnit && !Unit.chaser.marked && Unit.chaser.ballDistance < 23040){
								Board.placeChaser(100, (1 - MatchState.currentSide == MatchState.viewSide ? -GameState.edge + 8 : GameState.edge - 8) << 8, 0, MatchState.cursorX, MatchState.cursorY);
								Unit.chaser.posX = MatchState.chaserX;
								Unit.chaser.posY = MatchState.chaserY;
							}

							if (MatchState.phase == 1 || MatchState.phase == 2){
								for (int slot = 0; slot < 11; slot++){
									MatchState.leftSide.units[slot].facing = MatchState.leftSide.units[slot].homeFacing;
									MatchState.boardTwo.units[slot].facing = MatchState.boardTwo.units[slot].homeFacing;
								}
							}

							Board.finishSetPiece();
							GameState.isLocked = false;
							// Outside game type 3, focus depends on pending. With pending moves,
							// phase 8 focuses the other board's keeper (except in game type 13),
							// and other phases refresh the other board. Without pending moves, or
							// in game type 13 with the idle unit selected, the selected unit gets
							// focus.
							if (GameState.gameType != 3){
								if (MatchState.activeBoard.pending != 0 && (GameState.gameType != 13 || MatchState.selectedUnit != Unit.idleUnit)){
									if (MatchState.phase == 8 && GameState.gameType != 13){
										MatchState.activeBoard.other.keeper.setFocus();
									}
									else{
										MatchState.activeBoard.other.refresh(false);
									}
								}
								else{
									MatchState.selectedUnit.setFocus();
								}
							}

							// Without a transition, the step ends here. The timer goes to 10000 so
							// subPhase 5 can measure from it, and passQueued, aimMode and
							// bannerShown are cleared for the new turn. Phases 6 and 7 put the
							// selected and secondary units in pose 9 and prepare the wall.
							if (!MatchState.transitionActive){
								if (MatchState.phase == 8){
									GameState.followBall = false;
								}
								if (MatchState.phase == 8 && MatchState.selectedUnit.board.movesRight){
									GameState.scrollTo(true, 2100, 700, 0, -1);
								}
								else{
									GameLogic.setPaused(true);
								}
								GameLogic.updateCamera(true);
								MatchState.phaseTimer = 10000;
								MatchState.passQueued = false;
								MatchState.aimMode = false;
								MatchState.bannerShown = false;
								// With skipAnim in phase 1 on the leftSide, subphase 2 runs
								// first and then enters subphase 5 itself.
								if (GameState.skipAnim && MatchState.phase == 1 && MatchState.currentSide == MatchState.leftSide.side){
									MatchState.phaseTimer = 0;
									MatchState.subPhase = 2;
								}
								else{
									MatchState.subPhase = 5;
									if (MatchState.phase == 7 || MatchState.phase == 6){
										MatchState.selectedUnit.pose = 9;
										if (MatchState.secondaryUnit != null){
											MatchState.secondaryUnit.pose = 9;
										}
										MatchState.selectedUnit.board.prepareWall();
									}
								}
								GameLogic.resetScrollState();
							}

							// Tutorial menu choice 44 on side 0 re-enters the scripted phase saved
							// in lastMenu, each with its own hint id. lastMenu 7 maps to phase 6,
							// and lastMenu 11 with layout 3 uses a different hint.
							if (GameState.gameType == 6 && MatchState.currentSide == 0 && MatchState.menuChoice == 44){
								if (MatchState.lastMenu == 2){
									Board.enterPhase(MatchState.lastMenu, MatchState.tutorialMode == 0 ? 946 : 962);
								}
								else if (MatchState.lastMenu == 4){
									Board.enterPhase(MatchState.lastMenu, 947);
								}
								else if (MatchState.lastMenu == 7){
									Board.enterPhase(6, 948);
								}
								else if (MatchState.lastMenu == 11){
									if (MatchState.tutorialLayout == 3){
										Board.enterPhase(11, 964);
									}
									else{
										Board.enterPhase(MatchState.lastMenu, 950);
									}
								}
								else if (MatchState.lastMenu == 14){
									Board.enterPhase(MatchState.lastMenu, 962);
								}
								else if (MatchState.lastMenu == 16){
									Board.enterPhase(MatchState.lastMenu, 963);
								}
								else if (MatchState.lastMenu == 19){
									Board.enterPhase(MatchState.lastMenu, 964);
								}
								else if (MatchState.lastMenu == 9){
									Board.enterPhase(MatchState.lastMenu, 954);
								}
							}
							return true;
						}

						// Phase 1's opening pan. The start and end points depend on whether
						// playerTypes[playerIndex] is 0, and they are swapped when the ball has
						// negative x so the pan runs the other way. The first scroll is immediate
						// and the camera is updated before the timed scroll to the end point. The
						// status text is id 902 plus a roll of 0 to 3.
						if (MatchState.phase == 1){
							int fromX = GameState.playerTypes[GameState.playerIndex] == 0 ? 561 : 1963;
							int fromY = GameState.playerTypes[GameState.playerIndex] == 0 ? 524 : 272;
							int toX = GameState.playerTypes[GameState.playerIndex] == 0 ? 861 : 2199;
							int toY = GameState.playerTypes[GameState.playerIndex] == 0 ? 426 : 350;
							if (Unit.ball.posX < 0){
								int swapX = fromX;
								fromX = toX;
								toX = swapX;
								int swapY = fromY;
								fromY = toY;
								toY = swapY;
							}
							GameState.scrollTo(true, fromX, fromY, 0, -1);
							GameLogic.updateCamera(true);
							GameState.scrollTo(false, toX, toY, 3, -1);
							GameState.setRound(2, 2);
							GameState.statusText = null;
							GameState.textId = 902;
							GameState.textId += ScreenRenderer.randomRange(0, 3);
							GameState.statusText = GameState.getString(GameState.textId);
							GameLogic.resetScrollState();
							GameLogic.startCutscene();
							MatchState.queueEvent(18, MatchState.currentSide, 0, 6);
						}
						else{
							GameLogic.changeGameState(2);
							GameLogic.setStatus(107);
						}
						return true;
					case 5:
						// Outside playerClass 7, a firstPick or secondPick on side 0 whose slot is
						// not yet flagged in pickedFirst or pickedSecond is flagged and cleared.
						// The step is then cut short by switching to game state 2 with statuses 3
						// and 22. The flags make each slot count only once.
						if (GameState.playerClass != 7){
							int picked = 0;
							if (GameState.secondPick != null && GameState.secondPick.board.side == 0 && GameState.pickedSecond[GameState.secondPick.slot] == 0){
								picked = 1;
								GameState.pickedSecond[GameState.secondPick.slot] = 1;
								GameState.secondPick = null;
							}

							if (GameState.firstPick != null && GameState.firstPick.board.side == 0 && GameState.pickedFirst[GameState.firstPick.slot] == 0){
								picked = 1;
								GameState.pickedFirst[GameState.firstPick.slot] = 1;
								GameState.firstPick = null;
							}

							if (picked != 0){
								GameLogic.changeGameState(2);
								GameLogic.setStatus(3);
								GameLogic.setStatus(22);
								GameState.menuOpen = false;
								return false;
							}
						}

						// Phase 1 calls resetLevel on every call of this step.
						if (MatchState.phase == 1){
							GameState.resetLevel();
						}

						MatchState.waitFlag = false;
						// With pending moves (except game type 13 with the idle unit selected),
						// the side acts on its own after a delay counted from 10000. The delay is
						// 65 ticks in phase 8, 25 in phase 3 and 55 otherwise; key mask 256
						// outside phase 8, or the tutorial, acts at once. Phase 8 with pending 1
						// pans at 25 ticks toward the end it moves to.
						if (MatchState.activeBoard.pending != 0 && (GameState.gameType != 13 || MatchState.selectedUnit != Unit.idleUnit)){
							if (MatchState.phase == 8 && MatchState.activeBoard.pending == 1 && MatchState.phaseTimer == 10025){
								if (MatchState.activeBoard.movesRight){
									GameState.scrollTo(false, 2150, 780, 6, -1);
								}
								else{
									GameState.scrollTo(false, 605, 780, 6, -1);
								}
							}

							if (MatchState.phaseTimer > (MatchState.phase == 8 ? 10065 : (MatchState.phase == 3 ? 10025 : 10055)) || (GameState.isPressed(256, MatchState.currentSide) && MatchState.phase != 8)
									|| GameState.gameType == 6){
								// altMove picks subPhase 17 on a randomRange(0, 10) roll above 3
								// in phases 5 to 7, but never for odd facings or inputMode 3. The
								// plain action goes to subPhase 11 only once more than 8000 ms
								// have passed since GameState.lastTick; until then it sets
								// timeoutFlag.
								int altMove = ScreenRenderer.randomRange(0, 10) > 3 && (MatchState.phase == 5 || MatchState.phase == 6 || MatchState.phase == 7) ? 1 : 0;
								if (MatchState.selectedUnit.facing % 2 == 1 || Unit.inputMode == 3){
									altMove = 0;
								}

								if (altMove == 0){
									if (System.currentTimeMillis() - GameState.lastTick > 8000L){
										GameState.timeoutFlag = false;
										Board.setPhase(11);
									}
									else
									{
										GameState.timeoutFlag = true;
									}
								}
								else{
									Board.setPhase(17);
								}
							}
						}
						else if (MatchState.phase != 1 && MatchState.phase != 2){
							// Player turn, phase 8: calls Board.setPhase(8) after 25 ticks.
							if (MatchState.phase == 8){
								if (MatchState.phaseTimer > 10025){
									Board.setPhase(8);
								}
							}
							else if (MatchState.phase != 7 && MatchState.phase != 6){
								// Phases 3 to 5 wait 30 ticks or until isTimeUp. Phase 5 starts a
								// drag. The others choose a target: phase 4 takes the first of
								// slots 3..10 with state 0; other phases take the unit
								// tryDirection finds along the current facing, else the unit
								// closest to the cursor. The target's map position becomes the
								// scroll and aim point, and the step moves to 6 with the timer at
								// 10000.
								if (MatchState.phaseTimer > 10030 || GameState.isTimeUp(MatchState.currentSide)){
									if (MatchState.phase == 5){
										Board.startDrag();
									}
									else if (MatchState.phase == 4){
										MatchState.targetUnit = MatchState.activeBoard.units[findFreeSlot(MatchState.currentSide, 3, 11, 1)];
									}
									else if (MatchState.selectedUnit.tryDirection(MatchState.selectedUnit.facing, 4)){
										MatchState.targetUnit = MatchState.activeBoard.units[Unit.pickIndex];
									}
									else{
										int closest = UnitAi.findClosestUnit(MatchState.activeBoard, MatchState.cursorX, MatchState.cursorY, true);
										MatchState.targetUnit = MatchState.activeBoard.units[closest];
									}

									MatchState.targetSlot = 0;
									if (MatchState.phase != 5){
										MatchState.targetX = MatchState.targetUnit.posX;
										MatchState.targetY = MatchState.targetUnit.posY;
										GameLogic.computeMapOffset(MatchState.targetX, MatchState.targetY, 0);
										MatchState.targetX = GameState.lastX;
										MatchState.targetY = GameState.lastY;
										MatchState.aimConfirmed = false;
										MatchState.phaseTimer = 10000;
										MatchState.subPhase = 6;
									}

									if (MatchState.phase != 5){
										GameState.scrollTo(false, MatchState.targetX, MatchState.targetY, 6, -1);
									}
								}
							}
							else if (GameState.gameType != 10 && GameState.gameType != 14){
								// Phases 6 and 7 outside game types 10 and 14: when canZoom holds,
								// key masks 768, 1024 and 2048 select a drag, setPhase(8), or
								// setPhase(8) with a queued pass. Without zoom, a drag starts at
								// once.
								if (canZoom()){
									MatchState.aimMode = false;
									if (GameState.isPressed(768, MatchState.currentSide)){
										Board.startDrag();
									}
									else if (GameState.isPressed(1024, MatchState.currentSide)){
										Board.setPhase(8);
									}
									else if (GameState.isPressed(2048, MatchState.currentSide)){
										Board.setPhase(8);
										MatchState.passQueued = true;
									}
								}
								else{
									Board.startDrag();
								}
							}
							else if (MatchState.tutorialTimer >= 50 && MatchState.tutorialStep == 4){
								Board.setPhase(8);
							}
						}
						else{
							// Phases 1 and 2. Tutorial modes 0 and 1 return to phase 0. The
							// receiver is the next slot below the selected one with state 0 (down
							// to 1), chosen by chooseSlot with auto pick in game type 12.
							// pieceIndex takes precedence when set, outside type 12. Key mask 256
							// aims at the target with power 0.
							if (GameState.gameType == 6 && (MatchState.tutorialMode == 0 || MatchState.tutorialMode == 1)){
								MatchState.phase = 0;
								return false;
							}

							int receiver = findFreeSlot(MatchState.currentSide, MatchState.selectedUnit.slot - 1, 0, -1);
							if (GameState.gameType == 12){
								receiver = chooseSlot(10, 0, -1, -1, null, true);
							}

							if (MatchState.pieceIndex != -1 && GameState.gameType != 12){
								MatchState.targetUnit = MatchState.selectedUnit.board.units[MatchState.pieceIndex];
							}
							else{
								MatchState.targetUnit = MatchState.selectedUnit.board.units[receiver];
							}

							if (GameState.isPressed(256, MatchState.currentSide)){
								Unit.power = 0;
								Unit.updateAimTarget(MatchState.selectedUnit, MatchState.targetUnit.posX, MatchState.targetUnit.posY, -1);
							}
						}
						return false;
					case 6:
						// Same credit check as subPhase 5, so a pick is handled by whichever of
						// the two steps runs first.
						if (GameState.playerClass != 7){
							int picked = 0;
							if (GameState.secondPick != null && GameState.secondPick.board.side == 0 && GameState.pickedSecond[GameState.secondPick.slot] == 0){
								picked = 1;
								GameState.pickedSecond[GameState.secondPick.slot] = 1;
								GameState.secondPick = null;
							}

							if (GameState.firstPick != null && GameState.firstPick.board.side == 0 && GameState.pickedFirst[GameState.firstPick.slot] == 0){
								picked = 1;
								GameState.pickedFirst[GameState.firstPick.slot] = 1;
								GameState.firstPick = null;
							}

							if (picked != 0){
								GameLogic.changeGameState(2);
								GameLogic.setStatus(3);
								GameLogic.setStatus(22);
								GameState.menuOpen = false;
								return false;
							}
						}

						// Target choice by keys: masks 1, 16, 64 and 4 map to directions 1, 5, 7
						// and 3, and a later test wins when several are pressed. In phase 3, a new
						// target is only taken within 46080 (180 whole units) of the selected
						// unit.
						if (MatchState.phase != 5 && !MatchState.aimMode){
							int direction = -1;
							if (GameState.isPressed(1, MatchState.currentSide)){
								direction = 1;
							}

							if (GameState.isPressed(16, MatchState.currentSide)){
								direction = 5;
							}

							if (GameState.isPressed(64, MatchState.currentSide)){
								direction = 7;
							}

							if (GameState.isPressed(4, MatchState.currentSide)){
								direction = 3;
							}

							if (direction != -1 && MatchState.targetUnit.tryDirection(direction, 4)){
								Unit picked = MatchState.activeBoard.units[Unit.pickIndex];
								if (MatchState.phase != 3){
									MatchState.targetUnit = picked;
								}
								else if (ScreenRenderer.approxMagnitude(MatchState.selectedUnit.posX - picked.posX, MatchState.selectedUnit.posY - picked.posY) < 46080){
									MatchState.targetUnit = picked;
								}
							}

							MatchState.targetX = MatchState.targetUnit.posX;
							MatchState.targetY = MatchState.targetUnit.posY;
							// The target's map offset is raised to at least 160 and 120 before
							// scrolling, and its map point becomes the aim. Outside phase 3, the
							// base power is the ball-to-aim distance over 10240: an aim 102400
							// away gives powerBase 10.
							GameLogic.computeMapOffset(MatchState.targetX, MatchState.targetY, 0);
							MatchState.targetX = GameState.lastX;
							MatchState.targetY = GameState.lastY;
							MatchState.targetX = Math.max(160, MatchState.targetX);
							MatchState.targetY = Math.max(120, MatchState.targetY);
							GameState.scrollTo(false, MatchState.targetX, MatchState.targetY, 6, -1);
							GameLogic.computeMapPoint(MatchState.targetX, MatchState.targetY);
							MatchState.aimX = GameState.lastX;
							MatchState.aimY = GameState.lastY;
							if (MatchState.phase != 3){
								Unit.inputMode = 2;
								Unit.power = 0;
								Unit.powerBase = ScreenRenderer.approxMagnitude(MatchState.aimX - Unit.ball.posX, MatchState.aimY - Unit.ball.posY) / 10240;
							}

							MatchState.bannerActive = (MatchState.phase == 8 || MatchState.phase == 7) && Unit.leadUnit != null && Unit.leadUnit.isMovable();
							// Key dispatch. 256 confirms with inputMode 1 and calls setPhase(7).
							// 512, or 1024 while slot 0 is selected, calls setPhase(10). Otherwise
							// 1024 calls setPhase(8), and 2048 calls setPhase(8) with a queued
							// pass. The gate around it uses showHint, canUseHint and bannerActive
							// to decide which keys count.
							if ((MatchState.showHint && GameState.isPressed(256, MatchState.currentSide)
									|| MatchState.canUseHint && GameState.isPressed(512, MatchState.currentSide)
									|| (MatchState.canUseHint && MatchState.selectedUnit != null && MatchState.selectedUnit.slot == 0 && GameState.isPressed(1024, MatchState.currentSide)))
									|| (MatchState.bannerActive && GameState.isPressed(1024, MatchState.currentSide))
									|| (MatchState.bannerActive && GameState.isPressed(2048, MatchState.currentSide) && MatchState.phase == 7)){
								if (GameState.isPressed(256, MatchState.currentSide)){
									Unit.inputMode = 1;
									Board.setPhase(7);
								}
								else if (!GameState.isPressed(512, MatchState.currentSide) && (MatchState.selectedUnit == null || MatchState.selectedUnit.slot != 0 || !GameState.isPressed(1024, MatchState.currentSide))){
									if (GameState.isPressed(1024, MatchState.currentSide)){
										Board.setPhase(8);
									}
									else if (GameState.isPressed(2048, MatchState.currentSide)){
										Board.setPhase(8);
										MatchState.passQueued = true;
									}
								}
								else{
									Board.setPhase(10);
								}
							}
						}
						else
						{
							// Aim mode moves the cross-hair by held keys. Each axis step is 1024
							// (4 whole units). The diagonals step 1536 on both axes for directions
							// 1 and 5, and 512 for directions 7 and 3.
							int nextX = GameState.crossX;
							int nextY = GameState.crossY;
							int direction = -1;
							
							if (GameState.isHeld(16385, MatchState.currentSide))
							{
								nextY = GameState.crossY - 1024;
								direction = 0;
							}
							else if (GameState.isHeld(65552, MatchState.currentSide))
							{
								nextY = GameState.crossY + 1024;
								direction = 4;
							}
							else if (GameState.isHeld(131136, MatchState.currentSide))
							{
								direction = 6;
								nextX = GameState.crossX - 1024;
							}
							else if (GameState.isHeld(32772, MatchState.currentSide))
							{
								nextX = GameState.crossX + 1024;
								direction = 2;
							}
							else if (GameState.isHeld(2, MatchState.currentSide))
							{
								direction = 1;
								nextY = GameState.crossY - 1536;
								nextX = GameState.crossX + 1536;
							}
							else if (GameState.isHeld(128, MatchState.currentSide))
							{
								direction = 7;
								nextY = GameState.crossY - 512;
								nextX = GameState.crossX - 512;
							}
							else if (GameState.isHeld(8, MatchState.currentSide))
							{
								nextX = GameState.crossX + 512;
								nextY = GameState.crossY + 512;
								direction = 3;
							}
							else if (GameState.isHeld(32, MatchState.currentSide))
							{
								direction = 5;
								nextX = GameState.crossX - 1536;
								nextY = GameState.crossY + 1536;
							}

							// Acceptance. In phase 5 the new point must stay within 148480 (580
							// whole units) of the ball and beyond aimLimit in |x|; if not, aimMode
							// applies its own rule. When the cursor is on the tested half, |nextX|
							// must pass the smaller of |cursorX| and aimLimit. Otherwise nextX
							// must lie beyond cursorX: higher when the current side is the viewing
							// side, lower when it is not.
							boolean accept = false;
							if (MatchState.phase == 5 && ScreenRenderer.approxMagnitude(nextX - Unit.ball.posX, nextY - Unit.ball.posY) < 148480 && ScreenRenderer.abs(nextX) > GameState.aimLimit)
							{
								accept = true;
							}
							else if (MatchState.aimMode){
								if (MatchState.currentSide == MatchState.viewSide && MatchState.cursorX > 0 || MatchState.currentSide != MatchState.viewSide && MatchState.cursorX < 0)
								{
									accept = ScreenRenderer.abs(nextX) > Math.min(ScreenRenderer.abs(MatchState.cursorX), GameState.aimLimit);
								}
								else{
									accept = MatchState.currentSide == MatchState.viewSide && nextX > MatchState.cursorX || MatchState.currentSide != MatchState.viewSide && nextX < MatchState.cursorX;
								}
							}

							// An accepted point is clamped to |x| ≤ 135168 and |y| ≤ 86016 (528
							// and 336 whole units). On an x clamp during an up or down step, the y
							// step is undone. On a y clamp, x shifts by 1024: down for direction
							// 0, up for direction 4.
							if (accept)
							{
								GameState.crossX = nextX;
								GameState.crossY = nextY;
								// keep the cross-hair inside the pitch
								if (ScreenRenderer.abs(nextX) > 135168)
								{
									GameState.crossX = nextX < 0 ? -135168 : 135168;
									if (direction == 0)
									{
										GameState.crossY += 1024;
									}
									else if (direction == 4)
									{
										GameState.crossY -= 1024;
									}
								}

								if (ScreenRenderer.abs(nextY) > 86016)
								{
									GameState.crossY = nextY < 0 ? -86016 : 86016;
									if (direction == 0)
									{
										GameState.crossX -= 1024;
									}
									else if (direction == 4)
									{
										GameState.crossX += 1024;
									}
								}
							}

							// The aim-mode base is the cross-hair distance in steps of 12373, with
							// a minimum of 1: aimDist 30000 gives 2, and anything under 12373
							// gives 1. inputMode 7 marks this kind of aim for subPhases 7, 10 and
							// 11.
							GameState.aimDist = GameState.distanceTo(GameState.crossX - Unit.ball.posX, GameState.crossY - Unit.ball.posY);
							GameLogic.computeMapOffset(GameState.crossX, GameState.crossY, 0);
							GameState.aimTargetX = GameState.lastX;
							GameState.aimTargetY = GameState.lastY;
							GameState.aimActive = true;
							GameState.scrollTo(false, GameState.aimTargetX, GameState.aimTargetY, 6, -1);
							int steps = GameState.aimDist / 12373;
							Unit.inputMode = 7;
							Unit.power = 0;
							Unit.powerBase = steps == 0 ? 1 : steps;
							MatchState.aimX = GameState.crossX;
							MatchState.aimY = GameState.crossY;
							if (!GameState.isPressed(256, MatchState.currentSide) && !GameState.isPressed(512, MatchState.currentSide)){
								if (canZoom() && GameState.isPressed(3072, MatchState.currentSide)){
									Board.resetInput();
								}
							}
							else{
								// Scatter applies only when |crossY| is under 38272 (149.5 whole
								// units).
								if (ScreenRenderer.abs(GameState.crossY) < 38272){
									int rating = MatchState.selectedUnit.rating;
									int spread;

									// better rated units scatter their aim less
									if (rating > 99){
										spread = 1;
									}
									else{
										spread = 10 - rating / 10;
									}

									// spread is 10 - rating / 10, or 1 when rating is above 99.
									// Each axis rolls spread - 1 to spread + 1 whole units and
									// offsets the aim by a random amount within that roll either
									// way. Example: rating 75 gives spread 3, so each axis is
									// offset by up to 2 to 4 whole units.
									int spreadX = ScreenRenderer.randomRange(spread - 1, spread + 1);
									MatchState.aimX = ScreenRenderer.randomRange(GameState.crossX - (spreadX << 8), GameState.crossX + (spreadX << 8));
									int spreadY = ScreenRenderer.randomRange(spread - 1, spread + 1);
									MatchState.aimY = ScreenRenderer.randomRange(GameState.crossY - (spreadY << 8), GameState.crossY + (spreadY << 8));
								}

								GameState.hudSprite.setSprite(43, false);
								// Either confirm key resets the cross-hair to x ±100608 by
								// movesRight and y 256, then calls setPhase(10). Only 256 also
								// sets aimHit, which subPhase 11 consumes once to send through
								// updateAimTarget.
								if (GameState.isPressed(256, MatchState.currentSide)){
									GameState.crossX = MatchState.activeBoard.movesRight ? 100608 : -100608;
									GameState.crossY = 256;
									GameState.aimHit = true;
									Board.setPhase(10);
								}
								else if (GameState.isPressed(512, MatchState.currentSide)){
									Board.setPhase(10);
									GameState.crossX = MatchState.activeBoard.movesRight ? 100608 : -100608;
									GameState.crossY = 256;
								}
							}
						}

						return false;
					case 7:
						if (GameState.inputDone){
							// When input is done, a queued pass with zoom allowed sets the speed
							// to a tenth of the goal distance along the secondary unit's facing.
							// The selected unit is placed at the cursor plus that offset and
							// setPhase(13) is called. Otherwise the same altMove roll as subPhase
							// 5 chooses 11 or 17.
							if (MatchState.passQueued && canZoom()){
								int goalX = 1 - MatchState.currentSide == MatchState.viewSide ? -GameState.edge + 8 : GameState.edge - 8;
								int distance = ScreenRenderer.approxMagnitude((goalX << 8) - MatchState.cursorX, 0 - MatchState.cursorY);
								Unit.setSpeed(distance / 10, MatchState.secondaryUnit.facing);
								MatchState.selectedUnit.kickReady = false;
								MatchState.selectedUnit.placeAt(MatchState.cursorX + Unit.camX, MatchState.cursorY + Unit.camY, true);
								Board.setPhase(13);
								MatchState.phaseTimer = 0;
							}
							else{
								int altMove = ScreenRenderer.randomRange(0, 10) > 3 && (MatchState.phase == 5 || MatchState.phase == 6 || MatchState.phase == 7) ? 1 : 0;
								if (MatchState.selectedUnit.facing % 2 == 1 || Unit.inputMode == 3){
									altMove = 0;
								}

								if (altMove == 0){
									Board.setPhase(11);
								}
								else{
									Board.setPhase(17);
								}
							}
						}
						else if (MatchState.phase != 5 && !MatchState.aimMode){
							// Until input is done, power charges by stepSize while the key is
							// held, capped at 12: mode 3 on key 1024 outside aim, mode 7 on 512 or
							// 256 in aim. In aim, power above 6 also sets wideFlag.
							if (Unit.inputMode == 3 && GameState.isHeld(1024, MatchState.currentSide) && Unit.power < 12){
								Unit.power += GameState.stepSize;
								if (Unit.power > 12){
									Unit.power = 12;
								}
							}
						}
						else if (Unit.inputMode == 7 && (GameState.isHeld(512, MatchState.currentSide) || GameState.isHeld(256, MatchState.currentSide)) && Unit.power < 12){
							Unit.power += GameState.stepSize;
							if (Unit.power > 12){
								Unit.power = 12;
							}

							if (Unit.power > 6)
								GameState.wideFlag = true;
							else
								GameState.wideFlag = false;
						}

						return true;
					case 8:
						if (GameState.inputDone){
							Board.setPhase(9);
						}

						return false;
					case 9:
						// In phases 6 and 7 outside game types 10 and 14, a fresh 2048 press
						// resets input. Otherwise key 1024 calls setPhase(10). Without 1024, only
						// phase 8 continues: on 256 held, or on a fresh 256 or 1024 when manual
						// and roundOver. A fresh 256 also sets hintLevel 13, which subPhase 10
						// turns into a minimum power of 4.
						if (MatchState.phase != 7 && MatchState.phase != 6 || GameState.gameType == 10 || GameState.gameType == 14 || !GameState.wasPressed(2048))
						{
							if (!GameState.isPressed(1024, MatchState.currentSide)){
								if ((MatchState.phase != 8 || !GameState.isPressed(256, MatchState.currentSide))
										&& (MatchState.phase != 8 || !GameState.wasPressed(256) && !GameState.wasPressed(1024) || !GameState.manual || !GameState.roundOver)){
									return false;
								}
								if (GameState.wasPressed(256)){
									MatchState.selectedUnit.hintLevel = 13;
								}
							}

							Board.setPhase(10);
							return false;
						}

						Board.resetInput();
						return false;
					case 10:
						// Mode 2 charges power up to 12 while the key is held: 512, or 1024 in
						// game type 14 or for slot 0. Game type 14 charges hitCount instead and
						// uses a third of it, so stepSize 3 adds 1 power per call. On release,
						// side 1 without a second player stays here and returns true; otherwise
						// setPhase(7) is called.
						if (Unit.inputMode == 2){
							if ((GameState.gameType != 14 && EventCode.isKeyHeld(512) || GameState.gameType == 14 && EventCode.isKeyHeld(1024)
									|| MatchState.selectedUnit != null && MatchState.selectedUnit.slot == 0 && EventCode.isKeyHeld(1024)) && Unit.power < 12){
								if (GameState.gameType == 14){
									GameState.hitCount += GameState.stepSize;
									Unit.power = GameState.hitCount / 3;
								}
								else{
									Unit.power += GameState.stepSize;
								}

								if (Unit.power > 12){
									Unit.power = 12;
								}
							}
							else{
								if (MatchState.selectedUnit.board.side == 1 && !GameState.twoPlayer){
									return true;
								}

								Board.setPhase(7);
							}
						}
						else if (Unit.inputMode == 3)
						{
							// Mode 3 charges while 1024 is held, or 256 in phase 8, and fires on
							// release or at full power. On firing in phase 8, the angle grows by
							// 10 * angleSpeed - 9. hintLevel 13 lifts power to at least 4 outside
							// game type 14. In autoPlay the angle comes from pointerY instead:
							// (pointerY - 120) / 3 + 80, so pointerY 150 gives 90.
							if (!GameState.autoPlay){
								if (!EventCode.isKeyHeld(1024) && (!EventCode.isKeyHeld(256) || MatchState.phase != 8) || Unit.power >= 12){
									if (MatchState.phase == 8){
										if (!GameState.autoPlay){
											GameState.angle = GameState.angle + 10 * GameState.angleSpeed - 9;
										}
										else{
											GameState.angle = (GameState.pointerY - 120) / 3 + 68;
										}
									}

									if (!GameState.manual && MatchState.selectedUnit.board.side == 1 && !GameState.twoPlayer){
										return true;
									}

									if (MatchState.selectedUnit.hintLevel == 13 && Unit.power < 4 && GameState.gameType != 14){
										Unit.power = 4;
									}

									MatchState.aimConfirmed = false;
									Board.setPhase(7);
								}
								else{
									Unit.power += GameState.stepSize;
									if (Unit.power > 12){
										Unit.power = 12;
									}
								}
							}
							else{
								GameState.angle = (GameState.pointerY - 120) / 3 + 80;
								MatchState.aimConfirmed = false;
								Board.setPhase(7);
							}
						}
						else if (Unit.inputMode == 7){
							// Mode 7 fires on release of 512 and 256 (and 1024 for slot 0) or at
							// full power. It switches straight to subPhase 7 and scrolls to the
							// unit's screen position with its facing. Side 1 without a second
							// player stays put.
							if (!EventCode.isKeyHeld(512) && !EventCode.isKeyHeld(256) && (MatchState.selectedUnit == null || MatchState.selectedUnit.slot != 0 || !EventCode.isKeyHeld(1024)) || Unit.power >= 12){
								if (MatchState.selectedUnit.board.side == 1 && !GameState.twoPlayer){
									return true;
								}

								MatchState.subPhase = 7;
								GameState.scrollTo(false, MatchState.selectedUnit.screenX, MatchState.selectedUnit.screenY, 24, MatchState.selectedUnit.facing);
							}
							else{
								Unit.power += GameState.stepSize;
								if (Unit.power > 12){
									Unit.power = 12;
								}
							}
						}

						return true;
					case 11:
						// Resolves the chosen action. With pending moves, the selected unit is
						// taken off the board and sent through sendUnit's action codes by a
						// phase-specific rule. Otherwise the player's inputMode decides, and
						// inputMode and powerBase are cleared at the end.
						if (MatchState.activeBoard.pending != 0 && (GameState.gameType != 13 || MatchState.selectedUnit != Unit.idleUnit)){
							MatchState.activeBoard.removeUnit(MatchState.selectedUnit.slot);
							if (MatchState.phase != 1 && MatchState.phase != 2){
								if (MatchState.phase == 8){
									MatchState.activeBoard.sendUnit(MatchState.selectedUnit.slot, 4, -1, -1, ScreenRenderer.randomRange(0, GameState.bandWidth << 8));
								}
								else if (MatchState.phase == 5){
									// Power is set to a roll of 0 to 9 only around dropItem and
									// reset to 0 before sendUnit reads Unit.dropX and dropY.
									Unit.power = ScreenRenderer.randomRange(0, 9);
									MatchState.selectedUnit.dropItem();
									Unit.power = 0;
									MatchState.activeBoard.sendUnit(MatchState.selectedUnit.slot, 3, Unit.dropX, Unit.dropY, 5120);
								}
								else if (MatchState.phase == 4){
									// Phase 4: on a roll of 6 or less with a random slot 9 or 10
									// at state 0, the unit is sent to a random point. On a roll
									// above 20, the column is pushed 30 to 60 further out, and it
									// is mirrored when the board does not move right. The unit
									// nearest that point is sent there to receive. Example: column
									// 50 with extra 40 gives x = 90 << 8 = 23040.
									int roll = ScreenRenderer.randomRange(1, 10);
									Unit back = MatchState.activeBoard.units[ScreenRenderer.randomRange(9, 10)];
									if (roll <= 6 && back.state == 0){
										int column = ScreenRenderer.randomRange(0, 120);
										int row = ScreenRenderer.randomRange(-120, 120);
										if (ScreenRenderer.randomRange(0, 100) > 20){
											int extra = ScreenRenderer.randomRange(30, 60);
											column += column > 0 ? extra : -extra;
										}

										if (!MatchState.activeBoard.movesRight){
											column = -column;
										}

										int x = column << 8;
										int y = row << 8;
										MatchState.activeBoard.sendUnit(MatchState.selectedUnit.slot, 3, x, y, 5120);
										Unit receiver = MatchState.activeBoard.units[UnitAi.findNearestUnitTo(MatchState.activeBoard, x, y, true)];
										MatchState.activeBoard.removeUnit(receiver.slot);
										MatchState.activeBoard.sendUnit(receiver.slot, 1, x, y, 1);
									}
									else
									{
										// Otherwise up to five random picks from slots 1..4 look
										// for one at state 0. The last pick is used even if none
										// matched.
										int tries = 0;
										Unit receiver;
										do{
											++tries;
											receiver = MatchState.activeBoard.units[ScreenRenderer.randomRange(1, 4)];
										} while (receiver.state != 0 && tries <= 4);

										MatchState.activeBoard.sendUnit(MatchState.selectedUnit.slot, 2, receiver.posX, receiver.posY, 0);
									}

									MatchState.strikeFlag = false;
								}
								else if (MatchState.phase == 3){
									// Phase 3 tries the two neighbouring facings first, wrapping
									// with & 7 so facing 0 tries 7 and 1, and tries the unit's own
									// facing only when both fail.
									if (!MatchState.selectedUnit.tryDirection(MatchState.selectedUnit.facing - 1 & 7, 0) && !MatchState.selectedUnit.tryDirection(MatchState.selectedUnit.facing + 1 & 7, 0)){
										MatchState.selectedUnit.tryDirection(MatchState.selectedUnit.facing, 0);
									}

									MatchState.activeBoard.sendUnit(MatchState.selectedUnit.slot, 3, Unit.dropX, Unit.dropY, 0);
								}
								else
								{
									// Other phases choose by distance to the goal in whole units.
									// Under 314, a movable unit whose goal angle is 2 or 6 shoots
									// and any other lobs. From 314 to 363 the choice splits at
									// random, and from 364 on it lobs or passes at random.
									// Example: 80000 >> 8 = 312, which is under 314.
									int goalX = 1 - MatchState.currentSide == MatchState.viewSide ? -GameState.edge + 8 : GameState.edge - 8;
									int distance = ScreenRenderer.approxMagnitude((goalX << 8) - MatchState.cursorX, 0 - MatchState.cursorY);
									int angle = Unit.angleTo((goalX << 8) - MatchState.cursorX, 0 - MatchState.cursorY);
									int sideways = angle != 2 && angle != 6 ? 0 : 1;
									boolean movable = MatchState.selectedUnit.isMovable();
									int shoot = 0;
									int lob = 0;
									if (distance >> 8 < 314){
										if (sideways != 0 && movable){
											shoot = 1;
										}
										else{
											lob = 1;
										}
									}
									else if (distance >> 8 < 364){
										if (sideways != 0 && movable){
											if (ScreenRenderer.randomRange(0, 9) <= 4){
												shoot = 1;
											}
											else{
												lob = 1;
											}
										}
										else if (ScreenRenderer.randomRange(0, 9) <= 4){
											lob = 1;
										}
									}
									else if (ScreenRenderer.randomRange(0, 9) <= 4){
										lob = 1;
									}

									// A shot is action 4 with a random strength up to maxKick. A
									// lob is action 3 and a pass action 2, each sent to Unit.dropX
									// and dropY after tryDirection with mode 1 or 0.
									if (shoot != 0){
										MatchState.activeBoard.sendUnit(MatchState.selectedUnit.slot, 4, -1, -1, ScreenRenderer.randomRange(0, Unit.maxKick));
									}
									else if (lob != 0){
										MatchState.selectedUnit.tryDirection(MatchState.selectedUnit.facing, 1);
										MatchState.activeBoard.sendUnit(MatchState.selectedUnit.slot, 3, Unit.dropX, Unit.dropY, 5120);
									}
									else{
										MatchState.selectedUnit.tryDirection(MatchState.selectedUnit.facing, 0);
										MatchState.activeBoard.sendUnit(MatchState.selectedUnit.slot, 2, Unit.dropX, Unit.dropY, 0);
									}
								}
							}
							else{
								// Phases 1 and 2: tutorial layout 4 returns to phase 0. Otherwise
								// the unit takes pose 9 and passes to the next slot below it with
								// state 0.
								if (GameState.gameType == 6 && MatchState.tutorialLayout == 4){
									MatchState.phase = 0;
									return false;
								}

								MatchState.selectedUnit.pose = 9;
								MatchState.activeBoard.sendUnit(MatchState.selectedUnit.slot, 2, MatchState.selectedUnit.board.units[findFreeSlot(MatchState.currentSide, MatchState.selectedUnit.slot - 1, 0, -1)].posX,
										MatchState.selectedUnit.board.units[findFreeSlot(MatchState.currentSide, MatchState.selectedUnit.slot - 1, 0, -1)].posY, 0);
							}
						}
						else{
							// Player path. Phase 5 resets turn state for kind-11 units in slots
							// 1..10, and a queued pass releases the secondary unit before the
							// action.
							if (MatchState.phase == 5){
								for (int slot = 1; slot < 11; ++slot){
									if (MatchState.activeBoard.units[slot].kind == 11){
										UnitSteering.resetTurnState(MatchState.activeBoard.units[slot], true);
									}
								}
							}

							if (MatchState.passQueued && MatchState.secondaryUnit != null){
								MatchState.secondaryUnit.pose = -1;
								MatchState.secondaryUnit = null;
							}

							if (Unit.inputMode == 1){
								if (MatchState.phase == 3){
									MatchState.selectedUnit.moveTo(MatchState.aimX, MatchState.aimY, 0);
								}
								else{
									// Outside phase 3, an aim more than 66560 (260 whole units)
									// from the ball is pulled in. stepCamera is called with 256,
									// and the aim becomes the ball plus camX and camY shifted left
									// by 8.
									if (ScreenRenderer.approxMagnitude(MatchState.aimX - Unit.ball.posX, MatchState.aimY - Unit.ball.posY) > 66560){
										Unit.stepCamera(256, MatchState.aimX - Unit.ball.posX, MatchState.aimY - Unit.ball.posY);
										MatchState.aimX = Unit.ball.posX + (Unit.camX << 8);
										MatchState.aimY = Unit.ball.posY + (Unit.camY << 8);
									}
									Unit.updateAimTarget(MatchState.selectedUnit, MatchState.aimX, MatchState.aimY, -1);
								}
							}
							else if (Unit.inputMode == 2){
								// Speed is 10240 per power point, plus 51200 when locked or in
								// phase 4, which also raises rumbleFlag. Example: power 5 gives
								// 51200, or 102400 in phase 4.
								int speed = 10240 * Unit.power;

								if (GameState.isLocked || MatchState.phase == 4){
									speed += 51200;
									Unit.rumbleFlag = true;
								}

								if (GameState.gameType == 14)
								{
									// Game type 14 aims at a fixed arrow. Its x is ±135168 by the
									// ball's side, and its y is an arc interpolated from arcMin to
									// arcMax over 90 of angle above baseAngle, negated unless
									// board 0 moves right; 45 above base gives the midpoint. The
									// charged power is kept in ratePower and lastPower, and power
									// itself is fixed at 9.
									int arrowX = Unit.ball.posX > 0 ? 135168 : -135168;
									int arc = Unit.arcMin + (Unit.arcMax - Unit.arcMin) * (GameState.angle - GameState.baseAngle) / 90;
									new StringBuffer().append(" hitbar power ").append(Unit.power).append("  ").append(arrowX)
											.append("  ").append(Unit.ball.posX).toString();
									MatchState.kickBoard = 0;
									int arrowY = MatchState.boards[MatchState.kickBoard].movesRight ? arc : -arc;
									int bottom = (GameState.bandWidth << 8) + 512;
									int top = (GameState.bandWidth << 8) - 512;
									if (GameState.gameType == 14){
										bottom += 3000;
										top -= 500;
									}
									int ratePower = Unit.power;
									GameState.lastPower = Unit.power;
									Unit.power = 9;
									new StringBuffer().append("bottom ori ").append(bottom).toString();
									new StringBuffer().append("arrowY ori ").append(arrowY).toString();
									new StringBuffer().append("arrowX ori ").append(arrowX).toString();
									new StringBuffer().append("s_kickPlayer.m_posX ").append(MatchState.selectedUnit.posX).toString();
									new StringBuffer().append("s_kickPlayer.m_posY ").append(MatchState.selectedUnit.posY).toString();
									// power that would land the ball exactly on the arrow
									int preferred = (arrowX - MatchState.selectedUnit.posX) / 9000;
									// Example: arrow x 135168 and unit x 90000 give preferred
									// 45168 / 9000 = 5. far, near and veryNear test the unit's y
									// against -40000, 9000 and 20000.
									GameState.aimPerfect = 0;
									int far = MatchState.selectedUnit.posY < -40000 ? 1 : 0;
									int near = MatchState.selectedUnit.posY > 9000 ? 1 : 0;
									int veryNear = MatchState.selectedUnit.posY > 20000 ? 1 : 0;
									// Only preferred above 2 adjusts anything. Matching preferred
									// exactly sets aimPerfect, and being one off shifts bottom by
									// 1500 in the same direction; two to four over adds 3000, 6000
									// or 7500. If nothing matches and veryNear is clear, the arrow
									// x moves to where ratePower lands. Example: preferred 5 with
									// ratePower 1, raised to 2, gives posX + 9000 + 2250.
									if (preferred > 2){
										if (preferred > 7 && ratePower >= preferred - 3){
											if (near != 0){
												bottom += 2000;
											}
											if (far != 0){
												bottom -= 3000;
											}
											else if (preferred >= 10 && veryNear == 0){
												bottom += 3000;
											}
											else{
												bottom -= 1000;
											}
										}
										else if (ratePower >= preferred - 3 && far != 0){
											bottom -= 3000;
										}

										if (preferred == ratePower){
											GameState.aimPerfect = 1;
										}
										else if (ratePower == preferred - 1){
											bottom -= 1500;
										}
										else if (ratePower == preferred + 1){
											bottom += 1500;
										}
										else{
											if (ratePower < 2){
												ratePower = 2;
											}
											if (preferred > 6 && ratePower == preferred - 3){
												bottom -= 4500;
											}
											else if (ratePower == preferred - 2 && ratePower > 0){
												bottom -= 3000;
											}
											else if (ratePower == preferred + 2){
												bottom += 3000;
											}
											else if (ratePower == preferred + 3){
												bottom += 6000;
											}
											else if (ratePower == preferred + 4){
												bottom += 7500;
											}
											else if (ratePower == preferred + 6 && far != 0){
												bottom += 12000;
											}
											else if (ratePower == preferred + 7 && far != 0){
												bottom += 13500;
											}
											else if (veryNear != 0 && ratePower < preferred){
												arrowY = 3000 * ratePower;
												bottom = bottom - 15000 + 500 * ratePower;
											}
											else{
												arrowX = MatchState.selectedUnit.posX + (ratePower - 1) * 9000 + 2250;
											}
										}
									}
									new StringBuffer().append("arrow Y ").append(arrowY).toString();
									new StringBuffer().append("arrow X ").append(arrowX).toString();
									new StringBuffer().append("bottom ").append(bottom).toString();
									new StringBuffer().append("top ").append(top).toString();
									new StringBuffer().append("preff ").append(preferred).toString();
									new StringBuffer().append("ratePower ").append(ratePower).toString();
									// The height passed to moveTo is bottom plus a third of top
									// plus heightOffset.
									MatchState.selectedUnit.moveTo(arrowX, arrowY, bottom + top / 3 + MatchState.heightOffset);
								}
								else
								{
									// Other game types send the ball toward a random point as in
									// the phase 4 rule, but the 30 to 60 push is applied to the
									// row, not the column. stepCamera gets the direction shifted
									// right by 4, and the nearest unit is sent to receive.
									int column = ScreenRenderer.randomRange(0, 120);
									int row = ScreenRenderer.randomRange(-120, 120);
									if (ScreenRenderer.randomRange(0, 100) > 20){
										int extra = ScreenRenderer.randomRange(30, 60);
										row += row > 0 ? extra : -extra;
									}

									if (!MatchState.activeBoard.movesRight){
										column = -column;
									}

									int x = column << 8;
									int y = row << 8;
									Unit.stepCamera(speed, x - Unit.ball.posX >> 4, y - Unit.ball.posY >> 4);
									MatchState.selectedUnit.moveTo(Unit.ball.posX + Unit.camX, Unit.ball.posY + Unit.camY, 0);
									Unit receiver = MatchState.activeBoard.units[UnitAi.findNearestUnitTo(MatchState.activeBoard, x, y, true)];
									MatchState.activeBoard.removeUnit(receiver.slot);
									MatchState.activeBoard.sendUnit(receiver.slot, 1, x, y, 1);
								}
							}
							else if (Unit.inputMode == 7){
								// Power beyond the base sets the speed at 12373 per point: power 8
								// with base 3 gives 61865, and power equal to the base gives 0. An
								// aimHit set by a confirm key sends once through updateAimTarget;
								// otherwise moveTo uses height 7680.
								int speed = 12373 * (Unit.power - Unit.powerBase);
								Unit.stepCamera(speed, MatchState.aimX - Unit.ball.posX >> 8, MatchState.aimY - Unit.ball.posY >> 8);
								if (GameState.aimHit){
									Unit.updateAimTarget(MatchState.selectedUnit, MatchState.aimX + Unit.camX, MatchState.aimY + Unit.camY, -1);
									GameState.aimHit = false;
								}
								else{
									MatchState.selectedUnit.moveTo(MatchState.aimX + Unit.camX, MatchState.aimY + Unit.camY, 7680);
								}
							}
							else if (Unit.inputMode == 3)
							{
								// A queued pass moves the angle 18 further from baseAngle + 45:
								// down when below it, up otherwise. The score uses a twelfth of
								// maxKick per power point, so power 6 with maxKick 120 gives 60.
								if (MatchState.passQueued){
									MatchState.passQueued = false;
									int turn = 18;
									if (GameState.angle - GameState.baseAngle < 45){
										turn = -18;
									}
									GameState.angle += turn;
								}
								UnitSteering.computeAttackScore(MatchState.selectedUnit, Unit.maxKick * Unit.power / 12);
							}
							// Cleared so the next aim starts from mode 0 with no base power.
							Unit.inputMode = 0;
							Unit.powerBase = 0;
						}
						return false;
					case 12:
						// Lock scene, set up once at tick 1 without a transition. Sprites sit at y
						// -91136: leftSprite at ±5120 by the viewing side, and the arrow halfway
						// between it and the centre. lockedSide 2 uses side 0.
						if (!MatchState.transitionActive && MatchState.phaseTimer == 1){
							GameState.leftSprite.posX = GameState.lockedSide == MatchState.viewSide ? -5120 : 5120;
							GameState.leftSprite.posY = -91136;
							GameState.pointerSprite.posX = 0;
							GameState.pointerSprite.posY = -91136;
							GameState.arrowSprite.posX = GameState.leftSprite.posX / 2;
							GameState.arrowSprite.posY = -91136;
							GameState.arrowSprite.velY = 0;
							GameState.arrowSprite.velX = 0;
							GameState.scrollToSprite(true, GameState.pointerSprite, false);
							GameLogic.updateCamera(true);
							GameState.leftSprite.setSprite(8, false);
							GameState.pointerSprite.setSprite(10, false);
							GameState.arrowSprite.setSprite(271, true);
							GameState.arrowSprite.ready = false;
							int side = GameState.lockedSide == 2 ? 0 : GameState.lockedSide;
							// subOrder holds six entries per side, and 5 - startCounts picks
							// from the end; e.g. side 1 with startCounts 2 uses entry 9. The same
							// index marks the unit hidden below, so the two must stay equal.
							Unit unit = MatchState.boards[side].units[GameState.subOrder[6 * side + 5 - GameState.startCounts[side]]];
							if (unit == Unit.leadUnit){
								unit.release();
							}
							UnitSteering.resetTurnState(unit, true);
							unit.board.releaseSlot(unit.slot);
							// One of two fixed places and poses is chosen at random, and both
							// leave the unit unlocked.
							if (ScreenRenderer.randomRange(0, 9) < 5){
								unit.posX = 2560;
								unit.posY = -73216;
								unit.pose = 29;
								unit.locked = false;
							}
							else{
								unit.posX = -17920;
								unit.posY = -57856;
								unit.poseX = -2;
								unit.poseY = -11;
								unit.pose = 30;
								unit.locked = false;
							}
							MatchState.boards[side].hidden[GameState.subOrder[6 * side + 5 - GameState.startCounts[side]]] = true;
							GameLogic.resetScrollState();
						}

						// Tick 75 ends the scene with clearCurrent and transition 4.
						if (MatchState.phaseTimer == 75){
							MatchState.clearCurrent();
							Board.startTransition(4);
							MatchState.phaseTimer = 0;
						}

						if (MatchState.transitionActive && MatchState.transitionType == 6){
							GameLogic.computeMapOffset(MatchState.cursorX, MatchState.cursorY, 0);
							GameState.scrollTo(true, GameState.lastX, GameState.lastY, 1, -1);
							GameLogic.updateCamera(true);
						}

						UnitSteering.updateUnit(GameState.arrowSprite);
						return false;
					case 13:
						UnitSteering.updateUnit(MatchState.selectedUnit);
						// At tick 3 the secondary unit takes focus and moves along its facing at a
						// tenth of the goal distance, capped at 7680; a distance of 100000 gives
						// 10000, which is capped. The selected unit is then marked kickReady, and
						// setPhase(11) resolves the kick. The selected unit is stepped on every
						// call.
						if (MatchState.phaseTimer == 3){
							MatchState.secondaryUnit.setAnim(11);
							Unit.lastFocus = Unit.focus = MatchState.secondaryUnit;

							int goalX = 1 - MatchState.currentSide == MatchState.viewSide ? -GameState.edge + 8 : GameState.edge - 8;
							int distance = ScreenRenderer.approxMagnitude((goalX << 8) - MatchState.cursorX, 0 - MatchState.cursorY) / 10;
							Unit.setSpeed(distance > 7680 ? 7680 : distance, MatchState.secondaryUnit.facing);
							GameState.spawnFx(5, MatchState.cursorX + Unit.camX, MatchState.cursorY + Unit.camY, 0, -1, -1);
							UnitSteering.updateUnit(MatchState.secondaryUnit);
							MatchState.selectedUnit.kickReady = true;
							Board.setPhase(11);
						}

						return true;
					case 14:
						// Follows the selected unit during transition 1 and toggles the cursor
						// during transition 6. Once no transition runs, at tick 1 it returns to
						// subPhase 5 with the timer at 10000.
						if (MatchState.transitionActive && MatchState.transitionType == 1){
							GameState.scrollToSprite(true, MatchState.selectedUnit, false);
							GameLogic.updateCamera(true);
						}

						if (MatchState.transitionActive && MatchState.transitionType == 6){
							Board.toggleCursor();
						}

						if (!MatchState.transitionActive && MatchState.phaseTimer == 1){
							MatchState.phaseTimer = 10000;
							MatchState.subPhase = 5;
						}

						return true;
					case 15:
						GameState.aimActive = true;
						// Keeps aimActive raised on each call until inputDone moves the step to
						// subPhase 6.
						if (GameState.inputDone){
							MatchState.subPhase = 6;
						}

						return false;
					case 16:
						// During transition 6 it pauses, updates the camera and re-arms the timer
						// at 10000 on each call.
						if (MatchState.transitionActive && MatchState.transitionType == 6){
							GameLogic.setPaused(true);
							GameLogic.updateCamera(true);
							MatchState.phaseTimer = 10000;
						}

						return true;
					case 17:
						if (MatchState.selectedUnit != null){
							// While animation 125 is not playing, a coin flip starts it. A failed
							// flip checks animFinished on whatever animation is current, and a
							// finished one resolves through setPhase(11).
							if (MatchState.selectedUnit.animId != 125 && ScreenRenderer.randomRange(0, 1) == 0){
								MatchState.selectedUnit.setAnim(125);
							}
							else if (MatchState.selectedUnit.animFinished)
							{
								Board.setPhase(11);
							}
						}
						return false;
					default:
						return true;
				}
			case 9:
				// Post-round phase; only subPhase 0 acts. While the ball is at rest and no skip is
				// pending, the view keeps scrolling to a fixed point. Screens open at ticks 90 and
				// 150 according to the end condition. At 320 ticks, or at 120 with key mask 256 on
				// source 2, the action is cancelled and handleStep continues.
				switch (MatchState.subPhase){
					case 0:
						if (Unit.ball.velX == 0 && Unit.ball.velY == 0 && !MatchState.skipPending){
							GameState.scrollTo(false, 1391, 679, 3, -1);
						}

						if (MatchState.phaseTimer >= 5 && Unit.leadUnit != null){
							Unit.leadUnit.release();
							GameState.centerOn(Unit.ball.posX, Unit.ball.posY);
						}

						if (MatchState.phaseTimer < 20 && GameState.roundOver){
							DealEngine.openScreen(18);
						}

						// At tick 90 with no end condition, screen 10 opens. With an end
						// condition, a first player ahead also gets screen 10; otherwise manual
						// play gets 5, a nonzero playerClass gets 1 or 3 by a second
						// isFirstPlayerAhead check, and the rest get 3.
						if (MatchState.phaseTimer == 90 && !DealEngine.checkEndCondition()){
							DealEngine.openScreen(10);
						}

						if (MatchState.phaseTimer == 90 && DealEngine.checkEndCondition()){
							if (DealEngine.isFirstPlayerAhead()){
								DealEngine.openScreen(10);
							}
							else if (GameState.manual){
								DealEngine.openScreen(5);
							}
							else if (GameState.playerClass != 0){
								if (DealEngine.isFirstPlayerAhead()){
									DealEngine.openScreen(1);
								}
								else{
									DealEngine.openScreen(3);
								}
							}
							else{
								DealEngine.openScreen(3);
							}
						}

						// At tick 150 the end-condition screens are requested again, this time
						// without the first-player-ahead route to screen 10.
						if (MatchState.phaseTimer == 150 && DealEngine.checkEndCondition()){
							if (GameState.manual){
								DealEngine.openScreen(5);
							}
							else if (GameState.playerClass != 0){
								if (DealEngine.isFirstPlayerAhead()){
									DealEngine.openScreen(1);
								}
								else{
									DealEngine.openScreen(3);
								}
							}
							else{
								DealEngine.openScreen(3);
							}
						}

						if (MatchState.phaseTimer >= 320 || (GameState.isPressed(256, 2) && MatchState.phaseTimer >= 120)){
							DealEngine.cancelAction();
							DealEngine.openScreen(13);
							GameState.menuOpen = false;
							GameLogic.handleStep();
						}

						return false;
					default:
						return false;
				}
			case 10:
				// Waits until no action is pending. It then saves menuChoice in lastMenu, which
				// the menu-choice-44 branch of subPhase 4 reads, calls enterPhase(44, 968) and
				// arms the wait.
				if (!isActionPending()){
					MatchState.lastMenu = MatchState.menuChoice;
					Board.enterPhase(44, 968);
					Board.armWait();
				}
				break;
			case 11:
				// Pans to a point chosen by playerTypes[playerIndex], with no pan for other
				// values, then queues event 12 and resets the timer.
				if (GameState.playerTypes[GameState.playerIndex] == 0){
					GameState.scrollTo(false, 2224, 512, 2, -1);
				}
				else if (GameState.playerTypes[GameState.playerIndex] == 1){
					GameState.scrollTo(false, 1760, 144, 2, -1);
				}
				else if (GameState.playerTypes[GameState.playerIndex] == 2){
					GameState.scrollTo(false, 1952, 336, 2, -1);
				}

				MatchState.queueEvent(12, MatchState.viewSide, 0, 0);
				MatchState.phaseTimer = 0;
				GameState.bannerSprite.setSprite(0, true);
				return false;
			case 12:
			{
				// Intro stages. Each waits for key mask 262144 or 256 (read with wasPressed), a
				// set strikeFlag or inputDone, then pans and queues the next stage's event. 262144
				// also sets strikeFlag, which remains set across the following stages, so each of
				// them advances on its first call.
				int pressed = 0;
				if (GameState.wasPressed(262144) || GameState.wasPressed(256)){
					pressed = 1;
					if (GameState.wasPressed(262144)){
						MatchState.strikeFlag = true;
						GameState.evFlag = true;
						DealEngine.openScreen(13);
					}
				}

				if (MatchState.strikeFlag || pressed != 0 || GameState.inputDone){
					if (GameState.playerTypes[GameState.playerIndex] == 0){
						GameState.scrollTo(true, 1432, 250, 0, -1);
						GameLogic.updateCamera(true);
						GameState.scrollTo(false, 1246, 220, 2, -1);
					}
					else if (GameState.playerTypes[GameState.playerIndex] == 1){
						GameState.scrollTo(true, 560, 464, 0, -1);
						GameLogic.updateCamera(true);
						GameState.scrollTo(false, 784, 400, 2, -1);
					}
					else if (GameState.playerTypes[GameState.playerIndex] == 2){
						GameState.scrollTo(true, 512, 512, 0, -1);
						GameLogic.updateCamera(true);
						GameState.scrollTo(false, 672, 448, 2, -1);
					}

					MatchState.queueEvent(13, MatchState.viewSide, 0, 0);
					MatchState.phaseTimer = 0;
					GameState.bannerSprite.setSprite(0, true);
				}

				return false;
			}
			case 13:
			{
				int pressed = 0;
				if (GameState.wasPressed(262144) || GameState.wasPressed(256)){
					pressed = 1;
					if (GameState.wasPressed(262144)){
						MatchState.strikeFlag = true;
						GameState.evFlag = true;
						DealEngine.openScreen(13);
					}
				}

				if (MatchState.strikeFlag || pressed != 0 || GameState.inputDone){
					// The panel offset is set before the pan. playerType 2 queues event 14, while
					// types 0 and 1 go straight to event 15.
					GameState.panels[GameState.leftPanelIndex].setOffset(-204800, -87296);
					if (GameState.playerTypes[GameState.playerIndex] == 2){
						GameState.scrollTo(true, 2078, 295, 0, -1);
						GameLogic.updateCamera(true);
						GameState.scrollTo(false, 2286, 363, 2, -1);
						MatchState.queueEvent(14, MatchState.viewSide, 0, 0);
						MatchState.phaseTimer = 0;
					}
					else if (GameState.playerTypes[GameState.playerIndex] == 0){
						GameState.scrollTo(true, 768, 416, 0, -1);
						GameLogic.updateCamera(true);
						GameState.scrollTo(false, 768, 688, 2, -1);
						MatchState.queueEvent(15, MatchState.viewSide, 0, 0);
						MatchState.phaseTimer = 0;
					}
					else if (GameState.playerTypes[GameState.playerIndex] == 1){
						GameState.scrollTo(true, 1670, 288, 6, -1);
						GameLogic.updateCamera(true);
						GameState.scrollTo(false, 1670, 400, 2, -1);
						MatchState.queueEvent(15, MatchState.viewSide, 0, 0);
						MatchState.phaseTimer = 0;
					}
				}

				return false;
			}
			case 14:
			{
				int pressed = 0;
				if (GameState.wasPressed(262144) || GameState.wasPressed(256)){
					pressed = 1;
					if (GameState.wasPressed(262144)){
						// Unlike the stages around it, this one does not set evFlag on key 262144.
						MatchState.strikeFlag = true;
						DealEngine.openScreen(13);
					}
				}

				if (MatchState.strikeFlag || pressed != 0 || GameState.inputDone){
					GameState.scrollTo(true, 1670, 208, 6, -1);
					GameLogic.updateCamera(true);
					GameState.scrollTo(false, 1670, 400, 2, -1);
					MatchState.queueEvent(15, MatchState.viewSide, 0, 0);
					MatchState.phaseTimer = 0;
				}

				return false;
			}
			case 15:
			{
				int pressed = 0;
				if (GameState.wasPressed(262144) || GameState.wasPressed(256)){
					pressed = 1;
					if (GameState.wasPressed(262144)){
						MatchState.strikeFlag = true;
						GameState.evFlag = true;
						DealEngine.openScreen(13);
					}
				}

				// Advances after 50 ticks for playerType 0 and 40 for others, or on a key or
				// strikeFlag. It then lines up both sides with all velocity and acceleration
				// zeroed and hidden set to 1.
				if (MatchState.strikeFlag
						|| pressed != 0
						|| MatchState.phaseTimer >= 50 + (GameState.playerTypes[GameState.playerIndex] == 0 ? 0 : -10)){
					new StringBuffer().append(" s_ctrMatchState ==================== ").append(MatchState.phaseTimer)
							.append(" ========= ").append(50 + (GameState.playerTypes[GameState.playerIndex] == 0 ? 0 : -10)).toString();
					MatchState.dialogW = 180;
					MatchState.dialogH = 175;
					GameState.panels[GameState.leftPanelIndex].setOffset(-204800, -87296);
					int rowY = -78336;
					int direction = GameState.flipLineup ? -1 : 1;
					if (GameState.playerTypes[GameState.playerIndex] != 0){
						for (int slot = 0; slot < 11; ++slot){
							Unit unit = MatchState.leftSide.units[slot];
							// Non-zero player types line up two rows, with boardTwo at y 3840
							// greater. The whole sum is shifted, so x = (roll 0..25 + 315 + 45 *
							// (slot + 1)) << 8; slot 0 with roll 0 gives 360 << 8 = 92160.
							unit.posX = ScreenRenderer.randomRange(0, 25) + 315 + (unit.slot + 1) * 15 * 3 << 8;
							unit.posY = rowY;
							unit.velZ = 0;
							unit.velY = 0;
							unit.velX = 0;
							unit.accZ = 0;
							unit.accY = 0;
							unit.accX = 0;
							unit.hidden = 1;

							Unit other = MatchState.boardTwo.units[slot];
							other.posX = ScreenRenderer.randomRange(0, 25) + 315 + (other.slot + 1) * 15 * 3 << 8;
							other.posY = rowY + 3840;
							other.velZ = 0;
							other.velY = 0;
							other.velX = 0;
							other.accZ = 0;
							other.accY = 0;
							other.accX = 0;
							other.hidden = 1;
						}

						GameState.pointerSprite.posX = 0;
						GameState.pointerSprite.posY = -75776;
						GameState.pointerSprite.setSprite(0, false);
						MatchState.queueEvent(17, MatchState.viewSide, 0, 0);
						GameState.setRound(0, 2);
						MatchState.phaseTimer = 0;
						GameState.scrollTo(true, 1152, 560, 0, -1);
						GameLogic.updateCamera(true);
					}
					else{
						int lineY = -75776;

						for (int slot = 0; slot < 11; ++slot){
							Unit unit = MatchState.leftSide.units[slot];
							// Player type 0 lines both sides up on y -75776, mirrored: x = ±(slot
							// + 2) * 15 << 8, so slot 0 sits 7680 from centre and slot 10 at
							// 46080. flipLineup swaps which side takes negative x, and turn state
							// is reset too.
							unit.posX = direction * (unit.slot + 2) * 15 << 8;
							unit.posY = lineY;
							unit.velZ = 0;
							unit.velY = 0;
							unit.velX = 0;
							unit.accZ = 0;
							unit.accY = 0;
							unit.accX = 0;
							UnitSteering.resetTurnState(unit, true);
							unit.hidden = 1;

							Unit other = MatchState.boardTwo.units[slot];
							other.posX = -direction * (other.slot + 2) * 15 << 8;
							other.posY = lineY;
							other.velZ = 0;
							other.velY = 0;
							other.velX = 0;
							other.accZ = 0;
							other.accY = 0;
							other.accX = 0;
							UnitSteering.resetTurnState(other, true);
							other.hidden = 1;
						}

						GameState.pointerSprite.posX = 0;
						GameState.pointerSprite.posY = -75776;
						GameState.pointerSprite.setSprite(0, false);
						MatchState.queueEvent(17, MatchState.viewSide, 0, 0);
						GameState.setRound(0, 2);
						MatchState.phaseTimer = 0;
						GameState.scrollTo(true, 1200, 560, 0, -1);
						GameLogic.updateCamera(true);
					}
				}

				return false;
			}
			case 16:
				// Screen 9 is requested on every call. A key or strikeFlag before tick 412 only
				// jumps the timer to 412. One at 412 or later, or reaching 796, places fixed unit
				// positions, queues event 19 and sets flashCounter to -1 for phase 19.
				DealEngine.openScreen(9);
				if (MatchState.phaseTimer >= 796 || GameState.wasPressed(262144) || GameState.wasPressed(256) || MatchState.strikeFlag || GameState.isPressed(4352, 2) || MatchState.strikeFlag){
					if (GameState.wasPressed(262144)){
						MatchState.strikeFlag = true;
						GameState.evFlag = true;
						DealEngine.openScreen(13);
					}

					if (MatchState.phaseTimer < 412){
						MatchState.phaseTimer = 412;
					}
					else{
						Board.resetBoardState();
						MatchState.queueEvent(19, MatchState.viewSide, 0, 6);
						// Game types 0 and 13 place three units per side; all other types move
						// only leftSide unit 9.
						if (GameState.gameType != 13 && GameState.gameType != 0){
							MatchState.leftSide.units[9].posX = -30720;
						}
						else{
							MatchState.boardTwo.units[7].posX = 30720;
							MatchState.boardTwo.units[8].posX = 15360;
							MatchState.boardTwo.units[8].posY = -23040;
							MatchState.boardTwo.units[9].posX = 23040;
							MatchState.boardTwo.units[9].posY = -20480;
							MatchState.leftSide.units[7].posX = -30720;
							MatchState.leftSide.units[8].posX = -15360;
							MatchState.leftSide.units[8].posY = 20480;
							MatchState.leftSide.units[9].posX = -23040;
							MatchState.leftSide.units[9].posY = 17920;
						}

						MatchState.leftSide.units[10].posX = -1280;
						MatchState.leftSide.units[10].posY = 1280;
						MatchState.boardTwo.units[10].posX = 1280;
						MatchState.boardTwo.units[10].posY = 1280;
						GameState.pointerSprite.posX = 0;
						GameState.pointerSprite.posY = -2560;
						GameState.pointerSprite.setSprite(0, false);
						GameState.scrollTo(true, 1400, 806, 0, -1);
						GameState.panels[GameState.leftPanelIndex].setOffset(0, -87296);
						GameState.panels[GameState.rightPanelIndex].setOffset(0, 87296);
						MatchState.flashCounter = -1;
					}
				}

				return false;
			case 17:
				// Non-zero player types pan at tick 140. The phase holds until tick 390 or a key
				// or strikeFlag, then opens screen 25, queues event 16 and jumps the camera. This
				// repeats on each later call while the phase stays 17.
				if (GameState.playerTypes[GameState.playerIndex] != 0 && MatchState.phaseTimer == 140){
					GameState.scrollTo(true, 1200, 560, 0, -1);
					GameLogic.updateCamera(true);
					GameState.scrollTo(false, 1570, 560, 1, -1);
				}

				if (MatchState.phaseTimer < 390 && !GameState.wasPressed(256) && !GameState.wasPressed(262144) && !MatchState.strikeFlag){
					return false;
				}

				DealEngine.openScreen(25);
				MatchState.queueEvent(16, MatchState.viewSide, 0, 0);
				GameState.scrollTo(true, 685, 1112, 0, -1);
				GameLogic.updateCamera(true);
				if (GameState.wasPressed(262144)){
					MatchState.strikeFlag = true;
					GameState.evFlag = true;
					DealEngine.openScreen(13);
				}

				return false;
			case 19:
				// pauseTimer holds the phase idle for that many calls. flashCounter drives the
				// rest: -1 keeps both slot-10 units on animation 117, and a positive value counts
				// down while frames 308 and 309 are forced. 0 starts transition 4 and marks the
				// match started, and -2 waits for the transition to end.
				if (MatchState.pauseTimer > 0){
					--MatchState.pauseTimer;
					return false;
				}

				if (MatchState.leftSide.units[10].animId != 117 && MatchState.flashCounter == -1){
					MatchState.leftSide.units[10].setAnim(117);
				}

				if (MatchState.boardTwo.units[10].animId != 117 && MatchState.flashCounter == -1){
					MatchState.boardTwo.units[10].setAnim(117);
				}

				if (MatchState.flashCounter > 0){
					--MatchState.flashCounter;
					MatchState.leftSide.units[10].frameId = 308;
					MatchState.boardTwo.units[10].frameId = 309;
					MatchState.leftSide.units[10].frameHold = 4;
					MatchState.boardTwo.units[10].frameHold = 4;
				}
				else if (MatchState.flashCounter == 0){
					Board.startTransition(4);
					GameState.matchStarted = true;
					MatchState.flashCounter = -2;
				}
				// Once the transition is over (at once when none runs), the match-start event is queued.
				if (MatchState.flashCounter == -2 && !MatchState.transitionActive){
					MatchState.queueEvent(2, MatchState.viewSide, 0, 6);
					MatchState.flashCounter = -1;
					MatchState.pauseTimer = 15;
				}

				return false;
			default:
				break;
		}

		return false;
	}

	/**
	 * True only in phase 7 with the cursor on the same half that subPhase 6's aim-mode rule tests,
	 * a movable selected unit, dragEnabled set, subPhase 5 to 10, and no pause.
	 */
	public static boolean isDragging(){
		return MatchState.phase == 7 
		&& ((MatchState.currentSide == MatchState.viewSide && MatchState.cursorX > 0) 
			|| (MatchState.currentSide != MatchState.viewSide && MatchState.cursorX < 0))
		&& MatchState.selectedUnit != null && MatchState.selectedUnit.isMovable() && MatchState.dragEnabled && MatchState.subPhase >= 5 && MatchState.subPhase < 11 && !GameState.isPaused;
	}

	/**
	 * Converts each unit's x and y with boards[boardSide].toCell. Reports whether any unit in
	 * slots 1..10 of either side with state 0 lands on (cellX, cellY); slot 0 of both sides is
	 * never checked.
	 */
	static boolean isOccupied(int boardSide, int cellX, int cellY){
		for (int side = 0; side < 2; ++side){
			for (int slot = 1; slot < 11; ++slot){
				Unit unit = MatchState.boards[side].units[slot];
				if (unit.state == 0 && MatchState.boards[boardSide].toCell(unit.posX) == cellX && MatchState.boards[boardSide].toCell(unit.posY) == cellY){
					return true;
				}
			}
		}

		return false;
	}
	
	/**
	 * Zoom needs phase 7, a movable selected unit and an active board without pending moves. Game
	 * type 13 with the idle unit selected counts as having none, the same test subPhases 4, 5 and
	 * 11 use.
	 */
	public static boolean canZoom()
	{
		if ((MatchState.activeBoard.pending != 0 && (GameState.gameType != 13 || MatchState.selectedUnit != Unit.idleUnit)) || MatchState.phase != 7 || MatchState.selectedUnit == null || !MatchState.selectedUnit.isMovable()){
			return false;
		}

		return true;
	}

	/**
	 * Checks, in order: game types 2 and 6 never allow selection, and neither does a pause outside
	 * types 11 and 12. Then phase 0, a non-null unit, a teamMode other than 2, 3 and 9, and
	 * Unit.focus, if set, on the unit's side are all required. The unit must then have state 0 and
	 * clear the positional tests below. Types 11 and 12 further need selectAllowed.
	 */
	public static boolean canSelect(Unit unit)
	{
		if (GameState.gameType != 2 && GameState.gameType != 6 && GameState.gameType != 6 && (!GameState.isPaused || GameState.gameType == 12 || GameState.gameType == 11)){
			if (MatchState.phase != 0 || unit == null || GameState.teamMode == 2 || GameState.teamMode == 9 || GameState.teamMode == 3 || (Unit.focus != null && Unit.focus.board.side != unit.board.side)){
				return false;
			}

			if (Unit.focus != null && (unit.board.movesRight ? unit.posX < Unit.focus.posX + 1024 : unit.posX > Unit.focus.posX - 1024)){
				return false;
			}

			if (unit.state != 0){
				return false;
			}

			// Example for a board moving right with the focus at x 10000: the unit needs x of at
			// least 11024 and not negative, and no opposing unit in slots 1..10 with state 0 at a
			// larger x. Slot 0 of the other side is ignored.
			int otherSide = 1 - unit.board.side;
			if (unit.board.movesRight){
				if (unit.posX < 0){
					return false;
				}

				for (int slot = 1; slot < 11; ++slot){
					if (MatchState.boards[otherSide].units[slot].state == 0 && unit.posX < MatchState.boards[otherSide].units[slot].posX){
						return false;
					}
				}
			}
			else{
				if (unit.posX > 0){
					return false;
				}

				for (int slot = 1; slot < 11; ++slot){
					if (MatchState.boards[otherSide].units[slot].state == 0 && unit.posX > MatchState.boards[otherSide].units[slot].posX){
						return false;
					}
				}
			}

			if (GameState.gameType != 12 && GameState.gameType != 11){
				return true;
			}

			if (MatchState.selectAllowed){
				return true;
			}

			return false;
		}
		else{
			return false;
		}
	}
	
	/**
	 * Expires a pending action once more than limit clock ticks have passed since actionStart. It
	 * clears both action flags and the input state and returns true only on that call. Example:
	 * with start 100 and limit 30, clock 130 returns false and 131 expires it.
	 */
	static boolean checkTimeout(int limit)
	{
		if (!MatchState.actionPending){
			return false;
		}
		else if (GameState.clock - MatchState.actionStart > limit)
		{
			MatchState.actionFlag = false;
			MatchState.actionPending = false;
			DealEngine.resetInputState();
			return true;
		}
		else{
			return false;
		}
	}

	public static boolean isActionPending()
	{
		return MatchState.actionPending;
	}
	
	/**
	 * Maps a menu timer of the given kind to a Board menu state. Kinds 2 and 3 act once
	 * tutorialTimer reaches threshold; kinds 4, 9 and 10 act at once by phase. Unknown kinds do
	 * nothing, and the result is always false.
	 */
	static boolean handleMenuTimer(int kind, int threshold)
	{
		switch (kind)
		{
			case 2:
				// Kind 2: below menuMax menus and outside autoPlay, the menu is readied, game
				// state goes to 3, and game type 14 starts its bonus round. Otherwise the state is
				// 10.
				if (MatchState.tutorialTimer >= threshold){
					if (MatchState.menuCount < GameState.menuMax && !GameState.autoPlay){
						MatchState.menuReady = true;
						GameLogic.changeGameState(3);
						if (GameState.gameType == 14){
							GameState.startBonusRound();
						}
						break;
					}
					Board.setMenuState(10);
				}
				break;
			case 3:
				if (MatchState.tutorialTimer >= threshold){
					// Kind 3 gives state 12 unless menuMode is 1 or menuKind is 1, 2 or 3. A
					// menuKind of -1 also gives 12, which only matters when menuMode is 1. The
					// rest get state 10.
					if (GameState.menuMode != 1 && MatchState.menuKind != 3 && MatchState.menuKind != 2 && MatchState.menuKind != 1){
						Board.setMenuState(12);
						break;
					}
					if (MatchState.menuKind == -1){
						Board.setMenuState(12);
						break;
					}
					Board.setMenuState(10);
				}
				break;
			case 4:
				// Kind 4: phase 1 gives state 6 and every other phase 5, except phase 0 under the
				// conditions below, which leaves the state unchanged.
				switch (MatchState.phase)
				{
					case 0:
						// Phase 0 keeps the menu only when there is no lock, any lead unit is on
						// the leftSide, the player is at least 25600 (100 whole units) along
						// leftSide's direction, and menuStamp is within menuLimit.
						if (!GameState.isLocked && (Unit.leadUnit == null || Unit.leadUnit.board.side == MatchState.leftSide.side) && (MatchState.leftSide.movesRight ? Unit.ball.posX : -Unit.ball.posX) >= 25600
								&& MatchState.menuStamp <= MatchState.menuLimit){
							break;
						}

						Board.setMenuState(5);
						break;
					case 1:
						Board.setMenuState(6);
						break;
					case 3:
					case 5:
					case 6:
					case 7:
						Board.setMenuState(5);
						break;
					case 4:
						Board.setMenuState(5);
						break;
					default:
						Board.setMenuState(5);
						break;
				}
				break;
			case 9:
				// Kind 9, phase 0, acts only when a lead unit belongs to a side other than
				// leftSide's, the ball has no flags and no velocity, or boardTwo's slot 0 has
				// focus while nothing moves. Phase 7 does nothing, and phases 1 and 4 skip
				// setMode. Game type 14 in a bonus round gives state 6, otherwise 5.
				switch (MatchState.phase){
					case 0:
						if (Unit.leadUnit != null && Unit.leadUnit.board.side != MatchState.leftSide.side || Unit.ball.flags == 0 && Unit.ball.velX == 0 && Unit.ball.velY == 0
								|| Unit.focus == MatchState.boardTwo.units[0] && !GameState.isMoving()){
							Board.setMode(4);
							if (GameState.gameType == 14 && GameState.bonusRound){
								Board.setMenuState(6);
							}
							else{
								Board.setMenuState(5);
							}
						}
						break;
					case 1:
						if (GameState.gameType == 14){
							if (GameState.bonusRound){
								Board.setMenuState(6);
								break;
							}
							Board.setMenuState(5);
							break;
						}
						Board.setMenuState(5);
						break;
					case 4:
						if (GameState.gameType == 14 && GameState.bonusRound){
							Board.setMenuState(6);
							break;
						}
						Board.setMenuState(5);
						break;
					case 7:
						break;
					default:
						Board.setMode(4);
						if (GameState.gameType == 14 && GameState.bonusRound){
							Board.setMenuState(6);
							break;
						}
						Board.setMenuState(5);
						break;
				}
				break;
			case 10:
				// Kind 10: phases 0 and 8 change nothing, and phases other than 9 set mode 4 and
				// state 5.
				switch (MatchState.phase)
				{
					case 0:
					case 8:
						break;
					case 9:
						// Points above 0 for leftSide select state 6.
						if (MatchState.leftSide.points > 0){
							Board.setMenuState(6);
							break;
						}
						Board.setMenuState(5);
						break;
					default:
						Board.setMode(4);
						Board.setMenuState(5);
						break;
				}
				break;
			default:
				break;
		}
		return false;
	}

	/**
	 * A random name of a footballer on the pitch, from either side.
	 */
	public static String randomName()
	{
		// Side and index are rolled independently, so consecutive names can come from different
		// rows of nameTable.
		int side = ScreenRenderer.randomRange(0, 1);
		return GameState.nameTable[side][ScreenRenderer.randomRange(0, 10)];
	}

	/**
	 * The stage has run for more than ticks since it was entered.
	 */
	public static boolean timerElapsed(int ticks)
	{
		// Compares nowMs with stageStartMs, so the argument is in the same units as those fields.
		// Strictly greater: an elapsed time exactly equal to the argument returns false.
		return GameState.nowMs - MatchState.stageStartMs > ticks;
	}

	/**
	 * Columns from the centre at which each line starts, on the side defending the -x goal:
	 * keeper, defence, midfield and attack.
	 */
	static final int[] LINE_COLUMNS = { -15, -9, -4, -1 };

	/**
	 * The x a footballer starts from, by its line, mirrored for a side defending the +x goal.
	 */
	public static int unitBaseX(Unit unit)
	{
		// role is clamped into 0..3 before indexing, so roles below 0 use column -15 and roles
		// above 3 use -1. A mirrored owner negates the column, so role 1 gives -9 or 9, which
		// owner.cellToPos turns into a position.
		int column = LINE_COLUMNS[unit.role < 0 ? 0 : unit.role > 3 ? 3 : unit.role];
		return unit.owner.cellToPos(unit.owner.mirrored ? -column : column);
	}

	// Board

	/**
	 * Runs action of the tutorial's script, aux its argument (-1 none): 1 lets the player aim,
	 * 2 readies a set piece and 3 ends it, 4 shows phase aux's banner and 5 takes the banner off,
	 * 6 starts a countdown of aux ticks, 7 sets the play's mode aux and 8 shows hint aux.
	 */
	static void runScriptStep(int action, int aux)
	{
		// Actions outside 1 to 8 fall through the switch and do nothing. aux is read only by
		// actions 4, 6, 7 and 8.
		switch (action)
		{
			case 1:
				Board.enableAimAssist();
				break;
			case 2:
				Board.prepareSetPiece();
				break;
			case 3:
				Board.finishSetPiece();
				break;
			case 4:
				Board.showPhaseBanner(aux);
				break;
			case 5:
				Board.showBanner(false, GameState.bannerId, GameState.bannerStyle);
				break;
			case 6:
				Board.startCountdown(aux);
				break;
			case 7:
				Board.setMode(aux);
				break;
			case 8:
				Board.buildHintText(aux);
				break;
		}
	}
}
