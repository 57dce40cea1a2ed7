/*
 * Shows a boxed text message one line at a time, with a clip rectangle that zooms the frame open
 * and shut. showText wraps a string into fixed-width lines, while showLines takes the lines as
 * given. Both set up a scroller over the line indexes and start the opening animation. Each paint
 * call draws the current line inside the clip box and then grows or shrinks the box by 10 pixels
 * per side. next starts a close, after which paint advances the scroller and reopens on the next
 * line; once the box has been hidden, paint clears its state and sets the flag that isDone
 * returns.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MessageBox {
    private Image frame = null;
    private String[] lines = null;
    /**
     * Index of the line being shown. paint increments it each time a close finishes.
     */
    private BoundedCounter scroller = null;
    private Font font = null;
    private int left = 0;
    private int top = 0;
    private int textX = 0;
    private int textY = 0;
    private int charsPerLine = 0;
    private boolean visible = false;
    /**
     * Current clip rectangle. It grows from zero size to the full frame while opening and shrinks
     * back to zero while closing.
     */
    private HitBox box = null;
    /**
     * Holds the caller's clip during paint so it can be put back.
     */
    private HitBox savedClip = null;
    /**
     * Direction of the running animation: true grows the box, false shrinks it.
     */
    private boolean opening = true;
    private boolean animating = false;
    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * Set only when the final close completes in paint, and cleared again by the next show.
     */
    private boolean finished = false;
    private int textColor = 0;

    public static final MessageBox create(PanelManagerScreen host) {
        return new MessageBox(host);
    }

    private MessageBox(PanelManagerScreen host) {
        // The frame image is built once. Its size fixes the centered left and top, and the text
        // column.
        this.frame = AnimatedSprite.createFramedImage(null, 240, 32, 3080161, 12372, 12372);
        this.screenWidth = host.width;
        this.screenHeight = host.height;
        // Centers the frame on the host screen.
        this.left = (this.screenWidth - this.frame.getWidth()) / 2;
        this.top = (this.screenHeight - this.frame.getHeight()) / 2;
        // Horizontal center of the frame. paint draws with anchor 17 (TOP|HCENTER), so lines are
        // centered on it.
        this.textX = this.left + this.frame.getWidth() / 2;
        // The box starts with zero size at the screen center, so the first opening grows outward
        // from there.
        this.box = new HitBox(this.screenWidth / 2, this.screenHeight / 2, 0, 0);
        this.savedClip = new HitBox(0, 0, 0, 0);
    }

    public final void showText(String text, int color, Font font) {
        this.font = font;
        this.textColor = color;
        if (text != null) {
            // Thirty pixels of the frame width are kept as margin. For example, a 240-pixel frame
            // and 12-pixel characters give (240 - 30) / 12 = 17 characters per line.
            this.charsPerLine = (this.frame.getWidth() - 30) / TextPanel.measureChar(this.font);
            // For a 35-character text with 17 per line this is 34 / 17 = 2, so three lines are
            // made. An empty text gives -1 / 17 = 0, so one empty line.
            int lineCount = (text.length() - 1) / this.charsPerLine;
            this.lines = new String[lineCount + 1];
            int start = 0;
            for (int i = 0; i < this.lines.length; ++i) {
                String line;
                // The last line ends at the text length instead of a full width. With 35
                // characters the lines cover 0-17, 17-34 and 34-35.
                int end = i * this.charsPerLine + this.charsPerLine < text.length() ? i * this.charsPerLine + this.charsPerLine : text.length();
                this.lines[i] = line = text.substring(i * this.charsPerLine, end);
            }
            // Centers a one-character-high line vertically in the frame.
            this.textY = this.top + (this.frame.getHeight() - TextPanel.measureChar(this.font)) / 2;
            this.scroller = new BoundedCounter(0, this.lines.length, 0);
        }
        this.setVisible(true);
    }

    public final void showLines(String[] lines, int color, Font font) {
        this.lines = lines;
        this.textColor = color;
        this.font = font;
        // With null or empty lines, only a console message is printed and no new scroller is made.
        // paint skips the text when lines is null.
        if (this.lines != null && this.lines.length > 0) {
            this.scroller = new BoundedCounter(0, this.lines.length, 0);
        } else {
            System.out.println("\u63d0\u793a\u5b57\u7b26\u4e32\u4e3a\u7a7a\u6216\u8005\u5c0f\u4e8e0");
        }
        this.textY = this.top + (this.frame.getHeight() - TextPanel.measureChar(this.font)) / 2;
        this.setVisible(true);
    }

    public final boolean isDone() {
        return this.finished;
    }

    public final boolean next() {
        if (this.visible) {
            // On the last line the box is hidden, which starts the final close. Otherwise a close
            // starts that reopens on the next line, unless an animation is already running.
            if (this.scroller != null && this.scroller.isOneBelowMax()) {
                this.setVisible(false);
            } else if (!this.animating) {
                this.opening = false;
                this.animating = true;
            }
        }
        // Always returns false, whatever it did.
        return false;
    }

    private void setVisible(boolean visible) {
        // A request for the current state is ignored.
        if (visible == this.visible) {
            return;
        }
        // Showing resets the box to zero size at the screen center and clears finished, so one
        // MessageBox can be shown again after it has finished.
        if (visible) {
            this.visible = visible;
            this.animating = true;
            this.opening = true;
            this.box = new HitBox(this.screenWidth / 2, this.screenHeight / 2, 0, 0);
            this.savedClip = new HitBox(0, 0, 0, 0);
            this.finished = false;
        } else if (!this.animating) {
            this.animating = true;
            this.opening = false;
            this.visible = visible;
        }
    }

    public final void paint(Graphics g, int anchor) {
        if (!this.visible && !this.animating) {
            return;
        }
        g.setColor(this.textColor);
        // The caller's clip is saved here and restored right after drawing, so only the frame and
        // text are limited to the box.
        this.savedClip.left = g.getClipX();
        this.savedClip.top = g.getClipY();
        this.savedClip.width = g.getClipWidth();
        this.savedClip.height = g.getClipHeight();
        g.setClip(this.box.left, this.box.top, this.box.width, this.box.height);
        g.setFont(this.font);
        g.drawImage(this.frame, this.left, this.top, 0);
        if (this.lines != null) {
            g.drawString(this.lines[this.scroller.getValue()], this.textX, this.textY, 17);
        }
        g.setClip(this.savedClip.left, this.savedClip.top, this.savedClip.width, this.savedClip.height);
        // Once fully open or fully closed with nothing pending, the box stays as it is.
        if (!this.animating) {
            return;
        }
        if (this.opening) {
            // Grow the clip from the center until the whole frame shows
            this.box.left -= 10;
            this.box.top -= 10;
            this.box.width += 20;
            this.box.height += 20;
            // Width grows by 20 per paint from 0, so a 240-pixel frame needs 12 paints. The height
            // grows by the same amount and is snapped back to the frame height here.
            if (this.box.width >= this.frame.getWidth()) {
                this.box.left = this.left;
                this.box.top = this.top;
                this.box.width = this.frame.getWidth();
                this.box.height = this.frame.getHeight();
                this.animating = false;
                this.opening = false;
            }
        } else {
            // Shrink the clip; once closed, reopen on the next line or finish
            this.box.left += 10;
            this.box.top += 10;
            this.box.width -= 20;
            this.box.height -= 20;
            // The close ends when either side reaches zero. The box is then re-centered on the
            // frame itself rather than on the screen.
            if (this.box.width <= 0 || this.box.height <= 0) {
                this.box.left = this.left + this.frame.getWidth() / 2;
                this.box.top = this.top + this.frame.getHeight() / 2;
                this.box.width = 0;
                this.box.height = 0;
                this.animating = true;
                this.opening = true;
                // Moving to the next line happens only here, once the box is closed, so the old
                // line never shows in a growing box.
                this.scroller.increment();
                // For a hide, the reopen just set up is cancelled and the state is released.
                // isDone then reports true.
                if (!this.visible) {
                    this.animating = false;
                    this.box = null;
                    this.savedClip = null;
                    this.lines = null;
                    this.finished = true;
                }
            }
        }
    }
}
