/**
 * Declares no members, so it behaves exactly as Unit does, nothing overridden.
 */
class Motion extends Unit {
}
