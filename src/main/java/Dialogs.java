/**
 * Declares no members of its own and takes everything from ScreenController.
 */
class Dialogs extends ScreenController {
}
