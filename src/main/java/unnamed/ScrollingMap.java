/*
 * Draws a scrolling three-layer tile map through an off-screen buffer that is one tile larger than
 * the view and wraps around like a ring. setMap sizes the buffer and fills it from the map's
 * top-left corner. moveBy shifts the view; when it crosses a tile boundary it repaints only the
 * column or row that entered, in the buffer slot the leaving one held. paint copies the buffer to
 * the screen in up to four pieces so the wrap seam does not show.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollingMap
{	private int bufferWidth, bufferHeight, bufferCols, bufferRows, viewWidth, viewHeight, scrollPixelX, scrollPixelY;
	public int x, y;
	private Image bufferImage;
	private Graphics g;
	/**
	 * One tile of slack beyond the view, so the view can move up to a tile before the buffer needs
	 * a refresh.
	 */
	private int bufferMargin;
	private int tilesPerRow;
	private boolean atLeftEdge, atRightEdge, atTopEdge, atBottomEdge;
	private Image tileSheet;
	private short[][] layerBase;
	protected short[][] layerOverlay;
	private short[][] layerTop;
	public short layerCount;
	protected int tileSize;
	private int mapCols, mapRows;
	private int maxScrollX, maxScrollY;

	public ScrollingMap(final int viewWidth, final int viewHeight, final int tileSize) {
		this(viewWidth, viewHeight, tileSize, 1);
	}

	private ScrollingMap(final int viewWidth, final int viewHeight, final int tileSize, final int n) {
		this.tileSheet = null;
		this.layerBase = null;
		this.layerOverlay = null;
		this.layerTop = null;
		// Three layers, matching the three cases of getTileOffsetX and getTileOffsetY; they are
		// drawn in order, so later layers cover earlier ones.
		this.layerCount = 3;
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		this.layerCount = 3;
		this.tileSize = tileSize;
		this.bufferMargin = tileSize;
	}

	private void resetScroll() {
		this.x = 0;
		this.scrollPixelX = 0;
		this.y = 0;
		this.scrollPixelY = 0;
	}

	public final void setMap(final Image tileSheet, final short[][] layerBase, final short[][] layerOverlay, final short[][] layerTop) {
		this.resetScroll();
		this.tileSheet = tileSheet;
		try {
			this.layerBase = layerBase;
			this.layerOverlay = layerOverlay;
			this.layerTop = layerTop;
		}
		catch (Exception ex) {
			System.out.println("地图数据传入错误-------themapArraydateisExceptione");
		}
		this.mapRows = this.layerBase.length;
		this.mapCols = this.layerBase[0].length;
		// The buffer is one tile wider than the view when the map is wider, otherwise exactly the
		// map width; with a view of 240 and tiles of 16 that gives 256, or 16 columns. The wrap
		// arithmetic assumes this width is a whole multiple of tileSize.
		if (this.viewWidth < this.mapCols * this.tileSize) {
			this.bufferWidth = this.viewWidth + this.bufferMargin;
		} else {
			this.bufferWidth = this.mapCols * this.tileSize;
		}
		if (this.viewHeight < this.mapRows * this.tileSize) {
			this.bufferHeight = this.viewHeight + this.bufferMargin;
		} else {
			this.bufferHeight = this.mapRows * this.tileSize;
		}
		this.bufferCols = this.bufferWidth / this.tileSize;
		this.bufferRows = this.bufferHeight / this.tileSize;
		this.bufferImage = Image.createImage(this.bufferWidth, this.bufferHeight);
		this.g = this.bufferImage.getGraphics();
		this.maxScrollX = this.mapCols * this.tileSize - this.viewWidth;
		this.maxScrollY = this.mapRows * this.tileSize - this.viewHeight;
		this.tilesPerRow = tileSheet.getWidth() / this.tileSize;
		try {
			this.renderBuffer();
		}
		catch (Exception ex2) {
			System.out.println("initBuffer 错误" + ex2);
		}
	}

	/**
	 * Resets to the origin and refills the buffer, then scrolls right in twenty 16-pixel steps, so
	 * x ends at 320 or at maxScrollX if that is smaller.
	 */
	public final void jumpTo(final int n, final int n2) {
		try {
			this.resetScroll();
			this.renderBuffer();
			this.moveBy(0, 0);
			for (int n3 = 0, i = 0; i < 20; ++i) {
				// Steps no larger than a tile are needed because moveBy refreshes at most one
				// column per call.
				this.moveBy(16, 0);
			}
		}
		catch (Exception ex) {
			System.out.println("移动错误-------Mapmoveisexception");
		}
	}

	/**
	 * Scrolls from the current position, without a reset: first n steps of 16 pixels down, then n2
	 * steps right.
	 */
	protected final void scrollSteps(final int n, final int n2) {
		try {
			this.moveBy(0, 0);
			for (int i = 0; i < n; ++i) {
				this.moveBy(0, 16);
			}
			for (int j = 0; j < n2; ++j) {
				this.moveBy(16, 0);
			}
		}
		catch (Exception ex) {
			System.out.println("移动错误-------Mapmoveisexception");
		}
	}

	private void renderBuffer() {
		final int n = 0;
		final int n2 = 0;
		final int n3 = 0;
		int n4 = 0;
		for (int i = 0; i < this.bufferRows; ++i) {
			for (int j = 0; j < this.bufferCols; ++j) {
				for (int k = 0; k < this.layerCount; ++k) {
					final int n5 = this.getTileOffsetX(k, i, j);
					final int n6 = this.getTileOffsetY(k, i, j);
					final int n7 = j * this.tileSize;
					final int n8 = i * this.tileSize;
					// Clipping to the destination cell and drawing the whole sheet shifted by the
					// tile's sheet position leaves only that tile visible in the cell.
					this.g.setClip(n7, n8, this.tileSize, this.tileSize);
					this.g.drawImage(this.tileSheet, n7 - n5, n8 - n6, 0);
				}
			}
		}
	}

	// Returns true when the move was stopped at a map edge.
	public final boolean moveBy(int scrollX, int scrollY) {
		try {
			scrollX += this.x;
			scrollY += this.y;
			// A move past the left or top edge returns before x or y is written, so the view stays
			// put instead of stopping at 0. Checks run left, top, right, bottom, and the first hit
			// returns, so the other axis is not applied and later edge flags keep their old
			// values.
			if (scrollX < 0) {
				this.atLeftEdge = true;
				return true;
			}
			this.atLeftEdge = false;
			if (scrollY < 0) {
				this.atTopEdge = true;
				return true;
			}
			this.atTopEdge = false;
			if (scrollX > this.maxScrollX) {
				this.atRightEdge = true;
				this.x = this.maxScrollX;
				return true;
			}
			this.atRightEdge = false;
			if (scrollY > this.maxScrollY) {
				this.atBottomEdge = true;
				this.y = this.maxScrollY;
				return true;
			}
			this.atBottomEdge = false;
			this.x = scrollX;
			this.y = scrollY;
			// Past one margin to the right, the map column just beyond the buffer's right end is
			// drawn into the leftmost column's slot. Example with tiles of 16 and a 256-wide
			// buffer: scrollPixelX 0 and x 17 give column 16, drawn at buffer x 0, and
			// scrollPixelX becomes 16.
			if (this.x > this.scrollPixelX + this.bufferMargin) {
				final int n;
				if ((n = (this.scrollPixelX + this.bufferWidth) / this.tileSize) < this.mapCols) {
					this.redrawColumns(n, this.getTopTile(), this.getVisibleRows(), this.getLeftOffset(), this.getTopOffset());
					this.scrollPixelX += this.tileSize;
				}
			}
			// scrollPixelX steps back first so that getLeftTile and getLeftOffset name the newly
			// exposed column and its slot.
			if (this.x < this.scrollPixelX) {
				this.scrollPixelX -= this.tileSize;
				this.redrawColumns(this.getLeftTile(), this.getTopTile(), this.getVisibleRows(), this.getLeftOffset(), this.getTopOffset());
			}
			if (this.y > this.scrollPixelY + this.bufferMargin) {
				final int n2;
				if ((n2 = (this.scrollPixelY + this.bufferHeight) / this.tileSize) < this.mapRows) {
					this.redrawRows(this.getLeftTile(), n2, this.getVisibleCols(), this.getLeftOffset(), this.getTopOffset());
					this.scrollPixelY += this.tileSize;
				}
			}
			if (this.y < this.scrollPixelY) {
				this.scrollPixelY -= this.tileSize;
				this.redrawRows(this.getLeftTile(), this.getTopTile(), this.getVisibleCols(), this.getLeftOffset(), this.getTopOffset());
			}
		}
		catch (Exception ex) {
			System.out.println("---------------");
			System.out.println("当前地图高度：" + this.getVisibleRows());
			System.out.println("当前地图宽度：" + this.getVisibleCols());
			System.out.println("x = " + scrollX);
			System.out.println("mapLastx = " + this.maxScrollX);
			System.out.println("y = " + scrollY);
			System.out.println("mapLasty = " + this.maxScrollY);
			System.out.println("carx = " + this.scrollPixelX + " buffSize = " + this.bufferMargin);
			System.out.println("---------------");
		}
		return false;
	}

	private int getLeftTile() {
		return this.scrollPixelX / this.tileSize;
	}

	private int getTopTile() {
		return this.scrollPixelY / this.tileSize;
	}

	private int getLeftOffset() {
		return this.scrollPixelX % this.bufferWidth;
	}

	private int getTopOffset() {
		return this.scrollPixelY % this.bufferHeight;
	}

	private int getVisibleRows() {
		// Counts the rows from the top offset down to the buffer's bottom; the rest of a column
		// wraps to the top. Example: a buffer 176 high, tiles of 16 and scrollPixelY 48 give (176
		// - 48) / 16 = 8.
		return (this.bufferHeight - this.scrollPixelY % this.bufferHeight) / this.tileSize;
	}

	private int getVisibleCols() {
		return (this.bufferWidth - this.scrollPixelX % this.bufferWidth) / this.tileSize;
	}

	private void redrawColumns(final int n, final int n2, final int n3, final int n4, final int n5) {
		for (int i = 0; i < n3; ++i) {
			for (int j = 0; j < this.layerCount; ++j) {
				final int n6 = this.getTileOffsetX(j, n2 + i, n);
				final int n7 = this.getTileOffsetY(j, n2 + i, n);
				final int n8 = i * this.tileSize + n5;
				this.g.setClip(n4, n8, this.tileSize, this.tileSize);
				this.g.drawImage(this.tileSheet, n4 - n6, n8 - n7, 0);
			}
		}
		// rows that wrap around to the top of the buffer
		for (int k = n3; k < this.bufferRows; ++k) {
			for (int l = 0; l < this.layerCount; ++l) {
				final int n9 = this.getTileOffsetY(l, n2 + k, n);
				final int n10 = this.getTileOffsetX(l, n2 + k, n);
				final int n11 = (k - n3) * this.tileSize;
				this.g.setClip(n4, n11, this.tileSize, this.tileSize);
				this.g.drawImage(this.tileSheet, n4 - n10, n11 - n9, 0);
			}
		}
	}

	private void redrawRows(final int n, final int n2, final int n3, final int n4, final int n5) {
		for (int i = 0; i < n3; ++i) {
			for (int j = 0; j < this.layerCount; ++j) {
				final int n6 = this.getTileOffsetX(j, n2, n + i);
				final int n7 = this.getTileOffsetY(j, n2, n + i);
				final int n8 = i * this.tileSize + n4;
				this.g.setClip(n8, n5, this.tileSize, this.tileSize);
				this.g.drawImage(this.tileSheet, n8 - n6, n5 - n7, 0);
			}
		}
		// columns that wrap around to the left of the buffer
		for (int k = n3; k < this.bufferCols; ++k) {
			for (int l = 0; l < this.layerCount; ++l) {
				final int n9 = this.getTileOffsetX(l, n2, n + k);
				final int n10 = this.getTileOffsetY(l, n2, n + k);
				final int n11 = (k - n3) * this.tileSize;
				this.g.setClip(n11, n5, this.tileSize, this.tileSize);
				this.g.drawImage(this.tileSheet, n11 - n9, n5 - n10, 0);
			}
		}
	}

	private int getTileOffsetX(final int n, final int n2, final int n3) {
		switch (n) {
			case 0: {
				// Tile ids run row by row across the sheet: with 8 tiles per row and 16-pixel
				// tiles, id 19 sits at column 3, row 2, so x is 48 here and y is 32 in
				// getTileOffsetY.
				return this.layerBase[n2][n3] % this.tilesPerRow * this.tileSize;
			}
			case 1: {
				return this.layerOverlay[n2][n3] % this.tilesPerRow * this.tileSize;
			}
			case 2: {
				return this.layerTop[n2][n3] % this.tilesPerRow * this.tileSize;
			}
			default: {
				System.out.println("层错误---------the ceng is Excpeion");
				return 0;
			}
		}
	}

	private int getTileOffsetY(final int n, final int n2, final int n3) {
		switch (n) {
			case 0: {
				return this.layerBase[n2][n3] / this.tilesPerRow * this.tileSize;
			}
			case 1: {
				return this.layerOverlay[n2][n3] / this.tilesPerRow * this.tileSize;
			}
			case 2: {
				return this.layerTop[n2][n3] / this.tilesPerRow * this.tileSize;
			}
			default: {
				System.out.println("层错误---------the ceng is Excpeion");
				return 0;
			}
		}
	}

	// Draws the wrapped buffer as four pieces.
	public final void paint(final Graphics graphics, final int n, final int n2) {
		// Example with bufferWidth 256, viewWidth 240 and x 40: the first piece copies buffer x
		// 40..255 (216 wide) to screen x 0, and the second copies buffer x 0..23 to screen x 216.
		// The vertical split works the same way.
		final int n3 = this.x % this.bufferWidth;
		final int n4 = this.y % this.bufferHeight;
		final int n5 = this.bufferWidth;
		final int n6 = this.bufferHeight;
		this.drawPart(graphics, this.bufferImage, n3, n4, n5 - n3, n6 - n4, 0, 0, 0, 0);
		this.drawPart(graphics, this.bufferImage, 0, n4, this.viewWidth - (n5 - n3), n6 - n4, 0, n5 - n3 + 0, 0, 0);
		this.drawPart(graphics, this.bufferImage, n3, 0, n5 - n3, this.viewHeight - (n6 - n4), 0, 0, n6 - n4 + 0, 0);
		this.drawPart(graphics, this.bufferImage, 0, 0, this.viewWidth - (n5 - n3), this.viewHeight - (n6 - n4), 0, n5 - n3 + 0, n6 - n4 + 0, 0);
	}

	private void drawPart(final Graphics graphics, final Image image, final int n, final int n2, int n3, int n4, final int n5, final int n6, final int n7, final int n8) {
		// Pieces with no width or height are skipped, as happens when the view origin sits on the
		// wrap seam; sizes are capped at the view.
		if (n3 > 0 && n4 > 0) {
			if (n3 > this.viewWidth) {
				n3 = this.viewWidth;
			}
			if (n4 > this.viewHeight) {
				n4 = this.viewHeight;
			}
			graphics.drawRegion(image, n, n2, n3, n4, 0, n6, n7, 0);
		}
	}

	/**
	 * Converts pixel y to the top map row of a view centred on it, clamped to the map, using a
	 * fixed 16-pixel tile. With a view of 176 (11 rows, half 5) and 30 map rows, y 40 gives 0, y
	 * 200 gives 7 and y 440 gives 19. Returns 0 when no branch applies.
	 */
	public final int toRow(final int n) {
		int n2 = 0;
		if (n / 16 - this.viewHeight / 16 / 2 <= 0 && n / 16 + this.viewHeight / 16 / 2 < this.layerBase.length) {
			n2 = 0;
		}
		else if (n / 16 - this.viewHeight / 16 / 2 > 0 && n / 16 + this.viewHeight / 16 / 2 <= this.layerBase.length) {
			n2 = n / 16 - this.viewHeight / 16 / 2;
		}
		else if (n / 16 - this.viewHeight / 16 / 2 > 0 && n / 16 + this.viewHeight / 16 / 2 > this.layerBase.length) {
			n2 = this.layerBase.length - this.viewHeight / 16;
		}
		return n2;
	}

	/**
	 * Same as toRow along the horizontal axis, using the base layer width.
	 */
	public final int toColumn(final int n) {
		int n2 = 0;
		if (n / 16 - this.viewWidth / 16 / 2 <= 0 && n / 16 + this.viewWidth / 16 / 2 < this.layerBase[0].length) {
			n2 = 0;
		}
		else if (n / 16 - this.viewWidth / 16 / 2 > 0 && n / 16 + this.viewWidth / 16 / 2 <= this.layerBase[0].length) {
			n2 = n / 16 - this.viewWidth / 16 / 2;
		}
		else if (n / 16 - this.viewWidth / 16 / 2 > 0 && n / 16 + this.viewWidth / 16 / 2 > this.layerBase[0].length) {
			n2 = this.layerBase[0].length - this.viewWidth / 16;
		}
		return n2;
	}

	public final boolean isAtLeft() {
		return this.atLeftEdge;
	}

	public final boolean isAtRight() {
		return this.atRightEdge;
	}

	public final boolean isAtBottom() {
		return this.atBottomEdge;
	}

	public final boolean isAtTop() {
		return this.atTopEdge;
	}
}
