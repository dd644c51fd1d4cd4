/**
 * Chooses and maintains a pair of units (first and second selected) and resolves their physical
 * contact, with small helpers for 8-direction comparisons, hover and slot release, and a colour
 * table. assignSelection picks the two candidates and orders them by a stat comparison with a
 * tick-based random swap. updateCollisionState decides whether the pair is still in contact.
 * stepBounce then runs a step-counted push that can end in a tackle, and resolveOverlap pushes the
 * second unit back out to a fixed distance from the first. These methods share no instance state:
 * they communicate through static fields on Unit (firstSelected, secondSelected, inContact,
 * contactHeld, contactReset, pushStep, pushMode), and they read the output of Unit.scaleVector and
 * Unit.directionVector from Unit.vecX and Unit.vecY. stepBounce acts only while both inContact and
 * contactHeld are true, and updateCollisionState is what sets those two flags.
 */
public class SpriteMover extends ScreenRenderer {

    /**
     * True only when nothing is under control and the pending unit is idle (pendingState 0), its
     * action is one of the three listed codes, and no pending delay remains.
     */
    public static boolean hasSingleTargetReady() {
        if (Unit.controlledUnit == null && Unit.pendingUnit != null && Unit.pendingUnit.pendingState == 0 &&
                (Unit.pendingUnit.actionCode == 109 || Unit.pendingUnit.actionCode == 110 || Unit.pendingUnit.actionCode == 124) &&
                Unit.pendingDelay == 0) {
            return true;
        }
        return false;
    }

    public static boolean isAdjacentDirection(int d1, int d2) {
        // Directions form a ring of eight, so a difference of ±7 is one step across the wrap: 0
        // and 7 count as adjacent, while 0 and 2 do not.
        int diff = d2 - d1;
        if ((diff < 2 && diff > -2) || diff == 7 || diff == -7) {
            return true;
        }
        return false;
    }

    /** Direction d (0 to 7) points the way of target or one step either side of it. */
    public static boolean facesDirection(int d, int target) {
        return isAdjacentDirection(d, target);
    }

    /**
     * True when the two directions are at most two steps apart on the 8-ring, counting the wrap.
     * For example, 0 and 6 (difference 6) pass, but 0 and 5 (difference 5, three steps) fail.
     */
    public static boolean isNearlyAligned(int d1, int d2) {
        int diff = d2 - d1;
        if ((diff < 3 && diff > -3) || diff > 5 || diff < -5) {
            return true;
        }
        return false;
    }

    /**
     * Accepts 2 to 9 inclusive.
     */
    public static boolean isInMidRange(int d) {
        if (d < 2 || d > 9) {
            return false;
        }
        return true;
    }

    /**
     * Clears the flags on both units before dropping the references, so neither unit keeps a stale
     * selection mark. contactHeld is left alone here, so callers that need it reset clear it
     * themselves.
     */
    private static void clearSelection() {
        if (Unit.firstSelected != null) {
            Unit.firstSelected.isFirstSelected = false;
            Unit.firstSelected.isSecondSelected = false;
        }
        if (Unit.secondSelected != null) {
            Unit.secondSelected.isFirstSelected = false;
            Unit.secondSelected.isSecondSelected = false;
        }
        Unit.firstSelected = null;
        Unit.secondSelected = null;
        Unit.inContact = false;
        Unit.contactReset = false;
    }

    /**
     * Both arguments must be non-null, because the flags are set on them directly. a becomes
     * first, which stepBounce treats as the winner.
     */
    private static void setSelection(Unit a, Unit b) {
        clearSelection();
        Unit.firstSelected = a;
        Unit.secondSelected = b;
        Unit.firstSelected.isFirstSelected = true;
        Unit.secondSelected.isSecondSelected = true;
    }

    public static void assignSelection() {
        Unit currentSelection = null;
        Unit other = null;
        clearSelection();
        // clearSelection has already run, so in these phases, or while paused, no pair is left
        // selected.
        if (GameState.phase == 2 || GameState.phase == 6 || MatchState.pauseState != 0) {
            return;
        }
        if (Unit.controlledUnit == null) {
            // With no controlled unit, the candidates come from team slot 0 and slot 1, each
            // falling back to findForTeam for that team.
            currentSelection = Unit.teamSlots[0];
            if (currentSelection == null) {
                currentSelection = Unit.findForTeam(0, true);
            }
            other = Unit.teamSlots[1];
            if (other == null) {
                other = Unit.findForTeam(1, true);
            }
            // If the pending unit's team is side 0, the two candidates are swapped so that the
            // team-1 candidate becomes currentSelection. Otherwise the order stays as it is.
            if (Unit.pendingUnit != null) {
                Unit preferred = Unit.pendingUnit.team.side == 0 ? other : currentSelection;
                Unit alternate = Unit.pendingUnit.team.side == 0 ? currentSelection : other;
                currentSelection = preferred;
                other = alternate;
            }
            // Avoids picking the same unit as currentSelection twice in a row by swapping it with
            // the other candidate.
            if (currentSelection != null && other != null && currentSelection == Unit.lastSelected) {
                Unit tmp = other;
                other = currentSelection;
                currentSelection = tmp;
            }
        } else {
            other = Unit.controlledUnit;
            // In squad mode 1, the first of the 11 squad members with status 0 and role 7 is
            // chosen. Otherwise the hovered unit is used.
            if (Unit.controlledUnit.squad.mode == 1) {
                for (int i = 0; i < 11; i++) {
                    Unit member = Unit.controlledUnit.squad.members[i];
                    if (member.status == 0 && member.role == 7) {
                        currentSelection = member;
                        break;
                    }
                }
            } else {
                currentSelection = Unit.hoveredUnit;
            }
            // Falls back to a unit from the side opposite the controlled unit's team.
            if (currentSelection == null) {
                currentSelection = Unit.findForTeam(1 - other.team.side, true);
            }
        }
        if (currentSelection == null || other == null) {
            return;
        }
        // Each unit's comparison value is its primaryStat when its team's statMode is 1, and its
        // secondaryStat otherwise.
        int primaryDepth = currentSelection.team.statMode == 1 ? currentSelection.primaryStat : currentSelection.secondaryStat;
        int secondaryDepth = other.team.statMode == 1 ? other.primaryStat : other.secondaryStat;
        int depthDelta = primaryDepth - secondaryDepth;
        // Masking the low four bits and shifting by 4 gives tickCount divided by 16, so this value
        // changes once every 16 ticks. For example, tickCount 35 gives dice 2.
        int dice = (int) ((GameState.tickCount & ~0xFL) >> 4);
        int threshold = depthDelta > 0 ? depthDelta : -depthDelta;
        int bias = 0;
        // Closer stats make an upset more likely. A gap under 5 swaps the values when dice % 10 is
        // 0 to 4 (half of the values), a gap under 10 swaps for 0 to 2, and a wider gap never
        // swaps.
        if (threshold < 5) {
            bias = 5;
        } else if (threshold < 10) {
            bias = 3;
        }
        int resolvedPrimary;
        int resolvedSecondary;
        if (dice % 10 < bias) {
            resolvedPrimary = primaryDepth;
            resolvedSecondary = secondaryDepth;
            secondaryDepth = resolvedPrimary;
            primaryDepth = resolvedSecondary;
        }
        // Below difficulty 2, the values are swapped so that the unit whose team mode is 0 ends up
        // on the losing side of the comparison, unless the values are equal.
        if (GameState.difficulty < 2) {
            if (primaryDepth >= secondaryDepth && other.team.mode == 0 || primaryDepth < secondaryDepth && currentSelection.team.mode == 0) {
                resolvedPrimary = primaryDepth;
                resolvedSecondary = secondaryDepth;
                secondaryDepth = resolvedPrimary;
                primaryDepth = resolvedSecondary;
            }
        }
        // Ties go to currentSelection as the first, winning unit.
        if (primaryDepth >= secondaryDepth) {
            setSelection(currentSelection, other);
        } else {
            setSelection(other, currentSelection);
        }
    }

    public static void updateCollisionState() {
        Unit currSelection = Unit.firstSelected;
        Unit otherSelection = Unit.secondSelected;
        // A missing or identical pair drops the selection and every contact flag.
        if (currSelection == null || otherSelection == null || currSelection == otherSelection) {
            clearSelection();
            Unit.inContact = false;
            Unit.contactHeld = false;
            Unit.contactReset = false;
            return;
        }
        // Any of these action codes, or moveState 9, on either unit breaks the pair, but
        // contactReset is left to clearSelection.
        if (currSelection.actionCode == 15 || currSelection.actionCode == 17 || currSelection.actionCode == 31 || currSelection.actionCode == 13 ||
                currSelection.moveState == 9 || currSelection.actionCode == 16 || currSelection.actionCode == 119 || otherSelection.actionCode == 119 ||
                otherSelection.moveState == 9 || otherSelection.actionCode == 15 || otherSelection.actionCode == 17 || otherSelection.actionCode == 16 ||
                otherSelection.actionCode == 31) {
            clearSelection();
            Unit.contactHeld = false;
            return;
        }
        // Contact uses hysteresis: it begins within 5120, and an already held contact is tolerated
        // out to 6400.
        int dist = ScreenRenderer.approxLength(currSelection.posX - otherSelection.posX, currSelection.posY - otherSelection.posY);
        // A held contact that has drifted between 5120 and 6400 stays in contact for this call but
        // loses contactHeld. The next call then clears the pair unless the units are back within
        // 5120, and stepBounce idles meanwhile.
        if (Unit.contactHeld && dist <= 6400 && dist > 5120) {
            Unit.inContact = true;
            Unit.contactHeld = false;
        } else if (dist <= 5120 || (Unit.contactHeld && dist <= 6400)) {
            Unit.inContact = true;
            Unit.contactHeld = true;
        } else {
            clearSelection();
            Unit.inContact = false;
            Unit.contactHeld = false;
            Unit.contactReset = false;
        }
    }

    public static void stepBounce() {
        Unit winner = Unit.firstSelected;
        Unit loser = Unit.secondSelected;
        // Without a held contact, the push sequence restarts from step 0 with its mode unset.
        if (!Unit.inContact || !Unit.contactHeld) {
            Unit.pushStep = 0;
            Unit.pushMode = 0;
            return;
        }
        int mag2 = ScreenRenderer.approxMagnitude(loser.velX, loser.velY);
        int mag1 = ScreenRenderer.approxMagnitude(winner.velX, winner.velY);
        // pushLimit is the slower unit's speed, capped at 600. A zero speed is ignored, so a
        // stationary unit leaves the limit at 600.
        int minMag = mag1 > mag2 ? mag2 : mag1;
        Unit.pushLimit = 600;
        if (Unit.pushLimit > minMag && minMag != 0) {
            Unit.pushLimit = minMag;
        }
        // The mode is chosen once, when a sequence begins, and stays fixed until the sequence
        // ends. Mode 2 means both units are already at or under the limit.
        if (Unit.pushMode == 0) {
            if (mag2 <= Unit.pushLimit && mag1 <= Unit.pushLimit) {
                Unit.pushMode = 2;
            } else {
                Unit.pushMode = 1;
            }
        }
        // A fresh contact after a resolved push starts the count at holdSteps instead of 0.
        if (Unit.contactReset) {
            Unit.pushStep = Unit.holdSteps;
            Unit.contactReset = false;
        }
        // Only mode 1 has a case, so in mode 2 nothing moves and pushStep does not advance.
        switch (Unit.pushMode) {
        case 1:
            if (Unit.pushStep < Unit.approachSteps) {
                if (mag1 > Unit.pushLimit) {
                    winner.prepareMotion();
                    // Speed is lowered linearly toward pushLimit over approachSteps calls. For
                    // example, with mag1 1000, limit 600 and approachSteps 4, the steps give 900,
                    // 800, 700, then 600. The integer division happens before the multiply.
                    Unit.scaleVector(mag1 - (mag1 - Unit.pushLimit) / Unit.approachSteps * (Unit.pushStep + 1), winner.velX, winner.velY);
                    winner.posX += Unit.vecX;
                    winner.posY += Unit.vecY;
                }
                if (mag2 > Unit.pushLimit) {
                    loser.prepareMotion();
                    Unit.scaleVector(mag2 - (mag2 - Unit.pushLimit) / Unit.approachSteps * (Unit.pushStep + 1), loser.velX, loser.velY);
                    loser.posX += Unit.vecX;
                    loser.posY += Unit.vecY;
                }
            } else if (Unit.pushStep >= Unit.approachSteps && Unit.pushStep < Unit.holdSteps + Unit.approachSteps) {
                winner.stopMotion();
                loser.stopMotion();
            } else if (Unit.pushStep < Unit.pushEndStep) {
                loser.stopMotion();
                Unit.scaleVector((mag1 - Unit.pushLimit) / Unit.recoilDivisor, winner.velX, winner.velY);
                winner.posX += Unit.vecX;
                winner.posY += Unit.vecY;
                Unit.scaleVector((mag2 - Unit.pushLimit) / Unit.recoilDivisor, loser.velX, loser.velY);
                loser.posX += Unit.vecX;
                loser.posY += Unit.vecY;
            } else if (Unit.pushStep >= Unit.pushEndStep) {
                Unit.pushStep = 0;
                Unit.pushMode = 0;
                int dirToTarget = Unit.directionOf(loser.posX - winner.posX,
                        loser.posY - winner.posY);
                // The tackle lands if the loser is not protected, both units were moving, and
                // either the winner faces the loser, or both units head nearly the same way while
                // the winner's heading is not adjacent to the direction of the loser (hitting from
                // behind or the side).
                if (!loser.isProtected && (winner.isFacing(loser.posX, loser.posY) ||
                        (isAdjacentDirection(winner.direction, loser.direction) && !isAdjacentDirection(winner.direction, dirToTarget))) &&
                        mag2 > 0 && mag1 > 0) {
                    winner.tackleCount++;
                    winner.tackleTotal++;
                    if (winner.team.side == 0) {
                        GameLogic2.checkTrigger(1);
                    }
                    loser.startAction(16);
                    loser.addDelay(8);
                    // Only one event is recorded at a time, and only while no unit is under
                    // control.
                    if (Unit.controlledUnit == null && !Unit.eventPending) {
                        Unit.eventVictim = loser;
                        Unit.eventActor = winner;
                        Unit.eventTime = GameLogic2.getClock();
                        Unit.eventPending = true;
                    }
                    if (winner.reactionTimer == 0) {
                        winner.react();
                    }
                } else {
                    loser.stopMotion();
                }
                // Dropping contactHeld makes the next stepBounce call idle. contactReset makes a
                // renewed contact resume at holdSteps.
                Unit.contactHeld = false;
                Unit.contactReset = true;
            }
            // Advances once per call while in mode 1, including the call that resolved.
            Unit.pushStep++;
            break;
        }
    }

    public static void resolveOverlap() {
        // Same phase and pause guard as assignSelection.
        if (GameState.phase == 2 || GameState.phase == 6 || MatchState.pauseState != 0) {
            return;
        }
        Unit first = Unit.firstSelected;
        Unit second = Unit.secondSelected;
        if (first == null || second == null || first == second) {
            return;
        }
        int magDist = ScreenRenderer.approxMagnitude(first.velX, first.velY);
        if (first.actionCode == 15 || first.actionCode == 17 || first.actionCode == 31 ||
                first.actionCode == 13 || second.moveState == 9 || second.actionCode == 15 ||
                second.actionCode == 17 || second.actionCode == 16 || second.actionCode == 31) {
            return;
        }
        // If first is stationary and second's next position would increase their Manhattan gap,
        // second is moving away, so the pair is dropped.
        if (magDist == 0) {
            boolean swapHeld = Math.abs(second.posX + second.velX - first.posX) +
                    Math.abs(second.posY + second.velY - first.posY) >
                    Math.abs(second.posX - first.posX) +
                    Math.abs(second.posY - first.posY);
            if (swapHeld) {
                clearSelection();
                return;
            }
        }
        // True when both next positions leave the units farther apart than they are now, measured
        // by Manhattan distance.
        boolean secondBehindFirst = Math.abs(first.posX + first.velX - second.posX - second.velX) +
                Math.abs(first.posY + first.velY - second.posY - second.velY) >
                Math.abs(second.posX - first.posX) +
                Math.abs(second.posY - first.posY);
        // Tests one unit's position against the other's movement segment, from current to next
        // position, with a 2048 threshold. Either test passing keeps the overlap check going even
        // if the units are separating.
        boolean intersection1 = ScreenController.crossesSegment(
                second.posX, second.posY,
                first.posX + first.velX, first.posY + first.velY,
                first.posX, first.posY, 2048);
        boolean intersection2 = ScreenController.crossesSegment(
                first.posX, first.posY,
                second.posX + second.velX, second.posY + second.velY,
                second.posX, second.posY, 2048);
        if (secondBehindFirst && !intersection1 && !intersection2) {
            return;
        }
        // Units more than 5120 apart need no correction.
        int lenDist = ScreenRenderer.approxLength(first.posX - second.posX, first.posY - second.posY);
        if (lenDist > 5120) {
            return;
        }
        boolean snapped = false;
        // oppositeDir points from first to second, and angleToStub is its reverse, from second
        // back to first, wrapped into 0 to 7.
        int oppositeDir = Unit.directionOf(second.posX - first.posX, second.posY - first.posY);
        int angleToStub = oppositeDir + 4;
        angleToStub &= 7;
        // Every branch places second exactly 2048 from first along the line between them and marks
        // it for update.
        if (first.isFacing(second.posX, second.posY)) {
            if (!isAdjacentDirection(second.direction, angleToStub)) {
                Unit.scaleVector(2048, second.posX - first.posX, second.posY - first.posY);
                second.posX = first.posX + Unit.vecX;
                second.posY = first.posY + Unit.vecY;
                second.positionChanged = true;
                second.needsUpdate = true;
            } else {
                Unit.scaleVector(2048, second.posX - first.posX, second.posY - first.posY);
                second.posX = first.posX + Unit.vecX;
                second.posY = first.posY + Unit.vecY;
                second.positionChanged = true;
                second.needsUpdate = true;
            }
        } else if (isAdjacentDirection(first.direction, oppositeDir)) {
            Unit.scaleVector(2048, second.posX - first.posX, second.posY - first.posY);
            second.posX = first.posX + Unit.vecX;
            second.posY = first.posY + Unit.vecY;
            // When first heads straight at second, second is also nudged 204 along the direction
            // two steps (a quarter turn) from the line, so it no longer sits on first's exact
            // heading.
            if (first.direction == oppositeDir) {
                Unit.directionVector(204, (oppositeDir + 2) & 7);
                second.posX += Unit.vecX;
                second.posY += Unit.vecY;
            }
            second.positionChanged = true;
            second.needsUpdate = true;
        } else {
            Unit.scaleVector(2048, second.posX - first.posX, second.posY - first.posY);
            second.posX = first.posX + Unit.vecX;
            second.posY = first.posY + Unit.vecY;
            second.positionChanged = true;
            second.needsUpdate = true;
        }
        // If the corrected offset still measures under 1408 by approxMagnitude, second is snapped
        // back to 2048 along the current line.
        if (ScreenRenderer.approxMagnitude(second.posX - first.posX, second.posY - first.posY) < 1408) {
            Unit.scaleVector(2048, second.posX - first.posX, second.posY - first.posY);
            second.posX = first.posX + Unit.vecX;
            second.posY = first.posY + Unit.vecY;
            snapped = true;
        }
        // After a snap, second's pending direction is set to its target direction, except for a
        // guided unit in moveState 1 with moveSubState 7.
        if (snapped && (!second.isGuided || second.moveState != 1 || second.moveSubState != 7)) {
            second.positionChanged = true;
            second.needsUpdate = true;
            if (second.direction != second.targetDirection) {
                second.nextDirection = second.targetDirection;
            }
        }
    }

    /**
     * Waypoint coordinates go to -1 with hasWaypoint false, and steering is reset before the
     * reference is dropped. hoverTimer is zeroed even when nothing was hovered.
     */
    public static void releaseHover() {
        if (Unit.hoveredUnit != null) {
            Unit.hoveredUnit.waypointY = -1;
            Unit.hoveredUnit.waypointX = -1;
            Unit.hoveredUnit.hasWaypoint = false;
            Unit.hoveredUnit.isGuided = false;
            UnitSteering.resetTurnState(Unit.hoveredUnit, false);
            Unit.hoveredUnit = null;
        }
        Unit.hoverTimer = 0;
    }

    /**
     * Each occupied slot releases its unit, clearing its inSlot flag and timer, before the slot is
     * emptied.
     */
    public static void clearBothSlots() {
        if (Unit.teamSlots[0] != null) {
            Unit.teamSlots[0].inSlot = false;
            Unit.teamSlots[0].slotTimer = 0;
            Unit.teamSlots[0] = null;
        }
        if (Unit.teamSlots[1] != null) {
            Unit.teamSlots[1].inSlot = false;
            Unit.teamSlots[1].slotTimer = 0;
            Unit.teamSlots[1] = null;
        }
    }

    /**
     * Fills the 49-wide colour table from the 25-wide shade map, mirrored on both axes,
     * with the 0x133000 base colour and the shade scaled into the top byte.
     */
    static void buildColorTable(int brightScale) {
        // Entries whose shade is 0 are not written, so they keep whatever value they held before.
        for (int i = 0; i < Unit.colorTable.length; i++) {
            int x = i % 49;
            int y = i / 49;
            // Columns mirror around column 24: x 25 reads 23, and x 48 reads 0.
            if (x > 24) x = 49 - x - 1;
            // Rows mirror around row 9: y 10 reads 8, and y 18 reads 0.
            if (y > 9) y = 19 - y - 1;
            byte terrainType;
            // For example, brightScale 4 with shade 3 gives 12 << 24 | 0x133000 = 0x0C133000. Only
            // the product's low 8 bits survive the shift.
            if ((terrainType = Unit.shadeMap[y * 25 + x]) != 0)
                Unit.colorTable[i] = (brightScale * terrainType) << 24 | 0x133000;
        }
    }
}
