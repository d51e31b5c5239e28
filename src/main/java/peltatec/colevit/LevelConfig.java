/*
 * Holds the play rules as constant tables indexed by difficulty; difficulty is fixed at 0, so each
 * table has a single entry.
 */
package peltatec.colevit;

/** Rules of play, one entry a difficulty */
class LevelConfig {

    static final int difficulty = 0;
    static final int[] levelCount = { 4 }; // modes
    static final int[] minRows = { 4 }; // rows kept on the board
    static final int[] levelUpRowLimit = { 10 }; // filled rows up to which removals count for the level
    static final int[] linesPerLevel = { 4 }; // removals a level
    static final float[] riseSpeedBase = { 0.07f }; // rows a second at level 1
    static final float[] riseSpeedStep = { 0.1f }; // growth a level
    static final float[] fallSpeedBase = { 1.0f };
    static final float[] fallSpeedStep = { 0.1f };
    static final float[] pushShiftBase = { 0.2f };
    static final float[] pushShiftStep = { 0.5f };
    /**
     * One count per mode, so the inner array's length matches levelCount, 4.
     */
    static final int[][] bonusLayers = { { 3, 2, 2, 1 } }; // next pieces shown in each mode
    static final float[] bonusOffsets = { -1.0f, 0.0f, 1.0f }; // in bonusBox.step() units
}
