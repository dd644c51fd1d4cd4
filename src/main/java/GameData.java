class GameData extends GameState {
}
