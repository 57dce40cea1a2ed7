/*
 * Draws four glyphs or characters in a row with a bobbing vertical offset taken from waveTable.
 * The static wavePhase is shared by every instance and by drawWaveText. It advances once per draw,
 * so the wave moves along the row.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WaveBanner
{
	private Image glyphImages[];

	/**
	 * Offsets peak at 8 in the middle. Position i reads index wavePhase - i, so each neighbour
	 * lags one step behind the one before it.
	 */
	private static int waveTable[] = {0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 4, 6, 8, 8, 6, 4, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	/**
	 * The phase runs from 6 to the last index and wraps back to 6. Starting at 6 keeps wavePhase -
	 * 3 at 3 or more, never negative.
	 */
	private static int wavePhase = 6;

	public WaveBanner(Image glyphs[])
	{
		glyphImages = null;
		glyphImages = new Image[4];
		setImages(glyphs);
	}

	public final void setImages(Image glyphs[])
	{
		// With null glyphs the old images stay. Otherwise the first four are copied, so the array
		// needs at least four entries.
		if(glyphs != null)
		{
            for(int i = 0; i < glyphImages.length; i++)
                glyphImages[i] = glyphs[i];

            return;
        }
	}

	public final void drawWave(Graphics g, int x, int y)
	{
		// Glyphs are 17 pixels apart; null slots are skipped but keep their spacing.
		for(int i = 0; i < 4; i++)
			if(glyphImages[i] != null)
				g.drawImage(glyphImages[i], x + i * 17, y - waveTable[wavePhase - i], 0);

		if(++wavePhase > waveTable.length - 1)
			wavePhase = 6;
	}

	/**
	 * text needs at least four characters, which are drawn 14 pixels apart.
	 */
	public static void drawWaveText(Graphics g, String text, int x, int y, Font font)
	{
		for(int i = 0; i < 4; i++)
		{
			// outline in four directions, then the character on top
			g.setColor(0xeeda2f);
			g.setFont(font);
			g.drawString(text.substring(i, i + 1), 1 + (x + i * 14), y - waveTable[wavePhase - i], 0);
			g.drawString(text.substring(i, i + 1), -1 + (x + i * 14), y - waveTable[wavePhase - i], 0);
			g.drawString(text.substring(i, i + 1), x + i * 14, 1 + (y - waveTable[wavePhase - i]), 0);
			g.drawString(text.substring(i, i + 1), x + i * 14, -1 + (y - waveTable[wavePhase - i]), 0);
			g.setColor(0);
			g.drawString(text.substring(i, i + 1), x + i * 14, y - waveTable[wavePhase - i], 0);
		}

		if(++wavePhase > waveTable.length - 1)
			wavePhase = 6;
	}

}
