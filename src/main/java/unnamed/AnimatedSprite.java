/*
 * Holds a sprite sheet and draws it whole, as a strip, or as single animation frames, and also
 * offers static helpers that build new images such as mirrored copies and framed boxes with corner
 * art. The four-argument constructor picks a layout from mode: 0 cuts the sheet into a flat
 * row-major frame array, 1 into a [rows][cols] grid. Both layouts drop the sheet afterwards, so
 * the sheet-based draws and getSheet then see null. The current frame is chosen by BoundedCounter
 * objects: frameCounter indexes the flat array or the grid's first index, and rowCounter the
 * grid's second index. The advance and rewind methods move these counters between draws, and
 * doubleFrames rebuilds the frames and the counters in place.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimatedSprite
{	private Image sheet;
	private int frameWidth;
	private int frameHeight;
	private Image[] frames;
	private Image[][] frameGrid;
	/**
	 * Layout chosen at construction: 0 means flat frames, 1 means a grid, and -1 or any other
	 * value keeps only the sheet.
	 */
	private int mode;
	private int cols;
	private int rows;
	/**
	 * Null until initFrameCounter runs, which the first two constructors never call.
	 */
	private BoundedCounter frameCounter;
	/**
	 * Second index into frameGrid; only mode 1 and doubleFrames create it.
	 */
	private BoundedCounter rowCounter;
	/**
	 * Two-element draw origin {x, y} read by drawClipped; getPosition hands out this same array,
	 * so callers can change it directly.
	 */
	private int[] position;

	static {
		// Runs once, when this class is first initialized; the BoxRenderer instance is not kept.
		new BoxRenderer();
	}
	/**
	 * Leaves sheet, position and both counters null, so setPosition returns false on such a
	 * sprite.
	 */
	public AnimatedSprite()
	{
		this.mode = -1;
		this.frameCounter = null;
		this.rowCounter = null;
	}

	public AnimatedSprite(Image sheet)
	{
		this.mode = -1;
		this.frameCounter = null;
		this.rowCounter = null;
		this.sheet = sheet;
		this.frameWidth = sheet.getWidth();
		this.frameHeight = sheet.getHeight();
		this.cols = 1;
		this.rows = 1;
		this.position = new int[2];
	}

	/**
	 * Builds frameCounter over rows entries without cutting the image; no frames array exists, so
	 * only the counter methods and the sheet draws apply.
	 */
	public AnimatedSprite(final Image sheet, final int rows)
	{
		this.mode = -1;
		this.frameCounter = null;
		this.rowCounter = null;
		this.sheet = sheet;
		this.frameWidth = sheet.getWidth();
		this.frameHeight = sheet.getHeight();
		this.cols = 1;
		this.rows = rows;
		this.position = new int[2];
		this.initFrameCounter(rows);
	}

	public AnimatedSprite(Image image, final int cols, final int rows, final int mode)
	{
		this.mode = -1;
		this.frameCounter = null;
		this.rowCounter = null;
		this.sheet = image;
		// Integer division drops leftover pixels: a 100-pixel-wide sheet with 3 columns gives
		// 33-pixel frames.
		this.frameWidth = image.getWidth() / cols;
		this.frameHeight = image.getHeight() / rows;
		this.cols = cols;
		this.rows = rows;
		this.mode = mode;
		this.position = new int[2];
		switch (this.mode) {
			case 0: {
				AnimatedSprite sprite = this;
				this.frames = AnimatedSprite.splitFrames(sprite.sheet, sprite.cols, sprite.rows);
				// The sheet reference is dropped once the cut frames exist; the System.gc call
				// below asks the VM to reclaim it.
				sprite.sheet = null;
				this.initFrameCounter(this.frames.length);
				break;
			}
			case 1: {
				AnimatedSprite sprite = this;
				this.frameGrid = AnimatedSprite.splitFrames2D(sprite.sheet, sprite.cols, sprite.rows);
				sprite.sheet = null;
				// In the grid, frameCounter spans rows (frameGrid.length) and rowCounter spans
				// columns (frameGrid[0].length), despite their names.
				this.initFrameCounter(this.frameGrid.length);
				this.initRowCounter(this.frameGrid[0].length);
				break;
			}
			default:
				break;
		}
		System.gc();
	}

	private void initFrameCounter(final int max) {
		// Builds a new counter from 0, max and 0, so the old counter and its value are discarded.
		this.frameCounter = new BoundedCounter(0, max, 0);
	}

	private void initRowCounter(final int max) {
		this.rowCounter = new BoundedCounter(0, max, 0);
	}

	public final int getCols() {
		return this.cols;
	}

	public final int getRows() {
		return this.rows;
	}

	/**
	 * Cuts row by row and stores each frame at row * cols + col; a 96x64 sheet with cols 3 and
	 * rows 2 gives 32x32 frames, and row 1, column 2 lands at index 5.
	 */
	public static Image[] splitFrames(final Image image, final int cols, final int rows) {
		final int frameW = image.getWidth() / cols;
		final int frameH = image.getHeight() / rows;
		final Image[] images = new Image[cols * rows];
		for (int row = 0; row < rows; ++row) {
			for (int col = 0; col < cols; ++col) {
				images[row * cols + col] = Image.createImage(image, col * frameW, row * frameH, frameW, frameH, 0);
			}
		}
		return images;
	}

	private static Image[][] splitFrames2D(final Image image, final int cols, final int rows) {
		final int frameW = image.getWidth() / cols;
		final int frameH = image.getHeight() / rows;
		// The outer index is the row and the inner index the column, so frameGrid.length equals
		// rows.
		final Image[][] images = new Image[rows][cols];
		for (int row = 0; row < images.length; ++row) {
			for (int col = 0; col < images[row].length; ++col) {
				images[row][col] = Image.createImage(image, col * frameW, row * frameH, frameW, frameH, 0);
			}
		}
		return images;
	}

	/**
	 * Draws frames[frameCounter value] with the caller's anchor; frames exists only in mode 0.
	 */
	public final void drawFrameAnchored(final Graphics graphics, final int x, final int y, final int anchor) {
		if (this.frames == null) {
			System.out.println("m_imagesOne==null");
		}
		graphics.drawImage(this.frames[this.frameCounter.getValue()], x, y, anchor);
	}

	public final void drawFrame(final Graphics graphics, final int x, final int y) {
		this.drawFrameAnchored(graphics, x, y, 0);
	}

	public final void drawSheet(final Graphics graphics, final int x, final int y) {
		graphics.drawImage(this.sheet, x, y, 0);
	}

	public final void drawGridFrame(final Graphics graphics, final int x, final int y) {
		// Picks frameGrid[frameCounter][rowCounter], so both counters must exist, which only mode
		// 1 guarantees.
		graphics.drawImage(this.frameGrid[this.frameCounter.getValue()][this.rowCounter.getValue()], x, y, 0);
	}

	public final void drawCell(final Graphics graphics, final int x, final int y, final int unused, final int row, final int col) {
		graphics.drawImage(this.frameGrid[row][col], x, y, 0);
	}

	public final boolean isFrameAtEnd()
	{
		// Returns whatever frameCounter.incrementToMax() reports; advanceTick calls this only on
		// ticks divisible by four.
		return this.frameCounter.incrementToMax();
	}

	public final boolean isFrameAtStart() {
		return this.frameCounter.decrementToMin();
	}

	public final void advanceFrame() {
		this.frameCounter.increment();
	}

	public final void advanceRow() {
		this.rowCounter.increment();
	}

	public final void rewindFrame() {
		this.frameCounter.decrement();
	}

	public final void rewindRow() {
		this.rowCounter.decrement();
	}

	public final int getRowIndex() {
		return this.rowCounter.getValue();
	}

	public final boolean isRowCycled() {
		return this.frameCounter.isOneBelowMax();
	}

	public final int getFrameIndex() {
		return this.frameCounter.getValue();
	}

	public final void setFrameIndex(final int index) {
		this.frameCounter.setValue(index);
	}

	public final void resetRow(final int row) {
		this.rowCounter.setValue(0);
	}

	public final int getFrameWidth() {
		return this.frameWidth;
	}

	public final int getFrameHeight() {
		return this.frameHeight;
	}

	public final Image[] getFrames() {
		return this.frames;
	}

	public final Image getSheet() {
		return this.sheet;
	}

	public final int[] getPosition() {
		return this.position;
	}

	public final boolean setPosition(final int x, final int y) {
		if (this.position != null) {
			this.position[0] = x;
			this.position[1] = y;
			return true;
		}
		return false;
	}

	/**
	 * The mode parameter is separate from the mode field. A value of 0 draws the whole sheet at
	 * position. Any other value draws a frameWidth-wide strip that starts at sheet row y and is
	 * height pixels tall. Both paths need sheet.
	 */
	public final void drawClipped(final Graphics graphics, final int y, final int mode, final int height) {
		if (mode == 0) {
			this.drawSheet(graphics, this.position[0], this.position[1]);
			return;
		}
		int w = this.frameWidth, x = this.position[0];
		int drawY = this.position[1];
		int viewPort_y = y;
		int anchor = 0;
		Image cxImage = this.sheet;
		if (cxImage != null) {
			final int n = viewPort_y;
			int n2 = height;
			// keep the region inside the sheet
			if (n + n2 >= cxImage.getHeight()) {
				// Example: with a sheet 100 high, y 80 and height 30, 80 + 30 >= 100, so the strip
				// shrinks to 20 rows.
				n2 = cxImage.getHeight() - viewPort_y;
			}
			graphics.drawRegion(cxImage, 0, viewPort_y, w, n2, 0, x, drawY, anchor);
		} else {
			System.out.println("绘制部分图片的m_image==null");
		}
	}

	public final BoundedCounter getFrameCounter() {
		return this.frameCounter;
	}

	public final void doubleFrames() {
		// Mode 0 mirrors the flat frame list; mode 1 mirrors each grid row, so the column count
		// grows. The counters are then rebuilt to the new lengths, replacing the old ones.
		switch (this.mode) {
			case 0: {
				this.frames = expandFrames(this.frames);
				this.initFrameCounter(this.frames.length);
				return;
			}
			case 1: {
				for (int i = 0; i < this.frameGrid.length; ++i) {
					this.frameGrid[i] = expandFrames(this.frameGrid[i]);
				}
				this.initFrameCounter(this.frameGrid.length);
				this.initRowCounter(this.frameGrid[0].length);
				return;
			}
			default:
				return;
		}
	}

	// Appends the frames in reverse (without the two ends) for a ping-pong loop.
	private static Image[] expandFrames(final Image[] images) {
		// For A,B,C,D the result is A,B,C,D,C,B: the length is 4 * 2 - 2 = 6, then n starts at 4
		// and n2 at 2. Needs at least two frames.
		final Image[] images2 = new Image[(images.length << 1) - 2];
		for (int i = 0; i < images.length; ++i) {
			images2[i] = images[i];
		}
		int n = images.length;
		int n2 = images.length - 2;
		while (n < images2.length) {
			images2[n] = images[n2];
			++n;
			--n2;
		}
		return images2;
	}

	// Turns every pixel equal to color into transparent white.
	private static Image replaceColor(Image image, final int color) {
		if (image != null) {
			// 16777215 is 0x00FFFFFF, white with zero alpha, so createRGBImage with alpha
			// processing shows it as transparent.
			final int n = 16777215;
			final int value = color;
			Image image2 = image;
			if (image2 != null) {
				final int[] rgbdata = new int[image2.getWidth() * image2.getHeight()];
				image2.getRGB(rgbdata, 0, image2.getWidth(), 0, 0, image2.getWidth(), image2.getHeight());
				for (int length = rgbdata.length, n2 = 0; n2 < length; ++n2) {
					// Compares the whole ARGB value, so a pixel is replaced only on an exact match
					// including alpha; -1 matches opaque white only.
					if (rgbdata[n2] == value) {
						rgbdata[n2] = n;
					}
				}
				System.gc();
				return Image.createRGBImage(rgbdata, image2.getWidth(), image2.getHeight(), true);
			}
			return null;
		}
		return null;
	}

	public static Image mirrorDouble(final Image image) {
		if (image != null) {
			// The result is twice as wide: the image sits at the left and its horizontal mirror
			// (transform 2) at x = width.
			final Image rgbImage = Image.createImage(image.getWidth() << 1, image.getHeight());
			if (rgbImage != null) {
				final Graphics graphics;
				(graphics = rgbImage.getGraphics()).drawImage(image, 0, 0, 0);
				graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 2, image.getWidth(), 0, 0);
				System.gc();
				image.getRGB(new int[image.getWidth() * image.getHeight()], 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
				return rgbImage;
			}
		}
		return null;
	}

	/**
	 * Despite the name, returns a horizontally mirrored copy (transform 2) in which opaque white
	 * pixels become transparent.
	 */
	public static Image toGrayscale(final Image image, final int n)
	{
		if (image != null) {
			final Image mirrored = Image.createImage(image.getWidth(), image.getHeight());
			if (mirrored != null) {
				final Graphics graphics;
				(graphics = mirrored.getGraphics()).drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 2, 0, 0, 0);
				System.gc();
				// A new mutable image starts filled with opaque white, so transparent source
				// pixels show as white; replacing -1 makes them transparent again, together with
				// any pure white in the source.
				return replaceColor(mirrored, -1);
			}
		}
		return null;
	}

	private static Image copyTransformed(final Image image, final int n, final int n2) {
		if (image != null) {
			final Image copy = Image.createImage(image.getWidth(), image.getHeight());
			if (copy != null) {
				final Graphics graphics;
				(graphics = copy.getGraphics()).drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), n2, 0, 0, 0);
				System.gc();
				return replaceColor(copy, -1);
			}
		}
		return null;
	}

	/**
	 * Fills width x height with fillColor, draws the middle outline (inset 1) in color and the
	 * outer (inset 0) and inner (inset 2) outlines in outerColor, then places the corner art.
	 */
	public static Image createFramedImage(final Image image, final int width, final int height, final int color, final int outerColor, final int fillColor) {
		final Image rgbImage = Image.createImage(width, height);
		final Graphics gc_local = rgbImage.getGraphics();
		gc_local.setColor(fillColor);
		gc_local.fillRect(0, 0, width, height);
		gc_local.setColor(color);
		drawBorder(gc_local, 1, 1, width - 2, height - 2);
		gc_local.setColor(outerColor);
		drawBorder(gc_local, 0, 0, width - 1, height - 1);
		drawBorder(gc_local, 2, 2, width - 3, height - 3);
		// corner image, mirrored into the other three corners
		if (image != null) {
			gc_local.drawImage(image, 0, 0, 0x4 | 0x10);
			// Transform 2 mirrors the art for the top-right corner, 1 flips it vertically for the
			// bottom-left and 3 rotates it 180 degrees for the bottom-right. Anchors 4/8 and 16/32
			// are LEFT/RIGHT and TOP/BOTTOM, so each copy hugs its corner.
			gc_local.drawImage(copyTransformed(image, -1, 2), width + 0, 0, 0x8 | 0x10);
			gc_local.drawImage(copyTransformed(image, -1, 1), 0, height + 0, 0x4 | 0x20);
			gc_local.drawImage(copyTransformed(image, -1, 3), width + 0, height + 0, 0x8 | 0x20);
		}
		return rgbImage;
	}

	// Rectangle outline with cut corners.
	private static void drawBorder(final Graphics graphics, final int x1, final int y1, final int x2, final int y2) {
		graphics.drawLine(x1, y1 + 1, x1, y2 - 1);
		graphics.drawLine(x2, y1 + 1, x2, y2 - 1);
		graphics.drawLine(x1 + 1, y1, x2 - 1, y1);
		graphics.drawLine(x1 + 1, y2, x2 - 1, y2);
		// These single-point lines join the side ends across each cut corner.
		graphics.drawLine(x1 + 1, y1 + 1, x1 + 1, y1 + 1);
		graphics.drawLine(x2 - 1, y1 + 1, x2 - 1, y1 + 1);
		graphics.drawLine(x1 + 1, y2 - 1, x1 + 1, y2 - 1);
		graphics.drawLine(x2 - 1, y2 - 1, x2 - 1, y2 - 1);
	}

	public final void resetFrame() { this.setFrameIndex(0); }
	/**
	 * The modulo test runs first, so the counter is touched only when frameCount is 0, 4, 8 and so
	 * on.
	 */
	public final boolean advanceTick(final long frameCount) { return frameCount % 4L == 0L && this.isFrameAtEnd(); }
	public final int getWidth() { return this.frameWidth; }
	public final int getLength() { return this.frameWidth; }
}
