/*
 * Text helpers plus a paged text box. The static block loads a 10-frame digit strip and a
 * separator image when the class loads; the number drawers index the strip by digit value. On the
 * instance side, setOrigin sizes a character grid and sets capacity, so it must run before
 * setText. setText splits the text into pages of capacity characters; advance and skipToEnd move
 * readCursor within the current page; drawText draws from the page start up to readCursor;
 * nextPage moves to the following page.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextPanel {
    /**
     * Counts drawText calls that had text, to trigger periodic garbage collection.
     */
    private long frameCount = 0L;

    private int originX = 0;
    private int originY = 0;

    private int charWidth = 0;
    private int charHeight = 0;

    private int columns = 0;
    private int rows = 0;
    private int capacity = 0;

    private Font font = null;
    private String text = null;

    /**
     * rowCursor and colCursor are reset on each drawText call and only lay out the glyphs.
     */
    private BoundedCounter rowCursor = null;
    private BoundedCounter colCursor = null;
    /**
     * Its min and max bound the current page, and its value is the last character to draw.
     */
    private BoundedCounter readCursor = null;
    /**
     * Ranges over 0 to the page count set by setText.
     */
    private BoundedCounter pageCursor = null;

    private int spacingX = 0;
    private int spacingY = 0;
    private int textColor = 0;

    private static Image charImage = null;
    private static Image[] numberImages = null;
    private static BoxRenderer boxRenderer = null;

    static {
        try {
            // Split into 10 frames in one row, so numberImages[d] is the glyph for digit d.
            numberImages = AnimatedSprite.splitFrames(Image.createImage("/ResOther/blue_number.png"), 10, 1);
            charImage = Image.createImage("/ResOther/char.png");
            Image.createImage("/ResOther/multiply.png");
            Image.createImage("/ResOther/maohao.png");
            boxRenderer = new BoxRenderer();
        } catch (IOException e) {
            System.out.println(new StringBuffer("加载数字出错").append(e).toString());
            e.printStackTrace();
        }
    }

    public static void drawCenteredText(Graphics graphics, String text, int centerX, int baseline, Font font, int color) {
        graphics.setFont(font);
        graphics.setColor(color);

        int textWidth = measureText(text, font);
        int charHeight = measureChar(font);

        // A negative left edge is mirrored to the right plus 2: centre 10 and width 40 give -10,
        // which becomes 12. A right edge past 240 is pulled back to 2 inside: centre 230 gives
        // 210-(250-240+2) = 198.
        int startX = centerX - textWidth / 2;
        int startY = baseline - charHeight;

        if (startX < 0) {
            startX = -startX + 2;
        } else if (centerX + textWidth / 2 > 240) {
            startX -= centerX + textWidth / 2 - 240 + 2;
        }

        // The box is 3 px left of and 1 px above the text and 4 px larger each way. The text is
        // drawn in red, horizontally centred at the adjusted position.
        boxRenderer.drawBox(graphics, startX - 3, startY - 1, textWidth + 4, charHeight + 4, 0xF0E68C);
        graphics.setColor(0xFF0000);
        graphics.drawString(text, startX + textWidth / 2, baseline, Graphics.BASELINE | Graphics.HCENTER);
    }

    /**
     * Recreating the cursors resets every position to 0.
     */
    private void initCursors() {
        this.rowCursor = new BoundedCounter(0, this.rows, 0);
        this.colCursor = new BoundedCounter(0, this.columns, 0);
        this.readCursor = new BoundedCounter(0, this.capacity, 0);
    }

    /**
     * Only area3, posY, font and area2 are read; the grid is fitted into a fixed 135 by 40 area.
     */
    public final void setOrigin(int area3, int posY, int posX, int offsetX, int offsetY, int area1, Font font, int area2, int area4, int area5) {
        charWidth = measureChar(font);
        charHeight = measureChar(font);

        // Each cell is one wide glyph plus 1 px, and the leftover is split evenly. For a glyph 12
        // wide: cols 135/13 = 10, so x shifts by (135-130)/2 = 2; rows 40/13 = 3, so y shifts by
        // 0; capacity 30.
        int cols = 135 / (charWidth + 1);
        int rows = 40 / (charHeight + 1);

        int startX = area3 + (135 - cols * (charWidth + 1)) / 2;
        int startY = posY + (40 - rows * (charHeight + 1)) / 2;

        this.originX = startX;
        this.originY = startY;

        this.columns = cols;
        this.rows = rows;

        this.spacingX = 1;
        this.spacingY = 1;
        this.textColor = area2;
        this.capacity = this.rows * this.columns;
        this.font = font;

        initCursors();
    }

    public final void moveTo(int originX, int originY) {
        this.originX = originX;
        this.originY = originY;
    }

    public static void drawString(Graphics graphics, String str, int area1, int area3, Font font, int area2) {
        graphics.setFont(font);
        graphics.drawString(str, area1, area3, 0);
    }

    /**
     * Draws lineLength characters per row. '>' starts a new row except at column 0, so a '>' right
     * after an automatic wrap adds no blank row: with lineLength 3, "abc>d" puts d on row 1.
     */
    public static void drawColoredText(Graphics graphics, String pageText, int startX, int startY, int lineLength, Font font, int lineGap, int textColor) {
        if (pageText != null) {
            graphics.setFont(font);
            int charWidth = measureChar(font);
            int charHeight = measureChar(font);
            int row = 0;
            int column = 0;
            int index = -1;
            while (++index < pageText.length()) {
                // '>' marks a line break; digits are drawn in red
                if (pageText.charAt(index) != '>') {
                    if (Character.isDigit(pageText.charAt(index))) {
                        graphics.setColor(255, 0, 0);
                    } else {
                        graphics.setColor(textColor);
                    }
                    graphics.drawChar(pageText.charAt(index), startX + column * (charWidth + lineGap), startY + row * (charHeight + lineGap), 0);
                }
                if (pageText.charAt(index) == '>' || ++column == lineLength) {
                    if (pageText.charAt(index) != '>' || column != 0) {
                        row++;
                    }
                    column = 0;
                }
            }
        }
    }

    public final void drawText(Graphics graphics) {
        if (text != null) {
            graphics.setColor(textColor);
            graphics.setFont(font);

            rowCursor.setValue(0);
            colCursor.setValue(0);

            // Draws from the page start up to and including the current read position.
            for (int idx = readCursor.getMin(); idx <= readCursor.getValue(); idx++) {
                char ch = text.charAt(idx);

                if (idx < text.length() && ch != '>') {
                    graphics.drawChar(ch, originX + colCursor.getValue() * (charWidth + spacingX), originY + rowCursor.getValue() * (charHeight + spacingY), 0);
                }

                // '>' marks a line break
                if (ch == '>' || colCursor.isOneBelowMax()) {
                    // Same rule as in drawColoredText: a '>' at column 0 does not add another row.
                    if (ch != '>' || colCursor.getValue() != 0) {
                        rowCursor.incrementToMax();
                    }
                    colCursor.setValue(0);
                } else if (ch != '>') {
                    colCursor.decrementPastMin();
                }
            }

            // Calls the collector on the 300th, 600th and so on counted call.
            if (++frameCount % 300L == 299L) {
                System.gc();
            }
        }
    }

    /**
     * Draws the lowest digit at x and each higher digit one glyph width further left: 305 gives 5
     * at x, 0 at x-w and 3 at x-2w. 0 draws a single glyph.
     */
    public static void drawNumberRtl(Graphics graphics, int x, int y, int anchor, int number) {
        int offset = 0;
        do {
            graphics.drawImage(numberImages[number % 10], x + offset, y, anchor);
            if (number < 10) {
                break;
            }
            number /= 10;
            offset -= numberImages[0].getWidth();
        } while (true);
    }

    /**
     * Zero is handled first because the digit count loop would draw nothing for it.
     */
    public static void drawNumberLtr(Graphics graphics, int x, int baseline, int anchor, int number) {
        if (number == 0) {
            graphics.drawImage(numberImages[number], x, baseline, 0);
            return;
        }
        int offset = 0;
        int temp = number;
        int highestPower = -1;

        // highestPower ends as the digit count minus 1; for 305 it is 2, so digits 305/100%10 = 3,
        // 305/10%10 = 0 and 305%10 = 5 are drawn left to right.
        while (temp > 0) {
            temp /= 10;
            highestPower++;
        }

        while (highestPower > -1) {
            graphics.drawImage(numberImages[number / NumberUtil.pow10(10, highestPower) % 10], x + offset, baseline, 0);
            highestPower--;
            offset += numberImages[0].getWidth();
        }
    }

    public static void drawNumberWithPrefix(Graphics graphics, int number1, int number2, int x, int baseline) {
        int temp = number1;
        int offset = 0;

        // number1 is drawn right-to-left ending at x with TOP|RIGHT anchoring, each step
        // overlapping the previous glyph by 1 px.
        do {
            graphics.drawImage(numberImages[temp % 10], x + offset, baseline, Graphics.TOP | Graphics.RIGHT);
            if (temp < 10) {
                break;
            }
            temp /= 10;
            offset -= numberImages[0].getWidth() - 1;
        } while (true);

        // charImage sits at x, and number2 is drawn left-to-right just after it with the same 1 px
        // overlap.
        graphics.drawImage(charImage, x, baseline, 0);

        x += charImage.getWidth();

        if (number2 == 0) {
            graphics.drawImage(numberImages[number2], x, baseline, 0);
        } else {
            offset = 0;
            temp = number2;
            int power = -1;

            while (temp > 0) {
                temp /= 10;
                power++;
            }

            while (power > -1) {
                graphics.drawImage(numberImages[number2 / NumberUtil.pow10(10, power) % 10], x + offset, baseline, 0);
                power--;
                offset += numberImages[0].getWidth() - 1;
            }
        }
    }

    public final boolean isPageDone() {
        // True when the read position has reached the end of the current page or the end of the
        // text.
        return readCursor.isOneBelowMax() || isTextEnd();
    }

    public final boolean isTextEnd() {
        return text != null && readCursor.getMax() >= text.length() && readCursor.isOneBelowMax();
    }

    public static int measureChar(Font font) {
        // Width of one wide CJK glyph, used as both cell width and cell height.
        return font.stringWidth("国");
    }

    public static int measureText(String text, Font font) {
        return font.stringWidth(text);
    }

    public final void setText(String text) {
        if (text != null) {
            this.text = text;
            initCursors();
            // number of pages, rounded up to whole pages
            int pages = this.text.length() < capacity ? 1 : this.text.length() / capacity + (this.text.length() % capacity == 0 ? 0 : 1);
            pageCursor = new BoundedCounter(0, pages, 0);
            updatePage();
        } else {
            this.text = text;
        }
    }

    public final void nextPage() {
        // Does nothing on the last page or when there is no text.
        if (!pageCursor.isOneBelowMax() && text != null) {
            pageCursor.incrementToMax();
            updatePage();
        }
    }

    public final void skipToEnd() {
        // Moves the read position to the page end so the next drawText shows the whole page.
        readCursor.setValue(readCursor.getMax());
    }

    private void updatePage() {
        // Only the last page ends at the text length and may be shorter than capacity; with
        // capacity 30 and length 65, page 2 spans 60 to 65.
        if (pageCursor.isOneBelowMax()) {
            readCursor.setMin(capacity * pageCursor.getValue());
            readCursor.setMax(text.length());
            readCursor.setValue(readCursor.getMin());
        } else {
            readCursor.setMin(capacity * pageCursor.getValue());
            readCursor.setMax(readCursor.getMin() + capacity);
            readCursor.setValue(readCursor.getMin());
            readCursor.printState();
        }
    }

    public final void advance() {
        // Moves one character forward within the current page's bounds.
        readCursor.incrementToMax();
    }
}
