/*
 * Runs a falling-tile game screen: it derives a pixel layout from the screen size, draws the
 * board, panels and tile animations, reacts to touches and button commands, and advances game time
 * once per frame. update() is the per-frame driver. On its first calls it walks the startup phases
 * that load saved state; after that it ticks gameClock, moves through the pregame screens, fires
 * repeat timers and, on the game screen, handles landing, row removal, scoring, level progress,
 * board rise and piece fall. draw() then paints from the same fields and picks animated or solid
 * tile drawing by the animating flag. The fields written by layoutBoard() feed every coordinate
 * conversion and draw call, so it runs again whenever board size, text style or screen metrics
 * change. Saved state alternates between two slot files, and each is written both to an external
 * folder and to internal storage.
 */
package peltatec.colevit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Holds all game and screen state for one board; the constructor builds the parts and the layout,
 * then update() and draw() are called each frame in that order.
 */
class GameBoard {

    // Screen metrics
    static int statusBarHeight; // height taken by the status bar
    /**
     * Used only to open links from the menu buttons.
     */
    static Context context; // activity context
    private static GameColor themeColor; // currently active theme
    /**
     * Set in layoutBoard() as boardSize * 2 / 320, so a 480 px board gives 3.0.
     */
    static float pixelScale; // line width scaling to match a 320 px wide board
    /**
     * Starting values; layoutBoard() derives the whole layout from whatever these hold when it
     * runs.
     */
    static int screenWidth = 100;
    static int screenHeight = 100;
    /**
     * Shared zoom state; setZoom() writes the index back to appState and derives the tile gap from
     * it.
     */
    static final ZoomControl zoom = new ZoomControl();

    // Constants
    private final static GameColor skyColor = new GameColor(0xB0, 0xD0, 0xE0);
    private final static StrokeStyle dangerStyle = new StrokeStyle(0x80, 0x00, 0x00);
    private final static StrokeStyle gridStyle = new StrokeStyle(0x60, 0x60, 0x60);
    /**
     * 21 entries; appState.themeIndex selects one, and the theme button wraps the index from the
     * last entry to 0 and back.
     */
    private final static GameColor themePalettes[] = { // predefined color themes
        new GameColor( 72,200,255), new GameColor( 64,176,224), new GameColor( 56,152,192), // 0
        new GameColor( 72,255,200), new GameColor( 64,224,176), new GameColor( 56,192,152), // 3
        new GameColor(224,224,128), new GameColor(192,192, 96), new GameColor(160,160, 64), // 6
        new GameColor(255,144,144), new GameColor(224,128,128), new GameColor(192,108,108), // 9
        new GameColor(128,224,224), new GameColor( 96,192,192), new GameColor( 64,160,160), // 12
        new GameColor(255,136, 68), new GameColor(240,128, 64), // 15
        new GameColor(255,255,255), new GameColor(228,228,228), new GameColor(200,200,200), new GameColor(64, 64, 64) // 17
    };
    private final static int themeCount = themePalettes.length; // total number of predefined themes

    // Appearance variables
    private final static GameColor themeDarkColor = new GameColor(); // board interior color
    /**
     * Both shades are rewritten in place by updateTheme() whenever the theme changes; being final,
     * the objects themselves are never replaced.
     */
    private final static GameColor themeLightColor = new GameColor(); // upper board zone color
    /**
     * Also the paint of the row-limit mark; drawBoardBackground() switches it to filled,
     * non-gradient mode before taking its paint.
     */
    private final static GameColor boardColor = new GameColor(0x00, 0x70, 0x70);
    private final static GameColor boardFrameColor = new GameColor(0x00, 0x70, 0x70);
    private final static GameColor lightTextColor = new GameColor(224, 224, 224); // label colors
    private final static GameColor darkTextColor = new GameColor(64, 64, 64);
    final static StrokeStyle normalText = new StrokeStyle(0x60, 0x60, 0x60);
    final static StrokeStyle plainText = new StrokeStyle(0x60, 0x60, 0x60);
    final static StrokeStyle highlightText = new StrokeStyle(0xE0, 0xE0, 0x00);
    /**
     * 14 entries; the constructor hands only the first 10 to tileRenderer.
     */
    final static GameColor tileColors[] = {
        new GameColor( 64,224, 64), new GameColor(224,224, 0), new GameColor( 0, 96,240), // 0
        new GameColor(224, 32,32),  new GameColor(  0,224,224), new GameColor(240,128,  0), // 3
        new GameColor(144, 80, 0),  new GameColor(224,  0,224), new GameColor( 80,  0,224), // 6
        new GameColor(160,160, 0),  new GameColor(200,200,200), new GameColor(120,120,120), // 9
        new GameColor(  0,160,160), new GameColor(160,  0,160) // 12
    };
    /**
     * Two alternating files; saveSlot indexes this array.
     */
    final static String saveFileNames[] = { "appstate.0", "appstate.1" }; // save files
    /**
     * nextSaveSlot() flips it between 0 and 1; loadAppState() sets it to the slot whose file was
     * newest.
     */
    static int saveSlot = 0; // slot of current valid state
    /**
     * Created in the constructor, sized by the level count of the current difficulty, then filled
     * by a successful load.
     */
    static AppState appState = null;

    static final int[][] menuItemWords = {
        { 11, 8, 10 }, { 11 }, { 26, 27, 28, 29 }, { 1 }, { 19 }, { 13 }, { 4 }, { 16 }, { 23 }, { 19 }, { 12 },
        { 18 }, { 17 }, new int[1], { 19 }
    };
    static final int[] pulseFrames = { 5, 5, 5 };
    static final float[] fadeStart = { 0.9f, 0.9f, 0.9f };
    static final float[] fadeEnd = { 0, 0, 0 };
    static final float[] shadowAlpha = { 0.17f, 0.17f, 0.17f };
    static final float[] glowAlpha = { 0.039f, 0.039f, 0.039f };

    // Layout of UI components
    int menuTop, menuBottom, panelTop, panelBottom, bottomPanelTop, bottomPanelEnd;
    /**
     * Set by layoutBoard(); tileHeight is always made equal to it, so tiles are square.
     */
    int tileWidth; // board tile width
    int tileHeight; // board tile height
    int boardLeft, boardRight, boardBottom, boardTop; // board area
    /**
     * Derived from tileWidth by the zoom setting in setZoom().
     */
    int tileGap; // tile border thickness
    /**
     * Reference time for board.state.time; startGame() sets it to now, and resetMoveTimer() and
     * resumeGame() move it to account for saved and menu time.
     */
    private float gameStartTime;
    /**
     * Set by showMenu(); resumeGame() uses it to leave menu time out of the game time.
     */
    private float menuEnterTime;
    private int borderWidth; // width of the frame around the board
    private int frameBorder;
    private int boardPixelWidth;
    private int boardPixelHeight;
    /**
     * Start of the current tile animation; draw() ends the animation once pregameDelay has passed
     * since this time.
     */
    private float pregameStartTime;
    /**
     * Set by startPregame(); updatePregame() waits 0.5 after it before scattering tiles.
     */
    private float pregameBeginTime;
    /**
     * Animation speeds in pixels per unit of clock time, scaled from the board size in
     * layoutBoard().
     */
    private float fallSpeed;
    private float shiftSpeed;
    private float spreadSpeed;
    private float dropSpeed;
    int contentHeight; // overall content height, from contentTop to contentBottom inclusive
    int boardSize; // width of the used content area
    int sideMargin, contentTop, sideMarginEnd, contentBottom;
    int boardStartX; // left edge of the board
    int progressTop;
    int boardEndX; // right edge of the board
    int bottomBarTop;
    int boardWidthPx;
    int progressHeight;
    int topPanelHeight, menuHeight;
    int centerPanelHeight;
    int bottomPanelHeight; // bottom panel
    int leftColumnWidth, rightColumnWidth; // button groups around the board
    int leftColumnX, leftColumnEnd, rightColumnStart, rightColumnX; // left and right columns
    int topPanelY, topPanelEnd;
    /**
     * The rising fraction of a row in pixels, truncated: a shift of 0.5 with 23 px tiles gives 11.
     * Every row-to-screen conversion subtracts it.
     */
    int shiftOffset = 0; // vertical shift of the board in pixels

    boolean showFps = false; // show frames per second
    /**
     * While true, draw() paints from board.cells instead of the board tiles, and update() only
     * advances the effects.
     */
    private boolean animating = false; // tiles actively flying over the board
    /**
     * Set to 0.8 for the pregame scatter and back to 0.5 when a game starts or resumes.
     */
    private float pregameDelay = 0.5f; // duration of the tile animation
    final GameClock gameClock = new GameClock(); // in-game time
    Screen screen = Screen.MENU; // current screen active
    final TileRenderer tileRenderer = new TileRenderer(); // tile drawing
    final ScoreView scoreView = new ScoreView(); // level scores
    final Board board = new Board(10, 20);
    /**
     * 0 on the first startRound() call, 1 on the second, 2 after loading.
     */
    private int startupPhase = 0; // keep track of steps in initialization process
    boolean started = false; // keep track of initialization being complete
    final Animator menuAnimator = new Animator(this);
    final CountdownTimer touchTimer = new CountdownTimer();
    final CountdownTimer keyTimer = new CountdownTimer();
    /**
     * Read by updatePregame() to choose between resuming and a fresh start, and by resumeGame() to
     * decide whether to refill the board; cleared after the pregame.
     */
    private boolean resumeFlag = false; // resume the interrupted game after the pregame stage
    SoundPlayer soundPlayer = null;
    /**
     * Set when a piece lands; consumed in game mode 0 to push the board up once.
     */
    private boolean scoredFlag = false;
    /**
     * Full rows removed by the last landing; in game mode 0, one row halves the push and two or
     * more cancel it.
     */
    private int lastScoreRows = 0;
    /**
     * Set by the lowering command; the next update in game mode 0 lowers the board instead of
     * pushing it.
     */
    private boolean fallRequested = false;
    int fps = 0;
    private int frameCount = 0;
    private float fpsTimer = 0.0f;
    /**
     * Consecutive removals made while the board stays low enough; updateLevelProgress() raises the
     * level when it reaches the limit.
     */
    private int levelProgress = 0; // removals counted towards the next level

    ButtonPanel buttonPanel;
    EffectRenderer effectRenderer;

    /**
     * Order matters: appState must exist before the board and scores are taken from it, and
     * buttonPanel and effectRenderer must exist before layoutBoard(), which configures both.
     * updateTheme() reads appState.themeIndex, so it also comes after the AppState creation.
     */
    GameBoard() {
        soundPlayer = new SoundPlayer();

        appState = new AppState(LevelConfig.levelCount[LevelConfig.difficulty]);

        // tiles
        for (int i = 0; i < 10; i++) {
            tileRenderer.addColor(tileColors[i]);
        }

        // A false return leaves the board as constructed; the only trace is a log entry.
        if (!board.setState(appState.levelBoards[appState.level]))
            MathUtil.log("Logic Error in GameBoard size!");

        scoreView.setScores(appState.levelScores[appState.level]);

        buttonPanel = new ButtonPanel(boardFrameColor, boardColor, lightTextColor, this);
        effectRenderer = new EffectRenderer(this);

        layoutBoard();

        updateTheme();

        startupPhase = 0; // start initialization step
        started = false; // reset initialization variable
    }

    /**
     * Save app state to the SD card and to internal storage
     */
    private boolean saveAppState() {
        // The board's state is stored first, before appState is written out.
        board.storeState();

        // save to the next slot and update current slot
        saveSlot = nextSaveSlot();
        // Writing to the other slot leaves the previous slot's file untouched, so loadAppState()
        // can fall back to it.
        final String suffix = saveFileNames[saveSlot];
        boolean okFlag = appState.saveTo("Android/examplestudio.colevit/", suffix);
        if (!okFlag) {
            MathUtil.log("Error appState.saveTo() in file Android/examplestudio.colevit/" + suffix);
        }
        // The non-short-circuit | makes the internal save run even when the external one
        // succeeded; the result is true if either save worked.
        okFlag = appState.save(suffix) | okFlag; // internal memory save based on same data
        return okFlag;
    }

    /**
     * Load app state from the newest valid save file
     */
    private boolean loadAppState() {
        boolean okFlag = true;
        final String suffixA = saveFileNames[0];
        final long timeA = AppState.fileTime(suffixA);
        final long timeASD = AppState.fileTime("Android/examplestudio.colevit/", suffixA);
        final String suffixB = saveFileNames[1];
        final long timeB = AppState.fileTime(suffixB);
        final long timeBSD = AppState.fileTime("Android/examplestudio.colevit/", suffixB);
        // Four zero times mean there is no save at all, so the defaults are kept.
        if (0 != timeA || 0 != timeB || 0 != timeASD || 0 != timeBSD) {
            boolean fromSD = false; // from SD card flag
            // Each slot is dated by the newer of its two copies, and equal times pick slot 0.
            // Example: A internal 100, A external 120, B internal 110, B external 0 gives 120 >=
            // 110, so slot 0 is loaded from the external copy.
            if (MathUtil.max(timeA, timeASD) >= MathUtil.max(timeB, timeBSD)) { // choose slot A if not older than B
                saveSlot = 0;
                fromSD = (timeASD > timeA);
            }
            else {
                saveSlot = 1;
                fromSD = (timeBSD > timeB);
            }
            final String suffix = saveFileNames[saveSlot];
            boolean loaded = (fromSD ?
                    appState.loadFrom("Android/examplestudio.colevit/", suffix) : // first try SD if newer
                    appState.load(suffix));
            if (!loaded) { // chosen file invalid
                MathUtil.log("Error in loadAppState() from file " + suffix + (fromSD ? " on SD card" : ""));
                loaded = (fromSD ?
                        appState.load(suffix) : // second try internal memory
                        appState.loadFrom("Android/examplestudio.colevit/", suffix)); // second try SD if internal failed
                if (!loaded) {
                    // Both copies of the newest slot failed, so the other slot is tried, internal
                    // storage first; saveSlot keeps pointing at it even if that also fails.
                    saveSlot = nextSaveSlot();
                    final String suffix2 = saveFileNames[saveSlot];
                    if (!appState.load(suffix2) &&
                            !appState.loadFrom("Android/examplestudio.colevit/", suffix2)) {
                        MathUtil.log("Total Error in loadAppState()!");
                        okFlag = false;
                    }
                }
            }
        }
        else { // using defaults
            // appState keeps the constructor defaults, and the false result makes startRound()
            // reset the effects with true.
            okFlag = false;
        }
        return okFlag;
    }

    /**
     * Calculate top screen coordinate of a board row
     */
    float toScreenY(float row) {
        // Fractional rows give sub-tile positions. Example: boardTop 100, tileHeight 23, row 2.5
        // and shiftOffset 11 give 100 + 57.5 - 11 = 146.5.
        return boardTop + tileHeight * row - shiftOffset;
    }

    /**
     * Calculate board row from a screen y coordinate
     */
    float toRow(float y, boolean clampFlag) {
        // This is the inverse of toScreenY: the offset is added back, and the clamp keeps the result
        // within 0 and rows - 1.
        float row = (y - boardTop + shiftOffset) / tileHeight;
        return (clampFlag ? MathUtil.clamp(0.0F, row, board.state.rows - 1) : row);
    }

    /**
     * Handle a touch in the button panels
     * @return id of the touched button, -1 if none
     */
    int handleTouch(int x, int y) {
        // Stays 0 for a touch on the middle of button 0, so the result doubles as that button's
        // id.
        int result = 0;
        if (buttonPanel.menu.hit(0, x, y)) {
            TouchRegion touchZone = buttonPanel.menu.button(0).zoneAt(x, y);
            final int index = buttonPanel.menu.button(0).index();
            if (touchZone != TouchRegion.LEFT && touchZone != TouchRegion.RIGHT) {
                // A touch on the middle of button 0 acts on its index: 0 starts a new game, 1
                // resumes, and any higher index is set back to 0.
                switch (index) {
                    case 0:
                        soundPlayer.play(1);
                        // The current record of a game still running goes into the records table
                        // first, if its score is above zero.
                        if (!board.state.gameOver) {
                            insertRecord();
                        }
                        startPregame();
                        break;
                    case 1:
                        soundPlayer.play(3);
                        resumeGame();
                        break;
                    default:
                        soundPlayer.play(3);
                        buttonPanel.menu.button(0).setIndex(0);
                        break;
                }
            }
            else {
                soundPlayer.play(3);
                // Unless the game is completed, a side touch first goes to consumeArrow(); only
                // when that returns false does the frame counter display toggle.
                if (!board.state.completed && !buttonPanel.menu.consumeArrow(touchZone)) {
                    showFps = !showFps;
                }
            }
        }
        else if (buttonPanel.menu.hit(1, x, y)) { // start button
            soundPlayer.play(1);
            if (!board.state.gameOver) {
                insertRecord();
            }
            startPregame();
            result = 1;
        }
        else if (buttonPanel.menu.hit(2, x, y)) { // level selection, middle toggles the grid
            soundPlayer.play(3);
            TouchRegion touchZone = buttonPanel.menu.button(2).zoneAt(x, y);
            if (touchZone != TouchRegion.LEFT && touchZone != TouchRegion.RIGHT) {
                // Flips between 0 and 1, and the '*' mark shows that the grid is on.
                appState.showGrid = (appState.showGrid + 1) % 2;
                final String mark = (appState.showGrid == 0 ? null : "*");
                buttonPanel.menu.button(2).setMark(mark);
                return 2;
            }
            final int direction = (touchZone == TouchRegion.LEFT ? -1 : 1);
            // The level is clamped, not wrapped: stepping left from level 0 stays at 0 and nothing
            // is reloaded.
            final int levelID = MathUtil.clamp(0, appState.level + direction, LevelConfig.levelCount[LevelConfig.difficulty] - 1);
            if (appState.level != levelID) {
                // The old board is stored before the new level's board replaces it, and the layout
                // is redone because tile size depends on the board's rows and columns.
                board.storeState();
                appState.level = levelID;
                board.setState(appState.levelBoards[appState.level]);
                scoreView.setScores(appState.levelScores[appState.level]);
                layoutBoard();
                effectRenderer.reset(false);
                buttonPanel.menu.button(2).setIndex(appState.level);
                return 2;
            }
            result = 2;
        }
        else {
            if (buttonPanel.menu.hit(5, x, y)) { // game level
                soundPlayer.play(3);
                // The touched step is added to the running game's level and kept between 1 and
                // maxLevel, so only levels already reached can be chosen.
                final int level = MathUtil.clamp(1, buttonPanel.menu.button(5).stepAt(x, y) + board.state.level, board.state.maxLevel);
                board.state.level = level;
                buttonPanel.menu.button(5).setNumber(0, level);
                return 5;
            }
            if (buttonPanel.menu.hit(3, x, y)) { // language, middle toggles the stroke style
                soundPlayer.play(3);
                TouchRegion touchZone = buttonPanel.menu.button(3).zoneAt(x, y);
                if (touchZone != TouchRegion.LEFT && touchZone != TouchRegion.RIGHT) {
                    // Toggling bold needs layoutBoard(), which applies the boldness to the text
                    // styles.
                    appState.boldFont = (appState.boldFont + 1) % 2;
                    final String mark = (appState.boldFont == 0 ? null : "*");
                    buttonPanel.menu.button(3).setMark(mark);
                    layoutBoard();
                    return 3;
                }
                // The layout is redone only when the language actually changed.
                if (Messages.changeLanguage(buttonPanel.menu.button(3).stepAt(x, y))) {
                    appState.language = Messages.language();
                    layoutBoard();
                    return 3;
                }
                return 3;
            }
            if (buttonPanel.menu.hit(6, x, y)) { // records
                soundPlayer.play(3);
                screen = Screen.RECORDS;
                scoreView.dismissed = false;
                // Opens the records screen with the current run selected.
                scoreView.records.select(scoreView.records.current);
                return 6;
            }
            if (buttonPanel.menu.hit(10, x, y)) {
                soundPlayer.play(3);
                MathUtil.openUrl(context, "market://search?q=pub:ExampleStudio");
                return 10;
            }
            if (buttonPanel.menu.hit(7, x, y)) { // sound, sides change the volume
                TouchRegion touchZone = buttonPanel.menu.button(7).zoneAt(x, y);
                if (touchZone != TouchRegion.LEFT && touchZone != TouchRegion.RIGHT) {
                    appState.soundOn = (appState.soundOn + 1) % 2;
                }
                else {
                    final int direction = (touchZone != TouchRegion.LEFT ? 1 : -1);
                    // Each side step moves the volume by 0.1 within 0 to 1; a volume of 0 turns
                    // sound off and any positive volume turns it on. Example: 0.05 - 0.1 clamps to
                    // 0, so soundOn becomes 0.
                    appState.volume = direction * 0.1F + appState.volume;
                    appState.volume = MathUtil.clamp(0.0F, appState.volume, 1.0F);
                    appState.soundOn = (appState.volume > 0.0F ? 1 : 0);
                }
                buttonPanel.menu.button(7).setNumber(0, appState.soundLevel());
                soundPlayer.play(2);
                return 7;
            }
            if (buttonPanel.menu.hit(8, x, y)) {
                soundPlayer.play(3);
                MathUtil.openUrl(context, "http://www.studio.example/android/?colevit");
                return 8;
            }
            if (buttonPanel.menu.hit(12, x, y)) { // zoom
                soundPlayer.play(3);
                // Steps wrap at both ends: past maxIndex goes to 0, below 0 goes to maxIndex.
                int zoomIndex = buttonPanel.menu.button(12).stepAt(x, y) + zoom.get();
                if (zoomIndex > ZoomControl.maxIndex) {
                    zoomIndex = 0;
                }
                setZoom(zoomIndex < 0 ? ZoomControl.maxIndex : zoomIndex); // wrap around
                return 12;
            }
            // Button 11 is handled after this block; any other touch that no button takes returns
            // -1.
            if (!buttonPanel.menu.hit(11, x, y)) {
                if (buttonPanel.menu.hit(4, x, y)) {
                    soundPlayer.play(3);
                    buttonPanel.menu.toggle();
                    return 4;
                }
                if (buttonPanel.menu.hit(9, x, y)) {
                    soundPlayer.play(3);
                    buttonPanel.menu.toggle();
                    return 9;
                }
                if (buttonPanel.menu.hit(14, x, y)) {
                    soundPlayer.play(2);
                    buttonPanel.menu.toggle();
                    return 14;
                }
                return -1;
            }
            // theme, sides change theme forward or backward
            soundPlayer.play(3);
            TouchRegion touchZone = buttonPanel.menu.button(11).zoneAt(x, y);
            if (touchZone == TouchRegion.LEFT || touchZone == TouchRegion.RIGHT) {
                // Wraps within the 21 palettes: right from 20 gives 0, left from 0 gives 20.
                int theme = (touchZone != TouchRegion.LEFT ? 1 : -1) + appState.themeIndex;
                if (theme >= themeCount) {
                    theme = 0;
                }
                appState.themeIndex = (theme < 0 ? themeCount - 1 : theme);
                buttonPanel.menu.button(11).setNumber(0, appState.themeIndex);
                updateTheme();
                return 11;
            }
            // A middle touch on the theme button changes nothing and only reports its id.
            result = 11;
        }
        return result;
    }

    /**
     * Derives every pixel position and size from screenWidth, screenHeight and statusBarHeight,
     * then pushes the results into the text styles, zoom, button panel, score view and effect
     * renderer. It is synchronized like saveOrLoad(), so a layout and a save or load never run at
     * the same time on this object.
     */
    synchronized void layoutBoard() {
        boolean bold = false;
        // Retrieve basic layout parameters
        final int availWidth = screenWidth;
        final int availHeight = screenHeight - statusBarHeight;
        // Primary expansion
        boardSize = MathUtil.round(availHeight * 0.74418604F);
        boardSize = MathUtil.min(boardSize, availWidth); // limit due to horizontal space
        final int frameSize = MathUtil.round(boardSize / 0.74418604F);
        final float scale = boardSize / 320.0F;
        frameBorder = MathUtil.round(2.0F * scale);
        // With scale 1.5 the frame border is 3, so contentHeight is 642.
        contentHeight = frameSize - frameBorder;
        // Horizontal origin
        sideMargin = (availWidth - boardSize) / 2;
        sideMarginEnd = sideMargin + boardSize - 1;
        // Vertical origin
        contentTop = (availHeight - frameSize) / 2;
        contentBottom = contentTop + contentHeight - 1;
        final int border = MathUtil.max(1, MathUtil.round(4.0F * scale));
        borderWidth = border;
        progressHeight = MathUtil.round(328.0F * scale);
        // Square tiles fitting the board width
        tileWidth = MathUtil.round(156.19048F * scale) / board.state.columns;
        boardWidthPx = board.state.columns * tileWidth;
        boardStartX = sideMargin + (boardSize - boardWidthPx) / 2;
        boardEndX = boardStartX + boardWidthPx - 1;
        bottomPanelHeight = MathUtil.round(60.0F * scale);
        // The board's bottom sits above the bottom panel, its 2 px gap and the border: 718 - 90 -
        // 2 - 6 = 620 in the example.
        bottomBarTop = contentBottom - bottomPanelHeight - 2 - border;
        progressTop = bottomBarTop - progressHeight + 1;
        boardPixelWidth = boardWidthPx;
        tileHeight = tileWidth;
        boardPixelHeight = board.state.rows * tileHeight;
        boardLeft = boardStartX;
        boardRight = boardEndX;
        boardBottom = bottomBarTop;
        // The board grows upward from boardBottom; boardTop is its first pixel row.
        boardTop = boardBottom - boardPixelHeight + 1;
        topPanelHeight = MathUtil.round(60.0F * scale);
        menuHeight = MathUtil.round(60.0F * scale);
        // The four stacked panels and their 2 px gaps fill contentHeight exactly, so bottomPanelEnd
        // ends on contentBottom. Example: 642 - (90+2+90+2+90+2) = 366.
        centerPanelHeight = contentHeight - (topPanelHeight + 2 + menuHeight + 2 + bottomPanelHeight + 2);
        // The space beside the board, minus the border and a 2 px gap, goes to the side button
        // columns: 125 - 0 - 6 - 2 = 117 in the example.
        leftColumnWidth = boardStartX - sideMargin - border - 2;
        rightColumnWidth = sideMarginEnd - boardEndX - border - 2;
        leftColumnX = sideMargin;
        leftColumnEnd = leftColumnX + leftColumnWidth - 1;
        rightColumnX = sideMarginEnd;
        rightColumnStart = rightColumnX - rightColumnWidth + 1;
        topPanelY = contentTop;
        topPanelEnd = topPanelY + topPanelHeight - 1;
        // Each panel starts one pixel after the previous panel's end plus the 2 px gap.
        menuTop = topPanelEnd + 2 + 1;
        menuBottom = menuTop + menuHeight - 1;
        panelTop = menuBottom + 2 + 1;
        panelBottom = panelTop + centerPanelHeight - 1;
        bottomPanelTop = panelBottom + 2 + 1;
        bottomPanelEnd = bottomPanelTop + bottomPanelHeight - 1;
        // Update the text sizes and boldness
        final float normalTextSize = boardSize * 0.08f;
        final float plainTextSize = boardSize * 0.08f;
        // Table text follows the screen width, not the board size.
        final float tableTextSize = screenWidth * 0.035f;
        if (appState.boldFont != 0) {
            bold = true;
        }
        normalText.setSize(normalTextSize, bold);
        plainText.setSize(plainTextSize, bold);
        highlightText.setSize(plainTextSize, bold);
        dangerStyle.setSize(tableTextSize, false);
        gridStyle.setSize(tableTextSize, false);
        pixelScale = boardSize * 2.0f / 320.0f;
        buttonPanel.setBorder(borderWidth, 0.02F);
        // setZoom() needs the new tileWidth and tileHeight, so it comes after they are set.
        setZoom(appState.zoomIndex); // update zoom text
        // Speeds of the tile animations
        fallSpeed = 1.3f * boardPixelHeight;
        shiftSpeed = boardPixelWidth / 0.5f;
        spreadSpeed = 0.12f * boardPixelHeight;
        dropSpeed = 6.0f * boardPixelHeight;
        // shiftOffset depends on tileHeight, so it is recomputed here.
        updateShift();
        effectRenderer.slideSpeed = 5.0f * boardPixelWidth;
        final float outlineWidth = 0.15f * tileHeight;
        effectRenderer.setOutline(outlineWidth, darkTextColor);
        scoreView.layout(dangerStyle, gridStyle, skyColor, screenWidth, screenHeight);
        effectRenderer.relayout();
    }

    /**
     * Applies a zoom index, reads back the index ZoomControl actually holds, and resizes the tile
     * renderer; the gap depends on tileWidth, so this runs after layout changes.
     */
    void setZoom(int zoomControlIndex) {
        zoom.set(zoomControlIndex);
        appState.zoomIndex = zoom.get();
        buttonPanel.menu.setZoomLabel(appState.zoomIndex);
        tileGap = zoom.gapFor(tileWidth);
        tileRenderer.setTileSize(tileWidth, tileHeight, tileGap, zoom.style());
    }

    /**
     * Maps command values to actions: 8 is back on any screen, and 0 to 10 act on the piece only
     * on the game screen. autoFlag marks a repeat fired by a timer.
     */
    void handleButton(int commandValue, boolean autoFlag) {
        if (ButtonPanel.isCommand(commandValue)) {
            if (commandValue == 8) { // back
                // Back from any screen other than the menu shows the menu; from the menu it
                // switches the menu page.
                if (screen != Screen.MENU) {
                    showMenu();
                    if (0 == buttonPanel.menu.page()) {
                        GameActivity.instance.onMenu();
                    }
                }
                else {
                    buttonPanel.menu.toggle();
                }
                // Sound 3 if the menu is on a page other than 0 after the change, otherwise sound
                // 2.
                final int feedbackSound = (buttonPanel.menu.page() != 0 ? 3 : 2);
                soundPlayer.play(feedbackSound);
            }
            else if (screen == Screen.GAME) {
                boolean done;
                switch (commandValue) {
                    case 0:
                        done = effectRenderer.moveLeft();
                        break;
                    case 1:
                        done = effectRenderer.moveRight();
                        break;
                    case 2:
                        done = effectRenderer.rotate();
                        break;
                    case 3:
                        done = effectRenderer.moveDown();
                        // From appState.level 2 on, a blocked move down becomes a drop.
                        if (appState.level >= 2 && !done) {
                            done = effectRenderer.drop();
                        }
                        break;
                    case 4:
                        done = effectRenderer.rotateBack();
                        break;
                    case 5:
                        done = effectRenderer.flip();
                        break;
                    case 6:
                        done = effectRenderer.drop();
                        break;
                    case 7:
                    case 10:
                        // Lowering only sets fallRequested; the next game update lowers the board.
                        if (effectRenderer.useLowering()) {
                            fallRequested = true;
                            done = true;
                            break;
                        }
                        done = false;
                        break;
                    case 9:
                        done = effectRenderer.useBonus();
                        break;
                    default:
                        done = true;
                        break;
                }
                // Auto-repeated left, right, turn and down commands always get sound 3, even when
                // they fail; otherwise success plays 3 and failure plays 6.
                if ((autoFlag && (commandValue == 0 || commandValue == 1 || commandValue == 2 || commandValue == 3)) || done) {
                    soundPlayer.play(3);
                }
                else {
                    soundPlayer.play(6);
                }
            }
        }
    }

    /**
     * Paints every filled cell at its grid position; the clamped conversions keep positions on the
     * board.
     */
    void drawTiles(Canvas canvas) {
        for (int ln = 0; ln < board.state.rows; ln++) {
            for (int col = 0; col < board.state.columns; col++) {
                int x = toScreenX(col, true);
                int y = toScreenY(ln, true);
                if (board.hasTile(col, ln)) {
                    int ti = board.tileAt(col, ln);
                    tileRenderer.draw(canvas, ti, x, y, tileWidth, tileHeight, tileGap, true);
                }
            }
        }
    }

    /**
     * Animates cells that settle into a new row after a removal: their speed grows by dropSpeed
     * per unit of time, and the drawn y stops at targetY. The stored y keeps moving; only the
     * drawn value is limited.
     */
    void drawFallingTiles(Canvas canvas, float deltaTime) {
        for (int ln = 0; ln < board.state.rows; ln++) {
            for (int col = 0; col < board.state.columns; col++) {
                if (board.cells[ln][col].visible && board.cells[ln][col].settles) {
                    float x = board.cells[ln][col].x;
                    float y = board.cells[ln][col].y;
                    if (board.cells[ln][col].moving) {
                        final float speedY = board.cells[ln][col].speedY + dropSpeed * deltaTime;
                        board.cells[ln][col].speedY = speedY;
                        final float newY = y + speedY * deltaTime;
                        board.cells[ln][col].y = newY;
                        final float y1 = board.cells[ln][col].targetY;
                        // stop at the target row
                        if (speedY >= 0) {
                            y = MathUtil.min(newY, y1);
                        }
                        else {
                            y = MathUtil.max(newY, y1);
                        }
                    }
                    int screenX = MathUtil.round(x);
                    int screenY = MathUtil.round(y);
                    int ti = board.cells[ln][col].color;
                    tileRenderer.draw(canvas, ti, screenX, screenY, tileWidth, tileHeight, tileGap, true);
                }
            }
        }
    }

    /**
     * saveFlag true writes and false loads; a true return means success.
     */
    synchronized boolean saveOrLoad(boolean saveFlag) {
        return (saveFlag ? saveAppState() : loadAppState());
    }

    /**
     * Return index of next save slot
     */
    int nextSaveSlot() {
        // 0 becomes 1 and 1 becomes 0.
        return (saveSlot + 1) % 2;
    }

    /**
     * Calculate left screen coordinate of a board column
     */
    int toScreenX(int column, boolean clampFlag) {
        // Clamping keeps the column within 0 to columns - 1, so column 12 on a 10-column board
        // maps to column 9.
        if (clampFlag) {
            column = MathUtil.clamp(0, column, board.state.columns - 1);
        }
        return boardLeft + (tileWidth * column);
    }

    /**
     * Draws either the records screen or the game screen from back to front: background, bonuses,
     * panels, tiles and piece effects, and the menu last so it lies on top.
     */
    void draw(Canvas canvas) {
        if (screen == Screen.RECORDS) { // show scores
            buttonPanel.menu.button(2).stopBlink();
            final String title = Messages.get(appState.level + 26);
            scoreView.draw(appState.level, canvas, title, board.state.maxLevel);
        }
        else {
            // background (sky and board interior)
            drawBoardBackground(canvas);

            if (!board.state.completed) {
                drawBonus(canvas);
            }

            buttonPanel.drawBackground(canvas);
            if (started) {
                buttonPanel.drawButtons(canvas);
            }
            else {
                buttonPanel.drawIntro(canvas);
            }
            // The bounds are set before any tile is drawn.
            setTileClip();
            if (animating) {
                // Measured against pregameStartTime, which both the pregame scatter and a row
                // removal set.
                final float pregameDeltaTime = gameClock.now - pregameStartTime;
                drawFallingTiles(canvas, gameClock.delta);
                if (screen == Screen.GAME && !board.state.completed) {
                    effectRenderer.draw(canvas);
                }
                // Landing tiles are drawn after the piece effects, so flying tiles pass over them.
                drawLandingTiles(canvas, gameClock.delta);
                // The animation ends on the first frame after pregameDelay has passed, and
                // update() then resumes game logic.
                if (pregameDeltaTime >= pregameDelay) {
                    animating = false;
                }
            }
            else { // solid
                drawTiles(canvas);
                if (screen == Screen.GAME && !board.state.completed) {
                    effectRenderer.draw(canvas);
                }
            }
            if (screen == Screen.MENU && started) { // final overlay
                buttonPanel.menu.draw(canvas);
            }
        }
    }

    /**
     * Moves cells that do not settle (removed or scattered tiles) by their speed and adds
     * dropSpeed to the vertical speed each frame. Example: speedY -600, dropSpeed 2760 and delta
     * 0.1 give -324. These cells have no target and keep flying until the animation ends.
     */
    void drawLandingTiles(Canvas canvas, float deltaTime) {
        for (int ln = 0; ln < board.state.rows; ln++) {
            for (int col = 0; col < board.state.columns; col++) {
                if (board.cells[ln][col].visible && !board.cells[ln][col].settles) {
                    float x = board.cells[ln][col].x;
                    float y = board.cells[ln][col].y;
                    float deltaX = board.cells[ln][col].speedX;
                    float deltaY = board.cells[ln][col].speedY + dropSpeed * deltaTime;
                    board.cells[ln][col].speedY = deltaY;
                    x += deltaX * deltaTime;
                    board.cells[ln][col].x = x;
                    y += deltaY * deltaTime;
                    board.cells[ln][col].y = y;
                    int screenX = MathUtil.round(x);
                    int screenY = MathUtil.round(y);
                    int ti = board.cells[ln][col].color;
                    tileRenderer.draw(canvas, ti, screenX, screenY, tileWidth, tileHeight, tileGap, false);
                }
            }
        }
    }

    /**
     * Calculate top screen coordinate of a board row
     */
    int toScreenY(int row, boolean clampFlag) {
        if (clampFlag) {
            row = MathUtil.clamp(0, row, board.state.rows - 1);
        }
        return boardTop + (tileHeight * row) - shiftOffset;
    }

    void resetMoveTimer() {
        // gameStartTime is set back by the saved time, so board.state.time goes on from the loaded
        // value rather than from zero.
        gameStartTime = gameClock.now - board.state.time;
        // Also ends any animation and clears a pending landing, so update() does not act on an old
        // landing.
        animating = false;
        effectRenderer.landed = false;
    }

    /**
     * Draws the stored bonuses stacked around the centre of bonusBox, one per layer up to the
     * level's layer count, and the shared bonus at the centre of sharedBox. Levels with no bonus
     * layers draw nothing, shared bonus included.
     */
    void drawBonus(Canvas canvas) {
        final int bonusLayers = LevelConfig.bonusLayers[LevelConfig.difficulty][appState.level];
        if (bonusLayers > 0) {
            final int count = MathUtil.min(bonusLayers, board.state.bonuses.count());
            final float displX = 0.5f * (buttonPanel.bonusBox.left() + buttonPanel.bonusBox.right());
            final float displY = 0.5f * (buttonPanel.bonusBox.top() + buttonPanel.bonusBox.bottom());
            // Each layer sits bonusOffsets[layerID] steps from the box centre.
            for (int layerID = 0; layerID < count; layerID++) {
                EffectRenderer.drawBonus(canvas, this, board.state.bonuses.get(layerID), true, 0, displX,
                        displY + LevelConfig.bonusOffsets[layerID] * buttonPanel.bonusBox.step());
            }

            if (board.state.bonuses.hasShared()) { // shared bonus appears at top
                final float sharedX = 0.5f * (buttonPanel.sharedBox.left() + buttonPanel.sharedBox.right());
                final float sharedY = 0.5f * (buttonPanel.sharedBox.top() + buttonPanel.sharedBox.bottom());
                EffectRenderer.drawBonus(canvas, this, board.state.bonuses.shared(), true, 0, sharedX, sharedY);
            }
        }
    }

    /**
     * Calculate board column from a screen x coordinate
     */
    int screenXToColumn(int screenX, boolean clampFlag) {
        // Integer division truncates toward zero, so without clamping, a point less than a tile
        // left of boardLeft still gives column 0. With 23 px tiles and boardLeft 125, x = 150
        // gives column 1.
        int column = (screenX - boardLeft) / tileWidth;
        return (clampFlag ? MathUtil.clamp(0, column, board.state.columns - 1) : column);
    }

    /**
     * Begins the two-step pregame; updatePregame() takes over from here.
     */
    void startPregame() {
        menuAnimator.reset();
        screen = Screen.PREGAME1;
        pregameBeginTime = gameClock.now;
    }

    /**
     * Fills the screen with the theme color, paints the empty rows above the highest tile in the
     * light shade and the rest of the board in the dark shade, then adds the grid, the frame and
     * the row-limit mark.
     */
    void drawBoardBackground(Canvas canvas) {
        canvas.drawPaint(themeColor.paint()); // fill background
        final Paint light = themeLightColor.paint();
        final float x0 = boardLeft;
        final float x1 = boardRight;
        final float topY = toScreenY(board.topRow());
        final float y0 = toScreenY(0.0f); // top of the board rows
        final float y0p = topY - 1.0f; // last line above the highest tile
        // Skipped when board.topRow() is 0, since no empty rows remain above it.
        if (y0p >= y0) {
            canvas.drawRect(x0, y0, x1 + 1.0f, y0p + 1.0f, light);
        }
        final Paint dark = themeDarkColor.paint(); // board interior
        final float bottomY = toScreenY(board.state.rows) - 1.0f;
        canvas.drawRect(x0, topY, x1 + 1.0f, bottomY + 1.0f, dark);

        // grid lines
        if (0 != appState.showGrid) {
            final Paint grid = themeColor.paint();
            final float gridLeft = boardLeft;
            final float gridRight = boardRight;
            for (int ln = 0; ln <= board.state.rows; ln++) {
                final float rowScreenY = boardTop + tileHeight * ln - shiftOffset;
                // Lines at or above boardTop are left out, including any line that the shift has
                // moved above it.
                if (rowScreenY > boardTop) {
                    canvas.drawLine(gridLeft, rowScreenY, gridRight, rowScreenY, grid);
                }
            }
            final float gridTop = toScreenY(0, true);
            for (int col = 1; col < board.state.columns; col++) {
                final float xi = boardLeft + tileWidth * col;
                canvas.drawLine(xi, gridTop, xi, bottomY, grid);
            }
        }

        // draw border around the board
        final int th = borderWidth;
        // The frame's top edge is one tile height above boardTop, while its sides and bottom sit
        // borderWidth outside the board.
        final float frameTop = boardTop - tileHeight;
        final float frameBottom = boardBottom + th;
        final float frameLeft = boardLeft - th;
        final float frameRight = boardRight + th;
        GameColor.drawFrame(canvas, boardColor, th, (int) frameLeft, (int) frameTop, (int) frameRight, (int) frameBottom, false);
        if (0 != appState.showGrid) {
            // mark of the row limit for level progress
            boardColor.setFilled(true);
            boardColor.setGradient(false);
            final Paint border = boardColor.paint();
            // The 2x2 px mark sits right of the frame at the row limit counted from the bottom:
            // with 20 rows and a limit of 5, that is row 15.
            final float markY = toScreenY(board.state.rows - LevelConfig.levelUpRowLimit[LevelConfig.difficulty], true) - 1;
            final float markX = boardRight + th + 1;
            canvas.drawRect(markX, markY, markX + 2, markY + 2, border);
        }
    }

    /**
     * Calculate board row from a screen y coordinate
     */
    int screenYToRow(int screenY, boolean clampFlag) {
        // Inverse of toScreenY(int): shiftOffset is added back before dividing. Example: boardTop
        // 160, 23 px tiles, offset 11 and y = 200 give (200 - 160 + 11) / 23 = 2.
        int row = (screenY - boardTop + shiftOffset) / tileHeight;
        return (clampFlag ? MathUtil.clamp(0, row, board.state.rows - 1) : row);
    }

    /**
     * Resets score, time, moves and shift, refills the bottom rows and starts the piece effects.
     */
    void startGame() {
        screen = Screen.GAME;
        animating = false;
        board.state.gameOver = false;
        board.state.completed = false;
        pregameDelay = 0.5f;
        buttonPanel.menu.showRecord(false);
        board.state.shift = 0.0f;
        updateShift();
        board.state.score = 0;
        gameStartTime = gameClock.now;
        board.state.moves = 0;
        board.fill(LevelConfig.minRows[LevelConfig.difficulty]);
        effectRenderer.start();
        // restart from a lower level
        final int oldLevel = board.state.level;
        // Restarts at about half the old level, but never more than 10 levels lower: 30 gives
        // max(16, 20) = 20, 8 gives max(5, -2) = 5, and 1 stays 1.
        final int newLevel = board.state.level = MathUtil.max(oldLevel / 2 + 1, oldLevel - 10);
        buttonPanel.menu.button(5).setNumber(0, newLevel);
    }

    void resumeGame() {
        // With resumeFlag set the board is refilled to the minimum rows; otherwise the menu
        // animation is reset.
        if (resumeFlag) {
            board.fill(LevelConfig.minRows[LevelConfig.difficulty]);
        }
        else {
            menuAnimator.reset();
        }
        // gameStartTime is moved forward by the time spent in the menu, so board.state.time
        // leaves that time out.
        gameStartTime += gameClock.now - menuEnterTime; // skip the time spent in the menu
        screen = Screen.GAME;
        animating = false;
        effectRenderer.landed = false;
        board.state.gameOver = false;
        board.state.completed = false;
        pregameDelay = 0.5f;
        buttonPanel.menu.showRecord(false);
        // Recomputes the landing row for the piece's current column before play continues.
        board.state.landingRow = effectRenderer.findLandingRow(board.state.pieceColumn);
    }

    /**
     * saveRecord() copies the final state before insertRecord() adds it, and showMenu() saves it
     * again; menu button 0 blinks to offer a new start.
     */
    void gameOver() {
        board.state.gameOver = true;
        soundPlayer.play(2);
        saveRecord();
        insertRecord();
        showMenu();
        buttonPanel.menu.blink(0); // start blinking
        buttonPanel.menu.showRecord(true);
        GameActivity.instance.onMenu();
    }

    void saveRecord() {
        scoreView.records.current.set(board.state);
    }

    void insertRecord() {
        // Runs with a score of zero are not added.
        if (scoreView.records.current.score > 0) {
            scoreView.records.insert(scoreView.records.current);
        }
    }

    /**
     * A game that is over or completed starts a new pregame; only an unfinished game resumes.
     */
    void onContinue() {
        if (board.state.gameOver) { // restart after game over
            soundPlayer.play(1);
            startPregame();
        }
        else if (board.state.completed) {
            soundPlayer.play(1);
            startPregame(); // new start
        }
        else {
            soundPlayer.play(3);
            resumeGame(); // continue where left
        }
    }

    void openMenu() {
        showMenu();
    }

    /**
     * The right edge is the screen width and the bottom is one pixel below boardBottom, so tile
     * drawing stops just below the board.
     */
    void setTileClip() {
        int bottom = boardBottom + 1;
        int right = screenWidth;
        tileRenderer.setBounds(-1, -1, right, bottom);
    }

    /**
     * Averages frames over at least one unit of clock time: 50 frames in 1.02 give round(49.02) =
     * 49, and then both counters restart.
     */
    void updateFps() {
        frameCount++;
        fpsTimer += gameClock.delta;
        if (fpsTimer >= 1.0f) {
            fps = MathUtil.round(frameCount / fpsTimer);
            frameCount = 0;
            fpsTimer = 0.0f;
        }
    }

    /**
     * Load the saved app state in the second step of initialization
     */
    void startRound() {
        // The first call only advances the phase, so one frame is drawn with the intro before
        // loading begins.
        if (0 == startupPhase) {
            startupPhase++; // no drawing
        }
        else {
            // The second call loads the newest save or falls back to defaults, then starts sound,
            // clock and menu; started is set on this call and on every later one.
            if (1 == startupPhase) { // load or recover
                startupPhase++;
                if (saveOrLoad(false)) {
                    board.setState(appState.levelBoards[appState.level]);
                    scoreView.setScores(appState.levelScores[appState.level]);
                    layoutBoard();
                    effectRenderer.reset(false);
                }
                else {
                    effectRenderer.reset(true);
                }
                // The theme is applied after loading because the load may change themeIndex.
                updateTheme();
                soundPlayer.play(1, 0.8f);
                soundPlayer.start();
                // The clock restarts so that loading time does not count as elapsed time.
                gameClock.reset();
                resetMoveTimer();
                showMenu();
                buttonPanel.menu.blink(0);
                GameActivity.instance.onReady();
            }
            started = true;
        }
    }

    /**
     * Runs each frame. PREGAME1 waits 0.5, scatters any tiles and switches to PREGAME2; PREGAME2
     * waits until draw() has ended the animation, then starts or resumes the game.
     */
    void updatePregame() {
        if (screen == Screen.PREGAME1
                && gameClock.now - pregameBeginTime > 0.5f) {
            if (board.tileCount() > 0) { // scatter the tiles on the board
                animating = true;
                soundPlayer.play(4);
                layoutNewTiles();
                pregameStartTime = gameClock.now;
                pregameDelay = 0.8f;
            }
            screen = Screen.PREGAME2;
        }

        // When no tiles were scattered, animating stays false and the game starts on the same
        // frame.
        if (screen == Screen.PREGAME2
                && !animating) {
            if (!resumeFlag) {
                startGame();
            }
            else {
                if (!board.state.completed && !board.state.gameOver) { // cannot resume otherwise
                    resumeGame();
                }
                else {
                    startGame();
                }
                resumeFlag = false;
            }
        }
    }

    /**
     * @return 0 if level unchanged, 1 on level up, 2 on a new best level
     */
    int updateLevelProgress() {
        if (board.filledRows() <= LevelConfig.levelUpRowLimit[LevelConfig.difficulty]) { // advance level progress
            if (++levelProgress >= LevelConfig.linesPerLevel[LevelConfig.difficulty]) { // advance level
                levelProgress = 0;
                board.state.level++;
                int result = 1;
                buttonPanel.menu.button(5).setNumber(0, board.state.level);
                if (board.state.level > board.state.maxLevel) { // new best level achieved
                    board.state.maxLevel = board.state.level;
                    result = 2;
                }
                return result;
            }
        }
        else {
            levelProgress = 0;
        }
        return 0;
    }

    StrokeStyle levelStyle() {
        // Every tenth level is shown in the highlight style.
        return (board.state.level % 10 == 0 ? highlightText : plainText);
    }

    /**
     * Update app with current time. Meant to be called before drawing
     */
    void update() {
        // startRound() runs until started is set; until then the clock is reset each frame, so
        // startup time is not counted.
        if (!started) {
            startRound();
        }
        if (!started) {
            gameClock.reset();
        }
        gameClock.tick(); // time passed
        if (showFps) {
            updateFps();
        }
        updatePregame();

        // During a tile animation only the effects advance; the menu, timers and game logic wait.
        if (animating) { // handling active animation
            effectRenderer.update(gameClock.delta);
        }
        else {
            menuAnimator.update();
            // The touch timer repeats its command as automatic, and the key timer passes on its own
            // repeat flag.
            if (touchTimer.isArmed() && touchTimer.isDue(gameClock.now)) {
                handleButton(touchTimer.command(), true);
            }
            if (keyTimer.isArmed() && keyTimer.isDue(gameClock.now)) {
                handleButton(keyTimer.pendingCommand, keyTimer.repeat);
            }

            if (screen == Screen.GAME) {
                if (effectRenderer.landed) { // remove rows from board and gather score
                    effectRenderer.landed = false;
                    // The rows are cleared right after counting; the count covers removed cells,
                    // which is why it is divided by the column count below.
                    final int removedCount = effectRenderer.removeFullRows();
                    effectRenderer.clearRows();
                    scoredFlag = true;
                    board.state.moves++;
                    // removedCount is divided by the column count, so 20 with 10 columns gives 2
                    // rows. The score below adds the undivided count.
                    lastScoreRows = removedCount / board.state.columns;
                    // Any removal checks level progress and picks a sound: 7 on a level up to a
                    // multiple of 5, 8 when a new best level is a multiple of 10, otherwise 4.
                    if (removedCount > 0) {
                        final int levelUpType = updateLevelProgress();
                        int soundID = 4;
                        if (levelUpType == 1) {
                            if (board.state.level % 5 == 0) {
                                soundID = 7;
                            }
                        }
                        else if (levelUpType == 2) {
                            if (board.state.maxLevel % 10 == 0) {
                                soundID = 8;
                            }
                            else if (board.state.level % 5 == 0) {
                                soundID = 7;
                            }
                        }
                        soundPlayer.play(soundID);
                        board.state.score = removedCount + board.state.score;
                        // Starting the fall animation returns early, so game time, shift and piece
                        // fall are not updated on this frame.
                        animating = true;
                        layoutFallingTiles();
                        pregameStartTime = gameClock.now;
                        effectRenderer.update(0.0f);
                        return;
                    }
                    // A landing with no full rows plays sound 5, and play continues.
                    soundPlayer.play(5);
                }
                // Game time is the clock minus gameStartTime, which resumeGame() and
                // resetMoveTimer() adjust.
                board.state.time = gameClock.now - gameStartTime;

                if (effectRenderer.effect.isRunning()) {
                    effectRenderer.update(gameClock.delta);
                }
                else {
                    // appState.level selects the mode: 0 pushes the board only after scoring or on
                    // request, 1 rises steadily, 3 only drops the piece, and any other value rises
                    // and falls at half the base speeds.
                    final int level = board.state.level;
                    float shift; // board rise in rows
                    float fall; // piece fall in rows
                    if (appState.level == 0) {
                        final float pushBase = LevelConfig.pushShiftBase[LevelConfig.difficulty];
                        final float pushStep = LevelConfig.pushShiftStep[LevelConfig.difficulty];
                        if (scoredFlag) { // push the board up after a removal
                            scoredFlag = false;
                            // Example with pushBase 0.4 and pushStep 0.5 at level 3: (2 * 0.5 + 1)
                            // * 0.4 = 0.8 rows, 0.4 after one row, and none after two or more.
                            shift = ((level - 1) * pushStep + 1.0f) * pushBase;
                            if (lastScoreRows == 1) {
                                shift *= 0.5f;
                            }
                            if (lastScoreRows >= 2) {
                                shift = 0.0f;
                            }
                        }
                        else {
                            shift = 0.0f;
                        }
                        if (fallRequested) { // lower the board
                            fallRequested = false;
                            // A requested lowering overrides any push with the same amount
                            // downward.
                            shift = -((level - 1) * pushStep + 1.0f) * pushBase;
                        }
                        fall = 0.0f;
                    }
                    else if (appState.level == 1) {
                        // The rise per frame grows linearly with the level and scales with the
                        // frame time.
                        shift = LevelConfig.riseSpeedBase[LevelConfig.difficulty]
                                * (LevelConfig.riseSpeedStep[LevelConfig.difficulty] * (level - 1) + 1.0f) * gameClock.delta;
                        fall = 0.0f;
                    }
                    else if (appState.level == 3) {
                        fall = LevelConfig.fallSpeedBase[LevelConfig.difficulty]
                                * (LevelConfig.fallSpeedStep[LevelConfig.difficulty] * (level - 1) + 1.0f)
                                * (board.state.speedFactor * gameClock.delta);
                        shift = 0.0f;
                    }
                    else {
                        final float riseSpeed = LevelConfig.riseSpeedBase[LevelConfig.difficulty]
                                * (LevelConfig.riseSpeedStep[LevelConfig.difficulty] * (level - 1) + 1.0f);
                        shift = gameClock.delta * 0.5f * riseSpeed;
                        fall = LevelConfig.fallSpeedBase[LevelConfig.difficulty]
                                * ((level - 1) * LevelConfig.fallSpeedStep[LevelConfig.difficulty] + 1.0f)
                                * (board.state.speedFactor * 0.5f * gameClock.delta);
                    }

                    // Limits each frame's fall to one row, so pieceY moves by at most one row
                    // before the fit check.
                    final float step = MathUtil.min(fall, 1.0f);
                    final int oldRowY = board.state.pieceRow;
                    board.state.setPieceY(step + board.state.pieceY);
                    if (board.state.pieceRow != oldRowY) {
                        // The piece has entered a new row. If it does not fit and
                        // resolveCollision() fails, the game ends; in both cases the rest of this
                        // update is skipped.
                        if (!effectRenderer.fits(board.state.pieceColumn, board.state.pieceRow)) {
                            if (!effectRenderer.resolveCollision()) {
                                gameOver();
                            }
                            return;
                        }
                        effectRenderer.place(board.state.pieceColumn, board.state.pieceY);
                    }

                    board.state.shift = shift + board.state.shift;
                    // Fewer filled rows than the minimum force a new row on this frame.
                    if (board.filledRows() < LevelConfig.minRows[LevelConfig.difficulty] && board.state.shift < 1.0f) {
                        board.state.shift += 1.0f; // keep a minimum of rows
                    }

                    // A full row of accumulated rise adds a row and keeps the remainder, and if no
                    // row can be added the game ends. Example: a shift of 1.3 adds one row and
                    // leaves 0.3.
                    if (board.state.shift >= 1.0f) {
                        if (board.addRow(true)) {
                            board.state.shift -= 1.0f;
                            effectRenderer.onShift(true);
                        }
                        else { // game over!
                            gameOver();
                        }
                    }
                    else if (board.state.shift < 0.0f) {
                        board.addRow(false);
                        board.state.shift += 1.0f;
                        effectRenderer.onShift(false);
                    }

                    updateShift();
                    effectRenderer.update(gameClock.delta);
                }
            }
        }
    }

    void updateShift() {
        // The cast truncates toward zero, so a shift of 0.99 with 23 px tiles gives 22 px.
        shiftOffset = (int) (board.state.shift * tileHeight);
    }

    void updateTheme() {
        // The dark board interior and the light upper zone are derived from the selected palette
        // by GameColor.shade with factors 0.96 and 0.88.
        themeColor = themePalettes[appState.themeIndex]; // take from theme selection button
        GameColor.shade(themeDarkColor, themeColor, 0.96f);
        GameColor.shade(themeLightColor, themeColor, 0.88f);
    }

    /**
     * Prepare tiles for the animation after rows were removed
     */
    void layoutFallingTiles() {
        // dir is shared across all columns, so removed tiles alternate left and right through the
        // whole board, and the first one goes left.
        int dir = 1;
        for (int col = 0; col < board.state.columns; col++) {
            for (int row = 0; row < board.state.rows; row++) {
                if (board.cells[row][col].visible) {
                    board.cells[row][col].x = toScreenX(col, true);
                    board.cells[row][col].y = toScreenY(row, true);
                    if (board.cells[row][col].moving) {
                        if (board.cells[row][col].settles) {
                            final int targetColumn = board.cells[row][col].targetColumn;
                            final int targetRow = board.cells[row][col].targetRow;
                            board.cells[row][col].targetX = toScreenX(targetColumn, true);
                            board.cells[row][col].targetY = toScreenY(targetRow, true);
                            board.cells[row][col].speedX = 0.0f; // no horizontal speed
                            // Settling tiles start with a vertical speed spread by row: with 20
                            // rows, row 0 gets -10 * spreadSpeed and row 15 gets 5 * spreadSpeed,
                            // and drawFallingTiles() stops each at targetY.
                            board.cells[row][col].speedY = spreadSpeed * (row - board.state.rows / 2);
                        }
                        else { // removed tiles fly away in alternating directions
                            dir = -dir;
                            final float speedX = dir * shiftSpeed * (board.random.nextFloat() + 0.5f);
                            board.cells[row][col].speedX = speedX;
                            // Removed tiles are thrown upward at 1.5 times fallSpeed, scaled by a
                            // random factor, and drawLandingTiles() then pulls them down.
                            final float speedY = -1.5f * fallSpeed * (board.random.nextFloat() + 0.5f);
                            board.cells[row][col].speedY = speedY;
                        }
                    }
                }
            }
        }
    }

    /**
     * Prepare all board tiles to fly away before a new game
     */
    void layoutNewTiles() {
        // Unlike layoutFallingTiles(), every filled cell flies away and none settles; empty cells
        // are hidden, so the animation draws only real tiles.
        int dir = 1;
        for (int col = 0; col < board.state.columns; col++) {
            for (int row = 0; row < board.state.rows; row++) {
                if (!board.hasTile(col, row)) {
                    board.cells[row][col].visible = false;
                }
                else {
                    board.cells[row][col].visible = true;
                    // The color is copied from the board tile because the animation draws from
                    // cells only.
                    board.cells[row][col].color = board.tiles[row][col].color;
                    board.cells[row][col].x = toScreenX(col, true);
                    board.cells[row][col].y = toScreenY(row, true);
                    board.cells[row][col].settles = false;
                    board.cells[row][col].moving = true;
                    dir = -dir;
                    board.cells[row][col].speedX = dir * shiftSpeed * (board.random.nextFloat() + 0.5f);
                    board.cells[row][col].speedY = -1.5f * fallSpeed * (board.random.nextFloat() + 0.5f);
                }
            }
        }
    }

    /**
     * Records when the menu opened, for resumeGame(), and copies the current state into the
     * current record.
     */
    void showMenu() {
        screen = Screen.MENU;
        menuEnterTime = gameClock.now;
        saveRecord();
    }

    boolean isMenu() {
        return (screen == Screen.MENU);
    }
}
