/*
 * Draws the records screen from the Records table it holds: the title, one row per entry in four
 * equal columns, and the best level near the bottom, with the selected row in the mark style.
 * layout must supply the styles, background and size before draw.
 */
package peltatec.colevit;

import android.graphics.Canvas;

/** The records screen */
class ScoreView {

    Records records = new Records();
    boolean dismissed = false; // touched: leaves when the touch ends
    private StrokeStyle markStyle, textStyle;
    private GameColor sky;
    private int width, height;

    void setScores(Records records) {
        this.records = records;
    }

    void layout(StrokeStyle markStyle, StrokeStyle textStyle, GameColor sky, int width, int height) {
        this.markStyle = markStyle;
        this.textStyle = textStyle;
        this.sky = sky;
        this.width = width;
        this.height = height;
    }

    /**
     * The title, a row a record (rank, score, level, time) with the selected row marked, and the best level
     */
    void draw(int mode, Canvas canvas, String title, int maxLevel) {
        canvas.drawPaint(sky.paint());
        final float line = height / 14.0f;
        ButtonPanel.drawWord(canvas, title, 0, width, line, textStyle);
        for (int i = 0; i < records.table.size(); i++) {
            final Record record = records.table.get(i);
            final String[] cells = { (i + 1) + ".", String.valueOf(record.score), String.valueOf(record.level),
                Record.formatTime(record.time) };
            for (int c = 0; c < cells.length; c++) {
                ButtonPanel.drawWord(canvas, cells[c], width * c / 4.0f, width * (c + 1) / 4.0f, line * (i + 2.5f),
                        i == records.selected ? markStyle : textStyle);
            }
        }
        ButtonPanel.drawWord(canvas, Messages.get(40) + " " + maxLevel, 0, width, line * 13, textStyle);
    }
}
