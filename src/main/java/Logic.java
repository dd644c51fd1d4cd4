class Logic extends GameState {
}
