/*
 * Animates two panels that slide apart or together, both drawn from one image: one with its bottom
 * edge at offset and a 180-degree rotated copy with its top edge at 320 minus offset, so the two
 * meet at offset 160. Each render call moves offset at a growing speed. At the end of a run it
 * reports to the stage controller once per setOpening call, and only when the screen state is 70
 * or 40.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MovingBoard {
            private int offset;
           private PanelManagerScreen context;
            private Image image;
           private int speed;
            private int accel;
            private boolean opening;
            private boolean armed;
          private int limit = 0;
   
    
    public MovingBoard(PanelManagerScreen ctx) {
        this.limit = 0;
        this.speed = 0;
        this.accel = 0;
        this.image = null;
        this.context = null;
        this.armed = true;
        this.opening = false;
        this.offset = 0;
        this.context = ctx;
        try {
            this.image = Image.createImage(240, 170);
            Graphics g;
            (g = this.image.getGraphics()).fillRect(0, 0, 240, 170);
            g.drawImage(AnimatedSprite.mirrorDouble(Image.createImage("/ResMap/moveborad.png")), 0, 170, 36);
        }
        catch (IOException ex) {}
        this.speed = 3;
        this.accel = 1;
        this.limit = 40;
        this.offset = 160;
    }
    
    /**
     * Opening always restarts from the closed offset 160; closing goes on from wherever offset
     * stands.
     */
    public final void setOpening(final boolean state) {
        this.opening = state;
        this.armed = true;
        if (this.opening) {
            this.offset = 160;
        }
        this.speed = 3;
    }
    
    public final void render(final Graphics g) {
        if (this.opening) {
            // Starting from 160 with speed 3 and accel 1, offset steps to 156, 151, 145, ... and
            // after 13 calls reaches 30; it is clamped to 40 and event 4 is dispatched only when
            // armed and the state matches, otherwise it stays at 30.
            if (this.offset <= this.limit) {
                if (this.armed && (this.context.getState() == 70 || this.context.getState() == 40)) {
                    this.armed = false;
                    this.speed = 3;
                    this.offset = this.limit;
                    this.context.getStageController().dispatchEvent(4);
                }
            }
            else {
                this.speed += this.accel;
                this.offset -= this.speed;
            }
        }
        else if (this.offset >= 160) {
            if (this.armed && (this.context.getState() == 70 || this.context.getState() == 40)) {
                this.armed = false;
                this.speed = 3;
                this.offset = 160;
                this.context.getStageController().dispatchEvent(5);
            }
        }
        else {
            this.speed += this.accel;
            this.offset += this.speed;
        }
        // lower half slides with the offset, the rotated copy mirrors it from the top
        g.drawImage(this.image, 0, this.offset, 36);
        g.drawRegion(this.image, 0, 0, this.image.getWidth(), this.image.getHeight(), 3, 0, 320 - this.offset, 20);
    }
}
