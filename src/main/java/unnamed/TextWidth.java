/*
 * Sums Font.charWidth over each character to get a string's pixel width; an empty string gives 0.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class TextWidth {
    public static int stringWidth(String text, Font font) {
        int width = 0;

        for(int i = 0; i < text.length(); ++i) {
            width += font.charWidth(text.charAt(i));
        }

        return width;
    }
}
