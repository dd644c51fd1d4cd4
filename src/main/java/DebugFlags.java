class DebugFlags extends GameState {
}
