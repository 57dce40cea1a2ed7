/*
 * A single drifting particle that takes its frames, random source and spawn area from a
 * ParticleEmitter. reset places it at a random point inside the area and picks a sway sign,
 * maximum sway speed, acceleration and step size from the emitter's ranges. move advances it by
 * step along one axis while a velocity sways it along the other. When it leaves the given box, it
 * respawns. nextFrame cycles the frames and respawns on wrap, and draw renders either the current
 * frame or, when there are no frames, a small filled rectangle.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class WanderingSprite {
    private int x;
    private int y;
    /**
     * direction is the sway sign, 1 or -1, which flips when velocity passes ±maxVelocity. It is
     * separate from move's axis argument.
     */
    private int direction;
    private int velocity;
    private int maxVelocity;
    private int acceleration;
    private int step;
    private Image[] frames;
    private int frameIndex;
    private HitBox bounds;
    private ParticleEmitter level;

    public WanderingSprite(ParticleEmitter particleLayer) {
        x = 0;
        y = 0;
        direction = 1;
        velocity = 0;
        maxVelocity = 0;
        acceleration = 1;
        step = 1;
        frames = null;
        frameIndex = 0;
        bounds = null;
        level = particleLayer;
        frames = ParticleEmitter.getImages(particleLayer);
        reset();
    }

    private void reset() {
        Random rng = ParticleEmitter.getRandom(level);
        HitBox area = ParticleEmitter.getBounds(level);
        // With no emitter area, the position is left as it was.
        if (area != null) {
            x = NumberUtil.randomInRange(rng, area.left, area.left + area.width);
            y = NumberUtil.randomInRange(rng, area.top, area.top + area.height);
        }
        direction = NumberUtil.randomInRange(rng, 0, 2) == 0 ? 1 : -1;
        maxVelocity = NumberUtil.randomInRange(rng, ParticleEmitter.getOffset(level), ParticleEmitter.getSpeed(level));
        acceleration = NumberUtil.randomInRange(rng, ParticleEmitter.getMinFrame(level), ParticleEmitter.getMaxFrame(level));
        step = NumberUtil.randomInRange(rng, ParticleEmitter.getMinScale(level), ParticleEmitter.getMaxScale(level));
        // A rectangle of random width and height is created only when the emitter has no images.
        // draw uses it as a fallback shape.
        if (frames == null) {
            bounds = new HitBox(0, 0, NumberUtil.randomInRange(rng, 1, 5), NumberUtil.randomInRange(rng, 1, 5));
        }
        frameIndex = 0;
    }

    /**
     * Requires frames to be non-null. When the last frame has been shown, the index returns to 0
     * and the particle respawns with fresh random values.
     */
    public final void nextFrame() {
        frameIndex++;
        if (frameIndex == frames.length) {
            frameIndex = 0;
            reset();
        }
    }

    /**
     * Cases 0 and 1 move by step on y and sway x; cases 2 and 3 move by step on x and sway y. For
     * example, with sign 1, acceleration 2 and maxVelocity 5, velocity runs 2, 4, 6 and then flips
     * the sign. It falls back through 4, 2, 0, -2, -4, -6 and flips again.
     */
    public final void move(int direction, HitBox hitBox) {
        switch (direction) {
            case 0: // up
                y -= step;
                velocity += acceleration * this.direction;
                x += velocity;
                break;
            case 1: // down
                y += step;
                velocity += acceleration * this.direction;
                x += velocity;
                break;
            case 2: // left
                x -= step;
                velocity += acceleration * this.direction;
                y += velocity;
                break;
            case 3: // right
                x += step;
                velocity += acceleration * this.direction;
                y += velocity;
                break;
        }
        if (this.direction == -1) {
            if (velocity < -maxVelocity) {
                this.direction = 1;
            }
        } else if (velocity > maxVelocity) {
            this.direction = -1;
        }
        // Leaving the given box respawns the particle; a null box never triggers a respawn.
        if (hitBox != null && !hitBox.contains(x, y)) {
            reset();
        }
    }

    public final void draw(Graphics graphics, int offsetX, int offsetY) {
        if (frames != null && frames[frameIndex] != null) {
            // Centres the frame on the particle's position plus the caller's offset.
            graphics.drawImage(frames[frameIndex], x + offsetX, y + offsetY, Graphics.VCENTER | Graphics.HCENTER);
        }
        if (bounds != null) {
            // The rectangle's offsets come from bounds, which reset creates at 0, 0.
            graphics.fillRect(x + bounds.left + offsetX, y + bounds.top + offsetY, bounds.width, bounds.height);
        }
    }
}
