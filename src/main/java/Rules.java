/**
 * Declares no members, so all its state and behaviour come from ScreenController.
 */
class Rules extends ScreenController {
}
