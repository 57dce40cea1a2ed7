/*
 * Loads a sprite animation from the resource /ActionRes/ followed by the id and suffix, and plays
 * it frame by frame. The stream holds, in order, an action count, the images (left out when shared
 * images are passed), a clip table, a shape table and the actions. Each action is a list of frames
 * whose first entry picks a shape. startAction selects an action, nextFrame steps it on every
 * third tick until it runs out, and draw paints each part of the current frame's shape from its
 * clip. stage 0 means an action is playing and 1 means it has ended.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ActionAnimation {
    private Image[] images = null;
    /**
     * Each clip row gives an image index, then the source x, y, width and height that draw passes
     * to drawRegion.
     */
    private short[][] clips;
    /**
     * Indexed by shape, then part row. Only rows from index 2 on are drawn parts: draw, flipParts
     * and clampMinLimit all skip rows 0 and 1.
     */
    private short[][][] parts;
    /**
     * actions[action][frame][0] is the shape index drawn for that frame, and
     * actions[action].length is the action's frame count.
     */
    public short[][][] actions;
    public int actionCount;
    public int actionIndex;
    public int frameIndex;
    /**
     * Only ever lowered by clampMinLimit from its start of 0, so it is never positive.
     */
    public byte minLimit = 0;
    public byte stage = 0;
    public byte impact = 0;
    /**
     * Becomes 1 once nextFrame advances a frame, and goes back to 0 when the action ends or is
     * started again.
     */
    public byte running = 0;
    public byte loop = 0;
    public byte state = 0;
    public int resourceId;
    public byte shown = 0;

    public ActionAnimation(int resourceId, String suffix, byte flip, byte clamp, Image[] sharedImages) {
        // For example, resource id 12 reads /ActionRes/12 followed by the suffix text.
        DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream("/ActionRes/" + resourceId + suffix));
        this.resourceId = resourceId;

        try {
            this.actionCount = stream.readInt();
            // The reads must follow the stream order exactly, because each table starts where the
            // previous one ended.
            this.loadImages(stream, sharedImages);
            this.clips = NumberUtil.readShortTable(stream);
            this.parts = NumberUtil.readShortArray3(stream);
            this.actions = NumberUtil.readShortArray3(stream);
            // Starts with stage set to 1 so nextFrame does nothing until startAction picks an action.
            this.stage = 1;
            this.running = 0;
            // Both run only after every table is read, since flipping looks up entries in the clip
            // table.
            this.flipParts(flip);
            this.clampMinLimit(clamp);
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * When clamp is 1, minLimit becomes the smallest last entry of any drawn part row, cast to
     * byte. For example, last entries 5, -3 and -7 give -7; if none is below 0 it stays 0.
     */
    private void clampMinLimit(byte clamp) {
        if (clamp == 1) {
            for(int shape = 0; shape < this.parts.length; ++shape) {
                for(int part = 2; part < this.parts[shape].length; ++part) {
                    for(int k = 0; k < this.parts[shape][part].length; ++k) {
                        this.minLimit = (byte)(this.minLimit > this.parts[shape][part][this.parts[shape][part].length - 1] ? this.parts[shape][part][this.parts[shape][part].length - 1] : this.minLimit);
                    }
                }
            }
        }

    }

    /**
     * When flip is 1, each drawn part row has its transform entry toggled and its x offset
     * negated, then reduced by the second-to-last value of the part's clip row. For example,
     * offset 10 with that clip value 16 becomes -10 - 16 = -26, and an offset of 0 becomes -16.
     */
    private void flipParts(byte flip) {
        if (flip == 1) {
            for(int shape = 0; shape < this.parts.length; ++shape) {
                for(int part = 2; part < this.parts[shape].length; ++part) {
                    for(int k = 0; k < this.parts[shape][part].length; ++k) {
                        int value;
                        if (k == 1) {
                            // toggles the horizontal mirror transform
                            value = this.parts[shape][part][k] == 0 ? 2 : 0;
                            short[] entry = this.parts[shape][part];
                            entry[k] = (short)value;
                        } else if (k == 2) {
                            value = 0;
                            // A zero offset skips the negation but still gets the clip shift
                            // below.
                            if (this.parts[shape][part][k] != 0) {
                                short[] entry = this.parts[shape][part];
                                entry[k] = (short)(-entry[k]);
                                value = this.parts[shape][part][k];
                            }

                            short clip = this.parts[shape][part][0];
                            this.parts[shape][part][k] = (short)(value - this.clips[clip][this.clips[clip].length - 2]);
                        }
                    }
                }
            }
        }

    }

    /**
     * Reads images only while images is null, then returns true; later calls read nothing and
     * return false. With shared images, no count or names are read from the stream, so the stream
     * must not hold them. Otherwise it reads an int count and then one UTF resource name per
     * image.
     */
    private boolean loadImages(DataInputStream stream, Image[] sharedImages) throws IOException {
        if (this.images == null) {
            if (sharedImages != null) {
                this.images = new Image[sharedImages.length];
            } else {
                this.images = new Image[stream.readInt()];
            }

            for(int i = 0; i < this.images.length; ++i) {
                if (sharedImages == null) {
                    this.images[i] = Image.createImage(stream.readUTF());
                } else {
                    this.images[i] = Image.createImage(sharedImages[i]);
                }
            }

            return true;
        }

        return false;
    }

    public ActionAnimation() {
    }

    /**
     * Advances only when tick is a multiple of 3 and an action is playing. For example, a 3-frame
     * action starting at frame 0 reaches frames 1 and 2 on ticks 3 and 6. On tick 9 it reaches 3,
     * which equals the length, so the action ends, the frame resets to 0 and true is returned
     * once.
     */
    public final boolean nextFrame(long tick) {
        if (tick % 3L == 0L && this.stage == 0) {
            this.running = 1;
            ++this.frameIndex;
            if (this.frameIndex >= this.actions[this.actionIndex].length) {
                this.stage = 1;
                this.frameIndex = 0;
                this.running = 0;
                return true;
            }
        }

        return false;
    }

    /**
     * A negative action is refused and changes nothing; any other index restarts playback from
     * frame 0.
     */
    public final boolean startAction(int action) {
        if (action >= 0) {
            this.actionIndex = action;
            this.frameIndex = 0;
            this.stage = 0;
            this.running = 0;
            return true;
        } else {
            return false;
        }
    }

    // each part of a frame shape: clip index, transform, x offset, y offset
    public final boolean draw(Graphics graphics, int x, int y) {
        // Resolves the shape as actions[actionIndex][frameIndex][0]. For each part row, the clip
        // row supplies the image and source rectangle, and the part row supplies the transform and
        // the offset added to (x, y), anchored top-left.
        for(int part = 2; part < this.parts[this.actions[this.actionIndex][this.frameIndex][0]].length; ++part) {
            graphics.drawRegion(this.images[this.clips[this.parts[this.actions[this.actionIndex][this.frameIndex][0]][part][0]][0]], this.clips[this.parts[this.actions[this.actionIndex][this.frameIndex][0]][part][0]][1], this.clips[this.parts[this.actions[this.actionIndex][this.frameIndex][0]][part][0]][2], this.clips[this.parts[this.actions[this.actionIndex][this.frameIndex][0]][part][0]][3], this.clips[this.parts[this.actions[this.actionIndex][this.frameIndex][0]][part][0]][4], this.parts[this.actions[this.actionIndex][this.frameIndex][0]][part][1], x + this.parts[this.actions[this.actionIndex][this.frameIndex][0]][part][2], y + this.parts[this.actions[this.actionIndex][this.frameIndex][0]][part][3], Graphics.TOP | Graphics.LEFT);
        }

        // Always returns true.
        return true;
    }

    public final void update(long tick) {
        // When looping, a finished action restarts at action 0 and running is set to 1 after startAction
        // clears it.
        if (this.loop == 1 && this.nextFrame(tick)) {
            this.startAction(0);
            this.running = 1;
        }

    }

    /**
     * Clears state before starting the action; the result is startAction's.
     */
    public final boolean reset(int action) { this.state = 0; return this.startAction(action); }
}
