class Game extends GameState {
}
