/**
 * Declares no members of its own, so it behaves exactly like UnitSteering.
 */
class UnitControl extends UnitSteering {
}
