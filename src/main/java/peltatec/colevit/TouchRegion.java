/*
 * The ordinal order matters: MenuButton indexes values() by third and subtracts 1 for steps.
 */
package peltatec.colevit;

/** The thirds of a menu item that a touch can hit */
enum TouchRegion {
    LEFT, CENTER, RIGHT
}
