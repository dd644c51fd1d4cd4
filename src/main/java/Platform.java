/**
 * Declares no members, so every field and method comes from GameState unchanged.
 */
class Platform extends GameState {
}
