/**
 * Runs the steering, aiming and action logic for football units as static helpers that read and
 * write shared static fields on Unit, Game, GameState and Entity. The setters (setMoveTarget,
 * setPursueTarget, updateAimTarget, setActionState, applyTurnAction) record an order in
 * unit.action, targetX/targetY, actionParam and targetFacing. updateUnit later reads those orders,
 * switching on unit.state and, in the idle states, on unit.action. decayStats recomputes the
 * speeds and ratings that the movement and shooting code reads, and computeAttackScore rates a
 * unit from its match statistics. Several steps depend on call order because results pass through
 * shared fields such as Unit.vectorX/vectorY, GameState.markX/markY and Unit.chargeLevel.
 */
public class UnitSteering extends GameState {

    // ---- Unit attack scoring ----
    public static int computeAttackScore(Unit unit, int scale) {
        // The result is a role bonus of plus or minus 10 (or +5 for a unit outside roles 1 to 3
        // that has scored) plus the weighted statistics below divided by 12 times scale. A unit in
        // roles 1 to 3 never gets the +5 here, although its goals still count in statTotal.
        int score = 0;
        // speedKmh is distanceRun divided by 8 (the shift), then by Game.distanceScale(), then by
        // 1000, truncating at each step. For example, distanceRun 800000 with a distance scale of
        // 1 gives 100000, then 100.
        int speedKmh = (unit.distanceRun >> 3) / Game.distanceScale() / 1_000;
        // h ends the measured span: leftAt once it is set (non-zero), otherwise the current match
        // clock. heightDiff is therefore the span from enteredAt to that end.
        int h = Game.matchClock();
        if (unit.leftAt != 0) {
            h = unit.leftAt;
        }
        int heightDiff = h - unit.enteredAt;

        // Roles 3 and 1 share thresholds of 80 and 50, and role 2 uses 100 and 60. The penalty
        // needs both a low speed and a span of at least 80, so a unit that entered recently is not
        // marked down for a low speed.
        if (unit.role == 3) {
            if (speedKmh >= 80) {
                score += 10;
            } else if (speedKmh < 50 && heightDiff >= 80) {
                score -= 10;
            }
        } else if (unit.role == 2) {
            if (speedKmh >= 100) {
                score += 10;
            } else if (speedKmh < 60 && heightDiff >= 80) {
                score -= 10;
            }
        } else if (unit.role == 1) {
            if (speedKmh >= 80) {
                score += 10;
            } else if (speedKmh < 50 && heightDiff >= 80) {
                score -= 10;
            }
        } else if (unit.goals > 0) {
            score += 5;
        }

        // Only the statistics part is divided by the scale; the bonus above is added as is.
        int statTotal = 0;
        // Worked example: 10 touches, 8 passes tried, 1 assist, 6 passes made, 2 shots with 1 on
        // target, 1 tackle won and no goals give 50 + 180 - 20 + 30 - 7 + 20 = 253.
        statTotal += unit.touches * 5;
        statTotal += (unit.passesTried + unit.assists) * 20;
        statTotal -= (unit.passesTried - unit.passesMade) * 10;
        statTotal += unit.shotsTried * 15;
        statTotal -= (unit.shotsTried - unit.shotsOnTarget) * 7;
        statTotal += unit.tacklesWon * 20;
        statTotal += unit.goals * 30;

        // Continuing the example with scale 1, 253 / 12 gives 21. Integer division truncates
        // toward zero, so a statTotal of -30 gives -2, not -3. scale must be non-zero.
        return score + statTotal / (12 * scale);
    }

    /**
     * Lowers the unit's attribute levels and recomputes the speeds and ratings derived from them.
     */
    // ---- Per-turn stat decay ----
    public static void decayStats(Unit unit, int turnDecay) {
        // previousStamina keeps the level from before this decay, because stamina is overwritten
        // in the next lines.
        unit.previousStamina = unit.stamina;
        // The six levels drop by turnDecay and are then clamped: pace to 0..7 and the rest to
        // 0..3. A negative turnDecay raises them instead, within the same bounds.
        unit.accuracy -= turnDecay;
        unit.stamina -= turnDecay;
        unit.pace -= turnDecay;
        unit.agility -= turnDecay;
        unit.control -= turnDecay;
        unit.shotPower -= turnDecay;
        unit.accuracy = MathUtil.clamp(unit.accuracy, 0, 3);
        unit.stamina = MathUtil.clamp(unit.stamina, 0, 3);
        unit.pace = MathUtil.clamp(unit.pace, 0, 7);
        unit.agility = MathUtil.clamp(unit.agility, 0, 3);
        unit.control = MathUtil.clamp(unit.control, 0, 3);
        unit.shotPower = MathUtil.clamp(unit.shotPower, 0, 3);
        // The pace clamp keeps this index in 0..7, so Unit.speedTable needs at least eight
        // entries. Every speed below is derived from this walkSpeed.
        unit.walkSpeed = Unit.speedTable[unit.pace] * 1 / 1;
        unit.stepSpeed = unit.walkSpeed;
        unit.dribbleSpeed = unit.walkSpeed - Unit.ballDrag;
        // Index 0 gets four fifths of walkSpeed above difficulty 1, otherwise a sixth (halved,
        // then divided by 3). Every other index gets a third. With walkSpeed 600 that is 480, 100
        // and 200.
        unit.lungeSpeed = (unit.index == 0) ? ((Game.difficulty > 1) ? (unit.walkSpeed << 2) / 5 : (unit.walkSpeed >> 1) / 3) : unit.walkSpeed / 3;
        // Multiplication binds tighter than the shift, so this is walkSpeed times sprintFactor
        // divided by 16. With walkSpeed 600 and sprintFactor 24 that is 14400 >> 4 = 900.
        unit.runSpeed = unit.walkSpeed * Unit.sprintFactor >> 4;
        unit.dribbleRunSpeed = unit.runSpeed - Unit.ballDrag;
        // With stamina clamped to 0..3, kickStrength runs from 2 to 8. updateUnit uses it at full
        // strength after passes and crosses and at half strength for state 3.
        unit.kickStrength = 2 + (unit.stamina << 1);
        // These four ratings move opposite to the levels above: each unit of turnDecay adds 6, and
        // the result is clamped to 55..90.
        unit.tackling += turnDecay * 6;
        unit.technique += turnDecay * 6;
        unit.crossing += turnDecay * 6;
        unit.fitness += turnDecay * 6;
        unit.tackling = MathUtil.clamp(unit.tackling, 55, 90);
        unit.technique = MathUtil.clamp(unit.technique, 55, 90);
        unit.crossing = MathUtil.clamp(unit.crossing, 55, 90);
        unit.fitness = MathUtil.clamp(unit.fitness, 55, 90);
        // A shooting value of 95 or more is left untouched, clamp included. Anything lower moves
        // and is clamped to 55..90 like the other ratings.
        if (unit.shooting < 95) {
            unit.shooting += turnDecay * 6;
            unit.shooting = MathUtil.clamp(unit.shooting, 55, 90);
        }
        // Both ratings weight the main skill and technique twice and fitness once, over 5. For
        // example, shooting 80, technique 70 and fitness 60 give (160 + 140 + 60) / 5 = 72.
        unit.shotRating = ((unit.shooting << 1) + (unit.technique << 1) + unit.fitness) / 5;
        unit.crossRating = ((unit.crossing << 1) + (unit.technique << 1) + unit.fitness) / 5;
        // Index 0 derives aimSpread and reactionRange from the keeper fields. For example,
        // keeperReach 3 and keeperPositioning 5 give 2560 - (1152 - 128) = 1536. Other units get
        // aimSpread 256 to 2560 from accuracy 0..3, and reactionRange 3840 to 5376 as stamina
        // drops from 3 to 0. updateAimTarget widens random aim by aimSpread.
        if (unit.index == 0) {
            unit.aimSpread = 2560 - (unit.keeperReach * 384 - (7 - unit.keeperPositioning) * 64);
            unit.reactionRange = 256 - ((3 - unit.stamina) * 256 + (unit.keeperHandling - 4) * 64);
        } else {
            unit.aimSpread = 256 + unit.accuracy * 768;
            unit.reactionRange = 3840 + (3 - unit.stamina) * 512;
        }
    }

    /**
     * Resets transient action state.
     *
     * @param isTurnStart true for a full reset, false to only clear the pending action
     */
    public static void resetTurnState(Unit unit, boolean isTurnStart) {
        // A full reset clears state and action and lines targetFacing up with the current facing,
        // so updateUnit sees no turn still pending.
        if (isTurnStart) {
            unit.state = 0;
            unit.action = 0;
            unit.targetFacing = unit.facing;
            unit.facingChanged = true;
            // In play phases 11, 15 and 17 the unit is treated as already in place with animation
            // 41. In every other phase it goes to animation 0 and is not arrived.
            if (GameState.playPhase == 11 || GameState.playPhase == 15 || GameState.playPhase == 17) {
                unit.setAnimation(41);
                unit.arrived = true;
            } else {
                unit.setAnimation(0);
                unit.arrived = false;
            }
        } else {
            // The flag toggles. It becomes true only if it was false while the unit holds the ball
            // in open play (phase 0), is not in state 0 and has finished turning. A flag that was
            // already set is cleared, and setIdle consumes a set flag by playing animation 40.
            unit.pendingFlourish = !unit.pendingFlourish && unit.hasBall && GameState.playPhase == 0 && unit.state != 0 && unit.facing == unit.targetFacing;
            unit.action = 0;
        }
        // Both paths end any timed wait, which setIdle and setActionState compare against
        // Game.now.
        unit.waitUntil = 0L;
    }

    // ---- Movement target ----
    public static void setMoveTarget(Unit unit, int targetX, int targetY) {
        // In demo mode the call leaves every field of the unit as it was.
        if (Game.demoMode) {
            return;
        }
        // desiredFacing is one of the eight directions, and absTurn is the turn step count from
        // the current facing to it. The distance thresholds below (1024, 9216 and 25600) are
        // compared with MathUtil.distanceSq's result.
        int desiredFacing = Unit.directionTo(targetX - unit.x, targetY - unit.y);
        int absTurn = Unit.turnDelta(unit.facing, desiredFacing);
        int distance = MathUtil.distanceSq(unit.x - targetX, unit.y - targetY);
        // This branch applies when the unit already faces the target, carries the ball or is
        // farther than 25600. It turns toward the target only beyond 1024, so a very short move
        // keeps the current facing.
        if (absTurn == 0 || unit.hasBall || distance > 25600) {
            unit.action = 1;
            if (distance > 1024) {
                unit.targetFacing = desiredFacing;
            }
            unit.targetX = targetX;
            unit.targetY = targetY;
            // actionParam is 0 for ball carriers and near targets (under 9216) and 8 otherwise,
            // and play phase 15 forces 0.
            unit.actionParam = (unit.hasBall || distance < 9216) ? 0 : 8;
            if (GameState.playPhase == 15) {
                unit.actionParam = 0;
            }
        } else {
            // Otherwise the unit moves to the target while keeping its facing toward the ball.
            // actionParam 2 marks a target directly behind (turn delta 4) and 1 any other offset.
            unit.action = 1;
            unit.targetFacing = unit.ballDirection;
            unit.targetX = targetX;
            unit.targetY = targetY;
            if (absTurn == 4 || absTurn == 0) {
                unit.actionParam = 2;
            } else {
                unit.actionParam = 1;
            }
        }
        // Every non-demo call restarts movement: arrived is cleared, the target is marked fresh
        // and any wait ends.
        unit.arrived = false;
        unit.freshTarget = true;
        unit.waitUntil = 0L;
    }

    // ---- Pursue target (chase enemy) ----
    public static void setPursueTarget(Unit unit, int enemyX, int enemyY, int attackDirByte) {
        // In the idle states updateUnit dispatches action 2 to startKick(2, false). The team's
        // chase target, when set, replaces the enemy position as the target, but enemyX and enemyY
        // still drive the offset choices below.
        unit.action = 2;
        unit.targetX = enemyX;
        unit.targetY = enemyY;
        if (Unit.chaseTargets[unit.team.id] != null) {
            unit.targetX = Unit.chaseTargets[unit.team.id].x;
            unit.targetY = Unit.chaseTargets[unit.team.id].y;
        }
        boolean canPursueDirect = true;
        // Outside open play (phase 0) the target is used as given, only actionParam is set, and
        // runDirect and the clamps are not touched.
        if (GameState.playPhase == 0) {
            int distToEnemy = MathUtil.distanceSq(unit.targetX - unit.x, unit.targetY - unit.y);
            // A target ahead of the unit that is far (over 25600) or has a clear path, while the
            // unit is outside its own half, turns off direct pursuit for control type 0 or the
            // selected unit. The whole block below is then skipped and targetY stays unclamped.
            if (unit.isForwardOf(unit.targetX)
                    && (distToEnemy > 25600 || unit.isClearAhead())
                    && !unit.team.isInOwnHalf(unit.x, unit.y)) {
                if ((unit.team.controlType == 0) || (unit == Unit.selected)) {
                    canPursueDirect = false;
                }
            }

            if (canPursueDirect) {
                int sideOffset = 0;
                // At chargeLevel 3 or more a control type 0 or selected unit only shifts targetY
                // sideways through computeSideOffset.
                if (Unit.chargeLevel >= 3 && ((unit.team.controlType == 0) || (unit == Unit.selected))) {
                    sideOffset = 25600;
                    unit.targetY += computeSideOffset(unit, enemyX, enemyY);
                } else {
                    int suppressChance;
                    if (Unit.chaseTargets[unit.team.id] != null) {
                        // With a team chase target, a coin flip picks 65536 / 3 (21845) or 65536 /
                        // 4 (16384).
                        sideOffset = 65536 / ((MathUtil.random(0, 1) == 0) ? 3 : 4);
                    } else if (unit.tacticRole == 4 && MathUtil.random(0, 1) == 0) {
                        // A unit with tacticRole 4 takes this branch on a coin flip and picks
                        // 65536 / 6 (10922) or 65536 / 8 (8192).
                        sideOffset = 65536 / ((MathUtil.random(0, 1) == 0) ? 6 : 8);
                    } else {
                        int aggression = MathUtil.random(0, 10);
                        // A side run is taken by a control type 1 unit that is not selected, with
                        // tackling of 80 or more and aggression below 2, or trait bit 8 and
                        // aggression below 3. Unit.forceSideRun also forces it.
                        if ((unit.team.controlType == 1 && unit != Unit.selected
                                && (unit.tackling >= 80 && aggression < 2 || (unit.traits & 8) != 0 && aggression < 3))
                                || Unit.forceSideRun) {
                            sideOffset = 25600;
                            if ((unit.traits & 8) != 0) {
                                sideOffset = 30720;
                            }
                            unit.targetY += computeSideOffset(unit, enemyX, enemyY);
                        } else {
                            // Otherwise the nearby blocker list is rebuilt from zero and
                            // Tactics.planSupport plans the run, so direct pursuit is off and the
                            // target stays as set.
                            Unit.blockerCount = 0;
                            collectNearbyAllies(unit);
                            unit.team.resetTactics();
                            Tactics.planSupport(unit.team, enemyX, enemyY, unit.index);
                            canPursueDirect = false;
                        }
                        // forceSideRun is consumed here on both paths, so it affects at most one
                        // call.
                        Unit.forceSideRun = false;
                    }
                }
                if (canPursueDirect) {
                    // runPlanned and a fresh runRoll are set on every call where direct pursuit
                    // survives the checks above.
                    Unit.runPlanned = true;
                    Unit.runRoll = MathUtil.random(0, 100);
                    int xDist;
                    // Offset table: within 15360 horizontally, the vertical gap picks 7680, 15360
                    // or 25600. Between 15360 and 38400, an enemy behind the unit in its attack
                    // direction gives 15360, otherwise 20480.
                    if ((xDist = MathUtil.abs(unit.x - enemyX)) < 15360) {
                        if (MathUtil.abs(unit.y - enemyY) < 15360) {
                            sideOffset = 7680;
                        } else if (MathUtil.abs(unit.y - enemyY) < 25600) {
                            sideOffset = 15360;
                        } else {
                            sideOffset = 25600;
                        }
                    } else if (xDist < 38400) {
                        if ((unit.team.attacksRight && enemyX < unit.x) || (!unit.team.attacksRight && enemyX > unit.x)) {
                            sideOffset = 15360;
                        } else {
                            sideOffset = 20480;
                        }
                    } else {
                        // Beyond 38400, an enemy level with or ahead of the unit gives 25600. An
                        // enemy behind resets targetX to the unit's own x with no offset.
                        if ((!unit.team.attacksRight || enemyX >= unit.x) && (unit.team.attacksRight || enemyX <= unit.x)) {
                            sideOffset = (xDist != 0) ? 25600 : 5120;
                        } else {
                            unit.targetX = unit.x;
                            sideOffset = 0;
                        }
                    }
                }
                // The offset points in the attack direction. For example, attacking right with
                // unit.x 0, enemyX 10000 and a vertical gap of 20000, the offset is 15360 and
                // targetX becomes 25360.
                unit.targetX += (unit.team.attacksRight ? sideOffset : -sideOffset);
                // The target is kept within ±118784 by ±69632, and runDirect records whether
                // direct pursuit was kept.
                unit.targetX = MathUtil.clamp(unit.targetX, -118784, 118784);
                unit.targetY = MathUtil.clamp(unit.targetY, -69632, 69632);
                Unit.runDirect = canPursueDirect;
            }
        }
        // actionParam is set on every path, in any play phase.
        unit.actionParam = attackDirByte;
    }

    /**
     * Returns a vertical shift that the caller adds to targetY. A gap under 7680 gives 5120 and a
     * gap of 15360 or more gives -7680, both negated when the unit is below the enemy. The middle
     * band sets unit.targetY to the unit's own y and returns 0. For example, unit.y 0 and enemyY
     * 20000 give -7680, moving a target of 20000 to 12320.
     */
    private static int computeSideOffset(Unit unit, int enemyX, int enemyY) {
        int sep = MathUtil.abs(unit.y - enemyY);
        int sideOffset = 0;
        if (sep < 7680) {
            sideOffset = 5120;
        } else if (sep < 15360) {
            unit.targetY = unit.y;
        } else {
            sideOffset = -7680;
        }
        if (unit.y > enemyY) {
            sideOffset = -sideOffset;
        }
        return sideOffset;
    }

    /**
     * Units 1 to 10 of unit.team.opponents count as blockers when they face back along the unit's
     * line to the target, are nearer the ball than the target is to the unit, and lie within 2048
     * of that line. The caller resets Unit.blockerCount to 0 first, and the loop stops once
     * blockerPositions is full.
     */
    private static void collectNearbyAllies(Unit unit) {
        int dirToEnemy = Unit.directionTo(unit.targetX - unit.x, unit.targetY - unit.y);
        int distToEnemy = MathUtil.distanceSq(unit.targetX - unit.x, unit.targetY - unit.y);

        for (int i = 1; i < 11; i++) {
            Unit ally = unit.team.opponents.units[i];
            int scaledAllyDist;
            if (dirToEnemy == ((ally.ballDirection + 4) & 7) && ally.ballDistance < distToEnemy
                    && (scaledAllyDist = Game.pointLineDistance(ally.x, ally.y, unit.x, unit.y, unit.targetX, unit.targetY)) < 2048) {
                Unit.blockerPositions[Unit.blockerCount][0] = ally.x;
                Unit.blockerPositions[Unit.blockerCount][1] = ally.y;
                Unit.blockerCount++;
            }
            if (Unit.blockerCount >= Unit.blockerPositions.length) {
                break;
            }
        }
        // Each blockerTargets entry is the unit's position plus the vector toward that blocker,
        // scaled to distToEnemy, which Unit.scaleVector leaves in Unit.vectorX and Unit.vectorY.
        for (int i = 0; i < Unit.blockerCount; i++) {
            Unit.scaleVector(distToEnemy, Unit.blockerPositions[i][0] - unit.x, Unit.blockerPositions[i][1] - unit.y);
            Unit.blockerTargets[i][0] = unit.x + Unit.vectorX;
            Unit.blockerTargets[i][1] = unit.y + Unit.vectorY;
        }
    }

    public static void updateAimTarget(Unit unit, int maxAimAngle) {
        // The value saved here is written back to Game.aimInput before the method returns, on both
        // branches.
        int globalAimSave = Game.aimInput;
        Game.shotFrames = 0;

        if (Game.gameMode == 6) {
            GameState.aimAssist = true;
        }
        // Screen state 99 hides the hint and prompt and moves GameState.hintUntil to 50 past
        // Game.now.
        if (Game.screenState == 99) {
            GameState.hintUntil = Game.now + 50L;
            GameState.hintVisible = false;
            Game.promptShown = false;
        }

        // A unit that cannot shoot turns instead (action 3). Deep on the side it defends (beyond
        // ±40960) it turns to direction 2 or 6 with style 3. Elsewhere it turns with style 2
        // toward (±135168, 0), the same x as the shot target. Its target becomes the rest point.
        if (!unit.canShootAtGoal()) {
            unit.action = 3;
            if (unit.team.attacksRight ? unit.x <= -40960 : unit.x >= 40960) {
                unit.turnTo(unit.team.attacksRight ? 2 : 6, 3);
            } else {
                int enDir = Unit.directionTo(((unit.team.attacksRight ? 528 : -528) << 8) - unit.x, 0 - unit.y);
                unit.turnTo(enDir, 2);
            }
            unit.targetX = Unit.restX;
            unit.targetY = Unit.restY;
            unit.actionParam = 0;
        } else {
            // With the ball beyond ±132608, the aim x moves from ±135168 to ±136448.
            if (Math.abs(Entity.ball.x) > 132608) {
                unit.targetX = unit.team.attacksRight ? 136448 : -136448;
            } else {
                unit.targetX = unit.team.attacksRight ? 135168 : -135168;
            }
            // A non-selected unit of a team with control type other than 0 aims at a random y
            // within the goal mouth widened by 2 (difficulty above 1) or 4 times aimSpread on each
            // side. For example, a mouth of -5000..5000 with aimSpread 256 at difficulty 2 gives
            // -5512..5512.
            if (unit.team.controlType != 0 && unit != Unit.selected) {
                if (Game.difficulty > 1) {
                    unit.targetY = MathUtil.random(Unit.goalMinY - 2 * unit.aimSpread, Unit.goalMaxY + 2 * unit.aimSpread);
                } else {
                    unit.targetY = MathUtil.random(Unit.goalMinY - 4 * unit.aimSpread, Unit.goalMaxY + 4 * unit.aimSpread);
                }
            } else {
                // The overshoot adjustment changes the shared Game.aimInput; the value saved on
                // entry is restored before the method returns.
                // Input outside [aimLow, aimHigh] is pushed farther out: 4 to 9 times the
                // overshoot below, 1 to 5 times above. For example, aimLow 10 and input 8 become 8
                // - 2k, i.e. 0 down to -10.
                if (Game.aimInput < Game.aimLow) {
                    Game.aimInput -= (Game.aimLow - Game.aimInput) * MathUtil.random(4, 9);
                } else if (Game.aimInput > Game.aimHigh) {
                    Game.aimInput += (Game.aimInput - Game.aimHigh) * MathUtil.random(1, 5);
                }
                // aimInput minus aimOrigin is read as a share of 90 across the mouth. aimInput 45
                // with origin 0 lands on the midpoint, and the overshoot above places the target
                // outside the posts.
                unit.targetY = Unit.goalMinY + (Unit.goalMaxY - Unit.goalMinY) * (Game.aimInput - Game.aimOrigin) / 90;
            }
            // The y was computed for a team attacking right, so it is mirrored for the other team,
            // on both the AI and the human paths.
            if (!unit.team.attacksRight) {
                unit.targetY = -unit.targetY;
            }
            // absTurn is the turn between the direction to the goal point and the current facing,
            // which shortens the ground shot below. dist is the distance to the aim target.
            int enDir = Unit.directionTo(unit.team.mirrorX(135168) - unit.x, 0 - unit.y);
            int absTurn = Unit.turnDelta(enDir, unit.facing);
            int dist = MathUtil.distanceSq(unit.x - unit.targetX, unit.y - unit.targetY);
            // This random 0..12 is not a direction: it is the power factor for non-selected AI
            // ground shots below.
            int facing = MathUtil.random(0, 12);
            int ja;
            int jb;
            int targetDist;
            boolean smokeOverride = false;
            if (unit.aiControlled) {
                smokeOverride = unit.aiIntent == 13;
            } else {
                // Lob when the keeper stands close to the shot line
                ja = unit.opponents.keeper.x;
                jb = unit.opponents.keeper.y;
                targetDist = MathUtil.distanceSq(ja - unit.x, jb - unit.y);
                // A human lob also needs a random roll of 0, the keeper within 128 * 128 of the
                // shooter, and the keeper nearer the shooter than the aim point.
                smokeOverride = MathUtil.random(0, 2) == 0
                        && Geometry.isNearLine(ja, jb, unit.x, unit.y, unit.targetX, unit.targetY)
                        && targetDist < 128 * 128 && targetDist < MathUtil.distanceSq(ja - unit.targetX, jb - unit.targetY);
            }
            // The camera locks in play phase 7 or sub-phase 5 and is released in every other case.
            if (GameState.playPhase == 7 || GameState.subPhase == 5) {
                Game.cameraLocked = true;
            } else {
                Game.cameraLocked = false;
            }
            // Phase 7 marks a penalty, caps chargeLevel at 10 and later reports shotDistance as 0.
            if (GameState.playPhase == 7) {
                Game.penaltyShot = true;
                if (Unit.chargeLevel > 10) {
                    Unit.chargeLevel = 10;
                }
            } else {
                Game.penaltyShot = false;
            }
            // In phase 8 a non-selected unit of control type 1 also lobs on a random roll, but
            // demo mode turns every lob off.
            if (GameState.playPhase == 8 && unit != Unit.selected && unit.team.controlType == 1) {
                if (MathUtil.random(0, 4) == 0) {
                    smokeOverride = true;
                }
            }
            if (Game.demoMode) {
                smokeOverride = false;
            }
            if (smokeOverride) {
                Game.lobShot = true;
                // The spread term is added when chargeLevel is 6 or more, when the shooter is
                // outside the opponents' penalty area, or for a non-selected unit of a team with
                // control type other than 0. A selected shooter inside the area with low charge
                // gets actionParam 0.
                if (Unit.chargeLevel >= 6 || !unit.opponents.isInPenaltyArea(unit.x, unit.y)
                        || ((unit.team.controlType != 0) && (unit != Unit.selected))) {
                    unit.actionParam = maxAimAngle + MathUtil.random(0, unit.aimSpread);
                } else {
                    unit.actionParam = 0;
                }
                // Lob length is 25600 plus dist times a factor over 11. The factor is random(0, 8)
                // minus 1 for AI shooters and chargeLevel minus 1 otherwise. For example, dist
                // 100000 at chargeLevel 6 gives 25600 + 45454 = 71054.
                dist = 25600 + (dist * (((unit.team.controlType != 0) && (unit != Unit.selected)) ? (MathUtil.random(0, 8) - 1)
                        : (Unit.chargeLevel - 1))) / 11;
                // The direction is shifted down 8 bits before Unit.scaleVector rescales it to
                // dist. The result in Unit.vectorX and Unit.vectorY is read at once and places the
                // target that far from the unit.
                Unit.scaleVector(dist, (unit.targetX - unit.x) >> 8, (unit.targetY - unit.y) >> 8);
                unit.targetX = unit.x + Unit.vectorX;
                unit.targetY = unit.y + Unit.vectorY;
                // Action 3 is later dispatched to startKick(3, ...) by updateUnit.
                unit.aiTask = 4;
                unit.action = 3;
            } else {
                Game.lobShot = false;
                GameState.curlShot = false;
                if (Unit.chargeLevel >= 6 || !unit.opponents.isInPenaltyArea(unit.x, unit.y)
                        || ((unit.team.controlType != 0) && (unit != Unit.selected))) {
                    unit.actionParam = maxAimAngle + MathUtil.random(0, unit.aimSpread);
                } else {
                    unit.actionParam = 0;
                }

                // Ground shot length is 51200 minus 10240 per shotPower level, plus dist times
                // (factor - 1) over 11. Trait bit 4 with fewer than 10 shots taken lifts an AI
                // factor to 8..12. For example, shotPower 2, dist 110000 and chargeLevel 12 give
                // 30720 + 110000 = 140720.
                if ((unit.team.controlType != 0) && (unit != Unit.selected)) {
                    if ((unit.traits & 4) != 0 && unit.shotsTaken < 10) {
                        facing = MathUtil.random(8, 12);
                    }
                    dist = 51200 - unit.shotPower * 10240 + dist * (facing - 1) / 11;
                } else {
                    dist = 51200 - unit.shotPower * 10240 + dist * (Unit.chargeLevel - 1) / 11;
                }
                // Shots taken at an angle to the goal lose length
                if (absTurn == 4) {
                    // Continuing the example, a turn of 2 gives 140720 * 80 / 100 = 112576. Turns
                    // of 0 or ±1 keep the full length.
                    dist = dist * 40 / 100;
                } else if (absTurn == -3 || absTurn == 3) {
                    dist = dist * 60 / 100;
                } else if (absTurn == -2 || absTurn == 2) {
                    dist = dist * 80 / 100;
                }
                Unit.scaleVector(dist, (unit.targetX - unit.x) >> 8, (unit.targetY - unit.y) >> 8);
                unit.targetX = unit.x + Unit.vectorX;
                unit.targetY = unit.y + Unit.vectorY;
                // Action 4 is later dispatched to startKick(4, ...) by updateUnit.
                unit.action = 4;
            }
            if (GameState.playPhase != 7) {
                // The shown distance uses the final length, angle cut included. For example,
                // 112576 >> 8 = 439, then 43.
                Game.shotDistance = (dist >> 8) / 10;
            } else {
                Game.shotDistance = 0;
            }
            View.focusOn(unit.team.toCell(unit.x), unit.team.toCell(unit.y));
        }
        // Game.aimInput gets back its value on entry on every path, so only a human-aimed shot
        // changes it temporarily.
        Game.aimInput = globalAimSave;
        // A pending demo restarts only once its countdown is below zero, which sets the countdown
        // back to 3 and the frame to 0.
        if (Game.demoMode) {
            if (Game.demoPending && Game.demoCountdown < 0) {
                Game.demoPending = false;
                Game.demoCountdown = 3;
                Game.demoFrame = 0;
                Game.restartDemo();
            }
        }
    }

    // ---- Rotation ----
    // Starts a turning action of the given style toward the team's reference direction.
    static void applyTurnAction(Unit unit, int turnStyle) {
        // Velocity and acceleration are zeroed first, so the turn starts from a standstill.
        unit.vx = 0;
        unit.vy = 0;
        unit.accelX = 0;
        unit.accelY = 0;
        // Style 6 plays animation 15 and leaves facing unchanged. Every other style reads the turn
        // from the current facing to the team's direction 2.
        if (turnStyle == 6) {
            unit.setAnimation(15);
        } else {
            // Turns of ±2 or ±3 rotate facing two steps that way, and a turn of ±1 or 0 keeps it.
            // A turn of 4 snaps facing to targetFacing, not to the team direction. An animation is
            // picked only for styles 3 and 4; any other style keeps the current one.
            switch (Unit.turnDelta(unit.facing, unit.team.directionFor(2))) {
                case -3:
                    if (turnStyle == 4) {
                        unit.setAnimation(25);
                    } else if (turnStyle == 3) {
                        unit.setAnimation(151);
                    }
                    unit.facing = (unit.facing - 2) & 7;
                    break;
                case -2:
                    if (turnStyle == 4) {
                        unit.setAnimation(25);
                    } else if (turnStyle == 3) {
                        unit.setAnimation(151);
                    }
                    unit.facing = (unit.facing - 2) & 7;
                    break;
                case -1:
                case 1:
                    if (turnStyle == 3) {
                        unit.setAnimation(12);
                    } else if (turnStyle == 4) {
                        unit.setAnimation(18);
                    }
                    break;
                case 0:
                    if (turnStyle == 3) {
                        unit.setAnimation(12);
                    } else if (turnStyle == 4) {
                        unit.setAnimation(18);
                    }
                    break;
                case 2:
                    if (turnStyle == 4) {
                        unit.setAnimation(26);
                    } else if (turnStyle == 3) {
                        unit.setAnimation(152);
                    }
                    unit.facing = (unit.facing + 2) & 7;
                    break;
                case 3:
                    if (turnStyle == 4) {
                        unit.setAnimation(26);
                    } else if (turnStyle == 3) {
                        unit.setAnimation(152);
                    }
                    unit.facing = (unit.facing + 2) & 7;
                    break;
                case 4:
                    if (turnStyle == 4) {
                        unit.setAnimation(28);
                    } else if (turnStyle == 3) {
                        unit.setAnimation(22);
                    }
                    unit.facing = unit.targetFacing;
                    break;
            }
        }
        // The style becomes the state, so updateUnit's state switch drives the turn from here, and
        // the cleared action stops the idle dispatch.
        unit.state = turnStyle;
        unit.action = 0;
    }

    /**
     * Sets action 11, which updateUnit dispatches to walkToTarget. moveMode, arg1 and arg2 are
     * stored as they are in targetX, targetY and actionParam, so their meaning depends on arg2.
     */
    public static void setActionState(Unit unit, int moveMode, int arg1, int arg2) {
        unit.action = 11;
        unit.targetX = moveMode;
        unit.targetY = arg1;
        unit.actionParam = arg2;
        if (arg2 == 1 || arg2 == 3 || arg2 == 6 || arg2 == 2 || arg2 == 25) {
            int fc = unit.facing;
            // For arg2 1 and 25 the pair is a point: the unit faces it and movement restarts as in
            // setMoveTarget.
            if (arg2 == 1 || arg2 == 25) {
                fc = Unit.directionTo(unit.targetX - unit.x, unit.targetY - unit.y);
                unit.targetFacing = fc;
                unit.arrived = false;
                unit.freshTarget = true;
                unit.waitUntil = 0L;
            }
            // Only arg2 2 and 6 reach this rounding: an odd facing is moved up to the next even
            // direction, so 3 becomes 4 and 7 becomes 0. arg2 3 keeps the current facing.
            if ((fc & 1) != 0 && arg2 != 3 && arg2 != 1 && arg2 != 25) {
                fc = (fc + 1) & 7;
                unit.targetFacing = fc;
            }
        }
        // For arg2 18, arg1 is a duration: the unit stands in place until Game.now plus arg1.
        if (arg2 == 18) {
            unit.targetFacing = unit.facing;
            unit.arrived = true;
            unit.waitUntil = Game.now + arg1;
        }
        // For arg2 19, moveMode is a facing, not a coordinate.
        if (arg2 == 19) {
            unit.targetFacing = moveMode;
            unit.arrived = false;
            unit.freshTarget = true;
            unit.waitUntil = 0L;
        }
    }

    public static void updateUnit(Unit unit) {
        // A sidelined unit gets no update at all.
        if (unit.sidelined != 0) {
            return;
        }
        // In tutorial mode 6, home units (team id 0) are held idle at step 40 until input 2048 is
        // pressed, at step 16 until tutorialDone (except tutorialUnit), and at step 14 until
        // tutorialChoice is set (except tutorialUnit).
        if ((Game.gameMode
                == 6) && (unit.team.id == 0)
                && (((GameState.tutorialStep == 40)
                && (!Geometry.isPressed(2_048)))
                || ((GameState.tutorialStep
                == 16)
                && (unit != Unit.tutorialUnit)
                && (!GameState.tutorialDone))
                || ((GameState.tutorialStep
                == 14)
                && (unit != Unit.tutorialUnit)
                && (GameState.tutorialChoice == -1)))) {
            setIdle(unit);
            return;

        }

        // At tutorial step 29 the home team's unit 0 runs to the tutorial point, with effect 60,
        // once another unit carries the ball into the away team's half. Processing then goes on.
        if ((Game.gameMode
                == 6)
                && (GameState.tutorialStep
                == 29)
                && (unit == GameState.homeTeam.units[0])
                && (Unit.ballCarrier != null)
                && (unit != Unit.ballCarrier)
                && GameState.awayTeam.isInOwnHalf(Entity.ball.x, Entity.ball.y)) {
            Effects.trigger(60, 135168, 0, Entity.ball.x, Entity.ball.y);
            unit.runTo(GameState.tutorialX, GameState.tutorialY, false);
        }

        // The animation advances before every check below, so animFinished reflects this update.
        unit.updateAnimation();
        // The cutscene lead is fully scripted and returns here without thinking or state handling.
        if (unit == Entity.cutsceneLead) {
            if ((GameState.cutscene == 2)
                    && (unit.animFinished)) {

                // In cutscene 2 the lead alternates between animation 80, moving at a quarter of
                // baseSpeed, and animation 7, standing still. Its facing flips between 2 and 6
                // before each move.
                if (unit.animation
                        == 80) {
                    unit.setAnimation(7);
                    unit.vy = 0;
                    unit.vx = 0;
                    return;
                }
                if (unit.animation
                        == 7) {
                    if (unit.facing == 2) {
                        unit.facing = 6;
                    } else {
                        unit.facing = 2;
                    }
                    unit.setAnimation(80);
                    // Motion.setVelocity leaves its result in Unit.vectorX and Unit.vectorY, which
                    // must be copied before any other call overwrites them.
                    Motion.setVelocity(Unit.baseSpeed >> 2, unit.facing);
                    unit.vx = Unit.vectorX;
                    unit.vy = Unit.vectorY;
                    return;

                }
            } else if ((GameState.cutscene
                    == 12)
                    && (unit.sequenceId
                    == 271)
                    && (unit.animFinished)) {

                // In cutscene 12, once sequence 271 ends, the lead walks in direction 4 at half
                // baseSpeed and the support starts sequence 11.
                unit.facing = 4;
                Motion.setVelocity(Unit.baseSpeed >> 1, unit.facing);
                unit.vx = Unit.vectorX;
                unit.vy = Unit.vectorY;
                unit.setAnimation(1);
                Entity.cutsceneSupport.playSequence(11, true);
            }
            return;

        }

        // Thinking is skipped when GameState.lastThinkTime equals Game.now. In the tutorial, AI only
        // thinks before step 33 or at step 40.
        if (unit.aiControlled && (GameState.lastThinkTime != Game.now) && (Game.gameMode != 6 || GameState.tutorialStep < 33 || GameState.tutorialStep == 40)) {
            unit.think();
        }

        // While a defender is picked by pointer, an outfield unit (index above 0) of the defending
        // team is chosen when the pointer is within 10 on both screen axes of its projected
        // position. The set-piece taker and helper cannot be picked.
        if (((GameState.playPhase == 5 && GameState.cutscene == 6) || GameState.selectingDefender) && unit.team.id == GameState.defendingTeamId && unit.index != 0) {
            if (Game.pointerDown
                    && (GameState.setPieceTaker == null || (unit.index != GameState.setPieceTaker.index))
                    && (GameState.setPieceHelper == null || (unit.index != GameState.setPieceHelper.index))) {

                Projection.project(unit.x, unit.y, 0);
                if (Game.projectedX < Game.pointerX + 10 && Game.projectedY < Game.pointerY + 10 && Game.projectedX > Game.pointerX - 10 && Game.projectedY > Game.pointerY - 10) {

                    if (GameState.playPhase == 5) {
                        // Other units already in state 11 get a full reset, so only the latest
                        // pick keeps the pose. setPieceTaker is read here, so it must be set in
                        // phase 5.
                        for (int i = 1; i < 11; i++) {
                            if (GameState.defendingTeam.units[i].state == 11 && i != unit.index) {
                                resetTurnState(GameState.defendingTeam.units[i], true);
                            }
                        }
                        unit.flipped = false;
                        unit.playSequence(GameState.setPieceTaker.y < 0 ? 293 : 294, false);

                    } else if (GameState.selectingDefender) {
                        unit.vy = 0;
                        unit.vx = 0;
                        unit.walking = false;
                        GameState.selectedDefender = unit.index;
                        int sequenceOffset = 0;

                        // The picked defender faces the taker. It is flipped for facings 5 to 7,
                        // or for 1 to 3 when the taker's team attacks left, and it plays sequence
                        // 294 for facings above 2 and 293 otherwise.
                        unit.facing = Unit.directionTo(GameState.setPieceTaker.x - unit.x, GameState.setPieceTaker.y - unit.y);
                        unit.flipped = unit.facing > 4;
                        if (unit.facing > 2) {
                            sequenceOffset = 1;
                        }

                        if (!GameState.setPieceTaker.team.attacksRight) {
                            unit.flipped = unit.facing > 0 && unit.facing < 4;
                        }

                        unit.playSequence(293 + sequenceOffset, false);

                    }

                    // The picked unit stops and stands still as a walk order to its own position.
                    unit.vy = 0;
                    unit.vx = 0;
                    unit.walking = false;
                    unit.action = 11;
                    unit.targetX = unit.x;
                    unit.targetY = unit.y;
                    unit.actionParam = 0;

                }
            }

        }

        // A unit waiting for the ball snaps to face it and goes idle whenever its facing changes.
        // Within 12800, a ball above 2560 plays animation 118 and a lower ball is held at once.
        // When 118 finishes, the ball is also held.
        if (unit.awaitingBall) {

            int desiredFacing = Unit.directionTo(Entity.ball.x - unit.x, Entity.ball.y - unit.y);
            if (unit.facing != desiredFacing) {
                unit.facing = desiredFacing;
                unit.targetFacing = desiredFacing;
                setIdle(unit);
            }

            if (unit.ballDistance < 12_800) {
                if (Entity.ball.z
                        > 2_560) {
                    unit.setAnimation(118);
                } else {
                    unit.holdTimer = 0;
                    unit.team.holding[unit.index] = true;
                }
            }
            if ((unit.animation
                            == 118)
                            && (unit.animFinished)) {
                unit.holdTimer = 0;
                unit.team.holding[unit.index] = true;
            }

            // A random roll may start an interception unless AI is paused. The return skips all
            // other state handling while the unit waits.
            if ((!GameState.aiPaused)
                    && (MathUtil.random(0, 1)
                    == 0)
                    && (unit.shouldIntercept())) {
                unit.intercept();

            }
            return;

        }

        // Unit.carryTicks is a single shared count that grows while any unit holds the ball. The
        // throw-in code treats more than 100 as a timeout for an AI thrower.
        if (unit.hasBall) {
            Unit.carryTicks++;
        } else if (Unit.lastToucher == unit) {
            Unit.lastToucherTime += Entity.frameStep;
        }

        // aiTask 0 marks an opponent. The one tracked is unit.opponents.units[markIndex], despite
        // the local name goal.
        if (unit.aiTask == 0) {
            Entity goal = unit.opponents.units[unit.markIndex];
            int distToObjective = MathUtil.distanceSq(goal.x - unit.x, goal.y - unit.y);

            // In state 9, animation 0 counts as finished.
            if ((unit.state == 9) && (unit.animation == 0)) {
                unit.animFinished = true;
            }

            if (distToObjective
                    < 2_048) {
                // updateMarking writes GameState.markX/markY, which are read right after. The arrival
                // radius is runSpeed, so faster units stop farther out.
                Tactics.updateMarking(unit.team, unit.index, unit.markIndex);
                if (MathUtil.distanceSq(GameState.markX - unit.x, GameState.markY - unit.y) < unit.runSpeed) {
                    resetTurnState(unit, false);
                    unit.facing = unit.ballDirection;
                    unit.targetFacing = unit.ballDirection;
                } else {
                    unit.runTo(GameState.markX, GameState.markY, unit.sprinting);
                }
            } else {
                Tactics.updateMarking(unit.team, unit.index, unit.markIndex);
                if (MathUtil.distanceSq(GameState.markX - unit.x, GameState.markY - unit.y) < unit.runSpeed) {
                    unit.holdPosition();
                } else {
                    int goalDirection
                            = Unit.directionTo(goal.x - unit.x, goal.y - unit.y);
                    // The unit sprints when the marked opponent's direction differs from the
                    // opponents' direction 6, or when it already sprints.
                    unit.runTo(GameState.markX, GameState.markY,
                            (!MoveRules.isFacingSimilar(goalDirection, unit.opponents.directionFor(
                                    6))) || (unit.sprinting));

                }

            }
        }

        // When sequence 308 or 309 ends, cueTimer starts at 15 only if it is idle (-1). The update
        // stops here each time until the sequence changes.
        if (((unit.sequenceId == 308)
                || (unit.sequenceId
                == 309))
                && (unit.animFinished)) {
            if (GameState.cueTimer == -1) {
                GameState.cueTimer = 15;
            }
            return;

        }

        // While a kick is charged in sequences 163 to 166, kickFrames holds per-frame counts. A
        // negative next entry ends the animation. Otherwise each positive count steps frameIndex
        // back once and uses up one count, so frames repeat while charging. stepDirection fills
        // these counts from Unit.kickPatterns.
        if ((unit.chargingKick)
                && (unit.hasBall)
                && (unit.sequenceId
                >= 163)
                && (unit.sequenceId
                <= 166)) {
            if ((unit.frameIndex < (unit.kickFrames.length)
                    - 1)
                    && (unit.kickFrames[unit.frameIndex + 1]
                    < 0)) {
                unit.animFinished = true;

            } else if (!unit.animFinished
                    && unit.frameIndex > 0
                    && unit.kickFrames[unit.frameIndex - 1] > 0) {

                unit.kickFrames[unit.frameIndex - 1]--;
                unit.frameIndex--;

            } else if (unit.animFinished
                    && unit.kickFrames[unit.frameIndex] > 0) {
                unit.kickFrames[unit.frameIndex]--;
                unit.frameIndex--;
                unit.animFinished = false;

            }

        }

        // States 0 and 1 are idle or moving; 2 to 4 are turns; 5 and 6 are pass and cross; 7 is
        // the keeper; 8 is the throw-in; 9, 10 and 12 are timed actions; 11 is a walk order; 13 to
        // 15 follow ball contact.
        switch (unit.state) {
            case 0:
            case 1:
                // While an animation plays and the unit is not walking, a rest pose may still
                // start a tackle or an interception. Animations 29 and 30 with the ball break out
                // to the Entity.detach call at the end, and anything else waits.
                if (!unit.animFinished && !unit.walking) {
                    if (MoveRules.isRestAnimation(unit.animation)) {
                        if (unit.shouldTackle()) {
                            unit.tackle();
                            return;
                        }
                        if (unit.shouldIntercept()) {
                            unit.intercept();
                            return;
                        }
                        return;
                    }
                    if ((unit.animation != 29 && unit.animation != 30) || !unit.hasBall) {
                        return;
                    }
                    break;
                }
                if (!unit.hasBall && unit.lingering) {
                    unit.lingering = false;
                }
                if (unit.action == 7) {
                    unit.completeAction(false);
                    return;
                }
                // With a pass option, a human unit (not index 0 inside its own area) that faces
                // roughly opposite the ball carrier may cross on a random roll. Otherwise it
                // passes.
                if (unit.hasPassOption() && (!GameState.tutorialLocked || Game.gameMode != 6)) {
                    if (!unit.aiControlled && (unit.index != 0 || !unit.team.isInPenaltyArea(unit.x, unit.y))
                            && MoveRules.isFacingSimilar((unit.facing + 4) & 7, Unit.ballCarrier.facing)
                            && MathUtil.random(0, 5) < 1) {
                        unit.startCross();
                        return;
                    }
                    unit.startPass();
                    return;
                }
                // A pending turn comes first, and tackle or interception checks take priority over
                // it. A pass receiver already facing the ball holds still instead of turning.
                if ((unit.targetFacing & 7) != (unit.facing & 7)) {
                    if (unit.shouldTackle()) {
                        unit.tackle();
                        return;
                    }
                    if (unit.shouldIntercept()) {
                        unit.intercept();
                        return;
                    }
                    if (Unit.passReceiver == unit && unit.facing == unit.ballDirection) {
                        return;
                    }
                    stepDirection(unit);
                    return;
                }
                // Orders set by the setters run here. Action 7 is handled above, and codes without
                // a case do nothing. The tackle and interception checks below still run after the
                // order has started.
                switch (unit.action) {
                    case 0:
                        setIdle(unit);
                        break;
                    case 1:
                        unit.moveToTarget();
                        break;
                    case 2:
                        unit.startKick(2, false);
                        break;
                    case 3:
                        unit.startKick(3, false);
                        break;
                    case 4:
                        unit.startKick(4, false);
                        break;
                    case 5:
                        unit.startPass();
                        break;
                    case 6:
                        unit.startCross();
                        break;
                    case 8:
                        unit.finishThrow();
                        break;
                    case 11:
                        unit.walkToTarget();
                        break;
                    case 13:
                        unit.collect();
                        break;
                    default:
                        break;
                }
                if (unit.shouldTackle()) {
                    unit.tackle();
                    return;
                }
                if (unit.shouldIntercept()) {
                    unit.intercept();
                    return;
                }
                return;
            case 2:
            case 3:
            case 4:
                // At the end of a turn, animations 47, 36 and 50 end the sequence. A unit past the
                // touch line at ±86016 runs back to it. State 3 kicks at half kickStrength, so
                // kickStrength 6 gives 3. Any other case goes idle.
                if (unit.animFinished) {
                    if ((unit.animation
                            == 47)
                            || (unit.animation
                            == 36)
                            || (unit.animation
                            == 50)) {
                        unit.endSequence();

                    } else {

                        if (unit.y
                                > 86_016) {
                            setIdle(unit);
                            unit.runTo(unit.x, 86_016, false);
                        } else if (unit.y
                                < -86_016) {
                            setIdle(unit);
                            unit.runTo(unit.x, -86_016, false);
                        } else if (unit.state
                                == 3) {
                            unit.kick(unit.kickStrength >> 1);

                        } else {
                            setIdle(unit);

                        }
                    }
                    if (unit.aiControlled) {
                        return;
                    }
                    return;

                }

                if (unit.hasBall) {
                    unit.dribble();
                    return;
                }
                // Slide animations 15, 36 and 50 advance from frame 2 on and keep sliding only
                // while there is velocity.
                if ((unit.animation
                        == 15)
                        || (unit.animation
                        == 36)
                        || (unit.animation
                        == 50)) {

                    int x_0 = unit.frameIndex;

                    if (unit.animation
                            == 15) {
                    }

                    if (x_0
                            >= 2) {
                        unit.advanceFrame();

                    }
                    if ((unit.vx == 0) && (unit.vy == 0)) {
                        return;
                    }
                    unit.slide();

                    return;
                }
                if (unit.state
                        == 2) {
                    // A pending restart for the team is consumed once. An outfield unit restarts
                    // play, and for control type 0 this also resets the charge to state 5 at level
                    // 0.
                    if (Unit.restartPending[unit.team.id]) {
                        Unit.restartPending[unit.team.id] = false;
                        if (unit.index != 0) {
                            unit.restartPlay();
                            if (unit.team.controlType
                                    == 0) {
                                Unit.chargeState = 5;
                                Unit.chargeLevel = 0;
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    // Animation 13 stops the unit once it is more than 1280 from the team anchor.
                    if ((unit.animation
                            == 13)
                            && (MathUtil.distanceSq(unit.x - unit.team.anchorX,
                            unit.y - unit.team.anchorY
                    ) > 1_280)) {
                        unit.vy = 0;
                        unit.vx = 0;
                        return;
                    }
                    return;
                }
                return;
            case 5:
                // When the pass animation ends, the ball is released. If a ball carrier still
                // exists, the unit kicks at full kickStrength, otherwise it goes idle.
                // continuePass runs only in the first four frames.
                if (unit.animFinished) {
                    unit.releaseBall();

                    if (Unit.ballCarrier != null) {
                        unit.kick(unit.kickStrength);
                        return;

                    }
                    setIdle(unit);
                    return;
                }
                if (unit.frameIndex < 4) {
                    unit.continuePass();
                    return;
                }
                return;
            case 6:
                int r = 3;

                // The cross window shrinks with lower crossing: 80 or more gives 3 frames, 70 to
                // 79 gives 2, and below 70 gives 1. For example, crossing 75 allows 2 frames.
                if (unit.crossing < 70) {
                    r -= 2;
                } else if (unit.crossing < 80) {
                    r--;
                }
                if (unit.animFinished) {
                    unit.releaseBall();
                    if (Unit.ballCarrier != null) {
                        unit.kick(unit.kickStrength);
                        return;
                    }
                    setIdle(unit);
                    return;

                }
                if (unit.frameIndex < r) {
                    unit.continueCross();
                    return;
                }
                return;
            case 7:
                unit.updateKeeper();
                return;
            case 8:
                // A thrower that has lost the ball gets a partial reset, yet the rest of this
                // state still runs this update.
                if (!unit.hasBall) {
                    resetTurnState(unit, false);
                }
                int throwDirection = -1;

                // Later checks overwrite earlier ones, so key 4 wins over 64, 16 and 1 when
                // several are held.
                if (Game.isKeyDown(1, unit.controller)) {
                    throwDirection = 1;
                }
                if (Game.isKeyDown(16, unit.controller)) {
                    throwDirection = 5;
                }
                if (Game.isKeyDown(64, unit.controller)) {
                    throwDirection = 7;
                }
                if (Game.isKeyDown(4, unit.controller)) {
                    throwDirection = 3;
                }

                if (GameState.throwReceiver != null) {
                    if (throwDirection != -1) {
                        // When the receiver's turnTo returns true, the receiver becomes unit
                        // throwTargetIndex of the thrower's team.
                        if (GameState.throwReceiver.turnTo(throwDirection, 4)) {
                            GameState.throwReceiver = GameState.teams[unit.team.id].units[Unit.throwTargetIndex];
                        }
                    }
                    // The marker first takes the receiver's pitch position, then is overwritten
                    // with its projected screen position.
                    GameState.markerX = GameState.throwReceiver.x;
                    GameState.markerY = GameState.throwReceiver.y;
                    Projection.project(GameState.markerX, GameState.markerY, 0);
                    GameState.markerX = Game.projectedX;
                    GameState.markerY = Game.projectedY;
                }

                if (unit.aiControlled && Unit.carryTicks > 100) {
                    unit.turnTo(unit.facing, 3);
                    unit.aimAt(Unit.restX, Unit.restY, (5120));
                }

                if (unit.animFinished) {
                    // Animations 103 and 104 release the ball into 107, which then finishes the
                    // throw. Animation 108 places the ball in mode 0 during open play for an
                    // outfield unit outside its own area. An action 3 throws at the target raised
                    // by 256.
                    if ((unit.animation
                            == 104)
                            || (unit.animation
                            == 103)) {
                        Entity.ballReleased = true;
                        Unit.awaitingThrow = false;
                        unit.setAnimation(107);

                    } else if (unit.animation
                            == 107) {
                        unit.finishThrow();
                    } else if ((Game.gameMode
                            == 0)
                            && (unit.animation
                            == 108)
                            && (GameState.playPhase
                            == 0)
                            && (!unit.team.isInPenaltyArea(unit.x, unit.y))
                            && (unit.index
                            != 0)) {

                        unit.placeBall(0);
                    } else if (unit.action
                            == 3) {

                        unit.throwX = unit.targetX;
                        unit.throwY = unit.targetY + 256;
                        unit.throwParam = unit.actionParam;
                        unit.throwIn();

                    }
                }
                return;
            case 9:
                // When the animation ends the unit stops. Animation 17 ends the sequence.
                // Otherwise, after readyAt a pending pass (action 5) starts and anything else goes
                // idle, while before readyAt the unit rests in animation 0.
                if (unit.animFinished) {
                    unit.vy = 0;
                    unit.vx = 0;
                    if (unit.animation
                            == 17) {
                        unit.endSequence();

                    } else if (unit.readyAt <= Game.now) {

                        if (unit.action
                                == 5) {
                            unit.startPass();

                        } else if (unit.action != 1) {
                            setIdle(unit);
                        } else {
                            setIdle(unit);
                            if (unit.aiControlled) {
                                return;
                            }

                        }
                    } else {
                        unit.setAnimation(0);
                    }
                } else {
                    unit.advanceFrame();

                }
                return;
            case 10:
                // During animations 2 to 9, tackle and interception are checked and actionAt moves
                // forward by 1 on each update, so the deadline is pushed back while they play. On
                // finish the unit goes to animation 1.
                if ((unit.animation >= 2) && (unit.animation <= 9)) {
                    if (unit.shouldTackle()) {
                        unit.tackle();

                    } else if (unit.shouldIntercept()) {
                        unit.intercept();
                    }
                    if (!unit.animFinished) {
                        unit.actionAt++;
                    } else {
                        unit.setAnimation(1);
                    }
                    return;
                }
                // performAttack runs on every update until Game.now passes actionAt, then the unit
                // returns to state 1.
                if (Game.now <= unit.actionAt) {
                    performAttack(unit);
                } else {
                    unit.state = 1;
                }
                return;
            case 11:
                // A walking unit finishes any pending turn before running its order again. A unit
                // that is not walking plays its animation out.
                if (unit.walking) {
                    if (unit.animFinished) {
                        if (unit.facing != unit.targetFacing) {
                            stepDirection(unit);
                            return;
                        }
                        switch (unit.action) {
                            case 1:
                                unit.moveToTarget();
                                return;
                            case 11:
                                unit.walkToTarget();
                                return;
                            case 0:
                                setIdle(unit);
                                return;
                            default:
                                return;
                        }
                    } else {
                        moveTowardTarget(unit);
                    }
                } else {
                    unit.advanceFrame();

                    if (unit.animFinished) {
                        if (unit.animation
                                == 36) {
                            unit.endSequence();

                        } else if (unit.animation
                                == 48) {

                            // Animation 48 drops the ball at an offset from the unit on both axes:
                            // none for sequences 286 and 287, -2560 for 288 and +2560 otherwise.
                            // Animations 55 and 35 keep the state when finished.
                            int offset = 2560;
                            if ((unit.sequenceId == 286) || (unit.sequenceId == 287)) {
                                offset = 0;
                            } else if (unit.sequenceId == 288) {
                                offset = -offset;
                            }

                            Entity.ballLocked = false;
                            Entity.ball.x = unit.x + offset;
                            Entity.ball.y = unit.y + offset;
                            setIdle(unit);

                        } else if (unit.animation != 55
                                && unit.animation != 35
                                && unit.animation != 36) {
                            setIdle(unit);
                        }
                        return;

                    }
                    moveTowardTarget(unit);
                }
                return;
            case 12:
                // After readyAt, pendingTask 20 starts animation 33 and any other task goes idle.
                if (unit.animFinished) {
                    if (unit.readyAt <= Game.now) {
                        if (unit.pendingTask
                                == 20) {
                            unit.setAnimation(33);
                        } else {
                            setIdle(unit);
                        }
                    }
                }
                return;
            case 13:
                if (!unit.animFinished && !unit.walking) {
                    return;
                }

                // A ball outside ±135168 by ±86016 cancels the contact: the ball is unlocked and
                // the unit goes idle.
                if ((Entity.ball.x
                        > 135_168)
                        || (Entity.ball.x
                        < -135_168)
                        || (Entity.ball.y
                        > 86_016)
                        || (Entity.ball.y
                        < -86_016)) {
                    unit.state = 0;
                    unit.action = 0;
                    Entity.ballLocked = false;
                    setIdle(unit);
                    return;

                }
                if (unit.action == 13) {
                    unit.collect();
                    return;
                }
                // actionParam 2 waits for its cooldown and clears targetIndex. actionParam 1 also
                // waits while an AI unit sees chargeState 6, then clears the team's pendingIndex.
                // Any other value only clears targetIndex.
                if (unit.actionParam == 2) {
                    if (unit.cooldownUntil > Game.now) {
                        return;
                    }
                    unit.targetIndex = -1;
                    unit.cooldownUntil = 0L;
                } else if (unit.actionParam == 1) {
                    if (unit.aiControlled) {
                        if (Unit.chargeState == 6) {
                            return;
                        }

                    }
                    if (unit.cooldownUntil > Game.now) {
                        return;
                    }

                    unit.cooldownUntil = 0L;
                    unit.team.pendingIndex = -1;

                } else {
                    unit.targetIndex = -1;
                }

                Entity.ballLocked = false;
                Entity.detach(unit);
                unit.arrived = true;
                // For actionParam 2 the unit goes idle with pendingFlourish set, so a unit still
                // holding the ball plays animation 40. A pass receiver also stops the ball and
                // clears the receiver.
                if (unit.actionParam
                        == 2) {
                    unit.state = 0;
                    unit.action = 0;
                    unit.pendingFlourish = true;
                    setIdle(unit);
                    if (unit == Unit.passReceiver) {
                        Unit.passReceiver = null;
                        Entity ball = Entity.ball;
                        Entity.ball.vy = 0;
                        ball.vx = 0;
                    }
                    return;

                }

                // A controller with no remembered facing (-1) takes this unit's facing. An AI
                // intent adds follow-up 1, which performAttack turns into followThrough.
                if (unit.controller != -1
                        && Unit.controllerFacing[unit.controller] == -1) {
                    Unit.controllerFacing[unit.controller] = unit.facing;
                }
                if (unit.aiIntent != -1) {
                    unit.followUp = 1;
                }
                unit.actionParam = (unit.sprinting ? 7 : 3);
                unit.moveToTarget();
                return;
            case 14:
                // When the animation ends, kick orders 2 to 4 start a kick with true as the second
                // argument. Any other order clears the target and resets the pose, then leaves the
                // unit in state 0 with action 1 and actionParam 7, so the next update moves it.
                if (unit.animFinished) {
                    if (unit.action == 0) {
                        unit.clearTarget();
                        unit.resetPose();
                        unit.actionParam = 7;
                        unit.state = 0;
                        unit.action = 1;
                        if (unit.aiControlled) {
                            return;
                        }
                        return;
                    }
                    switch (unit.action) {
                        case 2:
                            unit.startKick(2, true);
                            return;
                        case 3:
                            unit.startKick(3, true);
                            return;
                        case 4:
                            unit.startKick(4, true);
                            return;
                        default:
                            unit.clearTarget();
                            unit.resetPose();
                            unit.actionParam = 7;
                            unit.state = 0;
                            unit.action = 1;
                            if (unit.aiControlled) {
                                return;
                            }
                            return;
                    }
                }
                return;
            case 15:
                if (unit.animFinished) {
                    // When the animation ends, the order is dispatched. While it plays, the break
                    // leads to the Entity.detach call after the switch.
                    switch (unit.action) {
                        case 1:
                            unit.moveToTarget();
                            return;
                        case 2:
                            unit.startKick(2, true);
                            return;
                        case 3:
                            unit.startKick(3, true);
                            return;
                        case 4:
                            unit.startKick(4, true);
                            return;
                        default:
                            setIdle(unit);
                            return;
                    }
                }
                break;
            default:
                return;
        }
        // Only the break paths reach this line: states 0 and 1 in animation 29 or 30 with the
        // ball, and state 15 while its animation plays.
        Entity.detach(unit);
    }

    /**
     * Returns the unit to its idle state and picks the matching idle animation.
     */
    public static void setIdle(Unit unit) {
        // The unit stops, clears state and action and drops any pending turn.
        unit.vx = 0;
        unit.vy = 0;
        unit.state = 0;
        unit.action = 0;
        unit.targetFacing = unit.facing;
        // Idle animation priority: a pending flourish with the ball (40, consuming the flag);
        // lingering (91 until waitUntil passes, then 0 with lingering cleared); stage type 2 in
        // phase 15 before waitUntil (42); phases 11 to 15 on stage type 0 (41); otherwise 0.
        if (unit.pendingFlourish && unit.hasBall) {
            unit.pendingFlourish = false;
            unit.setAnimation(40);
        } else if (unit.lingering) {
            if (Game.now > unit.waitUntil) {
                unit.setAnimation(0);
                unit.lingering = false;
            } else {
                unit.setAnimation(91);
            }
        } else if ((Game.stageTypes[Game.stageIndex] == 2)
                && (GameState.playPhase == 15)
                && (Game.now < unit.waitUntil)) {
            unit.setAnimation(42);
        } else if ((GameState.playPhase >= 11)
                && (GameState.playPhase <= 15)
                && (Game.stageTypes[Game.stageIndex] == 0)) {
            unit.setAnimation(41);
        } else {
            unit.setAnimation(0);
        }
        // A unit holding the ball is detached, and a pass receiver holding the ball stops being
        // the pass receiver.
        if ((unit.hasBall)) {
            Entity.detach(unit);
        }
        if (unit == Unit.passReceiver
                && unit.hasBall) {
            Unit.passReceiver = null;
        }
    }

    /**
     * Hands the ball on to the primary partner, or the secondary one when usesSecondary is set.
     * Both targets are cleared and the transfer is recorded with its start frame, source and
     * destination.
     */
    static void beginTransfer(Unit unit) {
        Unit target = Unit.primaryPartner;
        if (unit.usesSecondary) {
            target = Unit.secondaryPartner;
        }
        unit.clearTarget();
        target.prepare();
        target.clearTarget();
        Unit.transferActive = true;
        Unit.transferFrame = View.currentFrame();
        Unit.transferFrom = unit;
        Unit.transferTo = target;

        // scale is twice baseSpeed minus ballDrag, so baseSpeed 1000 and ballDrag 100 give 1900.
        int scale = ((Unit.baseSpeed + Unit.baseSpeed * 1 / 1 - Unit.ballDrag) * 1 / 1);

        // Unit.moveVector must run before the spawn, because the spawn position reads Unit.vectorX
        // and Unit.vectorY: the ball position plus the unit's velocity direction at that length.
        Unit.moveVector(scale, unit.vx, unit.vy, 0);
        Entity.spawn(0, Entity.ball.x + Unit.vectorX, Entity.ball.y + Unit.vectorY, 0, -1, -1);
        // An AI target gets aiTask 1, while a target on a control type 1 team gets pendingTask 1
        // instead.
        if (target.aiControlled) {
            target.aiTask = 1;
            Unit.transferTo = target;
            return;

        }
        if (target.team.controlType == 1) {
            target.pendingTask = 1;
        }
    }

    /**
     * Turns the unit one step toward its target facing.
     */
    static void stepDirection(Unit unit) {
        // newState is not written to unit.state; it is only passed to Entity.emitTrail at the end.
        int patternIndex = -1;
        int newState = 6;

        int turnOffset;

        // Any turn other than one step stops the unit before it rotates.
        if ((turnOffset = Unit.turnDelta(unit.facing, unit.targetFacing)) != 1
                && turnOffset != -1) {
            unit.vx = 0;
            unit.vy = 0;
        }

        // A fast turn needs the ball, state 1, no turn limit, and sprinting or a charged kick.
        // Without it, a turn of three steps is cut to two.
        boolean flag = unit.hasBall && (unit.state == 1) && (!unit.turnLimited) && ((unit.sprinting) || (unit.chargingKick));
        if (!flag) {
            if (turnOffset == 3) {
                turnOffset = 2;
            } else if (turnOffset == -3) {
                turnOffset = -2;
            }

        }
        // turnLimited lasts one call: it cuts a two-step turn to one, while a three-step fast turn
        // stays as it is.
        if (unit.turnLimited) {
            unit.turnLimited = false;
            if (turnOffset == 2) {
                turnOffset = 1;
            } else if (turnOffset == -2) {
                turnOffset = -1;
            }
        }

        // Fast turns pick a kick pattern and animation 8 (negative) or 9 (positive). Two-step
        // turns without the ball use trail state 2, and with the ball agility 0, 3 and others give
        // 4, 8 and 6. One-step turns keep the animation. A turn of 4 uses animation 7 or a fast
        // pattern.
        switch (turnOffset) {
            case -3:
                if (flag) {
                    newState = 12 + (unit.altPattern ? 2 : 0);
                    patternIndex = unit.altPattern ? 3 : 1;
                    unit.facingChanged = true;
                    unit.setAnimation(8);
                }
                break;
            case -2:
                if (flag) {
                    patternIndex = 0;
                    newState = 11;
                    unit.facingChanged = true;
                    unit.setAnimation(8);
                    break;
                }
                unit.facingChanged = true;
                if (unit.hasBall) {
                    if (unit.agility == 0) {
                        newState = 4;
                    } else if (unit.agility == 3) {
                        newState = 8;
                    } else {
                        newState = 6;
                    }
                } else {
                    newState = 2;
                }
                unit.setAnimation(4);
                break;
            case -1:
            case 1:
                unit.facingChanged = true;
                newState = 2;
                break;
            case 3:
                if (flag) {
                    newState = 12 + (unit.altPattern ? 2 : 0);
                    patternIndex = unit.altPattern ? 3 : 1;
                    unit.facingChanged = true;
                    unit.setAnimation(9);
                }
                break;
            case 2:
                if (flag) {
                    patternIndex = 0;
                    newState = 11;
                    unit.facingChanged = true;
                    unit.setAnimation(9);
                    break;
                }
                unit.facingChanged = true;
                if (unit.hasBall) {
                    if (unit.agility == 0) {
                        newState = 4;
                    } else if (unit.agility == 3) {
                        newState = 8;
                    } else {
                        newState = 6;
                    }
                } else {
                    newState = 2;
                }
                unit.setAnimation(5);
                break;
            case 4:
                if (flag) {
                    patternIndex = unit.altPattern ? 4 : 2;
                    unit.facingChanged = true;
                    unit.setAnimation(9);
                    newState = 12;
                    break;
                }

                unit.facingChanged = true;
                unit.setAnimation(7);
                newState = 8;
                break;
            default:
                break;
        }

        // The first six entries of the chosen pattern become the kickFrames counts that
        // updateUnit's charging-kick code steps through.
        if (patternIndex != -1) {
            System.arraycopy(Unit.kickPatterns[patternIndex], 0, unit.kickFrames, 0, 6);
        }

        // Facing wraps through the eight directions, so facing 7 turned by 2 becomes 1.
        unit.facing = (unit.facing + turnOffset) & 7;

        // A human unit other than index 0 announces 5 when a turn with the ball completes and its
        // order is not 1. Every ball carrier then leaves a trail 512 ahead of its new facing,
        // shifted by its current velocity.
        if (unit.hasBall) {
            if ((unit.aiControlled) || (unit.facing != unit.targetFacing)
                    || (unit.action == 1) || (unit.index == 0)) {
            } else {
                unit.announce(5);
            }
            Unit.directionVector(512, unit.facing);
            Entity.emitTrail(unit.x + unit.vx + Unit.vectorX,
                    unit.y + unit.vy + Unit.vectorY,
                    newState);
        }
    }

    /**
     * Starts moving along the current facing at walking or running speed.
     */
    private static void performAttack(Unit unit) {
        // Speeds come from decayStats: runSpeed or dribbleRunSpeed with animation 32 when
        // sprinting, walkSpeed or dribbleSpeed with animation 1 otherwise. State 10 calls this on
        // each update until its actionAt deadline.
        int speedMultiplier;
        if (unit.sprinting) {
            speedMultiplier = unit.hasBall ? unit.dribbleRunSpeed : unit.runSpeed;
            unit.setAnimation(32);
        } else {
            speedMultiplier = unit.hasBall ? unit.dribbleSpeed : unit.walkSpeed;
            unit.setAnimation(1);
        }
        Motion.setVelocity(speedMultiplier, unit.facing);
        unit.vx = Unit.vectorX;
        unit.vy = Unit.vectorY;

        // A ball carrier with a follow-up continues through followThrough; otherwise the ball is
        // detached.
        if (unit.hasBall) {
            if (unit.followUp != 0) {
                unit.followThrough();
            } else {
                Entity.detach(unit);
            }
        }
    }

    /**
     * Steps toward the stored target for the walking action types and goes idle on arrival.
     */
    static void moveTowardTarget(Unit unit) {
        // Only actionParam 1, 25 and 20 move here; any other value leaves the unit unchanged.
        // Values 1 and 25 walk at four thirds of baseSpeed and 20 at half, so baseSpeed 768 gives
        // 1024 or 384.
        if (unit.actionParam != 1 && unit.actionParam != 25 && unit.actionParam != 20) {
            return;
        }

        boolean isWalking = unit.actionParam == 1 || unit.actionParam == 25;
        int af = isWalking ? (Unit.baseSpeed << 2) / 3 : Unit.baseSpeed >> 1;
        // Unit.moveVector returns the step length kept in stepSpeed and leaves the velocity in
        // Unit.vectorX and Unit.vectorY. The arrival test below uses that step length, so the unit
        // snaps to the target rather than overshooting it.
        unit.stepSpeed = Unit.moveVector(af, unit.targetX - unit.x, unit.targetY - unit.y, (af >> 1) + 256);
        unit.vx = Unit.vectorX;
        unit.vy = Unit.vectorY;
        if (MathUtil.distanceSq(unit.targetX - unit.x, unit.targetY - unit.y) <= unit.stepSpeed) {
            unit.arrived = true;
            unit.x = unit.targetX;
            unit.y = unit.targetY;
        } else if ((unit.y <= unit.targetY) && (GameState.cutscene == 12)) {
            unit.arrived = true;
        }
        if (unit.arrived) {
            setIdle(unit);
            return;
        }
        // The fresh-target mark is cleared after the first step unless holdTarget keeps it set.
        // Facing then follows the direction to the target on every step.
        if (unit.freshTarget && !unit.holdTarget) {
            unit.freshTarget = false;
        }
        unit.facing = unit.targetFacing = Unit.directionTo(unit.targetX - unit.x, unit.targetY - unit.y);
    }
}
