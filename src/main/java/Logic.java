/**
 * Adds nothing to ScreenRenderer: its body is empty and it holds only inherited members.
 */
class Logic extends ScreenRenderer {
}
