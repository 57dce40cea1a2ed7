/*
 * Scrolls a block of text through a clipped rectangle, one pixel per update call. The direction
 * follows scrollMode: 1 up, 2 down, 3 left, 4 right. configure sets the viewport, font and flags,
 * then setText or setTextAt measures the text and places its start; each frame then calls update
 * to advance and paint to draw. Once the text has fully passed plus a pause, paint stops the
 * scrolling, and the next update resets to the restart position and returns true; isFinished
 * reports that the end was reached.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextScroller {
    private boolean wrapText = false;
    private String text = null;
    private int offsetX = 0;
    private int offsetY = 0;
    /**
     * configure always stores 1 here, so layout and paint take their vertical-up branch.
     */
    private int scrollMode = 1;
    private HitBox viewport = null;
    /**
     * Pixels moved since the current pass began, applied to the start point offsetX/offsetY.
     */
    private int scrollPos = 0;
    private int textWidth = 0;
    private int textHeight = 0;
    private long lastTime = 0L;
    private boolean scrolling = true;
    private boolean finished = false;
    /**
     * Extra pixels of travel after the text has left the viewport before the pass ends.
     */
    private int pauseLength = 20;
    private Font font = null;
    private int textColor = 0;
    /**
     * Set by layout and passed to TextPanel.drawColoredText as the line width in characters.
     */
    private int charsPerLine = 1;
    private int lineCount = 1;
    private boolean autoScroll = true;
    /**
     * Gap kept from the viewport edge when wrapped text is larger than the viewport.
     */
    private int padding = 2;
    /**
     * Start position for every pass after the first: just outside the viewport edge the text
     * enters from.
     */
    private int resetX = 0;
    private int resetY = 0;
    private int spacing = 0;
    /**
     * Holds the caller's clip during paint so it can be restored.
     */
    private HitBox savedClip = null;

    public static final TextScroller create() {
        return new TextScroller();
    }

    private TextScroller() {
        this.savedClip = new HitBox();
        this.viewport = new HitBox();
    }

    /**
     * Uses the viewport's own top-left corner, so configure should run first. A null text skips
     * layout and keeps the old sizes.
     */
    public final void setText(String text) {
        this.scrollPos = 0;
        this.text = text;
        if (this.text != null) {
            this.layout(this.viewport.left, this.viewport.top, this.viewport.width, this.viewport.height, this.font, this.spacing);
        }

    }

    /**
     * Same as setText, but places the text relative to x and y while keeping the viewport size.
     */
    public final void setTextAt(String text, int x, int y) {
        this.scrollPos = 0;
        this.text = text;
        if (this.viewport != null && this.text != null) {
            this.layout(x, y, this.viewport.width, this.viewport.height, this.font, this.spacing);
        }

    }

    /**
     * Only stores values; no layout happens until setText or setTextAt. The mode and spacing
     * arguments are not used: scrollMode becomes 1 and spacing 1, and layout later overwrites
     * spacing with its own argument.
     */
    public final void configure(int left, int top, int width, int height, int mode, Font font, int textColor, boolean wrapText, boolean autoScroll, int spacing) {
        this.textColor = textColor;
        this.viewport.left = left;
        this.viewport.top = top;
        this.viewport.width = width;
        this.viewport.height = height;
        this.scrollMode = 1;
        this.font = font;
        this.wrapText = wrapText;
        this.autoScroll = autoScroll;
        this.scrollPos = 0;
        this.spacing = 1;
    }

    /**
     * Measures the text as a grid of cells, each measureChar(font) + spacing pixels wide. In modes
     * 1 and 2 the width fixes the characters per line: width 120 and cell 12 give 10, so 25
     * characters need 3 lines. Modes 3 and 4 take the line count from the height and divide the
     * text among the lines.
     */
    private void layout(int left, int top, int width, int height, Font font, int spacing) {
        if (font != null && this.font != null) {
            if (this.text != null) {
                int markerCount = 0;

                for(int i = 0; i < this.text.length(); ++i) {
                    if (this.text.charAt(i) == '>') {
                        ++markerCount;
                    }
                }

                this.spacing = spacing;
                // the line count is never less than the number of '>' markers
                switch (this.scrollMode) {
                    case 1:
                    case 2:
                        this.charsPerLine = width / (TextPanel.measureChar(font) + spacing);
                        this.lineCount = this.text.length() / this.charsPerLine + (this.text.length() % this.charsPerLine > 0 ? 1 : 0);
                        this.lineCount = this.lineCount > markerCount ? this.lineCount : markerCount;
                        break;
                    case 3:
                    case 4:
                        this.lineCount = height / (TextPanel.measureChar(font) + spacing);
                        this.charsPerLine = this.text.length() / this.lineCount;
                        this.lineCount = this.lineCount > markerCount ? this.lineCount : markerCount;
                        break;
                    default:
                        break;
                }
            }

            // Skipped when the font is null, which keeps the previous sizes while the offsets
            // below are still recomputed.
            this.textWidth = (TextPanel.measureChar(font) + spacing) * this.charsPerLine;
            this.textHeight = (TextPanel.measureChar(font) + spacing) * this.lineCount;
        }

        switch (this.scrollMode) {
            case 1:
                this.offsetX = left + (width - this.textWidth) / 2;
                // Wrapped text starts inside the viewport: centred, or padding below the top if it
                // is taller. Unwrapped text starts at the bottom edge and scrolls in. Top 0,
                // height 60 and textHeight 36, wrapped, give offsetY 12.
                this.offsetY = top + (this.wrapText ? (this.textHeight > height ? this.padding : (height - this.textHeight) / 2) : height);
                this.resetX = this.offsetX;
                this.resetY = top + height;
                return;
            case 2:
                this.offsetX = left + (width - this.textWidth) / 2;
                this.offsetY = top - (this.wrapText ? (this.textHeight > height ? this.padding + this.textHeight : (height - this.textHeight) / 2) : height);
                this.resetX = this.offsetX;
                this.resetY = top - height;
                return;
            case 3:
                this.offsetX = left + (this.wrapText ? (this.textWidth > width ? this.padding : (width - this.textWidth) / 2) : width);
                this.offsetY = top + (height - this.textHeight) / 2;
                this.resetX = left + width;
                this.resetY = this.offsetY;
                return;
            case 4:
                this.offsetX = left - (this.wrapText ? (this.textWidth > width ? this.padding + this.textWidth : (width - this.textWidth) / 2) : width);
                this.offsetY = top + (height - this.textHeight) / 2;
                this.resetX = left - width;
                this.resetY = this.offsetY;
                break;
            default:
                break;
        }

    }

    public final void paint(Graphics graphics, boolean drawBorder) {
        int x = this.offsetX;
        int y = this.offsetY;
        graphics.setColor(this.textColor);
        switch (this.scrollMode) {
            case 1:
                // The pass ends once scrollPos covers the start offset from the viewport top, the
                // whole text height and the pause. An unwrapped start of 60, height 36 and pause
                // 20 give 116.
                if (this.scrollPos <= this.offsetY - this.viewport.top + this.textHeight + this.pauseLength) {
                    if (this.scrollPos == this.offsetY - this.viewport.top + this.textHeight + this.pauseLength) {
                        // Set exactly at the end point; nothing in this class clears it.
                        this.finished = true;
                    }

                    y -= this.scrollPos;
                    break;
                }

                // Past the end the text is still drawn, while startTimer halts scrolling so update
                // can reset.
                y -= this.scrollPos;
                this.startTimer();
                break;
            case 2:
                if (this.scrollPos <= this.offsetY - this.viewport.top + this.textHeight + this.pauseLength) {
                    if (this.scrollPos == this.offsetY - this.viewport.top + this.textHeight + this.pauseLength) {
                        this.finished = true;
                    }

                    y += this.scrollPos;
                    break;
                }

                y += this.scrollPos;
                this.startTimer();
                break;
            case 3:
                if (this.scrollPos <= this.offsetX - this.viewport.left + this.textWidth + this.pauseLength) {
                    if (this.scrollPos == this.offsetX - this.viewport.left + this.textWidth + this.pauseLength) {
                        this.finished = true;
                    }

                    x -= this.scrollPos;
                    break;
                }

                x -= this.scrollPos;
                this.startTimer();
                break;
            case 4:
                if (this.scrollPos <= this.offsetX - this.viewport.left + this.textWidth + this.pauseLength) {
                    if (this.scrollPos == this.offsetX - this.viewport.left + this.textWidth + this.pauseLength) {
                        this.finished = true;
                    }

                    x += this.scrollPos;
                    break;
                }

                x += this.scrollPos;
                this.startTimer();
                break;
            default:
                break;
        }

        // Saving and restoring the caller's clip keeps the viewport clip from affecting later
        // drawing.
        this.savedClip.left = graphics.getClipX();
        this.savedClip.top = graphics.getClipY();
        this.savedClip.width = graphics.getClipWidth();
        this.savedClip.height = graphics.getClipHeight();
        graphics.setClip(this.viewport.left, this.viewport.top, this.viewport.width, this.viewport.height);
        if (this.text != null && this.font != null) {
            TextPanel.drawColoredText(graphics, this.text, x, y, this.charsPerLine, this.font, this.spacing, this.textColor);
        }

        graphics.setClip(this.savedClip.left, this.savedClip.top, this.savedClip.width, this.savedClip.height);
        if (drawBorder) {
            graphics.drawRect(this.viewport.left, this.viewport.top, this.viewport.width, this.viewport.height);
        }

    }

    /**
     * Always steps by one pixel with no reset delay, since the step and delay arguments are not
     * passed on. Returns true only on the call that restarts a finished pass.
     */
    public final boolean update(int step, long delay) {
        if (this.autoScroll) {
            // wrapped text that fits the viewport does not scroll; unwrapped text starts outside it
            if (this.wrapText && this.textHeight <= this.viewport.height + this.padding && this.textWidth <= this.viewport.width + this.padding) {
                return false;
            }

            return this.advance(1, 0L);
        }

        return this.advance(1, 0L);
    }

    /**
     * While scrolling, scrollPos grows. startTimer stops the scrolling at the end, and the next call then resets
     * the position and returns true.
     */
    private boolean advance(int step, long delay) {
        // With delay 0 the reset happens on the first call after startTimer.
        if (!this.scrolling) {
            if (System.currentTimeMillis() - this.lastTime >= delay) {
                this.lastTime = System.currentTimeMillis();
                this.scrolling = true;
                this.scrollPos = 0;
                this.offsetX = this.resetX;
                this.offsetY = this.resetY;
                return true;
            }
        } else {
            this.scrollPos += step;
        }

        return false;
    }

    public final boolean isFinished() {
        return this.finished;
    }

    private void startTimer() {
        // The guard records the stop time only once, so later paints past the end don't push
        // lastTime forward.
        if (this.scrolling) {
            this.lastTime = System.currentTimeMillis();
            this.scrolling = false;
        }

    }
}
