/*
 * Owns three wandering sprites. Each sprite is given this emitter, and the static accessors expose
 * its images, random source, bounds and frame and scale limits. render draws each sprite and then
 * moves it within bounds, while update only steps the sprites' frames, so movement and animation
 * advance in separate calls. The box size, speed and limits are fixed in the constructor.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ParticleEmitter {

    private int maxScale;
    private Random random = null;
    /**
     * Passed to each sprite's move; the constructor sets it to 0.
     */
    private int mode = 1;
    private WanderingSprite[] particles = null;
    /**
     * Region the sprites move in; it stays null when no origin is given, and move then receives
     * null.
     */
    private HitBox bounds = null;
    private HitBox origin = null;
    private int width = 0;
    private int height = 0;
    private int offset = 0;
    private int speed = 0;
    private int minFrame = 0;
    private int maxFrame = 0;
    private int minScale = 0;
    private Image[] images = null;

    public ParticleEmitter(int type, Image[] images, HitBox origin, int x, int y, int areaWidth, int areaHeight, byte direction, int count, int minSpeed, int maxSpeed, int interval) {
        this.origin = origin;
        this.width = 20;
        this.height = 50;
        this.offset = 0;
        this.speed = 2;
        this.images = images;
        this.minFrame = 1;
        this.maxFrame = 2;
        this.minScale = 1;
        this.maxScale = 2;
        if (this.origin != null) {
            HitBox originRect = this.origin;
            int boxWidthValue = this.width;
            int boxHeightValue = this.height;
            // anchor is 0, so the first case runs. The other values would align the top edges (1),
            // the right edges (2) or the left edges (3), the last two with vertical centring.
            int anchor = 0;
            int boxHeight = boxHeightValue;
            int boxWidth = boxWidthValue;
            HitBox source = originRect;
            ParticleEmitter emitter = this;
            // the box is placed relative to the origin rectangle by anchor side
            switch (anchor) {
                case 0:
                    // The box is centred horizontally on the origin, with the bottom edges
                    // aligned. For an origin at left 100, top 40, 16 wide and 24 high, the 20x50
                    // box starts at left 98 (100 - 4/2) and top 14 (40 - 26), ending at 64 like
                    // the origin.
                    emitter.bounds = new HitBox(source.left - (boxWidth - source.width) / 2, source.top - (boxHeight - source.height), boxWidth, boxHeight);
                    break;
                case 1:
                    emitter.bounds = new HitBox(source.left - (boxWidth - source.width) / 2, source.top, boxWidth, boxHeight);
                    break;
                case 2:
                    emitter.bounds = new HitBox(source.left - (boxWidth - source.width), source.top - (boxHeight - source.height) / 2, boxWidth, boxHeight);
                    break;
                case 3:
                    emitter.bounds = new HitBox(source.left, source.top - (boxHeight - source.height) / 2, boxWidth, boxHeight);
            }
        }
        this.mode = 0;
        this.random = new Random();
        this.particles = new WanderingSprite[3];
        // Exactly three sprites are created, each holding this emitter so it can read the shared
        // settings.
        for (int i = 0; i < this.particles.length; ++i) {
            this.particles[i] = new WanderingSprite(this);
        }
    }

    public final void render(Graphics g, int x, int y) {
        if (this.particles == null) {
            return;
        }
        int i;
        for (i = 0; i < this.particles.length; ++i) {
            // Null entries are skipped, so a slot set to null is neither drawn nor moved.
            if (this.particles[i] == null) {
                continue;
            }
            // Each sprite is drawn before it moves, so a frame shows the position left by the
            // previous render.
            this.particles[i].draw(g, x, y);
            this.particles[i].move(this.mode, this.bounds);
        }
    }


    public final void update() {
        if (this.particles == null) {
            return;
        }
        for (int i = 0; i < this.particles.length; ++i) {
            if (this.particles[i] != null) {
                this.particles[i].nextFrame();
            }
        }
    }

    /**
     * Static accessors expose the private settings to other classes in the package, such as the
     * sprites that hold this emitter.
     */
    static Image[] getImages(ParticleEmitter emitter) {
        return emitter.images;
    }

    static Random getRandom(ParticleEmitter emitter) {
        return emitter.random;
    }

    static HitBox getBounds(ParticleEmitter emitter) {
        return emitter.bounds;
    }

    static int getOffset(ParticleEmitter emitter) {
        return emitter.offset;
    }

    static int getSpeed(ParticleEmitter emitter) {
        return emitter.speed;
    }

    static int getMinFrame(ParticleEmitter emitter) {
        return emitter.minFrame;
    }

    static int getMaxFrame(ParticleEmitter emitter) {
        return emitter.maxFrame;
    }

    static int getMinScale(ParticleEmitter emitter) {
        return emitter.minScale;
    }

    static int getMaxScale(ParticleEmitter emitter) {
        return emitter.maxScale;
    }
}
