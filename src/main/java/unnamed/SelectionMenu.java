/*
 * Shows a scrolling selection list: the track sprite's frame index is the selection, a window of
 * count rows shows part of it, and a pointer and a target sprite mark the chosen row. update steps
 * back one frame and advanceFrame forward one, both wrapping at the ends; each moves index, lets
 * updateTargetOffset choose a scroll offset and calls applyOffset for the pointer. renderMenu then
 * eases scroll and pointer toward those values with a step growing by one per call.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SelectionMenu {

    private AnimatedSprite track;
    private AnimatedSprite target;
    private byte count;
    /**
     * Row of the selection within the visible window, from 0 to count - 1.
     */
    private byte index;
    /**
     * Track scroll pair: advanceOffset eases from finalOffset toward currentOffset, then sets
     * finalOffset equal to it.
     */
    private int currentOffset;
    /**
     * Pointer position pair: renderMenu moves the pointer from prevOffset toward targetOffset.
     */
    private int prevOffset;
    private int targetOffset;
    private int finalOffset;
    private AnimatedSprite menuBar;
    private AnimatedSprite pointer;
    private int progress;
    private int travel;
    private int speed;
    private int accel;
    /**
     * Frame index at the start of the last update or advanceFrame, with negatives stored as 0;
     * updateTargetOffset compares it to spot a frame change.
     */
    private int lastFrame;

    public SelectionMenu(String imagePath, int frameCount, AnimatedSprite target, byte kind) throws IOException {
        this.track = null;
        this.target = null;
        this.index = 0;
        this.currentOffset = 0;
        this.prevOffset = 0;
        this.targetOffset = 0;
        this.finalOffset = 0;
        this.menuBar = null;
        this.pointer = null;
        this.progress = 0;
        this.travel = 0;
        this.speed = 0;
        this.accel = 0;
        this.target = target;
        this.count = 3;
        this.pointer = new AnimatedSprite(Image.createImage("/ActionRes/planepoint.png"));
        this.menuBar = new AnimatedSprite(Image.createImage("/ActionRes/fightmenu.png"), frameCount);
        this.track = new AnimatedSprite(Image.createImage(imagePath), frameCount);
        this.currentOffset = 0;
        this.finalOffset = this.currentOffset;
    }

    /**
     * Builds the bar and pointer without a track, so count stays 0 and the menu is placed from
     * SkillManagePanel's base point.
     */
    public SelectionMenu() throws IOException {
        this.track = null;
        this.target = null;
        this.index = 0;
        this.currentOffset = 0;
        this.prevOffset = 0;
        this.targetOffset = 0;
        this.finalOffset = 0;
        this.menuBar = null;
        this.pointer = null;
        this.progress = 0;
        this.travel = 0;
        this.speed = 0;
        this.accel = 0;
        this.menuBar = new AnimatedSprite(Image.createImage("/ActionRes/Racetrack.png"));
        this.pointer = new AnimatedSprite(Image.createImage("/ActionRes/planepoint.png"));
        this.setPosition(SkillManagePanel.baseX + 48, SkillManagePanel.baseY + 132);
    }

    public final void renderMenu(Graphics graphics, int mode) {
        if (mode != 1) {
            // Both parts are clipped to count rows, the bar with 12 extra pixels; row height is
            // frame height divided by rows, e.g. 48 / 3 = 16; mode 1 clips to a single row.
            this.menuBar.drawClipped(graphics, 0, this.menuBar.getFrameCounter().getMax(), this.count * (this.track.getFrameHeight() / this.track.getRows()) + 12);
            this.track.drawClipped(graphics, this.advanceOffset(), mode, this.count * (this.track.getFrameHeight() / this.track.getRows()));
        } else {
            this.menuBar.drawClipped(graphics, 0, mode, this.pointer.getFrameHeight());
            this.track.drawClipped(graphics, this.advanceOffset(), mode, this.track.getFrameHeight() / this.track.getRows());
        }
        int pointerX = this.pointer.getPosition()[0] + 7;
        int pointerY;
        // Move the pointer toward its target, speeding up each frame
        if (this.targetOffset != this.prevOffset) {
            int downOffset;
            if (this.targetOffset > this.prevOffset) {
                // travel grows by 1, then 2, then 3 per call, so from 10 to 30 the pointer shows
                // 11, 13, 16, 20, 25, 31, then snaps to 30 and the counters reset.
                if (this.travel < this.targetOffset - this.prevOffset) {
                    this.accel++;
                    this.travel += this.accel;
                    downOffset = this.prevOffset + this.travel;
                } else {
                    this.travel = 0;
                    this.accel = 0;
                    this.prevOffset = this.targetOffset;
                    downOffset = this.targetOffset;
                }
            } else {
                downOffset = 0;
            }
            int upOffset;
            if (this.prevOffset > this.targetOffset) {
                if (this.travel < this.prevOffset - this.targetOffset) {
                    this.accel++;
                    this.travel += this.accel;
                    upOffset = this.prevOffset - this.travel;
                } else {
                    this.travel = 0;
                    this.accel = 0;
                    this.prevOffset = this.targetOffset;
                    upOffset = this.targetOffset;
                }
            } else {
                upOffset = 0;
            }
            // downOffset is 0 whenever the pointer is not moving down, so the upward value is
            // used.
            if (downOffset != 0) {
                this.pointer.getPosition()[1] = downOffset;
                pointerY = downOffset;
            } else {
                this.pointer.getPosition()[1] = pointerY = upOffset;
            }
        } else {
            this.pointer.getPosition()[1] = pointerY = this.targetOffset;
        }
        // Drawn 7 pixels right and 6 down from its stored position; the target sprite is drawn 8
        // pixels below its own.
        this.pointer.drawSheet(graphics, pointerX, pointerY + 6);
        this.target.drawFrame(graphics, this.target.getPosition()[0],
                this.target.getPosition()[1] + 8);
    }

    // Scroll the track toward its target offset, speeding up each frame
    private int advanceOffset() {
        // Same easing as the pointer: from finalOffset 0 to currentOffset 16 it returns 1, 3, 6,
        // 10, 15, then 21 once, then 16 and settles.
        if (this.currentOffset != this.finalOffset) {
            int forward;
            if (this.currentOffset > this.finalOffset) {
                if (this.currentOffset != this.finalOffset && this.progress < this.currentOffset - this.finalOffset) {
                    this.speed++;
                    this.progress += this.speed;
                    forward = this.finalOffset + this.progress;
                } else {
                    this.progress = 0;
                    this.speed = 0;
                    this.finalOffset = this.currentOffset;
                    forward = this.currentOffset;
                }
            } else {
                forward = 0;
            }
            int backward;
            if (this.finalOffset > this.currentOffset) {
                if (this.currentOffset != this.finalOffset && this.progress < this.finalOffset - this.currentOffset) {
                    this.speed++;
                    this.progress += this.speed;
                    // Once the step passes the distance, a result below 0 is clamped, so the
                    // overshoot when scrolling back to 0 is drawn at 0.
                    backward = this.progress >= this.finalOffset - this.currentOffset && this.finalOffset - this.progress < 0 ? 0 : this.finalOffset - this.progress;
                } else {
                    this.progress = 0;
                    this.speed = 0;
                    this.finalOffset = this.currentOffset;
                    backward = this.currentOffset;
                }
            } else {
                backward = 0;
            }
            if (forward != 0) {
                return forward;
            }
            return backward;
        }
        return this.currentOffset;
    }

    public final void update() {
        this.lastFrame = this.track.getFrameIndex() > 0 ? this.track.getFrameIndex() : 0;
        // Away from the first frame the cursor climbs one row, or on the top row
        // updateTargetOffset recomputes the scroll instead; at the first frame it wraps to the
        // last frame with the cursor on the bottom row.
        if (!this.track.isFrameAtStart()) {
            if (this.index > 0) {
                --this.index;
                this.notifyPosition();
            } else if (this.index == 0) {
                this.updateTargetOffset();
            }
        } else if (this.lastFrame == this.track.getFrameIndex()) {
            this.index = (byte) (this.count - 1);
            this.notifyPosition();
            this.track.setFrameIndex(this.track.getFrameCounter().getMax() - 1);
            this.updateTargetOffset();
        }
        this.applyOffset(this.track.getFrameIndex(), 0);
    }

    private void notifyPosition() {
        if (this.target != null) {
            // Target goes to the track's horizontal centre and the row of index, e.g. index 2 with
            // 16-pixel rows lands 32 pixels below the track top.
            this.target.setPosition(this.track.getPosition()[0] + this.track.getFrameWidth() / 2, this.track.getPosition()[1] + this.index * (this.track.getFrameHeight() / this.track.getRows()));
        }
    }

    public final boolean advanceFrame() {
        this.lastFrame = this.track.getFrameIndex() > 0 ? this.track.getFrameIndex() : 0;
        // Mirror of update: moves the cursor down or wraps to frame 0 on the top row; the return
        // value is always false.
        if (!this.track.isFrameAtEnd()) {
            if (this.index < this.count - 1) {
                ++this.index;
                this.notifyPosition();
            } else if (this.index == this.count - 1) {
                this.updateTargetOffset();
            }
        } else if (this.lastFrame == this.track.getFrameIndex()) {
            this.index = 0;
            this.notifyPosition();
            this.track.setFrameIndex(0);
            this.updateTargetOffset();
        }

        this.applyOffset(this.track.getFrameIndex(), 0);
        return false;
    }

    private void applyOffset(int frame, int steps) {
        if (this.track != null) {
            // prevOffset keeps the old pointer y so renderMenu can ease from it to the new
            // targetOffset.
            this.prevOffset = this.pointer.getPosition()[1];
            this.pointer.setPosition(this.pointer.getPosition()[0], this.menuBar.getPosition()[1] + this.computeStep(frame, steps));
            this.targetOffset = this.pointer.getPosition()[1];
        } else {
            this.prevOffset = this.pointer.getPosition()[0];
            this.pointer.setPosition(this.menuBar.getPosition()[0] + this.computeStep(frame, steps), this.pointer.getPosition()[1]);
            this.targetOffset = this.pointer.getPosition()[0];
        }

    }

    private int computeStep(int frame, int steps) {
        if (frame != 0 && this.track != null) {
            // Spreads the window height plus 2 over getMax() frames in integer steps: count 3,
            // 16-pixel rows and getMax() 6 give (48 + 2) / 6 = 8, so frame 4 sits 32 pixels down.
            return frame * ((this.count * (this.track.getFrameHeight() / this.track.getRows()) + 2) / this.track.getFrameCounter().getMax());
        } else {
            // The trackless form divides the bar width left beside the pointer into steps - 1
            // gaps; frame 0 always maps to 0.
            return frame != 0 && this.track == null ? frame * ((this.menuBar.getFrameWidth() - this.pointer.getFrameWidth()) / (steps - 1)) : 0;
        }
    }

    public final void setPosition(int x, int y) {
        if (this.track != null) {
            // Track goes 1 left and 5 down of (x, y); the bar is shifted left by half the track
            // width and the pointer starts 1 below the bar's top-left.
            this.track.setPosition(x - 1, y + 5);
        }

        if (this.menuBar != null) {
            if (this.track != null) {
                this.menuBar.setPosition(x - (this.track.getFrameWidth() >> 1), y);
            } else {
                this.menuBar.setPosition(x, y);
            }
        }

        if (this.pointer != null) {
            this.pointer.setPosition(this.menuBar.getPosition()[0], this.menuBar.getPosition()[1] + 1);
        }
    }

    public final AnimatedSprite getTrack() {
        return this.track;
    }

    private void updateTargetOffset() {
        if (this.track != null) {
            // Top row: the selected frame is the first visible row, so the offset is frame times
            // row height; after a frame change the scroll starts one row past it and eases back.
            if (this.index == 0) {
                this.currentOffset = this.track.getFrameIndex() * (this.track.getFrameHeight() / this.track.getRows());
                if (this.lastFrame != this.track.getFrameIndex()) {
                    this.finalOffset = this.currentOffset + this.track.getFrameHeight() / this.track.getRows();
                }
            } else if (this.index == this.count - 2) {
                if (this.track.getFrameIndex() <= 2) {
                    this.currentOffset = 0;
                }
            } else if (this.index == this.count - 1) {
                // Bottom row: the offset is (frame - 2) rows, e.g. frame 5 with 16-pixel rows
                // gives 48, showing frames 3 to 5; after a change the scroll eases up from one row
                // less.
                this.currentOffset = (this.track.getFrameIndex() - 2) * (this.track.getFrameHeight() / this.track.getRows());
                if (this.lastFrame != this.track.getFrameIndex()) {
                    this.finalOffset = this.currentOffset - this.track.getFrameHeight() / this.track.getRows();
                }
            }

        }
    }

    public final byte getCount() {
        return this.count;
    }

    public final void reset(int x, int y) {
        if (this.track != null) {
            this.track.setFrameIndex(0);
        }

        this.index = 0;
        this.notifyPosition();
        this.updateTargetOffset();
        this.applyOffset(this.track != null ? this.track.getFrameIndex() : 0, 0);
    }
}
