class Entity extends GameState {
}
