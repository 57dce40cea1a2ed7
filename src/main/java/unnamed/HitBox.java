/*
 * Axis-aligned rectangle for point hit tests, built from pixels or from tile counts, with a layer
 * id that only containsOnLayer checks; the two constructors without a layer leave it at -1.
 */
package unnamed;

public final class HitBox {

    private int layer;
    public int left;
    public int top;
    public int width;
    public int height;

    public HitBox() {
        this.layer = -1;
        this.left = 0;
        this.top = 0;
        this.width = 0;
        this.height = 0;
    }

    public HitBox(int left, int top, int width, int height) {
        this.layer = -1;
        this.left = 0;
        this.top = 0;
        this.width = 0;
        this.height = 0;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    // Tile-based rectangle: positions and sizes are given in 16-pixel tiles
    public HitBox(int layer, int row, int column, int columns, int rows, int tileSize) {
        this.layer = -1;
        this.left = 0;
        this.top = 0;
        this.width = 0;
        this.height = 0;
        this.layer = layer;
        // Shifting by 4 makes one tile 16 pixels, so column 18 gives left 288 and 2 rows give
        // height 32.
        this.left = column << 4;
        this.top = row << 4;
        this.width = columns << 4;
        this.height = rows << 4;
    }

    /**
     * Both edges are inclusive: left 0 with width 16 accepts px from 0 through 16.
     */
    public final boolean contains(int px, int py) {
        return px >= this.left && px <= this.left + this.width && py >= this.top && py <= this.top + this.height;
    }

    public final boolean containsOnLayer(int onLayer, int px, int py) {
        return this.layer == onLayer && px >= this.left && px <= this.left + this.width && py >= this.top && py <= this.top + this.height;
    }

    // the callers' three-argument form
}
