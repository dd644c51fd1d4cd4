class Motion extends GameState {
}
