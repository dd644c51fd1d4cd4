/**
 * Has an empty body and so offers only the members of ScreenController.
 */
class Input extends ScreenController {
}
