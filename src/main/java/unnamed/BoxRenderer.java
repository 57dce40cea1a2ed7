package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class BoxRenderer {
    private Random random = null;

    public BoxRenderer() {
    	random = new Random();
    }

    // Fills the box with the given colour and outlines it in a random colour.
    public final void drawBox(Graphics graphics, int x, int y, int width, int height, int color) {
    	graphics.setColor(color);
    	graphics.fillRect(x, y, width, height);
    	// The outline colour is drawn fresh on every call, so a box redrawn each frame flickers
    	// through colours.
    	graphics.setColor(this.nextRandomByte(256), this.nextRandomByte(256), this.nextRandomByte(256));
    	graphics.drawRect(x, y, width, height);
    }

    private int nextRandomByte(int n) {
        // Shifting right unsigned clears the sign bit, so the remainder stays in 0..n-1 even when
        // nextInt is negative.
        return (this.random.nextInt() >>> 1) % n;
    }
}
