class Icons extends GameState {
}
