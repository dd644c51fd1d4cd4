/**
 * Declares no members; every field and method it has is inherited from Board.
 */
class MenuController extends Board {
}
