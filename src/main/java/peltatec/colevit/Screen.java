/*
 * The screens that game.screen can show.
 */
package peltatec.colevit;

/** The screens of the game */
enum Screen {
    MENU, PREGAME1, PREGAME2, GAME, RECORDS
}
