/*
 * Measures text with a Font and keeps four sizes: the width of a CJK character, of a wide Latin
 * letter, of a lowercase letter, and the line height. The sizes are either fixed values or
 * measured from the font, depending on autoSize, and setSizes is where either happens.
 */
package app.media;

import javax.microedition.lcdui.Font;

public class TextMetrics {

    protected Font font;

    public byte cjkWidth;
    public byte lineHeight;
    public byte wideWidth;
    public byte lowerWidth;
    public boolean autoSize = false;

    public TextMetrics(Font font) {
        this.cjkWidth = 16;
        this.wideWidth = 16;
        this.lowerWidth = 16;
        this.lineHeight = 20;
        this.font = font;
        // Field initializers run before this body, so autoSize is still false here, and the
        // 16/16/16/20 defaults stand until setSizes is called.
        if (autoSize) {
            setSizes((byte) 16, (byte) 16, (byte) 8, (byte) 20);
        }
    }

    public int measureString(String string) {
        char[] chars = string.toCharArray();
        return font.charsWidth(chars, 0, chars.length);
    }

    public int measureChar(char ch) {
        return font.charWidth(ch);
    }

    /**
     * With autoSize set, the sizes are measured from sample characters. Any measurement of zero or
     * less, including a width above 127 that wraps when cast to byte, falls back to the matching
     * argument. Otherwise the arguments are copied directly.
     */
    public void setSizes(byte cjkWidth, byte wideWidth, byte lowerWidth, byte lineHeight) {
        if (autoSize) {
            this.cjkWidth = (byte) font.charWidth('国');
            this.wideWidth = (byte) font.charWidth('M');
            this.lowerWidth = (byte) font.charWidth('m');
            this.lineHeight = (byte) font.getHeight();
            if (this.cjkWidth <= 0) {
                this.cjkWidth = cjkWidth;
            }
            if (this.wideWidth <= 0) {
                this.wideWidth = wideWidth;
            }
            if (this.lowerWidth <= 0) {
                this.lowerWidth = lowerWidth;
            }
            if (this.lineHeight <= 0) {
                this.lineHeight = lineHeight;
            }
        } else {
            this.cjkWidth = cjkWidth;
            this.wideWidth = wideWidth;
            this.lowerWidth = lowerWidth;
            this.lineHeight = lineHeight;
        }
    }
}
