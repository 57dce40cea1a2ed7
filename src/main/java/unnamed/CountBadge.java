/*
 * A numeric badge that draws an image with a right-aligned count string and builds that count one
 * typed digit at a time. The count is capped both in length and in value.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CountBadge {
    public String text = "1";
    /**
     * Limits the length of text, even though the constructor names its argument maxValue.
     */
    private int maxDigits;

    public CountBadge(int maxValue) {
        maxDigits = maxValue;
    }

    /**
     * Anchor 20 is TOP|LEFT for the image and 24 is TOP|RIGHT for the text. This puts the number's
     * right edge 25 pixels inside the image's right edge.
     */
    public final void drawBadge(Graphics g, Image image, int x, int y) {
        g.drawImage(image, x, y, 20);
        g.drawString(text, (x + image.getWidth()) - 25, y + 6, 24);
    }

    /**
     * Digits are dropped once text reaches maxDigits characters. A result above maxValue is
     * replaced by maxValue itself. A lone "0" is replaced by the digit rather than extended. For
     * example, with text "0", digit 7 and maxValue 99, "07" parses to 7, which is within range, so
     * text becomes "7". With text "9", digit 5 and maxValue 50, 95 is over the limit, so text
     * becomes "50".
     */
    public final void appendDigit(int digit, int maxValue) {
        if (text.length() < maxDigits) {
            if (!"0".equals(text)) {
                int num = Integer.parseInt(new StringBuffer(String.valueOf(text)).append(digit).toString());
                if (num > maxValue) {
                    text = new StringBuffer(String.valueOf(maxValue)).toString();
                } else {
                    text = new StringBuffer(String.valueOf(text)).append(digit).toString();
                }
            } else if (Integer.parseInt(new StringBuffer(String.valueOf(text)).append(digit).toString()) > maxValue) {
                text = new StringBuffer(String.valueOf(maxValue)).toString();
            } else {
                text = new StringBuffer(String.valueOf(digit)).toString();
            }
        }
    }
}
