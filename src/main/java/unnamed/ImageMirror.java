/*
 * Returns a left-right mirrored copy of an image by swapping pixels in an ARGB array, keeping
 * alpha.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageMirror
{	public static Image mirrorHorizontally(final Image image) {
		final int width = image.getWidth();
		final int height = image.getHeight();
		Image sprite = image;
		final int n = width;
		final int n2 = height;
		final int[] rgbdata = new int[n * n2];
		sprite.getRGB(rgbdata, 0, n, 0, 0, n, n2);
		for (int i = 0; i < height; ++i) {
			// Only the left half is walked; an odd width leaves the middle column in place.
			for (int j = 0; j < width / 2; ++j) {
				final int n3 = rgbdata[i * width + j];
				rgbdata[i * width + j] = rgbdata[(i + 1) * width - 1 - j];
				rgbdata[(i + 1) * width - 1 - j] = n3;
			}
		}
		sprite = Image.createRGBImage(rgbdata, width, height, true);
		return sprite;
	}
}
