class ChoiceChecks extends GameState {
}
